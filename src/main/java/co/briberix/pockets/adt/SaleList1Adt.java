/*
 * Backs an Android list of sale line rows. The caller's list of SaleList1Item is kept by
 * reference, not copied. For each row, getView inflates the given layout only when no recycled
 * view is offered, and caches the row's TextViews in a ViewHolder stored as the view's tag. It
 * then fills them from the item at that position, with prices, quantities and money amounts
 * formatted through the shared MyApp instance.
 */
package co.briberix.pockets.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;

import java.util.ArrayList;

public class SaleList1Adt extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private int mLayoutID;
	private ArrayList<SaleList1Item> mArrList = null;
	private MyApp myapp = null;

	/**
	 * Holds the row's TextView lookups, attached with setTag so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView txtDate = null;
		TextView txtPName = null;
		TextView txtCompAlias = null;
		TextView txtBCode = null;
		TextView txtPrice = null;
		TextView txtQnt = null;
		TextView txtTot = null;
		TextView txtDc = null;
	}

	/**
	 * Plain value record for one sale line; getView reads only the date, company alias, product
	 * name and norm, barcode, price, quantity, total and dc. It is a non-static inner class, so
	 * callers need an adapter instance to create one.
	 */
	public class SaleList1Item {
		public String code = null;
		public String dealDate = null;
		public String ccode = null;
		public String compAlias = null;
		public String ceoname = null;
		public String prodName = null;
		public String prodNorm = null;
		public String barCode = null;
		public double price = 0;
		public double qnt = 0;
		public double amt = 0;
		public double tax = 0;
		public double total = 0;
		public double dc = 0;

		public SaleList1Item(String code, String dealDate, String ccode, String compAlias, String ceoname, String prodName, String prodNorm, String barCode, double price, double qnt, double amt,
				double tax, double total, double dc) {
			this.code = code;
			this.dealDate = dealDate;
			this.ccode = ccode;
			this.compAlias = compAlias;
			this.ceoname = ceoname;
			this.prodName = prodName;
			this.prodNorm = prodNorm;
			this.barCode = barCode;
			this.price = price;
			this.qnt = qnt;
			this.amt = amt;
			this.tax = tax;
			this.total = total;
			this.dc = dc;
		}
	}

	/**
	 * The inflater is taken from the context here, so the context must be non-null before any row
	 * is built.
	 */
	public SaleList1Adt(Context context, int layoutID, ArrayList<SaleList1Item> arrList, MyApp myapp) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mArrList = arrList;
		this.mLayoutID = layoutID;
		this.myapp = myapp;
	}

	@Override
	public int getCount() {
		return mArrList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		View v = convertView;

		// No recycled view is offered, so a new row is built; attachToRoot is false so the
		// ListView attaches it itself.
		if (v == null) {
			v = mInflater.inflate(mLayoutID, parent, false);

			holder = new ViewHolder();

			holder.txtDate = (TextView) v.findViewById(R.id.item_sale_date);
			holder.txtPName = (TextView) v.findViewById(R.id.item_sale_pname);
			holder.txtCompAlias = (TextView) v.findViewById(R.id.item_sale_compalias);
			holder.txtBCode = (TextView) v.findViewById(R.id.item_sale_bcode);
			holder.txtPrice = (TextView) v.findViewById(R.id.item_sale_price);
			holder.txtQnt = (TextView) v.findViewById(R.id.item_sale_qnt);
			holder.txtTot = (TextView) v.findViewById(R.id.item_sale_total);
			holder.txtDc = (TextView) v.findViewById(R.id.item_sale_dc);

			v.setTag(holder);
		} else {
			// Views recycled by this adapter always carry the holder set in the branch above.
			holder = (ViewHolder) v.getTag();
		}

		SaleList1Item item = mArrList.get(position);

		// Drops the first five characters, so a value shaped like yyyy-MM-dd shows as MM-dd; a
		// null or shorter string throws here.
		holder.txtDate.setText(item.dealDate.substring(5));
		holder.txtCompAlias.setText(item.compAlias);
		// String concatenation turns a null name or norm into the text "null".
		holder.txtPName.setText(item.prodName + " " + item.prodNorm);
		holder.txtBCode.setText(item.barCode);
		holder.txtPrice.setText(myapp.getPriFormat(item.price));
		holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
		holder.txtTot.setText(myapp.getWonFormat(item.total));
		holder.txtDc.setText(myapp.getWonFormat(item.dc));
		return v;
	}
}
