/*
 * Robolectric tests, run with the zh qualifier so the Chinese resources load, that drive the
 * start, login, account, settings and heartbeat screens end to end against Backend. Each test
 * reaches its screen by acting on real activities: next() waits for the intent an activity
 * started, checks its class and builds that activity from it, so the helpers chain screen to
 * screen. The login helpers write CHECKPHONE into the "User" preferences before the tap, while the
 * first-login test leaves it out and goes through the check-code screen. Tests that change stored
 * data (account, password) reset Backend in a finally block, and the heartbeat helper resets it
 * before logging in. The heartbeat tests start HeartBeatService from the intent LoginActivity
 * issued and close its socket by reflection when done.
 */
package com.pelvolix.mobo2;

import static com.pelvolix.TestSupport.AGENT;
import static com.pelvolix.TestSupport.CUSTOMER;
import static com.pelvolix.TestSupport.CUSTOMER_0199;
import static com.pelvolix.TestSupport.FINISHED;
import static com.pelvolix.TestSupport.SALES;
import static com.pelvolix.TestSupport.SERVICE;
import static com.pelvolix.TestSupport.password;
import static com.pelvolix.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.pelvolix.TestSupport;
import com.pelvolix.mclass.Account;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
import com.pelvolix.mobo.agent.ServerAgentActivity;
import com.pelvolix.mobo.sale.SaleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import backend.Backend;

