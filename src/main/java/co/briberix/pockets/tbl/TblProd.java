/*
 * Models a product: identity and barcode fields, tax mode, pack quantity, unit, buy, sale and base
 * prices, storage place and current stock, plus sale_* fields for per-product sales totals.
 * Instances travel between Android components as a Parcelable whose write and read sequences must
 * match field for field. loadData(bName, ocode, scode) needs code set first. It builds a SELECT
 * joining the master, detail and category tables, optionally with a stock balance, and hands the
 * text to loadData(String). That method runs the query through WebUtil and copies back only the
 * JSON keys present. createNewCode fills code1 with a generated value, and getPNameNorm formats
 * the name with its spec for display.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TblProd implements Parcelable {
    /**
     * Six distinct int selectors, 0 through 5; their names pair each one with a product field.
     */
    public final static int FIND_NAME   = 0;
    public final static int FIND_SPEC   = 1;
    public final static int FIND_CODE   = 2;
    public final static int FIND_BCODE  = 3;
    public final static int FIND_CODE2  = 4;
    public final static int FIND_GROUP  = 5;

    public String code;			//품번
    public String code1;		//관리번호(제조사코드)
    public String pclass ;      //분류코드
    public String code2;		//제조사이름
    public String bcode ;		//바코드
    public String bcode2;		//이전코드(상품pda)
    public String bcode3;		//낱개 바코드
    public String bcode4;		//박스 바코드1
    public String bcode5;		//박스 바코드2
    public String bcode6;		//박스 바코드3
    public String name ;		//제품명
    public String norm ;		//규격
    public int   taxmode   ;	//과세
    public double packqnt ;		//1ph 당수량
    public String unit ;        //단위
    public double buyprice;		//매입단가
    public double saleprice ;	//판매단가
    public double baseprice;    //기초 저장단가
    public String loadplace;    //적재장소
    public double amount;		//구매단가
    public double curQnt;       //현재 잔고
    public int bmanage;         // 박스관리
    public int hidden ;         //미사용
    /*품명별 수량 집계시 사용*/
    public int   sale_scode     ; //매출 뷴류
    /**
     * Like sale_scode above, the sale_* fields are never filled by loadData; they are set directly
     * by callers and carried through the parcel.
     */
    public double sale_qty      ; //매출 수량
    public double sale_rqty     ; //매출 낱개수량
    public double sale_bqty     ; //매출 박스수량
    public double sale_pqty     ; //매출 팔레트수량
    public double sale_supamt   ; //매출 공급가(순매출,반품제외)
    public double sale_vat      ; //매출 부가세
    public double sale_dc       ; //매출 할인액
    public int   sale_taxtype   ; //매출 과세구분
    public double sale_price    ; //매출 단가
    public double sale_tot      ; //매출 순이출액

    public String sale_midx     ; //매출 지표(행정동)순번 midx
    public String sale_seq      ; //매출 순번,순서

    public TblProd() { }

    /**
     * Reads in the exact sequence writeToParcel writes. hidden comes last here although it is
     * declared before the sale_* fields, so moving it on one side alone would misalign every value
     * from that point on.
     */
    public TblProd(Parcel in) {
        this.code       = in.readString();
        this.code1      = in.readString();
        this.pclass     = in.readString();
        this.code2      = in.readString();
        this.bcode      = in.readString();
        this.bcode2     = in.readString();
        this.bcode3     = in.readString();
        this.bcode4     = in.readString();
        this.bcode5     = in.readString();
        this.bcode6     = in.readString();
        this.name       = in.readString();
        this.norm       = in.readString();
        this.taxmode    = in.readInt();
        this.packqnt    = in.readDouble();
        this.unit       = in.readString();
        this.buyprice   = in.readDouble();
        this.saleprice  = in.readDouble();
        this.baseprice  = in.readDouble();
        this.loadplace  = in.readString();
        this.amount     = in.readDouble();
        this.curQnt     = in.readDouble();
        this.bmanage    = in.readInt();
        this.sale_scode = in.readInt();
        this.sale_qty   = in.readDouble();
        this.sale_rqty  = in.readDouble();
        this.sale_bqty  = in.readDouble();
        this.sale_pqty  = in.readDouble();
        this.sale_supamt= in.readDouble();
        this.sale_vat   = in.readDouble();
        this.sale_dc    = in.readDouble();
        this.sale_taxtype = in.readInt();
        this.sale_price = in.readDouble();
        this.sale_tot   = in.readDouble();
        this.sale_midx  = in.readString();
        this.sale_seq   = in.readString();
        this.hidden     = in.readInt();
    }

    public static final Creator<TblProd> CREATOR = new Creator<TblProd>() {
        public TblProd createFromParcel(Parcel in) {
            return new TblProd(in);
        }
        public TblProd[] newArray(int size) {
            return new TblProd[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(this.code   );
        dest.writeString(this.code1   );
        dest.writeString(this.pclass   );
        dest.writeString(this.code2   );
        dest.writeString(this.bcode   );
        dest.writeString(this.bcode2  );
        dest.writeString(this.bcode3  );
        dest.writeString(this.bcode4  );
        dest.writeString(this.bcode5  );
        dest.writeString(this.bcode6  );
        dest.writeString(this.name    );
        dest.writeString(this.norm    );
        dest.writeInt(this.taxmode    );
        dest.writeDouble(this.packqnt );
        dest.writeString(this.unit    );
        dest.writeDouble(this.buyprice);
        dest.writeDouble(this.saleprice);
        dest.writeDouble(this.baseprice);
        dest.writeString(this.loadplace );
        dest.writeDouble(this.amount  );
        dest.writeDouble(this.curQnt  );
        dest.writeInt   (this.bmanage );
        dest.writeInt   (this.sale_scode);
        dest.writeDouble(this.sale_qty   );
        dest.writeDouble(this.sale_rqty  );
        dest.writeDouble(this.sale_bqty  );
        dest.writeDouble(this.sale_pqty  );
        dest.writeDouble(this.sale_supamt);
        dest.writeDouble(this.sale_vat   );
        dest.writeDouble(this.sale_dc    );
        dest.writeInt(this.sale_taxtype  );
        dest.writeDouble(this.sale_price );
        dest.writeDouble(this.sale_tot   );
        dest.writeString(this.sale_midx  );
        dest.writeString(this.sale_seq   );
        dest.writeInt(this.hidden       );
    }

    /**
     * Instance constant passed as the length argument to SqlFunc.getNextSEQPart when code1 is
     * generated.
     */
    private final int CODE_LEN  = 6;		// 자동 코드 길이

    //DB에서 필요한 내용을 가져온다.
    public boolean loadData(boolean bName, int ocode, int scode) {

        // The base columns are always selected. bName adds name, spec, buy and sale prices, load
        // place, the extra barcodes and classcode, which is characters 7 to 9 of the category's
        // code2 through SUBSTR(pc.code2,7,3). With bName false, those fields keep whatever they
        // held before the call.
        String sql = "select m.code,m.code1,m.code2, m.pce_bcode1, m.tax_yn, m.packqty,d.baseprice,m.hidden,m.unit"+
                ",m.set_yn";
        if(bName)
            sql +=",m.name,m.norm,d.buyprice,d.saleprice,d.loadplace,m.pce_bcode2,m.pce_bcode3,m.box_bcode1,m.box_bcode2,m.box_bcode3,m.remarks,SUBSTR(pc.code2,7,3) AS classcode";

        // A nonzero scode adds the stock balance column, and the left join below supplies it;
        // IFNULL turns a missing stock row into 0 rather than dropping the product. An scode of 0
        // leaves curQnt untouched.
        if( scode != 0 )
            sql += ", IFNULL(i.qty,0) AS cur_baln";

        sql += " from product_m m " +
                " inner join product_d d on m.code=d.pcode inner join product_category pc on m.prod_cate_code = pc.code";
        if( scode!=0 )
            sql +=" left join stock_current i on (m.code= i.pcode and i.ocode = '"+ocode+"' and i.scode = '"+scode+"')";

        // this.code must be set before the call because it is the row key. sqlLiteral quotes it,
        // while ocode goes in unquoted as an int.
        sql += " where m.code=" + sqlLiteral(this.code) + " and d.ocode=" +ocode;
        return loadData(sql);
    }

    /**
     * Wraps the value in single quotes after doubling each backslash and each single quote, so
     * ab'c becomes 'ab''c'. Null becomes the bare keyword NULL, and m.code=NULL matches no row in
     * SQL.
     */
    private static String sqlLiteral(String value) {
        if (value == null) return "NULL";
        return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }


    public boolean loadData(String sql) {
        // A null result from WebUtil is logged and reported as failure, and it leaves every field
        // unchanged.
        JSONObject jobj = WebUtil.getJSObjectSQL(sql);
        if( jobj==null ){
            Log.e("loadQuery","상품 정보 쿼리실패!");
            return false;
        }
        try {
            // Each field is overwritten only when its key is present, so columns the query did not
            // select leave earlier values in place. A JSONException on a value that cannot be
            // converted returns false, but fields assigned before that key keep their new values.
            if( jobj.has("classcode") ) this.pclass = jobj.getString("classcode");
            if( jobj.has("code") ) this.code = jobj.getString("code");
            if( jobj.has("code1") ) this.code1 = jobj.getString("code1");
            if( jobj.has("code2") ) this.code2 = jobj.getString("code2");
            if( jobj.has("pce_bcode1") ) this.bcode = jobj.getString("pce_bcode1");
            if( jobj.has("pce_bcode2") ) this.bcode2 = jobj.getString("pce_bcode2");
            if( jobj.has("pce_bcode3") ) this.bcode3 = jobj.getString("pce_bcode3");
            if( jobj.has("box_bcode1") ) this.bcode4 = jobj.getString("box_bcode1");
            if( jobj.has("box_bcode2") ) this.bcode5 = jobj.getString("box_bcode2");
            if( jobj.has("box_bcode3") ) this.bcode6 = jobj.getString("box_bcode3");
            if( jobj.has("name") ) this.name = jobj.getString("name");
            if( jobj.has("norm") ) this.norm = jobj.getString("norm");
            if( jobj.has("tax_yn") ) this.taxmode = jobj.getInt("tax_yn");
            if( jobj.has("packqty") ) this.packqnt= jobj.getDouble("packqty");
            if( jobj.has("unit") ) this.unit = jobj.getString("unit");
            if( jobj.has("buyprice") ) this.buyprice = jobj.getDouble("buyprice");
            if( jobj.has("saleprice") ) this.saleprice = jobj.getDouble("saleprice");
            if( jobj.has("baseprice") ) this.baseprice = jobj.getDouble("baseprice");
            if( jobj.has("loadplace") ) this.loadplace = jobj.getString("loadplace");
            if( jobj.has("cur_baln") ) this.curQnt  = jobj.getDouble("cur_baln");
            // set_yn lands in bmanage, just as pce_bcode1 lands in bcode above. Because the keys
            // and field names differ, renaming either side means updating this mapping.
            if( jobj.has("set_yn") ) this.bmanage  = jobj.getInt("set_yn");
            if(jobj.has("hidden")) this.hidden=jobj.getInt("hidden");

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    //필드의 최대 번호를 찾아서 다음번 코드를 만든다.
    public boolean createNewCode(String tag) {
        // An empty or null result returns false and leaves code1 as it was.
        String val = SqlFunc.getNextSEQPart("product_m","code1",this.CODE_LEN,tag, "");
        if( TextUtils.isEmpty(val)) return false;
        this.code1 = val;
        return true;
    }

    /**
     * Gives the name alone when norm is null or empty, otherwise the name followed by norm in
     * parentheses, so Milk with 1L yields Milk(1L). A null name in the second case yields the text
     * null before the parenthesis.
     */
    public String getPNameNorm(){
        String rslt = null;
        if( TextUtils.isEmpty(this.norm) )
            rslt  = this.name;
        else
            rslt  = this.name + "(" + this.norm + ")";
        return rslt;
    }
}
