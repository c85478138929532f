/*
 * Shows the outcome of a card or cash-receipt approval and runs its cancellation through an
 * external payment app. onCreate takes one of two paths. When the "recv_cancel" extra is "ok", it
 * reads the cancel details from the intent and launches the cancel at once. Otherwise it shows a
 * result screen, filled either from the intent's result map or from a local approval_list row.
 * prePayCancel packs the cancel request into a map of byte arrays and starts the payment activity.
 * onActivityResult then advances the stored trade counter, runs TaskCheckRecentlyApproval to
 * record the cancel on the server and in approval_list, and either returns the data to the caller
 * or opens KscicCancelResultAct.
 */
package co.briberix.pockets.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;
import co.briberix.pockets.db.DBInfo;
import co.briberix.pockets.db.DBManager;
import co.briberix.pub.util.Receipt;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Most fields are first filled from preferences in initVariable. They are then overwritten by
 * intent extras, a local database row or the payment app's result, depending on the path onCreate
 * takes.
 */
public class KscicResultAct extends Activity {

	private MyApp 		mMyapp;

	private SharedPreferences mPreferences;
	/**
	 * Holds the result map returned by the payment app in onActivityResult. The background task
	 * and the local insert read AuthNum, Authdate, CardNo, CardName, FranchiseID and PurchaseName
	 * from it, so it is assigned before the task is started.
	 */
	HashMap<String, String> mHashResult;
	/**
	 * Holds the approval result passed in the "result" extra when the screen opens without the
	 * list flag.
	 */
	private HashMap<String, String> mHm_ReciveData;

    /**
     * Used only for its installment-padding and amount-conversion helpers while building the
     * cancel request.
     */
    private KscicCardPaymentAct mKscic;

	/**
	 * The eight display fields are bound in initViews only on the result-screen path. On the
	 * immediate-cancel path they stay null.
	 */
	private TextView 		et_Response1;
	private TextView 		et_Response2;
	private TextView 		et_Response3;
	private TextView 		et_Response4;
	private TextView 		et_Response5;
	private TextView 		et_Response6;
	private TextView 		et_Response7;
	private TextView 		et_Response8;

	private String 			mInstallment;
	private String 			mSum;
	private String 			mAuthNumber;
	private String 			mAuthDate;
	private String 			mCompName;
	private String 			mLicenseeNumber;
	private String 			mLicenseeOwner;
	private String 			mLicenseeName;
	private String 			mLicenseeAddress;
	private String 			mLicenseePhone;
	private String 			mTradeNumber;
	/**
	 * Holds the approval date in display form, yyyy-MM-dd HH:mm:ss, when it is built from a
	 * twelve-digit yyMMddHHmmss value.
	 */
	private String 			mDspAuthDate;
	private String 			mCardNumber;
	private String 			mFranchiseNum;
	private String 			mPurchaseName;
	private String 			mCardName;
	private String 			mCancelFlag;
    private String 			mPayType;
    private String 			mTradeType;
    private Integer 		mTaxMode;
    private Boolean 		mIsDutyFree;
    private String 			mReceiptNo;
    /**
     * Taken from the "recv_cancel" extra. The value "ok" selects the immediate-cancel path, which
     * returns its outcome to the caller instead of opening the cancel result screen.
     */
    private String	        mRecvGb;
    /**
     * Either card_cancel or cash_cancel. prePayCancel uses it to decide how ReceiptNo, PosEntry
     * and PayType are filled.
     */
    private String	        mCancelType;
    private boolean         mReissue;
	/**
	 * Sent as the response column of the vanoutdata insert.
	 */
	private String mStatus = "";

	 /**
	  * Request code for the Bluetooth-enable prompt. It is kept apart from the 0 used for the
	  * payment app so onActivityResult can tell the two results apart.
	  */
	 private final int REQUEST_ENABLE_BT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preference defaults are loaded first so that intent or database values can overwrite
		// them. mPreferences must exist before the list path and the receipt code read it.
		initVariable();
		// The instance is used only as a holder of helper methods.
		mKscic = new KscicCardPaymentAct();

		// 환불처리 시작
		Intent intent = getIntent();
		// Selects between the immediate-cancel path and the result-screen path.
		mRecvGb = intent.getStringExtra("recv_cancel");
		
