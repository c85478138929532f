package co.briberix.pub.util;

import java.text.DecimalFormat;

/** Fixed-width text for the 32-column receipt printers: a non-ASCII (EUC-KR 2-byte) char takes 2 columns. */
public final class PrintUtil {
    private static int colWidth(char c) {
        return c < 0x80 ? 1 : 2;
    }

    /** Leading part of s that fits in width columns. */
    public static String KorLeft(String s, int width) {
        if (s == null) return "";
        int cols = 0, i = 0;
        for (; i < s.length(); i++) {
            cols += colWidth(s.charAt(i));
            if (cols > width) break;
        }
        return s.substring(0, i);
    }

    private static String spaces(String s, int width) {
        int cols = 0;
        for (int i = 0; i < s.length(); i++) cols += colWidth(s.charAt(i));
        return MjHelper.strDup(width - cols, " ");
    }

    /** Cut to width and pad with spaces on the right (left-aligned). */
    public static String KorRPad(String s, int width) {
        s = KorLeft(s, width);
        return s + spaces(s, width);
    }

    /** Cut to width and pad with spaces on the left (right-aligned). */
    public static String KorLPad(String s, int width) {
        s = KorLeft(s, width);
        return spaces(s, width) + s;
    }

    /** Number with thousands separators and decimals digits, right-aligned to width; never cut. */
    public static String NumPad(double num, int width, int decimals) {
        String s = new DecimalFormat(decimals > 0 ? "#,##0." + MjHelper.strDup(decimals, "0") : "#,##0").format(num);
        return spaces(s, width) + s;
    }
}
