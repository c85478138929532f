/*
 * Shows sales profit for a date range, grouped by deal date plus customer and then by product,
 * read from a remote database through WebUtil SQL calls. It can also ask the server to run a cost
 * calculation and then watch its progress. Search criteria come from two date buttons and two name
 * fields whose tags hold the picked customer or product code. QuerySvTask fetches pages of 500
 * rows into mArrList, and scrolling to the bottom fetches the next page. SaveTask starts the
 * calculation, and a self-reposting Handler runs CheckCalcStateQuery every 3 seconds until the
 * progress row in the options table is gone.
 */
package co.briberix.pockets;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.OperationProfitAdt;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationProfitFindAct extends AppCompatActivity {

    private MyApp myapp;
    private boolean mOnScrollFlag;


    private SharedPreferences mSharePref;
    /**
     * Request codes for the two finder activities, matched again in onActivityResult.
     */
    private final int ACT_FIND_CUST = 0;
    private final int ACT_FIND_PROD = 1;
    /**
     * Sent as the "bizmode" extra to both finder activities; nothing here changes it.
     */
    private int mBizMode = 1;

    private EditText mEdtCName;
    private EditText mEdtPName;

    private Spinner mSpinFindPType;
    private Button mBtnDate1;
    private Button mBtnDate2;

    /**
     * The date button whose picker is open, so the shared mDateSetListener knows which button to
     * update.
     */
    private Button mBtnClickedDate;

    /**
     * Polling loop: each message runs one progress check and posts the next message, so it repeats
     * until something removes the pending messages.
     */
    public Handler handler;
    /**
     * True while the last list row is visible; an idle scroll in that state loads the next page.
     */
    private boolean isLoading = false;
    /**
     * Set once a page comes back empty or past the end; later page fetches then skip the progress
     * dialog.
     */
    private boolean searchEndFlag = false;
    /**
     * Cleared during a fling so that button clicks in mOnClick are ignored until scrolling
     * settles.
     */
    private boolean searchEnable = true;
    /**
     * Remembers that a calculation was seen running, so the completion toast shows only after a
     * real run.
     */
    private boolean mCalcRunning = false;
    private ListView mLstvMain;
    private OperationProfitAdt mListAdapt;
    private ArrayList<OperationProfitAdt.OperationProfitItem> mArrList;
    /**
     * Paging window for the query's LIMIT clause: the offset grows by mItemCount after every
     * fetch.
     */
    private int mLimitStart = 0;
    private int mItemCount = 500;

    private Spinner mSpinCalcType;
    private CheckBox mChkVatYn;
    private boolean mIsLoaded = true;
    private TextView mTxtSaleTot;

    private LinearLayout mLayoutTotal;
    private TextView mLblQty;
    private TextView mLblCost;
    private TextView mLblSale;
    private TextView mLblPrft;

    private ProgressDialog mProgDiag;

    // 타이머 간격 타이밍용
    public static final int REPEAT_DELAY = 3000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.operation_profit_find);
        initActivityCommon();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Tapping the right-hand drawable of the customer field opens the customer finder, the
        // same as an editor action.
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });

        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });

        // The toggle only shows or hides the profit calculation panel; it does not change any
        // query state.
        ToggleButton toggle = (ToggleButton) findViewById(R.id.tbtn_profit_open);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                //toggle 이 켜졌는지 확인한다.
                if (isChecked) {
                    //켜졌으면 할일
                    findViewById(R.id.layout_profit).setVisibility(View.VISIBLE);

                } else {
                    //꺼졌으면 할일
                    findViewById(R.id.layout_profit).setVisibility(View.GONE);

                }
            }
        });


        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                new CheckCalcStateQuery().execute();  // Task 실행 (핵심)
                // The message's what value is ignored by handleMessage; the second argument is the
                // delay, so the next check runs REPEAT_DELAY ms later.
                sendEmptyMessageDelayed(5000, REPEAT_DELAY);  //메시지 재등록시간 설정(핵심)


            }
        };

    }


    @Override
    public void onRestart()
    {
        super.onRestart();
        // Restarts polling when the activity comes back into view, so a calculation still running
        // elsewhere is tracked again.
        handler.sendEmptyMessage(0);  // 시작하면 메시지를 던진다.
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending message ends the polling loop so no check task runs after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);

    }

    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Must run before initViews, and initViews must run before onCreate attaches listeners to
        // the fields it looks up.
        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();

    }

    /**
     * Resets paging for a fresh search: empties the rows, clears the end flag and sets the offset
     * back to 0. It does not refresh the adapter, so callers that need the list redrawn notify it
     * themselves.
     */
    private void iniTotAmt()
    {
        mArrList.clear();
        searchEndFlag=false;
        mLimitStart=0;
    }

    private void initViews() {
        // Starts true so the first idle scroll at the bottom can load a page; the query tasks turn
        // it off while they run.
        mOnScrollFlag = true;

        mEdtCName = findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(mEditorActionListener);

        mBtnDate1 = findViewById(R.id.btn_date1);
        mBtnDate2 = findViewById(R.id.btn_date2);

        // Both dates start as today, giving a one-day range until the user picks others.
        mBtnDate1.setText(DateTimeUtil.getToDay());
        mBtnDate2.setText(mBtnDate1.getText());

        // 품목 조회 조건
        mSpinFindPType = findViewById(R.id.spin_find_type);
        // Restores the product search type saved by findTypeSelectedListener the last time it
        // changed.
        int iPTypeIndex = mSharePref.getInt("salelist_prodtype_index", 0);
        mSpinFindPType.setSelection(iPTypeIndex);
        mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);

        //품목코드
        mEdtPName = findViewById(R.id.txt_prod_name);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);
        mEdtPName.addTextChangedListener(txtPNameWatcher);

        mLstvMain = findViewById(R.id.list_main);
        mArrList = new ArrayList<>();
        mListAdapt = new OperationProfitAdt(this, R.layout.operation_profit_find_row, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);

        // 리스트뷰 스크롤 이벤트 리스너
        mLstvMain.setOnScrollListener(onScroll);

        mTxtSaleTot = findViewById(R.id.lbl_saletot);

        mSpinCalcType = findViewById(R.id.spin_profit_calc_type);
        mChkVatYn = findViewById(R.id.chk_profit_vat);

        // 토탈 레이아웃
        mLayoutTotal = findViewById(R.id.layout_total);

        mLblQty = findViewById(R.id.lbl_qty);
        mLblCost = findViewById(R.id.lbl_cost);
        mLblSale = findViewById(R.id.lbl_sale);
        mLblPrft = findViewById(R.id.lbl_prft);
    }

    /**
     * Dispatches button clicks by view id. Every click is dropped while searchEnable is false,
     * which happens during a list fling. A new query first resets paging so results start again
     * from offset 0.
     */
    public void mOnClick(View v) {
        if (searchEnable) {    // 쓰레드 실행여부 1차 체크 (핵심)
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

                case R.id.btn_profit_calc:

                    // 원가 계산 요청
                    new SaveTask().execute(
                            String.valueOf(mSpinCalcType.getSelectedItemPosition()),
                            mBtnDate1.getText().toString(),
                            mBtnDate2.getText().toString(),
                            mChkVatYn.isChecked()?"1":"0"
                    );
                    break;
            }
        }
    }



    // 거래처
    private void startActOnFindCust(Boolean useBarcode) {
        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("use_barcode", useBarcode);
        // The current text goes along as input_str so the finder can start with the typed search
        // word.
        intent.putExtra("input_str", mEdtCName.getText().toString());
        startActivityForResult(intent, ACT_FIND_CUST);
    }

    // 품목
    private void startActOnFindProd() {
        Intent intent = new Intent(this, ProdFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("multi_select", false);
        intent.putExtra("input_str", mEdtPName.getText().toString());
        intent.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
        intent.putExtra("call_act", 0);
        intent.putExtra("pclass_index", 0);
        startActivityForResult(intent, ACT_FIND_PROD);

        // 검색어 지우기 설정일 때
        if (mSharePref.getBoolean("clear_search_word", false)) {
            mEdtPName.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled finder leaves the criteria alone and skips the requery.
        if (resultCode == RESULT_CANCELED)
            return;
        switch (requestCode) {
            case ACT_FIND_CUST:
                iniTotAmt();
                mTblCust = intent.getExtras().getParcelable("tblcust");

                // The tag is cleared before setText because the text watcher clears a non-null tag
                // on any change; the code is set afterwards so it survives.
                mEdtCName.setTag(null);
                mEdtCName.setText(mTblCust.compalias);
                mEdtCName.setTag(mTblCust.code);
                break;
            case ACT_FIND_PROD:
                iniTotAmt();
                TblProd tblProd = intent.getExtras().getParcelable("tblprod");

                mEdtPName.setTag(null);
                mEdtPName.setText(tblProd.getPNameNorm());
                mEdtPName.setTag(tblProd.code);
                break;
        }
        // Both finder results start a new query from offset 0, because iniTotAmt ran in each case.
        queryList();
    }

    private void queryList() {
        String sDt1 = mBtnDate1.getText().toString();
        String sDt2 = mBtnDate2.getText().toString();
        // Rejects ranges longer than 366 days between end and start before any task is started.
        if (DateTimeUtil.DateDiffDays(sDt2, sDt1) > 366) {
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }

        new QuerySvTask().execute();
    }

    TblCust mTblCust;

    private void callDatePicker(Button whichButton) {
        String s = whichButton.getText().toString();
        // Expects button text as yyyy-MM-dd and reads fixed offsets. The month is made zero-based
        // for DatePickerDialog, so "03" becomes 2.
        int iYear = Integer.parseInt(s.substring(0, 4));
        int iMonth = Integer.parseInt(s.substring(5, 7)) - 1;
        int iDay = Integer.parseInt(s.substring(8, 10));
        mBtnClickedDate = whichButton;
        DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, iYear, iMonth, iDay);
        dialog.show();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// EVENT LISTENERS //////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // scrollState 0 is idle and 2 is fling. At idle with the last row visible, and no
            // query running (mOnScrollFlag true), the next page is requested.
            if (isLoading && scrollState == 0 && mOnScrollFlag == true) {
                searchEnable = true;
                setRequestData();
            } else if (scrollState == 2) {
                searchEnable = false;
            } else {
                searchEnable = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first visible 10 plus 8 visible rows reaches a total of 18, so the last row
            // is on screen and isLoading becomes true.
            isLoading = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        }

        private void setRequestData() {
            queryList();
        }
    };

    /**
     * Sums the loaded rows for the total labels. It skips items whose compalias is the label the
     * query gives ROLLUP subtotal rows, so only the detail rows are added.
     */
    private void dispTotal() 
    {
        double totQnt = 0, totCost = 0, totSale = 0, totProf = 0;
        for (int j = 0; j < mArrList.size(); j++) {
            OperationProfitAdt.OperationProfitItem item = mArrList.get(j);
            if (!item.compalias.equals("[소계]")) {
                totQnt  += item.qnt;
                totCost += item.unitcostsum;
                totSale += item.salesum;
                totProf += item.saleprofit;
            }
        }
        mLblQty.setText(myapp.getWonFormat(totQnt));
        mLblCost.setText(myapp.getWonFormat(totCost));
        mLblSale.setText(myapp.getWonFormat(totSale));
        mLblPrft.setText(myapp.getWonFormat(totProf));
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// 스레드 BGN ////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    // 데이터 조회
    private class QuerySvTask extends AsyncTask<Void, Void, JSONArray> {

        private String sSQL = "";
        private String sCheckSql = "";
        private String sCalcState = "END";

        @Override
        protected void onPreExecute() {
            // No progress dialog once the end is reached, so late scroll requests run quietly;
            // mOnScrollFlag stays off until the page arrives.
            if (!searchEndFlag) {
                mProgDiag.show();
                mOnScrollFlag = false;  // 조회 중에는 onScroll 안타게 하기
            }

            sCheckSql =
                    "SELECT * FROM options WHERE optname = '원가계산진행상황'";


            // Uses ROLLUP over cname then code. Rows with a null code are per-cname subtotals,
            // labeled in cname and code with blanks for product fields. Unit cost and unit sale
            // are SUM(cost)/SUM(qty) rounded, with a zero quantity divided by 1. For example, cost
            // 3000 over qty 4 gives 750.
            sSQL = "SELECT " +
                    "IF(IFNULL(a.code,'') = '','[소계]',a.cname) AS cname " +
                    "    , IFNULL(a.code,'[소계]') AS code " +
                    "    , IF(IFNULL(a.code,'') = '','',a.code1) AS code1 " +
                    "    , IF(IFNULL(a.code,'') = '','',a.code2) AS code2 " +
                    "    , IF(IFNULL(a.code,'') = '','',a.pce_bcode1) AS pce_bcode1 " +
                    "    , IF(IFNULL(a.code,'') = '','',a.pname) AS pname " +
                    "    , IF(IFNULL(a.code,'') = '','',a.pnorm) AS pnorm " +
                    "    , IF(IFNULL(a.code,'') = '','',a.unit) AS unit " +
                    "    , IF(IFNULL(a.code,'') = '','',a.pcname) AS pcname " +
                    "    , SUM(a.sumqnt) as sumqnt " +
                    "    , IF(IFNULL(a.code,'') = '','', ROUND(SUM(a.cost) / IF(SUM(a.sumqnt) = 0, 1, SUM(a.sumqnt)),0)) AS ucost " +
                    "    , SUM(a.cost) as cost " +
                    "    , IF(IFNULL(a.code,'') = '','',ROUND(SUM(a.sale) / IF(SUM(a.sumqnt) = 0, 1, SUM(a.sumqnt)),0)) AS usale " +
                    "    , SUM(a.sale) as sale " +
                    "    , SUM((a.sale - a.cost)) AS prft " +
                    "    , CONCAT(ROUND(AVG(((a.sale - a.cost) / IF(a.sale = 0, 1, a.sale)) * 100 * IF(a.sumqnt < 0, -1, 1)),2),'%') AS rate " +
                    " FROM (SELECT CONCAT(s.dealdate,' ', c.comp_alias) AS cname " +
                    "            , sd.pcode AS code " +
                    "            , p.code1 " +
                    "            , p.code2 " +
                    "            , p.pce_bcode1 " +
                    "            , sd.pname " +
                    "            , sd.pnorm " +
                    "            , p.unit " +
                    "            , pc.name AS pcname " +
                    "            , sd.qty AS sumqnt " +
                    "            , 0 AS ucost " +
                    "            , sd.cost_amt * ((100 - IF(c1.buy_dcrate IS NULL, 0, c1.buy_dcrate)) / 100) AS cost " + // 매입 할인율 적용
                    "            , 0 AS usale " +
                    "            ,sd.tot_amt - sd.vat AS sale " +
                    "            , 0 AS prft " +
                    "            , 0 AS rate " +
                    "            , IF(c1.buy_dcrate IS NULL, 0, c1.buy_dcrate) AS buy_dcrate " +
                    "            , s.remarks " +
                    "            , s.dealdate " +
                    "            , c.code AS ccode " +
                    "         FROM ((((((sale_m AS s INNER JOIN sale_d AS sd ON s.midx = sd.midx)  " +
                    "                                INNER JOIN product_m AS p ON sd.pcode = p.code) " +
                    "                                INNER JOIN product_d AS d ON p.code = d.pcode AND s.ocode = d.ocode) " +
                    "                                INNER JOIN customers AS c ON s.ccode = c.code) " +
                    "                                INNER JOIN product_category AS pc ON pc.code = p.prod_cate_code) " +
                    "                                 LEFT JOIN customers AS c1 ON d.cust_buy_code_d = c1.code) " +
                    "        WHERE 1 = 1    ";

            // Both ends of the range are inclusive through BETWEEN on the button texts.
            sSQL += "           AND s.dealdate BETWEEN '" + mBtnDate1.getText().toString() + "' AND '" + mBtnDate2.getText().toString()+"'";

            // 거래처 검색키워드 있을 경우
            if (mEdtCName.getTag() != null) {
                sSQL += " AND s.ccode='" + mTblCust.code + "'";
            }

            // 품목 검색키워드 있을 경우
            if (mEdtPName.getTag() != null) {
                sSQL += " AND sd.pcode = '" + mEdtPName.getTag().toString() + "'";
            }

            sSQL += ")a";
            // The HAVING drops the ROLLUP grand-total row, whose cname is null, so only detail and
            // per-cname subtotal rows are returned.
            sSQL += "  GROUP BY a.cname ASC, a.code WITH ROLLUP HAVING a.cname is not null";
            sSQL += " limit " + mLimitStart + "," + mItemCount;

        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            // A non-null result is taken to mean the progress row exists, meaning a cost
            // calculation is running.
            if (WebUtil.getJSArraySQL(sCheckSql) != null) {
                sCalcState = "ONGOING";
            }

            return WebUtil.getJSArraySQL(sSQL);
        }

        @Override
        protected void onPostExecute(JSONArray aryJson) {

            // While a calculation runs, results are discarded and the list is emptied and redrawn
            // instead of showing partly calculated figures.
            if (sCalcState.equals("ONGOING")) {

                iniTotAmt();
                mListAdapt.notifyDataSetChanged();

                Toast.makeText(getApplicationContext(),
                        "원가 계산이 진행중입니다.", Toast.LENGTH_LONG).show();

                if (mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
                return;
            }

            // A null page on an empty list means nothing matched. A null page, or an offset
            // already past the loaded rows, marks the end. For example, after a first page of 300
            // rows the offset is 500, so 500 > 300 ends paging.
            if (aryJson == null && mArrList.size() == 0) {
                Toast.makeText(getApplicationContext(),
                        "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
            } else if (aryJson == null || mLimitStart > mArrList.size()) {
                Toast.makeText(getApplicationContext(), "마지막 자료 입니다.", Toast.LENGTH_LONG).show();
                searchEndFlag = true;
            } else {

                for (int i = 0; i < aryJson.length(); i++) {
                    try {
                        JSONObject ojb = aryJson.getJSONObject(i);
                        ArrayList<String> arrOcr = new ArrayList<String>();

                        // A row that fails to parse is reported in a toast and skipped, and the
                        // remaining rows still load.
                        OperationProfitAdt.OperationProfitItem fi = mListAdapt.new OperationProfitItem(
                                ojb.getString("cname"),
                                ojb.getString("pname"),
                                ojb.getDouble("sumqnt"),
                                ojb.getString("ucost"),
                                ojb.getDouble("cost"),
                                ojb.getString("usale"),
                                ojb.getDouble("sale"),
                                ojb.getDouble("prft"),
                                ojb.getString("rate")
                        );
                        mArrList.add(fi);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),
                                "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            mListAdapt.notifyDataSetChanged();
            dispTotal();
            // 이부분 중요, 1차 쿼리 끝난 후 다음 레코드 범위를 지정한다.
            mLimitStart += mItemCount;
            // Lets the next idle scroll at the bottom trigger another page now that this one is
            // done.
            mOnScrollFlag = true;
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
        }
    }

    // 원가 계산 요청
    private class SaveTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String sCheckSql =
                    "SELECT * FROM options WHERE optname = '원가계산진행상황'";

            // 진행중 여부 체크
            if (WebUtil.getJSArraySQL(sCheckSql) != null) {
                return "ONGOING";
            }

            // 매출내역이 있나 체크
            String sSQL = "SELECT * from sale_m "
                    + "where dealdate between '" + mBtnDate1.getText().toString() + "' AND '" + mBtnDate2.getText().toString()+"'";

            // Both sales and purchases must exist in the range; a null result means no rows for
            // that period.
            if (WebUtil.getJSArraySQL(sSQL) == null) {
                return "SALE_NONE";
            }

            // 매입내역이 있나 체크
            sSQL = "SELECT * from buy_m "
                    + "where dealdate between '" + mBtnDate1.getText().toString() + "' AND '" + mBtnDate2.getText().toString()+"'";

            if (WebUtil.getJSArraySQL(sSQL) == null) {
                return "BUY_NONE";
            }

            // 원가계산중상태
            WebUtil.getSqlExec("INSERT INTO options (optname,optvalue) VALUES('원가계산진행상황','2')");

            String sUrl = "profit_calc_sql_exec.php";

            sSQL =
                    "  INSERT INTO pok_profit_list (calc_type,user_id,db_name,db_ip,str_date,end_date,vat_yn,state)" +
                    " VALUES(";
            sSQL = sSQL + " '" + params[0] + "' , ";
            sSQL = sSQL + " '" + myapp.getCorpID() + "' , ";
            sSQL = sSQL + " '" + myapp.getDbName() + "' ,";
            sSQL = sSQL + " '" + myapp.getDbIp() + "' ,";
            sSQL = sSQL + " '" + params[1] + "' ,";
            sSQL = sSQL + " '" + params[2] + "' ,";
            sSQL = sSQL + " '" + params[3] + "' ,";
            // The new request row always starts with state 1, and its columns follow the parameter
            // order set in mOnClick.
            sSQL = sSQL +  "  1 )";

            String sRet = WebUtil.getSqlFunc(sUrl, new String[]{sSQL});
            // Success is recognised only by a reply starting with " [ok]", including the leading
            // space; anything else removes the progress row again so later runs are not blocked.
            if (sRet == null || !sRet.startsWith(" [ok]")) {
                // 요청이 실패하면 진행상황 옵션을 해제한다.
                WebUtil.getSqlExec("DELETE FROM options WHERE optname = '원가계산진행상황'");
            }
            return sRet;


        }


        @Override
        protected void onPostExecute(String aryJson) {
            try {

                // Markers are matched by prefix in the same order SaveTask returns them; only the
                // " [ok]" case starts polling.
                if (aryJson.startsWith("ONGOING")) {
                    Toast.makeText(OperationProfitFindAct.this, "원가 계산이 진행중입니다.", Toast.LENGTH_LONG).show();
                    return;
                }

                if (aryJson.startsWith("SALE_NONE")) {
                    Toast.makeText(OperationProfitFindAct.this, "기간내 매출이 없습니다.", Toast.LENGTH_LONG).show();
                    return;
                }

                if (aryJson.startsWith("BUY_NONE")) {
                    Toast.makeText(OperationProfitFindAct.this, "기간내 매입이 없습니다.", Toast.LENGTH_LONG).show();
                    return;
                }

                if (aryJson.startsWith(" [ok]")) {
                    Toast.makeText(OperationProfitFindAct.this, "원가 계산이 시작되었습니다.", Toast.LENGTH_LONG).show();
                    mCalcRunning = true;
                    // Starts the polling loop right away instead of waiting for the first delay.
                    handler.sendEmptyMessage(0);  //즉시 핸들러에게 메시지를 전달하여 구동 시킨다.

                } else {
                    Toast.makeText(OperationProfitFindAct.this, "원가 계산이 실패하였습니다.", Toast.LENGTH_LONG).show();
                }
            } finally {
                // Runs in finally so the dialog closes on every return path above.
                if (mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////// 타이머 처리 BGN ///////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private class CheckCalcStateQuery extends AsyncTask<Void, Void, JSONArray> {

        private String sCheckSql = "";
        @Override
        protected void onPreExecute() {

            // Blocks scroll-triggered paging while this check runs, unless paging has already
            // ended.
            if (!searchEndFlag) {
                mOnScrollFlag = false;  // 조회 중에는 onScroll 안타게 하기
            }

            sCheckSql =
                    "SELECT * FROM options WHERE optname = '원가계산진행상황'";


        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            return WebUtil.getJSArraySQL(sCheckSql);
        }

        @Override
        protected void onPostExecute(JSONArray aryJson) {
            mOnScrollFlag = true;
            // 진행상황 옵션이 조회되지 않으면 원가 계산 완료로 보고 타이머를 멈춘다.
            if (aryJson == null) {
                // The completion toast shows only when a run had been seen before; polling after
                // onRestart with no run stops silently.
                if (mCalcRunning)
                    Toast.makeText(getApplicationContext(),
                            "원가 계산이 완료되었습니다.", Toast.LENGTH_LONG).show();
                mCalcRunning = false;
                // Clears every pending message, which ends the loop started by the Handler.
                handler.removeCallbacksAndMessages(null);
            } else {
                mCalcRunning = true;
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// 스레드 END ////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private TextWatcher txtCNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Any edit after a selection drops the stored customer code, so the next query no longer
        // filters by customer.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mEdtCName.getTag() == null) {
                return;
            }
            mEdtCName.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher txtPNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule for products: typing after a pick removes the product code filter.
            if (mEdtPName.getTag() == null) {
                return;
            }
            mEdtPName.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view,
                                      int year, int monthOfYear, int dayOfMonth) {
                    // The picker month is zero-based, so one is added to produce the yyyy-MM-dd
                    // text that callDatePicker and the queries read back.
                    String sDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                    mBtnClickedDate.setText(sDate);
                }
            };

    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            // Saves the chosen product search type under the key initViews reads on the next
            // start.
            SharedPreferences.Editor ed = mSharePref.edit();
            ed.putInt("salelist_prodtype_index", position);
            ed.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener prodCateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            queryList();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any IME action other than 0 (unspecified) opens the matching finder. Returning false
            // lets the default editor handling still run.
            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.txt_cust_name:
                        startActOnFindCust(false);
                        break;
                    case R.id.txt_prod_name:
                        startActOnFindProd();
                        break;
                }
            }
            return false;
        }
    };
}
