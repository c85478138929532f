/*
 * Loads per-item permission flags for one user and answers whether an item allows view, input,
 * edit or delete. loadingAuthz must run before GetValue, because GetValue reads the group code
 * that loadingAuthz stores. For group codes 1 and 2, both methods return true at once and no query
 * runs. For any other group, the user's rows are joined from employees through the group and item
 * tables, limited to items flagged for Android, and cached in a map keyed by item code that
 * GetValue reads through getOptions.
 */
package co.briberix.pockets.biz;

import co.briberix.pub.util.WebUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Authority {
	/**
	 * Set only for groups other than 1 and 2; it stays empty for those groups.
	 */
	private String mUcode = "";
	private String mGcode;

	public final static int AUTH_VIEW_OR_USE = 0;
	public final static int AUTH_INPUT       = 1;
	public final static int AUTH_EDIT        = 2;
	public final static int  AUTH_DEL         = 3;
	/**
	 * Holds one row's flags, each true only when its column came back as 1.
	 */
	class AuthoritySetting {
		public Boolean AllowView;
		public Boolean AllowInput;
		public Boolean AllowEdit;
		public Boolean AllowDel;
		public int AuthGroupCode;
	}

	/**
	 * Maps item code to flags. Nothing clears it between loads, so a second call adds or replaces
	 * entries.
	 */
	private HashMap<String, AuthoritySetting> opts = new HashMap<String, AuthoritySetting>();
	private AuthoritySetting item;

	/** 권한조회
	 * @param _ucode - 사용자코드
	 * @param groupCode - 권한그룹코드
	 * @return 조회 성공여부
	 */
	public boolean loadingAuthz(String _ucode, int groupCode) {
		// The int is compared as a string, so groupCode 1 becomes "1" and skips the query.
		mGcode = String.valueOf(groupCode);
		if (mGcode.equals("1") || mGcode.equals("2")) 	// 권한그룹코드가 1 또는 2이면 모든 권한을 준다.
			return true;
		else
			mUcode = _ucode;

		long ucode;
		try {
			// A non-numeric user code such as "abc" fails here and returns false before any query
			// runs. Parsing also keeps the WHERE value numeric.
			ucode = Long.parseLong(mUcode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}

		StringBuilder strbQry = new StringBuilder();
		strbQry.append("SELECT auth_item_code");
		strbQry.append("    , view_auth_allow");
		strbQry.append("    , input_auth_allow");
		strbQry.append("    , edit_auth_allow");
		strbQry.append("    , del_auth_allow ");
		strbQry.append("    , a.auth_group_code ");
		strbQry.append("FROM employees a ");
		strbQry.append("INNER JOIN authority_user_group b ");
		strbQry.append("ON a.auth_group_code = b.code ");
		strbQry.append("INNER JOIN authority_set c ");
		strbQry.append("on b.code = c.auth_group_code ");
		strbQry.append("INNER JOIN authority_item d ");
		strbQry.append("on c.auth_item_code = d.code ");
		strbQry.append("WHERE a.code = " + ucode);
		strbQry.append("  AND d.use_android = 1");

		JSONArray jarrAuthz = WebUtil.getJSArraySQL(strbQry.toString());
		// A null array is not treated as an error: the method still returns true with no entries
		// added, so every later GetValue for that user returns false.
		if (jarrAuthz != null) {
			for (int i = 0; i < jarrAuthz.length(); i++) {
				item = new AuthoritySetting();
				JSONObject jobRow = null;
				try {
					jobRow = jarrAuthz.getJSONObject(i);
					// Any value other than 1, including 0 or 2, counts as not allowed.
					item.AllowView  = jobRow.getInt("view_auth_allow")  == 1;
					item.AllowInput = jobRow.getInt("input_auth_allow") == 1;
					item.AllowEdit  = jobRow.getInt("edit_auth_allow")  == 1;
					item.AllowDel   = jobRow.getInt("del_auth_allow")   == 1;
					// A later row with the same item code replaces the earlier one.
					opts.put(jobRow.getString("auth_item_code"), item);
				} catch (JSONException e) {
					e.printStackTrace();
					// A bad row stops the loop with false, and entries put before it stay in opts.
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * An authType outside the four constants matches no case and returns false.
	 */
	public boolean GetValue(String key, int authType) {
		boolean rtn = false;
		if (mGcode.equals("1") || mGcode.equals("2")) return true; 	// 권한그룹코드가 1 또는 2이면 모든 권한을 준다.

		switch (authType) {
			case AUTH_VIEW_OR_USE:
				rtn = getOptions(opts, key, authType, false);
				break;
			case AUTH_INPUT:
				rtn = getOptions(opts, key, authType, false);
				break;
			case AUTH_EDIT:
				rtn = getOptions(opts, key, authType, false);
				break;
			case AUTH_DEL:
				rtn = getOptions(opts, key, authType, false);
				break;
		}

		return rtn;
	}

	private boolean getOptions(HashMap<String, AuthoritySetting> opts, String key, int authType, boolean rtn) {
		// A key missing from opts means no permission. The shared item field is reused here, so it
		// keeps the last setting looked up.
		if (opts.containsKey(key)) {
			item = opts.get(key);
			switch (authType) {
				case AUTH_VIEW_OR_USE:
					rtn = item.AllowView;
					break;
				case AUTH_INPUT:
					rtn = item.AllowInput;
					break;
				case AUTH_EDIT:
					rtn = item.AllowEdit;
					break;
				case AUTH_DEL:
					rtn = item.AllowDel;
					break;
			}
		} else rtn = false;
		return rtn;
	}
}
