/*
 * Searches past sale lines for one customer and lets the user pick one, which is handed back to
 * the calling screen as a `TblProd`. `onCreate` reads the customer code and name from the intent,
 * builds the views, sets a default sort and runs `queryList`. `queryList` builds one SQL string
 * from the date buttons, the search type spinner, the search text, `mSortString` and a row limit.
 * `QuerySvTask` runs that SQL and refills `mArrList`, which the adapter shows. A row click copies
 * the row into `mTblProd` and `QueryDetailTask` loads more data for it; only if that succeeds does
 * `resultAct()` set the result and finish. While the activity is resumed, scanner broadcasts can
 * fill the search field with a barcode and start a search.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.SaleFindAdt;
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

/**
 * Screen state is shared between the UI thread and the two `AsyncTask` classes. `mArrList`,
 * `mTblProd`, `mStHouse` and `mSortString` are read and written across these callbacks, so the
 * order of calls matters.
 */
public class SaleFindAct extends AppCompatActivity {
    private MyApp myapp;
    private SharedPreferences mSharePref;
    private ProgressDialog mProgDiag;
    private Dialog mDialog;
    /**
     * This `ORDER BY` clause is appended to every query. `getSortCodeString` sets it at startup
     * and `setListSort` replaces it. `queryList` overwrites it with the saved string when
     * `save_orderby_state` is on.
     */
    private String mSortString;

    private TextView mCust;
    /**
     * `mBtnClickedDate` holds the button that opened the date picker, so `mDateSetListener` knows
     * which of the two dates to write.
     */
    private Button mBtnDate1, mBtnDate2, mBtnClickedDate;
    private Spinner mSpinFindType;
    private ImageView mBluetoothStatus;
    private EditText mEdtFind;
    private ListView mLstvMain;
    /**
     * This list is the adapter's backing list. Item click positions index straight into it, so it
     * must match what the `ListView` shows.
     */
    private ArrayList<SaleFindAdt.SaleFindItem> mArrList;
    private SaleFindAdt mListAdapt;

