/*
 * Holds one order line (product code, name, spec, unit price, quantity, box and piece quantities,
 * supply amount, VAT, discount, total and tax type) as public mutable fields with no validation.
 * The object crosses Android component boundaries as a Parcelable. writeToParcel writes the fields
 * in a fixed order, and the Parcel constructor reads them back in that same order, so the two must
 * change together. clone gives a shallow field copy, and equals compares all fifteen fields
 * through EqualsUtil.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblOrdD implements Parcelable, Cloneable {
    public int   ordno;         //전표번호
    public int   seq;           //번호
    public String pcode;        //상품코드
    public String pname;		//제품명
    public String pnorm;		//규격
    public double price;        //주문 단가
    public double qnt;          //주문 수량
    public String bigo;         //표시 단가
    public double box_qty;      //박스수량
    public double pce_qty;      //낱개수량
    public double sup_amt;		//공급가액
    public double vat;			//부가세액
    public double dc;			//할인액
    public double tot_amt;      //합계액
    public int   tax_type;      //과세구분

    /**
     * Multiplies unit price by quantity and ignores dc, vat and tot_amt, so a price of 1500 and a
     * quantity of 3 give 4500 even when a discount is stored.
     */
    public double getTotal() {
        return price * qnt;
    }

    public TblOrdD(){
    }

    /**
     * Reads in exactly the sequence writeToParcel writes: int, int, three strings, two doubles, a
     * string, six doubles, int. Any reordering shifts every later value into the wrong field.
     */
    public TblOrdD(Parcel in) {
        this.ordno = in.readInt();
        this.seq = in.readInt();
        this.pcode = in.readString();
        this.pname = in.readString();
        this.pnorm = in.readString();
        this.price = in.readDouble();
        this.qnt = in.readDouble();
        this.bigo = in.readString();
        this.box_qty = in.readDouble();
        this.pce_qty = in.readDouble();
        this.sup_amt = in.readDouble();
        this.vat = in.readDouble();
        this.dc = in.readDouble();
        this.tot_amt = in.readDouble();
        this.tax_type = in.readInt();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel;
     * newArray only allocates a typed array of nulls.
     */
    public static final Parcelable.Creator<TblOrdD> CREATOR = new Parcelable.Creator<TblOrdD>() {
        public TblOrdD createFromParcel(Parcel in) {
            return new TblOrdD(in);
        }
        public TblOrdD[] newArray(int size) {
            return new TblOrdD[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(ordno);
        dest.writeInt(seq);
        dest.writeString(pcode);
        dest.writeString(pname);
        dest.writeString(pnorm);
        dest.writeDouble(price);
        dest.writeDouble(qnt);
        dest.writeString(bigo);
        dest.writeDouble(box_qty);
        dest.writeDouble(pce_qty);
        dest.writeDouble(sup_amt);
        dest.writeDouble(vat);
        dest.writeDouble(dc);
        dest.writeDouble(tot_amt);
        dest.writeInt(tax_type);
    }

    @Override
    public Object clone() {
        // Object.clone copies every field shallowly, and sharing the strings is harmless because
        // they are immutable. The catch matters only if the class stops implementing Cloneable, in
        // which case null is returned.
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TblOrdD)) return false;

        final TblOrdD p = (TblOrdD)o;
        // Negating an OR of negated comparisons is the same as requiring every pair to match, so a
        // single differing field makes the objects unequal.
        return  !(!EqualsUtil.areEqual(ordno, p.ordno) ||
                !EqualsUtil.areEqual(seq, p.seq) ||
                !EqualsUtil.areEqual(pcode, p.pcode) ||
                !EqualsUtil.areEqual(pname, p.pname) ||
                !EqualsUtil.areEqual(pnorm, p.pnorm) ||
                !EqualsUtil.areEqual(price, p.price) ||
                !EqualsUtil.areEqual(qnt, p.qnt) ||
                !EqualsUtil.areEqual(bigo, p.bigo) ||
                !EqualsUtil.areEqual(box_qty, p.box_qty) ||
                !EqualsUtil.areEqual(pce_qty, p.pce_qty) ||
                !EqualsUtil.areEqual(sup_amt, p.sup_amt) ||
                !EqualsUtil.areEqual(vat, p.vat) ||
                !EqualsUtil.areEqual(dc, p.dc) ||
                !EqualsUtil.areEqual(tot_amt, p.tot_amt) ||
                !EqualsUtil.areEqual(tax_type, p.tax_type));
    }
}
