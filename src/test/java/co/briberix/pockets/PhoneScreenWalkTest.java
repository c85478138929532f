package co.briberix.pockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screens on a phone of 360 by 740 dp, walked by touch from the sign-in: each main-menu entry, each sub-menu
 * button, the first row of the customer and product lists and the product sort dialog. Every control the code looks
 * up that shows must have a size, lie on the screen (or in its scrolling part) and take the touch at its middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScreenWalkTest {

    @Test
    public void everyScreenWithinThreeTouchesOfTheSignInShowsItsControls() {
        Activity login = Session.start(new Intent().setClassName("co.briberix.pockets", Login1Act.class.getName()));
        check(login);
        login = Session.start(Session.next(typeAndTouchOk(login, Session.CORP_ID, Session.CORP_PWD)));
        check(login);
        MainAct main = (MainAct) Session.start(Session.next(typeAndTouchOk(login, Session.EMP_ID, Session.EMP_PWD)));
        check(main);
        List<String> seen = new ArrayList<>();
        AdapterView<?> grid = main.findViewById(R.id.grid_main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            touch(main, grid.getChildAt(i));
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next == null || next.getComponent() == null) continue; // the card menu asks for its licence, the homepage leaves the app
            Activity menu = walkInto(Session.start(next), seen);
            for (int b = 1; b <= 9; b++) {
                View button = menu.findViewById(menu.getResources().getIdentifier("btn_query" + b, "id", menu.getPackageName()));
                if (button == null || !button.isShown()) continue;
                touch(menu, button);
                walkInto(Session.start(shadowOf(menu).getNextStartedActivity()), seen);
            }
        }
        assertTrue(seen.toString(), seen.size() > 30);
    }

    /** Checks the screen; in the product and customer lists also the sort dialog and the first row's screen. */
    static Activity walkInto(Activity screen, List<String> seen) {
        check(screen);
        seen.add(screen.getClass().getSimpleName());
        if (screen instanceof ProdListAct) {
            touch(screen, screen.findViewById(R.id.btn_sort));
            AlertDialog sort = Ui.dialog();
            View dialog = sort.getWindow().getDecorView();
            check("ProdListAct sort", dialog, dialog, false);
            sort.dismiss();
        }
        if (screen instanceof CustListAct || screen instanceof ProdListAct) {
            AdapterView<?> list = screen.findViewById(R.id.list_main);
            Ui.waitFor(() -> list.getChildCount() > 0);
            touch(screen, list.getChildAt(0));
            check(Session.start(shadowOf(screen).getNextStartedActivity()));
        }
        return screen;
    }

    static Activity typeAndTouchOk(Activity login, String id, String pwd) {
        ((EditText) login.findViewById(R.id.user_id)).setText(id);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(pwd);
        touch(login, login.findViewById(R.id.btn_ok));
        return login;
    }

    /** A finger down and up at the middle of the view, as the screen receives it. */
    static void touch(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        assertTrue(root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void check(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        check(a.getClass().getSimpleName(), root, root, false);
    }

    /** Walks the shown views; the app's own controls that hold a word, a picture or a touch are checked. */
    static void check(String screen, View v, View root, boolean scrolls) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            boolean inner = scrolls || v instanceof ScrollView || v instanceof AbsListView;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(screen, ((ViewGroup) v).getChildAt(i), root, inner);
            return;
        }
        boolean own = v.getId() != View.NO_ID && v.getResources().getResourcePackageName(v.getId()).equals(root.getContext().getPackageName());
        boolean touchable = v.isClickable() || v instanceof EditText;
        if (!own || !(touchable || v instanceof AdapterView || (v instanceof TextView && ((TextView) v).length() > 0))) return;
        String name = screen + " " + v.getResources().getResourceEntryName(v.getId());
        assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
        if (v instanceof Button) assertTrue(name + " has no word", ((Button) v).length() > 0 || v.getBackground() != null);
        if (scrolls) return;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        if (touchable) assertEquals(name + " does not take the touch at its middle", v, touched(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, v));
    }

    /** The view a touch at (x, y) goes to first: the topmost child that holds the point, as ViewGroup hands it on. */
    static View touched(View v, int x, int y, View wanted) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v == wanted) return v;
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View hit = touched(((ViewGroup) v).getChildAt(i), x, y, wanted);
                if (hit != null) return hit;
            }
        return v.isClickable() ? v : null;
    }
}
