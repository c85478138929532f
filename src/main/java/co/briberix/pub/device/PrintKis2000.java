package co.briberix.pub.device;

import android.content.Context;

import co.briberix.pockets.device.Kis2000Command;
import co.briberix.pockets.device.Kis2000Manager;

/** KIS-2000 receipt printer of MyApp: text helpers with the printer's control codes; the port work is Kis2000Manager's. */
public class PrintKis2000 {
    private final Kis2000Manager mKis = new Kis2000Manager();

    public boolean openPrinter(Context ctx) {
        return mKis.openPort(ctx);
    }

    public void closePrinter() {
        mKis.closePort();
    }

    public boolean printText(String text, Context ctx) {
        return mKis.printText(ctx, text);
    }

    private static String cmd(byte[] code) {
        return new String(code);
    }

    /** Centered, bold, double width and height. */
    public String C_TITLE(String s) {
        return cmd(Kis2000Command.PRINT_ALIGNMENT_CENTER) + cmd(Kis2000Command.PRINT_BOLD)
                + cmd(Kis2000Command.PRINT_DOUBLE_WIDTH_HEIGHT) + s + cmd(Kis2000Command.PRINT_NORMAL);
    }

    public String C_BO(String s) {
        return cmd(Kis2000Command.PRINT_BOLD) + s + cmd(Kis2000Command.PRINT_NORMAL);
    }

    public String C_2W(String s) {
        return cmd(Kis2000Command.PRINT_DOUBLE_WIDTH) + s + cmd(Kis2000Command.PRINT_NORMAL);
    }

    public String C_2WC(String s) {
        return cmd(Kis2000Command.PRINT_ALIGNMENT_CENTER) + C_2W(s);
    }

    /** A 32-column rule. */
    public String LINE1() {
        return "--------------------------------\n";
    }

    /** Blank lines so the slip can be torn off. */
    public String CUT_SPC() {
        return "\n\n\n\n";
    }
}
