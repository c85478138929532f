/*
 * Records stock-take entries (counted quantities) for a chosen date and storehouse, and can post
 * adjustments that bring current stock in line with the counts. The user picks a date and
 * storehouse and confirms; queryList then shows the entry area and LoadTask fills mArrList from
 * the server. Products are found through ProdFindAct, and each one is entered in
 * StockTakeEditProdAct, whose results onActivityResult merges into mArrList before reloading.
 * mArrList is shared by the adapter, the background tasks and the result handlers, and mListCurPos
 * carries the row picked for an edit or delete to the code that later acts on it. A set product is
 * expanded by TaskSelectProdSet into a queue of component products, which are entered one after
 * another.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.StockTakeEditAdt;
import co.briberix.pockets.adt.StockTakeEditMainItem;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pockets.tbl.TblStockTake;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockTakeEditAct extends AppCompatActivity {

	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private final int DLG_NEWSLIP = 1;
	private final int DLG_DEL_ITEM = 2;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide how to
	 * merge the returned entry.
	 */
	private final int ACT_PROD_ADD = 0;
	private final int ACT_PROD_EDIT = 1;
	private final int ACT_FIND_PROD = 3;
	private final int ACT_PROD_SET_ADD = 4;

	private ProgressDialog mProgDiag;
	private SharedPreferences mSharePref;

	private TextView mTitle;
	private EditText mTxtDate;
	private Spinner mSpinSHouse;

	private View mLayoutOk;
	private View mLayoutFindProd;
	private View mLayoutListHead;
	private View mLayoutBtns;

	private ImageView mBluetoothStatus;
	private Spinner mSpinFindPType;

	private EditText mEdtPName;

	private ListView mLstvMain;

	private ArrayList<StockTakeEditMainItem> mArrList;
	private StockTakeEditAdt mListAdapt;

	/**
	 * Index into mArrList of the row being edited, deleted or viewed; -1 means none. LoadTask and
	 * clearScreen reset it because clearing the list makes any stored index meaningless.
	 */
	private int mListCurPos = -1;

	/**
	 * Mirrors the last argument given to enableLayout so onSaveInstanceState can store it and
	 * onRestoreInstanceState can replay it.
	 */
	private boolean mEnabledLayout = false;
	private MyApp myapp;

	/**
	 * Products returned by a multi-select search; mMultiIndex is the one whose entry screen is
	 * currently open, and -1 means no multi-select run is in progress.
	 */
	private Parcelable[] mSelectedProds;
	private int mMultiIndex = -1;

	/**
	 * Queue of set components and their quantities, kept in step by index; the head of both lists
	 * is entered next, and each ACT_PROD_SET_ADD result removes that head.
	 */
	private ArrayList<TblProd> mProdSetList;
	private List<Double> mProdSetQntList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Lite builds leave before setContentView and initActivityCommon, so no view or field is
		// set up; the return keeps the rest of onCreate from touching them.
		if (((MyApp) getApplication()).isLiteVer()) {
			Toast.makeText(getApplicationContext(), "조회용 버전은 이 메뉴를 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		setContentView(R.layout.stock_take_main);

		// Must run before the authorization check because it is what assigns myapp.
		initActivityCommon(savedInstanceState);

		if (!myapp.newAuthz.GetValue("StockCheckManageUC", 0)) {
			Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		if (myapp.isUseScanner()) myapp.scannerConnect(true);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		// Tapping the right-hand drawable of the product field starts the same product search as
		// the find button.
		mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
			@Override
			public boolean onDrawableClick() {
				startActOnFindProd();
				return true;
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState == null) return;

		// mArrList itself was already restored from this bundle in initViews during onCreate; only
		// the row cursor and the layout state are reapplied here.
		mListCurPos = savedInstanceState.getInt("ListCurPos", mListCurPos);

		// Only the enabled state is replayed; when it was false the views keep their inflated
		// visibility.
		if (savedInstanceState.getBoolean("EnabledLayout", false)) {
			enableLayout(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Saving the whole list lets initViews rebuild it after recreation without a server
		// reload.
		outState.putParcelableArrayList("ArrList", mArrList);
		outState.putInt("ListCurPos", mListCurPos);
		outState.putBoolean("EnabledLayout", mEnabledLayout);

		super.onSaveInstanceState(outState);
	}

	/* Activity 다시 화면에 보일 때 */
	@Override
	protected void onResume() {

		super.onResume();

		// An empty or missing employee code closes the screen, but finish does not end this
		// method, so the scanner receiver below is still registered and is released in onPause.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}

		// Registration is paired with unregisterReceiver in onPause under the same isUseScanner
		// test.
		if (myapp.isUseScanner()) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
			registerReceiver(mScannerReceiver, intentFilter);

			barcodeStausImageChange();
		}
	}

	/* Activity 일시정지 상태 일 때 */
	@Override
	protected void onPause() {

		super.onPause();

		if (myapp.isUseScanner()) unregisterReceiver(mScannerReceiver);
	}

	// DatePicker 설정 DateSet
	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// DatePicker months are zero-based, so one is added; the zero-padded result has the
			// yyyy-MM-dd form that callDatePicker parses back.
			String strDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
			mTxtDate.setText(strDate);
		}
	};

	// DatePickerDialog 호출 및 EditText 입력한 날짜 String -> 결과값 DatePickerDialog 넘어감
	private void callDatePicker(EditText editText) {

		// Assumes the field holds yyyy-MM-dd: characters 0-4, 5-7 and 8-10 give year, month and
		// day, and the month is lowered by one for the picker. Shorter or non-numeric text throws
		// here.
		String arrOldStrDate = editText.getText().toString();
		int nYear = Integer.parseInt(arrOldStrDate.substring(0, 4));
		int nMoth = Integer.parseInt(arrOldStrDate.substring(5, 7)) - 1;
		int nDate = Integer.parseInt(arrOldStrDate.substring(8, 10));

		DatePickerDialog dlg = new DatePickerDialog(this, mDateSetListener, nYear, nMoth, nDate);
		dlg.show();
	}

	//바코드브로드케스트 리시버
	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// msgwhat 1 reports a scanner status change and only refreshes the icon; 2 carries
			// scanned data.
			int msgwhat = intent.getIntExtra("msgwhat", 0);

			switch (msgwhat) {
				case 1:
					intent.getIntExtra("msgarg1", 0);
					barcodeStausImageChange();
					break;

				case 2:
					String msgdata = intent.getStringExtra("msgdata");
					if (msgdata == null) return;
					// A scan is used only while the product field has focus. The find type is
					// forced to position 3 before the search, and that change is also stored in
					// preferences by findTypeSelectedListener.
					if (mEdtPName.isFocused()) {
						if (mSpinFindPType.getSelectedItemPosition() != 3) mSpinFindPType.setSelection(3);
						mEdtPName.setText(msgdata);
						startActOnFindProd();
					}
					break;
			}
		}
	};

	// 버튼 클릭시
	public void mOnClick(View view) {

		switch (view.getId()) {
			case R.id.txt_date:
				callDatePicker(mTxtDate);
				break;

			case R.id.btn_ok:
				queryList();
				break;

			case R.id.btn_new:

				// With rows on screen the user must confirm through DLG_NEWSLIP; with an empty
				// list the screen is reset at once after a toast.
				if (mArrList.size() != 0) {
					showDialog(DLG_NEWSLIP);
					return;
				}

				Toast.makeText(getApplicationContext(), "이미 새전표 상태입니다.", Toast.LENGTH_LONG).show();
				clearScreen();

				break;

			case R.id.btn_refresh:

				// Focus moves to the product field first so that a following scan is accepted by
				// mScannerReceiver.
				mEdtPName.requestFocus();
				new LoadTask().execute();
				break;

			case R.id.btn_find_prod:
				startActOnFindProd();
				break;

			case R.id.title_right_text:
				if (myapp.isUseScanner()) {
					myapp.scannerConnect(false);
					barcodeStausImageChange();
				}
				break;

			case R.id.btn_stock_adjst:

				// Confirmation dialog; stockAdjustMent runs only on the positive button.
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle("오차맞춤");
				dlg.setMessage("오차분만큼 재고조정을 하여 현재고를 실사재고와 맞추는 작업입니다.\n\n정말 처리 하시겠습니까?");
				dlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stockAdjustMent();
					}
				});
				dlg.setNegativeButton("아니오", null);
				dlg.show();
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.stock_take_main_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Only mnuitem1 has an action; any other item shows a placeholder toast.
			case R.id.mnuitem1:
				startActOnProdList();
				break;

			default:
				Toast.makeText(getApplicationContext(), "개발예정...", Toast.LENGTH_SHORT).show();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	// 각종 초기화 모음
	private void initActivityCommon(Bundle savedInstanceState) {

		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// When the feature flag is off the stock_take_accrue preference is forced to false;
		// otherwise the title suffix follows the stored preference.
		if (!myapp.isUseStockTakeAccrue()) {
			mSharePref.edit().putBoolean("stock_take_accrue", false).commit();
			setTitle(getTitle() + " - 재고실사 (누적)");
		}
		else {
			if (!mSharePref.getBoolean("stock_take_accrue", false)) {
				setTitle(getTitle() + " - 재고실사 (누적)");
			}
			else {
				setTitle(getTitle() + " - 재고실사 (수정)");
			}
		}

		// One progress dialog is shared by every task in this class; each shows it in onPreExecute
		// and dismisses it when finished, so overlapping tasks share its visibility.
		mProgDiag = ViewUtil.getProgDialog(StockTakeEditAct.this);

		// Views..../////////////////////////////////////
		initViews(savedInstanceState);
		////////////////////////////////////////////////
	}

	private void barcodeStausImageChange() {

		if (myapp.isUseScanner()) {
			if (myapp.scannerConnect(true, "")) mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
			else mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
		}
	}

	private void initViews(Bundle savedInstanceState) {

		// 날짜 정보
		mTxtDate = (EditText) findViewById(R.id.txt_date);
		// Device date first; TaskServerDate may replace it with the server date.
		mTxtDate.setText(DateTimeUtil.getToDay());

		// 서버 날짜 가져오기
		new TaskServerDate(null).execute();

		// 창고 Spinner
		mSpinSHouse = (Spinner) findViewById(R.id.spin_stohouses_out);
		myapp.setAdaptStoHouse(mSpinSHouse, this);

		// Views...
		mLayoutOk = findViewById(R.id.layout_ok);
		mLayoutFindProd = findViewById(R.id.layout_find_prod);

		mSpinFindPType = (Spinner) findViewById(R.id.spin_find_type);

		// The find-type spinner reopens at the index last stored by findTypeSelectedListener.
		int stockTakePRTypeIdx = mSharePref.getInt("stocktakeedit_prodtype_index", 0);
		mSpinFindPType.setSelection(stockTakePRTypeIdx);

		mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);

		mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);

		mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
		mEdtPName.setOnEditorActionListener(mEditorActionListener);

		// ListView/////////////////////////////////////
		if (savedInstanceState != null && savedInstanceState.containsKey("ArrList")) {
			// Restores the list written by onSaveInstanceState; otherwise starts empty.
			mArrList = savedInstanceState.getParcelableArrayList("ArrList");
		}
		else {
			mArrList = new ArrayList<>();
		}

		// Code below changes mArrList and then calls notifyDataSetChanged on this adapter to
		// refresh the rows.
		mListAdapt = new StockTakeEditAdt(this, R.layout.stock_take_main_row, mArrList, myapp);

		mLstvMain = (ListView) findViewById(R.id.list_main);
		mLstvMain.setAdapter(mListAdapt);

		mLstvMain.setOnItemClickListener(mItemClickListener);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(mLstvMain);
		////////////////////////////////////////////////

		mLayoutListHead = findViewById(R.id.layout_listhead);
		mLayoutBtns = findViewById(R.id.layout_btns);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		if (v == mLstvMain) {
			// The header shows the long-pressed row's product; item ids 1 and 2 are matched in
			// onContextItemSelected.
			int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			menu.setHeaderTitle(mArrList.get(index).getJoinPNameNorm());

			menu.add(0, 1, 0, "삭제");
			menu.add(0, 2, 0, "상품정보");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Stored so the delete dialog's callback, which runs later, knows which row to act on.
		mListCurPos = menuInfo.position;

		switch (item.getItemId()) {
			case 1: // 삭제
				// showDialog reuses the dialog after its first creation; its callback reads
				// mListCurPos when clicked, so it still acts on the row chosen this time.
				showDialog(DLG_DEL_ITEM);
				return true;
			case 2:
				startActOnProdDetail(mListCurPos);
				return true;
		}

		return super.onContextItemSelected(item);
	}

	/* 다이얼로그 생성 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
			case DLG_NEWSLIP:
				AlertDialog dlgNewSlip = new AlertDialog.Builder(this).setTitle("새전표").setMessage("정말 새전표를 입력하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						clearScreen();
					}
				}).setNegativeButton("아니오", null).create();

				return dlgNewSlip;

			case DLG_DEL_ITEM:
				AlertDialog dlgDelItem = new AlertDialog.Builder(this).setTitle("삭제").setMessage("정말 삭제하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Sends the row's server key; the row is removed locally only after
						// DelTask gets an "[ok]" reply.
						new DelTask().execute(String.valueOf(mArrList.get(mListCurPos).code));
					}
				}).setNegativeButton("아니오", null).create();

				return dlgDelItem;
		}

		return null;
	}

	/* 아이템 선택 리스너 */
	private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// Persists the chosen find type so initViews restores it next time.
			SharedPreferences.Editor edit = mSharePref.edit();
			edit.putInt("stocktakeedit_prodtype_index", position);
			edit.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/* EditText 행동 수행 리스너 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Any IME action other than unspecified (0) starts the search; returning false lets
			// the default handling run too.
			if (actionId > 0) {

				switch (v.getId()) {
					case R.id.txt_prod_name:
						startActOnFindProd();
						break;
				}
			}

			return false;
		}
	};

	/* 리스트뷰의 아이템 클릭시 수행 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			startActOnEdit(position);

		}
	};

	private void startActOnAdd(TblProd prod, int barcodetype) {

		// Looks for a row with the same product code (first match) so the entry screen can update
		// that row instead of adding a second one.
		boolean isSameExisted = false;
		int existingCode = 0;
		double existingQnt = 0;

		for (int i = 0; i < mArrList.size(); i++) {

			StockTakeEditMainItem item = mArrList.get(i);
			if (item.pcode.equals(prod.code)) {
				isSameExisted = true;
				existingCode = item.code;
				existingQnt = item.qnt;
				break;
			}
		}

		Intent intent = new Intent(this, StockTakeEditProdAct.class);

		intent.putExtra("saveMode", 'A');

		intent.putExtra("is_same_existed", isSameExisted);
		if (isSameExisted) {
			// Server key and counted quantity of the existing row, read by the entry screen only
			// when is_same_existed is true.
			intent.putExtra("existed_code", existingCode);
			intent.putExtra("existed_qnt", existingQnt);
		}

		// 날짜
		intent.putExtra("dealdate", mTxtDate.getText().toString());
		intent.putExtra("scode", ViewUtil.getSpinTextCode(myapp, mSpinSHouse));

		intent.putExtra("tblprod", prod);

		intent.putExtra("barcodetype", barcodetype);

		startActivityForResult(intent, ACT_PROD_ADD);

		// Clears the field so the next scan or typed search starts empty.
		mEdtPName.setText("");
	}

	private void startActOnEdit(int pos) {

		// Remembered so the ACT_PROD_EDIT result can update or remove this row.
		mListCurPos = pos;

		Intent i = new Intent(this, StockTakeEditProdAct.class);

		i.putExtra("saveMode", 'E');
		i.putExtra("slipcode", mArrList.get(pos).code);
		i.putExtra("dealdate", mTxtDate.getText().toString());
		i.putExtra("curstock", mArrList.get(pos).curStock);

		startActivityForResult(i, ACT_PROD_EDIT); //인텐트값 전달
	}

	private void startActOnFindProd() {

		Intent i = new Intent(this, ProdFindAct.class);

		// The typed text is sent as the initial search string only when the field carries no tag.
		if (mEdtPName.getTag() == null) i.putExtra("input_str", mEdtPName.getText().toString());

		i.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
		i.putExtra("get_fulldata", true);
		// The storehouse code is parsed as an int; a non-numeric code throws
		// NumberFormatException.
		i.putExtra("sthouse", Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse)).intValue());

		i.putExtra("showstock", true);
		i.putExtra("multi_select", mSharePref.getBoolean("stocktake_multiprod", false));
		i.putExtra("call_act", 2);
		i.putExtra("IsShowSetData", false);
		i.putExtra("IsShowBoxData", false);

		i.putExtra("bizmode", 1);

		// REORDER_TO_FRONT brings an existing ProdFindAct instance forward instead of stacking a
		// new one.
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivityForResult(i, ACT_FIND_PROD);
	}

	private void startActOnProdDetail(int pos) {

		Intent i = new Intent(getApplicationContext(), ProdDetailAct.class);

		i.putExtra("pcode", mArrList.get(pos).pcode);

		i.putExtra("saveMode", 'V');

		startActivity(i);
	}

	private void startActOnProdList() {

		Intent h = new Intent(getApplicationContext(), ProdListAct.class);
		startActivity(h);
	}

	/* 레이아웃 가능한 부분 일정상태 일때 제어하는 함수 */
	private void enableLayout(boolean enabled) {

		mEnabledLayout = enabled;

		// The storehouse spinner is locked while the entry area is shown and unlocked otherwise;
		// the confirm layout has the opposite visibility.
		mSpinSHouse.setEnabled(!enabled);

		if (enabled) {
			mLayoutOk.setVisibility(View.GONE);
		}
		else {
			mLayoutOk.setVisibility(View.VISIBLE);
		}

		// INVISIBLE rather than GONE keeps the hidden area's space reserved in the layout.
		int vis = enabled ? View.VISIBLE : View.INVISIBLE;

		mLayoutFindProd.setVisibility(vis);
		mLayoutListHead.setVisibility(vis);
		mLayoutBtns.setVisibility(vis);
		mLstvMain.setVisibility(vis);
	}

	/* 작업 수행 화면 초기화 함수 */
	private void clearScreen() {

		// 날짜
		mTxtDate.setText(DateTimeUtil.getToDay());

		// 창고 Spinner
		mSpinSHouse.setEnabled(true);

		// ListView
		enableLayout(false);
		// The cursor is reset together with the list, so no stale index survives.
		if (mArrList.size() != 0) {
			mListCurPos = -1;

			mArrList.clear();
			mListAdapt.notifyDataSetChanged();
		}
	}

	/* 사전에 날짜, 창고 정보를 선택한 후 '확인' 버튼을 눌렀을 때 */
	private void queryList() {

		// LoadTask clears and refills the list itself, so this also serves as the reload after
		// each change.
		enableLayout(true);

		new LoadTask().execute();
	}

	/* 리스트 삭제 수행시 response = true */
	private void succedDel() {

		Toast.makeText(getApplicationContext(), getString(R.string.succ_del), 0).show();

		// Relies on mListCurPos set in onContextItemSelected before the delete dialog was shown.
		mArrList.remove(mListCurPos);
		mListAdapt.notifyDataSetChanged();
	}

	//재고 조정 버튼 동작시 오차량 만큼 재고조정
	private void stockAdjustMent() {

		// Starts one StockAdjustMentTask per row whose counted qnt differs from curStock, with
		// diff = qnt - curStock. For example, counted 12 against current 10 gives 2.0, and counted
		// 7 against 10 gives -3.0.
		for (int i = 0; i < mListAdapt.getCount(); i++) {
			StockTakeEditMainItem item = (StockTakeEditMainItem) mListAdapt.getItem(i);

			if (item.curStock != item.qnt) {

				Double diffqty = item.qnt - item.curStock;

				// Parameter order: date, office, storehouse, product, counted qnt, remark,
				// creation-time expression, employee code, difference; the task reads the
				// difference from index 8.
				new StockAdjustMentTask().execute(mTxtDate.getText().toString(),
						String.valueOf(myapp.getOfcCode()), ViewUtil.getSpinTextCode(myapp, mSpinSHouse), item.pcode,
						String.valueOf(item.qnt), "재고실사", "NOW()",
						myapp.getEmpCode(), String.valueOf(diffqty)
				);
			}
		}

		// On AsyncTask's default serial executor this reload runs after the adjustment tasks
		// queued above.
		queryList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled result is ignored; for a set component or a multi-selected product this also
		// stops the chain, because nothing opens the next entry.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
			case ACT_PROD_ADD:
				TblStockTake stocktake = data.getExtras().getParcelable("tblstocktake");

				// When the entry screen reports an existing row, the row with the same server key
				// only gets its quantity updated; otherwise a new row is appended and scrolled to.
				Boolean isSameExisted = data.getBooleanExtra("is_same_existed", false);

				if (isSameExisted) {
					for (int i = 0; i < mArrList.size(); i++) {
						StockTakeEditMainItem item = mArrList.get(i);

						if (item.code == stocktake.code) {
							item.qnt = stocktake.qnt;
							mListAdapt.notifyDataSetChanged();
							mLstvMain.setSelection(i);
							break;
						}
					}
				}
				else {
					StockTakeEditMainItem item =
							new StockTakeEditMainItem(
									stocktake.code, stocktake.pcode,
									stocktake.pname, stocktake.pnorm,
									stocktake.curStock, stocktake.qnt,
									stocktake.diffQnt
							);

					mArrList.add(item);
					mListAdapt.notifyDataSetChanged();
					mLstvMain.setSelection(mArrList.size() - 1);
				}

				// Moves through a multi-select run. With 3 products, index 0 is opened by
				// ACT_FIND_PROD; results advance it to 1 and then 2, and at 3, which equals the
				// length, the state is reset.
				if (mMultiIndex != -1) {
					mMultiIndex++;
					if (mMultiIndex < mSelectedProds.length) {
						startActOnAdd((TblProd) mSelectedProds[mMultiIndex], 0);
					}
					else {
						mMultiIndex = -1;
						mSelectedProds = null;
					}
				}

				// Reloads from the server, so the local changes above last only until LoadTask's
				// reply arrives.
				queryList();
				break;

			case ACT_PROD_EDIT:
				// Without a stored row there is nothing to update, so the result is dropped.
				if (mListCurPos == -1) {
					Toast.makeText(getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(mListCurPos), Toast.LENGTH_SHORT).show();
					return;
				}

				if (resultCode == RESULT_OK) {
					TblStockTake stkTake = data.getExtras().getParcelable("tblstocktake");
					StockTakeEditMainItem mainItem = mArrList.get(mListCurPos);

					mainItem.prodName = stkTake.pname;
					mainItem.prodNorm = stkTake.pnorm;
					mainItem.curStock = stkTake.curStock;
					mainItem.qnt = stkTake.qnt;

					mListAdapt.notifyDataSetChanged();
				}
				else if (resultCode == 1) {
					mArrList.remove(mListCurPos);
					mListAdapt.notifyDataSetChanged();
				}

				queryList();
				break;

			case ACT_FIND_PROD:

				TblProd prod;

				// For a multi-select run the first product is entered now and the rest through the
				// ACT_PROD_ADD chain.
				if (data.getBooleanExtra("multi_selected", false)) {
					mSelectedProds = data.getExtras().getParcelableArray("tblprod_multi");
					mMultiIndex = 0;
					prod = (TblProd) mSelectedProds[mMultiIndex];
				}
				else {
					mSelectedProds = null;
					mMultiIndex = -1;
					prod = data.getExtras().getParcelable("tblprod");
				}

				// bmanage 2 marks a set product; it is expanded into components instead of being
				// entered itself.
				if (prod.bmanage == 2) {
					setProdSetQnt(prod.code);
				}
				else {
					startActOnAdd(prod, data.getIntExtra("barcodetype", 0));
				}
				break;

			case ACT_PROD_SET_ADD:

				TblStockTake prodSetStock = data.getExtras().getParcelable("tblstocktake");
				Boolean prodSetIsSameExists = data.getBooleanExtra("is_same_existed", false);
				if (prodSetIsSameExists) {
					for (int i = 0; i < mArrList.size(); i++) {
						StockTakeEditMainItem item = mArrList.get(i);
						if (item.code == prodSetStock.code) {
							item.qnt = prodSetStock.qnt;
							mListAdapt.notifyDataSetChanged();
							mLstvMain.setSelection(i);
							break;
						}
					}
				}

				else {
					StockTakeEditMainItem mainItem =
							new StockTakeEditMainItem(
									prodSetStock.code, prodSetStock.pcode,
									prodSetStock.pname, prodSetStock.pnorm,
									prodSetStock.curStock, prodSetStock.qnt,
									prodSetStock.diffQnt
							);

					mArrList.add(mainItem);
					mListAdapt.notifyDataSetChanged();
					mLstvMain.setSelection(mArrList.size() - 1);
				}

				// The finished head is removed from both queues; startProdSetAddAct then opens the
				// next component, or returns once the queue is empty.
				mProdSetList.remove(0);
				mProdSetQntList.remove(0);

				startProdSetAddAct();

				break;
		}
	}

	/**
	 * Asks how many sets were counted, then TaskSelectProdSet expands the set into component
	 * quantities.
	 */
	private void setProdSetQnt(final String pcode) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogselect = inflater.inflate(R.layout.input_amount_dialog, null);
		final EditText editTextInput;
		editTextInput = dialogselect.findViewById(R.id.input_dialog_edittext);
		// Decimal input is allowed only when the app is set to a quantity with decimal places.
		if (myapp.getQntDecNum() > 0) editTextInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		try {
			// Clearing the old focus keeps keyboard input out of the previously focused field;
			// getCurrentFocus returns null when nothing has focus, hence the catch.
			getCurrentFocus().clearFocus(); // 이전에 입력 포커스가 있던 항목이 키보드 입력이 먹히는 상황을 막기 위함
		}
		catch (Exception e) {
		} // 포커스가 없을 경우 exception 나므로

		editTextInput.requestFocus();
		editTextInput.setSelectAllOnFocus(true);

		// Pre-fills "1" unless the sale_qnt_empty preference asks for an empty field.
		if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("sale_qnt_empty", false)) {
			editTextInput.setText("1");
			editTextInput.setSelection(editTextInput.getText().toString().length());
		}

		AlertDialog msgDlg = new AlertDialog.Builder(this).setView(dialogselect).setTitle("세트 상품")
				.setMessage("현재 선택하신 상품은 세트 상품입니다.\n세트 상품은 구성 상품의 수량별로 재고실사가 진행됩니다.").
						setPositiveButton("확인", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								String qnt = editTextInput.getText().toString().trim();

								// Empty input is sent as "0" so that parseDouble in the task does
								// not fail on it.
								if (qnt.length() == 0 || qnt.equals("")) qnt = "0";
								new TaskSelectProdSet().execute(pcode, qnt);
							}
						}).setNegativeButton("취소", null).
				create();

		// Shows the soft keyboard as soon as the dialog opens.
		msgDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);// 다이얼로그 띠울때 키패드 바로 보이게
		msgDlg.show();
	}

	/**
	 * init passes its arguments to onInit and returns this for chaining; routine runs onRoutine
	 * and then onDestory.
	 */
	public abstract class SubRoutine {

		public final SubRoutine init(Object... args) {

			onInit(args);
			return this;
		}

		public final void routine() {

			onRoutine();
			onDestory();
		}

		public abstract void onInit(Object... args);

		public abstract void onRoutine();

		public abstract void onDestory();
	}

	/**
	 * Fetches the current date from the server and, when the device agrees, runs an optional
	 * SubRoutine once.
	 */
	private class TaskServerDate extends AsyncTask<Void, Void, String> {

		public SubRoutine m_subRoutine;

		public TaskServerDate(SubRoutine sr) {

			m_subRoutine = sr;
		}

		@Override
		protected void onPreExecute() {

			if (!mProgDiag.isShowing()) {
				mProgDiag.setMessage("서버에서 현재 날짜을 가져오는 중입니다.");
				mProgDiag.show();
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {

			// The server formats the date as yyyy-MM-dd, the form the rest of the screen uses.
			return WebUtil.getSqlResultString("SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');");
		}

		@Override
		protected void onPostExecute(String result) {

			mProgDiag.dismiss();

			// Only acts while the date field reads "0000-00-00"; otherwise the server reply is
			// dropped and the subroutine is not run.
			if (!mTxtDate.getText().toString().equals("0000-00-00")) return;

			// A reply that is not exactly 10 characters (yyyy-MM-dd) closes the screen.
			if (result == null || result.length() != 10) {
				Toast.makeText(StockTakeEditAct.this, "서버에서 현재 날짜를 가져올 수 없습니다. 다시 실행해주십시오.", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			else {
				mTxtDate.setText(result);
			}

			// When the server date differs from the device date, a notice is shown and the
			// subroutine is skipped.
			if (!result.equals(DateTimeUtil.getToDay())) {
				new AlertDialog.Builder(StockTakeEditAct.this).setCancelable(false).setTitle("알림").setMessage("기기와 서버의 날짜가 달라 서버기준으로 변경됩니다.").setPositiveButton("확인", null).show();
			}
			else {

				if (m_subRoutine != null) {
					m_subRoutine.routine();
					m_subRoutine = null;
				}
			}
		}
	}

	private class TaskSelectProdSet extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			// Fresh queues per run, so components left over from an earlier set are dropped.
			mProdSetList = new ArrayList<>();
			mProdSetQntList = new ArrayList<>();

			if (mProgDiag != null)
				if (!mProgDiag.isShowing()) {
					mProgDiag.setMessage("세트 상품 재고실사를 반영중입니다.");
					mProgDiag.show();
				}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean retVal = false;

			String pcode = params[0];
			// Empty input was turned into "0" by the dialog; other non-numeric text throws here.
			double qnt = Double.parseDouble(params[1]);

			TblProd tblProd;

			final String table = "product_set", k_child_pcode = "child_pcode";

			String sql;

			JSONArray jsonArr;

			JSONObject jsonObj;

			try {

				// Selects product_set rows whose child_pcode is the chosen set's code; each row's
				// parent_pcode becomes a component, with name and norm from product_m and this
				// office's prices from product_d, ordered by child_seq.
				sql = "SELECT a.parent_pcode, a.child_qty, b.name, b.norm, c.saleprice, c.buyprice  FROM " + table + " a ";
				sql += " INNER JOIN product_m b ON b.code = a.pscode ";
				sql += " INNER JOIN product_d c ON c.pcode = b.code ";
				sql += " WHERE a." + k_child_pcode + " = '" + pcode + "'";
				sql += " AND c.ocode=" + myapp.getOfcCode();
				sql += " ORDER BY child_seq ";

				jsonArr = WebUtil.getJSArraySQL(sql);

				if (jsonArr == null) return retVal;

				for (int i = 0; i < jsonArr.length(); i++) {

					jsonObj = jsonArr.getJSONObject(i);

					// A row missing any column ends the expansion with false, and no component is
					// entered.
					if (jsonObj.has("parent_pcode") && jsonObj.has("child_qty") && jsonObj.has("name") && jsonObj.has("norm") && jsonObj.has("saleprice") && jsonObj.has("buyprice")) {

						tblProd = new TblProd();

						tblProd.code = jsonObj.getString("parent_pcode");
						tblProd.name = jsonObj.getString("name");
						tblProd.norm = jsonObj.getString("norm");
						tblProd.saleprice = jsonObj.getDouble("saleprice");
						tblProd.buyprice = jsonObj.getDouble("buyprice");

						tblProd.loadData(true, myapp.getOfcCode(), Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse)).intValue());

						// Component quantity is child_qty times the number of sets; for example
						// child_qty 2 and 3 sets give 6.0.
						mProdSetQntList.add(jsonObj.getDouble("child_qty") * qnt);

						mProdSetList.add(tblProd);

					}
					else {

						return retVal;
					}
				}

				// An empty result also counts as success; startProdSetAddAct then returns at once
				// because the queue is empty.
				retVal = true;

			}
			catch (JSONException e) {

				e.printStackTrace();
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (mProgDiag != null)
				if (mProgDiag.isShowing()) mProgDiag.dismiss();

			if (!result) {
				ViewUtil.msgBox(StockTakeEditAct.this, "세트 상품 구성 확인에 실패하였습니다.");
			}
			else {

				startProdSetAddAct();
			}
		}
	}

	private void startProdSetAddAct() {

		// Empty queue: every component has been entered, or the set had none.
		if (mProdSetList.size() == 0) return;

		TblProd prod = mProdSetList.get(0);
		double qty = mProdSetQntList.get(0);

		int existingCode = 0;
		double existingQnt = 0;
		boolean isSameExisted = false;

		// Same existing-row lookup as startActOnAdd, so a component already on the list is updated
		// rather than duplicated.
		for (int i = 0; i < mArrList.size(); i++) {

			StockTakeEditMainItem item = mArrList.get(i);

			if (item.pcode.equals(prod.code)) {
				existingCode = item.code;
				existingQnt = item.qnt;
				isSameExisted = true;
				break;
			}
		}

		Intent intent = new Intent(this, StockTakeEditProdAct.class);

		intent.putExtra("saveMode", 'A');

		intent.putExtra("is_same_existed", isSameExisted);
		if (isSameExisted) {
			intent.putExtra("existed_code", existingCode);
			intent.putExtra("existed_qnt", existingQnt);
		}

		intent.putExtra("dealdate", mTxtDate.getText().toString());
		intent.putExtra("scode", ViewUtil.getSpinTextCode(myapp, mSpinSHouse));

		intent.putExtra("tblprod", prod);
		intent.putExtra("barcodetype", 0);

		// Marks the entry as a set component and passes the quantity computed from the set count.
		intent.putExtra("prodset", true);
		intent.putExtra("prodset_qnt", qty);

		startActivityForResult(intent, ACT_PROD_SET_ADD);
	}

	/**
	 * Loads the stock-take rows for the chosen date, office and storehouse. Rows are built into
	 * mLoaded in the background and appended to mArrList only in onPostExecute, so the shared list
	 * is changed on the main thread.
	 */
	private class LoadTask extends AsyncTask<String, Void, Boolean> {

		String txtDate = "";
		private String mErrMsg;
		private final ArrayList<StockTakeEditMainItem> mLoaded = new ArrayList<>();

		protected void onPreExecute() {

			mProgDiag.show();

			// Clears the list before the request; on a parse error, rows parsed before the error
			// are still appended.
			mListCurPos = -1;
			mArrList.clear();
			mListAdapt.notifyDataSetChanged();

			mErrMsg = "";

			txtDate = mTxtDate.getText().toString();
		}

		protected Boolean doInBackground(String... params) {

			final String table = "stock_check", k_nidx = "nidx", k_dealdate = "dealdate", k_ocode = "ocode", k_scode = "scode", k_pcode = "pcode", k_qty = "qty";
			final String currentstock = "stock_current";

			String sql;

			JSONArray jsonArr;
			JSONObject jsonObj;

			StockTakeEditMainItem item;

			Boolean retVal = false;

			// SQL query
			sql = "SELECT sc." + k_nidx + ", sc." + k_pcode + ", sc." + k_qty + ", p.name AS pname, p.norm AS pnorm, IFNULL(i.qty, 0)  AS curstock, (sc." + k_qty + " - IFNULL(i.qty, 0)) as diffqty FROM " + table + " AS sc INNER JOIN product_m AS p ON sc." + k_pcode + " = p.code LEFT JOIN " + currentstock + " AS i ON ( i." + k_ocode + " = sc." + k_ocode + " AND i." + k_scode + " = sc." + k_scode + " AND i." + k_pcode + " = p.code) WHERE sc." + k_dealdate + "='" + txtDate + "' AND sc." + k_ocode + "=" + myapp.getOfcCode() + " AND sc." + k_scode + "=" + ViewUtil.getSpinTextCode(myapp, mSpinSHouse) + " ORDER BY sc." + k_nidx;

			jsonArr = WebUtil.getJSArraySQL(sql);
			// HTTP로 받아온 전표 data 처리
			if (jsonArr == null) {
				// A null reply is reported as having no entries for the day.
				mErrMsg = "금일 해당 내역이 한건도 없습니다.";
				return retVal;
			}

			try {
				for (int i = 0; i < jsonArr.length(); i++) {
					jsonObj = jsonArr.getJSONObject(i);

					item = new StockTakeEditMainItem(jsonObj.getInt(k_nidx), jsonObj.getString(k_pcode), jsonObj.getString("pname"), jsonObj.getString("pnorm"), jsonObj.getDouble("curstock"), jsonObj.getDouble(k_qty), jsonObj.getDouble("diffqty"));

					mLoaded.add(item);
				}

				retVal = true;
			}
			catch (JSONException e) {
				e.printStackTrace();
				mErrMsg = "내역을 저장하는 도중 오류가 발생하였습니다.";
			}

			return retVal;
		}

		protected void onPostExecute(Boolean result) {

			if (!result) Toast.makeText(getApplicationContext(), mErrMsg, Toast.LENGTH_LONG).show();

			// Appended after the toast, so on failure whatever was parsed is still shown.
			mArrList.addAll(mLoaded);

			mListAdapt.notifyDataSetChanged();

			mLstvMain.setSelection(0);

			if (mProgDiag != null)
				if (mProgDiag.isShowing()) mProgDiag.dismiss();
		}
	}

	private class DelTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Asks the server script to delete the entry with this key and returns its reply text.
			return WebUtil.getSqlFunc("sql_stock_take_del.php", new String[]{params[0]});
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// A reply not starting with "[ok]" is shown as the error message; the finally
				// block dismisses the progress dialog on both paths.
				if (!result.startsWith("[ok]")) {
					new AlertDialog.Builder(StockTakeEditAct.this).setTitle("처리실패").setMessage(result).setPositiveButton("확인", null).show();

					return;
				}

				succedDel();
			}
			finally {
				if (mProgDiag != null)
					if (mProgDiag.isShowing()) mProgDiag.dismiss();
			}
		}
	}

	private class StockAdjustMentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean retVal = false;

			String psql;

			// First records the difference in stock_edit, then adds it to stock_current. For
			// example, current 10 and counted 12 give a stock_edit qty of 2, and stock_current
			// goes from 10 to 12.
			psql = "INSERT INTO stock_edit";

			psql += " (dealdate, ocode, scode, pcode, qty, remarks, data_created, data_creator, data_updater)";

			psql += " VALUES (";

			psql += "'" + params[0] + "'";    // dealdate

			psql += ", " + params[1];    // ocode

			psql += ", " + params[2];    // scode

			psql += ", '" + params[3] + "'";    // pcode

			psql += ", " + params[8];    // qty (오차량)

			psql += ", " + "'" + params[5] + "'"; // remarks

			// params[6] and params[7] are added without quotes, so the server evaluates "NOW()" as
			// an expression.
			psql += ", " + params[6];    // data_created

			psql += ", " + params[7];    // data_creator

			psql += ", " + params[7];    // data_updater

			psql += ")";

			String E_K = WebUtil.getSqlExec(psql);

			// When the stock_edit insert fails, stock_current is left unchanged.
			if (!E_K.startsWith("[ok]")) {
				return retVal;
			}

			String wherestr = " where pcode = '" + params[3] + "' and ocode = " + params[1] + " and scode = " + params[2];

			// The row count picks the statement: an existing stock_current row has the difference
			// added to it; otherwise a row is inserted with the difference as its quantity.
			int rt = WebUtil.getSqlResultInt("select count(*) from stock_current " + wherestr);

			if (rt > 0) psql = "update stock_current set qty = qty + " + params[8] + wherestr;
			else {
				psql = "insert into stock_current (pcode,ocode,scode,qty) values ('" + params[3] + "'";

				psql += " ," + params[1];

				psql += " ," + params[2];

				psql += " ," + params[8];

				psql += ")";
			}

			E_K = WebUtil.getSqlExec(psql);

			if (!E_K.startsWith("[ok]")) {
				return retVal;
			}

			retVal = true;

			return retVal;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {

				// Each adjustment task reports its own failure, so several failures show several
				// dialogs.
				if (!result) {
					new AlertDialog.Builder(StockTakeEditAct.this).setTitle("처리실패").setMessage("저장에 실패 하였습니다.").setPositiveButton("확인", null).show();
				}
			}
			finally {
				if (mProgDiag != null)
					if (mProgDiag.isShowing()) mProgDiag.dismiss();
			}
		}
	}
}
