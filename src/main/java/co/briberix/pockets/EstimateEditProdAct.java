/*
 * Edits one product line of an estimate against a remote database, reached through SQL strings run
 * by WebUtil: mode 'A' adds a line and mode 'E' changes or deletes one. onCreate binds the
 * widgets, then initGetIntent reads the extras. In add mode it shows a passed product
 * (DisplayProdInfo, then TaskGetPrice). In edit mode it loads the stored row (TaskSelect). The
 * quantity and price watchers recompute the totals once mIsLoaded is true. Saving runs isValidate,
 * then saveDb with an optional special-price prompt, then TaskSave, which ensures a header row,
 * writes the detail row, adjusts the header amount and reports back through setResult.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.biz.BizAmtVatTot;
import co.briberix.pockets.biz.BizPrice;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblEstimateProd;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is kept in fields shared by the UI thread and the AsyncTask background threads. The
 * tasks run one after another, each behind the progress dialog.
 */
public class EstimateEditProdAct extends AppCompatActivity {
	private ProgressDialog mProgDialog;
	private MyApp mMyApp;
	private SharedPreferences mSharedPrefs;

	private EditText mEtxtProdName; // required
	private EditText mEtxtProdNorm;
	private EditText mEtxtBoxQnt;
	private EditText mEtxtPieceQnt;
	private EditText mEtxtQnt;
	private TextView mTxtPriceName;
	private EditText mEtxtPrice;
	private EditText mEtxtTotal;
	private EditText mEtxtBigo;

	//마진용
	private EditText mEtxtSupAmt;
    private EditText mEtxtVat;

	/**
	 * Set from the "saveMode" extra. Any value other than 'A' or 'E' makes initGetIntent fail, so
	 * the activity finishes.
	 */
	private char mSaveMode = ' ';
	/**
	 * Holds the row being written. mcode and seq come from the intent, getEstiNo or TaskSave. The
	 * remaining fields are copied in from the widgets by isValidate, or from the database by
	 * TaskSelect.
	 */
	private TblEstimateProd mTableNew = new TblEstimateProd();
	/**
	 * In edit mode TaskSelect clones the loaded row into this object. isValidate uses it to detect
	 * an unchanged row, and TaskSave uses it to work out how much the header amount changes.
	 */
	private TblEstimateProd mTableOld = new TblEstimateProd();

	private TblCust mTblCust;
	private TblProd mTblProd;
	/**
	 * Stops the watchers from recomputing while the code fills widgets itself. It is set true
	 * after DisplayProdInfo in add mode, and at the end of TaskSelect.onPostExecute in edit mode.
	 */
	private boolean mIsLoaded = false;
	/**
	 * Cleared when a save starts and set only after every statement in TaskSave succeeds. It is
	 * returned to the caller as the "saveFlag" extra.
	 */
	private boolean mSaveFlag;
	private String mEstiDate;
	private int mNotUseVat; // 견적서,판매의 '부가세 미사용' 설정값 가져오기
    /**
     * Set by the price watcher when the user edits the price. Reset after the code writes a
     * fetched or loaded price. When true, saveDb asks whether to store the price as a special
     * price.
     */
    private boolean mPriceChanged;
	private boolean mIsAutoSaveMode; // 자동저장 모드
    /**
     * Stays 1 here. It is passed to ProdFindAct and BizPrice, and written as biztype in the
     * special_dc query and the special_price insert.
     */
    private int mBizMode = 1;

	// 매출단가 변동에 따라서 로직을 수행할때 필요한 변수
	private int mPriceKind;

	// 중복등록이거나, 신규추가
	private boolean mIsSameExisted = false;
	/**
	 * When a duplicate is reported, the existing line's seq and quantity go here, so TaskSave
	 * updates that line instead of inserting a new one.
	 */
	private int mSameExistedSeq = 0;
	private double mSameExistedQnt = 0;

	/**
	 * Request code used to tell ProdFindAct results apart in onActivityResult.
	 */
	private final int ACT_FIND_PROD=0;
	/**
	 * A percentage taken from the customer's product_category_dc row. calcTotal uses it only when
	 * the customer's own sale_dc is 0.
	 */
	private double mPclsdc; // 품목군 할인율
	/**
	 * Unlike the percentages, calcTotal multiplies this by the quantity, so it acts as an amount
	 * per unit.
	 */
	private double mSpecialdc; // 기간별 할인율


