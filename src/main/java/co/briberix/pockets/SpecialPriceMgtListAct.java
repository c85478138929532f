/*
 * Lists products with their special price for one customer, in either buy or sale mode, and opens
 * a detail screen to set a price. The user picks a customer, and optionally a product, through
 * search screens launched for result. Each chosen code is kept in the tag of its text field, and a
 * non-null tag marks a confirmed selection. Each returned result and each buy/sale switch reruns
 * QuerySvTask, which builds SQL from the tags, mode and office code, fetches rows through WebUtil
 * off the main thread and refills the list. A scanner broadcast can feed barcodes into the product
 * search.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.SpecialPriceMgtListAdt;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialPriceMgtListAct extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * field to fill.
     */
    private final int ACT_FIND_CUST = 0;
    private final int ACT_FIND_PROD = 1;
    private final int ACT_REGT_PRICE = 2;

    /**
     * Customer chosen in the last customer search. The query reads its code whenever the customer
     * field's tag is set, so it must be assigned before that tag.
     */
    TblCust mTblCust;
    private MyApp myapp;

    private SharedPreferences mSharePref;
    private ProgressDialog mProgDiag;
    private Boolean mUseCustBarcode;

    private int mLastPosition;
    /**
     * Passed to both search screens and the detail screen, and used as the biztype filter on
     * special_price in the query.
     */
    private int mBizMode = 1; //0: 매입, 1: 매출
    private SpecialPriceMgtListAdt mListAdapt;
    private ArrayList<SpecialPriceMgtListAdt.SpecialPriceMgtListItem> mArrList;
    private boolean mOnScrollFlag;

    private EditText mEdtCName;
    private EditText mEdtPName;
    private Spinner mSpinFindPType;
    private ListView mLstvMain;
    private ImageView mBluetoothStatus;
    private RadioButton mRbtnBuy;
    private RadioButton mRbtnSale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_price_mgt_list);

        // Must run before initGetIntent, which reads the buy radio button that initViews looks up.
        initActivityCommon();
        initGetIntent();

        // Tapping the right-hand icon of the customer field opens the customer search with barcode
        // mode off.
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });

        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                // A product search needs a confirmed customer, so it is refused while the customer
                // field has no tag.
                if (mEdtCName.getTag() == null){
                    ViewUtil.msgBox(SpecialPriceMgtListAct.this, "거래처 조회 후 상품을 검색해 주세요.");
                    return false;
                }else {
                    startActOnFindProd();
                    return true;
                }
            }
        });

        // Read before barcodeStatusImageChange below, which tests this flag and would fail on a
        // null Boolean.
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);

        /*Scanner Connect*/
        if (myapp.isUseScanner())
            myapp.scannerConnect(true);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);


        /* 바코드리더 사용 버튼에 상태표시 */
        barcodeStatusImageChange();

    }//end 'onCreate'


    /**
     * Changes the icon only when both the customer-barcode preference and the scanner are on;
     * otherwise the icon is left as the layout set it.
     */
    private void barcodeStatusImageChange() {
        if (mUseCustBarcode && myapp.isUseScanner()){
            if (myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);

            }
        }
    }


    private void initActivityCommon() {
        // Assigned before initViews, which reads preferences and hands myapp to the adapter.
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();
    }

    private void initViews() {

        mOnScrollFlag = true;

        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(mEditorActionListener);

        mLstvMain = (ListView) findViewById(R.id.list_main);
        mArrList = new ArrayList<SpecialPriceMgtListAdt.SpecialPriceMgtListItem>();
        mListAdapt = new SpecialPriceMgtListAdt(this, R.layout.special_price_mgt_row, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);

        mSpinFindPType = (Spinner) findViewById(R.id.spin_find_type);
        // Restores the last search type before the listener is attached; the listener saves every
        // later change under the same key.
        int idx = mSharePref.getInt("salelist2_prodtype_index", 0);
        mSpinFindPType.setSelection(idx);
        mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);

        mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);
        mEdtPName.addTextChangedListener(txtPNameWatcher);

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        mRbtnBuy = (RadioButton) findViewById(R.id.rbtn_buy);
        mRbtnSale = (RadioButton) findViewById(R.id.rbtn_sale);
    }

    private void initGetIntent() {
        getIntent();

        // Takes the mode from whichever radio button the layout checks, so the first query matches
        // the visible choice.
        mBizMode = mRbtnBuy.isChecked() ? 0 : 1;
        setTitle( getTitle() + " - 특별단가 관리");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without an employee code the screen closes at once.
        if ( (myapp.getEmpCode() == null) || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }

        // Registered only while the scanner is in use; onPause unregisters under the same check,
        // so the two calls stay paired.
        if (myapp.isUseScanner()){
            IntentFilter filter = new IntentFilter();
            filter.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (myapp.isUseScanner())
            unregisterReceiver(mScannerReceiver);
    }

    /**
     * Click handler for the status icon and the two radio buttons. Switching mode requeries right
     * away, so the list always matches the selected mode.
     */
    public void mOnClick(View view) {
        switch (view.getId()) {
            case R.id.bluetooth_status :
                // Refreshes the status icon, then asks MyApp to connect the scanner with false as
                // its argument.
                if (mUseCustBarcode && myapp.isUseScanner()){
                    barcodeStatusImageChange();
                    myapp.scannerConnect(false);
                }
                break;

            case R.id.rbtn_buy :
                mBizMode = 0;
                queryList();
                break;

            case R.id.rbtn_sale :
                mBizMode = 1;
                queryList();
                break;
        }
    }

    private void startActOnFindCust(Boolean useBarcode) {
        Intent intent = new Intent(this, CustFindAct.class);
        // The current text of the field goes along as the search string, so partial input narrows
        // the search.
        intent.putExtra("bizmode",mBizMode);
        intent.putExtra("use_barcode", useBarcode);
        String inputStr = mEdtCName.getText().toString();
        intent.putExtra("input_str",inputStr);

        startActivityForResult(intent, ACT_FIND_CUST);
    }

    private void startActOnFindProd() {
        Intent intent = new Intent(this, ProdFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        if (mTblCust != null)
            intent.putExtra("ccode", mTblCust.code);
        intent.putExtra("multi_select", false);

        // Free text is sent only when no product is confirmed; once a product is chosen its name
        // alone is not resent as a query.
        if (mEdtPName.getTag() == null)
            intent.putExtra("input_str", mEdtPName.getText().toString());

        intent.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
        intent.putExtra("call_act",0);
        startActivityForResult(intent, ACT_FIND_PROD);

        //상품검색 후 검색어 초기화
        if (mSharePref.getBoolean("clear_search_word",false)){
            mEdtPName.setText("");
        }
    }

    private void startActOnPriceDetail(int position) {
        // The detail screen needs a customer code, so a row tap without a confirmed customer only
        // shows a message.
        if (mEdtCName.getTag() == null) {
            ViewUtil.msgBox(SpecialPriceMgtListAct.this, "거래처 조회 후 선택해 주세요.");
            return;
        }
        SpecialPriceMgtListAdt.SpecialPriceMgtListItem item = mArrList.get(position);
        Intent i = new Intent(this, SpecialPriceMgtDetailAct.class);

        i.putExtra("bizmode", mBizMode);
        // The customer code is taken from the field tag, which onActivityResult fills from
        // mTblCust.code.
        i.putExtra("ccode", mEdtCName.getTag().toString());
        i.putExtra("pcode", item.rProdCode);

        i.putExtra("code", item.code);
        // The mode is sent twice, under bizmode and biztype.
        i.putExtra("biztype", mBizMode);
        startActivityForResult( i, ACT_REGT_PRICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Zero is Activity.RESULT_CANCELED, so a cancelled search changes nothing and skips the
        // requery.
        if (resultCode == 0)
            return;

        switch (requestCode) {
            case ACT_FIND_CUST :
                mTblCust = data.getExtras().getParcelable("tblcust");

                // The tag is cleared before setText so txtCNameWatcher returns early; otherwise it
                // would re-enable the radio buttons the next lines disable. The new code is set
                // only after the text.
                mEdtCName.setTag(null);
                mEdtCName.setText(mTblCust.compalias);
                mEdtCName.setTag(mTblCust.code);

                // With a customer chosen, the mode is locked; editing the customer text unlocks it
                // again through txtCNameWatcher.
                mRbtnBuy.setEnabled(false);
                mRbtnSale.setEnabled(false);
                break;

            case ACT_FIND_PROD :
                TblProd tblProd = data.getExtras().getParcelable("tblprod");

                // Same order as for the customer: clear the tag, set the name, then tag it with
                // the product code so the watcher does not drop it.
                mEdtPName.setTag(null);
                mEdtPName.setText(tblProd.getPNameNorm());
                mEdtPName.setTag(tblProd.code);

                break;

            case ACT_REGT_PRICE :
                break;
        }
        // Reached for each request code, including a return from the detail screen, so saved
        // prices show up in the list.
        queryList();
    }


    private void queryList() {
        new QuerySvTask().execute();
    }

    private TextWatcher txtCNameWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        // Any edit to a confirmed customer name drops the confirmation and lets the user change
        // mode again.
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mEdtCName.getTag() == null)
                return;

            mRbtnBuy.setEnabled(true);
            mRbtnSale.setEnabled(true);
            mEdtCName.setTag(null);
        }

        @Override public void afterTextChanged(Editable s) {}
    };

    private TextWatcher txtPNameWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        // Any edit to a confirmed product name turns the field back into free search text, so the
        // query no longer filters on one product.
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mEdtPName.getTag() == null)
                return;

            mEdtPName.setTag(null);
        }

        @Override public void afterTextChanged(Editable s) {}
    };

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // msgwhat 1 reports a connection change, 2 delivers scanned data; other values are
            // ignored.
            int nWhat = intent.getIntExtra("msgwhat",0);
            switch(nWhat) {

                case 1 : //상태체크
                    intent.getIntExtra("msgarg1", 0);
                    barcodeStatusImageChange();
                    break;


                case 2 : //바코드 읽음
                    String sBcode = intent.getStringExtra("msgdata");
                    if ( sBcode == null ) return;

                    // A barcode is used only while the product field has focus; it switches the
                    // search type to position 3 and starts the product search at once.
                    if( mEdtPName.isFocused() ) {
                        if ( mSpinFindPType.getSelectedItemPosition() != 3  ) mSpinFindPType.setSelection(3);
                        mEdtPName.setText(sBcode);
                        startActOnFindProd();
                    } //end 'if'
                    break;
            }
        }
    }; //end 'BroadcastReceiver'

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            mLastPosition = position;
            startActOnPriceDetail(mLastPosition);
        }
    };

    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            SharedPreferences.Editor editor = mSharePref.edit();
            editor.putInt("salelist2_prodtype_index", position);
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {

        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only IME actions above zero start a search; returning false lets the editor continue
            // its default handling.
            if (actionId > 0){
                switch(v.getId()){
                    case R.id.txt_cust_name: // 거래처 조회
                        startActOnFindCust(false);
                        break;
                    case R.id.txt_prod_name: // 제품 조회
                        startActOnFindProd();
                        break;
                }
            }
            return false;
        }
    };

    /* 서버에서 데이터 조회 :: code, code1명, name, norm, price */
    private class QuerySvTask extends AsyncTask<Void, Void, JSONArray> {
        /**
         * Built on the main thread in onPreExecute, because it reads views and fields that
         * doInBackground must not touch.
         */
        private String sSQL;

        protected void onPreExecute(){
            mProgDiag.show();
            // Old rows are cleared and shown as empty before the request, so stale prices never
            // appear during the fetch.
            mArrList.clear();
            mListAdapt.notifyDataSetChanged();
            mOnScrollFlag = false; // 'onPostExecute'전에 사용자의 스크롤액션 방지

            /* SQL명령어 작성 */
            sSQL = "";
            // The IFNULL defaults mean a product with no special price still appears, with an
            // empty sp_code and a special_price of 0.
            sSQL += "SELECT pm.code as pm_code,IFNULL(sp.nidx,'') as sp_code, pm.code1 as pm_code1, IFNULL(sp.ccode,'') ,pm.name, pm.pce_bcode1,";
            sSQL += "       pm.norm, pm.unit, pd.buyprice, pd.saleprice, IFNULL(sp.price,0) as special_price";

            sSQL += "  FROM product_m pm";

            // The inner join keeps only products that have a product_d row for the current office,
            // and leaves out product code 1.
            sSQL += " INNER JOIN product_d pd on pm.code = pd.pcode AND pm.code <> 1 AND pd.ocode = " + myapp.getOfcCode();
            if (mEdtPName.getTag() != null)
            sSQL += " AND pm.code = '" + mEdtPName.getTag().toString() + "'" ;
            // Left join: a missing special price for this mode (or customer) keeps the product row
            // with the IFNULL defaults.
            sSQL += "  LEFT JOIN special_price sp ON pm.code = sp.pcode AND biztype = " + mBizMode ;
            // Without a confirmed customer no ccode filter is added, so special prices of any
            // customer for the mode can join.
            if ( mEdtCName.getTag() != null  ) {
                sSQL += " AND sp.ccode='" + mTblCust.code + "'" ;
            }
        }

        protected JSONArray doInBackground(Void... param) {
            // Runs off the main thread; a null result is handled in onPostExecute as no rows.
            return WebUtil.getJSArraySQL(sSQL);
        }

        protected void onPostExecute(JSONArray result) {
            mArrList.clear();

            // A null result shows the no-results toast and leaves the list empty.
            if (result == null) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG);
                toast.show();

            }else {
                // A row that fails to parse shows an error toast and is skipped; the loop goes on
                // with the next row.
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject json = result.getJSONObject(i);
                        // Field order into the item: sp_code, pm_code, pm_code1, name,
                        // special_price.
                        SpecialPriceMgtListAdt.SpecialPriceMgtListItem item = mListAdapt.new SpecialPriceMgtListItem(json.getString("sp_code"), json.getString("pm_code"), json.getString("pm_code1"), json.getString("name"), json.getDouble("special_price") );
                        mArrList.add(item);

                    } catch (JSONException e) {
                        e.printStackTrace();

                        Toast toast = Toast.makeText(getApplicationContext(),
                                "통신오류!\n"+e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }

            // 스크롤 허용 및 다이얼로그 닫기
            mListAdapt.notifyDataSetChanged();
            // 'onPostExecute'후에 사용자의 스크롤액션 허용
            mOnScrollFlag = true;
            // Closes the dialog only if it is still showing.
            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();
        }//end 'onPostExecute'

    }//end 'QuerySvTask' class
}
