/*
 * Helpers for the app's screens: building progress and message dialogs, checking that input fields
 * are filled, parsing typed numbers with optional rounding, and reading or setting spinner items
 * whose text has the form "[code] name". The parsing, empty-check and spinner helpers report bad
 * input through msgBox, so the caller only checks the returned value. Each method is static and
 * keeps no state between calls.
 */
package co.briberix.pub.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.pockets.MyApp;
import co.briberix.pockets.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

public class ViewUtil {
	public static ProgressDialog getProgDialog(Context context) {
		return getProgDialog(context, R.string.diag_title_query, 0);
	}
	
	public static ProgressDialog getProgDialog(Context context, int title_id) {
		return getProgDialog(context, R.string.diag_title_query, title_id);
	}

	/**
	 * message_id becomes the dialog title, and the fixed waiting string becomes the message. The
	 * dialog cannot be cancelled, so the caller must dismiss it. A third argument of 0, as passed
	 * by the one-argument overload, leaves the default progress style.
	 */
	public static ProgressDialog getProgDialog(Context context, int message_id, int title_id) {
		ProgressDialog diag = new ProgressDialog(context);
		diag.setTitle(context.getString(message_id));
		diag.setMessage(context.getString(R.string.waiting));
		diag.setCancelable(false);
		if (title_id > 0) diag.setProgressStyle(title_id);
		return diag;
	}

	/**
	 * Shows a dialog with one button that only closes it; nothing is told back to the caller.
	 */
	public static void msgBox(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("확인", null).show();
	}
	
	/**
	 * TextUtils.isEmpty counts null and "" as empty, but " " is not empty. Returns true after
	 * showing the warning, so callers can stop with a simple if.
	 */
	public static boolean isEditEmpty(String title, CharSequence chars, Context context) {
		if (TextUtils.isEmpty(chars)) {
			msgBox(context, "[" + title + "]이(가) 입력되지 않았습니다.");
			return true;
		} else
			return false;
	}

	public static boolean isEditEmpty(String title, EditText edit, Context context) {
		return isEditEmpty(title, edit.getText(), context);
	}

	/**
	 * Empty text gives 0 with no dialog, and a parse failure is only logged, so 0 can mean blank,
	 * bad or a real zero. NumberFormat.parse reads from the start and stops at the first character
	 * it cannot use, so "12abc" gives 12.
	 */
	public static double parseDouble(TextView edit, int valid_decimal)	{
		double dbl;
		if (edit.getText().length() == 0)
			return 0;
		
		String str = edit.getText().toString().replace(",", "");
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(valid_decimal);
		try {
			Number number = formatter.parse(str);
			dbl = number.doubleValue();
		} catch (ParseException e) {
			Log.e("devlog", e.toString());
			return 0;
		}
		// Rounds half up through the double's decimal string: "1,234.565" with valid_decimal 2
		// becomes 1234.565 and then 1234.57. A value of 0 or less keeps the parsed double as it
		// is.
		if (valid_decimal > 0) {
			BigDecimal bd = BigDecimal.valueOf(dbl);
			dbl = bd.setScale(valid_decimal, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return dbl;
	}
	
	/**
	 * Unlike the TextView overload without a context, a parse failure also shows a dialog naming
	 * the field by title. An empty string fails to parse, so it shows that dialog and returns 0.
	 */
	public static double parseDouble(String str, Context context, String title, int valid_decimal) {
		double dbl;
		str = str.replace(",", "");
		NumberFormat formatter = NumberFormat.getInstance();
		try {
			Number number = formatter.parse(str);
			dbl = number.doubleValue();
		} catch (ParseException e) {
			Log.e("devlog", e.toString());
			ViewUtil.msgBox(context, "[" + title + "] 형식이 잘못되었습니다.");
			return 0;
		}

		if (valid_decimal > 0) {
			BigDecimal bd = BigDecimal.valueOf(dbl);
			dbl = bd.setScale(valid_decimal, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return dbl;
	}
	
	public static double parseDouble(TextView edit, Context context, String title, int valid_decimal) {
		String str;
		// Blank text returns 0 here, before the string overload runs, so a blank field does not
		// show the format warning.
		if (edit.getText().length() == 0)
			return 0;
		str = edit.getText().toString();
		return parseDouble(str, context, title, valid_decimal);
	}

	public static double parseDouble(CharSequence chars, Context context, String title, int valid_decimal) {
		String str = chars.toString();
		return parseDouble(str, context, title, valid_decimal);
	}

	/**
	 * "[A01] Name" gives "A01". The search for ']' starts at index 2, so the code needs at least
	 * one character; "[]" gives null. Text that does not start with '[' also gives null.
	 */
	public static String getCodeInText(String text) {
		if (text == null) return null;
		if (!text.startsWith("[")) return null;
		int idx = text.indexOf("]", 2);
		if (idx == -1) return null;
		return text.substring(1, idx);
	}
	
	public static String getNameInText(String text) {
		if (text == null) return null;
		if (!text.startsWith("[")) return text;
		int idx = text.indexOf("]", 2);
		if (idx == -1) return text;
		// Skips the ']' and one more character, which is taken to be the separator: "[A01] Name"
		// gives "Name". Math.min keeps "[A01]" from going out of range, so it gives "".
		return text.substring(Math.min(idx + 2, text.length()));
	}
	
	/**
	 * ss must follow the spinner's item order. With no selection the position is -1 and indexing
	 * throws.
	 */
	public static String getSpinValStr(String[] ss, Spinner spin) {
		return ss[spin.getSelectedItemPosition()];
	}
	
	public static int getSpinValInt(String[] ss, Spinner spin) {
		// Integer.valueOf throws NumberFormatException if the entry is not a whole number.
		return Integer.valueOf(ss[spin.getSelectedItemPosition()]);
	}
	
	public static String getSpinTextCode(MyApp app, Spinner spin) {
		return ViewUtil.getCodeInText(spin.getSelectedItem().toString());
	}
	
	public static String getSpinTextName(Spinner spin) {
		return getNameInText(spin.getSelectedItem().toString());
	}

	/**
	 * Selects the first item whose bracketed code equals code and returns true. A null code, or
	 * items without a code, never match, and false leaves the selection unchanged.
	 */
	public static boolean setSpinSelectByCode(Spinner spin, String code) {
		for (int i = 0; i < spin.getCount(); i++) {
			String itemCode = getCodeInText(spin.getItemAtPosition(i).toString());
			if (itemCode != null && itemCode.equals(code)) {
				spin.setSelection(i);
				return true;
			}
		}
		return false;
	}
	
	public static void setEnabled(EditText edit, boolean enabled) {
		setEnabled(edit, enabled, true);
	}
	public static void setEnabled(EditText edit, boolean enabled, boolean resetColor) {
		edit.setEnabled(enabled);
		edit.setFocusable(enabled);
		// Only enabling sets focusableInTouchMode and, if resetColor is true, black text.
		// Disabling leaves the text colour as it was.
		if (enabled) {
			edit.setFocusableInTouchMode(true);
			if (resetColor)
				edit.setTextColor(Color.BLACK);
		}
	}
}
