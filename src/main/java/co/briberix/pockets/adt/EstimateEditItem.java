/*
 * Holds one line of an estimate and can be written to and rebuilt from a Parcel, so lines can
 * travel in an Intent or Bundle. writeToParcel and the private Parcel constructor handle the ten
 * fields in one shared order, and the two must stay in step. getJoinPNameNorm gives the same
 * name-and-norm text that EstimateEditAdt draws.
 */
package co.briberix.pockets.adt;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pockets.biz.BizRule;

/**
 * 견적서 편집 아이템
 */
public class EstimateEditItem implements Parcelable {

	public String estino = null;
	public int seq = 0;
	public String pcode  = null;
	public String prodName = null;
	public String prodNorm = null;
    public String barCode = null;
    public double price = 0;
    public double qnt = 0;
    public double total = 0;
    public String code2 = null;
	
    /**
     * The last two arguments are code2 then tot, the reverse of the parcel order, where total
     * comes before code2.
     */
    public EstimateEditItem(String estino, int seq, String pcode,
            String prodName, String pnorm, String barCode, 
            double price, double qnt, String code2, double tot)
    {
        this.estino = estino;
        this.seq  = seq;
        this.pcode  = pcode;
        this.prodName = prodName;
        this.prodNorm = pnorm;
        this.barCode = barCode;
        this.price = price;
        this.qnt = qnt;
        this.total = tot;
        this.code2 = code2;
    }

    /**
     * Reads follow writeToParcel field for field, reading seq as an int and the three amounts as
     * doubles.
     */
    private EstimateEditItem(Parcel src) {
    	estino = src.readString();
    	seq = src.readInt();
    	pcode = src.readString();
    	prodName = src.readString();
    	prodNorm = src.readString();
    	barCode = src.readString();
    	price = src.readDouble();
    	qnt = src.readDouble();
    	total = src.readDouble();
    	code2 = src.readString();
    }
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(estino);
    	dest.writeInt(seq);
    	dest.writeString(pcode);
    	dest.writeString(prodName);
    	dest.writeString(prodNorm);
    	dest.writeString(barCode);
    	dest.writeDouble(price);
    	dest.writeDouble(qnt);
    	dest.writeDouble(total);
    	dest.writeString(code2);	
	}
	
	public String getJoinPNameNorm() {
		return BizRule.joinPNameNorm(prodName, prodNorm);
	}

	 /**
	  * Android requires this public static CREATOR to rebuild items from a Parcel; newArray only
	  * allocates an empty array.
	  */
	 public static final Creator<EstimateEditItem> CREATOR = new Creator<EstimateEditItem>() {
	    	public EstimateEditItem createFromParcel(Parcel src) {
	            return new EstimateEditItem(src);    // 이변수들을 Parcel 로 부터 읽는다.
	        }

	        public EstimateEditItem[] newArray(int size) {
	            return new EstimateEditItem[size];
	        }
	    };
}
