package co.briberix.pockets;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import co.briberix.pockets.adt.SaleEditAdt;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.ViewUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;


@SuppressWarnings("deprecation")
public class SaleEditAct extends AppCompatActivity {

    private MyApp myapp;

    private ArrayList<SaleEditMainItem> mArrList;
    private SaleEditAdt mListAdapt;

    // 1: 판매(미수), 0: 구매(미불)
    private int mBizMode = 1;

    private SharedPreferences mSharePref;

    private EditText mEdtCName;
    private EditText mEdtPName;
    private TextView mTxtBalance,
                     mTxtSaleTot;
    private Spinner mSpinSHouse;

    private View mLayoutFindProd,
                 mLayoutListHead,
                 mLayoutBtns,
                 mLayoutTot;

    private ListView mLstvMain;

    private int mListCurPos = -1,
                mMidx = -1;

    private String mDealListNo = "";

    private boolean mNewData,
                    m_TaxYn,
                    m_ReceiptYn;

    private double mBalance = 0f;

    private String[][] mPrintFields = new String[3][4];
    private int[][] mPrintFieldSizes = new int[3][4];
    private String[] mPrintHeader = new String[3];
    private String[] mPrintMemos = new String[9];
    private int mPrintMemoLastIndex = -1;

    private DatePickerDialog.OnDateSetListener setOfficeReleaseDate;

    TblCust mTblCust;

    private void startActOnProdList() {
        Intent i = new Intent(this, ProdListAct.class);
        startActivity(i);
    }

    private void enableLayout(boolean enable) {
        int vMode;
        if (enable) {
            vMode = View.VISIBLE; 
        } else {
            // INVISIBLE keeps the views' space in the layout, unlike GONE.
            vMode = View.INVISIBLE;
        }

        mTxtBalance.setVisibility(vMode);
        mLayoutFindProd.setVisibility(vMode);
        mLayoutListHead.setVisibility(vMode);
        mLayoutTot.setVisibility(vMode);
        mLayoutBtns.setVisibility(vMode);
        mLstvMain.setVisibility(vMode);
    }

    private void clearScreen(boolean hold) {
        mMidx = -1;
        mNewData = true;
        mBalance = 0;
        m_TaxYn = false;
        m_ReceiptYn = false;

        if (mBizMode == 1) {
            new TaskCurnBalnUpdate().execute();
            // In sales mode the balance is reloaded from the customer table instead of staying 0.
            mBalance = mTblCust.getBaln(mBizMode);
        }

        // The spinner is only ever enabled here, never disabled.
        if (myapp.isAdmin() || !myapp.getUseFixDefaultSCode())
            mSpinSHouse.setEnabled(true);

        // With hold set, the customer name stays and the layout stays visible; only the item list
        // is emptied.
        if (!hold) {
            mEdtCName.setText("");
            enableLayout(false);
        }

        if (mArrList.size() != 0) {
            mListCurPos = -1;
            mArrList.clear();
            mListAdapt.notifyDataSetChanged();
        }

        dispTotal(true);
    }

    private double getTotalAmount() {
        double rst = 0;

        for (int i = 0; i < mArrList.size(); i++)
            rst = rst + mArrList.get(i).total;

        return rst;
    }

    private double getTaxAmount() {
        double rst = 0;

        for (int i = 0; i < mArrList.size(); i++)
            rst = rst + mArrList.get(i).tax;

        // The tax sum is rounded once after summing, not per item.
        return Math.round(rst);
    }

    private void queryList(String key) {
        enableLayout(true);
        mEdtPName.requestFocus();
        new LoadTask().execute(key);
    }

    private void startKisService() {
        // The print task starts only when the printer opens.
        if (myapp.PrinterOpen()) {
                startActElectronicSign();
        }
    }

