/*
 * Backs an Android list of deposit or payment rows. Each row shows a date, company alias, payment
 * method, amount, discount and memo. Rows are inflated once and reused through a tag-attached
 * ViewHolder. getView maps the integer payType to a fixed label before filling the views, and
 * amounts are formatted by MyApp.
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

public class SaleList4Adt extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private int mLayoutID;
	private ArrayList<SaleList4Item> mArrList = null;
	private MyApp myapp = null;

	private class ViewHolder {
		TextView txtDate = null;
		TextView txtCompAlias = null;
		TextView txtPayType = null;
		TextView txtAmount = null;
		TextView txtDc = null;
		TextView txtMemo = null;
	}

	/**
	 * Payment record; fee, total, points, submemo, subcode, dealidx, code and ccode are carried
	 * for callers but not shown in the row.
	 */
	public class SaleList4Item {
		public int code = 0;
		public String ccode = null;
		public String dealDate = null;

		public String compAlias = null;
		public int payType = 0;
		public double amount = 0;
		public double dc = 0;
		public double fee = 0;
		public String memo = null;
		public double total = 0;
		public double savepoint = 0;
		public double usepoint = 0;
		public String submemo = null;
		public String subcode = null;
		public String dealidx = null;

		public SaleList4Item(int code, String dealDate, String ccode, String compAlias, int payType, double amount, double dc, double fee, String memo, double total, double savepoint,
				double usepoint, String submemo, String subcode, String dealidx) {
			this.code = code;
			this.ccode = ccode;
			this.dealDate = dealDate;
			this.compAlias = compAlias;
			this.payType = payType;
			this.amount = amount;
			this.dc = dc;
			this.fee = fee;
			this.memo = memo;
			this.total = total;
			this.savepoint = savepoint;
			this.usepoint = usepoint;
			this.submemo = submemo;
			this.subcode = subcode;
			this.dealidx = dealidx;
		}
	}

	public SaleList4Adt(Context context, int layoutID, ArrayList<SaleList4Item> arrList, MyApp myapp) {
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
			v = mInflater.inflate(mLayoutID, parent, false);

			holder = new ViewHolder();

			// These ids come from the item_deposit_* set, not the item_sale_* ids the sale
			// adapters use, so the layout passed in must define them.
			holder.txtDate = (TextView) v.findViewById(R.id.item_deposit_date);
			holder.txtCompAlias = (TextView) v.findViewById(R.id.item_deposit_compalias);
			holder.txtPayType = (TextView) v.findViewById(R.id.item_deposit_pay_type);
			holder.txtAmount = (TextView) v.findViewById(R.id.item_deposit_amount);
			holder.txtDc = (TextView) v.findViewById(R.id.item_deposit_dc);
			holder.txtMemo = (TextView) v.findViewById(R.id.item_deposit_memo);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		SaleList4Item item = mArrList.get(position);
		// Labels are chosen by payType: 0 cash, 1 card, 2 bankbook. Any other value leaves payStr
		// null, and that null is passed to setText unchanged.
		String payStr = null;
		switch (item.payType) {
		case 0:
			payStr = "현금";
			break;
		case 1:
			payStr = "카드";
			break;
		case 2:
			payStr = "통장";
			break;
		}
		
		// Strips the first five characters, e.g. yyyy-MM-dd becomes MM-dd; a null or too-short
		// date throws.
		holder.txtDate.setText(item.dealDate.substring(5));
		holder.txtCompAlias.setText(item.compAlias);
		holder.txtPayType.setText(payStr);
		// The amount goes through getPriFormat while the discount goes through getWonFormat.
		holder.txtAmount.setText(myapp.getPriFormat(item.amount));
		holder.txtDc.setText(myapp.getWonFormat(item.dc));
		holder.txtMemo.setText(item.memo);
		return v;
	}
}
