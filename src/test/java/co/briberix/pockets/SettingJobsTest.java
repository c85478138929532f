/*
 * Drives the settings screen under Robolectric the way a user would. Each test logs in through
 * Session, opens the screen by clicking its icon on MainAct's grid, then taps preference rows by
 * key, picks list entries and answers dialogs. Results are checked in the app's default
 * SharedPreferences and in preference titles, toasts and started intents. Screens a tap starts are
 * built by hand from Session.next, and their results are passed back with receiveResult. Bluetooth
 * state comes from the shadow adapter that pair and setEnabled fill in, so it must be set before
 * the choice that reads it.
 */
package co.briberix.pockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import co.briberix.pockets.biz.BizRule;
import co.briberix.pockets.card.CardDeviceIdRegistAct;
import co.briberix.pub.mjview.ImageAdapter;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (MainAct's 환경설정 icon) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * Clicks every grid item whose label matches. If none matches, nothing starts, and
     * Session.next fails with an AssertionError that holds the screen's text.
     */
    static Setting open(MainAct main) {
        GridView g = main.findViewById(R.id.grid_main);
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            if (((ImageAdapter.MainActItem) g.getAdapter().getItem(i)).text.equals("환경설정")) g.performItemClick(null, i, i);
        Setting s = (Setting) Session.start(Session.next(main));
        // The rows are read through this adapter, so tap would throw on a null adapter if it ran
        // before the list was bound.
        Ui.waitFor(() -> s.getListView().getAdapter() != null);
        return s;
    }

    /** Taps the preference row with this key. */
    static void tap(Setting s, String key) { tap(s.getListView(), key); }

    /** Taps the row with this key on a sub-screen shown earlier. */
    static void tap(Setting s, String screen, String key) {
        // A nested PreferenceScreen shows its rows in its own dialog. Its parent row must be
        // tapped first so that this dialog exists, which is why the tests tap card_payment_setting
        // before card_device_setting.
        tap((ListView) ((PreferenceScreen) s.findPreference(screen)).getDialog().findViewById(android.R.id.list), key);
    }

    /**
     * Rows that are not a Preference are skipped. A key that matches no row clicks nothing and
     * raises no error, and a key that matches several rows clicks each one.
     */
    static void tap(ListView l, String key) {
        ListAdapter a = l.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i) instanceof Preference && key.equals(((Preference) a.getItem(i)).getKey()))
                l.performItemClick(null, i, i);
    }

    /** Taps a list preference and picks an entry (the list dialog closes itself later; closed here). */
    static void choose(Setting s, String key, int entry) {
        // entry is a position in the list dialog that the tap opens, so 1 is the second choice in
        // the list.
        tap(s, key);
        AlertDialog d = Ui.dialog();
        d.getListView().performItemClick(null, entry, entry);
        // Closed here because the screen would only close it later, and Ui.dialog in the next step
        // must not find this one still showing.
        d.dismiss();
        // The condition already holds, so this waits on no state. It only gives Ui.waitFor its
        // pass before the caller reads the preferences.
        Ui.waitFor(() -> true);
    }

    /**
     * The same store Setting writes its choices to, so the asserts read what the screen saved.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Arguments come in pairs, the name first and the address second. For example, pair("A",
     * "00:11:22:33:44:50") bonds one device named A. An odd count throws on the last name, and
     * each call replaces the whole bonded set.
     */
    static void pair(String... nameAddr) {
        // The permission is granted first, so the screen may read device names and the bonded
        // list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> set = new HashSet<>();
        for (int i = 0; i < nameAddr.length; i += 2) {
            BluetoothDevice d = bt.getRemoteDevice(nameAddr[i + 1]);
            shadowOf(d).setName(nameAddr[i]);
            set.add(d);
        }
        shadowOf(bt).setBondedDevices(set);
    }

    static void press(int button) {
        // Acts on whichever dialog Ui.dialog finds at that moment, so a dialog must be showing.
        Ui.dialog().getButton(button).performClick();
        Ui.waitFor(() -> true);
    }

    static void ok() { press(AlertDialog.BUTTON_POSITIVE); }

    static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    @Test
    public void settingsScreen() {
        MainAct main = Session.login();
        Setting s = open(main);
        // Printer: Bluetooth off -> the app asks to turn it on; the user does.
        choose(s, "printer_kind", 1);
        // With the adapter still off, choosing entry 1 makes Setting ask for Bluetooth and start
        // no other screen.
        Intent enable = Session.next(s);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The result goes back against the same intent, as the system would send it after the user
        // agreed.
        shadowOf(s).receiveResult(enable, Activity.RESULT_OK, null);
        // No Woosim paired yet: refused.
        choose(s, "printer_kind", 1);
        assertTrue(Ui.dialogText().startsWith("선택하신 기기를 사용할 수 없습니다."));
        ok();
        // A refused choice leaves the stored value at "none", and the title shows the same state.
        assertEquals("none", prefs().getString("printer_kind", null));
        assertEquals("프린터 종류(사용안함)", s.findPreference("printer_kind").getTitle().toString());
        pair("WOOSIM-P25", "00:11:22:33:44:50");
        // The same entry 1 is accepted once a matching device is paired.
        choose(s, "printer_kind", 1);
        assertEquals("woosim", prefs().getString("printer_kind", null));
        choose(s, "receiptset_pages", 1);
        // Entry 1 of the page list is stored as the string "2".
        assertEquals("2", prefs().getString("receiptset_pages", null));
        // Sales input: amount input only while multi-select is on.
        tap(s, "sale_multiprod");
        assertTrue(s.findPreference("sale_multiprod_input").isEnabled());
        tap(s, "sale_multiprod_input");
        // Trace: the first tap turns multi-select on and enables the amount option, the second
        // turns the amount option on, and this third tap turns multi-select off. Both then read
        // false and the amount option is disabled, so switching multi-select off also clears it.
        tap(s, "sale_multiprod");
        assertFalse(prefs().getBoolean("sale_multiprod", true) || prefs().getBoolean("sale_multiprod_input", true));
        assertFalse(s.findPreference("sale_multiprod_input").isEnabled());
        tap(s, "stocktake_multiprod");
        tap(s, "stocktake_multiprod_input");
        assertTrue(prefs().getBoolean("stocktake_multiprod", false) && prefs().getBoolean("stocktake_multiprod_input", false));
        // Card terminal section: a demo user is sent to product registration (the licence check holds).
        tap(s, "card_payment_setting");
        assertTrue(Ui.dialogText().startsWith("포켓경영 정품 사용자가 아닙니다."));
        ok();
        // Setting ends with result code 85. MainAct receives it against Setting's own intent and
        // opens product registration with app code "091".
        assertEquals(85, shadowOf(s).getResultCode());
        shadowOf(main).receiveResult(s.getIntent(), 85, null);
        Intent reg = Session.next(main);
        assertEquals(AppRegistAct.class.getName(), reg.getComponent().getClassName());
        assertEquals("091", reg.getStringExtra("app_code"));
    }

    @Test
    public void cardTerminalIdRegistrationIsRefused() {
        Session.login();
        // Setting offers this only to a registered user (the licence server refuses here): opened as Setting opens it.
        Activity reg = Session.start(new Intent(RuntimeEnvironment.getApplication(), CardDeviceIdRegistAct.class));
        // Only the licensee number is filled, so the device id is rejected first. Once an id and
        // an auth number are added, the auth check refuses.
        type(reg, R.id.card_device_id_regist_licensee_number, "1208812345");
        reg.findViewById(R.id.card_device_regist_confirm).performClick();
        assertEquals("단말기 번호 오류입니다.\n다시 입력해주십시오.", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.card_device_id_regist, "dpt0j51a01");
        type(reg, R.id.card_device_id_regist_auth_number, "123456");
        reg.findViewById(R.id.card_device_regist_confirm).performClick();
        assertEquals("인증 번호 오류입니다.\n다시 입력해주십시오.", ShadowToast.getTextOfLatestToast());
        // A refused registration stores nothing.
        assertNull(prefs().getString("card_device_id", null));
        reg.findViewById(R.id.card_device_regist_close).performClick();
        // Closing asks for confirmation. Only the OK answer finishes the screen.
        ok();
        assertTrue(reg.isFinishing());
        assertNull(prefs().getString("card_device_id", null));
    }

    @Test
    public void cardBusinessInfoRefreshIsRefused() throws Exception {
        // A terminal registered before the business info was kept: MainAct offers the refresh from the VAN.
        prefs().edit().putString("card_device_id", "DPT0J52A01").putString("business_registration_number", "1208812345").commit();
        Session.login();
        Ui.waitFor(() -> Ui.dialogText() != null && Ui.dialogText().startsWith("카드 사업자 정보를"));
        ok();
        Ui.waitFor(() -> "단말기 인증이 거부되었습니다. (KSNET 인증 모듈 없음)".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(prefs().getString("business_registration_Name", null));
        assertFalse(prefs().getBoolean("business_registration_set2", false));
        // Behind the licence Setting offers the same refresh (VAN 설정); it is refused and keeps the stored info.
        Setting s = open(CardJobsTest.behindLicence("ksnet_btic0"));
        tap(s, "card_payment_setting");
        // Each nested tap needs the dialog its parent tap opened, so the order of these three taps
        // cannot change.
        tap(s, "card_payment_setting", "card_device_setting");
        tap(s, "card_device_setting", "dis_office_info_reset");
        assertTrue(Ui.dialogText().startsWith("카드밴사에 등록된 최신 사업자 정보를"));
        // Clears the toast from the first refusal, which has the same text, so the wait below
        // needs a new toast.
        ShadowToast.reset();
        ok();
        Ui.waitFor(() -> "단말기 인증이 거부되었습니다. (KSNET 인증 모듈 없음)".equals(ShadowToast.getTextOfLatestToast()));
        // The name stored earlier stays after the refusal.
        assertEquals("제이상회", prefs().getString("business_registration_Name", null));
    }

    @Test
    public void emergencyPatchFailureIsReported() {
        Setting s = open(Session.login());
        // the update server is on the app server's host: here the stand-in, which holds no patch
        tap(s, "emergency_patch");
        Ui.waitFor(() -> "업데이트 도중 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed patch opens no screen.
        assertNull(shadowOf(s).getNextStartedActivity());
        // the user can try again
        ShadowToast.reset();
        tap(s, "emergency_patch");
        Ui.waitFor(() -> "업데이트 도중 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void receiptLayoutHelpers() {
        Setting s = open(Session.login());
        tap(s, "receipt_easy_settings_style");
        Activity style = Session.start(Session.next(s));
        style.findViewById(R.id.rbtn_style3).performClick();
        style.findViewById(R.id.btn_save).performClick();
        assertEquals(3, prefs().getInt("receiptset_index", 0));
        assertEquals("bcode", prefs().getString("receiptset_line2_f1", null));
        assertEquals("price", prefs().getString("receiptset_line3_f1", null));
        tap(s, "receipt_easy_settings_style");
        style = Session.start(Session.next(s));
        style.findViewById(R.id.rbtn_style4).performClick();
        style.findViewById(R.id.btn_save).performClick();
        // 박스 양식: the box/piece column holds BizRule's figure, and line 2 stays within 32 columns
        int[] w = new int[3];
        // Column widths are stored as strings under receiptset_line2_f1_size to f3_size.
        for (int f = 0; f < 3; f++) w[f] = Integer.parseInt(prefs().getString("receiptset_line2_f" + (f + 1) + "_size", null));
        // The first column must hold the text BizRule.joinBoxPieceQnt(2, 0, 2) builds. The three
        // widths plus two separators must fit 32 columns; for example, widths 6, 14 and 10 give
        // 6+14+10+2 = 32, which passes.
        assertTrue(w[0] >= BizRule.joinBoxPieceQnt(2, 0, 2).length() && w[0] + w[1] + w[2] + 2 <= 32);
        tap(s, "receipt_easy_settings_input");
        Activity input = Session.start(Session.next(s));
        type(input, R.id.txt_title, "거래 영수증");
        type(input, R.id.txt_memo2, "감사합니다 J54");
        input.findViewById(R.id.btn_save).performClick();
        assertEquals("거래 영수증", prefs().getString("receiptset_title", null));
        assertEquals("감사합니다 J54", prefs().getString("receiptset_memo2", null));
        tap(s, "receiptset_reset");
        // The negative answer keeps the edited title.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("거래 영수증", prefs().getString("receiptset_title", null));
        tap(s, "receiptset_reset");
        ok();
        assertEquals("영 수 증", prefs().getString("receiptset_title", null));
        assertEquals("", prefs().getString("receiptset_memo2", null));
        // The reset's line 2 starts with the barcode column, under the name the print code knows.
        assertEquals("bcode", prefs().getString("receiptset_line2_f1", null));
        assertEquals("pnamepnorm", prefs().getString("receiptset_line1_f2", null));
        // After the reset, the next started intent names Setting itself.
        assertEquals(Setting.class.getName(), Session.next(s).getComponent().getClassName());
    }

    @Test
    public void pm3ScannerPick() {
        Setting s = open(Session.login());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        pair("PM3-0001", "00:11:22:33:44:61", "PM3-0002", "00:11:22:33:44:62");
        choose(s, "scaner_kind", 1);
        Intent pick = Session.next(s);
        Activity list = Session.start(pick);
        // Backing out picks nothing.
        list.onBackPressed();
        // Passes the list's own result code and intent back to Setting, as the system would after
        // a back press.
        shadowOf(s).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("none", prefs().getString("scaner_kind", null));
        assertEquals("바코드 스캐너 종류 (사용안함)", s.findPreference("scaner_kind").getTitle().toString());
        list = Session.start(pick);
        ListView lv = list.findViewById(R.id.list_main);
        // The bonded set is a HashSet, so the list order is not fixed. The row is chosen by its
        // label ending in "62".
        int i = lv.getAdapter().getItem(0).toString().endsWith("62") ? 0 : 1;
        lv.performItemClick(null, i, i);
        shadowOf(s).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Picking a row stores that device's address and sets the scanner kind, and the title
        // shows the same kind.
        assertEquals("00:11:22:33:44:62", prefs().getString("pm3_device_address", null));
        assertEquals("PM3", prefs().getString("scaner_kind", null));
        assertEquals("바코드 스캐너 종류 (PM3)", s.findPreference("scaner_kind").getTitle().toString());
    }
}
