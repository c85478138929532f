/*
 * Shows a list of options, each with an icon, a name and a description. The row layout is inflated
 * only when no recycled view is passed, and its three views are kept in a ViewHolder stored as the
 * view's tag.
 */
package co.briberix.pockets.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;

import java.util.ArrayList;

public class OptionDescAdt extends BaseAdapter {

	private Context mContext; //컨텍스트
	private LayoutInflater mInflater;
	private ArrayList<OptionDescItem> mArrList; //아이템을 담아둘 객체
	private int mLayoutID = 0; //레이아웃 리소스 아이디
	
	private MyApp myapp;
	
	//생성자
	public OptionDescAdt(Context c, int aLayoutID , ArrayList<OptionDescItem> aralist, MyApp myapp) {
		mContext = c;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = aralist;
		mLayoutID = aLayoutID;
		
		this.myapp = myapp;
	}
	
	@Override
	public int getCount() {
		return mArrList.size(); //총 데이터의 개수를 리턴.
	}

	@Override
	public Object getItem(int position) {
		return mArrList.get(position); //해당 position의 데이터 리턴.
	}

	@Override
	public long getItemId(int position) {
		//ID 값은 position값을 그대로 사용한다.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		
		// The layout is inflated against parent only for its layout parameters and is not
		// attached. Later calls with a recycled view read the holder back from the tag instead of
		// searching the views again.
		if(convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			
			viewholder = new ViewHolder();
			viewholder.Icon = (ImageView)convertView.findViewById(R.id.item_opt_icon);
			viewholder.txtOptName = (TextView)convertView.findViewById(R.id.item_opt_name);
			viewholder.txtOptDesc = (TextView)convertView.findViewById(R.id.item_opt_desc);
			
			convertView.setTag(viewholder);
		}
		else {
			viewholder = (ViewHolder)convertView.getTag();
		}
		
		// Icons is passed to setImageResource, so it must be a drawable resource id. The
		// description is shown after a "> " prefix, so "Auto save" appears as "> Auto save".
		OptionDescItem mData = mArrList.get(position);
		
		// 아이콘정보
		viewholder.Icon.setImageResource(mData.Icons);		
		// 옵션명
		viewholder.txtOptName.setText(mData.OptName);
 		// 옵션설명
 		viewholder.txtOptDesc.setText("> " + mData.OptDesc);

		return convertView;
	}
	
	private class ViewHolder {
		ImageView Icon;
		TextView txtOptName;
		TextView txtOptDesc;
	}
	
	//아이템 데이터 클래스
	public class OptionDescItem {
		
		/**
		 * Drawable resource id for the row icon, taken from the constructor's iconinfo.
		 */
		public int Icons;
		public String OptName = null;
		public String OptDesc = null;
		
		public OptionDescItem(int iconinfo, String optname, String optdesc) {

			this.Icons = iconinfo;
			this.OptName = optname;
			this.OptDesc = optdesc;
		}
	} 
}
