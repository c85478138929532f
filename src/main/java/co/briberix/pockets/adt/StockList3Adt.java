/*
 * Backs a ListView with one StockList3Item per product, showing its code, name, spec and four
 * quantities formatted by MyApp.getQntFormat, and recycles row views through a ViewHolder tag.
 * Which code a row shows is fixed when its item is built, from the pcode_disp_type default
 * preference read through mSharePref. StockList3Item is an inner class whose constructor reads
 * that field, and the adapter constructor sets it as its last step. Items must therefore be built
 * through a fully constructed adapter, with the adapter created before any rows are made.
 */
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

/**
 * Stock movement per product for a period (StockList3Act): carried over, in, out, current.
 */
public class StockList3Adt extends BaseAdapter {
    private LayoutInflater mInflater;
    private int mLayoutID;
    /**
     * Held by reference and read on every getCount and getView call.
     */
    private ArrayList<StockList3Item> mArrList;
    private MyApp myapp;
    /**
     * Default preferences of the application context; only the StockList3Item constructor reads
     * them, and getView does not.
     */
    private SharedPreferences mSharePref;

    private class ViewHolder {
        TextView txtCode;
        TextView txtPName;
        TextView txtPNorm;
        TextView txtPreQnt;
        TextView txtInQnt;
        TextView txtOutQnt;
        TextView txtCurQnt;
    }

    /**
     * Being an inner class, it is built as adapter.new StockList3Item(...), so it shares the
     * adapter's preferences.
     */
    public class StockList3Item {
        public String prodCode;     // the code pcode_disp_type names
        public String prodName;
        public String prodNorm;
        public double preQnt;
        public double inQnt;
        public double outQnt;
        public double curQnt;

        public StockList3Item(String code1, String code2, String barcode, String name, String norm,
                              double preQnt, double inQnt, double outQnt, double curQnt) {
            // Example: "code2" shows code2 and "pce_bcode1" shows the barcode, while "code1", any
            // other value or a missing key falls back to code1. The choice is stored per item, so
            // a changed setting only affects items built after the change.
            String oCode = mSharePref.getString("pcode_disp_type", "code1");
            if (oCode.equals("code2"))
                this.prodCode = code2;
            else if (oCode.equals("pce_bcode1"))
                this.prodCode = barcode;
            else
                this.prodCode = code1;
            this.prodName = name;
            this.prodNorm = norm;
            this.preQnt = preQnt;
            this.inQnt = inQnt;
            this.outQnt = outQnt;
            this.curQnt = curQnt;
        }
    }

    public StockList3Adt(Context context, int layoutID, ArrayList<StockList3Item> arrList, MyApp app) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutID = layoutID;
        mArrList = arrList;
        myapp = app;
        // Set last, but before any item can exist, since items need this adapter instance in order
        // to be built.
        mSharePref = PreferenceManager.getDefaultSharedPreferences(myapp.getApplicationContext());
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
            // Passing false for attachToRoot applies the parent's layout params while leaving the
            // row for the ListView to add.
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
            holder.txtCode = (TextView) convertView.findViewById(R.id.item_prod_code);
            holder.txtPName = (TextView) convertView.findViewById(R.id.item_prod_name);
            holder.txtPNorm = (TextView) convertView.findViewById(R.id.item_prod_norm);
            holder.txtPreQnt = (TextView) convertView.findViewById(R.id.item_preqnt);
            holder.txtInQnt = (TextView) convertView.findViewById(R.id.item_inqnt);
            holder.txtOutQnt = (TextView) convertView.findViewById(R.id.item_outqnt);
            holder.txtCurQnt = (TextView) convertView.findViewById(R.id.item_curqnt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The code text is whichever code the item picked at construction; getView does not look
        // at the preference again.
        StockList3Item item = mArrList.get(position);
        holder.txtCode.setText(item.prodCode);
        holder.txtPName.setText(item.prodName);
        holder.txtPNorm.setText(item.prodNorm);
        holder.txtPreQnt.setText(myapp.getQntFormat(item.preQnt));
        holder.txtInQnt.setText(myapp.getQntFormat(item.inQnt));
        holder.txtOutQnt.setText(myapp.getQntFormat(item.outQnt));
        holder.txtCurQnt.setText(myapp.getQntFormat(item.curQnt));
        return convertView;
    }
}
