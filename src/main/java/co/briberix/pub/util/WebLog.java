/*
 * Builds INSERT statements for four log tables (payment_log, receive_log, buy_log and sale_log)
 * and runs each one on a background AsyncTask through WebUtil.getSqlExec. Each write method packs
 * its arguments into one positional params array, together with the office code, employee code and
 * app version from MyApp and the fixed code "091". doInBackground then reads that array by index
 * to build the SQL, and the part value decides whether logno is inserted. The execution result and
 * the caller's resultData travel together to onPostExecute, which passes them to the optional
 * OnResultListener with this WebLog as sender.
 */
package co.briberix.pub.util;

import android.os.AsyncTask;

import co.briberix.pockets.MyApp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Apart from the app object and the optional listener, an instance keeps no state between calls.
 * One WebLog can therefore issue many writes, and each write gets its own single-use task.
 */
public class WebLog {
    /**
     * The execute() arguments are built from this object on the calling thread. The office code,
     * employee code and app version are therefore the values current at the moment of the write
     * call, not when the SQL runs.
     */
    private MyApp m_myapp;
    /**
     * Stays null when the one-argument constructor is used. onPostExecute then skips the callback,
     * so the result and resultData are dropped.
     */
    private OnResultListener m_listener;

    /**
     * These constants are passed as the part argument, which doInBackground parses with
     * Integer.parseInt. Part must therefore be a numeric string. Parts 0 and 2 omit logno, and any
     * other number, such as 1, inserts logno explicitly.
     */
    public static final String PART_BEFORE_EDIT = "0";
    public static final String PART_AFTER_EDIT = "1";
    public static final String PART_DELETE = "2";

    /**
     * Delivered on the main thread. resultCode is whatever getSqlExec returned, cast to String, or
     * null. resultData is the same array the caller passed in, so the caller can match a callback
     * to its write.
     */
    public static interface OnResultListener {
        public void OnResult(WebLog sender, String resultCode, Object[] resultData);
    }

    /**
     * Use this constructor when the caller needs to react to the insert's outcome.
     */
    public WebLog(MyApp myApp, OnResultListener listener) {
        m_myapp = myApp;
        m_listener = listener;
    }

    /**
     * Fire-and-forget form: the inserts still run, but no callback is made.
     */
    public WebLog(MyApp myApp) {
        m_myapp = myApp;
    }

