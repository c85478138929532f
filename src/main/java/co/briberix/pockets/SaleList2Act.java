/*
 * Shows a purchase or sales summary per day, customer and deal. Rows come from a server, one page
 * at a time, through SQL strings built from a date range and optional customer and product
 * filters. It can also export a rolled-up report to an .xls file and hand it to a mail app. The
 * query button or a finder result resets paging with iniTotAmt and runs QuerySvTask: onPreExecute
 * builds both queries, doInBackground fetches the export rows and the page, and onPostExecute
 * appends the page to mArrList and the running total. Scrolling to the bottom while idle loads the
 * next page. Filters use the code held in each field's view tag, and the text watchers drop that
 * tag whenever the text is edited.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import co.briberix.ExcelFileListAct;
import co.briberix.pockets.adt.SaleList2Adt;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleList2Act extends AppCompatActivity {
	/**
	 * Office code appended to both queries; taken from the "ocode" extra in sale_list3 mode,
	 * otherwise from the app.
	 */
	private int mOcode;
	private String mUserCode, mUserName;
	/**
	 * True when started with the "sale_list3" extra. User, office and dates then come from the
	 * intent, the list loads at once in onCreate, and both queries keep only detail rows whose
	 * charge code is mUserCode.
	 */
	private boolean mIsSaleList3Act;
	private ListView mLstvMain;
	private SaleList2Adt mListAdapt;
	private ArrayList<SaleList2Adt.SaleList2Item> mArrList;
	/**
	 * Full export report from the latest QuerySvTask run, replaced on every page fetch; the export
	 * button refuses to run while it is null.
	 */
	private JSONArray mExcelArray;
	private EditText mEdtCName, mEdtPName;
	private TextView mTxtSaleTot, mTitle;
	private Button mBtnDate1, mBtnDate2, mBtnClickedDate;
	private Spinner mSpinFindPType;
	private SharedPreferences mSharePref;
	/**
	 * Preference "scaner_custfind"; together with myapp.isUseScanner() it gates the scanner status
	 * icon.
	 */
	private Boolean mUseCustBarcode;
	private ImageView mBluetoothStatus;

	/**
	 * Request codes for startActivityForResult; onActivityResult tests the excel list case with
	 * the literal 2, which equals ACT_EXCEL_LIST.
	 */
	private final int ACT_FIND_CUST = 0;
	private final int ACT_FIND_PROD = 1;
	private final int ACT_EXCEL_LIST = 2;

	/**
	 * Kept in a field because the confirm dialog's "yes" handler reads the clicked position later.
	 */
	private int mLastPosition;
	private int mBizMode = 1;	// 0: 매입, 1: 매출
	/**
	 * From the "prod_checking" extra; when true, a row click returns that row to the caller
	 * instead of opening the detail screen.
	 */
	private boolean mProdChecking = false;		// 상품조회 모드 여부
	private ProgressDialog mProgDiag;
	private MyApp myapp;

	/**
	 * Set by onScroll whenever the last adapter row is visible; read when scrolling stops to
	 * decide on loading the next page.
	 */
	private boolean isLoading = false;      //불러오고 있는 상태 check
	private boolean searchEndFlag = false;  //마지막 리스트인지 체크
	/**
	 * False during a fling; mOnClick ignores every button while it is false.
	 */
	private boolean searchEnable = true;    //과도한 리스트 요청 체크
	/**
	 * Offset for the query's limit clause. It advances by mItemCount after every completed query,
	 * so pages start at 0, 500, 1000.
	 */
	private int mLimitStart = 0;			//시작 카운트
	private int mItemCount = 500;			//한번 요청시 가져오는 개수
	/**
	 * False while a query with the progress dialog is running, so the scroll listener cannot start
	 * another page meanwhile.
	 */
	private boolean mOnScrollFlag;
	/**
	 * Sum of sumtot over every page loaded since the last reset.
	 */
	private double mTotAmt = 0;				//누적 합계

	TblCust mTblCust;

	/**
	 * Must run before any query with changed filters, so that the next page starts at offset 0
	 * with an empty list and a zero total. Scroll paging skips it so that pages accumulate.
	 */
	private void iniTotAmt() {
		mArrList.clear();
		searchEndFlag = false;
		mLimitStart = 0;
		mTotAmt = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_list2);

		// initActivityCommon sets myapp, preferences and the views before initGetIntent, which
		// reads myapp and writes into those views.
		initActivityCommon();
		initGetIntent();

		// Tapping the field's right-hand icon opens the customer finder in non-barcode mode.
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

		// Must be set before barcodeStatusImageChange or mOnClick runs, since both unbox this
		// Boolean.
		mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
		if (myapp.isUseScanner() ) {
			myapp.scannerConnect(true);
		}

		// Only sale_list3 mode loads at once, using the passed dates; otherwise the list waits for
		// the query button.
		if ( mIsSaleList3Act )  queryList();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		barcodeStatusImageChange();
	}


	/**
	 * Asks myapp.scannerConnect(true, "") for the link state and shows the connected or disabled
	 * icon. Does nothing unless both the preference and scanner use are on. Called at create, on
	 * an icon tap and on a scanner status broadcast.
	 */
	private void barcodeStatusImageChange() {
		if (  !mUseCustBarcode    ||   !myapp.isUseScanner() )   return;

		boolean nState = myapp.scannerConnect(true, "");
		if ( nState ) {	//바코드연결됨
			mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
		}
		else {	//바코드 미연결상태
			mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
		}
	}


	private void initActivityCommon() {
		myapp = (MyApp)getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(SaleList2Act.this);
		mProdChecking = getIntent().getBooleanExtra("prod_checking", false);
		initViews();
	}
	
	private void initViews() {
		mOnScrollFlag = true;
		mEdtCName = (EditText)findViewById(R.id.txt_cust_name); //거래처
		mEdtCName.addTextChangedListener(txtCNameWatcher);
		mEdtCName.setOnEditorActionListener(mEditorActionListener);
		mBtnDate1 = (Button)findViewById(R.id.btn_date1); //날짜
		mBtnDate2 = (Button)findViewById(R.id.btn_date2); //날짜
		// Both dates default to today, so the first range is a single day. callDatePicker reads
		// these texts by fixed positions (year 0–3, month 5–6, day 8–9), so any text put here must
		// keep the YYYY-MM-DD layout.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());
		mLstvMain = (ListView)findViewById(R.id.list_main); //리스트 뷰
		mArrList = new ArrayList<SaleList2Adt.SaleList2Item>();
		mListAdapt = new SaleList2Adt(SaleList2Act.this, R.layout.sale_list2_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll);
		mTxtSaleTot = (TextView)findViewById(R.id.lbl_saletot); //총 매출액
		mSpinFindPType = (Spinner)findViewById(R.id.spin_find_type);
		// Restores the last chosen product search type; findTypeSelectedListener saves each new
		// choice back under the same key.
		int nPTypeIdx = mSharePref.getInt("salelist2_prodtype_index", 0);
		mSpinFindPType.setSelection(nPTypeIdx);
		mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);
		mEdtPName = (EditText)findViewById(R.id.txt_prod_name); //상품명
		mEdtPName.setOnEditorActionListener(mEditorActionListener);
		mEdtPName.addTextChangedListener(txtPNameWatcher);
		mBluetoothStatus = (ImageView)findViewById(R.id.bluetooth_status);
    }


	//리스트 스크롤 이벤트 핸들러
	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {


		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True only when the list is non-empty and its last row is on screen, e.g. first 480 +
			// visible 20 >= total 500.
			isLoading = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
		}


		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			// The next page loads only when the list is idle at the bottom and no query is
			// running. A fling blocks button clicks, and any other state allows them again.
			if(isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag){
				searchEnable = true;
				setRequestData();
			} else if(scrollState == SCROLL_STATE_FLING) {
				searchEnable = false;
			} else {
				searchEnable = true;
			}

		}

		// 다음 자료 요청
		private void setRequestData(){
			queryList();
		}
	};

	private void initGetIntent() {
		Intent mIntent = getIntent();
		mBizMode = mIntent.getIntExtra("bizmode", 1);
		// && binds tighter than ||, so each mode is checked against its own permission key.
		// finish() does not return, so the rest of this method still runs before the activity
		// closes.
		if ( (mBizMode == 0 && !myapp.newAuthz.GetValue("BuySaleTypeReportUC_BUY", 0) )
			|| mBizMode == 1 && !myapp.newAuthz.GetValue("BuySaleTypeReportUC_SALE", 0 ) ){
			Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}

		if (mBizMode == 0) {
			setTitle(getTitle() + " - 일별 거래처/상품별 집계");
		} else {
			setTitle(getTitle() + " - 일별 거래처/상품별 매출집계");
		}
		// An optional preset customer. The tag is set after setText because the customer text
		// watcher clears the tag on every text change.
		mTblCust = mIntent.getExtras().getParcelable("tblcust");
		if (mTblCust != null) {
			mEdtCName.setTag(null);
			mEdtCName.setText(mTblCust.compalias);
			mEdtCName.setTag(mTblCust.code);
			// An empty email, not null, lets the mail step test it with TextUtils.isEmpty.
			if ( mTblCust.email == null ) mTblCust.email = "";
		}
		
		// 거래처리스트 관리화면
		mIsSaleList3Act = mIntent.getBooleanExtra("sale_list3", false);
		if ( mIsSaleList3Act ) {
			mUserName = mIntent.getStringExtra("user_name");
			mUserCode = mIntent.getStringExtra("user_code");
			mOcode    = mIntent.getIntExtra("ocode", myapp.getOfcCode() );
			// 넘겨받은 초기날짜 적용
			mBtnDate1.setText(mIntent.getStringExtra("date_from"));
			mBtnDate2.setText(mIntent.getStringExtra("date_to"));
			String sPName = mIntent.getStringExtra("pname");
			// The product name is set before the code tag, because setting the text clears the tag
			// through txtPNameWatcher.
			if (sPName != null)
				mEdtPName.setText(sPName);
			String sPCode = mIntent.getStringExtra("pcode");
			if (sPCode != null)
				mEdtPName.setTag(sPCode);
		} else {
			mUserName = myapp.getEmpName();
			mUserCode = myapp.getEmpCode();
			mOcode = myapp.getOfcCode();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An empty or missing employee code closes the screen on every resume.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
			finish();
		// Registration here and unregistration in onPause both test isUseScanner(), so the
		// receiver is registered exactly while the screen is in the foreground.
		if ( myapp.isUseScanner()  ) {
		   	IntentFilter filter = new IntentFilter();
			filter.addAction("kr.co.mijinsoft.jego1.scanner");
			registerReceiver(mScannerReceiver, filter);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if ( myapp.isUseScanner()  ) unregisterReceiver(mScannerReceiver);
	}
	
	/**
	 * Every case is skipped while searchEnable is false, that is during a fling of the list.
	 */
	public void mOnClick(View v) {
		Intent mIntent;
		// Export folder inside the app's private files directory; created on first export.
		File file = new File(this.getFilesDir(), "/excelFiles");
		if(searchEnable) {
			switch (v.getId()) {
				case R.id.img_file_list:
					mIntent = new Intent(SaleList2Act.this, ExcelFileListAct.class);
					startActivityForResult(mIntent, ACT_EXCEL_LIST);
					break;
				case R.id.btn_query:
					// A manual query always starts again from the first page.
					iniTotAmt();
					queryList();
					break;
				case R.id.btn_excel:
					//조회된 리스트가 없을 경우.
					if (mArrList.size() == 0 || mExcelArray == null) {
						Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
						return;
					}

					//Excel Action
					Workbook wb = new HSSFWorkbook();
					Sheet sh = wb.createSheet();

					//첫번째 줄 컬럼 명 생성
					Row headerRow = sh.createRow(0);
					headerRow.createCell(0).setCellValue("거래처");
					headerRow.createCell(1).setCellValue("일자");
					headerRow.createCell(2).setCellValue("상품명");
					headerRow.createCell(3).setCellValue("규격");
					headerRow.createCell(4).setCellValue("수량");
					headerRow.createCell(5).setCellValue("판매금액");
					headerRow.createCell(6).setCellValue("공급가액");
					headerRow.createCell(7).setCellValue("부가세");
					headerRow.createCell(8).setCellValue("할인");
					headerRow.createCell(9).setCellValue("합계액");
					headerRow.createCell(10).setCellValue("전화번호");
					headerRow.createCell(11).setCellValue("휴대전화");
					headerRow.createCell(12).setCellValue("주소");

					// Data rows start at sheet row 1 under the header. A row whose JSON read fails
					// shows a toast, stays partly filled, and the loop goes on.
					for (int i = 0; i < mExcelArray.length(); i++) {
						try {
							JSONObject jobj = mExcelArray.getJSONObject(i);

							Row nRow = sh.createRow(i + 1);
							nRow.createCell(0).setCellValue(jobj.getString("comp_alias"));	//거래처
							nRow.createCell(1).setCellValue(jobj.getString("dealdate"));	//일자
							nRow.createCell(2).setCellValue(jobj.getString("name"));		//상품명
							nRow.createCell(3).setCellValue(jobj.getString("norm"));		//규격
							// Numeric columns are written as text formatted by getWonFormat, and
							// saleprice as the server's string, so the cells are text, not
							// numbers.
							nRow.createCell(4).setCellValue(myapp.getWonFormat(jobj.getDouble("qty")));			//수량
							nRow.createCell(5).setCellValue(jobj.getString("saleprice"));	//판매금액
							nRow.createCell(6).setCellValue(myapp.getWonFormat(jobj.getDouble("sup_amt")));		//공급가액
							nRow.createCell(7).setCellValue(myapp.getWonFormat(jobj.getDouble("vat")));		//부가세
							nRow.createCell(8).setCellValue(myapp.getWonFormat(jobj.getDouble("dc")));			//할인
							nRow.createCell(9).setCellValue(myapp.getWonFormat(jobj.getDouble("tot_amt")));	//합계액
							nRow.createCell(10).setCellValue(jobj.getString("telno"));		//전화번호
							nRow.createCell(11).setCellValue(jobj.getString("hpno"));		//휴대전화
							nRow.createCell(12).setCellValue(jobj.getString("addr"));		//주소
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "엑셀 내보내기 실패\n" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}

					Date date = new Date();
					// The same Date is formatted for both file names below, so the written file
					// and the shared File have the same name.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy년MM월dd일 hh시mm분 ss");
					if (!file.exists()) {
						file.mkdirs();
					}

					try {
						// The stream is closed in finally even when the workbook write fails.
						FileOutputStream fileOutputStream = new FileOutputStream(file + "/[" + simpleDateFormat.format(date).toString() + "]" + "매출 데이터" + ".xls");
						try {
							wb.write(fileOutputStream);
						} finally {
							fileOutputStream.close();
						}

						// Rebuilt with the same folder and name to give the path for the toast and
						// for the share URI.
						file = new File(new File(this.getFilesDir(), "/excelFiles"), "/[" + simpleDateFormat.format(date).toString() + "]" + "매출 데이터" + ".xls");
						Toast.makeText(getApplicationContext(),file.getAbsolutePath() + "에 저장되었습니다" , Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "엑셀 내보내기 실패\n" + e.getMessage(), Toast.LENGTH_LONG).show();
						// Returning here skips sharing when the file could not be written.
						return;
					}

					Uri path;
					// From API 21 the file is shared through a FileProvider whose authority is the
					// package name plus ".provider"; older versions use a plain file URI.
					if (Build.VERSION.SDK_INT < 21) {
						path = Uri.fromFile(file);
					} else {
						path = FileProvider.getUriForFile(SaleList2Act.this, getApplicationContext().getPackageName() + ".provider", file);
					}

					Intent mailIntent = new Intent(Intent.ACTION_SEND);
					mailIntent.putExtra(Intent.EXTRA_STREAM, path);
					// Pre-fills the recipient only when a customer with an email is selected.
					if (mTblCust != null && !TextUtils.isEmpty(mTblCust.email))
						mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mTblCust.email});
					mailIntent.setType("vnd.android.cursor.dir/email");

					if (Build.VERSION.SDK_INT < 21) {
						startActivity(mailIntent);
					} else {
						String title = "메일 전송";
						Intent chooser = Intent.createChooser(mailIntent, title);
						startActivity(chooser);
					}

					break;
				case R.id.btn_date1:
				case R.id.btn_date2:
					callDatePicker((Button) v);
					break;
				case R.id.bluetooth_status:
					// Refreshes the icon and then calls scannerConnect(false), only when scanner
					// use is on.
					if (mUseCustBarcode && myapp.isUseScanner() ) {
						barcodeStatusImageChange();
						myapp.scannerConnect(false);
					}
					break;
			}
		}
	}

	/**
	 * Remembers which button opened the picker so that onDateSet writes back into it. The month is
	 * reduced by 1 because DatePickerDialog months are 0-based.
	 */
	private void callDatePicker(Button btnCallBy) {
		mBtnClickedDate = btnCallBy;
		String strDate = btnCallBy.getText().toString();
    	int nY = Integer.parseInt(strDate.substring(0, 4));
    	int nM = Integer.parseInt(strDate.substring(5, 7)) - 1;
    	int nD = Integer.parseInt(strDate.substring(8, 10));
    	DatePickerDialog dp = new DatePickerDialog(SaleList2Act.this, mDateSetListener, nY, nM, nD);
    	dp.show();
	}
	
	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker _view, int nY, int nM, int nD) {
			// Adds 1 back to the month and zero-pads, keeping the YYYY-MM-DD layout that
			// callDatePicker parses.
			String strDate = String.format("%04d-%02d-%02d", nY, nM + 1, nD);
			mBtnClickedDate.setText(strDate);
		}
	};
	
	private void startActOnFindCust(Boolean useBarcode) {
		Intent nIntent = new Intent(SaleList2Act.this, CustFindAct.class);
		nIntent.putExtra("bizmode", mBizMode);
		nIntent.putExtra("use_barcode", useBarcode);
		// The current text is passed as the finder's search seed.
		nIntent.putExtra("input_str", mEdtCName.getText().toString());
		startActivityForResult(nIntent, ACT_FIND_CUST);
	}
	
	private void startActOnFindProd() {
		Intent nIntent = new Intent(SaleList2Act.this, ProdFindAct.class);
		nIntent.putExtra("bizmode", mBizMode);
		// The finder gets the customer code when one is selected, and the typed text only while no
		// product code is held.
		if (  mTblCust != null ) nIntent.putExtra("ccode", mTblCust.code);
		nIntent.putExtra("multi_select", false);
		if (mEdtPName.getTag() == null)
			nIntent.putExtra("input_str", mEdtPName.getText().toString());
	
		nIntent.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
		nIntent.putExtra("call_act", 0);
		startActivityForResult(nIntent, ACT_FIND_PROD);
		// With "clear_search_word" set, the field is emptied after the finder starts; this also
		// clears the tag through the watcher.
		boolean bCheck = mSharePref.getBoolean("clear_search_word", false);
		if (bCheck) mEdtPName.setText("");
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> _parent, View _view,
				int _position, long _id) {
			mLastPosition = _position;
			// In product-checking mode a click returns the row at once; otherwise the detail
			// screen opens only after confirmation.
			if ( mProdChecking ) {
				startProdCheckingAct(mLastPosition);
			}
			else {
				AlertDialog.Builder bldDiag = new AlertDialog.Builder(SaleList2Act.this);
				bldDiag.setTitle("상세조회");
				bldDiag.setMessage("선택한 자료의 상세조회창으로 이동하시겠습니까?");
				bldDiag.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _diag, int _btn) {
						startActOnSaleDetail(mLastPosition);
					}
				});
				bldDiag.setNegativeButton("아니오", null);
				bldDiag.show();
			}
		}
	};
	
	private void startActOnSaleDetail(int _nPosition) {
		//clicked Item Position
		SaleList2Adt.SaleList2Item mItem = mArrList.get(_nPosition);
		// The detail screen gets a minimal customer holding only the code and alias from the row.
		TblCust mCust = new TblCust();
		mCust.code = mItem.ccode;
		mCust.compalias = mItem.custAlias;
		Intent nIntent = new Intent(SaleList2Act.this, SaleListAct.class);
		nIntent.putExtra("bizmode", mBizMode);
		nIntent.putExtra("user_code", mUserCode);
		nIntent.putExtra("user_name", mUserName);
		nIntent.putExtra("sale_list3", mIsSaleList3Act);
		nIntent.putExtra("dealdate", mItem.dealDate);
		nIntent.putExtra("deallistno", mItem.deallistno);
		nIntent.putExtra("tblcust", mCust);
		nIntent.putExtra("ocode", mOcode);
		// When the row's charge code differs from the current user, "check_all" is sent as true.
		if (!mItem.charge.equals(mUserCode) ) nIntent.putExtra("check_all", true);
		// The product filter is passed on only when a product was chosen from the finder.
		if (mEdtPName.getTag() != null) {
			nIntent.putExtra("pcode", mEdtPName.getTag().toString());
			nIntent.putExtra("pname", mEdtPName.getText().toString());
		}
		startActivity(nIntent);
	}
	
	private TextWatcher txtCNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit drops the stored code, so a hand-changed name no longer filters the query.
			// Code that sets both must call setText first and setTag after.
			if (mEdtCName.getTag() == null) return;
			mEdtCName.setTag(null);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }
		@Override
		public void afterTextChanged(Editable s) { }
	};
	
	private TextWatcher txtPNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mEdtPName.getTag() == null) return;
			mEdtPName.setTag(null);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }
		@Override
		public void afterTextChanged(Editable s) { }
	};

	private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			SharedPreferences.Editor editor = mSharePref.edit();
			editor.putInt("salelist2_prodtype_index", position);
			// commit() writes the preference synchronously.
			editor.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView _view, int _actionId, KeyEvent _event) {
			// Any editor action above IME_NULL (0), such as search or done, opens the matching
			// finder. Returning false keeps the default handling.
			if (_actionId > 0) {
				switch(_view.getId()) {
				case R.id.txt_cust_name: //거래처
					startActOnFindCust(false);
					break;
				case R.id.txt_prod_name: //상품명
					startActOnFindProd();
					break;
				}
			}
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is RESULT_CANCELED. Only the excel list sends error codes this way; a cancelled result
		// never reloads the list.
		if (resultCode == 0) {
			if ( requestCode == 2 ) {
				if (data == null) {
					return;
				}
				String mErrCode = data.getStringExtra("ErrorCode");

				if (!TextUtils.isEmpty(mErrCode)) {
					switch (mErrCode) {
						case "EmptyList":
							Toast.makeText(this, "저장된 엑셀파일이 없습니다.", Toast.LENGTH_SHORT).show();
							break;
						case "Exception":
							Toast.makeText(this, "잠시 후에 시도해주세요.", Toast.LENGTH_SHORT).show();
							break;
					}
				}
			}
			return;
		}

		TblProd mProd = null;

		// Each finder result resets paging and stores the picked code in the tag after setting the
		// text, so the watcher does not erase it. Every non-cancelled result then reloads the
		// list.
		switch (requestCode) {
		case ACT_FIND_CUST: //거래처 찾기
			iniTotAmt();
			mTblCust = data.getExtras().getParcelable("tblcust");
			mEdtCName.setTag(null);
			mEdtCName.setText(mTblCust.compalias);
			mEdtCName.setTag(mTblCust.code);
			break;
		case ACT_FIND_PROD: //제품 찾기
			iniTotAmt();
			mProd = data.getExtras().getParcelable("tblprod");
			mEdtPName.setTag(null);
			mEdtPName.setText(mProd.getPNameNorm());
			mEdtPName.setTag(mProd.code);
			break;
		}
		queryList();
	}
	
	/**
	 * Each call starts a separate AsyncTask.
	 */
	private void queryList() {
		new QuerySvTask().execute();
	}

	// SQL 문자열 리터럴용 이스케이프 (null은 그대로 유지)
	private static String sqlEscape(Object value) {
		if (value == null) return null;
		return value.toString().replace("\\", "\\\\").replace("'", "''");
	}

	private class QuerySvTask extends AsyncTask<Void, Void, JSONArray> {
		private String sSQL;
		private String sSQL2;	//엑셀 내보내기 쿼리

		@Override
		protected void onPreExecute() {
			// Once the last page has been reached, further requests run without the progress
			// dialog and leave the scroll flag as it was.
			if ( !searchEndFlag ) {
				mProgDiag.show();
				mOnScrollFlag = false;	//조회 중 스크롤 사용중지
			}
			String clsDate1 = mBtnDate1.getText().toString();
			String clsDate2 = mBtnDate2.getText().toString();
			// Business mode 0 reads the purchase tables; any other value reads the sales tables.
			String bizMNames = (mBizMode == 0) ? "buy_m" : "sale_m";
			String bizDNames = (mBizMode == 0) ? "buy_d" : "sale_d";
			sSQL = "select s.dealdate, s.dealnum, s.ccode, c.comp_alias, sum(d.tot_amt) as sumtot,sum(d.dc) as sumdc    ,  d.charge_code as charge";
			// The charge column appended depends on the CustomersManageUC permission: the
			// customer's charge code without it, the detail row's charge code with it.
			if ( ! myapp.newAuthz.GetValue("CustomersManageUC", 0 ) ) {
				sSQL = sSQL + ", c.charge_code AS charge ";
			}
			else {
				sSQL = sSQL + ", d.charge_code AS charge ";
			}
			// BETWEEN on the date texts includes both end dates. The office code is an int, so it
			// is not quoted.
			sSQL = sSQL + " from " + bizMNames + " s inner join " + bizDNames + " d on s.midx = d.midx inner join customers c on s.ccode=c.code where s.dealdate between '" + sqlEscape(clsDate1) + "' and '" + sqlEscape(clsDate2) + "' and s.ocode=" + mOcode;
			//거래처 조건
			if (mEdtCName.getTag() != null) sSQL = sSQL + " and s.ccode='" + sqlEscape(mTblCust.code) + "'";
	
			//상품 조건
			if (mEdtPName.getTag() != null) sSQL = sSQL + " AND d.pcode = '" + sqlEscape(mEdtPName.getTag().toString()) + "'";
			// sale_list3 mode keeps the passed user's detail rows. Otherwise, without the
			// (GV)OtherCustCharge permission, only customers in the current user's charge are
			// kept.
			if ( mIsSaleList3Act ) {
				sSQL = sSQL + " and d.charge_code = '" + sqlEscape(mUserCode) + "'";
			} else {
				if ( !myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0 ) ) { 	//타인거래처 조회
					sSQL = sSQL + " and c.charge_code = '" + sqlEscape(mUserCode) + "'";
				}	
			}
			
			// One result row per deal: date, deal number and customer.
			sSQL = sSQL + " group by s.dealdate,s.dealnum,s.ccode,c.comp_alias";
			
			// 날짜로 우선 정렬
			sSQL = sSQL + " order by s.dealdate,c.comp_alias";	
			// Offset-and-count form; the third page, for example, reads "limit 1000,500".
			sSQL = sSQL + " limit " + mLimitStart + "," + mItemCount;
			
			//엑셀 내보내기 쿼리
			sSQL2 = "SELECT comp_alias, CASE WHEN comp_alias = '[합계]' THEN '' ELSE dealdate END AS dealdate";
			sSQL2 += "     , CASE WHEN dealdate = '[거래처별 소계]' THEN '' ELSE name END AS name";
			sSQL2 += "     , CASE WHEN dealdate = '[거래처별 소계]' OR name = '[일자별 소계]' THEN '' ELSE norm END AS norm";
			sSQL2 += "     , qty";
			sSQL2 += "     , CASE WHEN dealdate = '[거래처별 소계]' OR name = '[일자별 소계]' THEN '' ELSE saleprice END AS saleprice";
			sSQL2 += "     , sup_amt, vat, dc, tot_amt";
			sSQL2 += "     , CASE WHEN dealdate = '[거래처별 소계]' OR name = '[일자별 소계]' THEN '' ELSE telno END AS telno";
			sSQL2 += "     , CASE WHEN dealdate = '[거래처별 소계]' OR name = '[일자별 소계]' THEN '' ELSE hpno END AS hpno";
			sSQL2 += "     , CASE WHEN dealdate = '[거래처별 소계]' OR name = '[일자별 소계]' THEN '' ELSE addr END AS addr";
			sSQL2 += "  FROM (SELECT IFNULL(c.comp_alias,'[합계]') AS comp_alias";
			sSQL2 += "             , IFNULL(s.dealdate,'[거래처별 소계]') AS dealdate";
			sSQL2 += "             , IFNULL(pm.name,'[일자별 소계]') as name, pm.norm, SUM(d.qty) AS qty, pd.saleprice";
			sSQL2 += "             , SUM(d.sup_amt) AS sup_amt, SUM(d.vat) AS vat";
			sSQL2 += "             , SUM(d.dc) AS dc, SUM(d.tot_amt) AS tot_amt";
			sSQL2 += "             , d.remarks, d.data_created, d.charge_code AS charge";
			// The address column joins the main and detail address parts.
			sSQL2 += "             , c.telno, c.hpno, CONCAT(c.addr_m,c.addr_d) as addr";
			sSQL2 += "          FROM " + bizMNames + " s ";
			sSQL2 += "         INNER JOIN " + bizDNames + " d ON s.midx = d.midx";
			sSQL2 += "         INNER JOIN product_m pm ON d.pcode = pm.code";
			sSQL2 += "         INNER JOIN product_d pd ON pm.code = pd.pcode";
			sSQL2 += "         INNER JOIN customers c ON s.ccode=c.code";
			sSQL2 += "         WHERE s.dealdate BETWEEN '"+ sqlEscape(clsDate1) +"' AND '"+ sqlEscape(clsDate2) +"'";
			sSQL2 += "           AND s.ocode=" + mOcode;
			if (mEdtCName.getTag() != null) sSQL2 = sSQL2 + " and s.ccode='" + sqlEscape(mTblCust.code) + "'";
			if (mEdtPName.getTag() != null) sSQL2 += " AND d.pcode = '" + sqlEscape(mEdtPName.getTag().toString()) + "'";
			if ( mIsSaleList3Act ) {
				sSQL2 += " and d.charge_code = '" + sqlEscape(mUserCode) + "'";
			} else if ( !myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0 ) ) { 	//타인거래처 조회
				sSQL2 += " and c.charge_code = '" + sqlEscape(mUserCode) + "'";
			}
			// The rollup levels run customer, then date, then product name, which sets where the
			// subtotal rows fall.
			sSQL2 += "         GROUP BY c.comp_alias ASC,s.dealdate,pm.name ASC WITH ROLLUP) A";
		}

		@Override
		protected JSONArray doInBackground(Void... _param) {

			// Runs on every page fetch and replaces the whole unpaged report. It is written on the
			// background thread and read by the export button on the UI thread.
			mExcelArray = WebUtil.getJSArraySQL(sSQL2);
			return WebUtil.getJSArraySQL(sSQL);
		}

		@Override
		protected void onPostExecute(JSONArray _jArr) {
			// No rows and an empty list mean no results and a zero total. A null page, or an
			// offset already past the list size, means the end was reached. For example, if the
			// first page held 300 rows, the next call has offset 500 > 300 and stops.
			if (_jArr == null &&  mArrList.size() == 0 ) {
				Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
				mTxtSaleTot.setText(myapp.getWonFormat(0));
			 } else if( _jArr == null || mLimitStart > mArrList.size() ) {
				Toast.makeText(getApplicationContext(), "마지막 자료 입니다.", Toast.LENGTH_LONG).show();
				searchEndFlag = true;
			}else {
				// The total continues from earlier pages rather than starting from zero.
				double totAmt = mTotAmt;
				for (int i = 0; i < _jArr.length(); i++) {
					try {
						JSONObject jObj = _jArr.getJSONObject(i);
						SaleList2Adt.SaleList2Item mItem;
						mItem = mListAdapt.new SaleList2Item(jObj.getString("dealdate")
															,jObj.getString("dealnum")
															,jObj.getString("ccode")
															,jObj.getString("comp_alias")
															,jObj.getDouble("sumtot")
															,jObj.getString("charge")
															,jObj.getDouble("sumdc")
															);
						totAmt += jObj.getDouble("sumtot");
						mArrList.add(mItem);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
				mTotAmt = totAmt;
				mTxtSaleTot.setText(myapp.getWonFormat(totAmt));
			}

			mListAdapt.notifyDataSetChanged();

			// The offset advances after every result, including an empty or final one.
			mLimitStart += mItemCount;
			mOnScrollFlag = true;		//스크롤 사용
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}
	}

	/**
	 * Hands the clicked row's keys back to the calling screen with RESULT_OK and closes.
	 */
	private void startProdCheckingAct(int _position) {
		Intent nIntent = new Intent(SaleList2Act.this, SaleListAct.class);
		nIntent.putExtra("ccode", mArrList.get(_position).ccode);
		nIntent.putExtra("compname", mArrList.get(_position).custAlias);
		nIntent.putExtra("dealdate", mArrList.get(_position).dealDate);
		nIntent.putExtra("deallistno", mArrList.get(_position).deallistno);
		setResult(RESULT_OK, nIntent);
		finish();
	}

	//스캐너 수신 처리 - 브로드케스트 핸들러
	 private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent nIntent) {
		    // msgwhat 1 reports a scanner state change and refreshes the icon. msgwhat 2 carries a
		    // barcode, used only while the product field has focus.
		    int msgWhat = nIntent.getIntExtra("msgwhat", 0 );
	    	int msgArg1;
	    	String msgData;
	    	switch ( msgWhat ) {
	    	case 1 :	// 스캐너 상태 변경
	    		msgArg1 = nIntent.getIntExtra("msgarg1", 0 );
	    		barcodeStatusImageChange();
	    		break;
	    	case 2:	// 바코드 수신
	    		msgData = nIntent.getStringExtra("msgdata");
	    		if ( msgData == null ) return;
	    		if ( mEdtPName.isFocused() ) {
	    			// Switches the product search type to spinner index 3 before searching, which
	    			// also saves that index through the selection listener.
	    			if ( mSpinFindPType.getSelectedItemPosition() != 3 ) mSpinFindPType.setSelection(3);
	    			// Setting the text clears any stored product code through the watcher, so the
	    			// finder receives the scanned text as its search seed.
	    			mEdtPName.setText(msgData);
	    			startActOnFindProd();
	    		}
	    		return;
	    	}

	    }
	};
	
}
