/*
 * Shows the outcome of a card payment that a card-reader app returns, and records it. onCreate
 * parses the result carried in the launching Intent's URI query into the semicolon-split array
 * mBxResult and fills the result views. It then starts TaskBxDataSave, which writes VAN in and out
 * rows, any new card company and a receipt to the remote database through WebUtil on a background
 * thread. When that task ends, it stores an approval_list row in the local SQLite database,
 * advances the card_trade_number preference and opens RecvEditAct with the approval number and
 * card company. If the Intent carries a list flag, a stored approval is instead reloaded from the
 * local database by approval number and trade number.
 */
package co.briberix.pockets.card;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;
import co.briberix.pockets.RecvEditAct;
import co.briberix.pockets.db.DBInfo;
import co.briberix.pockets.db.DBManager;
import co.briberix.pub.util.WebUtil;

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

/**
 * Result screen for one card approval. The fields hold either values parsed from the reader result
 * or values read back from a local approval_list row, depending on how onCreate was reached.
 */
public class BixolonResultAct extends Activity {
    /**
     * Written as the response column of the vanoutdata row.
     */
    private String mStatus = "";
    private MyApp mMyapp;
    private SharedPreferences mPreferences;
    private String mTradeType;
    private String mTradeNumber;
    private String mAuthNumber;
    private String mAuthDate;
    private String mCompName;
    private Boolean mIsDutyFree;
    private String mLicenseeName;
    private String mLicenseeNumber;
    private String mLicenseeOwner;
    private String mLicenseeAddress;
    private String mLicenseePhone;
    private String mInstallment;
    private String mCardNumber;
    private String mCardName;
    private String mCancelFlag;
    private String mSum;
    private String mRecvGb;
    private String mPayType;
    private String mReceiptNo;
    private String mPurchaseName;
    private String mDspAuthDate;
    private String mFranchiseNum;
    /**
     * Fields of the reader result split on ';'. The code reads indices 0 to 24: 7 is the error
     * flag, 10 the approval date, 14 the approval number, 16 the franchise number, 17 and 18 card
     * names, 19 and 20 the card company code and name, 22 the amount, 23 the installment and 24
     * the card number.
     */
    private String[] mBxResult;

    private final int REQUEST_ENABLE_BT = 1;
    private String mCardDeviceId = "";

    private boolean mReissue;

