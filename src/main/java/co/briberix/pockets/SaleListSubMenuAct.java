/*
 * Menu screen for the sale or purchase lists, chosen by the bizmode extra. It refuses purchase
 * mode without the price-view permission, hides buttons that do not apply to the mode, and opens
 * the chosen list activity with the same bizmode. It closes on resume when no employee code is
 * set.
 */
package co.briberix.pockets;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

//매출관리 서브메뉴 - 매출내역, 매출내역상세, 집계, 담당자별 집계
public class SaleListSubMenuAct extends AppCompatActivity {

    private MyApp myapp;
    private int mBizMode = 1;       // 사용자메뉴,0-매입, 1-매출

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_list_submenu);

        // initGetIntent returns true in every case and calls finish() itself when permission is
        // missing, so the toolbar is still set up after that.
        if (!initGetIntent()) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on each resume, and the screen closes when no employee is logged in.
        myapp = (MyApp) getApplication();
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    private boolean initGetIntent() {
        myapp = (MyApp) getApplication();
        mBizMode = getIntent().getIntExtra("bizmode", 1);

        // Purchase mode needs the price-view permission; without it a long toast is shown and the
        // screen closes.
        if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
            Toast.makeText(this, "현재 로그인 사용자는 CS프로그램의 매입가 숨김 설정으로 매입조회를 사용하실 수 없습니다.\n관리자에게 문의해주십시오.", Toast.LENGTH_LONG).show();
            finish();
        }

        // Purchase mode hides the two per-person totals (query3, query4); sales mode hides query5.
        if (mBizMode == 0) {
            setTitle(getTitle() + " - 매입조회");
            Button btn3 = findViewById(R.id.btn_query3);    //담당자별 집계  안보이게
            btn3.setVisibility(View.GONE);
            Button btn4 = findViewById(R.id.btn_query4);    //실적자별 집계  안보이게
            btn4.setVisibility(View.GONE);
        } else {
            setTitle(getTitle() + " - 매출조회");
            Button btn = findViewById(R.id.btn_query5);    //등록자기준매출집계
            btn.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * query4 and query5 both open SaleList4Act; any other id leaves the intent null, so nothing
     * starts.
     */
    public void mOnClick(View view) {
        Intent i = null;
        switch (view.getId()) {
            case R.id.btn_query1:
                i = new Intent(getApplicationContext(), SaleListAct.class);
                i.putExtra("bizmode", mBizMode);
                break;
            case R.id.btn_query2:
                i = new Intent(getApplicationContext(), SaleList2Act.class);
                i.putExtra("bizmode", mBizMode);
                break;
            case R.id.btn_query3:
                i = new Intent(getApplicationContext(), SaleList3Act.class);
                i.putExtra("bizmode", mBizMode);
                break;
            case R.id.btn_query4:
            case R.id.btn_query5:
                i = new Intent(getApplicationContext(), SaleList4Act.class);
                i.putExtra("bizmode", mBizMode);
                break;
        }
        if (i == null)
            return;
        startActivity(i);
    }
}
