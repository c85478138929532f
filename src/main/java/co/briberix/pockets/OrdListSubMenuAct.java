/*
 * Menu screen that opens one of two order lists for the mode given in "bizmode" and passes that
 * same mode on. In purchase mode it first checks the buy-price display permission and, without it,
 * shows a message and finishes. The title reflects the mode, and the login check runs on every
 * resume.
 */
package co.briberix.pockets;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class OrdListSubMenuAct extends AppCompatActivity {
    private MyApp myapp;
    private int mBizMode=1; //거래유형 1:판매주문,0:구입주문

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ord_list_submenu);
        if (!initGetIntent()) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onResume(){
        super.onResume();
        // myapp is assigned again before checking the employee code; an empty code closes the
        // screen.
        myapp =(MyApp)getApplication();
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
            finish();
    }

    private boolean initGetIntent(){
        myapp =(MyApp)getApplication();
        Intent intent = getIntent();
        mBizMode = intent.getIntExtra("bizmode", 1);
        //cs프로그램의 구매가숨김설정 값에 따라 발주조회를 사용할 수 없다.
        if(mBizMode==0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow",0)){
            Toast.makeText(this, "현재 로그인 사용자는 CS프로그램의 매입가 숨김 설정으로 발주조회를 사용하실 수 없습니다.\n관리자에게 문의해주십시오.", Toast.LENGTH_LONG).show();
            finish();
        }
        if(mBizMode == 0) setTitle(getTitle() + " - 발주조회");
        else setTitle(getTitle()+ " - 수주조회");
        return true;
    }

    public void mOnClick(View v) {
        // Unknown view ids leave intent null and start nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_query1:
                intent = new Intent(getApplicationContext(), OrdListAct.class);
                intent.putExtra("bizmode", mBizMode);
               break;
            case R.id.btn_query2:
                intent = new Intent(getApplicationContext(), OrdList2Act.class);
                intent.putExtra("bizmode", mBizMode);
               break;

        }
        if(intent == null) return;
        startActivity(intent);
    }


}
