package co.briberix.pub.util;

/** Hangul initial-consonant (초성) search and small string helpers. */
public final class MjHelper {
    private static final String CHOSUNG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    /** True when the query holds an initial consonant (ㄱ..ㅎ). */
    public static boolean isJaUm(String query) {
        for (int i = 0; i < query.length(); i++) {
            if (CHOSUNG.indexOf(query.charAt(i)) >= 0) return true;
        }
        return false;
    }

    /**
     * SQL predicate: column (spaces ignored) contains the query, a consonant matching any syllable
     * starting with it. query comes escaped by WebUtil.addSlashes.
     */
    public static String SqlJaUm(String query, String column) {
        String q = query.replace("\\\\", "\\").replace("''", "'");
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            int idx = CHOSUNG.indexOf(c);
            if (idx >= 0) {
                char first = (char) (0xAC00 + idx * 588);
                re.append('[').append(c).append(first).append('-').append((char) (first + 587)).append(']');
            } else if (c != ' ') {
                if (!Character.isLetterOrDigit(c)) re.append('\\');
                re.append(c);
            }
        }
        return "REPLACE(" + column + ",' ','') REGEXP '" + WebUtil.addSlashes(re.toString()) + "'";
    }

    public static String strDup(int count, String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(s);
        return sb.toString();
    }
}
