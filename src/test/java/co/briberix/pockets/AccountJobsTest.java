/*
 * Drives the bank-account and credit-card screens through their widgets, then checks the server's
 * tables with SQL. open clicks a button and starts the activity that the click requested. row taps
 * a list entry and waits until the edit form has loaded it. Both keep the request intent in req so
 * that save can hand the result back to the list. Names carry a J19 or J20 suffix so that the SQL
 * can pick out the rows these tests create.
 */
package co.briberix.pockets;

import static co.briberix.pockets.CustomerJobsTest.icon;
import static co.briberix.pockets.CustomerJobsTest.rows;
import static co.briberix.pockets.CustomerJobsTest.save;
import static co.briberix.pockets.CustomerJobsTest.settle;
import static co.briberix.pockets.CustomerJobsTest.tap;
import static co.briberix.pockets.CustomerJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import co.briberix.pub.util.WebUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Bank accounts and credit cards, reached through the main menu's 기초등록. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Overwritten by every open and row call, so each save uses the request of the form opened
     * last.
     */
    static Intent req;

    static Activity open(Activity list, int button) {
        list.findViewById(button).performClick();
        return Session.start(req = Session.next(list));
    }

    static Activity row(Activity list, String text, int field) {
        tap(list, text);
        Activity a = Session.start(req = Session.next(list));
        // The form fills its fields asynchronously; until the name field shows the tapped text,
        // reading other fields could see empty values.
        Ui.waitFor(() -> text.equals(((EditText) a.findViewById(field)).getText().toString()));
        return a;
    }

    /**
     * Returns the result of a query run on the server, as text.
     */
    static String sql(String s) { return WebUtil.getSqlResultString(s); }

    @Test
    public void bankAccounts() {
        Activity list = open(icon(Session.login(), "기초등록"), R.id.btn_query8);
        // Two accounts: one with an opening balance of 150000 and one with 0.
        for (String[] v : new String[][] { { "탁급여J19", "555-01-000001", "150000" }, { "탁예비J19", "555-01-000002", "0" } }) {
            Activity add = open(list, R.id.btn_new);
            ((Spinner) add.findViewById(R.id.spin_bankbooks)).setSelection(1);
            type(add, R.id.txt_bank_acc_nm, v[0]);
            type(add, R.id.txt_bank_acc_no, v[1]);
            type(add, R.id.txt_holder, "탁길동");
            type(add, R.id.txt_acc_base_amt, v[2]);
            save(list, req, add);
        }
        assertTrue(rows(list, "탁예비J19").contains("신한은행 탁급여J19 555-01-000001 탁길동"));
        Activity edit = row(list, "탁급여J19", R.id.txt_bank_acc_nm);
        assertEquals("150000", ((EditText) edit.findViewById(R.id.txt_acc_base_amt)).getText().toString());
        type(edit, R.id.txt_bank_acc_nm, "탁월급J19");
        type(edit, R.id.txt_acc_base_amt, "200000");
        save(list, req, edit);
        assertTrue(rows(list, "탁월급J19").contains("탁월급J19 555-01-000001"));
        // The rename updated the same account, found by its number, and the new opening amount
        // reached bankbook_begin through the nidx join.
        assertEquals("88 탁월급J19 200000", sql("SELECT CONCAT(bankcode,' ',name,' ',begin_amount) FROM bankbook"
                + " JOIN bankbook_begin ON bankbook_code=nidx WHERE acntnumber='555-01-000001'"));
        assertEquals("88 0", sql("SELECT CONCAT(bankcode,' ',begin_amount) FROM bankbook"
                + " JOIN bankbook_begin ON bankbook_code=nidx WHERE name='탁예비J19'"));
        edit = row(list, "탁예비J19", R.id.txt_bank_acc_nm);
        // Marking the account unused removes it from the list until chk_use_yn is clicked, which
        // brings unused rows back.
        edit.findViewById(R.id.rbtn_unused).performClick();
        save(list, req, edit);
        assertFalse(rows(list, "탁월급J19").contains("탁예비J19"));
        list.findViewById(R.id.chk_use_yn).performClick();
        edit = row(list, "탁예비J19", R.id.txt_bank_acc_nm);
        type(edit, R.id.txt_bigo, "해지");
        save(list, req, edit);
        settle();
        // An unused account is stored with hidden=1, and its remarks survive the later edit.
        assertEquals("1 해지", sql("SELECT CONCAT(hidden,' ',remarks) FROM bankbook WHERE name='탁예비J19'"));
        Activity quote = open(list, R.id.btn_new);   // texts with a quote are saved as typed
        type(quote, R.id.txt_bank_acc_nm, "탁오닐J19");
        type(quote, R.id.txt_bank_acc_no, "O'1");
        type(quote, R.id.txt_holder, "O'Neil");
        type(quote, R.id.txt_bigo, "O'Neil's");
        save(list, req, quote);
        assertEquals("O'1 O'Neil O'Neil's", sql("SELECT CONCAT_WS(' ',acntnumber,accountholder,remarks) FROM bankbook WHERE name='탁오닐J19'"));
        // A server-side CHECK constraint forces this one save to fail. It is dropped before the
        // assertions, so a failing assertion cannot leave it on the table.
        WebUtil.getSqlExec("ALTER TABLE bankbook ADD CONSTRAINT j19 CHECK (name <> '탁실패J19')");
        Activity bad = open(list, R.id.btn_new);   // an account the server refuses: its error shows, not a success
        type(bad, R.id.txt_bank_acc_nm, "탁실패J19");
        bad.findViewById(R.id.btn_save).performClick();
        settle();
        WebUtil.getSqlExec("ALTER TABLE bankbook DROP CONSTRAINT j19");
        assertFalse("a failed save is not shown as a success", bad.isFinishing());
        assertTrue(Ui.dialogText(), Ui.dialogText().startsWith("[err]"));
        WebUtil.getSqlExec("UPDATE bankbook SET hidden=NULL WHERE name='탁예비J19'");   // an account read without its use flag: said so, no crash
        tap(list, "탁예비J19");
        Activity unread = Session.start(req = Session.next(list));
        // With the use flag unreadable, the form closes itself and shows a toast instead of
        // opening.
        Ui.waitFor(unread::isFinishing);
        assertEquals("전표자료를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creditCards() {
        Activity list = open(icon(Session.login(), "기초등록"), R.id.btn_query9);
        // Each card gets its own fee and settlement day, which the final query reads back.
        for (String[] v : new String[][] { { "탁카드J20", "1.5", "25" }, { "탁페이J20", "2.2", "10" } }) {
            Activity add = open(list, R.id.btn_new);
            type(add, R.id.txt_card_nm, v[0]);
            type(add, R.id.txt_card_no, "9410-0000");
            type(add, R.id.txt_fee, v[1]);
            type(add, R.id.txt_setday, v[2]);
            ((Spinner) add.findViewById(R.id.spin_in_out)).setSelection(1);
            save(list, req, add);
        }
        assertTrue(rows(list, "탁페이J20").contains("탁카드J20"));
        Activity edit = row(list, "탁카드J20", R.id.txt_card_nm);
        assertEquals("25", ((EditText) edit.findViewById(R.id.txt_setday)).getText().toString());
        edit.findViewById(R.id.rbtn_unused).performClick();
        save(list, req, edit);
        assertFalse(rows(list, "탁페이J20").contains("탁카드J20"));
        list.findViewById(R.id.chk_use_yn).performClick();
        edit = row(list, "탁카드J20", R.id.txt_card_nm);
        type(edit, R.id.txt_bigo, "해지");
        save(list, req, edit);
        settle();
        // Rows are listed in nidx order: the first card has hidden 1 after being marked unused,
        // and the second card has 0.
        assertEquals("1 1.5 25 1|1 2.2 10 0", sql("SELECT GROUP_CONCAT(CONCAT_WS(' ',biztype,fee,setday,hidden) ORDER BY nidx"
                + " SEPARATOR '|') FROM credit_card WHERE name LIKE '탁%J20'"));
    }
}
