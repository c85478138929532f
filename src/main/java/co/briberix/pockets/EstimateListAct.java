/*
 * Searches estimate line items for one customer within a date range, shows them in a list with a
 * running money total, and opens a chosen estimate for editing. A customer is picked through
 * CustFindAct, reached by the name field's drawable, an editor action, or a scanned barcode
 * broadcast. The picked customer's code is kept as the name field's tag, any edit to the name
 * clears it, and queryList refuses to run without it. queryList builds the SQL text, and
 * TaskSelectQuery runs it off the UI thread, then rebuilds mArrList and the total. The scanner
 * receiver is registered in onResume and unregistered in onPause under the same condition.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.EstimateListAdt;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstimateListAct extends AppCompatActivity {

    /**
     * Request code for the customer search, matched in onActivityResult.
     */
    private final int ACT_FIND_CUST = 0;

    private MyApp myapp;
    private SharedPreferences mSharePref;

    private EditText mEdtCName;
    /**
     * mBtnClickedDate records which date button opened the picker, so the shared listener writes
     * into that button.
     */
    private Button mBtnDate1, mBtnDate2, mBtnClickedDate;
    private TextView mTitle, mTxtEstimateTotal;
    private ImageView mBluetoothStatus;
    private Boolean mUseCustBarcode;
    private TblCust mTblCust; // 조회한 대상 거래처
    private ArrayList<EstimateListAdt.EstimateListItem> mArrList;
    private EstimateListAdt mListAdapt;
    private ListView mLstvMain;

    /**
     * When positive, the next queryList filters by this estimate's midx instead of customer and
     * dates, then resets it to 0.
     */
    private int mEstimateNo = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estimate_list);

        initActivityCommon();
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        // The scanner connects only when barcode customer search is enabled in preferences and the
        // application uses a scanner.
        if (mUseCustBarcode && myapp.isUseScanner()) {
            myapp.scannerConnect(true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });
    }

    /**
     * The icon reflects the result of scannerConnect(true, ""). Nothing changes when barcode
     * search or the scanner is off.
     */
    private void barcodeStatusImageChange() {
        if (mUseCustBarcode && myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }
        }
    }

    private void initActivityCommon() {

        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        initViews();

    }

    private void initViews() {

        setTitle("견적서 조회");
        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action with a nonzero id starts the customer search, and returning
                // false leaves the default handling in place.
                if (actionId > 0) {
                    startActOnFindCust(false);
                }
                return false;
            }
        });
        mBtnDate1 = (Button) findViewById(R.id.btn_date1);
        mBtnDate2 = (Button) findViewById(R.id.btn_date2);
        // Both buttons start at today's date, so the default range covers a single day.
        mBtnDate1.setText(DateTimeUtil.getToDay());
        mBtnDate2.setText(mBtnDate1.getText());
        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mArrList = new ArrayList<EstimateListAdt.EstimateListItem>();
        mListAdapt = new EstimateListAdt(this, R.layout.estimate_list_row, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        mTxtEstimateTotal = (TextView) findViewById(R.id.lbl_esti_tot);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }

        if (myapp.isUseScanner()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, intentFilter);
            barcodeStatusImageChange();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myapp.isUseScanner()) {
            unregisterReceiver(mScannerReceiver);
        }
    }

    public void mOnClick(View v) {

        switch (v.getId()) {
            case R.id.btn_date1:
                callDatePicker(mBtnDate1);
                break;
            case R.id.btn_date2:
                callDatePicker(mBtnDate2);
                break;
            case R.id.btn_query:
                queryList();
                break;
            // Refreshes the status icon before calling scannerConnect(false).
            case R.id.bluetooth_status:
                if (mUseCustBarcode && myapp.isUseScanner()) {
                    barcodeStatusImageChange();
                    myapp.scannerConnect(false);
                }
                break;
        }
    }// end of btn click

    private void startActOnFindCust(Boolean useBarcode) {
        Intent it = new Intent(this, CustFindAct.class);
        it.putExtra("use_barcode", useBarcode);
        // The typed text is sent as the search string only while no customer is selected.
        if (mEdtCName.getTag() == null)
            it.putExtra("input_str", mEdtCName.getText().toString());
        it.putExtra("get_fulldata", true);
        startActivityForResult(it, ACT_FIND_CUST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled search leaves the current selection and list untouched.
        if (resultCode == RESULT_CANCELED) return;
        switch (requestCode) {
            case ACT_FIND_CUST:
                mTblCust = data.getExtras().getParcelable("tblcust");
                // The tag is cleared before setText and set afterwards. Setting it earlier would
                // let the text watcher erase the new code as soon as the text changes.
                mEdtCName.setTag(null);
                mEdtCName.setText(mTblCust.compalias);
                mEdtCName.setTag(mTblCust.code);
                queryList();
                break;
        }

    }

    private TextWatcher txtCNameWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Any edit to the name drops the selected customer, so a query requires a fresh
            // selection.
            if (mEdtCName.getTag() == null) return;
            mEdtCName.setTag(null);

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int msgw = intent.getIntExtra("msgwhat", 0);
            switch (msgw) {
                case 1: // Status Change
                    int status = intent.getIntExtra("msgarg1", 0);
                    barcodeStatusImageChange();
                    break;
                case 2: // Message Data
                    String str = intent.getStringExtra("msgdata");
                    if (str == null) break;
                    // Scanned data is used only while barcode search is enabled and the name field
                    // has focus. It becomes the search text, and the finder opens in barcode mode.
                    if (mUseCustBarcode && mEdtCName.isFocused()) {
                        mEdtCName.setText(str);
                        startActOnFindCust(true);
                    }
                    break;
            }
        }
    };

    private void startActOnOrdEdit(int position) {
        // The lite version shows a message and never opens the editor.
        if (myapp.isLiteVer()) {
            Toast.makeText(getApplicationContext(), "조회용 버전은 이 기능을 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        EstimateListAdt.EstimateListItem item = mArrList.get(position);
        Intent it = new Intent(this, EstimateEditAct.class);
        it.putExtra("estino", item.estiNo);
        it.putExtra("estidate", item.estiDate);
        // The customer currently selected on this screen is passed along with the estimate number
        // and date.
        it.putExtra("tblcust", mTblCust);
        startActivity(it);
    }

    /**
     * Holds the tapped row so the confirmation dialog's callback opens the right estimate.
     */
    private int mLastPosition;
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            mLastPosition = position;
            AlertDialog.Builder builder = new AlertDialog.Builder(EstimateListAct.this);
            builder.setTitle("전표이동");
            builder.setMessage("선택한 자료의 견적서창으로 이동하시겠습니까?");
            builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActOnOrdEdit(mLastPosition);
                }
            });
            builder.setNegativeButton("아니오", null);
            builder.show();
        }
    };

    /**
     * Runs the SQL text through WebUtil.getJSArraySQL in the background, then replaces the list
     * contents and the total on the UI thread.
     */
    private class TaskSelectQuery extends AsyncTask<String, Void, JSONArray> {
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = ViewUtil.getProgDialog(EstimateListAct.this);
            mDialog.show();
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            return WebUtil.getJSArraySQL(params[0]);
        }

        @Override
        protected void onPostExecute(JSONArray jAry) {

            // The list is cleared first, so a null result shows as an empty list with a zero
            // total. After a JSON error, rows parsed before the failure remain.
            mArrList.clear();
            try {
                if (jAry != null) {
                    for (int i = 0; i < jAry.length(); i++) {
                        JSONObject temp = jAry.getJSONObject(i);
                        // Column names must match those selected in queryList. A missing column
                        // raises JSONException and stops the loop.
                        EstimateListAdt.EstimateListItem item = mListAdapt.new EstimateListItem(temp.getString("midx"), temp.getInt("seq"), temp.getString("estidate"), temp.getString("pname"), temp.getString("pnorm"), temp.getString("pce_bcode1"), temp.getDouble("price"), temp.getDouble("qty"));
                        mArrList.add(item);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            mListAdapt.notifyDataSetChanged();
            dispTotal();
            // Reached on success, on an empty result and on a parse error alike, so the progress
            // dialog always closes.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        /**
         * Sums the total field of every listed item and shows it with the application's won
         * formatting.
         */
        private void dispTotal() {
            double total = 0;
            for (int i = 0; i < mArrList.size(); i++) {
                total += mArrList.get(i).total;
            }
            mTxtEstimateTotal.setText(myapp.getWonFormat(total));
        }
    }

    private void queryList() {

        // A customer must be selected; a typed name without a finder result is rejected.
        if (mEdtCName.getTag() == null) {
            ViewUtil.msgBox(this, "조회 할 거래처명을 입력해야 합니다.");
            return;
        }
        String fd = mBtnDate1.getText().toString();
        String td = mBtnDate2.getText().toString();
        // Ranges longer than 366 days by DateDiffDays are rejected, so a full leap-year span still
        // passes.
        int dd = DateTimeUtil.DateDiffDays(td, fd);
        if (dd > 366) {
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }

        String strSQL = "SELECT a.estidate, b.midx, b.seq, b.pname, b.pnorm, b.qty, b.price  , c.pce_bcode1 ";
        strSQL += " FROM estimate_m a ";
        strSQL += " INNER JOIN estimate_d b ON a.midx = b.midx ";
        strSQL += " INNER JOIN product_m c ON b.pcode = c.code ";

        if (mEstimateNo > 0) {
            strSQL += " WHERE a.midx = '" + String.valueOf(mEstimateNo) +"'";
            mEstimateNo = 0;
        } else {
            strSQL += " WHERE a.ccode = '" + mTblCust.code +"'";
            // The office code is inserted unquoted, while the customer code and dates are quoted.
            strSQL += " AND a.ocode = " + myapp.getOfcCode();
            strSQL += " AND a.estidate BETWEEN '" + fd + "' AND '" + td + "'";
        }
        strSQL += " ORDER BY b.midx, b.seq";

        // At most 500 rows come back, so the list and total can cover only part of a large range.
        strSQL += " LIMIT 500";

        TaskSelectQuery tsq = new TaskSelectQuery();
        tsq.execute(strSQL);

    }

    private void callDatePicker(Button targetButton) {

        String prevDate = targetButton.getText().toString();
        // Button text must be yyyy-MM-dd. The month is shifted to the picker's zero-based form, as
        // in the edit screen.
        int prevY = Integer.parseInt(prevDate.substring(0, 4));
        int prevM = Integer.parseInt(prevDate.substring(5, 7)) - 1;
        int prevD = Integer.parseInt(prevDate.substring(8, 10));

        mBtnClickedDate = targetButton;
        new DatePickerDialog(this, mDateSetListener, prevY, prevM, prevD).show();
    }

    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Each date is written back independently, so the start may end up later than the end.
            String myDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            mBtnClickedDate.setText(myDate);
        }
    };

}
