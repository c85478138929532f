/*
 * Logs in and opens four screens directly by class name, and checks each against the back end it
 * talks to. The graph test books a sale of its own on an old date and reads the bar chart for an
 * empty and a full date range. It then checks the customer search and the average view, and
 * deletes its sale afterwards. The e-tax test tries a wrong password, then a right one, and reads
 * the result extras. The initialisation test copies the company database, logs in to the copy and
 * empties it twice, the first time with stock_move_plan dropped; the option test reads the add-on
 * list.
 */
package co.briberix.pockets;

import static co.briberix.pockets.BaseInfoJobsTest.settle;
import static co.briberix.pockets.BaseInfoJobsTest.sql;
import static co.briberix.pockets.BaseInfoJobsTest.text;
import static co.briberix.pockets.BaseInfoJobsTest.toast;
import static co.briberix.pockets.BaseInfoJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.pub.util.WebUtil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens nothing in the app opens, each started as its own code expects, after a login. */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {

    static Activity open(Class<? extends Activity> c) {
        // An explicit class name is used, since no app screen leads here.
        return Session.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), c.getName()));
    }

    /** Presses the date button btn and picks the day in its date dialog. */
    static void date(Activity a, int btn, int y, int m, int d) {
        a.findViewById(btn).performClick();
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so m - 1 turns the calendar month into its index.
        dlg.updateDate(y, m - 1, d);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition holds at once, so this is a single pass of Ui.waitFor after the pick.
        Ui.waitFor(() -> true);
    }

    @Test
    public void graphShowsTheSalesOfEachProduct() throws Exception {
        Session.login();
        // The new sale_m row's id is taken from the text after ;id= in the insert's answer.
        String m = WebUtil.parseData(WebUtil.getSqlExec("insert into sale_m (dealdate,ccode,ocode) values ('2003-03-03',1,1)"), ";id=");
        // Product 1 sells 2 for 1000; product 2 sells 3 for 3000 and 1 for 1000. So the amount
        // bars come to 1000 and 1000 + 3000 = 4000.
        WebUtil.getSqlExec("insert into sale_d (midx,seq,pcode,qty,tot_amt) values (" + m + ",1,1,2,1000),(" + m + ",2,2,3,3000),("
                + m + ",3,2,1,1000)");
        try {
            Activity g = open(GraphMenuAct.class);
            ((Spinner) g.findViewById(R.id.rgrp_condition)).setSelection(6);
            // The 4th to the 3rd is an empty range, so the chart screen toasts that nothing was
            // found and finishes.
            date(g, R.id.btn_from, 2003, 3, 4);
            date(g, R.id.btn_to, 2003, 3, 3);
            g.findViewById(R.id.btn_ok).performClick();
            Activity none = Session.start(Session.next(g));
            toast("검색 결과가 한건도 없습니다.");
            assertTrue(none.isFinishing());
            date(g, R.id.btn_from, 2003, 3, 3);
            g.findViewById(R.id.btn_ok).performClick();
            Activity v = Session.start(Session.next(g));
            BarChart c = v.findViewById(R.id.chart1);
            // The chart is filled after the screen starts. A finishing screen also ends the wait,
            // so an empty answer fails on the asserts instead of hanging.
            Ui.waitFor(() -> c.getData().getXVals().size() > 0 || v.isFinishing());
            BarData d = c.getData();
            assertEquals("[1 생수, 2 라면] 상품별 매출 금액 합계", d.getXVals() + " " + d.getDataSet().getLabel());
            assertEquals(1000f, d.getDataSet().getEntries().get(0).getVal(), 0);
            assertEquals(4000f, d.getDataSet().getEntries().get(1).getVal(), 0);

            // With clear_search_word on, the customer search opens a find screen that finishes by
            // itself, and its result is handed back by hand.
            PreferenceManager.getDefaultSharedPreferences(g).edit().putBoolean("clear_search_word", true).commit();
            type(g, R.id.etxt_cust, "가나");
            ((TextView) g.findViewById(R.id.etxt_cust)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            Intent req = Session.next(g);
            Activity f = Session.start(req);
            Ui.waitFor(f::isFinishing);
            shadowOf(g).receiveResult(req, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
            ((TextView) g.findViewById(R.id.etxt_prod)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("1 가나상사|", Session.next(g).getStringExtra("ccode") + " " + text(g.findViewById(R.id.etxt_cust)));

            // A second product-1 line of quantity 1 gives it sold quantities of 2 and 1, so its
            // average quantity bar is (2 + 1) / 2 = 1.5.
            WebUtil.getSqlExec("insert into sale_d (midx,seq,pcode,qty,tot_amt) values (" + m + ",4,1,1,500)");
            g.findViewById(R.id.rbtn_qty).performClick();
            g.findViewById(R.id.rbtn_avg).performClick();
            g.findViewById(R.id.btn_ok).performClick();
            Activity avg = Session.start(Session.next(g));
            BarChart ac = avg.findViewById(R.id.chart1);
            Ui.waitFor(() -> ac.getData().getXVals().size() > 0);
            assertEquals(1.5f, ac.getData().getDataSet().getEntries().get(0).getVal(), 0);
        } finally {
            // The rows are removed even after a failure, so other tests never see this sale.
            WebUtil.getSqlExec("delete from sale_d where midx=" + m);
            WebUtil.getSqlExec("delete from sale_m where midx=" + m);
        }
    }

    @Test
    public void etaxLoginAnswersTheMembersCertificateAndFees() {
        Session.login();
        Activity e = open(EtaxLoginAct.class);
        type(e, R.id.user_id, "etaxuser");
        type(e, R.id.user_pwd, "etax9999");
        // A wrong password gives the failure dialog, and the screen stays open for another try.
        e.findViewById(R.id.btn_ok).performClick();
        Ui.waitFor(() -> Ui.dialog() != null);
        assertEquals("전자세금계산서 로그인에 실패하였습니다.\n\nID 또는 비밀번호가 맞지 않습니다.\n확인 후 다시 시도하여 주시기 바랍니다.", Ui.dialogText());
        Ui.dialog().dismiss();
        type(e, R.id.user_pwd, "etax1234");
        e.findViewById(R.id.btn_ok).performClick();
        // On success the screen finishes with RESULT_OK and returns the certificate, business
        // number, ids and fees as extras.
        Ui.waitFor(e::isFinishing);
        Intent r = shadowOf(e).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("cert1234 1234567890 1001.0 1.0 100.0 200.0", r.getStringExtra("etax_certifino") + " " + r.getStringExtra("etax_saupno")
                + " " + r.getDoubleExtra("etax_bizid", 0) + " " + r.getDoubleExtra("ebill_version", 0) + " "
                + r.getDoubleExtra("etax_fee", 0) + " " + r.getDoubleExtra("etax_sms", 0));
        // A new login screen starts with the last user id filled in.
        assertEquals("etaxuser", ((TextView) open(EtaxLoginAct.class).findViewById(R.id.user_id)).getText().toString());
    }

    /** Runs on a copy of the company database (company j62corp), so the rows of the other tests stay. */
    @Test
    public void initialisationEmptiesTheCompanysDataInOrder() throws Exception {
        Session.login();
        // Each table of pockets is copied into pockets_j62, structure first and then rows.
        WebUtil.getSqlExec("create database pockets_j62");
        JSONArray ts = WebUtil.getJSArraySQL("select table_name v from information_schema.tables where table_schema='pockets'");
        for (int i = 0; i < ts.length(); i++) {
            String t = ts.getJSONObject(i).getString("v");
            WebUtil.getSqlExec("create table pockets_j62." + t + " like pockets." + t);
            WebUtil.getSqlExec("insert into pockets_j62." + t + " select * from pockets." + t);
        }
        // The corp row points j62corp at the copy, so the logins and the initialisation below
        // touch only pockets_j62.
        WebUtil.getSqlExec("insert into corp values ('j62corp',sha2('j62',256),'pockets_j62','127.0.0.1','2099-12-31',0,'no')");
        try {
            // The company login as j62corp comes first, then the employee login on the screen it
            // opens.
            Activity l2 = Session.start(Session.next(Session.loginAs(Login1Act.class, null, "j62corp", "j62")));
            Session.start(Session.next(Session.loginAs(l2, Session.EMP_ID, Session.EMP_PWD)));
            // Rows that the initialisation must keep or drop are added, and stock_move_plan is
            // dropped so that the first run stops on it.
            for (String s : new String[] { "insert into receipt_m values (1),(2)", "insert into customer_category values (0),(5)",
                    "insert into account_cust (code) values ('XB01'),('A01')", "drop table stock_move_plan" })
                WebUtil.getSqlExec(s);
            Activity a = open(InitializationAct.class);
            a.findViewById(R.id.btn_init).performClick();
            toast("[TRUNCATE stock_move_plan] 에서 사용중이기 때문에 삭제할 수 없습니다.");
            // After the failed run, stock_move is already empty but customers still has its rows,
            // which shows the tables are emptied in a fixed order.
            assertEquals("0 2", sql("select concat((select count(*) from stock_move),' ',(select count(*) from customers where code<3)) v"));
            // With the table back, the second run completes.
            WebUtil.getSqlExec("create table stock_move_plan (nidx int)");
            a.findViewById(R.id.btn_init).performClick();
            settle();
            // Afterwards there are no customers. product_m keeps code 1, receipt_m keeps 1,
            // account_cust keeps XB01, customer_category keeps 0, and stock_current is empty,
            // while the source pockets database still holds its two customers.
            assertEquals("0 1 1 XB01 0 0 2", sql("select concat_ws(' ',(select count(*) from customers),(select group_concat(code) from product_m),"
                    + "(select group_concat(nidx) from receipt_m),(select group_concat(code) from account_cust),(select group_concat(code)"
                    + " from customer_category),(select count(*) from stock_current),(select count(*) from pockets.customers where code<3)) v"));
        } finally {
            // The company row and the copy are removed whatever the outcome.
            WebUtil.getSqlExec("delete from pockets.corp where id='j62corp'");
            WebUtil.getSqlExec("drop database pockets_j62");
        }
    }

    @Test
    public void optionDescriptionsListTheAddOns() {
        Session.login();
        ListView lv = open(OptionDescAct.class).findViewById(R.id.list_main);
        // The add-on list holds three entries; the first and last are read through the adapter's
        // views.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("본사 수주|> 사업장을 본사-지사(매장)로 운영할 경우 스마트폰으로 지사에서 본사로 발주할때 사용되는 기능입니다.|",
                text(lv.getAdapter().getView(0, null, lv)));
        assertEquals("카드 결제|> 신용카드 결제/취소, 현금영수증 발행/취소를 할수 있는 기능입니다.|", text(lv.getAdapter().getView(2, null, lv)));
    }
}
