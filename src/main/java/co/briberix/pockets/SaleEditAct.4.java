package co.briberix.pockets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import co.briberix.pockets.adt.SaleEditMainItem;
import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.ViewUtil;
import java.util.ArrayList;

public class SaleEditAct extends AppCompatActivity {
    private SharedPreferences mSharePref;

    private TextView  mTxtDate;
    private EditText  mEdtCName;
    private EditText  mEdtPName;
    private Spinner   mSpinFindPType;
    private Spinner   mSpinSHouse;
    private Spinner   mSpinSlip;

    private ArrayList<SaleEditMainItem> mArrList;
    TblCust mTblCust;

    private int mBizMode = 1;
    private double mBalance = 0d;
    private boolean m_TaxYn;
    private boolean m_ReceiptYn;
    private boolean mIsShowStock = false;
    private SaleEditMainItem mPreItem;

    private int mListCurPos = -1;
    private int mMidx = -1;
    private int mSeq = 0;
    private String mDealListNo = "";

    private MyApp myapp;


    /**
     * Wraps a deferred action: init stores arguments and returns this so the object can be built
     * inline, and routine runs onRoutine and then always onDestory.
     */
    public abstract class SubRoutine
    {
        public final SubRoutine init(Object... args) {
            onInit(args);
            return this;
        }

        public final void routine(Object... args) {
            onRoutine(args);
            onDestory();
        }

        public abstract void onInit(Object... args);
        public abstract void onRoutine(Object... args);
        public abstract void onDestory();
    }

    private void startActOnAdd(TblProd tp, int barcodeType, boolean isAutoSave) {
        getServerToday(
            new SubRoutine() {
                private TblProd mm_tprod;
                private int mm_barcodetype;
                private boolean mm_isAutoSave;

                @Override
                public void onInit(Object... args) {
                    mm_tprod = (TblProd)args[0];
                    mm_barcodetype = (Integer)args[1];
                    mm_isAutoSave = (Boolean)args[2];
                }

                @Override
                public void onRoutine(Object... args) {
                    // Here isccd means the slip code is exactly 0, and only then can an existing
                    // line for the same product be merged. parseInt throws if the spinner code is
                    // not numeric.
                    boolean isccd = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip)) == 0;  //일반출고
                    boolean permit;
                    boolean closedEdit;
                    // In mode 0, closedEdit is always false. It is read only inside the mode 1
                    // branch anyway.
                    if (mBizMode == 0) {
                        // The add paths pass 1 as the second GetValue argument, and the edit path
                        // passes 2.
                        permit = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 1);
                        closedEdit = false;
                    } else {
                        permit = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 1);
                        closedEdit = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                    }
                    boolean isExecutable = true;

                    // The tax-invoice check runs before the receipt check, so the user sees at
                    // most one refusal message. The receipt check applies only in mode 1, and
                    // closedEdit can override it.
                    if (permit) {
                        if (m_TaxYn) {
                            ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 추가를 할 수 없습니다.");
                            isExecutable = false;
                        }
                        if (isExecutable) {
                            if (mBizMode == 1) {
                                if (m_ReceiptYn && closedEdit == false) {
                                    ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 추가할 권한이 없습니다.");
                                    isExecutable = false;
                                }
                            }
                        }
                    } else {
                        ViewUtil.msgBox(SaleEditAct.this, "전표 추가 권한이 없습니다.");
                        isExecutable = false;
                    }

                    if (!isExecutable)
                        return;

                    //설정에 따라 동일 상품 품목이 있으면 합산 처리
                    String code = null;
                    String code2 = null;
                    int seq = 0;
                    double qnt = 0;
                    double box = 0;
                    double pice = 0;
                    double amt = 0;
                    double tax = 0;
                    double dc = 0;
                    double total = 0;
                    String bigo = null;
                    boolean isConsolid = false;

                    // With an empty list in mode 1, mMidx goes back to -1 before it is sent. In
                    // every other case the current mMidx is passed on unchanged.
                    if (mArrList.size() == 0) {
                        if (mBizMode == 1) mMidx = -1;
                    } else if (isccd) {
                        // Merging needs three things: a non-empty list, slip code 0 and the
                        // sale_samepcode_sum preference. Only the first line with a matching pcode
                        // is used. Later duplicates are ignored.
                        if (mSharePref.getBoolean("sale_samepcode_sum", false)) {
                            for (int i=0; i < mArrList.size(); i++) {
                                SaleEditMainItem sem = mArrList.get(i);
                                if (sem.pcode.equals(mm_tprod.code)) {
                                    code = sem.code;
                                    seq = sem.seq;
                                    qnt = sem.qnt;
                                    box = sem.boxqnt;
                                    pice = sem.piceqnt;
                                    amt = sem.amt;
                                    tax = sem.tax;
                                    dc = sem.dc;
                                    total = sem.total;
                                    bigo = sem.bigo;
                                    code2 = sem.code2;
                                    isConsolid = true;
                                    break;
                                }
                            }
                        }
                    }

