package co.briberix.pockets.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one cash-receipt result; every member field is filled in onCreate before any button
 * handler reads it.
 */
public class BixolonCashCardResultAct extends Activity {
	
	/**
	 * Default shared preferences, set in initVariable; onCreate reads the trade number from it, so
	 * initVariable must run first.
	 */
	private SharedPreferences mPreferences;	
	
	private String mLicenseeName;
	private String mLicenseeNumber;
	private String mLicenseeOwner;
	private String mLicenseeAddress;
	private String mLicenseePhone;	
	/**
	 * Set on both load paths, but the display, print and cancel steps show mCashType instead.
	 */
	private String mTradeType;
	private String mCardName;
	private String mCardNumber;
	private String mInstallment;
	private String mAuthNumber;
	private String mAuthDate;
	private String mDspAuthDate;
	private String mCompName;
	private String mPurchaseName;
	private String mFranchiseNum;
	private String mCancelFlag;
	
	private Integer mTaxMode;
	
	private String mSum;
	/**
	 * Fields of the payment app's reply, split on ';'; onCreate only reads indices up to 24, so it
	 * requires more than 24 entries.
	 */
	private String[] mBxResult;
	private String mTradeNumber;
	private String mStatus="";
	private String mRecvGb;
	
	private String mCardDeviceId="";
	private String TOP_LOGO_IMAGE_PATH = "";
	private String BOTTOM_LOGO_IMAGE_PATH = "";
	
	private Button btnCancel;		
	private String strPathBackground = "";
	
	private String mReceiptNo;
	private MyApp mMyapp;

	/**
	 * Receipt kind text, chosen by whether the transaction is an issue or a cancellation; the
	 * print step compares it with the issue text to decide the sign of the total.
	 */
	private String mCashType = "";
	/**
	 * "0" for an issue, which shows the cancel button, and "1" for a cancellation, which hides it.
	 */
	private String mPayType = "";
	/**
	 * Original approval number for a cancellation and empty for an issue; saved as cancel_flag, so
	 * an empty cancel_flag marks an issue when the row is read back.
	 */
	private String mAuthNum = "";
	
	private boolean mReissue;
	/**
	 * Only false on the live-result path; saved as tax_mode 1 for false and 0 for true.
	 */
	private Boolean mIsDutyFree;
		
	private TextView et_Response1;
	private TextView et_Response2;
	private TextView et_Response3;
	private TextView et_Response4;
	private TextView et_Response5;
	private TextView et_Response6;
	private TextView et_Response7;
	private TextView et_Response8;

	/**
	 * Request code passed with the Bluetooth enable request in printClick.
	 */
	private final int REQUEST_ENABLE_BT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because it reads only preferences and the application object,
		// not views.
		initVariable();

		Intent intent = getIntent();
		setContentView(R.layout.bixolon_cash_card_result);
				
		// Must come after setContentView, since findViewById only finds views once the layout is
		// set.
		initViews();
		
