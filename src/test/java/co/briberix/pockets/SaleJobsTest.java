/*
 * Drives the sale and purchase slip screen, SaleEditAct, from the main menu through its own child
 * screens, then checks the rows the server stored, customer balances and stock. slip opens 매출등록 or
 * 매입등록 and picks the customer; addLine picks a product through the find screen and saves a line
 * from the product screen; back hands each finished child's result to its parent by hand. Company
 * options are set for a single sign-in with loginWithOption. Printing tests pair a simulated
 * printer with woosim and read what the app writes to the socket on a thread until the socket
 * closes, decoded as EUC-KR. Stored rows show 라면 as product 2 and 세제 as product 3.
 */
package co.briberix.pockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** The slip jobs of SaleEditAct, from the main menu through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest {

    static Activity open(MainAct main, String label) {
        GridView g = main.findViewById(R.id.grid_main);
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            if (((ImageAdapter.MainActItem) g.getAdapter().getItem(i)).text.equals(label)) g.performItemClick(null, i, i);
        return Session.start(Session.next(main));
    }

    /** The screen `from` started for a result. */
    static Activity child(Activity from) {
        return Session.start(Session.next(from));
    }

    /** Waits for the child to finish and hands its result to `from`. */
    static void back(Activity from, Activity child) {
        // The child must be finishing before its result is read; its own starting intent is passed
        // back as the request.
        Ui.waitFor(child::isFinishing);
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Ui.waitFor(() -> true);
    }

    static void click(ListView l, int pos) {
        // The list must first hold at least pos + 1 rows; a freshly built row view is passed with
        // the click.
        Ui.waitFor(() -> l.getAdapter().getCount() > pos);
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Pressing done is what starts the find screen for the typed name.
     */
    static void enter(Activity a, int id, String s) {
        type(a, id, s);
        ((EditText) a.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static String cust(String name) {
        // Each customer gets the email address that tradingStatementEmail expects as the mail's
        // recipient.
        String r = WebUtil.getSqlExec("INSERT INTO customers (comp_name,comp_alias,ceo_name,vattype,biztype,ocode,charge_code,hidden,email)"
                + " VALUES ('" + name + "','" + name + "','대표',2,2,1,'1',0,'slip@test.example')");
        return WebUtil.parseData(r, ";id=");
    }

    /** Picks a product through ProdFindAct and saves the line with the given quantity in pieces. */
    static void addLine(SaleEditAct sale, String pname, String qty) {
        enter(sale, R.id.txt_prod_name, pname);
        Activity find = child(sale);
        click((ListView) find.findViewById(R.id.list_main), 0);
        back(sale, find);
        Activity prod = child(sale);
        // The product screen has finished loading once the price field is filled.
        Ui.waitFor(() -> ((TextView) prod.findViewById(R.id.txt_price)).getText().length() > 0);
        // Boxes are cleared so the quantity is all in pieces; purchaseEntry shows a total that
        // disagrees with boxes plus pieces is refused.
        type(prod, R.id.txt_boxqnt, "");
        type(prod, R.id.txt_piceqnt, qty);
        prod.findViewById(R.id.btn_save).performClick();
        back(sale, prod);
    }

    /** Opens 매출등록/매입등록 and picks the customer. */
    static SaleEditAct slip(MainAct main, String menu, String cname) {
        SaleEditAct sale = (SaleEditAct) open(main, menu);
        // The screen is ready once the date field shows a yyyy-MM-dd date of the 2000s.
        Ui.waitFor(() -> ((TextView) sale.findViewById(R.id.txt_date)).getText().toString().matches("20\\d\\d-\\d\\d-\\d\\d"));
        // Until a customer is chosen, no 결제 text may be on screen.
        assertTrue("no product row, list or buttons before a customer", !Ui.screen(sale).contains("결제"));
        enter(sale, R.id.txt_cust_name, cname);
        Activity cf = child(sale);
        click((ListView) cf.findViewById(R.id.list_main), 0);
        back(sale, cf);
        return sale;
    }

    static double num(String sql) {
        return WebUtil.getSqlResultDouble(sql);
    }

    static String row(String sql) {
        return String.valueOf(WebUtil.getJSObjectSQL(sql));
    }

    /** A sale slip of a new customer with two lines: 2 × 라면 (1,000) and 1 × 세제 (6,000), VAT added. */
    static SaleEditAct saleOf(MainAct main, String cname) {
        cust(cname);
        SaleEditAct sale = slip(main, "매출등록", cname);
        addLine(sale, "라면", "2");
        addLine(sale, "세제", "1");
        return sale;
    }

    static void yes() {
        // Presses the positive button once some dialog with text is shown.
        Ui.waitFor(() -> Ui.dialogText() != null);
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The bonded Woosim printer, picked, with receipt line 1 as name and total. */
    static BluetoothDevice woosim(MainAct main) {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("printer_kind", "woosim")
                .putString("receiptset_line1_f1", "pnamepnorm").putString("receiptset_line1_f1_size", "20")
                .putString("receiptset_line1_f2", "total").putString("receiptset_line1_f2_size", "11").commit();
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("WOOSIM-R240");
        shadowOf(bt).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    /** Prints the slip's receipt on the Woosim printer; what the printer's side of the socket read until it closed. */
    static String print(SaleEditAct sale, BluetoothDevice printer) throws IOException {
        // The sink belongs to a socket for the same device and UUID the app connects to; the
        // reader thread collects bytes until read answers -1.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try { for (int b; (b = sink.read()) != -1; ) got.write(b); } catch (IOException e) { }
        });
        reader.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sale.findViewById(R.id.btn_print).performClick();
        yes();
        // The reader ends only when the socket closes, so the returned text is the whole printout.
        Ui.waitFor(() -> !reader.isAlive());
        return new String(got.toByteArray(), "EUC-KR");
    }

    @Test
    public void saleEntry() {
        MainAct main = Session.login();
        String ccode = cust("매출슬립상사");
        // Stock on storehouse 2, the one the slip is set to; both products' stock is read before
        // the slip so changes are compared, not absolute values.
        String stock = "SELECT IFNULL(SUM(qty),0) FROM stock_current WHERE scode=2 AND pcode=";
        double stock2 = num(stock + 2), stock3 = num(stock + 3);
        SaleEditAct sale = slip(main, "매출등록", "매출슬립상사");
        ViewUtil.setSpinSelectByCode(sale.findViewById(R.id.spin_stohouses), "2");
        addLine(sale, "라면", "2");
        // a free-gift line (slip type 21) is priced 0
        ViewUtil.setSpinSelectByCode(sale.findViewById(R.id.spin_slip), "21");
        addLine(sale, "세제", "3");
        // The free-gift line is stored with slip type 21, storehouse 2 and a total of 0.
        assertEquals("{\"slip_type\":\"21\",\"scode\":\"2\",\"tot_amt\":\"0\"}",
                row("SELECT d.slip_type, d.scode, d.tot_amt FROM sale_m m JOIN sale_d d ON d.midx=m.midx WHERE d.pcode=3 AND m.ccode=" + ccode));
        // edit the first line: an emptied price is refused, then 5 pieces at 1,200 kept as the customer's special price
        ListView list = sale.findViewById(R.id.list_main);
        click(list, 0);
        Activity prod = child(sale);
        Ui.waitFor(() -> ((TextView) prod.findViewById(R.id.txt_price)).getText().length() > 0);
        // An emptied price is refused with a dialog before anything is saved.
        type(prod, R.id.txt_price, "");
        prod.findViewById(R.id.btn_save).performClick();
        assertEquals("[단가]이(가) 입력되지 않았습니다.", Ui.dialogText());
        Ui.dialog().dismiss();
        type(prod, R.id.txt_price, "1200");
        type(prod, R.id.txt_piceqnt, "5");
        prod.findViewById(R.id.btn_save).performClick();
        // A changed price brings up the 특별단가 dialog; yes keeps 1,200 as the customer's special
        // price.
        assertEquals("특별단가", shadowOf(Ui.dialog()).getTitle());
        yes();
        back(sale, prod);
        // delete the second line from its context menu
        sale.onContextItemSelected(new RoboMenuItem(1) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return new AdapterView.AdapterContextMenuInfo(null, 1, 1); }
        });
        yes();
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        // 5 × 1,200 = 6,000, VAT 10% = 600, total 6,600, which is also the customer's receivable.
        assertEquals("{\"pcode\":\"2\",\"qty\":\"5\",\"price\":\"1200\",\"sup_amt\":\"6000\",\"vat\":\"600\",\"tot_amt\":\"6600\",\"cur_recvbl\":\"6600\"}",
                row("SELECT d.pcode, d.qty, d.price, d.sup_amt, d.vat, d.tot_amt, c.cur_recvbl"
                + " FROM sale_m m JOIN sale_d d ON d.midx=m.midx JOIN customers c ON c.code=m.ccode WHERE m.ccode=" + ccode));
        // 라면 stock drops by 5, the edited quantity; 세제 is back where it started once its line is
        // deleted.
        assertEquals(stock2 - 5, num(stock + 2), 0);
        assertEquals(stock3, num(stock + 3), 0);
        assertEquals(1200, num("SELECT price FROM special_price WHERE biztype=1 AND pcode=2 AND ccode=" + ccode), 0);
        assertTrue(Ui.screen(sale), Ui.screen(sale).contains("총수량: 5    6,600"));
        // a line whose discount the back office left empty (NULL) can't be read: reopening the slip says so
        WebUtil.getSqlExec("UPDATE sale_d d JOIN sale_m m ON m.midx=d.midx SET d.dc=NULL WHERE m.ccode=" + ccode);
        slip(main, "매출등록", "매출슬립상사");
        // The slip with the NULL discount must lead to a toast beginning with 통신오류!.
        Ui.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("통신오류!"));
    }

    @Test
    public void purchaseEntry() {
        MainAct main = Session.login();
        String ccode = cust("매입슬립상사");
        // Purchases are counted on storehouse 1.
        String stock = "SELECT IFNULL(SUM(qty),0) FROM stock_current WHERE scode=1 AND pcode=";
        double stock2 = num(stock + 2), stock3 = num(stock + 3);
        SaleEditAct buy = slip(main, "매입등록", "매입슬립상사");
        addLine(buy, "라면", "4");
        // a total that is not boxes + pieces is refused
        enter(buy, R.id.txt_prod_name, "세제");
        Activity find = child(buy);
        click((ListView) find.findViewById(R.id.list_main), 0);
        back(buy, find);
        // The product screen's intent, taken before it is started, so it can also be started
        // without its product.
        Intent add = Session.next(buy);
        // the same screen opened without a product takes a price and a discount typed first, with nothing to work out
        Intent bareAdd = new Intent(add);
        bareAdd.removeExtra("tblprod");
        Activity bare = Session.start(bareAdd);
        type(bare, R.id.txt_qnt, "2");
        type(bare, R.id.txt_price, "500");
        type(bare, R.id.txt_dc, "100");
        // The total stays empty for quantity 2, price 500 and discount 100.
        assertEquals("", ((TextView) bare.findViewById(R.id.txt_total)).getText().toString());
        bare.finish();
        Activity prod = Session.start(add);
        Ui.waitFor(() -> ((TextView) prod.findViewById(R.id.txt_price)).getText().length() > 0);
        // Quantity 7 that disagrees with boxes plus pieces is refused with a dialog.
        type(prod, R.id.txt_qnt, "7");
        prod.findViewById(R.id.btn_save).performClick();
        assertEquals("총수량 계산이 잘못되었습니다.(박스수 + 낱개수)", Ui.dialogText());
        Ui.dialog().dismiss();
        type(prod, R.id.txt_boxqnt, "");
        type(prod, R.id.txt_piceqnt, "6");
        prod.findViewById(R.id.btn_save).performClick();
        back(buy, prod);
        // the first line deleted from its edit screen
        click((ListView) buy.findViewById(R.id.list_main), 0);
        Activity edit = child(buy);
        Ui.waitFor(() -> ((TextView) edit.findViewById(R.id.txt_price)).getText().length() > 0);
        // Deleting the first line, the four 라면, from its edit screen after confirmation.
        edit.findViewById(R.id.btn_del).performClick();
        yes();
        back(buy, edit);
        Ui.waitFor(() -> ((ListView) buy.findViewById(R.id.list_main)).getAdapter().getCount() == 1);
        // 6 × 4,000 = 24,000, VAT 2,400, total 26,400, also the customer's arrears.
        assertEquals("{\"pcode\":\"3\",\"qty\":\"6\",\"price\":\"4000\",\"sup_amt\":\"24000\",\"vat\":\"2400\",\"tot_amt\":\"26400\",\"cur_arrear\":\"26400\"}",
                row("SELECT d.pcode, d.qty, d.price, d.sup_amt, d.vat, d.tot_amt, c.cur_arrear"
                + " FROM buy_m m JOIN buy_d d ON d.midx=m.midx JOIN customers c ON c.code=m.ccode WHERE m.ccode=" + ccode));
        // 라면 stock returns to where it started (4 in, then deleted), and 세제 gains 6.
        assertEquals(stock2, num(stock + 2), 0);
        assertEquals(stock3 + 6, num(stock + 3), 0);
        assertTrue(Ui.screen(buy), Ui.screen(buy).contains("총수량: 6    26,400"));
    }

    /** Signs in with the company option set to 1 for this sign-in only. */
    static MainAct loginWithOption(String name) {
        // The option row exists only while Session.login runs; finally removes it even when the
        // sign-in throws.
        WebUtil.getSqlExec("INSERT INTO options VALUES ('" + name + "','1')");
        try {
            return Session.login();
        } finally {
            WebUtil.getSqlExec("DELETE FROM options WHERE optname='" + name + "'");
        }
    }

    /** A sale line with the discount put into the unit price (일괄DC적용방식 1): a line opening at one box of 20 takes 10% off the price. */
    @Test
    public void customerDiscountLowersTheUnitPriceByItsRate() {
        Session.login();
        String ccode = cust("할인슬립상사");
        // The customer takes 10% off sale prices.
        WebUtil.getSqlExec("UPDATE customers SET sale_dcrate=10 WHERE code=" + ccode);
        // A product packed 20 to a box, bought at 300 and sold at 500.
        String pc = WebUtil.parseData(WebUtil.getSqlExec("INSERT INTO product_m (name,norm,prod_cate_code,unit,packqty)"
                + " VALUES ('J24할인생수','500ml',3,'EA',20)"), ";id=");
        WebUtil.getSqlExec("INSERT INTO product_d (pcode,ocode,buyprice,saleprice,baseprice) VALUES (" + pc + ",1,300,500,500)");
        SaleEditAct sale = slip(loginWithOption("일괄DC적용방식"), "매출등록", "할인슬립상사");
        enter(sale, R.id.txt_prod_name, "J24할인생수");
        Activity find = child(sale);
        click((ListView) find.findViewById(R.id.list_main), 0);
        back(sale, find);
        Activity prod = child(sale);
        Ui.waitFor(() -> ((TextView) prod.findViewById(R.id.txt_price)).getText().length() > 0);
        // Saved without touching quantities, so the line keeps its opening quantity of one box,
        // 20.
        prod.findViewById(R.id.btn_save).performClick();
        back(sale, prod);
        // 500 less 10% = 450 as the unit price, quantity 20.
        assertEquals("{\"price\":\"450\",\"qty\":\"20\"}",
                row("SELECT ROUND(d.price) price, ROUND(d.qty) qty FROM sale_m m JOIN sale_d d ON d.midx=m.midx WHERE m.ccode=" + ccode));
    }

    /** A special discount kept as a rate (전표DC입력방식 1) comes off a line of two once: 10% of 2,000. */
    @Test
    public void specialDiscountRateComesOffTheLineOnce() {
        Session.login();
        String ccode = cust("특할슬립상사");
        // A 10% special discount for this customer on product 2, 라면.
        WebUtil.getSqlExec("INSERT INTO special_dc (dc,ccode,pcode,biztype) VALUES (10," + ccode + ",2,1)");
        addLine(slip(loginWithOption("전표DC입력방식"), "매출등록", "특할슬립상사"), "라면", "2");
        // 2 × 1,000 = 2,000, discount 10% = 200, then (2,000 − 200) plus 10% VAT = 1,980.
        assertEquals("{\"dc\":\"200\",\"tot_amt\":\"1980\"}",
                row("SELECT d.dc, d.tot_amt FROM sale_m m JOIN sale_d d ON d.midx=m.midx WHERE m.ccode=" + ccode));
    }

    /** Editing a return line counts the other returns of the same sale line, whatever their slip's line numbers. */
    @Test
    public void returnLineEditCountsTheOtherReturns() {
        MainAct main = Session.login();
        // The original sale is dated two days back.
        String ccode = cust("반품슬립상사"), day = DateTimeUtil.DateAddDays(DateTimeUtil.getToDay(), -2);
        // A sale of 2 라면; its midx is read from the answer and given to the two return lines of −1
        // that follow, one dated yesterday and one today.
        String midx = WebUtil.parseData(PickerJobsTest.saleLine(day, ccode, "-1", "2", "라면", 2, "0,0,0"), ";midx=");
        PickerJobsTest.saleLine(DateTimeUtil.DateAddDays(day, 1), ccode, "-1", "2", "라면", -1, "10," + midx + ",1");
        PickerJobsTest.saleLine(DateTimeUtil.getToDay(), ccode, "-1", "2", "라면", -1, "10," + midx + ",1");
        SaleEditAct sale = slip(main, "매출등록", "반품슬립상사");
        click(sale.findViewById(R.id.list_main), 0);
        Activity prod = child(sale);
        Ui.waitFor(() -> ((TextView) prod.findViewById(R.id.txt_price)).getText().length() > 0);
        // Today's return raised to −2 together with yesterday's −1 makes 3 returned against 2
        // sold, which must be refused with a toast.
        type(prod, R.id.txt_piceqnt, "-2");
        prod.findViewById(R.id.btn_save).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("반품/폐기 수량이 원매출건의 매출수량을 초과"));
        // the sale line and the other return deleted since: the return line can't be loaded, and its screen says so and closes
        prod.finish();
        // Lines on this customer's slips dated before today go: the original sale and yesterday's
        // return.
        WebUtil.getSqlExec("DELETE d FROM sale_d d JOIN sale_m m ON m.midx=d.midx WHERE m.ccode=" + ccode + " AND m.dealdate<'"
                + DateTimeUtil.getToDay() + "'");
        click(sale.findViewById(R.id.list_main), 0);
        Activity again = child(sale);
        // The return line's screen must close by itself with the slip-not-found toast.
        Ui.waitFor(again::isFinishing);
        assertEquals("전표자료를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiptPrint() throws Exception {
        MainAct main = Session.login();
        String ccode = cust("인쇄슬립상사");
        BluetoothDevice printer = woosim(main);
        SaleEditAct sale = slip(main, "매출등록", "인쇄슬립상사");
        // nothing to print yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sale.findViewById(R.id.btn_print).performClick();
        Ui.waitFor(() -> Ui.dialogText() != null);
        // With no lines and no receipts, printing is refused with a dialog.
        assertEquals("거래 내역과 입금 내역이 없습니다.", Ui.dialogText());
        Ui.dialog().dismiss();
        addLine(sale, "라면", "2");
        addLine(sale, "세제", "1");
        String text = print(sale, printer);
        // 2 × 1,000 + VAT = 2,200, 6,000 + VAT = 6,600, balance 2,200 + 6,600 = 8,800.
        assertTrue(text, text.contains("라면(120g)                 2,200") && text.contains("세제(1kg)                  6,600")
                && text.contains("현미수:                    8,800"));
        // the Bixolon printer: the card company's app gets the receipt as its request
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("printer_kind", "spp-r215").commit();
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.bixolon.icpayksn";
        app.activityInfo.name = "com.bixolon.icpayksn.MainActivity";
        // A launcher entry for the package is registered so the app can find it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.bixolon.icpayksn"), app);
        SaleEditAct again = slip(main, "매출등록", "인쇄슬립상사");
        // the reopened slip gets a cash receipt of 5,000
        Ui.waitFor(() -> ((ListView) again.findViewById(R.id.list_main)).getCount() == 2);
        again.findViewById(R.id.btn_pay).performClick();
        Activity recv = child(again);
        // A 5,000 receipt saved through the receipt screens, as RecvCardJobsTest does.
        RecvCardJobsTest.save(recv, child(recv), 0, "5000", "");
        Ui.waitFor(recv::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        again.findViewById(R.id.btn_print).performClick();
        yes();
        Intent req = Session.next(again);
        assertEquals("com.bixolon.icpayksn", req.getComponent().getPackageName());
        assertTrue(req.getDataString(), req.getDataString().startsWith("paymentApp://?") && req.getDataString().contains("라면(120g)"));
        // Previous balance 0, current balance 8,800 − 5,000 = 3,800.
        assertTrue(req.getDataString(), req.getDataString().contains("입금총액:                  5,000")
                && req.getDataString().contains("전미수:                        0현미수:                    3,800"));
        // the customer deleted on the back office since: the balance can't be read, and the print says so
        WebUtil.getSqlExec("DELETE FROM customers WHERE code=" + ccode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        again.findViewById(R.id.btn_print).performClick();
        yes();
        Ui.waitFor(() -> "미수금 계산 쿼리 실패".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A slip of yesterday prints the time its line was entered; the printer gone after it, each try says so. */
    @Test
    public void pastSlipReceiptThenPrinterGone() throws Exception {
        MainAct main = Session.login();
        String ccode = cust("어제슬립상사"), day = LocalDate.now().minusDays(1).toString();
        // One line for yesterday: 1 × 1,000, VAT 100, total 1,100.
        WebUtil.getSqlFunc("sql_sale_ins.php", new String[] { "1", day, ccode, "1", "1", "-1", "2", "라면", "120g", "1", "1000", "1000",
                "100", "0", "1100", "1" });
        BluetoothDevice printer = woosim(main);
        SaleEditAct sale = slip(main, "매출등록", "어제슬립상사");
        // The slip's date is set to yesterday through its date picker.
        ReportJobsTest.pickDate(sale, R.id.txt_date, day);
        Ui.waitFor(() -> ((ListView) sale.findViewById(R.id.list_main)).getCount() == 1);
        String text = print(sale, printer);
        // The printout shows yesterday's date with the hour and minute the server stored for the
        // line.
        assertTrue(text, text.contains("거래일시: " + day + " " + WebUtil.getSqlResultString("SELECT DATE_FORMAT(d.data_created,'%H:%i')"
                + " FROM sale_m m JOIN sale_d d ON d.midx=m.midx WHERE m.ccode=" + ccode)));
        // All four tries must end with the printer-connection-failure toast, the first two with
        // the printer still paired and the last two after it is unpaired.
        for (int i = 0; i < 4; i++) {
            if (i == 2) // then the printer is no longer paired
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
            // Cleared on each try so an earlier try's toast can't pass the check.
            ShadowToast.reset();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sale.findViewById(R.id.btn_print).performClick();
            yes();
            Ui.waitFor(() -> "우심 단말기 연결에 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void tradingStatementEmail() throws Exception {
        MainAct main = Session.login();
        SaleEditAct sale = saleOf(main, "메일슬립상사");
        // Menu item 6 mails the trading statement after confirmation.
        sale.onOptionsItemSelected(new RoboMenuItem(6));
        yes();
        Intent send = Session.next(sale);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("slip@test.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri u = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The statement is written as receipt.html under the app's files directory and shared
        // through a content URI.
        assertEquals("content://co.briberix.pockets.provider/files/Documents/BribeRix/receipt.html", u.toString());
        String html = new String(Files.readAllBytes(new File(sale.getFilesDir(), "Documents/BribeRix/receipt.html").toPath()), "UTF-8");
        // The file names the customer, both products with their norms and the total ₩8,800 = 2,200
        // + 6,600.
        assertTrue(html, html.contains("메일슬립상사") && html.contains("라면/120g") && html.contains("세제/1kg") && html.contains("￦8,800"));
    }

    @Test
    public void officeRelease() {
        MainAct main = Session.login();
        // office1 is a second customer code, "9" followed by this customer's code.
        String c = cust("출고슬립상사"), office1 = "9" + c;
        SaleEditAct buy = slip(main, "매입등록", "출고슬립상사");
        addLine(buy, "라면", "3");
        addLine(buy, "세제", "2");
        // not linked to an office yet
        buy.onOptionsItemSelected(new RoboMenuItem(4));
        yes();
        Ui.waitFor(() -> "오류! 해당 거래처는 사업장 연결이 되어 있지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // the customer is office 2, where office 1 is the customer office1
        WebUtil.getSqlExec("INSERT INTO customer (code,part,charge) VALUES ('" + c + "',0,'1'),('" + office1 + "',1,'1')");
        WebUtil.getSqlExec("INSERT INTO ocustlink (ccode,ocode_from,ocode_to,scode) VALUES (" + c + ",1,2,1),(" + office1 + ",2,1,1)");
        buy.onOptionsItemSelected(new RoboMenuItem(4));
        yes();
        Ui.waitFor(() -> "사업장 출고 작업을 완료하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Two lines, 3 + 2 = 5 pieces, input type 40, and the balance equals the released total.
        assertEquals("{\"n\":\"2\",\"total\":\"11110\",\"qnt\":\"5\",\"input_type\":\"40\",\"curn_baln_sale\":\"11110\"}",
                row("SELECT COUNT(*) n, SUM(s.total) total, SUM(s.qnt) qnt, MIN(s.input_type) input_type, c.curn_baln_sale"
                + " FROM sale s JOIN customer c ON c.code=s.ccode WHERE s.ocode=2 AND s.ccode='" + office1 + "'"));
        // linked to two offices: refused
        WebUtil.getSqlExec("INSERT INTO ocustlink (ccode,ocode_from,ocode_to,scode) VALUES (" + c + ",1,3,1)");
        buy.onOptionsItemSelected(new RoboMenuItem(4));
        yes();
        Ui.waitFor(() -> "오류! 해당 거래처에 두 개 이상의 사업장이 연결되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void taxInvoice() {
        MainAct main = Session.login();
        SaleEditAct sale = saleOf(main, "세금슬립상사");
        // Menu item 7 opens the tax invoice screen.
        sale.onOptionsItemSelected(new RoboMenuItem(7));
        Activity tax = child(sale);
        Ui.waitFor(() -> ((TextView) tax.findViewById(R.id.txt_tot_amt)).getText().length() > 0);
        // Supply 2,000 + 6,000 = 8,000, tax 800, total 8,800.
        assertTrue(Ui.screen(tax), Ui.screen(tax).contains("8,000\n세액\n800\n합계금액\n8,800"));
        tax.findViewById(R.id.btn_save).performClick();
        back(sale, tax);
        // One invoice with pubcode 1 carrying both lines of the slip through their taxno.
        assertEquals("{\"pubcode\":\"1\",\"sup_amt\":\"8000\",\"vat\":\"800\",\"tot_amt\":\"8800\",\"n\":\"2\"}",
                row("SELECT t.pubcode, t.sup_amt, t.vat, t.tot_amt, COUNT(d.seq) n FROM sale_tax_m t JOIN customers c ON c.code=t.ccode"
                + " JOIN sale_d d ON d.midx=t.midx AND d.taxno=t.taxno WHERE c.comp_name='세금슬립상사'"));
        // the slip now refuses changes, and the invoice is not issued twice
        click((ListView) sale.findViewById(R.id.list_main), 0);
        Ui.waitFor(() -> Ui.dialogText() != null);
        assertEquals("(세금)계산서가 발행된 전표는 수정을 할 수 없습니다.", Ui.dialogText());
        Ui.dialog().dismiss();
        // Reopening the invoice shows its number with saving disabled.
        sale.onOptionsItemSelected(new RoboMenuItem(7));
        Activity again = child(sale);
        Ui.waitFor(() -> ((TextView) again.findViewById(R.id.txt_taxno)).getText().length() > 0);
        assertTrue(!again.findViewById(R.id.btn_save).isEnabled());
    }
}
