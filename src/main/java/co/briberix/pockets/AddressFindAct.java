/*
 * Hosts a web page in a WebView to run an address search and hands the result back to the activity
 * that started this one. After each page load finishes, the WebViewClient calls the page's
 * execDaumPostcode JavaScript function. When the page's script calls Android.processDATA, the
 * string is returned under the extra "data" with RESULT_OK, and the screen closes.
 */
package co.briberix.pockets;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class AddressFindAct extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addr_find_webview);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        //안드로이드 플랫폼과 연결하는 부분. 두번째 파라매타가 자바스크립에서 설정하는 객체 이름이 된다.
        webView.addJavascriptInterface(new AddrFindJavaScriptInterface(), "Android");

        // WebViewClient 지정
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for every page that finishes loading in this WebView, so
                // the search function is invoked again after any navigation.
                webView.loadUrl("javascript:execDaumPostcode();");
            }
        });
        webView.loadUrl("http://mwas.test.maker.example/pocket_server/daum.html");
    }

    //JavascriptInterface
    class AddrFindJavaScriptInterface {
        @JavascriptInterface
        public void processDATA(String data) {
            //주소찾기 완료후 호출되는 메서드.
            Bundle extra = new Bundle();
            Intent intent = new Intent();
            extra.putString("data", data);
            intent.putExtras(extra);
            setResult(RESULT_OK, intent);
            // The inner class must name the outer instance to close the activity, because a bare
            // finish() is not a method of this class.
            AddressFindAct.this.finish();
        }
    }
}
