/*
 * Edits one bank account record on the server. In mode "E" the activity locks the bank spinner and
 * runs LoadTask, which fetches the record into mTblPassbook and fills the form. The save button
 * runs SaveTask, which writes the bankbook row and then the opening balance row in bankbook_begin.
 * On success the activity returns mTblPassbook to its caller with RESULT_OK. The tasks share
 * mSaveMode, mCode, mHidden and mTblPassbook with the activity.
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

import co.briberix.pockets.tbl.TblPassbook;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PassbookDetailAct extends AppCompatActivity{
	private EditText mEdtAccNo;
    private EditText mEdtAccNm;
    private EditText mEdtAccBaseAmt;
    private EditText mEdtHolder;
    private EditText mEdtBigo;
    private RadioButton mRbtnUsed;
    private RadioButton mRbtnUnused;
	
	private Spinner mSpinBankBooks;
	/**
	 * "S" means a new account and "E" means editing. SaveTask builds an UPDATE for any value other
	 * than "S", and it writes the balance row only for exactly "S" or "E".
	 */
	private String mSaveMode = "";//수정모드인지 입력모드인지 파라매터로 넘어온다...
	private String mCode = "";//수정모드시 어떤코드를 보여줘야하는지에 대한 코드값이다...
    /**
     * Sent as the hidden column: 0 when the used radio is chosen, 1 when the unused radio is
     * chosen.
     */
    private int mHidden = 0;

	private MyApp myapp;

	private ProgressDialog mProgDiag;//수행중 표시 다이얼로그

    private boolean mIsLoaded = true;
	private TblPassbook mTblPassbook = new TblPassbook();//계좌자료... 수정모드시에 조회한 자료를 담아뒀다가 보여주도록한다.

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passbook_detail);

		// This must run before initGetIntent, because initGetIntent selects an item in
		// mSpinBankBooks, which initViews looks up and hands to myapp.
		initActivityCommon();

		if(!initGetIntent()){
			finish();
			return;
		}

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		
        if( mSaveMode.equals("E") ){//수정모드 일때만 서버의 자료가 조회되므로... 조회를 해줌... 입력모드는 당연히 조회할 자료가 없다...
        	// The bank is locked in edit mode because the UPDATE in SaveTask never writes
        	// bankcode, so a changed selection would not be saved.
        	mSpinBankBooks.setEnabled(false);
			queryList();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// The employee code is also stored as data_creator when a record is inserted, so the
		// screen closes once no code is held.
		if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())){
			finish();//로그인 하는 화면으로 돌아간다...
		}
	}

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}

	private void initViews() {

        mEdtAccNo = (EditText) findViewById(R.id.txt_bank_acc_no);
		mEdtAccNm = (EditText) findViewById(R.id.txt_bank_acc_nm);
        mEdtAccBaseAmt = (EditText) findViewById(R.id.txt_acc_base_amt);
        mEdtHolder = (EditText) findViewById(R.id.txt_holder);
        mEdtBigo = (EditText) findViewById(R.id.txt_bigo);
        mRbtnUsed = (RadioButton) findViewById(R.id.rbtn_used);
        mRbtnUnused = (RadioButton) findViewById(R.id.rbtn_unused);

		mSpinBankBooks = (Spinner) findViewById(R.id.spin_bankbooks);

		myapp.setAdaptBank(mSpinBankBooks, this);
	}

	private boolean initGetIntent() {
		Intent i = getIntent();//계좌목록화면에서 선택한 계좌..(입력모드일때는 코드값이 비어있다...)

		mSaveMode = i.getStringExtra("savemode");
		mCode = i.getStringExtra("code");
		ViewUtil.setSpinSelectByCode(mSpinBankBooks, i.getStringExtra("subcode"));
		
		return true;
	}

	/**
	 * The radio cases keep mHidden current, so the value sent at save time is the last one the
	 * user tapped.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				saveDb();
				break;
            case R.id.rbtn_used:
                mHidden = 0;
                break;
            case R.id.rbtn_unused:
                mHidden = 1;
                break;
		}
	}


	private void queryList() {
		new LoadTask().execute();
	}

	private void saveDb() {
		// SaveTask reads these values by index: 0 code, 1 bank code, 2 account number, 3 account
		// name, 4 opening amount, 5 holder, 6 remarks, 7 hidden. Reordering them here breaks the
		// SQL. The amount is the only text value passed without addSlashes.
		new SaveTask().execute(mCode
				, ViewUtil.getSpinTextCode(myapp, mSpinBankBooks)
				, WebUtil.addSlashes(mEdtAccNo)
				, WebUtil.addSlashes(mEdtAccNm)
				, mEdtAccBaseAmt.getText().toString()
                , WebUtil.addSlashes(mEdtHolder)
                , WebUtil.addSlashes(mEdtBigo)
				, String.valueOf(mHidden));

	}


	private void succedSave(){
		Toast.makeText(getApplicationContext(), getString(R.string.succ_save), Toast.LENGTH_SHORT).show();
		Intent i = new Intent();
		// In edit mode this holds the values LoadTask read. In insert mode it is the object as
		// constructed.
		i.putExtra("tblpassbook", mTblPassbook);
		// RESULT_OK is non-zero, so the list screen treats this result as a change and queries
		// again.
		this.setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * The dialog is shown on the UI thread before the query. doInBackground returns false on a
	 * null reply or a missing JSON key, and onPostExecute then closes the screen.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {//수정모드시 해당 계좌자료를 서버에서 조회한다.

		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			Boolean result = false;
			
			String sSQL = "";
			sSQL += "SELECT nidx as code, ocode, ";
			sSQL += "bankcode, b.name as bankname , bk.name as acntname,";
			// The LEFT JOIN with IFNULL gives acc_base_amt 0 for an account that has no
			// bankbook_begin row, instead of a null value.
			sSQL += "acntnumber,accountholder,bk.remarks, IFNULL(bb.begin_amount,0) as acc_base_amt,bk.hidden";
			sSQL += "  FROM bankbook bk LEFT JOIN bankbook_begin bb ON bk.nidx = bb.bankbook_code INNER JOIN bank b ON bk.bankcode = b.code";
			sSQL += " WHERE bk.nidx = " + mCode;
			
			JSONObject ret = WebUtil.getJSObjectSQL(sSQL);//서버에서 조회한 자료를 받아온다...
			if(ret == null){
				return result;
			}

			try {
				mTblPassbook.code = ret.getString("code");
				mTblPassbook.ocode = ret.getString("ocode");
				mTblPassbook.bankcode = ret.getString("bankcode");
				mTblPassbook.bankName = ret.getString("bankname");
				mTblPassbook.accName = ret.getString("acntname");
				mTblPassbook.acntnumber = ret.getString("acntnumber");
                mTblPassbook.accountholder = ret.getString("accountholder");
                mTblPassbook.remarks = ret.getString("remarks");
                mTblPassbook.accBaseAmt = ret.getString("acc_base_amt");
                mTblPassbook.hidden = ret.getInt("hidden");

			} catch (JSONException e) {
				e.printStackTrace();
				final String msg = e.getMessage();
				// doInBackground runs on a worker thread, so the toast is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "통신오류!\n"+msg, Toast.LENGTH_LONG).show();
					}
				});
				return result;
			}
			result = true;

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if( mProgDiag != null && mProgDiag.isShowing() ){
				mProgDiag.dismiss();
			}

			// A null reply and a parse failure both end here, so the user cannot edit a record
			// that failed to load.
			if(result == false){
				Toast.makeText(getApplicationContext(), "전표자료를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			
			//조회해온 자료를 화면에 뿌려준다...
			ViewUtil.setSpinSelectByCode(mSpinBankBooks, mTblPassbook.bankcode);
			mEdtAccNo.setText(mTblPassbook.acntnumber);
			mEdtAccNm.setText(mTblPassbook.accName);
			mEdtAccBaseAmt.setText(mTblPassbook.accBaseAmt);
            mEdtHolder.setText(mTblPassbook.accountholder);
            mEdtBigo.setText(mTblPassbook.remarks);

            // Any non-zero hidden value checks the unused radio.
            if( mTblPassbook.hidden == 0 ){
                mRbtnUsed.setChecked(true);
            } else {
                mRbtnUnused.setChecked(true);
            }
            // This copies the loaded flag into mHidden, so saving without touching the radios
            // keeps the stored value.
            mHidden = mTblPassbook.hidden;

            mIsLoaded = false;
		}
	}

	// 계좌 저장(입력/수정)
	private class SaveTask extends AsyncTask<String, Void, String> {//서버에 저장하기위한 비동기 처리
		
	
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... param) {
			//saveDb에서 지정된 순서로 param 배열이 들어온다.
			String sql = "";
			// A new account always gets ocode 1, and the logged-in employee code becomes
			// data_creator.
			if(mSaveMode.equals("S")){// new
				sql += "INSERT INTO bankbook (ocode,bankcode,name,acntnumber,accountholder,remarks,hidden,data_created,data_creator)";
				sql += " VALUES(";
				sql += " 1 , ";
				sql += " '" + param[1] +"' ,";//은행코드
				sql += " '" + param[3] +"' ,";//계좌명
				sql += " '" + param[2] +"' ,";//계좌번호
                sql += " '" + param[5] +"' ,";//예금주명
                sql += " '" + param[6] +"' ,";//remarks
                sql += " '" + param[7] +"' ,";//hidden
				sql += " NOW(),";
				sql += " '" + myapp.getEmpCode() +"' )";
			}else{// mod
				sql += "UPDATE bankbook SET ";
				sql += " name = '" + param[3] +"'";//계좌명
				sql += ", acntnumber = '" + param[2] +"'";//계좌번호
                sql += ", accountholder = '" + param[5] +"'";//예금주명
                sql += ", remarks = '" + param[6] +"'";//remarks
				// hidden goes in unquoted, as a number.
				sql += ", hidden = " + param[7];
				sql += " WHERE nidx = " + mCode;
			}
			
			String ret = "";
			ret = WebUtil.getSqlExec(sql);//등록이든 수정이든 자료를 서버에 저장한다...
			
			// The highest nidx is read after the main write, whatever the mode or result. Only the
			// insert branch uses it, as the code of the row just added. For example, if the
			// largest code becomes 42, the balance row gets bankbook_code '42'.
			String getName = "SELECT MAX(nidx) FROM bankbook";
			sql = getName;
			getName = WebUtil.getSqlResultString(getName);
			
			if(mSaveMode.equals("S") && ret.startsWith("[ok]") ){// new
				sql = "";
				sql += "INSERT INTO bankbook_begin (yyyymm,bankbook_code,begin_amount,data_created,data_creator) VALUES(";
				sql += " '0' ,";
				sql += " '" + getName +"' ,";//방금 등록한 계좌의 코드
				sql += " '" + param[4] +"' ,";//초기잔액
				sql += " NOW(),";
				sql += " '" + myapp.getEmpCode() +"' )";
			}else if(mSaveMode.equals("E") && ret.startsWith("[ok]") ){// mod
				sql = "";
				sql += "UPDATE bankbook_begin SET ";
				sql += " begin_amount = " + param[4];
				sql += " WHERE bankbook_code = " + mCode ;
			}
			
			// The balance statement runs only after the first write succeeds. If either write
			// fails, ret holds that server reply, and onPostExecute shows it.
			if( ret.startsWith("[ok]") ) ret = WebUtil.getSqlExec(sql);
			
			return ret;//서버저장이후 처리에 대한 결과값을 리턴..
		}
		
		@Override
		protected void onPostExecute(String ret) {
			
			try {
				if( !ret.startsWith("[ok]") ){//서버쪽에 저장이 되는 도중에 뭔가가 잘못된것...
					new AlertDialog.Builder(PassbookDetailAct.this).setTitle("처리실패").setMessage(ret)
						.setPositiveButton("확인", null).show();
					return;
				}
				
				succedSave();
				
			} finally {
				// The finally block dismisses the dialog on both the failure path and the success
				// path, even after succedSave has called finish.
				if( mProgDiag != null && mProgDiag.isShowing() ){
					mProgDiag.dismiss();
				}
			}
		}
	}
}
