/*
 * Opens a server registration page in a WebView by POSTing device and screen details to a PHP
 * form. The device id comes from MyApp, with the advertising id mAdId used in its place when the
 * id is "(none)" or empty. The "app_code" extra sets the window title and is posted along with the
 * other fields.
 */
package co.briberix.pockets;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.util.EncodingUtils;

public class AppRegistAct extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.app_regist);

        Intent intent = getIntent();
        String deviceUuId = ((MyApp) getApplication()).getDeviceUuID();

        //기기 ID가 없으면 광고 ID로 대체
        MyApp m_app =  (MyApp)getApplication();
        // equals runs before isEmpty, so getDeviceUuID must not return null, or this line throws.
        if(deviceUuId.equals("(none)") || TextUtils.isEmpty(deviceUuId)){
            deviceUuId = m_app.mAdId;
        }
        String sAppCode = intent.getStringExtra("app_code");
        // The "app_code" extra is required, because a missing extra gives null and equals then
        // throws; "088" selects the card-terminal user title and any other code the
        // product-registration title.
        if(sAppCode.equals("088")){
            setTitle(getTitle() + " - 카드단말기 사용자등록");
        }else {
            setTitle(getTitle() + " - 정품등록");
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        WebView webview = (WebView) findViewById(R.id.webview1);


        WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        //한글 안깨지게..php 페이지 euc-kr 일때..
        ws.setDefaultTextEncodingName("euc-kr");
        webview.setWebChromeClient(new WebChromeClient());

        // The os type is the SDK level plus 600, so API 30 sends "630". The pc name is always the
        // literal "(none)", and the width and height are raw pixel sizes from the default display.
        String postData = "parm_user_mac=" + deviceUuId + "&parm_app_code=" + sAppCode + "&parm_pc_name=(none)&parm_os_type=" + String.valueOf(Build.VERSION.SDK_INT + 600) + "&parm_screen_w=" + String.valueOf(screenWidth) + "&parm_screen_h=" + String.valueOf(screenHeight);
        byte[] postDataBytes = EncodingUtils.getBytes(postData, "BASE64");

        webview.postUrl("http://maker.example/html/ProgramRegist/pda_rgst_pk.php", postDataBytes);
    }
}
