/*
 * Tests receipts against a sale slip and the card-payment menu. The first test inserts a slip
 * directly, then walks from the sales-query icon through the slip list and the slip to its
 * receipts. It adds cash, card and transfer receipts, edits one, deletes one, and checks the
 * stored rows. The second test shows that the card icon only raises a dialog and starts nothing.
 * `save` drives one receipt-entry screen and hands its result to the list that opened it, since
 * Robolectric does not deliver results itself.
 */
package co.briberix.pockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import co.briberix.pockets.adt.SaleList1Adt;
import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.WebUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Receipts of a slip; the card jobs and the card terminal's licence in front of them. */
@RunWith(RobolectricTestRunner.class)
public class RecvCardJobsTest {

    @Test
    public void receiptsOfASlipInCashByCardAndByTransferWithDiscount() {
        MainAct main = Session.login();
        // Two units at 6000 give 12000; with 1200 of VAT, the slip totals 13200.
        String midx = WebUtil.parseData(WebUtil.getSqlFunc("sql_sale_ins.php", new String[] { "1", DateTimeUtil.getToDay(), "2",
                "1", "1", "-1", "3", "J07상품", "", "2", "6000", "12000", "1200", "0", "13200", "1" }), "midx=");
        Activity sub = Session.start(Session.next(tapIcon(main, "매출조회")));
        sub.findViewById(R.id.btn_query1).performClick();
        Activity slips = Session.start(Session.next(sub));
        slips.findViewById(R.id.btn_query).performClick();
        ListView lv = slips.findViewById(R.id.list_main);
        // The position is held in an array because the lambda below has to write it.
        int[] pos = { -1 };
        Ui.waitFor(() -> {   // the list fills in the background; other tests' slips of today are in it too
            for (int i = 0; i < lv.getAdapter().getCount() && pos[0] < 0; i++)
                if (((SaleList1Adt.SaleList1Item) lv.getAdapter().getItem(i)).code.equals(midx)) pos[0] = i;
            return pos[0] >= 0;
        });
        // Tapping a slip asks for confirmation, and the positive button opens the slip itself.
        lv.performItemClick(null, pos[0], pos[0]);
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity sale = Session.start(Session.next(slips));
        Ui.waitFor(() -> ((ListView) sale.findViewById(R.id.list_main)).getCount() > 0);
        sale.findViewById(R.id.btn_pay).performClick();
        Activity first = Session.start(Session.next(sale));
        // a slip with no receipts yet opens the entry at once, preset to the balance; nothing entered is refused
        Activity edit = Session.start(Session.next(first));
        Ui.waitFor(() -> ((EditText) edit.findViewById(R.id.txt_amt)).length() > 0);
        ((EditText) edit.findViewById(R.id.txt_amt)).setText("0");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("입금액 또는 할인금액이 입력되지 않았습니다.", Ui.dialogText());
        Ui.dialog().dismiss();
        // Type position 0 with 5000 is the first receipt, saved with no discount.
        save(first, edit, 0, "5000", "");
        Ui.waitFor(first::isFinishing);

        sale.findViewById(R.id.btn_pay).performClick();
        Activity recv = Session.start(Session.next(sale));
        ListView rows = recv.findViewById(R.id.list_main);
        Ui.waitFor(() -> rows.getCount() == 1);
        // Each pair is a type position, an amount and a discount: a card receipt of 3000, then a
        // transfer of 2000 with 500 off.
        for (String[] r : new String[][] { { "1", "3000", "" }, { "2", "2000", "500" } }) {
            recv.findViewById(R.id.btn_add).performClick();
            save(recv, Session.start(Session.next(recv)), Integer.parseInt(r[0]), r[1], r[2]);
            assertNull("no terminal to offer for a card", Ui.dialogText());
        }
        StockTakeJobsTest.settle();   // the slip's receipts share one complex payment number, led by the deal date
        // A date such as yyyy-MM-dd loses its dashes and its first two digits, becoming yyMMdd.
        // With DISTINCT, a single such value means every receipt shares that prefix.
        assertEquals(DateTimeUtil.getToDay().replace("-", "").substring(2),
                WebUtil.getSqlResultString("SELECT GROUP_CONCAT(DISTINCT LEFT(complexnum,6)) FROM receive WHERE dealidx=" + midx));
        rows.performItemClick(null, 0, 0);
        // Reopening row 0 with a type of -1 keeps its type, changes the amount to 4000 and leaves
        // the discount as it was.
        save(recv, Session.start(Session.next(recv)), -1, "4000", null);
        // Menu item 1 on position 1, once confirmed, removes the 3000 card receipt; the rows drop
        // from 3 to 2, leaving the cash and transfer receipts.
        recv.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 1, 1);
            }
        });
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> rows.getCount() == 2);
        assertEquals("[{\"dealtype\":\"0\",\"amount\":\"4000\",\"dc\":\"0\",\"subcode\":\"\"},"
                + "{\"dealtype\":\"2\",\"amount\":\"2000\",\"dc\":\"500\",\"subcode\":\"1\"}]",
                WebUtil.getJSArraySQL("SELECT dealtype, amount, dc, subcode FROM receive WHERE dealidx=" + midx + " ORDER BY nidx").toString());
        assertEquals(2, WebUtil.getJSArraySQL("SELECT part FROM receive_log WHERE dealidx='" + midx + "' AND part<2").length());
    }

    /** The terminal's activation (KSNET) refuses here, so "단말기 사용" stays off and the card menu stops at the licence. */
    @Test
    public void cardPaymentStaysBehindTheTerminalLicence() {
        MainAct main = Session.login();
        // The menu grid fills after login, so the icon is looked up only once it appears.
        Ui.waitFor(() -> find(main, "카드결제") >= 0);
        tapIcon(main, "카드결제");
        assertEquals("환경설정의 카드단말기 설정에서\n단말기사용 체크를 해주세요.", Ui.dialogText());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Scans the grid's items for an exact label match and returns the position, or -1 if none is
     * found; callers wait for or assume the icon's presence.
     */
    static int find(MainAct main, String text) {
        AdapterView<?> grid = main.findViewById(R.id.grid_main);
        for (int i = 0; i < grid.getCount(); i++)
            if (((ImageAdapter.MainActItem) grid.getItemAtPosition(i)).text.equals(text)) return i;
        return -1;
    }

    static MainAct tapIcon(MainAct main, String text) {
        int i = find(main, text);
        ((AdapterView<?>) main.findViewById(R.id.grid_main)).performItemClick(null, i, i);
        return main;
    }

    /** Picks the type (-1 keeps it), types amount and discount, saves, and hands the result to the list as Android would. */
    static void save(Activity list, Activity edit, int type, String amt, String dc) {
        if (type >= 0) ((Spinner) edit.findViewById(R.id.spin_recv_type)).setSelection(type);
        // Runs pending main-thread work, so anything the type selection triggers has finished
        // before the amount is typed.
        Ui.waitFor(() -> true);
        ((EditText) edit.findViewById(R.id.txt_amt)).setText(amt);
        if (dc != null) ((EditText) edit.findViewById(R.id.txt_dc)).setText(dc);
        edit.findViewById(R.id.btn_save).performClick();
        Ui.waitFor(edit::isFinishing);
        // The edit screen's own starting intent serves as the request the list receives the result
        // for.
        shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Ui.waitFor(() -> true);
    }
}
