/*
 * Shows the product check menu and closes itself on resume when no employee code is held. Each of
 * four buttons opens ProdCheckingAct with a different call_type.
 */
package co.briberix.pockets;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ProdCheckingSubMenuAct extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_checking_sub_menu);
		setTitle("상품 검수 메뉴");
	}

	@Override
	public void onResume() {
		super.onResume();
		MyApp myapp = (MyApp) getApplication();
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}
	}

	public void mOnClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btn_query1:
			i = new Intent(getApplicationContext(), ProdCheckingAct.class);
			// The call_type extra runs from 0 to 3 in button order, query1 through query4.
			i.putExtra("call_type", 0);
			break;
		case R.id.btn_query2:
			i = new Intent(getApplicationContext(), ProdCheckingAct.class);
			i.putExtra("call_type", 1);
			break;
		case R.id.btn_query3:
			i = new Intent(getApplicationContext(), ProdCheckingAct.class);
			i.putExtra("call_type", 2);
			break;
		case R.id.btn_query4:
			i = new Intent(getApplicationContext(), ProdCheckingAct.class);
			i.putExtra("call_type", 3);
			break;
		default:
			i = null;
			break;
		}
		startActivity(i);
	}

}
