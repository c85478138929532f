/*
 * Lets the user add or edit a single stock-take record for one product: pick the product, enter
 * box and piece counts, then save or delete through remote calls. The intent decides the mode. Add
 * mode ('A') fills the form from a product passed in. Edit mode ('E') loads the record from the
 * server in LoadTask. The product name field's tag holds the chosen product code and is cleared
 * whenever the name is retyped. Text watchers keep the total equal to boxes × pack size + pieces,
 * but only once mIsLoaded is set. Saving runs isValidate to copy the fields into mTblStockTakeNew,
 * and SaveTask then inserts or edits and returns the stored record to the caller.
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
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.tbl.TblProd;
import co.briberix.pockets.tbl.TblStockTake;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StockTakeEditProdAct extends AppCompatActivity {

	/**
	 * Request code for the product search; onActivityResult matches on it.
	 */
	private final int ACT_FIND_PROD = 0;

    // xml resource
	private EditText mEdtPName;
	private EditText mEdtPNorm;
	private EditText mEdtBoxQnt;
	private EditText mEdtPiceQnt;
	private EditText mEdtQnt;
	private Button mBtnStockAdjst;

	private MyApp myapp;
	private SharedPreferences mSharePref;
	private ProgressDialog mProgDiag;
	/**
	 * Only 'A' and 'E' are accepted; any other value makes initGetIntent fail and the activity
	 * finish.
	 */
	private char mSaveMode = ' '; // 저장모드 (A:등록, E:수정)
	private TblStockTake mTblStockTakeNew = new TblStockTake();
	/**
	 * Stays a blank record in add mode; in edit mode LoadTask replaces it with a clone of the
	 * loaded record, and isValidate compares against it.
	 */
	private TblStockTake mTblStockTakeOld = new TblStockTake();
	private TblProd mTblProd;
	/**
	 * Becomes true at the end of add-mode setup or after LoadTask fills the form; both watchers do
	 * nothing before that, so filling the form in code does not clear the product code or rewrite
	 * the total.
	 */
	private boolean mIsLoaded = false; // 초기값 로딩 완료 여부
	private boolean mIsProdSet; //세트상품 여부
	private double mProdSetQnt; //세트상품 수량
	private boolean mIsStockTakeAccure; // 재고실사 수정모드에서 누적여부

	/**
	 * Filled from the intent in add mode; SaveTask may redo the lookup and overwrite these, and
	 * when the flag is true the save edits record mSameExistedCode instead of inserting.
	 */
	Boolean mIsSameExisted = false;
	int mSameExistedCode = 0;
	double mSameExistedQnt = 0;
	/**
	 * Product code passed in with the intent; SaveTask skips its duplicate lookup while the record
	 * still holds this product.
	 */
	String mIntentPassPCode = null; //intent에서 받은 상품코드

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_take_edit_prod);

		initActivityCommon();
		// Missing or invalid extras stop here, before the toolbar or touch listener is set up.
		if( !initGetIntent() ) { finish(); return; }

		//세트상품인 경우 바로 저장처리
		if(mIsProdSet) {
			saveDb();
			return;
		}

		//환경설정 자동저장 처리
		if(mSharePref.getBoolean("stock_take_autosave", false) && (mSaveMode=='A')){
			saveDb();
		}

		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		// A tap on the right-hand drawable of the name field opens the product search instead of
		// placing the cursor.
		mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
			@Override
			public boolean onDrawableClick() {
				startActOnFindProd();
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		//로그인 상태가 아닐 때
		if( myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
			return;
		}
	}

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}

	private void initViews() {
		mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
		mEdtPName.addTextChangedListener(txtPNameWatcher);
		mEdtPName.setOnEditorActionListener(mEditorActionListener);
		mEdtPNorm = (EditText) findViewById(R.id.txt_prod_norm);

		mEdtBoxQnt = (EditText) findViewById(R.id.txt_boxqnt);
		mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
		mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtPiceQnt = (EditText) findViewById(R.id.txt_piceqnt);
		mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
		mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);

		mEdtQnt = (EditText) findViewById(R.id.txt_qnt);
		// With a decimal quantity setting, the piece field accepts signed decimals; the box field
		// keeps its layout input type.
		if(myapp.getQntDecNum() > 0) {
			mEdtPiceQnt.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
		mEdtPiceQnt.requestFocus();
	}

	private boolean initGetIntent() {
		Intent intent = getIntent();
		// 추적되는 값
		mIsSameExisted = false;
		mSameExistedCode = 0;
		mIntentPassPCode = null;
		mSameExistedQnt = 0;
		String strTmp = intent.getStringExtra("dealdate");
		if(strTmp == null) {
			Toast.makeText(getApplicationContext(), "실사일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		mTblStockTakeNew.dealdate = strTmp;

		mSaveMode = intent.getCharExtra("saveMode", ' ');
		mIsStockTakeAccure = mSharePref.getBoolean("stock_take_accrue", false); // 재고실사 수정모드에서 누적여부
		switch(mSaveMode){
		case 'A': //add(new)
			if(myapp.isUseStockTakeAccrue() && !mIsStockTakeAccure) {
				setTitle(getTitle() + " - 재고실사 등록 (누적)");
			} else {
				setTitle(getTitle() + " - 재고실사 등록 (수정)");
			}

			strTmp = intent.getStringExtra("scode");
			if(strTmp == null) {
				Toast.makeText(getApplicationContext(), "창고 코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
				return false;
			}
			// Integer.parseInt throws if the warehouse extra is not numeric.
			mTblStockTakeNew.scode = Integer.parseInt(strTmp);
			
			mTblProd = intent.getExtras().getParcelable("tblprod");
			
			//세트상품 여부
			mIsProdSet = intent.getBooleanExtra("prodset", false);
			if(mIsProdSet) { mProdSetQnt = intent.getDoubleExtra("prodset_qnt",0); }

			//이미 입력된 상품코드 인 경우
			if(mTblProd != null) {
				mIntentPassPCode = mTblProd.code;
				DispProdInfo(intent.getIntExtra("barcodetype", 0), true);
				mIsSameExisted = intent.getBooleanExtra("is_same_existed", false); // 동일상품 이미 존재함
				if(mIsSameExisted) {
					mSameExistedCode = intent.getIntExtra("existed_code", 0);
					mSameExistedQnt = intent.getDoubleExtra("existed_qnt", 0);
				} 
			} 
			
			mIsLoaded = true;
			break;
		case 'E': //edit(view)
			if(myapp.isUseStockTakeAccrue() && !mIsStockTakeAccure) {
				setTitle(getTitle() + " - 재고실사 수정 (누적)");
			} else {
				setTitle(getTitle() + " - 재고실사 수정 (수정)");
			}

			((Button)findViewById(R.id.btn_del)).setVisibility(View.VISIBLE);

			// 0 is the default for a missing extra, so a record code of 0 counts as absent.
			int nidx = intent.getIntExtra("slipcode", 0);
			if(nidx == 0) {
				Toast.makeText(getApplicationContext(), "전표코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
				return false;
			}
			mTblStockTakeNew.code = nidx;
			mTblStockTakeNew.curStock = intent.getDoubleExtra("curstock", 0);
			mIntentPassPCode = mTblStockTakeNew.pcode;

			//data loading ..
			LoadTask task = new LoadTask();
			task.execute();
			
			break;
		default:
			Toast.makeText(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result returns early; any other result is expected to carry data with a
		// product.
		if(resultCode == RESULT_CANCELED) return; //back key press

		switch (requestCode) {
		//ProdFindAct 결과
		case ACT_FIND_PROD:
			mTblProd = data.getExtras().getParcelable("tblprod");
			// isPass is false, so the total is not set here; the quantity watcher recomputes it
			// when the box and piece fields change.
			DispProdInfo(data.getIntExtra("barcodetype", 0), false);
			break;
		}
	}

	/**
	 * Chooses default box and piece counts and focus. Example: packqnt 12, not a set product, no
	 * preferences, barcodeType 0 gives box 1, piece 0, box focused, total 12. With barcodeType 1
	 * it gives piece 1, box 0, total 1. With barcodeType 2 it gives box 1, piece 0. With packqnt
	 * below 1 the box field is disabled and the piece count is 1.
	 */
	private void DispProdInfo(int barcodeType, Boolean isPass) {
		// With the tag null, the name watcher returns at its tag check, so the new name does not
		// wipe the product code set next.
		mEdtPName.setTag(null); //setText 시 watcher가 동작하지 않도록
		mEdtPName.setText(mTblProd.name);
		mEdtPName.setTag(mTblProd.code); //입력제한 기능을 위해서
		mEdtPNorm.setText(mTblProd.norm);

		double boxQty=1 , piceQty=0;

		//세트상품이면 세트수량, 아니면 낱개 1
			if(mIsProdSet) {
				piceQty = mProdSetQnt;
			} else {
				piceQty = 1;
			}
		// The multiprod preference is checked after the empty-quantity preference, so the product
		// amount wins when both are on.
		if(mSharePref.getBoolean("sale_qnt_empty", false)) { piceQty = 0; }
		//판매모드 설정에 따른 적용
		if(mSharePref.getBoolean("stocktake_multiprod_input",false)) { piceQty = mTblProd.amount; }

		//박스입력이 가능한 경우에
		boolean isBoxFirst=false; //박스가 먼저입력되는지 여부
		if(mTblProd.packqnt >= 1) {
			ViewUtil.setEnabled(mEdtBoxQnt, true);
			switch(barcodeType) {
			case 1: piceQty = 1; boxQty = 0; break; //퀵 입력 모드
			case 2: piceQty = 0; isBoxFirst = true; break; //바코드 인식 모드
			case 0: // when case 박스 입력 모드:
			default:
			    if(mSharePref.getBoolean("sale_pice_focus", false)) { boxQty = 0; } //낱개입력 우선 설정
				else { boxQty = piceQty; piceQty = 0; isBoxFirst = true; }
			}
		} else { // 박스입력이 불가능 한 경우에는 낱개로 입력
			ViewUtil.setEnabled(mEdtBoxQnt, false);
			boxQty = 0;
		}
		
		// Zero is shown as an empty field rather than "0".
		if(boxQty == 0) { mEdtBoxQnt.setText(""); 
		} else { mEdtBoxQnt.setText(myapp.getDecFormat(boxQty)); }
		if(piceQty == 0) { mEdtPiceQnt.setText(""); 
		} else { mEdtPiceQnt.setText(myapp.getQntFormat(piceQty)); }

		// The total is computed from the same formula isValidate checks, e.g. 1 box × 12 + 0
		// pieces = 12.
		if(isPass) mEdtQnt.setText(myapp.getQntFormat(boxQty*mTblProd.packqnt + piceQty));

		// 포커스 설정
		if(isBoxFirst) { mEdtBoxQnt.selectAll(); mEdtBoxQnt.requestFocus(); }
		else { mEdtPiceQnt.selectAll(); mEdtPiceQnt.requestFocus(); }
	}

	public void mOnClick(View v) {
		switch(v.getId()) {
		case R.id.btn_del: //삭제
			// Deletion is gated on value 3 of this permission entry and saving on value 1; the
			// activity stops with a toast when the check is false.
			if(!myapp.newAuthz.GetValue("StockCheckManageUC", 3)) {
				Toast.makeText(getApplicationContext(), "해당 메뉴 삭제권한이 없습니다.", Toast.LENGTH_LONG).show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("삭제");
			builder.setMessage("정말 삭제하시겠습니까?");
			builder.setPositiveButton( "예",
			    new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
				    	// call delete function (sql_stock_take_del.php)
					    new DelTask().execute(String.valueOf(mTblStockTakeNew.code));
			    	}
			    }
			);
			builder.setNegativeButton( "아니오", null );
			builder.show();
			
			break;
		case R.id.btn_save:
			if(!myapp.newAuthz.GetValue("StockCheckManageUC", 1)) {
				Toast.makeText(getApplicationContext(), "해당 메뉴 입력권한이 없습니다.", Toast.LENGTH_LONG).show();
				return;
			}

			saveDb();
			break;
		case R.id.btn_find_prod:
			startActOnFindProd();
			break;
		default: break;
		}
	} //end mOnClick

	private void startActOnFindProd() {
		//prodfind activity call
		Intent intent = new Intent(this, ProdFindAct.class);
		// A null tag means no product is chosen yet, so the typed text is sent as the search term;
		// after a product is chosen, the search opens without it.
		if(mEdtPName.getTag() == null) //재검색이 아닐 때만 이름으로 검색단어 넘어옴
			intent.putExtra("input_str", mEdtPName.getText().toString());
		intent.putExtra("get_fulldata", true);
		intent.putExtra("showstock", true);
		intent.putExtra("sthouse", mTblStockTakeNew.scode);
		intent.putExtra("bizmode", 1);
      	// REORDER_TO_FRONT brings an existing ProdFindAct instance forward instead of stacking a
      	// new one.
      	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, ACT_FIND_PROD);
	}

	/**
	 * Besides checking, copies the form into mTblStockTakeNew; saveDb and SaveTask depend on these
	 * values being set here.
	 */
	private boolean isValidate() {
		if(ViewUtil.isEditEmpty("상품명", mEdtPName.getText(), this)) return false;
		if(ViewUtil.isEditEmpty("수량", mEdtQnt.getText(), this)) return false;
		if(mEdtPName.getTag() == null) { // 수량 입력후 이름 또는 코드로 검색하지 않은 경우
			ViewUtil.msgBox(this, "상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
			return false;
		}
		// Boxes are parsed with 0 decimals, pieces and total with the app's quantity decimal
		// count.
		double boxqnt = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0);
		double piceqnt = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)", myapp.getQntDecNum());
		
		double tt = ViewUtil.parseDouble(mEdtQnt, this, "수량", myapp.getQntDecNum());
		// Compares formatted strings, so differences below the display precision pass. Example: 2
		// boxes × 12 + 3 pieces must format the same as a total of 27.
		if(!myapp.getQntFormat(tt).equals(myapp.getQntFormat(boxqnt*mTblProd.packqnt + piceqnt))) {
			ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)"); return false;
		}

		mTblStockTakeNew.boxqnt = boxqnt;
		mTblStockTakeNew.piceqnt = piceqnt;
		mTblStockTakeNew.qnt = tt;
		mTblStockTakeNew.pcode = mEdtPName.getTag().toString();
		mTblStockTakeNew.pname = mEdtPName.getText().toString();
		mTblStockTakeNew.pnorm = mEdtPNorm.getText().toString();
		
		if(mSaveMode == 'E') { //if edit mode
			//변경된 내용이 없을 때 (누적여부에 따라 분기동작) 
			if(mTblStockTakeNew.equals(mTblStockTakeOld) && myapp.isUseStockTakeAccrue() && mIsStockTakeAccure) {
				ViewUtil.msgBox(this, "수정된 내용이 없습니다.");
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Loads the record by its code, joined with the product master and product detail, and splits
	 * the stored quantity into boxes and pieces.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		private String mErrMsg;

		protected void onPreExecute(){
			mErrMsg = "";
			mProgDiag.show();
		}

		protected Boolean doInBackground(Void... params) {
			JSONObject jsInfo = WebUtil.getJSObjectSQL(
			    "select s.scode, s.pcode, s.qty, s.remarks, p.name as pname" +
			    ", p.norm as pnorm, p.code2, p.pce_bcode1, p.tax_yn, p.packqty, d.buyprice, d.saleprice, d.baseprice " +
					"from stock_check s " +
			    "inner join product_m p on s.pcode=p.code " +
			    "inner join product_d d on (p.code=d.pcode and s.ocode=d.ocode) " +
			    "where s.nidx="+String.valueOf(mTblStockTakeNew.code) );
			try {
				if(jsInfo == null) {
					mErrMsg = "전표자료를 찾을 수 없습니다.";
					return false;
				}

				mTblStockTakeNew.scode = jsInfo.getInt("scode");
				mTblStockTakeNew.pcode = jsInfo.getString("pcode");
				mTblStockTakeNew.pname = jsInfo.getString("pname");
				mTblStockTakeNew.pnorm = jsInfo.getString("pnorm");
				mTblStockTakeNew.qnt = jsInfo.getDouble("qty");
				double packqty = jsInfo.getDouble("packqty");
				double pice=0,box=0;
				// Example: qty 27 with packqty 12 gives pice 3 and box (27−3)/12 = 2; a pack size
				// below 1 puts the whole quantity in pieces.
				if(packqty >= 1) {
					pice = mTblStockTakeNew.qnt % packqty;
					box = (mTblStockTakeNew.qnt-pice)/packqty;
				} else {
					pice = mTblStockTakeNew.qnt; box = 0;
				}
				
				mTblStockTakeNew.boxqnt = box;
				mTblStockTakeNew.piceqnt = pice;

				mTblStockTakeNew.bigo = jsInfo.getString("remarks");

				// Snapshot taken after the box/piece split, so an edit that changes nothing
				// compares equal in isValidate.
				mTblStockTakeOld = (TblStockTake) mTblStockTakeNew.clone(); //변경여부 비교용

				mTblProd = new TblProd();
				mTblProd.code = jsInfo.getString("pcode");
				mTblProd.code2 = jsInfo.getString("code2");
				mTblProd.bcode = jsInfo.getString("pce_bcode1");
				mTblProd.name = jsInfo.getString("pname");
				mTblProd.norm = jsInfo.getString("pnorm");
				mTblProd.taxmode = jsInfo.getInt("tax_yn");
				mTblProd.packqnt = packqty;
				mTblProd.buyprice = jsInfo.getDouble("buyprice");
				mTblProd.saleprice = jsInfo.getDouble("saleprice");
				mTblProd.baseprice = jsInfo.getDouble("baseprice");
				// The current stock comes from the intent's curstock extra, not from this query;
				// succedSave copies it back to the record.
				mTblProd.curQnt = mTblStockTakeNew.curStock;

			} catch( JSONException e ) {
				e.printStackTrace();
				mErrMsg = "통신오류!\n" + e.getMessage();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if(mProgDiag != null && mProgDiag.isShowing()) { mProgDiag.dismiss(); }
			// Without a loaded record the form cannot be edited, so the activity closes after the
			// toast.
			if(result == false) {
				Toast.makeText(getApplicationContext(), mErrMsg, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			mEdtPName.setText(mTblStockTakeNew.pname);
			mEdtPName.setTag(mTblStockTakeNew.pcode); 
			mEdtPNorm.setText(mTblStockTakeNew.pnorm);

			// Only disables the box field; unlike DispProdInfo, it never re-enables it.
			if(mTblProd.packqnt < 1) { ViewUtil.setEnabled(mEdtBoxQnt, false); }

			if(mTblStockTakeNew.boxqnt == 0) {
				mEdtBoxQnt.setText("");
			} else {
				mEdtBoxQnt.setText(myapp.getDecFormat(mTblStockTakeNew.boxqnt));
			}

			if(mTblStockTakeNew.piceqnt == 0){
				mEdtPiceQnt.setText("");
			} else {
				mEdtPiceQnt.setText(myapp.getQntFormat(mTblStockTakeNew.piceqnt));
			}

			mEdtQnt.setText(myapp.getQntFormat(mTblStockTakeNew.qnt));

			// 박스수량이 있으면 박스에 포커스
			if(mTblStockTakeNew.boxqnt != 0){
				mEdtBoxQnt.selectAll();
				mEdtBoxQnt.requestFocus();
			}else{
				mEdtPiceQnt.selectAll();
				mEdtPiceQnt.requestFocus();
			}

			// Set last so the setText calls above do not trigger the watchers, keeping the
			// server's total as loaded.
			mIsLoaded = true;
		}
	}
	
	/**
	 * Sends the record code; a reply starting with "[ok]" finishes the activity, and any other
	 * reply is shown in a dialog while the form stays open.
	 */
	private class DelTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute(){ mProgDiag.show(); }
		@Override
		protected String doInBackground(String... params) {
    		return WebUtil.getSqlFunc("sql_stock_take_del.php", new String[]{params[0]} );
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if(!result.startsWith("[ok]")) { //[ok] 로 시작하지 않으면 error (!!return!!)
					AlertDialog.Builder bd = new AlertDialog.Builder(StockTakeEditProdAct.this);
					bd.setTitle("처리실패").setMessage(result);
					bd.setPositiveButton("확인", null);
					bd.show();
					return;
				}
		    	//process proc.
				succedDel();
			} finally {
				// The finally block dismisses the progress dialog on the error path too.
				if(mProgDiag != null && mProgDiag.isShowing()) { mProgDiag.dismiss(); }
			}
		}
	};

	/**
	 * Decides between insert and edit, posts the record, and on success takes the record code and
	 * quantity from the server reply.
	 */
	private class SaveTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute(){ mProgDiag.show(); }
		@Override
		protected String doInBackground(String... params) {
			String url = "";

			// The intent's duplicate info only describes the product passed in, so the lookup is
			// redone when no product was passed or a different one was chosen; single quotes are
			// doubled inside the SQL literals.
			if(mSaveMode == 'A' && (mIntentPassPCode == null || mIntentPassPCode.equals(mTblStockTakeNew.pcode)==false)) {

				// 동일 상품 존재 여부 재검색
				//mIsSameExisted 은 이미 넘어오면서 input된 값을 받아옴
					mIsSameExisted = false;
					JSONObject jsInfo = WebUtil.getJSObjectSQL(
							"select nidx,qty from stock_check where dealdate='" +
							mTblStockTakeNew.dealdate.replace("'", "''") + "' and pcode='"+mTblStockTakeNew.pcode.replace("'", "''")
							+ "' and ocode=" + myapp.getOfcCodeStr()
							+ " and scode=" + String.valueOf(mTblStockTakeNew.scode) );
					if(jsInfo != null) {
					    try {
							mIsSameExisted = true;
							mSameExistedCode = jsInfo.getInt("nidx");
							mSameExistedQnt = jsInfo.getDouble("qty");
					    } catch (JSONException e) {
					    	e.printStackTrace();
							mIsSameExisted = false;
							return "통신오류!\n" + e.getMessage();
					    }
					}
			}

			// A matching record for the same date, product, office and warehouse is edited in
			// place instead of a second one being inserted.
			if(mIsSameExisted) mTblStockTakeNew.code = mSameExistedCode; //if same-existed, must set this.code

			String[] PostData = new String[] {
				String.valueOf(mTblStockTakeNew.code)
				,mTblStockTakeNew.dealdate
				,myapp.getOfcCodeStr()
				,String.valueOf(mTblStockTakeNew.scode)
				,mTblStockTakeNew.pcode
				,String.valueOf(mTblStockTakeNew.qnt)
				,mTblStockTakeNew.bigo
				,String.valueOf(myapp.getEmpCode())
				,String.valueOf(myapp.isUseStockTakeAccrue() && mIsStockTakeAccure ? 0 : 1) // 누적여부
				} ;						
			switch(mSaveMode) {
			case 'A':
				if(mIsSameExisted) url = "sql_stock_take_edit_new.php";
				else url = "sql_stock_take_ins_new.php";
				break;
			case 'E':
				url = "sql_stock_take_edit_new.php";
				break;
			}
			// The url variable is reused to hold the server's reply string.
			url = WebUtil.getSqlFunc(url, PostData);
				
	        return url;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				if(!result.startsWith("[ok]")) { //[ok] 로 시작하지 않으면 error (!!return!!)
					AlertDialog.Builder bd = new AlertDialog.Builder(StockTakeEditProdAct.this);
					bd.setTitle("처리실패").setMessage(result);
					bd.setPositiveButton("확인", null);
					bd.show(); 
					return;
				}

				//code search (create or search)
				if(mSaveMode == 'A' && !mIsSameExisted) { //if saveMode is Add(ins)
					String data = WebUtil.parseData(result, ";code=", StockTakeEditProdAct.this);
					if(data == null) return;
					mTblStockTakeNew.code = Integer.parseInt(data);
				}
				
				//qnt search
				String data = WebUtil.parseData(result, ";qnt=", StockTakeEditProdAct.this); 
				if(data == null) return;
				mTblStockTakeNew.qnt = Double.parseDouble(data);
				//누적 기능으로 qnt를 파싱하여야 한다..
						
				//process proc.
				succedSave();

			} finally {
				if(mProgDiag != null && mProgDiag.isShowing()) { mProgDiag.dismiss(); }
			}
		}
	};

	private void saveDb() {
		if(!isValidate()) return; // isValidate -> global변수에 각각의 종류별로 저장 
		
		new SaveTask().execute("");
	}
	
	private void succedSave() {
		// Copies the product's curQnt, which in edit mode came from the intent's curstock, into
		// the returned record.
		mTblStockTakeNew.curStock = mTblProd.curQnt; // 이번 저장에서 입력된 재고를 변경 (바로적용x)
		Toast.makeText(getApplicationContext(), getString(R.string.succ_save), Toast.LENGTH_SHORT).show();

		Intent intent = new Intent();
		intent.putExtra("tblstocktake", mTblStockTakeNew); // 변경사항이 반영됨
		intent.putExtra("is_same_existed", mIsSameExisted);
		// The caller receives the updated record and whether an existing record was edited instead
		// of a new one inserted.
		setResult(RESULT_OK, intent); // 리스트 새 값 반영

		finish();
	}
	
	private void succedDel() {
		Toast.makeText(getApplicationContext(), getString(R.string.succ_del), Toast.LENGTH_SHORT).show();
		// Result code 1 tells the caller about a deletion; it differs from RESULT_OK (−1) used
		// after a save.
		setResult(1); //delete    
		finish();
	}

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        // Action id 0 (unspecified, also sent for a plain Enter key) is ignored; returning
	        // false lets the default editor handling continue.
	        if (actionId > 0) {
				switch(v.getId()) {
	        	case R.id.txt_prod_name:  startActOnFindProd(); break;
		    	case R.id.txt_boxqnt:
				case R.id.txt_piceqnt:  saveDb(); break;
				default: break;
	        	}
	        }
	        return false;
	    }
	};
	
	private TextWatcher txtPNameWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//문자가 변경될 경우 코드는 초기화
			if(!mIsLoaded) return; //최초 기존값 setting 시에는 진입하지 않도록
			// Once the tag is null, later keystrokes skip the reset.
			if(mEdtPName.getTag() == null) return; //다시 원복될 경우 - 계속되게 하지 않기 위해 1단계 더가드
			// Editing the name drops the product code, so isValidate rejects saving until a new
			// search sets it again.
			mEdtPName.setTag(null);			
			mEdtPNorm.setText(null);
		}
	};
	private TextWatcher txtQntWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!mIsLoaded) return; //최초 기존값 setting 시에는 진입하지 않도록
			// Without a product there is no pack size to compute with.
			if(mTblProd == null) return;
			double boxqnt = ViewUtil.parseDouble(mEdtBoxQnt, 0);
			double piceqnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
			double tt = 0.00;
			// Example: 2 boxes, packqnt 12, 3.5 pieces gives 27.5, formatted with the app's
			// quantity decimals.
			tt = boxqnt*mTblProd.packqnt + piceqnt;
			mEdtQnt.setText(myapp.getQntFormat(tt));
		}
	};
}
