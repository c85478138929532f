/*
 * Lists bank accounts from the server and opens PassbookDetailAct to add or edit one. QuerySvTask
 * builds a SELECT on the UI thread from the search type spinner, the search text and the show-all
 * checkbox. It fetches rows in the background, then rebuilds mArrList, the list the adapter
 * displays. The new button opens the detail screen in insert mode, and a row tap opens it in edit
 * mode. Both use request code 2, and any non-cancelled result runs the query again. The search
 * type index is stored in shared preferences.
 */
package co.briberix.pockets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.PassbookListAdt;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassbookListAct extends AppCompatActivity{

	/**
	 * The selected position picks the WHERE branch in QuerySvTask: 0 code, 1 bank name, 2 account
	 * number, 3 account name, 4 holder, 5 remarks.
	 */
	private Spinner mSpinFindPType;//조회조건 타입(코드,은행명,계좌번호,계좌명,예금주,비고)
	private EditText mEdtBank;//조회어를 입력하는 에디터폼
	
	private ListView mLstvMain;//가져온 리스트가 출력될 리스트뷰
	private ArrayList<PassbookListAdt.PassbookListItem> mArrList;//가져온 계좌리스트가 이 어레이에 저장된다.
	private PassbookListAdt mListAdapt;//계좌리스트 어댑터다

	private MyApp myapp;
	private SharedPreferences mSharePref;
	private ProgressDialog mProgDiag;//수행중 표시 다이얼로그
	
	/**
	 * Set false in onPreExecute and back to true in onPostExecute.
	 */
	private boolean mOnScrollFlag;//조회 TASK가 끝나기 전에는 false로 둔다.
	private int mLastPosition;//리스트뷰의 최종포지션위치다
	private CheckBox mChkUseYn;
	
	private final int ACT_FIND_CUST = 0;
	private final int ACT_FIND_PROD = 1;
	private final int ACT_REGT_PRICE = 2;
	private int mBizMode = 1;
	
	private Boolean mUseCustBarcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passbook_list);

		initActivityCommon();
		initGetIntent();
		
		// Tapping the icon on the right of the search box runs the query. Typing alone does not
		// query.
		mEdtBank.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtBank) {//검색 아이콘을 눌렀을때의 작업
	        public boolean onDrawableClick() {
	        	queryList();       
	            return true;
	        }
	    });

		// Defaults to false when the preference has never been saved.
		mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);

		if(myapp.isUseScanner()){
			myapp.scannerConnect(true);
		}

		// The first load uses the search type restored from preferences and the current text and
		// checkbox state.
		queryList();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
	}

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}

	private void initViews() {
		mOnScrollFlag = true;

		mEdtBank = (EditText) findViewById(R.id.txt_bnkac_nmbr);//조회어 에디터폼을 초기화하고

		mEdtBank.addTextChangedListener(txtCNameWatcher);

		mLstvMain = (ListView) findViewById(R.id.list_main);//리스트뷰 객체 생성하고

		mArrList = new ArrayList<PassbookListAdt.PassbookListItem>();//계좌리스트배열초기화
        // The adapter holds this same list instance. Rows change by clearing and adding to
        // mArrList and then calling notifyDataSetChanged, so the field must not be reassigned.
        mListAdapt = new PassbookListAdt(this, R.layout.passbook_list_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);//조회된 계좌리스트 어댑터 초기화...

		mLstvMain.setOnItemClickListener(mItemClickListener);//리스트 아이템을 클릭하면 상세화면으로 이동한다

		mSpinFindPType = (Spinner) findViewById(R.id.spin_find_type);// 조회타입을 설정하는부분이다.
		// Restores the last chosen search type, which defaults to position 0, the code search.
		int prodTypeIdx = mSharePref.getInt("salelist2_prodtype_index", 0);
		mSpinFindPType.setSelection(prodTypeIdx);
		mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);

		mChkUseYn = (CheckBox) findViewById(R.id.chk_use_yn);
	}

	private void initGetIntent() {
		getIntent();
	
		// Appends to the existing title instead of replacing it.
		setTitle(getTitle() + " - 은행 계좌 관리");
		
	}
	
	@Override
	protected void onResume() 
	{    
		super.onResume();
		if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())){
			finish();//로그인 하는 화면으로 돌아간다...
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new:
			Intent i = new Intent(this, PassbookDetailAct.class);
			i.putExtra("savemode", "S");//신규입력모드라는 뜻...
			i.putExtra("code", "");//신규이므로 코드값이 없다.
			startActivityForResult(i, 2);
			break;
		// The checkbox changes the hidden filter, so each toggle reloads the list.
		case R.id.chk_use_yn:
			queryList();
			break;
		}
	}

	AdapterView.OnItemClickListener mItemClickListener = 
			new AdapterView.OnItemClickListener() {//리스트뷰 아이템클릭 핸들러 

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long id) {
					// The position matches the index in mArrList, because the adapter shows that
					// list in order.
					mLastPosition = position;//포지션값이다...
					startActOnPassbookDetail(mLastPosition);//계좌를 클릭하면 계좌정보를 수정할수있도록 상세화면에 코드를 전달한다...
				}
			};
	
	private AdapterView.OnItemSelectedListener findTypeSelectedListener =
			new AdapterView.OnItemSelectedListener() {//조회타입 선택 핸들러

		@Override
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {//선택한 타입을 설정값에 저장해는 부분...
			SharedPreferences.Editor editor = mSharePref.edit();
			editor.putInt("salelist2_prodtype_index", pos);
			// commit writes synchronously, so the choice is stored before the next query reads the
			// spinner.
			editor.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	private TextWatcher txtCNameWatcher = new TextWatcher(){//에디터에 문자가 입력될때 핸들러...

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count){
			// The tag works as a marker: the first text change after it is set clears it, and
			// later changes do nothing.
			if( mEdtBank.getTag() == null ) return;
			mEdtBank.setTag(null);//텍스트가 바뀌면 태그값을 지운다
		}

		@Override
		public void afterTextChanged(Editable s){}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after){}

	};

	
	private void startActOnPassbookDetail(int position){//계좌정보 수정하는 화면을 보여주도록 한다..
		
		PassbookListAdt.PassbookListItem item = mArrList.get(position);//계좌리스트 item객체를 가져온다.
		Intent i = new Intent(this, PassbookDetailAct.class);//이동할 액티비티지정...
		// Only the code is passed. The detail screen loads everything else itself from the server.
		i.putExtra("code", item.code);//클릭한 계좌코드를 넘긴다...
		i.putExtra("savemode", "E");//수정모드다... 
		startActivityForResult(i, 2);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		
		// Result code 0 is RESULT_CANCELED, for example after the back key, so the list is not
		// reloaded.
		if(resultCode == 0) return;
		
		switch (requestCode) {
		case 2:
			queryList();
		}
		queryList();
	}

	private void queryList(){
		new QuerySvTask().execute();//비동기조회 타스크
	}


	private class QuerySvTask extends AsyncTask<Void, Void, JSONArray> {//비동기로 서버에 자료를 요청

		private String sSQL;
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
			mOnScrollFlag = false;
			// Clearing first means rows from an earlier query are not mixed with the new ones.
			mArrList.clear();
			sSQL = "";
			sSQL += "SELECT nidx as code, bankcode,";
			sSQL += "b.name as bankname , a.name as acntname,acntnumber,";
			sSQL += "accountholder,a.remarks";
			sSQL += "   FROM bankbook a INNER JOIN bank b ON a.bankcode = b.code ";
			// WHERE 1=1 lets each optional filter below start with AND.
			sSQL += "  WHERE 1=1 ";
			
			// Each branch applies only when the search text is not empty. Empty text adds no
			// filter, so all accounts are listed.
			if(mSpinFindPType.getSelectedItemPosition() == 0 && !mEdtBank.getText().toString().equals("")  ){//계좌코드로 찾는중일때
				// Only a digit string is used as the code. For example, " 12 " trims to "12" and
				// gives nidx = 12, while "A1" gives nidx = NULL, which matches no row.
				sSQL += " AND nidx = " + (mEdtBank.getText().toString().trim().matches("\\d+") ? mEdtBank.getText().toString().trim() : "NULL");
	        }else if(mSpinFindPType.getSelectedItemPosition() == 1 && !mEdtBank.getText().toString().equals("")  ){//은행명으로 찾는중일때
				sSQL += " AND b.name LIKE '%" +WebUtil.addSlashes(mEdtBank) + "%'";
	        }else if(mSpinFindPType.getSelectedItemPosition() == 2 && !mEdtBank.getText().toString().equals("")  ){//계좌번호로 찾는중일때
				sSQL += " AND a.acntnumber LIKE '%" +WebUtil.addSlashes(mEdtBank) + "%'";
			}else if(mSpinFindPType.getSelectedItemPosition() == 3 && !mEdtBank.getText().toString().equals("")  ){//계좌명으로 찾는중일때
                sSQL += " AND a.name LIKE '%" +WebUtil.addSlashes(mEdtBank) + "%'";
            }else if(mSpinFindPType.getSelectedItemPosition() == 4 && !mEdtBank.getText().toString().equals("")  ){//예금주로 찾는중일때
                sSQL += " AND accountholder LIKE '%" +WebUtil.addSlashes(mEdtBank) + "%'";
            }else if(mSpinFindPType.getSelectedItemPosition() == 5 && !mEdtBank.getText().toString().equals("")  ){//비고로 찾는중일때
                sSQL += " AND a.remarks LIKE '%" +WebUtil.addSlashes(mEdtBank) + "%'";
            }
			
			// Unchecked shows only accounts with hidden 0, and checked shows all accounts.
			if(!mChkUseYn.isChecked()){
				sSQL += " AND a.hidden = 0";
			}
		}

		@Override
		protected JSONArray doInBackground(Void... unused){//서버에 조회하는 부분...쿼리문과함께
			return WebUtil.getJSArraySQL(sSQL);
		}

		@Override
		protected void onPostExecute(JSONArray result) {//위의 Back동작후... 자료를 어댑터에 넣어서 리스트뷰를 초기화하는부분이다.
			mArrList.clear();
			// A null reply shows the no-results message. An empty array just leaves the list empty
			// with no message.
			if(result == null){
				
				Toast.makeText(getApplicationContext(), "조회 결과가 한건도 없습니다.", Toast.LENGTH_LONG).show();
				
			}else{
				int last = result.length();
				for(int i=0; i < last; ++i){
					try {
						JSONObject jsonObject = result.getJSONObject(i);
						PassbookListAdt.PassbookListItem item = mListAdapt.new PassbookListItem(
								jsonObject.getString("code"),
								jsonObject.getString("bankname"),
								jsonObject.getString("acntname"),
								jsonObject.getString("acntnumber"),
								jsonObject.getString("accountholder"));
						mArrList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "통신오류!\n"+e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
			mListAdapt.notifyDataSetChanged();//어댑터와 연결해놨던 리스트뷰에게 자료가 변경되었음을 알린다.
			// The flag returns to true and the dialog closes whether the query succeeded or
			// failed.
			mOnScrollFlag = true;
			if( mProgDiag != null && mProgDiag.isShowing() ){
				mProgDiag.dismiss();
			}
		}
	}
}
