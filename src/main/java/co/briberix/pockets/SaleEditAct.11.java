package co.briberix.pockets;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.biz.BizRule;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.PrintUtil;
import java.lang.reflect.Array;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditAct extends AppCompatActivity {
    private ArrayList<SaleEditMainItem> mArrList;
    private SharedPreferences mSharePref;
    TblCust mTblCust;
    private MyApp myapp;
    private int mBizMode = 1;
    /**
     * Three layout rows of four columns, one row for each receiptset_lineN setting;
     * mPrintFieldSizes holds the width for the same cell.
     */
    private String[][] mPrintFields = (String[][]) Array.newInstance(String.class, 3, 4);
    private int[][] mPrintFieldSizes = (int[][]) Array.newInstance(int.class, 3, 4);
    private String[] mPrintHeader = new String[3];
    /**
     * Up to nine memo lines; mPrintMemoLastIndex is the last slot to print, and -1 means none.
     */
    private String[] mPrintMemos = new String[9];
    private int mPrintMemoLastIndex = -1;
    private String[] mBixolonCardResult;

    /**
     * Builds a receipt as a JSON object of numbered print entries and hands it to an external
     * payment app through an intent; the numbering of the entries, not the order of the put calls,
     * sets the print order.
     */
    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        Boolean useBaln = true;
        Boolean useRecvList = true;
        Boolean isEmptyList = false;
        /**
         * The balance and received amounts default to zero, so the totals and balance lines print
         * zeros unless they are set.
         */
        double curBalnAmt = 0.0d;
        String printDateTime = null;
        private double recvTot = 0.0d;
        private double recvCash = 0.0d;
        private double recvCard = 0.0d;
        private double recvEtc = 0.0d;
        private double recvDc = 0.0d;
        private String mTradeDateTime = null;

        /**
         * Every block is stored as "Contents.printText(n)", where n comes from lineCounter and is
         * incremented only when an entry is added, so the indices stay consecutive from 1. A
         * JSONException anywhere aborts the whole receipt, and nothing is sent.
         */
        private void printBixolon() {
            String text;
            int fontSize;
            int alignment;

            String receiptTitle;
            receiptTitle = mSharePref.getString("receiptset_title", "영 수 증");

            JSONObject jsonObject = new JSONObject();
            JSONObject context = new JSONObject();
            double[] dTotals = new double[5];

            // 출력 설정 읽기
            printReadSetting();
            try {
                JSONObject printerConfig = new JSONObject();

                // 프린터 MAC 주소 (설정에 저장한 주소)
                printerConfig.put("Attributes.printerMacAddress", mSharePref.getString("bx_mac_address", ""));

                jsonObject.put("Contents.config", printerConfig);


                JSONObject resultContents = new JSONObject();

                // The external app uses this package name to return its result.
                resultContents.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
                jsonObject.put("Contents.resultContents", resultContents);

                //=================================
		        /*
	         	* Content 정의
		    	* Contents.printText([index::int]) : 출력할 문구 또는 장식(한 줄 단위로 정의)
		    	* - Contents.printText(1)
		    	* - Contents.printText(2)
		    	* - :
		    	* - Contents.printText(n)
		    	*/
                /**************************************************************
                 * 1.  영수증 상단 인쇄
                 **************************************************************/
                int lineCounter = 1;
                text = receiptTitle + "\n";

                fontSize = 2;
                alignment = 1;
                JSONObject jsonContext0 = createTextContext(text, alignment, true, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext0);

                // 발행일시 출력
                text = "발행일시: " + printDateTime;
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext1 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext1);
                //=================================

                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext8 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext8);
                // 공급자
                text = PrintUtil.KorLeft(myapp.getOfcName(), 32) + "\n";
                text += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
                // Two 16-column halves make one 32-column line, the same width as the dashed
                // separators.
                text += PrintUtil.KorRPad(myapp.getOfcSn(), 16) +
                        PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
                text += PrintUtil.KorLeft(myapp.getOfcAddr(), 32) + "\n";
                text += PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                        PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext9 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext9);
                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext10 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext10);
                // 공급받는자
                text = "공급받는자\n";
                fontSize = 2;
                alignment = 1;
                JSONObject jsonContext11 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext11);
                // 공급받는자 정보
                String tmp2 =
                        "--------------------------------";
                // A null mobile becomes "", so the line prints " M:" with nothing after it.
                String mobile = (mTblCust.mobile == null ? "" : mTblCust.mobile);
                // Every backslash in the company name is printed as a full-width won sign; the
                // regex "\\\\" matches a single backslash.
                tmp2 += PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\", "￦"), 32) + "\n";
                tmp2 += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);
                tmp2 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 16);
                tmp2 += PrintUtil.KorRPad(mTblCust.compsn, 16) +
                        PrintUtil.KorLeft(" M:" + mobile, 16) + "\n";
                tmp2 += PrintUtil.KorLeft(mTblCust.getFullAddr(), 32);
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext3 = createTextContext(tmp2, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext3);

                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext);

                // 타이틀 출력
                text = "";
                // When the list is empty, an entry is still added, with empty text, so the later
                // indices don't shift.
                if (!isEmptyList) {
                    for (int idx = 0; idx < mPrintHeader.length; idx++) {
                        if (!TextUtils.isEmpty(mPrintHeader[idx]))
                            text += mPrintHeader[idx];
                    }
                    // The code2 column header is added only when the same setting also appends
                    // code2 to each item.
                    if (mSharePref.getBoolean("receiptset_code2", false))
                        text += "관리코드\n";
                    text += " --------------------------------";
                }
                fontSize = 1;
                JSONObject jsonContext0a = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext0a);

                // 구매물품 및 가격 출력
                String itemInfo = null, subItemInfo;
                int nn = 0;
                // Totals cover every item, whatever columns are printed. The slots are 0 amount, 1
                // tax, 2 total, 3 discount and 4 quantity. nn is the 1-based sequence number used
                // by the "seq" column.
                for (int n = 0; n < mArrList.size(); n++) {
                    SaleEditMainItem item = ((SaleEditMainItem) mArrList.get(n));
                    nn++;
                    dTotals[0] += item.amt;
                    dTotals[1] += item.tax;
                    dTotals[2] += item.total;
                    dTotals[3] += item.dc;
                    dTotals[4] += item.qnt;

                    // 품목 한 건의 사용 중인 모든 줄을 한 문자열로 모음
                    itemInfo = "";

                    for (int jj = 0; jj < mPrintFields.length; jj++) {
                        // Each of the three layout rows can be switched off through
                        // receiptset_line1_use to receiptset_line3_use, and each is on by default.
                        if (mSharePref.getBoolean("receiptset_line" + (jj + 1) + "_use", true)) {
                            for (int k = 0; k < mPrintFields[jj].length; k++) {
                                // A null or "none" column adds nothing. The separating space
                                // depends only on k > 0, so a skipped first column still leaves a
                                // space before the second.
                                if (mPrintFields[jj][k] == null || mPrintFields[jj][k].equals("none")) {
                                    continue;
                                }else {
                                    if (k > 0)
                                        itemInfo += " ";

                                    if (mPrintFields[jj][k].equals("seq")) {
                                        // Zero-padded to the configured width. With width 3, item
                                        // 7 prints as "007"; a number longer than the width prints
                                        // in full.
                                        itemInfo += String.format("%0" + String.valueOf(mPrintFieldSizes[jj][k]) + "d", nn);
                                    } else if (mPrintFields[jj][k].equals("qnt")) {
                                        itemInfo += PrintUtil.NumPad(item.qnt, mPrintFieldSizes[jj][k], myapp.getQntDecNum());
                                    } else if (mPrintFields[jj][k].equals("pname")) {
                                        itemInfo += PrintUtil.KorRPad(item.prodName, mPrintFieldSizes[jj][k]);
                                    }else if (mPrintFields[jj][k].equals("pnorm")) {
                                        itemInfo += PrintUtil.KorRPad(item.prodNorm, mPrintFieldSizes[jj][k]);
                                    } else if (mPrintFields[jj][k].equals("prnbigo")) {
                                        itemInfo += PrintUtil.KorRPad(item.bigo, mPrintFieldSizes[jj][k]);
                                    } else if (mPrintFields[jj][k].equals("price")) {
                                        itemInfo += PrintUtil.NumPad(item.price, mPrintFieldSizes[jj][k], myapp.getPriDecNum());
                                    } else if (mPrintFields[jj][k].equals("dc")) {
                                        itemInfo += PrintUtil.NumPad(item.dc, mPrintFieldSizes[jj][k], 0);
                                    } else if (mPrintFields[jj][k].equals("total")) {
                                        itemInfo += PrintUtil.NumPad(item.total, mPrintFieldSizes[jj][k], myapp.getWonDecNum());
                                    } else if (mPrintFields[jj][k].equals("box")) {
                                        itemInfo += PrintUtil.NumPad(item.boxqnt, mPrintFieldSizes[jj][k], 0);
                                    } else if (mPrintFields[jj][k].equals("boxpieceqnt")) {
                                        itemInfo += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(item.boxqnt, item.piceqnt, item.qnt), mPrintFieldSizes[jj][k]);
                                    } else if (mPrintFields[jj][k].equals("pnamepnorm")) {
                                        itemInfo += PrintUtil.KorRPad(BizRule.joinPNameNorm(item.prodName, item.prodNorm), mPrintFieldSizes[jj][k]);
                                    } else if (mPrintFields[jj][k].equals("bcode")) {
                                        itemInfo += PrintUtil.KorRPad(item.barCode, mPrintFieldSizes[jj][k]);
                                    }
                                }
                            }
                        }
                    }
                    // Tied to the header's "관리코드" column, which uses the same setting, so the
                    // header and the item rows stay in step.
                    if (mSharePref.getBoolean("receiptset_code2", false)
                            && item.code2 != null && !item.code2.equals("")) {
                        itemInfo += item.code2 + "\n";
                    }

                    text = itemInfo;
                    fontSize = 1;
                    alignment = 0;
                    JSONObject jsonContext5 = createTextContext(text, alignment, false, false, 1, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext5);
                }
                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                JSONObject jsonContext6 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext6);
                // 소계, 총수량, 공급가액/부가세/할인금액 (한 항목으로 출력)
                subItemInfo = "";
                // The subtotal line is left out when the sale total is zero.
                if (dTotals[2] != 0) {
                    subItemInfo = "소    계: ";
                    subItemInfo += PrintUtil.NumPad(dTotals[2], 22, myapp.getWonDecNum());
                    subItemInfo += "\n";
                }
                if (mSharePref.getBoolean("receiptset_qnt", false)) {
                    subItemInfo += "총 수 량: ";
                    subItemInfo += PrintUtil.NumPad(dTotals[4], 22, 0);
                    subItemInfo += "\n";
                    subItemInfo += "--------------------------------";
                }
                // receiptset_total_only hides the supply amount and tax, and the discount line
                // appears only when the discount is non-zero.
                if (!mSharePref.getBoolean("receiptset_total_only", false)) {
                    subItemInfo += "공급가액: ";
                    subItemInfo += PrintUtil.NumPad(dTotals[0], 22, myapp.getWonDecNum());
                    subItemInfo += "\n";
                    subItemInfo += "부 가 세: ";
                    subItemInfo += PrintUtil.NumPad(dTotals[1], 22, myapp.getWonDecNum());
                    if (dTotals[3] != 0) {
                        subItemInfo += "\n";
                        subItemInfo += "할인금액: ";
                        subItemInfo += PrintUtil.NumPad(dTotals[3], 22, myapp.getWonDecNum());
                    }
                }
                text = subItemInfo;
                fontSize = 1;
                JSONObject jsonContext63 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext63);
                // 합계(grand total) 금액
                if (mSharePref.getBoolean("receiptset_print_font_size1", true)) {
                    subItemInfo = "";
                    subItemInfo = "합계:";
                    subItemInfo += PrintUtil.NumPad(dTotals[2], 11, 0);
                    text = subItemInfo;
                    fontSize = 2;
                    JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                } else {
                    subItemInfo = "";
                    subItemInfo = "합    계: ";
                    subItemInfo += PrintUtil.NumPad(dTotals[2], 22, myapp.getWonDecNum());
                    text = subItemInfo;
                    fontSize = 1;
                    JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                }

                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                JSONObject jsonContext26 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext26);
                // 입금/출금 목록--------------------------------
                if (useRecvList) {
                    subItemInfo = "";
                    // Mode 1 uses the received (입금) labels and any other mode uses the paid-out
                    // (출금) labels. The total always prints; cash, card and other lines appear only
                    // when positive.
                    if (mBizMode == 1) {
                        if (recvDc > 0) {
                            subItemInfo += PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                        }
                        subItemInfo += "입금총액: " + PrintUtil.NumPad(recvTot, 22, 0);
                        if (recvCash > 0) {
                            subItemInfo += " 현금입금: " + PrintUtil.NumPad(recvCash, 21, 0);
                        }
                        if (recvCard > 0) {
                            subItemInfo += " 카드입금: " + PrintUtil.NumPad(recvCard, 21, 0);
                        }
                        if (recvEtc > 0) {
                            subItemInfo += " 기타입금: " + PrintUtil.NumPad(recvEtc, 21, 0);
                        }
                    } else {
                        if (recvDc > 0) {
                            subItemInfo += "출금할인: " + PrintUtil.NumPad(recvDc, 22, 0);
                        }
                        subItemInfo += "출금총액: " + PrintUtil.NumPad(recvTot, 22, 0);
                        if (recvCash > 0) {
                            subItemInfo += " 현금출금: " + PrintUtil.NumPad(recvCash, 21, 0);
                        }
                        if (recvCard > 0) {
                            subItemInfo += " 카드출금: " + PrintUtil.NumPad(recvCard, 21, 0);
                        }
                        if (recvEtc > 0) {
                            subItemInfo += " 기타출금: " + PrintUtil.NumPad(recvEtc, 21, 0);
                        }
                    }
                } else {
                    subItemInfo = "";
                }
                fontSize = 1;
                alignment = 0;
                JSONObject jsonContext27 = createTextContext(subItemInfo, alignment, false, false, 1, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext27);

                // 전미납금, 현미납금
                if (useBaln) {
                    // Previous balance shown on the receipt: current balance plus what was paid or
                    // discounted in this trade, minus this sale's total. For example, 50,000 +
                    // 30,000 + 0 - 40,000 = 40,000.
                    double dblanAmt = curBalnAmt + recvTot + recvDc - dTotals[2];
                    if (mTradeDateTime != null) {
                        // 거래일시가 있으면 잔액은 출력하지 않음
                        if (mBizMode == 1) {
                            PrintUtil.NumPad(curBalnAmt, 22, myapp.getWonDecNum());
                        } else {
                            PrintUtil.NumPad(curBalnAmt, 22, myapp.getWonDecNum());
                        }
                    } else {
                        if (mBizMode == 1) {
                            if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                                subItemInfo = "전미수: ";
                                subItemInfo += PrintUtil.NumPad(dblanAmt, 24, myapp.getWonDecNum());
                                text = subItemInfo;
                                fontSize = 2;
                                JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                                // Cleared because the previous balance was already printed as its
                                // own large entry, so the current-balance text starts fresh.
                                subItemInfo = "";
                            } else {
                                subItemInfo = "전미수: ";
                                subItemInfo += PrintUtil.NumPad(dblanAmt, 24, myapp.getWonDecNum());
                            }
                            // In the large-font branch, any previous-balance text still held from
                            // the normal-size branch above is printed in the same size-2 entry as
                            // the current balance.
                            if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                                subItemInfo += "현미수: ";
                                subItemInfo += PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                                text = subItemInfo;
                                fontSize = 2;
                                JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                            }else{
                                subItemInfo += "현미수: ";
                                subItemInfo += PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                            }
                        } else {
                            if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                                subItemInfo = "전미불: ";
                                subItemInfo += PrintUtil.NumPad(dblanAmt, 24, myapp.getWonDecNum());
                                text = subItemInfo;
                                fontSize = 2;
                                JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                                subItemInfo = "";
                            } else {
                                subItemInfo = "전미불: ";
                                subItemInfo += PrintUtil.NumPad(dblanAmt, 24, myapp.getWonDecNum());
                            }
                            if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                                subItemInfo += "현미불: ";
                                subItemInfo += PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                                text = subItemInfo;
                                fontSize = 2;
                                JSONObject jsonContext64 = createTextContext(text, alignment, false, false, fontSize, 0);
                                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext64);
                            }else{
                                subItemInfo += "현미불: ";
                                subItemInfo += PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                            }
                        }
                    }
                }
                // 구분선 출력
                text = "--------------------------------";
                fontSize = 1;
                JSONObject jsonContext28 = createTextContext(text, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext28);


                // 메모
                if (mPrintMemoLastIndex >= 0) {
                    subItemInfo = "";
                    for (int i = 0; i <= mPrintMemoLastIndex; i++) {
                        // An empty memo slot still produces a newline, so the blank lines keep the
                        // memo spacing.
                        if (TextUtils.isEmpty(mPrintMemos[i]))
                            subItemInfo += "\n";
                        else
                            subItemInfo += mPrintMemos[i] + "\n";
                    }
                    fontSize = 1;
                    JSONObject jsonContext6b = createTextContext(subItemInfo, alignment, false, false, 1, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext6b);
                    // 구분선 출력
                    text = "--------------------------------";
                    fontSize = 1;
                    JSONObject jsonContext6c = createTextContext(text, alignment, false, false, fontSize, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext6c);
                }

                // 카드 결제 결과
                if (mSharePref.getBoolean("is_use_card_device", false)) {
                    // Index 1 decides whether entries 1 to 4 print, so the array must hold at
                    // least five elements whenever the card device setting is on. Index 1 prints
                    // centred at size 2, and the rest at size 1.
                    if (mBixolonCardResult[1] != null) {
                        JSONObject jsonContext7 = createTextContext(mBixolonCardResult[1], 1, false, false, 2, 0);
                        jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext7);

                        JSONObject jsonContext7a = createTextContext(mBixolonCardResult[2], alignment, false, false, 1, 0);
                        jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext7a);

                        JSONObject jsonContext7b = createTextContext(mBixolonCardResult[3], alignment, false, false, 1, 0);
                        jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext7b);

                        JSONObject jsonContext7c = createTextContext(mBixolonCardResult[4], alignment, false, false, 1, 0);
                        jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext7c);
                    }
                }

                // 서명
                if (mSharePref.getBoolean("receiptset_sign", true)) {
                    subItemInfo = "\n서명 :  \n";
                    subItemInfo += "\n";
                    fontSize = 2;
                    JSONObject jsonContext12 = createTextContext(subItemInfo, alignment, true, false, fontSize, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext12);
                    // 구분선 출력
                    text = "--------------------------------";
                    fontSize = 1;
                    JSONObject jsonContext13 = createTextContext(text, alignment, false, false, fontSize, 0);
                    jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext13);
                }
                //=================================
                // 마지막 공백
                subItemInfo = "\n\n";
                fontSize = 1;
                JSONObject jsonContext18 = createTextContext(subItemInfo, alignment, false, false, fontSize, 0);
                jsonObject.put("Contents.printText(" + lineCounter++ + ")", jsonContext18);

                // 출력 매수
                JSONObject doInclude = new JSONObject();
                // The page count is stored as a string and parsed here. A non-numeric value throws
                // NumberFormatException, which the JSONException handler below does not catch.
                doInclude.put("Attributes.doPrintTwoCopies", Integer.parseInt(mSharePref.getString("receiptset_pages", String.valueOf(1))));
                // 1, 2 페이지 출력시 2페이지 출력 까지 대기시간 (Delay time 설정)
                doInclude.put("Attributes.DelayTimesForNextCopies", Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5")));
                jsonObject.put("Contents.doInclude", doInclude);
                String queryString =  "paymentApp://?" + jsonObject.toString();

                final String TEST_PACKAGE_NAME = "com.bixolon.icpayksn";
                Intent tempIntent = getPackageManager().getLaunchIntentForPackage(TEST_PACKAGE_NAME);
                tempIntent.setData(Uri.parse(queryString));

                // NO_HISTORY keeps the launched activity out of the back stack once the user
                // leaves it.
                tempIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The result comes back to this activity's onActivityResult with request code 100.
                SaleEditAct.this.startActivityForResult(tempIntent, 100);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }
}
