/*
 * Drives the estimate screens under Robolectric: entry, line edit and delete, remarks, e-mail, and
 * the estimate list. open logs in and goes through the 견적서 submenu. customer and line each start a
 * find screen, pick its first row, and hand that screen's result back with answer. line then fills
 * and saves the add screen. Checks compare screen text, toasts and dialogs with the estimate_m and
 * estimate_d rows read through WebUtil, and with the HTML file that mailing writes.
 */
package co.briberix.pockets;

import static co.briberix.pockets.StockTakeJobsTest.answer;
import static co.briberix.pockets.StockTakeJobsTest.menu;
import static co.briberix.pockets.StockTakeJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.ContextMenu;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Estimate entry, edit and e-mail; the estimate list, both reached from the main menu's 견적서 submenu. */
@RunWith(RobolectricTestRunner.class)
public class EstimateJobsTest {

    @Test
    public void estimateIsEnteredEditedDetailedAndMailed() throws Exception {
        Activity esti = open(1);
        // Before a customer is chosen, the screen shows no text containing "메일".
        assertTrue("no product row, list or buttons before a customer", !Ui.screen(esti).contains("메일"));
        customer(esti, "다라마유통");
        // Mailing with no lines gives a dialog instead of a mail.
        esti.findViewById(R.id.btn_email).performClick();
        assertEquals("인쇄 할 견적서 내역이 없습니다.", Ui.dialogText());
        Ui.dialog().dismiss();
        line(esti, "000012", "3", null);
        WebUtil.getSqlExec("INSERT INTO product_category_dc VALUES (2, 4, 10)");   // 10% off the customer's 생활용품
        try {
            line(esti, "000013", "1", null);
        } finally {
            WebUtil.getSqlExec("DELETE FROM product_category_dc WHERE ccode=2");
        }
        // The newest pcode 3 line is the one just added; 6000 × 0.9 = 5400, and 5400 × 1.1 = 5940.
        assertEquals("6,000 less 10%, VAT added once", 5940,
                WebUtil.getJSObjectSQL("SELECT tot_amt FROM estimate_d WHERE pcode=3 ORDER BY midx DESC, seq DESC").getDouble("tot_amt"), 0.5);
        // Adds 2 pieces at 450 and declines to keep 450 as a special price.
        line(esti, "000011", "2", "450");

        ((ListView) esti.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
        Intent editIt = Session.next(esti);
        Activity edit = Session.start(editIt);
        settle();
        // The edit screen's supply amount plus VAT must equal its total, within rounding.
        assertEquals(amount(edit, R.id.txt_sup_amt) + amount(edit, R.id.txt_vat), amount(edit, R.id.txt_total), 0.5);
        ((EditText) edit.findViewById(R.id.txt_piceqnt)).setText("4");
        edit.findViewById(R.id.btn_save).performClick();
        answer(esti, editIt, edit);

        // RoboMenuItem has no menu info, so getMenuInfo is overridden to point the item with id 1
        // at list position 1. The positive button then confirms removal of that line.
        esti.onContextItemSelected(new RoboMenuItem(1) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return new AdapterView.AdapterContextMenuInfo(null, 1, 1); }
        });
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Re-adds 000013. It is now at position 2, and it is opened and deleted through the edit
        // screen's delete button.
        line(esti, "000013", "1", null);
        ((ListView) esti.findViewById(R.id.list_main)).performItemClick(null, 2, 2);
        editIt = Session.next(esti);
        edit = Session.start(editIt);
        settle();
        edit.findViewById(R.id.btn_del).performClick();
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(esti, editIt, edit);
        settle();

        // The remarks button asks first; its positive answer starts the remarks screen.
        esti.findViewById(R.id.btn_bigo).performClick();
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent bigoIt = Session.next(esti);
        Activity bigo = Session.start(bigoIt);
        ((EditText) bigo.findViewById(R.id.txt_title)).setText("사무용품 견적");
        ((EditText) bigo.findViewById(R.id.txt_validate)).setText("1 개월");
        bigo.findViewById(R.id.btn_save).performClick();
        answer(esti, bigoIt, bigo);
        settle();

        // Reads the newest slip for customer 2, with its line count, summed quantity and summed
        // line totals.
        JSONObject m = WebUtil.getJSObjectSQL("SELECT m.title, m.validate, COUNT(*) AS n, SUM(d.qty) AS qty, SUM(d.tot_amt) AS tot, m.amount"
                + " FROM estimate_m m JOIN estimate_d d ON d.midx=m.midx WHERE m.ccode=2 GROUP BY m.midx ORDER BY m.midx DESC");
        assertEquals("사무용품 견적 1 개월 2 6", m.getString("title") + " " + m.getString("validate") + " " + m.getInt("n") + " " + m.getInt("qty"));
        // Lines left: 4 pieces at 1000 and 2 at 450; (4000 + 900) × 1.1 = 5390, the "5,390" then
        // looked for on screen.
        assertEquals((4 * 1000 + 2 * 450) * 1.1, m.getDouble("tot"), 0.5);
        assertEquals("the slip's amount after an edit and a delete", m.getDouble("tot"), m.getDouble("amount"), 0.5);
        String screen = Ui.screen(esti);
        assertTrue(screen, screen.contains("다라마유통") && screen.contains("생수") && screen.contains("라면") && !screen.contains("세제")
                && screen.contains("5,390"));

