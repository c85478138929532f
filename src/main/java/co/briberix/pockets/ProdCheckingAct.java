/*
 * Runs a quantity check of the lines of one sale, purchase or order document against counted
 * quantities, and then posts the counted result. The find button opens a picker activity, and
 * onActivityResult stores the chosen document's keys and starts TaskSearch, which loads the lines
 * by SQL into mArrayList, the list the adapter also displays. Scanner broadcasts add to a matching
 * row's checked quantity, and a long press replaces it. A short tap toggles whether the row will
 * be sent. Send or send-all then runs TaskSendData, which updates the order detail rows and
 * inserts one sale line per row sent, so a search must come before any send.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.ProdCheckingAdt;
import co.briberix.pockets.biz.BizAmtVatTot;
import co.briberix.pockets.tbl.TblProdChecking;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdCheckingAct extends AppCompatActivity {
	/**
	 * Request codes passed to the picker so onActivityResult knows whether deal keys or an order
	 * number come back.
	 */
	public final static int REQUEST_CHECKING_SALE = 0;
	public final static int REQUEST_CHECKING_ORDER = 1;
	/**
	 * Values of the "call_type" extra; they choose the table, the business side, the title, the
	 * picker activity and whether the order buttons and the storehouse spinner are shown.
	 */
	public final static int CALL_TYPE_SALE = 0; 
	public final static int CALL_TYPE_BUY = 1;
	public final static int CALL_TYPE_ORDER_SALE = 2;
	public final static int CALL_TYPE_ORDER_BUY = 3;

	private MyApp mMyApp;
	private ListView mLvMain;
	private Spinner mSpinStorehouse;
	private TextView mTxtTitle;
	private TextView mTxtDealDate;
	private TextView mTxtCompname;
	private LinearLayout mLayoutBtns;

	private int mCallType;
	/**
	 * 1 for the selling side and 0 for the buying side. It is sent as the first sale-insert
	 * argument, used as the order query's part filter, and decides whether a memo is built.
	 */
	private int mBizMode;
	private String mTableName;
	private String mCcode;
	/**
	 * Set by the sale picker, then overwritten with "(new)" in insertSale and replaced by the
	 * number the server returns.
	 */
	private String mDeallistno;
	private String mDealDate;

	/**
	 * The same list object the adapter displays, so changes appear only after
	 * notifyDataSetChanged; it is read by every handler and both tasks.
	 */
	private ArrayList<TblProdChecking> mArrayList;
	private ProdCheckingAdt mListAdapter;
	private SharedPreferences mSharedPrefs;

	/**
	 * Set just before sending; it decides whether all rows or only selected rows are sent, and
	 * whether ordered or checked quantities are posted.
	 */
	private boolean mIsSendAll;
	/**
	 * Server date taken from the loaded rows and used as the deal date of inserted sale lines; an
	 * empty result leaves the previous value.
	 */
	private String mToday;
	private int mOrdNo;
	private String mOrdDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_checking);
		
		// initVariable must run first because initLayout uses mMyApp and the adapter it creates.
		initVariable();
		initLayout();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
	}
	
	private void initVariable(){
		mMyApp = (MyApp) getApplication();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mCallType = getIntent().getIntExtra("call_type", CALL_TYPE_SALE);
		
		// Passed to the adapter so it can tell order mode from sale or purchase mode.
		boolean useOrder = false;
		switch(mCallType){
			case CALL_TYPE_ORDER_SALE:
				mTableName = "ordbook_m";
				mBizMode = 1; // 매출
				useOrder = true;
				break;
			case CALL_TYPE_ORDER_BUY :
				mTableName = "ordbook_m";
				mBizMode = 0; // 매입
				useOrder = true;
				break;
			case CALL_TYPE_SALE :
				mTableName = "sale";
				mBizMode = 1; // 매출
				break;
			case CALL_TYPE_BUY :
				mTableName = "buy";
				mBizMode = 0; // 매입
				break;
		}
		mArrayList = new ArrayList<TblProdChecking>();
		mListAdapter = new ProdCheckingAdt(this, R.layout.prod_checking_row, mArrayList, mMyApp, useOrder);
	}
	
	private void initLayout(){
		mTxtTitle = (TextView) findViewById(R.id.title_left_text);
		switch(mCallType){
			case CALL_TYPE_SALE :
				mTxtTitle.setText("매출 검수");
				break;
			case CALL_TYPE_BUY :
				mTxtTitle.setText("매입 검수");
				break;
			case CALL_TYPE_ORDER_SALE :
				mTxtTitle.setText("수주 검수");
				break;
			case CALL_TYPE_ORDER_BUY :
				mTxtTitle.setText("발주 검수");
				break;
		}
		
		// From here on mTxtTitle is the right-hand title text, which shows the scanner state in
		// onResume, mOnClick and the receiver.
		mTxtTitle = (TextView) findViewById(R.id.title_right_text);
		if(mMyApp.isUseScanner())mMyApp.scannerConnect(true);
		
		mSpinStorehouse = (Spinner) findViewById(R.id.spin_stohouses);
		mMyApp.setAdaptStoHouse(mSpinStorehouse, this);
		// 기존 선택을 디폴트 창고로 함
		ViewUtil.setSpinSelectByCode(mSpinStorehouse, mMyApp.getEmpStoHouse());
		
		mTxtDealDate = (TextView) findViewById(R.id.txt_dealdate);
		mTxtCompname = (TextView) findViewById(R.id.txt_compname);
		
		mLvMain = (ListView) findViewById(R.id.list_main);
		mLvMain.setOnItemClickListener(mItemClickListener);
		mLvMain.setOnItemLongClickListener(mItemLongClickListener);
		mLvMain.setAdapter(mListAdapter);
		
		mLayoutBtns = (LinearLayout) findViewById(R.id.layout_btns);
		// The send buttons are shown only when checking orders.
		if(mCallType == CALL_TYPE_ORDER_BUY || mCallType == CALL_TYPE_ORDER_SALE){
			mLayoutBtns.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        // With no employee code the screen closes.
        if(mMyApp.getEmpCode() == null || TextUtils.isEmpty(mMyApp.getEmpCode())){
        	finish();
        }
        
        if(mMyApp.isUseScanner()){
			// Registration here and unregistration in onPause are guarded by the same isUseScanner
			// check so that they pair up.
			IntentFilter scannerFilter = new IntentFilter();
			scannerFilter.addAction("kr.co.mijinsoft.jego1.scanner");
			registerReceiver(mScannerReceiver, scannerFilter);
			
			mMyApp.displayScannerState(mTxtTitle);
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mMyApp.isUseScanner()){
			unregisterReceiver(mScannerReceiver);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// A result code of 0 (cancelled) leaves the current document and list untouched and runs
    	// no search.
    	if(resultCode ==0)return;
    	
    	switch(requestCode){
    	case REQUEST_CHECKING_SALE:
    		// The sale picker returns deal list number and deal date, and the order picker returns
    		// an order number; getQuery uses these with the customer code.
    		mCcode = data.getStringExtra("ccode");
    		mTxtCompname.setText(data.getStringExtra("compname"));
    		mDeallistno = data.getStringExtra("deallistno");
    		mDealDate = data.getStringExtra("dealdate");
    		mTxtDealDate.setText(mDealDate);
    		break;
    	case REQUEST_CHECKING_ORDER:
    		mCcode = data.getStringExtra("ccode");
    		mTxtCompname.setText(data.getStringExtra("compname"));
    		mOrdNo = data.getIntExtra("ordno", 0);
    		mOrdDate = data.getStringExtra("orddate");
    		mTxtDealDate.setText(mOrdDate);
    		break;
    	}
    	
    	// Either result reloads the list, which discards any checks made so far.
    	new TaskSearch().execute();
    }
    
    /**
     * Button handler. Find opens the sale or order picker flagged for checking with the business
     * side, and the two send buttons set mIsSendAll before validating.
     */
    public void mOnClick(View v){
    	switch(v.getId()){
    	case R.id.btn_find:
    		if(mCallType == CALL_TYPE_SALE || mCallType == CALL_TYPE_BUY){
    			Intent intent0 = new Intent(this, SaleList2Act.class);
    			intent0.putExtra("prod_checking", true);
    			intent0.putExtra("bizmode", mBizMode);
    			startActivityForResult(intent0, REQUEST_CHECKING_SALE);
    		}else{
    			Intent intent1 = new Intent(this, OrdList2Act.class);
    			intent1.putExtra("prod_checking", true);
    			intent1.putExtra("bizmode", mBizMode);
    			startActivityForResult(intent1, REQUEST_CHECKING_ORDER);
    		}
    		break;
    	case R.id.btn_send:
    		mIsSendAll = false;
    		sendData();
    		break;
    	case R.id.btn_all_send :		
    		mIsSendAll = true;
    		sendAllData();
    		break;
    	// Tapping the scanner-state text refreshes the display and calls scannerConnect(false).
    	case R.id.title_right_text:
            if(mMyApp.isUseScanner()){
            	mMyApp.displayScannerState(mTxtTitle);
            	mMyApp.scannerConnect(false);
        	} 
	    	break;	
    	}
    }
    
	// 스캐너 상태 변경(1) 또는 바코드 수신(2)을 처리한다
	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// msgwhat 1 carries a new scanner state in msgarg1, and msgwhat 2 carries a scanned
			// barcode in msgdata.
			final int msgwhat = intent.getIntExtra("msgwhat", 0);
			switch(msgwhat){
			case 1 :
				int state = intent.getIntExtra("msgarg1", 0);
				mMyApp.displayScannerState(state, mTxtTitle);
				break;
			case 2 :
				if (intent.getStringExtra("msgdata") == null)return;
	            String barcode = intent.getStringExtra("msgdata");
	            if (barcode == null || TextUtils.isEmpty(barcode))return;
	            searchBarcode(barcode);
				break;
			}
		}
	};
	
	/**
	 * Collects the index of every row in which any of the six barcode fields equals the scan. For
	 * example, if rows 2 and 5 match and row 2 is already fully checked, row 5 gets the increment.
	 * If both are full, the last match, row 5, is incremented anyway, so its checked quantity goes
	 * above the quantity.
	 */
	private void searchBarcode(String barcode){
         List<Integer> tempList = new ArrayList<Integer>();
         int findCnt = 0;
         for(int i=0; i<mArrayList.size(); i++){
        	 if( mArrayList.get(i).getBarcode().equals(barcode) || 
        		 mArrayList.get(i).getBarcode2().equals(barcode) || 
        		 mArrayList.get(i).getBarcode3().equals(barcode) || 
        		 mArrayList.get(i).getBarcode4().equals(barcode) ||
        		 mArrayList.get(i).getBarcode5().equals(barcode) ||
        		 mArrayList.get(i).getBarcode6().equals(barcode) 
        		){
        		 findCnt++;
        		 tempList.add(i);
        	 }
         }
         
         // 바코드가 일치하는 행 중 검수 수량이 아직 수량에 못 미친 첫 행을 편집한다.
         boolean notFound = false;
         if(findCnt != 0){
        	 for(int i=0; i<tempList.size(); i++){
        		 int index = tempList.get(i);
        		 double checkQty = mArrayList.get(index).getQty();
        		 if(mArrayList.get(index).getCheckQty() < checkQty){
        			 setCheckQty(barcode, index);
        			 notFound = true;
        			 break;
        		 }
        	 }
        	 
	         if(!notFound){
	        	 // 끝까지 반복문을 돌아 여기에 해당하면 마지막 인덱스로 편집한다.
	        	 setCheckQty(barcode, tempList.get(tempList.size()-1));
	         }
         }else{
        	 Toast.makeText(this, "목록에 바코드에 해당하는 상품이 없습니다.", Toast.LENGTH_SHORT).show();
         }
	}
	
	/**
	 * Adds one scan to a row's checked quantity. For an item with a pack size, a scan of barcode2
	 * or barcode3 with box barcodes enabled adds a whole pack and one box; any other scan adds one
	 * piece. Example: pack 12, checked 5, quantity 24, box scan gives checked 17 and error 7, so
	 * the row does not agree.
	 */
	private void setCheckQty(String barcode, int index){
        TblProdChecking vo = mArrayList.get(index);
        
        double checkQty = vo.getCheckQty() + 1;
        // check p/q는 최소 단위로 증감하고, 박스/개 갯수가 있는경우에 증감한다.
		if(vo.getPackQty() > 0){
			if(!barcode.equals("") && mMyApp.isUseBoxBarcode() &&
					(vo.getBarcode2().equals(barcode)||vo.getBarcode3().equals(barcode))){
				checkQty = vo.getCheckQty() + vo.getPackQty();
				vo.setCheckBoxQty( vo.getCheckBoxQty() + 1 );
			}else{
				vo.setCheckPieceQty( vo.getCheckPieceQty() + 1 );
			}
		}
		
        // 오차수량을 계산하고, 0이면 일치여부에 true로 표시한다.
        double errorQty = vo.getQty() - checkQty;
        // Exact double comparison: a row agrees only when checked equals quantity exactly.
        boolean isAgree = (errorQty == 0)? true:false;
        // A scanned row is selected automatically, so a partial send includes it.
        vo.setSelected(true);
        vo.setCheckQty(checkQty);
        vo.setErrorQty(errorQty);
        vo.setAgreement(isAgree);
        
        mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Dialog entry replaces the checked values instead of adding to them. The total is pieces plus
	 * boxes times pack size; for example, box 2, piece 3 and pack 12 give 27, and with quantity 30
	 * the error is 3. Without a pack size only pieceQty counts, and the box and piece fields are
	 * left unchanged.
	 */
	private void setCheckQty(int index, double boxQty, double pieceQty){
        TblProdChecking vo = mArrayList.get(index);
        
        double checkQty = pieceQty;
        // check p/q는 최소 단위로 증감하고, 박스/개 갯수가 있는경우에 증감한다.
		if(vo.getPackQty() > 0){
			vo.setCheckBoxQty( boxQty );
			vo.setCheckPieceQty( pieceQty );
			checkQty = checkQty + ( boxQty * vo.getPackQty() );
		}
		
        // 오차수량을 계산하고, 0이면 일치여부에 true로 표시한다.
        double errorQty = vo.getQty() - checkQty;
        boolean isAgree = (errorQty == 0)? true:false;
        vo.setSelected(true);
        vo.setCheckQty(checkQty);
        vo.setErrorQty(errorQty);
        vo.setAgreement(isAgree);
        
        mListAdapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		// 각 아이템이 클릭되면 선택 상태를 바꾼다
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The selected flag decides which rows sendData considers and posts.
			mArrayList.get(position).setSelected( mArrayList.get(position).getSelected()? false:true );
			mListAdapter.notifyDataSetChanged();
		}
	};
	
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		// 각 아이템을 길게 누르면 검수 수량 입력창을 띄운다
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			
        	LayoutInflater factory = LayoutInflater.from(ProdCheckingAct.this);
            final View textEntryView = factory.inflate(R.layout.input_amount_dialog, null);
            final EditText etxtCheckPieceQty = (EditText) textEntryView.findViewById(R.id.input_dialog_edittext);
            final LinearLayout layout = (LinearLayout) textEntryView.findViewById(R.id.layout_box);
            final EditText etxtCheckBoxQty = (EditText) textEntryView.findViewById(R.id.etxt_check_boxqnt);
            // The box field is shown only for items with a pack size.
            if(mArrayList.get(position).getPackQty() > 0){
            	layout.setVisibility(View.VISIBLE);
            }
        	// Decimal entry is allowed only when the app's quantity decimal places setting is
        	// above zero.
        	if(mMyApp.getQntDecNum() > 0){
        		etxtCheckPieceQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        		etxtCheckBoxQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        	}
        	
			// getCurrentFocus may return null; the exception is ignored because clearing focus is
			// optional.
			try{
				getCurrentFocus().clearFocus();
			} catch(Exception e){
			}
			
        	etxtCheckBoxQty.requestFocus();
        	etxtCheckBoxQty.setSelectAllOnFocus(true);
        	// Both fields start at 1 so that confirming right away records one box and one piece.
        	etxtCheckBoxQty.setText("1");
        	etxtCheckBoxQty.setSelection(etxtCheckBoxQty.getText().toString().length());
        	
        	etxtCheckPieceQty.setText("1");
        	etxtCheckPieceQty.setSelection(etxtCheckPieceQty.getText().toString().length());
                                
            AlertDialog alertDialog = new AlertDialog.Builder(ProdCheckingAct.this)
	            .setTitle((position+1) + ". 검수 입력")
	            .setView(textEntryView)
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
					    String d = etxtCheckBoxQty.getText().toString().trim();
					    String e = etxtCheckPieceQty.getText().toString().trim();
						// Box input is treated as 0 when the item has no pack size or the field is
						// blank, and a blank piece field also becomes 0.
						if( !(mArrayList.get(position).getPackQty() > 0) ||
								d.length()==0 || d.equals("") ){
							d = "0";
						}
						if(e.length()==0 || e.equals("")) e = "0";
					    setCheckQty(position, Double.valueOf(d), Double.valueOf(e));
	                }
	            })
	            .setNegativeButton("취소", null)
	            .create();
            
            // Keeps the soft keyboard open so the quantity can be typed at once.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
            alertDialog.show();
			
			// Returning true consumes the long press, so the short-click selection toggle does not
			// also fire.
			return true;
		}
	};
	
	/**
	 * Needs a loaded list and at least one selected row. If any selected row has an error
	 * quantity, the user must confirm before TaskSendData runs.
	 */
	private void sendData(){
		if(mArrayList.size() == 0){
			Toast.makeText(this, "리스트 항목이 없습니다.\n먼저 조회 해주십시오.", Toast.LENGTH_LONG).show();
			return;
		}
		
		// 하나라도 체크 했는가?
		boolean isChecked = false;
		for(int i=0; i<mArrayList.size(); i++){
			if(mArrayList.get(i).getSelected()){
				isChecked = true;
			}
		}
		
		if(!isChecked){
			// 선택된 항목이 없습니다.
			Toast.makeText(this, "선택된 항목이 없습니다.\n선택 후 전송해주십시오.", Toast.LENGTH_LONG).show();
			return;
		}
		// 조건 모두 체크되면 저장 처리 실행함

		// 선택된 항목에 오차 수량이 하나라도 있으면 전송 여부를 물어본다.
		isChecked = true;
		for(int i=0; i<mArrayList.size(); i++){
			if(mArrayList.get(i).getSelected() && !mArrayList.get(i).getAgreement()){
				isChecked = false;
			}
		}
		
		if(!isChecked){
			new AlertDialog.Builder(ProdCheckingAct.this)
			.setTitle("알림")
			.setMessage("오차 수량이 존재합니다.\n전송 처리시 취소 주문으로 등록됩니다.\n일괄 완납 처리하시겠습니까?")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	new TaskSendData().execute();
			    }
			})
			.setNegativeButton("취소", null)
			.show();
		}else{
			new TaskSendData().execute();
		}
	}

	/**
	 * Unlike sendData, this checks agreement on every row whatever its selection, since send-all
	 * posts all of them.
	 */
	private void sendAllData(){
		if(mArrayList.size() == 0){
			Toast.makeText(this, "리스트 항목이 없습니다.\n먼저 조회 해주십시오.", Toast.LENGTH_LONG).show();
			return;
		}
		
		// 오차 수량이 하나라도 있으면 주문 수량으로 처리할것인가를 물어본다.
		boolean isChecked = true;
		for(int i=0; i<mArrayList.size(); i++){
			if(!mArrayList.get(i).getAgreement()){
				isChecked = false;
			}
		}
		
		if(!isChecked){
			new AlertDialog.Builder(ProdCheckingAct.this)
			.setTitle("알림")
			.setMessage("오차 수량이 존재합니다.\n일괄완납 처리시 주문 수량으로 등록됩니다.\n전송 처리하시겠습니까?")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	new TaskSendData().execute();
			    }
			})
			.setNegativeButton("취소", null)
			.show();
		}else{
			new TaskSendData().execute();
		}
	}
	
	/**
	 * Loads the document lines. onPreExecute empties the visible list, doInBackground builds rows
	 * in mResult off the UI thread, and onPostExecute appends them.
	 */
	private class TaskSearch extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mDialog;
		private ArrayList<TblProdChecking> mResult = new ArrayList<TblProdChecking>();
		@Override
		protected void onPreExecute(){
			mDialog = ViewUtil.getProgDialog(ProdCheckingAct.this);
			mDialog.show();
			mArrayList.clear();
			mListAdapter.notifyDataSetChanged();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			String sql = getQuery();
			JSONArray jArray = WebUtil.getJSArraySQL(sql);
			// A null response counts as failure, and onPostExecute reports it as "no results".
			if (jArray==null)return false;
			
			try {
				for (int i=0; i<jArray.length(); i++){
					JSONObject jObj = jArray.getJSONObject(i);
					// A row missing a required key stops the loop and returns false; rows parsed
					// before it stay in mResult and are still shown.
					if (!jObj.has("pname") ||
						!jObj.has("qnt") ||
						!jObj.has("pcode") ||
						!jObj.has("biztype")
								){return false;}
					
					TblProdChecking vo = new TblProdChecking();
					vo.setCount(i+1);
					// Only the order query returns seq, spec, price and the two tax modes.
					if(mCallType == CALL_TYPE_ORDER_SALE || mCallType == CALL_TYPE_ORDER_BUY){
						vo.setSeq(jObj.getInt("seq"));
						vo.setPnorm(jObj.getString("pnorm"));
						vo.setPrice(jObj.getDouble("price"));
						vo.setProdTaxmode(jObj.getInt("prod_taxmode"));
						vo.setCustTaxmode(jObj.getInt("cust_taxmode"));
					}
					vo.setPcode(jObj.getString("pcode"));
					vo.setPname( jObj.getString("pname"));
					// The first barcode field comes from the product's piece barcode, which the
					// query names biztype.
					vo.setBarcode(jObj.getString("biztype"));
					
					double qnt = jObj.getDouble("qnt");
					vo.setQty(qnt);
					// Error starts at the full quantity because nothing has been checked yet.
					vo.setErrorQty(qnt);
					double packQnt = jObj.getDouble("packqnt");
					if(packQnt > 0){
						vo.setPackQty(packQnt);
						double pieceQnt = 0;
						double boxQnt = 0;
						// Splits the quantity into boxes and leftover pieces; for example,
						// quantity 30 with pack 12 gives 2 boxes and 6 pieces. A quantity of zero
						// or less leaves both at 0.
						if(qnt > 0){
							pieceQnt = qnt % packQnt;
							boxQnt = Math.floor(qnt / packQnt);
						}						
						vo.setBoxQty(boxQnt);
						vo.setPieceQty(pieceQnt);
					}				
					vo.setBarcode2(jObj.getString("bcode2"));
					vo.setBarcode3(jObj.getString("bcode3"));
					vo.setBarcode4(jObj.getString("bcode4"));
					vo.setBarcode5(jObj.getString("bcode5"));
					vo.setBarcode6(jObj.getString("bcode6"));
					
					// Each row carries the same server date, so the last one read wins.
					mToday = jObj.getString("today");
					
					mResult.add(vo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				final String errMsg = e.getMessage();
				// 백그라운드 스레드에서는 Toast를 띄울 수 없으므로 UI 스레드에서 표시한다.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),  "통신오류!\n" + errMsg, Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
			return true;
		}
		
		/**
		 * Sale and purchase mode select one deal's lines by customer, deal list number and date,
		 * joined to the product table for barcodes and pack size. Order mode selects the order's
		 * detail rows with product and customer tax modes. It keeps only rows whose seq equals
		 * parentseq or whose parentseq is 0, and filters part by the business side.
		 */
		private String getQuery(){
			String sql = "";
			if(mCallType == CALL_TYPE_SALE || mCallType == CALL_TYPE_BUY){
			sql = "SELECT a.code, a.pcode, a.pname, a.qnt, b.pce_bcode1 biztype " +
			" , DATE_FORMAT(now(), '%Y-%m-%d') today ";
	    	sql += " , b.packqnt, b.bcode2, b.bcode3, b.bcode4, b.bcode5, b.bcode6 ";
	    	
	    	sql += " FROM " + mTableName + " a";
	    	sql += " INNER JOIN product_m b ON b.code = a.pcode ";
	    	sql += " WHERE a.ccode = '" + mCcode + "'";
			sql += " ANd a.deallistno = '" + mDeallistno + "'";
			sql += " AND a.dealdate = '" + mDealDate + "'";
			sql += " ORDER BY a.code" ;
			}else{
	    	// 선택한 주문 번호의 미처리 상세 항목을 가져온다.
			sql = "SELECT b.ordno, b.seq, b.pcode, b.pname, b.pnorm, b.ordqnt qnt, b.price " +
					" , c.pce_bcode1 biztype, c.taxmode prod_taxmode ";
			sql += " , d.taxmode cust_taxmode ";
			
			sql += " , DATE_FORMAT(now(), '%Y-%m-%d') today ";
			sql += " , c.packqnt, c.bcode2, c.bcode3, c.bcode4, c.bcode5, c.bcode6 ";
			sql += " FROM " +  mTableName + " a ";
			sql += " INNER JOIN ordbook_d b ON a.ordno = b.ordno ";
			
			sql += " INNER JOIN product_m c ON c.code = b.pcode ";
			sql += " INNER JOIN customer d ON d.code = a.ccode ";
			
			sql += " WHERE (b.seq = b.parentseq or b.parentseq = 0) ";
			sql += " AND a.part = " + mBizMode;
			sql += " AND a.ordno = " + String.valueOf(mOrdNo);
			sql += " AND deltype = 0 ";
			
			sql += " ORDER BY b.ordno, b.seq";
			}
			return sql;
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			// The result is appended even after a failure, so a partly parsed load still shows its
			// rows.
			if(mDialog != null && mDialog.isShowing())mDialog.dismiss();
			if(success){
				Toast.makeText(getApplicationContext(), "검수 자료를 가져왔습니다.", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
			}
			// The storehouse spinner is shown for orders because insertSale sends its selected
			// code.
			if(mCallType == CALL_TYPE_ORDER_SALE || mCallType == CALL_TYPE_ORDER_BUY)
				mSpinStorehouse.setVisibility(View.VISIBLE);
			mArrayList.addAll(mResult);
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Posts the check in two stages: order detail rows first, and sale insertion only if every
	 * update succeeded.
	 */
	private class TaskSendData extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mDialog;
		@Override
		protected void onPreExecute(){
			mDialog = ViewUtil.getProgDialog(ProdCheckingAct.this);
			mDialog.show();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			if(!updateOrdbookD())return false;
			return insertSale();
		}
		
		/**
		 * For each row, it sets the delivered quantity to the ordered quantity on send-all or to
		 * the checked quantity otherwise. The status is 1 on send-all or agreement and 2
		 * otherwise. Only selected rows are posted unless sending all. A failed row does not stop
		 * the loop; it only makes the result false.
		 */
		private boolean updateOrdbookD(){
			boolean isSuccess = true;
			for(int i=0; i<mArrayList.size(); i++){
				String sendSql = "UPDATE ordbook_d SET  delqnt = ";
				
				// 일괄완납일때는 모두 적용, 부분처리는 체크만 적용.
				if(mIsSendAll)
					sendSql += mArrayList.get(i).getQty();
				else
					sendSql += mArrayList.get(i).getCheckQty();
				
				if(mIsSendAll) sendSql += ", deltype = 1";
				else if(mArrayList.get(i).getAgreement())sendSql += ", deltype = 1";
				else sendSql += ", deltype = 2";
				
		    	sendSql += ", dealdate = DATE_FORMAT(now(), '%Y-%m-%d')";
				
				sendSql += " WHERE ordno = " + mOrdNo;
				sendSql += " AND seq = " + mArrayList.get(i).getSeq() ;
				sendSql += " AND pcode = '" + mArrayList.get(i).getPcode() + "'";
				
				if(mIsSendAll){
					if(!WebUtil.getSqlExec(sendSql).startsWith("[ok]"))isSuccess = false;
				}else{
					if(mArrayList.get(i).getSelected()){
						if(!WebUtil.getSqlExec(sendSql).startsWith("[ok]"))isSuccess = false;
					}
				}
			}
			return isSuccess;
		}
		
		/**
		 * Calls the sale insert script once per row sent. The first successful reply's deno value
		 * replaces "(new)", so later rows join the same deal number. A failed row sets the result
		 * false but the loop continues.
		 */
		private boolean insertSale(){
			mDeallistno = "(new)";
			boolean success = true;
			
			for(int i=0; i<mArrayList.size(); i++){
				TblProdChecking vo = mArrayList.get(i);
				
				// 일괄완납이면 전체, 아니면 선택된 항목만 전송한다.
				if(mIsSendAll || vo.getSelected()){
					// Positional argument list: the 21 slots filled below must match the script's
					// expected order and count.
					String[] args = new String[21];
					int argIndex = 0;
					
					args[argIndex++] = String.valueOf(mBizMode);
					args[argIndex++] = mToday;
					args[argIndex++] = mCcode;
					args[argIndex++] = ViewUtil.getSpinTextCode(mMyApp, mSpinStorehouse);
					args[argIndex++] = mMyApp.getOfcCodeStr();
					args[argIndex++] = mDeallistno;   // 처음엔 (new), 이후엔 서버가 돌려준 번호를 사용한다.
					args[argIndex++] = vo.getPcode();
					args[argIndex++] = vo.getPname();
					args[argIndex++] = vo.getPnorm();
					
					double qnt = 0;
					// Send-all posts the ordered quantity, and a partial send posts the checked
					// quantity.
					if(mIsSendAll)qnt = vo.getQty();
					else qnt = vo.getCheckQty();
					args[argIndex++] = String.valueOf(qnt);
					
					double price = vo.getPrice();
					args[argIndex++] = String.valueOf(price);
					
					double amt = price * qnt;
					double vat = 0;
					double tot = 0;
					// BizAmtVatTot recomputes amount, tax and total from the customer and product
					// tax modes; a zero amount skips it and sends 0 for tax and total.
					if(amt != 0){
						BizAmtVatTot bizAmtVat = new BizAmtVatTot(amt, vo.getCustTaxmode(), vo.getProdTaxmode());
						amt = bizAmtVat.getAmt();
						vat = bizAmtVat.getTax();
						tot = bizAmtVat.getTot();
					}
					args[argIndex++] = String.valueOf(amt);
					args[argIndex++] = String.valueOf(vat);
					args[argIndex++] = String.valueOf(0);
					args[argIndex++] = String.valueOf(tot);
					
					args[argIndex++] = mMyApp.getEmpCode();
					
					// Box and piece counts are the checked counts, even on send-all.
					if(vo.getPackQty() > 0){
						args[argIndex++] = String.valueOf(vo.getCheckBoxQty());//박스
						args[argIndex++] = String.valueOf(vo.getCheckPieceQty());//개
					}else{
						args[argIndex++] = String.valueOf(0);
						args[argIndex++] = String.valueOf(0);
					}
					
					args[argIndex++] = "";
					args[argIndex++] = "0";
					
					// On the selling side a memo of pset_type (the set type, or -1 when product
					// sets are off) and a use_automake flag of 1 or 0 is sent.
					if(mBizMode == 1){
						String memo = "pset_type=" + ((mMyApp.getUseProdSet())? String.valueOf(mMyApp.getProdSetType()) : "-1");
						memo += ";use_automake=" + ((mMyApp.getUseSaleAutoMake())? "1" : "0");
						args[argIndex++] = memo;
					}else{
						args[argIndex++] = "";
					}

					String resultString = WebUtil.getSqlFunc("sql_sale_ins.php", args);
					if(resultString.startsWith("[ok]")){
						if(mDeallistno.equals("(new)"))mDeallistno = WebUtil.parseData(resultString, ";deno=" , ProdCheckingAct.this);
						
					}else{
						success = false;
					}
				}
			}

			return success;
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			// Success closes the screen. Failure keeps it open with the list intact so the user
			// can send again.
			if(mDialog != null && mDialog.isShowing())mDialog.dismiss();
			if(success){
				String msg = "";
				if(mIsSendAll)msg = "일괄 완납 처리를 완료하였습니다.";
				else msg = "전송 처리를 완료하였습니다.";

				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				finish();
			}else{
				String msg = "다시 시도해주십시오.";
				if(mIsSendAll)msg = "일괄 완납 처리에 실패하였습니다.\n" + msg;
				else msg = "전송 처리에 실패하였습니다.\n" + msg;

				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
