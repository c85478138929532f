package co.briberix.pockets;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** What the job tests share: let the app's background work answer, and read what a screen shows. */
public final class Ui {
    private Ui() { }

    /** Runs the main looper until cond holds (the app's AsyncTasks run on real threads and talk to the stand-in). */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** The alert dialog on top (progress dialogs aside), or null when none shows. */
    public static AlertDialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    /** The message of the dialog on top, or null when none shows. */
    public static String dialogText() {
        AlertDialog d = dialog();
        return d != null ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    /** The screen's title and the texts of its visible views, one a line, as a person reads them. */
    public static String screen(Activity a) {
        StringBuilder sb = new StringBuilder("[" + a.getClass().getSimpleName() + "] " + a.getTitle() + "\n");
        texts(a.getWindow().getDecorView(), sb);
        String d = dialogText();
        if (d != null) sb.append("(dialog) ").append(d).append('\n');
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
