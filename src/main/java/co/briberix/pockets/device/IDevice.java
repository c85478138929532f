package co.briberix.pockets.device;

import android.content.Context;

/**
 * Receipt printer chosen by the printer_kind setting. Text given to print() is kept until
 * flush() sends it; each print() ends its own line.
 */
public abstract class IDevice {
    public static final int STATE_NONE = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_BLUETOOTH_OFF = 4;
    public static final int STATE_NOT_FOUND = 5;
    public static final int STATE_NO_RESPONSE = 6;

    // request code of the Bluetooth enable request (StockList3Act answers it)
    protected static final int REQUEST_ENABLE_BT = 393216;

    protected static final int ALIGN_LEFT = 10;
    protected static final int ALIGN_CENTER = 20;
    protected static final int ALIGN_RIGHT = 30;

    private static final String LINE_SINGLE = "--------------------------------";
    private static final String LINE_DOUBLE = "================================";

    protected Context mContext;
    protected IDeviceListener mListener;
    private int mState = STATE_NONE;

    protected boolean mBold, mUnderline, mInverse;
    protected int mWidth = 1, mHeight = 1, mAlign = ALIGN_LEFT;

    /**
     * "woosim" and "kis2000" have a device here; any other kind (none, the Bixolon app's
     * spp-r215) gives null. option is not used.
     */
    public static IDevice CreateInstance(Context context, String printerKind, int option, IDeviceListener listener) {
        if (printerKind.equals("woosim"))
            return new WoosimDevice(context, listener);
        if (printerKind.equals("kis2000"))
            return new Kis2000Device(context, listener);
        return null;
    }

    protected IDevice(Context context, IDeviceListener listener) {
        mContext = context;
        mListener = listener;
    }

    public synchronized int getState() {
        return mState;
    }

    protected void setState(int state) {
        synchronized (this) {
            mState = state;
        }
        mListener.onChangedState(state);
    }

    public abstract void start();

    public abstract void stop();

    public abstract void print(String text);

    public abstract void flush();

    // 1 single rule, 2 double rule, 32 columns
    public void printLine(int style) {
        print(style == 2 ? LINE_DOUBLE : LINE_SINGLE);
    }

    // width/height: 1 normal, 2 double; align: ALIGN_*
    public void setFontStyle(boolean bold, boolean underline, boolean inverse, int width, int height, int align) {
        mBold = bold;
        mUnderline = underline;
        mInverse = inverse;
        mWidth = width;
        mHeight = height;
        mAlign = align;
    }

    public void resetFontStyle() {
        setFontStyle(false, false, false, 1, 1, ALIGN_LEFT);
    }

    // Bluetooth or the port came back: connect again
    public void notifyChangedConnection() {
        start();
    }
}
