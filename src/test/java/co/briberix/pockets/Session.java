package co.briberix.pockets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;

/** Logs in as a user does, through the app's own screens: the seeded company, then the seeded employee. */
public final class Session {
    public static final String CORP_ID = "testcorp", CORP_PWD = "corp1234", EMP_ID = "ADMIN", EMP_PWD = "1234";

    private Session() { }

    /** Login1Act, then Login2Act with its base data load; answers the main menu it opens. */
    public static MainAct login() {
        Activity login2 = start(next(loginAs(Login1Act.class, null, CORP_ID, CORP_PWD)));
        return (MainAct) start(next(loginAs(login2, EMP_ID, EMP_PWD)));
    }

    public static Activity loginAs(Class<? extends Activity> screen, Intent intent, String id, String pwd) {
        return loginAs(start(intent != null ? intent : new Intent().setClassName("co.briberix.pockets", screen.getName())), id, pwd);
    }

    /** Types the id and password and presses OK. */
    public static Activity loginAs(Activity login, String id, String pwd) {
        ((EditText) login.findViewById(R.id.user_id)).setText(id);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(pwd);
        login.findViewById(R.id.btn_ok).performClick();
        return login;
    }

    /** Waits for the screen to start its next one, and answers that intent. */
    public static Intent next(Activity from) {
        Ui.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null || Ui.dialogText() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) throw new AssertionError(Ui.screen(from));
        return i;
    }

    /** Opens the screen an intent names, as Android would for the app. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
