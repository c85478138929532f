/*
 * Shows the multi-price tiers of one product for either the buy side or the sale side, with each
 * tier's resulting price. The calling Intent must carry the product code, display code, name,
 * ocode and the base, buy and sale prices. Without them the activity closes before any layout is
 * set. The chosen side is stored in the default preferences and restored on the next launch. Every
 * side change recomputes mApplyPrice and then starts a TaskSearchList. That task queries the
 * multi_price table through WebUtil and fills the adapter's backing list on the UI thread.
 */
package co.briberix.pockets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.pockets.adt.MultiPriceListAdt;
import co.briberix.pockets.adt.MultiPriceListItem;
import co.briberix.pockets.biz.BizPrice;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiPriceListAct extends AppCompatActivity {

    private String mPcode, mPcode1, mPname;
    /**
     * mApplyPrice is the reference price for relative tiers. getMultiPriceListType sets it from
     * one of the other three prices before each load.
     */
    private double mBuyPrice, mSalePrice, mBasePrice, mApplyPrice;
    private int mOcode;

    private SharedPreferences mSharePref;
    private ListView mListView;
    private List<MultiPriceListItem> mList;
    private MultiPriceListAdt multiPriceListAdt;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!getIntentData()) { finish(); return; }
        initActivity();
    }

    /**
     * Returns false if any of the seven extras is absent or the buy-side base setting is null.
     * onCreate then finishes without showing anything.
     */
    private boolean getIntentData() {
        Intent intent = getIntent();
        if(!intent.hasExtra("multi_price_pcode"))
            return false;
        mPcode = intent.getStringExtra("multi_price_pcode");

        if(!intent.hasExtra("multi_price_pcode1"))
            return false;
        mPcode1 = intent.getStringExtra("multi_price_pcode1");

        if(!intent.hasExtra("multi_price_pname"))
            return false;
        mPname = intent.getStringExtra("multi_price_pname");

        if(!intent.hasExtra("multi_price_ocode"))
            return false;
        mOcode = intent.getIntExtra("multi_price_ocode", 0);

        if(!intent.hasExtra("multi_price_base_price"))
            return false;
        mBasePrice = intent.getDoubleExtra("multi_price_base_price", 0);

        if(!intent.hasExtra("multi_price_buy_price"))
            return false;
        mBuyPrice = intent.getDoubleExtra("multi_price_buy_price", 0);

        if(!intent.hasExtra("multi_price_sale_price"))
            return false;
        mSalePrice = intent.getDoubleExtra("multi_price_sale_price", 0);

        Integer multi_price_buy = BizPrice.getMultiPriceBuy();
        if(multi_price_buy == null)
            return false;

        return true;
    }

    private void initActivity() {
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.multi_price_list);
        setTitle(getTitle() + " - 다중단가 목록");

        TextView txtPname = (TextView) findViewById(R.id.txt_prod_name);
        txtPname.setText(mPname);

        TextView txtPcode1 = (TextView) findViewById(R.id.txt_prod_code);
        txtPcode1.setText(mPcode1);

        TextView txtBuyPrice = (TextView) findViewById(R.id.txt_buy_price);
        txtBuyPrice.setText(PrintUtil.NumPad(mBuyPrice, 10, 0));

        TextView txtSalePrice = (TextView) findViewById(R.id.txt_sale_price);
        txtSalePrice.setText(PrintUtil.NumPad(mSalePrice, 10, 0));

        mListView = (ListView) findViewById(R.id.multi_price_list);
        mProgressDialog = ViewUtil.getProgDialog(this);
        mList = new ArrayList<MultiPriceListItem>();
        multiPriceListAdt = new MultiPriceListAdt(this, R.layout.multi_price_list_item, mList);
        mListView.setAdapter(multiPriceListAdt);

        // Index 0 means buy and 1 means sale. Only the sale case changes the radio buttons, so the
        // layout is expected to check the buy button by default.
        int biztype_index = mSharePref.getInt("multipricelist_biztype_index", 0);
        if(biztype_index == 1) {
            RadioButton rbtnBuy = (RadioButton) findViewById(R.id.rbtn_buy);
            rbtnBuy.setChecked(false);
            RadioButton rbtnSale = (RadioButton) findViewById(R.id.rbtn_sale);
            rbtnSale.setChecked(true);
        }
        getMultiPriceListType(biztype_index);


        TaskSearchList task = new TaskSearchList();
        task.execute(biztype_index);
    }

    /**
     * Wired from the layout to both radio buttons. The choice is saved and the list is reloaded
     * immediately. Each click starts a new task, and whichever task finishes last decides what is
     * shown.
     */
    public void onRadioButtonClicked(View view) {

        // 기본 SharedPreferences
        SharedPreferences.Editor editor = mSharePref.edit();

        int rgrpID = view.getId();

        switch (rgrpID) {
            case R.id.rbtn_buy:
                editor.putInt("multipricelist_biztype_index", 0);
                getMultiPriceListType(0);
                TaskSearchList task = new TaskSearchList();
                task.execute(0);
                break;
            case R.id.rbtn_sale:
                editor.putInt("multipricelist_biztype_index", 1);
                getMultiPriceListType(1);
                TaskSearchList task2 = new TaskSearchList();
                task2.execute(1);
                break;
        }

        editor.commit();
    }

    /**
     * Picks the reference price using the BizPrice setting for the given side: 0 means buy, 1
     * means sale and 2 means base. For any other value it shows a toast and leaves mApplyPrice at
     * its previous value, which is 0 on the first load.
     */
    private void getMultiPriceListType(int suppIdx) {
        if (suppIdx == 0) {
            switch (BizPrice.getMultiPriceBuy()) {
                case 0: // buy price
                    mApplyPrice = mBuyPrice;
                    break;
                case 1: // sale price
                    mApplyPrice = mSalePrice;
                    break;
                case 2: // base price
                    mApplyPrice = mBasePrice;
                    break;
                default:
                    Toast.makeText(this, "다중단가 기준 금액이 설정되어 있지 않습니다.", Toast.LENGTH_LONG).show();
            }
        } else if(suppIdx == 1) {
            switch (BizPrice.getMultiPriceSale()) {
                case 0: // buy price
                    mApplyPrice = mBuyPrice;
                    break;
                case 1: // sale price
                    mApplyPrice = mSalePrice;
                    break;
                case 2: // base price
                    mApplyPrice = mBasePrice;
                    break;
                default:
                    Toast.makeText(this, "다중단가 기준 금액이 설정되어 있지 않습니다.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class TaskSearchList extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Each task collects rows into its own list and copies them into mList only in
         * onPostExecute, so the adapter's data is changed only on the UI thread.
         */
        private final List<MultiPriceListItem> mNewItems = new ArrayList<MultiPriceListItem>();

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            MultiPriceListItem item = new MultiPriceListItem(0, 0, 0, "", 0);
            // quotes are doubled so the product code stays inside its SQL literal
            String pcode = (mPcode == null) ? null : mPcode.replace("'", "''");
            StringBuilder strSQL = new StringBuilder();
            strSQL.append("SELECT seq, price, price_type, remarks ");
            strSQL.append(" FROM multi_price ");
            strSQL.append(" WHERE pcode = '").append(pcode).append("' ");
            strSQL.append(" AND ocode = ").append(String.valueOf(mOcode));
            strSQL.append(" AND biztype = ").append((params[0] == 0 ? "0" : "1"));
            strSQL.append(" ORDER BY seq");
            JSONArray rslt_array = WebUtil.getJSArraySQL(strSQL.toString());

            // A null result is reported as "no list" in onPostExecute, which also clears the
            // previous rows.
            if (rslt_array == null) return false;

            for (int i = 0; i < rslt_array.length(); i++) {
                try {
                    JSONObject array_obj = rslt_array.getJSONObject(i);

                    if (params[0].equals(0)) {

                    } else if (params[0].equals(1)) {

                    }

                    double calcPrice;
                    // With mApplyPrice 12000 and price 5, type 0 gives 5, type 1 gives round(12000
                    // + 5) = 12005, and type 2 gives round(12000 * 0.05) = 600. Any other type
                    // stops the loop.
                    switch (array_obj.getInt("price_type")) {
                        case 0: // fixed amount
                            calcPrice = array_obj.getDouble("price");
                            break;
                        case 1: // added to the applied price
                            calcPrice = Math.round(mApplyPrice + array_obj.getDouble("price"));
                            break;
                        case 2: // percent of the applied price
                            calcPrice = Math.round(mApplyPrice * (array_obj.getDouble("price")/100));
                            break;
                        default:
                            return false;
                    }

                    // The item keeps the raw price and type along with the computed price, so the
                    // adapter can show both.
                    item = new MultiPriceListItem(array_obj.getInt("seq"),
                            array_obj.getDouble("price"), array_obj.getInt("price_type"),
                            array_obj.getString("remarks"),
                            calcPrice);

                    mNewItems.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An early false keeps the rows already parsed. onPostExecute still shows
                    // them, together with the "no list" toast.
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // The contents are replaced rather than the list object, because the adapter was built
            // around mList. An empty successful query shows an empty list without a toast.
            mList.clear();
            mList.addAll(mNewItems);
            if(!loaded)
                Toast.makeText(MultiPriceListAct.this, "다중단가 목록이 없습니다.", Toast.LENGTH_LONG).show();

            multiPriceListAdt.notifyDataSetChanged();

            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }
    }
}
