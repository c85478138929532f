/*
 * Shows receipt or payment entries as rows of type name, memo, amount, discount and remark.
 * RecvListItem holds one entry and resolves its type name from the type code when it is built. The
 * adapter reads the caller's ArrayList directly and formats money through MyApp.getWonFormat. Rows
 * are recycled with a ViewHolder kept in the view tag.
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
import co.briberix.pockets.biz.BizCodes;

import java.util.ArrayList;

/**
 * Receipts (sale) or payments (buy) of one day and customer (RecvListAct).
 */
public class RecvListAdt extends BaseAdapter {
    private LayoutInflater mInflater;
    private int mLayoutID;
    private ArrayList<RecvListItem> mArrList;
    /**
     * Used only to format amount and discount in getView.
     */
    private MyApp myapp;

    private class ViewHolder {
        TextView txtType;
        TextView txtSubMemo;
        TextView txtAmount;
        TextView txtDc;
        TextView txtBigo;
    }

    /**
     * Non-static inner class, so each item keeps a reference to an adapter instance and must be
     * created through one.
     */
    public class RecvListItem implements Cloneable {
        public int nidx;
        public int typeCode;        // dealtype
        public String typeName;
        public String subcode;
        public double amount;
        public double dc;
        public double fee;
        public double total;
        public String dealListNo;   // dealidx
        public String bigo;
        public double savepoint;
        public double usepoint;
        public String submemo;

        public RecvListItem(int nidx, int dealtype, String subcode, double amount, double dc, double fee,
                            double total, String dealidx, String bigo, double savepoint, double usepoint,
                            String submemo) {
            this.nidx = nidx;
            this.typeCode = dealtype;
            // typeName is fixed at construction, so changing typeCode later does not update the
            // shown name.
            this.typeName = BizCodes.getNameRecvType(dealtype);
            this.subcode = subcode;
            this.amount = amount;
            this.dc = dc;
            this.fee = fee;
            this.total = total;
            this.dealListNo = dealidx;
            this.bigo = bigo;
            this.savepoint = savepoint;
            this.usepoint = usepoint;
            this.submemo = submemo;
        }

        /**
         * Shallow copy: the fields are primitives and strings, so assigning new values on the copy
         * leaves the original unchanged. The copy shares the same enclosing adapter. The catch
         * cannot run because the class implements Cloneable.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public RecvListAdt(Context context, int layoutID, ArrayList<RecvListItem> arrList, MyApp app) {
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
            // A new row is inflated and its five text views looked up once; recycled rows take the
            // holder from the tag.
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
            holder.txtType = (TextView) convertView.findViewById(R.id.item_recv_type);
            holder.txtSubMemo = (TextView) convertView.findViewById(R.id.item_recv_submemo);
            holder.txtAmount = (TextView) convertView.findViewById(R.id.item_recv_amount);
            holder.txtDc = (TextView) convertView.findViewById(R.id.item_recv_dc);
            holder.txtBigo = (TextView) convertView.findViewById(R.id.item_recv_bigo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecvListItem item = mArrList.get(position);
        holder.txtType.setText(item.typeName);
        holder.txtSubMemo.setText(item.submemo);
        // Only amount and dc are shown; fee, total and the point fields are carried but not
        // displayed.
        holder.txtAmount.setText(myapp.getWonFormat(item.amount));
        holder.txtDc.setText(myapp.getWonFormat(item.dc));
        holder.txtBigo.setText(item.bigo);
        return convertView;
    }
}
