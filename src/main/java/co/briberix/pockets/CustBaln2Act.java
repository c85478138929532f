/*
 * Shows one customer's sales or purchase ledger over a date range, loaded page by page from a
 * server SQL query, and prints it as a receipt. A customer is confirmed through CustFindAct, a
 * barcode scan or the launching intent, and only then can queryList start a QuerySvTask. That task
 * builds the SQL off the UI thread, keeps its rows and sums private, and merges them into mArrList
 * and the running totals in onPostExecute. Scrolling to the bottom of the list requests the next
 * page at offset mLimitStart; iniTotAmt must run before a fresh search so old rows and totals are
 * dropped. Printing goes either to an IDevice printer through PrintTask or, for one device kind,
 * to an external app that receives the whole receipt as JSON in an intent URI.
 */
package co.briberix.pockets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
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

import co.briberix.pockets.adt.CustBaln2Adt;
import co.briberix.pockets.biz.BizCodes;
import co.briberix.pockets.device.IDevice;
import co.briberix.pockets.device.IDeviceListener;
import co.briberix.pockets.device.Kis2000Manager;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import co.briberix.pub.util.WoosimManager;

import com.woosim.printer.WoosimService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustBaln2Act extends AppCompatActivity {
	private final int ACT_PRINT_SUM = 0;

	/**
	 * Read from the "bizmode" extra in initGetIntent. It picks the tables in QuerySvTask, the
	 * permission checks, the screen labels and the print titles.
	 */
	private int mBizMode = 1;					// 0: 매입, 1: 매출
	/**
	 * Both request codes are matched in onActivityResult; the ALIGNMENT values below run 1 to 3 so
	 * createTextContext can index its name array with alignment-1.
	 */
	private final int REQUEST_FIND_CUST = 0;
	private final int REQUEST_ENABLE_BT = 1;
	private final int ALIGNMENT_LEFT = 1;
	private final int ALIGNMENT_CENTER = 2;
	private final int ALIGNMENT_RIGHT = 3;
	/**
	 * PrintTask reads this copy of the checkbox on its background thread instead of reading the
	 * view there.
	 */
	private boolean mCheckBoxState = false;		// 집계 체크박스 상태 유지

	/**
	 * Set by onScroll while the last row is visible; together with mOnScrollFlag it lets an idle
	 * scroll fetch the next page.
	 */
	private boolean isLoading = false;
	/**
	 * Set in onPostExecute once the offset passes the loaded row count; QuerySvTask only uses it
	 * to skip the progress dialog and scroll lock.
	 */
	private boolean searchEndFlag = false;
	/**
	 * Cleared during a fling, so mOnClick ignores button taps until scrolling settles.
	 */
	private boolean searchEnable = true;

	/**
	 * Row offset for the SQL "limit offset,count". It moves by mItemCount after each successful
	 * page, giving 0, 500, 1000, and iniTotAmt sets it back to 0.
	 */
	private int mLimitStart = 0;
	private int mItemCount = 500;				// 리스트로딩/인쇄할 데이터 갯수

	/**
	 * preBaln is replaced by every page's result, while sumSale and sumRecv add up across pages
	 * until iniTotAmt clears them.
	 */
	private double preBaln = (double) 0;
	private double sumSale = (double) 0;
	private double sumRecv = (double) 0;

	private MyApp mApp;
	private ProgressDialog mProgDiag;
	private SharedPreferences mSharePref;

	private ImageView mBluetoothStatus;
	private CheckBox mChkSum;
	private EditText mEdtCName;				// 거래처명
	private Button mBtnDate1;				// 조회일자#1
	private Button mBtnDate2;				// 조회일자#2
	private ListView mLstvMain;				// 메인 리스트
	private ArrayList<CustBaln2Adt.CustBaln2Item> mArrList;
	private CustBaln2Adt mListAdapt;		// 메인 리스트 데이터

	private TextView mTxtPreBaln;			// 이월잔액 금액
	private TextView mTxtSaleTot;			// 총판매 금액
	private TextView mTxtRecvTot;			// 총수금 금액
	private TextView mTxtCurBaln;			// 총차후 금액

	private TextView mTitle;

	// 프린트설정 파라미터
	private Boolean mDonDuplClick = false;	// 중복클릭방지
	private WoosimManager mPrintService;
	private WoosimService mWoosim;
	private IDevice m_device;
	/**
	 * Three receipt lines of four fields each, plus their widths, header texts and memos, filled
	 * by printReadSetting from shared preferences.
	 */
	private String[][] mPrintFields = new String[3][4];
	private int[][] mPrintFieldSizes = new int[3][4];
	private String[] mPrintHeader = new String[3];
	private String[] mPrintMemos = new String[9];
	/**
	 * Index of the last non-empty memo, or -1 when all nine are empty.
	 */
	private int mPrintMemoLastIndex = -1;
	private BluetoothAdapter mBluetoothAdapter = null;
	private String mDeviceKind;
	private Boolean mUseCustBarcode;
	private Kis2000Manager mKis;

	/**
	 * The confirmed customer; its code filters every query and feeds getPreBaln.
	 */
	TblCust mTblCust = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cust_baln2);

		// Must run before initGetIntent, because initGetIntent writes into mEdtCName, which
		// initViews looks up.
		initActivityCommon();
		// initGetIntent returns false when the mode lacks permission, and the screen closes before
		// any listener is attached.
		if (!initGetIntent()) {
			finish();
			return;
		}

		// 시작시 바코드스캐너 커넥션
		mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
		// The scanner is connected only when customer search by barcode is enabled and the app
		// uses a scanner.
		if( mUseCustBarcode && mApp.isUseScanner() )
			mApp.scannerConnect(true);

		// 거래처 자동선택인 경우 실행
		if( getIntent().getBooleanExtra("refresh", false) ) {
			// A customer passed in with "refresh" is queried at once; the list and totals are
			// still empty, so no iniTotAmt call is needed.
			queryList();
		}

		//
		// Drawable 검색버튼 클릭 이벤트 연결
		//
		mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
			@Override
			public boolean onDrawableClick() {
				// The right-hand drawable opens the customer finder in text mode.
				startActOnFindCust(false);
				return true;
			}
		});

		//
		// 집계체크박스
		//
		mChkSum.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keeps mCheckBoxState equal to the checkbox for PrintTask.
			if( mChkSum.isChecked() )
			  mCheckBoxState = true;
			else
			  mCheckBoxState = false;
			}
		});

		// 상단 actionbar 추가
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// mDeviceKind selects the external-app print path in startPrint and, in initPrintSetting,
		// the paired-device name match.
		mDeviceKind = settings.getString("printer_kind", "none");
	}

	/**
	 * Readies a new search: clears rows, paging and totals. The adapter is not notified here; the
	 * display updates when the next QuerySvTask finishes.
	 */
	private void iniTotAmt() {
		mArrList.clear();
		searchEndFlag = false;
		mLimitStart = 0;

		preBaln = (double) 0;
		sumSale = (double) 0;
		sumRecv = (double) 0;
	}

	private void initActivityCommon() {
		mApp = (MyApp) this.getApplication();

		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}

	/**
	 * Sets the status icon from the result of scannerConnect(true, ""), and only when barcode
	 * customer search and the scanner are both on.
	 */
	private void barcodeStausImageChange(){
		// 바코드스캐너 스테이터스 체크 및 처리
		if( mUseCustBarcode && mApp.isUseScanner() ) {
			if (mApp.scannerConnect(true, "")) {
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
			} else
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
		}
	}

	private void initViews() {
		mOnScrollFlag = true;
		mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
		mEdtCName.addTextChangedListener(txtCNameWatcher);
		mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any non-zero IME action opens the finder; returning false lets the editor go on
				// with its default handling.
				if( actionId > 0 )
					startActOnFindCust(false);
				return false;
			}
		});

		mChkSum = (CheckBox) findViewById(R.id.chk_sum_daily);
		mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);

		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);

		// Defaults the range to the first of this month through today. callDatePicker reads these
		// texts by fixed positions in the yyyy-MM-dd form.
		mBtnDate1.setText( DateTimeUtil.getThisMonth01());
		mBtnDate2.setText(DateTimeUtil.getToDay());

		// 메인리스트
		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<CustBaln2Adt.CustBaln2Item>();
		// The adapter holds mArrList itself, so rows added to the list show up after
		// notifyDataSetChanged.
		mListAdapt = new CustBaln2Adt(this, R.layout.cust_baln2_row, mArrList, mApp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnItemLongClickListener(mLvLongClickListener);
		mLstvMain.setOnScrollListener(onScroll);

		mTxtPreBaln = (TextView) findViewById(R.id.lbl_prebaln);
		mTxtSaleTot = (TextView) findViewById(R.id.lbl_saletot);
		mTxtRecvTot = (TextView) findViewById(R.id.lbl_recvtot);
		mTxtCurBaln = (TextView) findViewById(R.id.lbl_curbaln);
	}

	/**
	 * Mode 0 needs two permissions and mode 1 needs one; a failure shows a toast and returns false
	 * so onCreate finishes.
	 */
	private boolean initGetIntent() {
		Intent intent = this.getIntent();
		mBizMode = intent.getIntExtra("bizmode", 1);

		// 인증정보 확인
		if ((mBizMode == 0) && !mApp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
			Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		if ((mBizMode == 0) && !mApp.newAuthz.GetValue("CustomerLedgerReportUC_BUY", 0)) {
			Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		if ((mBizMode == 1) && !mApp.newAuthz.GetValue("CustomerLedgerReportUC_SALE", 0)) {
			Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
			return false;
		}

		// Purchase mode relabels the two total captions; sales mode keeps the layout text.
		if( mBizMode == 0 ) {
			setTitle(getTitle() + " - 매입원장");
			((TextView)findViewById(R.id.lbl_saletot_text)).setText( "매입:" );
			((TextView)findViewById(R.id.lbl_recvtot_text)).setText( "출금:" );
		} else {
			setTitle(getTitle() + " - 매출원장");
		}

		// An optional customer from the caller. The text holds the display alias and the tag holds
		// the code; a non-null tag marks a confirmed customer.
		mTblCust = intent.getParcelableExtra("tblcust");
		if (mTblCust != null) {
			mEdtCName.setText(mTblCust.compalias);
			mEdtCName.setTag(mTblCust.code);
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes the screen when no employee code is set.
		if( mApp.getEmpCode() == null || TextUtils.isEmpty(mApp.getEmpCode()) )
			finish();

		// Registered here and unregistered in onPause, with the same isUseScanner guard on both
		// sides so the calls stay paired.
		if ( mApp.isUseScanner()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("kr.co.mijinsoft.jego1.scanner");
			registerReceiver(mScannerReceiver , filter);
			barcodeStausImageChange();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( mApp.isUseScanner()) {
			unregisterReceiver(mScannerReceiver);
		}
	}

	public void mOnClick(View v) {
		// Taps are dropped while a fling is in progress.
		if(  !searchEnable )
			return;
		switch (v.getId()) {
			case R.id.btn_date1: {
				callDatePicker(mBtnDate1);
			} break;
			case R.id.btn_date2: {
				callDatePicker(mBtnDate2);
			} break;
			// Both the query button and a tap on the daily-sum checkbox start over from page one,
			// so toggling the box reloads the list in the other layout.
			case R.id.btn_query: {
				iniTotAmt();
				queryList();
			} break;
			case R.id.chk_sum_daily: {
				iniTotAmt();
				queryList();
			} break;
			case R.id.title_right_text: {
				// Calls scannerConnect with false, then refreshes the status icon.
				if( mUseCustBarcode && mApp.isUseScanner()) {
					mApp.scannerConnect(false);
					barcodeStausImageChange();
				}
			} break;
		}
	}

	private void startActOnFindCust( Boolean use_barcode ) {
		Intent intent = new Intent(this, CustFindAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("use_barcode", use_barcode);

		// set input str
		if( mEdtCName.getTag() == null )
			intent.putExtra("input_str", mEdtCName.getText().toString() );

		startActivityForResult(intent, REQUEST_FIND_CUST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 (canceled) leaves before any request is handled.
		if( resultCode == 0 )
			return;

		switch (requestCode) {
			case REQUEST_FIND_CUST: {
				mTblCust = data.getExtras().getParcelable("tblcust");
				// The tag is set after setText because the text watcher clears the tag on every
				// text change; in the other order the new code would be wiped.
				mEdtCName.setTag(null);		// prepare & reset
				mEdtCName.setText(mTblCust.compalias);
				mEdtCName.setTag(mTblCust.code);
				// A new customer replaces the old list and totals before the query.
				iniTotAmt();
				queryList();
			}
			break;

			case REQUEST_ENABLE_BT: {
				if (resultCode != Activity.RESULT_OK)
					Toast.makeText(this, "블루투스 장치에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	private void queryList() {
		// Without a confirmed customer code no query runs; typing in the field clears the code
		// through txtCNameWatcher.
		if (mEdtCName.getTag() == null) {
			ViewUtil.msgBox(this, "조회 할 거래처명을 입력해야 합니다.");
			return;
		}

		String day_fr = mBtnDate1.getText().toString();
		String day_to = mBtnDate2.getText().toString();

		// A range longer than 366 days, such as 400 days, is rejected with a message and no task
		// is started.
		if (DateTimeUtil.DateDiffDays(day_to, day_fr) > 366) {
			ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
			return;
		}

		QuerySvTask task = new QuerySvTask();
		task.execute();
	}

	/*
	리스트 스크롤 리스너
	 */
	private boolean mOnScrollFlag = true;
	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops (state 0) with the last row in view and no query pending, the
			// next page is requested. searchEndFlag is not checked at this point.
			if(isLoading && (scrollState == 0) && mOnScrollFlag) {
				searchEnable = true;
				setRequestData();
			}
			else if (scrollState == 2) {
				searchEnable = false;
			} else {
				searchEnable  = true;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0) {
				// With 500 rows loaded, first visible 490 plus 10 visible gives 500 >= 500, so
				// isLoading becomes true.
				isLoading = (firstVisibleItem + visibleItemCount >= totalItemCount);
			} else {
				isLoading = false;
			}
		}

		private void setRequestData() {
			queryList();
		}
	};

	/*
	거래처명 텍스트박스 watcher
	 */
	private TextWatcher txtCNameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mEdtCName.getTag() == null) {
				return; // do nothing..
			}
			mEdtCName.setTag(null); // clear tag
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "msgwhat" selects the message kind: 1 means the scanner state changed and 2 means
			// scan data arrived.
			switch (intent.getIntExtra("msgwhat", 0)) {
				case 1: {		// 스캐너 연결 상태 변경
					intent.getIntExtra("msgarg1", 0);
					barcodeStausImageChange();
				}
				break;

				case 2: {		// 스캔 데이터 수신
					String msg = intent.getStringExtra("msgdata");
					// A scan message without data is ignored.
					if (msg == null) return;

					// Scan text is used only when barcode customer search is on and the customer
					// field has focus; the finder then opens in barcode mode.
					if( mUseCustBarcode && mEdtCName.isFocused() ) {
						mEdtCName.setText( msg );
						startActOnFindCust( true );
					}
				}
				break;

				default:
					break;
			}
		}
	};

	// ----------------------------------------------------------------------------------
	// DatePicker using in Date Buttons
	// ----------------------------------------------------------------------------------
	private Button mBtnClickedDate;
	private void callDatePicker(Button btnDate) {
		// Reads year, month and day from characters 0-3, 5-6 and 8-9. The month is reduced by one
		// because DatePickerDialog months are zero-based, so "03" becomes index 2.
		String sDate = btnDate.getText().toString();
		int nYear = Integer.parseInt(sDate.substring(0, 4));
		int nMonth = Integer.parseInt(sDate.substring(5, 7)) - 1;
		int nDay = Integer.parseInt(sDate.substring(8, 10));
		// The dialog listener is shared by both buttons, so this field records which button it
		// writes to.
		mBtnClickedDate = btnDate;
		new DatePickerDialog(CustBaln2Act.this, mDateSetListener, nYear, nMonth, nDay).show();
	}

	/*
	날짜선택이 끝났을때 Listener
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Converts the zero-based month back before formatting. The zero-padded yyyy-MM-dd
			// output keeps the positions callDatePicker parses; picking a date does not start a
			// query.
			monthOfYear = monthOfYear + 1;
			String sDate = String.format("%04d-%02d-%02d", year, monthOfYear, dayOfMonth);
			mBtnClickedDate.setText(sDate);
		}
	};

	/*
	리스트 아이템 클릭이벤트
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
		}
	};

	/*
	거래처리스트 아이템 롱클릭 이벤트
	 */
	AdapterView.OnItemLongClickListener mLvLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

			// Memos are shown only in detail mode; in daily-sum mode the rows are per-day totals.
			if( mChkSum.isChecked() == false ) {
				String memo = mArrList.get(position).bigo;
				if (!TextUtils.isEmpty(memo)) {
					// 알람창
					AlertDialog.Builder alert = new AlertDialog.Builder(CustBaln2Act.this);
					alert.setTitle("입금 비고").setMessage(memo)
							.setPositiveButton("확인", null)
							.show();
				}
			}


			// Returns false, so the long press is not reported as consumed.
			return false;
		}
	};

	/**
	 * Runs one page of the ledger query. The results go into the task's own list and sums and are
	 * merged into activity state only in onPostExecute on the UI thread.
	 */
	private class QuerySvTask extends AsyncTask<Void, Void, Boolean> {
		private String sTbl1, sTbl1D, sTbl2, sRecvText, sSaleText;
		private String sDate1, sDate2;
		private boolean isSumDaily = false;
		private ArrayList<CustBaln2Adt.CustBaln2Item> newItems = new ArrayList<CustBaln2Adt.CustBaln2Item>();
		private double newPreBaln = 0, addSale = 0, addRecv = 0;

		/**
		 * doInBackground is off the UI thread, so the toast is posted back to it.
		 */
		private void showError(final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		protected void onPreExecute() {
			// The dialog and scroll lock apply only while searchEndFlag is unset. Clearing
			// mOnScrollFlag stops scroll events from starting a second task while this one runs.
			if( !searchEndFlag ) {
				mProgDiag.show();
				mOnScrollFlag = false;
			}
			// View values are copied here on the UI thread so doInBackground can work from plain
			// fields.
			sDate1 = mBtnDate1.getText().toString();
			sDate2 = mBtnDate2.getText().toString();
			isSumDaily = mChkSum.isChecked();
			// Mode 0 reads buy_m/buy_d/payment and mode 1 reads sale_m/sale_d/receive; the two
			// texts become row labels.
			if( mBizMode == 0 ) {
				sTbl1 = "buy_m";
				sTbl1D = "buy_d";
				sTbl2 = "payment";
				sRecvText = "출금";
				sSaleText = "매입";
			} else {
				sTbl1 = "sale_m";
				sTbl1D = "sale_d";
				sTbl2 = "receive";
				sRecvText = "입금";
				sSaleText = "매출";
			}

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The opening balance is fetched again on every page for the start date; onPostExecute
			// replaces preBaln with it.
			newPreBaln = mTblCust.getPreBaln(mBizMode, sDate1);
			if(!isSumDaily){
				return doInBack1();
			}else{
				return doInBack2();
			}
		}
		private boolean doInBack1(){
			String sql = "";
			// The first branch of the union returns one row per document line with kind s=0 and
			// the line total.
			sql = sql + "select 0 s,s.midx as code,s.dealdate,d.pname,d.pnorm, d.remarks as remarks,d.qty,d.price,d.tot_amt total from "+sTbl1+" s inner join "+sTbl1D+" d on s.midx = d.midx ";
			sql = sql + " where s.dealdate between '" + sDate1+ "' and '" + sDate2 + "'";        // 날짜범위 where
			sql = sql + " and s.ccode='" + mTblCust.code + "'";
			sql = sql + " union all ";
			// 수금 sql 생성
			// to 1) 수금/입금일자, 2) 수금종별, 3) 비고, 4) 입금액
			sql = sql + "select 1,r.nidx,r.dealdate,CONVERT(r.dealtype,char) pname,r.submemo, r.remarks,0,0,(r.dc+r.usepoint+r.amount) tot from "+sTbl2+" r";
			sql = sql + " where r.dealdate between '" + sDate1 + "' and '" + sDate2 + "'";
			sql = sql + " and r.ccode='" + mTblCust.code + "'";
			// Orders by date, then kind, so on one date document lines come before money rows,
			// then by document code. The limit returns mItemCount rows starting at mLimitStart.
			sql = sql + " order by 3,1,2";
			sql = sql + " limit " + mLimitStart+ "," + mItemCount;
			JSONArray arr = WebUtil.getJSArraySQL(sql);
			// A null array counts as an empty page and the method returns true.
			if (arr != null)// 에러처리확인
			{
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jo;
					try {
						jo = arr.getJSONObject(i);
						int dealtype = jo.getInt("s");
						String pname = jo.getString("pname");
						double ptotal = jo.getDouble("total");
						if( dealtype == 0 )
							addSale += ptotal;
						else{
							addRecv += ptotal;
							int type = Integer.valueOf(pname);
							pname = sRecvText + "(";
							pname += BizCodes.getNameRecvType(type);
							pname += ")";
						}
						// Document rows get an empty remark and money rows keep theirs; price and
						// qty come from the row and are 0 for money rows.
						CustBaln2Adt.CustBaln2Item item = mListAdapt.new CustBaln2Item(dealtype, jo.getString("code"), jo.getString("dealdate"), pname, jo.getString("pnorm"), dealtype==0?"":jo.getString("remarks"),jo.getDouble("price"), jo.getDouble("qty"), 0.0, 0.0, ptotal);
						newItems.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
						showError("통신오류!\n" + e.getMessage());
						// One bad row fails the whole page; newItems and the partial sums are
						// never merged.
						return false;
					}
				}
			}
			return true;
		}
		private boolean doInBack2(){
			String sql = "";
			// Daily mode groups each side by dealdate, giving one sales or purchase total and one
			// money total per day.
			sql = sql + "select 0 s,s.dealdate,sum(d.tot_amt) total from "+sTbl1+" s inner join "+sTbl1D+" d on s.midx = d.midx ";
			sql = sql + " where s.dealdate between '" + sDate1+ "' and '" + sDate2 + "'";		// 날짜범위 where
			sql = sql + " and s.ccode='" + mTblCust.code + "'";
			sql += " group by s.dealdate";
			sql = sql + " union all ";
			// 수금 sql 생성 (일자별 합계)
			sql = sql + "select 1,r.dealdate,sum(r.dc+r.usepoint+r.amount) tot from "+sTbl2+" r";
			sql = sql + " where r.dealdate between '" + sDate1 + "' and '" + sDate2 + "'";
			sql = sql + " and r.ccode='" + mTblCust.code + "'";
			sql += " group by r.dealdate";
			// Orders by date, then kind. The limit pages over grouped day rows, not over document
			// lines.
			sql = sql + " order by 2,1";
			sql = sql + " limit " + mLimitStart+ "," + mItemCount;
			JSONArray arr = WebUtil.getJSArraySQL(sql);
			if (arr != null)// 에러처리확인
			{
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jo;
					try {
						jo = arr.getJSONObject(i);
						int dealtype = jo.getInt("s");
						double ptotal = jo.getDouble("total");
						String pname;
						if( dealtype == 0 ) {
							pname = sSaleText;
							addSale += ptotal;
						}
						else{
							pname = sRecvText;
							addRecv += ptotal;
						}
						// Each day row carries only its kind label, date and total; code, spec,
						// price and quantity stay blank or 0.
						CustBaln2Adt.CustBaln2Item item = mListAdapt.new CustBaln2Item(dealtype, "", jo.getString("dealdate"), pname, "", "", 0, 0, 0, 0, ptotal);
						newItems.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
						showError("통신오류!\n" + e.getMessage());
						return false;
					}
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the totals are redisplayed unchanged and scrolling is re-enabled.
			// mLimitStart does not move, so the next request asks for the same page again.
			if (!result) {
				mListAdapt.notifyDataSetChanged();
				dispTotal();
				mOnScrollFlag = true;
				if (mProgDiag != null && mProgDiag.isShowing()) {
					mProgDiag.dismiss();
				}
				return;
			}
			preBaln = newPreBaln;
			sumSale += addSale;
			sumRecv += addRecv;
			mArrList.addAll(newItems);
			// Example: page 1 returns 500 rows and the offset becomes 500; page 2 returns 120,
			// giving 620 rows and an offset of 1000; on page 3, 1000 > 620, so searchEndFlag is
			// set.
			if (mArrList.size() == 0) {
				Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
			} else if (mLimitStart > mArrList.size()) {
				searchEndFlag = true;
			}
			mListAdapt.notifyDataSetChanged();
			dispTotal();
			// The offset moves only after a successful page, ready for the next scroll request.
			mLimitStart += mItemCount;
			mOnScrollFlag = true;
			if (mProgDiag != null && mProgDiag.isShowing()) {
				mProgDiag.dismiss();
			}
		}

		private void dispTotal() {
			// Current balance is opening balance plus sales minus receipts: 1000 + 500 - 300 =
			// 1200.
			double curBaln = preBaln + sumSale - sumRecv;
			mTxtPreBaln.setText(mApp.getWonFormat(preBaln));
			mTxtSaleTot.setText(mApp.getWonFormat(sumSale));
			mTxtRecvTot.setText(mApp.getWonFormat(sumRecv));
			mTxtCurBaln.setText(mApp.getWonFormat(curBaln));
		}
	}

	// ----------------------------------------------------------------------
	// 사용중인 블루투스 프린터 상태확인
	// 해당 장치가 없어도 에러 메시지가 나가지 않도록 확인하는 프로시져
	// ----------------------------------------------------------------------
	private Boolean checkBluetoothAdapter() {
		// On an emulator the check passes without a real adapter; otherwise the adapter must exist
		// and be on or turning on.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if( !mApp.isAndroidEmulator() )
			if((mBluetoothAdapter == null) || ((mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) && (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON)))
				return false;
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// check bluetooth on, off
		if( !checkBluetoothAdapter() )
			return;

		if (m_device == null) {
			// Creates the printer device once per activity instance, using the printer_kind
			// preference; later onStart calls only restart it.
			m_device = IDevice.CreateInstance(this, mSharePref.getString("printer_kind", "none"), 257, new IDeviceListener() {
				@Override
				public Activity onRequestActivity() {
					return null;
				}

				@Override
				public void onReadCard(final String readerResult) {
				}

				@Override
				public void onChangedState(int state) {
					switch (state) {
						case 0:
							break;
						case 1:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
							break;
						case 4:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
							break;
						case 5:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
							break;
						case 6:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
							break;
						default:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
							break;
					}
				}
			});
		}

		// The device is started on each onStart and stopped in onStop.
		if (m_device != null) {
			m_device.start();
		}
	}

	// 디바이스 종료
	@Override
	protected void onStop() {
		super.onStop();
		if (m_device != null) m_device.stop();
	}

	// -------------------------------------------------------------------------------------
	// BLUETOOTH 액션버튼 처리부분
	// -------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The one menu item uses id 0, which onOptionsItemSelected maps to startPrint.
		menu.add(0, 0, 0, (mBizMode==0?"매입원장 출력":"매출원장 출력"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				startPrint();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initBluetoothConnection() {

		// Device kinds containing "spp-r215" print through the external app; for the others,
		// Bluetooth must be supported and enabled before the print settings are read.
		if (mDeviceKind.contains("spp-r215"))
			printBixolon();

		else {
			// If the adapter is null, then Bluetooth is not supported
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, "블루투스를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
			} else {
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT.
					startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

				} else {
					initPrintSetting();
				}
			}
		}

	}

	private void initPrintSetting() {

		// Stops when the receipt layout settings are invalid; printReadSetting has already shown
		// the message.
		if (!printReadSetting())
			return;

		if (mDeviceKind.equals("woosim")) {
			// 인쇄용 쓰레드에서 리스너처리를 하기위해 1번만 시작한다...
			if (!mDonDuplClick) {
				mDonDuplClick = true;
				startWoosimService();
			}

			// String[0]~[6]
			// 0) 기간: 0000-00-00
			// 1) 기간: 0000-00-00
			// 2) 거래처명
			// 3) 전잔잔액
			// 4) 총매출 or 총매입
			// 5) 총수금 or 총출금
			// 6) 총차후 or 총잔익
			PrintTask printTask = new PrintTask();
			// The seven values go in the order PrintTask reads them as params[0] to params[6].
			printTask.execute(   mBtnDate1.getText().toString()
							   , mBtnDate2.getText().toString()
							   , mEdtCName.getText().toString()
							   , mTxtPreBaln.getText().toString()
							   , mTxtSaleTot.getText().toString()
							   , mTxtRecvTot.getText().toString()
							   , mTxtCurBaln.getText().toString()
						);
		}
		else {
			Toast.makeText(this, "영수증 프린터가 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	private void startWoosimService() {
		mPrintService = new WoosimManager( mWoosimHandler, mBluetoothAdapter);
		mWoosim = new WoosimService(mWoosimHandler);

		// 페어링된 장치 중 선택된 프린터에 연결
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
		// Connects to a bonded device whose lower-cased name contains mDeviceKind, and only while
		// the manager reports state 0.
		if (devices.size() > 0) {
			for (BluetoothDevice device : devices) {
				if ( device.getName() != null && device.getName().toLowerCase().contains(mDeviceKind) && mPrintService.getState() == 0) {
					mPrintService.start();
					mPrintService.connect(mBluetoothAdapter.getRemoteDevice(device.getAddress()));
				}
			}
		}
	}

	private Handler mWoosimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 3 passes received bytes and their length (arg1) to WoosimService; message 1
			// starts a PrintTask.
			switch (msg.what) {
				// Woosim Thread에서 보낸 데이터를 Woosim Service로 올린다.
				case 3:
					mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);
					break;

				// 출력 작업 시작
				case 1: {
					startActElectronicSign();
				}
				break;
			}
		}
	};

	private void startActElectronicSign() {
		PrintTask printTask = new PrintTask();
		printTask.execute();
	}

	private boolean printReadSetting() {
		// Each of the three lines is checked unless its "_use" flag is false (default true). A
		// field that is not "none" must have a non-zero width.
		for (int i = 0; i < mPrintFields.length; i++) {
			String key = "";

			if( !mSharePref.getBoolean("receiptset_line" + (i + 1) + "_use", true)){
				continue;
			}

			int fieldSize = 0;

			// 에디트 입력값 쉐어드에서 가져옴
			key = "receiptset_line" + (i + 1) + "_head";
			mPrintHeader[i] = mSharePref.getString(key, null);
			for (int j = 0; j < mPrintFields[i].length; j++) {

				// 값 쉐어드로부터 가져옴
				key = "receiptset_line" + (i + 1) + "_f" + (j + 1);
				mPrintFields[i][j] = mSharePref.getString(key, "none");

				// 크기 쉐어드로부터 가져옴
				key = "receiptset_line" + (i + 1) + "_f" + (j + 1) + "_size";
				mPrintFieldSizes[i][j] = Integer.parseInt(mSharePref
						.getString(key, "0"));

				if (!mPrintFields[i][j].equals("none")
						&& mPrintFieldSizes[i][j] == 0) {
					// 오류표시
					ViewUtil.msgBox(this, "<영수증 환경설정 오류>\n" + (i+1) + "라인 항목" + (j+1) + "의 글자수가 입력되지 않았습니다.");
					return false;
				} else if (!mPrintFields[i][j].equals("none")) {
					fieldSize += mPrintFieldSizes[i][j];
					// Every field after the first adds one separator character. Widths 10, 8 and
					// 12 give 10 + 9 + 13 = 32, which is allowed; a fourth field of width 1 would
					// make 34 and be rejected.
					if (j > 0) {
						fieldSize ++; // 컬럼간 1글자 추가
					}
				}
			}

			// 총 폭이 32가 넘었을 때에도 오류처리
			if (fieldSize > 32) {
				ViewUtil.msgBox(this, "<영수증 환경설정 오류>\n" + (i+1) + "라인의 글자수 설정이 최대길이(32)를 넘었습니다.(" + fieldSize + ")\n" +
						"※각 항목 사이에 빈칸 1칸씩 추가됨을 감안해야 합니다.");
				return false;
			}
		}

		mPrintMemoLastIndex = -1;
		// Keeps the index of the last non-empty memo, so empty memos after it can be skipped.
		for (int i = 0; i < mPrintMemos.length; i++) {
			String key = "receiptset_memo" + (i + 1);
			mPrintMemos[i] = mSharePref.getString(key, null);
			if (!TextUtils.isEmpty(mPrintMemos[i])) {
				mPrintMemoLastIndex = i;
			}
		}

		return true;
	}

	private void printBixolon() {
		// Builds the whole receipt as one JSON object; each block sits under
		// "Contents.printText(n)", with n counting from 1.
		JSONObject jsonData = new JSONObject();
		new JSONObject();
		try {
			/*******************************************************
			 * 1. Config
			 *
			 * config
			 * └ printerMacAddress(STR)
			 ********************************************************/
			JSONObject jsonChild = new JSONObject();

			jsonChild.put("Attributes.printerMacAddress", mSharePref.getString("bx_mac_address", ""));
			jsonData.put("Contents.config", jsonChild);

			//결과가 필요없이 출력만 필요하다면 아래와 같이 넣어준다.
			jsonChild = new JSONObject();
			jsonChild.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
			jsonData.put("Contents.resultContents", jsonChild);

			/*******************************************************
			 * 2. Content( printText )
			 *
			 * printText
			 * └ alignment(STR), contents(STR), isBold(STR), isUnderline(STR), fontSize(STR), delayPrint(STR)
			 ********************************************************/

			// 1) 타이틀 제목
			final String PRINT_TITLE_STR = mChkSum.isChecked() ? (mBizMode==0?"매입원장(일계)\n":"매출원장(일계)\n") : (mBizMode==0?"매입원장\n":"매출원장\n");
			// Block 1 is the bold, underlined title at font size 2, with the daily-sum variant
			// when the checkbox is on.
			jsonChild = createTextContext(PRINT_TITLE_STR, ALIGNMENT_CENTER, true, true, 2, 0);
			jsonData.put("Contents.printText(1)", jsonChild);

			// 2) 발행일자
			String printCurDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA).format(new Date());
			String printStr = "발행일시: " + printCurDate + "\n";

			// 3) 라인
			printStr += "================================";

			// 4) 기본정보
			printStr += "기간 : " + mBtnDate1.getText().toString() + " - "
					+ mBtnDate2.getText().toString() + "\n" + "업체 : "
					+ mEdtCName.getText().toString() + "\n";

			// 5) 라인
			printStr += "================================";

			// 6) 타이틀
			printStr += (mChkSum.isChecked() ? "   일자    구분             금액\n"
					: "   일자               상품      \n" + "        단가   수량       금액  ");

			// 7) 라인
			printStr += "--------------------------------";
			jsonChild = createTextContext(printStr, ALIGNMENT_LEFT, false, false, 1, 0);
			jsonData.put("Contents.printText(2)", jsonChild);
			// Block 2 holds the date, range, customer and column header; each list row then takes
			// one block from 3 upward, and the totals take the last block.
			int dataIndex = 3;
			for (int i = 0; i < mArrList.size(); i++) {

				String dataStr = "";

				if (mChkSum.isChecked()) {

					// Daily rows: date, kind label and amount padded to 16.
					dataStr = mArrList.get(i).dealDate + " ";
					dataStr += mArrList.get(i).prodName + " ";
					dataStr += PrintUtil.NumPad(mArrList.get(i).total, 16, mApp.getWonDecNum());
				} else {

					// Detail rows: characters 5-9 of the date (month and day), the name padded to
					// 26, price 12, quantity 8 and total 12.
					dataStr = mArrList.get(i).dealDate.substring(5, 10) + " ";
					dataStr += PrintUtil.KorRPad(mArrList.get(i).prodName, 26);
					dataStr += PrintUtil.NumPad(mArrList.get(i).price, 12, mApp.getWonDecNum());
					dataStr += unitQntAlignment(Integer.toString((int) mArrList.get(i).qnt));
					dataStr += PrintUtil.NumPad(mArrList.get(i).total, 12, mApp.getWonDecNum());
				}

				jsonChild = createTextContext(dataStr, ALIGNMENT_LEFT, false, false, 1, 0);
				jsonData.put("Contents.printText(" + (dataIndex++) + ")", jsonChild);
			}


			printStr = "";

			// 8) 라인
			printStr += "================================";

			// 9) 잔액정보
			printStr += "이월 : " + totalAlignment(mTxtPreBaln.getText().toString()) + "\n";
			printStr += (mBizMode == 0 ? "매입 : " : "매출 : ") + totalAlignment(mTxtSaleTot.getText().toString()) + "\n";
			printStr += (mBizMode == 0 ? "출금 : " : "입금 : ") + totalAlignment(mTxtRecvTot.getText().toString()) + "\n";
			printStr += "잔액 : " + totalAlignment(mTxtCurBaln.getText().toString());

			// 10) 라인
			printStr += "================================\n\n\n\n";

			jsonChild = createTextContext(printStr, ALIGNMENT_LEFT, false, false, 1, 0);
			jsonData.put("Contents.printText(" + (dataIndex++) + ")", jsonChild);

			String scheme = "paymentApp://";
			String intentExtra = "";

			// 스키마는 무조건 붙혀줘야 합니다.
			intentExtra = scheme + "?";

			// JSON객체를 스트링타입으로 던져줍니다.
			intentExtra += jsonData.toString();

			Intent intent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");

			intent.setData(Uri.parse(intentExtra));

			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// Request code 100 has no case in onActivityResult.
			startActivityForResult(intent, 100);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Prints the ledger to m_device from a background thread. params holds the seven values in the
	 * order given by initPrintSetting and startPrint.
	 */
	private class PrintTask extends AsyncTask<String, Void, Boolean> {
		private StringBuffer m_stringBuffer;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_stringBuffer = new StringBuffer();
			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 출력중입니다.");
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Uses mCheckBoxState, not the checkbox view, because this runs off the UI thread.
			String printTitleStr = mCheckBoxState ? (mBizMode == 0 ? "매입원장(일계)\n" : "매출원장(일계)\n")
					: (mBizMode == 0 ? "매입원장\n" : "매출원장\n");
			// The title gets its own font style, and resetFontStyle restores the default before
			// the body is printed.
			m_device.setFontStyle(true, true, false, 2, 2, 20);
			m_device.print(printTitleStr);
			m_device.resetFontStyle();

			// printed date
			m_device.printLine(2);
			String printCurDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA).format(new Date());
			m_stringBuffer.append("발행 일시 : ");
			m_stringBuffer.append(printCurDate);
			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);
			// The buffer is emptied after each print so the next block starts fresh.
			m_stringBuffer.delete(0, m_stringBuffer.length());

			// draw basic infomation
			m_stringBuffer.append("기간 : ");
			m_stringBuffer.append(params[0].toString());
			m_stringBuffer.append(" - ");
			m_stringBuffer.append(params[1].toString());
			m_stringBuffer.append("\n");
			m_stringBuffer.append("업체 : ");
			m_stringBuffer.append(params[2].toString());
			m_device.print(m_stringBuffer.toString());
 			m_device.printLine(2);
			m_stringBuffer.delete(0, m_stringBuffer.length());

			if (mCheckBoxState) {
				m_stringBuffer.append("   일자     구분        금액");
			} else {
				m_stringBuffer.append("   일자                상품");
				m_stringBuffer.append("\n   단가      수량      금액");
			}

			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);
			m_stringBuffer.delete(0, m_stringBuffer.length());

			// draw item contents
			for (int i = 0; i < mArrList.size(); i++) {
				CustBaln2Adt.CustBaln2Item info = mArrList.get(i);
				if (mCheckBoxState) { // 일계
					// date
					m_stringBuffer.append(PrintUtil.KorRPad(info.dealDate, 11));
					m_stringBuffer.append(" ");
					m_stringBuffer.append(PrintUtil.KorRPad(info.prodName, 4));
					m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(info.total), 15));
				} else {
					// date
					m_stringBuffer.append(PrintUtil.KorRPad(info.dealDate, 13));
					m_stringBuffer.append(" ");

					// 상품
					m_stringBuffer.append(PrintUtil.KorLPad(info.prodName, 18));

					// 단가
					m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(info.price), 10));
					m_stringBuffer.append("    ");

					// 수량
					m_stringBuffer.append(PrintUtil.KorRPad(getMonetaryUnit(info.qnt), 5
					));

					// 금액
					m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(info.total), 13));
					m_stringBuffer.append(" ");
				}

				m_device.print(m_stringBuffer.toString());
				m_stringBuffer.delete(0, m_stringBuffer.length());
			}

			m_stringBuffer.delete(0, m_stringBuffer.length());


			m_device.printLine(2);



			// draw total info
			m_stringBuffer.append(PrintUtil.KorRPad("이월 : ", 7));
			m_stringBuffer.append(PrintUtil.KorRPad(params[3].toString(), 25));
			m_stringBuffer.append(PrintUtil.KorRPad((mBizMode==0 ? "매입 : " : "매출 : "), 7));
			m_stringBuffer.append(PrintUtil.KorRPad(params[4].toString(), 25));
			m_stringBuffer.append(PrintUtil.KorRPad((mBizMode ==0 ? "출금 : " : "입금 : "), 7));
			m_stringBuffer.append(PrintUtil.KorRPad(params[5].toString(), 25));
			m_stringBuffer.append(PrintUtil.KorRPad("잔액 : ", 7));
			m_stringBuffer.append(PrintUtil.KorRPad(params[6].toString(), 25));
			m_device.print(m_stringBuffer.toString());
			m_stringBuffer.delete(0, m_stringBuffer.length());

			// 마지막 라인 출력 (공백)
			m_device.printLine(2);
			m_device.print("\n" + "\n");
			// Sends any buffered output to the printer before the task ends.
			m_device.flush();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Allows initPrintSetting to start the service again for the next print, and stops the
			// manager if one was created.
			mDonDuplClick = false;
			if( mPrintService != null ) {
				mPrintService.stop();
			}

			if( mProgDiag != null && mProgDiag.isShowing() ) {
				mProgDiag.hide();
				mProgDiag.dismiss();
			}
		}
	}

	private String getMonetaryUnit(Double money) {
		// Rounds to the nearest whole unit and adds grouping separators: 1234567.6 becomes
		// "1,234,568".
		return String.format("%,d", Math.round(money));
	}

	private String unitQntAlignment(String strQnt) {
		String ret = "";
		// Right-aligns a quantity in 8 characters: "12" gets 6 leading spaces, and longer text is
		// cut to its first 8 characters.
		if (strQnt.length() > 8) {
			ret += strQnt.substring(0, 8);
		} else {
			int leftCount = 8 - strQnt.length();
			for (int p = 0; p < leftCount; p++) {
				ret += " ";
			}
			ret += strQnt;
		}
		return ret;
	}

	private String totalAlignment(String strTotal) {
		// Right-aligns a total in 25 characters: "1,200" gets 20 leading spaces. Text of 25
		// characters or more is returned unchanged, and null becomes "".
		if (strTotal == null) return "";

		String ret = "";
		if (strTotal.length() < 25) {
			// 공백 구하기
			int leftCount = 25 - strTotal.length();
			for (int p = 0; p < leftCount; p++) {
				ret += " ";
			}
		}
		ret += strTotal;
		return ret;
	}

	private JSONObject createTextContext( String contents, int alignment, boolean isBold, boolean isUnderline, int fontSize, int delayGapSecond ) {
		final String[] alignment_types = new String[]{"left", "center", "right", null};
		// Alignment values above 3 are clamped to right; 1 to 3 map to left, center and right
		// through alignment-1.
		if( alignment > ALIGNMENT_RIGHT )
			alignment = ALIGNMENT_RIGHT;

		JSONObject resultT = new JSONObject();
		try {
			resultT.put("Attributes.contents", contents);
			resultT.put("Attributes.alignment", alignment_types[alignment-1]);
			resultT.put("Attributes.isBold", isBold?"YES":"NO");
			resultT.put("Attributes.isUnderline", isUnderline?"YES":"NO");
			resultT.put("Attributes.fontSize", Integer.toString(fontSize));
			// Every caller in this class passes a delay of 0.
			if( delayGapSecond >= 0 )
				resultT.put("Attributes.delayPrint", Integer.toString(delayGapSecond));
			else
				resultT.put("Attributes.delayPrint", "-" + Integer.toString(delayGapSecond));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultT;
	}

	private void startPrint() {
		// The external-app device kind skips the IDevice check entirely.
		if (mDeviceKind.contains("spp-r215")) {
			printBixolon();
			return;
		}

		if (m_device != null) {
			// State 1 is treated as connected and prints the visible values; any other state
			// restarts the device and asks the user to retry.
			if (m_device.getState() == 1) {
				Toast.makeText(this, "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.", Toast.LENGTH_SHORT).show();
				PrintTask printTask = new PrintTask();
				printTask.execute(   mBtnDate1.getText().toString()
									, mBtnDate2.getText().toString()
									, mEdtCName.getText().toString()
									, mTxtPreBaln.getText().toString()
									, mTxtSaleTot.getText().toString()
									, mTxtRecvTot.getText().toString()
									, mTxtCurBaln.getText().toString()
				);
			} else {
				Toast.makeText(this, "영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.", Toast.LENGTH_SHORT).show();
				m_device.start();
			}
		} else {
			Toast.makeText(this, "영수증 프린터가 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
