/*
 * Shows and saves one product line of a head-office order, either adding a new line ('A') or
 * editing an existing one ('E'), chosen by the intent's saveMode extra. In add mode the caller may
 * pass the product, which is displayed and priced through PriceTask; in edit mode LoadTask fetches
 * the stored line and its product from the server. While the user types, the quantity and price
 * watchers rebuild the total quantity (boxes times pack size plus pieces) and the amount. Saving
 * validates the fields into mTblOrdNew, may ask whether to flag the price as special, then
 * SaveTask creates the order header if needed and inserts or edits the detail line before
 * returning the line to the caller. The mIsLoaded flag keeps the watchers quiet while the screen
 * is being filled by code.
 */
package co.briberix.pockets;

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

import co.briberix.pockets.biz.BizPrice;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblOrdD;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdEditOfcProdAct extends AppCompatActivity {
	/**
	 * Request code for the product search screen; onActivityResult only reacts to this code.
	 */
	private final int ACT_FIND_PROD = 0;
	private MyApp myapp;
	private SharedPreferences mSharePref;
	private ProgressDialog mProgDiag;

	private EditText mEdtPName;
	private EditText mEdtPNorm;
	private EditText mEdtBoxQnt;
	private EditText mEdtPiceQnt;
	private EditText mEdtQnt;
	private EditText mEdtPrice;
	private EditText mEdtTot;
	private EditText mEdtBigo;
	private TextView mTxtPriceName;

	/**
	 * Stays ' ' until initGetIntent reads the saveMode extra; only 'A' and 'E' are accepted, and
	 * any other value closes the screen.
	 */
	private char mSaveMode = ' ';
	/**
	 * mTblOrdNew collects the line being saved, while mTblOrdOld is a snapshot taken by LoadTask
	 * so isValidate can tell whether an edit changed anything.
	 */
	private TblOrdD mTblOrdNew = new TblOrdD();
	private TblOrdD mTblOrdOld = new TblOrdD();
	private TblCust mTblCust;
	private TblProd mTblProd;
	private String mOrdDate;
	private String mDelDate;
	/**
	 * False while the fields are filled by code, so the watchers neither recompute quantities nor
	 * mark the price as changed during setup.
	 */
	private boolean mIsLoaded = false;
	private int mBizMode = 1;
	private boolean mIsAutoSaveMode;
	/**
	 * Set by the price watcher on user edits and reset after the price is filled by code; a true
	 * value makes saveDb offer the special-price prompt.
	 */
	private boolean mPriceChanged;
	private int mBuyOfficeCode;
	/**
	 * When the same product already has a line in the order, SaveTask edits that line
	 * (mSameExistedSeq) and adds mSameExistedQnt to the entered quantity instead of inserting a
	 * new line.
	 */
	Boolean mIsSameExisted = false;
	int mSameExistedSeq = 0;
	double mSameExistedQnt = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ord_edit_ofc_prod);
		
		initActivityCommon();
		if (!initGetIntent()) {
			finish();
			return;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes the screen when no employee code is set, because the save request sends that
		// code.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) finish();
	}	
	
	/************************************************************
	 * Initializing Routine 
	 ************************************************************/
	private void initActivityCommon() {
		myapp = (MyApp)getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		
		initViews();
	}
	
	private void initViews() {
		mEdtPName   = findViewById(R.id.txt_prod_name);
		mEdtPName.addTextChangedListener(txtPNameWatcher);
		mEdtPName.setOnEditorActionListener(mEditorActionListener);
		mEdtPNorm    = findViewById(R.id.txt_prod_norm);
		mEdtBoxQnt   = findViewById(R.id.txt_boxqnt);
		mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
		mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtPiceQnt   = findViewById(R.id.txt_piceqnt);
		mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
		mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtQnt      = findViewById(R.id.txt_qnt);
		mEdtPrice    = findViewById(R.id.txt_price);
		mEdtPrice.addTextChangedListener(txtPriceWatcher);
		mEdtPrice.setOnEditorActionListener(mEditorActionListener);
		// The price field is editable only when this authorization value is granted.
		if (!myapp.newAuthz.GetValue("(PDA)BuySalePriceModify", 0)) {
			mEdtPrice.setEnabled(false);
		}
		mTxtPriceName = findViewById(R.id.txt_price_name);
		mEdtTot      = findViewById(R.id.txt_total);
		mEdtBigo     = findViewById(R.id.txt_bigo);
		// Pieces accept decimals and a sign only when quantities have decimal places; the box
		// field is always parsed as a whole number.
		if (myapp.getQntDecNum() > 0) {
			mEdtPiceQnt.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
		if (myapp.getPriDecNum() > 0) mEdtPrice.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mEdtPiceQnt.requestFocus(); 
	}
	
	private boolean initGetIntent() {
		Intent intent = getIntent();

        mIsSameExisted = false;
		mSameExistedSeq = 0;
		mSameExistedQnt = 0;
		mIsAutoSaveMode = false;
		// bizmode (default 1) selects the title text, the price lookup and the value sent when an
		// order header is created.
		mBizMode = intent.getIntExtra("bizmode", 1);
		
		String orddate = intent.getStringExtra("orddate");
		if (orddate == null) {
			Toast.makeText(getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		} else {
			mOrdDate = orddate;
		}
		
		String deldate = intent.getStringExtra("deldate");
		if (deldate == null) {
			Toast.makeText(getApplicationContext(), "납품예정일 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		} else {
			mDelDate = deldate;
		}
		mTblCust = intent.getExtras().getParcelable("tblcust");
		if (mTblCust == null) {
			Toast.makeText(getApplicationContext(), "거래처 정보가 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;			
		}
		
		// -1 is the "missing" sentinel; 0 is accepted and means no header exists yet, so SaveTask
		// creates one before saving the line.
		int ordno = intent.getIntExtra("ordno", -1);
		if (ordno == -1) {
			Toast.makeText(getApplicationContext(), "주문번호 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;	
		} else {
			mTblOrdNew.ordno = ordno;
		}
		// Purchasing office code, sent only when a new order header is created; defaults to 1.
		mBuyOfficeCode = intent.getIntExtra("ocode", 1);

		mSaveMode = intent.getCharExtra("saveMode", ' ');
		switch (mSaveMode) {
		case 'A':
			if (mBizMode == 1)
				setTitle(getTitle() + " - 본사 수주 등록");
			else
				setTitle(getTitle() + " - 본사 발주 등록");
			// Auto-save is on if either the intent asks for it or the "sale_autosave" preference
			// is set.
			mIsAutoSaveMode = intent.getBooleanExtra("is_autosave", false);
			if (!mIsAutoSaveMode) {
				mIsAutoSaveMode = mSharePref.getBoolean("sale_autosave", false);
			}
			// A product handed in by the caller is locked in place (its name cannot be edited) and
			// is shown with default quantities.
			mTblProd = intent.getExtras().getParcelable("tblprod");
			if (mTblProd != null) {
				ViewUtil.setEnabled(mEdtPName, false);
				int barcodeType = intent.getIntExtra("barcodetype", 0);
				DispProdInfo(barcodeType, true);
				// The price is locked when merging into an existing line, so the merged line keeps
				// a single price.
				mIsSameExisted = intent.getBooleanExtra("is_same_existed", false);
				if (mIsSameExisted) {
					mSameExistedSeq = intent.getIntExtra("existed_seq", 0);
					mSameExistedQnt = intent.getDoubleExtra("existed_qnt", 0.0);
					ViewUtil.setEnabled(mEdtPrice, false);
				}
			}
			// Set only after DispProdInfo, so its setText calls do not trigger the watchers; that
			// is why DispProdInfo is told to fill the total quantity itself here.
			mIsLoaded = true;
			break;
		case 'E':
			if (mBizMode == 1)
				setTitle(getTitle() + " - 본사 수주 수정");
			else
				setTitle(getTitle() + " - 본사 발주 수정");
			((Button)findViewById(R.id.btn_del)).setVisibility(View.VISIBLE);
			int seq = intent.getIntExtra("seq", -1);
			if (seq == -1) {
				Toast.makeText(getApplicationContext(), "전표순번 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
				return false;
			} else {
				mTblOrdNew.seq = seq;
			}
			// LoadTask fills the fields and sets mIsLoaded when it finishes, and closes the screen
			// if loading fails.
			new LoadTask().execute((Void[])null);
			break;
		default:
			Toast.makeText(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
	}
	
	/************************************************************
	 * Event routine 
	 ************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Canceled results are ignored, so the fields keep their current product.
		if (resultCode == RESULT_CANCELED) return;
		switch (requestCode) {
		case ACT_FIND_PROD:
			mTblProd = intent.getExtras().getParcelable("tblprod");
			int barcodeType = intent.getIntExtra("barcodetype", 0);
			// The watchers are active at this point and update the total quantity, so DispProdInfo
			// is not asked to fill it.
			DispProdInfo(barcodeType, false);
			break;
		}
	}
	
	/**
	 * Fills the name and spec from mTblProd, picks default box and piece counts, moves focus and
	 * starts the price lookup. For example, with pack size 12, barcodeType 0 and "sale_pice_focus"
	 * off, the default single unit moves to the box field: box=1, pieces=0, total=1*12+0=12.
	 */
	private void DispProdInfo(int barcodeType, Boolean IsUpdQnt) {
		// The name tag holds the resolved product code; clearing it first makes the name watcher
		// skip, so the spec field is not cleared by the setText call.
		mEdtPName.setTag(null);
		mEdtPName.setText(mTblProd.name);
		mEdtPName.setTag(mTblProd.code);
		mEdtPNorm.setText(mTblProd.norm);
		
		double boxQnt = 0.0;
		double piceQnt = 0.0;

		Boolean bBoxFocus = false;
		// The starting piece count is 0 or 1 depending on a preference, or the product's amount
		// when the multi-product input preference is set.
		Boolean IsQntEmpty = mSharePref.getBoolean("sale_qnt_empty", false);
		if (IsQntEmpty) {
			piceQnt = 0.0;
		} else {
			piceQnt = 1.0;
		}
		Boolean IsMultiProdStartSetup = mSharePref.getBoolean("sale_multiprod_input", false);
		if (IsMultiProdStartSetup) piceQnt = mTblProd.amount;

		// Only products with a pack size of at least 1 use boxes; otherwise the box field is
		// disabled and every unit is counted as pieces.
		if (mTblProd.packqnt >= 1) {
			switch (barcodeType) {
			// Barcode type 1 starts at one piece and type 2 at one box; any other type falls to
			// the preference-driven default.
			case 1:
				boxQnt = 0.0;
				piceQnt = 1.0;
				break;
			case 2:
				boxQnt = 1.0;
				piceQnt = 0.0;
				bBoxFocus = true;
				break;
			default:
				if (mSharePref.getBoolean("sale_pice_focus", false)) {
					boxQnt = 0.0;
				} else {
					boxQnt = piceQnt;
					piceQnt = 0.0;
					bBoxFocus = true;
				}
				break;
			}
		} else {
			ViewUtil.setEnabled(mEdtBoxQnt, false);
		}

		// Zero quantities are shown as empty fields rather than "0".
		if (boxQnt == 0.0)
			mEdtBoxQnt.setText("");
		else 
			mEdtBoxQnt.setText(myapp.getDecFormat(boxQnt));

		if (piceQnt == 0.0)
			mEdtPiceQnt.setText("");
		else 
			mEdtPiceQnt.setText(myapp.getQntFormat(piceQnt));

		if (IsUpdQnt) {
			double qnt = boxQnt * mTblProd.packqnt + piceQnt;
			mEdtQnt.setText(myapp.getQntFormat(qnt));
		}
		
        if (bBoxFocus) {
            mEdtBoxQnt.selectAll();
            mEdtBoxQnt.requestFocus();
        } else {
            mEdtPiceQnt.selectAll();
            mEdtPiceQnt.requestFocus();
        } 
		
		// The price lookup runs last, so the amount can be recalculated once the price arrives.
		exePriceTask();
	}
	
	/**
	 * Handles the screen's buttons; delete asks for confirmation before DelTask runs.
	 */
	public void mOnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_del:
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("삭제");
            dlg.setMessage("정말 삭제하시겠습니까?");
            dlg.setPositiveButton("예", new DialogInterface.OnClickListener() { 
            	public void onClick(DialogInterface dialog, int which) {
            		new DelTask().execute((Void[])null);
            	}
            });
			dlg.setNegativeButton("아니오", null); 
			dlg.show(); 				
			break;
		case R.id.btn_save:
			saveDb();
			break;
		case R.id.btn_find_prod:
			startActOnFindProd();
			break;
		}
	}
	
	private void startActOnFindProd() {
        Intent intent = new Intent(this, ProdFindAct.class);
        // The typed name is passed as a search string only when no product code has been resolved
        // yet.
        if (mEdtPName.getTag() == null)
        	intent.putExtra("input_str", mEdtPName.getText().toString());
        intent.putExtra("get_fulldata", true);
        intent.putExtra("bizmode", mBizMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, ACT_FIND_PROD);
	}
	
    /**
     * Amount = total quantity times price, each parsed with its configured decimal places; for
     * example 12 × 1500 gives 18000.
     */
    private void calcTotal() {
        double qnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
        double price = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
        mEdtTot.setText(myapp.getWonFormat(qnt*price));
    }
    
    private void exePriceTask() {
    	if (mTblProd == null) return;
    	// No lookup is made for this product code, so the price field keeps whatever value it has.
    	if (mTblProd.code.equals("000000")) return;
    	new PriceTask().execute((Void[])null);    	
    }

	/**
	 * Fetches the customer-specific price on a background thread and shows it together with the
	 * name of the price rule that BizPrice reports.
	 */
	private class PriceTask extends AsyncTask<Void, Void, Boolean> {
		double price;
		String priceName;
		
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... par) {
			price = BizPrice.getCustPrice(
					mTblProd.code, 
					mTblCust.code, 
					mBizMode, 
					myapp.getOfcCode(), 
					mOrdDate, 
					mTblCust.salePriceNo,
					mTblProd.buyprice,
					mTblProd.saleprice,
					mTblProd.baseprice);			
			priceName = "(" + BizPrice.getPriceName() + ")";
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
			
			if (!result) {
				finish();
				return;
			}
			mEdtPrice.setText(myapp.getPriFormat(price));
			// Filling the price by code fires the price watcher, so the flag is cleared again here
			// to keep the special-price prompt for user edits only.
			mPriceChanged = false;
			if (priceName != null) {
				mTxtPriceName.setVisibility(View.VISIBLE);
				mTxtPriceName.setText(priceName);
			}
			// Auto-save waits until the price is known, so the saved line carries the looked-up
			// price.
			if (mIsAutoSaveMode) saveDb();
		}
	}
	
	/**
	 * Rejects empty or unresolved input and copies the field values into mTblOrdNew. The total
	 * quantity must equal boxes × pack size + pieces; for example, with pack size 12, two boxes
	 * and three pieces the total must be 27.
	 */
	private boolean isValidate() {
		if (ViewUtil.isEditEmpty("상품명" , mEdtPName.getText(), this)) return false;
		if (ViewUtil.isEditEmpty("수량" , mEdtQnt.getText(), this)) return false;
		if (ViewUtil.isEditEmpty("단가" , mEdtPrice.getText(), this)) return false;
		if (mEdtPName.getTag() == null) {
			ViewUtil.msgBox(this, "상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
			return false;
		}
		double boxQnt = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0);
		double piceQnt = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)", myapp.getQntDecNum());
		double totalQnt = ViewUtil.parseDouble(mEdtQnt, this, "수량", myapp.getQntDecNum());
		// The comparison uses formatted strings, so results that differ only beyond the shown
		// decimal places still match.
		if (!myapp.getQntFormat(totalQnt).equals(myapp.getQntFormat(boxQnt*mTblProd.packqnt + piceQnt))) {
			ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
			return false;
		}
		mTblOrdNew.price = ViewUtil.parseDouble(mEdtPrice, this, "단가", myapp.getPriDecNum());
		mTblOrdNew.qnt = totalQnt;
		mTblOrdNew.pcode = mEdtPName.getTag().toString();
		mTblOrdNew.pname = mEdtPName.getText().toString();
		mTblOrdNew.pnorm = mEdtPNorm.getText().toString();
		mTblOrdNew.bigo = mEdtBigo.getText().toString();
		// In edit mode, a line equal to the loaded snapshot is rejected, so an unchanged save
		// makes no request.
		if (mSaveMode == 'E' && mTblOrdNew.equals(mTblOrdOld)) {
			ViewUtil.msgBox(this, "수정된 내용이 없습니다.");
			return false;
		}
		return true;
	}
	
	private void saveDb() {
		if (!isValidate()) return;
		// The special-price prompt appears only after a user edit of the price and when the server
		// option is "1", which is also its default.
		if (mPriceChanged && myapp.getSvrOptions("특별단가사용", "1").equals("1")) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("특별단가");
            dlg.setMessage("입력한 단가를 특별단가로 지정하시겠습니까?");
            dlg.setPositiveButton("예", new DialogInterface.OnClickListener() { 
            	public void onClick(DialogInterface dialog, int which) {
            		// "SP" is turned into the flag value "1" in the detail request; an empty
            		// string sends "0".
            		new SaveTask().execute("SP");
            	}
            });
			dlg.setNegativeButton("아니오", new DialogInterface.OnClickListener() { 
            	public void onClick(DialogInterface dialog, int which) {
            		new SaveTask().execute("");
            	}
            }); 
			dlg.show(); 			
		} else {
			new SaveTask().execute("");
		}
	}
	
	/**
	 * Returns the saved line, the merge flag and the product's barcode field to the caller with
	 * RESULT_OK.
	 */
	private void succedSave() {
		if (!mIsAutoSaveMode) Toast.makeText(getApplicationContext(), getString(R.string.succ_save), Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.putExtra("tblordd", mTblOrdNew);
		intent.putExtra("is_same_existed", mIsSameExisted);
		intent.putExtra("barcode", mTblProd.bcode);
		setResult(RESULT_OK, intent);		
		finish();
	}
	
	private void succedDel() {
		Toast.makeText(getApplicationContext(), getString(R.string.succ_del), Toast.LENGTH_SHORT).show();
		// RESULT_FIRST_USER tells the caller the line was deleted rather than saved.
		setResult(RESULT_FIRST_USER);
		finish();
	}
	
	/*******************************************************
	 * AsyncTask Routine 
	 *******************************************************/
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Reads the line together with product master data and the prices for this office,
			// which is needed to rebuild mTblProd for the box split and for the price lookup.
			StringBuffer strSql = new StringBuffer();
			strSql.append("select s.pcode, s.pname, s.pnorm, s.price, s.ordqnt, s.remarks, ");
			strSql.append("p.code2, p.pce_bcode1 biztype, p.taxmode, p.packqnt, ");
			strSql.append("d.buyprice, d.saleprice, d.baseprice ");
			strSql.append("from ordbook_d s ");
			strSql.append("inner join product_m p on s.pcode=p.code ");
			strSql.append("inner join product_d d on (p.code=d.pcode and d.ocode=" + myapp.getOfcCode() + ") ");
			strSql.append("where s.ordno=" + String.valueOf(mTblOrdNew.ordno) + " ");
			strSql.append("and s.seq=" + String.valueOf(mTblOrdNew.seq));
			JSONObject jobj = WebUtil.getJSObjectSQL(strSql.toString());
			// A null reply is treated as "line not found"; returning false makes onPostExecute
			// close the screen.
			if (jobj == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "전표자료를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
			try {
				mTblOrdNew.pcode = jobj.getString("pcode");
				mTblOrdNew.pname = jobj.getString("pname");
				mTblOrdNew.pnorm = jobj.getString("pnorm");
				mTblOrdNew.price = jobj.getDouble("price");
				mTblOrdNew.qnt = jobj.getDouble("ordqnt");
				mTblOrdNew.bigo = jobj.getString("remarks");
				// The snapshot is taken before any user edits, so isValidate compares against the
				// stored values.
				mTblOrdOld = (TblOrdD) mTblOrdNew.clone();
				
				// mTblProd is rebuilt from the query row; the biztype column is stored in bcode,
				// which succedSave later returns as the barcode.
				mTblProd = new TblProd();
				mTblProd.code = jobj.getString("pcode");
				mTblProd.code2 = jobj.getString("code2");
				mTblProd.bcode = jobj.getString("biztype");
				mTblProd.name = jobj.getString("pname");
				mTblProd.norm = jobj.getString("pnorm");
				mTblProd.taxmode = jobj.getInt("taxmode");
				mTblProd.packqnt = jobj.getDouble("packqnt");
				mTblProd.buyprice = jobj.getDouble("buyprice");
				mTblProd.saleprice = jobj.getDouble("saleprice");
				mTblProd.baseprice = jobj.getDouble("baseprice");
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
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
			
			if (!result) {
				finish();
				return;
			}
			
			mEdtPName.setText(mTblOrdNew.pname);
			mEdtPName.setTag(mTblOrdNew.pcode);
			mEdtPNorm.setText(mTblOrdNew.pnorm);
			mEdtPrice.setText(myapp.getPriFormat(mTblOrdNew.price));
			mPriceChanged = false;
			
			double boxQnt = 0;
			double piceQnt = 0;
			// Splits the stored quantity into boxes and pieces. For example, a quantity of 27 with
			// pack size 12 gives 27/12 = 2 boxes (integer division) and 27 % 12 = 3 pieces.
			if (mTblProd.packqnt >= 1) {
				int iqnt = (int)mTblOrdNew.qnt;
				int ipack = (int)mTblProd.packqnt;
				boxQnt = iqnt/ipack;
				piceQnt = mTblOrdNew.qnt%mTblProd.packqnt;
				mEdtBoxQnt.setText(myapp.getDecFormat(boxQnt));
				mEdtPiceQnt.setText(myapp.getQntFormat(piceQnt));
			} else {
				piceQnt = mTblOrdNew.qnt;
				ViewUtil.setEnabled(mEdtBoxQnt, false);
				mEdtBoxQnt.setText("");
				mEdtPiceQnt.setText(myapp.getQntFormat(piceQnt));
			}
			mEdtQnt.setText(myapp.getQntFormat(mTblOrdNew.qnt));
			// Focus goes to the box field when the line holds at least one whole box, otherwise to
			// pieces.
			if (boxQnt != 0.0) {
				mEdtBoxQnt.selectAll();
				mEdtBoxQnt.requestFocus();
			} else {
				mEdtPiceQnt.selectAll();
				mEdtPiceQnt.requestFocus();
			}
			mEdtTot.setText(myapp.getWonFormat(mTblOrdNew.getTotal()));
			mEdtBigo.setText(mTblOrdNew.bigo);
			// Set last, so the setText calls above did not trigger the watchers or mark the price
			// as changed.
			mIsLoaded = true;
		}
	}
	
	private class DelTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "sql_ordd_del.php";
			// The line is identified by order number and sequence, joined by a comma into a single
			// parameter.
			String pairs = String.valueOf(mTblOrdNew.ordno) + "," + String.valueOf(mTblOrdNew.seq);
			return WebUtil.getSqlFunc(url,  new String[] { pairs } );
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// The server reply starts with "[ok]" on success; any other reply is shown as the
				// error text and the screen stays open.
				if (!result.startsWith("[ok]")) {
					new AlertDialog.Builder(OrdEditOfcProdAct.this)
					.setTitle("처리실패")
					.setMessage(result)
					.setPositiveButton("확인", null)
					.show(); 		
					return;
				}
				succedDel();
			} finally {
				// The progress dialog is dismissed in every path, including an early return.
				if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
			}
		}
		
	}
	
	private class SaveTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result, retstr;
			
			// An order number of 0 means no header exists yet, so one is created first and its
			// number is parsed from the ";ordno=" part of the reply.
			if (mTblOrdNew.ordno == 0) {
				String url = "sql_ordm_ins.php";
				String[] pairs = new String[] { String.valueOf(mBizMode), mOrdDate, mTblCust.code, mDelDate,
						String.valueOf(mBuyOfficeCode), myapp.getEmpCode() };
				result = WebUtil.getSqlFunc(url, pairs);
				retstr = WebUtil.parseData(result, ";ordno=", OrdEditOfcProdAct.this);
				if (retstr == null) return null;
				// The new number is kept in mTblOrdNew, so the detail request and the returned
				// line both use it.
				mTblOrdNew.ordno = Integer.valueOf(retstr);
			}

			// Merging edits the existing line and adds its quantity; for example, 5 already
			// ordered plus 3 entered saves 8, and the returned line carries 8.
			if (mSaveMode == 'A' && mIsSameExisted) {
				mTblOrdNew.seq = mSameExistedSeq;
				mTblOrdNew.qnt += mSameExistedQnt;
			}
			
			String url, pairs;
			pairs = String.valueOf(mTblOrdNew.ordno);
			// Only a new, unmerged line is inserted; every other case edits the line, so the
			// sequence is appended to the first parameter.
			if (mSaveMode == 'A' && !mIsSameExisted) {
				url = "sql_ordd_ins.php";
			} else {
				url = "sql_ordd_edit.php";
				pairs += "," + String.valueOf(mTblOrdNew.seq);
			}
			result = WebUtil.getSqlFunc(url, new String[] { pairs, mTblOrdNew.pcode, mTblOrdNew.pname, mTblOrdNew.pnorm,
					String.valueOf(mTblOrdNew.qnt), String.valueOf(mTblOrdNew.price), mTblOrdNew.bigo,
					params[0].equals("SP")? "1" : "0" });
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// no order number was obtained; the failure was already reported
				if (result == null) return;
				if (!result.startsWith("[ok]")) {
					new AlertDialog.Builder(OrdEditOfcProdAct.this)
					.setTitle("처리실패")
					.setMessage(result)
					.setPositiveButton("확인", null)
					.show();     		
					return;
				} 
				
				// An insert's reply carries the new sequence after ";seq="; it is stored so the
				// caller receives the full key of the line.
				if (mSaveMode == 'A' && !mIsSameExisted) {
					String retstr = WebUtil.parseData(result, ";seq=", OrdEditOfcProdAct.this);
					if (retstr == null) return;
					mTblOrdNew.seq = Integer.valueOf(retstr);
				}
				succedSave();
			} finally {
				if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
			}
		}
	}
		
	/*******************************************************
	 * Listener Routine 
	 *******************************************************/
	private TextWatcher txtPNameWatcher = new TextWatcher() {
		// Any user change to the name drops the resolved code and the spec, so saving requires a
		// new product search.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!mIsLoaded) return;
			if (mEdtPName.getTag() == null) return;
			mEdtPName.setTag(null);
			mEdtPNorm.setText(null);
		}  
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { } 
	};
	
	private TextWatcher txtQntWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Total quantity = boxes × pack size + pieces; with pack size 12, "1" box and "5"
			// pieces give 17, and the amount is then recalculated.
			if (!mIsLoaded || mTblProd == null) return;
			double box = ViewUtil.parseDouble(mEdtBoxQnt, 0);
			double pice = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
			double qnt = box*mTblProd.packqnt + pice;
			mEdtQnt.setText(myapp.getQntFormat(qnt));
			calcTotal();
		}  
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		} 
	};
	
	private TextWatcher txtPriceWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Marks only user edits, because mIsLoaded is false while the screen is filled by
			// code; PriceTask clears the flag again after it sets the price.
			if (!mIsLoaded) return;
			mPriceChanged = true;
			calcTotal();
		}  
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		} 
	};
	
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Action id 0 (no specific action, as with a plain Enter key event) is ignored; any
			// other action saves from the quantity or price fields, or opens the search from the
			// name field.
			if (actionId > 0) {
				switch (v.getId()) {
				case R.id.txt_boxqnt:
				case R.id.txt_piceqnt:
				case R.id.txt_price:
					saveDb();
					break;
				case R.id.txt_prod_name:
					startActOnFindProd();
					break;
				}
			}
			// Returning false leaves the event unconsumed, so the default editor handling still
			// runs.
			return false;
		}
	};


}
