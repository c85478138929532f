/*
 * Menu screen that opens StockMoveEditAct in one of two modes, selected by the is_planmode extra.
 * In onCreate each button is disabled when its permission check through myapp.newAuthz fails, and
 * in onResume the screen closes when there is no employee code.
 */
package co.briberix.pockets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class StockMoveSubMenuAct extends AppCompatActivity {

    private MyApp myapp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_move_submenu);

        myapp = ((MyApp) getApplication());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A disabled button receives no clicks, so mOnClick only ever sees the options this user
        // may open.
        Boolean authz = myapp.newAuthz.GetValue("StockMoveManageUC",1);
        if(authz==false) findViewById(R.id.btn_query1).setEnabled(false);
        authz = myapp.newAuthz.GetValue("StockMovePlanManageUC",1);
        if(authz==false) findViewById(R.id.btn_query2).setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null or empty employee code closes the screen each time it returns to the foreground.
        if (myapp.getEmpCode() == null || "".equals(myapp.getEmpCode())) {
            finish();
            return;
        }
    }

    public void mOnClick(View v) {
        Intent i = null;

        switch (v.getId()) {
            case R.id.btn_query1:
                i = new Intent(getApplicationContext(), StockMoveEditAct.class);
                // Both buttons open the same activity and differ only in the is_planmode extra.
                i.putExtra("is_planmode", false);
                break;
            case R.id.btn_query2:
                i = new Intent(getApplicationContext(), StockMoveEditAct.class);
                i.putExtra("is_planmode", true);
                break;
        }
        // Taps from other views leave i null and start nothing.
        if (i == null) return;
        startActivity(i);
    }
}
