/*
 * Books stock moves and a move plan from storehouse 1 to storehouse 2 through StockMoveSubMenuAct,
 * and checks the back-end rows after each step. slip and add are the shared steps: slip opens a
 * slip screen from the submenu and confirms the storehouse pair, and add finds a product by name,
 * picks the first hit and saves a line. The test logs in and bonds a Bluetooth device named as a
 * Woosim printer, so the move slip's statement can be printed and its bytes read back. Queries go
 * through BaseInfoJobsTest.sql, and waits go through settle.
 */
package co.briberix.pockets;

import static co.briberix.pockets.BaseInfoJobsTest.prod;
import static co.briberix.pockets.BaseInfoJobsTest.settle;
import static co.briberix.pockets.BaseInfoJobsTest.sql;
import static co.briberix.pockets.BaseInfoJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** Stock moves and move plans: the submenu, the slip screen, its line screen and the Woosim printout. */
@RunWith(RobolectricTestRunner.class)
public class StockMoveJobsTest {

    /** From the submenu's button btn: the slip screen, storehouse 1 to 2 confirmed. */
    static Activity slip(Activity menu, int btn) {
        menu.findViewById(btn).performClick();
        Activity a = Session.start(Session.next(menu));
        ((Spinner) a.findViewById(R.id.spin_stohouses_in)).setSelection(1);
        // The assertions expect index 1 of the in-storehouse spinner to be storehouse 2; with both
        // spinners left on their first entry, the screen refuses the move.
        a.findViewById(R.id.btn_ok).performClick();
        settle();
        return a;
    }

