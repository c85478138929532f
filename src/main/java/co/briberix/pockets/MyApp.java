/*
 * Holds the app's process-wide session as one Application object. It keeps office and employee
 * details, login and database parameters, lookup lists that feed spinners, number formats, server
 * options, feature switches, linked-transaction values, and the printer and Bluetooth scanner
 * handles. Screens fill these fields through setters and read them back later, and the fields live
 * only in memory. The constructor points WebUtil at the real server roots, and setDeviceUuID
 * derives the device UUID that getPostParms packs with the login and database fields. Some calls
 * need an order: set*DecNum before the matching format getter, setScanerKind and the scanner field
 * before any scanner method, and the storehouse, class and slip-type setters before their
 * setAdapt* methods.
 */
package co.briberix.pockets;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.briberix.pockets.biz.Authority;
import co.briberix.pockets.biz.BizAuthz;
import co.briberix.pub.device.BluetoothScanerService;
import co.briberix.pub.device.PrintKis2000;
import co.briberix.pub.util.MjHelper;
import co.briberix.pub.util.WebUtil;

import com.PointMobile.PMSyncService.BluetoothChatService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends Application, so the platform creates one instance per process, and every screen that
 * reaches it through its context shares the same field values.
 */
public class MyApp extends Application {
	// 고급사용자 수준(매입등록) 1615, 고급사용자 수준(매출출고) 4276
	public static final int OFFICE_BUY_USE_NUM = 1615;
	public static final int OFFICE_RELEASE_USE_NUM = 4276;
	public static final int ELECTRONIC_SIGN_USE_NUM = 8517;
	public static final int SLIP_LOG_USE_NUM = 0;
    public static final int CHECKING_ORDER_USE_NUM = 9011;	// 발주검수 사용번호
	
	//재고실사 사용번호
	public static final int STOCK_TAKE_ACCRUE_USE_NUM = 7010;

	/**
	 * The PM3_* and SCANNER_* pairs share the values 1 and 2, so a receiver cannot tell from the
	 * number alone which scanner pair a code belongs to.
	 */
	public static final int PM3_STATE_CHANGE = 1;
	public static final int PM3_BARCODE_READ = 2;
	public static final int SCANNER_STATE_CHANGE = 1;
	public static final int SCANNER_BARCODE_READ = 2;

	/**
	 * Kept as two-character text rather than a number, so it must be compared with equals.
	 */
	public static final String PAYMENT_INSTALLMENT_DEFAULT = "00";

	public static final int PAYMENT_CALL_TO_CARD_MAIN = 22;
	public static final int PAYMENT_CALL_TO_RECEIVE = 21;
	public static final int SIGN_CALL_TO_PAYMENT = 43;
	public static final int SIGN_CALL_TO_RECEIVE = 41;
	public static final int SIGN_CALL_TO_RECEIVE_CANCEL = 42;
	public static final int SIGN_CALL_TO_WITHDRAWAL = 44;
	public static final int WITHDRAWAL_CALL_TO_CARD_MAIN = 32;
	public static final int WITHDRAWAL_CALL_TO_RECEIVE_CANCEL = 31;

	// switch for device
	public static final int PROCESS_CARD_PAYMENT = 11;
	/**
	 * PROCESS_* runs 11 to 14 together with PROCESS_CARD_PAYMENT above, giving four distinct cases
	 * for a switch.
	 */
	public static final int PROCESS_CARD_WITHDRAWAL = 12;
	public static final int PROCESS_CASH_RECEIPT_ISSUE = 13;
	public static final int PROCESS_CASH_RECEIPT_CANCEL = 14;

	// switch for Permit
	public static final int PERMIT_ADMIN_SALESTOP = 1;

	/**
	 * All four USE_* constants equal 1, as PERMIT_ADMIN_SALESTOP does, so they cannot be told
	 * apart by value; each has meaning only next to the option it is checked against.
	 */
	public static final int USE_AUTO_DISCARD_STOREHOUSE = 1;
	public static final int USE_BOX_BARCODE = 1;
	public static final int USE_LOW_SALE_PRICE_NOTICE = 1;
	public static final int USE_SPECIAL_PRICE_CUST_DC = 1;

	/**
	 * Within this class, only URL_LOGIN_REAL from these public URL constants is passed to WebUtil,
	 * in the constructor.
	 */
	public static final String URL_FIND_ADDR = "http://test.vendor.example/pocket_server/daum.html";
	public static final String URL_HOMEPAGE = "http://vendor.example/html/m/index.php";
	public static final String URL_MJMALL = "https://www.vendor.example/html/shopsync.php";
	public static final String URL_EMERGENCY = "http://203.0.113.10/android_login/_emergency/index.php";
	public static final String URL_EMERGENCY_PATH = "pockets";

	public static final String URL_LOGIN_REAL = "https://vendor.example/android_login/pocket_server/";
	public static final String URL_SUB_LOGIN_REAL = "http://203.0.113.10/pocket_server/";
	public static final String URL_SUB_LOGIN_TEST = "http://test.vendor.example/pocket_server/";
	public static final String URL_LOGIN_TEST = "http://test.vendor.example/pocket_server/";

	// ksnet
	public static final String KSNET_SERVER_IP = "210.181.28.137";
	/**
	 * The two ports belong to the one server address above, with the _AUTH port kept separate from
	 * the regular one.
	 */
	public static final int KSNET_SERVER_PORT = 9562;
	public static final int KSNET_SERVER_PORT_AUTH = 9531;

