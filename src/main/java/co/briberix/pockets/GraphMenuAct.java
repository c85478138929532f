/*
 * Collects the filters for a graph and passes them to GraphViewAct as intent extras: a grouping
 * condition from a spinner, three radio-group choices (business type, data column, aggregate), an
 * optional customer and product, and a from/to date range. Customer and product are chosen through
 * CustFindAct and ProdFindAct, which open from each field's right-hand icon or its keyboard
 * action. The chosen code is stored as the EditText's tag, and any edit clears that tag, so typed
 * text is then sent only as a name. The range lives in mFromDate and mToDate and is mirrored on
 * the two date buttons.
 */
package co.briberix.pockets;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;

public class GraphMenuAct extends AppCompatActivity {

	/**
	 * Request codes that tell onActivityResult which finder returned.
	 */
	private final int REQUEST_FIND_CUST_ACT = 0;
	private final int REQUEST_FIND_PROD_ACT = 1;
	
	private SharedPreferences mSharedPrefs;
	private MyApp mMyApp;
	
	private Spinner mSpinCondition;
	private RadioGroup mRgrpBiztype;
	private RadioGroup mRgrpData1;
	private RadioGroup mRgrpData2;
	private EditText mEtxtCust;
	private EditText mEtxtProd;
	private Button mBtnFrom;
	private Button mBtnTo;
	
	private TblCust mTblCust;
	private TblProd mTblProd;
	
	private DatePickerDialog mDateDialog;
	private String mFromDate;
	private String mToDate;
	
