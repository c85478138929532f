/*
 * Carries every field of one slip line. Items can be passed between screens as a Parcelable or
 * copied with clone. writeToParcel and the Parcel constructor must list the same fields in the
 * same order and with the same types, and Android rebuilds items from a parcel through CREATOR.
 * getJoinPNameNorm gives the name-and-spec label that SaleEditAdt shows.
 */
package co.briberix.pockets.adt;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pockets.biz.BizRule;

/**
 * One line of a sale (or buy) slip; code is the slip's midx.
 */
public class SaleEditMainItem implements Parcelable, Cloneable {
    public String code;
    public String pcode;
    public String prodName;
    public String prodNorm;
    public String barCode;
    public double price;
    public double qnt;
    public double boxqnt;
    public double piceqnt;
    public double amt;
    public double tax;
    public double dc;
    public double total;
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
    public int bizMode;
    public int set_type;

    /**
     * All 26 fields are taken by position, and many neighbours share a type, so swapped arguments
     * still compile.
     */
    public SaleEditMainItem(String code, String pcode, String prodName, String prodNorm,
            String barCode, double price, double qnt, double boxqnt, double piceqnt,
            double amt, double tax, double dc, double total, String bigo, String code2,
            String unit, String taxlistno, int tax_type, int seq, int receipt_yn,
            int slip_type, String slip_type_name, int origin_midx, int origin_seq,
            int bizMode, int set_type) {
        this.code = code;
        this.pcode = pcode;
        this.prodName = prodName;
        this.prodNorm = prodNorm;
        this.barCode = barCode;
        this.price = price;
        this.qnt = qnt;
        this.boxqnt = boxqnt;
        this.piceqnt = piceqnt;
        this.amt = amt;
        this.tax = tax;
        this.dc = dc;
        this.total = total;
        this.bigo = bigo;
        this.code2 = code2;
        this.unit = unit;
        this.taxlistno = taxlistno;
        this.tax_type = tax_type;
        this.seq = seq;
        this.receipt_yn = receipt_yn;
        this.slip_type = slip_type;
        this.slip_type_name = slip_type_name;
        this.origin_midx = origin_midx;
        this.origin_seq = origin_seq;
        this.bizMode = bizMode;
        this.set_type = set_type;
    }

    // Reads in the order writeToParcel writes.
    private SaleEditMainItem(Parcel in) {
        // Strings written as null come back as null, because readString returns what writeString
        // stored.
        code = in.readString();
        pcode = in.readString();
        prodName = in.readString();
        prodNorm = in.readString();
        barCode = in.readString();
        price = in.readDouble();
        qnt = in.readDouble();
        boxqnt = in.readDouble();
        piceqnt = in.readDouble();
        amt = in.readDouble();
        tax = in.readDouble();
        dc = in.readDouble();
        total = in.readDouble();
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
        bizMode = in.readInt();
        set_type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and in the Parcel constructor at the same position; a
        // mismatch shifts every later value.
        dest.writeString(code);
        dest.writeString(pcode);
        dest.writeString(prodName);
        dest.writeString(prodNorm);
        dest.writeString(barCode);
        dest.writeDouble(price);
        dest.writeDouble(qnt);
        dest.writeDouble(boxqnt);
        dest.writeDouble(piceqnt);
        dest.writeDouble(amt);
        dest.writeDouble(tax);
        dest.writeDouble(dc);
        dest.writeDouble(total);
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
        dest.writeInt(bizMode);
        dest.writeInt(set_type);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Must be public, static and named CREATOR for Android to rebuild this class from a parcel,
     * for example from Intent extras.
     */
    public static final Parcelable.Creator<SaleEditMainItem> CREATOR = new Parcelable.Creator<SaleEditMainItem>() {
        @Override
        public SaleEditMainItem createFromParcel(Parcel source) {
            return new SaleEditMainItem(source);
        }

        @Override
        public SaleEditMainItem[] newArray(int size) {
            return new SaleEditMainItem[size];
        }
    };

    @Override
    public Object clone() {
        // Shallow copy of all fields. Because they are primitives and strings, edits on the copy
        // leave the original as it was. The catch cannot run because the class implements
        // Cloneable.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getJoinPNameNorm() {
        return BizRule.joinPNameNorm(this.prodName, this.prodNorm);
    }
}
