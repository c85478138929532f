/*
 * Shows customer search results, one row per CustFindItem with codes, name or alias,
 * representative, phone and person in charge. m_isCustNameView decides whether the full name or
 * the alias is visible. It starts false, so the alias shows until setCustNameView(true) is called
 * and the list is redrawn. Rows reuse recycled views through a ViewHolder stored as the view's
 * tag, and the caller's list is held directly. salestop and limitbaln are stored in each item and
 * reachable through getItem, but getView does not draw them.
 */
package co.briberix.pockets.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.pockets.R;

import java.util.ArrayList;

/**
 * 거래처 검색, 조회 어댑터.
 * 
 */
public class CustFindAdt extends BaseAdapter {

	/**
	 * Inner row record; a CustFindAdt instance is needed to construct one.
	 */
	public class CustFindItem {

		public String code = null; // 거래처코드
		public String code1 = null; // 조회코드
		public String custName = null; // 거래처명
		public String custAlias = null; // 거래처 약칭
		public String ceoName = null; // 대표자
		public String tel = null; // 전화번호
		public String charge = null; // 거래담당자
		public int salestop;
		public double limitbaln;
		
		/**
		 * Arguments are stored unchanged in the order given, with ti going to tel.
		 */
		public CustFindItem(String cd, String cd1, String name, String alis,
				String ceo, String ti, String charge, int salestop, double limitbaln) {
			code = cd;
			code1 = cd1;
			custName = name;
			custAlias = alis;
			ceoName = ceo;
			tel = ti;
			this.charge = charge;
			this.salestop = salestop;
			this.limitbaln = limitbaln;
		}
	}

	private Context mContext;
	private int mLayoutID;
	private LayoutInflater mInflater;
	private ArrayList<CustFindItem> mArrList;
	private boolean m_isCustNameView;
	
	public CustFindAdt(Context context, int layout,
			ArrayList<CustFindItem> arr) {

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
					.findViewById(R.id.item_code);
			holder.txtCode1 = (TextView) convertView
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

		CustFindItem item = mArrList.get(position);

		// Both code and code1 are written, each into its own view, so the layout needs both ids.
		holder.txtCode.setText(item.code);
		holder.txtCode1.setText(item.code1);
		holder.txtCName.setText(item.custName);
		holder.txtCAlias.setText(item.custAlias);
		holder.txtCeo.setText(item.ceoName);
		holder.txtTel.setText(item.tel);
		holder.txtCharge.setText(item.charge);

		// Both views get a visibility on every call, so a recycled row never keeps the setting of
		// an earlier pass; GONE also frees the hidden view's space.
		if (m_isCustNameView)
		{
			holder.txtCName.setVisibility(View.VISIBLE);
			holder.txtCAlias.setVisibility(View.GONE);
		} else {
			holder.txtCName.setVisibility(View.GONE);
			holder.txtCAlias.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Reports the current name-or-alias choice that getView reads.
	 */
	public boolean getCustNameView() {
		return m_isCustNameView;
	}
	/**세팅하면 notifyDataSetChanged() 를 호출해 줘야 적용됨.*/
	public void setCustNameView(boolean isCustNameView) {
		m_isCustNameView = isCustNameView;
	}
	
	private class ViewHolder {

		TextView txtCode; // 거래처코드
		TextView txtCode1; // 조회코드
		TextView txtCName; // 거래처이름
		TextView txtCAlias;// 거래처 약칭
		TextView txtCeo; // 대표자
		TextView txtTel; // 전화번호
		TextView txtCharge; // 거래담당자
	}
}
