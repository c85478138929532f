package co.briberix.pockets;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.pockets.adt.SaleEditAdt;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditAct extends AppCompatActivity {

    private MyApp myapp;
    private ProgressDialog mProgDiag;
    private boolean mNewData;
    private ArrayList<SaleEditMainItem> mArrList;
    private SaleEditAdt mListAdapt;
    private ListView mLstvMain;
    private Spinner mSpinSHouse;
    private TextView mTxtDate;
    TblCust mTblCust;

    private int mBizMode = 1;
    private String mTblName_Mast = "sale_m";  // 마스터 테이블 명
    private String mTblName_Det = "sale_d";  // 디테일 테이블 명
    private String mDeviceKind;  // 사용중인 장치명
    private boolean m_TaxYn;  // 전자세금계산서 유무
    private boolean m_ReceiptYn;  // 영수증 유무
    private int mListCurPos = -1;
    private int mMidx = -1;

    private String mDealListNo = "";

    private String []mBixolonCardResult;

    private class LoadTask extends AsyncTask<String, Void, Boolean> {

        int ret_scode = -1;
        private String mDealdate;

        @Override
        protected void onPreExecute() {

            mProgDiag.show();
            mListCurPos = -1;
            mArrList.clear();
            mMidx = -1;
            mDealdate = mTxtDate.getText().toString();
        }

        @Override
        protected Boolean doInBackground(String... strKeys) {

            JSONObject jsObj;
            JSONArray jsArr;

            boolean isCall = !TextUtils.isEmpty(strKeys[0]);

            if (isCall) {
                String strSQL;
                // 거래처 정보 SELECT
                if (!mTblCust.loadData(true)) {
                    Toast.makeText(SaleEditAct.this, "거래처 정보 쿼리실패", Toast.LENGTH_LONG).show();
                    return false;
                }

                strSQL = "select midx, seq, scode from " + mTblName_Det;
                strSQL += " where ";
                strSQL += " (midx, seq) in ( ";
                strSQL += " select midx, max(seq) as seq ";
                strSQL += " from " + mTblName_Det;
                strSQL += " where";
                strSQL += " midx=" + strKeys[0];
                strSQL += " group by midx)";

                jsObj = WebUtil.getJSObjectSQL(strSQL);
                if (jsObj == null) {
                    Toast.makeText(SaleEditAct.this, "전표코드 쿼리실패", Toast.LENGTH_LONG).show();
                    return false;
                }

                try {
                    ret_scode = jsObj.getInt("scode");
                    mMidx = jsObj.getInt("midx");
                } catch (JSONException e) {
                    e.printStackTrace();

                    return false;
                }
            }

            String strSQL;
            String strWhereQuery;

            strWhereQuery = " where s.ccode = " + mTblCust.code;
            strWhereQuery += " and s.ocode = " + myapp.getOfcCode();
            // 날짜 검색에서 조회
            strWhereQuery += " and s.dealdate = '" + mDealdate + "'";

            if (mBizMode == 1 && !isCall) {
                strSQL = "SELECT IFNULL(max(s.midx), -1) AS maxno, IFNULL(dealnum,'') AS dealnum FROM  " + mTblName_Mast + " as s";
                strSQL += " INNER JOIN  " + mTblName_Det + " as d on s.midx = d.midx";
                strSQL += strWhereQuery;
                jsObj = WebUtil.getJSObjectSQL(strSQL);
                if (jsObj == null) {
                    return false;
                }

                try {
                    mMidx = jsObj.getInt("maxno");
                    mDealListNo = jsObj.getString("dealnum");
                    if (mMidx == -1) {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SaleEditAct.this, "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();

                    return false;
                }
            }

            strSQL = "SELECT s.midx, d.pcode, d.pname, d.pnorm, d.qty,";
            strSQL += " d.box_qty, d.pce_qty, d.price, d.sup_amt,";
            strSQL += " d.vat, d.dc, d.tot_amt, d.remarks, d.seq,";
            strSQL += " d.tax_type, p.pce_bcode1, p.code1, p.code2, p.unit, IFNULL(d.taxno,'') AS taxno, s.receipt_yn, ";
            strSQL += " d.slip_type, d.origin_midx, d.origin_seq, c.name as slip_type_name, p.set_yn";
            strSQL += " FROM " + mTblName_Mast + " as s";
            strSQL += " INNER JOIN " + mTblName_Det + " as d on s.midx = d.midx";
            strSQL += " INNER JOIN product_m as p on d.pcode = p.code";
            strSQL += " INNER JOIN code_dictionary as c on d.slip_type = c.code and c.cate_code = 23 ";

            // 읽을 데이터 midx 없는 경우 검색조건을 붙이고, 그렇지 않은 경우에 해당 midx 사용
            if (mMidx == -1) {
                strSQL += strWhereQuery;
            } else {
                strSQL += " and s.midx = " + mMidx;
            }

            strSQL += " order by s.midx, d.seq";

            jsArr = WebUtil.getJSArraySQL(strSQL);
            if (jsArr == null) {
                return false;
            }

            mArrList.clear();
            try {
                JSONObject item;
                SaleEditMainItem saleEditItem;
                for (int i = 0; i < jsArr.length(); i++) {
                    item = jsArr.getJSONObject(i);

                    saleEditItem = new SaleEditMainItem(item.getString("midx"),
                            item.getString("pcode"),
                            item.getString("pname"),
                            item.getString("pnorm"),
                            item.getString("pce_bcode1"),
                            item.getDouble("price"),
                            item.getDouble("qty"),
                            item.getDouble("box_qty"),
                            item.getDouble("pce_qty"),
                            item.getDouble("sup_amt"),
                            item.getDouble("vat"),
                            item.getDouble("dc"),
                            item.getDouble("tot_amt"),
                            item.getString("remarks"),
                            item.getString("code2"),
                            item.getString("unit"),
                            item.getString("taxno"),
                            item.getInt("tax_type"),
                            item.getInt("seq"),
                            item.getInt("receipt_yn"),
                            item.getInt("slip_type"),
                            item.getString("slip_type_name"),
                            item.getInt("origin_midx"),
                            item.getInt("origin_seq"),
                            mBizMode,
                            item.getInt("set_yn")
                    );
                    mArrList.add(saleEditItem);

                    // 전자세금계산서 유무
                    if (i == 0) {
                        if (!TextUtils.isEmpty(item.getString("taxno")))
                            m_TaxYn = true;
                        else
                            m_TaxYn = false;

                        // 영수증 유무
                        if (item.getInt("receipt_yn") == 0)
                            m_ReceiptYn = false;
                        else
                            m_ReceiptYn = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(SaleEditAct.this, "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (!result) {
                mNewData = true;
                Toast.makeText(SaleEditAct.this, "금일 거래내역이 한건도 없습니다.", Toast.LENGTH_LONG).show();

            } else {
                mNewData = false;

                if (ret_scode != -1)
                    ViewUtil.setSpinSelectByCode(mSpinSHouse, String.valueOf(ret_scode));

                mSpinSHouse.setEnabled(false);
            }

            mListAdapt.notifyDataSetChanged();
            mLstvMain.setSelection(0);

            dispTotal(true);

            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();
        }
    }

    private class PrintTask extends AsyncTask<String, Void, Boolean> {

        private String mCardPaymentString;
        private ByteArrayBuffer mCardPaymentByte;
        private String mDealdate;

        private void getCardTradeInfo() {
            String strSQL;

            JSONArray jsArr;

            if (!mDealListNo.equals("")) {
                strSQL = "SELECT A.remarks_key, A.memcom, B.cardno, B.allot, B.price FROM ";
                strSQL += "( SELECT aa.remarks_key, b.agreeweek, b.memcom FROM ";
                strSQL += "( SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ";
                strSQL += "( SELECT remarks FROM receive WHERE dealtype = 1 ";
                strSQL += "AND remarks IS NOT NULL ";
                strSQL += "AND remarks != \"\" ";
                strSQL += "AND dealidx = '" + mMidx + "' ";
                strSQL += ") a ";
                strSQL += ")aa ";
                strSQL += "LEFT JOIN vanoutdata b ON ";
                strSQL += "aa.remarks_key = b.agreeno)A ";
                strSQL += "LEFT JOIN vanindata B ON ";
                strSQL += "A.agreeweek = B.code";
            } else {
                strSQL = "SELECT A.remarks_key, A.memcom, B.cardno, B.allot , B.price FROM ";
                strSQL += "( ";
                strSQL += "SELECT aa.remarks_key, b.agreeweek, b.memcom FROM ";
                strSQL += "( ";
                strSQL += "SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ";
                strSQL += "( SELECT remarks FROM receive WHERE dealtype = '1' ";
                strSQL += "AND remarks IS NOT NULL ";
                strSQL += "AND remarks != \"\" ";
                strSQL += "AND dealdate = '" + mDealdate + "' ";
                strSQL += "AND ccode = '" + mTblCust.code + "'";
                strSQL += ") a ";
                strSQL += ")aa ";
                strSQL += "LEFT JOIN vanoutdata b ON ";
                strSQL += "aa.remarks_key = b.agreeno ";
                strSQL += ")A ";
                strSQL += "LEFT JOIN vanindata B ON ";
                strSQL += "A.agreeweek = B.code";
            }

            jsArr = WebUtil.getJSArraySQL(strSQL);

            if (jsArr == null) {
                return;
            }

            try {
                int intAllPrice = 0;
                if(!mDeviceKind.contains("spp-r215")) {
                    makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                    makeWoosimCardMsg(false, false, false, 2, 1, 2, "신용카드 내역");

                    for (int i = 0; i < jsArr.length(); i++) {
                        makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                        String str, tmp;
                        String strNum;

                        strNum = jsArr.getJSONObject(i).getString("price");
                        intAllPrice += Integer.parseInt(strNum);
                        tmp = "승인금액: " + makeStringComma(strNum) + "원\n";
                        str = tmp;
                        tmp = "승인번호: " + jsArr.getJSONObject(i).getString("remarks_key") + "\n";
                        str += tmp;
                        tmp = "카드사  : " + jsArr.getJSONObject(i).getString("memcom") + "\n";
                        str += tmp;
                        if (!jsArr.getJSONObject(i).getString("cardno").equals("")) {
                            tmp = "카드번호: " + new StringBuilder(jsArr.getJSONObject(i).getString("cardno")).replace(8, 12, "****").toString() + "\n";
                            str += tmp;
                        }
                        if (jsArr.getJSONObject(i).getString("allot").equals("0"))
                            tmp = "할부개월: " + "일시불";
                        else
                            tmp = "할부개월: " + jsArr.getJSONObject(i).getString("allot") + "개월";
                        str += tmp;

                        makeWoosimCardMsg(false, false, false, 1, 1, 1, str);
                    }

                    makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                    makeWoosimCardMsg(false, false, false, 1, 1, 1, "카드합계: " + makeStringComma(Integer.toString(intAllPrice)) + "원");
                    makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");

                    if (intAllPrice >= 50000) {
                        makeWoosimCardMsg(false, false, false, 2, 1, 1, "전자서명됨");
                    } else {
                        makeWoosimCardMsg(false, false, false, 2, 1, 1, "5만원이하 무서명");
                    }
                }
                else {
                    mBixolonCardResult[1] = "신용카드 내역";
                    double allcardprice = 0;
                    for (int i = 0; i < jsArr.length(); i++) {
                        mBixolonCardResult[2] = "--------------------------------";

                        int strnum = jsArr.getJSONObject(i).getInt("price");

                        allcardprice += (double)strnum;

                        String str, tmp;

                        tmp = "승인금액: " + makeStringComma(String.valueOf(strnum)) + "\n";
                        str = tmp;
                        tmp = "승인번호: " + jsArr.getJSONObject(i).getString("remarks_key")+ "\n";
                        str += tmp;
                        tmp = "카드사  : " + jsArr.getJSONObject(i).getString("memcom") + "\n";
                        str += tmp;
                        tmp = "카드번호: " + jsArr.getJSONObject(i).getString("cardno") + "\n";
                        str += tmp;
                        if (jsArr.getJSONObject(i).getString("allot").equals("0"))
                            tmp = "할부개월: " + "일시불" + "\n";
                        else
                            tmp = "할부개월: " + jsArr.getJSONObject(i).getString("allot") + "개월" + "\n";
                        str += tmp;

                        mBixolonCardResult[3] = str;
                    }

                    String tmp = "";
                    tmp += "--------------------------------";
                    tmp += "카드합계: " + PrintUtil.NumPad(allcardprice, 22, myapp.getWonDecNum());
                    tmp += "--------------------------------";
                    mBixolonCardResult[3] += tmp;

                    if (allcardprice >= 50000) {
                        mBixolonCardResult[4] = "전자서명됨" + "\n";
                        mBixolonCardResult[4] += "--------------------------------";
                    }
                    else {
                        mBixolonCardResult[4] = "5만원이하 무서명" + "\n";
                        mBixolonCardResult[4] += "--------------------------------";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mCardPaymentString = "";
                mCardPaymentByte = null;
            }
        }
    }

    public abstract class OnSingleClickListener implements View.OnClickListener {

        private static final long MIN_CLICK_INTERVAL = 600;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;

            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }

}
