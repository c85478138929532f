/*
 * Adds or edits one detail line of a sale or purchase slip, picked by the bizmode extra (0 uses
 * the buy tables, otherwise the sale tables), in add ('A') or edit ('E') mode. Intent extras or
 * LoadTask fill mTblSaleNew and mTblProd. Text watchers then keep box and piece quantities, price,
 * discount, supply amount, tax and total in step through calcTotal, while PriceTask looks up the
 * customer price in the background. Saving runs a fixed chain of validation, return and
 * credit-limit checks and stock, low-price, special-price and special-discount prompts, ending in
 * SaveTask. Deleting runs DelTask, then removes the slip header once no detail lines remain.
 */
package co.briberix.pockets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.pockets.biz.BizAmtVatTot;
import co.briberix.pockets.biz.BizPrice;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pockets.tbl.TblSale;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditProdAct extends AppCompatActivity {
    /**
     * Request code for the product search screen; onActivityResult checks it before reading the
     * chosen product.
     */
    private final int ACT_FIND_PROD = 0;
    private MyApp myapp;
    private ProgressDialog mProgDiag;
    private SharedPreferences mSharePref;

    /**
     * 'A' adds a line and 'E' edits an existing one; any other value makes initGetIntent fail, and
     * the screen closes.
     */
    private char mSaveMode = ' ';
    /**
     * Line being built and finally sent to the server; intent extras or LoadTask fill it first,
     * and isValidate overwrites it from the fields at save time.
     */
    private TblSale mTblSaleNew = new TblSale();
    /**
     * Snapshot cloned by LoadTask; in edit mode isValidate refuses to save a line that still
     * equals it.
     */
    private TblSale mTblSaleOld = new TblSale();
    private TblCust mTblCust;
    private TblProd mTblProd;

    private Spinner mSpinSlip;
    private TableRow mSlipRow;
    private EditText mEdtPName;
    private EditText mEdtPNorm;
    private EditText mEdtBoxQnt;
    private EditText mEdtPiceQnt;
    private EditText mEdtQnt;
    private EditText mEdtPrice;
    private TextView mTxtPriceName;
    private EditText mEdtAmt;
    private EditText mEdtTax;
    private EditText mEdtDc;
    private EditText mEdtTot;
    private EditText mEdtBigo;

    private int mSeq;
    /**
     * Customer balance passed by the caller; in edit mode LoadTask subtracts the loaded line's
     * total so the credit-limit check in saveDb does not count that line twice.
     */
    private double mBalance;
    private int mTaxType;
    private boolean m_TaxYn;
    private boolean m_ReceiptYn;

    /**
     * Until this is true every text watcher returns at once, so fields can be filled by code
     * without recalculating or clearing the product tag.
     */
    private boolean mIsLoaded = false;
    /**
     * Turned off while calcTotal writes a discounted price into the price field, so
     * txtPriceWatcher does not take that write as a price change.
     */
    private boolean mIsPriceChange = true;
    /**
     * Becomes 1 after the first price-field change reaches txtPriceWatcher; calcTotal folds a
     * customer or category discount into the unit price only while it is still 0.
     */
    private int mIsPriceCont = 0;

    /**
     * Set by txtPriceWatcher and cleared after each price write made by code; when still true at
     * save time it triggers the special-price prompt and the stored-price update in SaveTask.
     */
    private boolean mPriceChanged;
    /**
     * Set by txtDcWatcher and cleared after each discount write made by code, so only a discount
     * typed by the user counts as changed.
     */
    private boolean mDcChanged;
    /**
     * Flag sum sent in arrParams[19] of SaveTask: 1 is added when the price is marked as a special
     * price, 2 when the discount is marked as a special discount, so 3 means both.
     */
    private int mPDChangedType;

    /**
     * Set in SaveTask.onPreExecute and reset in its onPostExecute; saveDb refuses a second save
     * while it is true.
     */
    private boolean isSaveTaskRunning = false;
    private int mPrevPosition;
    /**
     * When true, the end of PriceTask calls saveDb by itself and succedSave skips its success
     * toast.
     */
    private boolean mIsAutoSaveMode;

    /**
     * 0 selects purchase tables and the customer's buy discount rate and price number; 1 selects
     * the sale ones.
     */
    private int mBizMode = 1;
    private String mTblName_Mast = "sale_m";
    private String mTblName_Det = "sale_d";

    /**
     * Kind reported by BizPrice after the last price lookup; 1 marks a special price, which limits
     * customer and category discounts in calcTotal and triggers SetChangeNoPrice when the user
     * declines the special-price prompt.
     */
    private int mPriceKind = 0;

    /**
     * The same-existed fields hold an existing line for the same product found by the caller;
     * SaveTask adds this entry's quantities and amounts onto it and saves it through the edit
     * script instead of inserting a new line.
     */
    Boolean mIsSameExisted = false;
    String mSameExistedCode = null;
    int mSameExistedSeq = 0;
    double mSameExistedQnt = 0;
    double mSameExistedBox = 0;
    double mSameExistedPice = 0;
    double mSameExistedAmt = 0;
    double mSameExistedTax = 0;
    double mSameExistedDc = 0;
    double mSameExistedTotal = 0;
    String mSameExistedBigo = null;
    private String mSameExistedCode2 = null;

    /**
     * Customer discount rate for the product's category, set by setPclsDc; used as a percentage of
     * the amount only when the customer has no discount rate of its own.
     */
    private double mPclsdc;
    /**
     * Special discount from setSpecialDc, either an amount per unit or a percentage depending on
     * myapp.isSpecialDcInputType; 0 when none applies.
     */
    private double mSpecialdc;
    /**
     * Set to false right after an untouched original sale line is shown for a return, so the next
     * calcTotal call keeps those figures and sets the flag back to true.
     */
    private boolean mCaleYn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sale_edit_prod);
        initActivityCommon();

        // Missing or invalid extras close the screen before the toolbar and the drawable listener
        // are set up.
        if (initGetIntent() == false) {
            finish(); return;
        }
        setSupportActionBar(findViewById(R.id.toolbar));

        // Tapping the right-hand drawable of the product name field opens the product search.
        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes the screen whenever the application holds no employee code, since saves send that
        // code as the data writer.
        if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    private void initActivityCommon() {
        myapp = ((MyApp)getApplication());
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One progress dialog is shared by LoadTask, PriceTask, SaveTask, DelTask and
        // DelTask_Mask.
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    private void initViews() {
        mSpinSlip = findViewById(R.id.spin_slip);
        // The slip type spinner only shows the type; it stays disabled, and the type comes from
        // the intent or the loaded line.
        myapp.setAdaptSlipTypes(mSpinSlip,this);
        mSpinSlip.setEnabled(false);
        mSlipRow = findViewById(R.id.Slip_Row);

        mEdtPName = findViewById(R.id.txt_prod_name);
        mEdtPName.addTextChangedListener(txtPNameWatcher);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);

        mEdtPNorm = findViewById(R.id.txt_prod_norm);
        mEdtBoxQnt = findViewById(R.id.txt_boxqnt);
        mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
        mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);

        mEdtPiceQnt = findViewById(R.id.txt_piceqnt);
        mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
        mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);

        mEdtQnt = findViewById(R.id.txt_qnt);
        mEdtPrice = findViewById(R.id.txt_price);
        mEdtPrice.addTextChangedListener(txtPriceWatcher);
        mEdtPrice.setOnEditorActionListener(mEditorActionListener);

        // Without the price-modify permission the price field stays disabled, so the price comes
        // only from the lookup.
        if(!myapp.newAuthz.GetValue("(PDA)BuySalePriceModify", 0)) {
            mEdtPrice.setEnabled(false);
        }


        mTxtPriceName = findViewById(R.id.txt_price_name);
        mEdtAmt = findViewById(R.id.txt_amt);
        mEdtTax = findViewById(R.id.txt_tax);

        mEdtDc = findViewById(R.id.txt_dc);
        mEdtDc.addTextChangedListener(txtDcWatcher);
        mEdtDc.setOnEditorActionListener(mEditorActionListener);

        mEdtTot = findViewById(R.id.txt_total);
        mEdtBigo = findViewById(R.id.txt_bigo);

        // Decimal input is switched on only when the app is set to use decimal places; pieces and
        // discount also accept a sign because return lines are negative, while box quantity is
        // always parsed with zero decimals.
        if(myapp.getQntDecNum() > 0) {
            mEdtPiceQnt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        if(myapp.getPriDecNum() > 0) {
            mEdtPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if(myapp.getWonDecNum() > 0) {
            mEdtDc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        // -1 means no line has been loaded yet; LoadTask.onPostExecute sets both from the loaded
        // line.
        mSeq = -1;
        mTaxType = -1;

        mEdtPiceQnt.requestFocus();
    }

    /**
     * Reads the intent into mTblSaleNew and prepares the screen for add or edit mode; on a missing
     * required extra it shows a toast and returns false, and onCreate then closes the screen.
     */
    private boolean initGetIntent() {
        final Intent intent = getIntent();

        // Merge state is reset first, so only extras of this intent can turn merging on.
        mIsSameExisted = false;
        mSameExistedCode = null;
        mSameExistedSeq = 0;
        mSameExistedQnt = 0;
        mSameExistedBox = 0;
        mSameExistedPice = 0;
        mSameExistedAmt = 0;
        mSameExistedTax = 0;
        mSameExistedDc = 0;
        mSameExistedTotal = 0;
        mSameExistedBigo = null;
        mSameExistedCode2 = null;
        mIsAutoSaveMode = false;

        mBizMode = intent.getIntExtra("bizmode", 1);
        // Purchase mode switches the header and detail tables used by LoadTask and DelTask_Mask
        // and hides the slip type row.
        if (mBizMode == 0) {
            mTblName_Mast = "buy_m";
            mTblName_Det = "buy_d";

            mSlipRow.setVisibility(View.GONE);
        }

        final String dealdate = intent.getStringExtra("dealdate");
        // A missing deal date is rejected, as is the zero placeholder date.
        if (dealdate == null || dealdate.equals("0000-00-00")) {
            Toast.makeText(getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        }
        mTblSaleNew.dealdate = dealdate;

        mTblCust = intent.getExtras().getParcelable("tblcust");
        if (mTblCust == null) {
            Toast.makeText(getApplicationContext(), "거래처 정보가 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        }
        // The customer code on the line comes from the parcelable customer; its tax mode and
        // discount rates are read again later by calcTotal.
        mTblSaleNew.ccode = mTblCust.code;

        // Defaults when absent: balance 0, no tax invoice issued, no receipt issued.
        mBalance = intent.getDoubleExtra("balance", 0d);
        m_TaxYn = intent.getBooleanExtra("taxyn", false);
        m_ReceiptYn = intent.getBooleanExtra("receiptyn", false);
        mSaveMode = intent.getCharExtra("saveMode", ' ');
        switch (mSaveMode) {
            case 'A':
                if (mBizMode == 0) {
                    setTitle(getTitle() + " - 매입내역 등록");
                } else {
                    setTitle(getTitle() + " - 매출내역 등록");
                }

                // Add mode needs a warehouse code; the header midx defaults to -1 and the seq to 0
                // when the caller gives none.
                String scd = intent.getStringExtra("scode");
                if (scd == null) {
                    Toast.makeText(getApplicationContext(), "창고 코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
                    return false;
                }
                mTblSaleNew.scode = Integer.parseInt(scd);
                mTblSaleNew.code = String.valueOf(intent.getIntExtra("midx", -1));
                mTblSaleNew.seq = intent.getIntExtra("seq", 0);

                // Auto-save is on when either the intent or the sale_autosave preference asks for
                // it.
                mIsAutoSaveMode = intent.getBooleanExtra("is_autosave", false);
                if (!mIsAutoSaveMode) {
                    mIsAutoSaveMode = mSharePref.getBoolean("sale_autosave", false);
                }

                // The slip type arrives as a string extra and is parsed to an int.
                mTblSaleNew.slip_type = Integer.parseInt(intent.getStringExtra("slip_type"));
                mTblSaleNew.slip_type_name = intent.getStringExtra("slip_type_name");
                mTblSaleNew.biz_type = mBizMode;

                ViewUtil.setSpinSelectByCode(mSpinSlip, String.valueOf(mTblSaleNew.slip_type));

                mTblProd = intent.getExtras().getParcelable("tblprod");
                if (mTblProd != null) {
                    // For slip types 10 and 11, which the messages treat as return or disposal,
                    // the origin slip number and seq, tax type and warehouse come from the
                    // original sale line carried in the product, and both origin numbers must be
                    // non-zero.
                    if (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11) {
                        if (!TextUtils.isEmpty(mTblProd.sale_midx)) {
                            mTblSaleNew.origin_midx = Integer.parseInt(mTblProd.sale_midx);
                        } else {
                            mTblSaleNew.origin_midx = 0;
                        }

                        if (!TextUtils.isEmpty(mTblProd.sale_seq)) {
                            mTblSaleNew.origin_seq = Integer.parseInt(mTblProd.sale_seq);
                        } else {
                            mTblSaleNew.origin_seq = 0;
                        }
                        mTblSaleNew.tax_type = mTblProd.sale_taxtype;
                        mTblSaleNew.scode = mTblProd.sale_scode;

                        if (mTblSaleNew.origin_midx == 0 || mTblSaleNew.origin_seq == 0) {
                            Toast.makeText(getApplicationContext(), "반품/폐기시 원전표번호가 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
                            return false;
                        }
                    } else {
                        mTblSaleNew.tax_type = mTblProd.taxmode;
                    }

                    // A product handed in by the caller cannot be changed on this screen.
                    ViewUtil.setEnabled(mEdtPName, false);
                    // bSetQnt is true because the watchers are still inert here (mIsLoaded is
                    // false), so DispProdInfo must write the total quantity itself.
                    DispProdInfo(intent.getIntExtra("barcodetype", 0), true);

                    // Merging locks the price and discount fields, so only the quantity of the
                    // entry can be changed.
                    mIsSameExisted = intent.getBooleanExtra("is_same_existed", false);
                    if (mIsSameExisted) {
                        mSameExistedCode = intent.getStringExtra("existed_code");
                        mSameExistedSeq = intent.getIntExtra("existed_seq", 0);
                        mSameExistedQnt = intent.getDoubleExtra("existed_qnt", 0);
                        mSameExistedBox = intent.getDoubleExtra("existed_box", 0);
                        mSameExistedPice = intent.getDoubleExtra("existed_pice", 0);
                        mSameExistedAmt = intent.getDoubleExtra("existed_amt", 0);
                        mSameExistedTax = intent.getDoubleExtra("existed_tax", 0);
                        mSameExistedDc = intent.getDoubleExtra("existed_dc", 0);
                        mSameExistedTotal = intent.getDoubleExtra("existed_total", 0);
                        mSameExistedCode2 = intent.getStringExtra("existed_code2");
                        ViewUtil.setEnabled(mEdtPrice, false);
                        ViewUtil.setEnabled(mEdtDc, false);
                    }
                } else {
                    // A return or disposal line cannot be started without a product that carries
                    // the original line.
                    if (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11) {
                        Toast.makeText(getApplicationContext(), "반품/폐기시 원전표번호가 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
                // From here the watchers react, so the price later written by PriceTask runs
                // through calcTotal.
                mIsLoaded = true;
                // A new line carries an empty tax invoice number.
                mTblSaleNew.taxlistno = "";

                break;
            case 'E':
                if (mBizMode == 0) {
                    setTitle(getTitle() + " - 매입내역 수정");
                } else {
                    setTitle(getTitle() + " - 매출내역 수정");
                }

                // Edit mode shows the delete button and needs both the slip code and a non-zero
                // seq before LoadTask reads the line.
                Button delBtn = findViewById(R.id.btn_del);
                delBtn.setVisibility(View.VISIBLE);

                final String salecd = intent.getStringExtra("salecode");
                if (salecd == null) {
                    Toast.makeText(getApplicationContext(), "전표코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
                    return false;
                }
                mTblSaleNew.code = salecd;
                mTblSaleNew.seq = intent.getIntExtra("seq", 0);

                if (mTblSaleNew.seq == 0) {
                    Toast.makeText(getApplicationContext(), "전표코드(시퀀스) 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
                    return false;
                }
                // The fields are filled in LoadTask.onPostExecute; until then mIsLoaded stays
                // false.
                LoadTask task = new LoadTask();
                task.execute();

                break;
            default:
                Toast.makeText(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
                return false;
        }

        // Slip types 20, 21 and 22 always carry zero amounts, so price and discount cannot be
        // edited for them.
        if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
            ViewUtil.setEnabled(mEdtPrice, false);
            ViewUtil.setEnabled(mEdtDc, false);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search leaves the current product unchanged.
        if (resultCode == Activity.RESULT_CANCELED) return;

        if (requestCode == ACT_FIND_PROD) {
            // bSetQnt is false here: mIsLoaded is already true, so the quantity watcher fills the
            // total when DispProdInfo writes box and piece quantities.
            mTblProd = data.getExtras().getParcelable("tblprod");
            DispProdInfo(data.getIntExtra("barcodetype", 0), false);
        }
    }


    /**
     * Shows mTblProd and fills default quantities, then starts the price lookup; return slips get
     * negated quantities from the original sale, other slips get box and piece defaults from the
     * barcode type and preferences.
     */
    private void DispProdInfo(int iBarcodeType, Boolean bSetQnt) {
        mTblSaleNew.set_type = mTblProd.bmanage;
        // The tag is cleared before the name is written so txtPNameWatcher, which returns when the
        // tag is null, does not blank the norm; the product code then goes into the tag, which
        // isValidate reads as the product code.
        mEdtPName.setTag(null);
        mEdtPName.setText(mTblProd.name);
        mEdtPName.setTag(mTblProd.code);
        mEdtPNorm.setText(mTblProd.norm);

        if (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11) {
            double fQty = mTblProd.sale_qty;
            double fRQty = mTblProd.sale_rqty;
            double fBQty = mTblProd.sale_bqty;
            double fPQty = mTblProd.sale_pqty;
            // Remaining quantity is what the original line sold minus what other returns already
            // took; sold 10 with 4 returned elsewhere leaves 6.
            double fRemainQty = fQty - fRQty;
            double fPrice = mTblProd.sale_price;
            double fAmt = mTblProd.sale_supamt;
            double fTax = mTblProd.sale_vat;
            double fDC = mTblProd.sale_dc;
            double fTot = mTblProd.sale_tot;

            // The price stays positive while quantities and amounts are negated. mCaleYn is
            // cleared after exePriceTask starts, so the recalculation set off by the looked-up
            // price keeps these original figures.
            if (fQty == fRemainQty) {//반품된 수량이 없으면 원매출 내역 전체를 (-)로 표시
                exePriceTask();
                mCaleYn = false;

                // Zero is passed as 0 instead of multiplied, because 0.0 * -1 gives negative zero
                // in Java.
                mEdtQnt.setText(myapp.getQntFormat(fQty == 0 ? 0 : fQty * -1));
                mEdtBoxQnt.setText(myapp.getQntFormat(fBQty == 0 ? 0 : fBQty * -1));
                mEdtPiceQnt.setText(myapp.getQntFormat(fPQty == 0 ? 0 : fPQty * -1));
                mEdtPrice.setText(myapp.getWonFormat(fPrice == 0 ? 0 : fPrice));
                mEdtAmt.setText(myapp.getWonFormat(fAmt == 0 ? 0 : fAmt * -1));
                mEdtTax.setText(myapp.getWonFormat(fTax == 0 ? 0 : fTax * -1));
                mEdtDc.setText(myapp.getWonFormat(fDC == 0 ? 0 : fDC * -1));
                mEdtTot.setText(myapp.getWonFormat(fTot == 0 ? 0 : fTot * -1));
            } else {
                // Only the remaining quantity is offered, negated, in the total and piece fields
                // (6 left becomes -6); amounts are left for calcTotal.
                exePriceTask();

                mEdtQnt.setText(myapp.getQntFormat(fRemainQty == 0 ? 0 : fRemainQty * -1));
                mEdtPiceQnt.setText(myapp.getQntFormat(fRemainQty == 0 ? 0 : fRemainQty * -1));
                mEdtPrice.setText(myapp.getWonFormat(fPrice == 0 ? 0 : fPrice));
            }

            // Box entry is disabled when the pack size is below 1; either way focus goes to the
            // piece field.
            if (mTblProd.packqnt >= 1) {
                mEdtPiceQnt.selectAll();
                mEdtPiceQnt.requestFocus();
            } else {
                ViewUtil.setEnabled(mEdtBoxQnt, false);

                mEdtPiceQnt.selectAll();
                mEdtPiceQnt.requestFocus();
            }
        } else {
            // sale_qty_empty 옵션에 따라 기본수량을 빈칸으로 표시할 수 있음(빈칸으로 표시시 수량값 입력)

            double dPicelQty = mSharePref.getBoolean("sale_qty_empty", false) ? 0 : 1;
            double dBoxQty = 1;
            double dTotalQty = 0;
            boolean bFocusBox = false;

            // sale_multiprod_input 옵션 사용 시 상품에 지정된 수량을 기본수량으로 사용
            if(mSharePref.getBoolean("sale_multiprod_input", false))
                dPicelQty = mTblProd.amount;

            // With a pack size the barcode type decides: 1 gives one piece and no box, 2 gives one
            // box with focus on it, and any other type follows the preferences. With default
            // quantity 1 and neither multi-input nor piece focus set, that yields box 1 and pieces
            // 0.
            if (mTblProd.packqnt >= 1) {

                switch (iBarcodeType) {
                    case 1:
                        dPicelQty = 1;
                        dBoxQty = 0;
                        break;
                    case 2:
                        dPicelQty = 0;
                        bFocusBox = true;
                        break;
                    default:
                        // With multi-product input the box default comes from the product's
                        // sale_bqty.
                        if(mSharePref.getBoolean("sale_multiprod_input", false))
                            dBoxQty = mTblProd.sale_bqty;
                        else {
                            if (mSharePref.getBoolean("sale_pice_focus", false)) {
                                dBoxQty = 0;
                            } else {
                                dBoxQty = dPicelQty;
                                dPicelQty = 0;
                                bFocusBox = true;
                            }
                        }
                        break;
                }
            } else {
                ViewUtil.setEnabled(mEdtBoxQnt, false);
                dBoxQty = 0;
            }

            // Zero quantities are shown as empty fields rather than 0.
            if (dBoxQty == 0)
                mEdtBoxQnt.setText("");
            else
                mEdtBoxQnt.setText(myapp.getQntFormat(dBoxQty));


            if (dPicelQty == 0)
                mEdtPiceQnt.setText("");
            else
                mEdtPiceQnt.setText(myapp.getQntFormat(dPicelQty));

            if (bSetQnt) {
                // Total is box times pack size plus pieces; pack size 12, one box and no pieces
                // give 12.
                dTotalQty = (dBoxQty * mTblProd.packqnt) + dPicelQty;
                mEdtQnt.setText(myapp.getQntFormat(dTotalQty));
            }

            if (bFocusBox) {
                mEdtBoxQnt.selectAll();
                mEdtBoxQnt.requestFocus();
            } else {
                mEdtPiceQnt.selectAll();
                mEdtPiceQnt.requestFocus();
            }

            // The lookup starts after the quantities are set, so the recalculation triggered by
            // its price write uses them.
            exePriceTask();
        }
    }

    /**
     * Click handler for the save, delete and product search buttons.
     */
    public void mOnClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveDb();
                break;
            case R.id.btn_del: {
                boolean bDeleteAuth = false;        // 전표삭제 권한 : 기본값 거부한다.
                boolean bDeleteAuth_Closed = false;        // 마감날짜 입력한 전표삭제 권한 : 기본값 거부한다.
                if (mBizMode == 0) {
                    bDeleteAuth = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 3);      // 3번위치 (전표삭제)
                } else {
                    bDeleteAuth = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 3);      // 3번위치 (전표삭제)
                    bDeleteAuth_Closed = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);      // 0번위치 (마감날짜 편집 권한)
                }

                // 권한이 없는 경우는 알리고 종료한다.
                if (!bDeleteAuth)
                {
                    ViewUtil.msgBox(this, "전표 삭제 권한이 없습니다.");
                    return;
                }


                // An issued tax invoice blocks deletion outright; for sales, a slip with the
                // receipt flag set also needs the closed-date edit permission. Only the first
                // failing rule is reported.
                boolean canDelete = true;
                if (m_TaxYn) {
                    ViewUtil.msgBox(this, "(세금)계산서가 발행된 전표는 삭제를 할 수 없습니다.");
                    canDelete = false;
                }
                if (canDelete && mBizMode == 1 && m_ReceiptYn && !bDeleteAuth_Closed) {
                    ViewUtil.msgBox(this, "명세서 발행 된 자료를 삭제할 권한이 없습니다.");
                    canDelete = false;
                }
                if (canDelete == false)
                    return;

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("삭제");
                alert.setMessage("정말 삭제하시겠습니까?");
                alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The delete script identifies the line as "midx,seq".
                        new DelTask().execute(mTblSaleNew.code + "," + String.valueOf(mTblSaleNew.seq));
                    }
                });
                alert.setNegativeButton("아니오", null);
                alert.show();
            }
            break;
            case R.id.btn_find_prod:
                startActOnFindProd();
                break;
        }
    }

    /**
     * Opens product search, passing the typed text only while no product is chosen (tag null);
     * REORDER_TO_FRONT brings an existing search screen forward instead of stacking another.
     */
    private void startActOnFindProd() {
        Intent intent = new Intent(this, ProdFindAct.class);
        if(mEdtPName.getTag() == null) {
            intent.putExtra("input_str", mEdtPName.getText().toString());
        }
        intent.putExtra("get_fulldata", true);
        intent.putExtra("bizmode", mBizMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, ACT_FIND_PROD);
    }

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // actionId 0 is EditorInfo.IME_ACTION_UNSPECIFIED; any other IME action searches from
            // the name field or saves from the quantity and price fields. Returning false lets the
            // default action handling run as well.
            if(actionId > 0) {
                switch (v.getId()) {
                    case R.id.txt_prod_name:
                        startActOnFindProd();
                        break;
                    case R.id.txt_boxqnt:
                    case R.id.txt_piceqnt:
                    case R.id.txt_price:
                        saveDb();
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Recomputes supply amount, tax, discount and total from quantity times price and writes them
     * to the fields. Discount sources are tried in order: special discount, then the customer
     * rate, then the category rate, with the last two skipped for a special price unless a
     * preference allows them. BizAmtVatTot then splits the discounted amount using the customer
     * and product tax modes.
     */
    private void calcTotal() {
        if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
            // 해당 전표구분은 금액을 모두 0으로 처리한다.
            mEdtAmt.setText(myapp.getWonFormat(0));
            mEdtTax.setText(myapp.getWonFormat(0));
            mEdtDc.setText(myapp.getWonFormat(0));
            mDcChanged = false;
            mEdtTot.setText(myapp.getWonFormat(0));
		} else {

			// 원매출 내역을 그대로 표시한 직후에는 한 번 재계산을 건너뛴다.
			if(mCaleYn == false) {
				mCaleYn = true;
				return;
			}

            final double dQty = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
            final double dPrice = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
            // For example quantity 10 at price 1000 gives amt 10000.
            double amt = dQty * dPrice;
            double buyCusDc = 0d;
            if (mBizMode == 0) {
                buyCusDc = mTblCust.buyDcrate;
            } else {
                buyCusDc = mTblCust.saleDcrate;
            }

            double specialDc = mSpecialdc; // 특별DC (설정에 따라 금액 또는 비율)
            // A percentage special discount becomes an amount here, so rate 3 on 10000 gives 300;
            // an amount-type special discount is per unit and is multiplied by quantity below.
            if (!myapp.isSpecialDcInputType())
                specialDc = MathUtil.roundDouble((specialDc / 100) * amt, 0);

            double supAmt = 0d;
            double tax = 0d;
            double tot = amt;
            double dc = 0d;
            if (specialDc != 0d) {
                // Amount type: 50 per unit times 10 gives 500; the percentage case already holds
                // the amount.
                dc = myapp.isSpecialDcInputType() ? (specialDc * dQty) : specialDc;
                if (dc != 0d) {
                    BizAmtVatTot bat = new BizAmtVatTot(amt - dc, mTblCust.taxmode, mTblProd.taxmode);
                    supAmt = bat.getAmt();
                    tax = bat.getTax();
                    tot = bat.getTot();
                } else if (amt != 0d) {
                    BizAmtVatTot bat = new BizAmtVatTot(amt, mTblCust.taxmode, mTblProd.taxmode);
                    supAmt = bat.getAmt();
                    tax = bat.getTax();
                    tot = bat.getTot();
                }
            } else {
                // 특별단가가 적용된 경우는 설정에 따라서만 거래처/분류 할인을 적용
                if (mPriceKind != 1 || mSharePref.getBoolean("sale_specialprice_custdc", false)) {
                    // The customer's own rate wins over the category rate; rate 5 on 10000 gives a
                    // discount of 500.
                    if (buyCusDc != 0d) {
                        dc = MathUtil.roundDouble(buyCusDc * amt / 100, 0);
                    } else if (mPclsdc != 0d) {
                        dc = MathUtil.roundDouble(mPclsdc * amt / 100, 0);
                    }
                }

                if (dc != 0d) {
                    // With isUseCustDcToPrice the discount stays separate: 10000 − 500 = 9500 goes
                    // into BizAmtVatTot and the discount field shows 500.
                    if (myapp.isUseCustDcToPrice()) {
                        BizAmtVatTot bat = new BizAmtVatTot(amt - dc, mTblCust.taxmode, mTblProd.taxmode);
                        supAmt = bat.getAmt();
                        tax = bat.getTax();
                        tot = bat.getTot();
                    } else {
                        // Otherwise the discount is folded into the unit price, but only before
                        // the first price change has been counted: 1000 − 500 / 10 = 950, amount
                        // 10 × 950. The price is written with mIsPriceChange off so
                        // txtPriceWatcher ignores it.
                        if (mIsPriceCont == 0) {
                            double price = dPrice - dc / dQty;
                            BizAmtVatTot bat = new BizAmtVatTot(dQty * price, mTblCust.taxmode, mTblProd.taxmode);
                            supAmt = bat.getAmt();
                            tax = bat.getTax();
                            tot = bat.getTot();

                            mIsPriceChange = false;
                            mEdtPrice.setText(myapp.getWonFormat(price));
                            mIsPriceChange = true;
                        }
                        // The discount field shows 0 in this mode, whether or not the price was
                        // rewritten.
                        dc = 0d;
                    }
                } else if (amt != 0d) {
                    BizAmtVatTot bat = new BizAmtVatTot(amt, mTblCust.taxmode, mTblProd.taxmode);
                    supAmt = bat.getAmt();
                    tax = bat.getTax();
                    tot = bat.getTot();
                }
            }

            mEdtAmt.setText(myapp.getWonFormat(supAmt));
            mEdtTax.setText(myapp.getWonFormat(tax));
            mEdtDc.setText(myapp.getWonFormat(dc));
            // Writing the discount fires txtDcWatcher, which sets mDcChanged and recomputes the
            // other fields, so the flag is cleared here and the total written next wins.
            mDcChanged = false;
            mEdtTot.setText(myapp.getWonFormat(tot));
        }
    }

    /**
     * Editing the name after a product was chosen drops its code tag and norm, so the user must
     * search again before isValidate accepts the line.
     */
    private TextWatcher txtPNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mIsLoaded) return;

            if (mEdtPName.getTag() == null) return;

            mEdtPName.setTag(null);
            mEdtPNorm.setText(null);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher txtQntWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Box quantity is parsed with no decimals; total is box times pack size plus pieces,
            // so 2 × 12 + 3 gives 27, and amounts are recomputed. mEdtQnt has no watcher, so
            // writing it does not loop.
            if (!mIsLoaded) return;
            if (mTblProd == null) return;

            double dBoxQty = ViewUtil.parseDouble(mEdtBoxQnt, 0);
            double dPicelQty = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
            double dTotQty = (dBoxQty * mTblProd.packqnt) + dPicelQty;
            mEdtQnt.setText(myapp.getQntFormat(dTotQty));
            calcTotal();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher txtPriceWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mIsLoaded) return;
            if (mTblProd == null) return;

            // Writes made by calcTotal are skipped; every other write, PriceTask's included,
            // counts as a change until that writer clears mPriceChanged.
            if (!mIsPriceChange) return;

            mPriceChanged = true;
            calcTotal();
            // Only the first change is counted; later calcTotal calls no longer fold the discount
            // into the price.
            if (mIsPriceCont == 0) mIsPriceCont++;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher txtDcWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mIsLoaded) return;
            if (mTblProd == null) return;

            // A typed discount keeps its value and the other amounts follow price times quantity
            // minus discount, so 10 × 1000 − 700 gives 9300 before the tax split. The discount
            // field itself is not rewritten, so this watcher does not re-enter.
            mDcChanged = true;

            final double dQty = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
            final double dPrice = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
            final double dDc = ViewUtil.parseDouble(mEdtDc, myapp.getWonDecNum());

            final double dAmt = (dPrice * dQty) - dDc;
            final BizAmtVatTot amtVatTot = new BizAmtVatTot(dAmt, mTblCust.taxmode, mTblProd.taxmode);

            final double dSupAmt = amtVatTot.getAmt();
            final double dVat = amtVatTot.getTax();
            final double dTot = amtVatTot.getTot();

            mEdtAmt.setText(myapp.getWonFormat(dSupAmt));
            mEdtTax.setText(myapp.getWonFormat(dVat));
            mEdtTot.setText(myapp.getWonFormat(dTot));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Loads the special discount for this customer, product and business mode; it runs on the
     * background threads of LoadTask and PriceTask. Only the row with the latest start date is
     * checked, and it applies when the deal date lies inside its range. Bounds read as "null" are
     * treated as open, and dashes are stripped so dates compare as eight-digit numbers. The server
     * option value "0" turns the feature off, leaving 0.
     */
    private void setSpecialDc() {
        String ccode = mTblCust.code;
        String pcode = mTblProd.code;
        String date = mTblSaleNew.dealdate;
        mSpecialdc = 0d;

        if (myapp.getSvrOptions("특별DC사용", "1").equals("0"))
            return;

        String sql = "SELECT dc, start_date, end_date FROM special_dc WHERE";
        sql += " ccode = " + ccode;
        sql += " AND pcode = " + pcode;
        sql += " AND biztype = " + mBizMode;
        sql += " ORDER BY start_date desc";
        JSONArray jarrRslt = WebUtil.getJSArraySQL(sql);
        if (jarrRslt == null) {
            return;
        }

        try {
            String start_date = jarrRslt.getJSONObject(0).getString("start_date");
            String end_date = jarrRslt.getJSONObject(0).getString("end_date");
            if (start_date.equals("null")) {
                start_date = "00010101";
            }
            if (end_date.equals("null")) {
                end_date = "99991231";
            }
            start_date = start_date.replaceAll("-", "");
            end_date = end_date.replaceAll("-", "");
            date = date.replaceAll("-", "");
            if (Integer.parseInt(date) >= Integer.parseInt(start_date) && Integer.parseInt(date) <= Integer.parseInt(end_date)) {
                mSpecialdc = jarrRslt.getJSONObject(0).getDouble("dc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Edit mode: reads the saved detail line with product, price, stock and slip type data in the
     * background, snapshots it into mTblSaleOld, and fills the screen in onPostExecute.
     */
    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String sql = "SELECT s.midx, b.pcode, b.pname, b.pnorm, b.price, b.qty, b.sup_amt, b.vat, b.dc, b.tot_amt,";
            sql += " b.box_qty, b.pce_qty, b.remarks, b.seq, b.scode, s.dealnum,";
            sql += " b.tax_type, p.code1, p.code2,";
            sql += " p.pce_bcode1, p.tax_yn, p.packqty, p.prod_cate_code, d.buyprice,";
            sql += " d.saleprice, d.baseprice, b.taxno, ifnull(i.qty,0) AS cur_qty, p.tax_yn,";
            sql += " b.slip_type, b.origin_midx, b.origin_seq, c.name as slip_type_name, p.set_yn ";
            sql += " FROM " + mTblName_Mast + " as s";
            sql += " INNER JOIN " + mTblName_Det + " as b on s.midx = b.midx";
            sql += " INNER JOIN product_m as p ON b.pcode=p.code";
            sql += " INNER JOIN product_d as d ON (p.code=d.pcode AND s.ocode=d.ocode)";
            sql += " LEFT JOIN stock_current AS i ON (p.code = i.pcode AND i.ocode = s.ocode AND i.scode = b.scode)";
            sql += " INNER JOIN code_dictionary as c on b.slip_type = c.code and c.cate_code = 23 ";
            sql += " WHERE";
            sql += " s.midx = " + mTblSaleNew.code;
            sql += " and b.seq = " + mTblSaleNew.seq;
            JSONObject jobjRslt = WebUtil.getJSObjectSQL(sql);
            if (jobjRslt == null) {
                return false;
            }
            try {
                mTblSaleNew.scode = jobjRslt.getInt("scode");
                mTblSaleNew.pcode = jobjRslt.getString("pcode");
                mTblSaleNew.pname = jobjRslt.getString("pname");
                mTblSaleNew.pnorm = jobjRslt.getString("pnorm");
                mTblSaleNew.price = jobjRslt.getDouble("price");
                mTblSaleNew.qnt = jobjRslt.getDouble("qty");
                mTblSaleNew.amount = jobjRslt.getDouble("sup_amt");
                mTblSaleNew.tax = jobjRslt.getDouble("vat");
                mTblSaleNew.dc = jobjRslt.getDouble("dc");
                mTblSaleNew.total = jobjRslt.getDouble("tot_amt");
                mBalance = mBalance - mTblSaleNew.total;
                mTblSaleNew.boxqnt = jobjRslt.getDouble("box_qty");
                mTblSaleNew.piceqnt = jobjRslt.getDouble("pce_qty");
                mTblSaleNew.bigo = jobjRslt.getString("remarks");
                mTblSaleNew.tax_type = jobjRslt.getInt("tax_type");
                mTblSaleNew.taxlistno = jobjRslt.getString("taxno");
                mTblSaleNew.slip_type = jobjRslt.getInt("slip_type");
                mTblSaleNew.slip_type_name = jobjRslt.getString("slip_type_name");
                mTblSaleNew.origin_midx = jobjRslt.getInt("origin_midx");
                mTblSaleNew.origin_seq = jobjRslt.getInt("origin_seq");
                mTblSaleNew.biz_type = mBizMode;
                mTblSaleNew.set_type = jobjRslt.getInt("set_yn");
                // Cloned once every loaded field is set, so the snapshot matches what the screen
                // will show.
                mTblSaleOld = (TblSale) mTblSaleNew.clone();

                mTblProd = new TblProd();
                mTblProd.code = jobjRslt.getString("pcode");
                mTblProd.code1 = jobjRslt.getString("code1");
                mTblProd.code2 = jobjRslt.getString("code2");
                mTblProd.bcode = jobjRslt.getString("pce_bcode1");
                mTblProd.name = jobjRslt.getString("pname");
                mTblProd.norm = jobjRslt.getString("pnorm");
                mTblProd.taxmode = jobjRslt.getInt("tax_yn");
                mTblProd.packqnt = jobjRslt.getDouble("packqty");
                mTblProd.buyprice = jobjRslt.getDouble("buyprice");
                mTblProd.saleprice = jobjRslt.getDouble("saleprice");
                mTblProd.baseprice = jobjRslt.getDouble("baseprice");
                mTblProd.pclass = String.valueOf(jobjRslt.getInt("prod_cate_code"));
                mTblProd.curQnt = jobjRslt.getDouble("cur_qty");
                mTblProd.bmanage = jobjRslt.getInt("set_yn");

                // Discount lookups also run here on the background thread because they query the
                // server.
                setPclsDc();
                setSpecialDc();

                // Editing a sale return or disposal line needs the original line's sold and
                // returned totals for isReturnValidate.
                if (mBizMode == 1 && (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11)) {
                    if (!GetReturnData()) {
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                final String msg = e.getMessage();
                // The toast is posted to the UI thread because doInBackground runs off it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "통신오류!\n" + msg, Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }

            // Any load failure closes the screen.
            if (!result) {
                Toast.makeText(getApplicationContext(), "전표자료를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            ViewUtil.setSpinSelectByCode(mSpinSlip, String.valueOf(mTblSaleNew.slip_type));
            // All fields below are written while mIsLoaded is false, so the watchers leave the
            // stored amounts untouched.
            mEdtPName.setText(mTblSaleNew.pname);
            mEdtPName.setTag(mTblSaleNew.pcode);
            mEdtPNorm.setText(mTblSaleNew.pnorm);
            mEdtPrice.setText(myapp.getPriFormat(mTblSaleNew.price));
            mPriceChanged = false;
            double qty = 0;

            double dboxW = 0;
            double dpiecQty = 0;
            if (mTblProd.packqnt >= 1) {
                // When the stored box and piece split does not add up to the quantity it is
                // rebuilt: quantity 27 with pack size 12 gives 2 boxes and 3 pieces. Both operands
                // are cast to int before dividing, so fractions are dropped from the box count.
                if (mTblSaleNew.qnt != ((mTblSaleNew.boxqnt * mTblProd.packqnt) + mTblSaleNew.piceqnt)) {
                    dboxW = (int) mTblSaleNew.qnt / (int) mTblProd.packqnt;
                    dpiecQty = (mTblSaleNew.qnt % mTblProd.packqnt);
                } else {
                    dboxW = mTblSaleNew.boxqnt;
                    dpiecQty = mTblSaleNew.piceqnt;
                }

                mEdtBoxQnt.setText(myapp.getDecFormat(dboxW));
                mEdtPiceQnt.setText(myapp.getQntFormat(dpiecQty));
            }else {
                qty = mTblSaleNew.qnt;
                ViewUtil.setEnabled(mEdtBoxQnt, false);
                mEdtBoxQnt.setText("");
                mEdtPiceQnt.setText(myapp.getQntFormat(qty));
            }

            mEdtQnt.setText(myapp.getQntFormat(mTblSaleNew.qnt));

            // Focus goes to the box field only when the line has boxes.
            if (dboxW != 0) {
                mEdtBoxQnt.selectAll();
                mEdtBoxQnt.requestFocus();
            } else {
                mEdtPiceQnt.selectAll();
                mEdtPiceQnt.requestFocus();
            }

            mEdtAmt.setText(myapp.getWonFormat(mTblSaleNew.amount));
            mEdtTax.setText(myapp.getWonFormat(mTblSaleNew.tax));
            mEdtDc.setText(myapp.getWonFormat(mTblSaleNew.dc));
            mDcChanged = false;
            mEdtTot.setText(myapp.getWonFormat(mTblSaleNew.total));
            mEdtBigo.setText(mTblSaleNew.bigo);
            mTaxType = mTblSaleNew.tax_type;
            mSeq = mTblSaleNew.seq;

            // Watchers become active only after every field is filled.
            mIsLoaded = true;
        }
    }

    /**
     * Sums the original line's quantity and the quantities other lines already returned against
     * it, excluding the line being edited, into mTblProd.sale_qty and sale_rqty. Return quantities
     * are stored negative and negated here, so an original of 10 plus another return of -4 gives
     * qty 10 and rqty 4. Runs on LoadTask's background thread.
     */
    private boolean GetReturnData() {
        String sSubSQL1 = "";
        sSubSQL1 += " select sum(a.qty) as qty, sum(a.rqty) as rqty from (";
        sSubSQL1 += " select 0 as  qty,  qty * -1 as  rqty from sale_d ";
        sSubSQL1 += " where ";
        sSubSQL1 += " origin_midx = " + mTblSaleNew.origin_midx;
        sSubSQL1 += " and origin_seq = " + mTblSaleNew.origin_seq;
        sSubSQL1 += " and not (midx = " + mTblSaleNew.code;
        sSubSQL1 += " and seq = " + mTblSaleNew.seq + ")";

        sSubSQL1 += " union all ";

        sSubSQL1 += " select qty, 0 as rqty from sale_d ";
        sSubSQL1 += " where ";
        sSubSQL1 += " midx = " + mTblSaleNew.origin_midx;
        sSubSQL1 += " and seq = " + mTblSaleNew.origin_seq;

        sSubSQL1 += " ) as a ";

        JSONArray jarrRslt = WebUtil.getJSArraySQL(sSubSQL1);

        if (jarrRslt == null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "반품/폐기 수정시 필요한 정보를 가져오지 못하였습니다.", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }

        try {
            mTblProd.sale_qty = jarrRslt.getJSONObject(0).getDouble("qty");
            mTblProd.sale_rqty = jarrRslt.getJSONObject(0).getDouble("rqty");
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

        return true;

    }

    /**
     * Starts the price lookup unless no product is set or its code is "1".
     */
    private void exePriceTask() {
        if (mTblProd == null) return;

        if (mTblProd.code.equals("1")) return;

        new PriceTask().execute();
    }

    /**
     * Fetches the customer price for the product and refreshes the category and special discounts,
     * then writes the price to the field and, in auto-save mode, saves.
     */
    private class PriceTask extends AsyncTask<Void, Void, Boolean> {
        double price;
        String priceName;

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int priceNo = 1;
            if (mBizMode == 0) {
                priceNo = mTblCust.buyPriceNo;
            } else {
                priceNo = mTblCust.salePriceNo;
            }
            price = 0;
            // Return and disposal lines start from the original sale price, others from the
            // product's sale price; BizPrice.getCustPrice chooses the final price from these
            // candidates.
            if (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11) {
                price = mTblProd.sale_price;
            } else {
                price = mTblProd.saleprice;
            }

            price = BizPrice.getCustPrice(mTblProd.code, mTblCust.code, mBizMode, myapp.getOfcCode(), mTblSaleNew.dealdate, priceNo,
                    mTblProd.buyprice, price, mTblProd.baseprice);
            // Price name and kind are read from BizPrice right after getCustPrice.
            priceName = "(" + BizPrice.getPriceName() + ")";
            mPriceKind = BizPrice.getPriceKind();

            // Stored on the line now; isValidate overwrites it from the field at save time.
            mTblSaleNew.price = price;
            setPclsDc();
            setSpecialDc();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }

            if (!result) {
                finish();
                return;
            }

            if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
                // 해당 전표구분은 단가를 0으로 처리한다.
                mEdtPrice.setText(myapp.getPriFormat(0));
                // The price write fires txtPriceWatcher and calcTotal once loaded; mPriceChanged
                // is cleared afterwards so a looked-up price is not taken as user-entered.
                mPriceChanged = false;
            } else {
                mEdtPrice.setText(myapp.getPriFormat(price));
                mPriceChanged = false;
                if (priceName != null) {
                    mTxtPriceName.setVisibility(View.VISIBLE);
                    mTxtPriceName.setText(priceName);
                }
            }

            // Auto-save waits for the price, which is why it starts from here.
            if (mIsAutoSaveMode) {
                saveDb();
            }
        }
    }

    /**
     * Checks required fields and the product tag, then copies every field into mTblSaleNew; on the
     * first problem it shows a message and returns false.
     */
    private boolean isValidate() {
        if (ViewUtil.isEditEmpty("상품명", mEdtPName, this)) return false;
        if (ViewUtil.isEditEmpty("수량", mEdtQnt, this)) return false;
        if (ViewUtil.isEditEmpty("단가", mEdtPrice, this)) return false;

        if (mEdtPName.getTag() == null) {
            ViewUtil.msgBox(this, "상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
            return false;
        }

        double dBoxQty = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0);
        double dPicelQty = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)", myapp.getQntDecNum());
        double dTotQty = ViewUtil.parseDouble(mEdtQnt, this, "수량", myapp.getQntDecNum());
        // Exact equality is required: pack size 12 with 2 boxes and 3 pieces needs a total of
        // exactly 27.
        if (dTotQty != (mTblProd.packqnt * dBoxQty) + dPicelQty) {
            ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
            return false;
        }

        mTblSaleNew.price = ViewUtil.parseDouble(mEdtPrice, this, "단가", myapp.getPriDecNum());
        mTblSaleNew.boxqnt = dBoxQty;
        mTblSaleNew.piceqnt = dPicelQty;
        mTblSaleNew.qnt = dTotQty;
        mTblSaleNew.amount = ViewUtil.parseDouble(mEdtAmt, this, "공급가", myapp.getWonDecNum());
        mTblSaleNew.tax = ViewUtil.parseDouble(mEdtTax, this, "부가세", myapp.getWonDecNum());
        mTblSaleNew.dc = ViewUtil.parseDouble(mEdtDc, this, "할인액", myapp.getWonDecNum());
        mTblSaleNew.total = ViewUtil.parseDouble(mEdtTot, this, "합계금액", myapp.getWonDecNum());
        mTblSaleNew.pcode = mEdtPName.getTag().toString();
        mTblSaleNew.pname = mEdtPName.getText().toString();
        mTblSaleNew.pnorm = mEdtPNorm.getText().toString();
        mTblSaleNew.bigo = mEdtBigo.getText().toString();
        // Product code2 and unit come from mTblProd, not from the fields.
        mTblSaleNew.code2 = mTblProd.code2;
        mTblSaleNew.unit = mTblProd.unit;

        // Edit mode refuses to save a line equal to the snapshot loaded by LoadTask.
        if (mSaveMode == 'E' && mTblSaleNew.equals(mTblSaleOld)) {
            ViewUtil.msgBox(this, "수정된 내용이 없습니다.");
            return false;
        }
        return true;
    }

    /**
     * Entry point for saving from the save button, IME actions and auto-save. After the checks it
     * starts the prompt chain in stockZeroNotice; each prompt hands control to the next, and
     * SaveTask runs at the end.
     */
    private void saveDb() {
        if (isSaveTaskRunning) {
            String msg = mBizMode == 1 ? "매출" : "매입";
            Toast.makeText(this, msg + "처리 시 중복 시도가 발생하였습니다.\n"  + msg + "내역을 확인해주십시오.", Toast.LENGTH_LONG).show();
            return;
        }
        if (!isValidate()) return;
        if (isReturnValidate() == false)
            return;

        // The limit applies unless salestop is 2 or the limit is 0. A balance of 90000 plus a line
        // of 20000 exceeds a limit of 100000, so saving stops unless settings let an admin
        // through.
        if (mTblCust.salestop != 2 && mTblCust.limitbaln != 0 && mBalance + mTblSaleNew.total > mTblCust.limitbaln) {
            if (myapp.isAdmin() && myapp.isPermitAdminSalestop()) {
                Toast.makeText(this, mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되었지만 환경설정에 의해 관리자는 처리가능합니다."
                        , Toast.LENGTH_LONG).show();
            } else {
                ViewUtil.msgBox(this, mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되어 더 이상 자료를 입력할 수 없습니다.");
                return;
            }
        }

        stockZeroNotice();
    }

    /**
     * Only slip types 10 and 11 are checked. A return line needs origin numbers, a negative
     * quantity, and a size within what is left of the original: sold 10 with 4 already returned
     * leaves 6, so -6 passes and -7 fails.
     */
    private boolean isReturnValidate() {
        if (mTblSaleNew.slip_type != 10 && mTblSaleNew.slip_type != 11) {
            return true;
        }

        // Fails only when both origin numbers are 0.
        if (mTblSaleNew.origin_midx == 0 && mTblSaleNew.origin_seq == 0) {
            Toast.makeText(getApplicationContext(), "반품/폐기시 원전표번호가 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        }

        if (mTblSaleNew.qnt >= 0) {
            Toast.makeText(getApplicationContext(), "반품/폐기 수량을 잘못 입력하였습니다.", Toast.LENGTH_LONG).show();
            return false;
        }

        double qty =  mTblSaleNew.qnt * -1;
        double fQty = mTblProd.sale_qty;
        double fRQty = mTblProd.sale_rqty;
        String msg = "반품/폐기 수량이 원매출건의 매출수량을 초과하였습니다.\n\n";

        msg += "원매출 수량 : " + fQty + "\n";
        msg += "반품/폐기 총수량 : " + qty + "\n";

        if((fQty - fRQty) < qty) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Set products (set_type not 0) skip the stock check. For sales with the stock_zero_notice
     * preference, a quantity above current stock asks for confirmation, such as stock 3 against
     * quantity 5; declining closes the screen without saving.
     */
    private void stockZeroNotice() {
        if(mTblSaleNew.set_type != 0) {
            lowSalePriceNotice();
        } else {
            boolean isNoticeOpt = (mBizMode == 1)
                    ? mSharePref.getBoolean("stock_zero_notice", false)
                    : false;
            if(isNoticeOpt && (mTblProd.curQnt < mTblSaleNew.qnt)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("알림");
                alert.setMessage("[" + mTblProd.name + "]의 재고가 부족합니다.\n현재 재고량 : " + mTblProd.curQnt
                        + "\n\n계속 등록 하시겠습니까?");
                alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        lowSalePriceNotice();
                    }
                });
                alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alert.show();
            } else {
                lowSalePriceNotice();
            }
        }
    }

    /**
     * Sales only: when the option is on and the entered price is below the product's sale price,
     * asks whether to continue; declining only closes the dialog and leaves the screen open.
     */
    private void lowSalePriceNotice() {
        if(mBizMode == 1 && myapp.getLowSalePriceNotice()
                && (mTblProd.saleprice > mTblSaleNew.price)) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("알림");
            alert.setMessage("입력하신 상품의 단가는 기존에 등록된 매출가보다 낮습니다.\n\n계속 등록 하시겠습니까?");
            alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    specialPriceNotice();
                }
            });
            alert.setNegativeButton("아니오", null);
            alert.show();
        } else {
            specialPriceNotice();
        }
    }

    /**
     * Resets the flag sum. If the user changed the price and the special price server option is
     * on, it asks whether to store that price as a special price: yes adds 1 and runs
     * SetChangeSpecialPrice, while no runs SetChangeNoPrice when a special price was in effect.
     */
    private void specialPriceNotice() {
        this.mPDChangedType = 0;
        if(mPriceChanged && (myapp.getSvrOptions("특별단가사용", "1").equals("1"))) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("특별단가");
            alert.setMessage("입력한 단가를 특별단가로 지정하시겠습니까?"
                    + "\n\n(일괄DC표기법이 DC란 적용일 경우\n설정에 따라 할인값이 변경 될 수\n있습니다.)");
            alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mPDChangedType += 1;
                    SetChangeSpecialPrice();
                    specialDcNotice();
                }
            });
            alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mPriceKind == 1) { // 특별단가가 적용된 경우 금액 재계산
                        SetChangeNoPrice();

                    }

                    specialDcNotice();
                }
            });
            alert.show();
        } else {
            specialDcNotice();
        }
    }

    /**
     * Recomputes amounts on mTblSaleNew, not on the screen, for a price that becomes a special
     * price. It does nothing when a special discount applies or when isUseCustDcToPrice is false;
     * customer or category discount is included only with the sale_specialprice_custdc preference.
     */
    private void SetChangeSpecialPrice() {
        final double dQty = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
        final double dPrice = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
        double amt = dQty * dPrice;
        double buyCusDc = 0d;
        if (mBizMode == 0) {
            buyCusDc = mTblCust.buyDcrate;
        } else {
            buyCusDc = mTblCust.saleDcrate;
        }

        double specialDc = mSpecialdc; // 특별DC (설정에 따라 금액 또는 비율)
        if (!myapp.isSpecialDcInputType())
            specialDc = MathUtil.roundDouble((specialDc / 100) * amt, 0);

        double dc = 0d;
        if (specialDc != 0d) {
            return;
        }

        if(mSharePref.getBoolean("sale_specialprice_custdc", false)) {
            if (buyCusDc != 0d) {
                dc = MathUtil.roundDouble(buyCusDc * amt / 100, 0);
            } else if (mPclsdc != 0d) {
                dc = MathUtil.roundDouble(mPclsdc * amt / 100, 0);
            }
        }

        if (myapp.isUseCustDcToPrice()) {
            BizAmtVatTot bat = new BizAmtVatTot(amt - dc, mTblCust.taxmode, mTblProd.taxmode);
            double dSupAmt = bat.getAmt();
            double dVat = bat.getTax();
            double dTot = bat.getTot();

            mTblSaleNew.amount = dSupAmt;
            mTblSaleNew.tax = dVat;
            mTblSaleNew.dc = dc;
            mTblSaleNew.total = dTot;
            mDcChanged = false;
        }
    }

    /**
     * Same recalculation as SetChangeSpecialPrice, but it always applies the customer rate, then
     * the category rate; rate 5 on 10 × 1000 stores dc 500 and splits 9500.
     */
    private void SetChangeNoPrice() {
        final double dQty = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
        final double dPrice = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
        double amt = dQty * dPrice;
        double buyCusDc = 0d;
        if (mBizMode == 0) {
            buyCusDc = mTblCust.buyDcrate;
        } else {
            buyCusDc = mTblCust.saleDcrate;
        }

        double specialDc = mSpecialdc; // 특별DC (설정에 따라 금액 또는 비율)
        if (!myapp.isSpecialDcInputType())
            specialDc = MathUtil.roundDouble((specialDc / 100) * amt, 0);

        double dc = 0d;
        if (specialDc != 0d) {
            return;
        } else if (buyCusDc != 0d) {
            dc = MathUtil.roundDouble(buyCusDc * amt / 100, 0);
        } else if (mPclsdc != 0d) {
            dc = MathUtil.roundDouble(mPclsdc * amt / 100, 0);
        }

        if (myapp.isUseCustDcToPrice()) {
            BizAmtVatTot bat = new BizAmtVatTot(amt - dc, mTblCust.taxmode, mTblProd.taxmode);
            double dSupAmt = bat.getAmt();
            double dVat = bat.getTax();
            double dTot = bat.getTot();

            mTblSaleNew.amount = dSupAmt;
            mTblSaleNew.tax = dVat;
            mTblSaleNew.dc = dc;
            mTblSaleNew.total = dTot;
            mDcChanged = false;
        }
    }

    /**
     * Asks about special discount only when special DC is an amount type, the user typed a
     * discount and the server option is on; yes adds 2 to the flag sum. Every path starts SaveTask
     * with the flag sum as its parameter.
     */
    private void specialDcNotice() {
        if (myapp.isSpecialDcInputType()) {
            if (mDcChanged && (myapp.getSvrOptions("특별DC사용", "1").equals("1"))) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("특별할인");
            alert.setMessage("입력한 할인을 특별할인으로 지정하시겠습니까?");
            alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mPDChangedType += 2;
                    new SaveTask().execute(String.valueOf(mPDChangedType));
                }
            });
            alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    new SaveTask().execute(String.valueOf(mPDChangedType));
                }
            });
            alert.show();
        } else {
            new SaveTask().execute(String.valueOf(mPDChangedType));
        }
        } else {
            new SaveTask().execute(String.valueOf(mPDChangedType));
        }
    }

    /**
     * Sends the line to the insert or edit script in the background, may update the product's
     * stored price, and hands the saved line back to the caller.
     */
    private class SaveTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            isSaveTaskRunning = true;
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Merging adds this entry's quantities and amounts onto the existing line's and takes
            // that line's code, seq and code2, so an existing 5 plus a new 3 saves 8.
            if (mSaveMode == 'A' && mIsSameExisted) {
                mTblSaleNew.code = mSameExistedCode;
                mTblSaleNew.seq = mSameExistedSeq;
                mTblSaleNew.qnt = mTblSaleNew.qnt + mSameExistedQnt;
                mTblSaleNew.boxqnt = mTblSaleNew.boxqnt + mSameExistedBox;
                mTblSaleNew.piceqnt = mTblSaleNew.piceqnt + mSameExistedPice;
                mTblSaleNew.amount = mTblSaleNew.amount + mSameExistedAmt;
                mTblSaleNew.tax = mTblSaleNew.tax + mSameExistedTax;
                mTblSaleNew.dc = mTblSaleNew.dc + mSameExistedDc;
                mTblSaleNew.total = mTblSaleNew.total + mSameExistedTotal;
                if (mSameExistedBigo != null) mTblSaleNew.bigo = mSameExistedBigo;
                mTblSaleNew.code2 = mSameExistedCode2;
            }

            // Sale mode sends extra options as key=value pairs joined by semicolons; set type is
            // -1 when product sets are not used.
            String sCommaEnable = "";
            if (mBizMode == 1) {
                sCommaEnable += "pset_type="
                        + (myapp.getUseProdSet() ? String.valueOf(myapp.getProdSetType()) : "-1");
                sCommaEnable += ";use_automake="
                        + (myapp.getUseSaleAutoMake() ? "1" : "0");
            }

            String scriptName;
            // Fixed positional parameter list for the server script; slot 5 is set below for
            // insert or edit, and slot 19 carries the special price and discount flag sum.
            final String[] arrParams = new String[26];
            arrParams[0] = String.valueOf(mBizMode);
            arrParams[1] = mTblSaleNew.dealdate;
            arrParams[2] = mTblSaleNew.ccode;
            arrParams[3] = String.valueOf(mTblSaleNew.scode);
            arrParams[4] = myapp.getOfcCodeStr();
            arrParams[6] = mTblSaleNew.pcode;
            arrParams[7] = mTblSaleNew.pname;
            arrParams[8] = mTblSaleNew.pnorm;
            arrParams[9] = String.valueOf(mTblSaleNew.qnt);
            arrParams[10] = String.valueOf(mTblSaleNew.price);
            arrParams[11] = String.valueOf(mTblSaleNew.amount);
            arrParams[12] = String.valueOf(mTblSaleNew.tax);
            arrParams[13] = String.valueOf(mTblSaleNew.dc);
            arrParams[14] = String.valueOf(mTblSaleNew.total);
            arrParams[15] = myapp.getEmpCode();
            arrParams[16] = String.valueOf(mTblSaleNew.boxqnt);
            arrParams[17] = String.valueOf(mTblSaleNew.piceqnt);
            arrParams[18] = mTblSaleNew.bigo;
            arrParams[19] = params[0];
            arrParams[20] = sCommaEnable;
            arrParams[21] = String.valueOf(mTblSaleNew.tax_type);
            arrParams[22] = String.valueOf(mTblSaleNew.slip_type);
            arrParams[23] = String.valueOf(mTblSaleNew.origin_midx);
            arrParams[24] = String.valueOf(mTblSaleNew.origin_seq);
            arrParams[25] = String.valueOf(mTblSaleNew.set_type);

            // Only a fresh add uses the insert script with the header midx; edits and merges use
            // the edit script with "midx,seq".
            if (mSaveMode == 'A' && !mIsSameExisted) {
				scriptName = "sql_sale_ins.php";
				arrParams[5] = mTblSaleNew.code;
			} else {
				scriptName = "sql_sale_d_edit.php";
				arrParams[5] = mTblSaleNew.code + "," + String.valueOf(mTblSaleNew.seq);
			}

            String res = WebUtil.getSqlFunc(scriptName, arrParams);
            // Any reply not starting with [ok] is returned as the error text.
            if (!res.startsWith("[ok]")) return res;

            // A user-changed non-zero price can also become the product's stored buy or sale price
            // when the matching option is on. The update covers only the current office unless
            // there is more than one office, the user is not a demo user and prices are shared
            // across offices.
            if(mPriceChanged) {
                if(mTblSaleNew.price != 0) {
                    if(mBizMode == 0 ? myapp.getBasePriceChangeBuy() : myapp.getBasePriceChangeSale()) {

                        boolean priceOfcShare = false;
                        int ofcCnt = WebUtil.getSqlResultInt(
                                "SELECT count(*) as cnt FROM offices");
                        if (ofcCnt > 1 && !myapp.isDemoUser()) {
                            priceOfcShare = myapp.getPriceOfficeShare();
                        }

                        String strSQL = "";
                        if(mBizMode == 0) {
                            strSQL += " UPDATE product_d SET  buyprice = ";
                        } else {
                            strSQL += " UPDATE product_d SET  saleprice = ";
                        }
                        strSQL += String.valueOf(mTblSaleNew.price);
                        strSQL += " ,data_updater = " + myapp.getEmpCode();
                        strSQL += " WHERE pcode = " + mTblSaleNew.pcode;
                        strSQL += priceOfcShare
                                ? ""
                                : " AND ocode = " + myapp.getOfcCode();

                        WebUtil.getSqlExec(strSQL);
                    }
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                isSaveTaskRunning = false;

                // A failure keeps the screen open and shows the server message.
                if (!result.startsWith("[ok]")) {
                    new AlertDialog.Builder(SaleEditProdAct.this)
                            .setTitle("처리실패")
                            .setMessage(result)
                            .setPositiveButton("확인", null)
                            .show();
                    return;
                }

                // A new line's midx and seq are parsed from the reply; if either is missing, the
                // method returns without finishing the screen.
                if (mSaveMode == 'A' && !mIsSameExisted) {
                    String strMidx = WebUtil.parseData(result, ";midx=", SaleEditProdAct.this);
                    if (strMidx == null) return;

                    mTblSaleNew.code = strMidx;

                    String strSeq = WebUtil.parseData(result, ";seq=", SaleEditProdAct.this);
                    if (strSeq == null) return;

                    mTblSaleNew.seq = Integer.parseInt(strSeq);
                }

                succedSave();
            } finally {
                // The progress dialog is dismissed on every path.
                if (mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }
        }
    }

    /**
     * Returns the saved line, the merge flag and the product barcode with RESULT_OK and closes the
     * screen; the toast is skipped in auto-save mode.
     */
    private void succedSave() {
        if (!mIsAutoSaveMode) {
            Toast.makeText(getApplicationContext(), getString(R.string.succ_save), Toast.LENGTH_SHORT).show();
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("tblsale", mTblSaleNew);
        returnIntent.putExtra("is_same_existed", mIsSameExisted);
        returnIntent.putExtra("barcode", mTblProd.bcode);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Deletes the line through the delete script with "midx,seq", slip type and set type; the
     * finally block starts DelTask_Mask once the reply has been handled.
     */
    private class DelTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String comma_enable = "";
            if (mBizMode == 1) {
                comma_enable += "pset_type="
                        + (myapp.getUseProdSet() ? String.valueOf(myapp.getProdSetType()) : "-1");
                comma_enable += ";use_automake="
                        + (myapp.getUseSaleAutoMake() ? "1" : "0");
            }

            return WebUtil.getSqlFunc("sql_sale_d_del.php"
                    , new String[]{String.valueOf(mBizMode)
                            , params[0], comma_enable
                            , String.valueOf(mTblSaleNew.slip_type)
                            , String.valueOf(mTblSaleNew.set_type)
            });
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.startsWith("[ok]")) {
                    new AlertDialog.Builder(SaleEditProdAct.this)
                            .setTitle("처리실패")
                            .setMessage(result)
                            .setPositiveButton("확인", null)
                            .show();
                    return;
                }

                succedDel();
            } finally {
                if (mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
                new DelTask_Mask().execute();
            }
        }
    }

    /**
     * Counts the detail lines left under the slip header and deletes the header when none remain;
     * errors are shown as a short toast.
     */
    private class DelTask_Mask extends AsyncTask<Void, Void, Boolean> {
        String mErrMsg;
        int mDetCount;

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // 디테일의 마스터 코드로 카운트를 검색해서 0건 이면 마스터의 데이터를 삭제한다.
            if (!SearchDet()) return false;

            if (mDetCount == 0) {
                if (!DeleteMast()) return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }

            if (!b) {
                Toast.makeText(SaleEditProdAct.this, mErrMsg, Toast.LENGTH_SHORT).show();
            }
        }

        private boolean SearchDet() {
            String strSQL = "select count(*) as cnt from " + mTblName_Det +" as a where a.midx = " + mTblSaleNew.code;
            JSONArray jsrArray = WebUtil.getJSArraySQL(strSQL);
            if (jsrArray == null) {
                mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
                return false;
            }

            try {
                mDetCount = jsrArray.getJSONObject(0).getInt("cnt");
            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
                return false;
            }

            return true;
        }

        private boolean DeleteMast() {

            // Success is a reply that starts with [ok].
            String res = WebUtil.getSqlExec("DELETE FROM  " + mTblName_Mast +  " where midx = " + mTblSaleNew.code);
            if (!res.startsWith("[ok]")) return false;

            return true;
        }

    }

    /**
     * Result code 1 instead of RESULT_OK lets the caller tell a deletion from a save.
     */
    private void succedDel() {
        setResult(1);
        finish();
    }

    /**
     * Loads this customer's discount for the product's category into mPclsdc. A known positive
     * category number is used directly; otherwise a subquery looks the category up from product_m
     * by product code.
     */
    private void setPclsDc() {
        String ccode = mTblCust.code;
        String pcode = mTblProd.code;
        int cls = 0;
        if (mTblProd.pclass != null)
            cls = Integer.parseInt(mTblProd.pclass);

        mPclsdc = 0d;
        String sql = "";
        if (cls <= 0) {
            sql = "SELECT dc from product_category_dc WHERE ccode = "
                    + ccode + " AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = " + pcode + ")";
        } else {
            sql = "SELECT dc FROM product_category_dc WHERE ccode = "
                    + ccode + " AND prod_cate_code = " + cls;
        }
        mPclsdc = WebUtil.getSqlResultDouble(sql);
    }

}
