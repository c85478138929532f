/*
 * Runs the screen for entering and reviewing stock moves between two storehouses, or stock-move
 * plans when the launching intent sets is_planmode. The user picks a date and the outgoing and
 * incoming storehouses, then loads matching rows from the server page by page as they scroll. Rows
 * are added, edited or deleted through StockMoveEditProdAct, ProdFindAct and DelTask. Every path
 * writes to mArrList, the list the adapter shows, and then calls notifyDataSetChanged and usually
 * refreshTotal. mListCurPos carries the chosen row from a context menu or tap to the dialog or
 * result that acts on it. Printing goes through the IDevice created in onStart, and barcode
 * scanner broadcasts feed the product search.
 */
package co.briberix.pockets;

import android.app.Activity;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.StockMoveEditAdt;
import co.briberix.pockets.adt.StockMoveEditMainItem;
import co.briberix.pockets.biz.BizRule;
import co.briberix.pockets.device.IDevice;
import co.briberix.pockets.device.IDeviceListener;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pockets.tbl.TblStockMove;
import co.briberix.pub.util.WoosimManager;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode is fixed in onCreate and the header stays locked while a list is shown, so all list,
 * print and delete steps read the same table, storehouses and date.
 */
public class StockMoveEditAct extends AppCompatActivity {
	private ProgressDialog mProgDiag;
	private ImageView mBluetoothStatus;

	private EditText mTxtDate;
	
	// headers
	private Spinner mSpinSHouseOut;
	private Spinner mSpinSHouseIn;
	
	private View mLayoutOk;
	private View mLayoutFindProd;
	private Spinner mSpinFindPType;
	private EditText mEdtPName;
	private View mLayoutListHead;
	private View mLayoutBtns;
	private View mLayoutArrive;
	private View mLayoutTot;
	private TextView mTxtNum;
	private TextView mTxtTot;
	
	// Main List
	private ArrayList<StockMoveEditMainItem> mArrList;
	private StockMoveEditAdt  mListAdapt;
	private ListView mLstvMain;
	/**
	 * A value of -1 means no row is chosen. It is set by the context menu and by startActOnEdit,
	 * reset by LoadTask and clearScreen, and read by the delete dialog, succedDel and the
	 * ACT_PROD_EDIT result.
	 */
	private int mListCurPos = -1;  // list current postion
	/**
	 * Mirrors the last argument passed to enableLayout. It is saved with the instance state so a
	 * recreated screen can lock the header again.
	 */
	private boolean mEnabledLayout = false;  // 재고이동 있경우만 출고창고 잠그기
	private boolean mIsPlanMode = false; // 재고이동계획을 호출했을 경우 = true
	
	// Dlg
	private final int DLG_PRINT = 0;

	/**
	 * Dialog ids for showDialog and onCreateDialog. The Activity caches one dialog per id, which
	 * is why DLG_PRINT is removed before each show.
	 */
	private final int DLG_NEWSLIP = 1;
	private final int DLG_DEL_ITEM = 2;
	
	// Act
	private final int ACT_PROD_ADD = 0;
	/**
	 * Request codes that onActivityResult switches on. REQUEST_ENABLE_BT shares that switch, so
	 * all four values must stay distinct.
	 */
	private final int ACT_PROD_EDIT = 1;
	private final int ACT_FIND_PROD = 3;

	private static final int REQUEST_ENABLE_BT = 4;

	// global vals.
	
	private MyApp myapp;
	private SharedPreferences mSharePref;
	
	// 미도착 여부
	private boolean mIsArrive = false;  // 라디오 버톤 선택:
	/**
	 * Position in mSelectedProds of the product whose add screen is open during a multi-select
	 * chain. -1 means no chain is running.
	 */
	private int mMultiIndex = -1;
	private Parcelable[] mSelectedProds;
	
	/**
	 * Holds the printer_kind preference. startWoosimService also uses it as a substring to match
	 * against the names of paired devices.
	 */
	private String mDeviceKind;
	private WoosimService mWoosim;
	private WoosimManager mPrintService;
	private BluetoothAdapter mBluetoothAdapter;
	private String mTableName;
	
	/**
	 * printWoosimMsgLine maps these to WoosimCmd.setTextAlign arguments 0, 1 and 2. Any other
	 * value falls back to left.
	 */
	private final int ALIGNMENT_LEFT = 1;
	private final int ALIGNMENT_CENTER = 2;
	private final int ALIGNMENT_RIGHT = 3;
	
	/**
	 * Both are set together by CheckPrintSelectYn just before the print dialog, and every print
	 * routine branches on them.
	 */
	private boolean m_IsPrintSel = false;
	private ArrayList<Integer> m_checkedIndexes;
	/**
	 * Set to false while a LoadTask that shows the progress dialog is running, so the scroll
	 * listener cannot start a second page load on top of it.
	 */
	private boolean mOnScrollFlag; // 조회 중 스크롤에 의한 추가조회 방지용
	
	/**
	 * Paging state. isLoading is true while the last row is visible. searchEndFlag is set once a
	 * load finds no more rows. searchEnable is false during a fling and blocks button clicks.
	 * mLimitStart is the SQL offset of the next page. For example, after two loads mLimitStart is
	 * 1000, so the next query ends with "limit 1000,500".
	 */
	private boolean isLoading = false;
    private boolean searchEndFlag = false;
    private boolean searchEnable = true;
	private int mLimitStart = 0;
	private int mItemCount = 500;

	//======================================================================
	//              메인 리스트 조정
	//......................................................................
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		MyApp app = (MyApp)getApplication();

