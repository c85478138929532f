package co.briberix.pockets.patch;

import android.app.Activity;

import co.briberix.pockets.MyApp;
import co.briberix.pub.util.WebUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Emergency patch: fetches this app's current package from the update server and installs it.
 * The update server lives on the app server's host (URL_EMERGENCY's path on the URL root's host).
 */
public class Emergency extends WnApplicationPatcher {

    public Emergency(Activity activity) {
        super(activity);
    }

    public void requestVersionUp() {
        String url;
        try {
            url = new URL(new URL(WebUtil.getUrlRoot()), new URL(MyApp.URL_EMERGENCY).getPath()).toString();
        } catch (MalformedURLException e) {
            url = MyApp.URL_EMERGENCY;
        }
        download(url + "?path=" + MyApp.URL_EMERGENCY_PATH, MyApp.URL_EMERGENCY_PATH + ".apk");
    }
}