    private boolean printReadSetting() {
        for (int i = 0; i < mPrintFields.length; i++) {
            // Only the three receipt lines enabled in preferences are read; a line with no setting
            // counts as enabled.
            if (!mSharePref.getBoolean("receiptset_line" + (i+1) + "_use", true)) continue;

            String idx = String.valueOf(i+1);
            mPrintHeader[i] = mSharePref.getString("receiptset_line" +
                                                     idx + "_head", null);
            int totLen = 0;

            for (int j = 0; j < mPrintFields[i].length; j++) {
                String idx2 = String.valueOf(j+1);

                // A field whose value is "none" is left out of the line; a used field with size 0
                // stops the whole check. A size that is not an integer string throws
                // NumberFormatException.
                mPrintFields[i][j] = mSharePref.getString("receiptset_line" +
                                                            idx + "_f" + idx2, "none");

                mPrintFieldSizes[i][j] =
                        Integer.parseInt(mSharePref.getString("receiptset_line" +
                                idx + "_f" + idx2 + "_size", "0"));

                if(!(mPrintFields[i][j].equals("none"))) {
                    if (mPrintFieldSizes[i][j] == 0) {
                        ViewUtil.msgBox(this, "<영수증 환경설정 오류>\n" + idx + "라인 항목" + idx2 + "의 글자수가 입력되지 않았습니다.");
                        return false;
                    }

                    totLen = totLen + mPrintFieldSizes[i][j];
                    // One separating space is counted before every used field after the first
                    // slot, so sizes 10, 10, 10 in slots 1 to 3 give 10 + 11 + 11 = 32, the most
                    // allowed.
                    if (j > 0) totLen++;  // 간격공백
                }
            }

            if(totLen > 32) {
                ViewUtil.msgBox(this, "<영수증 환경설정 오류>\n" + idx
                        + "라인의 글자수 설정이 최대길이(32)를 넘었습니다.(" + totLen
                        + ")\n※각 항목 사이에 빈칸 1칸씩 추가됨을 감안해야 합니다.");
                return false;
            }
        }

        // Stays -1 when all nine memos are empty; otherwise it is the last non-empty memo, even if
        // earlier ones are empty.
        mPrintMemoLastIndex = -1;
        for (int i = 0; i < mPrintMemos.length; i++) {
            String idx = String.valueOf(i + 1);
            mPrintMemos[i] = mSharePref.getString("receiptset_memo" + idx, null);
            if (!TextUtils.isEmpty(mPrintMemos[i])) {
                mPrintMemoLastIndex = i;
            }
        }

        return true;
    }

    private String getMonetaryUnit(Double doubl) {
        // Math.round returns a long so that %,d can group digits, and 1234567.6 becomes
        // "1,234,568". A null argument throws on unboxing.
        return String.format("%,d", Math.round(doubl));
    }

    private void succedDel() {
        Toast.makeText(this, getString(R.string.succ_del), Toast.LENGTH_SHORT).show();

        // The item is read before it is removed, so mListCurPos must still be a valid index here.
        // The balance changes only in sales mode.
        if (mBizMode == 1)
            mBalance = mBalance - mArrList.get(mListCurPos).total;

        mArrList.remove(mListCurPos);
        mListAdapt.notifyDataSetChanged();
        dispTotal(true);
    }

    private void dispTotal(boolean isInit) {
        double[] tot = new double[5];
        SaleEditMainItem item;
        String strTemp;

        // The balance text changes only when isInit is set; otherwise just the quantity and amount
        // line is redrawn.
        if (mBizMode == 1 && isInit) {
            mTxtBalance.setText("총미수:\n" + myapp.getWonFormat(mBalance));
        } else if (mBizMode == 0 && isInit) {
            mTxtBalance.setText("총미불:\n" + myapp.getWonFormat(mBalance));
        }

        for (int i = 0; i < mArrList.size(); i++) {
            item = mArrList.get(i);

            tot[2] = tot[2] + item.total;
            tot[3] = tot[3] + item.qnt;
            tot[4] = tot[4] + item.boxqnt;
        }

        strTemp = "총수량: " + myapp.getQntFormat(tot[3]);

        // The box count is shown only when it is positive.
        if (tot[4] > 0)
            strTemp = strTemp + " (" + myapp.getDecFormat(tot[4]) + " 박스)";

        strTemp = strTemp + "    " + myapp.getWonFormat(tot[2]);

        mTxtSaleTot.setText(strTemp);
    }

