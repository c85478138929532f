package co.briberix.pockets.biz;

import co.briberix.pub.util.WebUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a user's menu privileges into a fixed set of boolean feature flags that callers read
 * through the is... getters. loadingAuthz first resets every flag with resetAuthz, then runs one
 * query that left-joins the listed app_menu names with the user's priv_menu rows. It marks each
 * name 1 when a privilege row matched and 0 when none did, then maps each name onto its flag
 * through getOptions. For most flags, the fallback passed to getOptions is the inverse of the
 * reset value, so a name missing from the result flips the flag away from its default. A few flags
 * keep their reset value as the fallback.
 */
public class BizAuthz {
    /**
     * Every flag is false, the Java default, until resetAuthz runs; loadingAuthz always calls it
     * first.
     */
    private boolean buyPriceHide;
    private boolean allowProdInput;
    private boolean allowCustInput;
    private boolean custFindAll;
    private boolean allowSaleInput;
    private boolean allowSaleEdit;
    private boolean allowBuyInput;
    private boolean allowSaleView;
    private boolean allowBuyView;
    private boolean allowSOrdInput;
    private boolean allowBOrdInput;
    private boolean allowSOrdView;
    private boolean allowBOrdView;
    private boolean allowSBalnView;
    private boolean allowBBalnView;
    private boolean allowStockView;
    private boolean allowStockMove;
    private boolean allowStockMovePlan;
    private boolean allowStockTake;
    private boolean allowSalePriceEdit;
    private boolean allowDepositReg;
    private boolean allowWithdrawReg;
    private boolean allowOldDepositReg;
    private boolean allowOrdSSearch;
    private boolean allowDepositView;
    private boolean allowWithdrawView;
    private boolean allowPdaCashUse;
    private boolean allowGraph;
    // 다른사업장 거래내역 보기
    private boolean allowOtherOfficeTradeSearch;
    private boolean allowEsti;
    // 거래원장
    private boolean allowLedgerSale;
    private boolean allowLedgerBuy;
    private boolean allowInvnMoveOstoreFix;
    private boolean allowSaleUpdateToday;
    private boolean allowDepositEdit;
    private boolean allowWithdrawEdit;

    /**
     * Backed by allowPdaCashUse, which is set from the PDA_CASH_USE menu name.
     */
    public boolean isAllowCashReceiptUse() {
        return allowPdaCashUse;
    }

    public boolean isAllowDepositView() {
        return allowDepositView;
    }

    public boolean isAllowWithdrawView() {
        return allowWithdrawView;
    }

    public boolean isAllowOrdSSearch() {
        return allowOrdSSearch;
    }

    public boolean isBuyPriceHide() {
        return buyPriceHide;
    }

    public boolean isAllowProdInput() {
        return allowProdInput;
    }

    public boolean isAllowCustInput() {
        return allowCustInput;
    }

    public boolean isCustFindAll() {
        return custFindAll;
    }

    public boolean isAllowSaleInput() {
        return allowSaleInput;
    }

    public boolean isAllowSaleEdit() {
        return allowSaleEdit;
    }

    public boolean isAllowBuyInput() {
        return allowBuyInput;
    }

    public boolean isAllowSaleView() {
        return allowSaleView;
    }

    public boolean isAllowBuyView() {
        return allowBuyView;
    }

    public boolean isAllowSOrdInput() {
        return allowSOrdInput;
    }

    public boolean isAllowBOrdInput() {
        return allowBOrdInput;
    }

    public boolean isAllowSOrdView() {
        return allowSOrdView;
    }

    public boolean isAllowBOrdView() {
        return allowBOrdView;
    }

    public boolean isAllowSBalnView() {
        return allowSBalnView;
    }

    public boolean isAllowBBalnView() {
        return allowBBalnView;
    }

    public boolean isAllowStockView() {
        return allowStockView;
    }

    public boolean isAllowStockMove() {
        return allowStockMove;
    }

    public boolean isAllowStockMovePlan() {
        return allowStockMovePlan;
    }

    public boolean isAllowStockTake() {
        return allowStockTake;
    }

