/*
 * Shows the second intro screen and sends the user to Login1Act when its OK button or skip box is
 * clicked; the skip box also saves IntroSkip, so Intro1Act bypasses this screen on later starts.
 */
package co.briberix.pockets;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class Intro2Act extends AppCompatActivity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.intro2);
	}	
	public void onResume() {
		super.onResume();
		MyApp myapp = (MyApp)getApplication();
	    // Below API 23 a missing or empty device ID closes the screen, as Intro1Act does.
	    if(Build.VERSION.SDK_INT < 23) {
			if( myapp.getDeviceID() == null || TextUtils.isEmpty(myapp.getDeviceID()) ){
				finish();
			}
		}
	}
	private void startActOnNext() {
        Intent i = new Intent(Intro2Act.this, Login1Act.class);
        startActivity(i);
    	finish();
	}
	
    public void mOnClick(View v) {
    	switch(v.getId()) {
    	case R.id.chk_skip:
        	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        	editor.putBoolean("IntroSkip", true);
    		editor.commit();
    		MyApp.requestBackup(getApplicationContext());
    	// The skip case has no break, so after saving the flag it falls through to the same
    	// navigation as the OK button.
    	case R.id.btn_ok:
	    	startActOnNext();
    	    break;
    	default:
    	}
    }
}
