/*
 * Shows order summaries in a ListView. Each OrdList2Item row gives the shortened order date, the
 * customer alias, the bigo text and a total formatted by MyApp. The adapter reads the caller's
 * list directly, so changes to it need notifyDataSetChanged. A ViewHolder kept in the row's tag
 * lets recycled rows skip findViewById.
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

public class OrdList2Adt extends BaseAdapter {
	private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OrdList2Item> mArrList;
    private int mLayoutID;
    private MyApp myapp;
    
	public OrdList2Adt(Context context, int iLayoutID, ArrayList<OrdList2Item> srcArr, MyApp myapp) {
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
		// The position is the ID, so IDs are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
        if (convertView == null) {
        	// Inflating against parent without attaching lets the row take layout parameters from
        	// the ListView.
        	convertView = mInflater.inflate(mLayoutID, parent, false);
        	holder = new ViewHolder();
 
        	holder.txtDate = (TextView) convertView.findViewById(R.id.item_ord_date);
        	holder.txtCName = (TextView) convertView.findViewById(R.id.item_ord_cname);
        	holder.txtBigo = (TextView) convertView.findViewById(R.id.item_ord_bigo);
        	holder.txtTot = (TextView) convertView.findViewById(R.id.item_ord_total);

        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        OrdList2Item item = mArrList.get(position);
		// substring(5) keeps the date from its sixth character on; a null or shorter string
		// throws.
		holder.txtDate.setText(item.ordDate.substring(5));
		holder.txtCName.setText(item.custAlias);
		holder.txtBigo.setText(item.bigo);
		holder.txtTot.setText(myapp.getWonFormat(item.total));
        return convertView;
	}

	private class ViewHolder {
		TextView txtDate;
		TextView txtCName;
		TextView txtBigo;
		TextView txtTot;
    }
	
	/**
	 * This is a non-static inner class, so creating one needs an adapter instance. ordno and ccode
	 * are carried for the caller and are not shown by getView.
	 */
	public class OrdList2Item {
		public int ordno;
		public String ordDate;
		public String ccode;
		public String custAlias;
		public String bigo;
		public double total;
		
		public OrdList2Item(int no, String date, String ccode, String custAlias, String bigo, double tot) {
			this.ordno = 0;
			this.ordDate = null;
			this.ccode = null;
			this.custAlias = null;
			this.bigo = null;
			this.total = 0d;
			
			this.ordno = no;
			this.ordDate = date;
			this.ccode = ccode;
			this.custAlias = custAlias;
			this.bigo = bigo;
			this.total = tot;
		}
		
	}

}
