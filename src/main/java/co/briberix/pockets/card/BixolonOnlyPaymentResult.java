package co.briberix.pockets.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BixolonOnlyPaymentResult extends Activity{
	private MyApp mMyapp;
	private SharedPreferences mPreferences;
	/**
	 * Result fields from the external app, split on ';'. Most of the class reads them by fixed
	 * index, so the array must hold at least 25 entries whenever a fresh result is processed.
	 */
	private String[] mBxResult;
	private Dialog mDialog;
	
	/**
	 * Decides how the receipt splits the total: 0 prints the whole amount as supply with zero VAT,
	 * and 1 splits out 10% VAT. It stays 1 for fresh results and is only reloaded from tax_mode in
	 * list mode.
	 */
	private Integer mTaxMode = 1;
	private String mRecvGb, mStatus = "";
	private String mTradeType, mInstallment, mSum, mAuthNumber, mAuthDate, mCompName, mCardNumber;
	private String mDspAuthDate;
	private Boolean mIsDutyFree;
	private String mLicenseeName, mLicenseeNumber, mLicenseeOwner, mLicenseeAddress, mLicenseePhone;
	private String mCardName, mFranchiseNum, mPurchaseName, mCancelFlag;
	private String mTradeNumber;
	private String mReceiptNo;
	private boolean mReissue;
	private Button btnCancel;
	
	/**
	 * Ends up as the terminal ID in the cancel request; onCreate's read of "card_device_id"
	 * replaces the value initVariable loads.
	 */
	private String mCardDeviceId = "";
	
	private TextView et_Response1;
	private TextView et_Response2;
	private TextView et_Response3;
	private TextView et_Response4;
	private TextView et_Response5;
	private TextView et_Response6;
	private TextView et_Response7;
	private TextView et_Response8;

	/**
	 * Both logo paths stay empty here and are passed as-is into the print request's top and bottom
	 * logo entries.
	 */
	private String TOP_LOGO_IMAGE_PATH = "";
	private String BOTTOM_LOGO_IMAGE_PATH = "";
	private String strPathBackground = "";
	@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

		// Must run before anything reads mPreferences, because it is the only place that field is
		// assigned.
		initVariable();
		Intent intent = getIntent();
		setContentView(R.layout.bixolon_result);
		initViews();
		// Overrides the device id initVariable took from "pg_card_device_kind_name"; the cancel
		// request uses this later value.
		mCardDeviceId = mPreferences.getString("card_device_id", "");
		mReceiptNo = intent.getStringExtra("receiptno");
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bixolon_result);

		// Reprint path: a row chosen from the saved list supplies every field, and no remote save
		// is started.
		if(intent.getBooleanExtra("list", false)){
			getListItemFromLocalDB();
		} else {
			if (intent.getData() != null) {

				Uri uri = intent.getData();
				String qryString = uri.getQuery();
				try {

					// The whole query string is parsed as one JSON object; receivedIntentData then
					// pulls out the payment text to split.
					JSONObject jObj = new JSONObject(qryString);
					// BIXOLON 앱이 돌려준 결제 결과는 ';'로 구분된 필드들
					mBxResult = receivedIntentData(jObj).split(";");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if( mBxResult.length > 1 ){
				// Field 12 is trimmed because it is also shown in the error toast below.
				mTradeType 		 = mBxResult[12].trim();
				mInstallment	 = mBxResult[23];
				mSum		 	 = mBxResult[22];
				mAuthNumber		 = mBxResult[14];
				mAuthDate		 = mBxResult[10];

				mCompName		 = mBxResult[20];
				mLicenseeNumber	 = mPreferences.getString("business_registration_number", "");
				mCardNumber		 = mBxResult[24];
				mLicenseeOwner	 = mPreferences.getString("business_registration_Ceo", "");

				String auth_date = mBxResult[10];
				// Turns the 12-digit "yyMMddHHmmss" value in field 10 into a display date, e.g.
				// "230415093012" becomes "2023-04-15 09:30:12". The field must have at least 12
				// characters or substring throws.
				mDspAuthDate = "20" + auth_date.substring(0, 2) + "-" +
						auth_date.substring(2, 4) + "-" +
						auth_date.substring(4, 6) + " " +
						auth_date.substring(6, 8) + ":" +
						auth_date.substring(8, 10) + ":" +
						auth_date.substring(10, 12);
				// Fresh results are always saved as taxed; getInsertContentValue turns false into
				// tax_mode 1.
				mIsDutyFree		 = false;
				mCardName		 = mBxResult[17];
				mFranchiseNum	 = mBxResult[16];
				mPurchaseName	 = mBxResult[20];
				// Only message type "0210" counts as a payment; any other value is treated as a
				// cancellation, which also hides the cancel button and signs receipt amounts with
				// '-'.
				mCardType 	     = mBxResult[2].equals("0210") ? "신용카드결제":"신용카드취소";
				mPayType         = mBxResult[2].equals("0210") ? "0":"1";
				// Blank for payments and the approval number for cancels; it is stored as
				// cancel_flag, which getListItemFromLocalDB later reads back to tell the two
				// apart.
				mAuthNum         = mBxResult[2].equals("0210") ? "":mBxResult[14];
				// An "X" in field 7 marks a failed transaction: the screen reports field 12 and
				// closes before anything is saved or shown.
				if (mBxResult[7].equals("X")) {
					Toast.makeText(BixolonOnlyPaymentResult.this,  "[" + mBxResult[12].trim() + "] "
							+ "오류가 발생하여" + " " + "처리가 되지 않았습니다." ,1).show();
					finish();
					return;
				}
				// Saving runs only after the failure check, so failed transactions never reach the
				// remote tables or the local list.
				new TaskBxDataSave().execute();

			}

		}

		// Closes the screen when a fresh result produced no usable fields; otherwise, including
		// list mode, the result view is filled.
		if(!intent.getBooleanExtra("list", false) && mBxResult.length <= 1){
			finish();
		} else {
			Button btnPrint = (Button) findViewById(R.id.approval_result_print);;
			btnPrint.setOnClickListener(printClick);

			// A cancel can only be started from a payment record; "0" is set for payments both
			// here and in getListItemFromLocalDB.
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
			// Parsing to int and back removes leading zeros before comma grouping, e.g. "0010000"
			// shows as "10,000원".
			et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
		}

	}

	/**
	 * Builds the text onCreate splits. "Contents.resultContents" holds a JSON string whose
	 * "Attributes.resultOfResponseInPayment" becomes the start of the result, followed by a
	 * newline. The connection result from "Contents.config", if present, is appended after it. On
	 * a JSON error the text gathered so far is returned, and an empty string when nothing matched.
	 * The trailing newline stays attached to the last split field.
	 */
	private String receivedIntentData(JSONObject jObj) {
		String RdData = "";
		JSONObject dataJson;
		try {
			if (!jObj.isNull("Contents.resultContents")) {
				RdData = RdData +
						jObj.getString("Contents.resultContents");
				dataJson = new JSONObject(RdData);
				RdData = dataJson.getString("Attributes.resultOfResponseInPayment") + "\n";
			}

			if (!jObj.isNull("Contents.config")) {
				dataJson = new JSONObject(jObj.getString("Contents.config"));
				if (!dataJson.isNull("Attributes.resultOfConnection")) {
					RdData = RdData + dataJson.getString("Attributes.resultOfConnection") + "\n";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return RdData;
	}
	
	/**
	 * Groups digits in threes after removing existing commas, e.g. "1234567" gives "1,234,567". An
	 * empty input returns "", and any non-numeric text throws NumberFormatException from
	 * Long.parseLong.
	 */
	private String makeStringComma(String str) {
		
		str=str.replaceAll(",","");
		if (str.length()==0) return "";
		long value = Long.parseLong(str);
		DecimalFormat df = new DecimalFormat("###,###");
		
		return df.format(value);
	}

	  /**
	   * Loads the shared preferences and the licensee details from them; fresh results print
	   * these, while list mode replaces them with the values stored in the row.
	   */
	  private void initVariable() {
			mMyapp = (MyApp) getApplication();
			mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
			mLicenseeName = mPreferences.getString("business_registration_Name", "");
			mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
			mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
			mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
			mLicenseeNumber = mPreferences.getString("business_registration_number", "");
			mCardDeviceId = mPreferences.getString("pg_card_device_kind_name", "");
		}
	  
		/**
		 * Binds the eight result TextViews, in the order onCreate fills them: date, owner,
		 * business number, trade number, card number, installment, approval number and sum.
		 */
		private void initViews() {
			et_Response1 =  (TextView)  findViewById(R.id.approval_result_auth_date);
			et_Response2 =  (TextView)  findViewById(R.id.approval_result_licensee_name);
			et_Response3 =  (TextView)  findViewById(R.id.approval_result_licensee_number);
			et_Response4 =  (TextView)  findViewById(R.id.approval_result_trade_number);
			et_Response5 =  (TextView)  findViewById(R.id.approval_result_card_number);
			et_Response6 =  (TextView)  findViewById(R.id.approval_result_installment);		
			et_Response7 =  (TextView)  findViewById(R.id.approval_result_auth_number);
			et_Response8 =  (TextView)  findViewById(R.id.approval_result_sum);	
			btnCancel = (Button) findViewById(R.id.approval_result_cancel);
		}
		
		/**
		 * Dispatches by view id: the cancel button starts prePayCancel and the close button
		 * finishes the screen.
		 */
		public void mOnClick(View v) {
			switch( v.getId() ) {
			case R.id.approval_result_cancel:
				prePayCancel();
				break;	
			case R.id.approval_result_close:
				finish();
				break;
			default:
				break;
			}		
	    }
	
		public void onButtonClicked(View v) {
		    switch(v.getId()) {
		    case R.id.approval_result_back:
		    	finish();
		        break;
		    }
		}

		/**
		 * Produces a single-quoted SQL literal by doubling backslashes and single quotes, e.g.
		 * it's becomes 'it''s'. String.valueOf turns a null value into the text null inside
		 * quotes.
		 */
		private static String quoteSql(String value) {
			return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
		}

		/**
		 * Keeps only Hangul syllables, ASCII letters, digits and whitespace, then removes spaces.
		 * For example "2023-04-15 09:30:12" becomes "20230415093012", which getListItemFromLocalDB
		 * shortens to the 12-digit yyMMddHHmmss form.
		 */
		public static String StringReplace(String str){
		    String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
		      str = str.replaceAll(match, "");
		      str = str.replaceAll(" ", "");
		      str = str.replace(" ", "");
		      return str;
		 }

		/**
		 * Saves a fresh result. The network work runs off the UI thread in doInBackground, and the
		 * local SQLite row and the trade-number increment follow in onPostExecute.
		 */
		private class TaskBxDataSave extends AsyncTask<Void, Void, Integer> {
		   private DBManager mDbManager;	
		   private String mCardCompanyCode = "";   
		   private final int ERR_ENCRYPT_SIGN = 0;
		   private final int ERR_HASHTABLE = 1;
		   private final int ERR_RESULT_PARSE = 2;
		   private final int ERR_INSERT_VANOUT = 3;
		   private final int ERR_INSERT_CRCARDS = 4;
		   private final int ERR_UPDATE_CRCARDS = 5;
		   private int mErrNum = -1;

			@Override
			protected void onPreExecute() {
			}
			

			/**
			 * Order matters here: the log post and vanindata insert come first, because
			 * makeInsertVanoutQuery reads MAX(code) from vanindata, which that insert can change.
			 * Only a vanoutdata reply not starting with "[ok]" is recorded in mErrNum; the
			 * returned value is always 1.
			 */
			@Override
			protected Integer doInBackground(Void... params) {
				int nRet = 1;
				increaseTradeNumber();
				insertVanLog();

				WebUtil.getSqlExec(makeInsertVaninQuery());
				String sql = WebUtil.getSqlExec(makeInsertVanoutQuery());

				if (!sql.startsWith("[ok]")) {
					mErrNum = ERR_INSERT_VANOUT;
				}

				return nRet;
			}
			private boolean existCardCompany() {
				if (mMyapp.getCreditCards() == null) return false;
				boolean exist = false;
				for (int i = 0; i < mMyapp.getCreditCards().length; i++) {
					if (mMyapp.getCreditCards()[i].contains(mBxResult[19])) {
						mCardCompanyCode = mMyapp.getCreditCards()[i].substring(
								mMyapp.getCreditCards()[i].indexOf("[") + 1,
								mMyapp.getCreditCards()[i].indexOf("]"));
						exist = true;
					}
				}

				return exist;
			}

			private String makeInsertCrcardQuery() {
				try {
					JSONArray array = WebUtil.getJSArraySQL("SELECT MAX(code) FROM crcard");
					mCardCompanyCode = Integer.toString(Integer.parseInt(array.getJSONObject(0).  
											getString("MAX(code)")) + 1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return "INSERT INTO crcard (code, name) VALUES (" +
						quoteSql(mBxResult[19]) + ", " + quoteSql(mBxResult[20]) + ");";
			}
			
			private boolean updateCreditCards() { 
				JSONArray jArray = WebUtil.getJSArraySQL("SELECT code, name FROM crcard WHERE hidden=0 ORDER BY name");
				String[] creditCards = new String[jArray.length()];
				for (int i = 0; i < jArray.length(); i++) {
					try {
						creditCards[i] = "[" + jArray.getJSONObject(i).getString("code") + "] "
											+ jArray.getJSONObject(i).getString("name");
					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}
				}
				mMyapp.setCreditCards(creditCards);;
				return true;
			}
			/**
			 * Posts the approval number (field 14) and field 0 to the remote log endpoint; the
			 * response is ignored.
			 */
			private void insertVanLog() {
				ArrayList<NameValuePair> nameValuePairs = new  ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("dpt_no", ""));
				nameValuePairs.add(new BasicNameValuePair("appv_no",mBxResult[14]));
				nameValuePairs.add(new BasicNameValuePair("appv_type", mBxResult[0]));
				nameValuePairs.add(new BasicNameValuePair("app_code", "088"));
				String url = "http://service.example/manage/vanLogProcess.php";
				WebUtil.getResposeToString(url, nameValuePairs);
			}
			
			/**
			 * Builds the vanoutdata insert. agreeweek takes the current MAX(code) of vanindata,
			 * and stays "" if that lookup fails to parse. The office code is inserted unquoted,
			 * and the trade number is placed in both fcode and tradeno.
			 */
			private String makeInsertVanoutQuery(){
				String query = null, agreeweek = "";

				try {
					JSONArray array = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata");
					agreeweek = array.getJSONObject(0).getString("MAX(code)");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				query = "INSERT INTO vanoutdata (ocode, fcode, response, agreedate, agreeweek, agreeno, outcom, memno, memcom, "
						+ "tradeno, dealdate, dealtime) VALUES ("
						+ mMyapp.getOfcCodeStr()
						+ " , '"
						+ mTradeNumber
						+ "', " 
						+ quoteSql(mBxResult[8])
						+ ", "
						+ quoteSql(mBxResult[10])
						+ ", '"
						+ agreeweek
						+ "', "
						+ quoteSql(mBxResult[14])
						+ ", "
						+ quoteSql(mBxResult[18])
						+ ", "
						+ quoteSql(mBxResult[16])
						+ ", "
						+ quoteSql(mBxResult[20])
						+ ", '"
						+ mTradeNumber
						+ "', DATE_FORMAT(NOW(), '%Y-%m-%d'), "
						+ "DATE_FORMAT(NOW(), '%H:%i:%s'))";
				
				return query;				
			}
			
			/**
			 * Builds the vanindata insert from the card number (field 24), amount (22),
			 * installment (23), approval number (14) and approval date (10). cashcard carries
			 * mPayType, so payments store "0" and cancels "1". The deal date and time come from
			 * the database server's NOW().
			 */
			private String makeInsertVaninQuery() {
				String query = null;

				query = "INSERT INTO vanindata (ocode, fcode, cashcard, sno, danno, cardgu, cardno, yearmon, price, allot, agreeno, agreedate, dealdate, dealtime) VALUES ("
						+ mMyapp.getOfcCodeStr() + " , '"
						+ mTradeNumber + "', '"
						+ mPayType + "', '', '', "
						+ "'A', "
						+ quoteSql(mBxResult[24])
						+ ", '', "
						+ " "
						+ quoteSql(mBxResult[22])
						+ " , "
						+ quoteSql(mBxResult[23])
						+ ", "
						+ quoteSql(mBxResult[14])
						+ ", "
						+ quoteSql(mBxResult[10])
						+ ", DATE_FORMAT(NOW(), '%Y-%m-%d'),"
						+ "DATE_FORMAT(NOW(), '%H:%i:%s'))";

				return query;
			}
			
			private void increaseTradeNumber(){
			}
			
			/**
			 * Opens the local database only for this one insert into approval_list and closes it
			 * right after. The argument is not used.
			 */
			private void vanApproval(int cardCompany) {
				mDbManager = new DBManager(BixolonOnlyPaymentResult.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
				mDbManager.open();
				mDbManager.insertQuery("approval_list", getInsertContentValue());
				mDbManager.close();
			}
			
			/**
			 * Runs on the UI thread after the remote inserts. The local row keeps the current
			 * trade number, and the counter is then stored as that number plus one, e.g. a row
			 * saved with "5" leaves card_trade_number at 6.
			 */
			@Override
			protected void onPostExecute(Integer nRet) {
				vanApproval(1);
				
				SharedPreferences prefEdit = PreferenceManager.getDefaultSharedPreferences(BixolonOnlyPaymentResult.this);
				SharedPreferences.Editor edit = prefEdit.edit();
				edit.putInt("card_trade_number", Integer.parseInt(mTradeNumber) + 1);
				edit.commit();
				mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));
			}
			
			/**
			 * Builds the approval_list row that getListItemFromLocalDB reads back for reprints.
			 * Any blank licensee preference is filled from MyApp's office data and committed, so
			 * later screens see the filled values. auth_date is stored already formatted as
			 * "yyyy-MM-dd HH:mm:ss".
			 */
			private ContentValues getInsertContentValue() {
				ContentValues values = new ContentValues();
				
				SimpleDateFormat yyyy_mm_dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
				String requestDate = yyyy_mm_dd.format(new Date());
				
				String licenseeNumber = mPreferences.getString("business_registration_number", "");
				String licenseeName = mPreferences.getString("business_registration_Name", "");
				String licenseeOwner = mPreferences.getString("business_registration_Ceo", "");
				String licenseeAddress = mPreferences.getString("business_registration_Address", "");
				String licenseePhone = mPreferences.getString("business_registration_Tel", "");

				values.put("trade_number", mTradeNumber);
				SharedPreferences.Editor edit = mPreferences.edit();
				if(licenseeNumber.equals("")){
					edit.putString("business_registration_number",mMyapp.getOfcSn());
					licenseeNumber = mMyapp.getOfcSn();
				}
				if(licenseeName.equals("")){
					edit.putString("business_registration_Name",mMyapp.getOfcName());
					licenseeName = mMyapp.getOfcName();
				}
				if(licenseeOwner.equals("")){
					edit.putString("business_registration_Ceo",mMyapp.getOfcCeo());
					licenseeOwner = mMyapp.getOfcCeo();
				}
				if(licenseeAddress.equals("")){
					edit.putString("business_registration_Address",mMyapp.getOfcAddr());
					licenseeAddress = mMyapp.getOfcAddr();
				}
				if(licenseePhone.equals("")){
					edit.putString("business_registration_Tel",mMyapp.getOfcTel());
					licenseePhone = mMyapp.getOfcTel();
				}

				edit.commit();
				// Same 12-digit to "20yy-MM-dd HH:mm:ss" conversion as in onCreate; StringReplace
				// reverses it when the row is reloaded.
				String auth_date = mBxResult[10];
				String info_appv_date = "20" + auth_date.substring(0, 2) + "-" +
												auth_date.substring(2, 4) + "-" +
												auth_date.substring(4, 6) + " " +
												auth_date.substring(6, 8) + ":" +
												auth_date.substring(8, 10) + ":" +
												auth_date.substring(10, 12);
				values.put("licensee_name", licenseeName);
				values.put("licensee_number", licenseeNumber);
				values.put("licensee_owner", licenseeOwner);
				values.put("licensee_address", licenseeAddress);
				values.put("licensee_phone", licenseePhone);
				values.put("trade_type", mCardType);
				values.put("card_name", mBxResult[18]);
				values.put("card_number", mBxResult[24]);
				values.put("installment", mBxResult[23]);
				values.put("auth_number", mBxResult[14]);
				values.put("auth_date", info_appv_date);
				values.put("card_comp", mBxResult[20]);
				// Blank for payments and the approval number for cancels; getListItemFromLocalDB
				// rebuilds the card type and pay type from this column alone.
				values.put("cancel_flag", mAuthNum);
				values.put("auth_sum", mBxResult[22]);
				values.put("franchise_number", mBxResult[16]);
				values.put("tax_mode", mIsDutyFree ? 0 : 1);
				
				return values;
			}
		}

		/**
		 * Offers to install the external payment app. Confirming opens its store listing, and both
		 * buttons dismiss the dialog through mDialog, which printReceipt sets before showing it.
		 */
		private AlertDialog createDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("알림");
			builder.setMessage("BIXOLON앱을 설치하시겠습니까?");
			builder.setCancelable(true);

			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 마켓의 BIXOLON 앱 설치 페이지로 이동
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.bixolon.icpayksn"));
					startActivity(marketLaunch);
					setDismiss(mDialog);
				}
			});

			builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					setDismiss(mDialog);
				}
			});
			return builder.create();
		}

		/**
		 * Dismisses only a dialog that exists and is still showing, so either button can call it
		 * without checking first.
		 */
		private void setDismiss(Dialog dialog){
			if(dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}

	private final int REQUEST_ENABLE_BT = 1;
	/**
	 * Prints only when a Bluetooth adapter exists and is enabled. With no adapter the user is
	 * told, and with the adapter off the system is asked to turn it on instead.
	 */
	private View.OnClickListener printClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBluetoothAdapter == null) {
				Toast.makeText(BixolonOnlyPaymentResult.this, "블루투스를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();

			} else {
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} else {
					printReceipt();
				}
			}
		}
	};

	/**
	 * Checks for a launch intent of the external app's package first. Without one, the user is
	 * warned and offered the install dialog; otherwise printing goes ahead after a yes/no
	 * confirmation.
	 */
	private void printReceipt() {
		PackageManager pkgManager = getPackageManager ();
		Intent intent = pkgManager.getLaunchIntentForPackage ("com.bixolon.icpayksn");
		if ( intent == null) {
			Toast.makeText(BixolonOnlyPaymentResult.this, "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.", Toast.LENGTH_LONG).show();
			mDialog = createDialog();
			mDialog.show();
		} else {
		new AlertDialog.Builder(this)
				.setTitle("알림")
				.setMessage("영수증을 출력 하시겠습니까?")
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// makeBixolon launches the external app and finishes the screen itself;
						// the following finish repeats that on the same activity.
						makeBixolon(1);
						finish();
					}
				}).setNegativeButton("아니오", null).show();
		}
	}



	/**
	 * Issue time printed on the receipt header, in "yyyy.MM.dd HH:mm:ss" form.
	 */
	private String getNowDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);

		return df.format(new Date());
	}

	/**
	 * Set from the message type in onCreate or from cancel_flag in getListItemFromLocalDB.
	 * "신용카드결제" means payment and drives the receipt sign, "0" in mPayType shows the cancel button,
	 * and mAuthNum is the value stored as cancel_flag.
	 */
	private String mCardType = "", mPayType = "", mAuthNum = "";

	/**
	 * Builds the print request as one JSON object. Numbered "Contents.printText(n)" entries run
	 * from 1 to 10 for the title, header, supplier block, card slip, total, tax split and footer.
	 * Logo entries and "Contents.doInclude" print options follow. On a JSONException nothing is
	 * launched and the screen stays open.
	 */
	private void makeBixolon(int pageNum) {
			JSONObject rootObject = new JSONObject();


			JSONObject config;
			config = new JSONObject();
		try {
			config.put("Attributes.printerMacAddress", mPreferences.getString("bx_mac_address", ""));
			rootObject.put("Contents.config", config);

			JSONObject resultContents = new JSONObject();
			resultContents.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
			rootObject.put("Contents.resultContents", resultContents);

		    JSONObject data;
	        // createTextContext arguments are text, alignment (0 left, 1 center), bold, underline,
	        // font size and print delay; only the title is underlined.
	        data = createTextContext("영  수  증\n\n", 1, true, true, 2, 0);
            rootObject.put("Contents.printText(" + 1 + ")", data);

        	data = createTextContext("발행일시: "+getNowDate() + "\r\n" +
        			"================================\r\n",
        			0, false, false, 1, 0);
        	rootObject.put("Contents.printText(" + 2 + ")", data);

        	data = createTextContext("공 급 자\n", 1, false, false, 2, 0);
        	rootObject.put("Contents.printText(" + 3 + ")", data);

        	data = createTextContext("--------------------------------\r\n", 0, false, false, 1, 0);
        	rootObject.put("Contents.printText(" + 4 + ")", data);


			// The owner, address and phone lines are left out when blank; trade number, name and
			// business number always print.
			String fName = "거래번호: " + mTradeNumber + "\r\n";
			fName += "공 급 자: " + mLicenseeName + "\r\n";
			fName += "사업자NO: " + mLicenseeNumber + "\r\n";
			fName += (!mLicenseeOwner.equals("") ? "대 표 자: " + mLicenseeOwner + "\r\n" : "");
			fName += (!mLicenseeAddress.equals("") ? "주    소: " + mLicenseeAddress + "\r\n" : "");
			fName += (!mLicenseePhone.equals("") ? "연 락 처: " + mLicenseePhone + "\r\n" : "");
			fName += "================================\r\n";

        	data = createTextContext(fName,
        			0, false, false, 1, 0);
        	rootObject.put("Contents.printText(" + 5 + ")", data);

			data = createTextContext("CREDIT CARD SLIP\n", 1, true, false, 1, 0);
			rootObject.put("Contents.printText(" + 6 + ")", data);
			String caption = "--------------------------------\r\n" +
					"구    분: " + mCardType + "\n";
			caption = caption + ((!mCardName.equals("")) ? "카드종류: " + mCardName + "\n" : "");
			caption = caption + ((pageNum == 0) ? "카드번호: " + mCardNumber + "\n"  : "카드번호: " + mCardNumber + "\n");
			// "00" months prints the lump-sum label; any other value prints with the month suffix.
			// The approval date prints in its raw stored form, not the formatted display date.
			caption = caption + "할부개월: " + ((mInstallment.equals("00")) ? "일시불" : mInstallment + "개월") +
					"\n" + "승인번호: " + mAuthNumber + "\n" +
					"승인일시: " + mAuthDate + "\n";
			caption = caption + ((!mCompName.equals("")) ? "매 입 사: " + mCompName + "\n" : "");
			caption = caption + ((!mFranchiseNum.equals("")) ? "가맹점번호: " + mFranchiseNum + "\n" : "");

			caption = caption +
					"================================\r\n";

			data = createTextContext(caption, 0, false, false, 1, 0);
			rootObject.put("Contents.printText(" + 7 + ")", data);

			int sum = 0, supply = 0, vat = 0;
			// 취소 영수증은 금액에 '-' 부호를 붙인다
			String sign = (mCardType.equals("신용카드결제") ? "" : "-");
			String v_reprint = sign + makeStringComma(mSum);
			String c;

			// Right-aligns the amount in 11 columns after the label, e.g. "10,000" (6 characters)
			// gets 5 spaces and a cancel's "-10,000" gets 4. Longer amounts are printed without
			// padding.
			if (v_reprint.length() > 11) {
				c = "합계:" + v_reprint + "\n";
			} else {
				int j = 11 - v_reprint.length();
				String s = "합계:";
				for (int i = 0; i < j; i++) {
					s = s + " ";
				}
				c = s + v_reprint + "\n";
			}

			data = createTextContext(c, 0, false, false, 2, 0);
			rootObject.put("Contents.printText(" + 8 + ")", data);

        	caption="--------------------------------\r\n";
		    // mSum must be a plain integer apart from commas, since Integer.valueOf throws on
		    // anything else and the tax split depends on this value.
		    sum = Integer.valueOf(mSum.replace(",", "")); 

        	if (mTaxMode == 0) {
	        	caption = caption + 
	        			"공급가액:" 
	        			+ PrintUtil.NumPad((double) Double.valueOf(sign+String.valueOf(sum)), 22, 0) 
	        			+ "\n";
	        	caption = caption + "부 가 세:" 
	        			+ PrintUtil.NumPad((double) Double.valueOf(sign+String.valueOf(0)), 22, 0) 
	        			+ "\n";

        	} else if (mTaxMode == 1) {
        		sum = Integer.valueOf(mSum.replace(",", ""));
        		double SUP = (double) sum;

        		// 부가세 10% 포함 금액에서 공급가액을 역산
        		SUP = SUP / 1.1;
        		supply = (int) SUP; 
        		vat = Integer.valueOf(mSum.replace(",", "")) - supply; 

        		caption = caption + "공급가액:" 
	        			+ PrintUtil.NumPad((double) Double.valueOf(sign + String.valueOf(supply)), 22, 0) 
	        			+ "\n";
	        	caption = caption + "부 가 세:" 
	        			+ PrintUtil.NumPad((double) Double.valueOf(sign + String.valueOf(vat)), 22, 0) 
	        			+ "\n";

        	}

        	caption = caption +
        			"================================\r\n";
	
        	data = createTextContext(caption,
        			0, false, false, 1, 0);
        	rootObject.put("Contents.printText(" + 9 + ")", data);

 		    String tail = "";
 		    
 		    // The footer line depends on whether the amount is below 50000: below it prints the
 		    // no-signature note, otherwise the electronic-signature note.
 		    tail = (Integer.parseInt(mSum.replaceAll(",","0")) < 50000?
				   "5만원이하 무서명\n" : "전자서명함\n");
 		    tail = tail +
 				   "================================\r\n";

		    data = createTextContext(tail + "\n\n\n\n",
		    		0, false, false, 1, 0);
		    rootObject.put("Contents.printText(" + 10 + ")", data);

			data = new JSONObject();
			data.put("Attributes.contents", TOP_LOGO_IMAGE_PATH);
			data.put("Attributes.alignment", "left");
			rootObject.put("Contents.printTopLogo", data);

			data = new JSONObject();
			data.put("Attributes.contents", BOTTOM_LOGO_IMAGE_PATH);
			data.put("Attributes.alignment", "left");
			rootObject.put("Contents.printBottomLogo", data);

			// The request does not ask the external app to print a signature, card info or a
			// second copy.
			data = new JSONObject();
			data.put("Attributes.doPrintSign", "NO");
			data.put("Attributes.doPrintCardInfo", "NO");
			data.put("Attributes.doPrintIfPaymentFail", "YES");

			data.put("Attributes.doPrintTwoCopies", "NO");
			data.put("Attributes.DelayTimesForNextCopies", "1");

			rootObject.put("Contents.doInclude", data);


			String url = "paymentApp://?" + rootObject.toString();

			BixolonOnlyPaymentResult sourceClass = this;

			Intent intent = new Intent(sourceClass.getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn"));

			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			sourceClass.startActivityForResult(intent,  100);
			finish();
		} catch (JSONException e) {
		}
   } 
	

	private String defineSendData() {
		JSONObject rootObject = new JSONObject();
		try {
			JSONObject mode = new JSONObject();
			mode.put("Attributes.test", "false");
			rootObject.put("Contents.mode", mode);

			JSONObject config = new JSONObject();
			config.put("Attributes.printerMacAddress", mPreferences.getString("bx_mac_address", ""));
			// createFileBackgroundImage returns null when writing fails, and JSONObject.put with a
			// null value leaves this key out of the request.
			config.put("Attributes.pathOfactionbarBackground", createFileBackgroundImage());
			config.put("Attribute.freeFromRestrictionApp", getApplicationContext().getPackageName());
			rootObject.put("Contents.config", config);

			JSONObject resultContents = new JSONObject();
			resultContents.put("Attributes.resultForUTI", "only_payment_result://");
			resultContents.put("Attributes.resultForPakageName", "co.briberix.jego3s.card");
			rootObject.put("Contents.resultContents", resultContents);

			JSONObject paymentCredit = new JSONObject();
			paymentCredit.put("Attributes.terminalID", mCardDeviceId);
			paymentCredit.put("Attributes.businessNumber", mLicenseeNumber);
			paymentCredit.put("Attributes.digitalSign", "NO");
			paymentCredit.put("Attributes.approvalNo", mAuthNumber);
			paymentCredit.put("Attributes.dateOfPayment", mAuthDate.substring(0, 6));
			paymentCredit.put("Attributes.amount", mSum);
			// VAT for the cancel comes from getVatValue, which rounds, so it can differ by one
			// from the truncated VAT printed on the receipt.
			paymentCredit.put("Attributes.VAT", getVatValue(mSum));
			paymentCredit.put("Attributes.vantr", "");
			paymentCredit.put("Attributes.instrummentPlan", mInstallment);
			paymentCredit.put("Attributes.telegramNumber", "");
			paymentCredit.put("Attributes.businessInfo", "");
			rootObject.put("Contents.paymentCreditCancel", paymentCredit);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootObject.toString();
	}

    /**
     * Returns the VAT share of a 10%-inclusive amount: the amount divided by 1.1 gives the supply,
     * rounded to the nearest won, and the remainder is VAT. For example, 10000 gives 9090.909…,
     * rounded to 9091, so the VAT is 909. The amount must be a plain integer string.
     */
    private String getVatValue(String p_DealMoney){
    	int nTaxRate = Integer.parseInt("10");
    	double dblVatMoney;
    	double dblDealMoney = Double.parseDouble(p_DealMoney);        
        dblVatMoney = (dblDealMoney/((double)nTaxRate/100 + 1));
        
        return Integer.toString(Integer.parseInt(p_DealMoney) -
        		(int) Math.round(dblVatMoney));
    }
	
	/**
	 * Writes the bitmap drawable as a full-quality PNG at the root of external storage and returns
	 * its path. Any exception, including a drawable that is not a BitmapDrawable, returns null
	 * instead.
	 */
	@SuppressLint("SdCardPath")
	private String createFileBackgroundImage(){
		try {
			
			Drawable drawable = getResources().getDrawable(R.drawable.bixolon);
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			
			strPathBackground = Environment.getExternalStorageDirectory() + 
					"/" + "sample_background.png";
			File file = new File(strPathBackground);  
			OutputStream out = null;
			out = new FileOutputStream(file);  
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			strPathBackground = null;
		}
		
		return strPathBackground;    		
	}
	
	/**
	 * Wraps one block of receipt text with its print attributes. Alignment indexes "left",
	 * "center" and "right", and any value above 2 is clamped to "right". Flags are sent as
	 * "YES"/"NO", and size and delay as decimal strings.
	 */
	private JSONObject createTextContext (String contents, int align, boolean isBold, 
			boolean isUnderline, int txtSize, int delayPrint) {
		
		String strAlign[] = {"left", "center", "right", null};

		if( align > 2 ) align = 2;
		
		JSONObject data = new JSONObject();
		
		try {
		
			data.put("Attributes.contents", contents);
			data.put("Attributes.alignment", strAlign[align]);

			data.put("Attributes.isBold", (isBold) ? "YES" : "NO");
			data.put("Attributes.isUnderline", (isUnderline) ? "YES" : "NO");

			data.put("Attributes.fontSize", Integer.toString(txtSize));
			if( delayPrint >= 0) {
				data.put("Attributes.delayPrint", Integer.toString(delayPrint));
			} else {
				data.put("Attributes.delayPrint", "-" + Integer.toString(delayPrint));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return data;
		
	}

	/**
	 * Sends the cancel request built by defineSendData to the external app's launcher intent, then
	 * finishes. The cancel outcome comes back through the result URI named in the request, not to
	 * this screen.
	 */
	private void prePayCancel() {

		String url = "paymentApp://?" + defineSendData();

		BixolonOnlyPaymentResult sourceClass = this;

		Intent intent = new Intent(sourceClass.getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn"));
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sourceClass.startActivityForResult(intent,  100);
		finish();
	}

	/**
	 * Reloads one saved approval for the list view, matching both the approval number and the
	 * trade number passed as extras. Both values are escaped with sqlEscapeString. Anything other
	 * than exactly one row shows an error and returns false without setting the display fields.
	 */
	private boolean getListItemFromLocalDB() {
		String info_appv_no = getIntent().getStringExtra("auth_number");
		mTradeNumber = getIntent().getStringExtra("trade_number");
		mReissue = getIntent().getBooleanExtra("reissue", false);

		DBManager dbManager;
		String query = "SELECT * FROM approval_list "
				+ "WHERE (auth_number = " + DatabaseUtils.sqlEscapeString(String.valueOf(info_appv_no)) + " ) "
				+ "AND (trade_number = " + DatabaseUtils.sqlEscapeString(String.valueOf(mTradeNumber)) + " )";

		dbManager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
		dbManager.open();
		Cursor c = dbManager.selectQuery(query);
		if ( c.getCount() != 1 ) {
			Toast.makeText(this,  "데이터 베이스에서 정보를 불러올수가 없습니다.", Toast.LENGTH_LONG).show();
			c.close();
			dbManager.close();
			return false;
		}
		c.moveToFirst();

		MyApp mMyapp = (MyApp) getApplication();
		mTradeType = c.getString(c.getColumnIndex("trade_type"));
		mLicenseeName = c.getString(c.getColumnIndex("licensee_name"));
		mLicenseeNumber = c.getString(c.getColumnIndex("licensee_number"));
		mLicenseeOwner = c.getString(c.getColumnIndex("licensee_owner"));
		mLicenseeAddress = c.getString(c.getColumnIndex("licensee_address"));
		mLicenseePhone = c.getString(c.getColumnIndex("licensee_phone"));
		// tax_mode "0" marks a duty-free record and loads mTaxMode as 0, so the receipt prints the
		// whole amount as supply with zero VAT.
		mIsDutyFree = c.getString(c.getColumnIndex("tax_mode")).equals("0") ? true : false;
		mReceiptNo = c.getString(c.getColumnIndex("card_number"));

		SharedPreferences prefEdit = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefEdit.edit();
		// Blank licensee values from the row are replaced with the office data held by MyApp
		// before display and printing.
		if(mLicenseeNumber.equals("")){
			edit.putString("business_registration_number",mMyapp.getOfcSn());
			mLicenseeNumber = mMyapp.getOfcSn();
		}
		if(mLicenseeName.equals("")){
			edit.putString("business_registration_Name",mMyapp.getOfcName());
			mLicenseeName = mMyapp.getOfcName();
		}
		if(mLicenseeOwner.equals("")){
			edit.putString("business_registration_Ceo",mMyapp.getOfcCeo());
			mLicenseeOwner = mMyapp.getOfcCeo();
		}
		if(mLicenseeAddress.equals("")){
			edit.putString("business_registration_Address",mMyapp.getOfcAddr());
			mLicenseeAddress = mMyapp.getOfcAddr();
		}
		if(mLicenseePhone.equals("")){
			edit.putString("business_registration_Tel",mMyapp.getOfcTel());
			mLicenseePhone = mMyapp.getOfcTel();
		}

		mCardName = c.getString(c.getColumnIndex("card_name"));
		mCardNumber = c.getString(c.getColumnIndex("card_number"));
		mInstallment = c.getString (c.getColumnIndex("installment"));
		mAuthNumber = c.getString(c.getColumnIndex("auth_number"));
		// Rebuilds the 12-digit yyMMddHHmmss form from the stored "yyyy-MM-dd HH:mm:ss" text,
		// because the cancel request takes its first six characters; the display keeps the stored
		// form.
		mAuthDate = StringReplace(c.getString(c.getColumnIndex("auth_date"))).substring(2);
		mDspAuthDate = c.getString(c.getColumnIndex("auth_date"));
		mCompName = c.getString(c.getColumnIndex("card_comp"));
		mCancelFlag = c.getString(c.getColumnIndex("cancel_flag"));
		mSum = c.getString(c.getColumnIndex("auth_sum"));
		mTradeNumber = c.getString(c.getColumnIndex("trade_number"));
		mPurchaseName = c.getString(c.getColumnIndex("card_comp"));
		mFranchiseNum = c.getString(c.getColumnIndex("franchise_number"));
		mTaxMode	  = c.getInt(c.getColumnIndex("tax_mode"));
		// Records saved as payments have an empty cancel_flag, so an empty value restores
		// "payment" and pay type "0", and anything else restores a cancellation.
		mCardType 	  = c.getString(c.getColumnIndex("cancel_flag")).equals("") ? "신용카드결제":"신용카드취소";
		mPayType 	  = c.getString(c.getColumnIndex("cancel_flag")).equals("") ? "0":"1";

		c.close();
		dbManager.close();
		
		return true;
	}
}
