/*
 * Checks the app's money rules through static calls: the VAT split under each tax rounding type,
 * product name and box/piece formatting, server answer parsing and escaping, customer price
 * selection, and menu rights. The last two tests write rows to the server at TestApp.SERVER
 * through WebUtil.getSqlExec and read them back through the business classes, so that server must
 * be reachable. Rounding and price options are static settings, so each test sets the ones it
 * relies on before asserting.
 */
package co.briberix.pockets.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.briberix.pockets.TestApp;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The price, amount/VAT and rounding rules the slips rest on, and the server answer parsing. */
@RunWith(RobolectricTestRunner.class)
public class BizRulesTest {

    @Test
    public void vatIncludedExcludedAndNone() {
        // The round type is static and shared by every BizAmtVatTot; under type 0 the asserts
        // expect fractions dropped, so 10000 with VAT included (second argument 1) splits into
        // 9090 and the remaining 910.
        BizAmtVatTot.setTaxRoundType(0);
        BizAmtVatTot v = new BizAmtVatTot(10000, 1, 1);
        assertEquals(9090, v.getAmt(), 0);
        assertEquals(910, v.getTax(), 0);
        assertEquals(10000, v.getTot(), 0);
        // Second argument 2 adds VAT on top: 10% of 10005 is 1000.5, kept as 1000 under type 0, so
        // the total is 11005.
        v.Calc(10005, 2, 1);
        assertEquals(1000, v.getTax(), 0);
        assertEquals(11005, v.getTot(), 0);
        // Type 2 takes the same fractions up: 1000.5 gives 1001 and 9090.9 gives 9091.
        BizAmtVatTot.setTaxRoundType(2);
        v.Calc(10005, 2, 1);
        assertEquals(1001, v.getTax(), 0);
        v.Calc(10000, 1, 1);
        assertEquals(9091, v.getAmt(), 0);
        BizAmtVatTot.setTaxRoundType(1);   // rounded to the won, as the other two types
        v.Calc(10005, 2, 1);
        assertEquals(1001, v.getTax(), 0);
        v.Calc(10000, 1, 1);
        assertEquals(9091, v.getAmt(), 0);
        v.Calc(10000, 2, 0);   // tax-free product: no VAT whatever the slip says
        assertEquals(0, v.getTax(), 0);
        assertEquals(10000, v.getTot(), 0);
        v.Calc(10000, 2, 2);
        assertEquals(0, v.getTax(), 0);
        // Put back to 0 because the static setting would otherwise carry into later tests.
        BizAmtVatTot.setTaxRoundType(0);
    }

    @Test
    public void productNameAndBoxPieceQuantities() {
        assertEquals("Cola", BizRule.joinPNameNorm("Cola", ""));
        assertEquals("Cola(500ml)", BizRule.joinPNameNorm("Cola", "500ml"));
        // Each quantity is right-aligned in five places with thousands separators: 2, 1,200 and 0.
        assertEquals("    2/1,200/    0", BizRule.joinBoxPieceQnt(2, 1200, 0));
    }

    @Test
    public void serverAnswerParsingAndEscaping() {
        // A value runs from its key to the next ';': an empty value gives "", a missing key gives
        // null, and so does a value with no closing ';'.
        String answer = "[ok];id=testcorp;dbname=pockets;edate=;";
        assertEquals("testcorp", WebUtil.parseData(answer, "id="));
        assertEquals("", WebUtil.parseData(answer, "edate="));
        assertNull(WebUtil.parseData(answer, "dbip="));
        assertNull(WebUtil.parseData("[ok];id=x", "id="));
        // Single quotes and backslashes are both doubled.
        assertEquals("O''Brien \\\\ Co", WebUtil.addSlashes("O'Brien \\ Co"));
    }