                    Intent it = new Intent(SaleEditAct.this, SaleEditProdAct.class);
                    it.putExtra("bizmode", mBizMode);
                    // saveMode is a char extra: 'A' for add, 'E' for edit, 'V' for view-only.
                    it.putExtra("saveMode", 'A');
                    it.putExtra("is_same_existed", isConsolid);
                    // The existed_* extras are sent only when a line was matched. Otherwise the
                    // receiver gets is_same_existed false and none of those keys.
                    if (isConsolid) {
                        it.putExtra("existed_code",  code);
                        it.putExtra("existed_seq",   seq);
                        it.putExtra("existed_qnt",   qnt);
                        it.putExtra("existed_box",   box);
                        it.putExtra("existed_pice",  pice);
                        it.putExtra("existed_amt",   amt);
                        it.putExtra("existed_tax",   tax);
                        it.putExtra("existed_dc",    dc);
                        it.putExtra("existed_total", total);
                        it.putExtra("existed_bigo",  bigo);
                        it.putExtra("existed_code2", code2);
                    }
                    it.putExtra("dealdate", mTxtDate.getText().toString());
                    it.putExtra("scode",    ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
                    it.putExtra("tblcust",  mTblCust);
                    it.putExtra("tblprod",  mm_tprod);
                    it.putExtra("barcodetype", mm_barcodetype);
                    it.putExtra("is_autosave", mm_isAutoSave);
                    it.putExtra("midx",       mMidx);
                    it.putExtra("deallistno", mDealListNo);
                    it.putExtra("seq",        mSeq);
                    it.putExtra("balance",    mBalance);
                    it.putExtra("slip_type",  ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                    it.putExtra("slip_type_name",ViewUtil.getSpinTextName(mSpinSlip));

                    // Request codes used here: 0 add, 1 edit, 2 customer search, 3 product or sale
                    // search, 4 sale list, 7 receipts. Codes 0 and 1 must stay distinct so results
                    // can be told apart.
                    startActivityForResult(it, 0);
                }

                @Override
                public void onDestory() {
                }
            }
        .init(tp, barcodeType, isAutoSave));
    }

    private void startActOnEdit(int position) {
        getServerToday(
        new SubRoutine() {
            private int mm_position;

            @Override
            public void onInit(Object... args) {
                mm_position = (Integer)args[0];
            }

            @Override
            public void onRoutine(Object... args) {
                boolean permit;
                boolean closedEdit;
                if (mBizMode == 0) {
                    permit     = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 2);
                    closedEdit = false;
                } else {
                    permit     = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 2);
                    closedEdit = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }

                boolean isExecutable = true;

                if (permit) {
                    if (m_TaxYn) {
                        ViewUtil.msgBox(SaleEditAct.this,
                                "(세금)계산서가 발행된 전표는 수정을 할 수 없습니다.");
                        isExecutable = false;
                    }
                    if (isExecutable) {
                        if (mBizMode == 1) {
                            if (m_ReceiptYn && closedEdit == false) {
                                ViewUtil.msgBox(SaleEditAct.this,
                                        "명세서 발행 된 자료를 수정할 권한이 없습니다.");
                                isExecutable = false;
                            }
                        }
                    }
                } else {
                    ViewUtil.msgBox(SaleEditAct.this,
                            "전표 수정 권한이 없습니다.");
                    isExecutable = false;
                }

                if (!isExecutable)
                    return;

                // A line whose pcode is "1" is rejected before mListCurPos changes, so the current
                // position stays as it was.
                if (mArrList.get(mm_position).pcode.equals("1")) {
                    ViewUtil.msgBox(SaleEditAct.this, "임의 등록 상품은 천년경원3CS(PC)에서만 수정이 가능합니다.");
                    return;
                }

                // The position is recorded only after every permission check has passed.
                mListCurPos = mm_position;

                SaleEditMainItem	sem = mArrList.get(mm_position);

                // The snapshot is taken before the edit screen opens. When slip logging is off,
                // mPreItem keeps whatever it held before.
                if (myapp.getUseSlipLog()) {
                    mPreItem = (SaleEditMainItem) sem.clone();
                }

                Intent it = new Intent(SaleEditAct.this, SaleEditProdAct.class);
                it.putExtra("bizmode", mBizMode);
                it.putExtra("saveMode", 'E');
                it.putExtra("salecode", sem.code);
                it.putExtra("seq",      sem.seq);
                it.putExtra("dealdate", mTxtDate.getText().toString());
                it.putExtra("tblcust",  mTblCust);
                it.putExtra("balance",   mBalance);
                it.putExtra("taxyn",     m_TaxYn);
                it.putExtra("receiptyn", m_ReceiptYn);

                startActivityForResult(it, 1);
            }

            @Override
            public void onDestory() {
            }
        }
        .init(position));
    }

    private void startActOnRecv() {

        // && binds tighter than ||, so each mode is checked only against its own permission key. A
        // mode other than 0 or 1 passes with no check.
        if (mBizMode == 1 && !myapp.newAuthz.GetValue("RecvPayManageUC_SALE", 0)
                || (mBizMode == 0  && !myapp.newAuthz.GetValue("RecvPayManageUC_BUY" , 0))) {
            Toast.makeText(this,
                    "해당 메뉴의 사용권한이 없습니다", Toast.LENGTH_SHORT).show();
            return;
        }

        callRecvList();
    }

    private void callRecvList() {
        // With no lines entered, the user must confirm first. Then saletot is 0 and no taxtot
        // extra is sent at all.
        if (mArrList.size() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("입금")
                    .setMessage("거래내역이 입력되지 않았습니다. 미수금 입금을 등록하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            checkDate(
                                    new SubRoutine() {
                                        @Override
                                        public void onInit(Object... args) {
                                        }

                                        @Override
                                        public void onRoutine(Object... args) {
                                            Intent it = new Intent(SaleEditAct.this, RecvListAct.class);
                                            it.putExtra("bizmode", mBizMode);
                                            it.putExtra("dealdate", mTxtDate.getText().toString());
                                            // This assumes a customer has already been chosen,
                                            // because mTblCust is dereferenced without a check.
                                            it.putExtra("ccode", mTblCust.code);

                                            it.putExtra("midx", mMidx);
                                            it.putExtra("deallistno", mDealListNo);

                                            it.putExtra("saletot", 0);

                                            // The balance sent matches the mode: the buy balance
                                            // for mode 0 and the sale balance otherwise.
                                            it.putExtra("curbaln", (mBizMode == 0) ?
                                                    mTblCust.curn_baln_buy :
                                                    mTblCust.curn_baln_sale);

                                            startActivityForResult(it, 7);
                                        }

                                        @Override
                                        public void onDestory() {
                                        }
                                    });
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .show();
        } else {
            checkDate(
                    new SubRoutine() {
                        @Override
                        public void onInit(Object... args) {
                        }

                        @Override
                        public void onRoutine(Object... args) {
                            Intent it = new Intent(SaleEditAct.this, RecvListAct.class);
                            it.putExtra("bizmode", mBizMode);
                            it.putExtra("dealdate", mTxtDate.getText().toString());
                            it.putExtra("ccode", mTblCust.code);

                            it.putExtra("midx", mMidx);
                            it.putExtra("deallistno", mDealListNo);

                            it.putExtra("saletot", getTotalAmount());
                            it.putExtra("taxtot", getTaxAmount());

                            it.putExtra("curbaln", (mBizMode == 0) ?
                                    mTblCust.curn_baln_buy :
                                    mTblCust.curn_baln_sale);

                            startActivityForResult(it, 7);
                        }

                        @Override
                        public void onDestory() {
                        }
                    });
        }
    }

    private void startActOnFindCust(Boolean isUseBarcode) {
        Intent it = new Intent(SaleEditAct.this, CustFindAct.class);
        it.putExtra("bizmode", mBizMode);
        it.putExtra("use_barcode", isUseBarcode);
        // A tagged field is treated as already resolved, so its text is not sent as a search term.
        if (mEdtCName.getTag() == null)
            it.putExtra("input_str", mEdtCName.getText().toString());
        it.putExtra("get_fulldata", true);
        startActivityForResult(it, 2);
    }

    private void startActOnFindProd() {
        getServerToday(
        new SubRoutine() {
            @Override
            public void onInit(Object... args) {
            }

            @Override
            public void onRoutine(Object... args) {
                boolean permit;
                boolean closedEdit;
                if (mBizMode == 0) {
                    permit = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 1);
                    closedEdit = false;
                } else {
                    permit = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 1);
                    closedEdit = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }

                boolean isExecutable = true;

                if (permit) {
                    if (m_TaxYn) {
                        ViewUtil.msgBox(SaleEditAct.this,
                                "(세금)계산서가 발행된 전표는 추가를 할 수 없습니다.");
                        isExecutable = false;
                    }
                    if (isExecutable) {
                        if (mBizMode == 1) {
                            if (m_ReceiptYn && closedEdit == false) {
                                ViewUtil.msgBox(SaleEditAct.this,
                                        "명세서 발행 된 자료를 추가할 권한이 없습니다.");
                                isExecutable = false;
                            }
                        }
                    }
                } else {
                    ViewUtil.msgBox(SaleEditAct.this, "전표 추가 권한이 없습니다.");
                    isExecutable = false;
                }

                if (!isExecutable)
                    return;

                int code = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                // Unlike the add path, isccd here means any slip code except 10 and 11. Codes 10
                // and 11 skip the credit-limit check and open SaleFindAct instead of ProdFindAct.
                boolean isccd = (code != 10
                        && code != 11);  //일반출고

                boolean goProdFindAct = isccd;

                if (isccd) {
                    String preWarn = "";

                    // A customer with salestop 2, or with limitbaln 0, is never limit-checked.
                    if (mTblCust.salestop == 2) {
                        //미사용
                    } else if (mTblCust.limitbaln == 0) {
                        //미사용
                    } else {
                        double curBaln = mBalance;

                        // The limit is exceeded only when the balance is strictly greater. With a
                        // limit of 1000000, a balance of 1000000 still passes and 1000001 is
                        // blocked.
                        if (curBaln > mTblCust.limitbaln) {
                            preWarn = "" + mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되어 더 이상 자료를 입력할 수 없습니다.";
                        }
                    }

                    if (preWarn.length() > 0) {
                        // An admin who also has the salestop permission only gets a toast and
                        // continues to product search. Everyone else stops at the message box.
                        if (myapp.isAdmin() && myapp.isPermitAdminSalestop()) {
                            preWarn = "" + mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되었지만 "
                                            +"환경설정에 의해 관리자는 처리가능합니다.";
                            Toast.makeText(SaleEditAct.this, preWarn, Toast.LENGTH_LONG).show();
                            goProdFindAct = true;
                        } else {
                            ViewUtil.msgBox(SaleEditAct.this, preWarn);
                            return;
                        }
                    }
                }

                if (goProdFindAct) {
                    Intent it = new Intent(SaleEditAct.this, ProdFindAct.class);

                    it.putExtra("bizmode", mBizMode);
                    it.putExtra("ccode", mTblCust.code);
                    it.putExtra("multi_select", mSharePref.getBoolean("sale_multiprod", false));
                    if (mEdtPName.getTag() == null)
                        it.putExtra("input_str", mEdtPName.getText().toString());
                    it.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
                    it.putExtra("get_fulldata", true);
                    it.putExtra("showstock",   mIsShowStock);
                    // valueOf throws if the warehouse spinner code is not numeric.
                    it.putExtra("sthouse",     Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse)));
                    it.putExtra("call_act",    1);

                    // REORDER_TO_FRONT brings an existing search screen forward instead of
                    // stacking a new one.
                    it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivityForResult(it, 3);
                } else {
                    Intent it = new Intent(SaleEditAct.this, SaleFindAct.class);
                    it.putExtra("ccode",      mTblCust.code);
                    it.putExtra("cname",      mTblCust.compalias);
                    if (mEdtPName.getTag() == null)
                        it.putExtra("input_str", mEdtPName.getText().toString());
                    it.putExtra("find_type",  mSpinFindPType.getSelectedItemPosition());

                    it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivityForResult(it, 3);
                }

                //환경설정에 따라 검색어 초기화
                if (mSharePref.getBoolean("clear_search_word", false)) {
                    mEdtPName.setText("");
                }
            }

            @Override
            public void onDestory() {
            }
        });
    }

    private void startActOnFindSale() {
        Intent it = new Intent(SaleEditAct.this, SaleListAct.class);

        it.putExtra("tblcust",      mTblCust);
        it.putExtra("bizmode",      mBizMode);
        it.putExtra("useResult",   true);

        startActivityForResult(it, 4);
    }

    private void startActOnCustDetail() {
        // This is the only launcher here that checks for a missing customer before using mTblCust.
        if (mTblCust == null) {
            ViewUtil.msgBox(this, "먼저 거래처 입력후 정보조회가 가능합니다.");
            return;
        }

        Intent it = new Intent(SaleEditAct.this, CustDetailAct.class);
        it.putExtra("ccode", mTblCust.code);
        it.putExtra("saveMode", 'V');
        startActivity(it);
    }

    private void startActOnProdDetail(int position) {
        Intent it = new Intent(SaleEditAct.this, ProdDetailAct.class);
        // position must be a valid index into mArrList.
        it.putExtra("pcode", mArrList.get(position).pcode);
        it.putExtra("saveMode", 'V');
        startActivity(it);
    }

}
