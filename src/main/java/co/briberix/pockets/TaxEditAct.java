/*
 * Issues one tax invoice or receipt record for the slip named by the deallistno extra. onCreate
 * reads the intent, switches to the buy tables when bizmode is 0, restores the receipt/claim
 * choice and starts LoadTask. LoadTask sums the slip lines on the server and reads any existing
 * taxno. Save stores the choice and runs SaveTask, which inserts the master row, takes the new id
 * from the reply and writes it into the slip lines that have no taxno yet. The totals read by
 * LoadTask are the ones SaveTask sends.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (세금)계산서 발행: 현재 전표(midx)의 합계로 sale_tax_m/buy_tax_m 한 건을 만들고,
 * 그 번호를 전표 품목의 taxno 에 기록한다. SaleEditAct 는 RESULT_OK 에 전표를 다시 읽는다.
 */
public class TaxEditAct extends AppCompatActivity {
    private TextView mTxtCust, mTxtDate, mTxtSupAmt, mTxtVat, mTxtTotAmt, mTxtTaxNo;
    private RadioButton mRbtnReceipt, mRbtnClaim;
    private Button mBtnSave;

    private MyApp myapp;
    private ProgressDialog mProgDiag;
    private SharedPreferences mSharePref;

    private int mBizMode;
    private String mDealDate;
    private TblCust mTblCust;
    private int mMidx;
    /**
     * Default table names are the sale pair; onCreate swaps both to the buy pair when bizmode is
     * 0.
     */
    private String mTblName_Mast = "sale_tax_m";
    private String mTblName_Det = "sale_d";
    /**
     * Filled by LoadTask in the background and sent unchanged by SaveTask, so they must be loaded
     * before a save.
     */
    private double mSupAmt, mVat, mTotAmt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tax_edit);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        myapp = (MyApp) getApplication();
        mProgDiag = ViewUtil.getProgDialog(this);
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);

        mTxtCust = (TextView) findViewById(R.id.txt_cust);
        mTxtDate = (TextView) findViewById(R.id.txt_date);
        mTxtSupAmt = (TextView) findViewById(R.id.txt_sup_amt);
        mTxtVat = (TextView) findViewById(R.id.txt_vat);
        mTxtTotAmt = (TextView) findViewById(R.id.txt_tot_amt);
        mTxtTaxNo = (TextView) findViewById(R.id.txt_taxno);
        mRbtnReceipt = (RadioButton) findViewById(R.id.rbtn_receipt);
        mRbtnClaim = (RadioButton) findViewById(R.id.rbtn_claim);
        mBtnSave = (Button) findViewById(R.id.btn_save);

        Intent i = getIntent();
        // When the extra is absent, bizmode defaults to 1 and the sale tables stay in use.
        mBizMode = i.getIntExtra("bizmode", 1);
        mDealDate = i.getStringExtra("dealdate");
        mTblCust = i.getParcelableExtra("tblcust");
        // Integer.parseInt throws if the deallistno extra is missing or not numeric.
        mMidx = Integer.parseInt(i.getStringExtra("deallistno"));
        if (mBizMode == 0) {
            mTblName_Mast = "buy_tax_m";
            mTblName_Det = "buy_d";
        }

        // etax_pubcode_idx: 0 영수, 1 청구 (SaleEditAct 가 화면을 열 때마다 1로 되돌린다)
        if (mSharePref.getInt("etax_pubcode_idx", 1) == 0) mRbtnReceipt.setChecked(true);
        else mRbtnClaim.setChecked(true);

        mTxtCust.setText(mTblCust.compname + " (" + mTblCust.code1 + ")");
        mTxtDate.setText(mDealDate);
        new LoadTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no employee code is set, the screen closes each time it comes to the front.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Receipt maps to 0 and claim to 1, the same codes onCreate reads back and
                // SaveTask sends as pubcode.
                int pubIdx = mRbtnReceipt.isChecked() ? 0 : 1;
                // Stored before the insert runs, so the choice is remembered even if the save then
                // fails.
                mSharePref.edit().putInt("etax_pubcode_idx", pubIdx).commit();
                new SaveTask().execute(String.valueOf(pubIdx));
                break;
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(Void... unused) {
            // IFNULL turns a slip with no lines into zero sums and an empty taxno, so a row still
            // comes back. MAX(taxno) picks up any number already written to the lines.
            String sSQL = "SELECT IFNULL(SUM(sup_amt),0) AS sup_amt, IFNULL(SUM(vat),0) AS vat,";
            sSQL += " IFNULL(SUM(tot_amt),0) AS tot_amt, IFNULL(MAX(taxno),'') AS taxno";
            sSQL += " FROM " + mTblName_Det + " WHERE midx = " + mMidx;

            JSONObject ret = WebUtil.getJSObjectSQL(sSQL);
            // null means there was no reply or a field was missing; onPostExecute then shows an
            // error and closes.
            if (ret == null) return null;
            try {
                mSupAmt = ret.getDouble("sup_amt");
                mVat = ret.getDouble("vat");
                mTotAmt = ret.getDouble("tot_amt");
                return ret.getString("taxno");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String taxno) {
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            if (taxno == null) {
                Toast.makeText(getApplicationContext(), "전표자료를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Math.round gives a long, which %,d prints with grouping; for example 12345.6 becomes
            // 12,346.
            mTxtSupAmt.setText(String.format("%,d", Math.round(mSupAmt)));
            mTxtVat.setText(String.format("%,d", Math.round(mVat)));
            mTxtTotAmt.setText(String.format("%,d", Math.round(mTotAmt)));
            mTxtTaxNo.setText(taxno);
            // 이미 발행된 전표는 다시 발행하지 않는다.
            mBtnSave.setEnabled(taxno.equals(""));
        }
    }

    private class SaveTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... param) {
            String sql = "INSERT INTO " + mTblName_Mast;
            sql += " (ocode, ccode, midx, taxdate, pubcode, sup_amt, vat, tot_amt, data_created, data_creator) VALUES (";
            // Text values pass through WebUtil.addSlashes, while the office code and the numbers
            // are inserted as they are.
            sql += myapp.getOfcCode() + ", '" + WebUtil.addSlashes(mTblCust.code) + "', " + mMidx;
            sql += ", '" + WebUtil.addSlashes(mDealDate) + "', " + Integer.parseInt(param[0]);
            sql += ", " + mSupAmt + ", " + mVat + ", " + mTotAmt;
            sql += ", NOW(), '" + WebUtil.addSlashes(myapp.getEmpCode()) + "')";

            String ret = WebUtil.getSqlExec(sql);
            // Any reply not starting with [ok] is returned as the error text that onPostExecute
            // shows in the dialog.
            if (!ret.startsWith("[ok]")) return ret;
            // The new master row id is read from the ;id= part of the reply and becomes the tax
            // number.
            String taxno = WebUtil.parseData(ret, ";id=");
            if (TextUtils.isEmpty(taxno)) return "발행번호를 받지 못했습니다.";

            sql = "UPDATE " + mTblName_Det + " SET taxno = '" + WebUtil.addSlashes(taxno) + "'";
            // Only lines still without a taxno are stamped, so lines already tied to an invoice
            // keep their number.
            sql += " WHERE midx = " + mMidx + " AND IFNULL(taxno,'') = ''";
            // The update's reply is returned, so success is reported only when both the insert and
            // the update answer [ok].
            return WebUtil.getSqlExec(sql);
        }

        @Override
        protected void onPostExecute(String ret) {
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            if (!ret.startsWith("[ok]")) {
                new AlertDialog.Builder(TaxEditAct.this).setTitle("처리실패").setMessage(ret)
                        .setPositiveButton("확인", null).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "(세금)계산서가 발행되었습니다.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }
}
