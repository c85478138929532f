/*
 * Shows a paged daily stock report for one storehouse over a date range, listing each
 * stock-managed product's carried-over quantity before the start date, its inbound and outbound
 * quantities within the range, and the resulting stock. queryList reads the filters from the date
 * buttons, the storehouse and class spinners and the product field, and passes them to
 * QuerySvTask. QuerySvTask builds one SQL string, fetches a page of mItemCount rows starting at
 * mLimitStart through WebUtil, and merges the rows and running totals on the UI thread. Scrolling
 * to the bottom requests the next page, and iniTotAmt must run before a fresh search to clear the
 * list, offset and totals. A printer device is created in onStart and started and stopped with the
 * activity, and PrintTask prints the rows that are already loaded.
 */
package co.briberix.pockets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import co.briberix.pockets.adt.StockList3Adt;
import co.briberix.pockets.adt.StockList3Adt.StockList3Item;
import co.briberix.pockets.device.IDevice;
import co.briberix.pockets.device.IDeviceListener;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockList3Act extends AppCompatActivity {

    /**
     * Application object that supplies permissions, office and employee codes, spinner adapters
     * and quantity formatting; it is assigned in initActivityCommon before any other use.
     */
    private MyApp myapp;

    private SharedPreferences mSharePref;

    /**
     * Request code for the product search screen; onActivityResult matches results against it.
     */
    private final int ACT_FIND_PROD2 = 3;

    private Spinner mSpinSHouse;
    private Spinner mSpinPClass;
    private ListView mLstvMain;

    private Button mBtnDate1;
    private Button mBtnDate2;
    /**
     * Remembers which date button opened the picker so that mDateSetListener writes the chosen
     * date back to that button; callDatePicker sets it.
     */
    private Button mBtnClickedDate;
    private Button mBtnMenu;
    private EditText mEdtPName2;
    /**
     * Cleared in QuerySvTask.onPreExecute unless the search has ended, and set again in
     * onPostExecute; scroll paging only fires while it is true, which keeps a second page request
     * from starting while one is loading.
     */
    private boolean mOnScrollFlag;

    private TextView mTxtPreQnt;
    private TextView mTxtTotInQnt;
    private TextView mTxtTotOutQnt;
    private TextView mTxtCurQnt;

    private ProgressDialog mProgDiag;

    private ArrayList<StockList3Item> mArrList;
    private StockList3Adt mListAdapt;
    /**
     * isLoading is true when the last visible row reaches the end of the list; searchEndFlag is
     * set once a page returns fewer rows than mItemCount and only suppresses the progress dialog;
     * searchEnable is false during a fling, and mOnClick ignores clicks while it is false.
     */
    private boolean isLoading = false;
    private boolean searchEndFlag = false;
    private boolean searchEnable = true;

    /**
     * Row offset of the next page; onPostExecute advances it by mItemCount after every query,
     * giving 0, 500, 1000 and so on, and iniTotAmt resets it to 0.
     */
    private int mLimitStart = 0;
    private int mItemCount = 500;

    /**
     * Running totals over every loaded page, shown by dispTotal; they grow with each page and are
     * only zeroed by iniTotAmt.
     */
    private double fTotPreQnt = 0;
    private double fTotInQnt = 0;;
    private double fTotOutQnt = 0;
    private double fTotCurQnt = 0;
    private Dialog mDialog;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created on the first onStart that passes the Bluetooth check and reused across later start
     * and stop cycles; it stays null when the check fails, and startPrint reports that case.
     */
    private IDevice m_device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_list3);

        initActivityCommon();

        // Without the permission the screen closes and returns at once, so the product listener
        // and toolbar are never set up; myapp is already available here because initActivityCommon
        // ran first.
        if (!myapp.newAuthz.GetValue("StockFinalReportUC", 0)) {
            Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Tapping the right-hand drawable of the product field opens the product search, the same
        // as the find button.
        mEdtPName2.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName2) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });

        Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
    }

    /**
     * Entry point for scroll paging: unlike the query button it skips iniTotAmt, so the next page
     * is appended and mLimitStart continues from where the last page ended.
     */
    private void setRequestData() {
        queryList();
    }

    /**
     * Resets the screen for a new search; the list is cleared in place because the adapter was
     * given this same list object, and the adapter only refreshes when the next query finishes.
     */
    private void iniTotAmt() {
        mArrList.clear();

        searchEndFlag = false;
        mLimitStart = 0;

        fTotPreQnt = 0;
        fTotInQnt = 0;
        fTotOutQnt = 0;
        fTotCurQnt = 0;
    }

    /**
     * Tracks whether the user has reached the end of the list; for example, first visible row 480
     * with 20 visible out of 500 gives 500 >= 500, so isLoading becomes true.
     */
    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView arg0, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 0) {
                // 사용자의 스크롤로 인해 마지막으로 보여지는 아이템이 마지막 리스트일 경우
                isLoading = firstVisibleItem + visibleItemCount >= totalItemCount;
            } else {
                isLoading = false;
            }
        }

        // When scrolling settles at the end and no query is running, the next page is loaded; a
        // fling blocks button clicks through searchEnable, and any other state allows them again.
        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
            if (isLoading && arg1 == SCROLL_STATE_IDLE && mOnScrollFlag) {
                searchEnable = true;
                setRequestData();
            } else if (arg1 == SCROLL_STATE_FLING) {
                searchEnable = false;
            } else {
                searchEnable = true;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // 사원 정보가 없다면 화면을 닫음
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    /**
     * Returns true on an emulator no matter what; otherwise it needs a default adapter that is ON
     * or TURNING_ON. It also stores that adapter in mBluetoothAdapter.
     */
    private Boolean checkBluetoothAdapter() {

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!myapp.isAndroidEmulator() && (mBluetoothAdapter == null || (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON  && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON))) {
            return false;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When Bluetooth is unavailable, no device is created or started, so m_device stays as it
        // was (null on first start).
        if (!checkBluetoothAdapter()) {
            return;
        }

        // The null check creates the device once, with the printer kind taken from the
        // "printer_kind" preference (default "none"), and later onStart calls reuse it.
        if (m_device == null) {
            m_device = IDevice.CreateInstance(
                    this, // 응용프로그램 context
                    mSharePref.getString("printer_kind", "none"), // 응용프로그램에서 프린터가 다르면 프린터 종류를 지정합니다.
                    257, // 응용프로그램에 핸들러 설정 플래그를 지정합니다.
                    new IDeviceListener() {
                        @Override
                        public Activity onRequestActivity() {
                            return null;
                        }
                        // Each reported state code gets its own toast, posted through
                        // runOnUiThread so it shows on the UI thread whatever thread reports the
                        // state.
                        @Override
                        public void onChangedState(int nState) {
                            // 장치 상태 코드별 안내 메시지 표시
                            switch (nState) {
                                // Code 0 shows nothing; codes 1, 4, 5 and 6 have their own
                                // messages, and any other code falls to the default branch, even
                                // though that branch is written before case 1.
                                case 0:
                                    break;
                                case 5:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    StockList3Act.this,
                                                    "프린터가 감지되지 않습니다.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;
                                case 6:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    StockList3Act.this,
                                                    "프린터가 응답하지 않아 출력이 되지 않습니다.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;
                                case 4:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    StockList3Act.this,
                                                    "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;
                                default:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    StockList3Act.this,
                                                    "알 수 없는 이유로 카드리더기 연결에 실패하였습니다.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;
                                case 1:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    StockList3Act.this,
                                                    "영수증 출력 준비가 완료되었습니다.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;
                            }
                        }

                        // Card data is not used on this screen, so the callback does nothing.
                        @Override
                        public void onReadCard(String strCard) {
                        }

                    });
        }

        // Starts the device on every onStart; onStop stops it, so the same instance is started and
        // stopped with the screen's visibility.
        if (m_device != null) {
            m_device.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (m_device != null) {
            m_device.stop();
        }
    }

    /**
     * Must run first in onCreate, because the permission check and everything after it use myapp,
     * mSharePref and the views set up here.
     */
    private void initActivityCommon() {
        myapp = (MyApp)getApplication();

        setTitle(getTitle() + " - 일별 재고 현황");

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();
    }

    /**
     * Looks up all views and wires the list, adapter and listeners; it runs once from
     * initActivityCommon.
     */
    private void initViews() {

        mOnScrollFlag = true;

        mBtnDate1 = (Button) findViewById(R.id.btn_date1);
        mBtnDate2 = (Button) findViewById(R.id.btn_date2);

        // Both dates default to today, so the first query covers a single day; callDatePicker
        // parses these texts by fixed positions, so they must keep a four-digit year and two-digit
        // month and day at those offsets.
        mBtnDate1.setText(DateTimeUtil.getToDay());
        mBtnDate2.setText(mBtnDate1.getText());

        mSpinSHouse = (Spinner) findViewById(R.id.spin_stohouses);
        myapp.setAdaptStoHouse(mSpinSHouse, this);
        // Preselects the logged-in employee's storehouse; the query always filters by the
        // storehouse selected here.
        ViewUtil.setSpinSelectByCode(mSpinSHouse, myapp.getEmpStoHouse());

        mSpinPClass = (Spinner) findViewById(R.id.spin_pclass);
        myapp.setAdaptPClass(mSpinPClass, this, true);

        mEdtPName2= (EditText)findViewById(R.id.txt_prod_name2);
        // The watcher clears the field's tag on any edit, so a product picked from search stops
        // filtering as soon as its name is changed.
        mEdtPName2.addTextChangedListener(txtPNameWatcher);
        mEdtPName2.setOnEditorActionListener(mEditorActionListener);

        mLstvMain = (ListView) findViewById(R.id.list_main);

        mArrList = new ArrayList<StockList3Item>();

        // The adapter receives mArrList itself; the query task and iniTotAmt change this list and
        // then call notifyDataSetChanged.
        mListAdapt = new StockList3Adt(this, R.layout.stock_list3_row, mArrList, myapp);

        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        mLstvMain.setOnScrollListener(onScroll);

        mTxtPreQnt = (TextView)findViewById(R.id.lbl_preqnt);
        mTxtTotInQnt = (TextView)findViewById(R.id.lbl_tot_inqnt);
        mTxtTotOutQnt = (TextView)findViewById(R.id.lbl_tot_outqnt);
        mTxtCurQnt = (TextView)findViewById(R.id.lbl_curqnt);
    }

    /**
     * Collects the filters and starts one QuerySvTask; it does not reset the totals, so callers
     * that want a fresh result call iniTotAmt first, while scroll paging calls it directly to
     * append.
     */
    private void queryList() {

        String prodCode = null;
        String pClassCode = null;

        // The product filter comes from the tag holding a picked product code, not from the typed
        // text; with no tag, the query covers every product.
        if (mEdtPName2.getTag()!=null) {
            prodCode = mEdtPName2.getTag().toString();
        }

        // Position 0 of the class spinner means "no class filter", so a class code is only sent
        // for later positions.
        if (mSpinPClass.getSelectedItemPosition()>0) {
            pClassCode = ViewUtil.getSpinTextCode(myapp, mSpinPClass);
        }

        // A range is refused when DateDiffDays reports more than 366 days, so 366 days still runs
        // and 367 shows a message and sends no query.
        String strDate1 = mBtnDate1.getText().toString();
        String strDate2 = mBtnDate2.getText().toString();

        // 최대 1년 기간까지 조회 가능
        if (DateTimeUtil.DateDiffDays(strDate2, strDate1) > 366) {
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }

        // The argument order must match doInBackground's params: start date, end date, storehouse
        // code, product code (may be null) and class code (may be null).
        QuerySvTask qTask = new QuerySvTask();
        qTask.execute(strDate1, strDate2,
                ViewUtil.getSpinTextCode(myapp, mSpinSHouse), // 창고번호
                prodCode, pClassCode);

        // Selecting the product text lets the next typing replace it.
        mEdtPName2.selectAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any cancelled result is dropped before the switch, for both the Bluetooth request and
        // the product search.
        if (resultCode==Activity.RESULT_CANCELED) return;

        switch (requestCode) {

            case 393216 : // 블루투스 활성화 요청 결과
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled
                    m_device.notifyChangedConnection();
                } else {
                    Toast.makeText(this,
                            "블루투스를 활성화 해야 합니다.", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            // A picked product starts a new search: totals and paging are reset, the field is
            // filled, and the query runs right away.
            case ACT_FIND_PROD2:
                // display selected item
                iniTotAmt();

                Bundle b = data.getExtras();
                Parcelable findProd = b.getParcelable("tblprod");
                TblProd tblProd = (TblProd) findProd;

                // The tag is set after setText because setText fires onTextChanged, which would
                // clear a tag that was already set; clearing it first keeps the watcher from
                // acting on the previous product.
                mEdtPName2.setTag(null);
                mEdtPName2.setText(tblProd.getPNameNorm());
                mEdtPName2.setTag(tblProd.code);

                queryList();

                break;
            default:
                break;
        }

    }

    /**
     * Prints the loaded report on the device; params[0] is the storehouse label and params[1] the
     * class label, both taken from the spinners by startPrint.
     */
    private class PrintTask extends AsyncTask<String, Void, Boolean>{

        /**
         * One buffer is reused for each block of text and emptied with delete(0, length) after
         * every print call.
         */
        private StringBuffer m_stringBuffer;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The buffer and progress dialog are prepared on the UI thread before doInBackground
            // starts.
            m_stringBuffer = new StringBuffer();
            mProgDiag.setTitle("영수증");
            mProgDiag.setMessage("영수증 출력중입니다.");
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // The title is printed in an enlarged style, and resetFontStyle restores the normal
            // style before the issue time is printed.
            m_device.setFontStyle(true, true, false, 2, 2, 20);
            m_device.print("일별 재고 현황\n");
            // The issue time is the current time at printing, formatted with the Korean locale.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
            Date date=new Date();
            String strTime = simpleDateFormat.format(date);

            m_stringBuffer.append("발행 일시 : ");
            m_stringBuffer.append(strTime);
            m_device.resetFontStyle();
            m_device.print(m_stringBuffer.toString());

            m_device.printLine(2);

            m_stringBuffer.delete(0, m_stringBuffer.length());
            m_stringBuffer.append("사업장 : ");
            m_stringBuffer.append(params[0]);
            m_stringBuffer.append("\n");
            m_stringBuffer.append("분류 : ");
            m_stringBuffer.append(params[1]);

            m_device.print(m_stringBuffer.toString());

            m_device.printLine(2);

            m_stringBuffer.delete(0, m_stringBuffer.length());
            // The three header lines match the row layout printed below: code and name, then norm,
            // then the four quantities.
            m_stringBuffer.append("코드                      상품명");
            m_stringBuffer.append("\n");
            m_stringBuffer.append("규격                            ");
            m_stringBuffer.append("\n");
            m_stringBuffer.append("이월     입고     출고      재고");
            m_device.print(m_stringBuffer.toString());

            m_device.printLine(1);
            StockList3Item itmTmp;
            m_stringBuffer.delete(0, m_stringBuffer.length()); // 출력 내용 제거
            // Each row goes out in its own print call so the buffer holds only one product at a
            // time.
            for (int i=0; i<mArrList.size(); i++) {
                itmTmp = mArrList.get(i);
                // Code padded to 6 columns, a space and the name padded to 25 make 32 columns, and
                // the norm padded to 32 follows before the newline.
                m_stringBuffer.append(PrintUtil.KorRPad(itmTmp.prodCode, 6) + " " + PrintUtil.KorLPad(itmTmp.prodName, 25));
                m_stringBuffer.append(PrintUtil.KorRPad(itmTmp.prodNorm, 32));
                m_stringBuffer.append("\n");
                // Quantities are rounded with Math.round before padding, so 2.5 prints as 3 and
                // -2.5 as -2; the widths 6 + 1 + 6 + 1 + 8 + 1 + 9 add up to 32 columns.
                m_stringBuffer.append(PrintUtil.KorRPad(String.valueOf(Math.round(itmTmp.preQnt)), 6));
                m_stringBuffer.append(" ");
                m_stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(itmTmp.inQnt)), 6));
                m_stringBuffer.append(" ");
                m_stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(itmTmp.outQnt)), 8));
                m_stringBuffer.append(" ");
                m_stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(itmTmp.curQnt)), 9));

                m_device.print(m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length()); // 출력 내용 제거
            }

            m_stringBuffer.delete(0, m_stringBuffer.length()); // 출력 내용 제거
            m_device.printLine(2);

            m_device.print("\n\n");

            // Flush sends everything buffered to the device after the final blank lines; the
            // return value is not read, and onPostExecute only closes the dialog.
            m_device.flush();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mProgDiag!=null && mProgDiag.isShowing()) mProgDiag.dismiss();
        }

    }

    /**
     * Handles clicks on the date, find, print and query buttons by view id; all of them are
     * ignored while a fling is in progress.
     */
    public void mOnClick(View v) {

        if (!searchEnable) return;

        switch (v.getId()) {

            case R.id.btn_date1:
                callDatePicker(mBtnDate1);
                break;

            case R.id.btn_date2:
                callDatePicker(mBtnDate2);
                break;

            case R.id.btn_find_prod:
                startActOnFindProd();
                break;

            // Printing from this button goes straight to startPrint, without the empty-list check
            // and confirmation that the options menu uses.
            case R.id.btn_stock_list_print:
                startPrint();
                break;

            // The query button always starts from the first page with zeroed totals.
            case R.id.btn_query:
                iniTotAmt();
                queryList();
                break;

            default:
                break;

        }

    }

    /**
     * Inflates the menu layout into an alert dialog with only a cancel button and keeps it in
     * mDialog.
     */
    private void etcClick() {

        LayoutInflater factory = LayoutInflater.from(this);

        final View eventDialog = factory.inflate(R.layout.inflate_stock_list3_menu,
                (ViewGroup) findViewById(R.id.layout_root));

        android.app.AlertDialog.Builder buider = new android.app.AlertDialog.Builder(this);
        buider.setTitle("메뉴");
        buider.setView(eventDialog);
        buider.setNegativeButton("취소", null);

        mDialog = buider.create();
        mDialog.show();

    }

    private TextWatcher txtPNameWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Only onTextChanged acts: any edit to a field that holds a picked product code drops
            // that code, so the next query ignores it.
            if (mEdtPName2.getTag() == null) return;
            mEdtPName2.setTag(null);
        }

    };

    /**
     * Opens product search with bizmode 1 and returns through onActivityResult under
     * ACT_FIND_PROD2.
     */
    private void startActOnFindProd() {

        Intent intent;
        intent = new Intent(this, ProdFindAct.class);

        // The typed text is passed as a search seed only when no product is picked; a picked name
        // is not sent as a search term.
        if (mEdtPName2.getTag()==null) intent.putExtra("input_str", mEdtPName2.getText().toString());

        intent.putExtra("bizmode", 1);
        startActivityForResult(intent, ACT_FIND_PROD2);

    }

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {

            // Any editor action id above 0, such as an IME action key, opens the product search.
            if (actionID>0) {
                switch (v.getId()) {
                    case R.id.txt_prod_name2:
                        startActOnFindProd();
                        break;
                }
            }

            // Returning false lets the default editor action handling run as well.
            return false;
        }

    };

    private void callDatePicker(Button btnGetDate) {

        String strDate = btnGetDate.getText().toString();

        // DatePickerDialog counts months from zero, so the two-digit month at offsets 5-6 has 1
        // subtracted; for example "03" becomes 2.
        int year = Integer.parseInt(strDate.substring(0,4));
        int month = Integer.parseInt(strDate.substring(5,7))-1;
        int day = Integer.parseInt(strDate.substring(8, 10));

        mBtnClickedDate = btnGetDate;

        android.app.DatePickerDialog dateDialog = new android.app.DatePickerDialog(this,
                mDateSetListener, year, month, day);
        dateDialog.show();
    }

    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {

            // The month is shifted back by one and zero-padded, so month index 0 and day 5 give
            // "-01-05"; the new date only takes effect when the user queries again.
            String strDate = String.format("%04d-%02d-%02d", year, month+1,dayOfMonth);
            mBtnClickedDate.setText(strDate);

        }

    };

    /**
     * Adds a single print item whose id is Menu.NONE, the id that onOptionsItemSelected checks
     * for.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "일별재고현황 출력");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==Menu.NONE){

            // An empty list only shows a toast; otherwise the user confirms before startPrint
            // runs.
            if (mArrList.size() ==0) {

                Toast.makeText(this, "출력할 리스트 목록이 없습니다.", Toast.LENGTH_SHORT).show();

            } else {

                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle("알림") ;
                adb.setMessage("일별 재고 현황을 출력하시겠습니까?") ;
                adb.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPrint();
                    }
                });

                adb.setNegativeButton("취소", null);

                adb.show();

            }

        }
        return super.onOptionsItemSelected(item);
    }

    private void startPrint() {

        if (m_device != null) {
            // State 1 is treated as ready to print; any other state shows a message and calls
            // start again to retry the connection.
            if (m_device.getState() == 1) {
                Toast.makeText(this,
                        "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.", Toast.LENGTH_SHORT)
                        .show();

                // The spinner labels from getSelectedItem().toString() become the storehouse and
                // class lines of the printout.
                new PrintTask().execute(mSpinSHouse.getSelectedItem().toString(), mSpinPClass.getSelectedItem().toString());

            } else {
                Toast.makeText(
                        this,
                        "영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.",
                        Toast.LENGTH_SHORT).show();
                m_device.start();
            }
        } else {
            Toast.makeText(this,
                    "영수증 프린터가 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
        }

    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0
                , View arg1, int arg2, long arg3) {

        }
    };

    /**
     * Runs one page query: rows and partial totals are built in the background into task-local
     * fields, and onPostExecute merges them, so mArrList and the running totals are only changed
     * on the UI thread.
     */
    private class QuerySvTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Rows kept from this page; only onPostExecute copies them into mArrList.
         */
        private final ArrayList<StockList3Item> mNewItems = new ArrayList<StockList3Item>();
        /**
         * Sums over the kept rows of this page only; onPostExecute adds them to the activity
         * totals.
         */
        private double mAddPreQnt, mAddInQnt, mAddOutQnt, mAddCurQnt;
        /**
         * Number of rows the server returned, including rows later skipped by the zero-stock
         * filter; it decides whether this was the last page.
         */
        private int mRowCount = 0;

        /**
         * The progress dialog and the scroll block apply only while more data is expected; after
         * the last page, a scroll-triggered query runs without them.
         */
        @Override
        protected void onPreExecute() {
            // 마지막 자료까지 조회한 상태에서는 다이얼로그를 보여주지 않음
            if (!searchEndFlag) {
                mProgDiag.show();
                mOnScrollFlag = false;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            String strDate1 = params[0];
            String strDate2 = params[1];
            String strSHouse = params[2];
            String strCode = params[3];
            String strClassCode = params[4];

            String strOfcCode = String.valueOf(myapp.getOfcCode());
            String strEmpCode = myapp.getEmpCode();

            // The carried-over quantity covers everything up to the day before the start date,
            // while in and out quantities cover the start through end date, both inclusive because
            // BETWEEN includes its bounds.
            String prevDate = DateTimeUtil.DateAddDays(strDate1, -1);

            // 출고의 경우 SLIP_TYPE = 11 인 경우 PASS
            String sSQL = "";

            // ss1 is the carried-over quantity, ss2 inbound and ss3 outbound; cur_qty is also
            // computed in SQL, but the Java loop recomputes the current stock from ss1 to ss3.
            sSQL = "SELECT p.code AS pcode, p.code1 AS code1, p.code2 AS code2, p.pce_bcode1, p.name AS name, p.norm, IFNULL(aa.pre_qty, 0) AS ss1, IFNULL(bb.in_qty, 0) AS ss2, IFNULL(bb.out_qty, 0) AS ss3, IFNULL(aa.pre_qty, 0) + IFNULL(bb.in_qty, 0) - IFNULL(bb.out_qty, 0) AS cur_qty ";
            // Products are joined to their category and to their detail row for the current
            // office, so products without that detail row are left out.
            sSQL += "FROM product_m AS p INNER JOIN product_category AS pc ON (p.prod_cate_code = pc.code) INNER JOIN product_d AS d ON (p.code = d.pcode AND d.ocode = " + myapp.getOfcCode() + " ) ";
            // The cross join with the selected storehouse gives every product a row for that
            // storehouse, and the subqueries below join on the same storehouse code.
            sSQL += "CROSS JOIN office_x_storehouse os ON (os.ocode =  " + myapp.getOfcCode() + "  AND os.scode = " + strSHouse + ") ";
            sSQL += "INNER JOIN storehouses sh ON (os.scode = sh.code) ";

            // -- 이월
            sSQL += "LEFT JOIN ( ";
            // Carried-over stock is opening stock, adjustments, purchases and incoming transfers
            // up to prevDate, minus sales (slip_type 11 excluded) and outgoing transfers; the
            // negative branches multiply their sums by -1 before the outer SUM.
            sSQL += "SELECT a.pcode, a.scode, SUM(a.pre_qty) AS pre_qty ";
            sSQL += "FROM (";
            // -- 기초
            sSQL += "SELECT s.pcode, s.scode, SUM(s.qty) AS pre_qty FROM stock_begin AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE s.yyyymm = '000000' AND s.ocode =  " + myapp.getOfcCode() + "  AND s.scode = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode ";
            sSQL += "UNION ALL ";
            // -- 재고조정
            sSQL += "SELECT s.pcode, s.scode, SUM(s.qty) AS pre_qty FROM stock_edit AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE s.dealdate BETWEEN '0000-00-00' AND '" + prevDate + "' AND s.ocode =  " + myapp.getOfcCode() + "  AND s.scode = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode ";
            sSQL += "UNION ALL ";
            // -- 매입
            sSQL += "SELECT s.pcode, s.scode, SUM(s.qty) AS pre_qty FROM buy_m AS m INNER JOIN buy_d AS s ON (m.midx = s.midx) ";
            sSQL += "INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE m.dealdate BETWEEN '0000-00-00' AND '" + prevDate + "' AND m.ocode =  " + myapp.getOfcCode() + "  AND s.scode = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode ";
            sSQL += "UNION ALL ";
            // -- 입고창고이체
            sSQL += "SELECT s.pcode, s.scode_i AS scode, SUM(s.qty) AS pre_qty FROM stock_move AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE s.dealdate BETWEEN '0000-00-00' AND '" + prevDate + "' AND s.ocode_i =  " + myapp.getOfcCode() + "  AND s.scode_i = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode_i ";
            sSQL += "UNION ALL ";
            // -- 판매
            sSQL += "SELECT s.pcode, s.scode, SUM(s.qty)*-1 AS pre_qty FROM sale_m AS m INNER JOIN sale_d AS s ON (m.midx = s.midx) ";
            sSQL += "INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE m.dealdate BETWEEN '0000-00-00' AND '" + prevDate + "' AND m.ocode =  " + myapp.getOfcCode() + "  AND s.slip_type <> 11 AND s.scode = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode ";
            sSQL += "UNION ALL ";
            // -- 출고창고이체
            sSQL += "SELECT s.pcode, s.scode_o AS scode, SUM(s.qty)*-1 AS pre_qty FROM stock_move AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE s.dealdate BETWEEN '0000-00-00' AND '" + prevDate + "' AND s.ocode_o =  " + myapp.getOfcCode() + "  AND s.scode_o = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode_o";
            sSQL += ") AS a ";
            sSQL += "GROUP BY a.pcode, a.scode";
            sSQL += ") AS aa ON (p.code = aa.pcode AND sh.code = aa.scode) ";

            // -- 입고, 출고
            sSQL += "LEFT JOIN ( ";
            // In-range movements split adjustments by sign: positive adjustments count as inbound,
            // and negative ones are negated into outbound, so an adjustment of -5 adds 5 to
            // out_qty.
            sSQL += "SELECT b.pcode, b.scode, SUM(b.in_qty) AS in_qty, SUM(b.out_qty) AS out_qty ";
            sSQL += "FROM (";
            // -- 매입
            sSQL += "SELECT s.pcode, s.scode, SUM(s.qty) AS in_qty, 0 AS out_qty FROM buy_m AS m INNER JOIN buy_d AS s ON (m.midx = s.midx) ";
            sSQL += "INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE m.dealdate BETWEEN '" + strDate1 + "' AND '" + strDate2 + "' AND m.ocode =  " + myapp.getOfcCode() + "  AND s.scode = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode ";
            sSQL += "UNION ALL ";
            // -- 입고창고이체
            sSQL += "SELECT s.pcode, s.scode_i AS scode, SUM(s.qty) AS in_qty, 0 AS out_qty FROM stock_move AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE s.dealdate BETWEEN '" + strDate1 + "' AND '" + strDate2 + "' AND s.ocode_i =  " + myapp.getOfcCode() + "  AND s.scode_i = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode_i ";
            sSQL += "UNION ALL ";
            // -- 재고조정(입고조정값)
            sSQL += "SELECT s.pcode, s.scode, SUM(s.qty) AS in_qty, 0 AS out_qty FROM stock_edit AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE s.dealdate BETWEEN '" + strDate1 + "' AND '" + strDate2 + "' AND s.qty > 0 AND s.ocode =  " + myapp.getOfcCode() + "  AND s.scode = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode ";
            sSQL += "UNION ALL ";
            // -- 판매
            sSQL += "SELECT s.pcode, s.scode, 0 AS in_qty, SUM(s.qty) AS out_qty FROM sale_m AS m INNER JOIN sale_d AS s ON (m.midx = s.midx) ";
            sSQL += "INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE m.dealdate BETWEEN '" + strDate1 + "' AND '" + strDate2 + "' AND m.ocode =  " + myapp.getOfcCode() + "  AND s.slip_type <> 11 AND s.scode = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode ";
            sSQL += "UNION ALL ";
            // -- 출고창고이체
            sSQL += "SELECT s.pcode, s.scode_o AS scode, 0 AS in_qty, SUM(s.qty) AS out_qty FROM stock_move AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE s.dealdate BETWEEN '" + strDate1 + "' AND '" + strDate2 + "' AND s.ocode_o =  " + myapp.getOfcCode() + "  AND s.scode_o = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode_o ";
            sSQL += "UNION ALL ";
            // -- 재고조정(출고조정값)
            sSQL += "SELECT s.pcode, s.scode, 0 AS in_qty, SUM(s.qty)*-1 AS out_qty FROM stock_edit AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.stock_mng_yn = TRUE) WHERE s.dealdate BETWEEN '" + strDate1 + "' AND '" + strDate2 + "' AND s.qty < 0 AND s.ocode =  " + myapp.getOfcCode() + "  AND s.scode = " + strSHouse + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode";
            sSQL += ") AS b ";
            sSQL += "GROUP BY b.pcode, b.scode";
            sSQL += ") AS bb ON (p.code = bb.pcode AND sh.code = bb.scode) ";


            // Only visible, stock-managed products are listed; a missing aa or bb match gives 0
            // through IFNULL, so products with no movement still appear.
            sSQL += "WHERE p.hidden = 0 AND p.stock_mng_yn = TRUE ";
            sSQL += ((strCode != null) ? " AND p.code = '" + strCode + "'" : "");
            // The class filter compares three characters of the category's code2 starting at
            // position 7 (SUBSTR is 1-based) with the selected class code.
            sSQL += ((strClassCode != null) ? " AND SUBSTR(pc.code2,7,3) = '" + strClassCode + "'" : "");

            // Ordering by name and norm gives the limit/offset pages a fixed row order, so
            // consecutive pages neither overlap nor skip rows.
            sSQL += " order by p.name,p.norm";

            // The page is taken with "limit offset , count"; the second page, for example, asks
            // for limit 500 , 500.
            JSONArray jArr = WebUtil.getJSArraySQL(sSQL + " limit " + mLimitStart + " , " + mItemCount);

            // A null result ends the task with no rows, and onPostExecute then sees mRowCount as
            // 0.
            if (jArr == null) return true;

            mRowCount = jArr.length();

            for (int i = 0; i < jArr.length(); i++) {

                JSONObject json_data;

                try {
                    double preQnt, inQnt, outQnt, curQnt;
                    json_data = jArr.getJSONObject(i);
                    preQnt = json_data.getDouble("ss1");
                    inQnt = json_data.getDouble("ss2");
                    outQnt = json_data.getDouble("ss3");
                    curQnt = preQnt + inQnt - outQnt;

                    // With the "stock3_view_zero" preference off, rows whose current stock is
                    // exactly 0 are skipped; the default true shows them. Skipped rows stay in
                    // mRowCount, so the offset still follows the server rows.
                    if (!mSharePref.getBoolean("stock3_view_zero", true) && curQnt == 0) continue;

                    // Items are created as inner-class instances through the adapter, using code1
                    // and code2 as the displayed codes.
                    StockList3Item itm = mListAdapt.new StockList3Item(json_data.getString("code1"),
                            json_data.getString("code2"),
                            json_data.getString("pce_bcode1"),
                            json_data.getString("name"),
                            json_data.getString("norm"),
                            preQnt, inQnt, outQnt, curQnt);

                    mNewItems.add(itm);

                    // Totals include only rows that were kept, so hidden zero-stock rows never
                    // count toward them.
                    mAddPreQnt += preQnt;
                    mAddInQnt += inQnt;
                    mAddOutQnt += outQnt;
                    mAddCurQnt += (preQnt + inQnt - outQnt);

                } catch (JSONException e) {
                    // A row that fails to parse is skipped with a toast, and the loop goes on with
                    // the remaining rows.
                    e.printStackTrace();
                    final String errMsg = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "통신오류!\n" + errMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }

            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The page's rows and sums are merged here on the UI thread before the adapter
            // refreshes.
            mArrList.addAll(mNewItems);
            fTotPreQnt += mAddPreQnt;
            fTotInQnt += mAddInQnt;
            fTotOutQnt += mAddOutQnt;
            fTotCurQnt += mAddCurQnt;

            // An empty list shows "no results" and leaves searchEndFlag unset; otherwise a short
            // page ends the search, so 120 rows against a limit of 500 marks the end. When a page
            // is exactly 500 rows, the next scroll fetches 0 rows, which then marks the end.
            if (mArrList.size() == 0) {
                Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
            } else if (mRowCount < mItemCount) {
                Toast.makeText(getApplicationContext(), "마지막 자료 입니다.", Toast.LENGTH_LONG).show();
                searchEndFlag = true;
            }

            mListAdapt.notifyDataSetChanged();
            dispTotal();

            // The offset advances by a full page even after the last page, and the scroll block is
            // lifted so paging can fire again.
            mLimitStart += mItemCount;
            mOnScrollFlag = true;

            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();
        }

        /**
         * Shows the accumulated activity totals, formatted through myapp, not the figures for this
         * page alone.
         */
        private void dispTotal() {
            mTxtPreQnt.setText(myapp.getQntFormat(fTotPreQnt));
            mTxtTotInQnt.setText(myapp.getQntFormat(fTotInQnt));
            mTxtTotOutQnt.setText(myapp.getQntFormat(fTotOutQnt));
            mTxtCurQnt.setText(myapp.getQntFormat(fTotCurQnt));
        }

    }

}
