/*
 * Lets a signed-in user list, search, add, rename and delete level-2 product categories by sending
 * SQL strings to a remote database through WebUtil. queryList builds a name-filtered SELECT and
 * runs it in QuerySvTask, which refills the shared mArrList behind the list adapter. The new
 * button and row taps open dialogs whose buttons set mSaveMode, mNewName and mOrdCode and then
 * start SaveTask. SaveTask reads those fields, runs the matching INSERT, UPDATE or DELETE,
 * refreshes the application's category array and then calls queryList again. onActivityResult also
 * merges categories returned in a TblCategory extra, and the list and tapped position survive
 * recreation through the saved-instance bundle.
 */
package co.briberix.pockets;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.ProdClsManageAdt;
import co.briberix.pockets.adt.ProdClsManageItem;
import co.briberix.pockets.tbl.SqlFunc;
import co.briberix.pockets.tbl.TblCategory;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdClsManageAct extends AppCompatActivity {

    private MyApp myapp;

    private SharedPreferences mSharePref;

    private ListView mLstvMain;
    private EditText mEdtFind;
    private RadioGroup mRadioGroup;
    /**
     * Backs mListAdapt directly; the tasks and onActivityResult change this same instance and then
     * call notifyDataSetChanged, so replacing it after initViews would detach it from the adapter.
     */
    private ArrayList<ProdClsManageItem> mArrList;
    private ProdClsManageAdt mListAdapt;
    private ProgressDialog mProgDiag;

    /**
     * Index of the row last tapped, or -1 when none; each QuerySvTask completion resets it to -1
     * because old positions no longer match the reloaded rows.
     */
    private int mListCurPos=-1;

    /**
     * Three-character category code of the tapped row, matched against substr(code2,7,3) by the
     * update and delete statements.
     */
    private String mOrdCode;
    private String mNewName;
    /**
     * Selects the statement SaveTask runs: 'A' insert, 'E' update, 'D' delete. A dialog button
     * sets it just before the task starts, and the task reads it in both onPreExecute and
     * doInBackground.
     */
    private char mSaveMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_cls_manage);
        // Must run before queryList, because queryList reads mEdtFind, which initViews looks up.
        initActivityCommon(savedInstanceState);

        // On recreation the list comes back from the bundle in initViews, so the server is queried
        // only on a fresh start.
        if (savedInstanceState == null) {
            queryList();
        }

        // Tapping the right-hand drawable of the search box reruns the query with the current
        // text.
        mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {
            @Override
            public boolean onDrawableClick() {
                queryList();
                return true;
            }
        });

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }

        // Only the position is restored here; mArrList was already taken from the bundle during
        // onCreate.
        mListCurPos = savedInstanceState.getInt("ListCurPos", mListCurPos);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the whole list as parcelables so initViews can rebuild it without another query.
        outState.putParcelableArrayList("ArrList", mArrList);
        outState.putInt("ListCurPos", mListCurPos);
        super.onSaveInstanceState(outState);
    }

    private void initActivityCommon(Bundle savedInstanceState){
        myapp = (MyApp)getApplication();
        setTitle(getTitle()+" - 상품 분류 관리");
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);

        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        // Reuses the saved list when present; otherwise it starts empty and is filled by the first
        // queryList.
        if (savedInstanceState != null && savedInstanceState.containsKey("ArrList")) {
            mArrList = savedInstanceState.getParcelableArrayList("ArrList");
        } else {
            mArrList = new ArrayList<ProdClsManageItem>();
        }

        mListAdapt = new ProdClsManageAdt(this, R.layout.prod_cls_manage_row, mArrList);

        mLstvMain = (ListView)findViewById(R.id.list_main);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);

        mEdtFind = (EditText)findViewById(R.id.txt_find);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when no employee code is set; the save statements record this code as
        // creator or updater.
        if (myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }


    }

    /**
     * Request codes compared in onActivityResult.
     */
    private final int ACT_CUST_ADD=0;
    private final int ACT_CUST_EDIT=1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored before any extras are read.
        if(resultCode==RESULT_CANCELED)
        {
            return;
        }

        switch(requestCode){
            case ACT_CUST_ADD:
            {
                Bundle bundle = data.getExtras();

                // Appends the returned category and scrolls to it; with 4 rows the new one lands
                // at index 4 and setSelection(4) shows it.
                TblCategory tblcode = bundle.getParcelable("TblCategory");
                ProdClsManageItem item = new ProdClsManageItem(tblcode.code, tblcode.name);
                mArrList .add(item);
                mListAdapt.notifyDataSetChanged();
                mLstvMain.setSelection(mArrList.size()-1);

                break;
            }
            case ACT_CUST_EDIT:
            {
                // mListCurPos is -1 until a row is tapped and again after any reload, so an edit
                // result arriving then is reported in a toast and dropped.
                if (mListCurPos == -1) {
                    Toast.makeText(getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(mListCurPos), Toast.LENGTH_SHORT).show();
                    return;
                }

                Bundle bundle = data.getExtras();

                TblCategory tblcode = bundle.getParcelable("TblCategory");

                ProdClsManageItem item = mArrList.get(mListCurPos);

                // Changes the existing item in place, so it keeps its position, then redraws the
                // list.
                item.code = tblcode.code;
                item.name = tblcode.name;

                mListAdapt.notifyDataSetChanged();

                break;
            }
        }
    }

    public void mOnClick(View v){
        switch (v.getId()){
            case R.id.btn_new :
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle("분류명 등록");
                alert.setMessage("등록할 분류명을 입력해 주세요.");

                // Set an EditText view to get user input
                final EditText txtName = new EditText(this);
                txtName.setText("");

                alert.setView(txtName);

                alert.setPositiveButton("저장", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int whichButton) {
                        // Set before validation; an empty name only shows a toast and returns, so
                        // no task starts.
                        mSaveMode = 'A';
                        if (txtName.getText().toString().equals("")) {
                            Toast.makeText(ProdClsManageAct.this, "등록할 분류명을 입력해 주세요.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        mNewName = txtName.getText().toString();
                        new SaveTask().execute();
                    }
                });

                alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert.show();

                break;
        }

    }

    /**
     * Opens a dialog for the tapped row: the positive button renames it, the negative button
     * deletes it and the neutral button cancels. The row's position and code go into fields first
     * because SaveTask reads them later.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mListCurPos = position;
            final ProdClsManageItem item = (ProdClsManageItem) mListAdapt.getItem(position);
            final String code = item.code;
            final String name = item.name;
            mOrdCode = code;
            AlertDialog.Builder alert = new AlertDialog.Builder(ProdClsManageAct.this);

            alert.setTitle("분류명 관리");
            alert.setMessage("변경할 분류명으로 수정해주세요.");

            // Set an EditText view to get user input
            final EditText txtName = new EditText(ProdClsManageAct.this);
            txtName.setText(name);
            alert.setView(txtName);

            alert.setPositiveButton("저장", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int whichButton) {
                    mSaveMode = 'E';

                    // This text becomes the new name in the UPDATE built by
                    // onPreExecuteUpdateMode.
                    mNewName = txtName.getText().toString();
                    new SaveTask().execute();
                }
            });

            alert.setNegativeButton("삭제", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A row with code "001" is never deleted; the user gets a toast instead and no
                    // task runs.
                    if (code.equals("001")) {
                        Toast.makeText(ProdClsManageAct.this, "기본 소분류는 삭제할 수 없습니다.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        mSaveMode = 'D';
                        new SaveTask().execute();
                    }
                }
            });

            alert.setNeutralButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.show();

        }


    };

    /**
     * Runs one SELECT off the UI thread; execute receives two strings, and only the second one,
     * the SQL, is used.
     */
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            // Clears the list before the query so the results replace the old rows instead of
            // adding to them.
            mArrList.clear();
            mProgDiag.show();
        }

        @Override
        protected JSONArray doInBackground(String... aEvent) {
            String sSql = aEvent[1];

            return WebUtil.getJSArraySQL(sSql);
        }

        @Override
        protected void onPostExecute(JSONArray jsarray) {
            mListCurPos = -1;

            // mArrList was cleared in onPreExecute, so a null result shows the no-results toast
            // here.
            if (jsarray==null && mArrList.size()==0){
                Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
            } else {
                for (int i=0;i < jsarray.length();i++) {
                    try {
                        JSONObject jsObj = jsarray.getJSONObject(i);

                        // The SELECT aliases the three-character part of code2 as code2, so
                        // item.code holds that short code, which is the form mOrdCode is compared
                        // against.
                        ProdClsManageItem item = new ProdClsManageItem(jsObj.getString("code2"), jsObj.getString("name"));
                        mArrList.add(item);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "통신오류!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }

            mListAdapt.notifyDataSetChanged();

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
        }
    }

    /**
     * Performs the change chosen by mSaveMode, then reloads the application-wide category array;
     * the Boolean result decides between a failure dialog and a list refresh.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        String sSQL1;
        String sResult;

        @Override
        protected void onPreExecute() {
            // Update and delete SQL is built here on the UI thread, while insert SQL is built in
            // doInBackground because it needs a new code from the server.
            if (mSaveMode == 'A') {
                onPreExecuteInsertMode();
            } else if (mSaveMode == 'E') {
                onPreExecuteUpdateMode();
            } else if (mSaveMode == 'D') {
                onPreExecuteDeleteMode();
            }

            mProgDiag.show();
        }

        private void onPreExecuteUpdateMode() {
            // Renames every row whose code2 characters 7 to 9 equal mOrdCode; for example, code2
            // 'ABCDEF123' matches mOrdCode '123'.
            sSQL1 = "update product_category " +
                    "  set name ='" + escapeSql(mNewName) + "'" +
                    "     , data_updated = now()" +
                    "     , data_updater = '" + myapp.getEmpCode() + "'" +
                    " where substr(code2,7,3) = '" + mOrdCode + "'";

        }

        private void onPreExecuteDeleteMode() {
            sSQL1 = "delete from product_category where substr(code2,7,3) = '" + mOrdCode + "'";

        }

        private void onPreExecuteInsertMode() {

        }

        @Override
        protected Boolean doInBackground(Void... aEvent) {
            if (mSaveMode == 'A') {
                try {
                    // Asks for the next sequence value of code2, nine characters wide; an empty
                    // answer stops the task with a message in sResult.
                    String sSardCode = SqlFunc.getNextSEQPart("product_category", "code2", 9, "", "");
                    if (TextUtils.isEmpty(sSardCode)) {
                        sResult = "신규코드 생성실패!";
                        return false;
                    }

                    String sTable = "product_category";
                    String sCol = "code2";

                    // Inserts the row as level 2 under parent code '2', with fixed cate1_name and
                    // cate2_name text, the creation time and the employee code.
                    sSQL1 = "insert into " + sTable + " " + "(parent_code, " + sCol + ",name,lv,cate1_name,cate2_name,data_created,data_creator) " + "values ( '2','"
                            + sSardCode
                            + "','"
                            + escapeSql(mNewName)
                            + "','2','기본 대분류','기본 중분류',now(),"
                            + "'"
                            + myapp.getEmpCode()
                            + "')";
                } catch (Exception e) {
                    e.printStackTrace();
                    sResult = e.getMessage();
                    return false;
                }

                // Success is recognised only by a reply starting with "[ok]"; any other reply
                // makes the task return false.
                sResult = WebUtil.getSqlExec(sSQL1);
                if (sResult.startsWith("[ok]")) {

                } else {
                    return false;
                }

            } else if (mSaveMode == 'E') {

                sResult = WebUtil.getSqlExec(sSQL1);
                if (sResult.startsWith("[ok]")) {

                } else {
                    return false;
                }

            } else if (mSaveMode == 'D') {

                sResult = WebUtil.getSqlExec(sSQL1);
                if (sResult.startsWith("[ok]")) {

                } else {
                    return false;
                }

            }


            // Reload the category list kept in the application
            String sSql = "select substr(code2,7,3) as code,name,code2 from product_category where lv=2 order by code";
            JSONArray jsArray = WebUtil.getJSArraySQL(sSql);
            // A failed reload still returns true because the change itself went through, and the
            // application keeps its previous array.
            if (jsArray == null) {
                return true;
            }

            // Slot 0 holds a fixed label, so the array is one longer than the rows. A row with
            // code "003" and name "Tools" becomes "[003] Tools" at index i+1.
            String[] aPClass = new String[jsArray.length()+1];
            aPClass[0] = "전체분류";
            for (int i = 0; i < jsArray.length(); i++) {
                try {
                    JSONObject jsObj = jsArray.getJSONObject(i);
                    String sCode2 = jsObj.getString("code2");
                    String sCode2A = sCode2.substring(0, 2);
                    String sCode2B = sCode2.substring(2, 4);
                    String sCode2C = sCode2.substring(4, sCode2.length());
                    aPClass[i+1] = "["+jsObj.getString("code")+"] "+jsObj.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            myapp.setPClass(aPClass);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }

            // Any false result shows this same alert and skips reloading the list.
            if (result == false) {
                new android.app.AlertDialog.Builder(ProdClsManageAct.this)
                        .setTitle("저장 실패")
                        .setMessage("선택된 분류에 상품이 존재하여 삭제할 수 없습니다.")
                        .setPositiveButton("확인", null)
                        .show();

                return;
            }

            // Reloads with the current search text so the screen shows the saved change.
            queryList();
        }

    }

    private void queryList() {
        String sEdtFind = mEdtFind.getText().toString();
        // Escapes the search text and wraps it in % wildcards; an empty box gives '%%', which
        // matches every level-2 category with a non-null name.
        String sSql = "SELECT substr(code2,7,3) as code2,name FROM product_category WHERE lv = '2' and name like '%"+escapeSql(sEdtFind)+"%'";

        new QuerySvTask().execute("0", sSql);
    }

    // Escapes a user-entered value for use inside a quoted SQL literal
    private static String escapeSql(String sVal) {
        if (sVal == null) {
            return null;
        }
        // For example, O'Neil becomes O''Neil and each backslash becomes two; null is returned
        // unchanged.
        return sVal.replace("\\", "\\\\").replace("'", "''");
    }

}
