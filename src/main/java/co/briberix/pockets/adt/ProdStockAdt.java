/*
 * Binds a list of storehouse stock entries to rows showing a storehouse name and a quantity. The
 * caller's list is read directly, so its size and order drive the rows. Row views are recycled
 * through a ViewHolder stored as the view's tag.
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

/**
 * Stock of one product per storehouse (ProdStockAct).
 */
public class ProdStockAdt extends BaseAdapter {
    private LayoutInflater mInflater;
    private int mLayoutID;
    private List<ProdStockItem> mList;

    private class ViewHolder {
        TextView txtName;
        TextView txtQnt;
    }

    public ProdStockAdt(Context context, int layoutID, List<ProdStockItem> list) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutID = layoutID;
        mList = list;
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
        // The position serves as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two text views looked up once; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.item_storehouse_name);
            holder.txtQnt = (TextView) convertView.findViewById(R.id.item_qnt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProdStockItem item = mList.get(position);
        holder.txtName.setText(item.storehouseName);
        // qnt is a String, so it is shown exactly as received, with no number formatting.
        holder.txtQnt.setText(item.qnt);
        return convertView;
    }
}
