// Stand-in for the Woosim printer SDK (com.woosim.printer), written from the app's callers: ESC/POS barcode bytes.
package com.woosim.printer;

public class WoosimBarcode {
    private static final int CODE128 = 73;

    /** GS w, GS h, GS H, then GS k m n data (m = 65..73); CODE128 data gets code set B unless it names one. */
    public static byte[] createBarcode(int symbology, int width, int height, boolean hri, byte[] data) {
        boolean codeSet = symbology == CODE128 && !(data.length > 0 && data[0] == '{');
        int n = data.length + (codeSet ? 2 : 0);
        byte[] out = new byte[13 + n];
        byte[] head = {0x1D, 0x77, (byte) width, 0x1D, 0x68, (byte) height, 0x1D, 0x48, (byte) (hri ? 2 : 0),
                0x1D, 0x6B, (byte) symbology, (byte) n};
        System.arraycopy(head, 0, out, 0, 13);
        if (codeSet) {
            out[13] = '{';
            out[14] = 'B';
        }
        System.arraycopy(data, 0, out, 13 + n - data.length, data.length);
        return out;
    }
}
