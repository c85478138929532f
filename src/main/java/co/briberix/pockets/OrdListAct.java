/*
 * Lists order line items, each a master order joined to its detail rows, for one customer over a
 * date range, as purchase orders or sale orders depending on the "bizmode" extra. A customer is
 * picked in CustFindAct, which is reached from the name field's right icon, an editor action or a
 * scanned barcode, and the picked customer's code is kept as the name field's tag, so a null tag
 * means no customer is selected. queryList builds one page of SQL and hands it to QuerySvTask,
 * which fetches a JSON array off the main thread, appends rows to mArrList (shared with the
 * adapter) and refreshes the total. Paging uses mLimitStart and mItemCount: the query button
 * rewinds them through iniTotAmt, and coming to rest at the bottom of the list asks for the next
 * page. Tapping a row either returns that order to the caller or opens OrdEditAct.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.OrdList1Adt;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdListAct extends AppCompatActivity {

    private MyApp myapp;
    private SharedPreferences mSharePref;
    private ProgressDialog mProgDiag;
    /**
     * Read from the "scaner_custfind" preference in onCreate; gates connecting the scanner, the
     * status icon and whether scanned data fills the customer field.
     */
    private Boolean mUseCustBarcode;//바코드사용여부

    /**
     * Also picks the tables queryList reads and the permission key checked in initGetIntent.
     */
    private int mBizMode = 1; //거래유형 1:판매주문,0:구입주문
    /**
     * From the "useResult" extra; when true, choosing a row returns it through setResult and
     * finishes instead of opening the editor.
     */
    private boolean mCallerResult;
    /**
     * Customer whose orders are listed; set from the "tblcust" extra or from CustFindAct's result,
     * and its code is embedded in the SQL filter.
     */
    TblCust mTblCust;
    private OrdList1Adt mListAdapt;
    private ArrayList<OrdList1Adt.OrdList1Item> mArrList;
    /**
     * When positive, the next queryList fetches only this order's lines and then resets it to 0,
     * so every later query uses the customer and date filter.
     */
    private int mOrdNo = 0;

    private final int ACT_FIND_CUST = 0;
    /**
     * Set by onScroll when the last list item is visible; together with the idle scroll state it
     * triggers loading the next page.
     */
    private boolean isLoading = false;
    /**
     * Once true, onPreExecute skips the progress dialog and the scroll lock for further page
     * requests.
     */
    private boolean searchEndFlag = false;  //다음 더 불러올 자료가 없으면 true
    private boolean searchEnable = true;    //list 스크롤(fling) 중 false, 그 외에는 true
    /**
     * Advanced by mItemCount after every finished query, even one that added nothing, and rewound
     * to 0 by iniTotAmt; after two pages it is 1000.
     */
    private int mLimitStart = 0;        //limit start, size
    private final int mItemCount = 500; //증가되는 item 갯수

    private Button mBtnDate1, mBtnDate2;
    private CheckBox mCheckBoxAll;
    private CheckBox mChkAmtHide;
    /**
     * Remembers which date button opened the picker so mDateSetListener updates that one.
     */
    private Button mBtnClickedDate;

    private TextView mTitle;
    private EditText mEdtCName;
    private TextView mTxtSaleTot;
    private ImageView mBluetoothStatus; //바코드연결상태 이미지변환

    /**
     * Cleared while a query runs, unless the end was already reached, and set again in
     * onPostExecute, so scroll paging cannot start overlapping queries.
     */
    private boolean mOnScrollFlag;
    private ListView mLstvMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ord_list1);
        // Must run before initGetIntent, which reads myapp and writes into the views created here.
        initActivityCommon();
        if (!initGetIntent()) {
            finish();
            return;
        }
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        if (mUseCustBarcode) {
            if (myapp.isUseScanner())
                myapp.scannerConnect(true);
        }
        // A "refresh" extra queries at once; queryList shows a message and stops if the intent
        // brought no customer.
        if (getIntent().getBooleanExtra("refresh", false))
            queryList();

        // Tapping the field's right-hand drawable opens the customer search with whatever text was
        // typed.
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Prepares a fresh search by emptying the loaded rows, clearing the end flag and rewinding the
     * offset; the adapter is notified later, when the query's results arrive.
     */
    private void iniTotAmt() {
        mArrList.clear();
        searchEndFlag = false;
        mLimitStart = 0;
    }

    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // myapp is assigned before initViews because the adapter created there receives it.
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    /**
     * Changes the icon only when barcode lookup is on and the app uses a scanner; connected or
     * disabled follows what scannerConnect(true, "") returns.
     */
    private void barcodeStausImageChange() {
        if (mUseCustBarcode && myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }
        }
    }

    private void initViews() {
        // Starts true so the first scroll to the bottom may request a page.
        mOnScrollFlag = true;
        mEdtCName = findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent kEvent) {
                // Any editor action with a non-zero id opens the customer search; returning false
                // leaves the default handling in place.
                if (actionId > 0)
                    startActOnFindCust(false);
                return false;
            }
        });
        //조회기간 초기화
        mBtnDate1 = findViewById(R.id.btn_date1);
        mBtnDate2 = findViewById(R.id.btn_date2);
        // Both ends start at the same date, so the default range is a single day; callDatePicker
        // later reads this text by fixed character positions.
        final String s = DateTimeUtil.getToDay();
        mBtnDate1.setText(s);
        mBtnDate2.setText(mBtnDate1.getText());
        mBluetoothStatus = findViewById(R.id.bluetooth_status);
        mChkAmtHide = findViewById(R.id.chk_amt_hide);
        mChkAmtHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChk) {
                // The adapter keeps the flag for rows it binds later, while the loops below switch
                // rows already on screen by swapping each price and total view with its "_hide"
                // counterpart.
                mListAdapt.setAmtHide(isChk);
                TextView curTV1,curTV1h, curTV2,curTV2h;
                if(isChk ){
                    View v1;
                    // Only child views currently attached to the list are visited; rows bound
                    // afterwards rely on the flag passed to setAmtHide.
                    for(int i=0;i<mLstvMain.getChildCount() ; i++){
                        v1 = mLstvMain.getChildAt(i);
                        curTV1 = v1.findViewById(R.id.item_ord_price);
                        curTV2 = v1.findViewById(R.id.item_ord_total);
                        curTV1h = v1.findViewById(R.id.item_ord_price_hide);
                        curTV2h = v1.findViewById(R.id.item_ord_total_hide);
                        if(curTV1h.getVisibility() == View.GONE)curTV1h.setVisibility(View.VISIBLE);
                        if(curTV2h.getVisibility() == View.GONE)curTV2h.setVisibility(View.VISIBLE);
                        if(curTV1.getVisibility() == View.VISIBLE)curTV1.setVisibility(View.GONE);
                        if(curTV2.getVisibility() == View.VISIBLE)curTV2.setVisibility(View.GONE);
                    }
                }
                else
                {
                    View v2;
                    for(int i=0;i<mLstvMain.getChildCount() ; i++){
                        v2 = mLstvMain.getChildAt(i);
                        curTV1 = v2.findViewById(R.id.item_ord_price);
                        curTV2 = v2.findViewById(R.id.item_ord_total);
                        curTV1h = v2.findViewById(R.id.item_ord_price_hide);
                        curTV2h = v2.findViewById(R.id.item_ord_total_hide);
                        if(curTV1h.getVisibility() == View.VISIBLE)curTV1h.setVisibility(View.GONE);
                        if(curTV2h.getVisibility() == View.VISIBLE)curTV2h.setVisibility(View.GONE);
                        if(curTV1.getVisibility() == View.GONE)curTV1.setVisibility(View.VISIBLE);
                        if(curTV2.getVisibility() == View.GONE)curTV2.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        //전체조회
        mCheckBoxAll = findViewById(R.id.check_all);
        mLstvMain = findViewById(R.id.list_main);
        // mArrList is shared with the adapter: QuerySvTask appends to it and calls
        // notifyDataSetChanged.
        mArrList = new ArrayList<>();
        mListAdapt = new OrdList1Adt(this, R.layout.ord_list1_row, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        mLstvMain.setOnScrollListener(onScroll);//infinite scroll
        mTxtSaleTot = findViewById(R.id.lbl_ordtot);
    }

    /**
     * Returns false, so onCreate finishes, when the user lacks the daily order report permission
     * for mode 0 or 1; any other mode value passes both checks.
     */
    private boolean initGetIntent() {
        Intent intent = getIntent();
        mBizMode = intent.getIntExtra("bizmode", 1);
        //authz값이 zero이면 false
        if (   (mBizMode == 0 && !myapp.newAuthz.GetValue("OrderDailyReportUC_BUY", 0)) ||
                (mBizMode == 1 && !myapp.newAuthz.GetValue("OrderDailyReportUC_SALE", 0)) ) {
            Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (mBizMode == 0) setTitle(getTitle() + " - 발주 상세 조회");
        else setTitle(getTitle() + " - 수주 상세 조회");
        mCallerResult = intent.getBooleanExtra("useResult", false);

        String s = intent.getStringExtra("dealdate");
        // Accepted only in yyyy-MM-dd shape because callDatePicker parses by fixed positions; it
        // sets both ends of the range.
        if (s != null && s.matches("\\d{4}-\\d{2}-\\d{2}")) {
            mBtnDate1.setText(s);
            mBtnDate2.setText(s);
        }
        mTblCust = intent.getExtras().getParcelable("tblcust");
        if (mTblCust != null) {
            // The tag is set after setText because txtCNameWatcher clears the tag on any text
            // change, which would otherwise drop the customer code.
            mEdtCName.setTag(null);
            mEdtCName.setText(mTblCust.compalias);
            mEdtCName.setTag(mTblCust.code);
        }
        // Defaults to 0, which leaves queryList on the customer and date filter.
        mOrdNo = intent.getIntExtra("ordno",0);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves the screen when the app holds no employee code.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
            finish();
        if (!myapp.isUseScanner()) return;

        // The scanner receiver is registered only while resumed and only when a scanner is used;
        // onPause makes the same check, so registration and unregistration stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
        registerReceiver(mScannerReceiver, intentFilter);
        barcodeStausImageChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!myapp.isUseScanner()) return;
        unregisterReceiver(mScannerReceiver);
    }

    public void mOnClick(View v) {
        // Clicks are ignored while the list is flinging, when onScrollStateChanged has cleared
        // searchEnable.
        if (!searchEnable) return;

        switch (v.getId()) {
            case R.id.btn_query:
                // Rewinding paging first makes the query button start a new result set instead of
                // appending.
                iniTotAmt();
                queryList();
                break;
            case R.id.btn_date1:
                callDatePicker(mBtnDate1);
                break;
            case R.id.btn_date2:
                callDatePicker(mBtnDate2);
                break;
            case R.id.title_right_text:
                // The status icon reconnects the scanner and is refreshed only when barcode lookup
                // and a scanner are both in use.
                if (!mUseCustBarcode) return;
                if (!myapp.isUseScanner()) return;
                myapp.scannerConnect(false);
                barcodeStausImageChange();
                break;
        }
    }

    private void startActOnFindCust(Boolean useBarcode) {
        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("use_barcode", useBarcode);
        // Typed text is sent as the search string only while no customer is selected; after a
        // selection the search opens without it.
        if (mEdtCName.getTag() == null)
            intent.putExtra("input_str", mEdtCName.getText().toString());
        startActivityForResult(intent, ACT_FIND_CUST);
    }

    private void startActOnOrdEdit(int position) {
        // Editing is refused in the lite version; otherwise the row supplies order number, order
        // date and delivery date, and mTblCust supplies the customer fields.
        if (myapp.isLiteVer()) {
            Toast.makeText(getApplicationContext(),
                    "조회용 버전은 이 기능을 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
        } else {
            Intent intent;
            //조회로 시작되었으면 result로 chit를 돌리고 finish한다.
            OrdList1Adt.OrdList1Item ai = mArrList.get(position);
            if (mCallerResult) {
                intent = new Intent();
            } else {
                intent = new Intent(this, OrdEditAct.class);
            }
            intent.putExtra("bizmode", mBizMode);
            intent.putExtra("ordno", ai.ordno);
            intent.putExtra("orddate", ai.ordDate);
            intent.putExtra("ccode", mTblCust.code);
            intent.putExtra("cname", mTblCust.compalias);
            intent.putExtra("ceoname", mTblCust.ceoname);
            intent.putExtra("deldate", ai.delDate);
            if (mCallerResult) {
                setResult(RESULT_OK, intent);
                finish();
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Cancelled results are ignored; a customer returned by CustFindAct replaces mTblCust, fills
     * the name field with its tag, then queries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_CANCELED:
                return;
            default:
                switch (requestCode) {
                    case ACT_FIND_CUST:
                        mTblCust = data.getExtras().getParcelable("tblcust");
                        mEdtCName.setTag(null);
                        mEdtCName.setText(mTblCust.compalias);
                        mEdtCName.setTag(mTblCust.code);
                        queryList();
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Builds one page of the order-line query and starts QuerySvTask; it stops with a message when
     * no customer is selected or DateDiffDays(d2, d1) exceeds 366.
     */
    private void queryList() {
        if (mEdtCName.getTag() == null) {
            ViewUtil.msgBox(this, "조회 할 거래처명을 입력해야 합니다.");
            return;
        }
        String d1 = mBtnDate1.getText().toString();
        String d2 = mBtnDate2.getText().toString();
        if (DateTimeUtil.DateDiffDays(d2,d1) > 366) {
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }
        String table;
        String table2;
        // Mode 0 reads the purchase order master and detail tables; every other mode reads the
        // sale order tables.
        if (mBizMode == 0) {
            table = "buy_ord_m";
            table2 = "buy_ord_d";
        }
        else {
            table = "sale_ord_m";
            table2 = "sale_ord_d";
        }

        // The "1=1" condition lets each later filter be appended uniformly with " and ...".
        String strSQL = "select d.midx, d.seq, s.orddate, s.deliverydate, d.pname   , d.pnorm, d.qty, d.price, d.tot_amt from " +
          table + " s inner join " + table2 + " d on s.midx=d.midx where 1=1 ";

        if(mOrdNo>0){//특정 주문번호만 조회 (한번만 적용)
            // The order-number filter replaces the customer, office and date filters entirely.
            strSQL +=  " and s.midx=" + String.valueOf(mOrdNo);
            mOrdNo=0;
        }else{
            // Customer and employee codes go through sqlLiteral before being placed inside quotes;
            // the charge filter applies only without the OtherCustCharge permission and with "all"
            // unchecked.
            strSQL += " and s.ccode='" + sqlLiteral(mTblCust.code)  + "' and s.ocode=" + myapp.getOfcCode()+
                    " and s.orddate between '" + d1 + "' and '" + d2 + "'" +

                    //담당자인 경우 ::::     (GV)OtherCustCharge 가 없는경우, 전체조회여부를 판단해서 담당자에 의해서 한정시켜 주어야한다.
                    ((!myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0) && !mCheckBoxAll.isChecked())  //담당자의 경우
                            ? " and s.charge_code='" + sqlLiteral(myapp.getEmpCode()) + "'"
                            : "");
        }

        // A fixed order is what lets LIMIT offset,count continue where the previous page stopped;
        // the second page ends with "limit 500,500".
        strSQL += " order by d.midx,d.seq";
        strSQL += " limit " + mLimitStart + "," + mItemCount;
        // Job id "0" selects the only branch handled in onPostExecute.
        new QuerySvTask().execute("0", strSQL);
    }

    /**
     * Doubles backslashes and single quotes for use inside a quoted SQL literal, so a'b becomes
     * a''b; String.valueOf turns null into the text "null".
     */
    private static String sqlLiteral(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    private void callDatePicker(Button btn) {
        String S = btn.getText().toString();
        // Expects yyyy-MM-dd: year at 0–4, month at 5–7, day at 8–10; other text throws. The month
        // is reduced by 1 because DatePickerDialog months are 0-based.
        int Year = Integer.parseInt(S.substring(0, 4));
        int Month = Integer.parseInt(S.substring(5, 7)) - 1;
        int Day = Integer.parseInt(S.substring(8, 10));

        mBtnClickedDate = btn;
        new DatePickerDialog(this, mDateSetListener, Year, Month, Day).show();
    }

    /* Listeners
     * ************************************************************ */
    TextWatcher txtCNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit, including setText from code, clears the selected customer's tag, so
            // queryList refuses to run until a customer is picked again.
            if (mEdtCName.getTag() == null) return;
            mEdtCName.setTag(null);
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // msgwhat 1 reports a scanner connection change and refreshes the icon; msgwhat 2
            // carries scanned data.
            int msgWhat = intent.getIntExtra("msgwhat",0);
            if(msgWhat==1){//스캐너 연결상태 변경 수신
                int status = intent.getIntExtra("msgarg1",0);
                barcodeStausImageChange();
            }
            else if(msgWhat==2){
                String sData = intent.getStringExtra("msgdata");
                if (sData==null) return;
                // Scanned data is used only when barcode lookup is on and the name field has
                // focus; it then opens the customer search in barcode mode.
                if (!mUseCustBarcode ||
                        !mEdtCName.isFocused()) return;
                mEdtCName.setText(sData);
                startActOnFindCust(true);
            }
        }
    };

    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int yy, int mm, int dd) {
            // mm is 0-based, so +1 turns mm=0 into "01", keeping the yyyy-MM-dd shape
            // callDatePicker and queryList rely on.
            String fmt = String.format("%04d-%02d-%02d", yy, mm + 1, dd);
            mBtnClickedDate.setText(fmt);
        }
    };

    /**
     * The tapped position is stored so the dialog's Yes handler later opens that same row.
     */
    private int mLastPosition;
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            mLastPosition = i;

            AlertDialog.Builder mess = new AlertDialog.Builder(OrdListAct.this);
            mess.setTitle("전표이동");
            mess.setMessage("선택한 자료의 전표등록창으로 이동하시겠습니까?");
            mess.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startActOnOrdEdit(mLastPosition);
                }
            });

            //아니오 버튼
            mess.setNegativeButton("아니오", null);
            mess.show();
        }
    };

    /**
     * params[0] is a job id and params[1] the SQL text; the query runs in doInBackground and the
     * UI is updated in onPostExecute.
     */
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
        private int jobID;

        @Override
        protected void onPreExecute() {
            //searchEndFlag == 다음 더 불러올 자료가 없으면 true
            if (!searchEndFlag) {
                mProgDiag.show();
                mOnScrollFlag = false;
            }
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            // Stored in a field because onPostExecute receives only the result and switches on
            // this id.
            jobID = Integer.parseInt(params[0]);
            return WebUtil.getJSArraySQL(params[1]);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            OrdList1Adt.OrdList1Item item;
            JSONObject jo;
            switch (jobID) {
                case 0: //일자 조회모드
                    // A null result with no rows loaded means nothing matched; a null result
                    // later, or an offset past the loaded count, marks the end. If page one
                    // returns 120 rows, mLimitStart becomes 500, and on the next page 500 > 120
                    // sets searchEndFlag.
                    if (result == null && mArrList.size() == 0)
                        Toast.makeText(getApplicationContext(),
                                "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
                    else if (result == null || mLimitStart > mArrList.size()) {
                        Toast.makeText(getApplicationContext(), "마지막 자료 입니다.", Toast.LENGTH_LONG).show();
                        searchEndFlag = true;
                    } else {
                        // A row that fails to parse is skipped with a toast, and the remaining
                        // rows still load.
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                jo = result.getJSONObject(i);
                                item = mListAdapt.new OrdList1Item(
                                        jo.getInt("midx"),
                                        jo.getInt("seq"),
                                        jo.getString("orddate"),
                                        jo.getString("pname"),
                                        jo.getString("pnorm"),
                                        "",
                                        jo.getDouble("price"),
                                        jo.getDouble("qty"),
                                        jo.getDouble("tot_amt"),
                                        jo.getString("deliverydate")
                                );
                                mArrList.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),
                                      "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // The offset advances by a full page regardless of how many rows arrived, and
                    // scroll paging is allowed again.
                    mLimitStart += mItemCount;
                    mOnScrollFlag=true;
                    mListAdapt.notifyDataSetChanged();
                    dispTotal();
                    break;

            }
            // Checked before dismissing because onPreExecute does not show the dialog once the end
            // is reached.
            if ((mProgDiag != null) && mProgDiag.isShowing())
                mProgDiag.dismiss();
        }
    }

    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // True when the last item is visible, for example items 480–499 on screen out of 500
            // loaded.
            isLoading = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 상태변화 : SCROLL_STATE_IDLE=0 == 멈춰있는 상태
            // SCROLL_STATE_TOUCH_SCROLL==1 == 손가락으로 움직이는 상태
            // SCROLL_STATE_FLING==2 == 손가락 띄고 화면 움직이는 상태
            if (isLoading && scrollState == 0 && mOnScrollFlag) {
                // Coming to rest at the bottom requests the next page only when no query is
                // running; a fling clears searchEnable so mOnClick ignores taps until scrolling
                // stops.
                searchEnable = true;
                this.setRequestData();
            } else if (scrollState == 2) {  //두번째 진입인자 scrollState => 상태변화
                searchEnable = false;
            } else {
                searchEnable = true;
            }
        }

        // Uses the current mLimitStart without rewinding, so the new page is appended to the
        // loaded rows.
        private void setRequestData() {
            //자료 더 불러오기
            queryList();
        }
    };

    /**
     * Sums the total of every loaded row, across all fetched pages and not only the visible ones,
     * and shows it in won format.
     */
    private void dispTotal() {
        double s=0;
        for(int i=0 ; i<mArrList.size() ; i++){
            s += mArrList.get(i).total;
        }
        mTxtSaleTot.setText(myapp.getWonFormat(s));
    }

}
