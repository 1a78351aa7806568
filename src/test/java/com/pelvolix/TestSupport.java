package com.pelvolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvolix.mobo2.LoginActivity;
import com.pelvolix.mobo2.MipcaActivityCapture;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Test helper: starts the backend replacement once and logs in through the app's own screens. */
public final class TestSupport {
    public static final String HOST = System.getProperty("mobo.host", "127.0.0.1");
    /** Seeded accounts (stubs/backend/seed.txt). */
    public static final String CUSTOMER = "13900000001", CUSTOMER_0199 = "13900000002", SALES = "13800000002",
            FINISHED = "13800000003", SERVICE = "13800000001", AGENT = "13700000201";
    private static final Map<String, Intent> HOMES = new HashMap<>();

    private TestSupport() {
    }

    public static void backend() {
        Backend.start();
    }

    public static String password(String account) {
        return Backend.state().user(account).password;
    }

    /** The launcher (SplashActivity, from the launch intent) once its image is shown and its 3-second hand-off
     *  to LoginActivity has run. */
    public static SplashActivity launch() {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        waitFor(() -> ((ImageView) splash.findViewById(R.id.image_splash)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return splash;
    }

    /** Logs in as a user does and returns the intent that the login starts: the role's home screen with its
     *  CURRENTUSER (and COMPANY for a customer) or, for a role with no home, HeartBeatService's. The launcher
     *  hands on to LoginActivity, whose fields are typed on a phone already checked (CHECKPHONE, as
     *  CodeCheckActivity leaves it). Once per account and test class (each runs in its own JVM). */
    public static Intent home(String account) {
        Intent cached = HOMES.get(account);
        if (cached != null) return new Intent(cached);
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(launch()).getNextStartedActivity())
                .setup().get();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("CHECKPHONE", account).commit();
        ((CheckBox) login.findViewById(R.id.agree_ckb)).setChecked(true);
        ((EditText) login.findViewById(R.id.editname_login)).setText(account);
        ((EditText) login.findViewById(R.id.editpass_login)).setText(password(account));
        login.findViewById(R.id.load_login).performClick();
        Intent[] service = new Intent[1];
        waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        HOMES.put(account, home != null ? home : service[0]);
        return home(account);
    }

    /** The home screen that a real login of the account opens, built from the login's intent; fails when the
     *  login opens another screen. */
    public static <T extends Activity> T home(Class<T> screen, String account) {
        Intent i = home(account);
        if (!screen.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError(account + " logs in to " + i.getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The CURRENTUSER that a real login of the account hands on. */
    public static CURRENTUSER login(String account) {
        return (CURRENTUSER) home(account).getSerializableExtra("CURRENTUSER");
    }

    /** The Company that a customer's login hands to UserFunctionActivity. */
    public static Company company(String account) {
        return (Company) home(account).getSerializableExtra("COMPANY");
    }

    /** Plays the camera for the scanner that the screen just started: shows MipcaActivityCapture a frame with the
     *  text as a QR code and hands its result back to the screen. */
    public static void scan(Activity from, String text) {
        Intent ask = shadowOf(from).getNextStartedActivity();
        if (!MipcaActivityCapture.class.getName().equals(ask.getComponent().getClassName())) {
            throw new AssertionError("no scanner started: " + ask);
        }
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, ask).setup().get();
        int size = 240;
        byte[] frame = new byte[size * size];
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int r = 0; r < size; r++) for (int c = 0; c < size; c++) frame[r * size + c] = (byte) (m.get(c, r) ? 0 : 255);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        if (!scanner.handleFrame(frame, size, size)) throw new AssertionError("scanner read no code");
        waitFor(scanner::isFinishing);
        shadowOf(from).receiveResult(ask, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** One GET of the backend, first line of the reply. */
    public static String get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
                return in.readLine();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds (background requests post back to it). Some screens
     *  poll every 10 s of real time, so the limit leaves room for a loaded machine. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background threads run for a while, idling the main looper. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
