/*
 * Backs an Android list of per-user sale totals, one row per SaleList3Item. Each row shows the
 * user name with the user code in parentheses and the total formatted by MyApp.getWonFormat. Row
 * views are recycled through a ViewHolder stored as the view's tag.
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

public class SaleList3Adt extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private int mResource;
	private ArrayList<SaleList3Item> mList = null;
	private MyApp myapp = null;

	/**
	 * mOcode is stored but not read by this adapter.
	 */
	public class SaleList3Item {
		public String mUserCode = null;
		public String mUserName = null;
		public double mTotal = 0;
		public int mOcode = 0;

		public SaleList3Item(String userCode, String userName, double total, int ocode) {
			this.mUserCode = userCode;
			this.mUserName = userName;
			this.mTotal = total;
			this.mOcode = ocode;
		}
	}

	private class ViewHolder {
		TextView mTextViewUserName = null;
		TextView mTextViewTotal = null;
	}

	public SaleList3Adt(Context context, int resource, ArrayList<SaleList3Item> list, MyApp myapp) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = list;
		this.mResource = resource;
		this.myapp = myapp;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;

		if (view == null) {
			// Built only when no recycled view is offered; the holder tag set below lets later
			// reuses skip the lookups.
			view = mInflater.inflate(mResource, parent, false);

			holder = new ViewHolder();

			holder.mTextViewUserName = (TextView) view.findViewById(R.id.sale_list3_item_user);
			holder.mTextViewTotal = (TextView) view.findViewById(R.id.sale_list3_item_total);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Builds the label as name followed by code in parentheses, so name Lee with code U01
		// shows "Lee (U01)"; a null part appears as "null".
		holder.mTextViewUserName.setText(mList.get(position).mUserName + " (" + mList.get(position).mUserCode + ")");
		holder.mTextViewTotal.setText(myapp.getWonFormat(mList.get(position).mTotal));

		return view;
	}
}
