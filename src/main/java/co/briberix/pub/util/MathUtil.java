/*
 * BigDecimal.valueOf goes through the double's shortest decimal text, so roundDouble(2.675, 2)
 * gives 2.68, and roundDouble(1250, -2) gives 1300. CEILING and FLOOR round toward plus and minus
 * infinity, so ceilDouble(-1.25, 1) gives -1.2.
 */
package co.briberix.pub.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Rounding to digits decimal places (negative digits: tens, hundreds, ...), as spreadsheet ROUND does. */
public final class MathUtil {
    private static double scale(double v, int digits, RoundingMode mode) {
        return BigDecimal.valueOf(v).setScale(digits, mode).doubleValue();
    }

    public static double roundDouble(double v, int digits) {
        return scale(v, digits, RoundingMode.HALF_UP);
    }

    public static double ceilDouble(double v, int digits) {
        return scale(v, digits, RoundingMode.CEILING);
    }

    public static double floorDouble(double v, int digits) {
        return scale(v, digits, RoundingMode.FLOOR);
    }
}
