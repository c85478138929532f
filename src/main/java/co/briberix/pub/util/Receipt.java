/*
 * Builds a card-payment or cash-receipt slip and prints it on one of two receipt printers chosen
 * from shared preferences. The constructor picks the printer, setReceiptItem loads the slip
 * fields, and print either opens the KIS port or starts a Bluetooth connection to the Woosim
 * printer. Once the device is ready, checkPrintType chooses one or three copies and runs
 * TaskPrint. TaskPrint composes each copy in the background, waits a configured delay between
 * copies, and closes the device at the end. On the Woosim path, printing begins only when
 * mWoosimHandler receives the connection message, so print returns before anything is sent.
 */
package co.briberix.pub.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import co.briberix.pockets.device.Kis2000Command;
import co.briberix.pockets.device.Kis2000Manager;

import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

/**
 * One instance holds a single slip's fields from setReceiptItem until printing ends, because
 * TaskPrint and mWoosimHandler read those fields asynchronously after print has returned.
 */
public class Receipt {
	private final static String LINE_SINGLE = "--------------------------------";
	private final static String LINE_DOUBLE = "================================";

	// receipt_alignment
	private final int ALIGNMENT_LEFT = 1;
	/**
	 * makeKisMsgLine switches on these values; the Woosim methods take the same 1 to 3 numbering
	 * and map it to setTextAlign arguments 0 to 2.
	 */
	private final int ALIGNMENT_CENTER = 2;
	private final int ALIGNMENT_RIGHT = 3;

	private Context mContext;
	private Kis2000Manager mKis;
	private WoosimManager mPrintService;
	private WoosimService mWoosim;
	private BluetoothAdapter mBluetoothAdapter;
	private SharedPreferences mPreferences;
	/**
	 * Stays empty unless the card device preference is ksnet_btic0, and it is read only to choose
	 * the signature line on credit slips.
	 */
	private String mCardDeviceKind = "";

	// 영수증 출력 정보
	private String mTradeType; // 거래구분(신용카드 결제,신용카드 취소,현금영수증 발행)
	private boolean mIsReissue; // 재발행
	private boolean mIsCreditCard; // true=신용카드결제, false=현금영수증
	private String mTradeNumber; // 신용카드거래번호, 현금영수증승인번호
	private String mLicenseeName; // 공급자 상호명
	private String mLicenseeNumber;// 공급자 사업자번호
	private String mLicenseeOwner; // 공급자 대표자명
	private String mLicenseeAddress; // 공급자 주소
	private String mLicenseePhone; // 공급자 연락처

	private String mCardName; // 카드이름(신용카드), 소득공제(현금영수증)
	private String mCardNumber; // 카드번호, 사용자번호
	private String mInstallment; // 할부개월(신용카드),유형(현금영수증)
	private String mAuthNumber; // 승인번호
	private String mAuthDate; // 승인일시
	private String mCompName; // 매입사명(신용카드)
	private String mSum; // 금액합계
	private String mFranchiseNum;// 가맹점번호(신용카드)

	/**
	 * initVariable sets -1, and any value other than 0 or 1 leaves the supply and VAT lines off
	 * the credit slip, printing only the rule lines around them.
	 */
	private Integer mTaxMode; // 부가세 적용여부, 0=비적용, 1=적용

	// 출력 장치 종류
	private final int USE_NO_DEVICE = -1; // 디바이스 미연동
	/**
	 * mDevice takes one of these values; with USE_NO_DEVICE, print only shows a toast and
	 * TaskPrint is never started.
	 */
	private final int USE_KIS = 1; // KIS 프린터
	private final int USE_WOOSIM = 2; // 우심 프린터

	/**
	 * Ends up holding the printer preference value, which startWoosim also compares with
	 * lowercased Bluetooth device names, so the paired printer's name must equal it, e.g.
	 * "woosim".
	 */
	private String mDeviceKind;
	private int mDevice;

