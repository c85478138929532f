/*
 * Shows the result of a credit-card payment cancellation and starts a new cancellation through an
 * external payment app. When the launching intent carries "recv" true, it loads one stored
 * transaction from the local approval_list table and displays it; the cancel button then builds a
 * JSON request from those fields and launches the payment app with it. Otherwise it reads a JSON
 * result from the intent's data URI, splits the embedded result string on ";" into mBxResult, and
 * runs TaskBxDataSave. That task posts a log, writes server tables, syncs the card-company list,
 * then saves a local row, bumps the trade counter in preferences and finishes. mBxResult is shared
 * state: it is set only in the URI path, and the task and getInsertContentValue index into it
 * directly.
 */
package co.briberix.pockets.card;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;
import co.briberix.pockets.db.DBInfo;
import co.briberix.pockets.db.DBManager;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one transaction's fields, filled either from a local DB row or from the payment app's
 * result, and shared with the inner save task.
 */
public class BixolonCardWithdrawalAct extends Activity {

	private String                  mStatus = "";            //결과 상태
	
	private MyApp                   mMyapp;                  //애플리케이션 객체
	private SharedPreferences       mPreferences;            //설정 정보 저장을 위한 mPreferences
	/**
	 * Starts as the "card_trade_number" preference counter (1 when never saved), is replaced by
	 * the intent extra or the DB row, and is written back incremented by onPostExecute.
	 */
	private String                  mTradeNumber;            //거래 번호
	/**
	 * Read from the DB row's tax_mode column in the stored-transaction path only.
	 */
	private Integer                 mTaxMode;                 //부가세 설정 모드
	private String                  mReceiptNo;              //영수증번호
    
	private String                  mLicenseeNumber;         //사업자번호
	private String                  mLicenseeName;           //사업자명칭
	private String                  mLicenseeOwner;          //사업자대표명
    private String                  mLicenseeAddress;        //사업자주소
    private String                  mLicenseePhone;          //사업자전화
    
    private String                  mTradeType;             //거래구분
    private String                  mCardNumber;            //카드번호
    private String                  mSum;                   //거래금액
    private String                  mCardName;              //카드사명칭
    private String                  mFranchiseNum;          //가맹점번호
    private String                  mInstallment;           //할부개월
    private String                  mAuthNumber;            //승인번호
    private String                  mAuthDate;              //승인일시
    /**
     * Display form "20YY-MM-DD hh:mm:ss", built from the 12-character YYMMDDhhmmss value in the
     * result path or read as stored in the DB path.
     */
    private String                  mDspAuthDate;           //DB 입력 및 출력 승인일자
    private String                  mCompName;              //카드발생매입사명칭
    private boolean                 mReissue;               //재발급여부
    private String                  mCancelFlag;            //취소 플래그
    private String                  mPurchaseName;          //매입사명

    private String                  mRecvGb;                //수신 정보 구분

    /**
     * True when the DB row's tax_mode is "0"; the result path sets it to false, and it is written
     * back as tax_mode 0 or 1.
     */
    private Boolean                 mIsDutyFree;            //면세여부

    private final int 				REQUEST_ENABLE_BT = 1;
    /**
     * The eight result views are bound in initViews and filled at the end of onCreate.
     */
    private TextView 				et_Response1;
    private TextView 				et_Response2;
    private TextView 				et_Response3;
    private TextView 				et_Response4;
    private TextView 				et_Response5;
    private TextView 				et_Response6;
    private TextView 				et_Response7;
    private TextView 				et_Response8;

	/**
	 * Sent as terminalID in the cancel request.
	 */
	private String 					mCardDeviceId = "";
	private String                  TOP_LOGO_IMAGE_PATH             = "";
	private String                  BOTTOM_LOGO_IMAGE_PATH          = "";
	/**
	 * Set by createFileBackgroundImage to the written file path, or to null when writing fails.
	 */
	private String                  strPathBackground               = "";
	/**
	 * Result fields split on ";". Indexes read here: 0 message kind, 7 "X" on error, 8 response,
	 * 10 YYMMDDhhmmss, 12 trade type, 14 approval number, 16 franchise number, 17/18 card name, 20
	 * purchaser, 22 amount, 23 installment, 24 card number.
	 */
	private String[] 				mBxResult;

