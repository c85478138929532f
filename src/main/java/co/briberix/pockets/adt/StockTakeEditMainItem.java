/*
 * Holds one stock take line, meaning the product, its book stock, the counted quantity and their
 * difference, and passes it between components as a Parcelable. Reading and writing must keep one
 * int, three strings and three doubles in the same order. A field added to only one side shifts
 * every value read after it. getJoinPNameNorm hands the display text to BizRule.joinPNameNorm.
 */
package co.briberix.pockets.adt;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pockets.biz.BizRule;

/**
 * One line of a stock take: book stock (curStock), counted qnt and their difference.
 */
public class StockTakeEditMainItem implements Parcelable {
    public int code;
    public String pcode;
    public String prodName;
    public String prodNorm;
    public double curStock;
    public double qnt;
    /**
     * Stored as given; the constructor does not check it against curStock and qnt.
     */
    public double diffQnt;

    public StockTakeEditMainItem(int code, String pcode, String prodName, String prodNorm,
                                 double curStock, double qnt, double diffQnt) {
        this.code = code;
        this.pcode = pcode;
        this.prodName = prodName;
        this.prodNorm = prodNorm;
        this.curStock = curStock;
        this.qnt = qnt;
        this.diffQnt = diffQnt;
    }

    // Reads in the order writeToParcel writes.
    private StockTakeEditMainItem(Parcel in) {
        code = in.readInt();
        pcode = in.readString();
        prodName = in.readString();
        prodNorm = in.readString();
        curStock = in.readDouble();
        qnt = in.readDouble();
        diffQnt = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is unused, and the write order here is the read order of the Parcel constructor.
        dest.writeInt(code);
        dest.writeString(pcode);
        dest.writeString(prodName);
        dest.writeString(prodNorm);
        dest.writeDouble(curStock);
        dest.writeDouble(qnt);
        dest.writeDouble(diffQnt);
    }

    @Override
    public int describeContents() {
        // Zero means that no file descriptors are carried.
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds the item from a
     * parcel.
     */
    public static final Parcelable.Creator<StockTakeEditMainItem> CREATOR = new Parcelable.Creator<StockTakeEditMainItem>() {
        @Override
        public StockTakeEditMainItem createFromParcel(Parcel source) {
            return new StockTakeEditMainItem(source);
        }

        @Override
        public StockTakeEditMainItem[] newArray(int size) {
            return new StockTakeEditMainItem[size];
        }
    };

    public String getJoinPNameNorm() {
        return BizRule.joinPNameNorm(this.prodName, this.prodNorm);
    }
}
