/*
 * Backs an Android list of special-price entries, each row showing an entry code, two product
 * codes, the product name and its price. The caller's list is used directly. Rows are inflated
 * once and then recycled through a ViewHolder kept as the view's tag, with the price formatted by
 * MyApp.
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

public class SpecialPriceMgtListAdt extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private int mLayoutID;
	private ArrayList<SpecialPriceMgtListItem> mArrList = null;
	private MyApp myapp = null;

	/**
	 * One special-price entry; rProdCode and prodCode are distinct codes shown in separate views.
	 */
	public class SpecialPriceMgtListItem {
		public String code = null;
		public String rProdCode = null;
		public String prodCode = null;
		public String prodName = null;
		public double price = 0;

		public SpecialPriceMgtListItem(String code, String rProdCode, String prodCode, String prodName, double price) {
			this.code = code;
			this.rProdCode = rProdCode;
			this.prodCode = prodCode;
			this.prodName = prodName;
			this.price = price;
		}

	}

	/**
	 * Caches lookups for the five row views so recycled rows avoid repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView txtCode = null;
		TextView txtRpCode = null;
		TextView txtPcode = null;
		TextView txtPname = null;
		TextView txtPrice = null;

	}

	public SpecialPriceMgtListAdt(Context context, int layoutID, ArrayList<SpecialPriceMgtListItem> arrList, MyApp myapp) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;

		if (v == null) {
			// Inflated without attaching to the parent; the ListView adds the returned view
			// itself.
			v = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtCode = (TextView) v.findViewById(R.id.item_code);
			holder.txtRpCode = (TextView) v.findViewById(R.id.item_prod_code);
			// item_prod_code shows rProdCode and item_prod_code1 shows prodCode; swapping these
			// ids swaps the displayed codes.
			holder.txtPcode = (TextView) v.findViewById(R.id.item_prod_code1);
			holder.txtPname = (TextView) v.findViewById(R.id.item_prod_name);
			holder.txtPrice = (TextView) v.findViewById(R.id.item_special_price);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The item is fetched after the holder is resolved so new and recycled rows are filled the
		// same way.
		SpecialPriceMgtListItem item = mArrList.get(position);

		holder.txtCode.setText(item.code);
		holder.txtRpCode.setText(item.rProdCode);
		holder.txtPcode.setText(item.prodCode);
		holder.txtPname.setText(item.prodName);
		// The price text comes from getQntFormat.
		holder.txtPrice.setText(myapp.getQntFormat(item.price));

		return v;
	}
}