	/**
	 * Reads the card device preference once; a later change to the preferences has no effect on an
	 * instance that already exists.
	 */
	public Receipt(Context context) {
		super();
		mContext = context;
		initVariable();
		mKis = new Kis2000Manager();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mDeviceKind = mPreferences.getString("card_device_kind", "none");
		// For the ksnet_btic0 card reader the printer comes from the separate ksnet_printer
		// preference, and the card device value is kept in mCardDeviceKind for the signature rule.
		if (mDeviceKind.equals("ksnet_btic0")) {
			mCardDeviceKind = mPreferences.getString("card_device_kind", "none");
			mDeviceKind = mPreferences.getString("ksnet_printer", "none");

			if (mDeviceKind.equals("kis2000")) {
				mDevice = USE_KIS;
				mKis = new Kis2000Manager();
			} else if (mDeviceKind.equals("woosim")) {
				mDevice = USE_WOOSIM;
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// mWoosimHandler is already non-null here because Java field initializers run
				// before the constructor body.
				mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
				mWoosim = new WoosimService(mWoosimHandler);
			} else {
				mDevice = USE_NO_DEVICE;
			}
		} else {
			// 카드 단말기 설정값을 그대로 출력 장치 종류로 사용한다.
			if (mDeviceKind.equals("kis2000")) {
				mDevice = USE_KIS;
				mKis = new Kis2000Manager();
			} else if (mDeviceKind.equals("woosim")) {
				mDevice = USE_WOOSIM;
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
				mWoosim = new WoosimService(mWoosimHandler);
			} else {
				mDevice = USE_NO_DEVICE;
			}
		}
	}

	/**
	 * Gives every slip field a non-null starting value, since the message builders call equals and
	 * length on these strings.
	 */
	private void initVariable() {
		mTradeType = "신용카드결제";
		mIsReissue = false;
		mIsCreditCard = false;
		mTradeNumber = "";

		mLicenseeName = "";
		mLicenseeNumber = "";
		mLicenseeOwner = "";
		mLicenseeAddress = "";
		mLicenseePhone = "";

		mCardName = "";
		mCardNumber = "";
		mInstallment = "";
		mAuthNumber = "";
		mAuthDate = "";
		mCompName = "";
		mSum = "";
		mFranchiseNum = "";
		mTaxMode = -1;
	}

	/**
	 * Replaces every slip field at once. mSum must hold digits with optional commas, because
	 * credit slips strip the commas and parse it as an int.
	 */
	public void setReceiptItem(String tradeType, boolean isReissue, String tradeNumber, String licenseeName, String licenseeNumber, String licenseeOwner, String licenseeAddress, String licenseePhone, String cardName, String cardNumber, String installment, String authNumber, String authDate, String compName, String sum, String franchiseNumber, Integer taxMode) {
		mTradeType = tradeType;
		mIsReissue = isReissue;
		mTradeNumber = tradeNumber;

		mLicenseeName = licenseeName;
		mLicenseeNumber = licenseeNumber;
		mLicenseeOwner = licenseeOwner;
		mLicenseeAddress = licenseeAddress;
		mLicenseePhone = licenseePhone;

		mCardName = cardName;
		mCardNumber = cardNumber;
		mInstallment = installment;
		mAuthNumber = authNumber;
		mAuthDate = authDate;
		mCompName = compName;
		mSum = sum;
		mFranchiseNum = franchiseNumber;
		mTaxMode = taxMode;

		// Card payment and card cancel set the flag; every other trade type clears it.
		if (mTradeType.equals("신용카드결제") || mTradeType.equals("신용카드취소")) {
			mIsCreditCard = true;
		} else {
			mIsCreditCard = false;
		}
	}

