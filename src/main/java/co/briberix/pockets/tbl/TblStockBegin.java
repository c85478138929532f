/*
 * Holds one record of eight String fields and four double quantities or prices, and supports
 * passing it through an Android Parcel, copying it with clone, and comparing it by value. The
 * Parcel constructor and writeToParcel share a fixed field order that differs from declaration
 * order, and CREATOR gives Android access to that constructor. equals compares all twelve fields
 * through EqualsUtil.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblStockBegin implements Parcelable, Cloneable {
    public String code;
    public String rpCode;
    public String pcode;
    public String pcode2;
    public String bcode;
    public String name;
    public String norm;
    public String bigo;
    public double base_qty;
    public double packQty;
    public double base_price;
    public double cur_qty;

    /**
     * Leaves Strings null and the four doubles at zero.
     */
    public TblStockBegin() {
    }


    /**
     * The doubles are read as packQty, base_qty, cur_qty, base_price, which is not their
     * declaration order but matches writeToParcel. Only the Parcel order shared by both methods
     * matters; changing the order on one side would swap quantities silently.
     */
    public TblStockBegin(Parcel in) {
        code = in.readString();
        rpCode = in.readString();
        pcode = in.readString();
        pcode2 = in.readString();
        bcode = in.readString();
        name = in.readString();
        norm = in.readString();
        bigo = in.readString();
        packQty = in.readDouble();
        base_qty = in.readDouble();
        cur_qty = in.readDouble();
        base_price = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(rpCode);
        dest.writeString(pcode);
        dest.writeString(pcode2);
        dest.writeString(bcode);
        dest.writeString(name);
        dest.writeString(norm);
        dest.writeString(bigo);
        // packQty is written before base_qty so that it lines up with the read order in the Parcel
        // constructor.
        dest.writeDouble(packQty);
        dest.writeDouble(base_qty);
        dest.writeDouble(cur_qty);
        dest.writeDouble(base_price);
    }

    /**
     * Android looks up CREATOR by name; createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array of null slots.
     */
    public static final Parcelable.Creator<TblStockBegin> CREATOR = new Parcelable.Creator<TblStockBegin>() {
        @Override
        public TblStockBegin createFromParcel(Parcel in) {
            return new TblStockBegin(in);
        }

        @Override
        public TblStockBegin[] newArray(int size) {
            return new TblStockBegin[size];
        }
    };

    /**
     * Object.clone copies each field, and because they are Strings and doubles only, the copy is
     * independent of the original. The catch branch is not taken while the class implements
     * Cloneable.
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
        if (!(o instanceof TblStockBegin)) return false;

        TblStockBegin sb = (TblStockBegin) o;

        // All twelve checks always run; the flag only flips to false, so the result is the AND of
        // every comparison.
        boolean isEquals = true;
        if (!EqualsUtil.areEqual(packQty, sb.packQty)) isEquals = false;
        if (!EqualsUtil.areEqual(code, sb.code)) isEquals = false;
        if (!EqualsUtil.areEqual(rpCode, sb.rpCode)) isEquals = false;
        if (!EqualsUtil.areEqual(pcode, sb.pcode)) isEquals = false;
        if (!EqualsUtil.areEqual(pcode2, sb.pcode2)) isEquals = false;
        if (!EqualsUtil.areEqual(bcode, sb.bcode)) isEquals = false;
        if (!EqualsUtil.areEqual(name, sb.name)) isEquals = false;
        if (!EqualsUtil.areEqual(norm, sb.norm)) isEquals = false;
        if (!EqualsUtil.areEqual(bigo, sb.bigo)) isEquals = false;
        if (!EqualsUtil.areEqual(base_qty, sb.base_qty)) isEquals = false;
        if (!EqualsUtil.areEqual(cur_qty, sb.cur_qty)) isEquals = false;
        if (!EqualsUtil.areEqual(base_price, sb.base_price)) isEquals = false;


        return isEquals;
    }

}
