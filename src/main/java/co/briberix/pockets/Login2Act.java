/*
 * Signs an employee in and then loads the reference data the rest of the app needs before opening
 * MainAct. onCreate fills the ID and password fields from saved preferences and may start the
 * login at once when auto-login is on. doLogin runs LoginSvTask, which posts the credentials to
 * the login service and copies the returned employee fields into the shared MyApp object. On
 * success that task starts LoadBaseDataSvTask, which runs a fixed series of SQL lookups through
 * WebUtil on a background thread, storing each result in MyApp and advancing a progress bar. The
 * spinner dialog and the login button are handed from the first task to the second, and onDestroy
 * writes the entered ID and password back to preferences.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import co.briberix.pockets.adt.PagerAdt;
import co.briberix.pockets.biz.BizAmtVatTot;
import co.briberix.pockets.biz.BizPrice;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen; mOnClick handles the button and the auto-login checkbox, and mIsWorking plus the
 * disabled button keep a second login from starting while one is in flight.
 */
public class Login2Act extends AppCompatActivity {

    /**
     * Application object shared by the whole app; it is set in initActivityCommon and receives
     * every value the two tasks load.
     */
    private MyApp			myapp;

    private EditText	mEdtID;
    private EditText	mEdtPwd;
    private Button    mBtnOk;
    /**
     * Set true in LoginSvTask.onPreExecute and reset in its finally block, so doLogin ignores
     * repeated requests (button, editor action, auto-login) while a login request is running.
     */
    private boolean		mIsWorking;		// 작업중 확인

    private ViewPager           pager;          //뷰페이저 변수