	// 영수증 출력
	public void print() {
		// Picks the flow fixed in the constructor: KIS prints synchronously once its port opens,
		// while Woosim only starts a connection here.
		switch (mDevice) {
		case USE_KIS:
			// 프린터 장치 오픈한 경우 프린터 출력물 바로 출력
			if (mKis.openPort(mContext)) {
				checkPrintType();
			}
			break;
		case USE_WOOSIM:
			// checkPrintType runs later from mWoosimHandler, once the connection message arrives.
			startWoosim();
			break;
		default:
			Toast.makeText(mContext, "영수증 출력 장비를 선택해주십시오.", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Passes a copy count of 1 or 3 to TaskPrint. For a reissue under the three-copy setting,
	 * printing starts from the dialog button callback instead of from here.
	 */
	private void checkPrintType() {
		// receiptset_print_type 값은 true: 3회(고객용, 가맹점용, 카드사용), false: 1회
		if (mPreferences.getBoolean("receiptset_print_type", false)) {
			if (mIsReissue) {
				// 재발행
				new AlertDialog.Builder(mContext).setCancelable(false).setTitle("알림").setMessage("현재 재출력입니다.\n가맹점용과 카드사용도 출력하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new TaskPrint().execute(3);
					}
				}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new TaskPrint().execute(1);
					}
				}).show();
			} else {
				// 신규 발행
				new TaskPrint().execute(3);
			}
		} else {
			new TaskPrint().execute(1);
		}
	}

	private void startWoosim() {
		// Connects to each bonded device whose lowercased name equals mDeviceKind, and only while
		// getState() returns 0. If no bonded device matches, nothing is printed and no message is
		// shown.
		for (BluetoothDevice pairedDevice : mBluetoothAdapter.getBondedDevices()) {
			if (pairedDevice.getName() != null && pairedDevice.getName().toLowerCase().equals(mDeviceKind)) {
				// 연결되지 않은 상태(0)일 때만 연결 시도
				if (mPrintService.getState() == 0) {
					mPrintService.start();
					mPrintService.connect(mBluetoothAdapter.getRemoteDevice(pairedDevice.getAddress()), false);
				}
			}
		}
	}

	// Print Task
	private class TaskPrint extends AsyncTask<Integer, Void, Boolean> {
		/**
		 * The dialog cannot be cancelled; it is shown before the background work begins and
		 * dismissed in onPostExecute.
		 */
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setTitle("인쇄중");
			mProgressDialog.setMessage("영수중 인쇄중입니다.\n잠시만 기다려 주십시오.");
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... printCount) {
			try {
				int countPrint = 0;
				do {
					switch (mDevice) {
					case USE_KIS:
						mKis.printText(mContext, makeKisMsg(countPrint));
						countPrint++;
						break;
					case USE_WOOSIM:
						printWoosimMsg(countPrint);
						countPrint++;
						break;
					default:
						break;
					}
					// The delay falls only between copies. With 3 copies and the default "5", the
					// task sleeps 5000 ms after copy 0 and again after copy 1, but not after copy
					// 2.
					if (countPrint < printCount[0]) {
						// 연속출력지연시간 추가
						Thread.sleep(Integer.valueOf(mPreferences.getString("receiptset_print_delay", "5")) * 1000);
					}
				} while (countPrint < printCount[0]);
			} catch (InterruptedException e) {
				// An interrupted delay skips the remaining copies and returns false, so
				// onPostExecute shows the failure toast.
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Closing the KIS port, or stopping a connected Woosim service, readies the device for
			// the next print call; startWoosim only connects while the state is 0.
			mProgressDialog.dismiss();
			switch (mDevice) {
			case USE_KIS:
				if (mKis.isOpen()) {
					mKis.closePort();
				}
				break;
			case USE_WOOSIM:
				// 연결된 상태(3)이면 연결 종료
				if (mPrintService.getState() == 3) {
					mPrintService.stop();
				}
				break;
			default:
				break;
			}

			if (!result) {
				Toast.makeText(mContext, "영수증 출력 작업을 정상적으로 수행하지 못하였습니다.", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Called once per copy, so copies printed after a delay show a later issue time.
		 */
		private String getNowDate() {
			DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
			Date date = new Date();
			return dateFormat.format(date);
		}

		/**
		 * Builds one copy as a single string that interleaves printer command bytes, converted
		 * with the default charset, with text. makeKisMsgLine(String) resets the style to normal,
		 * but text appended without a helper call keeps whatever style came before it.
		 */
		private String makeKisMsg(int countPrint) {
			String msg = "";
			msg = makeKisMsgLine(true, false, true, true, ALIGNMENT_CENTER, "영  수  증\n\n");
			msg += makeKisMsgLine("발행일시: " + getNowDate() + "\n"); // "\n"은 한 줄을 의미함
			msg += makeKisMsgLine(LINE_DOUBLE + "\n");
			msg += makeKisMsgLine(false, false, true, false, 2, "공 급 자\n"); // Normal, Width Two Times
			msg += makeKisMsgLine(LINE_SINGLE + "\n");
			msg += makeKisMsgLine(false, false, false, false, 1, "거래번호: " + mTradeNumber + "\n");
			msg += "공 급 자: " + mLicenseeName + "\n";
			msg += "사업자NO: " + mLicenseeNumber + "\n";
			msg += (!mLicenseeOwner.equals("") ? "대 표 자: " + mLicenseeOwner + "\n" : ""); // 대표자명이 있다면 보이고, 없다면 감춤
			msg += (!mLicenseeAddress.equals("") ? "주    소: " + mLicenseeAddress + "\n" : ""); // 사업장주소가 있다면 보이고, 없다면 감춤
			msg += (!mLicenseePhone.equals("") ? "연 락 처: " + mLicenseePhone + "\n" : ""); // 가맹점전화번호가 있다면 보이고, 없다면 감춤
			msg += makeKisMsgLine(LINE_DOUBLE + "\n");
			msg += (mIsCreditCard ? makeKisMsgLine(true, false, false, false, ALIGNMENT_CENTER, "CREDIT CARD SLIP\n") : makeKisMsgLine(true, false, false, false, ALIGNMENT_CENTER, "CASH RECEIPT SLIP\n"));
			msg += makeKisMsgLine(LINE_SINGLE + "\n");
			msg += (mIsReissue ? "구    분: " + mTradeType + "재발행\n" : "구    분: " + mTradeType + "\n"); // "재발행" 여부
			msg += (!mCardName.equals("") ? "카드종류: " + mCardName + "\n" : "");
			// Masking examples: the 16-digit credit number 1234567812345678 becomes
			// 12345678****5678, and a 15-digit number keeps its first 4 digits, then 6 stars, then
			// its last 5 digits. A 10-digit cash number 1234567890 becomes 123456****.
			String displayCardNumber = mCardNumber;
			StringBuilder builder = new StringBuilder(mCardNumber);
			if (mIsCreditCard) {
				if (displayCardNumber.length() == 16) {
					displayCardNumber = builder.replace(8, 12, "****").toString(); // 16자리 카드번호는 9~12번째 자리를 * 처리
				} else {
					displayCardNumber = builder.replace(4, 10, "******").toString(); // 그 외 카드번호는 5~10번째 자리를 * 처리
				}
			} else {
				if (displayCardNumber.length() >= 12) {
					displayCardNumber = builder.replace(8, 12, "****").toString(); // 12자리 이상은 9~12번째 자리를 * 처리
				} else {
					displayCardNumber = builder.replace(displayCardNumber.length() - 4, displayCardNumber.length(), "****").toString(); // 12자리 미만은 맨 끝 4자리를 * 처리
				}
			}
			if (mIsCreditCard) {
				msg += (countPrint == 0 ? "카드번호: " + displayCardNumber + "\n" : "카드번호: " + mCardNumber + "\n"); // 고객용은 * 처리된 카드번호, 가맹점용과 카드사용은 원본번호
			} else {
				if (countPrint == 0 && mCardNumber.length() < 12) { // 12자리 미만 번호는 맨 끝 4자리를 * 처리
					displayCardNumber = mCardNumber.substring(0, mCardNumber.length() - 4) + "****";
				} // 고객용(countPrint == 0)만 * 처리된 번호를 보여줌
				msg += (countPrint == 0 ? "사용자NO: " + displayCardNumber + "\n" : "사용자NO: " + mCardNumber + "\n");
			}
			msg += (mIsCreditCard ? "할부개월: " + (mInstallment.equals("00") ? "일시불" : mInstallment + "개월") + "\n" : "유    형: " + mInstallment + "\n"); // 신용카드는 00이면 일시불로 표시, 현금영수증은 유형을 표시
			msg += "승인번호: " + mAuthNumber + "\n";
			msg += "승인일시: " + mAuthDate + "\n";
			msg += (!mCompName.equals("") ? "매 입 사: " + mCompName + "\n" : ""); // 매입사명이 있다면 보이고, 없다면 감춤
			msg += (!mFranchiseNum.equals("") ? "가맹점번호: " + mFranchiseNum + "\n" : ""); // 가맹점번호가 있다면 보이고, 없다면 감춤
			msg += makeKisMsgLine(LINE_DOUBLE + "\n"); // =====================================
			msg += makeKisMsgLine(false, false, true, false, ALIGNMENT_LEFT, "합계:");
			if (mSum.length() > 11) {
				// 합계 자릿수가 11자리 초과할 경우 그대로 출력
				msg += mSum + "\n";
			} else {
				// 합계 자릿수가 11자리 이하일 경우 공백으로 채워 오른쪽 맞춤
				int maxLen = 11 - mSum.length();
				// Example: mSum "10,000" is 6 characters long, so 5 spaces are added to fill an
				// 11-character field.
				for (int i = 0; i < maxLen; i++) {
					msg += " ";
				}
				msg += mSum + "\n"; // Right
			}
			if (mIsCreditCard) {
				msg += makeKisMsgLine(LINE_SINGLE + "\n");
				// Commas are stripped before parsing, so "11,000" becomes 11000. With tax mode 1,
				// the supply value is 11000*10/11 = 10000 and the VAT is the remainder, 1000.
				// Integer division truncates, so 10,000 splits into 9090 and 910, and the two
				// lines always add up to the sum.
				int sum = Integer.valueOf(mSum.replace(",", ""));
				if (mTaxMode == 0) {
					msg += "공급가액:" + PrintUtil.NumPad(sum, 22, 0) + "\n";
					msg += "부 가 세:" + PrintUtil.NumPad(0, 22, 0) + "\n";
				} else if (mTaxMode == 1) {
					sum = Integer.valueOf(mSum.replace(",", "")) * 10 / 11;
					int tax = Integer.valueOf(mSum.replace(",", "")) - sum;
					msg += "공급가액:" + PrintUtil.NumPad(sum, 22, 0) + "\n";
					msg += "부 가 세:" + PrintUtil.NumPad(tax, 22, 0) + "\n";
				}
				msg += makeKisMsgLine(LINE_DOUBLE + "\n");
			} else {
				msg += makeKisMsgLine(LINE_DOUBLE + "\n");
			}
			if (mIsCreditCard) {
				// Only the ksnet_btic0 card device applies the 50,000 threshold, and an amount of
				// exactly 50,000 gets the signature line. Every other card device always prints
				// it.
				if (mCardDeviceKind.equals("ksnet_btic0")) {
					// 5만원이상 전자서명, 5만원미만 무서명 처리
					if (Integer.parseInt(mSum.replaceAll(",", "")) >= 50000) {
						// 전자서명일 경우
						msg += "전자서명함\n";
					} else {
						// 무서명일 경우
						msg += "5만원이하 무서명\n";
					}
				} else {
					msg += "전자서명함\n";
				}
				msg += makeKisMsgLine(LINE_DOUBLE + "\n");
			} else {
				msg += makeKisMsgLine(false, false, false, false, ALIGNMENT_CENTER, "현금영수증문의사항\n");
				msg += makeKisMsgLine(LINE_SINGLE + "\n");
				msg += "상담전화 : 1544-2020\n" + "인 터 넷 : http://현금영수증.kr\n";
				msg += makeKisMsgLine(LINE_DOUBLE + "\n");
			}
			// Copy 0 is labelled for the customer, copy 1 for the merchant, and any higher count
			// for the card company. The trailing blank lines advance the paper.
			if (countPrint == 0) {
				msg += makeKisMsgLine(false, false, false, false, ALIGNMENT_RIGHT, "(고객용)\n\n\n\n\n");
			} else if (countPrint == 1) {
				msg += makeKisMsgLine(false, false, false, false, ALIGNMENT_RIGHT, "(가맹점용)\n\n\n\n\n");
			} else {
				msg += makeKisMsgLine(false, false, false, false, ALIGNMENT_RIGHT, "(카드사용)\n\n\n\n\n");
			}
			return msg;
		}

		private String makeKisMsgLine(String str) {
			// Sending the normal-style command first keeps a line from inheriting bold or enlarged
			// text from the line before it.
			return new String(Kis2000Command.PRINT_NORMAL) + str; // 일반 글자모양으로 출력
		}

		/**
		 * Double width together with double height uses the single combined command. An alignment
		 * value outside 1 to 3 adds no alignment command, so the printer keeps its current
		 * alignment.
		 */
		private String makeKisMsgLine(boolean bold, boolean underline, boolean widthTwoTimes, boolean heightTwoTimes, int alignmentMode, String str) {
			String msg = "";

			if (bold) {
				msg += new String(Kis2000Command.PRINT_BOLD);
			}
			if (underline) {
				msg += new String(Kis2000Command.PRINT_UNDERLINE);
			}
			if (widthTwoTimes && heightTwoTimes) {
				msg += new String(Kis2000Command.PRINT_DOUBLE_WIDTH_HEIGHT);
			} else if (heightTwoTimes) {
				msg += new String(Kis2000Command.PRINT_DOUBLE_HEIGHT);
			} else if (widthTwoTimes) {
				msg += new String(Kis2000Command.PRINT_DOUBLE_WIDTH);
			}

			switch (alignmentMode) {
			case ALIGNMENT_LEFT:
				msg += new String(Kis2000Command.PRINT_ALIGNMENT_LEFT);
				break;
			case ALIGNMENT_CENTER:
				msg += new String(Kis2000Command.PRINT_ALIGNMENT_CENTER);
				break;
			case ALIGNMENT_RIGHT:
				msg += new String(Kis2000Command.PRINT_ALIGNMENT_RIGHT);
				break;
			default:
				break;
			}

			msg += str;
			return msg;
		}

		/**
		 * Sends one copy as a series of separately transmitted blocks, each with its own style and
		 * alignment, whereas the KIS path sends the whole copy as one string. Alignment arguments
		 * use the class numbering: 1 left, 2 center, 3 right.
		 */
		private void printWoosimMsg(int countPrint) {
			String str = "영 수 증\n";
			printWoosimMsgLine(true, false, false, 2, 2, 2, str);
			str = "발행일시: " + getNowDate();
			printWoosimMsgLine(false, false, false, 1, 1, 1, str);
			str = LINE_DOUBLE;
			printWoosimMsgLine(str);
			str = "공 급 자";
			printWoosimMsgLine(false, false, false, 2, 1, 2, str);
			str = LINE_SINGLE;
			printWoosimMsgLine(str);
			str = "거래번호: " + mTradeNumber;
			str += "\n공 급 자: " + mLicenseeName;
			str += "\n사업자NO: " + mLicenseeNumber;
			str += (!mLicenseeOwner.equals("") ? "\n대 표 자: " + mLicenseeOwner : "");
			str += (!mLicenseeAddress.equals("") ? "\n주    소: " + mLicenseeAddress : "");
			str += (!mLicenseePhone.equals("") ? "\n연 락 처: " + mLicenseePhone : "");
			printWoosimMsgLine(false, false, false, 1, 1, 1, str);
			str = LINE_DOUBLE;
			printWoosimMsgLine(str);
			str = (mIsCreditCard ? "CREDIT CARD SLIP" : "CASH RECEIPT SLIP");
			printWoosimMsgLine(true, false, false, 1, 1, 2, str);
			str = LINE_SINGLE;
			printWoosimMsgLine(str);
			str = (mIsReissue ? "구    분: " + mTradeType + "재발행\n" : "구    분: " + mTradeType + "\n");
			str += (!mCardName.equals("") ? "카드종류: " + mCardName + "\n" : "");

			String displayCardNumber = mCardNumber;
			StringBuilder builder = new StringBuilder(mCardNumber);
			if (mIsCreditCard) {
				if (displayCardNumber.length() == 16) {
					displayCardNumber = builder.replace(8, 12, "****").toString();
				} else {
					displayCardNumber = builder.replace(4, 10, "******").toString();
				}
			} else {
				if (displayCardNumber.length() >= 12) {
					displayCardNumber = builder.replace(8, 12, "****").toString();
				} else {
					displayCardNumber = builder.replace(displayCardNumber.length() - 4, displayCardNumber.length(), "****").toString();
				}
			}

			if (mIsCreditCard) {
				str += (countPrint == 0 ? "카드번호: " + displayCardNumber + "\n" : "카드번호: " + mCardNumber + "\n");
			} else {
				str += (countPrint == 0 ? "사용자NO: " + displayCardNumber + "\n" : "사용자NO: " + mCardNumber + "\n");
			}

			str += (mIsCreditCard ? "할부개월: " + (mInstallment.equals("00") ? "일시불" : mInstallment + "개월") + "\n" : "유    형: " + mInstallment + "\n");
			str += "승인번호: " + mAuthNumber + "\n" + "승인일시: " + mAuthDate;
			str += (!mCompName.equals("") ? "\n매 입 사: " + mCompName : "");
			str += (!mFranchiseNum.equals("") ? "\n가맹점번호: " + mFranchiseNum : "");
			printWoosimMsgLine(false, false, false, 1, 1, 1, str);
			str = LINE_DOUBLE;
			printWoosimMsgLine(str);

			// Sums longer than 11 characters follow the label as a separate right-aligned block.
			// Shorter sums are padded as on the KIS slip, e.g. "5,000" gets 6 spaces.
			if (mSum.length() > 11) {
				str = "합계:";
				printWoosimMsgLine(false, false, false, 2, 1, 1, str);
				str = mSum;
				printWoosimMsgLine(false, false, false, 2, 1, 3, str);
			} else {
				str = "합계:";
				int maxLen = 11 - mSum.length();
				for (int i = 0; i < maxLen; i++) {
					str += " ";
				}
				str += mSum;
				printWoosimMsgLine(false, false, false, 2, 1, 1, str);
			}

			if (mIsCreditCard) {
				str = LINE_SINGLE;
				printWoosimMsgLine(str);
				String strtmp;
				// Uses the same supply and VAT split as makeKisMsg, and prints only the two rule
				// lines when the tax mode is neither 0 nor 1.
				int sum = Integer.valueOf(mSum.replace(",", ""));
				if (mTaxMode == 0) {
					strtmp = "공급가액:";
					strtmp += PrintUtil.NumPad(sum, 22, 0);
					printWoosimMsgLine(false, false, false, 1, 1, 1, strtmp);
					strtmp = "부 가 세:";
					strtmp += PrintUtil.NumPad(0, 22, 0);
					printWoosimMsgLine(false, false, false, 1, 1, 1, strtmp);
				} else if (mTaxMode == 1) {
					sum = Integer.valueOf(mSum.replace(",", "")) * 10 / 11;
					int tax = Integer.valueOf(mSum.replace(",", "")) - sum;
					strtmp = "공급가액:";
					strtmp += PrintUtil.NumPad(sum, 22, 0);
					printWoosimMsgLine(false, false, false, 1, 1, 1, strtmp);
					strtmp = "부 가 세:";
					strtmp += PrintUtil.NumPad(tax, 22, 0);
					printWoosimMsgLine(false, false, false, 1, 1, 1, strtmp);
				}
				str = LINE_DOUBLE;
				printWoosimMsgLine(str);
			} else {
				str = LINE_DOUBLE;
				printWoosimMsgLine(str);
			}

			if (mIsCreditCard) {
				if (mCardDeviceKind.equals("ksnet_btic0")) {
					// 5만원이상 전자서명, 5만원미만 무서명 처리
					if (Integer.parseInt(mSum.replaceAll(",", "")) >= 50000) {
						// 전자서명일 경우
						printWoosimMsgLine(false, false, false, 2, 1, 1, "전자서명함");
					} else {
						// 무서명일 경우
						printWoosimMsgLine(false, false, false, 2, 1, 1, "5만원이하 무서명");
					}
				} else {
					printWoosimMsgLine(false, false, false, 2, 1, 1, "전자서명함");
				}
			} else {
				str = "현금영수증문의사항\n";
				str += LINE_DOUBLE + "\n";
				str += "상담전화 : 1544-2020\n";
				str += "인 터 넷 : http://현금영수증.kr";
				printWoosimMsgLine(false, false, false, 1, 1, 2, str);
			}

			str = LINE_DOUBLE;
			printWoosimMsgLine(str);

			// Uses the same copy numbering as the KIS slip, but with a different label text for
			// the third copy and fewer trailing blank lines.
			if (countPrint == 0) {
				str = "(고객용)\n";
				str += "\n";
				str += "\n";
				printWoosimMsgLine(false, false, false, 1, 1, 3, str);
			} else if (countPrint == 1) {
				str = "(가맹점용)\n";
				str += "\n";
				str += "\n";
				printWoosimMsgLine(false, false, false, 1, 1, 3, str);
			} else {
				str = "(카드사)\n";
				str += "\n";
				str += "\n";
				printWoosimMsgLine(false, false, false, 1, 1, 3, str);
			}
		}

		/**
		 * Sends a plain left-aligned block in normal style, encoded with the platform default
		 * charset. Its only callers pass the ASCII rule lines, where the character count used as
		 * the length equals the byte count.
		 */
		private void printWoosimMsgLine(String str) {
			ByteArrayBuffer sendData = new ByteArrayBuffer(1024);
			byte[] cmd;
			cmd = WoosimCmd.setTextStyle(false, false, false, 1, 1);
			sendData.append(cmd, 0, cmd.length);
			cmd = WoosimCmd.setTextAlign(0); // 왼쪽 정렬
			sendData.append(cmd, 0, cmd.length);
			sendData.append(str.getBytes(), 0, str.length());
			cmd = WoosimCmd.printData();
			sendData.append(cmd, 0, cmd.length);
			woosimSendData(sendData.toByteArray());
		}

		/**
		 * Encodes the text as EUC-KR for the Korean labels. If that charset were unsupported, the
		 * block would still go out with its style, alignment and print commands, but with no text.
		 */
		private void printWoosimMsgLine(boolean bold, boolean underline, boolean reversed, int widthmul, int heightmul, int alignmode, String str) {
			ByteArrayBuffer sendData = new ByteArrayBuffer(1024);
			byte[] cmd;

			cmd = WoosimCmd.setTextStyle(bold, underline, reversed, widthmul, heightmul);
			sendData.append(cmd, 0, cmd.length);

			// 0=왼쪽, 1=가운데, 2=오른쪽 정렬
			switch (alignmode) {
			case 1:
				cmd = WoosimCmd.setTextAlign(0);
				break;
			case 2:
				cmd = WoosimCmd.setTextAlign(1);
				break;
			case 3:
				cmd = WoosimCmd.setTextAlign(2);
				break;
			default:
				cmd = WoosimCmd.setTextAlign(0);
				break;

			}

			sendData.append(cmd, 0, cmd.length);

			try {
				sendData.append(str.getBytes("euc-kr"), 0, str.getBytes("euc-kr").length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cmd = WoosimCmd.printData();
			sendData.append(cmd, 0, cmd.length);
			woosimSendData(sendData.toByteArray());
		}

		/**
		 * Each block is preceded by initPrinter, so no style carries over from one block to the
		 * next, and each write is followed by a 200 ms pause. A block is dropped without notice
		 * while the service is not in state 3, and empty data is skipped.
		 */
		private void woosimSendData(byte[] data) {
			// 연결된 상태(3)일 때만 전송
			if (mPrintService.getState() == 3) {
				if (data.length == 0)
					return;
				try {
					mPrintService.write(WoosimCmd.initPrinter());
					mPrintService.write(data);
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The no-argument Handler constructor binds this handler to the looper of the thread that
	 * creates the Receipt, so checkPrintType and the toasts run on that thread.
	 */
	private Handler mWoosimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 프린터 연결 완료 시 출력 시작
				checkPrintType();
				break;
			case 2:
				// 프린터 연결 실패
				Toast.makeText(mContext, "우심 단말기 연결에 실패하였습니다.", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// 프린터 수신 데이터 처리
				mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);
				break;
			default:
				break;
			}
		}
	};
}
