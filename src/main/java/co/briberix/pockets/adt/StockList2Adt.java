/*
 * Backs a ListView with a caller-owned list of ledger rows, one StockList2Item per row, and reuses
 * inflated row views through a ViewHolder kept in each view's tag. getView copies the date and
 * note text as they are and passes the in, out and running quantities through MyApp.getQntFormat.
 * The adapter keeps the caller's list rather than a copy, so changes to that list show only after
 * notifyDataSetChanged. The type, price and remAmt fields are carried on each item but never read
 * here.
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
 * Stock ledger of one product (StockList2Act): the carried-over row, then one row per movement
 * with the running stock.
 */
public class StockList2Adt extends BaseAdapter {
    private LayoutInflater mInflater;
    private int mLayoutID;
    /**
     * Read on every getCount and getView call, so its current size bounds the positions the
     * ListView may ask for.
     */
    private ArrayList<StockList2Item> mArrList;
    private MyApp myapp;

    /**
     * Caches the five TextViews of one inflated row so that binding a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        TextView txtDate;
        TextView txtBigo;
        TextView txtInQnt;
        TextView txtOutQnt;
        TextView txtCurQnt;
    }

    /**
     * Inner, not static, so an item can only be built through an adapter instance, for example
     * adapter.new StockList2Item(...).
     */
    public class StockList2Item {
        // -1 carried over; in: 0 buy, 1 move in, 2 adjust up; out: 4 sale, 5 move out, 6 adjust down
        public int type;
        public String dealDate;
        public double inQnt;
        public double outQnt;
        /**
         * Taken as given; nothing here derives it from inQnt and outQnt or from the row above.
         */
        public double curQnt;
        public double price;
        public double remAmt;
        public String bigo;

        public StockList2Item(int type, String dealDate, double inQnt, double outQnt, double curQnt,
                              double price, double remAmt, String bigo) {
            this.type = type;
            this.dealDate = dealDate;
            this.inQnt = inQnt;
            this.outQnt = outQnt;
            this.curQnt = curQnt;
            this.price = price;
            this.remAmt = remAmt;
            this.bigo = bigo;
        }
    }

    public StockList2Adt(Context context, int layoutID, ArrayList<StockList2Item> arrList, MyApp app) {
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
        // The position doubles as the id, so ids change whenever rows are inserted or removed
        // above a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing false for attachToRoot applies the parent's layout params without adding the
            // row, which the ListView adds itself.
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
            holder.txtDate = (TextView) convertView.findViewById(R.id.item_stock_date);
            holder.txtBigo = (TextView) convertView.findViewById(R.id.item_stock_bigo);
            holder.txtInQnt = (TextView) convertView.findViewById(R.id.item_stock_inqnt);
            holder.txtOutQnt = (TextView) convertView.findViewById(R.id.item_stock_outqnt);
            holder.txtCurQnt = (TextView) convertView.findViewById(R.id.item_stock_curqnt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call because a recycled view still shows the values of
        // the row it last held.
        StockList2Item item = mArrList.get(position);
        holder.txtDate.setText(item.dealDate);
        holder.txtBigo.setText(item.bigo);
        holder.txtInQnt.setText(myapp.getQntFormat(item.inQnt));
        holder.txtOutQnt.setText(myapp.getQntFormat(item.outQnt));
        holder.txtCurQnt.setText(myapp.getQntFormat(item.curQnt));
        return convertView;
    }
}
