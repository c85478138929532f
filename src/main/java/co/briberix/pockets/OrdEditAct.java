/*
 * Lets the user enter one sale or purchase order. The intent's bizmode picks either the sale_ord
 * or the buy_ord master and detail tables. After a customer is chosen, product lines are added,
 * edited or deleted through child activities, and their results come back in onActivityResult,
 * which updates mArrList, its adapter and the total. LoadTask reads an existing order from the
 * server. Small async tasks run single SQL updates such as remarks and delivery date. mOrdNo ties
 * everything to the master row and stays 0 until the first line is saved. A finished order can be
 * printed on a Bluetooth receipt printer, mailed as an HTML sheet, or copied to a linked office.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
import androidx.core.content.FileProvider;

import co.briberix.pockets.adt.OrdEditAdt;
import co.briberix.pockets.adt.OrdEditMainItem;
import co.briberix.pockets.biz.BizRule;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblOrdD;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.WoosimManager;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields that later callbacks read. mArrList backs the list adapter, and
 * mListCurPos names the row that a pending edit or delete refers to. mTblCust and mOrdNo identify
 * the customer and the saved master row, and child screens receive both.
 */
public class OrdEditAct extends AppCompatActivity {
    private MyApp myapp;
    private SharedPreferences mSharePref;
    private ProgressDialog mProgDiag;

    /**
     * 0 selects purchase orders: buy_ord tables, print button hidden. 1, the default, selects sale
     * orders. The value is read from the intent extra "bizmode" and passed on to the child screens
     * that add, edit and search.
     */
    private int mBizMode = 1;
    private String m_Table_m, m_Table_d;
    private String mDeviceKind;
    private View mLayoutFindProd, mLayoutListHead, mLayoutTot, mLayoutBtns;
    private ImageView mBluetoothStatus;
    private EditText mEdtCName, mEdtPName;
    private TextView mTitle, mTxtBigo, mTxtSaleTot, mTxtEditing;
    private Button mBtnDate, mBtnDelDate;
    private ListView mLstvMain;
    /**
     * The selected customer. It is null until one is chosen or passed in. onRestoreInstanceState
     * shows the order area again only when this is non-null.
     */
    TblCust mTblCust;

    private boolean mIsShowStock = false;
    /**
     * Position in mSelectedProds of the product whose add screen is open during a multi selection.
     * -1 means no multi selection is running.
     */
    private int mMultiIndex = -1;
    private Parcelable[] mSelectedProds;
    /**
     * mOrdNo is the midx of the master row. 0 means the order has no master row yet, so remark and
     * delivery-date updates are skipped and the add screen is told to create one. mListCurPos is
     * the row a pending edit or delete targets, and -1 means none.
     */
    private int mOrdNo = 0, mListCurPos = -1;
    /**
     * True while the screen holds a new order. startActOnFindProd then checks the add permission
     * instead of the edit permission.
     */
    private boolean mNewData;
    /**
     * Ids for showDialog. The activity creates each dialog once in onCreateDialog and reuses it
     * afterwards, so a listener must read current state when clicked, as the delete dialog does
     * with mListCurPos.
     */
    private final int DLG_PRINT = 0;
    private final int DLG_NEWORD = 1;
    private final int DLG_DEL_ITEM = 2;
    private final int DLG_SEND_EMAIL = 3;
    private final int DLG_COPY_ORD_HQ = 4;

    /**
     * Request codes matched in onActivityResult. They must stay distinct from each other and from
     * the code 100 used when handing a print job to the payment app.
     */
    private final int ACT_PROD_ADD = 0;
    private final int ACT_PROD_EDIT = 1;
    private final int ACT_FIND_CUST = 2;
    private final int ACT_FIND_PROD = 3;
    private final int ACT_FIND_ORD = 4;
    private final int ACT_DATA_INPUT = 5;
    private final int REQUEST_ENABLE_BT = 6;
    private final int ACT_CUST_VOICE = 7;
    private final int ACT_PROD_VOICE = 8;
    /**
     * Order lines shown by mListAdapt. The adapter holds this same list object, so the list is
     * cleared and refilled in place, and every change is followed by notifyDataSetChanged.
     */
    private ArrayList<OrdEditMainItem> mArrList;
    private Spinner mSpinFindPType;
    private OrdEditAdt mListAdapt;
    private Boolean mUseCustBarcode;
    /**
     * Alignment codes accepted by printWoosimMsgLine, which maps them to Woosim alignments 0, 1
     * and 2.
     */
    private final int ALIGNMENT_LEFT = 1;
    private final int ALIGNMENT_CENTER = 2;
    private final int ALIGNMENT_RIGHT = 3;

