package co.briberix.pockets.patch;

import android.app.Activity;

import co.briberix.pockets.MyApp;

/**
 * Emergency patch: fetches this app's current package from the update server and installs it.
 */
public class Emergency extends WnApplicationPatcher {

    public Emergency(Activity activity) {
        super(activity);
    }

    public void requestVersionUp() {
        download(MyApp.URL_EMERGENCY + "?path=" + MyApp.URL_EMERGENCY_PATH, MyApp.URL_EMERGENCY_PATH + ".apk");
    }
}
