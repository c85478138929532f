/*
 * Holds one pricing record made mostly of String fields, including the three price-like values,
 * plus one double price. It lets the record cross Android component boundaries in a Parcel, be
 * copied with clone, and be compared by value. The Parcel constructor and writeToParcel must agree
 * on order and type, and CREATOR exposes that constructor to Android. equals requires all fields
 * to match, and hashCode hashes only the String fields.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblSpecialPrice implements Parcelable, Cloneable {
    public String code;
    public String pcode;
    public String ccode;
    public String biztype;
    public String pname;
    public String bcode;
    public String norm;
    public String unit;
    public String buyPrice;
    public String salePrice;
    public String specialPrice;
    public String startDate;
    public String endDate;
    public String remarks;

    public double price;

    /**
     * Starts with null Strings and a zero price; fields are filled in directly afterwards.
     */
    public TblSpecialPrice() {
    }


    /**
     * Mirrors writeToParcel one to one: fourteen Strings in declaration order, then the single
     * double last. Inserting a new String after price on one side only would make the readDouble
     * consume String data.
     */
    public TblSpecialPrice(Parcel in) {
        code = in.readString();
        pcode = in.readString();
        ccode = in.readString();
        biztype = in.readString();
        pname = in.readString();
        bcode = in.readString();
        norm = in.readString();
        unit = in.readString();
        buyPrice = in.readString();
        salePrice = in.readString();
        specialPrice = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        remarks = in.readString();
        price = in.readDouble();
    }

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(pcode);
        dest.writeString(ccode);
        dest.writeString(biztype);
        dest.writeString(pname);
        dest.writeString(bcode);
        dest.writeString(norm);
        dest.writeString(unit);
        dest.writeString(buyPrice);
        dest.writeString(salePrice);
        dest.writeString(specialPrice);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(remarks);
        dest.writeDouble(price);
    }

    /**
     * Android uses this static CREATOR field to rebuild instances; createFromParcel calls the
     * Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<TblSpecialPrice> CREATOR = new Parcelable.Creator<TblSpecialPrice>() {
        @Override
        public TblSpecialPrice createFromParcel(Parcel in) {
            return new TblSpecialPrice(in);
        }

        @Override
        public TblSpecialPrice[] newArray(int size) {
            return new TblSpecialPrice[size];
        }
    };

    /**
     * Object.clone yields a field-by-field copy, and with only Strings and a double as fields,
     * editing the copy leaves the original untouched. Implementing Cloneable keeps the catch
     * branch out of normal runs.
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
        if (!(o instanceof TblSpecialPrice)) return false;

        TblSpecialPrice sp = (TblSpecialPrice) o;

        // price is compared first, but the order has no effect on the outcome: the flag only ever
        // turns false, so the result is true only when all fifteen fields match.
        boolean isEquals = true;
        if (!EqualsUtil.areEqual(price, sp.price)) isEquals = false;
        if (!EqualsUtil.areEqual(code, sp.code)) isEquals = false;
        if (!EqualsUtil.areEqual(pcode, sp.pcode)) isEquals = false;
        if (!EqualsUtil.areEqual(ccode, sp.ccode)) isEquals = false;
        if (!EqualsUtil.areEqual(biztype, sp.biztype)) isEquals = false;
        if (!EqualsUtil.areEqual(bcode, sp.bcode)) isEquals = false;
        if (!EqualsUtil.areEqual(pname, sp.pname)) isEquals = false;
        if (!EqualsUtil.areEqual(norm, sp.norm)) isEquals = false;
        if (!EqualsUtil.areEqual(unit, sp.unit)) isEquals = false;
        if (!EqualsUtil.areEqual(buyPrice, sp.buyPrice)) isEquals = false;
        if (!EqualsUtil.areEqual(salePrice, sp.salePrice)) isEquals = false;
        if (!EqualsUtil.areEqual(specialPrice, sp.specialPrice)) isEquals = false;
        if (!EqualsUtil.areEqual(startDate, sp.startDate)) isEquals = false;
        if (!EqualsUtil.areEqual(endDate, sp.endDate)) isEquals = false;
        if (!EqualsUtil.areEqual(remarks, sp.remarks)) isEquals = false;
        return isEquals;
    }

    @Override
    public int hashCode() {
        // Uses only the string fields; every one of them must match for equals to hold.
        return java.util.Arrays.hashCode(new Object[]{code, pcode, ccode, biztype, bcode, pname, norm,
                unit, buyPrice, salePrice, specialPrice, startDate, endDate, remarks});
    }
}
