/*
 * Carries an order header (order number, supply date as a string and customer code) between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor share one field
 * order (int, string, string) that must stay aligned. clone makes a shallow copy, and equals
 * requires all three fields to match through EqualsUtil.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblOrdM implements Parcelable, Cloneable {
    public int ordno;           //전표번호
    public String dealdate;     //공급일자
    public String ccode;        //거래처코드

    public TblOrdM(){
    }

    /**
     * A null date or code written out by writeToParcel comes back here as null, because Parcel
     * string writing preserves null.
     */
    public TblOrdM(Parcel in) {
        this.ordno = in.readInt();
        this.dealdate = in.readString();
        this.ccode = in.readString();
    }

    public static final Creator<TblOrdM> CREATOR = new Creator<TblOrdM>() {
        public TblOrdM createFromParcel(Parcel in) {
            return new TblOrdM(in);
        }
        public TblOrdM[] newArray(int size) {
            return new TblOrdM[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(ordno);
        dest.writeString(dealdate);
        dest.writeString(ccode);
    }

    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Null is returned only if super.clone throws, and the Cloneable declaration prevents that
        // while it stays in place.
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TblOrdM)) return false;

        final TblOrdM p = (TblOrdM)o;
        return  !(!EqualsUtil.areEqual(ordno, p.ordno) ||
                !EqualsUtil.areEqual(dealdate, p.dealdate) ||
                !EqualsUtil.areEqual(ccode, p.ccode));
    }
}
