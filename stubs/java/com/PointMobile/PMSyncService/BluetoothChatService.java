// Stand-in for PointMobile's scanner SDK (com.PointMobile.PMSyncService), written from the app's callers.
package com.PointMobile.PMSyncService;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * PM3 scanner over Bluetooth SPP. Handler messages: 1 state change (arg1 = state),
 * 2 one barcode without its CR/LF (obj = bytes, arg1 = length).
 */
public class BluetoothChatService {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String TAG = "BluetoothChatService";

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private int mState = STATE_NONE;
    private ReadThread mThread;

    public BluetoothChatService(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized void connect(BluetoothDevice device) {
        stop();
        mThread = new ReadThread(device);
        mThread.start();
        setState(STATE_CONNECTING);
    }

    public synchronized void stop() {
        if (mThread != null) {
            mThread.cancel();
            mThread = null;
        }
        if (mState != STATE_NONE) setState(STATE_NONE);
    }

    private synchronized void ended(ReadThread thread) {
        if (mThread != thread) return;
        mThread = null;
        setState(STATE_NONE);
    }

    private class ReadThread extends Thread {
        private final BluetoothDevice mDevice;
        private volatile BluetoothSocket mSocket;

        ReadThread(BluetoothDevice device) {
            mDevice = device;
        }

        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) adapter.cancelDiscovery();
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
                InputStream in = mSocket.getInputStream();
                synchronized (BluetoothChatService.this) {
                    if (mThread != this) throw new IOException("stopped");
                    setState(STATE_CONNECTED);
                }
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) >= 0) {
                    if (b != '\r' && b != '\n') {
                        line.write(b);
                    } else if (line.size() > 0) {
                        mHandler.obtainMessage(MESSAGE_READ, line.size(), -1, line.toByteArray()).sendToTarget();
                        line.reset();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "connection ended", e);
            }
            cancel();
            ended(this);
        }

        void cancel() {
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
