/*
 * Takes a card sale amount, splits it into supply amount and tax, and sends an approval request to
 * an external card-payment app through startActivityForResult. When the approval comes back, a
 * background task writes it to the remote vanindata and vanoutdata tables through WebUtil. The
 * task then stores a row in the local approval_list table and either hands the result back to the
 * caller or opens KscicResultAct. calTax keeps mAmount, mTax and mTotAmount in step with the
 * amount field, and mHashResult carries the reader's reply from onActivityResult into the task.
 * onCreate must run initVariable before initGetIntent, because setting the amount text fires the
 * watcher, which calls calTax, which needs mMyapp.
 */
package co.briberix.pockets.card;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;
import co.briberix.pockets.db.DBInfo;
import co.briberix.pockets.db.DBManager;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class KscicCardPaymentAct extends Activity {

	private MyApp mMyapp;
	private LinearLayout mBalnLayout;
	private RadioButton mRbtnDuty;
	private RadioButton mRbtnDutyFree;
	private RadioButton mRbtnBalnDuty;
	private RadioButton mRbtnBalnDutyFree;
	/**
	 * Set by the balance radio buttons; nothing else in this class reads it.
	 */
	private Boolean mIsBalnDutyFree = false;
	/**
	 * When false, calTax treats the entered amount as tax-inclusive; it is also stored as tax_mode
	 * (1 taxed, 0 duty free).
	 */
	private Boolean mIsDutyFree = false;
	private EditText mEdtAmt; // 승인금액
	private EditText mEdtTax; // 세액
	private EditText mEdtMonth; // 할부개월
	private EditText mEdtBalnAmt; // 취소승인금액
	private EditText mEdtBalnTax; // 취소승인세액
	private Button mBtnCredit; // 승인버튼

	private SharedPreferences mPreferences;
	/**
	 * String form of the card_trade_number preference, default 1; sent with the result, stored
	 * locally, then advanced by one in onPostExecute.
	 */
	private String mTradeNumber;
	private String mLicenseeName, mLicenseeNumber, mCompName, mLicenseeOwner,
			mLicenseeAddress, mLicenseePhone;

	/**
	 * mTax, mAmount and mTotAmount are plain digit strings without commas, recomputed by calTax
	 * whenever the amount or the tax mode changes.
	 */
	private String mTax = "";
	private String mAmount = "";
	/**
	 * Signature flag sent as SignTrans; onClick switches it to "S" once the supply amount reaches
	 * 50000, and nothing here sets it back to "N".
	 */
	private String mSign = "N";
	/**
	 * mDealidx starts as "0" in initVariable and is replaced by the dealidx extra only when
	 * process_state is 21.
	 */
	private String mDealidx, mTotAmount = "";

	private String mCardDeviceId = "";
	private String mStatus = "";
	private String mResultCardName = "", mResultCardCompany = "", mResultNotice1 = "", 
			mResultFranchiseID = "", mResultDate = "", mResultNumber = "";

	/**
	 * Reply map from the payment app; the background task and onPostExecute read CardNo, Authdate,
	 * AuthNum, PurchaseName, IssueCode and CardName from it.
	 */
	private HashMap<String, String> mHashResult; // 카드리더기로부터 받은 정보

	private boolean mIsLoaded = false;

	/**
	 * Taken from the launching intent (default 21); it decides whether the approval is returned
	 * with setResult or shown in a new KscicResultAct.
	 */
	private int mProcessState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kscic_card_payment);

		// Views first so the fields exist, then preferences and MyApp, then merchant fallbacks,
		// and last the intent, whose setText triggers calTax.
		initViews();
		initVariable();
		getValue();
		initGetIntent();

		mIsLoaded = true;
	}

	private void initGetIntent() {
		Intent intent = getIntent();

		// A missing extra is treated as 21, so the amount extra is then required.
		mProcessState = intent.getIntExtra("process_state", 21);

		// Example: payment_sum "12,345.6" loses its comma, parses to 12345.6 and rounds to
		// "12346"; the watcher then shows "12,346" and calTax overwrites mAmount with the supply
		// amount.
		if (mProcessState == 21) {
			// intent extra value string
			Double amount = Double.parseDouble(intent
					.getStringExtra("payment_sum").replaceAll(",", ""));
			mAmount = String.valueOf(Math.round(amount));
			mDealidx = intent.getStringExtra("dealidx");

			mEdtAmt.setText(mAmount);
			calTax();
		}
	}

	/**
	 * Adds thousands separators. "1234567" becomes "1,234,567", an empty or all-comma string
	 * becomes "", and anything else that is not digits makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private String makeStringComma(String str) {
		str = str.replace(",", "");
		if (str.length() == 0) {
			return "";
		}
		DecimalFormat df = new DecimalFormat("###,###");
		return df.format(Long.parseLong(str));
	}

	/**
	 * Loads the merchant fields and the reader device id from the default shared preferences;
	 * mMyapp must be set here before any calTax call.
	 */
	private void initVariable() {

		mTax = "0";
		mMyapp = (MyApp) this.getApplication();
		mDealidx = "0";
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The counter is stored as an int but kept as a string because it is concatenated into
		// queries and intent extras.
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number",
				1));

		mLicenseeName = mPreferences.getString("business_registration_Name", "");
		mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
		mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
		mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
		mLicenseeNumber = mPreferences.getString("business_registration_number", "");

		// Sent as DPTID in the approval request; an empty value goes out as zero bytes.
		mCardDeviceId = mPreferences.getString("card_device_id", "");

	}

	/**
	 * Reads the merchant fields and fills each blank one from MyApp's office data. It writes those
	 * fallbacks back to preferences, so getInsertContentValue later finds them already filled.
	 */
	private void getValue() {

		ContentValues values = new ContentValues();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.KOREA);
		Date to = new Date();
		String currentTime = format.format(to);
		/* 가맹점정보 */
		mLicenseeNumber = mPreferences.getString("business_registration_number", "");
		mCompName = mPreferences.getString("business_registration_Name", "");
		mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
		mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
		mLicenseePhone = mPreferences.getString("business_registration_Tel", "");

		values.put("trade_number", mTradeNumber);
		final SharedPreferences.Editor editor = mPreferences.edit();
		if (mLicenseeNumber.equals("")) {
			editor.putString("business_registration_number",
					mMyapp.getOfcSn());
			mLicenseeNumber = mMyapp.getOfcSn();
		}
		if (mCompName.equals("")) {
			editor.putString("business_registration_Name",
					mMyapp.getOfcName());
			mCompName = mMyapp.getOfcName();
		}
		if (mLicenseeOwner.equals("")) {
			editor.putString("business_registration_Ceo",
					mMyapp.getOfcCeo());
			mLicenseeOwner = mMyapp.getOfcCeo();
		}
		if (mLicenseeAddress.equals("")) {
			editor.putString("business_registration_Address",
					mMyapp.getOfcAddr());
			mLicenseeAddress = mMyapp.getOfcAddr();
		}
		if (mLicenseePhone.equals("")) {
			editor.putString("business_registration_Tel",
					mMyapp.getOfcTel());
			mLicenseePhone = mMyapp.getOfcTel();
		}
		// commit writes synchronously, so the fallbacks are in preferences before any approval
		// runs.
		editor.commit();
		/* 가맹점정보 */
	}

	private void initViews() {
		mBalnLayout = (LinearLayout) findViewById(R.id.layout_baln);
		mEdtAmt = (EditText) findViewById(R.id.card_payment_edittext_sum);
		mEdtAmt.addTextChangedListener(txtPriceWatcher);
		mEdtTax = (EditText) findViewById(R.id.card_payment_tax_edittext_sum);
		mEdtMonth = (EditText) findViewById(R.id.card_payment_edittext_month);
		// Installment defaults to "00", the same value the lump-sum button restores.
		mEdtMonth.setText("00");
		mEdtBalnAmt = (EditText) findViewById(R.id.card_payment_baln_edittext_sum);
		mEdtBalnTax = (EditText) findViewById(R.id.card_payment_baln_tax_edittext_sum);
		mBtnCredit = (Button) findViewById(R.id.card_payment_btn_next);
		mBtnCredit.setOnClickListener(bClickListener);
		mRbtnDuty = (RadioButton) findViewById(R.id.rbtn_duty);
		mRbtnDutyFree = (RadioButton) findViewById(R.id.rbtn_duty_free);
		mRbtnBalnDuty = (RadioButton) findViewById(R.id.rbtn_baln_duty);
		mRbtnBalnDutyFree = (RadioButton) findViewById(R.id.rbtn_baln_duty_free);
	}

	/**
	 * Reformats the amount with commas as the user types. The sum field holds the last formatted
	 * text so that the nested onTextChanged fired by setText sees an equal string and does not
	 * recurse.
	 */
	private TextWatcher txtPriceWatcher = new TextWatcher() {
		String sum = "";

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps the cursor at the end after the comma reformat changes the text length.
			mEdtAmt.setSelection(mEdtAmt.getText().length());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Example: typing "12345" gives "12,345", and the re-entrant call with "12,345" skips
			// this branch; calTax still runs on both passes.
			if (!s.toString().equals(sum)) {
				sum = makeStringComma(s.toString());
				mEdtAmt.setText(sum);
				Selection.setSelection(mEdtAmt.getText(), sum.length());
			}

			calTax();
		}
	};

	/**
	 * The duty buttons recompute the tax at once; the balance buttons only record a flag; lump sum
	 * locks the month field and resets it to "00".
	 */
	public void onRadioButtonClicked(View view) {

		switch (view.getId()) {

		case R.id.rbtn_duty:
			mIsDutyFree = false;
			calTax();
			break;
		case R.id.rbtn_duty_free:
			mIsDutyFree = true;
			calTax();
			break;
		case R.id.rbtn_baln_duty:
			mIsBalnDutyFree = false;
			break;
		case R.id.rbtn_baln_duty_free:
			mIsBalnDutyFree = true;
			break;
		case R.id.card_payment_rbtn_lump_sum:
			mEdtMonth.setEnabled(false);
			mEdtMonth.setFocusable(false);
			mEdtMonth.setText("00");
			break;
		case R.id.card_payment_rbtn_installment:
			mEdtMonth.setEnabled(true);
			mEdtMonth.setFocusable(true);
			break;
		}
	}

	/* KSCIC 결제 앱에 승인 요청 */
	View.OnClickListener bClickListener = new View.OnClickListener() {
		// Builds the request as a map of byte arrays under the keys the payment app reads, then
		// starts it explicitly by component with request code 0.
		@Override
		public void onClick(View v) {
			// mAmount is the supply amount, so with tax an entry of 55,000 gives 50,000 and turns
			// on the signature flag.
			if (mAmount.length() > 0 && Integer.valueOf(mAmount) >= 50000) {
				mSign = "S";
			}
			HashMap<String, byte[]> data = new HashMap<String, byte[]>();
			data.put("TelegramType", "0200".getBytes());
			data.put("DPTID", mCardDeviceId.getBytes());
			data.put("PosEntry", "S".getBytes()/* 리딩방식 */);
			// Installment months are left-padded to two characters, so "3" is sent as "03".
			data.put("PayType",
					getLPad(mEdtMonth.getText().toString(), 2, "0").getBytes());
			// Amounts are sent as 12-digit zero-padded strings; see getStrMoneytoTgAmount.
			data.put("TotalAmount", getStrMoneytoTgAmount(mTotAmount));
			data.put("ServicAmount", getStrMoneytoTgAmount("0"));
			data.put("TaxAmount", getStrMoneytoTgAmount(mTax));
			data.put("FreeAmount", getStrMoneytoTgAmount("0"));
			data.put("AuthNum", "".getBytes());
			data.put("Authdate", "".getBytes());
			data.put("Amount", getStrMoneytoTgAmount(mAmount));
			data.put("Filler", "".getBytes());
			data.put("SignTrans", mSign.getBytes());
			data.put("PlayType", "D".getBytes());
			data.put("CardType", "".getBytes());
			data.put("BranchNM", mCompName.getBytes());
			data.put("BIZNO", mLicenseeNumber.getBytes());

			ComponentName componentName = new ComponentName("ksnet.kscic",
					"ksnet.kscic.PaymentDlg");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			data.put("ReceiptNo", "X".getBytes());
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(componentName);
			intent.putExtra("AdminInfo_Hash", data);
			intent.setAction("test");

			// The reply arrives in onActivityResult with the requestCode 0.
			startActivityForResult(intent, 0);
		}

	};

	/**
	 * Left-pads str with complete until its byte length, not its char count, reaches resize.
	 * getLPad("3", 2, "0") gives "03", and a string already that long comes back unchanged.
	 */
	public String getLPad(String str, int resize, String complete) {
		int len = str.getBytes().length;
		for (int i = len; i < resize; i++) {
			str = complete + str;
		}
		return str;
	}

	/**
	 * RESULT_OK (-1) with data starts the save path, code 1 shows the merchant-download message,
	 * and anything else shows the failure toast. Because 0 equals RESULT_CANCELED, a cancel shows
	 * both the else toast and the call-failure toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && data != null) {
			// The reply map is read from the "result" extra; if it is null, only the success toast
			// appears and nothing is saved.
			mHashResult = (HashMap<String, String>) data
					.getSerializableExtra("result");

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (mHashResult != null) {
				// These values fill the vanoutdata columns and the extras passed on in
				// onPostExecute.
				mResultDate = mHashResult.get("Authdate").toString();
				mResultNumber = mHashResult.get("AuthNum").toString();
				mResultCardName = mHashResult.get("CardName").toString();
				mResultFranchiseID = mHashResult.get("FranchiseID").toString();
				mResultCardCompany = mHashResult.get("PurchaseName").toString();

				// Network and database work runs off the UI thread; the navigation and local save
				// follow in onPostExecute.
				new TaskCheckRecentlyApproval().execute();
			}

			// A duration of 1 is Toast.LENGTH_LONG.
			Toast.makeText(this, "성공", 1).show();
		} else if (resultCode == 0x01 && data != null) {
			Toast.makeText(
							this,
							"케이에스체크IC 에서 가맹점 다운로드 후 사용하시기 바랍니다",
							1).show();
		} else {
			Toast.makeText(this, "응답값 리턴 실패", 1).show();
		}
		if (resultCode == 0x00) {
			Toast.makeText(this, "앱 호출 실패", 1).show();
		}
	}

	/**
	 * Saves an approved transaction. The vanindata insert runs first and the vanoutdata insert
	 * second; the first failure stops the chain and returns 0 with mErrNum set.
	 */
	private class TaskCheckRecentlyApproval extends AsyncTask<Void, Void, Integer> {

		private final int ERR_ENCRYPT_SIGN = 0;
		private final int ERR_HASHTABLE = 1;
		private final int ERR_RESULT_PARSE = 2;
		private final int ERR_INSERT_VANOUT = 3;
		private final int ERR_INSERT_CRCARDS = 4;
		private final int ERR_UPDATE_CRCARDS = 5;
		private final int ERR_INSERT_VANIN = 6;

		/**
		 * -1 means no error was recorded; doInBackground assigns only ERR_INSERT_VANIN and
		 * ERR_INSERT_VANOUT.
		 */
		private int mErrNum = -1;

		private DBManager mDbManager;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			increaseTradeNumber();

			// The log post's response is not checked, so its outcome never changes the task
			// result.
			insertVanLog();

			String query = makeInsertVaninQuery();
			String resultsIn = WebUtil.getSqlExec(query);
			// WebUtil.getSqlExec reports success with an "[ok]" prefix; any other reply counts as
			// a failure, and vanoutdata is then not written.
			if (!resultsIn.startsWith("[ok]")) {
				mErrNum = ERR_INSERT_VANIN;
				return 0;
			}

			String queryOut = makeInsertVanoutQuery();
			// null means the MAX(code) lookup could not be parsed.
			if (queryOut == null) {
				mErrNum = ERR_INSERT_VANOUT;
				return 0;
			}
			String results = WebUtil.getSqlExec(queryOut);
			if (!results.startsWith("[ok]")) {
				mErrNum = ERR_INSERT_VANOUT;
				return 0;
			}

			return 1;
		}

		private void increaseTradeNumber() {

		}

		private boolean existCardCompany() {
			String[] companies = mMyapp.getCreditCards();

			if (companies == null) {
				return false;
			}

			boolean exist = false;
			for (int i = 0; i < companies.length; i++) {
				if (companies[i].contains(mResultCardCompany)) {
					mCardCompanyCode = companies[i].substring(
							companies[i].indexOf("[") + 1,
							companies[i].indexOf("]"));
					exist = true;
				}
			}
			return exist;
		}

		private String mCardCompanyCode = "";

		private String makeInsertCrcardQuery() {
			String query = "INSERT INTO crcard (code, name) VALUES ("
					+ mCardCompanyCode + ", '" + sqlString(mResultCardCompany) + "');";
			return query;
		}

		/**
		 * Prepares a value for a single-quoted SQL literal by doubling backslashes, then doubling
		 * single quotes; "O'Neil" becomes "O''Neil", and null becomes "".
		 */
		private String sqlString(String value) {
			if (value == null) {
				return "";
			}
			return value.replace("\\", "\\\\").replace("'", "''");
		}

		private boolean updateCreditCards() {
			String query = "SELECT code, name FROM crcard WHERE hidden=0 ORDER BY name";
			JSONArray results = WebUtil.getJSArraySQL(query);

			String[] cards = new String[results.length()];

			for (int i = 0; i < results.length(); i++) {
				try {
					cards[i] = "[" + results.getJSONObject(i).getString("code")
							+ "] " + results.getJSONObject(i).getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}

			mMyapp.setCreditCards(cards);

			return true;
		}
		
		/**
		 * Posts the approval number with fixed type and app code form fields to the van log
		 * endpoint.
		 */
		private void insertVanLog() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("dpt_no", ""));
			params.add(new BasicNameValuePair("appv_no", mResultNumber));
			params.add(new BasicNameValuePair("appv_type", "1"));
			params.add(new BasicNameValuePair("app_code", "088"));
			WebUtil.getResposeToString("http://vanlog.example/manage/vanLogProcess.php", params);
		}

		/**
		 * Reads the highest vanindata code right after the vanindata insert and stores it in the
		 * agreeweek column. A JSON parse failure returns null, which doInBackground reports as
		 * ERR_INSERT_VANOUT.
		 */
		private String makeInsertVanoutQuery() {
			String count = "";
			try {
				JSONArray jsonArray = WebUtil
						.getJSArraySQL("SELECT MAX(code) FROM vanindata");
				count = jsonArray.getJSONObject(0).getString("MAX(code)");
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			String query = "INSERT INTO vanoutdata "
							+ "(ocode, dealidx, response, agreedate, agreeweek, agreeno, "
							+ "outcom, memno, memcom, tradeno, data_created, data_creator, data_updater) VALUES ("
							+ mMyapp.getOfcCodeStr() + // ocode
							" , '" + sqlString(mDealidx) + "'" + // dealidx
							", '" + mStatus + "'" + // response
							", '" + sqlString(mResultDate) + "'" + // agreedate
							", '" + sqlString(count) + "'" + // agreeweek
							", '" + sqlString(mResultNumber) + "'" + // agreeno
							", '" + sqlString(mResultCardName) + "'" + // outcom
							", '" + sqlString(mResultFranchiseID) + "'" + // memno
							", '" + sqlString(mResultCardCompany) + "'" + // memcom
							", '" + mTradeNumber + "'" + // tradeno
							", " + " DATE_FORMAT(NOW(), '%Y-%m-%d')" + // data_created
							", '" + mMyapp.getEmpCode() + "'" + // data_creator
							", '" + mMyapp.getEmpCode() + "'" + " )"; // data_updater
			return query;
		}

		/**
		 * Builds the vanindata row from the reader reply and the current form. price and vat are
		 * written unquoted as the numeric mTotAmount and mTax, and allot is the two-digit
		 * installment value.
		 */
		private String makeInsertVaninQuery() {
			String query = "INSERT INTO vanindata "
							+ "(ocode, dealidx, cashcard, sno, danno, cardgu, cardno, yearmon, price, "
							+ "vat, allot, agreeno, agreedate, data_created, data_creator,data_updater) VALUES ("
							+ mMyapp.getOfcCodeStr() + " "// ocode
							+ ", '" + sqlString(mDealidx) + "'"// dealidx
							+ ", '0'"// cashcard
							+ ", ''"// sno
							+ ", ''"// danno
							+ ", 'A'"// cardgu
							+ ", '"
							+ sqlString(mHashResult.get("CardNo").toString())
							+ "'"// cardno
							+ ", ''"// yearmon
							+ ",  "
							+ mTotAmount
							+ " " // price
							+ ",  "
							+ mTax
							+ " "// vat
							+ ", '"
							+ sqlString(getLPad(mEdtMonth.getText().toString(), 2, "0"))
							+ "'"// allot
							+ ", '"
							+ sqlString(mResultNumber)
							+ "'"// agreeno
							+ ", '"
							+ sqlString(mHashResult.get("Authdate").toString())
							+ "'"// agreedate
							+ ",  DATE_FORMAT(NOW(), '%Y-%m-%d')"// data_created
							+ ", '" + mMyapp.getEmpCode() + "'"// data_creator
							+ ", '" + mMyapp.getEmpCode() + "'"// data_updater
							+ " )";
			return query;
		}

		/**
		 * Runs on the UI thread. Whatever the result, it navigates, saves the local record and
		 * advances the trade number.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// The terminal has already approved the card, so the approval is still booked and kept.
			if (result != 1) {
				Toast.makeText(KscicCardPaymentAct.this, "승인 정보 저장 실패", Toast.LENGTH_SHORT).show();
			}
			Intent intent;
			// State 21 returns an empty result intent to the caller; any other state opens
			// KscicResultAct with process_state 43.
			if (mProcessState == 21) {
				intent = new Intent();
			} else {
				intent = new Intent(KscicCardPaymentAct.this, KscicResultAct.class);
				intent.putExtra("process_state", 43);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("result", mHashResult);
			intent.putExtra("ceoName", mMyapp.getOfcCeo());
			intent.putExtra("sign", mSign);
			intent.putExtra("pay_type", "card");
			intent.putExtra("trade_number", mTradeNumber);
			intent.putExtra("recv_cancel", "no");
			// Only the state-21 caller receives the auth number and card company fields; finish()
			// does not stop the rest of this method.
			if (mProcessState == 21) {
				intent.putExtra("auth_number", mResultNumber);
				intent.putExtra("card_company_code", mHashResult.get("IssueCode"));
				intent.putExtra("card_company_name", mHashResult.get("CardName"));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				startActivity(intent);
			}

			// The local row is written before the counter moves, so it carries the same trade
			// number as the extras sent above.
			vanApproval(1);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(KscicCardPaymentAct.this).edit();
			// Example: trade number "7" stores 8, and the re-read from the same default
			// preferences makes mTradeNumber "8" for the next approval.
			editor.putInt("card_trade_number", Integer.parseInt(mTradeNumber) + 1);
			editor.commit();
			mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));
		}

		/**
		 * Opens the local database, inserts one approval_list row and closes it again.
		 */
		private void vanApproval(int state) {
			mDbManager = new DBManager(KscicCardPaymentAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
			mDbManager.open();

			mDbManager.insertQuery("approval_list", getInsertContentValue());

			mDbManager.close();
		}

		/**
		 * Builds the approval_list row. It repeats getValue's fallback from MyApp office data for
		 * any blank merchant field and converts the reader's auth date.
		 */
		private ContentValues getInsertContentValue() {

			ContentValues values = new ContentValues();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
			Date to = new Date();
			String currentTime = format.format(to);
			/* 가맹점정보 */
			String licenseeNumber, compName, licenseeOwner, licenseeAddress,
			licenseePhone;

			licenseeNumber = mPreferences.getString("business_registration_number", "");
			compName = mPreferences.getString("business_registration_Name", "");
			licenseeOwner = mPreferences.getString("business_registration_Ceo", "");
			licenseeAddress = mPreferences.getString("business_registration_Address", "");
			licenseePhone = mPreferences.getString("business_registration_Tel", "");

			values.put("trade_number", mTradeNumber);
			final SharedPreferences.Editor editor = mPreferences.edit();
			if (licenseeNumber.equals("")) {
				editor.putString("business_registration_number", mMyapp.getOfcSn());
				licenseeNumber = mMyapp.getOfcSn();
			}
			if (compName.equals("")) {
				editor.putString("business_registration_Name", mMyapp.getOfcName());
				compName = mMyapp.getOfcName();
			}
			if (licenseeOwner.equals("")) {
				editor.putString("business_registration_Ceo", mMyapp.getOfcCeo());
				licenseeOwner = mMyapp.getOfcCeo();
			}
			if (licenseeAddress.equals("")) {
				editor.putString("business_registration_Address", mMyapp.getOfcAddr());
				licenseeAddress = mMyapp.getOfcAddr();
			}
			if (licenseePhone.equals("")) {
				editor.putString("business_registration_Tel", mMyapp.getOfcTel());
				licenseePhone = mMyapp.getOfcTel();
			}
			editor.commit();
			/* 가맹점정보 */

			String transDate = mHashResult.get("Authdate").trim();

			// yyMMddHHmmss -> yyyy-MM-dd HH:mm:ss
			String a = "20" + transDate.substring(0, 2) + "-" + transDate.substring(2, 4) + "-" + transDate.substring(4, 6)
					+ " " + transDate.substring(6, 8) + ":" + transDate.substring(8, 10) + ":" + transDate.substring(10, 12);

			values.put("licensee_name", compName);
			values.put("licensee_number", licenseeNumber);
			values.put("licensee_owner", licenseeOwner);
			values.put("licensee_address", licenseeAddress);
			values.put("licensee_phone", licenseePhone);
			values.put("trade_type", "신용카드결제");
			values.put("card_name", "");
			values.put("card_number", mHashResult.get("CardNo").toString());
			values.put("installment", mEdtMonth.getText().toString());
			values.put("auth_number", mHashResult.get("AuthNum").toString());
			values.put("auth_date", a);
			values.put("card_comp", mHashResult.get("PurchaseName").toString());
			values.put("cancel_flag", "");
			values.put("auth_sum", mTotAmount);
			values.put("franchise_number", "");
			// 1 when the amount was split into supply and tax, 0 when the duty-free button was
			// chosen.
			values.put("tax_mode", mIsDutyFree ? 0 : 1);

			return values;
		}

	}

	/**
	 * Converts a money string to the 12-digit zero-padded bytes the request uses; "1,500" becomes
	 * "000000001500". An empty string shows a toast and sends a fixed test amount instead.
	 */
	public byte[] getStrMoneytoTgAmount(String money) {
		if (money.length() == 0) {
			Toast.makeText(this, "테스트 금액으로 승인진행", 0).show();
			return "000000001004".getBytes();
		} else {
			return String.format("%012d", Long.parseLong(money.replace(",", "")))
					.getBytes();
		}

	}

	/**
	 * Splits the entered total into supply amount and tax. In taxed mode the supply is round(total
	 * / 1.1) and the tax is the rest: 11,000 gives 10000 and 1000, and 10,000 gives 9091 and 909.
	 * Duty-free mode keeps the whole amount and a tax of 0. mTotAmount therefore always equals the
	 * rounded entry.
	 */
	private void calTax() {

		// The number of decimals passed comes from MyApp's getPriDecNum.
		Double amount = ViewUtil.parseDouble(mEdtAmt, mMyapp.getPriDecNum());

		if (!mIsDutyFree) {
			mAmount = String.valueOf((int) Math.round(amount / 1.1));
			mTax = String.valueOf((int) Math.round(amount)
					- Integer.parseInt(mAmount));
		} else {
			mAmount = String.valueOf((int) Math.round(amount));
			mTax = "0";
		}

		mTotAmount = String.valueOf(Integer.parseInt(mAmount)
				+ Integer.parseInt(mTax));

		// Only the tax field is updated here; the amount field keeps what the user typed.
		mEdtTax.setText(makeStringComma(mTax));
	}

}
