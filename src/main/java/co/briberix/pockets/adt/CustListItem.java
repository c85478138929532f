/*
 * Holds one customer's list fields as strings and can be written to and rebuilt from a Parcel, so
 * it can travel in an Intent or Bundle. writeToParcel and the private Parcel constructor handle
 * the eight fields in the same order, and CREATOR is how Android reaches that constructor.
 */
package co.briberix.pockets.adt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 거래처 목록 아이템
 */
public class CustListItem implements Parcelable {
	
	public String custCode = null;
	public String custCode1 = null;
	public String custName = null;
	public String custAlias = null;
	public String ceoName = null;
	public String tel = null;
	public String charge = null;
	/**
	 * CustListAdt draws "0" in black and "1" in red.
	 */
	public String hidden = null; // "1" 이면 사용안함

	public CustListItem(String cd, String cd1, String name, String alis,
			String ceo, String ti, String charge, String hidden) {
		custCode = cd;
		custCode1 = cd1;
		custName = name;
		custAlias = alis;
		ceoName = ceo;
		tel = ti;
		this.charge = charge;
		this.hidden = hidden;
	}
	
	/**
	 * Reads must follow writeToParcel's order exactly; swapping two lines would silently swap the
	 * two fields.
	 */
	private CustListItem(Parcel src) {
		custCode = src.readString();
		custCode1 = src.readString();
		custName = src.readString();
		custAlias = src.readString();
		ceoName = src.readString();
		tel = src.readString();
		charge = src.readString();
		hidden = src.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(custCode);
		dest.writeString(custCode1);
		dest.writeString(custName);
		dest.writeString(custAlias);
		dest.writeString(ceoName);
		dest.writeString(tel);
		dest.writeString(charge);
		dest.writeString(hidden);
	}

    public static final Creator<CustListItem> CREATOR = new Creator<CustListItem>() {
    
    	public CustListItem createFromParcel(Parcel src) {
            return new CustListItem(src);    // 이변수들을 Parcel 로 부터 읽는다.
        }

        public CustListItem[] newArray(int size) {
            return new CustListItem[size];
        }
    };
}
