/*
 * Menu of the card payment section. It reads the stored terminal kind once in onCreate and sends
 * the payment and cash receipt buttons to one of two sets of activities depending on that kind.
 * The list button always opens the approval list.
 */
package co.briberix.pockets.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import co.briberix.pockets.R;

public class CardMainAct extends Activity {
	private String m_deviceKind;
	private SharedPreferences m_sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_main);

		m_sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to "none" when no kind is stored; any value other than "ksnet_btic0" selects
		// the second set of activities.
		m_deviceKind = m_sharedPref.getString("card_device_kind", "none");

		// m_deviceKind is read once here, so a kind changed while this activity lives is not seen
		// until it is recreated.
		initActivity();
	}

	@Override
	public void onBackPressed() {
		// Back closes at once, without confirmation.
		finish();
	}

	private void initActivity() {
		ImageButton btnPayment = (ImageButton) this.findViewById(R.id.main_button_payment);
		ImageButton btnCashReceiptIssue = (ImageButton) this.findViewById(R.id.main_button_cash_receipt_issue);
		ImageButton btnList = (ImageButton) this.findViewById(R.id.main_button_list);

		btnPayment.setOnClickListener(paymentClick);
		btnCashReceiptIssue.setOnClickListener(cashReceiptIssueClick);
		btnList.setOnClickListener(listClick);
	}

	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(CardMainAct.this);
			alertDialog
					.setTitle("알림")
					.setMessage("결제시스템을 종료하고 이전으로 돌아하시겠습니까?")
					.setPositiveButton("예",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});

			alertDialog.setNegativeButton("아니오", null).show();
		}
	};

	private View.OnClickListener paymentClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			if (m_deviceKind.equals("ksnet_btic0")) {
				intent = new Intent(CardMainAct.this,
						KscicCardPaymentAct.class);
			} else {
				intent = new Intent(CardMainAct.this,
						BixolonCardPaymentAct.class);
			}
			// Only the payment intent carries this extra; the cash receipt intent sends none.
			intent.putExtra("process_state", 22);
			startActivity(intent);
		}
	};

	private View.OnClickListener cashReceiptIssueClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			if (m_deviceKind.equals("ksnet_btic0")) {
				intent = new Intent(CardMainAct.this,
						KscicCashCardAct.class);
			} else {
				intent = new Intent(CardMainAct.this,
						BixolonCashCardAct.class);
			}
			startActivity(intent);
		}
	};

	private View.OnClickListener listClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CardMainAct.this,
					ApprovalListAct.class);
			startActivity(intent);
		}
	};
}
