/*
 * Holds one record with int codes, Strings and double quantities, and lets it be passed through an
 * Android Parcel, copied with clone, and compared by value. The Parcel constructor and
 * writeToParcel move all twelve fields in the same order, and CREATOR lets Android reach that
 * constructor. equals consults only a subset of the fields, leaving out pname, pnorm and price.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblStockMove implements Parcelable, Cloneable {
    public int code;
    public String dealdate;
    public int scode_o;
    public int scode_i;
    public String pcode;
    public String pname;
    public String pnorm;
    public double qnt;
    public double price;
    public double boxqnt;
    public double piceqnt;
    public String bigo;

    public TblStockMove() {
    }

    /**
     * Reads exactly in writeToParcel's order: int, String, two ints, three Strings, four doubles,
     * then a String. The two int codes are adjacent, so swapping their reads on one side alone
     * would exchange their values without any error.
     */
    public TblStockMove(Parcel in) {
        code = in.readInt();
        dealdate = in.readString();
        scode_o = in.readInt();
        scode_i = in.readInt();
        pcode = in.readString();
        pname = in.readString();
        pnorm = in.readString();
        qnt = in.readDouble();
        price = in.readDouble();
        boxqnt = in.readDouble();
        piceqnt = in.readDouble();
        bigo = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(dealdate);
        dest.writeInt(scode_o);
        dest.writeInt(scode_i);
        dest.writeString(pcode);
        dest.writeString(pname);
        dest.writeString(pnorm);
        dest.writeDouble(qnt);
        dest.writeDouble(price);
        dest.writeDouble(boxqnt);
        dest.writeDouble(piceqnt);
        dest.writeString(bigo);
    }

    /**
     * Static CREATOR that Android uses to unparcel; createFromParcel calls the Parcel constructor,
     * and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<TblStockMove> CREATOR = new Parcelable.Creator<TblStockMove>() {
        @Override
        public TblStockMove createFromParcel(Parcel in) {
            return new TblStockMove(in);
        }

        @Override
        public TblStockMove[] newArray(int size) {
            return new TblStockMove[size];
        }
    };

    /**
     * Object.clone copies the fields into a new instance; all of them are primitives or Strings,
     * so the two objects change independently. Implementing Cloneable keeps the catch branch from
     * running.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TblStockMove)) return false;

        TblStockMove stockMove = (TblStockMove) o;

        // Only nine fields decide equality, so two records that differ only in pname, pnorm or
        // price compare as equal.
        boolean isEquals = true;
        if (!EqualsUtil.areEqual(code, stockMove.code)) isEquals = false;
        if (!EqualsUtil.areEqual(dealdate, stockMove.dealdate)) isEquals = false;
        if (!EqualsUtil.areEqual(scode_o, stockMove.scode_o)) isEquals = false;
        if (!EqualsUtil.areEqual(scode_i, stockMove.scode_i)) isEquals = false;
        if (!EqualsUtil.areEqual(pcode, stockMove.pcode)) isEquals = false;
        if (!EqualsUtil.areEqual(qnt, stockMove.qnt)) isEquals = false;
        if (!EqualsUtil.areEqual(boxqnt, stockMove.boxqnt)) isEquals = false;
        if (!EqualsUtil.areEqual(piceqnt, stockMove.piceqnt)) isEquals = false;
        if (!EqualsUtil.areEqual(bigo, stockMove.bigo)) isEquals = false;
        return isEquals;
    }
}
