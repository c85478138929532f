package co.briberix.pockets;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.biz.BizRule;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.PrintUtil;
import java.util.ArrayList;
import org.apache.http.util.ByteArrayBuffer;

public class SaleEditAct extends AppCompatActivity {

    private ArrayList<SaleEditMainItem> mArrList = null;
    private int mBizMode = 1;
    private MyApp myapp;
    TblCust mTblCust;
    private SharedPreferences mSharePref;
    private String mDealListNo = "";
    private String[][] mPrintFields = new String[3][4];
    private int[][] mPrintFieldSizes = new int[3][4];
    private String[] mPrintHeader = new String[3];
    private String[] mPrintMemos = new String[9];
    private int mPrintMemoLastIndex = -1;

    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        private ByteArrayBuffer mCardPaymentByte = null;
        Boolean useBaln = true;
        Boolean useRecvList = true;
        Boolean isEmptyList = false;
        boolean isSeparateMinus = false;
        double curBalnAmt = 0;
        String printDateTime = null;
        private double recvTot = 0;
        private double recvCash = 0;
        private double recvCard = 0;
        private double recvEtc = 0;
        private double recvDc = 0;
        private String mTradeDateTime = null;

        /**
         * Prints the whole receipt in a fixed order: title, dates, own office, customer, item
         * rows, totals, payments, balances, card payment data, memos, signature, barcode and
         * trailing feed. Text is gathered in msgLine and flushed in chunks, so a separator added
         * to msgLine only prints with the next flush. Always returns true.
         */
        private boolean printCont() {
            String sign_text = "서명";
            // Index order is fixed and is read below by position: 0 amt, 1 tax, 2 total, 3 dc, 4
            // qnt.
            double[] sum = new double[5];//amt,tax,total,dcamt,qnt

            printWoosimMsgLine(true, false, false, 2, 2, 2, mSharePref.getString("receiptset_title", "영 수 증") + "\n");

            if(mTradeDateTime != null) {
                printWoosimMsgLine(false, false, false, 1, 1, 1, "거래일시: " + mTradeDateTime);
            }
            printWoosimMsgLine(false, false, false, 1, 1, 1, "발행일시: " + printDateTime);

            // The returned separator starts the buffer and is printed together with the office
            // block below.
            String msgLine = "" + printLine();//--------

            //공급자 지정
            if (mBizMode == 0) {
                printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
                msgLine = msgLine + printLine();//--------
            }

            msgLine = msgLine + PrintUtil.KorLeft(myapp.getOfcName(), 32) + "\n";
            msgLine = msgLine + PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
            msgLine = msgLine + PrintUtil.KorRPad(myapp.getOfcSn(), 16) + PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
            msgLine = msgLine + PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getOfcHpno(), 16) + "\n";
            printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine + myapp.getOfcAddr());

            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                msgLine = "" + printLine();//--------
                if (mBizMode == 1) {
                    printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
                    msgLine = msgLine + printLine();//--------
                } else {
                    printWoosimMsgLine(false, false, false, 2, 1, 2, "공  급  자");
                    msgLine = msgLine + printLine();//--------
                }
                // Only mobile is guarded against null; the other customer fields are printed as
                // stored.
                String mobileno = mTblCust.mobile == null ? "" : mTblCust.mobile;
                // The regex matches a single backslash and prints it as the full-width won sign;
                // item names get the same replacement.
                msgLine = msgLine + PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\", "￦"), 32) + "\n";
                msgLine = msgLine + PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16) + PrintUtil.KorRPad(mTblCust.compsn, 16) + "\n";
                msgLine = msgLine + PrintUtil.KorRPad("T:" + mTblCust.telno, 16) + PrintUtil.KorRPad("M:" + mobileno, 16) + "\n";
                printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine + mTblCust.getFullAddr());
            }

            if (isEmptyList == false) {
                msgLine = "" + printLine();//--------

                for (int i = 0; i < mPrintHeader.length; i++) {
                    if (!TextUtils.isEmpty(mPrintHeader[i])) {
                        printWoosimMsgLine(true, false, false, 1, 1, 1, mPrintHeader[i]);
                    }
                }

                if (mSharePref.getBoolean("receiptset_code2", false)) {
                    printWoosimMsgLine(true, false, false, 1, 1, 1, "관리코드");
                }

                msgLine = msgLine + printLine();//--------
                boolean isExistMinus = false;
                double negativeTotal = 0;
                //마이너스 수량 발주 분리
                if (isSeparateMinus == true) {
                    for (int i = 0; i < mArrList.size(); i++) {
                        if (mArrList.get(i).qnt < 0) {
                            isExistMinus = true;
                            break;
                        }
                    }
                }
                int sequence = 0;
                // Pass 0 skips negative quantities and pass 1 skips positive ones. The sum array
                // runs across both passes, so the grand total nets returns against sales.
                for (int k = 0; k <= (isExistMinus ? 1 : 0); k++) {
                    for (int i = 0; i < mArrList.size(); i++) {
                        SaleEditMainItem item = mArrList.get(i);

                        if (isExistMinus && (k == 0 && item.qnt < 0 || k == 1 && item.qnt > 0)) continue;

                        // Sequence restarts at 1 for the returns section because it is reset after
                        // each pass.
                        sequence++;
                        sum[0] = sum[0] + item.amt;
                        sum[1] = sum[1] + item.tax;
                        sum[2] = sum[2] + item.total;
                        sum[3] = sum[3] + item.dc;
                        sum[4] = sum[4] + item.qnt;
                        // Despite its name, this holds the subtotal of whichever pass is running.
                        negativeTotal += item.total;
                        for (int j = 0; j < mPrintFields.length; j++) {
                            String print_content = "";
                            // Each of the three row layouts has its own on/off preference,
                            // receiptset_line1_use to line3_use, all on by default.
                            if (mSharePref.getBoolean("receiptset_line" + (j + 1) + "_use", true)) {
                                for (int k2 = 0; k2 < mPrintFields[j].length; k2++) {
                                    // Slots that are null or "none" print nothing, but a later
                                    // slot still gets its leading space.
                                    if (mPrintFields[j][k2] == null || mPrintFields[j][k2].equals("none")) continue;

                                    if (k2 > 0) {
                                        print_content = print_content + " ";
                                    }
                                    if (mPrintFields[j][k2].equals("seq")) {
                                        // Zero-padded to the slot width, e.g. width 3 and sequence
                                        // 7 give "007".
                                        print_content = print_content + String.format("%0" + String.valueOf(mPrintFieldSizes[j][k2]) + "d", sequence);
                                    } else if (mPrintFields[j][k2].equals("pnamepnorm")) {
                                        print_content = print_content + PrintUtil.KorRPad(BizRule.joinPNameNorm(item.prodName, item.prodNorm).replaceAll("\\\\", "￦"), mPrintFieldSizes[j][k2]);
                                    } else if (mPrintFields[j][k2].equals("price")) {
                                        print_content = print_content + PrintUtil.NumPad(item.price, mPrintFieldSizes[j][k2], myapp.getPriDecNum());
                                    } else if (mPrintFields[j][k2].equals("bcode")) {
                                        print_content = print_content + PrintUtil.KorRPad(item.barCode, mPrintFieldSizes[j][k2]);
                                    } else if (mPrintFields[j][k2].equals("qnt")) {
                                        print_content = print_content + PrintUtil.NumPad(item.qnt, mPrintFieldSizes[j][k2], myapp.getQntDecNum());
                                    } else if (mPrintFields[j][k2].equals("total")) {
                                        print_content = print_content + PrintUtil.NumPad(item.total, mPrintFieldSizes[j][k2], myapp.getWonDecNum());
                                    } else if (mPrintFields[j][k2].equals("box")) {
                                        print_content = print_content + PrintUtil.NumPad(item.boxqnt, mPrintFieldSizes[j][k2], 0);
                                    } else if (mPrintFields[j][k2].equals("dc")) {
                                        print_content = print_content + PrintUtil.NumPad(item.dc, mPrintFieldSizes[j][k2], 0);
                                    } else if (mPrintFields[j][k2].equals("prnbigo")) {
                                        print_content = print_content + PrintUtil.KorRPad(item.bigo, mPrintFieldSizes[j][k2]);
                                    } else if (mPrintFields[j][k2].equals("pname")) {
                                        print_content = print_content + PrintUtil.KorRPad(item.prodName, mPrintFieldSizes[j][k2]);
                                    } else if (mPrintFields[j][k2].equals("pnorm")) {
                                        print_content = print_content + PrintUtil.KorRPad(item.prodNorm, mPrintFieldSizes[j][k2]);
                                    } else if (mPrintFields[j][k2].equals("boxpieceqnt")) {
                                        print_content = print_content + PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(item.boxqnt, item.piceqnt, item.qnt), mPrintFieldSizes[j][k2]);
                                    }
                                }
                            }
                            if (!print_content.equals("")) {
                                msgLine = msgLine + print_content;
                            }

                        }

                        if (mSharePref.getBoolean("receiptset_code2", false)) {
                            if (item.code2 != null && !item.code2.equals("")) {
                                msgLine = msgLine + item.code2;
                            }
                        }

                        if (mSharePref.getBoolean("receiptset_separate_line", false)) {
                            msgLine = msgLine + "--------------------------------"; //--------
                        }

                        // Each item is flushed as one print call, so the header separator buffered
                        // above comes out with the first item.
                        printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine);
                        msgLine = "";

                    }
                    if (isExistMinus) {
                        // A subtotal is printed only when the pass total is nonzero; the "반품내역"
                        // heading follows pass 0 only.
                        if (negativeTotal != 0) {
                            msgLine = msgLine + printLine();//--------
                            printWoosimMsgLine(false, false, false, 1, 1, 1, "소    계: " + PrintUtil.NumPad(negativeTotal, 22, myapp.getWonDecNum()));
                        }
                        if (k == 0) {
                            msgLine += printLine();//--------
                            printWoosimMsgLine(false, false, false, 2, 1, 2, "반품내역\n");
                        }
                        negativeTotal = 0;
                        sequence = 0;
                    }
                }

                msgLine = msgLine + printLine();//--------

                if (mSharePref.getBoolean("receiptset_qnt", false)) {
                    msgLine = msgLine + "총 수 량: " + PrintUtil.NumPad(sum[4], 22, 0) + "\n";
                    msgLine = msgLine + printLine();//--------
                }

                // With the total-only option on, the supply amount, VAT and discount lines are
                // left out.
                if (mSharePref.getBoolean("receiptset_total_only", false)) {
                } else {
                    msgLine = msgLine + "공급가액: " + PrintUtil.NumPad(sum[0], 22, myapp.getWonDecNum()) + "\n";
                    msgLine = msgLine + "부 가 세: " + PrintUtil.NumPad(sum[1], 22, myapp.getWonDecNum());

                    if (sum[3] != 0) {
                        msgLine = msgLine + "\n할인금액: " + PrintUtil.NumPad(sum[3], 22, myapp.getWonDecNum());
                    }
                    printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine);
                    msgLine = "";
                }

                // This form sets the second size argument to 2 and pads to 11 columns instead of
                // 22. The balance lines below follow the same pattern with 16 instead of 24.
                if (mSharePref.getBoolean("receiptset_print_font_size1", true)) {
                    printWoosimMsgLine(false, false, false, 2, 1, 1, "합계:" + PrintUtil.NumPad(sum[2], 11, myapp.getWonDecNum()));
                } else {
                    printWoosimMsgLine(false, false, false, 1, 1, 1, "합    계: " + PrintUtil.NumPad(sum[2], 22, myapp.getWonDecNum()));
                }
            } else {
                // With an empty list, the item, total and quantity sections are skipped, and so is
                // the barcode.
                msgLine = "";
            }

            msgLine = msgLine + printLine();//--------
            if (useRecvList) {
                if (mBizMode == 1) {
                    // Only positive parts are printed. The parts after the first start with a
                    // space and pad to 21 instead of 22, so they keep the same total width as the
                    // total line.
                    if (recvDc > 0)
                        msgLine = msgLine + "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                    msgLine = msgLine + "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());

                    if (recvCash > 0)
                        msgLine = msgLine + " 현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                    if (recvCard > 0)
                        msgLine = msgLine + " 카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                    if (recvEtc > 0)
                        msgLine = msgLine + " 기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                    printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine);
                    msgLine = "";
                } else {
                    if (recvDc > 0)
                        msgLine = msgLine + "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                    msgLine = msgLine + "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());

                    if (recvCash > 0)
                        msgLine = msgLine + " 현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                    if (recvCard > 0)
                        msgLine = msgLine + " 카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                    if (recvEtc > 0)
                        msgLine = msgLine + " 기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                    printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine);
                }
            }

            if (useBaln) {
                //전미수=조회된미수+입금총액+입금할인-합계
                double fbefbaln = curBalnAmt + recvTot + recvDc - sum[2];

                // When a trade date is set, only the final balance is printed and the derived
                // previous balance is not used.
                if (mTradeDateTime != null) {

                    if (mBizMode == 1) {
                        printWoosimMsgLine(false, false, false, 1, 1, 1, "최종미수: ");
                        printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    } else {
                        printWoosimMsgLine(false, false, false, 1, 1, 1, "최종미불: ");
                        printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    }

                } else {
                    if (mBizMode == 1) {
                        if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                            printWoosimMsgLine(false, false, false, 2, 1, 1, "전미수: ");
                            printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(fbefbaln, 16, myapp.getWonDecNum()));
                        } else {
                            printWoosimMsgLine(false, false, false, 1, 1, 1, "전미수: " + PrintUtil.NumPad(fbefbaln, 24, myapp.getWonDecNum()));
                        }
                        if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                            printWoosimMsgLine(false, false, false, 2, 1, 1, "현미수: ");
                            printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                        } else {
                            printWoosimMsgLine(false, false, false, 1, 1, 1, "현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                        }
                    } else {
                        if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                            printWoosimMsgLine(false, false, false, 2, 1, 1, "전미불: ");
                            printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(fbefbaln, 16, myapp.getWonDecNum()));
                        } else {
                            printWoosimMsgLine(false, false, false, 1, 1, 1, "전미불: " + PrintUtil.NumPad(fbefbaln, 24, myapp.getWonDecNum()));
                        }
                        if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                            printWoosimMsgLine(false, false, false, 2, 1, 1, "현미불: ");
                            printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                        } else {
                            printWoosimMsgLine(false, false, false, 1, 1, 1, "현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                        }

                    }
                }

                // This replaces the buffer rather than appending to it, so any payment text still
                // buffered in mode 0 is dropped here.
                msgLine = "" + printLine();//--------

            }

            // The card payment bytes go out between the balance block and the memos.
            woosimSendData(mCardPaymentByte.toByteArray());
            msgLine = msgLine + printLine();//--------

            // Memos print up to the last used index. Empty entries become blank lines so later
            // memos keep their positions. The index must stay below the array length of 9.
            if (mPrintMemoLastIndex >= 0) {
                for (int i = 0; i <= mPrintMemoLastIndex; i++) {
                    if (TextUtils.isEmpty(mPrintMemos[i])) {
                        msgLine = msgLine + "\n";
                    } else {
                        msgLine = msgLine + mPrintMemos[i] + "\n";
                    }
                }
                printWoosimMsgLine(false, false, false, 1, 1, 1, msgLine);
                printLine();//--------
            }

            // An electronic signature needs both the app setting and the preference. Otherwise the
            // handwritten signature prompt is printed unless it is turned off.
            if (myapp.getUseElectronicSign() &&  mSharePref.getBoolean("electronic_sign_use", false)) {
                makeWoosimCardMsg(false, false, false, 2, 1, 1, "전자서명됨");
                printLine();//--------
            } else if (mSharePref.getBoolean("receiptset_sign", true)) {
                printWoosimMsgLine(false, false, false, 2, 1, 1, "\n" + sign_text + ":\n");
                printLine();//--------

            }

            // The barcode also needs a deal list number; an empty number prints none.
            if (isEmptyList == false && mSharePref.getBoolean("receiptset_barcode", true)) {
                if (!TextUtils.isEmpty(mDealListNo)) {
                    woosimPrintBarcode(mDealListNo);
                }
            }

            // These blank lines feed the paper past the last printed content.
            printWoosimMsgLine(false, false, false, 1, 1, 1, "\n\n");

            return true;
        }

    }
}
