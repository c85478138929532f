/*
 * Represents one product line of an estimate, identified by the estimate's mcode and a seq number,
 * and moves it through Parcel. The constructor and writeToParcel share one field order, clone
 * gives a shallow copy, and equals compares line contents field by field through EqualsUtil.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblEstimateProd implements Parcelable, Cloneable {
    public String mcode;    // 견적마스터코드
    public int seq;         // 순번
    public String pcode;    // 코드
    public String pname;
    public String pnorm;
    public String unit;     // 단위
    public double qnt;      // 수량
    public double price;    // 단가
    public double amount;   // 금액
    public double vat;
    public double total;
    public String code2;
    public String bigo;

    public TblEstimateProd() {
    }

    /**
     * Must read in the order writeToParcel writes: the strings and seq first, then the five
     * doubles, then code2 and bigo.
     */
    public TblEstimateProd(Parcel in) {
        mcode = in.readString();
        seq = in.readInt();
        pcode = in.readString();
        pname = in.readString();
        pnorm = in.readString();
        unit = in.readString();
        qnt = in.readDouble();
        price = in.readDouble();
        amount = in.readDouble();
        vat = in.readDouble();
        total = in.readDouble();
        code2 = in.readString();
        bigo = in.readString();
    }

    public static final Creator<TblEstimateProd> CREATOR = new Creator<TblEstimateProd>() {
        @Override
        public TblEstimateProd createFromParcel(Parcel in) {
            return new TblEstimateProd(in);
        }

        @Override
        public TblEstimateProd[] newArray(int size) {
            return new TblEstimateProd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mcode);
        dest.writeInt(seq);
        dest.writeString(pcode);
        dest.writeString(pname);
        dest.writeString(pnorm);
        dest.writeString(unit);
        dest.writeDouble(qnt);
        dest.writeDouble(price);
        dest.writeDouble(amount);
        dest.writeDouble(vat);
        dest.writeDouble(total);
        dest.writeString(code2);
        dest.writeString(bigo);
    }

    /**
     * Makes a shallow copy through Object.clone. The null return is reached only on
     * CloneNotSupportedException, which implementing Cloneable rules out here.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Two lines with the same product, price and quantity but a different amount, vat or total
        // still compare equal, because those three fields are not checked.
        if (this == o) return true;
        if (!(o instanceof TblEstimateProd)) return false;

        TblEstimateProd tblProd = (TblEstimateProd) o;

        if (!EqualsUtil.areEqual(mcode, tblProd.mcode)) return false;
        // seq is part of equality, so the same product at two positions in one estimate is
        // unequal.
        if (!EqualsUtil.areEqual(seq, tblProd.seq)) return false;
        if (!EqualsUtil.areEqual(pcode, tblProd.pcode)) return false;
        if (!EqualsUtil.areEqual(pname, tblProd.pname)) return false;
        if (!EqualsUtil.areEqual(unit, tblProd.unit)) return false;
        if (!EqualsUtil.areEqual(pnorm, tblProd.pnorm)) return false;
        if (!EqualsUtil.areEqual(price, tblProd.price)) return false;
        if (!EqualsUtil.areEqual(qnt, tblProd.qnt)) return false;
        if (!EqualsUtil.areEqual(code2, tblProd.code2)) return false;
        return EqualsUtil.areEqual(bigo, tblProd.bigo);
    }
}
