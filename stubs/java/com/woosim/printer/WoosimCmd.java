// Stand-in for the Woosim printer SDK (com.woosim.printer), written from the app's callers: ESC/POS command bytes.
package com.woosim.printer;

public class WoosimCmd {
    /** ESC @: clear the buffer and reset all settings. */
    public static byte[] initPrinter() {
        return new byte[] {0x1B, 0x40};
    }

    /** LF: print the buffered line and feed. */
    public static byte[] printData() {
        return new byte[] {0x0A};
    }

    /** ESC a n: 0 left, 1 center, 2 right. */
    public static byte[] setTextAlign(int align) {
        return new byte[] {0x1B, 0x61, (byte) align};
    }

    /** ESC E (bold), ESC - (underline), GS B (reverse), GS ! (width and height magnification 1..8). */
    public static byte[] setTextStyle(boolean bold, boolean underline, boolean reverse, int widthMag, int heightMag) {
        return new byte[] {0x1B, 0x45, (byte) (bold ? 1 : 0), 0x1B, 0x2D, (byte) (underline ? 1 : 0),
                0x1D, 0x42, (byte) (reverse ? 1 : 0), 0x1D, 0x21, (byte) (((widthMag - 1) << 4) | (heightMag - 1))};
    }
}
