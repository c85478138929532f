/*
 * Signs in to a corporate account and passes control to Login2Act on success. onCreate restores
 * the saved ID and password and, if auto-login is on, calls doLogin at once. doLogin checks the
 * input and starts LoginSvTask. That task posts the credentials off the UI thread, then stores the
 * corporate ID and database fields the server returns on MyApp and checks the end date. mIsWorking
 * and the disabled OK button keep a second login from starting while one is running. onDestroy
 * writes the ID, and the password only when auto-login is checked, back to the default
 * preferences.
 */
package co.briberix.pockets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import co.briberix.pockets.db.CreateNewDb;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login1Act extends Activity {

	private EditText mEdtID, mEdtPwd;

	private Button mBtnOk;
	private MyApp myapp;
	private ProgressDialog mProgDiag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login1);
		initActivityCommon();

		// The activity-private preferences win only when they hold an ID other than the shared ID
		// "mj". Otherwise the values come from the default preferences. onDestroy resets the
		// private copy to "mj", so later launches normally read the default preferences.
		SharedPreferences pref = getPreferences(0);
		String id = pref.getString("corp_id", "mj");

		// 기본 SharedPreferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myapp.getApplicationContext());

		if (!id.equals("mj")) {
			mEdtID.setText(id);
			mEdtPwd.setText(pref.getString("corp_pwd", ""));
		} else {
			mEdtID.setText(prefs.getString("corp_id", "mj"));
			mEdtPwd.setText(prefs.getString("corp_pwd", ""));
		}

		// Auto-login ticks the box so that onDestroy keeps saving the password, then logs in with
		// the restored fields without waiting for the user.
		if (prefs.getBoolean("Login1Skip", false)) {
			CheckBox chk = (CheckBox) findViewById(R.id.chk_auto_login);
			chk.setChecked(true);
			doLogin();
		} else {
			if (!mEdtID.getText().toString().equals("mj")) {
				mEdtPwd.requestFocus();
			}
		}
	}

	public void onResume() {
		super.onResume();

		// Below API 23 a missing or empty device ID closes this screen, because the login request
		// sends the device UUID.
		if (Build.VERSION.SDK_INT < 23) {
			if (myapp.getDeviceID() == null || TextUtils.isEmpty((myapp.getDeviceID())))
				finish();
		}
	} // public void onResume() {

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		setTitle(getTitle() + " - 회사ID 로그인");
		
		mProgDiag = ViewUtil.getProgDialog(this);

		initViews();
	} 

	private void initViews() {
		mEdtID = (EditText) findViewById(R.id.user_id);
		mEdtID.addTextChangedListener(txtIdWatcher);
		mEdtPwd = (EditText) findViewById(R.id.user_pwd);
		mEdtPwd.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any positive IME action, such as Done or Go, submits the form. Returning false
				// lets the keyboard finish its default handling.
				if (actionId > 0) {
					doLogin();
				}
				return false;
			}
		});
		mBtnOk = (Button) findViewById(R.id.btn_ok);
	} 

	/**
	 * True from LoginSvTask.onPreExecute until its onPostExecute finally block, so doLogin ignores
	 * repeated calls in between.
	 */
	private boolean mIsWorking;

	private TextWatcher txtIdWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = mEdtID.getText().toString();
			// The shared ID "mj" has no password, so the field is disabled with a hint. It is
			// re-enabled only if it was disabled, which keeps the hint for ordinary IDs from being
			// cleared on every keystroke.
			if (str.equals("mj")) {
				ViewUtil.setEnabled(mEdtPwd, false, false);
				mEdtPwd.setHint("공용id는 암호가 없습니다.");
			} else {
				if (!mEdtPwd.isEnabled()) {
					ViewUtil.setEnabled(mEdtPwd, true, false);
					mEdtPwd.setHint(null);
				}
			}
		} 
	}; 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = prefs.edit();

		// The ID is lowercased before saving, matching the lowercased ID that doLogin sends.
		String strNew = mEdtID.getText().toString().toLowerCase(Locale.getDefault());
		String strPrev = prefs.getString("corp_id", "");
		if (!strNew.equals(strPrev))
			editor.putString("corp_id", strNew);

		CheckBox chkAutoLogin = (CheckBox) findViewById(R.id.chk_auto_login);
		// The password is kept only while auto-login is checked. Otherwise it is blanked, so
		// unchecking the box also removes a stored password.
		if (chkAutoLogin.isChecked()) {
			strNew = mEdtPwd.getText().toString();
			strPrev = prefs.getString("corp_pwd", "");
			if (!strNew.equals(strPrev))
				editor.putString("corp_pwd", strNew);
		} else
			editor.putString("corp_pwd", "");
		editor.commit();


		// The private preferences are reset so the next onCreate falls through to the default
		// preferences unless something else writes them first.
		SharedPreferences pref = getPreferences(0);
		Editor eDit = pref.edit();
		eDit.putString("corp_id", "mj"); 
		eDit.putString("corp_pwd", ""); 
		eDit.putInt("prod_idx", 0); 
		eDit.commit();

		MyApp.requestBackup(getApplicationContext());
	} // protected void onDestroy() {


	
	/**
	 * finish removes this screen from the back stack, so Back from Login2Act does not return to
	 * the login form.
	 */
	private void startActOnNext() {
		startActivity(new Intent(this, Login2Act.class));
		finish();
	}

	private void doLogin() {
		if (mIsWorking) {
			return;
		}

		// codeStr is always the first entry of mj_productidx and is sent as the appcode parameter.
		String codeStr = null;
		Resources res = getResources();
		final String[] arr_pidx = res.getStringArray(R.array.mj_productidx); // 제품코드
		if (TextUtils.isEmpty(mEdtID.getText())) {
			Toast.makeText(getApplicationContext(), "ID를 입력해 주십시요.", Toast.LENGTH_SHORT).show();
			return;
		} else {
			codeStr = arr_pidx[0];

			if (!mEdtID.getText().toString().equals("mj")) {
				if (TextUtils.isEmpty(mEdtPwd.getText())) {
					Toast.makeText(getApplicationContext(), "암호를 입력해 주십시요.", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				// The shared ID logs in with the fixed password "1111". Because the password field
				// is disabled for that ID, this value is also what onDestroy may save.
				mEdtPwd.setText("1111");
			}
		}

		LoginSvTask loginTask = new LoginSvTask();
		// Parameter order is ID, password, app code, which is the order doInBackground reads
		// params[0..2].
		loginTask.execute(new String[] { mEdtID.getText().toString().toLowerCase(), mEdtPwd.getText().toString(), codeStr });
	}

	public void mOnClick(View v) {
		Editor editor;
		switch (v.getId()) {
			case R.id.btn_ok:
				// The shared ID first asks for confirmation, and only "yes" (dlgListener1) calls
				// doLogin. Any other ID logs in directly.
				if (mEdtID.getText().toString().equals("mj")) {
					Builder builder = new AlertDialog.Builder(Login1Act.this).setMessage(
							"잠깐!\n\n포켓경영 미구매 고객은\n공용ID(mj)로 접속하여 테스트 가능합니다.\n\n공용ID로 접속하여 테스트 하겠습니까?\n\n도입문의:(02)555-0100")
							.setPositiveButton("예", dlgListener1).setNegativeButton("아니오", null);
					builder.show();
				} else {
					doLogin();
				}
				break;
			case R.id.chk_auto_login:
				Context context = getApplicationContext();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				editor = prefs.edit();
				// The flag is written as soon as the box changes, so the next onCreate can log in
				// automatically even if onDestroy never runs.
				editor.putBoolean("Login1Skip", ((CheckBox) v).isChecked());
				editor.commit();
				MyApp.requestBackup(getApplicationContext());
				break;
		}
	} // public void mOnClick(View v)

	private OnClickListener dlgListener1 = new OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			doLogin();
		}
	}; 

	
	/**
	 * Runs the login request on a background thread and handles the reply on the UI thread.
	 */
	private class LoginSvTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mBtnOk.setEnabled(false);
			mIsWorking = true;
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resStr = null;
			List<NameValuePair> postParms = new ArrayList<NameValuePair>();
			postParms.add(new BasicNameValuePair("dvid", myapp.getDeviceUuID()));
			postParms.add(new BasicNameValuePair("uid", params[0])); 
			postParms.add(new BasicNameValuePair("passwd", params[1])); 
			postParms.add(new BasicNameValuePair("appcode", params[2])); 
			// The response body is returned as-is. onPostExecute treats anything that does not
			// start with "[ok]" as an error message to show.
			resStr = WebUtil.getResposeToString(WebUtil.getLoginUrlRoot() + "login_corp.php", postParms);
			return resStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// the button stays disabled once the next screen has been started
			boolean loggedIn = false;
			try {
				// A successful reply is "[ok]" followed by ";key=value" fields. Each of id, dbname
				// and dbip is stored on MyApp only when present. A missing field returns early,
				// and the finally block still re-enables the button and closes the progress
				// dialog.
				if (result.startsWith("[ok]")) {
					String cpid = WebUtil.parseData(result, ";id=", Login1Act.this);
					if (cpid == null) {
						return;
					} else {
						myapp.setCorpID(cpid);
					}

					String dbname = WebUtil.parseData(result, ";dbname=", Login1Act.this);
					if (dbname == null) {
						return;
					} else {
						myapp.setDbName(dbname);
					}

					String dbip = WebUtil.parseData(result, ";dbip=", Login1Act.this);
					if (dbip == null) {
						return;
					} else {
						myapp.setDbIp(dbip);
					}

					String edate = WebUtil.parseData(result, ";edate=", Login1Act.this);
					if (edate == null) {
						return;
					} else {
						boolean isToHide = WebUtil.parseData(result, ";hide_emsg=", Login1Act.this).equals("1");
						// The default post parameters are set after the corporate ID and database
						// fields are on MyApp, so later requests through WebUtil carry them.
						WebUtil.setDefPostParms(myapp.getPostParms());

						if (CheckEndDate(edate, isToHide)) {
							// For corp ID "acme" and password "pw", this builds "/1;18;acme;pw".
							// It is passed to CreateNewDb on port 10085 only when the reply marks
							// a new user.
							StringBuilder params = new StringBuilder(256);
							params.append("/1");
							params.append(";18;");
							params.append(myapp.getCorpID());
							params.append(";");
							params.append(mEdtPwd.getText().toString());

							if ("yes".equals(WebUtil.parseData(result, ";out_new_user=", Login1Act.this))) {
								new CreateNewDb(myapp.getDbIp(), 10085, params.toString(), Login1Act.this);
							}
							LoginSucced();
							loggedIn = true;
						} else {
							// When CheckEndDate returns false it has already shown a dialog whose
							// OK button moves on to the next screen. This return only skips the
							// immediate move.
							return;
						}
					} 
				} else {
					// The raw server reply becomes the dialog text.
					new AlertDialog.Builder(Login1Act.this).setTitle("로그인 실패").setMessage(result).setPositiveButton("확인", null).show();
				}
			} finally {
				// After a successful move to Login2Act the button stays disabled. Every other
				// path, including the early returns above, enables it again.
				if (!loggedIn)
					mBtnOk.setEnabled(true);
				if (mProgDiag != null && mProgDiag.isShowing()) 
					mProgDiag.dismiss();
				mIsWorking = false;
			} // try {
		} // protected void onPostExecute(String result)

		private void LoginSucced() {
			startActOnNext();
		}
		
		/**
		 * Returns true when login can continue now. On a date that cannot be parsed, or an end
		 * date close to today, it shows a dialog whose OK button calls LoginSucced, and it returns
		 * false so the caller waits for that dialog.
		 */
		private boolean CheckEndDate(String strDate, boolean isToHide) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date endDate = null;
			try {
				endDate = dateFormat.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
				Builder builder = new Builder(Login1Act.this);
				builder.setMessage("[통신실패] 사용기한 형식이 잘못되었습니다.\n사용기한: " + strDate);
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LoginSucced();
					}
				});
				builder.show();
				return false;
			}
			
			Date today;
			if(endDate != null) {
				GregorianCalendar todayTime = (GregorianCalendar) Calendar.getInstance();
				today = new Date();
				todayTime.setTime(today);
				// The cutoff is now plus three days, including the current time of day. If today
				// is day D, an end date of D+3 (parsed as midnight) is already before the cutoff
				// and triggers the warning, but D+4 does not.
				todayTime.add(Calendar.DATE, 3);
				// When hide_emsg is "1", a near end date skips the warning and the method returns
				// true.
				if (endDate.before(todayTime.getTime()) && !isToHide) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Login1Act.this);
					builder.setMessage("제품 사용기한이 얼마남지 않았습니다.\n사용기한: " + strDate);
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							LoginSucced();
						}
					});
					builder.show();
					return false;
				}
			}
			return true;
		}
		
	} // private class LoginSvTask extends AsyncTask<String, Void, String> {

} // public class Login1Act extends Activity {
