/*
 * Drives the customer screens under Robolectric and checks what they show and what they store.
 * Each step that starts a screen is followed by Session.next, which takes the intent that screen
 * started, and Session.start, which builds the new activity. A child screen's result reaches its
 * caller only when the test passes it back with receiveResult. Waits go through Ui.waitFor. Checks
 * read dialog text, toasts, list rows rebuilt from the adapter, and table rows fetched with
 * WebUtil SQL calls. newCust writes customers straight into the tables, so a test can set up its
 * data without going through the screens.
 */
package co.briberix.pockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.pub.util.WebUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The customer list and customer add/edit/delete, through the main menu and 기초등록. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
    /** Taps the main menu's icon and opens the screen it starts. */
    static Activity icon(MainAct main, String text) {
        // Clicks every grid item whose label equals text, then builds the screen the last click
        // started.
        GridView g = main.findViewById(R.id.grid_main);
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            if (((ImageAdapter.MainActItem) g.getAdapter().getItem(i)).text.equals(text)) g.performItemClick(null, i, i);
        return Session.start(Session.next(main));
    }

    /**
     * The button must start a screen; the intent it started is taken from Session.next.
     */
    static Activity open(Activity a, int button) {
        a.findViewById(button).performClick();
        return Session.start(Session.next(a));
    }

    static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    /**
     * Presses the positive button of the dialog now shown; the wait that follows has a condition
     * that is always true, so it waits on no state.
     */
    static void ok() {
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
    }

    /** Presses save and hands the finished screen's result back to the caller that started it with req. */
    static void save(Activity caller, Intent req, Activity done) {
        done.findViewById(R.id.btn_save).performClick();
        // The result code and intent are read only after the screen is finishing, so they hold
        // what its save set.
        Ui.waitFor(done::isFinishing);
        shadowOf(caller).receiveResult(req, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The list's rows as the screen shows them, waiting until one holds text. */
    static String rows(Activity a, String text) {
        ListView l = a.findViewById(R.id.list_main);
        StringBuilder sb = new StringBuilder();
        // Waits until some row shows text, so the list is read only after its query has filled it.
        Ui.waitFor(() -> row(l, text) >= 0);
        // Each row starts with '|' and each of its texts ends with a space; two rows showing
        // "A","B" and "C" give "|A B |C ".
        for (int i = 0; i < l.getAdapter().getCount(); i++) texts(l.getAdapter().getView(i, null, l), sb.append('|'));
        return sb.toString();
    }

    static int row(ListView l, String text) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // The leading space and the trailing space after each text let " text " match only a
            // whole view text or a space-bounded part of one; "탁주" does not match a row reading
            // "탁주상회J17". The first matching position is returned, or -1 if none matches.
            StringBuilder sb = new StringBuilder(" ");
            texts(l.getAdapter().getView(i, null, l), sb);
            if (sb.indexOf(" " + text + " ") >= 0) return i;
        }
        return -1;
    }

    static void texts(View v, StringBuilder sb) {
        // EditText is a TextView, so typed field values count as well; ViewGroups are walked depth
        // first in child order.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Taps the row showing text. */
    static void tap(Activity a, String text) {
        ListView l = a.findViewById(R.id.list_main);
        Ui.waitFor(() -> row(l, text) >= 0);
        // The position is the first row that shows text.
        l.performItemClick(null, row(l, text), 0);
    }

    /** Waits until the screen's queries have answered (its progress dialog is gone), as the user must. */
    static void settle() {
        // Polls every dialog shown so far and passes once none of them is a ProgressDialog that is
        // still showing.
        Ui.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Taps the search icon at the right end of the search field. */
    static void search(Activity a, int field) {
        EditText e = a.findViewById(field);
        // Sends only an ACTION_UP, at x = width − 1 and y = 1, near the field's right edge.
        e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, e.getWidth() - 1, 1, 0));
    }

    /** A customer row as the app stores one (with its opening balance row); answers its code. */
    static String newCust(String name, String ceo, int biztype) {
        // The key of the new customers row is read from the exec reply by parseData with the
        // ";id=" marker.
        String id = WebUtil.parseData(WebUtil.getSqlExec("INSERT INTO customers (comp_name,comp_alias,ceo_name,biztype,ocode,charge_code)"
                + " VALUES ('" + name + "','" + name + "','" + ceo + "'," + biztype + ",1,'1')"), ";id=");
        // cust() joins customer_begin_balance with an inner join, so a customer without this row
        // would not be found there.
        WebUtil.getSqlExec("INSERT INTO customer_begin_balance (ccode,yyyymm) VALUES (" + id + ",'000000')");
        return id;
    }

    static JSONObject cust(String name) {
        // Its inner joins need a begin-balance row and an account_cust row, so it finds only
        // customers that have both.
        return WebUtil.getJSObjectSQL("SELECT c.*, b.begin_arrear, a.co_name FROM customers c JOIN customer_begin_balance b ON b.ccode=c.code"
                + " JOIN account_cust a ON a.ccode=c.code WHERE c.comp_name='" + name + "'");
    }

    @Test
    public void newCustomersFromBaseInfoMenu() throws Exception {
        // Opens the 기초등록 submenu from the main menu, and then its sales-customer add screen.
        Activity menu = icon(Session.login(), "기초등록");
        Activity add = open(menu, R.id.btn_query7_1);
        // Saving with no company name is refused with a dialog.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("[업체명]이(가) 입력되지 않았습니다.", Ui.dialogText());
        ok();
        EditText sn = add.findViewById(R.id.txt_compsn);
        // The business number is checked when the field loses focus. An invalid number opens a
        // dialog and clears the field.
        sn.requestFocus();
        sn.setText("1234567890");
        add.findViewById(R.id.txt_compname).requestFocus();
        assertTrue(Ui.dialogText(), Ui.dialogText().startsWith("유효하지 않은 사업자 번호"));
        ok();
        assertEquals("", sn.getText().toString());
        type(add, R.id.txt_compname, "탁양조J18");
        sn.requestFocus();
        sn.setText("1248100998");
        add.findViewById(R.id.txt_compname).requestFocus();
        assertNull(Ui.dialogText());
        type(add, R.id.txt_sale_dc, "2.5");
        type(add, R.id.txt_email, "tak");
        ((Spinner) add.findViewById(R.id.spin_emailaddr)).setSelection(1);
        BaseInfoJobsTest.findAddr(add);
        add.findViewById(R.id.btn_save).performClick();
        Ui.waitFor(add::isFinishing);
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
        JSONObject c = cust("탁양조J18");
        // The business number is stored with dashes as 3-2-5 digits, and co_name comes from the
        // account_cust row that save created.
        assertEquals("124-81-00998 1 2.5 tak@naver.com 탁양조J18 06236 서울시 강남구 테헤란로 2", c.getString("comp_sn") + " "
                + c.getString("biztype") + " " + c.getString("sale_dcrate") + " " + c.getString("email") + " " + c.getString("co_name")
                + " " + c.getString("zipcode") + " " + c.getString("addr_m"));

        Activity buy = open(menu, R.id.btn_query7);
        type(buy, R.id.txt_compname, "탁물산J18");
        type(buy, R.id.txt_buy_dc, "1.5");
        type(buy, R.id.txt_base_mibul, "10000");
        // After the auto-code box is clicked, the typed code is the one checked and saved.
        buy.findViewById(R.id.chk_auto_code).performClick();
        type(buy, R.id.txt_ccode, "000011");
        buy.findViewById(R.id.btn_save).performClick();
        settle();
        // 000011 already exists, so save is refused; the test then types a free code.
        assertEquals("이미 등록된 거래처 코드 입니다.", Ui.dialogText());
        ok();
        type(buy, R.id.txt_ccode, "000911");
        buy.findViewById(R.id.btn_save).performClick();
        Ui.waitFor(buy::isFinishing);
        c = cust("탁물산J18");
        // The opening unpaid amount of 10000 becomes both the current and the beginning arrear.
        assertEquals("0 1.5 10000 10000", c.getString("biztype") + " " + c.getString("buy_dcrate") + " "
                + c.getString("cur_arrear") + " " + c.getString("begin_arrear"));
        assertEquals("000911", c.getString("code1"));
    }

    @Test
    public void customerListSearchEditDelete() throws Exception {
        MainAct main = Session.login();
        newCust("탁주상회J17", "탁영수", 1);
        newCust("탁주물류J17", "탁영희", 0);
        Activity list = icon(main, "업체관리");
        settle();
        ((Spinner) list.findViewById(R.id.spin_find_type)).setSelection(3);
        type(list, R.id.txt_find, "탁영");
        search(list, R.id.txt_find);
        assertFalse(rows(list, "탁주상회J17").contains("가나상사"));
        // After this radio is clicked, the biztype 0 customer stays listed and the biztype 1 one
        // does not.
        list.findViewById(R.id.radio_item1).performClick();
        assertFalse(rows(list, "탁주물류J17").contains("탁주상회J17"));

        tap(list, "탁주물류J17");
        Intent req = Session.next(list);
        Activity edit = Session.start(req);
        // Waits until the edit screen has loaded the customer, or the typed phone number could be
        // overwritten.
        Ui.waitFor(() -> "탁영희".equals(((EditText) edit.findViewById(R.id.txt_ceoname)).getText().toString()));
        type(edit, R.id.txt_telno, "031-555-0401");
        edit.findViewById(R.id.rbtn_unused).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        Ui.waitFor(edit::isFinishing);
        shadowOf(list).receiveResult(req, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle();
        // A customer marked unused is hidden from the list until the hidden-view box is checked.
        assertTrue(row(list.findViewById(R.id.list_main), "탁주물류J17") < 0);
        list.findViewById(R.id.chk_cust_hidden_view).performClick();
        assertTrue(rows(list, "탁주물류J17").contains("031-555-0401"));
        assertEquals("1 031-555-0401", WebUtil.getSqlResultString("SELECT CONCAT(hidden,' ',telno) FROM customers WHERE comp_name='탁주물류J17'"));

        tap(list, "탁주물류J17");
        Activity again = Session.start(req = Session.next(list));
        Ui.waitFor(() -> "031-555-0401".equals(((EditText) again.findViewById(R.id.txt_telno)).getText().toString()));
        type(again, R.id.txt_telno, "031-555-0402");
        // Saving again must keep hidden = 1 while it changes only the phone number.
        save(list, req, again);
        settle();
        assertEquals("1 031-555-0402", WebUtil.getSqlResultString("SELECT CONCAT(hidden,' ',telno) FROM customers WHERE comp_name='탁주물류J17'"));

        tap(list, "탁주물류J17");
        Activity del = Session.start(Session.next(list));
        // Delete asks for confirmation; the row is gone only after ok().
        del.findViewById(R.id.btn_delete).performClick();
        ok();
        Ui.waitFor(del::isFinishing);
        assertEquals("0", WebUtil.getSqlResultString("SELECT count(*) FROM customers WHERE comp_name='탁주물류J17'"));
    }
}
