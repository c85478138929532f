/*
 * Backs a ListView of order lines, one OrdList1Item per row. Each row shows a shortened order
 * date, the product name and spec, the barcode, and the price, quantity and total. A flag set
 * through setAmtHide decides, as each row is inflated, whether the price and total views or their
 * _hide counterparts are visible. The ViewHolder kept in each row's tag means view lookups and
 * visibility setup happen once per inflated row. OrdList1Item is a non-static inner class, so new
 * items need an adapter instance, as in adapter.new OrdList1Item(...).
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

public class OrdList1Adt extends BaseAdapter {
	private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OrdList1Item> mArrList;
    private int mLayoutID;
    private MyApp myapp;
    /**
     * Read only inside getView, at the moment a row view is inflated.
     */
    private boolean m_isHide;
    
	public OrdList1Adt(Context context, int iLayoutID, ArrayList<OrdList1Item> srcArr, MyApp myapp) {
		mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrList = srcArr;
        mLayoutID = iLayoutID;
        this.myapp = myapp;
	}
	
	public boolean getAmtHide() {
		return m_isHide;
	}
	
	/**
	 * Rows already inflated keep the visibility they were given, and only rows created after this
	 * call follow the new value.
	 */
	public void setAmtHide(boolean isHide) {
		this.m_isHide = isHide;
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
		
        if (convertView == null) {
        	convertView = mInflater.inflate(mLayoutID, parent, false);
        	holder = new ViewHolder();
 
        	holder.txtDate = (TextView) convertView.findViewById(R.id.item_ord_date);
        	holder.txtPName = (TextView) convertView.findViewById(R.id.item_ord_pname);
        	holder.txtBCode = (TextView) convertView.findViewById(R.id.item_ord_bcode);
        	holder.txtPrice = (TextView) convertView.findViewById(R.id.item_ord_price);
        	holder.txtQnt = (TextView) convertView.findViewById(R.id.item_ord_qnt);
        	holder.txtTot = (TextView) convertView.findViewById(R.id.item_ord_total);
        	holder.txtPriceHide = (TextView) convertView.findViewById(R.id.item_ord_price_hide);
        	holder.txtTotHide = (TextView) convertView.findViewById(R.id.item_ord_total_hide);
        	
        	// When hiding, the _hide views become VISIBLE and the real price and total become
        	// GONE, and the else branch does the reverse. Each setVisibility call is guarded, so
        	// it runs only when the view is in the opposite state.
        	if(m_isHide) {
        		if(holder.txtPriceHide.getVisibility() == View.GONE) {
        			holder.txtPriceHide.setVisibility(View.VISIBLE);
        		}
        		if(holder.txtTotHide.getVisibility() == View.GONE) {
        			holder.txtTotHide.setVisibility(View.VISIBLE);
        		}
        		if(holder.txtPrice.getVisibility() == View.VISIBLE) {
        			holder.txtPrice.setVisibility(View.GONE);
        		}
        		if(holder.txtTot.getVisibility() == View.VISIBLE) {
        			holder.txtTot.setVisibility(View.GONE);
        		}
        	} else {
        		if(holder.txtPriceHide.getVisibility() == View.VISIBLE) {
        			holder.txtPriceHide.setVisibility(View.GONE);
        		}
        		if(holder.txtTotHide.getVisibility() == View.VISIBLE) {
        			holder.txtTotHide.setVisibility(View.GONE);
        		}
        		if(holder.txtPrice.getVisibility() == View.GONE) {
        			holder.txtPrice.setVisibility(View.VISIBLE);
        		}
        		if(holder.txtTot.getVisibility() == View.GONE) {
        			holder.txtTot.setVisibility(View.VISIBLE);
        		}
        	}
        	
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        OrdList1Item item = mArrList.get(position);
		// substring(5) drops the first five characters of ordDate; a null date or one shorter than
		// five characters throws.
		holder.txtDate.setText(item.ordDate.substring(5));
		// This is plain concatenation with a space, not the BizRule join used in OrdEditAdt, and a
		// null part appears as the text "null".
		holder.txtPName.setText(item.prodName+" "+item.prodNorm);
		holder.txtBCode.setText(item.barCode);
		// Price and total text is set even when those views are hidden; only their visibility
		// differs.
		holder.txtPrice.setText(myapp.getPriFormat(item.price));
		holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
		holder.txtTot.setText(myapp.getWonFormat(item.total));
        return convertView;
	}

	private class ViewHolder {
		TextView txtDate;
		TextView txtPName;
		TextView txtBCode;
		TextView txtPrice;
		TextView txtQnt;
		TextView txtTot;
		TextView txtPriceHide;
		TextView txtTotHide;
    }
	
	/**
	 * delDate and seq are stored on the item but not displayed by getView.
	 */
	public class OrdList1Item {
		public int ordno;
		public int seq;
		public String ordDate;
		public String delDate;
		public String prodName;
		public String prodNorm;
		public String barCode;
		public double price;
		public double qnt;
		public double total;
		
		/**
		 * The constructor takes deldate last, after tot, which differs from the field order.
		 */
		public OrdList1Item(int no, int seq, String date, String name, String norm, 
				String code, double pri, double qnt, double tot, String deldate) {
			this.ordno = 0;
			this.seq = 0;
			this.ordDate = null;
			this.delDate = null;
			this.prodName = null;
			this.prodNorm = null;
			this.barCode = null;
			this.price = 0d;
			this.qnt = 0d;
			this.total = 0d;
			
			this.ordno = no;
			this.seq = seq;
			this.ordDate = date;
			this.prodName = name;
			this.prodNorm = norm;
			this.barCode = code;
			this.price = pri;
			this.qnt = qnt;
			this.delDate = deldate;
			this.total = tot;
		}
	}

}
