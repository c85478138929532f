/*
 * Keeps at most one ScanThread per service. connectByName stops the current thread and starts a
 * new one for the paired device whose name matches, ignoring case. The thread opens an RFCOMM
 * socket with the SPP UUID and forwards each chunk it reads to the handler as a copy. State
 * changes go through synchronized methods and are echoed to the handler as messages. A thread
 * reports its end only through ended, which ignores a thread that has already been replaced or
 * stopped, so an old thread cannot reset a newer connection.
 */
package co.briberix.pub.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * BI-300 barcode scanner over Bluetooth SPP. Handler messages: 1 state change (arg1 = state),
 * 2 bytes read (obj, arg1 = length), 5 notice (data "toast").
 */
public class BluetoothScanerService {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String TAG = "BluetoothScanerService";

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_TOAST = 5;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public BluetoothAdapter mBluetoothAdapter;
    private final Handler mHandler;
    private int mState = STATE_NONE;
    private ScanThread mThread;

    public BluetoothScanerService(Handler handler) {
        mHandler = handler;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        // arg1 carries the new state; arg2 is always -1.
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    private void toast(String text) {
        Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
        Bundle data = new Bundle();
        data.putString("toast", text);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /** Connects to the paired device of that name. */
    public synchronized void connectByName(String deviceName) {
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            if (deviceName.equalsIgnoreCase(device.getName())) {
                // stop cancels any previous thread before this one is started and stored, so a
                // second call to connectByName replaces the first connection.
                stop();
                mThread = new ScanThread(device);
                mThread.start();
                setState(STATE_CONNECTING);
                return;
            }
        }
        toast(deviceName + " 장치가 페어링되어 있지 않습니다.");
    }

    public synchronized void stop() {
        if (mThread != null) {
            mThread.cancel();
            // Clearing mThread makes the old thread's ownership checks fail, so a deliberate stop
            // ends without the disconnect notice.
            mThread = null;
        }
        // No state message is sent when the service is already idle.
        if (mState != STATE_NONE) setState(STATE_NONE);
    }

    // Ends the connection of a thread that is still the current one.
    private synchronized void ended(ScanThread thread, boolean wasConnected) {
        // A thread that is no longer current has been replaced or stopped, and must not touch
        // state or post a notice.
        if (mThread != thread) return;
        mThread = null;
        setState(STATE_NONE);
        toast(wasConnected ? "바코드 스캐너 연결이 끊어졌습니다." : "바코드 스캐너에 연결할 수 없습니다.");
    }

    private class ScanThread extends Thread {
        private final BluetoothDevice mDevice;
        private volatile BluetoothSocket mSocket;

        ScanThread(BluetoothDevice device) {
            mDevice = device;
        }

        public void run() {
            boolean connected = false;
            // Discovery is cancelled before connecting because an ongoing discovery slows
            // Bluetooth connections.
            mBluetoothAdapter.cancelDiscovery();
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
                InputStream in = mSocket.getInputStream();
                synchronized (BluetoothScanerService.this) {
                    // If stop ran while the socket was connecting, this throws into the catch path
                    // and ended then ignores the thread; it also covers a stop that came before
                    // mSocket was set, when cancel had nothing to close.
                    if (mThread != this) throw new IOException("stopped");
                    connected = true;
                    setState(STATE_CONNECTED);
                }
                byte[] buffer = new byte[1024];
                int bytes;
                // read blocks until data arrives and ends the loop on -1 or an exception; each
                // chunk is copied because buffer is reused by the next read.
                while ((bytes = in.read(buffer)) > 0) {
                    mHandler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, "connection ended", e);
            }
            // Closes the socket on every way out of run, normal or failed.
            cancel();
            ended(this, connected);
        }

        /**
         * Also called from stop on another thread: closing the socket makes a blocked connect or
         * read throw, which ends run. mSocket is volatile for that reason.
         */
        void cancel() {
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
