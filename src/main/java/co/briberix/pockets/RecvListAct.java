/*
 * Shows and edits the receive or payment rows recorded for one customer on one deal date,
 * optionally limited to one deal list number, and keeps a server database in step. onCreate reads
 * the intent, then queryList sends a SELECT through QuerySvTask and fills mArrList, which
 * RecvListAdt renders. Add and edit go through RecvEditAct with startActivityForResult, and
 * onActivityResult merges what it returns. Deleting card rows with an approval number first goes
 * through a card-terminal activity, then DelTask and DelComplexNum. Adding a row that carries a
 * deal index starts SetComplexNum. mListCurPos links each list action to its later result, and
 * WebLog writes slip logs when the app enables them.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.RecvListAdt;
import co.briberix.pockets.adt.RecvListAdt.RecvListItem;
import co.briberix.pockets.biz.BizCodes;
import co.briberix.pockets.card.BixolonCardWithdrawalAct;
import co.briberix.pockets.card.KscicResultAct;
import co.briberix.pockets.tbl.TblRecv;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebLog;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecvListAct extends AppCompatActivity {

    /**
     * Default shared preferences; also read later for business name and number when a card cancel
     * is launched.
     */
    private SharedPreferences mPreferences;

    private String mTradeNo;
    private MyApp myapp;
    /**
     * Table every query and update targets; initGetIntent switches it to "payment" in mode 0.
     */
    private String mTblName = "receive";
    /**
     * 1 means receive rows (SALE permissions), 0 means payment rows (BUY permissions); it picks
     * the table, the permission keys and which WebLog write method is used.
     */
    private int mBizMode = 1;
    private String mCCode;
    /**
     * mDealListNo is "" when the intent has no midx; queryList then matches rows whose dealidx is
     * null.
     */
    private String mDealDate, mDealListNo;
    private double mSaleTot, mTaxTot;
    private double mCurBaln;

    private ListView mLstvMain;
    private RecvListAdt mListAdapt;
    private ArrayList<RecvListItem> mArrList;
    private ProgressDialog mProgDiag;
    /**
     * Request codes for RecvEditAct; a third request code, 31, marks the return from a
     * card-terminal activity.
     */
    private final int ACT_RECV_ADD = 0;
    private final int ACT_RECV_EDIT = 1;
    private final int DLG_DEL_ITEM = 2;
    /**
     * Index of the row that a pending delete, edit or card cancel applies to, or -1 when none is
     * set; succedDel removes by this index, so it must not change while such an action is in
     * progress.
     */
    private int mListCurPos = -1;
    private String mDeviceID;
    /**
     * Set when the list query returned nothing and the add screen opened on its own; a finished
     * add then closes this list too.
     */
    private boolean mIsFirstAutoAdd = false;

    /**
     * Device id, MAC and IP filled by getCurrentIP on a background thread and sent with every slip
     * log.
     */
    private String mMyDeviceName;
    private String mMyMAC;
    private String mMyIP;
    /**
     * Copy of a row taken before editing, used as the "before" record in edit and delete logs; set
     * only when slip logging is on.
     */
    private RecvListItem mPreItem;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recv_list);

        // Builds the views and the adapter before initGetIntent and queryList touch mArrList.
        initActivityCommon();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Must be read before initGetIntent, which checks this value to decide whether to show its
        // error toasts.
        mDeviceID = mPreferences.getString("card_device_kind", "none");

        // Without a deal date and customer code the query has no filter, so the activity closes at
        // once.
        if (!initGetIntent()) {
            finish();
            return;
        }

        queryList();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes the list whenever the app has no employee code on resume.
        if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        mProgDiag = ViewUtil.getProgDialog(this);
        // Runs getCurrentIP off the main thread because its public IP lookup is a network call.
        new Thread(new Runnable() { public void run() { getCurrentIP(); } }).start(); // the public IP lookup goes over the network, so not on the main thread

        initViews();
    }

    private void initViews() {
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mArrList = new ArrayList<RecvListItem>();
        // The adapter holds the same mArrList instance, so code changes that list and then calls
        // notifyDataSetChanged.
        mListAdapt = new RecvListAdt(this, R.layout.recv_list_row, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        // A long press opens the context menu built in onCreateContextMenu, which offers delete.
        this.registerForContextMenu(mLstvMain);
    }

    private boolean initGetIntent() {
        Intent it = getIntent();

        // Any value other than 0, including a missing extra, keeps receive mode and the "receive"
        // table.
        mBizMode = it.getIntExtra("bizmode", 1);
        if (mBizMode == 0) {
            setTitle(getTitle() + " - 출금내역");
            mTblName = "payment";
            ((Button) findViewById(R.id.btn_add)).setText("출금추가");
            ((TextView) findViewById(R.id.head_amt)).setText("출금액");
        }
        else {
            setTitle(getTitle() + " - 입금내역");
        }

        String tmpStr = it.getStringExtra("dealdate");
        if (tmpStr == null) {
            // For the "spp-r215" device kind the activity still closes, but no toast is shown.
            if(!mDeviceID.contains("spp-r215")) {
                Toast.makeText(getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            }
            return  false;
        }
        mDealDate = tmpStr;

        tmpStr = it.getStringExtra("ccode");
        if (tmpStr == null) {
            if(!mDeviceID.contains("spp-r215")) {
                Toast.makeText(getApplicationContext(), "거래처 코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
            }
            return  false;
        }
        mCCode = tmpStr;

        // A missing midx gives -1, which becomes the empty list number and leads to the "dealidx
        // is null" filter.
        int tmpInt = it.getIntExtra("midx", -1);
        if (tmpInt == -1)
            mDealListNo = "";
        else
            mDealListNo = Integer.toString(tmpInt);

        // These totals are only passed on to RecvEditAct; missing extras count as 0.
        mSaleTot = it.getDoubleExtra("saletot", 0);
        mTaxTot = it.getDoubleExtra("taxtot", 0);
        mCurBaln = it.getDoubleExtra("curbaln", 0);

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == mLstvMain) {
            int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            // Header shows the row's type name and its amount formatted by the app; the menu's
            // only entry has id 1.
            menu.setHeaderTitle(mArrList.get(position).typeName + " " + myapp.getWonFormat(mArrList.get(position).amount));
            menu.add(0, 1, 0, "삭제");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Stores the long-pressed row before the confirm dialog opens, because the dialog's
        // callback and the delete tasks read mListCurPos.
        mListCurPos = info.position;
        switch (item.getItemId()) {
            case 1:
                showDialog(DLG_DEL_ITEM);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;

        switch (id) {
            case DLG_DEL_ITEM:
                // Deleting needs permission level 3 on the key for the current mode; without it an
                // alert is shown and returned in place of the confirm dialog.
                if(mBizMode == 0) {
                    if(!myapp.newAuthz.GetValue("RecvPayManageUC_BUY",3)) {
                        return new AlertDialog.Builder(this).setTitle("사용권한").setMessage("[출금전표 삭제] 사용권한이 없습니다.").setPositiveButton("확인", null).show();
                    }
                }
                else  {
                    if(!myapp.newAuthz.GetValue("RecvPayManageUC_SALE",3)) {
                        return new AlertDialog.Builder(this).setTitle("사용권한").setMessage("[입금전표 삭제] 사용권한이 없습니다.").setPositiveButton("확인", null).show();
                    }
                }
                // Choosing yes hands over to DeleteReceiveRow, which picks between the card-cancel
                // path and a direct delete.
                dlg = new AlertDialog.Builder(this).setTitle("삭제").setMessage("정말 삭제하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        DeleteReceiveRow();
                    }
                }).setNegativeButton("아니오", null).create();
                break;
        }
        return dlg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the add screen while the list is still empty means the automatic add was
        // abandoned, so the list closes.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == ACT_RECV_ADD && mArrList.size() == 0) {
                finish();
            }
        }
        else {
            WebLog.OnResultListener listener;
            switch (requestCode) {
                case ACT_RECV_ADD:
                    // RecvEditAct returns the saved row as a Parcelable TblRecv under "tblrecv".
                    TblRecv item = data.getExtras().getParcelable("tblrecv");

                    if(item.dealidx != "") {
                        // SetComplexNum checks on the server whether several rows now share this
                        // deal index and gives them a common number.
                        new SetComplexNum().execute(item);
                    }

                    // The new row is appended locally rather than re-queried, so the list keeps
                    // its nidx order only if new rows get higher nidx values.
                    mArrList.add(mListAdapt.new RecvListItem(item.nidx, item.dealtype, item.subcode, item.amount, item.dc, item.fee, item.total, item.dealidx, item.bigo, item.savepoint, item.usepoint, item.submemo));
                    mListAdapt.notifyDataSetChanged();

                    mLstvMain.setSelection(mArrList.size() - 1);

                    setResult(RESULT_OK);

                    // After an automatic first add the list has served its purpose, so it closes
                    // with RESULT_OK already set.
                    if (mIsFirstAutoAdd)
                        finish();

                    break;
                case ACT_RECV_EDIT:
                    int position = mListCurPos;

                    if (position == -1) {
                        Toast.makeText(getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(position), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // RESULT_OK means the row was saved: its fields are copied into the existing
                    // list item so the row keeps its position.
                    if (resultCode == RESULT_OK) {
                        RecvListItem orgItem = mArrList.get(position);
                        item = data.getExtras().getParcelable("tblrecv");

                        orgItem.nidx = item.nidx;
                        orgItem.typeCode = item.dealtype;
                        // The type name is derived again from the new type code so the row label
                        // matches the saved type.
                        orgItem.typeName = BizCodes.getNameRecvType(item.dealtype);
                        orgItem.subcode = item.subcode;
                        orgItem.amount = item.amount;
                        orgItem.dc = item.dc;
                        orgItem.fee = item.fee;
                        orgItem.total = item.total;
                        orgItem.bigo = item.bigo;

                        mListAdapt.notifyDataSetChanged();

                        // Edit logging takes two steps: a "0" record with the pre-edit copy, then,
                        // in this listener, a "1" record with the edited row that reuses the
                        // sequence the server returned for the first record.
                        if(myapp.getUseSlipLog()) {
                            listener = new WebLog.OnResultListener() {
                                public void OnResult(WebLog chkLog, String resultMessage, Object[] res) {
                                    // The edited row and deal date come back through res, the
                                    // extra array given to the first write; when res is null the
                                    // callback does nothing.
                                    if(res == null)
                                        return;
                                    RecvListItem item = (RecvListItem)res[0];
                                    String dealDate = (String)res[1];

                                    if (!resultMessage.startsWith("[ok]")) {
                                        return;
                                    }
                                    // Takes the text after "=" in the second ";"-separated part,
                                    // so a reply such as "[ok];seq=42" gives "42".
                                    String seq = resultMessage.split(";")[1].toString().split("=")[1].toString();

                                    if (mBizMode == 0) {
                                        // 출금 데이터
                                        chkLog.writePaymentLog("1", item.nidx ,mCCode,
                                                Double.toString(item.amount),
                                                Double.toString(item.dc),
                                                Double.toString(item.fee),
                                                Integer.toString(item.typeCode),
                                                item.subcode,
                                                item.dealListNo,
                                                dealDate, "0000-00-00",
                                                item.submemo,
                                                Double.toString(item.savepoint),
                                                Double.toString(item.usepoint),
                                                item.bigo,
                                                Double.toString(item.total),
                                                mMyDeviceName, mMyMAC, mMyIP,
                                                seq , null);
                                    }
                                    else {
                                        // 입금 데이터
                                        chkLog.writeReceiveLog("1", item.nidx,mCCode,
                                                Double.toString(item.amount),
                                                Double.toString(item.dc),
                                                Double.toString(item.fee),
                                                Integer.toString(item.typeCode),
                                                item.subcode,
                                                item.dealListNo,
                                                dealDate, "0000-00-00",
                                                item.submemo,
                                                Double.toString(item.savepoint),
                                                Double.toString(item.usepoint),
                                                item.bigo,
                                                Double.toString(item.total),
                                                mMyDeviceName, mMyMAC, mMyIP,
                                                seq , null);
                                    }
                                }
                            };
                            WebLog writeCLog = new WebLog(myapp, listener);

                            // Writes the pre-edit record; the Object array passes the now-updated
                            // list item and the deal date on to the listener above.
                            if (mBizMode == 0) {
                                // 출금 데이터
                                writeCLog.writePaymentLog("0", mPreItem.nidx ,mCCode,
                                        Double.toString(mPreItem.amount),
                                        Double.toString(mPreItem.dc),
                                        Double.toString(mPreItem.fee),
                                        Integer.toString(mPreItem.typeCode),
                                        mPreItem.subcode,
                                        mPreItem.dealListNo,
                                        mDealDate, "0000-00-00",
                                        mPreItem.submemo,
                                        Double.toString(mPreItem.savepoint),
                                        Double.toString(mPreItem.usepoint),
                                        mPreItem.bigo,
                                        Double.toString(mPreItem.total),
                                        mMyDeviceName, mMyMAC, mMyIP,
                                        "" , new Object[] {mArrList.get(position), mDealDate});
                            }
                            else  {
                                writeCLog.writeReceiveLog("0", mPreItem.nidx ,mCCode,
                                        Double.toString(mPreItem.amount),
                                        Double.toString(mPreItem.dc),
                                        Double.toString(mPreItem.fee),
                                        Integer.toString(mPreItem.typeCode),
                                        mPreItem.subcode,
                                        mPreItem.dealListNo,
                                        mDealDate, "0000-00-00",
                                        mPreItem.submemo,
                                        Double.toString(mPreItem.savepoint),
                                        Double.toString(mPreItem.usepoint),
                                        mPreItem.bigo,
                                        Double.toString(mPreItem.total),
                                        mMyDeviceName, mMyMAC, mMyIP,
                                        "" , new Object[] {mArrList.get(position), mDealDate});
                            }
                        }
                    }
                    else if (resultCode == 1) {
                        // A result code of 1 from RecvEditAct is handled as a deletion done by the
                        // editor, so the row is only removed from the list here, after the delete
                        // log succeeds.
                        WebLog delLog;
                        final WebLog.OnResultListener delListener = new WebLog.OnResultListener() {
                            @Override
                            public void OnResult(WebLog chkLog, String resultMessage, Object[] res) {
                                // A failed log write leaves the row in the list and shows an
                                // alert; succedDel runs only on an "[ok]" reply.
                                if (!resultMessage.startsWith("[ok]")) {
                                    new AlertDialog.Builder(RecvListAct.this).setTitle("알림").setMessage("오류!!! 로그기록을 남기지 못하였습니다.").setPositiveButton("확인", null).show();
                                    return;
                                }

                                succedDel();
                            }
                        };

                        delLog = new WebLog(myapp, delListener);

                        // Log records use action "2" and the pre-edit copy, which exists only when
                        // slip logging is on, the same condition tested here.
                        if(myapp.getUseSlipLog()) {
                            if (mBizMode == 0) {
                                // 출금 데이터
                                delLog.writePaymentLog("2", mPreItem.nidx ,mCCode,
                                        Double.toString(mPreItem.amount),
                                        Double.toString(mPreItem.dc),
                                        Double.toString(mPreItem.fee),
                                        Integer.toString(mPreItem.typeCode),
                                        mPreItem.subcode,
                                        mPreItem.dealListNo,
                                        mDealDate, "0000-00-00",
                                        mPreItem.submemo,
                                        Double.toString(mPreItem.savepoint),
                                        Double.toString(mPreItem.usepoint),
                                        mPreItem.bigo,
                                        Double.toString(mPreItem.total),
                                        mMyDeviceName, mMyMAC, mMyIP,
                                        "", null);
                            }
                            else  {
                                delLog.writeReceiveLog("2", mPreItem.nidx ,mCCode,
                                        Double.toString(mPreItem.amount),
                                        Double.toString(mPreItem.dc),
                                        Double.toString(mPreItem.fee),
                                        Integer.toString(mPreItem.typeCode),
                                        mPreItem.subcode,
                                        mPreItem.dealListNo,
                                        mDealDate, "0000-00-00",
                                        mPreItem.submemo,
                                        Double.toString(mPreItem.savepoint),
                                        Double.toString(mPreItem.usepoint),
                                        mPreItem.bigo,
                                        Double.toString(mPreItem.total),
                                        mMyDeviceName, mMyMAC, mMyIP,
                                        "", null);
                            }
                        }
                        else {
                            succedDel();
                        }
                    }
                    // Set for both a save and a delete, so the caller knows the rows changed.
                    setResult(RESULT_OK);
                    break;
                // Return from the card-terminal activity started with request 31; any result other
                // than cancel goes on to the server delete of the selected row.
                case 31:
                    new DelTask().execute(mArrList.get(mListCurPos));
                    break;
            }
        }
    }

    private void getCurrentIP() {

        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getDeviceId can throw or be refused; the device name then falls back to an empty string.
        try { mMyDeviceName = mTelephonyMgr.getDeviceId(); }
        catch (Exception e) { mMyDeviceName = ""; }

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        mMyMAC = wm.getConnectionInfo().getMacAddress();

        try{
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet("http://ipcheck.example/ip/index.php");
            HttpResponse responseGet = client.execute(get);
            HttpEntity resEntityGet = responseGet.getEntity();
            if (resEntityGet != null) {
                long len = resEntityGet.getContentLength();
                // The reply is accepted only when its length is known and under 1024 bytes;
                // otherwise the IP is left empty.
                if (len != -1 && len < 1024) {
                    mMyIP = EntityUtils.toString(resEntityGet);
                } else {
                    mMyIP = "";
                }
            } else {
                mMyIP = "";
            }
        }catch(Exception e){
            e.printStackTrace();

            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            mMyIP = String.format("%d.%d.%d.%d",
                            (ip & 0xff),
                            (ip >> 8 & 0xff),
                            (ip >> 16 & 0xff),
                            (ip >> 24 & 0xff)
                    );
        }
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                startActOnAdd();
                break;
        }
    }

    private void startActOnAdd() {
        // Adding needs permission level 1 on the SALE key in receive mode or the BUY key in
        // payment mode.
        if ((mBizMode == 1 && !myapp.newAuthz.GetValue("RecvPayManageUC_SALE",1)) ||
            (mBizMode == 0 && !myapp.newAuthz.GetValue("RecvPayManageUC_BUY",1))) {
            Toast.makeText(this, "[입/출금 등록] 사용권한이 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent it = new Intent(this, RecvEditAct.class);
        it.putExtra("bizmode", mBizMode);
        // 'A' marks add mode for RecvEditAct; the edit path sends 'E' with the row's own values.
        it.putExtra("saveMode", 'A');
        it.putExtra("dealdate", mDealDate);
        it.putExtra("ccode", mCCode);
        it.putExtra("deallistno", mDealListNo);
        it.putExtra("saletot", mSaleTot);
        it.putExtra("curbaln", mCurBaln);
        // Sums over the rows now listed are sent so the editor can show them next to the sale
        // total and balance.
        it.putExtra("recvamttot", getAmtTotal());
        // The tax total is cast to int, dropping any fraction: 1234.9 is sent as 1234.
        it.putExtra("recvtaxtot", (int) mTaxTot);
        it.putExtra("recvdctot", getDcTotal());
        it.putExtra("fee", 0.0);
        startActivityForResult(it, ACT_RECV_ADD);

    }

    private void startActOnEdit(int position) {
        // Editing needs permission level 2 on the key for the current mode.
        if ((mBizMode == 1 && !myapp.newAuthz.GetValue("RecvPayManageUC_SALE",2)) ||
                (mBizMode == 0 && !myapp.newAuthz.GetValue("RecvPayManageUC_BUY",2))) {
            Toast.makeText(this, "[입/출금 수정] 사용권한이 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent it = new Intent(this, RecvEditAct.class);
        RecvListItem orgItem = mArrList.get(position);

        if(myapp.getUseSlipLog()) {
            // The clone is the "before" image for the edit log, taken before RecvEditAct can
            // change anything.
            mPreItem = (RecvListItem) orgItem.clone();
        }

        it.putExtra("bizmode", mBizMode);
        it.putExtra("saveMode", 'E');
        it.putExtra("code", orgItem.nidx);
        it.putExtra("dealdate", mDealDate);
        it.putExtra("deallistno", orgItem.dealListNo);
        it.putExtra("ccode", mCCode);
        it.putExtra("type", orgItem.typeCode);
        it.putExtra("subcode", orgItem.subcode);
        it.putExtra("amt", orgItem.amount);
        it.putExtra("dc", orgItem.dc);
        it.putExtra("bigo", orgItem.bigo);
        // Set just before launch so the ACT_RECV_EDIT result updates or removes this row.
        mListCurPos = position;
        startActivityForResult(it, ACT_RECV_EDIT);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> l, View itemView, int position, long id) {

            // Card rows (type code 1) with text in bigo are locked here; DeleteReceiveRow reads
            // that same field as the approval number.
            if ((mArrList.get(position).typeCode == 1)
                    && mArrList.get(position).bigo.length() > 0)  {
                Toast.makeText(RecvListAct.this, "카드결제 중 내부(단말기)결제는 수정하실수 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            startActOnEdit(position);
        }
    };

    private void queryList() {
        String sql, tsql;

        sql = "select nidx, dealtype, amount, dc, total, fee, subcode, card_code, bankbook_code, remarks, dealidx, savepoint, usepoint, submemo  from " + mTblName;
        // The deal date is quoted while office, customer and deal list number are inserted as bare
        // numbers.
        tsql = sql + " where dealdate = '" + mDealDate + "'";
        tsql += " and ocode = " + myapp.getOfcCode();
        tsql += " and ccode = " +  mCCode;
        // With no list number only rows not tied to any deal list are loaded.
        if  (!mDealListNo.equals("")) tsql += " and dealidx = " + mDealListNo;
        else tsql += " and dealidx is null";
        tsql += " order by nidx";

        // Job id "0" tells QuerySvTask.onPostExecute to rebuild the list from the reply.
        new QuerySvTask().execute("0", tsql);

    }

    /**
     * Plain sums over all loaded rows; an empty list gives 0.
     */
    private double getAmtTotal() {
        double sum = 0;
        for (int i = 0; i < mArrList.size(); i++)
            sum += mArrList.get(i).amount;
        return sum;
    }

    private double getDcTotal() {
        double sum = 0;
        for (int i = 0; i < mArrList.size(); i++)
            sum += mArrList.get(i).dc;
        return sum;
    }

    /**
     * Runs one SELECT through WebUtil off the main thread, with the progress dialog shown from
     * before the call until the reply is handled.
     */
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
        private int jobID;

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            jobID = Integer.parseInt(params[0]);
            return WebUtil.getJSArraySQL(params[1]);
        }

        @Override
        protected void onPostExecute(JSONArray jsArr) {
            if (jobID == 0) {
                JSONObject jObj;
                // The list is cleared before the reply is read, so the size check below is always
                // true when the reply is null.
                mArrList.clear();
                if (jsArr == null) {
                    if (mArrList.size() == 0) {
                        // A null reply is treated as no rows: the add screen opens and the list
                        // closes once that add completes.
                        mIsFirstAutoAdd = true;
                        startActOnAdd();
                    }
                }
                else {
                    for (int i = 0; i < jsArr.length(); i++) {
                        // A row that fails to parse is skipped with a toast; the other rows are
                        // still added.
                        try {
                            jObj = jsArr.getJSONObject(i);
                            mArrList.add(mListAdapt.new RecvListItem(jObj.getInt("nidx"), jObj.getInt("dealtype"), jObj.getString("subcode"),
                                    jObj.getDouble("amount"), jObj.getDouble("dc"), jObj.getDouble("fee"),
                                    jObj.getDouble("total"), jObj.getString("dealidx"), jObj.getString("remarks"),
                                    jObj.getDouble("savepoint"), jObj.getDouble("usepoint"), jObj.getString("submemo")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                mListAdapt.notifyDataSetChanged();
            }
            // The dialog is dismissed whatever the job id, so a job other than 0 would only close
            // the spinner.
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
        }
    }

    /**
     * Deletes one row on the server and returns the reply together with the row, so onPostExecute
     * logs the row that was actually sent.
     */
    private class DelTask extends AsyncTask<Object, Void, Object[]> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Object[] doInBackground(Object... params) {
            RecvListItem item = (RecvListItem) params[0];
            // Passes the mode and the row's nidx to the server delete function, and the reply text
            // decides success.
            return new Object[]{WebUtil.getSqlFunc("sql_recv_del.php", new String[]{String.valueOf(mBizMode), String.valueOf(item.nidx)}), item};
        }

        @Override
        protected void onPostExecute(Object[] result) {
            String resultMessage = (String) result[0];
            final RecvListItem item = (RecvListItem) result[1];

            try {
                // A reply not starting with "[ok]" shows the message and keeps the row; the
                // finally block below still closes the dialog and starts DelComplexNum.
                if (!resultMessage.startsWith("[ok]")) {
                    new AlertDialog.Builder(RecvListAct.this).setTitle("처리실패").setMessage(resultMessage).setPositiveButton("확인", null).show();
                    return;
                }

                if(myapp.getUseSlipLog()) {
                    WebLog delLog;
                    final WebLog.OnResultListener delListener = new WebLog.OnResultListener() {
                        public void OnResult(WebLog chkLog, String resultMessage, Object[] res) {

                            if (!resultMessage.startsWith("[ok]")) {
                                new AlertDialog.Builder(RecvListAct.this).setTitle("알림").setMessage("오류!!! 로그기록을 남기지 못하였습니다.").setPositiveButton("확인", null).show();
                                return;
                            }
                            // The row leaves the list only after both the delete and its log
                            // succeed.
                            succedDel();
                        }
                    };

                    delLog = new WebLog(myapp, delListener);

                    if (mBizMode == 0) {  // 출금데이터

                        delLog.writePaymentLog("2", item.nidx , mCCode,
                                Double.toString(item.amount),
                                Double.toString(item.dc),
                                Double.toString(item.fee),
                                Integer.toString(item.typeCode),
                                item.subcode,
                                mDealListNo,
                                mDealDate, "0000-00-00",
                                item.submemo,
                                Double.toString(item.savepoint),
                                Double.toString(item.usepoint),
                                item.bigo,
                                Double.toString(item.total),
                                mMyDeviceName, mMyMAC, mMyIP,
                                "", null);
                    }
                    else  { // 입금
                        delLog.writeReceiveLog("2", item.nidx , mCCode,
                                Double.toString(item.amount),
                                Double.toString(item.dc),
                                Double.toString(item.fee),
                                Integer.toString(item.typeCode),
                                item.subcode,
                                mDealListNo,
                                mDealDate, "0000-00-00",
                                item.submemo,
                                Double.toString(item.savepoint),
                                Double.toString(item.usepoint),
                                item.bigo,
                                Double.toString(item.total),
                                mMyDeviceName, mMyMAC, mMyIP,
                                "", null);
                    }

                }
                else {
                    succedDel();
                }
            } finally {
                if(mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
                // Runs after every delete attempt, successful or not.
                new DelComplexNum().execute() ;
            }
        }
    }

    private void succedDel() {
        Toast.makeText(getApplicationContext(), getString(R.string.succ_del), Toast.LENGTH_SHORT).show();
        // Removes by position, not by item, so mListCurPos must still point at the deleted row
        // when this runs.
        mArrList.remove(mListCurPos);
        mListAdapt.notifyDataSetChanged();
        setResult(RESULT_OK);
    }

    private void DeleteReceiveRow() {
        String type_code =  String.valueOf(mArrList.get(mListCurPos).typeCode);

        // Only card rows (type 1) can carry an approval number needing a terminal cancel.
        if(type_code.equals("1")) {
            String authno =  mArrList.get(mListCurPos).bigo;
            if (authno != null && !authno.equals("")) {
                // Commas are stripped before the numeric test, so "12,345,678" is checked as
                // "12345678".
                if(isNumber(authno.replace(",",""))) {
                    // card payments with an approval number are cancelled through the terminal first
                    new IsValidAuthNumber().execute(authno.replace(",",""));
                    return;
                }
            }

        }
        new DelTask().execute(mArrList.get(mListCurPos));

    }

    private boolean isNumber(String num) {
        try {
            // Double.parseDouble decides the test, so forms such as "1e5", "NaN" or padded spaces
            // also count as numbers.
            Double.parseDouble(num);
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Looks up the card approval on the server and, if found, opens a terminal activity to cancel
     * it; if not, deletes the row directly.
     */
    private class IsValidAuthNumber extends AsyncTask<String, Void, Boolean> {
        private String sAuthDate;
        private String sAuthNumber;
        private String sFcode;
        private String sVanInCode;

        private String sAuthSum;
        private String sInstallment;
        private String sCashCard;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            sAuthNumber = params[0];

            // Both lookups must find exactly one row; the second uses the code found by the first.
            boolean sResAnswer = isValidityCheckAuthNumber();
            if (sResAnswer) {
                sResAnswer = getVanInDataInfo();
            }
            return sResAnswer;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                startPaymentWithdrawalAct();
            }
            else {
                // An approval number that cannot be matched is not cancelled on a terminal; only
                // the list row is deleted.
                new DelTask().execute(mArrList.get(mListCurPos));
            }
        }

        private boolean isValidityCheckAuthNumber() {
            JSONArray jsArr = WebUtil.getJSArraySQL("SELECT agreedate, agreeweek FROM vanoutdata WHERE agreeno = '" + sAuthNumber + "';");

            // Zero or several matches for the approval number both count as failure.
            if (jsArr != null && jsArr.length() == 1) {
                try {
                    sAuthDate = jsArr.getJSONObject(0).getString("agreedate");
                    sVanInCode = jsArr.getJSONObject(0).getString("agreeweek");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            else
                return false;

            return true;
        }

        private boolean getVanInDataInfo() {
            // Joins the incoming card data to the outgoing record through agreeweek to get amount,
            // installment, card type and trade number.
            JSONArray jsArr = WebUtil.getJSArraySQL("SELECT i.dealidx, price, allot, cashcard,tradeno FROM vanindata i, vanoutdata o WHERE i.code = o.agreeweek and i.code = " + sVanInCode);
            if (jsArr != null && jsArr.length() == 1) {
                try {
                    sFcode = jsArr.getJSONObject(0).getString("dealidx");
                    sAuthSum = jsArr.getJSONObject(0).getString("price");
                    sInstallment = jsArr.getJSONObject(0).getString("allot");
                    sCashCard = jsArr.getJSONObject(0).getString("cashcard");
                    // The trade number goes to the outer field because startPaymentWithdrawalAct
                    // reads it from there.
                    mTradeNo = jsArr.getJSONObject(0).getString("tradeno");
                    // A stored installment of "0" is padded to the two-character "00".
                    if(sInstallment.equals("0")) sInstallment = "00";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            else
                return false;

            return true;
        }

        private void startPaymentWithdrawalAct() {
            PreferenceManager.getDefaultSharedPreferences(RecvListAct.this);

            Intent it = new Intent();

            // The activity depends on the device kind saved in settings: an exact match on
            // "ksnet_btic0" or any value containing "spp-r215"; other kinds only get a message and
            // nothing is deleted.
            if(mDeviceID.equals("ksnet_btic0")) {

                it = new Intent(RecvListAct.this, KscicResultAct.class);
                // Business name and number come from preferences, with "" when unset.
                it.putExtra("comp_name", mPreferences.getString("business_registration_Name", ""));
                it.putExtra("bizno", mPreferences.getString("business_registration_number", ""));
                it.putExtra("tradeno", mTradeNo);
                it.putExtra("tax",  mTaxTot);
                it.putExtra("recv_cancel", "ok");
                it.putExtra("auth_sum", sAuthSum);
                it.putExtra("auth_installment", sInstallment);
                it.putExtra("auth_number", sAuthNumber);
                it.putExtra("auth_date", sAuthDate);

            }  else if(mDeviceID.contains("spp-r215")) {

                it = new Intent(RecvListAct.this, BixolonCardWithdrawalAct.class);

                // Row code and mode are kept on the app object, because this list finishes right
                // after this branch.
                myapp.setBxRecvCode(String.valueOf(mArrList.get(mListCurPos).nidx));
                myapp.setBxBizmode(String.valueOf(mBizMode));

                it.putExtra("auth_number", sAuthNumber);
                it.putExtra("trade_number", mTradeNo);

                it.putExtra("recv", true);
                finish();
            }
            else {
                ViewUtil.msgBox(RecvListAct.this, "카드 단말기 설정을 확인해주세요.");
                return;
            }

            // Request 31 sends the return into onActivityResult, which runs DelTask on the
            // selected row.
            startActivityForResult(it, 31);
        }
    }

    /**
     * After a delete, clears the shared complex number when exactly one row is left under this
     * deal list number; the result is not shown to the user.
     */
    private class DelComplexNum extends AsyncTask<Void, Void,Boolean> {
        String mErrMsg;

        @Override
        protected void onPreExecute() {
            // Showing a dialog for a finishing activity is skipped, because the delete path may
            // have closed the list.
            if(!RecvListAct.this.isFinishing()){
                mProgDiag.setMessage("복합결제 체크 진행중..");
                mProgDiag.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Rows without a deal list number have no complex number to clear.
            if (mDealListNo.equals("")) return true;

            // A failed count query is treated like "no change needed" and ends the task without
            // error.
            if (!DelComplexYn())
                return true;

            if (!CompexNumDel())
                return false;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean ok) {

            try {
                if(mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            } catch(Exception ignore) {}
        }

        private boolean DelComplexYn() {
            JSONArray jsArr = WebUtil.getJSArraySQL("select count(*) as cnt from " + mTblName + " where dealidx = " + mDealListNo);
            if (jsArr == null) {
                return false;
            }

            int num = 0;
            try {
                num = jsArr.getJSONObject(0).getInt("cnt");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            // True only when exactly one row remains, so a group with two or more rows keeps its
            // number.
            return (num == 1);
        }

        private boolean CompexNumDel() {
            // Sets complexnum to '' on every row with this deal index, which after the count check
            // is the single remaining row.
            String sql = "update " + mTblName + " set";
            sql += " complexnum = ''";
            sql += " where ";
            sql += " dealidx = " + mDealListNo;

            String ret = WebUtil.getSqlExec(sql);
            if (!ret.startsWith("[ok]")) {
                return false;
            }
            return true;
        }

    }

    /**
     * After a row with a deal index is added, gives all rows sharing that index the same complex
     * payment number, reusing an existing one or creating a new one.
     */
    private class SetComplexNum extends AsyncTask<TblRecv,Void, Boolean> {
        String mErrMsg;

        @Override
        protected void onPreExecute() {
            if(!RecvListAct.this.isFinishing()) {
                mProgDiag.setMessage("복합결제 체크 진행중..");
                mProgDiag.show();
            }
        }

        String sDealidx, sDealDate;
        String sCompexNum;

        @Override
        protected Boolean doInBackground(TblRecv... params) {
            TblRecv item = params[0];
            sDealidx = item.dealidx;
            sDealDate = item.dealdate;

            // A group of only one row needs no complex number; that path returns true, as does a
            // failed count query, which also sets mErrMsg.
            if (!ComplexYn())
                return true;

            sCompexNum = ComPlexNum();
            // An empty-string return from ComPlexNum marks failure, since every failure path there
            // returns the literal "".
            if (sCompexNum == "") {
                mErrMsg = "오류! 복합결제 번호 생성 또는 가져오기시 오류가 발생하였습니다.";
                return false;
            }

            if (!CompexNumUpdate()) {
                mErrMsg = "오류! 복합결제 번호 업데이트시 오류가 발생하였습니다.";
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean ok) {

            try {
                if (mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            } catch (Exception ignore) {
            }
            if (!ok) {
                Toast.makeText(RecvListAct.this, mErrMsg, Toast.LENGTH_SHORT).show();
            }
        }

        private boolean ComplexYn() {
            JSONArray jsArr = WebUtil.getJSArraySQL("select count(*) as cnt from " + mTblName + " where dealidx = " + sDealidx);
            if (jsArr == null) {
                mErrMsg = "오류! 복합결제 여부 확인 중 오류가 발생하였습니다.";
                return false;
            }

            int num = 0;
            try {
                num = jsArr.getJSONObject(0).getInt("cnt");
            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 복합결제 여부 확인 중 오류가 발생하였습니다.";
                return false;
            }
            // More than one row under the deal index means the payment is split and needs a
            // complex number.
            return (num > 1);
        }

        private String ComPlexNum() {
            // Removes dashes and the first two characters, so a yyyy-MM-dd deal date gives a
            // six-digit yyMMdd prefix.
            String yymmdd = sDealDate.replace("-", "").substring(2);
            // Lists the distinct non-empty complex numbers already present in the group.
            String sql = "select complexnum from " + mTblName + " where dealidx = " + sDealidx;
            sql += " and complexnum != '' ";
            sql += " group by complexnum ";

            JSONArray jsArr = WebUtil.getJSArraySQL(sql);
            if (jsArr == null) {
                // With none present, a new sequence is taken from characters 7-10 of this office's
                // numbers with the same date prefix, plus one, or 1 when there are none.
                sql = "select ifnull(max(a.complexnum) + 1,1) as maxseq from  (select substring(a.complexnum,7,4) as complexnum from  " + mTblName + " as a";
                sql += " where ";
                sql += " a.complexnum like '" + yymmdd + "%'";
                sql += " and a.ocode = " + myapp.getOfcCodeStr();
                sql += " ) as a";

                jsArr = WebUtil.getJSArraySQL(sql);
                if (jsArr == null) {
                    return "";
                }
                try {
                    // The number is prefix, four-digit sequence and two-digit employee code:
                    // sequence 7 and employee code "3" give the prefix followed by "0007" and
                    // "03", twelve characters in all.
                    return yymmdd + String.format("%04d", jsArr.getJSONObject(0).getInt("maxseq")) + String.format("%02d", Integer.parseInt(myapp.getEmpCode()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mErrMsg = "오류! 복합결제 번호 생성시 오류가 발생하였습니다.";
                    return "";
                }
            }
            else if(jsArr.length() == 1) {
                try {
                    return jsArr.getJSONObject(0).getString("complexnum");
                } catch (JSONException e) {
                    e.printStackTrace();
                    mErrMsg = "오류! 복합결제 번호 생성시 오류가 발생하였습니다.";
                    return "";
                }
            }
            return "";
        }

        private boolean CompexNumUpdate() {
            String sql = "update " + mTblName + " set";
            sql += " complexnum = '" + sCompexNum + "'";
            sql += " where ";
            sql += " dealidx = " + sDealidx;
            // Only rows still without a number are updated, so rows already numbered keep their
            // value.
            sql += " and complexnum = '' ";

            String ret = WebUtil.getSqlExec(sql);
            // The server reply must start with "[ok]" for the update to count as done.
            if (!ret.startsWith("[ok]")) {
                return false;
            }
            return true;
        }

    }
}
