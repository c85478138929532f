package co.briberix.pockets;

import co.briberix.pub.util.WebUtil;

/** MyApp as the tests run it: pointed at the back-end's stand-in given by the setting POCKETS_SERVER. */
public class TestApp extends MyApp {
    public static final String SERVER = System.getenv().getOrDefault("POCKETS_SERVER", "http://127.0.0.1:8765/");

    public TestApp() {
        setUrlRoot(SERVER);
        WebUtil.setLoginUrlRoot(SERVER);
    }
}