	// Activity Life Cycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// initVariable runs before the layout so preferences are ready, and initViews must follow
		// setContentView because findViewById needs the inflated layout.
		super.onCreate(savedInstanceState);
		
		//변수 초기화
		initVariable();
		
		//인텐트 선언
		Intent intent = getIntent();
		
		//엑티비티 레이아웃 세팅
		setContentView(R.layout.bixolon_card_withdrawal);

		//뷰 초기화
		initViews();
		
		//영수증번호 가져오기
		mReceiptNo = intent.getStringExtra("receiptno");

		LinearLayout ll = (LinearLayout) findViewById(R.id.bixolon_result);

		//이전 페이지로 부터의 수신 거래 내역이 있는 경우
		boolean recv = intent.getBooleanExtra("recv", false);
		// The "tradeno" extra is overwritten inside getListItemFromLocalDB, first by the
		// "trade_number" extra and then by the DB row; the save task is not started in this path.
		if(recv == true){
			
			//거래번호 가져오기
			mTradeNumber = intent.getStringExtra("tradeno");
			
			//거래정보 가져오기
			getListItemFromLocalDB();

		}else{
			
			// The URI's whole query string is parsed as one JSON object; the index reads below
			// need this parse to have succeeded so that mBxResult is set.
			final Intent intent1 = getIntent();
			Uri uri = intent1.getData();
			String strResult = "";
			if(uri != null){
				JSONObject jsonData;
				strResult = uri.getQuery();
				try {
					jsonData = new JSONObject(strResult);
					strResult = receivedIntentData(jsonData);

					mBxResult = strResult.split(";");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Maps result fields into the display fields; the company name and owner come from
			// preferences, not from the result.
			mTradeType  = mBxResult[12].trim();
			mInstallment = mBxResult[23];
			mSum = mBxResult[22];
			mAuthNumber = mBxResult[14];
			mAuthDate = mBxResult[10];
			mCompName = mPreferences.getString("business_registration_Name", "");
			mLicenseeNumber = mPreferences.getString("business_registration_number", "");
			mCardNumber = mBxResult[24];
			mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");

			// Splits the 12-character date-time at index 10 into two-digit parts and prefixes "20"
			// to the year.
			String sYY = mBxResult[10].substring(0, 2);
			String sMM = mBxResult[10].substring(2, 4);
			String sDD = mBxResult[10].substring(4, 6);

			String sH = mBxResult[10].substring(6, 8);
			String sM = mBxResult[10].substring(8, 10);
			String sS = mBxResult[10].substring(10, 12);

			mDspAuthDate    = "20" + sYY  + "-" + sMM  + "-" + sDD  + " "
							+ sH  + ":" + sM  + ":" + sS;

			mIsDutyFree = false;
			mCardName = mBxResult[17];
			mFranchiseNum = mBxResult[16];
			mPurchaseName = mBxResult[20];

			// "X" at index 7 marks a failed transaction: a toast shows index 12, and the activity
			// finishes before anything is saved or displayed.
			if(mBxResult[7].equals("X")){
				Toast.makeText(BixolonCardWithdrawalAct.this, "[" + mBxResult[12].trim() + "] 오류가 발생하여 처리가 되지 않았습니다.", Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			//데이터 베이스에 저장
			new TaskBxDataSave().execute();

		}

		// Runs in both paths; in the result path this happens right after the save task starts,
		// before it finishes the activity.
		et_Response1.setText(mDspAuthDate);
		et_Response2.setText(mLicenseeOwner);
		et_Response3.setText(mLicenseeNumber);
		et_Response4.setText(mTradeNumber);
		et_Response5.setText(mCardNumber);
		et_Response6.setText(mInstallment);
		et_Response7.setText(mAuthNumber);
		// mSum must be a plain integer string; for example "15000" passes through Integer.parseInt
		// and makeStringComma to give "15,000원".
		et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
	}

    // 결제 결과(Response)
    private String receivedIntentData(JSONObject jsonData) {
        // The keys contain dots but are literal names, not paths. Each section's value is a JSON
        // string that is parsed again as an object. The result-content text comes first, then any
        // connection text, each ending in "\n". The method returns "" when neither section is
        // present, and on a JSON error it returns whatever was built so far.
        String dataValue = "";

        try {
            if(!jsonData.isNull("Contents.resultContents")) {
                JSONObject obj = new JSONObject("" + jsonData.getString("Contents.resultContents"));
                dataValue = obj.getString("Attributes.resultOfResponseInPayment") + "\n";
            }
            if(!jsonData.isNull("Contents.config")) {
                JSONObject obj = new JSONObject("" + jsonData.getString("Contents.config"));
                if(!obj.isNull("Attributes.resultOfConnection")) {
                    dataValue = dataValue + obj.getString("Attributes.resultOfConnection") + "\n";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataValue;
    }

	/**
	 * 원화 표시
	 * @param str
	 * @return
	 */
	private String makeStringComma(String str) {
		// Existing commas are removed first so that an already formatted value parses; for example
		// "1234567" becomes "1,234,567". Empty input returns "", and non-digit input throws
		// NumberFormatException.
		str = str.replaceAll(",", "");
		if (str.length() == 0)
			return "";
		long value = Long.parseLong(str);
		DecimalFormat format = new DecimalFormat("###,###");
		return format.format(value);
	}

	private void initVariable(){

		// Loads defaults from preferences; the stored-transaction path later replaces most of
		// these from the DB row.
		mMyapp = (MyApp)this.getApplication();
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

        // The views are looked up by the result layout's IDs and assigned in order to et_Response1
        // through et_Response8.
        et_Response1    = (TextView)findViewById(R.id.approval_result_auth_date);
        et_Response2    = (TextView)findViewById(R.id.approval_result_licensee_name);
        et_Response3	= (TextView)findViewById(R.id.approval_result_licensee_number);
        et_Response4 	= (TextView)findViewById(R.id.approval_result_trade_number);
        et_Response5  	= (TextView)findViewById(R.id.approval_result_card_number);
        et_Response6 	= (TextView)findViewById(R.id.approval_result_installment);
        et_Response7  	= (TextView)findViewById(R.id.approval_result_auth_number);
        et_Response8    = (TextView)findViewById(R.id.approval_result_sum);
	}

	//BTN Click
	public void mOnClick(View v){

		// Only the cancel button ID starts a cancellation; other IDs do nothing.
		switch(v.getId()){

			case R.id.approval_result_cancel:

				prePayCancel();

				break;

		}

	}

	/**
	 * Only the back button ID is handled, and it just closes the screen.
	 */
	public void onImageButtonClicked(View v){

		switch (v.getId()){
			case R.id.approval_result_back:
				finish();
				break;
		}

	}

	public static String StringReplace(String str){
		// Keeps only Hangul syllables (AC00–D7A3), digits, ASCII letters and whitespace, then
		// drops spaces. A stored "YYYY-MM-DD hh:mm:ss" becomes "YYYYMMDDhhmmss", which
		// getListItemFromLocalDB then trims to YYMMDDhhmmss.
		String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
		str = str.replaceAll(match, "");
		str = str.replaceAll(" ", "");
		str = str.replace(" ", "");
		return str;
	}



	//결제 취소
	private void prePayCancel() {

        String className = "com.bixolon.icpayksn";
        String uriData = "paymentApp://?";

        // create intent and pass config info
        uriData += defineSendData();

        PackageManager packageManager = getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(className);
		intent.setData(Uri.parse(uriData));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 100);
		finish();
	}
	
	//거래정보 DB에서 로드
	private boolean getListItemFromLocalDB(){

		// Looks up the row by the auth_number and trade_number extras, doubling single quotes so
		// that each value stays inside its SQL literal; for example a'b becomes 'a''b'.
		String authNumber   = getIntent().getStringExtra("auth_number");
		mTradeNumber      = getIntent().getStringExtra("trade_number");
		mReissue          = getIntent().getBooleanExtra("reissue", false);
		
		// 작은따옴표를 이스케이프하여 SQL 리터럴로 사용
		String query = "SELECT * FROM approval_list WHERE ("
				+ "auth_number" + " = '" + String.valueOf(authNumber).replace("'", "''") + "' ) AND ("
				+ "trade_number" + " = '" + String.valueOf(mTradeNumber).replace("'", "''") + "' )";
		
		DBManager dbmanager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
		dbmanager.open();
		Cursor cursor = dbmanager.selectQuery(query);

		// Anything other than exactly one matching row, whether none or duplicates, shows a toast
		// and returns false, leaving the fields as initVariable set them.
		if(cursor.getCount() != 1){
			
			Toast.makeText(this, "데이터 베이스에서 정보를 불러올수가 없습니다.", Toast.LENGTH_LONG).show();
			
			dbmanager.close();
			
			return false;
		}

		cursor.moveToFirst();

		MyApp application = (MyApp) getApplication();

		mTradeType 		= cursor.getString(cursor.getColumnIndex("trade_type"));
		mLicenseeName	= cursor.getString(cursor.getColumnIndex("licensee_name"));
		mLicenseeNumber = cursor.getString(cursor.getColumnIndex("licensee_number"));
        mLicenseeOwner	= cursor.getString(cursor.getColumnIndex("licensee_owner"));
        mLicenseeAddress 	= cursor.getString(cursor.getColumnIndex("licensee_address"));
		mLicenseePhone  	= cursor.getString(cursor.getColumnIndex("licensee_phone"));

		// tax_mode "0" marks a duty-free transaction, matching the 0/1 written by
		// getInsertContentValue.
		mIsDutyFree = cursor.getString(cursor.getColumnIndex("tax_mode")).equals("0");
		mReceiptNo = cursor.getString(cursor.getColumnIndex("card_number"));

		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();

		// Any empty licensee field in the row falls back to the matching value from the
		// application object.
		if(mLicenseeNumber.equals("")){
			e.putString("business_registration_number", application.getOfcSn());
			mLicenseeNumber = application.getOfcSn();
		}

		if(mLicenseeName.equals("")){
			e.putString("business_registration_Name", application.getOfcName());
			mLicenseeName =	application.getOfcName();
		}

		if(mLicenseeOwner.equals("")){
			e.putString("business_registration_Ceo", application.getOfcCeo());
			mLicenseeOwner = application.getOfcCeo();
		}

		if(mLicenseeAddress.equals("")){
			e.putString("business_registration_Address", application.getOfcAddr());
			mLicenseeAddress = application.getOfcAddr();
		}

		if(mLicenseePhone.equals("")){
			e.putString("business_registration_Tel", application.getOfcTel());
			mLicenseePhone =application.getOfcTel();
		}

		mCardName  		= cursor.getString(cursor.getColumnIndex("card_name"));
		mCardNumber		= cursor.getString(cursor.getColumnIndex("card_number"));
        mInstallment	= cursor.getString(cursor.getColumnIndex("installment"));
		mAuthNumber		= cursor.getString(cursor.getColumnIndex("auth_number"));
		
        // Drops the century from the cleaned date, so the first six characters are YYMMDD as
        // defineSendData expects.
        mAuthDate   = StringReplace(cursor.getString(cursor.getColumnIndex("auth_date"))).substring(2);
        mDspAuthDate= cursor.getString(cursor.getColumnIndex("auth_date"));
        mCompName   = cursor.getString(cursor.getColumnIndex("card_comp"));
        mCancelFlag = cursor.getString(cursor.getColumnIndex("cancel_flag"));
		mSum 		= cursor.getString(cursor.getColumnIndex("auth_sum"));
		mTradeNumber= cursor.getString(cursor.getColumnIndex("trade_number"));
		// Purchaser name and mCompName both come from the card_comp column.
		mPurchaseName = cursor.getString(cursor.getColumnIndex("card_comp"));
		mFranchiseNum = cursor.getString(cursor.getColumnIndex("franchise_number"));
		
		mTaxMode = cursor.getInt(cursor.getColumnIndex("tax_mode"));

        dbmanager.close();
		return true;
		
	}

    // 정보 전송(Resquest)
    private String defineSendData() {
        // Builds four sections under literal dotted keys: mode, config, result routing and the
        // cancel data. dateOfPayment takes the first six characters of mAuthDate, so mAuthDate
        // needs at least six. On a JSON error, the sections added so far are still returned.
        JSONObject requestData = new JSONObject();

        try {
            JSONObject modeData = new JSONObject();
            modeData.put("Attributes.test", "false");              // Value : true / false
            requestData.put("Contents.mode", modeData);

            JSONObject configData = new JSONObject();
            configData.put("Attributes.printerMacAddress", mPreferences.getString("bx_mac_address", "")); // printer MAC address
            // Writes the background image on every request; when it fails the path is null, and
            // org.json's put with a null value removes the key instead of storing it.
            configData.put("Attributes.pathOfactionbarBackground", createFileBackgroundImage());   // path of background image for action bar
            configData.put("Attribute.freeFromRestrictionApp", getApplicationContext().getPackageName());       // package name
            requestData.put("Contents.config", configData);

            JSONObject resultData = new JSONObject();
            resultData.put("Attributes.resultForUTI", "only_payment_cancel_result://");      // UTI name
            resultData.put("Attributes.resultForPakageName", "co.briberix.jego3s.card");    // package name
            requestData.put("Contents.resultContents", resultData);

            JSONObject preCancelData = new JSONObject();
            preCancelData.put("Attributes.terminalID", mCardDeviceId);
            preCancelData.put("Attributes.businessNumber", mLicenseeNumber);
            preCancelData.put("Attributes.digitalSign", "NO");
            preCancelData.put("Attributes.approvalNo", mAuthNumber);
            preCancelData.put("Attributes.dateOfPayment", mAuthDate.substring(0,6));
            preCancelData.put("Attributes.amount", mSum);
            // The VAT is derived from the total, not supplied separately; see getVatValue.
            preCancelData.put("Attributes.VAT", getVatValue(mSum));
            preCancelData.put("Attributes.vantr", "");

            preCancelData.put("Attributes.instrummentPlan", mInstallment);
            preCancelData.put("Attributes.telegramNumber", "");
            preCancelData.put("Attributes.businessInfo", "");
            requestData.put("Contents.paymentCreditCancel", preCancelData);


        } catch(JSONException e) {
            e.printStackTrace();
        }
        return requestData.toString();
    }

    /**
     * Treats sum as a total that includes 10% VAT: vat = sum − round(sum / 1.1). For example,
     * 11000 gives 11000 − 10000 = 1000, and 15000 gives 15000 − round(13636.36) = 1364. sum must
     * be an integer string for Integer.parseInt.
     */
    private String getVatValue(String sum) {
        double tax_rate_decimal = Double.parseDouble("10")/100;
        double tmpAuthAmount = (1 + tax_rate_decimal);
        double finalAuthAmount = (Double.parseDouble(sum)/tmpAuthAmount);

        int vatValue = Integer.parseInt(sum) - (int)Math.round(finalAuthAmount);
        return Integer.toString(vatValue);
    }

    /**
     * Decodes the drawable and writes it as PNG under a fixed name in the external storage root,
     * overwriting any earlier file; the quality argument does not affect PNG output.
     */
    private String createFileBackgroundImage() {

        Bitmap bitmap = null;

        try {
            BitmapDrawable btmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bixolon);
            bitmap	 = btmapDrawable.getBitmap();
            strPathBackground = Environment.getExternalStorageDirectory() + "/" + "sample_background.png";

            File myFile = new File(strPathBackground);

            OutputStream out = new FileOutputStream(myFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
            strPathBackground = null;
        }

        return strPathBackground;
    }

	/**
	 * 서버에 입력한 정보메 대해 데이터 베이스에 저장
	 *
	 */
	private class TaskBxDataSave extends AsyncTask<Void, Void, Integer> {

		/**
		 * Used only by vanApproval, which runs on the UI thread from onPostExecute.
		 */
		private DBManager         mDbManager;

		/**
		 * Set by existCardCompany to the number inside the matching entry's brackets.
		 */
		private String mCardCompanyCode = "";//카드사 코드

		/**
		 * Step codes stored in mErrNum; a later failure overwrites an earlier one.
		 */
		private final int ERR_ENCRYPT_SIGN = 0;
		private final int ERR_HASHTABLE = 1;
		private final int ERR_RESULT_PARSE = 2;
		private final int ERR_INSERT_VANOUT = 3;
		private final int ERR_INSERT_CRCARDS = 4;
		private final int ERR_UPDATE_CRCARDS = 5;

		/**
		 * -1 means no failure has been recorded.
		 */
		private int mErrNum = -1;

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs the steps in order: log post, vanindata insert (result unchecked), vanoutdata
		 * insert, card-company sync, then the server-side delete of the received data. Only the
		 * vanoutdata insert, credit_card insert, list refresh and delete results are checked,
		 * against an "[ok]" prefix. The only return value is 1.
		 */
		@Override
		protected Integer doInBackground(Void... params) {

			//결제 로그 서버에 전송
			insertVanLog();
				
			//SQL 데이터 베이스에 저장
			WebUtil.getSqlExec(makeInsertVaninQuery());//Vanindata 테이블에 insert

			// Runs after the vanindata insert so that its MAX(code) lookup includes that row.
			String retVal = WebUtil.getSqlExec(makeInsertVanoutQuery());//서버에 결제 정보 저장

			if(!retVal.startsWith("[ok]")) mErrNum = ERR_INSERT_VANOUT;

			// A purchaser missing from the cached list is inserted on the server, and then the
			// cache is reloaded.
			if(!existCardCompany()){//존재하지 않을 경우 새롭게 생성해줌

				if(!(WebUtil.getSqlExec(makeInsertCrcardQuery())).startsWith("[ok]")) mErrNum = ERR_UPDATE_CRCARDS;

				if(!updateCreditCards()) mErrNum = ERR_INSERT_CRCARDS;

			}

			// Passes the business mode and received-data code from the application object to the
			// server function.
			retVal = WebUtil.getSqlFunc("sql_recv_del.php", new String[]{mMyapp.getBxBizmode(), mMyapp.getBxRecvCode()});

			if(!retVal.startsWith("[ok]")) {
				// Toast는 UI 스레드에서 표시
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BixolonCardWithdrawalAct.this, "실~~~~~~~~~~~~패! 다시해", Toast.LENGTH_LONG).show();
					}
				});
			}

			return 1;

		}

		//존재하는 카드사인지 유무
		private boolean existCardCompany(){

			// Entries have the form "[nidx] name", as built by updateCreditCards. A null list
			// returns false so that the insert path runs. Every entry is checked and the last
			// match sets the code; for example "[7] Name" containing "Name" gives "7". An empty
			// purchaser value matches every entry.
			String[] mCreditCards = mMyapp.getCreditCards();//카드사 목록

			boolean btmp = false;

			if(mCreditCards == null){
				return btmp;
			}


			for(int i=0; i < mCreditCards.length; i++){

				if(mCreditCards[i].contains(mBxResult[20])){
					mCardCompanyCode = mCreditCards[i].substring(mCreditCards[i].indexOf("[") + 1, mCreditCards[i].indexOf("]"));
					btmp = true;
				}
			}

			return btmp;
		}

		//존재하지 않는 카드사의 경우 서버 카드사 목록에 추가
		private String makeInsertCrcardQuery(){

			// Office and employee codes are inserted as unquoted numbers, biztype is fixed at 1,
			// and only the purchaser name is escaped.
			String insertQuery = "INSERT INTO credit_card "
					+ "(ocode, biztype, name, data_created, data_creator, data_updater)"
					+ " VALUES ("
					+ mMyapp.getOfcCode() + ", "
					+ "1, "
					+ "'" + escapeSql(mBxResult[20]) + "',"
					+ "NOW()" + ","
					+ mMyapp.getEmpCode() + ","
					+ mMyapp.getEmpCode()
					+ ");";

			return insertQuery;
		}

		//SQL 문자열 리터럴용 이스케이프
		private String escapeSql(String value){
			// Doubles backslashes and single quotes so that the value stays inside a quoted SQL
			// literal; for example a'b becomes a''b. A null value becomes the text "null" through
			// String.valueOf.
			return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
		}

		//카드사 목록을 업데이트
		private boolean updateCreditCards(){

			// Reloads the visible cards sorted by name into "[nidx] name" entries. A JSON error in
			// any row returns false before the cached list is replaced.
			JSONArray jsonArray = WebUtil.getJSArraySQL("SELECT nidx, name FROM credit_card WHERE hidden=0 ORDER BY name");
			String[] mCreditCards = new String[jsonArray.length()];

			for(int i = 0; i < jsonArray.length();i++)
			{
				try {

					mCreditCards[i] = "[" + jsonArray.getJSONObject(i).getString("nidx") + "] " + jsonArray.getJSONObject(i).getString("name");

				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}

			mMyapp.setCreditCards(mCreditCards);

			return true;
		}

		//PHP파일을 통한 결제정보 백업
		private void insertVanLog(){

			// Posts the approval number, message kind and a fixed app code as form fields; the
			// response is not read.
			ArrayList<BasicNameValuePair> postData = new ArrayList<>();

			postData.add(new BasicNameValuePair("dpt_no", ""));
			postData.add(new BasicNameValuePair("appv_no", mBxResult[14]));//승인번호
			postData.add(new BasicNameValuePair("appv_type", mBxResult[0]));//전문구분
			postData.add(new BasicNameValuePair("app_code", "088"));

			WebUtil.getResposeToString("http://vanlog.example/manage/vanLogProcess.php", postData);
		}



		//BIXOLON 서버용 결제 정보 데이터 베이스 주입
		private  String makeInsertVanoutQuery(){

			// index 0 reads the single row of the MAX(code) result. If the lookup fails, syscode
			// stays "" and is stored as an empty string.
			int index = 0;

			String query;

			String syscode = "";
			try {
				syscode = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata").getJSONObject(index).getString("MAX(code)");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// fcode and tradeno both get the trade number, and dealdate and dealtime come from the
			// server clock rather than the result.
			query = "INSERT INTO vanoutdata (ocode, fcode, response, agreedate, agreeweek, agreeno, outcom, memno, memcom, tradeno, dealdate, dealtime) VALUES ("
					+ mMyapp.getOfcCodeStr() + " , "
					+ "'" + mTradeNumber + "', "
					+ "'" + escapeSql(mBxResult[8]) + "', "
					+ "'" + escapeSql(mBxResult[10]) + "', " // 거래일시
					+ "'" + escapeSql(syscode) + "', "//vanindata 최대 코드
					+ "'" + escapeSql(mBxResult[14]) + "', "//승인번호
					+ "'" + escapeSql(mBxResult[18]) + "', "//카드사명
					+ "'" + escapeSql(mBxResult[16]) + "', "//가맹점번호
					+ "'" + escapeSql(mBxResult[20]) + "', "//매입사
					+ "'" + mTradeNumber + "', "
					+ "DATE_FORMAT(NOW(), '%Y-%m-%d')" + ", "
					+ "DATE_FORMAT(NOW(), '%H:%i:%s')" + ")";

			return query;
		}

		//BIXOLON 서버용 결제 정보 데이터 베이스 주입(통합 정산용)
		private  String makeInsertVaninQuery(){

			String query;

			// cashcard '1', cardgu 'A' and an unquoted vat 1 are fixed; sno, danno and yearmon are
			// stored empty.
			query = "INSERT INTO vanindata (ocode, fcode, cashcard, sno, danno, cardgu, cardno, yearmon, price, allot, agreeno, agreedate, dealdate, dealtime,vat) VALUES ("
					+ mMyapp.getOfcCodeStr() + " , "
					+ "'" + mTradeNumber + "', "
					+ "'" + "1" + "', "
					+ "'" + "" + "', "
					+ "'" + "" + "', "
					+ "'" + "A" + "', "
					+ "'" + escapeSql(mBxResult[24]) + "', "//카드번호
					+ "'" + "" + "', "
					+ "'" + escapeSql(mBxResult[22]) + "', "//승인금액
					+ "'" + escapeSql(mBxResult[23]) + "', "//할부 개월
					+ "'" + escapeSql(mBxResult[14]) + "', "//승인번호
					+ "'" + escapeSql(mBxResult[10]) + "', " // 거래일시
					+ "DATE_FORMAT(NOW(), '%Y-%m-%d')" + ","
					+ "DATE_FORMAT(NOW(), '%H:%i:%s')" + ",1)";

			return query;
		}

		//로컬 데이터 베이스에 저장
		private void vanApproval(int bIsSale){

			// Opens the local DB, inserts one approval_list row built from the current fields, and
			// closes it.
			mDbManager = new DBManager(BixolonCardWithdrawalAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
			mDbManager.open();

			//결제 내역 로컬 DB에 저장
			mDbManager.insertQuery("approval_list", getInsertContentValue());
			mDbManager.close();

		}

		@Override
		protected void onPostExecute(Integer result) {

			// The local row is saved first because getInsertContentValue reads mTradeNumber before
			// the counter changes.
			vanApproval(1);

			SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(BixolonCardWithdrawalAct.this).edit();
			// Stores the next trade number; for example "5" becomes 6. mTradeNumber must be
			// numeric here.
			e.putInt("card_trade_number", Integer.parseInt(mTradeNumber) + 1);
			// commit writes synchronously, so the re-read on the next line sees the new value
			// before the activity finishes.
			e.commit();
			mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));
			finish();

		}

		private ContentValues getInsertContentValue() {

			ContentValues contentValues = new ContentValues();

			//결제일시
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
			dateFormat.format(new Date());

			// Licensee values come from preferences; empty ones fall back to the application
			// object and are committed, so later calls read them from preferences.
			String tmpLicenseeNumber 	= mPreferences.getString("business_registration_number", "");
			String tmpLicenseeName 		= mPreferences.getString("business_registration_Name", "");
			String tmpLicenseeOwer 		= mPreferences.getString("business_registration_Ceo", "");
			String tmpLicenseeAddress 	= mPreferences.getString("business_registration_Address", "");
			String tmpLicenseePhone 	= mPreferences.getString("business_registration_Tel", "");

			contentValues.put("trade_number", mTradeNumber);

			SharedPreferences.Editor e = mPreferences.edit();
			if(tmpLicenseeNumber.equals("")){
				e.putString("business_registration_number", mMyapp.getOfcSn());
				tmpLicenseeNumber = mMyapp.getOfcSn();
			}

			if(tmpLicenseeName.equals("")){
				e.putString("business_registration_Name", mMyapp.getOfcName());
				tmpLicenseeName =	mMyapp.getOfcName();
			}

			if(tmpLicenseeOwer.equals("")){
				e.putString("business_registration_Ceo", mMyapp.getOfcCeo());
				tmpLicenseeOwer = mMyapp.getOfcCeo();
			}

			if(tmpLicenseeAddress.equals("")){
				e.putString("business_registration_Address", mMyapp.getOfcAddr());
				tmpLicenseeAddress = mMyapp.getOfcAddr();
			}

			if(tmpLicenseePhone.equals("")){
				e.putString("business_registration_Tel", mMyapp.getOfcTel());
				tmpLicenseePhone =mMyapp.getOfcTel();
			}
			e.commit();

			// Same YYMMDDhhmmss split as in onCreate; index 10 must hold at least 12 characters.
			String sYear  = mBxResult[10].substring(0, 2);
			String sMonth = mBxResult[10].substring(2, 4);
			String sDay   = mBxResult[10].substring(4, 6);
			String sTime  = mBxResult[10].substring(6, 8);
			String sMinute= mBxResult[10].substring(8, 10);
			String sSecond= mBxResult[10].substring(10, 12);

			String SyymmddHHMMss =
					new StringBuilder("20").append(sYear).append("-").append(sMonth).append("-").append(sDay)
							.append(" ").append(sTime).append(":").append(sMinute).append(":").append(sSecond).toString();

			contentValues.put("licensee_name", tmpLicenseeName);//사업자명칭
			contentValues.put("licensee_number", tmpLicenseeNumber);//사업자번호
			contentValues.put("licensee_owner", tmpLicenseeOwer);//사업자대표명
			contentValues.put("licensee_address", tmpLicenseeAddress);//사업자주소
			contentValues.put("licensee_phone", tmpLicenseePhone);//사업자전화번호
			// Every row saved here is labelled as a credit-card cancellation.
			contentValues.put("trade_type", "신용카드취소");//거래구분
			contentValues.put("card_name", mBxResult[18]);//카드사명
			contentValues.put("card_number", mBxResult[24]);//카드번호
			contentValues.put("installment", mBxResult[23]);//할부개월
			contentValues.put("auth_number", mBxResult[14]);//승인번호
			contentValues.put("auth_date", SyymmddHHMMss);//승인일자
			contentValues.put("card_comp", mBxResult[20]);//발생카드매입사명
			// The cancel flag column holds the approval number.
			contentValues.put("cancel_flag", mBxResult[14]);//취소 플래그
			contentValues.put("auth_sum", mBxResult[22]);//승인금액
			contentValues.put("franchise_number", mBxResult[16]);//가맹점번호
			// Stores 0 for duty-free and 1 for taxable, the inverse of the check in
			// getListItemFromLocalDB.
			contentValues.put("tax_mode", mIsDutyFree ? 0 : 1);//과세구분 0-면세 1-과세

			return contentValues;

		}

	}
	
}