    public boolean isAllowSalePriceEdit() {
        return allowSalePriceEdit;
    }

    public boolean isAllowDepositReg() {
        return allowDepositReg;
    }

    public boolean isAllowWithdrawReg() {
        return allowWithdrawReg;
    }

    public boolean isAllowOldDepositReg() {
        return allowOldDepositReg;
    }

    public boolean isAllowGraph() {
        return allowGraph;
    }

    public boolean isAllowOtherOfficeTradeSearch() {
        return allowOtherOfficeTradeSearch;
    }

    public boolean isAllowEsti() {
        return allowEsti;
    }

    public boolean isAllowLedgerSale() {
        return allowLedgerSale;
    }

    public boolean isAllowLedgerBuy() {
        return allowLedgerBuy;
    }

    public boolean isAllowInvnMoveOstoreFix() {
        return allowInvnMoveOstoreFix;
    }

    public boolean isAllowDepositEdit() {
        return allowDepositEdit;
    }

    public boolean isAllowWithdrawEdit() {
        return allowWithdrawEdit;
    }

    /**
     * Allows everything except buyPriceHide, allowOrdSSearch, allowInvnMoveOstoreFix and
     * allowSaleUpdateToday, which start false. loadingAuthz builds its fallbacks from these
     * values, so changing a default here also changes what happens when that menu name is missing.
     */
    public void resetAuthz() {
        this.buyPriceHide = false;
        this.allowProdInput = true;
        this.allowCustInput = true;
        this.custFindAll = true;
        this.allowSaleInput = true;
        this.allowSaleEdit = true;
        this.allowBuyInput = true;
        this.allowSaleView = true;
        this.allowBuyView = true;
        this.allowSOrdInput = true;
        this.allowBOrdInput = true;
        this.allowSOrdView = true;
        this.allowBOrdView = true;
        this.allowSBalnView = true;
        this.allowBBalnView = true;
        this.allowStockView = true;
        this.allowStockMove = true;
        this.allowStockMovePlan = true;
        this.allowStockTake = true;
        this.allowSalePriceEdit = true;
        this.allowDepositReg = true;
        this.allowWithdrawReg = true;
        this.allowOldDepositReg = true;
        this.allowOrdSSearch = false;
        this.allowDepositView = true;
        this.allowWithdrawView = true;
        this.allowPdaCashUse = true;
        this.allowGraph = true;
        // 다른사업장 거래내역 보기
        this.allowOtherOfficeTradeSearch = true;
        this.allowEsti = true;
        // 거래원장
        this.allowLedgerSale = true;
        this.allowLedgerBuy = true;
        this.allowInvnMoveOstoreFix = false;

        // Handled like the other flags: it stays off until FRMSLIP_SALE_S_ED_DAY grants it.
        this.allowSaleUpdateToday = false;

        this.allowDepositEdit = true;
        this.allowWithdrawEdit = true;
    }

