/*
 * Holds one editable order line and lets it travel between Android components as a Parcelable. The
 * line carries its order number, sequence, product code, name and spec, barcode, unit price,
 * quantity, box and piece counts, supply amount, VAT, discount, total and remarks. writeToParcel
 * and the private Parcel constructor must handle fields in exactly the same order, and CREATOR is
 * what Android calls to rebuild an instance. calcTotal recomputes only total, from price and
 * quantity.
 */
package co.briberix.pockets.adt;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pockets.biz.BizRule;

public class OrdEditMainItem implements Parcelable {
	public int ordno;
	public int seq;
	public String pcode;
	public String prodName;
	public String prodNorm;
	public String barCode;
	public double price;
	public double qnt;
	public double box_qty;
	public double pce_qty;
	public double sup_amt;
	public double vat;
	public double total;
	public double dc;
	public String remarks;
	
	/**
	 * Parameter order differs from the field declarations: remarks comes before total, which is
	 * the last argument.
	 */
	public OrdEditMainItem(int ordno, int seq, String pcode, String prodName, String prodNorm, 
			String barCode, double price, double qnt, double box_qty, double pce_qty,
			double sup_amt, double vat, double dc, String remarks, double total) {
		this.ordno = 0;
		this.seq = 0;
		this.pcode = null;
		this.prodName = null;
		this.prodNorm = null;
		this.barCode = null;
		this.price = 0d;
		this.qnt = 0d;
		this.box_qty = 0d;
		this.pce_qty = 0d;
		this.sup_amt = 0d;
		this.vat = 0d;
		this.dc = 0d;
		this.total = 0d;
		
		this.ordno = ordno;
		this.seq = seq;
		this.pcode = pcode;
		this.prodName = prodName;
		this.prodNorm = prodNorm;
		this.barCode = barCode;
		this.price = price;
		this.qnt = qnt;
		this.box_qty = box_qty;
		this.pce_qty = pce_qty;
		this.sup_amt = sup_amt;
		this.vat = vat;
		this.dc = dc;
		this.remarks = remarks;
		this.total = total;
	}
	
	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordno);
		dest.writeInt(seq);
		dest.writeString(pcode);
		dest.writeString(prodName);
		dest.writeString(prodNorm);
		dest.writeString(barCode);
		dest.writeDouble(price);
		dest.writeDouble(qnt);
		// total is written right after qnt rather than in declaration order. The Parcel
		// constructor reads it at the same spot, so any change here must be mirrored there, or
		// every later double would land in the wrong field.
		dest.writeDouble(total);
		dest.writeDouble(box_qty);
		dest.writeDouble(pce_qty);
		dest.writeDouble(sup_amt);
		dest.writeDouble(vat);
		dest.writeDouble(dc);
		dest.writeString(remarks);
	}
	
	private OrdEditMainItem(Parcel parcel) {
		this.ordno = 0;
		this.seq = 0;
		this.pcode = null;
		this.prodName = null;
		this.prodNorm = null;
		this.barCode = null;
		this.price = 0d;
		this.qnt = 0d;
		this.box_qty = 0d;
		this.pce_qty = 0d;
		this.sup_amt = 0d;
		this.vat = 0d;
		this.dc = 0d;
		this.total = 0d;
		
		this.ordno = parcel.readInt();
		this.seq = parcel.readInt();
		this.pcode = parcel.readString();
		this.prodName = parcel.readString();
		this.prodNorm = parcel.readString();
		this.barCode = parcel.readString();
		this.price = parcel.readDouble();
		this.qnt = parcel.readDouble();
		// Reads follow writeToParcel's order exactly, including total right after qnt.
		this.total = parcel.readDouble();
		this.box_qty = parcel.readDouble();
		this.pce_qty = parcel.readDouble();
		this.sup_amt = parcel.readDouble();
		this.vat = parcel.readDouble();
		this.dc = parcel.readDouble();
		this.remarks = parcel.readString();
	}

	public static final Parcelable.Creator<OrdEditMainItem> CREATOR = new Parcelable.Creator<OrdEditMainItem>() {
		@Override
		public OrdEditMainItem createFromParcel(Parcel source) {
			return new OrdEditMainItem(source);
		}

		@Override
		public OrdEditMainItem[] newArray(int size) {
			return new OrdEditMainItem[size];
		}
	};
	

	public String getJoinPNameNorm() {
		// Uses the same BizRule join that OrdEditAdt applies when it draws a row.
		return BizRule.joinPNameNorm(this.prodName, this.prodNorm);
	}
	
	public void calcTotal() {
		// Only price times quantity is used, and sup_amt, vat and dc are neither read nor updated;
		// for example, price 1500 and qnt 3 give total 4500 whatever dc holds.
		this.total = this.price * this.qnt;
	}

	
}
