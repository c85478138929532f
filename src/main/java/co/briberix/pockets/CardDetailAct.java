/*
 * Creates or edits one row of the credit_card table through SQL strings sent by WebUtil. The
 * "savemode" extra chooses the flow: "E" starts LoadTask, which reads the row whose nidx equals
 * the "code" extra, fills the form and locks the type spinner. Pressing save runs SaveTask, which
 * builds an INSERT when the mode is "S" and an UPDATE keyed by nidx otherwise. When the server
 * reply starts with "[ok]", mTblCard is returned to the caller under "TblCard" and the screen
 * closes. mHidden mirrors the used/unused radio choice and is written to the hidden column.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.tbl.TblCard;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailAct extends AppCompatActivity {
    private EditText mEdtCardName, mEdtCardNo, mEdtFee, mEdtSetday, mEdtBigo;
    private RadioButton mRbtnUsed, mRbtnUnused;
    private Spinner mSpinInOut;

    /**
     * Set from the "savemode" extra: "E" loads an existing row, "S" inserts on save, and any other
     * value updates on save.
     */
    private String mSaveMode = "";
    private String mCode = "";
    private int mHidden = 0;//0:정상 1:해지
    private boolean mIsLoaded = true;
    private ProgressDialog mProgDiag;
    /**
     * Filled by LoadTask from the query reply and handed back to the caller by succedSave.
     */
    private TblCard mTblCard = new TblCard();
    private MyApp myapp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_detail);

        // This must run before queryList, because LoadTask shows mProgDiag and fills the views
        // that it sets up.
        initActivityCommon();

        if(!initGetIntent()) {
            finish( );
            return;
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The "savemode" extra must be present, or equals throws. The UPDATE in SaveTask never
        // writes biztype, so the spinner is disabled in edit mode.
        if(mSaveMode.equals("E")) {
            mSpinInOut.setEnabled(false);
            queryList();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        MyApp myapp =(MyApp)getApplication();
        if(myapp.getEmpCode() == null || TextUtils.isEmpty( myapp.getEmpCode())){
            finish();
        }
    }
    private void initActivityCommon( ) {
        myapp =(MyApp)getApplication();
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    private void initViews() {
        mEdtCardName = (EditText)findViewById(R.id.txt_card_nm);
        mEdtCardNo = (EditText)findViewById(R.id.txt_card_no);
        mEdtFee = (EditText)findViewById(R.id.txt_fee);
        mEdtSetday = (EditText)findViewById(R.id.txt_setday);
        mEdtBigo = (EditText)findViewById(R.id.txt_bigo);
        mRbtnUsed = (RadioButton)findViewById(R.id.rbtn_used);
        mRbtnUnused = (RadioButton)findViewById(R.id.rbtn_unused);
        mSpinInOut = (Spinner)findViewById(R.id.spin_in_out);

    }

    private boolean initGetIntent() {
        Intent intent = getIntent( );
        mSaveMode = intent.getStringExtra("savemode");
        // The code is the nidx of the row to load and update. A missing extra is null, which later
        // becomes the text "null" in the SQL through String.valueOf.
        mCode = intent.getStringExtra("code");

        return true;
    }

    //이벤트소스 짤라서...
    public void mOnClick(View v) {
        switch (v.getId()){
            case R.id.btn_save: saveDb( ); break;
            // Unused maps to 1 and used to 0, matching the values stored in the hidden column.
            case R.id.rbtn_unused: mHidden = 1; break;
            case R.id.rbtn_used: mHidden = 0; break;
        }
    }

    private void queryList(){
        new LoadTask().execute();
    }

    private void saveDb(){
        // SaveTask reads the arguments by position: [0] spinner position as biztype, [1] name, [2]
        // card number, [3] fee, [4] setday, [5] hidden, [6] remarks.
        new SaveTask().execute(String.valueOf(mSpinInOut.getSelectedItemPosition()),  mEdtCardName.getText().toString()
                                , mEdtCardNo.getText().toString(), mEdtFee.getText().toString(), mEdtSetday.getText().toString()
                                , String.valueOf(mHidden), mEdtBigo.getText().toString());
    }

    // SQL 문자열 리터럴용 이스케이프
    private static String escapeSql(String value) {
        // Backslashes are doubled, then single quotes are doubled, so O'Neil\ becomes O''Neil\\
        // inside the quoted literal. value must be non-null.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private class LoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String fields =   "SELECT nidx,ocode,biztype,name,cardnumber,fee,setday,hidden,remarks";
            String from = "  FROM credit_card";
            String sql = fields + from + " WHERE nidx = '" +  escapeSql(String.valueOf(mCode)) + "'" ;

            // A null reply makes the load fail, and onPostExecute then shows a toast and closes
            // the screen.
            JSONObject jObj = WebUtil.getJSObjectSQL(sql);
            if (jObj == null) {
                return false;
            }
            try {
                mTblCard.code = jObj.getString("nidx");
                mTblCard.ocode = jObj.getString("ocode");
                mTblCard.biztype = jObj.getString("biztype");
                mTblCard.name = jObj.getString("name");
                mTblCard.cardnumber = jObj.getString("cardnumber");
                mTblCard.fee = jObj.getString("fee");
                mTblCard.setday = jObj.getString("setday");
                mTblCard.remarks = jObj.getString("remarks");
                // Only hidden is read as an int; a missing key in any of these getters throws
                // JSONException and goes to the catch below.
                mTblCard.hidden = jObj.getInt("hidden");

            } catch (JSONException e) {
                e.printStackTrace();
                final String msg = e.getMessage();
                // doInBackground runs off the UI thread, so the toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "통신오류!\n" + msg,  Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            // The dialog is closed before the result is checked, so it also goes away on failure.
            if(mProgDiag != null  && mProgDiag.isShowing()) mProgDiag.dismiss();
            if(!ret) {
                Toast.makeText(getApplicationContext(), "전표자료를 찾을 수 없습니다.",  Toast.LENGTH_LONG).show();
                finish();
                return ;
            }
            mEdtCardName.setText(mTblCard.name);
            mEdtCardNo.setText(mTblCard.cardnumber);
            mEdtFee.setText(mTblCard.fee);
            mEdtSetday.setText(mTblCard.setday);
            mEdtBigo.setText(mTblCard.remarks);

            // biztype holds the spinner position as text, as SaveTask's INSERT stores it. For
            // example, "2" selects the third entry, and a non-numeric value throws
            // NumberFormatException.
            mSpinInOut.setSelection(Integer.valueOf(mTblCard.biztype));
            if(mTblCard.hidden == 0) {
                mRbtnUsed.setChecked(true);
            }
            else {
                mRbtnUnused.setChecked(true);
            }
            // Syncing mHidden keeps the stored value when the user saves without touching the
            // radio buttons.
            mHidden = mTblCard.hidden;

            mIsLoaded = false;
        }
    }

    private class SaveTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... param) {
            String sql ;
            if(mSaveMode.equals("S")) {
                sql = "INSERT INTO credit_card (ocode,biztype,name,cardnumber,fee,setday,hidden,remarks,data_created,data_creator)" ;
                sql += " VALUES(" ;
                // ocode is always inserted as 1.
                sql += " 1 , ";
                // param[0] and param[5] come from String.valueOf on ints, which is why only they
                // are left unescaped.
                sql += " '" + param[0] + "' ,";
                sql += " '" + escapeSql(param[1]) + "' ,";
                sql += " '" + escapeSql(param[2]) + "' ,";
                sql += " '" + escapeSql(param[3]) + "' ,";
                sql += " '" + escapeSql(param[4]) + "' ,";
                sql += " '" + param[5] + "' ,";
                sql += " '" + escapeSql(param[6]) + "' ,";
                sql += " NOW()," ;
                sql += " '" + escapeSql(String.valueOf(myapp.getEmpCode())) + "' )" ;
            }
            else {
                sql = "UPDATE credit_card SET  name = '" + escapeSql(param[1]) + "'" ;
                sql +=  ", cardnumber = '" + escapeSql(param[2]) + "'";
                sql +=  ", fee = '" + escapeSql(param[3]) + "'";
                sql +=  ", setday = '" + escapeSql(param[4]) + "'";
                // hidden is written without quotes, as a number, unlike the other columns.
                sql +=  ", hidden = " + param[5]; // 해지여부
                sql +=  ", remarks = '" + escapeSql(param[6]) + "'";
                // Only name, card number, fee, setday, hidden and remarks change; ocode and
                // biztype keep their stored values.
                sql +=  " WHERE nidx = '" + escapeSql(String.valueOf(mCode)) + "'" ;
            }

            return WebUtil.getSqlExec(sql);
        }

        @Override
        protected void onPostExecute(String ret) {
            try {
                // ret must be non-null. Any reply not starting with "[ok]" is shown verbatim in
                // the failure dialog, and the screen stays open for another try.
                if(!ret.startsWith("[ok]")) {
                    new AlertDialog.Builder(CardDetailAct.this)
                            .setTitle("처리실패")
                            .setMessage(ret)
                            .setPositiveButton("확인", null)
                            .show();
                    return;
                }
                succedSave( );
            } finally {
                // Because this is in finally, the dialog is dismissed on the early return after a
                // failure as well as after succedSave.
                if(mProgDiag != null  && mProgDiag.isShowing()) mProgDiag.dismiss();
            }
        }
    }

    private void succedSave( ) {
        Toast.makeText(getApplicationContext(), getString(R.string.succ_save),  Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        // The caller receives mTblCard under the key "TblCard" together with RESULT_OK.
        intent.putExtra("TblCard", mTblCard);
        setResult(RESULT_OK, intent);
        finish( );
    }
}