	public static final int CASH_RECEIPT_USER_NUMBER_MIN = 13;
	public static final int AUTH_REGIST_SMART_JEGO_USER = 85;
	public static final int AUTH_REGIST_CARD_DEVICE_USER = 88;
	public static final String CARD_DEVICE_REGIST_CODE = "088";
	public static final String CASH_RECEIPT_TYPE_INDIVIDUAL = "소득공제";
	public static final String CASH_RECEIPT_TYPE_LICENSEE = "지출증빙";

	public static final String TRADE_TYPE_ALL_TYPE = "거래전체";
	public static final String TRADE_TYPE_PAYMENT = "신용카드결제";
	public static final String TRADE_TYPE_WITHDRAWAL = "신용카드취소";
	public static final String TRADE_TYPE_CASH_RECEIPT_ISSUE = "현금영수증발행";
	public static final String TRADE_TYPE_CASH_RECEIPT_CANCEL = "현금영수증취소";

	/**
	 * These select the filter key in getProductTypeValue, where any value other than BIZ_MODE_BUY
	 * is treated as sale.
	 */
	public static final int BIZ_MODE_BUY = 0;
	public static final int BIZ_MODE_SALE = 1;

	/**
	 * These are the roots chosen by setUrlRoot: the real root for empty input and the local root
	 * for the word "local".
	 */
	private final String URL_ROOT_REAL = "http://203.0.113.10/pocket_server/";
	private final String URL_ROOT_TEST = "http://test.vendor.example/pocket_server/";
	private final String URL_ROOT_LOCAL = "http://10.0.2.2/d/android1/";

	public final String APP_CODE = "091";
	private boolean liteVer = false;
	/**
	 * Starts true, so isDemoUser reports true until setDemoUser changes it.
	 */
	private boolean demoUser = true;

	/////////////////////////////////////////////////////////////////////
	//
	// PDA
	// Bluetooth Scanner
	//
	/////////////////////////////////////////////////////////////////////
	private boolean mUseScanner = false;
	/**
	 * Starts null, and every scanner method below calls startsWith or equals on it, so
	 * setScanerKind must run before any of them.
	 */
	private String mScannerKind = null;

	public BluetoothChatService scannerPM3 = null;	// 핸드 스캔
	public BluetoothScanerService scannerBI300 = null;

	/////////////////////////////////////////////////////////////////////
	//
	// common
	//
	/////////////////////////////////////////////////////////////////////

	private boolean isEmulator;
	/**
	 * Filled by setDeviceUuID; until then these three are null and deviceUuID reads "(none)".
	 */
	private String mDeviceID;
	private String mSimSerial;
	private String mAndroidId;
	private String deviceUuID = "(none)";
	/**
	 * Stays "0.0" unless setAppVer finds the package info.
	 */
	private String appVer = "0.0";

	private int ofcCode;
	private String ofcName;
	private String ofcSn;
	private String ofcCeo;
	private String ofcTel;
	private String ofcHpno;
	private String ofcAddr;
	private String ofcStatus;		// 사업자:상태
	private String ofcItem;			// 사업자:종목
	private String ofcFax;			// 사업자:팩스

	private String corpID;
	private String empCode;
	private String empPasswd;
	private int empGroupCode;
	private String empID;
	private String empName;
	private String empHp;

	/**
	 * Index 0 is the entry that setAdaptPClass drops when includeAll is false.
	 */
	private String[] pClass;		// 분류 목록
	private String empStoHouse;
	private String[] stoHouses;		// 창고 목록

	private String dbName;
	private String dbIp;

	/**
	 * Replaced with a new list on every getPostParms call, so a list a caller already holds is not
	 * changed by later calls.
	 */
	private ArrayList<NameValuePair> postParameters;

	/**
	 * Null until setSvrOptions runs; getSvrOptions writes defaults into this same map object, so
	 * the map the caller passed in gains those keys too.
	 */
	private HashMap<String, String> svrOptions;

	/**
	 * The three counts start at 0, but their formats stay null until the matching set*DecNum runs;
	 * only decFormat is ready at construction.
	 */
	private int qntDecNum = 0;
	private int priDecNum = 0;
	private int wonDecNum = 0;
	private DecimalFormat decFormat = new DecimalFormat("#,##0");
	private DecimalFormat qntDecFormat;
	private DecimalFormat priDecFormat;
	private DecimalFormat wonDecFormat;

	/**
	 * These four options are only stored and returned here; no method in this class acts on them.
	 */
	private boolean useProdSet = false;			// 세트기능 사용 설정 (true:사용, false:사용안함)
	private int prodSetType = 0;				// 세트취급 방식
	private boolean useSaleAutoMake = false;	// 완제품 판매 시 자동제조 여부
	private boolean useFixDefaultSCode = false; // 창고항목 사용안함

	/**
	 * Both objects are created with the app and shared by every screen through this one instance.
	 */
	public BizAuthz authz = new BizAuthz();
	public Authority newAuthz = new Authority();

	/**
	 * Created lazily by PrinterOpen and reused by later calls.
	 */
	public PrintKis2000 mPrinter;

	private String[] creditCards;
	private String[] bankBooks;
	private String[] bank;
	private String[] slipTypes;

	/**
	 * Maps filter key text to an int; it is read by getProductTypeValue.
	 */
	private HashMap<String, Integer> mProductType;