    private String mCustCode, mCustName;
    /**
     * `mTblProd` is filled from the chosen row, completed by `loadData`, and returned to the
     * caller as the `tblprod` extra.
     */
    private TblProd mTblProd = new TblProd();
    /**
     * `mStHouse` is the storehouse code passed to `loadData`. It is copied from the selected row's
     * `scode` before `QueryDetailTask` starts.
     */
    private int mStHouse = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_find);

        Intent intent = getIntent();
        mCustCode = intent.getStringExtra("ccode");
        mCustName = intent.getStringExtra("cname");

        // `initActivityCommon` runs `initViews`, so it must come before anything touches
        // `mEdtFind` or the date buttons.
        initActivityCommon();
        String inputStr = intent.getStringExtra("input_str");
        if(!TextUtils.isEmpty(inputStr)) {
            mEdtFind.setText(inputStr);
        }

        if(myapp.isUseScanner()) {
            myapp.scannerConnect(true);
        }

        // A default sort is set before the first query, so `mSortString` is not null when
        // `queryList` appends it.
        getSortCodeString("");
        // The first search uses the default date range and any `input_str` text placed in the
        // field just above.
        queryList();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // A tap on the right-hand drawable of the search field runs the search. Returning true
        // consumes the touch.
        mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {
            @Override
            public boolean onDrawableClick() {
                queryList();
                return true;
            }
        });

    }
    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        String abTitle = getTitle() + " - 반품/폐기 상품 조회";
        setTitle(abTitle);
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One progress dialog is shared by both tasks, which show and dismiss it around their
        // background work.
        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();
    }

    /**
     * The icon follows the boolean returned by `scannerConnect(true, "")`. Nothing changes when
     * the scanner is not in use.
     */
    private void barcodeStatusImageChange() {
        if(myapp.isUseScanner()) {
            if(myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            }
            else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }
        }
    }
    private void initViews() {
        mCust = (TextView)findViewById(R.id.Text_CustName);
        mCust.setText(mCustName);
        mBtnDate1 = (Button)findViewById(R.id.btn_date1);
        mBtnDate2 = (Button)findViewById(R.id.btn_date2);
        // The default range runs from 15 days before today up to today. `callDatePicker` later
        // parses this button text by fixed positions.
        mBtnDate1.setText(DateTimeUtil.DateAddDays(DateTimeUtil.getToDay(), -15));
        mBtnDate2.setText(DateTimeUtil.getToDay());

        mSpinFindType  = (Spinner)findViewById(R.id.spin_find_type);
        // A missing `find_type` extra (-1) and the value 5 both restore the last saved spinner
        // index. Any other value selects that position directly; for example, 3 selects the
        // barcode search type.
        int iExtra = getIntent().getIntExtra("find_type", -1);
        if(iExtra == -1) {
            int iType = mSharePref.getInt("salefind_saletype_index", 0);
            mSpinFindType.setSelection(iType);
        }
        else if(iExtra == 5) {
            int iType = mSharePref.getInt("salefind_saletype_index", 0);
            mSpinFindType.setSelection(iType);
        }
        else {
            mSpinFindType.setSelection(iExtra);
        }

        // Each selection is saved under `salefind_saletype_index`, so the next time the screen
        // opens it restores that position when no other type is requested.
        mSpinFindType.setOnItemSelectedListener(findTypeSelectedListener);

        mBluetoothStatus = (ImageView)findViewById(R.id.bluetooth_status);

        mEdtFind = (EditText)findViewById(R.id.txt_find);
        mEdtFind.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any IME action other than 0 runs the search. Returning false leaves the editor's
                // default handling in place.
                if(actionId > 0) {
                    queryList();
                }
                return false;
            }
        });

        mLstvMain = (ListView)findViewById(R.id.list_main);
        mArrList = new ArrayList<SaleFindAdt.SaleFindItem>();
        // The adapter wraps the same list object, so clearing and refilling `mArrList` followed by
        // `notifyDataSetChanged` updates the list view.
        mListAdapt = new SaleFindAdt(this, R.layout.sale_find_row, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);

        mLstvMain.setOnItemClickListener(mItemClickListener);
    }

    private AdapterView.OnItemSelectedListener findTypeSelectedListener
            = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            SharedPreferences.Editor editor = mSharePref.edit();
            editor.putInt("salefind_saletype_index", position);
            // `commit` writes the preference synchronously on the UI thread.
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    @Override
    protected void onResume() {
        super.onResume();

        // Without an employee code the screen closes itself on resume.
        if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }

        if(myapp.isUseScanner()) {
            IntentFilter filter = new IntentFilter();
            // The receiver is registered here and unregistered in `onPause`. Both steps are
            // guarded by the same `isUseScanner` check so each registration is paired.
            filter.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, filter);

            barcodeStatusImageChange();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(myapp.isUseScanner()) {
            unregisterReceiver(mScannerReceiver);
        }
    }

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A `msgwhat` of 1 only refreshes the connection icon. A value of 2 carries a scanned
            // barcode in `msgdata`; any other value is ignored.
            int what = intent.getIntExtra("msgwhat", 0);
            switch(what) {
                case 1:
                    intent.getIntExtra("msgarg1", 0);
                    barcodeStatusImageChange();
                    break;
                case 2:
                    // A scan is ignored unless the search field has focus, so a barcode cannot
                    // replace the query while another control is active.
                    if(mEdtFind.isFocused() == false)
                        return;

                    String barcode = intent.getStringExtra("msgdata");
                    if(barcode == null)
                        return;

                    // 검색 유형을 바코드로 강제변환
                    if(mSpinFindType.getSelectedItemPosition() != 3)
                        mSpinFindType.setSelection(3);

                    // The spinner is forced to position 3 just above, so the `queryList` call
                    // below builds the barcode clause for this text.
                    mEdtFind.setText(barcode);

                    queryList();
                    break;

            }

        }
    };

    /**
     * Clicks are dispatched by view id. The date buttons open a picker, the find button searches,
     * the sort button opens the sort dialog, and each sort choice passes a sort code to
     * `setListSort` and then closes the dialog.
     */
    public void mOnClick(View v) {
        switch(v.getId()) {
            case R.id.bluetooth_status :
                // The icon is refreshed first and then `scannerConnect(false)` is called.
                if(myapp.isUseScanner()) {
                    barcodeStatusImageChange();
                    myapp.scannerConnect(false);
                }
                break;
            case R.id.btn_date1 :
                callDatePicker(mBtnDate1);
                break;
            case R.id.btn_date2 :
                callDatePicker(mBtnDate2);
                break;
            case R.id.btn_find :
                queryList();
                break;
            case R.id.btn_code_asc :
                setListSort(1);
                // `mDialog` stays null until `sortClick` has run once, so it is checked before
                // dismissing.
                if(mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            case R.id.btn_code_desc :
                setListSort(2);
                if(mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            case R.id.btn_name_asc :
                setListSort(4);
                if(mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            case R.id.btn_name_desc :
                setListSort(3);
                if(mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            case R.id.btn_norm_asc :
                setListSort(6);
                if(mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            case R.id.btn_norm_desc :
                setListSort(5);
                if(mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            case R.id.btn_sort :
                sortClick();
                break;
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            resultAct(position);
        }
    };

    /**
     * Copies the clicked row's product, sale quantity, amount and slip keys into the shared
     * `mTblProd` before more data is loaded.
     */
    private void resultAct(int pos) {
        mTblProd.code = mArrList.get(pos).prodCode;
        mTblProd.name = mArrList.get(pos).prodName;
        mTblProd.norm = mArrList.get(pos).prodNorm;
        mTblProd.sale_scode = mArrList.get(pos).scode;
        mTblProd.sale_qty = mArrList.get(pos).qnt;
        mTblProd.sale_rqty = mArrList.get(pos).rqnt;
        mTblProd.sale_bqty = mArrList.get(pos).boxqty;
        mTblProd.sale_pqty = mArrList.get(pos).pceqty;
        mTblProd.sale_supamt = mArrList.get(pos).sup_amt;
        mTblProd.sale_vat = mArrList.get(pos).vat;
        mTblProd.sale_dc = mArrList.get(pos).dc;
        mTblProd.sale_taxtype = mArrList.get(pos).tax_type;
        mTblProd.sale_price = mArrList.get(pos).price;
        mTblProd.sale_tot = mArrList.get(pos).total;
        mTblProd.sale_midx = mArrList.get(pos).midx;
        mTblProd.sale_seq = mArrList.get(pos).seq;

        // The detail lookup uses the storehouse the sale came from, not the initial value of 1.
        mStHouse = mTblProd.sale_scode;

        // A line whose quantity is no more than its returned quantity has nothing left to return.
        // For example, qty 10 with rqty 10 shows a toast and stops, and nothing is returned to the
        // caller.
        if(mTblProd.sale_qty <= mTblProd.sale_rqty) {
            Toast.makeText(getApplicationContext(), "모든 수량이 반품된 거래자료를 선택했습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        // Extra product data loads off the UI thread. The result goes back only through
        // `QueryDetailTask.onPostExecute`.
        new QueryDetailTask().execute();
    }
    /**
     * Builds the result for the caller: a single selection, the filled `mTblProd`, and a barcode
     * type of 0. It then closes the screen.
     */
    private void resultAct() {
        Intent intent = new Intent();
        intent.putExtra("multi_selected", false);
        intent.putExtra("tblprod", mTblProd);
        int type = 0;

        intent.putExtra("barcodetype", type);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Builds the full search SQL from current screen state and sends it to `QuerySvTask` with job
     * id 0.
     */
    private void queryList() {
        String dateFrom = mBtnDate1.getText().toString();
        String dateTo = mBtnDate2.getText().toString();

        // When `DateDiffDays` reports more than 366 days, a message box is shown and no query
        // runs. A range of 366 days is still accepted.
        long dateDiff = DateTimeUtil.DateDiffDays(dateTo, dateFrom);

        // Date Range 1년으로 제한
        if(dateDiff > 366) {
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }

        String query;
        // Each sale line is joined to its slip header, product, product detail for this office,
        // employee, storehouse and `constrt` row. `ret_qty` negates the sum of linked return rows;
        // for example, linked rows of -3 and -2 give 5, and `ifnull` turns "no linked rows" into
        // 0.
        query = "SELECT  m.dealdate, m.dealnum, d.scode, d.charge_code, d.pcode, d.pname, d.pnorm, d.box_qty, d.pce_qty, ";
        query += " d.qty, d.qty AS input_qty, ifnull(SUM(d2.qty) * -1,0) AS ret_qty, d.price, d.sup_amt, d.vat, d.dc, d.tot_amt, ";
        query += " d.tax_type, d.remarks, d.midx, d.seq, p.code1 AS pcode1, p.code2 AS ccode, p.pce_bcode1, p.packqty, ";
        query += " p.unit, pd.buyprice, e.name AS charge_name, s.name AS sname, g.const_name, d.midx, d.seq ";
        query += " FROM sale_m as m ";
        query += " INNER JOIN sale_d as d ON m.midx = d.midx ";
        query += " INNER JOIN product_m as p ON d.pcode=p.code ";
        query += " INNER JOIN product_d as pd ON p.code=pd.pcode AND pd.ocode=m.ocode ";
        query += " INNER JOIN employees as e ON d.charge_code=e.code ";
        query += " INNER JOIN storehouses as s ON d.scode=s.code ";
        query += " INNER JOIN constrt as g ON d.gcode=g.code ";
        // The `LEFT JOIN` keeps sale lines that have no return rows. It links a row to a line
        // through the matching `origin_midx` and `origin_seq`.
        query += " LEFT JOIN sale_d as d2 ON d.midx = d2.origin_midx ";
        query += " AND d.seq = d2.origin_seq ";
        query += " WHERE";
        query += " m.dealdate BETWEEN '" + dateFrom + "' and '" + dateTo + "'";
        query += " AND m.ccode = " + mCustCode;
        query += " AND m.ocode = " + myapp.getOfcCode();
        // Only lines with a positive quantity and `slip_type` 0 are listed.
        query += " AND d.qty > 0 ";
        query += " AND d.slip_type = 0 ";


        // A filter clause is added only when the field has text. The text goes through
        // `WebUtil.addSlashes` before being placed inside quotes.
        if(mEdtFind.getText().length() > 0) {
            String str = WebUtil.addSlashes(mEdtFind.getText().toString());

            // When `MjHelper.isJaUm` is true, name and spec searches use the clause built by
            // `MjHelper.SqlJaUm`. The code, barcode and management code types show a toast and
            // still compare the text literally.
            final boolean isJaUm = MjHelper.isJaUm(str);
            query += " and";

            // Spinner positions pick the column: 0 is product name, 1 is spec, 2 is an exact
            // `code1`, 3 is the six barcode columns, 4 is a partial `code2`, and 5 is a partial
            // deal number.
            switch(mSpinFindType.getSelectedItemPosition()) {
                case 0 :
                    if(isJaUm) {
                        query += " " + MjHelper.SqlJaUm(str, "d.pname");
                    } else {
                        query += " d.pname like '%" + str + "%'";
                    }
                    break;
                case 1 :
                    if(isJaUm) {
                        query += " " + MjHelper.SqlJaUm(str, "d.pnorm");
                    } else {
                        query += " d.pnorm like '%" + str + "%'";
                    }
                    break;
                case 2 :
                    if(isJaUm) {
                        Toast.makeText(this.getApplicationContext(), "[상품코드] 검색조건은 초성검색을 지원하지 않습니다.", Toast.LENGTH_LONG).show();
                    }

                    query += " p.code1 = '" + str + "'";
                    break;
                case 3 :
                    if(isJaUm) {
                        Toast.makeText(this.getApplicationContext(),
                                "[바코드] 검색조건은 초성검색을 지원하지 않습니다.", Toast.LENGTH_LONG).show();
                    }
                    // The `scaner_prodfind_like` preference switches all six barcode columns
                    // between substring matching and exact matching.
                    if(mSharePref.getBoolean("scaner_prodfind_like", false)) {
                        query += " (p.pce_bcode1 LIKE '%"+str+"%' or" +
                                " p.pce_bcode2 LIKE '%"+str+"%' or" +
                                " p.pce_bcode3 LIKE '%"+str+"%' or" +
                                " p.box_bcode1 LIKE '%"+str+"%' or" +
                                " p.box_bcode2 LIKE '%"+str+"%' or" +
                                " p.box_bcode3 LIKE '%"+str+"%')";
                    }
                    else {
                        query += " (p.pce_bcode1 = '"+str+"' or" +
                                " p.pce_bcode2 = '"+str+"' or" +
                                " p.pce_bcode3 = '"+str+"' or" +
                                " p.box_bcode1 = '"+str+"' or" +
                                " p.box_bcode2 = '"+str+"' or" +
                                " p.box_bcode3 = '"+str+"')";
                    }
                    break;
                case 4 :
                    if(isJaUm) {
                        Toast.makeText(this.getApplicationContext(),
                                "[관리코드] 검색조건은 초성검색을 지원하지 않습니다.", Toast.LENGTH_LONG).show();
                    }
                    query += " p.code2 like '%"+str+"%'";
                    break;
                case 5 :
                    query += " m.dealnum LIKE '%"+str+"%'";
                    break;
            }
        }

        // Grouping is needed because of `SUM` over the joined return rows. Each sale line still
        // yields one result row with its total returned quantity.
        query += " GROUP BY m.dealdate, m.dealnum, d.scode, d.charge_code, d.pcode, d.pname, d.pnorm, d.box_qty, d.pce_qty, d.qty, d.price, d.sup_amt, d.vat, d.dc, d.tot_amt, d.tax_type, ";
        query += " d.remarks, d.midx, d.seq, d.data_created, d.data_creator, d.data_updated, d.data_updater, ";
        query += " p.code1, p.code2, p.pce_bcode1, p.packqty, p.unit, pd.buyprice, e.name, s.name, g.const_name ";

        // When saved ordering is enabled, the stored string replaces whatever sort is held in
        // memory.
        if(mSharePref.getBoolean("save_orderby_state", false)) {
            mSortString = mSharePref.getString("save_orderby_string_salefind", "");
        }
        query += mSortString;
        // The row count comes from the `prod_find_limit` preference, with "20" as the default.
        query += " limit " + mSharePref.getString("prod_find_limit", "20");

        new QuerySvTask().execute("0", query);
    }

    /**
     * Splits the button text at fixed positions, so it relies on the four-digit year, two-digit
     * month and two-digit day layout. Month text "03" becomes 2 because `DatePickerDialog` counts
     * months from zero.
     */
    private void callDatePicker(Button btn) {
        // 버튼 텍스트는 yyyy-MM-dd 형식
        String strCurDate = btn.getText().toString();
        int year = Integer.parseInt(strCurDate.substring(0, 4));
        int month = Integer.parseInt(strCurDate.substring(5, 7)) - 1;
        int day = Integer.parseInt(strCurDate.substring(8, 10));

        mBtnClickedDate = btn;
        new DatePickerDialog(this, mDateSetListener, year, month, day).show();
    }

    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // The month is shifted back by one and both fields are zero-padded, so month 2 and day
            // 5 become "03" and "05". Changing a date does not rerun the search.
            String datestring = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            mBtnClickedDate.setText(datestring);
        }
    };

    /**
     * Loads extra data into `mTblProd` in the background. On success it returns the row to the
     * caller; on failure it shows a toast and the screen stays open for another choice.
     */
    private class QueryDetailTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The dialog is shown only if not already visible, since `QuerySvTask` shares it.
            if(mProgDiag != null && !mProgDiag.isShowing()) {
                mProgDiag.show();
            }

        }
        @Override
        protected Boolean doInBackground(String... params) {
            // The call runs with the office code and the storehouse taken from the chosen row.
            return mTblProd.loadData(false, myapp.getOfcCode(), mStHouse);

        }
        @Override
        protected void onPostExecute(Boolean boo) {
            if(boo == false) {
                Toast.makeText(getApplicationContext(), "추가 정보 쿼리실패", Toast.LENGTH_LONG).show();
            } else {
                resultAct();
            }
            if(mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The submenu item itself sits in group 0, so selecting it does not reach the sort branch
        // of `onOptionsItemSelected`.
        SubMenu subMenu = menu.addSubMenu(OPTION_MENU_GROUP_ID, SORT_ITEM_ID, 0, "정렬");
        subMenu.setIcon(R.drawable.btn_sort);

        // All six entries use `SORT_GROUP_ID`, and their item ids are the same codes that
        // `setListSort` accepts.
        subMenu.add(SORT_GROUP_ID, SORT_DATE_ASC_ITEM_ID, 0, "거래일자 (오름차순)");
        subMenu.add(SORT_GROUP_ID, SORT_DATE_DESC_ITEM_ID, 0, "거래일자 (내림차순)");
        subMenu.add(SORT_GROUP_ID, SORT_DNUM_ASC_ITEM_ID, 0, "거래번호 (오름차순)");
        subMenu.add(SORT_GROUP_ID, SORT_DNUM_DESC_ITEM_ID, 0, "거래번호 (내림차순)");
        subMenu.add(SORT_GROUP_ID, SORT_NAME_ASC_ITEM_ID, 0, "상품명 (오름차순)");
        subMenu.add(SORT_GROUP_ID, SORT_NAME_DESC_ITEM_ID, 0, "상품명 (내림차순)");


        return true;
    }

    /**
     * Item ids 1 to 6 double as `setListSort` codes. `SORT_ITEM_ID` and `SORT_GROUP_ID` are both
     * 1, but they are compared against different things.
     */
    private final int OPTION_MENU_GROUP_ID = 0;
    private final int SORT_ITEM_ID = 1,
            SORT_GROUP_ID = 1;
    private final int SORT_DATE_ASC_ITEM_ID = 1;
    private final int SORT_DATE_DESC_ITEM_ID = 2;
    private final int SORT_DNUM_ASC_ITEM_ID = 3;
    private final int SORT_DNUM_DESC_ITEM_ID = 4;
    private final int SORT_NAME_ASC_ITEM_ID = 5;
    private final int SORT_NAME_DESC_ITEM_ID = 6;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only entries in the sort group change the order. The call to `super` still runs for
        // every item.
        switch(item.getGroupId()) {
            case SORT_GROUP_ID:
                setListSort(item.getItemId());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps sort codes 1 to 6 to an `ORDER BY` clause, ending each with `d.midx` and `d.seq` so
     * lines of one slip keep a fixed order. Any other code returns without changing the sort or
     * re-querying.
     */
    private void setListSort(int sortType) {

        switch(sortType) {
            case SORT_DATE_ASC_ITEM_ID :
                mSortString = " order by m.dealdate, d.midx, d.seq ";
                break;
            case SORT_DATE_DESC_ITEM_ID :
                mSortString = " order by m.dealdate desc, d.midx, d.seq ";
                break;
            case SORT_DNUM_ASC_ITEM_ID :
                mSortString = " order by m.dealnum, d.midx, d.seq ";
                break;
            case SORT_DNUM_DESC_ITEM_ID :
                mSortString = " order by m.dealnum desc, d.midx, d.seq ";
                break;
            case SORT_NAME_ASC_ITEM_ID :
                mSortString = " order by d.pname, m.dealdate, d.midx, d.seq ";
                break;
            case SORT_NAME_DESC_ITEM_ID :
                mSortString = " order by d.pname desc,  m.dealdate, d.midx, d.seq ";
                break;
            default : return;
        }

        // When saved ordering is on, the clause is stored under `save_orderby_string_salefind` and
        // `MyApp.requestBackup` is called before the list reloads.
        if(mSharePref.getBoolean("save_orderby_state", false)) {
            SharedPreferences.Editor editor = mSharePref.edit();
            editor.putString("save_orderby_string_salefind", mSortString);
            editor.commit();
            MyApp.requestBackup(getApplicationContext());
        }
        queryList();
    }

    /**
     * For "", "ASC" or "DESC" it sets ordering by deal date and then slip line. Any other argument
     * leaves `mSortString` as it was.
     */
    private void getSortCodeString(String sortString) {
        if(sortString.equals("ASC") || sortString.equals("DESC") || sortString.equals("")) {
            String sortType = mSharePref.getString("pcode_disp_type", "code");
            if(sortType.equals("code")) {
                mSortString = " ORDER BY m.dealdate, d.midx, d.seq ";
            }
            else {
                mSortString = " ORDER BY m.dealdate, d.midx, d.seq ";
            }
        }

    }
    /**
     * Shows the sort layout in a dialog with a cancel button. The dialog is kept in `mDialog` so
     * the sort cases in `mOnClick` can dismiss it.
     */
    private void sortClick() {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.inflate_prod_find_menu, (ViewGroup)findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("정렬");
        builder.setView(v);
        builder.setNegativeButton("취소", null);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * `params[0]` is a job id and `params[1]` is the SQL. Only job 0 is handled, and it refills
     * the result list.
     */
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
        private int jobID;

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            // `jobID` is stored in a field so `onPostExecute` can branch on it after the
            // background call.
            jobID = Integer.parseInt(params[0]);
            return WebUtil.getJSArraySQL(params[1]);
        }

        protected void onPostExecute(JSONArray jArr) {
            if(jobID == 0) {

                JSONObject jObj;
                // The list is cleared before refilling, so a search with no results leaves the
                // list empty instead of showing old rows.
                mArrList.clear();
                if(jArr == null) {
                    Toast.makeText(getApplicationContext(), "검색 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
                }
                else {
                    for(int i=0;i<jArr.length(); i++) {
                        // Each row is parsed on its own. A row with a missing or mistyped field is
                        // skipped with a toast, and the remaining rows are still added.
                        try {
                            jObj = jArr.getJSONObject(i);
                            SaleFindAdt.SaleFindItem addItem = mListAdapt.new SaleFindItem(jObj.getString("pcode"),
                                    jObj.getString("pcode1"),
                                    jObj.getString("ccode"),
                                    jObj.getString("pce_bcode1"),
                                    jObj.getString("pname"),
                                    jObj.getString("pnorm"),
                                    jObj.getString("dealdate"),
                                    jObj.getString("sname"),
                                    jObj.getInt("scode"),
                                    jObj.getString("dealnum"),
                                    jObj.getDouble("qty"),
                                    jObj.getDouble("ret_qty"),
                                    jObj.getDouble("box_qty"),
                                    jObj.getDouble("pce_qty"),
                                    jObj.getDouble("sup_amt"),
                                    jObj.getDouble("vat"),
                                    jObj.getDouble("dc"),
                                    jObj.getInt("tax_type"),
                                    jObj.getDouble("price"),
                                    jObj.getDouble("tot_amt"),
                                    jObj.getString("midx"),
                                    jObj.getString("seq"));

                            mArrList.add(addItem);
                        }
                        catch (JSONException e) {e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // The adapter is notified once, after all rows are in `mArrList`.
                mListAdapt.notifyDataSetChanged();
            }
            // The shared progress dialog is dismissed whatever the job id or result.
            if(mProgDiag != null&& mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
        }
    }
}
