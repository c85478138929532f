/*
 * Lets the user search the product list from the server and returns the chosen product or products
 * to the calling screen through setResult. onCreate reads the intent extras and builds the views,
 * then queryList turns the spinners, the search text and the preferences into one SQL string and
 * runs it in QuerySvTask. QuerySvTask appends each page of rows to mArrList, which the adapter
 * shows. Scrolling to the end while idle asks for the next page, with mLimitStart as the offset;
 * iniTotAmt must run before any new search so the list and offset start over. A row click (single
 * mode) or the select button (multi mode) fills mTblProd or mMultiTblProds, optionally loads full
 * records in a background task, and ends in resultAct().
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.ProdFindAdt;
import co.briberix.pockets.biz.BizPrice;
import co.briberix.pockets.patch.WnConvertUtil;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.MjHelper;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdFindAct extends AppCompatActivity {

	private View mLayoutInStock;
	/**
	 * Customer code from the "ccode" extra. The cached emptiness flag below gates every
	 * customer-based join, the special-price columns and the last-sale query.
	 */
	private String mCustCode;
	private boolean mIsEmptyCustCode;
	/**
	 * Set when an "input_str" extra pre-fills the search box. The first result page then returns
	 * at once if it holds exactly one row.
	 */
	private boolean mFirstIntentQuery;
	/**
	 * When true, the chosen product(s) are loaded in full with TblProd.loadData in a background
	 * task before the result is returned.
	 */
	private boolean mIsFullData;
	private Spinner mSpinPClass;
	private Spinner mSpinFindType;
	private EditText mEdtFind;
	private ListView mLstvMain;
	private ImageView mBluetoothStatus;
	private TextView mTitle;
	private SharedPreferences mSharePref;

	private ArrayList<ProdFindAdt.ProdFindItem> mArrList;
	private ProdFindAdt mListAdapt;
	/**
	 * Single-selection result holder, filled by resultAct(int) and put in the result intent as
	 * "tblprod".
	 */
	private TblProd mTblProd = new TblProd();
	private ProgressDialog mProgDiag;
	private MyApp myapp;
	
	private boolean mIsShowStock = false;
	private boolean mUseMultiSelect = false;
	private boolean mUseLastProd = false;
	private int mCallAct;
	/**
	 * Stock house number, used as i.scode in the stock join and passed to loadData.
	 */
	private int mStHouse = 1;
	/**
	 * Mode 0 labels prices as purchase prices, any other value as sale prices. Special prices, the
	 * price2 column and the last-sale lookup apply only when it is 1.
	 */
	private int mBizMode = 1;
	private boolean mFindByCCode = false;
	private boolean mIsViewSpecialPrice = false;
	/**
	 * Values of mCallAct. They choose which preference turns on per-row amount input and whether
	 * the in-stock filter is shown.
	 */
	public static final int CALL_DEFAULT_ACT = 0;
	public static final int CALL_SALE_EDIT_ACT = 1;
	public static final int CALL_STOCK_TAKE_ACT = 2;

	private CheckBox mChkInStock;

	private static final int OPTION_MENU_GROUP_ID = 0;
	private static final int SORT_ITEM_ID = 1;
	private static final int SORT_GROUP_ID = 1;
	/**
	 * Sort item IDs 1 to 6 are also the codes passed to setListSort from the sort dialog buttons
	 * in mOnClick.
	 */
	private static final int SORT_CODE_ASC_ITEM_ID = 1;
	private static final int SORT_CODE_DESC_ITEM_ID = 2;
	private static final int SORT_NAME_ASC_ITEM_ID = 3;
	private static final int SORT_NAME_DESC_ITEM_ID = 4;
	private static final int SORT_SIZE_ASC_ITEM_ID = 5;
	private static final int SORT_SIZE_DESC_ITEM_ID = 6;
	/**
	 * Trailing " order by ..." clause, appended after all WHERE conditions and before LIMIT.
	 */
	private String mSortString;

	/**
	 * Upper bound on rows returned from one multi-selection. A 51st checked row triggers a toast
	 * instead of a result.
	 */
	private final int MAX_LIST_COUNT = 50;
	/**
	 * Non-null only after the select button was used; resultAct() takes the multi path only in
	 * that case.
	 */
	private TblProd[] mMultiTblProds;
	private boolean m_IsShowSetData = true;
	private boolean m_IsShowBoxData = true;
	private TextView mTxtBizmode;

	//무한 스크롤
	private boolean isLoading = false;
	/**
	 * Set when a page comes back empty or past the end. While set, QuerySvTask shows no progress
	 * dialog and leaves mOnScrollFlag alone. iniTotAmt clears it.
	 */
	private boolean searchEndFlag = false;
	/**
	 * False during a fling, when mOnClick ignores every button.
	 */
	private boolean searchEnable = true;
	/**
	 * Cleared when a page request starts and set again once a row is added. This stops the scroll
	 * listener from firing overlapping page requests, and stops further paging after an empty
	 * page.
	 */
	private boolean mOnScrollFlag;
	//스크롤 시작 offset
	private int mLimitStart = 0;
	//한번에 요청할 자료수
	private int mItemCount = 100;


	/**
	 * Paging trigger. onScroll records whether the last row is visible; onScrollStateChanged
	 * requests the next page only once scrolling stops there.
	 */
	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: with 100 rows, first visible 92 and 8 visible, 92 + 8 >= 100, so the end
			// has been reached. An empty list never counts.
			isLoading = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//목록 끝에 도달했고, 스크롤이 멈춘 상태이며, 스크롤 플래그가 트루일때 다음 자료 요청

			if (isLoading && (scrollState == SCROLL_STATE_IDLE && mOnScrollFlag)) {
				searchEnable = true;
				setRequestData();
			}
			else if (scrollState == SCROLL_STATE_FLING) {
				searchEnable = false;
			} else {
				searchEnable = true;
			}
		}

		private void setRequestData() {
			queryList();
		}
	};


	@Override
	public void onCreate(Bundle saveInstanceState) {
		// The extras are read before initActivityCommon because initViews uses mCallAct,
		// mIsShowStock, mUseMultiSelect and mBizMode.
		super.onCreate(saveInstanceState);
		setContentView(R.layout.prod_find);

		Intent intent = getIntent();
		mIsShowStock = intent.getBooleanExtra("showstock", false);
		mStHouse = intent.getIntExtra("sthouse", 1);
		mUseMultiSelect = intent.getBooleanExtra("multi_select", false);
		mUseLastProd = intent.getBooleanExtra("showlastprod", false);
		mCallAct = intent.getIntExtra("call_act", 0);
		mBizMode = intent.getIntExtra("bizmode", 1);
		m_IsShowSetData = intent.getBooleanExtra("IsShowSetData", true);
		m_IsShowBoxData = intent.getBooleanExtra("IsShowBoxData", true);

		// Finds all views and creates mArrList and the adapter. It must run before mEdtFind or the
		// spinners are touched below.
		initActivityCommon();
		String inputStr = intent.getStringExtra("input_str");
		if (!TextUtils.isEmpty(inputStr)) {
			mEdtFind.setText(inputStr);
			mFirstIntentQuery = true;
		} else mFirstIntentQuery = false;
		mIsFullData = intent.getBooleanExtra("get_fulldata", false);
		mCustCode = intent.getStringExtra("ccode");
		mIsEmptyCustCode = TextUtils.isEmpty(mCustCode);

		//거래처별 상품검색 적용시 얻기위함
		mFindByCCode = myapp.getCustomerAppointProduct();

		// Special prices are shown only in mode 1 and only when the "sale_show_specialprice"
		// preference is on.
		if (mBizMode == 1) mIsViewSpecialPrice = mSharePref.getBoolean("sale_show_specialprice", false);
		else mIsViewSpecialPrice = false;

		if (myapp.isUseScanner()) myapp.scannerConnect(true);
		// The class spinner is set before the first query so that query already filters by the
		// passed class index.
		int pclassIndex = getIntent().getIntExtra("pclass_index", 0);
		mSpinPClass.setSelection(pclassIndex);

		// Sets the default code-ascending sort; mSortString must be set before queryList appends
		// it. The saved sort preference may override it inside queryList.
		getSortCodeString("");
		// First page loads immediately. With an empty search box it lists every product that
		// passes the other filters.
		queryList();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Tapping the right-hand icon of the search box starts a fresh search, like the find
		// button.
		mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {
			@Override
			public boolean onDrawableClick() {
				iniTotAmt();
				queryList();
				return true;
			}
		});
	}

	/**
	 * myapp must be assigned before initViews, which uses it to fill the class spinner.
	 */
	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		setTitle(getTitle() + " - 상품검색");
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(ProdFindAct.this);
		initViews();
	}

	/**
	 * Resets paging: empties the shown rows, clears the end flag and sets the offset back to 0.
	 * Without it a new search would append to the old rows at the old offset.
	 */
	private void iniTotAmt() {
		mArrList.clear();
		searchEndFlag = false;
		mLimitStart = 0;
	}

	/**
	 * Picks the connected or disabled icon from the boolean that myapp.scannerConnect(true, "")
	 * returns. It does nothing when the scanner is not in use.
	 */
	private void barcodeStatusImageChange() {
		if (myapp.isUseScanner()) {
			if (myapp.scannerConnect(true, "")) {
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
			} else {
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
			}
		}
	}

	/**
	 * Saves the chosen search type so a later opening without a "find_type" extra restores it.
	 */
	private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			SharedPreferences.Editor spedit = mSharePref.edit();
			spedit.putInt("prodfind_prodtype_index", position);
			spedit.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	private void initViews() {
		mOnScrollFlag = true;

		mSpinPClass = (Spinner) findViewById(R.id.spin_pclass);
		myapp.setAdaptPClass(mSpinPClass, ProdFindAct.this, true);
		mSpinFindType = (Spinner) findViewById(R.id.spin_find_type);

		// -1 (no extra) means restore the saved search type; any other value is used as given.
		int typeIndex = getIntent().getIntExtra("find_type", -1);
		if(typeIndex == -1) {
            int prodTypeIndex = mSharePref.getInt("prodfind_prodtype_index", 0);
            mSpinFindType.setSelection(prodTypeIndex);
        } else {
            mSpinFindType.setSelection(typeIndex);
        }
		mSpinFindType.setOnItemSelectedListener(findTypeSelectedListener);

		mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
		mEdtFind = (EditText) findViewById(R.id.txt_find);
		mEdtFind.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any non-zero IME action starts a fresh search. Returning false leaves the
				// default editor handling in place.
				if (actionId > 0) { iniTotAmt(); queryList(); }
				return false;
			}
		});

		mLayoutInStock = findViewById(R.id.layout_find_in_stock);
		// The in-stock checkbox shows only for the sale-edit caller. queryList tests this
		// visibility, so the stock filter applies only then.
		if (mCallAct == ProdFindAct.CALL_SALE_EDIT_ACT) mLayoutInStock.setVisibility(View.VISIBLE);
		mChkInStock = (CheckBox) findViewById(R.id.chk_in_stock);
		mChkInStock.setChecked(mSharePref.getBoolean("chk_in_stock", false));

		if (mIsShowStock) {
			TextView txtHead = (TextView) findViewById(R.id.head_curqnt);
			txtHead.setVisibility(View.VISIBLE);
		}
		// Multi-select adds the select column and button. The amount column appears only when the
		// caller's multi-input preference is on.
		if (mUseMultiSelect) {
			TextView txtHead = (TextView) findViewById(R.id.head_select);
			txtHead.setVisibility(View.VISIBLE);

			TextView txtbtn = (TextView) findViewById(R.id.btn_select);
			txtbtn.setVisibility(View.VISIBLE);

			switch (mCallAct) {
				case CALL_DEFAULT_ACT:
				case CALL_SALE_EDIT_ACT:
					if (mSharePref.getBoolean("sale_multiprod_input", false)) {
						TextView txtHead2 = (TextView) findViewById(R.id.head_amount);
						txtHead2.setVisibility(View.VISIBLE);
					}
					break;
				case CALL_STOCK_TAKE_ACT:
					if (mSharePref.getBoolean("stocktake_multiprod_input", false)) {
						TextView txtHead2 = (TextView) findViewById(R.id.head_amount);
						txtHead2.setVisibility(View.VISIBLE);
					}
					break;
			}
		}

		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<ProdFindAdt.ProdFindItem>();

		// The adapter shares mArrList, so QuerySvTask just appends rows and calls
		// notifyDataSetChanged.
		mListAdapt = new ProdFindAdt(ProdFindAct.this, R.layout.prod_find_row, mArrList, mIsShowStock, mUseMultiSelect, myapp, mCallAct);
		mLstvMain.setOnScrollListener(onScroll);

		if (mBizMode == 1){
			// The second price column is switched on only for two specific corporation IDs in mode
			// 1.
			if (myapp.getCorpID().equals("corp_alpha01") || myapp.getCorpID().equals("corp_beta02")) mListAdapt.setVisiblePrice2(true);
		}

		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);

		mTxtBizmode = (TextView) findViewById(R.id.txt_bizmode);
		// Mode 0 shows the purchase-price label; every other mode shows the sale-price label.
		if (mBizMode == 0) mTxtBizmode.setText("매입가");
		else mTxtBizmode.setText("매출가");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen when no employee code is set.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}
		// Register and unregister use the same isUseScanner() test, so they stay paired while that
		// answer does not change between onResume and onPause.
		if (myapp.isUseScanner()) {
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("kr.co.mijinsoft.jego1.scanner");
			registerReceiver(mScannerReceiver, intentfilter);
			barcodeStatusImageChange();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (myapp.isUseScanner()) unregisterReceiver(mScannerReceiver);
	}

	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			// msgwhat 1 refreshes the connection icon; msgwhat 2 delivers a scanned barcode.
			switch(intent.getIntExtra("msgwhat", 0))
			{
				case 1: //bluetooth status
					int status = intent.getIntExtra("msgarg1", 0);
					barcodeStatusImageChange();
					break;
				case 2: //barcode read
					// Scans are ignored unless the search box has focus, and also when no barcode
					// string is attached.
					if (!mEdtFind.isFocused()) return;
					String barcode = intent.getStringExtra("msgdata");
					if (barcode == null) return;
					// Switches to search type 3, the barcode branch of queryList, then runs a
					// fresh search on the scanned text.
					if (mSpinFindType.getSelectedItemPosition() != 3) {
						mSpinFindType.setSelection(3);
					}
					mEdtFind.setText(barcode);
					iniTotAmt();
					queryList();
					break;
			}
		}
	};

	/**
	 * Shared click handler for the buttons and the sort dialog. Nothing runs while a fling is in
	 * progress.
	 */
	public void mOnClick(View v) {
		if (searchEnable) {
			switch (v.getId()) {
				case R.id.bluetooth_status:
					if (myapp.isUseScanner()) {
						barcodeStatusImageChange();
						myapp.scannerConnect(false);
					}
					break;
				case R.id.btn_sort:
					sortClick();
					break;
				case R.id.btn_code_asc:
					setListSort(1);
					// Each sort button requeries via setListSort, then closes the sort dialog if
					// it is open.
					if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
					break;
				case R.id.btn_code_desc:
					setListSort(2);
					if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
					break;
				case R.id.btn_name_asc:
					setListSort(3);
					if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
					break;
				case R.id.btn_name_desc:
					setListSort(4);
					if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
					break;
				case R.id.btn_norm_asc:
					setListSort(5);
					if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
					break;
				case R.id.btn_norm_desc:
					setListSort(6);
					if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
					break;
				case R.id.btn_find:
					iniTotAmt();
					queryList();
					break;
				case R.id.btn_select:
					ArrayList<Integer> checkedPositions = mListAdapt.getCheckedPositions();
					// A null list counts as zero checked rows.
					int checkedCount = checkedPositions == null ? 0 : checkedPositions.size();
					if (checkedCount <= 0) {
						Toast.makeText(getApplicationContext(), "선택된 자료가 한 건도 없습니다.", Toast.LENGTH_LONG).show();
						break;
					} else if (checkedCount > MAX_LIST_COUNT){
						String strTemp = "너무 많이 선택하였습니다.\n(최대:" + MAX_LIST_COUNT + "건 / 현재:" +
								String.valueOf(checkedCount) + "건)";
						Toast.makeText(getApplicationContext(), strTemp, Toast.LENGTH_LONG).show();
						break;
					} else {
						// Copies each checked row, including any entered amount, into a new
						// TblProd; packQty goes to sale_bqty.
						mMultiTblProds = new TblProd[checkedPositions.size()];
						for (int i=0; i < checkedPositions.size(); i++) {
							int pos = checkedPositions.get(i);
							mMultiTblProds[i] = new TblProd();
							mMultiTblProds[i].code = mArrList.get(pos).prodCode;
							mMultiTblProds[i].name = mArrList.get(pos).prodName;
							mMultiTblProds[i].norm = mArrList.get(pos).prodNorm;
							mMultiTblProds[i].saleprice = mArrList.get(pos).salePrice;
							mMultiTblProds[i].buyprice = mArrList.get(pos).buyPrice;
							mMultiTblProds[i].amount = mArrList.get(pos).amount;
							mMultiTblProds[i].curQnt = mArrList.get(pos).curQnt;
							
							mMultiTblProds[i].sale_bqty = mArrList.get(pos).packQty;
						}
						// With full data requested, all products load in QueryDetailTask2 before
						// returning; otherwise they return as is.
						if (!mIsFullData) resultAct();
						else new QueryDetailTask2().execute();
					}
					break;
			}
		}
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// In multi mode a click toggles the row. Deselecting also resets its amount to 0.
			if (mUseMultiSelect) {
				if (mArrList.get(i).isSelected) {
					mArrList.get(i).isSelected = false;
					mArrList.get(i).amount = 0;
					mListAdapt.notifyDataSetChanged();
				} else {
					// When the caller's multi-input preference is on, selection waits for the
					// quantity dialog and happens only on OK.
					if ((mCallAct == CALL_SALE_EDIT_ACT && mSharePref.getBoolean("sale_multiprod_input", false)) ||
							mCallAct == CALL_STOCK_TAKE_ACT && mSharePref.getBoolean("stocktake_multiprod_input", false)) {
						showInputDialog(i);
					} else {
						mArrList.get(i).isSelected = true;
						mListAdapt.notifyDataSetChanged();
					}
				}
			} else resultAct(i);
		}
	};

	/**
	 * Copies the clicked row's code, name, spec, prices and stock into mTblProd, then returns it,
	 * loading it in full first if requested.
	 */
	private void resultAct(int rosIndex) {
		mTblProd.code = mArrList.get(rosIndex).prodCode;
		mTblProd.name = mArrList.get(rosIndex).prodName;
		mTblProd.norm = mArrList.get(rosIndex).prodNorm;
		mTblProd.saleprice = mArrList.get(rosIndex).salePrice;
		mTblProd.buyprice = mArrList.get(rosIndex).buyPrice;
		mTblProd.curQnt = mArrList.get(rosIndex).curQnt;

		if (!mIsFullData) resultAct();
		else new QueryDetailTask().execute();
	}

	/**
	 * Builds the result intent. "multi_selected" tells the caller which of "tblprod_multi" or
	 * "tblprod" to read.
	 */
	private void resultAct() {
		Intent intent = new Intent();

		if (mUseMultiSelect && mMultiTblProds != null) {
			intent.putExtra("multi_selected", true);
			intent.putExtra("tblprod_multi", mMultiTblProds);
			intent.putExtra("barcodetype", 0);
		} else {
			intent.putExtra("multi_selected", false);
			intent.putExtra("tblprod", mTblProd);
			// Compares the search text with mTblProd's barcode fields: bcode2 or bcode3 gives type
			// 2, bcode, bcode4, bcode5 or bcode6 gives type 1, anything else 0. With an empty box
			// no type is sent.
			if (mEdtFind.getText().length() > 0) {
				int barcodetype = 0;
				String strBcode = mEdtFind.getText().toString();
				if (strBcode.equals(mTblProd.bcode2) || strBcode.equals(mTblProd.bcode3)) barcodetype = 2;
				else if (strBcode.equals(mTblProd.bcode) || strBcode.equals(mTblProd.bcode4) ||
					strBcode.equals(mTblProd.bcode5) || strBcode.equals(mTblProd.bcode6)) barcodetype = 1;
				intent.putExtra("barcodetype", barcodetype);
			}
		}
		// Ends the screen with RESULT_OK; a failed load in the detail tasks never reaches this.
		setResult(RESULT_OK, intent);
		finish();
	}

	private void queryList() {
		String sql = "select m.code,m.code1,m.code2,m.pce_bcode1,m.name,m.norm,d.saleprice,d.buyprice,m.packqty";
		// Stock column when stock is shown or the in-stock filter is active. The stock join below
		// uses the same test, so the alias i always exists when it is referenced.
		if (mIsShowStock || (mLayoutInStock.getVisibility() == View.VISIBLE && mChkInStock.isChecked())) {
			sql += ",IFNULL(i.qty,0) AS qty";
		}
		// Special-price columns pair with the special_price join below under the same condition.
		if (mIsViewSpecialPrice && !mIsEmptyCustCode) {
			sql += (",IFNULL(sp.price,0) AS price,sp.end_date,sp.start_date");
		}
		sql += " from product_m m inner join product_d d on m.code=d.pcode";
		if (mIsShowStock || (mLayoutInStock.getVisibility() == View.VISIBLE && mChkInStock.isChecked())) {
			sql += (" left join stock_current i on (m.code=i.pcode  and i.ocode=" +
					myapp.getOfcCode() + " and i.scode=" + mStHouse + ")");
		}
		// With per-customer product lists on, only products linked to this customer and mode are
		// kept. The code goes through WebUtil.addSlashes before it is spliced in.
		if (mFindByCCode && !mIsEmptyCustCode) sql += (" inner join customer_x_product cp on (cp.pcode = m.code " +
				" and cp.ccode='" + WebUtil.addSlashes(mCustCode) + "' and cp.biztype=" + mBizMode + ")");
		if (mIsViewSpecialPrice && !mIsEmptyCustCode) sql += (" left join special_price sp on (sp.pcode = m.code " +
				" and sp.ccode='" + WebUtil.addSlashes(mCustCode) + "' and sp.biztype=" + mBizMode + ")");
		// Both the class filter and search type 5 refer to pc, so the category join is added for
		// either.
		if (mSpinPClass.getSelectedItemPosition() > 0 || mSpinFindType.getSelectedItemPosition() == 5) sql += " INNER JOIN product_category pc ON pc.code = m.prod_cate_code ";
		sql += " where m.hidden=0 and d.ocode=" + myapp.getOfcCode();
		// Only products with positive stock in the chosen house and office; the stock join is
		// always present when this applies.
		if (mLayoutInStock.getVisibility() == View.VISIBLE && mChkInStock.isChecked()) sql += " AND i.qty > 0";

		// Set products are dropped unless the mode is 1, product sets are enabled and the set type
		// is 1.
		if (mBizMode != 1 || !myapp.getUseProdSet() || myapp.getProdSetType() != 1) sql += " and m.set_yn!=1 ";

		// The intent extras can also hide set_yn 1 and set_yn 2 rows.
		if (!m_IsShowSetData) sql += " and m.set_yn <> 1";
		if (!m_IsShowBoxData) sql += " and m.set_yn <> 2";

		boolean isJaUm = false;
		boolean isConditionFind = false;
		if (mEdtFind.getText().length() > 0) {
			String strFind = WebUtil.addSlashes(mEdtFind.getText().toString());
			// When MjHelper.isJaUm accepts the text, name and spec searches use MjHelper.SqlJaUm.
			// The other types show a not-supported toast and still run their plain condition.
			isJaUm = MjHelper.isJaUm(strFind);
			sql += " and";
			switch (mSpinFindType.getSelectedItemPosition()) {
				case 0: //상품명
					if (isJaUm) sql += (" " + MjHelper.SqlJaUm(strFind, "m.name"));
					else sql += (" REPLACE(m.name,' ','') like CONCAT ('%', REPLACE('" + strFind + "',' ',''),'%') ");
					break;
				case 1: //규격
					if (isJaUm) sql += (" " + MjHelper.SqlJaUm(strFind, "m.norm"));
					else sql += (" m.norm like '%" + strFind + "%'");
					break;
				case 2: //상품코드
					if (isJaUm) {
						Toast.makeText(getApplicationContext(),
								"[상품코드] 검색조건은 초성검색을 지원하지 않습니다.", Toast.LENGTH_LONG).show();
					}
					// Code and barcode searches are exact-style lookups; isConditionFind makes
					// them ignore the class filter below.
					sql += (" m.code1 = '" + strFind + "'");
					isConditionFind = true;
					break;
				case 3: //바코드
					if (isJaUm) {
						Toast.makeText(getApplicationContext(),
								"[바코드] 검색조건은 초성검색을 지원하지 않습니다.", Toast.LENGTH_LONG).show();
					}
					// The "scaner_prodfind_like" preference switches the six piece and box barcode
					// columns from equality to substring matching.
					if (mSharePref.getBoolean("scaner_prodfind_like", false)) {
						sql += " (m.pce_bcode1 LIKE '%" + strFind + "%' or" +
								" m.pce_bcode2 LIKE '%" + strFind + "%' or" +
								" m.pce_bcode3 LIKE '%" + strFind + "%' or" +
								" m.box_bcode1 LIKE '%" + strFind + "%' or" +
								" m.box_bcode2 LIKE '%" + strFind + "%' or" +
								" m.box_bcode3 LIKE '%" + strFind + "%')";
					} else {
						sql += (" (m.pce_bcode1 = '" + strFind + "'" +
								" or m.pce_bcode2 = '" + strFind + "'" +
								" or m.pce_bcode3 = '" + strFind + "'" +
								" or m.box_bcode1 = '" + strFind + "'" +
								" or m.box_bcode2 = '" + strFind + "'" +
								" or m.box_bcode3 = '" + strFind + "')");
					}
					isConditionFind = true;
					break;
				case 4: //관리코드
					if (isJaUm) {
						Toast.makeText(getApplicationContext(),
								"[관리코드] 검색조건은 초성검색을 지원하지 않습니다.", Toast.LENGTH_LONG).show();
					}
					sql += (" m.code2 like '%" + strFind + "%'");
					isConditionFind = true;
					break;
				case 5: // 분류
					// A category name search still keeps the class spinner filter.
					sql += " pc.name LIKE '%" + strFind + "%'";
					break;
			}
		}

		if (!isConditionFind) {
			// Compares three characters of pc.code2, starting at position 7, with the code of the
			// selected class.
			if (mSpinPClass.getSelectedItemPosition() > 0)
				sql += (" and SUBSTR(pc.code2,7,3)='" + ViewUtil.getSpinTextCode(myapp, mSpinPClass) + "'");
		}
		
		//소모품 고려
		if (mSharePref.getInt("prod_idx", 0) != 0){
			// Applied only when the "prod_idx" preference is non-zero. Values 1, 2 and 4 keep one
			// ptype, 3, 5 and 6 keep two, and any other value adds no filter.
			switch (myapp.getProductTypeValue(0 == mBizMode ? 0 : 1)) {
			case 1:
				sql += " and m.ptype=0";
				break;
			
			case 3:
				sql += " and (m.ptype=1 or m.ptype=0)";
				break;
				
			case 5:
				sql += " and (m.ptype=2 or m.ptype=0)";
				break;
				
			case 2:
				sql += " and m.ptype=1";
				break;
				
			case 4:
				sql += " and m.ptype=2";
				break;
				
			case 6:
				sql += " and (m.ptype=2 or m.ptype=1)";
				break;
			}
		}

		// With saved sorting on, the stored clause replaces mSortString on every query.
		if (mSharePref.getBoolean("save_orderby_state", false)) {
			mSortString = mSharePref.getString("save_orderby_string_prodfind", "");
		}

		sql += mSortString;
		// Example: on the third page mLimitStart is 200, giving " LIMIT 200 , 100".
		sql += " LIMIT " + mLimitStart +" , " + mItemCount;

		// Job id "0" selects list handling in QuerySvTask. The optional third string is the
		// last-sale query, which may be empty.
		if (mUseLastProd) {
			new QuerySvTask().execute("0", sql, queryCustom1());
		} else {
			new QuerySvTask().execute("0", sql);
		}
	}

	/**
	 * Returns "" unless the mode is 1, a customer is set, the text is non-empty, the search type
	 * is name or spec and MjHelper.isJaUm rejects the text. QuerySvTask skips the lookup when it
	 * gets "".
	 */
	private String queryCustom1() {
		// 최종 매출일 - 바코드 외 검색, 매출 모드에서만.
		if (mBizMode != 1) return ""; //매출 모드에서만
		if (mIsEmptyCustCode) return ""; //거래처코드 있는 경우
		if (mEdtFind.getText().length() <= 0) return ""; //검색어
		int findType = mSpinFindType.getSelectedItemPosition();
		if (findType != 0 && findType != 1) return ""; //검색 조건이 상품명이나 규격인 경우

		String strFind = WebUtil.addSlashes(mEdtFind.getText().toString());
		if (MjHelper.isJaUm(strFind)) return ""; //일반 검색

		boolean isPClassQuery = mSpinPClass.getSelectedItemPosition() > 0;
		String sql;
		// For this customer's sales of matching products, groups by product and orders by latest
		// date, then highest sale code. It keeps one row, the most recently sold product.
		sql = "select s.pcode, MAX(s.dealdate) AS maxdate, MAX(s.code) AS maxcode from sale s";
		sql += " inner join (";
		sql += "SELECT m.code FROM product_m m";
		if (isPClassQuery)
			sql += " INNER JOIN pclass pc ON m.classcode = pc.code";
		sql += " WHERE m.code <> '000000'";

		sql += " and";
		switch (findType) {
			case 0: //상품명
				sql += " m.name like '%" + strFind + "%'";
				break;
			case 1: //규격
				sql += " m.norm like '%" + strFind + "%'";
				break;
		}
		if (isPClassQuery) {
			sql += " and m.classcode='" + ViewUtil.getSpinTextCode(myapp, mSpinPClass) + "'";
		}

		sql += ") AS p on s.pcode=p.code";
		sql += " where s.ccode = '" + WebUtil.addSlashes(mCustCode) + "'";
		sql += " GROUP BY s.pcode ORDER BY 2 DESC, 3 DESC LIMIT 0,1";

		return sql;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Submenu item IDs equal the codes setListSort expects.
		SubMenu sortMenu = menu.addSubMenu(OPTION_MENU_GROUP_ID, SORT_ITEM_ID, Menu.NONE, "정렬")
				.setIcon(R.drawable.btn_sort);
		sortMenu.add(SORT_GROUP_ID, SORT_CODE_ASC_ITEM_ID, Menu.NONE, "코드 (오름차순)");
		sortMenu.add(SORT_GROUP_ID, SORT_CODE_DESC_ITEM_ID, Menu.NONE, "코드 (내림차순)");
		sortMenu.add(SORT_GROUP_ID, SORT_NAME_ASC_ITEM_ID, Menu.NONE, "상품명 (오름차순)");
		sortMenu.add(SORT_GROUP_ID, SORT_NAME_DESC_ITEM_ID, Menu.NONE, "상품명 (내림차순)");
		sortMenu.add(SORT_GROUP_ID, SORT_SIZE_ASC_ITEM_ID, Menu.NONE, "규격 (오름차순)");
		sortMenu.add(SORT_GROUP_ID, SORT_SIZE_DESC_ITEM_ID, Menu.NONE, "규격 (내림차순)");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only items in the sort group are handled; the submenu header itself is in group 0.
		if (item.getGroupId() == SORT_GROUP_ID)
			setListSort(item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	/**
	 * An unknown ID returns without requerying. Otherwise the sort is optionally saved and the
	 * list reloads from offset 0.
	 */
	private void setListSort(int itemID) {
		switch (itemID) {
			case SORT_CODE_ASC_ITEM_ID:
				getSortCodeString("");
				break;
			case SORT_CODE_DESC_ITEM_ID:
				getSortCodeString("DESC");
				break;
			case SORT_NAME_ASC_ITEM_ID:
				mSortString = " order by m.name ";
				break;
			case SORT_NAME_DESC_ITEM_ID:
				mSortString = " order by m.name DESC ";
				break;
			case SORT_SIZE_ASC_ITEM_ID:
				mSortString = " order by m.norm ";
				break;
			case SORT_SIZE_DESC_ITEM_ID:
				mSortString = " order by m.norm DESC ";
				break;
			default:
				return;
		}

		if (mSharePref.getBoolean("save_orderby_state", false)) {
			SharedPreferences.Editor eidtor = mSharePref.edit();
			eidtor.putString("save_orderby_string_prodfind", mSortString);
			eidtor.commit();
			// Persists the chosen sort, then asks the app to back up its preferences.
			MyApp.requestBackup(getApplicationContext());
		}

		iniTotAmt();
		queryList();
	}

	/**
	 * Only "", "ASC" or "DESC" are accepted; any other value leaves mSortString unchanged. The
	 * column follows the "pcode_disp_type" preference and falls back to m.code.
	 */
	private void getSortCodeString(String dir) {
		if (dir.equals("ASC") || dir.equals("DESC") || dir.equals("")) {
			String pcodeDispType = mSharePref.getString("pcode_disp_type", "code1");
			if (pcodeDispType.equals("code2")) mSortString = " order by m.code2 " + dir;
			else if (pcodeDispType.equals("pce_bcode1")) mSortString = " order by m.pce_bcode1 " + dir;
			else mSortString = " order by m.code " + dir;
		}
	}

	/**
	 * Sort dialog from sortClick, kept so the sort buttons in mOnClick can close it.
	 */
	private Dialog mDialog;

	private void showInputDialog(final int position) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.input_amount_dialog, null);

		final EditText editTextInput = (EditText) v.findViewById(R.id.input_dialog_edittext);
		// Decimal input is allowed only when quantities have decimal places.
		if (myapp.getQntDecNum() > 0) editTextInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		try {
			// getCurrentFocus() may return null. The resulting exception is caught so the dialog
			// still opens.
			getCurrentFocus().clearFocus();
		} catch (Exception e) {}
		editTextInput.requestFocus();
		editTextInput.setSelectAllOnFocus(true);
		// The box starts with "1" unless the "sale_qnt_empty" preference asks for it to be blank.
		if (!mSharePref.getBoolean("sale_qnt_empty", false)) {
			editTextInput.setText("1");
			editTextInput.setSelection(editTextInput.getText().toString().length());
		}

		final double temp = mTblProd.packqnt;

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(v)
				.setTitle("수량 입력")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String strEditText = editTextInput.getText().toString().trim().replace(",", "");
						if(strEditText.length() == 0 || strEditText.equals("")) strEditText = "0";
						mArrList.get(position).amount = WnConvertUtil.ToDouble(strEditText, 0);
						// The row is marked selected only on OK; cancelling leaves it unselected.
						mArrList.get(position).isSelected = true;
						mListAdapt.notifyDataSetChanged();
					}
				})
				.setNegativeButton("취소", null)
				.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}

	/**
	 * Shows the sort dialog. Its buttons are the btn_code_asc to btn_norm_desc IDs handled in
	 * mOnClick.
	 */
	private void sortClick() {
		View layout = getLayoutInflater().inflate(R.layout.inflate_prod_find_menu,
				(ViewGroup) findViewById(R.id.layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("정렬");
		builder.setView(layout);
		builder.setNegativeButton("취소", null);
		mDialog = builder.create();
		mDialog.show();
	}

	public void onCheckBoxClicked(View view) {
		switch (view.getId()) {
			// Saves the checkbox state for the next opening, then starts a fresh search with or
			// without the in-stock filter.
			case R.id.chk_in_stock:
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
				edit.putBoolean("chk_in_stock", mChkInStock.isChecked());
				edit.commit();
				iniTotAmt();
				queryList();
				break;
		}
	}

	/**
	 * 전체 상품정보
	 */
	private class QueryDetailTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			if (mProgDiag != null) {
				if (!mProgDiag.isShowing()) mProgDiag.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Loads the full record into mTblProd for the office and stock house.
			return mTblProd.loadData(false, myapp.getOfcCode(), mStHouse);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure only a toast appears and the screen stays open.
			if (!result) Toast.makeText(getApplicationContext(), "추가 정보 쿼리실패", Toast.LENGTH_LONG).show();
			else resultAct();

			if (mProgDiag != null) {
				if (mProgDiag.isShowing()) mProgDiag.dismiss();
			}
		}
	}

	/**
	 * 멀티 - 전체 상품정보
	 */
	private class QueryDetailTask2 extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			if (mProgDiag != null) {
				if (!mProgDiag.isShowing()) mProgDiag.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Stops at the first product that fails to load; nothing is returned in that case.
			for (int i = 0; i < mMultiTblProds.length; i++) {
				if (!mMultiTblProds[i].loadData(false, myapp.getOfcCode(), mStHouse)) {
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) Toast.makeText(getApplicationContext(), "추가 정보 쿼리실패", Toast.LENGTH_LONG).show();
			else resultAct();

			if (mProgDiag != null) {
				if (mProgDiag.isShowing()) mProgDiag.dismiss();
			}
		}
	}

	private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
		/**
		 * Filled only when a non-empty last-sale query was passed.
		 */
		JSONArray jArrLastProd;
		private int jobID;

		@Override
		protected void onPreExecute() {
			// Clears mOnScrollFlag so no further scroll request starts until a row of this page
			// arrives.
			if(!searchEndFlag) {
				mProgDiag.show();
				mOnScrollFlag = false;
			}
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			jobID = Integer.parseInt(params[0]);
			// params[2] is read only when mUseLastProd is set, which is exactly when queryList
			// passes three strings.
			if (mUseLastProd && !params[2].equals(""))
				jArrLastProd = WebUtil.getJSArraySQL(params[2]);
			return WebUtil.getJSArraySQL(params[1]);
		}

		@Override
		protected void onPostExecute(JSONArray jArr) {
			if (jobID == 0) {
				// A null page with an empty list means no matches. A null page, or an offset
				// already past the row count, means the end. Example: offset 300 with 250 rows
				// shown ends paging.
				if (jArr == null && mArrList.size() == 0) {
					String strMsg = "검색 결과가 한건도 없습니다.";
					if (mFindByCCode) strMsg += "(거래처별 검색 적용)";
					Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
				} else if (jArr == null || mLimitStart > mArrList.size()) {
					Toast.makeText(getApplicationContext(), "마지막 자료 입니다.", Toast.LENGTH_LONG).show();
					searchEndFlag = true;
				} else{
					String curDate = DateTimeUtil.getToDay();
					for (int i = 0; i < jArr.length(); i++) {
						try {
							JSONObject jObj = jArr.getJSONObject(i);
							double curQntTemp = 0;
							// The quantity is read only when stock is shown, even though the
							// in-stock filter also selects the column.
							if (mIsShowStock) curQntTemp = jObj.getDouble("qty");
							// -1 is passed when no special price applies, as the inline note says.
							double salePriceTemp = -1; // 판매단가, -1 설정시 판매단가 설정
							if (mIsViewSpecialPrice && !mIsEmptyCustCode) {
								if (!jObj.isNull("price")) {
									// For special-price type 2 the price applies only from
									// start_date up to end_date, or with no end date. Dates are
									// compared as strings against DateTimeUtil.getToDay().
									if (BizPrice.getSpecialPriceType() != 2) {
										salePriceTemp = jObj.getDouble("price");
									} else {
										String strStartDate = jObj.getString("start_date");
										boolean b1 = !TextUtils.isEmpty(strStartDate) && strStartDate.compareTo(curDate) <= 0;
										if (b1) {
											String strEndDate = jObj.getString("end_date");
											if (TextUtils.isEmpty(strEndDate) || strEndDate.compareTo(curDate) >= 0) {
												salePriceTemp = jObj.getDouble("price");
											}
										}
									}
								}
							}

							ProdFindAdt.ProdFindItem prodFindItem = mListAdapt.new ProdFindItem(
									jObj.getString("code"),
									jObj.getString("code1"),
									jObj.getString("code2"),
									jObj.getString("pce_bcode1"),
									jObj.getString("name"),
									jObj.getString("norm"),
									jObj.getDouble("saleprice"),
									jObj.getDouble("buyprice"),
									salePriceTemp,
									curQntTemp, 0, mBizMode, jObj.getDouble("packqty"));
							mArrList.add(prodFindItem);
							// Paging resumes once any row of this page has been parsed.
							mOnScrollFlag = true;
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
					// The offset moves by a full page size whether or not the page was full.
					mLimitStart += mItemCount;
				}
				mListAdapt.notifyDataSetChanged();
				// Auto-return applies only to the first page of a pre-filled search.
				if (mFirstIntentQuery) {
					mFirstIntentQuery = false;
					if (mArrList.size() == 1) resultAct(0);
				}
				// The last-sold product is marked only when more than one row is shown. Only the
				// first row with that code is flagged.
				if (mUseLastProd && mArrList.size() > 1 && jArrLastProd != null) {
					try {
						JSONObject jObj = jArrLastProd.getJSONObject(0);
						String latProd = jObj.getString("pcode");
						for (int i = 0; i < mArrList.size(); i++) {
							if (mArrList.get(i).prodCode.equals(latProd)) {
								mArrList.get(i).isLastProd = 1;
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}
			}
			// The dialog is closed for every job id and every outcome.
			if (mProgDiag != null) {
				if (mProgDiag.isShowing()) mProgDiag.dismiss();
			}
		}
	}

}
