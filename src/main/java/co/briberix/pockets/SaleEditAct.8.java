package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebLog;
import co.briberix.pub.util.WebUtil;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditAct extends AppCompatActivity {
	private MyApp myapp;
	private TextView mTxtDate;
	private Spinner mSpinSHouse;
	private ProgressDialog mProgDiag;

	TblCust mTblCust;

	private int mBizMode = 1; // 1:출고, 0:입고

	private String mTblName_Mast = "sale_m";
	private String mTblName_Det = "sale_d";

	private int mMidx = -1;

	private String mMyDeviceName;
	private String mMyIP;
	private String mMyMAC;

	private ArrayList<SaleEditMainItem> mArrList;

	private SharedPreferences mSharePref;

	// 작업 :: Delete ////////////////////////
	private class DelTask extends AsyncTask<Object, Void, Object[]> {
		int mDetCount;

		@Override
		protected void onPreExecute() {
			mProgDiag.setMessage("상품내역을 삭제중입니다.");
			mProgDiag.show();
		}

		@Override
		protected Object[] doInBackground(Object... args) {
			SaleEditMainItem ritem = (SaleEditMainItem) args[0];

			String fparam = "";
			if (mBizMode == 1) {
				fparam = "pset_type=" + (myapp.getUseProdSet() ? myapp.getProdSetType() : -1);
				fparam = fparam + ";use_automake=" + (myapp.getUseSaleAutoMake() ? '1' : '0');
			}

			String result = WebUtil.getSqlFunc("sql_sale_d_del.php",
					new String[]{String.valueOf(mBizMode), ritem.code + "," + String.valueOf(ritem.seq),
							fparam, String.valueOf(ritem.slip_type), String.valueOf(ritem.set_type)});

			return new Object[]{result, ritem};
		}

		@Override
		protected void onPostExecute(Object[] results) {
			String result = (String) results[0];
			final SaleEditMainItem ritem = (SaleEditMainItem) results[1];

			try {

				if (!result.startsWith("[ok]")) {
					new AlertDialog.Builder(SaleEditAct.this).setTitle("처리실패")
							.setMessage(result)
							.setPositiveButton("확인", null)
							.show();
					return;
				}

				if (myapp.getUseSlipLog()) {
					WebLog weblog = new WebLog(myapp, new WebLog.OnResultListener() {
						@Override
						public void OnResult(WebLog weblogObj, String result, Object[] resultObj) {
							if (!result.startsWith("[ok]")) {
								new AlertDialog.Builder(SaleEditAct.this).setTitle("알림").setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
										.setPositiveButton("확인", null).show();
								return;
							}

							succedDel();
						}
					});

					if (mBizMode == 0) { // 입고 모드
						myapp.getDeviceUuID();

						weblog.writeBuyLog("2", String.valueOf(mMidx), String.valueOf(ritem.seq),
								ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code, ritem.pcode,
								Double.toString(ritem.qnt), Double.toString(ritem.price), Double.toString(ritem.amt),
								Double.toString(ritem.tax), Double.toString(ritem.dc), Double.toString(ritem.total),
								mTxtDate.getText().toString(), mMyDeviceName, mMyMAC, mMyIP, "",
								new Object[]{ritem, mTxtDate.getText().toString()});
					} else {
						weblog.writeSaleLog("2", String.valueOf(mMidx), String.valueOf(ritem.seq),
								ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mTblCust.code, ritem.pcode,
								Double.toString(ritem.qnt), Double.toString(ritem.price), Double.toString(ritem.amt),
								Double.toString(ritem.tax), Double.toString(ritem.dc), Double.toString(ritem.total),
								mTxtDate.getText().toString(), mMyDeviceName, mMyMAC, mMyIP, "",
								new Object[]{ritem, mTxtDate.getText().toString()});
					}
				} else {
					succedDel();
				}
			} finally {
				if (mProgDiag != null && mProgDiag.isShowing()) {
					mProgDiag.dismiss();
				}

				// 마스터 유무 검증
				new DelTask_Mask().execute();
			}
		}
	}

	// 작업 :: 마스터 유령 검증 ////////////////////////
	private class DelTask_Mask extends AsyncTask<Void, Void, Boolean> {
		String mErrMsg;
		int mDetCount;

		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			if (!SearchDet()) return false;

			if (mDetCount == 0) {
				if (!DeleteMast()) return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing()) {
				mProgDiag.dismiss();
			}

			if (!result) {
				Toast.makeText(SaleEditAct.this, mErrMsg, Toast.LENGTH_SHORT).show();
			}
		}

		private boolean SearchDet() {
			String sql = "select count(*) as cnt from " + mTblName_Det + " as a where a.midx = " + mMidx;
			JSONArray jsonAry = WebUtil.getJSArraySQL(sql);

			if (jsonAry == null) {
				mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
				return false;
			} else {
				try {
					mDetCount = jsonAry.getJSONObject(0).getInt("cnt");
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
					return false;
				}
			}
		}

		private boolean DeleteMast() {
			String sql = "DELETE FROM  " + mTblName_Mast + " where midx = " + mMidx;
			String result = WebUtil.getSqlExec(sql);

			if (!result.startsWith("[ok]")) {
				return false;
			}

			return true;
		}
	}

	// 작업 :: Print ////////////////////////
	private class PrintTask extends AsyncTask<String, Void, Boolean> {
		private StringBuffer m_stringBuffer;
		private String mCardPaymentString;
		private ByteArrayBuffer mCardPaymentByte;
		Boolean useRecvList = true;
		Boolean useBaln = true;
		Boolean isEmptyList = false;
		boolean isSeparateMinus = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_stringBuffer = new StringBuffer();
			mCardPaymentString = "";
			mCardPaymentByte = new ByteArrayBuffer(1024);

			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 발행중입니다.");

			mProgDiag.show();

			if (mArrList.size() == 0) {
				isEmptyList = true;
			} else {
				isEmptyList = false;
			}

			useRecvList = mSharePref.getBoolean("receiptset_recv", true);
			useBaln = mSharePref.getBoolean("receiptset_baln", true);
			isSeparateMinus = mSharePref.getBoolean("receiptset_separate_minus", false);

			if (!isEmptyList) {
				if (mSharePref.getBoolean("receiptset_sort_pname", false)) {
					sortMainList(myComparator_pname, false);
				}
			}

			mDealdate = mTxtDate.getText().toString().trim();
		}

		double curBalnAmt = 0;

		String printDateTime = null;

		private double recvTot = 0;
		private double recvCash = 0;
		private double recvCard = 0;
		private double recvEtc = 0;
		private double recvDc = 0;

		private String mTradeDateTime = null;
		private String mDealdate;

		private JSONObject createTextContext(String contents, int align, boolean isBold,
											 boolean isUnderline, int fontSize, int delay) {
			String[] align_str = {"left", "center", "right", null};
			// left 0, center 1, right 2

			if (align > 2)
				align = 2;

			JSONObject obj = new JSONObject();
			try {
				obj.put("Attributes.contents", contents);
				obj.put("Attributes.alignment", align_str[align]);
				obj.put("Attributes.isBold", isBold ? "YES" : "NO");
				obj.put("Attributes.isUnderline", isUnderline ? "YES" : "NO");
				obj.put("Attributes.fontSize", Integer.toString(fontSize));

				if (delay >= 0)
					obj.put("Attributes.delayPrint", Integer.toString(delay));
				else
					obj.put("Attributes.delayPrint", "-"
							+ Integer.toString(delay));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj;
		}
	}

	private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(SaleEditMainItem object1, SaleEditMainItem object2) {
			return collator.compare(object1.getJoinPNameNorm(), object2.getJoinPNameNorm());
		}
	};

}
