// Stand-in for PointMobile's scanner SDK (com.PointMobile.PMSyncService), written from the app's callers.
package com.PointMobile.PMSyncService;

import android.os.Handler;

/** Binds the scanner connection and the handler that its command replies go to. */
public class SendCommand {
    private static BluetoothChatService sService;
    private static Handler sHandler;

    public static void SendCommandInit(BluetoothChatService service, Handler handler) {
        sService = service;
        sHandler = handler;
    }
}
