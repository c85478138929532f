/*
 * Exercises the card screens with the outside payment apps played by the test. kscic() answers the
 * intent a screen started for a result with a map that echoes the request and adds an approval;
 * bixolon() starts the result screen the app's manifest routes a return URI to; kis2000() supplies
 * the Bluetooth socket whose output printed() reads back as a slip. behindLicence() puts the app
 * in the state a passed terminal-licence check leaves, and tests then switch between the
 * ksnet_btic0 and spp-r215 kinds through the card_device_kind preference, paying, issuing cash
 * receipts, printing and cancelling. Results are checked in the request fields sent, in the
 * back-end tables receive and vanoutdata through WebUtil SQL, and in the local approval_list
 * through approvals(). Three static fields carry state between helpers: seq feeds auth(), midx
 * holds the slip slip() made last, and sent holds the request kscic() answered last.
 */
package co.briberix.pockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import co.briberix.pockets.adt.SaleList1Adt;
import co.briberix.pockets.card.KscicCardPaymentAct;
import co.briberix.pockets.db.DBInfo;
import co.briberix.pockets.db.DBManager;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The card jobs behind the terminal licence; the card companies' apps (KSCIC, Bixolon) are played here. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    /**
     * Starts from the clock cut to eight digits and multiplied by 100, so approval numbers differ
     * between runs; a clock reading ending in 23456789 gives 2345678900, and the first auth()
     * returns 2345678901.
     */
    static long seq = System.currentTimeMillis() % 100000000 * 100;
    /**
     * Set by slip() and read by the SQL checks that filter by dealidx, so it names the slip
     * created last.
     */
    static String midx;
    /**
     * Replaced on each kscic() call and never touched by bixolon(), so tests read it right after
     * the payment whose request they check.
     */
    static HashMap<String, String> sent;

    /** A slip's receipt paid on the KSCIC terminal (after backing out of its app once), another on the Bixolon one;
     *  each is booked with its approval number, on the back-end's VAN tables and in the local approval history. */
    @Test
    public void receiptsPaidOnTheTerminalThroughBothApps() throws Exception {
        String k = auth(), b = auth();
        Activity sale = terminalReceipts(behindLicence("ksnet_btic0"), "J31상품", k, b, true);
        // sent still holds the 11,000 request, the last one kscic() answered; TaxAmount 1,000 is
        // 11,000 / 11, and amounts are zero-padded to twelve digits.
        assertEquals("0200 DPT0J07B01 000000011000 000000001000 1208147521", sent.get("TelegramType") + " " + sent.get("DPTID")
                + " " + sent.get("TotalAmount") + " " + sent.get("TaxAmount") + " " + sent.get("BIZNO"));
        // Both receipts are booked on the slip as dealtype 1 with subcode 04 and their approval
        // numbers in remarks; the first carries a comma after its number, the second does not.
        assertEquals("[{\"dealtype\":\"1\",\"amount\":\"11000\",\"subcode\":\"04\",\"remarks\":\"" + k + ",\"},"
                + "{\"dealtype\":\"1\",\"amount\":\"5500\",\"subcode\":\"04\",\"remarks\":\"" + b + "\"}]",
                WebUtil.getJSArraySQL("SELECT dealtype, amount, subcode, remarks FROM receive WHERE dealidx=" + midx).toString());
        // Each approval has a vanoutdata row, joined to its vanindata row through agreeweek, that
        // names this slip and the receipt's amount.
        assertEquals("[{\"dealidx\":\"" + midx + "\",\"price\":\"11000\"},{\"dealidx\":\"" + midx + "\",\"price\":\"5500\"}]",
                WebUtil.getJSArraySQL("SELECT o.dealidx, price FROM vanoutdata o JOIN vanindata i ON i.code=o.agreeweek"
                        + " WHERE o.agreeno IN ('" + k + "','" + b + "') ORDER BY i.code").toString());
        assertEquals("신용카드결제 " + k + " 11000 |신용카드결제 " + b + " 5500 |", approvals());
        // the slip's receipt, printed by the Bixolon app, lists both card payments
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sale.findViewById(R.id.btn_print).performClick();
        Ui.waitFor(() -> "정말 영수증을 인쇄하시겠습니까?".equals(Ui.dialogText()));
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The print request leaves its receipt text as the data string of the intent started next.
        String receipt = Session.next(sale).getDataString();
        // The card number shows with its middle digits masked, and the full number appears nowhere
        // in the receipt.
        assertTrue(receipt, receipt.contains("승인번호: " + k) && receipt.contains("승인번호: " + b)
                && receipt.contains("카드번호: 94101234****5678") && !receipt.contains("9410123456785678"));

        // a card receipt entered by hand (외부), edited once the device takes cards by terminal only: saved, not charged again
        Activity list = receipts(sale);
        list.findViewById(R.id.btn_add).performClick();
        Activity add = Session.start(Session.next(list));
        Ui.waitFor(() -> ((EditText) add.findViewById(R.id.txt_amt)).length() > 0);
        ((Spinner) add.findViewById(R.id.spin_recv_type)).setSelection(1);
        Ui.waitFor(() -> Ui.dialog() != null);
        // Answering no to the terminal question keeps this receipt off the terminal.
        Ui.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        RecvCardJobsTest.save(list, add, -1, "1000", null);
        // From here card receipts go by terminal only; the edit below must still save without
        // starting a terminal app.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_use_card_device_only", true).commit();
        ListView rows = list.findViewById(R.id.list_main);
        // Three receipts are listed, the two terminal ones and the one just entered, which sits at
        // position 2.
        Ui.waitFor(() -> rows.getCount() == 3);
        rows.performItemClick(null, 2, 2);
        Activity edit = Session.start(Session.next(list));
        RecvCardJobsTest.save(list, edit, -1, "2000", null);
        // No screen was started from the edit, so nothing went to a terminal.
        assertNull(shadowOf(edit).getNextStartedActivity());
        // amount<5500 singles out the hand-entered receipt from the 11,000 and 5,500 ones: it now
        // holds 2,000 with empty remarks.
        assertEquals("[{\"amount\":\"2000\",\"remarks\":\"\"}]", WebUtil.getJSArraySQL("SELECT amount, remarks FROM receive WHERE dealidx="
                + midx + " AND amount<5500").toString());
    }

    /** Deleting a receipt paid on the terminal first cancels its approval there (Bixolon, then KSCIC), then deletes it;
     *  the Bixolon card company is registered once. */
    @Test
    public void deletingATerminalReceiptCancelsItsApproval() throws Exception {
        // k and b approve the two receipts; kc and bc are the approvals the played apps give their
        // cancels.
        String k = auth(), b = auth(), kc = auth(), bc = auth();
        Activity sale = terminalReceipts(behindLicence("ksnet_btic0"), "J32상품", k, b, false);
        Activity list = receipts(sale);
        // Row 1 is the 5,500 receipt approved through bixolon(); deleting it opens that approval's
        // result screen, which shows b.
        delete(list, 1);
        Activity w = Session.start(Session.next(list));
        assertTrue("the list closes while the app cancels", list.isFinishing());
        assertTrue(Ui.screen(w).contains(b));
        w.findViewById(R.id.approval_result_cancel).performClick();
        // The cancel goes out as a URI whose query is JSON, carrying the original approval number,
        // the payment day and the amount.
        JSONObject req = new JSONObject(Session.next(w).getData().getQuery()).getJSONObject("Contents.paymentCreditCancel");
        assertEquals(b + " 250105 5500", req.getString("Attributes.approvalNo") + " " + req.getString("Attributes.dateOfPayment")
                + " " + req.getString("Attributes.amount"));
        // The played answer to the cancel, with bc as its approval number; the result screen then
        // closes itself.
        Activity done = bixolon("only_payment_cancel_result", "0430", "O", bc, "5500");
        Ui.waitFor(done::isFinishing);

        pref("card_device_kind", "none");   // with no terminal set the approval can't be cancelled: told so, the receipt stays
        Activity none = receipts(sale);
        delete(none, 0);
        Ui.waitFor(() -> "카드 단말기 설정을 확인해주세요.".equals(Ui.dialogText()));
        // No screen was started, so the receipt is left in place.
        assertNull(shadowOf(none).getNextStartedActivity());
        Ui.dialog().dismiss();
        pref("card_device_kind", "ksnet_btic0");
        Activity list2 = receipts(sale);
        ListView rows = list2.findViewById(R.id.list_main);
        // Only the 11,000 receipt is left.
        Ui.waitFor(() -> rows.getCount() == 1);
        delete(list2, 0);
        Activity c = Session.start(Session.next(list2));
        kscic(c, Activity.RESULT_OK, kc);
        // The cancel request kscic() answered names the original approval k and the full 11,000.
        assertEquals("0420 " + k + " 000000011000", sent.get("TelegramType") + " " + sent.get("AuthNum") + " " + sent.get("TotalAmount"));
        Ui.waitFor(c::isFinishing);
        // c's result goes back to the reopened list, after which the receipt is gone and the list
        // empties.
        back(list2, c);
        Ui.waitFor(() -> rows.getCount() == 0);
        // getJSArraySQL answers null when the query finds no rows, so no receipt remains on the
        // slip.
        assertNull(WebUtil.getJSArraySQL("SELECT nidx FROM receive WHERE dealidx=" + midx));
        assertEquals(2, WebUtil.getJSArraySQL("SELECT tradeno FROM vanoutdata WHERE agreeno IN ('" + kc + "','" + bc + "')").length());
        // Both played answers name the same card company, yet the credit_card table gains only one
        // row for it.
        assertEquals("the card company is added once", 1, WebUtil.getJSArraySQL("SELECT nidx FROM credit_card WHERE name='J7B카드'").length());
        // The payments stay in the local history and a cancel row is appended for each, oldest
        // first.
        assertEquals("신용카드결제 " + k + " 11000 |신용카드결제 " + b + " 5500 |신용카드취소 " + bc + " 5500 " + bc + "|신용카드취소 "
                + kc + " 11000 " + k + "|", approvals());
    }

    /** 카드결제 on its own: on the KSCIC terminal with the slip printed on the KIS-2000, then on the Bixolon one. */
    @Test
    public void cardPaymentOnItsOwnWithTheSlipPrinted() throws Exception {
        MainAct main = behindLicence("ksnet_btic0");
        pref("ksnet_printer", "kis2000"); // the card receipt printer, picked in Setting
        BluetoothSocket printer = kis2000();
        String k = auth(), b = auth();
        // 27,500 including VAT gives a tax of 2,500 (27,500 / 11), zero-padded like every amount
        // in the request.
        Activity res = ksPay(cardMain(main), "27500", k);
        assertEquals("000000027500 000000002500 00", sent.get("TotalAmount") + " " + sent.get("TaxAmount") + " " + sent.get("PayType"));
        assertTrue(Ui.screen(res).contains(k + "\n27,500원"));
        res.findViewById(R.id.approval_result_print).performClick();
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Bytes are read off the socket until the customer copy's marker arrives.
        String slip = printed(printer, "(고객용)");
        // Supply 25,000 plus VAT 2,500 makes the total of 27,500.
        for (String s : new String[] { "CREDIT CARD SLIP", "구    분: 신용카드결제\n", "카드번호: 94101234****5678", "승인번호: " + k,
                "합계:     27,500", "공급가액:                25,000", "부 가 세:                 2,500", "5만원이하 무서명", "공 급 자: 제이상회" })
            assertTrue(s, slip.contains(s));

        // The same main menu now pays through the app bixolon() plays.
        pref("card_device_kind", "spp-r215");
        Activity card = cardMain(main);
        card.findViewById(R.id.main_button_payment).performClick();
        Activity pay = Session.start(Session.next(card));
        // Next with no amount is refused with a toast.
        pay.findViewById(R.id.card_payment_btn_next).performClick();
        assertEquals("금액을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.card_payment_edittext_sum)).setText("33000");
        pay.findViewById(R.id.card_payment_btn_next).performClick();
        JSONObject req = new JSONObject(Session.next(pay).getData().getQuery());
        assertEquals("only_payment_result://", req.getJSONObject("Contents.resultContents").getString("Attributes.resultForUTI"));
        JSONObject credit = req.getJSONObject("Contents.paymentCredit");
        assertEquals("DPT0J07B01 33000 3000", credit.getString("Attributes.terminalID") + " " + credit.getString("Attributes.amount")
                + " " + credit.getString("Attributes.VAT"));
        // The printer address is the one paired in behindLicence().
        assertEquals("00:11:22:33:44:55", req.getJSONObject("Contents.config").getString("Attributes.printerMacAddress"));
        res = bixolon("only_payment_result", "0210", "O", b, "33000");
        assertTrue(Ui.screen(res).contains(b + "\n33,000원"));
        // Waits until the approval is stored locally before the history is compared.
        Ui.waitFor(() -> approvals().contains(b));
        assertEquals("신용카드결제 " + k + " 27500 |신용카드결제 " + b + " 33000 |", approvals());
        assertEquals(2, WebUtil.getJSArraySQL("SELECT tradeno FROM vanoutdata WHERE agreeno IN ('" + k + "','" + b + "')").length());
        res.findViewById(R.id.approval_result_print).performClick();
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The purchasing company printed is the one the played answer named.
        assertTrue(Session.next(res).getDataString().contains("매 입 사: J7B카드"));
    }

    /** Cash receipts, one for a phone number on the KSCIC terminal, one for a business on the Bixolon one. */
    @Test
    public void cashReceiptsIssuedThroughBothApps() throws Exception {
        MainAct main = behindLicence("ksnet_btic0");
        String k = auth(), b = auth();
        Activity card = cardMain(main);
        card.findViewById(R.id.main_button_cash_receipt_issue).performClick();
        Activity cash = Session.start(Session.next(card));
        ((EditText) cash.findViewById(R.id.etxt_sum)).setText("5500");
        ((EditText) cash.findViewById(R.id.etxt_user_number)).setText("01012345678");
        cash.findViewById(R.id.btn_approval).performClick();
        // Answered with k; the request's fields are then in sent.
        kscic(cash, Activity.RESULT_OK, k);
        // A phone-number receipt goes out with PosEntry K and PayType 00; 5,500 carries 500 of tax
        // and no tax-free part.
        assertEquals("DPT0J07B01 K 00 01012345678 000000005500 000000000500 000000000000", sent.get("DPTID") + " " + sent.get("PosEntry")
                + " " + sent.get("PayType") + " " + sent.get("ReceiptNo") + " " + sent.get("TotalAmount") + " " + sent.get("TaxAmount") + " " + sent.get("FreeAmount"));
        assertTrue(Ui.screen(Session.start(Session.next(cash))).contains(k + "\n5,500원"));
        card = cardMain(main);   // 사업자 (지출증빙) goes out as its own receipt type
        card.findViewById(R.id.main_button_cash_receipt_issue).performClick();
        cash = Session.start(Session.next(card));
        ((EditText) cash.findViewById(R.id.etxt_sum)).setText("1100");
        cash.findViewById(R.id.rbtn_licensee).performClick();
        ((EditText) cash.findViewById(R.id.etxt_user_number)).setText("1208147521");
        cash.findViewById(R.id.btn_approval).performClick();
        // With the business option, PayType becomes 01; this request is only inspected and never
        // answered, so it leaves no approval.
        assertEquals("01", new String(((HashMap<String, byte[]>) Session.next(cash).getSerializableExtra("AdminInfo_Hash")).get("PayType")));

        pref("card_device_kind", "spp-r215");
        card = cardMain(main);
        card.findViewById(R.id.main_button_cash_receipt_issue).performClick();
        cash = Session.start(Session.next(card));
        cash.findViewById(R.id.btn_approval).performClick();
        // Approval without an amount is refused with a toast on this terminal kind too.
        assertEquals("금액을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        ((EditText) cash.findViewById(R.id.etxt_sum)).setText("7700");
        cash.findViewById(R.id.rbtn_licensee).performClick();
        ((EditText) cash.findViewById(R.id.etxt_user_number)).setText("1208147521");
        cash.findViewById(R.id.btn_approval).performClick();
        JSONObject req = new JSONObject(Session.next(cash).getData().getQuery()).getJSONObject("Contents.paymentCash");
        // 7,700 goes out with a VAT of 700 and isBusiness YES for the business number.
        assertEquals("1208147521 YES 7700 700", req.getString("Attributes.identityInfo") + " " + req.getString("Attributes.isBusiness")
                + " " + req.getString("Attributes.amount") + " " + req.getString("Attributes.VAT"));
        assertTrue(Ui.screen(bixolon("cash_card_result", "0210", "O", b, "7700")).contains(b + "\n7,700원"));
        // Only the two answered receipts are in the local history.
        assertEquals("현금영수증발행 " + k + " 5500 |현금영수증발행 " + b + " 7700 |", approvals());
    }

    /** The approval history, newest first; an old approval reprinted (Bluetooth turned on when asked), then cancelled
     *  (the terminal app once unready). */
    @Test
    public void approvalHistoryReprintsAndCancels() throws Exception {
        MainAct main = behindLicence("ksnet_btic0");
        pref("ksnet_printer", "kis2000");
        BluetoothSocket printer = kis2000();
        String a1 = auth(), a2 = auth(), c = auth();
        Activity card = cardMain(main);
        ksPay(card, "11000", a1);
        ksPay(card, "44000", a2);
        card.findViewById(R.id.main_button_list).performClick();
        Activity hist = Session.start(Session.next(card));
        ListView lv = hist.findViewById(R.id.list_main);
        assertEquals(2, lv.getCount());
        // The history lists newest first, so position 1 is the older 11,000 approval.
        lv.performItemClick(null, 1, 1);
        Activity res = Session.start(Session.next(hist));
        assertTrue(Ui.screen(res).contains(a1 + "\n11,000원"));
        // With Bluetooth off, print asks to turn it on; the adapter is switched on and RESULT_OK
        // for that request is handed back before the print question is answered.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        res.findViewById(R.id.approval_result_print).performClick();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // the user turns Bluetooth on when asked
        shadowOf(res).receiveResult(Session.next(res), Activity.RESULT_OK, null);
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String slip = printed(printer, "(고객용)");
        assertTrue(slip, slip.contains("구    분: 신용카드결제재발행") && slip.contains("승인번호: " + a1) && slip.contains("합계:     11,000"));

        res.findViewById(R.id.approval_result_cancel).performClick();
        // Result code 1 is Activity.RESULT_FIRST_USER, neither OK nor cancelled: the screen shows
        // the download toast, and cancel is pressed again.
        kscic(res, 1, c);
        assertEquals("케이스체크IC 에서 가맹점 다운로드 후 사용하시기 바랍니다", ShadowToast.getTextOfLatestToast());
        res.findViewById(R.id.approval_result_cancel).performClick();
        kscic(res, Activity.RESULT_OK, c);
        assertEquals("0420 DPT0J07B01 " + a1 + " 000000011000", sent.get("TelegramType") + " " + sent.get("DPTID") + " "
                + sent.get("AuthNum") + " " + sent.get("TotalAmount"));
        Activity done = Session.start(Session.next(res));
        // The cancel's result screen shows the amount without a thousands separator.
        assertTrue(Ui.screen(done).contains(c + "\n11000원"));
        Ui.waitFor(() -> approvals().contains("취소"));
        card.findViewById(R.id.main_button_list).performClick();
        ListView lv2 = Session.start(Session.next(card)).findViewById(R.id.list_main);
        // The cancel is the newest entry, so it heads the list, which is now three long.
        assertEquals("신용카드취소", ((HashMap<?, ?>) lv2.getItemAtPosition(0)).get(DBInfo.APPROVAL_LIST_TRADE_TYPE));
        assertEquals(3, lv2.getCount());
        assertEquals("신용카드결제 " + a1 + " 11000 |신용카드결제 " + a2 + " 44000 |신용카드취소 " + c + " 11000 " + a1 + "|", approvals());
        // The cancel's approval is booked once on the back end.
        assertEquals(1, WebUtil.getJSArraySQL("SELECT tradeno FROM vanoutdata WHERE agreeno='" + c + "'").length());
    }

    /** Starts behind the card-terminal licence check, in the state a passed check leaves the app: what CardDeviceIdRegistAct
     *  stores once the VAN accepted the terminal, the terminal switched on and its kind picked, a registered (not demo) user
     *  as Intro1Act leaves it on ret=2. Nothing else is bypassed. The Bixolon payment app is installed on the device; the
     *  bonded SPP-R215 is picked as the printer in Setting, which keeps its address. */
    static MainAct behindLicence(String kind) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("card_device_id", "DPT0J07B01").putString("business_registration_number", "1208147521")
                .putString("business_registration_Name", "제이상회").putString("business_registration_Ceo", "김대표")
                .putString("business_registration_Address", "서울").putString("business_registration_Tel", "02-555-0100")
                .putBoolean("business_registration_set2", true).putBoolean("is_use_card_device", true)
                .putString("card_device_kind", kind).commit();
        ((MyApp) RuntimeEnvironment.getApplication()).setDemoUser(false);
        // A MAIN/LAUNCHER filter is added to the payment app's activity, so queries for that
        // package's launchable activities resolve it.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName bx = new ComponentName("com.bixolon.icpayksn", "com.bixolon.icpayksn.MainActivity");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(bx);
        pm.addIntentFilterForActivity(bx, f);
        MainAct main = Session.login();
        // Bluetooth is on before pairing; entry 3 of printer_kind is then chosen in Setting, and
        // the pairing's address is the one later requests carry.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SettingJobsTest.pair("SPP-R215", "00:11:22:33:44:55");
        SettingJobsTest.choose(SettingJobsTest.open(main), "printer_kind", 3);
        // Waits until the main menu shows the 카드결제 icon.
        Ui.waitFor(() -> RecvCardJobsTest.find(main, "카드결제") >= 0);
        return main;
    }

    static void pref(String key, String value) {
        // commit() writes synchronously, so a screen started right after reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    static String auth() {
        // Pre-increments, so each call in a run gives a new number and none repeats the start
        // value.
        return String.valueOf(++seq);
    }

    static Activity cardMain(MainAct main) {
        return Session.start(Session.next(RecvCardJobsTest.tapIcon(main, "카드결제")));
    }

    /** A new sale slip of 11,000 (VAT incl.), opened as the user does (매출조회, its slips, tap it). */
    static Activity slip(MainAct main, String name) {
        // The sale is inserted through sql_sale_ins.php and its id parsed out after "midx="; the
        // same value goes into the static midx for the SQL checks.
        String m = midx = WebUtil.parseData(WebUtil.getSqlFunc("sql_sale_ins.php", new String[] { "1", DateTimeUtil.getToDay(), "2",
                "1", "1", "-1", "3", name, "", "1", "10000", "10000", "1000", "0", "11000", "1" }), "midx=");
        Activity sub = Session.start(Session.next(RecvCardJobsTest.tapIcon(main, "매출조회")));
        sub.findViewById(R.id.btn_query1).performClick();
        Activity slips = Session.start(Session.next(sub));
        slips.findViewById(R.id.btn_query).performClick();
        ListView lv = slips.findViewById(R.id.list_main);
        // A one-element array holds the index because the lambda can only read effectively final
        // locals; when the loop returns true, p[0] is the slip's row, otherwise the wait tries
        // again.
        int[] p = { 0 };
        Ui.waitFor(() -> {
            for (p[0] = 0; p[0] < lv.getAdapter().getCount(); p[0]++)
                if (((SaleList1Adt.SaleList1Item) lv.getAdapter().getItem(p[0])).code.equals(m)) return true;
            return false;
        });
        lv.performItemClick(null, p[0], p[0]);
        // Tapping a slip asks a question before opening it; yes opens the sale screen.
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity sale = Session.start(Session.next(slips));
        // The sale screen is returned once its list shows lines.
        Ui.waitFor(() -> ((ListView) sale.findViewById(R.id.list_main)).getCount() > 0);
        return sale;
    }

    /** A new slip with two receipts by card on the terminal: 11,000 on KSCIC (after backing out of its app once, if asked),
     *  then 5,500 on Bixolon; its screen. */
    static Activity terminalReceipts(MainAct main, String name, String k, String b, boolean backOut) throws Exception {
        Activity sale = slip(main, name);
        Activity list = receipts(sale);
        // The first entry screen is taken from what the receipts list starts on opening, so no add
        // button is pressed for it.
        byTerminal(list, Session.start(Session.next(list)), "11000", k, backOut);
        // The kind is switched before the list is opened again and stays spp-r215 after return;
        // callers that need the other kind set it back.
        pref("card_device_kind", "spp-r215");
        list = receipts(sale);
        list.findViewById(R.id.btn_add).performClick();
        byTerminal(list, Session.start(Session.next(list)), "5500", b, false);
        return sale;
    }

    /** The slip's receipts (입금). */
    static Activity receipts(Activity sale) {
        sale.findViewById(R.id.btn_pay).performClick();
        return Session.start(Session.next(sale));
    }

    /** On the receipt entry: card on the terminal ("내부"), amount, save; plays the terminal's app approving it (KSCIC: after
     *  one back-out if asked). */
    static void byTerminal(Activity list, Activity edit, String amt, String auth, boolean backOut) throws Exception {
        // The amount field is filled when the screen loads; waiting for that keeps the test from
        // typing before loading ends.
        Ui.waitFor(() -> ((EditText) edit.findViewById(R.id.txt_amt)).length() > 0);
        ((Spinner) edit.findViewById(R.id.spin_recv_type)).setSelection(1);
        Ui.waitFor(() -> Ui.dialog() != null);
        // Each question raised by choosing card is answered yes until no dialog is left.
        while (Ui.dialog() != null) {
            Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Ui.waitFor(() -> true);
        }
        ((EditText) edit.findViewById(R.id.txt_amt)).setText(amt);
        edit.findViewById(R.id.btn_save).performClick();
        Activity pay = Session.start(Session.next(edit));
        pay.findViewById(R.id.card_payment_btn_next).performClick();
        // The pay screen's class tells which app it calls: the kscic path answers a request
        // started for a result, the other path answers through a return URI.
        if (pay instanceof KscicCardPaymentAct) {
            if (backOut) {
                // A cancelled answer carries no data; the screen shows its failure toast, and next
                // is pressed again.
                kscic(pay, Activity.RESULT_CANCELED, auth);
                assertEquals("앱 호출 실패", ShadowToast.getTextOfLatestToast());
                pay.findViewById(R.id.card_payment_btn_next).performClick();
            }
            kscic(pay, Activity.RESULT_OK, auth);
            Ui.waitFor(pay::isFinishing);
            // pay's result goes to the entry screen, which then finishes.
            back(edit, pay);
            Ui.waitFor(edit::isFinishing);
        } else {
            JSONObject req = new JSONObject(Session.next(pay).getData().getQuery());
            assertEquals("payment_result://", req.getJSONObject("Contents.resultContents").getString("Attributes.resultForUTI"));
            assertEquals(amt, req.getJSONObject("Contents.paymentCredit").getString("Attributes.amount"));
            Activity res = bixolon("payment_result", "0210", "O", auth, amt);
            Ui.waitFor(res::isFinishing);
            assertEquals(RecvEditAct.class.getName(), Session.next(res).getComponent().getClassName());
        }
        // On either path, the entry screen's result then goes back to the receipts list.
        back(list, edit);
    }

    /** Long-press "삭제" on a row of the receipts, and yes. */
    static void delete(Activity list, int pos) {
        ListView rows = list.findViewById(R.id.list_main);
        // Waits until the row exists, then calls the context-menu handler with item 1 and menu
        // info for position pos, as a long press and a pick from its menu would.
        Ui.waitFor(() -> rows.getCount() > pos);
        list.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, pos, pos);
            }
        });
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Hands the finished screen's result to the one that started it, as Android would. */
    static void back(Activity to, Activity from) {
        // Unlike BaseInfoJobsTest.back, this does not wait for from to finish.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Ui.waitFor(() -> true);
    }

    /** CardMainAct's 카드결제 on the KSCIC terminal: amount, approval by the played app; the result screen it opens. */
    static Activity ksPay(Activity card, String amt, String auth) {
        card.findViewById(R.id.main_button_payment).performClick();
        Activity pay = Session.start(Session.next(card));
        ((EditText) pay.findViewById(R.id.card_payment_edittext_sum)).setText(amt);
        pay.findViewById(R.id.card_payment_btn_next).performClick();
        kscic(pay, Activity.RESULT_OK, auth);
        return Session.start(Session.next(pay));
    }

    /** Plays the KSCIC app: takes the request the screen started for a result (kept in sent) and answers it with the
     *  result code; its answer echoes the request and adds the approval (auth) and the card. */
    @SuppressWarnings("unchecked")
    static void kscic(Activity a, int code, String auth) {
        Intent req = Session.next(a);
        // The request must have been started for a result with request code 0.
        assertEquals(0, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertEquals("ksnet.kscic.PaymentDlg", req.getComponent().getClassName());
        sent = new HashMap<>();
        ((HashMap<String, byte[]>) req.getSerializableExtra("AdminInfo_Hash")).forEach((key, v) -> sent.put(key, new String(v)));
        // The answer starts as a copy of the request; two amounts and the pay type are copied
        // under the answer's key names, then the approval, card and company fields are added.
        HashMap<String, String> res = new HashMap<>(sent);
        res.put("Total_amt", sent.get("TotalAmount"));
        res.put("Tax", sent.get("TaxAmount"));
        res.put("Gubun", sent.get("PayType"));
        res.put("AuthNum", auth);
        res.put("Authdate", "250105103000");
        res.put("CardNo", "9410123456785678");
        res.put("CardName", "KB국민");
        res.put("IssueCode", "04");
        res.put("PurchaseName", "KB카드");
        res.put("FranchiseID", "00912345");
        // RESULT_CANCELED goes back with no data; any other code, RESULT_OK or the 1 used for an
        // unready app, carries the map as the result extra.
        shadowOf(a).receiveResult(req, code, code == Activity.RESULT_CANCELED ? null : new Intent().putExtra("result", res));
        Ui.waitFor(() -> true);
    }

    /** Plays the Bixolon app's answer: opens the screen the manifest gives its return URL (scheme://?json, fields by ';'). */
    static Activity bixolon(String scheme, String type, String status, String auth, String amt) throws Exception {
        String[] f = new String[26];
        // Twenty-six fields, all empty except the ones set below, so the joined string always has
        // 25 semicolons.
        Arrays.fill(f, "");
        f[0] = "C1"; f[2] = type; f[7] = status; f[8] = "0000"; f[10] = "250105103000"; f[12] = "정상승인"; f[14] = auth;
        f[16] = "00912345"; f[17] = "KB국민"; f[18] = "국민카드"; f[19] = "04"; f[20] = "J7B카드"; f[22] = amt; f[23] = "00";
        f[24] = "9410123456785678"; f[25] = "-";
        // The fields ride in one JSON attribute inside Contents.resultContents, and the whole
        // object becomes the URI's query.
        String json = new JSONObject().put("Contents.resultContents",
                new JSONObject().put("Attributes.resultOfResponseInPayment", String.join(";", f))).toString();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://?" + json));
        // resolveActivity finds the activity whose manifest filter takes the scheme; setting its
        // class makes the intent explicit for Session.start.
        ActivityInfo ai = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo;
        return Session.start(i.setClassName(ai.packageName, ai.name));
    }

    /** A paired KIS-2000 printer; Robolectric gives every device the same RFCOMM socket, whose output the test reads. */
    static BluetoothSocket kis2000() throws Exception {
        // Both Bluetooth permissions are granted so the app may list bonded devices and connect to
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(d).setName("KIS2000");
        // The printer is the only bonded device.
        shadowOf(adapter).setBondedDevices(Set.of(d));
        shadowOf(adapter).setEnabled(true);
        // The socket made here is the one printed() reads, since every device gets the same
        // socket.
        return d.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** What reached the printer (EUC-KR), read while it prints until end shows. */
    static String printed(BluetoothSocket s, String end) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = shadowOf(s).getOutputStreamSink();
        Ui.waitFor(() -> {
            // Bytes are read one at a time while any are available, and kept across retries, so a
            // slip arriving in parts is joined.
            try {
                while (in.available() > 0) out.write(in.read());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            // The check decodes everything read so far; the full slip is decoded once more after
            // the marker shows.
            return new String(out.toByteArray(), Charset.forName("EUC-KR")).contains(end);
        });
        return new String(out.toByteArray(), Charset.forName("EUC-KR"));
    }

    /** The local approval history (approval_list): type, number, sum and cancel mark of each, oldest first. */
    static String approvals() {
        // Opens the app's own SQLite database through DBManager with the app's name and version,
        // and closes it after reading.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication(), DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
        db.open();
        Cursor c = db.selectQuery("SELECT trade_type, auth_number, auth_sum, cancel_flag FROM approval_list ORDER BY code");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext())
            sb.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(' ')
                    .append(c.getString(3)).append('|');
        db.close();
        return sb.toString();
    }
}
