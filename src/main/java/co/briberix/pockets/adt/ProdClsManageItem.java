/*
 * Holds a class code and name pair and lets it travel in a Parcel, for example inside an Intent or
 * Bundle, writing code then name and reading them back in that same order.
 */
package co.briberix.pockets.adt;

import android.os.Parcel;
import android.os.Parcelable;

public class ProdClsManageItem implements Parcelable {
    public String		code = null;
    public String 	    name = null;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other swaps the values.
     */
    private ProdClsManageItem(Parcel src) {
        code = src.readString();
        name = src.readString();
    }

    public ProdClsManageItem( String code, String name) {
        this.code = code;
        this.name = name;
    }

    public static final Parcelable.Creator<ProdClsManageItem> CREATOR =
            new Creator<ProdClsManageItem>() {
                @Override
                public ProdClsManageItem createFromParcel(Parcel in) {
                    return new ProdClsManageItem(in);
                }

                @Override
                public ProdClsManageItem[] newArray(int size) {
                    return new ProdClsManageItem[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString( code );
        dest.writeString( name );
    }
}
