package co.briberix.pockets;

import co.briberix.pub.util.WebUtil;

/** MyApp as the tests run it: pointed at the back-end's stand-in given by the setting pockets.server. */
public class TestApp extends MyApp {
    public static final String SERVER = System.getProperty("pockets.server", "http://127.0.0.1:8765/");

    public TestApp() {
        setUrlRoot(SERVER);
        WebUtil.setLoginUrlRoot(SERVER);
    }
}
