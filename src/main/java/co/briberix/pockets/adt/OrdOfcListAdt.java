/*
 * Lists orders in a ListView, one OrdOfcListItem per row. Each row shows the order date, state
 * text, delivery date, line count and a won-formatted total. Rows are inflated once and then
 * recycled, with their TextViews cached in a ViewHolder set as the view's tag. Items come from the
 * caller's list, read by reference on every getCount and getView call, so changes need
 * notifyDataSetChanged.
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

public class OrdOfcListAdt extends BaseAdapter {
	private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OrdOfcListItem> mArrList;
    private int mLayoutID;
    private MyApp myapp;
    
    public OrdOfcListAdt(Context context, int iLayoutID, ArrayList<OrdOfcListItem> srcArr, MyApp myapp) {
		mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrList = srcArr;
        mLayoutID = iLayoutID;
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
		// The position is the ID, so IDs change when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
        if(convertView == null) {
        	convertView = mInflater.inflate(mLayoutID, parent, false);
        	holder = new ViewHolder();
 
        	holder.txtDate = (TextView) convertView.findViewById(R.id.item_ofc_ord_date);
        	holder.txtOrdState = (TextView) convertView.findViewById(R.id.item_ofc_ord_state);
        	holder.txtDeldate = (TextView) convertView.findViewById(R.id.item_ofc_del_date);
        	holder.txtSeqCount = (TextView) convertView.findViewById(R.id.item_ofc_seq_count);
        	holder.txtTot = (TextView) convertView.findViewById(R.id.item_ofc_total_amount);
 
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        OrdOfcListItem item = mArrList.get(position);
		// Dates are shown whole here, unlike the substring(5) cut in OrdList1Adt and OrdList2Adt.
		holder.txtDate.setText(item.ordDate);
		// The text form ordState_s is displayed; the numeric ordState_i stays on the item and is
		// not read by the adapter.
		holder.txtOrdState.setText(item.ordState_s);
		holder.txtDeldate.setText(item.delDate);
		// String.valueOf keeps setText from treating seqCount as a resource ID; for example, 3
		// shows "3".
		holder.txtSeqCount.setText(String.valueOf(item.seqCount));
		holder.txtTot.setText(myapp.getWonFormat(item.total));
        return convertView;
	}

	private class ViewHolder {
		TextView txtDate;
		TextView txtOrdState;
		TextView txtDeldate;
		TextView txtSeqCount;
		TextView txtTot;
    }
	
	/**
	 * This is a non-static inner class, so items are built through an OrdOfcListAdt instance.
	 */
	public class OrdOfcListItem {
		public int ordno;
		public String ordDate;
		public int ordState_i;
		public String ordState_s;
		public String delDate;
		public int seqCount;
		public double total;
		
		/**
		 * The argument named seq fills seqCount, the count shown in the row.
		 */
		public OrdOfcListItem(int no, String date, int state_i, String state_s, 
				String deldate, int seq, double tot) {
			this.ordno = 0;
			this.ordDate = null;
			this.ordState_i = 0;
			this.ordState_s = null;
			this.delDate = null;
			this.seqCount = 0;
			this.total = 0d;
			
			this.ordno = no;
			this.ordDate = date;
			this.ordState_i = state_i;
			this.ordState_s = state_s;
			this.delDate = deldate;
			this.seqCount = seq;
			this.total = tot;
		}
	}

}
