/*
 * Tests the report screens reached from the main menu: sale and purchase inquiries, receivable
 * balances and ledgers, stock views and the profit calculation. Each test runs on slips that the
 * @Before method posts through the same server scripts the entry screens call. A fresh name suffix
 * keeps this run's customers and products apart from rows already in the shared database. A test
 * opens a screen with open, sets dates with pickDate and chooses a customer or product with pick,
 * then compares list text from rows and label totals with sums worked out from the setup. Printing
 * tests first pair a simulated printer with printer(), then wait on ready and read its bytes with
 * printed; pickDate is also called from SaleJobsTest.
 */
package co.briberix.pockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;


import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.pockets.adt.SaleList4Adt;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The report jobs (sale/purchase lists, balances, stock, profit) on slips entered first through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    /**
     * T is today in the app's date format, E is 40 days earlier and FAR is 400 days earlier; E..T
     * stays inside the one-year range the screens accept, while FAR..T goes beyond it and brings
     * up TOO_LONG.
     */
    static final String T = DateTimeUtil.getToDay(), E = DateTimeUtil.DateAddDays(T, -40), FAR = DateTimeUtil.DateAddDays(T, -400);
    /**
     * The dialog shown when a query's range is longer than one year.
     */
    static final String TOO_LONG = "기간이 너무 깁니다. 최대 1년간 조회가능합니다.";
    MainAct main;
    /**
     * s is this run's name suffix, c1/c2 the new customer codes, p1/p2 the new product codes and
     * n1/n2 the product names the find screens are searched with.
     */
    String s, c1, c2, p1, p2, n1, n2;

    /** Two customers, two products; a purchase 40 days ago (P1 50x300, P2 30x700 from C2), a sale then (C1 P1 5x500),
     *  today's sales (C1 P1 10x500 + P2 4x1000, C2 P2 2x1000) and receipts from C1 (3000 cash, 1000 bank). */
    @Before
    public void slips() {
        main = Session.login();
        // The current milliseconds, taken modulo a fixed bound and written in base 36, give a
        // short suffix that changes from run to run, so each find screen in pick matches this
        // run's single row and no row left by an earlier run.
        s = Long.toString(System.currentTimeMillis() % 60466176L, 36);
        c1 = cust("J08가" + s);
        c2 = cust("J08나" + s);
        // n1 is assigned inside the argument list, so the name is kept for later searches and list
        // checks.
        p1 = prod(n1 = "J08생수" + s, 300, 500);
        p2 = prod(n2 = "J08라면" + s, 700, 1000);
        // The inner call starts a purchase slip with midx "-1", and the midx it answers is passed
        // to the outer call, so both lines (P1 50×300 and P2 30×700) land on one slip from C2.
        line(0, E, c2, line(0, E, c2, "-1", p1, n1, 50, 300, "1"), p2, n2, 30, 700, "1");
        line(1, E, c1, "-1", p1, n1, 5, 500, "1");
        // Same nesting for today's sale to C1: one slip with P1 10×500 = 5,000 and P2 4×1,000 =
        // 4,000.
        line(1, T, c1, line(1, T, c1, "-1", p1, n1, 10, 500, "1"), p2, n2, 4, 1000, "1");
        line(1, T, c2, "-1", p2, n2, 2, 1000, "1");
        // Both receipts go to C1 and are dated T by recv; together they make the 4,000 that the
        // balance checks subtract.
        recv(1, c1, "", "0", "", 3000);
        recv(1, c1, "", "2", "1", 1000);
    }

    static String cust(String name) {
        // The new customer code is read from the server's answer by its ";id=" key; comp_name and
        // comp_alias both carry the name, so the customer find screen can match it by either.
        String id = WebUtil.parseData(WebUtil.getSqlExec("INSERT INTO customers (comp_name,comp_alias,ocode,biztype,charge_code,hidden)"
                + " VALUES ('" + name + "','" + name + "',1,2,'1',0)"), ";id=");
        WebUtil.getSqlExec("INSERT INTO customer_begin_balance (ccode,yyyymm) VALUES (" + id + ",'000000')");
        return id;
    }

    static String prod(String name, int buy, int sale) {
        // code1 and the barcode are both derived from name.hashCode(); the "B"-prefixed barcode is
        // what currentStockFindsTheProductsAndPrintsThem searches with the barcode find type.
        String id = WebUtil.parseData(WebUtil.getSqlExec("INSERT INTO product_m (code1,pce_bcode1,name,norm,unit,prod_cate_code)"
                + " VALUES ('" + name.hashCode() + "','B" + name.hashCode() + "','" + name + "','1EA','EA',3)"), ";id=");
        // One product_d row for ocode 1 holds the buy and sale prices; the base price is set equal
        // to the sale price.
        WebUtil.getSqlExec("INSERT INTO product_d (pcode,ocode,buyprice,saleprice,baseprice) VALUES (" + id + ",1," + buy + "," + sale + "," + sale + ")");
        return id;
    }

    /** A slip line as SaleEditProdAct sends it (tax-free: supply = total); answers the slip's midx. */
    static String line(int biz, String date, String ccode, String midx, String pcode, String pname, int qty, int price, String charge) {
        // The line amount is quantity times unit price, e.g. 50 × 300 = 15,000 for the purchase of
        // P1.
        String tot = String.valueOf(qty * price);
        // The total is sent as both the supply amount and the total, with 0 VAT; the slip's midx
        // is read from the answer by its ";midx=" key.
        return WebUtil.parseData(WebUtil.getSqlFunc("sql_sale_ins.php", new String[] { "" + biz, date, ccode, "1", "1", midx, pcode,
                pname, "1EA", "" + qty, "" + price, tot, "0", "0", tot, charge, "0", "" + qty, "", "0", "", "0", "0", "0", "0", "0" }), ";midx=");
    }

    /** A receipt (biz 1) or payment (0) as RecvEditAct sends it. */
    static void recv(int biz, String ccode, String deal, String type, String sub, int amount) {
        // Every receipt made here is dated T, and the amount is sent in two positions of the
        // argument array.
        WebUtil.getSqlFunc("sql_recv_ins.php", new String[] { "" + biz, T, ccode, "1", deal, type, sub, "", "" + amount, "0", "0", "0", "1", "", "" + amount });
    }

    // ---- 매출조회 ----

    @Test
    public void saleDetailListShowsTheCustomersLinesAndOpensTheSlip() {
        // Sale detail inquiry, the first button of the 매출조회 sub-menu.
        Activity a = open("매출조회", R.id.btn_query1);
        // A start date 400 days back must be refused with TOO_LONG before any query runs; ok()
        // dismisses the dialog.
        pickDate(a, R.id.btn_date1, FAR);
        click(a, R.id.btn_query);
        assertEquals(TOO_LONG, Ui.dialogText());
        ok();
        pickDate(a, R.id.btn_date1, E);
        // Choosing C1 runs the query from E to T: three lines, P1 5×500 (E), P1 10×500 and P2
        // 4×1,000 (T).
        pick(a, R.id.txt_cust_name, "J08가" + s);
        AdapterView<?> l = a.findViewById(R.id.list_main);
        Ui.waitFor(() -> l.getCount() == 3);
        assertTrue(rows(l).contains(n2));
        // Quantity 5 + 10 + 4 = 19 and amount 2,500 + 5,000 + 4,000 = 11,500.
        assertEquals("총수량: 19    11,500", ((TextView) a.findViewById(R.id.lbl_saletot)).getText().toString());
        // Row 2 is one of today's lines; after its confirmation the screen starts SaleEditAct with
        // that slip's date T.
        l.performItemClick(null, 2, 0);
        ok();
        Intent edit = Session.next(a);
        assertEquals(SaleEditAct.class.getName(), edit.getComponent().getClassName());
        assertEquals(T, edit.getStringExtra("dealdate"));
        Spinner cls = a.findViewById(R.id.spin_pclass);
        // Selecting the product class whose name contains 생활용품 must filter away all three lines.
        for (int i = 0; i < cls.getCount(); i++) if (cls.getItemAtPosition(i).toString().contains("생활용품")) cls.setSelection(i);
        Ui.waitFor(() -> l.getCount() == 0);
    }

    @Test
    public void dailySummaryListsTheSlipsAndMailsItsExcelFile() throws Exception {
        // Daily summary screen, the second button of the sub-menu.
        Activity a = open("매출조회", R.id.btn_query2);
        // Exporting before any query gives the no-result toast and writes no file.
        click(a, R.id.btn_excel);
        assertEquals("조회 결과가 한건도 없습니다.", toast());
        pickDate(a, R.id.btn_date1, E);
        pick(a, R.id.txt_cust_name, "J08가" + s);
        AdapterView<?> l = a.findViewById(R.id.list_main);
        // Two rows, one per slip date of C1 (E and T), totalling 11,500.
        Ui.waitFor(() -> l.getCount() == 2);
        assertEquals("11,500", ((TextView) a.findViewById(R.id.lbl_saletot)).getText().toString());
        click(a, R.id.btn_excel);
        // The mail intent arrives wrapped as the EXTRA_INTENT of the intent the screen started.
        Intent mail = Session.next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File[] xls = new File(a.getFilesDir(), "excelFiles").listFiles();
        // Exactly one exported file is expected here, since this test's only export is this one.
        assertEquals(1, xls.length);
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(Uri.encode(xls[0].getName())));
        // The workbook is read with POI and every cell's text is joined with "|", so each line can
        // be matched as one run of cells: customer, date, product, unit, quantity, price, amount.
        Sheet sh = new HSSFWorkbook(new FileInputStream(xls[0])).getSheetAt(0);
        String cells = "";
        for (Row r : sh) for (Cell c : r) cells += c.getStringCellValue() + "|";
        assertTrue(cells, cells.contains("J08가" + s + "|" + E + "|" + n1 + "|1EA|5|500|2,500|"));
        assertTrue(cells, cells.contains("J08가" + s + "|" + T + "|" + n2 + "|1EA|4|1000|4,000|"));
        // A new customer without slips must bring the total label down to "0".
        cust("J08다" + s);
        pick(a, R.id.txt_cust_name, "J08다" + s);
        Ui.waitFor(() -> ((TextView) a.findViewById(R.id.lbl_saletot)).getText().toString().equals("0"));
    }

    @Test
    public void excelFileListShowsTheExportsAndOpensOne() throws Exception {
        Activity a = open("매출조회", R.id.btn_query2);
        // The file list opened before any export: its result, handed back by hand, must give the
        // no-saved-file toast.
        a.findViewById(R.id.img_file_list).performClick();
        Intent list = Session.next(a);
        Activity f = Session.start(list);
        shadowOf(a).receiveResult(list, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        assertEquals("저장된 엑셀파일이 없습니다.", toast());
        pick(a, R.id.txt_cust_name, "J08가" + s);
        // C1's query on the default dates gives a single row.
        Ui.waitFor(() -> ((AdapterView<?>) a.findViewById(R.id.list_main)).getCount() == 1);
        click(a, R.id.btn_excel);
        // The one-second pause between the two exports lets them show as two files in the list.
        Thread.sleep(1000);
        click(a, R.id.btn_excel);
        a.findViewById(R.id.img_file_list).performClick();
        f = Session.start(Session.next(a));
        AdapterView<?> l = f.findViewById(R.id.filelist);
        assertEquals(rows(l), 2, l.getCount());
        // Opening row 1 starts a chooser whose ACTION_VIEW intent carries the Excel MIME type and
        // a URI ending in that row's file name.
        l.performItemClick(null, 1, 0);
        Intent view = shadowOf(f).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertTrue(view.getData().toString().endsWith(Uri.encode(l.getItemAtPosition(1).toString())));
    }

    @Test
    public void salesByEmployeeSumsTheProductPerChargeAndOpensTheirSummary() {
        // A new employee code from 1000 up to 1,000,999, drawn from the clock so runs rarely
        // collide.
        String e2 = String.valueOf(1000 + System.currentTimeMillis() % 1000000);
        WebUtil.getSqlExec("INSERT INTO employees (code,name,login_id,ocode,auth_group_code) VALUES (" + e2 + ",'J08담당" + s + "','J08" + s + "',1,3)");
        // A today slip to C2 charged to e2: P2 3×1,000 = 3,000 and P1 4×500 = 2,000.
        line(1, T, c2, line(1, T, c2, "-1", p2, n2, 3, 1000, e2), p1, n1, 4, 500, e2);
        ((MyApp) main.getApplication()).setUseScanner(true);   // with a scanner in use, the screen listens to it only while shown
        Activity sub = open("매출조회", 0);
        sub.findViewById(R.id.btn_query3).performClick();
        // Built through a controller so the test can pause and resume the screen itself.
        ActivityController<SaleList3Act> c = Robolectric.buildActivity(SaleList3Act.class, Session.next(sub)).setup();
        Activity a = c.get();
        // While resumed the screen holds one receiver of its own; paused it holds none, and it is
        // resumed again before querying.
        c.pause().resume();
        assertEquals(1, scanners(a));
        c.pause();
        assertEquals(0, scanners(a));
        c.resume();
        pickDate(a, R.id.btn_date1, FAR);
        click(a, R.id.btn_query);
        assertEquals(TOO_LONG, Ui.dialogText());
        ok();
        pickDate(a, R.id.btn_date1, T);
        // Filtered on P2 for today: charge "1" sold 4×1,000 to C1 and 2×1,000 to C2 = 6,000, e2
        // sold 3×1,000 = 3,000, giving 9,000 in all.
        pick(a, R.id.txt_prod_name, n2);
        AdapterView<?> l = a.findViewById(R.id.sale_list3_listview);
        Ui.waitFor(() -> l.getCount() == 2);
        assertTrue(rows(l), rows(l).contains("관리자") && rows(l).contains("6,000") && rows(l).contains("J08담당" + s));
        assertEquals("9,000", ((TextView) a.findViewById(R.id.sale_list3_total)).getText().toString());
        // Row 1 is e2's row; its summary lists the one customer C2 at 3,000.
        l.performItemClick(null, 1, 0);
        Activity sum = Session.start(Session.next(a));
        AdapterView<?> l2 = sum.findViewById(R.id.list_main);
        Ui.waitFor(() -> l2.getCount() == 1);
        assertTrue(rows(l2), rows(l2).contains("J08나" + s) && rows(l2).contains("3,000"));
        // After the confirmation the detail keeps the product filter, so only e2's P2 line is
        // listed and not its P1 line.
        l2.performItemClick(null, 0, 0);
        ok();
        AdapterView<?> l3 = Session.start(Session.next(sum)).findViewById(R.id.list_main);
        Ui.waitFor(() -> l3.getCount() > 0);
        assertTrue(rows(l3), l3.getCount() == 1 && rows(l3).contains(n2));
    }

    @Test
    public void receiptInquiryFiltersByPayTypeRemembersItAndDeletes() {
        // A device id is set so the slip log written on deletion can carry it.
        shadowOf(main.getSystemService(TelephonyManager.class)).setDeviceId("J08PHONE");
        Activity a = open("매출조회", R.id.btn_query4);
        pickDate(a, R.id.btn_date1, FAR);
        click(a, R.id.btn_query);
        assertEquals(TOO_LONG, Ui.dialogText());
        ok();
        pickDate(a, R.id.btn_date1, T);
        pick(a, R.id.txt_cust_name, "J08가" + s);
        AdapterView<?> l = a.findViewById(R.id.list_main);
        // C1's two receipts today, 3,000 + 1,000 = 4,000.
        Ui.waitFor(() -> l.getCount() == 2);
        assertEquals("4,000", ((TextView) a.findViewById(R.id.lbl_saletot)).getText().toString());
        ((Spinner) a.findViewById(R.id.spin_pay_type)).setSelection(1);
        Ui.waitFor(() -> l.getCount() == 1);
        assertTrue(rows(l).contains("3,000"));
        // Reopening the same screen must show pay type 1 already selected.
        assertEquals(1, ((Spinner) open("매출조회", R.id.btn_query4).findViewById(R.id.spin_pay_type)).getSelectedItemPosition());
        ((MyApp) a.getApplication()).setUseSlipLog(true);
        // A long press on the 3,000 receipt, confirmed, deletes it.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
        ok();
        Ui.waitFor(() -> l.getCount() == 0);
        assertEquals("삭제되었습니다.", toast());
        assertEquals("0", ((TextView) a.findViewById(R.id.lbl_saletot)).getText().toString());
        // 1,000 stays in receive, and C1's receivable becomes 2,500 + 9,000 − 1,000 = 10,500.
        assertEquals("1000", WebUtil.getSqlResultString("SELECT SUM(amount) FROM receive WHERE ccode=" + c1));
        assertEquals("10500", WebUtil.getSqlResultString("SELECT cur_recvbl FROM customers WHERE code=" + c1));
        // the slip log of the deletion names the device as the other screens do
        assertEquals("{\"pc_name\":\"J08PHONE\",\"pc_mac\":\"02:00:00:00:00:00\",\"pc_ip\":\"0.0.0.0\"}",
                String.valueOf(WebUtil.getJSObjectSQL("SELECT pc_name, pc_mac, pc_ip FROM receive_log WHERE part=2 AND ccode=" + c1)));
    }

    @Test
    public void deletingAPaymentLeavesTheComplexNumberOfAReceiptOnTheSameSlipNumber() {
        // A deal number shared by a receipt to C1 and a payment to C2.
        String deal = String.valueOf(System.currentTimeMillis() % 1000000000);
        recv(1, c1, deal, "0", "", 500);
        // Only the receipt is given a complex number, so the check after deletion can show it
        // untouched.
        WebUtil.getSqlExec("UPDATE receive SET complexnum='J08' WHERE dealidx='" + deal + "'");
        recv(0, c2, deal, "0", "", 700);
        Activity a = open("매입조회", R.id.btn_query5);
        pick(a, R.id.txt_cust_name, "J08나" + s);
        AdapterView<?> l = a.findViewById(R.id.list_main);
        // the screen's opening query (every customer) may answer around the customer's one
        Ui.waitFor(() -> l.getAdapter().getCount() == 1 && c2.equals(((SaleList4Adt.SaleList4Item) l.getAdapter().getItem(0)).ccode));
        // Deleting the payment, confirmed, must remove its row while the receipt on the same deal
        // number keeps complexnum 'J08'.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
        ok();
        Ui.waitFor(() -> l.getCount() == 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(WebUtil.getSqlResultString("SELECT nidx FROM payment WHERE dealidx='" + deal + "'"));
        assertEquals("J08", WebUtil.getSqlResultString("SELECT complexnum FROM receive WHERE dealidx='" + deal + "'"));
    }

    // ---- 미수조회, printed on a paired Woosim printer ----

    @Test
    public void receivableStatusListsTheBalancesAndPrintsThem() throws Exception {
        // The printer is paired before the screen opens, so the screen finds it when it starts.
        BluetoothSocket printer = printer();
        Activity a = open("미수조회", R.id.btn_query1);
        // Printing from menu item 0 before any query gives the nothing-found toast.
        shadowOf(a).clickMenuItem(0);
        assertEquals("검색된 내역이 없습니다.", toast());
        click(a, R.id.btn_query);
        AdapterView<?> l = a.findViewById(R.id.list_main);
        Ui.waitFor(() -> rows(l).contains("J08가" + s) && rows(l).contains("J08나" + s));
        // C1's row: 2,500 from the earlier sale, 9,000 of today's sales, 4,000 received and 7,500
        // = 2,500 + 9,000 − 4,000; each cell ends with the space texts() adds.
        assertTrue(rows(l), rows(l).contains("J08가" + s + " 2,500 9,000 4,000 7,500 \n"));
        // C2 had no earlier sale and no receipt, so only today's 2,000 shows; the purchase from C2
        // is not part of this list.
        assertTrue(rows(l), rows(l).contains("J08나" + s + " 0 2,000 0 2,000 \n"));
        ready(printer);
        shadowOf(a).clickMenuItem(0);
        ok();
        // The wanted strings are regular expressions: " +" matches the run of spaces between a
        // name and its amount.
        printed(printer, "미수현황", "J08가" + s + " +7,500", "J08나" + s + " +2,000");
    }

    @Test
    public void customerLedgerListsTheDealsAndPrintsThem() throws Exception {
        BluetoothSocket printer = printer();
        Activity a = open("미수조회", R.id.btn_query2);
        click(a, R.id.btn_query);
        // Querying without a customer is refused with a dialog.
        assertEquals("조회 할 거래처명을 입력해야 합니다.", Ui.dialogText());
        ok();
        pickDate(a, R.id.btn_date1, E);
        pick(a, R.id.txt_cust_name, "J08가" + s);
        AdapterView<?> l = a.findViewById(R.id.list_main);
        // C1 from E shows five rows and the current balance 7,500.
        Ui.waitFor(() -> l.getCount() == 5);
        assertEquals("7,500", ((TextView) a.findViewById(R.id.lbl_curbaln)).getText().toString());
        ready(printer);
        shadowOf(a).clickMenuItem(0);
        // The printout carries the customer, the sales total 11,500 and the balance 7,500.
        printed(printer, "매출원장", "업체 : J08가" + s, "11,500", "7,500");
        pick(a, R.id.txt_cust_name, "J08나" + s);
        // C2 has a single row, its 2,000 sale.
        Ui.waitFor(() -> l.getCount() == 1);
        assertEquals("2,000", ((TextView) a.findViewById(R.id.lbl_curbaln)).getText().toString());
        cust("J08다" + s);
        pick(a, R.id.txt_cust_name, "J08다" + s);
        // A customer with no deals empties the list, gives the no-result toast and a balance of
        // "0".
        Ui.waitFor(() -> l.getCount() == 0);
        assertEquals("조회 결과가 한건도 없습니다.", toast());
        assertEquals("0", ((TextView) a.findViewById(R.id.lbl_curbaln)).getText().toString());
        TblCust c = new TblCust();   // opened for a customer with "refresh": it lists at once
        c.code = c2;
        c.compalias = "J08나" + s;
        // The customer is passed as the "tblcust" extra, and "refresh" makes the screen query
        // without any input.
        AdapterView<?> l2 = Session.start(new Intent(a, CustBaln2Act.class).putExtra("tblcust", c).putExtra("refresh", true))
                .findViewById(R.id.list_main);
        Ui.waitFor(() -> l2.getCount() == 1);
    }

    // ---- 재고조회 ----

    @Test
    public void currentStockFindsTheProductsAndPrintsThem() throws Exception {
        BluetoothSocket printer = printer();
        Activity a = open("재고조회", R.id.btn_query1);
        AdapterView<?> l = a.findViewById(R.id.list_main);
        // The stock list fills on opening, with no query.
        Ui.waitFor(() -> l.getCount() > 0);
        ((EditText) a.findViewById(R.id.txt_find)).setText("J08없음" + s);
        click(a, R.id.btn_find);
        Ui.waitFor(() -> toast().equals("조회 결과가 한건도 없습니다."));
        shadowOf(a).clickMenuItem(0);
        assertEquals("출력할 리스트 목록이 없습니다.", toast());
        ((EditText) a.findViewById(R.id.txt_find)).setText(s);
        click(a, R.id.btn_find);
        Ui.waitFor(() -> l.getCount() == 2);
        ready(printer);
        click(a, R.id.btn_stock_list_print);
        printed(printer, "최종 재고 현황", n1, n2);
        ((Spinner) a.findViewById(R.id.spin_find_type)).setSelection(3);
        ((EditText) a.findViewById(R.id.txt_find)).setText("B" + n1.hashCode());
        click(a, R.id.btn_find);
        Ui.waitFor(() -> l.getCount() != 2);
        assertTrue(toast(), l.getCount() == 1 && rows(l).contains(n1));
    }

    @Test
    public void stockLedgerShowsTheProductsInsAndOuts() {
        // P2's beginning stock is set to 10 through the 기초등록 screen, using BaseInfoJobsTest's
        // steps.
        Activity begin = open("기초등록", R.id.btn_query5);
        BaseInfoJobsTest.type(begin, R.id.txt_find, n2);
        click(begin, R.id.btn_find);
        BaseInfoJobsTest.settle();
        Activity d = BaseInfoJobsTest.tap(begin, n2);
        BaseInfoJobsTest.type(d, R.id.txt_base_stock, "10");
        BaseInfoJobsTest.save(begin, d);
        Activity a = open("재고조회", R.id.btn_query2);
        click(a, R.id.btn_query);
        assertEquals("조회 할 상품을 입력해야 합니다.", Ui.dialogText());
        ok();
        pickDate(a, R.id.btn_date1, E);
        pick(a, R.id.txt_prod_name2, n1);
        AdapterView<?> l = a.findViewById(R.id.list_main);
        // P1 from E: 50 in, 5 + 10 = 15 out, 50 − 15 = 35 left.
        Ui.waitFor(() -> l.getCount() == 4);
        assertEquals("50", ((TextView) a.findViewById(R.id.lbl_tot_inqnt)).getText().toString());
        assertEquals("15", ((TextView) a.findViewById(R.id.lbl_tot_outqnt)).getText().toString());
        assertEquals("35", ((TextView) a.findViewById(R.id.lbl_curqnt)).getText().toString());
        // scrolled to the bottom: the next page adds nothing and keeps the running stock
        ((StockList2Act) a).onScroll.onScroll((AbsListView) l, 0, 4, 4);
        ((StockList2Act) a).onScroll.onScrollStateChanged((AbsListView) l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StockTakeJobsTest.settle();
        // The adapter still holds 4 rows and the current quantity stays 35.
        assertEquals("4 35", l.getAdapter().getCount() + " " + ((TextView) a.findViewById(R.id.lbl_curqnt)).getText());
        pick(a, R.id.txt_prod_name2, n2);
        StockTakeJobsTest.settle();
        // P2: beginning 10, 30 in, 4 + 2 = 6 out, 10 + 30 − 6 = 34 left.
        assertEquals("10 30 6 34", ((TextView) a.findViewById(R.id.lbl_preqnt)).getText() + " "
                + ((TextView) a.findViewById(R.id.lbl_tot_inqnt)).getText() + " " + ((TextView) a.findViewById(R.id.lbl_tot_outqnt)).getText()
                + " " + ((TextView) a.findViewById(R.id.lbl_curqnt)).getText());
        // a query without a product empties the list, its shown rows as well
        ((EditText) a.findViewById(R.id.txt_prod_name2)).setText("");
        click(a, R.id.btn_query);
        ok();
        // Both the adapter count and the list's child views must be zero.
        assertEquals("0 0", l.getCount() + " " + ((ViewGroup) l).getChildCount());
        // a line answered without its price is left out, and said so, instead of stopping the screen
        WebUtil.getSqlExec("INSERT INTO stock_edit (scode,dealdate,pcode,ocode,qty,price) VALUES (1,'" + T + "'," + p1 + ",1,3,NULL)");
        pick(a, R.id.txt_prod_name2, n1);
        StockTakeJobsTest.settle();
        // The toast must begin with 통신오류! while the list keeps its four readable rows.
        assertTrue(toast(), toast().startsWith("통신오류!") && l.getCount() == 4);
    }

    @Test
    public void dailyStockStatusListsEveryProductAndPrintsIt() throws Exception {
        BluetoothSocket printer = printer();
        Activity a = open("재고조회", R.id.btn_query3);
        pickDate(a, R.id.btn_date1, FAR);
        click(a, R.id.btn_query);
        assertEquals(TOO_LONG, Ui.dialogText());
        ok();
        pickDate(a, R.id.btn_date1, T);
        click(a, R.id.btn_query);
        AdapterView<?> l = a.findViewById(R.id.list_main);
        Ui.waitFor(() -> rows(l).contains(n1) && rows(l).contains(n2));
        // P1 for today: 45 before (50 − 5 sold at E), 0 in, 10 out, 35 left.
        assertTrue(rows(l), rows(l).contains(n1 + " 1EA 45 0 10 35 "));
        ((Spinner) a.findViewById(R.id.spin_stohouses)).setSelection(1);
        click(a, R.id.btn_query);
        BaseInfoJobsTest.settle();
        assertTrue(rows(l), rows(l).contains(n1 + " 1EA 0 0 0 0 "));
        ready(printer);
        shadowOf(a).clickMenuItem(0);
        ok();
        printed(printer, "일별 재고 현황", n1, n2);
    }

    // ---- 이익계산 ----

    @Test
    public void profitReportCalculatesTheCostAfterAPeriodWithoutSales() {
        Activity a = open("이익계산", 0);
        // A day in 2001 with no sales: with tbtn_profit_open checked, the calculation reports that
        // the period has no sales.
        pickDate(a, R.id.btn_date1, "2001-02-03");
        pickDate(a, R.id.btn_date2, "2001-02-03");
        ((CompoundButton) a.findViewById(R.id.tbtn_profit_open)).setChecked(true);
        click(a, R.id.btn_profit_calc);
        Ui.waitFor(() -> toast().equals("기간내 매출이 없습니다."));
        pickDate(a, R.id.btn_date1, E);
        pickDate(a, R.id.btn_date2, T);
        pick(a, R.id.txt_cust_name, "J08가" + s);
        AdapterView<?> l = a.findViewById(R.id.list_main);
        // C1 from E to T shows five rows.
        Ui.waitFor(() -> l.getCount() == 5);
        click(a, R.id.btn_profit_calc);
        Ui.waitFor(() -> toast().equals("원가 계산이 완료되었습니다."));
        click(a, R.id.btn_query);
        // Cost 7,300 = 15 × 300 for P1 plus 4 × 700 for P2; sales 11,500; profit 11,500 − 7,300 =
        // 4,200.
        Ui.waitFor(() -> ((TextView) a.findViewById(R.id.lbl_cost)).getText().toString().equals("7,300"));
        assertEquals("11,500", ((TextView) a.findViewById(R.id.lbl_sale)).getText().toString());
        assertEquals("4,200", ((TextView) a.findViewById(R.id.lbl_prft)).getText().toString());
        // A further P1 2×500 sale today, added after the cost calculation.
        line(1, T, c1, "-1", p1, n1, 2, 500, "1");
        click(a, R.id.btn_query);
        Ui.waitFor(() -> l.getAdapter().getCount() == 5 && rows(l).contains(" 12 "));
        // P1's row now shows quantity 12 = 10 + 2, 3,000 = 12 × 250 and 6,000 = 12 × 500.
        assertTrue(rows(l), rows(l).contains(" 12 250 3,000 500 6,000 "));
    }

    // ---- helpers ----

    /** Clicks the main menu's icon, then the sub-menu's button; answers the screen it opens. */
    Activity open(String icon, int button) {
        // Clicks every grid item whose text equals icon; button 0 returns the sub-menu screen
        // itself.
        GridView g = main.findViewById(R.id.grid_main);
        for (int i = 0; i < g.getCount(); i++)
            if (icon.equals(((ImageAdapter.MainActItem) g.getItemAtPosition(i)).text)) g.performItemClick(null, i, 0);
        Activity sub = Session.start(Session.next(main));
        if (button == 0) return sub;
        sub.findViewById(button).performClick();
        return Session.start(Session.next(sub));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Ui.waitFor(() -> true);
    }

    /** Through the date button's picker. */
    static void pickDate(Activity a, int button, String ymd) {
        a.findViewById(button).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date must be yyyy-MM-dd; the picker's month is zero-based, so "2001-02-03" becomes
        // updateDate(2001, 1, 3).
        d.updateDate(Integer.parseInt(ymd.substring(0, 4)), Integer.parseInt(ymd.substring(5, 7)) - 1, Integer.parseInt(ymd.substring(8)));
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
        // The button must then show the chosen date in the same form.
        assertEquals(ymd, ((TextView) a.findViewById(button)).getText().toString());
    }

    /** Types a name and presses enter: the find screen (CustFindAct/ProdFindAct) opens, its only row is chosen, its answer returns. */
    static void pick(Activity a, int edit, String name) {
        EditText e = a.findViewById(edit);
        e.setText(name);
        // Pressing done on the name field is what starts the find screen.
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent find = Session.next(a);
        Activity f = Session.start(find);
        AdapterView<?> l = f.findViewById(R.id.list_main);
        // The find screen must list exactly one match, which the run's suffix in each name
        // provides.
        Ui.waitFor(() -> l.getCount() == 1);
        l.performItemClick(null, 0, 0);
        // The find screen's result is handed back to the caller by hand, as its result code and
        // intent.
        shadowOf(a).receiveResult(find, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
    }

    /** The rows a list shows, one a line. */
    static String rows(AdapterView<?> l) {
        StringBuilder sb = new StringBuilder();
        // Each row is rendered afresh with getView and flattened by texts, giving one line per row
        // ending in '\n'.
        for (int i = 0; i < l.getCount(); i++) sb.append(texts(l.getAdapter().getView(i, null, (ViewGroup) l))).append('\n');
        return sb.toString();
    }

    static String texts(View v) {
        // A TextView gives its text and a space; a ViewGroup gives its children's texts depth
        // first; any other view gives nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        String t = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) t += texts(((ViewGroup) v).getChildAt(i));
        return t;
    }

    /** A paired Woosim printer for the printer_kind setting, Bluetooth on; answers the socket that carries the bytes. */
    static BluetoothSocket printer() throws Exception {
        // Bluetooth permissions are granted and printer_kind is set before the screen reads them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("printer_kind", "woosim").commit();
        BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
        shadowOf(ad).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice dev = ad.getRemoteDevice("00:15:83:00:00:01");
        shadowOf(dev).setName("WOOSIM WSP-R240");
        shadowOf(ad).setBondedDevices(Collections.singleton(dev));
        // The screen's printout is read later from this socket's output sink in printed.
        return dev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** Waits until the screen's printer connected and said so. */
    static void ready(BluetoothSocket printer) throws Exception {
        // Connected is not enough: the short sleep and the idle pass let the screen act on the
        // connection first.
        Ui.waitFor(printer::isConnected);
        Thread.sleep(100);
        Ui.waitFor(() -> true);
    }

    /** Reads the printer's bytes (EUC-KR text among commands) until every wanted pattern came. */
    static void printed(BluetoothSocket printer, String... want) {
        InputStream in = shadowOf(printer).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Each pass moves whatever bytes are available into out and decodes all of them as
            // EUC-KR; it succeeds only once every pattern is found.
            Ui.waitFor(() -> {
                try {
                    while (in.available() > 0) out.write(in.read());
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                for (String w : want) if (!Pattern.compile(w).matcher(out.toString(Charset.forName("EUC-KR"))).find()) return false;
                return true;
            });
        } catch (AssertionError e) {
            // On failure the message holds all the text that arrived and the latest toast.
            throw new AssertionError(out.toString(Charset.forName("EUC-KR")) + "\n" + toast(), e);
        }
        // the printer takes the rest as well, so a long printout doesn't hold up the app's next background tasks
        Thread drain = new Thread(() -> {
            try {
                while (in.read() >= 0) { }
            } catch (IOException e) { }
        });
        // A daemon thread, so the endless drain does not keep the test JVM alive.
        drain.setDaemon(true);
        drain.start();
    }

    /** The receivers the screen has registered. */
    static long scanners(Activity a) {
        // Counts the application's registered receivers whose class is declared inside the
        // activity's own class.
        return shadowOf(a.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getEnclosingClass() == a.getClass()).count();
    }

    /** Presses the positive button of the dialog on top. */
    static void ok() {
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so callers can compare it without a
        // null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
