/*
 * Shows one customer record in a form and, depending on the save mode passed in the launching
 * intent, either adds it, edits it, or only views it. onCreate wires the views, reads the intent,
 * and starts two background loads: the record itself (edit and view modes) and the list of all
 * customer names used for the duplicate-name warning. Save first checks the input on the UI
 * thread. SaveTask then reads the views into SQL text before its background step sends that SQL
 * through WebUtil. DeleteTask refuses to delete while other tables still reference the customer
 * code. Both save and delete return the TblCust in a "tblcust" extra with RESULT_OK and close the
 * screen.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.patch.WnConvertUtil;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The mode char, the loaded TblCust, the name list and mHidden are shared between the click
 * handler and the three AsyncTasks, so every task reads whatever the UI thread last stored in
 * them.
 */
public class CustDetailAct extends AppCompatActivity {
	public static final String TAG=CustDetailAct.class.getName();

	/**
	 * Request code passed to startActivityForResult for the address search and matched again in
	 * onActivityResult.
	 */
	private static final int SEARCH_ADDRESS_ACTIVITY=1;
	/**
	 * Maximum length of the customer code field, enforced by the LengthFilter set in initViews.
	 */
	private static final int CODE_LEN=6;

	/**
	 * 'A' means add, 'E' means edit and 'V' means view only; any other value makes initGetIntent
	 * reject the launch.
	 */
	private char mSaveMode=' ';
	private SharedPreferences mSharePref;
	private TblCust mTblCust=new TblCust();
	/**
	 * Copy of the auto-code checkbox taken in onPreExecuteInsertMode, so the background step reads
	 * a value captured on the UI thread.
	 */
	private boolean mIsAutoCode;
	private MyApp myapp;

	private EditText mEdtCompName, mEdtCompalias, mEdtCompsn, mEdtCompStatus, mEdtCompItem, mEdtCode;
	private EditText mEdtEmail, mEdtEmailAddr, mEdtAddr1, mEdtAddr2, mEdtAddr3,
			mEdtTelno, mEdtFax, mEdtMobile, mEdtBigo, mEdtNote, mEdtCeoname,
			mEdtTaxEmail, mEdtTaxEmailAddr, mEdtEtaxName, mEdtEtaxHpno,
			mEdtBaseMisu, mEdtBaseMibul, mEdtBuyDc, mEdtSaleDc, mEdtMultypriceno;
	private Spinner mSpinEmailAddr, mSpinTaxEmailAddr;
	private RadioButton mRbtnUsed, mRbtnUnused;
	private CheckBox mChkAutoCode;
	private ProgressDialog mProgDiag;
	Button mBtnDelete;
	private TableRow mBuy2, mSale2, mRowMibul, mRowMisu;

