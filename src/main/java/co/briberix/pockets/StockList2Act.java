/*
 * Shows a stock ledger for one product in one storehouse over a date range: an opening-balance
 * row, then each inbound and outbound movement with a running balance, loaded page by page as the
 * list is scrolled to its end. The product is picked through ProdFindAct, and its code is kept in
 * the name field's tag, which queryList requires before it starts QuerySvTask. QuerySvTask builds
 * the SQL, fetches rows through WebUtil on a background thread and appends them on the UI thread.
 * Paging state and running totals are shared fields that iniTotAmt must reset before every fresh
 * search, because each page continues the previous page's balance.
 */
package co.briberix.pockets;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.StockList2Adt;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockList2Act extends AppCompatActivity {

    private MyApp myapp;
    /**
     * Request code passed to ProdFindAct; onActivityResult only reacts to results carrying this
     * code.
     */
    private final int ACT_FIND_PROD2 = 3;

    private ProgressDialog mProgDiag;
    /**
     * isLoading is true while the last row is visible. searchEndFlag stops the progress dialog
     * once the end is reached. searchEnable is false during a fling so mOnClick ignores taps.
     * mOnScrollFlag blocks scroll-triggered loads while a page is being fetched.
     */
    private boolean mOnScrollFlag,isLoading=false, searchEndFlag=false,searchEnable=true;
    private StockList2Adt mListAdapt;
    private ListView mLstvMain;

    private ArrayList<StockList2Adt.StockList2Item> mArrList;

    private Button mBtnDate1, mBtnDate2, mBtnClickedDate;
    private TextView mTxtPreQnt, mTxtTotInQnt, mTxtTotOutQnt, mTxtCurQnt;
    private Spinner mSpinSHouse;
    private EditText mEdtPName2;

    /**
     * mLimitStart is the SQL LIMIT offset of the next page and grows by mItemCount after each
     * page, so the second page uses "limit 500,500".
     */
    private int mLimitStart=0, mItemCount=500;
    /**
     * Totals carry across pages, so the first row of page two continues the balance from the last
     * row of page one.
     */
    private double fPreQnt = 0.0, fTotInQnt = 0.0, fTotOutQnt = 0.0, fCurQnt = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_list2);
        initActivityCommon();
        // When the permission check fails, the activity finishes and returns before any listener
        // is attached.
        Boolean bAuthz = myapp.newAuthz.GetValue("StockFinalReportUC", 0);
        if (!bAuthz) {
            Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Tapping the field's right-hand drawable starts a fresh search by resetting state and
        // opening the product finder.
        mEdtPName2.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName2) {
            @Override
            public boolean onDrawableClick() {
                iniTotAmt();
                startActOnFindProd();
                return true;
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onResume(){
        super.onResume();
        // With no employee code set, the screen closes whenever it comes back to the foreground.
        if (myapp.getEmpCode() == null || "".equals(myapp.getEmpCode())) {finish();return;}
    }

    /**
     * Must run before any new search: with mLimitStart left above 0 the opening-balance row is
     * skipped, and the totals keep adding onto the previous search.
     */
    private void iniTotAmt(){
        mArrList.clear();
        mListAdapt.notifyDataSetChanged();
        searchEndFlag=false;
        mLimitStart=0;
        fPreQnt = 0.0;
        fTotInQnt = 0.0;
        fTotOutQnt = 0.0;
        fCurQnt = 0.0;
    }

    private void initActivityCommon() {
        myapp = ((MyApp) getApplication());
        setTitle(getTitle()+" - 수불 현황");

        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    private void initViews() {
        mOnScrollFlag=true;
        mBtnDate1 = (Button) findViewById(R.id.btn_date1);
        mBtnDate2 = (Button) findViewById(R.id.btn_date2);
        // Both dates start equal. callDatePicker reads this text at fixed character positions, so
        // it has to keep the yyyy-MM-dd layout that onDateSet also writes.
        mBtnDate1.setText(DateTimeUtil.getToDay());
        mBtnDate2.setText(mBtnDate1.getText());

        mSpinSHouse = (Spinner) findViewById(R.id.spin_stohouses);
        myapp.setAdaptStoHouse(mSpinSHouse, this);
        // Preselects the employee's own storehouse.
        ViewUtil.setSpinSelectByCode(mSpinSHouse, myapp.getEmpStoHouse());
        mEdtPName2 = (EditText) findViewById(R.id.txt_prod_name2);
        mEdtPName2.addTextChangedListener(txtPNameWatcher);
        mEdtPName2.setOnEditorActionListener(mEditorActionListener);

        mLstvMain = (ListView) findViewById(R.id.list_main);
        mArrList = new ArrayList<StockList2Adt.StockList2Item>();

        // The adapter wraps mArrList itself, so appending to the list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        mListAdapt = new StockList2Adt(this, R.layout.stock_list2_row, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        mLstvMain.setOnScrollListener(onScroll);

        mTxtPreQnt = (TextView) findViewById(R.id.lbl_preqnt);
        mTxtTotInQnt = (TextView) findViewById(R.id.lbl_tot_inqnt);
        mTxtTotOutQnt = (TextView) findViewById(R.id.lbl_tot_outqnt);
        mTxtCurQnt = (TextView) findViewById(R.id.lbl_curqnt);
    }


    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first visible 490, 11 visible, total 501 gives 501 >= 501, so true. An
            // empty list never counts as being at the end.
            isLoading = (totalItemCount > 0) && ((firstVisibleItem + visibleItemCount) >= totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // State 0 is idle, so the next page is requested only after scrolling stops at the
            // bottom and no other page is loading.
            if (isLoading && scrollState == 0 && mOnScrollFlag) {
                searchEnable = true;
                setRequestData();
            }
            else if(scrollState == SCROLL_STATE_FLING) {
                searchEnable = false;
            }
            else {
                searchEnable = true;
            }

        }

        private void setRequestData() {
            queryList();
        }
    };


    private TextWatcher txtPNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the stored product code, so queryList refuses to run until a product
            // is picked again. onActivityResult clears the tag before its own setText so that this
            // reset does not erase the new code.
            if (mEdtPName2.getTag() == null)
                return;
            mEdtPName2.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener
            = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A positive actionId means a real IME action such as search or done. Returning false
            // lets the default key handling go on.
            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.txt_prod_name2:
                        iniTotAmt();
                        startActOnFindProd();
                        break;
                }
            }
            return false;
        }
    };

    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so 0 becomes "01". The padding keeps the fixed layout
            // that callDatePicker parses.
            String sYmd = String.format("%04d-%02d-%02d", year, monthOfYear + 1,
                    dayOfMonth);
            // Writes into whichever date button opened the picker, as recorded by callDatePicker.
            mBtnClickedDate.setText(sYmd);
        }
    };

    private void queryList() {
        // The tag holds a product code only after a product has been picked, so free text alone
        // cannot start a query.
        if (mEdtPName2.getTag() == null) {
            ViewUtil.msgBox(this, "조회 할 상품을 입력해야 합니다.");
            return;
        }

        String sDay1 = mBtnDate1.getText().toString();
        String sDay2 = mBtnDate2.getText().toString();
        // Ranges for which DateDiffDays reports more than 366 days are refused before any request
        // is sent.
        if (DateTimeUtil.DateDiffDays(sDay2, sDay1) > 366) {
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }

        // doInBackground reads these by position: start date, end date, storehouse code, product
        // code, and searchEndFlag as text.
        new QuerySvTask().execute(
                new String[]{sDay1, sDay2, ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mEdtPName2.getTag().toString(), String.valueOf(searchEndFlag)});
        // Selecting the text means the next keystroke replaces the name, and through the watcher
        // it also clears the stored code.
        mEdtPName2.selectAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel the previous product and its list stay as they were.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case ACT_FIND_PROD2:
                Bundle res = data.getExtras();
                TblProd tbl = res.getParcelable("tblprod");
                mEdtPName2.setTag(null);
                mEdtPName2.setText(tbl.getPNameNorm());
                mEdtPName2.setTag(tbl.code);
                // Callers reset state with iniTotAmt before opening the finder, so this query
                // starts again from the first page.
                queryList();
                break;
        }
    }

    public void mOnClick(View view) {
        // Taps that arrive during a fling are ignored.
        if(!searchEnable) return;
        switch (view.getId()) {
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
            case R.id.btn_find_prod:
                iniTotAmt();
                startActOnFindProd();
                break;
        }
    }

    private void startActOnFindProd() {
        Intent i = new Intent(this, ProdFindAct.class);
        // The typed text is passed to the finder only when no product is selected yet, so the
        // search starts from what the user entered.
        if (mEdtPName2.getTag() == null)
            i.putExtra("input_str", mEdtPName2.getText().toString());
        i.putExtra("bizmode", 1);
        startActivityForResult(i, ACT_FIND_PROD2);
    }

    private void callDatePicker(Button btn) {
        String sYmd = btn.getText().toString();
        // The date is parsed at fixed positions 0-4, 5-7 and 8-10. The month is made zero-based
        // for DatePickerDialog.
        int yy = Integer.parseInt(sYmd.substring(0, 4));
        int mm = Integer.parseInt(sYmd.substring(5, 7)) - 1;
        int dd = Integer.parseInt(sYmd.substring(8, 10));
        // Remembered so that mDateSetListener knows which button to update.
        mBtnClickedDate = btn;
        new DatePickerDialog(this, mDateSetListener, yy, mm, dd).show();
    }

    private class QuerySvTask extends AsyncTask<String, Void, Boolean> {
        // Filled in the background, then moved into mArrList on the UI thread in onPostExecute.
        private ArrayList<StockList2Adt.StockList2Item> mLoaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Once the end is reached, no dialog is shown and scroll loading stays enabled.
            if(!searchEndFlag) {
                mProgDiag.show();
                mOnScrollFlag=false;
            }
        }

        @Override
        protected Boolean doInBackground(String... param) {
            // The flag arrives as text and is read back here.
            searchEndFlag = Boolean.valueOf(param[4]);
            String sDealDate1 = param[0], sDealDate2 = param[1], sCode = param[2], sPCode = param[3];
            // Shared filter on product, office and storehouse. For stock_move it is rewritten with
            // replace to the _i columns for the receiving side and the _o columns for the sending
            // side.
            String sWhere = " and s.pcode='" + sPCode + "' and s.ocode=" + myapp.getOfcCode()
                    + " and s.scode=" + sCode;
            // The opening balance covers everything up to the day before the start date.
            String sPreDate = DateTimeUtil.DateAddDays(sDealDate1, -1);

            // 이월 + 매입 - 매출 + 수정 + 이동입고 - 이동출고
            String sql = "SELECT SUM(a.s1) s0 FROM (SELECT SUM(s.qty) s1 FROM stock_begin s "
                    + " WHERE s.yyyymm='000000'" + sWhere
                    + " UNION ALL SELECT SUM(d.qty) s1 FROM buy_m s INNER JOIN buy_d d on s.midx = d.midx "
                    + " WHERE s.dealdate BETWEEN '0000-00-00' AND '" + sPreDate + "' AND d.pcode=" + sPCode + " AND s.ocode=" + myapp.getOfcCode() + " AND d.scode=" + sCode
                    + " UNION ALL SELECT SUM(d.qty)*-1 s1 FROM sale_m s INNER JOIN sale_d d on s.midx = d.midx"
                    + " WHERE s.dealdate BETWEEN '0000-00-00' AND '" + sPreDate + "' AND d.pcode=" + sPCode + " AND s.ocode=" + myapp.getOfcCode() + " AND d.scode=" + sCode
                    + " UNION ALL SELECT SUM(s.qty) s1 FROM stock_edit s WHERE s.dealdate BETWEEN '0000-00-00' AND '" + sPreDate + "'" + sWhere
                    + " UNION ALL SELECT SUM(s.qty) s1 FROM stock_move s WHERE s.dealdate BETWEEN '0000-00-00' AND '" + sPreDate + "'" + sWhere.replace("s.ocode", "s.ocode_i").replace("s.scode", "s.scode_i")
                    + " UNION ALL SELECT SUM(s.qty)*-1 s1 FROM stock_move s WHERE s.dealdate BETWEEN '0000-00-00' AND '" + sPreDate + "'" + sWhere.replace("s.ocode", "s.ocode_o").replace("s.scode", "s.scode_o")
                    + ") a";
            // Only the first page computes the opening balance and adds its row. Later pages keep
            // adding to fCurQnt.
            if (mLimitStart == 0) {
                fPreQnt = WebUtil.getSqlResultDouble(sql);
                fCurQnt = fPreQnt;
                // Row type -1 marks the opening row: in and out are zero and the balance equals
                // fPreQnt.
                StockList2Adt.StockList2Item item = mListAdapt.new StockList2Item(-1, "이월", 0.0, 0.0, fCurQnt, 0.0, 0.0, "전기이월");
                mLoaded.add(item);
            }

            // Each branch is tagged by tt: 0 purchases, 1 moves into this storehouse (labelled
            // with the source), 2 positive edits, 4 sales, 5 moves out (labelled with the
            // destination), 6 negative edits negated to positive. Sorting by dealdate and then tt
            // puts a day's inbound rows before its outbound rows.
            sql = "SELECT s.dealdate,0 tt,s.midx,d.qty,CONVERT(c.comp_alias USING utf8) bg, d.price "+
                    " FROM buy_m s INNER JOIN buy_d d on s.midx = d.midx"+
                    " INNER JOIN customers c ON s.ccode=c.code"+
                    " WHERE s.dealdate BETWEEN '" + sDealDate1 + "' AND '" + sDealDate2 + "' AND d.pcode ='" + sPCode+ "' "+
                    " AND s.ocode ='"+myapp.getOfcCode()+"'  AND d.scode ='" + sCode + "'" +
                    " UNION ALL SELECT s.dealdate,1 tt,s.nidx,s.qty,CONVERT(CONCAT(h.name,' 出') USING utf8) bg, s.price"+
                    " FROM stock_move s INNER JOIN storehouses h ON s.scode_o=h.code"+
                    " WHERE s.dealdate BETWEEN '"+sDealDate1+"' AND '"+sDealDate2+"'"+sWhere.replace("s.ocode", "s.ocode_i").replace("s.scode", "s.scode_i")+
                    " UNION ALL SELECT s.dealdate,2 tt,s.nidx,s.qty,CONVERT(s.remarks USING utf8) bg, s.price "+
                    " FROM stock_edit s WHERE s.dealdate BETWEEN '" + sDealDate1 + "' AND '" + sDealDate2 + "' AND s.qty>0" + sWhere +
                    " UNION ALL SELECT s.dealdate,4 tt,s.midx,d.qty,CONVERT(c.comp_alias USING utf8) bg, d.price "+
                    " FROM sale_m s INNER JOIN sale_d d on s.midx = d.midx "+
                    " INNER JOIN customers c ON s.ccode=c.code"+
                    " WHERE s.dealdate BETWEEN '" + sDealDate1 + "' AND '" + sDealDate2 + "' AND d.pcode ='"+sPCode+"' "+
                    " AND s.ocode ='"+myapp.getOfcCode()+"'  AND d.scode ='" + sCode + "'" +
                    " UNION ALL SELECT s.dealdate,5 tt,s.nidx,s.qty,CONVERT(CONCAT(h.name,' 入') USING utf8) bg, s.price "+
                    " FROM stock_move s INNER JOIN storehouses h ON s.scode_i=h.code"+
                    " WHERE s.dealdate BETWEEN '"+sDealDate1+"' AND '"+sDealDate2+"'"+sWhere.replace("s.ocode", "s.ocode_o").replace("s.scode", "s.scode_o")+
                    " UNION ALL SELECT s.dealdate,6 tt,s.nidx,s.qty*-1 qty,CONVERT(s.remarks USING utf8) bg ,s.price "+
                    " FROM stock_edit s WHERE s.dealdate BETWEEN '" + sDealDate1 + "' AND '" + sDealDate2 + "' AND s.qty<0" + sWhere +
                    " ORDER BY dealdate,tt,midx";
            // Fetches only the current page. The third page, for example, uses "limit 1000,500".
            JSONArray jArray = WebUtil.getJSArraySQL(sql+" limit "+mLimitStart+","+mItemCount);
            // A null result still returns true, so onPostExecute appends whatever mLoaded holds,
            // which may be just the opening row.
            if (null == jArray) {
                return true;
            }

            int i, tt;
            double fInQnt, fOutQnt, fRemAmt, fPrice;
            String sDealDate, sBigo;
            for (i = 0; i < jArray.length(); i++) {
                JSONObject json;
                try {
                    json = jArray.getJSONObject(i);
                    tt = json.getInt("tt");
                    // Types 0 to 3 count as inbound and all others as outbound. Both quantities
                    // come out positive because type 6 is already negated in the SQL.
                    if (0 == tt || 1 == tt || 2 == tt || 3 == tt) {
                        // 입고
                        fInQnt = json.getDouble("qty");
                        fOutQnt = 0.0f;
                    } else {
                        // 출고
                        fInQnt = 0.0f;
                        fOutQnt = json.getDouble("qty");
                    }
                    fTotInQnt += fInQnt;
                    fTotOutQnt += fOutQnt;
                    // Example: balance 10, an inbound 5 gives 15, then an outbound 3 gives 12.
                    fCurQnt += fInQnt - fOutQnt;
                    fPrice = json.getDouble("price");
                    // Only one of the two quantities is non-zero, so an outbound 3 at price 1200
                    // gives 3600.
                    fRemAmt = (fInQnt + fOutQnt) * fPrice;
                    sDealDate = json.getString("dealdate");

                    sBigo = json.getString("bg");

                    StockList2Adt.StockList2Item item = mListAdapt.new StockList2Item(tt, sDealDate, fInQnt, fOutQnt, fCurQnt, fPrice, fRemAmt, sBigo);
                    mLoaded.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    final String msg = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "통신오류!\n" + msg,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean param) {
            // Rows are appended on the UI thread, so the adapter's list is only changed on the
            // main thread.
            mArrList.addAll(mLoaded);
            if (mArrList.size() == 0) {
                Toast.makeText(getApplicationContext(),
                        "조회 결과가 한건도 없습니다.",
                        Toast.LENGTH_LONG).show();
            }else{
                // Setting searchEndFlag here keeps onPreExecute from showing the dialog on later
                // scroll loads.
                if (mLimitStart > mArrList.size()) {
                    Toast.makeText(getApplicationContext(),
                            "마지막 자료 입니다.",
                            Toast.LENGTH_LONG).show();
                    searchEndFlag=true;
                }
            }

            mListAdapt.notifyDataSetChanged();
            dispTotal();
            // The offset advances after every page, including empty ones.
            mLimitStart += mItemCount;
            mOnScrollFlag=true;
            if(mProgDiag!=null && mProgDiag.isShowing())
                mProgDiag.dismiss();
        }
        /**
         * Formats all four totals through myapp, including fPreQnt, which is only computed on the
         * first page.
         */
        private void dispTotal(){
            mTxtPreQnt.setText(myapp.getQntFormat(fPreQnt));
            mTxtTotInQnt.setText(myapp.getQntFormat(fTotInQnt));
            mTxtTotOutQnt.setText(myapp.getQntFormat(fTotOutQnt));
            mTxtCurQnt.setText(myapp.getQntFormat(fCurQnt));
        }
    }

    /**
     * Row taps are accepted but do nothing.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
        }
    };


}
