/*
 * Resets a data store by sending a fixed list of SQL statements through WebUtil.getSqlExec when
 * the init button is pressed. onCreate stores the application object and a progress dialog.
 * onResume closes the screen when the application holds no employee code, and mOnClick starts a
 * DeleteTask. DeleteTask fills its statement fields on the UI thread in onPreExecute, runs them
 * one at a time in doInBackground, and stops at the first statement whose reply does not start
 * with "[ok]". onPostExecute dismisses the dialog and, on failure, shows that statement in a
 * toast.
 */
package co.briberix.pockets;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

public class InitializationAct extends AppCompatActivity {

    /**
     * Set in initActivityCommon; onResume reads the employee code from it.
     */
    private MyApp myapp;
    /**
     * Created once in initActivityCommon, shown by DeleteTask.onPreExecute and dismissed by
     * onPostExecute.
     */
    private ProgressDialog mProgDiag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_act);

        // Runs right after the layout is set, so myapp and mProgDiag exist before onResume or any
        // click uses them.
        initActivityCommon();
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
    }

    @Override
    public void onResume() {
        super.onResume();
        // TextUtils.isEmpty also returns true for null, so a null code and an empty code both
        // close the activity before the user can start a reset.
        if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    private void initActivityCommon() {
        myapp = (MyApp)getApplication();
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    /**
     * 버튼 클릭 이벤트 처리 메소드 <br>
     * 본 클래스에서 발생하는 이벤트를 한 곳에서 처리하기 위함
     * @param view mOnClick이 사용된 UI 객체
     */
    public void mOnClick(View view) {
        // Only btn_init is handled, and other view ids do nothing. A new DeleteTask is made per
        // click because an AsyncTask instance can be executed only once.
        switch (view.getId()) {
            case R.id.btn_init:
                new DeleteTask().execute();
                break;
        }
    }

    private void initViews(){
    }

    private class DeleteTask extends AsyncTask<Void, Void, String> {
        /**
         * There are eighty-nine statement slots, filled in onPreExecute and run in numeric order
         * by doInBackground. Slots left as "" are skipped, so a new statement can go into a free
         * slot with no other change.
         */
        String truncSQL1, truncSQL2, truncSQL3, truncSQL4, truncSQL5, truncSQL6, truncSQL7, truncSQL8, truncSQL9, truncSQL10
                , truncSQL11, truncSQL12, truncSQL13, truncSQL14, truncSQL15, truncSQL16, truncSQL17, truncSQL18, truncSQL19, truncSQL20
                , truncSQL21, truncSQL22, truncSQL23, truncSQL24, truncSQL25, truncSQL26, truncSQL27, truncSQL28, truncSQL29, truncSQL30
                , truncSQL31, truncSQL32, truncSQL33, truncSQL34, truncSQL35, truncSQL36, truncSQL37, truncSQL38, truncSQL39, truncSQL40
                , truncSQL41, truncSQL42, truncSQL43, truncSQL44, truncSQL45, truncSQL46, truncSQL47, truncSQL48, truncSQL49, truncSQL50
                , truncSQL51, truncSQL52, truncSQL53, truncSQL54, truncSQL55, truncSQL56, truncSQL57, truncSQL58, truncSQL59, truncSQL60
                , truncSQL61, truncSQL62, truncSQL63, truncSQL64, truncSQL65, truncSQL66, truncSQL67, truncSQL68, truncSQL69, truncSQL70
                , truncSQL71, truncSQL72, truncSQL73, truncSQL74, truncSQL75, truncSQL76, truncSQL77, truncSQL78, truncSQL79, truncSQL80
                , truncSQL81, truncSQL82, truncSQL83, truncSQL84, truncSQL85, truncSQL86, truncSQL87, truncSQL88, truncSQL89;

        @Override
        protected void onPreExecute() {
            // 매출
            truncSQL1 = "TRUNCATE sale_d_set";
            truncSQL2 = "TRUNCATE sale_m";
            truncSQL3 = "TRUNCATE sale_d";
            // 매입
            truncSQL4 = "TRUNCATE buy_d_set";
            truncSQL5 = "TRUNCATE buy_m";
            truncSQL6 = "TRUNCATE buy_d";
            truncSQL7 = "TRUNCATE buy_log";
            // 지급
            truncSQL8 = "TRUNCATE payment";
            truncSQL9 = "TRUNCATE payment_log";
            // 수금
            truncSQL10 = "TRUNCATE receive";
            truncSQL11 = "TRUNCATE receive_log";
            // 회계장부
            truncSQL12 = "TRUNCATE accountbook_m";
            truncSQL13 = "TRUNCATE accountbook_d";
            // 어음
            truncSQL14 = "TRUNCATE billnote";
            truncSQL15 = "TRUNCATE billnote_begin";
            // 금전출납부
            truncSQL16 = "TRUNCATE cashbook";
            // 포인트
            truncSQL17 = "TRUNCATE point_edit";
            // 미수채권
            truncSQL18 = "TRUNCATE customer_begin_balance";
            // 재고현황
            truncSQL19 = "TRUNCATE stock_begin";
            truncSQL20 = "TRUNCATE stock_current";
            // 견적발주
            truncSQL21 = "TRUNCATE estimate_m";
            truncSQL22 = "TRUNCATE estimate_d";
            truncSQL23 = "TRUNCATE sale_ord_m";
            truncSQL24 = "TRUNCATE sale_ord_d";
            truncSQL25 = "TRUNCATE sale_ord_sd";
            truncSQL26 = "TRUNCATE buy_ord_m";
            truncSQL27 = "TRUNCATE buy_ord_d";
            truncSQL28 = "TRUNCATE buy_ord_sd";
            // 재고 수정
            truncSQL29 = "TRUNCATE stock_edit";
            // 주문통보서
            truncSQL30 = "TRUNCATE ordnotice";
            // 매출전기
            truncSQL31 = "TRUNCATE sale_log";
            // 세금계산서
            truncSQL32 = "TRUNCATE sale_tax_m";
            truncSQL33 = "TRUNCATE sale_tax_d";
            truncSQL34 = "TRUNCATE sale_tax_dumy";
            truncSQL35 = "TRUNCATE buy_tax_m";
            truncSQL36 = "TRUNCATE buy_tax_d";
            // 자재이동
            truncSQL37 = "TRUNCATE stock_move";
            truncSQL38 = "TRUNCATE stock_move_plan";
            // 밴상품
            truncSQL39 = "TRUNCATE vanindata";
            truncSQL40 = "TRUNCATE vanoutdata";
            // 홀드
            truncSQL41 = "TRUNCATE salehold";
            truncSQL42 = "TRUNCATE posmoney";
            truncSQL43 = "TRUNCATE workshift";

            truncSQL44 = "TRUNCATE stock_check";
            // receipt_m, receipt_d는 nidx 1 이하의 행을 남기고 삭제
            truncSQL45 = "DELETE FROM receipt_d WHERE nidx > 1";
            truncSQL46 = "DELETE FROM receipt_m WHERE nidx > 1";

            // 회계코드
            truncSQL47 = "DELETE FROM account_cust WHERE NOT (code LIKE 'XB%' OR code LIKE 'XC%')";

            truncSQL48 = "DELETE FROM customer_x_constrt";
            truncSQL49 = "DELETE FROM constrt_begin_balance";
            truncSQL50 = "DELETE FROM customer_contact";
            truncSQL51 = "DELETE FROM customer_x_product_category";

            // 제품의 거래처 참조(cust_buy_code) 해제
            truncSQL52 = "UPDATE product_m set cust_buy_code = NULL ";
            truncSQL53 = "UPDATE product_d set cust_buy_code_d = NULL ";

            // 거래처
            truncSQL54 = "TRUNCATE customers";

            // 거래처 분류
            truncSQL55 = "DELETE FROM customer_category WHERE code <> 0";
            truncSQL56 = "DELETE FROM customer_category2 WHERE code <> 0";
            truncSQL57 = "DELETE FROM customer_category3 WHERE code <> 0";

            //제품
            truncSQL58 = "TRUNCATE product_category_dc";
            // product_d rows with pcode 1 and product_m rows with code 1 are kept, and the detail
            // table is cleared first.
            truncSQL59 = "DELETE FROM product_d WHERE pcode <> 1";
            truncSQL60 = "DELETE FROM product_m WHERE code <> 1";

            truncSQL61 = "DELETE FROM product_loadplace";
            truncSQL62 = "DELETE FROM product_buy";

            truncSQL63 = "DELETE FROM product_set";
            truncSQL64 = "DELETE FROM ocustlink";
            truncSQL65 = "DELETE FROM customer_x_product";

            // Slots from here through truncSQL89 are empty and skipped in doInBackground, so 65
            // statements are sent in all.
            truncSQL66 = "";
            truncSQL67 = "";
            truncSQL68 = "";

            truncSQL69 = "";
            truncSQL70 = "";
            truncSQL71 = "";
            truncSQL72 = "";
            truncSQL73 = "";

            truncSQL74 = "";
            truncSQL75 = "";
            truncSQL76 = "";
            truncSQL77 = "";

            truncSQL78 = "";
            truncSQL79 = "";

            truncSQL80 = "";

            truncSQL81 = "";
            truncSQL82 = "";

            truncSQL83 = "";

            truncSQL84 = "";
            truncSQL85 = "";

            truncSQL86 = "";
            truncSQL87 = "";

            truncSQL88 = "";

            truncSQL89 = "";

            // Shown only after every field is set, and dismissed in onPostExecute on both success
            // and failure.
            mProgDiag.show();
        }

        @Override
        protected void onPostExecute(String rslt) {
            if(mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            // rslt is either the success marker returned at the end of doInBackground or the text
            // of the failed statement, so any other value is shown inside brackets in the toast.
            switch (rslt) {
                case "성공" :
                    break;
                default :
                    Toast.makeText(InitializationAct.this, "[" + rslt + "] 에서 사용중이기 때문에 삭제할 수 없습니다.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Array order is execution order, so moving an entry changes which tables are emptied
            // before others.
            String[] sqls = { truncSQL1, truncSQL2, truncSQL3, truncSQL4, truncSQL5, truncSQL6, truncSQL7, truncSQL8, truncSQL9, truncSQL10,
                    truncSQL11, truncSQL12, truncSQL13, truncSQL14, truncSQL15, truncSQL16, truncSQL17, truncSQL18, truncSQL19, truncSQL20,
                    truncSQL21, truncSQL22, truncSQL23, truncSQL24, truncSQL25, truncSQL26, truncSQL27, truncSQL28, truncSQL29, truncSQL30,
                    truncSQL31, truncSQL32, truncSQL33, truncSQL34, truncSQL35, truncSQL36, truncSQL37, truncSQL38, truncSQL39, truncSQL40,
                    truncSQL41, truncSQL42, truncSQL43, truncSQL44, truncSQL45, truncSQL46, truncSQL47, truncSQL48, truncSQL49, truncSQL50,
                    truncSQL51, truncSQL52, truncSQL53, truncSQL54, truncSQL55, truncSQL56, truncSQL57, truncSQL58, truncSQL59, truncSQL60,
                    truncSQL61, truncSQL62, truncSQL63, truncSQL64, truncSQL65, truncSQL66, truncSQL67, truncSQL68, truncSQL69, truncSQL70,
                    truncSQL71, truncSQL72, truncSQL73, truncSQL74, truncSQL75, truncSQL76, truncSQL77, truncSQL78, truncSQL79, truncSQL80,
                    truncSQL81, truncSQL82, truncSQL83, truncSQL84, truncSQL85, truncSQL86, truncSQL87, truncSQL88, truncSQL89 };
            // 순서대로 실행하고, 실패하면 그 문장을 알린다
            for (String sql : sqls) {
                if (TextUtils.isEmpty(sql)) continue;
                // Runs on the background thread, and a null reply counts as a failure.
                String rslt = WebUtil.getSqlExec(sql);
                // Stops at the first failure without undoing earlier statements, and later ones
                // are never sent. For example, if truncSQL54 fails, the two product updates before
                // it have already run but the category deletes after it have not.
                if (rslt == null || !rslt.startsWith("[ok]")) return sql;
            }
            // Reached only when every non-empty statement replied with text starting "[ok]".
            return "성공";
        }
    }
}
