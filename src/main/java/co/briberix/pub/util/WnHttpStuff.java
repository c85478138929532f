package co.briberix.pub.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/** HTTP client for the HTTPS login server: system TLS trust store and proxy settings. */
public class WnHttpStuff {
    public static HttpClient getHttpClient() {
        return HttpClients.createSystem();
    }
}
