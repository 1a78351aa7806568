// Stand-in for androidx.appcompat.app.AppCompatActivity: a framework Activity with the support accessors the app calls.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {

    private ActionBar supportActionBar;
    private FragmentManager supportFragmentManager;

    /** Wraps the framework action bar of the window's theme; null when the theme has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.getFrameworkActionBar() != bar) {
            supportActionBar = new ActionBar(bar);
        }
        return supportActionBar;
    }

    /** Hands on to the framework fragment manager. */
    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
