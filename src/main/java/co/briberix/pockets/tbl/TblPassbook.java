/*
 * Describes a bank account record (account code, customer code, bank code and name, account name,
 * opening balance as text, account number, holder, remarks and a hidden flag) held in public
 * fields and passed between Android components as a Parcelable. The parcel order is code, ocode,
 * bankcode, accName, acntnumber, accountholder, remarks, bankName, accBaseAmt, hidden. This
 * differs from the declaration order, and writeToParcel and the Parcel constructor must follow it
 * identically. clone is shallow, and equals compares the fields one by one through EqualsUtil.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblPassbook implements Parcelable, Cloneable {
    public String code;				//통장코드
    public String ocode;			//거래처코드
    public String bankcode;			//은행코드
    public String bankName;         //은행이름
    public String accName;			//통장명
    /**
     * Kept as a String, so any arithmetic on the opening balance needs parsing by the caller, and
     * a null or non-numeric value can reach it.
     */
    public String accBaseAmt;		//기초잔액
    public String acntnumber;		//계좌번호
    public String accountholder;	//예금주
    public String remarks;			//비고
    /**
     * An int rather than a boolean, so it is parceled with writeInt and compared as a number.
     */
    public int    hidden;			//숨김

    public TblPassbook() {
    }

    /**
     * Mirrors writeToParcel step for step; bankName and accBaseAmt come after remarks here, not in
     * declaration order.
     */
    public TblPassbook(Parcel in) {
        this.code = in.readString();
        this.ocode = in.readString();
        this.bankcode = in.readString();
        this.accName = in.readString();
        this.acntnumber = in.readString();
        this.accountholder = in.readString();
        this.remarks = in.readString();
        this.bankName = in.readString();
        this.accBaseAmt = in.readString();
        this.hidden = in.readInt();
    }

    public static final Creator<TblPassbook> CREATOR = new Creator<TblPassbook>() {
        public TblPassbook createFromParcel(Parcel in) {
            return new TblPassbook(in);
        }

        public TblPassbook[] newArray(int size) {
            return new TblPassbook[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(code);
        dest.writeString(ocode);
        dest.writeString(bankcode);
        dest.writeString(accName);
        dest.writeString(acntnumber);
        dest.writeString(accountholder);
        dest.writeString(remarks);
        dest.writeString(bankName);
        dest.writeString(accBaseAmt);
        dest.writeInt(hidden);
    }

    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TblPassbook)) return false;

        final TblPassbook p = (TblPassbook)o;
        // True only when each compared pair matches, because the whole OR of mismatches is
        // negated.
        return  !(!EqualsUtil.areEqual(code, p.code) ||
                !EqualsUtil.areEqual(ocode, p.ocode) ||
                !EqualsUtil.areEqual(bankcode, p.bankcode) ||
                !EqualsUtil.areEqual(accName, p.accName) ||
                !EqualsUtil.areEqual(acntnumber, p.acntnumber) ||
                !EqualsUtil.areEqual(remarks, p.remarks) ||
                !EqualsUtil.areEqual(accountholder, p.accountholder) ||
                !EqualsUtil.areEqual(bankName, p.bankName) ||
                !EqualsUtil.areEqual(accBaseAmt, p.accBaseAmt) ||
                !EqualsUtil.areEqual(hidden, p.hidden) ||
                !EqualsUtil.areEqual(remarks, p.remarks));
    }
}
