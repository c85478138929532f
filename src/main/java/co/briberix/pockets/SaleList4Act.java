/*
 * Lists payment or receipt records (the payment table when bizmode is 0, receive when it is 1) for
 * one office, a date range, an optional confirmed customer, a payment type and creator filters,
 * and shows the totals. Each query builds SQL on the UI thread, fetches rows in 500-row pages
 * through WebUtil, and appends them to the list the adapter shares; scrolling to the bottom
 * fetches the next page. A long press deletes a row on the server, optionally writes a slip log,
 * then clears the complexnum of its dealidx when exactly one row still carries it. The paging
 * fields, the customer EditText tag and mDealListNo are state shared between the listeners and the
 * background tasks.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.SaleList4Adt;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebLog;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers pass "bizmode" and optionally "ocode" in the Intent; RESULT_OK is set after any
 * successful delete.
 */
public class SaleList4Act extends AppCompatActivity {
    /**
     * Request code that routes the CustFindAct result in onActivityResult.
     */
    private final int ACT_FIND_CUST = 0;
    /**
     * The bizmode extra is ANDed with this, so any value maps to 0 or 1: 3 & 1 = 1 and 2 & 1 = 0;
     * a missing extra defaults to 1.
     */
    private static final int BIZ_MASK = 1;
    private MyApp myapp;

    private EditText mEdtCName;
    /**
     * Customer returned by CustFindAct; its code filters the query only while the EditText tag is
     * non-null.
     */
    private TblCust mTblCust;

    private TextView mTxtSaleTot, mTxtTot, mTxtDc;
    private Button mBtnDate1, mBtnDate2;

    private ListView mLstvMain;
    private SaleList4Adt mListAdapt;
    /**
     * Same instance the adapter displays; pages accumulate here until iniTotAmt clears it.
     */
    private ArrayList<SaleList4Adt.SaleList4Item> mArrList;

    private int mOcode;
    /**
     * Index of the row being deleted, set before DelTask runs and used by succedDel to remove that
     * row.
     */
    private int mSelectList;
    private int mBizMode = 1;

    private int mLastPosition;
    /**
     * When false, the query is limited to customers whose charge_code is the current user.
     */
    private boolean mCustAllState;

    private Spinner mSpinPayType;
    private CheckBox mCheckBoxAll;

    private TextView mTitle;

    /**
     * True when the last row is visible; onScrollStateChanged uses it to request the next page.
     */
    private boolean isLoading = false;
    private boolean searchEndFlag = false;
    /**
     * False during a fling, which makes mOnClick ignore the date and query buttons.
     */
    private boolean searchEnable = true;
    /**
     * False while QuerySvTask runs, so a scroll cannot start a second overlapping query.
     */
    private boolean mOnScrollFlag;
    /**
     * Row offset of the next page; advanced by mItemCount after every query.
     */
    private int mLimitStart = 0;
    private int mItemCount = 500;
    /**
     * Table used only by the DelComplexNum queries; initGetIntent switches it to payment for
     * bizmode 0.
     */
    private String mTblName = "receive";

    private ProgressDialog mProgDiag;
    private String mUserCode;
    private SharedPreferences mSharePref;

    /**
     * dealidx of the row being deleted, read by DelComplexNum after the server delete succeeds.
     */
    private String mDealListNo;
    private String mDealDate;

    private ImageView mBluetoothStatus;

    /**
     * Device ID, WiFi MAC and IP sent with every slip log entry.
     */
    private String mMyDeviceName, mMyMAC, mMyIP;


