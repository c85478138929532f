/*
 * Shows, per customer, the carried-over balance, the period's sales or purchases, the period's
 * receipts or payments and the closing balance for a chosen date range, and can print either the
 * list or its totals. The intent's bizmode picks the purchase (0) or sale (1) tables, labels and
 * saved options, and it is checked against permissions before any other setup. queryList builds
 * one SQL statement from the date buttons, the customer code held in the name field's tag and the
 * check boxes. QuerySvTask runs that statement off the UI thread, appends rows to mArrList and
 * adds to running totals, 500 rows per page, and the next page is fetched when the list is
 * scrolled to its end. Printing either launches an external print app with a JSON payload or
 * drives the IDevice printer, which is started in onStart and stopped in onStop, through
 * PrintTask.
 */
package co.briberix.pockets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.CustBaln1Adt;
import co.briberix.pockets.device.IDevice;
import co.briberix.pockets.device.IDeviceListener;
import co.briberix.pockets.device.Kis2000Manager;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.WoosimManager;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import com.woosim.printer.WoosimService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설명 : 거래처 앞으로 미수/미지급 금액 및 리스트 출력
 */

public class CustBalnAct extends AppCompatActivity {

    private MyApp myapp;
    private SharedPreferences mSharePref;
    private ProgressDialog mProgDiag; // Progress dialog
    private WoosimManager mPrintService; // 이글 프린터 관련 클래스
    /**
     * Read from the printer_kind preference in onCreate; startPrint and printBixlon choose the
     * print path by testing this string.
     */
    private String mDeviceKind; // 프린터 장비 종류
    private Kis2000Manager mKis;
    private int mPrintStatus;
    private TextView mTitle;

    // 액티비티간 통신 상수
    private final int ACT_FIND_CUST = 0; // 거래처 검색

    // 거래처 검색 조건
    private EditText mEdtCName; // 상호명
    private Button mBtnDate1; // 시작일
    private Button mBtnDate2; // 종료일
    /**
     * Set by callDatePicker just before the dialog opens, so the single mDateSetListener knows
     * which of the two date buttons to update.
     */
    private Button mBtnDateCall; // DatePicker 를 호출한 버튼
    private ImageView mBluetoothStatus; // 블루투스 연결상태

    // Controls 객체 선언
    private CheckBox mChkNonTrading; // 거래없는 업체 제외
    private CheckBox mChkZeroHidden; // 잔액0 관련 옵션
    private ListView mLstvMain; // 리스트뷰 목록

    // Data
    private TblCust mTCust;
    private CustBaln1Adt mListAdapt; // 표시용 리스트뷰 Adapter
    private ArrayList<CustBaln1Adt.CustBaln1Item> mArrList; // 리스트 데이터원
    private BluetoothAdapter mBluetoothAdapter; // 블루투스 어댑터
    private WoosimService mWoosim; // 이글 프린터 관련

    /**
     * Created at most once per activity instance in onStart, and only when Bluetooth is on or
     * turning on; startPrint treats null as no printer selected.
     */
    private IDevice m_device;

    // bizmode
    // 0 : 미불현황 1 : 미수현황
    private int mBizMode = 1;

    /**
     * Boxed value loaded in onCreate before onResume registers the scanner receiver, so the
     * receiver and mOnClick always see it set.
     */
    private Boolean mUseCustBarcode; // 거래처 바코드 사용
    /**
     * Cleared while a QuerySvTask page is in flight and set again when it finishes, so stopping at
     * the bottom of the list cannot start a second overlapping query.
     */
    private boolean mOnScrollFlag; // 스크롤뷰 동작 플레그

    // 메뉴
    private final int MENU_PRINT_STATUS_TABLE = 0; // 미불/미수현황
    private final int MENU_PRINT_DAILY_TABLE = 1; // 매입/매출 일계표

    private final int REQUEST_ENABLE_BT = 1; // 장치검색 상수
    private final int ALIGNMENT_LEFT = 1; // 텍스트 정렬
    private final int ALIGNMENT_CENTER = 2; // 텍스트 정렬
    private final int ALIGNMENT_RIGHT = 3; // 텍스트 정렬

    /**
     * Holds the last chosen menu item, because the confirm dialog's callback, startPrint and
     * printBixlon read its id later, after onOptionsItemSelected has returned.
     */
    private MenuItem mCheckMenuKind;

    // 미불현황
    private double mTotPreBaln; // 총이월 금액
    /**
     * Like mTotPreBaln, these totals are summed over every page loaded since the last iniTotAmt,
     * so they match the rows in mArrList rather than a single page.
     */
    private double mTotSale; // 총매출 금액
    private double mTotRecv; // 총입금 금액
    private double mTotCurBaln; // 총잔액 금액

    private TextView mTxtTotPreBaln;
    private TextView mTxtTotSale;
    private TextView mTxtTotRecv;
    private TextView mTxtTotCurBaln;

    /**
     * True when the last list row is on screen; written by onScroll and read when scrolling stops.
     */
    private boolean isLoading = false;
    /**
     * Set when a page comes back empty; while set, QuerySvTask shows no progress dialog and leaves
     * mOnScrollFlag unchanged.
     */
    private boolean searchEndFlag = false;
    /**
     * False during a fling; mOnClick ignores every button while it is false.
     */
    private boolean searchEnable = true;
    /**
     * Row offset of the next page, advanced by mItemCount after each result, so successive queries
     * ask for offsets 0, 500, 1000 and so on.
     */
    private int mLimitStart = 0;
    private int mItemCount = 500;


