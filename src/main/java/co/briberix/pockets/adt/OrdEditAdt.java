/*
 * Feeds a ListView with order-edit rows. Each OrdEditMainItem in the caller's list becomes one row
 * showing its 1-based number, the product name joined with its spec, the barcode, and the price,
 * quantity and total formatted through MyApp. The list is held by reference and read on every
 * getCount and getView call, so a caller that changes it must call notifyDataSetChanged. A
 * ViewHolder stored as the row's tag means findViewById runs only when a row is first inflated.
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

public class OrdEditAdt extends BaseAdapter {
	private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OrdEditMainItem> mArrList;
    private int mLayoutID;
    private MyApp myapp;
    
	public OrdEditAdt(Context context, int iLayoutID, ArrayList<OrdEditMainItem> srcArr, MyApp myapp){
		mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrList = srcArr;
        mLayoutID = iLayoutID;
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
		// The row position doubles as the ID, so IDs shift when items are inserted or removed.
		return position;
	}

	// 각 항목 화면 표시
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
        if (convertView == null) {
        	// XML 리소스에 기술된 모양대로 진열 항목의 컨트롤 객체 생성하기
        	convertView = mInflater.inflate(mLayoutID, parent, false);
        	holder = new ViewHolder();
 
        	holder.txtNo = (TextView) convertView.findViewById(R.id.item_sale_no);
        	holder.txtPName = (TextView) convertView.findViewById(R.id.item_sale_pname);
        	holder.txtBCode = (TextView) convertView.findViewById(R.id.item_sale_bcode);
        	holder.txtPrice = (TextView) convertView.findViewById(R.id.item_sale_price);
        	holder.txtQnt = (TextView) convertView.findViewById(R.id.item_sale_qnt);
        	holder.txtTot = (TextView) convertView.findViewById(R.id.item_sale_total);
 
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // 진열 항목의 데이터와 컨트롤의 연결하기
        OrdEditMainItem item = mArrList.get(position);
		// String.valueOf is needed because setText with a bare int treats it as a string resource
		// ID; positions start at 0, so the first row shows "1".
		holder.txtNo.setText(String.valueOf(position+1));
		holder.txtPName.setText(BizRule.joinPNameNorm(item.prodName, item.prodNorm));
		holder.txtBCode.setText(item.barCode);
		holder.txtPrice.setText(myapp.getPriFormat(item.price));
		holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
		holder.txtTot.setText(myapp.getWonFormat(item.total));
        return convertView;
	}

	// 리스트뷰 내의 항목을 구성하는 컨트롤에 대한 객체 저장용
	private class ViewHolder {
		TextView txtNo;
		TextView txtPName;
		TextView txtBCode;
		TextView txtPrice;
		TextView txtQnt;
		TextView txtTot;
    }

}
