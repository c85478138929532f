/*
 * Carries one transfer line's product and its three quantities, and passes it between Android
 * components as a Parcelable. The private Parcel constructor and writeToParcel must keep the same
 * order and types: one int, three strings, then three doubles. A field added to one but not at the
 * same place in the other makes every later field read shifted. Display text for the line comes
 * from BizRule.joinPNameNorm.
 */
package co.briberix.pockets.adt;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pockets.biz.BizRule;

/**
 * One line of a stock transfer slip; code is its nidx.
 */
public class StockMoveEditMainItem implements Parcelable {
    public int code;
    public String pcode;
    public String prodName;
    public String prodNorm;
    public double qnt;
    public double boxqnt;
    /**
     * The constructor stores qnt, boxqnt and piceqnt as given, and no relation between them is
     * checked here.
     */
    public double piceqnt;

    public StockMoveEditMainItem(int code, String pcode, String prodName, String prodNorm,
                                 double qnt, double boxqnt, double piceqnt) {
        this.code = code;
        this.pcode = pcode;
        this.prodName = prodName;
        this.prodNorm = prodNorm;
        this.qnt = qnt;
        this.boxqnt = boxqnt;
        this.piceqnt = piceqnt;
    }

    // Reads in the order writeToParcel writes.
    private StockMoveEditMainItem(Parcel in) {
        code = in.readInt();
        pcode = in.readString();
        prodName = in.readString();
        prodNorm = in.readString();
        qnt = in.readDouble();
        boxqnt = in.readDouble();
        piceqnt = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not used, and each field is written in declaration order.
        dest.writeInt(code);
        dest.writeString(pcode);
        dest.writeString(prodName);
        dest.writeString(prodNorm);
        dest.writeDouble(qnt);
        dest.writeDouble(boxqnt);
        dest.writeDouble(piceqnt);
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are inside the parcel.
        return 0;
    }

    /**
     * Android looks up this public static field by the exact name CREATOR to unparcel the class.
     */
    public static final Parcelable.Creator<StockMoveEditMainItem> CREATOR = new Parcelable.Creator<StockMoveEditMainItem>() {
        @Override
        public StockMoveEditMainItem createFromParcel(Parcel source) {
            return new StockMoveEditMainItem(source);
        }

        @Override
        public StockMoveEditMainItem[] newArray(int size) {
            return new StockMoveEditMainItem[size];
        }
    };

    public String getJoinPNameNorm() {
        return BizRule.joinPNameNorm(this.prodName, this.prodNorm);
    }
}