        esti.findViewById(R.id.btn_email).performClick();
        AlertDialog mailDlg = Ui.dialog();
        ((CheckBox) mailDlg.findViewById(R.id.chk_email_barcode_enable)).setChecked(true);
        ((Spinner) mailDlg.findViewById(R.id.spin_email_barcode_opt)).setSelection(1);
        mailDlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The started intent is a chooser; the mail intent sits inside it under EXTRA_INTENT.
        Intent mail = Session.next(esti).getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(esti.getFilesDir(), "Documents/BribeRix/estimate.html");
        try (Cursor c = esti.getContentResolver().query((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The stream URI's reported size must equal the length of the HTML file written on
            // disk.
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The product cells are matched with their closing markup, and no field may print as
        // "null".
        assertTrue(html.contains("'> 라면</td>") && html.contains("'> 생수</td>") && html.contains("사무용품 견적") && !html.contains("null"));
    }

    @Test
    public void listShowsTheCustomersEstimatesAndOpensOne() {
        Activity list = open(2);
        // Seeds a slip dated today for customer 1, with two lines totalling 3000.
        WebUtil.getSqlExec("INSERT INTO estimate_m (midx,ccode,ocode,estidate,amount) VALUES (9001,1,1,CURDATE(),3000)");
        WebUtil.getSqlExec("INSERT INTO estimate_d (midx,seq,pcode,pname,pnorm,qty,price,tot_amt) VALUES"
                + " (9001,1,1,'생수','500ml',2,500,1000),(9001,2,2,'라면','120g',2,1000,2000)");
        // Querying with no customer name is refused with a dialog.
        list.findViewById(R.id.btn_query).performClick();
        assertEquals("조회 할 거래처명을 입력해야 합니다.", Ui.dialogText());
        Ui.dialog().dismiss();
        customer(list, "가나상사");
        settle();
        String screen = Ui.screen(list);
        assertTrue(screen, screen.contains("생수 500ml") && screen.contains("라면 120g") && screen.contains("3,000"));

        // Opening a row of the list reloads the same slip on the estimate screen.
        screen = Ui.screen(reopen(list));
        assertTrue(screen, screen.contains("가나상사") && screen.contains("생수") && screen.contains("라면") && screen.contains("3,000"));

        // a NULL read as a number, in the estimate and then in the customer's data reloaded: the screen reports the failure
        try {
            WebUtil.getSqlExec("UPDATE estimate_m SET vattype=NULL WHERE midx=9001");
            int toasts = ShadowToast.shownToastCount();
            // With vattype NULL, the slip does not load, and exactly two new toasts appear.
            assertTrue(!Ui.screen(reopen(list)).contains("생수") && ShadowToast.shownToastCount() == toasts + 2);
            WebUtil.getSqlExec("UPDATE estimate_m SET vattype=0 WHERE midx=9001");
            // With vattype restored and the customer's discount rate NULL, the customer query
            // fails. The last toast then reports that there is no estimate today.
            WebUtil.getSqlExec("UPDATE customers SET sale_dcrate=NULL WHERE code=1");
            assertTrue(!Ui.screen(reopen(list)).contains("생수") && ShadowToast.showedToast("거래처 정보 쿼리실패"));
            assertEquals("금일 해당 거래처의 견적 내역이 없습니다.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the rate even when an assertion fails, so later tests see a numeric value.
            WebUtil.getSqlExec("UPDATE customers SET sale_dcrate=0 WHERE code=1");
        }
    }

    /** Opens the list's second row on the estimate screen. */
    private static Activity reopen(Activity list) {
        ((ListView) list.findViewById(R.id.list_main)).performItemClick(null, 1, 1);
        // Opening the row asks for confirmation first; its positive button starts the estimate
        // screen.
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity esti = Session.start(Session.next(list));
        settle();
        return esti;
    }

    private static double amount(Activity a, int id) {
        // Strips thousands separators, so "5,390" parses as 5390.0.
        return Double.parseDouble(((EditText) a.findViewById(id)).getText().toString().replace(",", ""));
    }

    /** Logs in and presses the estimate submenu's button n (1 entry, 2 list). */
    private static Activity open(int n) {
        Activity sub = Session.start(menu(Session.login(), "견적서"));
        // Any n other than 1 presses the list button.
        sub.findViewById(n == 1 ? R.id.btn_query1 : R.id.btn_query2).performClick();
        Activity a = Session.start(Session.next(sub));
        settle();
        return a;
    }

    private static void customer(Activity a, String name) {
        EditText cust = a.findViewById(R.id.txt_cust_name);
        cust.setText(name);
        // IME_ACTION_DONE on the name field starts the customer find screen; its first row is the
        // one picked.
        cust.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent findIt = Session.next(a);
        Activity find = Session.start(findIt);
        settle();
        ((ListView) find.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
        answer(a, findIt, find);
        settle();
    }

    /** Finds the product by its code and saves that many pieces at the offered price, or at the given one (not kept as special price). */
    private static void line(Activity esti, String code1, String pieces, String price) {
        ((Spinner) esti.findViewById(R.id.spin_find_type)).setSelection(2);
        ((EditText) esti.findViewById(R.id.txt_prod_name)).setText(code1);
        // Finds by code (spinner position 2); the first result is taken as the product.
        esti.findViewById(R.id.btn_find_prod).performClick();
        Intent findIt = Session.next(esti);
        Activity find = Session.start(findIt);
        settle();
        ((ListView) find.findViewById(R.id.list_main)).performItemClick(null, 0, 0);
        answer(esti, findIt, find);
        Intent addIt = Session.next(esti);
        Activity add = Session.start(addIt);
        settle();
        ((EditText) add.findViewById(R.id.txt_boxqnt)).setText("");
        ((EditText) add.findViewById(R.id.txt_piceqnt)).setText(pieces);
        // Box quantity is cleared so only the pieces count. A typed price makes save ask whether
        // to keep it, and NEGATIVE declines.
        if (price != null) ((EditText) add.findViewById(R.id.txt_price)).setText(price);
        add.findViewById(R.id.btn_save).performClick();
        if (price != null) Ui.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        answer(esti, addIt, add);
        settle();
    }
}
