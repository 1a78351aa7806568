/*
 * Boots the backend replacement, then follows the app's screens as the system would start them,
 * printing each one's visible texts. next polls for the activity the current one started, idling
 * the main looper, and then builds it. print settles first, then walks the action bar and the
 * content views. With a user property set, it drives login through the slider and fields, and
 * passes a code-check screen, if one appears, before the home screen prints.
 */
package com.pelvolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvolix.mobo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.Backend;

/**
 * The start (README): the backend replacement, the launcher activity, the login screen printed; with
 * -Duser=... -Dpassword=... it logs in as a user does and prints that role's home screen.
 * Run: mvn -B -q test -Dtest=StartApp [-Duser=13900000001 -Dpassword=hd886655]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // Uses the class that the launch intent names, so the test follows whichever activity the
        // manifest declares as launcher.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        TestSupport.settle(2500); // the splash image download runs meanwhile (real time)
        // Advances the main looper's clock 3 s so that delayed posts, such as the splash hand-off,
        // run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Activity login = next(splash);
        print(login);

        String user = System.getProperty("user", ""), password = System.getProperty("password", "");
        if (user.isEmpty()) return;
        ((android.widget.CheckBox) login.findViewById(R.id.agree_ckb)).setChecked(true);
        SeekBar slider = login.findViewById(R.id.seekBar_Login);
        // The listener is called by hand around setProgress, because setting progress alone does
        // not produce the touch start and stop callbacks.
        SeekBar.OnSeekBarChangeListener l = shadowOf(slider).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(slider);
        slider.setProgress(100);
        l.onStopTrackingTouch(slider);
        View button = login.findViewById(R.id.load_login);
        TestSupport.waitFor(() -> button.getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.editname_login)).setText(user);
        ((EditText) login.findViewById(R.id.editpass_login)).setText(password);
        button.performClick();
        Activity shown = next(login);
        // On a code-check screen, the code the backend stored in sentCodes for this user is typed
        // in and confirmed. Login is then clicked again, and the screen that second click opens is
        // the one printed.
        if (shown.getClass().getSimpleName().equals("CodeCheckActivity")) { // first login on this phone
            print(shown);
            shown.findViewById(R.id.send_codecheck).performClick();
            TestSupport.waitFor(() -> Backend.sentCodes.containsKey(user));
            String code = Backend.sentCodes.get(user);
            System.out.println("(code \"sent\" to " + user + ": " + code + ")");
            ((EditText) shown.findViewById(R.id.code_codecheck)).setText(code);
            shown.findViewById(R.id.confirm_codecheck).performClick();
            TestSupport.settle(100);
            button.performClick();
            shown = next(login);
        }
        print(shown);
    }

    /** The activity the given one started (waiting for background replies), built as the system would. */
    private static Activity next(Activity from) throws Exception {
        // The one-element array lets the lambda hand back the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] started = new Intent[1];
        try {
            TestSupport.waitFor(() -> {
                // Runs on every poll, so a dialog that appears while waiting is accepted and the
                // flow goes on.
                clickWeakPasswordPrompt();
                return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
            });
        } catch (AssertionError e) {
            CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
            // A timeout is rethrown with the latest toast's text, if any, so the failure shows
            // what the screen reported.
            throw new AssertionError("no next screen" + (toast == null ? "" : ": " + toast));
        }
        Class<? extends Activity> c = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, started[0]).setup().get();
    }

    private static void clickWeakPasswordPrompt() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog is clicked; a dismissed one can still be the latest dialog and
        // must not be clicked again.
        if (d != null && d.isShowing()) d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void print(Activity a) {
        TestSupport.settle(300);
        System.out.println("==== " + a.getClass().getSimpleName() + " ====");
        View content = a.findViewById(android.R.id.content);
        // The decor view is walked with the content view skipped, so only the views outside it,
        // such as the action bar, print with this prefix.
        walk(a.getWindow().getDecorView(), content, "[bar] "); // the action bar: title or custom title
        walk(content, null, "");
    }

    private static void walk(View v, View skip, String prefix) {
        if (v == skip || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            // An empty field prints its hint in parentheses, or "(null)" when it has no hint.
            System.out.println(prefix + "[field] " + (e.getText().length() > 0 ? e.getText() : "(" + e.getHint() + ")"));
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // CompoundButton is tested first because it extends Button; otherwise check boxes
            // would print as buttons.
            String kind = v instanceof android.widget.CompoundButton ? "[check] "
                    : v instanceof android.widget.Button ? "[button] " : "";
            System.out.println(prefix + kind + ((TextView) v).getText());
        }
        // Adapter views are walked through their adapter, building every item with getView, so
        // rows that are not laid out still print.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> av = (AdapterView<?>) v;
            for (int i = 0; i < av.getAdapter().getCount(); i++) {
                walk(av.getAdapter().getView(i, null, (ViewGroup) v), skip, prefix);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), skip, prefix);
        }
    }
}