		mReceiptNo = intent.getStringExtra("receiptno");
		// Reset from preferences with default 1; the list path overwrites it with the trade_number
		// extra and then with the stored row.
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));

		final LinearLayout layout = (LinearLayout) findViewById(R.id.bixolon_result);
				
		if( intent.getBooleanExtra("list", false) == true ) {
			// When exactly one matching row is not found, the method returns and the screen keeps
			// its empty layout.
			if(getListItemFromLocalDB()==false) return;
		}else{										
			if (intent.getData() != null) {
				// The reply arrives as the query part of the URI and is parsed as a single JSON
				// object; a parse failure leaves mBxResult null, which takes the finish branch
				// below.
				String url = intent.getData().getQuery();
				try {
					String strBxResult = receivedIntentData(new JSONObject(url));					
					mBxResult = strBxResult.split(";");
				} catch (JSONException e) {
					e.printStackTrace();
				}								
			}
			
			if(mBxResult != null && mBxResult.length > 24){									
				mTradeType = mBxResult[12].trim();
				mInstallment = mBxResult[23];
				mSum = mBxResult[22];
				mAuthNumber = mBxResult[14];
				mAuthDate = mBxResult[10];

				mCompName = mBxResult[20];
				mLicenseeNumber = mPreferences.getString("business_registration_number", "");
				mCardNumber = mBxResult[24];
				mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");

				// Turns a 12-digit yyMMddHHmmss value into "20yy-MM-dd HH:mm:ss"; a shorter value
				// is shown unchanged.
				mDspAuthDate = mAuthDate.length() >= 12 ? "20"+ mAuthDate.substring(0,2) +"-"+ mAuthDate.substring(2,4) +"-"+ mAuthDate.substring(4,6) +" "+ mAuthDate.substring(6,8) +":"+ mAuthDate.substring(8,10) +":"+ mAuthDate.substring(10,12) : mAuthDate;																

				mIsDutyFree = false;

				mCardName = mBxResult[17];
				mFranchiseNum = mBxResult[16];
				mPurchaseName = mBxResult[20];

				// Message type "0210" in field 2 marks an issue; any other value is treated as a
				// cancellation, and only then is field 14 kept as the original approval number.
				mCashType = mBxResult[2].equals("0210") ? "현금영수증발행" : "현금영수증취소";
				mPayType = mBxResult[2].equals("0210") ? "0" : "1";
				mAuthNum = !mBxResult[2].equals("0210") ? mBxResult[14] : "";
			
				// Field 7 equal to "X" means the transaction failed, so nothing is saved and the
				// screen closes with field 12 shown in the message.
				if(mBxResult[7].equals("X")) {					
					Toast.makeText(BixolonCashCardResultAct.this, "["+mBxResult[12].trim()+"] 오류가 발생하여 처리가 되지 않았습니다.", Toast.LENGTH_LONG).show();					
					finish();
					return;
				}else{											
					/***********************************************************    
					 * 성공이라 판단시 SQLite 저장.
					************************************************************/
					saveVanInfoSqlite();
				}				
			}else{
				// finish() alone does not stop onCreate, so the check below guards the view setup
				// against a missing or short result.
				finish();
			}
		}

		// Same condition as the two successful load paths, so the views are filled only when the
		// member fields were set.
		if( intent.getBooleanExtra("list", false) == true || (mBxResult != null && mBxResult.length > 24) ){
			
			Button printButton = (Button)findViewById(R.id.approval_result_print); 
			printButton.setOnClickListener(printClick);
			
			if(mPayType.equals("0")){
				btnCancel.setVisibility(View.VISIBLE);
			}else{
				btnCancel.setVisibility(View.GONE);
			}

			et_Response1.setText(mDspAuthDate);
			et_Response2.setText(mLicenseeOwner);
			et_Response3.setText(mLicenseeNumber);
			et_Response4.setText(mTradeNumber);
			et_Response5.setText(mCardNumber);
			et_Response6.setText(mInstallment);
			et_Response7.setText(mAuthNumber);
			// Parsing and printing the sum again drops any leading zeros before commas are added,
			// e.g. "0015000" becomes 15000 and then "15,000원"; a non-numeric sum throws here.
			et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum)))+"원");
		}
	}

	/**
	 * Inserts one approval_list row from the live result. auth_date is the current device time,
	 * not the date in the reply. card_name and card_comp are saved empty, and installment is saved
	 * as "0".
	 */
	private void saveVanInfoSqlite(){
		
		ContentValues values = new ContentValues();
		
		//******************************** 
		//현재 날짜 및 시간가져와서 authDate(승인날짜)방식 
		//********************************
		String mNowTime = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mNowTime, Locale.KOREA);
		Date currentTime = new Date();
		// Yields "yyyy-MM-dd HH:mm:ss"; getListItemFromLocalDB later strips this back to 12 digits
		// with StringReplace.
		mNowTime = simpleDateFormat.format(currentTime);		
		
		DBManager dbManager = new DBManager(BixolonCashCardResultAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION); // 접속			
		dbManager.open();
			
		values.put("trade_number", mTradeNumber); 				// 거래번호 
		values.put("licensee_name",mLicenseeName );
		values.put("licensee_number", mLicenseeNumber);
		values.put("licensee_owner",mLicenseeOwner );
		values.put("licensee_address", mLicenseeAddress);
		values.put("licensee_phone",mLicenseePhone );				
		values.put("trade_type", mCashType);			// 거래형태          
		values.put("card_name", "");
		
		values.put("card_number", mCardNumber);			// 고객카드번호      
		values.put("installment", "0");					// 할부기간          	    	
		values.put("auth_number", mAuthNumber);			// 승인번호            	
		values.put("auth_date", mNowTime);				// 거래일자(승인날짜)	
		values.put("card_comp", "");
		values.put("cancel_flag", mAuthNum);
		values.put("auth_sum", mSum);
		values.put("franchise_number", mFranchiseNum);
		
		// Duty-free is stored as 0 and taxable as 1, matching the "0" check in
		// getListItemFromLocalDB.
		values.put("tax_mode", mIsDutyFree==true ? 0 : 1);
		
		dbManager.insertQuery("approval_list", values); // 거래성공시 저장

		dbManager.close(); // 닫기
	
	}
	
	/**
	 * Builds the text that onCreate splits on ';'. It takes resultOfResponseInPayment from the
	 * nested resultContents JSON and the connection result from the nested config JSON, each
	 * followed by a newline. Missing keys are skipped, and on a JSON error it returns what was
	 * gathered so far.
	 */
	private String receivedIntentData(JSONObject result) {
		String strData = "";
		try {
			if(!result.isNull("Contents.resultContents")) {
				String strContents = "" + result.getString("Contents.resultContents");
				strData = new JSONObject(strContents).getString("Attributes.resultOfResponseInPayment") + "\n";
			}
			
			if(!result.isNull("Contents.config")) {
				String strConfig = "" + result.getString("Contents.config");
				JSONObject tempData = new JSONObject(strConfig);
				if(!tempData.isNull("Attributes.resultOfConnection")) {
					strData += tempData.getString("Attributes.resultOfConnection") + "\n";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return strData;
	}
		
    /**
     * Removes existing commas, then groups digits by thousands, e.g. "1234567" becomes
     * "1,234,567". An empty input returns "", and a non-numeric input throws
     * NumberFormatException.
     */
    private String makeStringComma(String price) {
    	String plain = price.replaceAll(",", "");
    	if (plain.length() == 0) return "";
    	long value = Long.parseLong(plain);
    	DecimalFormat format = new DecimalFormat("###,###");
    		return format.format(value);
    }
    
	/**
	 * Loads the licensee details, trade number and terminal ID from preferences; missing keys
	 * become "" or 1.
	 */
	private void initVariable(){
		mMyapp = (MyApp) getApplication();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
		
		mLicenseeName = mPreferences.getString("business_registration_Name", "");
		mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
		mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
		mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
		mLicenseeNumber = mPreferences.getString("business_registration_number", "");
		
		mCardDeviceId = mPreferences.getString("card_device_id", "");
	}
	
	private void initViews(){
		et_Response1 = (TextView)findViewById(R.id.approval_result_auth_date);
		et_Response2 = (TextView)findViewById(R.id.approval_result_licensee_name);
		et_Response3 = (TextView)findViewById(R.id.approval_result_licensee_number);
		et_Response4 = (TextView)findViewById(R.id.approval_result_trade_number);
		et_Response5 = (TextView)findViewById(R.id.approval_result_card_number);
		et_Response6 = (TextView)findViewById(R.id.approval_result_installment);
		et_Response7 = (TextView)findViewById(R.id.approval_result_auth_number);
		et_Response8 = (TextView)findViewById(R.id.approval_result_sum);  
		btnCancel = (Button)findViewById(R.id.approval_result_cancel);
	}

	/**
	 * Handles the cancel and close buttons by view ID; cancel hands over to the payment app
	 * through prePayCancel.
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
	public void onButtonClicked(View target) {		
		switch(target.getId()) {
			case R.id.approval_result_back:				
				finish();			
				break;
		}
	}
	
	/**
	 * Keeps only Hangul syllables, ASCII letters, digits and whitespace, then removes spaces. For
	 * example, "yyyy-MM-dd HH:mm:ss" becomes "yyyyMMddHHmmss".
	 */
	public static String StringReplace(String str){  
	        String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";  
	        String cpa = str.replaceAll(match, "");  
	        String cpr = cpa.replaceAll(" ","");  
	        return cpr.replace(" ","");  
	    }  
	
	/***********************************************************
	 * 취소 	
	 ***********************************************************/
	private void prePayCancel(){
			// Sends a cancel request for the shown transaction to the payment app and closes this
			// screen, so the result comes back through the app's own return URI and not to this
			// activity.
			String sendData = "paymentApp://?"+defineSendData();
			Intent intent = null;
			PackageManager pm = getPackageManager();
			// Launching by package name needs that package installed, since the returned intent is
			// used without a check.
			intent = pm.getLaunchIntentForPackage("com.bixolon.icpayksn");
			
			intent.setData(Uri.parse(sendData));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivityForResult(intent, 100);
			finish();
	}

	/**
	 * Loads the single approval_list row that matches the auth_number and trade_number extras into
	 * the member fields. It returns true on success. When the count is not exactly one, it shows a
	 * toast and returns false.
	 */
	private boolean getListItemFromLocalDB(){
		
		String authNumber = getIntent().getStringExtra("auth_number");
		mTradeNumber = getIntent().getStringExtra("trade_number");
		mReissue = getIntent().getBooleanExtra("reissue", false);
		
		// 인텐트 값은 따옴표 이스케이프 후 쿼리에 넣는다
		String sqlQuery = "SELECT * FROM " + "approval_list" + " WHERE (auth_number = " + DatabaseUtils.sqlEscapeString(String.valueOf(authNumber)) + " )" +
				" AND (trade_number = " + DatabaseUtils.sqlEscapeString(String.valueOf(mTradeNumber)) + " )";
		
		DBManager dbManager = new DBManager(BixolonCashCardResultAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION); // 접속			
		dbManager.open();
		Cursor cursor = dbManager.selectQuery(sqlQuery);
		
		if(cursor.getCount() == 1) {
			cursor.moveToFirst();
			
			MyApp myApp = (MyApp)getApplication();
			
			mTradeType = cursor.getString(cursor.getColumnIndex("trade_type"));
			
			mLicenseeName = cursor.getString(cursor.getColumnIndex("licensee_name"));
			mLicenseeNumber = cursor.getString(cursor.getColumnIndex("licensee_number"));
			mLicenseeOwner = cursor.getString(cursor.getColumnIndex("licensee_owner"));
			mLicenseeAddress  = cursor.getString(cursor.getColumnIndex("licensee_address"));
			mLicenseePhone  = cursor.getString(cursor.getColumnIndex("licensee_phone"));
			mIsDutyFree = cursor.getString(cursor.getColumnIndex("tax_mode")).equals("0") ? true : false;
			
			// The receipt number is taken from the stored card_number column.
			mReceiptNo  = cursor.getString(cursor.getColumnIndex("card_number"));
						
			//******************************** 
			//현재 로컬에저장된 정보가 없으면  myapp 등록정보 가져오기
			//******************************** 
			SharedPreferences.Editor editPrefes = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// Empty stored licensee values fall back to the registration data held by MyApp, so
			// the receipt still shows a supplier.
			if(mLicenseeNumber.equals("")){
				editPrefes.putString("business_registration_number",myApp.getOfcSn());
				mLicenseeNumber = myApp.getOfcSn();
			}				
			if(mLicenseeName.equals("")){
				editPrefes.putString("business_registration_Name",myApp.getOfcName());
				mLicenseeName = myApp.getOfcName();
			}			
			if(mLicenseeOwner.equals("")){
				editPrefes.putString("business_registration_Ceo",myApp.getOfcCeo());
				mLicenseeOwner = myApp.getOfcCeo();
			}				
			if(mLicenseeAddress.equals("")){
				editPrefes.putString("business_registration_Address",myApp.getOfcAddr());
				mLicenseeAddress = myApp.getOfcAddr();
			}			
			if(mLicenseePhone.equals("")){
				editPrefes.putString("business_registration_Tel",myApp.getOfcTel());
				mLicenseePhone = myApp.getOfcTel();
			}
			mCardName = cursor.getString(cursor.getColumnIndex("card_name"));			
			mCardNumber = cursor.getString(cursor.getColumnIndex("card_number"));
			
			mInstallment = cursor.getString(cursor.getColumnIndex("installment"));
			mAuthNumber = cursor.getString(cursor.getColumnIndex("auth_number"));
			// Reduces the stored "yyyy-MM-dd HH:mm:ss" to 12 digits yyMMddHHmmss by dropping the
			// century; defineSendData later takes its first six characters as the original
			// approval date.
			mAuthDate = StringReplace(cursor.getString(cursor.getColumnIndex("auth_date"))).substring(2);
			mDspAuthDate = cursor.getString(cursor.getColumnIndex("auth_date"));
			
			mCompName = cursor.getString(cursor.getColumnIndex("card_comp"));
			mCancelFlag = cursor.getString(cursor.getColumnIndex("cancel_flag"));
			mSum = cursor.getString(cursor.getColumnIndex("auth_sum"));
			mTradeNumber = cursor.getString(cursor.getColumnIndex("trade_number"));
			mPurchaseName = cursor.getString(cursor.getColumnIndex("card_comp"));
			mFranchiseNum = cursor.getString(cursor.getColumnIndex("franchise_number"));
			mTaxMode = cursor.getInt(cursor.getColumnIndex("tax_mode"));
			
			// An empty cancel_flag means the row was an issue, giving pay type "0" and a visible
			// cancel button; a non-empty one means a cancellation.
			mCashType = cursor.getString(cursor.getColumnIndex("cancel_flag")).equals("") ? "현금영수증발행" : "현금영수증취소";
			mPayType = !cursor.getString(cursor.getColumnIndex("cancel_flag")).equals("") ? "1" : "0";
			
			cursor.close();
			dbManager.close(); // 닫기
			
		} else {
			Toast.makeText(BixolonCashCardResultAct.this, "데이터 베이스에서 정보를 불러올수가 없습니다.", Toast.LENGTH_LONG).show();
			
			cursor.close();
			dbManager.close(); // 닫기
			
			return false;
		}
		return true;
	}

	/**
	 * Printing needs Bluetooth. With no adapter it only shows a toast. With Bluetooth off it asks
	 * the system to enable it, and the user has to tap print again. Only when Bluetooth is on does
	 * it go to the print confirmation.
	 */
	private View.OnClickListener printClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
											
			if (mBluetoothAdapter == null) {
				Toast.makeText(BixolonCashCardResultAct.this, "블루투스를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}else{							
				if (!mBluetoothAdapter.isEnabled()) {
					
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
															
				}else {
					// bixolon
					printReceipt();
				}
			}
		}
	};
	
	
	/**
	 * Asks for confirmation first, and only the positive button starts building and sending the
	 * print job.
	 */
	private void printReceipt()
	{
		new AlertDialog.Builder(BixolonCashCardResultAct.this)
		.setTitle("알림")
		.setMessage("영수증을 출력 하시겠습니까?")
		.setPositiveButton("예",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				makeBixolon(1);
			}
		})
		.setNegativeButton("아니오",null).show();
		
	
	}
	/**
	 * Print timestamp with dots, unlike the dashes used in the saved auth_date.
	 */
	private String getNowDate(){
		String mNowTime = "yyyy.MM.dd HH:mm:ss";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mNowTime, Locale.KOREA );
		Date currentTime = new Date();
		return mNowTime = simpleDateFormat.format(currentTime);
	}
	
	/**
	 * Builds one JSON print job and hands it to the payment app. Rows go under
	 * "Contents.printText(n)" keys, and the pre-increment of iRowCnt numbers them 1, 2, 3 in the
	 * order they are added here. The job also carries the printer MAC address, return URI, logo
	 * entries and print options.
	 */
	private void makeBixolon(int iParm) {
	int iRowCnt = 0;
	JSONObject inputData = new JSONObject();		
	inputData = new JSONObject();		
	try {
		JSONObject attributes = new JSONObject();
		attributes.put("Attributes.printerMacAddress", mPreferences.getString("bx_mac_address", ""));
		inputData.put("Contents.config", attributes);
			
		attributes = new JSONObject();
		attributes.put("Attributes.resultForUTI", "cash_card_result://");
		attributes.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
		inputData.put("Contents.resultContents", attributes);
		
		JSONObject text = createTextContext("영  수  증\n\n", 1, true, true, 2, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);		
			
		String str = "발행일시: " + getNowDate() + "\r\n";
		
		text = createTextContext(str + "================================", 0, false, false, 1, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);		
	
		text = createTextContext("공 급 자", 1, false, false, 2, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);		
		
		text = createTextContext("--------------------------------", 0, false, false, 1, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);
				
		str = "거래번호: " + mTradeNumber + "\r\n";
		str += "공 급 자: " + mLicenseeName + "\r\n";
		str += "사업자NO: " + mLicenseeNumber + "\r\n";
		str += mLicenseeOwner.equals("") ? "" : "대 표 자: " + mLicenseeOwner + "\r\n";
		str += mLicenseeAddress.equals("") ? "" : "주    소: " + mLicenseeAddress + "\r\n";
		str += mLicenseePhone.equals("") ? "" : "연 락 처: " + mLicenseePhone + "\r\n";
		str += "================================";
						 
		text = createTextContext(str, 0, false, false, 1, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);

		text = createTextContext("CASH RECEIPT SLIP", 1, true, false, 1, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);
		
		str = "--------------------------------";		
		str += "구    분: " + mCashType + "\n";
		// Both branches give the same label, so iParm does not change the output.
		str += (iParm==1 ? "사용자NO: " : "사용자NO: ");
		str += mCardNumber + "\n";
		str += "유    형: " + mInstallment + "\n";		
		str += "승인번호: " + mAuthNumber + "\n";
		str += "승인일시: " +  mAuthDate + "\n";
		str += (mCompName.equals("") ? "" : "매 입 사: " + mCompName + "\n");
		str += (mFranchiseNum.equals("") ? "" : "가맹점번호: " + mFranchiseNum +"\n");			
		str += "================================";
				
		text = createTextContext(str, 0, false, false, 1, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);

		// A cancellation total gets a leading minus sign.
		str = mCashType.equals("현금영수증발행") ? "" : "-";
		str += makeStringComma(mSum);
		String str_tot = "합계:";
		// Pads the amount so "합계:" plus the amount fills a fixed width. For example, "15,000" is 6
		// characters, so 5 spaces go between; "-15,000" is 7, so 4 go between. Amounts longer than
		// 11 characters get no padding.
		if(str.length()>11){
			str_tot += str;
		}else{
			for(int k=0; k<(11-str.length()); k++) {
				str_tot += " ";
			}
			str_tot += str;
		}
		str_tot += "\n";
		
		text = createTextContext(str_tot, 0, false, false, 2, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);
		

		str = "";			
		str += "================================";			
		text = createTextContext(str, 0, false, false, 1, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);
				
		text = createTextContext("현금영수증문의사항", 1, true, false, 1, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);
				
		str = "--------------------------------";
		str += "상담전화 : 1544-2020\n"+"인 터 넷 : http://현금영수증.kr\n";
		str += "================================";
		text = createTextContext(str, 0, false, false, 1, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);
				
		str = "";
		str = "\n\n\n\n";
		text = createTextContext(str, 0, false, false, 1, 0);
		inputData.put("Contents.printText("+ ++iRowCnt +")", text);
			

		JSONObject image = new JSONObject();
		image.put("Attributes.contents", TOP_LOGO_IMAGE_PATH);
		image.put("Attributes.alignment", "left");
		// Both logo paths are empty strings, so the logo entries carry no file.
		inputData.put("Contents.printTopLogo", image);

		image = new JSONObject();
		image.put("Attributes.contents", BOTTOM_LOGO_IMAGE_PATH);
		image.put("Attributes.alignment", "left");
		inputData.put("Contents.printBottomLogo", image);

		JSONObject configOption = new JSONObject();
		configOption.put("Attributes.doPrintSign", "NO");
		configOption.put("Attributes.doPrintCardInfo", "NO");
		configOption.put("Attributes.doPrintIfPaymentFail", "YES");
		configOption.put("Attributes.doPrintTwoCopies", "NO");
		configOption.put("Attributes.DelayTimesForNextCopies", "1");
		inputData.put("Contents.doInclude", configOption);

		String strData = "paymentApp://?" + inputData.toString();
		Intent intent = null;
		PackageManager pm = getPackageManager();
		intent = pm.getLaunchIntentForPackage("com.bixolon.icpayksn");
		intent.setData(Uri.parse(strData));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivityForResult(intent, 100);									//여기서 출력 되는거구나.. 
		finish();		
	} catch (JSONException e) {
	}
	}
	
	/**
	 * Builds the cash-receipt cancel request from the shown transaction. It sends the terminal ID,
	 * business number, amount, VAT split and customer identifier, plus the first six characters of
	 * mAuthDate as the original date and mAuthNumber as the original approval number. mAuthDate
	 * must hold at least six characters, or substring throws.
	 */
	private String defineSendData() {
		JSONObject outputData = new JSONObject();
		try {
			JSONObject test = new JSONObject();
			test.put("Attributes.test", "false");
			outputData.put("Contents.mode", test);

			JSONObject attributes = new JSONObject();
			attributes.put("Attributes.printerMacAddress", mPreferences.getString("bx_mac_address", ""));
			// A null path from createFileBackgroundImage makes put drop this key, so the request
			// goes without a background image.
			attributes.put("Attributes.pathOfactionbarBackground", createFileBackgroundImage());
			attributes.put("Attribute.freeFromRestrictionApp", getApplicationContext().getPackageName());
			outputData.put("Contents.config", attributes);

			attributes = new JSONObject();
			attributes.put("Attributes.resultForUTI", "cash_card_result://");
			attributes.put("Attributes.resultForPakageName", "mijin.jego1.card.act_van");
			outputData.put("Contents.resultContents", attributes);

			attributes = new JSONObject();

			attributes.put("Attributes.terminalID", mCardDeviceId);				//KSN 연동 단말기 ID
			attributes.put("Attributes.businessNumber", mLicenseeNumber);			//사업자번호
			attributes.put("Attributes.amount", mSum);									//거래금액
			attributes.put("Attributes.VAT", getVatValue(mSum));			//부가세
			
			attributes.put("Attributes.identityInfo", mCardNumber);			//사용자 식별정보
			attributes.put("Attributes.isBusiness", "no".toUpperCase());			//사용자구분
			attributes.put("Attributes.dateOfPayment", mAuthDate.substring(0, 6) );				//원거래 승인일자 (yyMMdd)
			attributes.put("Attributes.approvalNo", mAuthNumber);					//원거래 승인번호
			attributes.put("Attributes.CancelReason", "1");							//거래취소사유
			attributes.put("Attributes.telegramNumber", "");				//휴대전화번호
			
			outputData.put("Contents.paymentCashCancel", attributes);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return outputData.toString();
	}
	
	// 부가세 포함 금액에서 부가세(10%)만 분리
	private String getVatValue(String strAmount) {
		// Treats the amount as VAT-inclusive at rate 1.1 and returns the amount minus the rounded
		// net. For example, 11000 gives net 10000 and VAT 1000, and 1000 gives net 909 and VAT 91.
		// A non-integer amount throws NumberFormatException.
		String strVAT = "0";
		double dVatRate = 1 + Double.parseDouble("10") / 100.0;
		strVAT = Integer.toString(Integer.parseInt(strAmount) - (int)Math.round(Double.parseDouble(strAmount) / dVatRate));
		return strVAT;
	}
	
	private String createFileBackgroundImage() {
		try {
			Bitmap bitmap = null;

			// Writes the app's drawable as a full-quality PNG at a fixed path in external storage,
			// overwriting any earlier copy, and returns that path. On any exception it returns
			// null instead.
			BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bixolon);
			bitmap = drawable.getBitmap();

			OutputStream out = null;
	         
			strPathBackground = Environment.getExternalStorageDirectory() + "/sample_background.png";
				
			File backgroundImgFile = new File(strPathBackground);
			out = new FileOutputStream(backgroundImgFile);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			strPathBackground = null;
		}
		
		return strPathBackground;
	}
	
	// 정렬: 0=left, 1=center, 2=right (2 초과는 right)
	private JSONObject createTextContext(String strContents, int iAlignment, boolean bBold, boolean bUnderline, int iFontSize, int iDelay) {
		// Values above 2 are clamped to right alignment. Every caller here passes 0 or 1, so the
		// negative-index case and the null entry are never reached.
		String[] alignments = {"left", "center", "right", null};
		if (iAlignment > 2) {
			iAlignment = 2;
		}
		JSONObject text = new JSONObject();
		try {
			text.put("Attributes.contents", strContents);
			text.put("Attributes.alignment", alignments[iAlignment]);
			text.put("Attributes.isBold", bBold ? "YES" : "NO");
			text.put("Attributes.isUnderline", bUnderline ? "YES" : "NO");
			text.put("Attributes.fontSize", Integer.toString(iFontSize));
			// Every caller here passes 0, so the delay is always written as "0".
			if (iDelay >= 0) {
				text.put("Attributes.delayPrint", Integer.toString(iDelay));
			} else {
				text.put("Attributes.delayPrint", "-" + Integer.toString(iDelay));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text;
	}
	
}
