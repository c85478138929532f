/*
 * Shows the main menu screen: a grid of icons, each opening one business screen, with buttons
 * hidden by user permissions and by preference flags. onCreate reads the app object and default
 * preferences, sets up a Bluetooth barcode scanner, and starts a background chain that registers
 * device info with a server and checks whether card payment may be used. Each finished background
 * task, and every onResume, rebuilds the grid, so the card button appears only once the check
 * result is known. Scanner data is turned into broadcasts that other screens can receive, and the
 * preference listener restarts the scanner when the chosen kind changes.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.card.CardMainAct;
import co.briberix.pub.device.BluetoothScanerService;
import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import com.PointMobile.PMSyncService.BluetoothChatService;
import com.PointMobile.PMSyncService.SendCommand;

import java.util.ArrayList;
import java.util.Hashtable;

import ksnetlib.android.KSNetMain;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Main menu activity. Its state is held in the shared MyApp object (login, scanner objects,
 * permission table) and in the default preferences. Background tasks that finish later update
 * mCardDeviceAuthResult and redraw the grid.
 */
public class MainAct extends AppCompatActivity {
    private MyApp myapp;
    private SharedPreferences mSharePref;
    private SharedPreferences mFavoriteItem;

    /**
     * Positions of each menu entry. They index btnEnables and the parallel label and icon arrays
     * in MakeIconList, and gridListener switches on them. IDX_OPTION is also used as the request
     * code for the settings screen, so it must stay equal to REQUEST_CODE_SETTING in
     * onActivityResult.
     */
    private final int IDX_BASE_INFO_INPUT = 0;
    private final int IDX_CUST = 1;
    private final int IDX_PROD = 2;
    private final int IDX_PROFIT_CALC = 3;
    private final int IDX_SALE_INPUT = 4;
    private final int IDX_SALE_LIST = 5;
    private final int IDX_BUY_INPUT = 6;
    private final int IDX_BUY_LIST = 7;
    private final int IDX_S_BALN = 8;
    private final int IDX_B_BALN = 9;
    private final int IDX_STOK_LIST = 10;
    private final int IDX_STOK_TAKE = 11;
    private final int IDX_CARD = 12;
    private final int IDX_ESTIMATE = 13;
    private final int IDX_OPTION = 14;
    private final int IDX_HOMEPAGE = 15;
    private final int IDX_FAVORITE = 16;

    /**
     * One flag per IDX constant. AuthzApply sets all of them to true before clearing the hidden
     * ones, so any value from an earlier build is overwritten.
     */
    boolean[] btnEnables;
    /**
     * Holds only the enabled entries, in IDX order. A grid position therefore does not equal an
     * IDX value, which is why each item carries its own btnIndex.
     */
    ArrayList<ImageAdapter.MainActItem> mArrList;

    /**
     * Result code from the card check. It stays null until
     * ValidityCheckCardDeviceGennuineCertification finishes, and MakeIconList treats null as not
     * allowed.
     */
    private String mCardDeviceAuthResult;

    /**
     * Runs on every change to the default preferences while the activity is registered (from
     * initActivityCommon until onDestroy).
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
            // Both old scanner connections are stopped before setBarcodeScanner creates a new one
            // for the new kind, so an earlier Bluetooth session is not left open.
            if (key.equals("scaner_kind")) {
                if (myapp.scannerBI300 != null) myapp.scannerBI300.stop();
                if (myapp.scannerPM3 != null) myapp.scannerPM3.stop();
                setBarcodeScanner();
            }
            // Applied on every key change, not only this one, so the quantity decimal count always
            // follows the current setting: 1 decimal place when checked, 0 otherwise.
            if (mSharePref.getBoolean("qty_decimal_setting", false))
                myapp.setQntDecNum(1);
            else myapp.setQntDecNum(0);
        }
    };

    /**
     * initActivityCommon must come first, because it sets myapp and mSharePref, which
     * initCardDeviceStatus and setBarcodeScanner both read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initActivityCommon();
        initCardDeviceStatus();
        setBarcodeScanner();
    }

    /**
     * Builds the grid from three parallel arrays of 17 entries, one per IDX constant. Only entries
     * still enabled after AuthzApply and the card check become items. It is called from onResume
     * and from each card task's onPostExecute, so the grid always reflects the latest preferences
     * and card result.
     */
    private void MakeIconList() {
        String[] txt = {"기초등록", "업체관리", "상품관리", "이익계산", "매출등록", "매출조회", "매입등록", "매입조회", "미수조회",
                "미불조회", "재고조회", "재고실사", "카드결제", "견적서", "환경설정", "홈페이지", "즐겨찾기"};
        int[] imgOn = {R.drawable.ic_base_info_regt_on, R.drawable.ic_cust, R.drawable.ic_prod,
                R.drawable.ic_profit_calc_on, R.drawable.ic_sale, R.drawable.ic_sale_list,
                R.drawable.ic_buy, R.drawable.ic_buy_list, R.drawable.ic_misu, R.drawable.ic_mibul,
                R.drawable.ic_stock_list, R.drawable.ic_stock_taking, R.drawable.ic_card,
                R.drawable.ic_estimate, R.drawable.ic_setting, R.drawable.ic_website_on,
                R.drawable.ic_favorite_on};
        int[] imgDis = {R.drawable.ic_base_info_regt_dis, R.drawable.ic_cust_dis,
                R.drawable.ic_prod_dis, R.drawable.ic_profit_calc_dis, R.drawable.ic_sale_dis,
                R.drawable.ic_sale_list_dis, R.drawable.ic_buy_dis, R.drawable.ic_buy_list_dis,
                R.drawable.ic_misu_dis, R.drawable.ic_mibul_dis, R.drawable.ic_stock_list_dis,
                R.drawable.ic_stock_taking_dis, R.drawable.ic_card_dis, R.drawable.ic_estimate_dis,
                R.drawable.ic_setting_dis, R.drawable.ic_website_dis, R.drawable.ic_favorite_dis};
        // The array length must match the 17 IDX constants and the three arrays above it.
        btnEnables = new boolean[17];
        btnEnables[IDX_FAVORITE] = true;
        btnEnables[IDX_HOMEPAGE] = true;

        AuthzApply();

        // A null result (check not finished yet) also hides the card button. The grid is rebuilt
        // once the check sets a value.
        if (mCardDeviceAuthResult == null || !mCardDeviceAuthResult.equals("2"))
            btnEnables[IDX_CARD] = false; //결제가 '2'일때만 사용가능함.

        mArrList = new ArrayList<>();
        ImageAdapter.MainActItem item;

        for (int i = 0; i < txt.length; i++) {
            // Example: if sale input (4) is hidden, position 4 in the grid holds the sale list
            // item whose btnIndex is 5.
            if (btnEnables[i]) {
                item = new ImageAdapter.MainActItem(i, txt[i], imgOn[i], imgDis[i], btnEnables[i]);
                mArrList.add(mArrList.size(), item);
            }
        }

        GridView gridMain;
        gridMain = findViewById(R.id.grid_main);

        ImageAdapter imageAdapter = new ImageAdapter(this, R.layout.icon, mArrList);
        gridMain.setAdapter(imageAdapter);
        // The listener reads mArrList by position, so it must be the same list passed to the
        // adapter here.
        gridMain.setOnItemClickListener(gridListener);
    }

