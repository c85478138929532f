/*
 * Sends form-encoded POST requests to server scripts and turns the replies into strings or
 * org.json values. Static settings are shared by every call: urlRoot is the prefix for each script
 * name, and defPostParms is copied first into every SQL request. So both setters must run before
 * the SQL helpers, and addAll throws on a null list. The path always runs from a helper that
 * builds parameters, through getResposeToString and getInStream for the HTTP exchange, to
 * getJSArray when the reply is JSON. Failures are logged and become null, or 0 for numbers, and
 * are never thrown to the caller.
 */
package co.briberix.pub.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebUtil {
	private static String urlRoot;
	private static String loginUrlRoot;
	private static ArrayList<NameValuePair> defPostParms;

	public static void setUrlRoot(String sUrlRoot) {
		urlRoot = sUrlRoot;
	}
	public static String getUrlRoot() {
		return urlRoot;
	}
	
	public static void setLoginUrlRoot(String sLoginUrlRoot) {
		loginUrlRoot = sLoginUrlRoot;
	}
	public static String getLoginUrlRoot() {
		return loginUrlRoot;
	}
	
	public static void setDefPostParms(ArrayList<NameValuePair> post_param) {
		defPostParms = post_param;
	}
	
	/**
	 * Finds start_str and returns the text after it up to the next ';'. For "id=7;name=x;" with
	 * start_str "id=" the result is "7". Null means either marker is missing, and "" means the
	 * value is empty.
	 */
	public static String parseData(String str, String start_str) {
		String ret;
		int idx_start = str.indexOf(start_str);
		if (idx_start == -1) {
			return null;
		}
		idx_start += start_str.length();
		int idx_end = str.indexOf(";", idx_start);
		if (idx_end == -1) {
			return null;
		}
		if (idx_start == idx_end) {
			ret = "";
		} else {
			ret = str.substring(idx_start, idx_end);
		}
		return ret;
	}

	/**
	 * Makes the warning from start_str without its first and last characters. So start_str must be
	 * at least two characters long, or substring throws.
	 */
	public static String parseData(String str, String start_str, Context context) {
		String ret = parseData(str, start_str);
		if (ret == null) {
			(new AlertDialog.Builder(context))
					.setMessage("[통신실패] " + start_str.substring(1, start_str.length() - 1) + "을(를) 알 수 없습니다.")
					.setPositiveButton("확인", null).show();
			return null;
		}
		return ret;
	}
	
	/**
	 * Returns the raw body stream of the response; the caller must close it. A null post_param is
	 * sent as an empty form.
	 */
	private static InputStream getInStream(String url, List<? extends NameValuePair> post_param) {
		InputStream inputStream = null;
		if (post_param == null)
			post_param = new ArrayList<NameValuePair>();
		HttpPost httppost = new HttpPost(url);
		HttpResponse response = null;
		try {
			httppost.setEntity(new UrlEncodedFormEntity(post_param, "UTF-8"));
		} catch (Exception e) {
			Log.e("devlog", e.toString());
			return null;
		}
		HttpClient httpclient = null;
		// Only this one login address takes the path with two tries. It first uses the client from
		// WnHttpStuff; if that throws, it builds a new request to a second fixed address with the
		// same form and a DefaultHttpClient. Any other URL gets a plain DefaultHttpClient.
		if (url.equals("https://login.example/android_login/pocket_server/login_corp.php")) {
			httpclient = WnHttpStuff.getHttpClient();

			boolean success_try = false;
			String cause = null;
			Log.e("devlog", "************************ Ready to try to layer1 login... ************************");
			try {
				response = httpclient.execute(httppost);
				Log.e("devlog", "************************ Success try to layer1 login! ************************");
				success_try = true;
			} catch (IOException e) {
				cause = e.toString();
			} catch (IllegalArgumentException e) {
				cause = e.toString();
			}
			if (!success_try) {
				Log.e("devlog", "************************ Failed to try to layer1 login. Cause : " + cause + " ************************");
				Log.e("devlog", "************************ Ready to try to layer2 login... ************************");
				httppost = new HttpPost("http://203.0.113.10/pocket_server/login_corp.php");
				httpclient = new DefaultHttpClient();
				try {
					httppost.setEntity(new UrlEncodedFormEntity(post_param, "UTF-8"));
				} catch (Exception e) {
					Log.e("devlog", e.toString());
					return null;
				}
				try {
					response = httpclient.execute(httppost);
					Log.e("devlog", "************************ Success try to layer2 login! ************************");
				} catch (Exception e) {
					Log.e("devlog", "************************ Failed to try to layer2 login. Cause : " + cause + " ************************");
					return null;
				}
			}
		} else {
			httpclient = new DefaultHttpClient();
		}
		// A response that is still null means the request has not been sent yet, which is the
		// usual case for URLs other than login. This keeps a login request that already got a
		// reply from being sent twice.
		if (response == null) {
			try {
				response = httpclient.execute(httppost);
			} catch (Exception e) {
				Log.e("devlog", e.toString());
				return null;
			}
		}
		
		if (response == null)
			return null;
		
		try {
			HttpEntity httpEntity = response.getEntity();
			inputStream = httpEntity.getContent();
		} catch (Exception e) {
			Log.e("devlog", e.toString());
			return null;
		}
		return inputStream;
	}
	
	/**
	 * Joins the lines with "\n" and drops the final line break, so a body of "a\nb\n" becomes
	 * "a\nb". An empty body gives "", while a failed request or read gives null. The finally block
	 * also closes the stream when reading throws.
	 */
	public static String getResposeToString(String url, List<? extends NameValuePair> post_param) {
		InputStream inputStream = getInStream(url, post_param);
		if (inputStream == null)
			return null;
		String ret = null;
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			String line = reader.readLine();
			sb.append(line == null ? "" : line);
			line = reader.readLine();
			while (line != null) {
				sb.append("\n" + line);
				line = reader.readLine();
			}
			inputStream.close();
			ret = sb.toString();
		} catch (Exception e) {
			Log.e("devlog", e.toString());
			return null;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				Log.e("devlog", e.toString());
			}
		}
		return ret;
	}

	/**
	 * The parameters follow the default ones and are named by position: {"x","y"} adds p_0=x and
	 * p_1=y. urlRoot and funcName are joined with no separator added.
	 */
	public static String getSqlFunc(String funcName, String[] parms) {
		ArrayList<NameValuePair> nmp = new ArrayList<NameValuePair>();
		nmp.addAll(defPostParms);
		for (int i = 0; i < parms.length; i++) {
			nmp.add(new BasicNameValuePair("p_" + String.valueOf(i), parms[i]));
		}
		
		return getResposeToString(urlRoot + funcName, nmp);
	}
	
	/**
	 * An empty body, or the literal text "null", gives null before any parsing. A body that is not
	 * a JSON array is logged together with its text and also gives null.
	 */
	private static JSONArray getJSArray(String url, ArrayList<NameValuePair> post_param) {
		JSONArray jArray = null;
		String resrc = getResposeToString(url, post_param);
		if (TextUtils.isEmpty(resrc)) return null;
		if (resrc.equals("null")) return null;

		try {
			jArray = new JSONArray(resrc);
		} catch (Exception e) {
			Log.e("devlog", resrc + " : " + e.toString());
			return null;
		}
		
		return jArray;
	}

	public static JSONArray getJSArraySQL(String strSql) {
		ArrayList<NameValuePair> nmp = new ArrayList<NameValuePair>();
		nmp.addAll(defPostParms);
		nmp.add(new BasicNameValuePair("p_" + String.valueOf(0), strSql));

		return getJSArray(urlRoot + "sql_rows.php", nmp);
	}
	
	/**
	 * Returns only the first row. An empty array makes getJSONObject(0) throw, and that becomes
	 * null.
	 */
	public static JSONObject getJSObjectSQL(String strSql) {
		JSONObject jObject = null;
		JSONArray jArray = getJSArraySQL(strSql);
		if (jArray == null) return null; 

		try {
			jObject = jArray.getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return jObject;
	}
	
	/**
	 * Doubles single quotes and backslashes, so O'Neil becomes O''Neil and a\b becomes a\\b. The
	 * two replaces do not affect each other, so their order makes no difference to the result.
	 */
	public static String addSlashes(String s) {
	// 이 함수는 sql문에 들어갈 string 변수를 escape 처리하기 위해 쓴다.
		String s1 = s.replace("'", "''");
		s1 = s1.replace("\\", "\\\\");

		return s1;
	}

	public static String addSlashes(CharSequence s) {
		return addSlashes(s.toString());
	}

	public static String addSlashes(EditText s) {
		return addSlashes(s.getText().toString());
	}

	/**
	 * Gives the value of the first key in the first row, as reported by names(). This suits
	 * one-column queries such as a count.
	 */
	public static Object getSqlResultObj(String strSql, String fld_name) {
		JSONArray jArray = getJSArraySQL(strSql);
		if (jArray == null) return null; 

		JSONObject jObject;
		try {
			jObject = jArray.getJSONObject(0);
			return jObject.get(jObject.names().getString(0));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getSqlResultString(String strSql) {
		JSONArray jArray = getJSArraySQL(strSql);
		if (jArray == null) return null; 

		JSONObject jObject;
		try {
			jObject = jArray.getJSONObject(0);
			return jObject.getString(jObject.names().getString(0));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gives 0 both when the request or parsing fails and when the result really is 0. getDouble
	 * below behaves the same way.
	 */
	public static int getSqlResultInt(String strSql) {
		JSONArray jArray = getJSArraySQL(strSql);
		if (jArray == null) return 0; 

		JSONObject jObject;
		try {
			jObject = jArray.getJSONObject(0);
			return jObject.getInt(jObject.names().getString(0));
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static double getSqlResultDouble(String strSql) {
		JSONArray jArray = getJSArraySQL(strSql);
		if (jArray == null) return 0; 

		JSONObject jObject;
		try {
			jObject = jArray.getJSONObject(0);
			return jObject.getDouble(jObject.names().getString(0));
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Sends the SQL as p_0 to the exec script and returns the reply text unparsed. The other Exec
	 * and SQL helpers below differ only in the script name.
	 */
	public static String getSqlExec(String strSql) {
		ArrayList<NameValuePair> nmp = new ArrayList<NameValuePair>();
		nmp.addAll(defPostParms);
		nmp.add(new BasicNameValuePair("p_" + String.valueOf(0), strSql));
		return getResposeToString(urlRoot + "sql_exec.php", nmp);
	}

	public static String getSqlExecTaxEmail(String strSql) {
		ArrayList<NameValuePair> nmp = new ArrayList<NameValuePair>();
		nmp.addAll(defPostParms);
		nmp.add(new BasicNameValuePair("p_" + String.valueOf(0), strSql));
		return getResposeToString(urlRoot + "tax_email_sql_exec.php", nmp);
	}

	public static JSONArray getJSArraySQLTaxEmail(String strSql) {
		ArrayList<NameValuePair> nmp = new ArrayList<NameValuePair>();
		nmp.addAll(defPostParms);
		nmp.add(new BasicNameValuePair("p_" + String.valueOf(0), strSql));
		return getJSArray(urlRoot + "tax_email_sql_select.php", nmp);
	}

	public static String getSqlExecEtax(String strSql) {
		ArrayList<NameValuePair> nmp = new ArrayList<NameValuePair>();
		nmp.addAll(defPostParms);
		nmp.add(new BasicNameValuePair("p_" + String.valueOf(0), strSql));
		return getResposeToString(urlRoot + "etax_sql_exec.php", nmp);
	}

	public static JSONArray getJSArraySQLEtax(String strSql) {
		ArrayList<NameValuePair> nmp = new ArrayList<NameValuePair>();
		nmp.addAll(defPostParms);
		nmp.add(new BasicNameValuePair("p_" + String.valueOf(0), strSql));
		return getJSArray(urlRoot + "etax_sql_select.php", nmp);
	}

	public static String getSqlExecEbill(String strSql) {
		ArrayList<NameValuePair> nmp = new ArrayList<NameValuePair>();
		nmp.addAll(defPostParms);
		nmp.add(new BasicNameValuePair("p_" + String.valueOf(0), strSql));
		return getResposeToString(urlRoot + "ebill_sql_exec.php", nmp);
	}

	public static JSONArray getJSArraySQLEbill(String strSql) {
		ArrayList<NameValuePair> nmp = new ArrayList<NameValuePair>();
		nmp.addAll(defPostParms);
		nmp.add(new BasicNameValuePair("p_" + String.valueOf(0), strSql));
		return getJSArray(urlRoot + "ebill_sql_select.php", nmp);
	}

	public static String getSqlExecMJCash(String strSql) {
		ArrayList<NameValuePair> nmp = new ArrayList<NameValuePair>();
		nmp.addAll(defPostParms);
		nmp.add(new BasicNameValuePair("p_" + String.valueOf(0), strSql));
		return getResposeToString(urlRoot + "mjcash_sql_exec.php", nmp);
	}

	public static JSONArray getJSArraySQLMjCash(String strSql) {
		ArrayList<NameValuePair> nmp = new ArrayList<NameValuePair>();
		nmp.addAll(defPostParms);
		nmp.add(new BasicNameValuePair("p_" + String.valueOf(0), strSql));
		return getJSArray(urlRoot + "mjcash_sql_select.php", nmp);
	}
}
