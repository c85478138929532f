/*
 * Screen for entering one sales slip or one purchase slip for a single customer on a single date;
 * the "bizmode" extra picks which, and that choice also picks the server tables and permission
 * keys. A customer chosen through CustFindAct sets mTblCust and starts LoadTask, which runs SQL
 * through WebUtil and fills mArrList, the list shared with the SaleEditAdt adapter. Lines are
 * added through ProdFindAct or SaleFindAct followed by SaleEditProdAct, edited through
 * SaleEditProdAct, and deleted through DelTask and then DelTask_Mask. Every add, edit or delete
 * first passes the date check in getServerToday or checkDate, which wraps the action in a
 * SubRoutine, and then checks permissions and the slip's m_TaxYn and m_ReceiptYn flags. Printing
 * runs TaskExistReceive, then a confirm dialog, then initBluetoothConnection and a Woosim
 * connection or an external print app, and finally PrintTask. The same lines also feed the HTML
 * statement sent by email and the office-release SQL in OfficeReleaseTask.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import co.briberix.pockets.adt.SaleEditAdt;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.biz.BizRule;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pockets.tbl.TblSale;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebLog;
import co.briberix.pub.util.WebUtil;
import co.briberix.pub.util.WoosimManager;
import com.woosim.printer.WoosimBarcode;
import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity relies on showDialog/onCreateDialog, ProgressDialog, AsyncTask and the Apache HTTP
 * client, which are deprecated platform APIs; the suppression keeps their warnings out of the
 * build. State shared across the many tasks and callbacks lives in the m-prefixed fields below,
 * and every task reads or writes them on the UI thread except inside doInBackground.
 */
@SuppressWarnings("deprecation")
public class SaleEditAct extends AppCompatActivity {

