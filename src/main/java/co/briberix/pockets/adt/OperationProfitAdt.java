/*
 * Adapts operating-profit rows to a list view. Each row shows a trading-partner alias, a product
 * name, the quantity, purchase and sale figures, the profit and the profit rate from an
 * OperationProfitItem. A ViewHolder kept in the view's tag means the view lookups happen only once
 * per inflated row. Rows whose alias is the subtotal label get a yellow background on three layout
 * sections, and every other row is set back to white.
 */
package co.briberix.pockets.adt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;

import java.util.ArrayList;

public class OperationProfitAdt extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The adapter holds this list by reference, so the rows shown are whatever the list contains
	 * when getView runs.
	 */
	private ArrayList<OperationProfitItem> mArrList;
	private int mLayoutID = 0;
	
	private MyApp myapp;
	
	public OperationProfitAdt(Context c, int aLayoutID , ArrayList<OperationProfitItem> aralist, MyApp myapp) {
		mContext = c;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = aralist;
		mLayoutID = aLayoutID;
		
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
		
		// A new row is inflated against parent without being attached. Its nine text views and
		// three layout sections are looked up once and stored as the tag, which the else branch
		// reads back for recycled rows.
		if(convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			
			viewholder = new ViewHolder();
			viewholder.txtCompAlias = (TextView)convertView.findViewById(R.id.item_cust_alias);
			viewholder.txtPname = (TextView)convertView.findViewById(R.id.item_pname);
			viewholder.txtQnt = (TextView)convertView.findViewById(R.id.item_qnt);
			viewholder.txtUnicost = (TextView)convertView.findViewById(R.id.item_unitcost);
			viewholder.txtUnitcostsum = (TextView)convertView.findViewById(R.id.item_unitcostsum);
			viewholder.txtSaleprice = (TextView)convertView.findViewById(R.id.item_saleprice);
			viewholder.txtSalesum = (TextView)convertView.findViewById(R.id.item_salesum);
			viewholder.txtSaleprofit = (TextView)convertView.findViewById(R.id.item_saleprofit);
			viewholder.txtProfitrate = (TextView)convertView.findViewById(R.id.item_profitrate);
			
			viewholder.layoutSubTot1 = (LinearLayout)convertView.findViewById(R.id.layout_item1);
			viewholder.layoutSubTot2 = (LinearLayout)convertView.findViewById(R.id.layout_item2);
			viewholder.layoutSubTot3 = (LinearLayout)convertView.findViewById(R.id.layout_item3);
			
			convertView.setTag(viewholder);
		}
		else {
			viewholder = (ViewHolder)convertView.getTag();
		}
		
		// Numbers go through the MyApp formatters: qnt, salesum and saleprofit use getWonFormat,
		// and unitcostsum uses getPriFormat. The unitcost, saleprice and profitrate fields are
		// strings and are shown as given.
		OperationProfitItem mData = mArrList.get(position);
		
		// 거래처
		viewholder.txtCompAlias.setText(mData.compalias);
		// 품명
 		viewholder.txtPname.setText(mData.pname);
 		// 수량
 		viewholder.txtQnt.setText(myapp.getWonFormat(mData.qnt));
 		// 매입단가
 		viewholder.txtUnicost.setText(mData.unitcost);
 		// 매입액
 		viewholder.txtUnitcostsum.setText(myapp.getPriFormat(mData.unitcostsum));
 		// 매출단가
 		viewholder.txtSaleprice.setText(mData.saleprice);
 		// 매출액
 		viewholder.txtSalesum.setText(myapp.getWonFormat(mData.salesum));
 		// 매출이익
 		viewholder.txtSaleprofit.setText(myapp.getWonFormat(mData.saleprofit));
 		// 이익율
 		viewholder.txtProfitrate.setText(mData.profitrate);
 		
 		// A subtotal row is found by an exact match of the alias with the label "[소계]". Because
 		// equals is called on compalias, it must be non-null here.
 		if(mData.compalias.equals("[소계]")) {
 			viewholder.layoutSubTot1.setBackgroundColor(Color.YELLOW);
 			viewholder.layoutSubTot2.setBackgroundColor(Color.YELLOW);
 			viewholder.layoutSubTot3.setBackgroundColor(Color.YELLOW);
 		}
 		else {
 			// The white reset is needed because a recycled view may come from a subtotal row and
 			// would otherwise keep its yellow background.
 			viewholder.layoutSubTot1.setBackgroundColor(Color.WHITE);
 			viewholder.layoutSubTot2.setBackgroundColor(Color.WHITE);
 			viewholder.layoutSubTot3.setBackgroundColor(Color.WHITE);
 		}
 		
		return convertView;
	}
	
	private class ViewHolder {
		TextView txtCompAlias;
		TextView txtPname;
		TextView txtQnt;
		TextView txtUnicost;
		TextView txtUnitcostsum;
		TextView txtSaleprice;
		TextView txtSalesum;
		TextView txtSaleprofit;
		TextView txtProfitrate;
		
		/**
		 * These three layout sections are the parts of the row whose background colour marks a
		 * subtotal.
		 */
		LinearLayout layoutSubTot1;
		LinearLayout layoutSubTot2;
		LinearLayout layoutSubTot3;
	}	
	
	public class OperationProfitItem {

		public String compalias = null;
		public String pname = null;
		public double qnt = 0;
		public String unitcost = null;
		public double unitcostsum = 0;
		public String saleprice = null;
		public double salesum = 0;
		public double saleprofit = 0;
		public String profitrate = null;
		
		/**
		 * Stores the values exactly as given. Nothing here checks them or works out the profit or
		 * the rate from the other fields.
		 */
		public OperationProfitItem(String compalias, String pname, double qnt, String unitcost, 
				double unitcostsum, String saleprice, double salesum, double saleprofit,
				String profitrate) {

			this.compalias = compalias;
			this.pname = pname;
			this.qnt = qnt;
			this.unitcost = unitcost;
			this.unitcostsum = unitcostsum;
			this.saleprice = saleprice;
			this.salesum = salesum;
			this.saleprofit = saleprofit;
			this.profitrate = profitrate;
		}
	} 
}
