/*
 * Lists per-order totals for a date range, grouped by order and customer, for purchase orders
 * (bizmode 0) or sales orders (any other bizmode), loaded in pages from a server SQL call.
 * queryList builds a grouped select with LIMIT/OFFSET from the date buttons and the customer field
 * and hands it to QuerySvTask. QuerySvTask's onPostExecute appends rows, refreshes the adapter and
 * the running total, and advances limit_start. Scrolling to the end and letting the list come to
 * rest fetches the next page, while iniTotAmt rewinds paging before a fresh search. A row tap
 * either returns that row to the caller in prod_checking mode or, after confirmation, opens
 * OrdListAct.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.OrdList2Adt;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdList2Act extends AppCompatActivity {
	/**
	 * Customer chosen in CustFindAct; queryList reads it only while mEdtCName carries a tag.
	 */
	TblCust mTblCust;
	private final int ACT_FIND_CUST = 0;
	/**
	 * 0 selects the buy_ord tables and any other value the sale_ord tables.
	 */
	private int mBizMode = 1;
	private MyApp myapp;
	private SharedPreferences mSharePref;
	
	private Button mBtnDate1;
	private Button mBtnDate2;
	/**
	 * The date button the picker writes to; callDatePicker sets it before showing the dialog.
	 */
	private Button mBtnClickedDate;

	private EditText mEdtCName;

	private TextView mTxtOrdTot;
	private ImageView mBluetoothStatus;
	private Boolean mUseCustBarcode;

	private ListView mLstvMain;
	private OrdList2Adt mListAdapt;
	private ArrayList<OrdList2Adt.OrdList2Item> mArrList;
	private ProgressDialog mProgDiag;

	/**
	 * When true, a row tap returns the row to the caller instead of asking to open the detail
	 * screen.
	 */
	private boolean mProdChecking = false;

	/**
	 * When false, for a non-admin user with no customer chosen, queryList keeps only customers
	 * whose charge_code equals the employee code.
	 */
	private boolean mCustAllState;
	/**
	 * True while the last row is visible; set in onScroll.
	 */
	private boolean isLoading 		= false;
	/**
	 * Set once a page comes back short; afterwards QuerySvTask no longer shows the progress dialog
	 * or blocks scroll loading.
	 */
	private boolean searchEndFlag 	= false;
	/**
	 * False during a fling; mOnClick ignores every click then.
	 */
	private boolean searchEnable = true;
	/**
	 * False while a query is in flight, so scrolling cannot start a second one.
	 */
	private boolean mOnScrollFlag;
	/**
	 * OFFSET of the next page, raised by limit_itemcont after each completed query.
	 */
	private int limit_start 		= 0;
	private final int limit_itemcont = 500;
	private int last_position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ord_list2);

		initActivityCommon();
		if (!initGetIntent()) {
			finish();
			return;
		}
		// Preference that enables barcode entry into the customer field.
		mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
		if (mUseCustBarcode && myapp.isUseScanner()) {
			myapp.scannerConnect(true);
		}
		// A tap on the field's right drawable opens the customer search without barcode mode.
		mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName){
			@Override
			public boolean onDrawableClick() {
				startActOnFindCust(false);
				return true;
			}
		});

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
	}
	
	/**
	 * Empties the rows and rewinds paging so the next queryList fetches page one; the total label
	 * is only refreshed when that query returns.
	 */
	private void iniTotAmt() {
		mArrList.clear();
		// 처음부터 스크롤해오려면.
		searchEndFlag = false;
		limit_start = 0;
	}

	private void initActivityCommon() {
		mOnScrollFlag = true;
		myapp = (MyApp) this.getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		mProgDiag = ViewUtil.getProgDialog(this);

		mProdChecking = getIntent().getBooleanExtra("prod_checking", false);

		initViews();
	}

	private void barcodeStausImageChange() {
		if (mUseCustBarcode && myapp.isUseScanner()) {
			boolean status = myapp.scannerConnect(true, "");
			if (status) mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
			else mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
		}
	}

	private void initViews() {
		mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
		mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Any IME action other than 0 (unspecified) starts the search; returning false
                // leaves the default action handling in place.
                if (actionId > 0) {
                    startActOnFindCust(false);
                }
                return false;
            }
        });

		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);
		// Both ends start at today, so the default range is a single day.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());

		mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);

		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<OrdList2Adt.OrdList2Item>();
		mListAdapt = new OrdList2Adt(this, R.layout.ord_list2_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll);

		mTxtOrdTot = (TextView) findViewById(R.id.lbl_ordtot);
	}

	private boolean initGetIntent() {
		Intent intent = getIntent();
		mCustAllState = myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0);
		
		mBizMode = intent.getIntExtra("bizmode", 1);
		// && binds tighter than ||, so this reads: buy mode without buy permission, or sale mode
		// without sale permission. Any other bizmode value passes this check and is treated as
		// sale mode. Returning false makes onCreate finish.
		if (mBizMode == 0 && !myapp.newAuthz.GetValue("OrderDailyReportUC_BUY", 0) || 
			mBizMode == 1 && !myapp.newAuthz.GetValue("OrderDailyReportUC_SALE", 0)) {
			Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
			return false;
		}

		if (mBizMode == 0) setTitle(getTitle() + " - 일별 거래처별 발주집계");
		else setTitle(getTitle() + " - 일별 거래처별 수주집계");

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}

		// Registered only when the scanner is in use; onPause unregisters under the same check.
		if (myapp.isUseScanner()) {
			IntentFilter it = new IntentFilter();
	        it.addAction("kr.co.mijinsoft.jego1.scanner");
	        registerReceiver(mScannerReceiver, it);
	        barcodeStausImageChange();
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
		if(searchEnable) {
			switch (v.getId()) {
			case R.id.btn_date1:
				callDatePicker(mBtnDate1);
				break;
			case R.id.btn_date2:
				callDatePicker(mBtnDate2);
				break;
			case R.id.btn_query:
				iniTotAmt();
				queryList();
				break;
			case R.id.title_right_text:
				if (mUseCustBarcode && myapp.isUseScanner()) {
					myapp.scannerConnect(false);
					barcodeStausImageChange();
				}
				break;
			}
		}
	}
	
	private void startActOnFindCust(Boolean useBarcode) {
        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);
		intent.putExtra("use_barcode", useBarcode);
        // The typed text is passed only when no customer code is tagged, meaning the user typed
        // rather than picked a customer.
        if (mEdtCName.getTag() == null) intent.putExtra("input_str", mEdtCName.getText().toString());
        startActivityForResult(intent, ACT_FIND_CUST);
	}

	private void startActOnOrdDetail(int elmt) {
		OrdList2Adt.OrdList2Item item = mArrList.get(elmt);
		// Builds a TblCust holding only the code and alias for the detail screen.
		TblCust tblCust = new TblCust();
		tblCust.code = item.ccode;
		tblCust.compalias = item.custAlias;

		final Intent intent = new Intent(OrdList2Act.this, OrdListAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("ordno", item.ordno);
		intent.putExtra("orddate", item.ordDate);
		intent.putExtra("tblcust", tblCust);
		intent.putExtra("refresh", true);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are dropped before data is read.
		if (resultCode == RESULT_CANCELED) return;
		
		if (requestCode == ACT_FIND_CUST) {
			iniTotAmt();
			mTblCust = (TblCust) data.getExtras().getParcelable("tblcust");
			// The tag is cleared before setText so the text watcher returns early; the code is
			// tagged afterwards, because a tag set earlier would be wiped by the watcher.
			mEdtCName.setTag(null);
			mEdtCName.setText(mTblCust.compalias);
			mEdtCName.setTag(mTblCust.code);
			queryList();
		}
	}

	private void queryList() {
		String sDate1 = mBtnDate1.getText().toString();
		String sDate2 = mBtnDate2.getText().toString();

		// Ranges that DateDiffDays puts above 366 days are rejected before any request is sent.
		if(DateTimeUtil.DateDiffDays(sDate2, sDate1) > 366) {
			ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
			return;
		}
		
		String ordMid;
		String ordDet;
		if (mBizMode == 0) {
			ordMid = "buy_ord_m";
			ordDet = "buy_ord_d";
		} else {
			ordMid = "sale_ord_m";
			ordDet = "sale_ord_d";
		}

		// sumtot is the sum of qty*price over each order's detail rows, one result row per order
		// header.
		String order = "select s.midx, s.orddate, s.ccode, c.comp_alias, s.remarks, sum(d.qty*d.price) sumtot ";
		order += "from "+ ordMid+" s ";
		order += "inner join "+ ordDet+" d on s.midx=d.midx ";
		order += "inner join customers c on s.ccode=c.code ";
		order += "where s.ocode="+myapp.getOfcCode()+" and s.orddate between '" + sDate1 + "' and '" + sDate2 + "'";

		// A chosen customer takes precedence; without one, the charge_code filter applies unless
		// the user may see all customers or is admin.
		if (mEdtCName.getTag() != null) order += " and s.ccode='" + mTblCust.code + "'";
		else if (!mCustAllState && !myapp.isAdmin()) order += " and c.charge_code='" + myapp.getEmpCode() + "'";

		order += " group by s.midx,s.orddate,s.ccode,c.comp_alias,s.remarks";
		order += " order by s.orddate,s.midx";
		// With 500 per page, the second page is "limit 500 offset 500".
		order += " limit " + limit_itemcont + " offset " + limit_start;

		// "0" is the job ID that onPostExecute handles.
		new QuerySvTask().execute("0", order);
	}
	
	private void callDatePicker(Button mBtn) {
		String mDate = mBtn.getText().toString();
		// Expects yyyy-MM-dd text: year at chars 0-3, month at 5-6, day at 8-9; the month is
		// lowered by one because DatePickerDialog months are zero-based.
		int y = Integer.parseInt(mDate.substring(0, 4));
		int m = Integer.parseInt(mDate.substring(5, 7))-1;
		int d = Integer.parseInt(mDate.substring(8, 10));
		mBtnClickedDate = mBtn;
		new DatePickerDialog(this, mDateSetListener, y, m, d).show();
	}
	
	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Adds the month back and zero-pads, giving the same yyyy-MM-dd form that
			// callDatePicker parses and the SQL compares.
			String numDate = String.format("%04d-%02d-%02d", year, monthOfYear+1, dayOfMonth);
			mBtnClickedDate.setText(numDate);
		}
	};

	/**
	 * Sums only the rows loaded so far, so after two pages it shows the total of those rows, not
	 * of the whole period.
	 */
	private void dispTotal() {
		double totAmt = 0;
		for (int i = 0; i < mArrList.size(); i++) {
			totAmt += (mArrList.get(i)).total;
		}
		mTxtOrdTot.setText(myapp.getWonFormat(totAmt));
	}

    private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The next page loads only when the end is visible, scrolling has come to rest and no
            // query is in flight.
            if(isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag){
                searchEnable = true;
				setRequestData();
            } else if(scrollState == SCROLL_STATE_FLING){
                searchEnable = false;
            } else {
                searchEnable = true;
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //현재 화면에 보이는 첫번째 리스트 아이템의 번호(firstVisibleItem) + 현재 화면에 보이는 리스트 아이템의 갯수(visibleItemCount)가 리스트 전체의 갯수(totalItemCount) 보다 크거나 같을때
            isLoading = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        }
        private void setRequestData() {
			queryList();
        }
    };

	private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
		private int jobID;
		@Override
		protected void onPreExecute() {
			// The progress dialog and the scroll lock are used only until the end is reached.
			if (!searchEndFlag) {
				mProgDiag.show();
				mOnScrollFlag = false;
			}
		}
		@Override
		protected JSONArray doInBackground(String... params) {
			jobID = Integer.parseInt(params[0]);
			return WebUtil.getJSArraySQL(params[1]);
		}

		@Override
		protected void onPostExecute(JSONArray ja) {
			if (jobID == 0) {
				// Trace: page one returns 320 rows, so the list holds 320 and limit_start becomes
				// 500. The next query then sees 500 > 320, shows the last-data toast and sets
				// searchEndFlag. With exactly 500 rows, 500 > 500 is false, so the next page is
				// still fetched. A null result with rows already listed and limit_start not above
				// the list size adds nothing.
				if (ja == null && mArrList.size() == 0) {
					Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
				} else if (limit_start > mArrList.size()) {
					Toast.makeText(getApplicationContext(), "마지막 자료 입니다.", Toast.LENGTH_LONG).show();
					searchEndFlag = true;
				} else if (ja != null) {
					for (int i = 0; i < ja.length(); i++) {
						try {
							JSONObject json = ja.getJSONObject(i);
							OrdList2Adt.OrdList2Item temmItems = mListAdapt.new OrdList2Item(
									json.getInt("midx")
									, json.getString("orddate")
									, json.getString("ccode")
									, json.getString("comp_alias")
									, json.getString("remarks")
									, json.getDouble("sumtot"));
							mArrList.add(temmItems);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "통신오류!\n"+e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
				mListAdapt.notifyDataSetChanged();
				dispTotal();
			}
			// Advanced after every completion, including empty and end-of-data results.
			limit_start += limit_itemcont;

			mOnScrollFlag = true;
			if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int elmt, long l) {
			// Kept in a field because the dialog's button callback runs after this method returns.
			last_position = elmt;
			if(mProdChecking) {
				startProdCheckingAct(last_position);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrdList2Act.this);
				builder.setTitle("상세조회");
				builder.setMessage("선택한 자료의 상세조회창으로 이동하시겠습니까?");
				DialogInterface.OnClickListener diaListener =
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								startActOnOrdDetail(last_position);
							}
						};
				builder.setPositiveButton("예", diaListener);
				builder.setNegativeButton("아니오", null);
				builder.show();
			}
		}
	};
	
	/**
	 * Hands the row's keys back to the calling screen and closes this one.
	 */
	private void startProdCheckingAct(int elmt) {
		final Intent intent = new Intent(OrdList2Act.this, OrdListAct.class);
		intent.putExtra("ccode", mArrList.get(elmt).ccode);
		intent.putExtra("compname", mArrList.get(elmt).custAlias);
		intent.putExtra("orddate", mArrList.get(elmt).ordDate);
		intent.putExtra("ordno", mArrList.get(elmt).ordno);
		setResult(RESULT_OK, intent);
		finish();
	}

	private TextWatcher txtCNameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit drops the tag, so changed text no longer counts as a chosen customer and
			// queryList falls back to the charge filter.
			if (mEdtCName.getTag() == null) return;
			mEdtCName.setTag(null);
		}
		@Override
		public void afterTextChanged(Editable s) {}
	};

	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// msgwhat 1 refreshes the scanner status icon; msgwhat 2 carries scanned text, which
			// is used only when barcode entry is on and the customer field has focus.
			int msgWhat = intent.getIntExtra("msgwhat", 0);
			switch (msgWhat) {
				case 1:
					intent.getIntExtra("msgarg1", 0);
					barcodeStausImageChange();
					break;
				case 2:
					String readBuf = intent.getStringExtra("msgdata");
					if (readBuf == null) return;
					if (mUseCustBarcode && mEdtCName.isFocused()) {
						// The scanned text goes into the field first, then opens the customer
						// search in barcode mode.
						mEdtCName.setText(readBuf);
						startActOnFindCust(true);
					}
					break;
			}
		}
	};
}