    /**
     * The user code is quoted into the SQL after single quotes are doubled, so O'x becomes O''x
     * inside the literal.
     */
    public boolean loadingAuthz(String ucode) {
        resetAuthz();

        // Maps each menu name to 1 when a privilege row matched and 0 when none did.
        HashMap<String, Integer> opts = new HashMap<String, Integer>();
        // 작은따옴표를 이스케이프하여 쿼리 문자열을 보호한다.
        String safeUcode = ucode == null ? null : ucode.replace("'", "''");
        // The left join keeps every listed name that exists in app_menu even without a privilege,
        // and p.menuid is null in that case. A name absent from app_menu gives no row at all.
        JSONArray jarrAuthz = WebUtil.getJSArraySQL("select m.menuname,p.menuid from app_menu m " +
                "left join priv_menu p on (m.menuid=p.menuid and p.ucode='" + safeUcode + "') " +
                "where m.menuname in ('BUYPRICEHIDE','PROD_SAVE','CUST_SAVE','FRMSLIP_SALE_S'," +
                "'FRMSLIP_SALE_B','FRMSLIP_SALE_S_ED','FRMRPT_SALE_DATE_S','FRMRPT_SALE_DATE_B'," +
                "'FRMSLIP_ORD_S','FRMSLIP_ORD_B','FRMRPT_ORD_DATE_S','FRMRPT_ORD_DATE_B'," +
                "'FRMRPT_BALN_S','FRMRPT_BALN_B','FRMRPT_INVNFAST','FRMSLIP_INVNMOVE'," +
                "'FRMSLIP_INVNMOVE_PLAN','FRMRPT_INVNCHK','CUSTCHARGE2','PDA_TRADE_PRICE_EDIT'," +
                "'FRMSLIP_RECV_S','FRMSLIP_RECV_B','FRMSLIP_ORD_S_SEARCH', 'PDA_CASH_USE'," +
                " 'FRMRPT_GRAPH', 'OTHER_OFFICE_TRADE_SEARCH', 'FRMSLIP_ESTI'," +
                " 'FRMRPT_LEDGER_S', 'FRMRPT_LEDGER_B', 'PDA_INVN_MOVE_OSTORE_FIX'," +
                " 'FRMRPT_RECV_CUST_S', 'FRMRPT_RECV_CUST_B', 'FRMSLIP_SALE_S_ED3'," +
                " 'FRMSLIP_SALE_S_ED_DAY', 'FRMSLIP_EDIT_S', 'FRMSLIP_EDIT_B')");
        // If the query returns null, opts stays empty and every flag takes its fallback, yet the
        // method still reports true.
        if (jarrAuthz != null) {
            for (int i = 0; i < jarrAuthz.length(); i++) {
                JSONObject jobRow = null;

                try {
                    jobRow = jarrAuthz.getJSONObject(i);
                    // isNull is true both for a missing key and for a JSON null, which is how an
                    // unmatched left join arrives.
                    if (jobRow.isNull("menuid")) {
                        opts.put(jobRow.getString("menuname"), 0);                // 접근권한이 없는 경우
                    } else {
                        opts.put(jobRow.getString("menuname"), 1);                // 접근권한이 있는 경우
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed row returns false after resetAuthz has already run, leaving
                    // every flag at its reset default.
                    return false;
                }
            }
        }

        // The fallback is the reset value inverted. buyPriceHide was reset to false, so with no
        // BUYPRICEHIDE row it becomes true; with a row it follows the value, 1 giving true and 0
        // giving false.
        this.buyPriceHide = getOptions(opts, "BUYPRICEHIDE", !this.buyPriceHide);
        // Reset to true, so the fallback is false: without a PROD_SAVE row, product input is off.
        this.allowProdInput = getOptions(opts, "PROD_SAVE", !this.allowProdInput);
        this.allowCustInput = getOptions(opts, "CUST_SAVE", !this.allowCustInput);
        // Passed without negation, so a missing CUSTCHARGE2 row keeps the reset value of true.
        this.custFindAll = getOptions(opts, "CUSTCHARGE2", this.custFindAll);
        this.allowSaleInput = getOptions(opts, "FRMSLIP_SALE_S", !this.allowSaleInput);
        this.allowSaleEdit = getOptions(opts, "FRMSLIP_SALE_S_ED", !this.allowSaleEdit);
        this.allowBuyInput = getOptions(opts, "FRMSLIP_SALE_B", !this.allowBuyInput);
        this.allowSaleView = getOptions(opts, "FRMRPT_SALE_DATE_S", !this.allowSaleView);
        this.allowBuyView = getOptions(opts, "FRMRPT_SALE_DATE_B", !this.allowBuyView);
        this.allowSOrdInput = getOptions(opts, "FRMSLIP_ORD_S", !this.allowSOrdInput);
        this.allowBOrdInput = getOptions(opts, "FRMSLIP_ORD_B", !this.allowBOrdInput);
        this.allowSOrdView = getOptions(opts, "FRMRPT_ORD_DATE_S", !this.allowSOrdView);
        this.allowBOrdView = getOptions(opts, "FRMRPT_ORD_DATE_B", !this.allowBOrdView);
        this.allowSBalnView = getOptions(opts, "FRMRPT_BALN_S", !this.allowSBalnView);
        this.allowBBalnView = getOptions(opts, "FRMRPT_BALN_B", !this.allowBBalnView);
        this.allowStockView = getOptions(opts, "FRMRPT_INVNFAST", !this.allowStockView);
        this.allowStockMove = getOptions(opts, "FRMSLIP_INVNMOVE", !this.allowStockMove);
        this.allowStockMovePlan = getOptions(opts, "FRMSLIP_INVNMOVE_PLAN", !this.allowStockMovePlan);
        this.allowStockTake = getOptions(opts, "FRMRPT_INVNCHK", !this.allowStockTake);
        this.allowSalePriceEdit = getOptions(opts, "PDA_TRADE_PRICE_EDIT", !this.allowSalePriceEdit);
        this.allowDepositReg = getOptions(opts, "FRMSLIP_RECV_S", !this.allowDepositReg);
        // Reset to true and passed as is, so FRMSLIP_SALE_S_ED3 can only revoke it, when its row
        // comes back 0.
        this.allowOldDepositReg = getOptions(opts, "FRMSLIP_SALE_S_ED3", this.allowOldDepositReg);
        this.allowWithdrawReg = getOptions(opts, "FRMSLIP_RECV_B", !this.allowWithdrawReg);
        // Reset to false and passed as is, so only a matching FRMSLIP_ORD_S_SEARCH privilege row
        // enables it.
        this.allowOrdSSearch = getOptions(opts, "FRMSLIP_ORD_S_SEARCH", this.allowOrdSSearch);
        // This flag, the next one and the two edit flags below keep their reset value of true when
        // the menu name is missing.
        this.allowDepositView = getOptions(opts, "FRMRPT_RECV_CUST_S", this.allowDepositView);
        this.allowWithdrawView = getOptions(opts, "FRMRPT_RECV_CUST_B", this.allowWithdrawView);
        this.allowPdaCashUse = getOptions(opts, "PDA_CASH_USE", !this.allowPdaCashUse);
        this.allowGraph = getOptions(opts, "FRMRPT_GRAPH", !this.allowPdaCashUse);
        this.allowOtherOfficeTradeSearch = getOptions(opts, "OTHER_OFFICE_TRADE_SEARCH", !this.allowOtherOfficeTradeSearch);
        this.allowEsti = getOptions(opts, "FRMSLIP_ESTI", !this.allowEsti);
        this.allowLedgerSale = getOptions(opts, "FRMRPT_LEDGER_S", !this.allowLedgerSale);
        this.allowLedgerBuy = getOptions(opts, "FRMRPT_LEDGER_B", !this.allowLedgerBuy);
        // This flag and the next were reset to false, so they stay off unless a row for the name
        // holds 1.
        this.allowInvnMoveOstoreFix = getOptions(opts, "PDA_INVN_MOVE_OSTORE_FIX", this.allowInvnMoveOstoreFix);
        this.allowSaleUpdateToday = getOptions(opts, "FRMSLIP_SALE_S_ED_DAY", this.allowSaleUpdateToday);
        this.allowDepositEdit = getOptions(opts, "FRMSLIP_EDIT_S", this.allowDepositEdit);
        this.allowWithdrawEdit = getOptions(opts, "FRMSLIP_EDIT_B", this.allowWithdrawEdit);

        // Reached once every row has parsed, whether or not any rows came back.
        return true;
    }

    /**
     * Returns rtn unchanged when key is absent; otherwise returns true exactly when the stored
     * value is 1. For example, opts {FRMSLIP_ESTI=0} gives false whatever rtn was.
     */
    private boolean getOptions(HashMap<String, Integer> opts, String key, boolean rtn) {
        if (opts.containsKey(key)) {
            rtn = opts.get(key) == 1 ? true : false;        // 접근권한이 있는 경우
        }
        return rtn;
    }

    /**
     * Reads allowSaleUpdateToday, which is set from FRMSLIP_SALE_S_ED_DAY and defaults to false.
     */
    public boolean isAllowSaleEditToday() {
        return allowSaleUpdateToday;
    }
}
