/*
 * Holds one product's codes, name, spec, and sale and buy prices, and lets it travel in a Parcel
 * by writing six strings and then two doubles and reading them back in the same order.
 */
package co.briberix.pockets.adt;

import android.os.Parcel;
import android.os.Parcelable;

public class ProdListItem implements Parcelable {
    public String		prodCode = null;
    public String		prodCode1 = null;
    public String		prodCode2 = null;
    public String		prodBCode = null;
    public String 	    prodName = null;
    public String 	    prodNorm = null;
    public double       salePrice = 0;
    public double       buyPrice = 0;

    /**
     * Field order must match writeToParcel exactly: the six strings in declared order, then
     * salePrice and buyPrice. Reordering either side shifts every value after the change.
     */
    private ProdListItem( Parcel src ) {
        prodCode = src.readString();
        prodCode1 = src.readString();
        prodCode2 = src.readString();
        prodBCode = src.readString();
        prodName = src.readString();
        prodNorm = src.readString();
        salePrice = src.readDouble();
        buyPrice = src.readDouble();
    }

    /**
     * Values are stored as given; null strings are allowed, and Parcel.writeString writes them as
     * null.
     */
    public ProdListItem( String code, String pcode1, String pcode2, String pbcode1, String pname, String pnorm, double salePrice, double buyPrice ) {
        this.prodCode = code;
        this.prodCode1 = pcode1;
        this.prodCode2 = pcode2;
        this.prodBCode = pbcode1;
        this.prodName = pname;
        this.prodNorm = pnorm;
        this.salePrice = salePrice;
        this.buyPrice = buyPrice;
    }

    public static final Parcelable.Creator<ProdListItem> CREATOR =
            new Creator<ProdListItem>() {
                @Override
                public ProdListItem createFromParcel(Parcel in) {
                    return new ProdListItem(in);
                }

                @Override
                public ProdListItem[] newArray(int size) {
                    return new ProdListItem[size];
                }
            };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so the parcel carries no special
        // objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString( prodCode );
        dest.writeString( prodCode1 );
        dest.writeString( prodCode2 );
        dest.writeString( prodBCode );
        dest.writeString( prodName );
        dest.writeString( prodNorm );
        dest.writeDouble( salePrice );
        dest.writeDouble( buyPrice );
    }
}