    // 스크롤 리스너 정의
    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

        // Example: with 20 rows, first visible 12 and 8 visible, 12 + 8 = 20 >= 20, so isLoading
        // is true; an empty list never counts as being at the bottom.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //스크롤이 바닦에 닿았을시
            //totalItemCount :총 아이템 개수      visibleItemCount : 보여지는 아이템 개수
            //firstVisibleItem: 첫번째로 보여지는 아이템
            isLoading = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount;
        }

        // Only an idle stop at the bottom with no page in flight loads more; a fling disables the
        // buttons and any other state enables them again.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 바닥이고 멈춘상태일때
            if (isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag) {
                // 데이터 호출
                searchEnable = true;
                // No reset here, so queryList uses the current mLimitStart and fetches the next
                // page with the same criteria.
                setRequestData();
            } else if (scrollState == SCROLL_STATE_FLING) {
                // 플링 스크롤 중일때 데이터 호출 막음
                searchEnable = false;
            } else {
                searchEnable = true;
            }
        }

        private void setRequestData() {
            // 데이터 호출 함수
            queryList();
        }
    };

    /**
     * The name field's tag holds the code of a customer picked in CustFindAct; any edit to the
     * text drops that code, so the next query goes back to the broad filter instead of one
     * customer.
     */
    private TextWatcher txtCNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mEdtCName.getTag() == null) return;

            mEdtCName.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    // 바코드 스캐너 수신
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        // msgwhat 1 reports a scanner connection change and refreshes the icon; msgwhat 2 carries
        // scanned text in msgdata, and a missing text is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgWhat = intent.getIntExtra("msgwhat", 0);
            if (msgWhat == 1) {
                // 연결 상태 변경
                intent.getIntExtra("msgarg1", 0);
                barcodeStausImageChange();
            } else if (msgWhat == 2) {
                // 바코드 데이터 수신
                String msgData = intent.getStringExtra("msgdata");
                if (msgData == null) return;

                // A scan is used only when customer barcode lookup is on and the name field has
                // focus; it replaces the text and opens the customer search with the barcode flag
                // set.
                if (mUseCustBarcode && mEdtCName.isFocused()) {
                    mEdtCName.setText(msgData);
                    startActOnFindCust(true);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cust_baln1);

        // Must run before initGetIntent, which reads myapp and mSharePref and sets the check boxes
        // that initViews looks up.
        initActivityCommon();

        // Without permission for the requested mode the screen closes before any scanner or
        // toolbar setup.
        if (!initGetIntent()) {
            finish();
            return;
        }

        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        // Barcode lookup needs both the preference and a scanner in use; only then is the scanner
        // connected and its status icon shown.
        if (mUseCustBarcode && myapp.isUseScanner()) {
            myapp.scannerConnect(true);
            barcodeStausImageChange();
        }

        // 돋보기 모양 눌렀을때
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            @Override
            public boolean onDrawableClick() {
                // Tapping the magnifier drawable at the right of the name field opens the customer
                // search without barcode mode.
                startActOnFindCust(false);
                return true;
            }
        });

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        mDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString("printer_kind", "none");
    }

    /**
     * Starts a fresh search: empties the list, clears the end flag, rewinds paging to offset 0 and
     * zeroes all four totals. It must run before queryList whenever the criteria change, or the
     * new rows and sums would be added onto the previous search's.
     */
    private void iniTotAmt() {
        mArrList.clear();
        searchEndFlag = false;
        mLimitStart = 0;

        mTotPreBaln = 0;
        mTotSale = 0;
        mTotRecv = 0;
        mTotCurBaln = 0;
    }

    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();
    }

    /**
     * 바코드 상태에 따라 이미지 변경
     */
    private void barcodeStausImageChange() {
        // Nothing changes while barcode lookup or the scanner is off; otherwise the icon shows
        // connected or disabled according to what the two-argument scannerConnect returns.
        if (mUseCustBarcode && myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }
        }
    }

    /**
     * activity의 초기화 부분
     */

    private void initViews() {

        // Starts unlocked so the first scroll to the bottom can load the next page.
        mOnScrollFlag = true;

        mEdtCName = findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action with a nonzero id, such as the keyboard's done or search key,
                // opens the customer search; returning false lets the default handling continue.
                if (actionId > 0) {
                    startActOnFindCust(false);
                }

                return false;
            }
        });

        mBtnDate1 = findViewById(R.id.btn_date1);
        mBtnDate2 = findViewById(R.id.btn_date2);
        // Both ends start at today, so a first query covers one day and its carry-over runs to the
        // day before.
        mBtnDate1.setText(DateTimeUtil.getToDay()); // 1일:Date1Btn은 오늘날짜
        mBtnDate2.setText(mBtnDate1.getText()); // 마지막 날:Date2Btn은 Date1Btn과 같게
        mBluetoothStatus = findViewById(R.id.bluetooth_status);

        mChkNonTrading = findViewById(R.id.chk_non_trading);

        mLstvMain = findViewById(R.id.list_main);
        mArrList = new ArrayList<>();
        // The adapter is bound to this same mArrList that QuerySvTask fills, so
        // notifyDataSetChanged is enough to redraw; the list is only ever cleared, never replaced.
        mListAdapt = new CustBaln1Adt(CustBalnAct.this, R.layout.cust_baln1_row, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);

        mLstvMain.setOnScrollListener(onScroll);


        mTxtTotPreBaln = findViewById(R.id.txt_tot_prebaln);
        mTxtTotSale = findViewById(R.id.txt_tot_sale);
        mTxtTotRecv = findViewById(R.id.txt_tot_recv);
        mTxtTotCurBaln = findViewById(R.id.txt_tot_curbaln);

        mChkZeroHidden = findViewById(R.id.chk_zero_hidden);
    }

    /**
     * Returns false when the user lacks permission for the mode; on success it sets the title,
     * labels and the remembered non-trading option.
     */
    private boolean initGetIntent() {
        Intent i = getIntent();
        mBizMode = i.getIntExtra("bizmode", 1);
        // Mode 0 needs the buy report permission and mode 1 the sale permission; any other bizmode
        // value passes this check and is treated as sale below.
        if ((mBizMode == 0 && (!myapp.newAuthz.GetValue("CustomerBalanceReportUC_BUY", 0))) || (mBizMode == 1 && (!myapp.newAuthz.GetValue("CustomerBalanceReportUC_SALE", 0)))) {
            Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
            return false;
        }

        // In mode 0 the sale and receipt labels become purchase and withdrawal, matching the
        // purchase tables queryList reads in this mode.
        if (mBizMode == 0) {
            // 거래처 미수/미지급 현황
            setTitle(getTitle() + " - 미불현황");
            ((TextView) findViewById(R.id.lbl_saletot_text)).setText("매입");
            ((TextView) findViewById(R.id.lbl_recvtot_text)).setText("출금");
            ((TextView) findViewById(R.id.lbl_tot_sale)).setText("총매입:");
            ((TextView) findViewById(R.id.lbl_tot_recv)).setText("총출금:");

            // Each mode keeps its own preference key, which onDestroy writes back.
            mChkNonTrading.setChecked(mSharePref.getBoolean("non_trading_hidden_buy", false));

        } else {
            setTitle(getTitle() + " - 미수현황");
            mChkNonTrading.setChecked(mSharePref.getBoolean("non_trading_hidden_sale", false));
            // The zero-balance check box is made visible only for receivables; in mode 0 it keeps
            // its laid-out visibility.
            mChkZeroHidden.setVisibility(View.VISIBLE);

        }

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // With no logged-in employee code the screen is closed, though the rest of this method
        // still runs.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }

        // Registration here and unregistration in onPause are guarded by the same isUseScanner
        // test, which keeps the two calls paired.
        if (myapp.isUseScanner()) { // 스캐너 사용 시 바코드 수신 등록
            IntentFilter intentF = new IntentFilter();
            intentF.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, intentF);
            barcodeStausImageChange();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myapp.isUseScanner()) {
            unregisterReceiver(mScannerReceiver);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the non-trading option under the key for the current mode; commit writes it
        // synchronously.
        SharedPreferences.Editor editor = mSharePref.edit();
        if (mBizMode == 0) {
            editor.putBoolean("non_trading_hidden_buy", mChkNonTrading.isChecked());
        } else {
            editor.putBoolean("non_trading_hidden_sale", mChkNonTrading.isChecked());
        }
        editor.commit();
    }

    /**
     * Dispatches the buttons by id; every button is ignored while searchEnable is false.
     */
    public void mOnClick(View v) {
        if (searchEnable) {
            switch (v.getId()) {
                case R.id.btn_date1:
                    callDatePicker(mBtnDate1);
                    break;
                case R.id.btn_date2:
                    callDatePicker(mBtnDate2);

                    break;
                case R.id.btn_query:
                    // The query button starts again from page one with zeroed totals and the
                    // current criteria.
                    iniTotAmt();
                    queryList();

                    break;
                case R.id.title_right_text:
                    // Tapping the title text, with barcode lookup active, calls
                    // scannerConnect(false) and then refreshes the status icon.
                    if (mUseCustBarcode && myapp.isUseScanner()) {
                        myapp.scannerConnect(false);
                        barcodeStausImageChange();
                    }
                    break;
            }
        }
    }

    /**
     * Typed text is sent as a search string only while no customer is picked; the chosen customer
     * comes back through onActivityResult under ACT_FIND_CUST.
     */
    private void startActOnFindCust(Boolean useBarcode) {
        Intent i = new Intent(CustBalnAct.this, CustFindAct.class);
        i.putExtra("bizmode", mBizMode);
        i.putExtra("use_barcode", useBarcode);
        if (mEdtCName.getTag() == null) {
            i.putExtra("input_str", mEdtCName.getText().toString());
        }


        startActivityForResult(i, ACT_FIND_CUST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // A cancelled search keeps the previous selection and list.
        if (resultCode == RESULT_CANCELED) return;


        switch (requestCode) {
            case ACT_FIND_CUST:
                iniTotAmt();

                // The picked customer arrives as a parcelable TblCust under the tblcust key.
                mTCust = data.getExtras().getParcelable("tblcust");

                // The tag is cleared before setText and set after it, so the watcher's
                // tag-clearing on text change cannot wipe the new code.
                mEdtCName.setTag(null);
                mEdtCName.setText(mTCust.compalias);
                mEdtCName.setTag(mTCust.code);

                queryList();
                break;
        }
    }

    private void queryList() {

        String str1 = mBtnDate1.getText().toString();
        String str2 = mBtnDate2.getText().toString();
        // The carry-over covers everything up to the day before the start date, while the period
        // sums use BETWEEN, which includes both str1 and str2.
        String prestr = DateTimeUtil.DateAddDays(str1, -1);

        String mMain, mDetl, mRecv, mBaln;
        int mBuySaleKind;

        // Mode 0 reads purchase slips, payments and the opening payable column, and mode 1 reads
        // sales slips, receipts and the opening receivable column. mBuySaleKind is the customer
        // biztype excluded below.
        if (mBizMode == 0) {
            mMain = "buy_m";
            mDetl = "buy_d";
            mRecv = "payment";
            mBaln = "begin_arrear"; // 매입잔액(미불)
            mBuySaleKind = 1;

        } else {
            mMain = "sale_m";
            mDetl = "sale_d";
            mRecv = "receive";
            mBaln = "begin_recvbl"; // 매출잔액(미수)
            mBuySaleKind = 0;
        }


        // b is the carried-over balance: opening-balance rows plus all slip totals before the
        // start date, minus amount, discount and used points of receipts before it, kept only
        // where nonzero. s and r are the slip and receipt totals inside the period. Left joins
        // keep customers with none of these and leave their columns null.
        final StringBuilder sql = new StringBuilder();
        sql.append("select c.code, c.comp_alias, b.pre, s.stot, r.rtot ")
                .append("from customers c left join")
                .append("(select ccode, sum(tot) pre from ")
                .append("( select ccode, " + mBaln + " tot from customer_begin_balance where yyyymm = '000000' and " + mBaln + " <> 0 ")
                .append("union all select ccode, sum(tot_amt) from " + mMain + " s inner join " + mDetl + " d on s.midx = d.midx ")
                .append(" where dealdate between '0000-00-00' and '" + prestr + "' group by ccode ")
                .append("union all select ccode, sum(amount + dc + usepoint)*-1 from " + mRecv + " ")
                .append("where dealdate between '0000-00-00' and '" + prestr + "' group by ccode ")
                .append(") t1 group by ccode having sum(tot) <> 0 ) b on c.code = b.ccode left join ")
                .append("(select ccode, sum(tot_amt) stot from " + mMain + " s inner join " + mDetl + " d on s.midx = d.midx  where dealdate between '" + str1 + "' and '" + str2 + "' group by ccode) s on c.code = s.ccode left join ")
                .append("(select ccode, sum(amount + dc + usepoint) rtot from " + mRecv + " where dealdate between '" + str1 + "' and '" + str2 + "' group by ccode) r on c.code = r.ccode ")
                .append("where c.hidden=0");


        // A picked customer narrows the query to that code alone and skips the biztype, office,
        // activity and staff filters.
        if (mEdtCName.getTag() != null) {
            // 거래처 검색 조건이 있을 때
            sql.append(" and c.code='" + mEdtCName.getTag() + "'");
        } else {
            // 거래처 검색 조건이 없을 때
            sql.append(" and c.biztype <> " + mBuySaleKind + " and (c.ocode=" + myapp.getOfcCode() + " or c.custshare=1)");

            // Checked lists only customers with slips or receipts in the period; unchecked also
            // keeps those that only have a carried-over balance.
            if (mChkNonTrading.isChecked()) {
                sql.append(" AND (s.stot IS NOT NULL OR r.rtot IS NOT NULL)");
            } else {
                sql.append(" AND (b.pre IS NOT NULL ");
                sql.append(" OR s.stot IS NOT NULL OR r.rtot IS NOT NULL) ");
            }

            // Without the permission to see other staff's customers, only customers whose charge
            // code is this employee's are listed.
            if (!myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0)) {
                sql.append(" and c.charge_code = '" + myapp.getEmpCode() + "'");
            }

        }

        sql.append(" order by c.comp_alias");
        // Offset,count form: the first page asks for limit 0,500 and the next for limit 500,500.
        sql.append(" limit " + mLimitStart + "," + mItemCount);

        // Background Thread
        QuerySvTask task = new QuerySvTask();
        // Job id 0 is the only id QuerySvTask's result handling acts on.
        task.execute("0", sql.toString()); // JobID=0

    }

    /**
     * DatePicker 호출 및 버튼 Listener
     *
     * @param view DatePicken 을 이용할 버튼 객체
     */
    private void callDatePicker(Button view) {
        // Expects yyyy-MM-dd text as set by initViews and onDateSet: year at positions 0 to 3,
        // month at 5 to 6 and day at 8 to 9. The month is made zero-based for DatePickerDialog.
        String curDate = view.getText().toString();
        int y, m, d;
        y = Integer.parseInt(curDate.substring(0, 4));
        m = Integer.parseInt(curDate.substring(5, 7)) - 1;
        d = Integer.parseInt(curDate.substring(8, 10));

        mBtnDateCall = view;
        DatePickerDialog dlg = new DatePickerDialog(CustBalnAct.this, mDateSetListener, y, m, d);
        dlg.show();
    }

    /**
     * DatePickerDialog의 Listener
     */
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            // Adds one back to the zero-based month and pads to yyyy-MM-dd, the form
            // callDatePicker parses and queryList puts into the SQL.
            mBtnDateCall.setText(String.format(Locale.getDefault(), "%04d-%02d-%02d", y, (m + 1), d));
        }
    };


    /**
     * Takes a job id string and an SQL string, runs the query in the background and applies the
     * rows and totals on the UI thread.
     */
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
        private int jobID;

        @Override
        protected void onPreExecute() {

            // Once the end has been reached, later scroll queries run without the progress dialog
            // and without locking scrolling.
            if (!searchEndFlag) {
                CustBalnAct.this.mProgDiag.show();
                mOnScrollFlag = false; // Scroll Lock

            }
        }

        @Override
        protected JSONArray doInBackground(String... args) {

            jobID = Integer.parseInt(args[0]);

            // A null result is treated in onPostExecute as no data, whether the list is empty or
            // not.
            return WebUtil.getJSArraySQL(args[1]);

        }

        @Override
        protected void onPostExecute(JSONArray jsonArr) {
            if (jobID == 0) {
                // A null result on an empty list reports no results at all; a null or empty page
                // after earlier rows reports the last page and sets searchEndFlag.
                if (jsonArr == null && mArrList.size() == 0) { // 통신문제 or 데이터가 없을때 ,최초조회시 결과가 없을때
                    Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
                } else if (jsonArr == null || jsonArr.length() == 0) {
                    //금회 조회된 자료가 없을때
                    Toast.makeText(getApplicationContext(), "마지막 자료 입니다.", Toast.LENGTH_LONG).show();
                    searchEndFlag = true;
                } else {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        try {
                            JSONObject jo = jsonArr.getJSONObject(i);
                            double pre, stot, rtot, tot;

                            // A null column means the customer had no rows in that sub-query, so
                            // it counts as 0.
                            pre = (jo.isNull("pre")) ? 0.0 : jo.getDouble("pre");
                            stot = (jo.isNull("stot")) ? 0.0 : jo.getDouble("stot");
                            rtot = (jo.isNull("rtot")) ? 0.0 : jo.getDouble("rtot");

                            // Closing balance example: pre 1,000 + stot 500 - rtot 300 = 1,200.
                            tot = pre + stot - rtot;
                            // Rows whose balance is 0 are kept only while the zero check box is
                            // checked; rows left out are also left out of the totals.
                            if (mChkZeroHidden.isChecked() || tot != 0) {
                                mTotPreBaln += pre;
                                mTotSale += stot;
                                mTotRecv += rtot;
                                mTotCurBaln += tot;

                                String code = jo.getString("code");
                                String comp_alias = jo.getString("comp_alias");
                                CustBaln1Adt.CustBaln1Item data = mListAdapt.new CustBaln1Item(code, comp_alias, pre, stot, rtot, tot);
                                mArrList.add(data);
                            }
                        } catch (JSONException e) {
                            // A malformed row shows an error toast and is skipped; the loop goes
                            // on with the next row.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Redraws the list and the four totals after every page, each total padded to
                // width 15 with myapp's decimal places.
                mListAdapt.notifyDataSetChanged();

                // 총합바 표시
                mTxtTotPreBaln.setText(PrintUtil.NumPad(mTotPreBaln, 15, myapp.getWonDecNum()));
                mTxtTotSale.setText(PrintUtil.NumPad(mTotSale, 15, myapp.getWonDecNum()));
                mTxtTotRecv.setText(PrintUtil.NumPad(mTotRecv, 15, myapp.getWonDecNum()));
                mTxtTotCurBaln.setText(PrintUtil.NumPad(mTotCurBaln, 15, myapp.getWonDecNum()));
            }

            // The offset moves on even when the page was empty or failed, so any later query asks
            // past it.
            mLimitStart += mItemCount;
            mOnScrollFlag = true; // Scroll Unlock


            // The dialog may not be showing when searchEndFlag was set before this task started.
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
        }
    }


    // 블루투스 연결 상태 확인
    private Boolean checkBluetoothAdapter() {
        // On an emulator this always returns true; on a device it returns true only while
        // Bluetooth is on or turning on.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // fail check bluetooth is enable
        if (!myapp.isAndroidEmulator()) {
            if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With Bluetooth off no device is created or started; a later onStart creates it once
        // Bluetooth is on.
        if (!checkBluetoothAdapter()) {
            return;
        }

        if (m_device == null) {
            // The device kind comes from the printer_kind preference; the result may still be
            // null, which the next check handles.
            m_device = IDevice.CreateInstance(this, mSharePref.getString("printer_kind", "none"),
                    257, new IDeviceListener() {
                        @Override
                        public void onChangedState(int newState) {
                            // States follow the comments in each case: 1 ready, 4 Bluetooth off, 5
                            // printer not found and 6 no response. State 0 is ignored and any
                            // other state shows a generic failure toast.
                            switch (newState) {
                                case 0:
                                    break;

                                case 1: // 출력 준비 완료
                                    // Each toast is posted with runOnUiThread so it is shown on
                                    // the main thread whichever thread calls onChangedState.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CustBalnAct.this, "영수증 출력 준비가 완료되었습니다.", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;

                                case 4: // 블루투스 꺼짐
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CustBalnAct.this, "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;

                                case 5: // 프린터 미감지
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CustBalnAct.this, "프린터가 감지되지 않습니다.", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;

                                case 6: // 프린터 무응답
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CustBalnAct.this, "프린터가 응답하지 않아 출력이 되지 않습니다.", Toast.LENGTH_LONG).show();
                                        }
                                    });

                                    break;

                                default: // 알 수 없는 오류
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CustBalnAct.this, "알 수 없는 이유로 카드리더기 연결에 실패하였습니다.", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;
                            }
                        }

                        @Override
                        public void onReadCard(String s) {

                        }

                        @Override
                        public Activity onRequestActivity() {
                            return null;
                        }
                    });
        }

        // start runs on every onStart, pairing with stop in onStop.
        if (m_device != null) {
            m_device.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (m_device != null) {
            m_device.stop();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are labelled by mode; their ids are the MENU_ constants that printBixlon and
        // PrintTask compare against.
        menu.add(Menu.NONE, MENU_PRINT_STATUS_TABLE, Menu.NONE, (mBizMode == 0) ? "미불현황 인쇄" : "미수현황 인쇄");
        menu.add(Menu.NONE, MENU_PRINT_DAILY_TABLE, Menu.NONE, (mBizMode == 0) ? "매입일계 인쇄" : "매출일계 인쇄");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Kept in a field because the dialog's callback runs later and reads it through
        // startPrint.
        mCheckMenuKind = item;

        switch (mCheckMenuKind.getItemId()) {
            case MENU_PRINT_STATUS_TABLE:
                // 리스트 데이터가 없을 경우 처리
                if (mArrList.size() == 0) {
                    Toast.makeText(this, "검색된 내역이 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("알림")
                            .setMessage((mBizMode == 0) ? "미불현황을 출력하시겠습니까?" : "미수현황을 출력하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Printing starts only after the user confirms.
                                    startPrint();
                                }
                            })
                            .setNegativeButton("취소", null)
                            .show();
                }
                break;

            case MENU_PRINT_DAILY_TABLE:
                // 리스트 데이터가 없을 경우 처리
                if (mArrList.size() == 0) {
                    Toast.makeText(this, "검색된 내역이 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("알림")
                            .setMessage((mBizMode == 0) ? "매입 일계를 출력하시겠습니까?" : "매출 일계를 출력하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startPrint();
                                }
                            })
                            .setNegativeButton("취소", null)
                            .show();

                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startPrint() {

        // A printer kind string containing this model key goes to the external print app; any
        // other kind goes through m_device.
        if (mDeviceKind.contains("spp-r215")) { // 빅솔론
            printBixlon();
        } else {
            if (m_device != null) {
                // State 1 is the ready state, as in the onStart listener; otherwise the device is
                // restarted and the user must choose print again.
                if (m_device.getState() == 1) { // 출력 준비 완료 상태
                    Toast.makeText(this, "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.", Toast.LENGTH_SHORT).show();
                    // PrintTask receives the start date, the end date and the menu item id as a
                    // string, which selects the title and body.
                    new PrintTask().execute(mBtnDate1.getText().toString(), mBtnDate2.getText().toString(), String.valueOf(mCheckMenuKind.getItemId()));
                } else {
                    Toast.makeText(this, "영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.", Toast.LENGTH_SHORT).show();
                    m_device.start();
                }
            } else {
                Toast.makeText(this, "영수증 프린터가 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 현재 설정된 통화 값에 맞게 시스템 단위로 반환
     */

    private String getMonetaryUnit(Double num) {

        String dcNumFormat;
        long lTmp;
        // Rounds to a whole number and groups thousands in the default locale, e.g. 1234567.6
        // becomes 1234568 and then 1,234,568.
        lTmp = Math.round(num.doubleValue());

        dcNumFormat = String.format("%,d", lTmp);


        return dcNumFormat;
    }

    /**
     * Bixlon(빅솔론 ) 출력
     */

    private void printBixlon() {

        String title = "";
        String strinfo = "";
        int setFontSize = 1;
        // Number of the JSON text entry that holds the body; it starts at 5 for the daily table
        // and is raised to 6 for the status table, whose column header takes entry 5.
        int printCount = 5;


        // The title depends on both the chosen menu item and the mode, e.g. menu 0 in mode 1 gives
        // the receivables title.
        if (mCheckMenuKind.getItemId() == MENU_PRINT_STATUS_TABLE) {
            title = (mBizMode == 0) ? "미불현황\n" : "미수현황\n";
        } else if (mCheckMenuKind.getItemId() == MENU_PRINT_DAILY_TABLE) {
            title = (mBizMode == 0) ? "매입 일계표\n" : "매출 일계표\n";

        }


        // Text entries are stored under keys Contents.printText(n) numbered from 1, alongside the
        // config and result entries.
        JSONObject mJsonPrintServerOutObj = new JSONObject();
        JSONObject mJsonContens = new JSONObject();


        try {
            // 프린터 정보
            if (mDeviceKind.contains("spp-r215")) { // 빅솔론

                JSONObject mJsonConfig = new JSONObject(); // Contents Content Values set
                // The printer's hardware address comes from the bx_mac_address preference, with an
                // empty default.
                String macAddress = mSharePref.getString("bx_mac_address", "");
                mJsonConfig.put("Attributes.printerMacAddress", macAddress);

                mJsonPrintServerOutObj.put("Contents.config", mJsonConfig);

                // 프린트 서버로 출력된 결과를 전달 받을 packageName (영수증앱에 전달 자체가 없으면 관련 항목들은 모두 없어도 된다.)

                JSONObject mJsonResultContens = new JSONObject();
                mJsonResultContens.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");

                mJsonPrintServerOutObj.put("Contents.resultContents", mJsonResultContens);

                /** 머리 미불현황**/
                JSONObject mJsonPrintText = createTextContext(title + "\n", 0x01, true, true, 2, 0); // Contents Json positon 0
                // Entries 1 to 4 are the title, the issue time and period, the section heading and
                // a rule, using alignment 1 (centre) for headings.
                mJsonPrintServerOutObj.put("Contents.printText(" + 0x01 + ")", mJsonPrintText);

                ////////////////////////////
                /** 거래처명 미수금액**/
                mJsonPrintText = createTextContext("발행 일시 : " + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA).format(new Date()) + "\n" + "-------------------------------" + "기간 : " + mBtnDate1.getText().toString() + " - " + mBtnDate2.getText().toString() + "\n" + "===============================", 0x00, false, false, setFontSize, 0); // contents Json position 1
                mJsonPrintServerOutObj.put("Contents.printText(" + 0x02 + ")", mJsonPrintText);


                mJsonPrintText = createTextContext("내    역\n", 0x01, true, false, 2, 0); // contents Json position 1
                mJsonPrintServerOutObj.put("Contents.printText(" + 0x03 + ")", mJsonPrintText);

                mJsonPrintText = createTextContext("===============================", 0x01, true, false, setFontSize, 0); // contents Json position 1
                mJsonPrintServerOutObj.put("Contents.printText(" + 0x04 + ")", mJsonPrintText);


                if (mCheckMenuKind.getItemId() == MENU_PRINT_STATUS_TABLE) {
                    strinfo = "";
                    strinfo = strinfo + " 거래처명            "
                            + ((mBizMode == 0) ? "최종미불금 \n" : "최종미수금 \n") + "-------------------------------";

                    mJsonPrintText = createTextContext(strinfo, 0x00, false, false, setFontSize, 0); // contents Json position 1
                    mJsonPrintServerOutObj.put("Contents.printText(" + 0x05 + ")", mJsonPrintText);

                    printCount = 6;
                    strinfo = "";
                    // Each row is the alias right-padded to 15 and the closing balance padded to
                    // 15, appended one after another into one string.
                    for (int i = 0; i < mArrList.size(); i++) {
                        strinfo += PrintUtil.KorRPad(mArrList.get(i).custAlias, 15);
                        strinfo += "  " + PrintUtil.NumPad(mArrList.get(i).curBaln, 15, myapp.getWonDecNum());
                    }


                } else if (mCheckMenuKind.getItemId() == MENU_PRINT_DAILY_TABLE) {
                    // 이월
                    strinfo = "";
                    // The daily table prints the four totals, each padded to width 23 with myapp's
                    // decimal places, with labels that follow the mode.
                    strinfo += "총이월 : " + PrintUtil.NumPad(mTotPreBaln, 23, myapp.getWonDecNum()) + "\n";
                    strinfo += ((mBizMode == 0) ? "총매입 : " : "총매출 : ") + PrintUtil.NumPad(mTotSale, 23, myapp.getWonDecNum()) + "\n";
                    strinfo += ((mBizMode == 0) ? "총출금 : " : "총입금 : ") + PrintUtil.NumPad(mTotRecv, 23, myapp.getWonDecNum()) + "\n";
                    strinfo += "총잔액 : " + PrintUtil.NumPad(mTotCurBaln, 23, myapp.getWonDecNum());

                }

                mJsonPrintText = createTextContext(strinfo, 0x00, false, false, setFontSize, 0); // contents Json position 1
                // The body goes under printCount, so it follows entry 4 in the daily table and
                // entry 5 in the status table.
                mJsonPrintServerOutObj.put("Contents.printText(" + printCount + ")", mJsonPrintText);


                mJsonPrintText = createTextContext("===============================" + "\n\n\n\n\n\n", 0x00, false, false, setFontSize, 0); // contents Json position 1
                // (printCount += 1) yields 6 for the daily table and 7 for the status table, so
                // the closing rule and feed lines come after the body.
                mJsonPrintServerOutObj.put("Contents.printText(" + (printCount += 1) + ")", mJsonPrintText);

                // The whole JSON object travels as the query part of a custom scheme URI set as
                // the launch intent's data.
                String strUrl = "paymentApp://?" + mJsonPrintServerOutObj.toString(); // scheme Url("paymentApp") + json String data

                String appPackageName = "com.bixolon.icpayksn";
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackageName);
                launchIntent.setData(Uri.parse(strUrl));

                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // onActivityResult's switch handles only ACT_FIND_CUST, so this request's result
                // is acted on no further than the cancel check.
                startActivityForResult(launchIntent, 100);
            }
        } catch (JSONException e) {

        }

    }


    /**
     * Bixlon Text Contens 생성 함수
     *
     * @param mStrText Text content String
     * @return 출력 항목 JSON 객체
     */
    private JSONObject createTextContext(String mStrText, int aliment, boolean isBold, boolean isUnderline, int fontSize, int delayPrint) {

        // Maps 0, 1 and 2 to left, center and right; any value above 2 is clamped to 2, so the
        // null slot is never used for non-negative input.
        String[] alimentList = {"left", "center", "right", null};
        int mNumaliment = aliment;

        if (aliment > 2)
            mNumaliment = 2;

        JSONObject resultObj = null;

        try {
            resultObj = new JSONObject();
            resultObj.put("Attributes.contents", mStrText);
            resultObj.put("Attributes.alignment", alimentList[mNumaliment]);
            resultObj.put("Attributes.isBold", isBold == true ? "YES" : "NO");
            resultObj.put("Attributes.isUnderline", isUnderline == true ? "YES" : "NO");
            resultObj.put("Attributes.fontSize", Integer.toString(fontSize));

            // Every caller here passes 0, so the first branch is taken and the delay is written as
            // the plain number.
            if (delayPrint >= 0) { // 프린트 서버 지연 설정
                resultObj.put("Attributes.delayPrint", Integer.toString(delayPrint));
            } else {
                resultObj.put("Attributes.delayPrint", "-" + Integer.toString(delayPrint));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultObj;

    }

    /**
     * Prints the report on m_device off the UI thread; startPrint runs it only when the device
     * reports the ready state.
     */
    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        private StringBuffer m_stringBuffer;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // One buffer is reused for every line and cleared after each print.
            m_stringBuffer = new StringBuffer();

            mProgDiag.setTitle("영수증");
            mProgDiag.setMessage("영수증 출력중입니다.");
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            String prtTitle = "";

            // args[2] "0" gives the balance-status title and "1" the daily table title, each by
            // mode; any other value prints an empty title.
            prtTitle = String.valueOf(0).equals(args[2]) ? ((mBizMode == 0) ? "미불현황\n" : "미수현황\n") : String.valueOf(1).equals(args[2]) ? ((mBizMode == 0) ? "매입 일계표\n" : "매출 일계표\n") : "";

            // The title uses an enlarged style, and resetFontStyle restores normal text before the
            // date lines.
            m_device.setFontStyle(true, true, false, 2, 2, 20);
            m_device.print(prtTitle);


            m_device.resetFontStyle();
            m_device.printLine(2);

            String strDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA).format(new Date());
            m_stringBuffer.append("발행 일시 : ");
            m_stringBuffer.append(strDate);
            m_device.print(m_stringBuffer.toString());

            m_device.printLine(1);
            m_stringBuffer.delete(0, m_stringBuffer.length());

            m_stringBuffer.append("기간 : ");
            m_stringBuffer.append(args[0]); // 시작일 args[i] : i 번째 입력 받은 데이터
            m_stringBuffer.append(" - ");
            m_stringBuffer.append(args[1]); // 종료일
            m_device.print(m_stringBuffer.toString());

            m_device.printLine(2);
            m_stringBuffer.delete(0, m_stringBuffer.length());

            m_device.setFontStyle(true, false, false, 2, 2, 20);
            m_device.print("내     역");
            m_device.resetFontStyle();

            m_device.printLine(2);
            m_stringBuffer.delete(0, m_stringBuffer.length());


            // The status table prints one line per loaded row, not only the rows on screen.
            if (String.valueOf(0).equals(args[2])) {//미불/미수현황

                m_stringBuffer.append((mBizMode == 0) ? "   거래처명        최종 미불금 " : "   거래처명         최종 미수금 ");
                m_device.print(m_stringBuffer.toString());

                m_stringBuffer.delete(0, m_stringBuffer.length());

                for (int i = 0; i < mArrList.size(); i++) {
                    CustBaln1Adt.CustBaln1Item delrowinfo = mArrList.get(i);
                    // The alias right-padded to 20 and the rounded balance left-padded to 12 give
                    // a 32-character line.
                    m_stringBuffer.append(PrintUtil.KorRPad(delrowinfo.custAlias, 20) + PrintUtil.KorLPad(getMonetaryUnit(delrowinfo.curBaln), 12));
                    m_device.print(m_stringBuffer.toString());
                    m_stringBuffer.delete(0, m_stringBuffer.length());
                }


            } else if (String.valueOf(1).equals(args[2])) {//매입/매출 일계표
                // 이월
                m_stringBuffer.append(PrintUtil.KorRPad("총이월 : ", 10));
                // Each label padded to 10 plus its amount left-padded to 22 gives 32 characters,
                // and all four pairs are sent in a single print call.
                m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotPreBaln), 22));
                m_stringBuffer.append(PrintUtil.KorRPad((mBizMode == 0) ? "총매입 : " : "총매출 : ", 10));
                m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotSale), 22));
                m_stringBuffer.append(PrintUtil.KorRPad((mBizMode == 0) ? "총출금 : " : "총입금 : ", 10));
                m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotRecv), 22));
                m_stringBuffer.append(PrintUtil.KorRPad("총잔액 : ", 10));
                m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotCurBaln), 22));

                m_device.print(m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length());
            }
            m_device.printLine(2);

            m_device.print("\n\n");
            // flush pushes the buffered output to the printer before the task ends.
            m_device.flush();

            // The result is unused; onPostExecute only closes the progress dialog.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
        }
    }

}