	private Spinner mSpinTaxMode, mSpinCharge;
	/**
	 * 0 when the "used" radio button is chosen and 1 for "unused"; it is written to the hidden
	 * column and compared with mTblCust.hidden to decide whether an update is needed.
	 */
	private int mHidden=0;
	/**
	 * Rows holding comp_name for every customer, filled by CustLoadTask; while it is still null,
	 * isValidate skips the duplicate-name check.
	 */
	JSONArray mJArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cust_detail);

		initActivityCommon();
		// initActivityCommon has to run first because initGetIntent uses the views and the shared
		// preferences that it sets up; a bad intent closes the screen before any load starts.
		if (!initGetIntent()) { finish(); return; }

		// Loads the names in the background. In edit and view modes, initGetIntent has already
		// started LoadTask, so the two tasks run alongside each other.
		new CustLoadTask().execute();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Closes the screen whenever the app holds no employee code, including when the user comes
		// back to it after that code was cleared.
		if(myapp.getEmpCode()==null||TextUtils.isEmpty(myapp.getEmpCode())) finish();
	}

	/**
	 * Must run before initGetIntent and the tasks, since it sets myapp, the preferences and the
	 * progress dialog that they all use.
	 */
	private void initActivityCommon() {
		myapp=(MyApp) getApplication();

		mSharePref=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		mProgDiag=ViewUtil.getProgDialog(this);

		initViews();
	}

	private void initViews() {
		mEdtCode=(EditText) findViewById(R.id.txt_ccode);
		mEdtCompName=(EditText) findViewById(R.id.txt_compname);
		mEdtCompalias=(EditText) findViewById(R.id.txt_compalias);
		mEdtCompsn=(EditText) findViewById(R.id.txt_compsn);
		mEdtCeoname=(EditText) findViewById(R.id.txt_ceoname);
		mEdtCompStatus=(EditText) findViewById(R.id.txt_compstatus);
		mEdtCompItem=(EditText) findViewById(R.id.txt_compitem);
		mEdtEmail=(EditText) findViewById(R.id.txt_email);
		mEdtEmailAddr=(EditText) findViewById(R.id.txt_email_addr);
		mSpinEmailAddr=(Spinner)findViewById(R.id.spin_emailaddr);
		mEdtAddr1=(EditText) findViewById(R.id.txt_addr1);
		mEdtAddr2=(EditText) findViewById(R.id.txt_addr2);
		mEdtAddr3=(EditText) findViewById(R.id.txt_addr3);
		mEdtTelno=(EditText) findViewById(R.id.txt_telno);
		mBuy2=(TableRow)findViewById(R.id.buy2);
		mSale2=(TableRow)findViewById(R.id.sale2);
		mEdtBuyDc=(EditText) findViewById(R.id.txt_buy_dc);
		mEdtSaleDc=(EditText) findViewById(R.id.txt_sale_dc);

		//세금계산서 발행방식
		mSpinTaxMode=(Spinner)findViewById(R.id.spin_custvat);
		// New records start with tax mode index 1; in edit and view modes LoadTask replaces this
		// with the stored taxmode.
		mSpinTaxMode.setSelection(1);

		//담당자
		mSpinCharge=(Spinner)findViewById(R.id.spin_charge);
		mEdtMobile=(EditText) findViewById(R.id.txt_mobile);
		mEdtBigo=(EditText) findViewById(R.id.txt_bigo);
		mEdtNote=(EditText) findViewById(R.id.txt_note);
		// The person-in-charge spinner lists myapp's charge names, and its selection is turned
		// back into a code with getChargeCode when saving.
		ArrayAdapter<String> usrAdapt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,myapp.getChargeNameList());
		usrAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinCharge.setAdapter(usrAdapt);
		// Defaults to the logged-in employee; LoadTask later selects the stored charge for an
		// existing record.
		mSpinCharge.setSelection(myapp.getUserSpinnerIndex(myapp.getEmpCode()));

		//세금계산서
		mEdtFax=(EditText) findViewById(R.id.txt_fax);
		mEdtTaxEmail=(EditText) findViewById(R.id.txt_charge_email);
		mEdtTaxEmailAddr=(EditText) findViewById(R.id.txt_tax_email_addr);
		mSpinTaxEmailAddr=(Spinner)findViewById(R.id.spin_tax_emailaddr);
		mEdtEtaxName=(EditText) findViewById(R.id.txt_charge_name);
		mEdtEtaxHpno=(EditText) findViewById(R.id.txt_charge_hpno);
		mEdtEtaxHpno.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		// Both email spinners share one adapter over the emailaddr array. Position 0 is the
		// free-entry choice, and LoadTask's domain switch depends on the fixed order of the other
		// entries.
		String[] addr = getResources().getStringArray(R.array.emailaddr);
		ArrayAdapter<String> emailAdapt = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,addr);
		emailAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinEmailAddr.setAdapter(emailAdapt);
		mSpinTaxEmailAddr.setAdapter(emailAdapt);

		// 한글 입력 차단
		InputFilter korean =  new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Pattern ps = Pattern.compile("^[ㄱ-ㅣ가-힣]*$");
				Matcher ms = ps.matcher(source);
				if (ms.matches()) {
					return "";
				}
				return null;
			}
		};

		// The code field gets both the 6-character limit and the Hangul filter. setFilters
		// replaces any filters the field already had, so both go in one array.
		InputFilter[] filters = new InputFilter[2];
		filters[0] = new InputFilter.LengthFilter(CODE_LEN);
		filters[1] = korean;

		mEdtTelno.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		mEdtMobile.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		mEdtFax.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		mEdtCode.setFilters(filters);
		// Asks the keyboard to open in English input mode for the code field; this is only a hint
		// to the IME.
		mEdtCode.setPrivateImeOptions("defaultInputmode=english;");

		mChkAutoCode=(CheckBox)findViewById(R.id.chk_auto_code);

		mEdtCompName.requestFocus();

		mEdtBaseMisu=(EditText) findViewById(R.id.txt_base_misu);
		mEdtBaseMibul=(EditText) findViewById(R.id.txt_base_mibul);
		mRowMisu=(TableRow)findViewById(R.id.row_misu);
		mRowMibul=(TableRow)findViewById(R.id.row_mibul);
		mRbtnUsed=(RadioButton)findViewById(R.id.rbtn_used);
		mRbtnUnused=(RadioButton)findViewById(R.id.rbtn_unused);

		// Choosing a listed domain copies it into the address field and locks that field. Choosing
		// position 0 unlocks the field for typing and keeps its current text.
		mSpinEmailAddr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position != 0){
					mEdtEmailAddr.setText(mSpinEmailAddr.getSelectedItem().toString());
					mEdtEmailAddr.setEnabled(false);
				} else{
					mEdtEmailAddr.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Same behaviour as the first email spinner, applied to the tax invoice email fields.
		mSpinTaxEmailAddr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position != 0){
					mEdtTaxEmailAddr.setText(mSpinTaxEmailAddr.getSelectedItem().toString());
					mEdtTaxEmailAddr.setEnabled(false);
				} else{
					mEdtTaxEmailAddr.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// When the business number field loses focus, the number is formatted with dashes and then
		// checked. If the check fails, the user may clear the field or keep what was typed.
		mEdtCompsn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				//false일때만 발동.
				if(!b && !b) {
					setBizNo();
					if (!bizNoAvailableCheck(mEdtCompsn.getText().toString())) {
						new AlertDialog.Builder(CustDetailAct.this)
								.setTitle("사업자 번호 유효성")
								.setMessage("유효하지 않은 사업자 번호 입니다.\n초기화 하시겠습니까?")
								.setPositiveButton("예", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										mEdtCompsn.setText("");
									}
								}).setNegativeButton("아니오", null)
								.create().show();
					}
				}
			}
		});

		mBtnDelete=(Button)findViewById(R.id.btn_delete);
	}
	//사업자 번호 '-' 삽입.
	public void setBizNo(){
		if(mEdtCompsn.getText().toString().replaceAll("[^0-9]","").length() == 10){
			String tmp="";
			tmp = mEdtCompsn.getText().toString().replaceAll("[^0-9]","");
			// The middle group is fixed at indexes 3 to 5, and everything from index 5 to the end
			// forms the last group.
			tmp = tmp.substring(0, 3) + "-" + tmp.substring(3, 5) +
					"-" + tmp.substring(5, tmp.length());
			mEdtCompsn.setText(tmp);
		}
	}
	//사업자 등록번호 유효성 체크.
	public boolean bizNoAvailableCheck(String str) {
		String tmp="";
		tmp = str.replaceAll("[^0-9]","");
		int bit[] = new int[10];

		// An empty field counts as valid, because the business number is optional.
		if (tmp.length() == 0) return true;
		if (tmp.length() != 10) {
			return false;
		}

		bit[8] = Integer.valueOf(tmp.charAt(8))*5;
		bit[9] = Integer.valueOf(tmp.charAt(9));

		bit[0] = (int) Math.floor(bit[8] / 10.0);
		bit[1] = bit[8] % 10;
		bit[2] = (Integer.valueOf(tmp.charAt(0)) + Integer.valueOf(tmp.charAt(1)) * 3 % 10 + Integer.valueOf(tmp.charAt(2)) * 7 % 10
				+ Integer.valueOf(tmp.charAt(3)) * 1 % 10 + Integer.valueOf(tmp.charAt(4)) * 3 % 10
				+ Integer.valueOf(tmp.charAt(5)) * 7 % 10 + Integer.valueOf(tmp.charAt(6)) * 1 % 10
				+ Integer.valueOf(tmp.charAt(7)) * 3 % 10 + bit[0] + bit[1] + bit[9]);

		if (bit[2] % 10 == 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns false, after showing a toast, when the mode is unknown, when edit or view mode has
	 * no ccode extra, or when add mode has no part extra; onCreate then closes the screen.
	 */
	private boolean initGetIntent() {
		Intent intent=getIntent();

		mSaveMode=intent.getCharExtra("saveMode", ' ');

		// The code field and the auto-code checkbox start locked, with white text; only add mode
		// unlocks them below.
		mChkAutoCode.setEnabled(false);
		mEdtCode.setEnabled(false);
		mEdtCode.setTextColor(Color.WHITE);

		int part = intent.getIntExtra("part", -1);

		// A part of 0 hides the row_misu row; every other value, -1 included, hides row_mibul
		// instead.
		if(part == 0){
			mRowMisu.setVisibility(View.GONE);
		} else {
			mRowMibul.setVisibility(View.GONE);
		}
		switch(mSaveMode) {
			// Edit mode has no break, so it runs the view-mode steps too: the delete button is
			// shown and LoadTask fetches the record by ccode.
			case 'E':
				// 거래처 수정
			case 'V':
				mBtnDelete.setVisibility(View.VISIBLE);
				setTitle(getTitle()+" - 거래처 정보");

				String ccode=intent.getStringExtra("ccode");
				if (ccode==null) {
					Toast.makeText(getApplicationContext(), "거래처코드가 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
					return false;
				}
				mTblCust.code=ccode;

				new LoadTask().execute();
				break;

			case 'A':
				// 거래처 신규등록
				setTitle(this.getTitle()+" - 거래처 신규등록");
				mBtnDelete.setVisibility(View.GONE);

				// A new record needs a part, because it is written to the biztype column and
				// decides which discount rates get parsed.
				if (part==-1) {
					Toast.makeText(getApplicationContext(), "거래구분이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
					return false;
				}
				mTblCust.part=part;

				mChkAutoCode.setEnabled(true);
				// The checkbox starts from the last saved preference, defaulting to true. When it
				// is checked, the code field stays locked so that SaveTask will generate the code.
				boolean isAutoCode=mSharePref.getBoolean("CustDetail_IsAutoCode", true);
				mChkAutoCode.setChecked(isAutoCode);
				if (mChkAutoCode.isChecked()) mEdtCode.setEnabled(false);
				else {
					mEdtCode.setEnabled(true);
					mEdtCode.setTextColor(Color.BLACK);
				}
				break;

			default:
				Toast.makeText(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
				return false;
		}

		return true;
	}

	/**
	 * Handles clicks by view id: address search, save, delete, the auto-code checkbox and the
	 * used/unused radio buttons.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_find_addr:
			Intent pop = new Intent();
			pop.setClass(this, AddressFindAct.class);
			startActivityForResult(pop, SEARCH_ADDRESS_ACTIVITY);
			break;

		case R.id.btn_save:
			// The checks run in a fixed order: view mode, lite version, then the CustomersManageUC
			// permission, each with its own message. Input validation runs only after all three
			// pass.
			if(mSaveMode=='V') {
				ViewUtil.msgBox(this, "보기 모드는 거래처를 수정 할 수 없습니다.");
				return;
			}

			if(myapp.isLiteVer()) {
				ViewUtil.msgBox(this, "조회용 버전은 거래처를 수정 할 수 없습니다.");
				return;
			}

			if(!myapp.newAuthz.GetValue("CustomersManageUC", 1)){
				ViewUtil.msgBox(this, "거래처 추가/수정 권한이 없습니다.");
				return;
			}

			// isValidate can itself start SaveTask from its duplicate-name dialog; it returns
			// false in that case so that this line does not start a second save.
			if (!isValidate()) return;

			new SaveTask().execute();
			break;

		case R.id.btn_delete:
			new AlertDialog.Builder(this)
			.setTitle("거래처 삭제 알림")
			.setMessage("거래처를 삭제 하시겠습니까?")
			.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					new DeleteTask().execute();
				}
			})
			.setNegativeButton("아니오", null)
			.create().show();
			break;

		// Saves the checkbox state so the next add-mode launch starts the same way. commit writes
		// synchronously, before the field is locked or unlocked.
		case R.id.chk_auto_code:
			SharedPreferences.Editor editor=mSharePref.edit();
			editor.putBoolean("CustDetail_IsAutoCode", mChkAutoCode.isChecked());
			// Unlocking sets the text to black because initGetIntent made it white while it was
			// locked.
			editor.commit();

			if (mChkAutoCode.isChecked()) {
				mEdtCode.setEnabled(false);
			}
			else {
				mEdtCode.setEnabled(true);
				mEdtCode.setTextColor(Color.BLACK);
			}
			break;

		// Only mHidden changes here; the record is not touched until SaveTask compares the two
		// values.
		case R.id.rbtn_used:
			mHidden = 0;
			break;

		case R.id.rbtn_unused:
			mHidden = 1;
			break;

		default:
			break;
		}
	}

	/**
	 * The address result arrives as one comma-separated string in the "data" extra. Piece 1 goes
	 * to addr1 and piece 0 to the addr2 field, which is saved as zipcode; for example "A,B" puts B
	 * in addr1 and A in addr2.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SEARCH_ADDRESS_ACTIVITY:
			if (resultCode==RESULT_OK) {
				Bundle bundle=data.getExtras();
				String resAddr=bundle.getString("data");
				String[] addr=resAddr.split(",");
				if(addr!=null) {
					mEdtAddr1.setText(addr[1]);
					mEdtAddr2.setText(addr[0]);
				}
			}
			break;
		}
	}

	/**
	 * Returns false after showing a message at the first failed rule. Rules: a company name is
	 * required, and the alias is filled from the name when blank. Non-empty business and phone
	 * numbers must contain a dash. Each email id and domain must both be given or both left empty.
	 * A repeated company name needs the user's confirmation.
	 */
	private boolean isValidate() {
		if(ViewUtil.isEditEmpty("업체명", mEdtCompName, this)) return false;

		if(TextUtils.isEmpty(mEdtCompalias.getText())) {
			mEdtCompalias.setText(mEdtCompName.getText());
		}

		// setBizNo adds the dash only for 10-digit numbers, so any other non-empty value stops
		// here without a dash.
		if(!TextUtils.isEmpty(mEdtCompsn.getText())) {
			if(!mEdtCompsn.getText().toString().contains("-")) {
				ViewUtil.msgBox(this, "사업자번호에 대시(-)가 입력되지 않았습니다.");
				return false;
			}
		}

		if(!TextUtils.isEmpty(mEdtTelno.getText())) {
			if(!mEdtTelno.getText().toString().contains("-")) {
				ViewUtil.msgBox(this, "전화번호에 대시(-)가 입력되지 않았습니다.");
				return false;
			}
		}

		//이메일과 아이디가 둘 다 있어야한다. 둘 다 없으면 패스
		if(!TextUtils.isEmpty(mEdtEmail.getText())){
			if(TextUtils.isEmpty(mEdtEmailAddr.getText())){
				ViewUtil.msgBox(this, "이메일이 입력되지 않았습니다.");
				return false;
			}
		} else if(!TextUtils.isEmpty(mEdtEmailAddr.getText())){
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
		} else if(!TextUtils.isEmpty(mEdtTaxEmailAddr.getText())){
			if(TextUtils.isEmpty(mEdtTaxEmail.getText())){
				ViewUtil.msgBox(this, "세금 계산서 이메일 아이디가 입력되지 않았습니다.");
				return false;
			}
		}

		// 중복 거래처명 확인
		if(mJArray != null && !(mSaveMode=='E' && mEdtCompName.getText().toString().equals(mTblCust.compname))) {
			for (int i = 0; i < mJArray.length(); i++) {
				try {
					if (mJArray.getJSONObject(i).getString("comp_name").equals(mEdtCompName.getText().toString())) {
						new AlertDialog.Builder(CustDetailAct.this)
								.setTitle("알림")
								.setMessage("거래처명이 중복되었습니다.\n중복된 거래처명으로 등록 하시겠습니까?")
								.setPositiveButton("예", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// Confirming starts the save directly. This check is the
										// last rule, so no other validation is skipped by doing
										// so.
										new SaveTask().execute();
									}
								}).setNegativeButton("아니오", null)
								.create().show();
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Fills mJArray in the background; the unused parameters and empty callbacks do nothing.
	 */
	private class CustLoadTask extends AsyncTask<String, Void, Boolean> {
		String sSql="";
		@Override
		protected void onPreExecute(){
		}

		@Override
		protected Boolean doInBackground(String... params) {
			sSql="select comp_name from customers";
			mJArray=WebUtil.getJSArraySQL("select comp_name from customers");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	};

	/**
	 * Loads the record whose code initGetIntent set, shows it in the form, and locks the form when
	 * saving is not allowed.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A false return makes onPostExecute show "not found" and close the screen.
			if (!mTblCust.loadData(true)) {
				return false;
			}
			return true;
		}

		/**
		 * Maps a stored email domain to its spinner position. Any domain not in the list selects
		 * position 0, is written into the address field, and leaves that field editable.
		 */
		private void spinSeletedIndexSet(String domain, Spinner spin, EditText edtAdder){
			switch(domain){
				case "naver.com":
					spin.setSelection(1);
					break;
				case "daum.net":
					spin.setSelection(2);
					break;
				case "nate.com":
					spin.setSelection(3);
					break;
				case "hotmail.com":
					spin.setSelection(4);
					break;
				case "yahoo.com":
					spin.setSelection(5);
					break;
				case "empas.com":
					spin.setSelection(6);
					break;
				case "korea.com":
					spin.setSelection(7);
					break;
				case "dreamwiz.com":
					spin.setSelection(8);
					break;
				case "gmail.com":
					spin.setSelection(9);
					break;
					default:
						spin.setSelection(0);
						edtAdder.setText(domain);
						edtAdder.setEnabled(true);
						break;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag!=null && mProgDiag.isShowing()) mProgDiag.dismiss();

			if (!result) {
				Toast.makeText(getApplicationContext(), "거래처 정보를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			String emailId="";
			// Only the part after the first '@' is used to choose the domain; for example
			// "id@host" gives id "id" and domain "host". An email without '@' leaves both the id
			// and the spinner empty.
			if(mTblCust.email.contains("@")) {
				emailId=mTblCust.email.toString().split("@")[0];
				spinSeletedIndexSet(mTblCust.email.toString().split("@")[1], mSpinEmailAddr, mEdtEmailAddr);
			}

			String taxEmailId="";
			if(mTblCust.taxChargeEmail.contains("@")) {
				taxEmailId = mTblCust.taxChargeEmail.toString().split("@")[0];
				spinSeletedIndexSet(mTblCust.taxChargeEmail.toString().split("@")[1], mSpinTaxEmailAddr, mEdtTaxEmailAddr);
			}

			mEdtCode.setText(mTblCust.code1);
			mEdtCompName.setText(mTblCust.compname);
			mEdtCompalias.setText(mTblCust.compalias);
			mEdtCompsn.setText(mTblCust.compsn);
			mEdtCeoname.setText(mTblCust.ceoname);
			mEdtCompStatus.setText(mTblCust.status);
			mEdtCompItem.setText(mTblCust.item);
			mEdtEmail.setText(emailId);
			mEdtAddr1.setText(mTblCust.addr1);
			mEdtAddr2.setText(mTblCust.zipcode);
			mEdtAddr3.setText(mTblCust.addr2);
			mEdtTelno.setText(mTblCust.telno);
			// taxmode is used directly as the spinner position, so it must lie within the
			// spinner's range.
			mSpinTaxMode.setSelection(mTblCust.taxmode);
			// The rates are shown with a trailing "%"; at save time every character except digits
			// and '.' is removed, so "5.5%" is read back as 5.5.
			mEdtBuyDc.setText(String.valueOf(mTblCust.buyDcrate)+"%");
			mEdtSaleDc.setText(String.valueOf(mTblCust.saleDcrate)+"%");
			((TextView)findViewById(R.id.txt_misu)).setText(myapp.getWonFormat(mTblCust.curn_baln_sale));
			((TextView)findViewById(R.id.txt_mibul)).setText(myapp.getWonFormat(mTblCust.curn_baln_buy));

			// A part of 0 hides the sale2 row and a part of 1 hides the buy2 row; any other part
			// shows both.
			if(mTblCust.part==0){
				mSale2.setVisibility(View.GONE);
			} else if (mTblCust.part==1) {
				mBuy2.setVisibility(View.GONE);
			} else {
				mBuy2.setVisibility(View.VISIBLE);
				mSale2.setVisibility(View.VISIBLE);
			}

			mSpinCharge.setSelection(myapp.getUserSpinnerIndex(mTblCust.charge));
			mEdtMobile.setText(mTblCust.mobile);
			mEdtBigo.setText(mTblCust.bigo);
			mEdtNote.setText(mTblCust.note);
			mEdtFax.setText(mTblCust.fax);
			mEdtTaxEmail.setText(taxEmailId);
			mEdtEtaxName.setText(mTblCust.taxChargeName);
			mEdtEtaxHpno.setText(mTblCust.taxChargeHpno);
			mEdtBaseMisu.setText(myapp.getWonFormat(mTblCust.baseRecvbl));
			mEdtBaseMibul.setText(myapp.getWonFormat(mTblCust.baseArrear));

			if(mTblCust.hidden == 0){
				mRbtnUsed.setChecked(true);
			} else {
				mRbtnUnused.setChecked(true);
			}
			mHidden = mTblCust.hidden;

			// False only when the corp ID is "mj" and the code is one of the eleven codes from
			// 000000 to 000010; every other record counts as editable.
			boolean isEditable=false;
			isEditable=(myapp.getCorpID().equals("mj")
					&&(mTblCust.code.equals("000000")
							||mTblCust.code.equals("000001")
							||mTblCust.code.equals("000002")
							||mTblCust.code.equals("000003")
							||mTblCust.code.equals("000004")
							||mTblCust.code.equals("000005")
							||mTblCust.code.equals("000006")
							||mTblCust.code.equals("000007")
							||mTblCust.code.equals("000008")
							||mTblCust.code.equals("000009")
							||mTblCust.code.equals("000010"))) ?false : true;

			// The save button is disabled and the listed fields are passed to ViewUtil.setEnabled
			// with false when the permission check fails, the app is the lite version, the mode is
			// view, or the record is not editable. The base amount, discount and addr3 fields are
			// not in that list.
			if(!myapp.newAuthz.GetValue("CustomersManageUC", 0)
					|| myapp.isLiteVer()
					|| mSaveMode == 'V'
					|| !isEditable) {
				findViewById(R.id.btn_save).setEnabled(false);
				ViewUtil.setEnabled(mEdtCode, false);
				ViewUtil.setEnabled(mEdtCompName, false);
				ViewUtil.setEnabled(mEdtCompalias, false);
				ViewUtil.setEnabled(mEdtCompsn, false);
				ViewUtil.setEnabled(mEdtCeoname, false);
				ViewUtil.setEnabled(mEdtCompStatus, false);
				ViewUtil.setEnabled(mEdtCompItem, false);
				ViewUtil.setEnabled(mEdtEmail, false);
				ViewUtil.setEnabled(mEdtAddr1, false);
				ViewUtil.setEnabled(mEdtAddr2, false);
				ViewUtil.setEnabled(mEdtTelno, false);
				mSpinTaxMode.setEnabled(false);
				mSpinCharge.setEnabled(false);
				ViewUtil.setEnabled(mEdtMobile, false);
				ViewUtil.setEnabled(mEdtBigo, false);
				ViewUtil.setEnabled(mEdtNote, false);
				ViewUtil.setEnabled(mEdtFax, false);
				ViewUtil.setEnabled(mEdtTaxEmail, false);
				ViewUtil.setEnabled(mEdtEtaxName, false);
				ViewUtil.setEnabled(mEdtEtaxHpno, false);
			}
		}
	}

	/**
	 * The SQL text is built in onPreExecute because it has to read the views on the UI thread.
	 * doInBackground only sends it, and onPostExecute reports the result.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Each flag marks one pending update statement: customers, account_cust and
		 * customer_begin_balance, in that order. In add mode only dataChanged is set.
		 */
		boolean dataChanged=false, dataChanged2=false, dataChanged3=false;

		String sSQL1, sSQL2, sSQL3, sResult;
		boolean bDuplicationCode=false;

		@Override
		protected void onPreExecute() {
			if (mSaveMode=='A') onPreExecuteInsertMode();
			else if (mSaveMode=='E') onPreExecuteUpdateMode();

			// The progress dialog appears only when the customers table will be written. In edit
			// mode with only account_cust or balance changes, it stays hidden.
			if (dataChanged) mProgDiag.show();
		}

		/**
		 * Builds SQL for only the columns whose field value differs from what was loaded. Each
		 * piece starts with a comma so that it can follow the fixed data_updated assignment.
		 */
		private void onPreExecuteUpdateMode() {
			// Commas are removed before parsing, and any text that cannot be parsed falls back to
			// 0.0; for example "1,000" becomes 1000.0.
			double base_misu = WnConvertUtil.ToDouble(mEdtBaseMisu.getText().toString().replace(",", ""), 0.0);
			double base_mibul = WnConvertUtil.ToDouble(mEdtBaseMibul.getText().toString().replace(",", ""), 0.0);
			double diff_base_misu = base_misu - mTblCust.baseRecvbl;
			double diff_base_mibul = base_mibul - mTblCust.baseArrear;

			// The current balances change by the difference from the old base amount. For example,
			// if the base goes from 1000 to 1500, the SQL adds ",cur_recvbl= cur_recvbl + 500.0".
			String sSql= (diff_base_misu!=0) ? ",cur_recvbl= cur_recvbl + " + diff_base_misu : "";
			sSql+=(diff_base_mibul!=0) ? ",cur_arrear= cur_arrear + " + diff_base_mibul : "";
			if(!mEdtCompName.getText().toString().equals(mTblCust.compname)) sSql+=",comp_name='"+WebUtil.addSlashes(mEdtCompName)+"'";
			if(!mEdtCompalias.getText().toString().equals(mTblCust.compalias)) sSql+=",comp_alias='"+WebUtil.addSlashes(mEdtCompalias)+"'";
			if(!mEdtCompsn.getText().toString().equals(mTblCust.compsn)) sSql+=",comp_sn='"+WebUtil.addSlashes(mEdtCompsn)+"'";
			if(!mEdtCeoname.getText().toString().equals(mTblCust.ceoname)) sSql+=",ceo_name='"+WebUtil.addSlashes(mEdtCeoname)+"'";
			if(!mEdtCompStatus.getText().toString().equals(mTblCust.status)) sSql+=",biz_status='"+WebUtil.addSlashes(mEdtCompStatus)+"'";
			if(!mEdtCompItem.getText().toString().equals(mTblCust.item)) sSql+=",biz_item='"+WebUtil.addSlashes(mEdtCompItem)+"'";
			// The stored email is compared with id + "@" + address. When either part is empty, the
			// column is cleared instead of being set to a half address.
			if(!(mEdtEmail.getText().toString()+"@"+mEdtEmailAddr.getText().toString()).equals(mTblCust.email)) {
				if(!TextUtils.isEmpty(mEdtEmail.getText()) && !TextUtils.isEmpty(mEdtEmailAddr.getText())) {
					sSql += ",email='" + WebUtil.addSlashes(mEdtEmail) + "@" + WebUtil.addSlashes(mEdtEmailAddr) + "'";
				} else {
					sSql += ",email=''";
				}
			}
			if(!mEdtAddr1.getText().toString().equals(mTblCust.addr1)) sSql+=",addr_m='"+WebUtil.addSlashes(mEdtAddr1)+"'";
			if(!mEdtAddr3.getText().toString().equals(mTblCust.addr2)) sSql+=",addr_d='"+WebUtil.addSlashes(mEdtAddr3)+"'";
			if(!mEdtAddr2.getText().toString().equals(mTblCust.zipcode)) sSql+=",zipcode='"+WebUtil.addSlashes(mEdtAddr2)+"'";
			if(!mEdtTelno.getText().toString().equals(mTblCust.telno)) sSql+=",telno='"+WebUtil.addSlashes(mEdtTelno)+"'";
			if(!myapp.getChargeCode(mSpinCharge.getSelectedItemPosition()).equals(mTblCust.charge)) sSql+=",charge_code='"+myapp.getChargeCode(mSpinCharge.getSelectedItemPosition())+"'";
			if(!mEdtMobile.getText().toString().equals(mTblCust.mobile)) sSql+=",hpno='"+WebUtil.addSlashes(mEdtMobile)+"'";
			int taxmode=mSpinTaxMode.getSelectedItemPosition();
			if(taxmode!=mTblCust.taxmode) sSql+=",vattype="+taxmode;
			if(!mEdtBigo.getText().toString().equals(mTblCust.bigo)) sSql+=",remarks='"+WebUtil.addSlashes(mEdtBigo)+"'";
			if(!mEdtNote.getText().toString().equals(mTblCust.note)) sSql+=",memo='"+WebUtil.addSlashes(mEdtNote)+"'";
			if(!mEdtFax.getText().toString().equals(mTblCust.fax)) sSql+=",faxno='"+WebUtil.addSlashes(mEdtFax)+"'";
			if(!(mEdtTaxEmail.getText().toString()+"@"+mEdtTaxEmailAddr.getText().toString()).equals(mTblCust.taxChargeEmail)) {
				if(!TextUtils.isEmpty(mEdtTaxEmail.getText()) && !TextUtils.isEmpty(mEdtTaxEmailAddr.getText())) {
					sSql += ",tax_charge_email='" + WebUtil.addSlashes(mEdtTaxEmail) + "@" + WebUtil.addSlashes(mEdtTaxEmailAddr) + "'";
				} else {
					sSql += ",tax_charge_email=''";
				}
			}
			if(!mEdtEtaxName.getText().toString().equals(mTblCust.taxChargeName)) sSql+=",tax_charge_name='"+WebUtil.addSlashes(mEdtEtaxName)+"'";
			if(!mEdtEtaxHpno.getText().toString().equals(mTblCust.taxChargeHpno)) sSql+=",tax_charge_hpno='"+WebUtil.addSlashes(mEdtEtaxHpno)+"'";
			double buy_dc = WnConvertUtil.ToDouble(mEdtBuyDc.getText().toString().replaceAll("[^0-9.]",""), 0.0);
			double sale_dc = WnConvertUtil.ToDouble(mEdtSaleDc.getText().toString().replaceAll("[^0-9.]",""), 0.0);
			if(buy_dc!=mTblCust.buyDcrate) sSql+=",buy_dcrate='"+buy_dc+"'";
			if(sale_dc!=mTblCust.saleDcrate) sSql+=",sale_dcrate='"+sale_dc+"'";
			if(!mEdtEtaxHpno.getText().toString().equals(mTblCust.taxChargeHpno)) sSql+=",tax_charge_hpno='"+WebUtil.addSlashes(mEdtEtaxHpno)+"'";
			if(mHidden != mTblCust.hidden) sSql+=",hidden = "+mHidden;

			// The customers update runs only when at least one column changed, and it also records
			// now() and the current employee code as the updater.
			if(!sSql.equals("")) {
				dataChanged=true;
				sSQL1="update customers set data_updated=now(),data_updater='"+myapp.getEmpCode()+"'"+sSql+" where code='"+mTblCust.code+"'";
			}

			// account_cust mirrors the alias, business number and CEO name under its own column
			// names, so it is updated only when one of those three changed.
			sSql="";
			if(!mEdtCompalias.getText().toString().equals(mTblCust.compalias)) sSql+=",co_name='"+WebUtil.addSlashes(mEdtCompalias)+"'";
			if(!mEdtCompsn.getText().toString().equals(mTblCust.compsn)) sSql+=",comp_sn='"+WebUtil.addSlashes(mEdtCompsn)+"'";
			if(!mEdtCeoname.getText().toString().equals(mTblCust.ceoname)) sSql+=",ps_name='"+WebUtil.addSlashes(mEdtCeoname)+"'";
			if(!sSql.equals("")) {
				dataChanged2=true;
				sSQL2="UPDATE account_cust SET  data_updated=now()"+sSql+" where ccode = "+mTblCust.code;
			}

			// The balance table gets the new absolute base amounts, not the difference that is
			// applied to the current balances above.
			sSql="";
			if(diff_base_mibul!=0) sSql+=",begin_arrear='"+base_mibul+"'";
			if(diff_base_misu!=0) sSql+=",begin_recvbl='"+base_misu+"'";
			if(!sSql.equals("")) {
				dataChanged3=true;
				sSQL3="UPDATE customer_begin_balance SET  data_updated=now()"+sSql+" where ccode = "+mTblCust.code;
			}
		}

		/**
		 * Copies every field into mTblCust so that the background insert never has to touch a
		 * view. The email fields are combined only when both the id and the domain are filled in.
		 */
		private void onPreExecuteInsertMode() {
			mTblCust.compname=mEdtCompName.getText().toString();
			mTblCust.compalias=mEdtCompalias.getText().toString();
			mTblCust.compsn=mEdtCompsn.getText().toString();
			mTblCust.ceoname=mEdtCeoname.getText().toString();
			mTblCust.status=mEdtCompStatus.getText().toString();
			mTblCust.item=mEdtCompItem.getText().toString();
			if(!TextUtils.isEmpty(mEdtEmail.getText()) && !TextUtils.isEmpty(mEdtEmailAddr.getText())) {
				mTblCust.email = mEdtEmail.getText().toString() + "@" + mEdtEmailAddr.getText().toString();
			} else {
				mTblCust.email ="";
			}
			mTblCust.addr1=mEdtAddr1.getText().toString();
			mTblCust.addr2=mEdtAddr3.getText().toString();
			mTblCust.zipcode=mEdtAddr2.getText().toString();
			mTblCust.telno=mEdtTelno.getText().toString();
			mTblCust.taxmode=mSpinTaxMode.getSelectedItemPosition();
			// Add mode always counts as a change, so the progress dialog is shown and the insert
			// is always attempted.
			dataChanged=true;
			mTblCust.charge=myapp.getChargeCode(mSpinCharge.getSelectedItemPosition());
			mTblCust.mobile=mEdtMobile.getText().toString();
			mTblCust.bigo=mEdtBigo.getText().toString();
			mTblCust.note=mEdtNote.getText().toString();
			mTblCust.fax=mEdtFax.getText().toString();
			if(!TextUtils.isEmpty(mEdtTaxEmail.getText()) && !TextUtils.isEmpty(mEdtTaxEmailAddr.getText())) {
				mTblCust.taxChargeEmail = mEdtTaxEmail.getText().toString() + "@" + mEdtTaxEmailAddr.getText().toString();
			} else {
				mTblCust.taxChargeEmail ="";
			}
			mTblCust.taxChargeName=mEdtEtaxName.getText().toString();
			mTblCust.taxChargeHpno=mEdtEtaxHpno.getText().toString();
			mIsAutoCode=mChkAutoCode.isChecked();
			mTblCust.code1=mEdtCode.getText().toString();
			mTblCust.baseArrear = WnConvertUtil.ToDouble(mEdtBaseMibul.getText().toString().replace(",", ""), 0.0);
			mTblCust.baseRecvbl = WnConvertUtil.ToDouble(mEdtBaseMisu.getText().toString().replace(",", ""), 0.0);
			// A part of 0 reads only the buy rate, a part of 1 reads only the sale rate, and any
			// other part reads both; the rate that is not read keeps the value it already had in
			// mTblCust.
			if(mTblCust.part == 0){
				mTblCust.buyDcrate = WnConvertUtil.ToDouble(mEdtBuyDc.getText().toString().replaceAll("[^0-9.]","") ,0.0);
			} else if (mTblCust.part == 1){
				mTblCust.saleDcrate = WnConvertUtil.ToDouble(mEdtSaleDc.getText().toString().replaceAll("[^0-9.]",""), 0.0);
			} else {
				mTblCust.buyDcrate = WnConvertUtil.ToDouble(mEdtBuyDc.getText().toString().replaceAll("[^0-9.]",""), 0.0);
				mTblCust.saleDcrate = WnConvertUtil.ToDouble(mEdtSaleDc.getText().toString().replaceAll("[^0-9.]",""), 0.0);
			}
			mTblCust.hidden = mHidden;
		}

		/**
		 * In add mode, it makes or checks the code and then inserts into customers,
		 * customer_begin_balance and account_cust in that order, stopping at the first reply that
		 * does not start with "[ok]". In edit mode, it runs each flagged update in order. sResult
		 * keeps the last reply for onPostExecute.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			if (mSaveMode=='A') {
				// With auto code on, createNewCode supplies the code. With it off, the typed code1
				// has to be unused, and a clash sets bDuplicationCode so that onPostExecute can
				// show its message.
				if (mIsAutoCode) {
					if (!mTblCust.createNewCode("")) {
						sResult="신규코드 생성실패!";
						return false;
					}
				}
				else if (mTblCust.isDuplicationCode(mTblCust.code1)) {
					bDuplicationCode=true;
					sResult="이미 등록된 거래처 코드 입니다.";
					return false;
				}

				sSQL1 = "insert into customers"+
						" (code1,biztype,ocode,comp_name,comp_alias,comp_sn,ceo_name,charge_code,biz_status,biz_item,email,addr_m,"+
						"addr_d,zipcode,telno,hpno,vattype,memo,data_updater,data_creator,data_created,data_updated,remarks,cur_arrear,cur_recvbl,"+
						"tax_charge_name,tax_charge_hpno,tax_charge_email,hidden,sale_dcrate,buy_dcrate)"+
						" values ('"+WebUtil.addSlashes(mTblCust.code1)+"', "+mTblCust.part+", "+myapp.getOfcCodeStr()+",'"+WebUtil.addSlashes(mTblCust.compname)+
						"','"+WebUtil.addSlashes(mTblCust.compalias)+"','"+WebUtil.addSlashes(mTblCust.compsn)+"','"+
						WebUtil.addSlashes(mTblCust.ceoname)+"','"+WebUtil.addSlashes(mTblCust.charge)+"','"+WebUtil.addSlashes(mTblCust.status)+"','"+
						WebUtil.addSlashes(mTblCust.item)+"','"+WebUtil.addSlashes(mTblCust.email)+"','"+
						WebUtil.addSlashes(mTblCust.addr1)+"','"+WebUtil.addSlashes(mTblCust.addr2)+"','"+WebUtil.addSlashes(mTblCust.zipcode)+"','"+
						WebUtil.addSlashes(mTblCust.telno)+"','"+WebUtil.addSlashes(mTblCust.mobile)+"', "+mTblCust.taxmode+", '"+
						WebUtil.addSlashes(mTblCust.note)+"','"+myapp.getEmpCode()+"','"+myapp.getEmpCode()+"',now(),now(),'"+
						WebUtil.addSlashes(mTblCust.bigo)+"', "+mTblCust.baseArrear+", "+mTblCust.baseRecvbl+", '"+
						WebUtil.addSlashes(mTblCust.taxChargeName)+"', '"+WebUtil.addSlashes(mTblCust.taxChargeHpno)+"', '"+WebUtil.addSlashes(mTblCust.taxChargeEmail)+"', '"+
						mTblCust.hidden+"', "+mTblCust.saleDcrate+", "+mTblCust.buyDcrate+")";
				sResult=WebUtil.getSqlExec(sSQL1);
				if (!sResult.startsWith("[ok]")) return false;
				WebUtil.parseData(sResult, ";id=",CustDetailAct.this);
				// The id of the new customers row is taken from the ";id=" part of the reply and
				// used as the ccode in the inserts that follow.
				mTblCust.code=WebUtil.parseData(sResult, ";id=",CustDetailAct.this);

				// Writes a '000000' row holding the base amounts and a zero row for every other
				// yyyymm already in the table, so the new customer has a row in each existing
				// period.
				sSQL1 = "insert into customer_begin_balance (yyyymm,ccode,begin_arrear,begin_recvbl) select '000000', '"+
						mTblCust.code+"', "+mTblCust.baseArrear+","+mTblCust.baseRecvbl+" union all select distinct yyyymm, '"+
						mTblCust.code+"', 0, 0 from customer_begin_balance where yyyymm <> '000000'";
				sResult=WebUtil.getSqlExec(sSQL1);
				if (!sResult.startsWith("[ok]")) return false;

				sSQL1="INSERT INTO account_cust (code, ocode, co_name, comp_sn, ps_name, biztype, hidden, ccode_type, ccode, data_updated) "+
						"VALUES ('"+WebUtil.addSlashes(mTblCust.code1)+"','"+myapp.getOfcCodeStr()+"','"+WebUtil.addSlashes(mTblCust.compalias)+"','"+WebUtil.addSlashes(mTblCust.compsn)+"','"+
						WebUtil.addSlashes(mTblCust.ceoname)+"','"+mTblCust.part+"','"+mTblCust.salestop+"',1,'"+mTblCust.code+"',now() )";
				sResult=WebUtil.getSqlExec(sSQL1);
				if (!sResult.startsWith("[ok]")) return false;
			}
			else if (mSaveMode=='E') {
				// The statements run in order and the first failure stops the rest.
				if (dataChanged) { sResult=WebUtil.getSqlExec(sSQL1); if (!sResult.startsWith("[ok]")) return false; }
				if (dataChanged2) { sResult=WebUtil.getSqlExec(sSQL2); if (!sResult.startsWith("[ok]")) return false; }
				if (dataChanged3) { sResult=WebUtil.getSqlExec(sSQL3); if (!sResult.startsWith("[ok]")) return false; }
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag!=null && mProgDiag.isShowing()) mProgDiag.dismiss();

			// A duplicate code keeps the screen open with focus on the code field. Any other
			// failure logs the reply and shows a generic save-failed dialog.
			if (!result) {
				if(!dataChanged) {
					new AlertDialog.Builder(CustDetailAct.this)
					.setTitle("알림")
					.setMessage("수정된 내용이 없습니다.")
					.setPositiveButton("확인", null)
					.show();
				}
				else if (bDuplicationCode) {
					new AlertDialog.Builder(CustDetailAct.this)
					.setTitle("알림")
					.setMessage(sResult)
					.setPositiveButton("확인", null)
					.show();

					mEdtCode.requestFocus();
				}
				else {
					if (!TextUtils.isEmpty(sResult)) Log.e(TAG, sResult);
					new AlertDialog.Builder(CustDetailAct.this)
					.setTitle("저장 실패")
					.setMessage("포켓경영 업데이트가 필요합니다. 업데이트를 해주십시오.")
					.setPositiveButton("확인", null)
					.show();
				}
				return;
			}

			// In add mode, the code1 that was saved is shown in the field. In edit mode, mTblCust
			// is refreshed from the views so that the returned "tblcust" extra matches what was
			// saved.
			if(mSaveMode=='A') {
				mEdtCode.setText(mTblCust.code1);
			} else if (mSaveMode=='E') {
				mTblCust.compname=mEdtCompName.getText().toString();
				mTblCust.compalias=mEdtCompalias.getText().toString();
				mTblCust.compsn=mEdtCompsn.getText().toString();
				mTblCust.ceoname=mEdtCeoname.getText().toString();
				mTblCust.status=mEdtCompStatus.getText().toString();
				mTblCust.item=mEdtCompItem.getText().toString();
				mTblCust.email=mEdtEmail.getText().toString()+"@"+mEdtEmailAddr.getText().toString();
				mTblCust.addr1=mEdtAddr1.getText().toString();
				mTblCust.addr2=mEdtAddr3.getText().toString();
				mTblCust.zipcode=mEdtAddr2.getText().toString();
				mTblCust.telno=mEdtTelno.getText().toString();
				mTblCust.taxmode=mSpinTaxMode.getSelectedItemPosition();
				mTblCust.mobile=mEdtMobile.getText().toString().trim();
				mTblCust.charge=myapp.getChargeCode(mSpinCharge.getSelectedItemPosition());
				mTblCust.bigo=mEdtBigo.getText().toString().trim();
				mTblCust.note=mEdtNote.getText().toString().trim();
				mTblCust.fax=mEdtFax.getText().toString().trim();
				mTblCust.taxChargeEmail=mEdtTaxEmail.getText().toString()+"@"+mEdtTaxEmailAddr.getText().toString();
				mTblCust.taxChargeName=mEdtEtaxName.getText().toString().trim();
				mTblCust.taxChargeHpno=mEdtEtaxHpno.getText().toString().trim();
			}

			succedSave();
		}
	};

	/**
	 * Returns "성공" after deleting, or otherwise the label of the step that stopped it.
	 */
	private class DeleteTask extends AsyncTask<Void, Void, String> {
		String delSql1, delSql2, delSql3, delMstSql;

		String sSQL1, sSQL2, sSQL3, sSQL4, sSQL5, sSQL6, sSQL7, sSQL8, sSQL9, sSQL10;

		/**
		 * All SQL is built on the UI thread from mTblCust.code. The ten count queries cover the
		 * tables that may reference this customer, and the four deletes remove the dependent rows
		 * before the customers row.
		 */
		@Override
		protected void onPreExecute() {
			sSQL1="SELECT count(*) AS cnt FROM product_m WHERE cust_buy_code = '"+mTblCust.code+"'";
			sSQL2="SELECT count(*) AS cnt FROM sale_m WHERE ccode = '"+mTblCust.code+"'";
			sSQL3="SELECT count(*) AS cnt FROM buy_m WHERE ccode = '"+mTblCust.code+"'";
			sSQL4="SELECT count(*) AS cnt FROM special_price WHERE ccode = '"+mTblCust.code+"'";
			sSQL5="SELECT count(*) AS cnt FROM sale_tax_m WHERE ccode = '"+mTblCust.code+"'";
			sSQL6="SELECT count(*) AS cnt FROM buy_tax_m WHERE ccode = '"+mTblCust.code+"'";
			sSQL7="SELECT count(*) AS cnt FROM billnote WHERE ccode = '"+mTblCust.code+"'";
			sSQL8="SELECT count(*) AS cnt FROM receive WHERE ccode = '"+mTblCust.code+"'";
			sSQL9="SELECT count(*) AS cnt FROM payment WHERE ccode = '"+mTblCust.code+"'";
			sSQL10 = "SELECT count(*) AS cnt FROM estimate_m WHERE ccode = '" + mTblCust.code + "'";

			delSql1="DELETE FROM customer_begin_balance WHERE ccode = '"+mTblCust.code+"'";
			delSql2="DELETE FROM customer_contact WHERE ccode = '"+mTblCust.code+"'";
			delSql3="DELETE FROM account_cust WHERE ccode = '"+mTblCust.code+"'";
			delMstSql="DELETE FROM customers WHERE code = '"+mTblCust.code+"'";

			mProgDiag.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Any reply other than exactly "0" stops the deletion, and the label of that table is
			// returned.
			String result=WebUtil.getSqlResultString(sSQL1);
			if(!result.equals("0")) return "상품";

			result=WebUtil.getSqlResultString(sSQL2);
			if(!result.equals("0")) return "매출전표";

			result=WebUtil.getSqlResultString(sSQL3);
			if(!result.equals("0")) return "매입전표";

			result=WebUtil.getSqlResultString(sSQL4);
			if(!result.equals("0")) return "특별 단가";

			result=WebUtil.getSqlResultString(sSQL5);
			if(!result.equals("0")) return "매출 계산서";

			result=WebUtil.getSqlResultString(sSQL6);
			if(!result.equals("0")) return "매입 계산서";

			result=WebUtil.getSqlResultString(sSQL7);
			if(!result.equals("0")) return "어음";

			result=WebUtil.getSqlResultString(sSQL8);
			if(!result.equals("0")) return "입금전표";

			result=WebUtil.getSqlResultString(sSQL9);
			if(!result.equals("0")) return "출금전표";

			result=WebUtil.getSqlResultString(sSQL10);
			if(!result.equals("0")) return "견적서";

			// The dependent rows are deleted first and the customers row last, so a failure
			// part-way leaves the master record in place.
			result=WebUtil.getSqlExec(delSql1);
			if(!result.startsWith("[ok]")) return "거래처 기초 잔액";

			result=WebUtil.getSqlExec(delSql2);
			if(!result.startsWith("[ok]")) return "거래처 연락처";

			result=WebUtil.getSqlExec(delSql3);
			if(!result.startsWith("[ok]")) return "회계 거래처";

			result=WebUtil.getSqlExec(delMstSql);
			if(!result.startsWith("[ok]")) return "거래처 마스터";

			return "성공";
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgDiag!=null && mProgDiag.isShowing()) mProgDiag.dismiss();

			// Any result other than "성공" is shown as the label inside the same toast text, whether
			// it came from a count query or from a delete step.
			switch (result) {
				case "성공":
					succedDelete();
					break;

				default:
					Toast.makeText(CustDetailAct.this, "["+result+"] 에서 사용중이기 때문에 삭제할 수 없습니다.", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	/**
	 * Returns the TblCust that was deleted in the "tblcust" extra with RESULT_OK and closes the
	 * screen.
	 */
	private void succedDelete() {
		Toast.makeText(getApplicationContext(), getString(R.string.succ_del), Toast.LENGTH_SHORT).show();

		Intent pData=new Intent();
		pData.putExtra("tblcust", mTblCust);
		setResult(RESULT_OK, pData);
		finish();
	}

	/**
	 * Returns the TblCust that was saved, with the code filled in for new records, in the
	 * "tblcust" extra with RESULT_OK and closes the screen.
	 */
	private void succedSave() {
		Toast.makeText(getApplicationContext(), getString(R.string.succ_save), Toast.LENGTH_SHORT).show();

		Intent pData=new Intent();
		pData.putExtra("tblcust", mTblCust);
		setResult(RESULT_OK, pData);
		finish();
	}
}
