package co.briberix.pockets.card;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;
import co.briberix.pub.util.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BixolonCardPaymentAct extends AppCompatActivity {
    
    /*-- 레이아웃 뷰  --*/
    private LinearLayout mBalnLayout;
    private EditText mEdtAmt;
    private EditText mEdtTax;
    private EditText mEdtMonth;
    private EditText mEdtBalnAmt;
    private EditText mEdtBalnTax;
    private Button mBtnCredit;
    private RadioButton mRbtnDuty, mRbtnDutyFree, mRbtnBalnDuty, mRbtnBalnDutyFree;

    private MyApp mMyapp;

    private SharedPreferences mPreferences;
    private String mTradeNumber		 	= "";
    private String mLicenseeName		= "";
    private String mLicenseeOwner	 	= "";
    private String mLicenseeNumber	 	= "";
    private String mLicenseePhone	 	= "";
    private String mLicenseeAddress 	= "";
    private String mCompName			= "";
    private HashMap<String, String> mHashResult;
    
    //전표처리 변수 정의

    private String mTax = "";
    private String mAmount = "";
    /**
     * Starts as "N"; the send button sets it to "S" for large sales, and defineSendData turns "S"
     * into a YES digital-sign flag.
     */
    private String mSign = "N";
    /**
     * Stays empty until calTax first runs, which the send button treats the same as a zero amount
     * and rejects.
     */
    private String mTotAmount = "";
    private String mCardDeviceId = "";
    private String mReceivePrintKind = "";  //전표출력방향  sale 신용(청구서),  sale_card 신용, sale_cash 현금, sale_baln 계산서

    /**
     * False means the typed amount already includes 10% VAT, which calTax splits out; true sends
     * the whole amount as supply value with zero VAT.
     */
    private Boolean mIsDutyFree = false;
    private Boolean mIsBalnDutyFree = false;

    private String mStatus				= "";
    private String mResultCardName 		= "";
    private String mResultCardCompany 	= "";
    private String mResultNotice1 		= "";
    private String mResultFranchiseID 	= "";
    private String mResultDate 			= "";
    private String mResultNumber 		= "";

    private boolean mIsLoaded = false;

    //신용카드 모듈 사용을 위한 Activity 값
    private int mProcessState; //Activity 처리 state

    //장치에서 값들어오기 글로벌 변수
    private String TOP_LOGO_IMAGE_PATH = "";
    private String BOTTOM_LOGO_IMAGE_PATH = "";
    private String strPathBackground = "";

    /*---------------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bixolon_card_payment);

        // The order matters: initVariable must set mMyapp and mPreferences before initGetIntent
        // writes the amount, because that write fires the text watcher, which runs calTax, which
        // uses mMyapp.
        initViews();
        initVariable();
        getValue();
        initGetIntent(); //신용카드 연동 Intent처리 메소드 정의

        mIsLoaded = true;
    }

    /*---------------------------------------------------------------------------------------------*/
    //신용카드 결제적용 넘어오는 Intent 처리 메소드
    private void initGetIntent() {
        
        Intent mIntent = getIntent();

        // When the extra is absent, the state defaults to 21, meaning the caller supplies the
        // amount. Any other value leaves the amount field editable and changes the result URI
        // chosen in defineSendData.
        mProcessState = mIntent.getIntExtra("process_state", 21); //Activity 호출시 넘어온 데이터 저장하고  mProcessState형태를 기본 값설정
        if (mProcessState == 21) {
            String str = mIntent.getStringExtra("payment_sum");

            // Commas are stripped before parsing, and the value is rounded to whole won. For
            // example, "12,345.6" becomes 12345.6 and then "12346".
            str = str.replaceAll(",", "");
            mEdtAmt.setEnabled(false);
            mAmount = String.valueOf(Math.round(Double.parseDouble(str)));
            // setText fires txtPriceWatcher, which reformats the field to "12,346" and runs
            // calTax. The explicit calTax below then repeats the split on the final formatted
            // text.
            mEdtAmt.setText(mAmount);

            calTax();
        }
    }

    /*---------------------------------------------------------------------------------------------*/
    private TextWatcher txtPriceWatcher = new TextWatcher() {
        // Holds the last formatted text so that the watcher can tell its own setText apart from
        // user input.
        String sum = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Without this guard, setText would re-enter onTextChanged without end. After
            // formatting, the nested call sees text equal to sum and skips straight to calTax.
            if (!s.toString().equals(sum)) {
                sum = makeStringComma(s.toString());
                mEdtAmt.setText(sum);
                // Moves the caret to the end, because replacing the text with added commas would
                // otherwise leave it at a shifted position.
                Selection.setSelection(mEdtAmt.getText(), sum.length());
            }

            // Runs on every change, including the nested one caused by the setText above, so the
            // tax figures always follow the displayed amount.
            calTax();

        }

        @Override
        public void afterTextChanged(Editable s) {
            mEdtAmt.setSelection(mEdtAmt.getText().length());
        }

    };

    /*---------------------------------------------------------------------------------------------*/


    private String makeStringComma(String str) {
        // Strips existing commas and regroups the digits in threes: "1234567" becomes "1,234,567".
        // Empty input returns "" rather than parsing. Only digits and commas are expected, because
        // Long.parseLong rejects anything else.
        String digits = str.replace(",", "");
        if (digits.length() == 0)
            return "";
        long value = Long.parseLong(digits);
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    /*---------------------------------------------------------------------------------------------*/
    private void initVariable() {

        // Starts at "0" so that VAT has a numeric value before the first calTax.
        mTax = "0";

        mMyapp = (MyApp) getApplication();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        //회계처리 계정
        mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
        //핀테크 등록 사업자 정보
        mLicenseeName = mPreferences.getString("business_registration_Name", "");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        //단말기 ID값
        mCardDeviceId = mPreferences.getString("card_device_id", "");
        //BIXOLON 계산서 전표
        mReceivePrintKind = mPreferences.getString("sale_receive_print_kind", "sale_card");  //sale 신용(청구서),  sale_card 신용, sale_cash 현금, sale_baln 계산서

    }

    /*---------------------------------------------------------------------------------------------*/

    private void getValue() {
        ContentValues mInitalRow = new ContentValues();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        String str_date = sdf.format(new Date());

        // Rereads the registration fields so that each one can be checked for emptiness on its
        // own. mCompName is taken from the same name key that initVariable stored in
        // mLicenseeName.
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        mCompName = mPreferences.getString("business_registration_Name", "");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");

        mInitalRow.put("trade_number", mTradeNumber);

        SharedPreferences.Editor editor = mPreferences.edit();

        // Each empty stored field is filled from the matching office value on the application
        // object, both in preferences and in the field, so later screens find it already set.
        if (mLicenseeNumber.equals("")) {
            editor.putString("business_registration_number", mMyapp.getOfcSn());
            mLicenseeNumber = mMyapp.getOfcSn();
        }
        if (mCompName.equals("")) {
            editor.putString("business_registration_Name", mMyapp.getOfcName());
            mCompName = mMyapp.getOfcName();
        }
        if (mLicenseeOwner.equals("")) {
            editor.putString("business_registration_Ceo", mMyapp.getOfcCeo());
            mLicenseeOwner = mMyapp.getOfcCeo();
        }
        if (mLicenseeAddress.equals("")) {
            editor.putString("business_registration_Address", mMyapp.getOfcAddr());
            mLicenseeAddress = mMyapp.getOfcAddr();
        }
        if (mLicenseePhone.equals("")) {
            editor.putString("business_registration_Tel", mMyapp.getOfcTel());
            mLicenseePhone = mMyapp.getOfcTel();
        }

        // commit writes the preferences synchronously before onCreate continues.
        editor.commit();


    }

    /*---------------------------------------------------------------------------------------------*/
    private void initViews() {
        mBalnLayout = findViewById(R.id.layout_baln);
        mEdtAmt = findViewById(R.id.card_payment_edittext_sum);
        mEdtAmt.addTextChangedListener(txtPriceWatcher);
        mEdtTax = findViewById(R.id.card_payment_tax_edittext_sum);
        mEdtMonth = findViewById(R.id.card_payment_edittext_month);
        // "00" is the lump-sum month value. The lump-sum radio restores it, and getLPad keeps it
        // as two digits in the payload.
        mEdtMonth.setText("00");
        mEdtBalnAmt = findViewById(R.id.card_payment_baln_edittext_sum);

        mEdtBalnTax = findViewById(R.id.card_payment_baln_tax_edittext_sum);

        mBtnCredit = findViewById(R.id.card_payment_btn_next);

        mBtnCredit.setOnClickListener(bClickListener);

        mRbtnDuty = findViewById(R.id.rbtn_duty);
        mRbtnDutyFree = findViewById(R.id.rbtn_duty_free);
        mRbtnBalnDuty = findViewById(R.id.rbtn_baln_duty);
        mRbtnBalnDutyFree = findViewById(R.id.rbtn_baln_duty_free);

    }

    /*---------------------------------------------------------------------------------------------*/
    public void onRadioButtonClicked(View view) {
        // Check which radio button was clicked
        switch (view.getId()) {
            // Lump sum locks the month field at "00"; installment unlocks it for the user to enter
            // a month count.
            case R.id.card_payment_rbtn_lump_sum:
                mEdtMonth.setEnabled(false);
                mEdtMonth.setFocusable(false);
                mEdtMonth.setText("00");
                break;
            case R.id.card_payment_rbtn_installment:
                mEdtMonth.setEnabled(true);
                mEdtMonth.setFocusable(true);
                break;
            // Switching between taxed and tax-free recomputes the split at once, so the VAT field
            // and mTotAmount match the choice before sending.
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
        }
    }


    /*---------------------------------------------------------------------------------------------*/
    View.OnClickListener bClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops the sale when calTax has never run or produced a zero total, and shows a toast
            // asking for an amount.
            if (mTotAmount.trim().equals("") || mTotAmount.equals("0")) {
                Toast.makeText(BixolonCardPaymentAct.this, "금액을 입력해주세요.", Toast.LENGTH_LONG).show();
                return;
            }
            // 50,000원 이상은 서명 필요
            if (Integer.valueOf(mAmount) >= 50000)
                mSign = "S";

            // mSign must already be set, because defineSendData reads it to fill the digital-sign
            // flag.
            String strSendJson = defineSendData();

            // The whole JSON text becomes the query part of the URI passed to the payment app.
            String urlValue = "paymentApp://?" + strSendJson;
            // getLaunchIntentForPackage returns null when the payment app is not installed, and
            // the sale is then not sent.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
            if (intent == null) {
                Toast.makeText(BixolonCardPaymentAct.this, "결제 앱을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
                return;
            }
            intent.setData(Uri.parse(urlValue));

            startActivity(intent);
            // This screen closes right after launching the app. The outcome comes back through the
            // result URI scheme and package set in defineSendData, not to this activity.
            finish();


        }
    };

    /*---------------------------------------------------------------------------------------------*/
    public String getLPad(String str, int len, String strPad) {
        // Prepends strPad once for each missing byte of str's default-charset encoding, which
        // equals the character count for digits. For example, ("3", 2, "0") gives "03", while "12"
        // or longer strings come back unchanged.
        String strLPad = str;
        int iLen = str.getBytes().length;

        for(int i=iLen; i<len; i++){
            strLPad = strPad + strLPad;
        }

        return strLPad;
    }


    /*---------------------------------------------------------------------------------------------*/
    private String createFileBackgroundImage() {
        try {
            // Decodes a drawable resource and writes it as a lossless PNG at the external storage
            // root, so the payment app can read it by path.
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bixolon)).getBitmap();
            strPathBackground = Environment.getExternalStorageDirectory()+"/sample_background.png";
            File file = new File(strPathBackground);
            OutputStream fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, both the field and the return value become null.
            strPathBackground = null;
        }
        return strPathBackground;
    }

    /*---------------------------------------------------------------------------------------------*/
    private String defineSendData(){  //JSONObject 로 보내기위한 메소드 정의

        // 입력 값으로 JSONObject에 데이터 저장
        JSONObject sendJSONObject = new JSONObject();
        try {
            JSONObject modeJSONObject = new JSONObject();
            // The "false" test attribute is sent as a string, not a boolean.
            modeJSONObject.put("Attributes.test", "false");
            sendJSONObject.put("Contents.mode", modeJSONObject);

            JSONObject configJSONObject = new JSONObject();
            configJSONObject.put("Attributes.printerMacAddress", mPreferences.getString("bx_mac_address", ""));
            // A null path from a failed write makes org.json's put remove the key, so the config
            // then has no background path at all.
            configJSONObject.put("Attributes.pathOfactionbarBackground", createFileBackgroundImage());
            configJSONObject.put("Attribute.freeFromRestrictionApp", getApplicationContext().getPackageName());
            sendJSONObject.put("Contents.config", configJSONObject);

            JSONObject resultContentsJSONObject = new JSONObject();

            if (mProcessState == 21) {
                resultContentsJSONObject.put("Attributes.resultForUTI", "payment_result://");
            }
            else {
                resultContentsJSONObject.put("Attributes.resultForUTI", "only_payment_result://");
            }

            resultContentsJSONObject.put("Attributes.resultForPakageName", "co.briberix.jego3s.card");
            sendJSONObject.put("Contents.resultContents", resultContentsJSONObject);

            JSONObject paymentCreditJSONObject = new JSONObject();
            paymentCreditJSONObject.put("Attributes.terminalID", mCardDeviceId);
            paymentCreditJSONObject.put("Attributes.businessNumber", mLicenseeNumber);
            paymentCreditJSONObject.put("Attributes.digitalSign", mSign.equals("S") ? "YES" : "NO");
            // The amount sent is the VAT-inclusive total, and VAT is sent alongside it. For a
            // taxed 11000 won sale, that is amount 11000 and VAT 1000.
            paymentCreditJSONObject.put("Attributes.amount", mTotAmount);
            paymentCreditJSONObject.put("Attributes.VAT", mTax);
            // Pads the month field to two digits, so "3" becomes "03" and "00" stays as is.
            paymentCreditJSONObject.put("Attributes.instrummentPlan", getLPad(mEdtMonth.getText().toString(), 2, "0"));
            paymentCreditJSONObject.put("Attributes.cardNumber", "");
            sendJSONObject.put("Contents.paymentCredit", paymentCreditJSONObject);

        } catch (JSONException e) {
            // On a JSONException, the partly built object is still serialized and returned.
            e.printStackTrace();

        }
        return sendJSONObject.toString(); //JSONobject를 String형태로 리턴


    }
    /*---------------------------------------------------------------------------------------------*/
    private void calTax() {
        // For a taxed sale, the supply value is the input divided by 1.1 and rounded, and VAT is
        // the remainder. For example, 10001 gives round(9091.82) = 9092 and VAT 909. A tax-free
        // sale keeps 10001 with VAT 0.
        Double dblSum = ViewUtil.parseDouble(mEdtAmt, mMyapp.getPriDecNum());
        if (!mIsDutyFree) {  //과세
            mAmount = String.valueOf((int)Math.round(dblSum / 1.1));
            mTax = ((int)Math.round(dblSum) - Integer.parseInt(mAmount)) + "";
        } else { //면세
            mAmount = String.valueOf((int)Math.round(dblSum));
            mTax = "0";
        }
        // In both branches, the total equals the rounded input (9092 + 909 = 10001). Keeping the
        // amounts as strings means every reuse goes through Integer.parseInt.
        mTotAmount = String.valueOf(Integer.parseInt(mAmount) + Integer.parseInt(mTax));
        // Only the VAT is written back to a field; the amount field keeps its comma-formatted
        // input.
        mEdtTax.setText(mMyapp.getWonFormat(Double.parseDouble(mTax)));
    }
}
