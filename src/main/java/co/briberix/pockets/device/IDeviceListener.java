package co.briberix.pockets.device;

import android.app.Activity;

/**
 * Callbacks of an IDevice. onChangedState may come on any thread.
 */
public interface IDeviceListener {
    // an Activity lets the device ask the user to turn Bluetooth on; null: it does not ask
    Activity onRequestActivity();

    void onReadCard(String result);

    // IDevice.STATE_* values
    void onChangedState(int state);
}
