/*
 * Edits a single line of a buy or sale order. Intent extras supply the customer, the dates, the
 * order number and the mode. In add mode a passed product is shown with default quantities, and in
 * edit mode LoadTask reads the stored line from the server. PriceTask and LoadTask fetch the
 * customer price and the discount rates on a background thread. Text watchers then keep the total
 * quantity, discount, supply amount, VAT and total in step. Saving runs isValidate, then a chain
 * of dialogs (low price, special price, special DC), and ends in SaveTask, which posts mTblOrdNew
 * and returns it to the caller.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.pockets.biz.BizAmtVatTot;
import co.briberix.pockets.biz.BizPrice;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblOrdD;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdEditProdAct extends AppCompatActivity {
	
	/**
	 * Request code for the product search started by startActOnFindProd; onActivityResult matches
	 * on it.
	 */
	private final int ACT_FIND_PROD = 0;
	
	private MyApp myapp;
	private SharedPreferences mSharePref;
	private ProgressDialog mProgDiag;
	private int selectionEnd;	
	
	/**
	 * When true, PriceTask's completion calls saveDb at once and succedSave skips its toast.
	 */
	private boolean mIsAutoSaveMode;
	
	/**
	 * Built up during the save dialogs: it starts at 0, gains 1 when the price is made special and
	 * 2 when the DC is made special, so 3 means both. It is sent as a string to SaveTask.
	 */
	private int mPDChangedType;	// 0:일반 1:특별단가 2:특별dc

	private EditText mEdtPName, mEdtPNorm, mEdtBoxQnt, mEdtPiceQnt, mEdtQnt, mEdtPrice, mEdtTot, mEdtSup_Amt, mEdtVat, mEdtDc ;
	private EditText mEdtBigo;
	private TextView mTxtPriceName;
	
	/**
	 * Master and detail table names chosen from mBizMode; the detail name is used in LoadTask's
	 * query.
	 */
	private String m_Table_m;
	private String m_Table_d;
	
	/**
	 * mTblOrdNew collects the line that will be saved. In edit mode mTblOrdOld is a clone of the
	 * loaded line, and isValidate compares the two with equals to refuse a save that changes
	 * nothing.
	 */
	private TblOrdD mTblOrdNew = new TblOrdD(), mTblOrdOld = new TblOrdD();
	private TblProd mTblProd;
	private TblCust mTblCust;
	/**
	 * 'A' means add and 'E' means edit, both from the intent; any other value makes initGetIntent
	 * fail.
	 */
	private char mSaveMode = ' '; 
	private String mOrdDate;
	private String mDelDate;
	/**
	 * Set by txtPriceWatcher and cleared after each programmatic price load. It decides whether
	 * specialPriceNotice asks anything and whether SaveTask writes the price back to product_d.
	 */
	private boolean mPriceChanged;
	/**
	 * Set by txtDcWatcher when the DC field changes. calcTotal, SetChangeSpecialPrice and
	 * SetChangeNoPrice clear it, so it stays true only when the user edits the DC after the last
	 * recalculation.
	 */
	private boolean mDcChanged;
	
	/**
	 * Every watcher returns early until this is true. That keeps the setText calls made while
	 * filling the form from recalculating or marking fields as changed.
	 */
	private boolean mIsLoaded = false;
	/**
	 * 0 is buy and 1 is sale; it picks tables, price numbers, discount rates and server scripts.
	 */
	private int mBizMode = 1;
	/**
	 * Kind reported by BizPrice; 1 selects the special-price branch of calcTotal and makes a "no"
	 * to the special-price dialog run SetChangeNoPrice.
	 */
	private int mPriceKind = 0;
	
	/**
	 * State of an existing line for the same product, taken from the intent in add mode. SaveTask
	 * reuses its seq and adds these quantities and amounts so the existing line is updated instead
	 * of a new one being inserted.
	 */
	Boolean mIsSameExisted = false ;
	int mSameExistedSeq = 0 ;
	double mSameExistedQnt = 0 ;
	double mSameExistedBox = 0 ;
	double mSameExistedPice = 0 ;
	double mSameExistedAmt = 0;
	double mSameExistedTax = 0;
	double mSameExistedDc = 0;
	double mSameExistedTotal = 0;
	String mSameExistedBigo = null ;
	
	/**
	 * mPclsdc is a percent from product_category_dc. mSpecialdc comes from special_dc and is a
	 * per-unit amount when isSpecialDcInputType is true, otherwise a percent of the line total.
	 */
	private double mPclsdc, mSpecialdc;
	
	/**
	 * While 0, calcTotal may fold a customer or class discount into the unit price. The price
	 * watcher raises it to 1 on its first run, so the fold happens at most once per screen.
	 */
	private int mIsPriceCont = 0;
	/**
	 * Lowered around calcTotal's own write to the price field so txtPriceWatcher ignores that
	 * write and does not recurse.
	 */
	private boolean mIsPriceChange = true;  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ord_edit_prod);
		// Views and preferences must exist before initGetIntent, which fills fields and reads
		// settings.
		initActivityCommon();
		if (!initGetIntent())
			finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 로그인을 안하신 경우
        if (myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())) finish();
	}
	
	private void initActivityCommon() {
		myapp = (MyApp)getApplication();
    	mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	mProgDiag = ViewUtil.getProgDialog(this);
    	initViews();
	}
	
	private void initViews() {
		mEdtPName = (EditText)findViewById(R.id.txt_prod_name);
		mEdtPName.addTextChangedListener(txtPNameWatcher);
		mEdtPName.setOnEditorActionListener(mEditorActionListener);
		// Tapping the right-hand drawable of the product name opens the product search.
		mEdtPName.setOnTouchListener(
				new DrawableClickListener.RightDrawableClickListener(mEdtPName){			
					public boolean onDrawableClick() {
						startActOnFindProd();
						return true;
					}
				});
		mEdtPNorm = (EditText)findViewById(R.id.txt_prod_norm);
		
		mEdtBoxQnt = (EditText)findViewById(R.id.txt_boxqnt);
		mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
		mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtPiceQnt = (EditText)findViewById(R.id.txt_piceqnt);
		mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
		mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtQnt = (EditText)findViewById(R.id.txt_qnt);
		mEdtPrice = (EditText)findViewById(R.id.txt_price);
		mEdtPrice.addTextChangedListener(txtPriceWatcher);
		mEdtPrice.setOnEditorActionListener(mEditorActionListener);
		// 단가 수정권한 체크
        if(!myapp.newAuthz.GetValue("(PDA)BuySalePriceModify", 0)) {
            mEdtPrice.setEnabled(false);
        }
		mTxtPriceName = (TextView)findViewById(R.id.txt_price_name);
		mEdtTot = (EditText)findViewById(R.id.txt_total);
		mEdtSup_Amt = (EditText)findViewById(R.id.txt_sup_amt);
		mEdtVat = (EditText)findViewById(R.id.txt_vat);
		mEdtDc = (EditText)findViewById(R.id.txt_dc);
		mEdtDc.addTextChangedListener(txtDcWatcher);
		mEdtDc.setOnEditorActionListener(mEditorActionListener);
		mEdtBigo = (EditText)findViewById(R.id.txt_bigo);
		
		// Piece quantity and price accept decimals only when the app's decimal count for them is
		// above 0; box quantity is always parsed with 0 decimals.
		if (myapp.getQntDecNum() > 0)
			mEdtPiceQnt.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		if (myapp.getPriDecNum() > 0)
			mEdtPrice.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mEdtPiceQnt.requestFocus();		
	}
	
	/**
	 * Resets the same-product state, then reads the required extras. The first missing one
	 * produces a toast and a false return, and onCreate then finishes. An order number of 0
	 * passes, and SaveTask treats it as "no master yet".
	 */
	private boolean initGetIntent() {
		Intent intent = getIntent(); 
		mIsSameExisted = false;
		mSameExistedSeq = 0 ;
		mSameExistedQnt = 0 ;
		mSameExistedBox = 0 ;
		mSameExistedPice = 0 ;		
		mSameExistedAmt = 0.0;
		mSameExistedTax = 0.0;
		mSameExistedDc = 0.0;
		mSameExistedTotal = 0.0;
		mSameExistedBigo = null ;
		mIsAutoSaveMode = false;
		
		// 0:매입 1:매출
		mBizMode = intent.getIntExtra("bizmode", 1);
		// Table names follow the business mode; 0 selects the buy tables and anything else the
		// sale tables.
		if (mBizMode == 0) {
			m_Table_m = "buy_ord_m";
			m_Table_d = "buy_ord_d";
		} else {
			m_Table_m = "sale_ord_m";
			m_Table_d = "sale_ord_d";
		}				
		String ordDate = intent.getStringExtra("orddate");
		if (ordDate == null) {
			Toast.makeText(getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		mOrdDate = ordDate;
		
		String delDate = intent.getStringExtra("deldate");
		if (delDate == null) {
			Toast.makeText(getApplicationContext(), "납품예정일 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		mDelDate = delDate;
		
		mTblCust = (TblCust) intent.getExtras().getParcelable("tblcust");
		if (mTblCust == null) {
			Toast.makeText(getApplicationContext(), "거래처 정보가 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		
		int ordno = intent.getIntExtra("ordno", -1);
		if (ordno == -1) {
			Toast.makeText(getApplicationContext(), "주문번호 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		mTblOrdNew.ordno = ordno;
		
		char saveMode = intent.getCharExtra("saveMode", ' ');
		mSaveMode = saveMode;
		
		switch (saveMode) {
		case 'A':
			if (mBizMode == 0) {
				setTitle(getTitle() + " - 발주내역 등록");
			} else {
				setTitle(getTitle() + " - 수주내역 등록");
			}
			// Auto-save comes from the extra first and falls back to the "sale_autosave"
			// preference.
			mIsAutoSaveMode = intent.getBooleanExtra("is_autosave", false);
			if (!mIsAutoSaveMode)
				mIsAutoSaveMode = mSharePref.getBoolean("sale_autosave", false);
			// When a product is passed in, its name is locked and DispProdInfo fills the
			// quantities and starts PriceTask; otherwise the user must search for a product.
			if ((mTblProd = (TblProd) intent.getExtras().getParcelable("tblprod")) != null) {
				ViewUtil.setEnabled(mEdtPName, false);
				DispProdInfo(intent.getIntExtra("barcodetype", 0), true);

				// With an existing same-product line its values are kept for SaveTask, and the
				// price is locked so the combined line keeps the calculated price.
				if ((mIsSameExisted = intent.getBooleanExtra("is_same_existed", false))) {
					mSameExistedSeq = intent.getIntExtra("existed_seq", 0);
					mSameExistedQnt = intent.getDoubleExtra("existed_qnt", 0.0);
					mSameExistedQnt = intent.getDoubleExtra("existed_qnt", 0.0);
					mSameExistedBox = intent.getDoubleExtra("existed_box", 0.0);
					mSameExistedPice = intent.getDoubleExtra("existed_pice", 0.0);		
					mSameExistedAmt = intent.getDoubleExtra("existed_amt", 0.0);
					mSameExistedTax = intent.getDoubleExtra("existed_tax", 0.0);
					mSameExistedDc = intent.getDoubleExtra("existed_dc", 0.0);
					mSameExistedTotal = intent.getDoubleExtra("existed_total", 0.0);									
													
					// 자동 계산 단가 수정하지 않도록 리드온리 처리
					ViewUtil.setEnabled(mEdtPrice, false);
				}
			}
			// Set only after DispProdInfo so its setText calls don't fire the watchers. PriceTask
			// finishes later, after this flag is true.
			mIsLoaded = true;
			break;
		case 'E':
			if (mBizMode == 0) {
				setTitle(getTitle() + " - 발주내역 수정");
			} else {
				setTitle(getTitle() + " - 수주내역 수정");
			}
			((Button) findViewById(R.id.btn_del)).setVisibility(View.VISIBLE);
			// Edit mode needs a line sequence number; the fields are filled asynchronously by
			// LoadTask, which also sets mIsLoaded.
			int seq = intent.getIntExtra("seq", -1);
			if (seq == -1) {
				Toast.makeText(getApplicationContext(), "전표순번 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
				return false;
			}
			mTblOrdNew.seq = seq;
			new LoadTask().execute();
			break;
		default:
			Toast.makeText(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled search changes nothing; only the product search result is handled.
		if (resultCode == Activity.RESULT_CANCELED) return ; 
		switch(requestCode){
		case ACT_FIND_PROD:
			mTblProd = (TblProd) intent.getExtras().getParcelable("tblprod");
			// qntInit is false here because mIsLoaded is already true, so txtQntWatcher recomputes
			// the total quantity from the box and piece fields as they are set.
			DispProdInfo(intent.getIntExtra("barcodetype", 0), false);
			break;
		}
	}
	
	/**
	 * Shows the product, picks default box and piece quantities from preferences and the barcode
	 * type, moves focus, and then requests the customer price.
	 */
	private void DispProdInfo(int barcodetype, Boolean qntInit) {
		// The tag is cleared before setText so txtPNameWatcher does not wipe the new data. It is
		// then set to the product code, which isValidate requires.
		mEdtPName.setTag(null);
		mEdtPName.setText(mTblProd.name);
		mEdtPName.setTag(mTblProd.code);
		mEdtPNorm.setText(mTblProd.norm);
		
		// Both default to 1; the preferences may blank the piece count or use the product's amount
		// instead.
		double boxqnt = 1, piceqnt = 1; 
		Boolean isboxfocus = false;
		
		if (mSharePref.getBoolean("sale_qnt_empty", false))
			piceqnt = 0; // 수량 공백설정
		if (mSharePref.getBoolean("sale_multiprod_input", false))
			piceqnt = mTblProd.amount; 		// 복수상품 입력 설정 			

		// For a packed product, barcode type 1 gives 1 piece, type 2 gives 1 box, and otherwise
		// the "sale_pice_focus" preference decides. For example, packqnt 12, type 0 and that
		// preference off gives box 1, piece 0, total 12.
		if (mTblProd.packqnt >= 1) {
			// 한개팩
			if (barcodetype == 1) {
				boxqnt = 0;
				piceqnt = 1;
			}
			// 박스팩
			else if (barcodetype == 2) {
				boxqnt = 1;
				piceqnt = 0;
				isboxfocus = true;
			} else {
				// 낱개수로 모든 수량을 입력 받기
				if (mSharePref.getBoolean("sale_pice_focus", false)) {
					boxqnt = 0;
				} else {
					boxqnt = piceqnt;
					piceqnt = 0;
					isboxfocus = true;
				}
			}
		}else {
			// Without a pack size every quantity is in pieces and the box field is disabled.
			boxqnt = 0;
			ViewUtil.setEnabled(mEdtBoxQnt, false);
		}
		
		// A zero quantity is shown as an empty field rather than "0".
		if (boxqnt == 0) {
			mEdtBoxQnt.setText("");
		} else {
			mEdtBoxQnt.setText(myapp.getDecFormat(boxqnt));
		}
		
		if (piceqnt == 0) {
			mEdtPiceQnt.setText("");
		}  else {
			mEdtPiceQnt.setText(myapp.getQntFormat(piceqnt));
		}
		
		// Needed on the intent path because the watchers are still inactive there; for example box
		// 2 × packqnt 12 + piece 0 gives 24.
		if (qntInit) {
			double qty = boxqnt*mTblProd.packqnt+piceqnt;
			mEdtQnt.setText(myapp.getQntFormat(qty));
		}
		
		if (isboxfocus){
			mEdtBoxQnt.selectAll();
			mEdtBoxQnt.requestFocus();
		}else{
			mEdtPiceQnt.selectAll();
			mEdtPiceQnt.requestFocus();
		}
				
		// 단가요청
		exePriceTask();		
	}
	
	/**
	 * Save starts the validation and dialog chain; delete asks for confirmation before DelTask
	 * runs.
	 */
	public void mOnClick(View view) {
    	switch (view.getId()) {
    	case R.id.btn_save:
    		saveDb();
    		break;
    	case R.id.btn_del:
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("삭제");
    		builder.setMessage("정말 삭제하시겠습니까?");
    		builder.setPositiveButton("예", new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				new DelTask().execute();
    			}    			
    		});
    		builder.setNegativeButton("아니오", null);
    		builder.show();
    		break;
    	}
    }
	
	private TextWatcher txtDcWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The total is price × quantity − DC, split into supply amount, VAT and total by the
			// customer and product tax modes. For example, price 1000, quantity 3 and DC 300 pass
			// 2700 to BizAmtVatTot.
			if (!mIsLoaded) return;
			mDcChanged = true;
			double qty = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
			double total = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum()) * qty
					- ViewUtil.parseDouble(mEdtDc, myapp.getWonDecNum());
			BizAmtVatTot bizATV = new BizAmtVatTot(total, mTblCust.taxmode, mTblProd.taxmode);
			mEdtSup_Amt.setText(myapp.getWonFormat(bizATV.getAmt()));
			mEdtVat.setText(myapp.getWonFormat(bizATV.getTax()));
			mEdtTot.setText(myapp.getWonFormat(bizATV.getTot()));
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
			// Only a positive IME action triggers search or save, so a plain Enter key (action 0)
			// does nothing here. Returning false keeps the default editor handling.
			if (actionId > 0) {
				switch(v.getId()) {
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
	
	private TextWatcher txtPNameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The first edit after a product is chosen drops the code tag and norm, so a typed
			// name can't be saved with a stale code.
			if (!mIsLoaded) return;
			if (mEdtPName.getTag() == null)
				return;
			mEdtPName.setTag(null);
			mEdtPNorm.setText(null);
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher txtQntWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Total quantity = box × packqnt + pieces; for example 2 boxes of 12 plus 5 pieces
			// gives 29.
			if (!mIsLoaded) return;
			if (mTblProd == null) return;
			double qty;
			double boxqty = ViewUtil.parseDouble(mEdtBoxQnt, 0);
			double piceqty = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
			qty = boxqty*mTblProd.packqnt+piceqty;
			mEdtQnt.setText(myapp.getQntFormat(qty));
			calcTotal();
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher txtPriceWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!mIsLoaded) return;
			// Skips the write made by calcTotal while it folds a discount into the price.
			if (mIsPriceChange == false) return ;			
			mPriceChanged = true;
			calcTotal();
			if (mIsPriceCont == 0) mIsPriceCont ++;
		}
		@Override
		public void afterTextChanged(Editable s) {
		}		
	};
		
	private void startActOnFindProd() {
		Intent intent = new Intent(this, ProdFindAct.class);
		// The typed text is passed as the search string only when no product is chosen yet.
		if (mEdtPName.getTag() == null)
			intent.putExtra("input_str", mEdtPName.getText().toString());		
		intent.putExtra("get_fulldata", true);
		intent.putExtra("bizmode", mBizMode);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, ACT_FIND_PROD);
	}
	
	/**
	 * Recomputes DC, supply amount, VAT and total from quantity and price. A special DC takes
	 * precedence; otherwise the customer rate for the mode is used, then the product class rate.
	 * In special-price kind those rates apply only with "sale_specialprice_custdc".
	 */
	private void calcTotal() {
		double qty = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
		double price = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
		double total = qty * price;
		BizAmtVatTot bizATV;
		double amt = 0.0;
		double tax = 0.0;
		double dc = 0.0;
		double dcrate = mBizMode == 0 ? 
					mTblCust.buyDcrate : mTblCust.saleDcrate;
		double specialdc = mSpecialdc;
		// In amount mode the special DC stays per unit. Otherwise it is a percent of the total
		// rounded to 0 decimals, for example 5 on 20000 gives 1000.
		specialdc = myapp.isSpecialDcInputType() ?
				specialdc : MathUtil.roundDouble(specialdc / 100.0 * total, 0) ;

		if (specialdc != 0.0) {
			 // In amount mode the per-unit DC is multiplied by the quantity, for example 50 × 4
			 // gives 200.
			 dc = myapp.isSpecialDcInputType() ? specialdc * qty : specialdc;	// 특별할인이 우선			
			 if ( dc != 0.0 ) {					
				bizATV = new BizAmtVatTot(total - dc, mTblCust.taxmode, mTblProd.taxmode);
				amt = bizATV.getAmt();
				tax = bizATV.getTax();
				total = bizATV.getTot();
			 }
			 else {
				if (total != 0.0) {
					bizATV = new BizAmtVatTot(total, mTblCust.taxmode, mTblProd.taxmode);
					amt = bizATV.getAmt();
					tax = bizATV.getTax();
					total = bizATV.getTot();
				}
			 }		
		} else {
			if (mPriceKind == 1) {
				// 특별단가인 경우 설정에 따라 거래처별 할인 적용
				if (mSharePref.getBoolean("sale_specialprice_custdc", false)) {
					// 거래처별할인이 없으면 상품분류별 할인 적용
					if (dcrate != 0.0) {
						// DC자동계산
						dc = MathUtil.roundDouble(total * dcrate / 100.0, 0);					
					} else if (mPclsdc != 0.0) {
						dc = MathUtil.roundDouble(total * mPclsdc / 100.0, 0);					
					}				
				}				
				// Unless isUseCustDcToPrice is set, the discount is folded into the unit price and
				// the DC shown becomes 0. For example, price 1000, quantity 10 and rate 10 give DC
				// 1000, price 900 and total 9000.
				if (dc != 0.0) {
					// 할인 적용시 단가를 변경
					if (!myapp.isUseCustDcToPrice())
					{
						if(mIsPriceCont == 0 )
						{
							// A quantity of 0 makes the total and the DC 0, so this division is
							// only reached with a non-zero quantity.
							price -= dc / qty ;
							total = qty * price ;
							bizATV = new BizAmtVatTot(total, mTblCust.taxmode, mTblProd.taxmode);
							amt = bizATV.getAmt();
							tax = bizATV.getTax();
							total = bizATV.getTot();
							mIsPriceChange = false ; 
							mEdtPrice.setText(myapp.getWonFormat(price));
							mIsPriceChange = true ; 
						}						
						dc = 0 ;
					}
					else {
						bizATV = new BizAmtVatTot(total - dc, mTblCust.taxmode, mTblProd.taxmode);
						amt = bizATV.getAmt();
						tax = bizATV.getTax();
						total = bizATV.getTot();	
					}		 							
				} else if (total != 0.0) {
					bizATV = new BizAmtVatTot(total, mTblCust.taxmode, mTblProd.taxmode);
					amt = bizATV.getAmt();
					tax = bizATV.getTax();
					total = bizATV.getTot();
				}				
			} else {
				// Ordinary pricing: the customer rate wins, and the product class rate is used
				// only when the customer rate is 0.
				if (dcrate != 0.0) {
					// 거래처할인율적용					
					dc = MathUtil.roundDouble(total * dcrate / 100.0, 0);											
				} else if (mPclsdc != 0.0) {
					// 거래품목분류별 할인율적용
					dc = MathUtil.roundDouble(total * mPclsdc / 100.0, 0);					
				}						
				// Same price-fold rule as the special-price branch above, applied here without the
				// preference gate.
				if (dc != 0.0) {
					// 할인 적용시 단가를 변경
					if (!myapp.isUseCustDcToPrice())	{						
						if(mIsPriceCont == 0 )
						{
							price = price - dc / qty ;
							total = qty * price ;
							bizATV = new BizAmtVatTot(total, mTblCust.taxmode, mTblProd.taxmode);
							amt = bizATV.getAmt();
							tax = bizATV.getTax();
							total = bizATV.getTot();
							mIsPriceChange = false ; 
							mEdtPrice.setText(myapp.getWonFormat(price));
							mIsPriceChange = true ; 
						}						
						dc = 0 ;
					}
					else	{
					bizATV = new BizAmtVatTot(total - dc, mTblCust.taxmode, mTblProd.taxmode);
					amt = bizATV.getAmt();
					tax = bizATV.getTax();
					total = bizATV.getTot();
					}		 							
				} else if (total != 0.0) {
					bizATV = new BizAmtVatTot(total, mTblCust.taxmode, mTblProd.taxmode);
					amt = bizATV.getAmt();
					tax = bizATV.getTax();
					total = bizATV.getTot();
				}
			}
		} 
		// With a zero total and no DC all three amounts stay 0.
		mEdtSup_Amt.setText(myapp.getWonFormat(amt));
		mEdtVat.setText(myapp.getWonFormat(tax));
		mEdtDc.setText(myapp.getWonFormat(dc));
		// Writing the DC field fires txtDcWatcher, which sets mDcChanged; it is cleared so that
		// recalculation isn't taken as a user edit.
		mDcChanged = false;
		
		mEdtTot.setText(myapp.getWonFormat(total));
	}
	
	/**
	 * Called from background tasks. It uses only the latest-starting special_dc row, and that
	 * row's DC counts only when the order date falls within its start and end dates.
	 */
	private void setSpecialDc() {
		String CustCode = mTblCust.code;	
		String posCode = mTblProd.code;
		String ordDate = mOrdDate;
				
		mSpecialdc = 0;
		
		String strSql = "SELECT dc, start_date, end_date FROM special_dc WHERE ccode = " + CustCode;
		strSql += " AND pcode = " + posCode;  
		strSql += " AND biztype = " + mBizMode; 
		strSql += " ORDER BY start_date desc";

		// With no result the special DC stays 0.
		JSONArray jArray = WebUtil.getJSArraySQL(strSql);
		if (jArray == null) {
			return ;
		}		

		try {
			// An empty array makes getJSONObject throw; the exception is caught and the special DC
			// stays 0.
			String starttt = jArray.getJSONObject(0).getString("start_date");
			String endt = jArray.getJSONObject(0).getString("end_date");
			
			// org.json returns "null" for a null column, so a missing bound becomes an open range.
			if(starttt.equals("null")) starttt = "00010101" ;
			if(endt.equals("null")) endt = "99991231" ;
			
			starttt = starttt.replaceAll("-", "");
			endt = endt.replaceAll("-", "");
			
			ordDate = ordDate.replaceAll("-", "");
			
			// Dashes are removed so the dates compare as integers in year-month-day order.
			if(Integer.parseInt(ordDate) >= Integer.parseInt(starttt) && Integer.parseInt(ordDate) <= Integer.parseInt(endt)){
				mSpecialdc = jArray.getJSONObject(0).getDouble("dc");						
			}				
		} catch (JSONException e) {
			e.printStackTrace();
		}					 
	}
	
	private void exePriceTask() {
		if (mTblProd == null) {
			return;
		}
		// No price lookup is made for this product code.
		if (mTblProd.code.equals("000000")) {
			return;
		}
		new PriceTask().execute();
	}
	
	/**
	 * Checks the required fields and a chosen product code, confirms the total quantity, then
	 * copies every field into mTblOrdNew.
	 */
	private boolean isValidate() {
		if (ViewUtil.isEditEmpty("상품명", mEdtPName.getText(), this))
			return false;
		if (ViewUtil.isEditEmpty("수량", mEdtQnt.getText(), this))
			return false;
		if (ViewUtil.isEditEmpty("단가", mEdtPrice.getText(), this))
			return false;
		
		if (mEdtPName.getTag() == null) {
			ViewUtil
					.msgBox(this,
							"상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
			return false;
		}
		
		// 수량 체크
		double boxqty = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0);
		double piceqty = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)", myapp.getQntDecNum());
		double totalqty = ViewUtil.parseDouble(mEdtQnt, this, "수량", myapp.getQntDecNum());		
		// Comparing formatted strings allows differences below the display precision; for example
		// packqnt 12, box 2, piece 5 and a total of 29 pass.
		if (!myapp.getQntFormat(totalqty).equals(myapp.getQntFormat(boxqty*mTblProd.packqnt+piceqty))) {
			ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
			return false;
		}
				
		mTblOrdNew.price = ViewUtil.parseDouble(mEdtPrice, this, "단가", myapp.getPriDecNum()); // 단가
		mTblOrdNew.box_qty = boxqty;
		mTblOrdNew.pce_qty = piceqty;
		mTblOrdNew.qnt = totalqty;
		
		// 금액부분
		mTblOrdNew.sup_amt = ViewUtil.parseDouble(mEdtSup_Amt, this, "공급가", myapp.getWonDecNum()); // 공급가
		mTblOrdNew.vat = ViewUtil.parseDouble(mEdtVat, this, "부가세", myapp.getWonDecNum()); // 부가세
		mTblOrdNew.dc = ViewUtil.parseDouble(mEdtDc, this, "할인액", myapp.getWonDecNum()); // 할인액
		mTblOrdNew.tot_amt = ViewUtil.parseDouble(mEdtTot, this, "합계금액", myapp.getWonDecNum()); // 합계금액		
		mTblOrdNew.qnt = totalqty;
		
		mTblOrdNew.pcode = mEdtPName.getTag().toString();
		mTblOrdNew.pname = mEdtPName.getText().toString();
		mTblOrdNew.pnorm = mEdtPNorm.getText().toString();
		mTblOrdNew.bigo = mEdtBigo.getText().toString();

		// In edit mode an unchanged line is refused.
		if (mSaveMode == 'E') {
			if (mTblOrdNew.equals(mTblOrdOld)) {
				ViewUtil.msgBox(this, "수정된 내용이 없습니다.");
				return false;
			}
		}
		return true;
	}
	
	private void saveDb() {
		if (!isValidate()) return;
		lowSalePriceNotice();
	}
		
	/**
	 * Only sales with the low-price notice enabled can stop here, when the entered price is below
	 * the registered sale price and the user answers no. Every other path continues to
	 * specialPriceNotice.
	 */
	private void lowSalePriceNotice() {
		if (mBizMode == 1) {
			if (myapp.getLowSalePriceNotice()) {
				if (mTblProd.saleprice > mTblOrdNew.price)	{ 
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("알림");
					builder.setMessage("입력하신 상품의 단가는 기존에 등록된 매출가보다 낮습니다.\n\n계속 등록 하시겠습니까?");
			    	builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 특별단가 적용여부 문의
							specialPriceNotice(); 
						}
					});
			    	builder.setNegativeButton("아니오", null);
			    	builder.show();
				} else {
					// 특별단가 적용여부 문의
					specialPriceNotice(); 
				}
			} else {
				// 특별단가 적용여부 문의
				specialPriceNotice(); 
			}
		} else {
			// 특별단가 적용여부 문의
			specialPriceNotice(); 
		}
	}
	
	/**
	 * The type is reset to 0 for each save. The dialog appears only when the user changed the
	 * price and the server option "특별단가사용" (default "1") is on; both answers continue to
	 * specialDcNotice.
	 */
	private void specialPriceNotice() {
		mPDChangedType = 0;
		if (mPriceChanged == true) {
			if (myapp.getSvrOptions("특별단가사용", "1").equals("1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("특별단가");
				builder.setMessage("입력한 단가를 특별단가로 지정하시겠습니까?\n\n(일괄DC표기법이 DC란 적용일 경우\n설정에 따라 할인값이 변경 될 수\n있습니다.)");
		    	builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPDChangedType += 1;
						SetChangeSpecialPrice(); 
						specialDcNotice();
					}
		    	});
		    	builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			// Recomputes the stored amounts only when the price came in as a special
		    			// price.
		    			if(mPriceKind == 1)	SetChangeNoPrice();
		    			specialDcNotice();
		    		}
		    	});
		    	builder.show();
			} else {
				specialDcNotice();
			}
		} else {
			specialDcNotice();
		}
	}
	
	/**
	 * Runs after isValidate and overwrites the amounts it copied into mTblOrdNew, not the fields.
	 * This happens only when there is no special DC and discounts are kept as DC. For example,
	 * price 1000, quantity 10, rate 10 with the preference on gives DC 1000 and BizAmtVatTot
	 * applied to 9000.
	 */
	private void SetChangeSpecialPrice()	{
		// 단가 변경후 금액 재계산
		double qty = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
		double price = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
		double total = qty * price ;		
		double dc = 0.0;
		double dcrate = mBizMode == 0 ? 
				mTblCust.buyDcrate : mTblCust.saleDcrate;
		double specialdc = mSpecialdc;
		specialdc = myapp.isSpecialDcInputType() ?
				specialdc : MathUtil.roundDouble(specialdc / 100.0 * total, 0) ;
		if (specialdc == 0.0) {
			 if (mSharePref.getBoolean("sale_specialprice_custdc", false)) {
				if (dcrate != 0.0) {
					dc = MathUtil.roundDouble(total * dcrate / 100.0, 0);								
				} else if (mPclsdc != 0.0) {
					dc = MathUtil.roundDouble(total * mPclsdc / 100.0, 0);					
				}				
			}
			// 할인을 DC로 적용하는 경우 금액 재계산
			if (myapp.isUseCustDcToPrice() )	{			
				BizAmtVatTot bizATV = new BizAmtVatTot(total - dc, mTblCust.taxmode, mTblProd.taxmode);
				mTblOrdNew.sup_amt = bizATV.getAmt();
				mTblOrdNew.vat = bizATV.getTax();
				mTblOrdNew.dc = dc;
				mTblOrdNew.tot_amt =  bizATV.getTot();						
				mDcChanged = false ;
			}
		}			
	}
	
	/**
	 * Same as SetChangeSpecialPrice, except the customer or class discount is always applied, with
	 * no preference check.
	 */
	private void SetChangeNoPrice()	{
		// 단가 변경후 금액 재계산
		double qty = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
		double price = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
		double total = qty * price ;
		double dc = 0.0;	
		double dcrate = mBizMode == 0 ? 
				mTblCust.buyDcrate : mTblCust.saleDcrate;
		double specialdc = mSpecialdc;
		specialdc = myapp.isSpecialDcInputType() ?
				specialdc : MathUtil.roundDouble(specialdc / 100.0 * total, 0) ;
		
		if (specialdc == 0.0) {
			if(dcrate != 0.0)	{
				dc = MathUtil.roundDouble(total * dcrate / 100.0, 0);					
			} else if (mPclsdc != 0.0) {
				dc = MathUtil.roundDouble(total * mPclsdc / 100.0, 0);					
			}
			// 할인을 DC로 적용하는 경우 금액 재계산
			if (myapp.isUseCustDcToPrice() )	{
					BizAmtVatTot bizATV = new BizAmtVatTot(total - dc, mTblCust.taxmode, mTblProd.taxmode);
					mTblOrdNew.sup_amt = bizATV.getAmt();
					mTblOrdNew.vat = bizATV.getTax();
							
					mTblOrdNew.dc = dc;
							
					mTblOrdNew.tot_amt =  bizATV.getTot();						
					mDcChanged = false ;
			}
		}			
	}
	// DC 표기방법 적용
	private void specialDcNotice() {
		if (myapp.isSpecialDcInputType()) {
			if (mDcChanged == true) {
				if (myapp.getSvrOptions("특별DC사용", "1").equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("특별할인");
					builder.setMessage("입력한 할인을 특별할인으로 지정하시겠습니까?");
			    	builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mPDChangedType += 2;
							new SaveTask().execute(String.valueOf(mPDChangedType));
						}						
			    	});
			    	builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			    		@Override
			    		public void onClick(DialogInterface dialog, int which) {							
							new SaveTask().execute(String.valueOf(mPDChangedType));
			    		}
			    	});
			    	builder.show();
				} else {
					new SaveTask().execute(String.valueOf(mPDChangedType));
				}
			} else {
				new SaveTask().execute(String.valueOf(mPDChangedType));
			}
		} else {
			new SaveTask().execute(String.valueOf(mPDChangedType));
		}
	}
	
	/**
	 * Returns the saved line, the same-product flag and the barcode to the caller.
	 */
	private void succedSave() {
		if (!mIsAutoSaveMode) {
			Toast.makeText(getApplicationContext(), getString(R.string.succ_save), Toast.LENGTH_SHORT).show();
		}		
		Intent intent = new Intent();
		intent.putExtra("tblordd", mTblOrdNew);
		intent.putExtra("is_same_existed", mIsSameExisted);
		intent.putExtra("barcode", mTblProd.bcode);
		setResult(Activity.RESULT_OK, intent);
		finish();		
	}

	/**
	 * RESULT_FIRST_USER tells the caller the line was deleted rather than saved.
	 */
	private void succedDel() {
		Toast.makeText(getApplicationContext(), getString(R.string.succ_del), Toast.LENGTH_SHORT).show();
		setResult(Activity.RESULT_FIRST_USER);
		finish();		
	}
	
	// 상품거래분류별 할인
	private void setPclsDc() {
        String CustCode = mTblCust.code;      
		String PrintItemCode = mTblProd.code;
        // A missing class counts as 0, and the category is then looked up from product_m by
        // product code.
        int ProdCate = mTblProd.pclass != null ? Integer.parseInt(mTblProd.pclass) : 0;	
        String sql = "";
        
        mPclsdc = 0 ;
        // ProdCate 0일 경우 상품 카테고리가 없는 경우임. 
        if(ProdCate <= 0)	{
			sql = "SELECT dc from product_category_dc WHERE ccode = " ;
			sql += CustCode ;
			sql += " AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = " ; 
			sql += PrintItemCode + ")";	
        }
        else	{
			sql = "SELECT dc FROM product_category_dc WHERE ccode = " + CustCode ; 
			sql += " AND prod_cate_code = " +  ProdCate ;        
        }          
        
        mPclsdc = WebUtil.getSqlResultDouble(sql);
	}
	
	/**
	 * Edit mode only. It reads the stored line joined with the product master and the current
	 * office's product row, then fills the form.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject jsObj;
			
			int ofc_code = myapp.getOfcCode();
			
			String strSql = "select s.pcode, s.pname, s.pnorm, s.price, " +
							"s.qty, s.sup_amt, s.vat, s.dc, s.tot_amt, s.tax_type " +
							", s.remarks, p.code2, p.pce_bcode1, p.tax_yn, p.packqty " +
							", p.code1, p.prod_cate_code, d.buyprice, d.saleprice, d.baseprice " +
							" from " + m_Table_d + " AS s " +
							"inner join product_m AS p " +
							"on s.pcode=p.code " +
							"inner join product_d AS d " +
							"on (p.code=d.pcode and d.ocode=" + ofc_code + ") " +
							"where s.midx = " + mTblOrdNew.ordno + " and s.seq = " + mTblOrdNew.seq;
			jsObj = WebUtil.getJSObjectSQL(strSql);
			
			if (jsObj == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "전표자료를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
					}
				});
				return false;
			} else {
				try {
					// 전표 내용 대입
					mTblOrdNew.pcode = jsObj.getString("pcode");
					mTblOrdNew.pname = jsObj.getString("pname");
					mTblOrdNew.pnorm = jsObj.getString("pnorm");
					mTblOrdNew.price = jsObj.getDouble("price");
					mTblOrdNew.qnt = jsObj.getDouble("qty");
					mTblOrdNew.sup_amt = jsObj.getDouble("sup_amt");
					mTblOrdNew.vat = jsObj.getDouble("vat");
					mTblOrdNew.dc = jsObj.getDouble("dc");
					mTblOrdNew.tot_amt = jsObj.getDouble("tot_amt");
					mTblOrdNew.tax_type = jsObj.getInt("tax_type");
					mTblOrdNew.bigo = jsObj.getString("remarks");
					// Snapshot of the stored values, compared with mTblOrdNew in isValidate.
					mTblOrdOld = (TblOrdD) mTblOrdNew.clone();
					mTblProd = new TblProd();
					mTblProd.code = jsObj.getString("pcode");
					mTblProd.code2 = jsObj.getString("code2");
					mTblProd.bcode = jsObj.getString("pce_bcode1");
					mTblProd.name = jsObj.getString("pname");
					mTblProd.norm = jsObj.getString("pnorm");
					mTblProd.taxmode = jsObj.getInt("tax_yn");
					mTblProd.packqnt = jsObj.getDouble("packqty");
					mTblProd.buyprice = jsObj.getDouble("buyprice");
					mTblProd.saleprice = jsObj.getDouble("saleprice");
					mTblProd.baseprice = jsObj.getDouble("baseprice");
					// Builds the product from the joined columns so the pack size, tax mode and
					// prices are available for the recalculations.
					mTblProd.pclass = String.valueOf(jsObj.getInt("prod_cate_code"));
					
					// Discount rates are fetched here because PriceTask is not run in edit mode.
					setPclsDc(); // 상품거래분류별할인
					setSpecialDc();
				} catch (JSONException e) {
					e.printStackTrace();
					final String errMsg = e.getMessage();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "통신오류!\n" + errMsg, Toast.LENGTH_LONG).show();
						}
					});
					return false;
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing()) {
				mProgDiag.dismiss();
			}
			
			if (result == false) {
				Toast.makeText(getApplicationContext(), "자료를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
				finish();
				return;
			} else {
				mEdtPName.setText(mTblOrdNew.pname);
				mEdtPName.setTag(mTblOrdNew.pcode);
				mEdtPNorm.setText(mTblOrdNew.pnorm);
				mEdtPrice.setText(myapp.getPriFormat(mTblOrdNew.price));
				mPriceChanged = false;
				mEdtDc.setText(myapp.getPriFormat(mTblOrdNew.dc));
				mEdtSup_Amt.setText(myapp.getPriFormat(mTblOrdNew.sup_amt));
				mEdtVat.setText(myapp.getPriFormat(mTblOrdNew.vat));
				mDcChanged = false;
				double boxqty = 0;

				// 수정시에는 나눠서 출력
				if (mTblProd.packqnt >= 1) {
					// The stored total is split back into boxes and pieces; for example 29 with
					// packqnt 12 gives 2 boxes and 5 pieces.
					boxqty = (int) mTblOrdNew.qnt / (int) mTblProd.packqnt;
					double piceqty = mTblOrdNew.qnt % mTblProd.packqnt;
					mEdtBoxQnt.setText(myapp.getDecFormat(boxqty));
					mEdtPiceQnt.setText(myapp.getQntFormat(piceqty));
				} else {
					double piceqty = mTblOrdNew.qnt;
					ViewUtil.setEnabled(mEdtBoxQnt, false);
					mEdtBoxQnt.setText("");
					mEdtPiceQnt.setText(myapp.getQntFormat(piceqty));
				}
				mEdtQnt.setText(myapp.getQntFormat(mTblOrdNew.qnt));
				// Focus goes to boxes when there are any, otherwise to pieces.
				if (boxqty != 0) {
					mEdtBoxQnt.selectAll();
					mEdtBoxQnt.requestFocus();
				} else {
					mEdtPiceQnt.selectAll();
					mEdtPiceQnt.requestFocus();
				}
				
				mEdtTot.setText(myapp.getWonFormat(mTblOrdNew.tot_amt));
				mEdtBigo.setText(mTblOrdNew.bigo);
				// Set last so the setText calls above leave the stored amounts untouched instead
				// of recalculating them.
				mIsLoaded = true;
			}
		}
	}
	
	private class DelTask extends AsyncTask<Void, Void, String> {
    	@Override
        protected void onPreExecute() {
    		mProgDiag.show();
        }
        
        @Override
        protected String doInBackground(Void... params) {            		
        	// The line is identified by "ordno,seq" for the delete script; a reply starting with
        	// "[ok]" means success.
        	String key = String.valueOf(mTblOrdNew.ordno) + "," + String.valueOf(mTblOrdNew.seq);
        	return WebUtil.getSqlFunc("sql_ordd_del.php", new String[]{
					String.valueOf(mBizMode)
        			, key		
        			});
        }
        
        @Override
        protected void onPostExecute(String strResult) {
        	try {
        		if ( ! strResult.startsWith("[ok]") ) {
        			AlertDialog.Builder builder = new AlertDialog.Builder(OrdEditProdAct.this);
					builder.setTitle("처리실패")
       				.setMessage(strResult)
       				.setPositiveButton("확인", null)
       				.show();
        			return;
        		}        	
	        	succedDel();
        	} finally {
				// Dismissed on every exit path, success or failure.
				if (mProgDiag != null && mProgDiag.isShowing()) {
					mProgDiag.dismiss();
				}
        	}
        }
    }
	
	/**
	 * params[0] carries the mPDChangedType value built by the dialogs.
	 */
	private class SaveTask extends AsyncTask<String, Void, String> {		
    	@Override
        protected void onPreExecute() {
    		mProgDiag.show();
        }
        
        @Override
        protected String doInBackground(String... params) {    
        	// An order number of 0 means no master row yet, so one is inserted first and its
        	// number is parsed from ";ordno=" in the reply. A null parse returns null, and
        	// onPostExecute then stops quietly.
        	if (mTblOrdNew.ordno == 0) {
        		String result = WebUtil.getSqlFunc("sql_ordm_ins.php", new String[]{
						String.valueOf(mBizMode),
						mOrdDate,
    					mTblCust.code, 
    					mDelDate,
    					myapp.getOfcCodeStr(),
    					myapp.getEmpCode()});
        		String parseStr = WebUtil.parseData(result, ";ordno=", OrdEditProdAct.this);
        		if (parseStr == null)
        			return null;
        		mTblOrdNew.ordno = Integer.valueOf(parseStr);
        	}
        	
        	// An existing same-product line keeps its seq and gets the new values added; for
        	// example an existing quantity of 5 plus 3 saves 8.
        	if ((mSaveMode == 'A') && mIsSameExisted) {
        		// 동일상품이 존재하는 경우 수량 및 금액은 더한다.	
        		mTblOrdNew.seq = mSameExistedSeq;
        		mTblOrdNew.qnt = mTblOrdNew.qnt + mSameExistedQnt ;
        		mTblOrdNew.box_qty = mTblOrdNew.box_qty + mSameExistedBox ;
        		mTblOrdNew.pce_qty = mTblOrdNew.pce_qty + mSameExistedPice ;
        		// 금액부분
        		mTblOrdNew.sup_amt = mTblOrdNew.sup_amt + mSameExistedAmt ;
        		mTblOrdNew.vat = mTblOrdNew.vat + mSameExistedTax ;
        		mTblOrdNew.dc = mTblOrdNew.dc + mSameExistedDc ;
        		mTblOrdNew.tot_amt = mTblOrdNew.tot_amt + mSameExistedTotal ;
        		if (mSameExistedBigo != null) mTblOrdNew.bigo = mSameExistedBigo ;
        	}
        	String key = String.valueOf(mTblOrdNew.ordno);
        	String sql;
        	// A new line goes to the insert script keyed by ordno. An edit or a same-product merge
        	// goes to the edit script keyed by "ordno,seq".
        	if ((mSaveMode == 'A') && !mIsSameExisted) {
            	sql = "sql_ordd_ins.php";
        	} else {
        		// 수정모드이거나 신규모드인데 동일상품이 존재하는 경우
        		key += "," + String.valueOf(mTblOrdNew.seq);
        		sql = "sql_ordd_edit.php";
            }
        	
        	// The array is the positional argument list for the script, so its order must match
        	// what the script reads.
        	String result = WebUtil.getSqlFunc(sql, new String[]{
					String.valueOf(mBizMode)
					, key
        			, mTblOrdNew.pcode
        			, mTblOrdNew.pname
        			, mTblOrdNew.pnorm
        			, String.valueOf(mTblOrdNew.qnt)
        			, String.valueOf(mTblOrdNew.price)
        			, mTblOrdNew.bigo
        			, params[0]
        			, String.valueOf(mTblOrdNew.sup_amt)
        			, String.valueOf(mTblOrdNew.vat)
        			, String.valueOf(mTblOrdNew.dc)
        			, String.valueOf(mTblOrdNew.tot_amt)
        			, String.valueOf(mTblOrdNew.tax_type)
        			, String.valueOf(mTblOrdNew.box_qty)   
        			, String.valueOf(mTblOrdNew.pce_qty)   
        			, myapp.getEmpCode()
        			, mOrdDate
        			, mTblCust.code
        			});        			
        	
        	if (! result.startsWith("[ok]") )
        		return result;
        	
        	// 상품별 단가 반영적용여부 확인
        	 if(mPriceChanged && (mTblOrdNew.price != 0))	{        		 
	        	if(mBizMode == 0 ? myapp.getBasePriceChangeOrdBuy():myapp.getBasePriceChangeOrdSale())	{  
	        		boolean isoffice = false;
	        		// 사업장이 여럿이고 데모사용자가 아닐 경우에만 사업장 공용 단가
	        		if(WebUtil.getSqlResultInt(" SELECT count(*) FROM offices") > 1 && !myapp.isDemoUser())	{
	        			isoffice = myapp.getPriceOfficeShare();	                	    
	        		}
		        	String sql1 =  mBizMode == 0 ? " UPDATE product_d SET  buyprice = " 
		        			: " UPDATE product_d SET  saleprice = ";
		    		sql1 += String.valueOf(mTblOrdNew.price);
		    		sql1 += " WHERE pcode = '" + mTblOrdNew.pcode + "'";
		    		
		    		String sql2 = sql1 + " AND ocode = " + myapp.getOfcCode();
		    		WebUtil.getSqlExec(isoffice ? sql1 : sql2);
	        	}
        	 }
        	
        	return result;        
        }
        
        @Override
        protected void onPostExecute(String strResult) {
        	try {
        		if (strResult == null)
        			return;
        		if ( ! strResult.startsWith("[ok]") ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(OrdEditProdAct.this);
					builder.setTitle("처리실패")
       				.setMessage(strResult)
       				.setPositiveButton("확인", null)
       				.show();
        			return;
        		}
	        	// Only an insert returns a new sequence, which is parsed from ";seq=" and stored
	        	// before the line goes back to the caller.
	        	if (mSaveMode == 'A' && !mIsSameExisted) {
	        		String parseStr = WebUtil.parseData(strResult, ";seq=", OrdEditProdAct.this);
		    		if (parseStr == null)
		    			return;
	        		mTblOrdNew.seq = Integer.valueOf(parseStr);
	        	}
	        	succedSave();  
        	} finally {
				if (mProgDiag != null && mProgDiag.isShowing()) {
					mProgDiag.dismiss();
				}
        	}
        }        
    }
	
	/**
	 * Fetches the customer price for the current product and mode, along with its display name and
	 * kind, and refreshes the discount rates.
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
			// The customer's price number for buying or selling selects which price list BizPrice
			// consults.
			int priceno = 0;
			if (mBizMode == 0) {
				// 매입단가
				priceno = mTblCust.buyPriceNo;
			} else {
				// 매출단가
				priceno = mTblCust.salePriceNo;
			}
			price = BizPrice.getCustPrice(
				mTblProd.code,
				mTblCust.code,
				mBizMode,
				myapp.getOfcCode(),
				mOrdDate,
				priceno,
				mTblProd.buyprice, 
				mTblProd.saleprice,
				mTblProd.baseprice);
			// Name and kind are read from BizPrice after getCustPrice on the same background
			// thread.
			priceName = "(" + BizPrice.getPriceName() + ")";			
			mPriceKind = BizPrice.getPriceKind(); 
			mTblOrdNew.price = price;
			setPclsDc(); // 상품거래분류별 할인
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
			} else {
				// In add mode this write fires txtPriceWatcher, which recalculates the totals and
				// may fold a discount into the price once. mPriceChanged is cleared afterward so
				// the loaded price doesn't count as a user change.
				mEdtPrice.setText(myapp.getPriFormat(price));
				mPriceChanged = false;
				if (priceName != null) {
					mTxtPriceName.setVisibility(View.VISIBLE);
					mTxtPriceName.setText(priceName);
				}
				// Auto-save runs the whole save chain straight away; its dialogs can still appear.
				if (mIsAutoSaveMode) {
					saveDb();
				}
			}
		}
	}

}
