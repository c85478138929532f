/*
 * Shows each stock take line numbered from 1 with its joined name and spec and three quantities
 * formatted by MyApp.getQntFormat, and recycles row views through a ViewHolder tag. The difference
 * column shows diffQnt exactly as stored on the item; the adapter does not compute it from
 * curStock and qnt. Code that changes either quantity must update diffQnt as well. The list is
 * held by reference and read on every getCount and getView call.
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
 * Lines of the stock take slip: book stock, counted quantity, difference.
 */
public class StockTakeEditAdt extends BaseAdapter {
    private LayoutInflater mInflater;
    private int mLayoutID;
    private ArrayList<StockTakeEditMainItem> mArrList;
    private MyApp myapp;

    /**
     * Caches the row's five TextViews so a recycled view skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView txtNo;
        TextView txtPName;
        TextView txtCurStock;
        TextView txtQnt;
        TextView txtDiffQnt;
    }

    public StockTakeEditAdt(Context context, int layoutID, ArrayList<StockTakeEditMainItem> arrList, MyApp app) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutID = layoutID;
        mArrList = arrList;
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
            // Passing false for attachToRoot applies the parent's layout params and leaves adding
            // the row to the ListView.
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
            holder.txtNo = (TextView) convertView.findViewById(R.id.item_no);
            holder.txtPName = (TextView) convertView.findViewById(R.id.item_pname);
            holder.txtCurStock = (TextView) convertView.findViewById(R.id.item_curstock);
            holder.txtQnt = (TextView) convertView.findViewById(R.id.item_qnt);
            holder.txtDiffQnt = (TextView) convertView.findViewById(R.id.item_diffqnt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StockTakeEditMainItem item = mArrList.get(position);
        // The row number is derived from the position; the third row shows 3, and the rows
        // renumber after a removal once the adapter is notified.
        holder.txtNo.setText(String.valueOf(position + 1));
        holder.txtPName.setText(item.getJoinPNameNorm());
        holder.txtCurStock.setText(myapp.getQntFormat(item.curStock));
        holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
        // Shown exactly as stored, with no subtraction done here.
        holder.txtDiffQnt.setText(myapp.getQntFormat(item.diffQnt));
        return convertView;
    }
}
