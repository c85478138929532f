/*
 * Displays bank passbook accounts in a ListView. Each PassbookListItem becomes a row with its
 * code, bank name, account name, account number and holder. The caller's list is held by reference
 * and read on each getCount and getView call, so after changing it the caller must call
 * notifyDataSetChanged. Inflated rows keep their TextView references in a ViewHolder stored as the
 * tag, and recycled rows reuse them instead of calling findViewById again.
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

public class PassbookListAdt extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<PassbookListItem> mArrList;
    private int mLayoutID;
    private MyApp myapp;

    public PassbookListAdt(Context context, int iLayoutID, ArrayList<PassbookListItem> srcArr, MyApp myapp) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrList = srcArr;
        mLayoutID = iLayoutID;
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
        // The position is the ID, so IDs are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflating with parent and attachToRoot false gives the row the ListView's layout
            // parameters without attaching it.
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();

            holder.txtCode = (TextView) convertView.findViewById(R.id.item_code);
            holder.txtBankName = (TextView) convertView.findViewById(R.id.item_bank_name);
            holder.txtAcntName = (TextView) convertView.findViewById(R.id.item_passbook_name);
            holder.txtAcntNumber = (TextView) convertView.findViewById(R.id.item_bank_acc_number);
            holder.txtAcntHolder = (TextView) convertView.findViewById(R.id.item_acc_holder);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries its ViewHolder, so the cast and the tag set above
            // must stay paired.
            holder = (ViewHolder) convertView.getTag();
        }

        // 진열 항목의 데이터와 컨트롤의 연결하기
        PassbookListItem item = mArrList.get(position);
        // All five values are plain strings shown as given, with no MyApp formatting.
        holder.txtCode.setText(item.code);
        holder.txtBankName.setText(item.bankName);
        holder.txtAcntName.setText(item.acntName);
        holder.txtAcntNumber.setText(item.acntNumber);
        holder.txtAcntHolder.setText(item.acntHolder);

        return convertView;
    }

    // 리스트뷰 내의 항목을 구성하는 컨트롤에 대한 객체 저장용
    private class ViewHolder {
        TextView txtCode;
        TextView txtBankName;
        TextView txtAcntName;
        TextView txtAcntNumber;
        TextView txtAcntHolder;

    }

    /**
     * This is a non-static inner class, so items must be created through a PassbookListAdt
     * instance.
     */
    public class PassbookListItem {
        public String code;         // 코드
        public String bankName;     // 은행명
        public String acntName;     // 계좌명
        public String acntNumber;   // 계좌번호
        public String acntHolder;   // 예금주

        public PassbookListItem(String code,
                                String bankName,
                                String acntName,
                                String acntNumber,
                                String acntHolder) {

            this.code = null;
            this.bankName = null;
            this.acntName = null;
            this.acntNumber = null;
            this.acntHolder = null;

            this.code = code;
            this.bankName = bankName;
            this.acntName = acntName;
            this.acntNumber = acntNumber;
            this.acntHolder = acntHolder;
        }
    }


    }
