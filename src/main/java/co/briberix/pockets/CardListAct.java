/*
 * Shows a list of credit-card records fetched with a SQL SELECT through WebUtil, filtered by two
 * spinners, the search text and the checkbox. onCreate wires the views and starts a first load.
 * The search field's right-hand drawable, the checkbox and a non-cancelled return from the detail
 * screen each run the query again. QuerySvTask builds the SQL on the UI thread, runs it in the
 * background, then refills the shared mArrList and notifies the adapter. Tapping a row opens
 * CardDetailAct in edit mode, and the new button opens it in new mode.
 */
package co.briberix.pockets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.CardListAdt;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListAct extends AppCompatActivity {
    private final int ACT_FIND_CUST = 0;
    private final int ACT_FIND_PROD = 1;
    /**
     * One request code covers both the new and edit launches of CardDetailAct, so either kind of
     * return reloads the list.
     */
    private final int ACT_REGT_PRICE = 2;
    private Spinner mSpinInOutType,mSpinFindType;
    private ListView mLstvMain;
    private CardListAdt mListAdapt;
    private ArrayList<CardListAdt.CardListItem> mArrList;
    private EditText mEdtCard;
    private ProgressDialog mProgDiag;
    /**
     * Set false while a query is running and true once its results are applied; it starts true in
     * initViews.
     */
    private boolean mOnScrollFlag;
    private int mLastPosition;
    private SharedPreferences mSharePref;
    private CheckBox mChkUseYn;
    private MyApp myapp;
    private Boolean mUseCustBarcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_list);
        initActivityCommon();
        initGetIntent();

        // A touch on the right-hand drawable of the search field runs the query, and returning
        // true consumes that touch.
        mEdtCard.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCard) {
            @Override
            public boolean onDrawableClick() {
                queryList();
                return true;
            }
        });

        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        // The scanner is connected only when MyApp reports that it is set to use one.
        if (myapp.isUseScanner())
            myapp.scannerConnect(true);
        // The first load runs with empty search text, so only the spinner defaults and the
        // checkbox filter apply.
        queryList();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    private void iniTotAmt() {
        mArrList.clear();
    }

    private void initActivityCommon() {
        myapp = (MyApp)getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    private void initViews() {
        mOnScrollFlag = true;
        mEdtCard =  findViewById(R.id.txt_find);
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mArrList = new ArrayList<>();
        // The adapter is built on mArrList itself, so the task changes that same list and calls
        // notifyDataSetChanged instead of replacing it.
        mListAdapt = new CardListAdt(this, R.layout.card_list_row, mArrList,myapp);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        mSpinInOutType = (Spinner) findViewById(R.id.spin_in_out);
        mSpinFindType = (Spinner) findViewById(R.id.spin_find_type);
        mChkUseYn  = (CheckBox)  findViewById(R.id.chk_use_yn);
    }

    private void initGetIntent() {
        Intent intent = getIntent();
        setTitle(getTitle() + " - 신용카드 관리");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes the screen when MyApp has no employee code; the check runs on every resume, so
        // coming back after the code is cleared closes the list.
        if(myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())) {
            super.finish();
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Click handler that dispatches on the id of the clicked view.
     */
    public void mOnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_new:
                Intent  intent = new Intent(this, CardDetailAct.class);
                // Save mode "S" with an empty code opens the detail screen for a new card.
                intent.putExtra("savemode", "S");
                intent.putExtra("code", "");
                startActivityForResult(intent, ACT_REGT_PRICE);
                break;
            case R.id.chk_use_yn:
                // Toggling the checkbox reloads the list, because it decides whether hidden rows
                // are included.
                queryList();
                break;
        }
    }

    AdapterView.OnItemClickListener mItemClickListener  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The click position indexes mArrList directly, since the adapter is backed by that
            // list.
            mLastPosition = i;
            startActOnPassbookDetail(mLastPosition);
        }
    };

    private void startActOnPassbookDetail(int i) {
        CardListAdt.CardListItem adt = mArrList.get(i);
        Intent intent = new Intent(this, CardDetailAct.class);
        intent.putExtra("code", adt.code);
        // Save mode "E" edits the record whose nidx was passed as "code".
        intent.putExtra("savemode", "E");
        startActivityForResult(intent, ACT_REGT_PRICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 is Activity.RESULT_CANCELED, so a cancelled detail screen leaves the
        // list unchanged.
        if (resultCode == 0)
            return;
        if (requestCode == ACT_REGT_PRICE) {
            queryList();
        }
        queryList();
    }

    private void queryList(){
        new QuerySvTask().execute();
    }

    // Escapes backslashes and single quotes so user input stays inside a SQL string literal
    private static String escapeSql(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, so widgets are read and the list is
     * changed only there; the network call runs in doInBackground.
     */
    private class QuerySvTask extends AsyncTask<Void, Void, JSONArray> {
        private String sSQL;
        @Override
        protected void onPreExecute() {
            mProgDiag.show();

            mOnScrollFlag = false;
            mArrList.clear();

            sSQL = "";
            // biztype 0 is labelled as a payment, and any other value is labelled as a deposit.
            sSQL += "SELECT nidx,IF(biztype = 0,'지불','입금') AS biztype,name,fee,cardnumber,remarks";
            sSQL += "  FROM credit_card";
            // WHERE 1=1 lets every optional filter below be appended with a leading AND.
            sSQL += "  WHERE 1=1 ";
            // Spinner position 1 keeps biztype 0 and position 2 keeps biztype 1; any other
            // position adds no type filter.
            if(mSpinInOutType.getSelectedItemPosition() == 1) {
                sSQL += " AND biztype = 0";
            }else if(mSpinInOutType.getSelectedItemPosition() == 2) {
                sSQL += " AND biztype = 1";
            }
            // At most one search column is applied, chosen by spinner position 0 to 5, and empty
            // text adds none; for example, position 5 with text "gas" appends remarks LIKE
            // '%gas%'.
            if(mSpinFindType.getSelectedItemPosition() == 0 && !mEdtCard.getText().toString().equals(""))
                sSQL += " AND nidx = '" + escapeSql(mEdtCard.getText().toString()) + "'";
            else if(mSpinFindType.getSelectedItemPosition() == 1 && !mEdtCard.getText().toString().equals(""))
                sSQL += " AND name = '" + escapeSql(mEdtCard.getText().toString()) + "'";
            else if(mSpinFindType.getSelectedItemPosition() == 2 && !mEdtCard.getText().toString().equals(""))
                sSQL += " AND cardnumber = '" + escapeSql(mEdtCard.getText().toString()) + "'";
            else if(mSpinFindType.getSelectedItemPosition() == 3 && !mEdtCard.getText().toString().equals(""))
                sSQL += " AND fee = '" + escapeSql(mEdtCard.getText().toString()) + "'";
            else if(mSpinFindType.getSelectedItemPosition() == 4 && !mEdtCard.getText().toString().equals(""))
                sSQL += " AND setday = '" + escapeSql(mEdtCard.getText().toString()) + "'";
            else if(mSpinFindType.getSelectedItemPosition() == 5 && !mEdtCard.getText().toString().equals(""))
                sSQL += " AND remarks LIKE '%" + escapeSql(mEdtCard.getText().toString()) + "%'";
            // When the box is unchecked, only rows with hidden = 0 are returned.
            if(!mChkUseYn.isChecked())
                sSQL += " AND hidden = 0";
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            return WebUtil.getJSArraySQL(sSQL);
        }

        @Override
        protected void onPostExecute(JSONArray jsList) {

            mArrList.clear();
            // A null result shows the no-results toast and leaves the list empty.
            if (jsList == null) {
                Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
            } else {
                for(int i = 0; i < jsList.length(); i++) {
                    // A row that fails to parse is skipped with its own toast, and the loop goes
                    // on with the remaining rows.
                    try {
                        JSONObject  jsObject = jsList.getJSONObject(i);
                        // CardListItem is an inner class of the adapter, so it is created through
                        // mListAdapt; the arguments are nidx, name, biztype, fee, cardnumber and
                        // remarks.
                        CardListAdt.CardListItem  row = mListAdapt.new CardListItem(jsObject.getString("nidx"),
                                jsObject.getString("name"),
                                jsObject.getString("biztype"),jsObject.getString("fee"),
                                jsObject.getString("cardnumber"),jsObject.getString("remarks"));
                        mArrList.add(row);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            mListAdapt.notifyDataSetChanged();
            mOnScrollFlag = true;
            // The dialog is dismissed only if it is still showing.
            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();
        }
    }

    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            SharedPreferences.Editor editor = mSharePref.edit();
            // Each new selection is saved under "salelist2_prodtype_index", and commit writes it
            // synchronously.
            editor.putInt("salelist2_prodtype_index", pos);
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
