/*
 * Drives a Woosim Bluetooth printer. start checks that Bluetooth is on, takes the first paired
 * device whose name contains "woosim" in any letter case, and asks the manager to connect to it.
 * The manager posts the connect result to the main-thread handler, which turns it into the device
 * state. print only encodes style commands and text into an in-memory buffer. Nothing reaches the
 * printer until flush sends an init command and then the buffer, and empties it, so a job is a run
 * of print calls followed by one flush once the state is ready.
 */
package co.briberix.pockets.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import co.briberix.pub.util.WoosimManager;

import com.woosim.printer.WoosimCmd;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Woosim Bluetooth printer over WoosimManager: the first paired device whose name contains
 * "woosim", as Setting accepts it.
 */
class WoosimDevice extends IDevice {
    private BluetoothAdapter mAdapter;
    private WoosimManager mManager;
    private ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    /**
     * Bound to the main looper so setState always runs on the UI thread, whatever thread the
     * manager sends from; message codes other than the two connect results are ignored.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WoosimManager.MESSAGE_CONNECT_SUCCESS:
                    setState(STATE_READY);
                    break;
                case WoosimManager.MESSAGE_CONNECT_FAILED:
                    setState(STATE_NO_RESPONSE);
                    break;
            }
        }
    };

    WoosimDevice(Context context, IDeviceListener listener) {
        super(context, listener);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mManager = new WoosimManager(mHandler, mAdapter);
    }

    @Override
    public void start() {
        if (!mAdapter.isEnabled()) {
            Activity act = mListener.onRequestActivity();
            if (act != null)
                act.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            // The state is set to off even when no activity was available to show the enable
            // prompt; start has to be called again once Bluetooth is on.
            setState(STATE_BLUETOOTH_OFF);
            return;
        }

        for (BluetoothDevice device : mAdapter.getBondedDevices()) {
            if (device.getName() != null && device.getName().toLowerCase().contains("woosim")) {
                // already connected or connecting: nothing to do
                if (mManager.getState() != WoosimManager.STATE_CONNECTED
                        && mManager.getState() != WoosimManager.STATE_CONNECTING) {
                    mManager.start();
                    mManager.connect(device);
                }
                return;
            }
        }
        // Reached when no paired name matches, which includes having no paired devices at all.
        setState(STATE_NOT_FOUND);
    }

    @Override
    public void stop() {
        mManager.stop();
        setState(STATE_NONE);
    }

    @Override
    public void print(String text) {
        // Maps mAlign to the printer's alignment argument: center gives 1, right gives 2, anything
        // else gives 0.
        int align = (mAlign == ALIGN_CENTER) ? 1 : (mAlign == ALIGN_RIGHT) ? 2 : 0;
        // Each print call writes its own style and alignment ahead of its text, so a setting
        // changed between calls affects only later text.
        append(WoosimCmd.setTextStyle(mBold, mUnderline, mInverse, mWidth, mHeight));
        append(WoosimCmd.setTextAlign(align));
        // EUC-KR encodes each Hangul syllable as two bytes.
        append(text.getBytes(Charset.forName("EUC-KR")));
        append(WoosimCmd.printData());
    }

    private void append(byte[] data) {
        mBuffer.write(data, 0, data.length);
    }

    @Override
    public void flush() {
        // Every flush starts with the init command. The buffer is reset afterwards, so the next
        // job starts from empty.
        mManager.write(WoosimCmd.initPrinter());
        mManager.write(mBuffer.toByteArray());
        mBuffer.reset();
    }
}