    private Integer mTaxMode;
    private String mCancelType;
    private TextView et_Response1;
    private TextView et_Response2;
    private TextView et_Response3;
    private TextView et_Response4;
    private TextView et_Response5;
    private TextView et_Response6;
    private TextView et_Response7;
    private TextView et_Response8;
    /**
     * Saves an approved payment. doInBackground does the network and remote SQL work in a fixed
     * order, and onPostExecute does the local SQLite insert, the preference update and the
     * navigation on the UI thread.
     */
    private class TaskBxDataSave extends AsyncTask<Void, Void, Integer> {
        private final int ERR_ENCRYPT_SIGN = 0;
        private final int ERR_HASHTABLE = 1;
        private final int ERR_RESULT_PARSE = 2;
        private final int ERR_INSERT_VANOUT = 3;
        private final int ERR_INSERT_CRCARDS = 4;
        private final int ERR_UPDATE_CRCARDS = 5;
        /**
         * Stays -1 unless a remote step fails; a later failure overwrites an earlier code, and
         * doInBackground's return value does not carry it.
         */
        private int mErrNum = -1;
        private String recvBizmode, recvDealdate, recvCcode, recvOfcCode, recvDeallistno, recvType, recvSubCode, recvSubMemo, recvAmount, recvDc, recvSavePoint, recvUsePoint, recvEmpCode, recvBigo;
        /**
         * Set by existCardCompany to the bracketed id of the matching cached card entry.
         */
        private String mCardCompanyCode = "";
        private DBManager mDbManager;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Steps run in this order: VAN log post, vanindata insert, vanoutdata insert, card company
         * check or insert, and the receipt insert. The result of every step except the receipt is
         * checked only by its "[ok]" prefix, and the method returns 1 whatever happens.
         */
        @Override
        protected Integer doInBackground(Void... strings) {

            increaseTradeNumber();

            //van log 를 쌓는다.
            insertVanLog();

            // The vanindata insert runs before the vanoutdata query is built, so the MAX(code)
            // that makeInsertVanoutQuery reads already includes this row.
            WebUtil.getSqlExec(makeInsertVaninQuery());
            //데이터를 인서트 한다.
            if (!WebUtil.getSqlExec(makeInsertVanoutQuery()).startsWith("[ok]"))
                mErrNum = ERR_INSERT_VANOUT;

            // A card company not found in the cached list is inserted remotely, and the cache is
            // then reloaded so that later payments with the same company find it.
            if (!existCardCompany()) {
                //카드사를 추가한다.
                if (!WebUtil.getSqlExec(makeInsertCrcardQuery()).startsWith("[ok]"))
                    mErrNum = ERR_UPDATE_CRCARDS;

                //신용카드 목록을 업데이트 한다.
                if (!updateCreditCards())
                    mErrNum = ERR_INSERT_CRCARDS;
            }

            //입금 데이터 저장
            recvBizmode     = mMyapp.getBxBizmode();
            recvDealdate    = mMyapp.getBxDealDate();
            recvCcode       = mMyapp.getBxCcode();
            recvOfcCode     = mMyapp.getOfcCodeStr();
            recvDeallistno  = mMyapp.getBxDeallistNo();
            recvType        = mMyapp.getBxType();
            recvSubCode     = mBxResult[19];
            recvSubMemo     = mBxResult[20];
            recvAmount      = mMyapp.getBxAmount();
            recvDc          = mMyapp.getBxDc();
            recvSavePoint   = mMyapp.getBxSavePoint();
            recvUsePoint    = mMyapp.getBxUsePoint();
            recvEmpCode     = mMyapp.getEmpCode();
            recvBigo        = mBxResult[14];

            // Fifteen positional values for sql_recv_ins.php. The sixth is the literal "1" rather
            // than recvType, and recvAmount appears twice, as the eighth and the last value.
            String[] mValues = {recvBizmode, recvDealdate, recvCcode, recvOfcCode, recvDeallistno, "1", recvSubCode, recvSubMemo, recvAmount, recvDc, recvSavePoint, recvUsePoint, recvEmpCode, recvBigo, recvAmount};

            String result = WebUtil.getSqlFunc("sql_recv_ins.php", mValues);

            // A failed receipt insert is only logged; it does not stop onPostExecute from running.
            if (!result.startsWith("[ok]"))
                Log.e("mjerror", "결제 입금에러");

            return 1;
        }

        /**
         * Matches by substring: an entry such as "[7] Foo Card" matches a company name "Foo Card"
         * and yields code "7" from between the first '[' and ']'. Every entry is checked, so the
         * last match sets mCardCompanyCode. A null cache returns false, which makes doInBackground
         * insert the company.
         */
        private boolean existCardCompany() {
            String[] creditCards = mMyapp.getCreditCards();
            if (creditCards == null) return false;
            boolean isExist = false;
            for (int i = 0; i < creditCards.length; i++) {
                if (creditCards[i].contains(mBxResult[20])) {
                    mCardCompanyCode = creditCards[i].substring(creditCards[i].indexOf("[") + 1, creditCards[i].indexOf("]"));
                    isExist = true;
                }
            }
            return isExist;
        }

        /**
         * The ocode and employee code are concatenated unquoted, so they must be numeric; only the
         * company name from index 20 is escaped and quoted.
         */
        private String makeInsertCrcardQuery() {
            String biztype = "1";
            String name = escapeMySql(mBxResult[20]);

            String query = "INSERT INTO credit_card (ocode, biztype, name, data_created, data_creator, data_updater) " +
                    "VALUES (" + mMyapp.getOfcCode() + ", " + biztype + ", '" + name + "',NOW()," + mMyapp.getEmpCode() + "," + mMyapp.getEmpCode() + ");";

            return query;
        }

