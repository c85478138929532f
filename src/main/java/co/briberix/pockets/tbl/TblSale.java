/*
 * Holds one line-level record mixing String, int and double fields and moves it between Android
 * components through a Parcel, copies it with clone, and compares it by value. The Parcel
 * constructor and writeToParcel must stay in lockstep over all fields, and CREATOR lets Android
 * call that constructor. equals compares every field through EqualsUtil, and hashCode uses only
 * the String and int fields, so the double amounts never affect the hash.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import co.briberix.pub.util.EqualsUtil;

public class TblSale implements Parcelable, Cloneable {
    public String code;
    public String deallistno;
    public String dealdate;
    public int scode;
    public String ccode;
    public String pcode;
    public String pname;
    public String pnorm;
    public double price;
    public double qnt;
    public double amount;
    public double tax;
    public double dc;
    public double total;
    public double boxqnt;
    public double piceqnt;
    public String bigo;
    public String code2;
    public String unit;
    public String taxlistno;
    public int tax_type;
    public int seq;
    public int receipt_yn;
    public int slip_type;
    public String slip_type_name;
    public int origin_midx;
    public int origin_seq;
    public int biz_type;
    public int set_type;

    /**
     * Leaves Strings null and numbers zero so callers can assign the public fields one by one.
     */
    public TblSale() {

    }

    /**
     * Reads fields in the same order and with the same types as writeToParcel; Strings, doubles
     * and ints are interleaved here, so adding, removing or reordering a field on only one side
     * makes every later value land in the wrong field.
     */
    public TblSale(Parcel in) {
        code = in.readString();
        deallistno = in.readString();
        dealdate = in.readString();
        scode = in.readInt();
        ccode = in.readString();
        pcode = in.readString();
        pname = in.readString();
        pnorm = in.readString();
        price = in.readDouble();
        qnt = in.readDouble();
        amount = in.readDouble();
        tax = in.readDouble();
        dc = in.readDouble();
        total = in.readDouble();
        boxqnt = in.readDouble();
        piceqnt = in.readDouble();
        bigo = in.readString();
        code2 = in.readString();
        unit = in.readString();
        taxlistno = in.readString();
        tax_type = in.readInt();
        seq = in.readInt();
        receipt_yn = in.readInt();
        slip_type = in.readInt();
        slip_type_name = in.readString();
        origin_midx = in.readInt();
        origin_seq = in.readInt();
        biz_type = in.readInt();
        set_type = in.readInt();
    }

    /**
     * Static field that Android looks up by the name CREATOR; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of null slots.
     */
    public static final Creator<TblSale> CREATOR = new Creator<TblSale>() {
        @Override
        public TblSale createFromParcel(Parcel in) {
            return new TblSale(in);
        }

        @Override
        public TblSale[] newArray(int size) {
            return new TblSale[size];
        }
    };

    /**
     * Returns 0 because nothing here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(deallistno);
        dest.writeString(dealdate);
        dest.writeInt(scode);
        dest.writeString(ccode);
        dest.writeString(pcode);
        dest.writeString(pname);
        dest.writeString(pnorm);
        dest.writeDouble(price);
        dest.writeDouble(qnt);
        dest.writeDouble(amount);
        dest.writeDouble(tax);
        dest.writeDouble(dc);
        dest.writeDouble(total);
        dest.writeDouble(boxqnt);
        dest.writeDouble(piceqnt);
        dest.writeString(bigo);
        dest.writeString(code2);
        dest.writeString(unit);
        dest.writeString(taxlistno);
        dest.writeInt(tax_type);
        dest.writeInt(seq);
        dest.writeInt(receipt_yn);
        dest.writeInt(slip_type);
        dest.writeString(slip_type_name);
        dest.writeInt(origin_midx);
        dest.writeInt(origin_seq);
        dest.writeInt(biz_type);
        dest.writeInt(set_type);
    }

    /**
     * Object.clone makes a field-by-field copy, and since all fields are primitives or immutable
     * Strings, the copy shares nothing that can change underneath it. The class implements
     * Cloneable, so the catch branch is not reached in normal runs.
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
        if (!(o instanceof TblSale)) return false;

        TblSale sale = (TblSale) o;

        // The flag starts true and can only be cleared, so equals returns true only when every one
        // of the compared fields matches; all checks run even after the first mismatch.
        boolean isEquals = true;
        if (!EqualsUtil.areEqual(code, sale.code)) isEquals = false;
        if (!EqualsUtil.areEqual(deallistno, sale.deallistno)) isEquals = false;
        if (!EqualsUtil.areEqual(dealdate, sale.dealdate)) isEquals = false;
        if (!EqualsUtil.areEqual(scode, sale.scode)) isEquals = false;
        if (!EqualsUtil.areEqual(ccode, sale.ccode)) isEquals = false;
        if (!EqualsUtil.areEqual(pcode, sale.pcode)) isEquals = false;
        if (!EqualsUtil.areEqual(pname, sale.pname)) isEquals = false;
        if (!EqualsUtil.areEqual(pnorm, sale.pnorm)) isEquals = false;
        if (!EqualsUtil.areEqual(price, sale.price)) isEquals = false;
        if (!EqualsUtil.areEqual(qnt, sale.qnt)) isEquals = false;
        if (!EqualsUtil.areEqual(amount, sale.amount)) isEquals = false;
        if (!EqualsUtil.areEqual(tax, sale.tax)) isEquals = false;
        if (!EqualsUtil.areEqual(dc, sale.dc)) isEquals = false;
        if (!EqualsUtil.areEqual(total, sale.total)) isEquals = false;
        if (!EqualsUtil.areEqual(boxqnt, sale.boxqnt)) isEquals = false;
        if (!EqualsUtil.areEqual(piceqnt, sale.piceqnt)) isEquals = false;
        if (!EqualsUtil.areEqual(bigo, sale.bigo)) isEquals = false;

        if (!EqualsUtil.areEqual(code2, sale.code2)) isEquals = false;
        if (!EqualsUtil.areEqual(unit, sale.unit)) isEquals = false;
        if (!EqualsUtil.areEqual(taxlistno, sale.taxlistno)) isEquals = false;
        if (!EqualsUtil.areEqual(tax_type, sale.tax_type)) isEquals = false;
        if (!EqualsUtil.areEqual(seq, sale.seq)) isEquals = false;
        if (!EqualsUtil.areEqual(receipt_yn, sale.receipt_yn)) isEquals = false;
        if (!EqualsUtil.areEqual(slip_type, sale.slip_type)) isEquals = false;
        if (!EqualsUtil.areEqual(slip_type_name, sale.slip_type_name)) isEquals = false;
        if (!EqualsUtil.areEqual(origin_midx, sale.origin_midx)) isEquals = false;
        if (!EqualsUtil.areEqual(origin_seq, sale.origin_seq)) isEquals = false;
        if (!EqualsUtil.areEqual(biz_type, sale.biz_type)) isEquals = false;
        if (!EqualsUtil.areEqual(set_type, sale.set_type)) isEquals = false;
        return isEquals;
    }

    /**
     * Arrays.hashCode boxes the int fields to Integer and maps a null element to 0, so any String
     * field may be null. A field may be left out of this array without breaking the equals
     * contract, but any field added here must also be compared in equals.
     */
    @Override
    public int hashCode() {
        // Uses only the string and int fields, so lines that are equal always share a hash.
        return Arrays.hashCode(new Object[] {
                code, deallistno, dealdate, scode, ccode, pcode, pname, pnorm, bigo, code2, unit,
                taxlistno, tax_type, seq, receipt_yn, slip_type, slip_type_name, origin_midx,
                origin_seq, biz_type, set_type});
    }
}