    /**
     * Receives scanner broadcasts while the screen is resumed. msgwhat 1 refreshes the connection
     * icon. msgwhat 2 carries a scanned barcode in msgdata, and a null barcode is ignored.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        public void onReceive(Context aContext, Intent aIntent) {
            int what = aIntent.getIntExtra("msgwhat", 0);

            switch (what) {
                case 1:
                    barcodeStausImageChange();

                    int connStatus = aIntent.getIntExtra("msgarg1", 0);
                    break;
                case 2:
                    final String barcode = aIntent.getStringExtra("msgdata");
                    if (barcode == null) return;

                    // A barcode goes to whichever search field has focus. It is dropped when
                    // neither field is focused, or when the customer field is focused but
                    // scaner_custfind is off.
                    if (mEdtPName.isFocused()) {
                        // index 3 of the find-type spinner is the barcode search
                        if (mSpinFindPType.getSelectedItemPosition() != 3) {
                            mSpinFindPType.setSelection(3);
                        }
                        mEdtPName.setText(barcode);
                        startActOnFindProd();
                    } else if (mUseCustBarcode && mEdtCName.isFocused()) {
                        mEdtCName.setText(barcode);
                        // true sets use_barcode for CustFindAct, so the scanned text is searched
                        // as a customer barcode.
                        startActOnFindCust(true);
                    }
            }
        }
    };

    /**
     * Stores the product search type in preferences, so initViews can select it again the next
     * time the screen opens.
     */
    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SharedPreferences.Editor editor = mSharePref.edit();
            editor.putInt("ordedit_prodtype_index", position);
            editor.commit();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Starts a search when the keyboard's action key is used on either name field. IME actions
     * have positive ids, while a plain Enter key reports 0 and is ignored. Returning false leaves
     * the key to normal handling.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId > 0) {
                int id = v.getId();
                if (id == R.id.txt_cust_name) {
                    startActOnFindCust(false);
                } else if (id == R.id.txt_prod_name) {
                    startActOnFindProd();
                }
            }
            return false;
        }
    };

    /**
     * Changes the icon only when customer barcode search and the scanner are both on. The icon
     * shows the boolean returned by scannerConnect(true, "").
     */
    private void barcodeStausImageChange() {
        if (mUseCustBarcode && myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }
        }
    }


    /**
     * When app.isLiteVer() is true, a message is shown and the screen closes. setContentView must
     * run before initActivityCommon because initViews looks up the views. initGetIntent runs after
     * it, so it can fill those views from the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MyApp app = (MyApp) getApplication();

        if (app.isLiteVer()) {
            Toast.makeText(getApplicationContext(), "\uc870\ud68c\uc6a9 \ubc84\uc804\uc740 \uc774 \uba54\ub274\ub97c \uc0ac\uc6a9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setContentView(R.layout.ord_edit_main);

        initActivityCommon(savedInstanceState);
        // A false result means missing permission or a missing extra. The message has already been
        // shown, so the screen just closes.
        if (initGetIntent(savedInstanceState) == false) {
            finish();
            return;
        }

        // mIsShowStock is passed to ProdFindAct. mUseCustBarcode decides whether scans may search
        // customers and whether the Bluetooth icon is updated.
        mIsShowStock = mSharePref.getBoolean("sale_show_stock", false);
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);

        if (myapp.isUseScanner())
            myapp.scannerConnect(true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Runs after onCreate, which has already put the saved "ArrList" into the new adapter. Here
     * the remaining fields come back, and the field being edited is found again by its view id.
     * The order area is made visible again only if a customer was saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState == null) return;

        mTblCust = savedInstanceState.getParcelable(TblCust.class.getSimpleName());
        mListCurPos = savedInstanceState.getInt("ListCurPos", mListCurPos);
        mOrdNo = savedInstanceState.getInt("OrdNo");
        mNewData = savedInstanceState.getBoolean("NewData");
        mTxtEditing = (TextView) findViewById(savedInstanceState.getInt("TxtEditing", View.NO_ID));

        if (mTblCust != null) enableLayout(true);
    }

    /**
     * Saves everything that onCreate and onRestoreInstanceState read back. mBizMode and the table
     * names are not saved because initGetIntent derives them from the intent again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("ArrList", mArrList);
        outState.putParcelable(TblCust.class.getSimpleName(), mTblCust);
        outState.putInt("ListCurPos", mListCurPos);
        outState.putInt("OrdNo", mOrdNo);
        outState.putBoolean("NewData", mNewData);
        outState.putInt("TxtEditing", mTxtEditing != null ? mTxtEditing.getId() : View.NO_ID);
        super.onSaveInstanceState(outState);
    }

    /**
     * Closes the screen when no employee code is set. The receiver is registered here and
     * unregistered in onPause under the same isUseScanner check. That check must give the same
     * answer both times, because unregisterReceiver throws for a receiver that was never
     * registered.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if ((myapp.getEmpCode() == null) || TextUtils.isEmpty(myapp.getEmpCode()))
            finish();

        if (myapp.isUseScanner()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, filter);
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

    /**
     * Sets myapp, mSharePref and mProgDiag before initViews. initViews, initGetIntent and the
     * async tasks all read these fields.
     */
    private void initActivityCommon(Bundle savedInstanceState) {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);

        initViews(savedInstanceState);
    }


    /**
     * Looks up and wires the views. A saved "ArrList" is reused when present, so a recreated
     * screen keeps its lines without reloading them from the server.
     */
    private void initViews(Bundle savedInstanceState) {
        mBtnDate = (Button) findViewById(R.id.btn_orddate);
        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(mEditorActionListener);

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);

        // Tapping the drawable on the customer field opens the customer search, the same as the
        // keyboard action key.
        mEdtCName.setOnTouchListener(
                new DrawableClickListener.RightDrawableClickListener(mEdtCName) {

                    @Override
                    public boolean onDrawableClick() {
                        startActOnFindCust(false);
                        return true;
                    }

                });

        mTxtBigo = (TextView) findViewById(R.id.txt_bigo);

        mSpinFindPType = (Spinner) findViewById(R.id.spin_find_type);
        // The stored spinner index is applied before the listener is attached.
        int spinIndex = mSharePref.getInt("ordedit_prodtype_index", 0);
        mSpinFindPType.setSelection(spinIndex);
        mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);

        mLayoutFindProd = findViewById(R.id.layout_find_prod);
        mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);

        mEdtPName.setOnTouchListener(
                new DrawableClickListener.RightDrawableClickListener(mEdtPName) {

                    @Override
                    public boolean onDrawableClick() {
                        startActOnFindProd();
                        return true;
                    }

                });

        mLayoutListHead = findViewById(R.id.layout_listhead);

        if ((savedInstanceState != null) && savedInstanceState.containsKey("ArrList"))
            mArrList = savedInstanceState.getParcelableArrayList("ArrList");
        else
            mArrList = new ArrayList<OrdEditMainItem>();
        mListAdapt = new OrdEditAdt(this, R.layout.ord_edit_main_row, mArrList, myapp);
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(mLstvMain);

        mLayoutTot = findViewById(R.id.layout_tot);
        mTxtSaleTot = (TextView) findViewById(R.id.lbl_saletot);

        mLayoutBtns = findViewById(R.id.layout_btns);
        mBtnDelDate = (Button) findViewById(R.id.btn_deldate);

        boolean use_voice = mSharePref.getBoolean("voice_search", true);

        if (use_voice) {
            findViewById(R.id.cust_voice).setVisibility(View.VISIBLE);
            findViewById(R.id.prod_voice).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.cust_voice).setVisibility(View.GONE);
            findViewById(R.id.prod_voice).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the mode and checks the entry permission for that mode. It then sets the title and
     * tables and loads the order passed by the caller. On recreation the lines came from the saved
     * state, so resultOrdList is skipped. TaskServerDate always runs, but it only overwrites the
     * dates while the order date button still shows its initial text.
     */
    private boolean initGetIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();

        mBizMode = intent.getIntExtra("bizmode", 1);
        // newAuthz.GetValue is checked with index 0 on entry, 1 before adding lines, 2 before
        // editing and 3 before deleting. Each check uses the SALE or BUY key matching the mode.
        if ((mBizMode == 1 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 0)) ||
                (mBizMode == 0 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 0))) {
            Toast.makeText(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
            return false;
        }

        // Both modes keep master rows in a *_m table and lines in a *_d table, joined by midx.
        if (mBizMode == 0) {
            setTitle(getTitle() + " - 발주등록");
            ((Button) findViewById(R.id.btn_print)).setVisibility(View.GONE);
            m_Table_m = "buy_ord_m";
            m_Table_d = "buy_ord_d";
        } else {
            setTitle(getTitle() + " - 수주등록");
            m_Table_m = "sale_ord_m";
            m_Table_d = "sale_ord_d";
        }

        if (savedInstanceState == null) {
            if (resultOrdList(intent) == false)
                return false;
        }

        new TaskServerDate().execute();

        ((Button) findViewById(R.id.btn_copy_ord_hq)).setVisibility(View.GONE);

        return true;
    }

    /**
     * Fills the screen from an order handed over by the launching intent or by OrdListAct. ordno 0
     * means there is nothing to load and counts as success. orddate, deldate, cname and ccode are
     * required. The first missing one shows a message and returns false, and fields set before it
     * stay set. ceoname is optional.
     */
    private boolean resultOrdList(Intent intent) {
        int ordno = intent.getIntExtra("ordno", 0);
        if (ordno == 0) return true;

        String orddate = intent.getStringExtra("orddate");
        if (orddate == null) {
            Toast.makeText(getApplicationContext(), "주문일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        } else
            mBtnDate.setText(orddate);

        String deldate = intent.getStringExtra("deldate");
        if (deldate == null) {
            Toast.makeText(getApplicationContext(), "납기예정일 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        } else
            mBtnDelDate.setText(deldate);
        

        String cname = intent.getStringExtra("cname");
        if (cname == null) {
            Toast.makeText(getApplicationContext(), "거래처명 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        } else {
            if (mTblCust == null) mTblCust = new TblCust();
            mTblCust.compalias = cname;

            // The tag is cleared before setText and set to the code afterwards. This way
            // txtCNameWatcher sees no tag while the text changes and does not hide the order area.
            // Afterwards the tag marks the name as a confirmed customer.
            mEdtCName.setTag(null);
            mEdtCName.setText(cname);
        }

        String ccode = intent.getStringExtra("ccode");
        if (ccode == null) {
            Toast.makeText(getApplicationContext(), "거래처코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        } else {
            mTblCust.code = ccode;
            mEdtCName.setTag(ccode);
        }

        String ceoname = intent.getStringExtra("ceoname");
        if (ceoname != null) mTblCust.ceoname = ceoname;

        // Loads the lines of this order. queryList also makes the order area visible.
        queryList(ordno);
        return true;
    }


    /**
     * Item ids 1 and 2 are matched in onContextItemSelected. The header shows the joined product
     * name and size of the pressed row.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v == mLstvMain) {
            AdapterView.AdapterContextMenuInfo acmInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(mArrList.get(acmInfo.position).getJoinPNameNorm());
            menu.add(0, 1, 0, "삭제");
            menu.add(0, 2, 0, "상품정보");
        }
    }

    /**
     * Stores the pressed row in mListCurPos before showing the delete dialog, whose positive
     * button reads it when clicked. The row leaves the list only after DelTask reports success.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        mListCurPos = acmInfo.position;
        switch (item.getItemId()) {
            case 1:
                boolean del_auth = false;
                if (mBizMode == 0)
                    del_auth = myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 3);
                else
                    del_auth = myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 3);
                if (!del_auth) {
                    ViewUtil.msgBox(this, "지난 전표는 변경 할 수 없습니다.(삭제 불가)");
                } else
                    showDialog(DLG_DEL_ITEM);
                return true;
            case 2:
                startActOnProdDetail(mListCurPos);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }


    /**
     * Maps each DLG_ id to a confirmation dialog whose positive button starts one action:
     * printing, clearing the screen while keeping the customer, deleting the line at mListCurPos,
     * sending the e-mail, or copying to the office. Any other id gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return
                (id == DLG_PRINT) ?
                        new AlertDialog.Builder(this)
                                .setTitle("주문서")
                                .setMessage("정말 주문서를 인쇄하시겠습니까?")
                                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        initBluetoothConnection();
                                    }
                                })
                                .setNegativeButton("아니오", null)
                                .create()
                        : (id == DLG_NEWORD) ?
                        new AlertDialog.Builder(this)
                                .setTitle("새전표")
                                .setMessage("정말 새전표를 입력하시겠습니까?")
                                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        clearScreen(true);
                                    }
                                })
                                .setNegativeButton("아니오", null)
                                .create()
                            : (id == DLG_DEL_ITEM) ?
                            new AlertDialog.Builder(this)
                                    .setTitle("삭제")
                                    .setMessage("정말 삭제하시겠습니까?")
                                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row's ordno and seq are passed as strings.
                                            // DelTask joins them into a single "ordno,seq"
                                            // argument.
                                            new DelTask().execute(String.valueOf(mArrList.get(mListCurPos).ordno), String.valueOf(mArrList.get(mListCurPos).seq));
                                        }
                                    })
                                    .setNegativeButton("아니오", null)
                                    .create()
                                :
                                (id == DLG_SEND_EMAIL) ?
                                        new AlertDialog.Builder(this)
                                                .setTitle("삭제")
                                                .setMessage((mBizMode == 0 ? "발주서" : "주문서") + " 이메일을 발행하시겠습니까?")
                                                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        sendOrderSheetEmail();
                                                    }
                                                })
                                                .setNegativeButton("아니오", null)
                                                .create()
                                        :
                                        (id == DLG_COPY_ORD_HQ) ?
                                                new AlertDialog.Builder(this)
                                                        .setTitle("사업장수주")
                                                        .setMessage("해당 내용을 본사 사업장의 수주로 등록하시겠습니까?")
                                                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                new OfficeReleaseTask().execute();
                                                            }
                                                        })
                                                        .setNegativeButton("아니오", null)
                                                        .create()
                                                :
                                                null;
    }



    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ord_edit_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Menu items open order search, customer detail or the product list, or sort the lines by
     * name. Unknown ids only show a toast.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnuitem1:
                startActOnFindOrd();
                break;
            case R.id.mnuitem2:
                startActOnCustDetail();
                break;
            case R.id.mnuitem3:
                startActOnProdList();
                break;
            case R.id.mnuitem4:
                sortMainList(myComparator_pname, true);
                break;
            default:
                Toast.makeText(getApplicationContext(), "개발예정...", Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Every cancelled result is dropped first, so the cases below can rely on data being present.
     * Each request code updates mArrList, the adapter and the total from what the child returned.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) return;

        switch (requestCode) {
            case ACT_PROD_ADD:
                TblOrdD sord = (TblOrdD) data.getExtras().getParcelable("tblordd");
                Boolean is_same_existed = data.getBooleanExtra("is_same_existed", false);

                // The first saved line carries the master number that the add screen created, so
                // mOrdNo is taken from it. A remark typed before this point had no master row to
                // go to, so it is written to the new row now.
                if (mArrList.size() == 0) {
                    mOrdNo = sord.ordno;

                    String bigo = mTxtBigo.getText().toString();
                    if (!TextUtils.isEmpty(bigo)) {
                        String strSQL = "update " + m_Table_m + " set remarks = '"
                                + WebUtil.addSlashes(bigo) + "' where midx = "
                                + String.valueOf(mOrdNo);
                        new SqlExecTask().execute(strSQL);
                    }
                }

                // When the add screen merged the product into an existing line, the row with the
                // same seq is updated in place instead of appending a duplicate.
                if (is_same_existed) {
                    for (int i = 0; i < mArrList.size(); i++) {
                        OrdEditMainItem find_item = mArrList.get(i);
                        if (find_item.seq == sord.seq) {
                            setQuantities(find_item, sord);
                            mListAdapt.notifyDataSetChanged();
                            mLstvMain.setSelection(i);
                            break;
                        }
                    }
                } else {
                    OrdEditMainItem item = new OrdEditMainItem(sord.ordno, sord.seq,
                            sord.pcode, sord.pname, sord.pnorm,
                            data.getStringExtra("barcode"),
                            sord.price, sord.qnt, sord.box_qty, sord.pce_qty, sord.sup_amt,
                            sord.vat, sord.dc, sord.bigo, sord.tot_amt);
                    mArrList.add(item);
                    mListAdapt.notifyDataSetChanged();
                    mLstvMain.setSelection(mArrList.size() - 1);
                }
                dispTotal();

                // continue with the next product of a multi selection
                if (mMultiIndex != -1) {
                    // Example: with three products selected, ACT_FIND_PROD opened index 0. Its
                    // result moves the chain to 1, then to 2, and the result for 2 moves it to 3.
                    // That equals the array length, so the chain state is reset. A cancelled add
                    // returns at the top of this method, so the chain stops there.
                    mMultiIndex++;
                    if (mMultiIndex < mSelectedProds.length) {
                        TblProd tblprod = (TblProd) mSelectedProds[mMultiIndex];
                        startActOnAdd(tblprod, 0, true);
                    } else {
                        mMultiIndex = -1;
                        mSelectedProds = null;
                    }
                }
                break;
            case ACT_PROD_EDIT:
                // mListCurPos is the row that startActOnEdit stored. -1 means no row was recorded,
                // so the result has nowhere to go.
                if (mListCurPos == -1) {
                    Toast.makeText(getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(mListCurPos), Toast.LENGTH_SHORT).show();
                    return;
                }

                // RESULT_OK copies the name, size, barcode, price and amounts back into the row.
                // Code 1, which is RESULT_FIRST_USER, is handled below.
                if (resultCode == RESULT_OK) {
                    TblOrdD sord_r = (TblOrdD) data.getExtras().getParcelable("tblordd");

                    OrdEditMainItem item = mArrList.get(mListCurPos);
                    item.prodName = sord_r.pname;
                    item.prodNorm = sord_r.pnorm;
                    item.barCode = data.getStringExtra("barcode");
                    item.price = sord_r.price;
                    setQuantities(item, sord_r);

                    mListAdapt.notifyDataSetChanged();
                    dispTotal();
                } else if (resultCode == 1) {
                    // the item was deleted in the edit screen
                    mArrList.remove(mListCurPos);
                    mListAdapt.notifyDataSetChanged();
                    dispTotal();
                }
                break;
            // The picked customer replaces mTblCust, and the name is shown using the same tag
            // order as in resultOrdList. queryList(0) then loads this customer's latest order on
            // the shown order date, if there is one.
            case ACT_FIND_CUST:
                mTblCust = (TblCust) data.getExtras().getParcelable("tblcust");
                mEdtCName.setTag(null);
                mEdtCName.setText(mTblCust.compalias);
                mEdtCName.setTag(mTblCust.code);

                queryList(0);
                break;
            case ACT_FIND_PROD:
                // A multi selection stores the array and starts the chain at index 0 with the
                // returned barcode type. Later items in the chain are started from the
                // ACT_PROD_ADD case with barcode type 0.
                boolean multi_selected = data.getBooleanExtra("multi_selected", false);
                if (multi_selected) {
                    mSelectedProds = data.getExtras().getParcelableArray("tblprod_multi");
                    mMultiIndex = 0;
                    TblProd tblprod = (TblProd) mSelectedProds[mMultiIndex];
                    startActOnAdd(tblprod, data.getIntExtra("barcodetype", 0), true);
                } else {
                    mSelectedProds = null;
                    mMultiIndex = -1;
                    startActOnAdd((TblProd) data.getExtras().getParcelable("tblprod"), data.getIntExtra("barcodetype", 0), false);
                }
                break;
            // The picked order replaces the customer, dates and lines on the screen.
            case ACT_FIND_ORD:
                resultOrdList(data);
                break;
            // Only a changed value is shown. It is saved as the master's remarks only once a
            // master row exists. Before that, the ACT_PROD_ADD case writes it when the first line
            // is saved.
            case ACT_DATA_INPUT:
                String newVal = data.getStringExtra("newdataval");
                if (newVal != null) {
                    if (!newVal.equals(mTxtEditing.getText().toString())) {
                        mTxtEditing.setText(newVal);
                        if (mOrdNo > 0) {
                            String strSQL = "update " + m_Table_m + " set remarks = '"
                                    + WebUtil.addSlashes(newVal) + "' where midx = "
                                    + String.valueOf(mOrdNo);
                            new SqlExecTask().execute(strSQL);
                        }
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // After the user enables Bluetooth, the printer setup continues the same way it
                // does when Bluetooth was already on.
                if (resultCode == RESULT_OK) {
                    initPrintSetting();
                } else {
                    Toast.makeText(this, "블루투스 장치에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            // Both voice requests put the first recognition result into the name field and start
            // the matching search.
            case ACT_CUST_VOICE:
            case ACT_PROD_VOICE:
                ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String[] stringArrays = new String[textMatchList.size()];
                textMatchList.toArray(stringArrays);

                if (requestCode == ACT_CUST_VOICE) {
                    mEdtCName.setText("" + stringArrays[0]);
                    startActOnFindCust(false);
                } else {
                    mEdtPName.setText("" + stringArrays[0]);
                    startActOnFindProd();
                }
                break;
        }
    }

    /**
     * Starts speech recognition. "CUST" selects the customer prompt and ACT_CUST_VOICE, and any
     * other kind selects the product prompt and ACT_PROD_VOICE. Up to 20 results in the default
     * locale are requested, and onActivityResult uses the first.
     */
    private void voice(String kind) {
        String CUST = "CUST";
        String promt = kind == CUST ? "거래처 검색 조건을 말해주세요" : "상품 검색 조건을 말해주세요";
        int activity = kind == CUST ? ACT_CUST_VOICE : ACT_PROD_VOICE;

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promt);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 20);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

        startActivityForResult(intent, activity);
    }


    /**
     * Click handler for the screen's buttons, matched by view id. New, mail and print first check
     * whether the list has lines. Both date buttons go through callDatePicker, which remembers
     * which button opened the picker.
     */
    public void mOnClick(View v) {
        Button btnDateCall = null;
        switch (v.getId()) {
            case R.id.btn_copy_ord_hq:
                if (mArrList.size() != 0)
                    showDialog(DLG_COPY_ORD_HQ);
                else
                    Toast.makeText(getApplicationContext(), "처리될 데이터가 없습니다.", Toast.LENGTH_LONG).show();
                break;
            case R.id.cust_voice:
                voice("CUST");
                break;
            case R.id.prod_voice:
                voice("PROD");
                break;
            // With an empty list the screen is cleared at once, without asking.
            case R.id.btn_new:
                if (mArrList.size() != 0)
                    showDialog(DLG_NEWORD);
                else {
                    Toast.makeText(getApplicationContext(), "이미 새전표 상태입니다.", Toast.LENGTH_LONG).show();
                    clearScreen(true);
                }
                break;
            case R.id.btn_email:
                if (mArrList.size() == 0) {
                    Toast.makeText(getApplicationContext(), "이미 새전표 상태입니다.", Toast.LENGTH_LONG).show();
                } else {
                    showDialog(DLG_SEND_EMAIL);
                }
                break;
            case R.id.btn_print:
                if (mArrList.size() != 0) {
                    showDialog(DLG_PRINT);
                } else {
                    ViewUtil.msgBox(this, "인쇄 할 거래내역이 없습니다.");
                }
                break;
            case R.id.btn_orddate:
                btnDateCall = (Button) findViewById(R.id.btn_orddate);
                callDatePicker(btnDateCall);
                break;
            case R.id.btn_deldate:
                btnDateCall = (Button) findViewById(R.id.btn_deldate);
                callDatePicker(btnDateCall);
                break;
            // Tapping the Bluetooth icon calls scannerConnect(false) and then refreshes the icon.
            case R.id.bluetooth_status:
                if (myapp.isUseScanner()) {
                    myapp.scannerConnect(false);
                    barcodeStausImageChange();
                }
                break;
        }
    }

    /**
     * Opens DataInputAct for a tapped text field after checking the edit permission. Only txt_bigo
     * is handled: it gets type 'S' and its current text. Any other view keeps type 32, and nothing
     * starts. The tapped view is kept in mTxtEditing so the result can be written back to it.
     */
    public void mOnClickData(View v) {
        if ((mBizMode == 0 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 2)) ||
                (mBizMode != 0 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 2))) {
            ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
            return;
        }

        char data_type;
        String data_name, data_val;

        mTxtEditing = (TextView) v;
        data_name = "";
        data_type = 32;

        switch (v.getId()) {
            case R.id.txt_bigo:
                data_name = "주문메모";
                data_type = 'S';
                break;
        }

        data_val = (data_type != 32) ? mTxtEditing.getText().toString() : null;
        if (data_type == 'S')
            startActOnDataInput(data_name, data_val, data_type, 0);
    }

    /**
     * The entered value comes back in "newdataval" under ACT_DATA_INPUT.
     */
    private void startActOnDataInput(String data_name, String data_val, char data_type, int inputType) {
        Intent intent = new Intent(this, DataInputAct.class);
        intent.putExtra("dataname", data_name);
        intent.putExtra("dataval", data_val);
        intent.putExtra("datatype", data_type);
        intent.putExtra("inputtype", inputType);
        startActivityForResult(intent, ACT_DATA_INPUT);
    }

    /**
     * Opens OrdEditProdAct in add mode 'A' for one product after checking the add permission. With
     * an empty list mOrdNo is reset to 0, so the child starts a new master; otherwise the child
     * receives the current mOrdNo. is_auto_save is true for items of a multi selection. The
     * product field is cleared once the child is started.
     */
    private void startActOnAdd(TblProd tblprod, int btype, boolean is_auto_save) {
        if (mBizMode == 0) {
            if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 1)) {
                ViewUtil.msgBox(this, "전표 추가 권한이 없습니다.");
                return;
            }
        } else {
            if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 1)) {
                ViewUtil.msgBox(this, "전표 추가 권한이 없습니다.");
                return;
            }
        }

        Boolean is_same_existed = false;
        int seq = 0;
        double qnt = 0;
        double box = 0, pice = 0, amt = 0, tax = 0, dc = 0, total = 0;
        String bigo = null;

        if (mArrList.size() == 0)
            mOrdNo = 0;
        else {
            // optionally merge into an existing line with the same product code
            if (mSharePref.getBoolean("sale_samepcode_sum", false)) {
                OrdEditMainItem find_item;

                for (int i = 0; i < mArrList.size(); i++) {
                    find_item = mArrList.get(i);
                    // When sale_samepcode_sum is on, the first line with the same product code is
                    // found. Its seq, quantities, amounts and remark are sent as existed_* extras
                    // so the add screen can merge into it. Later lines with the same code are not
                    // considered.
                    if (find_item.pcode.equals(tblprod.code)) {
                        is_same_existed = true;
                        seq = find_item.seq;
                        qnt = find_item.qnt;
                        box = find_item.box_qty;
                        pice = find_item.pce_qty;
                        amt = find_item.sup_amt;
                        tax = find_item.vat;
                        dc = find_item.dc;
                        total = find_item.total;
                        bigo = find_item.remarks;
                        break;
                    }
                }
            }
        }

        Intent intent = new Intent(this, OrdEditProdAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("saveMode", 'A');
        intent.putExtra("is_same_existed", is_same_existed);
        if (is_same_existed) {
            intent.putExtra("existed_seq", seq);
            intent.putExtra("existed_qnt", qnt);
            intent.putExtra("existed_box", box);
            intent.putExtra("existed_pice", pice);
            intent.putExtra("existed_amt", amt);
            intent.putExtra("existed_tax", tax);
            intent.putExtra("existed_dc", dc);
            intent.putExtra("existed_total", total);
            intent.putExtra("existed_bigo", bigo);
        }
        intent.putExtra("orddate", mBtnDate.getText().toString());
        intent.putExtra("deldate", mBtnDelDate.getText().toString());
        intent.putExtra("tblcust", mTblCust);
        intent.putExtra("tblprod", tblprod);
        intent.putExtra("barcodetype", btype);
        intent.putExtra("is_autosave", is_auto_save);
        intent.putExtra("ordno", mOrdNo);
        startActivityForResult(intent, ACT_PROD_ADD);

        mEdtPName.setText("");
    }

    /**
     * Opens OrdEditProdAct in edit mode 'E' for the tapped row, identified by its ordno and seq.
     * The position is kept in mListCurPos for the ACT_PROD_EDIT result.
     */
    private void startActOnEdit(int position) {
        if ((mBizMode == 0 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 2)) ||
                (mBizMode != 0 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 2))) {
            ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
            return;
        }
        mListCurPos = position;

        Intent intent = new Intent(this, OrdEditProdAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("saveMode", 'E');
        intent.putExtra("ordno", mArrList.get(position).ordno);
        intent.putExtra("seq", mArrList.get(position).seq);
        intent.putExtra("orddate", mBtnDate.getText().toString());
        intent.putExtra("deldate", mBtnDelDate.getText().toString());
        intent.putExtra("tblcust", mTblCust);
        startActivityForResult(intent, ACT_PROD_EDIT);
    }

    /**
     * The typed name is sent as search text only while the field has no tag, so a confirmed
     * customer's name is not searched again.
     */
    private void startActOnFindCust(Boolean autoAdd) {
        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("use_barcode", autoAdd);
        if (mEdtCName.getTag() == null)
            intent.putExtra("input_str", mEdtCName.getText().toString());
        intent.putExtra("get_fulldata", true);
        startActivityForResult(intent, ACT_FIND_CUST);
    }

    /**
     * A new order needs the add permission, and a loaded order needs the edit permission. The
     * customer code, the multi-select preference, the spinner position and the stock flag tell
     * ProdFindAct how to search. The typed text is sent only while the field has no tag.
     */
    private void startActOnFindProd() {
        if (mNewData) {
            if ((mBizMode == 0 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 1)) ||
                    (mBizMode != 0 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 1))) {
                ViewUtil.msgBox(this, "전표 추가 권한이 없습니다.");
                return;
            }
        } else {
            if ((mBizMode == 0 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 2)) ||
                    (mBizMode != 0 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 2))) {
                ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
                return;
            }
        }

        Intent intent = new Intent(this, ProdFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        if (mTblCust != null)
            intent.putExtra("ccode", mTblCust.code);
        intent.putExtra("multi_select", mSharePref.getBoolean("sale_multiprod", false));
        if (mEdtPName.getTag() == null)
            intent.putExtra("input_str", mEdtPName.getText().toString());
        intent.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
        intent.putExtra("get_fulldata", true);
        intent.putExtra("showstock", mIsShowStock);
        // An existing ProdFindAct instance in the task is brought to the front instead of a new
        // one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, ACT_FIND_PROD);
    }

    private void startActOnFindOrd() {
        Intent intent = new Intent(getApplicationContext(), OrdListAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("useResult", true);
        startActivityForResult(intent, ACT_FIND_ORD);
    }

    /**
     * Customer details need a chosen customer. They open in view mode 'V'.
     */
    private void startActOnCustDetail() {
        if (mTblCust == null) {
            ViewUtil.msgBox(this, "먼저 거래처 입력후 정보조회가 가능합니다.");
            return;
        }

        Intent intent = new Intent(getApplicationContext(), CustDetailAct.class);
        intent.putExtra("ccode", mTblCust.code);
        intent.putExtra("saveMode", 'V');
        startActivity(intent);
    }

    private void startActOnProdList() {
        startActivity(new Intent(getApplicationContext(), ProdListAct.class));
    }

    private void startActOnProdDetail(int position) {
        Intent intent = new Intent(getApplicationContext(), ProdDetailAct.class);
        intent.putExtra("pcode", mArrList.get(position).pcode);
        intent.putExtra("saveMode", 'V');
        startActivity(intent);
    }


    /**
     * Hides or shows everything below the customer field at once. INVISIBLE keeps the space
     * reserved, so the screen does not shift.
     */
    private void enableLayout(boolean enable) {
        int visib = enable ? View.VISIBLE : View.INVISIBLE;
        mLayoutFindProd.setVisibility(visib);
        mTxtBigo.setVisibility(visib);
        mLayoutListHead.setVisibility(visib);
        mLayoutTot.setVisibility(visib);
        mLayoutBtns.setVisibility(visib);
        mLstvMain.setVisibility(visib);
    }

    /**
     * Starts a new order: mOrdNo 0 and mNewData true make the next added line create a master.
     * keepCust true keeps the customer and the visible order area. false also empties the name and
     * hides the area. The delivery date is reset to the order date.
     */
    private void clearScreen(boolean keepCust) {
        mOrdNo = 0;
        mNewData = true;
        if (!keepCust) {
            mEdtCName.setText("");
            enableLayout(false);
        }
        mTxtBigo.setText("");
        mBtnDelDate.setText(mBtnDate.getText());
        if (mArrList.size() != 0) {
            mListCurPos = -1;
            mArrList.clear();
            mListAdapt.notifyDataSetChanged();
        }
        dispTotal();
    }

    /**
     * Shows the order area and moves focus to the product field, where scans and typed searches
     * go. It then loads order ordno, or with 0 the customer's latest order on the shown date.
     */
    private void queryList(int ordno) {
        enableLayout(true);
        mEdtPName.requestFocus();
        new LoadTask().execute(ordno);
    }


    /**
     * Asks the server for its current date, formatted yyyy-MM-dd. The progress dialog is only set
     * up when it is not already showing, because LoadTask may have shown it first.
     */
    private class TaskServerDate extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            if (!mProgDiag.isShowing()) {
                mProgDiag.setMessage("서버에서 현재 날짜을 가져오는 중입니다.");
                mProgDiag.show();
            }
        }

        protected String doInBackground(Void... nothings) {
            String sql = "SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');";
            return (WebUtil.getSqlResultString(sql));
        }

        protected void onPostExecute(String result) {
            mProgDiag.dismiss();

            // A date that is already set, such as one from resultOrdList, is kept. Only the
            // initial text 0000-00-00 is replaced. A null reply closes the screen.
            if (!mBtnDate.getText().toString().equals("0000-00-00")) {
                return;
            }

            if (result == null) {
                finish();
            } else {
                mBtnDate.setText(result);
                mBtnDelDate.setText(result);

                // Both date buttons take the server date. A dialog tells the user when the
                // device's own date differs.
                if (!result.equals(DateTimeUtil.getToDay())) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(OrdEditAct.this);
                    dlg.setCancelable(false);
                    dlg
                            .setTitle("알림")
                            .setMessage("기기와 서버의 날짜가 달라 서버기준으로 변경됩니다.")
                            .setPositiveButton("확인", null)
                            .show();
                }
            }
        }
    }

    /**
     * Loads one order in three server queries. The first gives the master number (the one passed
     * in, or the latest for this customer, office and date). The second gives its remarks and
     * delivery date, and the third its lines. onPreExecute empties the list first, so a failed
     * load leaves an empty new order.
     */
    private class LoadTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * These hold the master values read in the background until onPostExecute. txtDate is
         * copied on the UI thread before the background work starts.
         */
        String mBigo = "", mDeldate = "", txtDate;
        // Filled in the background, then moved into mArrList on the UI thread in onPostExecute.
        private ArrayList<OrdEditMainItem> mLoaded = new ArrayList<>();

        protected void onPreExecute() {
            mProgDiag.show();
            mListCurPos = -1;
            mArrList.clear();
            mListAdapt.notifyDataSetChanged();
            mOrdNo = 0;
            txtDate = mBtnDate.getText().toString();
        }

        protected Boolean doInBackground(Integer... ordnos) {
            JSONObject jsObj;
            JSONArray jsArr;
            // A non-zero number comes from an order chosen elsewhere. The customer record is then
            // loaded with mTblCust.loadData(false) first, and a failure stops the load.
            Boolean is_continue = (ordnos[0] != 0);

            if (is_continue) {
                if (mTblCust.loadData(false) == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "거래처 정보 쿼리실패", Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }

                // mOrdNo is written here on the background thread, and the UI thread reads it
                // after onPostExecute.
                mOrdNo = ordnos[0];
            } else {
                // latest order of this customer on the order date
                String strSQL = "select max(midx) maxno from " + m_Table_m + " where ccode='" + WebUtil.addSlashes(mTblCust.code) + "'" +
                        " and ocode=" + myapp.getOfcCode() +
                        " and orddate='" + WebUtil.addSlashes(txtDate) + "'";

                // Users who are not admins only find orders whose charge_code is their own
                // employee code.
                if (!myapp.isAdmin()) {
                    strSQL += " and charge_code='" + WebUtil.addSlashes(myapp.getEmpCode()) + "'";
                }

                jsObj = WebUtil.getJSObjectSQL(strSQL);
                if (jsObj == null) return false;

                try {
                    // In SQL, MAX over no rows is NULL, so a customer with no order on this date
                    // gives a null maxno. Returning false then turns the screen into a new order.
                    if (jsObj.isNull("maxno")) return false;

                    mOrdNo = jsObj.getInt("maxno");
                } catch (JSONException e) {
                    e.printStackTrace();
                    final String msg = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "통신오류!\n" + msg, Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }
            }

            jsObj = WebUtil.getJSObjectSQL("select remarks, deliverydate"
                    + " from " + m_Table_m + " where midx=" + String.valueOf(mOrdNo));
            // A null reply ends the load as a failure, which onPostExecute treats as a new order.
            if (jsObj == null) return false;
            try {
                if (!jsObj.isNull("remarks"))
                    mBigo = jsObj.getString("remarks");
                if (!jsObj.isNull("deliverydate"))
                    mDeldate = jsObj.getString("deliverydate");
            } catch (JSONException e) {
                e.printStackTrace();
                final String msg = e.getMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "통신오류!\n" + msg, Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }

            // The inner join with product_m supplies the barcode pce_bcode1. A line whose pcode
            // has no product row is not returned. Lines come back in seq order.
            jsArr = WebUtil.getJSArraySQL("select s.seq, s.pcode, s.pname, s.pnorm, s.box_qty, s.pce_qty, s.sup_amt, s.vat, " +
                    "s.dc, s.tot_amt , s.qty, s.price, s.remarks, p.pce_bcode1 " +
                    "from " + m_Table_d + " as s inner join product_m p on s.pcode = p.code and s.midx=" + String.valueOf(mOrdNo) + " order by s.seq");
            if (jsArr == null) return false;

            // A parse error stops at that row, but the method still returns true, so the rows
            // before it are shown.
            for (int i = 0; i < jsArr.length(); i++) {
                try {
                    jsObj = jsArr.getJSONObject(i);

                    OrdEditMainItem item = new OrdEditMainItem(mOrdNo, jsObj.getInt("seq")
                            , jsObj.getString("pcode")
                            , jsObj.getString("pname")
                            , jsObj.getString("pnorm")
                            , jsObj.getString("pce_bcode1")
                            , jsObj.getDouble("price")
                            , jsObj.getDouble("qty")
                            , jsObj.getDouble("box_qty"), jsObj.getDouble("pce_qty"),
                            jsObj.getDouble("sup_amt"), jsObj.getDouble("vat"), jsObj.getDouble("dc"), jsObj.getString("remarks")
                            , jsObj.getDouble("tot_amt"));
                    mLoaded.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    final String msg = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "통신오류!\n" + msg, Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                }
            }
            return true;
        }

        /**
         * Rows read before a failure are shown either way. false marks a new order whose delivery
         * date equals the order date. true marks a loaded order and shows its remarks and delivery
         * date. The first row is selected and the total is recomputed.
         */
        protected void onPostExecute(Boolean result) {
            mArrList.addAll(mLoaded);
            if (result == false) {
                mBtnDelDate.setText(mBtnDate.getText());
                mListAdapt.notifyDataSetChanged();
                mNewData = true;
                Toast.makeText(getApplicationContext(), "금일 거래내역이 한건도 없습니다.", Toast.LENGTH_LONG).show();
            } else {
                mNewData = false;
                mTxtBigo.setText(mBigo);
                mBtnDelDate.setText(mDeldate);
            }
            mListAdapt.notifyDataSetChanged();
            mLstvMain.setSelection(0);
            dispTotal();

            if (mProgDiag != null) {
                if (mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            startActOnEdit(position);
        }
    };

    /**
     * Deletes one line on the server through sql_ordd_del.php, passing the mode and "ordno,seq";
     * for example, ordno 57 and seq 3 become "57,3". A reply starting with [ok] removes the row at
     * mListCurPos, and any other reply is shown as the error.
     */
    private class DelTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            mProgDiag.show();
        }

        protected String doInBackground(String... strArr) {
            String ordmd = strArr[0] + "," + strArr[1];
            return (WebUtil.getSqlFunc("sql_ordd_del.php",
                    new String[]{String.valueOf(mBizMode), ordmd}));
        }

        protected void onPostExecute(String result) {
            try {
                if (!result.startsWith("[ok]")) {
                    new AlertDialog.Builder(OrdEditAct.this)
                            .setTitle("처리실패")
                            .setMessage(result)
                            .setPositiveButton("확인", null)
                            .show();
                } else {
                    succedDel();
                }
            } finally {
                if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            }
        }
    }

    /**
     * Runs one SQL statement through WebUtil.getSqlExec. Success is silent; only a reply not
     * starting with [ok] is shown to the user.
     */
    private class SqlExecTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            mProgDiag.show();
        }

        protected String doInBackground(String... sqls) {
            return (WebUtil.getSqlExec(sqls[0]));
        }

        protected void onPostExecute(String result) {
            try {
                if (!result.startsWith("[ok]")) {
                    new AlertDialog.Builder(OrdEditAct.this)
                            .setTitle("처리실패")
                            .setMessage(result)
                            .setPositiveButton("확인", null)
                            .show();
                }
            } finally {
                if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            }
        }
    }


    /**
     * Printer state. initBluetoothConnection sets the adapter, and startWoosimService creates the
     * Woosim manager and service. The handler and the send methods use them later.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private WoosimManager mPrintService;
    private WoosimService mWoosim;

    /**
     * First step of printing after DLG_PRINT. With no adapter, a message is shown. A disabled
     * adapter asks the user to enable it, and setup continues under REQUEST_ENABLE_BT. An enabled
     * adapter goes straight to initPrintSetting.
     */
    private void initBluetoothConnection() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "블루투스를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            initPrintSetting();
        }
    }

    /**
     * Picks the print path from the printer_kind preference. printCont and printLine read
     * mDeviceKind later to format for that kind. The woosim path prints only after the handler
     * receives message 1.
     */
    private void initPrintSetting() {
        mDeviceKind = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("printer_kind", "none");

        if (mDeviceKind.equals("kis2000"))
            startKisService();
        else if (mDeviceKind.equals("woosim"))
            startWoosimService();
        else
            Toast.makeText(this, "영수증 프린터가 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the printer through myapp and prints synchronously with printCont. It then reports the
     * result and closes the printer. A failed open returns without printing.
     */
    private void startKisService() {
        if (myapp.PrinterOpen() == false) return;

        Boolean result = printCont();

        if (result)
            Toast.makeText(getApplicationContext(), getString(R.string.succ_print), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplicationContext(), "인쇄도중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();

        myapp.PrinterClose();
    }

    /**
     * Builds one text entry for the JSON print job. It holds the contents, an alignment name from
     * arValue (0 left, 1 center, 2 right), bold and underline as YES or NO, and the font size and
     * delay as strings.
     */
    private JSONObject createTextContext(String contents, int Alignment, boolean isbold, boolean IsUnderline, int fontSize, int DelayPrint){
        String tmp;
        String[] arValue = {"left", "center", "right", null};

        // alignments above "right" are printed right aligned
        if (Alignment > 2)
            Alignment = 2;
        tmp = arValue[Alignment];

        JSONObject context = new JSONObject();
        try {
            context.put("Attributes.contents", contents);
            context.put("Attributes.alignment", tmp);
            context.put("Attributes.isBold", isbold ? "YES" : "NO");
            context.put("Attributes.isUnderline",IsUnderline ? "YES" : "NO");
            context.put("Attributes.fontSize", Integer.toString(fontSize));
            if (DelayPrint >= 0)
                context.put("Attributes.delayPrint", Integer.toString(DelayPrint));
            else
                context.put("Attributes.delayPrint", "-"+Integer.toString(DelayPrint));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return context;
    }

    // Text is collected in strPrintData; woosim and spp-r215 flush it at each block
    private boolean printCont()
    {
        // For kis2000 the whole receipt is built as one string with the printer's format codes and
        // sent once at the end. For spp-r215 each block becomes a numbered Contents.printText(n)
        // entry in obj, and obj is sent to another app at the end. Order: title and time, issuer,
        // customer, column header, two rows per item, total, signature, then cut or feed.
        JSONObject obj = new JSONObject();
        JSONObject context = new JSONObject();
        // set numbers the JSON entries from 1. Each entry increments it, so the keys stay unique
        // and in print order.
        int set = 1;
        String strPrintData = "";
        // line is 32 dashes, the receipt width that the padded rows below add up to.
        String msg, header, body, footer, line = "--------------------------------";
        double [] tmp = new double[3];

        try
        {
            msg = "주 문 서";

            // Title block: kis2000 wraps it in C_TITLE, and woosim prints it bold, double width
            // and height, centered. spp-r215 adds centered bold entries for the title, then
            // entries for the time and a rule.
            if (mDeviceKind.equals("kis2000")) {
                header = strPrintData + msg;
                strPrintData = strPrintData + myapp.mPrinter.C_TITLE(header + "\n\n");
                strPrintData = strPrintData + "발행일시: " + DateTimeUtil.getNowDateTime() + "\n";
            }else if (mDeviceKind.equals("woosim")){
                printWoosimMsgLine(true, false, false, 2 ,2, 2, msg + "\n");
                printWoosimMsgLine(false, false, false, 1 ,1, 1, "발행일시: "+ DateTimeUtil.getNowDateTime() );
            } else if (mDeviceKind.contains("spp-r215")) {

                context = createTextContext(msg + "\n\n", 1, true, false, 2, 0);
                obj.put("Contents.printText("+set+")", context);
                set++;

                context = createTextContext("발행일시 : " + DateTimeUtil.getNowDateTime(), 0, false, false, 1, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;

                context = createTextContext(line, 0, false, false, 1, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;


            }
            // For kis2000 this appends the printer's rule to the string. For woosim printLine
            // prints the rule at once and appends nothing.
            strPrintData = strPrintData + printLine();

            // Issuer block from myapp. Each row is padded to 32 columns, or to two 16-column
            // halves for paired fields.
            body = PrintUtil.KorLeft(myapp.getOfcName(), 32);
            strPrintData = strPrintData + body + "\n";

            body = PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32);
            strPrintData = strPrintData + body + "\n";

            body  = PrintUtil.KorRPad(myapp.getOfcSn(), 16);
            body += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
            strPrintData = strPrintData + body + "\n";

            body = myapp.getOfcAddr() + "\n";
            strPrintData = strPrintData + body;

            body  = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16);
            body += PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
            strPrintData = strPrintData + body;

            // The issuer block is sent here for woosim. For kis2000 it stays in the string.
            if (mDeviceKind.equals("kis2000")) {
                strPrintData = strPrintData + "\n";
            }else if (mDeviceKind.equals("woosim")){
                printWoosimMsgLine(false, false, false, 1 ,1, 1, strPrintData);
                strPrintData = "";
            }

            strPrintData = strPrintData + printLine();

            if (mDeviceKind.equals("kis2000")) {
                strPrintData = strPrintData + myapp.mPrinter.C_2WC("공급받는자\n");
            }else if (mDeviceKind.equals("woosim")){
                printWoosimMsgLine(false, false, false, 2 ,1, 2, "공급받는자");
            }else if (mDeviceKind.contains("spp-r215")) {
                context = createTextContext("공급받는자", 1, false, false, 2, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;

                context = createTextContext(line, 0, false, false, 1, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;
                strPrintData = "";
            }

            strPrintData = strPrintData + printLine();

            // Customer block built from the mTblCust fields: company name, owner and phone, full
            // address.
            body = PrintUtil.KorLeft(mTblCust.compname, 32);
            strPrintData = strPrintData + body + "\n";

            body  = PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);
            body += PrintUtil.KorLeft(" T:" + mTblCust.telno, 16);
            strPrintData = strPrintData + body + "\n";

            body = mTblCust.getFullAddr();
            strPrintData = strPrintData + body;
            if (mDeviceKind.equals("kis2000")) {
                strPrintData = strPrintData + "\n";
            }else if (mDeviceKind.equals("woosim")){
                printWoosimMsgLine(false, false, false, 1 ,1, 1, strPrintData);
                strPrintData = "";
            }else if (mDeviceKind.contains("spp-r215")) {
                context = createTextContext(strPrintData, 0, false, false, 1, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;

                context = createTextContext(line, 0, false, false, 1, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;
                strPrintData = "";
            }

            strPrintData = strPrintData + printLine();

            if (mDeviceKind.equals("kis2000")) {
                body = "상품명(규격)               단가\n바코드           수량      금액\n";
                strPrintData = strPrintData + myapp.mPrinter.C_BO(body);
            }else if (mDeviceKind.equals("woosim")){
                body = "상품명(규격)               단가\n바코드           수량      금액";
                printWoosimMsgLine(true, false, false, 1 ,1, 1, body);
            }else if (mDeviceKind.contains("spp-r215")) {
                body = strPrintData + "상품명(규격)               단가\n바코드           수량      금액";
                context = createTextContext(body, 0, false, false, 1, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;

                context = createTextContext(line, 0, false, false, 1, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;
                strPrintData = "";
            }
            strPrintData = strPrintData + printLine();

            // Each item takes two rows. The first has number, name with size, and price; the
            // second has barcode, quantity and total. The widths fill the 32-column line: 2 + 1 +
            // 19 + 1 + 9 on the first row and 13 + 1 + 7 + 1 + 10 on the second. Decimal places
            // come from myapp's price, quantity and amount settings.
            for( int i = 0; i < mArrList.size(); i++ ) {
                OrdEditMainItem item = mArrList.get(i);
                body  = String.format("%02d %s %s\n",
                        (i+1),
                        PrintUtil.KorRPad(BizRule.joinPNameNorm(item.prodName, item.prodNorm), 19),
                        PrintUtil.NumPad(item.price, 9, myapp.getPriDecNum()));
                strPrintData = strPrintData + body;

                body = String.format("%s %s %s",
                        PrintUtil.KorRPad(item.barCode, 13),
                        PrintUtil.NumPad(item.qnt, 7, myapp.getQntDecNum()),
                        PrintUtil.NumPad(item.total, 10, myapp.getWonDecNum()));
                strPrintData = strPrintData + body;

                if (mDeviceKind.equals("kis2000")) {
                    strPrintData = strPrintData + "\n";
                }else if (mDeviceKind.equals("woosim")){
                    printWoosimMsgLine(false, false, false, 1 ,1, 1, strPrintData);
                    strPrintData = "";
                }else if (mDeviceKind.contains("spp-r215")) {
                    context = createTextContext(strPrintData, 0, false, false, 1, 0);
                    obj.put("Contents.printText("+ set +")", context);
                    set++;
                    strPrintData = "";
                }


                // Only tmp[2] is used here; it sums the item totals for the total line below.
                tmp[2] += item.total;
            }

            strPrintData = strPrintData + printLine();

            if (mDeviceKind.equals("kis2000")) {
                body = "합계: " + PrintUtil.NumPad(tmp[2], 10, myapp.getWonDecNum()) + "\n";
                strPrintData = strPrintData + myapp.mPrinter.C_2W(body);
            }else if (mDeviceKind.equals("woosim")){
                body = "합계: " + PrintUtil.NumPad(tmp[2], 10, myapp.getWonDecNum());
                printWoosimMsgLine(false, false, false, 2 ,1, 1, body);
            }else if (mDeviceKind.contains("spp-r215")) {
                context = createTextContext(line, 0, false, false, 1, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;

                body = "합계: "+ PrintUtil.NumPad(tmp[2], 10, myapp.getWonDecNum());
                context = createTextContext(body, 0, false, false, 2, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;

                context = createTextContext(line, 0, false, false, 1, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;
                strPrintData = "";
            }

            strPrintData = strPrintData + printLine();

            footer = "\n서명:";
            if (mDeviceKind.equals("kis2000")) {
                footer += "\n\n";
                strPrintData = strPrintData + myapp.mPrinter.C_2W(footer);
            }else if (mDeviceKind.equals("woosim")){
                footer += "\n";
                printWoosimMsgLine(false, false, false, 2 ,1, 1, footer);

            }else if (mDeviceKind.contains("spp-r215")) {
                footer += "\n";
                context = createTextContext(footer, 0, false, false, 2, 0);
                obj.put("Contents.printText("+ set +")", context);
                set++;
                strPrintData = "";
            }
            strPrintData = strPrintData + printLine();

            // kis2000 sends everything at once with a cut code and can report failure. The other
            // kinds end here and the method returns true.
            if (mDeviceKind.equals("kis2000")) {
                strPrintData = strPrintData + myapp.mPrinter.CUT_SPC();
                if (myapp.mPrinter.printText(strPrintData, getApplicationContext()) == false)
                    return false;
            }else if (mDeviceKind.equals("woosim")){
                printWoosimMsgLine(false, false, false, 1 ,1, 1, "\n\n\n");
            }else if (mDeviceKind.contains("spp-r215")) {
                context = createTextContext(line + "\n\n\n" , 0, false, false, 1, 0);
                obj.put("Contents.printText("+ set +")", context);

                // hand the print job to the payment app as a JSON query
                String jsonCont =  "paymentApp://?" + obj.toString();
                // The job travels as the data URI of that app's launch intent, with request code
                // 100. NO_HISTORY keeps the launched activity out of the back stack.
                Intent sendIntent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
                sendIntent.setData(Uri.parse(jsonCont));
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(sendIntent, 100);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Called only after the server deleted the line, so the local row at mListCurPos is removed
     * next.
     */
    private void succedDel() {
        Toast.makeText(getApplicationContext(), getString(R.string.succ_del), Toast.LENGTH_SHORT).show();
        mArrList.remove(mListCurPos);
        mListAdapt.notifyDataSetChanged();
        dispTotal();
    }

    // a list line takes the quantities and amounts of its saved line
    private static void setQuantities(OrdEditMainItem item, TblOrdD sord) {
        item.qnt = sord.qnt;
        item.box_qty = sord.box_qty;
        item.pce_qty = sord.pce_qty;
        item.sup_amt = sord.sup_amt;
        item.vat = sord.vat;
        item.dc = sord.dc;
        item.total = sord.tot_amt;
    }

    /**
     * Recomputes the total from scratch by summing every line's total, so no running sum has to be
     * kept in step. The result is formatted with myapp.getWonFormat.
     */
    private void dispTotal() {
        double total = 0;
        for (int i = 0; i < mArrList.size(); i++) {
            total += mArrList.get(i).total;
        }
        mTxtSaleTot.setText(myapp.getWonFormat(total));
    }

    /**
     * Keeps the customer name field linked to the selected customer. The tag, holding the customer
     * code, is the link.
     */
    private TextWatcher txtCNameWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // a tagged customer name is a confirmed customer; editing it drops the selection
            if (mEdtCName.getTag() == null) return;
            mEdtCName.setTag(null);
            enableLayout(false);
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returns the printer's rule for kis2000. For woosim it prints 32 dashes at once and returns
     * an empty string. For other kinds it returns an empty string and prints nothing.
     */
    private String printLine() {
        String tmp = "";

        if (mDeviceKind.equals("kis2000")) {
            tmp = myapp.mPrinter.LINE1();
        }else if (mDeviceKind.equals("woosim")){
            printWoosimMsgLine(false, false, false, 1 ,1, 1, "--------------------------------");
        }
        return tmp;
    }

    /**
     * Builds one Woosim command block: text style with width and height multipliers, then
     * alignment (1 left, 2 center, 3 right, anything else left), then the text encoded as EUC-KR,
     * then the print command. The block is sent through woosimSendData. If EUC-KR is unavailable,
     * the block goes out without text.
     */
    private void printWoosimMsgLine(boolean isbold, boolean isunderline, boolean isInverse, int widthMulti, int heightMulti, int alignment, String data) {
        byte[] cmd_print;
        // The apache ByteArrayBuffer starts at 1024 bytes and grows when a longer text is
        // appended.
        ByteArrayBuffer wooCMD = new ByteArrayBuffer(1024);
        cmd_print = WoosimCmd.setTextStyle(isbold, isunderline, isInverse, widthMulti, heightMulti);
        wooCMD.append(cmd_print, 0, cmd_print.length);

        cmd_print  = WoosimCmd.printData();

        byte [] align = null;
        switch (alignment){
            case ALIGNMENT_LEFT:
                align = WoosimCmd.setTextAlign(0);
                break;
            case ALIGNMENT_CENTER:
                align = WoosimCmd.setTextAlign(1);
                break;
            case ALIGNMENT_RIGHT:
                align = WoosimCmd.setTextAlign(2);
                break;
            default:
                align = WoosimCmd.setTextAlign(0);
        }


        wooCMD.append(align, 0, align.length);
        try {
            wooCMD.append(data.getBytes("euc-kr"), 0, data.getBytes("euc-kr").length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        wooCMD.append(cmd_print, 0, cmd_print.length);
        woosimSendData(wooCMD.toByteArray());
    }

    /**
     * Creates the manager and service around mWoosimHandler. It then connects to each paired
     * device whose lower-cased name contains mDeviceKind, but only while the manager reports state
     * 0. Printing starts when the handler receives message 1.
     */
    private void startWoosimService() {
        mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
        mWoosim = new WoosimService(mWoosimHandler);

        Set<BluetoothDevice> pairedDevices;
        pairedDevices = mBluetoothAdapter.getBondedDevices();

        for (BluetoothDevice device : pairedDevices) {

            String name = device.getName();

            if (name.toLowerCase().contains(mDeviceKind)) {

                if (mPrintService.getState() == 0) {

                    mPrintService.start();

                    mPrintService.connect(mBluetoothAdapter.getRemoteDevice(device.getAddress()), true);
                }
            }

        }
    }

    /**
     * Writes the init command and then the block, but only when the manager reports state 3 and
     * the block is not empty; otherwise the block is dropped. The 200 ms pause after each block
     * runs on the calling thread.
     */
    private void woosimSendData(byte[] data) {
        final byte[] cmd_init = WoosimCmd.initPrinter();

        if (mPrintService.getState() == 3 && data.length != 0) {
            try {
                mPrintService.write(cmd_init);
                mPrintService.write(data);
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles messages from the Woosim manager and service. 1 prints the order with printCont and
     * stops the manager afterwards. 4 passes the received bytes and their count to WoosimService.
     * 2 shows a connection failure message.
     */
    private Handler mWoosimHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean isprinted = printCont();

                    if (isprinted == true) {
                        mPrintService.stop();
                    }

                    break;
                case 4:
                    mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);
                    break;
                case 2:
                    Toast.makeText(OrdEditAct.this, "우심 단말기 연결에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Writes the picked date as yyyy-MM-dd into the button that opened the picker. The month
     * arrives zero-based, so July arrives as 6 and is written as 07. Picking a delivery date also
     * saves it to the order.
     */
    private DatePickerDialog.OnDateSetListener setToCalendar = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            String date = String.format("%04d-%02d-%02d", i, i1 + 1, i2);
            mBtnDateCall.setText(date);
            if (mBtnDateCall.getId() == R.id.btn_deldate)
                UpdateDeldate();
        }
    };

    /**
     * The button whose picker is open. callDatePicker sets it before the dialog shows, and
     * onDateSet reads it.
     */
    private Button mBtnDateCall;

    /**
     * Reads the year, month and day from positions 0-3, 5-6 and 8-9 of the button text, so the
     * text must be yyyy-MM-dd. An empty button falls back to today's date. The month is made
     * zero-based for DatePickerDialog.
     */
    private void callDatePicker(Button btnDateCall) {
        String date = btnDateCall.getText().toString();
        if (TextUtils.isEmpty(date)) date = DateTimeUtil.getToDay();
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));

        mBtnDateCall = btnDateCall;

        new DatePickerDialog(this, setToCalendar, year, month - 1, day).show();
    }


    /**
     * Saves the delivery date to the master row only once the order exists. Before that, each new
     * line sends the button's date to the add screen as deldate.
     */
    private void UpdateDeldate() {
        String deldate = mBtnDelDate.getText().toString();
        if (mOrdNo > 0) {
            String strSQL = "update " + m_Table_m + " set deliverydate = '"
                    + WebUtil.addSlashes(deldate) + "' where midx = "
                    + String.valueOf(mOrdNo);
            new SqlExecTask().execute(strSQL);
            Toast.makeText(getApplicationContext(), "납기예정일이 변경되었습니다.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Orders lines by joined name and size using the default locale's Collator, so names follow
     * that language's sort rules instead of raw char codes.
     */
    private static final Comparator<OrdEditMainItem> myComparator_pname = new Comparator<OrdEditMainItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(OrdEditMainItem u1, OrdEditMainItem u2) {
            return collator.compare(u1.getJoinPNameNorm(), u2.getJoinPNameNorm());
        }
    };

    /**
     * Sorts mArrList in place and refreshes the list. showMsg decides whether an empty list or a
     * finished sort is reported.
     */
    private void sortMainList(Comparator<OrdEditMainItem> pComparator, boolean showMsg) {
        if (mArrList.size() == 0) {
            if (showMsg) ViewUtil.msgBox(this, "정렬 할 거래내역이 없습니다.");
            return;
        }
        Collections.sort(mArrList, pComparator);
        mListAdapt.notifyDataSetChanged();

        if (showMsg) Toast.makeText(getApplicationContext(), "(상품명 순 정렬완료)", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the HTML sheet to OrderSheet.html at the external storage root and shares it through
     * FileProvider with the authority packageName + ".provider". getUriForFile throws unless the
     * provider's paths cover that file. The subject is the sheet title, and the text is a short
     * issuer summary. The customer's address is preset only when it is not empty.
     */
    private void sendOrderSheetEmail() {
        String orderTitle = (mBizMode == 0 ? "발주서" : "주문서");

        String strItem = "발행일자 : " + mBtnDate.getText().toString() + "\n";
        strItem += "공급자 : " + myapp.getOfcName() + "\n";
        strItem += "사업자번호 : " + myapp.getOfcSn() + "\n";
        strItem += "대표자 : " + myapp.getOfcCeo() + "\n";
        strItem += "연락처 : " + myapp.getOfcTel() + "\n";

        if (!saveHtmlFile(getHtmlTypeOrderSheet())) {
            Toast.makeText(this, "주문서 첨부파일 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), "/OrderSheet.html"));

            Intent it = new Intent(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_SUBJECT, orderTitle);
            it.putExtra(Intent.EXTRA_TEXT, strItem);

            it.putExtra(Intent.EXTRA_STREAM, uri);
            if (!TextUtils.isEmpty(mTblCust.email)) {
                it.putExtra(Intent.EXTRA_EMAIL, new String[]{mTblCust.email});
            }

            it.setType("text/html");
            startActivity(it);
        }
    }

    /**
     * Builds the order sheet as one XHTML string: the title with the order number, the customer
     * block, the issuer table, the total amount, the item table and the memo. Field values are
     * inserted as they are. The quantity and amount sums are computed first because the total
     * amount appears above the items.
     */
    private String getHtmlTypeOrderSheet() {
        double totQnt = 0, totAmt = 0;

        String ordno, orddate, destname, destphone, destfax, destaddr;
        String remarks, bizno, ofcname, ceoname, addr, bizstate, bizitem, phone, fax;

        ordno = String.valueOf(mOrdNo);
        orddate = mBtnDate.getText().toString();

        destname = mTblCust.compname;
        destphone = mTblCust.telno;
        destfax = mTblCust.fax;
        destaddr = mTblCust.addr1;
        if (!TextUtils.isEmpty(mTblCust.addr2)) destaddr += " " + mTblCust.addr2;
        remarks = mTxtBigo.getText().toString();

        bizno = myapp.getOfcSn();
        ofcname = myapp.getOfcName();
        ceoname = myapp.getOfcCeo();
        addr = myapp.getOfcAddr();
        bizstate = myapp.getOfcStatus();
        bizitem = myapp.getOfcItem();
        phone = myapp.getOfcTel();
        fax = myapp.getOfcFax();

        for (int i = 0; i < mArrList.size(); i++) {
            OrdEditMainItem item = mArrList.get(i);
            totQnt += item.qnt;
            totAmt += item.total;
        }

        String strItems = "";

        strItems += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
        strItems += "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
        strItems += "<head>";

        strItems += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        strItems += "<title>Untitled Document</title>";

        strItems += "<style type=\"text/css\">";


        strItems += "html, body, div, ul, ol, li, dl, dt, dd, h1, h2, h3, h4, h5, h6, pre, form, p, blockquote, table, fieldset, th, td, input { margin: 0; padding: 0; }";
        strItems += "h1, h2, h3, h4, h5, h6, pre, code, address, caption, cite, code, em, th { font-size: 12px; font-weight: normal; font-style: normal; }";
        strItems += "dl, ul, ol, li { list-style: none }";
        strItems += "img, fieldset { border: none }";
        strItems += "legend, hr { display: none }";


        strItems += "table { border-collapse: collapse;line-height:1em; }";
        strItems += "td { font-size:12px;text-align:center }";

        strItems += ".taxContainer table {border-collapse: collapse;line-height:1em;}";
        strItems += ".taxContainer caption, .taxContainer th, .taxContainer td, .taxContainer span {font-size:12px;text-align:center;font-family:\"굴림\", Gulim !important;}";
        strItems += ".taxWarp { display:block;margin:0 auto;width:600px;border: 3px solid #5294e0 }";
        strItems += ".taxContainer { position: relative;width:600px; }";
        strItems += ".taxContainer table th { color:#434343;background:#d5e4ff }";
        strItems += ".taxContainer table td { color:#000 }";
        strItems += ".taxContainer table th,";
        strItems += ".taxContainer table td { border-right: 1px solid #5294e0; border-bottom: 1px solid #5294e0 }";
        strItems += ".taxContainer table th.bL,";
        strItems += ".taxContainer table td.bL { border-left: 1px solid #5294e0 }";
        strItems += ".taxContainer table th.Nb,";
        strItems += ".taxContainer table td.Nb { border-bottom: 0 none }";
        strItems += ".taxContainer table th.Nr,";
        strItems += ".taxContainer table td.Nr { border-right: 0 none }";
        strItems += ".taxContainer table td.alignR { padding:3px 3px 0 0;text-align:right }";
        strItems += ".taxContainer table td.alignL { padding:3px 0 0 3px;text-align:left }";

        strItems += ".topSection {position:relative;width:100%;height:40px;line-height:40px;}";
        strItems += ".topSection .title {font-size:18px}";
        strItems += ".topSection .number {position:absolute;top:10px;left:10px;color:#434343;font-size:12px}";

        strItems += ".midSection { width:100%;border-top: 2px solid #5294e0 }";
        strItems += ".midSectionL p,";
        strItems += ".midSectionR th,";
        strItems += ".midSectionR td {padding:3px 0 0;}";

        strItems += ".midSection th span,";
        strItems += ".midSection td span {height:24px;line-height:12px;}";
        strItems += ".midSection td .midSectionL {position:relative;}";
        strItems += ".midSection td .signature {position:absolute;top:46px;left:123px;width:35px;height:35px}";
        strItems += ".midSection td .signature_paper {position:absolute;top:33px;left:263px;width:35px;height:35px}";
        strItems += ".midSection th span.Lh15 {line-height:15px}";
        strItems += ".midSection td span.smallTxt {font-size:11px;vertical-align:middle}";
        strItems += ".midSectionL {text-align:left;padding:0 10px;}";
        strItems += ".midSectionL .receiver {margin:0 0 5px;height:15px;text-align:right;border-bottom:1px solid #5294e0}";
        strItems += ".midSectionL .receiver span {font-size:16px;}";
        strItems += ".midSectionL .text {height:14px;margin:5px 0;}";

        strItems += ".itemSection {width:100%;border-top:2px solid #5294e0}";
        strItems += ".itemSection th,";
        strItems += ".itemSection td {padding:3px 0 0;height:29px;line-height:29px}";
        strItems += ".itemSection th {background:#faf9ff}";

        strItems += ".totalSection { width:100%;border-top:1px solid #5294e0 }";
        strItems += ".totalSection th,";
        strItems += ".totalSection td { padding:3px 0 0;height:16px }";
        strItems += ".totalSection th { background:#faf9ff }";
        strItems += ".totalSection td { font-weight:600; }";

        strItems += ".footerWarp { position:relative;margin:0 3px;padding:5px 0;width:100%;height:13px;font-weight:600 }";
        strItems += ".footerWarp span { color:#5294e0;font-size:12px; }";
        strItems += ".footerWarp .Product { position:absolute;left:0; }";
        strItems += ".footerWarp .Tel { position:absolute;right:0; }";
        strItems += "</style>";
        strItems += "</head>";

        strItems += "<body>";

        strItems += "<div class=\"taxWarp\" style=\"margin:20px 0 0;\">";
        strItems += "<table class=\"taxContainer\">";
        strItems += "<tr>";
        strItems += "<td>";
        strItems += "<div class=\"topSection\">";

        // Purchase and sale sheets differ in the title and in the label of the issuer column.
        if (mBizMode == 0) {
            strItems += "<p class=\"title\"><strong>발&nbsp;&nbsp;&nbsp;주&nbsp;&nbsp;&nbsp;서</strong></p>";
        } else {
            strItems += "<p class=\"title\"><strong>주&nbsp;&nbsp;&nbsp;문&nbsp;&nbsp;&nbsp;서</strong></p>";
        }
        strItems += "<span class=\"number\">No." + ordno + "</span>";

        strItems += "</div>";
        strItems += "</td>";
        strItems += "</tr>";
        strItems += "<tr>";
        strItems += "<td>";
        strItems += "<table class=\"midSection\">";
        strItems += "<tr>";
        strItems += "<td class=\"Nb\">";
        strItems += "<div class=\"midSectionL\" style=\"width: 280px;height:130px;\">";
        strItems += "<p>" + orddate + "</p>";
        strItems += "<p class=\"receiver\"><span>" + destname + "</span> 귀하</p>";
        strItems += "<p>고객전화 : " + destphone + "<p>";
        strItems += "<p>고객팩스 : " + destfax + "<p>";
        strItems += "<p>고객주소 : " + destaddr + "</p>";
        strItems += "<p>접수일자 : " + orddate + "</p>";
        strItems += "</div>";
        strItems += "</td>";
        strItems += "<td class=\"Nb Nr\">";
        strItems += "<table class=\"midSectionR\" style=\"width: 299px;height:150px;\">";
        strItems += "<tr>";
        if (mBizMode == 0) {
            strItems += "<th rowspan=\"5\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br>급<br>받<br>는<br>자</span></th>";
        } else {
            strItems += "<th rowspan=\"5\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br><br>급<br><br>자</span></th>";
        }
        strItems += "<th style=\"width: 43px;\">등록<br>번호</th>";
        strItems += "<td colspan=\"4\" class=\"Nr\"><strong>" + bizno + "</strong></td>";
        strItems += "</tr>";
        strItems += "<tr>";
        strItems += "<th style=\"width: 43px;\">상호</th>";
        strItems += "<td style=\"width: 94px;\">" + ofcname + "</td>";
        strItems += "<th style=\"width: 43px;\">성명</th>";
        strItems += "<td style=\"width: 94px;\" class=\"Nr\">" + ceoname + "</td>";
        strItems += "</tr>";
        strItems += "<tr>";
        strItems += "<th>주소</th>";
        strItems += "<td colspan=\"3\" class=\"Nr alignL\">";
        strItems += "<p>" + addr + "</p>";
        strItems += "</td>";
        strItems += "</tr>";
        strItems += "<tr>";
        strItems += "<th>업태</th>";
        strItems += "<td><span class=\"smallTxt\">" + bizstate + "</span></td>";
        strItems += "<th>종목</th>";
        strItems += "<td><span class=\"smallTxt\" class=\"Nr\">" + bizitem + "</span></td>";
        strItems += "</tr>";
        strItems += "<tr>";
        strItems += "<th class=\"Nb\">전화</th>";
        strItems += "<td class=\"Nb\">" + phone + "</td>";
        strItems += "<th class=\"Nb\">팩스</th>";
        strItems += "<td class=\"Nb Nr\">" + fax + "</td>";
        strItems += "</tr>";
        strItems += "</table>";
        strItems += "</td>";
        strItems += "</tr>";
        strItems += "</table>";
        strItems += "</td>";
        strItems += "</tr>";
        strItems += "<tr>";
        strItems += "<td>";
        strItems += "<table class=\"totalSection\">";
        strItems += "<tr>";
        strItems += "<th class=\"Nb\" style=\"width:119px;height: 32px;\">합계금액</th>";
        strItems += "<td class=\"Nb Nr\">￦ " + myapp.getWonFormat(totAmt) + "</td>";
        strItems += "</tr>";
        strItems += "</table>";
        strItems += "</td>";
        strItems += "</tr>";
        strItems += "<tr>";
        strItems += "<td>";
        strItems += "<table class=\"itemSection\">";
        strItems += "<tr>";
        strItems += "<th style=\"width:23px\">No</th>";
        strItems += "<th style=\"width:195px\">상품명</th>";
        strItems += "<th style=\"width:46px\">규격</th>";
        strItems += "<th style=\"width:32px\">단위</td>";
        strItems += "<th style=\"width:46px\">수량</th>";
        strItems += "<th style=\"width:83px\">단가</th>";
        strItems += "<th style=\"width:83px\">금액</th>";
        strItems += "<th style=\"width:83px\" class=\"Nr\">비고</th>";
        strItems += "</tr>";
        for (int i = 0; i < mArrList.size(); i++) {
            OrdEditMainItem item = mArrList.get(i);

            strItems += "<tr>";
            strItems += "<td>" + String.format("%01d", (i + 1)) + "</td>";
            strItems += "<td>" + item.prodName + "</td>";
            strItems += "<td>" + item.prodNorm + "</td>";
            strItems += "<td>단위</td>";
            strItems += "<td>";

            // A zero quantity, price or total leaves its cell empty.
            if (item.qnt != 0)
                strItems += myapp.getQntFormat(item.qnt);

            strItems += "</td>";

            strItems += "<td class=\"alignR\">";
            if (item.price != 0) {
                strItems += myapp.getPriFormat(item.price);
            }

            strItems += "</td>";

            strItems += "<td class=\"alignR\">";


            if (item.total != 0) {
                strItems += myapp.getWonFormat(item.total);
            }

            strItems += "</td>";
            strItems += "<td class=\"Nr alignR\">";
            strItems += "</td>";
            strItems += "</tr>";
        }
        // pad the item table to at least 10 rows
        if (mArrList.size() < 10) {
            // For example, three lines get seven empty rows, while ten or more lines get none.
            for (int i = mArrList.size(); i < 10; i++) {
                strItems += "<tr>";
                strItems += "<td></td>";
                strItems += "<td></td>";
                strItems += "<td></td>";
                strItems += "<td></td>";
                strItems += "<td></td>";

                strItems += "<td class=\"alignR\"></td>";

                strItems += "<td class=\"alignR\"></td>";

                strItems += "<td class=\"Nr alignR\"></td>";

                strItems += "</tr>";

            }
        }
        // The sum row repeats the totals computed before the table. The quantity goes under the
        // quantity column, and the amount spans the price and amount columns.
        strItems += "<tr>";
        strItems += "<th style=\"width:119px;height: 32px;\" colspan=\"4\" >합계</th>";
        strItems += "<td>" + myapp.getQntFormat(totQnt) + "</td>";
        strItems += "<td colspan=\"2\" class=\"alignR\">" + myapp.getWonFormat(totAmt) + "</td>";
        strItems += "<td class=\"Nr\"></td>";
        strItems += "</tr>";
        strItems += "</table>";
        strItems += "</td>";
        strItems += "</tr>";
        strItems += "<tr>";
        strItems += "<td>";
        strItems += "<table class=\"totalSection\">";
        strItems += "<tr>";
        strItems += "<th class=\"Nb\" style=\"width:39px;height:90px;\">주문<br>메모</th>";
        strItems += "<td class=\"Nr Nb alignL\" colspan=\"9\">";
        strItems += "<p>" + remarks + "</p>";
        strItems += "</td>";
        strItems += "</tr>";
        strItems += "</table>";
        strItems += "</td>";
        strItems += "</tr>";
        strItems += "</table>";
        strItems += "</div>";
        strItems += "<div class=\"footerWarp\">";
        strItems += "<span class=\"Product\">포켓경영</span>";
        strItems += "<span class=\"Tel\">프로그램/용지문의: 샘플소프트(0000-0000)</span>";
        strItems += "</div>";
        strItems += "</body>";
        strItems += "</html>";

        return strItems;
    }


    /**
     * Overwrites OrderSheet.html at the external storage root. getBytes uses the platform default
     * charset, which is UTF-8 on Android and matches the sheet's charset meta. Any IOException
     * gives false.
     */
    private boolean saveHtmlFile(String strFile) {
        boolean result = false;
        try {
            File strExternido = new File(Environment.getExternalStorageDirectory(), "/OrderSheet.html");
            FileOutputStream fos = new FileOutputStream(strExternido);
            fos.write(strFile.getBytes());
            fos.flush();
            fos.close();

            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Copies the current order into the office linked to this customer, as a new order there. The
     * four steps must run in order because each uses fields set by the one before. They find the
     * linked office, find the customer code that stands for this office inside it, copy the master
     * row, then copy the lines under the new master. The first failure stops the chain, and
     * mErrMsg holds the message to show.
     */
    private class OfficeReleaseTask extends AsyncTask<Void, Void, Boolean> {
        String mDealDate, mErrMsg;
        String mBuyCustomerCode, mLoginCustomerCode;
        int mLoginOfficeCode, mSaleOrdNo, mBuyOfficeCode;

        protected void onPreExecute() {

            mErrMsg = "오류! 사업장 수주를 완료하지 못하였습니다.";

            mDealDate = mBtnDate.getText().toString();

            mProgDiag.show();
        }

        protected Boolean doInBackground(Void... empty) {

            mBuyCustomerCode = mTblCust.code;

            mLoginOfficeCode = myapp.getOfcCode();

            if (getBuyOfficeCode() == false) {
                return false;
            }

            if (getLoginCustomerCode() == false) {
                return false;
            }

            if (insertOrderMaster() == false) {
                return false;
            }

            if (insertOrderDetail() == false) {
                return false;
            }

            return true;
        }

        /**
         * Looks up ocode_to in ocustlink for this office and customer, limited to customers of
         * biztype 2 or 0. More than one row is an error. An empty array makes getJSONObject(0)
         * throw, which ends in the catch with its message.
         */
        private boolean getBuyOfficeCode() {

            String strSql = "SELECT a.ocode_to FROM ocustlink a, customer b " +
                    " WHERE a.ccode = b.code " +
                    " AND ocode_from = " + mLoginOfficeCode +
                    " AND ccode = '" + WebUtil.addSlashes(mBuyCustomerCode) + "'" +
                    " AND (b.biztype = 2 OR b.biztype = 0)";

            JSONArray jArr = WebUtil.getJSArraySQL(strSql);

            if (jArr == null) {
                mErrMsg = "오류! 해당 거래처는 사업장 연결이 되어 있지 않습니다.";
                return false;
            }

            if (jArr.length() > 1) {
                mErrMsg = "오류! 해당 거래처에 두 개 이상의 사업장이 연결되었습니다.";
                return false;
            }

            try {
                JSONObject jObj = jArr.getJSONObject(0);
                mBuyOfficeCode = jObj.getInt("ocode_to");
            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }

            return true;
        }

        /**
         * The reverse link: the customer of biztype 2 or 1 through which the linked office points
         * back to this office. The same one-row rule applies.
         */
        private boolean getLoginCustomerCode() {

            String strSql = "SELECT a.ccode " +
                    " FROM ocustlink a, customer b " +
                    " WHERE a.ccode = b.code " +
                    " AND ocode_from = " + mBuyOfficeCode +
                    " AND ocode_to = " + mLoginOfficeCode +
                    " AND (b.biztype = 2 OR b.biztype = 1)";

            JSONArray jArr = WebUtil.getJSArraySQL(strSql);

            if (jArr == null) {
                mErrMsg = "오류! 현재 로그인 사업장이 해당 거래처의 사업장 입/출고에 연결이 되어 있지 않습니다.";
                return false;
            }

            if (jArr.length() > 1) {
                mErrMsg = "오류! 해당 거래처의 사업장 입/출고 연결이 다중으로 되어 있습니다.";
                return false;
            }

            try {
                JSONObject jObj = jArr.getJSONObject(0);
                mLoginCustomerCode = jObj.getString("ccode");
            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }

            return true;
        }

        /**
         * Copies the master row with INSERT ... SELECT. ocode becomes the linked office, ccode the
         * code found above, and input_type 61. The new midx is cut from the server reply after
         * ";id=", and an empty result fails the step.
         */
        private Boolean insertOrderMaster() {
            if (mOrdNo <= 0) {
                ViewUtil.msgBox(OrdEditAct.this, "수주로 넘길 자료가 유효하지 않습니다.\n다시 시도해 주세요.");
                return false;
            }

            String strSql = "INSERT INTO " + m_Table_m +
                    "(`route`, `ordstate`, `ocode`, `ccode`, `orddate`, `deliverydate`, `remarks`, `gcode` " +
                    ", `consignee_name`, `consignee_zipcode`,  `consignee_addr_m`, `consignee_addr_d`, `consignee_telno`, `consignee_hpno`" +
                    ", `transport_msg`, `freight_term` ,`tracking_number`, `data_created`,  `data_creator`, `data_updated`,  `data_updater`" +
                    ", `charge_code`, `input_type`) ";

            strSql += "SELECT `route`, `ordstate`, " + mBuyOfficeCode + ", '" + WebUtil.addSlashes(mLoginCustomerCode) + "'" +
                    ", `orddate`, `deliverydate`, `remarks`, `gcode`" +
                    ", `consignee_name`, `consignee_zipcode`, `consignee_addr_m`, `consignee_addr_d`" +
                    ", `consignee_telno`, `consignee_hpno`, `transport_msg`, `freight_term` " +
                    ", `tracking_number`, `data_created`,  `data_creator`, `data_updated`,  `data_updater`" +
                    ", `charge_code`, 61 FROM " + m_Table_m + " WHERE midx = " + mOrdNo;

            // the server reply carries the new order id after ";id="
            String aId = WebUtil.parseData(WebUtil.getSqlExec(strSql), ";id=", OrdEditAct.this);
            if (aId.equals("")) {
                mErrMsg = "오류! 사업장수주 등록된 주문번호 가져오기에 실패했습니다.";
                return false;
            }

            mSaleOrdNo = Integer.parseInt(aId);

            return true;
        }

        /**
         * Copies every detail row of mOrdNo under mSaleOrdNo with input_type 61. seq, product,
         * amounts and quantity counters are kept. Success is a reply starting with [ok].
         */
        private Boolean insertOrderDetail() {
            if (mOrdNo <= 0) {
                ViewUtil.msgBox(OrdEditAct.this, "수주로 넘길 자료가 유효하지 않습니다.\n다시 시도해 주세요.");
                return false;
            }

            String strSql = "INSERT INTO " + m_Table_d + " (`midx`,  `seq`,  `pcode`,  `pname`,  `pnorm`" +
                    ",  `qty`,  `price` , `sup_amt`, `vat`, `dc`, `tot_amt` , `remarks`, `input_type`" +
                    ", `out_tot_qty`,  `delivery_qty`,  `cancel_qty`, `keep_qtym`, `delay_qty` " +
                    ", `data_created`,  `data_creator`, `data_updated`,  `data_updater`) ";

            strSql += "SELECT " + mSaleOrdNo + ",  `seq`,  `pcode`,  `pname`,  `pnorm`" +
                    ",  `qty`,  `price` , `sup_amt`, `vat`, `dc`, `tot_amt` , `remarks`, 61" +
                    ", `out_tot_qty`,  `delivery_qty`,  `cancel_qty`, `keep_qtym`, `delay_qty` " +
                    ", `data_created`,  `data_creator`, `data_updated`,  `data_updater`" +
                    " FROM " + m_Table_d + " WHERE midx = " + mOrdNo;

            String s = WebUtil.getSqlExec(strSql);

            return s.startsWith("[ok]");
        }

        /**
         * On success the local lines are cleared. On failure mErrMsg is shown; it still holds the
         * general message from onPreExecute when no step set its own.
         */
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null)
                if (mProgDiag.isShowing()) mProgDiag.dismiss();

            if (result == false) {
                Toast.makeText(OrdEditAct.this, mErrMsg, Toast.LENGTH_SHORT).show();
            } else {
                if (mArrList.size() != 0) {
                    mListCurPos = -1;
                    mArrList.clear();
                    mListAdapt.notifyDataSetChanged();
                }
                Toast.makeText(OrdEditAct.this, "사업장 수주 작업을 완료하였습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
