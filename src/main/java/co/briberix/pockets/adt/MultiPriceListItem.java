/*
 * Holds one multi-price entry: a sequence number, a price, a price type, remark text and an
 * applied price, each with a getter and a setter. The constructor fills every field through the
 * setters.
 */
package co.briberix.pockets.adt;

public class MultiPriceListItem {

	private String mBigo;
	private double mApplyPrice;
	private double mPrice;
	
	private int mSeq;
	
	/**
	 * Read through getmPriceType. The list adapter shown never displays it.
	 */
	private int mPriceType;


	public MultiPriceListItem(int seq, double price, int priceType, String bigo, double applyPrice ) {
		setSeq(seq);
		setPrice( price );
		setPriceType( priceType );
		setBigo( bigo );
		setApplyPrice( applyPrice );
	}

	public int getSeq() {
		return mSeq;
	}

	public void setSeq(int mSeq) {
		this.mSeq = mSeq;
	}

	public double getPrice() {
		return mPrice;
	}

	public void setPrice(double mPrice) {
		this.mPrice = mPrice;
	}

	public int getmPriceType() {
		return mPriceType;
	}

	public void setPriceType(int mPriceType) {
		this.mPriceType = mPriceType;
	}

	public String getBigo() {
		return this.mBigo;
	}

	public void setBigo(String mBigo) {
		this.mBigo = mBigo;
	}

	public double getApplyPrice() {
		return mApplyPrice;
	}

	public void setApplyPrice(double mApplyPrice) {
		this.mApplyPrice = mApplyPrice;
	}

}