    /** Finds the product named name, takes the first row, types pieces and saves the line. */
    static void add(Activity a, String name, String pieces) {
        ((TextView) a.findViewById(R.id.txt_prod_name)).setText(name);
        a.findViewById(R.id.btn_find_prod).performClick();
        // The find screen is started for a result, and the first row of its list is taken, so its
        // pick comes back through BaseInfoJobsTest.back.
        Intent req = Session.next(a);
        Activity f = Session.start(req);
        settle();
        ((ListView) f.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
        BaseInfoJobsTest.back(a, f);
        // The line screen opens after the pick; pieces goes into the pieces field, and save hands
        // the line back to the slip.
        Activity e = Session.start(Session.next(a));
        ((TextView) e.findViewById(R.id.txt_piceqnt)).setText(pieces);
        BaseInfoJobsTest.save(a, e);
    }

    @Test
    public void movesAndPlansAreBookedListedAndPrinted() throws Exception {
        Session.login();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("printer_kind", "woosim").commit();
        // The Bluetooth permission, an enabled adapter and one bonded device named WOOSIM-59 make
        // a printer reachable for the statement print further down.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice woosim = ShadowBluetoothDevice.newInstance("00:11:22:33:44:59");
        shadowOf(woosim).setName("WOOSIM-59");
        shadowOf(bt).setBondedDevices(Collections.singleton(woosim));
        // The millisecond suffix keeps these product names apart from other runs; p1 and p2 serve
        // below as pcode values in the queries.
        String t = "J" + System.currentTimeMillis() % 100000, p1 = prod("이동생수" + t, 10), p2 = prod("이동라면" + t, 5);
        Activity menu = Session.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), StockMoveSubMenuAct.class.getName()));

        menu.findViewById(R.id.btn_query1).performClick();
        Activity a = Session.start(Session.next(menu));
        // Both storehouse spinners still sit on the same entry, so this first OK is refused with a
        // dialog.
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("동일한 입고/출고 창고로 재고이동을 할 수 없습니다.", Ui.dialogText());
        Ui.dialog().dismiss();
        ((Spinner) a.findViewById(R.id.spin_stohouses_in)).setSelection(1);
        a.findViewById(R.id.btn_ok).performClick();
        settle();
        // Two lines are added: 3 pieces of the first product, and an empty pieces field for the
        // second. The rows show 13 and 5 moved, each taken from storehouse 1 and added to
        // storehouse 2 in stock_current.
        add(a, "이동생수" + t, "3");
        add(a, "이동라면" + t, "");
        assertEquals("13:5", sql("select group_concat(qty order by nidx separator ':') v from stock_move where scode_o=1 and scode_i=2"
                + " and pcode in (" + p1 + "," + p2 + ")"));
        assertEquals("1:-13 2:13 1:-5 2:5", sql("select group_concat(scode,':',qty order by pcode,scode separator ' ') v"
                + " from stock_current where pcode in (" + p1 + "," + p2 + ")"));
        // the same product again, saved at once: added to its line
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With summing and autosave on, picking the first product again saves without typing and
        // adds to its existing line rather than making a new one. Its quantity goes from 13 to 23,
        // and there are still two lines.
        prefs.edit().putBoolean("sale_samepcode_sum", true).putBoolean("sale_autosave", true).commit();
        ((TextView) a.findViewById(R.id.txt_prod_name)).setText("이동생수" + t);
        a.findViewById(R.id.btn_find_prod).performClick();
        Activity f = Session.start(Session.next(a));
        settle();
        ((ListView) f.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
        BaseInfoJobsTest.back(a, f);
        // The line screen that opens is left at once through back.
        BaseInfoJobsTest.back(a, Session.start(Session.next(a)));
        // Both settings are turned off again, so later steps save only what they type.
        prefs.edit().putBoolean("sale_samepcode_sum", false).putBoolean("sale_autosave", false).commit();
        assertEquals("23:5", sql("select group_concat(qty order by nidx separator ':') v from stock_move where scode_o=1 and scode_i=2"
                + " and pcode in (" + p1 + "," + p2 + ")"));
        String list = text(a.findViewById(R.id.list_main));
        assertTrue(list, list.contains("이동생수" + t) && list.contains("이동라면" + t));

        // The statement button is pressed only after the printer-ready toast has shown.
        Ui.waitFor(() -> ShadowToast.showedToast("영수증 출력 준비가 완료되었습니다."));
        a.findViewById(R.id.btn_statement).performClick();
        assertEquals("정말 전체 인쇄하시겠습니까?", Ui.dialogText());
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The bytes the app writes to the device's shadow socket arrive in this sink.
        InputStream sink = shadowOf(woosim.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        StringBuilder out = new StringBuilder();
        // The sink is polled chunk by chunk and decoded as EUC-KR until the total-count text
        // appears; a read error fails the test at once.
        Ui.waitFor(() -> {
            try {
                byte[] b = new byte[sink.available()];
                out.append(new String(b, 0, sink.read(b, 0, b.length), "EUC-KR"));
            } catch (Exception e) { throw new AssertionError(e); }
            return out.indexOf("총건수") >= 0;
        });
        // The printout must carry the heading, both products with their unit, and the name of the
        // in-storehouse.
        assertTrue(out.toString(), out.indexOf("재고이동 내역") >= 0 && out.indexOf("이동생수" + t + "(1ea)") >= 0
                && out.indexOf("이동라면" + t + "(1ea)") >= 0 && out.indexOf("입고창고 : 제2창고") >= 0);

        Activity plan = slip(menu, R.id.btn_query2);
        add(plan, "이동라면" + t, "2");
        // A plan line lands in stock_move_plan, here for 2 pieces of the second product as 7, with
        // ismoved 0.
        assertEquals("7:0", sql("select concat(qty,':',ismoved) v from stock_move_plan where pcode=" + p2));
        // The arrive-after filter shows no rows for today and says so in a toast.
        plan.findViewById(R.id.rbtn_arrive_after).performClick();
        settle();
        assertEquals(0, ((ListView) plan.findViewById(R.id.list_main)).getAdapter().getCount());
        assertEquals("금일 해당 내역이 한건도 없습니다.", ShadowToast.getTextOfLatestToast());
        // The second product's storehouse stock is still 1:-5 2:5, so booking a plan moved no
        // stock.
        assertEquals("1:-5 2:5", sql("select group_concat(scode,':',qty order by scode separator ' ') v from stock_current where pcode=" + p2));
    }
}