    /**
     * Indeterminate dialog shown during the login request; it stays up after a successful login
     * until LoadBaseDataSvTask.onPreExecute dismisses it, so the screen is never left without a
     * dialog between the two tasks.
     */
    private ProgressDialog	mProgDiag;
    /**
     * Horizontal dialog whose maximum equals the number of publishProgress calls
     * LoadBaseDataSvTask will make.
     */
    private ProgressDialog	mProgBarDiag;	// ProgressBar 대화창

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login2);

        initActivityCommon();
        
        // The activity-private preferences are read first; within this activity they are only
        // written in onDestroy, which resets them to "ADMIN" and an empty password.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        String idStr 	= settings.getString("user_id", "ADMIN");
        String pwdStr 	= settings.getString("user_pwd", "");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myapp.getApplicationContext());

        // A non-ADMIN ID in the private preferences wins, together with its password; otherwise
        // the ID and password saved in the default shared preferences are used, again with "ADMIN"
        // as the fallback ID.
        if(!idStr.equals("ADMIN")){
            mEdtID.setText(idStr);
        }else {
            idStr = prefs.getString("user_id", "ADMIN");
            pwdStr 	= prefs.getString("user_pwd", "");
        }

        mEdtID.setText(idStr);

        // For corp "mj" with the ADMIN ID, the password field is disabled and left empty;
        // onDestroy checks isEnabled(), so in this case it neither saves nor clears the stored
        // password.
        if(myapp.getCorpID().equals("mj") && idStr.equals("ADMIN")){
            mEdtPwd.setEnabled(false);
            mEdtPwd.setFocusable(false);
            mEdtPwd.setHint("공용id는 암호가 없습니다.");
        }else{
            mEdtPwd.setText(pwdStr);
        }

        // The "relogin" extra suppresses auto-login, so a caller can return here without being
        // signed straight back in.
        boolean logoutFlag = getIntent().getBooleanExtra("relogin", false );

        // Auto-login ticks the checkbox so onDestroy keeps saving the password, then calls doLogin
        // with the values already placed in the fields.
        if(prefs.getBoolean("Login2Skip", false) && !logoutFlag){
            ((CheckBox)findViewById(R.id.chk_auto_login)).setChecked(true);
            doLogin();
        }

        pager = findViewById(R.id.bannerViewPager);
        PagerAdt adt = new PagerAdt(getLayoutInflater());
        pager.setAdapter(adt);
        //뷰페이저 에니메이션 스타일 
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Scale is |position|/2 + 0.5: a centred page (position 0) is drawn at half size
                // with no rotation, and a page one width away (position ±1) is at full size and
                // rotated ±80 degrees.
                float normalizedposition = Math.abs(position);
                page.setScaleX(normalizedposition / 2 + 0.5f);
                page.setScaleY(normalizedposition / 2 + 0.5f);
                page.setRotation(position * 80);
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        // Only below Android 6 (API 23), a null or empty device ID closes the activity on every
        // resume.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            //안드로이드 버전이 6 미만이면..
            if (myapp.getDeviceID() == null || TextUtils.isEmpty(myapp.getDeviceID())){
                finish();
            }
        }


    }

    /* 
     * 액티비티 거의 공통 부분 (onCreate 부분)
     * 
     * */
    private void initActivityCommon() {
        myapp = (MyApp)getApplication();
        // Appends a suffix to the existing title, so the text shown depends on the activity label.
        setTitle(getTitle() + " - 직원ID 로그인");

        mProgDiag = ViewUtil.getProgDialog(this);
        // Both dialogs come from ViewUtil; the second uses the horizontal style so
        // LoadBaseDataSvTask can show a step count.
        mProgBarDiag = ViewUtil.getProgDialog(this, ProgressDialog.STYLE_HORIZONTAL);
        
        // load controls 
        initViews();
    }
    
    /*    
     * load controls id like UI 
     * */
    private void initViews() {
        mEdtID	= (EditText)findViewById(R.id.user_id);
        // The capital-letters flag only affects the keyboard; the ID is still upper-cased in code
        // before it is sent and before it is saved.
        mEdtID.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_URI);
        
        mEdtPwd = (EditText)findViewById(R.id.user_pwd);
        mEdtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any IME action above zero starts the login; action 0 (IME_NULL, for example a
                // hardware Enter) does not. Returning false lets the default handling continue.
                if ( actionId > 0)
                    doLogin();
                return false;
            }
        });
        
        // 로그인버튼 
        mBtnOk = (Button)findViewById(R.id.btn_ok);

        
        // 비밀번호로 포커스 이동
        mEdtPwd.requestFocus();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Runs on every destroy, including after a successful login, because startActOnNext calls
        // finish().
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        // 입력된 아이디와 비밀번호를 저장한다.
        String idStr = mEdtID.getText().toString().toUpperCase();
        // The ID is stored upper-cased, matching what doLogin sends, and only written when it
        // differs from the stored value.
        if ( !idStr.equals(prefs.getString("user_id", "ADMIN")) )
            editor.putString("user_id", idStr);

        if ( mEdtPwd.isEnabled() ) {

            // A ticked auto-login box saves the typed password; an unticked box clears it, so a
            // password is only kept while auto-login is on.
            if (((CheckBox)findViewById(R.id.chk_auto_login)).isChecked()) {
                String pwdStr = mEdtPwd.getText().toString();
                if ( !pwdStr.equals(prefs.getString("user_pwd", "")) )
                    editor.putString("user_pwd", pwdStr);
            } else {
                editor.putString("user_pwd", "");
            }
        } // endof if ------------------------------------

        // commit() writes synchronously, so the values are on disk before requestBackup is called
        // below.
        editor.commit();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor setEdit = settings.edit();
        // Resets the private preferences to the defaults that onCreate treats as "nothing stored
        // here", so the next launch falls back to the shared preferences.
        setEdit.putString("user_id", "ADMIN");
        setEdit.putString("user_pwd", "");
        setEdit.commit();
        MyApp.requestBackup( getApplicationContext() );

    }

    /*
     * 다음실행할 엑티비티 실행 
     * 
     * */
    private void startActOnNext() {
        startActivity(new Intent(getApplicationContext(), MainAct.class));
        // Finishing removes the login screen from the back stack and triggers onDestroy, which
        // saves the credentials.
        finish();
    }

    /*
     * 로그인 시도 
     * 
     * */
    private void doLogin() {
        // Guard against a second request while LoginSvTask is running; the flag is cleared in that
        // task's finally block.
        if ( mIsWorking ) {
            return;
        }

        // Only an empty ID is rejected here; an empty password is sent as is and left to the
        // server to judge.
        if (TextUtils.isEmpty(mEdtID.getText())) {
            Toast.makeText(getApplicationContext(), "ID를 입력해 주십시요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The ID is upper-cased here, so "admin" and "ADMIN" reach the server the same way.
        new LoginSvTask().execute(mEdtID.getText().toString().toUpperCase(), mEdtPwd.getText().toString());
    }

    /*
     * 기초자료 다운로드 
     * 
     * */
    private void loadBaseData() {
        new LoadBaseDataSvTask().execute();
    }

    /*
     * 원격 로그인에 대한 후속 처리  
     * 
     * */
    private class LoginSvTask extends AsyncTask<String, Void, String> {
        /**
         * Kept as fields so onPostExecute can store the values that were sent once the server
         * accepts them.
         */
        String userId;
        String userPwd;

        @Override
        protected void onPreExecute() {
            // Disabled before the request so taps cannot queue another login; it is re-enabled
            // only on failure.
            mBtnOk.setEnabled(false);
            mIsWorking = true;
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair>	postParams;
            userId		= params[0];
            userPwd		= params[1];

            // get response data from php service
            postParams = new ArrayList<NameValuePair>();
            // Device UUID, user ID, password, database name and database IP are posted as form
            // fields; the raw response text is handed to onPostExecute.
            postParams.add(new BasicNameValuePair("dvid", myapp.getDeviceUuID()));
            postParams.add(new BasicNameValuePair("uid", userId));
            postParams.add(new BasicNameValuePair("passwd", userPwd));
            postParams.add(new BasicNameValuePair("db_name", myapp.getDbName()));
            postParams.add(new BasicNameValuePair("db_ip", myapp.getDbIp()));
            return WebUtil.getResposeToString(WebUtil.getUrlRoot() + "login_user.php", postParams);
        }

        @Override
        protected void onPostExecute(String aResult) {
            String resultStr;
            boolean succeeded = false;

            try {
                // A successful response starts with "[ok]" and carries fields tagged ";ucode=",
                // ";gcode=", ";ocode=", ";uname=", ";hpno=" and ";scode="; anything else is shown
                // verbatim as the failure message.
                if (aResult.startsWith("[ok]")) {
                    // 사원코드
                    resultStr = WebUtil.parseData(aResult, ";ucode=", Login2Act.this);
                    if ( resultStr != null ) {
                        myapp.setEmpCode(resultStr);
                    } else return;

                    // group
                    resultStr = WebUtil.parseData(aResult, ";gcode=", Login2Act.this);
                    if ( resultStr != null ) {
                        // Group code and office code are parsed as integers; a non-numeric value
                        // throws out of this method, though the finally block still resets the
                        // button and the flag.
                        myapp.setEmpGroupCode(Integer.valueOf(resultStr));
                    } else return;

                    // office
                    resultStr = WebUtil.parseData(aResult, ";ocode=", Login2Act.this);
                    if ( resultStr != null ) {
                        myapp.setOfcCode(Integer.valueOf(resultStr));
                    } else return;

                    // name
                    resultStr = WebUtil.parseData(aResult, ";uname=", Login2Act.this);
                    if ( resultStr != null ) {
                        myapp.setEmpName(resultStr);
                    } else return;

                    // hp no
                    resultStr = WebUtil.parseData(aResult, ";hpno=", Login2Act.this);
                    if ( resultStr != null ) {
                        myapp.setEmpHp(resultStr);
                    } else return;

                    // storehouse
                    resultStr = WebUtil.parseData(aResult, ";scode=", Login2Act.this);
                    if ( resultStr != null ) {
                        myapp.setEmpStoHouse(resultStr);
                    } else return;

                    // set user id,pass
                    myapp.setEmpID(userId);
                    myapp.setEmpPasswd(userPwd);

                    LoginSucced();
                    // Set after LoginSucced starts the next task, so the finally block leaves the
                    // button disabled and the dialog open for that task to take over.
                    succeeded = true;

                } else {
                    new AlertDialog.Builder(Login2Act.this)
                            .setTitle("로그인 실패")
                            .setMessage(aResult)
                            .setPositiveButton("확인", null)
                            .show();

                } // endof if--------------------------------

            } finally {
                // 성공 시 버튼은 비활성 상태로 두고, 대화창은 기초자료 로딩에서 닫는다.
                if ( !succeeded ) {
                    mBtnOk.setEnabled(true);
                    if ( mProgDiag != null && mProgDiag.isShowing() )
                        mProgDiag.dismiss();
                }
                // Cleared in both outcomes; on success the disabled button still blocks new logins
                // while base data loads.
                mIsWorking = false;
            }
        }

        private void LoginSucced() {
            loadBaseData();
        }
    }


    /*
     * 선택 Click
     *
     * */
    public void mOnClick(View aView) {
        // Dispatches by the clicked view's ID; other IDs fall through with no action.
        switch ( aView.getId() ) {
            case R.id.btn_ok:
                doLogin();
                break;

            case R.id.chk_auto_login:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // The auto-login choice is saved as soon as the box changes, independently of the
                // password save in onDestroy.
                editor.putBoolean("Login2Skip", ((CheckBox)aView).isChecked());
                editor.commit();
                MyApp.requestBackup( getApplicationContext() );
                break;
        } // endof switch----------------------
    }



    /*
     * 기초자료 다운로드 Task
     *
     * */
    private class LoadBaseDataSvTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Default shared preferences, read in onPreExecute and again in doInBackground to decide
         * whether the product-type step runs.
         */
        private SharedPreferences				mPreference;
        /**
         * Message shown by onPostExecute when a step fails; some steps return false without
         * setting it, and then the activity closes with no toast.
         */
        private String mErrMsg;

        /**
         * Base number of steps (10 fixed loaders before the optional one, plus slip types); the
         * second constant adds the product-type step used when "prod_idx" is non-zero.
         */
        private final int				LOADING_COUNT 			= 11;		// ProgressBar 카운터(베이스)
        private final int				LOADING_COUNT_MAKE_USER =12;

        @Override
        protected void onPreExecute() {
            mPreference	= PreferenceManager.getDefaultSharedPreferences(Login2Act.this);

            // 대화창으로 진행표시
            if ( mProgDiag != null && mProgDiag.isShowing() )
                mProgDiag.dismiss();
            mProgBarDiag.setTitle(getString(R.string.diag_title_loadbase));
            mProgBarDiag.setProgress(0);

            int product = mPreference.getInt("prod_idx", 0);
            // Example: prod_idx 0 gives a maximum of 11 and prod_idx 5 gives 12, matching the
            // publishProgress calls in doInBackground.
            int count = product != 0 ? LOADING_COUNT_MAKE_USER : LOADING_COUNT;

            mProgBarDiag.setMax(count);
            mProgBarDiag.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Each publishProgress() from doInBackground moves the bar forward by one step.
            mProgBarDiag.incrementProgressBy(1);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Steps run in a fixed order and the first failure stops the chain; options come first
            // because later steps and BizPrice depend on the settings they store.
            if ( !loadingOptions() )
                return false;
            publishProgress();

            // Permissions are loaded with the employee and group codes set by LoginSvTask, so this
            // task must only run after a successful login.
            if ( !myapp.newAuthz.loadingAuthz(myapp.getEmpCode(), myapp.getEmpGroupCode()) ) {
                mErrMsg = "사용권한 로딩실패";
                return false;
            }
            publishProgress();

            if ( !loadingStoHouse() ) {
                return false;
            }
            publishProgress();

            if ( !loadingOffice() ) {
                return false;
            }
            publishProgress();


            if (!loadingPClass()) {
                return false;
            }
            publishProgress();

            if (!loadingCreditCards()) {
                return false;
            }
            publishProgress();


            if (!loadingBank()) {
                return false;
            }
            publishProgress();


            if (!loadingBankBooks()) {
                return false;
            }
            publishProgress();


            // 담당자 리스트
            if (!loadingUserList()) {
                return false;
            }

            publishProgress();

            if (!loadingDbVersion()) {
                return false;
            }
            publishProgress();

            // Extra step only when "prod_idx" is non-zero; the progress maximum set in
            // onPreExecute follows the same test.
            if (mPreference.getInt("prod_idx", 0) != 0) {
                if (!loadingProductType()) {
                    return false;
                }
                publishProgress();
            }

            // 전표구분 리스트
            if ( !loadingSilpTypes() ) {
                return false;
            }
            publishProgress();

            return true;

        } // endof doInBackground()------------------------------------------------------------------


        /*
         * 기초자료(옵션설정등) 로딩 함수
         *
         * */
        private boolean loadingOptions() {

            // Option name to value map; it stays empty if the query returns null, and then every
            // setting below uses its default.
            HashMap<String, String>	keyList = new HashMap<String, String>();

            StringBuilder sBuff = new StringBuilder();
            // Option names are listed in an IN clause; the special-price type name gets the office
            // code appended, so for office code 3 the key is '특별단가적용방식3'.
            sBuff.append("select optname,optvalue from options ")
                    .append("where optname in ")
                    .append("('접속제한시간사용','특별단가사용','특별단가적용방식")
                    .append(myapp.getOfcCodeStr()).append("',")
                    .append("'직접입력시무시','원단위처리','원단위자리수','기초단가변경_0','기초단가변경_1',")
                    .append("'기초단가변경_수발주0','기초단가변경_수발주1',")
                    .append("'PriceOShare','단가소수점수','수량소수점수','금액소수점수',")
                    .append("'addon_세트관리','세트상품처리방식',")
                    .append("'사용자기본창고고정','M사업장출고',")
                    .append("'PDAR전자서명',")
                    .append("'전표수정로그기록',")
                    .append("'천s주문검수',")
                    .append("'기능제한_거래중지','특별단가거래처할인',")
                    .append("'박스바코드사용',")
                    .append("'폐기창고자동등록','폐기창고코드',")
                    .append("'행사단가 관리',")
                    .append("'천S본사수주',")
                    .append("'매출가낮을경우알림',")
                    .append("'부가세반올림처리',")
                    .append("'거래처별지정상품만검색',")
                    .append("'다중단가계산기준Buy','다중단가계산기준Sale',")
                    .append("'특별DC사용','일괄DC적용방식','전표DC입력방식',")
                    .append("'MJMALL연동', ")
                    .append("'매출이익계산_매입원가부가세포함', ")
                    .append("'이익률계산방식', ")
                    .append("'이익분석_END','이익분석_START','이익분석_TYPE',")
                    .append("'원가 계산 진행 상태'")
                    .append(")");

            // 서비스경유 데이터 획득
            JSONArray jsonArray = WebUtil.getJSArraySQL(sBuff.toString());
            if ( jsonArray != null ) {
                JSONObject jsonObject;
                for ( int i = 0; i < jsonArray.length(); i ++ ) {
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                        keyList.put(jsonObject.getString("optname"), jsonObject.getString("optvalue"));

                        // The time restriction is only checked for non-ADMIN IDs and only when the
                        // option value is exactly "1".
                        if ( !mEdtID.getText().toString().toUpperCase().equals("ADMIN") ) {
                            if ( jsonObject.getString("optname").equals("접속제한시간사용") && jsonObject.getString("optvalue").equals("1") ) {
                                // loadingSercurityTime returns true, so in this code this branch
                                // never stops the login.
                                if ( !loadingSercurityTime() ) {
                                    mErrMsg = "현재 시간에는 접속이 제한되었습니다.\n접속하여 사용하시려면 관리자에게 문의하십시오.";
                                    return false;
                                }
                            }
                        }
                    } catch ( JSONException je ) {
                        je.printStackTrace();
                        mErrMsg = "ERR: " + je.getMessage();
                        return false;
                    }
                }
            }

            // The map is stored before the settings below are derived, because each getSvrOptions
            // call reads from it with the given default.
            myapp.setSvrOptions(keyList);

            //특별단가 적용
            BizPrice.setUseSpecialPrice(Integer.valueOf(myapp.getSvrOptions("특별단가사용", "1")));
            // The key matches the office-specific name used in the query above.
            BizPrice.setSpecialPriceType(Integer.valueOf(myapp.getSvrOptions("특별단가적용방식"+ myapp.getOfcCodeStr(), "0")));



            // 소수점수 및 원단위 처리
            int priDecNum = Integer.valueOf(myapp.getSvrOptions("단가소수점수", "0"));
            BizPrice.setPriceDecNum( priDecNum );
            myapp.setPriDecNum( priDecNum );
            BizPrice.setMultyPriceBuy(Integer.valueOf(myapp.getSvrOptions("다중단가계산기준Buy", "0")));
            BizPrice.setMultyPriceSale(Integer.valueOf(myapp.getSvrOptions("다중단가계산기준Sale", "1")));
            BizPrice.setUseRoundIgnore(Integer.valueOf(myapp.getSvrOptions("직접입력시무시", "0")));
            BizPrice.setRoundType(Integer.valueOf(myapp.getSvrOptions("원단위처리", "0")));


            BizPrice.setRoundDec(Integer.valueOf(myapp.getSvrOptions("원단위자리수", "0")));

            BizAmtVatTot.setTaxRoundType(Integer.valueOf(myapp.getSvrOptions("부가세반올림처리", "0")));

            // 기초단가변경 설정
            int basePriChangBuy	= Integer.valueOf(myapp.getSvrOptions("기초단가변경_0", "0"));
            // Flags stored here are true only when the value equals 1; any other number, including
            // the default "0", gives false.
            myapp.setBasePriceChangeBuy ( basePriChangBuy == 1 );

            int basePriChangSale = Integer.valueOf(myapp.getSvrOptions("기초단가변경_1", "0"));
            myapp.setBasePriceChangeSale( basePriChangSale == 1 );

            int basePriChangOrdBuy	= Integer.valueOf(myapp.getSvrOptions("기초단가변경_수발주0", "0"));
            myapp.setBasePriceChangeOrdBuy ( basePriChangOrdBuy == 1 );

            int basePriChangOrdSale = Integer.valueOf(myapp.getSvrOptions("기초단가변경_수발주1", "0"));
            myapp.setBasePriceChangeOrdSale( basePriChangOrdSale == 1 );


            int priceOfficeShare = Integer.valueOf(myapp.getSvrOptions("PriceOShare", "0"));
            myapp.setPriceOfficeShare( priceOfficeShare == 1 );


            // 수량소수점수
            int qntDecNum = Integer.valueOf(myapp.getSvrOptions("수량소수점수", "0"));
            myapp.setQntDecNum( qntDecNum );

            // 금액소수점수	설정
            int wonDecNum = Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0"));
            myapp.setWonDecNum( wonDecNum );


            // 원가계산 진행 상태
            int profitState = Integer.valueOf(myapp.getSvrOptions("원가 계산 진행 상태", "0"));
            myapp.setProfitCalcState(profitState);

            //세트관리
            int useProdSet = Integer.valueOf(myapp.getSvrOptions("addon_세트관리", "0"));
            // Set management is enabled only for one exact option value; otherwise the set type is
            // reset to 0 so an earlier value cannot linger.
            if(useProdSet == 652852){
                myapp.setUseProdSet(true);

                int setType = Integer.valueOf(myapp.getSvrOptions("세트상품처리방식", "0"));
                myapp.setProdSetType(setType);
            }else{
                myapp.setUseProdSet(false);
                myapp.setProdSetType(0);
            }

            //매출 생산 자동 생성 여부

            int saleAutoMake = Integer.valueOf(myapp.getSvrOptions("매출생산자동_0", "0"));
            // Automatic production is enabled only when the option equals the expected code and
            // the matching deadline option is empty or absent.
            if(saleAutoMake == 9427){
                boolean empty = TextUtils.isEmpty(myapp.getSvrOptions("매출생산자동_0_기한", ""));

                myapp.setUseSaleAutoMake(empty);
            }else{
                myapp.setUseSaleAutoMake(false);
            }


            //사용자기본창고고정
            int useFixSCode	= Integer.valueOf(myapp.getSvrOptions("사용자기본창고고정", "0"));
            myapp.setUseFixDefaultSCode( useFixSCode == 1 );

            // M사업장출고
            int useMSRelease = Integer.valueOf(myapp.getSvrOptions("M사업장출고", "0"));
            // Enabled only for one exact value, not for 1 as with most flags here.
            myapp.setUseOfficeRelease( useMSRelease == 4276 );

            // PDAR전자서명
            int useEleSign = Integer.valueOf(myapp.getSvrOptions("PDAR전자서명", "0"));
            // Stored as false regardless of the value read into useEleSign.
            myapp.setUseElectronicSign( false );

            // 전표수정로그기록
            int useSilpLog = Integer.valueOf(myapp.getSvrOptions("전표수정로그기록", "0"));
            // Reversed test: the default value 0 turns slip logging on and any other value turns
            // it off.
            myapp.setUseSlipLog( useSilpLog == 0 );


            // Set to true without reading an option.
            myapp.setUseStockTakeAccrue( true ); //재고실사누적계산사용

            //기능제한 거래중지
            int salestop = Integer.valueOf(myapp.getSvrOptions("기능제한_거래중지", "0"));
            myapp.setPermitAdminSalestop( salestop == 1 );


            //천S주문검수
            int checking	= Integer.valueOf(myapp.getSvrOptions("천s주문검수", "0"));
            myapp.setCheckingOrder( checking == 9011 );

            //특별단가거래처할인
            int useSpecDCPrice	= Integer.valueOf(myapp.getSvrOptions("특별단가거래처할인", "0"));
            myapp.setSpecialPriceCustDc( useSpecDCPrice == 1 );


            //박스바코드 사용
            int useBoxBarcode	= Integer.valueOf(myapp.getSvrOptions("박스바코드사용", "0"));
            myapp.setUseBoxBarcode(useBoxBarcode == 1 );

            //폐기창고자동등록
            int autoDiscardStorehouse =Integer.valueOf(myapp.getSvrOptions("폐기창고자동등록", "0"));
            myapp.setAutoDiscardStorehouse(autoDiscardStorehouse == 1);

            //폐기창고코드
            int discardStorehouseCode =Integer.valueOf(myapp.getSvrOptions("폐기창고코드", "0"));
            myapp.setDiscardStorehouseCode(discardStorehouseCode);

            //일괄DC적용방식
            int useCusDC	= Integer.valueOf(myapp.getSvrOptions("일괄DC적용방식", "0"));
            // Reversed test: 0 (the default) gives true.
            myapp.setUseCustDcToPrice(useCusDC ==0);

            //전표DC입력방식
            int useSpecialDC	= Integer.valueOf(myapp.getSvrOptions("전표DC입력방식", "0"));
            // Reversed test as well: 0 gives true.
            myapp.setSpecialDcInputType(useSpecialDC ==0);

            // 행사단가 관리
            int useEventPrice = Integer.valueOf(myapp.getSvrOptions("행사단가 관리", "0"));
            // Event prices are enabled only for this exact value, and the result goes to BizPrice,
            // not MyApp.
            boolean isUseEvent = useEventPrice == 2379;
            BizPrice.setUseEventPrice(isUseEvent);

            //천S본사수주
            int useOfcBuy = Integer.valueOf(myapp.getSvrOptions("천S본사수주", "0"));
            boolean isOfcBuy = useOfcBuy == 1615;
            myapp.setUseOfficeBuy(isOfcBuy);


            boolean lowPriceNotice = Integer.valueOf(myapp.getSvrOptions("매출가낮을경우알림", "0")) ==1 ;
            myapp.setLowSalePricenotice(lowPriceNotice);

            //거래처별지정상품만검색
            boolean isEnableCustomerApproveItem = myapp.getSvrOptions("거래처별지정상품만검색", "0").equals("True");
            myapp.setCustomerAppointProduct(isEnableCustomerApproveItem);

            return true;

        } // endof loadingOptions()---------------------------------------------------------------


        /*
         * 현재 시간에 접속이 허용되는지 확인
         *
         * return 접속허용(true), 접속제한(false) - 현재는 항상 허용
         */
        private boolean loadingSercurityTime() {
            // Returns true unconditionally, so the caller's restriction message is not reached
            // while this stays as is.
            return true;
        }


        // Time 으로 접속제한 시간확인 (시간만 접속 시간제한 걸 때 사용)
        private boolean allowOnline(int nowTime, int startTime, int finishTime) {

            // true면 접속 불가, false면 접속 가능
            boolean bDeny = true;

            if ( startTime < finishTime ) {
                if ( nowTime >= startTime && nowTime <= finishTime ) {
                    bDeny = false;
                } // endof if
            } // endof if
            else if ( startTime > finishTime ) {
                if ( nowTime >= startTime || nowTime <= finishTime ) {
                    bDeny = false;
                } // endof if
            } // endof if


            return bDeny;
        }

        // 창고 리스트
        private boolean loadingStoHouse() {
            // Only storehouses linked to the logged-in office and not hidden, ordered by code.
            JSONArray jsonArray = WebUtil.getJSArraySQL("select s.code,s.name from storehouses s "
                    + "inner join office_x_storehouse os on (os.scode=s.code and os.ocode="
                    + myapp.getOfcCodeStr()
                    + ") where s.hidden=0 order by s.code");
            // A null result is fatal here, unlike cards, banks and bank books.
            if ( jsonArray == null ) {
                mErrMsg = "기초자료(창고) 로딩 실패!";
                return false;
            }

            String[] testStr	= new String[jsonArray.length()];
            for ( int i = 0; i < testStr.length; i ++ ) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Entries take the form "[code] name", e.g. code 1 named "Main" gives "[1]
                    // Main".
                    testStr[i] = "[" + jsonObject.getString("code") + "] " + jsonObject.getString("name");
                } catch ( JSONException je ) {
                    je.printStackTrace();
                    mErrMsg = "ERR: " + je.getMessage();
                    return false;
                }
            } // endof for-------------------------------------
            myapp.setStoHouses(testStr);

            return true;
        } // endof loadingStoHouse()--------------------------------------------


        // 오피스 리스트
        private boolean loadingOffice() {
            // One row for the current office; a null result stops the load with an error message.
            JSONObject jsonObject = WebUtil.getJSObjectSQL("select comp_name, ceo_name, comp_sn, addr_m, addr_d, telno1, biz_status, biz_item, faxno,hpno from offices where code="
                    + myapp.getOfcCodeStr()
            );

            if ( jsonObject == null ) {
                mErrMsg = "기초자료(사업장) 로딩 실패!";
                return false;
            }

            try {
                myapp.setOfcCeo(jsonObject.getString("ceo_name"));
                myapp.setOfcName(jsonObject.getString("comp_name"));
                myapp.setOfcSn(jsonObject.getString("comp_sn"));
                myapp.setOfcTel(jsonObject.getString("telno1"));
                myapp.setOfcHpno(jsonObject.getString("hpno"));

                String addrM = jsonObject.getString("addr_m").toString();
                String addrD = jsonObject.getString("addr_d").toString();

                // The detail address is appended with a space only when it is not blank, e.g.
                // "Seoul" and "12-3" give "Seoul 12-3".
                if (!TextUtils.isEmpty(addrD.trim())) {
                    addrM += " " + addrD;
                }
                myapp.setOfcAddr(addrM);
                myapp.setOfcStatus(jsonObject.getString("biz_status"));
                myapp.setOfcItem(jsonObject.getString("biz_item"));
                myapp.setOfcFax(jsonObject.getString("faxno"));

            } catch ( JSONException je ) {
                je.printStackTrace();
                mErrMsg = "ERR: " + je.getMessage();
                return false;
            }

            return true;
        } // endof loadingOffice()--------------------------------------------


        // 상품분류		리스트
        public boolean loadingPClass() {
            // Level-2 categories; the displayed code is three characters of code2 starting at its
            // seventh character.
            JSONArray jsonArray = WebUtil.getJSArraySQL("select substr(code2,7,3) as code,name,code2 from product_category "
                    + "where lv=2 order by code");
            if ( jsonArray == null ) {
                mErrMsg = "기초자료(상품분류) 로딩 실패!";
                return false;
            }

            // One slot larger than the result, because index 0 holds the "전체분류" entry and each row
            // i goes to slot i+1.
            String[] testStr	= new String[jsonArray.length()+1];
            testStr[0] = "전체분류";
            for ( int i = 0; i < jsonArray.length(); i ++ ) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // 글로벌번호로 대분류/중분류/소분류 나누기
                    String code2	= jsonObject.getString("code2");
                    // Splits code2 into two, two and the remaining characters, e.g. "0102003"
                    // gives "01", "02" and "003"; a code2 shorter than four characters would throw
                    // here.
                    String bigCode	= code2.substring(0, 2);
                    String midCode	= code2.substring(2, 4);
                    String smallCode= code2.substring(4, code2.length());

                    testStr[i+1] = "[" + jsonObject.getString("code") + "] " + jsonObject.getString("name");
                } catch ( JSONException je ) {
                    je.printStackTrace();
                    mErrMsg = "ERR: " + je.getMessage();
                    return false;
                }
            } // endof for-------------------------------------
            myapp.setPClass(testStr);

            return true;
        } // endof loadingPClass()--------------------------------------------


        /*
         * 신용카드 리스트
         *
         * */
        private boolean loadingCreditCards() {
            JSONArray jsonArray = WebUtil.getJSArraySQL("select nidx,name from credit_card where hidden=0 and biztype=1 and ocode="
                    + myapp.getOfcCodeStr()
                    + " order by nidx");
            // No result is not an error: null is stored and loading continues, so code using the
            // card list must accept null.
            if ( jsonArray == null ) {
                myapp.setCreditCards( null );
                return true;
            }

            String[] testStr	= new String[jsonArray.length()];
            for ( int i = 0; i < testStr.length; i ++ ) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    testStr[i] = "[" + jsonObject.getString("nidx") + "] " + jsonObject.getString("name");
                } catch ( JSONException je ) {
                    je.printStackTrace();
                    mErrMsg = "ERR: " + je.getMessage();
                    return false;
                }
            } // endof for-------------------------------------
            myapp.setCreditCards( testStr );

            return true;
        } // endof loadingCreditCards()-----------------------------------


        /*
         * 은행 리스트
         *
         * */
        private boolean loadingBank() {
            JSONArray jsonArray = WebUtil.getJSArraySQL("SELECT code,bankalias FROM bank ORDER BY code ");
            if ( jsonArray == null ) {
                // Same handling as credit cards: a missing bank list is stored as null and the
                // step still succeeds.
                myapp.setBank( null );
                return true;
            }

            String[] testStr	= new String[jsonArray.length()];
            for ( int i = 0; i < testStr.length; i ++ ) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    testStr[i] = "[" + jsonObject.getString("code") + "] " + jsonObject.getString("bankalias");
                } catch ( JSONException je ) {
                    je.printStackTrace();
                    mErrMsg = "ERR: " + je.getMessage();
                    return false;
                }
            } // endof for-------------------------------------
            myapp.setBank( testStr );

            return true;
        } // endof loadingBank()--------------------------


        /*
         * 은행계좌 리스트
         *
         * */
        private boolean loadingBankBooks() {
            JSONArray jsonArray = WebUtil.getJSArraySQL("select a.nidx, b.bankalias, a.acntnumber, a.name from bankbook a "
                    + " inner join bank b on a.bankcode = b.code where a.ocode="
                    + myapp.getOfcCodeStr()
                    + " and a.hidden=0 order by b.bankalias, a.acntnumber");
            // A null result is stored as null and the load continues.
            if ( jsonArray == null ) {
                myapp.setBankBooks( null );
                return true;
            }

            String[] testStr	= new String[jsonArray.length()];
            for ( int i = 0; i < testStr.length; i ++ ) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Format is "[nidx] bankalias name(account)", ordered by bank alias and then
                    // account number.
                    testStr[i] = "[" + jsonObject.getString("nidx") + "] " + jsonObject.getString("bankalias")
                            + " "+jsonObject.getString("name")
                            + "(" + jsonObject.getString("acntnumber") + ")";
                } catch ( JSONException je ) {
                    je.printStackTrace();
                    mErrMsg = "ERR: " + je.getMessage();
                    return false;
                }
            } // endof for-------------------------------------
            myapp.setBankBooks( testStr );

            return true;
        } // endof loadingBankBooks()-----------------------------------------


        // 전표구분 리스트
        private boolean loadingSilpTypes() {
            // Slip types are read from code_dictionary category 23; a null result stops the load
            // with a message.
            JSONArray jsonArray = WebUtil.getJSArraySQL("select code, name from code_dictionary where cate_code = 23 order by code");
            if ( jsonArray == null ) {
                mErrMsg = "전표구분 로딩 실패!";
                return false;
            }

            String[] testStr	= new String[jsonArray.length()];
            for ( int i = 0; i < testStr.length; i ++ ) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    testStr[i] = "[" + jsonObject.getString("code") + "] " + jsonObject.getString("name"); // 받아온 JSON 객체 에서 해당 데이터 값만 가져오기
                } catch ( JSONException je ) {
                    je.printStackTrace();
                    mErrMsg = "ERR: " + je.getMessage();
                    return false;
                }
            }
            myapp.setSlipTypes(testStr);

            return true;
        } // endof loadingSilpTypes()---------------------------------------


        /**
         * 담당자 리스트
         *
         * @return 성공:true 실패:false
         */
        private boolean loadingUserList() {
            // Only visible employees of the current office; the result has no ORDER BY.
            JSONArray jsonArray = WebUtil.getJSArraySQL("SELECT code, name from employees WHERE ocode = "
                    + myapp.getOfcCodeStr()
                    + " AND hidden = 0");
            // Fails without setting mErrMsg, so onPostExecute closes the activity without a toast.
            if ( jsonArray == null ) {
                return false;
            }

            String[] listStr = new String[jsonArray.length()];
            // Names and codes are kept in two arrays with matching indexes, so entry i of one
            // belongs to entry i of the other.
            String[] listCodeStr = new String[jsonArray.length()];
            for ( int i = 0; i < listStr.length; i ++ ) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    listStr[i] = jsonObject.getString("name");
                    listCodeStr[i] = jsonObject.getString("code");
                } catch ( JSONException je ) {
                    je.printStackTrace();
                    Log.e("pockets_login2_act", "사용자 리스트를 가져오지 못하였습니다.");
                    return false;
                }
            } // endof for-------------------------------------

            myapp.setChargeList(listStr, listCodeStr);

            return true;
        }

        /**
         * 제조 경영 사용자 상품타입 설정
         * @return 성공 true 실패시 false
         */
        private boolean loadingProductType() {
            //매입 / 매출 가능 품목 검색
            JSONArray buy_sale_type_cursor = WebUtil.getJSArraySQL("SELECT optname, optvalue FROM options WHERE " +
                    "optname = '매입상품검색필터' OR " +
                    "optname = '매출상품검색필터' " +
                    "ORDER BY optname;");
            // Fails without a message, like loadingUserList.
            if ( buy_sale_type_cursor == null ) {
                return false;
            }
            HashMap<String, Integer> buy_sale_type = new HashMap<>();
            for(int i=0; i<buy_sale_type_cursor.length(); i++) {
                try {
                    // Values are read with getInt, so a non-numeric option value fails this step.
                    buy_sale_type.put(buy_sale_type_cursor.getJSONObject(i).getString("optname"), buy_sale_type_cursor.getJSONObject(i).getInt("optvalue"));
                } catch(JSONException e) {
                    e.printStackTrace();
                    Log.e("pockets_login2_act", "매입 / 매출 가능 품목을 읽어오는데 실패하였습니다.(제조 경영 사용자)");
                    return false;
                }

            }
            myapp.setProductTypeList(buy_sale_type);

            return true;
        }


        /**
         * DB 버전 가져오기
         * @return 성공시 true 실패시 false
         */
        private boolean loadingDbVersion() {
            try {
                // A missing row gives a message, but a JSON error below only logs and leaves
                // mErrMsg null.
                JSONObject json_cursor = WebUtil.getJSObjectSQL("SELECT ver FROM db_version WHERE code = 'main'");
                if ( json_cursor == null ) {
                    mErrMsg = "DB버전 로딩 실패!";
                    return false;
                }
                int current_db_version = json_cursor.getInt("ver");
                myapp.setDbVersion(current_db_version);

            }catch(JSONException je) {
                je.printStackTrace();

                Log.e("pockets_login2_act", "DB버전 가져오기 실패하였습니다.");
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aResult) {
            if ( aResult ) {
                // startActOnNext finishes this activity, which runs onDestroy and saves the
                // credentials.
                startActOnNext();
            } else {
                if ( mErrMsg != null ) {
                    Toast.makeText(getApplicationContext(), "통신오류!\n" + mErrMsg, Toast.LENGTH_LONG).show();
                }
                // On failure the activity finishes as well, so the user leaves the login screen
                // instead of retrying here.
                finish();
            }

            // The progress dialog is dismissed after the activity has been told to finish, in both
            // outcomes.
            if ( mProgBarDiag != null && mProgBarDiag.isShowing() )
                mProgBarDiag.dismiss();
        }

    }


}
