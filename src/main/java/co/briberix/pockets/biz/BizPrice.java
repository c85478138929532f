/*
 * Works out a product's price for a customer and business type. It tries three sources in order: a
 * special price, a multi-price tier, and then the product's own buy or sale price. Each lookup
 * runs SQL through WebUtil and returns -1 for "no price here", so the caller moves on to the next
 * source. The setters must be called before getCustPrice, because they fill the static settings it
 * reads. getCustPrice also records which source won in priceName and priceKind, and all callers
 * share that static state.
 */
package co.briberix.pockets.biz;

import android.text.TextUtils;

import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class BizPrice {

    /**
     * Picks the base for multi-price tiers: 0 uses price1 or buyprice, 1 uses price2 or saleprice,
     * 2 uses price3 or baseprice.
     */
    private static int multyPriceBaseType;
    private static Integer multyPriceBuy;
    private static Integer multyPriceSale;
    /**
     * When 2, a special price applies only while its end_date is empty or not earlier than the
     * requested date.
     */
    private static int specialPriceType;
    private static int useSpecialPrice;
    /**
     * Decimal places kept when a percentage tier is computed.
     */
    private static int priceDecNum;
    /**
     * When 1, fixed-price tiers keep their stored value and skip the roundType step.
     */
    private static int useRoundIgnore;
    /**
     * 1 rounds, 2 rounds up, 3 rounds down, each to roundDec places; any other value leaves the
     * price as computed.
     */
    private static int roundType;
    private static int roundDec;
    private static String priceName;
    /**
     * 0 for the product price, 1 for a special price, 2 for a multi-price tier, mirroring
     * priceName.
     */
    private static int priceKind;
    private static boolean mUseEventPrice = false;

    /**
     * price1, price2 and price3 are the buy, sale and base prices the caller already has, with -1
     * meaning "read it from product_d". A priceno of -1 means "look up the customer's tier".
     * Returns 0 for product code "1" or an empty code.
     */
    public static double getCustPrice(String pcode, String ccode, int biztype, int ocode,
                                      String reqDate, int priceno, double price1, double price2, double price3) {
        double price = 0;
        // Reset on every call so the labels never describe a previous lookup.
        priceName = "기본";
        priceKind = 0;

        if (pcode.equals("1") || TextUtils.isEmpty(pcode)) {
            return price;
        }

        if (useSpecialPrice == 1) {
            price = getSpecialPrice(ccode, pcode, reqDate, biztype);

            if (price != -1) {
                priceName = "특별";
                priceKind = 1;
                return price;
            }
        }

        price = getMultyPrice(pcode, ccode, biztype, ocode, priceno, price1, price2, price3);

        if (price != -1) {
            priceName = "다중";
            priceKind = 2;
            return price;
        }

        String colName = null;
        // biztype 0 is buying and 1 is selling; this picks the caller's matching price and the
        // product_d column to fall back on.
        switch (biztype) {
            case 0:
                colName = "buyprice";
                price = price1;
                break;
            case 1:
                colName = "saleprice";
                price = price2;
                break;
        }

        // -1 here means the caller had no price, so it is read from the product row for this
        // office.
        if (price == -1) {
            price = getProdPrice(pcode, colName, ocode);
        }

        return price;
    }

    /**
     * Returns -1 when special prices are off, when no row matches, or when the row has expired.
     */
    private static double getSpecialPrice(String ccode, String pcode, String reqdate, int biztype) {
        if (useSpecialPrice == 0) {
            return -1;
        }

        String sql = "select price, end_date from special_price where ccode = " + ccode
                + " and pcode = " + pcode + " and biztype = " + String.valueOf(biztype);

        JSONObject jspecprice = WebUtil.getJSObjectSQL(sql);

        if (jspecprice == null) {
            return -1;
        }

        try {
            if (specialPriceType == 2) {
                String s = jspecprice.getString("end_date");
                // The dates are compared as strings, so reqdate and end_date must use the same
                // fixed-width format, largest unit first.
                if (TextUtils.isEmpty(s) || s.compareTo(reqdate) >= 0) {
                    return jspecprice.getDouble("price");
                }
            } else {
                return jspecprice.getDouble("price");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }

        return -1;
    }

    /**
     * Returns -1 when the customer has no tier (tier 0), no row exists, or the price_type is
     * unknown; otherwise returns the tier price, rounded.
     */
    private static double getMultyPrice(String pcode, String ccode, int biztype, int ocode,
                                        int priceno, double price1, double price2, double price3) {

        if (priceno == -1) {
            String pnosql;

            if (biztype == 0)
                pnosql = "select buy_price_no from customers where code = " + ccode;
            else
                pnosql = "select sale_price_no from customers where code = " + ccode;

            // The tier number comes from the customer record, in the buy or sale column chosen by
            // biztype.
            priceno = WebUtil.getSqlResultInt(pnosql);
        }
        if (priceno == 0)
            return -1;

        String sql = "select price, price_type from multi_price where pcode = " + pcode + " and seq = "
                + String.valueOf(priceno) + " and biztype = " + String.valueOf(biztype) + " and ocode = " + ocode;

        JSONObject multy = WebUtil.getJSObjectSQL(sql);

        if (multy == null) {
            return -1;
        }

        double price_rate = 0;
        int price_type = 0;

        try {
            price_rate = multy.getDouble("price");
            price_type = multy.getInt("price_type");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }

        double base_price;
        String colName = null;

        switch (multyPriceBaseType) {
            case 0:
                base_price = price1;
                colName = "buyprice";
                break;
            case 1:
                base_price = price2;
                colName = "saleprice";
                break;
            case 2:
                base_price = price3;
                colName = "baseprice";
                break;
            default:
                base_price = -1;
                break;
        }

        // As in getCustPrice, a base of -1 is filled from product_d.
        if (base_price == -1) {
            base_price = getProdPrice(pcode, colName, ocode);
        }

        // price_type: 0 = fixed price, 1 = base price plus amount, 2 = percentage of base price
        switch (price_type) {
            case 0:
                // price1 is reused as the result variable, since the base has already been copied
                // out.
                price1 = price_rate;
                break;
            case 1:
                price1 = base_price + price_rate;
                break;
            case 2:
                // Example: base 12000 with a rate of 85 gives 12000 * 0.85 = 10200, which is then
                // rounded to priceDecNum places.
                price1 = base_price * (price_rate / 100);
                price1 = MathUtil.roundDouble(price1, priceDecNum);
                break;
            default:
                price1 = -1;
                break;
        }

        // Rounding runs for every computed tier, and for fixed tiers unless useRoundIgnore is 1.
        if (useRoundIgnore != 1 || price_type != 0) {
            switch (roundType) {
                case 1:
                    price1 = MathUtil.roundDouble(price1, roundDec);
                    break;
                case 2:
                    price1 = MathUtil.ceilDouble(price1, roundDec);
                    break;
                case 3:
                    price1 = MathUtil.floorDouble(price1, roundDec);
                    break;
            }
        }

        return price1;
    }

    /**
     * Reads the single column colName for the product and office, returning whatever
     * WebUtil.getSqlResultDouble yields.
     */
    private static double getProdPrice(String pcode, String colName, int ocode) {
        String sql = "select " + colName + " from product_d where pcode = " + pcode
                + " and ocode = " + ocode;
        return WebUtil.getSqlResultDouble(sql);
    }

    public static int getUseSpecialPrice() {
        return useSpecialPrice;
    }

    public static void setUseSpecialPrice(int pUseSpecialPrice) {
        useSpecialPrice = pUseSpecialPrice;
    }

    public static int getSpecialPriceType() {
        return specialPriceType;
    }

    public static void setSpecialPriceType(int pSpecialPriceType) {
        specialPriceType = pSpecialPriceType;
    }

    public static void setMultyPriceBaseType(int pMultyPriceBaseType) {
        multyPriceBaseType = pMultyPriceBaseType;
    }

    public static int getMultiPriceBaseType() {
        return multyPriceBaseType;
    }

    public static void setMultyPriceBuy(Integer pMultyPriceBuy) {
        multyPriceBuy = pMultyPriceBuy;
    }

    public static Integer getMultiPriceBuy() {
        return multyPriceBuy;
    }

    public static void setMultyPriceSale(Integer pMultyPriceSale) {
        multyPriceSale = pMultyPriceSale;
    }

    public static Integer getMultiPriceSale() {
        return multyPriceSale;
    }

    public static void setPriceDecNum(int pPriceDecNum) {
        priceDecNum = pPriceDecNum;
    }

    public static void setUseRoundIgnore(int pUseRoundIgnore) {
        useRoundIgnore = pUseRoundIgnore;
    }

    public static void setRoundType(int pRoundType) {
        roundType = pRoundType;
    }

    public static void setRoundDec(int pRoundDec) {
        roundDec = pRoundDec;
    }

    /**
     * The label of the source chosen by the latest getCustPrice call; null before any call.
     */
    public static String getPriceName() {
        return priceName;
    }

    public static int getPriceKind() {
        return priceKind;
    }

    public static void setUseEventPrice(boolean flag) {
        mUseEventPrice = flag;
    }

    /**
     * Takes the event_price row with the highest code whose sdate-to-edate range covers the sale
     * date. It first looks for this customer, then for rows with an empty customer code. A stored
     * price of 0 counts as no event price, so the result is -1.
     */
    private static double getEventPrice(int pOfficeCode, String pCustomerCode, String pProductCode, String pSaleDate, int pEventPriceNum) {
        double eventPrice = -1;

        try {
            String mainQuery, subQuery;

            mainQuery = "SELECT price ";
            mainQuery += " FROM event_price ";
            mainQuery += " WHERE code = ";

            subQuery = " (SELECT max(code) from event_price ";

            subQuery += " WHERE ocode = " + pOfficeCode;
            subQuery += "  AND ccode =  '" + pCustomerCode + "' AND pcode =  '" + pProductCode + "'";

            subQuery += " AND sdate <= '" + pSaleDate + "' AND edate >= '" + pSaleDate + "')";

            subQuery = mainQuery + subQuery;

            JSONObject event = WebUtil.getJSObjectSQL(subQuery);

            // fall back to the event price that applies to all customers
            if (event == null) {
                mainQuery = "SELECT price ";
                mainQuery += " FROM event_price ";
                mainQuery += " WHERE code = ";

                subQuery = " (SELECT max(code) FROM event_price ";

                subQuery += " WHERE ocode = " + pOfficeCode;
                subQuery += "  AND ccode =  '" + "" + "' AND pcode =  '" + pProductCode + "'";

                subQuery += " AND sdate <= '" + pSaleDate + "' AND edate >= '" + pSaleDate + "')";

                subQuery = mainQuery + subQuery;

                event = WebUtil.getJSObjectSQL(subQuery);
            }

            // No row for either the customer or the all-customer case.
            if (event == null) return eventPrice;

            eventPrice = event.getDouble("price");

            if (eventPrice == 0)
                eventPrice = -1;

        } catch (JSONException e) {
            eventPrice = -1;
            e.printStackTrace();
        }

        return eventPrice;
    }
}
