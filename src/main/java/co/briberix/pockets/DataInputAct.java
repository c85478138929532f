/*
 * Lets the user edit one value passed in by the calling screen and returns the changed value as
 * the activity result. onCreate reads the required extras dataname, dataval and datatype, and
 * closes the screen if any is missing. The OK button, an editor action on the field and a scan
 * broadcast all confirm the value through resultAct. When MyApp has scanning enabled, the scan
 * receiver is registered in onResume and unregistered in onPause; both check isUseScanner, so
 * registration and unregistration stay paired.
 */
package co.briberix.pockets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class DataInputAct extends AppCompatActivity {

    private EditText mEdtValue;
    private TextView mTxtName;

    /**
     * Holds the original dataval extra; resultAct compares the edited text against it to decide
     * whether to set a result.
     */
    private String mDataVal;

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only positive action ids confirm the value, such as an IME done action. Returning
            // false lets the default editor handling run as well.
            if(actionId > 0) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.txt_data:
                        resultAct();
                        break;
                }
            }
            return false;
        }
    };

    private TextView mTitle;
    private MyApp myapp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.data_input);

        initActivityCommon();

        // Missing extras close the screen before the scanner is connected.
        if(!initGetIntent()) {
            finish();
            return;
        }

        if(myapp.isUseScanner())myapp.scannerConnect(true);
    }

    private void initActivityCommon(){
        myapp= (MyApp) getApplication();
        setTitle(getTitle() + " - 자료수정");
        initViews();

    }

    private void initViews() {
        mTxtName = (TextView) findViewById(R.id.txt_desc);
        mEdtValue = (EditText) findViewById(R.id.txt_data);
        mEdtValue.setOnEditorActionListener(mEditorActionListener);
        mTitle = (TextView) findViewById(R.id.title_right_text);
    }




    @Override
    protected void onResume() {
        super.onResume();

        // With no employee code in MyApp the screen finishes, but the method does not return, so
        // the receiver is still registered below and onPause still unregisters it.
        if(myapp.getEmpCode() == null|| TextUtils.isEmpty(myapp.getEmpCode())) finish();

        if(myapp.isUseScanner()){

            IntentFilter filter = new IntentFilter();
            filter.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver,filter);
            myapp.displayScannerState(mTitle);
        }


    }



    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int what = intent.getIntExtra("msgwhat", 0);

            switch (what){
                // msgwhat 2 carries scanned text in msgdata and is ignored unless the edit field
                // has focus. A scan replaces the text and confirms it at once, so scanning a value
                // equal to the original returns no result.
                case 2: {
                    // scanned data
                    if(!mEdtValue.isFocused()) return;

                    String data = intent.getStringExtra("msgdata");
                    if(data == null) return;
                    mEdtValue.setText(data);
                    resultAct();

                    break;
                }
                // msgwhat 1 reports a scanner state change, with the state in msgarg1, and shows
                // it in the title view; other msgwhat codes are ignored.
                case 1:{
                    // scanner state change
                    int state = intent.getIntExtra("msgarg1",0);
                    myapp.displayScannerState(state,mTitle);
                    break;
                }
            }
        }
    };




    @Override
    protected void onPause() {
        super.onPause();
        if(myapp.isUseScanner())unregisterReceiver(mScannerReceiver);
    }

    /**
     * Tapping the title text while scanning is enabled refreshes the state display and calls
     * scannerConnect(false).
     */
    public void mOnClick(View v){
        switch (v.getId()){
            case R.id.btn_ok:
                resultAct();
                break;
            case R.id.title_right_text:
                if(myapp.isUseScanner()) {
                    myapp.displayScannerState(mTitle);
                    myapp.scannerConnect(false);
                }
                break;

        }
    }

    private boolean initGetIntent(){
        Intent i = getIntent();

        // dataname
        String bufferExtra = i.getStringExtra("dataname");
        if(bufferExtra == null){
            Toast.makeText(getApplicationContext(),"[dataname]이 넘어오지 않았습니다.",Toast.LENGTH_LONG).show();
            return false;
        } else {
            mTxtName.setText(bufferExtra);
        }

        // data
        bufferExtra = i.getStringExtra("dataval");
        if(bufferExtra == null){
            Toast.makeText(getApplicationContext(),"[dataval]가 넘어오지 않았습니다.",Toast.LENGTH_LONG).show();
            return false;
        } else {
            mDataVal = bufferExtra;
            mEdtValue.setText(bufferExtra);
        }

        // type
        char charExtra = i.getCharExtra("datatype",' ');
        // A space is the default when datatype is absent, so an explicitly passed space also
        // counts as missing. The value is only checked here and is not stored.
        if(charExtra == ' '){
            Toast.makeText(getApplicationContext(),"[datatype]이 넘어오지 않았습니다.",Toast.LENGTH_LONG).show();
            return false;
        }
        // input type
        int ic = i.getIntExtra("inputtype",0);
        // 0 keeps the layout's input type; any other value is passed to setInputType as a set of
        // InputType flags.
        if(ic != 0) mEdtValue.setInputType(ic);


        return true;

    }

    private void resultAct(){


        // A result is set only when the text differs from the original. For example, 12 edited to
        // 15 returns newdataval 15 with RESULT_OK. Unchanged text finishes without setResult, so
        // the caller receives the default canceled result.
        if(!mEdtValue.getText().toString().equals(mDataVal)){
            Intent i = new Intent();
            i.putExtra("newdataval", mEdtValue.getText().toString());
            setResult(RESULT_OK, i);
        }

        finish();
    }

}
