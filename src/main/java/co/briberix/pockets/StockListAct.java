/*
 * Shows current stock per product in a paged list and can print it on a receipt printer. queryList
 * builds a SQL string from the warehouse, product-class, search-type and zero-hidden controls plus
 * the sort clause in mSortString, and QuerySvTask sends it through WebUtil.getJSArraySQL off the
 * main thread, appending the returned JSON rows to mArrList, the list the adapter shows. Paging is
 * shared state: mLimitStart grows by mItemCount after each result, scrolling to the bottom fetches
 * the next page, and iniTotAmt must reset it before any new search. A scanner broadcast fills the
 * search box and runs a barcode search, while the device made in onStart prints the loaded rows
 * through PrintTask.
 */
package co.briberix.pockets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.StockList1Adt;
import co.briberix.pockets.device.IDevice;
import co.briberix.pockets.device.IDeviceListener;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockListAct extends AppCompatActivity {
	private MyApp myapp;
	private SharedPreferences mSharePref= null;
	private ProgressDialog mProgDiag=null;
	private Dialog mDialog=null;
	
	private CheckBox mChkZeroHidden=null;
	private Spinner mSpinSHouse=null;
	private Spinner mSpinPClass=null;
	private EditText mEdtFind=null;
	private Button mBtnMenu=null;
	private ListView mLstvMain=null;
	private StockList1Adt mListAdapt=null;
	private Spinner mSpinFindType=null;
	private ImageView mBluetoothStatus;
	/**
	 * The same list instance is handed to the adapter in initViews, so rows added or cleared here
	 * show up once notifyDataSetChanged runs.
	 */
	private ArrayList<StockList1Adt.StockList1Item> mArrList;
	/**
	 * Appended verbatim to the SQL, so it must begin with a space and hold a full ORDER BY clause.
	 */
	private String mSortString;
	private TextView mTitle=null;
	
	/**
	 * Cleared while a query is in flight by QuerySvTask.onPreExecute and set again in
	 * onPostExecute, so scrolling cannot start a second page request meanwhile.
	 */
	private boolean mOnScrollFlag;
	private IDevice m_device;
	private BluetoothAdapter mBluetoothAdapter;
	private final int REQUEST_ENABLE_BT = 0;
	private final int ALIGNMENT_LEFT=1;
	private final int ALIGNMENT_CENTER=2;
	private final int ALIGNMENT_RIGHT=3;
	private boolean isLoading=false;
	/**
	 * Set once a page is requested past the rows already loaded; while set, further queries run
	 * without the progress dialog.
	 */
	private boolean searchEndFlag=false;
	/**
	 * Set to false during a fling, so mOnClick ignores button taps until scrolling settles.
	 */
	private boolean searchEnable=true;
	/**
	 * Offset and page size for the SQL "limit start,count" clause: pages are 0,500 then 500,500
	 * and so on.
	 */
	private int mLimitStart=0;
	private int mItemCount=500;

	private final int MENU_PRINT_STOCK_LIST=0;
	private final int MENU_SORT=2;

	/**
	 * The sort items share group id 2 with MENU_SORT's value, while the sort submenu header uses
	 * group 1, so tapping the header matches neither branch in onOptionsItemSelected.
	 */
	private final int OPTION_MENU_GROUP_ID = 0, OPTION_MENU_SORT_ID = 1,
			SORT_ITEM_ID = 2, SORT_GROUP_ID = 2,
			SORT_CODE_ASC_ITEM_ID = 1, SORT_CODE_DESC_ITEM_ID = 2,
			SORT_NAME_ASC_ITEM_ID = 3, SORT_NAME_DESC_ITEM_ID = 4,
			SORT_SIZE_ASC_ITEM_ID = 5, SORT_SIZE_DESC_ITEM_ID = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_list1);
		initActivityCommon();

		// Finishes and returns before the scanner connects or the first query runs, so nothing
		// loads without this permission.
		if(!myapp.newAuthz.GetValue("StockFinalReportUC", 0)){
			Toast.makeText(getApplicationContext(),"해당 메뉴 사용권한이 없습니다.",Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		if(myapp.isUseScanner()){
			myapp.scannerConnect(true);
		}

		// An empty argument sets the default ascending code sort before the first page is
		// requested.
		getSortCodeString("");
		queryList();

		// Tapping the field's right-hand icon starts a fresh search from offset 0.
		mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {

			@Override
			public boolean onDrawableClick() {
				iniTotAmt();
				queryList();
				return true;
			}
		});

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	 }


	/**
	 * Empties the row list and rewinds paging; without it a new search would be appended to old
	 * rows at a stale offset. The adapter is not notified here but when the next query result
	 * arrives.
	 */
	private void iniTotAmt() {
		mArrList.clear();
		searchEndFlag = false;
		mLimitStart = 0;

	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Finishing here does not return, so the scanner receiver below is still registered and is
		// released in onPause.
		if(myapp.getEmpCode()==null||TextUtils.isEmpty(myapp.getEmpCode())){
			finish();
		}
		
		if(myapp.isUseScanner()){
			// Registered in onResume and unregistered in onPause, so barcodes only arrive while
			// the screen is in front.
			IntentFilter filter = new IntentFilter();
			filter.addAction("kr.co.mijinsoft.jego1.scanner");
			registerReceiver(mScannerReceiver, filter);
			barcodeStausImageChange();
		}

	}

	@Override
	protected void onPause(){
		super.onPause();
		if(myapp.isUseScanner()){
			unregisterReceiver(mScannerReceiver);
		}
		
	}
	
	/**
	 * Returns true on an emulator or when the adapter is on or turning on; a device with no
	 * Bluetooth adapter gives false.
	 */
	private Boolean checkBluetoothAdapter(){
		// Initializes Bluetooth adapter.
		mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		if(myapp.isAndroidEmulator() || (mBluetoothAdapter != null && (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON
				|| mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON))) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// With Bluetooth off, m_device stays null, and startPrint later reports that no printer is
		// selected.
		if(!checkBluetoothAdapter()){	// 블루투스가 꺼져있는가
			return;
		}

		if( m_device == null ) {

			// The printer kind comes from the "printer_kind" preference, defaulting to "none"; the
			// device is built once and reused on later starts.
			m_device = IDevice.CreateInstance(
					this,
					mSharePref.getString("printer_kind", "none"),
					257,
					new IDeviceListener() {
						@Override
						public Activity onRequestActivity() {
							return null;
						}
						
						@Override
						public void onReadCard(String cCard) {
						}
						
						@Override
						public void onChangedState(int iState) {
							// Each state is shown through runOnUiThread so the Toast is made on
							// the main thread whatever thread reports it; state 0 shows nothing.
							switch( iState ) {
								case 0:
									break;
								case 1:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText( StockListAct.this, "영수증 출력 준비가 완료되었습니다.", Toast.LENGTH_LONG).show();
										}
									});
									break;
								case 5:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText( StockListAct.this, "프린터가 감지되지 않습니다.", Toast.LENGTH_LONG).show();
										}
									});
									break;
								case 6:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText( StockListAct.this, "프린터가 응답하지 않아 출력이 되지 않습니다.", Toast.LENGTH_LONG).show();
										}
									});
									break;
								case 4:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText( StockListAct.this, "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.", Toast.LENGTH_LONG).show();
										}
									});
									break;
								default:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText( StockListAct.this, "알 수 없는 이유로 카드리더기 연결에 실패하였습니다.", Toast.LENGTH_LONG).show();
										}
									});
									break;
							}
						}
					});
		}

		// Started on each onStart and stopped in onStop, so the printer link follows the visible
		// lifetime of the screen.
		if( m_device != null ) {
			m_device.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if( m_device != null ) {
			m_device.stop();
		}
	}

	/**
	 * myapp and mSharePref must be assigned before initViews, which reads both.
	 */
	private void initActivityCommon() {
		myapp=(MyApp)getApplication();
		setTitle(getTitle() + " - 최종 재고 현황");
		mSharePref= android.preference.PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext());
		mProgDiag=ViewUtil.getProgDialog(this);

		initViews();

	}
	
	private void barcodeStausImageChange(){

		if(myapp.isUseScanner()){
			// The icon reflects the boolean returned by this connect call, not the state passed in
			// a scanner broadcast.
			if(myapp.scannerConnect(true,"")){
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
			}else{
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
			}
		}
	}
	
	private void initViews() {
		mOnScrollFlag=true;
		mChkZeroHidden=(CheckBox)findViewById(R.id.chk_zero_hidden);

		// Position 0 is the all-warehouses entry; queryList sums quantities across warehouses only
		// for that position.
		mSpinSHouse=(Spinner)findViewById(R.id.spin_stohouses);
		myapp.setAdaptStoHouse(mSpinSHouse,this,"[0] 창고 전체");
		ViewUtil.setSpinSelectByCode(mSpinSHouse, myapp.getEmpStoHouse());

		mSpinPClass=(Spinner)findViewById(R.id.spin_pclass);
		myapp.setAdaptPClass(mSpinPClass,this,true);
		mSpinFindType=(Spinner)findViewById(R.id.spin_find_type);
		mBluetoothStatus=(ImageView)findViewById(R.id.bluetooth_status);

		// Restores the search type last chosen, which findTypeSelectedListener saves under the
		// same key.
		int saveProdFindSpinPos=mSharePref.getInt("stocklist_prodtype_index",0);
		mSpinFindType.setSelection(saveProdFindSpinPos);
		mSpinFindType.setOnItemSelectedListener(findTypeSelectedListener);
		mEdtFind=(EditText)findViewById(R.id.txt_find);
		mEdtFind.addTextChangedListener(txtPNameWatcher);
		mLstvMain=(ListView)findViewById(R.id.list_main);
		mArrList=new ArrayList<StockList1Adt.StockList1Item>();
		mListAdapt=new StockList1Adt(this,R.layout.stock_list1_row,mArrList,myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll);

	}

	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// 현재 화면에 보이는 첫번째 리스트 아이템의 번호(firstVisibleItem) +
			// 현재 화면에 보이는 리스트 아이템의 갯수(visibleItemCount)가 리스트 전체의 갯수(totalItemCount)
			// 보다 크거나 같을때 리스너에서 가장 아래 스크롤되었음을 알려주기위해서 boolean의 값을 true로 변경해줍니다.
			isLoading = totalItemCount > 0
					&& (firstVisibleItem + visibleItemCount >= totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 스크롤의 상태가 바뀌었을때 호출되는 메소드 입니다. 여기서는 상태가 멈추어있을때 이벤트를 처리해야 하기 때문에
			// scrollState가 SCROLL_STATE_IDLE(움직이다가 멈춘 상태) 인지 확인합니다.
			if (isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mOnScrollFlag) {
				searchEnable=true;
				setRequestData();
			}else if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
				searchEnable=false;
			}else{
				searchEnable=true;
			}

			return;
		}

		private void setRequestData() {
			queryList();
		}
	};



	private void queryList() {
		String sqlString;
		boolean FnameFind=false;
		
		sqlString="select m.code1 as pcode,m.code as realcode,m.name,m.norm,m.packqty,";
		// For all warehouses the quantities are summed and grouped by product; for one warehouse
		// the row quantity is used directly.
		if(mSpinSHouse.getSelectedItemPosition()==0){
			sqlString+=" SUM(ifnull(i.qty,0)) as qty";
		}else{
			sqlString+=" ifnull(i.qty,0) as qty ";
		}
		
		sqlString+=" from product_m m left join stock_current i " +
						"on m.code = i.pcode and i.ocode="+myapp.getOfcCode();
		
		// The warehouse condition sits in the ON clause, so products with no stock row there still
		// appear, with qty 0 from ifnull.
		if(mSpinSHouse.getSelectedItemPosition()!=0){
			sqlString+=" and i.scode="+ViewUtil.getSpinTextCode(myapp, mSpinSHouse);
		}
		
		// This join is added whenever a class is chosen, even for code or barcode searches that
		// skip the class condition, so only products with a matching category row appear.
		if(mSpinPClass.getSelectedItemPosition()>0){
			sqlString+=" INNER JOIN product_category pc ON pc.code = m.prod_cate_code ";
		}
		
		sqlString+=" where m.hidden=0 and m.set_yn!=1";


		String findStr;
		if(mEdtFind.getText().length()>0 ){
			 findStr=WebUtil.addSlashes(mEdtFind.getText().toString());
			sqlString+=" and";

			// Positions: 0 name contains, 1 norm contains, 2 exact code1, 3 exact match on any of
			// six barcode columns, 4 code2 contains; FnameFind marks 2 to 4.
			switch(mSpinFindType.getSelectedItemPosition()){

				case 1:	// 규격
					sqlString+=" m.norm like '%"+findStr+"%'";
					break;
				case 3:	// 바코드
					sqlString+=" (m.pce_bcode1='"+findStr+"'"+
						" or m.bcode2='"+findStr+"'"+
						" or m.bcode3='"+findStr+"'"+
						" or m.bcode4='"+findStr+"'"+
						" or m.bcode5='"+findStr+"'"+
						" or m.bcode6='"+findStr+"')";
					FnameFind=true;
					break;
				case 2:	// 코드
					sqlString+=" m.code1='"+findStr+"'";
					FnameFind=true;
					break;
				case 4:	// 코드2
					sqlString+=" m.code2 like '%"+findStr+"%'";
					FnameFind=true;
					break;
				case 0:	// 상품명
					sqlString+=" m.name like '%"+findStr+"%'";
					break;
			}
		}
		
		if(FnameFind==false && mSpinPClass.getSelectedItemPosition()>0){		//코드·바코드 검색이 아닐 경우에만 상품분류 검색
			// Compares three characters of pc.code2 starting at position 7 with the code parsed
			// from the class spinner's text.
			sqlString+=" and SUBSTR(pc.code2,7,3)='"+ViewUtil.getSpinTextCode(myapp, mSpinPClass)+"'";
		}


        if(mChkZeroHidden.isChecked()){
			// In SQL a NULL quantity is not "<> 0", so products with no stock row are dropped too;
			// with all warehouses this filters rows before summing.
			sqlString+=" and i.qty <> 0";
        }



        if(mSpinSHouse.getSelectedItemPosition()==0){
			sqlString+=" GROUP BY pcode ";
        }
        
		if(mSharePref.getBoolean("save_orderby_state", false)){
			// When saving the sort is enabled, the stored clause replaces mSortString on every
			// query.
			mSortString = mSharePref.getString("save_orderby_string_prodfind", "");
		}

		sqlString+= mSortString;

		// Example: all warehouses, name search "abc", zero-hidden checked, default sort on the
		// first page ends with "m.name like '%abc%' and i.qty <> 0 GROUP BY pcode  order by m.code
		// limit 0,500".
		sqlString += " limit " + mLimitStart + "," + mItemCount;

		// Job id "0" tells onPostExecute to merge the rows into the list.
		new QuerySvTask().execute("0",sqlString);
	}

	/**
	 * All taps are ignored while searchEnable is false during a fling; searching and the
	 * zero-hidden checkbox both restart from the first page.
	 */
	public void mOnClick(View v) {
		if(searchEnable){
			switch (v.getId()) {
				case R.id.btn_find:
					iniTotAmt();
					queryList();
					break;
				case R.id.chk_zero_hidden:
					iniTotAmt();
					queryList();
					break;
				case R.id.title_right_text:
					if(myapp.isUseScanner()){
						// Passes false to the scanner connect call and then refreshes the status
						// icon.
						myapp.scannerConnect(false);
						barcodeStausImageChange();
					}
					break;
				case R.id.btn_stock_list_print:
					startPrint();
					break;

			}
		}
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			startActOnProdDetail(position);
		}
		
	};

	private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Persists the search type so initViews can restore it next time; this also fires when
			// the scanner receiver switches to barcode search.
			SharedPreferences.Editor editor=mSharePref.edit();
			editor.putInt("stocklist_prodtype_index", position);
			editor.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private TextWatcher txtPNameWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Typing only clears a tag set on the field; no search runs while the user types.
			if (mEdtFind.getTag() == null) {
				return;
			}
	
			mEdtFind.setTag(null);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};
	
	private void startActOnProdDetail(int position) {
		Intent intent=new Intent(getApplicationContext(),
								ProdDetailAct.class);
		// The position indexes mArrList directly, which matches the adapter because both share one
		// list.
		intent.putExtra("pcode", String.valueOf(mArrList.get(position).realCode));
		intent.putExtra("saveMode", 'V');
		
		startActivity(intent);
	}

	private BroadcastReceiver mScannerReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// msgwhat 1 reports a scanner state change, msgwhat 2 carries scanned data; any other
			// value is ignored.
			int msgwhat=intent.getIntExtra("msgwhat", 0);
