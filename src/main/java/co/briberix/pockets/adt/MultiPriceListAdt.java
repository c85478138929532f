/*
 * Shows MultiPriceListItem rows in a list view. It inflates the given layout only when no recycled
 * view is passed, and on every call it looks up the three text views and fills them with the
 * sequence, the applied price and the remark text.
 */
package co.briberix.pockets.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.pockets.R;

import java.util.List;

public class MultiPriceListAdt extends BaseAdapter {

	private Context         mContext;
	private LayoutInflater  mInflater;
	
	private List<MultiPriceListItem> mList;
	private int mResource;

	
	public MultiPriceListAdt( Context aContext, int aResource, List<MultiPriceListItem> aList ) {
		this.mContext   = aContext;
		this.mResource  = aResource;
		this.mList      = aList;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		if( convertView == null ) {
			// The inflater is fetched only when a new row has to be inflated, and the layout is
			// inflated with no parent.
			mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = mInflater.inflate( mResource, null);
		}
		
		MultiPriceListItem item = mList.get( position );
		// For a null entry the row's text views are not touched, so they keep whatever text they
		// had before.
		if( item != null ) {
			TextView itemSeq = (TextView)convertView.findViewById( R.id.txt_item_seq );
			TextView itemApplyPrice = (TextView)convertView.findViewById( R.id.txt_item_apply_price );
			TextView itemBigo = (TextView)convertView.findViewById( R.id.txt_item_bigo );
			
			// The sequence gets a trailing dot, so a seq of 3 shows as "3.".
			itemSeq.setText( String.valueOf(item.getSeq()) + "." );
			// The applied price uses the plain double form, so 1200 shows as "1200.0".
			itemApplyPrice.setText( String.valueOf( item.getApplyPrice() ) );
			itemBigo.setText( item.getBigo() );
		}
		
		return convertView;
	}

}
