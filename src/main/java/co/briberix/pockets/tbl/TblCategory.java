/*
 * Holds a product category's code and name and passes them through Parcel, reading and writing the
 * two strings in the same order.
 */
package co.briberix.pockets.tbl;

import android.os.Parcel;
import android.os.Parcelable;

public class TblCategory implements Parcelable {
    // 제품분류
    public String code;     // 분류코드
    public String name;     // 분류명

    public TblCategory() {
    }

    /**
     * Reads code then name, matching writeToParcel; changing one order without the other swaps the
     * two values.
     */
    public TblCategory(Parcel in) {
        code = in.readString();
        name = in.readString();
    }

    public static final Creator<TblCategory> CREATOR = new Creator<TblCategory>() {
        @Override
        public TblCategory createFromParcel(Parcel in) {
            return new TblCategory(in);
        }

        @Override
        public TblCategory[] newArray(int size) {
            return new TblCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }
}
