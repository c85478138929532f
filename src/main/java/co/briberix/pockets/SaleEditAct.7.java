package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.pockets.adt.SaleEditAdt;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.WebUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditAct extends AppCompatActivity {

    TblCust mTblCust;

    private long m_diff;

    private ArrayList<SaleEditMainItem> mArrList;
    private SaleEditAdt mListAdapt;

    private ProgressDialog mProgDiag;
    private MyApp myapp;

    private int mBizMode = 1;

    private double mBalance = 0.00;

    private int mListCurPos = -1;

    private int mMidx = -1;

    private TextView mTxtBalance;
    private TextView mTxtDate;

    private String mDealListNo = "";
    private boolean mExistReceive;

public boolean GetClosedEdit(){

    if (mMidx == -1)
    {
        return false;

    } else {

        JSONObject jsObj = WebUtil.getJSObjectSQL("SELECT receipt_yn FROM sale_m where midx = " + mMidx);

        if (jsObj==null) return false;

        try {
            if (jsObj.getBoolean("receipt_yn")== true) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
    public abstract class SubRoutine {
        public final SubRoutine init(Object... objects) {
            // 오버라이드된 콜백 함수의 코드실행전 처리
            onInit(objects);
            return this;
        }

        public final void routine(Object... objects) {
            // 오버라이드된 콜백 함수의 코드
            onRoutine(objects);

            // 오버라이드된 콜백 함수의 코드이후 처리
            onDestory();
        }

        public abstract void onInit(Object... objects);
        public abstract void onRoutine(Object... objects);
        public abstract void onDestory();
    }

    public void checkDate(SubRoutine subRoutine){

        if (mTxtDate.getText().toString().equals("0000-00-00")) {

            new TaskServerDate(subRoutine).execute();

        } else {
            subRoutine.routine();
        }
    }

    public void getServerToday(SubRoutine subRoutine) {

        if (m_diff == -1) {

            new AsyncTask<Void, Void, String>() {

                private SubRoutine mm_subRoutine;

                public AsyncTask<Void, Void, String> init(SubRoutine subRoutine) {
                    mm_subRoutine = subRoutine;
                    return this;
                }

                @Override
                protected String doInBackground(Void... params) {
                    return WebUtil.getSqlResultString("SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');");
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    if (result == null || result.length() != 10) {

                        Toast.makeText(SaleEditAct.this, "서버에서 현재 날짜를 가져올 수 없습니다. 다시 실행해주십시오.", Toast.LENGTH_LONG).show();
                        SaleEditAct.this.finish();
                    }
                    else {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        try {
                            Date serverDate = format.parse(result);
                            Date localDate = format.parse(mTxtDate.getText().toString());

                            SaleEditAct.this.m_diff = serverDate.getTime() - localDate.getTime();
                            SaleEditAct.this.m_diff = SaleEditAct.this.m_diff / (1000 * 60 * 60 * 24);

                            mm_subRoutine.routine();
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                            mm_subRoutine.routine(1);
                        }
                    }
                }
            }.init(subRoutine).execute();
        }
        else {
            subRoutine.routine(m_diff);
        }
    }

    private class TaskServerDate extends AsyncTask<Void, Void, String> {

        public SubRoutine m_subRoutine;

        public TaskServerDate(SubRoutine subRoutine) {
            m_subRoutine = subRoutine;
        }

        @Override
        protected void onPreExecute() {

            if (!mProgDiag.isShowing() && !isFinishing()) {

                mProgDiag.setMessage("서버에서 현재 날짜을 가져오는 중입니다.");
                mProgDiag.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            return WebUtil.getSqlResultString("SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');");
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss(); }
            } catch (Exception err) {}

            if (!mTxtDate.getText().toString().equals("0000-00-00")) return;

            if (result == null || result.length() != 10) {

                Toast.makeText(SaleEditAct.this, "서버에서 현재 날짜를 가져올 수 없습니다. 다시 실행해주십시오.", Toast.LENGTH_LONG).show();
                SaleEditAct.this.finish();
                return;
            }
            else {
                mTxtDate.setText(result);
            }

            // 기기 날짜와 서버날짜가 다를때 서버날짜기준으로 변경
            String mtoday = DateTimeUtil.getToDay(); // 단말기 날짜

            if (!result.equals(mtoday)){

                AlertDialog.Builder aldia = new AlertDialog.Builder(SaleEditAct.this);
                aldia.setCancelable(false);
                aldia.setTitle("알림");
                aldia.setMessage("기기와 서버의 날짜가 달라 서버기준으로 변경됩니다.");
                aldia.setPositiveButton("확인", null);
                aldia.show();

                return;
            }

            if (m_subRoutine != null) {

                m_subRoutine.routine();
                m_subRoutine = null;
            }
        }
    }

    private class TaskCurnBalnUpdate extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            String msg="";
            if (mBizMode == 0)
                msg = "미불금 업데이트 중입니다.";
            else if (mBizMode == 1)
                msg = "미수금 업데이트 중입니다.";

            if (!mProgDiag.isShowing()) {
                mProgDiag.setMessage(msg);
                mProgDiag.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return mTblCust.refreshBaln(mBizMode);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result){
                mBalance = mTblCust.getBaln(mBizMode);

                if (mBizMode == 1){
                    mTxtBalance.setText("총미수:\n" + myapp.getWonFormat(mBalance));
                }
                else if (mBizMode == 0){
                    mTxtBalance.setText("총미불:\n" + myapp.getWonFormat(mBalance));
                }
            }
            mProgDiag.dismiss();
        }
    }

    private class TaskExistReceive extends AsyncTask<Void, Void, Boolean>{

        private String mDealdate;

        @Override
        protected void onPreExecute() {

            checkDate(new SubRoutine() {
                @Override
                public void onInit(Object... objects) {

                }

                @Override
                public void onRoutine(Object... objects) {
                    mDealdate = mTxtDate.getText().toString();
                }

                @Override
                public void onDestory() {

                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            int reCnt = WebUtil.getSqlResultInt(getSelectQuery());

            mExistReceive = reCnt > 0 ? true : false;

            return mExistReceive;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (!result && mArrList.size() == 0){

                showDialog(4);
            }
            else {

                showDialog(0);
            }
        }

        private String getSelectQuery(){

            String sSql = "SELECT count(*) cnt ";
                   sSql += " FROM receive ";
                   sSql += " WHERE ccode = '" + mTblCust.code + "'";
                   sSql += " AND dealdate = '" + mDealdate + "'";


            if (mArrList.size()>0)
                sSql += " AND deallistno = '" + mDealListNo + "'";

            return sSql;
        }
    }

    private class OfficeReleaseTask extends AsyncTask<String, Void, Boolean>{

        String mDealDate;
        String mLoginCustomerCode;
        String mBuyCustomerCode;
        int mLoginOfficeCode;
        int mBuyOfficeCode;
        int mBuyStorehouse;

        String mErrMsg;

        @Override
        protected void onPreExecute() {
            mErrMsg = "오류! 사업장 출고를 완료하지 못하였습니다.";

            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            mDealDate = params[0];
            mBuyCustomerCode = mTblCust.code;
            mLoginOfficeCode = myapp.getOfcCode();

            // 상대 사업장 코드 조회
            if (!getBuyOfficeCode()) return false;

            // 상대 사업장의 현재 사업장 거래처 조회
            if (!getLoginCustomerCode()) return false;

            // 매출전표 삽입
            if (!insertSale()) return false;

            // 매입 테이블 수정
            if (!updateBuy()) return false;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();

            if (!result){
                Toast.makeText(SaleEditAct.this, mErrMsg, Toast.LENGTH_SHORT).show();
            }
            else {
                if (mArrList.size() != 0) {
                    mListCurPos = -1;
                    mArrList.clear();
                    mListAdapt.notifyDataSetChanged();
                }

                queryList("");

                Toast.makeText(SaleEditAct.this, "사업장 출고 작업을 완료하였습니다.", Toast.LENGTH_SHORT).show();
            }
        }

        private boolean getBuyOfficeCode(){

            String sSql = "SELECT a.ocode_to, a.scode ";
                   sSql += " FROM ocustlink a, customer b ";
                   sSql += " WHERE a.ccode = b.code ";
                   sSql += " AND ocode_from = " + mLoginOfficeCode;
                   sSql += " AND ccode = '" + mBuyCustomerCode + "'";
                   sSql += " AND (b.part = 2 OR b.part = 0)";

            JSONArray jsArr = WebUtil.getJSArraySQL(sSql);

            if (jsArr == null) {

                mErrMsg = "오류! 해당 거래처는 사업장 연결이 되어 있지 않습니다.";
                return false;
            }
            else if (jsArr.length() > 2) {

                mErrMsg = "오류! 해당 거래처에 두 개 이상의 사업장이 연결되었습니다.";
                return false;
            }

            try {
                mBuyOfficeCode = jsArr.getJSONObject(0).getInt("ocode_to");
                mBuyStorehouse = jsArr.getJSONObject(0).getInt("scode");

            } catch (JSONException e) {
                e.printStackTrace();

                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }

            return true;
        }

        private boolean getLoginCustomerCode(){

            String sSql = "SELECT a.ccode ";
                   sSql += " FROM ocustlink a, customer b ";
                   sSql += " WHERE a.ccode = b.code ";
                   sSql += " AND ocode_from = " + mBuyOfficeCode;
                   sSql += " AND ocode_to = " + mLoginOfficeCode;
                   sSql += " AND (b.part = 2 OR b.part = 1)";

            JSONArray jsArr = WebUtil.getJSArraySQL(sSql);

            if (jsArr == null) {

                mErrMsg = "오류! 현재 로그인 사업장이 해당 거래처의 사업장 입/출고에 연결이 되어 있지 않습니다.";
                return false;
            }
            else if (jsArr.length() > 1) {

                mErrMsg = "오류! 해당 거래처의 사업장 입/출고 연결이 다중으로 되어 있습니다.";
                return false;
            }

            try {
                mLoginCustomerCode = jsArr.getJSONObject(0).getString("ccode");

            } catch (JSONException e) {
                e.printStackTrace();

                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }

            return true;
        }

        private boolean insertSale(){

            for (int i = 0; i < mArrList.size(); i++) {

                String sSql = "INSERT INTO sale (code, ocode, ccode, scode, pcode, pname, pnorm";
                    sSql += ", qnt, price, amount, tax, dc, total, dealdate";
                    sSql += ",  charge, regucode, boxqnt, piceqnt, gcode, dealtime, prnbigo, input_type) ";
                    sSql += "VALUES ( ";
                    sSql += "(SELECT *";
                    sSql += " FROM (SELECT CONCAT(IFNULL(LEFT(MAX(code), 10)+1, CONCAT(DATE_FORMAT('" + mDealDate + "', '%y%m%d'), '0001')), '" + myapp.getEmpCode() + "') code ";
                    sSql += " FROM sale";
                    sSql += " WHERE dealdate = '" + mDealDate + "') AS T)";
                    sSql += ", " + mBuyOfficeCode + "";
                    sSql += ", '" + mLoginCustomerCode + "'";
                    sSql += ", " + mBuyStorehouse + "";
                    sSql += ", '" + mArrList.get(i).pcode + "'";
                    sSql += ", '" + mArrList.get(i).prodName + "'";
                    sSql += ", '" + mArrList.get(i).prodNorm + "'";
                    sSql += ", " + mArrList.get(i).qnt + "";
                    sSql += ", " + mArrList.get(i).price + "";
                    sSql += ", " + mArrList.get(i).amt + "";
                    sSql += ", " + mArrList.get(i).tax + "";
                    sSql += ", " + mArrList.get(i).dc + "";
                    sSql += ", " + mArrList.get(i).total + "";
                    sSql += ", '" + mDealDate + "'";
                    sSql += ", " + "(SELECT charge FROM customer WHERE code = '" + mBuyCustomerCode + "')";
                    sSql += ", '" + myapp.getEmpCode() + "'";
                    sSql += ", " + mArrList.get(i).boxqnt + "";
                    sSql += ", " + mArrList.get(i).piceqnt + "";
                    sSql += ", (SELECT gcode FROM buy WHERE code = '" + mArrList.get(i).code + "')";
                    sSql += ", DATE_FORMAT(NOW(), '%H%i')";
                    sSql += ", (SELECT prnbigo FROM buy WHERE code='" + mArrList.get(i).code + "')";
                    sSql += ", 40)";  // 사업장출고 입력구분 40

                if (!WebUtil.getSqlExec(sSql).startsWith("[ok]")) {

                    mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                    return false;
                }

                // 거래처 잔액 업데이트
                updateCurnBaln(mLoginCustomerCode, mArrList.get(i).total);

                // 재고 출고
                updateCurnInvnQnt(mArrList.get(i).pcode, mArrList.get(i).qnt, mBuyStorehouse, mBuyOfficeCode);
            }

            return true;
        }

        private boolean updateCurnBaln(String CUSTOMER_CODE, double BUY_QTY){
            // 입력값 체크
            if (BUY_QTY == 0) return true;

            // 거래처 잔액
            String sSql = "UPDATE customer";
            sSql += " SET ";
            sSql += " curn_baln_sale = ROUND(curn_baln_sale + " + BUY_QTY + ", 6)";
            sSql += ", lastmodify = now() ";
            sSql += " WHERE code = '" + CUSTOMER_CODE + "'";

            if (!WebUtil.getSqlExec(sSql).startsWith("[ok]")) {

                mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                return false;
            }

            return true;
        }

        private boolean updateCurnInvnQnt(String PROD_CODE, double QTY, int SCODE, int OCODE){

            if (PROD_CODE.equals("000000") || QTY == 0) return true;

            // 재고 입력 & 업데이트
            String sSql = "UPDATE invn_real";
            sSql += " SET ";
            sSql += " qnt = ROUND(qnt - " + QTY + ", 6)";
            sSql += " , lastmodify = now()";
            sSql += " WHERE pcode = '" + PROD_CODE + "'";
            sSql += " AND ocode = " + OCODE;
            sSql += " AND scode = " + SCODE;

            if (!WebUtil.getSqlExec(sSql).startsWith("[ok]")){

                mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                return false;
            }

            return true;
        }

        private boolean updateBuy(){

            for (int i = 0; i < mArrList.size(); i++) {

                String sSql = "UPDATE buy ";
                    sSql += " SET code = ";
                    sSql += "( SELECT code";
                    sSql += " FROM ";
                    sSql += " (SELECT CONCAT(IFNULL(LEFT(MAX(code), 10)+1, CONCAT(DATE_FORMAT('" + mDealDate + "', '%y%m%d'), '0001')), '" + myapp.getEmpCode() + "') code";
                    sSql += " FROM buy";
                    sSql += " WHERE dealdate = '" + mDealDate + "') T)";
                    sSql += ",  dealdate = '" + mDealDate + "'";
                    sSql += ",  dealtime = (SELECT DATE_FORMAT(NOW(), '%H%i'))";
                    sSql += " WHERE code = '" + mArrList.get(i).code + "'";


                if (!WebUtil.getSqlExec(sSql).startsWith("[ok]"))
                    {
                        mErrMsg = "현재 매입 정보를 업데이트 하는데 실패하였습니다.";
                        return false;
                    }

            }

            return true;
        }
    }

}
