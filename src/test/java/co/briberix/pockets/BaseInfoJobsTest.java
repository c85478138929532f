/*
 * Drives the master-data screens end to end under Robolectric: each test reaches a screen through
 * the main menu, types into its views and presses its buttons. It then checks the toasts and
 * dialogs shown and the rows the back end holds, read back with WebUtil SQL. The static helpers
 * carry the flow between screens: open() walks menu, submenu and job screen; tap(), save() and
 * back() pass from a list to the detail screen it started for a result and deliver that result by
 * hand; settle() waits out progress dialogs so assertions see finished background work. Tests add
 * their own rows under name prefixes such as J11 and J13, and the tests that change office or
 * employee rows put them back in finally blocks.
 */
package co.briberix.pockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import co.briberix.pub.util.WebUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The master-data jobs of the 기초등록 menu, each through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class BaseInfoJobsTest {

    /** Logs in, opens 기초등록 from the main menu and presses its button btn: answers the screen it opens. */
    static Activity open(int btn) { return open(Session.login(), btn); }

    /** The same from a main menu already logged in to. */
    static Activity open(MainAct main, int btn) {
        ((GridView) main.findViewById(R.id.grid_main)).performItemClick(null, 0, 0);
        // The grid click only records the intent it starts, as Robolectric does; Session.next
        // takes that intent and Session.start brings the submenu up, which has to happen before
        // btn can be found and pressed.
        Activity sub = Session.start(Session.next(main));
        sub.findViewById(btn).performClick();
        // The job screen is returned as soon as it is started, without waiting for its loading, so
        // most callers settle() next.
        return Session.start(Session.next(sub));
    }

    /**
     * Sets the text directly, without moving focus, so checks a screen runs when a field loses
     * focus do not fire; the office test moves focus by hand where it needs that check.
     */
    static void type(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

    /**
     * Flattens a view tree depth first into the texts of its TextViews, each followed by '|', and
     * gives "" for any other leaf; a row of TextViews holding J13볼펜, 10ea and 1,500 becomes
     * "J13볼펜|10ea|1,500|", the form the row() patterns in the tests are written in.
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The row of a list showing s, or -1. */
    static int row(ListView lv, String s) {
        // Each row is built afresh from the adapter with no view to reuse, so rows scrolled out of
        // sight are found too; the match is a substring test, so the first row whose flattened
        // text contains s wins, and a pattern with '|' separators pins whole cells.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (text(lv.getAdapter().getView(i, null, lv)).contains(s)) return i;
        return -1;
    }

    /**
     * Only the latest toast is compared, so where an action is repeated with the same expected
     * toast the tests call ShadowToast.reset() first; otherwise the wait could pass on the toast
     * left by the earlier run.
     */
    static void toast(String s) { Ui.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast())); }

    /**
     * Returns the field named v of the query's answer, so every query here names its single result
     * column v, usually a concat_ws or group_concat of several columns.
     */
    static String sql(String q) throws Exception { return String.valueOf(WebUtil.getJSObjectSQL(q).get("v")); }

    /** The app's androidx dialog on top, its edit text set to s (when it has one), button pressed. */
    static void answer(String s, int button) {
        // The cast expects the most recently created dialog to be the androidx AlertDialog; any
        // other kind throws ClassCastException here.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // With s null the dialog is only answered, as for the delete prompts in the category test;
        // otherwise the first EditText found in its decor view gets s.
        if (s != null) ((EditText) find(d.getWindow().getDecorView())).setText(s);
        d.getButton(button).performClick();
        Ui.waitFor(() -> true);
    }

    /** Waits until no progress dialog shows (the screen's background work answered). */
    static void settle() {
        // A progress dialog still showing on an activity that is finishing is ignored, so a screen
        // that closed with its dialog up does not hold the wait; the casts assume each dialog's
        // context wraps an Activity.
        Ui.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()
                && !((Activity) ((ContextWrapper) d.getContext()).getBaseContext()).isFinishing()));
    }

    /** A product of the test's own, with its prices in office 1: answers its code. */
    static String prod(String name, int pack) {
        // parseData takes the new row's id from the exec answer after ";id="; the opening-stock
        // test gives J15각도기 a pack of 10 and expects 2 boxes and 3 pieces to make 2 × 10 + 3 = 23.
        String code = WebUtil.parseData(WebUtil.getSqlExec("insert into product_m (name,norm,packqty,prod_cate_code,unit) values ('"
                + name + "','1ea'," + pack + ",3,'EA')"), ";id=");
        // The buy price of 400 is what the opening-stock test later finds saved as J15각도기's price,
        // where the test typed none.
        WebUtil.getSqlExec("insert into product_d (pcode,ocode,buyprice,saleprice,baseprice) values (" + code + ",1,400,600,600)");
        return code;
    }

    /** A tap on the search icon at the right of an edit text. */
    static void search(Activity a, int id, String s) {
        TextView t = a.findViewById(id);
        t.setText(s);
        // Only an ACTION_UP is dispatched, at x = width - 1 and y = 1, inside the field's right
        // edge; settle() then waits for the search the touch started.
        t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, t.getWidth() - 1, 1, 0));
        settle();
    }

    /** Taps the row showing s: answers the screen it opens. */
    static Activity tap(Activity a, String s) {
        ListView lv = a.findViewById(R.id.list_main);
        // The row is looked up in the list as it stands at tap time; if no row shows s, the
        // position passed is -1.
        lv.performItemClick(null, row(lv, s), 0);
        Activity d = Session.start(Session.next(a));
        // Settling before returning lets callers read and type into a screen whose loading has
        // finished.
        settle();
        return d;
    }

    /** Presses save on a screen opened for a result, and hands the result back to its caller. */
    static void save(Activity from, Activity d) {
        // Used only where pressing save finishes the screen with no question asked; the product
        // edit that asks for confirmation is pressed, confirmed and then passed to back()
        // directly.
        d.findViewById(R.id.btn_save).performClick();
        back(from, d);
    }

    static void back(Activity from, Activity d) {
        // The request is read first because receiveResult pairs the result with this intent, the
        // one from started d with.
        Intent req = d.getIntent();
        // If d does not finish, the timeout is rethrown with Ui.screen(d) as its message, so a
        // validation message left on the screen shows in the failure.
        try { Ui.waitFor(d::isFinishing); } catch (AssertionError e) { throw new AssertionError(Ui.screen(d)); }
        // Robolectric does not deliver results between activities, so d's result code and data are
        // handed to from's onActivityResult here, and settle() waits for any progress dialog that
        // result brings up.
        shadowOf(from).receiveResult(req, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        settle();
    }

    static View find(View v) {
        // Depth-first search for the first EditText under v, or null when there is none; answer()
        // uses it to reach a dialog's input.
        if (v instanceof EditText) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View e = find(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** The address search (btn_find_addr) answered with postcode 06236, 서울시 강남구 테헤란로 2. */
    static void findAddr(Activity a) {
        a.findViewById(R.id.btn_find_addr).performClick();
        Intent req = Session.next(a);
        // processDATA on the WebView's "Android" JavaScript interface is called directly with a
        // comma-joined postcode and address, and the finder's result is then handed to a, whose
        // address fields the next save writes to office 1.
        AddressFindAct f = (AddressFindAct) Session.start(req);
        ((AddressFindAct.AddrFindJavaScriptInterface) shadowOf((WebView) f.findViewById(R.id.webView))
                .getJavascriptInterface("Android")).processDATA("06236,서울시 강남구 테헤란로 2");
        shadowOf(a).receiveResult(req, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
    }

    @Test
    public void officeDataIsSavedWithTheFoundAddress() throws Exception {
        Activity a = open(R.id.btn_query1);
        settle();
        try {
            // The business number is checked when focus leaves its field: 1234567890 fails, the
            // dialog asks whether to clear it, and yes empties the field, which the wait confirms.
            EditText sn = a.findViewById(R.id.txt_compsn1);
            sn.requestFocus();
            sn.setText("1234567890");
            a.findViewById(R.id.txt_ceoname).requestFocus();
            assertEquals("유효하지 않은 사업자 번호 입니다.\n초기화 하시겠습니까?", Ui.dialogText());
            Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Ui.waitFor(() -> sn.length() == 0);
            // 1234567891 passes and, as the SQL below shows, is stored split 3-2-5 as
            // 123-45-67891; the e-mail is typed without a domain and stored with one the screen
            // supplies.
            type(a, R.id.txt_compsn1, "1234567891");
            type(a, R.id.txt_ceoname, "박대표");
            type(a, R.id.txt_email, "boss");
            findAddr(a);
            a.findViewById(R.id.btn_save).performClick();
            toast("저장 되었습니다.");
            assertEquals("박대표 123-45-67891 boss@test.example 06236 서울시 강남구 테헤란로 2", sql("select concat_ws(' ',ceo_name,"
                    + "comp_sn,email,zipcode,addr_m) v from offices where code=1"));
            // The screen shows the saved number in its formatted form on a line of its own.
            assertTrue(Ui.screen(a), Ui.screen(a).contains("123-45-67891\n"));
            // a field changed and saved, then changed back and saved: the database follows it back
            type(a, R.id.txt_event, "식품");
            ShadowToast.reset();
            a.findViewById(R.id.btn_save).performClick();
            toast("저장 되었습니다.");
            type(a, R.id.txt_event, "잡화");
            ShadowToast.reset();
            a.findViewById(R.id.btn_save).performClick();
            toast("저장 되었습니다.");
            assertEquals("잡화", sql("select biz_item v from offices where code=1"));
            // A second office sharing storehouse 1, with an employee of its own, lets the same
            // screen be opened logged in under that office.
            WebUtil.getSqlExec("insert into offices (code,comp_name,ceo_name) values (2,'제2상사','김지점')");
            WebUtil.getSqlExec("insert into office_x_storehouse values (2,1)");
            WebUtil.getSqlExec("insert into employees (code,name,login_id,ocode,login_passwd,auth_group_code,scode)"
                    + " values (9,'지점장','OFC2',2,SHA2('2222',256),1,1)");
            Activity b = open(LoginJobsTest.main("OFC2", "2222").get(), R.id.btn_query1);
            settle();
            // The screen loads the logged-in employee's office, office 2, not office 1.
            assertEquals("김지점", ((TextView) b.findViewById(R.id.txt_ceoname)).getText().toString());
            // saved unchanged (no e-mail addresses on record): nothing to save
            b.findViewById(R.id.btn_save).performClick();
            // With nothing changed, save only says so in a dialog, which is dismissed before the
            // real edit.
            Ui.waitFor(() -> "수정된 내용이 없습니다.".equals(Ui.dialogText()));
            Ui.dialog().dismiss();
            type(b, R.id.txt_ceoname, "이지점");
            ShadowToast.reset();
            b.findViewById(R.id.btn_save).performClick();
            toast("저장 되었습니다.");
            // Ordered by code, office 1 comes first: only office 2's row took the new name, and
            // office 1 keeps the name saved earlier in this test.
            assertEquals("박대표,이지점", sql("select group_concat(ceo_name order by code) v from offices"));
        } finally {
            // Office 2, its storehouse link and its employee are removed and office 1's seeded
            // values are written back, whether or not the test passed.
            WebUtil.getSqlExec("delete from offices where code=2");
            WebUtil.getSqlExec("delete from office_x_storehouse where ocode=2");
            WebUtil.getSqlExec("delete from employees where code=9");
            WebUtil.getSqlExec("update offices set ceo_name='홍길동',comp_sn='123-45-67890',email='office@test.example',"
                    + "zipcode='06234',addr_m='서울시 강남구 테헤란로 1',biz_item='잡화' where code=1");
        }
    }

    @Test
    public void ownPasswordIsChangedAfterTheOldOneIsChecked() throws Exception {
        Activity a = open(R.id.btn_query2);
        try {
            // Save before the old password has been confirmed is refused with a toast.
            a.findViewById(R.id.btn_save).performClick();
            assertEquals("기존 비밀번호를 입력후 확인해주세요.", ShadowToast.getTextOfLatestToast());
            type(a, R.id.txt_exstn_pwd, "4321");
            a.findViewById(R.id.btn_exstn_pwd_chk).performClick();
            toast("입력하신 기존 비밀번호가 일치 하지 않습니다.");
            // Session.EMP_PWD is employee 1's password, the one the finally block writes back, so
            // this check passes.
            type(a, R.id.txt_exstn_pwd, Session.EMP_PWD);
            a.findViewById(R.id.btn_exstn_pwd_chk).performClick();
            toast("확인 되었습니다.");
            type(a, R.id.txt_new_pwd, "5678");
            type(a, R.id.txt_new_pwd_chk, "5679");
            // The new and confirmation passwords differ by one digit, so save is refused.
            a.findViewById(R.id.btn_save).performClick();
            assertEquals("신규 비밀번호와 확인 비밀번호가 맞지 않습니다.", ShadowToast.getTextOfLatestToast());
            type(a, R.id.txt_new_pwd_chk, "5678");
            a.findViewById(R.id.btn_save).performClick();
            toast("신규 비밀번호가 설정되었습니다.");
            // On success the screen closes itself, and employee 1's stored hash becomes SHA2 of
            // the new password.
            assertTrue(a.isFinishing());
            assertEquals("1", sql("select count(*) v from employees where code=1 and login_passwd=SHA2('5678',256)"));
        } finally {
            WebUtil.getSqlExec("update employees set login_passwd=SHA2('" + Session.EMP_PWD + "',256) where code=1");
        }
    }

    @Test
    public void categoriesAreAddedRenamedAndDeleted() throws Exception {
        Activity a = open(R.id.btn_query3);
        ListView lv = a.findViewById(R.id.list_main);
        // The seeded subcategory 식품 appearing shows the list has loaded before new ones are added.
        Ui.waitFor(() -> row(lv, "식품") >= 0);
        // The empty name is refused with the toast checked below; the two J11 names are added,
        // each one settled before the next.
        for (String name : new String[] { "", "J11문구", "J11완구" }) {
            a.findViewById(R.id.btn_new).performClick();
            answer(name, AlertDialog.BUTTON_POSITIVE);
            settle();
        }
        assertTrue(ShadowToast.showedToast("등록할 분류명을 입력해 주세요."));
        Ui.waitFor(() -> row(lv, "J11완구") >= 0 && row(lv, "J11문구") >= 0);
        lv.performItemClick(null, row(lv, "J11완구"), 0);
        answer("J11장난감", AlertDialog.BUTTON_POSITIVE);
        Ui.waitFor(() -> row(lv, "J11장난감") >= 0);
        // A product is moved into the renamed category, so deleting that category has to be
        // refused.
        WebUtil.getSqlExec("update product_m set prod_cate_code=(select code from product_category where name='J11장난감') where code="
                + prod("J11블록", 0));
        // On a row's dialog the negative button deletes: the first delete is refused, the second
        // goes through.
        for (String name : new String[] { "J11장난감", "J11문구" }) {
            lv.performItemClick(null, row(lv, name), 0);
            answer(null, AlertDialog.BUTTON_NEGATIVE);
            settle();
        }
        assertEquals("선택된 분류에 상품이 존재하여 삭제할 수 없습니다.", Ui.dialogText());
        assertTrue(row(lv, "J11장난감") >= 0 && row(lv, "J11문구") < 0);
        // Of the J11 subcategories (lv=2), only the one holding the product is left.
        assertEquals("J11장난감", sql("select group_concat(name) v from product_category where lv=2 and name like 'J11%'"));
        lv.performItemClick(null, row(lv, "식품"), 0);
        answer(null, AlertDialog.BUTTON_NEGATIVE);
        // The seeded 식품 row cannot be deleted either; here the refusal is a toast, not a dialog.
        assertEquals("기본 소분류는 삭제할 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productListFindsProductsAndDeletesOnlyUnusedOnes() throws Exception {
        MainAct main = Session.login();
        ((GridView) main.findViewById(R.id.grid_main)).performItemClick(null, 2, 0);
        // Grid item 2, clicked above, opens the product list straight from the main menu, without
        // the submenu open() walks.
        Activity a = Session.start(Session.next(main));
        ListView lv = a.findViewById(R.id.list_main);
        settle();
        assertTrue(row(lv, "생수") >= 0);
        String used = prod("J12풀", 0);
        prod("J12가위", 0);
        // A stock_edit row naming J12풀 makes it a product that has been used.
        WebUtil.getSqlExec("insert into stock_edit (pcode) values (" + used + ")");
        search(a, R.id.txt_find, "J12");
        // Searching J12 narrows the list to exactly the two test products.
        assertEquals(2, lv.getCount());
        for (String name : new String[] { "J12풀", "J12가위" }) {
            // Each product is long-pressed through the list's own listener and the deletion
            // confirmed; the first is refused, the second deleted.
            lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(lv, name), 0);
            Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
        }
        // The refusal is found by its message among all AlertDialogs shown, while the deletion
        // ends in a toast.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "사용한 상품은 삭제할 수 없습니다.".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lv.getCount());
        assertEquals("J12풀", sql("select group_concat(name) v from product_m where name like 'J12%'"));
    }

    @Test
    public void productsAreAddedAndEdited() throws Exception {
        Activity list = open(R.id.btn_query4);
        settle();
        for (String name : new String[] { "J13볼펜", "J13연필" }) {
            list.findViewById(R.id.btn_new).performClick();
            Activity d = Session.start(Session.next(list));
            type(d, R.id.txt_prodnorm, "10ea");
            type(d, R.id.txt_saleprice, "1500");
            type(d, R.id.txt_loadplace, "B-2");
            d.findViewById(R.id.btn_save).performClick();
            // Without a name, save is refused with a dialog naming the field; once it is
            // dismissed, the name is typed and the product saved.
            assertEquals("[상품명]이(가) 입력되지 않았습니다.", Ui.dialogText());
            Ui.dialog().dismiss();
            type(d, R.id.txt_prodname, name);
            save(list, d);
        }
        Activity d = tap(list, "J13연필");
        type(d, R.id.txt_prodname, "J13색연필");
        type(d, R.id.txt_saleprice, "2000");
        type(d, R.id.txt_loadplace, "A-1");
        // Marking the product unused makes save ask for confirmation, answered yes; its hidden
        // flag becomes 1, as the SQL below shows.
        d.findViewById(R.id.rbtn_unused).performClick();
        d.findViewById(R.id.btn_save).performClick();
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        back(list, d);
        ListView lv = list.findViewById(R.id.list_main);
        // Prices are listed with thousands separators: 1500 shows as 1,500 and 2000 as 2,000.
        assertTrue(row(lv, "J13볼펜|10ea|1,500|") >= 0 && row(lv, "J13색연필|10ea|2,000|") >= 0);
        list.findViewById(R.id.chk_prod_hidden_view).performClick();
        settle();
        d = tap(list, "J13색연필");
        assertEquals("A-1", ((TextView) d.findViewById(R.id.txt_loadplace)).getText().toString());
        type(d, R.id.txt_saleprice, "2100");
        save(list, d);
        // The last save of J13색연필 changed only its price, 2000 to 2100; its storage place A-1 and
        // hidden flag 1 stay.
        assertEquals("J13볼펜 1500 B-2 0,J13색연필 2100 A-1 1", sql("select group_concat(concat_ws(' ',name,saleprice,loadplace,hidden)"
                + " order by code) v from product_m m join product_d d on d.pcode=m.code where name like 'J13%'"));
        // the price is the user's office's own; a cleared storage place is cleared
        WebUtil.getSqlExec("insert into product_d (pcode,ocode,saleprice,loadplace) select code,2,1500,'B-2' from product_m where name='J13볼펜'");
        d = tap(list, "J13볼펜");
        type(d, R.id.txt_saleprice, "1600");
        type(d, R.id.txt_loadplace, "");
        save(list, d);
        // Office 1's row took 1600 and an empty storage place; the office-2 row inserted above
        // kept 1500 and B-2.
        assertEquals("1 1600 ,2 1500 B-2", sql("select group_concat(concat_ws(' ',ocode,saleprice,loadplace) order by ocode) v"
                + " from product_d d join product_m m on m.code=d.pcode where name='J13볼펜'"));
    }

    @Test
    public void stockOfAProductIsShownPerStorehouse() throws Exception {
        Activity list = open(R.id.btn_query4);
        settle();
        String p = prod("J14망치", 0);
        // The product has 7 in storehouse 1 and 5 in storehouse 2 of office 1, so the stock screen
        // shows both and 12 in total.
        WebUtil.getSqlExec("insert into stock_current (ocode,scode,pcode,qty) values (1,1," + p + ",7),(1,2," + p + ",5)");
        search(list, R.id.txt_find, "J14망치");
        Activity d = tap(list, "J14망치");
        d.findViewById(R.id.btn_loadplace).performClick();
        Activity s = Session.start(Session.next(d));
        settle();
        assertTrue(Ui.screen(s), Ui.screen(s).contains("J14망치 (" + p + ")\n[1] 본창고\n7\n[2] 제2창고\n5\n12\n"));
        // Adding 0.5 to each row gives 7.5 and 5.5, total 13: fractions are shown, whole numbers
        // without a decimal part.
        WebUtil.getSqlExec("update stock_current set qty=qty+0.5 where pcode=" + p);
        d.findViewById(R.id.btn_loadplace).performClick();
        s = Session.start(Session.next(d));
        settle();
        assertTrue(Ui.screen(s), Ui.screen(s).contains("[1] 본창고\n7.5\n[2] 제2창고\n5.5\n13\n"));
    }

    @Test
    public void openingStockIsSetInPiecesAndInBoxes() throws Exception {
        Activity list = open(R.id.btn_query5);
        settle();
        String ja = prod("J15자", 0);
        prod("J15각도기", 10);
        // This screen's search is run by its find button, not by the icon touch search() uses.
        type(list, R.id.txt_find, "J15");
        list.findViewById(R.id.btn_find).performClick();
        settle();
        Activity d = tap(list, "J15자");
        type(d, R.id.txt_base_stock, "30");
        // With an empty price, save is refused with a dialog whose text is compared as the screen
        // sets it.
        type(d, R.id.txt_base_stock_price, "");
        d.findViewById(R.id.btn_save).performClick();
        settle();
        assertEquals("empty String", Ui.dialogText());
        Ui.dialog().dismiss();
        type(d, R.id.txt_base_stock_price, "450");
        save(list, d);
        d = tap(list, "J15각도기");
        // Two boxes of ten plus three pieces: the list and stock_begin hold 23.
        type(d, R.id.txt_box, "2");
        type(d, R.id.txt_piece, "3");
        save(list, d);
        ListView lv = list.findViewById(R.id.list_main);
        assertTrue(row(lv, "J15자|1ea|30|30|") >= 0 && row(lv, "J15각도기|1ea|23|23|") >= 0);
        // Each opening stock also became the current stock, 30 and 23, and J15각도기's price is the
        // buy price of 400 prod() gave it.
        assertEquals("J15자 30 450 30,J15각도기 23 400 23", sql("select group_concat(concat_ws(' ',name,b.qty,b.price,c.qty) order by code) v"
                + " from product_m m join stock_begin b on b.pcode=m.code join stock_current c on c.pcode=m.code where name like 'J15%'"));
        // stocked in a second storehouse as well: the list and the product's screen show the office's stock
        WebUtil.getSqlExec("insert into stock_current (ocode,scode,pcode,qty) values (1,2," + ja + ",5)");
        list.findViewById(R.id.btn_find).performClick();
        settle();
        // In the pattern, 30 is the opening stock and 35 = 30 + 5 the current stock summed over
        // office 1's storehouses.
        assertTrue(row(lv, "J15자|1ea|30|35|") >= 0);
        // The product's screen shows the same sum with one decimal place.
        assertEquals("35.0", ((TextView) tap(list, "J15자").findViewById(R.id.txt_cur_stock)).getText().toString());
        // a second office's opening stock is its own
        WebUtil.getSqlExec("insert into offices (code,comp_name,ceo_name) values (2,'제2상사','김지점')");
        WebUtil.getSqlExec("insert into office_x_storehouse values (2,1)");
        WebUtil.getSqlExec("insert into employees (code,name,login_id,ocode,login_passwd,auth_group_code,scode)"
                + " values (9,'지점장','OFC2',2,SHA2('2222',256),1,1)");
        try {
            Activity list2 = open(LoginJobsTest.main("OFC2", "2222").get(), R.id.btn_query5);
            settle();
            type(list2, R.id.txt_find, "J15자");
            list2.findViewById(R.id.btn_find).performClick();
            settle();
            d = tap(list2, "J15자");
            type(d, R.id.txt_base_stock, "8");
            save(list2, d);
            // Office 1 keeps opening 30 and current 35; office 2 gets its own opening 8 and a
            // current stock of 8.
            assertEquals("1 30 35,2 8 8", sql("select group_concat(concat_ws(' ',b.ocode,b.qty,(select sum(qty) from stock_current c"
                    + " where c.pcode=b.pcode and c.ocode=b.ocode)) order by b.ocode) v from stock_begin b where pcode=" + ja));
        } finally {
            WebUtil.getSqlExec("delete from offices where code=2");
            WebUtil.getSqlExec("delete from office_x_storehouse where ocode=2");
            WebUtil.getSqlExec("delete from employees where code=9");
        }
    }

    @Test
    public void specialPricesAreSetForACustomer() throws Exception {
        Activity list = open(R.id.btn_query6);
        settle();
        prod("J16지우개", 0);
        prod("J16자석", 0);
        search(list, R.id.txt_prod_name, "J16");
        // Searching products before a customer is chosen is refused with a dialog.
        assertEquals("거래처 조회 후 상품을 검색해 주세요.", Ui.dialogText());
        Ui.dialog().dismiss();
        type(list, R.id.txt_cust_name, "가나상사");
        ((TextView) list.findViewById(R.id.txt_cust_name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the customer field, pressed above, starts the customer finder for the typed
        // name.
        Activity f = Session.start(Session.next(list));
        settle();
        ListView fl = f.findViewById(R.id.list_main);
        Intent req = f.getIntent();
        // The finder can finish by itself, so the row is tapped only while it is still open;
        // either way its result is handed back by hand.
        if (!f.isFinishing()) fl.performItemClick(null, row(fl, "가나상사"), 0);
        shadowOf(list).receiveResult(req, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        settle();
        Activity d = tap(list, "J16지우개");
        type(d, R.id.txt_special_price, "800");
        save(list, d);
        d = tap(list, "J16자석");
        type(d, R.id.txt_special_price, "1200");
        // The product's name is changed from the special-price screen too, and both the list and
        // product_m show the new name.
        type(d, R.id.txt_prod_name, "J16말굽자석");
        save(list, d);
        ListView lv = list.findViewById(R.id.list_main);
        assertTrue(row(lv, "J16지우개|800|") >= 0 && row(lv, "J16말굽자석|1,200|") >= 0);
        // Both special prices are stored against customer code 1 with biztype 1.
        assertEquals("J16지우개 1 1 800,J16말굽자석 1 1 1200", sql("select group_concat(concat_ws(' ',name,ccode,biztype,price) order by code) v"
                + " from special_price s join product_m m on m.code=s.pcode where name like 'J16%'"));
    }
}