    @Test
    public void customerPriceFromSpecialMultiOrBasePrice() {
        WebUtil.setUrlRoot(TestApp.SERVER);
        WebUtil.setDefPostParms(new ArrayList<>());
        // Clearing pcode 9001 first lets the test run again on the same server data.
        WebUtil.getSqlExec("delete from product_d where pcode = 9001");
        WebUtil.getSqlExec("delete from multi_price where pcode = 9001");
        WebUtil.getSqlExec("delete from special_price where pcode = 9001");
        WebUtil.getSqlExec("insert into product_d (pcode, ocode, buyprice, saleprice, baseprice) values (9001, 1, 700, 1000, 1234)");
        WebUtil.getSqlExec("insert into multi_price (pcode, ocode, biztype, seq, price, price_type) values (9001, 1, 1, 1, 95, 2), (9001, 1, 1, 2, 50, 1)");
        WebUtil.getSqlExec("insert into special_price (pcode, ccode, biztype, price, end_date) values (9001, 77, 1, 800, '2020-01-01')");
        BizPrice.setUseSpecialPrice(0);
        BizPrice.setPriceDecNum(0);
        BizPrice.setRoundType(0);

        // Product 1 gets 0 in the asserts; for 9001 the third argument 1 picks the sale price 1000
        // and 0 picks the buy price 700.
        assertEquals(0, BizPrice.getCustPrice("1", "77", 1, 1, "2026-12-17", 0, -1, -1, -1), 0);
        assertEquals(1000, BizPrice.getCustPrice("9001", "77", 1, 1, "2026-12-17", 0, -1, -1, -1), 0);
        assertEquals(700, BizPrice.getCustPrice("9001", "77", 0, 1, "2026-12-17", 0, -1, -1, -1), 0);
        assertEquals("기본", BizPrice.getPriceName());

        // With multi price base type 2, the asserts fit the base price 1234, with the sixth
        // argument picking the row by seq: seq 1 (price_type 2, 95) gives 1234 x 95% = 1172.3,
        // kept as 1172, and seq 2 (price_type 1, 50) gives 1234 + 50 = 1284.
        BizPrice.setMultyPriceBaseType(2);
        assertEquals(1172, BizPrice.getCustPrice("9001", "77", 1, 1, "2026-12-17", 1, -1, -1, -1), 0);
        assertEquals("다중", BizPrice.getPriceName());
        // Round type 2 with roundDec -2 takes 1172.3 to the hundred, giving 1200.
        BizPrice.setRoundType(2);
        BizPrice.setRoundDec(-2);
        assertEquals(1200, BizPrice.getCustPrice("9001", "77", 1, 1, "2026-12-17", 1, -1, -1, -1), 0);
        BizPrice.setRoundType(0);
        assertEquals(1284, BizPrice.getCustPrice("9001", "77", 1, 1, "2026-12-17", 2, -1, -1, -1), 0);

        BizPrice.setUseSpecialPrice(1);
        BizPrice.setSpecialPriceType(1);
        // Special type 1 uses the 800 row even though its end_date is earlier than the date
        // passed.
        assertEquals(800, BizPrice.getCustPrice("9001", "77", 1, 1, "2026-12-17", 1, -1, -1, -1), 0);
        assertEquals("특별", BizPrice.getPriceName());
        BizPrice.setSpecialPriceType(2);   // the special price ended: the multi price applies
        assertEquals(1172, BizPrice.getCustPrice("9001", "77", 1, 1, "2026-12-17", 1, -1, -1, -1), 0);
        BizPrice.setUseSpecialPrice(0);
    }

    @Test
    public void menuRightsFollowTheUsersGrantedMenus() {
        WebUtil.setUrlRoot(TestApp.SERVER);
        WebUtil.setDefPostParms(new ArrayList<>());
        // Insert ignore keeps reruns from failing on rows already there; user 901 is granted m902
        // only.
        WebUtil.getSqlExec("insert ignore into app_menu (menuid, menuname) values ('m901', 'FRMSLIP_SALE_S'), ('m902', 'FRMSLIP_SALE_B')");
        WebUtil.getSqlExec("insert ignore into priv_menu (ucode, menuid) values (901, 'm902')");
        BizAuthz authz = new BizAuthz();
        assertTrue(authz.loadingAuthz("901"));
        assertFalse(authz.isAllowSaleInput());   // the menu is there, its right is not granted
        assertTrue(authz.isAllowBuyInput());
        assertFalse(authz.isAllowEsti());        // a menu the company doesn't have
    }
}