	/**
	 * initActivityCommon must run first because initGetIntent reads mSharedPrefs and touches the
	 * views. finish() only asks for the activity to close, so the toolbar and the listener below
	 * are still set up after a failed check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estimate_edit_prod);

		initActivityCommon();

		if (!initGetIntent()) {
			finish();
		}

		//Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// 상품명 오른쪽 아이콘 클릭시 상품검색
		mEtxtProdName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtProdName) {
			// Touching the icon on the right of the product name opens the product search, the
			// same as the find button.
			@Override
			public boolean onDrawableClick() {
				startActOnFindProd();
				return true;
			}
		});
	}

	/**
	 * Runs on every resume, including the return from ProdFindAct. The screen closes whenever the
	 * application no longer holds an employee code.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MyApp myApp = (MyApp) getApplication();
		// 로그인이 안된경우
		if (myApp.getEmpCode() == null || TextUtils.isEmpty(myApp.getEmpCode())) {
			finish();
		}
	}

	/**
	 * Only IME actions with a positive id are handled; an id of 0, as sent for a plain key event,
	 * falls through. In the product name field the action opens the search, and in the price or
	 * quantity fields it saves. Returning false leaves the default IME handling in place.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			if (actionId > 0) {
				switch (view.getId()) {
				case R.id.txt_prod_name:
					startActOnFindProd();
					break;
				case R.id.txt_price:
				case R.id.txt_boxqnt:
				case R.id.txt_piceqnt:
					saveDb();
				default:
					break;
				}
			}
			return false;
		}
	};

	/**
	 * Once a product has been chosen, its code sits in the name field's tag. Any typing after that
	 * drops the code and the standard, so isValidate refuses the row until a product is searched
	 * again.
	 */
	private TextWatcher txtProdNameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mIsLoaded == false)
				return;
			// A null tag means no product is selected yet. It also means the change came from
			// DisplayProdInfo, which clears the tag before setting the name and only sets the tag
			// afterwards.
			if (mEtxtProdName.getTag() == null)
				return;

			mEtxtProdName.setTag(null);
			mEtxtProdNorm.setText(null);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Keeps the total quantity equal to box count times pack size plus pieces, then refreshes the
	 * amounts. For example, pack 12, 2 boxes and 3 pieces give 27. The box count is parsed with no
	 * decimals.
	 */
	private TextWatcher txtQntWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mIsLoaded == false || mTblProd == null)
				return;
			double boxqnt = ViewUtil.parseDouble(mEtxtBoxQnt, 0);
			double qnt = ViewUtil.parseDouble(mEtxtPieceQnt, mMyApp.getQntDecNum());
			qnt = boxqnt * mTblProd.packqnt + qnt;
			mEtxtQnt.setText(mMyApp.getQntFormat(qnt));
			calcTotal();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Any price edit after loading marks the price as changed and recomputes the amounts. The
	 * code's own setText calls also pass through here, which is why callers reset mPriceChanged
	 * afterwards.
	 */
	private TextWatcher txtPriceWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mIsLoaded == false || mTblProd == null)
				return;
			mPriceChanged = true;
			calcTotal();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The progress dialog, app object and preferences must exist before initViews and
	 * initGetIntent use them.
	 */
	private void initActivityCommon() {
		mProgDialog = ViewUtil.getProgDialog(this);
		mMyApp = (MyApp) getApplication();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		initViews();
	}

	/**
	 * Looks up each widget and attaches the shared watchers and editor listener. Input types
	 * depend on the app's decimal settings.
	 */
	private void initViews() {

		mEtxtProdName = (EditText) findViewById(R.id.txt_prod_name);
		mEtxtProdName.addTextChangedListener(txtProdNameWatcher);
		mEtxtProdName.setOnEditorActionListener(mEditorActionListener);

		mEtxtProdNorm = (EditText) findViewById(R.id.txt_prod_norm);

		mEtxtBoxQnt = (EditText) findViewById(R.id.txt_boxqnt);
		mEtxtBoxQnt.addTextChangedListener(txtQntWatcher);
		mEtxtBoxQnt.setOnEditorActionListener(mEditorActionListener);

		mEtxtPieceQnt = (EditText) findViewById(R.id.txt_piceqnt);
		mEtxtPieceQnt.addTextChangedListener(txtQntWatcher);
		mEtxtPieceQnt.setOnEditorActionListener(mEditorActionListener);
		// Pieces accept decimals only when the quantity has decimal places, and the signed flag
		// lets a minus sign be typed.
		if (mMyApp.getQntDecNum() > 0)
			mEtxtPieceQnt
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL
							| InputType.TYPE_NUMBER_FLAG_SIGNED);

		mTxtPriceName = (TextView) findViewById(R.id.txt_price_name);
		mEtxtPrice = (EditText) findViewById(R.id.txt_price);
		mEtxtPrice.addTextChangedListener(txtPriceWatcher);
		mEtxtPrice.setOnEditorActionListener(mEditorActionListener);
		// 단가수정 권한
		if (!mMyApp.newAuthz.GetValue("(PDA)BuySalePriceModify", 0)) {
			mEtxtPrice.setEnabled(false);
		}
		// Unlike the piece field, the price field gets no signed flag.
		if (mMyApp.getPriDecNum() > 0)
			mEtxtPrice
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		mEtxtQnt = (EditText) findViewById(R.id.txt_qnt);
		mEtxtTotal = (EditText) findViewById(R.id.txt_total);
		mEtxtBigo = (EditText) findViewById(R.id.txt_bigo);

		// 마진 출력용
        mEtxtSupAmt = (EditText) findViewById(R.id.txt_sup_amt);
        mEtxtVat = (EditText) findViewById(R.id.txt_vat);

		// Focus starts on pieces; DisplayProdInfo or TaskSelect may later move it to the box
		// field.
		mEtxtPieceQnt.requestFocus();
	}

	// 기간별단가 할인율 설정
	private void setSpecialDc() {
		// Runs on TaskGetPrice's background thread. Only the first row is used, meaning the
		// special_dc row with the latest start date for this customer, product and mode. That row
		// applies only when the estimate date falls inside its range.
		String ccode = mTblCust.code;
		String pcode = mTblProd.code;
		String esti_date = mEstiDate;
		// Reset first, so an empty result, a null result or a date outside the range all leave no
		// special discount.
		mSpecialdc = 0;

		String sql = "SELECT dc, start_date, end_date FROM special_dc WHERE ccode = '" + escapeSql(ccode) + "'";
		sql += " AND pcode = '" + escapeSql(pcode) + "'";
		sql += " AND biztype = " + mBizMode;
		sql += " ORDER BY start_date desc";

		JSONArray jArr = WebUtil.getJSArraySQL(sql);
		if (jArr == null)
			return;

		try {
			// An empty array makes getJSONObject(0) throw JSONException, which is caught below
			// with mSpecialdc still 0.
			String start_date = jArr.getJSONObject(0).getString("start_date");
			String end_date = jArr.getJSONObject(0).getString("end_date");
			// 기간이 비어 있으면 제한 없음으로 처리
			if (start_date.equals("null"))
				start_date = "00010101";
			if (end_date.equals("null"))
				end_date = "99991231";
			start_date = start_date.replaceAll("-", "");
			end_date = end_date.replaceAll("-", "");
			esti_date = esti_date.replaceAll("-", "");

			// Once dashes are removed, each yyyy-MM-dd date becomes an eight-digit number, so
			// comparing the integers compares the dates.
			int nDate = Integer.parseInt(esti_date);
			if (nDate >= Integer.parseInt(start_date) && nDate <= Integer.parseInt(end_date)) {
				mSpecialdc = jArr.getJSONObject(0).getDouble("dc");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false, which closes the screen, when the date, the customer, the estimate number in
	 * edit mode, the seq in edit mode or a valid mode is missing. In add mode the estimate number
	 * may be empty, because getEstiNo creates the header on the first save.
	 */
	private boolean initGetIntent() {
		Intent it = getIntent();

		// 중복등록 관련 변수값 초기화
		mIsSameExisted = false;
		mSameExistedSeq = 0;
		mSameExistedQnt = 0;

		mIsAutoSaveMode = false; // 기본은 false 처리

		mSaveMode = it.getCharExtra("saveMode", ' ');

		mEstiDate = it.getStringExtra("estidate");
		if (mEstiDate == null) {
			Toast.makeText(getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		mTblCust = it.getExtras().getParcelable("tblcust");
		if (mTblCust == null) {
			Toast.makeText(getApplicationContext(), "거래처 정보가 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}

		String mcode = it.getStringExtra("estino");
		if (mSaveMode == 'E' && TextUtils.isEmpty(mcode)) {
			Toast.makeText(getApplicationContext(), "견적서 번호가 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}
		// Stored even when empty; getEstiNo treats an empty mcode as no header row yet.
		mTableNew.mcode = mcode;

		mNotUseVat = it.getIntExtra("not_use_vat", 0); // 부가세 미사용 설정값 가져오기

		switch (mSaveMode) {
		case 'A':
			setTitle("견적서 - 등록");

			// 자동저장 모드선택
			mIsAutoSaveMode = it.getBooleanExtra("is_autosave", false);
			if (!mIsAutoSaveMode)
				mIsAutoSaveMode = mSharedPrefs.getBoolean("sale_autosave", false);

			mTblProd = it.getExtras().getParcelable("tblprod");
			if (mTblProd != null) {
				// A product passed by the caller is fixed, so the name field is disabled. This is
				// also the one path that fills the total quantity directly, because mIsLoaded is
				// still false and the watchers skip.
				ViewUtil.setEnabled(mEtxtProdName, false);
				int barcodetype = it.getIntExtra("barcodetype", 0);
				DisplayProdInfo(barcodetype, true);

				// 중복등록처리
				mIsSameExisted = it.getBooleanExtra("is_same_existed", false);
				if (mIsSameExisted) {
					mSameExistedSeq = it.getIntExtra("existed_seq", 0);
					mSameExistedQnt = it.getDoubleExtra("existed_qnt", 0);
					// A duplicate line keeps the price fetched for it, because TaskSave adds to
					// the existing amounts rather than replacing them.
					ViewUtil.setEnabled(mEtxtPrice, false); // 중복등록시에는 단가 입력 막기
				}
			}
			// Set after DisplayProdInfo, so from here on the price returned by TaskGetPrice fires
			// the price watcher and calcTotal.
			mIsLoaded = true;
			break;

		case 'E':
			setTitle("견적서 - 수정");

			((Button) findViewById(R.id.btn_del)).setVisibility(View.VISIBLE); // 삭제버튼보이기

			int seq = it.getIntExtra("seq", -1);
			if (seq == -1) {
				Toast.makeText(getApplicationContext(),
						"견적서 순번이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
				return false;
			}

			mTableNew.seq = seq;
			// The widgets are filled later in TaskSelect.onPostExecute. Until then mIsLoaded stays
			// false.
			new TaskSelect().execute();
			break;

		default:
			Toast.makeText(this, "호출 구분값 오류입니다.", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * A cancelled search leaves the current product untouched. A picked product is shown with
	 * is_iqnty false, because mIsLoaded is already true and the quantity watchers fill the total
	 * instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case ACT_FIND_PROD:
			mTblProd = data.getExtras().getParcelable("tblprod");
			int barcodetype = data.getIntExtra("barcodetype", 0);
			DisplayProdInfo(barcodetype, false);
			break;

		}
	}

	/**
	 * Chooses the default box and piece counts from preferences, the pack size and the barcode
	 * type, and shows a zero as an empty field. For example, pack 12, barcode type 0 and no
	 * preferences end with 1 box and 0 pieces, a total of 12, and focus on the box field.
	 */
	private void DisplayProdInfo(int barcodetype, Boolean is_iqnty) {
		// The tag is cleared before setText so the name watcher ignores the change, then set to
		// the new code.
		mEtxtProdName.setTag(null);
		mEtxtProdName.setText(mTblProd.name);
		mEtxtProdName.setTag(mTblProd.code);
		mEtxtProdNorm.setText(mTblProd.norm);

	    mEtxtSupAmt.setText(String.valueOf(mTblProd.amount));

		boolean is_boxfocus = false;
		boolean m_qnt_empty = mSharedPrefs.getBoolean("sale_qnt_empty", false);
		double boxqnt = 1;
		double pieceqnt = 1;
		// With "sale_qnt_empty" set, the piece count starts empty instead of 1.
		if (m_qnt_empty)
			pieceqnt = 0;

		boolean m_multiprod_input = mSharedPrefs.getBoolean(
				"sale_multiprod_input", false);
		// With "sale_multiprod_input" set, the piece count starts from the product's amount field.
		if (m_multiprod_input) {
			pieceqnt = mTblProd.amount;
		}

		if (mTblProd.packqnt >= 1) {
			// Barcode type 1 means one piece and no box. Type 2 means one box (boxqnt keeps its
			// starting 1) and no pieces.
			if (barcodetype == 1) { // 낱개 바코드
				pieceqnt = 1;
				boxqnt = 0;
			} else if (barcodetype == 2) { // 박스 바코드
				pieceqnt = 0;
				is_boxfocus = true;
			} else if (mSharedPrefs.getBoolean("sale_pice_focus", false)) {
				boxqnt = 0;
			} else {
				boxqnt = pieceqnt;
				pieceqnt = 0;
				is_boxfocus = true;
			}
		} else {
			// A pack size below 1 means boxes do not apply, so the box field is disabled and
			// counts as 0.
			ViewUtil.setEnabled(mEtxtBoxQnt, false);
			boxqnt = 0;
		}
		if (boxqnt == 0)
			mEtxtBoxQnt.setText("");
		else
			mEtxtBoxQnt.setText(mMyApp.getDecFormat(boxqnt));

		if (pieceqnt == 0)
			mEtxtPieceQnt.setText("");
		else
			mEtxtPieceQnt.setText(mMyApp.getQntFormat(pieceqnt));

		if (is_iqnty) {
			double qnt = boxqnt * mTblProd.packqnt + pieceqnt;
			mEtxtQnt.setText(mMyApp.getQntFormat(qnt));
		}

		if (is_boxfocus) {
			mEtxtBoxQnt.selectAll();
			mEtxtBoxQnt.requestFocus();
		} else {
			mEtxtPieceQnt.selectAll();
			mEtxtPieceQnt.requestFocus();
		}

		// The price lookup runs after the quantities are shown; its result triggers calcTotal
		// through the price watcher.
		exeTaskGetPrice();
	}

	/**
	 * Click handler for the find, save and delete buttons. Delete asks for confirmation before
	 * TaskDel runs.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_find_prod:
			startActOnFindProd();
			break;

		case R.id.btn_save:
			saveDb();
			break;

		case R.id.btn_del:
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("삭제");
			ad.setMessage("정말 삭제하시겠습니까?");
			ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new TaskDel().execute();
				}
			});
			ad.setNegativeButton("아니오", null);
			ad.show();
			break;
		}
	}

	private void startActOnFindProd() {
		Intent it = new Intent(this, ProdFindAct.class);
		// Typed text is passed as the search seed only while no product is selected.
		if (mEtxtProdName.getTag() == null)
			it.putExtra("input_str", mEtxtProdName.getText().toString());
		it.putExtra("get_fulldata", true);
		it.putExtra("bizmode", mBizMode); // 입출고 구분
		it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(it, ACT_FIND_PROD);
	}

	/**
	 * 수량, 단가 변경에 따른 세액,합계 자동 계산
	 */
	private void calcTotal() {
		// The gross amount is quantity times unit price. For example, 10 at 1000 gives 10000. A
		// customer sale_dc of 5 then removes 500, leaving 9500.
		double qnt = ViewUtil.parseDouble(mEtxtQnt, mMyApp.getQntDecNum());
		double price = ViewUtil.parseDouble(mEtxtPrice, mMyApp.getPriDecNum());
		double nTotal = qnt * price;
		double dc = 0;
		// A special discount found by setSpecialDc takes priority over the percentages. With 50
		// per unit and a quantity of 10, the discount is 500.
		if (mSpecialdc == 0) {
			if (mPriceKind == 1) {
				// 설정에 따라 거래처 할인율 또는 품목군 할인율을 적용한다.
				boolean specialPrice = mSharedPrefs.getBoolean("sale_specialprice_custdc", false);
				if (specialPrice) {
					// The customer's rate comes first and the category rate is used only when the
					// customer's is 0. Each result goes through MathUtil.roundDouble with 0.
					if (mTblCust.sale_dc != 0) {
						dc = MathUtil.roundDouble((nTotal * mTblCust.sale_dc) / 100, 0);
					} else if (mPclsdc != 0) {
						dc = MathUtil.roundDouble((nTotal * mPclsdc) / 100, 0);
					}
				}
			}
			// 거래처 할인율 또는 품목군 할인율을 적용한다.
			else {
				if (mTblCust.sale_dc != 0) {
					dc = MathUtil.roundDouble((nTotal * mTblCust.sale_dc) / 100, 0);
				} else if (mPclsdc != 0) {
					dc = MathUtil.roundDouble((nTotal * mPclsdc) / 100, 0);
				}
			}
		} else {
			dc = qnt * mSpecialdc;
		}

		nTotal -= dc;
		//마진 출력용
		double nSupAmt = price;
		double nVat = 0;
		
		if (nTotal != 0) {
			nSupAmt = nTotal;
		}

		// BizAmtVatTot splits the net total into supply, tax and total from the customer's and
		// product's tax modes. It is used when mNotUseVat is 0 or the product's taxmode is 0 or 2.
		// Any other product tax mode follows the mNotUseVat setting.
		if (mNotUseVat == 0 || mTblProd.taxmode == 0 || mTblProd.taxmode == 2) {
			// 과세 처리일때는 합계 + 세액 나누기
			BizAmtVatTot biz = new BizAmtVatTot(nTotal, mTblCust.taxmode, mTblProd.taxmode);
			nSupAmt = biz.getAmt();
			nVat = biz.getTax();
			nTotal = biz.getTot();
		} else {
			// 과세인경우는 단가가 부가세를 포함함 처리
			if (mNotUseVat == 1) { //합계금액에서 부가세만 계산하기

				// For example, 11000 divided by 1.1 gives 10000, leaving 1000 as tax and a total
				// of 11000.
				double nAmt = MathUtil.roundDouble(nSupAmt / 1.1, 1);
				nVat = nSupAmt - nAmt;
				nTotal = nAmt + nVat;
				nSupAmt = nAmt;

			} else if (mNotUseVat == 2) { //부가세 따로 계산 : 합계금액 + 부가세 : 부가세는 따로 계산하기

				// For example, a supply of 10000 gives a tax of 1000 and a total of 11000.
				nVat = MathUtil.roundDouble(nSupAmt * 0.1, 1);
				nTotal = nSupAmt + nVat;


			} else if (mNotUseVat == 3) { //부가세 미사용

				nVat = 0;

			} else {

				// Any other mNotUseVat value shows no supply or tax but keeps the net total.
				nSupAmt = 0;
				nVat = 0;

			}
		}

		//마진 출력용
		mEtxtSupAmt.setText(mMyApp.getWonFormat(nSupAmt));
		mEtxtVat.setText(mMyApp.getWonFormat(nVat));
		mEtxtTotal.setText(mMyApp.getWonFormat(nTotal));
	}

	private void setPclsDc() {
		// Runs on TaskGetPrice's background thread. A positive product class is looked up
		// directly. Otherwise the category code is read from product_m for the product code.
		String ccode = mTblCust.code;
		String pcode = mTblProd.code;
		int pCls = 0;
		if(mTblProd.pclass != null)
			pCls = Integer.parseInt(mTblProd.pclass);
		mPclsdc = 0;
		if (pCls > 0)
			mPclsdc = WebUtil.getSqlResultDouble("SELECT dc FROM product_category_dc WHERE ccode = '" + escapeSql(ccode) + "' AND prod_cate_code = " + pCls);
		else
			mPclsdc = WebUtil.getSqlResultDouble("SELECT dc from product_category_dc WHERE ccode = '" + escapeSql(ccode) + "' AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = '" + escapeSql(pcode) + "')");
	}

	// 판매가 가져오기
	private void exeTaskGetPrice() {
		// Nothing is fetched without a product, or for product code "1". In those cases the price
		// field and both discount rates keep their current values.
		if (mTblProd == null)
			return;
		if (mTblProd.code.equals("1"))
			return;

		new TaskGetPrice().execute();
	}

	/**
	 * Performs the price and discount lookups in the background and returns the price and its name
	 * for the UI thread to show.
	 */
	private class TaskGetPrice extends AsyncTask<Void, Void, Boolean> {
		double m_price;
		String m_pricename;

		@Override
		protected void onPreExecute() {
			mProgDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... zzz) {

			// getPriceName and getPriceKind are read right after getCustPrice, so they belong to
			// this lookup.
			m_price = BizPrice.getCustPrice(mTblProd.code, mTblCust.code,
					mBizMode, mMyApp.getOfcCode(), mEstiDate,
					mTblCust.salePriceNo, mTblProd.buyprice,
					mTblProd.saleprice, mTblProd.baseprice);
			m_pricename = "(" + BizPrice.getPriceName() + ")";
			mPriceKind = BizPrice.getPriceKind();
			// Both discount rates are refreshed here, before onPostExecute sets the price and
			// calcTotal reads them.
			setPclsDc();
			setSpecialDc();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDialog != null && mProgDialog.isShowing())
				mProgDialog.dismiss();

			if (!result) {
				Toast.makeText(EstimateEditProdAct.this,
						"단가 가져오기에 실패하였습니다.", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				// Setting the text fires the price watcher, which runs calcTotal and marks the
				// price as changed. The flag is cleared on the next line so a fetched price is not
				// taken for a user edit.
				mEtxtPrice.setText(mMyApp.getPriFormat(m_price));
				mPriceChanged = false;

				if (m_pricename != null) {
					// 단가명 표시
					mTxtPriceName.setVisibility(View.VISIBLE);
					mTxtPriceName.setText(m_pricename);
				}

				// 여기서 자동저장 처리
				if (mIsAutoSaveMode) {
					// Auto-save goes through the same validation and special-price check as a
					// manual save.
					saveDb();
				}
			}

		}
	}

	private void saveDb() {
		// Validation also copies the widget values into mTableNew, which TaskSave then writes.
		if (!isValidate())
			return;
		// 입력한 단가가 변경된 경우 특별단가로 지정할지 묻도록!
		if (mPriceChanged && mMyApp.getSvrOptions("특별단가사용", "1").equals("1")) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("특별단가");
			ad.setMessage("입력한 단가를 특별단가로 지정하시겠습니까?");
			ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new TaskSave().execute("SP");
				}
			});
			ad.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new TaskSave().execute("");
				}
			});
			ad.show();
		} else {
			new TaskSave().execute("");
		}
	}

	private boolean isValidate() {
		// Required fields come first. Then comes the product code held in the name tag, which
		// exists only after a product was chosen through the search.
		if (ViewUtil.isEditEmpty("상품명", mEtxtProdName.getText(), this) == true)
			return false;
		if (ViewUtil.isEditEmpty("수량", mEtxtQnt.getText(), this) == true)
			return false;
		if (ViewUtil.isEditEmpty("단가", mEtxtPrice.getText(), this) == true)
			return false;

		if (mEtxtProdName.getTag() == null) {
			ViewUtil.msgBox(this, "상품코드를 알 수 없습니다."
					+ "\n" + "상품명 입력 후 [검색]을 클릭해야 합니다.");
			return false;
		}

		// 수량 계산 체크
		double boxqnt = ViewUtil.parseDouble(mEtxtBoxQnt, this, "수량(박스)", 0);
		double pieceqnt = ViewUtil.parseDouble(mEtxtPieceQnt, this, "수량(낱개)",
				mMyApp.getQntDecNum());
		double qnt = ViewUtil
				.parseDouble(mEtxtQnt, this, "수량", mMyApp.getQntDecNum());

		double supamt = ViewUtil.parseDouble(mEtxtSupAmt, this, "공급가액",
				mMyApp.getQntDecNum());
		double vat = ViewUtil.parseDouble(mEtxtVat, this, "세금", mMyApp.getQntDecNum());

		// Both sides are compared after formatting, so differences smaller than the quantity's
		// decimal places do not count. For example, pack 12, 2 boxes and 3 pieces require the
		// total field to read 27.
		if (!mMyApp.getQntFormat(qnt).equals(mMyApp.getQntFormat(boxqnt * mTblProd.packqnt + pieceqnt))) {
			ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
			return false;
		}

		// The code comes from the tag, not the typed name, so the saved row matches the selected
		// product.
		mTableNew.pcode = mEtxtProdName.getTag().toString();
		mTableNew.pname = mEtxtProdName.getText().toString();
		mTableNew.pnorm = mEtxtProdNorm.getText().toString();
		mTableNew.unit = mTblProd.unit;
		mTableNew.price = ViewUtil.parseDouble(mEtxtPrice, this, "단가",mMyApp.getPriDecNum());
		mTableNew.qnt = qnt;
		mTableNew.total = ViewUtil.parseDouble(mEtxtTotal, this, "합계", mMyApp.getPriDecNum());

		mTableNew.amount = supamt;
		mTableNew.vat  = vat;
		mTableNew.bigo = mEtxtBigo.getText().toString();

		// In edit mode, a row equal to the loaded one (by TblEstimateProd.equals) is not saved.
		if (mSaveMode == 'E') {
			if (mTableNew.equals(mTableOld)) {
				ViewUtil.msgBox(this, "수정된 내용이 없습니다.");
				return false;
			}
		}

		return true;
	}

	// SQL 문자열 값 안의 작은따옴표 처리
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// 저장시 견적서 번호 가져오기
	private boolean getEstiNo() {
		// A known estimate number is reused. Otherwise a header row is inserted first, so the
		// detail row has a number to refer to.
		if (!TextUtils.isEmpty(mTableNew.mcode))
			return true;

		// Runs on TaskSave's background thread. For that reason the error toast below is posted
		// with runOnUiThread.
		try {
			JSONObject jObj = null;

			jObj = WebUtil
					.getJSObjectSQL("SELECT MAX(a.midx) maxno " + " FROM estimate_m a"
							+ " WHERE a.estidate = '" + escapeSql(mEstiDate) + "'");
			if (jObj == null || jObj.isNull("maxno")) {
				String sNo = mEstiDate.replaceAll("-", "");
				mTableNew.mcode = sNo.substring(2, 8) + "0001" + mMyApp.getEmpCode();
			} else {
				jObj.getString("maxno");
			}



			// The header starts with zero amount and flags. TaskSave adds this line's total to
			// amount afterwards.
			String sql = "INSERT INTO estimate_m "
					+ " (ocode, ccode, estidate, deliverydate, amount, vattype, deal_state, gcode,data_created,data_creator,data_updated,data_updater)"
					+ " VALUES (" + "  " + mMyApp.getOfcCode() + "";
			sql += " , '" + escapeSql(mTblCust.code) + "'";
			sql += " , '" + escapeSql(mEstiDate) + "'";
			sql += " , '" + escapeSql(mEstiDate) + "'";
			sql += " , 0 "; // --amount
			sql += " , 0 "; // --vattype
			sql += " , 0 "; // --deal_state
			sql += " , 0 "; // --gcode
			sql += " , now()";   // --data_created
			sql += ", " + mMyApp.getEmpCode(); // --data_creator
			sql += ", now()";	// --data_updated
			sql += ", " + mMyApp.getEmpCode(); // --data_updater
			sql += ");";

			// Any response that does not begin with "[ok]" counts as failure and stops the save.
			if (!WebUtil.getSqlExec(sql).startsWith("[ok]"))
				return false;

			// 입력한 견적서 번호 가져오기
			jObj = WebUtil.getJSObjectSQL("SELECT MAX(a.midx) maxno"
					+ " FROM estimate_m a" + " WHERE a.estidate = '"
					+ escapeSql(mEstiDate) + "'");
			if (jObj == null)
				return false;
			// The largest midx on the estimate date is taken as the new header's number and kept
			// in mcode for the detail row and later saves.
			mTableNew.mcode = jObj.getString("maxno");
		} catch (JSONException e) {
			e.printStackTrace();
			final String msg = e.getMessage();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							"통신오류!\n" + msg, Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}

		return true;
	}

	private class TaskSave extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// The flag is cleared before the background work, so a failed save reports false.
			mSaveFlag = false;
			mProgDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			// The header must exist before the detail insert or update can refer to its midx.
			if (!getEstiNo())
				return false;

			// 상품 중복등록 처리
			if (mSaveMode == 'A' && mIsSameExisted == true) {
				// A duplicate targets the existing line and adds its earlier quantity. For
				// example, 5 already stored plus 3 entered writes 8.
				mTableNew.seq = mSameExistedSeq;
				mTableNew.qnt += mSameExistedQnt;
			}

			if (mSaveMode == 'A' && mIsSameExisted == false) {
				int nSeq = 0;
				// A new line takes the next seq after the current maximum for this header, or 1
				// when none is found.
				nSeq = WebUtil
						.getSqlResultInt("SELECT MAX(seq)"
								+ " FROM estimate_d"
								+ " WHERE midx = '" + escapeSql(mTableNew.mcode) + "'");
				mTableNew.seq = (nSeq > 0) ? nSeq + 1 : 1;

				String sql = "INSERT INTO estimate_d "
						+ " (midx, seq, pcode, pname, pnorm, unit, qty, price, sup_amt, vat,tot_amt, tax_type , remarks, data_created, data_creator, data_updated, data_updater)"
						+ " VALUES (";
				sql += " '" + escapeSql(mTableNew.mcode) + "'";
				sql += " , " + mTableNew.seq;
				sql += " , '" + escapeSql(mTableNew.pcode) + "'";
				sql += " , '" + escapeSql(mTableNew.pname) + "'";
				sql += " , '" + escapeSql(mTableNew.pnorm) + "'";
				sql += " , '" + escapeSql(mTableNew.unit) + "'";
				sql += " , "
						+ mMyApp.getQntFormat(mTableNew.qnt).replaceAll(",",
								"");
				sql += " , "
						+ mMyApp.getPriFormat(mTableNew.price).replaceAll(",",
								"");
				// 마진 출력용
				sql += " , "
						+ mMyApp.getWonFormat(mTableNew.amount).replaceAll(
                    ",", "");
				sql += " , "
						+ mMyApp.getWonFormat(mTableNew.vat).replaceAll(",",
								"");
				sql += " , "
						+ mMyApp.getWonFormat(mTableNew.total).replaceAll(",",
								"");
				sql += " , " + mTblProd.taxmode;
				sql += " , '" + escapeSql(mTableNew.bigo) + "'";
				sql += " , now()";
				sql += " , " + mMyApp.getEmpCode();
				sql += " , now()";
				sql += " , " + mMyApp.getEmpCode();
				sql += ")";

				if (!WebUtil.getSqlExec(sql).startsWith("[ok]"))
					return false;
			} else {
				// Edit mode and duplicates both update the line identified by midx and seq.
				String sql = "UPDATE estimate_d SET "
						+ " pcode = '" + escapeSql(mTableNew.pcode) + "'";
				sql += " , pname = '" + escapeSql(mTableNew.pname) + "'";
				sql += " , pnorm = '" + escapeSql(mTableNew.pnorm) + "'";
				sql += " , unit = '" + escapeSql(mTableNew.unit) + "'";
				sql += " , remarks = '" + escapeSql(mTableNew.bigo) + "'";

				sql += " , qty = "
						+ mMyApp.getQntFormat(mTableNew.qnt).replaceAll(",",
								"");
				// 중복등록시에는 금액을 누적
				if (mSaveMode == 'A' && mIsSameExisted == true) {
					sql += " , price = " + mMyApp.getPriFormat(mTableNew.price).replaceAll(",","");
					sql += " , sup_amt = sup_amt + " + mMyApp.getWonFormat(mTableNew.amount).replaceAll(",", "");
					sql += " , vat = vat + " + mMyApp.getWonFormat(mTableNew.vat).replaceAll(",","");
					sql += " , tot_amt = tot_amt + " + mMyApp.getWonFormat(mTableNew.total).replaceAll(",", "");
				} else {
					sql += " , price = " + mMyApp.getPriFormat(mTableNew.price).replaceAll(",", "");
					sql += " , sup_amt = "  + mMyApp.getWonFormat(mTableNew.amount).replaceAll(",", "");
					sql += " , vat = " + mMyApp.getWonFormat(mTableNew.vat).replaceAll(",","");
					sql += " , tot_amt = "  + mMyApp.getWonFormat(mTableNew.total).replaceAll(",", "");
				}
				sql += " WHERE midx = '" + escapeSql(mTableNew.mcode) + "'";
				sql += " AND seq = " + mTableNew.seq;

				if (!WebUtil.getSqlExec(sql).startsWith("[ok]"))
					return false;
			}

			// A new line adds its full total to the header. Otherwise the difference from
			// mTableOld is added; for example, an old 9500 and a new 11000 add 1500. For
			// duplicates, mTableOld is the object created with the activity, because TaskSelect
			// does not run in add mode.
			double total = mSaveMode == 'A' && mIsSameExisted == false ? mTableNew.total
					: mTableNew.total - mTableOld.total;
			String sql = "UPDATE estimate_m SET "
					+ " vattype = " + mNotUseVat  + " , ";
			sql += " amount = amount + (" + mMyApp.getPriFormat(total).replaceAll(",", "") + ")";
			sql += " WHERE midx = '" + escapeSql(mTableNew.mcode) + "'";

			if (!WebUtil.getSqlExec(sql).startsWith("[ok]"))
				return false;


			// 매출단가 수정에 따른 특별판매단가 적용
			if (arg[0].equals("SP")) {
				// The entered price is stored as a special price for this customer and product,
				// starting on the estimate date.
				String sql1 = "INSERT INTO special_price ";
				sql1 += "(pcode,ccode,biztype,price,start_date,data_created, data_creator, data_updated, data_updater)";
				sql1 += "VALUES (";
				sql1 += "'" + escapeSql(mTableNew.pcode) + "',";
				sql1 += "'" + escapeSql(mTblCust.code) + "',";
				sql1 += "'" + mBizMode + "',";
				sql1 += "'" + mMyApp.getPriFormat(mTableNew.price).replaceAll(",", "") + "',";
				sql1 += "'" + escapeSql(mEstiDate) + "',";
				sql1 += " now() ,";
				sql1 += "'" + mMyApp.getEmpCode() + "', ";
				sql1 += " now() ,";
				sql1 += "'" + mMyApp.getEmpCode() + "' )";

				if (!WebUtil.getSqlExec(sql1).startsWith("[ok]"))
					return false;
			}
			mSaveFlag = true;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDialog != null && mProgDialog.isShowing())
				mProgDialog.dismiss();

			if (result == false) {
				new AlertDialog.Builder(EstimateEditProdAct.this)
						.setTitle("실패")
						.setMessage("견적서 상품 저장에 실패하였습니다.")
						.setPositiveButton("확인", null).show();
			} else {
				// Auto-save closes the screen without the success toast.
				if (!mIsAutoSaveMode) {
					Toast.makeText(EstimateEditProdAct.this.getApplicationContext(), getString(R.string.succ_save), Toast.LENGTH_SHORT).show();
				}
				// The caller receives the saved row, the duplicate flag and the product's barcode
				// and code2.
				Intent it = new Intent();
				it.putExtra("tblesti", mTableNew);
				it.putExtra("is_same_existed", mIsSameExisted);
				it.putExtra("barcode", mTblProd.bcode);
				it.putExtra("code2", mTblProd.code2);
				it.putExtra("saveFlag", mSaveFlag);

				setResult(RESULT_OK, it);
				finish();
			}
		}

	}

	/**
	 * Loads the line to edit together with product data from product_m and the office's product_d
	 * row. Because the joins are inner, a missing product or office row gives no result.
	 */
	private class TaskSelect extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... zzz) {
			JSONObject jObj = null;
			String sql = null;

			try {
				sql = "SELECT a.pcode, a.pname, a.pnorm, a.unit,  a.qty, a.price, a.sup_amt, a.vat, a.tot_amt, a.remarks, "
						+ " b.code2, b.pce_bcode1, b.tax_yn, b.packqty, c.buyprice, c.saleprice, c.baseprice"
						+ " FROM estimate_d a ";
				sql += " INNER JOIN product_m b on a.pcode = b.code ";
				sql += " INNER JOIN product_d c on (b.code = c.pcode AND c.ocode = '"
						+ mMyApp.getOfcCode() + "') ";
				sql += " WHERE a.midx = '" + escapeSql(mTableNew.mcode) + "'";
				sql += " AND a.seq = " + mTableNew.seq;

				jObj = WebUtil.getJSObjectSQL(sql);
				if (jObj == null)
					return false;

				mTableNew.pcode = jObj.getString("pcode");
				mTableNew.pname = jObj.getString("pname");
				mTableNew.pnorm = jObj.getString("pnorm");
				mTableNew.unit = jObj.getString("unit");
				mTableNew.price = jObj.getDouble("price");
				mTableNew.qnt = jObj.getDouble("qty");
				mTableNew.total = jObj.getDouble("tot_amt");
				mTableNew.amount = jObj.getDouble("sup_amt");
				mTableNew.vat = jObj.getDouble("vat");
				mTableNew.code2 = jObj.getString("code2");
				mTableNew.bigo = jObj.getString("remarks");
				// The clone is taken before any widget changes, so it reflects the stored row.
				mTableOld = (TblEstimateProd) mTableNew.clone();

				// A product record is built from the joined columns, so the quantity watchers and
				// calcTotal have a pack size and a tax mode. The discount fields stay as they are,
				// because no price lookup runs here.
				mTblProd = new TblProd();
				mTblProd.code = jObj.getString("pcode");
				mTblProd.code2 = jObj.getString("code2");
				mTblProd.bcode = jObj.getString("pce_bcode1");
				mTblProd.name = jObj.getString("pname");
				mTblProd.norm = jObj.getString("pnorm");
				mTblProd.taxmode = jObj.getInt("tax_yn");
				mTblProd.packqnt = jObj.getDouble("packqty");
				mTblProd.buyprice = jObj.getDouble("buyprice");
				mTblProd.saleprice = jObj.getDouble("saleprice");
				mTblProd.baseprice = jObj.getDouble("baseprice");
				mTblProd.unit = jObj.getString("unit");
			} catch (JSONException e) {
				e.printStackTrace();
				final String msg = e.getMessage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"통신오류!\n" + msg, Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDialog != null && mProgDialog.isShowing())
				mProgDialog.dismiss();

			if (result == false) {
				Toast.makeText(getApplicationContext(),
						"견적서 상품을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
				finish();
			} else {
				// These setText calls run while mIsLoaded is false, so the watchers skip them. The
				// stored amounts are shown as saved, not recomputed.
				mEtxtProdName.setText(mTableNew.pname);
				mEtxtProdName.setTag(mTableNew.pcode);
				mEtxtProdNorm.setText(mTableNew.pnorm);

				mEtxtPrice.setText(mMyApp.getPriFormat(mTableNew.price));
				mPriceChanged = false; // 가격은 변경되지 않은걸로

				double boxqnt = 0;
				if (mTblProd.packqnt >= 1) {
					// Both operands are cast to int before dividing, while the remainder uses
					// doubles. For example, 27.5 with pack 12 gives 2 boxes and 3.5 pieces.
					boxqnt = (int) mTableNew.qnt / (int) mTblProd.packqnt;
					double pieceqnt = mTableNew.qnt % mTblProd.packqnt;

					mEtxtBoxQnt.setText(mMyApp.getDecFormat(boxqnt));
					mEtxtPieceQnt.setText(mMyApp.getQntFormat(pieceqnt));
				} else {
					double pieceqnt = mTableNew.qnt;
					ViewUtil.setEnabled(mEtxtBoxQnt, false);
					mEtxtBoxQnt.setText("");
					mEtxtPieceQnt.setText(mMyApp.getQntFormat(pieceqnt));
				}
				mEtxtQnt.setText(mMyApp.getQntFormat(mTableNew.qnt));

				// Focus goes to whichever field holds the main quantity.
				if(boxqnt != 0) {
					mEtxtBoxQnt.selectAll();
					mEtxtBoxQnt.requestFocus();
				} else {
					mEtxtPieceQnt.selectAll();
					mEtxtPieceQnt.requestFocus();					
				}

				// 공급가액, 세액, 합계 표시
				mEtxtSupAmt.setText(mMyApp.getWonFormat(mTableNew.amount));
				mEtxtVat.setText(mMyApp.getWonFormat(mTableNew.vat));
				mEtxtTotal.setText(mMyApp.getWonFormat(mTableNew.total));

				// Set last, so only changes made by the user from here on trigger recalculation.
				mIsLoaded = true;
			}
		}
	}

	private class TaskDel extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... zzz) {
			// Deletes the line. The header row is then removed if no lines remain; otherwise its
			// amount is reduced by this line's loaded total.
			String sql = "DELETE FROM estimate_d "
					+ " WHERE midx = '" + escapeSql(mTableNew.mcode) + "'";
			sql += " AND seq = " + mTableNew.seq;

			if (!WebUtil.getSqlExec(sql).startsWith("[ok]"))
				return false;

			// Counts the lines still on this header to decide between deleting it and subtracting
			// from its amount.
			sql = "SELECT COUNT(*) "
					+ " FROM estimate_d a" + " WHERE a.midx = '"
					+ escapeSql(mTableNew.mcode) + "'";
			double cnt = WebUtil.getSqlResultInt(sql);

			if (cnt == 0) {
				sql = "DELETE FROM estimate_m "
						+ " WHERE midx = '" + escapeSql(mTableNew.mcode) + "'";
				if (!WebUtil.getSqlExec(sql).startsWith("[ok]"))
					return false;
			} else {
				// 삭제상품 금액만큼 빼주기
				sql = "UPDATE estimate_m SET "
						+ " amount = amount - (" + mTableNew.total + ")";
				sql += " WHERE midx = '" + escapeSql(mTableNew.mcode) + "'";

				if (!WebUtil.getSqlExec(sql).startsWith("[ok]"))
					return false;
			}


			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDialog != null && mProgDialog.isShowing())
				mProgDialog.dismiss();

			if (result == false) {
				new AlertDialog.Builder(EstimateEditProdAct.this)
						.setTitle("처리실패")
						.setMessage("견적서 상품 삭제에 실패하였습니다.")
						.setPositiveButton("확인", null).show();
			} else {
				Toast.makeText(EstimateEditProdAct.this.getApplicationContext(), getString(R.string.succ_del), Toast.LENGTH_SHORT).show();

				mSaveFlag = true;
				Intent it = new Intent();
				it.putExtra("saveFlag", mSaveFlag);
				// RESULT_FIRST_USER lets the caller tell a delete apart from a save, which returns
				// RESULT_OK.
				setResult(RESULT_FIRST_USER, it);
				finish();
			}
		}

	}
}
