package co.briberix.pockets.biz;

/**
 * Display names for code values stored in the receive/payment tables.
 */
public final class BizCodes {

    // dealtype of receive/payment: 0 cash, 1 card, 2 bank account (as @array/recv_type_val)
    public static String getNameRecvType(int dealtype) {
        switch (dealtype) {
            case 0:
                return "현금";
            case 1:
                return "카드";
            case 2:
                return "통장";
            default:
                return "기타";
        }
    }

    // bizMode 0 (buy) pays out, 1 (sale) takes in
    public static String getNameRecvPay(int bizMode) {
        return (bizMode == 0) ? "출금" : "입금";
    }
}
