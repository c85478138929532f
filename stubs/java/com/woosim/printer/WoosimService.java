// Stand-in for the Woosim printer SDK (com.woosim.printer), written from the app's callers.
package com.woosim.printer;

import android.os.Handler;

import java.util.Arrays;

/** Takes the bytes the printer sent back and hands them to the handler as MESSAGE_PRINTER_DATA. */
public class WoosimService {
    /** Outside the codes 1..4 the app's handlers use for the connection. */
    public static final int MESSAGE_PRINTER_DATA = 100;
    private final Handler mHandler;

    public WoosimService(Handler handler) {
        mHandler = handler;
    }

    public void processRcvData(byte[] data, int length) {
        if (length <= 0) return;
        mHandler.obtainMessage(MESSAGE_PRINTER_DATA, length, -1, Arrays.copyOf(data, length)).sendToTarget();
    }
}