	/**
	 * Stays empty until SetADid succeeds.
	 */
	public String mAdId = "";

	// 연동 데이터
	private String mBxBizmode = "";
	/**
	 * The mBx* values start as empty strings, not null, so readers can call string methods on them
	 * before any setter runs.
	 */
	private String mBxDealDate = "";
	private String mBxCcode = "";
	private String mBxDeallistNo = "";
	private String mBxType = "";
	private String mBxSubCode = "";
	private String mBxSubMemo = "";
	private String mBxAmount = "";
	private String mBxDc = "";
	private String mBxSavePoint = "";
	private String mBxUsePoint = "";
	private String mBxBigo = "";
	private String mBxRecvCode = "";

	/**
	 * Stored and returned as is; nothing in this class interprets its values.
	 */
	private int mProfitCalcState;	// 수익 계산 모드

    /**
     * These switches, and those below, start false and change only through their setters.
     */
    private boolean mUseOfficeRelease = false;
    private boolean mUseElectronicSign = false;
    private boolean mUseSlipLog = false;

    // 매입등록기능 가맹점 사용여부 판단변수
    private boolean mUseOfficeBuy = false;

    // 매출출고 단가입력 시 매입가 대비 낮을 경우 Alert 기능 사용여부
    private boolean mLowSalePriceNotice = false;

    // 매입등록 단가 자동변경 사용유무
    private boolean mIsBasePriceChangeBuy = false;

    // 매출등록 매출가 자동변경 사용유무
    private boolean mIsBasePriceChangeSale = false;

    // 발주등록 매입가 자동변경 사용유무
    private boolean mIsBasePriceChangeOrdBuy = false;

    // 발주등록 매출가 자동변경 사용유무
    private boolean mIsBasePriceChangeOrdSale = false;

    // 사업자 상품단가 공유여부
    private boolean mIsPriceOfficeShare = false;

    // 거래처 지정상품
    private boolean mCustomerAppointProduct = false;
    private int mDbVersion;

    // 재고실사 기본기능 사용유무
	private boolean mIsUseStockTakeAccrue = false;

    // 관리자 판매기간 제한기능
    private boolean mIsPermitAdminSalestop = false;

    // 발주검수 기능 사용유무
    private boolean mIsCheckingOrder = false;

    // 거래처별/특별단가기능 사용유무
    private boolean mIsSpecialPriceCustDc = false;

    // 특별단가 입력방식
    private boolean mIsSpecialDcInputType = false;

    // 거래처 할인율을 단가에 반영
    private boolean mIsUseCustDcToPrice = false;

	// 박스 바코드 사용유무
	private boolean mIsUseBoxBarcode = false;

	private boolean mIsAutoDiscardStorehouse = false;
	private int mDiscardStorehouseCode = 0;

	/**
	 * The platform builds the Application before its onCreate, so WebUtil's URL root and login
	 * root point at the real servers from process start; a later setUrlRoot call replaces the URL
	 * root.
	 */
	public MyApp() {
		setUrlRoot(URL_ROOT_REAL);
		WebUtil.setLoginUrlRoot(URL_LOGIN_REAL);
	}