    private void sortMainList(Comparator<SaleEditMainItem> cp, boolean noShow) {
        if (mArrList.size() == 0) {
            // The message box and toast appear only when noShow is true. An empty list is never
            // sorted.
            if (noShow) {
                ViewUtil.msgBox(this, "정렬 할 거래내역이 없습니다.");
            }
            return;
        }

        Collections.sort(mArrList, cp);
        mListAdapt.notifyDataSetChanged();

        if (noShow)
            Toast.makeText(this,"(상품명 순 정렬완료)",Toast.LENGTH_SHORT).show();
    }

    private void setOfficeReleaseDate() {
        String d = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());

        // The fixed positions rely on the yyyy-MM-dd pattern. DatePickerDialog counts months from
        // 0, so 1 is subtracted.
        int year = Integer.parseInt(d.substring(0, 4)),
            month = Integer.parseInt(d.substring(5, 7)) - 1,
            day = Integer.parseInt(d.substring(8, 10));

        DatePickerDialog dial = new DatePickerDialog(this,
                setOfficeReleaseDate, year, month, day);

        dial.show();
    }

    private void startActElectronicSign() {
        new PrintTask().execute();
    }

    private void sendReceiptEmail() {
        if (!isValidReceiptEmail()) return;

        ///// 거래명세서 상세내용
        String strBody = "";
        String h = "";

        // A 12-character number is read as YYMMDD, four digits and two digits: "240315000102"
        // gives "2024년 03월 15일 0001-02". Any other length leaves the date empty.
        if (!TextUtils.isEmpty(mDealListNo) && (mDealListNo.length() == 12)){

            h = "20"
                    + mDealListNo.substring(0, 2)
                    + "년 "
                    + mDealListNo.substring(2, 4)
                    + "월 "
                    + mDealListNo.substring(4, 6)
                    + "일 "
                    + mDealListNo.substring(6, 10)
                    + "-"
                    + mDealListNo.substring(10, 12);
        }

        // 발행일자
        strBody += "발행일자 : " + h + "\n";

        // 공급자
        strBody += "공급자 : " + myapp.getOfcName() + "\n";

        // 공급자 사업자번호
        strBody += "사업자번호 : " + myapp.getOfcSn() + "\n";

        // 공급자 대표자
        strBody += "대표자 : " + myapp.getOfcCeo() + "\n";

        // 공급자 연락처
        strBody += "연락처 : " + myapp.getOfcTel() + "\n";

        //// html 문서 생성하여 첨부파일로...
        if (!saveHtmlFile(getHtmlTypeReceipt())) {
            Toast.makeText(this, "거래명세표 첨부파일 생성에 실패하였습니다."
                    , Toast.LENGTH_SHORT).show();
            return;
        }

        //// 거래명세표 html파일 경로
        File outFile = new File(new File(this.getFilesDir(), "Documents/BribeRix"), "/receipt.html");
        Uri u;
        // Up to API 21 a plain file Uri is shared. Later versions need a FileProvider whose
        // authority is the package name plus ".provider".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {   // api 21 이하는 파일 Uri 사용
            u = Uri.fromFile(outFile);
        } else {
            u = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", outFile);
        }

        //// 이메일 송신 Action
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        //// 이메일 제목
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,  ///title
                "거래명세표");

        //// 이메일 본문 내용
        emailIntent.putExtra(Intent.EXTRA_TEXT, strBody); ///text

        //// 첨부파일 설정
        emailIntent.putExtra(Intent.EXTRA_STREAM, //attachment
                u);

        //// 받는이 이메일 주소 설정
        if (!TextUtils.isEmpty(mTblCust.email)) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{mTblCust.email});
        }

        //// 이메일 유형설정
        emailIntent.setType("plain/text");

        //// 이메일 생성기능 실행
        startActivity(emailIntent);
    }

    private boolean isValidReceiptEmail() {
        if (mArrList.size() == 0) {
            Toast.makeText(this, "거래명세표 이메일 발행할 내역이 없습니다.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

}
