/*
 * Shows buy or sale line items for a date range, with a running total of quantity and amount. The
 * rows can be narrowed by customer, product, product category, responsible employee and,
 * optionally, one deal number. Customer and product are picked through finder screens, and the
 * picked code is kept in the text field's tag; a text watcher drops that tag as soon as the text
 * is edited. Every search goes through queryList, which checks the period and starts QuerySvTask;
 * the task builds one SQL string on the UI thread, runs it through WebUtil in the background and
 * appends the returned rows to mArrList. Rows load in pages of mItemCount with mLimitStart as the
 * offset: iniTotAmt resets it for a new search, and scrolling to the last row fetches the next
 * page.
 */
package co.briberix.pockets;

import android.app.Activity;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.SaleList1Adt;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleListAct extends AppCompatActivity {
	
	TblCust mTblCust;
	private SharedPreferences mSharePref;
	private final int ACT_FIND_CUST = 0;
	private final int ACT_FIND_PROD = 1;

	private Button mBtnDate1, mBtnDate2, mBtnClickedDate;
	private Spinner mSpinFindPType, mSpinPClass;
	private EditText mEdtCName, mEdtPName;
	private ListView mLstvMain;
	private TextView mTxtSaleTot, mTitle;
	private CheckBox mCheckBoxAll;
	private ArrayList<SaleList1Adt.SaleList1Item> mArrList;
	private SaleList1Adt mListAdapt;
	private ProgressDialog mProgDiag;
	/**
	 * Selects the tables: 0 queries buy_m/buy_d and checks the buy permission, while any other
	 * value queries sale_m/sale_d; it comes from the "bizmode" extra, with 1 as the default.
	 */
	private int mBizMode = 1;
	private String mUserCode;
	private String mUserName;
	private MyApp myapp;
	private int mOcode;
	/**
	 * Deal number from the launching intent; QuerySvTask applies it to the first query it builds
	 * and then sets it back to null, so later queries and pages run without it.
	 */
	private String mDeallistno = null;
	// 조회권한
	private boolean mCustAllState;
	/**
	 * When true, a tapped row is returned to the caller with RESULT_OK instead of opening
	 * SaleEditAct.
	 */
	private boolean mCallerResult;
	/**
	 * Per-employee mode: the employee comes from the intent instead of the app's own employee, the
	 * all-staff checkbox is hidden and tapped rows only show a notice.
	 */
	private boolean mIsSaleList3Act;
	/**
	 * Cleared in QuerySvTask.onPreExecute before the end of data is reached and set again in
	 * onPostExecute; while it is cleared, reaching the list bottom does not start another page
	 * load.
	 */
	private boolean mOnScrollFlag;
	/**
	 * Keeps the tapped row position for the confirm dialog's button handler, which runs later.
	 */
	private int mLastPosition;
	
	public SaleListAct() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_list1);
		initActivityCommon();
		initGetIntent();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// Must come after initViews and initGetIntent, because barcodeStatusImageChange reads this
		// flag and the status ImageView that initViews looks up.
		mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);

		// Tapping the right-hand icon of the customer field opens the customer finder with the
		// typed text as its input, without barcode mode.
		mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
			@Override
			public boolean onDrawableClick() {
				startActOnFindCust(false);
				return (true);
			}
		});
		mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
			@Override
			public boolean onDrawableClick() {
				startActOnFindProd();
				return (true);
			}
		});

		if (myapp.isUseScanner()) {
			barcodeStatusImageChange();
		}
	}

	/**
	 * Changes the icon only when customer barcode scanning is enabled in preferences and the app
	 * uses a scanner; the icon shows whether scannerConnect(true, "") reports a connection.
	 */
	private void barcodeStatusImageChange() {
		if(mUseCustBarcode && myapp.isUseScanner()){
			if (myapp.scannerConnect(true,"")) {
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
			} else {
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
			}
		}
	}

	private void initActivityCommon() {
		myapp = (MyApp)getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}

	/**
	 * True when the last list row is visible; the scroll listener sets it and reads it when
	 * scrolling stops to decide whether to load the next page.
	 */
	private boolean isLoading = false;		// 로딩 여부
	/**
	 * Set once a page comes back past the end of the data; while it is set, QuerySvTask skips the
	 * progress dialog and leaves mOnScrollFlag alone.
	 */
	private boolean searchEndFlag = false;	// 검색 끝났는지 여부 검사
	/**
	 * False while the list is flinging, so mOnClick ignores the query, date and scanner buttons
	 * until scrolling settles.
	 */
	private boolean searchEnable = true;	// 버튼 입력 가능 여부
	private int mLimitStart = 0;			// 리스트 시작 인덱스 번호
	/**
	 * Page size and the step added to mLimitStart after each query: the first search asks for rows
	 * 0 to 499, and the next page uses offset 500.
	 */
	private int mItemCount = 500;			// 한번에 불러오기로 한 아이템 개수
	private Boolean mUseCustBarcode;
    private ImageView mBluetoothStatus;

	/**
	 * Resets paging before a fresh search: the rows are cleared and the offset returns to 0, so
	 * the next query starts from the first row instead of appending to old results.
	 */
	private void iniTotAmt() {		//리스트 초기화
		mArrList.clear();
		searchEndFlag = false;
		mLimitStart = 0;
	}

	/**
	 * Looks up the widgets and attaches their listeners; it must run before initGetIntent, which
	 * writes intent values into these views.
	 */
	private void initViews() {
		mOnScrollFlag = true;

		mEdtCName = (EditText)findViewById(R.id.txt_cust_name);
		mEdtCName.addTextChangedListener(txtCNameWatcher);
		mEdtCName.setOnEditorActionListener(mEditorActionListener);
		mBtnDate1 = (Button)findViewById(R.id.btn_date1);
		mBtnDate2 = (Button)findViewById(R.id.btn_date2);
		// Both ends of the period start as today, so the first search covers one day unless the
		// intent supplies a deal date.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());

		mSpinFindPType = (Spinner)findViewById(R.id.spin_find_type);
		// Restores the last product search type saved by findTypeSelectedListener; the selection
		// is applied before the listener is attached.
		int prodTypeIndex = mSharePref.getInt("salelist_prodtype_index", 0);
		mSpinFindPType.setSelection(prodTypeIndex);
		mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);
        mEdtPName = (EditText)findViewById(R.id.txt_prod_name);
		mEdtPName.setOnEditorActionListener(mEditorActionListener);
		mEdtPName.addTextChangedListener(txtPNameWatcher);

		mLstvMain = (ListView)findViewById(R.id.list_main);

		mArrList = new ArrayList<SaleList1Adt.SaleList1Item>();
		mListAdapt = new SaleList1Adt(this,R.layout.sale_list1_row,mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll);		//AbsListView.OnScrollListener 이벤트 메소드

		mTxtSaleTot = (TextView)findViewById(R.id.lbl_saletot);
		mCheckBoxAll = (CheckBox)findViewById(R.id.check_all);

		mSpinPClass = (Spinner)findViewById(R.id.spin_pclass);
		// Fills the category spinner; QuerySvTask treats position 0 as no category filter.
		myapp.setAdaptPClass(mSpinPClass,this,true);
		mSpinPClass.setSelection(0);
		mSpinPClass.setOnItemSelectedListener(prodCateSelectedListener);
        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
	}

	/**
	 * Reads the launch extras: the mode, permissions, a preset date, a preset customer and
	 * product, a deal number, and the employee the rows are filtered by.
	 */
	private void initGetIntent(){
		Intent getIntent = getIntent();
		mBizMode = getIntent.getIntExtra("bizmode",1);
		// Closes the screen with a message when the user lacks the report permission that matches
		// the chosen mode.
		if ((mBizMode == 0 && !myapp.newAuthz.GetValue("BuySaleTypeReportUC_BUY",0 )) ||
				( mBizMode == 1 && !myapp.newAuthz.GetValue("BuySaleTypeReportUC_SALE",0 ))){
			Toast.makeText(getApplicationContext(),
					"해당 메뉴 사용권한이 없습니다.",
					Toast.LENGTH_LONG).show();
			finish();
		}
		if (mBizMode == 0) {
			setTitle(getTitle() + " - 매입 거래처별/상품별 상세조회");
		} else {
			setTitle(getTitle() + " - 매출 거래처별/상품별 상세조회");
		}
		// Without this permission, every query is limited to customers whose charge_code is the
		// current employee.
		mCustAllState = myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0);
		mCallerResult = getIntent.getBooleanExtra("useResult", false);
		
		String sDate = null;
		sDate = getIntent.getStringExtra("dealdate");
		if (sDate != null) {
			mBtnDate1.setText(sDate);
			mBtnDate2.setText(sDate);
		}
		
		Bundle extras = getIntent.getExtras();
		mTblCust = (TblCust)extras.getParcelable("tblcust");
		if(mTblCust != null){
			// The tag is cleared before setText and set after it, so txtCNameWatcher sees no tag
			// while the text changes and the customer code that follows is kept.
			mEdtCName.setTag(null);
			mEdtCName.setText(mTblCust.compalias);
			mEdtCName.setTag(mTblCust.code);
		}
		if ((sDate = getIntent.getStringExtra("pname")) != null) {
			mEdtPName.setText(sDate);
		}
		if ((sDate = getIntent.getStringExtra("pcode")) != null) {
			mEdtPName.setTag(sDate);
		}
		mDeallistno = getIntent.getStringExtra("deallistno");
		mIsSaleList3Act = getIntent.getBooleanExtra("sale_list3",false);
		if(mIsSaleList3Act) {
			mCheckBoxAll.setVisibility(View.GONE);
			((TextView)findViewById(R.id.title_date)).setVisibility(View.VISIBLE);
			mUserCode = getIntent.getStringExtra("user_code");
			mUserName = getIntent.getStringExtra("user_name");
			setTitle(getTitle() + " - " + mUserName + " (" + mUserCode + ")");
		}else {
			mUserCode = myapp.getEmpCode();
			mUserName = myapp.getEmpName();
			if (getIntent.getBooleanExtra("check_all",false)){
				mCheckBoxAll.setChecked(true);
			}
		}

		// Office code for the s.ocode filter; falls back to the app's current office when the
		// intent gives none.
		mOcode = getIntent().getIntExtra("ocode",myapp.getOfcCode());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Leaves the screen when the app has no employee code, since that code feeds the
		// charge_code filters.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}
		// Registered here and unregistered in onPause under the same condition, so the receiver
		// hears scanner broadcasts only while the screen is in the foreground; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		if (myapp.isUseScanner()) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
			registerReceiver(mScannerReceiver, intentFilter);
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
		if (!searchEnable) return;

		switch (v.getId()) {
			case R.id.btn_query:
				// The query button always starts a fresh search from offset 0.
				iniTotAmt();
				queryList();
				break;
			case R.id.btn_date1:
				callDatePicker(mBtnDate1);
				break;
			case R.id.btn_date2:
				callDatePicker(mBtnDate2);
				break;
			case R.id.bluetooth_status:
				if(myapp.isUseScanner()) {
					// Refreshes the status icon from the current connection, then calls
					// scannerConnect(false).
					barcodeStatusImageChange();
					myapp.scannerConnect(false);
				}
				break;
		}
	}
	
	private void startActOnFindCust(Boolean useBarcode) {
		Intent intent = new Intent(this, CustFindAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("use_barcode", useBarcode);
		intent.putExtra("input_str", mEdtCName.getText().toString());
		startActivityForResult(intent, ACT_FIND_CUST);
	}
	
	private void startActOnFindProd() {
		Intent intent = new Intent(this, ProdFindAct.class);
		intent.putExtra("bizmode",mBizMode);
		if (mTblCust != null) {
			intent.putExtra("ccode", mTblCust.code);
		}
		intent.putExtra("multi_select", false);
		intent.putExtra("input_str", mEdtPName.getText().toString());
		intent.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
		intent.putExtra("call_act", 0);
		intent.putExtra("pclass_index", mSpinPClass.getSelectedItemPosition());
		startActivityForResult(intent,ACT_FIND_PROD);
		// The typed text was already put into the intent, so clearing the field here does not
		// change what the finder searches for.
		if (mSharePref.getBoolean("clear_search_word",false))
			mEdtPName.setText("");
	}
	
	/**
	 * Sends the row's deal code and date onward; the customer details come from the selected
	 * customer when there is one, otherwise from the row itself.
	 */
	private void startActOnSaleEdit(int position) {
		SaleList1Adt.SaleList1Item item;
		Intent intent;
		// The view-only build never opens or returns a deal.
		if (myapp.isLiteVer()) {
			Toast.makeText(getApplicationContext(),
					"조회용 버전은 이 기능을 사용할 수 없습니다.",
					Toast.LENGTH_LONG).show();
			return;
		}
		item = mArrList.get(position);
		if (mCallerResult) {
			intent = new Intent();
		} else {
			intent = new Intent(this, SaleEditAct.class);
		}
		intent.putExtra("is_from_sale_list_act",true);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("salecode", item.code);
		intent.putExtra("dealdate", item.dealDate);
		if (mTblCust != null) {
			intent.putExtra("ccode", mTblCust.code);
			intent.putExtra("cname", mTblCust.compalias);
			intent.putExtra("ceoname", mTblCust.ceoname);
		} else {
			intent.putExtra("ccode", item.ccode);
			intent.putExtra("cname", item.compAlias);
			intent.putExtra("ceoname", item.ceoname);
		}

		if (mCallerResult) {
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TblProd prod;
		
		// A cancelled finder leaves the current results untouched; any other result resets paging
		// and runs a new query after the switch.
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		switch (requestCode) {
			case ACT_FIND_CUST:
				iniTotAmt();
				// The tag is set to null first so the watcher keeps nothing, then the picked code
				// is stored, which marks the field as a confirmed selection for QuerySvTask.
				mTblCust = (TblCust) data.getExtras().getParcelable("tblcust");
				mEdtCName.setTag(null);
				mEdtCName.setText(mTblCust.compalias);
				mEdtCName.setTag(mTblCust.code);
				break;
			case ACT_FIND_PROD:
				iniTotAmt();
				prod = (TblProd) data.getExtras().getParcelable("tblprod");
				mEdtPName.setTag(null);
				mEdtPName.setText(prod.getPNameNorm());
				mEdtPName.setTag(prod.code);
				break;
		}
		queryList();
	}

	/**
	 * Every query path, fresh or paging, passes through here; a period longer than 366 days by
	 * DateDiffDays shows a message and starts no task.
	 */
	private void queryList() {		//기간 조회 (최대 1년)
		String date1, date2;

		date1 = mBtnDate1.getText().toString();
		date2 = mBtnDate2.getText().toString();

		if (DateTimeUtil.DateDiffDays(date2,date1) > 366) {
			ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
			return;
		}

		new QuerySvTask().execute();
	}
	
	private void callDatePicker(Button btnDate) {
		
		// Expects text of the form yyyy-MM-dd: the year from characters 0 to 3, the month from 5
		// and 6 and the day from 8 and 9; the month is lowered by one because DatePickerDialog
		// counts months from 0.
		String strdate = btnDate.getText().toString();
		int year =Integer.parseInt(strdate.substring(0, 4));
		int month=Integer.parseInt(strdate.substring(5, 7))-1;
		int day=Integer.parseInt(strdate.substring(8, 10));
		DatePickerDialog picker;
		// Remembers which button opened the picker, so mDateSetListener writes the chosen date
		// back to it.
		mBtnClickedDate = btnDate;
		picker = new DatePickerDialog(this, mDateSetListener, year, month, day);
		picker.show();
	}
	
	/**
	 * Totals every row loaded so far across all pages, so the figures grow as more pages are
	 * appended.
	 */
	private void dispTotal() {
		SaleList1Adt.SaleList1Item item;
		double tottot = 0;
		double totqnt = 0;
		String strtxt;
		for (int i = 0; i < mArrList.size(); i++) {
			item = mArrList.get(i);
			tottot += item.total;
			totqnt += item.qnt;
		}
		strtxt = "총수량: " + myapp.getQntFormat(totqnt);
		strtxt = strtxt + "    " + myapp.getWonFormat(tottot);
		mTxtSaleTot.setText(strtxt);
	}

	private TextWatcher txtCNameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit while a code is attached drops the code, so the text no longer counts as a
			// chosen customer and the customer filter is left out of the next query.
			if (mEdtCName.getTag() == null) {
				return;
			} else {
				mEdtCName.setTag(null);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private TextWatcher txtPNameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Same rule as for the customer field: edited text loses the product code, and
			// QuerySvTask can then apply the category filter instead.
			if (mEdtPName.getTag() == null) {
				return;
			} else {
				mEdtPName.setTag(null);
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgwhat;
			String barcode;
			
			// Message 1 refreshes the connection icon; message 2 carries a scanned barcode in
			// msgdata.
			msgwhat = intent.getIntExtra("msgwhat", 0);
			switch (msgwhat) {
				case 1:
					intent.getIntExtra("msgarg1", 0);
					barcodeStatusImageChange();
					break;

				case 2:
					barcode = intent.getStringExtra("msgdata");
					if (null == barcode) {
						return;
					}
					// A barcode is used only when the product field has focus; the search type
					// spinner is moved to position 3 before the barcode is placed in the field and
					// the product finder opens.
					if (mEdtPName.isFocused()) {
						if (mSpinFindPType.getSelectedItemPosition() != 3) {
							mSpinFindPType.setSelection(3);
						}
						mEdtPName.setText(barcode);
						startActOnFindProd();
					}
					break;
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dp, int year, int month, int day) {
			// Adds 1 back to the zero-based month and pads each part, giving the yyyy-MM-dd text
			// that callDatePicker and queryList read.
			String strdate = String.format("%04d-%02d-%02d", year, month + 1, day);
			mBtnClickedDate.setText(strdate);
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In per-employee mode a tap only shows a notice; otherwise a confirm dialog opens the
			// deal for the tapped row.
			if (mIsSaleList3Act) {
				new AlertDialog.Builder(SaleListAct.this)
						.setTitle("알림")
						.setMessage("담당자별 상세 조회는 전표 등록창\n이동이 되지 않습니다.")
						.setPositiveButton("확인",null).show();
			} else {
				mLastPosition = position;
				AlertDialog.Builder alert = new AlertDialog.Builder(SaleListAct.this);
				alert.setTitle("전표이동");
				alert.setMessage("선택한 자료의 전표등록창으로 이동하시겠습니까?");
				alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startActOnSaleEdit(mLastPosition);
					}
				});
				alert.setNegativeButton("아니오",null);
				alert.show();
			}
		}
	};

	private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Saves the chosen search type, so initViews restores it the next time the screen
			// opens.
			SharedPreferences.Editor editor = mSharePref.edit();
			editor.putInt("salelist_prodtype_index", position);
			editor.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	private AdapterView.OnItemSelectedListener prodCateSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// A spinner also reports its initial selection once laid out, so this runs the first
			// search when the screen opens and a fresh search on each category change.
			iniTotAmt();
			queryList();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {    // 스크롤 이벤트
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the list is not empty and its last row is on screen.
			isLoading = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
		}

		// Loads the next page only when scrolling has stopped with the last row visible and
		// mOnScrollFlag set; a fling disables the buttons, and any other state enables them.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 스크롤 상태에 따라 이벤트.
			if (isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag) {
				searchEnable = true;
				setRequestData(); //페이징
			} else if (scrollState == SCROLL_STATE_FLING) {
				searchEnable = false;
			} else {
				searchEnable = true;
			}
		}

		// RequestData
		private void setRequestData() {
			// Paging calls queryList without iniTotAmt, so the new rows are appended after the
			// current offset.
			queryList();
		}
	};

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// Only a positive editor action id, such as the keyboard's search or done key, opens a
			// finder; returning false leaves the key to the default handling.
			if (actionId > 0) {
				switch (view.getId()) {
					case R.id.txt_cust_name:
						startActOnFindCust(false);
						break;
					case R.id.txt_prod_name:
						startActOnFindProd();
						break;
				}
			}
			return false;
		}
	};

	/**
	 * Builds the SQL on the UI thread in onPreExecute and fetches it in the background;
	 * onPostExecute appends the rows and advances the page offset.
	 */
	private class QuerySvTask extends AsyncTask<Void, Void, JSONArray> {
		// 조회 작업
		private String sSQL;

		public QuerySvTask() {
			sSQL = "";
		}
		
		@Override
		protected void onPreExecute() {
			String sdate1, sdate2;
			String tablem, tabled;
			
			// The progress dialog and the scroll lock apply only until the end of data has been
			// reached; later page requests run without them.
			if (true != searchEndFlag) {
				mProgDiag.show(); // 조회 중 progress 표시
				mOnScrollFlag = false;
			}
			sdate1 = mBtnDate1.getText().toString();
			sdate2 = mBtnDate2.getText().toString();
			if (mBizMode == 0) {
				tablem = "buy_m";
				tabled = "buy_d";
			} else {
				tablem = "sale_m";
				tabled = "sale_d";
			}
			sSQL = "select s.midx, s.dealdate, d.pname, d.pnorm, d.qty"
					+ "         , d.price, d.sup_amt, d.vat, d.dc, d.tot_amt"
					+ "        , c.comp_alias, c.code as ccode, c.ceo_name"
					+ "        from " + tablem + " s"
					+ "    inner join " + tabled
					+ " as d on (s.midx = d.midx)"
					+ "    inner join customers as c on (s.ccode = c.code)"
					+ "    inner join product_m as p on (p.code = d.pcode)"
					+ "    inner join product_category pc on (p.prod_cate_code = pc.code)"
					+ "    where s.dealdate between '" + sdate1 + "' and '" + sdate2 + "'"	// between = 사잇값 [and ~ 사이로 검색
					+ "      and s.ocode = " + mOcode;
			// The customer filter applies only while the field still carries the tag from a finder
			// pick, and it then uses mTblCust.code.
			if (mEdtCName.getTag() != null) {	//거래처가 선택된 경우
				sSQL += " and s.ccode='" + mTblCust.code + "'";
			}
			boolean prodFiltered = false;
			if (mEdtPName.getTag() != null) {
				sSQL = sSQL	+ " AND d.pcode = '" + mEdtPName.getTag().toString() + "'";
				prodFiltered = true;
			}
			// The category filter is added only when no product is chosen and the spinner is past
			// position 0; it compares three characters from the seventh of pc.code2 with the
			// selected category code.
			if (!prodFiltered && mSpinPClass.getSelectedItemPosition() > 0) {
				sSQL += " AND SUBSTR(pc.code2,7,3)='" + ViewUtil.getSpinTextCode(myapp, mSpinPClass) + "'";
			}
			// Per-employee mode always filters lines by the passed employee; otherwise, checking
			// the all-staff box removes the line filter for the current employee.
			if (mIsSaleList3Act) {
				sSQL += " and d.charge_code = '" + mUserCode + "' ";
			} else if (!mCheckBoxAll.isChecked()) {
				sSQL += " and d.charge_code = '" + mUserCode + "'";
			}
			if (!mCustAllState) {
				sSQL += " and c.charge_code = '" + mUserCode + "' ";
			}
			if (mDeallistno != null) {
				sSQL += " and s.dealnum='" + mDeallistno + "'";
				// Cleared so the deal number filter holds for this query only.
				mDeallistno = null;
			}

			// 정렬조건
			sSQL += " order by s.dealdate, s.ccode,s.midx";

			// 페이징
			sSQL += " limit " + mLimitStart + "," + mItemCount;
		}
		
		@Override
		protected JSONArray doInBackground(Void... arg0) {
			// Runs off the UI thread; onPostExecute treats a null result as no rows.
			return WebUtil.getJSArraySQL(sSQL);
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {	//리스트 뷰에 데이터 보여주기
			JSONObject jsobj;
			SaleList1Adt.SaleList1Item item;
			
			// With no result and nothing loaded yet, only the empty-result message is shown.
			if ((result == null) && (mArrList.size() == 0)) {
				Toast.makeText(getApplicationContext(),
						"조회 결과가 한건도 없습니다.",
						Toast.LENGTH_LONG).show();
			}
			else {
				// The offset exceeds the row count only after a short page: 300 rows from the
				// first page make the offset 500, so the next attempt finds 500 greater than 300,
				// reports the last page and sets searchEndFlag.
				if (mLimitStart > mArrList.size()) {	//현재 마지막 인덱스 > 현재 ArrList.size [pos 0부터이니까
					Toast.makeText(getApplicationContext(),
							"마지막 자료 입니다.",
							Toast.LENGTH_LONG).show();
					searchEndFlag = true;
				} else if (result != null) {
					for (int idx = 0; idx < result.length(); idx++) {
						try {
							jsobj = result.getJSONObject(idx);	//DB에 저장된 쿼리 순서대로 jsobj에 들어가있음
							// The customer alias is left blank while a customer filter is active,
							// since every row then belongs to that customer.
							item = mListAdapt.new SaleList1Item(
									jsobj.getString("midx"),
									jsobj.getString("dealdate"),
									jsobj.getString("ccode"),
									(mEdtCName.getTag() != null) ? "" : jsobj.getString("comp_alias"),
									jsobj.getString("ceo_name"),
									jsobj.getString("pname"),
									jsobj.getString("pnorm"),
									"",
									jsobj.getDouble("price"),
									jsobj.getDouble("qty"),
									jsobj.getDouble("sup_amt"),
									jsobj.getDouble("vat"),
									jsobj.getDouble("tot_amt"),
									jsobj.getDouble("dc")
							);
							mArrList.add(item);
						} catch (JSONException e) {
							// A bad row is reported and skipped, and the loop goes on with the
							// next one.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									"통신오류!\n" + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			
			mListAdapt.notifyDataSetChanged();
			dispTotal();
			
			// The offset grows by one page after every query, including empty or final ones.
			mLimitStart += mItemCount;
			mOnScrollFlag = true;

			// Dismissed only if showing, because the dialog is skipped once the end of data has
			// been reached.
			if (mProgDiag != null && mProgDiag.isShowing()) {
				mProgDiag.dismiss();
			}
		}
	}
}