    /**
     * Resets paging so the next executeQuery starts at offset 0 and replaces the list instead of
     * appending; it does not refresh the adapter, which QuerySvTask.onPostExecute does.
     */
    private void iniTotAmt(){
        //adt 초기화
        mArrList.clear();

        searchEndFlag = false;
        mLimitStart = 0;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initActivityCommon sets myapp and mSharePref and builds the views,
        // and initGetIntent then reads myapp and calls executeQuery, which reads those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_list4);

        initActivityCommon();
        initGetIntent();

        // 전표로그용 단말 정보: 기기ID, WiFi MAC, WiFi IP
        try { mMyDeviceName = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId(); }
        catch (Exception e) { mMyDeviceName = ""; }
        // getIpAddress packs the address low byte first, so 0x0101A8C0 formats as 192.168.1.1.
        WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo();
        mMyMAC = wifiInfo.getMacAddress();
        int ip = wifiInfo.getIpAddress();
        mMyIP = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));

        // Tapping the right-hand drawable of the name field opens the customer search.
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });

        Toolbar customToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(customToolbar);
    }

    private void initActivityCommon() {
        myapp = (MyApp) getApplication();

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();
    }

    /**
     * Only when the scanner is in use, shows a connected or disabled Bluetooth icon depending on
     * the scannerConnect result.
     */
    private void barcodeStatusImageChange() {
        if (myapp.isUseScanner() == true) {
            if (myapp.scannerConnect(true, "")) mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            else mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
        }
    }

    private void initViews() {
        // Scroll paging starts enabled.
        mOnScrollFlag = true;

        //Customer
        mEdtCName = findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(mEditorActionListener);

        mBtnDate1 = findViewById(R.id.btn_date1);
        mBtnDate2 = findViewById(R.id.btn_date2);

        //오늘날짜로 설정
        String sDate = DateTimeUtil.getToDay();
        // Both buttons start on today, so the first query covers a single day.
        mBtnDate1.setText(sDate);
        mBtnDate2.setText(mBtnDate1.getText());

        // Restores the last chosen payment-type position; payTypeSelectedListener compares against
        // this saved value.
        int payTypeIndex = mSharePref.getInt("paylist_paytype_index",0);

        mSpinPayType = (Spinner) findViewById(R.id.spin_pay_type);
        mSpinPayType.setSelection(payTypeIndex);
        mSpinPayType.setOnItemSelectedListener(payTypeSelectedListener);

        mLstvMain = (ListView) findViewById(R.id.list_main);

        mArrList = new ArrayList<>();
        // The adapter is built around mArrList itself, so changes to the list appear after
        // notifyDataSetChanged.
        mListAdapt = new SaleList4Adt(this, R.layout.sale_list4_row, mArrList, myapp);

        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        mLstvMain.setOnItemLongClickListener(mItemLongClickListener);
        mLstvMain.setOnScrollListener(onScroll);

        mTxtSaleTot = (TextView) findViewById(R.id.lbl_saletot);
        mTxtTot = (TextView) findViewById(R.id.lbl_tot);
        mTxtDc = (TextView) findViewById(R.id.lbl_dc);

        mCheckBoxAll = findViewById(R.id.check_all);

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
    }

    private void initGetIntent() {
        //1.bizmode : 0-매입, 1-매출
        Intent intent = getIntent();
        // Masking keeps mBizMode at 0 or 1, so the default branch is never taken.
        mBizMode = intent.getIntExtra("bizmode", BIZ_MASK) & BIZ_MASK;
        switch (mBizMode) {
            case 0:		//매입
                // Without permission the activity finishes and returns before any query runs.
                if (!myapp.newAuthz.GetValue("RecvPayReportUC_BUY", 0)) {
                    Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // Purchases delete from and log against the payment table; sales keep the receive
                // default.
                mTblName = "payment";
                break;
            case 1:		//매출
                if (!myapp.newAuthz.GetValue("RecvPayReportUC_SALE", 0)) {
                    Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                break;
            default:
                break;
        }

        //타 담당자 거래처 접근권한
        mCustAllState = myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0);

        if (mBizMode == 0) setTitle(getTitle() + " - 출금 조회");
        else setTitle(getTitle() + " - 입금 조회");

        //2.ocode
        mOcode = intent.getIntExtra("ocode", myapp.getOfcCode());
        //3. EmpCode
        mUserCode = myapp.getEmpCode();
        // Initial query runs at launch with today's range and the saved payment type.
        executeQuery();
    }

    /**
     * Ignored while searchEnable is false during a fling; the query button resets paging first so
     * a fresh result replaces the list.
     */
    public void mOnClick(View view) {
        if (searchEnable) {
            switch (view.getId()) {
                case R.id.btn_date1:
                    callDatePicker(mBtnDate1);
                    break;
                case R.id.btn_date2:
                    callDatePicker(mBtnDate2);
                    break;
                case R.id.btn_query:
                    iniTotAmt();
                    executeQuery();
                    break;
            }
        }
    }

    /** 날짜 선택을 위한 DatePicker **/
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // DatePicker months are 0-based, so month 0 becomes "01"; the yyyy-MM-dd layout is
            // what callDatePicker parses back.
            String s = String.format("%04d-%02d-%02d", year, month + 1, day);
            mBtnClickedDate.setText(s);
        }
    };

    /** 날짜 선택 버튼을 눌렀을때 **/
    private Button mBtnClickedDate;

    /**
     * Expects yyyy-MM-dd text on the button: the substrings 0–4, 5–7 and 8–10 are year, month and
     * day, and the month is reduced by one for the dialog.
     */
    private void callDatePicker(Button btnClickedDate) {
        String s = btnClickedDate.getText().toString();
        int y = Integer.parseInt(s.substring(0, 4));
        int m = Integer.parseInt(s.substring(5, 7)) - 1;
        int d  = Integer.parseInt(s.substring(8, 10));

        // 현재 지정된 날짜로 DatePickerDialog를 생성
        mBtnClickedDate = btnClickedDate;
        DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener, y, m, d);
        // 대화상자 보여줌.
        dpd.show();
    }

    /**
     * Typed text is passed only while no customer is confirmed (tag null), so the search activity
     * can prefill a partial name.
     */
    private void startActOnFindCust(Boolean useBarcode){
        Intent intent = new Intent(SaleList4Act.this, CustFindAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("use_barcode", useBarcode);
        if (mEdtCName.getTag() == null) {
            intent.putExtra("input_str", mEdtCName.getText().toString());
        }

        startActivityForResult(intent, ACT_FIND_CUST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the filter and the list unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case ACT_FIND_CUST:
                Bundle bundle = data.getExtras();
                mTblCust = bundle.getParcelable("tblcust");
                // The tag is cleared before setText because txtCNameWatcher clears it on every
                // text change; setting the code afterwards lets it survive as the
                // confirmed-customer marker.
                mEdtCName.setTag(null);
                mEdtCName.setText(mTblCust.compalias);
                mEdtCName.setTag(mTblCust.code);
                break;
        }
        // Any non-cancelled result re-runs the search from offset 0.
        iniTotAmt();
        executeQuery();
    }

    /** 조회 클릭시 **/
    private void executeQuery() {
        //잘못된 기간검사
        String date1 = mBtnDate1.getText().toString();
        String date2 = mBtnDate2.getText().toString();
        // Ranges where DateDiffDays of end and start exceeds 366 are rejected with a message, and
        // no query starts.
        if (DateTimeUtil.DateDiffDays(date2, date1) > 366){
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다." );
        } else {
            new QuerySvTask().execute();
        }
    }

    /** 삭제 성공시 **/
    private void succedDel(){
        // Removes the deleted row locally instead of re-querying, then recomputes totals and sets
        // RESULT_OK for the caller.
        Toast.makeText(getApplicationContext(), getString(R.string.succ_del), Toast.LENGTH_SHORT).show();
        // list 에서 제거
        mArrList.remove(mSelectList);
        mListAdapt.notifyDataSetChanged();
        dispTotal();

        setResult(RESULT_OK);
    }

    /**
     * Totals cover only the pages loaded so far; tot is amount plus dc per row, e.g. amount 1000
     * and dc 100 add 1100.
     */
    private void dispTotal() {
        double dSaleTot = 0, dDc = 0, dTot = 0;
        for (int i = 0 ; i < mArrList.size() ; i++) {
            dSaleTot += mArrList.get(i).amount;
            dDc += mArrList.get(i).dc;
            dTot += (mArrList.get(i).amount +mArrList.get(i).dc);
        }

        mTxtSaleTot.setText(myapp.getWonFormat(dSaleTot));
        mTxtDc.setText(myapp.getWonFormat(dDc));
        mTxtTot.setText(myapp.getWonFormat(dTot));
    }

    /** 서버 삭제 task **/
    private class DelTask extends AsyncTask<Object, Void, Object[]> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Object[] doInBackground(Object... params) {
            // The item travels through the result array so onPostExecute has its fields for the
            // log.
            SaleList4Adt.SaleList4Item item = (SaleList4Adt.SaleList4Item) params[0];

            Object[] objects = new Object[2];
            // The server script gets the bizmode and the row code; a response starting with "[ok]"
            // means success.
            objects[0] = WebUtil.getSqlFunc("sql_recv_del.php",
                    new String[] {
                            String.valueOf(mBizMode),
                            String.valueOf(item.code),
                    });

            objects[1] = item;

            return objects;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            String sResult = (String) result[0];
            SaleList4Adt.SaleList4Item item = (SaleList4Adt.SaleList4Item) result[1];

            try {
                // On failure the raw server response is shown, and the row stays in the list.
                if (sResult.startsWith("[ok]") == false) {
                    new AlertDialog.Builder(SaleList4Act.this)
                            .setTitle("처리실패")
                            .setMessage(sResult)
                            .setPositiveButton("확인", null).show();
                } else {
                    // With slip logging on, row removal waits for the log callback; both outcomes
                    // remove the row, and a failed log also shows an alert.
                    if (myapp.getUseSlipLog()) {
                        // 전송로그 남기기
                        WebLog ws = new WebLog(myapp, new WebLog.OnResultListener() {
                            @Override
                            public void OnResult(WebLog webLog, String result, Object[] object) {
                                if (result.startsWith("[ok]")) succedDel();
                                else {
                                    succedDel();
                                    new AlertDialog.Builder(SaleList4Act.this)
                                            .setTitle("알림")
                                            .setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
                                            .setPositiveButton("확인", null)
                                            .show();
                                }
                            }
                        });

                        // Purchases write a payment log and sales a receive log, with the same
                        // field order.
                        if (mBizMode == 0) {
                            ws.writePaymentLog("2",
                                    item.code,    //전표번호
                                    item.ccode,            //업체코드
                                    Double.toString(item.amount),    // 금액
                                    Double.toString(item.dc),        // dc
                                    Double.toString(item.fee),        // 수수료
                                    Integer.toString(item.payType),    // 결제종류
                                    item.subcode,        	// 무통장코드
                                    item.dealidx,            // 전표번호
                                    item.dealDate,            // 일자
                                    "0000-00-00",                // 일자
                                    item.submemo,        	// 처리메모
                                    Double.toString(item.savepoint),        // 적립금
                                    Double.toString(item.usepoint),        // 사용금
                                    item.memo,            // 적요
                                    Double.toString(item.total),// 합계
                                    mMyDeviceName,        //디바이스이름
                                    mMyMAC,    //디바이스 물리주소
                                    mMyIP,                //디바이스아이피
                                    "",
                                    null);
                        }
                        else {
                            ws.writeReceiveLog("2",
                                    item.code, //전표번호
                                    item.ccode,            //업체코드
                                    Double.toString(item.amount),    // 금액
                                    Double.toString(item.dc),        // dc
                                    Double.toString(item.fee),        // 수수료
                                    Integer.toString(item.payType),    // 결제종류
                                    item.subcode,        	// 무통장코드
                                    item.dealidx,            // 전표번호
                                    item.dealDate,            // 일자
                                    "0000-00-00",                // 일자
                                    item.submemo,        	// 처리메모
                                    Double.toString(item.savepoint),    // 적립금
                                    Double.toString(item.usepoint),        // 사용금
                                    item.memo,            // 적요
                                    Double.toString(item.total),// 합계
                                    mMyDeviceName,    //디바이스이름
                                    mMyMAC,                //디바이스 물리주소
                                    mMyIP,                //디바이스아이피
                                    "",
                                    null);
                        }
                    }
                    else succedDel();
                }
            }
            finally {
                // Runs whether or not the dialog or log code threw; on a successful delete it
                // starts the complexnum check, independently of the log callback.
                if ((mProgDiag != null) && mProgDiag.isShowing()) mProgDiag.dismiss();
                if (sResult.startsWith("[ok]")) new DelComplexNum().execute();
            }

        }
    };

    /** 조회 task **/
    private class QuerySvTask extends AsyncTask<Void, Void, JSONArray> {
        /**
         * Built in onPreExecute because it reads views, which must happen on the UI thread;
         * doInBackground only sends it.
         */
        private String sSQL;

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
            // Blocks scroll-triggered paging until onPostExecute sets it back.
            mOnScrollFlag = false;

            String date1= mBtnDate1.getText().toString();
            String date2= mBtnDate2.getText().toString();
            int bizMode = mBizMode;

            StringBuffer sql = new StringBuffer();
            sql.append("SELECT t.nidx code, t.ccode ccode, t.dealdate dealdate, t.dealtype paytype, t.amount amount, t.dc dc, t.fee fee, c.comp_alias compalias, t.remarks memo");
            sql.append(", t.total total, t.savepoint savepoint, t.usepoint usepoint, t.subcode subcode, t.submemo submemo, t.dealidx dealidx ");
            // mBizMode is already masked, so only payment (0) or receive (1) is ever selected
            // here.
            sql.append( "FROM " + ((mBizMode == 0) ? "payment" : (mBizMode == 1) ? "receive" : "payment") + " t ");
            sql.append("INNER JOIN customers c ON (t.ccode = c.code) ");
            sql.append("WHERE t.ocode = '" + mOcode + "' ");
            // A customer filter applies only while the tag is set; editing the name clears it.
            if (mEdtCName.getTag() != null) {
                sql.append("AND t.ccode = '" + mTblCust.code + "' ");
            }
            sql.append(	"AND t.dealdate between '" + mBtnDate1.getText().toString() + "' AND '" + mBtnDate2.getText().toString() + "' ");

            // paytype 조건 처리
            if (mSpinPayType.getSelectedItemPosition() >= 1) {
                int payTypeValue = 0;

                switch (mSpinPayType.getSelectedItemPosition()) {
                    case 1: payTypeValue = 0; break;
                    case 2: payTypeValue = 1; break;
                    case 3: payTypeValue = 2; break;
                    case 4: payTypeValue = 3; break;
                    case 5: payTypeValue = 4; break;
                    default: payTypeValue = -1; break;
                }
                sql.append( "AND t.dealtype = " + payTypeValue + " ");
            }

            // Without the access right, only customers in the user's charge are shown.
            if (mCustAllState == false)
                sql.append("AND c.charge_code = '" + mUserCode + "' ");
            // Unchecked "all" limits rows to ones this user created.
            if (mCheckBoxAll.isChecked() == false)
               sql.append("AND t.data_creator = '" + mUserCode + "' ");
            // A fixed order keeps LIMIT pages consistent between requests.
            sql.append("ORDER BY t.dealdate, t.ccode, t.nidx ");

            // LIMIT offset,count: the first page is LIMIT 0,500 and the second LIMIT 500,500.
            sql.append(" LIMIT " + mLimitStart + "," + mItemCount);

            sql.append(";");

            sSQL = sql.toString();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            return WebUtil.getJSArraySQL(sSQL);
        }

        @Override
        protected void onPostExecute(JSONArray resultJsArr) {
            // A null result with nothing loaded reports that no rows were found.
            if ((resultJsArr == null) && (mArrList.size() == 0)) {
                Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
            } else {
                // An offset beyond the loaded count means the previous page was short: after a
                // first page of 300 rows mLimitStart is 500, so the next call shows "last data"
                // and adds nothing.
                if (mLimitStart > mArrList.size()) {
                    Toast.makeText(getApplicationContext(), "마지막 자료 입니다.", Toast.LENGTH_LONG).show();
                    searchEndFlag = true;
                }
                else if (resultJsArr != null) {
                    for (int i = 0 ; i < resultJsArr.length() ; i++) {
                        try {
                            JSONObject jsObj = resultJsArr.getJSONObject(i);

                            // When a customer filter is active, the name column is left empty.
                            SaleList4Adt.SaleList4Item item = mListAdapt.new SaleList4Item(
                                    jsObj.getInt("code")                        // 0
                                    , jsObj.getString("dealdate")   // 1
                                    , jsObj.getString("ccode")          // 1
                                    , (mEdtCName.getTag() != null) ? "" : jsObj.getString("compalias")      // 2
                                    , jsObj.getInt("paytype")               // 3
                                    , jsObj.getDouble("amount")         // 4
                                    , jsObj.getDouble("dc")                 // 5
                                    , jsObj.getDouble("fee")                // 6
                                    , jsObj.getString("memo")               // 7
                                    , jsObj.getDouble("total")              // 8
                                    , jsObj.getDouble("savepoint")      // 9
                                    , jsObj.getDouble("usepoint")       // 10
                                    , jsObj.getString("submemo")        // 11
                                    , jsObj.getString("subcode")        // 12
                                    , jsObj.getString("dealidx"));  // 13
                            mArrList.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            mListAdapt.notifyDataSetChanged();
            dispTotal();

            // The offset advances even if no rows were added.
            mLimitStart += mItemCount;

            // Re-enables paging and closes the dialog once the list has been updated.
            mOnScrollFlag = true;
            if ((mProgDiag != null) && mProgDiag.isShowing()) mProgDiag.dismiss();
        }
    };

    /** EditText 에 변동이 일어났을때 (업체명 or 업체코드 로 조회를 위해) **/
    private TextWatcher txtCNameWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit after a selection drops the confirmed customer, so the next search uses the
            // typed text and the query has no customer filter.
            if (mEdtCName.getTag() == null) return;
            mEdtCName.setTag(null);
        }
    };

    /** EditText에서 키가 눌려졌을때 **/
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Action IDs of 0 or less are ignored; returning false lets the default handling run.
            if (actionId <= 0) return false;

            switch (v.getId()) {
                case R.id.txt_cust_name:
                    startActOnFindCust(false);
                    break;
            }
            return false;
        }
    };

    private AdapterView.OnItemSelectedListener payTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Skips re-querying when the position matches the saved one, e.g. the first callback
            // after setSelection during setup.
            if (position == mSharePref.getInt("paylist_paytype_index", 0)) return;
            SharedPreferences.Editor editor1 = mSharePref.edit();
            editor1.putInt("paylist_paytype_index",position);
            editor1.commit(); //커밋까지 해야 값이 저장된다.

            //결제구분 선택 변경시에도 TOTAL값 및 ListView 변경
            iniTotAmt();
            executeQuery();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last row is on screen: first visible 480 plus 20 visible reaches a
            // total of 500.
            isLoading=(totalItemCount > 0) &&firstVisibleItem+visibleItemCount>=totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scroll state 0 is idle: the next page loads when scrolling stops at the bottom and
            // no query is running.
            if (isLoading && (scrollState == 0) && mOnScrollFlag) {
                setRequestData();
            } else if (scrollState == SCROLL_STATE_FLING) {
                searchEnable=false;
            } else {
                searchEnable=true;
            }
        }

        private void setRequestData() {
            // Without iniTotAmt, so the next page is appended at the current mLimitStart.
            searchEnable=true;
            executeQuery();
        }
    };

    /** 리스트아이템 클릭했을때 **/
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only records the tapped position; a tap does nothing else here.
            mLastPosition = position;
        }
    };

    /** 리스트아이템 길게 클릭했을때 **/
    AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            new AlertDialog.Builder(SaleList4Act.this)
                    .setTitle("알림")
                    .setMessage("선택된 입금 정보를 삭제하시겠습니까?\n주의! 삭제한 정보는 복구되지 않습니다.")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Index and dealidx are stored before the task because succedDel
                                // and DelComplexNum read them after the delete.
                                mSelectList = position;
                                mDealListNo = mArrList.get(position).dealidx;
                                mDealDate = mArrList.get(position).dealDate;

                                new DelTask().execute(mArrList.get(position));
                            } catch (Exception e) {
                            }
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .show();

            // Returning true consumes the long press, so the ordinary item click does not also
            // fire.
            return true;
        }
    };

    /** 복합결제 체크 및 삭제 Task **/
    private class DelComplexNum extends AsyncTask<Void, Void, Boolean> {
        String mErrMsg;

        @Override
        protected void onPreExecute() {
            // Skips showing the dialog when the activity is finishing.
            if (!isFinishing()) {
                mProgDiag.setMessage("복합결제 체크 진행중..");
                mProgDiag.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            //dealListNo가 없으면 Skip
            if (mDealListNo.equals("")) {
                return true;
            }

            //1.복합결제 체크  -해당 dealidx의 건수가 1건인지 검사한다.
            // select count(*) as cnt from receive where dealidx = 000
            if (DelComplexYn() == false) return true;

            //2. CompexNumDel() : update receive set complexnum = '' where dealidx = 000
            if (CompexNumDel() == false) return false;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Only dismisses the dialog; the Boolean result is not read here.
                if (mProgDiag != null) {
                    if (mProgDiag.isShowing()) mProgDiag.dismiss();
                }
            }
            catch(Exception e) { }
        }

        /** 해당 dealidx의 건수가 1건인지 검사한다. **/
        private boolean DelComplexYn(){
            //select count(*) as cnt from receive where dealidx = 000
            StringBuffer sql = new StringBuffer();
            sql.append("select count(*) as cnt ");
            sql.append("from " + mTblName + " ");
            sql.append("where dealidx = " + mDealListNo +" ");
            JSONArray jsArr = WebUtil.getJSArraySQL(sql.toString());
            // A null result counts as "do not clear".
            if (jsArr == null) return false;
            try {
                JSONObject jsObj = jsArr.getJSONObject(0);
                int countNum = jsObj.getInt("cnt");

                //카운트가 1 일때만 update 쿼리를 발생
                return countNum == 1;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        /** 해당 dealidx의 복합결제 값을 삭제한다. **/
        private boolean CompexNumDel(){
            //update receive set complexnum = '' where dealidx = 000
            StringBuffer sql = new StringBuffer();
            sql.append("update " + mTblName + " ");
            sql.append("set ");
            sql.append("complexnum = '' ");
            sql.append("where ");
            sql.append(" dealidx = " + mDealListNo +" ");

            String result = WebUtil.getSqlExec(sql.toString());
            // Success is judged by the "[ok]" prefix of the server response, as with the delete
            // script.
            return result.startsWith("[ok]");
        }
    };

}
