/*
 * Binds a list of TblProdChecking records to ListView rows, one row per record, showing a
 * product's name, expected, counted and error quantities, and whether the check agrees. getView
 * reuses or inflates the row layout. initListViewItem then looks up the row's widgets into adapter
 * fields, and setListViewItem fills them from the record at that position. The two must run in
 * that order, because the widget fields are shared across all rows and point only at the row being
 * bound. Quantities are formatted through the MyApp instance.
 */
package co.briberix.pockets.adt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;
import co.briberix.pockets.tbl.TblProdChecking;

import java.util.List;

//============================================ class ProdCheckingAdt

public class ProdCheckingAdt extends BaseAdapter {
//------------------------------------------- member variables

    private Context                 mContext;
    private LayoutInflater          mInflater;
    private int                     mResource;
    private List<TblProdChecking>   mList;
    private MyApp                   mMyApp;
    /**
     * When false, every row's selection checkbox is set to GONE, so it takes no space; its checked
     * state is still set from the record.
     */
    private boolean                 mIsShowSelected;

    /**
     * The widget fields below hold the views of whichever row was bound last; each getView call
     * overwrites them, so they keep no per-row state.
     */
    private CheckBox                mChkSelected;

    private TextView                mTxtCount;
    private TextView                mTxtProdName;
    private TextView                mTxtQty;
    private TextView                mTxtErrorQty;
    private TextView                mTxtCheckQty;
    private TextView                mTxtAgreement;

    private TextView                mTxtBoxQty;
    private TextView                mTxtPieceQty;
    private TextView                mTxtCheckBoxQty;
    private TextView                mTxtCheckPieceQty;

//------------------------------------------- class methods

    //-------------------------------- constructor
    public ProdCheckingAdt(Context context, int resource, List<TblProdChecking> objects, MyApp myApp, boolean isShowSelected) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = resource;
        mList = objects;
        mMyApp = myApp;
        mIsShowSelected = isShowSelected;
    }


    //-------------------------------- override methods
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
        // The row position doubles as the id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled convertView keeps its inflated layout; only a null one is inflated fresh, and
        // it is not attached to the parent because the ListView adds it itself.
        if (v == null) {
            v = mInflater.inflate(mResource, parent, false);
        }

        if (mList != null) {
            initListViewItem(v, position);
            setListViewItem(mList.get(position));
        }

        return v;
    }


    //-------------------------------- private methods
    private void initListViewItem(View v, int position) {
        mChkSelected = (CheckBox) v.findViewById(R.id.chk_selected);
        if(mIsShowSelected) {
            mChkSelected.setVisibility(View.VISIBLE);
        }
        else{
            mChkSelected.setVisibility(View.GONE);
        }

        mTxtCount = (TextView) v.findViewById(R.id.txt_count);
        mTxtProdName = (TextView) v.findViewById(R.id.txt_prod_name);
        mTxtQty = (TextView) v.findViewById(R.id.txt_qnt);
        mTxtCheckQty = (TextView) v.findViewById(R.id.txt_check_qnt);
        mTxtErrorQty = (TextView) v.findViewById(R.id.txt_error_qnt);
        mTxtAgreement = (TextView) v.findViewById(R.id.txt_agreement);

        mTxtBoxQty = (TextView) v.findViewById(R.id.txt_boxqnt);
        mTxtPieceQty = (TextView) v.findViewById(R.id.txt_piceqnt);
        mTxtCheckBoxQty = (TextView) v.findViewById(R.id.txt_check_boxqnt);
        mTxtCheckPieceQty = (TextView) v.findViewById(R.id.txt_check_piceqnt);
    }

    /**
     * Every branch sets both text and color, so a recycled row never keeps the styling of the
     * record it showed before.
     */
    private void setListViewItem(TblProdChecking item) {
        mChkSelected.setChecked(item.getSelected());

        mTxtCount.setText(String.valueOf(item.getCount()));
        mTxtProdName.setText(item.getPname());
        mTxtQty.setText(mMyApp.getQntFormat((item.getQty())));
        // A zero error quantity is drawn in white, and any other value, positive or negative, in
        // red.
        if ( item.getErrorQty() == 0) {
            mTxtErrorQty.setTextColor(Color.WHITE);
        } else {
            mTxtErrorQty.setTextColor(Color.RED);
        }
        mTxtErrorQty.setText(mMyApp.getQntFormat((item.getErrorQty())));
        mTxtCheckQty.setText(mMyApp.getQntFormat((item.getCheckQty())));

        if(item.getAgreement()){
            mTxtAgreement.setTextColor(Color.GREEN);
            mTxtAgreement.setText("O");
        }
        else{
            mTxtAgreement.setTextColor(Color.RED);
            mTxtAgreement.setText("X");
        }

        // Box and piece columns are filled only when the product has a positive pack quantity. For
        // example, packQty 12 shows the formatted box and piece counts, while packQty 0 or below
        // leaves all four cells empty.
        if(item.getPackQty() > 0){
            mTxtBoxQty.setText(mMyApp.getQntFormat((item.getBoxQty())));
            mTxtPieceQty.setText(mMyApp.getQntFormat((item.getPieceQty())));
            mTxtCheckBoxQty.setText(mMyApp.getQntFormat((item.getCheckBoxQty())));
            mTxtCheckPieceQty.setText(mMyApp.getQntFormat((item.getCheckPieceQty())));
        }
        else{
            mTxtBoxQty.setText("");
            mTxtPieceQty.setText("");
            mTxtCheckBoxQty.setText("");
            mTxtCheckPieceQty.setText("");
        }


    }

}
