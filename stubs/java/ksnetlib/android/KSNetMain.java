// Stand-in for the KSNET VAN library (ksnetlib.android), written from the app's callers.
// The card terminal authentication (licence check) cannot be done without KSNET's library: it always refuses.
package ksnetlib.android;

import java.util.Hashtable;

public class KSNetMain {
    private String mErrorMessage = "";

    /** Always null (refused); opens no connection. */
    public Hashtable<String, String> requestAuthentication(String host, int port, String cardDeviceId, String bizRegNo) {
        mErrorMessage = "단말기 인증이 거부되었습니다. (KSNET 인증 모듈 없음)";
        return null;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
