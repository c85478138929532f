/*
 * Shows a fixed list of three optional features, each with an icon, a title and a description
 * text, in a ListView. onCreate binds an empty backing list to the adapter, fills that list in
 * place and then notifies the adapter. onResume closes the screen whenever the app holds no
 * employee code.
 */
package co.briberix.pockets;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.pockets.adt.OptionDescAdt;

import java.util.ArrayList;

public class OptionDescAct extends AppCompatActivity {
	private MyApp myapp;

	private ListView mLstvMain;
	private OptionDescAdt mListAdapt;
	private ArrayList<OptionDescAdt.OptionDescItem> mArrList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_description);
		initActivityCommon();

		MakeListItem();
	}
	
	private void initActivityCommon() {
		myapp = (MyApp) this.getApplication();

		initViews();
	}

    private void initViews() {
		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<OptionDescAdt.OptionDescItem>();
		// mArrList is handed to the adapter empty and filled later by MakeListItem, which is why
		// MakeListItem ends with notifyDataSetChanged.
		mListAdapt = new OptionDescAdt(this, R.layout.option_desc_list_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every return to the screen, so an employee code that has become null or empty
		// closes it.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
			return;
		}
	}

	private void MakeListItem() {
		// The three arrays are matched by index: arrPrice holds the description texts, and
		// arrPrice and icons need at least arrTitle.length entries or the loop throws.
		String[] arrTitle = { "본사 수주", "상품 검수", "카드 결제" };
		String[] arrPrice = { "사업장을 본사-지사(매장)로 운영할 경우 스마트폰으로 지사에서 본사로 발주할때 사용되는 기능입니다.", "매입/매출에 대한 상품수량을 검수할때 사용하능 기능입니다.\n주문(수주/발주)에 대한 상품수량을 검수후 매입/매출로 넘길때 사용하능 기능입니다.",
				"신용카드 결제/취소, 현금영수증 발행/취소를 할수 있는 기능입니다." };
		int[] icons = { R.drawable.ic_opt_desc_in1, R.drawable.ic_opt_desc_in2, R.drawable.ic_opt_desc_in3};

		OptionDescAdt.OptionDescItem mt;
		for (int i = 0; i < arrTitle.length; i++) {
			// OptionDescItem is an inner class of the adapter, so each item is built through the
			// adapter instance.
			mt = mListAdapt.new OptionDescItem(icons[i], arrTitle[i], arrPrice[i]);
			mArrList.add(mt);
		}
		mListAdapt.notifyDataSetChanged();
	}
}
