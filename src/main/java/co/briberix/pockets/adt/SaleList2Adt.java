/*
 * Backs an Android list of per-deal sale summaries, showing date, customer alias, total and summed
 * discount. It uses the same pattern as the other adapters: the caller's list is held by
 * reference, rows are inflated only when no recycled view is given, TextViews are cached in a
 * tag-attached ViewHolder, and money values are formatted through MyApp.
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

public class SaleList2Adt extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private int mLayoutID;
	private ArrayList<SaleList2Item> mArrList = null;
	private MyApp myapp = null;

	private class ViewHolder {
		TextView txtDate = null;
		TextView txtCName = null;
		TextView txtTot = null;
		TextView txtSumDc = null;
	}

	/**
	 * Summary record for one deal; deallistno, ccode and charge are carried for callers but never
	 * shown by getView. The constructor takes charge before sumDc, unlike the field order.
	 */
	public class SaleList2Item {
		public String dealDate = null;
		public String deallistno = null;
		public String ccode = null;
		public String custAlias = null;
		public double total = 0;
		public double sumDc = 0;
		public String charge = null;

		public SaleList2Item(String dealDate,String deallistno, String ccode, String custAlias, double total,String charge, double sumDc) {
			this.dealDate = dealDate;
			this.deallistno = deallistno;
			this.ccode = ccode;
			this.custAlias = custAlias;
			this.total = total;
			this.charge = charge;
			this.sumDc = sumDc;
		}
	}

	public SaleList2Adt(Context context, int layoutID, ArrayList<SaleList2Item> arrList, MyApp myapp) {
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

		// Inflates without attaching so the parent ListView controls placement; later calls reuse
		// this view and its holder.
		if (v == null) {
			v = mInflater.inflate(mLayoutID, parent, false);

			holder = new ViewHolder();

			holder.txtDate = (TextView) v.findViewById(R.id.item_sale_date);
			holder.txtCName = (TextView) v.findViewById(R.id.item_sale_cname);
			holder.txtTot = (TextView) v.findViewById(R.id.item_sale_total);
			holder.txtSumDc = (TextView) v.findViewById(R.id.item_sale_dc);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		SaleList2Item item = mArrList.get(position);
		
		// Removes the first five characters, e.g. yyyy-MM-dd becomes MM-dd; a null or shorter date
		// throws.
		holder.txtDate.setText(item.dealDate.substring(5));
		holder.txtCName.setText(item.custAlias);
		// Both the total and the summed discount use getWonFormat.
		holder.txtTot.setText(myapp.getWonFormat(item.total));
		holder.txtSumDc.setText(myapp.getWonFormat(item.sumDc));

		return v;
	}
}
