/*
 * Backs an Android list of opening-stock entries. Each row shows an entry code, two product codes,
 * the name and norm, and a base and a current quantity. The caller's list is used by reference.
 * Row views are reused through a tag-attached ViewHolder, and both quantities are formatted by
 * MyApp.getQntFormat.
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

public class StockBeginListAdt extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private int mLayoutID;
	private ArrayList<StockBeginListItem> mArrList = null;
	private MyApp myapp = null;

	/**
	 * Holds the seven row TextViews found once per inflated row.
	 */
	private class ViewHolder {
		TextView txtCode = null;
		TextView txtRpCode = null;
		TextView txtPcode = null;
		TextView txtPname = null;
		TextView txtPnorm = null;
		TextView txtBaseQty = null;
		TextView txtCurQty = null;
	}

	/**
	 * One product's stock entry, carrying a base quantity and a current quantity side by side.
	 */
	public class StockBeginListItem {
		public String code = null;
		public String rProdCode = null;
		public String prodCode = null;
		public String prodName = null;
		public String prodNorm = null;
		public double baseQty = 0;
		public double curQty = 0;

		public StockBeginListItem(String code, String rProdCode, String prodCode, String prodName, String prodNorm, double baseQty, double curQty) {
			this.code = code;
			this.rProdCode = rProdCode;
			this.prodCode = prodCode;
			this.prodName = prodName;
			this.prodNorm = prodNorm;
			this.baseQty = baseQty;
			this.curQty = curQty;
		}

	}

	public StockBeginListAdt(Context context, int layoutID, ArrayList<StockBeginListItem> arrList, MyApp myapp) {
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
			// Created only when the ListView offers no reusable row; otherwise the holder comes
			// from the tag.
			v = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtCode = (TextView) v.findViewById(R.id.item_code);
			// item_prod_code receives rProdCode and item_prod_code1 receives prodCode.
			holder.txtRpCode = (TextView) v.findViewById(R.id.item_prod_code);
			holder.txtPcode = (TextView) v.findViewById(R.id.item_prod_code1);
			holder.txtPname = (TextView) v.findViewById(R.id.item_prod_name);
			holder.txtPnorm = (TextView) v.findViewById(R.id.item_prod_norm);
			holder.txtBaseQty = (TextView) v.findViewById(R.id.item_base_qty);
			holder.txtCurQty = (TextView) v.findViewById(R.id.item_cur_qty);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Every field is rewritten on each call, so a recycled row never keeps text from its
		// previous item.
		StockBeginListItem item = mArrList.get(position);
		holder.txtCode.setText(item.code);
		holder.txtRpCode.setText(item.rProdCode);
		holder.txtPcode.setText(item.prodCode);
		holder.txtPname.setText(item.prodName);
		holder.txtPnorm.setText(item.prodNorm);
		// Quantities are doubles; getQntFormat controls how fractional parts appear.
		holder.txtBaseQty.setText(myapp.getQntFormat(item.baseQty));
		holder.txtCurQty.setText(myapp.getQntFormat(item.curQty));
		return v;
	}
}
