/*
 * Runs the launch check. It requests runtime permissions, and once the first one is granted it
 * fills the shared MyApp state, checks the network and chooses between registering the install and
 * querying the licence state on the server. RegistSvTask posts install details and stores
 * first_start and device_uuid in the default preferences; its integer parameter picks what
 * follows, either a licence query or an error dialog that closes the screen. GetRegistedSvTask
 * reads the ret field of the reply and either offers registration, shows the demo period or sets
 * the licence flags, then moves on to Intro2Act or Login1Act. Both tasks make their network call
 * off the main thread and act on the reply in onPostExecute.
 */
package co.briberix.pockets;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Intro1Act extends AppCompatActivity {
	private final static String LOG_TAG = "mjlog";

    /**
     * All four permissions are requested in one call, but only the outcome of the first decides
     * whether startup continues.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO };
    /**
     * The callback receives this request code back; it ignores any other code.
     */
    private final static int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;

    private MyApp myapp;
	private boolean isExistSimCard;
	private SharedPreferences mPreference;
	/**
	 * Read once from first_start in initActivityCommon. It decides between registering the install
	 * and querying the server, and whether the demo dialog is skipped.
	 */
	private boolean mIsFirstStart;

    /**
     * Stays false until activityStart runs, so onResume skips its MyApp checks while myapp is
     * still unset.
     */
    private boolean isValidPermission;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.intro1);

        // All further setup waits for the permission result callback.
        checkAndroidPermission();
    }

    private void activityStart() {

        // Set first so that any later onResume can rely on myapp being assigned.
        this.isValidPermission = true;

        initActivityCommon();
        // With no connection, startup stops at a non-cancelable dialog whose button closes the
        // activity, and checkRegist is never reached.
        if(!isConnectNetwork()) {
            new AlertDialog.Builder(Intro1Act.this)
                    .setCancelable(false)
                    .setMessage("인터넷이 연결되어 있지 않습니다.\n\n인터넷 연결 후 다시 시작해주십시요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            return;
        }

        checkRegist();
    }
    private void checkAndroidPermission(){
        ActivityCompat.requestPermissions ( this, PERMISSIONS, MY_PERMISSIONS_REQUEST_READ_CONTACTS );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // An empty result array counts as denial and closes the screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    activityStart();

                } else {

                    // 권한이 거부되면 종료한다.
                    finish();
                }
                break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if(!this.isValidPermission)
            return;

        // Below API 23 a missing or empty device ID closes the screen instead of letting it
        // continue.
        if(Build.VERSION.SDK_INT<23) {
            if (myapp.getDeviceID() == null || TextUtils.isEmpty(myapp.getDeviceID())) {
                finish();
            }
        }
    }

    private void initActivityCommon() {
        myapp = (MyApp)getApplication();
        mPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so a fresh install counts as a first start until RegistSvTask writes
        // false.
        mIsFirstStart = mPreference.getBoolean("first_start", true);
        myapp.setAppVer(this);
        setTitle(getTitle() + "  ver" + myapp.getAppVer  ());
        myapp.setDeviceUuID(this);

        // Each launch starts as a demo user on the full version; the ret=2 branch of
        // GetRegistedSvTask may change both flags.
        myapp.setLiteVer(false);
        myapp.setDemoUser(true);
        // An empty SIM serial means no SIM. This flag later decides whether startActOnNext saves
        // the serial and which SIM-change dialog appears.
        if(myapp.getSimSerial().equals("")) isExistSimCard = false;
        else isExistSimCard = true;
    }

	/**
	 * Returns true only when an active network exists and reports both available and connected; a
	 * null active network counts as offline.
	 */
	private boolean isConnectNetwork() {
        final ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        boolean isNetworkIsOk = false;
        if( netInfo != null ) {
            if( netInfo.isAvailable() && netInfo.isConnected() ) {
                isNetworkIsOk = true;
            }
        }
        return isNetworkIsOk;
	}
	/**
	 * Chooses between a fresh registration and a licence query. Example: on a later start where
	 * the stored device_uuid matches the current one, the query runs directly. If they differ on
	 * Android 10 or newer, the UUID is rebuilt from the stored SIM serial before the query. On
	 * older versions the stored and current SIM serials are compared.
	 */
	private void checkRegist() {
		// 처음 시작이면 설치 정보를 먼저 등록한다.
		if( mIsFirstStart ) {
			new RegistSvTask().execute(0);
		}else {
			String mDeviceuuid = mPreference.getString("device_uuid", "");
			
			if(myapp.getDeviceUuID().equals( mDeviceuuid )) {
    			new GetRegistedSvTask().execute();
    		}else {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
    				String mSimSerialOld = mPreference.getString("sim_serial", "");

                    myapp.setDeviceUuID(this, mSimSerialOld);

                    new GetRegistedSvTask().execute();
    			}else {
    				String mSimSerialOld = mPreference.getString("sim_serial", "");
    				String mSimSerial = myapp.getSimSerial();
    				
    				// 기존심카드 그대로 있으면 default 진행..
    				if(mSimSerial.equals(mSimSerialOld)){
    					// Same SIM but a different UUID: the install is registered again, which
    					// also overwrites device_uuid, and parameter 0 then chains into the query.
    					new RegistSvTask().execute(0);
    				}else {
    					// 심카드 없으면
    					if(!this.isExistSimCard) {
    						// No SIM is present now. After confirmation the UUID is rebuilt from
    						// the stored serial and the query runs without registering again.
    						new AlertDialog.Builder(this)
    						.setCancelable(false)
    						.setTitle("알림")
    						.setMessage("정품 인증 심카드 번호가 변경되었습니다.\n기존의 번호로 정품 인증을 시도합니다.")
    						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    						    public void onClick(DialogInterface dialog, int which) {
    						    	String mSimSerialOld = mPreference.getString("sim_serial", "");
    								myapp.setDeviceUuID(Intro1Act.this, mSimSerialOld);
    								new GetRegistedSvTask().execute();
    						    }
    						}).show();
    					}else {
    						// A different SIM is present. The user either registers again with the
    						// new serial or closes the screen.
    						new AlertDialog.Builder(this)
    						.setCancelable(false)
    						.setTitle("알림")
    						.setMessage("정품 인증 심카드 번호가 변경되었습니다.\n기존 번호 : "+ mSimSerialOld +"\n새로운 번호 : "+ mSimSerial + "\n새로운 번호로 인증 받으시겠습니까?")
    						.setPositiveButton("예(인증)", new DialogInterface.OnClickListener() {
    						    public void onClick(DialogInterface dialog, int which) {
    								new RegistSvTask().execute(0);
    						    }
    						})
    						.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
    						    public void onClick(DialogInterface dialog, int which) {
    						    	finish();
    						    }
    						})
    						.show();
    					}
    				}
    			}
    		}
        }
	}
	/**
	 * Posts install details and records the registration locally. Parameter 0 chains into
	 * GetRegistedSvTask, 1 shows the server reply in an error dialog, and 2 shows a failure
	 * dialog; both dialogs close the activity when dismissed.
	 */
	private class RegistSvTask extends AsyncTask<Integer, Void, String> {
		
		private int mParams;
		
		protected void onPreExecute() {
		}
		protected String doInBackground(Integer... mParams) {
			this.mParams = mParams[0];
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            String id="";
            // Called before mAdId is read. mAdId serves as the identifier whenever the device UUID
            // is empty or the literal (none).
            myapp.SetADid();
            if( !myapp.getDeviceUuID().equals("(none)") && !TextUtils.isEmpty(myapp.getDeviceUuID())) {
                id=myapp.getDeviceUuID();
                params.add(new BasicNameValuePair("parm_user_mac", myapp.getDeviceUuID()));
                id=myapp.getDeviceUuID();
            }
            else {
                id=myapp.mAdId;
                params.add(new BasicNameValuePair("parm_user_mac", myapp.mAdId));
                id=myapp.mAdId;
            }
			params.add(new BasicNameValuePair("parm_app_code", "091"));
			String version = myapp.getAppVer();
			params.add(new BasicNameValuePair("parm_app_ver", version));
			// parm_bigo bundles three identifiers in brackets, as [id][sim][androidId]; with no
			// SIM the middle pair of brackets is empty.
			String mm = "[" + id + "]["+ myapp.getSimSerial() +"]["+ myapp.getAndroidId() +"]";
			params.add(new BasicNameValuePair("parm_bigo", mm));

			return (WebUtil.getResposeToString("http://appserver.example/html/ProgramState/install.php", params));
		}
	    /**
	     * Preferences are written whatever the reply is, even null, so a failed post still clears
	     * first_start and stores the identifier that was used.
	     */
	    protected void onPostExecute(String result) {

			SharedPreferences.Editor editor = mPreference.edit();
			if( mIsFirstStart ) editor.putBoolean("first_start", false);
            if( !myapp.getDeviceUuID().equals("(none)") && !TextUtils.isEmpty(myapp.getDeviceUuID())) {
                editor.putString("device_uuid", myapp.getDeviceUuID());
            }
            else {
                editor.putString("device_uuid", myapp.mAdId);
            }
			// commit writes synchronously before the backup request below is made.
			editor.commit();	

			MyApp.requestBackup(getApplicationContext());

			// Any other parameter value leaves the screen open with nothing further started.
			switch(mParams) {
			case 0:
				new GetRegistedSvTask().execute();
				break;
			case 1:
				new AlertDialog.Builder(Intro1Act.this)
				.setCancelable(false)
				.setMessage("정품인증 확인중 오류발생!\n"+ result)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	finish();
				    }
				}).show();
				break;
			case 2:
				new AlertDialog.Builder(Intro1Act.this)
				.setMessage("정품인증에 실패했습니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	finish();
				    }
				}).show();
				break;
			}
	    }
	}
	/**
	 * Queries the licence state for the same identifier that RegistSvTask chooses, then routes the
	 * user based on the reply.
	 */
	private class GetRegistedSvTask extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
		}
		protected String doInBackground(String... mParams) {

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            myapp.SetADid();
            String id="";
            if( !myapp.getDeviceUuID().equals("(none)") && !TextUtils.isEmpty(myapp.getDeviceUuID())) {
                id=myapp.getDeviceUuID();
                params.add(new BasicNameValuePair("parm_user_mac", id));
            }
            else {
                id=myapp.mAdId;
                params.add(new BasicNameValuePair("parm_user_mac", id));
            }
            params.add(new BasicNameValuePair("parm_app_code", "091"));
			return (WebUtil.getResposeToString("http://appserver.example/html/ProgramRegist/loginProcess.php", params));
		}

	    protected void onPostExecute(final String result) {
	    	
	    	// A null reply counts as a failure. RegistSvTask runs again with parameter 1, and its
	    	// dialog closes the activity.
	    	if( result == null ){
				// Error
	    		new RegistSvTask().execute(1);
				return;
			}
			// Routes on ret. A value of 0 offers registration or exit; 1 proceeds at once on a
			// first start or otherwise shows the edate value; 2 sets the licence flags and
			// proceeds. Any other value registers again with parameter 2 and ends in the failure
			// dialog.
			String ret = WebUtil.parseData( result, "ret=" );
			if(ret.equals("0")) {
				new AlertDialog.Builder(Intro1Act.this)
				.setMessage("데모사용 기간이 만료되었습니다.\n계속 사용을 원하시면 등록해 주시기 바랍니다.\n장치ID: " + myapp.getDeviceUuID()  + "\n\n등록문의 : 02-555-0100\n\n\n지금 등록을 하시겠습니까?")
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	startActOnRegist();
				    }
				})
				.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	finish();
				    }
				}).show();
			}
			else if(ret.equals("1")) {
				// A first start skips the demo-period dialog and proceeds at once.
				if( mIsFirstStart )
					startActOnNext();
				else{
					String edate = WebUtil.parseData( result, "edate=" );
					new AlertDialog.Builder(Intro1Act.this)
					.setCancelable(false)
					.setMessage("현재 데모버전을 사용중입니다.\n\n사용기한: " + edate + "\n\n\n계속 사용을 원하시면 등록해 주시기 바랍니다.\n\n등록문의 : 02-555-0100\n\n\n지금 등록을 하시겠습니까?")
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	startActOnRegist();
					    }
					})
					.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {

					    	startActOnNext();
					    }
					}).show();
				}
				
			}
			else if(ret.equals("2")) {
				myapp.setDemoUser(false); //정품등록 시..
				String licenseOption = WebUtil.parseData( result, "opt1=" );
				// An opt1 value of exactly 1 selects the lite version; any other value selects the
				// full version.
				if(licenseOption.equals("1")) {
					myapp.setLiteVer(true);
				}
				else {
					myapp.setLiteVer(false);
				}
				startActOnNext();
			}
			else {

				new RegistSvTask().execute(2);
			}
			
	    }
	    /**
	     * Passes the app code to AppRegistAct and finishes this screen, so Back does not return to
	     * the check.
	     */
	    private void startActOnRegist() {
	    	Intent i = new Intent(Intro1Act.this, AppRegistAct.class);
	    	i.putExtra("app_code", "091");
	        startActivity(i);
	    	finish();
	    }
	    /**
	     * The SIM serial is saved only after a successful pass, which gives checkRegist a serial
	     * to compare on later starts. With no SIM, the previously stored value is kept.
	     */
	    private void startActOnNext() {
	    	
	    	// 정상적으로 실행된 기록을 저장함을 심카드 정보삭제시 확인함.
	    	if(isExistSimCard){
		    	SharedPreferences.Editor editor = mPreference.edit();
				editor.putString("sim_serial", myapp.getSimSerial());
				editor.commit();	
	    	}
	        Intent i;
	        // IntroSkip, set by the skip box in Intro2Act, sends the user straight to Login1Act.
	        if( mPreference.getBoolean("IntroSkip", false) )
		        i = new Intent(Intro1Act.this, Login1Act.class);
	        else
		        i = new Intent(Intro1Act.this, Intro2Act.class);
	        startActivity(i);
	    	finish();
	    }
	}
}
