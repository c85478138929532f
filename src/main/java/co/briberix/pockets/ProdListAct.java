/*
 * Shows a paged list of products for the current office, loaded from a server by SQL through
 * WebUtil, and lets the user search and sort it, open a product to edit, add a new one, or delete
 * one with a long press. queryList builds one page's query from the search field, the find-type
 * spinner, the class spinner, the hidden checkbox and the current sort string. QuerySvTask then
 * appends up to mItemCount rows to mArrList, which backs the ListView adapter. Coming to rest at
 * the bottom of the list loads the next page, and iniTotAmt must run before any new search so that
 * paging restarts at row 0. A broadcast receiver turns barcode scans into a barcode search, and
 * the rows, the chosen position and the sort string survive recreation through the saved instance
 * state.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pockets.adt.ProdListAdt;
import co.briberix.pockets.adt.ProdListItem;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdListAct extends AppCompatActivity {
  private Spinner mSpinPClass,mSpinFindType;
  private Dialog mDialog;
  private EditText mEdtFind;
  private CheckBox mChkHidden;
  private ImageView mBluetoothStatus;
  private ProgressDialog mProgDiag;
  private String mSortString;
  private ArrayList<ProdListItem> mArrList;
  private ProdListAdt mListAdapt;
  private ListView mLstvMain;
  /**
   * Index of the row last tapped or long-pressed; -1 means none, and an edit result that arrives
   * while it is -1 is rejected with an error toast.
   */
  private int mListCurPos=-1; //필요 
  private MyApp myapp;   //필요 
  private SharedPreferences mSharePref;   //필요 
  /**
   * Cleared while a query or delete task is running and set back afterwards, so the scroll
   * listener does not start another page load in between.
   */
  private boolean mOnScrollFlag; //필요 
  
  /**
   * Request codes for ProdDetailAct; onActivityResult uses them to tell an added product from an
   * edited one.
   */
  private final int ACT_PROD_ADD=0; //필요 
  private final int ACT_PROD_EDIT=1; //필요 
  
  /**
   * The sort submenu is in group 0 while its six entries use group 1. This lets
   * onOptionsItemSelected tell them apart, even though SORT_ITEM_ID and SORT_CODE_ASC_ITEM_ID
   * share the value 1.
   */
  private final int OPTION_MENU_GROUP_ID=0; //필요 
  private final int SORT_ITEM_ID=1; //필요 
  private final int SORT_GROUP_ID=1; //필요 
  /**
   * Item ids 1 to 6 double as the codes setListSort takes, so the sort buttons in mOnClick pass
   * these same numbers.
   */
  private final int SORT_CODE_ASC_ITEM_ID=1; //필요 
  private final int SORT_CODE_DESC_ITEM_ID=2; //필요 
  private final int SORT_NAME_ASC_ITEM_ID=3; //필요 
  private final int SORT_NAME_DESC_ITEM_ID=4; //필요 
  private final int SORT_SIZE_ASC_ITEM_ID=5; //필요 
  private final int SORT_SIZE_DESC_ITEM_ID=6; //필요

  /**
   * Set while the last list row is on screen; the scroll listener reads it when scrolling stops.
   */
  private boolean isLoading = false;
  /**
   * Set once a page load finds the offset past the rows held. It keeps the progress dialog from
   * showing for later loads until iniTotAmt clears it.
   */
  private boolean searchEndFlag = false;
  /**
   * False while the list is flinging; mOnClick ignores every click in that state.
   */
  private boolean searchEnable = true;
  /**
   * Row offset for the next page, which grows by mItemCount after each list result. For example,
   * after two loads it is 200.
   */
  private int mLimitStart = 0; //필요 
  private int mItemCount = 100; //필요
  
  AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
      // True only when the last adapter row is visible, for example first 95 plus 5 visible >= 100
      // total; an empty list never counts.
      if(totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
        isLoading = true;
      } else {
        isLoading = false;
      }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Loads the next page only once scrolling has come to rest at the bottom and no query task
      // is running.
      if(isLoading  && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag) {
        searchEnable = true;
        setRequestData();
      } else {
        // A fling blocks button clicks until the list settles; any other state enables them again.
        if(scrollState == SCROLL_STATE_FLING) {
          searchEnable = false;
        } else {
          searchEnable = true;
        }
      }
    }
    
    private void setRequestData() {
      queryList();

    }
  };
  
  private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
    
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Remembers the chosen find type so that initViews can restore it the next time the screen
      // opens.
      SharedPreferences.Editor edit=mSharePref.edit();
      edit.putInt("prodlist_prodtype_index",position);
      edit.commit();
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
  };
  
  private BroadcastReceiver mScannerReceiver=new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // msgwhat 1 reports a change in the scanner connection and 2 carries scanned data; other
      // values are ignored.
      int msgWhat = intent.getIntExtra("msgwhat",0);
      switch (msgWhat) {
      case 1: 
        @SuppressWarnings("unused")
        int sVal = intent.getIntExtra("msgarg1",0);
        barcodeStatusImageChange();
        break;
      case 2:
        // A scan is used only while the search field has focus.
        if(!mEdtFind.isFocused()) return;
        String barcode = intent.getStringExtra("msgdata");
        if(barcode==null) return;
        // Position 3 is the barcode search in queryList; changing the selection also stores 3
        // through findTypeSelectedListener.
        if(mSpinFindType.getSelectedItemPosition()!=3) mSpinFindType.setSelection(3);
        mEdtFind.setText(barcode);
        // Resets paging before the new search, so the results replace the list instead of being
        // appended to it.
        iniTotAmt();
        queryList();
        break;
      }
    }
  };
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.prod_list);
    // Must run first, because it sets myapp, the preferences and all the views that the following
    // steps use.
    this.initActivityCommon(savedInstanceState);
    if(myapp.isUseScanner()) {
        myapp.scannerConnect(true);
    }
    // Sets the default sort on the code column chosen in preferences. On recreation,
    // onRestoreInstanceState later overwrites it with the saved string.
    getSortCodeString("");    //Sort String 얻어오기 Preference 참조 
    // Tapping the field's right-hand icon starts a fresh search from the first page.
    mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {
      @Override
      public boolean onDrawableClick() {
        iniTotAmt();
        queryList();
        return true;
      }
    });
    // On recreation the rows come back from the bundle in initViews, so no query is made.
    if(savedInstanceState == null) { //최초 loading시에만 
      queryList();
      
    }
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
  }
  
  
  private void iniTotAmt() {
    // Clears the rows and restarts paging at offset 0; every new search or sort calls this before
    // queryList.
    mArrList.clear();    //list 비우기 
    searchEndFlag = false;
    mLimitStart = 0;  //limit start 위치 비우기 
  }
  
  private void barcodeStatusImageChange() {
    if(myapp.isUseScanner()) {
        String result = "";
        // The boolean result of the connection attempt picks the connected or the disabled icon.
        if(myapp.scannerConnect(true, result)) {
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
        } else {
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
        }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if(savedInstanceState == null) 
      return;
    // The list itself is restored earlier, in initViews, because it must exist before the adapter
    // is built.
    mListCurPos = savedInstanceState.getInt("ListCurPos", mListCurPos);
    mSortString = savedInstanceState.getString("SortString", mSortString);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // initViews reads this key back to rebuild the list without querying again.
    outState.putParcelableArrayList("ArrList", mArrList); 
    outState.putInt("ListCurPos", mListCurPos);
    outState.putString("SortString", mSortString);
    super.onSaveInstanceState(outState);
  }
  
  private void initActivityCommon(Bundle savedInstanceState) {
    myapp = (MyApp)this.getApplication(); 
    setTitle(getTitle() + " - 상품조회"); 
    mSharePref=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    mProgDiag = ViewUtil.getProgDialog(this);
    this.initViews(savedInstanceState);
  }
  
  private void initViews(Bundle savedInstanceState) {
    mOnScrollFlag = true;
    mOnScrollFlag = true;
    mSpinPClass=(Spinner)findViewById(R.id.spin_pclass);
    myapp.setAdaptPClass(mSpinPClass, this,true);
    mSpinFindType=(Spinner)findViewById(R.id.spin_find_type);
  
    // Restores the find type saved by findTypeSelectedListener, with index 0 as the default.
    int pos=mSharePref.getInt("prodlist_prodtype_index", 0);
    mSpinFindType.setSelection(pos);
    mSpinFindType.setOnItemSelectedListener(findTypeSelectedListener);
    
    mEdtFind=(EditText)findViewById(R.id.txt_find);
    mBluetoothStatus=(ImageView)findViewById(R.id.bluetooth_status);
    
    //ArrayList값 복구 
    if(savedInstanceState != null && savedInstanceState.containsKey("ArrList")) {
      mArrList = savedInstanceState.getParcelableArrayList("ArrList");
    } else {
      mArrList = new ArrayList<ProdListItem>();
    }
    
    // Adds, removes and clears elsewhere all change this one mArrList in place and then call
    // notifyDataSetChanged on this adapter.
    mListAdapt=new ProdListAdt(this, R.layout.prod_list_row, mArrList, myapp);
    mLstvMain=(ListView)findViewById(R.id.list_main);
    mLstvMain.setAdapter(mListAdapt);
    mLstvMain.setOnItemClickListener(mItemClickListener);
    mLstvMain.setOnItemLongClickListener(mItemLongClickListener);
   
    mLstvMain.setOnScrollListener(onScroll);

    mChkHidden=(CheckBox)findViewById(R.id.chk_prod_hidden_view);  
    
    
  }
  
  /**
   * Builds the SQL for one page from the current filters and runs it in QuerySvTask. Callers reset
   * paging with iniTotAmt first when the search changes. The search text passes through
   * WebUtil.addSlashes before it is placed inside quotes.
   */
  private void queryList() {
    String sql="select m.code,m.code1,m.code2,m.pce_bcode1,m.name,m.norm,d.buyprice,d.saleprice "
              +"from product_m m "
              +"inner join product_d d on m.code=d.pcode "
              +"INNER JOIN product_category c on m.prod_cate_code = c.code "
              +"where m.code1 <> '000000' and d.ocode="+myapp.getOfcCode();
    
    // Hidden products are left out unless the checkbox is ticked.
    if(!mChkHidden.isChecked()) sql+=" and m.hidden = 0";
    // Set products stay in the results only when product sets are in use and the set type is 1.
    if(!myapp.getUseProdSet() || myapp.getProdSetType() != 1) sql+=" and m.set_yn != 1"; //세트상품일 경우 제외 
    // Set to 1 by the code, barcode and maker-code searches, which then skip the product class
    // filter below.
    int findKind=0;
    if(mEdtFind.getText().length()>0){
      String srchData=WebUtil.addSlashes(mEdtFind.getText().toString());
      sql+=" and";
      // Spinner positions 0 to 5 select name, norm, exact code1, barcode, code2 and category name
      // searches.
      switch(mSpinFindType.getSelectedItemPosition()){
        case 0: //상품명 
          sql+=" m.name like '%"+ srchData + "%'";
          break;
        case 1: //규격 
          sql+=" m.norm like '%"+ srchData + "%'";
          break;
        case 2:
           sql+=" m.code1 = '" + srchData + "'";
          findKind=1;
          break;
        case 3: //코드검색(바코드 번호로 검색)
          // With this preference on, a barcode matches as a substring of any of the six barcode
          // columns; otherwise it must equal one of them.
          if(mSharePref.getBoolean("scaner_prodfind_like",false)) //Like검색여부 
            sql+=" (m.pce_bcode1 LIKE '%"+srchData+"%'" +
                " or m.pce_bcode2 LIKE '%"+srchData+"%'" +
                " or m.pce_bcode3 LIKE '%"+srchData+"%'" +
                " or m.box_bcode1 LIKE '%"+srchData+"%'" +
                " or m.box_bcode2 LIKE '%"+srchData+"%'" +
                " or m.box_bcode3 LIKE '%"+srchData+"%')";
          
          else //Equal검색 
            sql+=" (m.pce_bcode1 = '"+srchData+"'"+
                " or m.pce_bcode2 = '"+srchData+"'"+
                " or m.pce_bcode3 = '"+srchData+"'"+
                " or m.box_bcode1 = '"+srchData+"'"+
                " or m.box_bcode2 = '"+srchData+"'"+
                " or m.box_bcode3 = '"+srchData+"')";
          
        findKind=1;
          break;
        case 4: //제조사코드 
          sql+=" m.code2 like '%" + srchData + "%'";
          findKind=1;
          break;
        case 5: //대분류명으로 검색
          sql+=" c.name LIKE '%"+srchData+"%'";
          break;
      }
    }
    // Position 0 of the class spinner means all classes. Any other position limits rows to
    // categories whose code2 has the selected code at characters 7 to 9.
    if(findKind==0 && mSpinPClass.getSelectedItemPosition()>0){  // 상품종류: Index:0, 대분류코드로 조회
      sql+=" and SUBSTR(c.code2,7,3)='"+ViewUtil.getSpinTextCode(myapp, mSpinPClass)+"'";
    }
    // When sort saving is on, the stored sort string replaces mSortString, which is why
    // setListSort stores it before querying.
    if(mSharePref.getBoolean("save_orderby_state",false)) {
      mSortString = mSharePref.getString("save_orderby_string_prodfind","");  //Sort Text Preference에서 참조하여 Sort String만들기 
    }
    sql+=mSortString; // Sort String추가 include space
    // Offset and count paging, for example " limit 200,100" for the third page; mSortString brings
    // its own leading space.
    sql+=" limit " + mLimitStart + "," + mItemCount;
    // The first argument is the job id that QuerySvTask checks; 0 means a list query.
    new QuerySvTask().execute(new String[]{"0",sql});
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Without a logged-in employee code, the screen closes.
    if(this.myapp.getEmpCode() == null || TextUtils.isEmpty(this.myapp.getEmpCode())) finish();
    // The receiver is registered here and unregistered in onPause under the same isUseScanner
    // check, so that check must give the same answer in both places.
    if(myapp.isUseScanner()) {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("kr.co.mijinsoft.jego1.scanner");
        registerReceiver(mScannerReceiver, iFilter);
        barcodeStatusImageChange();
    }

    }
  
  @Override
  protected void onPause() {
    super.onPause();
    if(myapp.isUseScanner()) {
        unregisterReceiver(mScannerReceiver);

    }
  }
  
  
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    TblProd tProd;
    ProdListItem lItem;
    // A cancelled detail screen leaves the list untouched.
    if(resultCode == RESULT_CANCELED) return;   //상품정보가 넘어오지 않았을 경우 
    switch(requestCode) {
    case ACT_PROD_ADD:
      // A new product is appended at the end, outside the current sort order, and the list scrolls
      // to it.
      tProd = intent.getExtras().getParcelable("tblprod");
      lItem = new ProdListItem(
          tProd.code, 
          tProd.code1,
          tProd.code2,
          tProd.bcode,
          tProd.name,
          tProd.norm,
          tProd.saleprice,tProd.buyprice);
      mArrList.add(lItem);
      mListAdapt.notifyDataSetChanged();
      mLstvMain.setSelection(mArrList.size()-1);
      break;
    case ACT_PROD_EDIT:
      if(mListCurPos == -1) {
        Toast.makeText(
            getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(mListCurPos), 0)
            .show();
        break;
      } else {
        tProd = intent.getExtras().getParcelable("tblprod");
        // Updates the row in place and keeps its codes; mListCurPos was set by the item click that
        // opened the editor.
        lItem = mArrList.get(mListCurPos);
        lItem.prodName = tProd.name;
        lItem.prodNorm = tProd.norm;
        lItem.salePrice = tProd.saleprice;
        lItem.buyPrice = tProd.buyprice;
        mListAdapt.notifyDataSetChanged();
      }
        break;
    }
  }
  
  
  public void mOnClick(View v) {
    if(!searchEnable) return;
    switch(v.getId()){
      // Each sort button applies its sort and then closes the dialog opened by sortClick, if it is
      // showing.
      case R.id.btn_code_asc : setListSort(1);    
          if(mDialog!= null && mDialog.isShowing()) mDialog.dismiss(); //do not show dialog. Dialog Dismiss 
          break;
      case R.id.btn_code_desc : setListSort(2);
          if(mDialog!= null && mDialog.isShowing()) mDialog.dismiss(); //do not show dialog. Dialog Dismiss
          break;
      case R.id.btn_name_asc: setListSort(3);
          if(mDialog!= null && mDialog.isShowing()) mDialog.dismiss();
          break;
      case R.id.btn_name_desc: setListSort(4);
          if(mDialog!= null && mDialog.isShowing()) mDialog.dismiss();
          break;
      case R.id.btn_norm_asc:setListSort(5);
          if(mDialog!= null && mDialog.isShowing()) mDialog.dismiss();
          break;
      case R.id.btn_norm_desc:setListSort(6);
          if(mDialog!= null && mDialog.isShowing()) mDialog.dismiss();
          break;
      case R.id.btn_sort: sortClick();
          break;
      case R.id.btn_new:
        // Adding is refused in the lite version and when the user lacks the product management
        // permission.
        if(myapp.isLiteVer()) {
            ViewUtil.msgBox(this, "조회용 버전은 거래처 신규등록을 할 수 없습니다."); return;
        }
        if(!myapp.newAuthz.GetValue("ProductManageUC", 0)) {
          ViewUtil.msgBox(this,"상품 추가/수정 권한이 없습니다.");
          return;
        }
        this.startActOnProdDetail(null, 'A');
        break;
      // Toggling the hidden checkbox runs the search again from the first page.
      case R.id.chk_prod_hidden_view:
        iniTotAmt();
        queryList();
        break;
      case R.id.title_right_text:
        if(myapp.isUseScanner()) {
          barcodeStatusImageChange();
          myapp.scannerConnect(false);
        }
        break;
    }
  }
  
  private void startActOnProdDetail(String prodCode, char mode) {
    // Edit mode needs a product code; add mode starts with none.
    if(prodCode == null) {
      if(mode == 'E') {
        return;
      }
    }
    Intent i;
    int requestCode = 0;
    i=new Intent(getApplicationContext(), ProdDetailAct.class);
    // The mode is sent as a char extra, 'A' for add or 'E' for edit; any other mode returns before
    // the activity starts.
    i.putExtra("saveMode", mode);
    switch(mode) {
    case 'E':
      i.putExtra("pcode", prodCode);
      requestCode = ACT_PROD_EDIT;
        break;
    case 'A':
      requestCode = ACT_PROD_ADD;
        break;
    default:
        return;
    }
    this.startActivityForResult(i, requestCode);
  }

   @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    SubMenu subMGroup = menu.addSubMenu(
        OPTION_MENU_GROUP_ID, 
        SORT_ITEM_ID, 
        Menu.NONE, "정렬").setIcon(R.drawable.btn_sort);
    subMGroup.add(
        SORT_GROUP_ID, 
        SORT_CODE_ASC_ITEM_ID, 
        Menu.NONE, "코드 (오름차순)");
    subMGroup.add(
        SORT_GROUP_ID, 
        SORT_CODE_DESC_ITEM_ID, 
        Menu.NONE, "코드 (내림차순)");
    subMGroup.add(
        SORT_GROUP_ID, 
        SORT_NAME_ASC_ITEM_ID, 
        Menu.NONE, "상품명 (오름차순)");
    subMGroup.add(
        SORT_GROUP_ID, 
        SORT_NAME_DESC_ITEM_ID, 
        Menu.NONE, "상품명 (내림차순)");
    subMGroup.add(
        SORT_GROUP_ID, 
        SORT_SIZE_ASC_ITEM_ID, 
        Menu.NONE, "규격 (오름차순)");
    subMGroup.add(
        SORT_GROUP_ID, 
        SORT_SIZE_DESC_ITEM_ID, 
        Menu.NONE, "규격 (내림차순)");
    return super.onCreateOptionsMenu(menu);  
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only items in the sort group trigger a sort; the submenu entry itself is in group 0.
    switch(item.getGroupId()) {
    case SORT_GROUP_ID:
      this.setListSort(item.getItemId());
    }
    return super.onOptionsItemSelected(item);
  }
  
  private void setListSort(int optItemID) {
    // Clears the list and paging before the sort is applied, so every sort choice reloads from
    // offset 0.
    iniTotAmt();
    switch(optItemID) {
    case SORT_CODE_ASC_ITEM_ID:
      getSortCodeString("");
        break;
    case SORT_CODE_DESC_ITEM_ID:
      getSortCodeString("DESC");
        break;
    case SORT_NAME_ASC_ITEM_ID: 
      mSortString = " order by m.name ";

        break;
    case SORT_NAME_DESC_ITEM_ID:
      mSortString = " order by m.name DESC ";

        break;
    case SORT_SIZE_ASC_ITEM_ID:
      mSortString = " order by m.norm ";

        break;
    case SORT_SIZE_DESC_ITEM_ID:
      mSortString = " order by m.norm DESC ";

        break;
    default:
        return;
    }
    // With sort saving on, the string is stored and a backup is requested before queryList, which
    // reads the stored string back.
    if(mSharePref.getBoolean("save_orderby_state",false)) {
      SharedPreferences.Editor edit = mSharePref.edit();
      edit.putString("save_orderby_string_prodfind", mSortString);
      edit.commit();
      MyApp.requestBackup(getApplicationContext());
    }
    queryList();
  }
  
  private void getSortCodeString(String ascOrDesc) {
    // Any other argument leaves mSortString unchanged. For example, pcode_disp_type "code2" with
    // "DESC" gives " order by m.code2 DESC", and an unknown type falls back to m.code.
    if(ascOrDesc.equals("ASC") || ascOrDesc.equals("DESC") || ascOrDesc.equals("")) {
      String codeStr = mSharePref.getString("pcode_disp_type","code1");
      if(codeStr.equals("code2")) {
        mSortString = " order by m.code2 " + ascOrDesc;
      }else if(codeStr.equals("pce_bcode1")){
        mSortString = " order by m.pce_bcode1 " + ascOrDesc;
      }else {
        mSortString = " order by m.code " + ascOrDesc;
      }  
    }
  }
  
  
  private void sortClick() {
    LayoutInflater linf=getLayoutInflater();
    // The sort buttons in this layout call mOnClick, which dismisses mDialog after sorting.
    View dlgView=linf.inflate(R.layout.inflate_prod_find_menu, (ViewGroup)findViewById(R.id.layout_root));
    AlertDialog.Builder dlg=new AlertDialog.Builder(ProdListAct.this);
    dlg.setTitle("정렬");
    dlg.setView(dlgView);
    dlg.setNegativeButton("취소", null);
    mDialog = dlg.create();
    mDialog.show();
  }
  
  private void listViewSort(ListView lView) {
  }
  
  private class QuerySvTask extends AsyncTask<String,Void,JSONArray>{
    private int jobID; //필요 
    /**
     * The progress dialog and scroll lock start only while the end of the data has not been
     * reached.
     */
    protected void onPreExecute() {
      if(!searchEndFlag) {
        mProgDiag.show();
        mOnScrollFlag = false;
      }
    }
    protected JSONArray doInBackground(String... strs){
        jobID=Integer.parseInt(strs[0]);
        return WebUtil.getJSArraySQL(strs[1]);
    }
      
    protected void onPostExecute(JSONArray result){
      if(jobID==0){
        // These checks run before this page's rows are added. For example, pages of 100 and then
        // 40 leave 140 rows and an offset of 200, so the next scroll load finds 200 > 140, shows
        // the last-data toast and sets searchEndFlag.
        if(result == null && mArrList.size() == 0) {  //조회된 자료가 한건도 없을 때 
          Toast.makeText(getApplicationContext()
                          ,"조회 결과가 한건도 없습니다."
                          ,Toast.LENGTH_LONG).show();
        } else if(mLimitStart > mArrList.size()) {
          Toast.makeText(getApplicationContext()
              ,"마지막 자료 입니다."
              ,Toast.LENGTH_LONG).show();
          searchEndFlag = true;
        } else if(result != null) {
          ProdListItem lItem;
          // A row with a missing or mistyped field is skipped with a toast, and the other rows are
          // still added.
          for(int i=0;i<result.length();i++){
            JSONObject jobj;
            try {
              jobj = result.getJSONObject(i);
              lItem = new ProdListItem(
                  jobj.getString("code"),
                  jobj.getString("code1"),
                  jobj.getString("code2"),
                  jobj.getString("pce_bcode1"),
                  jobj.getString("name"),
                  jobj.getString("norm"),
                  jobj.getDouble("saleprice"),
                  jobj.getDouble("buyprice"));

              mArrList.add(lItem);
            } catch (JSONException e) {
              e.printStackTrace();
              Toast.makeText(getApplicationContext()
                  ,"통신오류!\n"+e.getMessage()
                  ,Toast.LENGTH_LONG).show();
            }
          }
        }
        // Runs for every list result, even an empty or final one, so the offset keeps growing by
        // mItemCount.
        mOnScrollFlag = true;
        mLimitStart += mItemCount; //ItemCount is 100
      mListAdapt.notifyDataSetChanged();
      }      
      // The dialog may never have been shown once searchEndFlag was set, so it is dismissed only
      // if it is showing.
      if(mProgDiag!=null && mProgDiag.isShowing())
      mProgDiag.dismiss();
    }
  } 
  
  /**
   * Deletes the product at mListCurPos from the server. mListCurPos must not change between the
   * confirm tap and onPostExecute, because both the background queries and the row removal read
   * it.
   */
  private class  DelProdTask extends AsyncTask<Void,Void,Boolean> {

    @Override
    protected void onPreExecute() {
      if(!searchEndFlag) {
        mProgDiag.show();
        mOnScrollFlag = false;
      }
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
      boolean isRealDelete=false;
      int toTalCnt=0;
      
      // Rows that reference the product in the stock edit, sale, buy, estimate, stock move or sale
      // order tables set isRealDelete, which blocks the deletion.
      toTalCnt=WebUtil.getSqlResultInt("SELECT COUNT(pcode) FROM stock_edit WHERE pcode = " + mArrList.get(mListCurPos).prodCode);
      if(toTalCnt > 0) isRealDelete=true;//재고조정 이력이 있으면 삭제 못함 
      
      toTalCnt=WebUtil.getSqlResultInt("SELECT COUNT(pcode) FROM sale_d WHERE pcode = " + mArrList.get(mListCurPos).prodCode);
      if(toTalCnt > 0) isRealDelete=true;
      
      toTalCnt=WebUtil.getSqlResultInt("SELECT COUNT(pcode) FROM buy_d WHERE pcode = " + mArrList.get(mListCurPos).prodCode);
      if(toTalCnt > 0) isRealDelete=true;
      
      toTalCnt=WebUtil.getSqlResultInt("SELECT COUNT(pcode) FROM estimate_d WHERE pcode = " + mArrList.get(mListCurPos).prodCode);
      if(toTalCnt > 0) isRealDelete=true;
      
      toTalCnt=WebUtil.getSqlResultInt("SELECT COUNT(pcode) FROM stock_move WHERE pcode = " + mArrList.get(mListCurPos).prodCode);
      if(toTalCnt > 0) isRealDelete=true;
      
      toTalCnt=WebUtil.getSqlResultInt("SELECT COUNT(pcode) FROM sale_ord_d WHERE pcode = " + mArrList.get(mListCurPos).prodCode);
      if(toTalCnt > 0) isRealDelete=true;
      
      // product_set is checked only when the server option has one specific value; otherwise its
      // count is taken as 0.
      toTalCnt=Integer.valueOf(myapp.getSvrOptions("addon_세트관리","0")).intValue() == 652852 ? WebUtil.getSqlResultInt("SELECT COUNT(pcode) FROM product_set WHERE pcode = " + mArrList.get(mListCurPos).prodCode) : 0;
      if(toTalCnt > 0) isRealDelete=true;
      
      if(!isRealDelete) {
        
        // Dependent rows are deleted first and product_m last, so the master row goes only after
        // the others.
        WebUtil.getSqlExec("DELETE FROM product_d WHERE pcode = " + mArrList.get(mListCurPos).prodCode);
        WebUtil.getSqlExec("DELETE FROM multi_price WHERE pcode = '" + mArrList.get(mListCurPos).prodCode+"'");
        WebUtil.getSqlExec("DELETE FROM special_dc WHERE pcode = '" + mArrList.get(mListCurPos).prodCode+"'");
        WebUtil.getSqlExec("DELETE FROM special_price WHERE pcode = '" + mArrList.get(mListCurPos).prodCode+"'");
        WebUtil.getSqlExec("DELETE FROM stock_check WHERE pcode = '" + mArrList.get(mListCurPos).prodCode+"'");
        WebUtil.getSqlExec("DELETE FROM event_x_product WHERE pcode = '" + mArrList.get(mListCurPos).prodCode+"'");
        WebUtil.getSqlExec("DELETE FROM stock_begin WHERE pcode = '" + mArrList.get(mListCurPos).prodCode+"'");
        WebUtil.getSqlExec("DELETE FROM stock_current WHERE pcode = '" + mArrList.get(mListCurPos).prodCode+"'");
        WebUtil.getSqlExec("DELETE FROM product_set WHERE parent_pcode = '" + mArrList.get(mListCurPos).prodCode+"'");
        WebUtil.getSqlExec("DELETE FROM salehold WHERE pcode = '" + mArrList.get(mListCurPos).prodCode+"'");
        WebUtil.getSqlExec("DELETE FROM customer_x_product WHERE pcode = '" + mArrList.get(mListCurPos).prodCode+"'");
        WebUtil.getSqlExec("DELETE FROM product_m WHERE code = '" + mArrList.get(mListCurPos).prodCode+"'");
        return Boolean.valueOf(true);
      }
      return Boolean.valueOf(false);
    }
    protected void onPostExecute(Boolean result){
      if(mProgDiag!=null && mProgDiag.isShowing())
        mProgDiag.dismiss();
      mOnScrollFlag = true;
      // False means the product is in use. True removes the row locally and marks the result OK
      // for the calling screen.
      if(!result.booleanValue()) {
        new AlertDialog.Builder(ProdListAct.this)
        .setTitle("삭제 실패")
        .setMessage("사용한 상품은 삭제할 수 없습니다.")
        .setPositiveButton("확인", null)
        .show();
      } else {
        Toast.makeText(getApplicationContext(), getString(R.string.succ_del), 0).show();
        mArrList.remove(mListCurPos);
        mListAdapt.notifyDataSetChanged();
        setResult(RESULT_OK);
      }
    }
  }
  
  AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
        long id) {
      // Must be set before the editor starts, so that onActivityResult knows which row to update.
      mListCurPos = pos;//우선 위치 설정 
      ProdListItem prodListItem = mArrList.get(pos);
      startActOnProdDetail(prodListItem.prodCode, 'E');
    }

  };
  
  AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
        long id) {
      // Marks the row for DelProdTask, which runs only if the user confirms.
      mListCurPos = pos;    //상품 위치 설정
      AlertDialog.Builder dlg=new AlertDialog.Builder(ProdListAct.this);
      dlg.setTitle("알림");
      dlg.setMessage("선택된 상품 정보를 삭제하시겠습니까?\n주의! 삭제한 정보는 복구되지 않습니다.");
      dlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
              new DelProdTask().execute(new Void[0]);
            }
          });
          dlg.setNegativeButton("아니오", null);
          dlg.show();
      return true;
    }

  };

}
