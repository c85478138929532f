/*
 * Generates the next sequential code for a table column by asking the server for its current
 * maximum and adding one. getNextSEQPart builds a MAX query whose filter depends on whether a
 * fixed prefix is given, and sends it through WebUtil.getJSObjectSQL. It then zero-pads the
 * incremented numeric tail back to the requested width. strDup supplies the runs of '0' and '9'
 * used for the range bounds and the padding.
 */
package co.briberix.pockets.tbl;

import android.text.TextUtils;
import android.util.Log;

import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class SqlFunc {

    /***
     * count 횟수만큼 addstr 문자열을 반복해서 리턴한다
     *
     */
    private static String strDup(int count, String addstr) {
        String result = "";
        for (int i = 0; i < count; i++) {
            result += addstr;
        }

        return result;
    }

    /***
     * 새 코드 생성
     * @param tblname 테이블명
     * @param codefld 코드필드명
     * @param len 전체 자리수
     * @param part1 고정앞부분
     * @param addWhere 조건
     * @return 새 코드
     */
    public static String getNextSEQPart(String tblname, String codefld, int len, String part1, String addWhere) {
        // Returns "" on a failed query, a JSON error, or when the next value no longer fits in
        // len. Example with part1 "AB" and len 6: diglen is 4, and a maximum of "AB0042" yields
        // tail "0042", then 43, then "AB0043".
        int lenpart1 = part1.length();
        // 전체 자리수가 고정부분의 자릿수 이하인 경우 고정부분만 리턴
        if (len <= lenpart1)
            return part1;

        int diglen = len - lenpart1;
        String sql = "SELECT MAX(" + codefld + ") f1 FROM " + tblname;
        // Without a prefix the whole value must be exactly diglen digits, so codes containing
        // capital letters, hyphens or underscores are left out of MAX.
        if (lenpart1 == 0) {
            sql += " WHERE " + codefld + " BETWEEN '" + strDup(diglen, "0") + "'";
            sql += " AND '" + strDup(diglen, "9") + "'";
            sql += " AND LENGTH(" + codefld + ") = " + diglen;
            sql += " AND " + codefld + " NOT REGEXP '[A-Z]|-|_'";
        } else {
            sql += " WHERE " + codefld + " LIKE '" + part1 + "%'";
            sql += " AND RIGHT(" + codefld + "," + diglen + ")";
            sql += " BETWEEN '" + strDup(diglen, "0");
            sql += "' AND '" + strDup(diglen, "9") + "'";
        }

        if (!TextUtils.isEmpty(addWhere))
            sql += " AND " + addWhere;

        JSONObject jo = WebUtil.getJSObjectSQL(sql);
        if (jo == null) {
            Log.e("mijin", "getNextSEQPart(): 새 코드 생성 쿼리실패!");
            return "";
        }

        String result;
        try {
            // No matching row gives SQL NULL, so numbering starts at 1, e.g. "" with diglen 6
            // gives "000001".
            if (jo.isNull("f1"))
                result = part1 + strDup(diglen - 1, "0") + "1";
            else {
                result = jo.getString("f1").substring(lenpart1);
                int num = Integer.parseInt(result) + 1;

                result = part1 + String.format("%0" + diglen + "d", num);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        // A maximum of "999999" with len 6 becomes 1000000, which is seven characters, so this
        // overflow returns an empty string.
        if (result.length() > len) {
            Log.e("mijin", "getNextSEQPart(): 새 코드 생성 최대값 초과!");
            return "";
        }

        return result;
    }
}
