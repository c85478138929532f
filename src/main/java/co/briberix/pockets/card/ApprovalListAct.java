/*
 * Lists the card and cash-receipt approvals stored in the local approval_list table, highest code
 * first, and opens the matching result screen for a tapped row. onCreate reads the
 * card_device_kind setting once and wires the click listener. onResume rereads the whole table
 * into mArrList and sets a fresh SimpleAdapter each time, so rows added while the screen was away
 * appear on return. The click handler picks the result activity from the device kind and the trade
 * type text. It always passes list and reissue as true, together with the row's authorization and
 * trade numbers.
 */
package co.briberix.pockets.card;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.R;
import co.briberix.pockets.db.DBInfo;
import co.briberix.pockets.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 카드/현금영수증 승인내역: 단말기 로컬 SQLite approval_list 를 최근 것부터 보여 주고,
 * 고른 건을 결과 화면(list=true)으로 열어 재출력/취소하게 한다.
 */
public class ApprovalListAct extends AppCompatActivity {
    /**
     * COLS and ROW_IDS pair by index, so each column's text goes to the view at the same place in
     * the other array; both must keep the same length and order.
     */
    private static final String[] COLS = {DBInfo.APPROVAL_LIST_AUTH_DATE, DBInfo.APPROVAL_LIST_TRADE_TYPE,
            DBInfo.APPROVAL_LIST_CARD_NUMBER, DBInfo.APPROVAL_LIST_AUTH_SUM, DBInfo.APPROVAL_LIST_AUTH_NUMBER};
    private static final int[] ROW_IDS = {R.id.item_auth_date, R.id.item_trade_type,
            R.id.item_card_number, R.id.item_auth_sum, R.id.item_auth_number};

    private ArrayList<HashMap<String, String>> mArrList = new ArrayList<>();
    private ListView mLstvMain;
    private String m_deviceKind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Read only here, so a changed setting takes effect when the activity is next created; the
        // default "none" sends clicks to the Bixolon screens.
        m_deviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString("card_device_kind", "none");
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mLstvMain.setOnItemClickListener(mItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 취소하면 결과 화면이 새 행을 넣으므로 돌아올 때마다 다시 읽는다.
        mArrList.clear();
        // The database is opened and closed within this call, and the cursor is closed before the
        // database.
        DBManager dbManager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
        dbManager.open();
        Cursor c = dbManager.selectQuery("SELECT * FROM " + DBInfo.APPROVAL_LIST_TABLE
                + " ORDER BY " + DBInfo.APPROVAL_LIST_CODE + " DESC");
        while (c.moveToNext()) {
            HashMap<String, String> item = new HashMap<>();
            for (String col : COLS) item.put(col, c.getString(c.getColumnIndex(col)));
            // The trade number is kept for the click handler but not shown, since it is not in
            // COLS.
            item.put(DBInfo.APPROVAL_LIST_TRADE_NUMBER, c.getString(c.getColumnIndex(DBInfo.APPROVAL_LIST_TRADE_NUMBER)));
            mArrList.add(item);
        }
        c.close();
        dbManager.close();
        // A new adapter over the refilled list replaces the old one instead of notifying it.
        mLstvMain.setAdapter(new SimpleAdapter(this, mArrList, R.layout.approval_list_row, COLS, ROW_IDS));
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> item = mArrList.get(position);
            String tradeType = item.get(DBInfo.APPROVAL_LIST_TRADE_TYPE);
            // Example: "현금영수증취소" starts with "현금영수증", so it is cash and ends with "취소", which
            // gives pay_type "cash_cancel"; a type not starting with that prefix counts as card.
            boolean isCash = tradeType.startsWith("현금영수증");
            Intent intent;
            // Only this device kind gets recv_cancel and pay_type; every other kind chooses a
            // Bixolon screen by isCash alone.
            if (m_deviceKind.equals("ksnet_btic0")) {
                intent = new Intent(ApprovalListAct.this, KscicResultAct.class);
                intent.putExtra("recv_cancel", "no");
                String payType = isCash ? "cash" : "card";
                intent.putExtra("pay_type", tradeType.endsWith("취소") ? payType + "_cancel" : payType);
            } else if (isCash) {
                intent = new Intent(ApprovalListAct.this, BixolonCashCardResultAct.class);
            } else {
                intent = new Intent(ApprovalListAct.this, BixolonOnlyPaymentResult.class);
            }
            intent.putExtra("list", true);
            intent.putExtra("reissue", true);
            intent.putExtra("auth_number", item.get(DBInfo.APPROVAL_LIST_AUTH_NUMBER));
            intent.putExtra("trade_number", item.get(DBInfo.APPROVAL_LIST_TRADE_NUMBER));
            startActivity(intent);
        }
    };
}
