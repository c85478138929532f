/*
 * Builds display strings for product names and for box, piece and pack quantities.
 */
package co.briberix.pockets.biz;

import android.text.TextUtils;

import co.briberix.pub.util.PrintUtil;

public final class BizRule {
    /**
     * Example: name "Milk" with norm "1L" gives "Milk(1L)"; an empty norm returns the name alone.
     */
    public static String joinPNameNorm(String pName, String pNorm) {
        if (TextUtils.isEmpty(pNorm))
            return pName;
        return pName + "(" + pNorm + ")";
    }

    /**
     * Joins the three quantities with slashes, each formatted by PrintUtil.NumPad with arguments 5
     * and 0.
     */
    public static String joinBoxPieceQnt(double boxQnt, double pieceQnt, double packQnt) {
        return (PrintUtil.NumPad(boxQnt, 5, 0) + "/" + PrintUtil.NumPad(pieceQnt, 5, 0) + "/" + PrintUtil.NumPad(packQnt, 5, 0));
    }
}
