/*
 * Drives the app's sign-in and main menu under Robolectric. Company login on Login1Act leads to
 * Login2Act, and employee login there leads to MainAct; each test checks the toasts, dialogs,
 * MyApp values, preferences and started intents along the way. The helpers chain together: main()
 * runs both logins and waits out the card-terminal check, icons() and tap() read and click the
 * main grid, ok() confirms the current dialog and drains the looper, scan() feeds bytes into a
 * shadowed Bluetooth socket, and tick() clicks preferences on the favourites screen.
 * PostingWebView records what the registration form posts instead of loading a page.
 */
package co.briberix.pockets;

import static co.briberix.pockets.Session.CORP_ID;
import static co.briberix.pockets.Session.CORP_PWD;
import static co.briberix.pockets.Session.EMP_ID;
import static co.briberix.pockets.Session.EMP_PWD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The start behind the licence check: company and employee login, the main menu, its options, hidden icons, registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Each entry is "caption activity bizmode", split on single spaces, so captions and class
     * names must hold no space. A "-" class marks the homepage icon, which opens a browser. -1
     * equals the getIntExtra default used by the check, so for those entries the screen may carry
     * no bizmode extra at all. For example, "매입등록 SaleEditAct 0" expects SaleEditAct with bizmode
     * 0.
     */
    static final String[] SCREENS = { "기초등록 BaseInfoRegistSubMenuAct -1", "업체관리 CustListAct -1", "상품관리 ProdListAct -1",
            "이익계산 OperationProfitFindAct 1", "매출등록 SaleEditAct 1", "매출조회 SaleListSubMenuAct 1", "매입등록 SaleEditAct 0",
            "매입조회 SaleListSubMenuAct 0", "미수조회 CustBalnSubMenuAct 1", "미불조회 CustBalnSubMenuAct 0",
            "재고조회 StockListSubMenuAct -1", "재고실사 StockTakeEditAct -1", "견적서 EstimateSubMenuAct -1", "환경설정 Setting -1",
            "홈페이지 - -1", "즐겨찾기 FavoriteManuAct 1" };

    /**
     * The application's default preferences, the same store the screens read, so tests can preset
     * flags such as scaner_kind or read back ones such as first_start.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Logs in through Login1Act and Login2Act; opens the main menu once its card-terminal check has answered. */
    static ActivityController<MainAct> main(String emp, String pwd) {
        // Session.next gives the intent Login1Act started, and Session.start turns it into a live
        // Login2Act for the employee login.
        Activity login2 = Session.start(Session.next(Session.loginAs(Login1Act.class, null, CORP_ID, CORP_PWD)));
        // setup() runs create, start and resume, so MainAct's startup check is already under way
        // when the wait begins.
        ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class, Session.next(Session.loginAs(login2, emp, pwd))).setup();
        // The default of true makes an absent flag count as not yet answered. Both conditions must
        // hold, or the caller's first dialog lookup could find the card-terminal dialog instead of
        // its own.
        Ui.waitFor(() -> !prefs().getBoolean("is_card_device_info_regist", true) && !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    /** The captions of the main menu icons (the card icon aside: it follows the card-terminal licence). */
    static List<String> icons(MainAct m) {
        GridView g = m.findViewById(R.id.grid_main);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < g.getAdapter().getCount(); i++) l.add(((ImageAdapter.MainActItem) g.getAdapter().getItem(i)).text);
        // The card payment caption is dropped so expected lists hold with or without that licence.
        // remove(Object) drops only the first match and does nothing if it is absent.
        l.remove("카드결제");
        return l;
    }

    /** Taps the icon of that caption; answers the intent it started. */
    static Intent tap(MainAct m, String caption) {
        GridView g = m.findViewById(R.id.grid_main);
        // Every item with a matching caption is clicked. If none matches, nothing is clicked and
        // the next started activity is whatever was queued before, or null.
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            if (((ImageAdapter.MainActItem) g.getAdapter().getItem(i)).text.equals(caption)) g.performItemClick(null, i, i);
        // getNextStartedActivity also takes the intent off Robolectric's queue, so a second call
        // would not see it again.
        return shadowOf(m).getNextStartedActivity();
    }

    static void ok() {
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the caller's next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the scanner: the bytes come in on the paired device's socket. */
    static void scan(BluetoothDevice d, String barcode) throws Exception {
        // The bytes reach the app only if the shadow hands back the socket the app reads for this
        // device. The UUID is passed because the call needs one. Callers end each barcode with CR
        // LF.
        shadowOf(d.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder().write(barcode.getBytes());
    }

    /** Taps the preference of that title on FavoriteManuAct. */
    static void tick(Activity fav, String title) {
        // The preference fragment is attached to android.R.id.content after the screen starts, so
        // the lookup below would find nothing before this wait.
        Ui.waitFor(() -> fav.getFragmentManager().findFragmentById(android.R.id.content) != null);
        ListView lv = fav.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(((Preference) lv.getAdapter().getItem(i)).getTitle()))) lv.performItemClick(null, i, i);
    }

    /** WebView as Robolectric has it, keeping what the screen posts (no page is loaded). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The last posted URL and body; both stay null until the screen calls postUrl.
         */
        String url;
        byte[] data;

        /**
         * Replacing postUrl means no request is made and only the latest call's arguments are
         * kept.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            this.data = data;
        }
    }

    @Test
    public void companyLoginRefusesAWrongPassword() {
        // An empty password is refused by a toast before any server answer, so no wait is needed.
        Activity login1 = Session.loginAs(Login1Act.class, null, CORP_ID, "");
        assertEquals("암호를 입력해 주십시요.", ShadowToast.getTextOfLatestToast());
        Session.loginAs(login1, CORP_ID, "corp9999");
        // The credential check answers asynchronously; its refusal arrives as a dialog, not a
        // toast.
        Ui.waitFor(() -> Ui.dialogText() != null);
        assertEquals("아이디 또는 암호가 올바르지 않습니다.", Ui.dialogText());
        assertNull(shadowOf(login1).getNextStartedActivity());
        // Closing the refusal dialog first keeps it from being read as the answer to the next
        // login.
        ok();
        Intent next = Session.next(Session.loginAs(login1, CORP_ID, CORP_PWD));
        assertEquals(Login2Act.class.getName(), next.getComponent().getClassName());
        MyApp app = (MyApp) login1.getApplication();
        assertEquals("testcorp", app.getCorpID());
        assertEquals("pockets", app.getDbName());
        // Login1Act finishes once it hands over to Login2Act.
        assertTrue(login1.isFinishing());
    }

    @Test
    public void employeeLoginLoadsTheBaseDataAndOpensTheMainMenu() {
        Activity login2 = Session.start(Session.next(Session.loginAs(Login1Act.class, null, CORP_ID, CORP_PWD)));
        Session.loginAs(login2, "", EMP_PWD);
        assertEquals("ID를 입력해 주십시요.", ShadowToast.getTextOfLatestToast());
        Session.loginAs(login2, EMP_ID, "0000");
        Ui.waitFor(() -> Ui.dialogText() != null);
        assertEquals("사원 아이디 또는 암호가 올바르지 않습니다.", Ui.dialogText());
        ok();
        MainAct main = (MainAct) Session.start(Session.next(Session.loginAs(login2, EMP_ID, EMP_PWD)));
        // Writes the main screen's text to the test output; no assertion depends on it.
        System.out.print(Ui.screen(main));
        MyApp app = (MyApp) main.getApplication();
        assertEquals("1", app.getEmpCode());
        assertEquals("테스트상사", app.getOfcName());
        // containsAll lets the shared data hold more warehouses than the two checked.
        assertTrue(Arrays.asList(app.getStoHouses()).containsAll(Arrays.asList("[1] 본창고", "[2] 제2창고")));
        assertTrue(Arrays.asList(app.getPClass()).contains("[001] 식품"));
        assertTrue(Arrays.asList(app.getSlipTypes()).contains("[10] 반품"));
        assertTrue(Arrays.asList(app.getChargeNameList()).contains("관리자"));
        // Version 1 comes from the db_version row that the second half of this test deletes and
        // puts back with the same values.
        assertEquals(1, app.getDbVersion());
        assertTrue(Ui.screen(main).contains("testcorp | ADMIN | 관리자 | Demo"));
        // the base data lacks the database version: the load is reported failed
        Activity again = Session.start(Session.next(Session.loginAs(Login1Act.class, null, CORP_ID, CORP_PWD)));
        WebUtil.getSqlExec("delete from db_version");
        try {
            Session.loginAs(again, EMP_ID, EMP_PWD);
            // A failed base-data load finishes Login2Act instead of opening MainAct.
            Ui.waitFor(again::isFinishing);
            assertEquals("통신오류!\nDB버전 로딩 실패!", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so later logins in other tests still find the version row.
            WebUtil.getSqlExec("insert into db_version values ('main',1)");
        }
    }

    @Test
    public void mainMenuShowsThePermittedIconsEachOpeningItsScreen() {
        // CLERK sees only the icons its rights allow, in menu order.
        MainAct clerk = main("CLERK", "5678").get();
        assertEquals(Arrays.asList("기초등록", "업체관리", "상품관리", "이익계산", "미수조회", "미불조회", "재고조회", "환경설정", "홈페이지",
                "즐겨찾기"), icons(clerk));
        MainAct main = main(EMP_ID, EMP_PWD).get();
        // Equal sizes (card icon aside) mean the admin sees no icon beyond SCREENS.
        assertEquals(SCREENS.length, icons(main).size());
        for (String s : SCREENS) {
            String[] f = s.split(" ");
            Intent i = tap(main, f[0]);
            if (f[1].equals("-")) {   // the homepage opens in the browser
                assertEquals(Intent.ACTION_VIEW, i.getAction());
                assertEquals("http://pockets.example/html/m/index.php", i.getDataString());
                continue;
            }
            // The entry itself is the assertion message, so a failure names the icon.
            assertEquals(s, "co.briberix.pockets." + f[1], i.getComponent().getClassName());
            assertEquals(s, Integer.parseInt(f[2]), i.getIntExtra("bizmode", -1));
            // Starting the screen must leave it open, which fails for any screen that finishes on
            // its own startup check.
            assertFalse(s, Session.start(i).isFinishing());
        }
        main.onBackPressed();
        // Back asks before leaving; confirming it finishes MainAct.
        assertTrue(Ui.dialogText().startsWith("정말 종료하시겠습니까?"));
        ok();
        Ui.waitFor(main::isFinishing);
    }

    @Test
    public void barcodeScannerStateAndBarcodesReachTheOpenScreen() throws Exception {
        // Bluetooth calls need the connect permission on newer API levels, so it is granted before
        // the adapter is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice bi300 = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
        shadowOf(bi300).setName("BI-300_0001");
        shadowOf(bt).setBondedDevices(new HashSet<>(Arrays.asList(bi300)));
        // scaner_kind names the paired device by its Bluetooth name, so the app picks bi300 from
        // the bonded set.
        prefs().edit().putString("scaner_kind", "BI-300_0001").commit();
        MainAct main = main(EMP_ID, EMP_PWD).get();
        Activity prod = Session.start(tap(main, "상품관리"));
        ImageView state = prod.findViewById(R.id.bluetooth_status);
        // The state icon turns to the connected drawable once the scanner's socket is open, and
        // only then can scan() bytes be read.
        Ui.waitFor(() -> shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.ic_bluetooth_connected);
        EditText find = prod.findViewById(R.id.txt_find);
        // The scanned code goes into whichever field has focus.
        find.requestFocus();
        scan(bi300, "8800000000028\r\n");
        Ui.waitFor(() -> find.getText().toString().equals("8800000000028") && Ui.screen(prod).contains("라면"));
        BaseInfoJobsTest.settle();   // the list kept from before the scan shows 라면 too: wait for the search's answer
        assertFalse(Ui.screen(prod).contains("생수"));
        Activity input = Session.start(new Intent(prod, DataInputAct.class).putExtra("dataname", "수량").putExtra("dataval", "1")
                .putExtra("datatype", 'S'));
        // DataInputAct shows the scanner connection in its title as well.
        assertEquals("BT:ON", ((TextView) input.findViewById(R.id.title_right_text)).getText().toString());

        ShadowBluetoothDevice.reset();   // the PM3 gets a socket of its own
        // With scaner_kind PM3, the device is taken from pm3_device_address instead of from the
        // bonded names.
        prefs().edit().putString("pm3_device_address", "00:11:22:33:44:02").putString("scaner_kind", "PM3").commit();
        scan(bt.getRemoteDevice("00:11:22:33:44:02"), "8800000000035\r\n");
        Ui.waitFor(() -> find.getText().toString().equals("8800000000035") && Ui.screen(prod).contains("세제"));
        // The second search replaces the list rather than adding to it.
        assertFalse(Ui.screen(prod).contains("라면"));
    }

    @Test
    public void optionsMenuShowsDeviceAndVersionSendsDeviceInfoAndSwitchesCompany() {
        MainAct main = Session.login();
        MyApp app = (MyApp) main.getApplication();
        // Menu items are clicked by id: 1 device ID, 2 app version, 3 send device info, 5 switch
        // company.
        shadowOf(main).clickMenuItem(1);
        assertTrue(Ui.dialogText().startsWith("장치 ID:\n" + app.getDeviceUuID() + "\n"));
        ok();
        shadowOf(main).clickMenuItem(2);
        assertEquals("어플버전: " + app.getAppVer(), Ui.dialogText());
        ok();
        shadowOf(main).clickMenuItem(3);
        assertTrue(Ui.dialogText().startsWith("기기 기초정보를 전송하시겠습니까?"));
        ok();
        // first_start is absent until the send completes, and the true default in the next check
        // lets only a stored false pass.
        Ui.waitFor(() -> prefs().contains("first_start"));
        assertFalse(prefs().getBoolean("first_start", true));
        shadowOf(main).clickMenuItem(5);
        assertTrue(Ui.dialogText().startsWith("다른 회사ID로 로그인 하시겠습니까?"));
        ok();
        Intent login1 = Session.next(main);
        assertEquals(Login1Act.class.getName(), login1.getComponent().getClassName());
        // The relogin extra tells Login1Act that it was reached from an open session.
        assertTrue(login1.getBooleanExtra("relogin", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void favoriteMenuHidesTheTickedIcons() {
        ActivityController<MainAct> c = main(EMP_ID, EMP_PWD);
        Activity fav = Session.start(tap(c.get(), "즐겨찾기"));
        // The backup count taken before ticking gives the baseline for the rise checked below.
        int backups = shadowOf(new BackupManager(fav)).getDataChangedCount();
        tick(fav, "매출등록");
        tick(fav, "견적서");
        // Ticking 매출등록 stores sale_manage as true.
        assertTrue(prefs().getBoolean("sale_manage", false));
        // The rise shows the change also asked BackupManager to back up the preferences.
        assertTrue(shadowOf(new BackupManager(fav)).getDataChangedCount() > backups);
        // Pausing and resuming makes MainAct rebuild its grid from the stored flags.
        c.pause().resume();
        List<String> icons = icons(c.get());
        assertFalse(icons.contains("매출등록"));
        assertFalse(icons.contains("견적서"));
        // An unticked icon on the same line of business stays.
        assertTrue(icons.contains("매입등록"));
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void registrationFormPostsTheDeviceToTheVendorForm() {
        MainAct main = Session.login();
        MyApp app = (MyApp) main.getApplication();
        app.setDeviceUuID(main);   // as Intro1Act does at the start
        shadowOf(main).receiveResult(tap(main, "환경설정"), 85, null);   // Setting: a demo user asked to register
        Intent reg = Session.next(main);
        assertEquals("091", reg.getStringExtra("app_code"));
        Activity form = Session.start(reg);
        assertTrue(form.getTitle().toString().endsWith(" - 정품등록"));
        // The shadow is the PostingWebView instance, so its url and data fields hold what the form
        // posted.
        PostingWebView web = Shadow.extract(form.findViewById(R.id.webview1));
        assertEquals("http://maker.example/html/ProgramRegist/pda_rgst_pk.php", web.url);
        DisplayMetrics dm = new DisplayMetrics();
        form.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The expected size comes from the same display metrics the form reads, so the check does
        // not depend on the emulated screen.
        assertEquals("parm_user_mac=" + app.getDeviceUuID() + "&parm_app_code=091&parm_pc_name=(none)&parm_os_type=635"
                + "&parm_screen_w=" + dm.widthPixels + "&parm_screen_h=" + dm.heightPixels, new String(web.data));
    }
}
