/*
 * Carries one card record, with fee and settlement day kept as strings, between Android components
 * through Parcel, and supports copying and value comparison. The Parcel constructor and
 * writeToParcel share one field order, and equals and hashCode use the same nine fields.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import co.briberix.pub.util.EqualsUtil;

public class TblCard implements Parcelable, Cloneable {
    public String code;         // 카드코드
    public String ocode;        // 패드번호
    public String biztype;      // 카드사구분
    public String cardnumber;   // 카드번호
    public String fee;          // 수수료
    public String setday;       // 결제일
    public String remarks;      // 비고
    public String name;         // 표시명
    public int hidden;          // 숨김

    public TblCard() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change together
     * or later values land in the wrong fields.
     */
    public TblCard(Parcel in) {
        code = in.readString();
        ocode = in.readString();
        biztype = in.readString();
        cardnumber = in.readString();
        fee = in.readString();
        setday = in.readString();
        remarks = in.readString();
        name = in.readString();
        hidden = in.readInt();
    }

    /**
     * Required by Parcelable so the framework can rebuild TblCard objects and arrays from a
     * Parcel.
     */
    public static final Creator<TblCard> CREATOR = new Creator<TblCard>() {
        @Override
        public TblCard createFromParcel(Parcel in) {
            return new TblCard(in);
        }

        @Override
        public TblCard[] newArray(int size) {
            return new TblCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(ocode);
        dest.writeString(biztype);
        dest.writeString(cardnumber);
        dest.writeString(fee);
        dest.writeString(setday);
        dest.writeString(remarks);
        dest.writeString(name);
        dest.writeInt(hidden);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Compares each field through EqualsUtil.areEqual and stops at the first mismatch; any
        // object that is not a TblCard, including null, is unequal.
        if (this == o) return true;
        if (!(o instanceof TblCard)) return false;

        TblCard tblCard = (TblCard) o;

        if (!EqualsUtil.areEqual(code, tblCard.code)) return false;
        if (!EqualsUtil.areEqual(ocode, tblCard.ocode)) return false;
        if (!EqualsUtil.areEqual(biztype, tblCard.biztype)) return false;
        if (!EqualsUtil.areEqual(cardnumber, tblCard.cardnumber)) return false;
        if (!EqualsUtil.areEqual(fee, tblCard.fee)) return false;
        if (!EqualsUtil.areEqual(remarks, tblCard.remarks)) return false;
        if (!EqualsUtil.areEqual(setday, tblCard.setday)) return false;
        if (!EqualsUtil.areEqual(name, tblCard.name)) return false;
        if (!EqualsUtil.areEqual(hidden, tblCard.hidden)) return false;
        return EqualsUtil.areEqual(remarks, tblCard.remarks);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, with hidden boxed into an Integer by the
        // array.
        return Arrays.hashCode(new Object[]{code, ocode, biztype, cardnumber, fee, remarks, setday, name, hidden});
    }
}