		if( mRecvGb.equals("ok") ) {
			mSum			= intent.getStringExtra("auth_sum");
			mInstallment	= intent.getStringExtra("auth_installment");
			mAuthNumber		= intent.getStringExtra("auth_number");
			mAuthDate		= intent.getStringExtra("auth_date");
			mCompName 		= intent.getStringExtra("comp_name");
			mLicenseeNumber	= intent.getStringExtra("bizno");
			mTradeNumber	= intent.getStringExtra("tradeno");
			// A tax extra of 0, which is also the default when the extra is absent, marks the
			// original sale as duty-free.
			mIsDutyFree 	= intent.getDoubleExtra("tax", 0) == 0 ? true:false;
			// Pay type is fixed to card here, so prePayCancel always sends ReceiptNo "X" on this
			// path.
			mCancelType		= "card_cancel";
			mPayType		= "card";
			// No layout is set on this path. The cancel is launched immediately, and the outcome
			// later goes back to the caller through setResult.
			prePayCancel();

		} else {
			setContentView(R.layout.kscic_result);
			initViews();
			mPayType 	= intent.getStringExtra("pay_type");
			mReceiptNo 	= intent.getStringExtra("receiptno");
			mTradeNumber 	= intent.getStringExtra("trade_number");

			LinearLayout lt_Bk = (LinearLayout) findViewById(R.id.kscic_result);
			// Card cancel is the default; only the cash pay type switches the request to the
			// cash-receipt cancel format.
			mCancelType = "card_cancel";
			if(mPayType.equals("cash")){
			    lt_Bk.setBackgroundResource(R.drawable.bk_title_cash_receipt_issue);
				mCancelType = "cash_cancel";
			}else if(mPayType.equals("cash_cancel")){
				lt_Bk.setBackgroundResource(R.drawable.bk_title_cash_receipt_cancel);
			    View cancel_btn = findViewById(R.id.approval_result_cancel);
			    cancel_btn.setVisibility(View.GONE);
			}else if(mPayType.equals("card_cancel")){
			    lt_Bk.setBackgroundResource(R.drawable.bk_title_card_withdrawal);
			    View cancel_btn = findViewById(R.id.approval_result_cancel);
			    cancel_btn.setVisibility(View.GONE);
			}
			//  거래내역 리스트에서 넘어온 데이타가 있을때
			if (intent.getBooleanExtra("list", false)) {
				getListItemFromLocalDB();

			// 그 외 기존 데이타
			} else {
				mHm_ReciveData = (HashMap<String, String>) getIntent().getSerializableExtra("result");
				
				mInstallment  = mHm_ReciveData.get("Gubun").toString();  				// 상황구분
				mSum          = mHm_ReciveData.get("Total_amt");  						// 총 거래금액
				mAuthNumber   = mHm_ReciveData.get("AuthNum");  						// 승인번호
				mAuthDate     = mHm_ReciveData.get("Authdate").toString().substring(2);	// 거래일자
				mCompName     = mHm_ReciveData.get("BranchNM").toString();  			// 가맹점명
				mLicenseeNumber = mHm_ReciveData.get("BIZNO").toString();		  		// 사업자번호
				mCardNumber  = mHm_ReciveData.get("CardNo"); 							// 카드번호
				mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
				mAuthDate          = mHm_ReciveData.get("Authdate");  // 승인일자
				// Authdate is expected as twelve digits, yyMMddHHmmss, and is rebuilt as
				// "20yy-MM-dd HH:mm:ss" for display. A shorter value throws from substring.
				String tmpStr = mHm_ReciveData.get("Authdate").trim();
				mDspAuthDate = "20" + tmpStr.substring(0, 2) + '-' + tmpStr.substring(2, 4) + '-' + tmpStr.substring(4, 6) + ' '
						+  tmpStr.substring(6, 8) + ':' + tmpStr.substring(8, 10) + ':' + tmpStr.substring(10, 12);
				// A Tax value made up entirely of twelve zero digits marks the sale as duty-free.
				mIsDutyFree = mHm_ReciveData.get("Tax").equals("000000000000");    // 면세여부
				mCardName = mHm_ReciveData.get("CardName");
				mFranchiseNum = mHm_ReciveData.get("FranchiseID");    // 가맹점번호
				mPurchaseName = mHm_ReciveData.get("PurchaseName").toString();        // 매입사명
			}

			Button btn_Print = (Button) findViewById(R.id.approval_result_print);
			btn_Print.setOnClickListener(printClick);

			et_Response1.setText(mDspAuthDate);
			et_Response2.setText(mLicenseeOwner);
			et_Response3.setText(mLicenseeNumber);
			et_Response4.setText(mTradeNumber);
			et_Response5.setText(mCardNumber);
			et_Response6.setText(mInstallment);
			et_Response7.setText(mAuthNumber);
			// parseInt drops leading zeros before grouping. For example, "000015000" becomes 15000
			// and is shown as "15,000원". A non-numeric sum throws NumberFormatException.
			et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
		}
	}

	/**
	 * Strips any existing commas, then regroups the digits in threes. For example, "1234567"
	 * becomes "1,234,567". An empty input returns an empty string, and other non-digit text makes
	 * Long.parseLong throw.
	 */
	private String makeStringComma(String str) {
		String plain = str.replaceAll(",", "");
		if (plain.length() == 0)
			return "";
		long value = Long.parseLong(plain);
		DecimalFormat format = new DecimalFormat("###,###");
		return format.format(value);
	} 
	
	/**
	 * Reads the stored trade counter, defaulting to 1, and the business registration details into
	 * the fields. Both display paths later overwrite the trade number.
	 */
	private void initVariable() {
		mMyapp 		= (MyApp) getApplication();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
		mLicenseeName = mPreferences.getString("business_registration_Name", "");
		mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
		mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
		mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
		mLicenseeNumber = mPreferences.getString("business_registration_number", "");
	}
	
	private void initViews() {
		et_Response1 = (TextView) findViewById(R.id.approval_result_auth_date);
		et_Response2 = (TextView) findViewById(R.id.approval_result_licensee_name);
		et_Response3 = (TextView) findViewById(R.id.approval_result_licensee_number);
		et_Response4 = (TextView) findViewById(R.id.approval_result_trade_number);
		et_Response5 = (TextView) findViewById(R.id.approval_result_card_number);
		et_Response6 = (TextView) findViewById(R.id.approval_result_installment);
		et_Response7 = (TextView) findViewById(R.id.approval_result_auth_number);
		et_Response8 = (TextView) findViewById(R.id.approval_result_sum);
	}
	
	/**
	 * Dispatches clicks by view id: the cancel button starts the cancel request and the close
	 * button ends the activity.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.approval_result_cancel:
			prePayCancel();
			break;

		case R.id.approval_result_close:
			finish();
			break;
		}
	}

	/**
	 * Doubles backslashes and single quotes so the value can sit inside a quoted SQL literal; for
	 * example, a'b\c becomes a''b\\c. A null value becomes the text "null".
	 */
	private static String escapeSqlLiteral(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Removes every character outside Hangul syllables, ASCII letters, digits and whitespace, then
	 * drops spaces. For example, a "yy-MM-dd hh:mm:ss" value collapses to a twelve-digit run.
	 */
	public static String StringReplace(String str){
		String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
		str = str.replaceAll(match, "");
		str = str.replaceAll(" ", "");
		str = str.replace(" ", "");

		return str;
	}

    /**
     * Builds the cancel request from the current fields and starts the payment app. mInstallment,
     * mSum, mAuthNumber, mAuthDate, mCompName and mLicenseeNumber must already be set, or the
     * calls on them fail.
     */
    private void prePayCancel(){
        Map hmAdminInfo = new HashMap();

        hmAdminInfo.put("TelegramType", "0420".getBytes());
        hmAdminInfo.put("DPTID", mPreferences.getString("card_device_id", "").getBytes());
        hmAdminInfo.put("PosEntry", "S".getBytes());
        hmAdminInfo.put("PayType", mKscic.getLPad(mInstallment, 2, "0") .getBytes());
        hmAdminInfo.put("TotalAmount", mKscic.getStrMoneytoTgAmount(mSum));
        hmAdminInfo.put("ServicAmount", mKscic.getStrMoneytoTgAmount("0"));
        hmAdminInfo.put("TaxAmount", mKscic.getStrMoneytoTgAmount("0"));
        hmAdminInfo.put("FreeAmount", mKscic.getStrMoneytoTgAmount("0"));
        hmAdminInfo.put("AuthNum", mAuthNumber.getBytes());
        // The approval date is sent with its separators stripped by StringReplace.
        hmAdminInfo.put("Authdate", StringReplace(mAuthDate).getBytes());
        hmAdminInfo.put("Amount", mKscic.getStrMoneytoTgAmount(mSum));
        hmAdminInfo.put("Filler", "".getBytes());
        hmAdminInfo.put("SignTrans", "N".getBytes());
        hmAdminInfo.put("PlayType", "D".getBytes());       // 서명모드
        hmAdminInfo.put("CardType", "".getBytes());		// 카드유형
        hmAdminInfo.put("BranchNM", mCompName.getBytes());
        hmAdminInfo.put("BIZNO", mLicenseeNumber.getBytes());

        // 신용카드일 경우 'X'를, 현금영수증일 경우 발행번호 길이에 따라 값을 넣어줍니다
		if(mCancelType.equals("card_cancel")){
			hmAdminInfo.put("ReceiptNo", ("X").getBytes());
		}else if(mCancelType.equals("cash_cancel")){
			// A receipt number 13 to 19 characters long is not sent; both ReceiptNo and PosEntry
			// go empty. Any other length is sent as is, with PosEntry "K".
			if(mReceiptNo.length() >= 13 && mReceiptNo.length() <= 19 ){
				hmAdminInfo.put("ReceiptNo", "".getBytes());
				hmAdminInfo.put("PosEntry", ("").getBytes());
				hmAdminInfo.put("PayType", "10".getBytes());
			}else{
				hmAdminInfo.put("ReceiptNo", (mReceiptNo).getBytes());
				hmAdminInfo.put("PosEntry", ("K").getBytes());
				hmAdminInfo.put("PayType", "10".getBytes());
			}
		}
        // 결제 실행
        ComponentName cn = new ComponentName("ksnet.kscic", "ksnet.kscic.PaymentDlg");

        // An explicit component intent with launcher category and SINGLE_TOP, so the payment
        // activity is reused if it is already on top.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(cn);

        intent.putExtra("AdminInfo_Hash", (HashMap) hmAdminInfo);
        // Replaces the ACTION_MAIN given in the constructor; the component set above still decides
        // which activity runs.
        intent.setAction("test");
        // Request code 0 sends the answer into the payment branch of onActivityResult, not the
        // Bluetooth branch.
        startActivityForResult(intent, 0);
    }

    /**
     * Loads one approval_list row matching the auth number and trade number from the intent into
     * the fields. Empty business fields are replaced by the office values from MyApp. Returns
     * false and shows a toast unless exactly one row matches.
     */
    private boolean getListItemFromLocalDB() {

		String sql = "";

		String authNumber = getIntent().getStringExtra("auth_number");
		mTradeNumber = getIntent().getStringExtra("trade_number");
		mReissue	= getIntent().getBooleanExtra("reissue", false);

		sql  += "SELECT * FROM approval_list ";
		// Single quotes are doubled so the intent values cannot end the literal early.
		sql  += "WHERE (auth_number = '" + String.valueOf(authNumber).replace("'", "''")  + "' ) ";
		sql  += "AND (trade_number = '" + String.valueOf(mTradeNumber).replace("'", "''")  + "' )";

		DBManager dbManager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
		dbManager.open();
		Cursor c = dbManager.selectQuery(sql);

		// No match and duplicate matches are both treated as failure.
		if ( c.getCount() == 1 ) {
			c.moveToFirst();
			MyApp myApp 		= (MyApp) getApplication();
			mTradeType      	= c.getString(c.getColumnIndex("trade_type"));
			mLicenseeName   	= c.getString(c.getColumnIndex("licensee_name"));
			mLicenseeNumber 	= c.getString(c.getColumnIndex("licensee_number"));
			mLicenseeOwner  	= c.getString(c.getColumnIndex("licensee_owner"));
			mLicenseeAddress 	= c.getString(c.getColumnIndex("licensee_address"));
			mLicenseePhone  	= c.getString(c.getColumnIndex("licensee_phone"));
			// The tax_mode column stores 0 for duty-free, the same encoding getInsertContentValue
			// writes.
			mIsDutyFree     	= "0".equals(c.getString(c.getColumnIndex("tax_mode")));
			mReceiptNo		  	= c.getString(c.getColumnIndex("card_number"));

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			// An empty business field falls back to the matching office value held by MyApp, so
			// the receipt still shows the business details.
			if(mLicenseeNumber.equals("")){
				// 현재 사업자 DB에 사업자 정보가 없음
				editor.putString("business_registration_number", myApp.getOfcSn());
				mLicenseeNumber = myApp.getOfcSn();
			}
			if(mLicenseeName.equals("")){
				editor.putString("business_registration_Name", myApp.getOfcName());
				mLicenseeName = myApp.getOfcName();
			}

			if(mLicenseeOwner.equals("")){
				editor.putString("business_registration_Ceo", myApp.getOfcCeo());
				mLicenseeOwner = myApp.getOfcCeo();
			}

			if(mLicenseeAddress.equals("")){
				editor.putString("business_registration_Address", myApp.getOfcAddr());
				mLicenseeAddress = myApp.getOfcAddr();
			}

			if(mLicenseePhone.equals("")){
				editor.putString("business_registration_Tel", myApp.getOfcTel());
				mLicenseePhone = myApp.getOfcTel();
			}

			mCardName 			= c.getString(c.getColumnIndex("card_name"));
			mCardNumber 		= c.getString(c.getColumnIndex("card_number"));
			mInstallment 		= c.getString(c.getColumnIndex("installment"));
			mAuthNumber 		= c.getString(c.getColumnIndex("auth_number"));
			// Separators are stripped and the first two digits dropped, so a stored "yyyy-MM-dd
			// HH:mm:ss" value becomes yyMMddHHmmss for the cancel request.
			String str = StringReplace(c.getString(c.getColumnIndex("auth_date")));
			mAuthDate 			= str.substring(2);					  // << 거래일시
			// The display date keeps the stored, already formatted text.
			mDspAuthDate 		= c.getString(c.getColumnIndex("auth_date"));
			mCompName 			= c.getString(c.getColumnIndex("card_comp"));
			mCancelFlag			= c.getString(c.getColumnIndex("cancel_flag"));
			mSum 				= c.getString(c.getColumnIndex("auth_sum"));
			mTradeNumber		= c.getString(c.getColumnIndex("trade_number"));
			mPurchaseName	 	= c.getString(c.getColumnIndex("card_comp"));
			mFranchiseNum 	 	= c.getString(c.getColumnIndex("franchise_number"));
			mTaxMode 			= c.getInt(c.getColumnIndex("tax_mode"));

			dbManager.close();
			return true;

		} else {
			Toast.makeText(this, "데이터 베이스에서 정보를 불러올수가 없습니다.", Toast.LENGTH_LONG).show();
			dbManager.close();
			return false;
		}
	}

    /**
     * Records a completed cancel. It first posts a log entry and runs two server-side inserts
     * through WebUtil off the UI thread. Then, on the UI thread, it writes the local approval_list
     * row and closes the activity. It reads mHashResult and mTradeNumber, so both are set before
     * execute.
     */
    private class TaskCheckRecentlyApproval extends AsyncTask<Void, Void, Integer> {

    	private DBManager mDbManager;
    	private String mCardCompanyCode;
    	
        private final int ERR_ENCRYPT_SIGN  = 0;
        private final int ERR_HASHTABLE     = 1;
        private final int ERR_RESULT_PARSE  = 2;
        private final int ERR_INSERT_VANOUT = 3;
        private final int ERR_INSERT_CRCARDS = 4;
        private final int ERR_UPDATE_CRCARDS = 5;
        private final int ERR_INSERT_VANIN = 6;

        /**
         * Stays -1 on success; otherwise it holds the code of the server insert that failed.
         */
        private int	mErrNum				= -1;

        private TaskCheckRecentlyApproval() {
           	mCardCompanyCode = "";
        }
        
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
        	
        	// 밴 로그 정보 전송
        	insertVanLog();
        	// The vanindata insert runs before the vanoutdata one, and a reply not starting with
        	// "[ok]" stops the task with result 0.
        	if( !WebUtil.getSqlExec(makeInsertVaninQuery()).startsWith("[ok]")){
        		mErrNum = ERR_INSERT_VANIN;
        		return 0;
        	}

        	String result = WebUtil.getSqlExec(makeInsertVanoutQuery());
        	if( !result.startsWith("[ok]")){
        		mErrNum = ERR_INSERT_VANOUT;
        		return 0;
        	}
        	
            return 1;
        }

        // 밴 로그를 남기는 부분
    	private void insertVanLog(){

    	        	ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
    				postParameters.add(new BasicNameValuePair("dpt_no", ""));
    				postParameters.add(new BasicNameValuePair("appv_no", mHashResult.get("AuthNum")));
    				postParameters.add(new BasicNameValuePair("appv_type", "-1"));
    				postParameters.add(new BasicNameValuePair("app_code", "088"));
    	     	    WebUtil.getResposeToString("http://pos-service.example/manage/vanLogProcess.php", postParameters);
    		
    	}

    /**
     * Builds the vanoutdata insert. ocode is placed unquoted as returned by getOfcCodeStr, text
     * values are quoted through escapeSqlLiteral, and dealdate and dealtime come from the database
     * server's NOW().
     */
    private String makeInsertVanoutQuery() {
    	String insertQuery = "INSERT INTO vanoutdata (";
    	insertQuery += "ocode, fcode, response, agreedate, agreeweek, agreeno, outcom, memno, memcom, tradeno, dealdate, dealtime";
    	insertQuery += ") VALUES (";
    	insertQuery += mMyapp.getOfcCodeStr() + " , ";
    	insertQuery += "'" + escapeSqlLiteral(mTradeNumber) + "', ";
    	insertQuery += "'" + escapeSqlLiteral(mStatus) + "', ";
    	insertQuery += "'" + escapeSqlLiteral(mHashResult.get("Authdate").toString()) + "', ";
    	
    	String agreeweek = "";
		try {
			// Runs only after the vanindata insert has replied ok, so the highest code read here
			// is taken with that row already present. If parsing fails, agreeweek stays empty.
			agreeweek = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata").getJSONObject(0).getString("MAX(code)");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		insertQuery += "'" + escapeSqlLiteral(agreeweek) + "', "; 		// agreeweek 에는 vanindata 의 최대 code 값을 넣는다
	 	
    	insertQuery += "'" + escapeSqlLiteral(mHashResult.get("AuthNum")) + "', "; // 승인번호
    	insertQuery += "'" + escapeSqlLiteral(mHashResult.get("CardName")) + "', "; // 카드명
    	insertQuery += "'" + escapeSqlLiteral(mHashResult.get("FranchiseID")) + "', "; // 가맹점번호
    	insertQuery += "'" + escapeSqlLiteral(mHashResult.get("PurchaseName")) + "', "; // 매입사명
    	insertQuery += "'" + escapeSqlLiteral(mTradeNumber) + "', "; // tradeno
    	insertQuery += "DATE_FORMAT(NOW(), '%Y-%m-%d'), "; // dealdate
    	insertQuery += "DATE_FORMAT(NOW(), '%H:%i:%s')";
    	insertQuery += ")";
		return insertQuery;
	}
    
    	/**
    	 * Builds the vanindata insert with the card number, installment, approval number and date
    	 * from the result. cashcard, cardgu and price are fixed values, and sno, danno and yearmon
    	 * are left empty.
    	 */
    	private String makeInsertVaninQuery() {
    		String insertQuery = "INSERT INTO vanindata (";
        	insertQuery +="ocode, fcode, cashcard, sno, danno, cardgu, cardno, yearmon, price, allot, agreeno, agreedate, dealdate, dealtime";
        	insertQuery +=") VALUES (";
        	insertQuery += mMyapp.getOfcCodeStr() + " , ";
        	insertQuery += "'" + escapeSqlLiteral(mTradeNumber) + "', ";
        	insertQuery += "'1', "; 	// cashcard
        	insertQuery += "'', "; 		// sno 없음
        	insertQuery += "'', "; 		// danno 없음
        	insertQuery += "'A', "; 		// cardgu
        	insertQuery += "'" + escapeSqlLiteral(mHashResult.get("CardNo")) + "', "; 		// cardno
        	insertQuery += "'', "; 		// yearmon 없음
        	insertQuery += " 0 , "; 		// price 
        	insertQuery += "'" + escapeSqlLiteral(mInstallment.toString()) + "', "; // allot 
        	insertQuery += "'" + escapeSqlLiteral(mHashResult.get("AuthNum")) + "', "; 	// agreeno 승인번호
        	insertQuery += "'" + escapeSqlLiteral(mHashResult.get("Authdate")) + "', "; 	// 거래일시
        	insertQuery += "DATE_FORMAT(NOW(), '%Y-%m-%d'),";
        	insertQuery += "DATE_FORMAT(NOW(), '%H:%i:%s')";
        	insertQuery += ")";
        	
    		return insertQuery;
    	}


		@Override
        protected void onPostExecute(Integer result) {
	         // A server failure only shows a toast; the local row is still written and the
	         // activity still closes.
	         if (result != 1) {
	        	 Toast.makeText(KscicResultAct.this, "승인 정보 저장 실패", Toast.LENGTH_SHORT).show();
	         }

	         // SQLite DB에 데이타 입력 처리
	         vanApproval();
	         // On the immediate-cancel path, setResult has already run in onActivityResult, so
	         // this finish delivers that result to the caller.
	         finish();
        }
        
        private void vanApproval() {
        	mDbManager = new DBManager(KscicResultAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
        	mDbManager.open();
        	mDbManager.insertQuery("approval_list", getInsertContentValue());
        	mDbManager.close();
        }

        /**
         * Builds the approval_list row for the cancel. The new approval number goes in auth_number
         * and the original one in cancel_flag.
         */
        private ContentValues getInsertContentValue() {
            ContentValues contenetValues = new ContentValues();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            Date date = new Date();
            String strDate = sdf.format(date);

            // 아래는 단말기에 사업자 정보가 없으면 sp 로 부터 다시 읽기 위해서이다.
            mLicenseeNumber 	= mPreferences.getString("business_registration_number", "");
            mCompName 			= mPreferences.getString("business_registration_Name", "");
            mLicenseeOwner 		= mPreferences.getString("business_registration_Ceo", "");
            mLicenseeAddress 	= mPreferences.getString("business_registration_Address", "");
            mLicenseePhone 		= mPreferences.getString("business_registration_Tel", "");
		
            contenetValues.put("trade_number", mTradeNumber);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(KscicResultAct.this);
            SharedPreferences.Editor editor = prefs.edit();
            if(mLicenseeNumber.equals("")){
                // 현재 사업자 DB에 사업자 정보가 없음
            	editor.putString("business_registration_number", mMyapp.getOfcSn());
            	mLicenseeNumber = mMyapp.getOfcSn();
            }
            if(mCompName.equals("")){
            	editor.putString("business_registration_Name", mMyapp.getOfcName());
            	mCompName = mMyapp.getOfcName();
            }
            if(mLicenseeOwner.equals("")){
            	editor.putString("business_registration_Ceo", mMyapp.getOfcCeo());
            	mLicenseeOwner = mMyapp.getOfcCeo();
            }
		
            if(mLicenseeAddress.equals("")){
            	editor.putString("business_registration_Address", mMyapp.getOfcAddr());
            	mLicenseeAddress = mMyapp.getOfcAddr();
            }
		
            if(mLicenseePhone.equals("")){
            	editor.putString("business_registration_Tel", mMyapp.getOfcTel());
            	mLicenseePhone = mMyapp.getOfcTel();
            }
            editor.commit();

            // The result's Authdate must be twelve digits, yyMMddHHmmss, to be sliced into
            // "20yy-MM-dd HH:mm:ss".
            String str = mHashResult.get("Authdate").trim();

			String dspAuthDate = "20" + str.substring(0, 2) + '-' + str.substring(2, 4) + '-' + str.substring(4, 6) + ' '
					+  str.substring(6, 8) + ':' + str.substring(8, 10) + ':' + str.substring(10, 12);
			mPurchaseName = mHashResult.get("PurchaseName").trim();
			
            contenetValues.put("licensee_name", mCompName);      // 가맹점명(상호명)
            contenetValues.put("licensee_number", mLicenseeNumber);  // 가맹점번호(사업자번호)
            contenetValues.put("licensee_owner",  mLicenseeOwner);   // 대표자명
            contenetValues.put("licensee_address",  mLicenseeAddress);   // 단말기 주소(사업자 주소)
            contenetValues.put("licensee_phone",  mLicenseePhone);   // 단말기 전화번호(대표전화)
            // Only the cash pay type is labeled as a cash-receipt cancel; every other pay type is
            // labeled as a credit-card cancel.
            contenetValues.put("trade_type", mPayType.equals("cash")?"현금영수증취소":"신용카드취소");
            contenetValues.put("card_name", "");              // 신용카드만 해당

            contenetValues.put("card_number", mHashResult.get("CardNo").toString());            // 카드번호(발행처리시 전화번호)
            contenetValues.put("installment", mInstallment);     // 할부개월
            contenetValues.put("auth_number", mHashResult.get("AuthNum").toString());               // 승인번호
            contenetValues.put("trade_number", mTradeNumber);        // 거래번호
            contenetValues.put("auth_date", dspAuthDate);               // 승인일시
            contenetValues.put("card_comp", mHashResult.get("PurchaseName").toString());                   // 발행사명
            contenetValues.put("cancel_flag", mAuthNumber);
            // The sum must be a plain integer string, or Integer.valueOf throws.
            contenetValues.put("auth_sum", Integer.valueOf(mSum));            // 승인금액
            contenetValues.put("franchise_number", "");        // 가맹점번호
            // Stores 0 for duty-free and 1 for taxed, matching how getListItemFromLocalDB reads
            // tax_mode.
            contenetValues.put("tax_mode", Integer.valueOf(mIsDutyFree ? "0" : "1"));                 // 면세과세구분
            return contenetValues;
        }
    }
    
    /**
     * With no Bluetooth adapter, it only shows a toast. With Bluetooth off, it asks to enable it,
     * and onActivityResult prints once that succeeds. Otherwise it goes straight to the print
     * dialog.
     */
    private View.OnClickListener printClick = new View.OnClickListener() {	// 블루투스 확인 후 영수증 인쇄 질의
        @Override
        public void onClick(View v) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter == null) { 
                Toast.makeText(KscicResultAct.this, "블루투스를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }else if(!mBluetoothAdapter.isEnabled()) {

                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT); 
            }else{
                printReceipt();                
            }
        }
    };
    
    /**
     * Asks for confirmation, then fills a Receipt from the current fields and prints it.
     */
    private void printReceipt() {
    	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
          
    	  builder.setTitle("알림")
          .setMessage("영수증을 출력 하시겠습니까?")
          .setPositiveButton("예", 
                  new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
              
                  Receipt receiptInstance = new Receipt(KscicResultAct.this);

                  // Maps the pay type to the trade label printed on the receipt. An unknown pay
                  // type keeps whatever mTradeType already holds.
                  if(mPayType.equals("cash")){
                      mTradeType = "현금영수증발행";
                  }else if(mPayType.equals("card")){
                      mTradeType = "신용카드결제";
                  }else if(mPayType.equals("cash_cancel")){
                      mTradeType = "현금영수증취소";
                  }else if(mPayType.equals("card_cancel")){
                      mTradeType = "신용카드취소";
                  }
                  // Tax mode 0 means duty-free and 1 means taxed.
                  if(mIsDutyFree){
                      mTaxMode = 0;
                  }else{
                  	  mTaxMode = 1;
                  }
                  
                  // The sum goes through Integer.valueOf before comma formatting, so leading zeros
                  // are dropped.
                  receiptInstance.setReceiptItem(mTradeType, mReissue, mTradeNumber, mLicenseeName, mLicenseeNumber, mLicenseeOwner, mLicenseeAddress,
                          mLicenseePhone, mCardName, mCardNumber, mInstallment, mAuthNumber, mAuthDate, mPurchaseName, makeStringComma(String.valueOf(Integer.valueOf(mSum))),
                          mFranchiseNum, mTaxMode);
                  receiptInstance.print();
              }
          })
          .setNegativeButton("아니오", null)
          .show();
    
    }
    
    /**
     * Handles both the Bluetooth prompt and the payment app's answer.
     */
    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Bluetooth result returns early so it is never read as a payment result.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) printReceipt();
            return;
        }

        // Only RESULT_OK with data is treated as a completed cancel.
        if(resultCode == RESULT_OK && data != null) {
            mHashResult = (HashMap) data.getSerializableExtra("result");
            try {
            	// Pauses the UI thread for 200 ms before the result is used.
            	Thread.sleep(200);
            } catch (InterruptedException e) {
            	e.printStackTrace();
            }

            if (mHashResult != null) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(KscicResultAct.this);
                SharedPreferences.Editor editor = prefs.edit();
                // The counter is saved as the current trade number plus one and read back, so the
                // task, the receipt data and the next screen all use the new number. A non-numeric
                // trade number throws here.
                editor.putInt("card_trade_number", Integer.parseInt(mTradeNumber) + 1);
                editor.commit();

                mTradeNumber =  String.valueOf(mPreferences.getInt("card_trade_number", 1));

                TaskCheckRecentlyApproval task = new TaskCheckRecentlyApproval();
                // Starts the server and local recording in the background while this method goes
                // on to build the receipt data.
                task.execute();

                if(mIsDutyFree){
                    mTaxMode = 0;
                }else{
                    mTaxMode = 1;
                }	             	             

                // Both cash pay types are labeled as a cash-receipt cancel; anything else is
                // labeled as a credit-card cancel.
                if(mPayType.equals("cash") || mPayType.equals("cash_cancel")){
                    mTradeType = "현금영수증취소";
                }else{
                    mTradeType = "신용카드취소";
                }

                // Every value is stored as a String, including reissue and taxMode.
                HashMap receiptData = new HashMap();
                receiptData.put("tradeType", mTradeType);
                receiptData.put("reissue", String.valueOf(mReissue));
                receiptData.put("tradeNumber", mTradeNumber);
                receiptData.put("licenseeName", mLicenseeName);
                receiptData.put("licenseeNumber", mLicenseeNumber);
                receiptData.put("licenseeOwner", mLicenseeOwner);
                receiptData.put("licenseeAddress", mLicenseeAddress);
                receiptData.put("licenseePhone", mLicenseePhone);
                receiptData.put("cardName", mCardName);
                receiptData.put("cardNumber", mCardNumber);
                receiptData.put("installment", mInstallment);
                receiptData.put("authNumber", mAuthNumber);
                receiptData.put("authDate", mAuthDate);
                receiptData.put("compName", mPurchaseName);
                receiptData.put("sum", mSum);
                receiptData.put("franchiseNum", mFranchiseNum);
                receiptData.put("taxMode", String.valueOf(mTaxMode));

                Intent intent;

                // 자동취소일 경우 호출한 화면으로 결과만 전달
                if( mRecvGb.equals("ok") ) {
                	intent = new Intent();
                	intent.putExtra("auth_installment", mInstallment);
        			intent.putExtra("auth_sum", mSum);
        			intent.putExtra("card_number",  mCardNumber);
        			intent.putExtra("auth_number",  mAuthNumber);
        			intent.putExtra("auth_date",    mAuthDate);
			    // 사용자가 취소 결과를 확인하도록 결과 화면으로 이동
                } else {
                	intent = new Intent(KscicResultAct.this, KscicCancelResultAct.class);
                }

                // On the cancel-screen path, the opened screen is kept out of the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("result", mHashResult);
                intent.putExtra("pay_type", mPayType);
                intent.putExtra("trade_number", mTradeNumber);
                intent.putExtra("receipt_data", receiptData);

                // 호출한 화면으로 결과를 돌려주는 경우
                if( mRecvGb.equals("ok") ) {
                	// The activity stays open here; the background task's onPostExecute finishes
                	// it, and only then does the caller receive this result.
                	setResult(RESULT_OK, intent);

                // 취소 결과 화면을 띄우는 경우
                } else {
                	// The result screen takes over, and this activity is finished at once, before
                	// the background task completes.
                	startActivity(intent);
                	finish();
                }

           }
           // Shown for any RESULT_OK with data, even when the result map is missing.
           Toast.makeText(this, "성공", Toast.LENGTH_LONG).show();
        } else if (resultCode == 1 && data != null) {
            Toast.makeText(this, "케이스체크IC 에서 가맹점 다운로드 후 사용하시기 바랍니다", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "응답값 리턴 실패", Toast.LENGTH_LONG).show();
        }

        // A cancelled result also reaches the failure branch above, so both toasts appear.
        if(resultCode == RESULT_CANCELED ){
            Toast.makeText(this, "앱 호출 실패", Toast.LENGTH_LONG).show();
        }
    }        	
}
