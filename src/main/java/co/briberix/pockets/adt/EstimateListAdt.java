/*
 * Adapts a list of estimate rows to a list view. getView inflates the row layout only when no
 * recycled view is passed, keeps its six text views in a ViewHolder stored as the view's tag, and
 * fills them from the EstimateListItem at that position. Price, quantity and total text come from
 * the MyApp formatting helpers, and each item works out its own line total when it is built.
 */
package co.briberix.pockets.adt;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;

import java.util.ArrayList;

public class EstimateListAdt extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private int mLayoutID = 0;
	/**
	 * The adapter holds this list itself, not a copy, so the count and the rows follow whatever
	 * the list contains when the view asks for them.
	 */
	private ArrayList<EstimateListItem> mArrList;
	
	private MyApp myapp;
	
	public EstimateListAdt(Context context, int aLayoutID, ArrayList<EstimateListItem> arrList, MyApp myapp) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutID = aLayoutID;
		mArrList = arrList;
		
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
		ViewHolder viewholder;
		
		// A null convertView means there is no recycled row. The layout is inflated against parent
		// without being attached, and the text views are looked up once and kept in the tag, which
		// the else branch reads back for recycled rows.
		if(convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			
			viewholder = new ViewHolder();
			viewholder.txtDate = (TextView)convertView.findViewById(R.id.item_estimate_date);
			viewholder.txtPName = (TextView)convertView.findViewById(R.id.item_estimate_pname);
			viewholder.txtBCode = (TextView)convertView.findViewById(R.id.item_estimate_bcode);
			viewholder.txtPrice = (TextView)convertView.findViewById(R.id.item_estimate_price);
			viewholder.txtQnt = (TextView)convertView.findViewById(R.id.item_estimate_qnt);
			viewholder.txtTot = (TextView)convertView.findViewById(R.id.item_estimate_total);
			
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder)convertView.getTag();
		}
		
		// The date cell shows estiDate from index 5 onward, so estiDate must be non-null and at
		// least five characters long; a ten-character value shows its last five characters.
		EstimateListItem mData = mArrList.get(position);
		
		// 일자
		viewholder.txtDate.setText( mData.estiDate.substring(5));
		// 제품명
		String combinedName = mData.prodName;
		//제품이름과 규격을 결합한 문자열 만들기
		if (!TextUtils.isEmpty(mData.prodName)) {
			// The spec text is added only when a product name is present. A null or empty name is
			// shown as it is, and the spec is left out.
			combinedName = combinedName + " " + mData.prodNorm;
		}
		viewholder.txtPName.setText(combinedName);
		// 바코드
		viewholder.txtBCode.setText(mData.barCode);
		// 단가
		viewholder.txtPrice.setText(myapp.getPriFormat(mData.price));
		// 수량
		viewholder.txtQnt.setText(myapp.getQntFormat(mData.qnt));
		// 금액
		viewholder.txtTot.setText(myapp.getWonFormat(mData.total));
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView txtDate;
		TextView txtPName;
		TextView txtBCode;
		TextView txtPrice;
		TextView txtQnt;
		TextView txtTot;
	}	

	public class EstimateListItem {

		public String estiNo = null;
		public int seq = 0;
		public String estiDate = null;
		public String prodName = null;
		public String prodNorm = null;
		public String barCode = null;
        public double price = 0.0;
        public double qnt = 0.0;
        public double total = 0.0;
		
		public EstimateListItem(String estiNo, int seq ,String estiDate, String prodName, String prodNorm, String barCode,
				double price, double qnt) {

			this.estiNo = estiNo;
			this.seq = seq;
			this.estiDate = estiDate;
			this.prodName = prodName;
			this.prodNorm = prodNorm;
			this.barCode = barCode;
			this.price = price;
			this.qnt = qnt;
			// The line total is fixed when the item is built: a price of 1500.0 and a qnt of 3.0
			// give 4500.0. Changing price or qnt later does not update it.
			this.total =  price * qnt;
			
		}
	} 
}
