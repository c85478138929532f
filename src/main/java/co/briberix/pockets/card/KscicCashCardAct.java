/*
 * Collects a cash receipt amount from the user, splits it into supply amount and tax, and hands
 * the request to an external payment activity through startActivityForResult. Typing in the amount
 * field runs the TextWatcher, which inserts thousands separators and calls calTax to refresh
 * mAmount, mTax and mTotAmount. The radio handler sets the receipt type and tax mode, and it also
 * recalculates. The approve button packs those amounts, the merchant details read from
 * SharedPreferences in initVariable and the typed identifier into a map of byte arrays. When the
 * payment activity reports success, onActivityResult bumps the stored trade counter, writes one
 * approval_list row through DBManager and opens the result screen.
 */
package co.briberix.pockets.card;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;
import co.briberix.pockets.db.DBInfo;
import co.briberix.pockets.db.DBManager;
import co.briberix.pub.util.ViewUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class KscicCashCardAct extends Activity {
    /**
     * Merchant details are loaded once in initVariable from SharedPreferences, and an absent key
     * yields an empty string.
     */
    private String mLicenseeName;
    private String mLicenseeOwner;
    private String mLicenseeAddress;
    private String mLicenseePhone;
    private String mLicenseeNumber;
    /**
     * Trade counter kept as text; initVariable reads it with default 1 and onActivityResult
     * replaces it with the incremented stored value.
     */
    private String mTradeNumber;
    /**
     * True sends PayType "00" and false sends "01"; the receipt-type radio buttons set it.
     */
    private boolean mIsIndividual;
    /**
     * Tax part of the entered total, as a whole-number string written by calTax.
     */
    private String mTax = "";
    /**
     * Never reassigned in this class, so SignTrans and the result screen's sign extra always carry
     * "N".
     */
    private String mSign = "N";
    private Button mBtnCredit;
    private EditText  mEdtAmt,mEdtTax,mEdtUserNumber;
    private CheckBox mChkDutyFree;
    private SharedPreferences mPreferences;
    /**
     * Supply amount and total as whole-number strings; both stay empty until calTax first runs.
     */
    private String mAmount = "";
    private String mTotAmount = "";
    private Boolean mIsDutyFree = false;
    /**
     * Created with new and used here only for its getStrMoneytoTgAmount conversions of amount
     * strings.
     */
    private KscicCardPaymentAct mKscic;
    private MyApp mMyapp;
    /**
     * Sent as DPTID; empty when the preference is absent.
     */
    private String mCardDeviceId = "";
    /**
     * Filled from the "result" extra in onActivityResult and read by saveVanInfoSqlite, so it must
     * be set before that method runs.
     */
    private HashMap<String, String> m_hash; //카드 결제되고 데이터를 주고 받을 해쉬맵
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kscic_cash_card);

        // initViews must run first so the views exist; calTax, which the watcher triggers, reads
        // mMyapp, which only initVariable sets.
        initViews();
        initVariable();
    }



    private void initVariable() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mTax = "0";
        mMyapp = (MyApp) getApplication();
        mKscic = new KscicCardPaymentAct();
        // Stored as an int but kept as a String; with no saved value the counter starts from 1.
        mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
        mLicenseeName = mPreferences.getString("business_registration_Name", "");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        mCardDeviceId = mPreferences.getString("card_device_id","");
        mIsIndividual = true;
    }

    /**
     * Treats the typed amount as tax-inclusive at 10%: supply = round(total / 1.1) and tax =
     * rounded total minus supply, so the two add back to the rounded total. Example: 10,001 gives
     * 10001 / 1.1 = 9091.8, supply 9092, tax 909, total 10001; 11,000 gives 10000 and 1000. With
     * duty-free on, the whole rounded amount is supply and tax is 0.
     */
    private void calTax() {

        Double d = null;
        d = ViewUtil.parseDouble(mEdtAmt, mMyapp.getPriDecNum());

        if (mIsDutyFree == false) { // 면세 체크안했다면
            mAmount = String.valueOf((int) Math.round(d / 1.1));
            mTax = String.valueOf((int) Math.round(d) - Integer.parseInt(mAmount));
        } else {
            mAmount = String.valueOf((int) Math.round(d));
            mTax = "0";
        }

        mTotAmount = String.valueOf(Integer.parseInt(mAmount) + Integer.parseInt(mTax));
        // Only the tax field is rewritten; the amount field keeps what the user typed.
        mEdtTax.setText(makeStringComma(mTax));
    }
    private TextWatcher txtPriceWatcher = new TextWatcher() {

        // The last formatted text this watcher wrote, used to tell its own setText call apart from
        // user edits.
        String sum = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // 변경된 값이 기존 값과 틀린 경우만 처리한다.
            // 그렇지 않으면 다시 변경된 값이 호출되면서 반복적으로 호출됨
            if (!s.toString().equals(sum)) {
                sum = makeStringComma(s.toString());
                // setText re-enters onTextChanged synchronously with the formatted text, which
                // then equals sum, so the nested call only recalculates.
                mEdtAmt.setText(sum);
                // Puts the cursor after the last digit, because the inserted commas change the
                // text length.
                Selection.setSelection(mEdtAmt.getText(),sum.length());
            }
            // Runs on every change, the nested one included, so the tax field follows each
            // keystroke.
            calTax();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void afterTextChanged(Editable s) {
            // Keeps the cursor at the end after any edit, deletions included.
            mEdtAmt.setSelection(mEdtAmt.getText().length());

        }
    };

    private void initViews() {
        mEdtAmt = (EditText) findViewById(R.id.etxt_sum);
        mEdtAmt.addTextChangedListener(txtPriceWatcher);
        mEdtTax = (EditText) findViewById(R.id.etxt_tax);
        mEdtUserNumber = (EditText) findViewById(R.id.etxt_user_number);
        mBtnCredit = (Button) findViewById(R.id.btn_approval);
        mBtnCredit.setOnClickListener(bClickListener);

    }

    /**
     * Builds the request map that the payment activity reads from the "AdminInfo_Hash" extra;
     * every value is a byte array, and amounts go through getStrMoneytoTgAmount. The identifier
     * field picks the branch: when it is empty, an empty ReceiptNo is sent with PosEntry "S";
     * otherwise the typed number is sent and PosEntry becomes "K".
     */
    View.OnClickListener bClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String DEVICEID = mCardDeviceId;

            HashMap<String, byte[]> hash_adm = new HashMap<String, byte[]>();

            hash_adm.put("TelegramType", "0200".getBytes());                //전문구분 ‘0200’고정
            // String.getBytes() uses the platform default charset, and the same applies to the
            // merchant name and number below.
            hash_adm.put("DPTID", DEVICEID.getBytes());                     //담당자구분번호 (10Byte)
            hash_adm.put("PosEntry", "S".getBytes());                       //거래 방법 ( S:스왑, K:KEYIN )
            hash_adm.put("PayType", (mIsIndividual ? "00" : "01").getBytes());                      //영수증 유형
            // The amounts come from the last calTax run, so they match what the tax field shows.
            hash_adm.put("TotalAmount", mKscic.getStrMoneytoTgAmount(mTotAmount));

            hash_adm.put("ServicAmount", mKscic.getStrMoneytoTgAmount("0"));   //봉사료

            hash_adm.put("TaxAmount", mKscic.getStrMoneytoTgAmount(mTax));
            hash_adm.put("FreeAmount", mKscic.getStrMoneytoTgAmount("0"));
            hash_adm.put("AuthNum", "".getBytes());     //승인번호
            hash_adm.put("Authdate", "".getBytes());    //거래일자
            hash_adm.put("Amount", mKscic.getStrMoneytoTgAmount(mAmount));  //공급가
            hash_adm.put("Filler", "".getBytes());
            hash_adm.put("SignTrans", mSign.getBytes());                     //서명전송 ( Y / N)
            hash_adm.put("PlayType", "D".getBytes());                       //IC거래 구분
            hash_adm.put("CardType", "".getBytes());
            hash_adm.put("BranchNM", mLicenseeName.getBytes());           //가맹점명
            hash_adm.put("BIZNO",mLicenseeNumber.getBytes());

            // The explicit component decides which activity receives the intent; the action and
            // category set below do not affect that choice.
            ComponentName cn = new ComponentName("ksnet.kscic", "ksnet.kscic.PaymentDlg");
            Intent i = new Intent("android.intent.action.MAIN");

            // Only this branch sets FLAG_ACTIVITY_SINGLE_TOP; both branches use request code 0,
            // which onActivityResult does not check.
            if(mEdtUserNumber.getText().toString().equals("")) {
                hash_adm.put("ReceiptNo", "".getBytes());
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setComponent(cn);
                i.putExtra("AdminInfo_Hash", hash_adm);
                // Replaces the MAIN action given to the constructor.
                i.setAction("test");
                startActivityForResult(i, 0);
            } else {
                hash_adm.put("ReceiptNo", mEdtUserNumber.getText().toString().getBytes());
                // HashMap.put overwrites the "S" stored above, so a typed identifier goes out as a
                // keyed-in entry.
                hash_adm.put("PosEntry", "K".getBytes())
                ;
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setComponent(cn);
                i.putExtra("AdminInfo_Hash", hash_adm);
                i.setAction("test");
                startActivityForResult(i, 0);
            }
        }
    };

    /**
     * Matches the public single-View signature that Android's XML onClick attribute uses. The
     * first three cases set the receipt type and the identifier field; the last two set the tax
     * mode and recalculate at once, so the tax field changes without retyping.
     */
    public void onRadioButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.rbtn_licensee:
                mIsIndividual = false;
                mEdtUserNumber.setText("");
                mEdtUserNumber.setEnabled(true);
                break;
            case R.id.rbtn_individual:
                mIsIndividual = true;
                mEdtUserNumber.setText("");
                mEdtUserNumber.setEnabled(true);
                break;
            case R.id.rbtn_self: // 자진발행
                mIsIndividual = true;
                // Fixed identifier; with the field non-empty and disabled, onClick takes its
                // keyed-in branch.
                mEdtUserNumber.setText("01000001234");
                mEdtUserNumber.setEnabled(false);
                break;
            case R.id.rbtn_duty_free:
                mIsDutyFree = true;
                calTax();
                break;
            case R.id.rbtn_duty:
                mIsDutyFree = false;
                calTax();
                break;
            default:
                break;
        }
    }

    /**
     * Removes existing commas, parses the digits as a long and regroups them by thousands:
     * "1234,5" becomes "12345" and then "12,345". Empty input returns "" so that clearing the
     * field never reaches parseLong; other non-digit text makes parseLong throw
     * NumberFormatException.
     */
    private String makeStringComma(String str) {
        String digits = str.replace(",", "");
        if (digits.length() == 0)
            return "";
        long value = Long.parseLong(digits);
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a null Intent goes to the final else branch even with that
        // code.
        if ((resultCode == -1) && (data != null)) {

            // Unchecked cast: the extra is taken to be a String-to-String map.
            m_hash = (HashMap<String, String>) data.getSerializableExtra("result");

            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            if(m_hash != null){
                SharedPreferences.Editor editor = mPreferences.edit();
                // The counter is incremented and committed before the save, so the stored row and
                // the result screen both get the new number: a saved 5 becomes 6, and 6 is
                // recorded. commit writes synchronously, so the read on the next line sees it.
                editor.putInt("card_trade_number",Integer.parseInt(mTradeNumber) + 1);
                editor.commit();
                mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number",1));
                // Must follow the m_hash assignment above, since the row's AuthNum, CardNo and
                // FranchiseID come from it.
                saveVanInfoSqlite();
                Intent intent_home = new Intent(this, KscicResultAct.class);
                intent_home.putExtra("result", m_hash);
                intent_home.putExtra("ceoName", mMyapp.getOfcCeo());
                intent_home.putExtra("pay_type","cash");
                // Passes the raw field text, which is empty when no identifier was typed.
                intent_home.putExtra("receiptno",mEdtUserNumber.getText().toString());
                intent_home.putExtra("sign", mSign);
                intent_home.putExtra("trade_number",mTradeNumber);
                intent_home.putExtra("recv_cancel", "no");
                startActivity(intent_home);

            }
            // Reached for any RESULT_OK with data, whether or not m_hash is null; finish closes
            // this screen in both cases.
            Toast.makeText(KscicCashCardAct.this, "성공", Toast.LENGTH_LONG).show();
            finish();

        } else if((resultCode == 1) && (data != null)){
            Toast.makeText(KscicCashCardAct.this, "코이에스체크IC 에서 가맹점 다운로드 후 사용하시기 바랍니다", Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(KscicCashCardAct.this, "응답값 리턴 실패", Toast.LENGTH_LONG).show();
        }

        // Checked after the chain above, so a resultCode of 0 (RESULT_CANCELED) shows this message
        // after the one from the else branch.
        if (resultCode == 0)
            Toast.makeText(KscicCashCardAct.this, "앱 호출 실패", Toast.LENGTH_LONG).show();
    }

    /**
     * Opens its own DBManager, inserts one approval_list row and closes it again. The schema marks
     * every column but code NOT NULL, and SQLiteDatabase.insert returns -1 instead of throwing on
     * a constraint failure, so a missing CardNo or FranchiseID in m_hash leaves the table
     * unchanged.
     */
    private void saveVanInfoSqlite() {
        ContentValues add_data_capture = new ContentValues();
        // The recorded approval time is the device clock at save time in yyyy-MM-dd HH:mm:ss, not
        // a value from m_hash.
        SimpleDateFormat currentTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        String formattedDate = currentTimeStamp.format(new Date());
        DBManager dbManager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
        dbManager.open();
        add_data_capture.put(DBInfo.APPROVAL_LIST_TRADE_NUMBER, mTradeNumber); // 거래번호
        add_data_capture.put(DBInfo.APPROVAL_LIST_LICENSEE_NAME, mLicenseeName); // 상호
        add_data_capture.put(DBInfo.APPROVAL_LIST_LICENSEE_NUMBER, mLicenseeNumber); // 사업자 번호
        add_data_capture.put(DBInfo.APPROVAL_LIST_LICENSEE_OWNER, mLicenseeOwner);
        add_data_capture.put(DBInfo.APPROVAL_LIST_LICENSEE_ADDRESS, mLicenseeAddress);
        add_data_capture.put(DBInfo.APPROVAL_LIST_LICENSEE_PHONE, mLicenseePhone);
        add_data_capture.put(DBInfo.APPROVAL_LIST_TRADE_TYPE, "현금영수증발행");
        add_data_capture.put(DBInfo.APPROVAL_LIST_CARD_NAME,"");
        // A typed identifier takes precedence; otherwise the card number returned by the payment
        // app is stored.
        add_data_capture.put(DBInfo.APPROVAL_LIST_CARD_NUMBER,mEdtUserNumber.getText().toString().equals("")? m_hash.get("CardNo"): mEdtUserNumber.getText().toString());
        add_data_capture.put(DBInfo.APPROVAL_LIST_INSTRALLMENT, "0");
        // toString throws NullPointerException if the result map has no AuthNum.
        add_data_capture.put(DBInfo.APPROVAL_LIST_AUTH_NUMBER, m_hash.get("AuthNum").toString());
        add_data_capture.put(DBInfo.APPROVAL_LIST_AUTH_DATE, formattedDate); // 승인 날짜
        add_data_capture.put(DBInfo.APPROVAL_LIST_CARD_COMPANY, "");
        add_data_capture.put(DBInfo.APPROVAL_LIST_CANCEL_FLAG, "");
        // The rounded gross amount, equal to supply plus tax.
        add_data_capture.put(DBInfo.APPROVAL_LIST_AUTH_SUM, mTotAmount);
        add_data_capture.put(DBInfo.APPROVAL_LIST_FRANCHISE_NUMBER, m_hash.get("FranchiseID"));
        // 1 means taxed and 0 means duty-free; the column default of -1 applies only when a row
        // omits this value.
        add_data_capture.put(DBInfo.APPROVAL_LIST_AUTH_TAXMODE, mIsDutyFree ? 0 : 1);
        dbManager.insertQuery(DBInfo.APPROVAL_LIST_TABLE, add_data_capture);
        dbManager.close();
    }
}