        /**
         * Rebuilds the cached list in the "[nidx] name" form that existCardCompany parses,
         * covering non-hidden rows sorted by name. On the first JSON error it returns false and
         * leaves the previous cache unchanged.
         */
        private boolean updateCreditCards() {
            String CREDIT_CARD_SQL = "SELECT nidx, name FROM credit_card WHERE hidden=0 ORDER BY name";
            JSONArray mArray = WebUtil.getJSArraySQL(CREDIT_CARD_SQL);
            String[] aData = new String[mArray.length()];
            for (int i = 0; i < mArray.length(); i++) {
                try {
                    aData[i] = "[" + mArray.getJSONObject(i).getString("nidx") + "] " + mArray.getJSONObject(i).getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            mMyapp.setCreditCards(aData);
            return true;
        }

        /**
         * Posts the approval number and approval type to a remote logging endpoint as form fields;
         * the response is not read.
         */
        private void insertVanLog() {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("dpt_no",""));
            nameValuePairs.add(new BasicNameValuePair("appv_no", mBxResult[14]));
            nameValuePairs.add(new BasicNameValuePair("appv_type", mBxResult[0]));
            nameValuePairs.add(new BasicNameValuePair("app_code", "088"));

            WebUtil.getResposeToString("http://vanlog.example/manage/vanLogProcess.php", nameValuePairs);
        }

        /**
         * agreeweek falls back to an empty string when the MAX(code) lookup fails to parse. Every
         * reader-supplied field is escaped with escapeMySql before it goes into a quoted literal.
         */
        private String makeInsertVanoutQuery() {
            String query;
            String agreeweek = "";
            try {
                JSONArray mArray = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata");
                agreeweek = mArray.getJSONObject(0).getString("MAX(code)");
            } catch (NumberFormatException e) {
                e.printStackTrace();
                agreeweek = "";
            } catch (JSONException e) {
                e.printStackTrace();
                agreeweek = "";
            }
            query = "INSERT INTO vanoutdata " +
                    "(ocode, dealidx, response, agreedate, agreeweek, agreeno, outcom, memno, memcom, tradeno, data_created, data_creator, data_updater) " +
                    "VALUES (" + mMyapp.getOfcCodeStr() + " , '" +
                    mMyapp.getBxDeallistNo() + "', '" +
                    mStatus + "', '" +
                    escapeMySql(mBxResult[10]) + "', '" +
                    agreeweek + "', '" +
                    escapeMySql(mBxResult[14]) + "', '" +
                    escapeMySql(mBxResult[18]) + "', '" +//outcom
                    escapeMySql(mBxResult[16]) + "', '" +//memno
                    escapeMySql(mBxResult[20]) + "', '" +//memcom
                    mTradeNumber + "',  " +
                    "DATE_FORMAT(NOW(), '%Y-%m-%d'), " +
                    "'" + mMyapp.getEmpCode() + "', " +
                    "'" + mMyapp.getEmpCode() + "' )";
            return query;
        }

        /**
         * Records the card sale: cashcard is fixed to '0', cardgu to 'A', and vat to 0 unquoted.
         * The card number, price, installment, approval number and approval date come from indices
         * 24, 22, 23, 14 and 10.
         */
        private String makeInsertVaninQuery() {
            String query = "INSERT INTO vanindata " +
                    "(ocode, dealidx, cashcard, sno, danno, cardgu, cardno, yearmon, price, vat, allot, agreeno, agreedate, data_created, data_creator,data_updater) " +
                    "VALUES (" + mMyapp.getOfcCodeStr() + " , '" +
                    mMyapp.getBxDeallistNo() + "', '" +
                    "0" + "', '" +
                    "" + "', '" +
                    "" + "', '" +
                    "A" + "', '" +
                    escapeMySql(mBxResult[24]) + "', '" +//cardno
                    "" + "',  " +
                    "'" + escapeMySql(mBxResult[22]) + "' , " +//price
                    " 0" + " , '" +//vat
                    escapeMySql(mBxResult[23]) + "', '" +//allot
                    escapeMySql(mBxResult[14]) + "', '" +//agreeno
                    escapeMySql(mBxResult[10]) + "',  " +//agreedate
                    "DATE_FORMAT(NOW(), '%Y-%m-%d'), " +
                    "'" + mMyapp.getEmpCode() + "', " +
                    "'" + mMyapp.getEmpCode() + "' )";

            return query;
        }

        /**
         * Opens, inserts into and closes its own DBManager on each call, so the insert is complete
         * before onPostExecute moves on.
         */
        private void vanApproval(int tradNum) {
            mDbManager = new DBManager( BixolonResultAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION );
            mDbManager.open();

            ContentValues values = getInsertContentValue();
            mDbManager.insertQuery("approval_list", values);
            mDbManager.close();
        }

        /**
         * Runs on the UI thread after doInBackground. The local approval row is written before the
         * trade number is advanced, so the row keeps the number that was shown on screen.
         */
        @Override
        protected void onPostExecute(Integer aVoid) {
            vanApproval(1);
            SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(BixolonResultAct.this).edit();
            // Integer.parseInt needs mTradeNumber to be numeric: for trade number 5 the preference
            // becomes 6. commit writes synchronously, so the read on the next line sees 6.
            prefEditor.putInt("card_trade_number", Integer.parseInt(mTradeNumber) + 1).commit();
            mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));

