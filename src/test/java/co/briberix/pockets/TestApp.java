package co.briberix.pockets;

import android.app.AppCompatCallbacks;

import androidx.core.content.FileProvider;

import co.briberix.pub.util.WebUtil;

import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

/** MyApp as the tests run it: pointed at the back-end's stand-in given by the setting POCKETS_SERVER. */
public class TestApp extends MyApp {
    public static final String SERVER = System.getenv().getOrDefault("POCKETS_SERVER", "http://127.0.0.1:8765/");

    public TestApp() {
        setUrlRoot(SERVER);
        WebUtil.setLoginUrlRoot(SERVER);
        // FileProvider keeps the roots of the first app's files folder; each test's app has its own folder
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Override
    public void onCreate() {
        // as Android does for an app targeting below 34, BluetoothDevice.toString() gives the plain address (change
        // CHANGE_TO_STRING_REDACTED); Robolectric leaves that change on whatever the target
        if (getApplicationInfo().targetSdkVersion < 34) AppCompatCallbacks.install(new long[] { 265103382L }, new long[0]);
        super.onCreate();
    }
}
