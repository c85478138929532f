/*
 * Shows a paged, filterable list of customer records. queryList builds an SQL string from the
 * search-type spinner, search text, radio group, hidden-record checkbox, user permissions and sort
 * order, and QuerySvTask sends it through WebUtil.getJSArraySQL on a background thread. A query
 * either restarts at offset zero or, when the scroll listener sets mNextPage, appends the next
 * mItemCount rows to mArrList, which the adapter shares. Row taps and the new button open
 * CustDetailAct, and onActivityResult either appends the returned record or reloads the list. A
 * scanner broadcast can fill the search box and start a query.
 */
package co.briberix.pockets;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.CustListAdt;
import co.briberix.pockets.adt.CustListItem;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustListAct extends AppCompatActivity {
    private Spinner mSpinFindType;
    private EditText mEdtFind;
    private RadioGroup mRadioGroup;
    private ListView mLstvMain;
    private CheckBox mChkCustNameView;
    private CheckBox mChkIsHidden;
    private CustListAdt mListAdapt;
    private ArrayList<CustListItem> mArrList;
    /**
     * Position of the row last opened for editing, with -1 meaning none. Item clicks set it, saved
     * state restores it, and each arriving query result resets it to -1.
     */
    private int mListCurPos = -1;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int ACT_CUST_ADD = 0;
    private final int ACT_CUST_EDIT = 1;

    /**
     * isLoading is true while the last row is visible. searchEndFlag is set when a page comes back
     * null or past the end, and afterwards hides the progress dialog. searchEnable is false during
     * a fling, so mOnClick ignores clicks. mNextPage makes the next queryList keep the current
     * rows.
     */
    private boolean isLoading = false;
    private boolean searchEndFlag = false;
    private boolean searchEnable = true;
    private boolean mNextPage = false;

    private ImageView mImgbluetoothStatus;

    private SharedPreferences mSharePref;

    /**
     * Row offset for the LIMIT clause. It is reset to 0 by iniTotAmt and advanced by mItemCount
     * after every result, so the second page uses "LIMIT 100 , 100".
     */
    private int mLimitStart = 0;
    private int mItemCount = 100;

    // Option Menu
    private final int OPTION_MENU_GROUP_ID = 0;
    /**
     * SORT_ITEM_ID and SORT_CODE_ASC_ITEM_ID share the value Menu.FIRST. The different group ids
     * (0 and Menu.FIRST) let onOptionsItemSelected tell the submenu parent from the sort entry.
     */
    private final int SORT_ITEM_ID = Menu.FIRST;

    // Sub Menu
    private final int SORT_GROUP_ID = Menu.FIRST;
    private final int SORT_CODE_ASC_ITEM_ID = Menu.FIRST ;
    private final int SORT_CODE_DESC_ITEM_ID = Menu.FIRST + 1;
    private final int SORT_NAME_ASC_ITEM_ID = Menu.FIRST + 2;
    private final int SORT_NAME_DESC_ITEM_ID = Menu.FIRST + 3;

    private ProgressDialog mProgDiag;
    private MyApp myapp;
    private TextView mTitle;

    private Boolean mUseCustBarcode;
    private ImageView mBluetoothStatus;
    /**
     * False while a query is in flight, so reaching the bottom of the list does not start another
     * page request until onPostExecute sets it back.
     */
    private boolean mOnScrollFlag;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cust_list);
        // Must run first because it sets myapp, mSharePref and every view field used below.
        initActivityCommon(savedInstanceState);

        //바코드
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);

        // Same view id as mBluetoothStatus, which barcodeStausImageChange updates later.
        mImgbluetoothStatus = (ImageView)findViewById(R.id.bluetooth_status);
        if(mUseCustBarcode && myapp.isUseScanner()) {
            if(myapp.scannerConnect(true, "")){
                mImgbluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                mImgbluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }
        }

        // Restores the sort clause that setListSort persists when the save preference is on, and
        // falls back to ordering by code.
        mSortString = mSharePref.getString("save_orderby_string_customoers","order by a.code");
        // On recreation the rows come back from the saved bundle in initViews, so only a fresh
        // start queries the server.
        if (savedInstanceState == null) {
            queryList();
        }

        // Tapping the right-hand drawable of the search box runs the search from page one.
        mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind){

            @Override
            public boolean onDrawableClick() {

                queryList();

                return true;
            }

        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SubMenu subMenu = menu.addSubMenu(OPTION_MENU_GROUP_ID, SORT_ITEM_ID, Menu.NONE,"정렬").setIcon(R.drawable.btn_sort);
        subMenu.add(SORT_GROUP_ID, SORT_CODE_ASC_ITEM_ID, Menu.NONE, "코드 (오름차순)");
        subMenu.add(SORT_GROUP_ID, SORT_CODE_DESC_ITEM_ID, Menu.NONE, "코드 (내림차순)");
        subMenu.add(SORT_GROUP_ID, SORT_NAME_ASC_ITEM_ID, Menu.NONE, "거래처명 (오름차순)");
        subMenu.add(SORT_GROUP_ID, SORT_NAME_DESC_ITEM_ID, Menu.NONE, "거래처명 (내림차순)");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only entries in the sort group reach setListSort. The submenu parent itself is ignored
        // here.
        if (item.getGroupId() == SORT_GROUP_ID)
            setListSort(item.getItemId());

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the chosen id to an ORDER BY clause and reloads from the first page. The list is
     * cleared before the id is checked.
     */
    private void setListSort(int id) {
        iniTotAmt();

        if (id == SORT_CODE_ASC_ITEM_ID) {
            mSortString = " order by a.code";
        } else if (id == SORT_CODE_DESC_ITEM_ID) {
            mSortString = " order by a.code DESC";
        } else if (id == SORT_NAME_ASC_ITEM_ID) {
            mSortString = " order by a.comp_name";
        } else if (id == SORT_NAME_DESC_ITEM_ID) {
            mSortString = " order by a.comp_name DESC";
        } else {
            return;
        }

        // The clause is persisted only when the save_orderby_state preference is on. commit writes
        // synchronously before the backup request.
        if(mSharePref.getBoolean("save_orderby_state",false)) {
            SharedPreferences.Editor editor = mSharePref.edit();
            editor.putString("save_orderby_string_customoers", mSortString);
            editor.commit();
            MyApp.requestBackup(getApplicationContext());
        }
        queryList();
    }

    /**
     * Resets paging state by emptying the shared list, clearing the end flag and moving the offset
     * to 0. The adapter is refreshed only when the next query result arrives.
     */
    private void iniTotAmt() {
        mArrList.clear();
        searchEndFlag = false;
        mLimitStart = 0;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        if(state == null) return;

        // Only the position is restored here. The rows are restored in initViews from the same
        // bundle.
        mListCurPos = state.getInt("ListCurPos", mListCurPos);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Saving the whole list lets a recreated activity show its rows without querying again.
        state.putParcelableArrayList("ArrList", mArrList);
        state.putInt("ListCurPos", mListCurPos);

        super.onSaveInstanceState(state);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without an employee code the activity closes.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
        {
            finish();
        }
        // The receiver is registered here and unregistered in onPause under the same isUseScanner
        // condition, so the two calls pair up while that value stays the same.
        if(myapp.isUseScanner()) {
            IntentFilter filter;
            // BroadcastReceiver 등록 및 IntentFilter 설정
            filter = new IntentFilter();
            filter.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, filter);
            barcodeStausImageChange();
        }

    }

    /**
     * The connected or disabled icon follows the boolean returned by scannerConnect(true, "").
     */
    private void barcodeStausImageChange(){
        if(mUseCustBarcode && myapp.isUseScanner()) {
            if(myapp.scannerConnect(true, "")){
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(myapp.isUseScanner())
            unregisterReceiver(mScannerReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result code 0 (RESULT_CANCELED) leaves the list unchanged. Any other code is handled
        // below.
        if (resultCode == 0) {
            // do nothing
            return;
        }

        switch (requestCode) {
            case ACT_CUST_ADD: // 추가
                if (resultCode != 0)
                {
                    // The added record is appended as a new row built from the returned TblCust
                    // and scrolled into view, with no server query.
                    Bundle bundle = intent.getExtras();
                    TblCust tblItem =  bundle.getParcelable("tblcust");

                    CustListItem listItem = new CustListItem(
                            tblItem.code, tblItem.code1, tblItem.compname, tblItem.compalias,
                            tblItem.ceoname, tblItem.telno, myapp.getChargeName(tblItem.charge),
                            String.valueOf(tblItem.hidden));
                    mArrList.add(listItem);

                    mListAdapt.notifyDataSetChanged();
                    mLstvMain.setSelection(mArrList.size() - 1);
                }
                break;

            case ACT_CUST_EDIT: // 수정
                if (resultCode != 0) {

                    // An edit needs the row position recorded by the item click. The list is then
                    // reloaded from offset zero, because mNextPage is false here.
                    if (mListCurPos == -1) {
                        Toast.makeText(getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(mListCurPos), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    queryList ();
                }
                break;

            default:
                break;
        }
    }

    public void mOnClick(View view) {
        // Clicks are dropped while a fling is in progress (see onScrollStateChanged).
        if (searchEnable == false)
            return;

        switch (view.getId()) {
            // Changing the customer type or the hidden-record checkbox reruns the search from page
            // one.
            case R.id.radio_item1:
            case R.id.radio_item2:
                queryList();
                break;

            case R.id.chk_cust_hidden_view:
                queryList();
                break;

            case R.id.title_right_text:
                if(mUseCustBarcode && myapp.isUseScanner()) {
                    // scannerConnect(false) is called, and the icon then shows whatever state
                    // scannerConnect(true, "") now reports.
                    myapp.scannerConnect(false);
                    barcodeStausImageChange();
                }
                break;

            case R.id.btn_new:
                // Adding a record requires a non-lite version and the CustomersManageUC
                // permission.
                if(myapp.isLiteVer()) {
                    ViewUtil.msgBox(this, "조회용 버전은 거래처 신규등록을 할 수 없습니다.");
                    return;
                }

                if(!myapp.newAuthz.GetValue("CustomersManageUC",1)){
                    ViewUtil.msgBox(this, "거래처 추가/수정 권한이 없습니다.");
                    return;
                }

                startActOnCustDetail(null, 'A');
                break;

            default:
                break;
        }
    }


    private void initActivityCommon(Bundle savedInstanceState) {
        myapp = (MyApp) getApplication();
        setTitle(getTitle() + " - " + "거래처 조회");

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mProgDiag = ViewUtil.getProgDialog(this);

        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        mOnScrollFlag = true;
        mRadioGroup = (RadioGroup)findViewById(R.id.radio_group1);
        mSpinFindType = (Spinner)findViewById(R.id.spin_find_type);
        mEdtFind = (EditText)findViewById(R.id.txt_find);
        mBluetoothStatus = (ImageView)findViewById(R.id.bluetooth_status);
        // Rows saved by onSaveInstanceState are reused, so the adapter is bound to the same list
        // object that queries append to.
        if (savedInstanceState != null && savedInstanceState.containsKey("ArrList"))
        {
            mArrList = savedInstanceState.getParcelableArrayList("ArrList");
        }
        else {
            mArrList = new ArrayList<CustListItem>();
        }
        mListAdapt = new CustListAdt(this, R.layout.cust_list_row, mArrList);
        mLstvMain = (ListView)findViewById(R.id.list_main);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        mLstvMain.setOnScrollListener(onScroll);
        mChkCustNameView = (CheckBox) findViewById(R.id.chk_cust_name_view);
        // Toggling this checkbox only changes how the adapter shows names. It does not run a new
        // query.
        mChkCustNameView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mListAdapt.setCustNameView(b);
                mListAdapt.notifyDataSetChanged();
            }
        });
        mChkIsHidden = (CheckBox) findViewById(R.id.chk_cust_hidden_view);
    }

    private void queryList()
    {
        // A new search clears rows and paging. A next-page request keeps them, and the flag is
        // consumed so later calls start fresh.
        if (!mNextPage) iniTotAmt();
        mNextPage = false;
        String findStr = "";

        if (mEdtFind.getText().length() > 0) {
            int j = mSpinFindType.getSelectedItemPosition();
            // Spinner position 5 searches by group name, so it joins custgroup, excluding group
            // code 1, to make b.name available.
            if (j == 5) {
                findStr = "select a.code, a.code1, a.comp_name, a.comp_alias, a.ceo_name, a.charge_code, a.telno, a.hpno , a.hidden from customers AS a INNER JOIN custgroup b ON b.code = a.gcode AND b.code != 1 ";
            }else {
                findStr = "select a.code, a.code1, a.comp_name, a.comp_alias, a.ceo_name, a.charge_code, a.telno, a.hpno , a.hidden from customers AS a";
            }
        }else {
            findStr = "select a.code, a.code1, a.comp_name, a.comp_alias, a.ceo_name, a.charge_code, a.telno, a.hpno , a.hidden from customers AS a";
        }

        // The always-true condition lets every later filter start with " and".
        findStr += " where 1=1";
        // 숨김여부
        if(!mChkIsHidden.isChecked()) {
            findStr += " and a.hidden = 0";
        }

        // 다른 사업장 공유
        findStr += " and (a.ocode=" + myapp.getOfcCodeStr() + " or a.custshare=1)";

        // 거래처 담당자 제한
        if(!myapp.newAuthz.GetValue("(GV)OtherCustCharge",0)){
            findStr += " and a.charge_code='" + myapp.getEmpCode() +"'";
        }

        // radio_item1 keeps rows whose biztype is not 1, and the other choice keeps rows whose
        // biztype is not 0. biztype 3 passes either way.
        if (mRadioGroup.getCheckedRadioButtonId() != R.id.radio_item1) {
            findStr += " and (a.biztype<>0 or a.biztype = 3)"; // 고객
        } else {
            findStr += " and (a.biztype<>1 or a.biztype = 3)"; //매출처
        }

        if (mEdtFind.getText().length() > 0) {
            int i = mSpinFindType.getSelectedItemPosition();
            // The search text is escaped with WebUtil.addSlashes before being placed inside
            // quotes.
            String param = WebUtil.addSlashes(mEdtFind.getText().toString());

            findStr += " and";

            switch (i) {
                case 0:
                    findStr += " a.comp_alias like '%" + param + "%'";
                    break;
                case 1:
                    // Positions 1 and 2 both match code1 exactly. Position 2 is the one a scanner
                    // read switches to.
                    findStr += " a.code1 = '" + param + "'";
                    break;
                case 2:
                    findStr += " a.code1 = '" + param + "'";
                    break;
                case 3:
                    findStr += " a.ceo_name like '%" + param + "%'";
                    break;
                case 4:
                    // Phone search matches only the end of telno, so "1234" finds numbers ending
                    // in 1234.
                    findStr += " a.telno like '%" + param + "'";
                    break;
                case 5:
                    findStr += " b.name LIKE '%" + param + "%'";
                    break;
                case 6:
                    findStr += " a.comp_name like '%" + param + "%'";
                    break;
                default:
                    break;
            }
        }

        findStr += mSortString;
        // The offset comes from mLimitStart, so the first page is "LIMIT 0 , 100" and the next is
        // "LIMIT 100 , 100".
        findStr += " LIMIT " + mLimitStart + " , " + mItemCount; // 검색시 limit

        // Job id "0" selects the list-filling branch in onPostExecute.
        new QuerySvTask().execute("0", findStr); // DB에서 값 조회
    }

    private void startActOnCustDetail(String ccode, char saveMode) {
        // Edit mode needs a customer code. Add mode passes null.
        if (ccode == null && saveMode == 'E') return;

        Intent intent = new Intent(getApplicationContext(), CustDetailAct.class);
        intent.putExtra("saveMode", saveMode);
        // part is 0 for radio_item1 and 1 otherwise, telling the detail screen which customer type
        // is being handled.
        intent.putExtra("part", (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_item1 ? 0 : 1));

        switch(saveMode) {
            case 'A':
                startActivityForResult(intent, ACT_CUST_ADD);
                break;

            case 'E':
                intent.putExtra("ccode", ccode);
                startActivityForResult(intent, ACT_CUST_EDIT);
                break;
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            // The position is stored so the edit result can be checked in onActivityResult.
            mListCurPos = pos;
            startActOnCustDetail(mArrList.get(pos).custCode, 'E');
        }
    };


    // 리스트 스크롤 이벤트 리스너
    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

        // Reports the bottom as reached when the last row is visible. For example, first 90 plus
        // visible 10 against a total of 100 gives true.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // 리스트 스크롤이 마지막 셀(맨 바닥)로 이동했는지 체크
            isLoading = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
        }

        // The next page loads only when scrolling stops at the bottom and no query is in flight
        // (mOnScrollFlag).
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 로딩 상태면서 스크롤 하지 않은 상태 & 마지막 행 보여주는 상태면
            // 자료 불러오는 메소드를 호출한다.
            if (isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag == true) {
                searchEnable = true;
                setRequestData();
            }else if(scrollState == SCROLL_STATE_FLING){
                searchEnable = false;
            }else{
                searchEnable = true;
            }
        }

        private void setRequestData() {
            // 다음 자료를 조회한다.
            mNextPage = true;
            queryList();
        }
    };

    /**
     * Runs one SQL request off the main thread. jobID is parsed in doInBackground and read in
     * onPostExecute.
     */
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
        private int jobID;

        @Override
        protected void onPreExecute() {
            // After the last page has been reached, later requests show no progress dialog and
            // leave mOnScrollFlag as it is.
            if(!searchEndFlag) {
                mProgDiag.show();
                mOnScrollFlag = false;
            }
        }

        @Override
        protected JSONArray doInBackground(String... param) {
            jobID = Integer.parseInt(param[0]);

            // A null result counts as "no rows" in onPostExecute.
            return WebUtil.getJSArraySQL(param[1]);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            switch (jobID) {
                case 0:
                    //-----------------------------전체 리스트 추가------------------------------------//
                    mListCurPos = -1;

                    // A null result with an empty list means no matches. A null result, or an
                    // offset beyond the rows held, marks the end. Example: a first page of 40 rows
                    // leaves mLimitStart at 100, and the next scroll query finds 100 > 40.
                    if (result == null && mArrList.size() == 0) {
                        Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
                    }
                    else if(result == null || mLimitStart > mArrList.size()){
                        Toast.makeText(getApplicationContext(), "마지막 자료 입니다.", Toast.LENGTH_LONG).show();

                        searchEndFlag =  true;
                    }
                    else {
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                JSONObject jOb = result.getJSONObject(i);

                                // Which phone number is shown depends on the cust_find_tel_type
                                // preference (see getTelNumber).
                                String tel = getTelNumber(jOb.getString("telno"), jOb.getString("hpno"));
                                String charge = myapp.getChargeName(jOb.getString("charge_code"));
                                CustListItem listItem = new CustListItem(jOb.getString("code"), jOb.getString("code1"), jOb.getString("comp_name"), jOb.getString("comp_alias"), jOb.getString("ceo_name"), tel, charge, jOb.getString("hidden") );
                                mArrList.add(listItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    mListAdapt.notifyDataSetChanged();
            }

            // The offset advances after every result, including empty and end-of-list ones.
            mLimitStart += mItemCount;
            mOnScrollFlag = true;
            // The dialog is dismissed only if showing, since onPreExecute skips it once the end
            // flag is set.
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
        }
    }

    /**
     * "1" always returns the landline and "2" always returns the mobile number. Any other value
     * returns whichever one is non-empty. When both exist, "3" picks the landline and anything
     * else picks the mobile.
     */
    private String getTelNumber(String telNumber, String hpNumber) {

        if(telNumber.equals("") && hpNumber.equals("")) return "";

        String sortType = mSharePref.getString("cust_find_tel_type", "1");

        if(sortType.equals("1")) return telNumber;
        else if(sortType.equals("2")) return hpNumber;
        else if(telNumber.equals("")) return hpNumber;
        else if(hpNumber.equals("")) return telNumber;
        else if(sortType.equals("3")) return telNumber;
        else return hpNumber;
    }

    /**
     * Default clause, replaced in onCreate by the value stored in preferences.
     */
    private String mSortString = " order by a.code";

    // 바코드 BroadcastReceiver 수신
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // msgwhat 1 reports a connection change and refreshes the icon. msgwhat 2 carries
            // scanned data.
            int what = intent.getIntExtra("msgwhat",0x00);
            switch(what) {
                case 1: //연결상태
                {
                    intent.getIntExtra("msgarg1", 0);
                    barcodeStausImageChange();
                    break;
                }
                case 2:
                {
                    // A scan is used only while the search box has focus.
                    if(!mEdtFind.isFocused()){ // 포커스가 없으면
                        break;
                    }

                    String data = intent.getStringExtra("msgdata");

                    if(data == null) break;

                    // Position 2 matches code1 exactly, so scanned text is searched as a code.
                    // queryList then starts from page one.
                    if(mSpinFindType.getSelectedItemPosition() != 2) {
                        mSpinFindType.setSelection(2);
                    }
                    mEdtFind.setText(data);

                    queryList();

                    break;
                }
            }
        }
    };
}
