/*
 * Holds one customer record and moves it between Android components through Parcel; the Parcel
 * constructor and writeToParcel share one field order. Data comes from the server through WebUtil
 * SQL calls. loadData fills fields from a single-row JSON result, and refreshBaln reloads only the
 * current payable and receivable balances. getPreBaln computes a balance as of a date from the
 * opening balance, transactions and payments, while getBaln reads the cached balances without
 * querying. createNewCode and isDuplicationCode work on the code1 column, using
 * SqlFunc.getNextSEQPart to issue the next number.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TblCust implements Parcelable {
    //CUSTOMERS
    public final static int FIND_ALIAS = 0;     // 별칭
    public final static int FIND_CODE = 1;      // 사업자번호
    public final static int FIND_CODE2 = 2;     // 주민번호
    public final static int FIND_CEO = 3;       // 대표자
    public final static int FIND_TEL = 4;       // 전화번호
    /**
     * The FIND_ values are not in declaration order: FIND_SALESTOP is 7, while FIND_GROUP and
     * FIND_NAME are 5 and 6.
     */
    public final static int FIND_SALESTOP = 7;  // SALESTOP
    public final static int FIND_GROUP = 5;     // 그룹
    public final static int FIND_NAME = 6;      // 상사명

    /**
     * Total length of a generated code1, passed as len to getNextSEQPart in createNewCode.
     */
    private final int CODE_LEN = 6;

    public String code;         // 고객코드
    public String code1;        // 사업자번호
    public String code2;        // 주민번호
    public int part;            // 업무구분
    public String compname;     // 상호
    public String compalias;    // 별칭
    public String ceoname;      // 대표자
    public String status;       // 업태
    public String item;         // 종목
    /**
     * New objects start with an empty email; the Parcel constructor and loadData replace it with
     * whatever they read.
     */
    public String email = "";   // 이메일
    public String compsn;       // 개인번호
    public String addr1;        // 주소
    public String addr2;        // 주소상세
    public String zipcode;      // 우편번호
    public String telno;        // 전화번호
    public int taxmode;         // 부가세구분
    public int buyPriceNo;      // 원가단가
    public int salePriceNo;     // 판매단가

    // 잔액
    public double curn_baln_buy;    // 미지급금
    /**
     * Both current balances are cached copies. getBaln reads them as they are, while refreshBaln
     * and loadData overwrite them from the cur_arrear and cur_recvbl columns.
     */
    public double curn_baln_sale;   // 미수금

    public double sale_dc;
    /**
     * Filled by loadData from begin_arrear and begin_recvbl, which come from
     * customer_begin_balance.
     */
    public double baseArrear;   // 기초미지급금
    public double baseRecvbl;   // 기초미수금

    public String charge;    // 거래처담당자
    public String mobile;       // 휴대폰
    public String bigo;         // 비고
    public String note;         // 비고이력
    public int salestop;        // 거래중지

    public double limitbaln;	// 한도
    public String fax;          // 팩스
    public String taxChargeEmail;       // 세금담당자이메일 (계산서발행)
    public String taxChargeName;        // 세금담당자이름 (계산서발행)
    public String taxChargeHpno;        // 세금담당자핸드폰 (계산서발행)
    public String etaxcharge;       // 세금담당자
    public String etaxhp;           // 세금담당자 핸드폰번호
    public double saleDcrate;       // 판매할인율
    public double buyDcrate;        // 구매할인율
    public int hidden;

    public TblCust() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any added field must go in the
     * same position in both, or every later value is read into the wrong field.
     */
    public TblCust(Parcel in) {
        code = in.readString();
        code1 = in.readString();
        code2 = in.readString();
        part = in.readInt();
        compname = in.readString();
        compalias = in.readString();
        ceoname = in.readString();
        status = in.readString();
        item = in.readString();
        email = in.readString();
        compsn = in.readString();
        addr1 = in.readString();
        addr2 = in.readString();
        zipcode = in.readString();
        telno = in.readString();
        taxmode = in.readInt();
        salePriceNo = in.readInt();
        buyPriceNo = in.readInt();
        curn_baln_buy = in.readDouble();
        curn_baln_sale = in.readDouble();
        sale_dc = in.readDouble();
        charge = in.readString();
        mobile = in.readString();
        bigo = in.readString();
        note = in.readString();
        salestop = in.readInt();
        fax = in.readString();
        taxChargeEmail = in.readString();
        taxChargeName = in.readString();
        taxChargeHpno = in.readString();
        limitbaln = in.readDouble();
        etaxcharge = in.readString();
        saleDcrate = in.readDouble();
        buyDcrate = in.readDouble();
        baseArrear = in.readDouble();
        baseRecvbl = in.readDouble();
        hidden = in.readInt();
        etaxhp = in.readString();
    }

    public static final Creator<TblCust> CREATOR = new Creator<TblCust>() {
        @Override
        public TblCust createFromParcel(Parcel in) {
            return new TblCust(in);
        }

        @Override
        public TblCust[] newArray(int size) {
            return new TblCust[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor, including salePriceNo before
        // buyPriceNo even though the fields are declared the other way round.
        dest.writeString(code);
        dest.writeString(code1);
        dest.writeString(code2);
        dest.writeInt(part);
        dest.writeString(compname);
        dest.writeString(compalias);
        dest.writeString(ceoname);
        dest.writeString(status);
        dest.writeString(item);
        dest.writeString(email);
        dest.writeString(compsn);
        dest.writeString(addr1);
        dest.writeString(addr2);
        dest.writeString(zipcode);
        dest.writeString(telno);
        dest.writeInt(taxmode);
        dest.writeInt(salePriceNo);
        dest.writeInt(buyPriceNo);
        dest.writeDouble(curn_baln_buy);
        dest.writeDouble(curn_baln_sale);
        dest.writeDouble(sale_dc);
        dest.writeString(charge);
        dest.writeString(mobile);
        dest.writeString(bigo);
        dest.writeString(note);
        dest.writeInt(salestop);
        dest.writeString(fax);
        dest.writeString(taxChargeEmail);
        dest.writeString(taxChargeName);
        dest.writeString(taxChargeHpno);
        dest.writeDouble(limitbaln);
        dest.writeString(etaxcharge);
        dest.writeDouble(saleDcrate);
        dest.writeDouble(buyDcrate);
        dest.writeDouble(baseArrear);
        dest.writeDouble(baseRecvbl);
        dest.writeInt(hidden);
        dest.writeString(etaxhp);
    }

    /***
     * 전체 주소 리턴
     */
    public String getFullAddr() {
        // addr2 is appended after a single space only when it has non-blank content, so a
        // whitespace-only detail adds nothing; the untrimmed addr2 is what gets appended.
        String result = addr1;
        if (addr2 != null && !TextUtils.isEmpty(addr2.trim()))
            result += " " + addr2;
        return result;
    }

    /***
     * 현제 미수금 잔고 리턴
     */
    public double getBaln(int recvbl) {
        // Uses only cached values, so call refreshBaln or loadData first for current figures. Mode
        // 2 is the net of the two, e.g. a receivable of 500 and a payable of 200 give 300; any
        // other mode gives 0.
        switch (recvbl) {
            case 0: // 미지급금
                return curn_baln_buy;
            case 1: // 미수금
                return curn_baln_sale;
            case 2: // 통장
                return curn_baln_sale - curn_baln_buy;
            default:
                return 0;
        }
    }

    /***
     * 현제 미수금 재 계산
     */
    public boolean refreshBaln(int recvbl) {
        // Only the column for the requested mode is selected, so mode 0 or 1 leaves the other
        // cached balance untouched. Any value besides 0 and 1 selects and updates both.
        String sql;
        switch (recvbl) {
            case 0: // 미지급금
                sql = "select cur_arrear";
                break;
            case 1: // 미수금
                sql = "select cur_recvbl";
                break;
            default: // 통장 등: 둘 다
                sql = "select cur_arrear,cur_recvbl";
                break;
        }
        sql = sql + " from customers where code=" + code;
        JSONObject jo = WebUtil.getJSObjectSQL(sql);
        if (jo == null) {
            Log.e("mijin", "refreshBaln(): 미수금 정보 쿼리실패!");
            return false;
        }

        try {
            if (recvbl != 1) {
                // A column missing from the result leaves the field as it was; a value that is
                // present but not numeric, such as SQL NULL, throws and returns false.
                if (jo.has("cur_arrear"))
                    curn_baln_buy = jo.getDouble("cur_arrear");
            }

            if (recvbl != 0) {
                if (jo.has("cur_recvbl"))
                    curn_baln_sale = jo.getDouble("cur_recvbl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /***
     * 전미수금 구하기
     */
    public double getPreBaln(int recvbl, String resvdt) {
        String col1;
        String tbl1;
        String tbl2;
        String tbl3;
        // Mode 0 uses the purchase tables and payment, and mode 1 uses the sales tables and
        // receive; any other mode returns 0 without a query.
        switch (recvbl) {
            case 0: // 미지급금
                col1 = "begin_arrear";
                tbl1 = "buy_m";
                tbl2 = "buy_d";
                tbl3 = "payment";
                break;
            case 1: // 미수금
                col1 = "begin_recvbl";
                tbl1 = "sale_m";
                tbl2 = "sale_d";
                tbl3 = "receive";
                break;
            default:
                return 0;
        }

        String sql;
        // The union sums three rows: the opening balance, all transaction totals dated before
        // resvdt, and payments or receipts (amount plus dc plus usepoint) before resvdt as a
        // negative. E.g. an opening balance of 1000, sales of 500 and receipts of 300 give 1200.
        // The comparison with resvdt is strict, so entries dated on resvdt are not counted.
        sql = "select sum(a) s from (select " + col1 + " a from customer_begin_balance where ccode=" + code;
        sql += " union all select sum(tot_amt) a from " + tbl1 + " m inner join " + tbl2 + " d on m.midx = d.midx";
        sql += "  where ccode=" + code + " and dealdate<'" + resvdt + "'";
        sql += " union all select sum(amount+dc+usepoint)*-1 as a from " + tbl3 + " where ccode=" + code + " and dealdate<'" + resvdt + "'";
        sql += ") t";

        JSONObject jo = WebUtil.getJSObjectSQL(sql);
        if (jo == null) {
            Log.e("mijin", "getPreBaln(): 전미수 구하기 쿼리실패!");
            return 0;
        }

        try {
            // If the sum is SQL NULL, getDouble throws and the method falls through to 0, which is
            // the same value returned for a failed query or a real zero balance.
            return jo.getDouble("s");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * middle_un_used adds the alias, business type, status, item, email and tax contact columns to
     * the base list. The inner join with customer_begin_balance supplies the opening balances, so
     * a customer with no row there matches nothing.
     */
    public boolean loadData(boolean middle_un_used) {
        String qry = "SELECT code1,comp_name, ceo_name, comp_sn, vattype, addr_m, addr_d,zipcode, telno, sale_price_no,buy_price_no, cur_arrear, cur_recvbl, sale_dcrate, buy_dcrate, hidden,charge_code, hpno, remarks, `memo`, tradestop_yn, faxno, limit_amt, limit_amt_off_yn, tax_charge_email, begin_arrear, begin_recvbl";
        if (middle_un_used)
            qry = qry + ", comp_alias, biztype, biz_status, biz_item, email, tax_charge_name, tax_charge_hpno ,tax_charge_email";
        qry = qry + " FROM customers a INNER JOIN customer_begin_balance b ON a.code = b.ccode WHERE code=" + code;

        return loadData(qry);
    }

    /**
     * Accepts any single-row query and copies only the keys that are present, so callers may
     * select any subset of columns and the other fields keep their values. A JSONException returns
     * false, but fields assigned before the failing key keep their new values.
     */
    public boolean loadData(String qry) {
        JSONObject jo = WebUtil.getJSObjectSQL(qry);
        if (jo == null) {
            Log.e("mijin", "loadData(): 거래처 정보 쿼리실패!");
            return false;
        }

        try {
            // The biztype column is stored in part.
            if (jo.has("biztype"))
                part = jo.getInt("biztype");

            if (jo.has("comp_name"))
                compname = jo.getString("comp_name");

            if (jo.has("comp_alias"))
                compalias = jo.getString("comp_alias");

            if (jo.has("ceo_name"))
                ceoname = jo.getString("ceo_name");

            if (jo.has("biz_status"))
                status = jo.getString("biz_status");

            if (jo.has("biz_item"))
                item = jo.getString("biz_item");

            if (jo.has("email"))
                email = jo.getString("email");

            if (jo.has("comp_sn"))
                compsn = jo.getString("comp_sn");

            if (jo.has("addr_m"))
                addr1 = jo.getString("addr_m");

            if (jo.has("addr_d"))
                addr2 = jo.getString("addr_d");

            if (jo.has("zipcode"))
                zipcode = jo.getString("zipcode");

            if (jo.has("telno"))
                telno = jo.getString("telno");

            if (jo.has("vattype"))
                taxmode = jo.getInt("vattype");

            if (jo.has("buy_price_no"))
                buyPriceNo = jo.getInt("buy_price_no");

            if (jo.has("sale_price_no"))
                salePriceNo = jo.getInt("sale_price_no");

            if (jo.has("cur_arrear"))
                curn_baln_buy = jo.getDouble("cur_arrear");

            if (jo.has("cur_recvbl"))
                curn_baln_sale = jo.getDouble("cur_recvbl");

            if (jo.has("charge_code"))
                charge = jo.getString("charge_code");

            if (jo.has("hpno"))
                mobile = jo.getString("hpno");

            if (jo.has("remarks"))
                bigo = jo.getString("remarks");

            if (jo.has("memo"))
                note = jo.getString("memo");

            // A salestop key takes precedence; otherwise tradestop_yn is read with optInt, which
            // keeps the current salestop when the value is not numeric.
            if (jo.has("salestop"))
                salestop = jo.getInt("salestop");
            else if (jo.has("tradestop_yn"))
                salestop = jo.optInt("tradestop_yn", salestop);

            if (jo.has("faxno"))
                fax = jo.getString("faxno");

            if (jo.has("tax_charge_name"))
                taxChargeName = jo.getString("tax_charge_name");

            if (jo.has("tax_charge_email"))
                taxChargeEmail = jo.getString("tax_charge_email");

            if (jo.has("tax_charge_hpno"))
                taxChargeHpno = jo.getString("tax_charge_hpno");

            // limitbaln is preferred over limit_amt when both are present.
            if (jo.has("limitbaln"))
                limitbaln = jo.getDouble("limitbaln");
            else if (jo.has("limit_amt"))
                limitbaln = jo.getDouble("limit_amt");

            if (jo.has("biz_status"))
                status = jo.getString("biz_status");

            if (jo.has("biz_item"))
                item = jo.getString("biz_item");

            if (jo.has("etaxcharge"))
                etaxcharge = jo.getString("etaxcharge");

            if (jo.has("etaxhp"))
                etaxhp = jo.getString("etaxhp");

            // The three code fields are filled only while they are still null, so an object
            // already loaded by code keeps that code.
            if (jo.has("code") && code == null)
                code = jo.getString("code");

            if (jo.has("code1") && code1 == null)
                code1 = jo.getString("code1");

            if (jo.has("code2") && code2 == null)
                code2 = jo.getString("code2");

            if (jo.has("buy_dcrate"))
                buyDcrate = jo.getDouble("buy_dcrate");

            if (jo.has("sale_dcrate"))
                saleDcrate = jo.getDouble("sale_dcrate");

            if (jo.has("begin_arrear"))
                baseArrear = jo.getDouble("begin_arrear");

            if (jo.has("begin_recvbl"))
                baseRecvbl = jo.getDouble("begin_recvbl");

            if (jo.has("hidden"))
                hidden = jo.getInt("hidden");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean createNewCode(String part1) {
        // Requests the next code1 of length CODE_LEN that starts with part1; e.g. part1 "C" and a
        // current maximum of "C00041" give "C00042". A part1 of six or more characters comes back
        // unchanged with no query. The local code shadows the field, and code1 is set only when a
        // non-empty value returns.
        String code = SqlFunc.getNextSEQPart("customers", "code1", CODE_LEN, part1, "");
        if (TextUtils.isEmpty(code))
            return false;

        this.code1 = code;

        return true;
    }

    public boolean isDuplicationCode(String code) {
        // Checks the given value against code1, not against the field code, after passing it
        // through WebUtil.addSlashes; any count above zero means the value is already in use.
        String qry = "SELECT count(*)";
        qry += " FROM customers";
        qry += " WHERE code1='" + WebUtil.addSlashes(code) + "'";

        int count = WebUtil.getSqlResultInt(qry);

        return count > 0;
    }
}
