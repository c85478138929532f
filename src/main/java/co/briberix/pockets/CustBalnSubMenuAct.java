/*
 * Submenu for balance lookups, run in the mode given by the "bizmode" extra. Mode 0 retitles the
 * screen and relabels both buttons for the payable side; any other value gets the receivable
 * title. Each button opens its lookup screen and passes the same mode on.
 */
package co.briberix.pockets;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class CustBalnSubMenuAct extends AppCompatActivity {
    private int mBizMode;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cust_baln_submenu);
        // Defaults to 1 before the intent is read.
        mBizMode = 1;
        if(initGetIntent() == false){
            finish();
            return;
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApp myapp = (MyApp)getApplication();
        // Closes the screen on any resume where the employee code is null or empty.
        if(myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())) {
            super.finish();
            return;
        }
    }

    private boolean initGetIntent(){
        Intent intent = getIntent();
        // A missing extra is treated as mode 1.
        mBizMode = intent.getIntExtra("bizmode", 1);
        // Only mode 0 changes the button labels; any other mode keeps the labels from the layout.
        if(mBizMode == 0) {
            setTitle(getTitle() + " - 미불조회");
            Button btn = (Button)findViewById(R.id.btn_query1);
            btn.setText("미불현황");
            btn = (Button)findViewById(R.id.btn_query2);
            btn.setText("매입원장");
        }else
            setTitle(getTitle() + " - 미수조회");
        return true;
    }

    public void mOnClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_query1:
                intent = new Intent(getApplicationContext(), CustBalnAct.class);
                intent.putExtra("bizmode", mBizMode);
                break;
            case R.id.btn_query2:
                intent = new Intent (getApplicationContext(), CustBaln2Act.class);
                intent.putExtra("bizmode", mBizMode);
                break;
            default:
                break;
        }
        // Clicks from any other view leave intent null, so nothing is started.
        if(intent == null)
            return;
        startActivity(intent);
    }
}
