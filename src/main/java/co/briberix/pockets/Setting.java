/*
 * Shows the app's settings from an XML preference resource and keeps most list titles showing the
 * current choice, since a ListPreference title does not update by itself. Choices of card
 * terminal, printer and barcode scanner are checked against Bluetooth paired devices before they
 * are accepted. Card-terminal options depend on an authentication result carried in the launching
 * intent. Confirmation dialogs from onCreateDialog drive the resets, registration hand-offs and an
 * AsyncTask that refreshes business details from a remote service. While the screen is resumed,
 * every shared-preference change triggers a backup request.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import co.briberix.pockets.card.CardDeviceIdRegistAct;
import co.briberix.pockets.patch.Emergency;
import co.briberix.pockets.patch.WnApplicationPatcher;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

import ksnetlib.android.KSNetMain;

/**
 * Reads and writes the default SharedPreferences, both directly and through the preferences
 * inflated from R.xml.setting, so both routes see the same stored values.
 */
public class Setting extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each must
	 * stay distinct.
	 */
	private final int REQUEST_CARD_DEVICE_ID_REGIST = 1;

	private final int REQUEST_ENABLE_BT = 2;
	private final int REQUEST_BARCODE_DEVICE_SELECT = 3;

	/**
	 * Dialog ids for showDialog. The managed-dialog mechanism builds each id once in
	 * onCreateDialog and reuses it, so a message is fixed the first time its id is shown.
	 */
	private final int DIALOG_JEGO_DEMO_USER = 0;
	private final int DIALOG_RECEIPT_SET_RESET = 1;
	private final int DIALOG_CARD_REG_ERROR = 2;
	private final int DIALOG_CARD_REG_FAILED = 3;
	private final int DIALOG_CARD_USE_CANCEL = 4;
	private final int DIALOG_CARD_USE_ONLY = 5;
	private final int DIALOG_CARD_DEVICE_REG = 6;
	private final int DIALOG_CARD_DEVICE_RESET = 7;
	private final int DIALOG_DEVICE_NOT_USE = 8;
	private final int DIALOG_DEVICE_UNSUPPORTED = 9;
	private final int DIALOG_CARD_OFFICE_INFO_RESET = 11;

	/**
	 * Application object, cast in initActivity; it supplies the demo-user check, the employee
	 * code, the device id and the office phone.
	 */
	private MyApp mMyApp = null;
	/**
	 * Non-null from the first click on the emergency patch item until a download fails, so further
	 * clicks are ignored while it is set.
	 */
	private Emergency	m_emergency		=	null;
	/**
	 * Download progress dialog, shared by the two download callbacks below.
	 */
	private ProgressDialog	m_progressDialog	=	null;
	private SharedPreferences mSharePref;
	private ListPreference mPreCardDeviceList;
	private ListPreference mPreBarcodeList;
	private CheckBoxPreference mPreSaleMultiSelect;
	private CheckBoxPreference mPreSaleAmountInput;
	private ListPreference mPaymentMethod;
	private ListPreference mListPrintDelay;
	private ListPreference mListCardDelay;
	private ListPreference mPrePrintDeviceList;
	private ListPreference mPcodeDispType;
	private ListPreference mListReceiptsetPages;
	private ListPreference mTaxChargeType;
	private CheckBoxPreference mPreCardDeviceUse;
	private CheckBoxPreference mPreCardDeviceUseOnly;
	private Preference mPreCardDeviceUserRegist;
	private Preference mPreCardDeviceIdRegist;
	private Preference mPreOfficeInfoReset;
	private CheckBoxPreference mPreOtherSendActivation;
	private Preference mPreReceiptEasySettingsStyle;
	private Preference mPreReceiptEasySettingsInput;
	private CheckBoxPreference mChkStockTakeAccrue;
	private PreferenceScreen mPaymentSetting;
	private PreferenceScreen mPreVanSetting;
	private CheckBoxPreference mPrefsStockTakeMultiSelect;
	private CheckBoxPreference mPrefsStockTakeInput;

	private Preference mPreReceiptSetting;

	private CheckBoxPreference mChkUseHtmlEmail;
	private EditTextPreference mTxtEmailToAddress1;
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {

             // The preferences must be inflated before initActivity, because every findPreference
             // call there expects the XML items to exist.
             super.onCreate(savedInstanceState);

             // Load the preference from an XML resource

             addPreferencesFromResource(R.xml.setting);

             // Same default preferences file that the PreferenceActivity items persist to, so
             // reads here see values the user changed on screen.
             mSharePref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

             initActivity();

     }

	 /**
	  * Leaving with the back key reports RESULT_CANCELED, unlike the dialog paths that finish with
	  * result codes 85 or 88.
	  */
	 @Override
	 public void onBackPressed() {
		 setResult(RESULT_CANCELED);
		 this.finish();
	 }
	 
	 /**
	  * Looks up each preference by key, attaches its listener and puts the current value into its
	  * title. Any missing key makes findPreference return null, and the following call then
	  * throws.
	  */
	 private void initActivity() {

		 mMyApp	= ((MyApp)getApplication());

		 // Only the first click creates the patcher and starts the version request. The callbacks
		 // below show, advance and close the progress bar.
		 Preference pref = findPreference("emergency_patch");
		 pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			 @Override
			 public boolean onPreferenceClick(Preference preference) {
				 if (m_emergency == null) {
					 m_emergency	=	new Emergency(Setting.this);
					 m_emergency.setOnDownloadListener(new WnApplicationPatcher.OnDownloadListener() {
						 @Override
						 public void onDownloadStateChanged(float progress, float total) {
							 // Progress arrives as a fraction of the whole. 0 opens the bar, 1
							 // closes it, and a value in between sets the percentage; for example,
							 // 0.42 becomes setProgress(42).
							 if (progress == 0) {
								 if (m_progressDialog == null) {
									 m_progressDialog = new ProgressDialog(Setting.this);
									 m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									 m_progressDialog.setMessage("파일을 다운로드 중 입니다. 다운로드가 완료되면, 자동으로 닫힙니다.");
									 m_progressDialog.show();
								 }
							 } else if (progress == 1) {
								 if (m_progressDialog != null) {
									 m_progressDialog.dismiss();
									 m_progressDialog = null;
								 }
							 } else if (progress > 0) {
								 m_progressDialog.setProgress((int)(progress * 100f));
							 }
						 }

						 @Override
						 public void onDownloadFailed() {
							 // On failure the dialog is closed and m_emergency is cleared, so the
							 // next click starts a new attempt.
							 if (m_progressDialog != null) {
								 m_progressDialog.dismiss();
								 m_progressDialog = null;
							 }
							 m_emergency = null;
							 Toast.makeText(Setting.this, "업데이트 도중 실패하였습니다.", Toast.LENGTH_LONG).show();
						 }
					 });
					 m_emergency.requestVersionUp();
				 }

				 // Returning false leaves the framework's default click handling in place.
				 return false;
			 }
		 });

		 // Clicks on the payment screen are routed through paymentSettingClicked, which either
		 // blocks demo users or applies the card-terminal authentication state.
		 mPaymentSetting= (PreferenceScreen)findPreference("card_payment_setting");
		 mPaymentSetting.setOnPreferenceClickListener(paymentSettingClicked);

		 mPaymentMethod = (ListPreference) findPreference("payment_method");
		 // The saved value must be one of the list's entry values. findIndexOfValue returns -1
		 // otherwise, and the entries lookup then throws. The same pattern repeats for each list
		 // titled below.
		 int index = mPaymentMethod.findIndexOfValue(mPaymentMethod.getValue());
		 CharSequence[] entries = mPaymentMethod.getEntries();
		 mPaymentMethod.setTitle("결제방법(" + entries[index] + ")");
		 mPaymentMethod.setOnPreferenceChangeListener(paymentMethodChanged);
		 mPaymentMethod.getValue();

		 // Held so paymentMethodChanged and initCardDeviceStatus can enable or disable the whole
		 // VAN sub-screen.
		 mPreVanSetting = (PreferenceScreen)findPreference("card_device_setting");

		 mPreCardDeviceUse= (CheckBoxPreference)findPreference("is_use_card_device");
		 mPreCardDeviceUse.setOnPreferenceClickListener(clickCardDeviceUse);
		 mPreCardDeviceUseOnly = (CheckBoxPreference)findPreference("is_use_card_device_only");
		 mPreCardDeviceUseOnly.setOnPreferenceClickListener(clickCardDeviceUseOnly);
		 mPreCardDeviceUserRegist = findPreference("card_device_user_regist");
		 mPreCardDeviceUserRegist.setOnPreferenceClickListener(clickCardDeviceUserRegist);
		 mPreCardDeviceIdRegist = findPreference("card_device_id_regist");
		 mPreCardDeviceIdRegist.setOnPreferenceClickListener(clickCardDeviceIdRegist);
		 mPreSaleMultiSelect = (CheckBoxPreference)findPreference("sale_multiprod");
		 mPreSaleMultiSelect.setOnPreferenceClickListener(clickMultiSelect);
		 mPreSaleAmountInput = (CheckBoxPreference)findPreference("sale_multiprod_input");
		 // Enables quantity input when multi-select is already on. When it is off, the input keeps
		 // the enabled state the XML gives it, and clickMultiSelect handles later toggles.
		 if(mPreSaleMultiSelect.isChecked()) mPreSaleAmountInput.setEnabled(true);
		 mPreReceiptSetting = findPreference("receiptset_reset");
		 mPreReceiptSetting.setOnPreferenceClickListener(clickReceipSettingReset);

		 mPreCardDeviceList = (ListPreference) findPreference("card_device_kind");
		 index = mPreCardDeviceList.findIndexOfValue(mPreCardDeviceList.getValue());
		 entries = mPreCardDeviceList.getEntries();
		 mPreCardDeviceList.setTitle("단말기 종류(" + entries[index] + ")");
		 mPreCardDeviceList.setOnPreferenceChangeListener(cardDeviceChanged);

		 mPrePrintDeviceList= (ListPreference) findPreference("printer_kind");
		 index = mPrePrintDeviceList.findIndexOfValue(mPrePrintDeviceList.getValue());
		 entries = mPrePrintDeviceList.getEntries();
		 mPrePrintDeviceList.setTitle("프린터 종류(" + entries[index] + ")");
		 mPrePrintDeviceList.setOnPreferenceChangeListener(printDeviceChanged);

		 mPreOtherSendActivation = (CheckBoxPreference)findPreference("other_send_activation");
		 mPreOtherSendActivation.setOnPreferenceClickListener(chkUseOtherSendClick);
		 mTxtEmailToAddress1 =  (EditTextPreference)findPreference("email_to_address1");
		 mChkUseHtmlEmail = (CheckBoxPreference)findPreference("use_email_form_html");

		 // Mirrors chkUseOtherSendClick at start-up, so the e-mail options are enabled when
		 // other-send is already checked.
		 if(mPreOtherSendActivation.isChecked()) {
			 mChkUseHtmlEmail.setEnabled(true);
			 mTxtEmailToAddress1.setEnabled(true);
		 }

		 mPreReceiptEasySettingsStyle = findPreference("receipt_easy_settings_style");
		 mPreReceiptEasySettingsStyle.setOnPreferenceClickListener(clickReceiptEasySettingsStyle);
		 // receiptset_index selects the style title; 0 gives the plain title. Any other value
		 // falls to default and keeps the title from the XML. onResume repeats this switch so a
		 // change made on another screen shows on return.
		 int tmpIndex = mSharePref.getInt("receiptset_index", 0);

		 switch (tmpIndex) {
			 case 0:
				 mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장)");
				 break;
			 case 1:
				 mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식1 (2줄)");
				 break;
			 case 2:
				 mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식2 (2줄)");
				 break;
			 case 3:
				 mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식3 (3줄)");
				 break;
			 case 4:
				 mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 박스 양식 (2줄)");
				 break;
			 default:
				 break;
		 }

		 mPreReceiptEasySettingsInput= findPreference("receipt_easy_settings_input");
		 mPreReceiptEasySettingsInput.setOnPreferenceClickListener(clickReceiptEasySettingsInput);

		 // Stock-take accrual is shown only when the application allows it. Otherwise the item is
		 // removed and unchecked, which also stores false, so a hidden option cannot stay on.
		 PreferenceCategory cate = (PreferenceCategory) findPreference("cate_stock_take");
		 mChkStockTakeAccrue= (CheckBoxPreference)findPreference("stock_take_accrue");
		 if(mMyApp.isUseStockTakeAccrue()) {
			 cate.addPreference(mChkStockTakeAccrue);
		 }else {
			 cate.removePreference(mChkStockTakeAccrue);
			 mChkStockTakeAccrue.setChecked(false);
		 }

		 // Scanner title uses the same index-to-entry lookup. barcodeDeviceChanged and
		 // onActivityResult both rewrite it later.
		 mPreBarcodeList = (ListPreference) findPreference("scaner_kind");
		 index = mPreBarcodeList.findIndexOfValue(mPreBarcodeList.getValue());
		 entries = mPreBarcodeList.getEntries();
		 mPreBarcodeList.setTitle("바코드 스캐너 종류 (" + entries[index] + ")");
		 mPreBarcodeList.setOnPreferenceChangeListener(barcodeDeviceChanged);
		 
		 // Both delay lists share delayChanged, which picks its title by key. The value itself is
		 // shown, as in "(3초)" for a stored "3".
		 mListPrintDelay = (ListPreference) findPreference("receiptset_print_delay2");
		 String delay = mListPrintDelay.getValue();
		 mListPrintDelay.setTitle("영수증 출력 지연시간 (" + delay + "초)");
		 mListPrintDelay.setOnPreferenceChangeListener(delayChanged);

		 mListCardDelay = (ListPreference) findPreference("receiptset_print_delay");
		 delay = mListCardDelay.getValue();
		 mListCardDelay.setTitle("카드 결제 영수증 출력 지연시간 (" + delay + "초)");
		 mListCardDelay.setOnPreferenceChangeListener(delayChanged);
		 
		 // Same enable rule as the sale multi-select: stock-take quantity input is enabled only
		 // when stock-take multi-select is on.
		 mPrefsStockTakeMultiSelect = (CheckBoxPreference)findPreference("stocktake_multiprod");
		 mPrefsStockTakeMultiSelect.setOnPreferenceClickListener(clickStockTakeMultiSelect);
		 mPrefsStockTakeInput = (CheckBoxPreference)findPreference("stocktake_multiprod_input");
		 if(mPrefsStockTakeMultiSelect.isChecked()) mPrefsStockTakeInput.setEnabled(true);
		 
		 // Starts disabled or enabled according to setAuthUser once the payment screen is opened.
		 mPreOfficeInfoReset = findPreference("dis_office_info_reset");
		 mPreOfficeInfoReset.setOnPreferenceClickListener(clickOfficeInfoReset);
		 
		 mPcodeDispType = (ListPreference)findPreference("pcode_disp_type");
		 index = mPcodeDispType.findIndexOfValue(mPcodeDispType.getValue());
		 entries = mPcodeDispType.getEntries();
		 mPcodeDispType.setTitle("표시 할 상품코드 종류 (" + entries[index] + ")");
		 
		 mListReceiptsetPages= (ListPreference)findPreference("receiptset_pages");
		 index = mListReceiptsetPages.findIndexOfValue(mListReceiptsetPages.getValue());
		 entries = mListReceiptsetPages.getEntries();
		 mListReceiptsetPages.setTitle("인쇄 매수 (" + entries[index] + ")");
		 
		 mTaxChargeType = (ListPreference)findPreference("tax_charge_type");
		 index = mTaxChargeType.findIndexOfValue(mTaxChargeType.getValue());
		 entries = mTaxChargeType.getEntries();
		 mTaxChargeType.setTitle("영수 구분(" + entries[index] + ")");
		 
		 // These three lists share one listener, which tells them apart by key.
		 mPcodeDispType.setOnPreferenceChangeListener(mPrefChangeListener);
		 mListReceiptsetPages.setOnPreferenceChangeListener(mPrefChangeListener);
		 mTaxChargeType.setOnPreferenceChangeListener(mPrefChangeListener);
	 }

	 /**
	  * Rewrites the title of whichever of the three lists changed, using the entry that matches
	  * the new value. Returning true lets the new value be stored.
	  */
	 private OnPreferenceChangeListener mPrefChangeListener = new OnPreferenceChangeListener() {
		 @Override
		 public boolean onPreferenceChange(Preference preference, Object newValue) {
			 int index = 0;
			 if(preference.getKey().equals("pcode_disp_type")) {
				 index = mPcodeDispType.findIndexOfValue(newValue.toString());
				 preference.setTitle("표시 할 상품코드 종류 ("+mPcodeDispType.getEntries()[index]+")");
			 }
			 if(preference.getKey().equals("receiptset_pages")) {
				 index = mListReceiptsetPages.findIndexOfValue(newValue.toString());
				 preference.setTitle("인쇄 매수 ("+mListReceiptsetPages.getEntries()[index]+")");
			 }
			 if(preference.getKey().equals("tax_charge_type")) {
				 index = mTaxChargeType.findIndexOfValue(newValue.toString());
				 preference.setTitle("영수 구분 (" + mTaxChargeType.getEntries()[index] + ")");
			 }
			 return true;
		 }
	 };

	 /**
	  * Demo users get the registration prompt. Everyone else has the card-terminal items enabled
	  * or disabled from the intent's authentication result each time the screen is opened.
	  */
	 private OnPreferenceClickListener paymentSettingClicked = new OnPreferenceClickListener() {
		 @Override
		 public boolean onPreferenceClick(Preference preference) {
			 if(mMyApp.isDemoUser())
				 showDialog(DIALOG_JEGO_DEMO_USER);
			 else
				 initCardDeviceStatus();
			 return false;
		 }
	 };

	 /**
	  * Accepts only "van" and "pg_payat", compared in lower case, and only for non-demo users.
	  * Returning false rejects the change, so the stored method stays as it was. The VAN
	  * sub-screen is enabled only for "van"; for example, "PG_PAYAT" becomes "pg_payat", disables
	  * it and is saved.
	  */
	 private OnPreferenceChangeListener paymentMethodChanged = new OnPreferenceChangeListener() {
		 @Override
		 public boolean onPreferenceChange(Preference preference, Object newValue) {
			 String paymentMethodID = newValue.toString().toLowerCase();
			 if(mMyApp.isDemoUser()) {
				 showDialog(DIALOG_JEGO_DEMO_USER);
			 } else {
				 if(paymentMethodID.equals("pg_payat"))
					 mPreVanSetting.setEnabled(false);
				 else if (paymentMethodID.equals("van"))
					 mPreVanSetting.setEnabled(true);
				 else
					 mPreVanSetting.setEnabled(false);

				 preference.getKey().equals("payment_method");
				 if(paymentMethodID.equals("van") || paymentMethodID.equals("pg_payat"))
					 return true;
			 }
			 return false;
		 }
	 };

	 /**
	  * Warns when the entered id is empty but accepts both empty and non-empty values.
	  */
	 private OnPreferenceChangeListener pgIdChanged = new OnPreferenceChangeListener() {
		 @Override
		 public boolean onPreferenceChange(Preference preference, Object newValue) {
			 String pgid = newValue.toString().toLowerCase();
			 if(pgid.length() > 0) {
				 return true;
			 }else {
				 Toast.makeText(Setting.this,"아이디 정보가 없을 경우 결제를 진행할 수 없습니다." ,Toast.LENGTH_LONG).show();
				 return true;
			 }
		 }
	 };

	 /**
	  * Opens a confirmation first; the reset itself runs from that dialog's confirm button.
	  */
	 private OnPreferenceClickListener clickReceipSettingReset = new OnPreferenceClickListener() {
		 @Override
		 public boolean onPreferenceClick(Preference preference) {
			 showDialog(DIALOG_RECEIPT_SET_RESET);
			 return false;
		 }
	 };

	 /**
	  * Runs after the checkbox has toggled, so isChecked is the new state. Checking enables the
	  * dependent items at once; unchecking asks for confirmation, and that dialog either disables
	  * them or restores the check.
	  */
	 private OnPreferenceClickListener clickCardDeviceUse = new OnPreferenceClickListener() {
		 @Override
		 public boolean onPreferenceClick(Preference preference) {
			 if(mPreCardDeviceUse.isChecked()) {
				 useCardDevice(true);
				 Toast.makeText(Setting.this,"카드 단말기를 사용합니다.",Toast.LENGTH_SHORT).show();
			 } else {
				 showDialog(DIALOG_CARD_USE_CANCEL);
			 }
			 return true;
		 }
	 };
	 /**
	  * Turning terminal-only payment on needs confirmation, and cancelling that dialog unchecks it
	  * again. Turning it off only shows a toast.
	  */
	 private OnPreferenceClickListener clickCardDeviceUseOnly = new OnPreferenceClickListener() {
		 @Override
		 public boolean onPreferenceClick(Preference preference) {
			 if(mPreCardDeviceUseOnly.isChecked()) {
				 showDialog(DIALOG_CARD_USE_ONLY);
			 } else {
				 Toast.makeText(Setting.this,"단말기 전용 결제가 해지되었습니다.",Toast.LENGTH_SHORT).show();
			 }
			 return true;
		 }
	 };
	 /**
	  * The confirm button of this dialog finishes the screen with result 88 for the caller to
	  * handle.
	  */
	 private OnPreferenceClickListener clickCardDeviceUserRegist = new OnPreferenceClickListener() {
		 @Override
		 public boolean onPreferenceClick(Preference preference) {
			 showDialog(DIALOG_CARD_DEVICE_REG);
			 return false;
		 }
	 };
	 /**
	  * Re-registering a terminal first erases the stored terminal id and business number, so it
	  * goes through a warning dialog.
	  */
	 private OnPreferenceClickListener clickCardDeviceIdRegist = new OnPreferenceClickListener() {
		 @Override
		 public boolean onPreferenceClick(Preference preference) {
			 showDialog(DIALOG_CARD_DEVICE_RESET);
			 return false;
		 }
	 };
	 /**
	  * Turning multi-select off also unchecks quantity input, so the stored input flag cannot stay
	  * true while its parent is off.
	  */
	 private OnPreferenceClickListener clickMultiSelect = new OnPreferenceClickListener() {
		 @Override
		 public boolean onPreferenceClick(Preference preference) {
			boolean isChecked = mPreSaleMultiSelect.isChecked();
			if(isChecked) {
				mPreSaleAmountInput.setEnabled(true);
			}else {
				mPreSaleAmountInput.setEnabled(false);
				mPreSaleAmountInput.setChecked(false);
			}
			 return false;
		 }
	 };
	 private OnPreferenceClickListener clickStockTakeMultiSelect = new OnPreferenceClickListener() {
		 @Override
		 public boolean onPreferenceClick(Preference preference) {
			 boolean isChecked = mPrefsStockTakeMultiSelect.isChecked();
			 if(isChecked) {
				 mPrefsStockTakeInput.setEnabled(true);
			 }else {
				 mPrefsStockTakeInput.setEnabled(false);
				 mPrefsStockTakeInput.setChecked(false);
			 }
			 return false;
		 }
	 };

	 /**
	  * "none" and "swipe" need no Bluetooth pairing and are accepted at once. Any other terminal
	  * must match a paired device name; otherwise the change is rejected and DIALOG_DEVICE_NOT_USE
	  * is shown.
	  */
	 private OnPreferenceChangeListener cardDeviceChanged = new OnPreferenceChangeListener() {
		 @Override
		 public boolean onPreferenceChange(Preference preference, Object newValue) {
			 String cardDeviceID = newValue.toString().toLowerCase();
			 if(cardDeviceID.equals("none") || cardDeviceID.equals("swipe"))
				 return true;
			 // isServiceable also stores the default adapter in mBluetoothAdapter, which the next
			 // line depends on. A false result means no adapter, an unsupported device or
			 // Bluetooth off with an enable request started.
			 if(!isServiceable(cardDeviceID))
				 return false;

			 Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			 if (pairedDevices.size() > 0) {
				 for (BluetoothDevice device : pairedDevices) {
					 // Names are compared in lower case after aliasing, so "SH2000" matches the
					 // list value "kis2000".
					 if (device.getName() == null) continue;
					 String deviceName = device.getName().toLowerCase();
					 if(deviceName.equals("sh2000")) deviceName = "kis2000";
					 
					 // Any paired device whose name contains "spp-r215" has its address saved
					 // under bx_mac_address during the scan, even if another device ends up
					 // matching. BluetoothDevice.toString gives the hardware address.
					 if(deviceName.contains("spp-r215")) {
						 SharedPreferences.Editor edit = mSharePref.edit();
						 edit.putString("bx_mac_address", device.toString());
						 edit.commit();
						 deviceName = "spp-r215";
					 }
					 // On a match the title takes the entry for the chosen value and the change is
					 // accepted, which ends the scan early.
					 if(deviceName.equals(cardDeviceID)) {
							int index = mPreCardDeviceList.findIndexOfValue(newValue.toString());
						 preference.setTitle("단말기 종류("+mPreCardDeviceList.getEntries()[index]+")");
						 return true;
					 }
				 }
			 }
			 showDialog(DIALOG_DEVICE_NOT_USE);
			 return false;
		 }
	 };
	 /**
	  * A printer choice is rejected for "swipe", which is card-only. Otherwise the title is
	  * updated first and then put back if no paired device matches.
	  */
	 private OnPreferenceChangeListener printDeviceChanged = new OnPreferenceChangeListener() {
		 @Override
		 public boolean onPreferenceChange(Preference preference, Object newValue) {
			 String printDeviceID = newValue.toString().toLowerCase();
			 if(printDeviceID.equals("swipe")) {
				 Toast.makeText(Setting.this,"선택하신 장비는 카드 전용 단말기입니다.",Toast.LENGTH_SHORT).show();
				 return false;
			 }

			 // This check runs before the "none" test, so even "none" is accepted only when
			 // Bluetooth is present and enabled.
			 if(!isServiceable(printDeviceID))
				 return false;

			 int index = mPrePrintDeviceList.findIndexOfValue(newValue.toString());
			 preference.setTitle("프린터 종류("+mPrePrintDeviceList.getEntries()[index]+")");
			 if(printDeviceID.equals("none"))
				 return true;
			 
			 // Matching follows cardDeviceChanged, plus an alias that turns any name containing
			 // "woosim" into "woosim"; for example, "Woosim-WSP" becomes "woosim".
			 Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			 if (pairedDevices.size() > 0) {
				 for (BluetoothDevice device : pairedDevices) {
					 if (device.getName() == null) continue;
					 String deviceName = device.getName().toLowerCase();
					 if(deviceName.equals("sh2000")) deviceName = "kis2000";

					 if(deviceName.contains("spp-r215")) {
						 SharedPreferences.Editor edit = mSharePref.edit();
						 edit.putString("bx_mac_address", device.toString());
						 edit.commit();
						 deviceName = "spp-r215";
					 }

					 if(deviceName.toLowerCase().contains("woosim"))
						 deviceName = "woosim";

					 if(deviceName.equals(printDeviceID)) {
						 return true;
					 }
				 }
			 }
			 // No paired match: the title goes back to the stored value's entry, because returning
			 // false keeps the old value.
			 index = mPrePrintDeviceList.findIndexOfValue(mPrePrintDeviceList.getValue());
			 preference.setTitle("프린터 종류("+mPrePrintDeviceList.getEntries()[index]+")");
			 showDialog(DIALOG_DEVICE_NOT_USE);
			 return false;
		 }
	 };

	 /**
	  * Enables or disables the HTML e-mail option and the recipient address together with the
	  * other-send checkbox.
	  */
	 private OnPreferenceClickListener chkUseOtherSendClick = new OnPreferenceClickListener() {
		 @Override
		 public boolean onPreferenceClick(Preference preference) {

			 boolean isChecked = mPreOtherSendActivation.isChecked();

			 if(isChecked) {
				 mChkUseHtmlEmail.setEnabled(true);
				 mTxtEmailToAddress1.setEnabled(true);
			 }else {
				 mChkUseHtmlEmail.setEnabled(false);
				 mTxtEmailToAddress1.setEnabled(false);
			 }

			 return true;
		 }
	 };

	 /**
	  * Opens the style chooser without waiting for a result. onResume refreshes the style title
	  * when this screen returns.
	  */
	 private OnPreferenceClickListener clickReceiptEasySettingsStyle = new OnPreferenceClickListener() {
		 @Override
		 public boolean onPreferenceClick(Preference preference) {
			 Intent intent2 = new Intent(Setting.this, ReceiptEasySettingsStyle.class);
			 startActivity(intent2);

			 return false;
		 }
	 };

	 private OnPreferenceClickListener clickReceiptEasySettingsInput = new OnPreferenceClickListener() {
		 @Override
		 public boolean onPreferenceClick(Preference preference) {
			 Intent intent2 = new Intent(Setting.this, ReceiptEasySettingsInput.class);
			 startActivity(intent2);

			 return false;
		 }
	 };

	 /**
	  * The title follows the new choice at once and is put back when the choice is rejected.
	  * "none" and any value other than "PM3" are accepted without a pairing check.
	  */
	 private OnPreferenceChangeListener barcodeDeviceChanged = new OnPreferenceChangeListener() {
		 @Override
		 public boolean onPreferenceChange(Preference preference, Object newValue) {
			 String barcodeDeviceID = newValue.toString().toLowerCase();
			 int index;
			 if (preference.getKey().equals("scaner_kind")) {
				 index = mPreBarcodeList.findIndexOfValue(newValue.toString());
				 preference.setTitle("바코드 스캐너 종류 ("+mPreBarcodeList.getEntries()[index]+")");
			 }

			 if(barcodeDeviceID.equals("none"))
				 return true;
			 // Stored in the shared field as isServiceable does, but Bluetooth being off is not
			 // checked here.
			 mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			 if (mBluetoothAdapter == null) {
				 // Device does not support Bluetooth
				 Toast.makeText(Setting.this, "블루투스를 지원하지 않습니다.\n확인 후 사용해 주십시오..", Toast.LENGTH_LONG).show();
				 index = mPreBarcodeList.findIndexOfValue(mPreBarcodeList.getValue());
				 preference.setTitle("바코드 스캐너 종류 ("+mPreBarcodeList.getEntries()[index]+")");
				 return false;
			 }

			 // The raw value is compared case-sensitively. PM3 needs a specific device, so the
			 // change is rejected for now and a device list is opened. onActivityResult stores
			 // "PM3" and the chosen address once a device is picked.
			 if (newValue.toString().equals("PM3")) {
				 Intent serverIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
				 serverIntent.putExtra("call_type", 1);
				 startActivityForResult(serverIntent, REQUEST_BARCODE_DEVICE_SELECT);
				 index = mPreBarcodeList.findIndexOfValue(mPreBarcodeList.getValue());
				 preference.setTitle("바코드 스캐너 종류 ("+mPreBarcodeList.getEntries()[index]+")");
				 return false;
			 }
			 return true;
		 }
	 };
	 
	 /**
	  * Both delay lists come here. The key decides which title pattern receives the new value.
	  */
	 private OnPreferenceChangeListener delayChanged = new OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			 if(preference.getKey().equals("receiptset_print_delay2")) {
				 preference.setTitle("영수증 출력 지연시간 ("+newValue.toString()+"초)");
			 }else if(preference.getKey().equals("receiptset_print_delay")) {
				 preference.setTitle("카드 결제 영수증 출력 지연시간 ("+newValue.toString()+"초)");
			 }
			return true;
		}
	 };
	 
	/**
	 * The key check is redundant with how the listener is attached, but it keeps the dialog tied
	 * to the office-info reset item.
	 */
	private OnPreferenceClickListener clickOfficeInfoReset = new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if(preference.getKey().equals("dis_office_info_reset")) {
					showDialog(DIALOG_CARD_OFFICE_INFO_RESET);
				}
				return false;
			}
	};

	/**
	 * Attached by displayOffInfo. Shows the entered phone in upper case using the default locale,
	 * or a placeholder when it is empty.
	 */
	private OnPreferenceChangeListener offTelChanged = new OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String strTemp = newValue.toString().toUpperCase(Locale.getDefault());
			if(TextUtils.isEmpty(strTemp) && preference.getKey().equals("business_registration_Tel")) {
				preference.setSummary("사업자 연락처가 지정되지 않았습니다.\n카드밴사 등록 후 사업자 정보를 재설정하거나 직접 입력해주십시오.");
			}else {
				preference.setSummary(strTemp);
			}
			return true;
		}
	};

	/**
	 * card_device_auth_result comes from the intent that started this screen. Null shows an error
	 * dialog; "0" or "1" asks for user registration and disables the VAN screen; "2" applies the
	 * registered state; any other value shows the failure dialog.
	 */
	private void initCardDeviceStatus() {

		String dataNetAuth = getIntent().getStringExtra("card_device_auth_result");
		if (dataNetAuth == null) {
			showDialog(DIALOG_CARD_REG_ERROR);
			return;
		}

		if (dataNetAuth.equals("0")
				|| dataNetAuth.equals("1")) {
			mPreCardDeviceUserRegist.setEnabled(true);
			mPreCardDeviceUserRegist.setSummary("정품 사용자 등록을 해주십시오.");
			mPreVanSetting.setEnabled(false);
			return;
		} else if(dataNetAuth.equals("2")) {
			setAuthUser();
			return;
		} else {
			showDialog(DIALOG_CARD_REG_FAILED);
		}
	}
	/**
	 * Puts the items into their registered but no-terminal state first: user registration off,
	 * terminal registration on, office reset off. The block below unlocks the rest only when a
	 * terminal id is stored.
	 */
	private void setAuthUser() {

		mPreCardDeviceUserRegist.setEnabled(false);
		mPreCardDeviceUserRegist.setSummary("정품등록이 완료되었습니다.");
		mPreCardDeviceIdRegist.setEnabled(true);
		mPreCardDeviceIdRegist.setSummary("단말기 등록을 합니다.");
		mPreOfficeInfoReset.setEnabled(false);
		mPreOfficeInfoReset.setSummary("단말기 등록 후 시도해주십시오.");
		// 단말기번호가 있으면...
		SharedPreferences mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
		// Reads the same default preferences as the field of the same name. An empty string means
		// no terminal has been registered yet.
		String cardDeviceID = mSharePref.getString("card_device_id", "");//단말기번호
		if(!cardDeviceID.equals("")) {
			setEnablePreferenceCardDeviceUse();
			// Shows the stored terminal id and business number as read-only summaries, then fills
			// the business detail summaries.
			Preference pref = findPreference("disp_card_device_id");
			pref.setSummary(cardDeviceID);
			pref = findPreference("disp_office_sn");
			String strTemp = mSharePref.getString("business_registration_number", "");
			pref.setSummary(strTemp);
			mPreOfficeInfoReset.setEnabled(true);
			mPreOfficeInfoReset.setSummary("서버에서 사업자 정보를 불러와 다시 설정합니다.");
			displayOffInfo();
		}
	}
	/**
	 * Once a terminal id exists, the registration item is relabelled as a reset. The dependent
	 * items are re-enabled only when terminal use is already checked.
	 */
	private void setEnablePreferenceCardDeviceUse() {

		boolean useCardDevice = mPreCardDeviceUse.isChecked();
		mPreCardDeviceUse.setEnabled(true);
		mPreCardDeviceUse.setSummary("단말기 사용을 설정합니다.");
		mPreCardDeviceIdRegist.setTitle("초기화");
		mPreCardDeviceIdRegist.setSummary("단말기 정보를 초기화합니다.");

		if(useCardDevice)
			useCardDevice(true);
	}

	/**
	 * Enables or disables the items that depend on terminal use without changing their checked
	 * values.
	 */
	private void useCardDevice(boolean useIt) {
		mPreCardDeviceUseOnly.setEnabled(useIt);
		mPreCardDeviceList.setEnabled(useIt);
		mPreOtherSendActivation.setEnabled(useIt);
	}

	private void receiptSettingReset() {
		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sharePref.edit();
		edit.putString("receiptset_title", "영 수 증");
		edit.putBoolean("receiptset_custinfo", true);
		edit.putBoolean("receiptset_recv", true);
		edit.putBoolean("receiptset_baln", true);
		edit.putBoolean("receiptset_sign", true);
		edit.putBoolean("receiptset_barcode", true);
		edit.putBoolean("receiptset_code2", false);
		edit.putBoolean("receiptset_qnt", false);
		edit.putBoolean("receiptset_total_only", false);
		edit.putString("receiptset_memo1", "");
		edit.putString("receiptset_memo2", "");
		edit.putString("receiptset_memo3", "");
		edit.putString("receiptset_memo4", "");
		edit.putString("receiptset_memo5", "");
		edit.putString("receiptset_memo6", "");
		edit.putString("receiptset_memo7", "");
		edit.putString("receiptset_memo8", "");
		edit.putString("receiptset_memo9", "");
		edit.putString("receiptset_pages", "1");
		edit.putString("receiptset_line1_head", "상품명(규격)               단가");
		edit.putString("receiptset_line1_f1", "seq");
		edit.putString("receiptset_line1_f1_size", "2");
		edit.putString("receiptset_line1_f2", "pnamepnorm");
		edit.putString("receiptset_line1_f2_size", "19");
		edit.putString("receiptset_line1_f3", "price");
		edit.putString("receiptset_line1_f3_size", "9");
		edit.putString("receiptset_line1_f4", "none");
		edit.putString("receiptset_line1_f4_size", "0");
		edit.putString("receiptset_line2_head", "바코드           수량      금액");
		edit.putString("receiptset_line2_f1", "bcode");
		edit.putString("receiptset_line2_f1_size", "13");
		edit.putString("receiptset_line2_f2", "qnt");
		edit.putString("receiptset_line2_f2_size", "7");
		edit.putString("receiptset_line2_f3", "total");
		edit.putString("receiptset_line2_f3_size", "10");
		edit.putString("receiptset_line2_f4", "none");
		edit.putString("receiptset_line2_f4_size", "0");
		edit.putString("receiptset_line3_head", "");
		edit.putString("receiptset_line3_f1", "none");
		edit.putString("receiptset_line3_f1_size", "0");
		edit.putString("receiptset_line3_f2", "none");
		edit.putString("receiptset_line3_f2_size", "0");
		edit.putString("receiptset_line3_f3", "none");
		edit.putString("receiptset_line3_f3_size", "0");
		edit.putString("receiptset_line3_f4", "none");
		edit.putString("receiptset_line3_f4_size", "0");
		edit.putBoolean("receiptset_sort_pname", false);
		edit.putBoolean("receiptset_separate_minus", false);
		// commit writes synchronously, so the backup requested next and the screen restart in the
		// dialog both see the new values.
		edit.commit();
		MyApp.requestBackup(getApplicationContext());
	}

	/**
	 * The builder is not cancelable, so these dialogs close only through their buttons. An id
	 * without a case still gets a dialog with just the title.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle("알림");

		switch(id) {
		case DIALOG_CARD_REG_ERROR:
			builder.setMessage("정품인증 확인중 오류가 발생하였습니다.").setPositiveButton("확인", null);
			break;
		case DIALOG_CARD_REG_FAILED:
			builder.setMessage("정품인증에 실패했습니다.").setPositiveButton("확인", null);
			break;
		case DIALOG_JEGO_DEMO_USER:
			// The device id is read once, when this dialog is first built. Confirming finishes
			// with result 85 for the caller to act on.
			builder.setMessage("포켓경영 정품 사용자가 아닙니다.\n\n장치ID: "+mMyApp.getDeviceUuID()+"\n등록문의 : 02-555-0100\n문의 시 카드 단말기 사용요청도\n함께 해주십시오.\n\n지금 바로 등록하시겠습니까?")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(85);
					Setting.this.finish();
				}
			}).setNegativeButton("취소", null);
			break;
		case DIALOG_RECEIPT_SET_RESET:
			builder.setMessage("영수증 양식 관련 설정을 초기화 하시겠습니까?\n초기화 후 이전 설정으로 되돌릴 수 없습니다.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The reset is followed by a restart of this activity with its original
					// intent, so every title and checkbox reloads from the updated preferences.
					receiptSettingReset();
					finish();
					startActivity(getIntent());
				}
			}).setNegativeButton("취소", null);
			break;
		case DIALOG_CARD_USE_ONLY:
			// Confirm keeps terminal-only payment checked; cancel clears the check that the click
			// had already made.
			builder.setMessage("카드 결제시 내부 / 외부를 묻지 않고\n내부(단말기) 결제로 고정됩니다.\n계속하시겠습니까?")
			.setPositiveButton("확인", null)
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPreCardDeviceUseOnly.setChecked(false);
				}
			});
			break;
		case DIALOG_CARD_USE_CANCEL:
			// The checkbox is already unchecked when this shows. Confirm disables the dependent
			// items, while cancel re-checks it and keeps them enabled.
			builder.setMessage("카드 단말기 사용을 취소하시겠습니까?")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					useCardDevice(false);
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPreCardDeviceUse.setChecked(true);
					useCardDevice(true);
				}
			});
			break;
		case DIALOG_CARD_DEVICE_REG:
			builder.setMessage("카드 단말기를 사용하시겠습니까?\n사용을 위해서 정품 등록이 필요합니다.\n계속하시면 '확인'을 눌러주십시오.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming hands user registration back to the caller through result 88.
					setResult(88);
					finish();
				}
			}).setNegativeButton("취소", null);
			break;
		case DIALOG_CARD_DEVICE_RESET:
			builder.setMessage("단말기 번호를 등록합니다.\n\n현재 입력되어 있다면 '초기화'됩니다.\n경고!!! '초기화' 후에\n이전 정보로 되돌릴 수 없습니다.\n\n등록하시려면 '확인'해주십시오.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Terminal use is turned off before its id is erased, so the stored flag does
					// not stay on without a terminal.
					if(mPreCardDeviceUse.isChecked())
						mPreCardDeviceUse.setChecked(false);

					startCardDeviceIdRegistAct();
				}
			}).setNegativeButton("취소", null);
			break;
		case DIALOG_DEVICE_NOT_USE:
			builder.setMessage("선택하신 기기를 사용할 수 없습니다.\n안드로이드 블루투스 설정에서\n기기 추가 후에 시도해주십시오.")
			.setPositiveButton("검색", null);
			break;
		case DIALOG_DEVICE_UNSUPPORTED:
			builder.setMessage("사용하고 계신 안드로이드 단말기에서는\n선택하신 카드 단말기를 사용하실 수가 없습니다.\n문의 : 02-555-0100")
			.setPositiveButton("닫기", null);
			break;
		case DIALOG_CARD_OFFICE_INFO_RESET:
			builder.setMessage("카드밴사에 등록된 최신 사업자 정보를\n가져와서 다시 설정합니다.\n\n최근 카드밴사에 업데이트 내역이 있다면\n반드시 실행해주십시오.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new TaskOfficeInfoReset().execute();
				}
			}).setNegativeButton("취소", null);
			break;
		}
		// create is reached for every id, so showDialog never gets null here.
		return builder.create();
	}
	/**
	 * RESULT_CANCELED returns early for every request. So the failure toast for REQUEST_ENABLE_BT
	 * appears only for result codes other than RESULT_OK and RESULT_CANCELED.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		if(resultCode == RESULT_CANCELED) return;
		switch (requestCode) {
		case REQUEST_BARCODE_DEVICE_SELECT:
			if (resultCode == RESULT_OK) {
				// The chosen address must be non-empty. Saving it together with scaner_kind "PM3"
				// completes the choice that barcodeDeviceChanged had rejected.
				Bundle extras = data.getExtras();
				String address = extras.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				if(TextUtils.isEmpty(address)) {
					Toast.makeText(getApplicationContext(),"선택된 장비가 없습니다.\n다시 선택해주십시오." ,Toast.LENGTH_LONG).show();
				}else {
					SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor edit = sharePref.edit();
					edit.putString("pm3_device_address", address);
					edit.putString("scaner_kind", "PM3");
					edit.commit();
					// The title is set by hand because the list value was written to preferences
					// directly, not through the ListPreference.
					mPreBarcodeList.setTitle("바코드 스캐너 종류 (" + mPreBarcodeList.getEntries()[mPreBarcodeList.findIndexOfValue("PM3")] + ")");
				}
			}
			break;
		// Any non-cancelled result from terminal registration restarts this screen with the same
		// intent, so the authentication extra survives and the new id is read again.
		case REQUEST_CARD_DEVICE_ID_REGIST:
			this.finish();
			startActivity(getIntent());
			
			break;
		case REQUEST_ENABLE_BT:
			if(resultCode == RESULT_OK) {
				Toast.makeText(this, "블루투스 장치에 연결되었습니다.\n사용 장치를 선택해주십시오.", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "블루투스 장치에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * Clears the terminal id and business number before registration starts, so setAuthUser sees
	 * an empty id if registration ends without storing a new one.
	 */
	private void startCardDeviceIdRegistAct() {

		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sharePref.edit();

		edit.putString("card_device_id", "");
		edit.putString("business_registration_number", "");
		edit.commit();

		Intent intent = new Intent(this, CardDeviceIdRegistAct.class);
		startActivityForResult(intent, REQUEST_CARD_DEVICE_ID_REGIST);
	}
	/**
	 * Closes the screen when no employee code is set. The style title is refreshed because
	 * receiptset_index can change while another screen is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mMyApp.getEmpCode() == null || TextUtils.isEmpty(mMyApp.getEmpCode()))
			this.finish();

		int tmpIndex = mSharePref.getInt("receiptset_index", 0);

		switch (tmpIndex) {
			case 0:
				mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장)");
				break;
			case 1:
				mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식1 (2줄)");
				break;
			case 2:
				mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식2 (2줄)");
				break;
			case 3:
				mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식3 (3줄)");
				break;
			case 4:
				mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 박스 양식 (2줄)");
				break;
			default:
				break;
		}

		// Registered here and removed in onPause, so backups are requested only for changes made
		// while this screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
	}
	/**
	 * Every key change requests a backup, including the direct writes made by the reset and
	 * registration code.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		MyApp.requestBackup(this);
	}
	
	/**
	 * Set by isServiceable and barcodeDeviceChanged. The pairing loops use it only after
	 * isServiceable has returned true.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Checks Bluetooth in this order: an adapter exists, a WOOSIM printer is not used on API level
	 * FROYO or lower, and the adapter is enabled. When Bluetooth is off it asks the user to turn
	 * it on and returns false, so the user must choose again afterwards.
	 */
	private boolean isServiceable(String deviceID) {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			// Device does not support Bluetooth
			Toast.makeText(this, "블루투스를 지원하지 않습니다.\n확인 후 사용해 주십시오..", Toast.LENGTH_LONG).show();
			return false;
		}
		if(deviceID.equalsIgnoreCase("WOOSIM")) {
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				// 사용할 수 없다.
				showDialog(DIALOG_DEVICE_UNSUPPORTED);
				return false;
			}
		}
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			return false;
		}
		return true;
	}
	/**
	 * Loads the business details registered for the stored terminal id and business number. The
	 * device and number are read on the UI thread, the remote query runs in the background, and
	 * the results are saved and shown back on the UI thread.
	 */
	private class TaskOfficeInfoReset extends AsyncTask<Void, Void, Boolean>{

		private SharedPreferences mPreferences;
		private ProgressDialog mProgressDialog;
		/**
		 * Kept as a field so onPostExecute can read the library's error message after a failed
		 * request.
		 */
		private KSNetMain mKSNet = new KSNetMain();

		private String mBusinessRegistrationCeo;
		private String mBusinessRegistrationName;
		private String mBusinessRegistrationNumber;
		private String mBusinessRegistrationAddr;

		private String mCardDeviceID;


		/**
		 * 1 means the request returned null. It stays 0 when a reply came back without Status "O".
		 */
		private int mErrNum;
		/**
		 * Runs on the UI thread before the query. The modal progress dialog blocks the screen
		 * until onPostExecute closes it.
		 */
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(Setting.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setTitle("조회중");
			mProgressDialog.setMessage("카드밴사에 등록된 사업자 정보를 불러오는 중입니다.\n잠시만 기다려 주십시오.");
			mProgressDialog.show();
			mPreferences = PreferenceManager.getDefaultSharedPreferences(Setting.this);
			mCardDeviceID = mPreferences.getString("card_device_id", "");
			mBusinessRegistrationNumber = mPreferences.getString("business_registration_number", "");
		}
		@Override
		protected Boolean doInBackground(Void... voids) {

			// A null table is the only failure detected here. Any reply, even a refusal, goes on
			// to parsing.
			Hashtable<String, String> ht = mKSNet.requestAuthentication("210.181.28.137", 9531, mCardDeviceID, mBusinessRegistrationNumber);
			if (ht == null) {
				mErrNum = 1;
				return false;
			}
			// The keys are copied to an array so parsing can walk them by index. Hashtable order
			// is not fixed, but each key is handled on its own, so order does not matter.
			String[] keys = ht.keySet().toArray(new String[0]);

			return parsingResultString(keys, ht);
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// The progress dialog is closed before any toast. mErrNum 1 (no answer from the VAN)
			// shows the VAN's error instead of the mismatch message.
			mProgressDialog.dismiss();
			// Only a successful result writes anything, so a failed query leaves the stored
			// business details unchanged.
			if(!aBoolean) {
				if(mErrNum != 1) {
					Toast.makeText(Setting.this,"단말기 번호와 사업자 번호가 일치하지 않습니다.\n다시 입력해주십시오.",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Setting.this, mKSNet.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				SharedPreferences.Editor edit = mPreferences.edit();
				edit.putString("business_registration_Name", mBusinessRegistrationName);
				edit.putString("business_registration_Ceo", mBusinessRegistrationCeo);
				edit.putString("business_registration_Address", mBusinessRegistrationAddr);
				// The phone is not part of the reply; it comes from the application object.
				// business_registration_set2 records that the details were set this way.
				edit.putString("business_registration_Tel", mMyApp.getOfcTel());
				edit.putBoolean("business_registration_set2", true);
				edit.commit();

				// Redraws the summaries from the values just committed.
				displayOffInfo();
			}
		}

		/**
		 * Returns true only when Status, after trimming, is exactly "O". Address, franchise id and
		 * representative are stored when present and otherwise keep their previous values, which
		 * start as null.
		 */
		private boolean parsingResultString(String[] keys, Hashtable<String, String> ht) {
			boolean flag = false;
			for(int i = 0; i < keys.length; i++) {
				if(keys[i].equals("Status")) {
					String temp = ht.get(keys[i]).trim();
					if(temp.equals("O")) flag = true;
				} else if(keys[i].equals("FranchiseAddress")) {
					mBusinessRegistrationAddr = ht.get(keys[i]).trim();
				} else if(keys[i].equals("FranchiseID")) {
					mBusinessRegistrationName = ht.get(keys[i]).trim();
				} else if(keys[i].equals("Representative")) {
					mBusinessRegistrationCeo = ht.get(keys[i]).trim();
				}
			}
			return flag;
		}
	}
	/**
	 * Fills the four business summaries from preferences, showing a placeholder when a value is
	 * empty. It also enables the phone item and attaches offTelChanged so later edits update its
	 * summary.
	 */
	private void displayOffInfo() {
		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(this);
		Preference pref = findPreference("business_registration_Name");
		String strTemp = sharePref.getString("business_registration_Name", "");
		String strMessage;
		if(TextUtils.isEmpty(strTemp)){
			strMessage = "사업자명이 지정되지 않았습니다.\n카드밴사 등록 후 사업자 정보를 재설정 해주십시오.";
		} else {
			strMessage = strTemp;
		}
		pref.setSummary(strMessage);
		pref = findPreference("business_registration_Ceo");
		strTemp = sharePref.getString("business_registration_Ceo", "");
		if(TextUtils.isEmpty(strTemp)){
			strMessage = "사업자 대표가 지정되지 않았습니다.\n카드밴사 등록 후 사업자 정보를 재설정 해주십시오.";
		} else {
			strMessage = strTemp;
		}
		pref.setSummary(strMessage);

		// Unlike the other three fields, the phone is an editable item, so it is enabled here and
		// given its own change listener.
		EditTextPreference prefOffTel = (EditTextPreference)findPreference("business_registration_Tel");
		prefOffTel.setEnabled(true);
		prefOffTel.setOnPreferenceChangeListener(offTelChanged);
		strTemp = sharePref.getString("business_registration_Tel", "");
		if(TextUtils.isEmpty(strTemp)){
			strMessage = "사업자 연락처가 지정되지 않았습니다.\nCS프로그램 사업자 정보를 재설정하거나 직접 입력해주십시오.";
		} else {
			strMessage = strTemp;
		}
		prefOffTel.setSummary(strMessage);

		pref = findPreference("business_registration_Address");
		strTemp = sharePref.getString("business_registration_Address", "");
		if(TextUtils.isEmpty(strTemp)){
			strMessage = "사업자 주소가 지정되지 않았습니다.\n카드밴사 등록 후 사업자 정보를 재설정 해주십시오.";
		} else {
			strMessage = strTemp;
		}
		pref.setSummary(strMessage);
	}
}
