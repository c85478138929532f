/*
 * Shows one product's name, barcode, norm, unit, buy price and sale price, along with its special
 * price for the ccode and biztype passed in the launching intent, and saves edits back through
 * WebUtil. onCreate binds the views, reads the extras and starts LoadTask, which runs a joined
 * SELECT and fills both mTblSpecialPrice and the fields. The save button starts SaveTask, which
 * inserts or updates the special price row and then rewrites the product's master and office
 * detail rows. SaveTask depends on the code and pcode that LoadTask stored in the shared record,
 * and succedSave returns that record to the caller.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.tbl.TblSpecialPrice;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialPriceMgtDetailAct extends AppCompatActivity {

    private boolean mIsLoaded = true;
    private EditText                mEdtProdName;
    private EditText                mEdtBcode;
    private EditText                mEdtProdNorm;
    private EditText                mEdtUnit;
    private EditText                mEdtBuyPrice;
    private EditText                mEdtSalePrice;
    private EditText                mEdtSpecialPrice;


    private MyApp                   myapp;
    private ProgressDialog          mProgDiag;
    private String                  mProdCode;
    private String                  mCcode;
    private String                  mCode;
    private int                     mBizMode;

    /**
     * LoadTask fills this record on a worker thread, and its onPostExecute then reads it on the UI
     * thread. Its code is "" when no special_price row matched, which makes SaveTask insert rather
     * than update.
     */
    private TblSpecialPrice mTblSpecialPrice = new TblSpecialPrice();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.special_price_mgt_detail);

        initActivityCommon();

        if ( ! initGetIntent() ) {
            finish();
            return;
        }

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Runs only after the views are bound and the extras are read, because the query uses
        // mProdCode, mCcode and mBizMode.
        queryList();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Every resume re-checks the application's employee code and closes the screen when it is
        // null or empty.
        if ( myapp.getEmpCode() == null || TextUtils.isEmpty( myapp.getEmpCode() ) )  { finish(); }

    }
    /* ------------------------------------------------------------------------------
        @ 전역변수 초기화, 위젯생성, 데이터변수 초기화
     ------------------------------------------------------------------------------*/
    private void initActivityCommon()
    {
        myapp           = (MyApp)   getApplication();

        mProgDiag       = ViewUtil.getProgDialog( this );

        initViews();
    }

    private void initViews() {
        mEdtProdName        = findViewById(R.id.txt_prod_name);
        mEdtBcode           = findViewById(R.id.txt_bcode);
        mEdtProdNorm        = findViewById(R.id.txt_prod_norm);
        mEdtUnit            = findViewById(R.id.txt_unit);
        mEdtBuyPrice        = findViewById(R.id.txt_buy_price);
        mEdtSalePrice       = findViewById(R.id.txt_sale_price);
        mEdtSpecialPrice    = findViewById(R.id.txt_special_price);

        mEdtUnit            = findViewById(R.id.txt_unit);
        mEdtBuyPrice        = findViewById(R.id.txt_buy_price);
        mEdtSalePrice       = findViewById(R.id.txt_sale_price);
        mEdtSpecialPrice    = findViewById(R.id.txt_special_price);
    }

    /* ------------------------------------------------------------------------------
       @ 인텐트로부터 파라미터 가져오기
    ------------------------------------------------------------------------------*/
    private boolean initGetIntent() {
        Intent intent     = getIntent();

        mProdCode = intent.getStringExtra( "pcode" );
        mCcode    = intent.getStringExtra( "ccode" );
        mCode     = intent.getStringExtra( "code" );
        // biztype defaults to 1 when the extra is absent. It goes into the LEFT JOIN as a bare
        // number and into the INSERT as a quoted string.
        mBizMode  = intent.getIntExtra("biztype", 1 );

        return true;
    }

    public void mOnClick( View v ) {
        switch (v.getId()) {
            // Only the save button is handled; any other view id does nothing.
            case R.id.btn_save: { saveDb(); break; }
        }
    }

    private void queryList() {
        new LoadTask().execute();
    }
    /* ------------------------------------------------------------------------------
        @ 저장하기
     ------------------------------------------------------------------------------*/
    private void saveDb() {

        // SaveTask reads these by index: 0 pcode, 1 ccode, 2 biztype, 3 special price, 4 name, 5
        // norm, 6 buy price, 7 sale price. pcode is the one read back by LoadTask, not the intent
        // extra.
        new SaveTask().execute(     mTblSpecialPrice.pcode
                                  , mCcode
                                  , String.valueOf(mBizMode)
                                  , mEdtSpecialPrice.getText().toString()
                                  , mEdtProdName.getText().toString()
                                  , mEdtProdNorm.getText().toString()
                                  , mEdtBuyPrice.getText().toString()
                                  , mEdtSalePrice.getText().toString()
                              );
    }

    private void succedSave() {
        Toast.makeText(getApplicationContext(), getString(R.string.succ_save), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        // The caller gets the record under "tblsale". Its fields keep the values read at load
        // time, because this activity never copies the edited text back into it.
        intent.putExtra("tblsale", mTblSpecialPrice );
        setResult( RESULT_OK, intent );
        finish();
    }

    /* ------------------------------------------------------------------------------
        @ SQL 문자열 리터럴용 이스케이프 (작은따옴표, 역슬래시)
     ------------------------------------------------------------------------------*/
    private static String sqlStr( String s ) {
        if ( s == null ) { return null; }
        // Doubles backslashes and single quotes for use inside a quoted literal, so a'b\c becomes
        // a''b\\c. A null input is returned as null.
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    /* ------------------------------------------------------------------------------
        @ SQL 값 리터럴 (null 은 NULL, 그 외는 작은따옴표로 감싼 문자열)
     ------------------------------------------------------------------------------*/
    private static String sqlLit( String s ) {
        // A null input becomes the unquoted keyword NULL; any other value is escaped and quoted,
        // so O'Neil becomes 'O''Neil'.
        if ( s == null ) { return "NULL"; }
        return "'" + sqlStr( s ) + "'";
    }

    /* ------------------------------------------------------------------------------
        상품 정보와 특별단가를 가져온다.
     ------------------------------------------------------------------------------*/
    private class LoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void  onPreExecute()              {
            mProgDiag.show();
        }

        @Override
        protected Boolean  doInBackground(Void... params) {

            // Joins product_m to its product_d row for the current office and limits the result to
            // this product code. It left-joins special_price on ccode and biztype. IFNULL turns a
            // missing special price row into sp_code '' and special_price 0, so the screen still
            // loads for a product that has no special price yet.
            String sss = "SELECT pm.code as pm_code,IFNULL(sp.nidx,'') as sp_code, pm.code1 as pm_code1, IFNULL(sp.ccode,'') "
                    + ",pm.name, pm.pce_bcode1 as bcode,"
                    + "       pm.norm, pm.unit, pd.buyprice, pd.saleprice, IFNULL(sp.price,0) as special_price";

            sss += "  FROM product_m pm";
            sss += " INNER JOIN product_d pd ON pm.code = pd.pcode AND pd.ocode = " + myapp.getOfcCode() + " AND pm.code = " + sqlLit(mProdCode);
            sss += "  LEFT JOIN special_price sp ON pm.code = sp.pcode AND biztype = " + mBizMode + " AND sp.ccode='" + sqlStr(mCcode) +"'";
            sss += " ORDER by pm.code1";

            Boolean sReturn = false;

            JSONObject jsObjectSQL = WebUtil.getJSObjectSQL( sss );

            // A null reply counts as not found, and onPostExecute then closes the screen.
            if( jsObjectSQL == null )   { return sReturn;   }

            try {

                // These keys must match the SELECT's aliases or column names. getString throws
                // JSONException for a missing key, and the catch below handles it.
                mTblSpecialPrice.code      = jsObjectSQL.getString("sp_code");
                mTblSpecialPrice.pcode      = jsObjectSQL.getString("pm_code");
                mTblSpecialPrice.pname      = jsObjectSQL.getString("name");
                mTblSpecialPrice.bcode      = jsObjectSQL.getString("bcode");
                mTblSpecialPrice.norm       = jsObjectSQL.getString("norm");
                mTblSpecialPrice.unit       = jsObjectSQL.getString("unit");
                mTblSpecialPrice.buyPrice   = jsObjectSQL.getString("buyprice");
                mTblSpecialPrice.salePrice  = jsObjectSQL.getString("saleprice");
                mTblSpecialPrice.specialPrice   = jsObjectSQL.getString("special_price");

                sReturn = true;
            }
            catch( JSONException e) {
                e.printStackTrace();
                final String msg = e.getMessage();
                // doInBackground runs off the UI thread, so the toast has to be posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText( getApplicationContext(), "통신오류!\n"+msg, Toast.LENGTH_LONG ).show();
                    }
                });
            }
            return sReturn;
        }

        @Override
        protected void  onPostExecute( Boolean aBoolean  ) {
            if ( (mProgDiag != null) && mProgDiag.isShowing() )  mProgDiag.dismiss();

            // A null reply and a JSON error both land here; a JSON error shows its own toast
            // first. Either way the screen closes.
            if( ! aBoolean ) {
                Toast.makeText( getApplicationContext(), "전표자료를 찾을 수 없습니다.", Toast.LENGTH_LONG ).show();
                finish();
                return;
            }

            // Runs on the UI thread once doInBackground has filled the record, so the fields show
            // what was loaded.
            mEdtProdName.setText(mTblSpecialPrice.pname);
            mEdtBcode.setText(mTblSpecialPrice.bcode);
            mEdtProdNorm.setText(mTblSpecialPrice.norm);
            mEdtUnit.setText(mTblSpecialPrice.unit);
            mEdtBuyPrice.setText(mTblSpecialPrice.buyPrice);
            mEdtSalePrice.setText(mTblSpecialPrice.salePrice);
            mEdtSpecialPrice.setText(mTblSpecialPrice.specialPrice);

            mIsLoaded = false;
        }
    }


    /* ------------------------------------------------------------------------------
        DB 업데이트/인서트 를 한다.
     ------------------------------------------------------------------------------*/
    private class SaveTask extends AsyncTask<String, Void, String> {

        @Override
        protected void  onPreExecute()              {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String mode = "S";
            // Mode follows the loaded sp_code. For example, "" gives S and an INSERT of pcode,
            // ccode, biztype, price, NOW() and the employee code, while a nidx value gives E and
            // an UPDATE of that row.
            if (mTblSpecialPrice.code.equals("")) { mode = "S"; } else { mode = "E";}

            String sSql = "";
            if (mode.equals("S")){
                sSql =  "  INSERT INTO special_price (pcode,ccode,biztype,price,data_created,data_creator)";
                sSql += " VALUES(";
                sSql += " " + sqlLit(params[0])     + " , ";
                sSql += " " + sqlLit(params[1])     + " ,";
                sSql += " " + sqlLit(params[2])     + " ,";
                sSql += " " + sqlLit(params[3])     + " ,";
                sSql += " NOW(),";
                sSql += " '" + sqlStr(myapp.getEmpCode())  + "' )";
            } else {
                // Only price changes; the existing row keeps its ccode and biztype.
                sSql = "UPDATE special_price SET price = " + sqlLit(params[3]) + " WHERE nidx = " + sqlLit(mTblSpecialPrice.code);

            }

            String sReturn = WebUtil.getSqlExec(sSql);
            // The product rows are rewritten only when the special price statement's reply starts
            // with "[ok]". The reply returned afterwards is the product_d update's, so that reply
            // decides what the user sees.
            if (sReturn.startsWith(("[ok]"))) {

                // Writes the edited name and norm back to the product master row for pcode.
                sSql = "UPDATE product_m SET name = '" + sqlStr(params[4]) + "', ";
                sSql += " norm = '" + sqlStr(params[5]) + "'";
                sSql += "WHERE code = " + sqlLit(params[0]);

                WebUtil.getSqlExec(sSql);

                sSql = " UPDATE product_d SET buyprice = " + sqlLit(params[6]) + ",";
                sSql += " saleprice = " + sqlLit(params[7]);
                sSql += "  WHERE pcode = " + sqlLit(params[0]);
                // Limits the update to the current office's detail row, the same one the load
                // query joined.
                sSql += "    AND ocode = " + myapp.getOfcCode();
                sReturn = WebUtil.getSqlExec(sSql);
            }

            return sReturn;

        }

        @Override
        protected void onPostExecute( String  aString )
        {
            try {
                // Any reply that does not start with "[ok]" is shown verbatim in a dialog, and the
                // screen stays open so the user can save again. On success, succedSave closes the
                // activity.
                if ( ! aString.startsWith("[ok]") ) {
                    new AlertDialog.Builder( SpecialPriceMgtDetailAct.this )
                            .setTitle("처리실패")
                            .setMessage( aString )
                            .setPositiveButton("확인", null)
                            .show();
                } else { succedSave(); }
            } finally {
                // The finally block dismisses the progress dialog on both paths, including after
                // succedSave has called finish.
                if ( (mProgDiag != null) && mProgDiag.isShowing() )  mProgDiag.dismiss();
            }
        }
    }

}