    /**
     * The grid is rebuilt on each resume so that hide flags changed in the favorites or settings
     * screens take effect on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        MakeIconList();

        // With no employee code the session is treated as lost. The screen is closed and the intro
        // flow starts again.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {

            Toast.makeText(this, "포켓경영를 다시 시작합니다.", Toast.LENGTH_LONG).show();
            finish();

            startActivity(new Intent(this, Intro1Act.class));
        }
    }

    /**
     * Only the connection matching the current kind is stopped. The kind check mirrors the
     * branches in setBarcodeScanner that created it.
     */
    @Override
    public void onDestroy() {
        if (myapp.isUseScanner()) {
            // 스캐너연결 종료
            if (myapp.getScannerKind().startsWith("BI-300_")) {
                myapp.scannerBI300.stop();
            } else if (myapp.getScannerKind().equals("PM3")) {
                myapp.scannerPM3.stop();
            }
        }

        // Pairs with the registration in initActivityCommon, so the listener does not outlive the
        // activity.
        mSharePref.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

        super.onDestroy();
    }

    /**
     * The confirm dialog appears unless the "destoryQuestSkip" preference is true. Choosing yes
     * calls finish() directly.
     */
    @Override
    public void onBackPressed() {
        boolean isSkip = mSharePref.getBoolean("destoryQuestSkip", false);

        if (isSkip) super.onBackPressed();
        else {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("종료");
            dlg.setMessage("정말 종료하시겠습니까?" + "\n\n\n" + "(이 메시지는 환경설정에서 제거 가능합니다)");
            dlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) { finish(); }
            });
            dlg.setNegativeButton("아니오", null);
            dlg.show();
        }
    }

    /**
     * Must run before any use of myapp or mSharePref. It also builds the two title strings and
     * performs a one-time preference change.
     */
    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        // mFavoriteItem and mSharePref both come from the default preferences. The first holds the
        // flags that hide menu buttons, the second holds the settings.
        mFavoriteItem = PreferenceManager.getDefaultSharedPreferences(this);

        String title = getTitle().toString() + "  ver" + myapp.getAppVer() + " - 메인메뉴";

        setTitle(title);
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mSharePref.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        // The user info line reads corp ID | emp ID | emp name, with one suffix added for a demo
        // user or, failing that, for the lite version.
        title = myapp.getCorpID() + " | " + myapp.getEmpID() + " | " + myapp.getEmpName();

        if (myapp.isDemoUser()) {
            title += " | Demo";
        } else if (myapp.isLiteVer()) {
            title += " | 조회기능";
        }

        TextView tv = findViewById(R.id.login_userinfo);
        tv.setText(title);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Runs once per install, guarded by the is_updated_stock_take_opt marker. If
        // stock_take_accrue is absent it is stored as false. Otherwise its current value is
        // inverted, so true becomes false and false becomes true.
        if (pref.contains("is_updated_stock_take_opt") == false) {
            SharedPreferences.Editor editor = pref.edit();

            if (myapp.isDemoUser()) {
                if (pref.contains("stock_take_accrue") == false)
                    editor.putBoolean("stock_take_accrue", false);
                else editor.putBoolean("stock_take_accrue", !pref.getBoolean("stock_take_accrue", false));
            } else {
                if (pref.contains("stock_take_accrue") == false)
                    editor.putBoolean("stock_take_accrue", false);
                else editor.putBoolean("stock_take_accrue", !pref.getBoolean("stock_take_accrue", false));
            }

            // Setting the marker in the same commit ensures the inversion above is never applied
            // twice.
            editor.putBoolean("is_updated_stock_take_opt", true);
            editor.commit();
        }

        if (mSharePref.getBoolean("qty_decimal_setting", false))
            myapp.setQntDecNum(1);
        else myapp.setQntDecNum(0);
    }

    /**
     * Turns every button on, then turns some off. An entry is hidden when the permission table
     * denies its key or when the matching favorites flag is true. The number passed to GetValue is
     * forwarded to newAuthz as it stands. Entries not listed here (base info, options, homepage,
     * favorites, card) stay on, and the card button is decided later in MakeIconList.
     */
    private void AuthzApply() {
        for (int i = 0; i < btnEnables.length; i++) {
            btnEnables[i] = true;
        }

        // Example: with SaleSaveUC_SALE allowed and sale_manage false, sale input stays enabled.
        // If either condition fails, it is hidden.
        if (myapp.newAuthz.GetValue("SaleSaveUC_SALE", 1) == false ||
                mFavoriteItem.getBoolean("sale_manage", false))
            btnEnables[IDX_SALE_INPUT] = false;

        if (myapp.newAuthz.GetValue("SaleSaveUC_BUY", 1) == false ||
                mFavoriteItem.getBoolean("buy_manage", false))
            btnEnables[IDX_BUY_INPUT] = false;

        if (myapp.newAuthz.GetValue("BuySaleTypeReportUC_SALE", 0) == false ||
                mFavoriteItem.getBoolean("sale_report", false))
            btnEnables[IDX_SALE_LIST] = false;

        if (myapp.newAuthz.GetValue("BuySaleTypeReportUC_BUY", 0) == false ||
                mFavoriteItem.getBoolean("buy_report", false))
            btnEnables[IDX_BUY_LIST] = false;

        if (myapp.newAuthz.GetValue("StockFinalReportUC", 0) == false ||
                mFavoriteItem.getBoolean("stock_report", false))
            btnEnables[IDX_STOK_LIST] = false;

        if (myapp.newAuthz.GetValue("StockMoveManageUC", 1) == false ||
                mFavoriteItem.getBoolean("stock_move", false))
            btnEnables[IDX_STOK_TAKE] = false;

        if (myapp.newAuthz.GetValue("EstimateSaveUC", 1) == false ||
                mFavoriteItem.getBoolean("estimate", false))
            btnEnables[IDX_ESTIMATE] = false;

        // These entries have no permission key, so only the favorites flag can hide them.
        if (mFavoriteItem.getBoolean("customer_report", false))
            btnEnables[IDX_CUST] = false;
        if (mFavoriteItem.getBoolean("receive_report", false))
            btnEnables[IDX_S_BALN] = false;
        if (mFavoriteItem.getBoolean("payment_report", false))
            btnEnables[IDX_B_BALN] = false;
        if (mFavoriteItem.getBoolean("product_report", false))
            btnEnables[IDX_PROD] = false;
        // Stock take can be hidden by either stock_move (above) or stock_check.
        if (mFavoriteItem.getBoolean("stock_check", false))
            btnEnables[IDX_STOK_TAKE] = false;
        if (mFavoriteItem.getBoolean("profit_calc", false))
            btnEnables[IDX_PROFIT_CALC] = false;
    }


    /**
     * The item ids added here (1, 2, 3, 5) are the values onOptionsItemSelected switches on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, 1, Menu.NONE, "장치ID").setIcon(R.mipmap.ic_launcher);
        menu.add(Menu.NONE, 2, Menu.NONE, "어플버전").setIcon(R.mipmap.ic_launcher);
        menu.add(Menu.NONE, 3, Menu.NONE, "기기 기초정보 전송").setIcon(R.mipmap.ic_launcher);
        menu.add(Menu.NONE, 5, Menu.NONE, "다른 회사ID 로그인").setIcon(R.mipmap.ic_launcher);

        return true;
    }

    /**
     * Each confirm dialog defers its action to the positive button, so cancelling changes nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Shows the device UUID followed by the device ID, SIM serial and Android ID that
            // deviceInfoRegist also sends in its bigo field.
            case 1:
                String msg = "장치 ID:\n" +
                        myapp.getDeviceUuID() +
                        "\n\n추가정보" +
                        "\n디바이스 ID: " + myapp.getDeviceID() +
                        "\n심카드 번호: " + myapp.getSimSerial() +
                        "\n안드로이드 ID: " + myapp.getAndroidId();

                ViewUtil.msgBox(this, msg);
                break;
            case 2:
                ViewUtil.msgBox(this, "어플버전: " + myapp.getAppVer());
                break;

            // Sends device info with parameter 2. deviceInfoRegist then uses app code "091" and,
            // on finish, clears first_start instead of the card registration flag.
            case 3:
                AlertDialog.Builder dlg3;
                dlg3 = new AlertDialog.Builder(this);
                dlg3.setTitle("알림");
                dlg3.setMessage("기기 기초정보를 전송하시겠습니까?" +
                        "\n\n정품인증을 위한 단순정보만 전송되며" +
                        "\n개인정보는 전송 및 저장되지 않습니다.");
                dlg3.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new deviceInfoRegist().execute(2);
                    }
                });
                dlg3.setNegativeButton("취소", null);
                dlg3.show();
                break;

            case 4:
                AlertDialog.Builder dlg4;
                dlg4 = new AlertDialog.Builder(this);
                dlg4.setTitle("알림");
                dlg4.setMessage("카드 기초정보를 전송하시겠습니까?" +
                        "\n\n정품인증을 위한 단순정보만 전송되며" +
                        "\n개인정보는 전송 및 저장되지 않습니다.");
                dlg4.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new deviceInfoRegist().execute(3);
                    }
                });
                dlg4.setNegativeButton("취소", null);
                dlg4.show();
                break;

            // Logging in to another company opens Login1Act with relogin set and closes this
            // screen.
            case 5:
                AlertDialog.Builder dlg5;
                dlg5 = new AlertDialog.Builder(this);
                dlg5.setTitle("알림");
                dlg5.setMessage("다른 회사ID로 로그인 하시겠습니까?" +
                        "\n현재 사용자 정보는 로그아웃됩니다.");
                dlg5.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLoin1Act();
                    }
                });
                dlg5.setNegativeButton("취소", null);
                dlg5.show();
                break;

            case 6:
                AlertDialog.Builder dlg6;
                dlg6 = new AlertDialog.Builder(this);
                dlg6.setTitle("알림");
                dlg6.setMessage("다른 직원ID로 로그인 하시겠습니까?" +
                        "\n현재 사용자 정보는 로그아웃됩니다.");
                dlg6.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLoin2Act();
                    }
                });
                dlg6.setNegativeButton("취소", null);
                dlg6.show();
                break;

            // Returning false lets the framework handle unknown items.
            default:
                return false;
        }
        return true;
    }

    /**
     * Starts the employee login screen in relogin mode. finish() removes the main menu from the
     * back stack, so Back cannot return to the old session.
     */
    private void startLoin2Act() {
        Intent intent = new Intent(this, Login2Act.class);
        intent.putExtra("relogin", true);
        startActivity(intent);
        finish();
    }

    /**
     * Same as startLoin2Act but opens the company login screen.
     */
    private void startLoin1Act() {
        Intent intent = new Intent(this, Login1Act.class);
        intent.putExtra("relogin", true);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the scanner kind from preferences, stores it in myapp, and for a non-empty kind other
     * than "none" creates the matching Bluetooth service. Every early return leaves useScanner as
     * it was, except the "none" case, which clears it. The flag is set to true only after the
     * adapter exists, Bluetooth is on and the kind-specific setup has not returned early.
     */
    private void setBarcodeScanner() {
        String scannerKind = mSharePref.getString("scaner_kind", "none");

        // The kind is stored before any check, so onDestroy and the preference listener see the
        // same value that this method branches on.
        myapp.setScanerKind(scannerKind);

        if (TextUtils.isEmpty(scannerKind) || scannerKind.equals("none")) {
            myapp.setUseScanner(false);
            return;
        }

        BluetoothAdapter mBluetoothAdapter = null;

        // getDefaultAdapter returns null on a device without Bluetooth, which is handled below.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Bluetooth을 지원하지 않을 경우(Bluetooth Adapter가 없는 경우)
        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "블루투스를 지원하지 않습니다.\n" +
                    "확인 후 사용해 주십시오.", Toast.LENGTH_LONG).show();
            return;
        } else {    // Bluetooth을 지원하는 경우
            // Bluetooth의 설정 상태를 확인하여 사용자가 설정을 바꾸도록 한다.
            if (!mBluetoothAdapter.isEnabled()) {
                Toast.makeText(getApplicationContext(), "바코드 스캐너를 사용하실려면 블루투스 사용 체크를 해주십시오.", Toast.LENGTH_LONG).show();
                return;
            }

            // Kinds with this prefix use BluetoothScanerService. A null adapter inside that
            // service means it cannot connect, so setup stops before useScanner is set.
            if (myapp.getScannerKind().startsWith("BI-300_")) {
                myapp.scannerBI300 = new BluetoothScanerService(mBI300Handler);
                if (myapp.scannerBI300.mBluetoothAdapter == null) {
                    Toast.makeText(getApplicationContext(), "BI-300(바코드 스캐너) 연결을 할 수 없습니다.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // This kind needs a saved device address. The connection is started here, and its
            // results come back through mPM3BarcodeHandler.
            if (myapp.getScannerKind().equals("PM3")) {
                myapp.scannerPM3 = new BluetoothChatService(getApplicationContext(), mPM3BarcodeHandler);
                // Binds the command sender to the new service and the same handler before connect
                // is called.
                SendCommand.SendCommandInit(myapp.scannerPM3, mPM3BarcodeHandler);

                // 스캐너 연결시작...
                String address = mSharePref.getString("pm3_device_address", "");
                // An empty address stops setup with a toast. The service object has already been
                // created and stored in myapp.
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(getApplicationContext(),
                            "PM3(바코드 스캐너)의 장치 주소를 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                if (device == null) {
                    Toast.makeText(getApplicationContext(), "블루투스 연결 상태를 확인해주십시오.", Toast.LENGTH_SHORT).show();
                    return;
                }

                myapp.scannerPM3.connect(device);
            }

            // Reached for any kind other than "none" once Bluetooth is on and the branch above has
            // not returned.
            myapp.setUseScanner(true);
        }
    }

    /**
     * Receives messages from BluetoothScanerService on the main thread and rebroadcasts them with
     * extras msgwhat, msgdata or msgarg1, so any screen listening for this action gets scans and
     * connection changes.
     */
    private Handler mBI300Handler = new Handler() {
        // Holds a partial barcode across messages, because one scan can arrive in several chunks.
        private String recvbuf = "";

        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setAction("kr.co.mijinsoft.jego1.scanner");

            switch (msg.what) {
                case 2: // 데이터 수신
                    byte[] readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer are valid data.
                    String recvbuf1 = new String(readBuf, 0, msg.arg1);

                    recvbuf += recvbuf1;

                    // The code is complete when a chunk carries a line break. Example: chunks "12"
                    // then "34\r\n" give recvbuf "1234\r\n", which after removing \n and \r and
                    // trimming is broadcast as "1234".
                    if (recvbuf1.contains("\n") || recvbuf1.contains("\r")) {
                        recvbuf = recvbuf.replace("\n", "").trim();
                        recvbuf = recvbuf.replace("\r", "").trim();

                        intent.putExtra("msgwhat", 2);
                        intent.putExtra("msgdata", recvbuf);
                        sendBroadcast(intent);

                        // Cleared after each broadcast so the next scan starts empty. Data after a
                        // line break in the same chunk stays part of the current code.
                        recvbuf = "";
                    }
                    break;

                // The new connection state from arg1 is forwarded as msgarg1.
                case 1: // 연결 상태 변경
                    intent.putExtra("msgwhat", 1);
                    intent.putExtra("msgarg1", msg.arg1);
                    sendBroadcast(intent);
                    break;

                // Shows the text that the service put under the "toast" key in the message bundle.
                case 5: // 안내 메시지
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Like mBI300Handler but without buffering: each data message is taken as one whole barcode
     * and broadcast under the same action and extras.
     */
    private Handler mPM3BarcodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setAction("kr.co.mijinsoft.jego1.scanner");

            switch (msg.what) {
                case 1: // 연결 상태 변경
                    intent.putExtra("msgwhat", 1);
                    intent.putExtra("msgarg1", msg.arg1);
                    sendBroadcast(intent);
                    break;

                case 2: // 데이터 수신
                    byte[] readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes are decoded.
                    String barcode = new String(readBuf, 0, msg.arg1);

                    // Empty reads are dropped without a broadcast.
                    if (TextUtils.isEmpty(barcode)) return;

                    intent.putExtra("msgwhat", 2);
                    intent.putExtra("msgdata", barcode);
                    sendBroadcast(intent);
                    break;
            }
        }
    };

    /**
     * Only results from the settings screen are handled. Codes 85 and 88 open the registration
     * screen with the app code that matches them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results never reach the switch.
        if (resultCode == RESULT_CANCELED) return;

        // 환경설정 화면에서 돌아온 결과 처리
        final int REQUEST_CODE_SETTING = 14;

        switch (requestCode) {
            case REQUEST_CODE_SETTING:
                if (resultCode == 85 || resultCode == 88)
                    startRegistAct(resultCode);
                break;
        }
    }

    /**
     * Opens the screen for the tapped icon. The switch uses the item's btnIndex, not the grid
     * position, because hidden entries shift positions.
     */
    private AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
            Intent intent = null;

            // The extra bizmode is 1 for sale-side entries (sale input, sale list, receivables)
            // and 0 for buy-side entries (buy input, buy list, payables), so the same activity
            // serves both sides.
            switch (mArrList.get(pPosition).btnIndex) {
                case IDX_BASE_INFO_INPUT: // 기초등록
                    intent = new Intent(getApplicationContext(), BaseInfoRegistSubMenuAct.class);
                    break;

                case IDX_CUST: // 업체관리
                    intent = new Intent(getApplicationContext(), CustListAct.class);
                    break;

                case IDX_PROD: // 상품관리
                    intent = new Intent(getApplicationContext(), ProdListAct.class);
                    break;

                case IDX_PROFIT_CALC: // 이익계산
                    intent = new Intent(getApplicationContext(), OperationProfitFindAct.class);
                    intent.putExtra("bizmode", 1);
                    break;

                case IDX_SALE_INPUT: // 매출등록
                    intent = new Intent(getApplicationContext(), SaleEditAct.class);
                    intent.putExtra("bizmode", 1);
                    break;

                case IDX_SALE_LIST: // 매출조회
                    intent = new Intent(getApplicationContext(), SaleListSubMenuAct.class);
                    intent.putExtra("bizmode", 1);
                    break;

                case IDX_BUY_INPUT: // 매입등록
                    intent = new Intent(getApplicationContext(), SaleEditAct.class);
                    intent.putExtra("bizmode", 0);
                    break;

                case IDX_BUY_LIST: // 매입조회
                    intent = new Intent(getApplicationContext(), SaleListSubMenuAct.class);
                    intent.putExtra("bizmode", 0);
                    break;

                case IDX_S_BALN: // 미수
                    intent = new Intent(getApplicationContext(), CustBalnSubMenuAct.class);
                    intent.putExtra("bizmode", 1);
                    break;

                case IDX_B_BALN: // 미불
                    intent = new Intent(getApplicationContext(), CustBalnSubMenuAct.class);
                    intent.putExtra("bizmode", 0);
                    break;

                case IDX_STOK_LIST: // 재고조회
                    intent = new Intent(getApplicationContext(), StockListSubMenuAct.class);
                    break;

                case IDX_STOK_TAKE: // 재고실사
                    intent = new Intent(getApplicationContext(), StockTakeEditAct.class);
                    break;

                case IDX_CARD: // 카드결제
                    // The payment method defaults to "van". isValidityCardUser shows any needed
                    // dialog itself, so a false result simply returns without opening a screen.
                    String devicePaymentMethod = mSharePref.getString("payment_method", "van");
                    if (isValidityCardUser(devicePaymentMethod) == false) return;
                    // Both branches open CardMainAct. Only the toast differs.
                    if (devicePaymentMethod.equals("van")) {
                        Toast.makeText(MainAct.this, "VAN 결제를 사용합니다.", Toast.LENGTH_SHORT).show();
                        intent = new Intent(getApplicationContext(), CardMainAct.class);
                    } else {
                        Toast.makeText(MainAct.this, "PG 결제를 사용합니다.", Toast.LENGTH_SHORT).show();
                        intent = new Intent(getApplicationContext(), CardMainAct.class);
                    }
                    break;

                case IDX_ESTIMATE: // 견적서
                    intent = new Intent(getApplicationContext(), EstimateSubMenuAct.class);
                    break;

                case IDX_OPTION: // 환경설정
                    intent = new Intent(getApplicationContext(), Setting.class);
                    // The settings screen receives the current card check result, which may still
                    // be null.
                    intent.putExtra("card_device_auth_result", mCardDeviceAuthResult);
                    break;

                case IDX_HOMEPAGE: // 홈페이지

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pockets.example/html/m/index.php"));
                    break;

                case IDX_FAVORITE: // 즐겨찾기
                    intent = new Intent(getApplicationContext(), FavoriteManuAct.class);
                    intent.putExtra("bizmode", 1);
                    break;

                default:
                    Toast.makeText(getApplicationContext(), "개발예정...", Toast.LENGTH_SHORT).show();
                    return;
            }

            // Only settings is started for a result, with IDX_OPTION as the request code, so
            // onActivityResult can read codes 85 and 88.
            if (mArrList.get(pPosition).btnIndex != IDX_OPTION)
                startActivity(intent);
            else startActivityForResult(intent, IDX_OPTION);
        }
    };


    /**
     * Maps result code 85 to app code "091" and 88 to "088". Any other code starts the screen
     * without app_code. The main menu is then closed.
     */
    private void startRegistAct(int appCode) {
        Intent intent = new Intent(this, AppRegistAct.class);

        if (appCode == 85)
            intent.putExtra("app_code", "091");
        else if (appCode == 88)
            intent.putExtra("app_code", "088");

        startActivity(intent);
        finish();
    }

    /**
     * The "is_card_device_info_regist" flag defaults to true, so on first run device info is
     * registered (parameter 1), and that task chains the card check. Once the flag is cleared,
     * later starts go straight to the check.
     */
    private void initCardDeviceStatus() {
        boolean isCardDeviceRegi = mSharePref.getBoolean("is_card_device_info_regist", true);

        if (isCardDeviceRegi) new deviceInfoRegist().execute(1);
        else new ValidityCheckCardDeviceGennuineCertification().execute();
    }

    /**
     * Returns true only if card use is allowed and the payment method is ready. When the result is
     * not "2" it offers registration under code 88. For "van" it also needs the is_use_card_device
     * setting. "pg_payat" needs nothing more. Any other case returns false, possibly after a
     * dialog.
     */
    private boolean isValidityCardUser(String paymentMethod) {
        // Called only from the card button, which MakeIconList shows only when the result equals
        // "2".
        if (mCardDeviceAuthResult.equals("2") == false) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("알림");
            dlg.setMessage("카드 단말기를 사용하시겠습니까?" +
                    "\n사용을 위해서 정품등록이 필요합니다." +
                    "\n도입문의:(02)555-0100" +
                    "\n계속하시면 '확인'을 눌러주십시오.");
            dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startRegistAct(88);
                }
            });
            dlg.setNegativeButton("취소", null);
            dlg.show();
        } else if (paymentMethod.equals("van")) {
            if (!mSharePref.getBoolean("is_use_card_device", false)) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setTitle("알림");
                dlg.setMessage("환경설정의 카드단말기 설정에서\n단말기사용 체크를 해주세요.");
                dlg.setPositiveButton("확인", null);
                dlg.show();
            } else {
                return true;
            }
        } else if (paymentMethod.equals("pg_payat")) return true;

        // Also reached when the result is "2" but the method is neither "van" nor "pg_payat", with
        // no dialog shown.
        return false;
    }

    /**
     * Posts device info to the server. The integer parameter selects the app code and which
     * preference is cleared afterward: 1 is the startup card registration, 2 comes from the device
     * info menu, 3 is a card registration with no follow-up. The server reply is not read, so
     * preferences are updated whatever it returns.
     */
    private class deviceInfoRegist extends AsyncTask<Integer, Void, String> {
        private int m_Param = 0;

        @Override
        protected void onPreExecute() { }

        @Override
        protected String doInBackground(Integer... param) {
            // Stored in a field because onPostExecute needs the same value.
            m_Param = param[0];
            String recvStr;

            ArrayList< NameValuePair > postParough = new ArrayList<>();
            String appCode;
            String bigo;

            appCode = "091";

            // Parameters 1 and 3 use app code "088". Parameter 2 keeps "091".
            if (m_Param == 1 || m_Param == 3) {
                appCode = "088";
            }

            // The bigo field bundles the device ID, SIM serial and Android ID as "[a][b][c]".
            bigo = "[";
            bigo += myapp.getDeviceID() + "][";
            bigo += myapp.getSimSerial() + "][";
            bigo += myapp.getAndroidId() + "]";

            // The device UUID is used unless it is empty or "(none)", in which case mAdId is sent.
            // The validity check uses the same rule so both requests identify the device in the
            // same way.
            if (!myapp.getDeviceUuID().equals("(none)") && !TextUtils.isEmpty(myapp.getDeviceUuID())) {
                postParough.add(new BasicNameValuePair("parm_user_mac", myapp.getDeviceUuID()));
            } else postParough.add(new BasicNameValuePair("parm_user_mac", myapp.mAdId));

            postParough.add(new BasicNameValuePair("parm_app_code", appCode));
            postParough.add(new BasicNameValuePair("parm_app_ver", myapp.getAppVer()));
            postParough.add(new BasicNameValuePair("parm_bigo", bigo));
            recvStr = WebUtil.getResposeToString("http://pockets.example/html/ProgramState/install.php", postParough);

            return recvStr;
        }

        @Override
        protected void onPostExecute(String str) {
            SharedPreferences.Editor editor = null;

            editor = mSharePref.edit();

            if (m_Param == 1 || m_Param == 3) {
                editor.putBoolean("is_card_device_info_regist", false);
            } else editor.putBoolean("first_start", false);

            editor.commit();

            // Asks for a backup after the commit, so the cleared flag is included.
            MyApp.requestBackup(getApplicationContext());

            // Only the startup registration chains the card check. Parameters 2 and 3 never change
            // mCardDeviceAuthResult.
            if (m_Param == 1) {
                new ValidityCheckCardDeviceGennuineCertification().execute();
            }

            // Rebuilds the grid on the main thread once the request has finished.
            MakeIconList();
        }
    }

    /**
     * Asks the server whether card payment is allowed for this device under app code "088". It
     * stores the "ret=" value in mCardDeviceAuthResult and rebuilds the grid. If allowed and
     * business info is present but not yet refreshed, it offers to refresh it from the card
     * network. A blocking dialog stays up while the request runs.
     */
    private class ValidityCheckCardDeviceGennuineCertification extends AsyncTask<Void, Void, String> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(MainAct.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle("조회중");
            mProgressDialog.setMessage("카드결제 사용여부 조회중입니다.\n잠시만 기다려 주십시오.");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String url = "http://pockets.example/html/ProgramRegist/loginProcess.php";
            String recvStr;
            ArrayList<NameValuePair> postParough = new ArrayList<>();

            if (!myapp.getDeviceUuID().equals("(none)") && !TextUtils.isEmpty(myapp.getDeviceUuID())) {
                postParough.add(new BasicNameValuePair("parm_user_mac", myapp.getDeviceUuID()));
            } else postParough.add(new BasicNameValuePair("parm_user_mac", myapp.mAdId));

            postParough.add(new BasicNameValuePair("parm_app_code", "088"));
            recvStr = WebUtil.getResposeToString(url, postParough);

            return recvStr;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();

            // A null response is treated like an allowed result and sets "2". Otherwise the value
            // after "ret=" is taken from the reply.
            if (result == null) mCardDeviceAuthResult = "2";
            else mCardDeviceAuthResult = WebUtil.parseData(result,"ret=");

            // When the result is not "2", the card device setting is forced off and backed up, so
            // the van path in isValidityCardUser cannot pass later.
            if (mCardDeviceAuthResult.equals("2") == false) {
                SharedPreferences.Editor editor = mSharePref.edit();

                editor.putBoolean("is_use_card_device", false);
                editor.commit();

                MyApp.requestBackup(getApplicationContext());
            } else if (!TextUtils.isEmpty(mSharePref.getString("card_device_id", ""))
                    && !TextUtils.isEmpty(mSharePref.getString("business_registration_number", ""))
                    && !mSharePref.getBoolean("business_registration_set2", false)) {
                // 카드단말기ID와 사업자번호가 있고 사업자정보가 아직 갱신되지 않은 경우 카드밴사 정보로 갱신
                AlertDialog.Builder Dlg = new AlertDialog.Builder(MainAct.this);
                // The dialog cannot be dismissed and has only one button, so confirming always
                // starts TaskOfficeInfoReset.
                Dlg.setTitle("알림").setCancelable(false);
                Dlg.setMessage("카드 사업자 정보를\n카드밴사 최신 정보로 업데이트합니다.");
                Dlg.setPositiveButton("확인",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new TaskOfficeInfoReset().execute();
                    }
                }).show();
            }

            // Runs on both paths, so the card button appears or stays hidden according to the new
            // result.
            MakeIconList();
        }
    }

    /**
     * Fetches the business details registered for the stored card device ID and registration
     * number, and saves name, CEO, address and office phone. It sets business_registration_set2,
     * so ValidityCheckCardDeviceGennuineCertification does not prompt again.
     */
    private class TaskOfficeInfoReset extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog mProgressDialog;
        private KSNetMain ksNetMain;
        private SharedPreferences mPreferences;
        private String mCardDeviceID;
        private String mBusinessRegistrationNumber;
        private String mBusinessRegistrationName;
        private String mBusinessRegistrationCeo;
        private String mBusinessRegistrationAddr;
        /**
         * 1 means the library returned no result map. 0 with a false result means the reply did
         * not have Status "O".
         */
        private int mErrNum;

        @Override
        protected void onPreExecute() {
            ksNetMain = new KSNetMain();

            mProgressDialog = new ProgressDialog(MainAct.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle("조회중");
            mProgressDialog.setMessage("카드밴사에 등록된 사업자 정보를 불러오는 중입니다.\n잠시만 기다려 주십시오.");
            mProgressDialog.show();

            // The preferences are read here on the main thread, before doInBackground uses the two
            // values.
            mPreferences = PreferenceManager.getDefaultSharedPreferences(MainAct.this);
            mCardDeviceID = mPreferences.getString("card_device_id", "");
            mBusinessRegistrationNumber = mPreferences.getString("business_registration_number", "");
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Void... params) {
            Hashtable<String, String> resultMap = new Hashtable<>();
            // Blocking call made off the main thread. It takes the fixed host and port plus the
            // stored device ID and registration number, and returns a map of reply fields, or null
            // on failure.
            resultMap = (Hashtable<String, String>) ksNetMain.requestAuthentication("210.181.28.137",
                    9531,
                    mCardDeviceID,
                    mBusinessRegistrationNumber);

            if (resultMap == null) {
                mErrNum = 1;
                return false;
            } else {
                // The keys are copied to an array so parsingResultString can iterate over them
                // while reading values from the map.
                String[] resultMapKey = resultMap.keySet().toArray(new String[0]);
                return parsingResultString(resultMapKey, resultMap);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();

            // On failure, the library's own error message is shown for a null reply. Otherwise the
            // device and registration numbers are reported as not matching, and no preference is
            // changed.
            if (result == false) {
                if (mErrNum == 1) Toast.makeText(MainAct.this, ksNetMain.getErrorMessage(), Toast.LENGTH_SHORT).show();
                else Toast.makeText(MainAct.this, "단말기 번호와 사업자 번호가 일치하지 않습니다.\n다시 입력해주십시오.", Toast.LENGTH_SHORT).show();
            } else {
                // The office phone comes from myapp, not from the reply. The values are saved even
                // when a field was missing from the map, in which case it is null.
                SharedPreferences.Editor preferenceEditor = mPreferences.edit();
                preferenceEditor.putString("business_registration_Name", mBusinessRegistrationName);
                preferenceEditor.putString("business_registration_Ceo", mBusinessRegistrationCeo);
                preferenceEditor.putString("business_registration_Address", mBusinessRegistrationAddr);
                preferenceEditor.putString("business_registration_Tel", myapp.getOfcTel());
                preferenceEditor.putBoolean("business_registration_set2", true);
                preferenceEditor.commit();
            }
        }

        /**
         * Scans every key and succeeds only if Status, trimmed, equals "O". FranchiseAddress,
         * FranchiseID and Representative fill the address, name and CEO fields. Other keys are
         * ignored, and key order does not matter.
         */
        private boolean parsingResultString(String[] resultMapKey, Hashtable<String, String> resultMap) {
            boolean isOK = false;

            for (int i = 0; i < resultMapKey.length; ++i) {
                if (resultMapKey[i].equals("Status")) {
                    if (resultMap.get(resultMapKey[i]).trim().equals("O")) isOK = true;
                } else if (resultMapKey[i].equals("FranchiseAddress")) {
                    mBusinessRegistrationAddr = resultMap.get(resultMapKey[i]).trim();
                } else if (resultMapKey[i].equals("FranchiseID")) {
                    mBusinessRegistrationName = resultMap.get(resultMapKey[i]).trim();
                } else if (resultMapKey[i].equals("Representative")) {
                    mBusinessRegistrationCeo = resultMap.get(resultMapKey[i]).trim();
                }
            }

            return isOK;
        }
    }
}
