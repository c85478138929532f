/*
 * Shows one product record so it can be created, edited or only viewed, chosen by the "saveMode"
 * char extra. In 'E' and 'V' modes the product code from the intent is put into mTblProd and
 * LoadTask fills the form from the server, then may lock every input. Saving goes through the
 * checks in mOnClick and then SaveTask: it builds SQL in onPreExecute on the UI thread, runs it
 * through WebUtil.getSqlExec in the background, and on success returns the refreshed mTblProd to
 * the caller. While the screen is resumed and a scanner is in use, a broadcast receiver puts
 * scanned barcodes into whichever barcode field has focus.
 */
package co.briberix.pockets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

public class ProdDetailAct extends AppCompatActivity {
	private MyApp			myapp;
    /**
     * Stays ' ' until initGetIntent reads the extra. 'A' inserts a new product, 'E' updates only
     * the changed columns, and 'V' refuses to save; any other value closes the screen.
     */
    private char mSaveMode = ' ';
	private ProgressDialog mProgDiag;
	/**
	 * Holds the values last loaded or saved. Update mode compares each form field with it to
	 * decide which columns to write, so it is refreshed after a successful save.
	 */
	private TblProd			mTblProd = new TblProd();
	private EditText		mEdtCode;
	private EditText		mEdtProdName;
	private EditText		mEdtProdNorm;
	private Spinner			mSpinPClass;
	private EditText		mEdtPCode2;
	private EditText		mEdtBCode;
	private EditText		mEdtBCode2;
	private Spinner			mSpinTaxMode;
	private EditText		mEdtPackqnt;
	private EditText		mEdtUnit;
	private EditText		mEdtBuyPrice;
	private EditText		mEdtSalePrice;
	private EditText		mEdtBasePrice;
	private EditText		mEdtLoadPlace;
	private RadioButton		mRbtnUsed;
	private RadioButton		mRbtnUnUsed;
	/**
	 * 0 while the "used" radio is chosen and 1 for "unused". It is set from the loaded record and
	 * by mOnClick, and written to the hidden column.
	 */
	private int				mHidden = 0;
	/**
	 * Read from the "change_all_office" preference only for admins. When true, the price update
	 * drops its ocode filter, so every office's product_d row for this product changes.
	 */
	private boolean			mChangeAllOffice = false;
	private TextView		mTitle;
	private Button			mSearchStockBtn;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_detail);
		
		// Must run before initGetIntent, which touches mSearchStockBtn and may start LoadTask,
		// which shows mProgDiag; both are set here.
		initActivityCommon();
		if (myapp.isUseScanner()) myapp.scannerConnect(true);
		if (!initGetIntent()) { finish(); return; }
		
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

	}
	private void initActivityCommon() {
		// Set first because initViews reads settings and adapters from it.
		myapp = (MyApp)getApplication();
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}
	
	private ImageView mBluetoothStatus;
	/**
	 * Does nothing unless a scanner is in use; otherwise the icon shows the result of
	 * scannerConnect(true,"").
	 */
	private void barcodeStatusImageChange() {
		if (myapp.isUseScanner()) {
			if (myapp.scannerConnect(true,"")) {
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
			} else {
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
			}
		}
	}

	private void initViews() {
		mSpinPClass = findViewById(R.id.spin_pclass);
		myapp.setAdaptPClass(mSpinPClass, this, false);
		mEdtCode = findViewById(R.id.txt_pcode);
		mEdtProdName = findViewById(R.id.txt_prodname);
		mEdtProdNorm = findViewById(R.id.txt_prodnorm);
		mEdtPCode2 = findViewById(R.id.txt_pcode2);
		mEdtBCode = findViewById(R.id.txt_bcode);
		mEdtBCode2 = findViewById(R.id.txt_bcode2);
		mSpinTaxMode = findViewById(R.id.spin_prodvat);
		// Position 1 is the default for a new product. LoadTask replaces it with the stored
		// taxmode, since the selected position is the tax_yn value that gets saved.
		mSpinTaxMode.setSelection(1);
		mEdtPackqnt = findViewById(R.id.txt_packqnt);
		mEdtUnit = findViewById(R.id.txt_unit);
		mEdtSalePrice = findViewById(R.id.txt_saleprice);
		mEdtBuyPrice = findViewById(R.id.txt_buyprice);
		mEdtBasePrice = findViewById(R.id.txt_baseprice);
		mEdtLoadPlace = findViewById(R.id.txt_loadplace);
		mBluetoothStatus = findViewById(R.id.bluetooth_status);
		mSearchStockBtn = findViewById(R.id.btn_loadplace);
		if (myapp.isAdmin()){
			mChangeAllOffice = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("change_all_office",false);
		}
		
		// Prices accept decimals only when price decimal places are above 0; otherwise the
		// layout's input type stays.
		if (  myapp.getPriDecNum() > 0 ) {
			mEdtSalePrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			mEdtBuyPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			mEdtBasePrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}

		// Hide the buy price when the user may not see it
		if (!myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
			// The password input type masks the characters, but the field still holds the value
			// and save still compares and writes it.
			mEdtBuyPrice.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} 
		
		mRbtnUsed = findViewById(R.id.rbtn_used);
		mRbtnUnUsed = findViewById(R.id.rbtn_unused);
	}

	private boolean initGetIntent() {
		Intent intent = getIntent();
		// A missing extra gives ' ', which falls to the default branch and closes the screen.
		mSaveMode = intent.getCharExtra("saveMode", ' ');
		switch (mSaveMode) {
		case 'A':
			setTitle(getTitle() + " - 상품 신규등록");
			// Hidden for a new product because there is no product code yet to look up stock for.
			mSearchStockBtn.setVisibility(View.INVISIBLE);
            break;
		case 'E':
		case 'V':
			setTitle(getTitle() + " - 상품 정보");
			mSearchStockBtn.setVisibility(View.VISIBLE);
			String pcode = intent.getStringExtra("pcode");
			if (pcode == null) {
				Toast.makeText(getApplicationContext(), "상품코드가 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
				return false;
			}
			// The code must be set before LoadTask starts, because loadData looks the product up
			// by it.
			mTblProd.code = pcode;
			new LoadTask().execute();
			break;
		default:
			Toast.makeText(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
  	@Override
    protected void onResume() {
    	super.onResume();
        if (myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())) { finish(); }
        if (myapp.isUseScanner()) {
       	    IntentFilter intentFilter = new IntentFilter();
       	    intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
       	    // Registered here and unregistered in onPause under the same isUseScanner check, so
       	    // each pause undoes one resume.
       	    registerReceiver(mScannerReceiver, intentFilter);
			barcodeStatusImageChange();
        }
    }
	
   
   private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() { 
    	@Override
    	public void onReceive(Context context, Intent intent) {
 	    	// Case 1 only refreshes the connection icon. Case 2 carries scanned text in "msgdata";
 	    	// any other value is ignored.
 	    	switch (intent.getIntExtra("msgwhat",0)) { 
 	    	case 1: 
     			intent.getIntExtra("msgarg1", 0); 
   				barcodeStatusImageChange();
     			break; 
 	    	case 2: 
	    		// A scan is used only when a barcode field has focus, and it goes to that field;
	    		// with focus elsewhere it is dropped.
	    		if (mEdtBCode.isFocused() || mEdtBCode2.isFocused()) {
	 	    		String msgData = intent.getStringExtra("msgdata");
	        		if (msgData == null) return;
	        		if (mEdtBCode.isFocused()) mEdtBCode.setText(msgData);
	        		else if (mEdtBCode2.isFocused()) mEdtBCode2.setText(msgData);
	    		}
 	    		break;
 	    	} 
    	} 
    }; 
    @Override
    protected void onPause() {
        super.onPause();
        if (myapp.isUseScanner()) unregisterReceiver(mScannerReceiver);
    }

	
	/**
	 * Handles the radio buttons, save, stock and Bluetooth icon clicks. Save checks run in order
	 * (view mode, lite version, permission, required name), and the first one that fails shows its
	 * message and stops.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.rbtn_used: mHidden = 0; break;
		case R.id.rbtn_unused: mHidden = 1; break;
		case R.id.btn_save:
			if (mSaveMode == 'V') { ViewUtil.msgBox(this, "보기 모드는 상품을 수정 할 수 없습니다."); return; }
			if (myapp.isLiteVer()) { ViewUtil.msgBox(this, "조회용 버전은 상품을 수정 할 수 없습니다."); return;	}
			if (!myapp.newAuthz.GetValue("ProductManageUC", 1)) { ViewUtil.msgBox(this, "상품 추가/수정 권한이 없습니다."); return; 	}
			if (!isValidate()) return;
			// In edit mode, a changed name or norm needs confirmation first. "No" puts the loaded
			// name and norm back and saves nothing; "Yes" starts SaveTask.
			if (mSaveMode == 'E' && ( (!mTblProd.name.equals(mEdtProdName.getText().toString())) || (!mTblProd.norm.equals(mEdtProdNorm.getText().toString())) ) ) {
				new AlertDialog.Builder(this).setMessage("상품명,규격 수정시 매출전표등에 이미 입력된 상품명,규격은 수정되지 않습니다.\n※ PC(포켓경영등)에서 수정시엔 모든 전표의 자료까지 변경가능합니다.\n\n그래도, 수정하시겠습니까?")
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { new SaveTask().execute(); }
					}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mEdtProdName.setText(mTblProd.name);
							mEdtProdNorm.setText(mTblProd.norm); 
						}
					}).show();
				return;
			}
			// Reached directly when no confirmation is needed, including every save in add mode.
			new SaveTask().execute(); break;
		case R.id.btn_loadplace: startProdStockAct();
			break;
		case R.id.bluetooth_status: if (myapp.isUseScanner()) barcodeStatusImageChange(); break;

		}
		 
	}
	/**
	 * The product name is the only required field.
	 */
	private boolean isValidate() {
		if (ViewUtil.isEditEmpty("상품명", mEdtProdName, this)) return false;
		return true;
	}

	/**
	 * Passes the loaded product's key and name. The button is hidden in add mode, so mTblProd.code
	 * is set by then.
	 */
	private void startProdStockAct() {
		Intent stockInt = new Intent(this, ProdStockAct.class);
		stockInt.putExtra("prod_code", mTblProd.code);
		stockInt.putExtra("prod_name", mTblProd.name);
		startActivity(stockInt);
	}

	private void startMultiPriceAct() {
		Intent stockInt = new Intent(this, MultiPriceListAct.class);
		stockInt.putExtra("multi_price_pcode", mTblProd.code);
		stockInt.putExtra("multi_price_pcode1", mTblProd.code1);
		stockInt.putExtra("multi_price_pname", mTblProd.name);
		stockInt.putExtra("multi_price_ocode", myapp.getOfcCode());
		stockInt.putExtra("multi_price_base_price", mTblProd.baseprice);
		stockInt.putExtra("multi_price_buy_price", mTblProd.buyprice);
		stockInt.putExtra("multi_price_sale_price", mTblProd.saleprice);
		startActivity(stockInt);
	}
	
	/**
	 * sSQL1 targets product_m and sSQL2 targets product_d. chged1 and chged2 record whether each
	 * has something to write, and also tell onPostExecute whether a false result means "nothing
	 * changed" or "failed".
	 */
	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		String sSQL1, sSQL2;
		String sResult;
		boolean chged1 = false, chged2 = false;

		@Override
		protected void onPreExecute() {
			if (mSaveMode == 'A') {
				onPreExecuteInsertMode();
			} else if (mSaveMode == 'E') {
				onPreExecuteUpdateMode();
			}
			// In add mode both flags are always set, so the progress dialog always shows.
			if (chged1 || chged2) mProgDiag.show();
		}
		

		/**
		 * Appends a ",column=value" piece for each field that differs from mTblProd. For example,
		 * if only the sale price changed from 1200 to 1500, the product_m list stays empty and
		 * sSQL2 becomes "update product_d set saleprice = 1500.0 where pcode=<code> and
		 * ocode='<office>'".
		 */
		private void onPreExecuteUpdateMode() {
			String updData = "";
			if (!mEdtProdName.getText().toString().equals(mTblProd.name)) updData += ",name='"+WebUtil.addSlashes(mEdtProdName)+"'";
			if (!mEdtProdNorm.getText().toString().equals(mTblProd.norm)) updData += ",norm='"+WebUtil.addSlashes(mEdtProdNorm)+"'";
			String pclass = ViewUtil.getSpinTextCode(myapp, mSpinPClass);
			// The category is stored as its code, found by matching characters 7 to 9 of
			// product_category.code2 (SUBSTR is 1-based) to the spinner's code.
			if (!pclass.equals(mTblProd.pclass)) updData +=",prod_cate_code= (SELECT code FROM product_category WHERE SUBSTR(code2,7,3) = '"+pclass+"')";
			if (!mEdtPCode2.getText().toString().equals(mTblProd.code2)) updData += ",code2='"+WebUtil.addSlashes(mEdtPCode2)+"'";
			if (!mEdtBCode.getText().toString().equals(mTblProd.bcode)) updData += ",pce_bcode1='"+WebUtil.addSlashes(mEdtBCode)+"'";
			if (!mEdtBCode2.getText().toString().equals(mTblProd.bcode4)) updData += ",box_bcode1='"+WebUtil.addSlashes(mEdtBCode2)+"'";
			int taxmode = mSpinTaxMode.getSelectedItemPosition();
			if (taxmode != mTblProd.taxmode) updData += ",tax_yn="+taxmode+"";
			double packdata = ViewUtil.parseDouble(mEdtPackqnt, 0);
			if (packdata != mTblProd.packqnt) updData += ",packqty="+packdata+"";
			if (!mEdtUnit.getText().toString().equals(mTblProd.unit)) updData += ",unit='"+WebUtil.addSlashes(mEdtUnit)+"'";
			if (mHidden != mTblProd.hidden) updData += ",hidden = "+mHidden;
			if (!updData.equals("")) {
				chged1 = true;
				// The statement already starts its set clause with data_updated, so the leading
				// comma of updData joins on directly. data_updater records the current employee
				// code.
				sSQL1 = "update product_m set data_updated=now(),data_updater='"+myapp.getEmpCode()+"'"+updData+" where code="+mTblProd.code;
			}
			double buyprice = ViewUtil.parseDouble(mEdtBuyPrice, myapp.getPriDecNum());
			// Resets updData to start the product_d list, so the buy price piece is assigned
			// rather than appended.
			updData = (buyprice != mTblProd.buyprice) ? ",buyprice = "+buyprice : "";
			double saleprice = ViewUtil.parseDouble(mEdtSalePrice, myapp.getPriDecNum());
			if (saleprice != mTblProd.saleprice) updData += ",saleprice = "+saleprice;
			double baseprice = ViewUtil.parseDouble(mEdtBasePrice, myapp.getPriDecNum());
			if (baseprice != mTblProd.baseprice) updData += ",baseprice = "+baseprice;
			// Compared after trimming, matching add mode, which stores loadplace trimmed.
			if (!mEdtLoadPlace.getText().toString().trim().equals(mTblProd.loadplace)) {
				updData += ",loadplace = '"+WebUtil.addSlashes(mEdtLoadPlace)+"'";
			}
			if (!updData.equals("")) {
				chged2 = true;
				// substring(1) drops the leading comma of the first piece, because nothing comes
				// before it in this set clause.
				sSQL2 = "update product_d set "+updData.substring(1)+" where pcode="+mTblProd.code
					+ (mChangeAllOffice ? "" : " and ocode='"+myapp.getOfcCode()+"'");
			}
		}
		

		/**
		 * Copies every form value into mTblProd, because doInBackground builds both inserts from
		 * it rather than from the views.
		 */
		private void onPreExecuteInsertMode() {
			mTblProd.name = mEdtProdName.getText().toString();
			mTblProd.norm = mEdtProdNorm.getText().toString();
			mTblProd.pclass = ViewUtil.getSpinTextCode(myapp, mSpinPClass);
			mTblProd.code2 = mEdtPCode2.getText().toString();
			mTblProd.bcode = mEdtBCode.getText().toString();
			mTblProd.bcode4 = mEdtBCode2.getText().toString();
			mTblProd.taxmode = mSpinTaxMode.getSelectedItemPosition();
			mTblProd.packqnt = ViewUtil.parseDouble(mEdtPackqnt, 0);
			mTblProd.unit = mEdtUnit.getText().toString();
			mTblProd.buyprice = ViewUtil.parseDouble(mEdtBuyPrice, myapp.getPriDecNum());
			mTblProd.saleprice = ViewUtil.parseDouble(mEdtSalePrice, myapp.getPriDecNum());
			mTblProd.baseprice = ViewUtil.parseDouble(mEdtBasePrice, myapp.getPriDecNum());
			mTblProd.loadplace = mEdtLoadPlace.getText().toString().trim();
			mTblProd.hidden = mHidden;
			chged1 = chged2 = true;
		}

		/**
		 * Add mode gets a new code, inserts product_m, reads the new id after ";id=" in the
		 * result, and then inserts one product_d row per office by selecting from offices. Each
		 * step stops with false when the result does not start with "[ok]", leaving that text in
		 * sResult for the failure dialog.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			if (mSaveMode == 'A') {
				if (!mTblProd.createNewCode("")) { sResult = "신규코드 생성실패!"; return false; }
				sSQL1 = "insert into product_m "
					+ "(code1,code2,pce_bcode1,box_bcode1,tax_yn,name,norm,packqty,prod_cate_code,unit,hidden,data_created,data_creator)"
					+ " values ('"+mTblProd.code1+"','"+WebUtil.addSlashes(mTblProd.code2)+"','"+WebUtil.addSlashes(mTblProd.bcode)+"','"+WebUtil.addSlashes(mTblProd.bcode4)+"', "+mTblProd.taxmode+","
					+ "'"+WebUtil.addSlashes(mTblProd.name)+"','"+WebUtil.addSlashes(mTblProd.norm)+"', "+mTblProd.packqnt
					+ ", ( SELECT code FROM product_category WHERE SUBSTR(code2,7,3) = '"+mTblProd.pclass+"'),'"+WebUtil.addSlashes(mTblProd.unit)+"', "+mTblProd.hidden+",now(),'"+myapp.getEmpCode()+"')";
				sResult = WebUtil.getSqlExec(sSQL1);
				if (!sResult.startsWith("[ok]")) return false;
				// 상품번호를 받아오기위해...
				mTblProd.code = WebUtil.parseData(sResult, ";id=", ProdDetailAct.this);

				// 상품가격테이블 생성
				sSQL1 = "insert into product_d (pcode,ocode,buyprice,saleprice,baseprice,loadplace) "
					+ "select "+mTblProd.code+",code,"+mTblProd.buyprice+","+mTblProd.saleprice+","+mTblProd.baseprice+",'"+WebUtil.addSlashes(mTblProd.loadplace)+"' from offices";
				sResult = WebUtil.getSqlExec(sSQL1);
				if (!sResult.startsWith("[ok]")) return false;
			}else if (mSaveMode == 'E'){ 
				// Nothing changed: returns false with both flags clear, which onPostExecute
				// reports as "no changes" rather than a failure.
				if (!chged1 && !chged2) return false;
				if (chged1) {
					sResult = WebUtil.getSqlExec(sSQL1);
					if (!sResult.startsWith("[ok]")) return false;;
				};
				if (chged2) {
					sResult = WebUtil.getSqlExec(sSQL2);
					if (!sResult.startsWith("[ok]")) return false;;
				};
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
			if (!result) {
				// A false result with no changes shows the "no changes" message; otherwise the
				// server's reply in sResult is shown as the failure.
				if (!chged1 && !chged2) {
					new AlertDialog.Builder(ProdDetailAct.this).setMessage("수정된 내용이 없습니다.").setPositiveButton("확인", null).show();
				} else 
					new AlertDialog.Builder(ProdDetailAct.this).setTitle("저장 실패").setMessage(sResult).setPositiveButton("확인", null).show();
				return;
			}
			if (mSaveMode == 'A') {
				// Shows mTblProd.code, the id parsed from the insert result.
				mEdtCode.setText(mTblProd.code);
			} else if (mSaveMode == 'E') {
				// Refreshes mTblProd from the form so the returned record and any later comparison
				// match what was saved.
				mTblProd.name = mEdtProdName.getText().toString();
				mTblProd.norm = mEdtProdNorm.getText().toString();
				mTblProd.pclass = ViewUtil.getSpinTextCode(myapp, mSpinPClass);
				mTblProd.code2 = mEdtPCode2.getText().toString();
				mTblProd.bcode = mEdtBCode.getText().toString();
				mTblProd.bcode4 = mEdtBCode2.getText().toString();
				mTblProd.taxmode = mSpinTaxMode.getSelectedItemPosition();
				mTblProd.packqnt = ViewUtil.parseDouble(mEdtPackqnt, 0);
				mTblProd.unit = mEdtUnit.getText().toString();
				mTblProd.buyprice = ViewUtil.parseDouble(mEdtBuyPrice, myapp.getPriDecNum());
				mTblProd.saleprice = ViewUtil.parseDouble(mEdtSalePrice, myapp.getPriDecNum());
				mTblProd.baseprice = ViewUtil.parseDouble(mEdtBasePrice, myapp.getPriDecNum());
				mTblProd.loadplace = mEdtLoadPlace.getText().toString();
			}
			succedSave();
		}
		/**
		 * Returns mTblProd to the caller under "tblprod" with RESULT_OK, then closes. Putting it
		 * in an intent extra requires TblProd to be Parcelable or Serializable.
		 */
		private void succedSave() {
			Toast.makeText(getApplicationContext(), getString(R.string.succ_save), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("tblprod", mTblProd);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	};

	/**
	 * Fills mTblProd on a background thread through loadData(true, office code, 0). If loading
	 * fails, a toast is shown and the screen closes, so no empty form is ever shown.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			mProgDiag.show(); 
		}

		@Override
		protected Boolean doInBackground(Void... v) {
			if (!mTblProd.loadData(true, myapp.getOfcCode(),0)) { 
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
			if (!result) {
				Toast.makeText(getApplicationContext(), "상품 정보를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
				finish(); return;
			}
			
			// The code field shows code1, while mTblProd.code stays the key used in every SQL
			// statement.
			mEdtCode.setText(mTblProd.code1);
			mEdtProdName.setText(mTblProd.name);
			mEdtProdNorm.setText(mTblProd.norm);
			ViewUtil.setSpinSelectByCode(mSpinPClass, mTblProd.pclass);
			mEdtPCode2.setText(mTblProd.code2);
			mEdtBCode.setText(mTblProd.bcode);
			mEdtBCode2.setText(mTblProd.bcode4);
			mSpinTaxMode.setSelection(mTblProd.taxmode);
			// The pack quantity is shown with its fraction dropped by the int cast.
			mEdtPackqnt.setText( String.valueOf( (int)mTblProd.packqnt ) );
			mEdtUnit.setText(mTblProd.unit);
			// Prices are formatted with getPriFormat, and save parses them back with the same
			// number of decimal places.
			mEdtBuyPrice.setText(myapp.getPriFormat(mTblProd.buyprice));
			mEdtSalePrice.setText(myapp.getPriFormat(mTblProd.saleprice));
			mEdtBasePrice.setText(myapp.getPriFormat(mTblProd.baseprice));
			mEdtLoadPlace.setText(mTblProd.loadplace);
			// Kept in step with the record so an untouched radio button does not produce a hidden
			// update.
			mHidden = mTblProd.hidden;
			if (mTblProd.hidden == 0) mRbtnUsed.setChecked(true);
			else mRbtnUnUsed.setChecked(true);
			
			// Stays true except when the corp ID is "mj" and the code is one of the eleven codes
			// from 000000 to 000010; then it becomes false and the form is locked below.
			boolean isProtectedProd = true;
			// Reserved system products of corp "mj" stay read-only
			if (myapp.getCorpID().equals("mj") &&
					(mTblProd.code.equals("000000") || mTblProd.code.equals("000001") || mTblProd.code.equals("000002")
			  || mTblProd.code.equals("000003") || mTblProd.code.equals("000004") || mTblProd.code.equals("000005")
			  || mTblProd.code.equals("000006") || mTblProd.code.equals("000007") || mTblProd.code.equals("000008")
			  || mTblProd.code.equals("000009") || mTblProd.code.equals("000010") ) )
				isProtectedProd = false;

			// Locks the form when permission is missing, the version is lite, the mode is view, or
			// the product is one of those reserved codes. The save button and each text field and
			// spinner are disabled; the radio buttons stay clickable, but with save disabled their
			// changes cannot be written.
			if (!myapp.newAuthz.GetValue("ProductManageUC", 1) || myapp.isLiteVer() || mSaveMode == 'V' || isProtectedProd == false) {
				findViewById(R.id.btn_save).setEnabled(false);
				ViewUtil.setEnabled(mEdtCode,false);
				ViewUtil.setEnabled(mEdtProdName,false);
				ViewUtil.setEnabled(mEdtProdNorm,false);
				mSpinPClass.setEnabled(false);
				ViewUtil.setEnabled(mEdtPCode2,false);
				ViewUtil.setEnabled(mEdtBCode,false);
				ViewUtil.setEnabled(mEdtBCode2,false);
				mSpinTaxMode.setEnabled(false);
				ViewUtil.setEnabled(mEdtPackqnt,false);
				ViewUtil.setEnabled(mEdtUnit,false);
				ViewUtil.setEnabled(mEdtBuyPrice,false);
				ViewUtil.setEnabled(mEdtSalePrice,false);
				ViewUtil.setEnabled(mEdtBasePrice,false);
				ViewUtil.setEnabled(mEdtLoadPlace,false);
			}  
		}
		
	};
	
}
