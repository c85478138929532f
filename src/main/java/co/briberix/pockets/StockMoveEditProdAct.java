/*
 * Adds or edits one stock-movement line, or a planned one, that moves a product from an outgoing
 * warehouse (scode_o) to an incoming one (scode_i). initGetIntent reads the launch extras. In add
 * mode ('A') a product passed by the caller is shown through DispProdInfo. In edit mode ('E')
 * LoadTask fetches the row with a SQL query sent through WebUtil and fills the form. The box and
 * piece fields keep the total in step through txtQntWatcher. saveDb runs isValidate, which copies
 * the form into mTblStockMoveNew; SaveTask then posts it to a server script and returns the record
 * to the caller, while DelTask removes an edited row.
 */
package co.briberix.pockets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.tbl.TblProd;
import co.briberix.pockets.tbl.TblStockMove;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StockMoveEditProdAct extends AppCompatActivity {

    /**
     * Set in initGetIntent to "stock_move_plan" in plan mode or "stock_move" otherwise, and used
     * only as the FROM table of LoadTask's query.
     */
    private String mTableName;

    private EditText mEdtPName, mEdtPNorm, mEdtBoxQnt, mEdtPiceQnt, mEdtQnt, mEdtBigo;
    private TextView mLblCurQnt;
    private EditText mTxtCurQnt;

    /**
     * Request code for ProdFindAct, matched again in onActivityResult.
     */
    private final int ACT_FIND_PROD = 0;

    /**
     * True when the caller passes is_autosave or the "sale_autosave" preference is on.
     * DispProdInfo then saves right after showing a product, and succedSave skips its toast.
     */
    private boolean mIsAutoSaveMode;
    private ProgressDialog mProgDiag;

    private SharedPreferences mSharePref;
    /**
     * From the "sale_show_stock" preference. It shows the current-stock views and adds the
     * stock_current join in LoadTask. mLblCurQnt and mTxtCurQnt are only looked up when it is
     * true, so every use of them is guarded by this flag.
     */
    private boolean mIsShowCurQnt;

    /**
     * 'A' adds a line and 'E' edits one; initGetIntent rejects any other value and the activity
     * finishes.
     */
    private char mSaveMode = ' ';
    private MyApp myapp;

    private TblProd mTblProd;
    /**
     * mTblStockMoveNew collects the values to be saved. mTblStockMoveOld is replaced by a clone
     * right after LoadTask reads the row, and isValidate compares the two in edit mode to detect
     * an unchanged form.
     */
    private TblStockMove mTblStockMoveNew = new TblStockMove();
    private TblStockMove mTblStockMoveOld = new TblStockMove();
    /**
     * mIsLoaded keeps txtQntWatcher idle while fields are filled programmatically, so a loaded or
     * preset total is not overwritten by recomputation.
     */
    private boolean mIsLoaded = false, mIsPlanMode = false;
    /**
     * Set when the caller reports an existing line for the same product. SaveTask then edits that
     * row (mSameExistedCode) and adds the mSameExisted* quantities to the new ones.
     */
    Boolean mIsSameExisted = false;
    int mSameExistedCode = 0;
    double mSameExistedQnt = 0.0, mSameExistedBox = 0.0, mSameExistedPice = 0.0;

    /**
     * Order matters: the layout must be set before initActivityCommon looks up views, and
     * preferences and views must exist before initGetIntent uses them. On invalid extras the
     * activity finishes before the toolbar is set up.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stock_move_edit_prod);
        initActivityCommon();
        if (!initGetIntent()) {
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Tapping the right-hand drawable of the product name field opens the product search.
        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return (true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the screen closes whenever the app has no employee code.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    private void initActivityCommon() {
        myapp = (MyApp) getApplication();

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read before initViews, which decides from it whether to show the current-stock views.
        mIsShowCurQnt = mSharePref.getBoolean("sale_show_stock", false);

        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();
    }

    private void initViews() {
        mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);

        mEdtPNorm = (EditText) findViewById(R.id.txt_prod_norm);

        mEdtBoxQnt = (EditText) findViewById(R.id.txt_boxqnt);
        mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
        mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);
        mEdtPiceQnt = (EditText) findViewById(R.id.txt_piceqnt);
        mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
        mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);
        mEdtQnt = (EditText) findViewById(R.id.txt_qnt);
        // Decimal piece input is allowed only when the app's quantity decimal count is above zero;
        // the box field keeps the layout's input type.
        if (myapp.getQntDecNum() > 0) {
            mEdtPiceQnt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        mEdtBigo = (EditText) findViewById(R.id.txt_bigo);
        mEdtPiceQnt.requestFocus();
        if (mIsShowCurQnt) {
            mLblCurQnt = (TextView) findViewById(R.id.lbl_curqnt);
            mTxtCurQnt = (EditText) findViewById(R.id.txt_curqnt);
            mLblCurQnt.setVisibility(View.VISIBLE);
            mTxtCurQnt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false after a toast whenever a required extra is missing, and onCreate then
     * finishes. The same-existed fields are reset first so they only hold values passed with this
     * launch.
     */
    private boolean initGetIntent() {
        Intent intent = getIntent();
        mIsSameExisted = false;
        mSameExistedCode = 0;
        mSameExistedQnt = 0.0;
        mSameExistedBox = 0.0;
        mSameExistedPice = 0.0;
        mIsPlanMode = intent.getBooleanExtra("is_planmode", false);
        if (mIsPlanMode) {
            mTableName = "stock_move_plan";
        } else {
            mTableName = "stock_move";
        }

        String val = intent.getStringExtra("dealdate");
        if (val == null) {
            Toast.makeText(getApplicationContext(), "이동일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return (false);
        }
        mTblStockMoveNew.dealdate = val;

        mIsAutoSaveMode = intent.getBooleanExtra("is_autosave", false);
        // An is_autosave extra of true wins; otherwise the preference decides.
        if (!mIsAutoSaveMode) {
            mIsAutoSaveMode = mSharePref.getBoolean("sale_autosave", false);
        }

        mSaveMode = intent.getCharExtra("saveMode", ' ');
        switch (mSaveMode) {
            case 'A':
                if (mIsPlanMode) {
                    setTitle(getTitle() + " - 재고이동계획 등록");
                } else {
                    setTitle(getTitle() + " - 재고이동 등록");
                }
                String scode = intent.getStringExtra("scode_o");
                if (scode == null) {
                    Toast.makeText(getApplicationContext(), "출고창고 코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
                    return (false);
                }
                mTblStockMoveNew.scode_o = Integer.parseInt(scode);

                scode = intent.getStringExtra("scode_i");
                if (scode == null) {
                    Toast.makeText(getApplicationContext(), "입고창고 코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
                    return (false);
                }
                mTblStockMoveNew.scode_i = Integer.parseInt(scode);

                Bundle mBundle = intent.getExtras();
                mTblProd = mBundle.getParcelable("tblprod");
                // A product passed by the caller fixes the line, so the name field is disabled
                // through ViewUtil.
                if (mTblProd != null) {
                    ViewUtil.setEnabled(mEdtPName, false);
                    mIsSameExisted = intent.getBooleanExtra("is_same_existed", false);
                    if (mIsSameExisted) {
                        mSameExistedCode = intent.getIntExtra("existed_code", 0);
                        mSameExistedQnt = intent.getDoubleExtra("existed_qnt", 0);
                        mSameExistedBox = intent.getDoubleExtra("existed_box", 0);
                        mSameExistedPice = intent.getDoubleExtra("existed_pice", 0);
                    }
                    // fromIntent is true because mIsLoaded is still false here, so the watcher
                    // would not fill the total itself.
                    DispProdInfo(intent.getIntExtra("barcodetype", 0), true);
                }
                // Set even when no product was passed; the watcher still returns early until
                // mTblProd is assigned.
                mIsLoaded = true;
                break;
            case 'E':
                if (mIsPlanMode) {
                    setTitle(getTitle() + " - 재고이동계획 수정");
                } else {
                    setTitle(getTitle() + " - 재고이동 수정");
                }
                ((Button) findViewById(R.id.btn_del)).setVisibility(View.VISIBLE);
                // A slip code of 0 counts as missing.
                int c = intent.getIntExtra("slipcode", 0);
                if (c == 0) {
                    Toast.makeText(getApplicationContext(), "전표코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
                    return (false);
                }
                mTblStockMoveNew.code = c;
                // Runs asynchronously; the form is filled in LoadTask.onPostExecute.
                new LoadTask().execute();

                break;
            default:
                Toast.makeText(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
                return (false);
        }
        return (true);
    }

    /**
     * A cancelled search leaves the form as it was. A chosen product replaces mTblProd and is
     * shown with fromIntent false, because mIsLoaded is already true and the watcher recomputes
     * the total from the box and piece text.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        switch (requestCode) {
            case ACT_FIND_PROD:
                Bundle mBundle = data.getExtras();
                mTblProd = mBundle.getParcelable("tblprod");
                DispProdInfo(data.getIntExtra("barcodetype", 0), false);
                break;
        }
    }

    /**
     * Shows the product and picks the starting quantities. Example with packqnt 12, barcode type
     * 0, "sale_pice_focus" off and "sale_qnt_empty" off: iQty 1 becomes iBoxQty 1 and iQty 0, so
     * the box field shows 1, the piece field is empty, focus goes to the box field, and with
     * fromIntent the total is 1*12+0 = 12.
     */
    private void DispProdInfo(int bcodeType, Boolean fromIntent) {
        mEdtPName.setTag(null);
        mEdtPName.setText(mTblProd.name);
        // The tag holds the product code. isValidate refuses to save without it, and
        // startActOnFindProd passes the typed text as a search term only while it is null.
        mEdtPName.setTag(mTblProd.code);
        mEdtPNorm.setText(mTblProd.norm);

        boolean isPieceFocus = true;
        double iQty = 0, iBoxQty = 0;
        // With "sale_qnt_empty" off the default piece quantity is 1; otherwise it starts at 0.
        if (!mSharePref.getBoolean("sale_qnt_empty", false)) {
            iQty = 1;
        }
        // Multi-product input takes the quantity from the product's amount and overrides the
        // default above.
        if (mSharePref.getBoolean("sale_multiprod_input", false)) {
            iQty = mTblProd.amount;
        }

        // Box input is enabled only for products with at least one piece per box. Barcode type 2
        // presets 1 box and type 1 presets 1 piece; other types follow "sale_pice_focus" and
        // otherwise move the default quantity into the box field.
        if (mTblProd.packqnt >= 1.0) {
            ViewUtil.setEnabled(mEdtBoxQnt, true);
            switch (bcodeType) {
                case 2 /* BarCodeUtil.BCODE_TYPE_BOX */:
                    iQty = 0;
                    iBoxQty = 1;
                    isPieceFocus = false;
                    break;
                case 1 /* BarCodeUtil.BCODE_TYPE_PICE */:
                    iQty = 1;
                    break;
                default:
                    if (mSharePref.getBoolean("sale_pice_focus", false)) {
                        iBoxQty = 0;
                    } else {
                        isPieceFocus = false;
                        iBoxQty = iQty;
                        iQty = 0;
                    }
                    break;
            }
        } else {
            ViewUtil.setEnabled(mEdtBoxQnt, false);
            iBoxQty = 0;
        }
        // Zero quantities are shown as empty fields rather than "0".
        if (iBoxQty == 0) {
            mEdtBoxQnt.setText("");
        } else {
            mEdtBoxQnt.setText(myapp.getDecFormat(iBoxQty));
        }

        if (iQty == 0) {
            mEdtPiceQnt.setText("");
        } else {
            mEdtPiceQnt.setText(myapp.getQntFormat(iQty));
        }

        // Only needed for the caller's product, since the watcher is idle then. Example: box 2,
        // packqnt 10, piece 0 gives 20.
        if (fromIntent) {
            iQty = iBoxQty * mTblProd.packqnt + iQty;
            mEdtQnt.setText(myapp.getQntFormat(iQty));
        }

        if (isPieceFocus) {
            mEdtPiceQnt.selectAll();
            mEdtPiceQnt.requestFocus();
        } else {
            mEdtBoxQnt.selectAll();
            mEdtBoxQnt.requestFocus();
        }

        if (mIsShowCurQnt) {
            mTxtCurQnt.setText(String.valueOf(mTblProd.curQnt));
        }
        // On a failed validation isValidate shows its message and the screen stays open.
        if (mIsAutoSaveMode) {
            saveDb();
        }
    }

    /**
     * Dispatches button clicks by view id.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveDb();
                break;
            case R.id.btn_find_prod:
                startActOnFindProd();
                break;
            case R.id.btn_del:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("삭제").setMessage("정말 삭제하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete button is only made visible in edit mode, so the code here is
                        // the loaded slip code.
                        new DelTask().execute(String.valueOf(mTblStockMoveNew.code));
                    }
                }).setNegativeButton("아니오", null).show();
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing search screen forward instead of starting
     * a new one. The result arrives in onActivityResult under ACT_FIND_PROD.
     */
    private void startActOnFindProd() {
        Intent intent = new Intent(this, ProdFindAct.class);
        if (mEdtPName.getTag() == null) {
            intent.putExtra("input_str", mEdtPName.getText().toString());
        }
        intent.putExtra("get_fulldata", true);
        intent.putExtra("bizmode", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, ACT_FIND_PROD);
    }

    /**
     * Checks the form and, only once every check passes, copies it into mTblStockMoveNew. The
     * total must equal box*packqnt + pieces when both sides are formatted the same way. Example
     * with packqnt 12: 2 boxes and 3 pieces need a total of 27. The price always comes from the
     * product's buy price.
     */
    private boolean isValidate() {
        if (ViewUtil.isEditEmpty("상품명", mEdtPName.getText(), this)) {
            return (false);
        }

        if (ViewUtil.isEditEmpty("수량", mEdtQnt.getText(), this)) {
            return (false);
        }

        if (mEdtPName.getTag() == null) {
            ViewUtil.msgBox(this, "상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
            return (false);
        }

        // Box counts are parsed with 0 decimals and piece and total counts with the app's quantity
        // decimals.
        double boxqnt = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0);
        double piceqnt = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)", myapp.getQntDecNum());
        double qnt = ViewUtil.parseDouble(mEdtQnt, this, "수량", myapp.getQntDecNum());

        if (boxqnt < 0 || piceqnt < 0 || qnt < 0) {
            ViewUtil.msgBox(this, "창고이동시 수량에 마이너스 입력은 불가능 합니다.");
            return (false);
        }

        if (!myapp.getQntFormat(qnt).equals(myapp.getQntFormat(boxqnt * mTblProd.packqnt + piceqnt))) {
            ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
            return (false);
        }

        mTblStockMoveNew.boxqnt = boxqnt;
        mTblStockMoveNew.piceqnt = piceqnt;
        mTblStockMoveNew.qnt = qnt;
        mTblStockMoveNew.price = mTblProd.buyprice;
        mTblStockMoveNew.pcode = mEdtPName.getTag().toString();
        mTblStockMoveNew.pname = mEdtPName.getText().toString();
        mTblStockMoveNew.pnorm = mEdtPNorm.getText().toString();
        mTblStockMoveNew.bigo = mEdtBigo.getText().toString();

        // In edit mode, equality with the snapshot taken after loading means nothing changed, and
        // the save is refused.
        if (mSaveMode == 'E' && mTblStockMoveNew.equals(mTblStockMoveOld)) {
            ViewUtil.msgBox(this, "수정된 내용이 없습니다.");
            return (false);
        }
        return (true);
    }

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
            // Any IME action other than unspecified (0) triggers saving or searching. Returning
            // false lets the default editor handling run as well.
            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.txt_boxqnt:
                    case R.id.txt_piceqnt:
                        saveDb();
                        break;
                    case R.id.txt_prod_name:
                        startActOnFindProd();
                        break;
                }
            }
            return (false);
        }
    };

    private TextWatcher txtQntWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recomputes the total whenever box or piece text changes. Example with packqnt 10: 3
            // boxes and 4 pieces give 34.
            if (!mIsLoaded || mTblProd == null) {
                return;
            }
            double box_qty = ViewUtil.parseDouble(mEdtBoxQnt, 0);
            double pice_qty = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
            double qty = box_qty * mTblProd.packqnt + pice_qty;
            mEdtQnt.setText(myapp.getQntFormat(qty));
        }
    };

    private void saveDb() {
        if (!isValidate()) {
            return;
        }
        // Validation runs on the UI thread before the network task starts, so SaveTask always
        // sends a checked record.
        new SaveTask().execute("");
    }

    /**
     * Hands the saved record and the same-existed flag back with RESULT_OK, so the caller can tell
     * a merge into an existing line from a new line.
     */
    private void succedSave() {
        if (!mIsAutoSaveMode) {
            Toast.makeText(getApplicationContext(), getString(R.string.succ_save), Toast.LENGTH_SHORT).show();
        }
        Intent result = new Intent();
        result.putExtra("tblstockmove", mTblStockMoveNew);
        result.putExtra("is_same_existed", mIsSameExisted);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Doubles each backslash and each single quote, then wraps the text in single quotes; for
     * example a'b becomes 'a''b'.
     */
    private static String toSqlLiteral(String value) {
        return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    private void succedDel() {
        Toast.makeText(getApplicationContext(), getString(R.string.succ_del), Toast.LENGTH_SHORT).show();
        // Result code 1 (RESULT_FIRST_USER) lets the caller tell a deletion from a save, which
        // returns RESULT_OK.
        setResult(1);
        finish();
    }

    /**
     * Reads the edited row by its nidx together with product master and detail data, fills
     * mTblStockMoveNew and mTblProd in the background, and then fills the form on the UI thread.
     */
    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... nouse) {
            String json_str;
            // With stock display on, the query also joins stock_current for the office and for the
            // warehouse passed as the "sthouse" extra, which adds the cur_baln column.
            if (mIsShowCurQnt) {
                json_str = "select s.scode_o, s.scode_i, s.pcode, s.qty, s.qty_box, s.qty_ea, s.remarks, p.name as pname, p.norm as pnorm " + ", p.code2, p.pce_bcode1, p.tax_yn, p.packqty, d.buyprice, d.saleprice, d.baseprice" + ", i.qty cur_baln"
                        + " from " + mTableName + " s inner join product_m p on s.pcode=p.code inner join product_d d on (p.code=d.pcode and s.ocode_i=d.ocode)"
                        + " inner join stock_current i on (p.code= i.pcode and i.ocode = " + toSqlLiteral(String.valueOf(myapp.getOfcCode())) + " and i.scode = " + toSqlLiteral(String.valueOf(getIntent().getStringExtra("sthouse"))) + ")";
            } else {
                json_str = "select s.scode_o, s.scode_i, s.pcode, s.qty, s.qty_box, s.qty_ea, s.remarks, p.name as pname, p.norm as pnorm " + ", p.code2, p.pce_bcode1, p.tax_yn, p.packqty, d.buyprice, d.saleprice, d.baseprice" + " from " + mTableName
                        + " s inner join product_m p on s.pcode=p.code inner join product_d d on (p.code=d.pcode and s.ocode_i=d.ocode)";
            }
            json_str += " where s.nidx=" + String.valueOf(mTblStockMoveNew.code);
            JSONObject jo = WebUtil.getJSObjectSQL(json_str);
            // A null result means no row was returned. The toast goes through runOnUiThread, and
            // the false return makes onPostExecute close the screen.
            if (jo == null) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "전표자료를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }

            try {
                mTblStockMoveNew.scode_o = jo.getInt("scode_o");
                mTblStockMoveNew.scode_i = jo.getInt("scode_i");
                mTblStockMoveNew.pcode = jo.getString("pcode");
                mTblStockMoveNew.pname = jo.getString("pname");
                mTblStockMoveNew.pnorm = jo.getString("pnorm");
                mTblStockMoveNew.qnt = jo.getDouble("qty");
                mTblStockMoveNew.price = jo.getDouble("buyprice");
                mTblStockMoveNew.boxqnt = jo.getDouble("qty_box");
                mTblStockMoveNew.piceqnt = jo.getDouble("qty_ea");
                mTblStockMoveNew.bigo = jo.getString("remarks");

                // The snapshot is taken after every row field is read, so it matches what
                // isValidate rebuilds from an unchanged form.
                mTblStockMoveOld = (TblStockMove) mTblStockMoveNew.clone();

                mTblProd = new TblProd();
                mTblProd.code = jo.getString("pcode");
                mTblProd.code2 = jo.getString("code2");
                mTblProd.bcode = jo.getString("pce_bcode1");
                mTblProd.name = jo.getString("pname");
                mTblProd.norm = jo.getString("pnorm");
                mTblProd.taxmode = jo.getInt("tax_yn");
                mTblProd.packqnt = jo.getDouble("packqty");
                mTblProd.buyprice = jo.getDouble("buyprice");
                mTblProd.saleprice = jo.getDouble("saleprice");
                mTblProd.baseprice = jo.getDouble("baseprice");
                // cur_baln exists only in the stock-display query.
                if (jo.has("cur_baln")) {
                    mTblProd.curQnt = jo.getDouble("cur_baln");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                final String errMsg = e.getMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "통신오류!\n" + errMsg, Toast.LENGTH_LONG).show();
                    }
                });
                return (false);
            }
            return (true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so it can dismiss the dialog and write to the views directly.
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
            if (!result) {
                finish();
                return;
            }
            mEdtPName.setText(mTblStockMoveNew.pname);
            mEdtPName.setTag(mTblStockMoveNew.pcode);
            mEdtPNorm.setText(mTblStockMoveNew.pnorm);

            boolean isPieceFocus = false;
            double iBoxQty = 0, iPiceQty = 0;
            if (mTblProd.packqnt >= 1.0) {
                // If the stored box and piece counts do not add up to the total, they are derived
                // again from the total. Example: qty 27 and packqnt 12 give 27/12 = 2 boxes
                // (integer division) and 27 % 12 = 3 pieces.
                if (mTblStockMoveNew.qnt != (mTblStockMoveNew.boxqnt * mTblProd.packqnt + mTblStockMoveNew.piceqnt)) {
                    iBoxQty = ((int) (mTblStockMoveNew.qnt)) / ((int) (mTblProd.packqnt));
                    iPiceQty = mTblStockMoveNew.qnt % mTblProd.packqnt;
                } else {
                    iBoxQty = mTblStockMoveNew.boxqnt;
                    iPiceQty = mTblStockMoveNew.piceqnt;
                }
                // Focus goes to the piece field only when there are no boxes.
                isPieceFocus = iBoxQty == 0;
                mEdtBoxQnt.setText(myapp.getDecFormat(iBoxQty));
                mEdtPiceQnt.setText(myapp.getQntFormat(iPiceQty));
            } else {
                iPiceQty = mTblStockMoveNew.qnt;
                isPieceFocus = true;
                ViewUtil.setEnabled(mEdtBoxQnt, false);
                mEdtBoxQnt.setText("");
                mEdtPiceQnt.setText(myapp.getQntFormat(iPiceQty));
            }
            mEdtQnt.setText(myapp.getQntFormat(mTblStockMoveNew.qnt));

            mEdtBigo.setText(mTblStockMoveNew.bigo);

            if (mIsShowCurQnt) {
                mTxtCurQnt.setText(String.valueOf(mTblProd.curQnt));
            }

            if (isPieceFocus) {
                mEdtPiceQnt.selectAll();
                mEdtPiceQnt.requestFocus();
            } else {
                mEdtBoxQnt.selectAll();
                mEdtBoxQnt.requestFocus();
            }
            // Set last, so the setText calls above do not trigger recomputation through the
            // watcher.
            mIsLoaded = true;
        }
    }

    private class DelTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The delete script depends on plan mode; only the slip code is sent.
            String url = "sql_stock_move_del.php";
            if (mIsPlanMode) {
                url = "sql_stock_moveplan_del.php";
            }
            String[] params_sql = { params[0] };
            return WebUtil.getSqlFunc(url, params_sql);
        }

        @Override
        protected void onPostExecute(String sqlResult) {
            try {
                // A reply that starts with "[ok]" means success; any other reply is shown in a
                // failure dialog. The finally block dismisses the progress dialog on both paths.
                if (!sqlResult.startsWith("[ok]")) {
                    new AlertDialog.Builder(StockMoveEditProdAct.this).setTitle("처리실패").setMessage(sqlResult).setPositiveButton("확인", null).show();
                    return;
                }
                succedDel();
            } finally {
                if (mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }
        }
    }

    private class SaveTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh add uses the insert script. Adds merged into an existing line and all edits
            // use the edit script, with separate scripts for plan mode.
            String url = "sql_stock_move_edit.php";
            if (mIsPlanMode) {
                if (mSaveMode == 'A' && !mIsSameExisted) {
                    url = "sql_stock_moveplan_ins.php";
                } else {
                    url = "sql_stock_moveplan_edit.php";
                }
            } else {
                if (mSaveMode == 'A' && !mIsSameExisted) {
                    url = "sql_stock_move_ins.php";
                }
            }
            // A merge writes into the existing row and adds quantities. Example: an existing qnt
            // of 5 plus 3 new sends 8 to the edit script.
            if (mSaveMode == 'A' && mIsSameExisted) {
                mTblStockMoveNew.code = mSameExistedCode;
                mTblStockMoveNew.qnt += mSameExistedQnt;
                mTblStockMoveNew.boxqnt += mSameExistedBox;
                mTblStockMoveNew.piceqnt += mSameExistedPice;
            }

            // Positional parameters for the server script; the office code is sent twice.
            String[] params_sql = { String.valueOf(mTblStockMoveNew.code), // 코드
                    mTblStockMoveNew.dealdate, // 일자
                    myapp.getOfcCodeStr(),
                    myapp.getOfcCodeStr(),
                    String.valueOf(mTblStockMoveNew.scode_o), // 출고창고
                    String.valueOf(mTblStockMoveNew.scode_i), // 입고창고
                    mTblStockMoveNew.pcode, String.valueOf(mTblStockMoveNew.qnt), // 수량
                    String.valueOf(mTblStockMoveNew.price), // 단가
                    myapp.getEmpCode(), // 입력자
                    String.valueOf(mTblStockMoveNew.boxqnt), String.valueOf(mTblStockMoveNew.piceqnt), mTblStockMoveNew.bigo };
            return (WebUtil.getSqlFunc(url, params_sql));
        }

        @Override
        protected void onPostExecute(String sqlResult) {
            try {
                if (!sqlResult.startsWith("[ok]")) {
                    new AlertDialog.Builder(StockMoveEditProdAct.this).setTitle("처리실패").setMessage(sqlResult).setPositiveButton("확인", null).show();
                    return;
                }

                // Only a fresh insert reads the new record code from the ";code=" part of the
                // reply. When it is absent, the screen stays open without calling succedSave.
                if (mSaveMode == 'A' && !mIsSameExisted) {
                    String newCode = WebUtil.parseData(sqlResult, ";code=", StockMoveEditProdAct.this);
                    if (newCode == null) {
                        return;
                    }
                    mTblStockMoveNew.code = Integer.parseInt(newCode);
                }
                succedSave();
            } finally {
                if (mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }
        }
    }

}
