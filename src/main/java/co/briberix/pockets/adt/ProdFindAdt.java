/*
 * Backs a product search list in which each row shows a product code, name, spec and price, plus
 * optionally stock, a second price, a selection checkbox and an entered amount. Display choices
 * come from constructor flags and from default shared preferences, which are read again on every
 * bind. Selection state and amount live in each ProdFindItem. With multi-select on, ticking a box
 * either marks the item at once or opens a quantity dialog, depending on the calling screen and
 * its preference; unticking clears the item. getCheckedPositions then gives the selected indexes
 * to the caller.
 */
package co.briberix.pockets.adt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;

import java.util.ArrayList;

//========================================= 사용자 정의 Adapter Class ===
public class ProdFindAdt extends BaseAdapter {

	private LayoutInflater		mInflater;
	private Context				mContext;
	private int					mLayoutID;

    private ArrayList<ProdFindItem> mArrList;
    /**
     * Starts at WHITE as a marker for "not yet known". The first bound row replaces it with the
     * name view's default text color, which is later used to undo highlight colors on recycled
     * rows.
     */
    private int mDefaultTextColor = Color.WHITE;

    private boolean mIsVisibleStock = false;
    private boolean mIsVisiblePrice2 = false;
    private boolean mUseMultySelect = false;

    private MyApp	myapp;
    private SharedPreferences	mSharePref;
    /**
     * With any value other than 0, 1 or 2, ticking a box neither selects the item nor opens the
     * quantity dialog, and no amount view is shown.
     */
    private int mCallAct = 0;           //호출한 화면 식별자 (0, 1: 판매 입력 설정, 2: 재고조사 입력 설정 사용)
//---------------- ode클래스 에 정의된 필드를 차례로 화면에 출력하기 위한 ViewHolder 선언
	private class ViewHolder {
        TextView txtCode;
        TextView txtPcode;
        TextView txtPName;
        TextView txtPNorm;
        TextView txtSalePrice;
        TextView txtSalePrice2;
        TextView txtCurQnt;
        CheckBox chkSelected;
        TextView txtAmount;
    }

    /**
     * One search result; the checkbox listener and the quantity dialog change isSelected and
     * amount, and getView reads them back when rows are rebound.
     */
    public class ProdFindItem {

        public String prodCode;
        public String prodCode1;
        public String prodCode2;
        public String prodBCode;
        public String prodName;
        public String prodNorm;
        public double salePrice;
        public double buyPrice;
        public double specialPrice;
        public double curQnt;
        public boolean isSelected;
        public double amount;
        public int isLastProd;
        public int bizMode;
        public double packQty;

        /**
         * A new item starts unselected, with amount set to defaultAmount and isLastProd at 0.
         */
        public ProdFindItem(String code, String pcode1, String pcode2, String pbcode1, String pname, String pnorm, double salePrice, double buyPrice, double specialPrice, double curQnt, double defaultAmount, int bizMode, double packQty) {
            this.prodCode = code;
            this.prodCode1 = pcode1;
            this.prodCode2 = pcode2;
            this.prodBCode = pbcode1;
            this.prodName = pname;
            this.prodNorm = pnorm;
            this.salePrice = salePrice;
            this.buyPrice = buyPrice;
            this.specialPrice = specialPrice;
            this.curQnt = curQnt;
            this.isSelected = false;
            this.amount = defaultAmount;
            this.isLastProd = 0;
            this.bizMode = bizMode;
            this.packQty = packQty;
        }
    }

//---------------- Construction
//---- 그리기를 위해 사용할 레이아웃 정보와 Data Source 로 사용할 Data Array를 받는다.
	public ProdFindAdt(Context context, int layout,
                       ArrayList<ProdFindItem> aArr, boolean isVisibleStock, boolean use_multyselect, MyApp app, int callAct ) {

        mContext   = context;
		mInflater  = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		mArrList   = aArr;	    // Data Array
		mLayoutID  = layout;	// listview_item layout ID
        mIsVisibleStock = isVisibleStock;
        mUseMultySelect = use_multyselect;
        myapp =app;
        mSharePref = PreferenceManager.getDefaultSharedPreferences(myapp.getApplicationContext());
        mCallAct = callAct;
	}

