/*
 * Shows the result of a cancelled card or cash receipt transaction passed in Intent extras, and
 * can print a receipt over Bluetooth. The "result" map fills the on-screen fields, and the
 * "receipt_data" map feeds Receipt when printing. Printing first makes sure Bluetooth is on,
 * possibly through an enable request answered in onActivityResult. A confirmation dialog then
 * builds and prints the receipt.
 */
package co.briberix.pockets.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.briberix.pockets.R;
import co.briberix.pub.util.Receipt;

import java.text.DecimalFormat;
import java.util.HashMap;

public class KscicCancelResultAct extends Activity {
	/**
	 * Request code matched in onActivityResult to resume printing.
	 */
	private final int REQUEST_ENABLE_BT = 0x01;

	TextView et_Response1;
	TextView et_Response2;
	TextView et_Response3;
	TextView et_Response4;
	TextView et_Response5;
	TextView et_Response6;
	TextView et_Response7;
	TextView et_Response8;

	String mAuthDate;
	String mSign;
	String mReceiptNo;
	String mCancelType;
	String mPayType;

	String prevAuthNum = "";
	String prevAuthDate = "";
	String prevClassfication = "";

	private HashMap<String, String> mHm_ReciveData;
	private HashMap<String, String> mHm_receiptData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kscic_cancel_result);

		// Must run first: it binds the TextViews written below, and it reads the pay_type extra,
		// which must be present.
		initViews();

		mHm_ReciveData = (HashMap<String, String>) getIntent()
				.getSerializableExtra("result");
		mHm_receiptData = (HashMap<String, String>) getIntent()
				.getSerializableExtra("receipt_data");

		// Authdate must hold at least 12 digits in YYMMDDhhmmss form, and it is reshaped to
		// "20YY-MM-DD hh:mm:ss".
		String auth_date = mHm_ReciveData.get("Authdate").trim();
		auth_date = "20" + auth_date.substring(0, 2) + "-" + auth_date.substring(2, 4) + "-" + auth_date.substring(4, 6) + " "
				 + auth_date.substring(6, 8) + ":" + auth_date.substring(8, 10) + ":" + auth_date.substring(10, 12);
		mAuthDate = auth_date;
		et_Response1.setText(auth_date);
		et_Response2.setText(mHm_ReciveData.get("BranchNM"));
		et_Response3.setText(mHm_ReciveData.get("BIZNO"));
		et_Response4.setText(getIntent().getStringExtra("trade_number"));
		et_Response5.setText(mHm_ReciveData.get("CardNo"));
		et_Response6.setText(mHm_ReciveData.get("PayType"));
		et_Response7.setText(mHm_ReciveData.get("AuthNum"));
		// parseInt drops leading zeros, e.g. "000015000" -> "15000원"; no thousands separator is
		// added here, unlike on the receipt.
		et_Response8.setText(Integer.parseInt(mHm_ReciveData.get("Amount")) + "원");
	}

	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.approval_result_print:
			printReciptOnBluetooth();
			break;
		case R.id.approval_result_close:
			finish();
			break;
		}
	}

	private void printReciptOnBluetooth() {
		// A null adapter means the device has no Bluetooth.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter == null) {
			Toast.makeText(this, "블루투스를 사용할 수 없습니다.", 0).show();
		} else if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Printing continues in onActivityResult only if the user turns Bluetooth on.
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			printReceipt();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the user declines, or the request code is different, nothing is printed.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			printReceipt();
		}
	}

	private void printReceipt() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(KscicCancelResultAct.this);
		alertDialog
		.setTitle("알림")
		.setMessage("영수증을 출력 하시겠습니까?")
		.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int which) {

				// Every receipt field comes from receipt_data; a missing "sum" or "taxMode" makes
				// Integer.valueOf throw NumberFormatException.
				Receipt receipt = new Receipt(KscicCancelResultAct.this);

				String tradeType = mHm_receiptData.get("tradeType");
				boolean reissue_type = Boolean.valueOf( mHm_receiptData.get("reissue") );
				String tradeNumber = mHm_receiptData.get("tradeNumber");
				String licensee_name = mHm_receiptData.get("licenseeName");
				String licensee_number = mHm_receiptData.get("licenseeNumber");
				String licensee_Owner = mHm_receiptData.get("licenseeOwner");
				String licensee_Address = mHm_receiptData.get("licenseeAddress");
				String licensee_Phone = mHm_receiptData.get("licenseePhone");
				String cardName = mHm_receiptData.get("cardName");
				String cardNumber = mHm_receiptData.get("cardNumber");
				String installment = mHm_receiptData.get("installment");
				String authNumber = mHm_receiptData.get("authNumber");
				String authDate = mHm_receiptData.get("authDate");
				String companyName = mHm_receiptData.get("compName");
				// Integer.valueOf strips leading zeros before grouping, e.g. "0015000" -> "15000"
				// -> "15,000".
				String price = makeStringComma( String.valueOf(Integer.valueOf( mHm_receiptData.get("sum") )) );
				String mF_id = mHm_receiptData.get("franchiseNum");
				int taxMode = Integer.valueOf(mHm_receiptData.get("taxMode"));

				receipt.setReceiptItem(
						tradeType,
						reissue_type,
						tradeNumber,
						licensee_name,
						licensee_number,
						licensee_Owner,
						licensee_Address,
						licensee_Phone,
						cardName,
						cardNumber,
						installment,
						authNumber,
						authDate,
						companyName,
						price,
						mF_id,
						taxMode
					);
				receipt.print();
			}
		});

		alertDialog.setNegativeButton("아니오", null).show();
	}

	// 3자리 콤마 문자열 생성
	private String makeStringComma(String str)
	{
		// Existing commas are removed first, so partly formatted input is regrouped, e.g.
		// "1,234567" -> "1234567" -> "1,234,567". Empty input returns "".
		str = str.replaceAll(",", "");
		if (str.length() == 0)
			return "";
		long value = Long.parseLong(str);
		DecimalFormat format = new DecimalFormat("###,###");
		return format.format(value);
	}

	private void initViews() {
		mPayType = getIntent().getStringExtra("pay_type");

		LinearLayout layout = (LinearLayout) findViewById(R.id.kscic_cancel_result);

		// Only the title background depends on the pay type; the cancel button is hidden in every
		// case.
		if( mPayType.equals("cash") ) {
			layout.setBackgroundResource(R.drawable.bk_title_cash_receipt_cancel);
			findViewById(R.id.approval_result_cancel).setVisibility(View.GONE);
		} else {
			layout.setBackgroundResource(R.drawable.bk_title_card_withdrawal);
			findViewById(R.id.approval_result_cancel).setVisibility(View.GONE);
		}

		findViewById(R.id.approval_result_cancel).setVisibility(View.GONE);
		// These views are filled in onCreate after this method returns.
		et_Response1 = (TextView) findViewById(R.id.approval_result_auth_date);
		et_Response2 = (TextView) findViewById(R.id.approval_result_licensee_name);
		et_Response3 = (TextView) findViewById(R.id.approval_result_licensee_number);
		et_Response4 = (TextView) findViewById(R.id.approval_result_trade_number);
		et_Response5 = (TextView) findViewById(R.id.approval_result_card_number);
		et_Response6 = (TextView) findViewById(R.id.approval_result_installment);
		et_Response7 = (TextView) findViewById(R.id.approval_result_auth_number);
		et_Response8 = (TextView) findViewById(R.id.approval_result_sum);
	}

}
