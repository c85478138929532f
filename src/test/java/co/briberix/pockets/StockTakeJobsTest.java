/*
 * Counts stock in storehouse 2 on the stock-take screen and checks the stock_check and
 * stock_current rows on the back end. count drives one product search and one count entry. answer
 * hands a finished screen's result back to its caller, and settle waits out the app's background
 * tasks. The order of steps matters: the two counts of product 1 must add up before the edit
 * replaces the sum, and the adjustment comes last, so stock_current takes the final counts.
 */
package co.briberix.pockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Stock taking: counts of two products in storehouse 2, accumulated then overwritten, then the difference booked. */
@RunWith(RobolectricTestRunner.class)
public class StockTakeJobsTest {

    @Test
    public void countsAccumulateOrOverwriteAndTheDifferenceIsBooked() {
        MainAct main = Session.login();
        // Even with stock_take_accrue false, the screen works in accumulating mode: its title ends
        // with the accumulated marker, and two counts add up.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("stock_take_accrue", false).commit();
        Activity take = Session.start(menu(main, "재고실사"));
        settle();
        assertTrue(take.getTitle().toString().endsWith("(누적)"));
        ViewUtil.setSpinSelectByCode((Spinner) take.findViewById(R.id.spin_stohouses_out), "2");
        take.findViewById(R.id.btn_ok).performClick();
        settle();

        // Counts of 5 and 3 for code 000011 sum to 8. An empty pieces field for 000012 is refused,
        // then 4 is saved, giving 1=8,2=4.
        count(take, "000011", "5", null);
        count(take, "000011", "3", null);
        count(take, "000012", "", "[수량]이(가) 입력되지 않았습니다.");
        count(take, "000012", "4", null);
        assertEquals("1=8,2=4", counted());

        // Once the setting is true, the edit below replaces the total, so 8 becomes 6.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("stock_take_accrue", true).commit();
        ((ListView) take.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
        Intent editIt = Session.next(take);
        Activity edit = Session.start(editIt);
        settle();
        ((EditText) edit.findViewById(R.id.txt_boxqnt)).setText("");
        ((EditText) edit.findViewById(R.id.txt_piceqnt)).setText("6");
        edit.findViewById(R.id.btn_save).performClick();
        answer(take, editIt, edit);
        settle();
        assertEquals("1=6,2=4", counted());

        // The adjustment, once confirmed, writes the counted quantities into stock_current for
        // storehouse 2.
        take.findViewById(R.id.btn_stock_adjst).performClick();
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("1=6,2=4", WebUtil.getSqlResultString(
                "SELECT GROUP_CONCAT(pcode,'=',qty ORDER BY pcode) FROM stock_current WHERE ocode=1 AND scode=2 AND pcode<3"));
        String screen = Ui.screen(take);
        assertTrue(screen, screen.contains("생수(500ml)\n6\n6\n0\n2\n라면(120g)\n4\n4\n0\n"));
    }

    /** Finds the product by its code on the stock take screen and saves the counted pieces (or meets the given complaint). */
    private static void count(Activity take, String code1, String pieces, String complaint) {
        ((Spinner) take.findViewById(R.id.spin_find_type)).setSelection(2);
        ((EditText) take.findViewById(R.id.txt_prod_name)).setText(code1);
        take.findViewById(R.id.btn_find_prod).performClick();
        Intent findIt = Session.next(take);
        Activity find = Session.start(findIt);
        settle();
        ((ListView) find.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
        answer(take, findIt, find);
        Intent addIt = Session.next(take);
        Activity add = Session.start(addIt);
        // A zero alpha would mean the box count is drawn invisibly; it must be visible.
        assertNotEquals("the box count shows", 0, Color.alpha(((EditText) add.findViewById(R.id.txt_boxqnt)).getCurrentTextColor()));
        ((EditText) add.findViewById(R.id.txt_boxqnt)).setText("");
        ((EditText) add.findViewById(R.id.txt_piceqnt)).setText(pieces);
        // In the refused case the total quantity field is cleared too, so no quantity is left to
        // save.
        if (complaint != null) ((EditText) add.findViewById(R.id.txt_qnt)).setText("");
        add.findViewById(R.id.btn_save).performClick();
        // On a complaint, the dialog is dismissed and the entry screen is closed by hand, and no
        // result reaches the stock-take screen.
        if (complaint != null) {
            assertEquals(complaint, Ui.dialogText());
            Ui.dialog().dismiss();
            add.finish();
            return;
        }
        answer(take, addIt, add);
        settle();
    }

    /** Clicks the main menu icon of that name; answers the Intent it starts. */
    static Intent menu(MainAct main, String name) {
        GridView grid = main.findViewById(R.id.grid_main);
        // Every item whose text matches is clicked, and the Intent the click started is returned.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (name.equals(((ImageAdapter.MainActItem) grid.getAdapter().getItem(i)).text)) grid.performItemClick(null, i, i);
        return Session.next(main);
    }

    /** Waits until the app's queued AsyncTasks have answered and no progress dialog shows. */
    static void settle() {
        Ui.waitFor(() -> {
            // SERIAL_EXECUTOR runs its tasks one at a time in order, so this no-op opens the latch
            // only after the tasks queued before it have run.
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // An interrupt ends the wait as settled.
            try { done.await(); } catch (InterruptedException e) { return true; }
            // Idling the main looper runs what those tasks posted back to it, such as their
            // onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
            // A progress dialog that is still showing means work is under way, so the wait goes
            // on.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    /** Waits for the screen started for a result to finish, and hands its result to the caller. */
    static void answer(Activity caller, Intent started, Activity callee) {
        Ui.waitFor(callee::isFinishing);
        // Robolectric does not route the result back by itself, so the callee's code and Intent
        // are handed to the caller's onActivityResult here.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The counted quantities of storehouse 2 today, as pcode=qty. */
    private static String counted() {
        // CURDATE limits the rows to today's counts.
        return WebUtil.getSqlResultString(
                "SELECT GROUP_CONCAT(pcode,'=',qty ORDER BY pcode) FROM stock_check WHERE ocode=1 AND scode=2 AND dealdate=CURDATE()");
    }
}
