/*
 * Backs an Android list of current stock per product. Each item works out its whole-box count
 * once, in its constructor, from the current and per-box quantities. getView shows that count only
 * when it is nonzero, and keeps the real code view invisible. Rows are inflated once and recycled
 * through a ViewHolder stored as the view's tag.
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

public class StockList1Adt extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private int mLayoutID;
	private ArrayList<StockList1Item> mArrList = null;
	private MyApp myapp = null;

	private class ViewHolder {
		TextView txtCode = null;
		TextView txtPName = null;
		TextView txtPNorm = null;
		TextView txtCurQnt = null;
		TextView txtCurBoxQnt = null;
		TextView txtRealCode = null;
	}

	/**
	 * curBoxQnt is computed only in the constructor, so later changes to curQnt or packQnt do not
	 * update it.
	 */
	public class StockList1Item {
		public String prodCode = null;
		public String prodName = null;
		public String prodNorm = null;

		public double curQnt = 0;
		public double packQnt = 0;
		public double curBoxQnt = 0;
		public int realCode = 0;

		/**
		 * A packQnt cut to 0 leaves curBoxQnt at 0, which getView treats as no box count to show.
		 */
		public StockList1Item(String prodCode, String prodName, String prodNorm, double curQnt, double packQnt, int realCode) {
			this.prodCode = prodCode;
			this.prodName = prodName;
			this.prodNorm = prodNorm;
			this.curQnt = curQnt;
			this.packQnt = packQnt;
			this.realCode = realCode;

			// Both operands are cut to int before dividing, giving whole boxes: curQnt 25.7 and
			// packQnt 12 give 25 / 12 = 2. With packQnt below 1, curBoxQnt stays 0.
			if ((int) packQnt > 0)
				curBoxQnt = (int) curQnt / (int) packQnt;
		}

	}

	public StockList1Adt(Context context, int layoutID, ArrayList<StockList1Item> arrList, MyApp myapp) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Inflated only for a new row; the holder set as its tag serves every later reuse.
			v = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtCode = (TextView) v.findViewById(R.id.item_prod_code);
			holder.txtPName = (TextView) v.findViewById(R.id.item_prod_name);
			holder.txtPNorm = (TextView) v.findViewById(R.id.item_prod_norm);
			holder.txtCurQnt = (TextView) v.findViewById(R.id.item_curqnt);
			holder.txtCurBoxQnt = (TextView) v.findViewById(R.id.item_curboxqnt);
			holder.txtRealCode = (TextView) v.findViewById(R.id.item_prod_realcode);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		StockList1Item item = mArrList.get(position);

		holder.txtCode.setText(item.prodCode);
		holder.txtPName.setText(item.prodName);
		holder.txtPNorm.setText(item.prodNorm);
		holder.txtCurQnt.setText(myapp.getQntFormat(item.curQnt));
		// The real code's text is set even though the view is made invisible below.
		holder.txtRealCode.setText(String.valueOf(item.realCode));

		// Visibility is set on both branches because a recycled row may have been hidden for an
		// earlier item. GONE lets the hidden view take no space, and VISIBLE restores it when a
		// box count exists.
		if (item.curBoxQnt == 0) {
			holder.txtCurBoxQnt.setVisibility(View.GONE);
		} else {
			holder.txtCurBoxQnt.setText(myapp.getDecFormat(item.curBoxQnt));
			holder.txtCurBoxQnt.setVisibility(View.VISIBLE);
		}
		
		// INVISIBLE keeps the real code view's space in the layout while hiding its text.
		holder.txtRealCode.setVisibility(View.INVISIBLE);
		
		return v;
	}
}
