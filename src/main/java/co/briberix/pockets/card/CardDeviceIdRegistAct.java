/*
 * Registers a card terminal for this device. The user enters a terminal number, a business
 * registration number and an auth code, and the code is first checked locally against a digest of
 * the terminal number. A background task then asks the KSNetMain library to authenticate the
 * terminal and business number pair. On success the returned business details go into default
 * SharedPreferences, a backup is requested and the activity finishes with RESULT_OK. The
 * validation step fills the m* fields that the task reads later, so it must run before the task
 * starts.
 */
package co.briberix.pockets.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import ksnetlib.android.KSNetMain;

public class CardDeviceIdRegistAct extends Activity {

	// 취소 버튼을 눌렀을때 액티비티종료 체크 위한 변수
	private boolean mIsExitFlag;
	// 취소 버튼을 눌렀을때 핸들 관리
	private Handler mExitHandler;

	/**
	 * Bound in setInitActivity and read only when OK is pressed.
	 */
	private EditText mEditTextCardDeviceID;
	private EditText mEditTextLicenseeNumber;
	private EditText mEditTextAuthNumber;

	/**
	 * Filled by isValidityCheckEditText and read by the background task and by onPostExecute.
	 */
	private String mCardDeviceID;
	/**
	 * Set by parsingResultString from the server reply; stays null if the reply lacks the matching
	 * key.
	 */
	private String mBusinessRegistrationCeo;			//대표자명
	private String mBusinessRegistrationName;			//사업체명
	private String mBusinessRegistrationNumber;			// 사업자번호
	private String mBusinessRegistrationAddr;			// 사업장 주소
	private String mAuthNumber;							// 인증번호

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_device_id_regist);

		// Views and listeners must be bound before any click can read the EditText fields.
		setInitActivity();

		//취소 버튼을 눌렀을때 액티비티종료 체크 위한 핸들러
		startExitHandler();
	}

	private void setInitActivity() {
		mEditTextCardDeviceID = (EditText) this
				.findViewById(R.id.card_device_id_regist);
		mEditTextLicenseeNumber = (EditText) this
				.findViewById(R.id.card_device_id_regist_licensee_number);
		mEditTextAuthNumber = (EditText) this
				.findViewById(R.id.card_device_id_regist_auth_number);

		ImageButton btnOk = (ImageButton) this.findViewById(R.id.card_device_regist_confirm);
		btnOk.setOnClickListener(buttonOkClick);
		ImageButton btnCacel = (ImageButton) this.findViewById(R.id.card_device_regist_close);
		btnCacel.setOnClickListener(buttonCloseClick);
	}

	private View.OnClickListener buttonOkClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if( isValidityCheckEditText() ) {
				// Each click creates a new task, because an AsyncTask instance can execute only
				// once.
				new ValidityCheckKSNet().execute();
			}
		}
	};

	private boolean isValidityCheckEditText() {
		// Each branch assigns its field while testing it, so fields after a failing check keep
		// their earlier values. The terminal number is uppercased, so the digest below is always
		// computed on uppercase text.
		if( ( mCardDeviceID = mEditTextCardDeviceID.getText().toString().trim().toUpperCase() ).equals("") ) {
			Toast.makeText(this, "단말기 번호 오류입니다.\n다시 입력해주십시오.", 0).show();
			return false;
		} else if( ( mBusinessRegistrationNumber = mEditTextLicenseeNumber.getText().toString().trim() ).equals("") ) {
			Toast.makeText(this, "사업자 번호 오류입니다.\n다시 입력해주십시오.", 0).show();
			return false;
		} else if( ( mAuthNumber = mEditTextAuthNumber.getText().toString().trim() ).equals("") || !isValidityCheckAuthNumber() ) {
			Toast.makeText(this, "인증 번호 오류입니다.\n다시 입력해주십시오.", 0).show();
			return false;
		}
		return true;
	}

	// 단말기 번호의 MD5 값에서 만든 숫자의 끝 6자리를 입력된 인증번호와 비교
	private boolean isValidityCheckAuthNumber() {
		boolean b_isOk = false;

		java.security.MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			md.update(mCardDeviceID.getBytes());
			byte byteData[] = md.digest();
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < byteData.length; i++){
				// Adding 0x100 and dropping the first char pads each byte to two lowercase hex
				// digits, e.g. 0x0A -> "10a" -> "0a".
				sb.append(Integer.toString((byteData[i]&0xff) + 0x100,16).substring(1));
			}
			String digest_num = sb.toString();
			String dummyNum = "";
			for(int i=0; i<digest_num.length(); i++) {
				// The char is widened to int, so each hex digit becomes its decimal char code
				// ('0'..'9' -> "48".."57", 'a' -> "97", 'f' -> "102"); 32 hex digits give 64 to 96
				// decimal digits.
				dummyNum += Integer.toString(digest_num.charAt(i));
			}

			int uniqueNumber = 0;
			// Sums six-digit chunks, and the last chunk may be shorter, e.g. "485057979899" gives
			// 485057 + 979899 = 1464956. There are at most 16 chunks of at most 999999, so the sum
			// fits in an int.
			for(int i=0; i<dummyNum.length(); i+=6) {
				if( (i+6) > dummyNum.length() ){
					uniqueNumber += Integer.parseInt(dummyNum.substring(i, dummyNum.length()));
				} else {
					uniqueNumber += Integer.parseInt(dummyNum.substring(i, (i+6)));
				}
			}

			String u_num = Integer.toString(uniqueNumber);
			// Keeps the last six digits (1464956 -> "464956"), which are compared as a string with
			// the typed code.
			u_num = u_num.substring(u_num.length() - 6, u_num.length());

			if( u_num.equals(mAuthNumber) ) {
				b_isOk = true;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return b_isOk;
	}

	private View.OnClickListener buttonCloseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks before discarding input. "예" finishes with RESULT_OK, as a confirmed back press
			// does, and the null listener on "아니오" just dismisses the dialog.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					CardDeviceIdRegistAct.this);
			alertDialog
					.setTitle("알림")
					.setMessage(
							"현재 화면을 종료하시겠습니까?\n종료하시면 입력된 내용은 저장되지 않습니다.")
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									CardDeviceIdRegistAct.this
											.setResult(Activity.RESULT_OK);
									CardDeviceIdRegistAct.this.finish();
								}
							});

			alertDialog.setNegativeButton("아니오", null).show();
		}
	};

	/**
	 * Holds one library instance and one progress dialog per run, both created on the UI thread in
	 * onPreExecute.
	 */
	private class ValidityCheckKSNet extends AsyncTask<Void, Void, Boolean> {
		KSNetMain ksNetMain;
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			ksNetMain = new KSNetMain();
			mProgressDialog = new ProgressDialog(CardDeviceIdRegistAct.this);
			// Not cancelable, so the user can't reach the form while the request runs;
			// onPostExecute dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setTitle("등록중");
			mProgressDialog.setMessage("카드사에 단말기 등록중입니다.\n잠시만 기다려 주십시오.");
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Hashtable<String, String> hash = new Hashtable<String, String>();

			// A blocking network call on the worker thread; a null result means failure, and the
			// library's error message is then shown.
			hash = ksNetMain.requestAuthentication("210.181.28.137",
					9531, mCardDeviceID,
					mBusinessRegistrationNumber);
			if (hash == null) {
				final String errorMessage = ksNetMain.getErrorMessage();
				// 토스트는 UI 스레드에서 표시
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CardDeviceIdRegistAct.this,
								errorMessage, 0).show();
					}
				});
				// onPostExecute then also shows the mismatch toast.
				return false;
			} else {
				// Snapshot of the keys so parsingResultString can look up each one.
				String[] keys = hash.keySet().toArray(new String[0]);
				if( parsingResultString(keys, hash) ) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isComplete) {
			mProgressDialog.dismiss();

			// false covers both a failed request and a Status other than "O".
			if (!isComplete) {
				Toast.makeText(CardDeviceIdRegistAct.this, "단말기 번호와 사업자 번호가 일치하지 않습니다.\n다시 입력해주십시오.", 0).show();
			} else {
				int tradeNumber = PreferenceManager.getDefaultSharedPreferences(CardDeviceIdRegistAct.this).getInt("card_device_trade_number", 1);
				SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(CardDeviceIdRegistAct.this).edit();
				ed.putString("card_device_id", mCardDeviceID);
				ed.putString("business_registration_number", mBusinessRegistrationNumber);
				ed.putString("business_registration_Name", mBusinessRegistrationName);
				ed.putString("business_registration_Ceo", mBusinessRegistrationCeo);
				ed.putString("business_registration_Address", mBusinessRegistrationAddr);
				String mOfcTel = ((MyApp)getApplication()).getOfcTel();
				ed.putString("business_registration_Tel", mOfcTel);
				ed.putBoolean("business_registration_set2", true);
				// commit writes synchronously, so the values are stored before the backup is
				// requested.
				ed.commit();

				MyApp.requestBackup(getApplicationContext());

				// Returns RESULT_OK to the caller only after the settings are saved.
				CardDeviceIdRegistAct.this.setResult(Activity.RESULT_OK);
				CardDeviceIdRegistAct.this.finish();
			}
		}

		// 결과값 파싱
		private boolean parsingResultString(String[] keys, Hashtable<String, String> hash) {
			boolean result = false;
			for(int i=0; i<keys.length; i++) {
				// The result is true only when a "Status" key is present with the trimmed value
				// "O". The other keys fill the business fields that onPostExecute saves, and
				// absent keys leave those fields unchanged.
				if( keys[i].equals("Status") ) {
					if (hash.get(keys[i]).trim().equals("O")) {
						result = true;
					}
				}
				else if( keys[i].equals("FranchiseAddress") ) {
					mBusinessRegistrationAddr = hash.get(keys[i]).trim();
				}
				else if (keys[i].equals("FranchiseID")) {
					mBusinessRegistrationName = hash.get(keys[i]).trim();
				}
				else if (keys[i].equals("Representative")) {
					mBusinessRegistrationCeo = hash.get(keys[i]).trim();
				}
			}
			return result;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a toast, sets the flag and schedules message 0 to clear it
		// after 2000 ms. A second press within that window finishes with RESULT_OK. The first
		// press returns without calling super, so the activity stays open.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mIsExitFlag) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					Toast.makeText(this,
							"'뒤로'버튼을 한번 더 누르면 이전으로 돌아갑니다.", 0).show();
					mIsExitFlag = true;
					mExitHandler.sendEmptyMessageDelayed(0, 2000);
					return false;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void startExitHandler() {
		// Created in onCreate on the main thread, so it runs on the main looper; message 0 resets
		// the double-press flag.
		mExitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;

				if (what == 0) {
					mIsExitFlag = false;
				}
			}
		};
	}

}
