package co.briberix.pockets;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.WebUtil;
import co.briberix.pub.util.WoosimManager;

import com.woosim.printer.WoosimBarcode;
import com.woosim.printer.WoosimCmd;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditAct extends AppCompatActivity {
    private MyApp myapp;//응용프로그램 객체 - 사용자정의 클래스

    //필요변수
    private int mBizMode = 1; //업무형태 : 판매:1(default), 구매:0
    private String mTblName_Mast = "sale_m";

	
    private String mDealListNo = ""; //전표번호
    private ProgressDialog mProgDiag;
    private WoosimManager mPrintService;
    private SharedPreferences mSharePref;
    private String mDeviceKind;
    TblCust mTblCust;

    private Boolean mDonDuplClick;

    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        double curBalnAmt = 0;
        String printDateTime = null;
        
        Boolean useRecvList = true, useBaln = true;
        private double recvTot = 0;
        private double recvCash = 0;
        private double recvCard = 0;
        private double recvEtc = 0;
        private double recvDc = 0;
        private ByteArrayBuffer mCardPaymentByte;
        private String mDealdate, mTradeDateTime = null;

        @Override
        protected Boolean doInBackground(String... params) {
            JSONArray jsArraySQL;
            JSONObject jsObjectSQL;
            String mAlias = "receive", mAmtField = "cur_recvbl"; // Alias는 테이블명의 동의어(Synonym)

            if (mBizMode == 0) { // 매입의 경우
                mAlias = "payment";
                mAmtField = "cur_arrear";
            }

            if (mDealListNo == null)
                mDealListNo = "";
            if (useRecvList) {
                // 수금 내역 조회
                String queryStr = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + mAlias + " WHERE dealdate = '" + mDealdate + "' AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";
                if (!mDealListNo.equals("")) {
                    queryStr = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + mAlias + " WHERE deallistno='"
                            + mDealListNo +
                            "' AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";
                }

                jsArraySQL = WebUtil.getJSArraySQL(queryStr);
                if (jsArraySQL != null) {
                    try {
                        for (int i = 0; i < jsArraySQL.length(); i++) {
                            String dealType = jsArraySQL.getJSONObject(i).getString("dealtype");
                            if (dealType.equals("0"))
                                recvCash = jsArraySQL.getJSONObject(i).getLong("tot"); // 수금(현금)
                            else if (dealType.equals("1"))
                                recvCard = jsArraySQL.getJSONObject(i).getDouble("tot"); // 수금(카드)
                            else
                                recvEtc += jsArraySQL.getJSONObject(i).getDouble("tot"); // 수금(기타)
                            recvDc += jsArraySQL.getJSONObject(i).getDouble("dc"); // 감면액

                        }
                        recvTot = (double) recvCash + (double) recvCard + (double) recvEtc;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            if (useBaln) {
                // 미수금 조회
                jsObjectSQL = WebUtil.getJSObjectSQL("select " + mAmtField + " from customers where code='" + mTblCust.code + "'");
                if (jsObjectSQL == null) {
                    String alertMsg = mBizMode == 1 ? "미수금 계산 쿼리 실패" : "미불금 계산 쿼리 실패";
                    Toast.makeText(SaleEditAct.this, alertMsg, Toast.LENGTH_LONG);
                    return false;
                }
                try {
                    curBalnAmt = jsObjectSQL.getDouble(mAmtField);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return false;
                }

            }

            printDateTime = DateTimeUtil.getNowDateTime();

            if (!mDealdate.toString().equals(printDateTime.subSequence(0, 10))) {
                mTradeDateTime = mDealdate;
                jsObjectSQL = WebUtil.getJSObjectSQL(
                        "SELECT MAX(dealdate) dealtime FROM " + mTblName_Mast + " WHERE dealdate = '" + mTradeDateTime + "' AND dealnum='" + mDealListNo + "'");
                if (jsObjectSQL != null) {
                    try {
                        String dealtime = jsObjectSQL.getString("dealtime");
                        mTradeDateTime = mTradeDateTime + " " + dealtime.substring(0, 2) + ":" + dealtime.substring(2, 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            int printPages;
            Integer printDelay;
            try {
                printPages = Integer.parseInt(mSharePref.getString("receiptset_pages", "1"));
                printDelay = Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5"));

                if (mDeviceKind.contains("spp-r215")) {
                    if (mSharePref.getBoolean("is_use_card_device", false)) {
                        getCardTradeInfo();
                    }
                    printBixolon();
                } else {

                    for (int i = 1; i <= printPages; i++) {
                        if (!printCont()) {
                            return false; // 업무 종료
                        }
                        if (printPages > 1) {
                            Thread.sleep(printDelay * 1000);
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }

            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mDonDuplClick = false;

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
            if (!mDeviceKind.contains("spp-r215"))
                mPrintService.stop();
        }

        private String makeStringComma(String str) {
            String strResult = str.replace(",", "");
            if (strResult.length() == 0)
                return "";
            DecimalFormat df = new DecimalFormat("###,###");
            return df.format(Long.parseLong(strResult));
        }

        private void makeWoosimCardMsg(boolean bold, boolean underline, boolean inverse, int widthMag, int heightMag,
                                       int align, String msg) {
            byte[] byteCommand = WoosimCmd.setTextStyle(bold, underline, inverse, widthMag, heightMag);
            byte[] alignCommand;
            switch (align) {
                case 2:
                    alignCommand = WoosimCmd.setTextAlign(1);
                    break;
                case 3:
                    alignCommand = WoosimCmd.setTextAlign(2);
                    break;
                default:
                    alignCommand = WoosimCmd.setTextAlign(0);
                    break;
            }
            mCardPaymentByte.append(byteCommand, 0, byteCommand.length);
            mCardPaymentByte.append(alignCommand, 0, alignCommand.length);
            try {
                byteCommand = msg.getBytes("euc-kr");
                mCardPaymentByte.append(byteCommand, 0, byteCommand.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byteCommand = WoosimCmd.printData();
            mCardPaymentByte.append(byteCommand, 0, byteCommand.length);
        }

        private String printLine() {
            String ret = "";
            if (mDeviceKind.equals("kis2000")) { // KIS-2000
                ret = myapp.mPrinter.LINE1();
            } else if (mDeviceKind.equals("woosim")) { // woosim
                printWoosimMsgLine(false, false, false, 1, 1, 1, "--------------------------------");
            }
            return ret;
        }

        private void printWoosimMsgLine(boolean bold, boolean underline, boolean inverse, int widthMag, int heightMag,
                                        int align, String msg) {
            ByteArrayBuffer mByte = new ByteArrayBuffer(1024);
            byte[] byteCommand = WoosimCmd.setTextStyle(bold, underline, inverse, widthMag, heightMag);
            // 출력 printData 미리 가져오
            byte[] printDt = WoosimCmd.printData();
            // 좌,우 정렬
            byte[] alignCommand;
            switch (align) {
                case 2:
                    alignCommand = WoosimCmd.setTextAlign(1);
                    break;
                case 3:
                    alignCommand = WoosimCmd.setTextAlign(2);
                    break;
                default:
                    alignCommand = WoosimCmd.setTextAlign(0);
                    break;
            }

            // 텍스트 스타일 설정
            mByte.append(byteCommand, 0, byteCommand.length);
            // 문자 정렬
            mByte.append(alignCommand, 0, alignCommand.length);
            // 문자 추가
            try {
                byteCommand = msg.getBytes("euc-kr");
                mByte.append(byteCommand, 0, byteCommand.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mByte.append(printDt, 0, printDt.length); //출력
            // 전송
            woosimSendData(mByte.toByteArray());
        }

        private void woosimPrintBarcode(String barcode) {
            int barcodeWidth = 3;//바코드 두께
            int barcodeHeight = 120;//바코드 높이
            boolean humanReader = true;//사람이 읽을 수 있는 문자를 추가
            ByteArrayBuffer mByte = new ByteArrayBuffer(1024);
            byte[] byteCommand = WoosimBarcode.createBarcode(73, barcodeWidth, barcodeHeight,
                    humanReader, barcode.getBytes());
            mByte.append(byteCommand, 0, byteCommand.length);
            byte[] printDt = WoosimCmd.printData();
            mByte.append(printDt, 0, printDt.length); //출력
            woosimSendData(mByte.toByteArray());
        }

        /*
         * 우심 장비로 출력하기 위해 데이터를 보내는 메소드
         */
        private void woosimSendData(byte[] outData) {
            // 3: 연결됨
            if (mPrintService.getState() != 3) {
                return;
            }

            if ((outData.length == 0)) {
                return;
            }

            try {
                // 프린터 초기화 후 데이터 전송
                byte[] byteCommand = WoosimCmd.initPrinter();
                mPrintService.write(byteCommand);
                mPrintService.write(outData);
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