    // 연속 클릭을 무시하는 클릭 리스너
    public abstract class OnSingleClickListener implements View.OnClickListener {
        /**
         * Two clicks whose SystemClock.uptimeMillis stamps are 600 ms or less apart count as one,
         * and the second is dropped.
         */
        private static final long MIN_CLICK_INTERVAL = 600L;
        /**
         * Starts at 0, so the first click passes as long as the device has been up longer than 600
         * ms.
         */
        private long mLastClickTime;

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is stored even for a dropped click, so steady tapping keeps the window
            // open: clicks at T, T+500 and T+1000 see an elapsed time of 500 each time after the
            // first, so only the click at T reaches onSingleClick.
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL) return;
            onSingleClick(v);
        }

        /**
         * Subclasses put their action here; onClick is final, so a subclass cannot skip the
         * throttle.
         */
        public abstract void onSingleClick(View v);
    }

    /**** 페이지 연결 request codes ****/
    private final int ACT_PROD_ADD = 0;
    /**
     * Request codes for startActivityForResult. onActivityResult switches on the literal numbers 0
     * to 10, not on these names, so renumbering one here means changing the matching case too.
     * printBixolon starts its external app with 100, which no case lists, so that result passes
     * through the switch with no effect.
     */
    private final int ACT_PROD_EDIT = 1;
    private final int ACT_FIND_CUST = 2;
    private final int ACT_FIND_PROD = 3;
    private final int ACT_FIND_SALE = 4;
    private final int REQUEST_ENABLE_BT = 5;
    private final int ACT_ELECTRONIC_SIGN = 6;  // 전자서명
    private final int ACT_RECVLIST = 7;
    private final int ACT_TAXLIST = 8;
    private final int ACT_CUST_VOICE = 9;
    private final int ACT_PROD_VOICE = 10;

    /**
     * Option-menu item ids; onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected
     * use the same numbers as literals, and onPrepareOptionsMenu shows or hides items 4 to 7 each
     * time the menu opens.
     */
    private final int MENU_SALE_LIST = 0;       // action menu 판매내역
    private final int MENU_CUST_INFO = 1;       // action menu 거래처정보
    private final int MENU_PROD_FIND = 2;       // action menu 상품찾기
    private final int MENU_SORT = 3;            // action menu 정렬
    private final int MENU_OFFICE_RELEASE = 4;
    private final int MENU_SCANNER = 5;
    private final int MENU_RECEIPT = 6;  // 현금영수증
    private final int MENU_TAX = 7;  // 전자세금계산서

    /**
     * Dialog ids for showDialog; callers pass the literals directly, and onCreateDialog builds
     * dialogs for 0, 1, 2, 4, 5 and 6.
     */
    final private int DLG_PRINT = 0;
    final private int DLG_NEWSALE = 1;
    final private int DLG_DEL_ITEM = 2;
    final private int DLG_OFFICE_RELEASE = 3;
    final private int DLG_DONT_PRINT = 4;
    final private int DLG_RECEIPT_EMAIL = 5;
    final private int DLG_DEL_ITEM_TAX = 6;

    /**
     * Alignment values taken by printWoosimMsgLine and makeWoosimCardMsg: 2 becomes
     * WoosimCmd.setTextAlign(1), 3 becomes setTextAlign(2), and 1 or anything else becomes
     * setTextAlign(0). The callers pass literals rather than these names.
     */
    private final int ALIGNMENT_LEFT = 1;
    private final int ALIGNMENT_CENTER = 2;
    private final int ALIGNMENT_RIGHT = 3;

    /**
     * Passed on as the "bizmode" extra to every child activity; BUY swaps in the buy_m/buy_d
     * tables, the SaleSaveUC_BUY permission key and the payment-side balance, and SALE uses
     * sale_m/sale_d and SaleSaveUC_SALE.
     */
    public static final int BIZ_MODE_BUY = 0; // 구매
    public static final int BIZ_MODE_SALE = 1; // 판매

    /**
     * Orders lines by the joined product name and spec with the default-locale Collator, so the
     * order follows that locale's collation rules rather than raw character codes. The Sort menu
     * uses it, and so does PrintTask when receiptset_sort_pname is on.
     */
    private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SaleEditMainItem item1, SaleEditMainItem item2) {
            return collator.compare(item1.getJoinPNameNorm(), item2.getJoinPNameNorm());
        }
    };

    /**
     * The views that enableLayout shows or hides together with the balance label and the list, so
     * the work area appears only once a customer is set.
     */
    private View mLayoutFindProd, mLayoutListHead, mLayoutTot, mLayoutBtns;
    private Button mBtnPrint;
    private EditText mEdtCName, mEdtPName;
    private TextView mTitle, mTxtDate, mTxtBalance, mTxtSaleTot;

    private Spinner mSpinSHouse, mSpinSlip, mSpinFindPType;
    /**
     * Adapter built over mArrList; any change to the list must be followed by
     * notifyDataSetChanged, as every mutating path here does.
     */
    private SaleEditAdt mListAdapt;
    private ListView mLstvMain;
    /**
     * The slip's lines. The same instance is given to SaleEditAdt, so after initViews it is only
     * changed in place (clear, add, addAll, remove, sort) and never replaced.
     */
    private ArrayList<SaleEditMainItem> mArrList;
    /**
     * Clone of a line taken in startActOnEdit when slip logging is on; onActivityResult writes it
     * as the before image of an edit ("0") or a delete ("2") log entry.
     */
    private SaleEditMainItem mPreItem;
    /**
     * One progress dialog shared by every task; each task shows it in onPreExecute and dismisses
     * it when it ends, so overlapping tasks can close each other's dialog.
     */
    private ProgressDialog mProgDiag;
    private SharedPreferences mSharePref;
    private Dialog mDialog;
    /**
     * Products returned by a multi-select search; onActivityResult opens SaleEditProdAct for them
     * one at a time, using mMultiIndex as the cursor.
     */
    private Parcelable[] mSelectedProds;

    /**
     * Current customer. It is null until a customer is picked, passed in by intent, or restored;
     * enableLayout keeps the product search, list and buttons hidden while none is set.
     */
    TblCust mTblCust;
    private int mBizMode = BIZ_MODE_SALE;
    /**
     * Outstanding balance shown as 총미수 (sale) or 총미불 (buy). It starts from the customer record and
     * changes as lines are added, edited or deleted, and TaskCurnBalnUpdate replaces it with a
     * fresh server value.
     */
    private double mBalance = 0.0;
    /**
     * Master and detail table names for the current mode; initGetIntent sets them, and the SQL in
     * DelTask_Mask, PrintTask and LoadTask is built from them.
     */
    private String mTblName_Mast = "sale_m", mTblName_Det = "sale_d";

    /**** bluetooth printer ****/
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * mWoosim parses bytes coming back from the printer (handler message 3); mPrintService owns
     * the Bluetooth link and is recreated on every startWoosimService call.
     */
    private WoosimService mWoosim;
    private WoosimManager mPrintService;

    /**
     * Filled in by getCurrentIP on a background thread and sent with every slip-log entry; they
     * stay null if a log is written before that thread finishes.
     */
    private String mMyDeviceName, mMyMAC, mMyIP;
    private MyApp myapp;
    private LinearLayout mSlipLayout;
    /**
     * mNewData is true when the screen holds no saved slip (cleared screen or nothing loaded);
     * mIsShowStock comes from the sale_show_stock pref and is passed to ProdFindAct.
     */
    private boolean mNewData, mIsShowStock = false;
    private boolean m_isFromSaleListAct;
    /**
     * One optional header string per receipt line, filled by printReadSetting for the three lines
     * of mPrintFields.
     */
    private String [] mPrintHeader = new String[3];
    /**
     * Up to nine footer memo lines from the receiptset_memo1 to receiptset_memo9 prefs.
     */
    private String [] mPrintMemos = new String[9];
    /**
     * mPrintMemoLastIndex is the last non-empty memo (-1 for none); mMultiIndex is -1 outside
     * multi-select; mListCurPos is the line an edit or delete acts on (-1 for none); mMidx is the
     * server master id (-1 for not yet saved or not found); mSeq is the detail sequence returned
     * by the first add.
     */
    private int mPrintMemoLastIndex = -1, mMultiIndex = -1, mListCurPos = -1, mMidx = -1, mSeq = 0;
    /**
     * mDealListNo is the slip's deal number from the server; it filters receive records and card
     * records, is printed as the barcode, and supplies the statement date in sendReceiptEmail.
     * mDeviceKind is the printer_kind pref.
     */
    private String mDealListNo = "", mDeviceKind;
    /**
     * Boxed flag, read with auto-unboxing in the scanner receiver; it is set in onCreate before
     * the receiver is registered in onResume.
     */
    private Boolean mUseCustBarcode;
    /**
     * Set from the first detail row LoadTask reads: whether a tax invoice number is present and
     * whether receipt_yn is non-zero. They block adds, edits and deletes.
     */
    private boolean m_TaxYn, m_ReceiptYn;

    /**
     * Set by TaskExistReceive to whether any receive record matched the current customer, date and
     * slip.
     */
    private boolean mExistReceive = false;
    /**
     * Stays true while a Woosim connection or print job is in progress so a second print request
     * does not start another connection; handler message 2 and PrintTask.onPostExecute set it back
     * to false.
     */
    private Boolean mDonDuplClick = false;

    /**
     * -1 means the server date has not been fetched. After getServerToday succeeds it holds the
     * server date minus the slip date in whole days, and later calls skip the server round trip. A
     * true gap of exactly -1 day looks the same as "not fetched", so in that case the query runs
     * again.
     */
    private long m_diff;

    /**
     * Receives the scanner service's broadcasts; msgwhat 2 carries the scanned text in msgdata.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data;
            int msgWhat = intent.getIntExtra("msgwhat", 0);
            switch (msgWhat) {
                case 1:
                    intent.getIntExtra("msgarg1", 0);
                    break;
                case 2:
                    data = intent.getStringExtra("msgdata");
                    if (data == null) return;
                    // The focused field decides where a scan goes: the product box switches the
                    // find-type spinner to position 3 and searches products; the customer box
                    // searches customers only when the scaner_custfind pref is on.
                    if (mEdtPName.isFocused()) {
                        if (mSpinFindPType.getSelectedItemPosition() != 3)
                            mSpinFindPType.setSelection(3);
                        mEdtPName.setText(data);
                        startActOnFindProd();
                    } else if (mUseCustBarcode && mEdtCName.isFocused()){
                        mEdtCName.setText(data);
                        startActOnFindCust(true);
                    }
                    break;
            }
        }
    };

    /**
     * Order matters here: the lite-version check runs before any view is inflated, and
     * initActivityCommon (which builds the views) must run before initGetIntent, because
     * initGetIntent uses mSlipLayout and mEdtCName. If initGetIntent fails, the activity finishes
     * without setting up the toolbar or listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((MyApp) getApplication()).isLiteVer()) {
            Toast.makeText(this, "조회용 버전은 이 메뉴를 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.sale_edit_main);
        initActivityCommon(savedInstanceState);
        if (!initGetIntent(savedInstanceState)) {
            finish();
            return;
        }
        mIsShowStock = mSharePref.getBoolean("sale_show_stock", false);
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        // Connects the scanner when the app is set to use one; onResume registers the matching
        // receiver.
        if (myapp.isUseScanner()) myapp.scannerConnect(true);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        SharedPreferences.Editor editor = mSharePref.edit();
        // Tapping the right-hand drawable of either box runs the same search as the keyboard
        // action.
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });
        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });
        // Printer kind read once per create; "woosim" and "kis2000" are compared exactly, while
        // "spp-r215" is matched with contains, so any value that includes that text takes the
        // external-app print path.
        mDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString("printer_kind", "none");
        // Resets etax_pubcode_idx to 1 on every create; commit writes it synchronously before
        // onCreate returns.
        editor.putInt("etax_pubcode_idx", 1);
        editor.commit();
    }

    /**
     * Runs after onCreate. It restores the values onSaveInstanceState stored (the line list was
     * already restored in initViews) and shows the work area again when a customer comes back,
     * because the restored lines belong to that customer.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) return;
        mTblCust = (TblCust) savedInstanceState.getParcelable("TblCust");
        mListCurPos = savedInstanceState.getInt("ListCurPos", mListCurPos);
        // Defaults to 0 rather than -1 when the key is missing; onSaveInstanceState always writes
        // it, so a saved bundle always carries the real value.
        mMidx = savedInstanceState.getInt("Midx");
        mSeq = savedInstanceState.getInt("Seq");
        mDealListNo = savedInstanceState.getString("DealListNo");
        mNewData = savedInstanceState.getBoolean("NewData");
        if (mTblCust != null) enableLayout(true);
    }

    /**
     * The lines are saved as a parcelable list, so SaleEditMainItem must stay Parcelable for this
     * compiled type to hold.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("ArrList", mArrList);
        outState.putParcelable("TblCust", mTblCust);
        outState.putInt("ListCurPos", mListCurPos);
        outState.putInt("Midx", mMidx);
        outState.putString("DealListNo", mDealListNo);
        outState.putInt("Seq", mSeq);
        outState.putBoolean("NewData", mNewData);
        super.onSaveInstanceState(outState);
    }

    /**
     * Finishes when the app has no employee code. The scanner receiver is registered here and
     * removed in onPause, so scans only arrive while this screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) finish();
        if (myapp.isUseScanner()) {
            IntentFilter intent = new IntentFilter();
            // The action string has to match the one the scanner connection broadcasts, or no
            // scans arrive.
            intent.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isUseScanner must give the same answer here as in onResume; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        if (myapp.isUseScanner()) unregisterReceiver(mScannerReceiver);
    }

    /**
     * Sets the shared handles, starts the IP lookup thread, then builds the views; initViews reads
     * mSharePref and myapp, so they are assigned first.
     */
    private void initActivityCommon(Bundle savedInstanceState) {

        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);

        // One dialog object reused by all tasks; see mProgDiag.
        mProgDiag = ViewUtil.getProgDialog(this);
        new Thread(new Runnable() { public void run() { getCurrentIP(); } }).start(); // the public IP lookup goes over the network, so not on the main thread
        initViews(savedInstanceState);
    }

    /**
     * Builds every widget and adapter. The line list is taken from the saved state when there is
     * one, so a restored activity keeps its lines before any server reload.
     */
    private void initViews(Bundle savedInstanceState) {

        // 영수증분류 스피너 셋팅
        mSpinSlip = (Spinner) findViewById(R.id.spin_slip);
        mSlipLayout = (LinearLayout) findViewById(R.id.slip_layout);
        // Fills the slip-type spinner and selects code "0"; startActOnAdd treats code 0 as the
        // plain case that allows merging, and startActOnFindProd sends codes 10 and 11 to
        // SaleFindAct.
        myapp.setAdaptSlipTypes(mSpinSlip, this);
        ViewUtil.setSpinSelectByCode(mSpinSlip, "0");

        mTxtDate = (TextView) findViewById(R.id.txt_date);

        // 출고창고 스피너 셋팅
        mSpinSHouse = (Spinner) findViewById(R.id.spin_stohouses);
        myapp.setAdaptStoHouse(mSpinSHouse, this);
        // Selects the employee's default storehouse; for a non-admin with a fixed default code,
        // the spinner stays locked.
        ViewUtil.setSpinSelectByCode(mSpinSHouse, myapp.getEmpStoHouse());
        if (!myapp.isAdmin() && myapp.getUseFixDefaultSCode())
            mSpinSHouse.setEnabled(false);

        //거래처명 관련 뷰 셋팅
        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
        // The watcher hides the work area when the user edits the customer name after a customer
        // was chosen; see txtCNameWatcher.
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(mEditorActionListener);
        mTxtBalance = (TextView) findViewById(R.id.txt_cust_balance);

        //상품명 관련 뷰 셋팅
        mSpinFindPType = (Spinner) findViewById(R.id.spin_find_type);
        // Restores the last product search type, which findTypeSelectedListener saves.
        int idx = mSharePref.getInt("saleedit_prodtype_index", 0);
        mSpinFindPType.setSelection(idx);
        mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);
        mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);

        // 주 리스트뷰 셋팅
        if (savedInstanceState != null && savedInstanceState.containsKey("ArrList"))
            mArrList = savedInstanceState.getParcelableArrayList("ArrList");
        else
            mArrList = new ArrayList<>();
        // The adapter wraps the same mArrList restored or created above, which is why that list is
        // never reassigned later.
        mListAdapt = new SaleEditAdt(this, R.layout.sale_edit_main_row, mArrList, myapp);

        // 주 리스트뷰 셋팅
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        // Long-pressing a row opens the delete / product-info context menu built in
        // onCreateContextMenu.
        registerForContextMenu(mLstvMain);

        mLayoutTot = findViewById(R.id.layout_tot);
        mTxtSaleTot = (TextView) findViewById(R.id.lbl_saletot);

        mLayoutFindProd = findViewById(R.id.layout_find_prod);
        mLayoutListHead = findViewById(R.id.layout_listhead);
        mLayoutBtns = findViewById(R.id.layout_btns);

        // The voice-search buttons are shown only when the voice_search pref is on; mOnClick
        // routes them to voice().
        boolean vs = mSharePref.getBoolean("voice_search", false);
        if (vs) {
            findViewById(R.id.cust_voice).setVisibility(View.VISIBLE);
            findViewById(R.id.prod_voice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cust_voice).setVisibility(View.GONE);
            findViewById(R.id.prod_voice).setVisibility(View.GONE);
        }
        mBtnPrint = (Button) findViewById(R.id.btn_print);

        // Sale mode asks the server first whether payments exist (TaskExistReceive), so a receipt
        // can still print with no lines; buy mode decides locally: with no lines it shows id 4
        // ("nothing to print"), otherwise the print confirmation.
        mBtnPrint.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mBizMode == BIZ_MODE_SALE)
                    new TaskExistReceive().execute();
                else {
                    if (mArrList.size() == 0) showDialog(DLG_DONT_PRINT);
                    else showDialog(DLG_PRINT);
                }
            }
        });
    }

    private Boolean checkBluetoothAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!myapp.isAndroidEmulator() && (mBluetoothAdapter == null
                || (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON
                && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON)))
            return false;
        return true;
    }

    /**
     * The spp-r215 kind skips Bluetooth here and goes straight to PrintTask, which hands printing
     * to an external app. Otherwise, with no adapter a toast is shown; with Bluetooth off the
     * system enable request starts with code 5, and onActivityResult continues to initPrintSetting
     * on RESULT_OK; with Bluetooth on it proceeds directly.
     */
    private void initBluetoothConnection() {
        if (mDeviceKind.contains("spp-r215"))
            new PrintTask().execute();
        else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) // 단말기가 블루투스를 지원하지 않는 경우
                Toast.makeText(this, "블루투스를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
            else if (!mBluetoothAdapter.isEnabled()) { // 단말기의 블루투스 전원이 OFF일 경우
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else
                initPrintSetting();
        }
    }

    /**
     * Builds a new WoosimManager and WoosimService on each call, both posting to mWoosimHandler,
     * then tries bonded devices whose lowercase name contains mDeviceKind. Since initPrintSetting
     * only calls this when mDeviceKind is "woosim", a device name has to contain "woosim" to
     * match.
     */
    private void startWoosimService() {
        mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
        // create an instance of WoosimService
        mWoosim = new WoosimService(mWoosimHandler);
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for(BluetoothDevice device : pairedDevices) {
            // getName can return null for a bonded device whose name is not cached; such devices
            // are skipped instead of failing on toLowerCase.
            if (device.getName() == null) continue;
            String deviceName = device.getName().toLowerCase();
            // The state-0 check stops further connect calls once the manager has left state 0
            // after the first match.
            if (deviceName.contains(mDeviceKind) && mPrintService.getState() == 0) {
                mPrintService.start();
                mPrintService.connect(mBluetoothAdapter.getRemoteDevice(device.getAddress()));
            }
        }
        if (mPrintService.getState() == 0) // no paired device matched: reported as a failed connection
            mWoosimHandler.obtainMessage(2).sendToTarget();
    }

    /**
     * Checks the receipt-layout prefs first, so an invalid layout stops before any connection is
     * made. mDonDuplClick keeps a second tap from opening a second connection until message 2 or
     * the end of PrintTask resets it.
     */
    private void initPrintSetting() {
        if (!printReadSetting()) return;
        if (mDeviceKind.equals("woosim")) {
            if (!mDonDuplClick) {
                mDonDuplClick = true;
                startWoosimService();
            }
        }
        else
            Toast.makeText(this, "영수증 프린터가 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Created without a Looper argument inside a field initializer, so it is bound to the thread
     * that builds the activity (the main thread), and its toasts and dialogs are safe there.
     * Message 1 starts printing, 3 passes received bytes with their length in arg1 to
     * WoosimService, and 2 reports a failed connection; startWoosimService also sends 2 itself
     * when nothing matched.
     */
    private Handler mWoosimHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    startActElectronicSign();
                    break;
                case 3:
                    mWoosim.processRcvData((byte[])msg.obj, msg.arg1);
                    break;
                case 2:
                    mDonDuplClick = false;
                    Toast.makeText(SaleEditAct.this, "우심 단말기 연결에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Card-payment lines for printBixolon: getCardTradeInfo writes indices 1 to 4, and
     * printBixolon prints 1 to 4 when index 1 is set.
     */
    private String[] mBixolonCardResult = new String[10];

    /**
     * Saves the selected search type so the next launch restores it; the spinner also reports the
     * restored position once after layout, which just writes the same value back.
     */
    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            SharedPreferences.Editor editor = mSharePref.edit();
            editor.putInt("saleedit_prodtype_index", position);
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * The customer box's tag holds the chosen customer's code. The first text change after a pick
     * clears the tag and hides the work area, so the user has to search again. Code that fills the
     * box on purpose sets the tag to null, sets the text, and only then sets the tag to the code,
     * so its own change does not hide anything.
     */
    private TextWatcher txtCNameWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before,
                                  int count) {
            if (mEdtCName.getTag() == null)
                return;
            mEdtCName.setTag(null);     // 계속 조건문 타지 않기 위해서 tag를 null 취함.
            // Hides the product search, list and buttons until a new customer is chosen.
            enableLayout(false);
        }
    };

    /**
     * Any positive action id (Done, Search, Go and the like) starts the search for the box that
     * sent it; a hardware Enter arrives as IME_NULL (0) and is ignored. Returning false lets the
     * keyboard also run its default action.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.txt_cust_name:
                        startActOnFindCust(false);
                        break;
                    case R.id.txt_prod_name:
                        startActOnFindProd();
                }
            }
            return false;
        }
    };

    /**
     * A tap on a row opens that line for editing, after the date and permission checks in
     * startActOnEdit.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
            startActOnEdit(pos);
        }
    };

    DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // onDateSet method
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are 0-based, so month 2 is written as "03".
                    monthOfYear++;
                    String date_selected = String.format("%04d-%02d-%02d", year, monthOfYear, dayOfMonth);
                    mTxtDate.setText(date_selected);
                    // Reloads the list for the new date only when a customer name is present; an
                    // empty key makes LoadTask look up the slip by customer, office and date.
                    if (!mEdtCName.getText().toString().equals(""))
                        new LoadTask().execute(new String[]{""});
                }
            };

    private DatePickerDialog.OnDateSetListener setOfficeReleaseDate =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picked date is formatted as yyyy-MM-dd with the 0-based month shifted by
                    // one, and becomes the office-release date.
                    String date_selected = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                    new OfficeReleaseTask().execute(new String[]{date_selected});
                }
            };

    /**
     * Wraps an action that has to wait for an asynchronous date check: init stores construction
     * arguments and returns this for chaining, and routine runs onRoutine and then onDestory.
     * getServerToday calls routine with m_diff, with 1 after a parse error, or with nothing; none
     * of the routines in this file read those arguments.
     */
    public abstract class SubRoutine {
        public final SubRoutine init(Object... args) {
            onInit(args);
            return this;
        }

        public final void routine(Object... args) {
            onRoutine(args);
            onDestory();
        }

        public abstract void onDestory();

        public abstract void onInit(Object... args);

        public abstract void onRoutine(Object... args);
    }

    /**
     * Runs on the thread started in initActivityCommon, because the lookup below does network I/O.
     * It fills the device id, Wi-Fi MAC and IP that every slip-log entry carries.
     */
    private void getCurrentIP(){

        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId throws SecurityException without the phone-state permission; any exception
        // leaves the device name as an empty string.
        try {
            mMyDeviceName = telManager.getDeviceId();
        }
        catch (Exception e) {
            mMyDeviceName = "";
        }
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mMyMAC = wm.getConnectionInfo().getMacAddress();

        // 1. 모바일 데이터망의 IP : mobile IPv4
        try {
            // Public-IP lookup over HTTP; the body is used only when the server reports a length
            // under 1024 bytes, and a missing length (-1) or a larger body leaves mMyIP empty.
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet("http://myip.example/ip/index.php");
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            String resString = "";
            if (entity != null)
            {
                long len = entity.getContentLength();
                if (len != -1 && len < 1024)
                {
                    resString = EntityUtils.toString(entity);
                }
            }
            mMyIP = resString;
        }
        catch (Exception e) {
            e.printStackTrace();
            // 접속된 WiFi 망의 IP
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            int ip = wifiInfo.getIpAddress();
            // getIpAddress packs the address with the first octet in the lowest byte: 0x0101A8C0
            // gives 0xC0=192, 0xA8=168, 0x01=1, 0x01=1, which prints as 192.168.1.1.
            mMyIP = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        }
    }

    /**
     * Reads the mode and checks permissions before any table name or title is set. Buy mode needs
     * SaleSaveUC_BUY and (GV)BuyPriceShow at index 0; sale mode needs SaleSaveUC_SALE at index 0.
     * Returning false makes onCreate finish the activity.
     */
    private boolean initGetIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // resultSaleList reads this extra again with a default of true, so an intent without the
        // extra ends up with true.
        m_isFromSaleListAct = intent.getBooleanExtra("is_from_sale_list_act", false);
        // Forces the first gated action to fetch the server date; see getServerToday.
        m_diff = (long) -1;
        m_TaxYn = false;
        m_ReceiptYn = false;

        mBizMode = intent.getIntExtra("bizmode", BIZ_MODE_SALE);
        if ((mBizMode == BIZ_MODE_BUY && !myapp.newAuthz.GetValue("SaleSaveUC_BUY", 0)) ||
            (mBizMode == BIZ_MODE_SALE && !myapp.newAuthz.GetValue("SaleSaveUC_SALE", 0)) ||
            (mBizMode == BIZ_MODE_BUY && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)))
        {
            Toast.makeText(this, "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
            return false;
        }

        // Buy mode switches to the buy tables, hides the slip-type row and relabels the pay button
        // as a withdrawal.
        if (mBizMode == BIZ_MODE_BUY) {
            setTitle(getTitle() + " - 매입등록");
            mTblName_Mast = "buy_m";
            mTblName_Det  = "buy_d";
            mSlipLayout.setVisibility(View.GONE);
            ((Button)findViewById(R.id.btn_pay)).setText("출금");
        }
        else {
            setTitle(getTitle() + " - 매출등록");
            mTblName_Mast = "sale_m";
            mTblName_Det  = "sale_d";
            mSlipLayout.setVisibility(View.VISIBLE);
        }

        // After recreation the saved state already holds the slip, so the intent is not processed
        // again; the restored date and customer come from the view state and
        // onRestoreInstanceState.
        if (savedInstanceState != null) {
            return true;
        } else {
            return resultSaleList(intent);
        }
    }

    //인텐트로 넘어온 전표 정보 처리
    private boolean resultSaleList(Intent intent){
        // Loads the slip named by the intent, and is also the handler for SaleListAct's result
        // (request 4). Without a salecode a new slip is started and only the server date is
        // fetched. With one, every required extra must be present, or the method returns false
        // with a toast, which finishes the activity only during onCreate.
        m_isFromSaleListAct = intent.getBooleanExtra("is_from_sale_list_act", true);

        String salecode = intent.getStringExtra("salecode");
        if (salecode == null){
            //새 전표작성
            // 서버 시간 구해오기
            TaskServerDate task = new TaskServerDate(null);
            task.execute();

            return true;
        }
        //데이터 처리
        String dealdate = intent.getStringExtra("dealdate");
        // From here on, an existing slip is shown: the new-slip button is hidden and the customer
        // box is locked, so the customer cannot be changed for this slip.
        if (dealdate == null){
            Toast.makeText(this, "거래일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        }
        ((Button) findViewById(R.id.btn_new)).setVisibility(View.GONE);	//새로 만들기기능 없음
        mEdtCName.setEnabled(false);
        mTxtDate.setText(dealdate);

        String cname = intent.getStringExtra("cname");
        if (cname == null){
            Toast.makeText(this, "거래처명 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        }
        // Reuses the customer object when there is one (for example when SaleListAct returns), so
        // only the fields set here are overwritten.
        if (mTblCust == null) {
            mTblCust = new TblCust();
        }
        mTblCust.compalias = cname;
        // Tag null, then text, then tag = code: the same sequence the watcher expects, so filling
        // the box here does not hide the work area.
        mEdtCName.setTag(null);
        mEdtCName.setText(cname);

        String ccode = intent.getStringExtra("ccode");
        if (ccode == null){
            Toast.makeText(this, "거래처코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        }
        mTblCust.code = ccode;
        mEdtCName.setTag(ccode);

        String ceoname = intent.getStringExtra("ceoname");
        if (ceoname != null){
            mTblCust.ceoname = ceoname;
        }

        // A non-empty key makes LoadTask reload the customer record and read this master id and
        // storehouse directly, instead of searching by date.
        queryList(salecode);

        return true;
    }

    //수정 및 삭제용 context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Lines whose pcode is "1" get only a message box and no menu items, so they cannot be
        // deleted or viewed here.
        super.onCreateContextMenu(menu, v, menuInfo);
        int nPos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (mArrList.get(nPos).pcode.equals("1")) {
            ViewUtil.msgBox(this, "임의 등록 상품은 천년경영3CS(PC)에서만 삭제 및 상품정보 보기가 가능합니다.");
            return;
        }
        if  (v == mLstvMain){

            menu.setHeaderTitle(mArrList.get(nPos).getJoinPNameNorm());
            // Item ids 1 (delete) and 2 (product info) are the cases in onContextItemSelected.
            menu.add(0, 1, 0, "삭제");
            menu.add(0, 2, 0, "상품정보");

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position is stored before the asynchronous date check, because the delete dialog's
        // click handler reads mListCurPos later.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        mListCurPos = info.position;
        switch (item.getItemId()) {
            case 1:
                // Deletion is gated like add and edit but uses index 3 of the same permission key.
                // A slip with a tax invoice is always blocked; a sale slip with a receipt is
                // blocked unless SaleSaveUC_CLOSED_EDIT index 0 is granted.
                getServerToday(new SubRoutine() {
                    public void onInit(Object...args) {
                    }
                    public void onRoutine(Object ...args) {

                        int resultYn = 0;
                        boolean authDel = false;
                        boolean closedEditAuth = false;

                        if (mBizMode == BIZ_MODE_BUY) {
                            authDel = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 3);
                        } else {
                            authDel = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 3);
                            closedEditAuth = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                        }

                        if (authDel) {

                            // The do { } while (false) block gives a breakable block: with m_TaxYn
                            // false, m_ReceiptYn true and no closed-edit right, resultYn first
                            // becomes 1, then is reset to 0 and the loop breaks, so no dialog
                            // opens.
                            do {
                                if (m_TaxYn) {
                                    ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 삭제를 할 수 없습니다.");
                                } else {
                                    resultYn = 1;
                                }
                                if (resultYn == 0) break;

                                if (mBizMode == BIZ_MODE_SALE && m_ReceiptYn && !closedEditAuth) {
                                    ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 삭제할 권한이 없습니다.");
                                    resultYn = 0;
                                    break;
                                }
                            } while (false);
                        } else {
                            ViewUtil.msgBox(SaleEditAct.this, "전표 삭제 권한이 없습니다.");
                        }

                        if (resultYn != 0) {
                            // Shows the cached delete confirmation (id 2); its handler deletes
                            // whatever line mListCurPos points to when "예" is tapped.
                            showDialog(2);
                        }
                    }
                    public void onDestory() {}
                });
                return true;
            case 2:
                startActOnProdDetail(mListCurPos);
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * The Activity creates each id's dialog once and caches it, so text chosen here (such as id
     * 0's message, which depends on whether the list is empty) reflects the state at first
     * creation only.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch(id){

            case 0:{
                mDonDuplClick.booleanValue();
                String strMsg = "정말 영수증을 인쇄하시겠습니까?";
                if (mArrList.size() == 0) {
                    strMsg = "인쇄 할 거래내역이 없습니다. 입금내역만 인쇄하시겠습니까?";
                }
                return new AlertDialog.Builder(SaleEditAct.this)
                        .setTitle("영수증")
                        .setMessage(strMsg)
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks the screen as not new before the Bluetooth setup that
                                // leads to PrintTask.
                                mNewData = false;
                                initBluetoothConnection();

                            }
                        })
                        .setNegativeButton("아니오", null)
                        .create();
            }

            case 1:{
                return new AlertDialog.Builder(SaleEditAct.this)
                        .setTitle("새전표")
                        .setMessage("정말 새전표를 입력하시겠습니까?")
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // hold = true keeps the customer and starts an empty slip for
                                // them.
                                clearScreen(true);	//화면을 지우고 새전표입력
                            }
                        })
                        .setNegativeButton("아니오", null)
                        .create();
            }

            case 2:{
                return new AlertDialog.Builder(SaleEditAct.this)
                    .setTitle("삭제")
                    .setMessage("정말 삭제하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the line at mListCurPos on the server; success then runs
                            // succedDel and the master check in DelTask_Mask.
                            DelTask task = new DelTask();
                            task.execute(mArrList.get(mListCurPos));
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();
            }

            // Shown when a sale slip has no lines and no payments, or when a buy slip has no
            // lines.
            case 4: {
                return new AlertDialog.Builder(SaleEditAct.this)
                        .setTitle("영수증")
                        .setMessage("거래 내역과 입금 내역이 없습니다.")
                        .setPositiveButton("확인", null)
                        .create();
            }

            case 5:{
                return new AlertDialog.Builder(SaleEditAct.this)
                    .setTitle("알림")
                    .setMessage("거래명세표 이메일을 발행 하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sendReceiptEmail();
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();
            }

            // Runs the same delete as id 2; its message warns that the tax invoice must be removed
            // separately.
            case 6:{
                return new AlertDialog.Builder(SaleEditAct.this)
                    .setTitle("삭제")
                    .setMessage("선택된 전표자료는 계산서가 발행되었습니다.\n계산서는 따로 삭제하셔야 됩니다.\n전표만 삭제 하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DelTask task = new DelTask();
                            task.execute(mArrList.get(mListCurPos));
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();
            }

        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item ids 0 to 7 match the MENU_ constants; all are added here, and onPrepareOptionsMenu
        // decides which are visible each time the menu opens.
        menu.add(0, 0, 0, "거래내역");
        menu.add(0, 1, 0, "업체정보");
        menu.add(0, 2, 0, "상품조회");
        menu.add(0, 3, 0, "정렬");
        menu.add(0, 4, 0, "사업장 출고");
        menu.add(0, 5, 0, "바코드 스캐너 연결");
        menu.add(0, 6, 0, "거래명세표 이메일 발행");
        menu.add(0, 7, 0, "세금계산서 발행");
        return super.onCreateOptionsMenu(menu);
    }

   @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //사업장 출고 메뉴: 매입이면서 사업장 출고를 사용하고 자료가 있는 경우에만
        if ((mBizMode == BIZ_MODE_BUY)
            && myapp.getUseOfficeRelease()
            && mArrList.size() > 0) {
                // Office release appears only in buy mode with the office-release option on and at
                // least one line, because OfficeReleaseTask copies these buy lines.
                menu.findItem(4).setVisible(true);
        } else {
            menu.findItem(4).setVisible(false);
        }

        //바코드 스캐너 사용시
        if (myapp.isUseScanner()) {
            menu.findItem(5).setVisible(true);
        } else {
            menu.findItem(5).setVisible(false);
        }

        //매출에서 자료 존재하면...
        if (mBizMode == BIZ_MODE_SALE && mArrList.size() > 0) {
            // Email statements and tax invoices share one condition: sale mode with at least one
            // line.
            menu.findItem(6).setVisible(true);
        } else {
            menu.findItem(6).setVisible(false);
        }

        //매출에서 자료 존재하면...
        if (mBizMode == BIZ_MODE_SALE && mArrList.size() > 0) {
            menu.findItem(7).setVisible(true);
        } else {
            menu.findItem(7).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case calls the handler for that menu id; the base class is still called afterwards.
        switch (item.getItemId()) {
            case 0:
                startActOnFindSale();
                break;
            case 1:
                startActOnCustDetail();
                break;
            case 2:
                startActOnProdList();
                break;
            case 3:
                // true makes sortMainList show its messages.
                sortMainList(myComparator_pname, true);
                break;
            case 4:
                setOfficeReleaseDate();
                break;
            case 5:
                if (myapp.isUseScanner()) {
                    myapp.scannerConnect(false);
                }
                break;
            case 6:
                // Opens the email confirmation (id 5), which calls sendReceiptEmail.
                showDialog(5);
                break;
            case 7:
                startTaxListAct();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every child's RESULT_CANCELED is ignored here, so the cases below see RESULT_OK or
		// custom codes such as 1, which the edit screen returns for a deletion.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// A line added by SaleEditProdAct comes back as a TblSale. is_same_existed says whether it
		// was merged into an existing line (the existed_* extras sent by startActOnAdd).
		case 0: // 판매등록 후 결과반환
			TblSale tsale = (TblSale)intent.getExtras().getParcelable("tblsale");		
			boolean sameExisted = intent.getBooleanExtra("is_same_existed", false);
			//최초 등록시 idx와 dealno, seq를 가져간다.
			if (mArrList.size()==0) {
				//판매
				if (mBizMode==BIZ_MODE_SALE) {
					// On the first line of a new sale slip, the server's master id (tsale.code
					// parsed as a decimal int), deal number and sequence are adopted so later adds
					// join the same slip; a non-numeric code throws NumberFormatException.
					mMidx = Integer.parseInt(tsale.code);
					mDealListNo = tsale.deallistno;
					mSeq = tsale.seq;
				}
				// The storehouse is locked once the slip has a line, so every line shares one
				// storehouse.
				mSpinSHouse.setEnabled(false);
			}
			if (sameExisted) {
				SaleEditMainItem sitem;
				for (int i = 0; i < mArrList.size(); i++) {
					sitem = mArrList.get(i);
					// The merged line is found by master code plus sequence, and its quantities
					// and amounts are replaced with the combined values from the edit screen.
					if (sitem.code.equals(tsale.code)&&sitem.seq==tsale.seq) {
						sitem.qnt = tsale.qnt;						//수량
						sitem.boxqnt = tsale.boxqnt;        		//수량
						sitem.piceqnt = tsale.piceqnt;        		//수량
						sitem.amt = tsale.amount;					//금액
						sitem.tax = tsale.tax;						//세액						
						sitem.dc = tsale.dc;						//할인금액
						sitem.total = tsale.total;					//공급금액							
						sitem.bigo = tsale.bigo;                 	//비고							
						mListAdapt.notifyDataSetChanged();
						mLstvMain.setSelection(i);
						break;
					}
				}
			} else {
				// Otherwise the result becomes a new row at the end of the list, and the list
				// scrolls to it.
				SaleEditMainItem sitem = new SaleEditMainItem(tsale.code, tsale.pcode,
					tsale.pname, tsale.pnorm, intent.getStringExtra("barcode"), tsale.price,
					tsale.qnt, tsale.boxqnt, tsale.piceqnt, tsale.amount, tsale.tax,
					tsale.dc, tsale.total, tsale.bigo,tsale.code2, tsale.unit, tsale.taxlistno,
					tsale.tax_type,tsale.seq, tsale.receipt_yn,
					tsale.slip_type, tsale.slip_type_name, tsale.origin_midx, tsale.origin_seq,
					mBizMode, tsale.set_type);
				mArrList.add(sitem);
				mListAdapt.notifyDataSetChanged();
				// 판매할 상품 리스트 자동아래로
				mLstvMain.setSelection(mArrList.size() - 1);
			}
			//판매금액합계
			mBalance += tsale.total;
			// tsale.total is added to mBalance in both modes and in both the merge and new-row
			// cases before the totals are redrawn.
			dispTotal(true);
			//다중상품선택모드
			if (mMultiIndex != -1) {
				// Multi-select continues: with 3 products, index 0 came back, so index 1 and then
				// 2 are opened with barcode type 0 and autosave on; the return of index 2 moves
				// past the end and clears the mode. If one of these screens is cancelled, the
				// early return above leaves mMultiIndex and mSelectedProds as they are.
				mMultiIndex++;
				if (mMultiIndex < mSelectedProds.length) {
					startActOnAdd((TblProd)mSelectedProds[mMultiIndex], 0, true);
				} else {
					//다중상품선택모드 종료
					mMultiIndex = -1;
					mSelectedProds = null;
				}
			}
			break;
		// Result of editing the line at mListCurPos: RESULT_OK replaces its fields, and 1 means
		// the edit screen deleted it.
		case 1: //리스트 아이템 선택 변경등록 후 결과반환
			if (mListCurPos == -1) {
				Toast.makeText(this, "ERR: INVALID_POSITION " + Integer.toString(mListCurPos),
					Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultCode == RESULT_OK) {
				// Balance change in sale mode: an old total of 10,000 and a new one of 12,000 give
				// curTotal 2,000, which is added to mBalance. It is read before the fields below
				// are overwritten.
				double curTotal; // 변경 전후 공급금액의 차이
				Bundle bundle = intent.getExtras();				
				TblSale tbuysale = (TblSale)bundle.getParcelable("tblsale");	
				curTotal = tbuysale.total - mArrList.get(mListCurPos).total; 				
				SaleEditMainItem sitem = mArrList.get(mListCurPos);								
				sitem.pcode = tbuysale.pcode;						//상품코드
				sitem.prodName = tbuysale.pname;                 	//상품명
				sitem.prodNorm = tbuysale.pnorm;					//규격				
				sitem.barCode = intent.getStringExtra("barcode");
				sitem.price = tbuysale.price;						//단가
				sitem.qnt = tbuysale.qnt;							//수량
				sitem.boxqnt = tbuysale.boxqnt;						//수량
				sitem.piceqnt = tbuysale.piceqnt;					//수량
				sitem.amt = tbuysale.amount;						//금액
				sitem.tax = tbuysale.tax;							//세액
				sitem.total = tbuysale.total;						//공급금액
				sitem.bigo = tbuysale.bigo;							//비고
				sitem.dc = tbuysale.dc;		//할인금액
				
				// The item is changed in place, so notifying the adapter is enough to redraw the
				// row.
				mListAdapt.notifyDataSetChanged();
				
				//판매금액합계
				if (mBizMode == BIZ_MODE_SALE) {
					mBalance += curTotal;
				}
				dispTotal(true);
				//WebLog로 로그기록 해야 한다.
				if (myapp.getUseSlipLog()) {
					// Edit logging is two steps: the "0" entry with the before image (mPreItem) is
					// written first, and when the server answers "[ok]" the callback writes the
					// "1" entry with the edited line and the returned id. A reply such as
					// "[ok];id=abc" splits on ";" and then "=", giving "abc".
					WebLog weblog = new WebLog(myapp, new WebLog.OnResultListener() {
						@Override
						public void OnResult(WebLog weblog, String rv, Object[] objs) {
							// objs is the Object array given to the first write (edited item and
							// date); without it there is nothing to write for the second step.
							if (objs == null) return;
							SaleEditMainItem rsitem = (SaleEditMainItem)objs[0];
							String dt = (String)objs[1];
							//에러가 없을 경우에만 로그 기록
							if (rv.startsWith("[ok]")) {
								//성공적이면 로그 고유번호(UUID,Sync ID) 로 취득
								String uuidParse[] = rv.split(";");								
								String uuid = uuidParse[1].toString().split("=")[1].toString();
								if (mBizMode == BIZ_MODE_BUY) {
									weblog.writeBuyLog("1", rsitem.code, String.valueOf(rsitem.seq), 
										ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
										rsitem.pcode, Double.toString(rsitem.qnt),	Double.toString(rsitem.price),
										Double.toString(rsitem.amt), Double.toString(rsitem.tax), Double.toString(rsitem.dc),
										Double.toString(rsitem.total), dt, mMyDeviceName,
										mMyMAC, mMyIP, uuid, null);
								} else {
									weblog.writeSaleLog("1", rsitem.code, String.valueOf(rsitem.seq),
										ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
										rsitem.pcode, Double.toString(rsitem.qnt),	Double.toString(rsitem.price),
										Double.toString(rsitem.amt), Double.toString(rsitem.tax), Double.toString(rsitem.dc),
										Double.toString(rsitem.total), dt, mMyDeviceName, mMyMAC, mMyIP, uuid, null);
								}
							}
						}
					});
					//필요한 데이터를 objs에 담아 보낸다.
					if (mBizMode == BIZ_MODE_BUY) {
						// The extra array goes to the callback above as objs: [0] the edited line,
						// [1] the slip date.
						weblog.writeBuyLog("0", mPreItem.code, String.valueOf(mPreItem.seq),
							ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
							mPreItem.pcode, Double.toString(mPreItem.qnt), Double.toString(mPreItem.price),
							Double.toString(mPreItem.amt), Double.toString(mPreItem.tax), Double.toString(mPreItem.dc),
							Double.toString(mPreItem.total), mTxtDate.getText().toString(), mMyDeviceName,
							mMyMAC, mMyIP, "", new Object[]{mArrList.get(mListCurPos), mTxtDate.getText().toString()});
					} else {
						weblog.writeSaleLog("0", mPreItem.code, String.valueOf(mPreItem.seq),
							ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
							mPreItem.pcode, Double.toString(mPreItem.qnt), Double.toString(mPreItem.price),
							Double.toString(mPreItem.amt), Double.toString(mPreItem.tax), Double.toString(mPreItem.dc),
							Double.toString(mPreItem.total), mTxtDate.getText().toString(), mMyDeviceName,
							mMyMAC, mMyIP, "", new Object[]{mArrList.get(mListCurPos), mTxtDate.getText().toString()});
					}
				} //if (myapp.getUseSlipLog()) {
			} else if (resultCode == 1) { // 삭제된 경우
				// A deleted line is removed from the list only after the "2" log entry succeeds
				// when logging is on; if logging fails, the row stays and an error dialog is
				// shown.
				WebLog weblog = new WebLog(myapp, new WebLog.OnResultListener() {
					@Override
					public void OnResult(WebLog log, String result, Object[] objs) {
						if (!result.startsWith("[ok]")) {
							new AlertDialog.Builder(SaleEditAct.this).setTitle("알림")
							.setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
							.setPositiveButton("확인", null )
							.show();
							return;
						} else {
							succedDel();
						}
					}
				});
				// Without logging, the row is removed right away by succedDel.
				if (myapp.getUseSlipLog()) { //사용할 때만 로그기록
					if (mBizMode == BIZ_MODE_BUY) {						
						weblog.writeBuyLog("2", mPreItem.code, String.valueOf(mPreItem.seq),
							ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
							mPreItem.pcode,	Double.toString(mPreItem.qnt), Double.toString(mPreItem.price),
							Double.toString(mPreItem.amt), Double.toString(mPreItem.tax), Double.toString(mPreItem.dc),
							Double.toString(mPreItem.total), mTxtDate.getText().toString(), mMyDeviceName,
							mMyMAC, mMyIP, "", new Object[]{mArrList.get(mListCurPos), mTxtDate.getText().toString()});
					} else {
						weblog.writeSaleLog("2", mPreItem.code, String.valueOf(mPreItem.seq),
							ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
							mPreItem.pcode,	Double.toString(mPreItem.qnt), Double.toString(mPreItem.price),
							Double.toString(mPreItem.amt), Double.toString(mPreItem.tax), Double.toString(mPreItem.dc),
							Double.toString(mPreItem.total), mTxtDate.getText().toString(), mMyDeviceName,
							mMyMAC, mMyIP, "", new Object[]{mArrList.get(mListCurPos), mTxtDate.getText().toString()});
					}
				} else {
					//해당 라인 삭제후 처리
					succedDel();
				} //if (myapp.getUseSlipLog()) {
			} // if (resultCode == RESULT_OK) {
			break;
		case 2: // 거래처 등록 후 결과반환
			// A customer was chosen: the tag sequence fills the box without tripping the watcher,
			// the balance for the current mode comes from the record, and an empty-key load
			// fetches this customer's slip for the current date.
			mTblCust = (TblCust) intent.getExtras().getParcelable("tblcust");
			mEdtCName.setTag(null);
			mEdtCName.setText(mTblCust.compalias);
			mEdtCName.setTag(mTblCust.code);
			mBalance = mTblCust.getBaln(mBizMode);  //현재 미수금(연체금) 반환
			queryList("");
			break;
		case 3: // 상품선택 후 결과반환
			// Multi-select starts the add chain at index 0 with the barcode type the search
			// returned; the rest continue from the request-0 case with type 0.
			if (intent.getBooleanExtra("multi_selected", false)) {
				mSelectedProds = intent.getExtras().getParcelableArray("tblprod_multi");
				mMultiIndex = 0;
				startActOnAdd((TblProd)mSelectedProds[0], intent.getIntExtra("barcodetype", 0), true);
			} else {
				mSelectedProds = null;
				mMultiIndex = -1;
				startActOnAdd((TblProd) intent.getExtras().getParcelable("tblprod"),
					intent.getIntExtra("barcodetype", 0), false);
			}						
			break;
		// The sale list returned a slip, which is loaded the same way as an intent at creation.
		case 4: // 외상/입금/지불/정산 등록 결과반환
			resultSaleList(intent);
			break;
		case 5: // from startActivityForResult about bluetooth device
			// Bluetooth was turned on at our request, so printing setup continues.
			if (resultCode == RESULT_OK) {
				initPrintSetting();
			} else {
				Toast.makeText(this, "블루투스 장치에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			break;
		case 6: // from startActivityForResult about print preview
			//영수증 인쇄 확인 후 
			if (resultCode == RESULT_OK) {
				// OK prints through PrintTask; any other non-cancel code shows the "print
				// cancelled" toast.
				new PrintTask().execute();
			} else {
				Toast.makeText(this, "영수증 출력이 취소되었습니다.", Toast.LENGTH_SHORT).show();
			}
			break;
		case 7:
			// Back from payments: the balance may have changed, so it is reloaded from the server
			// in the background.
			new TaskCurnBalnUpdate().execute(); //백그라운드 실행
			break;
		case 8:
			if (resultCode == RESULT_OK) {
				// A tax invoice may have been issued, so the current slip is reloaded with an
				// empty key to refresh m_TaxYn and the lines.
				queryList("");
			}
			break;
		// The key "android.speech.extra.RESULTS" is RecognizerIntent.EXTRA_RESULTS; the top-ranked
		// match is put in the customer box and searched as if typed.
		case 9: {//거래처 찾는 음성 결과를 액티비티에서 받음
			ArrayList<String> matches =
				intent.getStringArrayListExtra("android.speech.extra.RESULTS");
			String[] mStringArray = new String[matches.size()];
			matches.toArray(mStringArray);
			mEdtCName.setText(""+mStringArray[0]);
			startActOnFindCust(false);
			break;
		}
		// Same as the customer case, but for the product box and product search.
		case 10: {//제품찾는 음성 결과를 액티비티에서 받음
			ArrayList<String> matches =
				intent.getStringArrayListExtra("android.speech.extra.RESULTS");
			String[] mStringArray = new String[matches.size()];
			matches.toArray(mStringArray);
			mEdtPName.setText(""+mStringArray[0]);
			startActOnFindProd();
			break;
		}

		}
	}
	
/**
 * Starts the platform speech recognizer in free-form mode with up to 20 results in the default
 * locale; the request code (9 or 10) tells onActivityResult which box gets the text.
 */
private void voice(String status) { //음성인식
		
		String prompt;
		int requestCode;
		
		// Reference comparison: it matches because the caller passes the literal "CUST", and
		// identical literals are the same interned object; any other string takes the product
		// branch.
		if (status == "CUST") {
			prompt = "거래처 검색 조건을 말해주세요";
			requestCode = 9;
		} else {
			prompt = "상품 검색 조건을 말해주세요";
			requestCode = 10;
		}

		Intent intent = new Intent(
		RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
		RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 20);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

		startActivityForResult(intent, requestCode);
		

	}

	/**
	 * Expects the field in yyyy-MM-dd form: characters 0-3 are the year, 5-6 the month and 8-9 the
	 * day. The month is lowered by one for the 0-based DatePicker, so "03" opens on March.
	 */
	private void callDatePicker(final TextView mTxtDate) {
		String dt = mTxtDate.getText().toString();		
		final int mYear = Integer.parseInt(dt.substring(0, 4));
		final int mMonth = Integer.parseInt(dt.substring(5, 7)) - 1;
		final int mDay = Integer.parseInt(dt.substring(8, 10));
		// The parameter shadows the field; the only caller passes the field itself, so this
		// assignment changes nothing in practice.
		this.mTxtDate = mTxtDate;
		new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();		
	}
	
	/**
	 * Click handler for the date text, new-slip, pay and voice buttons, chosen by view id.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.txt_date:
			callDatePicker(mTxtDate);
			break;		
		case R.id.btn_new:
			// With lines present the user must confirm (dialog 1); with none, the screen is reset
			// anyway after a notice.
			if (mArrList.size() != 0) {
				showDialog(1);
			} else {
				Toast.makeText(this, "이미 새전표 상태입니다.", Toast.LENGTH_LONG).show();
				clearScreen(true);
			}
			break;
		// Opens payments after the permission check in startActOnRecv.
		case R.id.btn_pay:
			//미수취금액 조회후 넘기기						
			startActOnRecv();
			break;
		case R.id.cust_voice:
			voice("CUST");
			break;
		case R.id.prod_voice:
			voice("PROD");
			break;
		}
	}

    /**
     * Opens SaleEditProdAct to add one product after the date check. The SubRoutine stores the
     * product, barcode type and autosave flag in init, because getServerToday may run it later,
     * after a server round trip.
     */
    private void startActOnAdd(TblProd tp, int barcodeType, boolean isAutoSave) {
        getServerToday(
            new SubRoutine() {
                private TblProd mm_tprod;
                private int mm_barcodetype;
                private boolean mm_isAutoSave;

                @Override
                public void onInit(Object... args) {
                    mm_tprod = (TblProd)args[0];
                    mm_barcodetype = (Integer)args[1];
                    mm_isAutoSave = (Boolean)args[2];
                }

                @Override
                public void onRoutine(Object... args) {
                    // Slip type 0 is the only type that allows merging a product into an existing
                    // line; parseInt throws if the spinner's code is not numeric.
                    boolean isccd = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip)) == 0;  //일반출고
                    boolean permit;
                    boolean closedEdit;
                    if (mBizMode == BIZ_MODE_BUY) {
                        permit = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 1);
                        closedEdit = false;
                    } else {
                        permit = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 1);
                        closedEdit = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                    }
                    boolean isExecutable = true;

                    // Add permission is index 1 of the mode's key. A tax invoice always blocks; in
                    // sale mode a receipt blocks unless closed-edit (index 0) is granted.
                    if (permit) {
                        if (m_TaxYn) {
                            ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 추가를 할 수 없습니다.");
                            isExecutable = false;
                        }
                        if (isExecutable) {
                            if (mBizMode == BIZ_MODE_SALE) {
                                if (m_ReceiptYn && closedEdit == false) {
                                    ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 추가할 권한이 없습니다.");
                                    isExecutable = false;
                                }
                            }
                        }
                    } else {
                        ViewUtil.msgBox(SaleEditAct.this, "전표 추가 권한이 없습니다.");
                        isExecutable = false;
                    }

                    if (!isExecutable)
                        return;

                    //설정에 따라 동일 상품 품목이 있으면 합산 처리
                    String code = null;
                    // Values of an existing line with the same product; they stay at their
                    // defaults unless a merge target is found.
                    String code2 = null;
                    int seq = 0;
                    double qnt = 0;
                    double box = 0;
                    double pice = 0;
                    double amt = 0;
                    double tax = 0;
                    double dc = 0;
                    double total = 0;
                    String bigo = null;
                    boolean isConsolid = false;

                    // On an empty sale slip, mMidx is reset to -1 so SaleEditProdAct creates a new
                    // master instead of adding to an old one.
                    if (mArrList.size() == 0) {
                        if (mBizMode == BIZ_MODE_SALE) mMidx = -1;
                    } else if (isccd) {
                        // With the sale_samepcode_sum pref on and slip type 0, the first line with
                        // the same product code is chosen; its quantities and amounts go out as
                        // existed_* extras so the edit screen can add to them.
                        if (mSharePref.getBoolean("sale_samepcode_sum", false)) {
                            for (int i=0; i < mArrList.size(); i++) {
                                SaleEditMainItem sem = mArrList.get(i);
                                if (sem.pcode.equals(mm_tprod.code)) {
                                    code = sem.code;
                                    seq = sem.seq;
                                    qnt = sem.qnt;
                                    box = sem.boxqnt;
                                    pice = sem.piceqnt;
                                    amt = sem.amt;
                                    tax = sem.tax;
                                    dc = sem.dc;
                                    total = sem.total;
                                    bigo = sem.bigo;
                                    code2 = sem.code2;
                                    isConsolid = true;
                                    break;
                                }
                            }
                        }
                    }

                    Intent it = new Intent(SaleEditAct.this, SaleEditProdAct.class);
                    it.putExtra("bizmode", mBizMode);
                    // 'A' is sent as a char extra and marks add mode; startActOnEdit sends 'E'.
                    it.putExtra("saveMode", 'A');
                    it.putExtra("is_same_existed", isConsolid);
                    if (isConsolid) {
                        it.putExtra("existed_code",  code);
                        it.putExtra("existed_seq",   seq);
                        it.putExtra("existed_qnt",   qnt);
                        it.putExtra("existed_box",   box);
                        it.putExtra("existed_pice",  pice);
                        it.putExtra("existed_amt",   amt);
                        it.putExtra("existed_tax",   tax);
                        it.putExtra("existed_dc",    dc);
                        it.putExtra("existed_total", total);
                        it.putExtra("existed_bigo",  bigo);
                        it.putExtra("existed_code2", code2);
                    }
                    it.putExtra("dealdate", mTxtDate.getText().toString());
                    it.putExtra("scode",    ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
                    it.putExtra("tblcust",  mTblCust);
                    it.putExtra("tblprod",  mm_tprod);
                    it.putExtra("barcodetype", mm_barcodetype);
                    it.putExtra("is_autosave", mm_isAutoSave);
                    // Master id, deal number and sequence from the first add (or -1, "" and 0 for
                    // a new slip) tell the edit screen which slip to append to.
                    it.putExtra("midx",       mMidx);
                    it.putExtra("deallistno", mDealListNo);
                    it.putExtra("seq",        mSeq);
                    it.putExtra("balance",    mBalance);
                    it.putExtra("slip_type",  ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                    it.putExtra("slip_type_name",ViewUtil.getSpinTextName(mSpinSlip));

                    // Request 0; the result is handled in the add case of onActivityResult.
                    startActivityForResult(it, 0);
                }

                @Override
                public void onDestory() {
                }
            }
        .init(tp, barcodeType, isAutoSave));
    }

    /**
     * Opens a line for editing after the date check, with edit permission at index 2 and the same
     * tax and receipt blocks as adding.
     */
    private void startActOnEdit(int position) {
        getServerToday(
        new SubRoutine() {
            private int mm_position;

            @Override
            public void onInit(Object... args) {
                mm_position = (Integer)args[0];
            }

            @Override
            public void onRoutine(Object... args) {
                boolean permit;
                boolean closedEdit;
                if (mBizMode == BIZ_MODE_BUY) {
                    permit     = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 2);
                    closedEdit = false;
                } else {
                    permit     = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 2);
                    closedEdit = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }

                boolean isExecutable = true;

                if (permit) {
                    if (m_TaxYn) {
                        ViewUtil.msgBox(SaleEditAct.this,
                                "(세금)계산서가 발행된 전표는 수정을 할 수 없습니다.");
                        isExecutable = false;
                    }
                    if (isExecutable) {
                        if (mBizMode == BIZ_MODE_SALE) {
                            if (m_ReceiptYn && closedEdit == false) {
                                ViewUtil.msgBox(SaleEditAct.this,
                                        "명세서 발행 된 자료를 수정할 권한이 없습니다.");
                                isExecutable = false;
                            }
                        }
                    }
                } else {
                    ViewUtil.msgBox(SaleEditAct.this,
                            "전표 수정 권한이 없습니다.");
                    isExecutable = false;
                }

                if (!isExecutable)
                    return;

                // Lines with pcode "1" cannot be edited here and only get a message.
                if (mArrList.get(mm_position).pcode.equals("1")) {
                    ViewUtil.msgBox(SaleEditAct.this, "임의 등록 상품은 천년경원3CS(PC)에서만 수정이 가능합니다.");
                    return;
                }

                // Stored before the edit screen opens, because the request-1 result updates or
                // removes the line at this position.
                mListCurPos = mm_position;

                SaleEditMainItem	sem = mArrList.get(mm_position);

                if (myapp.getUseSlipLog()) {
                    // A clone is needed because the request-1 result overwrites the list item's
                    // fields in place; the clone keeps the before values for the "0" or "2" log
                    // entry.
                    mPreItem = (SaleEditMainItem) sem.clone();
                }

                Intent it = new Intent(SaleEditAct.this, SaleEditProdAct.class);
                it.putExtra("bizmode", mBizMode);
                it.putExtra("saveMode", 'E');
                it.putExtra("salecode", sem.code);
                it.putExtra("seq",      sem.seq);
                it.putExtra("dealdate", mTxtDate.getText().toString());
                it.putExtra("tblcust",  mTblCust);
                it.putExtra("balance",   mBalance);
                // The tax and receipt flags go to the edit screen so it can apply the same limits.
                it.putExtra("taxyn",     m_TaxYn);
                it.putExtra("receiptyn", m_ReceiptYn);

                // Request 1; handled in the edit case of onActivityResult.
                startActivityForResult(it, 1);
            }

            @Override
            public void onDestory() {
            }
        }
        .init(position));
    }

    private void startActOnRecv() {

        // && binds tighter than ||, so this reads (sale and no sale right) or (buy and no buy
        // right), each at index 0 of its own key.
        if (mBizMode == BIZ_MODE_SALE && !myapp.newAuthz.GetValue("RecvPayManageUC_SALE", 0)
                || (mBizMode == BIZ_MODE_BUY  && !myapp.newAuthz.GetValue("RecvPayManageUC_BUY" , 0))) {
            Toast.makeText(this,
                    "해당 메뉴의 사용권한이 없습니다", Toast.LENGTH_SHORT).show();
            return;
        }

        callRecvList();
    }

    /**
     * Opens RecvListAct for payments. Both branches wait for a valid date through checkDate; an
     * empty slip first asks whether to record a payment against the existing balance only.
     */
    private void callRecvList() {
        if (mArrList.size() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("입금")
                    .setMessage("거래내역이 입력되지 않았습니다. 미수금 입금을 등록하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            checkDate(
                                    new SubRoutine() {
                                        @Override
                                        public void onInit(Object... args) {
                                        }

                                        @Override
                                        public void onRoutine(Object... args) {
                                            Intent it = new Intent(SaleEditAct.this, RecvListAct.class);
                                            it.putExtra("bizmode", mBizMode);
                                            it.putExtra("dealdate", mTxtDate.getText().toString());
                                            it.putExtra("ccode", mTblCust.code);

                                            it.putExtra("midx", mMidx);
                                            it.putExtra("deallistno", mDealListNo);

                                            // An empty slip sends saletot as the int 0 and no
                                            // taxtot; the other branch sends double totals and the
                                            // tax.
                                            it.putExtra("saletot", 0);

                                            // The balance shown in the payment screen comes from
                                            // the customer record's field for the mode, not from
                                            // mBalance.
                                            it.putExtra("curbaln", (mBizMode == BIZ_MODE_BUY) ?
                                                    mTblCust.curn_baln_buy :
                                                    mTblCust.curn_baln_sale);

                                            startActivityForResult(it, 7);
                                        }

                                        @Override
                                        public void onDestory() {
                                        }
                                    });
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .show();
        } else {
            checkDate(
                    new SubRoutine() {
                        @Override
                        public void onInit(Object... args) {
                        }

                        @Override
                        public void onRoutine(Object... args) {
                            Intent it = new Intent(SaleEditAct.this, RecvListAct.class);
                            it.putExtra("bizmode", mBizMode);
                            it.putExtra("dealdate", mTxtDate.getText().toString());
                            it.putExtra("ccode", mTblCust.code);

                            it.putExtra("midx", mMidx);
                            it.putExtra("deallistno", mDealListNo);

                            // Sum of line totals and the rounded sum of line taxes from the
                            // helpers below.
                            it.putExtra("saletot", getTotalAmount());
                            it.putExtra("taxtot", getTaxAmount());

                            it.putExtra("curbaln", (mBizMode == BIZ_MODE_BUY) ?
                                    mTblCust.curn_baln_buy :
                                    mTblCust.curn_baln_sale);

                            startActivityForResult(it, 7);
                        }

                        @Override
                        public void onDestory() {
                        }
                    });
        }
    }

    /**
     * The typed text is sent as the search string only while no customer is chosen (tag null);
     * after a pick, the search opens without it. A scan passes isUseBarcode = true.
     */
    private void startActOnFindCust(Boolean isUseBarcode) {
        Intent it = new Intent(SaleEditAct.this, CustFindAct.class);
        it.putExtra("bizmode", mBizMode);
        it.putExtra("use_barcode", isUseBarcode);
        if (mEdtCName.getTag() == null)
            it.putExtra("input_str", mEdtCName.getText().toString());
        it.putExtra("get_fulldata", true);
        startActivityForResult(it, 2);
    }

    /**
     * Product search after the date check and the same add permission as startActOnAdd. For the
     * usual slip types it also enforces the customer's credit limit, then opens ProdFindAct; slip
     * codes 10 and 11 open SaleFindAct instead. Both return under request 3.
     */
    private void startActOnFindProd() {
        getServerToday(
        new SubRoutine() {
            @Override
            public void onInit(Object... args) {
            }

            @Override
            public void onRoutine(Object... args) {
                boolean permit;
                boolean closedEdit;
                if (mBizMode == BIZ_MODE_BUY) {
                    permit = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 1);
                    closedEdit = false;
                } else {
                    permit = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 1);
                    closedEdit = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }

                boolean isExecutable = true;

                if (permit) {
                    if (m_TaxYn) {
                        ViewUtil.msgBox(SaleEditAct.this,
                                "(세금)계산서가 발행된 전표는 추가를 할 수 없습니다.");
                        isExecutable = false;
                    }
                    if (isExecutable) {
                        if (mBizMode == BIZ_MODE_SALE) {
                            if (m_ReceiptYn && closedEdit == false) {
                                ViewUtil.msgBox(SaleEditAct.this,
                                        "명세서 발행 된 자료를 추가할 권한이 없습니다.");
                                isExecutable = false;
                            }
                        }
                    }
                } else {
                    ViewUtil.msgBox(SaleEditAct.this, "전표 추가 권한이 없습니다.");
                    isExecutable = false;
                }

                if (!isExecutable)
                    return;

                // Codes 10 and 11 skip the credit check and go to SaleFindAct, because isccd, and
                // with it goProdFindAct, is false for them.
                int code = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                boolean isccd = (code != 10
                        && code != 11);  //일반출고

                boolean goProdFindAct = isccd;

                if (isccd) {
                    String preWarn = "";

                    // salestop 2 or a limit of 0 means no limit is checked.
                    if (mTblCust.salestop == 2) {
                        //미사용
                    } else if (mTblCust.limitbaln == 0) {
                        //미사용
                    } else {
                        double curBaln = mBalance;

                        // The check uses mBalance: with a limit of 1,000,000 and a balance of
                        // 1,200,000, a non-admin is stopped here.
                        if (curBaln > mTblCust.limitbaln) {
                            preWarn = "" + mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되어 더 이상 자료를 입력할 수 없습니다.";
                        }
                    }

                    if (preWarn.length() > 0) {
                        // An admin with isPermitAdminSalestop gets a warning toast instead and may
                        // continue.
                        if (myapp.isAdmin() && myapp.isPermitAdminSalestop()) {
                            preWarn = "" + mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되었지만 "
                                            +"환경설정에 의해 관리자는 처리가능합니다.";
                            Toast.makeText(SaleEditAct.this, preWarn, Toast.LENGTH_LONG).show();
                            goProdFindAct = true;
                        } else {
                            ViewUtil.msgBox(SaleEditAct.this, preWarn);
                            return;
                        }
                    }
                }

                if (goProdFindAct) {
                    Intent it = new Intent(SaleEditAct.this, ProdFindAct.class);

                    it.putExtra("bizmode", mBizMode);
                    it.putExtra("ccode", mTblCust.code);
                    // Multi-select follows the sale_multiprod pref; the result comes back with
                    // multi_selected and tblprod_multi.
                    it.putExtra("multi_select", mSharePref.getBoolean("sale_multiprod", false));
                    if (mEdtPName.getTag() == null)
                        it.putExtra("input_str", mEdtPName.getText().toString());
                    it.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
                    it.putExtra("get_fulldata", true);
                    it.putExtra("showstock",   mIsShowStock);
                    it.putExtra("sthouse",     Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse)));
                    // call_act 1 and the storehouse code tell ProdFindAct which caller and stock
                    // location to use; the storehouse code must be numeric for Integer.valueOf.
                    it.putExtra("call_act",    1);

                    // REORDER_TO_FRONT brings back an existing search screen instead of stacking a
                    // new one.
                    it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivityForResult(it, 3);
                } else {
                    Intent it = new Intent(SaleEditAct.this, SaleFindAct.class);
                    it.putExtra("ccode",      mTblCust.code);
                    it.putExtra("cname",      mTblCust.compalias);
                    if (mEdtPName.getTag() == null)
                        it.putExtra("input_str", mEdtPName.getText().toString());
                    it.putExtra("find_type",  mSpinFindPType.getSelectedItemPosition());

                    it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivityForResult(it, 3);
                }

                //환경설정에 따라 검색어 초기화
                if (mSharePref.getBoolean("clear_search_word", false)) {
                    // The clear_search_word pref clears the box right after the search screen
                    // starts.
                    mEdtPName.setText("");
                }
            }

            @Override
            public void onDestory() {
            }
        });
    }

    /**
     * Opens the slip list for this customer and mode; a chosen slip returns under request 4 and is
     * loaded by resultSaleList.
     */
    private void startActOnFindSale() {
        Intent it = new Intent(SaleEditAct.this, SaleListAct.class);

        it.putExtra("tblcust",      mTblCust);
        it.putExtra("bizmode",      mBizMode);
        it.putExtra("useResult",   true);

        startActivityForResult(it, 4);
    }

    private void startActOnCustDetail() {
        if (mTblCust == null) {
            ViewUtil.msgBox(this, "먼저 거래처 입력후 정보조회가 가능합니다.");
            return;
        }

        Intent it = new Intent(SaleEditAct.this, CustDetailAct.class);
        it.putExtra("ccode", mTblCust.code);
        // 'V' opens the customer screen read-only.
        it.putExtra("saveMode", 'V');
        startActivity(it);
    }

    private void startActOnProdDetail(int position) {
        Intent it = new Intent(SaleEditAct.this, ProdDetailAct.class);
        it.putExtra("pcode", mArrList.get(position).pcode);
        it.putExtra("saveMode", 'V');
        startActivity(it);
    }

    /**
     * Opens the product list with no result expected.
     */
    private void startActOnProdList() {
        Intent i = new Intent(this, ProdListAct.class);
        startActivity(i);
    }

    /**
     * INVISIBLE rather than GONE keeps the space these views take, so the header and customer row
     * do not move when they are hidden or shown.
     */
    private void enableLayout(boolean enable) {
        int vMode;
        if (enable) {
            vMode = View.VISIBLE; 
        } else {
            vMode = View.INVISIBLE;
        }

        mTxtBalance.setVisibility(vMode);
        mLayoutFindProd.setVisibility(vMode);
        mLayoutListHead.setVisibility(vMode);
        mLayoutTot.setVisibility(vMode);
        mLayoutBtns.setVisibility(vMode);
        mLstvMain.setVisibility(vMode);
    }

    /**
     * Starts an empty slip: the master id and flags are cleared and the list is emptied. In sale
     * mode the balance is refreshed from the server, which requires mTblCust to be set.
     */
    private void clearScreen(boolean hold) {
        mMidx = -1;
        mNewData = true;
        mBalance = 0;
        m_TaxYn = false;
        m_ReceiptYn = false;

        if (mBizMode == BIZ_MODE_SALE) {
            new TaskCurnBalnUpdate().execute();
            // Uses the customer's cached balance now; TaskCurnBalnUpdate replaces it with the
            // refreshed value when it finishes.
            mBalance = mTblCust.getBaln(mBizMode);
        }

        // The storehouse can be changed again for a new slip, except for a non-admin with a fixed
        // default.
        if (myapp.isAdmin() || !myapp.getUseFixDefaultSCode())
            mSpinSHouse.setEnabled(true);

        // hold = false also clears the customer name and hides the work area.
        if (!hold) {
            mEdtCName.setText("");
            enableLayout(false);
        }

        // mListCurPos is reset with the list, so no later edit or delete points at a removed row.
        if (mArrList.size() != 0) {
            mListCurPos = -1;
            mArrList.clear();
            mListAdapt.notifyDataSetChanged();
        }

        dispTotal(true);
    }

    /**
     * Sum of line totals, sent to RecvListAct as the slip's sale total.
     */
    private double getTotalAmount() {
        double rst = 0;

        for (int i = 0; i < mArrList.size(); i++)
            rst = rst + mArrList.get(i).total;

        return rst;
    }

    private double getTaxAmount() {
        double rst = 0;

        for (int i = 0; i < mArrList.size(); i++)
            rst = rst + mArrList.get(i).tax;

        // The summed tax is rounded to the nearest whole unit: 100.4 + 200.3 = 300.7 gives 301.
        // Math.round returns a long, which is widened back to double.
        return Math.round(rst);
    }

    /**
     * Shows the work area and puts focus on the product box for the next search. The key is empty
     * to look up by customer and date, or a master id to load that slip.
     */
    private void queryList(String key) {
        enableLayout(true);
        mEdtPName.requestFocus();
        new LoadTask().execute(key);
    }

    private void startKisService() {
        if (myapp.PrinterOpen()) {
                startActElectronicSign();
        }
    }

    /**
     * Reads and checks the receipt layout: up to 3 lines of 4 fields, each with a name and a
     * width. A used field with width 0, or a line wider than 32 columns once separators are
     * counted, shows an error and returns false. Lines turned off are skipped, so their entries
     * keep older values (null at first); the print loops check the same _use flag and null.
     */
    private boolean printReadSetting() {
        for (int i = 0; i < mPrintFields.length; i++) {
            if (!mSharePref.getBoolean("receiptset_line" + (i+1) + "_use", true)) continue;

            String idx = String.valueOf(i+1);
            mPrintHeader[i] = mSharePref.getString("receiptset_line" +
                                                     idx + "_head", null);
            int totLen = 0;

            for (int j = 0; j < mPrintFields[i].length; j++) {
                String idx2 = String.valueOf(j+1);

                // Field names such as "seq", "pname" or "total" choose what PrintTask prints;
                // "none" leaves the slot empty.
                mPrintFields[i][j] = mSharePref.getString("receiptset_line" +
                                                            idx + "_f" + idx2, "none");

                // The width pref is stored as a string and parsed here; a non-numeric value throws
                // NumberFormatException.
                mPrintFieldSizes[i][j] =
                        Integer.parseInt(mSharePref.getString("receiptset_line" +
                                idx + "_f" + idx2 + "_size", "0"));

                if(!(mPrintFields[i][j].equals("none"))) {
                    if (mPrintFieldSizes[i][j] == 0) {
                        ViewUtil.msgBox(this, "<영수증 환경설정 오류>\n" + idx + "라인 항목" + idx2 + "의 글자수가 입력되지 않았습니다.");
                        return false;
                    }

                    totLen = totLen + mPrintFieldSizes[i][j];
                    // Each used field after the first slot adds one space: widths 4, 16 and 10
                    // give 4 + 17 + 11 = 32, which passes, while 4, 16 and 12 give 34, which
                    // fails.
                    if (j > 0) totLen++;  // 간격공백
                }
            }

            if(totLen > 32) {
                ViewUtil.msgBox(this, "<영수증 환경설정 오류>\n" + idx
                        + "라인의 글자수 설정이 최대길이(32)를 넘었습니다.(" + totLen
                        + ")\n※각 항목 사이에 빈칸 1칸씩 추가됨을 감안해야 합니다.");
                return false;
            }
        }

        // Records the last non-empty memo so trailing empty ones are not printed, while gaps
        // before it print as blank lines: with memos 1 and 3 set, the index is 2, and the output
        // is memo 1, a blank line, then memo 3.
        mPrintMemoLastIndex = -1;
        for (int i = 0; i < mPrintMemos.length; i++) {
            String idx = String.valueOf(i + 1);
            mPrintMemos[i] = mSharePref.getString("receiptset_memo" + idx, null);
            if (!TextUtils.isEmpty(mPrintMemos[i])) {
                mPrintMemoLastIndex = i;
            }
        }

        return true;
    }

    private String getMonetaryUnit(Double doubl) {
        return String.format("%,d", Math.round(doubl));
    }

    /**
     * Removes the line at mListCurPos after a confirmed delete; mListCurPos must still point at
     * that line. In sale mode its total is taken off mBalance before the row is removed.
     */
    private void succedDel() {
        Toast.makeText(this, getString(R.string.succ_del), Toast.LENGTH_SHORT).show();

        if (mBizMode == BIZ_MODE_SALE)
            mBalance = mBalance - mArrList.get(mListCurPos).total;

        mArrList.remove(mListCurPos);
        mListAdapt.notifyDataSetChanged();
        dispTotal(true);
    }

    /**
     * isInit also rewrites the balance label. Only slots 2 (total), 3 (quantity) and 4 (boxes) of
     * tot are filled; the box count is shown only when it is above zero.
     */
    private void dispTotal(boolean isInit) {
        double[] tot = new double[5];
        SaleEditMainItem item;
        String strTemp;

        if (mBizMode == BIZ_MODE_SALE && isInit) {
            mTxtBalance.setText("총미수:\n" + myapp.getWonFormat(mBalance));
        } else if (mBizMode == BIZ_MODE_BUY && isInit) {
            mTxtBalance.setText("총미불:\n" + myapp.getWonFormat(mBalance));
        }

        for (int i = 0; i < mArrList.size(); i++) {
            item = mArrList.get(i);

            tot[2] = tot[2] + item.total;
            tot[3] = tot[3] + item.qnt;
            tot[4] = tot[4] + item.boxqnt;
        }

        strTemp = "총수량: " + myapp.getQntFormat(tot[3]);

        if (tot[4] > 0)
            strTemp = strTemp + " (" + myapp.getDecFormat(tot[4]) + " 박스)";

        strTemp = strTemp + "    " + myapp.getWonFormat(tot[2]);

        mTxtSaleTot.setText(strTemp);
    }

    /**
     * Sorts the shared list in place and redraws it; when the flag is true, a message reports an
     * empty list or a finished sort.
     */
    private void sortMainList(Comparator<SaleEditMainItem> cp, boolean noShow) {
        if (mArrList.size() == 0) {
            if (noShow) {
                ViewUtil.msgBox(this, "정렬 할 거래내역이 없습니다.");
            }
            return;
        }

        Collections.sort(mArrList, cp);
        mListAdapt.notifyDataSetChanged();

        if (noShow)
            Toast.makeText(this,"(상품명 순 정렬완료)",Toast.LENGTH_SHORT).show();
    }

    private void setOfficeReleaseDate() {
        // The office-release picker opens on the device's current date: it is formatted as
        // yyyy-MM-dd and split back into year, 0-based month and day.
        String d = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());

        int year = Integer.parseInt(d.substring(0, 4)),
            month = Integer.parseInt(d.substring(5, 7)) - 1,
            day = Integer.parseInt(d.substring(8, 10));

        DatePickerDialog dial = new DatePickerDialog(this,
                setOfficeReleaseDate, year, month, day);

        dial.show();
    }

    /**
     * Starts PrintTask directly; mWoosimHandler calls this on message 1.
     */
    private void startActElectronicSign() {
        new PrintTask().execute();
    }

    /**
     * Builds a plain-text summary, writes the HTML statement to internal storage and hands both to
     * an email app through ACTION_SEND; nothing happens when there are no lines.
     */
    private void sendReceiptEmail() {
        if (!isValidReceiptEmail()) return;

        ///// 거래명세서 상세내용
        String strBody = "";
        String h = "";

        // A 12-character deal number is shown as a date and serial: characters 0-1 follow "20" as
        // the year, 2-3 are the month, 4-5 the day, then 6-9 and 10-11 joined with "-". Any other
        // length leaves the date blank.
        if (!TextUtils.isEmpty(mDealListNo) && (mDealListNo.length() == 12)){

            h = "20"
                    + mDealListNo.substring(0, 2)
                    + "년 "
                    + mDealListNo.substring(2, 4)
                    + "월 "
                    + mDealListNo.substring(4, 6)
                    + "일 "
                    + mDealListNo.substring(6, 10)
                    + "-"
                    + mDealListNo.substring(10, 12);
        }

        // 발행일자
        strBody += "발행일자 : " + h + "\n";

        // 공급자
        strBody += "공급자 : " + myapp.getOfcName() + "\n";

        // 공급자 사업자번호
        strBody += "사업자번호 : " + myapp.getOfcSn() + "\n";

        // 공급자 대표자
        strBody += "대표자 : " + myapp.getOfcCeo() + "\n";

        // 공급자 연락처
        strBody += "연락처 : " + myapp.getOfcTel() + "\n";

        //// html 문서 생성하여 첨부파일로...
        if (!saveHtmlFile(getHtmlTypeReceipt())) {
            Toast.makeText(this, "거래명세표 첨부파일 생성에 실패하였습니다."
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        //// 거래명세표 html파일 경로
        File outFile = new File(new File(this.getFilesDir(), "Documents/BribeRix"), "/receipt.html");
        // The file is the one saveHtmlFile just wrote; both build the path from getFilesDir and
        // Documents/BribeRix.
        Uri u;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {   // api 21 이하는 파일 Uri 사용
            u = Uri.fromFile(outFile);
        } else {
            // FileProvider needs a provider in the manifest with the authority packageName +
            // ".provider" and a path that covers files/Documents/BribeRix, or getUriForFile throws
            // IllegalArgumentException.
            u = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", outFile);
        }

        //// 이메일 송신 Action
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        //// 이메일 제목
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,  ///title
                "거래명세표");

        //// 이메일 본문 내용
        emailIntent.putExtra(Intent.EXTRA_TEXT, strBody); ///text

        //// 첨부파일 설정
        emailIntent.putExtra(Intent.EXTRA_STREAM, //attachment
                u);

        //// 받는이 이메일 주소 설정
        if (!TextUtils.isEmpty(mTblCust.email)) {
            // The recipient is filled in only when the customer has an email; otherwise the user
            // types it in the email app.
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{mTblCust.email});
        }

        //// 이메일 유형설정
        emailIntent.setType("plain/text");

        //// 이메일 생성기능 실행
        startActivity(emailIntent);
    }

    /**
     * The only rule checked is that the slip has at least one line.
     */
    private boolean isValidReceiptEmail() {
        if (mArrList.size() == 0) {
            Toast.makeText(this, "거래명세표 이메일 발행할 내역이 없습니다.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Builds the statement as one XHTML string: a head with inline CSS, a title row with the slip
     * date, supplier (office) and recipient (customer) blocks, the item table padded to 10 rows,
     * the joined remarks, and a totals row. Values are placed into the markup as they are.
     */
    private String getHtmlTypeReceipt() {
        String GroupMultiTag = "";
        String GroupTAG = "";
        String GroupTD = "";
        String DealDate = mTxtDate.getText().toString().replace("-", "");
        // The second assignment wins, so the date shows as entered, with its dashes.
        DealDate = mTxtDate.getText().toString();

        //공급자
        String OfcSN = myapp.getOfcSn();
        String OfcName = myapp.getOfcName();
        String OfcCEO = myapp.getOfcCeo();
        String OfcAddr = myapp.getOfcAddr();
        String OfcStatus = myapp.getOfcStatus();
        String OfcItem = myapp.getOfcItem();

        //공급받는자
        String CustSN = mTblCust.compsn;
        String CustName = mTblCust.compname;
        String CEOName = mTblCust.ceoname;
        String AddrDetail = mTblCust.addr1;
        // The second address line is added only when it is not blank; trim() expects addr2 to be
        // non-null.
        if(TextUtils.isEmpty(mTblCust.addr2.trim())) { }
        else { AddrDetail = AddrDetail + " " + mTblCust.addr2; }
        String BusinessStatus = mTblCust.status;
        String BusinessItem = mTblCust.item;

        GroupTAG = "";
        GroupTD = "";

        GroupMultiTag = "";
        GroupMultiTag = GroupMultiTag + GroupTAG;

        // Everything up to </head> is fixed markup and CSS; the column widths set here have to
        // match the td widths used in the rows below.
        GroupTAG = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<head>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<title>Untitled Document</title>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<style type=\"text/css\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "html, body, div, ul, ol, li, dl, dt, dd, h1, h2, h3, h4, h5, h6, pre, form, p, blockquote, table, fieldset, th, td, input { margin: 0; padding: 0; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "h1, h2, h3, h4, h5, h6, pre, code, address, caption, cite, code, em, th { font-size: 12px; font-weight: normal; font-style: normal; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "dl, ul, ol, li { list-style: none }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "img, fieldset { border: none }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "legend, hr { display: none }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "table { border-collapse: collapse;line-height:1em; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "td { font-size:12px;text-align:center }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table { border-collapse: collapse;line-height:1em; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer caption, .taxContainer th, .taxContainer td, .taxContainer span { font-size:12px;text-align:center;font-family:\"굴림\", Gulim !important; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxWarp { display:block;margin:0 auto;width:600px;border: 3px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer { position: relative;width:600px; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table th { color:#434343;background:#d5e4ff }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td { color:#000 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td { border-right: 1px solid #5294e0; border-bottom: 1px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table th.bL,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td.bL { border-left: 1px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table th.Nb,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td.Nb { border-bottom: 0 none }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table th.Nr,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td.Nr { border-right: 0 none }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td.alignR { padding:3px 3px 0 0;text-align:right }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td.alignL { padding:3px 0 0 3px;text-align:left }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".topSection { width:100%; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".topSection th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".topSection td { height:15px;line-height:15px; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".topSection td.title { font-size:14px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".topSection td.title span { color:#434343;font-size:12px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection { width:100%;border-top: 2px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionL,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionR { height:165px; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionL th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionL td,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionR th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionR td { padding:3px 0 0; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection th span,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection td span { height:24px;line-height:12px; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection td .midSectionL { position:relative; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection td .signature { position:absolute;top:46px;left:123px;width:35px;height:35px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection td .signature_paper { position:absolute;top:33px;left:263px;width:35px;height:35px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection th span.Lh15 { line-height:15px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection td span.smallTxt { font-size:11px;vertical-align:middle }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".itemSection { width:100%;border-top:2px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".itemSection th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".itemSection td { padding:3px 0 0;height:29px;line-height:29px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".itemSection th { background:#faf9ff }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".totalSection { width:100%;border-top:1px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".totalSection th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".totalSection td { padding:3px 0 0;height:16px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".totalSection th { background:#faf9ff }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".totalSection td { font-weight:600; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".footerWarp { position:relative;margin:0 3px;padding:5px 0;width:100%;height:13px;font-weight:600 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".footerWarp span { color:#5294e0;font-size:12px; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".footerWarp .Product { position:absolute;left:0; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".footerWarp .Tel { position:absolute;right:0; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</style>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</head>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<body>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<div class=\"taxWarp\" style=\"margin:20px 0 0;\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<table class=\"taxContainer\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // The title row puts the slip date beside the heading.
        GroupTAG = "<table class=\"topSection\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 17px; height:40px;\" class=\"Nb\">일자</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 153px;\" class=\"Nb\">" + DealDate + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 414px;\" class=\"Nb Nr title\"><strong>거 래 명 세 표</strong></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // The middle section is two side-by-side tables: the office as supplier on the left, the
        // customer as recipient on the right.
        GroupTAG = "<table class=\"midSection\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<table class=\"midSectionL\" style=\"width: 300px;height:130px;\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th rowspan=\"4\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br><br>급<br><br>자</span></th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">등록<br>번호</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td colspan=\"4\" class=\"Nr\"><strong>" + OfcSN + "</strong></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">상호</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 94px;\">" + OfcName + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">성명</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 94px;\">" + OfcCEO + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th>주소</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td colspan=\"3\" class=\"Nr\">" + OfcAddr + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\">업태</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb\"><span class=\"smallTxt\">" + OfcStatus + "</span></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\">종목</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb Nr\"><span class=\"smallTxt\">" + OfcItem + "</span></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb Nr\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<table class=\"midSectionR\" style=\"width: 299px;height:130px;\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th rowspan=\"4\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br>급<br>받<br>는<br>자</span></th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">등록<br>번호</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td colspan=\"4\" class=\"Nr\"><strong>" + CustSN + "</strong></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">상호</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 94px;\">" + CustName + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">성명</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 94px;\">" + CEOName + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th>주소</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td colspan=\"3\" class=\"Nr\">" + AddrDetail + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\">업태</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb\"><span class=\"smallTxt\">" + BusinessStatus + "</span></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\">종목</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb Nr\"><span class=\"smallTxt\">" + BusinessItem + "</span></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // The header has 7 columns, the same count as each data row and filler row, and colspan 7
        // of the totals row.
        GroupTAG = "<table class=\"itemSection\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:23px\">No</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:242px\">품목/규격</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:32px\">단위</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:46px\">수량</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:83px\">단가</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:83px\">금액</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:83px\" class=\"Nr\">세액</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;

        // Supply and tax totals add up the possibly recalculated per-line values, while htmlTotal
        // adds the stored line totals.
        double htmlTotalAmt=0, htmlTotalTax=0, htmlTotal=0;

        for (int i1=0; i1 < mArrList.size(); i1++){
            SaleEditMainItem mainitem = mArrList.get(i1);

            //데이터 내용 표시

            String strData = "";
            // The item cell is the product name, with "/spec" added when a spec exists.
            strData = mainitem.prodName;

            //규격이 널값이 아니면 품목에 붙임
            if(TextUtils.isEmpty(mainitem.prodNorm)){ }
            else { strData = strData + "/" + mainitem.prodNorm; }

            double htmlAmt = 0, htmlTax = 0;
            htmlAmt = mainitem.amt;
            htmlTax = mainitem.tax;

            //dc 가 있는 항목은 합계를 1.1 로 나누어 공급가액과 세액을 구한다.
            if (mainitem.dc > 0) {
                // Discounted lines are split again from their total: with no tax, the whole total
                // is supply; with tax, a total of 11,000 becomes 10,000 supply and 1,000 tax.
                if (htmlTax == 0) {
                    htmlAmt = mainitem.total;
                }else{
                    htmlAmt = mainitem.total * 100 / 110;
                    htmlTax = mainitem.total * 10 / 110;
                }
            }

            GroupTAG = "<tr>";
            GroupMultiTag = GroupMultiTag + GroupTAG;
            // Row numbers start at 1.
            GroupTD = String.format("<td>%01d</td>", i1 + 1);
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td class=\"alignL\">" + strData + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td>" + mainitem.unit + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td>";
            // Zero quantity, price, amount or tax leaves the cell empty rather than showing 0.
            if (mainitem.qnt != 0) GroupTD = GroupTD + myapp.getQntFormat(mainitem.qnt);
            GroupTD = GroupTD + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td class=\"alignR\">";
            if (mainitem.price != 0) GroupTD = GroupTD + myapp.getPriFormat(mainitem.price);
            GroupTD = GroupTD + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td class=\"alignR\">";
            if (htmlAmt != 0) GroupTD = GroupTD + myapp.getWonFormat(htmlAmt);
            GroupTD = GroupTD + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td class=\"Nr alignR\">";

            if (htmlTax != 0) GroupTD = GroupTD + myapp.getWonFormat(htmlTax);
            GroupTD = GroupTD + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;

            htmlTotal = htmlTotal + mainitem.total;
            htmlTotalAmt = htmlTotalAmt + htmlAmt;
            htmlTotalTax = htmlTotalTax + htmlTax;
            GroupTAG = "</tr>";
            GroupMultiTag = GroupMultiTag + GroupTAG;
        }

        // 인쇄리스트가 10라인이 안되면 10라인채움.
        if (mArrList.size() < 10) {
            // Fewer than 10 lines are padded with blank rows: 3 lines add 7; 10 or more add none.
            int vLoop = 10 - mArrList.size();
            String strBlant = "";
            for (int k1 = 0; k1 < vLoop; k1++) {
                GroupTAG = "<tr>";
                GroupMultiTag = GroupMultiTag + GroupTAG;
                GroupTD = "<td></td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td class=\"alignL\">" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td>" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td>" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td class=\"alignR\">" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td class=\"alignR\">" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td class=\"Nr alignR\">" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTAG = "</tr>";
                GroupMultiTag = GroupMultiTag + GroupTAG;
            }
        }

        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td colspan=\"7\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<table class=\"totalSection\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:39px;height:90px;\">비<br>고</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nr alignL\" colspan=\"9\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;

        // Every non-empty remark is followed by <br>, because i2 is always below the list size
        // inside the loop.
        for (int i2 = 0; i2 < mArrList.size(); i2++) {
            SaleEditMainItem mainitem = mArrList.get(i2);
            if(TextUtils.isEmpty(mainitem.bigo)) { }
            else {
                GroupMultiTag = GroupMultiTag + mainitem.bigo;
                if (i2 < mArrList.size()) {
                    GroupMultiTag = GroupMultiTag + "<br>";
                }
            }
        }

        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\" style=\"width:39px\">공급<br>가액</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // Each total is prefixed with the full-width won sign; the balance cell uses mBalance in
        // both modes.
        GroupTAG = "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(htmlTotalAmt) + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\" style=\"width:39px\">세액</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(htmlTotalTax) + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\" style=\"width:39px\">합계</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(htmlTotal) + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\" style=\"width:39px\">미수금</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(mBalance) + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\"  style=\"width:39px\">인수자</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nr Nb\" style=\"width:80px\"></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</div>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<div class=\"footerWarp\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<span class=\"Product\">천년경영3CS</span>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<span class=\"Tel\">프로그램/용지문의: 예시상사(0000-0000)</span>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</div>";
        GroupMultiTag = GroupMultiTag + GroupTAG;

        GroupTAG = "</body>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</html>";
        GroupMultiTag = GroupMultiTag + GroupTAG;

        return GroupMultiTag;
    }

    /**
     * Writes the HTML to Documents/BribeRix/receipt.html under the app's internal files directory.
     * Each call replaces the previous file. Returns false on any IOException.
     */
    private boolean saveHtmlFile(String html){
        try {
            File saveFileAdr = new File(getFilesDir(),"Documents/BribeRix");
            // mkdirs' result is not checked; a failure shows up as an IOException from the
            // FileOutputStream below.
            if (!saveFileAdr.exists()) { //폴더 없으면 만들기
                saveFileAdr.mkdirs();
            }
            // File resolves the leading slash against the folder, so the file still lands inside
            // Documents/BribeRix.
            File saveFile = new File(saveFileAdr,"/receipt.html");

            // On API 26 and above the folder's permissions are set to owner read/write/execute,
            // with group write and every "others" bit removed, before the file is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Path fp = Paths.get(saveFileAdr.getPath().toString());
                PosixFileAttributes attrs = Files.readAttributes(fp, PosixFileAttributes.class);
                Set<PosixFilePermission> perms = attrs.permissions();
                perms.add(PosixFilePermission.OWNER_WRITE);
                perms.add(PosixFilePermission.OWNER_READ);
                perms.add(PosixFilePermission.OWNER_EXECUTE);
                perms.remove(PosixFilePermission.GROUP_WRITE);
                perms.remove(PosixFilePermission.OTHERS_WRITE);
                perms.remove(PosixFilePermission.OTHERS_READ);
                perms.remove(PosixFilePermission.OTHERS_EXECUTE);
                Files.setPosixFilePermissions(fp, perms);
            }

            // Each call overwrites receipt.html.
            FileOutputStream fos = new FileOutputStream(saveFile);
            // getBytes() uses the platform default charset, which is UTF-8 on Android and matches
            // the page's meta charset.
            fos.write(html.getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sale mode needs SaleTaxManageUC index 0; buy mode skips that check. A slip without a master
     * id (-1) cannot get an invoice.
     */
    private void startTaxListAct(){

        if(mBizMode == BIZ_MODE_SALE) {
            if (!myapp.newAuthz.GetValue("SaleTaxManageUC", 0)) {
                Toast.makeText(this, "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if(mMidx == -1) {
            ViewUtil.msgBox(this, "현재 내역은 천s 외에서 등록된 자료이거나\n정상적으로 거래번호가 부여되지 않았습니다.");
            return;
        }

        Intent subAct = new Intent(this, TaxEditAct.class);
        subAct.putExtra("bizmode", mBizMode);
        subAct.putExtra("dealdate", mTxtDate.getText().toString());
        subAct.putExtra("tblcust", mTblCust);
        subAct.putExtra("scode", Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse)).intValue());
        // The master id is sent as the deallistno extra, as a string; the result comes back under
        // request 8.
        subAct.putExtra("deallistno", Integer.toString(mMidx));
        startActivityForResult(subAct, 8);
    }

public boolean GetClosedEdit(){

    if (mMidx == -1)
    {
        return false;

    } else {

        JSONObject jsObj = WebUtil.getJSObjectSQL("SELECT receipt_yn FROM sale_m where midx = " + mMidx);

        if (jsObj==null) return false;

        try {
            if (jsObj.getBoolean("receipt_yn")== true) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}

    /**
     * A date of 0000-00-00 means the server date has not been loaded: TaskServerDate loads it and
     * then runs the routine; any other date runs the routine at once on this thread.
     */
    public void checkDate(SubRoutine subRoutine){

        if (mTxtDate.getText().toString().equals("0000-00-00")) {

            new TaskServerDate(subRoutine).execute();

        } else {
            subRoutine.routine();
        }
    }

    /**
     * The first gated action fetches the server's date, stores its distance from the slip date in
     * m_diff, and then runs the routine; later calls run it at once with m_diff. A missing or
     * malformed server date closes the activity.
     */
    public void getServerToday(SubRoutine subRoutine) {

        if (m_diff == -1) {

            new AsyncTask<Void, Void, String>() {

                private SubRoutine mm_subRoutine;

                // init stores the routine and returns the task so it can be executed in the same
                // expression.
                public AsyncTask<Void, Void, String> init(SubRoutine subRoutine) {
                    mm_subRoutine = subRoutine;
                    return this;
                }

                @Override
                protected String doInBackground(Void... params) {
                    // The query returns the server date as yyyy-MM-dd, so any valid result is 10
                    // characters long.
                    return WebUtil.getSqlResultString("SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');");
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    // No answer, or an answer of the wrong length, ends the screen, because every
                    // gated action depends on this date.
                    if (result == null || result.length() != 10) {

                        Toast.makeText(SaleEditAct.this, "서버에서 현재 날짜를 가져올 수 없습니다. 다시 실행해주십시오.", Toast.LENGTH_LONG).show();
                        SaleEditAct.this.finish();
                    }
                    else {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        try {
                            Date serverDate = format.parse(result);
                            Date localDate = format.parse(mTxtDate.getText().toString());

                            SaleEditAct.this.m_diff = serverDate.getTime() - localDate.getTime();
                            // Milliseconds are cut down to whole days by integer division: a
                            // server date one day after the slip date gives 86,400,000 /
                            // 86,400,000 = 1.
                            SaleEditAct.this.m_diff = SaleEditAct.this.m_diff / (1000 * 60 * 60 * 24);

                            mm_subRoutine.routine();
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                            // If either date fails to parse, the routine still runs, with 1 as its
                            // argument.
                            mm_subRoutine.routine(1);
                        }
                    }
                }
            }.init(subRoutine).execute();
        }
        else {
            subRoutine.routine(m_diff);
        }
    }

    /**
     * Fetches the server date for a slip whose date field still reads 0000-00-00, fills the field,
     * and runs the optional routine once.
     */
    private class TaskServerDate extends AsyncTask<Void, Void, String> {

        public SubRoutine m_subRoutine;

        public TaskServerDate(SubRoutine subRoutine) {
            m_subRoutine = subRoutine;
        }

        @Override
        protected void onPreExecute() {

            // No progress dialog while another task's dialog is showing or while the activity is
            // closing.
            if (!mProgDiag.isShowing() && !isFinishing()) {

                mProgDiag.setMessage("서버에서 현재 날짜을 가져오는 중입니다.");
                mProgDiag.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            return WebUtil.getSqlResultString("SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');");
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss(); }
            } catch (Exception err) {}

            // If the field was filled while this task ran, the result is dropped and the routine
            // is not run.
            if (!mTxtDate.getText().toString().equals("0000-00-00")) return;

            if (result == null || result.length() != 10) {

                Toast.makeText(SaleEditAct.this, "서버에서 현재 날짜를 가져올 수 없습니다. 다시 실행해주십시오.", Toast.LENGTH_LONG).show();
                SaleEditAct.this.finish();
                return;
            }
            else {
                // The slip date is always the server's date, never the device's.
                mTxtDate.setText(result);
            }

            // 기기 날짜와 서버날짜가 다를때 서버날짜기준으로 변경
            String mtoday = DateTimeUtil.getToDay(); // 단말기 날짜

            // When the device date differs from the server date, only a notice is shown and the
            // routine is not run; the user repeats the action, which then sees the filled date.
            if (!result.equals(mtoday)){

                AlertDialog.Builder aldia = new AlertDialog.Builder(SaleEditAct.this);
                aldia.setCancelable(false);
                aldia.setTitle("알림");
                aldia.setMessage("기기와 서버의 날짜가 달라 서버기준으로 변경됩니다.");
                aldia.setPositiveButton("확인", null);
                aldia.show();

                return;
            }

            if (m_subRoutine != null) {

                m_subRoutine.routine();
                // Cleared so the routine cannot run a second time.
                m_subRoutine = null;
            }
        }
    }

    /**
     * Refreshes the customer's balance on the server side in the background, then copies it into
     * mBalance and the label. mTblCust must be set.
     */
    private class TaskCurnBalnUpdate extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            String msg="";
            if (mBizMode == BIZ_MODE_BUY)
                msg = "미불금 업데이트 중입니다.";
            else if (mBizMode == BIZ_MODE_SALE)
                msg = "미수금 업데이트 중입니다.";

            // Shows the shared progress dialog only when no other task is already showing it.
            if (!mProgDiag.isShowing()) {
                mProgDiag.setMessage(msg);
                mProgDiag.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // refreshBaln runs on the worker thread; getBaln then reads the refreshed value on the
            // UI thread.
            return mTblCust.refreshBaln(mBizMode);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result){
                mBalance = mTblCust.getBaln(mBizMode);

                if (mBizMode == BIZ_MODE_SALE){
                    mTxtBalance.setText("총미수:\n" + myapp.getWonFormat(mBalance));
                }
                else if (mBizMode == BIZ_MODE_BUY){
                    mTxtBalance.setText("총미불:\n" + myapp.getWonFormat(mBalance));
                }
            }
            // Dismissed whether or not the refresh worked; on failure the old balance stays.
            mProgDiag.dismiss();
        }
    }

    /**
     * Counts receive records for this customer and date (and this slip, once it has lines) to
     * choose between the "nothing to print" dialog and the print confirmation.
     */
    private class TaskExistReceive extends AsyncTask<Void, Void, Boolean>{

        private String mDealdate;

        @Override
        protected void onPreExecute() {

            // onPreExecute runs on the UI thread before doInBackground; when the date field is
            // already filled, checkDate runs the routine at once, so mDealdate is set before the
            // query is built.
            checkDate(new SubRoutine() {
                @Override
                public void onInit(Object... objects) {

                }

                @Override
                public void onRoutine(Object... objects) {
                    mDealdate = mTxtDate.getText().toString();
                }

                @Override
                public void onDestory() {

                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            int reCnt = WebUtil.getSqlResultInt(getSelectQuery());

            // Also stored in mExistReceive.
            mExistReceive = reCnt > 0 ? true : false;

            return mExistReceive;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Nothing to print means no payment records and no lines; a payments-only receipt
            // still goes to dialog 0.
            if (!result && mArrList.size() == 0){

                showDialog(4);
            }
            else {

                showDialog(0);
            }
        }

        private String getSelectQuery(){

            String sSql = "SELECT count(*) cnt ";
                   sSql += " FROM receive ";
                   // Customer and date always filter the count; the deal number is added below
                   // only for a slip with lines.
                   sSql += " WHERE ccode = '" + mTblCust.code + "'";
                   sSql += " AND dealdate = '" + mDealdate + "'";


            if (mArrList.size()>0)
                sSql += " AND deallistno = '" + mDealListNo + "'";

            return sSql;
        }
    }

    /**
     * Copies this purchase slip to the partner office as a sale: it finds the partner office,
     * finds this office's customer record there, inserts each line as a sale, changes that
     * customer's balance and the partner's stock, and gives the buy lines new codes on the release
     * date. Each step sets mErrMsg and stops the chain on failure; steps already done are not
     * reversed.
     */
    private class OfficeReleaseTask extends AsyncTask<String, Void, Boolean>{

        String mDealDate;
        String mLoginCustomerCode;
        String mBuyCustomerCode;
        int mLoginOfficeCode;
        int mBuyOfficeCode;
        int mBuyStorehouse;

        String mErrMsg;

        @Override
        protected void onPreExecute() {
            // Default message, replaced by the more specific text of whichever step fails.
            mErrMsg = "오류! 사업장 출고를 완료하지 못하였습니다.";

            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            mDealDate = params[0];
            mBuyCustomerCode = mTblCust.code;
            mLoginOfficeCode = myapp.getOfcCode();

            // 상대 사업장 코드 조회
            if (!getBuyOfficeCode()) return false;

            // 상대 사업장의 현재 사업장 거래처 조회
            if (!getLoginCustomerCode()) return false;

            // 매출전표 삽입
            if (!insertSale()) return false;

            // 매입 테이블 수정
            if (!updateBuy()) return false;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();

            if (!result){
                Toast.makeText(SaleEditAct.this, mErrMsg, Toast.LENGTH_SHORT).show();
            }
            else {
                // On success the list is cleared and reloaded for the current date and customer.
                if (mArrList.size() != 0) {
                    mListCurPos = -1;
                    mArrList.clear();
                    mListAdapt.notifyDataSetChanged();
                }

                queryList("");

                Toast.makeText(SaleEditAct.this, "사업장 출고 작업을 완료하였습니다.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Exactly one ocustlink row must link the login office to this customer (customer part 2
         * or 0). A null result means no link, more than one row is ambiguous, and an empty array
         * makes getJSONObject(0) throw, which is reported as a read failure.
         */
        private boolean getBuyOfficeCode(){

            String sSql = "SELECT a.ocode_to, a.scode ";
                   sSql += " FROM ocustlink a, customer b ";
                   sSql += " WHERE a.ccode = b.code ";
                   sSql += " AND ocode_from = " + mLoginOfficeCode;
                   sSql += " AND ccode = '" + mBuyCustomerCode + "'";
                   sSql += " AND (b.part = 2 OR b.part = 0)";

            JSONArray jsArr = WebUtil.getJSArraySQL(sSql);

            if (jsArr == null) {

                mErrMsg = "오류! 해당 거래처는 사업장 연결이 되어 있지 않습니다.";
                return false;
            }
            else if (jsArr.length() > 1) {

                mErrMsg = "오류! 해당 거래처에 두 개 이상의 사업장이 연결되었습니다.";
                return false;
            }

            try {
                mBuyOfficeCode = jsArr.getJSONObject(0).getInt("ocode_to");
                mBuyStorehouse = jsArr.getJSONObject(0).getInt("scode");

            } catch (JSONException e) {
                e.printStackTrace();

                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }

            return true;
        }

        /**
         * The reverse link: the partner office's customer record for our office (part 2 or 1),
         * which becomes the buyer on the inserted sales.
         */
        private boolean getLoginCustomerCode(){

            String sSql = "SELECT a.ccode ";
                   sSql += " FROM ocustlink a, customer b ";
                   sSql += " WHERE a.ccode = b.code ";
                   sSql += " AND ocode_from = " + mBuyOfficeCode;
                   sSql += " AND ocode_to = " + mLoginOfficeCode;
                   sSql += " AND (b.part = 2 OR b.part = 1)";

            JSONArray jsArr = WebUtil.getJSArraySQL(sSql);

            if (jsArr == null) {

                mErrMsg = "오류! 현재 로그인 사업장이 해당 거래처의 사업장 입/출고에 연결이 되어 있지 않습니다.";
                return false;
            }
            else if (jsArr.length() > 1) {

                mErrMsg = "오류! 해당 거래처의 사업장 입/출고 연결이 다중으로 되어 있습니다.";
                return false;
            }

            try {
                mLoginCustomerCode = jsArr.getJSONObject(0).getString("ccode");

            } catch (JSONException e) {
                e.printStackTrace();

                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }

            return true;
        }

        /**
         * One INSERT per line; a failed insert, balance update or stock update stops the loop,
         * leaving earlier lines in place.
         */
        private boolean insertSale(){

            for (int i = 0; i < mArrList.size(); i++) {

                String sSql = "INSERT INTO sale (code, ocode, ccode, scode, pcode, pname, pnorm";
                    sSql += ", qnt, price, amount, tax, dc, total, dealdate";
                    sSql += ",  charge, regucode, boxqnt, piceqnt, gcode, dealtime, prnbigo, input_type) ";
                    sSql += "VALUES ( ";
                    sSql += "(SELECT *";
                    // New code: the first 10 characters of the day's highest code plus 1, followed
                    // by the employee code; if the day has no rows, the yyMMdd date plus "0001". A
                    // highest code starting "xxxxxx0007" gives "xxxxxx0008" plus the employee
                    // code.
                    sSql += " FROM (SELECT CONCAT(IFNULL(LEFT(MAX(code), 10)+1, CONCAT(DATE_FORMAT('" + mDealDate + "', '%y%m%d'), '0001')), '" + myapp.getEmpCode() + "') code ";
                    sSql += " FROM sale";
                    // The inner select is wrapped in the derived table T, which is how MySQL
                    // allows reading from the same table the statement writes to.
                    sSql += " WHERE dealdate = '" + mDealDate + "') AS T)";
                    sSql += ", " + mBuyOfficeCode + "";
                    sSql += ", '" + mLoginCustomerCode + "'";
                    sSql += ", " + mBuyStorehouse + "";
                    sSql += ", '" + mArrList.get(i).pcode + "'";
                    sSql += ", '" + mArrList.get(i).prodName + "'";
                    sSql += ", '" + mArrList.get(i).prodNorm + "'";
                    sSql += ", " + mArrList.get(i).qnt + "";
                    sSql += ", " + mArrList.get(i).price + "";
                    sSql += ", " + mArrList.get(i).amt + "";
                    sSql += ", " + mArrList.get(i).tax + "";
                    sSql += ", " + mArrList.get(i).dc + "";
                    sSql += ", " + mArrList.get(i).total + "";
                    sSql += ", '" + mDealDate + "'";
                    // Charge, group code and print remark are copied from the buyer record and
                    // from the original buy row, found by the line's code.
                    sSql += ", " + "(SELECT charge FROM customer WHERE code = '" + mBuyCustomerCode + "')";
                    sSql += ", '" + myapp.getEmpCode() + "'";
                    sSql += ", " + mArrList.get(i).boxqnt + "";
                    sSql += ", " + mArrList.get(i).piceqnt + "";
                    sSql += ", (SELECT gcode FROM buy WHERE code = '" + mArrList.get(i).code + "')";
                    // dealtime is the server's current time as HHmm.
                    sSql += ", DATE_FORMAT(NOW(), '%H%i')";
                    sSql += ", (SELECT prnbigo FROM buy WHERE code='" + mArrList.get(i).code + "')";
                    sSql += ", 40)";  // 사업장출고 입력구분 40

                if (!WebUtil.getSqlExec(sSql).startsWith("[ok]")) {

                    mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                    return false;
                }

                // 거래처 잔액 업데이트
                if (!updateCurnBaln(mLoginCustomerCode, mArrList.get(i).total)) return false;

                // 재고 출고
                if (!updateCurnInvnQnt(mArrList.get(i).pcode, mArrList.get(i).qnt, mBuyStorehouse, mBuyOfficeCode)) return false;
            }

            return true;
        }

        /**
         * The second argument is the line total, not a quantity: it is added to the customer's
         * curn_baln_sale, rounded to 6 decimal places. A zero total skips the update.
         */
        private boolean updateCurnBaln(String CUSTOMER_CODE, double BUY_QTY){
            // 입력값 체크
            if (BUY_QTY == 0) return true;

            // 거래처 잔액
            String sSql = "UPDATE customer";
            sSql += " SET ";
            sSql += " curn_baln_sale = ROUND(curn_baln_sale + " + BUY_QTY + ", 6)";
            sSql += ", lastmodify = now() ";
            sSql += " WHERE code = '" + CUSTOMER_CODE + "'";

            if (!WebUtil.getSqlExec(sSql).startsWith("[ok]")) {

                mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                return false;
            }

            return true;
        }

        /**
         * Takes the quantity away from the partner office's stock in its storehouse: 5 taken from
         * 12 leaves 7. Product "000000" and zero quantities are skipped.
         */
        private boolean updateCurnInvnQnt(String PROD_CODE, double QTY, int SCODE, int OCODE){

            if (PROD_CODE.equals("000000") || QTY == 0) return true;

            // 재고 입력 & 업데이트
            String sSql = "UPDATE invn_real";
            sSql += " SET ";
            sSql += " qnt = ROUND(qnt - " + QTY + ", 6)";
            sSql += " , lastmodify = now()";
            sSql += " WHERE pcode = '" + PROD_CODE + "'";
            sSql += " AND ocode = " + OCODE;
            sSql += " AND scode = " + SCODE;

            if (!WebUtil.getSqlExec(sSql).startsWith("[ok]")){

                mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                return false;
            }

            return true;
        }

        /**
         * Gives each buy line a new code for the release date (same scheme as insertSale, with T
         * as the derived table required for an UPDATE that reads its own table) and moves its date
         * and time to the release.
         */
        private boolean updateBuy(){

            for (int i = 0; i < mArrList.size(); i++) {

                String sSql = "UPDATE buy ";
                    sSql += " SET code = ";
                    sSql += "( SELECT code";
                    sSql += " FROM ";
                    sSql += " (SELECT CONCAT(IFNULL(LEFT(MAX(code), 10)+1, CONCAT(DATE_FORMAT('" + mDealDate + "', '%y%m%d'), '0001')), '" + myapp.getEmpCode() + "') code";
                    sSql += " FROM buy";
                    sSql += " WHERE dealdate = '" + mDealDate + "') T)";
                    sSql += ",  dealdate = '" + mDealDate + "'";
                    sSql += ",  dealtime = (SELECT DATE_FORMAT(NOW(), '%H%i'))";
                    sSql += " WHERE code = '" + mArrList.get(i).code + "'";


                if (!WebUtil.getSqlExec(sSql).startsWith("[ok]"))
                    {
                        mErrMsg = "현재 매입 정보를 업데이트 하는데 실패하였습니다.";
                        return false;
                    }

            }

            return true;
        }
    }

	// 작업 :: Delete ////////////////////////
	private class DelTask extends AsyncTask<Object, Void, Object[]> {
		int mDetCount;

		/**
		 * Deletes one line on the server through sql_sale_d_del.php. On "[ok]" the row is removed
		 * locally, after the slip log succeeds when logging is on. DelTask_Mask then checks
		 * whether the master row still has any lines.
		 */
		@Override
		protected void onPreExecute() {
			mProgDiag.setMessage("상품내역을 삭제중입니다.");
			mProgDiag.show();
		}

		@Override
		protected Object[] doInBackground(Object... args) {
			SaleEditMainItem ritem = (SaleEditMainItem) args[0];

			String fparam = "";
			if (mBizMode == BIZ_MODE_SALE) {
				// Sale mode adds flags for product sets and automatic production: with sets off
				// and automake off, this is "pset_type=-1;use_automake=0". Buy mode sends an empty
				// string.
				fparam = "pset_type=" + (myapp.getUseProdSet() ? myapp.getProdSetType() : -1);
				fparam = fparam + ";use_automake=" + (myapp.getUseSaleAutoMake() ? '1' : '0');
			}

			// Parameters in order: mode, "code,seq" of the line, the flag string, slip type and
			// set type.
			String result = WebUtil.getSqlFunc("sql_sale_d_del.php",
					new String[]{String.valueOf(mBizMode), ritem.code + "," + String.valueOf(ritem.seq),
							fparam, String.valueOf(ritem.slip_type), String.valueOf(ritem.set_type)});

			return new Object[]{result, ritem};
		}

		@Override
		protected void onPostExecute(Object[] results) {
			String result = (String) results[0];
			final SaleEditMainItem ritem = (SaleEditMainItem) results[1];

			try {

				// On failure the server's reply text is shown as it is, and the row stays.
				if (!result.startsWith("[ok]")) {
					new AlertDialog.Builder(SaleEditAct.this).setTitle("처리실패")
							.setMessage(result)
							.setPositiveButton("확인", null)
							.show();
					return;
				}

				// With logging on, the row is removed only after the "2" log entry succeeds; here
				// the master id is logged as the code.
				if (myapp.getUseSlipLog()) {
					WebLog weblog = new WebLog(myapp, new WebLog.OnResultListener() {
						@Override
						public void OnResult(WebLog weblogObj, String result, Object[] resultObj) {
							if (!result.startsWith("[ok]")) {
								new AlertDialog.Builder(SaleEditAct.this).setTitle("알림").setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
										.setPositiveButton("확인", null).show();
								return;
							}

							succedDel();
						}
					});

					if (mBizMode == BIZ_MODE_BUY) { // 입고 모드
						myapp.getDeviceUuID();

						weblog.writeBuyLog("2", String.valueOf(mMidx), String.valueOf(ritem.seq),
								ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code, ritem.pcode,
								Double.toString(ritem.qnt), Double.toString(ritem.price), Double.toString(ritem.amt),
								Double.toString(ritem.tax), Double.toString(ritem.dc), Double.toString(ritem.total),
								mTxtDate.getText().toString(), mMyDeviceName, mMyMAC, mMyIP, "",
								new Object[]{ritem, mTxtDate.getText().toString()});
					} else {
						weblog.writeSaleLog("2", String.valueOf(mMidx), String.valueOf(ritem.seq),
								ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code, ritem.pcode,
								Double.toString(ritem.qnt), Double.toString(ritem.price), Double.toString(ritem.amt),
								Double.toString(ritem.tax), Double.toString(ritem.dc), Double.toString(ritem.total),
								mTxtDate.getText().toString(), mMyDeviceName, mMyMAC, mMyIP, "",
								new Object[]{ritem, mTxtDate.getText().toString()});
					}
				} else {
					// Without logging the row is removed at once.
					succedDel();
				}
			} finally {
				// The finally block runs even after the early return above, so the dialog always
				// closes and the master check always runs, whatever the delete result.
				if (mProgDiag != null && mProgDiag.isShowing()) {
					mProgDiag.dismiss();
				}

				// 마스터 유무 검증
				new DelTask_Mask().execute();
			}
		}
	}

	// 작업 :: 마스터 유령 검증 ////////////////////////
	private class DelTask_Mask extends AsyncTask<Void, Void, Boolean> {
		String mErrMsg;
		int mDetCount;

		/**
		 * Counts the detail rows left under mMidx and deletes the master row when none remain, so
		 * deleting a slip's last line also removes its master.
		 */
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			if (!SearchDet()) return false;

			// Zero remaining details means an empty master, which is deleted.
			if (mDetCount == 0) {
				if (!DeleteMast()) return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing()) {
				mProgDiag.dismiss();
			}

			if (!result) {
				Toast.makeText(SaleEditAct.this, mErrMsg, Toast.LENGTH_SHORT).show();
			}
		}

		private boolean SearchDet() {
			String sql = "select count(*) as cnt from " + mTblName_Det + " as a where a.midx = " + mMidx;
			JSONArray jsonAry = WebUtil.getJSArraySQL(sql);

			if (jsonAry == null) {
				mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
				return false;
			} else {
				try {
					// The count comes back as the cnt column of the first row.
					mDetCount = jsonAry.getJSONObject(0).getInt("cnt");
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
					return false;
				}
			}
		}

		private boolean DeleteMast() {
			// Uses the mode's master table and the current master id.
			String sql = "DELETE FROM  " + mTblName_Mast + " where midx = " + mMidx;
			String result = WebUtil.getSqlExec(sql);

			if (!result.startsWith("[ok]")) {
				return false;
			}

			return true;
		}
	}

	// 작업 :: Print ////////////////////////
	private class PrintTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Produces the receipt. onPreExecute gathers prefs and sorts the lines on the UI thread;
		 * doInBackground queries payments, balance and trade time, then prints through Woosim
		 * (printCont once per page) or hands a JSON job to an external app (printBixolon).
		 */
		private StringBuffer m_stringBuffer;
		private String mCardPaymentString;
		/**
		 * Flags copied from the prefs in onPreExecute: whether the payments block, the balance
		 * block and the separate returns section are printed, and whether the slip has no lines.
		 */
		Boolean useRecvList = true;
		Boolean useBaln = true;
		Boolean isEmptyList = false;
		boolean isSeparateMinus = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_stringBuffer = new StringBuffer();
			mCardPaymentString = "";
			// Holds the Woosim card-payment block; printCont sends it as one chunk.
			mCardPaymentByte = new ByteArrayBuffer(1024);

			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 발행중입니다.");

			mProgDiag.show();

			if (mArrList.size() == 0) {
				isEmptyList = true;
			} else {
				isEmptyList = false;
			}

			useRecvList = mSharePref.getBoolean("receiptset_recv", true);
			useBaln = mSharePref.getBoolean("receiptset_baln", true);
			isSeparateMinus = mSharePref.getBoolean("receiptset_separate_minus", false);

			if (!isEmptyList) {
				// The optional sort happens here, on the UI thread, because it reorders the shared
				// list and redraws the adapter; doInBackground then reads the sorted list.
				if (mSharePref.getBoolean("receiptset_sort_pname", false)) {
					sortMainList(myComparator_pname, false);
				}
			}

			// The slip date is read here because views must not be touched from doInBackground.
			mDealdate = mTxtDate.getText().toString().trim();
		}

		/**
		 * Current balance from the customer table; it is the basis of both balance lines.
		 */
		double curBalnAmt = 0;

		String printDateTime = null;

		/**
		 * Payment sums by type from the receive or payment table; recvTot is cash + card + other,
		 * and recvDc is the summed discount.
		 */
		private double recvTot = 0;
		private double recvCash = 0;
		private double recvCard = 0;
		private double recvEtc = 0;
		private double recvDc = 0;

		/**
		 * Set only when the slip date is not the print date: the slip date plus the latest detail
		 * creation time, printed as the trade time.
		 */
		private String mTradeDateTime = null;
		private String mDealdate;

		/**
		 * Builds one print entry for the external app. Alignment values above 2 are clamped to
		 * right (0 left, 1 center, 2 right), and every caller passes delay 0.
		 */
		private JSONObject createTextContext(String contents, int align, boolean isBold,
											 boolean isUnderline, int fontSize, int delay) {
			String[] align_str = {"left", "center", "right", null};
			// left 0, center 1, right 2

			if (align > 2)
				align = 2;

			JSONObject obj = new JSONObject();
			try {
				obj.put("Attributes.contents", contents);
				obj.put("Attributes.alignment", align_str[align]);
				obj.put("Attributes.isBold", isBold ? "YES" : "NO");
				obj.put("Attributes.isUnderline", isUnderline ? "YES" : "NO");
				obj.put("Attributes.fontSize", Integer.toString(fontSize));

				if (delay >= 0)
					obj.put("Attributes.delayPrint", Integer.toString(delay));
				else
					obj.put("Attributes.delayPrint", "-"
							+ Integer.toString(delay));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj;
		}

        /**
         * The card block buffer; woosimSendData skips it when it is empty.
         */
        private ByteArrayBuffer mCardPaymentByte = null;

        /**
         * Prints one Woosim receipt copy. Each printWoosimMsgLine sends its text at once, and
         * msgLine gathers lines between sends. For "woosim", printLine prints a dashed rule at
         * once and returns "", so "msgLine + printLine()" means "print a rule now"; for "kis2000",
         * it appends the printer's rule text instead.
         */
        private boolean printCont() {
            String sign_text = "서명";
            double[] sum = new double[5];//amt,tax,total,dcamt,qnt

            // The title is bold and double width and height, centered (align 2).
            printWoosimMsgLine(true, false, false, 2, 2, 2, mSharePref.getString("receiptset_title", "영 수 증") + "\n");

            if(mTradeDateTime != null) {
                printWoosimMsgLine(false, false, false, 1, 1, 1, "거래일시: " + mTradeDateTime);
            }
            printWoosimMsgLine(false, false, false, 1, 1, 1, "발행일시: " + printDateTime);

            String msgLine = "" + printLine();//--------

            //공급자 지정
            if (mBizMode == BIZ_MODE_BUY) {
                // In buy mode this office is the recipient, so its heading comes before the office
                // block; in sale mode the heading goes on the customer block below.
                printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
                msgLine = msgLine + printLine();//--------
            }

            // The office block uses widths 32 and 16+16, the same 32-column line that
            // printReadSetting's limit and the dashed rule assume.
            msgLine = msgLine + PrintUtil.KorLeft(myapp.getOfcName(), 32) + "\n";
            msgLine = msgLine + PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
            msgLine = msgLine + PrintUtil.KorRPad(myapp.getOfcSn(), 16) + PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
            msgLine = msgLine + PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getOfcHpno(), 16) + "\n";
            printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine + myapp.getOfcAddr());

            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                msgLine = "" + printLine();//--------
                if (mBizMode == BIZ_MODE_SALE) {
                    printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
                    msgLine = msgLine + printLine();//--------
                } else {
                    printWoosimMsgLine(false, false, false, 2, 1, 2, "공  급  자");
                    msgLine = msgLine + printLine();//--------
                }
                String mobileno = mTblCust.mobile == null ? "" : mTblCust.mobile;
                // The regex "\\\\" matches one backslash, and each is replaced by the full-width
                // won sign before the text is encoded.
                msgLine = msgLine + PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\", "￦"), 32) + "\n";
                msgLine = msgLine + PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16) + PrintUtil.KorRPad(mTblCust.compsn, 16) + "\n";
                msgLine = msgLine + PrintUtil.KorRPad("T:" + mTblCust.telno, 16) + PrintUtil.KorRPad("M:" + mobileno, 16) + "\n";
                printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine + mTblCust.getFullAddr());
            }

            if (isEmptyList == false) {
                msgLine = "" + printLine();//--------

                // Line headers print bold, one call each, in line order.
                for (int i = 0; i < mPrintHeader.length; i++) {
                    if (!TextUtils.isEmpty(mPrintHeader[i])) {
                        printWoosimMsgLine(true, false, false, 1, 1, 1, mPrintHeader[i]);
                    }
                }

                if (mSharePref.getBoolean("receiptset_code2", false)) {
                    printWoosimMsgLine(true, false, false, 1, 1, 1, "관리코드");
                }

                msgLine = msgLine + printLine();//--------
                boolean isExistMinus = false;
                double negativeTotal = 0;
                //마이너스 수량 발주 분리
                if (isSeparateMinus == true) {
                    // The returns section is split off only when some quantity is negative and
                    // receiptset_separate_minus is on.
                    for (int i = 0; i < mArrList.size(); i++) {
                        if (mArrList.get(i).qnt < 0) {
                            isExistMinus = true;
                            break;
                        }
                    }
                }
                int sequence = 0;
                // One pass normally, two when splitting: the first keeps lines with quantity of 0
                // or more, and the second keeps lines with quantity of 0 or less.
                for (int k = 0; k <= (isExistMinus ? 1 : 0); k++) {
                    for (int i = 0; i < mArrList.size(); i++) {
                        SaleEditMainItem item = mArrList.get(i);

                        if (isExistMinus && (k == 0 && item.qnt < 0 || k == 1 && item.qnt > 0)) continue;

                        // Numbering restarts for the returns section (see the reset after each
                        // pass), so returns are numbered again from 1.
                        sequence++;
                        sum[0] = sum[0] + item.amt;
                        sum[1] = sum[1] + item.tax;
                        sum[2] = sum[2] + item.total;
                        sum[3] = sum[3] + item.dc;
                        sum[4] = sum[4] + item.qnt;
                        // Total of the current section, printed as its subtotal.
                        negativeTotal += item.total;
                        for (int j = 0; j < mPrintFields.length; j++) {
                            String print_content = "";
                            if (mSharePref.getBoolean("receiptset_line" + (j + 1) + "_use", true)) {
                                for (int k2 = 0; k2 < mPrintFields[j].length; k2++) {
                                    // Empty or "none" slots are skipped entirely, with no
                                    // separator.
                                    if (mPrintFields[j][k2] == null || mPrintFields[j][k2].equals("none")) continue;

                                    if (k2 > 0) {
                                        print_content = print_content + " ";
                                    }
                                    if (mPrintFields[j][k2].equals("seq")) {
                                        print_content = print_content + String.format("%0" + String.valueOf(mPrintFieldSizes[j][k2]) + "d", sequence);
                                    } else if (mPrintFields[j][k2].equals("pnamepnorm")) {
                                        print_content = print_content + PrintUtil.KorRPad(BizRule.joinPNameNorm(item.prodName, item.prodNorm).replaceAll("\\\\", "￦"), mPrintFieldSizes[j][k2]);
                                    } else if (mPrintFields[j][k2].equals("price")) {
                                        print_content = print_content + PrintUtil.NumPad(item.price, mPrintFieldSizes[j][k2], myapp.getPriDecNum());
                                    } else if (mPrintFields[j][k2].equals("bcode")) {
                                        print_content = print_content + PrintUtil.KorRPad(item.barCode, mPrintFieldSizes[j][k2]);
                                    } else if (mPrintFields[j][k2].equals("qnt")) {
                                        print_content = print_content + PrintUtil.NumPad(item.qnt, mPrintFieldSizes[j][k2], myapp.getQntDecNum());
                                    } else if (mPrintFields[j][k2].equals("total")) {
                                        print_content = print_content + PrintUtil.NumPad(item.total, mPrintFieldSizes[j][k2], myapp.getWonDecNum());
                                    } else if (mPrintFields[j][k2].equals("box")) {
                                        print_content = print_content + PrintUtil.NumPad(item.boxqnt, mPrintFieldSizes[j][k2], 0);
                                    } else if (mPrintFields[j][k2].equals("dc")) {
                                        print_content = print_content + PrintUtil.NumPad(item.dc, mPrintFieldSizes[j][k2], 0);
                                    } else if (mPrintFields[j][k2].equals("prnbigo")) {
                                        print_content = print_content + PrintUtil.KorRPad(item.bigo, mPrintFieldSizes[j][k2]);
                                    } else if (mPrintFields[j][k2].equals("pname")) {
                                        print_content = print_content + PrintUtil.KorRPad(item.prodName, mPrintFieldSizes[j][k2]);
                                    } else if (mPrintFields[j][k2].equals("pnorm")) {
                                        print_content = print_content + PrintUtil.KorRPad(item.prodNorm, mPrintFieldSizes[j][k2]);
                                    } else if (mPrintFields[j][k2].equals("boxpieceqnt")) {
                                        print_content = print_content + PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(item.boxqnt, item.piceqnt, item.qnt), mPrintFieldSizes[j][k2]);
                                    }
                                }
                            }
                            if (!print_content.equals("")) {
                                msgLine = msgLine + print_content;
                            }

                        }

                        if (mSharePref.getBoolean("receiptset_code2", false)) {
                            if (item.code2 != null && !item.code2.equals("")) {
                                msgLine = msgLine + item.code2;
                            }
                        }

                        if (mSharePref.getBoolean("receiptset_separate_line", false)) {
                            msgLine = msgLine + "--------------------------------"; //--------
                        }

                        // Each item's text is sent as one print call, then the buffer is cleared
                        // for the next item.
                        printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine);
                        msgLine = "";

                    }
                    if (isExistMinus) {
                        // A section subtotal prints only when it is not zero; after the first
                        // pass, the returns heading follows.
                        if (negativeTotal != 0) {
                            msgLine = msgLine + printLine();//--------
                            printWoosimMsgLine(false, false, false, 1, 1, 1, "소    계: " + PrintUtil.NumPad(negativeTotal, 22, myapp.getWonDecNum()));
                        }
                        if (k == 0) {
                            msgLine += printLine();//--------
                            printWoosimMsgLine(false, false, false, 2, 1, 2, "반품내역\n");
                        }
                        negativeTotal = 0;
                        sequence = 0;
                    }
                }

                msgLine = msgLine + printLine();//--------

                // Optional total-quantity line; the receiptset_total_only pref below drops the
                // supply, VAT and discount lines.
                if (mSharePref.getBoolean("receiptset_qnt", false)) {
                    msgLine = msgLine + "총 수 량: " + PrintUtil.NumPad(sum[4], 22, 0) + "\n";
                    msgLine = msgLine + printLine();//--------
                }

                if (mSharePref.getBoolean("receiptset_total_only", false)) {
                } else {
                    msgLine = msgLine + "공급가액: " + PrintUtil.NumPad(sum[0], 22, myapp.getWonDecNum()) + "\n";
                    msgLine = msgLine + "부 가 세: " + PrintUtil.NumPad(sum[1], 22, myapp.getWonDecNum());

                    if (sum[3] != 0) {
                        msgLine = msgLine + "\n할인금액: " + PrintUtil.NumPad(sum[3], 22, myapp.getWonDecNum());
                    }
                    printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine);
                    msgLine = "";
                }

                // The default prints the grand total at double width, so it is padded to 11 rather
                // than 22 to fit the same line.
                if (mSharePref.getBoolean("receiptset_print_font_size1", true)) {
                    printWoosimMsgLine(false, false, false, 2, 1, 1, "합계:" + PrintUtil.NumPad(sum[2], 11, myapp.getWonDecNum()));
                } else {
                    printWoosimMsgLine(false, false, false, 1, 1, 1, "합    계: " + PrintUtil.NumPad(sum[2], 22, myapp.getWonDecNum()));
                }
            } else {
                msgLine = "";
            }

            msgLine = msgLine + printLine();//--------
            // Payment lines use deposit wording in sale mode and withdrawal wording in buy mode;
            // cash, card and other lines print only when above zero.
            if (useRecvList) {
                if (mBizMode == BIZ_MODE_SALE) {
                    if (recvDc > 0)
                        msgLine = msgLine + "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                    msgLine = msgLine + "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());

                    if (recvCash > 0)
                        msgLine = msgLine + " 현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                    if (recvCard > 0)
                        msgLine = msgLine + " 카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                    if (recvEtc > 0)
                        msgLine = msgLine + " 기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                    printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine);
                    msgLine = "";
                } else {
                    if (recvDc > 0)
                        msgLine = msgLine + "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                    msgLine = msgLine + "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());

                    if (recvCash > 0)
                        msgLine = msgLine + " 현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                    if (recvCard > 0)
                        msgLine = msgLine + " 카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                    if (recvEtc > 0)
                        msgLine = msgLine + " 기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                    printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine);
                }
            }

            // Previous balance = current balance + payments + payment discount − this slip's
            // total: a balance of 50,000 after receiving 30,000 on a 60,000 slip gives 20,000.
            if (useBaln) {
                //전미수=조회된미수+입금총액+입금할인-합계
                double fbefbaln = curBalnAmt + recvTot + recvDc - sum[2];

                // For a slip from another day only the final balance is printed; the
                // previous/current pair is printed only for today's slip.
                if (mTradeDateTime != null) {

                    if (mBizMode == BIZ_MODE_SALE) {
                        printWoosimMsgLine(false, false, false, 1, 1, 1, "최종미수: ");
                        printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    } else {
                        printWoosimMsgLine(false, false, false, 1, 1, 1, "최종미불: ");
                        printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    }

                } else {
                    if (mBizMode == BIZ_MODE_SALE) {
                        // font_size2 and font_size3 print the previous and current balance lines
                        // at double width, with the label and the figure sent separately.
                        if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                            printWoosimMsgLine(false, false, false, 2, 1, 1, "전미수: ");
                            printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(fbefbaln, 16, myapp.getWonDecNum()));
                        } else {
                            printWoosimMsgLine(false, false, false, 1, 1, 1, "전미수: " + PrintUtil.NumPad(fbefbaln, 24, myapp.getWonDecNum()));
                        }
                        if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                            printWoosimMsgLine(false, false, false, 2, 1, 1, "현미수: ");
                            printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                        } else {
                            printWoosimMsgLine(false, false, false, 1, 1, 1, "현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                        }
                    } else {
                        if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                            printWoosimMsgLine(false, false, false, 2, 1, 1, "전미불: ");
                            printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(fbefbaln, 16, myapp.getWonDecNum()));
                        } else {
                            printWoosimMsgLine(false, false, false, 1, 1, 1, "전미불: " + PrintUtil.NumPad(fbefbaln, 24, myapp.getWonDecNum()));
                        }
                        if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                            printWoosimMsgLine(false, false, false, 2, 1, 1, "현미불: ");
                            printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                        } else {
                            printWoosimMsgLine(false, false, false, 1, 1, 1, "현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                        }

                    }
                }

                msgLine = "" + printLine();//--------

            }

            // Sends whatever card text has built up in the buffer; an empty buffer is skipped.
            woosimSendData(mCardPaymentByte.toByteArray());
            msgLine = msgLine + printLine();//--------

            // Memos print as one block up to the last non-empty one, followed by a rule.
            if (mPrintMemoLastIndex >= 0) {
                for (int i = 0; i <= mPrintMemoLastIndex; i++) {
                    if (TextUtils.isEmpty(mPrintMemos[i])) {
                        msgLine = msgLine + "\n";
                    } else {
                        msgLine = msgLine + mPrintMemos[i] + "\n";
                    }
                }
                printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine);
                printLine();//--------
            }

            if (myapp.getUseElectronicSign() &&  mSharePref.getBoolean("electronic_sign_use", false)) {
                makeWoosimCardMsg(false, false, false, 2, 1, 1, "전자서명됨");
                printLine();//--------
            } else if (mSharePref.getBoolean("receiptset_sign", true)) {
                printWoosimMsgLine(false, false, false, 2, 1, 1, "\n" + sign_text + ":\n");
                printLine();//--------

            }

            // The deal number prints as a barcode only for a slip with lines and a known number.
            if (isEmptyList == false && mSharePref.getBoolean("receiptset_barcode", true)) {
                if (!TextUtils.isEmpty(mDealListNo)) {
                    woosimPrintBarcode(mDealListNo);
                }
            }

            // Two blank lines feed the paper past the tear bar.
            printWoosimMsgLine(false, false, false, 1, 1, 1, "\n\n");

            return true;
        }

        /**
         * Runs on a worker thread and only reads views through values captured in onPreExecute.
         * Any query failure returns false, which only closes the dialog and the connection in
         * onPostExecute.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            JSONArray jsArraySQL;
            JSONObject jsObjectSQL;
            // Payments come from receive (column cur_recvbl) in sale mode and from payment
            // (cur_arrear) in buy mode.
            String mAlias = "receive", mAmtField = "cur_recvbl"; // Alias는 테이블명의 동의어(Synonym)

            if (mBizMode == BIZ_MODE_BUY) { // 매입의 경우
                mAlias = "payment";
                mAmtField = "cur_arrear";
            }

            if (mDealListNo == null)
                mDealListNo = "";
            if (useRecvList) {
                // 수금 내역 조회
                String queryStr = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + mAlias + " WHERE dealdate = '" + mDealdate + "' AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";
                // With a known deal number, payments are counted for this slip only; otherwise for
                // the customer on the slip date.
                if (!mDealListNo.equals("")) {
                    queryStr = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + mAlias + " WHERE deallistno='"
                            + mDealListNo +
                            "' AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";
                }

                jsArraySQL = WebUtil.getJSArraySQL(queryStr);
                if (jsArraySQL != null) {
                    try {
                        for (int i = 0; i < jsArraySQL.length(); i++) {
                            String dealType = jsArraySQL.getJSONObject(i).getString("dealtype");
                            // dealtype "0" is cash and "1" is card, and anything else adds to
                            // other; discounts are summed over all types.
                            if (dealType.equals("0"))
                                recvCash = jsArraySQL.getJSONObject(i).getLong("tot"); // 수금(현금)
                            else if (dealType.equals("1"))
                                recvCard = jsArraySQL.getJSONObject(i).getDouble("tot"); // 수금(카드)
                            else
                                recvEtc += jsArraySQL.getJSONObject(i).getDouble("tot"); // 수금(기타)
                            recvDc += jsArraySQL.getJSONObject(i).getDouble("dc"); // 감면액

                        }
                        recvTot = recvCash + recvCard + recvEtc;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            if (useBaln) {
                // 미수금 조회
                jsObjectSQL = WebUtil.getJSObjectSQL("select " + mAmtField + " from customers where code='" + mTblCust.code + "'");
                // Toasts must run on the UI thread, hence runOnUiThread; returning false skips
                // printing.
                if (jsObjectSQL == null) {
                    final String alertMsg = mBizMode == BIZ_MODE_SALE ? "미수금 계산 쿼리 실패" : "미불금 계산 쿼리 실패";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SaleEditAct.this, alertMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }
                try {
                    curBalnAmt = jsObjectSQL.getDouble(mAmtField);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return false;
                }

            }

            printDateTime = DateTimeUtil.getNowDateTime();

            // Compares the slip date with the first 10 characters of the print timestamp; when
            // they differ, the trade time is built from the latest detail row's time, so HHmm
            // "1435" shows as "14:35".
            if (!mDealdate.toString().equals(printDateTime.subSequence(0, 10))) {
                mTradeDateTime = mDealdate;
                jsObjectSQL = WebUtil.getJSObjectSQL(
                        "SELECT DATE_FORMAT(MAX(d.data_created), '%H%i') dealtime FROM " + mTblName_Mast + " s INNER JOIN " + mTblName_Det + " d ON s.midx = d.midx"
                        + " WHERE s.dealdate = '" + mTradeDateTime + "' AND s.dealnum='" + mDealListNo + "'");
                if (jsObjectSQL != null) {
                    try {
                        String dealtime = jsObjectSQL.getString("dealtime");
                        mTradeDateTime = mTradeDateTime + " " + dealtime.substring(0, 2) + ":" + dealtime.substring(2, 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            int printPages;
            Integer printDelay;
            try {
                // Pages and the delay in seconds are stored as strings; the same prefs go to the
                // external app in printBixolon.
                printPages = Integer.parseInt(mSharePref.getString("receiptset_pages", "1"));
                printDelay = Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5"));

                // spp-r215 devices print through another app: card data is gathered first when a
                // card device is used, then printBixolon starts that app.
                if (mDeviceKind.contains("spp-r215")) {
                    if (mSharePref.getBoolean("is_use_card_device", false)) {
                        getCardTradeInfo();
                    }
                    printBixolon();
                } else {

                    // Woosim copies print one after another; with 2 pages and a delay of 5, the
                    // task sleeps 5 seconds after each copy, including the last.
                    for (int i = 1; i <= printPages; i++) {
                        if (!printCont()) {
                            return false; // 업무 종료
                        }
                        if (printPages > 1) {
                            Thread.sleep(printDelay * 1000);
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }

            return true;

        }

        /**
         * Clears the double-print guard and closes the Woosim link after every job, so the next
         * print reconnects through startWoosimService. spp-r215 never opens that link.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mDonDuplClick = false;

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
            if (!mDeviceKind.contains("spp-r215"))
                mPrintService.stop();
        }

        /**
         * Strips existing commas and groups thousands: "1234567" becomes "1,234,567", and an empty
         * string stays empty.
         */
        private String makeStringComma(String str) {
            String strResult = str.replace(",", "");
            if (strResult.length() == 0)
                return "";
            DecimalFormat df = new DecimalFormat("###,###");
            return df.format(Long.parseLong(strResult));
        }

        /**
         * Same command sequence as printWoosimMsgLine (style, alignment, EUC-KR text, print), but
         * appended to mCardPaymentByte instead of sent.
         */
        private void makeWoosimCardMsg(boolean bold, boolean underline, boolean inverse, int widthMag, int heightMag,
                                       int align, String msg) {
            byte[] byteCommand = WoosimCmd.setTextStyle(bold, underline, inverse, widthMag, heightMag);
            byte[] alignCommand;
            switch (align) {
                case 2:
                    alignCommand = WoosimCmd.setTextAlign(1);
                    break;
                case 3:
                    alignCommand = WoosimCmd.setTextAlign(2);
                    break;
                default:
                    alignCommand = WoosimCmd.setTextAlign(0);
                    break;
            }
            mCardPaymentByte.append(byteCommand, 0, byteCommand.length);
            mCardPaymentByte.append(alignCommand, 0, alignCommand.length);
            try {
                // The printer takes EUC-KR text; characters outside that charset are replaced
                // during encoding.
                byteCommand = msg.getBytes("euc-kr");
                mCardPaymentByte.append(byteCommand, 0, byteCommand.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byteCommand = WoosimCmd.printData();
            mCardPaymentByte.append(byteCommand, 0, byteCommand.length);
        }

        /**
         * Rule output for the configured printer: "kis2000" returns its own rule text for the
         * caller to append, while "woosim" prints a 32-dash rule at once and returns "".
         */
        private String printLine() {
            String ret = "";
            if (mDeviceKind.equals("kis2000")) { // KIS-2000
                ret = myapp.mPrinter.LINE1();
            } else if (mDeviceKind.equals("woosim")) { // woosim
                printWoosimMsgLine(false, false, false, 1, 1, 1, "--------------------------------");
            }
            return ret;
        }

        /**
         * Sends one styled block: text style, alignment, EUC-KR text and the print command, as one
         * write through woosimSendData.
         */
        private void printWoosimMsgLine(boolean bold, boolean underline, boolean inverse, int widthMag, int heightMag,
                                        int align, String msg) {
            ByteArrayBuffer mByte = new ByteArrayBuffer(1024);
            byte[] byteCommand = WoosimCmd.setTextStyle(bold, underline, inverse, widthMag, heightMag);
            // 출력 printData 미리 가져오
            byte[] printDt = WoosimCmd.printData();
            // 좌,우 정렬
            byte[] alignCommand;
            switch (align) {
                case 2:
                    alignCommand = WoosimCmd.setTextAlign(1);
                    break;
                case 3:
                    alignCommand = WoosimCmd.setTextAlign(2);
                    break;
                default:
                    alignCommand = WoosimCmd.setTextAlign(0);
                    break;
            }

            // 텍스트 스타일 설정
            mByte.append(byteCommand, 0, byteCommand.length);
            // 문자 정렬
            mByte.append(alignCommand, 0, alignCommand.length);
            // 문자 추가
            try {
                byteCommand = msg.getBytes("euc-kr");
                mByte.append(byteCommand, 0, byteCommand.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mByte.append(printDt, 0, printDt.length); //출력
            // 전송
            woosimSendData(mByte.toByteArray());
        }

        /**
         * Prints the value as a barcode 3 units wide and 120 high with human-readable text below,
         * followed by the print command.
         */
        private void woosimPrintBarcode(String barcode) {
            int barcodeWidth = 3;//바코드 두께
            int barcodeHeight = 120;//바코드 높이
            boolean humanReader = true;//사람이 읽을 수 있는 문자를 추가
            ByteArrayBuffer mByte = new ByteArrayBuffer(1024);
            byte[] byteCommand = WoosimBarcode.createBarcode(73, barcodeWidth, barcodeHeight,
                    humanReader, barcode.getBytes());
            mByte.append(byteCommand, 0, byteCommand.length);
            byte[] printDt = WoosimCmd.printData();
            mByte.append(printDt, 0, printDt.length); //출력
            woosimSendData(mByte.toByteArray());
        }

        /*
         * 우심 장비로 출력하기 위해 데이터를 보내는 메소드
         */
        private void woosimSendData(byte[] outData) {
            // 3: 연결됨
            if (mPrintService.getState() != 3) {
                // State 3 is the connected state; without a connection the data is dropped.
                return;
            }

            if ((outData.length == 0)) {
                return;
            }

            // Each chunk is preceded by WoosimCmd.initPrinter, so every chunk carries its own
            // style and alignment commands, as the builders above do.
            try {
                // 프린터 초기화 후 데이터 전송
                byte[] byteCommand = WoosimCmd.initPrinter();
                mPrintService.write(byteCommand);
                mPrintService.write(outData);
                // A 200 ms pause after each chunk spaces out the writes to the printer.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a JSON job of numbered "Contents.printText(n)" entries, numbered in order from 1
         * by lineCounter, plus the printer MAC, copy count and delay. It passes the job as the
         * data of the external app's launch intent and starts that app under request 100.
         * printReadSetting is run again first so the field layout is current; its result is not
         * checked.
         */
        private void printBixolon() {
            String text;
            int fontSize;
            int alignment;

            String receiptTitle;
            receiptTitle = mSharePref.getString("receiptset_title", "영 수 증");

            JSONObject jsonObject = new JSONObject();
            JSONObject context = new JSONObject();
            double[] dTotals = new double[5];

            // 출력 설정 읽기
            printReadSetting();
            // Any JSONException leaves the job unsent; the caller still returns true.
            try {
                JSONObject printerConfig = new JSONObject();

                // 프린터 MAC 주소 (설정에 저장한 주소)
                printerConfig.put("Attributes.printerMacAddress", mSharePref.getString("bx_mac_address", ""));

                // The printer's MAC address comes from the bx_mac_address pref.
                jsonObject.put("Contents.config", printerConfig);


                JSONObject resultContents = new JSONObject();

                resultContents.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
                jsonObject.put("Contents.resultContents", resultContents);

                //=================================
		        /*
	         	* Content 정의
		    	* Contents.printText([index::int]) : 출력할 문구 또는 장식(한 줄 단위로 정의)
		    	* - Contents.printText(1)
		    	* - Contents.printText(2)
		    	* - :
		    	* - Contents.printText(n)
		    	*/
                /**************************************************************
                 * 1.  영수증 상단 인쇄
                 **************************************************************/
                int lineCounter = 1;
                // Title: bold, font size 2, centered (alignment 1).
                text = receiptTitle + "\n";

                fontSize = 2;
                alignment = 1;
                JSONObject jsonContext0 = createTextContext(text, alignment, true, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext0);

                // 발행일시 출력
                text = "발행일시: " + printDateTime;
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext1 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext1);
                //=================================

                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext8 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext8);
                // 공급자
                text = PrintUtil.KorLeft(myapp.getOfcName(), 32) + "\n";
                text += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
                text += PrintUtil.KorRPad(myapp.getOfcSn(), 16) +
                        PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
                text += PrintUtil.KorLeft(myapp.getOfcAddr(), 32) + "\n";
                text += PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                        PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext9 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext9);
                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext10 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext10);
                // 공급받는자
                text = "공급받는자\n";
                fontSize = 2;
                alignment = 1;
                JSONObject jsonContext11 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext11);
                // 공급받는자 정보
                String tmp2 =
                        "--------------------------------";
                // Missing mobile numbers print as empty, and backslashes in the company name print
                // as ￦, as in printCont.
                String mobile = (mTblCust.mobile == null ? "" : mTblCust.mobile);
                tmp2 += PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\", "￦"), 32) + "\n";
                tmp2 += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);
                tmp2 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 16);
                tmp2 += PrintUtil.KorRPad(mTblCust.compsn, 16) +
                        PrintUtil.KorLeft(" M:" + mobile, 16) + "\n";
                tmp2 += PrintUtil.KorLeft(mTblCust.getFullAddr(), 32);
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext3 = createTextContext(tmp2, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext3);

                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext);

                // 타이틀 출력
                text = "";
                // Column headers and the optional code2 label print only for a slip with lines.
                if (!isEmptyList) {
                    for (int idx = 0; idx < mPrintHeader.length; idx++) {
                        if (!TextUtils.isEmpty(mPrintHeader[idx]))
                            text += mPrintHeader[idx];
                    }
                    if (mSharePref.getBoolean("receiptset_code2", false))
                        text += "관리코드\n";
                    text += " --------------------------------";
                }
                fontSize = 1;
                JSONObject jsonContext0a = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext0a);

                // 구매물품 및 가격 출력
                String itemInfo = null, subItemInfo;
                int nn = 0;
                // All lines go in one pass, numbered by nn; there is no separate returns section
                // on this path.
                for (int n = 0; n < mArrList.size(); n++) {
                    SaleEditMainItem item = mArrList.get(n);
                    nn++;
                    dTotals[0] += item.amt;
                    dTotals[1] += item.tax;
                    dTotals[2] += item.total;
                    dTotals[3] += item.dc;
                    dTotals[4] += item.qnt;

                    // 품목 한 건의 사용 중인 모든 줄을 한 문자열로 모음
                    itemInfo = "";

                    for (int jj = 0; jj < mPrintFields.length; jj++) {
                        if (mSharePref.getBoolean("receiptset_line" + (jj + 1) + "_use", true)) {
                            for (int k = 0; k < mPrintFields[jj].length; k++) {
                                if (mPrintFields[jj][k] == null || mPrintFields[jj][k].equals("none")) {
                                    continue;
                                }else {
                                    if (k > 0)
                                        itemInfo += " ";

                                    if (mPrintFields[jj][k].equals("seq")) {
                                        // Zero-padded sequence, as in printCont.
                                        itemInfo += String.format("%0" + String.valueOf(mPrintFieldSizes[jj][k]) + "d", nn);
                                    } else if (mPrintFields[jj][k].equals("qnt")) {
                                        itemInfo += PrintUtil.NumPad(item.qnt, mPrintFieldSizes[jj][k], myapp.getQntDecNum());
                                    } else if (mPrintFields[jj][k].equals("pname")) {
                                        itemInfo += PrintUtil.KorRPad(item.prodName, mPrintFieldSizes[jj][k]);
                                    }else if (mPrintFields[jj][k].equals("pnorm")) {
                                        itemInfo += PrintUtil.KorRPad(item.prodNorm, mPrintFieldSizes[jj][k]);
                                    } else if (mPrintFields[jj][k].equals("prnbigo")) {
                                        itemInfo += PrintUtil.KorRPad(item.bigo, mPrintFieldSizes[jj][k]);
                                    } else if (mPrintFields[jj][k].equals("price")) {
                                        itemInfo += PrintUtil.NumPad(item.price, mPrintFieldSizes[jj][k], myapp.getPriDecNum());
                                    } else if (mPrintFields[jj][k].equals("dc")) {
                                        itemInfo += PrintUtil.NumPad(item.dc, mPrintFieldSizes[jj][k], 0);
                                    } else if (mPrintFields[jj][k].equals("total")) {
                                        itemInfo += PrintUtil.NumPad(item.total, mPrintFieldSizes[jj][k], myapp.getWonDecNum());
                                    } else if (mPrintFields[jj][k].equals("box")) {
                                        itemInfo += PrintUtil.NumPad(item.boxqnt, mPrintFieldSizes[jj][k], 0);
                                    } else if (mPrintFields[jj][k].equals("boxpieceqnt")) {
                                        itemInfo += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(item.boxqnt, item.piceqnt, item.qnt), mPrintFieldSizes[jj][k]);
                                    } else if (mPrintFields[jj][k].equals("pnamepnorm")) {
                                        itemInfo += PrintUtil.KorRPad(BizRule.joinPNameNorm(item.prodName, item.prodNorm), mPrintFieldSizes[jj][k]);
                                    } else if (mPrintFields[jj][k].equals("bcode")) {
                                        itemInfo += PrintUtil.KorRPad(item.barCode, mPrintFieldSizes[jj][k]);
                                    }
                                }
                            }
                        }
                    }
                    // code2 is appended when enabled and non-empty, followed by a newline.
                    if (mSharePref.getBoolean("receiptset_code2", false)
                            && item.code2 != null && !item.code2.equals("")) {
                        itemInfo += item.code2 + "\n";
                    }

                    text = itemInfo;
                    fontSize = 1;
                    alignment = 0;
                    // One entry per line item, at font size 1.
                    JSONObject jsonContext5 = createTextContext(text, alignment, false, false, 1, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext5);
                }
                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                JSONObject jsonContext6 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext6);
                // 소계, 총수량, 공급가액/부가세/할인금액 (한 항목으로 출력)
                subItemInfo = "";
                // The subtotal is skipped when the total is zero; optional quantity and
                // supply/VAT/discount lines follow in the same entry.
                if (dTotals[2] != 0) {
                    subItemInfo = "소    계: ";
                    subItemInfo += PrintUtil.NumPad(dTotals[2], 22, myapp.getWonDecNum());
                    subItemInfo += "\n";
                }
                if (mSharePref.getBoolean("receiptset_qnt", false)) {
                    subItemInfo += "총 수 량: ";
                    subItemInfo += PrintUtil.NumPad(dTotals[4], 22, 0);
                    subItemInfo += "\n";
                    subItemInfo += "--------------------------------";
                }
                if (!mSharePref.getBoolean("receiptset_total_only", false)) {
                    subItemInfo += "공급가액: ";
                    subItemInfo += PrintUtil.NumPad(dTotals[0], 22, myapp.getWonDecNum());
                    subItemInfo += "\n";
                    subItemInfo += "부 가 세: ";
                    subItemInfo += PrintUtil.NumPad(dTotals[1], 22, myapp.getWonDecNum());
                    if (dTotals[3] != 0) {
                        subItemInfo += "\n";
                        subItemInfo += "할인금액: ";
                        subItemInfo += PrintUtil.NumPad(dTotals[3], 22, myapp.getWonDecNum());
                    }
                }
                text = subItemInfo;
                fontSize = 1;
                JSONObject jsonContext63 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext63);
                // 합계(grand total) 금액
                if (mSharePref.getBoolean("receiptset_print_font_size1", true)) {
                    // The double-size total uses width 11 and no decimals; the normal-size version
                    // uses 22 and the currency's decimal places.
                    subItemInfo = "";
                    subItemInfo = "합계:";
                    subItemInfo += PrintUtil.NumPad(dTotals[2], 11, 0);
                    text = subItemInfo;
                    fontSize = 2;
                    JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                } else {
                    subItemInfo = "";
                    subItemInfo = "합    계: ";
                    subItemInfo += PrintUtil.NumPad(dTotals[2], 22, myapp.getWonDecNum());
                    text = subItemInfo;
                    fontSize = 1;
                    JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                }

                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                JSONObject jsonContext26 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext26);
                // 입금/출금 목록--------------------------------
                if (useRecvList) {
                    // Payment lines use deposit wording in sale mode and withdrawal wording in buy
                    // mode; they are sent even when empty, as one entry.
                    subItemInfo = "";
                    if (mBizMode == BIZ_MODE_SALE) {
                        if (recvDc > 0) {
                            subItemInfo += PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                        }
                        subItemInfo += "입금총액: " + PrintUtil.NumPad(recvTot, 22, 0);
                        if (recvCash > 0) {
                            subItemInfo += " 현금입금: " + PrintUtil.NumPad(recvCash, 21, 0);
                        }
                        if (recvCard > 0) {
                            subItemInfo += " 카드입금: " + PrintUtil.NumPad(recvCard, 21, 0);
                        }
                        if (recvEtc > 0) {
                            subItemInfo += " 기타입금: " + PrintUtil.NumPad(recvEtc, 21, 0);
                        }
                    } else {
                        if (recvDc > 0) {
                            subItemInfo += "출금할인: " + PrintUtil.NumPad(recvDc, 22, 0);
                        }
                        subItemInfo += "출금총액: " + PrintUtil.NumPad(recvTot, 22, 0);
                        if (recvCash > 0) {
                            subItemInfo += " 현금출금: " + PrintUtil.NumPad(recvCash, 21, 0);
                        }
                        if (recvCard > 0) {
                            subItemInfo += " 카드출금: " + PrintUtil.NumPad(recvCard, 21, 0);
                        }
                        if (recvEtc > 0) {
                            subItemInfo += " 기타출금: " + PrintUtil.NumPad(recvEtc, 21, 0);
                        }
                    }
                } else {
                    subItemInfo = "";
                }
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext27 = createTextContext(subItemInfo, alignment, false, false, 1, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext27);

                // 전미납금, 현미납금
                if (useBaln) {
                    // Same previous-balance formula as printCont; balance lines print only when
                    // there is no separate trade date.
                    double dblanAmt = curBalnAmt + recvTot + recvDc - dTotals[2];
                    if (mTradeDateTime != null) {
                        // 거래일시가 있으면 잔액은 출력하지 않음
                        if (mBizMode == BIZ_MODE_SALE) {
                            PrintUtil.NumPad(curBalnAmt, 22, myapp.getWonDecNum());
                        } else {
                            PrintUtil.NumPad(curBalnAmt, 22, myapp.getWonDecNum());
                        }
                    } else {
                        if (mBizMode == BIZ_MODE_SALE) {
                            // With font_size2, the previous balance becomes its own large entry;
                            // otherwise its text is kept and shares one entry with the current
                            // balance.
                            if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                                subItemInfo = "전미수: ";
                                subItemInfo += PrintUtil.NumPad(dblanAmt, 24, myapp.getWonDecNum());
                                text = subItemInfo;
                                fontSize = 2;
                                JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                                subItemInfo = "";
                            } else {
                                subItemInfo = "전미수: ";
                                subItemInfo += PrintUtil.NumPad(dblanAmt, 24, myapp.getWonDecNum());
                            }
                            if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                                subItemInfo += "현미수: ";
                                subItemInfo += PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                                text = subItemInfo;
                                fontSize = 2;
                                JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                            }else{
                                subItemInfo += "현미수: ";
                                subItemInfo += PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                                jsonObject.put("Contents.printText(" + lineCounter++ + ")", createTextContext(subItemInfo, alignment, false, false, 1, 0));
                            }
                        } else {
                            if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                                subItemInfo = "전미불: ";
                                subItemInfo += PrintUtil.NumPad(dblanAmt, 24, myapp.getWonDecNum());
                                text = subItemInfo;
                                fontSize = 2;
                                JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                                subItemInfo = "";
                            } else {
                                subItemInfo = "전미불: ";
                                subItemInfo += PrintUtil.NumPad(dblanAmt, 24, myapp.getWonDecNum());
                            }
                            if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                                subItemInfo += "현미불: ";
                                subItemInfo += PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                                text = subItemInfo;
                                fontSize = 2;
                                JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                            }else{
                                subItemInfo += "현미불: ";
                                subItemInfo += PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                                jsonObject.put("Contents.printText(" + lineCounter++ + ")", createTextContext(subItemInfo, alignment, false, false, 1, 0));
                            }
                        }
                    }
                }
                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                JSONObject jsonContext28 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext28);


                // 메모
                if (mPrintMemoLastIndex >= 0) {
                    // Memos up to the last non-empty one, each on its own line, followed by a
                    // rule.
                    subItemInfo = "";
                    for (int i = 0; i <= mPrintMemoLastIndex; i++) {
                        if (TextUtils.isEmpty(mPrintMemos[i]))
                            subItemInfo += "\n";
                        else
                            subItemInfo += mPrintMemos[i] + "\n";
                    }
                    fontSize = 1;
                    JSONObject jsonContext6b = createTextContext(subItemInfo, alignment, false, false, 1, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext6b);
                    // 구분선 출력
                    text = "--------------------------------";
                    fontSize = 1;
                    JSONObject jsonContext6c = createTextContext(text, alignment, false, false, fontSize, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext6c);
                }

                // 카드 결제 결과
                if (mSharePref.getBoolean("is_use_card_device", false)) {
                    // Card lines from getCardTradeInfo: [1] a centered double-size heading, then
                    // [2] a rule, [3] the card details and [4] the signature note.
                    if (mBixolonCardResult[1] != null) {
                        JSONObject jsonContext7 = createTextContext(mBixolonCardResult[1], 1, false, false, 2, 0);
                        jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext7);

                        JSONObject jsonContext7a = createTextContext(mBixolonCardResult[2], alignment, false, false, 1, 0);
                        jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext7a);

                        JSONObject jsonContext7b = createTextContext(mBixolonCardResult[3], alignment, false, false, 1, 0);
                        jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext7b);

                        JSONObject jsonContext7c = createTextContext(mBixolonCardResult[4], alignment, false, false, 1, 0);
                        jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext7c);
                    }
                }

                // 서명
                if (mSharePref.getBoolean("receiptset_sign", true)) {
                    // Signature space in bold double size, followed by a rule.
                    subItemInfo = "\n서명 :  \n";
                    subItemInfo += "\n";
                    fontSize = 2;
                    JSONObject jsonContext12 = createTextContext(subItemInfo, alignment, true, false, fontSize, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext12);
                    // 구분선 출력
                    text = "--------------------------------";
                    fontSize = 1;
                    JSONObject jsonContext13 = createTextContext(text, alignment, false, false, fontSize, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext13);
                }
                //=================================
                // 마지막 공백
                subItemInfo = "\n\n";
                fontSize = 1;
                JSONObject jsonContext18 = createTextContext(subItemInfo, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext18);

                // 출력 매수
                JSONObject doInclude = new JSONObject();
                // Copy count and the delay between copies, from the same prefs PrintTask uses for
                // Woosim.
                doInclude.put("Attributes.doPrintTwoCopies", Integer.parseInt(mSharePref.getString("receiptset_pages", String.valueOf(1))));
                // 1, 2 페이지 출력시 2페이지 출력 까지 대기시간 (Delay time 설정)
                doInclude.put("Attributes.DelayTimesForNextCopies", Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5")));
                jsonObject.put("Contents.doInclude", doInclude);
                String queryString =  "paymentApp://?" + jsonObject.toString();

                final String TEST_PACKAGE_NAME = "com.bixolon.icpayksn";
                // getLaunchIntentForPackage returns null when that package is not installed.
                Intent tempIntent = getPackageManager().getLaunchIntentForPackage(TEST_PACKAGE_NAME);
                tempIntent.setData(Uri.parse(queryString));

                tempIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Request 100 has no case in onActivityResult, so the app's result is not used
                // here.
                SaleEditAct.this.startActivityForResult(tempIntent, 100);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        /**
         * Reads card approvals recorded as receive rows of dealtype 1: the first comma-separated
         * part of remarks is the approval key, joined to vanoutdata for the card company and to
         * vanindata for card number, instalments and amount. The slip's master id is used when a
         * deal number exists, otherwise customer and date.
         */
        private void getCardTradeInfo() {
            String strSQL;

            JSONArray jsArr;

            if (!mDealListNo.equals("")) {
                strSQL = "SELECT A.remarks_key, A.memcom, B.cardno, B.allot, B.price FROM ";
                strSQL += "( SELECT aa.remarks_key, b.agreeweek, b.memcom FROM ";
                strSQL += "( SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ";
                strSQL += "( SELECT remarks FROM receive WHERE dealtype = 1 ";
                strSQL += "AND remarks IS NOT NULL ";
                strSQL += "AND remarks != \"\" ";
                strSQL += "AND dealidx = '" + mMidx + "' ";
                strSQL += ") a ";
                strSQL += ")aa ";
                strSQL += "LEFT JOIN vanoutdata b ON ";
                strSQL += "aa.remarks_key = b.agreeno)A ";
                strSQL += "LEFT JOIN vanindata B ON ";
                strSQL += "A.agreeweek = B.code";
            } else {
                strSQL = "SELECT A.remarks_key, A.memcom, B.cardno, B.allot , B.price FROM ";
                strSQL += "( ";
                strSQL += "SELECT aa.remarks_key, b.agreeweek, b.memcom FROM ";
                strSQL += "( ";
                strSQL += "SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ";
                strSQL += "( SELECT remarks FROM receive WHERE dealtype = '1' ";
                strSQL += "AND remarks IS NOT NULL ";
                strSQL += "AND remarks != \"\" ";
                strSQL += "AND dealdate = '" + mDealdate + "' ";
                strSQL += "AND ccode = '" + mTblCust.code + "'";
                strSQL += ") a ";
                strSQL += ")aa ";
                strSQL += "LEFT JOIN vanoutdata b ON ";
                strSQL += "aa.remarks_key = b.agreeno ";
                strSQL += ")A ";
                strSQL += "LEFT JOIN vanindata B ON ";
                strSQL += "A.agreeweek = B.code";
            }

            // A failed query leaves the card fields unset, so printBixolon prints no card block.
            jsArr = WebUtil.getJSArraySQL(strSQL);

            if (jsArr == null) {
                return;
            }

            try {
                int intAllPrice = 0;
                // PrintTask calls this only for spp-r215 kinds, so in practice the branch that
                // fills mBixolonCardResult is the one that runs.
                if(!mDeviceKind.contains("spp-r215")) {
                    makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                    makeWoosimCardMsg(false, false, false, 2, 1, 2, "신용카드 내역");

                    for (int i = 0; i < jsArr.length(); i++) {
                        makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                        String str, tmp;
                        String strNum;

                        strNum = jsArr.getJSONObject(i).getString("price");
                        // The Woosim branch expects an integer price string; Integer.parseInt
                        // throws on a decimal value.
                        intAllPrice += Integer.parseInt(strNum);
                        tmp = "승인금액: " + makeStringComma(strNum) + "원\n";
                        str = tmp;
                        tmp = "승인번호: " + jsArr.getJSONObject(i).getString("remarks_key") + "\n";
                        str += tmp;
                        tmp = "카드사  : " + jsArr.getJSONObject(i).getString("memcom") + "\n";
                        str += tmp;
                        if (!jsArr.getJSONObject(i).getString("cardno").equals("")) {
                            // Characters 8 to 11 of the card number become ****:
                            // "1234567812345678" prints as "12345678****5678".
                            tmp = "카드번호: " + new StringBuilder(jsArr.getJSONObject(i).getString("cardno")).replace(8, 12, "****").toString() + "\n";
                            str += tmp;
                        }
                        if (jsArr.getJSONObject(i).getString("allot").equals("0"))
                            tmp = "할부개월: " + "일시불";
                        else
                            tmp = "할부개월: " + jsArr.getJSONObject(i).getString("allot") + "개월";
                        str += tmp;

                        makeWoosimCardMsg(false, false, false, 1, 1, 1, str);
                    }

                    makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                    makeWoosimCardMsg(false, false, false, 1, 1, 1, "카드합계: " + makeStringComma(Integer.toString(intAllPrice)) + "원");
                    makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");

                    // A card total of 50,000 or more prints one signature note and anything lower
                    // the other; the spp-r215 branch below uses the same threshold.
                    if (intAllPrice >= 50000) {
                        makeWoosimCardMsg(false, false, false, 2, 1, 1, "전자서명됨");
                    } else {
                        makeWoosimCardMsg(false, false, false, 2, 1, 1, "5만원이하 무서명");
                    }
                }
                else {
                    // [3] collects every card's details and then the card total between rules; [2]
                    // is a rule.
                    mBixolonCardResult[1] = "신용카드 내역";
                    mBixolonCardResult[3] = "";
                    double allcardprice = 0;
                    for (int i = 0; i < jsArr.length(); i++) {
                        mBixolonCardResult[2] = "--------------------------------";

                        int strnum = jsArr.getJSONObject(i).getInt("price");

                        allcardprice += (double)strnum;

                        String str, tmp;

                        tmp = "승인금액: " + makeStringComma(String.valueOf(strnum)) + "\n";
                        str = tmp;
                        tmp = "승인번호: " + jsArr.getJSONObject(i).getString("remarks_key")+ "\n";
                        str += tmp;
                        tmp = "카드사  : " + jsArr.getJSONObject(i).getString("memcom") + "\n";
                        str += tmp;
                        if (!jsArr.getJSONObject(i).getString("cardno").equals("")) {
                            tmp = "카드번호: " + new StringBuilder(jsArr.getJSONObject(i).getString("cardno")).replace(8, 12, "****").toString() + "\n";
                            str += tmp;
                        }
                        if (jsArr.getJSONObject(i).getString("allot").equals("0"))
                            tmp = "할부개월: " + "일시불" + "\n";
                        else
                            tmp = "할부개월: " + jsArr.getJSONObject(i).getString("allot") + "개월" + "\n";
                        str += tmp;

                        mBixolonCardResult[3] += str;
                    }

                    String tmp = "";
                    tmp += "--------------------------------";
                    tmp += "카드합계: " + PrintUtil.NumPad(allcardprice, 22, myapp.getWonDecNum());
                    tmp += "--------------------------------";
                    mBixolonCardResult[3] += tmp;

                    if (allcardprice >= 50000) {
                        mBixolonCardResult[4] = "전자서명됨" + "\n";
                        mBixolonCardResult[4] += "--------------------------------";
                    }
                    else {
                        mBixolonCardResult[4] = "5만원이하 무서명" + "\n";
                        mBixolonCardResult[4] += "--------------------------------";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mCardPaymentString = "";
                mCardPaymentByte = null;
            }
        }
	}

    /**
     * Three receipt lines of four field names each, filled by printReadSetting; Array.newInstance
     * builds the same shape as new String[3][4], with null entries at first.
     */
    private String[][] mPrintFields = (String[][]) Array.newInstance(String.class, 3, 4);
    /**
     * Column widths matching mPrintFields, 0 at first.
     */
    private int[][] mPrintFieldSizes = (int[][]) Array.newInstance(int.class, 3, 4);

    /**
     * Loads the slip's lines from the server. With a key it is a master id, and the customer
     * record is reloaded; without one, the latest sale master for customer, office and date is
     * found. The rows are built in the background and copied into mArrList on the UI thread.
     */
    private class LoadTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Storehouse of the keyed slip's last detail row; -1 leaves the spinner as it is.
         */
        int ret_scode = -1;
        private String mDealdate;
        // Filled in the background, then moved into mArrList on the UI thread in onPostExecute.
        private ArrayList<SaleEditMainItem> mLoaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            mProgDiag.show();
            // The list is cleared at once and mListCurPos reset, so no edit or delete can point at
            // a row while loading.
            mListCurPos = -1;
            mArrList.clear();
            mListAdapt.notifyDataSetChanged();
            // Reset so the detail query below falls back to customer and date when no master is
            // found.
            mMidx = -1;
            mDealdate = mTxtDate.getText().toString();
        }

        @Override
        protected Boolean doInBackground(String... strKeys) {

            JSONObject jsObj;
            JSONArray jsArr;

            // A non-empty key means a specific master id was asked for.
            boolean isCall = !TextUtils.isEmpty(strKeys[0]);

            if (isCall) {
                String strSQL;
                // 거래처 정보 SELECT
                if (!mTblCust.loadData(true)) {
                    // The customer record is reloaded first; failing that stops the load with a
                    // toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SaleEditAct.this, "거래처 정보 쿼리실패", Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }

                // Reads master id and storehouse from the highest-sequence detail row of the keyed
                // master.
                strSQL = "select midx, seq, scode from " + mTblName_Det;
                strSQL += " where ";
                strSQL += " (midx, seq) in ( ";
                strSQL += " select midx, max(seq) as seq ";
                strSQL += " from " + mTblName_Det;
                strSQL += " where";
                strSQL += " midx=" + strKeys[0];
                strSQL += " group by midx)";

                jsObj = WebUtil.getJSObjectSQL(strSQL);
                if (jsObj == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SaleEditAct.this, "전표코드 쿼리실패", Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }

                try {
                    ret_scode = jsObj.getInt("scode");
                    mMidx = jsObj.getInt("midx");
                } catch (JSONException e) {
                    e.printStackTrace();

                    return false;
                }
            }

            String strSQL;
            String strWhereQuery;

            // Customer, login office and slip date filter both the master lookup and, when no
            // master id is known, the detail query.
            strWhereQuery = " where s.ccode = " + mTblCust.code;
            strWhereQuery += " and s.ocode = " + myapp.getOfcCode();
            // 날짜 검색에서 조회
            strWhereQuery += " and s.dealdate = '" + mDealdate + "'";

            // Only sale mode without a key looks up a single master; in buy mode mMidx stays -1,
            // so every matching buy row for the customer and date is listed.
            if (mBizMode == BIZ_MODE_SALE && !isCall) {
                strSQL = "SELECT IFNULL(max(s.midx), -1) AS maxno, IFNULL(dealnum,'') AS dealnum FROM  " + mTblName_Mast + " as s";
                strSQL += " INNER JOIN  " + mTblName_Det + " as d on s.midx = d.midx";
                strSQL += strWhereQuery;
                jsObj = WebUtil.getJSObjectSQL(strSQL);
                if (jsObj == null) {
                    return false;
                }

                try {
                    // IFNULL gives -1 and an empty deal number when the day has no slip; that
                    // returns false, reported as "no transactions today".
                    mMidx = jsObj.getInt("maxno");
                    mDealListNo = jsObj.getString("dealnum");
                    if (mMidx == -1) {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    final String msg = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SaleEditAct.this, "통신오류!\n" + msg, Toast.LENGTH_LONG).show();
                        }
                    });

                    return false;
                }
            }

            strSQL = "SELECT s.midx, d.pcode, d.pname, d.pnorm, d.qty,";
            strSQL += " d.box_qty, d.pce_qty, d.price, d.sup_amt,";
            strSQL += " d.vat, d.dc, d.tot_amt, d.remarks, d.seq,";
            strSQL += " d.tax_type, p.pce_bcode1, p.code1, p.code2, p.unit, IFNULL(d.taxno,'') AS taxno, s.receipt_yn, ";
            strSQL += " d.slip_type, d.origin_midx, d.origin_seq, c.name as slip_type_name, p.set_yn";
            strSQL += " FROM " + mTblName_Mast + " as s";
            strSQL += " INNER JOIN " + mTblName_Det + " as d on s.midx = d.midx";
            strSQL += " INNER JOIN product_m as p on d.pcode = p.code";
            // Inner joins with product_m and with category 23 of code_dictionary leave out detail
            // rows that have no matching product or slip-type entry.
            strSQL += " INNER JOIN code_dictionary as c on d.slip_type = c.code and c.cate_code = 23 ";

            // 읽을 데이터 midx 없는 경우 검색조건을 붙이고, 그렇지 않은 경우에 해당 midx 사용
            if (mMidx == -1) {
                strSQL += strWhereQuery;
            } else {
                strSQL += " and s.midx = " + mMidx;
            }

            // Ordered by master and sequence, so the list shows lines in entry order.
            strSQL += " order by s.midx, d.seq";

            jsArr = WebUtil.getJSArraySQL(strSQL);
            if (jsArr == null) {
                return false;
            }

            try {
                JSONObject item;
                SaleEditMainItem saleEditItem;
                for (int i = 0; i < jsArr.length(); i++) {
                    item = jsArr.getJSONObject(i);

                    // Columns map to item fields in the order the SaleEditMainItem constructor
                    // expects; a missing column throws JSONException and ends the loop.
                    saleEditItem = new SaleEditMainItem(item.getString("midx"),
                            item.getString("pcode"),
                            item.getString("pname"),
                            item.getString("pnorm"),
                            item.getString("pce_bcode1"),
                            item.getDouble("price"),
                            item.getDouble("qty"),
                            item.getDouble("box_qty"),
                            item.getDouble("pce_qty"),
                            item.getDouble("sup_amt"),
                            item.getDouble("vat"),
                            item.getDouble("dc"),
                            item.getDouble("tot_amt"),
                            item.getString("remarks"),
                            item.getString("code2"),
                            item.getString("unit"),
                            item.getString("taxno"),
                            item.getInt("tax_type"),
                            item.getInt("seq"),
                            item.getInt("receipt_yn"),
                            item.getInt("slip_type"),
                            item.getString("slip_type_name"),
                            item.getInt("origin_midx"),
                            item.getInt("origin_seq"),
                            mBizMode,
                            item.getInt("set_yn")
                    );
                    mLoaded.add(saleEditItem);

                    // 전자세금계산서 유무
                    if (i == 0) {
                        // The tax-invoice and receipt flags come from the first row only; with no
                        // rows they keep their previous values.
                        if (!TextUtils.isEmpty(item.getString("taxno")))
                            m_TaxYn = true;
                        else
                            m_TaxYn = false;

                        // 영수증 유무
                        if (item.getInt("receipt_yn") == 0)
                            m_ReceiptYn = false;
                        else
                            m_ReceiptYn = true;
                    }
                }
            } catch (JSONException e) {
                // A parse error shows a toast but still returns true, keeping the rows read so
                // far.
                e.printStackTrace();
                final String msg = e.getMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SaleEditAct.this, "통신오류!\n" + msg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Every false path ends here, so a failed query also shows the "no transactions today"
            // toast and marks the screen as new.
            if (!result) {
                mNewData = true;
                Toast.makeText(SaleEditAct.this, "금일 거래내역이 한건도 없습니다.", Toast.LENGTH_LONG).show();

            } else {
                mNewData = false;

                // A keyed load restores the slip's storehouse; any successful load locks the
                // spinner, so added lines go to the same storehouse.
                if (ret_scode != -1)
                    ViewUtil.setSpinSelectByCode(mSpinSHouse, String.valueOf(ret_scode));

                mSpinSHouse.setEnabled(false);
            }

            // The list behind the adapter changes only here on the UI thread, followed by
            // notifyDataSetChanged, which ListView requires.
            mArrList.clear();
            mArrList.addAll(mLoaded);
            mListAdapt.notifyDataSetChanged();
            mLstvMain.setSelection(0);

            // Redraws the balance label and the totals for the loaded lines.
            dispTotal(true);

            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();
        }
    }

}
