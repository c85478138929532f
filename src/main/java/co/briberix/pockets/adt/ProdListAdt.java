package co.briberix.pockets.adt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;

import java.util.ArrayList;

public class ProdListAdt extends BaseAdapter {

	private LayoutInflater		mInflater;
	private Context				mContext;
	private int					mLayoutID;

    private ArrayList<ProdListItem> mArrList;

    private MyApp	myapp;
    private SharedPreferences	mSharePref;
//---------------- ode클래스 에 정의된 필드를 차례로 화면에 출력하기 위한 ViewHolder 선언
	private class ViewHolder {
        TextView txtCode;       //코드
        TextView txtPName;       //상품명
        TextView txtPNorm;       //규격
        TextView txtSalePrice;       //판매가
    }

//---------------- Construction
//---- 그리기를 위해 사용할 레이아웃 정보와 Data Source 로 사용할 Data Array를 받는다.
	public ProdListAdt(Context context, int layout,
                       ArrayList<ProdListItem> aArr, MyApp app) {

        mContext   = context;
		mInflater  = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		mArrList   = aArr;	    // Data Array
		mLayoutID  = layout;	// listview_item layout ID
        myapp      = app;
        // Preferences are read from the application context, so the same default file is used
        // whichever screen creates this adapter.
        mSharePref = PreferenceManager.getDefaultSharedPreferences(myapp.getApplicationContext());
	}

//---------------- 필수 BaseAdapter 인터페이스 함수 -----------------------------//
// 리스트뷰 항목개수 반환
	@Override
	public int getCount() {
		return mArrList.size();
	}
// 해당 position의 항목 반환
	@Override
	public Object getItem(int position) {
		return mArrList.get(position);
	}
// ListView에 항목이 추가될 때 마다 호출되어 화면에 표시할 항목을 반환
// listviw_item layout에 컨트롤 연결
	@Override
	public View getView(int position, View v, ViewGroup parent) {

		// The holder is created only on inflation. Recycled rows reuse the one stored in their
		// tag, so the layout must contain all four ids.
		if (v == null) {
			v = mInflater.inflate(mLayoutID, parent, false);
			ViewHolder holder = new ViewHolder();

			//------------------ mLayoutID 리스트 아이템 레이아웃에서 컨트롤 찾아서 연결

            holder.txtCode = (TextView)v.findViewById(R.id.item_prod_code);
            holder.txtPName = (TextView)v.findViewById(R.id.item_prod_name);
            holder.txtPNorm = (TextView)v.findViewById(R.id.item_prod_norm);
            holder.txtSalePrice = (TextView)v.findViewById(R.id.item_prod_saleprice);

			v.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) v.getTag();

        ProdListItem item = mArrList.get(position);

        // This is read again on every bind, so a change in the preference shows on the next
        // redraw. Any value other than the three handled keys is shown as the code text itself.
        String oCode = mSharePref.getString("pcode_disp_type", "code1");
        String code = oCode;

        if( oCode.equals("code1") )
            code = item.prodCode1;
        else if( oCode.equals("code2") )
            code = item.prodCode2;
        else if( oCode.equals("pce_bcode1") )
            code = item.prodBCode;

        holder.txtCode.setText(code);
        holder.txtPName.setText(item.prodName);
        holder.txtPNorm.setText(item.prodNorm);
        // Only the sale price is shown; buyPrice is carried by the item but never displayed here.
        holder.txtSalePrice.setText(myapp.getPriFormat((item.salePrice)));

		return v;
	}

	public long getItemId(int position) { return position; }
}