            // 데이터 전송이 끝나면 바로 편집 페이지로 이동한다.
            Intent intent = new Intent(BixolonResultAct.this,  RecvEditAct.class);
            intent.putExtra("auth_number", mBxResult[14]);      // 승인번호
            intent.putExtra("card_company_code", mBxResult[19]);// 카드사 코드
            intent.putExtra("card_company_name", mBxResult[20]);// 카드사이름
            // CLEAR_TOP removes any activities above an existing RecvEditAct, and finish removes
            // this screen, so back does not return to the result.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        /**
         * Builds the approval_list row. Any blank licensee preference is filled from the
         * application's office values, both in the row and in the saved preferences.
         */
        private ContentValues getInsertContentValue() {
            ContentValues values = new ContentValues();
            SimpleDateFormat standardFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            String mTime =  standardFormat.format(new Date());
            String licenseeNumber = mPreferences.getString("business_registration_number", "");
            String licenseeName = mPreferences.getString("business_registration_Name", "");
            String licenseeOwner = mPreferences.getString("business_registration_Ceo", "");
            String licenseeAddress = mPreferences.getString("business_registration_Address", "");
            String licenseePhone = mPreferences.getString("business_registration_Tel", "");

            values.put ("trade_number", mTradeNumber);

            SharedPreferences.Editor editor = mPreferences.edit();

            if (licenseeNumber.equals("")) {
                editor.putString("business_registration_number", mMyapp.getOfcSn());
                licenseeNumber = mMyapp.getOfcSn();
            }

            if (licenseeName.equals("")) {
                editor.putString("business_registration_Name", mMyapp.getOfcName());
                licenseeName = mMyapp.getOfcName();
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

            // commit is synchronous, so the filled-in licensee values are stored before the row is
            // built.
            editor.commit();

            String card_auth_date_stmp = mBxResult[10];
            // Index 10 must hold at least 12 digits in yyMMddHHmmss order. The digits
            // "YYMMDDhhmmss" become "20YY-MM-DD hh:mm:ss", and a shorter value throws
            // StringIndexOutOfBoundsException.
            card_auth_date_stmp = "20" + card_auth_date_stmp.substring(0,2) + "-" + card_auth_date_stmp.substring(2,4) + "-" + card_auth_date_stmp.substring(4,6) + " " + card_auth_date_stmp.substring(6,8)+":" + card_auth_date_stmp.substring(8,10) + ":" + card_auth_date_stmp.substring(10,12);

            values.put ("licensee_name", licenseeName);
            values.put ("licensee_number", licenseeNumber);
            values.put ("licensee_owner", licenseeOwner);
            values.put ("licensee_address", licenseeAddress);
            values.put ("licensee_phone", licenseePhone);
            values.put("trade_type", "신용카드결제");
            values.put ("card_name", mBxResult[18]);
            values.put ("card_number", mBxResult[24]);
            values.put ("installment", mBxResult[23]);
            values.put ("auth_number", mBxResult[14]);
            values.put ("auth_date", card_auth_date_stmp);
            values.put("card_comp", mBxResult[20]);
            values.put("cancel_flag", "");
            values.put("auth_sum", mBxResult[22]);
            values.put("franchise_number", mBxResult[16]);
            // Stored as 0 when duty free and 1 otherwise; getListItemFromLocalDB treats the string
            // "0" as duty free.
            values.put("tax_mode", mIsDutyFree ? 0 : 1);

            return values;
        }

        private void increaseTradeNumber() {

        }

    }

