/*
 * Shows the estimate submenu, whose two buttons open the estimate editor and the estimate list,
 * and closes itself whenever the application holds no employee code.
 */
package co.briberix.pockets;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class EstimateSubMenuAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estimate_sub_menu);
        setTitle("견적서 메뉴");
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApp app = (MyApp) getApplication();
        // Checked on every resume, not only at creation, so coming back here after the employee
        // code has been cleared closes the menu.
        if(app.getEmpCode() == null || TextUtils.isEmpty(app.getEmpCode())){
            finish();
        }
    }

    public void mOnClick(View v){
        Intent intent = null;
        switch (v.getId()){
            case R.id.btn_query1:
                intent = new Intent(getApplicationContext(), EstimateEditAct.class);
                break;
            case R.id.btn_query2:
                intent = new Intent(getApplicationContext(), EstimateListAct.class);
                break;
        }
        startActivity(intent);
    }
}
