/*
 * Adapts the IDevice printer contract to a Kis2000Manager Bluetooth link, buffering text and style
 * codes until flush writes it all in one call. Each print prefixes its line with the reset code
 * and then the codes for the current bold, underline, size and alignment fields. A style set
 * before a print therefore affects only lines printed after it. start reports STATE_READY or
 * STATE_NOT_FOUND from a worker thread, so listeners receive that state off the main thread.
 */
package co.briberix.pockets.device;

import android.content.Context;

/**
 * KIS-2000 printer over Kis2000Manager, with the Kis2000Command codes as Receipt uses them.
 */
class Kis2000Device extends IDevice {
    private Kis2000Manager mKis = new Kis2000Manager();
    private StringBuilder mBuffer = new StringBuilder();

    Kis2000Device(Context context, IDeviceListener listener) {
        super(context, listener);
    }

    // openPort blocks while it connects, so it runs on its own thread
    @Override
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An already open link is reused without reconnecting; openPort is tried only when
                // isOpen is false.
                if (mKis.isOpen() || mKis.openPort(mContext))
                    setState(STATE_READY);
                else
                    setState(STATE_NOT_FOUND);
            }
        }).start();
    }

    @Override
    public void stop() {
        if (mKis.isOpen())
            mKis.closePort();
        // STATE_NONE is reported even when no port was open.
        setState(STATE_NONE);
    }

    @Override
    public void print(String text) {
        // Example: with bold on, width 2, height 1 and center alignment, the line becomes reset,
        // bold, double width, center, then the text and a newline.
        mBuffer.append(new String(Kis2000Command.PRINT_NORMAL));
        if (mBold)
            mBuffer.append(new String(Kis2000Command.PRINT_BOLD));
        if (mUnderline)
            mBuffer.append(new String(Kis2000Command.PRINT_UNDERLINE));
        // Only one size code is sent, and both sizes above 1 take the combined code ahead of
        // either single one.
        if (mWidth > 1 && mHeight > 1)
            mBuffer.append(new String(Kis2000Command.PRINT_DOUBLE_WIDTH_HEIGHT));
        else if (mHeight > 1)
            mBuffer.append(new String(Kis2000Command.PRINT_DOUBLE_HEIGHT));
        else if (mWidth > 1)
            mBuffer.append(new String(Kis2000Command.PRINT_DOUBLE_WIDTH));

        if (mAlign == ALIGN_CENTER)
            mBuffer.append(new String(Kis2000Command.PRINT_ALIGNMENT_CENTER));
        else if (mAlign == ALIGN_RIGHT)
            mBuffer.append(new String(Kis2000Command.PRINT_ALIGNMENT_RIGHT));
        else
            mBuffer.append(new String(Kis2000Command.PRINT_ALIGNMENT_LEFT));

        // The newline ends each print on its own line, as IDevice requires.
        mBuffer.append(text).append("\n");
    }

    @Override
    public void flush() {
        mKis.printText(mContext, mBuffer.toString());
        // Clearing after the send starts the next batch empty.
        mBuffer.setLength(0);
    }
}