	/**
	 * Reads the "printer_kind" preference, default "none", on every call. Empty or "none" shows a
	 * toast and returns false without touching mPrinter. Otherwise the printer object is created
	 * once and reused, and the result is whatever openPrinter reports.
	 */
	public Boolean PrinterOpen() {
		String Printer_Kind = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("printer_kind", "none");

		if (TextUtils.isEmpty(Printer_Kind) || Printer_Kind.equals("none")) {
			Toast.makeText(getApplicationContext(),"먼저, 환경설정에서 프린터 종류를 선택해 주십시요.\n(환경설정 > 영수증 및 프린터 설정 > 프린터 종류)", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (mPrinter == null) {
			mPrinter = new PrintKis2000();
		}

		return mPrinter.openPrinter(getApplicationContext());
	}

	/**
	 * Does nothing if PrinterOpen never created mPrinter; the object is kept afterwards, so a
	 * later PrinterOpen reuses it.
	 */
	public void PrinterClose() {
		if (mPrinter != null) {
			mPrinter.closePrinter();
		}
	}

	/**
	 * Three cases: null or empty becomes the real root, "local" becomes the local root, and any
	 * other text is passed to WebUtil unchanged, so it must already be a full root.
	 */
	public void setUrlRoot(String url_root) {
		if (TextUtils.isEmpty(url_root)) {
			url_root = URL_ROOT_REAL;
			WebUtil.setUrlRoot(url_root);
		} else {
			if (url_root.equals("local")) {
				url_root = URL_ROOT_LOCAL;
			}
			WebUtil.setUrlRoot(url_root);
		}
	}

	public String getCorpID() {
		return corpID;
	}

	public void setCorpID(String corpID) {
		this.corpID = corpID;
	}

	/**
	 * Admin means group code exactly 1; the default 0, before setEmpGroupCode runs, is not admin.
	 */
	public boolean isAdmin() { return empGroupCode == 1; }
	public String getEmpCode() { return empCode; }
	public void setEmpCode(String EmpCode) {
		this.empCode = EmpCode;
	}

	public int getEmpGroupCode() {
		return empGroupCode;
	}

	public void setEmpGroupCode(int EmpGroupCode) {
		this.empGroupCode = EmpGroupCode;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String EmpName) {
		this.empName = EmpName;
	}

	public String getEmpID() { return empID; }

	public void setEmpID(String empID) { this.empID = empID; }

	public String getEmpPasswd() { return empPasswd; }

	public void setEmpPasswd(String empPasswd) { this.empPasswd = empPasswd; }

	public void setSvrOptions(HashMap<String, String> _options) { svrOptions = _options; }

	/**
	 * Returns the stored value when the key exists with non-empty text. A missing key or "" stores
	 * Value and returns it, so the first default sticks: with the key absent and Value "N", the
	 * map gets "N", and a later call with Value "Y" still returns "N". setSvrOptions must run
	 * first.
	 */
	public String getSvrOptions(String optKey, String Value) {
		if (svrOptions.containsKey(optKey) && !svrOptions.get(optKey).equals("")) {
			return svrOptions.get(optKey);
		} else {
			// svrOptions에 data가 없거나 ""인 경우
			svrOptions.put(optKey, Value);
			return Value;
		}
	}

	/**
	 * Every setAdapt* method funnels here; it wraps the array in an ArrayAdapter with the
	 * platform's simple spinner layouts, so spinner position i shows tmpArr[i].
	 */
	private void setAdaptSpin(Spinner pSpin, Context Ctx, String[] tmpArr) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Ctx, android.R.layout.simple_spinner_item, tmpArr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pSpin.setAdapter(adapter);
	}

	public String[] getStoHouses() { return stoHouses; }
	public void setStoHouses(String[] _houses) { stoHouses = _houses; }
	public void setAdaptStoHouse(Spinner _spin, Context Ctx) {
		setAdaptSpin(_spin, Ctx, stoHouses);
	}
	/**
	 * Builds a copy one entry longer with Item1st at position 0. For example, stoHouses {"A","B"}
	 * with Item1st "All" gives {"All","A","B"}, so spinner position p maps to stoHouses[p-1], and
	 * stoHouses itself is unchanged.
	 */
	public void setAdaptStoHouse(Spinner _spin, Context Ctx, String Item1st) {
		String[] tmpHouse = new String[stoHouses.length + 1];
		tmpHouse[0] = Item1st;
		for (int i=0; i<stoHouses.length; i++) tmpHouse[i+1] = stoHouses[i];
		setAdaptSpin(_spin, Ctx, tmpHouse);
	}

	public String[] getPClass() { return pClass; }
	public void setPClass(String[] _pClass) { pClass = _pClass; }
	/**
	 * With includeAll the whole list is shown. Without it, entry 0 is skipped by copying from
	 * index 1, so {"a","b","c"} becomes {"b","c"} and spinner position p maps to pClass[p+1].
	 */
	public void setAdaptPClass(Spinner _spin, Context Ctx, boolean includeAll) {
		String[] pSpnArr = new String[pClass.length];
		if (includeAll) {
			setAdaptSpin(_spin, Ctx, pClass);
		} else {
			pSpnArr = new String[pClass.length-1];
			System.arraycopy(pClass, 1, pSpnArr, 0, pClass.length-1);
			setAdaptSpin(_spin, Ctx, pSpnArr);
		}
	}

	public String[] getCreditCards() { return creditCards; }
	public void setCreditCards(String[] creditCards) { this.creditCards = creditCards; }
	public void setAdaptCreditCards(Spinner _spin, Context Ctx) {
		// Returns without touching the spinner when no card list has been set.
		if (creditCards == null) { return; }
		setAdaptSpin(_spin, Ctx, creditCards);
	}

	public String[] getBankBooks() { return bankBooks; }
	public void setBankBooks(String[] bankBooks) { this.bankBooks = bankBooks; }
	public void setAdaptBankBooks(Spinner _spin, Context Ctx) {
		if (bankBooks == null) { return; }
		setAdaptSpin(_spin, Ctx, bankBooks);
	}

	public void setBank(String[] bank) { this.bank = bank; }
	public void setAdaptBank(Spinner _spin, Context Ctx) {
		if (bank == null) { return; }
		setAdaptSpin(_spin, Ctx, bank);
	}

	public String[] getSlipTypes() { return slipTypes; }
	public void setSlipTypes(String[] slip) { this.slipTypes = slip; }
	public void setAdaptSlipTypes(Spinner _spin, Context Ctx) {
		setAdaptSpin(_spin, Ctx, slipTypes);
	}

	/**
	 * Uses the same prefixing as the storehouse version: Item1st goes first, so positions are
	 * shifted by one against slipTypes.
	 */
	public void setAdaptSlipTypes(Spinner _spin, Context Ctx, String Item1st) {
		String[] tmpSlips = new String[slipTypes.length + 1];
		tmpSlips[0] = Item1st;
		for (int i=0; i<slipTypes.length; i++) tmpSlips[i+1] = slipTypes[i];
		setAdaptSpin(_spin, Ctx, tmpSlips);
	}

	public boolean isEmulator() { return isEmulator; }
	public String getDeviceID() { return mDeviceID; }
	public String getSimSerial() {return mSimSerial;}
	public String getAndroidId() {return mAndroidId;}
	public String getDeviceUuID() { return deviceUuID; }

	/**
	 * Replaces only deviceUuID; mDeviceID, mSimSerial and mAndroidId keep their values.
	 */
	public void UpdateUUID(String newUUID) {
		this.deviceUuID = newUUID;
	}

	/**
	 * Each read has its own catch, so getDeviceId or getSimSerialNumber throwing without the phone
	 * permission clears only that value. A null device id becomes the text "null" through
	 * concatenation, and a null SIM serial becomes "". The UUID's high 64 bits come from the
	 * ANDROID_ID hash; its low bits are the device id hash shifted left 32 and ORed with the SIM
	 * serial hash, so equal inputs give an equal UUID. If that step fails, deviceUuID and
	 * mAndroidId become "".
	 */
	public void setDeviceUuID(Context Ctx) {
		TelephonyManager tm = (TelephonyManager) Ctx.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			mDeviceID = "" + tm.getDeviceId();
		} catch (Exception e) {
			mDeviceID = "";
		}
		try {
			if (tm.getSimSerialNumber() == null) mSimSerial = "";
			else mSimSerial = tm.getSimSerialNumber().toString();
		} catch (Exception e) {
			mSimSerial = "";
		}
		try {
			mAndroidId = "" + Settings.Secure.getString(Ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			UUID deviceUuid = new UUID(mAndroidId.hashCode(), ((long)mDeviceID.hashCode() << 32) | mSimSerial.hashCode());
			String deviceId = deviceUuid.toString();
			deviceUuID = deviceId;
		} catch (Exception e) {
			deviceUuID = "";
			mAndroidId = "";
		}
	}

	/**
	 * Uses the same derivation, but the caller's simSerial replaces the SIM read. A null simSerial
	 * makes hashCode throw into the catch, which clears mDeviceID and deviceUuID while mSimSerial
	 * stays null.
	 */
	public void setDeviceUuID(Context Ctx, String simSerial) {
		TelephonyManager tm = (TelephonyManager) Ctx.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			mDeviceID = "" + tm.getDeviceId();
		} catch (Exception e) {
			mDeviceID = "";
		}
		try {
			mSimSerial = simSerial;
			mAndroidId = "" + Settings.Secure.getString(Ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			UUID deviceUuid = new UUID(mAndroidId.hashCode(), ((long)mDeviceID.hashCode() << 32) | mSimSerial.hashCode());
			String deviceId = deviceUuid.toString();
			deviceUuID = deviceId;
		} catch (Exception e) {
			mDeviceID = "";
			deviceUuID = "";
		}
	}

	/**
	 * ofcCode is 0 until setOfcCode runs, so this returns "0" before then.
	 */
	public String getOfcCodeStr() { return String.valueOf(ofcCode); }
	public int getOfcCode() { return ofcCode; }
	public void setOfcCode(int _code) { ofcCode = _code; }
	public String getOfcName() { return ofcName; }
	public void setOfcName(String _name) { ofcName = _name; }
	public String getOfcSn() {return ofcSn;}
	public void setOfcSn(String _sn) {ofcSn = _sn; }
	public String getOfcCeo() { return ofcCeo; }
	public void setOfcCeo(String _ceo) { ofcCeo = _ceo; }
	public String getOfcTel() { return ofcTel; }
	public void setOfcTel(String _tel) { ofcTel = _tel; }
	public String getOfcHpno() { return ofcHpno; }
	public void setOfcHpno(String _hpno) { ofcHpno = _hpno; }
	public String getOfcAddr() { return ofcAddr; }
	public void setOfcAddr(String _addr) { ofcAddr = _addr; }
	public void setOfcStatus(String _status) {ofcStatus = _status;}
	public String getOfcStatus() { return ofcStatus; }
	public void setOfcItem(String _item) {ofcItem = _item;}
	public String getOfcItem() { return ofcItem; }
	public void setOfcFax(String _fax) {ofcFax = _fax;}
	public String getOfcFax() { return ofcFax; }

	public String getEmpHp() { return empHp; }
	public void setEmpHp(String _hp) { empHp = _hp; }
	public String getEmpStoHouse() { return empStoHouse; }
	public void setEmpStoHouse(String code) { empStoHouse = code; }
	public boolean isDemoUser() { return demoUser; }
	public void setDemoUser(boolean demoUser) { this.demoUser = demoUser; }
	public String getAppVer() { return appVer; }
	/**
	 * On NameNotFoundException, appVer keeps its previous value, which is "0.0" at first.
	 */
	public void setAppVer(Context ctx) {
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			appVer = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	// server db parms
	public String getDbName() { return dbName; }
	public void setDbName(String _name) { dbName = _name; }
	public String getDbIp() { return dbIp; }
	public void setDbIp(String _ip) { dbIp = _ip; }

	// server db parms
	public ArrayList<NameValuePair> getPostParms() {
		// Builds a new five-pair list on each call, in fixed order, from the current device UUID,
		// login id, password, database name and database address. setDeviceUuID and those setters
		// must run first, or the values are "(none)" or null.
		postParameters = new ArrayList<>();
		postParameters.add(new BasicNameValuePair("dvid", getDeviceUuID()));
		postParameters.add(new BasicNameValuePair("uid", getEmpID()));
		postParameters.add(new BasicNameValuePair("passwd", getEmpPasswd()));
		postParameters.add(new BasicNameValuePair("db_name", getDbName()));
		postParameters.add(new BasicNameValuePair("db_ip", getDbIp()));

		return postParameters;
	}

	public boolean isLiteVer() {
		return liteVer;
	}
	public void setLiteVer(boolean liteVer) {
		this.liteVer = liteVer;
	}

	public int getQntDecNum() { return qntDecNum; }
	/**
	 * A positive count builds a grouped pattern whose fraction part is "#,##0." followed by
	 * MjHelper.strDup(_decnum, "0"); zero or a negative count gives "#,##0". The count and the
	 * format are updated together, so they stay in step.
	 */
	public void setQntDecNum(int _decnum) {
		if (_decnum > 0)
			qntDecFormat = new DecimalFormat("#,##0."+ MjHelper.strDup(_decnum, "0"));
		else
			qntDecFormat = new DecimalFormat("#,##0");
		qntDecNum = _decnum;
	}
	/**
	 * Zero with _isNozeroToBlank true returns ""; anything else goes to the one-argument form.
	 */
	public String getQntFormat(double _qnt, boolean _isNozeroToBlank) {
		if (_isNozeroToBlank && _qnt == 0) {
			return "";
		} else {
			return getQntFormat(_qnt);
		}
	}
	/**
	 * Needs setQntDecNum first, because qntDecFormat is null before then.
	 */
	public String getQntFormat(double _qnt) { return qntDecFormat.format(_qnt); }

	public int getPriDecNum() { return priDecNum; }
	/**
	 * Follows the same rule as setQntDecNum, for the price format.
	 */
	public void setPriDecNum(int _decnum) {
		if (_decnum > 0)
			priDecFormat = new DecimalFormat("#,##0."+MjHelper.strDup(_decnum, "0"));
		else
			priDecFormat = new DecimalFormat("#,##0");
		priDecNum = _decnum;
	}
	public String getPriFormat(double _pri) { return priDecFormat.format(_pri); }

	public int getWonDecNum() { return wonDecNum; }
	/**
	 * Follows the same rule as setQntDecNum, for the won amount format.
	 */
	public void setWonDecNum(int _decnum) {
		if (_decnum > 0)
			wonDecFormat = new DecimalFormat("#,##0."+MjHelper.strDup(_decnum, "0"));
		else
			wonDecFormat = new DecimalFormat("#,##0");
		wonDecNum = _decnum;
	}
	public String getWonFormat(double _won) { return wonDecFormat.format(_won); }

	/**
	 * Always rounds to whole numbers with grouping, whatever the counts above, using
	 * DecimalFormat's default half-even rounding: 1234.5 gives "1,234" and 1235.5 gives "1,236".
	 */
	public String getDecFormat(double _dec) { return decFormat.format(_dec); }

	public boolean getUseProdSet() {
		return useProdSet;
	}

	public void setUseProdSet(boolean _useprodset) {
		useProdSet = _useprodset;
	}

	public int getProdSetType() {
		return prodSetType;
	}

	public void setProdSetType(int _prodsettype) {
		prodSetType = _prodsettype;
	}

	public boolean getUseSaleAutoMake() {
		return useSaleAutoMake;
	}

	public void setUseSaleAutoMake(boolean _usesaleautomake) {
		useSaleAutoMake = _usesaleautomake;
	}

	public int getProfitCalcState() { return mProfitCalcState; }
	public void setProfitCalcState(int _newState) { mProfitCalcState = _newState; }

	public boolean getUseFixDefaultSCode() {
		return useFixDefaultSCode;
	}

	public void setUseFixDefaultSCode(boolean _usefixdefaultscode) { useFixDefaultSCode = _usefixdefaultscode; }

	private String[] mChargeNameList;
	private String[] mChargeCodeList;
	/**
	 * The two arrays are parallel: the name at index i belongs to the code at index i, so they
	 * must match in length and order.
	 */
	public void setChargeList(String[] _name, String[] _code) { mChargeNameList = _name; mChargeCodeList = _code; }
	/**
	 * Searches the codes linearly; with duplicate codes the first wins, and no match returns "".
	 */
	public String getChargeName(String _code) {
		for (int i=0; i<mChargeCodeList.length; i++)
			if (mChargeCodeList[i].equals(_code))
				return mChargeNameList[i].toString();
		return "";
	}
	public String[] getChargeNameList() { return mChargeNameList; }
	/**
	 * position indexes the code list directly; a position outside it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getChargeCode(int position) { return mChargeCodeList[position]; }
	/**
	 * Returns the first matching index, or 0 when the code is absent, which looks the same as
	 * matching the first entry.
	 */
	public int getUserSpinnerIndex(String _code) {
		for (int i=0; i<mChargeCodeList.length; i++)
			if (mChargeCodeList[i].equals(_code))
				return i;
		return 0;
	}

	/**
	 * Static, so it can be called with any context; dataChanged only asks the platform backup
	 * service to schedule a backup, and any exception is logged rather than thrown.
	 */
	public static void requestBackup(Context ctx) {
		try {
			BackupManager backupManager = new BackupManager(ctx);
			backupManager.dataChanged();
		} catch (Exception e) {
			Log.e("sample.jego1.MyApp", "직접 백업을 실행하지 못하였습니다.");
		}
	}

	public void setProductTypeList(HashMap<String, Integer> _productType) { this.mProductType = _productType; }
	/**
	 * BIZ_MODE_BUY reads the purchase filter key and any other value reads the sales key; a
	 * missing key returns 7. setProductTypeList must run first.
	 */
	public int getProductTypeValue(int intRadio) {
		String keyStr;
		if (intRadio == BIZ_MODE_BUY) keyStr = "매입상품검색필터";
		else keyStr = "매출상품검색필터";
		if (!mProductType.containsKey(keyStr)) return 7;
		else return mProductType.get(keyStr);
	}

    public boolean getUseOfficeRelease() { return mUseOfficeRelease; }
    public void setUseOfficeRelease(boolean _val) { mUseOfficeRelease = _val; }
    public boolean getUseElectronicSign() { return mUseElectronicSign; }
    public void setUseElectronicSign(boolean _val) { mUseElectronicSign = _val; }

    public boolean getUseSlipLog() { return mUseSlipLog; }
    public void setUseSlipLog(boolean _val) { mUseSlipLog = _val; }

    public boolean getUseOfficeBuy() { return mUseOfficeBuy; }
    public void setUseOfficeBuy(boolean _val) { mUseOfficeBuy = _val; }

    public boolean getLowSalePriceNotice() { return mLowSalePriceNotice; }
    public void setLowSalePricenotice(boolean _val) { mLowSalePriceNotice = _val; }

	public boolean getBasePriceChangeBuy() { return mIsBasePriceChangeBuy; }
    public void setBasePriceChangeBuy(boolean _val) { mIsBasePriceChangeBuy = _val; }

	public boolean getBasePriceChangeSale() { return mIsBasePriceChangeSale; }
    public void setBasePriceChangeSale(boolean _val) { mIsBasePriceChangeSale = _val; }

	public boolean getBasePriceChangeOrdBuy() { return mIsBasePriceChangeOrdBuy; }
    public void setBasePriceChangeOrdBuy(boolean _val) { mIsBasePriceChangeOrdBuy = _val; }

	public boolean getBasePriceChangeOrdSale() { return mIsBasePriceChangeOrdSale; }
    public void setBasePriceChangeOrdSale(boolean _val) { mIsBasePriceChangeOrdSale = _val; }

	public boolean getPriceOfficeShare() { return mIsPriceOfficeShare; }
    public void setPriceOfficeShare(boolean _val) { mIsPriceOfficeShare = _val; }

    public boolean getCustomerAppointProduct() { return mCustomerAppointProduct; }
    public void setCustomerAppointProduct(boolean _val) { mCustomerAppointProduct = _val; }

	public int getDbVersion() { return mDbVersion; }
    public void setDbVersion(int _val) { mDbVersion = _val; }

	public boolean isUseStockTakeAccrue() { return mIsUseStockTakeAccrue; }
	public void setUseStockTakeAccrue(boolean _val) { mIsUseStockTakeAccrue = _val; }

	public boolean isPermitAdminSalestop() { return mIsPermitAdminSalestop; }
	public void setPermitAdminSalestop(boolean _val) { mIsPermitAdminSalestop = _val; }

	public void setCheckingOrder(boolean _val) { mIsCheckingOrder = _val; }
	public boolean IsUseCheckingOrder() { return mIsCheckingOrder; }

	public void setSpecialPriceCustDc(boolean _val) { mIsSpecialPriceCustDc = _val; }
	public boolean isUseSpecialPriceCustDc() { return mIsSpecialPriceCustDc; }

	public void setSpecialDcInputType(boolean _val) { mIsSpecialDcInputType = _val; }
	public boolean isSpecialDcInputType() { return mIsSpecialDcInputType; }

	public void setUseCustDcToPrice(boolean _val) { mIsUseCustDcToPrice = _val; }
	public boolean isUseCustDcToPrice() { return mIsUseCustDcToPrice; }

	public void setUseBoxBarcode(boolean _val) { mIsUseBoxBarcode = _val; }
	public boolean isUseBoxBarcode() { return mIsUseBoxBarcode; }

	public void setAutoDiscardStorehouse(boolean _val) { mIsAutoDiscardStorehouse = _val; }
	public boolean isAutoDiscardStorehouse() { return mIsAutoDiscardStorehouse; }
	public void setDiscardStorehouseCode(int _val) { mDiscardStorehouseCode = _val; }
	public int getDiscardStorehouseCode() { return mDiscardStorehouseCode; }

	public boolean isUseScanner() { return mUseScanner; }
	public void setUseScanner(boolean _usescanner) { mUseScanner = _usescanner; }
	public String getScannerKind() { return mScannerKind; }
	public void setScanerKind(String _scan) { mScannerKind = _scan; }

	// 연동 데이터
	public String getBxBizmode() { return mBxBizmode; }
	/**
	 * The Bx setters store the text as given, and null replaces the empty-string start value.
	 */
	public void setBxBizmode(String mBxBizmode) { this.mBxBizmode = mBxBizmode; }

	public String getBxDealDate() { return mBxDealDate; }
	public void setBxDealDate(String mBxDealDate) { this.mBxDealDate = mBxDealDate; }

	public String getBxCcode() { return mBxCcode; }
	public void setBxCcode(String mBxCcode) { this.mBxCcode = mBxCcode; }

	public String getBxDeallistNo() { return mBxDeallistNo; }
	public void setBxDeallistNo(String mBxDeallistNo) { this.mBxDeallistNo = mBxDeallistNo; }

	public String getBxType() { return mBxType; }
	public void setBxType(String mBxType) { this.mBxType = mBxType; }

	public String getBxSubCode() { return mBxSubCode; }
	public void setBxSubCode(String mBxSubCode) { this.mBxSubCode = mBxSubCode; }

	public String getBxSubMemo() { return mBxSubMemo; }
	public void setBxSubMemo(String mBxSubMemo) { this.mBxSubMemo = mBxSubMemo; }

	public String getBxAmount() { return mBxAmount; }
	public void setBxAmount(String mBxAmount) { this.mBxAmount = mBxAmount; }

	public String getBxDc() { return mBxDc; }
	public void setBxDc(String mBxDc) { this.mBxDc = mBxDc; }

	public String getBxSavePoint() { return mBxSavePoint; }
	public void setBxSavePoint(String mBxSavePoint) { this.mBxSavePoint = mBxSavePoint; }

	public String getBxUsePoint() { return mBxUsePoint; }
	public void setBxUsePoint(String mBxUsePoint) { this.mBxUsePoint = mBxUsePoint; }

	public String getBxBigo() { return mBxBigo; }
	public void setBxBigo(String mBxBigo) { this.mBxBigo = mBxBigo; }

	public String getBxRecvCode() { return mBxRecvCode; }
	public void setBxRecvCode(String mBxRecvCode) { this.mBxRecvCode = mBxRecvCode; }

	/**
	 * Reads the live state from the scanner object that mScannerKind selects and passes it to the
	 * two-argument form; a kind matching neither branch changes nothing. The selected scanner
	 * field must be non-null.
	 */
	public void displayScannerState(TextView pInfo) {
		int cState;
		if (mScannerKind.startsWith("BI-300_")) {
			cState = scannerBI300.getState();
			displayScannerState(cState, pInfo);
		} else if (mScannerKind.equals("PM3")) {
			cState = scannerPM3.getState();
			displayScannerState(cState, pInfo);
		}
	}

	// state: 0 = 연결없음, 2 = 연결중, 3 = 연결됨
	public void displayScannerState(int state, TextView pInfo) {
		if (mScannerKind.startsWith("BI-300_")) {
			switch (state) {
				case 0:
					pInfo.setText("BT:OFF"); break;
				case 2:
					pInfo.setText("BT..."); break;
				case 3:
					pInfo.setText("BT:ON"); break;
			}
		} else if (mScannerKind.equals("PM3")) {
			switch (state) {
				case 0:
					pInfo.setText("BT:OFF"); break;
				case 2:
					pInfo.setText("BT..."); break;
				case 3:
					pInfo.setText("BT:ON"); break;
			}
		}
	}

    /**
     * State 3 is the connected state, so an already connected scanner returns at once. For the
     * scannerBI300 kind with scanning enabled, connectByName receives the whole mScannerKind text.
     * With scanning disabled, a toast asks the user to choose a scanner unless noMsg is true.
     */
    public void scannerConnect(boolean noMsg) {
        if (mScannerKind.startsWith("BI-300_")) {	            			  // BI-300
            if (scannerBI300.getState() == 3) return;
            if (mUseScanner)
                scannerBI300.connectByName(mScannerKind);
            else if (!noMsg) Toast.makeText(getApplicationContext(),"먼저, 환경설정에서 바코드 스캐너 종류를 선택해 주십시요.\n(환경설정 > 바코드 스캐너 설정 > 바코드 스캐너 종류)", Toast.LENGTH_SHORT).show();
        } else if (mScannerKind.equals("PM3")) {	           				  // PM3
            if (scannerPM3.getState() == 3) return;
            if (mUseScanner) {
            } else if (!noMsg)
                Toast.makeText(getApplicationContext(),"먼저, 환경설정에서 바코드 스캐너 종류를 선택해 주십시요.\n(환경설정 > 바코드 스캐너 설정 > 바코드 스캐너 종류)", Toast.LENGTH_SHORT).show();
        }
    }
	/**
	 * Returns true only when the selected scanner is already in state 3. Starting a connection,
	 * scanning disabled, or an unmatched kind all return false, so callers must check again after
	 * a later state change.
	 */
	public Boolean scannerConnect(boolean noMsg, String isPM3) {
		if (mScannerKind.startsWith("BI-300_")) {	            			  // BI-300
			if (scannerBI300.getState() == 3) return true;
			if (mUseScanner) {
				scannerBI300.connectByName(mScannerKind);
				return false;
			} else if (!noMsg)
				Toast.makeText(getApplicationContext(),"먼저, 환경설정에서 바코드 스캐너 종류를 선택해 주십시요.\n(환경설정 > 바코드 스캐너 설정 > 바코드 스캐너 종류)", Toast.LENGTH_SHORT).show();
		} else if (mScannerKind.equals("PM3")) {	           				  // PM3
			if (scannerPM3.getState() == 3) return true;
			if (mUseScanner) {
				return false;
			} else if (!noMsg)
				Toast.makeText(getApplicationContext(),"먼저, 환경설정에서 바코드 스캐너 종류를 선택해 주십시요.\n(환경설정 > 바코드 스캐너 설정 > 바코드 스캐너 종류)", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Matches any Build.PRODUCT containing "sdk", since both underscores are optional:
	 * "sdk_gphone_x86" and "google_sdk" both match. A null product returns false.
	 */
	public boolean isAndroidEmulator() {
		String product = Build.PRODUCT;
		return product != null ? product.matches(".*_?sdk_?.*") : false;
	}

	/**
	 * mAdId is cleared first, so a failure leaves "" rather than an older id. The library call
	 * blocks and throws IllegalStateException on the main thread, so it must run on a worker
	 * thread to get a value; each listed exception is printed and swallowed.
	 */
	public void SetADid() {
		mAdId = "";
		try {
			mAdId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" until SetADid has succeeded.
	 */
	public String GetADid() { return mAdId; }
}