    /**
     * Arguments reach params in execute() order: 0 part, 1 nIdx, 2 office code, 3 ccode, 4 amount,
     * 5 dc, 6 type, 7 dealType, 8 subCode, 9 chargeCode, 10 dealDate, 11 cardCode, 12 subMemo, 13
     * percent, 14 point, 15 validPeriod, 16 total, 17 gcode, 18 dealidx, 19 input_type, 20
     * employee code, 21 "091", 22 app version, 23 logno, 24 resultData. Adding or moving an
     * argument means renumbering every params[n] in both branches.
     */
    public void writePaymentLog(String part, int nIdx, String ccode, String amount, String dc, String type,
                                String dealType, String subCode, String chargeCode, String dealDate, String cardCode, String subMemo,
                                String percent, String point, String validPeriod, String total, String gcode, String dealidx,
                                String input_type, String logno, Object[] resultData) {

        // An anonymous class cannot declare a constructor. init stores the outer WebLog and
        // returns this so the call can be chained, and that stored reference becomes the sender in
        // the callback.
        AsyncTask<Object, Void, Object[]> task = new AsyncTask<Object, Void, Object[]>() {
            private WebLog m_webLog;
            public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
                m_webLog = webLog;
                return this;
            }

            @Override
            protected Object[] doInBackground(Object... params) {
                // Parsing part happens before any SQL is built. A non-numeric or null part throws
                // inside doInBackground, and no insert runs.
                String sql = "";

                // Before-edit and delete entries carry no log number
                if ((Integer.parseInt((String) params[0]) == 0) || (Integer.parseInt((String) params[0]) == 2)) {
                    // Values are appended strictly in column order, so the nth value fills the nth
                    // column. For example, params[10] fills dealdate, params[7] fills dealtype,
                    // params[16] fills total and params[6] fills fee.
                    sql = "INSERT INTO payment_log";
                    sql += " (part, nidx, ";
                    sql += " ocode, dealdate, ccode, dealtype, amount, dc, total, fee,  ";
                    sql += " `savepoint`, usepoint, subcode, submemo,  ";
                    sql += " card_code, bankbook_code, expiredate, charge_code, remarks,  ";
                    sql += " dealidx, gcode, input_type,  ";
                    sql += " pc_mac, pc_ip, pc_name, app_ver, app_code,  ";
                    sql += " data_created, data_creator) VALUES (";
                    // Numeric fields are appended as raw text, without quotes. nIdx is an Integer
                    // and the office code was already turned into a String.
                    sql += params[0];
                    sql += ", " + params[1];
                    sql += ", " + params[2];
                    // An empty dealDate becomes SQL NULL. Any other value is wrapped in quotes as
                    // given, without sqlStr.
                    sql += ("".equals(params[10]) ? ", null" : ", '" + params[10] + "'");
                    sql += ", " + params[3];
                    sql += ", " + params[7];
                    sql += ", " + params[4];
                    sql += ", " + params[5];
                    sql += ", " + params[16];
                    sql += ", " + params[6];
                    // percent (params[13]) and point (params[14]) go unquoted into savepoint and
                    // usepoint.
                    sql += ", " + params[13];
                    sql += ", " + params[14];
                    // subCode and subMemo are free text, so they go through sqlStr before quoting.
                    sql += ", '" + sqlStr(params[8]) + "'";
                    sql += ", '" + sqlStr(params[12]) + "'";
                    // dealType routes subCode to one of two columns. For "1" with subCode "44",
                    // card_code gets 44 and bankbook_code gets null. "2" does the reverse, and "3"
                    // leaves both null. A non-numeric dealType throws NumberFormatException here.
                    if (Integer.parseInt((String) params[7]) == 1)
                        sql += ", " + params[8];
                    else sql += ", null";
                    if (Integer.parseInt((String) params[7]) == 2)
                        sql += ", " + params[8];
                    else sql += ", null";
                    // cardCode (params[11]) fills the expiredate position, quoted, or NULL when
                    // empty.
                    sql += ("".equals(params[11]) ? ", null" : ", '" + params[11] + "'");
                    // The employee code (params[20]) fills charge_code here and data_creator at
                    // the end.
                    sql += ", " + params[20];
                    // validPeriod (params[15]) fills remarks, escaped through sqlStr.
                    sql += ", '" + sqlStr(params[15]) + "'";
                    // chargeCode (params[9]) fills the dealidx position unquoted, or NULL when
                    // empty.
                    sql += ("".equals(params[9]) ? ", null" : ", " + params[9]);
                    // gcode and input_type are literals, not arguments. The gcode and input_type
                    // arguments instead land in pc_name and pc_ip below.
                    sql += ", 0";
                    sql += ", 61";
                    // params 18, 19 and 17 fill pc_mac, pc_ip and pc_name in that order, quoted
                    // without sqlStr.
                    sql += ", '" + params[18] + "'";
                    sql += ", '" + params[19] + "'";
                    sql += ", '" + params[17] + "'";
                    sql += ", '" + params[22] + "'";
                    // params[21] is the fixed "091" from execute() and is written unquoted into
                    // app_code.
                    sql += ", " + params[21];
                    // now() is evaluated by the database, so data_created follows the server clock
                    // rather than the device clock.
                    sql += ", now() ";
                    sql += ", " + params[20];
                    sql += " )";
                } else {
                    // Same statement as the branch above with logno prepended. Any column change
                    // must be made in both branches to keep the value positions aligned.
                    sql = "INSERT INTO payment_log";
                    sql += " (logno, part, nidx, ";
                    sql += " ocode, dealdate, ccode, dealtype, amount, dc, total, fee,  ";
                    sql += " `savepoint`, usepoint, subcode, submemo,  ";
                    sql += " card_code, bankbook_code, expiredate, charge_code, remarks,  ";
                    sql += " dealidx, gcode, input_type,  ";
                    sql += " pc_mac, pc_ip, pc_name, app_ver, app_code,  ";
                    sql += " data_created, data_creator) VALUES (";
                    // logno (params[23]) is written first and unquoted. It is only read on this
                    // path, so the logno argument has no effect for parts 0 and 2.
                    sql += params[23];
                    sql += ", " + params[0];
                    sql += ", " + params[1];
                    sql += ", " + params[2];
                    sql += ("".equals(params[10]) ? ", null" : ", '" + params[10] + "'");
                    sql += ", " + params[3];
                    sql += ", " + params[7];
                    sql += ", " + params[4];
                    sql += ", " + params[5];
                    sql += ", " + params[16];
                    sql += ", " + params[6];
                    sql += ", " + params[13];
                    sql += ", " + params[14];
                    sql += ", '" + sqlStr(params[8]) + "'";
                    sql += ", '" + sqlStr(params[12]) + "'";
                    if (Integer.parseInt((String) params[7]) == 1)
                        sql += ", " + params[8];
                    else sql += ", null";
                    if (Integer.parseInt((String) params[7]) == 2)
                        sql += ", " + params[8];
                    else sql += ", null";
                    sql += ("".equals(params[11]) ? ", null" : ", '" + params[11] + "'");
                    sql += ", " + params[20];
                    sql += ", '" + sqlStr(params[15]) + "'";
                    sql += ("".equals(params[9]) ? ", null" : ", " + params[9]);
                    sql += ", 0";
                    sql += ", 61";
                    sql += ", '" + params[18] + "'";
                    sql += ", '" + params[19] + "'";
                    sql += ", '" + params[17] + "'";
                    sql += ", '" + params[22] + "'";
                    sql += ", " + params[21];
                    sql += ", now() ";
                    sql += ", " + params[20];
                    sql += " )";
                }

                // This blocking call runs on the AsyncTask worker thread.
                Object ret = WebUtil.getSqlExec(sql);
                // resultData rides along unchanged, so onPostExecute can return it without keeping
                // any other state.
                return new Object[]{ret, params[24]};
            }

            @Override
            protected void onPostExecute(Object[] result) {
                // The base implementation does nothing here, so the order relative to the callback
                // does not matter.
                super.onPostExecute(result);
                if (m_listener != null) {
                    // Guards the null case so the indexing below cannot throw a
                    // NullPointerException.
                    if (result == null) result = new Object[]{ null, null };
                    // The first element is cast to String. A non-null, non-String result from
                    // getSqlExec would throw ClassCastException on the main thread.
                    String resultCode = result[0] != null ? (String) result[0] : null;
                    Object[] resultData = result[1] != null ? (Object[]) result[1] : null;
                    // The callback runs on the main thread, so the listener may update UI
                    // directly.
                    m_listener.OnResult(m_webLog, resultCode, resultData);
                }
            }
        }.init(this);
        // AsyncTask requires execute() to be called from the main thread. Appending "" turns the
        // office code into a String, and nIdx is autoboxed to Integer.
        task.execute(part, nIdx, m_myapp.getOfcCode() + "", ccode, amount, dc, type, dealType, subCode, chargeCode, dealDate,
                cardCode, subMemo, percent, point, validPeriod, total, gcode, dealidx, input_type, m_myapp.getEmpCode(), "091", m_myapp.getAppVer(), logno, resultData);
    }

    /**
     * Same params layout, column mapping and part rule as writePaymentLog. Only the target table,
     * receive_log, differs.
     */
    public void writeReceiveLog(String part, int nIdx, String ccode, String amount, String dc, String type,
                                String dealType, String subCode, String chargeCode, String dealDate, String cardCode, String subMemo,
                                String percent, String point, String validPeriod, String total, String gcode, String dealidx,
                                String input_type, String logno, Object[] resultData) {

        // A separate task instance is needed for each call because an AsyncTask can run only once.
        AsyncTask<Object, Void, Object[]> task = new AsyncTask<Object, Void, Object[]>() {
            private WebLog m_webLog;
            public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
                m_webLog = webLog;
                return this;
            }

            @Override
            protected Object[] doInBackground(Object... params) {
                String sql = "";

                // Before-edit and delete entries carry no log number
                if ((Integer.parseInt((String) params[0]) == 0) || (Integer.parseInt((String) params[0]) == 2)) {
                    sql = "INSERT INTO receive_log";
                    sql += " (part, nidx, ";
                    sql += " ocode, dealdate, ccode, dealtype, amount, dc, total, fee,  ";
                    sql += " `savepoint`, usepoint, subcode, submemo,  ";
                    sql += " card_code, bankbook_code, expiredate, charge_code, remarks,  ";
                    sql += " dealidx, gcode, input_type,  ";
                    sql += " pc_mac, pc_ip, pc_name, app_ver, app_code,  ";
                    sql += " data_created, data_creator) VALUES (";
                    sql += params[0];
                    sql += ", " + params[1];
                    sql += ", " + params[2];
                    sql += ("".equals(params[10]) ? ", null" : ", '" + params[10] + "'");
                    sql += ", " + params[3];
                    sql += ", " + params[7];
                    sql += ", " + params[4];
                    sql += ", " + params[5];
                    sql += ", " + params[16];
                    sql += ", " + params[6];
                    sql += ", " + params[13];
                    sql += ", " + params[14];
                    sql += ", '" + sqlStr(params[8]) + "'";
                    sql += ", '" + sqlStr(params[12]) + "'";
                    // With dealType 1 subCode fills card_code, with 2 it fills bankbook_code, and
                    // any other number leaves both null.
                    if (Integer.parseInt((String) params[7]) == 1)
                        sql += ", " + params[8];
                    else sql += ", null";
                    if (Integer.parseInt((String) params[7]) == 2)
                        sql += ", " + params[8];
                    else sql += ", null";
                    sql += ("".equals(params[11]) ? ", null" : ", '" + params[11] + "'");
                    sql += ", " + params[20];
                    sql += ", '" + sqlStr(params[15]) + "'";
                    sql += ("".equals(params[9]) ? ", null" : ", " + params[9]);
                    sql += ", 0";
                    sql += ", 61";
                    sql += ", '" + params[18] + "'";
                    sql += ", '" + params[19] + "'";
                    sql += ", '" + params[17] + "'";
                    sql += ", '" + params[22] + "'";
                    sql += ", " + params[21];
                    sql += ", now() ";
                    sql += ", " + params[20];
                    sql += " )";
                } else {
                    // This logno-carrying branch must mirror the branch above, column for column.
                    sql = "INSERT INTO receive_log";
                    sql += " (logno, part, nidx, ";
                    sql += " ocode, dealdate, ccode, dealtype, amount, dc, total, fee,  ";
                    sql += " `savepoint`, usepoint, subcode, submemo,  ";
                    sql += " card_code, bankbook_code, expiredate, charge_code, remarks,  ";
                    sql += " dealidx, gcode, input_type,  ";
                    sql += " pc_mac, pc_ip, pc_name, app_ver, app_code,  ";
                    sql += " data_created, data_creator) VALUES (";
                    sql += params[23];
                    sql += ", " + params[0];
                    sql += ", " + params[1];
                    sql += ", " + params[2];
                    sql += ("".equals(params[10]) ? ", null" : ", '" + params[10] + "'");
                    sql += ", " + params[3];
                    sql += ", " + params[7];
                    sql += ", " + params[4];
                    sql += ", " + params[5];
                    sql += ", " + params[16];
                    sql += ", " + params[6];
                    sql += ", " + params[13];
                    sql += ", " + params[14];
                    sql += ", '" + sqlStr(params[8]) + "'";
                    sql += ", '" + sqlStr(params[12]) + "'";
                    if (Integer.parseInt((String) params[7]) == 1)
                        sql += ", " + params[8];
                    else sql += ", null";
                    if (Integer.parseInt((String) params[7]) == 2)
                        sql += ", " + params[8];
                    else sql += ", null";
                    sql += ("".equals(params[11]) ? ", null" : ", '" + params[11] + "'");
                    sql += ", " + params[20];
                    sql += ", '" + sqlStr(params[15]) + "'";
                    sql += ("".equals(params[9]) ? ", null" : ", " + params[9]);
                    sql += ", 0";
                    sql += ", 61";
                    sql += ", '" + params[18] + "'";
                    sql += ", '" + params[19] + "'";
                    sql += ", '" + params[17] + "'";
                    sql += ", '" + params[22] + "'";
                    sql += ", " + params[21];
                    sql += ", now() ";
                    sql += ", " + params[20];
                    sql += " )";
                }

                // The outcome and the caller's resultData are returned together for onPostExecute.
                Object ret = WebUtil.getSqlExec(sql);
                return new Object[]{ret, params[24]};
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                if (m_listener != null) {
                    if (result == null) result = new Object[]{ null, null };
                    String resultCode = result[0] != null ? (String) result[0] : null;
                    Object[] resultData = result[1] != null ? (Object[]) result[1] : null;
                    m_listener.OnResult(m_webLog, resultCode, resultData);
                }
            }
        }.init(this);
        // The argument order here defines every params[n] read in doInBackground above.
        task.execute(part, nIdx, m_myapp.getOfcCode() + "", ccode, amount, dc, type, dealType, subCode, chargeCode, dealDate,
                cardCode, subMemo, percent, point, validPeriod, total, gcode, dealidx, input_type, m_myapp.getEmpCode(), "091", m_myapp.getAppVer(), logno, resultData);
    }

    /**
     * Arguments reach params in execute() order: 0 part, 1 midx, 2 seq, 3 office code, 4 scode, 5
     * ccode, 6 pcode, 7 qty, 8 price, 9 amount, 10 vat, 11 dc, 12 total, 13 dealDate, 14 host, 15
     * mac, 16 ip, 17 employee code, 18 "091", 19 app version, 20 logno, 21 resultData.
     */
    public void writeBuyLog(String part, String midx, String seq, String scode, String ccode, String pcode, String qty, String price, String amount,
                            String vat, String dc, String total, String dealDate, String host, String mac, String ip, String logno, Object[] resultData) {
        AsyncTask<Object, Void, Object[]> task = new AsyncTask<Object, Void, Object[]>() {
            private WebLog m_webLog;
            public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
                m_webLog = webLog;
                return this;
            }

            @Override
            protected Object[] doInBackground(Object... params) {
                String sql = "";

                // Before-edit and delete entries carry no log number
                if ((Integer.parseInt((String) params[0]) == 0) || (Integer.parseInt((String) params[0]) == 2)) {
                    // Columns are filled positionally. amount (params[9]) goes to sup_amt, total
                    // (params[12]) goes to tot_amt, and the office code (params[3]) fills ocode
                    // after dealdate.
                    sql = "INSERT INTO buy_log (";
                    sql += "part, midx, ";
                    sql += " seq, dealdate, ocode, scode, ccode, pcode, qty,  ";
                    sql += " price, sup_amt, vat, dc, tot_amt, pc_mac, pc_ip, pc_name, app_ver, app_code,";
                    sql += " data_created, data_creator";
                    sql += ") VALUES (";
                    sql += params[0];
                    sql += ", " + params[1];
                    sql += ", " + params[2];
                    // Unlike the payment and receive logs, dealDate here is escaped with sqlStr,
                    // and an empty dealDate still becomes NULL.
                    sql += ("".equals(params[13]) ? ", null" : ", '" + sqlStr(params[13]) + "'");
                    sql += ", " + params[3];
                    sql += ", " + params[4];
                    sql += ", " + params[5];
                    sql += ", " + params[6];
                    sql += ", " + params[7];
                    sql += ", " + params[8];
                    sql += ", " + params[9];
                    sql += ", " + params[10];
                    sql += ", " + params[11];
                    sql += ", " + params[12];
                    // The order is mac, ip, host, matching pc_mac, pc_ip and pc_name rather than
                    // the order of the method's parameters.
                    sql += ", '" + sqlStr(params[15]) + "'";
                    sql += ", '" + sqlStr(params[16]) + "'";
                    sql += ", '" + sqlStr(params[14]) + "'";
                    sql += ", '" + params[19] + "'";
                    // params[18] is the fixed "091" (unquoted app_code), and params[17] is the
                    // employee code stored as data_creator.
                    sql += ", " + params[18];
                    sql += ", now() ";
                    sql += ", " + params[17];
                    sql += " )";
                } else {
                    sql = "INSERT INTO buy_log (";
                    sql += "logno, part, midx, ";
                    sql += " seq, dealdate, ocode, scode, ccode, pcode, qty,  ";
                    sql += " price, sup_amt, vat, dc, tot_amt, pc_mac, pc_ip, pc_name, app_ver, app_code,";
                    sql += " data_created, data_creator";
                    sql += ") VALUES (";
                    // logno comes from params[20] in this layout, not params[23] as in the payment
                    // and receive logs.
                    sql += params[20];
                    sql += ", " + params[0];
                    sql += ", " + params[1];
                    sql += ", " + params[2];
                    sql += ("".equals(params[13]) ? ", null" : ", '" + sqlStr(params[13]) + "'");
                    sql += ", " + params[3];
                    sql += ", " + params[4];
                    sql += ", " + params[5];
                    sql += ", " + params[6];
                    sql += ", " + params[7];
                    sql += ", " + params[8];
                    sql += ", " + params[9];
                    sql += ", " + params[10];
                    sql += ", " + params[11];
                    sql += ", " + params[12];
                    sql += ", '" + sqlStr(params[15]) + "'";
                    sql += ", '" + sqlStr(params[16]) + "'";
                    sql += ", '" + sqlStr(params[14]) + "'";
                    sql += ", '" + params[19] + "'";
                    sql += ", " + params[18];
                    sql += ", now() ";
                    sql += ", " + params[17];
                    sql += " )";
                }

                Object ret = WebUtil.getSqlExec(sql);
                // resultData sits at params[21] because this method takes fewer arguments.
                return new Object[]{ret, params[21]};
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                if (m_listener != null) {
                    if (result == null) result = new Object[]{ null, null };
                    String resultCode = result[0] != null ? (String) result[0] : null;
                    Object[] resultData = result[1] != null ? (Object[]) result[1] : null;
                    m_listener.OnResult(m_webLog, resultCode, resultData);
                }
            }
        }.init(this);
        // The office code is inserted at position 3, which shifts every later argument up by one
        // relative to the method signature.
        task.execute(part, midx, seq, m_myapp.getOfcCode() + "", scode, ccode, pcode, qty, price, amount, vat, dc, total, dealDate, host, mac, ip, m_myapp.getEmpCode(), "091", m_myapp.getAppVer(), logno, resultData);
    }

    /**
     * Identical in layout and behaviour to writeBuyLog except that it targets sale_log.
     */
    public void writeSaleLog(String part, String midx, String seq, String scode, String ccode, String pcode, String qty, String price, String amount,
                            String vat, String dc, String total, String dealDate, String host, String mac, String ip, String logno, Object[] resultData) {
        AsyncTask<Object, Void, Object[]> task = new AsyncTask<Object, Void, Object[]>() {
            private WebLog m_webLog;
            public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
                m_webLog = webLog;
                return this;
            }

            @Override
            protected Object[] doInBackground(Object... params) {
                String sql = "";

                // Before-edit and delete entries carry no log number
                if ((Integer.parseInt((String) params[0]) == 0) || (Integer.parseInt((String) params[0]) == 2)) {
                    sql = "INSERT INTO sale_log (";
                    sql += "part, midx, ";
                    sql += " seq, dealdate, ocode, scode, ccode, pcode, qty,  ";
                    sql += " price, sup_amt, vat, dc, tot_amt, pc_mac, pc_ip, pc_name, app_ver, app_code,";
                    sql += " data_created, data_creator";
                    sql += ") VALUES (";
                    sql += params[0];
                    sql += ", " + params[1];
                    sql += ", " + params[2];
                    // dealDate is escaped and quoted, or NULL when it is an empty string.
                    sql += ("".equals(params[13]) ? ", null" : ", '" + sqlStr(params[13]) + "'");
                    sql += ", " + params[3];
                    sql += ", " + params[4];
                    sql += ", " + params[5];
                    sql += ", " + params[6];
                    sql += ", " + params[7];
                    sql += ", " + params[8];
                    sql += ", " + params[9];
                    sql += ", " + params[10];
                    sql += ", " + params[11];
                    sql += ", " + params[12];
                    sql += ", '" + sqlStr(params[15]) + "'";
                    sql += ", '" + sqlStr(params[16]) + "'";
                    sql += ", '" + sqlStr(params[14]) + "'";
                    sql += ", '" + params[19] + "'";
                    sql += ", " + params[18];
                    sql += ", now() ";
                    sql += ", " + params[17];
                    sql += " )";
                } else {
                    sql = "INSERT INTO sale_log (";
                    sql += "logno, part, midx, ";
                    sql += " seq, dealdate, ocode, scode, ccode, pcode, qty,  ";
                    sql += " price, sup_amt, vat, dc, tot_amt, pc_mac, pc_ip, pc_name, app_ver, app_code,";
                    sql += " data_created, data_creator";
                    sql += ") VALUES (";
                    // logno (params[20]) is prepended unquoted only on this branch.
                    sql += params[20];
                    sql += ", " + params[0];
                    sql += ", " + params[1];
                    sql += ", " + params[2];
                    sql += ("".equals(params[13]) ? ", null" : ", '" + sqlStr(params[13]) + "'");
                    sql += ", " + params[3];
                    sql += ", " + params[4];
                    sql += ", " + params[5];
                    sql += ", " + params[6];
                    sql += ", " + params[7];
                    sql += ", " + params[8];
                    sql += ", " + params[9];
                    sql += ", " + params[10];
                    sql += ", " + params[11];
                    sql += ", " + params[12];
                    sql += ", '" + sqlStr(params[15]) + "'";
                    sql += ", '" + sqlStr(params[16]) + "'";
                    sql += ", '" + sqlStr(params[14]) + "'";
                    sql += ", '" + params[19] + "'";
                    sql += ", " + params[18];
                    sql += ", now() ";
                    sql += ", " + params[17];
                    sql += " )";
                }

                // Any result, including null, is forwarded, and the listener decides what counts
                // as success.
                Object ret = WebUtil.getSqlExec(sql);
                return new Object[]{ret, params[21]};
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                if (m_listener != null) {
                    if (result == null) result = new Object[]{ null, null };
                    String resultCode = result[0] != null ? (String) result[0] : null;
                    Object[] resultData = result[1] != null ? (Object[]) result[1] : null;
                    m_listener.OnResult(m_webLog, resultCode, resultData);
                }
            }
        }.init(this);
        // The argument list must stay in the same order as in writeBuyLog for the shared index
        // layout to hold.
        task.execute(part, midx, seq, m_myapp.getOfcCode() + "", scode, ccode, pcode, qty, price, amount, vat, dc, total, dealDate, host, mac, ip, m_myapp.getEmpCode(), "091", m_myapp.getAppVer(), logno, resultData);
    }


    /**
     * Backslashes are doubled first, then each quote is prefixed with a backslash. Reversing the
     * order would double the backslashes just added before the quotes. For example, O'Ne\il
     * becomes O\'Ne\\il. A null value becomes the text "null" via String.valueOf.
     */
    private static String sqlStr(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Returns a ten-character stamp at minute resolution: two digits each for year, month, day,
     * hour and minute, in the device's default time zone. A new formatter is created on every
     * call.
     */
    private synchronized String getCurrentTime() {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat currentTimeFormat = new SimpleDateFormat("yyMMddHHmm");
        return currentTimeFormat.format(date);
    }
}
