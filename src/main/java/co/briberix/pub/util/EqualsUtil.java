package co.briberix.pub.util;

/** Field comparisons for the equals() of the Tbl* row classes. */
public final class EqualsUtil {
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areEqual(int a, int b) {
        return a == b;
    }

    public static boolean areEqual(double a, double b) {
        return Double.compare(a, b) == 0;
    }
}