        // Checked before setContentView, so a lite build closes without inflating the layout or
        // touching the scanner.
        if( app.isLiteVer() ) {
            Toast.makeText(getApplicationContext(),
                    "조회용 버전은 이 메뉴를 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
		
		setContentView(R.layout.stock_move_main);
		
		// Must come before initGetIntent, because it assigns myapp, which the permission check
		// reads.
		initActivityCommon(b);
		if (!initGetIntent()) {
			finish();
			return;
		}
		if( myapp.isUseScanner() ) {
			myapp.scannerConnect(true);
		}
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// Tapping the right-hand icon inside the name field starts the same product search as the
		// find button.
		mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });
	}

	/**
	 * Clears the rows and paging so the next queryList starts again at offset 0. The adapter is
	 * not notified here; LoadTask.onPostExecute does that after appending.
	 */
	private void iniTotAmt(){
		mArrList.clear();
		searchEndFlag = false;
		mLimitStart = 0;
	}

	@Override
	protected void onRestoreInstanceState(Bundle b) {
		super.onRestoreInstanceState(b);
		// The rows themselves are restored in initViews from the same bundle. Only the chosen
		// position and the header lock are restored here, and enableLayout(true) also shows the
		// list area again.
		if (b == null) return;
		
		mListCurPos = b.getInt("ListCurPos", mListCurPos);
		if (b.getBoolean("EnabledLayout", false))
			enableLayout(true);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle b) {
		// Needs StockMoveEditMainItem to be Parcelable. initViews reads this key back when the
		// activity is recreated.
		b.putParcelableArrayList("ArrList", mArrList);
		b.putInt("ListCurPos", mListCurPos);
		b.putBoolean("EnabledLayout", mEnabledLayout);
		super.onSaveInstanceState(b);
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
		
		// finish() does not return early here, so the scanner receiver below is still registered,
		// and onPause unregisters it under the same isUseScanner condition.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish(); // 세션체크
		}

		//++ bluetooth
		if( myapp.isUseScanner() ) {
			// Registration here is paired with unregisterReceiver in onPause, so scanner
			// broadcasts only reach the screen while it is in the foreground.
			IntentFilter filters = new IntentFilter();
			filters.addAction("kr.co.mijinsoft.jego1.scanner");
			registerReceiver(mScannerReceiver, filters);

			barcodeStausImageChange();
		}
	}

	/**
	 * Shows the connected icon only when scannerConnect(true, "") reports a connection, and the
	 * disabled icon otherwise.
	 */
	private void barcodeStausImageChange(){
		if( myapp.isUseScanner() ) {
			if (myapp.scannerConnect(true,"")) {
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
			}
			else {
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if( myapp.isUseScanner() )
			unregisterReceiver(mScannerReceiver);
	}

	/**
	 * Assigns myapp before initViews, because the storehouse spinner adapters and the list adapter
	 * use it.
	 */
	private void initActivityCommon(Bundle b) {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews(b);
	}
	
	private void initViews(Bundle b) {
		// Starts true so the first scroll to the bottom can trigger a page load.
		mOnScrollFlag = true;

		mTxtDate = (EditText) findViewById(R.id.txt_date);
 		// dateClick and setToCalendar rely on the yyyy-MM-dd layout of this text; they parse
 		// characters 0-4, 5-7 and 8-10.
 		mTxtDate.setText(DateTimeUtil.getToDay());
 		mTxtDate.setOnClickListener(dateClick);
 		
 		// 바코드 스캐너
 		mBluetoothStatus = (ImageView)findViewById(R.id.bluetooth_status);
 		
		mSpinSHouseOut = (Spinner) findViewById(R.id.spin_stohouses_out);
		// Both spinners get the same storehouse adapter, so equal positions mean the same
		// storehouse. mOnClick depends on this when it rejects a move into the same storehouse.
		myapp.setAdaptStoHouse(mSpinSHouseOut, this);
		mSpinSHouseIn = (Spinner) findViewById(R.id.spin_stohouses_in);
		myapp.setAdaptStoHouse(mSpinSHouseIn, this);
		
		mLayoutOk = findViewById(R.id.layout_ok);
		mLayoutFindProd = findViewById(R.id.layout_find_prod);
		mSpinFindPType = (Spinner) findViewById(R.id.spin_find_type);
		// Restores the search type last saved by mFindTypeSelectedListener, or 0 on first use.
		int selectedIdx = mSharePref.getInt("stockmoveedit_prodtype_index", 0);
		mSpinFindPType.setSelection(selectedIdx);
		mSpinFindPType.setOnItemSelectedListener(mFindTypeSelectedListener);
		mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
		mEdtPName.setOnEditorActionListener(mEditorActionListener);
		
		if (b != null && b.containsKey("ArrList"))
			mArrList = b.getParcelableArrayList("ArrList");
		else
			mArrList = new ArrayList<StockMoveEditMainItem>();
		// The adapter keeps a reference to mArrList, so every change to that list must be followed
		// by notifyDataSetChanged.
		mListAdapt = new StockMoveEditAdt(this, R.layout.stock_move_main_row, mArrList, myapp);
		mLstvMain = (ListView) findViewById(R.id.list_main);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		
		// scroll 시 자동 연속 호출
		mLstvMain.setOnScrollListener(onScroll);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(mLstvMain);
		
		mLayoutListHead = findViewById(R.id.layout_listhead);
		mLayoutBtns = findViewById(R.id.layout_btns);
		
		mLayoutArrive = findViewById(R.id.layout_arrive);
		
		mLayoutTot = findViewById(R.id.layout_tot);
		mTxtNum = (TextView) findViewById(R.id.txt_num);
		mTxtTot = (TextView) findViewById(R.id.txt_tot);
	}
	
	/**
	 * Returns false when the employee lacks the permission for the chosen mode, and onCreate then
	 * finishes. mTableName chosen here is the table LoadTask queries.
	 */
	private boolean initGetIntent() {
		mIsPlanMode = getIntent().getBooleanExtra("is_planmode", false);
		if (mIsPlanMode) {
			setTitle(getTitle() + " - 재고이동계획");
			mTableName = "stock_move_plan";
		} else {
			setTitle(getTitle() + " - 재고이동");
			mTableName = "stock_move";
		}
		
		if ((!mIsPlanMode && !myapp.newAuthz.GetValue("StockMoveManageUC", 1)) ||
			(mIsPlanMode && !myapp.newAuthz.GetValue("StockMovePlanManageUC", 1))) {
			Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
 		
		return true;
	}

	

	//======================================================================
	//              Listeners
	//......................................................................
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v == mLstvMain) {
			int pos = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
			menu.setHeaderTitle(mArrList.get(pos).getJoinPNameNorm());
			menu.add(0, 1, 0, "삭제");
			menu.add(0, 2, 0, "상품정보");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    // Stored so that the cached delete dialog and succedDel act on this row.
	    mListCurPos = info.position;

	    switch (item.getItemId()) {
	        case 1:
	            showDialog(DLG_DEL_ITEM);
	            return true;
	        case 2:
	            startActOnProdDetail(mListCurPos);
	            return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_DEL_ITEM:
			return new AlertDialog.Builder(this)
				.setTitle("삭제")
				.setMessage("정말 삭제하시겠습니까?")
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the row's server key, not its list position. The row leaves the
						// list only after DelTask sees a success reply.
						new DelTask().execute(String.valueOf(mArrList.get(mListCurPos).code));
					}
				})
				.setNegativeButton("아니오", null)
				.create();
		case DLG_NEWSLIP:
			return new AlertDialog.Builder(this)
				.setTitle("새전표")
				.setMessage("정말 새전표를 입력하시겠습니까?")
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearScreen();
					}
				})
				.setNegativeButton("아니오", null)
				.create();

		case DLG_PRINT:
			String msg;
			if (m_IsPrintSel == false) {
				msg = "정말 전체 인쇄하시겠습니까?";
			} else {
				msg = "정말 선택한(" + String.valueOf(m_checkedIndexes.size()) + "건) 자료만 인쇄하시겠습니까?";
			}

			return new AlertDialog.Builder(this)
					.setTitle("인쇄")
					.setMessage(msg)
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startPrint();
						}
					})
					.setNegativeButton("아니오", null)
					.create();
		}

		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored for every request code. During a multi-select chain this
		// leaves mMultiIndex unchanged until the next ACT_FIND_PROD result resets it.
		if (resultCode == Activity.RESULT_CANCELED) return;
		
		switch (requestCode) {

		case ACT_PROD_ADD:
			TblStockMove tblmv = (TblStockMove) data.getExtras().getParcelable("tblstockmove");
			Boolean isSameExisted = data.getBooleanExtra("is_same_existed", false);
			// The add screen reports that it updated a row that already existed, as offered by
			// startActOnAdd when sale_samepcode_sum is on. That row is found by its server code
			// and only its quantities are copied.
			if (isSameExisted) {
				// 신규일 경우 있는 행 변경, 
				for (int i = 0; i < mArrList.size(); i++) {
					StockMoveEditMainItem selitm = mArrList.get(i);
					if (selitm.code == tblmv.code) {
						selitm.qnt = tblmv.qnt;
						selitm.boxqnt = tblmv.boxqnt;
						selitm.piceqnt = tblmv.piceqnt;
						mListAdapt.notifyDataSetChanged();
						mLstvMain.setSelection(i);
						break;
					}
				}	
			} else {
				// A new row is appended and scrolled into view.
				StockMoveEditMainItem newitm = new  StockMoveEditMainItem(
					tblmv.code, tblmv.pcode, tblmv.pname, tblmv.pnorm,
					tblmv.qnt, tblmv.boxqnt, tblmv.piceqnt);
				mArrList.add(newitm);
				mListAdapt.notifyDataSetChanged();
				mLstvMain.setSelection(mArrList.size()-1);
			}
			refreshTotal();
			
			// 다중선택
			if (mMultiIndex != -1) {
				mMultiIndex++;
				if (mMultiIndex < mSelectedProds.length) {
					startActOnAdd((TblProd)mSelectedProds[mMultiIndex], 0, true);
				} else {
					mMultiIndex = -1;
					mSelectedProds = null;
				}
			}
			break;

		case ACT_PROD_EDIT:
			// Edit results apply to the row chosen in startActOnEdit. Without one there is nothing
			// to update or remove.
			if (mListCurPos == -1) {
				Toast.makeText(getApplicationContext(),
						"ERR: INVALID_POSITION " + Integer.toString(mListCurPos),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				tblmv = (TblStockMove) data.getExtras().getParcelable("tblstockmove");
				StockMoveEditMainItem itm = mArrList.get(mListCurPos);
				itm.prodName = tblmv.pname;
				itm.prodNorm = tblmv.pnorm;
				itm.qnt = tblmv.qnt;
				itm.boxqnt = tblmv.boxqnt;
				itm.piceqnt = tblmv.piceqnt;
				mListAdapt.notifyDataSetChanged();
			} else if (resultCode == 1) {
				mArrList.remove(mListCurPos);
				mListAdapt.notifyDataSetChanged();
			}
			refreshTotal();
			break;

		case ACT_FIND_PROD:
			// Multi-select returns an array. The first product opens here and the rest follow one
			// at a time from the ACT_PROD_ADD branch.
			if (data.getBooleanExtra("multi_selected", false)) {
				mSelectedProds = data.getExtras().getParcelableArray("tblprod_multi");
				mMultiIndex = 0;
				TblProd tblp = (TblProd) mSelectedProds[mMultiIndex];
				startActOnAdd(tblp, data.getIntExtra("barcodetype", 0), true);
			} else {
				mSelectedProds = null;
				mMultiIndex = -1;
				TblProd tblp = (TblProd) data.getExtras().getParcelable("tblprod");
				startActOnAdd(tblp, data.getIntExtra("barcodetype", 0), false);
			}
			break;

		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				initPrintDevice();
			} else {
				Toast.makeText(this, "블루투스 장치에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	
	/**
	 * Ignored while searchEnable is false, which the scroll listener sets during a fling.
	 */
	public void mOnClick(View v) {
		if (searchEnable == false) return;
		switch (v.getId()) {
		case R.id.btn_find_prod:
			startActOnFindProd();
			break;
		case R.id.btn_ok:
			// Compares positions, which is valid only because both spinners share one adapter, as
			// set up in initViews.
			if (mSpinSHouseOut.getSelectedItemPosition() == mSpinSHouseIn.getSelectedItemPosition()) {
				ViewUtil.msgBox(this, "동일한 입고/출고 창고로 재고이동을 할 수 없습니다.");
				return;
			}
			// Resets paging before the query, so the list is rebuilt from offset 0 rather than
			// appended to.
			iniTotAmt();
			queryList();
			break;
			
		case R.id.btn_new:
			// Asks for confirmation only when there are rows that would be cleared. An empty list
			// is cleared straight away.
			if (mArrList.size() != 0)
				showDialog(DLG_NEWSLIP);
			else {
				Toast.makeText(getApplicationContext(), "이미 새전표 상태입니다.",
						Toast.LENGTH_LONG).show();
				clearScreen();
			}
			break;
		case R.id.btn_statement:
			// 전표출력  || 전체, 선택 출력
			CheckPrintSelectYn();
			removeDialog(DLG_PRINT);
			showDialog(DLG_PRINT);
			break;
		case R.id.title_right_text : // Use Scanner
			if( myapp.isUseScanner() ) {
				myapp.scannerConnect(false);
				barcodeStausImageChange();
			}
			break;

		}
	}

	/**
	 * Sets print-selected mode only when the adapter reports at least one checked row. A null or
	 * empty result means the whole list is printed.
	 */
	private void CheckPrintSelectYn() {
		m_checkedIndexes = null;

		m_checkedIndexes = mListAdapt.getCheckedPositions();
		int count_chechedItem = (m_checkedIndexes == null) ? 0 : m_checkedIndexes.size();

		if (count_chechedItem <= 0) {
			m_IsPrintSel = false;
		} else {
			m_IsPrintSel = true;
		}
	}

	/**
	 * Switches between not-arrived and arrived plan rows. Only plan mode adds the ismoved filter
	 * in LoadTask, but every click reloads from offset 0.
	 */
	public void onRadioButtonClicked(View view) {
		switch(view.getId()) {
		case R.id.rbtn_arrive_before:
			mIsArrive = false;
			break;
		case R.id.rbtn_arrive_after:
			mIsArrive = true;
			break;			
		}
		iniTotAmt();
		queryList();
	}
	
	/**
	 * When sale_samepcode_sum is on, the first row with the same product code is sent along so the
	 * add screen can merge into it. isAutoSave is true for each product of a multi-select chain.
	 */
	private void startActOnAdd(TblProd prod, int type, boolean isAutoSave) {
		Boolean isSameExisted = false;
		char chrMode = 'A';
		int existedCode = 0;
		double existedQnt = 0, existedBox = 0, existedPice = 0;

		if (mArrList.size() > 0 && mSharePref.getBoolean("sale_samepcode_sum", false)) {
			for (int i = 0; i < mArrList.size(); i++) {
				StockMoveEditMainItem itm = mArrList.get(i);
				if (itm.pcode.equals(prod.code)) {
					isSameExisted = true;
					existedCode = itm.code;
					existedQnt = itm.qnt;
					existedBox = itm.boxqnt;
					existedPice = itm.piceqnt;
					break;
				}
			}
		}
		
		// The add screen always opens in mode 'A' with the current date and both storehouse codes.
		// Its result comes back as ACT_PROD_ADD.
		Intent i = new Intent(this, StockMoveEditProdAct.class);
		i.putExtra("saveMode", chrMode);
		i.putExtra("is_planmode", mIsPlanMode);
		i.putExtra("is_same_existed", isSameExisted);
		if (isSameExisted) {
			i.putExtra("existed_code", existedCode);
			i.putExtra("existed_qnt", existedQnt);
			i.putExtra("existed_box", existedBox);
			i.putExtra("existed_pice", existedPice);
		}
		i.putExtra("dealdate", mTxtDate.getText().toString()); // 이동일자
		i.putExtra("scode_o", ViewUtil.getSpinTextCode(myapp, mSpinSHouseOut));
		i.putExtra("scode_i", ViewUtil.getSpinTextCode(myapp, mSpinSHouseIn));

		i.putExtra("tblprod", prod);
		i.putExtra("barcodetype", type);
		i.putExtra("is_autosave", isAutoSave);
		
		startActivityForResult(i, ACT_PROD_ADD);
	}
	
	/**
	 * Records the position before launching, because the ACT_PROD_EDIT result uses it to update or
	 * remove the row.
	 */
	private void startActOnEdit(int pos) {
		mListCurPos = pos;
		Intent i = new Intent(this, StockMoveEditProdAct.class);
		i.putExtra("saveMode", 'E');
		i.putExtra("is_planmode", mIsPlanMode);
		i.putExtra("slipcode", mArrList.get(pos).code);
		i.putExtra("dealdate", mTxtDate.getText().toString());
		i.putExtra("sthouse", ViewUtil.getSpinTextCode(myapp, mSpinSHouseOut));
		startActivityForResult(i, ACT_PROD_EDIT);
	}
	
	/**
	 * The typed text is passed only when the field has no tag. The outgoing storehouse code is
	 * passed as an Integer so the search can show stock for that storehouse.
	 */
	private void startActOnFindProd() {
		Intent i = new Intent(this, ProdFindAct.class);
		if (mEdtPName.getTag() == null)
			i.putExtra("input_str", mEdtPName.getText().toString());
		i.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
		i.putExtra("get_fulldata", true);
		i.putExtra("multi_select", mSharePref.getBoolean("sale_multiprod", false));
		i.putExtra("showstock", mSharePref.getBoolean("sale_show_stock", false));
		i.putExtra("sthouse", Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouseOut)));
		i.putExtra("bizmode", 1);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(i, ACT_FIND_PROD);
	}
	
	private void startActOnProdDetail(int position) {
		Intent i = new Intent(getApplicationContext(), ProdDetailAct.class);
		i.putExtra("pcode", mArrList.get(position).pcode);
		i.putExtra("saveMode",'V');
		startActivity(i);
	}
	
	private void startActOnProdList() {
		Intent i = new Intent(getApplicationContext(), ProdListAct.class);
		startActivity(i);
	}
	// util
	private void enableLayout(boolean isEnabled) {
		mEnabledLayout = isEnabled; 
		mSpinSHouseOut.setEnabled(!isEnabled);
		mSpinSHouseIn.setEnabled(!isEnabled);
		int v = isEnabled ? View.VISIBLE : View.INVISIBLE;
		if (isEnabled) {
			mLayoutOk.setVisibility(View.GONE);
		} else {
			mLayoutOk.setVisibility(View.VISIBLE);
		}
		
		if (!mIsArrive ) {
			mLayoutFindProd.setVisibility(v);
		} else {
			mLayoutFindProd.setVisibility(View.GONE);
		}
		mLayoutListHead.setVisibility(v);
		mLayoutBtns.setVisibility(v);
		mLstvMain.setVisibility(v);
		if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
			mLayoutTot.setVisibility(v);
		}
		if (mIsPlanMode)
			mLayoutArrive.setVisibility(v);
		else 
			mLayoutArrive.setVisibility(View.GONE);
	}

	/**
	 * Returns to a blank slip with today's date and an unlocked header. Paging is not reset here,
	 * but btn_ok calls iniTotAmt before loading again.
	 */
	private void clearScreen() {
		((RadioButton) findViewById(R.id.rbtn_arrive_before)).setChecked(true);
		mIsArrive = false;
		mTxtDate.setText(DateTimeUtil.getToDay());
		mSpinSHouseOut.setEnabled(true);
		mSpinSHouseIn.setEnabled(true);
		enableLayout(false);
		if (mArrList.size() != 0) {
			mListCurPos = -1;
			mArrList.clear();
			mListAdapt.notifyDataSetChanged();
		}
	}
	
	/**
	 * Locks the header before the task starts. LoadTask reads the spinners and mIsArrive while it
	 * runs, and disabled spinners keep those values fixed.
	 */
	private void queryList() {
		enableLayout(true);
		mEdtPName.requestFocus();
		new LoadTask().execute();
	}
	
	/**
	 * If Bluetooth is off, the system enable request runs first and its REQUEST_ENABLE_BT result
	 * calls initPrintDevice.
	 */
	private void initBluetoothConnection() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "블루투스를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intent, REQUEST_ENABLE_BT);
			} else {
				initPrintDevice();
			}
		}
	}
	
	/**
	 * Chooses the print route from the printer_kind preference; an unknown value only shows a
	 * toast.
	 */
	private void initPrintDevice() {
		// 장치 정보 가져오기
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
		mDeviceKind = setting.getString("printer_kind", "none");
		if (mDeviceKind.equals("kis2000")) {
			startKisService();
		} else if(mDeviceKind.equals("woosim")){
			startWoosimService();
		} else {
			Toast.makeText(this, "영수증 프린터가 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void startKisService() {
	    // PrinterClose runs whether printKis succeeds or fails, but not when opening fails.
	    if (!myapp.PrinterOpen()) return;

	    boolean ret = printKis(); // 출력하기
	    if (ret) {
	        Toast.makeText(getApplicationContext(), getString(R.string.succ_print),
	                Toast.LENGTH_SHORT).show();
	    } else {
	        Toast.makeText(getApplicationContext(), "인쇄도중 오류가 발생했습니다.",
	                Toast.LENGTH_SHORT).show();
	    }

	    // 종료하기
	    myapp.PrinterClose();
	 }
	
	/**
	 * Builds 32-column text, with widths 3+1+20+1+7 in the numbered layout and 24+1+7 in the plain
	 * one. It sends the text every 15 rows with a 1.5 s pause. For 32 rows, chunks go out after
	 * the 15th and 30th rows, and the last 2 rows go out with the footer. A failed chunk stops the
	 * whole print.
	 */
	private boolean printKis() {
		
		String temp = "";
		
		temp+= myapp.mPrinter.C_TITLE("재고이동 내역\n\n");
		temp+= "인쇄일시: " + DateTimeUtil.getNowDateTime() + "\n";
		temp+= myapp.mPrinter.LINE1();
		temp+= PrintUtil.KorLeft("출고창고 : " + ViewUtil.getSpinTextName(mSpinSHouseOut), 32) + "\n";
		temp+= PrintUtil.KorLeft("입고창고 : " + ViewUtil.getSpinTextName(mSpinSHouseIn), 32) + "\n";
		temp+= PrintUtil.KorLeft("이동일자 : " + mTxtDate.getText().toString(), 32) + "\n";
		temp+= PrintUtil.KorRPad("처 리 자 : "+ myapp.getEmpName(), 32) + "\n"; 
		temp+= myapp.mPrinter.LINE1();
		// headColumns
		if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
			temp+= myapp.mPrinter.C_BO("순번 상품명(규격)           수량\n");
		} else {
			temp+= myapp.mPrinter.C_BO("상품명(규격)               수량\n");
		}
		temp+= myapp.mPrinter.LINE1();
		
        int totQnt = 0;
        int cntItem = 0;
		
		if (m_IsPrintSel == false) {
			for (int i = 0; i < mArrList.size(); i++) {
				StockMoveEditMainItem itm = mArrList.get(i);
				
				if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
					temp+= String.format("%s %s %s\n",
						PrintUtil.KorRPad(String.valueOf( (i + 1)), 3),
						PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 20),
						PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
				} else {
					temp+= String.format("%s %s\n",
						PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 24),
						PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
				}
				totQnt += itm.qnt;
				cntItem++;
				
				// 15건마다 나누어 출력
				if ((i % 15) == 14) {
					try {
						temp = temp.replace("\\", " ");
						if (!myapp.mPrinter.printText(temp, getApplicationContext())) {
							return false;
						}

						Thread.sleep(1500);
						temp = "";
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}			
			}
		} else {
			// In selected mode the row number printed is the position within the selection, not
			// within the list.
			for(int i = 0 ; i < m_checkedIndexes.size() ; i++) {
				int index = m_checkedIndexes.get(i);

				StockMoveEditMainItem itm = mArrList.get(index);

				if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
					temp+= String.format("%s %s %s\n",
						PrintUtil.KorRPad(String.valueOf( (i + 1)), 3),
						PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 20),
						PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
				} else {
					temp+= String.format("%s %s\n",
						PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 24),
						PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
				}
				totQnt += itm.qnt;
				cntItem++;

				// 15건마다 나누어 출력
				if ((i % 15) == 14) {
					try {
						temp = temp.replace("\\", " ");
						if (!myapp.mPrinter.printText(temp, getApplicationContext())) {
							return false;
						}

						Thread.sleep(1500);
						temp = "";
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		temp+= myapp.mPrinter.LINE1();
		if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
			temp+= "총수량: " + PrintUtil.NumPad(totQnt, 24, myapp.getQntDecNum()) + "\n";
		}

		temp+= "총건수: " + PrintUtil.NumPad(cntItem, 21, myapp.getQntDecNum()) + " 건\n";
		temp+= myapp.mPrinter.LINE1();
		temp+= myapp.mPrinter.CUT_SPC();
		// 출력하기
		if (!myapp.mPrinter.printText(temp, this)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Message 1 starts printWoosim, 2 shows a connection failure toast, and 4 hands the received
	 * bytes and their length to mWoosim.processRcvData.
	 */
	Handler mWoosimHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				printWoosim(); // 출력하기
				break;
			case 2:
				Toast.makeText(StockMoveEditAct.this, "우심 단말기 연결에 실패하였습니다.",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				mWoosim.processRcvData((byte[])msg.obj, msg.arg1);
				break;
			}
		}
	};

	/**
	 * Tries every paired device whose lower-cased name contains mDeviceKind, but only acts while
	 * the manager reports state 0. Printing then starts from message 1 on mWoosimHandler.
	 */
	private void startWoosimService() {
		mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
		mWoosim = new WoosimService(mWoosimHandler);
		// 페어링된 장치 목록에서
		for(BluetoothDevice bd : mBluetoothAdapter.getBondedDevices()) {
			// 이름에 DEVICE_KIND가 포함되면 연결을 수행한다.
			if( bd.getName() != null && bd.getName().toLowerCase().contains(mDeviceKind) ) { 
				if( mPrintService.getState() == 0) {
					mPrintService.start(); // 서비스 시작
					mPrintService.connect(mBluetoothAdapter.getRemoteDevice(bd.getAddress()), true);
				}
			}
		}
	}
	
	/**
	 * Each section goes out as its own command buffer so the title can use double-size bold text.
	 * The manager is stopped after the footer.
	 */
	private void printWoosim() {
		
		// 제목
		printWoosimMsgLine(true, false, false, ALIGNMENT_CENTER, 2, 2, "재고이동 내역\n\n");
		// 프린트일시
		String temp = "인쇄일시: " + DateTimeUtil.getNowDateTime() + "\n";
		temp+= "--------------------------------\n";
		temp+= PrintUtil.KorLeft("출고창고 : " + ViewUtil.getSpinTextName(mSpinSHouseOut), 32) + "\n";
		temp+= PrintUtil.KorLeft("입고창고 : " + ViewUtil.getSpinTextName(mSpinSHouseIn), 32) + "\n";
		temp+= PrintUtil.KorLeft("이동일자 : " + mTxtDate.getText().toString(), 32) + "\n";
		temp+= PrintUtil.KorRPad("처 리 자 : "+ myapp.getEmpName(), 32) + "\n"; 
		temp+= "--------------------------------";
		printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, 1, 1, temp);
		
		// headColumns
		if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
			temp = "순번 상품명(규격)           수량";
		} else {
			temp = "상품명(규격)                수량";
		}
		printWoosimMsgLine(true, false, false, ALIGNMENT_LEFT, 1, 1, temp);
		
		temp = "--------------------------------";
		printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, 1, 1, temp);
		
		int totQnt = 0;
		int cntItem = 0;
		if (m_IsPrintSel == false) {
			for (int i = 0; i < mArrList.size(); i++) {
				cntItem++;
				StockMoveEditMainItem itm = mArrList.get(i);
				if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
					temp = String.format("%s %s %s",
						PrintUtil.KorRPad(String.valueOf( (i + 1)), 3),
						PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 20),
						PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
				} else {
					temp = String.format("%s %s",
						PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 24),
						PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
				}
				printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, 1, 1, temp);
				totQnt += itm.qnt;
			}
		} else {
			for ( int i =0 ; i < m_checkedIndexes.size(); i++) {
				cntItem++;
				int index = m_checkedIndexes.get(i);
				StockMoveEditMainItem itm = mArrList.get(index);
				if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
					temp = String.format("%s %s %s",
						PrintUtil.KorRPad(String.valueOf( (i + 1)), 3),
						PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 20),
						PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
				} else {
					temp = String.format("%s %s",
						PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 24),
						PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
				}
				printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, 1, 1, temp);
				totQnt += itm.qnt;
			}
		
		}
		temp = "--------------------------------\n";
		if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
			temp+= "총수량: " + PrintUtil.NumPad(totQnt, 24, myapp.getQntDecNum()) + "\n";
		}
		
		temp+= "총건수: " + PrintUtil.NumPad(cntItem, 21, myapp.getQntDecNum()) + " 건\n"; 
		temp+= "--------------------------------\n";
		printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, 1, 1, temp + "\n\n");
		mPrintService.stop();
	}

	/**
	 * Each buffer is style, then alignment, then EUC-KR text, then the print command. If the
	 * encoding is unsupported, the buffer is sent without the text.
	 */
	private void printWoosimMsgLine(boolean bold, boolean us, boolean inv, int alignment, int width, int height, String msg) {
		ByteArrayBuffer data = new ByteArrayBuffer(1024);
		byte[] style = WoosimCmd.setTextStyle(bold, us, inv, width, height);
		byte[] d = WoosimCmd.printData();
		byte[] align;
		switch (alignment) {
		case ALIGNMENT_LEFT: align = WoosimCmd.setTextAlign(0); break; 
		case ALIGNMENT_CENTER: align = WoosimCmd.setTextAlign(1); break;
		case ALIGNMENT_RIGHT: align = WoosimCmd.setTextAlign(2); break;
		default:
			align = WoosimCmd.setTextAlign(0); break;
		}
		data.append(style, 0, style.length);
		data.append(align, 0, align.length);
		try {
			data.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		data.append(d, 0, d.length);
		woosimSendData(data.toByteArray()); // 출력하기
	}

	/**
	 * Sends only while the manager reports state 3. Every buffer is preceded by initPrinter and
	 * followed by a 200 ms pause.
	 */
	private void woosimSendData(byte[] msg) {
		// Check that we're actually connected before trying printing
		if (mPrintService.getState() != 3) {
			return;
		}
		// Check that there's actually something to send
		if (msg.length == 0) return;
		try {
			mPrintService.write(WoosimCmd.initPrinter());	// 프린터 초기화
			mPrintService.write(msg);
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs only after the server confirms the delete. It removes the row at mListCurPos, which the
	 * delete dialog targeted.
	 */
	private void succedDel() {
		Toast.makeText(getApplicationContext(), getString(R.string.succ_del),
				Toast.LENGTH_SHORT).show();
		
		mArrList.remove(mListCurPos);
		mListAdapt.notifyDataSetChanged();
		refreshTotal();		
	}
	
	/**
	 * Sums qnt over all rows. Rows of 2.5 and 3 show a count of 2 and a total of 5.5, padded to
	 * width 5 with getQntDecNum decimals.
	 */
	private void refreshTotal() {
		double dtot = 0;
		for (int i = 0; i < mArrList.size(); i++)
			dtot += mArrList.get(i).qnt;
		mTxtNum.setText(String.valueOf(mArrList.size()));
		mTxtTot.setText(PrintUtil.NumPad(dtot, 5, myapp.getQntDecNum()));
	}
	
	/**
	 * On an emulator this always returns true. Elsewhere it needs an adapter that is on or turning
	 * on, so onStart creates no printer device when Bluetooth is off.
	 */
	private Boolean checkBluetoothAdapter() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// bluetoot 지원여부 판단
		if (!myapp.isAndroidEmulator()) {
			if (mBluetoothAdapter == null) {
				return false;
			}
			int btstate = mBluetoothAdapter.getState();

			if (btstate != BluetoothAdapter.STATE_TURNING_ON && btstate != BluetoothAdapter.STATE_ON) {
				return false;
			}
		}

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!checkBluetoothAdapter()) {
			return;
		}

		if (m_device == null ) {
			m_device = IDevice.CreateInstance(this, mSharePref.getString("printer_kind", "none"), 257, new IDeviceListener() {
				@Override
				public Activity onRequestActivity() {
					return null;
				}

				@Override
				public void onChangedState(int state) {
					switch (state) {
						case 0:
							break;

						case 1:
							StockMoveEditAct.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(StockMoveEditAct.this, "영수증 출력 준비가 완료되었습니다.", Toast.LENGTH_LONG).show();
								}
							});
							break;

						case 4:
							StockMoveEditAct.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(StockMoveEditAct.this, "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.", Toast.LENGTH_LONG).show();
								}
							});
							break;

						case 5:
							StockMoveEditAct.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(StockMoveEditAct.this, "프린터가 감지되지 않습니다.", Toast.LENGTH_LONG).show();
								}
							});
							break;

						case 6:
							StockMoveEditAct.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(StockMoveEditAct.this, "프린터가 응답하지 않아 출력이 되지 않습니다.", Toast.LENGTH_LONG).show();
								}
							});
							break;

						default:
							StockMoveEditAct.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(StockMoveEditAct.this, "알 수 없는 이유로 카드리더기 연결에 실패하였습니다.", Toast.LENGTH_LONG).show();
								}
							});
							break;
					}
				}

				@Override
				public void onReadCard(String cardNumber) {
				}
			});
		}

		if (m_device != null) m_device.start();
	}

	/**
	 * Created in onStart and used by startPrint and PrintTask. It stays null when Bluetooth is
	 * unavailable or CreateInstance returns null.
	 */
	IDevice m_device = null;

	@Override
	protected void onStop() {
		super.onStop();
		if (m_device != null) m_device.stop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.stock_move_main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mnuitem1:
			startActOnProdList();
			break;
		default:
			Toast.makeText(getApplicationContext(), "개발예정...",
					Toast.LENGTH_SHORT).show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The header values are captured on the UI thread and passed as strings. The selection flag
	 * travels as "true" or "false", and the selected count as text.
	 */
	private void startPrint() {
		if (m_device != null) {
			if (m_device.getState() == 1) {
				Toast.makeText(this, "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.",
						Toast.LENGTH_SHORT).show();
				new PrintTask().execute(
						ViewUtil.getSpinTextName(mSpinSHouseOut),
						ViewUtil.getSpinTextName(mSpinSHouseIn),
						mTxtDate.getText().toString(),
						myapp.getEmpName(),
						String.valueOf(m_IsPrintSel),
						String.valueOf(m_checkedIndexes.size()));
			} else {
				Toast.makeText(this, "영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.",
						Toast.LENGTH_SHORT).show();
				// A device that is not in state 1 is restarted instead of printed to. The user
				// must choose print again once the ready toast appears.
				m_device.start();
			}
		} else {
			Toast.makeText(this, "영수증 프린터가 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	//=====================================================================
	//                          Listeners
	//.....................................................................
	AdapterView.OnItemClickListener mItemClickListener =
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Rows in the arrived view cannot be opened for editing.
					if (mIsArrive)
						return;
					startActOnEdit(position);
				}
			};
	
	private AdapterView.OnItemSelectedListener mFindTypeSelectedListener =
			new AdapterView.OnItemSelectedListener() {
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences.Editor editor = mSharePref.edit();
		// commit() writes the choice at once, and initViews restores it the next time the screen
		// opens.
		editor.putInt("stockmoveedit_prodtype_index", position);
		editor.commit();
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
 };

	TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	
	        	// Any IME action above 0 starts a search. Returning false lets the default action
	        	// handling continue.
	        	if (actionId > 0) {
	        		switch (v.getId()) {	        	
	        		case R.id.txt_prod_name: // find prod goodsstock
	        			startActOnFindProd();
	        			break;
	        		}
	        	}
	            return false;
	        }
	    };
	
	View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Parses the yyyy-MM-dd text. The month is made zero-based because DatePickerDialog
			// expects that.
			int year = Integer.parseInt(mTxtDate.getText().toString().substring(0,4));
			int month = Integer.parseInt(mTxtDate.getText().toString().substring(5,7)) - 1;
			int day = Integer.parseInt(mTxtDate.getText().toString().substring(8,10));
			DatePickerDialog pickerDialog = new DatePickerDialog(StockMoveEditAct.this, setToCalendar, year, month, day);
			pickerDialog.show();
		}
 	};
 	
 	DatePickerDialog.OnDateSetListener setToCalendar = new DatePickerDialog.OnDateSetListener() {  
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {  
			// Turns the picker's zero-based month back into a padded yyyy-MM-dd string that
			// dateClick can parse again.
			String date = new StringBuffer() //
				.append(String.format("%04d", year)).append("-")
				.append(String.format("%02d", month + 1)).append("-")
				.append(String.format("%02d", dayOfMonth)).toString();
			mTxtDate.setText(date);}  
	};

	// 페이지 단위 추가조회를 위한 스크롤 리스너
	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 현재 스크롤이 가장 하단인지 확인
			isLoading = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A new page loads only when the list settles at the bottom and no dialog-showing load
			// is running. After searchEndFlag is set, loads still run, but without the progress
			// dialog or scroll lock.
			if(isLoading && (scrollState == SCROLL_STATE_IDLE) && mOnScrollFlag) {
				searchEnable = true;
				setRequestData();
			} else if(scrollState == SCROLL_STATE_FLING) {
				searchEnable = false;
			} else {
				searchEnable = true;
			}
		}

		private void setRequestData() {
			queryList();
		}
	};

	//=====================================================================
	//                           Tasks
	//.....................................................................
	private class LoadTask extends AsyncTask<String, Void, Boolean> {
		private String m_date;
		private ArrayList<StockMoveEditMainItem> m_items = new ArrayList<StockMoveEditMainItem>();
		
		@Override
		protected void onPreExecute() {
			// The dialog and scroll lock apply only while more pages are expected. Once
			// searchEndFlag is set, further loads run silently.
			if (searchEndFlag == false) {
				mProgDiag.show();
				mOnScrollFlag = false;
			}
			
			// Any earlier row choice is dropped because rows are being added.
			mListCurPos = -1;
			m_date = mTxtDate.getText().toString();
		}
		
		@Override
		protected Boolean doInBackground(String... sParams) {
// Single quotes in the date are doubled. Both office codes must equal the user's own office.
String optWhere = " where s.dealdate='" + m_date.replace("'", "''") + "'"
				
				+ " and s.ocode_o=" + myapp.getOfcCode()
				+ " and s.ocode_i=" + myapp.getOfcCode()
			    + " and s.scode_o=" + ViewUtil.getSpinTextCode(myapp, mSpinSHouseOut)
			    + " and s.scode_i=" + ViewUtil.getSpinTextCode(myapp, mSpinSHouseIn);

// Boolean.compareTo(false) gives 1 for arrived and 0 for not arrived, so the filter compares
// ismoved with 1 or 0.
if (mIsPlanMode) {
	optWhere += " and s.ismoved= " + Boolean.valueOf(mIsArrive).compareTo(false);
}
			    
if (myapp.isAdmin() == false)	// 관리자가 아니면 본인 자료만
				optWhere += " and s.data_updater='" + String.valueOf(myapp.getEmpCode()).replace("'", "''") + "'";
			    
		String sql = "SELECT s.nidx,s.pcode,s.qty,s.qty_box,s.qty_ea,p.name AS pname,p.norm AS pnorm,p.name AS pname,p.norm AS pnorm from " + mTableName
			    + " s inner join product_m p on s.pcode = p.code"
				+ optWhere	+ " order by s.nidx";
		
			// For example, the second page sends "limit 500,500".
			JSONArray jarr = WebUtil.getJSArraySQL(sql + " limit " + mLimitStart + "," + mItemCount);
			// onPostExecute does not read this result, so a failed fetch adds no rows, just like
			// an empty page.
			if (jarr == null) {
				return false;
			}

			try {
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jobj = jarr.getJSONObject(i);

					StockMoveEditMainItem itm = new StockMoveEditMainItem(
							jobj.getInt("nidx"),
							jobj.getString("pcode"),
							jobj.getString("pname"),
							jobj.getString("pnorm"),
							jobj.getDouble("qty"),
							jobj.getDouble("qty_box"),
							jobj.getDouble("qty_ea")
					);

					m_items.add(itm);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				final String errMsg = e.getMessage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "통신오류!\n" + errMsg,
								Toast.LENGTH_LONG).show();
					}
				});
			}


			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The end is detected by comparing the offset before it grows with the row count. If
			// the first page returns 120 rows, 0 > 120 is false and the offset becomes 500. The
			// next scroll load adds nothing, 500 > 120 holds, and searchEndFlag is set.
			mArrList.addAll(m_items);
			if (mArrList.size() == 0)
				Toast.makeText(getApplicationContext(),
						"금일 해당 내역이 한건도 없습니다.", Toast.LENGTH_LONG).show();
			else if (mLimitStart > mArrList.size()) {
				Toast.makeText(getApplicationContext(),
						"마지막 자료 입니다.", Toast.LENGTH_LONG).show();
				searchEndFlag = true;
			}
			mListAdapt.notifyDataSetChanged();
			refreshTotal();
			mLimitStart += mItemCount;
			mOnScrollFlag = true;
			
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}
	}
	
	/**
	 * Deletes one row on the server with the script for the current mode. A reply starting "[ok]"
	 * removes the row locally; any other reply is shown as the error text.
	 */
	private class DelTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}
		@Override
		protected String doInBackground(String... sParams) {
			String[] params = {sParams[0]}; // stockmove code
			String sql = "sql_stock_move_del.php";
			if (mIsPlanMode) {
				sql = "sql_stock_moveplan_del.php";
			}
			return WebUtil.getSqlFunc(sql, params);
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				if (result.startsWith("[ok]")) {
					succedDel();
				} else {
					new AlertDialog.Builder(StockMoveEditAct.this)
						.setTitle("처리실패").setMessage(result)
						.setPositiveButton("확인", null)
						.show();
				}
			} finally {
				// The finally block closes the progress dialog on both success and failure.
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
			}
		}
	}
	
	/**
	 * Prints through m_device in the background. Parameters in order: outgoing name, incoming
	 * name, date, employee name, the selection flag and the selected count. doInBackground always
	 * returns null, and onPostExecute only closes the dialog.
	 */
	private class PrintTask extends AsyncTask<String, Void, Boolean> {
		private StringBuffer m_stringBuffer;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_stringBuffer = new StringBuffer();
			mProgDiag.setTitle("영수증"); //dialog 제목
			mProgDiag.setMessage("영수증 출력중입니다.");
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			//제목
			m_device.setFontStyle(true,true,false,2,2,20);
			if (mIsPlanMode) {
				m_device.print("재고이동계획\n");
			} else {
				m_device.print("재고이동 내역\n");
			}
			m_device.resetFontStyle();

			//인쇄일시
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
			String time = sdfNow.format(new Date());

			m_stringBuffer.append("인쇄 일시 : ").append(time);
			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);
			m_stringBuffer.delete(0, m_stringBuffer.length());

			//처리 항목
			m_stringBuffer.append("출고창고 : ").append(strings[0] + "\n");
			m_stringBuffer.append("입고창고 : ").append(strings[1] + "\n");
			m_stringBuffer.append("이동일자 : ").append(strings[2] + "\n");
			m_stringBuffer.append("처 리 자 : ").append(strings[3]);

			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);
			m_stringBuffer.delete(0, m_stringBuffer.length());

			//headColumns
			if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
				m_stringBuffer.append("순번 상품명(규격)           수량");
			} else {
				m_stringBuffer.append("상품명(규격)               수량");
			}
			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);
			m_stringBuffer.delete(0, m_stringBuffer.length());

			double totQnt = 0;
			int cntItem = 0;


			// In the numbered layout, rows build up in m_stringBuffer with no line breaks and go
			// out in the single print after the loop. In the plain layout, each row is printed and
			// cleared at once.
			if (strings[4].equals("true") == false) {
				for (int i = 0; i < mArrList.size(); i++) {
					cntItem++;
					StockMoveEditMainItem itm = mArrList.get(i);
					if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
						m_stringBuffer.append(PrintUtil.KorRPad(String.valueOf((i + 1)), 3));
						m_stringBuffer.append(PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 22));
						m_stringBuffer.append(PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
					} else {
						m_stringBuffer.append(PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 25));
						m_stringBuffer.append(PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
						m_device.print(m_stringBuffer.toString());
						m_stringBuffer.delete(0, m_stringBuffer.length());
					}
					totQnt += itm.qnt;
				}
			} else {
				// The loop bound is the count captured when the task started, while the indexes
				// come from m_checkedIndexes.
				for ( int i =0 ; i < Integer.parseInt(strings[5]); i++) {
					cntItem++;
					int index = m_checkedIndexes.get(i);
					StockMoveEditMainItem itm = mArrList.get(index);
					if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
						m_stringBuffer.append(PrintUtil.KorRPad(String.valueOf( (i + 1)), 3));
						m_stringBuffer.append(PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 22));
						m_stringBuffer.append(PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
					} else {
						m_stringBuffer.append(PrintUtil.KorRPad(BizRule.joinPNameNorm(itm.prodName, itm.prodNorm), 25));
						m_stringBuffer.append(PrintUtil.NumPad(itm.qnt, 7, myapp.getQntDecNum()));
					}
					totQnt += itm.qnt;
				}
			}

			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);
			m_stringBuffer.delete(0, m_stringBuffer.length());

			if (mSharePref.getBoolean("is_show_stock_move_total_layout", false)) {
				m_stringBuffer.append("총수량: " + PrintUtil.NumPad(totQnt, 24, myapp.getQntDecNum()) + "\n");
			}
			// The count passes through the same NumPad used for quantities, so it uses the
			// quantity decimal setting.
			m_stringBuffer.append("총건수: " + PrintUtil.NumPad(cntItem, 21, myapp.getQntDecNum()) + " 건");
			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);

			m_device.print("\n\n");
			m_stringBuffer.delete(0, m_stringBuffer.length());
			// flush sends any output still buffered in the device before the task ends.
			m_device.flush();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			super.onPostExecute(b);
			// progress dialog 기능이 끝나면  out
			if ((mProgDiag != null) && mProgDiag.isShowing()) {
				mProgDiag.dismiss();
			}
		}
	}

	/*===================================================
		스캐너 조회..RECEIVE
	===================================================*/
	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// msgwhat 1 refreshes the connection icon. msgwhat 2 carries a scanned barcode in
			// msgdata.
			int msgid = intent.getIntExtra ("msgwhat", 0);
			switch(msgid) {
				case 1://ShowMsgConnect:
					intent.getIntExtra("msgarg1",0);
					barcodeStausImageChange();
					break;
				case 2://ShowMsgBarcode:
					String msgdata = intent.getStringExtra("msgdata");
					if( msgdata == null)
						return;

					// A scan is used only while the product name field has focus. The search type
					// is set to position 3 before the search so the barcode is searched with that
					// type.
					if (mEdtPName.isFocused()) {
						if (mSpinFindPType.getSelectedItemPosition() != 3) {
							mSpinFindPType.setSelection(3);
						}

						mEdtPName.setText(msgdata);
						startActOnFindProd();
					}

					break;
			}
		}
	};

	/**
	 * Rounds to the nearest whole number and adds grouping commas, so 1234.6 becomes "1,235".
	 */
	private String getMonetaryUnit(Double amount) {
		return String.format("%,d", Math.round(amount));
	}
}