//EditText focus 검사
			switch(msgwhat){
				case 1:
					int scannerState = intent.getIntExtra("msgarg1", 0);	// 0: disconnected, 1: connected
					barcodeStausImageChange();
					break;
				case 2:
					// Scans are ignored unless the search field has focus, and a missing data
					// extra is ignored too.
					if(!mEdtFind.isFocused()){
						return;
					}
					String barcodeData = intent.getStringExtra("msgdata");	// 바코드데이터
					if(barcodeData==null){
						return;
					}
					if(mSpinFindType.getSelectedItemPosition()!=3){
						// Switches to the barcode search type (index 3) so queryList builds the
						// six-column barcode match.
						mSpinFindType.setSelection(3);
					}
					mEdtFind.setText(barcodeData);
					// The scanned code starts a fresh search from offset 0.
					iniTotAmt();
					queryList();
					break;
			}
		}
	};


	/**
	 * Shows a dialog whose body is inflated from the stock list menu layout, with only a cancel
	 * button of its own.
	 */
	private void etcClick() {
		LayoutInflater inflater=getLayoutInflater();
		View vDiaogMenu=inflater.inflate(R.layout.inflate_stock_list1_menu,
					(ViewGroup)findViewById(R.id.layout_root));
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		
		dlg.setTitle("메뉴");
		dlg.setView(vDiaogMenu);
		
		dlg.setNegativeButton("취소",null);
		mDialog=dlg.create();
		mDialog.show();
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The print item is in group 0 and the six sort choices are in group 2;
		// onOptionsItemSelected dispatches on these group ids.
		menu.add(OPTION_MENU_GROUP_ID, MENU_PRINT_STOCK_LIST, 0,"최종재고현황 출력");
		SubMenu subMenu = menu.addSubMenu(OPTION_MENU_SORT_ID,
				MENU_SORT, 0, "정렬").setIcon(R.drawable.btn_sort);
		
		subMenu.add(SORT_GROUP_ID, SORT_CODE_ASC_ITEM_ID, 0, "코드 (오름차순)");

		subMenu.add(SORT_GROUP_ID, SORT_CODE_DESC_ITEM_ID, 0, "코드 (내림차순)");

		subMenu.add(SORT_GROUP_ID, SORT_NAME_ASC_ITEM_ID, 0, "상품명 (오름차순)");

		subMenu.add(SORT_GROUP_ID, SORT_NAME_DESC_ITEM_ID, 0, "상품명 (내림차순)");

		subMenu.add(SORT_GROUP_ID, SORT_SIZE_ASC_ITEM_ID, 0, "규격 (오름차순)");

		subMenu.add(SORT_GROUP_ID, SORT_SIZE_DESC_ITEM_ID, 0, "규격 (내림차순)");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getGroupId() == OPTION_MENU_GROUP_ID) {
			// Printing needs loaded rows; otherwise a Toast says there is nothing to print and no
			// dialog opens.
			if( mArrList.size() == 0 ) {
				Toast.makeText( this, "출력할 리스트 목록이 없습니다.", Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("알림")
						.setMessage("최종 재고 현황을 출력하시겠습니까?")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startPrint();
									}
								})
						.setNegativeButton("취소", null).show();
			}
		} else if (item.getGroupId() == SORT_GROUP_ID) {
			setListSort(item.getItemId());
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void setListSort(int selectItemId) {
		// Paging is reset before the switch, so the new order is always fetched from the first
		// page.
		iniTotAmt();
		switch (selectItemId) {
			case SORT_CODE_ASC_ITEM_ID:
				getSortCodeString("");
				break;
				
			case SORT_CODE_DESC_ITEM_ID:
				getSortCodeString("DESC");
				break;
				
			case SORT_NAME_ASC_ITEM_ID:
				mSortString=" order by m.name ";
				break;
				
			case SORT_NAME_DESC_ITEM_ID:
				mSortString=" order by m.name DESC ";
				break;
				
			case SORT_SIZE_ASC_ITEM_ID:
				mSortString=" order by m.norm ";
				break;
				
			case SORT_SIZE_DESC_ITEM_ID:
				mSortString=" order by m.norm DESC ";
				break;
				
			default:
				return;
		}
		// When saving the sort is enabled, the chosen clause is stored under the key queryList
		// reads and a backup is requested.
		if(mSharePref.getBoolean("save_orderby_state", false)){
			SharedPreferences.Editor editor=mSharePref.edit();
			editor.putString("save_orderby_string_prodfind", mSortString);
			editor.commit();
			MyApp.requestBackup(getApplicationContext());
		}
		queryList();
	}

	private void getSortCodeString(String descOrAsc) {
		// Only "ASC", "DESC" or "" are accepted; any other value leaves mSortString unchanged.
		if(descOrAsc.equals("ASC") || descOrAsc.equals("DESC") || descOrAsc.equals("")){

			// The column follows how product codes are displayed: "code2" gives " order by m.code2
			// DESC" for a descending sort, "pce_bcode1" sorts by that barcode, and any other value
			// sorts by m.code.
			String codeDisplayYNStr=mSharePref.getString("pcode_disp_type", "code1");
			if(codeDisplayYNStr.equals("code2")){
				mSortString=" order by m.code2 "+descOrAsc;
			}else if(codeDisplayYNStr.equals("pce_bcode1")){
				mSortString=" order by m.pce_bcode1 "+descOrAsc;
			}
			else{
				mSortString=" order by m.code "+descOrAsc;
			}
		}
	}

	// 출력
	private void startPrint(){

		if( m_device != null ) {
			// PrintTask runs only when getState returns 1; any other state calls start again to
			// retry the link instead of printing.
			if (m_device.getState() == 1) {
				Toast.makeText(this, "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.", Toast.LENGTH_SHORT).show();
				// The selected warehouse and class texts are passed to become the printed header
				// lines.
				new PrintTask().execute(mSpinSHouse.getSelectedItem().toString(),mSpinPClass.getSelectedItem().toString());
			}
			else {
				Toast.makeText(this, "영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.", Toast.LENGTH_SHORT).show();
				m_device.start();
			}
		}
		else {
			Toast.makeText(this, "영수증 프린터가 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
		}


	}

	// 출력
	private class PrintTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * One buffer is reused for every printed block and cleared after each print call.
		 */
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

			// 제목
			m_device.setFontStyle(true,true,false,2,2,20);
			m_device.print("최종 재고 현황\n");

			// 일자
			String date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA).format(new Date());
			m_stringBuffer.append("발행 일시 : ");
			m_stringBuffer.append(date);
			m_device.resetFontStyle();
			m_device.print(m_stringBuffer.toString());
			m_device.printLine(2);

			// 사업장
			m_stringBuffer.delete(0,m_stringBuffer.length());
			m_stringBuffer.append("사업장 : ");
			m_stringBuffer.append(params[0]);
			m_stringBuffer.append("\n");


			// 분류
			m_stringBuffer.append("분류 : ");
			m_stringBuffer.append(params[1]);

			// 사업장 + 분류
			m_device.print(m_stringBuffer.toString());
			m_device.printLine(2);


			// 상품명(규격) / 코드 / 재고
			m_stringBuffer.delete(0,m_stringBuffer.length());
			m_stringBuffer.append("   상품명               규격    \n");
			m_stringBuffer.append("   코드               현재고    ");
			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);
			m_stringBuffer.delete(0,m_stringBuffer.length());

			// Each row prints the name padded to 23 and the norm padded to 8 by PrintUtil.KorRPad,
			// then the code and the quantity right-aligned to 25 characters.
			for( int i = 0; i < mArrList.size(); i ++ ) {
				StockList1Adt.StockList1Item item = mArrList.get(i);
				// 상품명(규격)
				m_stringBuffer.append(PrintUtil.KorRPad(item.prodName, 23) + " " + PrintUtil.KorRPad(item.prodNorm, 8));
				m_stringBuffer.append(item.prodCode + " " + totalAlignment(String.valueOf(item.curQnt)) + "\n");



				m_device.print(m_stringBuffer.toString());
				m_stringBuffer.delete(0,m_stringBuffer.length());
			}



			m_stringBuffer.delete(0,m_stringBuffer.length());
			m_device.printLine(2);
			m_device.print("\n\n");
			// flush is called after the closing lines so buffered output reaches the printer
			// before the task ends.
			m_device.flush();
			// The result is unused; onPostExecute only closes the progress dialog.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			if(null != mProgDiag && mProgDiag.isShowing()){
				mProgDiag.dismiss();
			}
		}



		/**
		 * Left-pads to 25 characters: "12.0" has 4 characters, so it gets 21 spaces in front;
		 * longer input is returned unchanged and null gives "".
		 */
		private String totalAlignment(String input) {
			String returnValue = "";

			if(input == null)
				return returnValue;

			if(input.length() < 25) {
				String tempData = "";
				for( int i = 0; i < 25 - input.length(); i ++ ) tempData += " ";
				returnValue = tempData + input;
			} else {
				returnValue = input;
			}

			return returnValue;
		}


	}
	
	private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
		/**
		 * Parsed from the first execute argument; only job 0 merges rows in onPostExecute.
		 */
		private int jobID=0;
		
		@Override
		protected void onPreExecute() {
			// Once the last page has been reached, later queries run without the progress dialog
			// and leave the scroll flag alone.
			if(searchEndFlag==false){
				mProgDiag.show();
				mOnScrollFlag=false;
			}
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			jobID=Integer.parseInt(params[0]);
			return WebUtil.getJSArraySQL(params[1]);
		}
		@Override
		protected void onPostExecute(JSONArray jArrStk) {
			if(jobID==0){
				
				// A null result with no rows already loaded is reported as no results; a null
				// result on a later page adds nothing.
				if( jArrStk == null && mArrList.size() == 0 ) {
					Toast.makeText(getApplicationContext(),
							"조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
				} else {
					// Trace: page one adds 500 rows and the offset becomes 500, page two adds 120
					// so size is 620 and the offset 1000, and the next scroll finds 1000 > 620,
					// shows the last-data Toast and sets searchEndFlag.
					if(mLimitStart>mArrList.size()){
						Toast.makeText(getApplicationContext(),
								"마지막 자료 입니다.", Toast.LENGTH_LONG).show();
						searchEndFlag=true;
					}else if(jArrStk != null){
						for( int i = 0; i < jArrStk.length(); i++ ) {
							// A row that fails to parse is logged and reported by a Toast and then
							// skipped, while the loop goes on with the next row.
							try {
								JSONObject jobj=jArrStk.getJSONObject(i);
								
								StockList1Adt.StockList1Item item=
										mListAdapt.new StockList1Item
										(
											jobj.getString("pcode"),
											jobj.getString("name"),
											jobj.getString("norm"),
											jobj.getDouble("qty"),
											jobj.getDouble("packqty"),
											jobj.getInt("realcode")
										);
								mArrList.add(item);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										"통신오류!\n" + e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				// The offset grows by a full page whatever number of rows came back, which is what
				// makes the comparison above detect the end.
				mLimitStart+=mItemCount;
				mOnScrollFlag=true;

				mListAdapt.notifyDataSetChanged();
			}
			// Checked for null and showing because onPreExecute skips showing the dialog once the
			// end has been reached.
			if(null != mProgDiag && mProgDiag.isShowing()){
				mProgDiag.dismiss();
			}
		}

	}
	

}
