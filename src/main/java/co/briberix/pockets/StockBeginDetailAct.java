/*
 * Shows one product's opening stock for the current office and lets the user save a new opening
 * quantity and price. onCreate binds the views, reads the product code from the launching intent
 * and starts LoadTask, which runs one SQL query through WebUtil and fills the form. SaveTask then
 * inserts or updates the stock_begin row and shifts stock_current by the same change. The box and
 * piece watchers recompute the opening quantity from the pack size once loading has finished, and
 * a successful save hands the record back to the caller and closes the screen.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.tbl.TblStockBegin;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StockBeginDetailAct extends AppCompatActivity {

    private MyApp myapp;
    private ProgressDialog mProgDiag;

    /**
     * Starts true so the box and piece watchers ignore edits until LoadTask has filled the form;
     * only a successful load clears it.
     */
    private boolean mIsLoaded = true;
    private String mProdCode;

    /**
     * Holds the loaded row; SaveTask reads its code, rpCode and base_qty, so a save depends on
     * LoadTask having completed.
     */
    private TblStockBegin mTblStockBegin = new TblStockBegin();

    private EditText mEdtProdCode1;
    private EditText mEdtProdCode2;
    private EditText mEdtProdName;
    private EditText mEdtBcode;
    private EditText mEdtProdNorm;

    private EditText mEdtBaseStockQty;
    private EditText mEdtBaseStockPrice;
    private EditText mEdtCurStockQty;

    private EditText mEdtProdBigo;
    private EditText mEdtBox;
    private EditText mEdtPiece;

    private Button mBtnSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stock_begin_detail);

        initActivityCommon();

        if (!initGetIntent()) {
            finish();
            return;
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        queryList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes the screen whenever it resumes without an employee code, since a save records
        // that code as the creator.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    private void initActivityCommon() {

        myapp = (MyApp) getApplication();
        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();
    }

    private void initViews() {

        mEdtProdCode1 = (EditText) findViewById(R.id.txt_prod_code1);
        mEdtProdCode2 = (EditText) findViewById(R.id.txt_prod_code2);
        mEdtProdName = (EditText) findViewById(R.id.txt_prod_name);
        mEdtBcode = (EditText) findViewById(R.id.txt_bcode);
        mEdtProdNorm = (EditText) findViewById(R.id.txt_prod_norm);

        mEdtBaseStockQty = (EditText) findViewById(R.id.txt_base_stock);
        mEdtBaseStockPrice = (EditText) findViewById(R.id.txt_base_stock_price);
        mEdtCurStockQty = (EditText) findViewById(R.id.txt_cur_stock);

        mEdtProdBigo = (EditText) findViewById(R.id.txt_bigo);
        mEdtBox = (EditText) findViewById(R.id.txt_box);
        mEdtPiece = (EditText) findViewById(R.id.txt_piece);

        mBtnSave = (Button) findViewById(R.id.btn_save);

        // The watchers are attached here, but mIsLoaded keeps them inactive until data has
        // arrived.
        mEdtBox.addTextChangedListener(txtBoxWatcher);
        mEdtPiece.addTextChangedListener(txtPieceWatcher);
    }

    private boolean initGetIntent() {
        mProdCode = getIntent().getStringExtra("prodCode");
        return true;
    }

    /**
     * Click handler dispatched by view id; only the save button does anything.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveDb();
                break;
        }
    }

    /**
     * Fetches the product with its opening and current stock off the UI thread, showing the
     * progress dialog meanwhile.
     */
    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        protected void onPreExecute()    {
            mProgDiag.show();
        }
        @Override
        protected Boolean doInBackground(Void... params) {

            // The left join keeps the product even when it has no stock_begin row for this office;
            // nidx, aliased code, then comes back null, the price falls back to product_d.buyprice
            // and the quantity to 0. cur_qty sums every stock_current row of the product in this
            // office.
            String sql = "SELECT s.nidx as code, m.code as rpcode,m.code1 as pcode, m.code2 as ccode, m.name , m.norm , m.pce_bcode1 as biztype,IFNULL(m.packqty,0) as packqty , " +
                         " IFNULL(s.qty,0) AS base_qty , m.remarks as remarks, IFNULL(s.price,d.buyprice) as base_price, IFNULL((SELECT SUM(qty) FROM stock_current b WHERE m.code = b.pcode AND b.ocode = " + myapp.getOfcCode() + "),0) as cur_qty" +
                         " from product_m m left join stock_begin s on m.code = s.pcode and s.ocode = " + myapp.getOfcCode() +
                         " inner join product_d d on m.code = d.pcode and m.code = '" + mProdCode + "'";


            // The hidden and set filters are appended after the join; a null response counts as
            // not found.
            JSONObject json = WebUtil.getJSObjectSQL(sql + " where m.hidden=0 and m.set_yn!=1");
            if (json == null)
                return false;

            try {
                // getString turns a JSON null into the text "null", which SaveTask later uses to
                // tell a new record from an existing one.
                mTblStockBegin.code             = json.getString("code");
                mTblStockBegin.rpCode           = json.getString("rpcode");
                mTblStockBegin.pcode            = json.getString("pcode");
                mTblStockBegin.pcode2           = json.getString("ccode");
                mTblStockBegin.name             = json.getString("name");
                mTblStockBegin.norm             = json.getString("norm");
                mTblStockBegin.bcode            = json.getString("biztype");
                mTblStockBegin.bigo             = json.getString("remarks");
                mTblStockBegin.packQty          = json.getDouble("packqty");
                mTblStockBegin.base_qty         = json.getDouble("base_qty");
                mTblStockBegin.base_price       = json.getDouble("base_price");
                mTblStockBegin.cur_qty          = json.getDouble("cur_qty");

            } catch (final JSONException e) {
                e.printStackTrace();
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                // Returning false also makes onPostExecute show its not-found toast and close the
                // screen.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();

            if (!success) {
                Toast.makeText(getApplicationContext(), "전표자료를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();

                finish();

            } else {
                // With no pack size the quantity is typed directly, so box and piece are disabled;
                // otherwise the quantity field is locked and derived from box and piece by the
                // watchers.
                if (mTblStockBegin.packQty == 0) {
                    mEdtBox.setEnabled(false);
                    mEdtPiece.setEnabled(false);
                }else{
                    mEdtBaseStockQty.setEnabled(false);
                }

                mEdtProdCode1.setText(mTblStockBegin.pcode);
                mEdtProdCode2.setText(mTblStockBegin.pcode2);
                mEdtProdName.setText(mTblStockBegin.name);
                mEdtBcode.setText(mTblStockBegin.bcode);
                mEdtProdNorm.setText(mTblStockBegin.norm);

                mEdtBaseStockQty.setText(String.valueOf(mTblStockBegin.base_qty));
                mEdtBaseStockPrice.setText(String.valueOf(mTblStockBegin.base_price));
                mEdtCurStockQty.setText(String.valueOf(mTblStockBegin.cur_qty));

                mEdtProdBigo.setText(mTblStockBegin.bigo);

                // Cleared only after every field is filled, so the watchers stay quiet while
                // loading.
                mIsLoaded = false;
            }
        }
    }
    private void queryList() {
        new LoadTask().execute();
    }

    /**
     * Writes the opening stock first and touches current stock only if that write reports ok.
     */
    private class SaveTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... param) {

            String qty;
            String price;
            try {
                // Parameter order is product code, office code, storage code, quantity, price, as
                // built in saveDb. A bad number returns its message, which lacks the ok prefix and
                // so appears in the failure dialog.
                qty = toSqlNumber(param[3]);
                price = toSqlNumber(param[4]);
            } catch (NumberFormatException e) {
                return String.valueOf(e.getMessage());
            }

            // A code of "null" means LoadTask found no stock_begin row, so S inserts a new row and
            // E updates the existing row by its nidx.
            boolean isAdded = mTblStockBegin.code.equals("null");

            String status = isAdded ? "S" : "E";

            String sql = "";

            /* 기초재고 처리 */
            if (status.equals("S")) {
                sql  = "  INSERT INTO stock_begin (pcode,ocode,scode,qty,price,data_created,data_creator)";
                sql += " VALUES(";
                sql += " '" + param[0] + "' , ";
                sql += " '" + param[1] + "' ,";
                sql += " '" + param[2] + "' ,";
                sql += " " + qty + " ,";
                sql += " " + price + " ,";
                sql += " NOW(),";
                sql += " '" + myapp.getEmpCode() + "' )";

            }else {
                sql  = "UPDATE stock_begin SET qty = " + qty + ", price = " + price;
                sql += " WHERE nidx = " + mTblStockBegin.code;
            }

            String ret = WebUtil.getSqlExec(sql);


            /*현재고 처리*/
            if (ret.startsWith("[ok]")) {
                sql  = " WHERE pcode = '" + param[0] + "'";
                sql += "   AND ocode = " + param[1];
                sql += "   AND scode = " + param[2];
                String where = sql;

                // Chooses insert when no current-stock row matches product, office and storage,
                // and update otherwise.
                status = WebUtil.getSqlResultInt("SELECT COUNT(*) FROM stock_current " + where) > 0 ? "E" : "S";

                if (status.equals("S")) {
                    // A new current-stock row starts at the new opening quantity.
                    sql  = "INSERT INTO stock_current (pcode, ocode, scode, qty)";
                    sql += " VALUES (";
                    sql += "'" + param[0] + "',";
                    sql += param[1] + ",";
                    sql += param[2] + ",";
                    sql += qty + ")";

                } else {
                    // Adds only the change in opening stock: with a loaded base of 10, a new value
                    // of 15 and current stock of 40, the row becomes 45.
                    sql  = "UPDATE stock_current SET qty = qty + " + (Double.valueOf(qty) - mTblStockBegin.base_qty);
                    sql += where;
                }
                ret = WebUtil.getSqlExec(sql);
            }
            // Returns the stock_begin result when that write failed, otherwise the stock_current
            // result.
            return ret;
        }

        @Override
        protected void onPostExecute(String retval) {
            // The finally block dismisses the progress dialog on both paths, even if succedSave or
            // the dialog throws.
            try {
                if (retval.startsWith("[ok]")) {
                    succedSave();
                } else {

                    new AlertDialog.Builder(StockBeginDetailAct.this).setTitle("처리실패").setMessage(retval).setPositiveButton("확인", null).show();

                }
            } finally {
                if (mProgDiag != null && mProgDiag.isShowing())
                    mProgDiag.dismiss();
            }
        }
    }

    /**
     * Double.parseDouble throws NumberFormatException on empty or non-numeric text but accepts NaN
     * and Infinity, so those are rejected here as well. The result is Java's double text, so
     * "1200" becomes "1200.0".
     */
    private static String toSqlNumber(String value) {
        double d = Double.parseDouble(value);
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new NumberFormatException(value);
        }
        return String.valueOf(d);
    }

    private void saveDb() {

        // Commas are stripped from the formatted fields before parsing, so "1,200" reaches
        // SaveTask as "1200". The storage code is always "1".
        new SaveTask().execute(  mTblStockBegin.rpCode
                               , String.valueOf(myapp.getOfcCode())
                               , "1"
                               , mEdtBaseStockQty.getText().toString().replace(",", "")
                               , mEdtBaseStockPrice.getText().toString().replace(",", ""));
    }

    private void succedSave() {

        Toast.makeText(getApplicationContext(), getString(R.string.succ_save), Toast.LENGTH_SHORT).show();

        // Hands the loaded record back under the extra "tblsale" with RESULT_OK, then closes the
        // screen.
        Intent intent = new Intent();
        intent.putExtra("tblsale", mTblStockBegin);
        setResult(RESULT_OK, intent);
        finish();
    }

    private TextWatcher txtBoxWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Keeps the cursor at the end after each change.
            mEdtBox.setSelection(mEdtBox.getText().length());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mIsLoaded)  return;

            // Quantity is boxes times pack size plus loose pieces, e.g. a pack size of 12 with 3
            // boxes and 5 pieces gives 41, written back in the app's quantity format.
            double box      = ViewUtil.parseDouble(mEdtBox, 0);
            double piece    = ViewUtil.parseDouble(mEdtPiece, myapp.getQntDecNum());

            double qty      = (box * mTblStockBegin.packQty) + piece;
            mEdtBaseStockQty.setText(myapp.getQntFormat(qty));
        }
    };

    private TextWatcher txtPieceWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            mEdtPiece.setSelection(mEdtPiece.getText().length());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same computation as the box watcher, so editing either field updates the quantity.
            if (mIsLoaded)  return;

            double box      = ViewUtil.parseDouble(mEdtBox, 0);
            double piece    = ViewUtil.parseDouble(mEdtPiece, myapp.getQntDecNum());

            double qty      = (box * mTblStockBegin.packQty) + piece;
            mEdtBaseStockQty.setText(myapp.getQntFormat(qty));
        }
    };
}
