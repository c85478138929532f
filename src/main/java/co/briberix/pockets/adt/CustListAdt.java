/*
 * Shows the customer list from CustListItem records, one row each with lookup code, name or alias,
 * representative, phone and person in charge. m_isCustNameView picks whether the full name or the
 * alias is visible and starts false, so the alias shows by default. The hidden flag colours the
 * name and alias: black for "0" and red for "1". Rows reuse recycled views through a ViewHolder
 * kept as the view's tag.
 */
package co.briberix.pockets.adt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.pockets.R;

import java.util.ArrayList;

/**
 * 거래처 조회 어댑터.
 * 
 */
public class CustListAdt extends BaseAdapter {

	private Context mContext;
	private int mLayoutID;
	private LayoutInflater mInflater;
	private ArrayList<CustListItem> mArrList;
	private boolean m_isCustNameView;
	
	public CustListAdt(Context context, int layout,
			ArrayList<CustListItem> arr) {

		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arr;
		mLayoutID = layout;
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

			// 화면이 처음으로 구성될때 각요소를 연결
			holder = new ViewHolder();
			holder.txtCode = (TextView) convertView
					.findViewById(R.id.item_cust_code);
			holder.txtCName = (TextView) convertView
					.findViewById(R.id.item_cust_name);
			holder.txtCAlias = (TextView) convertView
					.findViewById(R.id.item_cust_alias);
			holder.txtCeo = (TextView) convertView
					.findViewById(R.id.item_cust_ceo);
			holder.txtTel = (TextView) convertView
					.findViewById(R.id.item_cust_tel);
			holder.txtCharge = (TextView) convertView
					.findViewById(R.id.item_cust_charge);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CustListItem item = mArrList.get(position);

		// The visible code is custCode1; custCode is not drawn.
		holder.txtCode.setText(item.custCode1);
		holder.txtCName.setText(item.custName);
		holder.txtCAlias.setText(item.custAlias);
		holder.txtCeo.setText(item.ceoName);
		holder.txtTel.setText(item.tel);
		holder.txtCharge.setText(item.charge);
		
		// Visibility is set both ways on each call so that recycled rows follow the current
		// setting.
		if (m_isCustNameView)
		{
			holder.txtCName.setVisibility(View.VISIBLE);
			holder.txtCAlias.setVisibility(View.GONE);
		} else {
			holder.txtCName.setVisibility(View.GONE);
			holder.txtCAlias.setVisibility(View.VISIBLE);
		}
		
		
		// hidden must not be null here, or equals throws. A value other than "0" or "1" sets no
		// colour, so the row keeps whatever its view already had; on a recycled row that is the
		// colour of the previous customer.
		if (item.hidden.equals("0")){
			holder.txtCName.setTextColor(Color.BLACK);
			holder.txtCAlias.setTextColor(Color.BLACK);
		} else if (item.hidden.equals("1")) {
			holder.txtCName.setTextColor(Color.RED);
			holder.txtCAlias.setTextColor(Color.RED);
		}
		
		return convertView;
	}

	/**
	 * Returns the flag that getView reads.
	 */
	public boolean getCustNameView() {
		return m_isCustNameView;
	}
	/**세팅하면 notifyDataSetChanged() 를 호출해 줘야 적용됨.*/
	public void setCustNameView(boolean isCustNameView) {
		m_isCustNameView = isCustNameView;
	}
	
	private class ViewHolder {

		TextView txtCode; // 조회코드
		TextView txtCName; // 거래처이름
		TextView txtCAlias;// 거래처 약칭
		TextView txtCeo; // 대표자
		TextView txtTel; // 전화번호
		TextView txtCharge; // 거래담당자
		TextView txtHidden;
	}
}
