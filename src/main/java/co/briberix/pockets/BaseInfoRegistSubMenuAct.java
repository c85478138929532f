/*
 * Menu of base-data registration screens, each opened by a button that calls mOnClick. Every time
 * the screen comes to the front, onResume closes it if MyApp holds no employee code, so the menu
 * is only usable while signed in. mOnClick maps the pressed view's id to a target activity. It
 * blocks the office-management and employee-password screens with a toast when the corp id is
 * "mj". Both customer buttons open CardDetailAct's sibling CustDetailAct in add mode and differ
 * only in the "part" extra.
 */
package co.briberix.pockets;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class BaseInfoRegistSubMenuAct extends AppCompatActivity{
    private MyApp myapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_info_regt_sub_menu);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The field is kept for mOnClick's corp-id checks; onResume reads MyApp through its own
        // local instead.
        myapp =(MyApp)getApplication();
        setTitle("기초등록");
    }
    @Override
    public void onResume(){
        super.onResume();
        MyApp myapp =(MyApp)getApplication();
        // Checking here rather than only in onCreate also catches a sign-out that happens while
        // another screen is on top.
        if(myapp.getEmpCode() == null || TextUtils.isEmpty( myapp.getEmpCode())){
            finish();
        }
    }

    //이벤트 처리부분...................
    public void mOnClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_query1:
                // getCorpID must be non-null here, since equals is called on it. The early return
                // skips startActivity, so only the toast appears.
                if(myapp.getCorpID().equals("mj")){
                    Toast.makeText(this, "공유ID(mj)로 접속하신 경우 관리자 정보를 수정할 수 없습니다.", Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(getApplicationContext(),
                        OfficeManagementAct.class);
                break;
            case R.id.btn_query2:
                if(myapp.getCorpID().equals("mj")){
                    Toast.makeText(this, "공유ID(mj)로 접속하신 경우 관리자 정보를 수정할 수 없습니다.", Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(getApplicationContext(),
                        EmpPasswordMgtAct.class);
                break;
            case R.id.btn_query3:
                intent = new Intent(getApplicationContext(),
                        ProdClsManageAct.class);
                break;
            case R.id.btn_query4:
                intent = new Intent(getApplicationContext(),
                        ProdListAct.class);
                break;
            case R.id.btn_query5:
                intent = new Intent(getApplicationContext(),
                        StockBeginListAct.class);
                break;
            case R.id.btn_query6:
                intent = new Intent(getApplicationContext(),
                        SpecialPriceMgtListAct.class);
                break;
            case R.id.btn_query7:
                intent = new Intent(getApplicationContext(),
                        CustDetailAct.class);
                // 'A' is a char, so putExtra stores a char extra, and CustDetailAct has to read it
                // as a char, not a String.
                intent.putExtra("saveMode", 'A');
                intent.putExtra("part", 0);
                break;
            case R.id.btn_query7_1:
                intent = new Intent(getApplicationContext(),
                        CustDetailAct.class);
                intent.putExtra("saveMode", 'A');
                // part 1 is the only thing that separates this button from btn_query7, which sends
                // part 0.
                intent.putExtra("part", 1);
                break;
            case R.id.btn_query8:
                intent = new Intent(getApplicationContext(),
                        PassbookListAct.class);
                break;
            case R.id.btn_query9:
                intent = new Intent(getApplicationContext(),
                        CardListAct.class);
                break;
        }
        // Every view wired to mOnClick must carry one of the ids above, so that intent has been
        // set when this line runs.
        startActivity(intent);
    }
}
