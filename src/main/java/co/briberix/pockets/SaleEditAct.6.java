package co.briberix.pockets;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Set;

/**
 * Activity for editing a sale. The shown part renders the sale as an HTML statement, saves that
 * HTML to app storage, and opens the tax screen for the current transaction.
 */
public class SaleEditAct extends AppCompatActivity {
    private MyApp myapp;
    private TextView mTxtDate;
    private Spinner mSpinSHouse;

    /**
     * Mode 1 is the one that needs the "SaleTaxManageUC" permission before the tax screen can
     * open.
     */
    private int mBizMode = 1;
    /**
     * Printed as the outstanding amount (미수금) in the statement's totals row.
     */
    private double mBalance = 0;
    private ArrayList<SaleEditMainItem> mArrList;
    TblCust mTblCust;
    /**
     * -1 means the transaction has no number yet. The tax screen refuses to open in that state.
     */
    private int mMidx = -1;
    /**
     * Builds a complete XHTML statement from the date field, the office data in myapp, mTblCust,
     * mArrList and mBalance. Field values are inserted into the markup exactly as stored.
     * mTblCust, its addr2 and mArrList must be non-null.
     */
    private String getHtmlTypeReceipt() {
        String GroupMultiTag = "";
        String GroupTAG = "";
        String GroupTD = "";
        String DealDate = mTxtDate.getText().toString().replace("-", "");
        // The date cell shows the date field's text exactly as displayed, dashes included.
        DealDate = mTxtDate.getText().toString();

        //공급자
        String OfcSN = myapp.getOfcSn();
        String OfcName = myapp.getOfcName();
        String OfcCEO = myapp.getOfcCeo();
        String OfcAddr = myapp.getOfcAddr();
        String OfcStatus = myapp.getOfcStatus();
        String OfcItem = myapp.getOfcItem();

        //공급받는자
        String CustSN = mTblCust.compsn;
        String CustName = mTblCust.compname;
        String CEOName = mTblCust.ceoname;
        String AddrDetail = mTblCust.addr1;
        // addr2 is appended, after one space, only when it is not blank after trimming. The
        // untrimmed value is what gets appended.
        if(TextUtils.isEmpty(mTblCust.addr2.trim())) { }
        else { AddrDetail = AddrDetail + " " + mTblCust.addr2; }
        String BusinessStatus = mTblCust.status;
        String BusinessItem = mTblCust.item;

        GroupTAG = "";
        GroupTD = "";

        GroupMultiTag = "";
        GroupMultiTag = GroupMultiTag + GroupTAG;

        // The pieces are joined with no separators, so every fragment must be complete markup or
        // CSS on its own.
        GroupTAG = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<head>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<title>Untitled Document</title>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<style type=\"text/css\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "html, body, div, ul, ol, li, dl, dt, dd, h1, h2, h3, h4, h5, h6, pre, form, p, blockquote, table, fieldset, th, td, input { margin: 0; padding: 0; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "h1, h2, h3, h4, h5, h6, pre, code, address, caption, cite, code, em, th { font-size: 12px; font-weight: normal; font-style: normal; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "dl, ul, ol, li { list-style: none }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "img, fieldset { border: none }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "legend, hr { display: none }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "table { border-collapse: collapse;line-height:1em; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "td { font-size:12px;text-align:center }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table { border-collapse: collapse;line-height:1em; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer caption, .taxContainer th, .taxContainer td, .taxContainer span { font-size:12px;text-align:center;font-family:\"굴림\", Gulim !important; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // The 600px frame sets the layout. The item columns add up to 592px
        // (23+242+32+46+83+83+83). The two party panels are 300px and 299px.
        GroupTAG = ".taxWarp { display:block;margin:0 auto;width:600px;border: 3px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer { position: relative;width:600px; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table th { color:#434343;background:#d5e4ff }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td { color:#000 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // Selector lists are split across fragments. A fragment ending in a comma must stay
        // directly before its partner, or the rule will apply to only one selector.
        GroupTAG = ".taxContainer table th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td { border-right: 1px solid #5294e0; border-bottom: 1px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // The border classes work together. Nb drops a cell's bottom border and Nr its right
        // border. bL adds a left border. Edge cells use these so they do not draw a second line
        // along the 3px outer frame.
        GroupTAG = ".taxContainer table th.bL,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td.bL { border-left: 1px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table th.Nb,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td.Nb { border-bottom: 0 none }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table th.Nr,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td.Nr { border-right: 0 none }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td.alignR { padding:3px 3px 0 0;text-align:right }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".taxContainer table td.alignL { padding:3px 0 0 3px;text-align:left }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".topSection { width:100%; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".topSection th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".topSection td { height:15px;line-height:15px; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".topSection td.title { font-size:14px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".topSection td.title span { color:#434343;font-size:12px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection { width:100%;border-top: 2px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionL,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionR { height:165px; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionL th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionL td,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionR th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSectionR td { padding:3px 0 0; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection th span,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection td span { height:24px;line-height:12px; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection td .midSectionL { position:relative; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection td .signature { position:absolute;top:46px;left:123px;width:35px;height:35px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection td .signature_paper { position:absolute;top:33px;left:263px;width:35px;height:35px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection th span.Lh15 { line-height:15px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".midSection td span.smallTxt { font-size:11px;vertical-align:middle }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".itemSection { width:100%;border-top:2px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".itemSection th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".itemSection td { padding:3px 0 0;height:29px;line-height:29px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".itemSection th { background:#faf9ff }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".totalSection { width:100%;border-top:1px solid #5294e0 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".totalSection th,";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".totalSection td { padding:3px 0 0;height:16px }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".totalSection th { background:#faf9ff }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".totalSection td { font-weight:600; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".footerWarp { position:relative;margin:0 3px;padding:5px 0;width:100%;height:13px;font-weight:600 }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".footerWarp span { color:#5294e0;font-size:12px; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".footerWarp .Product { position:absolute;left:0; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = ".footerWarp .Tel { position:absolute;right:0; }";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</style>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</head>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<body>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<div class=\"taxWarp\" style=\"margin:20px 0 0;\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<table class=\"taxContainer\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<table class=\"topSection\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 17px; height:40px;\" class=\"Nb\">일자</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 153px;\" class=\"Nb\">" + DealDate + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 414px;\" class=\"Nb Nr title\"><strong>거 래 명 세 표</strong></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<table class=\"midSection\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<table class=\"midSectionL\" style=\"width: 300px;height:130px;\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // rowspan="4" covers the four supplier rows below. Adding or removing a row means changing
        // this value too.
        GroupTAG = "<th rowspan=\"4\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br><br>급<br><br>자</span></th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">등록<br>번호</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td colspan=\"4\" class=\"Nr\"><strong>" + OfcSN + "</strong></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">상호</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 94px;\">" + OfcName + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">성명</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 94px;\">" + OfcCEO + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th>주소</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td colspan=\"3\" class=\"Nr\">" + OfcAddr + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\">업태</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb\"><span class=\"smallTxt\">" + OfcStatus + "</span></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\">종목</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb Nr\"><span class=\"smallTxt\">" + OfcItem + "</span></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb Nr\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<table class=\"midSectionR\" style=\"width: 299px;height:130px;\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // This recipient panel mirrors the supplier panel row for row, and its values come from
        // mTblCust. Keep the two panels' rows in step so both halves stay the same height.
        GroupTAG = "<th rowspan=\"4\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br>급<br>받<br>는<br>자</span></th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">등록<br>번호</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td colspan=\"4\" class=\"Nr\"><strong>" + CustSN + "</strong></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">상호</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 94px;\">" + CustName + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width: 43px;\">성명</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td style=\"width: 94px;\">" + CEOName + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th>주소</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td colspan=\"3\" class=\"Nr\">" + AddrDetail + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\">업태</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb\"><span class=\"smallTxt\">" + BusinessStatus + "</span></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\">종목</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb Nr\"><span class=\"smallTxt\">" + BusinessItem + "</span></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<table class=\"itemSection\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // Seven columns. The filler rows and the colspan="7" footer cell below must match this
        // count.
        GroupTAG = "<th style=\"width:23px\">No</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:242px\">품목/규격</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:32px\">단위</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:46px\">수량</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:83px\">단가</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:83px\">금액</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:83px\" class=\"Nr\">세액</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;

        // Running totals for the footer. htmlTotal adds up item totals, while the other two add up
        // the amounts and taxes shown per line.
        double htmlTotalAmt=0, htmlTotalTax=0, htmlTotal=0;

        for (int i1=0; i1 < mArrList.size(); i1++){
            SaleEditMainItem mainitem = mArrList.get(i1);

            //데이터 내용 표시

            String strData = "";
            strData = mainitem.prodName;

            //규격이 널값이 아니면 품목에 붙임
            if(TextUtils.isEmpty(mainitem.prodNorm)){ }
            else { strData = strData + "/" + mainitem.prodNorm; }

            // By default a line shows the item's stored amount and tax.
            double htmlAmt = 0, htmlTax = 0;
            htmlAmt = mainitem.amt;
            htmlTax = mainitem.tax;

            //dc 가 있는 항목은 합계를 1.1 로 나누어 공급가액과 세액을 구한다.
            if (mainitem.dc > 0) {
                // A discounted line with zero tax is treated as tax-free, so its whole total
                // becomes the supply amount.
                if (htmlTax == 0) {
                    htmlAmt = mainitem.total;
                }else{
                    htmlAmt = mainitem.total * 100 / 110;
                    htmlTax = mainitem.total * 10 / 110;
                }
            }

            GroupTAG = "<tr>";
            GroupMultiTag = GroupMultiTag + GroupTAG;
            // Line numbers start at 1 with no padding.
            GroupTD = String.format("<td>%01d</td>", i1 + 1);
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td class=\"alignL\">" + strData + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td>" + mainitem.unit + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td>";
            // Zero quantity, price, amount and tax cells are left empty rather than printing 0.
            if (mainitem.qnt != 0) GroupTD = GroupTD + myapp.getQntFormat(mainitem.qnt);
            GroupTD = GroupTD + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td class=\"alignR\">";
            if (mainitem.price != 0) GroupTD = GroupTD + myapp.getPriFormat(mainitem.price);
            GroupTD = GroupTD + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td class=\"alignR\">";
            if (htmlAmt != 0) GroupTD = GroupTD + myapp.getWonFormat(htmlAmt);
            GroupTD = GroupTD + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;
            GroupTD = "<td class=\"Nr alignR\">";

            if (htmlTax != 0) GroupTD = GroupTD + myapp.getWonFormat(htmlTax);
            GroupTD = GroupTD + "</td>";
            GroupMultiTag = GroupMultiTag + GroupTD;

            // The grand total comes from each item's total, not from the amount and tax columns.
            htmlTotal = htmlTotal + mainitem.total;
            htmlTotalAmt = htmlTotalAmt + htmlAmt;
            htmlTotalTax = htmlTotalTax + htmlTax;
            GroupTAG = "</tr>";
            GroupMultiTag = GroupMultiTag + GroupTAG;
        }

        // 인쇄리스트가 10라인이 안되면 10라인채움.
        if (mArrList.size() < 10) {
            int vLoop = 10 - mArrList.size();
            String strBlant = "";
            for (int k1 = 0; k1 < vLoop; k1++) {
                GroupTAG = "<tr>";
                GroupMultiTag = GroupMultiTag + GroupTAG;
                GroupTD = "<td></td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td class=\"alignL\">" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td>" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td>" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td class=\"alignR\">" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td class=\"alignR\">" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTD = "<td class=\"Nr alignR\">" + strBlant + "</td>";
                GroupMultiTag = GroupMultiTag + GroupTD;
                GroupTAG = "</tr>";
                GroupMultiTag = GroupMultiTag + GroupTAG;
            }
        }

        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // Spans all seven item columns so the totals table sits under the full width.
        GroupTAG = "<td colspan=\"7\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<table class=\"totalSection\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th style=\"width:39px;height:90px;\">비<br>고</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // The remarks cell collects each item's non-empty bigo in list order. Each one is followed
        // by <br>.
        GroupTAG = "<td class=\"Nr alignL\" colspan=\"9\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;

        for (int i2 = 0; i2 < mArrList.size(); i2++) {
            SaleEditMainItem mainitem = mArrList.get(i2);
            if(TextUtils.isEmpty(mainitem.bigo)) { }
            else {
                GroupMultiTag = GroupMultiTag + mainitem.bigo;
                if (i2 < mArrList.size()) {
                    GroupMultiTag = GroupMultiTag + "<br>";
                }
            }
        }

        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\" style=\"width:39px\">공급<br>가액</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // Footer money cells are prefixed with ￦ and formatted by getWonFormat, even when the
        // value is zero.
        GroupTAG = "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(htmlTotalAmt) + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\" style=\"width:39px\">세액</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(htmlTotalTax) + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\" style=\"width:39px\">합계</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(htmlTotal) + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\" style=\"width:39px\">미수금</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(mBalance) + "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<th class=\"Nb\"  style=\"width:39px\">인수자</th>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        // The receiver cell is always left empty.
        GroupTAG = "<td class=\"Nr Nb\" style=\"width:80px\"></td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</td>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</tr>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</table>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</div>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<div class=\"footerWarp\">";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<span class=\"Product\">천년경영3CS</span>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "<span class=\"Tel\">프로그램/용지문의: 예시상사(0000-0000)</span>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</div>";
        GroupMultiTag = GroupMultiTag + GroupTAG;

        GroupTAG = "</body>";
        GroupMultiTag = GroupMultiTag + GroupTAG;
        GroupTAG = "</html>";
        GroupMultiTag = GroupMultiTag + GroupTAG;

        return GroupMultiTag;
    }

    /**
     * Writes the HTML to Documents/BribeRix/receipt.html under the app's internal files directory.
     * Each call replaces the previous file. Returns false on any IOException.
     */
    private boolean saveHtmlFile(String html){
        try {
            File saveFileAdr = new File(getFilesDir(),"Documents/BribeRix");
            // If the folder cannot be created, the attribute read or the file open below throws,
            // and the method returns false.
            if (!saveFileAdr.exists()) { //폴더 없으면 만들기
                saveFileAdr.mkdirs();
            }
            // File resolves the leading slash against the folder, so the file still lands inside
            // Documents/BribeRix.
            File saveFile = new File(saveFileAdr,"/receipt.html");

            // java.nio.file is only available from API 26, so the permission change only happens
            // there. On older versions the folder keeps its default permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Path fp = Paths.get(saveFileAdr.getPath().toString());
                PosixFileAttributes attrs = Files.readAttributes(fp, PosixFileAttributes.class);
                // These permissions belong to the folder, not the file. Owner gets read, write and
                // execute. Others lose everything, and group loses write while keeping whatever
                // read and execute it had.
                Set<PosixFilePermission> perms = attrs.permissions();
                perms.add(PosixFilePermission.OWNER_WRITE);
                perms.add(PosixFilePermission.OWNER_READ);
                perms.add(PosixFilePermission.OWNER_EXECUTE);
                perms.remove(PosixFilePermission.GROUP_WRITE);
                perms.remove(PosixFilePermission.OTHERS_WRITE);
                perms.remove(PosixFilePermission.OTHERS_READ);
                perms.remove(PosixFilePermission.OTHERS_EXECUTE);
                Files.setPosixFilePermissions(fp, perms);
            }

            FileOutputStream fos = new FileOutputStream(saveFile);
            // getBytes() uses the platform charset, which is UTF-8 on Android. That matches the
            // charset declared in the document's meta tag.
            fos.write(html.getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the tax screen for the current transaction. It first checks the permission in mode 1,
     * then checks that a transaction number exists.
     */
    private void startTaxListAct(){

        if(mBizMode == 1) {
            if (!myapp.newAuthz.GetValue("SaleTaxManageUC", 0)) {
                Toast.makeText(this, "해당 메뉴 사용권한이 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Without a transaction number the tax screen has nothing to attach to, so the user is
        // told why instead.
        if(mMidx == -1) {
            ViewUtil.msgBox(this, "현재 내역은 천s 외에서 등록된 자료이거나\n정상적으로 거래번호가 부여되지 않았습니다.");
            return;
        }

        Intent subAct = new Intent(this, TaxEditAct.class);
        subAct.putExtra("bizmode", mBizMode);
        subAct.putExtra("dealdate", mTxtDate.getText().toString());
        // The customer record goes into the Intent whole, so TblCust must stay Serializable or
        // Parcelable.
        subAct.putExtra("tblcust", mTblCust);
        // The spinner's code text is parsed as an integer. Text that is not a number throws
        // NumberFormatException.
        subAct.putExtra("scode", Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse)).intValue());
        // The number is sent as a String even though the field holds an int. The receiving screen
        // reads it under "deallistno".
        subAct.putExtra("deallistno", Integer.toString(mMidx));
        // Request code 8 marks the result coming back from the tax screen.
        startActivityForResult(subAct, 8);
    }

}
