/*
 * Signs the user in to the electronic tax invoice service and hands the account details back to
 * the calling screen as an activity result. Saved credentials prefill both fields, and the OK
 * button or an editor action on the password field checks them and starts a background task. That
 * task runs four queries in a fixed order against three remote databases through WebUtil, stops at
 * the first failure, and fills the activity's fields as it goes. On success the credentials are
 * saved and every collected value is returned with RESULT_OK, and on failure an alert shows the
 * failing step's message.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class EtaxLoginAct extends AppCompatActivity {
    private MyApp mMyApp;
    private EditText mEtxtID, mEtxtPW;
    /**
     * Both hold the saved values after initAct and are overwritten with the field text by doLogin
     * before each task starts, which then reads them on the background thread.
     */
    private String mID, mPW;          //로그인 ID, PASSWORD
    private String mCertifiNo;        //인증서비밀번호
    private String mSaUpNo;           //사업자번호
    private double mBizID;            //사업자번호와 매칭되는 고유번호
    private double mPoint1;           //전자세금계산서 발행요금
    private double mPoint2;           //전자세금계산서 발행안내 SMS 발송요금
    private double mAppVersion;       //전자계산서 앱 버전
    /**
     * Made non-cancelable in initAct so the user cannot dismiss it and keep using the screen while
     * a login task is running.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etax_login);
        initAct();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 안드로이드 6 이상은 기기 ID를 얻지 못할 수 있으므로 다른 화면처럼 6 미만만 검사한다
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (this.mMyApp.getDeviceID() == null || TextUtils.isEmpty(this.mMyApp.getDeviceID()))) finish();
    }


    /**
     * Reads the credentials stored under etax_id and etax_pw by an earlier successful login, and
     * writes a value into its field only when that value is non-empty.
     */
    private void initAct(){
        this.setTitle("전자세금계산서(국세청) - 로그인");
        mMyApp = (MyApp) getApplication();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        mID = pref.getString("etax_id", "");
        mPW = pref.getString("etax_pw", "");

        mProgressDialog = ViewUtil.getProgDialog(this);
        mProgressDialog.setCancelable(false);
        mEtxtID = (EditText) findViewById(R.id.user_id);
        if(!TextUtils.isEmpty(mID)){
            mEtxtID.setText(mID);
        }
        mEtxtPW = (EditText) findViewById(R.id.user_pwd);
        if(!TextUtils.isEmpty(mPW)){
            mEtxtPW.setText(mPW);
        }
        mEtxtPW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any IME action other than the unspecified one (0) starts a login, and returning
                // false leaves the event unconsumed so the keyboard's default handling still runs.
                if(actionId > 0){
                    doLogin();
                }
                return false;
            }
        });
    }

    /**
     * The ID is checked before the password, so with both fields blank only the ID toast appears,
     * and no task starts until both have text.
     */
    private void doLogin(){
        mID = mEtxtID.getText().toString();
        if(TextUtils.isEmpty(mID)){
            Toast.makeText(this, "아이디를 입력해 주십시요.", Toast.LENGTH_SHORT).show();
            return;
        }
        mPW = mEtxtPW.getText().toString();
        if(TextUtils.isEmpty(mPW)){
            Toast.makeText(this, "비밀번호를 입력해 주십시요.", Toast.LENGTH_SHORT).show();
            return;
        }
        // An AsyncTask instance can run only once, so each attempt creates a new one.
        new TaskLogin().execute();
    }

    public void mOnClick(View v){
        switch (v.getId()){
            case R.id.btn_ok:
                doLogin();
                break;
        }
    }

    //SQL 문자열 리터럴에 넣을 값의 작은따옴표 이스케이프
    private static String escapeSql(String value){
        // For example a'b becomes a''b, which the database reads as the single literal a'b instead
        // of ending the string early.
        return value.replace("'", "''");
    }

    /**
     * Returns true only if all four steps succeed, and mErrMsg keeps the message of the step that
     * failed for onPostExecute.
     */
    private class TaskLogin extends AsyncTask<Void, Void, Boolean>{
        private String mErrMsg;

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The first false return skips the remaining steps, so the alert always names the
            // earliest failing step.
            if(!getEBillVersion()) {                       //전자계산서 버전 가져오기
                this.mErrMsg = "전자계산서 버전을 알 수 없습니다.";
                return false;
            }
            if(!loginCheck()){                            //로그인 계정검사
                this.mErrMsg = "ID 또는 비밀번호가 맞지 않습니다.\n확인 후 다시 시도하여 주시기 바랍니다.";
                return false;
            }
            if(!getMjCashPrice()){                        //전자계산서 요금 가져오기
                this.mErrMsg = "전자계산서 요금 정보를 구할 수 없습니다.";
                return false;
            }
            if(!getUserInfo()){                           //사업자번호 등 정보 가져오기
                this.mErrMsg = "전자계산서에 가입되어 있지 않습니다.";
                return false;
            }
            return true;
        }

        private boolean getEBillVersion(){
            try{
                String query = "SELECT data1 FROM mj_config WHERE cde = 'AppVersion'";
                JSONArray ja = WebUtil.getJSArraySQLEbill(query);
                // Only the first row is read, and an empty array makes getJSONObject(0) throw,
                // which the catch reports as failure just like a null result.
                if(ja == null) return false;
                JSONObject jo = ja.getJSONObject(0);
                if(!jo.has("data1")) return false;
                mAppVersion = jo.getDouble("data1");
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }

        private boolean loginCheck(){
            int nResult;
            try {
                String query = "SELECT COUNT(*) count ";
                query += " FROM member ";
                query += " WHERE Mid = '"+escapeSql(mID)+"'";
                query += " AND Mpassword = '"+escapeSql(mPW)+"'";
                JSONArray ja = WebUtil.getJSArraySQLEtax(query);
                if(ja == null) return false;
                JSONObject jo = ja.getJSONObject(0);
                if(!jo.has("count")) return false;
                nResult = jo.getInt("count");
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
            // The login is accepted when at least one member row matches both ID and password, so
            // a count of 0 means a wrong ID or password.
            return nResult > 0;
        }

        private boolean getMjCashPrice(){
            try{
                String query = "SELECT usepoint1, usepoint2 ";
                query += " FROM cash_price ";
                query += " WHERE use_type_cde = 1";
                JSONArray ja = WebUtil.getJSArraySQLMjCash(query);
                if(ja == null) return false;
                JSONObject jo = ja.getJSONObject(0);
                // usepoint1 becomes the invoice issue fee and usepoint2 the SMS notice fee, which
                // are returned as etax_fee and etax_sms.
                if(!jo.has("usepoint1") || !jo.has("usepoint2")) return false;
                mPoint1 = jo.getDouble("usepoint1");
                mPoint2 = jo.getDouble("usepoint2");
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }

        private boolean getUserInfo(){
            try{
                String query = "SELECT m.pwd, m.companyNum, a.BUSNID_ID ";
                query += " FROM members m ";
                // Because of the LEFT JOIN, a member with no matching business row is still
                // returned, and a BUSNID_ID that is absent or not readable as a number fails this
                // step through the has check or the catch.
                query += " LEFT JOIN tn_aaaa a ON m.companyNum=a.BUSNID ";
                query += " WHERE userid = '"+escapeSql(mID)+"'";
                JSONArray ja = WebUtil.getJSArraySQLEbill(query);
                if(ja == null) return false;
                JSONObject jo = ja.getJSONObject(0);
                if(!jo.has("pwd") || !jo.has("companyNum") || !jo.has("BUSNID_ID")) return false;
                mCertifiNo = jo.getString("pwd");
                mSaUpNo = jo.getString("companyNum");
                mBizID = jo.getDouble("BUSNID_ID");
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bResult) {
            if(mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            if(!bResult){
                AlertDialog.Builder alert = new AlertDialog.Builder(EtaxLoginAct.this);
                alert.setTitle("알림");
                alert.setMessage("전자세금계산서 로그인에 실패하였습니다.\n\n" + this.mErrMsg);
                alert.setPositiveButton("확인", null);
                alert.show();
            }else {
                // commit writes synchronously, so the credentials are stored before exitActivity
                // finishes the screen and the next launch can prefill them.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(EtaxLoginAct.this);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("etax_id", mID);
                editor.putString("etax_pw", mPW);
                editor.commit();
                exitActivity();
            }
        }

        /**
         * The caller gets eight values under these keys, and the numeric ones are doubles that
         * must be read back with getDoubleExtra.
         */
        private void exitActivity(){
            Intent i = new Intent();
            i.putExtra("etax_id", mID);
            i.putExtra("etax_pw", mPW);
            i.putExtra("etax_certifino", mCertifiNo);
            i.putExtra("etax_saupno", mSaUpNo);
            i.putExtra("etax_bizid", mBizID);
            i.putExtra("ebill_version", mAppVersion);
            i.putExtra("etax_fee", mPoint1);
            i.putExtra("etax_sms", mPoint2);
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
