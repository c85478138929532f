/*
 * Exercises order-related screens by starting them directly with intents, since no app screen
 * leads to them: order entry, head-office order lines, order lists, goods inspection and the
 * multi-price list. Test data goes straight into the server database through WebUtil SQL calls,
 * and results are read back with SQL aliased as v. Screens are opened with open() and chained
 * through back(), which waits for a child screen to finish and hands its result to the parent, as
 * the framework would. settle() is called after every action that loads asynchronously, so
 * assertions see the finished load. rows() and text() flatten list rows into "|"-separated lines
 * for comparison.
 */
package co.briberix.pockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import co.briberix.pockets.biz.BizPrice;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblOrdD;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders, order lists, goods inspection, multi prices: no screen of the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Read once when the class loads and used both for the dates written into the data and for the
     * expected dates, so both sides agree.
     */
    static final String TODAY = DateTimeUtil.getToDay();

    /** Opens the screen with the extras its own code reads (int, char, Parcelable or String values). */
    static Activity open(Class<? extends Activity> c, Object... extras) {
        // The explicit package and class name resolve the screen without a caller context.
        Intent i = new Intent().setClassName("co.briberix.pockets", c.getName());
        // Extras come as key/value pairs, so an odd count fails on extras[k + 1]. A value's type
        // picks the putExtra overload, and any value that is not Integer, Character or Parcelable
        // must be a String, or the cast throws. For example, open(OrdEditAct.class, "bizmode", 1)
        // puts the int extra bizmode=1.
        for (int k = 0; k < extras.length; k += 2)
            if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (int) extras[k + 1]);
            else if (extras[k + 1] instanceof Character) i.putExtra((String) extras[k], (char) extras[k + 1]);
            else if (extras[k + 1] instanceof Parcelable) i.putExtra((String) extras[k], (Parcelable) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        Activity a = Session.start(i);
        // The screen's first server load runs behind a progress dialog; waiting here lets the
        // caller see its result.
        settle();
        return a;
    }

    /** Waits until no progress dialog of a live screen shows. */
    static void settle() {
        // Only ProgressDialogs that are showing and whose activity is not finishing count. A
        // dialog left behind by a screen that has already closed would otherwise block the wait.
        // The dialog's context must wrap an Activity for the casts.
        Ui.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()
                && !((Activity) ((ContextWrapper) d.getContext()).getBaseContext()).isFinishing()));
    }

    /**
     * The server answers a JSON object, and the value under "v" is taken, so every query aliases
     * its single result as v. String.valueOf turns a missing key into "null" rather than throwing.
     */
    static String sql(String q) throws Exception { return String.valueOf(WebUtil.getJSObjectSQL(q).get("v")); }

    /**
     * The text after ";id=" in the exec answer is the new row's key, such as a customer code or
     * product code.
     */
    static String exec(String q) { return WebUtil.parseData(WebUtil.getSqlExec(q), ";id="); }

    /** A customer of the test's own, as the customer screen registers one (with its opening balance row). */
    static String cust(String name, String email) {
        // The name fills both comp_name and comp_alias; the fixed representative name 최주문 is what
        // the printed sheet later shows.
        String cc = exec("insert into customers (comp_name,comp_alias,ceo_name,email,vattype,ocode,biztype,charge_code) values ('"
                + name + "','" + name + "','최주문','" + email + "',2,1,2,'1')");
        // The opening balance row uses the yyyymm value '000000'.
        WebUtil.getSqlExec("insert into customer_begin_balance (ccode,yyyymm) values (" + cc + ",'000000')");
        return cc;
    }

    /** A sale order of today for a new customer, lines {pcode, pname, qty, price}: answers {ccode, midx}. */
    static String[] order(String name, String[]... lines) {
        String cc = cust(name, "");
        // The order head's key is read from the answer after "ordno=" and is the midx every line
        // refers to.
        String midx = WebUtil.parseData(WebUtil.getSqlFunc("sql_ordm_ins.php", new String[] { "1", TODAY, cc, TODAY, "1", "1" }), "ordno=");
        for (String[] l : lines)
            WebUtil.getSqlFunc("sql_ordd_ins.php", new String[] { "1", midx, l[0], l[1], "", l[2], l[3], "", "0", "0", "0", "0",
                    String.valueOf(Integer.parseInt(l[2]) * Integer.parseInt(l[3])), "0", "0", l[2], "1", TODAY, cc });
        return new String[] { cc, midx };
    }

    /** Types s and presses the IME action; the finder it opens answers at once (one match) and hands back its result. */
    static void find(Activity a, int id, String s) {
        TextView t = a.findViewById(id);
        t.setText(s);
        t.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With one match, the finder closes itself, and back() waits for that and passes its
        // choice to a.
        back(a, Session.start(Session.next(a)));
    }

    /** Waits for d, opened by a for a result, to finish and hands its result to a. */
    static void back(Activity a, Activity d) {
        settle();
        // A child that never finishes fails with its screen's text, which shows what it is stuck
        // on.
        try { Ui.waitFor(d::isFinishing); } catch (AssertionError e) { throw new AssertionError(Ui.screen(d)); }
        // The child's own intent is the request, so the parent's result handling sees the request
        // code it used when starting it.
        shadowOf(a).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        // The parent often loads again after a result, so the wait repeats on its side.
        settle();
    }

    static void yes() {
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static String text(View v) {
        // Every TextView, buttons and edit fields included, adds its text followed by "|"; other
        // leaves add nothing. A row with TextViews "1" and "생수" inside one layout gives "1|생수|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The rows of a list as it shows them, one a line. */
    static String rows(ListView lv) {
        String s = "";
        // Each row is built fresh with getView, so the text follows the adapter's data, not what
        // is scrolled into view.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) s += text(lv.getAdapter().getView(i, null, lv)) + "\n";
        return s;
    }

    /** Taps the row showing s, answers the dialog asking to go on, and opens the screen it starts. */
    static Activity tap(Activity a, String s) {
        ListView lv = a.findViewById(R.id.list_main);
        int i = 0;
        while (!text(lv.getAdapter().getView(i, null, lv)).contains(s)) i++;
        lv.performItemClick(null, i, i);
        // The row click first asks whether to go on; confirming it is what starts the next screen.
        yes();
        Activity d = Session.start(Session.next(a));
        settle();
        return d;
    }

    /** Adds a line: the product finder answers the one product of that name, then the line screen saves qty pieces. */
    static void addLine(Activity ord, String prod, String qty) {
        ((TextView) ord.findViewById(R.id.txt_prod_name)).setText(prod);
        ((TextView) ord.findViewById(R.id.txt_prod_name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The product name's action starts the product finder first; its answer then makes the
        // order screen start the line screen.
        back(ord, Session.start(Session.next(ord)));
        saveLine(ord, Session.start(Session.next(ord)), qty);
    }

    static void saveLine(Activity ord, Activity line, String qty) {
        // The line screen loads the product's prices first; setting the quantity before that load
        // ends could be overwritten.
        settle();
        ((TextView) line.findViewById(R.id.txt_piceqnt)).setText(qty);
        line.findViewById(R.id.btn_save).performClick();
        back(ord, line);
    }

    @Test
    public void salesOrderIsTakenPrintedAndMailed() throws Exception {
        Session.login();
        String cc = cust("J56상사", "j56@test.example");
        for (String p : new String[] { "J56콜라", "J56사이다" }) {
            String pc = exec("insert into product_m (name,norm,prod_cate_code,unit) values ('" + p + "','1.5L',3,'EA')");
            WebUtil.getSqlExec("insert into product_d (pcode,ocode,buyprice,saleprice,baseprice) values (" + pc + ",1,800,1200,1200)");
        }
        // bizmode 1 opens a sales order.
        Activity ord = open(OrdEditAct.class, "bizmode", 1);
        // The date button shows today's date from the server.
        assertEquals("the server's date", TODAY, ((TextView) ord.findViewById(R.id.btn_orddate)).getText().toString());
        find(ord, R.id.txt_cust_name, "J56상사");
        // Printing with no lines is refused by a dialog before any printer is looked up.
        ord.findViewById(R.id.btn_print).performClick();
        assertEquals("인쇄 할 거래내역이 없습니다.", Ui.dialogText());
        Ui.dialog().dismiss();
        addLine(ord, "J56콜라", "3");
        addLine(ord, "J56사이다", "2");
        // With merging off, adding J56콜라 again makes a third line instead of adding to the first.
        addLine(ord, "J56콜라", "1");
        // Context item 1 is taken on position 2, the third line (the second cola); the
        // confirmation below deletes it.
        ord.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 2, 2);
            }
        });
        yes();
        ListView lv = ord.findViewById(R.id.list_main);
        // Position 1 is the cider line; saving 4 replaces its 2 pieces, so its amount becomes 4 ×
        // 1200 = 4800.
        lv.performItemClick(null, 1, 1);
        saveLine(ord, Session.start(Session.next(ord)), "4");
        ord.findViewById(R.id.txt_bigo).performClick();
        Activity memo = Session.start(Session.next(ord));
        ((TextView) memo.findViewById(R.id.txt_data)).setText("오전 배송");
        memo.findViewById(R.id.btn_ok).performClick();
        back(ord, memo);
        assertEquals("1|J56콜라(1.5L)||1,200|3|3,600|\n2|J56사이다(1.5L)||1,200|4|4,800|\n", rows(lv));
        // The newest order of this customer is the one just saved, since the customer is new to
        // this test.
        String midx = sql("select max(midx) v from sale_ord_m where ccode=" + cc);
        // Lines are joined by seq, so the check also proves the deleted line left no row behind.
        assertEquals(TODAY + " 오전 배송: J56콜라 3 3600,J56사이다 4 4800", sql("select concat(orddate,' ',m.remarks,': ',group_concat(concat_ws(' ',"
                + "pname,qty,tot_amt) order by seq)) v from sale_ord_m m join sale_ord_d d on d.midx=m.midx where m.midx=" + midx));

        // the order sheet on a paired KIS-2000 printer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // printer_kind selects the printer, and the device name set below must match it for the
        // app to pick the bonded device.
        PreferenceManager.getDefaultSharedPreferences(ord).edit().putString("printer_kind", "kis2000").commit();
        BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
        shadowOf(ad).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice dev = ad.getRemoteDevice("00:15:83:00:00:02");
        shadowOf(dev).setName("kis2000");
        shadowOf(ad).setBondedDevices(Collections.singleton(dev));
        // The shadow socket's output sink is an InputStream of the bytes the app writes to the
        // printer.
        InputStream in = shadowOf(dev.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // read() blocks, so the copy runs on its own thread and ends when the stream ends or
        // fails; being a daemon, it does not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                for (int b; (b = in.read()) >= 0; ) out.write(b);
            } catch (Exception e) { }
        });
        drain.setDaemon(true);
        drain.start();
        ord.findViewById(R.id.btn_print).performClick();
        yes();
        // The toast follows the write, but the bytes reach out through the drain thread, hence the
        // wait below.
        assertEquals("인쇄되었습니다.", ShadowToast.getTextOfLatestToast());
        // The printed bytes are decoded as EUC-KR, and the wait lasts until the signature line has
        // arrived.
        Ui.waitFor(() -> new String(out.toByteArray(), Charset.forName("EUC-KR")).contains("서명:"));
        String printed = new String(out.toByteArray(), Charset.forName("EUC-KR"));
        // The total is 3 × 1200 + 4 × 1200 = 3600 + 4800 = 8400.
        for (String s : new String[] { "주 문 서", "J56상사\n대표자:최주문", "01 J56콜라(1.5L)           1,200\n                    3      3,600",
                "02 J56사이다(1.5L)         1,200\n                    4      4,800", "합계:      8,400" })
            assertTrue(printed, printed.contains(s));

        ord.findViewById(R.id.btn_email).performClick();
        yes();
        Intent mail = shadowOf(ord).getNextStartedActivity();
        // The sheet is attached through the app's content provider as OrderSheet.html, addressed
        // to the customer's e-mail.
        assertEquals(Intent.ACTION_SEND + " 주문서 j56@test.example content://co.briberix.pockets.provider/external/OrderSheet.html",
                mail.getAction() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]
                + " " + mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The same sheet is written to external storage as UTF-8 HTML and carries the order number
        // and the memo.
        String sheet = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "OrderSheet.html").toPath()), "UTF-8");
        for (String s : new String[] { "No." + midx, "<span>J56상사</span> 귀하", "<td>J56사이다</td><td>1.5L</td><td>단위</td><td>4</td>",
                "<p>오전 배송</p>" })
            assertTrue(sheet, sheet.contains(s));
    }

    /** With 동일상품 합산 on, a product added again goes into its line, its amounts with its quantity, after an edit as well. */
    @Test
    public void aProductAddedAgainIsMergedIntoItsLineWithItsAmounts() throws Exception {
        Session.login();
        String cc = cust("J56합산상사", "");
        String pc = exec("insert into product_m (name,norm,prod_cate_code,unit) values ('J56합산콜라','1.5L',3,'EA')");
        WebUtil.getSqlExec("insert into product_d (pcode,ocode,buyprice,saleprice,baseprice) values (" + pc + ",1,800,1200,1200)");
        // sale_samepcode_sum is the setting the test name calls 동일상품 합산.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sale_samepcode_sum", true).commit();
        Activity ord = open(OrdEditAct.class, "bizmode", 1);
        find(ord, R.id.txt_cust_name, "J56합산상사");
        addLine(ord, "J56합산콜라", "3");
        ListView lv = ord.findViewById(R.id.list_main);
        // Editing the only line from 3 down to 2 comes before the merges, so the merge must start
        // from the edited quantity.
        lv.performItemClick(null, 0, 0);
        saveLine(ord, Session.start(Session.next(ord)), "2");
        addLine(ord, "J56합산콜라", "1");
        addLine(ord, "J56합산콜라", "1");
        // 2 + 1 + 1 = 4 pieces in one line, 4 × 1200 = 4800.
        assertEquals("1|J56합산콜라(1.5L)||1,200|4|4,800|\n", rows(lv));
        assertEquals("4,800", ((TextView) ord.findViewById(R.id.lbl_saletot)).getText().toString());
        // Quantity, piece quantity, supply plus VAT and total all follow the merged quantity, so
        // no stored amount stays at an earlier value.
        assertEquals("4 4 4800 4800", sql("select concat_ws(' ',round(qty),round(pce_qty),round(sup_amt+vat),round(tot_amt)) v"
                + " from sale_ord_d d join sale_ord_m m on m.midx=d.midx where m.ccode=" + cc));
    }

    /** An order line with the discount put into the unit price (일괄DC적용방식 1): a line opening at one box of 20 takes 10% off the price. */
    @Test
    public void customerDiscountLowersTheUnitPriceByItsRate() throws Exception {
        Session.login();
        String cc = cust("J56할인상회", "");
        WebUtil.getSqlExec("update customers set sale_dcrate=10 where code=" + cc);
        // packqty 20 is the box size that the line's default quantity comes from.
        String pc = exec("insert into product_m (name,norm,prod_cate_code,unit,packqty) values ('J56할인생수','500ml',3,'EA',20)");
        WebUtil.getSqlExec("insert into product_d (pcode,ocode,buyprice,saleprice,baseprice) values (" + pc + ",1,300,500,500)");
        // The option is read at sign-in, so a second login is needed to pick it up; the finally
        // removes it so other tests see none, while this session keeps the value it read.
        WebUtil.getSqlExec("insert into options values ('일괄DC적용방식','1')");
        try {
            Session.login();
        } finally {
            WebUtil.getSqlExec("delete from options where optname='일괄DC적용방식'");
        }
        Activity ord = open(OrdEditAct.class, "bizmode", 1);
        find(ord, R.id.txt_cust_name, "J56할인상회");
        // With an empty quantity, the line keeps its default of one box, 20 pieces, and the price
        // 500 less 10% is 450.
        addLine(ord, "J56할인생수", "");
        assertEquals("450 20", sql("select concat(round(price),' ',round(qty)) v from sale_ord_d d join sale_ord_m m on m.midx=d.midx"
                + " where m.ccode=" + cc));
    }

    /** The order's head-office order lines (OrdEditOfcProdAct), started with the extras its own code reads: nothing starts it. */
    @Test
    public void headOfficeOrderLinesAreAddedEditedAndDeleted() throws Exception {
        Session.login();
        TblCust c = new TblCust();
        // Only the code is filled; the screen receives this object as the Parcelable extra
        // tblcust.
        c.code = cust("J56본사상회", "");
        for (String p : new String[] { "J56본사우유", "J56본사빵" }) {
            String pc = exec("insert into product_m (name,norm,prod_cate_code,unit) values ('" + p + "','1개',3,'EA')");
            WebUtil.getSqlExec("insert into product_d (pcode,ocode,buyprice,saleprice,baseprice) values (" + pc + ",1,700,1100,1100)");
        }
        // The base extras shared by each open below; append() adds the order number, save mode and
        // line number per call.
        Object[] ex = { "bizmode", 1, "orddate", TODAY, "deldate", TODAY, "tblcust", c, "ocode", 1 };
        int ordno = 0;
        // The first line starts with ordno 0 and the second uses the number returned by the first
        // save, so both lines land in one order.
        for (String[] l : new String[][] { { "J56본사우유", "3" }, { "J56본사빵", "2" } }) {
            Activity a = open(OrdEditOfcProdAct.class, append(ex, "ordno", ordno, "saveMode", 'A'));
            ((TextView) a.findViewById(R.id.txt_piceqnt)).setText(l[1]); // typed before the product is picked
            find(a, R.id.txt_prod_name, l[0]);
            ((TextView) a.findViewById(R.id.txt_piceqnt)).setText(l[1]);
            a.findViewById(R.id.btn_save).performClick();
            settle();
            // The screen's text is the failure message if the save did not close it.
            assertTrue(Ui.screen(a), a.isFinishing());
            ordno = ((TblOrdD) shadowOf(a).getResultIntent().getParcelableExtra("tblordd")).ordno;
        }
        Activity e = open(OrdEditOfcProdAct.class, append(ex, "ordno", ordno, "saveMode", 'E', "seq", 1));
        assertEquals("J56본사우유 3", ((TextView) e.findViewById(R.id.txt_prod_name)).getText() + " "
                + ((TextView) e.findViewById(R.id.txt_qnt)).getText());
        e.findViewById(R.id.btn_save).performClick();
        // Saving an unchanged line is refused with a dialog, and nothing is written.
        assertEquals("수정된 내용이 없습니다.", Ui.dialogText());
        Ui.dialog().dismiss();
        ((TextView) e.findViewById(R.id.txt_piceqnt)).setText("5");
        e.findViewById(R.id.btn_save).performClick();
        settle();
        Activity d = open(OrdEditOfcProdAct.class, append(ex, "ordno", ordno, "saveMode", 'E', "seq", 2));
        d.findViewById(R.id.btn_del).performClick();
        yes();
        // A save or a delete closes the screen.
        assertTrue(e.isFinishing() && d.isFinishing());
        Activity gone = open(OrdEditOfcProdAct.class, append(ex, "ordno", ordno, "saveMode", 'E', "seq", 2));  // the deleted line
        // Opening a line that no longer exists shows a toast and closes the screen.
        assertEquals("전표자료를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(gone.isFinishing());
        // Only seq 1 remains, with quantity 5 from the edit; seq 2 is gone.
        assertEquals(TODAY + " J56본사상회: 1 J56본사우유 5 1100", sql("select concat(m.orddate,' ',comp_name,': ',group_concat(concat_ws(' ',"
                + "seq,pname,ordqnt,price))) v from sale_ord_m m join customers c on c.code=m.ccode join ordbook_d d on d.ordno=m.midx "
                + "where m.midx=" + ordno));
    }

    /**
     * A new array with a's items first and then b's, so ex itself stays unchanged between opens.
     */
    static Object[] append(Object[] a, Object... b) { return Stream.concat(Arrays.stream(a), Arrays.stream(b)).toArray(); }

    @Test
    public void ordersAreListedByDayAndInDetail() throws Exception {
        Session.login();
        // Lines: 4 × 500 = 2000 and 2 × 6000 = 12000, so the order totals 14000.
        String[] o = order("J57상회", new String[] { "1", "생수", "4", "500" }, new String[] { "3", "세제", "2", "6000" });
        Activity sub = open(OrdListSubMenuAct.class, "bizmode", 1);
        sub.findViewById(R.id.btn_query1).performClick();
        Activity l1 = Session.start(Session.next(sub));
        l1.findViewById(R.id.btn_query).performClick();
        // The by-customer list refuses to query without a customer name.
        assertEquals("조회 할 거래처명을 입력해야 합니다.", Ui.dialogText());
        Ui.dialog().dismiss();
        find(l1, R.id.txt_cust_name, "J57상회");
        // The month-day placeholder is replaced by TODAY from its sixth character on, matching the
        // list's date column.
        String lines = "500|2,000|||12-17|생수 ||4|\n6,000|12,000|||12-17|세제 ||2|\n".replace("12-17", TODAY.substring(5));
        assertEquals(lines, rows(l1.findViewById(R.id.list_main)));
        assertEquals("14,000", ((TextView) l1.findViewById(R.id.lbl_ordtot)).getText().toString());

        sub.findViewById(R.id.btn_query2).performClick();
        Activity l2 = Session.start(Session.next(sub));
        l2.findViewById(R.id.btn_query).performClick();
        settle();
        // The by-day list is checked with contains, since it can hold other tests' orders of the
        // day.
        assertTrue(rows(l2.findViewById(R.id.list_main)), rows(l2.findViewById(R.id.list_main)).contains("|J57상회||14,000|"));
        Activity detail = tap(l2, "|J57상회|");
        assertEquals(lines, rows(detail.findViewById(R.id.list_main)));
        Activity ord = tap(detail, "세제");
        // The order screen opened from the detail row carries the order's midx as its ordno extra.
        assertEquals(o[1], String.valueOf(ord.getIntent().getIntExtra("ordno", 0)));
        assertEquals("J57상회", ((TextView) ord.findViewById(R.id.txt_cust_name)).getText().toString());
        assertEquals("1|생수|8800000000011|500|4|2,000|\n2|세제|8800000000035|6,000|2|12,000|\n", rows(ord.findViewById(R.id.list_main)));
    }

    /** An order opened as the order list opens it, without a delivery date and with a line without its box count: the load
     *  reports the line, its date picker opens on today, and a memo typed while the screen turned is kept. */
    @Test
    public void anOrderWithoutDeliveryDatePicksOneAndKeepsAMemoTypedWhileTheScreenTurned() throws Exception {
        Session.login();
        String[] o = order("J57무납기", new String[] { "1", "생수", "4", "500" });
        WebUtil.getSqlExec("update sale_ord_m set deliverydate=null where midx=" + o[1]);
        WebUtil.getSqlExec("update sale_ord_d set box_qty=null where midx=" + o[1]);
        // The extras mirror the order list's own start of this screen, with an empty delivery
        // date.
        ActivityController<OrdEditAct> c = Robolectric.buildActivity(OrdEditAct.class, new Intent().putExtra("bizmode", 1)
                .putExtra("ordno", Integer.parseInt(o[1])).putExtra("orddate", TODAY).putExtra("deldate", "")
                .putExtra("cname", "J57무납기").putExtra("ccode", o[0])).setup();
        settle();
        // The line without a box count makes the load report a communication error toast.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("통신오류!\n"));
        c.get().findViewById(R.id.btn_deldate).performClick();
        // With no delivery date stored, the date button still opens a date picker.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ShadowDialog.getLatestDialog().dismiss();
        c.get().findViewById(R.id.txt_bigo).performClick();
        // The memo screen's intent is kept but never started; its result is delivered by hand
        // after the rotation.
        Intent memo = Session.next(c.get());
        // recreate() destroys and rebuilds the screen as a configuration change would, so c.get()
        // is a new instance from here on.
        c.recreate();
        settle();
        // The result goes to the rebuilt instance with the request intent captured before the
        // rebuild.
        shadowOf(c.get()).receiveResult(memo, Activity.RESULT_OK, new Intent().putExtra("newdataval", "오후 배송"));
        settle();
        assertEquals("오후 배송", ((TextView) c.get().findViewById(R.id.txt_bigo)).getText().toString());
    }

    @Test
    public void orderedGoodsAreInspectedAndSent() throws Exception {
        Session.login();
        String[] o = order("J58상회", new String[] { "1", "생수", "5", "500" }, new String[] { "2", "라면", "3", "1000" });
        // the order as the head office's order book (the CS program's tables) holds it
        WebUtil.getSqlExec("insert into ordbook_m (part,ordno,ccode,dealdate) values (1," + o[1] + ",'" + o[0] + "','" + TODAY + "')");
        WebUtil.getSqlExec("insert into ordbook_d (ordno,seq,pcode,pname,pnorm,ordqnt,price) values (" + o[1] + ",1,'1','생수','500ml',5,500),("
                + o[1] + ",2,'2','라면','120g',3,1000)");
        // The customer row with taxmode 2 is what the send uses to work out VAT on the sale rows
        // it writes.
        WebUtil.getSqlExec("insert into customer (code,taxmode) values ('" + o[0] + "',2)");
        Activity sub = open(ProdCheckingSubMenuAct.class);
        sub.findViewById(R.id.btn_query3).performClick();
        Activity chk = Session.start(Session.next(sub));
        chk.findViewById(R.id.btn_send).performClick();
        // Sending before any order is loaded is refused with a toast.
        assertEquals("리스트 항목이 없습니다.\n먼저 조회 해주십시오.", ShadowToast.getTextOfLatestToast());
        chk.findViewById(R.id.btn_find).performClick();
        Activity l2 = Session.start(Session.next(chk));
        l2.findViewById(R.id.btn_query).performClick();
        settle();
        ListView ol = l2.findViewById(R.id.list_main);
        int i = 0;
        while (!text(ol.getAdapter().getView(i, null, ol)).contains("J58상회")) i++;
        ol.performItemClick(null, i, i);
        // Picking the order in the list and passing the result back loads its lines for
        // inspection.
        back(chk, l2);
        assertEquals("검수 자료를 가져왔습니다.", ShadowToast.getTextOfLatestToast());
        ListView cl = chk.findViewById(R.id.list_main);
        for (int k = 0; k < 2; k++) {
            // A long click opens the quantity dialog; the box count is cleared so only the typed
            // pieces count.
            cl.getOnItemLongClickListener().onItemLongClick(cl, null, k, k);
            ((TextView) Ui.dialog().findViewById(R.id.etxt_check_boxqnt)).setText("");
            ((TextView) Ui.dialog().findViewById(R.id.input_dialog_edittext)).setText(k == 0 ? "5" : "2");
            yes();
        }
        // The ramen line checks 2 of 3, showing a difference of 1 and an X.
        assertEquals("|1|생수|5|5|0|O|0|5|0|5|\n|2|라면|3|2|1|X|0|3|0|2|\n", rows(cl));
        chk.findViewById(R.id.btn_send).performClick();
        // A quantity difference asks before sending and warns that the shortfall becomes a
        // cancelled order.
        assertEquals("오차 수량이 존재합니다.\n전송 처리시 취소 주문으로 등록됩니다.\n일괄 완납 처리하시겠습니까?", Ui.dialogText());
        yes();
        Ui.waitFor(chk::isFinishing);
        assertEquals("전송 처리를 완료하였습니다.", ShadowToast.getTextOfLatestToast());
        // The order book keeps what was delivered per line: 5 for seq 1 and 2 for seq 2, with a
        // different deltype for the short line.
        assertEquals("1 5 1,2 2 2", sql("select group_concat(concat_ws(' ',seq,delqnt,deltype) order by seq) v from ordbook_d where ordno=" + o[1]));
        // VAT is a tenth of the supply amount: 5 × 500 = 2500 plus 250 gives 2750, and 2 × 1000 =
        // 2000 plus 200 gives 2200.
        assertEquals(TODAY + " 생수 5 250 2750,라면 2 200 2200", sql("select concat(m.dealdate,' ',group_concat(concat_ws(' ',pname,qty,vat,tot_amt) "
                + "order by seq)) v from sale_m m join sale_d d on d.midx=m.midx where m.ccode=" + o[0]));
    }

    /** Started as ProdDetailAct's startMultiPriceAct() would start it, which nothing calls. */
    @Test
    public void multiPricesOfAProductAreListed() throws Exception {
        Session.login();
        String pc = exec("insert into product_m (code1,name,norm,prod_cate_code,unit) values ('J64','J64우유','1L',3,'EA')");
        WebUtil.getSqlExec("insert into product_d (pcode,ocode,buyprice,saleprice,baseprice) values (" + pc + ",1,1000,1500,1400)");
        WebUtil.getSqlExec("insert into multi_price (pcode,ocode,biztype,seq,price,price_type,remarks) values (" + pc + ",1,0,1,900,0,'도매'),("
                + pc + ",1,0,2,50,1,'대량'),(" + pc + ",1,1,1,90,2,'단골')");
        Activity pd = open(ProdDetailAct.class, "saveMode", 'V', "pcode", pc);
        // The method is private, so reflection opens it; the intent it starts is taken from pd
        // below.
        Method m = ProdDetailAct.class.getDeclaredMethod("startMultiPriceAct");
        m.setAccessible(true);
        m.invoke(pd);
        Intent it = Session.next(pd);
        Activity mp = Session.start(it);
        settle();
        ListView lv = mp.findViewById(R.id.multi_price_list);
        // The screen opens on buy prices.
        assertTrue(((RadioButton) mp.findViewById(R.id.rbtn_buy)).isChecked());
        assertTrue(Ui.screen(mp), Ui.screen(mp).contains("J64\nJ64우유\n     1,000\n     1,500\n"));
        // The listed values are computed by the screen from each row's price and price_type with
        // the product's prices, not copied from the stored price column.
        assertEquals("1.|900.0|도매|\n2.|1050.0|대량|\n", rows(lv));
        mp.findViewById(R.id.rbtn_sale).performClick();
        settle();
        assertEquals("1.|1350.0|단골|\n", rows(lv));
        // switched twice before the first list came: the list of the last switch only
        mp.findViewById(R.id.rbtn_buy).performClick();
        mp.findViewById(R.id.rbtn_sale).performClick();
        // the first task's end already hides the progress dialog: wait for both tasks' answers
        StockTakeJobsTest.settle();
        assertEquals("1.|1350.0|단골|\n", rows(lv));
        // the process restarted on this screen: the sign-in's settings are gone, and the screen closes
        Integer buy = BizPrice.getMultiPriceBuy(), sale = BizPrice.getMultiPriceSale();
        BizPrice.setMultyPriceBuy(null);
        BizPrice.setMultyPriceSale(null);
        try {
            assertTrue(Session.start(it).isFinishing());
        } finally {
            BizPrice.setMultyPriceBuy(buy);
            BizPrice.setMultyPriceSale(sale);
        }
    }
}
