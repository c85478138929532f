/*
 * Shows transfer lines numbered from 1, each with its joined name and spec and its formatted
 * quantity, plus a check box whose state lives in mChecked and not in the recycled views. getView
 * tags each check box with the item it now shows and restores its state from the set. The shared
 * click listener then adds or removes that tagged item. getCheckedPositions maps the set back to
 * indexes in the current list. StockMoveEditMainItem does not override equals or hashCode, so set
 * membership goes by object identity.
 */
package co.briberix.pockets.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lines of the stock transfer slip, each with a check box that picks it for printing.
 */
public class StockMoveEditAdt extends BaseAdapter {
    private LayoutInflater mInflater;
    private int mLayoutID;
    /**
     * Held by reference; an item removed from it may stay in mChecked but no longer yields a
     * position.
     */
    private ArrayList<StockMoveEditMainItem> mArrList;
    private MyApp myapp;
    // checked items themselves, so a check stays with its line when lines are removed
    private HashSet<StockMoveEditMainItem> mChecked = new HashSet<StockMoveEditMainItem>();

    private class ViewHolder {
        CheckBox chkSelected;
        TextView txtNo;
        TextView txtPName;
        TextView txtQnt;
    }

    public StockMoveEditAdt(Context context, int layoutID, ArrayList<StockMoveEditMainItem> arrList, MyApp app) {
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
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
            holder.chkSelected = (CheckBox) convertView.findViewById(R.id.item_selected);
            holder.txtNo = (TextView) convertView.findViewById(R.id.item_no);
            holder.txtPName = (TextView) convertView.findViewById(R.id.item_pname);
            holder.txtQnt = (TextView) convertView.findViewById(R.id.item_qnt);
            // Attached once per inflated view; a recycled view keeps the same listener and only
            // its tag changes.
            holder.chkSelected.setOnClickListener(checkListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StockMoveEditMainItem item = mArrList.get(position);
        // The tag is reset on every bind so a recycled box reports the item it now shows.
        // setChecked does not fire the OnClickListener, so restoring the state leaves mChecked
        // unchanged.
        holder.chkSelected.setTag(item);
        holder.chkSelected.setChecked(mChecked.contains(item));
        // Numbers come from the position, so the rows renumber after a removal once the adapter is
        // notified.
        holder.txtNo.setText(String.valueOf(position + 1));
        holder.txtPName.setText(item.getJoinPNameNorm());
        holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
        return convertView;
    }

    // positions of the checked lines, ascending; empty when none is checked
    public ArrayList<Integer> getCheckedPositions() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Walks the list in order, so the result ascends whatever order the set holds; for
        // example, list [A, B, C] with {C, A} checked gives [0, 2].
        for (int i = 0; i < mArrList.size(); i++) {
            if (mChecked.contains(mArrList.get(i)))
                list.add(i);
        }
        return list;
    }

    private final View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click fires after the box has toggled, so isChecked is already the new state.
            CheckBox cb = (CheckBox) v;
            if (cb.isChecked())
                mChecked.add((StockMoveEditMainItem) cb.getTag());
            else
                mChecked.remove(cb.getTag());
        }
    };
}
