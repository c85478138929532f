package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.ViewUtil;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SaleEditAct extends AppCompatActivity {

    private MyApp       myapp;

    /**
     * Sorting uses Collator rules for the default locale on the normalized joined product name,
     * not plain string order.
     */
    private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>(){
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SaleEditMainItem item1, SaleEditMainItem item2) {
            return collator.compare(item1.getJoinPNameNorm(), item2.getJoinPNameNorm());
        }
    };

    TblCust             mTblCust;

    private ArrayList<SaleEditMainItem> mArrList;
    private EditText    mEdtCName;
    private ListView    mLstvMain;
    private LinearLayout mSlipLayout;
    private TextView    mTxtDate;
    private boolean     mNewData;
    private Boolean     mDonDuplClick;

    private String      mMyIP;
    private String      mMyMAC;
    private String      mMyDeviceName;

    // 0: 매입, 1: 매출
    private int         mBizMode = 1;
    private String      mTblName_Mast = "sale_m";
    private String      mTblName_Det  = "sale_d";
    private long        m_diff;
    private boolean     m_TaxYn;
    private boolean     m_ReceiptYn;
    private boolean     m_isFromSaleListAct;

    public abstract class SubRoutine {
        /**
         * init returns this so a routine can be built and set up in one expression.
         */
        public final SubRoutine init(Object... args) {
            onInit(args);
            return this;
        }

        /**
         * onDestory runs after onRoutine returns normally, but not if onRoutine throws.
         */
        public final void routine(Object... args) {
            onRoutine(args);
            onDestory();
        }

        public abstract void onDestory();

        public abstract void onInit(Object... args);

        public abstract void onRoutine(Object... args);
    }

    private void getCurrentIP(){

        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any exception, such as a missing phone-state permission, leaves the device name
            // empty instead of null.
            mMyDeviceName = telManager.getDeviceId();
        }
        catch (Exception e) {
            mMyDeviceName = "";
        }
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mMyMAC = wm.getConnectionInfo().getMacAddress();

        // 1. 모바일 데이터망의 IP : mobile IPv4
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet("http://myip.example/ip/index.php");
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            String resString = "";
            if (entity != null)
            {
                long len = entity.getContentLength();
                // A length of -1 (unknown, such as a chunked reply) or 1024 bytes or more leaves
                // mMyIP empty. The WiFi fallback below runs only when the request throws.
                if (len != -1 && len < 1024)
                {
                    resString = EntityUtils.toString(entity);
                }
            }
            mMyIP = resString;
        }
        catch (Exception e) {
            e.printStackTrace();
            // 접속된 WiFi 망의 IP
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            int ip = wifiInfo.getIpAddress();
            mMyIP = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        }
    }

    private boolean initGetIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        m_isFromSaleListAct = intent.getBooleanExtra("is_from_sale_list_act", false);
        // These flags are reset on every read of the intent, before any slip data is loaded.
        m_diff = (long) -1;
        m_TaxYn = false;
        m_ReceiptYn = false;

        mBizMode = intent.getIntExtra("bizmode", 1);
        // Buy mode needs both the buy save right and the buy-price view right. Sale mode needs
        // only the sale save right. Any other mode value skips these checks and is set up as a
        // sale below.
        if ((mBizMode == 0 && !myapp.newAuthz.GetValue("SaleSaveUC_BUY", 0)) ||
            (mBizMode == 1 && !myapp.newAuthz.GetValue("SaleSaveUC_SALE", 0)) ||
            (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)))
        {
            Toast.makeText(this, "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_LONG).show();
            return false;
        }

        // Buy mode switches to the buy tables, hides the slip area and renames the pay button to
        // "출금".
        if (mBizMode == 0) {
            setTitle(getTitle() + " - 매입등록");
            mTblName_Mast = "buy_m";
            mTblName_Det  = "buy_d";
            mSlipLayout.setVisibility(View.GONE);
            ((Button)findViewById(R.id.btn_pay)).setText("출금");
        }
        else {
            setTitle(getTitle() + " - 매출등록");
            mTblName_Mast = "sale_m";
            mTblName_Det  = "sale_d";
            mSlipLayout.setVisibility(View.VISIBLE);
        }

        // On restore, the slip is not read again from the intent. Only the mode-dependent titles
        // and tables above are reapplied.
        if (savedInstanceState != null) {
            return true;
        } else {
            return resultSaleList(intent);
        }
    }

    //인텐트로 넘어온 전표 정보 처리
    private boolean resultSaleList(Intent intent){
        // This is read again with a default of true. So on this path a missing extra leaves the
        // flag true, not the false read in initGetIntent.
        m_isFromSaleListAct = intent.getBooleanExtra("is_from_sale_list_act", true);

        String salecode = intent.getStringExtra("salecode");
        // A null salecode means a new slip. This returns true before the server date task has
        // finished.
        if (salecode == null){
            //새 전표작성
            // 서버 시간 구해오기
            TaskServerDate task = new TaskServerDate(null);
            task.execute();

            return true;
        }
        //데이터 처리
        String dealdate = intent.getStringExtra("dealdate");
        // Each required extra is checked in turn after earlier values are already on screen. A
        // later failure can leave the date or name shown while the caller gets false.
        if (dealdate == null){
            Toast.makeText(this, "거래일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        }
        ((Button) findViewById(R.id.btn_new)).setVisibility(View.GONE);	//새로 만들기기능 없음
        mEdtCName.setEnabled(false);
        mTxtDate.setText(dealdate);

        String cname = intent.getStringExtra("cname");
        if (cname == null){
            Toast.makeText(this, "거래처명 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (mTblCust == null) {
            mTblCust = new TblCust();
        }
        mTblCust.compalias = cname;
        // The tag is cleared before the name is set. It gets the customer code only after ccode
        // passes its check, so a missing ccode leaves the tag null.
        mEdtCName.setTag(null);
        mEdtCName.setText(cname);

        String ccode = intent.getStringExtra("ccode");
        if (ccode == null){
            Toast.makeText(this, "거래처코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            return false;
        }
        mTblCust.code = ccode;
        mEdtCName.setTag(ccode);

        String ceoname = intent.getStringExtra("ceoname");
        if (ceoname != null){
            mTblCust.ceoname = ceoname;
        }

        queryList(salecode);

        return true;
    }

    //수정 및 삭제용 context menu
    private int 	mListCurPos = -1;
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        int nPos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // Items with pcode "1" are refused before the view is checked, so this applies to any view
        // that registers this context menu.
        if (mArrList.get(nPos).pcode.equals("1")) {
            ViewUtil.msgBox(this, "임의 등록 상품은 천년경영3CS(PC)에서만 삭제 및 상품정보 보기가 가능합니다.");
            return;
        }
        if  (v == mLstvMain){

            menu.setHeaderTitle(mArrList.get(nPos).getJoinPNameNorm());
            // Item ids 1 and 2 must match the cases in onContextItemSelected.
            menu.add(0, 1, 0, "삭제");
            menu.add(0, 2, 0, "상품정보");

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The position is kept in a field because the delete dialogs read it later, when "예" is
        // clicked.
        mListCurPos = info.position;
        switch (item.getItemId()) {
            case 1:
                // The permission checks run only inside onRoutine, after the server date has been
                // fetched.
                getServerToday(new SubRoutine() {
                    public void onInit(Object...args) {
                    }
                    public void onRoutine(Object ...args) {

                        int resultYn = 0;
                        boolean authDel = false;
                        boolean closedEditAuth = false;

                        if (mBizMode == 0) {
                            authDel = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 3);
                        } else {
                            authDel = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 3);
                            closedEditAuth = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                        }

                        if (authDel) {

                            // The do/while(false) block exists only so break can skip the later
                            // checks. resultYn stays 0 unless every check passes.
                            do {
                                if (m_TaxYn) {
                                    ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 삭제를 할 수 없습니다.");
                                } else {
                                    resultYn = 1;
                                }
                                if (resultYn == 0) break;

                                // In sale mode, a slip that already has an issued statement also
                                // needs the closed-edit right.
                                if (mBizMode == 1 && m_ReceiptYn && !closedEditAuth) {
                                    ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 삭제할 권한이 없습니다.");
                                    resultYn = 0;
                                    break;
                                }
                            } while (false);
                        } else {
                            ViewUtil.msgBox(SaleEditAct.this, "전표 삭제 권한이 없습니다.");
                        }

                        if (resultYn != 0) {
                            // Dialog 2 only asks for confirmation. The delete itself runs in its
                            // click handler.
                            showDialog(2);
                        }
                    }
                    public void onDestory() {}
                });
                return true;
            case 2:
                startActOnProdDetail(mListCurPos);
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        switch(id){

            // A dialog from onCreateDialog is built once per id and reused. This message is chosen
            // from the list size at first display only, because onPrepareDialog does not change
            // it.
            case 0:{
                mDonDuplClick.booleanValue();
                String strMsg = "정말 영수증을 인쇄하시겠습니까?";
                if (mArrList.size() == 0) {
                    strMsg = "인쇄 할 거래내역이 없습니다. 입금내역만 인쇄하시겠습니까?";
                }
                return new AlertDialog.Builder(SaleEditAct.this)
                        .setTitle("영수증")
                        .setMessage(strMsg)
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mNewData = false;
                                initBluetoothConnection();

                            }
                        })
                        .setNegativeButton("아니오", null)
                        .create();
            }

            case 1:{
                return new AlertDialog.Builder(SaleEditAct.this)
                        .setTitle("새전표")
                        .setMessage("정말 새전표를 입력하시겠습니까?")
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                clearScreen(true);	//화면을 지우고 새전표입력
                            }
                        })
                        .setNegativeButton("아니오", null)
                        .create();
            }

            case 2:{
                return new AlertDialog.Builder(SaleEditAct.this)
                    .setTitle("삭제")
                    .setMessage("정말 삭제하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DelTask task = new DelTask();
                            // The row is looked up at click time using the position saved when the
                            // context item was chosen.
                            task.execute(mArrList.get(mListCurPos));
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();
            }

            case 4: {
                return new AlertDialog.Builder(SaleEditAct.this)
                        .setTitle("영수증")
                        .setMessage("거래 내역과 입금 내역이 없습니다.")
                        .setPositiveButton("확인", null)
                        .create();
            }

            case 5:{
                return new AlertDialog.Builder(SaleEditAct.this)
                    .setTitle("알림")
                    .setMessage("거래명세표 이메일을 발행 하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sendReceiptEmail();
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();
            }

            case 6:{
                return new AlertDialog.Builder(SaleEditAct.this)
                    .setTitle("삭제")
                    .setMessage("선택된 전표자료는 계산서가 발행되었습니다.\n계산서는 따로 삭제하셔야 됩니다.\n전표만 삭제 하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DelTask task = new DelTask();
                            task.execute(mArrList.get(mListCurPos));
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();
            }

        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Ids 0 to 7 must match both the findItem calls in onPrepareOptionsMenu and the cases in
        // onOptionsItemSelected.
        menu.add(0, 0, 0, "거래내역");
        menu.add(0, 1, 0, "업체정보");
        menu.add(0, 2, 0, "상품조회");
        menu.add(0, 3, 0, "정렬");
        menu.add(0, 4, 0, "사업장 출고");
        menu.add(0, 5, 0, "바코드 스캐너 연결");
        menu.add(0, 6, 0, "거래명세표 이메일 발행");
        menu.add(0, 7, 0, "세금계산서 발행");
        return super.onCreateOptionsMenu(menu);
    }

   @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //사업장 출고 메뉴: 매입이면서 사업장 출고를 사용하고 자료가 있는 경우에만
        if ((mBizMode == 0)
            && myapp.getUseOfficeRelease()
            && mArrList.size() > 0) {
                menu.findItem(4).setVisible(true);
        } else {
            menu.findItem(4).setVisible(false);
        }

        //바코드 스캐너 사용시
        if (myapp.isUseScanner()) {
            menu.findItem(5).setVisible(true);
        } else {
            menu.findItem(5).setVisible(false);
        }

        //매출에서 자료 존재하면...
        if (mBizMode == 1 && mArrList.size() > 0) {
            // Items 6 and 7 share one condition: sale mode with at least one row.
            menu.findItem(6).setVisible(true);
        } else {
            menu.findItem(6).setVisible(false);
        }

        //매출에서 자료 존재하면...
        if (mBizMode == 1 && mArrList.size() > 0) {
            menu.findItem(7).setVisible(true);
        } else {
            menu.findItem(7).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                startActOnFindSale();
                break;
            case 1:
                startActOnCustDetail();
                break;
            case 2:
                startActOnProdList();
                break;
            case 3:
                sortMainList(myComparator_pname, true);
                break;
            case 4:
                showDialog(3);
                break;
            case 5:
                // The scanner setting is checked again here, even though item 5 is already hidden
                // when it is off.
                if (myapp.isUseScanner()) {
                    myapp.scannerConnect(false);
                }
                break;
            case 6:
                showDialog(5);
                break;
            case 7:
                startTaxListAct();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
