package co.briberix.pockets.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.pockets.R;

import java.util.ArrayList;

//======================================== 사용자 정의 Adapter Class ===
public class ProdClsManageAdt extends BaseAdapter {

    private LayoutInflater          mInflater;
    private Context                 mContext;
    private int                     mLayoutID;

    private ArrayList<ProdClsManageItem> mArrList;

    /**
     * This flag is only stored and returned through the setter and getter below. getView never
     * reads it.
     */
    private boolean m_isCustNameView = false;

//---------------- ode클래스 에 정의된 필드를 차례로 화면에 출력하기 위한 ViewHolder 선언
    private class ViewHolder {
        TextView txtCode;
        TextView txtName;
    }

//---------------- Construction
//---- 그리기를 위해 사용할 레이아웃 정보와 Data Source 로 사용할 Data Array를 받는다.
    public ProdClsManageAdt(Context context, int alayout,
                            ArrayList<ProdClsManageItem> aArr) {

        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        mArrList = aArr;	    // Data Array

        mLayoutID = alayout;	    // listview_item layout ID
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
        // The holder is created only when a row is inflated, and recycled rows bring it back
        // through their tag. mLayoutID must therefore contain item_cls_code and item_cls_name.
        if (v == null) {
            v = mInflater.inflate(mLayoutID, parent, false);

            ViewHolder holder = new ViewHolder();

            //------------------ mLayoutID(alayoutID) 리스트 아이템 레이아웃에서 컨트롤 찾아서 연결

            holder.txtCode = (TextView)v.findViewById(R.id.item_cls_code);
            holder.txtName = (TextView)v.findViewById(R.id.item_cls_name);

            v.setTag(holder);
        }

        // This assumes convertView was created by this adapter. A view carrying a different tag
        // would fail this cast.
        ViewHolder holder = (ViewHolder) v.getTag();

        ProdClsManageItem item = mArrList.get(position);

        holder.txtCode.setText(item.code);
        holder.txtName.setText(item.name);

        return v;
    }

    /**
     * The position doubles as the id, so ids change whenever items are inserted or removed before
     * a row.
     */
    public long getItemId(int position) {
        return position;
    }

    public void setCustNameView( boolean isCustNameView ) {
        m_isCustNameView = isCustNameView;
    }

    public boolean getCustNameView() {
        return m_isCustNameView;
    }
}
