/*
 * Tests three pickers, each started from the sales entry. `find` types into an entry field,
 * presses done and opens the picker that the entry starts. `picked` waits for the picker to close
 * and delivers its result back to the entry. Both methods share the `sale` and `req` fields, so
 * each `find` must come before the `picked` that answers it. `saleFor` chains the two steps to
 * open a sale with a customer already chosen, which the product and original-sale tests need
 * before they open their own picker.
 */
package co.briberix.pockets;

import static co.briberix.pockets.CustomerJobsTest.icon;
import static co.briberix.pockets.CustomerJobsTest.newCust;
import static co.briberix.pockets.CustomerJobsTest.rows;
import static co.briberix.pockets.CustomerJobsTest.tap;
import static co.briberix.pockets.CustomerJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import co.briberix.pockets.tbl.TblCust;
import co.briberix.pockets.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The pickers of customers, products and original sales, opened from the sales entry (매출등록) as it does. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {
    /**
     * The sales entry under test, set by `icon` or `saleFor`; `find` and `picked` both act on it.
     */
    Activity sale;
    /**
     * The intent the sales entry last started; `picked` hands it back so the entry can match the
     * result to its request.
     */
    Intent req;

    /** Presses enter in the sales entry's field and opens the picker it starts. */
    Activity find(int field, String text) {
        type(sale, field, text);
        ((EditText) sale.findViewById(field)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // `req` is stored before the picker starts, so a later `picked` call pairs the answer with
        // this request.
        return Session.start(req = Session.next(sale));
    }

    /** Hands the picker's answer back to the sales entry. */
    Intent picked(Activity picker) {
        // The picker closes itself once a choice is made, so waiting for `isFinishing` ensures its
        // result code and data have been set.
        Ui.waitFor(picker::isFinishing);
        Intent data = shadowOf(picker).getResultIntent();
        // Robolectric does not pass results between activities; `receiveResult` runs the entry's
        // result handling with the picker's code and data.
        shadowOf(sale).receiveResult(req, shadowOf(picker).getResultCode(), data);
        return data;
    }

    /** Opens the sales entry with the customer of that name chosen through the picker (one match answers at once). */
    void saleFor(MainAct main, String cust) {
        sale = icon(main, "매출등록");
        picked(find(R.id.txt_cust_name, cust));
    }

    @Test
    public void customerPicker() {
        MainAct main = Session.login();
        String ccode = newCust("탁산업J21", "탁민수", 1);
        // The second customer is marked as trade-stopped, so the picker must refuse it later while
        // still listing it.
        WebUtil.getSqlExec("UPDATE customers SET tradestop_yn=1 WHERE code=" + newCust("탁상사J21", "탁민호", 2));
        sale = icon(main, "매출등록");
        // An empty search opens the picker unfiltered, so the test applies its own query below.
        Activity find = find(R.id.txt_cust_name, "");
        CustomerJobsTest.settle();
        ((Spinner) find.findViewById(R.id.spin_find_type)).setSelection(3);
        // ㅌㅁ are the leading consonants of 탁민, which starts the second name of both new customers.
        type(find, R.id.txt_find, "ㅌㅁ");
        ((EditText) find.findViewById(R.id.txt_find)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The wait ends once an unrelated customer has left the rows, meaning the filtered answer
        // has replaced the full list.
        Ui.waitFor(() -> !rows(find, "탁상사J21").contains("김가나"));
        assertTrue(rows(find, "탁상사J21").contains("탁산업J21 탁민수"));
        find.findViewById(R.id.btn_sort).performClick();
        Ui.dialog().findViewById(R.id.btn_name_desc).performClick();
        ListView l = find.findViewById(R.id.list_main);
        // With names sorted descending, 탁상사 comes before 탁산업, because the final ㅇ of 상 sorts after
        // the final ㄴ of 산.
        Ui.waitFor(() -> CustomerJobsTest.row(l, "탁상사J21") < CustomerJobsTest.row(l, "탁산업J21"));
        tap(find, "탁상사J21");
        assertEquals("[ 탁상사J21 ]는 거래중지 업체입니다.", ShadowToast.getTextOfLatestToast());
        // Picking a trade-stopped customer shows the toast and leaves the picker open, so no
        // result is delivered.
        assertFalse(find.isFinishing());
        tap(find, "탁산업J21");
        // A valid pick returns the customer as a `TblCust` parcel under "tblcust", whose code must
        // match the one that was created.
        assertEquals(ccode, ((TblCust) picked(find).getParcelableExtra("tblcust")).code);
        assertEquals("탁산업J21", ((EditText) sale.findViewById(R.id.txt_cust_name)).getText().toString());
    }

    @Test
    public void productPickerMultiSelect() {
        MainAct main = Session.login();
        // Both flags switch the product picker to multi-select with a quantity entered per row;
        // `commit` writes them before the screens read them.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("sale_multiprod", true)
                .putBoolean("sale_multiprod_input", true).commit();
        for (String p : new String[] { "퀵퀵젤리", "퀵퀵캔디" }) {
            String id = WebUtil.parseData(WebUtil.getSqlExec("INSERT INTO product_m (name,norm,prod_cate_code) VALUES ('" + p
                    + "','1봉',3)"), ";id=");
            // Each product gets a price line with a sale price of 900, which the multi-select
            // result must carry.
            WebUtil.getSqlExec("INSERT INTO product_d (pcode,ocode,buyprice,saleprice) VALUES (" + id + ",1,600,900)");
        }
        newCust("탁마트J22", "탁사장", 1);
        saleFor(main, "탁마트J22");
        Activity find = find(R.id.txt_prod_name, "");
        CustomerJobsTest.settle();
        ((Spinner) find.findViewById(R.id.spin_find_type)).setSelection(5);
        type(find, R.id.txt_find, "생활");
        ((EditText) find.findViewById(R.id.txt_find)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The category query has taken effect once 생수 is no longer among the rows.
        Ui.waitFor(() -> !rows(find, "세제").contains("생수"));
        ((Spinner) find.findViewById(R.id.spin_find_type)).setSelection(0);
        // ㅋㅋ are the leading consonants of 퀵퀵, which matches both new products.
        type(find, R.id.txt_find, "ㅋㅋ");
        ((EditText) find.findViewById(R.id.txt_find)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Ui.waitFor(() -> !rows(find, "퀵퀵캔디").contains("생수"));
        assertTrue(rows(find, "퀵퀵캔디").contains("퀵퀵젤리"));
        find.findViewById(R.id.btn_select).performClick();
        // Pressing select with nothing chosen only raises a toast, and the picker stays open.
        assertEquals("선택된 자료가 한 건도 없습니다.", ShadowToast.getTextOfLatestToast());
        for (String p : new String[] { "퀵퀵젤리 3", "퀵퀵캔디 2" }) {
            // Tapping a row opens a quantity dialog. For example, "퀵퀵젤리 3" is split into the
            // product name and a quantity of 3.
            tap(find, p.split(" ")[0]);
            ((EditText) Ui.dialog().findViewById(R.id.input_dialog_edittext)).setText(p.split(" ")[1]);
            CustomerJobsTest.ok();
        }
        find.findViewById(R.id.btn_select).performClick();
        // The chosen products come back in tap order as one parcel array under "tblprod_multi".
        Parcelable[] prods = picked(find).getParcelableArrayExtra("tblprod_multi");
        assertEquals(2, prods.length);
        assertEquals("퀵퀵캔디 2.0 900.0", ((TblProd) prods[1]).name + " " + ((TblProd) prods[1]).amount + " " + ((TblProd) prods[1]).saleprice);
        // After receiving the array, the sales entry opens its line screen with the first product,
        // carrying the quantity typed for it.
        TblProd first = Session.next(sale).getParcelableExtra("tblprod");
        assertEquals("퀵퀵젤리 3.0", first.name + " " + first.amount);
    }

    /** A sale line as the sales entry sends it to sql_sale_ins.php (price 500, no VAT); answers ";midx=..;seq=..;". */
    static String saleLine(String date, String ccode, String midx, String pcode, String name, int qty, String origin) {
        // `origin` holds three comma-separated values that fill the last origin fields; "0,0,0"
        // means a plain sale.
        String[] o = origin.split(",");
        // Every amount is the quantity times 500. For example, a quantity of 5 gives 2500 and a
        // quantity of -3 gives -1500.
        return WebUtil.getSqlFunc("sql_sale_ins.php", new String[] { "1", date, ccode, "1", "1", midx, pcode, name, "", "" + qty,
                "500", "" + qty * 500, "0", "0", "" + qty * 500, "1", "0", "" + qty, "", "0", "", "0", o[0], o[1], o[2], "0" });
    }

    @Test
    public void originalSalePickerForReturns() {
        MainAct main = Session.login();
        String ccode = newCust("탁식당J23", "탁주인", 1), day = DateTimeUtil.DateAddDays(DateTimeUtil.getToDay(), -3);
        // A `midx` of -1 opens a new slip, and the answer gives its number; the next line reuses
        // that number, so 라면 becomes that slip's second line.
        String midx = WebUtil.parseData(saleLine(day, ccode, "-1", "1", "생수", 5, "0,0,0"), ";midx=");
        saleLine(day, ccode, midx, "2", "라면", 3, "0,0,0");
        saleLine(DateTimeUtil.DateAddDays(day, 1), ccode, "-1", "2", "라면", -3, "10," + midx + ",2");
        saleFor(main, "탁식당J23");
        // Slip type 10 makes the product field open the original-sale picker instead of the
        // product list.
        ViewUtil.setSpinSelectByCode(sale.findViewById(R.id.spin_slip), "10");
        Activity find = find(R.id.txt_prod_name, "");
        tap(find, "라면");
        // 라면 was returned in full (3 sold, -3 returned), so picking it is refused.
        assertEquals("모든 수량이 반품된 거래자료를 선택했습니다.", ShadowToast.getTextOfLatestToast());
        tap(find, "생수");
        TblProd p = picked(find).getParcelableExtra("tblprod");
        assertEquals(midx + " 1 5.0 0.0", p.sale_midx + " " + p.sale_seq + " " + p.sale_qty + " " + p.sale_rqty);
        Intent line = Session.next(sale);
        assertEquals("10 생수", line.getStringExtra("slip_type") + " " + ((TblProd) line.getParcelableExtra("tblprod")).name);
    }
}
