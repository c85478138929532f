/*
 * Drives the app's first screens under Robolectric. The first test grants the four permissions,
 * hands Intro1Act a granted answer to its request and follows it to the licence-check error
 * dialog, whose OK button must finish the activity. The second starts Intro2Act directly and
 * checks that its OK button and its skip box both lead to Login1Act, and that only the skip box
 * stores IntroSkip as true.
 */
package co.briberix.pockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: MyApp and the launcher Intro1Act, the permissions granted as a user would. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO };

    @Test
    public void startEndsOnTheLicenceRefusal() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intro1Act intro = Robolectric.buildActivity(Intro1Act.class).setup().get();
        System.out.print(Ui.screen(intro));
        int granted = PackageManager.PERMISSION_GRANTED;
        // Robolectric shows no permission prompt, so the answer is delivered by hand: request code
        // 1 and one granted entry for each of the four permissions, in the same order as
        // PERMISSIONS.
        intro.onRequestPermissionsResult(1, PERMISSIONS, new int[] { granted, granted, granted, granted });
        Ui.waitFor(() -> Ui.dialogText() != null);
        System.out.print(Ui.screen(intro));
        assertTrue(Ui.dialogText(), Ui.dialogText().startsWith("정품인증 확인중 오류발생!"));
        Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test ends only once the positive button has made the activity finish.
        Ui.waitFor(intro::isFinishing);
    }

    /** Behind a passed check Intro1Act opens the intro page; "다시보지않기" goes on to Login1Act and skips it next time. */
    @Test
    public void introPageGoesOnToTheCompanyLoginAndCanBeSkipped() {
        Intro2Act intro = Robolectric.buildActivity(Intro2Act.class).setup().get();
        intro.findViewById(R.id.btn_ok).performClick();
        assertEquals(Login1Act.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // A plain OK leaves IntroSkip unset, so the default false comes back.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("IntroSkip", false));
        // A fresh Intro2Act is needed because the first one has already moved on to Login1Act.
        intro = Robolectric.buildActivity(Intro2Act.class).setup().get();
        // The skip box alone, with no OK press, both starts Login1Act and stores IntroSkip as
        // true.
        intro.findViewById(R.id.chk_skip).performClick();
        assertEquals(Login1Act.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("IntroSkip", false));
    }
}
