/*
 * Menu screen whose buttons open one of three stock report activities, chosen by the tapped view's
 * id. In onResume it closes itself when the app has no employee code.
 */
package co.briberix.pockets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class StockListSubMenuAct extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_list_submenu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApp myapp = ((MyApp) getApplication());
        // A null or empty employee code counts as not signed in, so the screen closes each time it
        // returns to the foreground.
        if (myapp.getEmpCode() == null || "".equals(myapp.getEmpCode())) {
            finish();
            return;
        }
    }

    public void mOnClick(View v) {
        Intent i = null;

        switch (v.getId()) {
            case R.id.btn_query1:
                i = new Intent(getApplicationContext(), StockListAct.class);
                break;
            case R.id.btn_query2:
                i = new Intent(getApplicationContext(), StockList2Act.class);
                break;
            case R.id.btn_query3:
                i = new Intent(getApplicationContext(), StockList3Act.class);
                break;
        }
        // Taps from views not listed in the switch leave i null and start nothing.
        if (i == null) return;
        startActivity(i);
    }


}
