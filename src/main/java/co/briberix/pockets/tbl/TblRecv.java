/*
 * Holds one flat record of int, String and double fields and lets it travel between Android
 * components inside a Parcel, be copied with clone, and be compared by value. The Parcel
 * constructor and writeToParcel are a pair that must move the sixteen fields in exactly the same
 * order and with the same types, and CREATOR is the hook Android uses to reach that constructor.
 * equals checks every field through EqualsUtil, while hashCode draws only on the int and String
 * fields.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblRecv implements Parcelable, Cloneable {
    public int nidx;
    public String dealidx;
    public String dealdate;
    public String ccode;
    public double amount;
    public double dc;
    public double fee;
    public double total;
    public double savepoint;
    public double usepoint;
    public int dealtype;
    public String subcode;
    public String submemo;
    public int card_code;
    public int bankbook_code;
    public String bigo;

    /**
     * Leaves every String null and every number zero; callers fill the public fields directly
     * after construction.
     */
    public TblRecv() {
    }


    /**
     * Reads values in exactly the order and type writeToParcel writes them, because a Parcel
     * stores values without names. If the reads of dc and fee were swapped, for example, each
     * field would silently receive the other's value, and a readInt placed where a String was
     * written would shift every later read.
     */
    public TblRecv(Parcel in) {
        nidx = in.readInt();
        dealidx = in.readString();
        dealdate = in.readString();
        ccode = in.readString();
        amount = in.readDouble();
        dc = in.readDouble();
        fee = in.readDouble();
        total = in.readDouble();
        savepoint = in.readDouble();
        usepoint = in.readDouble();
        dealtype = in.readInt();
        subcode = in.readString();
        submemo = in.readString();
        card_code = in.readInt();
        bankbook_code = in.readInt();
        bigo = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nidx);
        dest.writeString(dealidx);
        dest.writeString(dealdate);
        dest.writeString(ccode);
        dest.writeDouble(amount);
        dest.writeDouble(dc);
        dest.writeDouble(fee);
        dest.writeDouble(total);
        dest.writeDouble(savepoint);
        dest.writeDouble(usepoint);
        dest.writeInt(dealtype);
        dest.writeString(subcode);
        dest.writeString(submemo);
        dest.writeInt(card_code);
        dest.writeInt(bankbook_code);
        dest.writeString(bigo);
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds the object;
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array whose
     * slots are all null.
     */
    public static final Parcelable.Creator<TblRecv> CREATOR = new Parcelable.Creator<TblRecv>() {
        @Override
        public TblRecv createFromParcel(Parcel in) {
            return new TblRecv(in);
        }

        @Override
        public TblRecv[] newArray(int size) {
            return new TblRecv[size];
        }
    };

    /**
     * Object.clone copies each field into a new instance; since every field is a primitive or an
     * immutable String, the copy and the original can be changed independently. Because the class
     * implements Cloneable, the catch branch is not reached in normal runs.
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
        if (!(o instanceof TblRecv)) return false;

        TblRecv recv = (TblRecv) o;

        // Every comparison runs even after a mismatch, and the flag can only turn false, so the
        // result equals the AND of all sixteen field checks.
        boolean isEquals = true;
        if (!EqualsUtil.areEqual(nidx, recv.nidx)) isEquals = false;
        if (!EqualsUtil.areEqual(dealidx, recv.dealidx)) isEquals = false;
        if (!EqualsUtil.areEqual(dealdate, recv.dealdate)) isEquals = false;
        if (!EqualsUtil.areEqual(ccode, recv.ccode)) isEquals = false;
        if (!EqualsUtil.areEqual(amount, recv.amount)) isEquals = false;
        if (!EqualsUtil.areEqual(dc, recv.dc)) isEquals = false;
        if (!EqualsUtil.areEqual(fee, recv.fee)) isEquals = false;
        if (!EqualsUtil.areEqual(total, recv.total)) isEquals = false;
        if (!EqualsUtil.areEqual(savepoint, recv.savepoint)) isEquals = false;
        if (!EqualsUtil.areEqual(usepoint, recv.usepoint)) isEquals = false;
        if (!EqualsUtil.areEqual(dealtype, recv.dealtype)) isEquals = false;
        if (!EqualsUtil.areEqual(subcode, recv.subcode)) isEquals = false;
        if (!EqualsUtil.areEqual(submemo, recv.submemo)) isEquals = false;
        if (!EqualsUtil.areEqual(card_code, recv.card_code)) isEquals = false;
        if (!EqualsUtil.areEqual(bankbook_code, recv.bankbook_code)) isEquals = false;
        if (!EqualsUtil.areEqual(bigo, recv.bigo)) isEquals = false;


        return isEquals;
    }

    /**
     * Hashes the int and String fields compared by equals. The double fields are left out so the
     * result stays consistent with however EqualsUtil compares doubles.
     */
    @Override
    public int hashCode() {
        // Starts from nidx and folds in each later field as 31 * result + h, with a null String
        // contributing 0. For example, nidx 2 and a null dealidx give 31 * 2 + 0 = 62 before
        // dealdate is added; overflow simply wraps.
        int result = nidx;
        result = 31 * result + (dealidx != null ? dealidx.hashCode() : 0);
        result = 31 * result + (dealdate != null ? dealdate.hashCode() : 0);
        result = 31 * result + (ccode != null ? ccode.hashCode() : 0);
        result = 31 * result + dealtype;
        result = 31 * result + (subcode != null ? subcode.hashCode() : 0);
        result = 31 * result + (submemo != null ? submemo.hashCode() : 0);
        result = 31 * result + card_code;
        result = 31 * result + bankbook_code;
        result = 31 * result + (bigo != null ? bigo.hashCode() : 0);
        return result;
    }

}
