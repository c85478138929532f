/*
 * Changes the signed-in employee's password in two steps against the server database through
 * WebUtil. CheckPasswordTask first verifies the existing password and records the outcome in
 * mChkPwd. Only after that, and once pwdCheck confirms the two new entries match, does the save
 * button run SavePaswwordTask to store the new value. Both tasks send SQL text containing the
 * password as its SHA-256 hex digest, show the shared progress dialog while running, and report
 * the outcome with a toast.
 */
package co.briberix.pockets;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.security.MessageDigest;

public class EmpPasswordMgtAct extends AppCompatActivity {

    private MyApp mMyApp;

    private ProgressDialog mProgDiag;

    private EditText mEdtExstnPwd;
    private EditText mEdtNewPwd;
    private EditText mEdtNewPwdChk;
    /**
     * Gate for saving: set true only after the latest existing-password check succeeds, and false
     * after a failed one.
     */
    private boolean mChkPwd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.emp_password_mgt);

        mMyApp = (MyApp) getApplication();
        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();
    }

    private void initViews(){

        mEdtExstnPwd = (EditText) findViewById(R.id.txt_exstn_pwd);
        mEdtNewPwd = (EditText) findViewById(R.id.txt_new_pwd);
        mEdtNewPwdChk = (EditText) findViewById(R.id.txt_new_pwd_chk);

    }

    public void mOnClick(View v){
        switch (v.getId()){
            case R.id.btn_exstn_pwd_chk:
                    // Uses the employee code held in MyApp. The check runs asynchronously, so
                    // mChkPwd changes only when the task completes; a save tapped before then is
                    // refused.
                    new CheckPasswordTask().execute(mMyApp.getEmpCode(),mEdtExstnPwd.getText().toString());
                break;
            case R.id.btn_save:
                if(pwdCheck()){
                    // Sends the confirmation field's text, which pwdCheck has already verified
                    // equals the new-password field.
                    new SavePaswwordTask().execute(mMyApp.getEmpCode(),mEdtNewPwdChk.getText().toString());
                }
                break;
        }
    }

    private boolean pwdCheck(){

        // The checks run in order: the existing password must be confirmed first, then the two new
        // entries must match exactly. Two empty entries also match and pass.
        if(!mChkPwd){
            Toast.makeText(getApplicationContext(),"기존 비밀번호를 입력후 확인해주세요.",Toast.LENGTH_LONG).show();
            return false;
        }
        // 확인비밀번호 체크
        if(!mEdtNewPwd.getText().toString().equals(mEdtNewPwdChk.getText().toString())){
            Toast.makeText(getApplicationContext(),"신규 비밀번호와 확인 비밀번호가 맞지 않습니다.",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    // SHA-256 of the password as lower-case hex, what the server's SHA2(...,256) gives, so the plain password stays on the device
    private static String sha2(String value){
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8")))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    private class SavePaswwordTask extends AsyncTask<String,Void,Boolean> {

        String sSQL = "", sResult = "";


        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // The employee code is concatenated without quotes, so the server reads it as a
            // literal value. data_updated is stamped with the server's now().
            sSQL = "update employees set data_updated=now()," +
                    "login_passwd = '"+sha2(params[1])+"'" +
                    "WHERE code = " + params[0];

            sResult = WebUtil.getSqlExec(sSQL);

            // Success depends only on the reply starting with [ok]; any other text counts as
            // failure.
            if(!sResult.startsWith("[ok]"))return false;

            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {

            if(mProgDiag != null && mProgDiag.isShowing())mProgDiag.dismiss();

            // Both branches finish the screen, so a failed save has to be retried from a new
            // visit.
            if(result) {
                Toast.makeText(getApplicationContext(),"신규 비밀번호가 설정되었습니다.",Toast.LENGTH_LONG).show();
                finish();
            }else{
                Toast.makeText(getApplicationContext(),"신규 비밀번호 설정에 실패하였습니다.",Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }

    private class CheckPasswordTask extends AsyncTask<String,Void,Boolean> {



        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Looks up a row by employee code and hashed password. Only whether getJSObjectSQL
            // returns null decides the result; the returned row is not read.
            String sql = "SELECT login_id AS cnt FROM employees WHERE code = " + params[0] +
                    " AND login_passwd = '"+sha2(params[1])+"'";

            if (WebUtil.getJSObjectSQL(sql) == null) {
                mChkPwd = false;
                return false;
            }

            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {

            if(mProgDiag != null && mProgDiag.isShowing())mProgDiag.dismiss();

            // On success mChkPwd is set here on the main thread. Failure is also recorded earlier,
            // in doInBackground.
            if(result) {
                Toast.makeText(getApplicationContext(),"확인 되었습니다.",Toast.LENGTH_LONG).show();
                mChkPwd = true;
            }else{
                Toast.makeText(getApplicationContext(),"입력하신 기존 비밀번호가 일치 하지 않습니다.",Toast.LENGTH_LONG).show();
                mChkPwd = false;
            }

        }
    }

}