    // Escapes a value for use inside a single-quoted MySQL string literal.
    private static String escapeMySql(String value) {
        // Backslashes are doubled and single quotes become two quotes, so O'Neil\ becomes
        // O''Neil\\. A null input stays null, and string concatenation then writes it as the text
        // null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    // Escapes a value for use inside a single-quoted SQLite string literal.
    private static String escapeSqlite(String value) {
        // SQLite gives backslash no special meaning, so only single quotes are doubled: it's
        // becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Both keys hold JSON text nested inside the outer object. The payment result gets a trailing
     * newline, which ends up in the last field after the split on ';'. The connection result is
     * appended after it when present. On a JSON error, whatever text was built so far is returned.
     */
    private String receivedIntentData(JSONObject jsonObject) {
        String strRet = "";

        try {
            if (!jsonObject.isNull("Contents.resultContents")) {
                strRet = jsonObject.getString("Contents.resultContents");

                JSONObject json = new JSONObject(strRet);
                strRet = json.getString("Attributes.resultOfResponseInPayment") + "\n";
            }

            if (!jsonObject.isNull("Contents.config")) {
                String strConfig = jsonObject.getString("Contents.config");

                JSONObject jsonConfig = new JSONObject(strConfig);
                if (!jsonConfig.isNull("Attributes.resultOfConnection"))
                    strRet += jsonConfig.getString("Attributes.resultOfConnection") + "\n";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strRet;
    }

    /**
     * Removes existing commas and regroups the digits by thousands, so "1,000" becomes "1,000" and
     * "1234567" becomes "1,234,567". An empty string returns empty, and non-digit text makes
     * Long.parseLong throw NumberFormatException.
     */
    private String makeStringComma(String str) {
        str = str.replaceAll(",","");
        if (str.length() == 0)
            return "";
        DecimalFormat df = new DecimalFormat("###,###");
        return df.format(Long.parseLong(str));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVariable must run first, because mPreferences and mMyapp are used by everything
        // below.
        initVariable();

        final Intent intent = getIntent ();
        setContentView(R.layout.bixolon_result);
        initViews();

        mPayType = intent.getStringExtra("pay_type");
        mReceiptNo = intent.getStringExtra("receiptno");
        mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));

        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.kscic_result);

        chargeLayoutType(titleLayout);

        // The list flag means an already stored approval is being reopened, so nothing is parsed
        // or saved again.
        if (intent.getBooleanExtra("list", false)) {
            getListItemFromLocalDB();
        } else {
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                String query = uri.getQuery();
                try {
                    JSONObject jsonObject = new JSONObject(query);
                    String result = receivedIntentData(jsonObject);
                    // If no payment result is present, the split of "" gives a one-element array,
                    // and the length check below finishes the activity.
                    mBxResult = result.split(";");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only a length above 1 is checked, yet the code below reads up to index 24, so a
            // shorter result throws ArrayIndexOutOfBoundsException.
            if (mBxResult != null && mBxResult.length > 1) {
                mTradeType = mBxResult[12].trim();
                mInstallment = mBxResult[23];
                mSum = mBxResult[22];
                mAuthNumber = mBxResult[14];
                mAuthDate = mBxResult[10];
                mCompName = mPreferences.getString("business_registration_Name", "");
                mLicenseeNumber = mPreferences.getString("business_registration_number", "");
                mCardNumber = mBxResult[24];
                mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
                String mDate = mBxResult[10];
                mDspAuthDate = "20" + mDate.substring(0,2) + "-" + mDate.substring(2,4) + "-" + mDate.substring(4,6) + " " + mDate.substring(6,8)+":" + mDate.substring(8,10) + ":" + mDate.substring(10,12);

                mIsDutyFree = false;
                mCardName = mBxResult[17];
                mFranchiseNum = mBxResult[16];
                mPurchaseName = mBxResult[20];

                // An "X" at index 7 marks a failed transaction: the message from indices 12 and 13
                // is shown, and the activity ends before anything is saved.
                if (mBxResult[7].equals("X")) {
                    Toast toast = Toast.makeText(this, "[" + mBxResult[12].trim() + mBxResult[13].trim() + "] \n\n\n오류가 발생하여 처리가 되지 않았습니다.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0,400);
                    toast.show();
                    finish();
                    return;
                }

                et_Response1.setText(mDspAuthDate);
                et_Response2.setText(mLicenseeOwner);
                et_Response3.setText(mLicenseeNumber);
                et_Response4.setText(mTradeNumber);
                et_Response5.setText(mCardNumber);
                et_Response6.setText(mInstallment);
                et_Response7.setText(mAuthNumber);
                // Integer.parseInt removes leading zeros before the comma grouping, so "0015000"
                // is shown as "15,000원". Spaces or text in the amount throw NumberFormatException.
                et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");

                //결제 매출 디비 저장
                TaskBxDataSave taskSave = new TaskBxDataSave();
                // The save starts only after the views are filled, so the result is visible while
                // the network work runs.
                taskSave.execute();
            } else {
                finish();
            }
        }
    }

    /**
     * Loads one approval_list row matched by approval number and trade number, both taken from the
     * Intent and escaped for SQLite. Zero or several matching rows show a toast and return false.
     * The field values are left as they were unless exactly one row is found.
     */
    private boolean getListItemFromLocalDB() {
        String str_auth_number = getIntent().getStringExtra("auth_number");
        mTradeNumber = getIntent().getStringExtra("trade_number");
        mReissue = getIntent().getBooleanExtra("reissue", false);
        String str_select_query = "SELECT * FROM approval_list WHERE (auth_number = '" + escapeSqlite(str_auth_number) + "' ) AND (trade_number = '" + escapeSqlite(mTradeNumber) + "' )";

        DBManager approval_dbmanager = new DBManager( this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION );
        approval_dbmanager.open();
        Cursor cursor = approval_dbmanager.selectQuery(str_select_query);

        if (cursor.getCount() == 1) {
            cursor.moveToFirst();

            MyApp mApp = (MyApp)getApplication();

            String trade_type = cursor.getString(cursor.getColumnIndex("trade_type"));
            mTradeType = trade_type;

            mLicenseeName = cursor.getString(cursor.getColumnIndex("licensee_name"));
            mLicenseeNumber = cursor.getString(cursor.getColumnIndex("licensee_number"));
            mLicenseeOwner = cursor.getString(cursor.getColumnIndex("licensee_owner"));
            mLicenseeAddress = cursor.getString(cursor.getColumnIndex("licensee_address"));
            mLicenseePhone = cursor.getString(cursor.getColumnIndex("licensee_phone"));

            // tax_mode is read as text here and as an int below; the duty-free flag is true only
            // for the value "0".
            mIsDutyFree = cursor.getString(cursor.getColumnIndex("tax_mode")).equals("0");


            mReceiptNo = cursor.getString(cursor.getColumnIndex("card_number"));

            SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // Blank licensee fields take the application's office values, so the fields are never
            // left empty when the office data has them.
            if (mLicenseeNumber.equals("")) {
                prefEditor.putString("business_registration_number", mApp.getOfcSn());
                mLicenseeNumber = mApp.getOfcSn();
            }
            if (mLicenseeName.equals("")) {
                prefEditor.putString("business_registration_Name", mApp.getOfcName());
                mLicenseeName = mApp.getOfcName();
            }

            if (mLicenseeOwner.equals("")) {
                prefEditor.putString("business_registration_Ceo", mApp.getOfcCeo());
                mLicenseeOwner = mApp.getOfcCeo();
            }

            if (mLicenseeAddress.equals("")) {
                prefEditor.putString("business_registration_Address", mApp.getOfcAddr());
                mLicenseeAddress = mApp.getOfcAddr();
            }

            if (mLicenseePhone.equals("")) {
                prefEditor.putString("business_registration_Tel", mApp.getOfcTel());
                mLicenseePhone = mApp.getOfcTel();
            }

            mCardName = cursor.getString(cursor.getColumnIndex("card_name"));
            mCardNumber = cursor.getString(cursor.getColumnIndex("card_number"));
            mInstallment = cursor.getString(cursor.getColumnIndex("installment"));
            mAuthNumber = cursor.getString(cursor.getColumnIndex("auth_number"));
            // The stored "20YY-MM-DD hh:mm:ss" form loses its dashes, colons and space to give 14
            // digits, and substring(2) drops the century to give the 12-digit yyMMddHHmmss form of
            // the reader result.
            mAuthDate = StringReplace(cursor.getString(cursor.getColumnIndex("auth_date"))).substring(2);
            mDspAuthDate = cursor.getString(cursor.getColumnIndex("auth_date"));
            mCompName = cursor.getString(cursor.getColumnIndex("card_comp"));
            mCancelFlag = cursor.getString(cursor.getColumnIndex("cancel_flag"));

            mSum = cursor.getString(cursor.getColumnIndex("auth_sum"));
            mTradeNumber = cursor.getString(cursor.getColumnIndex("trade_number"));

            mPurchaseName = cursor.getString(cursor.getColumnIndex("card_comp"));
            mFranchiseNum = cursor.getString(cursor.getColumnIndex("franchise_number"));

            mTaxMode = cursor.getInt(cursor.getColumnIndex("tax_mode"));

            approval_dbmanager.close();

            return true;
        } else {
            Toast toast = Toast.makeText(this, "데이터 베이스에서 정보를 불러올수가 없습니다.", Toast.LENGTH_LONG);
            toast.show();
        }

        approval_dbmanager.close();
        return false;
    }

    // inputs Regular Expression for KOR , ENG , NUM
    public static String StringReplace(String str) {
        // Keeps Hangul syllables, ASCII letters, digits and whitespace and removes every other
        // character. The following replaceAll and replace calls then drop spaces, but tabs and
        // newlines remain.
        String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
        str = str.replaceAll(match, "").replaceAll(" ", "").replace(" ", "");
        return str;
    }

    /**
     * Sets mCancelType and mPayType itself before choosing a title background, so the value read
     * from the Intent in onCreate does not decide the layout.
     */
    private void chargeLayoutType(LinearLayout titleLayout) {
        mCancelType = "card_cancel";
        mPayType = "card";
        if (mPayType.equals("cash")) {
            titleLayout.setBackgroundResource(R.drawable.bk_title_cash_receipt_issue);//현금영수증
            mCancelType = "cash_cancel";
        } else if (mPayType.equals("cash_cancel")) {
            titleLayout.setBackgroundResource(R.drawable.bk_title_cash_receipt_cancel);//현금영수증
            findViewById(R.id.approval_result_cancel).setVisibility(View.GONE);
        } else if (mPayType.equals("card_cancel")) {
            titleLayout.setBackgroundResource(R.drawable.bk_title_card_withdrawal);//카드출금
            findViewById(R.id.approval_result_cancel).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the shared preferences that getInsertContentValue and getListItemFromLocalDB later
     * fill in; a trade number that was never saved starts at 1.
     */
    private void initVariable() {
        mMyapp = (MyApp)getApplication();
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
     * Maps the eight result views in the order onCreate fills them: date, owner, licensee number,
     * trade number, card number, installment, approval number and amount.
     */
    private void initViews() {
        et_Response1 = (TextView)findViewById(R.id.approval_result_auth_date);
        et_Response2 = (TextView)findViewById(R.id.approval_result_licensee_name);
        et_Response3 = (TextView)findViewById(R.id.approval_result_licensee_number);
        et_Response4 = (TextView)findViewById(R.id.approval_result_trade_number);
        et_Response5 = (TextView)findViewById(R.id.approval_result_card_number);
        et_Response6 = (TextView)findViewById(R.id.approval_result_installment);
        et_Response7 = (TextView)findViewById(R.id.approval_result_auth_number);
        et_Response8 = (TextView)findViewById(R.id.approval_result_sum);
    }

    // bixolon_result (shared with BixolonOnlyPaymentResult) names these: back and close leave while the save goes on
    public void mOnClick(View v) {
        // Any other view id is ignored.
        if (v.getId() == R.id.approval_result_close) finish();
    }

    /**
     * Finishes for any view that is clicked, without checking its id.
     */
    public void onButtonClicked(View v) {
        finish();
    }
}