    /**
     * Takes effect only for rows inflated after the call, because the second price's visibility is
     * set once, when a row view is first created.
     */
    public void setVisiblePrice2( boolean is_visible2 ) {
        mIsVisiblePrice2 = is_visible2;
    }

//---------------- 필수 BaseAdapter 인터페이스 함수 -----------------------------//
// 리스트뷰 항목개수 반환
	@Override
	public int getCount() {
		return mArrList.size();
	}
// 해당 position의 항목 반환
	@Override
	public Object getItem(int position) {
		return mArrList.get(position);
	}
// ListView에 항목이 추가될 때 마다 호출되어 화면에 표시할 항목을 반환
// listviw_item layout에 컨트롤 연결
	@Override
	public View getView(int position, View v, ViewGroup parent) {

		if (v == null) {
			v = mInflater.inflate(mLayoutID, parent, false);
			ViewHolder holder = new ViewHolder();

			//------------------ mLayoutID 리스트 아이템 레이아웃에서 컨트롤 찾아서 연결
            holder.txtCode = (TextView)v.findViewById(R.id.item_code);
            holder.txtPcode = (TextView)v.findViewById(R.id.item_prod_code);
            holder.txtPName = (TextView)v.findViewById(R.id.item_prod_name);
            holder.txtPNorm = (TextView)v.findViewById(R.id.item_prod_norm);
            holder.txtSalePrice = (TextView)v.findViewById(R.id.item_prod_saleprice);
            holder.txtSalePrice2 = (TextView)v.findViewById(R.id.item_prod_saleprice2);
            holder.txtCurQnt = (TextView)v.findViewById(R.id.item_curqnt);
            // Stock and second price are only ever made visible here, never hidden, so their
            // visibility otherwise comes from the row layout.
            if(mIsVisibleStock){
                holder.txtCurQnt.setVisibility(View.VISIBLE);
            }

            if(mIsVisiblePrice2){
                holder.txtSalePrice2.setVisibility(View.VISIBLE);
            }

            // The amount view is looked up only when the matching multi-input preference is on at
            // inflation time; otherwise holder.txtAmount stays null for that row view.
            if(mUseMultySelect){
                holder.chkSelected = (CheckBox)v.findViewById(R.id.item_selected);
                holder.chkSelected.setVisibility(View.VISIBLE);
                holder.chkSelected.setOnClickListener(listener);

                if( mCallAct == 0 || mCallAct == 1 ) {
                    if(mSharePref.getBoolean("sale_multiprod_input", false)){
                        holder.txtAmount = (TextView) v.findViewById(R.id.item_amount);
                        holder.txtAmount.setVisibility(View.VISIBLE);
                    }
                } else if( mCallAct == 2 ) {
                    if(mSharePref.getBoolean("stocktake_multiprod_input", false)){
                        holder.txtAmount = (TextView) v.findViewById(R.id.item_amount);
                        holder.txtAmount.setVisibility(View.VISIBLE);
                    }
                }
            }
			v.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) v.getTag();

        if(mUseMultySelect) {
            // The checkbox id is reset to the row position on every bind, so the shared click
            // listener can find the item with mArrList.get(cb.getId()) even after the view is
            // recycled for another row.
            holder.chkSelected.setId(position);
        }

        ProdFindItem item = mArrList.get(position);

        // The preference chooses which code to show: code1, code2 and pce_bcode1 map to the
        // matching field, and any other stored value is shown as the text itself.
        String oCode = mSharePref.getString("pcode_disp_type", "code1");
        String code = oCode;

        if( oCode.equals("code1") )
            code = item.prodCode1;
        else if( oCode.equals("code2") )
            code = item.prodCode2;
        else if( oCode.equals("pce_bcode1") )
            code = item.prodBCode;

        holder.txtPcode.setText(code);
        holder.txtPName.setText(item.prodName);
        holder.txtPNorm.setText(item.prodNorm);

        if( mDefaultTextColor == Color.WHITE ) {
            mDefaultTextColor = holder.txtPName.getTextColors().getDefaultColor();
        }

        // A special price of zero or more wins and is shown in a fixed highlight color. A negative
        // special price means there is none, so bizMode 0 shows buyPrice and any other mode shows
        // salePrice; for example, specialPrice -1, bizMode 0 and buyPrice 800 show 800.
        double price = 0.0;

        //--- 특가가 있으면 그 특가를 기본가로 표시
        if( item.specialPrice >= 0.0 ) {
            price = item.specialPrice;
            holder.txtSalePrice.setTextColor(0xFF87CEFA);
        } else {
            // 매입/매출 구분해서 단가 표시
            price = (item.bizMode == 0 ? item.buyPrice : item.salePrice);
            // A recycled row may still carry the highlight color, so the default color is restored
            // when it differs.
            if( holder.txtSalePrice.getCurrentTextColor() != mDefaultTextColor )
                holder.txtSalePrice.setTextColor(mDefaultTextColor);
        }

        holder.txtSalePrice.setText(myapp.getPriFormat((price)));

        // The second price always shows salePrice, whatever the special price or bizMode.
        holder.txtSalePrice2.setText(myapp.getPriFormat((item.salePrice)));
        holder.txtCurQnt.setText(myapp.getQntFormat((item.curQnt)));

        if(mUseMultySelect) {
            holder.chkSelected.setChecked(item.isSelected);

            if( mCallAct == 0 || mCallAct == 1 ) {
                if(mSharePref.getBoolean("sale_multiprod_input", false)){
                    holder.txtAmount.setText(Double.toString(item.amount));
                }
            } else if( mCallAct == 2 ) {
                if(mSharePref.getBoolean("stocktake_multiprod_input", false)){
                    holder.txtAmount.setText(Double.toString(item.amount));
                }
            }

        }

        // An isLastProd value of 1 paints the name red; any other value restores the default color
        // for recycled rows.
        if(item.isLastProd == 1) {
            holder.txtPName.setTextColor(Color.RED);
        } else {
            if( holder.txtPName.getCurrentTextColor() != mDefaultTextColor )
                holder.txtPName.setTextColor(mDefaultTextColor);
        }

		return v;
	}

