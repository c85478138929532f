/*
 * Lists a customer's ledger lines (date, product, price, quantity and total), where rec marks the
 * kind of line. Ordinary lines (rec 0) use the layout's own text colour and show price and
 * quantity unless both are zero. Any other rec is drawn in blue with price and quantity blank. The
 * default colour is read once from the first row drawn and kept in mDefaultTextColor, so later
 * rows can be set back to it after a recycled view was coloured blue.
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
 * 거래처 잔액 표시 어댑터. 이전잔액 상태 목록을 표시.
 * 
 */
public class CustBaln2Adt extends BaseAdapter {

	public class CustBaln2Item {

		public int rec = 0; // 1=수금원장
		public String code = null;
		public String dealDate = null; // 거래일자
		public String prodName = null; // 상품명
		public String prodNorm = null;
		public String bigo = null; // 비고(PDA전송전표) 또는 전표번호
		public double price = 0; // 단가
		public double qnt = 0; // 수량.
		public double amt = 0; // 금액
		public double tax = 0; // 부가세
		public double total = 0; // 합계

		public CustBaln2Item(int rec, String code, String date, String name,
				String norm, String bigo, double d1, double d2, double d3,
				double d4, double d5) {
			this.rec = rec;
			this.code = code;
			dealDate = date;
			prodName = name;
			prodNorm = norm;
			this.bigo = bigo;
			price = d1;
			qnt = d2;
			amt = d3;
			tax = d4;
			total = d5;
		}
	}

	private Context mContext;
	private int mLayoutID;
	private LayoutInflater mInflater;
	private MyApp myapp;
	private ArrayList<CustBaln2Item> mArrList;
	/**
	 * -1 marks the colour as not yet read.
	 */
	private int mDefaultTextColor = -1; // TextView 의 기본 글자색

	public CustBaln2Adt(Context context, int layout,
			ArrayList<CustBaln2Item> arr, MyApp app) {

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
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);

			// 화면이 처음으로 구성될때 각요소를 연결
			holder = new ViewHolder();
			holder.txtDate = (TextView) convertView
					.findViewById(R.id.item_sale_date);
			holder.txtPName = (TextView) convertView
					.findViewById(R.id.item_sale_pname);
			holder.txtBCode = (TextView) convertView
					.findViewById(R.id.item_sale_bcode);
			holder.txtPrice = (TextView) convertView
					.findViewById(R.id.item_sale_price);
			holder.txtQnt = (TextView) convertView
					.findViewById(R.id.item_sale_qnt);
			holder.txtTot = (TextView) convertView
					.findViewById(R.id.item_sale_total);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CustBaln2Item item = mArrList.get(position);

		// Drops the first five characters of dealDate, so the value must be non-null and at least
		// five long; a ten-character value keeps only its last five.
		holder.txtDate.setText(item.dealDate.substring(5));
		// A null name or norm is joined as the text null, because Java string concatenation prints
		// null that way.
		holder.txtPName.setText(item.prodName + " " + item.prodNorm);
		holder.txtTot.setText(myapp.getWonFormat(item.total));
		int clr;

		// Read before any setTextColor call below, while the view still has its layout colour;
		// reading it after a blue row had been drawn could capture blue instead.
		if (mDefaultTextColor == -1) {
			// 최초 한번만 실행
			mDefaultTextColor = holder.txtDate.getTextColors()
					.getDefaultColor();
		}

		if (item.rec == 0) {
			clr = mDefaultTextColor;
			// Both zero means there is no price or quantity to show, so the cells are blanked
			// rather than printing zeros.
			if (item.price == 0 && item.qnt == 0) {
				holder.txtPrice.setText("");
				holder.txtQnt.setText("");
			} else {
				holder.txtPrice.setText(myapp.getPriFormat(item.price));
				holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
			}
		} else {
			// 수금원장은 Blue 색으로
			clr = 0xFF1E90FF;

			holder.txtPrice.setText(""); // 공백
			holder.txtQnt.setText(""); // 공백
		}

		// Colours are set on every call because a recycled row keeps the colour of the line it
		// last showed.
		holder.txtDate.setTextColor(clr);
		holder.txtPName.setTextColor(clr);
		holder.txtTot.setTextColor(clr);

		return convertView;
	}

	private class ViewHolder {

		TextView txtDate; // 거래일
		TextView txtPName;
		TextView txtBCode; // 바코드
		TextView txtPrice;
		TextView txtQnt;
		TextView txtTot;

	}
}
