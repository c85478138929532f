package co.briberix.pockets.card;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;
import co.briberix.pub.util.ViewUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BixolonCashCardAct extends Activity {
    
    //레이아웃 변수 정의
    private EditText	mEdtAmt;
    private EditText	mEdtTax;
    private EditText    mEdtUserNumber;

    private ImageButton mBtnCredit;
    private CheckBox    mChkDutyFree;

    //신용/현금
    private MyApp mMyapp;
    private SharedPreferences mPreferences;

    private String mTradeNumber		 	= "";
    private String mLicenseeName		= "";
    private String mLicenseeOwner	 	= "";
    private String mLicenseeNumber	 	= "";
    private String mLicenseePhone	 	= "";
    private String mLicenseeAddress 	= "";

    private HashMap<String, String> mHash;
    
    //전표처리 변수 정의
    private String mTax 			= "";
    private String mSign 	        = "N";
    private String mAmount 			= "";
    private String mTotAmount		= "";

    private Boolean mIsDutyFree     = false;
    private boolean mIsIndividual;

    private String mCardDeviceId = "";

    private KscicCardPaymentAct mKscic;


    //장치에서 값들어오기 글로벌 변수
    private String TOP_LOGO_IMAGE_PATH = "";
    private String BOTTOM_LOGO_IMAGE_PATH = "";
    private String strPathBackground = "";
    /**
     * Starts as "NO"; the licensee choice sets it to "YES". defineSendData sends it as the
     * isBusiness flag.
     */
    private String isBuis = "NO";
    /*---------------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bixolon_cash_card);

        // No amount is set during onCreate, so the watcher's calTax only runs on later edits,
        // after initVariable has set mMyapp.
        initViews();
        initVariable();
    }

    /*---------------------------------------------------------------------------------------------*/
    private void initVariable() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mTax = "0";
        mMyapp = (MyApp) getApplication();

        mKscic = new KscicCardPaymentAct();

        //회계처리 계정
        mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
        //핀테크 등록 사업자 정보
        mLicenseeName = mPreferences.getString("business_registration_Name", "");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");

        mCardDeviceId = mPreferences.getString("card_device_id", "");

        // Starts in individual mode, which matches the "NO" default of isBuis.
        mIsIndividual = true;

    }
    /*---------------------------------------------------------------------------------------------*/
    private void calTax() {
        // Same split as the card screen: a taxed 11000 won sale becomes 10000 supply value plus
        // 1000 VAT, while a tax-free one keeps 11000 with VAT 0.
        Double dblSum = ViewUtil.parseDouble(mEdtAmt, mMyapp.getPriDecNum());
        if (!mIsDutyFree) {  //과세
            mAmount = String.valueOf((int) Math.round(dblSum / 1.1));
            mTax = ((int) Math.round(dblSum) - Integer.parseInt(mAmount)) + "";
        } else { //면세
            mAmount = String.valueOf((int) Math.round(dblSum));
            mTax = "0";
        }
        // The total always equals the rounded input, and the approval button checks it against ""
        // and "0".
        mTotAmount = String.valueOf(Integer.parseInt(mAmount) + Integer.parseInt(mTax));
        mEdtTax.setText(mMyapp.getWonFormat(Double.parseDouble(mTax)));
    }
    /*---------------------------------------------------------------------------------------------*/
    private void initViews() {

        mEdtAmt = findViewById(R.id.etxt_sum);
        mEdtAmt.addTextChangedListener(txtPriceWatcher);
        mEdtTax = findViewById(R.id.etxt_tax);
        mEdtUserNumber = findViewById(R.id.etxt_user_number);
        mBtnCredit = findViewById(R.id.btn_approval);


        mBtnCredit.setOnClickListener(bClickListener);

    }

    /*---------------------------------------------------------------------------------------------*/
    public void onRadioButtonClicked(View view) {
        // Check which radio button was clicked
        switch(view.getId()) {
            // Switching between business and individual clears the identity field and reopens it
            // for typing. Only isBuis reaches the payload.
            case R.id.rbtn_licensee:
                mIsIndividual = false;
                mEdtUserNumber.setText("");
                mEdtUserNumber.setEnabled(true);
                isBuis = "YES";
                break;

            case R.id.rbtn_individual:
                mIsIndividual = true;
                mEdtUserNumber.setText("");
                mEdtUserNumber.setEnabled(true);
                isBuis = "NO";
                break;
            // Changing the tax choice recomputes the VAT field and the total at once.
            case R.id.rbtn_duty:
                mIsDutyFree = false;
                calTax();
                break;

            case R.id.rbtn_duty_free:
                mIsDutyFree = true;
                calTax();
                break;
            // Fills a fixed identity number, locks the field so it cannot be edited, and sends the
            // receipt as non-business.
            case R.id.rbtn_self:
                mEdtUserNumber.setText("01000001234");
                mEdtUserNumber.setEnabled(false);
                isBuis = "NO";
                break;


        }
    }

    /*---------------------------------------------------------------------------------------------*/


    View.OnClickListener bClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blocks sending until a non-zero amount has gone through calTax.
            if (mTotAmount.trim().equals("") || mTotAmount.equals("0")) {
                Toast.makeText(BixolonCashCardAct.this, "금액을 입력해주세요.", Toast.LENGTH_LONG).show();
                return;
            }

            String strSendJson = defineSendData();
            String urlValue = "paymentApp://?" + strSendJson;
            // A null launch intent means the payment app is not installed, so a toast is shown and
            // nothing is sent.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
            if (intent == null) {
                Toast.makeText(BixolonCashCardAct.this, "결제 앱이 설치되어 있지 않습니다.", Toast.LENGTH_LONG).show();
                return;
            }
            intent.setData(Uri.parse(urlValue));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 100);
            finish();

        }
    };
    /*---------------------------------------------------------------------------------------------*/
    private String makeStringComma(String str) {
        // Same comma grouping as the card screen: "50000" becomes "50,000", and an empty field
        // returns "".
        String digits = str.replace(",", "");
        if (digits.length() == 0)
            return "";
        long value = Long.parseLong(digits);
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    /*---------------------------------------------------------------------------------------------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*---------------------------------------------------------------------------------------------*/
    private String defineSendData(){  //JSONObject 로 보내기위한 메소드 정의

        // 입력 값으로 JSONObject에 데이터 저장
        JSONObject sendJSONObject = new JSONObject();
        try {
            JSONObject modeJSONObject = new JSONObject();
            modeJSONObject.put("Attributes.test", "false");
            sendJSONObject.put("Contents.mode", modeJSONObject);

            JSONObject configJSONObject = new JSONObject();
            configJSONObject.put("Attributes.printerMacAddress", mPreferences.getString("bx_mac_address", ""));
            configJSONObject.put("Attribute.freeFromRestrictionApp", getApplicationContext().getPackageName());
            sendJSONObject.put("Contents.config", configJSONObject);

            JSONObject resultContentsJSONObject = new JSONObject();
            // Unlike the card screen, the result scheme here is fixed and does not depend on any
            // launch state.
            resultContentsJSONObject.put("Attributes.resultForUTI", "cash_card_result://");
            resultContentsJSONObject.put("Attributes.resultForPakageName", "co.briberix.jego3s.card");
            sendJSONObject.put("Contents.resultContents", resultContentsJSONObject);

            JSONObject paymentCreditJSONObject = new JSONObject();
            paymentCreditJSONObject.put("Attributes.terminalID", mCardDeviceId);
            paymentCreditJSONObject.put("Attributes.businessNumber", mLicenseeNumber);
            paymentCreditJSONObject.put("Attributes.amount", mTotAmount);
            paymentCreditJSONObject.put("Attributes.VAT", mTax);
            // The identity number goes into the payload exactly as typed, or as filled in by the
            // self option.
            paymentCreditJSONObject.put("Attributes.identityInfo", mEdtUserNumber.getText().toString());
            // isBuis already holds only "YES" or "NO", so toUpperCase leaves it unchanged.
            paymentCreditJSONObject.put("Attributes.isBusiness", isBuis.toUpperCase());
            paymentCreditJSONObject.put("Attributes.telegramNumber", "");

            // The fields go under the paymentCash key, not paymentCredit as on the card screen,
            // even though the local object keeps the credit name.
            sendJSONObject.put("Contents.paymentCash", paymentCreditJSONObject);

        } catch (JSONException e) {
            // On a JSONException, whatever was added so far is still returned as the payload.
            e.printStackTrace();

        }
        return sendJSONObject.toString(); //JSONobject를 String형태로 리턴


    }

    private String getCurrency(int won, int count) {
        NumberFormat nf = NumberFormat.getInstance(Locale.KOREA);
        return nf.format(won) + "원";
    }

    private TextWatcher txtPriceWatcher = new TextWatcher() {
        String sum = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The guard compares the text against the last formatted value, so the nested call
                // caused by setText skips reformatting and avoids recursion.
                if (!s.toString().equals(sum)) {
                    sum = makeStringComma(s.toString());
                    mEdtAmt.setText(sum);
                    Selection.setSelection(mEdtAmt.getText(), sum.length());
                }
                calTax();

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the caret after the last digit after each edit.
            mEdtAmt.setSelection(mEdtAmt.getText().length());
        }

    };
}
