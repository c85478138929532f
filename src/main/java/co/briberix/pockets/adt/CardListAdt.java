/*
 * Binds a list of card rows to a list view, copying the six strings of each CardListItem into six
 * TextViews of a row inflated from the layout id passed in. getView inflates a row only when no
 * recycled view is given. It looks up the row's TextViews once into a ViewHolder kept as the
 * view's tag, and on later reuse reads that holder back, so the layout must hold every id it looks
 * up. The adapter keeps the caller's list itself rather than a copy, so edits to that list show
 * once the list view is told the data changed.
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
 * 카드 조회 어댑터.
 * 
 */
public class CardListAdt extends BaseAdapter {

	/**
	 * Plain row record; being a non-static inner class, it can only be created through an existing
	 * CardListAdt instance.
	 */
	public class CardListItem {

		public String code=null;			// 전표번호
		public String cardName=null;		// 카드사
		public String cardKind=null;		// 카드종류
		public String cardFee=null;			// 가맹점명
		public String cardNumber=null;		// 카드번호
		public String bigo=null;			// 거래구분

		/**
		 * Arguments map in order: pcd goes to cardKind, bcd to cardFee and bundle to cardNumber.
		 */
		public CardListItem(String cd, String name, String pcd, String bcd, String bundle, String bigo)
		{
			code = cd;
			cardName = name;
			cardKind = pcd;
			cardFee = bcd;
			cardNumber = bundle;
			this.bigo = bigo;
		}
	}
	
	private Context mContext;
	private int mLayoutID;
	private LayoutInflater mInflater;
	private MyApp myapp;
	private ArrayList<CardListItem> mArrList;

	public CardListAdt(Context context, int layout, ArrayList<CardListItem> arr,
			MyApp app) {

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

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);

			//화면이 처음으로 구성될때 각요소를 연결
			holder = new ViewHolder();
			holder.txtCode = (TextView) convertView.findViewById(R.id.item_code);
			holder.txtCardName = (TextView) convertView.findViewById(R.id.item_card_name);
			holder.txtCardKind = (TextView) convertView.findViewById(R.id.item_card_kind);
			holder.txtCardFee = (TextView) convertView.findViewById(R.id.item_card_fee);
			holder.txtCardNumber = (TextView) convertView.findViewById(R.id.item_card_number);
			holder.txtBigo = (TextView) convertView.findViewById(R.id.item_bigo);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CardListItem item = mArrList.get(position);

		holder.txtCode.setText(item.code);
		holder.txtCardName.setText(item.cardName);
		holder.txtCardKind.setText(item.cardKind);
		holder.txtCardFee.setText(item.cardFee);
		holder.txtCardNumber.setText(item.cardNumber);
		holder.txtBigo.setText(item.bigo);

		return convertView;
	}

	private class ViewHolder {
	
		TextView txtCode;
		TextView txtCardName;
		TextView txtCardKind;
		TextView txtCardFee;
		TextView txtCardNumber;
		TextView txtBigo;
	}
}
