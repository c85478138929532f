/*
 * Shows a product's stock in each storehouse and the total, for the product code and name passed
 * in the launching Intent. Each onResume with an employee code set starts TaskGetList, which
 * queries current stock for that product in the user's office. It then fills the list with one row
 * per storehouse and sums the quantities into the total field.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.ProdStockAdt;
import co.briberix.pockets.adt.ProdStockItem;
import co.briberix.pub.util.WebUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdStockAct extends AppCompatActivity {

    /**
     * Read from the Intent extras "prod_code" and "prod_name" in initActivity; the code filters
     * the stock query, and both are shown in the header.
     */
    private String mProdCode;
    private String mProdName;

    private List<ProdStockItem> mList;

    private ListView mListView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        MyApp myapp = (MyApp) getApplication() ;
        // Without an employee code the screen finishes, and super.onResume still runs on both
        // paths as the framework requires.
        if (myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
            super.onResume();
            return;
        }

        // Runs on every resume, so the counts are refreshed each time the screen returns to the
        // foreground.
        new TaskGetList().execute();
        super.onResume();
    }

    private void initActivity() {
        setContentView(R.layout.prod_stock);
        mProdCode = getIntent().getStringExtra("prod_code");
        mProdName = getIntent().getStringExtra("prod_name");

        ((TextView)findViewById(R.id.prod_stock_name)).setText(mProdName+" ("+mProdCode+")");
        mListView = (ListView)findViewById(R.id.prod_stock_listview);
    }

    // Escapes a value for use inside a quoted SQL literal
    private static String escapeSql(String sVal) {
        if (sVal == null) {
            return null;
        }
        return sVal.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Loads stock rows on a worker thread behind a non-cancelable progress dialog that each run
     * creates.
     */
    private class TaskGetList extends AsyncTask<Void, Void, JSONArray> {

        private ProgressDialog mProgressDialog;
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(ProdStockAct.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle("조회중");
            mProgressDialog.setMessage("잠시만 기다려주십시오.");
            mProgressDialog.show();
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            MyApp myapp = (MyApp)getApplication();

            // Labels each stock row "[code] name" from its storehouse and limits the rows to this
            // product and the application's office code.
            String sSql = "SELECT CONCAT( '[', A.scode, '] ', B.name ) AS storehouse_name , A.qty AS qnt " +
                    "FROM stock_current AS A " +
                    "LEFT JOIN storehouses B ON B.code = A.scode " +
                    "WHERE A.pcode = '"+escapeSql(mProdCode)+"' " +
                    "AND A.ocode = '"+myapp.getOfcCode()+"' " ;
            return WebUtil.getJSArraySQL(sSql);
        }

        @Override
        protected void onPostExecute(JSONArray jArray) {
            // A null reply counts as no results: the dialog closes, an alert appears and the list
            // is emptied.
            if (jArray == null) {
                mProgressDialog.dismiss();
                new AlertDialog.Builder(ProdStockAct.this)
                        .setTitle("알림")
                        .setMessage("검색 결과가 없습니다.")
                        .setPositiveButton("확인", null)
                        .show();

                mListView.setAdapter(null);
            } else {
                try {
                    mList = new ArrayList<>();
                    BigDecimal nTotalCnt = BigDecimal.ZERO;
                    for(int i=0; i<jArray.length(); i++) {
                        JSONObject object=jArray.getJSONObject(i);
                        // BigDecimal.valueOf uses the double's shortest string form, so 2.5 plus
                        // 3.5 adds up to exactly 6.0.
                        nTotalCnt = nTotalCnt.add(BigDecimal.valueOf(object.getDouble("qnt")));
                        mList.add(new ProdStockItem(object.getString("storehouse_name"),object.getString("qnt")));
                    }
                    ProdStockAdt adt = new ProdStockAdt(ProdStockAct.this,R.layout.prod_stock_row,mList);
                    mListView.setAdapter(adt);
                    TextView total = (TextView)findViewById(R.id.prod_stock_total);
                    // For example, 4 and 6 sum to 10, which stripTrailingZeros turns into 1E+1,
                    // and toPlainString prints it as "10".
                    total.setText(nTotalCnt.stripTrailingZeros().toPlainString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch so the dialog closes even when a row fails to parse,
                // although the list and total are then not set.
                mProgressDialog.dismiss();
            }

        }
    }
}
