/*
 * Shows the lines of an estimate being edited: row number, product name with norm, barcode, price,
 * quantity and total. Name and norm are joined by BizRule.joinPNameNorm, and the numbers are
 * formatted by MyApp's price, quantity and won formatters. Rows reuse recycled views through a
 * ViewHolder stored as the view's tag. The caller's list is held directly, so edits to it show
 * once the list view is notified.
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
import co.briberix.pockets.biz.BizRule;

import java.util.ArrayList;

/**
 * 견적서 편집 화면 어댑터.
 * 
 */
public class EstimateEditAdt extends BaseAdapter {
	
	private Context mContext;
	private int mLayoutID;
	private LayoutInflater mInflater;
	private MyApp myapp;
	private ArrayList<EstimateEditItem> mArrList;
	
	public EstimateEditAdt(Context context, int layout, ArrayList<EstimateEditItem> arr, MyApp app) {
		
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arr;
		mLayoutID = layout;
		myapp = app;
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
		
		// Ids are positions, so they shift when lines are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);

			//화면이 처음으로 구성될때 각요소를 연결
			holder = new ViewHolder();
			holder.txtNo = (TextView) convertView.findViewById(R.id.item_seq);
			holder.txtPName = (TextView) convertView.findViewById(R.id.item_pname);
			holder.txtBCode = (TextView) convertView.findViewById(R.id.item_bcode);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.item_price);
			holder.txtQnt = (TextView) convertView.findViewById(R.id.item_qnt);
			holder.txtTot = (TextView) convertView.findViewById(R.id.item_total);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EstimateEditItem item = mArrList.get(position);

		// The shown number is the position plus one, so the first row reads 1; the item's own seq
		// field is not used here.
		holder.txtNo.setText(String.valueOf(position + 1));
		holder.txtPName.setText(BizRule.joinPNameNorm(item.prodName, item.prodNorm));
		holder.txtBCode.setText(item.barCode);
		holder.txtPrice.setText(myapp.getPriFormat(item.price));
		holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
		// total is shown as stored; it is not recomputed from price times qnt here.
		holder.txtTot.setText(myapp.getWonFormat(item.total));
		
		return convertView;
	}
	
	private class ViewHolder {
		
		TextView txtNo; // 순번
		TextView txtBCode; //바코드
		TextView txtPName;
		TextView txtPrice;
		TextView txtQnt;
		TextView txtTot;
		
	}
}
