/*
 * Lets the user view and edit one office's record. On create, LoadTask fetches the record for the
 * app's current office code into mTblOffice on a background thread and fills the form. It splits
 * each stored email into an id field and a domain, which is either picked from a spinner or typed
 * freely. On save, the business number is formatted and the email pairs are validated. SaveTask
 * then compares every field with mTblOffice and builds an update holding only the changed columns,
 * which it runs through WebUtil; on success it copies the form back into mTblOffice as the
 * baseline for the next save. An address search screen, started for a result, fills the zipcode
 * and main address fields.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.TblOffice;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

public class OfficeManagementAct extends AppCompatActivity{

    /**
     * Form fields. mEdtAddr2 holds the zipcode and mEdtAddr3 the detail address, which matches how
     * LoadTask fills them and how SaveTask maps them to the zipcode and addr_d columns.
     */
    private EditText mEdtOfficeName, mEdtCeoName, mEdtCompSn1, mEdtCompTelno1, mEdtCompTelno2, mEdtFaxno, mEdtHpno,
            mEdtBizStatus, mEdtBizItem, mEdtEmail, mEdtEmailAddr, mEdtAddr1, mEdtAddr2, mEdtAddr3, mEdtTaxCharge,
            mEdtTaxHpno, mEdtTaxEmail, mEdtTaxEmailAddr, mEdtBigo;
    private CheckBox mChkAutoCode;
    /**
     * Domain pickers. Position 0 means the user types the domain freely in the paired text field;
     * any other position copies its entry into that field and locks it.
     */
    private Spinner mSpinEmailAddr, mSpinTaxEmailAddr;

    /**
     * Shown while LoadTask runs and dismissed in the tasks' onPostExecute.
     */
    private ProgressDialog mProgDiag;
    private MyApp myApp;
    /**
     * Baseline record. LoadTask fills it and a successful save rewrites it; SaveTask sends only
     * the fields whose text differs from it.
     */
    private TblOffice mTblOffice = new TblOffice();

    /**
     * Request code that onActivityResult matches to the address search result.
     */
    private static final int SEARCH_ADDRESS_ACTIVITY = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.office_management);
        initActivityCommon();

        // LoadTask starts only after initActivityCommon, because its onPostExecute writes into
        // views and spinners that must already be bound and have their adapters.
        new LoadTask().execute();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    }


    /**
     * Caches the application object, which supplies the office and employee codes, and creates the
     * progress dialog before binding the views.
     */
    private void initActivityCommon() {
        myApp = (MyApp)getApplication();

        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();
    }

    private void initViews() {
        mEdtOfficeName = findViewById(R.id.txt_office);
        mEdtCeoName = findViewById(R.id.txt_ceoname);
        mEdtCompSn1 = findViewById(R.id.txt_compsn1);
        mEdtCompTelno1 = findViewById(R.id.txt_comp_telno1);
        mEdtCompTelno2 = findViewById(R.id.txt_comp_telno2);
        mEdtFaxno = findViewById(R.id.txt_faxno);
        mEdtHpno = findViewById(R.id.txt_hpno);
        mEdtBizStatus = findViewById(R.id.txt_biz_cond);
        mEdtBizItem = findViewById(R.id.txt_event);
        mEdtEmail = findViewById(R.id.txt_email);
        mEdtEmailAddr = findViewById(R.id.txt_email_addr);
        mEdtAddr1 = findViewById(R.id.txt_addr1);
        mEdtAddr2 = findViewById(R.id.txt_addr2);
        mEdtAddr3 = findViewById(R.id.txt_addr3);
        mEdtTaxCharge = findViewById(R.id.txt_tax_charge);
        mEdtTaxHpno = findViewById(R.id.txt_tax_hpno);
        mEdtTaxEmail = findViewById(R.id.txt_tax_email);
        mEdtTaxEmailAddr = findViewById(R.id.txt_tax_email_addr);
        mEdtBigo = findViewById(R.id.txt_bigo);

        mChkAutoCode = findViewById(R.id.chk_auto_code);

        mSpinEmailAddr = findViewById(R.id.spin_emailaddr);
        mSpinTaxEmailAddr = findViewById(R.id.spin_tax_emailaddr);

        // The phone fields format their text as it is typed, and SaveTask compares and sends that
        // formatted text.
        mEdtCompTelno1.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mEdtCompTelno2.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mEdtFaxno.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mEdtHpno.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mEdtTaxHpno.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        String[] arrEmailAddr = getResources().getStringArray(R.array.emailaddr);

        ArrayAdapter<String> adapterEmailAddr = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arrEmailAddr);
        adapterEmailAddr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Both spinners share one adapter over the emailaddr array. LoadTask's spinSeletedIndexSet
        // picks positions by fixed index, so its domain-to-index table must follow this array's
        // order.
        mSpinEmailAddr.setAdapter(adapterEmailAddr);
        mSpinTaxEmailAddr.setAdapter(adapterEmailAddr);

        mSpinEmailAddr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 leaves the domain field editable for a typed domain. Any other
                // position copies that entry into the field and disables editing.
                if( position != 0 ){
                    mEdtEmailAddr.setText(mSpinEmailAddr.getSelectedItem().toString());
                    mEdtEmailAddr.setEnabled(false);
                }else{
                    mEdtEmailAddr.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSpinTaxEmailAddr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if( position != 0 ){
                    mEdtTaxEmailAddr.setText(mSpinTaxEmailAddr.getSelectedItem().toString());
                    mEdtTaxEmailAddr.setEnabled(false);
                }else{
                    mEdtTaxEmailAddr.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mEdtCompSn1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves the field, the business number is first reformatted, then
                // checked. An invalid number asks the user whether to clear it, and answering no
                // keeps the text.
                if (!hasFocus) {
                    setBizNo();

                    if( !bizNoAvailableCheck(mEdtCompSn1.getText().toString()) ){
                        new AlertDialog.Builder(OfficeManagementAct.this)
                                .setTitle("사업자 번호 유효성")
                                .setMessage("유효하지 않은 사업자 번호 입니다.\n초기화 하시겠습니까?")
                                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mEdtCompSn1.setText("");
                                    }
                                })
                                .setNegativeButton("아니오", null)
                                .create().show();
                    }
                }
            }
        });

    }

    //버튼 클릭 이벤트를 처리하는 함수
    public void mOnClick(View v) {
        // Handles the address search and save buttons by view id. Save goes through
        // availableCheck, so formatting and validation happen before SaveTask starts.
        switch(v.getId()) {
            case R.id.btn_find_addr:
                Intent i = new Intent();
                // The result comes back in onActivityResult under SEARCH_ADDRESS_ACTIVITY.
                startActivityForResult(new Intent(this, AddressFindAct.class),SEARCH_ADDRESS_ACTIVITY);
                break;

            case R.id.btn_save:
                availableCheck();
            break;

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case SEARCH_ADDRESS_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    //데이터 받기
                    String arr[] = intent.getExtras().getString("data").split(",");
                    if (arr != null) {
                        mEdtAddr1.setText(arr[1]);
                        mEdtAddr2.setText(arr[0]);
                    }
                }
                break;
        }

    }

    /**
     * Formats the business number before validating, so ten digits are saved in 3-2-5 form. A
     * failed check returns before SaveTask is started.
     */
    private void availableCheck(){
        setBizNo();
        if( !isValidate() ) { return; }
        new SaveTask().execute();
    }

    /**
     * Each email must have both its parts or neither. An id without a domain, or a domain without
     * an id, shows a message and returns false at the first problem found. The tax invoice email
     * follows the same rule.
     */
    private boolean isValidate(){
        boolean retVal = true;
        if(!TextUtils.isEmpty(mEdtEmail.getText())){
            if(TextUtils.isEmpty(mEdtEmailAddr.getText())){
                ViewUtil.msgBox(this, "이메일이 입력되지 않았습니다.");
                return false;
            }
        }else if(!TextUtils.isEmpty(mEdtEmailAddr.getText())){
            if(TextUtils.isEmpty(mEdtEmail.getText())){
                ViewUtil.msgBox(this, "이메일 아이디가 입력되지 않았습니다.");
                return false;
            }
        }

        if(!TextUtils.isEmpty(mEdtTaxEmail.getText())){
            if(TextUtils.isEmpty(mEdtTaxEmailAddr.getText())){
                ViewUtil.msgBox(this, "세금 계산서 이메일이 입력되지 않았습니다.");
                return false;
            }
        }else if(!TextUtils.isEmpty(mEdtTaxEmailAddr.getText())){
            if(TextUtils.isEmpty(mEdtTaxEmail.getText())){
                ViewUtil.msgBox(this, "세금 계산서 이메일 아이디가 입력되지 않았습니다.");
                return false;
            }
        }
        return retVal;
    }

    //사업자번호 유효성 검사
    public boolean bizNoAvailableCheck(String sValue) {
        // Strips every non-digit, so the dashes added by setBizNo do not matter: '123-45-67890'
        // becomes '1234567890'.
        sValue = sValue.replaceAll("[^0-9]", "");

        // An empty number counts as valid, so the field may be left blank without a prompt.
        if (sValue.length() == 0) {
            return true;
        }

        // Any count other than ten digits fails; for example, '12-34' leaves four digits and
        // returns false.
        if (sValue.length() != 10) {
            return false;
        }

        // The ninth character is weighted by 5, and the product is split into a tens part and a
        // ones part, both of which are added to the sum.
        int lastItem = (int) (Math.floor(Integer.valueOf(sValue.charAt(8)) * 5) / 10.0);
        int total = Integer.valueOf(sValue.charAt(8)) * 5 % 10;
        int i, checkId = Integer.valueOf(sValue.charAt(0));
        // Weights for the first eight characters. The first weight of 1 is applied by starting
        // checkId at the first character's value, so the loop begins at index 1.
        int[] arrayId = new int[]{1, 3, 7, 1, 3, 7, 1, 3};

        for (i = 1; i < 8; i++) {
            // Each weighted product contributes only its ones place.
            checkId += Integer.valueOf(sValue.charAt(i)) * arrayId[i] % 10;
        }
        // The tenth character is added last, and the number passes when the total ends in zero.
        checkId += lastItem + total + Integer.valueOf(sValue.charAt(9));

        if (checkId % 10 == 0) {
            return true;
        } else {
            return false;
        }
  }

    /**
     * Rewrites mEdtCompSn1 only when it holds exactly ten digits. For example, '1234567890' or
     * '123 45 67890' becomes '123-45-67890'; any other text is left as typed.
     */
    public void setBizNo(){
        if( mEdtCompSn1.getText().toString().replaceAll("[^0-9]", "").length() == 10 ) {
            String formatedBizNo = mEdtCompSn1.getText().toString().replaceAll("[^0-9]", "");

            String bizNo = formatedBizNo.substring(0, 3) + "-";
            bizNo = bizNo + formatedBizNo.substring(3, 5) + "-";
            bizNo = bizNo + formatedBizNo.substring(5, formatedBizNo.length());

            mEdtCompSn1.setText(bizNo);
        }
    }


    /**
     * Loads the office record for myApp.getOfcCode() on a background thread and fills the form on
     * the UI thread. A failed load shows a toast and closes the screen.
     */
    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (!mTblOffice.loadData(myApp.getOfcCode())) {
                return false;
            }
            return true;
        }

        /**
         * Maps a stored domain to its spinner position, 1 to 9, and that position's selection
         * listener then copies it into the domain field. Any other domain selects position 0 and
         * is written into the domain field as free text, left editable.
         */
        private void spinSeletedIndexSet(String sEmailValue, Spinner sSpinner, EditText sEdForFree){
            switch (sEmailValue){
                case "naver.com" : sSpinner.setSelection(1); break;
                case "daum.net" : sSpinner.setSelection(2); break;
                case "nate.com" : sSpinner.setSelection(3); break;
                case "hotmail.com" : sSpinner.setSelection(4); break;
                case "yahoo.com" : sSpinner.setSelection(5); break;
                case "empas.com" : sSpinner.setSelection(6); break;
                case "korea.com" : sSpinner.setSelection(7); break;
                case "dreamwiz.com" : sSpinner.setSelection(8); break;
                case "gmail.com" : sSpinner.setSelection(9); break;
                default : {
                    sSpinner.setSelection(0);
                    sEdForFree.setText(sEmailValue);
                    sEdForFree.setEnabled(true);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
            if (!result) {
                Toast.makeText(getApplicationContext(), "거래처 정보를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Both ids default to empty, so a stored email without '@' leaves the id and domain
            // fields blank. With an '@', the text before it is the id and the text after it picks
            // the domain.
            String sEmailID = "", sTaxEmailId = "";
            if (mTblOffice.email.contains("@")) {
                sEmailID = mTblOffice.email.toString().split("@")[0];
                spinSeletedIndexSet(
                        mTblOffice.email.toString().split("@")[1]
                        , mSpinEmailAddr
                        , mEdtEmailAddr);
            }

            if (mTblOffice.taxEmail.contains("@")) {
                sTaxEmailId = mTblOffice.taxEmail.toString().split("@")[0];
                spinSeletedIndexSet(
                        mTblOffice.taxEmail.toString().split("@")[1]
                        , mSpinTaxEmailAddr
                        , mEdtTaxEmailAddr);
            }

            mEdtOfficeName.setText(mTblOffice.officeName);
            mEdtCeoName.setText(mTblOffice.ceoName);
            mEdtCompSn1.setText(mTblOffice.compSn1);
            mEdtCompTelno1.setText(mTblOffice.compTelno1);
            mEdtCompTelno2.setText(mTblOffice.compTelno2);
            mEdtFaxno.setText(mTblOffice.faxNo);
            mEdtHpno.setText(mTblOffice.hpNo);
            mEdtBizStatus.setText(mTblOffice.bizStatus);
            mEdtBizItem.setText(mTblOffice.bizItem);
            mEdtEmail.setText(sEmailID);
            mEdtAddr1.setText(mTblOffice.addr1);
            // The zipcode is shown in mEdtAddr2 and addr2 in mEdtAddr3, the same mapping that
            // SaveTask and onActivityResult use.
            mEdtAddr2.setText(mTblOffice.zipcode);
            mEdtAddr3.setText(mTblOffice.addr2);
            mEdtTaxCharge.setText(mTblOffice.taxCharge);
            mEdtTaxHpno.setText(mTblOffice.taxHpNo);
            mEdtTaxEmail.setText(sTaxEmailId);
            mEdtBigo.setText(mTblOffice.bigo);
        }
    }


    /**
     * Builds an update from the fields that differ from mTblOffice on the UI thread and runs it in
     * the background. On success it makes the form the new baseline.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        String sSQL1;
        String sResult;
        /**
         * Set only when at least one column differs. onPostExecute uses it to tell a save with no
         * changes from a failed one.
         */
        boolean dataChanged = false;

        @Override
        protected void onPreExecute() {
            onPreExecuteUpdateMode();
        }

        /**
         * Each field is compared as text with its mTblOffice value. A differing field appends
         * ",column='value'", with the value passed through WebUtil.addSlashes; the leading comma
         * lets the list follow the fixed data_updated and data_updater assignments.
         */
        private void onPreExecuteUpdateMode() {
            String temp = "";
            if (!mEdtOfficeName.getText().toString().equals(mTblOffice.officeName)) {
                temp = temp + ",comp_name='" + WebUtil.addSlashes(mEdtOfficeName) + "'";
            }
            if (!mEdtCompSn1.getText().toString().equals(mTblOffice.compSn1)) {
                temp = temp + ",comp_sn='" + WebUtil.addSlashes(mEdtCompSn1) + "'";
            }
            if (!mEdtCeoName.getText().toString().equals(mTblOffice.ceoName)) {
                temp = temp + ",ceo_name='" + WebUtil.addSlashes(mEdtCeoName) + "'";
            }
            if (!mEdtCompTelno1.getText().toString().equals(mTblOffice.compTelno1)) {
                temp = temp + ",telno1='" + WebUtil.addSlashes(mEdtCompTelno1) + "'";
            }
            if (!mEdtCompTelno2.getText().toString().equals(mTblOffice.compTelno2)) {
                temp = temp + ",telno2='" + WebUtil.addSlashes(mEdtCompTelno2) + "'";
            }
            if (!mEdtFaxno.getText().toString().equals(mTblOffice.faxNo)) {
                temp = temp + ",faxno='" + WebUtil.addSlashes(mEdtFaxno) + "'";
            }
            if (!mEdtHpno.getText().toString().equals(mTblOffice.hpNo)) {
                temp = temp + ",hpno='" + WebUtil.addSlashes(mEdtHpno) + "'";
            }
            if (!mEdtBizStatus.getText().toString().equals(mTblOffice.bizStatus)) {
                temp = temp + ",biz_status='" + WebUtil.addSlashes(mEdtBizStatus) + "'";
            }
            if (!mEdtBizItem.getText().toString().equals(mTblOffice.bizItem)) {
                temp = temp + ",biz_item='" + WebUtil.addSlashes(mEdtBizItem) + "'";
            }

            if( !(TextUtils.isEmpty(mEdtEmail.getText()) && TextUtils.isEmpty(mEdtEmailAddr.getText())
                    && TextUtils.isEmpty(mTblOffice.email))
                    && !(mEdtEmail.getText().toString() + "@" + mEdtEmailAddr.getText().toString())
                    .equals(mTblOffice.email)) {
                if(!TextUtils.isEmpty(mEdtEmail.getText())
                        && !TextUtils.isEmpty(mEdtEmailAddr.getText())){
                    temp = temp + ",email='" + WebUtil.addSlashes(mEdtEmail) + "@"
                            + WebUtil.addSlashes(mEdtEmailAddr) + "'";
                }else{
                    temp = temp + ",email=''";
                }
            }

            if (!mEdtAddr1.getText().toString().equals(mTblOffice.addr1)) {
                temp = temp + ",addr_m='" + WebUtil.addSlashes(mEdtAddr1) + "'";
            }
            if (!mEdtAddr3.getText().toString().equals(mTblOffice.addr2)) {
                temp = temp + ",addr_d='" + WebUtil.addSlashes(mEdtAddr3) + "'";
            }
            if (!mEdtAddr2.getText().toString().equals(mTblOffice.zipcode)) {
                temp = temp + ",zipcode='" + WebUtil.addSlashes(mEdtAddr2) + "'";
            }
            if (!mEdtTaxHpno.getText().toString().equals(mTblOffice.taxHpNo)) {
                temp = temp + ",tax_charge_hpno='" + WebUtil.addSlashes(mEdtTaxHpno) + "'";
            }
            // Same rule for the tax invoice email column.
            if( !(TextUtils.isEmpty(mEdtTaxEmail.getText()) && TextUtils.isEmpty(mEdtTaxEmailAddr.getText())
                    && TextUtils.isEmpty(mTblOffice.taxEmail))
                    && !(mEdtTaxEmail.getText().toString() + "@" + mEdtTaxEmailAddr.getText().toString())
                    .equals(mTblOffice.taxEmail)) {
                if(!TextUtils.isEmpty(mEdtTaxEmail.getText())
                        && !TextUtils.isEmpty(mEdtTaxEmailAddr.getText())){
                    temp = temp + ",tax_charge_email='" + WebUtil.addSlashes(mEdtTaxEmail) + "@"
                            + WebUtil.addSlashes(mEdtTaxEmailAddr) + "'";
                }else{
                    temp = temp + ",tax_charge_email=''";
                }
            }
            if (!mEdtTaxCharge.getText().toString().equals(mTblOffice.taxCharge)) {
                temp = temp + ",tax_charge_name='" + WebUtil.addSlashes(mEdtTaxCharge) + "'";
            }
            if (!mEdtBigo.getText().toString().equals(mTblOffice.bigo)) {
                temp = temp + ",remarks='" + WebUtil.addSlashes(mEdtBigo) + "'";
            }

            // With no differences, temp stays empty, dataChanged stays false and sSQL1 is never
            // built.
            if (!temp.equals("")) {
                dataChanged = true;
                // Stamps the server time and the current employee code on every update, and limits
                // it to the current office's row.
                sSQL1 = "update offices set data_updated=now(),data_updater='" + myApp.getEmpCode() + "'"
                        + temp + " where code=" + myApp.getOfcCode();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            sResult = WebUtil.getSqlExec(sSQL1);
            // Only a reply starting with '[ok]' counts as success.
            if (!sResult.startsWith("[ok]")) return false;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
            if (!result) {
                // A false result with no changed columns is reported as having nothing to save,
                // not as a save failure.
                if (!dataChanged) {
                    new AlertDialog.Builder(OfficeManagementAct.this)
                            .setTitle("알림")
                            .setMessage("수정된 내용이 없습니다.")
                            .setPositiveButton("확인", null)
                            .show();
                } else {
                    Toast.makeText(OfficeManagementAct.this, "저장에 실패했습니다.", Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Copies the form into the baseline, so a second save sends only the edits made after
            // this one.
            mTblOffice.officeName = mEdtOfficeName.getText().toString();
            mTblOffice.ceoName = mEdtCeoName.getText().toString();
            mTblOffice.compSn1 = mEdtCompSn1.getText().toString();
            mTblOffice.compTelno1 = mEdtCompTelno1.getText().toString();
            mTblOffice.compTelno2 = mEdtCompTelno2.getText().toString();
            mTblOffice.faxNo = mEdtFaxno.getText().toString();
            mTblOffice.hpNo = mEdtHpno.getText().toString();
            mTblOffice.bizStatus = mEdtBizStatus.getText().toString();
            mTblOffice.bizItem = mEdtBizItem.getText().toString();
            // An empty id and domain are stored as '@'. On the next save the form's combined text
            // is also '@', so it matches and no email column is sent.
            mTblOffice.email = mEdtEmail.getText().toString() + "@" + mEdtEmailAddr.getText().toString();
            mTblOffice.addr1 = mEdtAddr1.getText().toString();
            mTblOffice.addr2 = mEdtAddr3.getText().toString();
            mTblOffice.zipcode = mEdtAddr2.getText().toString();
            mTblOffice.taxCharge = mEdtTaxCharge.getText().toString();
            mTblOffice.taxHpNo = mEdtTaxHpno.getText().toString();
            mTblOffice.taxEmail = mEdtTaxEmail.getText().toString() + "@" + mEdtTaxEmailAddr.getText().toString();
            mTblOffice.bigo = mEdtBigo.getText().toString();

            // Toast
            Toast.makeText(OfficeManagementAct.this, "저장 되었습니다.", Toast.LENGTH_LONG).show();
        }
    }
}
