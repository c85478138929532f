/*
 * Shows sales totals grouped per person over a date range, optionally limited to one product and
 * to the current office, and opens one person's detail list on a row tap. The query button checks
 * the range, resets paging and runs TaskSearchList, which builds a grouped SQL string from the
 * widgets, runs it off the UI thread through WebUtil and appends rows to mList, the list the
 * adapter also holds. Scrolling to the last row idle loads the next page of up to 500 rows, using
 * mLimitStart as the offset. The product filter is kept as the name field's tag: the
 * product-finder result sets it, and any later edit clears it. While the activity is resumed and a
 * scanner is in use, scanner broadcasts feed barcodes into the product finder.
 */
package co.briberix.pockets;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.ArrayAdapter;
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

import co.briberix.pockets.adt.SaleList3Adt;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleList3Act extends AppCompatActivity {

    private MyApp myapp ;

    private Button mBtnDateFrom, mBtnDateTo, mBtnClickedDate ;
    private ListView mListView ;
    private TextView mTextViewTotal ;
    private SaleList3Adt mSaleList3Adt ;
    private SharedPreferences mSharePref ;
    private Spinner mSpinCharge, mSpinFindPType ;
    private EditText mEdtPName ;
    private TextView mTitle ;
    private CheckBox mChkAllOffice ;
    private ProgressDialog mProgressDialog ;
    /**
     * Same list object the adapter was built with: TaskSearchList appends to it, iniTotAmt clears
     * it, and row taps index into it by position, so it must be changed only on the UI thread and
     * followed by notifyDataSetChanged.
     */
    private ArrayList<SaleList3Adt.SaleList3Item> mList ;
    /**
     * False from onPreExecute, whenever the end has not yet been reached, until onPostExecute, so
     * scroll-triggered loads cannot start while that request is pending.
     */
    private boolean mOnScrollFlag ;
    /**
     * Request code for ProdFindAct, matched again in onActivityResult.
     */
    private final int ACT_FIND_PROD = 0 ;
    private ImageView mBluetoothStatus ;

    private int mBizMode ;

    /**
     * Set by onScroll when the last row is on screen, and read when scrolling stops.
     */
    private boolean isLoading = false ;
    /**
     * Set once a result is null or the offset has passed the list size, and cleared by iniTotAmt;
     * while set, onPreExecute shows no progress dialog and leaves scrolling unlocked.
     */
    private boolean searchEndFlag = false ;
    /**
     * False only during a fling; mOnClick ignores every button while it is false.
     */
    private boolean searchEnable = true ;           //검색 가능, 한정적 여부

    /**
     * LIMIT offset for the next request, raised by mItemCount after every result; for example,
     * after two pages it is 1000.
     */
    private int mLimitStart = 0 ;           //시작
    private int mItemCount = 500 ;          //한번에 읽어들일 갯수

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		initActivity();

        // Runs after initActivity because the check reads myapp, which initActivity assigns;
        // finish() does not end onCreate, so the toolbar is still set up.
        if (!isAllow()) {
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked again on every resume, so the screen closes if no employee code is set any more.
        if ( myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()) ) {
            finish();       //직원이 없으면 종료.
        }

        // Registered only when the scanner is in use, and onPause unregisters under the same test,
        // so isUseScanner must return the same answer in both; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if ( myapp.isUseScanner() ) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, mFilter);
            barcodeStatusImageChange();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if ( myapp.isUseScanner() )
            unregisterReceiver(mScannerReceiver);
    }

    /**
     * Returns paging to its first-page state: empty list, offset 0 and end flag cleared. The shown
     * total stays until the next result calls displayTotal.
     */
    private void iniTotAmt() {
        mList.clear();  //한번 읽은후 다시스작되면 초기화되도록
        searchEndFlag = false ;
        mLimitStart = 0 ;
    }

    /**
     * The boolean returned by myapp.scannerConnect(true, "") picks the connected or disabled icon;
     * nothing changes when no scanner is in use.
     */
    private void barcodeStatusImageChange() {
        if ( myapp.isUseScanner() ) {
            if (myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }
        }
    }

    public void initActivity() {
        mOnScrollFlag = true ;

        setContentView(R.layout.sale_list3);
        // Defaults to 1 and is passed on unchanged to SaleList2Act and ProdFindAct.
        mBizMode = getIntent().getIntExtra("bizmode", 1);

        myapp = (MyApp)getApplication();
        mProgressDialog = ViewUtil.getProgDialog(this);

        mBtnDateFrom = findViewById(R.id.btn_date1);
        mBtnDateTo = findViewById(R.id.btn_date2);

        mListView = findViewById(R.id.sale_list3_listview);
        mTextViewTotal = findViewById(R.id.sale_list3_total);

        // Both dates start as today's text, so a first query covers a single day; callDatePicker
        // relies on this yyyy-MM-dd layout.
        mBtnDateFrom.setText(DateTimeUtil.getToDay());
        mBtnDateTo.setText(mBtnDateFrom.getText().toString());

        mList = new ArrayList<>();

        // The adapter shares mList, so changes to mList show only after notifyDataSetChanged.
        mSaleList3Adt = new SaleList3Adt(this, R.layout.sale_list3_row, mList, this.myapp) ;
        mListView.setAdapter(mSaleList3Adt);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(onScroll); //listview scroll

        mChkAllOffice = findViewById(R.id.chk_all_office);
        // Without this permission the all-office box cannot be toggled and keeps the checked state
        // the layout gives it.
        if ( !myapp.newAuthz.GetValue("CustomersManageUC", 0) )
            mChkAllOffice.setEnabled(false); //권한이 없으면 사용못하도록.

        mSpinCharge = findViewById(R.id.spin_charge);
        String[] items = getResources().getStringArray(R.array.charge_type);
        ArrayAdapter<String> chargeAdt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        chargeAdt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinCharge.setAdapter(chargeAdt);
        // Position 1 is the default; row-tap drill-down works only at this position, and
        // TaskSearchList handles positions 0 to 2.
        mSpinCharge.setSelection(1);    //default = 1 (실적)

        setTitle(getTitle() + " - 담당별/상품별 매출 집계");

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mSpinFindPType = findViewById(R.id.spin_find_type);

        //find type, sharedpreferences read
        int prodtype_index = mSharePref.getInt("salelist3_prodtype_index", 0);
        mSpinFindPType.setSelection(prodtype_index);
        mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);

        mEdtPName = findViewById(R.id.txt_prod_name);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);
        mEdtPName.addTextChangedListener(txtPNameWatcher);

        mBluetoothStatus = findViewById(R.id.bluetooth_status);

        // A tap on the field's right-hand drawable opens the product finder with the current text.
        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd( ) ;
                return true;
            }
        });

        if (myapp.isUseScanner()){
            myapp.scannerConnect(true);
        }		
		
    }

    /**
     * Both permissions are required; if either is missing, a toast is shown and false is returned.
     */
    private boolean isAllow() {
        if ( myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0) &&
             myapp.newAuthz.GetValue("BuySaleTypeReportUC_SALE", 0) ) {
            return true ;
        } else {
            Toast.makeText(this, "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_SHORT).show();
            return false ;
        }
    }

    /**
     * Every button is ignored while a fling is in progress.
     */
    public void mOnClick(View v) {
        if ( searchEnable == false )
            return ;

        switch (v.getId()) {
            case R.id.btn_date1:
                callDatePicker(mBtnDateFrom);
                break;
            case R.id.btn_date2:
                callDatePicker(mBtnDateTo);
                break;
            case R.id.btn_query:
                //조회기간 체크 : 1년 366일
                if (isTerm()) {
                    //카운트 초기화, 한번 읽어들이면 상태유지된다.
                    iniTotAmt();
                    new TaskSearchList().execute();
                }
                break;
        }
    }

    private boolean isTerm() {
        // Days between the two button texts; 366 is still allowed and 367 is rejected, so a leap
        // year fits.
        int term = DateTimeUtil.DateDiffDays(mBtnDateTo.getText().toString(), mBtnDateFrom.getText().toString());

        if ( term > 366 ) {
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.") ;
            return false ;
        } else {
            return true ;
        }
    }

    private void callDatePicker(Button btnDate) {
        // Remembered so that mDateSetListener knows which button to write back to.
        mBtnClickedDate = btnDate;
        String sVal = btnDate.getText().toString();
        // Reads fixed positions of the yyyy-MM-dd text; one is taken from the month because
        // DatePickerDialog months start at zero.
        int nYear = Integer.parseInt(sVal.substring(0, 4));
        int nMonth = Integer.parseInt(sVal.substring(5, 7)) - 1;
        int nDay = Integer.parseInt(sVal.substring(8, 10));
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener, nYear, nMonth, nDay);
        datePickerDialog.show();
    }

    private TextWatcher txtPNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit made after a product was chosen drops the tag, so later queries no longer
            // filter by product code; with no tag there is nothing to do.
            if ( mEdtPName.getTag() == null )
                return ;
            mEdtPName.setTag(null);
        }
    };

    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        // True when the last row is visible; for example, first 5 plus 10 visible reaches a total
        // of 15.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //리스트뷰의 스크롤이 움직이면
            //1. 마지막 행
            //2. 현재 화면에 보여지는 항목이 최종 항목과 일치하면 true
            isLoading = ( totalItemCount > 0 ) && (firstVisibleItem + visibleItemCount >= totalItemCount);
        }

        // When scrolling stops with the last row visible and no request pending, this requests the
        // next page; otherwise it only locks the buttons during a fling and unlocks them in any
        // other state.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //움직임에 이벤트 없으면 호출
            // 1. 로딩중이고
            // 2. 현재 처리중이 아니고
            if ( isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag) {
                searchEnable = true ;
                // 3. 데이터 요청
                setRequestData();
            } else {
                // FLING 중에는 검색금지
                if ( scrollState == SCROLL_STATE_FLING )
                    searchEnable = false ;
                else
                    searchEnable = true ;
            }
        }
        private void setRequestData() {
            new TaskSearchList().execute();
        } // setRequestData
    }; //onScroll

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Adds one to return to the 1-based month and zero-pads it, giving the same yyyy-MM-dd
            // form callDatePicker parses.
            String sDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            mBtnClickedDate.setText(sDate);
        }
    };

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Detail is offered only when grouping by position 1 of the charge spinner.
            if (mSpinCharge.getSelectedItemPosition() != 1) {
                Toast.makeText(SaleList3Act.this, "상세 조회 기능은 실적기준에만 적용됩니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent i = new Intent(SaleList3Act.this, SaleList2Act.class);
            i.putExtra("sale_list3", true);
            i.putExtra("bizmode", mBizMode);
            i.putExtra("user_code", mList.get(position).mUserCode);
            i.putExtra("user_name", mList.get(position).mUserName);
            i.putExtra("date_from", mBtnDateFrom.getText().toString());
            i.putExtra("date_to", mBtnDateTo.getText().toString());
            // Each row's office code is passed along, which is the current office unless all
            // offices were queried.
            i.putExtra("ocode", mList.get(position).mOcode);              //지사코드를 가져가야meta tbl 읽어서 사용하지.

            // Product code and name are passed only when a product was picked through the finder.
            if (mEdtPName.getTag() != null) {   //상품코드가 지정되어 받았으면 비교
                i.putExtra("pcode", mEdtPName.getTag().toString());
                i.putExtra("pname", mEdtPName.getText().toString());
            }
            startActivity(i);
        }
    };

    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // commit() writes to disk synchronously before returning.
            SharedPreferences.Editor editor = mSharePref.edit();
            editor.putInt("salelist3_prodtype_index", position);
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Adds up only the rows loaded so far, so the total grows as more pages load.
     */
    private void displayTotal() {
        double amount = 0 ;
        for ( int i = 0 ; i < mList.size() ; i++ ) {
            amount += mList.get(i).mTotal ;
        }
        mTextViewTotal.setText( myapp.getWonFormat(amount) );
    }

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any IME action other than unspecified (0) on the name field opens the finder;
            // returning false lets default handling go on.
            if ( actionId > 0 && v.getId() == R.id.txt_prod_name ) {
                //search prod
                startActOnFindProd( ) ;
            }
            return false;
        }
    };

    private void startActOnFindProd( ) {
        Intent iIntent = new Intent(this, ProdFindAct.class);
        iIntent.putExtra("bizmode", mBizMode);
        iIntent.putExtra("multi_select", false);
        // Search text is sent only when no product is chosen yet; after a pick, the field holds
        // the product name, not a search term.
        if ( mEdtPName.getTag() == null ) {
            iIntent.putExtra("input_str", mEdtPName.getText().toString());
        }
        iIntent.putExtra("find_type", mSpinFindPType.getSelectedItemPosition() );
        iIntent.putExtra("call_act", 0);
        startActivityForResult(iIntent, ACT_FIND_PROD);

        // Clearing the text fires txtPNameWatcher, which also drops any chosen product tag.
        boolean clearFlag = mSharePref.getBoolean("clear_search_word", false);
        if ( clearFlag ) mEdtPName.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled finder leaves the list and filter as they were and runs no query.
        if ( resultCode == RESULT_CANCELED )
            return ;

        if ( requestCode == ACT_FIND_PROD ) {
            //초기화하고 다시들어온다.
            iniTotAmt();

            // The tag is cleared first so the watcher ignores this setText, then it is set to the
            // new code, which becomes the product filter.
            TblProd t = (TblProd)data.getExtras().getParcelable("tblprod");
            mEdtPName.setTag(null); //tag 지우고
            mEdtPName.setText( t.getPNameNorm() );
            mEdtPName.setTag( t.code );
        }
        // Runs for every result that is not cancelled; after a finder result, paging was just
        // reset, so this loads from offset 0.
        new TaskSearchList().execute();
    } //onActivityResult

    /**
     * Builds the SQL in onPreExecute on the UI thread, because it reads widgets, and leaves only
     * the network call to doInBackground.
     */
    private class TaskSearchList extends AsyncTask<Void, Void, JSONArray> {
        private String sSQL ;

        @Override
        protected void onPreExecute() {
            if ( !searchEndFlag ) { //첫자료요청
                mProgressDialog.show() ;
                mOnScrollFlag = false ;
            }

            String stDate = mBtnDateFrom.getText().toString();
            String endDate = mBtnDateTo.getText().toString();
            // Rows with an empty employee name get a fixed label instead of a blank.
            sSQL = "SELECT IF(u.name = '', '미지정', u.name) user_name ";

            // 0-거래처 담당, 1-실적자, 2-등록자
            switch ( mSpinCharge.getSelectedItemPosition() ) {
                case 0:
                    sSQL += ", IF(c.charge_code = '', '00', c.charge_code) user_code ";
                    break ;
                case 1:
                    sSQL += ", IF(d.charge_code = '', '00', d.charge_code) user_code ";
                    break ;
                case 2:
                    //등록(수정) 사용자 필드 = s.data_updater
                    sSQL += ", IF(s.data_updater = '', 00, s.data_updater) user_code ";
                    break ;
            }
            // The charge spinner picks the code rows are grouped by: 0 the customer's charge code,
            // 1 the sale line's charge code, 2 the record's last updater, with empty codes grouped
            // as 00.
            sSQL += ", SUM(d.tot_amt) AS total ";
            sSQL += ", u.ocode ";
            sSQL += " FROM sale_m as s ";

            // set join
            switch ( mSpinCharge.getSelectedItemPosition() ) {
                // The employees join uses the same code chosen above, so each group is named after
                // that person.
                case 0:
                    sSQL += " INNER JOIN sale_d as d on s.midx = d.midx ";
                    sSQL += " LEFT JOIN customers c ON c.code = s.ccode ";
                    sSQL += " LEFT JOIN employees u ON d.charge_code = u.code " ;
                    break ;
                case 1:
                    sSQL += " INNER JOIN sale_d as d on s.midx = d.midx ";
                    sSQL += " LEFT JOIN employees u on d.charge_code = u.code " ;
                    break ;
                case 2:
                    sSQL += " INNER JOIN sale_d as d on s.midx = d.midx";
                    sSQL += " LEFT JOIN employees u on s.data_updater = u.code " ;
                    break ;
            }
            // BETWEEN includes both end dates.
            sSQL += " WHERE    s.dealdate BETWEEN '"+stDate+"' AND '"+endDate+"' ";

            if ( !mChkAllOffice.isChecked() ) {
                // Limits rows to the logged-in office unless the all-office box is checked.
                sSQL += " AND s.ocode = " + myapp.getOfcCode();
            }

            if ( mEdtPName.getTag() != null ) {
                // Adds a product filter only while the name field carries a chosen code.
                sSQL += " AND d.pcode = '" + mEdtPName.getTag().toString() + "'" ;
            }
            // Grouping and ordering by user_code keeps page order stable; for the second page the
            // clause reads LIMIT 500,500.
            sSQL += " GROUP BY user_code ";
            sSQL += " ORDER BY user_code " ;
            //총갯수세기를 미리 하기위해서는 필요치 않고, 카운드 시작, 한번에 읽어들이는 갯수 limit offset
            sSQL += " LIMIT " + mLimitStart + "," + mItemCount ;
        }

        @Override
        protected JSONArray doInBackground(Void[] params) {
            return WebUtil.getJSArraySQL(sSQL);
        }

        /**
         * A null result with an empty list means no data; a null result, or an offset larger than
         * the rows held, means the end; for example, a first page of 320 rows moves the offset to
         * 500, and the next call sees 500 > 320 and stops.
         */
        @Override
        protected void onPostExecute(JSONArray jsLists) {
            // 자료가 한건도 없거나 , 마지막 리스트로 읽을때 null 반환
            if ( jsLists == null && mList.size() == 0 ) {
                Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
            }
            else if ( jsLists == null || mLimitStart > mList.size() ) //마지막 자료이면
            {
                Toast.makeText(getApplicationContext(), "마지막 자료 입니다.", Toast.LENGTH_LONG).show();
                searchEndFlag = true ;
            }
            else {
                for (int i = 0; i < jsLists.length(); i++) {
                    try {
                        JSONObject jObj = jsLists.getJSONObject(i);

                        //전체지사 조회가 아니면 현재 지사코드 사용
                        int ocode ;
                        // For a single-office query, the current office code is used rather than
                        // the row's value.
                        if ( !mChkAllOffice.isChecked() ) {
                            ocode = myapp.getOfcCode() ;
                        } else {
                            ocode = jObj.getInt("ocode") ;
                        }

                        SaleList3Adt.SaleList3Item sItem = mSaleList3Adt.new SaleList3Item(
                                jObj.getString("user_code"), jObj.getString("user_name"),
                                jObj.getDouble("total"),
                                ocode
                        );
                        mList.add(sItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage() , Toast.LENGTH_LONG).show(); //메세지출력
                    }
                }
            }
            mSaleList3Adt.notifyDataSetChanged();
            displayTotal();

            // Advanced even when nothing was added, so each further request moves past the
            // previous window.
            mLimitStart += mItemCount ;

            // Re-enables scroll-triggered loading now that this request has finished.
            mOnScrollFlag = true ;

            // progress dialog is showing, close
            if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    //브로드 케스트 리시버 ////////////////////////////////////////////////
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // msgwhat 2 carries scanned text and 1 signals a connection change; any other value is
            // ignored.
            int what_msg = intent.getIntExtra("msgwhat", 0) ;

            switch (what_msg) {
                case 2:     //스캐너 읽기
                    String strData = intent.getStringExtra("msgdata");
                    if ( strData == null ) return ;

                    // A scan is used only while the name field has focus; it forces search type 3,
                    // which findTypeSelectedListener saves, and then opens the finder with the
                    // scanned text.
                    if ( mEdtPName.isFocused() ) {
                        if ( mSpinFindPType.getSelectedItemPosition() != 3 )
                            mSpinFindPType.setSelection( 3 );
                        mEdtPName.setText(strData);
                        startActOnFindProd();
                    }
                    break;
                case 1:     //연결상태 변경
                    // The argument is read but not used; only the status icon is refreshed.
                    intent.getIntExtra("msgarg1", 0);
                    barcodeStatusImageChange();
                    break;
            }
        }

    };

}
