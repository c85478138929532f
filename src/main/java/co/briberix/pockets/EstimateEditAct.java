/*
 * Lets the user build a quotation for one customer on one date. Lines are stored on a remote
 * database through SQL sent from background tasks, and the estimate can be emailed as a generated
 * HTML attachment. The user picks a customer in a find screen. TaskSelectList then looks up that
 * customer's estimate for the shown date and fills mArrList, the list that backs the adapter.
 * Products are chosen in a find screen and saved in EstimateEditProdAct, and every child screen
 * reports back through onActivityResult, which patches mArrList and refreshes the total. The
 * header fields (delivery date, reference, title, remarks and the rest) live in member strings;
 * they are filled from the server query or the detail screen and written back by TaskMasterUpdate.
 * mEstiNo names the current estimate, and mListCurPos carries the tapped row from a click or
 * context menu to the dialog or result that acts on it.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import co.briberix.pockets.adt.EstimateEditAdt;
import co.briberix.pockets.adt.EstimateEditItem;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblEstimateProd;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound in initViews; the estimate state below them is shared by the UI callbacks and
 * the background tasks.
 */
public class EstimateEditAct extends AppCompatActivity {
	private TextView		mTxtDate;
	private EditText		mEtxtCompName;
	private View			mLayoutFindProd;
	private Spinner			mSpinFindPType;
	private EditText		mEtxtPname;
	private ImageView		mBluetoothStatus;
	private LinearLayout	mLayoutListHeader;
	private Spinner			mSpinVat;
	private ListView		mLvMain;
	/**
	 * Wraps mArrList itself, so any change to the list must be followed by notifyDataSetChanged to
	 * show on screen.
	 */
	private EstimateEditAdt	mListAdapter;
	private View			mLayoutTot;
	private TextView		mTxtTot;
	private View			mLayoutBtns;
	/**
	 * The detail (remarks) button; it is enabled only when the loaded or edited estimate has
	 * lines.
	 */
	private Button			mDetailView;
	private CheckBox		mChkVat;
	
	private MyApp			mMyApp;
	private SharedPreferences	mSharedPrefs;
	private ProgressDialog	mProgDialog;

	private TblCust			mTblCust;
	/**
	 * Current estimate lines, one per detail row; each item's total feeds displayTotal and the
	 * HTML totals.
	 */
	private ArrayList<EstimateEditItem> mArrList;
	/**
	 * Empty means no estimate exists yet; it is filled from the server lookup or from the first
	 * saved line.
	 */
	private String			mEstiNo = "";
	/**
	 * Row chosen by the last click or context menu, or -1 when none is chosen; later edit, delete
	 * and result handling index mArrList with it.
	 */
	private int				mListCurPos = -1;

	/**
	 * Passed unchanged to the customer and product find screens as "bizmode".
	 */
	private int				mBizMode = 1;
	/**
	 * Position in mSelectedProds while a multi-select batch is being added one product at a time;
	 * -1 means no batch is running.
	 */
	private int				mMultiIndex = -1;
	private Parcelable[]	mSelectedProds;

	/**
	 * Ids for showDialog and onCreateDialog.
	 */
	private final int DLG_NOT_USE_VAT = 0;
	private final int DLG_BIGO = 1;
	private final int DLG_NEW_ESTI = 2;
	private final int DLG_SEND_EMAIL = 3;
	private final int DLG_DEL_ITEM = 4;
	/**
	 * Request codes that route results in onActivityResult.
	 */
	private final int ACT_ESTI_BIGO = 0;
	private final int ACT_PROD_ADD = 1;
	private final int ACT_PROD_EDIT = 2;
	private final int ACT_FIND_CUST = 3;
	private final int ACT_FIND_PROD = 4;

