package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.pockets.adt.SaleEditAdt;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pockets.tbl.TblSale;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebLog;
import java.util.ArrayList;
import java.util.Locale;

public class SaleEditAct extends AppCompatActivity {
	private MyApp myapp;
	/**
	 * 0 takes the buy-log paths and any other value takes the sale-log paths; 1 is the sale mode.
	 */
	private int mBizMode = 1;
	TblCust mTblCust;
	private Spinner mSpinSHouse;
	private TextView mTxtDate;
	private ListView mLstvMain;
	private EditText mEdtCName;
	private EditText mEdtPName;
    private double mBalance = 0;
    /**
     * -1 means not in multi-select mode; otherwise it is the index into mSelectedProds.
     */
    private int mMultiIndex = -1;
    private Parcelable[] mSelectedProds;
    
    private SaleEditAdt mListAdapt;
	/**
	 * Row values written with log actions "0" and "2".
	 */
	private SaleEditMainItem mPreItem;
	
	private ArrayList<SaleEditMainItem> mArrList;
	private int mListCurPos = -1;
	private int mMidx = -1;					//변경등록할 전표일련번호
	private int mSeq = 0;					//변경등록할 전표 순번
	private String mDealListNo = "";		//변경할 전표번호
	
	private String mMyDeviceName;
	private String mMyMAC;
	private String mMyIP;

