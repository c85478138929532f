/*
 * Holds one counting record made of int codes, Strings and double quantities, and lets it be sent
 * in an Android Parcel, copied with clone, and compared by value. The Parcel constructor and
 * writeToParcel must keep one shared order for all twelve fields, and CREATOR lets Android call
 * that constructor. equals compares ten of the fields and ignores pname and pnorm.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblStockTake implements Parcelable, Cloneable {
    public int code;
    public String dealdate;
    public int scode;
    public String pcode;
    public String pname;
    public String pnorm;
    public double curStock;
    public double qnt;
    public double diffQnt;
    public double boxqnt;
    public double piceqnt;
    public String bigo;

    /**
     * Leaves Strings null and numbers zero for callers to fill in directly.
     */
    public TblStockTake() {

    }

    /**
     * Follows writeToParcel field for field: int, String, int, three Strings, five doubles, then a
     * String. The five adjacent doubles make a one-sided reorder especially easy to miss, because
     * each value would still read cleanly into the wrong field.
     */
    public TblStockTake(Parcel in) {
        code = in.readInt();
        dealdate = in.readString();
        scode = in.readInt();
        pcode = in.readString();
        pname = in.readString();
        pnorm = in.readString();
        curStock = in.readDouble();
        qnt = in.readDouble();
        diffQnt = in.readDouble();
        boxqnt = in.readDouble();
        piceqnt = in.readDouble();
        bigo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(dealdate);
        dest.writeInt(scode);
        dest.writeString(pcode);
        dest.writeString(pname);
        dest.writeString(pnorm);
        dest.writeDouble(curStock);
        dest.writeDouble(qnt);
        dest.writeDouble(diffQnt);
        dest.writeDouble(boxqnt);
        dest.writeDouble(piceqnt);
        dest.writeString(bigo);
    }

    /**
     * Android reads this static CREATOR to rebuild instances; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<TblStockTake> CREATOR = new Creator<TblStockTake>() {
        @Override
        public TblStockTake createFromParcel(Parcel in) {
            return new TblStockTake(in);
        }

        @Override
        public TblStockTake[] newArray(int size) {
            return new TblStockTake[size];
        }
    };

    /**
     * Object.clone returns a field-by-field copy; with only primitives and Strings as fields, the
     * copy shares no mutable state. The catch branch stays unused while Cloneable is implemented.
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
        if (!(o instanceof TblStockTake)) return false;

        TblStockTake stockTake = (TblStockTake) o;

        // pname and pnorm are not compared, so two records that differ only in those fields are
        // equal; the other ten fields must all match.
        boolean isEquals = true;
        if (!EqualsUtil.areEqual(code, stockTake.code)) isEquals = false;
        if (!EqualsUtil.areEqual(dealdate, stockTake.dealdate)) isEquals = false;
        if (!EqualsUtil.areEqual(scode, stockTake.scode)) isEquals = false;
        if (!EqualsUtil.areEqual(pcode, stockTake.pcode)) isEquals = false;
        if (!EqualsUtil.areEqual(curStock, stockTake.curStock)) isEquals = false;
        if (!EqualsUtil.areEqual(qnt, stockTake.qnt)) isEquals = false;
        if (!EqualsUtil.areEqual(diffQnt, stockTake.diffQnt)) isEquals = false;
        if (!EqualsUtil.areEqual(boxqnt, stockTake.boxqnt)) isEquals = false;
        if (!EqualsUtil.areEqual(piceqnt, stockTake.piceqnt)) isEquals = false;
        if (!EqualsUtil.areEqual(bigo, stockTake.bigo)) isEquals = false;
        return isEquals;
    }
}