	/**
	 * Estimate header fields; they are sent to the detail screen, written by TaskMasterUpdate and
	 * printed in the HTML.
	 */
	private String		mDeriveDate;
	private String		mRefer;
	private String		mValidate;
	private String		mTitle;
	private String		mPayType;
	private String		mBigo;
	private String		mExtra1;
	private String		mExtra2;
	private int			mVatType;
	/**
	 * Read from the "scaner_custfind" preference; it lets scanned codes fill the customer field
	 * and turns on the scanner status icon.
	 */
	private Boolean		mUseCustBarcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lite build cannot enter estimates, so the screen closes before any layout or task is
		// set up.
		if (((MyApp) getApplication()).isLiteVer()) {
			Toast.makeText(getApplicationContext(), "조회용 버전은 이 메뉴를 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setContentView(R.layout.estimate_edit);
		// initActivityCommon must run first: it sets mMyApp, the preferences and all view fields
		// that initGetIntent and the listeners below use.
		initActivityCommon(savedInstanceState);
		// A rejected launch intent closes the screen; otherwise the scanner connection is started
		// when the app uses one.
		if (!initGetIntent(savedInstanceState)) {
			finish();
		} else {
			if (mMyApp.isUseScanner()) {
				mMyApp.scannerConnect(true);
			}
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// A tap on the field's right-hand drawable opens the customer search without a barcode.
		mEtxtCompName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtCompName) {
			@Override
			public boolean onDrawableClick() {
				startActOnFindCust(false);
				return true;
			}
		});

		// A tap on the product field's right-hand drawable opens the product search with the typed
		// text.
		mEtxtPname.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtPname) {
			@Override
			public boolean onDrawableClick() {
				startActOnFindProd();
				return true;
			}
		});
	}

	/**
	 * Receives scanner broadcasts; "msgwhat" 1 reports a connection change and 2 carries scanned
	 * text in "msgdata".
	 */
	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			String dataStr;
			switch (intent.getIntExtra("msgwhat", 0)) {
				case 1:
					intent.getIntExtra("msgarg1", 0);
					barcodeStausImageChange();
					break;
				case 2:
					dataStr = intent.getStringExtra("msgdata");
					if (dataStr == null) {
						break;
					}

					// Scanned text goes to whichever field has focus: the product field switches
					// the find-type spinner to position 3 and searches; the customer field is used
					// only when the customer-barcode preference is on.
					if (mEtxtPname.isFocused()) {
						if (mSpinFindPType.getSelectedItemPosition() != 3) mSpinFindPType.setSelection(3);
						mEtxtPname.setText(dataStr);
						startActOnFindProd();
					} else {
						if (mUseCustBarcode && mEtxtCompName.isFocused()) {
							mEtxtCompName.setText(dataStr);
							startActOnFindCust(true);
						}
					}
					break;
			}
		}
	};

	/**
	 * Refreshes the scanner icon only when the customer-barcode preference is on and a scanner is
	 * in use; the icon follows the result of scannerConnect.
	 */
	private void barcodeStausImageChange() {
		if (mUseCustBarcode) {
			if (mMyApp.isUseScanner()) {
				if (mMyApp.scannerConnect(true, "")) {
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
				} else {
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
				}
			}
		}
	}

	@Override protected void onResume() {
		super.onResume();
		// Without an employee code the session is treated as invalid and the screen closes.
		if (mMyApp.getEmpCode() == null || TextUtils.isEmpty(mMyApp.getEmpCode())) finish();

		// The receiver is registered here and unregistered in onPause under the same isUseScanner
		// check, so the two calls stay paired.
		if (mMyApp.isUseScanner()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("kr.co.mijinsoft.jego1.scanner");
			registerReceiver(mScannerReceiver, filter);
			barcodeStausImageChange();
		}
	}

	@Override protected void onPause() {
		super.onPause();
		if (mMyApp.isUseScanner()) {
			unregisterReceiver(mScannerReceiver);
			barcodeStausImageChange();
		}
	}

	/**
	 * Clears every header field to an empty string and the VAT type to 0 before the views are
	 * built, so a new estimate starts blank.
	 */
	private void initActivityCommon(Bundle savedInstanceState) {
		mProgDialog = ViewUtil.getProgDialog(this);
		mMyApp = (MyApp) getApplication();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mUseCustBarcode = mSharedPrefs.getBoolean("scaner_custfind", false);

		mDeriveDate = "";
		mRefer = "";
		mValidate = "";
		mTitle = "";
		mPayType = "";
		mBigo = "";
		mExtra1 = "";
		mExtra2 = "";
		mVatType = 0;

		initViews(savedInstanceState);
	}

	/**
	 * Binds views and listeners and sets up the list adapter. Both the customer and product fields
	 * share one editor-action listener.
	 */
	private void initViews(Bundle savedInstanceState) {
		setTitle(getTitle() + "- 견적서");
		
		mTxtDate = (TextView) findViewById(R.id.txt_date);
		mTxtDate.setOnClickListener(dateClick);
		
		mEtxtCompName = (EditText) findViewById(R.id.txt_cust_name);
		mEtxtCompName.addTextChangedListener(txtCompNameWatcher);
		mEtxtCompName.setOnEditorActionListener(mEditorActionListener);
		
		mLayoutFindProd = findViewById(R.id.layout_find_prod);

		mSpinFindPType = (Spinner) findViewById(R.id.spin_find_type);
		mSpinVat = (Spinner) findViewById(R.id.spin_vat);
		// 상품을 선택할 때 어떤방법으로 찾을 것인가 설정.
		int prodTypeIndex = mSharedPrefs.getInt("eistmateedit_prodtype_index", 0);
		mSpinFindPType.setSelection(prodTypeIndex);
		mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);
		mEtxtPname = (EditText) findViewById(R.id.txt_prod_name);
		mEtxtPname.setOnEditorActionListener(mEditorActionListener);
		mEtxtPname.addTextChangedListener(txtPnameWatcher);

		mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);

		mLayoutListHeader = (LinearLayout) findViewById(R.id.layout_list_header);
		
		// Reuses a saved list from the state bundle when one is present, so rotation does not lose
		// lines; otherwise the list starts empty.
		if (savedInstanceState != null && savedInstanceState.containsKey("ArrList")) {
			mArrList = savedInstanceState.getParcelableArrayList("ArrList");
		} else {
			mArrList = new ArrayList<EstimateEditItem>();
		}

		mListAdapter = new EstimateEditAdt(this, R.layout.estimate_edit_row, mArrList, mMyApp);
		mLvMain = (ListView) findViewById(R.id.list_main);
		mLvMain.setAdapter(mListAdapter);
		mLvMain.setOnItemClickListener(mItemClickListener);
		registerForContextMenu(mLvMain);

		mLayoutTot = findViewById(R.id.layout_tot);
		mTxtTot = (TextView) findViewById(R.id.lbl_tot);
		
		mLayoutBtns = findViewById(R.id.layout_btns);
		mDetailView = (Button) findViewById(R.id.btn_bigo);
	}
	
	/**
	 * Offers delete (id 1) and product info (id 2) for a long-pressed row, titled with that row's
	 * joined name and spec.
	 */
	@Override public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (view == mLvMain) {
			AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
			String pname = mArrList.get(adapterMenuInfo.position).getJoinPNameNorm();
			menu.setHeaderTitle(pname);
			menu.add(0, 1, 0, "삭제");
			menu.add(0, 2, 0, "상품정보");
		}
	}
	
	@Override public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The position is stored before the delete dialog is shown, because the dialog's handler
		// and succedDel both read mListCurPos later.
		mListCurPos = menuInfo.position;

		switch (item.getItemId()) {
		case 1:
			showDialog(DLG_DEL_ITEM);
			return true;
		case 2:
			Intent intent = new Intent(getApplicationContext(), ProdDetailAct.class);
			intent.putExtra("pcode", mArrList.get(mListCurPos).pcode);
			// Mode 'V' opens the product screen read-only for the row's product code.
			intent.putExtra("saveMode", 'V');
			startActivity(intent);
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Opens the selected line in the product screen in edit mode ('E'); the result returns as
	 * ACT_PROD_EDIT and is applied to the row at mListCurPos.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			mListCurPos = position;
			Intent intent = new Intent(getApplicationContext(), EstimateEditProdAct.class);
			intent.putExtra("saveMode", 'E');
			intent.putExtra("estidate", mTxtDate.getText().toString());
			intent.putExtra("estino", mArrList.get(position).estino);
			intent.putExtra("seq", mArrList.get(position).seq);
			intent.putExtra("tblcust", mTblCust);
			intent.putExtra("not_use_vat", mSpinVat.getSelectedItemPosition());
			startActivityForResult(intent, ACT_PROD_EDIT);
		}
	};

	/**
	 * Managed dialogs are built the first time an id is shown and then reused, so anything read
	 * here, such as the empty-list check for DLG_BIGO, reflects the state at first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DLG_NOT_USE_VAT:
			return new AlertDialog.Builder(this)
				.setTitle("부가세 사용안함")
				.setMessage("이미 입력된 부가세는 직접 지우셔야 제대로 처리됩니다.")
				.setPositiveButton("확인", null)
				.create();
		case DLG_DEL_ITEM:
			return new AlertDialog.Builder(this)
				.setTitle("삭제")
				.setMessage("선택하신 상품을 삭제하시겠습니까?")
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// Passes estimate number, line seq and line total as strings; the task
						// deletes the row and lowers the master amount by that total.
						new TaskDelListItem().execute(String.valueOf(mArrList.get(mListCurPos).estino),
													  String.valueOf(mArrList.get(mListCurPos).seq),
													  String.valueOf(mArrList.get(mListCurPos).total));
					}
				})
				.setNegativeButton("아니오", null)
				.create();
		case DLG_BIGO:
			if (mArrList.isEmpty()) {
				return new AlertDialog.Builder(this)
					.setTitle("상세내용")
					.setMessage("등록된 견적서가 없습니다.")
					.setPositiveButton("확인", null)
					.create();
			} else {
				return new AlertDialog.Builder(this)
					.setTitle("상세내용")
					.setMessage("해당 견적서의 상세내용을 입력하시겠습니까?")
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface d, int w) {
							startEstimateBigoAct();
						}
					})
					.setNegativeButton("아니오", null)
					.create();
			}
		case DLG_NEW_ESTI:
			return new AlertDialog.Builder(this)
				.setTitle("새전표")
				.setMessage("새견적서를 입력하시겠습니까?")
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface d, int w) {
						clearScreen(true);
					}
				})
				.setNegativeButton("아니오", null)
				.create();
		case DLG_SEND_EMAIL:
			// Builds the email options view: a checkbox enables a spinner that picks which code to
			// print before each product name.
			View v = getLayoutInflater().inflate(R.layout.estimate_edit_email, null);
			CheckBox chk_email = (CheckBox)v.findViewById(R.id.chk_email_barcode_enable);
			Spinner spin_email = (Spinner)v.findViewById(R.id.spin_email_barcode_opt);
			chk_email.setChecked(false);
			spin_email.setEnabled(false);
			chk_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				private Spinner mmSpinner;
				// The init helper hands the spinner to the anonymous listener, so toggling the
				// checkbox enables or disables it.
				public CompoundButton.OnCheckedChangeListener init(Spinner s) {
					mmSpinner = s;
					return this;
				}
				@Override public void onCheckedChanged(CompoundButton cb, boolean checked) {
					mmSpinner.setEnabled(checked);
				}
			}.init(spin_email));
			return new AlertDialog.Builder(this)
				.setTitle("견적서")
				.setMessage("다음 설정이 적용된 견적서 이메일을 전송하시겠습니까?")
				.setPositiveButton("예",
					new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface d, int which) {
							// The spinner position maps to one flag: 0 prints the barcode, 1
							// code2, 2 the product code; if the box is unchecked all flags stay
							// false and names print alone.
							boolean[] chkBarcodeFlag = {false, false, false};
							AlertDialog alert = (AlertDialog)d;
							CheckBox chk_email = (CheckBox)alert.findViewById(R.id.chk_email_barcode_enable);
							Spinner spin_email = (Spinner)alert.findViewById(R.id.spin_email_barcode_opt);
							if (chk_email.isChecked()) {
								switch (spin_email.getSelectedItemPosition()) {
								case 0: chkBarcodeFlag[0] = true; break;
								case 1: chkBarcodeFlag[1] = true; break;
								case 2: chkBarcodeFlag[2] = true; break;
								}
							}
							sendEstimateEmail(chkBarcodeFlag);
						}
					})
				.setNegativeButton("아니오", null)
				.setView(v)
				.create();
		}
		return null;
	}

	/**
	 * The typed text is sent only while the field's tag is null, that is, when no customer code
	 * has been attached since the last edit.
	 */
	private void startActOnFindCust(Boolean bUseBarcode) {
		Intent intent = new Intent(this, CustFindAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("use_barcode", bUseBarcode);
		if (mEtxtCompName.getTag() == null) {
			intent.putExtra("input_str", mEtxtCompName.getText().toString());
		}
		intent.putExtra("get_fulldata", true);
		startActivityForResult(intent, ACT_FIND_CUST);
	}
	
	/**
	 * Needs mTblCust to be set, since its code is sent so the product search can use the customer.
	 * REORDER_TO_FRONT reuses an existing find screen rather than stacking a new one.
	 */
	private void startActOnFindProd() {
		Intent intent = new Intent(this, ProdFindAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("ccode", mTblCust.code);
		intent.putExtra("multi_select", mSharedPrefs.getBoolean("sale_multiprod", false));
		if (mEtxtPname.getTag() == null) {
			intent.putExtra("input_str", mEtxtPname.getText().toString());
		}
		intent.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
		intent.putExtra("get_fulldata", true);
		intent.putExtra("showstock", mSharedPrefs.getBoolean("sale_show_stock", false));
		intent.putExtra("sthouse", Integer.valueOf(mMyApp.getEmpStoHouse()));

		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		startActivityForResult(intent, ACT_FIND_PROD);
	}

	/**
	 * Starts adding one product in mode 'A'. An empty list clears mEstiNo, so the product screen
	 * starts a new estimate.
	 */
	private void startActOnAdd(TblProd prod, int barcodeType, boolean multiSelected) {
		boolean isSameProd = false;
		double exist_qnt = 0;
		int exist_seq = 0;

		if (mArrList.size() == 0) {
			mEstiNo = "";
		} else {
			// With the same-product-sum preference on, the first line with the same product code
			// is found and its seq and quantity are sent so the product screen can merge into it.
			if (mSharedPrefs.getBoolean("sale_samepcode_sum", false)) {
				for (int i = 0 ; i < mArrList.size() ; ++i) {
					EstimateEditItem etiItem = mArrList.get(i);
					if (etiItem.pcode.equals(prod.code)) {
						exist_seq = etiItem.seq;
						exist_qnt = etiItem.qnt;
						isSameProd = true;
						break;
					}
				}
			}
		}

		Intent intent = new Intent(this, EstimateEditProdAct.class);
		intent.putExtra("saveMode", 'A');
		intent.putExtra("estino", mEstiNo);
		intent.putExtra("estidate", mTxtDate.getText().toString());
		intent.putExtra("tblcust", mTblCust);
		intent.putExtra("tblprod", prod);
		intent.putExtra("barcodetype", barcodeType);

		// Multi-select adds pass is_autosave so each product in the batch can be saved without
		// user input.
		intent.putExtra("is_autosave", multiSelected);
		intent.putExtra("is_same_existed", isSameProd);
		intent.putExtra("not_use_vat", mSpinVat.getSelectedItemPosition());
		if (isSameProd) {
			intent.putExtra("existed_seq", exist_seq);
			intent.putExtra("existed_qnt", exist_qnt);
		}
		startActivityForResult(intent, ACT_PROD_ADD);
	}

	/**
	 * Remembers the chosen find type so initViews can restore it next time.
	 */
	private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putInt("eistmateedit_prodtype_index", position);
			editor.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	};
	
	/**
	 * Typing over a chosen customer drops its code from the tag and hides the product area until a
	 * new customer is chosen.
	 */
	private TextWatcher txtCompNameWatcher = new TextWatcher() {
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mEtxtCompName.getTag() != null) {
				mEtxtCompName.setTag(null);
				enableLayout(false);
			}
		}
		
		@Override public void afterTextChanged(Editable s) {
		}
		
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};
	
	/**
	 * Editing the product text drops the tag, so the next search sends the new text as input_str.
	 */
	private TextWatcher txtPnameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mEtxtPname.getTag() != null) {
				mEtxtPname.setTag(null);
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};
	
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Any non-zero IME action, such as Done or Search, starts the search for the field
			// that raised it; returning false keeps the default keyboard handling.
			if (actionId > 0) {
				switch (v.getId()) {
					case R.id.txt_cust_name:
						startActOnFindCust(false);
						break;
					case R.id.txt_prod_name:
						startActOnFindProd();
						break;
				}
			}
			return false;
		}
	};
	
	private View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Expects the date text as YYYY-MM-DD. The month is read from chars 5-7 and reduced by
			// one because DatePickerDialog months start at 0, so "03" becomes 2.
			String compareValue = mTxtDate.getText().toString();
			int yr = Integer.parseInt(compareValue.substring(0, 4));
			int mo = Integer.parseInt(compareValue.substring(5, 7))-1;
			int dy = Integer.parseInt(compareValue.substring(8, 10));
			new DatePickerDialog(EstimateEditAct.this, setToCalendar, yr, mo, dy).show();
		}
	};
	
	private DatePickerDialog.OnDateSetListener setToCalendar = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int setYear, int setMonth, int setDay) {
			// Turns the zero-based picker month back to one-based and zero-pads it, so month index
			// 0 is written as "01".
			String setDate = (String.format("%04d-%02d-%02d", setYear, setMonth + 1, setDay)).toString(); 
			mTxtDate.setText(setDate);
		}
	};

	public void mOnClick(View view) {
		switch (view.getId()) {
			case R.id.btn_new:
				// Only a non-empty estimate asks for confirmation before being cleared.
				if (mArrList.size() == 0) {
					Toast.makeText(getApplicationContext(), "이미 새견적서 상태입니다.", Toast.LENGTH_LONG).show();
				} else {
					showDialog(DLG_NEW_ESTI);
				}
				break;
			case R.id.btn_email:
				if (mArrList.size() == 0) {
					ViewUtil.msgBox(this, "인쇄 할 견적서 내역이 없습니다.");
				} else {
					showDialog(DLG_SEND_EMAIL);
				}
				break;
			case R.id.btn_bigo:
				// Unlike DLG_BIGO, this dialog is built fresh on each tap, so its empty check
				// always uses the current list.
				if (mArrList.isEmpty()) {
					Toast.makeText(getApplicationContext(), "등록된 견적서가 없습니다.", Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
					alert_confirm.setTitle("해당 견적서의 상세내용을 입력하시겠습니까?");
					alert_confirm.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							startEstimateBigoAct();
						}
					});
					alert_confirm.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert_confirm.show();
				}
				break;
			case R.id.btn_find_prod:
				startActOnFindProd();
				break;
			case R.id.title_right_text:
				if (mMyApp.isUseScanner()) {
					barcodeStausImageChange();
				}
				break;
		}
	}
	
	/**
	 * Loads an estimate passed in the launch intent. An empty "estino" means a new estimate and is
	 * accepted. Otherwise the date, customer, customer code and name must all be present; any
	 * missing one shows a toast and returns false, and onCreate then closes the screen.
	 */
	private boolean resultEstimateList(Intent intent) {
		mEstiNo = intent.getStringExtra("estino");
		if (TextUtils.isEmpty(mEstiNo)) return true;

		String estidate = intent.getStringExtra("estidate");
		if (estidate == null) {
			Toast.makeText(getApplicationContext(), "견적서 일자 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		} else {
			mTxtDate.setText(estidate);
		}

		mTblCust = intent.getExtras().getParcelable("tblcust");
		if (mTblCust == null) {
			Toast.makeText(getApplicationContext(), "거래처정보가 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		}

		String ccode = mTblCust.code;
		if (mTblCust.code == null || TextUtils.isEmpty(mTblCust.code)) {
			Toast.makeText(getApplicationContext(), "거래처코드 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		} else {
			mEtxtCompName.setTag(mTblCust.code);
		}

		String compalias = mTblCust.compalias;
		if (mTblCust.compalias == null || TextUtils.isEmpty(mTblCust.compalias)) {
			Toast.makeText(getApplicationContext(), "거래처명 값이 넘어오지 않았습니다.", Toast.LENGTH_LONG).show();
			return false;
		} else {
			mEtxtCompName.setText(compalias);
		}

		// Queries the lines of the passed estimate and shows the product area.
		queryList(mEstiNo);

		return true;
	}

	private boolean initGetIntent(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Intent data is read only on a fresh start; after recreation the list comes from the
		// saved bundle. The server date is fetched in both cases.
		if (savedInstanceState == null && intent != null) {
			if (!resultEstimateList(intent)) return false;
		}

		new TaskServerDate().execute();

		return true;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled child screens change nothing.
		if (resultCode == RESULT_CANCELED) return;
		
		Bundle extras = intent.getExtras();
		// A saved product on a non-empty list enables the detail button and locks the VAT spinner
		// so the tax mode cannot change mid-estimate.
		if (extras.getBoolean("saveFlag") && mArrList.size() != 0) {
			mDetailView.setEnabled(true);
			mSpinVat.setEnabled(false);
		} else if (mArrList.size() != 0) {
			mDetailView.setEnabled(false);
		} else {
			mDetailView.setEnabled(true);
		}

		switch (requestCode) {
			case ACT_FIND_CUST:
				mTblCust = intent.getExtras().getParcelable("tblcust");
				// The tag is cleared before setText so the text watcher does not hide the layout,
				// then set to the new customer's code afterwards.
				mEtxtCompName.setTag(null);
				mEtxtCompName.setText(mTblCust.compalias);
				mEtxtCompName.setTag(mTblCust.code);
				// The customer's tax mode picks the VAT spinner entry, then the customer's
				// estimate for the shown date is looked up.
				mSpinVat.setSelection(mTblCust.taxmode);
				queryList("");
				break;
			case ACT_FIND_PROD:
				// A multi-select result starts a chain: the first product is added here, and each
				// ACT_PROD_ADD result starts the next one.
				if (intent.getBooleanExtra("multi_selected", false)) {
					mSelectedProds = intent.getExtras().getParcelableArray("tblprod_multi");
					mMultiIndex = 0;
					startActOnAdd((TblProd) mSelectedProds[mMultiIndex], intent.getIntExtra("barcodetype", 0), true);
				} else {
					mSelectedProds = null;
					mMultiIndex = -1;
					startActOnAdd((TblProd) intent.getExtras().getParcelable("tblprod"), intent.getIntExtra("barcodetype", 0), false);
				}
				break;
			case ACT_PROD_ADD:
				TblEstimateProd tblEsti = (TblEstimateProd) intent.getExtras().getParcelable("tblesti");
				Boolean existed = intent.getBooleanExtra("is_same_existed", false);
				int index;
				// The first saved line supplies the estimate number the product screen created.
				if (mArrList.size() == 0) mEstiNo = tblEsti.mcode;
				// A merged add finds the line by seq, replaces its quantity with the returned
				// total quantity and adds the returned amount to its total.
				if (existed) {
					for (index = 0 ; index < mArrList.size(); ++index) {
						EstimateEditItem existItem = mArrList.get(index);
						if (existItem.seq == tblEsti.seq) {
							existItem.qnt = tblEsti.qnt;
							existItem.total += tblEsti.total;
							mListAdapter.notifyDataSetChanged();
							mLvMain.setSelection(index);
							break;
						}
					}
				} else {
					EstimateEditItem newItem = new EstimateEditItem(tblEsti.mcode, tblEsti.seq, tblEsti.pcode, tblEsti.pname, tblEsti.pnorm, intent.getStringExtra("barcode"), tblEsti.price, tblEsti.qnt, intent.getStringExtra("code2"), tblEsti.total);
					mArrList.add(newItem);
					mListAdapter.notifyDataSetChanged();
					mLvMain.setSelection(mArrList.size() - 1);
				}
				displayTotal();

				if (mArrList.size() == 0) {
					new TaskMasterUpdate().execute();
				}

				// Moves the multi-select chain forward; with 3 products the index goes 0, 1, 2,
				// and after the third result it reaches 3, the batch is cleared and the index
				// returns to -1. Later products are sent with barcode type 0.
				if (mMultiIndex != -1) {
					mMultiIndex++;
					if (mMultiIndex < mSelectedProds.length) {
						startActOnAdd((TblProd) mSelectedProds[mMultiIndex], 0, true);
					} else {
						mMultiIndex = -1;
						mSelectedProds = null;
					}
				}
				// Clears the product text so the next scan or search starts empty.
				mEtxtPname.setText("");

				break;
			case ACT_PROD_EDIT:
				index = mListCurPos;
				// -1 means no row was chosen, so there is no line to update.
				if (index == -1) {
					Toast.makeText(getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(index), Toast.LENGTH_SHORT).show();
					return;
				}

				// RESULT_OK carries the edited line, which replaces the fields of the row at
				// mListCurPos; result code 1 means the product screen deleted the line.
				if (resultCode == RESULT_OK) {
					TblEstimateProd tblEsti2 = (TblEstimateProd) intent.getExtras().getParcelable("tblesti");
					EstimateEditItem item = mArrList.get(index);
					item.prodName = tblEsti2.pname;
					item.prodNorm = tblEsti2.pnorm;
					item.barCode = intent.getStringExtra("barcode");
					item.price = tblEsti2.price;
					item.qnt = tblEsti2.qnt;
					item.total = tblEsti2.total;
					mListAdapter.notifyDataSetChanged();
					displayTotal();
				} else if (resultCode == 1) { // 상품 삭제 결과
					mArrList.remove(index);
					mListAdapter.notifyDataSetChanged();
					displayTotal();
				}
				break;
			case ACT_ESTI_BIGO:
				// Takes the header fields entered on the detail screen.
				mDeriveDate = intent.getStringExtra("derive_date");
				mRefer      = intent.getStringExtra("refer");
				mValidate   = intent.getStringExtra("validate");
				mTitle      = intent.getStringExtra("title");
				mPayType    = intent.getStringExtra("paytype");
				mBigo       = intent.getStringExtra("remarks");
				mExtra1     = intent.getStringExtra("extra1");
				mExtra2     = intent.getStringExtra("extra2");
				mVatType    = intent.getIntExtra("vat_type", 0);

				// The header is written to the server only when an estimate with lines exists.
				if (mArrList.size() > 0) {
					new TaskMasterUpdate().execute();
				}
				break;

		}
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so the hidden product area, list, totals and buttons keep
	 * their layout space.
	 */
	private void enableLayout(boolean enable) {
		int viewVisibility = enable ? View.VISIBLE : View.INVISIBLE;
		mLayoutFindProd.setVisibility(viewVisibility);
		mLayoutListHeader.setVisibility(viewVisibility);
		mLayoutTot.setVisibility(viewVisibility);
		mLayoutBtns.setVisibility(viewVisibility);
		mLvMain.setVisibility(viewVisibility);
	}
	
	/**
	 * Resets the estimate to a new one. The delivery date takes the current date text. mode true
	 * keeps the customer; false also clears the customer name and hides the product area.
	 */
	private void clearScreen(boolean mode) {
		mEstiNo = "";
		mDeriveDate = mTxtDate.getText().toString();
		mRefer = "";
		mValidate = "";
		mTitle = "";
		mPayType = "";
		mBigo = "";
		mExtra1 = "";
		mExtra2 = "";
		mVatType = 0;

		if (mode == false) {
			mEtxtCompName.setText("");
			enableLayout(mode);
		}
		
		// Clearing a non-empty list also drops the selection, disables the detail button and
		// unlocks the VAT spinner.
		if (mArrList.size() != 0) {
			mListCurPos = -1;
			mArrList.clear();
			mListAdapter.notifyDataSetChanged();
			mDetailView.setEnabled(false);
			mSpinVat.setEnabled(true);
		}
		displayTotal();
	}
	
	/**
	 * Shows the product area and moves focus to the product field so scanned codes land there,
	 * then loads the estimate in the background.
	 */
	private void queryList(String estiNo) {
		enableLayout(true);
		mEtxtPname.requestFocus();

		new TaskSelectList().execute(estiNo);
	}

	/**
	 * Sums line totals and formats the result with getWonFormat; an empty list shows the formatted
	 * 0.
	 */
	private void displayTotal() {
		double total = 0;
		for (int i = 0; i < mArrList.size(); ++i) {
			total += mArrList.get(i).total;
		}
		mTxtTot.setText(mMyApp.getWonFormat(total));
	}
	
	/**
	 * Sends the current header values so the detail screen opens pre-filled; its result arrives as
	 * ACT_ESTI_BIGO.
	 */
	private void startEstimateBigoAct() {
		Intent intent = new Intent(this, EstimateEditBigoAct.class);
		intent.putExtra("derive_date", mDeriveDate);
		intent.putExtra("refer", mRefer);
		intent.putExtra("validate", mValidate);
		intent.putExtra("title", mTitle);
		intent.putExtra("paytype", mPayType);
		intent.putExtra("remarks", mBigo);
		intent.putExtra("extra1", mExtra1);
		intent.putExtra("extra2", mExtra2);
		intent.putExtra("vat_type", mVatType);
		startActivityForResult(intent, ACT_ESTI_BIGO);
	}

	private Intent getShareIntent(String type, String subject, String text, Uri path) {
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/html");
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> resinfo = pm.queryIntentActivities(share, 0);

		System.out.println("resinfo: " + resinfo);

		if (!resinfo.isEmpty()) {
			boolean shareable = false;

			for (ResolveInfo info : resinfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(type) ||
					info.activityInfo.name.toLowerCase().contains(type)) {
					share.putExtra(Intent.EXTRA_SUBJECT, subject);
					share.putExtra(Intent.EXTRA_TEXT, text);
					share.putExtra(Intent.EXTRA_STREAM, path);
					if (!TextUtils.isEmpty(mTblCust.email)) {
						share.putExtra(Intent.EXTRA_EMAIL, new String[] { mTblCust.email });
					}
					share.setPackage(info.activityInfo.packageName);
					shareable = true;
					break;
				}
			}

			if (shareable) {
				return share;
			}
		}
		return null;
	}
	
	/**
	 * Composes the email: body text lists issue date and supplier details, and the attachment is
	 * the HTML estimate saved to app storage.
	 */
	private void sendEstimateEmail(boolean[] chkBarcodeFlag) {
		String subject = "견적서";
		String text = "";
		String tmpStr = "";
		Uri uri;
		
		tmpStr = "발행일자 : " +  mTxtDate.getText().toString() + "\n";
		text += tmpStr;

		tmpStr = "공급자 : " +  mMyApp.getOfcName() + "\n";
		text += tmpStr;

		tmpStr = "사업자번호 : " +  mMyApp.getOfcSn() + "\n";
		text += tmpStr;

		tmpStr = "대표자 : " +  mMyApp.getOfcCeo() + "\n";
		text += tmpStr;

		tmpStr = "연락처 : " +  mMyApp.getOfcTel() + "\n";
		text += tmpStr;

		tmpStr = getHtmlTypeEstimate(chkBarcodeFlag);
		
		// The file is read back from the path saveHtmlFile writes. From API 23 up, a FileProvider
		// content URI is used instead of a file URI; if saving failed, nothing is sent.
		if (saveHtmlFile(tmpStr)) {
			File file = new File(getFilesDir(), "Documents/BribeRix");
			File contentFile = new File(file, "/estimate.html");
			if (Build.VERSION.SDK_INT <= 22) {
				uri = Uri.fromFile(contentFile);
			} else {
				uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", contentFile);
			}
		} else {
			uri = null;
			Toast.makeText(this, "견적서 첨부파일 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		List<String> type = new ArrayList<String>();
		
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// From API 23 up the send intent is wrapped in a chooser titled for mail.
		emailIntent.setType("vnd.android.cursor.dir/email");

		if (Build.VERSION.SDK_INT <= 22) {
			startActivity(emailIntent);
		} else {
			startActivity(Intent.createChooser(emailIntent, "메일 전송"));
		}

	}
	
	/**
	 * Renders the whole estimate as XHTML: title and number, customer and supplier blocks, the
	 * grand total with the VAT label, the item table and the remarks. Values are inserted as they
	 * are, without HTML escaping.
	 */
	private String getHtmlTypeEstimate(boolean[] chkBarcodeFlag) {
		String no = mEstiNo;
		String cName = mTblCust.compname;
		String cTel = mTblCust.telno;
		String cFax = mTblCust.fax;
		
		String estimateTitle = mTitle;
		String estimateRefer = mRefer;
		String estimatePayType = mPayType;
		String estimateValidate = mValidate;
		String estimateDate = mDeriveDate;
		String estimateRemak = mBigo;
		
		String sn = mMyApp.getOfcSn();
		String name = mMyApp.getOfcName();
		String ceo = mMyApp.getOfcCeo();
		String addr = mMyApp.getOfcAddr();
		String kind = mMyApp.getOfcStatus();
		String item  = mMyApp.getOfcItem();
		String tel = mMyApp.getOfcTel();
		String fax = mMyApp.getOfcFax();

		int i;
		EstimateEditItem item_i;
		
		double qnt_tot = 0.0;
		double amt_tot = 0.0;
		
		String vat_tax_str = "";
		// VAT type 0 prints "VAT included", 1 "VAT separate", and any other value "tax exempt".
		if (mVatType == 0) vat_tax_str = "부가세 포함";
		else if (mVatType == 1) vat_tax_str = "부가세 별도";
		else vat_tax_str = "면세";
		
		// Quantity and amount totals are summed first because the grand total appears above the
		// item rows.
		for (i=0; i < mArrList.size(); i++) {
			item_i = mArrList.get(i);
			qnt_tot += item_i.qnt;
			amt_tot += item_i.total;
		}
		
		String strEstimate = "";
		strEstimate += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
		strEstimate += "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
		strEstimate += "<head>";
		strEstimate += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
		strEstimate += "<title>Untitled Document</title>";

		strEstimate += "<style type=\"text/css\">";
		strEstimate += "html, body, div, ul, ol, li, dl, dt, dd, h1, h2, h3, h4, h5, h6, pre, form, p, blockquote, table, fieldset, th, td, input { margin: 0; padding: 0; }";
		strEstimate += "h1, h2, h3, h4, h5, h6, pre, code, address, caption, cite, code, em, th { font-size: 12px; font-weight: normal; font-style: normal; }";
		strEstimate += "dl, ul, ol, li { list-style: none }";
		strEstimate += "img, fieldset { border: none }";
		strEstimate += "legend, hr { display: none }";
		strEstimate += "table { border-collapse: collapse;line-height:1em; }";
		strEstimate += "td { font-size:12px;text-align:center }";
		strEstimate += ".taxContainer table {border-collapse: collapse;line-height:1em;}";
		strEstimate += ".taxContainer caption, .taxContainer th, .taxContainer td, .taxContainer span {font-size:12px;text-align:center;font-family:\"굴림\", Gulim !important;}";
		strEstimate += ".taxWarp { display:block;margin:0 auto;width:600px;border: 3px solid #5294e0 }";
		strEstimate += ".taxContainer { position: relative;width:600px; }";
		strEstimate += ".taxContainer table th { color:#434343;background:#d5e4ff }";
		strEstimate += ".taxContainer table td { color:#000 }";
		strEstimate += ".taxContainer table th,";
		strEstimate += ".taxContainer table td { border-right: 1px solid #5294e0; border-bottom: 1px solid #5294e0 }";
		strEstimate += ".taxContainer table th.bL,";
		strEstimate += ".taxContainer table td.bL { border-left: 1px solid #5294e0 }";
		strEstimate += ".taxContainer table th.Nb,";
		strEstimate += ".taxContainer table td.Nb { border-bottom: 0 none }";
		strEstimate += ".taxContainer table th.Nr,";
		strEstimate += ".taxContainer table td.Nr { border-right: 0 none }";
		strEstimate += ".taxContainer table td.alignR { padding:3px 3px 0 0;text-align:right }";
		strEstimate += ".taxContainer table td.alignL { padding:3px 0 0 3px;text-align:left }";
		strEstimate += ".topSection {position:relative;width:100%;height:40px;line-height:40px;}";
		strEstimate += ".topSection .title {font-size:18px}";
		strEstimate += ".topSection .number {position:absolute;top:10px;left:10px;color:#434343;font-size:12px}";
		strEstimate += ".midSection { width:100%;border-top: 2px solid #5294e0 }";
		strEstimate += ".midSectionL p,";
		strEstimate += ".midSectionR th,";
		strEstimate += ".midSectionR td {padding:3px 0 0;}";
		strEstimate += ".midSection th span,";
		strEstimate += ".midSection td span {height:24px;line-height:12px;}";
		strEstimate += ".midSection td .midSectionL {position:relative;}";
		strEstimate += ".midSection td .signature {position:absolute;top:46px;left:123px;width:35px;height:35px}";
		strEstimate += ".midSection td .signature_paper {position:absolute;top:33px;left:263px;width:35px;height:35px}";
		strEstimate += ".midSection th span.Lh15 {line-height:15px}";
		strEstimate += ".midSection td span.smallTxt {font-size:11px;vertical-align:middle}";
		strEstimate += ".midSectionL {text-align:left;padding:0 10px;}";
		strEstimate += ".midSectionL .receiver {margin:0 0 5px;height:15px;text-align:right;border-bottom:1px solid #5294e0}";
		strEstimate += ".midSectionL .receiver span {font-size:16px;}";
		strEstimate += ".midSectionL .text {height:14px;margin:5px 0;}";
		strEstimate += ".itemSection {width:100%;border-top:2px solid #5294e0}";
		strEstimate += ".itemSection th,";
		strEstimate += ".itemSection td {padding:3px 0 0;height:29px;line-height:29px}";
		strEstimate += ".itemSection th {background:#faf9ff}";
		strEstimate += ".totalSection { width:100%;border-top:1px solid #5294e0 }";
		strEstimate += ".totalSection th,";
		strEstimate += ".totalSection td { padding:3px 0 0;height:16px }";
		strEstimate += ".totalSection th { background:#faf9ff }";
		strEstimate += ".totalSection td { font-weight:600; }";
		strEstimate += ".footerWarp { position:relative;margin:0 3px;padding:5px 0;width:600px;height:13px;font-weight:600 }";
		strEstimate += ".footerWarp span { color:#5294e0;font-size:12px; }";
		strEstimate += ".footerWarp .Product { position:absolute;left:0; }";
		strEstimate += ".footerWarp .Tel { position:absolute;right:0; }";
		strEstimate += "</style>";
		strEstimate += "</head>";
		
		strEstimate += "<body>";
		strEstimate += "<div class=\"taxWarp\" style=\"margin:20px 0 0;\">";
		strEstimate += "<table class=\"taxContainer\">";
		strEstimate += "<tr>";
		strEstimate += "<td>";
		strEstimate += "<div class=\"topSection\">";
		strEstimate += "<p class=\"title\"><strong>견&nbsp;&nbsp;&nbsp;적&nbsp;&nbsp;&nbsp;서</strong></p>";
		strEstimate += "<span class=\"number\">No." + no + "</span>";
		strEstimate += "</div>";
		strEstimate += "</td>";
		strEstimate += "</tr>";
		strEstimate += "<tr>";
		strEstimate += "<td>";
		strEstimate += "<table class=\"midSection\">";
		strEstimate += "<tr>";
		strEstimate += "<td class=\"Nb\">";
		strEstimate += "<div class=\"midSectionL\" style=\"width: 280px;height:130px;\">";
		strEstimate += "<p></p>";
		strEstimate += "<p class=\"receiver\"><span>" + cName + "</span> 귀하</p>";
		strEstimate += "<p>";
		strEstimate += "<span>전화 : " + cTel + "</span>";
		strEstimate += "<span>&nbsp;팩스 : " + cFax + "</span>";
		strEstimate += "</p>";
		strEstimate += "<p>제목 : " + estimateTitle + "</p>";
		strEstimate += "<p>참조 : " + estimateRefer + "</p>";
		strEstimate += "<p>지불조건 : " + estimatePayType + "</p>";
		strEstimate += "<p>";
		strEstimate += "<span>유효기간 : " + estimateValidate + "</span>";
		strEstimate += "<span>&nbsp;납품예정일 : " + estimateDate + "</span>";
		strEstimate += "</p>";
		strEstimate += "<p class=\"text\">아래와 같이 견적합니다.</p>";
		strEstimate += "</div>";
		strEstimate += "</td>";
		strEstimate += "<td class=\"Nb Nr\">";
		strEstimate += "<table class=\"midSectionR\" style=\"width: 299px;height:150px;\">";
		strEstimate += "<tr>";
		strEstimate += "<th rowspan=\"5\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br><br>급<br><br>자</span></th>";
		strEstimate += "<th style=\"width: 43px;\">등록<br>번호</th>";
		strEstimate += "<td colspan=\"4\" class=\"Nr\"><strong>" + sn + "</strong></td>";
		strEstimate += "</tr>";
		strEstimate += "<tr>";
		strEstimate += "<th style=\"width: 43px;\">상호</th>";
		strEstimate += "<td style=\"width: 94px;\">" + name + "</td>";
		strEstimate += "<th style=\"width: 43px;\">성명</th>";
		strEstimate += "<td style=\"width: 94px;\" class=\"Nr\">" + ceo + "</td>";
		strEstimate += "</tr>";
		strEstimate += "<tr>";
		strEstimate += "<th>주소</th>";
		strEstimate += "<td colspan=\"3\" class=\"Nr alignL\">";
		strEstimate += "<p>" + addr + "</p>";
		strEstimate += "</td>";
		strEstimate += "</tr>";
		strEstimate += "<tr>";
		strEstimate += "<th>업태</th>";
		strEstimate += "<td><span class=\"smallTxt\">" + kind + "</span></td>";
		strEstimate += "<th>종목</th>";
		strEstimate += "<td><span class=\"smallTxt\" class=\"Nr\">" + item + "</span></td>";
		strEstimate += "</tr>";
		strEstimate += "<tr>";
		strEstimate += "<th class=\"Nb\">전화</th>";
		strEstimate += "<td class=\"Nb\">" + tel + "</td>";
		strEstimate += "<th class=\"Nb\">팩스</th>";
		strEstimate += "<td class=\"Nb Nr\">" + fax + "</td>";
		strEstimate += "</tr>";
		strEstimate += "</table>";
		strEstimate += "</td>";
		strEstimate += "</tr>";
		strEstimate += "</table>";
		strEstimate += "</td>";
		strEstimate += "</tr>";
		strEstimate += "<tr>";
		strEstimate += "<td>";
		strEstimate += "<table class=\"totalSection\">";
		strEstimate += "<tr>";
		strEstimate += "<th class=\"Nb\" style=\"width:119px;height: 32px;\">합계금액<br>(" + vat_tax_str + ")</th>";
		strEstimate += "<td class=\"Nb Nr\">￦ " + mMyApp.getWonFormat(amt_tot) + "</td>";
		strEstimate += "</tr>";
		strEstimate += "</table>";
		strEstimate += "</td>";
		strEstimate += "</tr>";
		strEstimate += "<tr>";
		strEstimate += "<td>";
		strEstimate += "<table class=\"itemSection\">";
		strEstimate += "<tr>";
		strEstimate += "<th style=\"width:23px\">No</th>";
		strEstimate += "<th style=\"width:195px\">상품명</th>";
		strEstimate += "<th style=\"width:46px\">규격</th>";
		strEstimate += "<th style=\"width:32px\">단위</td>";
		strEstimate += "<th style=\"width:46px\">수량</th>";
		strEstimate += "<th style=\"width:83px\">단가</th>";
		strEstimate += "<th style=\"width:83px\">금액</th>";
		strEstimate += "<th style=\"width:83px\" class=\"Nr\">비고</th>";
		strEstimate += "</tr>";
		
		// Shorter flag arrays are padded with false to length 3. Otherwise only the
		// highest-priority flag is kept: barcode over code2, and code2 over product code.
		if (chkBarcodeFlag.length < 3) {
			boolean[] tmp = {false, false, false};
			for (int k=0; k<chkBarcodeFlag.length; k++) tmp[k] = chkBarcodeFlag[k];
			chkBarcodeFlag = tmp;
		} else {
			if (chkBarcodeFlag[1] && chkBarcodeFlag[0]) chkBarcodeFlag[1] = false;
			if (chkBarcodeFlag[2] && (chkBarcodeFlag[0] || chkBarcodeFlag[1])) chkBarcodeFlag[2] = false;
		}
		
		for (i=0; i < mArrList.size(); i++) {
			item_i = mArrList.get(i);
			strEstimate += "<tr>";
			// Row numbers count from 1.
			strEstimate += "<td>" + String.format("%01d", (i+1)) + "</td>";
			strEstimate += "<td style='white-space:nowrap; text-overflow:ellipsis; -o-text-overflow:ellipsis; overflow:hidden; -moz-binding: url('ellipsis.xml#ellipsis');'>";
			if (chkBarcodeFlag[0]) strEstimate += item_i.barCode + " ";
			else if (chkBarcodeFlag[1]) strEstimate += item_i.code2 + " ";
			else if (chkBarcodeFlag[2]) strEstimate += item_i.pcode + " ";
			
			strEstimate += item_i.prodName + "</td>";
			strEstimate += "<td>" + item_i.prodNorm + "</td>";
			strEstimate += "<td>단위</td>";
			
			strEstimate += "<td>";
			// Zero quantity, price or amount leaves its cell blank instead of printing 0.
			if (item_i.qnt !=0) strEstimate += mMyApp.getQntFormat(item_i.qnt);
			strEstimate += "</td>";

			strEstimate += "<td class=\"alignR\">";
			if (item_i.price !=0) strEstimate += mMyApp.getPriFormat(item_i.price);
			strEstimate += "</td>";
			
			strEstimate += "<td class=\"alignR\">";
			if (item_i.total !=0) strEstimate += mMyApp.getWonFormat(item_i.total);
			strEstimate += "</td>";
			strEstimate += "<td class=\"Nr alignR\">";
			strEstimate += "</td>";
			strEstimate += "</tr>";
		}
		
		// Pads the table to ten rows with empty ones; 3 items add 7 blank rows, and 10 or more add
		// none.
		if (mArrList.size() < 10) {
			int k=10 - mArrList.size();
			for (i=0; i < k; i++) {
				strEstimate += "<tr>";
				strEstimate += "<td></td>";
				strEstimate += "<td></td>";
				strEstimate += "<td></td>";
				strEstimate += "<td></td>";
				strEstimate += "<td></td>";
				strEstimate += "<td class=\"alignR\"></td>";
				strEstimate += "<td class=\"alignR\"></td>";
				strEstimate += "<td class=\"Nr alignR\"></td>";
				strEstimate += "</tr>";
			}
		}
		
		strEstimate += "<tr>";
		strEstimate += "<th style=\"width:119px;height: 32px;\" colspan=\"4\" >합계</th>";
		strEstimate += "<td>" + mMyApp.getQntFormat(qnt_tot) + "</td>";
		strEstimate += "<td colspan=\"2\" class=\"alignR\">" + mMyApp.getWonFormat(amt_tot) + "</td>";
		strEstimate += "<td class=\"Nr\"></td>";
		strEstimate += "</tr>";
		strEstimate += "</table>";
		strEstimate += "</td>";
		strEstimate += "</tr>";
		
		strEstimate += "<tr>";
		strEstimate += "<td>";
		strEstimate += "<table class=\"totalSection\">";
		strEstimate += "<tr>";
		strEstimate += "<th class=\"Nb\" style=\"width:39px;height:90px;\">메<br>모</th>";
		strEstimate += "<td class=\"Nr Nb alignL\" colspan=\"9\">";
		strEstimate += "<p>" + estimateRemak + "</p>";
		strEstimate += "</td>";
		strEstimate += "</tr>";
		strEstimate += "</table>";
		strEstimate += "</td>";
		strEstimate += "</tr>";
		strEstimate += "</table>";
		strEstimate += "</div>";
		
		strEstimate += "<div class=\"footerWarp\">";
		strEstimate += "<span class=\"Product\">포켓경영</span>";
		strEstimate += "<span class=\"Tel\">프로그램/용지문의: 샘플상사(000-0000-0000)</span>";
		strEstimate += "</div>";
		strEstimate += "</body>";
		strEstimate += "</html>";
		
		return strEstimate;
	}

	/**
	 * Writes to one fixed file under the app's files dir, creating the folder first, so each send
	 * overwrites the last one. Returns false only when an IOException occurs.
	 */
	private boolean saveHtmlFile(String strEstimate) {
		File dir = new File(getFilesDir(), "Documents/BribeRix");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		try {
			File f = new File(dir, "/estimate.html");
			FileOutputStream fos = new FileOutputStream(f);
			// getBytes() uses the platform default charset, which on Android is UTF-8, matching
			// the charset the HTML declares.
			fos.write(strEstimate.getBytes());
			fos.flush();
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// SQL 문자열 리터럴에 넣을 값의 역슬래시와 작은따옴표를 이스케이프함.
	private static String escSql(String value) {
		// Null passes through as null, which string concatenation then prints as null. For
		// example, O'Neil becomes O''Neil and a\b becomes a\\b.
		if (value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}
		
	/**
	 * Fetches today's date from the server as YYYY-MM-DD and makes it the estimate date and
	 * default delivery date.
	 */
	private class TaskServerDate extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			if (!mProgDialog.isShowing()) {
				mProgDialog.setMessage("서버에서 현재 날짜을 가져오는 중입니다.");
				mProgDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... voids) {
			// 현재 날짜를 서버에서 가져옴.
			return WebUtil.getSqlResultString("SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');");
		}

		@Override
		protected void onPostExecute(String toDayDate) {
			mProgDialog.dismiss();

			// With no server date the screen closes rather than risk a wrong date.
			if (toDayDate == null) {
				finish();
				return;
			}

			mTxtDate.setText(toDayDate);
			mDeriveDate = toDayDate;

			// A device date that differs from the server's only triggers a notice; the server date
			// is kept.
			if (!toDayDate.equals(DateTimeUtil.getToDay())) {
				new AlertDialog.Builder(EstimateEditAct.this)
					.setCancelable(false)
					.setTitle("알림")
					.setMessage("기기와 서버의 날짜가 달라 서버기준으로 변경됩니다.")
					.setPositiveButton("확인", null)
					.show();
			}
		}
	}

	/**
	 * Loads an estimate in the background. strs[0] is an estimate number, or empty to look one up
	 * by customer and date. Lines fill mLoaded and are copied into mArrList on the UI thread.
	 */
	private class TaskSelectList extends AsyncTask<String, Void, Boolean> {
		// Filled in the background, then moved into mArrList on the UI thread in onPostExecute.
		private ArrayList<EstimateEditItem> mLoaded = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			mProgDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... strs) {
			mEstiNo = strs[0];
			if (!getEstiNo()) return false;
			return getEstiList();
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			// On failure the partial load is discarded and a toast says the customer has no
			// estimate today.
			mArrList.clear();
			mArrList.addAll(mLoaded);
			if (!isSuccess) {
				mArrList.clear();
				Toast.makeText(getApplicationContext(), "금일 해당 거래처의 견적 내역이 없습니다.", Toast.LENGTH_LONG).show();
			}

			mListAdapter.notifyDataSetChanged();
			mLvMain.setSelection(0);
			displayTotal();

			if (mProgDialog != null && mProgDialog.isShowing()) {
				mProgDialog.dismiss();
			}

			// A loaded estimate enables the detail button and locks the VAT spinner; an empty one
			// does the reverse.
			if (!mArrList.isEmpty()) {
				mDetailView.setEnabled(true);
				mSpinVat.setEnabled(false);
			} else {
				mDetailView.setEnabled(false);
				mSpinVat.setEnabled(true);
			}
		}

		/**
		 * With a known estimate number, only the customer record is reloaded. Otherwise the
		 * highest estimate id is taken for this customer, office and shown date. A null result or
		 * missing maxno returns false, which ends the load with an empty list.
		 */
		private boolean getEstiNo() {
			JSONObject jsobj;
			if (!TextUtils.isEmpty(mEstiNo)) { // 견적번호가 있으면 거래처 정보를 다시 읽음.
				if (!mTblCust.loadData(false)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "거래처 정보 쿼리실패", Toast.LENGTH_LONG).show();
						}
					});
					return false;
				}
			} else {
				try {
					String query = "SELECT MAX(a.midx) maxno ";
					query += " FROM estimate_m a ";
					query += " WHERE a.ccode = '" + escSql(mTblCust.code) + "'";
					query += " AND a.ocode = " + mMyApp.getOfcCode();
					query += " AND a.estidate = '" + escSql(mTxtDate.getText().toString()) + "'";
					jsobj = WebUtil.getJSObjectSQL(query);

					if (jsobj == null || jsobj.isNull("maxno")) {
						return false;
					}

					mEstiNo = jsobj.getString("maxno");
				} catch (JSONException e) {
					e.printStackTrace();
					final String msg = e.getMessage();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "통신오류!\n" + msg, Toast.LENGTH_LONG).show();
						}
					});
					return false;
				}
			}

			return true;
		}


		/**
		 * Reads every detail row of mEstiNo joined with its master and product, ordered by seq.
		 * The header fields are copied from each row, so the last row's master values remain. A
		 * null array or JSON error returns false.
		 */
		private boolean getEstiList() {
			JSONArray jsarr;
			mLoaded.clear();
			mListCurPos = -1;

			try {
				String query = "";

				query = "SELECT a.midx, b.seq, b.pcode, b.pname, b.pnorm, b.qty, b.price, c.pce_bcode1, c.code2,";
				query += " a.deliverydate, a.refer, a.validate, a.title, a.paytype, a.remarks, a.extra1, a.extra2, a.vattype ,b.tot_amt";
				query += " FROM estimate_m a ";
				query += " INNER JOIN estimate_d b ON b.midx = a.midx ";
				query += " INNER JOIN product_m c ON c.code = b.pcode ";
				query += " WHERE a.midx = '" + escSql(mEstiNo) + "'";
				query += " ORDER BY b.seq ";
				jsarr = WebUtil.getJSArraySQL(query);
				if (jsarr == null) {
					return false;
				} else {
					JSONObject jsobj;

					for (int i = 0 ; i < jsarr.length() ; i++) {
						jsobj = jsarr.getJSONObject(i);
						EstimateEditItem curItem = new EstimateEditItem(jsobj.getString("midx"),
								jsobj.getInt("seq"),
								jsobj.getString("pcode"),
								jsobj.getString("pname"),
								jsobj.getString("pnorm"),
								jsobj.getString("pce_bcode1"),
								jsobj.getDouble("price"),
								jsobj.getDouble("qty"),
								jsobj.getString("code2"),
								jsobj.getDouble("tot_amt"));

						mDeriveDate = jsobj.getString("deliverydate");
						mRefer      = jsobj.getString("refer");
						mValidate   = jsobj.getString("validate");
						mTitle      = jsobj.getString("title");
						mPayType    = jsobj.getString("paytype");
						mBigo       = jsobj.getString("remarks");
						mExtra1     = jsobj.getString("extra1");
						mExtra2     = jsobj.getString("extra2");
						mVatType    = jsobj.getInt("vattype");

						mLoaded.add(curItem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				final String msg = e.getMessage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "통신오류!\n"+msg, Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
			return true;
		}
	}

	/**
	 * Writes all header fields and the VAT type to the master row of mEstiNo. The server reply
	 * counts as success only when it starts with "[ok]".
	 */
	private class TaskMasterUpdate extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			if (!mProgDialog.isShowing()) {
				mProgDialog.setMessage("견적서 비고 내용을 업데이트 중입니다.");
				mProgDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... voids) {
			String sqlStmt;
			sqlStmt = "UPDATE estimate_m SET ";
			sqlStmt += " deliverydate = '" + escSql(mDeriveDate) + "'";
			sqlStmt += ", refer = '" + escSql(mRefer) + "'";
			sqlStmt += ", validate = '" + escSql(mValidate) + "'";
			sqlStmt += ", title = '" + escSql(mTitle) + "'";
			sqlStmt += ", paytype = '" + escSql(mPayType) + "'";
			sqlStmt += ", remarks = '" + escSql(mBigo) + "'";
			sqlStmt += ", extra1 = '" + escSql(mExtra1) + "'";
			sqlStmt += ", extra2 = '" + escSql(mExtra2) + "'";
			sqlStmt += ", vattype = " + mVatType;
			sqlStmt += " WHERE midx = '" + escSql(mEstiNo) + "'";

			return WebUtil.getSqlExec(sqlStmt);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgDialog.dismiss();

			if (result.startsWith("[ok]")) {
				Toast.makeText(EstimateEditAct.this, "견적서 상세 내용을 업데이트 하였습니다.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(EstimateEditAct.this, "견적서 상세 내용을 업데이트를 실패하였습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Deletes one line on the server. strs holds estimate number, seq and line total. After the
	 * delete the remaining lines are counted: at zero the master row is removed and mEstiNo
	 * cleared; otherwise the master amount is lowered by the line total. Any step that does not
	 * return "[ok]" stops with false.
	 */
	private class TaskDelListItem extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... strs) {
			String sqlStmt;

			sqlStmt = "DELETE FROM estimate_d ";
			sqlStmt += " WHERE mcode = '" + escSql(strs[0]) + "'";
			sqlStmt += " AND seq = " + strs[1];

			if (!WebUtil.getSqlExec(sqlStmt).startsWith("[ok]")) {
				return false;
			}

			// 남은 상품이 없으면 estimate_m 삭제
			sqlStmt =  "SELECT COUNT(*) ";
			sqlStmt += " FROM estimate_d a ";
			sqlStmt += " WHERE a.mcode = '" + escSql(strs[0]) + "'";
			// The count decides between removing the master row and reducing its amount.
			double cnt = WebUtil.getSqlResultInt(sqlStmt);

			if (cnt == 0) {
				sqlStmt = "DELETE FROM estimate_m ";
				sqlStmt += " WHERE code = '" + escSql(strs[0]) + "'";

				if (!WebUtil.getSqlExec(sqlStmt).startsWith("[ok]")) {
					return false;
				}
				mEstiNo = "";
			} else {
				// else UPDATE estimate_m 문 실행.
				sqlStmt = "UPDATE estimate_m SET ";
				sqlStmt += " amount = amount - " + Double.valueOf(strs[2]);
				sqlStmt += " WHERE code = '" + escSql(strs[0]) + "'";
				if (!WebUtil.getSqlExec(sqlStmt).startsWith("[ok]")) {
					return false;
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			if (!isSuccess) {
				new AlertDialog.Builder(EstimateEditAct.this)
						.setTitle("처리실패")
						.setMessage("견적서 상품 삭제에 실패하였습니다.")
						.setPositiveButton("확인", null)
						.show();
			} else {
				succedDel();
			}

			if (mProgDialog != null && mProgDialog.isShowing()) {
				mProgDialog.dismiss();
			}
		}

		/**
		 * Removes the row at mListCurPos, which was set when the delete was chosen from the
		 * context menu, then refreshes the list and total.
		 */
		private void succedDel() {
			Toast.makeText(EstimateEditAct.this, getString(R.string.succ_del), Toast.LENGTH_SHORT).show();

			mArrList.remove(mListCurPos);
			mListAdapter.notifyDataSetChanged();
			displayTotal();
		}
	}
}
