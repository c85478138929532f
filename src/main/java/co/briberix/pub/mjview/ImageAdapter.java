/*
 * Adapter for the menu grid over a caller-owned list of MainActItem. The list is held by
 * reference, and count, items and ids are read straight from it, with the position used as the id.
 * getView inflates the given layout only when there is no recycled cell. It caches the icon and
 * caption views in a ViewHolder kept as the cell's tag, then fills them from the item at that
 * position. The adapter never calls notifyDataSetChanged itself.
 */
package co.briberix.pub.mjview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.briberix.pockets.R;

import java.util.ArrayList;

/**
 * Main menu grid: one icon with its caption per menu button.
 */
public class ImageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private int mLayoutID;
    private ArrayList<MainActItem> mArrList;

    public static class MainActItem {
        /**
         * Not read by the adapter.
         */
        public int btnIndex;
        public String text;
        public int imgOnRes;
        public int imgDisabledRes;
        public boolean enabled;

        public MainActItem(int btnIndex, String text, int imgOnRes, int imgDisabledRes, boolean enabled) {
            this.btnIndex = btnIndex;
            this.text = text;
            this.imgOnRes = imgOnRes;
            this.imgDisabledRes = imgDisabledRes;
            this.enabled = enabled;
        }
    }

    private class ViewHolder {
        ImageView imgIcon;
        TextView txtText;
    }

    public ImageAdapter(Context context, int layoutID, ArrayList<MainActItem> arrList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutID = layoutID;
        mArrList = arrList;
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
            // Inflated against parent for its layout params, but not attached, since the grid adds
            // the view itself.
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
            // The layout must contain icon_image and icon_text; otherwise these are null and the
            // setters below throw.
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon_image);
            holder.txtText = (TextView) convertView.findViewById(R.id.icon_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MainActItem item = mArrList.get(position);
        // Image and text are set on every call because a recycled cell may still show another
        // item; a disabled item shows imgDisabledRes.
        holder.imgIcon.setImageResource(item.enabled ? item.imgOnRes : item.imgDisabledRes);
        holder.txtText.setText(item.text);
        return convertView;
    }
}
