/*
 * Creates or edits one receipt or payment record for a customer and sends it to server scripts.
 * initGetIntent reads the mode, customer code, date and day totals from the launching intent and
 * fills the form. In add mode ('A'), PreBalnTask loads the balance and prefills the amount. In
 * edit mode ('E'), fields come from the intent, and a snapshot in mTblRecvOld lets isValidate
 * reject saves that change nothing. saveDb validates the form into mTblRecvNew, then either runs
 * SaveTask or first hands an "inside" card payment to a terminal activity. Deleting runs DelTask
 * and then DelComplexNum, which may blank the complexnum column of rows that share the dealidx.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.biz.BizCodes;
import co.briberix.pockets.card.BixolonCardPaymentAct;
import co.briberix.pockets.card.KscicCardPaymentAct;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblRecv;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;

public class RecvEditAct extends AppCompatActivity {
	private SharedPreferences mSharePref;
	private MyApp myapp;
	private ProgressDialog mProgDiag;

	/**
	 * INSIDE_PAYMENT sends a card payment through a terminal activity before saving.
	 * OUTSIDE_PAYMENT records the card chosen in the credit card spinner directly.
	 */
	private final int INSIDE_PAYMENT = 1;
	private final int OUTSIDE_PAYMENT = 2;

	/**
	 * Current balance from mTblCust.getBaln, set only by PreBalnTask, so it stays 0 in edit mode.
	 * In add mode txtDcWatcher uses it as the base amount.
	 */
	double mCurBlan;

	/**
	 * Reset to OUTSIDE_PAYMENT on every payment type selection; only selectCardPaymentType sets it
	 * to INSIDE_PAYMENT.
	 */
	private int mCardPaymentType;

	/////////////////////////////////////////////////////////////////////////
	//
	//  Common Views

	String[] mRecvTypeVals;  // 0:현금, 1:카드, 2:계좌이체

	private TextView mTxtPreBaln;  // 전미불
	private TextView mTxtSaleTot;  // 당일출고
	private TextView mTxtRecvTot;  // 당일출금
	private TextView mTxtRecvDcTot;  // 당일할인
	private TextView mTxtCurBaln;  // 현미불

	private Spinner mSpinType;

	private TableRow mTRowCreditCards;
	private Spinner mSpinCreditCards;

	private TableRow mTRowBankBooks;
	private Spinner mSpinBankBooks;

	private EditText mEdtAmt;
	private EditText mEdtDc;

	private TableRow mTRowBigo;
	private EditText mEdtBigo;

	private Button mBtnSave, mBtnDel;

	private TextView mTxtDate;

	/**
	 * 'A' means add and 'E' means edit, read from the "saveMode" extra. Any other value makes
	 * initGetIntent fail, so the activity finishes.
	 */
	private char mSaveMode = ' ';

	/**
	 * mTblRecvNew is the record that is validated, saved and returned. mTblRecvOld is its
	 * edit-mode snapshot, compared in isValidate.
	 */
	private TblRecv mTblRecvNew = new TblRecv();
	private TblRecv mTblRecvOld = new TblRecv();
	private TblCust mTblCust = new TblCust();

	/**
	 * A value of 0 selects the payment labels, the "payment" table and the RecvPayManageUC_BUY
	 * permission keys. Any other value uses the receive side.
	 */
	private int mBizMode = 1;
	int mTotTax = 0;
	double mTotSale = 0;
	/**
	 * In add mode this holds recvamttot plus recvdctot from the intent. In edit mode it holds the
	 * record's amount plus dc, which the discount watcher then uses as its base.
	 */
	double mTotRecv = 0;
	String BizName;
	/**
	 * Read from the "card_device_kind" preference with default "none". startCardPaymentAct uses it
	 * to pick the terminal activity.
	 */
	private String m_deviceKind;

	/////////////////////////////////////////////////////////////////////////////////////
	//
	//   ΛCallback Lists Λ
	//
	/////////////////////////////////////////////////////////////////////////////////////


	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A positive actionId is an IME action such as Done. Pressing it in either money field
			// saves at once. Returning false still lets the default handling run.
			if (actionId > 0) {
				int id = v.getId();
				switch (id) {
					case R.id.txt_amt:
					case R.id.txt_dc: saveDb(); break;
				}
			}
			return false;
		}
	};


	private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// Each selection falls back to outside payment. Reselecting card calls
			// selectCardPaymentType again. Positions 0, 1 and 2 follow the order in the field
			// comment above: cash, card, transfer.
			mCardPaymentType = OUTSIDE_PAYMENT;
			switch (pos) {
				case 0 :
					// 현금
					mTRowCreditCards.setVisibility(View.GONE);
					mTRowBankBooks.setVisibility(View.GONE);
					mTRowBigo.setVisibility(View.VISIBLE);
					break;
				case 1:
					// 신용카드
					mTRowCreditCards.setVisibility(View.VISIBLE);
					mTRowBankBooks.setVisibility(View.GONE);
					mTRowBigo.setVisibility(View.GONE);
					// The dialog can switch the type to INSIDE_PAYMENT after the card row has been
					// made visible, and it then hides that row again.
					selectCardPaymentType();
					break;
				case 2:
					// 계좌이체
					mTRowCreditCards.setVisibility(View.GONE);
					mTRowBankBooks.setVisibility(View.VISIBLE);
					mTRowBigo.setVisibility(View.VISIBLE);
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};


	/////////////////////////////////////////////////////////////////////////////////
	//
	//  화폐관련 : 할인 변경
	//
	private TextWatcher txtDcWatcher = new TextWatcher() {
		// Holds the discount as it was before the edit. onTextChanged uses it to tell whether the
		// amount still equals base minus the old discount.
		private double old_dc;
		String sum = "";

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (!s.toString().equals(""))
				old_dc = ViewUtil.parseDouble(s, RecvEditAct.this, "할인액", myapp.getWonDecNum());
			else
				old_dc = 0;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The base is the balance in add mode and the original amount plus discount in edit
			// mode.
			double _myAmt = mCurBlan;

			// The comma-formatted setText re-enters this watcher. sum is updated first, so the
			// nested call sees matching text and does not reformat again.
			if( !s.toString().equals(sum)){
				sum = makeStringComma( s.toString());
				mEdtDc.setText(sum);
				Selection.setSelection( mEdtDc.getText(), sum.length());
			}
			if (mSaveMode == 'E')
				_myAmt = mTotRecv;

			double _txtAmt = ViewUtil.parseDouble(mEdtAmt, RecvEditAct.this, "입금액", myapp.getWonDecNum());
			// The amount is adjusted only if the user has not changed it. For example, base
			// 50,000, old discount 0 and amount 50,000: typing a 5,000 discount sets the amount to
			// 45,000. An amount edited by hand to 30,000 is left alone.
			if (_myAmt - old_dc != _txtAmt) return;

			double new_dc;
			if (!s.toString().equals(""))
				new_dc = ViewUtil.parseDouble(s, RecvEditAct.this, "할인액", myapp.getWonDecNum());
			else
				new_dc = 0;
			mEdtAmt.setText(myapp.getWonFormat(_myAmt - new_dc));
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};


	//
	/////////////////////////////////////////////////////////////////////////////////
	//
	//  화폐관련 : 금액 콤마 처리
	//
	private TextWatcher amtTxtWatcher = new TextWatcher() {

		String sum = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A lone sign, point or comma is kept as typed so a negative or decimal entry can
			// begin. makeStringComma would turn any of these into an empty string.
			if (!s.toString().equals(sum)
					&&!s.toString().equals(".")
					&&!s.toString().equals("-")
					&&!s.toString().equals(",")
					&&!s.toString().equals("+")
			) {
				// setText moves the caret, so it is put back at the end of the formatted text.
				sum = makeStringComma(s.toString());
				mEdtAmt.setText(sum);
				Selection.setSelection(mEdtAmt.getText(), sum.length());
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};


	//////////////////////////////////////////////////////////////
	//
	//   날짜수정시 처리할것
	//
	DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear,
									  int dayOfMonth) {
					// monthOfYear is zero-based. The yyyy-MM-dd result is the format
					// callDatePicker later parses by fixed offsets.
					String y = String.format("%04d-%02d-%02d", year,  monthOfYear+1, dayOfMonth);
					mTxtDate.setText(y);
					mTblRecvNew.dealdate = y;
				}
			};


	//////////////////////////////////////////////////////////////
	//
	//   액티비티 생상주기 콜백
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recv_edit);

		// Views must exist before initGetIntent, which writes labels and values into them.
		initActivityCommon();  // 액티비티 공통 초기화 작업

		// finish() does not end onCreate, so the toolbar is still set up on the failure path.
		if (!initGetIntent()) finish();  // 인텐트에서 값 추출하기

		// 액션바 처리
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 로그인 여부 체크
		if ((myapp.getEmpCode() == null) || TextUtils.isEmpty(myapp.getEmpCode()))
			finish();
	}

	//////////////////////////////////////////////////////////////
	//
	//   1. 액티비티 공통 초기화 작업
	//
	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
		m_deviceKind = mSharePref.getString("card_device_kind","none");
		// This one progress dialog is shared by every background task below.
		mProgDiag = ViewUtil.getProgDialog(this);

		initViews();
	}


	//////////////////////////////////////////////////////////////
	//
	//   2. 화면구성요소 초기화
	//
	private void initViews() {
		mTxtPreBaln = (TextView) findViewById(R.id.txt_prebaln);
		mTxtSaleTot = (TextView) findViewById(R.id.txt_saletot);
		mTxtRecvTot = (TextView) findViewById(R.id.txt_recvtot);
		mTxtRecvDcTot = (TextView) findViewById(R.id.txt_recvdctot);
		mTxtCurBaln = (TextView) findViewById(R.id.txt_curbaln);

		mRecvTypeVals = getResources().getStringArray(R.array.recv_type_val);
		mSpinType = (Spinner) findViewById(R.id.spin_recv_type);
		mSpinType.setOnItemSelectedListener(mItemSelectedListener);

		mSpinCreditCards = (Spinner) findViewById(R.id.spin_creditcards);
		// MyApp fills both adapters. In edit mode, initGetIntentEditMode selects spinner items by
		// subcode, so these lists must already be loaded.
		myapp.setAdaptCreditCards(mSpinCreditCards, this);

		mTRowCreditCards = (TableRow) findViewById(R.id.trow_creditcards);

		mSpinBankBooks = (Spinner) findViewById(R.id.spin_bankbooks);
		myapp.setAdaptBankBooks(mSpinBankBooks, this);

		mTRowBankBooks = (TableRow) findViewById(R.id.trow_bankbooks);

		mEdtAmt = (EditText) findViewById(R.id.txt_amt);
		mEdtAmt.setOnEditorActionListener(mEditorActionListener);
		mEdtAmt.addTextChangedListener(amtTxtWatcher);

		mEdtDc = (EditText) findViewById(R.id.txt_dc);
		mEdtDc.setOnEditorActionListener(mEditorActionListener);
		mEdtDc.addTextChangedListener(txtDcWatcher);
		// Decimal input types apply only when the currency has decimal places. The amount field
		// may also be signed (negative); the discount field may not.
		if (myapp.getWonDecNum() > 0) {
			mEdtAmt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			mEdtDc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}

		mTRowBigo = (TableRow) findViewById(R.id.trow_bigo);
		mEdtBigo = (EditText) findViewById(R.id.txt_bigo);

		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnDel = (Button) findViewById(R.id.btn_del);

		mTxtDate = (TextView) findViewById(R.id.txt_date2);

		mEdtAmt.setFocusable(true);
		mEdtAmt.requestFocus();
	}


	//////////////////////////////////////////////////////////////
	//
	//   3. 인텐트값 통해와서 처리하기
	//
	private boolean initGetIntent() {
		Intent intent = getIntent();
		mBizMode = intent.getIntExtra("bizmode", 1);
		mTotTax = intent.getIntExtra("recvtaxtot", 0);
		BizName = BizCodes.getNameRecvPay(mBizMode);

		// A bizmode of 0 relabels the totals and the amount label for the purchase and payment
		// side.
		if (mBizMode == 0) {
			TextView txtView = (TextView)findViewById(R.id.lbl_prebaln);
			txtView.setText("전미불:");

			txtView = (TextView)findViewById(R.id.lbl_saletot);
			txtView.setText("당일매입:");

			txtView = (TextView)findViewById(R.id.lbl_recvtot);
			txtView.setText("당일출금:");

			txtView = (TextView)findViewById(R.id.lbl_curbaln);
			txtView.setText("현미불:");

			txtView = (TextView)findViewById(R.id.lbl_amt);
			txtView.setText(BizName + "액:");
		}

		if (!intent.hasExtra("dealdate")) {
			// A missing date always fails, but the toast is skipped when the device kind contains
			// "spp-r215".
			if(! m_deviceKind.contains("spp-r215")) {
				Toast.makeText(getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			}
			return false;
		}
		mTblRecvNew.dealdate = intent.getStringExtra("dealdate");
		mTxtDate.setText(intent.getStringExtra("dealdate"));

		if (!intent.hasExtra("ccode")) {
			Toast.makeText(getApplicationContext(), "거래처 코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		mTblRecvNew.ccode = intent.getStringExtra("ccode");

		mTblRecvNew.fee = intent.getDoubleExtra("fee", 0);

		if (intent.hasExtra("deallistno"))
			mTblRecvNew.dealidx = intent.getStringExtra("deallistno");

		mTblCust.code = intent.getStringExtra("ccode");

		mSaveMode = intent.getCharExtra("saveMode", ' ');
		switch (mSaveMode) {
			case 'A':
				if (!initGetIntentAddMode(intent)) return false;
				// PreBalnTask runs asynchronously and only in add mode, so the balance figures and
				// the default amount appear after it finishes.
				new PreBalnTask().execute(); // 전미불, 현미불 구하고 디플트 입금액 설정
				break;
			case 'E':
				if (!initGetIntentEditMode(intent)) return false;
				break;
			default:
				Toast. makeText(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
				return false;
		}
		return true;
	}


	private boolean initGetIntentAddMode(Intent in) {
		if (mBizMode == 0) {
			setTitle(getTitle() + " - 출금등록");
		} else {
			setTitle(getTitle() + " - 입금등록");
		}

		// mTotSale is shown here and is also used by PreBalnTask to work back to the previous
		// balance.
		mTotSale = in.getDoubleExtra("saletot", 0);
		mTxtSaleTot.setText(myapp.getWonFormat(mTotSale));

		mTotTax = in.getIntExtra("recvtaxtot", 0);

		double recvAmtTot = in.getDoubleExtra("recvamttot", 0);
		if (recvAmtTot != 0) {
			mTotRecv += recvAmtTot;
			mTxtRecvTot.setText(myapp.getWonFormat(recvAmtTot));
		}

		double recvDcTot = in.getDoubleExtra("recvdctot", 0);
		if (recvDcTot != 0) {
			mTotRecv += recvDcTot;
			mTxtRecvDcTot.setText(myapp.getWonFormat(recvDcTot));
		}

		// The day totals row is made visible only when some receipt or discount total was passed.
		if (mTotRecv != 0) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_recvtot);
			layout.setVisibility(View.VISIBLE);
		}

		return true;
	}


	private boolean initGetIntentEditMode(Intent in) {
		if (mBizMode == 0)
			setTitle(getTitle() + " - 출금수정");
		else
			setTitle(getTitle() + " - 입금수정");

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_prevbaln);
		layout.setVisibility(View.GONE);

		layout = (LinearLayout) findViewById(R.id.layout_curbaln);
		layout.setVisibility(View.GONE);

		Button btn = (Button) findViewById(R.id.btn_del);
		btn.setVisibility(View.VISIBLE);

		// The payment type is locked in edit mode, so a record keeps its original method.
		mSpinType.setEnabled(false);

		/////////////////////////////////////////////////////////////////////////////
		//
		//  인텐트에서 필드값 구하기
		//
		if (!in.hasExtra("code")) {
			Toast.makeText(getApplicationContext(), "전표코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}

		if (!in.hasExtra("type")) {
			Toast.makeText(getApplicationContext(), "결제방법 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}

		if (!in.hasExtra("subcode")) {
			Toast.makeText(getApplicationContext(), "결제정보 (subcode)가  넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}


		mTblRecvNew.nidx = in.getIntExtra("code", 0);  // 이전화면에서의 정보를 보관
		mTblRecvNew.dealtype = in.getIntExtra("type", 0);

		// Finds the spinner position whose numeric value equals the stored type. Integer.parseInt
		// throws if an array entry is not numeric.
		for (int i = 0; i < mRecvTypeVals.length; i++) {
			int val = Integer.parseInt(mRecvTypeVals[i]);
			if (val == mTblRecvNew.dealtype) {
				mSpinType.setSelection(i);
				break;
			}
		}

		switch (mTblRecvNew.dealtype) {
			case 1:
				// The code and name are read back from the spinner after it is selected.
				// isValidate reads them the same way, so an untouched form compares equal to the
				// snapshot.
				ViewUtil.setSpinSelectByCode(mSpinCreditCards, in.getStringExtra("subcode"));
				mTblRecvNew.subcode = ViewUtil.getSpinTextCode(myapp, mSpinCreditCards);
				mTblRecvNew.submemo = ViewUtil.getSpinTextName(mSpinCreditCards);
				break;
			case 2:
				ViewUtil.setSpinSelectByCode(mSpinBankBooks, in.getStringExtra("subcode"));
				mTblRecvNew.subcode = ViewUtil.getSpinTextCode(myapp, mSpinBankBooks);
				mTblRecvNew.submemo = ViewUtil.getSpinTextName(mSpinBankBooks);
				break;
			case 0:
				mTblRecvNew.subcode = in.getStringExtra("subcode");
				mTblRecvNew.submemo = "";
				break;
		}

		mTblRecvNew.amount = in.getDoubleExtra("amt", 0);
		mTblRecvNew.dc = in.getDoubleExtra("dc", 0);

		// total is amount plus dc. For example, 45,000 plus 5,000 gives 50,000, which also becomes
		// the discount watcher's base.
		mTotRecv += mTblRecvNew.amount + mTblRecvNew.dc;
		mTblRecvNew.total = mTotRecv;

		mTblRecvNew.bigo = in.getStringExtra("bigo");

		/////////////////////////////////////////////////////////////////////////////
		//
		//  스피너나 버튼에 값들 설정하기
		//
		mEdtAmt.setText(myapp.getWonFormat(mTblRecvNew.amount));
		mEdtDc.setText(myapp.getWonFormat(mTblRecvNew.dc));
		mEdtBigo.setText(mTblRecvNew.bigo);

		// The snapshot is taken after every field is set. Any later difference found by
		// TblRecv.equals therefore counts as an edit.
		mTblRecvOld = (TblRecv)mTblRecvNew.clone();


		/////////////////////////////////////////////////////////////////////////////
		//
		//  사용권한처리 : 입금/출금 수정(2)/삭제(3)
		//
		if (mBizMode == 0) {
			if (!myapp.newAuthz.GetValue("RecvPayManageUC_BUY", 2))
				mBtnSave.setEnabled(false);
			if (!myapp.newAuthz.GetValue("RecvPayManageUC_BUY", 3))
				mBtnDel.setEnabled(false);
		} else {
			if (!myapp.newAuthz.GetValue("RecvPayManageUC_SALE", 2))
				mBtnSave.setEnabled(false);
			if (!myapp.newAuthz.GetValue("RecvPayManageUC_SALE", 3))
				mBtnDel.setEnabled(false);
		}
		return true;
	}


	/////////////////////////////////////////////////////////////////////
	//
	//  공통 이벤트 처리
	//
	public void mOnClick(View v) {
		// Delete runs only after the user confirms it in the dialog.
		switch (v.getId()) {
			case R.id.txt_date2:
				callDatePicker(mTxtDate);
				break;
			case R.id.btn_save:
				saveDb();
				break;
			case R.id.btn_del:
				new AlertDialog.Builder(RecvEditAct.this)
						.setTitle("삭제")
						.setMessage("정말 삭제하시겠습니까?")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new DelTask().execute();
							}
						})
						.setNegativeButton("아니오", null)
						.show();
				break;
		}
	}


	/////////////////////////////////////////////////////////////////////
	//
	//  입력값 검증
	//
	private boolean isValidate() {
		// 0. amount, dc, total 값 구하기
		mTblRecvNew.amount = ViewUtil.parseDouble(mEdtAmt, this, BizName + "액", myapp.getWonDecNum());
		mTblRecvNew.dc = ViewUtil.parseDouble(mEdtDc, this, "할인액", myapp.getWonDecNum());
		if (mTblRecvNew.amount == 0 && mTblRecvNew.dc == 0) {
			ViewUtil.msgBox(this,"입금액 또는 할인금액이 입력되지 않았습니다.");
			return false;
		}
		mTblRecvNew.total = mTblRecvNew.amount + mTblRecvNew.dc;

		// 1. 이체방법 구하기
		mTblRecvNew.dealtype = ViewUtil.getSpinValInt(mRecvTypeVals, mSpinType);
		mTblRecvNew.bigo = mEdtBigo.getText().toString();

		// 2. 스피너 관련 정보 설정
		switch (mTblRecvNew.dealtype) {
			case 0:
				mTblRecvNew.subcode = "";
				mTblRecvNew.submemo = "";
				break;
			case 1:
				// For an inside card payment, subcode and submemo are left for onActivityResult to
				// fill from the terminal result.
				if (mCardPaymentType == OUTSIDE_PAYMENT) {
					if (mSpinCreditCards.getCount() == 0) {
						ViewUtil.msgBox(this, "[신용카드]를 선택해주세요. " +
								"최소 1개 이상의 신용카드 등록후 카드 입금처리가 가능합니다.");
						return false;
					}

					mTblRecvNew.subcode = ViewUtil.getSpinTextCode(myapp, mSpinCreditCards);
					mTblRecvNew.submemo = ViewUtil.getSpinTextName(mSpinCreditCards);
				}
				break;
			case 2:
				if (mSpinBankBooks.getCount() == 0) {
					ViewUtil.msgBox(this,
					"[은행계좌]를 선택해주세요. " +
					"최소 1개 이상의 은행계좌 등록후 통장 입금처리가 가능합니다.");
					return false;
				}
				mTblRecvNew.subcode = ViewUtil.getSpinTextCode(myapp, mSpinBankBooks);
				mTblRecvNew.submemo = ViewUtil.getSpinTextName(mSpinBankBooks);
				break;
		}

		// 3.1 수정시 변경된 것이 없는 경우는 수정할 필요없음
		if (mSaveMode == 'E' && mTblRecvNew.equals(mTblRecvOld)) {
			ViewUtil.msgBox(this,"수정된 내용이 없습니다.");
			return false;
		}
		return true;
	}


	//////////////////////////////////////////////////////////////////
	//
	//   서버에 자료 저장하기
	//
	private void saveDb() {
		if (!isValidate()) return;

		// Only a new inside card payment goes to the terminal. Edits always save directly,
		// whatever the card type.
		if (mCardPaymentType == INSIDE_PAYMENT && mSaveMode != 'E') {
			startCardPaymentAct();
		} else {
			new SaveTask().execute();
		}
	}


	private void selectCardPaymentType() {
		// The "payment_method" preference defaults to "van". On the van path the question is asked
		// only when is_use_card_device is on; otherwise the type stays OUTSIDE_PAYMENT.
		String pg_code = mSharePref.getString("payment_method", "van");
		if (pg_code.equals("van")) {
			if(mSharePref.getBoolean("is_use_card_device", false)) {
				if(mSharePref.getBoolean("is_use_card_device_only", false)) {
					mCardPaymentType = INSIDE_PAYMENT;
					mTRowCreditCards.setVisibility(View.GONE);
				} else {
					new AlertDialog.Builder(RecvEditAct.this)
							.setTitle("카드 결제 구분")
							.setMessage("단말기로 결제하시려면 '내부'\n" +
									"직접 입력하시려면 '외부'를 선택해주세요.")
							.setPositiveButton("내부", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								// Choosing "외부" has no listener, so the OUTSIDE_PAYMENT set by the
								// spinner listener remains.
								mCardPaymentType = INSIDE_PAYMENT;
								mTRowCreditCards.setVisibility(View.GONE);
								}
							})
							.setNegativeButton("외부", null)
							.show();
				}
			}
		} else {
			// Any method other than "van" uses the pg_is_use_card_device_only flag instead.
			if(mSharePref.getBoolean("pg_is_use_card_device_only", false)) {
				mCardPaymentType = INSIDE_PAYMENT;
				mTRowCreditCards.setVisibility(View.GONE);
			} else {
				new AlertDialog.Builder(RecvEditAct.this)
						.setTitle("카드 결제 구분")
						.setMessage("단말기로 결제하시려면 '내부'\n" +
								"직접 입력하시려면 '외부'를 선택해주세요.")
						.setPositiveButton("내부", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mCardPaymentType = INSIDE_PAYMENT;
								mTRowCreditCards.setVisibility(View.GONE);
							}
						})
						.setNegativeButton("외부", null)
						.show();
			}
		}
	}


	private void startCardPaymentAct() {
		// The KSNET path returns through onActivityResult with request code 21. The amount is cut
		// to an int, so 12345.6 is sent as "12345". The balance is sent as the formatted text
		// shown on screen.
		if(m_deviceKind.equals("ksnet_btic0")) {
			Toast.makeText(this,"VAN 결제를 사용합니다.",Toast.LENGTH_SHORT).show();
			Intent in = new Intent(this, KscicCardPaymentAct.class);
			in.putExtra("dealidx", mTblRecvNew.dealidx);
			in.putExtra("process_state", 21);
			in.putExtra("payment_sum", String.valueOf((int) mTblRecvNew.amount));
			in.putExtra("payment_tax", String.valueOf(mTotTax));
			in.putExtra("payment_baln_sum", mTxtPreBaln.getText().toString());
			startActivityForResult(in, 21);
		}
		else if (m_deviceKind.contains("spp-r215")) {
			Toast.makeText(this,"VAN 결제를 사용합니다.",Toast.LENGTH_SHORT).show();
			Intent in = new Intent(this, BixolonCardPaymentAct.class);
			in.putExtra("process_state", 21);
			in.putExtra("payment_sum", String.valueOf((int) mTblRecvNew.amount));
			in.putExtra("payment_tax", String.valueOf(mTotTax));
			in.putExtra("payment_baln_sum", mTxtPreBaln.getText().toString());

			myapp.setBxBizmode(String.valueOf(mBizMode));
			myapp.setBxDealDate(mTblRecvNew.dealdate);
			myapp.setBxDeallistNo(mTblRecvNew.dealidx);
			myapp.setBxCcode(mTblRecvNew.ccode);
			myapp.setBxType(String.valueOf(mTblRecvNew.dealtype));
			myapp.setBxSubCode("");
			myapp.setBxSubMemo("");
			myapp.setBxAmount(String.valueOf(mTblRecvNew.amount));
			myapp.setBxDc(String.valueOf(mTblRecvNew.dc));
			myapp.setBxSavePoint(String.valueOf(mTblRecvNew.savepoint));
			myapp.setBxUsePoint(String.valueOf(mTblRecvNew.usepoint));
			myapp.setBxBigo(mTblRecvNew.bigo);
			startActivity(in);
			finish();
		}
		else {
			ViewUtil.msgBox(this, "카드 단말기 설정을 확인해주세요.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed terminal result leaves the record unsaved and the form open.
		if (resultCode != RESULT_OK) return;

		switch (requestCode) {
			case 21:
				mTblRecvNew.subcode = data.getStringExtra("card_company_code");
				mTblRecvNew.submemo = data.getStringExtra("card_company_name");

				if (mTblRecvNew.bigo == null) mTblRecvNew.bigo = "";
				// The approval number is put in front of the memo. Approval "123" with memo "note"
				// gives "123,note", and a null memo gives "123,".
				mTblRecvNew.bigo = data.getStringExtra("auth_number") + "," + mTblRecvNew.bigo;

				new SaveTask().execute();
				break;
			// Request code 41 is handled exactly like 21.
			case 41:
				mTblRecvNew.subcode = data.getStringExtra("card_company_code");
				mTblRecvNew.submemo = data.getStringExtra("card_company_name");

				if (mTblRecvNew.bigo == null) mTblRecvNew.bigo = "";
				mTblRecvNew.bigo = data.getStringExtra("auth_number") + "," + mTblRecvNew.bigo;

				new SaveTask().execute();
				break;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	//
	//   콤마넣어주기 (입력비교용)
	//
	private String makeStringComma(String str) {
		try {

			// Commas are stripped. The decimal part is split off only when the currency allows
			// decimals. For example, "1234567.5" becomes "1,234,567.5", and "-1234" becomes
			// "-1,234".
			str = str.replace(",", "");

			String str2 = "";
			if (myapp.getWonDecNum() > 0 && str.contains(".")) {
				str2 = str.substring(str.indexOf("."));
				str = str.substring(0, str.indexOf("."));
			}

			if (str.length() == 0)
				return "";

			DecimalFormat df = new DecimalFormat("###,###");
			str = df.format(Long.parseLong(str));

			if (myapp.getWonDecNum() > 0 && !TextUtils.isEmpty(str2)) {
				str += str2;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return str;
	}


	//////////////////////////////////////////////////////////////////
	//
	//   날짜선택창 띄우기
	//
	private void callDatePicker(TextView textview) {
		// The text must be yyyy-MM-dd. Other formats throw in substring or parseInt.
		String temp = textview.getText().toString();
		int y = Integer.parseInt(temp.substring(0, 4));
		int m = Integer.parseInt(temp.substring(5, 7)) - 1;
		int d = Integer.parseInt(temp.substring(8, 10));

		// The listener writes to mTxtDate, so it is pointed at the view that opened the picker.
		mTxtDate = textview;

		new DatePickerDialog(this, mDateSetListener, y, m, d).show();
	}


	private void startCardSignAct(Intent in) {
	}


	//////////////////////////////////////////////////////////////
	//
	//    백그라운드 Task : 전미불, 현미불 구하기 & 영수액 디폴트 설정
	//
	private class PreBalnTask extends AsyncTask<Void,Void,Boolean>
	{
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return mTblCust.refreshBaln(mBizMode);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();

			// On failure the balance fields stay empty and the amount is not prefilled.
			if (!result) return;

			mCurBlan = mTblCust.getBaln(mBizMode);
			// Previous balance is current minus today's sales plus today's receipts. For example,
			// 80,000 − 50,000 + 20,000 = 50,000.
			mTxtPreBaln.setText(myapp.getWonFormat(mCurBlan - mTotSale + mTotRecv));
			mTxtCurBaln.setText(myapp.getWonFormat(mCurBlan));

			// Setting the preference "recv_input_amt_empty" to true leaves the amount empty
			// instead of filling in the balance.
			if (!mSharePref.getBoolean("recv_input_amt_empty", false)) {
				mEdtAmt.setText(myapp.getWonFormat(mCurBlan));  // 당일 잔고만큼 설정해두기
			}
			mEdtAmt.selectAll();
		}
	}


	//////////////////////////////////////////////////////////////
	//
	//    백그라운드 Task : 삭제
	//
	private class DelTask extends AsyncTask<Void,Void,String>
	{
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The server script receives the biz mode and the record's nidx as positional
			// arguments.
			return WebUtil.getSqlFunc("sql_recv_del.php", new String[] {
					String.valueOf(mBizMode),
					String.valueOf(mTblRecvNew.nidx) } );
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result.startsWith("[ok]")) {
					Toast.makeText(RecvEditAct.this, getString(R.string.succ_del), Toast.LENGTH_SHORT).show();
					// The result code is 1, not RESULT_OK, and no record is returned to the
					// caller.
					setResult(1);
				} else {
					new AlertDialog.Builder(RecvEditAct.this)
							.setTitle("처리실패").setMessage(result)
							.setPositiveButton("확인", null)
							.show();
				}
			} finally {
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();

				// Cleanup runs only after a successful delete, and it is the step that finishes
				// the activity. After a failure the screen stays open.
				if (result.startsWith("[ok]"))
					new DelComplexNum().execute();
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	//
	//   복합결제번호 삭제
	//
	private class DelComplexNum extends AsyncTask<Void,Void,Boolean> {
		String mErrMsg;
		String mTable;

		@Override
		protected void onPreExecute() {
			mProgDiag.setMessage("복합결제 체크 진행중..");
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if (mBizMode == 0)  // 출금등록
				mTable = "payment";
			else  // 입금등록
				mTable = "receive";


			// An empty dealidx means there is no linked deal, so there is nothing to clear.
			if (mTblRecvNew.dealidx.equals("")) return true;

			// dealidx is concatenated into SQL, so only numeric values are accepted
			if (!TextUtils.isDigitsOnly(mTblRecvNew.dealidx)) return false;

			// Rows are cleared only when exactly one row has this dealidx. Any other count, or a
			// query failure, skips clearing and still counts as success.
			if (!DelComplexYn()) return true;

			if (!CompexNumDel()) return false;

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
			if (!result)
				Toast.makeText(RecvEditAct.this, "복합결제번호 삭제에 실패했습니다.", Toast.LENGTH_LONG).show();
			// The activity finishes whether or not cleanup succeeded; a failure only adds the
			// toast.
			finish();
		}

		// 복합결제인지 체크하기
		private boolean DelComplexYn() {
			// Expects the first JSON object to carry the count under "cnt".
			String sql = "select count(*) as cnt from " + mTable + " where dealidx = " + mTblRecvNew.dealidx;
			JSONArray array = WebUtil.getJSArraySQL(sql);
			int getCount = 0;
			if (array == null) return(false);
			try {
				getCount = array.getJSONObject(0).getInt("cnt");
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return getCount == 1 ? true : false;
		}

		// 복합결제번호 지우기
		private boolean CompexNumDel() {
			String sql = "update " + mTable + " set";
			sql += " complexnum = ''";
			sql += " where ";
			sql += " dealidx = " + mTblRecvNew.dealidx;
			String result = WebUtil.getSqlExec(sql);
			// The server's reply text starts with "[ok]" on success.
			if (!result.startsWith("[ok]")) return (false);
			return (true);
		}

	}

	//////////////////////////////////////////////////////////////////
	//
	//   백그라운드 작업 : 자료저장
	//
	private class SaveTask extends AsyncTask<Void,Void,String>
	{
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The order is positional for the server script. The fifth slot holds dealidx when
			// adding and nidx when editing.
			String[] id_list = {
					String.valueOf(mBizMode),
					mTblRecvNew.dealdate,
					mTblRecvNew.ccode,
					myapp.getOfcCodeStr(),
					mSaveMode == 'A' ? String.valueOf(mTblRecvNew.dealidx) : String.valueOf(mTblRecvNew.nidx),
					String.valueOf(mTblRecvNew.dealtype),
					mTblRecvNew.subcode,
					mTblRecvNew.submemo,
					String.valueOf(mTblRecvNew.amount),
					String.valueOf(mTblRecvNew.dc),
					String.valueOf(mTblRecvNew.savepoint),
					String.valueOf(mTblRecvNew.usepoint),
					myapp.getEmpCode(),
					mTblRecvNew.bigo,
					String.valueOf(mTblRecvNew.total)
			};

			// 1. 자료 DB저장
			return WebUtil.getSqlFunc(mSaveMode == 'A' ? "sql_recv_ins.php" : "sql_recv_edit.php", id_list);
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				if (result.startsWith("[ok]")) {
					if (mSaveMode == 'A') {  // 새등록 경우에만
						// A new record's id is read from the ";code=" part of the reply. A null
						// result returns early and leaves the form open, though the finally block
						// still closes the dialog.
						String code = WebUtil.parseData(result, ";code=", RecvEditAct.this);
						if (code == null) return;
						mTblRecvNew.nidx = Integer.parseInt(code);
					}

					Toast.makeText(RecvEditAct.this, getString(R.string.succ_save), Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					// putExtra needs TblRecv to be Serializable or Parcelable; the caller gets the
					// saved record, including the new nidx.
					intent.putExtra("tblrecv", mTblRecvNew);  // 변경된 정보를 넘겨줌

					setResult(RESULT_OK, intent);
					finish();
				} else {
					new AlertDialog.Builder(RecvEditAct.this)
							.setTitle("처리실패").setMessage(result)
							.setPositiveButton("확인", null)
							.show();
				}
			} finally {
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
			}
		}
	}
}
