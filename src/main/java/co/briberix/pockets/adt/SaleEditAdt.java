/*
 * Displays slip lines as numbered rows with product name and spec, barcode, price, quantity and
 * total. Price, quantity and won amounts each go through their own MyApp formatter. Row views are
 * recycled with a ViewHolder kept in the tag.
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
 * Lines of the sale/buy slip. Holds the caller's list; edits show after notifyDataSetChanged.
 */
public class SaleEditAdt extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<SaleEditMainItem> mArrList;
    private int mLayoutID;
    /**
     * Supplies the price, quantity and won formatting for each row.
     */
    private MyApp myapp;

    public SaleEditAdt(Context context, int layoutID, ArrayList<SaleEditMainItem> arrList, MyApp myapp) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrList = arrList;
        mLayoutID = layoutID;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated views get their holder once; recycled views reuse it instead of looking the
        // text views up again.
        if (convertView == null) {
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

        SaleEditMainItem item = mArrList.get(position);
        // The number column is the position plus one, not item.seq, so rows renumber 1, 2, 3 after
        // a line is removed.
        holder.txtNo.setText(String.valueOf(position + 1));
        // The label comes from BizRule.joinPNameNorm, built from the item's current name and spec.
        holder.txtPName.setText(item.getJoinPNameNorm());
        holder.txtBCode.setText(item.barCode);
        holder.txtPrice.setText(myapp.getPriFormat(item.price));
        holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
        holder.txtTot.setText(myapp.getWonFormat(item.total));
        return convertView;
    }

    private class ViewHolder {
        TextView txtNo;
        TextView txtPName;
        TextView txtBCode;
        TextView txtPrice;
        TextView txtQnt;
        TextView txtTot;
    }
}