	DatePickerDialog.OnDateSetListener mDateSetListener;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancel on any request returns here, before any case changes state.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 0: // 판매등록 후 결과반환
			TblSale tsale = (TblSale)intent.getExtras().getParcelable("tblsale");		
			boolean sameExisted = intent.getBooleanExtra("is_same_existed", false);
			//최초 등록시 idx와 dealno, seq를 가져간다.
			if (mArrList.size()==0) {
				//판매
				if (mBizMode==1) {
					// Only the first line of a new slip fixes the slip idx, deal number and seq,
					// and only in sale mode. Later lines reuse them.
					mMidx = Integer.parseInt(tsale.code);
					mDealListNo = tsale.deallistno;
					mSeq = tsale.seq;
				}
				// The warehouse is locked once the slip has a line.
				mSpinSHouse.setEnabled(false);
			}
			if (sameExisted) {
				SaleEditMainItem sitem;
				for (int i = 0; i < mArrList.size(); i++) {
					sitem = mArrList.get(i);
					// An existing row is matched on both code and seq and updated in place instead
					// of added.
					if (sitem.code.equals(tsale.code)&&sitem.seq==tsale.seq) {
						sitem.qnt = tsale.qnt;						//수량
						sitem.boxqnt = tsale.boxqnt;        		//수량
						sitem.piceqnt = tsale.piceqnt;        		//수량
						sitem.amt = tsale.amount;					//금액
						sitem.tax = tsale.tax;						//세액						
						sitem.dc = tsale.dc;						//할인금액
						sitem.total = tsale.total;					//공급금액							
						sitem.bigo = tsale.bigo;                 	//비고							
						mListAdapt.notifyDataSetChanged();
						mLstvMain.setSelection(i);
						break;
					}
				}
			} else {
				SaleEditMainItem sitem = new SaleEditMainItem(tsale.code, tsale.pcode,
					tsale.pname, tsale.pnorm, intent.getStringExtra("barcode"), tsale.price,
					tsale.qnt, tsale.boxqnt, tsale.piceqnt, tsale.amount, tsale.tax,
					tsale.dc, tsale.total, tsale.bigo,tsale.code2, tsale.unit, tsale.taxlistno,
					tsale.tax_type,tsale.seq, tsale.receipt_yn,
					tsale.slip_type, tsale.slip_type_name, tsale.origin_midx, tsale.origin_seq,
					mBizMode, tsale.set_type);
				mArrList.add(sitem);
				mListAdapt.notifyDataSetChanged();
				// 판매할 상품 리스트 자동아래로
				mLstvMain.setSelection(mArrList.size() - 1);
			}
			//판매금액합계
			mBalance += tsale.total;
			dispTotal(true);
			//다중상품선택모드
			if (mMultiIndex != -1) {
				// Each returned line moves to the next selected product. With 3 products the index
				// goes 0, 1, 2; after the third result it is 3, so the mode ends.
				mMultiIndex++;
				if (mMultiIndex < mSelectedProds.length) {
					// Only the first product in the chain gets the picker's barcode type; the rest
					// are started with 0.
					startActOnAdd((TblProd)mSelectedProds[mMultiIndex], 0, true);
				} else {
					//다중상품선택모드 종료
					mMultiIndex = -1;
					mSelectedProds = null;
				}
			}
			break;
		case 1: //리스트 아이템 선택 변경등록 후 결과반환
			// The row position must be set before the edit screen opens; -1 means no row is
			// chosen.
			if (mListCurPos == -1) {
				Toast.makeText(this, "ERR: INVALID_POSITION " + Integer.toString(mListCurPos),
					Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultCode == RESULT_OK) {
				double curTotal; // 변경 전후 공급금액의 차이
				Bundle bundle = intent.getExtras();				
				TblSale tbuysale = (TblSale)bundle.getParcelable("tblsale");	
				// Take the difference before the row is overwritten below. For example, an old
				// total of 10000 and a new one of 12000 give 2000 to add to the balance.
				curTotal = tbuysale.total - mArrList.get(mListCurPos).total; 				
				SaleEditMainItem sitem = mArrList.get(mListCurPos);								
				sitem.pcode = tbuysale.pcode;						//상품코드
				sitem.prodName = tbuysale.pname;                 	//상품명
				sitem.prodNorm = tbuysale.pnorm;					//규격				
				sitem.barCode = intent.getStringExtra("barcode");
				sitem.price = tbuysale.price;						//단가
				sitem.qnt = tbuysale.qnt;							//수량
				sitem.boxqnt = tbuysale.boxqnt;						//수량
				sitem.piceqnt = tbuysale.piceqnt;					//수량
				sitem.amt = tbuysale.amount;						//금액
				sitem.tax = tbuysale.tax;							//세액
				sitem.total = tbuysale.total;						//공급금액
				sitem.bigo = tbuysale.bigo;							//비고
				sitem.dc = tbuysale.dc;		//할인금액
				
				mListAdapt.notifyDataSetChanged();
				
				//판매금액합계
				if (mBizMode == 1) {
					// The balance is adjusted only in sale mode; the list row is updated in both
					// modes.
					mBalance += curTotal;
				}
				dispTotal(true);
				//WebLog로 로그기록 해야 한다.
				if (myapp.getUseSlipLog()) {
					// Two-step log: "0" is written first with mPreItem values. Only after an
					// "[ok]" reply is "1" written with the edited row and the returned ID.
					WebLog weblog = new WebLog(myapp, new WebLog.OnResultListener() {
						@Override
						public void OnResult(WebLog weblog, String rv, Object[] objs) {
							// The follow-up "1" write passes null objs, so this return ends the
							// chain there and keeps the callback from logging again.
							if (objs == null) return;
							SaleEditMainItem rsitem = (SaleEditMainItem)objs[0];
							String dt = (String)objs[1];
							//에러가 없을 경우에만 로그 기록
							if (rv.startsWith("[ok]")) {
								//성공적이면 로그 고유번호(UUID,Sync ID) 로 취득
								String uuidParse[] = rv.split(";");								
								// Takes the text after "=" in the second ";" field of the "[ok]"
								// reply, so "[ok];id=abc" gives "abc". This ID ties the "1" record
								// to the earlier "0" record.
								String uuid = uuidParse[1].toString().split("=")[1].toString();
								if (mBizMode == 0) {
									weblog.writeBuyLog("1", rsitem.code, String.valueOf(rsitem.seq), 
										ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
										rsitem.pcode, Double.toString(rsitem.qnt),	Double.toString(rsitem.price),
										Double.toString(rsitem.amt), Double.toString(rsitem.tax), Double.toString(rsitem.dc),
										Double.toString(rsitem.total), dt, mMyDeviceName,
										mMyMAC, mMyIP, uuid, null);
								} else {
									weblog.writeSaleLog("1", rsitem.code, String.valueOf(rsitem.seq),
										ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
										rsitem.pcode, Double.toString(rsitem.qnt),	Double.toString(rsitem.price),
										Double.toString(rsitem.amt), Double.toString(rsitem.tax), Double.toString(rsitem.dc),
										Double.toString(rsitem.total), dt, mMyDeviceName, mMyMAC, mMyIP, uuid, null);
								}
							}
						}
					});
					//필요한 데이터를 objs에 담아 보낸다.
					if (mBizMode == 0) {
						weblog.writeBuyLog("0", mPreItem.code, String.valueOf(mPreItem.seq),
							ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
							mPreItem.pcode, Double.toString(mPreItem.qnt), Double.toString(mPreItem.price),
							Double.toString(mPreItem.amt), Double.toString(mPreItem.tax), Double.toString(mPreItem.dc),
							Double.toString(mPreItem.total), mTxtDate.getText().toString(), mMyDeviceName,
							mMyMAC, mMyIP, "", new Object[]{mArrList.get(mListCurPos), mTxtDate.getText().toString()});
					} else {
						weblog.writeSaleLog("0", mPreItem.code, String.valueOf(mPreItem.seq),
							ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
							mPreItem.pcode, Double.toString(mPreItem.qnt), Double.toString(mPreItem.price),
							Double.toString(mPreItem.amt), Double.toString(mPreItem.tax), Double.toString(mPreItem.dc),
							Double.toString(mPreItem.total), mTxtDate.getText().toString(), mMyDeviceName,
							mMyMAC, mMyIP, "", new Object[]{mArrList.get(mListCurPos), mTxtDate.getText().toString()});
					}
				} //if (myapp.getUseSlipLog()) {
			} else if (resultCode == 1) { // 삭제된 경우
				// With slip logging on, the row is removed only after an "[ok]" reply. On failure
				// a dialog is shown and the row stays.
				WebLog weblog = new WebLog(myapp, new WebLog.OnResultListener() {
					@Override
					public void OnResult(WebLog log, String result, Object[] objs) {
						if (!result.startsWith("[ok]")) {
							new AlertDialog.Builder(SaleEditAct.this).setTitle("알림")
							.setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
							.setPositiveButton("확인", null )
							.show();
							return;
						} else {
							succedDel();
						}
					}
				});
				if (myapp.getUseSlipLog()) { //사용할 때만 로그기록
					if (mBizMode == 0) {						
						weblog.writeBuyLog("2", mPreItem.code, String.valueOf(mPreItem.seq),
							ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
							mPreItem.pcode,	Double.toString(mPreItem.qnt), Double.toString(mPreItem.price),
							Double.toString(mPreItem.amt), Double.toString(mPreItem.tax), Double.toString(mPreItem.dc),
							Double.toString(mPreItem.total), mTxtDate.getText().toString(), mMyDeviceName,
							mMyMAC, mMyIP, "", new Object[]{mArrList.get(mListCurPos), mTxtDate.getText().toString()});
					} else {
						weblog.writeSaleLog("2", mPreItem.code, String.valueOf(mPreItem.seq),
							ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code,
							mPreItem.pcode,	Double.toString(mPreItem.qnt), Double.toString(mPreItem.price),
							Double.toString(mPreItem.amt), Double.toString(mPreItem.tax), Double.toString(mPreItem.dc),
							Double.toString(mPreItem.total), mTxtDate.getText().toString(), mMyDeviceName,
							mMyMAC, mMyIP, "", new Object[]{mArrList.get(mListCurPos), mTxtDate.getText().toString()});
					}
				} else {
					//해당 라인 삭제후 처리
					succedDel();
				} //if (myapp.getUseSlipLog()) {
			} // if (resultCode == RESULT_OK) {
			break;
		case 2: // 거래처 등록 후 결과반환
			mTblCust = (TblCust) intent.getExtras().getParcelable("tblcust");
			// The tag is cleared while the text is replaced, then set to the chosen customer's
			// code.
			mEdtCName.setTag(null);
			mEdtCName.setText(mTblCust.compalias);
			mEdtCName.setTag(mTblCust.code);
			// The balance restarts from the customer's stored balance for the current mode before
			// the list is reloaded.
			mBalance = mTblCust.getBaln(mBizMode);  //현재 미수금(연체금) 반환
			queryList("");
			break;
		case 3: // 상품선택 후 결과반환
			if (intent.getBooleanExtra("multi_selected", false)) {
				mSelectedProds = intent.getExtras().getParcelableArray("tblprod_multi");
				mMultiIndex = 0;
				startActOnAdd((TblProd)mSelectedProds[0], intent.getIntExtra("barcodetype", 0), true);
			} else {
				mSelectedProds = null;
				mMultiIndex = -1;
				startActOnAdd((TblProd) intent.getExtras().getParcelable("tblprod"),
					intent.getIntExtra("barcodetype", 0), false);
			}						
			break;
		case 4: // 외상/입금/지불/정산 등록 결과반환
			resultSaleList(intent);
			break;
		case 5: // from startActivityForResult about bluetooth device
			if (resultCode == RESULT_OK) {
				initPrintSetting();
			} else {
				Toast.makeText(this, "블루투스 장치에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			break;
		case 6: // from startActivityForResult about print preview
			//영수증 인쇄 확인 후 
			if (resultCode == RESULT_OK) {
				new PrintTask().execute();
			} else {
				Toast.makeText(this, "영수증 출력이 취소되었습니다.", Toast.LENGTH_SHORT).show();
			}
			break;
		case 7:
			new TaskCurnBalnUpdate().execute(); //백그라운드 실행
			break;
		case 8:
			if (resultCode == RESULT_OK) {
				queryList("");
			}
			break;
		case 9: {//거래처 찾는 음성 결과를 액티비티에서 받음
			ArrayList<String> matches =
				intent.getStringArrayListExtra("android.speech.extra.RESULTS");
			String[] mStringArray = new String[matches.size()];
			matches.toArray(mStringArray);
			// Only the first recognition result is used as the search text.
			mEdtCName.setText(""+mStringArray[0]);
			startActOnFindCust(false);
			break;
		}
		case 10: {//제품찾는 음성 결과를 액티비티에서 받음
			ArrayList<String> matches =
				intent.getStringArrayListExtra("android.speech.extra.RESULTS");
			String[] mStringArray = new String[matches.size()];
			matches.toArray(mStringArray);
			mEdtPName.setText(""+mStringArray[0]);
			startActOnFindProd();
			break;
		}

		}
	}
	
private void voice(String status) { //음성인식
		
		String prompt;
		int requestCode;
		
		// Request code 9 means customer search and 10 means product search; the result returns to
		// onActivityResult.
		if (status == "CUST") {
			prompt = "거래처 검색 조건을 말해주세요";
			requestCode = 9;
		} else {
			prompt = "상품 검색 조건을 말해주세요";
			requestCode = 10;
		}

		Intent intent = new Intent(
		RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
		RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 20);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

		startActivityForResult(intent, requestCode);
		

	}

	private void callDatePicker(final TextView mTxtDate) {
		String dt = mTxtDate.getText().toString();		
		// Expects a date string with year at 0-4, month at 5-7 and day at 8-10. The month is
		// lowered by one because DatePickerDialog months are 0-based, so "03" becomes 2.
		final int mYear = Integer.parseInt(dt.substring(0, 4));
		final int mMonth = Integer.parseInt(dt.substring(5, 7)) - 1;
		final int mDay = Integer.parseInt(dt.substring(8, 10));
		// The view is kept so the date listener writes back to it.
		this.mTxtDate = mTxtDate;
		new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();		
	}
	
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.txt_date:
			callDatePicker(mTxtDate);
			break;		
		case R.id.btn_new:
			// A slip that has lines needs confirmation through dialog 1; an empty one is cleared
			// at once.
			if (mArrList.size() != 0) {
				showDialog(1);
			} else {
				Toast.makeText(this, "이미 새전표 상태입니다.", Toast.LENGTH_LONG).show();
				clearScreen(true);
			}
			break;
		case R.id.btn_pay:
			//미수취금액 조회후 넘기기						
			startActOnRecv();
			break;
		case R.id.cust_voice:
			voice("CUST");
			break;
		case R.id.prod_voice:
			voice("PROD");
			break;
		}
	}
}