    /**
     * Returns the indexes of the selected items in ascending order, or an empty list when none is
     * selected.
     */
    public ArrayList<Integer> getCheckedPositions() {
        ArrayList<Integer> list = new ArrayList<Integer>();

        for( int i=0; i<mArrList.size(); i++ ) {
            if( mArrList.get(i).isSelected == true )
                list.add(i);
        }

        return list;
    }

	public long getItemId(int position) { return position; }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v instanceof CheckBox) {

                CheckBox cb = (CheckBox)v;

                ProdFindItem item = mArrList.get(cb.getId());

                // Ticking with multi-input on does not select the item yet; the item is selected
                // only when the dialog is confirmed with parseable numbers. Unticking always
                // clears both selection and amount and redraws the list.
                if (cb.isChecked()) {

                    if( mCallAct == 0 || mCallAct == 1 ) {
                        if(mSharePref.getBoolean("sale_multiprod_input", false)){

                            showInputDialog(cb.getId());
                        }
                        else{
                            item.isSelected = true;
                        }
                    } else if( mCallAct == 2 ) {
                        if(mSharePref.getBoolean("stocktake_multiprod_input", false)){

                            showInputDialog(cb.getId());
                        }
                        else{
                            item.isSelected = true;
                        }
                    }

                } else {

                    item.isSelected = false;
                    item.amount = 0.0;
                    notifyDataSetChanged();
                }

            }
        }
    };

    /**
     * Asks for a quantity and, when the product's packQty is above zero, also shows a box count
     * field. On confirm, it stores the amount, overwrites packQty with the box value and selects
     * the item; for example, 3 with an empty box field gives amount 3.0, packQty 0.0 and selected.
     */
    private void showInputDialog(final int position){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        @SuppressLint("InflateParams") final View textEntryView = inflater.inflate(R.layout.input_amount_dialog, null);
        final EditText et = (EditText) textEntryView.findViewById(R.id.input_dialog_edittext);

        final EditText etBox = (EditText) textEntryView.findViewById(R.id.etxt_check_boxqnt);
        LinearLayout boxLayout = (LinearLayout) textEntryView.findViewById(R.id.layout_box);

        // Decimal input is enabled only when the app allows more than zero quantity decimals;
        // otherwise the input type comes from the dialog layout.
        if(myapp.getQntDecNum() > 0){
            et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }

        // mContext must be an Activity here. Clearing the current focus lets the quantity field
        // take it, and any exception, such as when nothing has focus, is ignored.
        Activity act = (Activity)mContext;
        try {
            act.getCurrentFocus().clearFocus();
        } catch(Exception e) {}

        et.requestFocus();
        et.setSelectAllOnFocus(true);

        // Unless sale_qnt_empty is on, the field starts at 1 with the cursor at its end; this
        // preference applies whatever the calling screen is.
        if(!mSharePref.getBoolean("sale_qnt_empty",false)){
            et.setText("1");
            et.setSelection(et.getText().toString().length());
        }

        if( mArrList.get(position).packQty > 0 ) {
            boxLayout.setVisibility(View.VISIBLE);
        }

        // The dialog cannot be dismissed by back or an outside touch, so one of its two buttons
        // always decides the item's state.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setView(textEntryView)
                .setTitle("수량 입력")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String input = et.getText().toString().trim();
                        String inputBox = etBox.getText().toString().trim();

                        // A blank field becomes "0" so that parseDouble does not fail on an empty
                        // string. Non-numeric text deselects the item, as cancelling does.
                        if( input.length() == 0 || input.equals("") ) {
                            input = "0";
                        }

                        if( inputBox.length() == 0 || inputBox.equals("") ) {
                            inputBox = "0";
                        }

                        double amount;
                        double box;
                        try {
                            amount = Double.parseDouble(input);
                            box = Double.parseDouble(inputBox);
                        } catch (NumberFormatException e) {
                            mArrList.get(position).amount = 0.0;
                            mArrList.get(position).isSelected = false;
                            notifyDataSetChanged();
                            return;
                        }

                        mArrList.get(position).amount = amount;
                        mArrList.get(position).packQty = box;
                        mArrList.get(position).isSelected = true;
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Cancelling undoes the tick: the item is deselected, its amount is
                        // zeroed, and the redraw unticks the checkbox.
                        mArrList.get(position).amount = 0.0;
                        mArrList.get(position).isSelected = false;
                        notifyDataSetChanged();
                    }
                }).create();

        Window window = dialog.getWindow();
        // Keeps the soft keyboard open while the dialog is shown, so the quantity can be typed at
        // once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }
}
