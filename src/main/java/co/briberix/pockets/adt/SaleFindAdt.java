/*
 * Lists a customer's earlier sale lines as rows of date, product code, name, spec, price, sold and
 * returned quantity, and total. SaleFindItem holds one line with all the codes and amounts given
 * to it, and the adapter reads the caller's ArrayList directly. The product code shown in each row
 * is chosen from the pcode_disp_type preference when the row is bound, so a changed setting shows
 * on the next redraw. Prices, quantities and won totals go through MyApp's formatters.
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
 * Past sale lines of a customer (SaleFindAct): date, product, price, sold and returned quantity.
 */
public class SaleFindAdt extends BaseAdapter {
    private LayoutInflater mInflater;
    private int mLayoutID;
    private ArrayList<SaleFindItem> mArrList;
    private MyApp myapp;
    /**
     * Default preferences of the application context, opened once in the constructor and read on
     * every getView.
     */
    private SharedPreferences mSharePref;

    private class ViewHolder {
        TextView txtDate;
        TextView txtPcode;
        TextView txtPName;
        TextView txtPNorm;
        TextView txtPrice;
        TextView txtQnt;
        TextView txtRQnt;
        TextView txtTot;
    }

    /**
     * Non-static inner class, so items are created through an adapter instance. Many of its fields
     * are carried but not shown by this adapter.
     */
    public class SaleFindItem {
        public String prodCode;     // product_m.code
        public String prodCode1;
        public String prodCode2;
        public String prodBCode;
        public String prodName;
        public String prodNorm;
        public String dealdate;
        public String sname;
        public int scode;
        public String dealnum;
        public double qnt;
        public double rqnt;         // returned so far
        public double boxqty;
        public double pceqty;
        public double sup_amt;
        public double vat;
        public double dc;
        public int tax_type;
        public double price;
        public double total;
        public String midx;
        public String seq;

        /**
         * Parameter names differ from field names in places: pbcode1 goes to prodBCode, retQty to
         * rqnt and boxQty to boxqty.
         */
        public SaleFindItem(String pcode, String pcode1, String pcode2, String pbcode1, String pname, String pnorm,
                            String dealdate, String sname, int scode, String dealnum, double qty, double retQty,
                            double boxQty, double pceQty, double supAmt, double vat, double dc, int taxType,
                            double price, double total, String midx, String seq) {
            this.prodCode = pcode;
            this.prodCode1 = pcode1;
            this.prodCode2 = pcode2;
            this.prodBCode = pbcode1;
            this.prodName = pname;
            this.prodNorm = pnorm;
            this.dealdate = dealdate;
            this.sname = sname;
            this.scode = scode;
            this.dealnum = dealnum;
            this.qnt = qty;
            this.rqnt = retQty;
            this.boxqty = boxQty;
            this.pceqty = pceQty;
            this.sup_amt = supAmt;
            this.vat = vat;
            this.dc = dc;
            this.tax_type = taxType;
            this.price = price;
            this.total = total;
            this.midx = midx;
            this.seq = seq;
        }
    }

    public SaleFindAdt(Context context, int layoutID, ArrayList<SaleFindItem> arrList, MyApp app) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutID = layoutID;
        mArrList = arrList;
        myapp = app;
        // Uses the application context from app, so app must not be null.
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
            // Inflated once per new row with all eight text views looked up; recycled rows reuse
            // the holder from the tag.
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
            holder.txtDate = (TextView) convertView.findViewById(R.id.item_sale_date);
            holder.txtPcode = (TextView) convertView.findViewById(R.id.item_prod_code);
            holder.txtPName = (TextView) convertView.findViewById(R.id.item_prod_name);
            holder.txtPNorm = (TextView) convertView.findViewById(R.id.item_prod_norm);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.item_sale_price);
            holder.txtQnt = (TextView) convertView.findViewById(R.id.item_sale_qnt);
            holder.txtRQnt = (TextView) convertView.findViewById(R.id.item_sale_rqnt);
            holder.txtTot = (TextView) convertView.findViewById(R.id.item_sale_total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SaleFindItem item = mArrList.get(position);

        // the code column follows pcode_disp_type, as in ProdFindAdt
        String oCode = mSharePref.getString("pcode_disp_type", "code1");
        // code1 is the default and also the fallback for any other value. Example: code2 shows
        // prodCode2, pce_bcode1 shows the barcode, and an unknown value such as code3 still shows
        // prodCode1.
        String code = item.prodCode1;
        if (oCode.equals("code2"))
            code = item.prodCode2;
        else if (oCode.equals("pce_bcode1"))
            code = item.prodBCode;

        holder.txtDate.setText(item.dealdate);
        holder.txtPcode.setText(code);
        holder.txtPName.setText(item.prodName);
        holder.txtPNorm.setText(item.prodNorm);
        holder.txtPrice.setText(myapp.getPriFormat(item.price));
        holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
        // The returned quantity sits beside the sold quantity, and both use getQntFormat; no
        // remaining quantity is computed here.
        holder.txtRQnt.setText(myapp.getQntFormat(item.rqnt));
        // The total is formatted as won, while the price above uses the separate price formatter.
        holder.txtTot.setText(myapp.getWonFormat(item.total));
        return convertView;
    }
}