/** J01-J11, J54-J56: start, log in, account and settings jobs, the heartbeat and its alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class StartJobsTest {

    /**
     * The tests seed CHECKPHONE into this file and read LANGUAGE and AUTOCHECK back from it, so
     * its name and mode must match the ones the app's screens use.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    /** LoginActivity as the launcher hands on to it (a Chinese phone). */
    private static LoginActivity loginScreen() {
        // TestSupport.launch starts the splash screen, and next() waits for its LoginActivity
        // intent (which carries CURRENTUSER, as j01 checks) and builds the login screen from it.
        return next(TestSupport.launch(), LoginActivity.class);
    }

    /** Ticks agree, types the fields and taps the login button. */
    private static void type(LoginActivity a, String user, String pass) {
        ((CheckBox) a.findViewById(R.id.agree_ckb)).setChecked(true);
        ((EditText) a.findViewById(R.id.editname_login)).setText(user);
        ((EditText) a.findViewById(R.id.editpass_login)).setText(pass);
        // The agree box is ticked first because an unticked box stops the login with the
        // agree_warning dialog instead, as loginAndAccountChangeRefuseBadInput shows.
        a.findViewById(R.id.load_login).performClick();
    }

    /** Logs in on a phone already checked (prefs CHECKPHONE, as CodeCheckActivity leaves it). */
    private static LoginActivity logIn(String user, String pass) {
        // The screen is built before CHECKPHONE is written, and the value is in place before the
        // tap in type(), so the login handler finds the phone already checked.
        LoginActivity a = loginScreen();
        prefs().edit().putString("CHECKPHONE", user).commit();
        type(a, user, pass);
        return a;
    }

    /** Waits for the screen the activity starts, checks its class and builds it with that intent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // One-element array so the lambda can store the intent it polls for;
        // getNextStartedActivity also removes it from the queue, so each started screen is taken
        // once.
        Intent[] i = new Intent[1];
        // Polled because the screen is often started only after a server reply arrives on another
        // thread.
        waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), i[0].getComponent().getClassName());
        // Built with the very intent that was started so its extras (CURRENTUSER, COMPANY, MODE,
        // ACCOUNT) reach the new screen; setup() runs it through create, start and resume.
        return Robolectric.buildActivity(screen, i[0]).setup().get();
    }

    /** SettingsActivity from the menu of the home that the account's login opens. */
    private static SettingsActivity settings(String account, Class<? extends Activity> home) {
        Activity h = TestSupport.home(home, account);
        // FinishederActivity's menu names the entry action_me, while the other homes use
        // action_settings.
        shadowOf(h).clickMenuItem(home == FinishederActivity.class ? R.id.action_me : R.id.action_settings);
        return next(h, SettingsActivity.class);
    }

    /** ChangeAccountActivity as a customer reaches it: settings, account, change account. */
    private static ChangeAccountActivity changeAccount(String account) {
        // A customer's home is UserFunctionActivity, so that is the screen whose settings menu is
        // used.
        SettingsActivity s = settings(account, UserFunctionActivity.class);
        s.findViewById(R.id.accountlayout_settings).performClick();
        AccountActivity acc = next(s, AccountActivity.class);
        acc.findViewById(R.id.changesecret_account).performClick();
        return next(acc, ChangeAccountActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertToast(Activity a, int string) {
        // Toasts follow replies from Backend, so the latest toast is awaited before it is
        // compared.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(string), ShadowToast.getTextOfLatestToast());
        // Resetting lets a second call in the same test wait for a new toast instead of matching
        // the old one; j03 asserts codecheck_sent and then codecheck_code_wrong this way.
        ShadowToast.reset();
    }

    /** Title or message of the latest alert dialog; "" while none is shown yet (the reply is still on its way). */
    private static String dialog(boolean title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returning "" instead of null lets callers poll with equals() until the dialog they
        // expect appears.
        return d == null ? "" : String.valueOf(title ? shadowOf(d).getTitle() : shadowOf(d).getMessage());
    }

    private static void idle3s() {
        // Runs what the main looper has queued for the next 3000 ms of its clock; j55 needs this
        // after building SplashActivity before the login screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    @Test // J01, J56
    public void j01_splashShowsItsImageAndHandsOnToLogin() throws Exception {
        SplashActivity s = TestSupport.launch();
        // Read at once without waiting, so the splash starts the login screen while it is being
        // set up.
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        CURRENTUSER u = (CURRENTUSER) i.getSerializableExtra("CURRENTUSER");
        // The user object carries the server URL built from TestSupport.HOST, port 9002 and the id
        // query parameter.
        assertEquals("http://" + TestSupport.HOST + ":9002/?id=99999&", u.getUrlString());
        assertTrue(s.isFinishing());
        // An uncaught exception on a plain thread reaches the app's default handler, which must
        // leave a log under files/crash whose text contains the message.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("J56 crash");
        });
        crash.start();
        crash.join();
        File[] logs = new File(s.getFilesDir(), "crash").listFiles();
        // logs[0] assumes the crash directory holds at least one file after the thread has been
        // joined.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("J56 crash"));
    }

    @Test // J02, CodeCheckActivity MODE "01"
    public void j02_firstLoginChecksThePhoneThenLandsOnHome() {
        LoginActivity a = loginScreen();
        SeekBar bar = a.findViewById(R.id.seekBar_Login);
        // Moving the bar to 100 and releasing it is the slide check; the login button becomes
        // visible only once it passes.
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        View button = a.findViewById(R.id.load_login);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.verifiedsuccess), text(a, R.id.checkText_Login));
        // Clearing any earlier code makes the waitFor below see only the code sent by this tap.
        Backend.sentCodes.remove(CUSTOMER);
        type(a, CUSTOMER, password(CUSTOMER));
        CodeCheckActivity check = next(a, CodeCheckActivity.class);
        // MODE "01" is the first-login phone check, as opposed to "02" for a forgotten password in
        // j03.
        assertEquals("01", check.getIntent().getStringExtra("MODE"));
        check.findViewById(R.id.send_codecheck).performClick();
        waitFor(() -> Backend.sentCodes.containsKey(CUSTOMER));
        ((EditText) check.findViewById(R.id.code_codecheck)).setText(Backend.sentCodes.get(CUSTOMER));
        check.findViewById(R.id.confirm_codecheck).performClick();
        // A right code finishes the check screen, and the second tap on the login button then
        // opens the home.
        assertTrue(check.isFinishing());
        button.performClick();
        UserFunctionActivity home = next(a, UserFunctionActivity.class);
        // The customer account belongs to company C001, which the home receives as its COMPANY
        // extra.
        assertEquals("C001", ((Company) home.getIntent().getSerializableExtra("COMPANY")).companyID);
        assertEquals(CUSTOMER, ((CURRENTUSER) home.getIntent().getSerializableExtra("CURRENTUSER")).getUserName());
    }

    @Test // J02: each pass string routes to its own home, and each home opens
    public void j02_eachRoleLandsOnItsHome() {
        // Each logIn builds a fresh LoginActivity through the splash, so the five logins do not
        // share a screen; next() fails if a role lands on another home.
        next(logIn(CUSTOMER, password(CUSTOMER)), UserFunctionActivity.class);
        next(logIn(SALES, password(SALES)), SaleActivity.class);
        next(logIn(FINISHED, password(FINISHED)), FinishederActivity.class);
        next(logIn(SERVICE, password(SERVICE)), ServersActivity.class);
        next(logIn(AGENT, password(AGENT)), ServerAgentActivity.class);
    }

    @Test // J02, J09: refused without agreement, with a wrong password, with an empty field
    public void loginAndAccountChangeRefuseBadInput() {
        LoginActivity a = loginScreen();
        prefs().edit().putString("CHECKPHONE", SALES).commit();
        ((EditText) a.findViewById(R.id.editname_login)).setText(SALES);
        // Only the name is filled and the agree box is still unticked, so the click is refused
        // with a dialog.
        a.findViewById(R.id.load_login).performClick();
        assertEquals(a.getString(R.string.agree_warning),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // type() ticks the agree box, so this time only the wrong password is refused, by toast,
        // and no screen is started.
        type(a, SALES, "wrong");
        assertToast(a, R.string.wrong_user_name_or_password);
        assertNull(shadowOf(a).getNextStartedActivity());

        ChangeAccountActivity c = changeAccount(CUSTOMER_0199);
        ((EditText) c.findViewById(R.id.newaccount_edit_changeaccount)).setText("13900000077");
        c.findViewById(R.id.changeaccountbt).performClick();
        assertToast(c, R.string.please_enter_complete);
    }

    @Test // J03: forgotten password, CodeCheckActivity MODE "02"
    public void j03_forgottenPasswordIsFetchedByCheckCode() {
        LoginActivity a = loginScreen();
        ((EditText) a.findViewById(R.id.editname_login)).setText(FINISHED);
        // The forget button opens the check-code screen in mode "02" for the name typed in the
        // field.
        a.findViewById(R.id.forget_Login).performClick();
        CodeCheckActivity check = next(a, CodeCheckActivity.class);
        assertEquals("02", check.getIntent().getStringExtra("MODE"));
        Backend.sentCodes.remove(FINISHED);
        check.findViewById(R.id.send_codecheck).performClick();
        // Waiting for this toast makes sure the code is in Backend.sentCodes before it is read
        // below.
        assertToast(check, R.string.codecheck_sent); // the reply is back, not only the code sent
        EditText code = check.findViewById(R.id.code_codecheck);
        // A code the server did not send is expected to be refused with codecheck_code_wrong.
        code.setText("99999");
        check.findViewById(R.id.confirm_codecheck).performClick();
        assertToast(check, R.string.codecheck_code_wrong);
        code.setText(Backend.sentCodes.get(FINISHED));
        check.findViewById(R.id.confirm_codecheck).performClick();
        ForgetSecretActivity f = next(check, ForgetSecretActivity.class);
        // After a right code, ForgetSecretActivity receives the account with its stored password.
        Account account = (Account) f.getIntent().getSerializableExtra("ACCOUNT");
        assertEquals(FINISHED, account.getUserName());
        assertEquals(password(FINISHED), account.getPassWord());
    }

    /** Taps the n-th link of the agreement line on the login screen. */
    private static void tapLink(LoginActivity a, int n) {
        // Span 0 of the agreement line opens the user agreement and span 1 the privacy policy, the
        // order the two tests below rely on.
        TextView t = a.findViewById(R.id.tv_agree);
        ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[n].onClick(t);
    }

    @Test // J04
    public void j04_userAgreementOpensFromTheLoginScreen() {
        LoginActivity a = loginScreen();
        tapLink(a, 0);
        UserAgreementActivity ua = next(a, UserAgreementActivity.class);
        assertEquals(ua.getString(R.string.user_agreement), ua.getActionBar().getTitle().toString());
        // PdfRenderer has no JVM implementation under Robolectric: the view shows its one-line message then
        assertEquals(1, ((PDFView) ua.findViewById(R.id.user_agreement_pdf_view)).getChildCount());
    }

    @Test // J05
    public void j05_privacyPolicyOpensFromTheLoginScreen() {
        LoginActivity a = loginScreen();
        tapLink(a, 1);
        PrivacyActivity p = next(a, PrivacyActivity.class);
        // The first child of the content view is the layout root, and its first child is the
        // TextView holding privacy_text.
        View content = ((android.view.ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(p.getString(R.string.privacy_text), ((TextView) ((android.view.ViewGroup) content).getChildAt(0)).getText().toString());
    }

    @Test // J06
    public void j06_languageSwitchIsStored() {
        SettingsActivity s = settings(CUSTOMER, UserFunctionActivity.class);
        s.findViewById(R.id.language_layout_settings).performClick();
        LanguageActivity l = next(s, LanguageActivity.class);
        // Choosing the second entry and confirming stores "en" under LANGUAGE and shows that
        // entry's tick.
        l.findViewById(R.id.select2_layout_language).performClick();
        shadowOf(l).clickMenuItem(R.id.confirm_language);
        assertEquals("en", prefs().getString("LANGUAGE", ""));
        assertEquals(View.VISIBLE, l.findViewById(R.id.select2_image_language).getVisibility());
        assertToast(l, R.string.language_modify);
    }

    @Test // J07
    public void j07_updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // External storage is mounted so the update can be written to /sdcard.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsActivity s = settings(SALES, SaleActivity.class);
        s.findViewById(R.id.updata_layout).performClick();
        // The expected title is new_version_detected, a colon and the version Backend currently
        // announces.
        String title = s.getString(R.string.new_version_detected) + ":" + Backend.state().newVersion;
        waitFor(() -> title.equals(dialog(true)));
        // Both storage permissions are granted before the positive button, which starts the
        // download.
        shadowOf(s.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent install = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI under the app's provider authority, not a file path.
        assertEquals("content://com.pelvolix.mobo2.provider/mobo/mobo.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File("/sdcard/mobo/mobo.apk");
        // The file written to /sdcard must be byte for byte the one Backend serves.
        assertArrayEquals(Files.readAllBytes(Backend.dir().resolve("files/mobo.apk")), Files.readAllBytes(apk.toPath()));
        // Deleted so a later test or run does not find the apk already in place.
        apk.delete();
    }

    @Test // J08
    public void j08_accountIsShownAndLogOutReturnsToLogin() {
        SettingsActivity s = settings(CUSTOMER, UserFunctionActivity.class);
        s.findViewById(R.id.accountlayout_settings).performClick();
        AccountActivity acc = next(s, AccountActivity.class);
        assertEquals(CUSTOMER, text(acc, R.id.accountname_account));
        assertEquals(Backend.state().company("C001").name, text(acc, R.id.companyname_account));
        acc.findViewById(R.id.quitlogin_account).performClick();
        next(acc, LoginActivity.class);
        // The default true means a false value can only have been written by the log-out.
        assertFalse(prefs().getBoolean("AUTOCHECK", true));
    }

    @Test // J09
    public void j09_changedAccountIsTheNextLogin() {
        try {
            ChangeAccountActivity c = changeAccount(CUSTOMER_0199);
            ((EditText) c.findViewById(R.id.newaccount_edit_changeaccount)).setText("13900000088");
            ((EditText) c.findViewById(R.id.secret_edit_changeaccount)).setText(password(CUSTOMER_0199));
            ((EditText) c.findViewById(R.id.newsecret_edit_changeaccount)).setText("wx778899");
            ((EditText) c.findViewById(R.id.newsecrets_edit_changeaccount)).setText("wx778899");
            c.findViewById(R.id.changeaccountbt).performClick();
            assertToast(c, R.string.successfully_modified);
            // A fresh login with the new account and password must reach the customer home.
            next(logIn("13900000088", "wx778899"), UserFunctionActivity.class);
        } finally {
            // Resets Backend whether or not the test failed, so the changed account does not reach
            // later tests.
            Backend.reset();
        }
    }

    @Test // J10
    public void j10_changedPasswordIsTheNextLogin() {
        try {
            SettingsActivity s = settings(AGENT, ServerAgentActivity.class);
            s.findViewById(R.id.changesecret_layout).performClick();
            ForgetSecretActivity f = next(s, ForgetSecretActivity.class);
            ((EditText) f.findViewById(R.id.password_ForgetSecret)).setText("agent2025");
            ((EditText) f.findViewById(R.id.password2_ForgetSecret)).setText("agent2025");
            f.findViewById(R.id.confirm_ForgetSecret).performClick();
            // Polls until the success message of the reply's dialog is shown; dialog() returns ""
            // until then.
            waitFor(() -> "密码设置成功！".equals(dialog(false)));
            // Logging in with the new password proves the server stored it.
            next(logIn(AGENT, "agent2025"), ServerAgentActivity.class);
        } finally {
            // Restores the seeded password for the tests that follow.
            Backend.reset();
        }
    }

    @Test // J11
    public void j11_aboutShowsNameAndVersion() {
        SettingsActivity s = settings(FINISHED, FinishederActivity.class);
        s.findViewById(R.id.about_layout).performClick();
        SoftActivity about = next(s, SoftActivity.class);
        assertEquals(about.getString(R.string.app_name), text(about, R.id.name_soft));
        // The about screen formats the version "1.0" into the about_version string.
        assertEquals(about.getString(R.string.about_version, "1.0"), text(about, R.id.version_soft));
    }

    /** Logs in, starts the service LoginActivity asked for and waits for its first alarm notification. */
    private static ServiceController<HeartBeatService> heartbeat(String account, Class<? extends Activity> home) {
        Backend.reset(); // alarms not yet pushed to anyone
        LoginActivity a = logIn(account, password(account));
        next(a, home);
        // LoginActivity starts HeartBeatService alongside the home, and this intent is what the
        // service is built from.
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(HeartBeatService.class.getName(), service.getComponent().getClassName());
        // create() then startCommand with flags 0 and start id 1, as the system would deliver the
        // first start.
        ServiceController<HeartBeatService> sc = Robolectric.buildService(HeartBeatService.class, service).create()
                .startCommand(0, 1);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns only once the service has posted its first alarm notification.
        waitFor(() -> shadowOf(nm).size() > 0);
        return sc;
    }

    private static Notification notification() {
        Context c = RuntimeEnvironment.getApplication();
        // Takes the first posted notification, the one heartbeat() waited for.
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    /** The service's reader loops until its socket is closed, which the app never does: close it. */
    private static void closeSocket(HeartBeatService service) throws Exception {
        // The private socket field is read by reflection; closing it ends the reader loop so its
        // thread does not outlive the test.
        Field socket = HeartBeatService.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(service)).close();
    }

    @Test // J54
    public void j54_heartbeatAfterLoginBringsTheUsersAlarms() throws Exception {
        ServiceController<HeartBeatService> sc = heartbeat(SERVICE, ServersActivity.class);
        // The first message the service sends is "XtB@", the account, "@" and that user's xtbCode,
        // logged under the tag sendmsg.
        String hello = "XtB@" + SERVICE + "@" + Backend.state().user(SERVICE).xtbCode;
        assertEquals(hello, ShadowLog.getLogsForTag("sendmsg").get(0).msg);
        Notification n = notification();
        // The notification's title is the company's name and its text ends with the machine
        // number.
        assertEquals(Backend.state().company("C001").name, n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).endsWith("PV2203150012"));
        // the alarm set after the beat starts the service again, which beats again
        AlarmManager am = (AlarmManager) sc.get().getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent holds the intent the service will be started with again.
        Intent again = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        // Start id 2 stands for the second delivery, triggered by the alarm.
        sc.withIntent(again).startCommand(0, 2);
        // A second sendmsg log proves the restarted service beat again with the same greeting.
        waitFor(() -> ShadowLog.getLogsForTag("sendmsg").size() == 2);
        assertEquals(hello, ShadowLog.getLogsForTag("sendmsg").get(1).msg);
        closeSocket(sc.get());
    }

    @Test // J55
    public void j55_tappingTheAlarmOpensItsDetails() throws Exception {
        closeSocket(heartbeat(CUSTOMER, UserFunctionActivity.class).get());
        // Sending the notification's PendingIntent starts an activity from the application
        // context, and idling the looper delivers it.
        notification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The opened intent goes to SplashActivity, which then passes through LoginActivity to
        // ShowErrMessageActivity with the alarm's details.
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        idle3s();
        ShowErrMessageActivity e = next(next(s, LoginActivity.class), ShowErrMessageActivity.class);
        assertEquals("整机编号：PV2203150012", text(e, R.id.number_showerrmsg));
        assertEquals("客户：" + Backend.state().company("C001").name, text(e, R.id.custom_showerrmsg));
        assertEquals("0.75MPa", text(e, R.id.press_showerrmsg));
    }
}
