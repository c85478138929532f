/*
 * Lets the user search customers, shows the matches in a paged list and hands the chosen customer
 * back to the caller. onCreate reads the intent extras, builds the views and runs the first
 * search. queryList builds a SQL string from the office, authorization, business mode, search
 * field and sort order. QuerySvTask runs that SQL in the background, appends the rows to mArrList
 * and advances mLimitStart, so scrolling to the bottom loads the next page. Each new search first
 * calls iniTotAmt to empty the list and reset paging; picking a row fills mTblCust, optionally
 * loads more columns, and finishes with RESULT_OK.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.CustFindAdt;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.MjHelper;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustFindAct extends AppCompatActivity {
    private ListView mLstvMain;

    private SharedPreferences mSharePref;
    private Spinner mSpinFindType;
    private EditText mEdtFind;

    /**
     * Backs mListAdapt directly, so clear() and add() followed by notifyDataSetChanged() are how
     * the list view is updated.
     */
    private ArrayList<CustFindAdt.CustFindItem> mArrList;

    private ProgressDialog mProgDiag;
    private Dialog mDialog;

    private MyApp myapp;
    private CustFindAdt mListAdapt;

    /**
     * Last spinner position written to preferences, so only a real change is saved.
     */
    private int mPrevPosition;
    private TextView mTitle;
    /**
     * Taken from the scaner_custfind preference in onCreate, before onResume, clicks or the
     * receiver can read it.
     */
    private Boolean mUseCustBarcode;
    private ImageView mBluetoothStatus;
    private CheckBox mChkCustNameView;

    private String mSortString;
    /**
     * True when the activity opened with search text; if that first search returns exactly one
     * row, the row is returned at once.
     */
    private boolean mFirstIntentQuery;
    private TblCust mTblCust = new TblCust();
    /**
     * When true, picking a row loads extra customer columns through QueryDetailTask before
     * returning.
     */
    private boolean mIsFullData;

    /**
     * Business type from the intent; queryList matches customers whose biztype equals it or is 2.
     */
    private int mBizMode = 1;

    private final int OPTION_MENU_GROUP_ID = 0;
    private final int SORT_ITEM_ID = 1;
    private final int SORT_GROUP_ID = 1;
    /**
     * Sort ids 0 to 5 are shared by the option menu, the sort buttons in mOnClick and the switch
     * in setListSort; SORT_GROUP_ID tells sort items apart in onOptionsItemSelected.
     */
    private final int SORT_CODE_ASC_ITEM_ID = 0;
    private final int SORT_CODE_DESC_ITEM_ID = 1;
    private final int SORT_NAME_ASC_ITEM_ID = 2;
    private final int SORT_NAME_DESC_ITEM_ID = 3;
    private final int SORT_OWNER_ASC_ITEM_ID = 4;
    private final int SORT_OWNER_DESC_ITEM_ID = 5;

    /////////////////////QuerySvTask/////////////////////
    private boolean isLoading = false;
    /**
     * Set false while a QuerySvTask with the progress dialog runs, so a scroll cannot start
     * another page load until onPostExecute sets it back.
     */
    private boolean onScrollFlag;
    /**
     * Set once a page shows that no more rows exist; it then hides the progress dialog and stops
     * onScrollFlag being cleared, until iniTotAmt resets it.
     */
    private boolean searchEndFlag = false;
    private boolean searchEnable = true; //true: 조회 가능 / false: 조회 불가 (로딩중또는 리스트스크롤중)
    /**
     * Row offset of the next page; it grows by mItemCount after every list query.
     */
    private int mLimitStart = 0;
    private int mItemCount = 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cust_find);

        initActivityCommon();

        // A non-empty input_str extra fills the search field, so the first query below already
        // filters by it.
        Intent it = getIntent();
        String edt = it.getStringExtra("input_str");
        if(!TextUtils.isEmpty(edt)) {
            mEdtFind.setText(edt);
            mFirstIntentQuery = true;
        } else {
            mFirstIntentQuery = false;
        }

        // The use_barcode extra selects spinner position 2, which queryList matches against
        // C.code2.
        if(it.getBooleanExtra("use_barcode", false)) {
            if (mSpinFindType.getSelectedItemPosition() != 2)
                mSpinFindType.setSelection(2);
        }

        mBizMode = it.getIntExtra("bizmode", 1);
        mIsFullData = it.getBooleanExtra("get_fulldata", false);

        // The assignment stores the preference and tests it in one step; the scanner is connected
        // only when both the preference and the app allow it.
        if( (mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false)) ) {
            if(myapp.isUseScanner()) {
                myapp.scannerConnect(true);
                barcodeStausImageChange();
            }
        }

        // Default sort; queryList replaces it with the saved sort string when save_orderby_state
        // is on.
        mSortString = " order by C.code ASC ";
        // The list is still empty and mLimitStart is 0 here, so no iniTotAmt call is needed before
        // this first search.
        queryList();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Tapping the field's right drawable starts a fresh search, the same as the find button.
        mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {
            @Override
            public boolean onDrawableClick() { iniTotAmt(); queryList(); return true; }
        });

    }

    private void barcodeStausImageChange() {
        if(mUseCustBarcode && myapp.isUseScanner() ) {
            // The icon follows the result of scannerConnect(true, ""): connected when it returns
            // true, disabled otherwise.
            if(myapp.scannerConnect(true, "")) mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            else mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
        }
    }

    /**
     * Must run before every new search; without it new rows would be appended to the old ones and
     * fetched from the old offset.
     */
    private void iniTotAmt(){
        mArrList.clear();
        searchEndFlag = false;
        mLimitStart=0;
    }

    /**
     * myapp and mSharePref must be set before initViews, because its listeners and restored
     * selections read preferences.
     */
    private void initActivityCommon() {
        onScrollFlag = true;

        myapp = (MyApp) getApplication();
        setTitle(getTitle() + " - 거래처 검색");

        mSharePref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();
    }

    private void initViews() {
        mSpinFindType = (Spinner)findViewById(R.id.spin_find_type);
        mSpinFindType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mPrevPosition != position) {
                    SharedPreferences.Editor ed = mSharePref.edit();
                    ed.putInt("cust_find_find_type", position);
                    ed.commit();

                    mPrevPosition = position;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // -1 makes the selection restored on the next line count as a change, so its callback
        // writes the position back.
        mPrevPosition = -1;
        mSpinFindType.setSelection(mSharePref.getInt("cust_find_find_type", 0));

        mEdtFind = (EditText)findViewById(R.id.txt_find);
        mEdtFind.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any IME action other than 0 starts a fresh search; returning false leaves the
                // default key handling in place.
                if (actionId > 0) {
                    iniTotAmt();
                    queryList();
                }
                return false;
            }
        });

        mLstvMain = (ListView)findViewById(R.id.list_main);
        mArrList = new ArrayList<CustFindAdt.CustFindItem>();
        mListAdapt = new CustFindAdt(this, R.layout.cust_find_row, mArrList);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        mLstvMain.setOnScrollListener(onScroll);

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        mChkCustNameView = (CheckBox) findViewById(R.id.chk_cust_name_view);
        mChkCustNameView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor ed = mSharePref.edit();
                ed.putBoolean("save_check_cust_name", b);
                ed.commit();

                mListAdapt.setCustNameView(b);
                mListAdapt.notifyDataSetChanged();
            }
        });

        // Set after the listener is attached, so a change of state here also reaches the adapter.
        mChkCustNameView.setChecked(mSharePref.getBoolean("save_check_cust_name", false));
    }


    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener(){
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last row is visible; requiring totalItemCount > 0 keeps an empty list
            // from asking for more data.
            isLoading = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The next page is requested only when scrolling has stopped at the bottom and no
            // spinner-backed load is running; during a fling searchEnable blocks mOnClick.
            if ( isLoading && scrollState == SCROLL_STATE_IDLE && onScrollFlag ) {
                searchEnable = true;
                setRequestData();
            } else if(scrollState == SCROLL_STATE_FLING) {
                searchEnable = false;
            } else {
                searchEnable = true;
            }
        }

        // 마지막까지 스크롤했을 때 다음 데이터를 불러오는 메소드
        private void setRequestData() {
            // No reset here: the query reuses the current text and sort and fetches from
            // mLimitStart, so the rows are appended.
            queryList();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Without a logged-in employee code the screen closes, since queryList filters by that
        // code.
        String usercode = myapp.getEmpCode();
        if ((usercode == null) || (TextUtils.isEmpty(usercode)) ){
            finish();
        }

        // Registered here and unregistered in onPause under the same isUseScanner() check; the two
        // calls must stay paired.
        if(myapp.isUseScanner()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, filter);
            barcodeStausImageChange();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if(myapp.isUseScanner()) unregisterReceiver(mScannerReceiver);
    }

    /**
     * Handles button clicks by view id, and does nothing while searchEnable is false during a
     * fling. Sort buttons apply the sort and close the sort dialog if it is showing.
     */
    public void mOnClick(View v) {
        if(searchEnable && searchEnable) { //true: 조회 가능 / false: 조회 불가 (로딩중)
            switch (v.getId()) {
                case R.id.btn_code_asc:
                    setListSort(SORT_CODE_ASC_ITEM_ID);
                    if( mDialog != null && mDialog.isShowing() ) mDialog.dismiss();
                    break;
                case R.id.btn_code_desc:
                    setListSort(SORT_CODE_DESC_ITEM_ID);
                    if( mDialog != null && mDialog.isShowing() ) mDialog.dismiss();
                    break;
                case R.id.btn_name_asc :
                    setListSort(SORT_NAME_ASC_ITEM_ID);
                    if( mDialog != null && mDialog.isShowing() ) mDialog.dismiss();
                    break;
                case R.id.btn_name_desc:
                    setListSort(SORT_NAME_DESC_ITEM_ID);
                    if( mDialog != null && mDialog.isShowing() ) mDialog.dismiss();
                    break;
                case R.id.btn_owner_asc:
                    setListSort(SORT_OWNER_ASC_ITEM_ID);
                    if( mDialog != null && mDialog.isShowing() ) mDialog.dismiss();
                    break;
                case R.id.btn_owner_desc:
                    setListSort(SORT_OWNER_DESC_ITEM_ID);
                    if( mDialog != null && mDialog.isShowing() ) mDialog.dismiss();
                    break;
                case R.id.btn_sort:
                    sortClick();
                    break;
                // Calls scannerConnect(false) and then refreshes the status icon, only when
                // scanner search is enabled.
                case R.id.title_right_text:
                    if( mUseCustBarcode && myapp.isUseScanner() ) {
                        myapp.scannerConnect(false);
                        barcodeStausImageChange();
                    }
                    break;
                case R.id.btn_find:
                    iniTotAmt();
                    queryList();
                    break;
            }
        }
    }

    /**
     * Copies the row's list fields into mTblCust. Without full data the result returns at once;
     * otherwise a detail query on the row's code runs in QueryDetailTask, and the result returns
     * from its onPostExecute.
     */
    private void resultAct(int position) {
        mTblCust.code = mArrList.get(position).code;
        mTblCust.code1 = mArrList.get(position).code1;
        mTblCust.compalias = mArrList.get(position).custAlias;
        mTblCust.ceoname = mArrList.get(position).ceoName;
        mTblCust.salestop = mArrList.get(position).salestop;
        mTblCust.limitbaln = mArrList.get(position).limitbaln;

        if(!mIsFullData) resultAct();
        else {
            String query = "select c.comp_name, c.comp_sn, c.vattype, c.addr_m, c.addr_d, c.telno," +
                    " c.sale_price_no, c.buy_price_no, c.cur_recvbl, c.cur_arrear," +
                    " c.sale_dcrate, c.buy_dcrate, c.biz_status, c.biz_item" +
                    " ,c.email, c.faxno, c.tax_charge_email, c.tax_charge_name, c.tax_charge_hpno" +
                    ",c.hpno from customers AS c where code = " + mTblCust.code;

            new QueryDetailTask().execute(query);
        }
    }

    /**
     * Sends mTblCust back under the tblcust extra and closes the screen.
     */
    private void resultAct() {
        Intent result = new Intent();
        result.putExtra("tblcust", mTblCust);

        setResult(RESULT_OK, result);
        finish();
    }

    private class QueryDetailTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            if(!searchEndFlag) mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... qstr) {
            // loadData fills the remaining mTblCust fields from the query; false keeps the screen
            // open with a failure toast.
            return mTblCust.loadData(qstr[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) Toast.makeText(getApplicationContext(), "추가 정보 쿼리실패", Toast.LENGTH_LONG).show();
            else resultAct();

            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
        }
    }

    /**
     * Builds the list query: visible customers (hidden=0) of the current office or shared ones,
     * limited by authorization and business mode, then the search condition, the sort and a LIMIT.
     * With mLimitStart 500 and mItemCount 500 the query ends in "LIMIT 500 , 500".
     */
    private void queryList() {
        String sql = "select C.code, C.code1, C.code2, C.comp_name, C.comp_alias" +
                "          , C.ceo_name, C.telno, C.hpno, U.name AS charge" +
                "          , C.tradestop_yn" +
                "          , C.limit_amt" +
                "       from customers AS C" +
                "       left join employees AS U ON C.charge_code = U.code"+
                "  WHERE C.hidden=0 AND (C.ocode=" + myapp.getOfcCode() + " or C.custshare=1)";

        // Without the (GV)OtherCustCharge permission only customers assigned to the current
        // employee are listed.
        if(!myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0))
            sql += " and C.charge_code='" + myapp.getEmpCode() + "'";

        sql +=  " and (C.biztype = " + mBizMode + " or C.biztype = 2)";

        if (mEdtFind.getText().length() > 0) {
            // The text goes through WebUtil.addSlashes before being placed in quotes; when
            // MjHelper.isJaUm accepts it, the name columns use the condition from MjHelper.SqlJaUm
            // instead of LIKE.
            String str = WebUtil.addSlashes(mEdtFind.getText().toString());
            String field;
            boolean isQSearch = MjHelper.isJaUm(str);

            sql += " and";
            switch (mSpinFindType.getSelectedItemPosition()) {
                case 0:  //거래처명
                    // The plain alias match removes spaces on both sides, so the input "ab c"
                    // still matches the alias "a bc".
                    if(isQSearch) {
                        field = MjHelper.SqlJaUm(str, "C.comp_alias");
                        sql += " " + field;
                    }
                    else sql += " REPLACE(C.comp_alias,' ','') like CONCAT ('%', REPLACE('" + str + "',' ',''),'%') ";

                    break;
                case 1:  // 업체코드
                    // The toast only warns; the exact match on code1 still runs.
                    if (isQSearch) Toast.makeText(getApplicationContext(), "[업체코드] 검색조건은 초성검색을 지원하지 않습니다.", Toast.LENGTH_LONG).show();
                    sql += " C.code1 = '" + str + "'";
                    break;
                case 2:  // 관리코드
                    if (isQSearch) Toast.makeText(getApplicationContext(), "[관리코드] 검색조건은 초성검색을 지원하지 않습니다.", Toast.LENGTH_LONG).show();
                    sql += " C.code2 = '" + str + "'";
                    break;
                case 3:  // 대표자명
                    if(isQSearch) {
                        field = MjHelper.SqlJaUm(str, "C.ceo_name");
                        sql += " " + field;
                    }
                    else sql += " C.ceo_name like '%" + str + "%'";
                    break;
                case 4:  // 전화번호
                    if(isQSearch) Toast.makeText(getApplicationContext(), "[전화번호] 검색조건은 초성검색을 지원하지 않습니다.", Toast.LENGTH_LONG).show();
                    // The pattern has a leading wildcard only, so "1234" matches numbers that end
                    // in 1234.
                    sql += " C.telno like '%" + str + "'";
                    break;
                case 6:
                    sql += " C.comp_name like '%" + str +"%'";
                    break;
            }
        }

        // With save_orderby_state on, the saved sort string replaces mSortString on every query.
        if(mSharePref.getBoolean("save_orderby_state", false)) mSortString = mSharePref.getString("save_orderby_string_custfind", ""); 

        // Each sort string ends with a space, which keeps it apart from the LIMIT clause.
        sql += mSortString;
        sql += "LIMIT " + mLimitStart + " , " + mItemCount;

        // Job id "0" selects the list branch in QuerySvTask.onPostExecute.
        new QuerySvTask().execute("0", sql);
    }

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // msgwhat 1 refreshes the scanner icon; msgwhat 2 carries scanned text in msgdata.
            switch (intent.getIntExtra("msgwhat", 0)) {
                case 1: // scanner state
                    intent.getIntExtra("msgarg1", 0);
                    barcodeStausImageChange();
                    break;
                case 2: // scanned data
                    // Scanned text is used only while the search field has focus; it selects the
                    // code2 search and starts a fresh query.
                    if(!mEdtFind.isFocused()) return;

                    String data = intent.getStringExtra("msgdata");
                    if(data == null) return;

                    if (mSpinFindType.getSelectedItemPosition() != 2)
                        mSpinFindType.setSelection(2);

                    mEdtFind.setText(data);
                    iniTotAmt();
                    queryList();
                    break;
            }
        }
    };

    /**
     * Runs a SQL string through WebUtil.getJSArraySQL in the background; the first parameter is a
     * job id and the second the SQL.
     */
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
        private int jobID;

        @Override
        protected void onPreExecute() {
            // After the end of the data is reached no progress dialog is shown and onScrollFlag is
            // not cleared.
            if(!searchEndFlag) {
                mProgDiag.show();
                onScrollFlag = false;
                // 마지막만 로딩하게 하려고 하는코드.
            }
        }

        @Override
        protected JSONArray doInBackground(String... qstr) {
            jobID = Integer.parseInt(qstr[0]);
            return WebUtil.getJSArraySQL(qstr[1]);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            if(jobID == 0) {
                // A null result with an empty list means nothing was found; a null result with
                // rows already listed adds nothing.
                if((result == null) && (mArrList.size()==0)) {
                    Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
                } else {
                    // Example: page one returns 500 rows, so mLimitStart becomes 500 and the list
                    // holds 500. Page two returns 120 rows: 500 is not greater than 500, so they
                    // are added and mLimitStart becomes 1000. On the next load 1000 is greater
                    // than 620, so the end is reported and the result is dropped.
                    if(mLimitStart > mArrList.size()) {
                        Toast.makeText(getApplicationContext(), "마지막 자료 입니다.", Toast.LENGTH_LONG).show();
                        searchEndFlag = true;
                    } else if (result != null) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject json;
                            // A row that fails to parse is reported and skipped; the loop goes on
                            // with the next row.
                            try {
                                json = result.getJSONObject(i);

                                String tel = json.getString("telno");
                                String hp = json.getString("hpno");
                                tel = getTelNumber(tel, hp);

                                // CustFindItem is an inner class of the adapter, so it is created
                                // through the mListAdapt instance.
                                CustFindAdt.CustFindItem item = mListAdapt .new CustFindItem(json.getString("code"),
                                        json.getString("code1"), json.getString("comp_name"),
                                        json.getString("comp_alias"), json.getString("ceo_name"),
                                        tel, json.getString("charge"), json.getInt("tradestop_yn"),
                                        json.getDouble("limit_amt")
                                );

                                mArrList.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                mListAdapt.notifyDataSetChanged();

                // Applies only to the first query opened with search text; the return skips the
                // paging updates below because resultAct is leaving the screen.
                if(mFirstIntentQuery) {
                    mFirstIntentQuery = false;
                    if(mArrList.size() == 1) {
                        if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
                        resultAct(0);
                        return;
                    }
                }
            }

            // The offset advances even when the page was dropped, which is what makes the next
            // load compare greater than the list size.
            mLimitStart += mItemCount;
            onScrollFlag = true;

            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
        }

        // cust_find_tel_type: "1" 전화번호, "2" 핸드폰, "3" 전화번호 우선, 그 외 핸드폰 우선
        private String getTelNumber(String tel, String hpno) {
            // Example: with option "3", an empty phone and a non-empty mobile number, the mobile
            // number is returned, because the empty checks run before the option.
            if(tel.equals("") && hpno.equals("")) return "";

            String opt = mSharePref.getString("cust_find_tel_type", "1");
            if (opt.equals("1")) return tel;
            else if (opt.equals("2")) return hpno;

            if(tel.equals("")) return hpno;
            else if(hpno.equals("")) return tel;

            if (opt.equals("3")) return tel;
            else return hpno;
        }
    }

    AdapterView.OnItemClickListener mItemClickListener
            = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
            // Customers with salestop 1 cannot be chosen; only a toast naming the alias is shown.
            if (mArrList.get(position).salestop == 1) {
                Toast.makeText(getApplicationContext(),
                        "[ " + mArrList.get(position).custAlias + " ]는 거래중지 업체입니다.", Toast.LENGTH_LONG).show();
            } else {
                resultAct(position);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All six sort items share SORT_GROUP_ID, which onOptionsItemSelected checks.
        SubMenu subMnu = menu.addSubMenu(OPTION_MENU_GROUP_ID, SORT_ITEM_ID, 0, "정렬").setIcon(R.drawable.btn_sort);

        subMnu.add(SORT_GROUP_ID, SORT_CODE_ASC_ITEM_ID, 0, "코드 (오름차순)");
        subMnu.add(SORT_GROUP_ID, SORT_CODE_DESC_ITEM_ID, 0, "코드 (내림차순)");
        subMnu.add(SORT_GROUP_ID, SORT_NAME_ASC_ITEM_ID, 0, "거래처 (오름차순)");
        subMnu.add(SORT_GROUP_ID, SORT_NAME_DESC_ITEM_ID, 0, "거래처 (내림차순)");
        subMnu.add(SORT_GROUP_ID, SORT_OWNER_ASC_ITEM_ID, 0, "대표자 (오름차순)");
        subMnu.add(SORT_GROUP_ID, SORT_OWNER_DESC_ITEM_ID, 0, "대표자 (내림차순)");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, such as the submenu entry itself, go straight to the default handling.
        if (item.getGroupId() == SORT_GROUP_ID) setListSort(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    /**
     * Code sorts use C.code1, while the default sort uses C.code. An unknown id keeps the current
     * sort, yet still runs a fresh search.
     */
    private void setListSort(int id) {
        switch (id) {
            case SORT_CODE_ASC_ITEM_ID:
                mSortString = " order by C.code1 ASC ";
                break;
            case SORT_CODE_DESC_ITEM_ID:
                mSortString = " order by C.code1 DESC ";
                break;
            case SORT_NAME_ASC_ITEM_ID:
                mSortString = " order by C.comp_alias ASC ";
                break;
            case SORT_NAME_DESC_ITEM_ID:
                mSortString = " order by C.comp_alias DESC ";
                break;
            case SORT_OWNER_ASC_ITEM_ID:
                mSortString = " order by C.ceo_name ASC ";
                break;
            case SORT_OWNER_DESC_ITEM_ID:
                mSortString = " order by C.ceo_name DESC ";
                break;
        }

        // When sort saving is on, the new sort is stored for queryList to reuse and a backup is
        // requested.
        if(mSharePref.getBoolean("save_orderby_state", false)) {
            SharedPreferences.Editor ed = mSharePref.edit();
            ed.putString("save_orderby_string_custfind", mSortString);
            ed.commit();

            MyApp.requestBackup(getApplicationContext());
        }

        iniTotAmt();
        queryList();
    }

    /**
     * Keeps the dialog in mDialog so that mOnClick can close it after a sort button is pressed.
     */
    private void sortClick (){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.inflate_cust_find_menu, (ViewGroup)findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("정렬");
        builder.setView(layout);
        builder.setNegativeButton("취소", null);
        mDialog = builder.create();
        mDialog.show();
    }
}
