package co.briberix.pockets.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/** KIS-2000 card terminal printer over Bluetooth SPP: the bonded device named kis2000 (or sh2000). */
public class Kis2000Manager {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String TAG = "Kis2000Manager";
    private BluetoothSocket mSocket;

    /** Connects (blocking) to the paired KIS-2000; false when none is paired or it does not answer. */
    public boolean openPort(Context ctx) {
        closePort();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) return false;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            String name = device.getName() == null ? "" : device.getName().toLowerCase();
            if (!name.equals("kis2000") && !name.equals("sh2000")) continue;
            adapter.cancelDiscovery();
            try {
                mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
                return true;
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                closePort();
            }
        }
        return false;
    }

    public boolean isOpen() {
        return mSocket != null && mSocket.isConnected();
    }

    public void closePort() {
        if (mSocket == null) return;
        try {
            mSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
        mSocket = null;
    }

    /** Sends text (with Kis2000Command codes in it) encoded EUC-KR; false when not open or the write fails. */
    public boolean printText(Context ctx, String text) {
        if (!isOpen()) return false;
        try {
            mSocket.getOutputStream().write(text.getBytes("euc-kr"));
            mSocket.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            return false;
        }
    }
}
