/*
 * Shows one row per customer with a name and four amounts: previous balance, sales, collections
 * and current balance. Each amount is a double turned into display text by MyApp.getWonFormat, so
 * the MyApp passed to the constructor must not be null by the time rows are drawn. Rows reuse
 * recycled views through a ViewHolder stored as the view's tag, and the caller's list is held
 * directly.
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

/**
 * 거래처 잔액 표시 어댑터.
 */
public class CustBaln1Adt extends BaseAdapter {

	public class CustBaln1Item {

		public String custCode = null;
		public String custAlias = null;
		public double preBaln = 0; // 이전잔액
		public double sumSale = 0; // 판매
		public double sumRecv = 0; // 수금
		public double curBaln = 0; // 현재잔액

		/**
		 * Values are stored as given; the adapter never computes curBaln from the other three
		 * amounts.
		 */
		public CustBaln1Item(String cd, String al, double pr, double sa,
				double re, double cu) {
			custCode = cd;
			custAlias = al;
			preBaln = pr;
			sumSale = sa;
			sumRecv = re;
			curBaln = cu;
		}
	}

	private Context mContext;
	private int mLayoutID;
	private LayoutInflater mInflater;
	private MyApp myapp;
	private ArrayList<CustBaln1Item> mArrList;

	public CustBaln1Adt(Context context, int layout,
			ArrayList<CustBaln1Item> arr, MyApp app) {

		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a new row is inflated without
		// attaching it to parent, since the list view adds it itself.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);

			// 화면이 처음으로 구성될때 각요소를 연결
			holder = new ViewHolder();
			holder.txtCName = (TextView) convertView
					.findViewById(R.id.item_cust_alias);
			holder.txtPreBaln = (TextView) convertView
					.findViewById(R.id.item_pre);
			holder.txtSumSale = (TextView) convertView
					.findViewById(R.id.item_sum_sale);
			holder.txtSumRecv = (TextView) convertView
					.findViewById(R.id.item_sum_recv);
			holder.txtCurBaln = (TextView) convertView
					.findViewById(R.id.item_curbaln);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CustBaln1Item item = mArrList.get(position);

		// Only the alias is shown; custCode is carried in the item but never drawn here.
		holder.txtCName.setText(item.custAlias);
		// All four amounts go through the same won formatter, so the columns share one number
		// style.
		holder.txtPreBaln.setText(myapp.getWonFormat(item.preBaln));
		holder.txtSumSale.setText(myapp.getWonFormat(item.sumSale));
		holder.txtSumRecv.setText(myapp.getWonFormat(item.sumRecv));
		holder.txtCurBaln.setText(myapp.getWonFormat(item.curBaln));

		return convertView;
	}

	private class ViewHolder {

		TextView txtCName; // 거래처 이름
		TextView txtPreBaln; // 이전 잔액
		TextView txtCurBaln; // 현재 잔액
		TextView txtSumSale; // 매출 합계
		TextView txtSumRecv; // 수금 합계

	}
}
