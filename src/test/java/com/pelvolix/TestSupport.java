package com.pelvolix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
import com.pelvolix.mclass.FunctionRight;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Test helper: starts the backend replacement once and builds a logged-in user as LoginActivity does. */
public final class TestSupport {
    public static final String HOST = System.getProperty("mobo.host", "127.0.0.1");
    /** Seeded accounts (stubs/backend/seed.txt). */
    public static final String CUSTOMER = "13900000001", CUSTOMER_0199 = "13900000002", SALES = "13800000002",
            FINISHED = "13800000003", SERVICE = "13800000001", AGENT = "13700000201";
    /** The company LoginActivity hands to the customer's home screen. */
    public static Company company;

    private TestSupport() {
    }

    public static void backend() {
        Backend.start();
    }

    public static String password(String account) {
        return Backend.state().user(account).password;
    }

    /** Sends the login command and fills CURRENTUSER from the reply, as LoginActivity.UserSave does. */
    public static CURRENTUSER login(String account) {
        backend();
        String reply = get("http://" + HOST + ":9001/?id=99999&command=3" + account + "@" + password(account));
        if (!reply.startsWith("31")) throw new AssertionError("login refused: " + reply);
        StringDeal deal = new StringDeal();
        String[] inf = deal.stringSeparation(reply.substring(2));
        String[] app = deal.minorstringSeparation(inf[10]);
        CURRENTUSER user = new CURRENTUSER();
        user.setUrlString("http://" + HOST + ":9002/?id=99999&");
        Data_Source.urlString = user.getUrlString();
        user.setUserName(account);
        user.setPassWord(password(account));
        user.setPassStrings(inf[0]);
        if (inf[0].equals("0001")) {
            Data_Source.currentFindCompany[0] = inf[2];
            Data_Source.currentFindCompany[1] = account;
        }
        user.setNewVersion(app[0]);
        user.setUpdateCheck(app[1]);
        user.setNowVersion("1.0");
        user.setCompany(inf[2]);
        user.setLanguage("cn");
        Data_Source.XTBCode = inf[3];
        company = new Company();
        company.server = inf[5];
        company.serverPhone = inf[6];
        company.companyID = inf[4];
        user.setUserNameCN(inf[7]);
        user.setFatherRight(inf[8]);
        FunctionRight right = new FunctionRight();
        right.initFunctionRight(inf[9]);
        user.setFunctionRight(right);
        return user;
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