	/**
	 * Tell modifySlipDate which listener, and so which end of the range, receives the picked date.
	 */
	private final int DATE_FROM_CLICK = 0;
	private final int DATE_TO_CLICK = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_menu);
		// initVariables must run before initLayout, because initLayout writes mFromDate and
		// mToDate onto the buttons.
		initVariables();
		initLayout();

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// Tapping the field's right-hand icon opens the finder, and returning true consumes the
		// touch.
		mEtxtCust.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtCust) {
			@Override
			public boolean onDrawableClick() {
				startCustFindAct();
				return true;
			}
		});
		
		mEtxtProd.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtProd) {
			@Override
			public boolean onDrawableClick() {
				startProdFindAct();
				return true;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The screen closes whenever the application has no employee code, including when the user
		// comes back from another activity.
		if (this.mMyApp.getEmpCode() == null || TextUtils.isEmpty(this.mMyApp.getEmpCode())) {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is Activity.RESULT_CANCELED, so a cancelled finder leaves both fields
		// as they were.
		if (resultCode == 0) {
			return;
		}
		Bundle bundle;
		switch (requestCode) {
		case REQUEST_FIND_CUST_ACT:
			bundle = data.getExtras();
			mTblCust = (TblCust) bundle.getParcelable("tblcust");
			// setText runs first because it fires the text watcher, which clears the tag. Setting
			// the tag afterwards keeps the new code.
			mEtxtCust.setText(mTblCust.compalias);
			mEtxtCust.setTag(mTblCust.code);
			break;
			
		case REQUEST_FIND_PROD_ACT:
			bundle = data.getExtras();
			mTblProd = (TblProd) bundle.getParcelable("tblprod");
			mEtxtProd.setText(mTblProd.name);
			mEtxtProd.setTag(mTblProd.code);
			break;
		}
	}
	
	private void initVariables() {
		this.mMyApp = (MyApp)getApplication();
		
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Both ends of the range start at DateTimeUtil.getToDay(), the same text the buttons show
		// and modifySlipDate later parses.
		mToDate = mFromDate = DateTimeUtil.getToDay();
		mTblCust = null;
		mTblProd = null;
	}

	private void initLayout() {
		// Appends a suffix to the activity's existing title.
		setTitle(getTitle() + " - 그래프");
		
		mSpinCondition = (Spinner)findViewById(R.id.rgrp_condition);
		// The order of this string array sets the position sent as "condition". GraphViewAct maps
		// that position to its grouping cases and reads the same array to label the chart.
		String[] array = getResources().getStringArray(R.array.graph_condition_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mSpinCondition.setAdapter(adapter);
		
		mRgrpBiztype = (RadioGroup)findViewById(R.id.rgrp_biztype);
		mRgrpData1 = (RadioGroup)findViewById(R.id.rgrp_data_1);
		mRgrpData2 = (RadioGroup)findViewById(R.id.rgrp_data_2);
		
		mEtxtCust = (EditText)findViewById(R.id.etxt_cust);
		mEtxtCust.addTextChangedListener(etxtCustWatcher);
		mEtxtCust.setOnEditorActionListener(mEditorActionListener);
        
		mEtxtProd = (EditText)findViewById(R.id.etxt_prod);
		mEtxtProd.addTextChangedListener(etxtProdWatcher);
		mEtxtProd.setOnEditorActionListener(mEditorActionListener);
		
		mBtnFrom = (Button)findViewById(R.id.btn_from);
		mBtnFrom.setText(mFromDate);
		mBtnTo = (Button)findViewById(R.id.btn_to);
		mBtnTo.setText(mToDate);
	}
	
	// Editing the text drops the code of a previously selected customer
	private TextWatcher etxtCustWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			
		}
		
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Any text change, including a setText from code, leaves the tag null.
			if (mEtxtCust.getTag() == null) {
				return;
			}
			mEtxtCust.setTag(null);
		}
		
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	// Editing the text drops the code of a previously selected product
	private TextWatcher etxtProdWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			
		}
		
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (mEtxtProd.getTag() == null) {
				return;
			}
			mEtxtProd.setTag(null);
		}
		
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Any IME action id above 0 (anything other than EditorInfo.IME_ACTION_UNSPECIFIED)
			// opens the matching finder. Returning false lets the default action handling still
			// run.
			if (actionId > 0) {
				switch (v.getId()) {
				case R.id.etxt_cust:
					startCustFindAct();
					break;
				case R.id.etxt_prod:
					startProdFindAct();
					break;
				}
			}
			return false;
		}
	};
	
	private void startCustFindAct() {
		Intent intent = new Intent(this, CustFindAct.class);
		// bizmode is the position of the checked button within the business-type group, not its
		// view id.
		intent.putExtra("bizmode", mRgrpBiztype.indexOfChild(findViewById(mRgrpBiztype.getCheckedRadioButtonId())));
		intent.putExtra("use_barcode", mSharedPrefs.getBoolean("scaner_custfind", false));
		String searchWord = "";
		// Only free text is sent as the search word. Once a customer has been picked (tag set),
		// the finder opens with an empty search.
		if (mEtxtCust.getTag() == null) {
			searchWord = mEtxtCust.getText().toString();
		}
		intent.putExtra("input_str", searchWord);
		
		startActivityForResult(intent, REQUEST_FIND_CUST_ACT);
	}
	
	private void startProdFindAct() {
		Intent intent = new Intent(this, ProdFindAct.class);
		intent.putExtra("bizmode", mRgrpBiztype.indexOfChild(findViewById(mRgrpBiztype.getCheckedRadioButtonId())));
		// The customer code is passed only while the picked customer's text is unedited, because
		// any edit clears the tag.
		if (mTblCust != null && mEtxtCust.getTag() != null) {
			intent.putExtra("ccode", mTblCust.code);
		}
		intent.putExtra("multi_select", false);
		String searchWord = "";
		if (mEtxtProd.getTag() == null) {
			searchWord = mEtxtProd.getText().toString();
		}
		intent.putExtra("input_str", searchWord);
		intent.putExtra("find_type", 0);
		intent.putExtra("get_fulldata", true);
		intent.putExtra("showstock", mSharedPrefs.getBoolean("sale_show_stock", false));
		intent.putExtra("sthouse", mMyApp.getStoHouses());
		
		// Clearing happens after the search word has been read, so the finder still receives it. A
		// picked customer's name is kept.
		if (mSharedPrefs.getBoolean("clear_search_word", false)) {
			mEtxtProd.setText("");
			if (mEtxtCust.getTag() == null) {
				mEtxtCust.setText("");
			}
		}
		
		startActivityForResult(intent, REQUEST_FIND_PROD_ACT);
	}
	
	public void onButtonClicked(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			startGraphViewAct();
			break;
		case R.id.btn_from:
			modifySlipDate(view, DATE_FROM_CLICK);
			break;
		case R.id.btn_to:
			modifySlipDate(view, DATE_TO_CLICK);
			break;
		}
		
	}
	
	private void modifySlipDate(View view, int constClick) {
		TextView btn = (TextView)view;
		// Button text is read as yyyy-MM-dd: characters 0-4, 5-7 and 8-10 give year, month and
		// day. The month is reduced by one because DatePickerDialog months are zero-based, so a
		// month field of 03 becomes 2.
		int mYear = Integer.parseInt(btn.getText().toString().substring(0, 4));
		int mMonth = Integer.parseInt(btn.getText().toString().substring(5, 7))-1;
		int mDay = Integer.parseInt(btn.getText().toString().substring(8, 10));
		
		// Dismissing any earlier dialog keeps at most one picker on screen.
		if (mDateDialog != null) {
			mDateDialog.dismiss();
		}
		mDateDialog = new DatePickerDialog(this, (constClick == DATE_FROM_CLICK) ? setFromDate : setToDate
				, mYear, mMonth, mDay);
		mDateDialog.show();
	}
	
	private DatePickerDialog.OnDateSetListener setFromDate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// month+1 restores the one-based month. The zero-padded format matches the positions
			// modifySlipDate slices, so reopening the picker starts on the chosen day.
			mFromDate = String.format("%04d-%02d-%02d", year, month+1, dayOfMonth);
			mBtnFrom.setText(mFromDate);
		}
	};
	
	private DatePickerDialog.OnDateSetListener setToDate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			mToDate = String.format("%04d-%02d-%02d", year, month+1, dayOfMonth);
			mBtnTo.setText(mToDate);
		}
	};
	
	private void startGraphViewAct() {
		Intent intent = new Intent(this, GraphViewAct.class);
		
		intent.putExtra("condition", mSpinCondition.getSelectedItemPosition());
		intent.putExtra("biztype", mRgrpBiztype.indexOfChild(findViewById(mRgrpBiztype.getCheckedRadioButtonId())));
		intent.putExtra("data1", mRgrpData1.indexOfChild(findViewById(mRgrpData1.getCheckedRadioButtonId())));
		intent.putExtra("data2", mRgrpData2.indexOfChild(findViewById(mRgrpData2.getCheckedRadioButtonId())));
		
		String custCode = "", custName = "", prodCode = "", prodName = "";
		// Text with no tag sends only the name and leaves the code empty. Empty text leaves both
		// empty.
		if (!TextUtils.isEmpty(mEtxtCust.getText().toString())) {
			if (mEtxtCust.getTag() != null) {
				custCode = mEtxtCust.getTag().toString();
			}
			custName = mEtxtCust.getText().toString();
		}
		intent.putExtra("cust_code", custCode);
		intent.putExtra("cust_name", custName);
		
		if (!TextUtils.isEmpty(mEtxtProd.getText().toString())) {
			if (mEtxtProd.getTag() != null) {
				prodCode = mEtxtProd.getTag().toString();
			}
			prodName = mEtxtProd.getText().toString();
		}
		intent.putExtra("prod_code", prodCode);
		intent.putExtra("prod_name", prodName);
		
		// Both dates are sent as the yyyy-MM-dd strings shown on the buttons.
		intent.putExtra("from_date", mFromDate);
		intent.putExtra("to_date", mToDate);
		
		startActivity(intent);
	}
}
