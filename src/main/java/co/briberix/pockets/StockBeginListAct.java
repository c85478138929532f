/*
 * Lists every visible non-set product with its opening stock quantity and its current stock for
 * the user's office. onCreate sets a code sort and runs queryList once. The find button, the
 * zero-quantity checkbox, the find field's right drawable, a sort menu choice and a non-cancelled
 * return from the detail screen each run it again. queryList builds one SQL string from the filter
 * widgets and mSortString, and QuerySvTask clears mArrList, fetches a JSON array through WebUtil
 * off the main thread and refills the list. Tapping a row opens StockBeginDetailAct for that
 * product.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.StockBeginListAdt;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockBeginListAct extends AppCompatActivity {
	
	private MyApp myapp;
	private SharedPreferences mSharePref;
	private ProgressDialog mProgDiag;
	private Dialog mDialog;
	
	private CheckBox mChkZeroHidden;
	private ListView mLstvMain;
	private ArrayList<StockBeginListAdt.StockBeginListItem> mArrList;
	private StockBeginListAdt mListAdapt;

	/**
	 * Set false in onPreExecute and back to true once a fetch has refilled the list.
	 */
	private boolean mOnScrollFlag; // 스크롤 여부
	
	private Spinner mSpinPClass;
	private Spinner mSpinFindType;
	private EditText mEdtFind;

	// 옵션메뉴 - 정렬
	private final int OPTION_MENU_SORT_ID = Menu.FIRST;
	/**
	 * Menu.FIRST is 1, so this is 2, the same value as SORT_CODE_DESC_ITEM_ID; items can still be
	 * told apart because the submenu itself sits in group 1 and the sort items in group 2.
	 */
	private final int SORT_ITEM_ID = OPTION_MENU_SORT_ID + 1;
	private final int SORT_GROUP_ID = SORT_ITEM_ID;
	private final int SORT_CODE_ASC_ITEM_ID = 1;		// 리스트 정렬-코드순
	private final int SORT_CODE_DESC_ITEM_ID = 2;		// 리스트 정렬-코드역순
	private final int SORT_NAME_ASC_ITEM_ID = 3;		// 리스트 정렬-상품명순
	private final int SORT_NAME_DESC_ITEM_ID = 4;		// 리스트 정렬-상품명역순
	private final int SORT_SIZE_ASC_ITEM_ID = 5;		// 리스트 정렬-규격순
	private final int SORT_SIZE_DESC_ITEM_ID = 6;		// 리스트 정렬-규격역순

	/**
	 * ORDER BY clause appended last in queryList; each value starts with a space so it joins the
	 * WHERE text cleanly.
	 */
	private String mSortString;

	private final int ACT_SAVE_STOCK_BEGIN = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stock_begin_list);
		initActivityCommon();

		// 기본정렬 상품코드 오름차순 설정
		getSortCodeString("");
		queryList();

		mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {
			@Override
			public boolean onDrawableClick() {
				queryList();
				return true;
			}
		});

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Ends the screen when no employee code is set on the application object, for example on
		// returning to it later.
		if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}
	}

	private void initActivityCommon() {
		
		myapp = (MyApp) getApplication();
		setTitle(getTitle() + " - 기초재고 등록");
		
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		
		initViews();
	}
	
	private void initViews() {

		// Starts true; QuerySvTask lowers it while a fetch runs.
		mOnScrollFlag = true;

		mChkZeroHidden = (CheckBox) findViewById(R.id.chk_zero_hidden);

		mSpinPClass = (Spinner) findViewById(R.id.spin_pclass);
		// queryList treats position 0 of this spinner as "all categories" and adds no category
		// join or filter for it.
		myapp.setAdaptPClass(mSpinPClass, this, true);

		mSpinFindType = (Spinner) findViewById(R.id.spin_find_type);
		// Restores the search type last chosen, which findTypeSelectedListener saves under the
		// same key.
		int ndx = mSharePref.getInt("stocklist_prodtype_index", 0);
		mSpinFindType.setSelection(ndx);
		mSpinFindType.setOnItemSelectedListener(findTypeSelectedListener);
		
		mEdtFind = (EditText) findViewById(R.id.txt_find);
		mEdtFind.addTextChangedListener(txtPNameWatcher);
		
		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<StockBeginListAdt.StockBeginListItem>();
		mListAdapt = new StockBeginListAdt(this, R.layout.stock_begin_list_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
	}
	
	// 검색어 텍스트 에딧 감시
	private TextWatcher txtPNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// Returns early on a null tag; otherwise any tag on the find field is dropped at its
        	// first text change.
        	if(mEdtFind.getTag() == null) return;
        	mEdtFind.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            // Saves the position at once, with a synchronous commit, so the next launch of this
            // screen restores it.
            SharedPreferences.Editor editor = mSharePref.edit();
    		editor.putInt("stocklist_prodtype_index", position);
    		editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel from the detail screen reloads the list, so edited
		// quantities show up.
		if(resultCode == RESULT_CANCELED) return;
			switch(requestCode) {
			case ACT_SAVE_STOCK_BEGIN :
				queryList();
				break;
			}
	}
	
	private void queryList() {
		String sqlWhere = "";
		// base_qty falls back to 0 when the product has no stock_begin row, and cur_qty sums this
		// office's stock_current rows, or 0 when there are none.
		String sqlQuery = "SELECT s.nidx as code, m.code as rpcode, m.code1 as pcode, m.name" +
				" , m.pce_bcode1, m.norm , IFNULL(s.qty,0) AS base_qty" +
				" , IFNULL((SELECT SUM(qty) FROM stock_current b WHERE m.code = b.pcode AND b.ocode = " + myapp.getOfcCode() + "),0) as cur_qty";

        // Left join keeps every product, and putting the office condition in the ON clause keeps
        // products with no row for this office, their s columns null.
        sqlQuery += " from product_m m left join stock_begin s on m.code = s.pcode";
		sqlQuery += " and s.ocode="+myapp.getOfcCode();

		// The join is added only when a category is chosen, because the category filter below is
		// the only thing that reads pc.
		if(mSpinPClass.getSelectedItemPosition() > 0) {
			sqlQuery += " INNER JOIN product_category pc ON pc.code = m.prod_cate_code ";
		}

		// Leaves out hidden products and set products.
		sqlWhere += " where m.hidden=0 and m.set_yn!=1 ";

		// True for the code, barcode and middle-code searches, which then skip the category
		// filter.
		boolean nCodeOne = false;
		if(mEdtFind.getText().length() > 0) {
			String fData = WebUtil.addSlashes(mEdtFind.getText().toString());
			sqlWhere += " and";
			switch(mSpinFindType.getSelectedItemPosition()) {
			case 0 : // 상품명 검색
				sqlWhere += " m.name like '%"+ fData +"%'";
				break;
			case 1 : // 규격 검색
				sqlWhere += " m.norm like '%"+ fData +"%'";
				break;
			case 2 : // 상품코드 검색
				// An exact match, unlike the name and size searches, which match anywhere in the
				// text.
				sqlWhere += " m.code='"+ fData +"'";
				nCodeOne = true;
				break;
			case 3 : // 전자인식코드 검색
				// A product matches if the text equals any of its three piece or three box
				// barcodes.
				sqlWhere += " (m.pce_bcode1='" + fData + "'"
						+ " or m.pce_bcode2='" + fData + "'"
						+ " or m.pce_bcode3='" + fData + "'"
						+ " or m.box_bcode1='" + fData + "' "
						+ "or m.box_bcode2='" + fData + "'"
						+ " or m.box_bcode3='" + fData + "')";
				nCodeOne = true;
				break;
			case 4 : // 중간코드 검색
				sqlWhere += " m.code2 like '%" + fData + "%'";
				nCodeOne = true;
				break;
			}
		}
		
		int spinPClassPos = mSpinPClass.getSelectedItemPosition();
		if(!nCodeOne && spinPClassPos > 0) {
			// Compares characters 7 to 9 of the category's code2 with the spinner's code; for a
			// code2 of "AAABBBCCC" that is "CCC".
			sqlWhere += " and SUBSTR(pc.code2,7,3)='" + ViewUtil.getSpinTextCode(myapp, mSpinPClass) + "'";
		}
		
		if(mChkZeroHidden.isChecked()) {
			// Because SQL's null <> 0 is not true, this also drops products with no stock_begin
			// row, not just those saved as zero.
			sqlWhere += " and s.qty <> 0";
		}

		boolean state = mSharePref.getBoolean("save_orderby_state", false);
		// When saving is on, the stored clause replaces mSortString; setListSort stores its choice
		// before calling here, so both agree.
		if(state) mSortString = mSharePref.getString("save_orderby_string_prodfind", "");
		sqlQuery += sqlWhere + mSortString + "";
		
		// Job ID 0 selects the list-loading branch in onPostExecute.
		new QuerySvTask().execute(new String[]{ "0", sqlQuery });
	}

	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_find:
			queryList();
			break;
		// Ticking or unticking the box requeries at once so the zero filter takes effect.
		case R.id.chk_zero_hidden:
			queryList();
			break;
		}
	}
	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			
			startActOnProdDetail(position);
		}};

	// 해당 상품 상세내역 보기
	private void startActOnProdDetail(int position) {
		Intent i = new Intent(getApplicationContext(), StockBeginDetailAct.class);
		// rProdCode is filled from the rpcode column, the product's own code, not from the
		// stock_begin index.
		String rProdCode = ((StockBeginListAdt.StockBeginListItem)mListAdapt.getItem(position)).rProdCode;
		// The mode is passed as a char extra.
		i.putExtra("saveMode", 'V');
		i.putExtra("prodCode", rProdCode);
		startActivityForResult(i, ACT_SAVE_STOCK_BEGIN);
	}
	
	// 서버로부터 데이터조회
	private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {

		private int jobID;

		@Override
		protected void onPreExecute() {
			// The list is emptied before the fetch, but the adapter learns of it only in
			// onPostExecute.
			mArrList.clear();
			mProgDiag.show();
			mOnScrollFlag = false;
		}

		@Override
		protected JSONArray doInBackground(String... args) {
			jobID = Integer.parseInt(args[0]);

			return WebUtil.getJSArraySQL(args[1]);
		}

		@Override
		protected void onPostExecute(JSONArray jsarr) {
			if(jobID == 0) {
				// A null array is reported as no results; since the list was already cleared, the
				// notify below shows an empty list.
				if(jsarr == null) {
					Toast.makeText(getApplicationContext(),
							"조회 결과가 한건도 없습니다.",
							Toast.LENGTH_LONG).show();
				} else {
					for (int i=0; i<jsarr.length(); i++) {
						JSONObject jo;
						try {
							// A row missing a key or holding a bad number throws here; that row is
							// skipped with a toast and the loop goes on.
							jo = jsarr.getJSONObject(i);
							// StockBeginListItem is an inner class, so it needs the adapter
							// instance to be created.
							StockBeginListAdt.StockBeginListItem data = mListAdapt.new StockBeginListItem(
									jo.getString("code"),
									jo.getString("rpcode"),
									jo.getString("pcode"),
									jo.getString("name"),
									jo.getString("norm"),
									jo.getDouble("base_qty"),
									jo.getDouble("cur_qty"));
							mArrList.add(data);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "통신오류!\n"+e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}

				mOnScrollFlag = true;
				mListAdapt.notifyDataSetChanged(); // ListView 갱신
			}

			// Runs for every job ID, so the dialog shown in onPreExecute is always closed.
			if(mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
		}
	}

	private void etcClick() {
		
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the menu layout into a dialog with only a cancel button, keeping it in mDialog.
		View contentView = inflater.inflate(R.layout.inflate_stock_list1_menu, (ViewGroup) findViewById(R.id.layout_root));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("메뉴");
		builder.setView(contentView);
		builder.setNegativeButton("취소", null);
		mDialog = builder.create();
		mDialog.show();
	}
	
	//옵션메뉴 생성
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu itemSort = menu.addSubMenu(OPTION_MENU_SORT_ID, SORT_ITEM_ID, 0, "정렬").setIcon(R.drawable.btn_sort);
		itemSort.add(SORT_GROUP_ID, SORT_CODE_ASC_ITEM_ID, 0, "코드 (오름차순)");
		itemSort.add(SORT_GROUP_ID, SORT_CODE_DESC_ITEM_ID, 0, "코드 (내림차순)");
		itemSort.add(SORT_GROUP_ID, SORT_NAME_ASC_ITEM_ID, 0, "상품명 (오름차순)");
		itemSort.add(SORT_GROUP_ID, SORT_NAME_DESC_ITEM_ID, 0, "상품명 (내림차순)");
		itemSort.add(SORT_GROUP_ID, SORT_SIZE_ASC_ITEM_ID, 0, "규격 (오름차순)");
		itemSort.add(SORT_GROUP_ID, SORT_SIZE_DESC_ITEM_ID, 0, "규격 (내림차순)");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Checking the group first keeps the submenu entry itself, in group 1, out of setListSort.
		if(item.getGroupId() == SORT_GROUP_ID) setListSort(item.getItemId());
		return super.onOptionsItemSelected(item);
	}
	
	private void setListSort(int itemId) {
		switch(itemId) {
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

			// Any other ID returns without saving or requerying.
			default:
				return;
		}
		// The choice is stored only when save_orderby_state is on, then a backup is requested.
		boolean state = mSharePref.getBoolean("save_orderby_state", false);
		if(state) {
			SharedPreferences.Editor editor = mSharePref.edit();
			editor.putString("save_orderby_string_prodfind", mSortString);
			editor.commit();
            MyApp.requestBackup(getApplicationContext());
		}
		queryList();
	}
	
	private void getSortCodeString(String mSortBoolean) {
		// Accepts only "", "ASC" or "DESC"; any other value leaves mSortString as it was. The
		// column follows pcode_disp_type: "DESC" with code2 gives " order by m.code2 DESC", and
		// the default code1 sorts on m.code.
		if(mSortBoolean.equals("ASC") || mSortBoolean.equals("DESC") || mSortBoolean.equals("")) {
			String pcode_disp_type = mSharePref.getString("pcode_disp_type", "code1");
			if(pcode_disp_type.equals("code2")) {
				mSortString = " order by m.code2 " + mSortBoolean;
			} else if(pcode_disp_type.equals("pce_bcode1")) {
				mSortString = " order by m.pce_bcode1 " + mSortBoolean;
			} else {
				mSortString = " order by m.code " + mSortBoolean;
			}
		}
	}
}
