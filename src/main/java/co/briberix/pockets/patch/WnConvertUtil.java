package co.briberix.pockets.patch;

public final class WnConvertUtil {

    // defaultValue when s is empty or not a number
    public static double ToDouble(String s, double defaultValue) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
