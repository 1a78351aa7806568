// Stand-in for androidx.appcompat.app.ActionBar: hands every call on to the framework android.app.ActionBar.
package androidx.appcompat.app;

/**
 * Unlike the abstract AppCompat ActionBar, this concrete stub offers only these forwarding calls.
 */
public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    android.app.ActionBar getFrameworkActionBar() {
        return bar;
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setTitle(int resId) {
        bar.setTitle(resId);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void show() {
        bar.show();
    }

    public void hide() {
        bar.hide();
    }
}
