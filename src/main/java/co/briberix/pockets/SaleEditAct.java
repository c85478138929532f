package co.briberix.pockets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.SaleEditAdt;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WoosimManager;
import com.woosim.printer.WoosimService;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;

public class SaleEditAct extends AppCompatActivity {

    // 연속 클릭을 무시하는 클릭 리스너
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 600L;
        private long mLastClickTime;

        /**
         * The timestamp is updated even for ignored taps, so taps that keep coming less than 600
         * ms apart are all dropped until the user pauses. A gap of exactly 600 ms is still
         * dropped, because the check uses <=. The first tap always passes: mLastClickTime starts
         * at 0, so the gap equals the full uptime.
         */
        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL) return;
            onSingleClick(v);
        }

        public abstract void onSingleClick(View v);
    }

    /**** 페이지 연결 request codes ****/
    private final int ACT_PROD_ADD = 0;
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

    private final int MENU_SALE_LIST = 0;       // action menu 판매내역
    private final int MENU_CUST_INFO = 1;       // action menu 거래처정보
    private final int MENU_PROD_FIND = 2;       // action menu 상품찾기
    private final int MENU_SORT = 3;            // action menu 정렬
    private final int MENU_OFFICE_RELEASE = 4;
    private final int MENU_SCANNER = 5;
    private final int MENU_RECEIPT = 6;  // 현금영수증
    private final int MENU_TAX = 7;  // 전자세금계산서

    final private int DLG_PRINT = 0;
    final private int DLG_NEWSALE = 1;
    final private int DLG_DEL_ITEM = 2;
    final private int DLG_OFFICE_RELEASE = 3;
    final private int DLG_DONT_PRINT = 4;
    final private int DLG_RECEIPT_EMAIL = 5;
    final private int DLG_DEL_ITEM_TAX = 6;

    private final int ALIGNMENT_LEFT = 1;
    private final int ALIGNMENT_CENTER = 2;
    private final int ALIGNMENT_RIGHT = 3;

    public static final int BIZ_MODE_BUY = 0; // 구매
    public static final int BIZ_MODE_SALE = 1; // 판매

    /**
     * Product names are compared with a Collator for the default locale, using the normalized
     * joined name.
     */
    private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SaleEditMainItem item1, SaleEditMainItem item2) {
            return collator.compare(item1.getJoinPNameNorm(), item2.getJoinPNameNorm());
        }
    };

    private View mLayoutFindProd, mLayoutListHead, mLayoutTot, mLayoutBtns;
    private Button mBtnPrint;
    private EditText mEdtCName, mEdtPName;
    private TextView mTitle, mTxtDate, mTxtBalance, mTxtSaleTot;

    private Spinner mSpinSHouse, mSpinSlip, mSpinFindPType;
    private SaleEditAdt mListAdapt;
    private ListView mLstvMain;
    private ArrayList<SaleEditMainItem> mArrList;
    private SaleEditMainItem mPreItem;
    private ProgressDialog mProgDiag;
    private SharedPreferences mSharePref;
    private Dialog mDialog;
    private Parcelable[] mSelectedProds;

    TblCust mTblCust;
    private int mBizMode = BIZ_MODE_SALE;
    private double mBalance = 0.0;
    private String mTblName_Mast = "sale_m", mTblName_Det = "sale_d";

    private String[][] mPrintFields = new String[3][4];
    private int[][] mPrintFieldSizes = new int[3][4];

    /**** bluetooth printer ****/
    private BluetoothAdapter mBluetoothAdapter;
    private WoosimService mWoosim;
    private WoosimManager mPrintService;

    private String mMyDeviceName, mMyMAC, mMyIP;
    private MyApp myapp;
    private LinearLayout mSlipLayout;
    private boolean mNewData, mIsShowStock = false;
    private boolean m_isFromSaleListAct;
    private String [] mPrintHeader = new String[3];
    private String [] mPrintMemos = new String[9];
    private int mPrintMemoLastIndex = -1, mMultiIndex = -1, mListCurPos = -1, mMidx = -1, mSeq = 0;
    private String mDealListNo = "", mDeviceKind;
    private Boolean mUseCustBarcode;
    private boolean m_TaxYn, m_ReceiptYn;

    private boolean mExistReceive = false;
    private Boolean mDonDuplClick = false;

    private long m_diff;

    /**
     * Only msgwhat 2 carries scanned text. If the product field has focus, the find type is forced
     * to position 3 before searching. Otherwise the customer field is used, but only when the
     * customer-barcode preference is on.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lite version leaves before any layout or state is set up. The return also keeps the
        // rest of onCreate from running.
        if (((MyApp) getApplication()).isLiteVer()) {
            Toast.makeText(this, "조회용 버전은 이 메뉴를 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.sale_edit_main);
        // Views and mSharePref are set up here, before the intent is checked and before mSharePref
        // is read below.
        initActivityCommon(savedInstanceState);
        if (!initGetIntent(savedInstanceState)) {
            finish();
            return;
        }
        mIsShowStock = mSharePref.getBoolean("sale_show_stock", false);
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        if (myapp.isUseScanner()) myapp.scannerConnect(true);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        SharedPreferences.Editor editor = mSharePref.edit();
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
        mDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString("printer_kind", "none");
        // This resets etax_pubcode_idx to 1 every time the screen opens. commit() writes
        // synchronously.
        editor.putInt("etax_pubcode_idx", 1);
        editor.commit();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) return;
        // ArrList is not read here; initViews restores it during onCreate so the adapter is built
        // on it. Midx and Seq fall back to 0 when missing, while ListCurPos keeps its current
        // value.
        mTblCust = (TblCust) savedInstanceState.getParcelable("TblCust");
        mListCurPos = savedInstanceState.getInt("ListCurPos", mListCurPos);
        mMidx = savedInstanceState.getInt("Midx");
        mSeq = savedInstanceState.getInt("Seq");
        mDealListNo = savedInstanceState.getString("DealListNo");
        mNewData = savedInstanceState.getBoolean("NewData");
        if (mTblCust != null) enableLayout(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in initViews and onRestoreInstanceState.
        outState.putParcelableArrayList("ArrList", mArrList);
        outState.putParcelable("TblCust", mTblCust);
        outState.putInt("ListCurPos", mListCurPos);
        outState.putInt("Midx", mMidx);
        outState.putString("DealListNo", mDealListNo);
        outState.putInt("Seq", mSeq);
        outState.putBoolean("NewData", mNewData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not end this method, so the scanner receiver below is still registered.
        // onPause then unregisters it.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) finish();
        // Registering here and unregistering in onPause are both gated by isUseScanner(). The
        // value must not change between resume and pause, or unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if (myapp.isUseScanner()) {
            IntentFilter intent = new IntentFilter();
            intent.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myapp.isUseScanner()) unregisterReceiver(mScannerReceiver);
    }

    private void initActivityCommon(Bundle savedInstanceState) {

        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);

        mProgDiag = ViewUtil.getProgDialog(this);
        getCurrentIP();
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {

        // 영수증분류 스피너 셋팅
        mSpinSlip = (Spinner) findViewById(R.id.spin_slip);
        mSlipLayout = (LinearLayout) findViewById(R.id.slip_layout);
        myapp.setAdaptSlipTypes(mSpinSlip, this);
        // A new slip starts on slip type code "0".
        ViewUtil.setSpinSelectByCode(mSpinSlip, "0");

        mTxtDate = (TextView) findViewById(R.id.txt_date);

        // 출고창고 스피너 셋팅
        mSpinSHouse = (Spinner) findViewById(R.id.spin_stohouses);
        myapp.setAdaptStoHouse(mSpinSHouse, this);
        ViewUtil.setSpinSelectByCode(mSpinSHouse, myapp.getEmpStoHouse());
        // Non-admin users with a fixed default storehouse cannot change the storehouse.
        if (!myapp.isAdmin() && myapp.getUseFixDefaultSCode())
            mSpinSHouse.setEnabled(false);

        //거래처명 관련 뷰 셋팅
        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(mEditorActionListener);
        mTxtBalance = (TextView) findViewById(R.id.txt_cust_balance);

        //상품명 관련 뷰 셋팅
        mSpinFindPType = (Spinner) findViewById(R.id.spin_find_type);
        // This restores the last find type, which findTypeSelectedListener saves on every
        // selection.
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
        mListAdapt = new SaleEditAdt(this, R.layout.sale_edit_main_row, mArrList, myapp);

        // 주 리스트뷰 셋팅
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        registerForContextMenu(mLstvMain);

        mLayoutTot = findViewById(R.id.layout_tot);
        mTxtSaleTot = (TextView) findViewById(R.id.lbl_saletot);

        mLayoutFindProd = findViewById(R.id.layout_find_prod);
        mLayoutListHead = findViewById(R.id.layout_listhead);
        mLayoutBtns = findViewById(R.id.layout_btns);

        boolean vs = mSharePref.getBoolean("voice_search", false);
        if (vs) {
            findViewById(R.id.cust_voice).setVisibility(View.VISIBLE);
            findViewById(R.id.prod_voice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cust_voice).setVisibility(View.GONE);
            findViewById(R.id.prod_voice).setVisibility(View.GONE);
        }
        mBtnPrint = (Button) findViewById(R.id.btn_print);

        // In sale mode, TaskExistReceive runs before printing. In buy mode, an empty list shows
        // the "don't print" dialog instead of the print dialog.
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

    /**
     * An emulator always counts as available. An adapter that is still turning on is treated as
     * on.
     */
    private Boolean checkBluetoothAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!myapp.isAndroidEmulator() && (mBluetoothAdapter == null
                || (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON
                && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON)))
            return false;
        return true;
    }

    /**
     * A printer kind containing "spp-r215" goes straight to PrintTask, without the adapter checks
     * below. If Bluetooth is off, the user is asked to turn it on, and the answer comes back under
     * REQUEST_ENABLE_BT.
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
     * This connects to a paired device whose lowercased name contains mDeviceKind, and only while
     * the manager's state is 0.
     */
    private void startWoosimService() {
        mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
        // create an instance of WoosimService
        mWoosim = new WoosimService(mWoosimHandler);
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for(BluetoothDevice device : pairedDevices) {
            String deviceName = device.getName().toLowerCase();
            if (deviceName.contains(mDeviceKind) && mPrintService.getState() == 0) {
                mPrintService.start();
                mPrintService.connect(mBluetoothAdapter.getRemoteDevice(device.getAddress()));
            }
        }
    }

    /**
     * The kind must equal "woosim" exactly here, while startWoosimService matches paired device
     * names with contains(). The Woosim service starts only while mDonDuplClick is still false.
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
     * what 3 passes the received bytes to mWoosim, with arg1 as their length. what 2 reports a
     * failed connection, and what 1 opens the electronic signature screen.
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
                    Toast.makeText(SaleEditAct.this, "우심 단말기 연결에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private String[] mBixolonCardResult = new String[10];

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

    private TextWatcher txtCNameWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start,
                                      int count, int after) {
        }

        // The tag marks a customer that has already been chosen. The first edit after that clears
        // the tag and disables the layout once, so later keystrokes return early.
        @Override
        public void onTextChanged(CharSequence cs, int start, int before,
                                  int count) {
            if (mEdtCName.getTag() == null)
                return;
            mEdtCName.setTag(null);     // 계속 조건문 타지 않기 위해서 tag를 null 취함.
            enableLayout(false);
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // actionId 0 (unspecified or a plain Enter key) is ignored. Returning false lets the
            // default editor handling go on.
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
                    // DatePicker months start at 0. For example, month 0 and day 5 become "-01-05"
                    // in the yyyy-MM-dd text.
                    monthOfYear++;
                    String date_selected = String.format("%04d-%02d-%02d", year, monthOfYear, dayOfMonth);
                    mTxtDate.setText(date_selected);
                    // The data is reloaded for the new date only when a customer name has been
                    // entered.
                    if (!mEdtCName.getText().toString().equals(""))
                        new LoadTask().execute(new String[]{""});
                }
            };

    private DatePickerDialog.OnDateSetListener setOfficeReleaseDate =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The month is shifted from 0-based to 1-based inline, the same as in
                    // mDateSetListener.
                    String date_selected = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                    new OfficeReleaseTask().execute(new String[]{date_selected});
                }
            };

}
