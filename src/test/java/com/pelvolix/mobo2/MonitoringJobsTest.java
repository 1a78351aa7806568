/*
 * Walks the monitoring screens end to end under Robolectric against the in-process backend
 * replacement: company, code and model searches, the live polling screens, parameter and
 * maintenance writes, fault records, history statistics, dialing, reference tables and the flow
 * calculator. Each screen is opened through open or next, which records its controller in opened;
 * the @After method then ends them newest first, interrupting every Thread field on the activity
 * so poll loops stop before the next test. Expected values come from the compressor registers in
 * Backend.state(), and tests that change registers restore them in finally blocks. Poll and search
 * replies arrive on other threads, so checks go through waitFor or list().
 */
package com.pelvolix.mobo2;

import static com.pelvolix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvolix.TestSupport;
import com.pelvolix.mobo.agent.ServerAgentActivity;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Compressor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.State;

/** Monitoring jobs J12-J18, J30, J33, J41, J42 through the screens, the backend replacement answering. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh") // the app's own language (values/); values-en is the English copy
public class MonitoringJobsTest {
    /**
     * Controllers of every screen this test opened, in opening order; close() ends the last one
     * repeatedly until the list is empty, so screens are torn down newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens the screen with the intent the app (or a real login) started for it. */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails early if the intent names another screen than the class about to be built with it.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; a screen that starts polling in those callbacks is
        // already polling when this returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The screen the given one started last, opened with the intent it was given. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Gives a readable failure when the previous screen started nothing, instead of a
        // NullPointerException in open().
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
        return open(cls, i);
    }

    /** Ends the screens; the poll loops stop on onStop, their sleep is cut short. */
    @After
    public void close() throws Exception {
        while (!opened.isEmpty()) end(opened.get(opened.size() - 1).get());
    }

    /**
     * Ends one screen: removes its controller from opened, drives pause, stop and destroy, then
     * interrupts and joins every Thread held in a field declared on the activity's own class.
     * Fields inherited from superclasses are not found by getDeclaredFields. Each thread gets up
     * to 5 seconds to finish; one still alive fails the test.
     */
    private void end(Activity a) throws Exception {
        // Iterates over a copy because the matching controller is removed from opened inside the
        // loop.
        for (ActivityController<?> c : new ArrayList<>(opened)) {
            if (c.get() != a) continue;
            opened.remove(c);
            // A RuntimeException from the lifecycle calls is ignored so the thread checks below
            // still run.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
            for (Field f : a.getClass().getDeclaredFields()) {
                if (!Thread.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                Thread t = (Thread) f.get(a);
                if (t == null) continue;
                t.interrupt();
                // The join is bounded, so a loop that ignores the interrupt fails the test after 5
                // seconds instead of hanging it.
                t.join(5000);
                assertTrue("poll loop still running", !t.isAlive());
            }
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the list exists, has an adapter and holds exactly count rows, then looks it up
     * again. A list that settles on another count never satisfies the wait, so the count is part
     * of what is checked.
     */
    private static ListView list(Activity a, int id, int count) {
        waitFor(() -> {
            ListView l = a.findViewById(id);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == count;
        });
        return a.findViewById(id);
    }

    /**
     * Adapter rows are maps keyed by column name; a key that is not in the row gives null.
     */
    private static Object cell(ListView l, int row, String key) {
        return ((Map<?, ?>) l.getAdapter().getItem(row)).get(key);
    }

    /**
     * Returns the backend's compressor object for the comID; tests read and write its regs array
     * directly.
     */
    private static State.Compressor unit(String comID) {
        return Backend.state().compressor(comID);
    }

    /**
     * Idling the main looper after the click runs what the click posted, such as the next dialog,
     * before the test looks for it.
     */
    private static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Customer home → control tile → the company's compressors → row `row`. */
    private Activity customerCompressor(int row, Class<? extends Activity> screen) {
        // list() waits for exactly three rows, so row must be 0, 1 or 2 of the customer's units.
        UserFunctionActivity home = TestSupport.home(UserFunctionActivity.class, TestSupport.CUSTOMER);
        home.findViewById(R.id.control_userfunction).performClick();
        UserActivity units = next(home, UserActivity.class);
        shadowOf(list(units, R.id.listview_user, 3)).performItemClick(row);
        return next(units, screen);
    }

    /** Factory service home → device search: ControlMasterActivity. */
    private ControlMasterActivity controlMaster() {
        ServersActivity home = TestSupport.home(ServersActivity.class, TestSupport.SERVICE);
        home.findViewById(R.id.searchdevice_servers).performClick();
        return next(home, ControlMasterActivity.class);
    }

    /** ControlMaster type tab (N) → pv-75 → its unit 10004: JKServersActivity after its first poll. */
    private JKServersActivity jkServers(ControlMasterActivity cm) {
        // Switches to the type tab; the lowercase "pv-75" search must return exactly one unit,
        // whose row is then opened.
        cm.findViewById(R.id.navigation_notifications).performClick();
        ((EditText) cm.findViewById(R.id.edit_typeCFragmet)).setText("pv-75");
        cm.findViewById(R.id.button_typeCFragment).performClick();
        ListView byType = list(cm, R.id.list_typeCFragment, 1);
        assertEquals("PV-75A(PV2301050021)", cell(byType, 0, "name"));
        shadowOf(byType).performItemClick(0);
        JKServersActivity jk = next(cm, JKServersActivity.class);
        // The parameter tile is enabled only after the first poll has filled the screen.
        waitFor(() -> jk.findViewById(R.id.setdatalayout_server).isEnabled());
        return jk;
    }

    /** The password dialog, then the value dialog of SetData/MaintainSet. */
    private static void typePasswordAndValue(CURRENTUSER u, String value) {
        // The password dialog comes first; after it is confirmed, the latest dialog is the value
        // dialog, which is filled and confirmed in turn.
        AlertDialog pw = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pw.findViewById(R.id.password_confirmpassword)).setText(u.getPassWord());
        confirm(pw);
        AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) set.findViewById(R.id.mydialog_setdata_edit)).setText(value);
        confirm(set);
    }

    // J12: customer home → UserActivity (5 on .49) → JKActivity polls, and JK_PowerFActivity for a (工频) unit
    @Test
    public void j12CustomerWatchesUnitsLive() {
        JKActivity jk = (JKActivity) customerCompressor(0, JKActivity.class);
        // Waits for the first poll, which enables the parameter tile.
        waitFor(() -> jk.findViewById(R.id.setdatalayout).isEnabled());
        State.Compressor c = unit("10001");
        assertEquals("运行", text(jk, R.id.statustext));
        // The run-time field shows register 125 unchanged.
        assertEquals(String.valueOf(c.regs[125]), text(jk, R.id.timevalue));
        // Remaining maintenance hours are register 37 minus register 126: with 2000 and 1500 the
        // field reads 500.
        assertEquals(String.valueOf(c.regs[37] - c.regs[126]), text(jk, R.id.maintainvalue));
        double p = Double.parseDouble(text(jk, R.id.pressvalue));
        // The live pressure is checked by format and range rather than as an exact value.
        assertTrue(text(jk, R.id.pressvalue), text(jk, R.id.pressvalue).matches("0\\.\\d\\d") && p > 0.6 && p < 0.8);
        double f = Double.parseDouble(text(jk, R.id.frequencyvalue));
        assertTrue("frequency " + f, f >= 20 && f <= 50);

        Activity units = customerCompressor(2, JK_PowerFActivity.class);
        // The power-frequency screen takes its run time from register 2, not register 125.
        waitFor(() -> text(units, R.id.timevalue_jk_powerF).equals(String.valueOf(unit("10003").regs[2])));
        assertEquals("运行(加载)...", text(units, R.id.statustext_jk_powerF));
        assertTrue(text(units, R.id.pressvalue_jk_powerF).matches("0\\.\\d\\d"));
    }

    // J12: factory service → ControlMaster company tab (h4@), search box → FindCompany (a1@) → UserActivity → JKServers
    @Test
    public void j12StaffFindsCompanyAndWatchesUnit() {
        ControlMasterActivity cm = controlMaster();
        // The company tab lists the service account's two companies without any search.
        ListView mine = list(cm, R.id.new_companyCFragment, 2);
        assertEquals("苏州宏达机械有限公司", cell(mine, 0, "title"));

        cm.findViewById(R.id.edit_companyCFragmet).performClick();
        FindCompanyActivity find = next(cm, FindCompanyActivity.class);
        ((EditText) find.findViewById(R.id.edit_findcompany)).setText("恒通");
        find.findViewById(R.id.button_findcompany).performClick();
        ListView found = list(find, R.id.listview_companylist, 1);
        assertEquals("无锡恒通电子有限公司", cell(found, 0, "name"));
        shadowOf(found).performItemClick(0);
        // Picking a result finishes the search screen and stores the chosen company's phone in the
        // static Data_Source.currentFindCompany.
        assertTrue(find.isFinishing());
        assertEquals("13900000002", Data_Source.currentFindCompany[1]);

        shadowOf(mine).performItemClick(1);
        UserActivity units = next(cm, UserActivity.class);
        ListView l = list(units, R.id.listview_user, 1);
        assertEquals("PV2301050021", cell(l, 0, "code"));
        shadowOf(l).performItemClick(0);
        JKServersActivity jk = next(units, JKServersActivity.class);
        waitFor(() -> jk.findViewById(R.id.setdatalayout_server).isEnabled());
        State.Compressor c = unit("10004");
        assertEquals("运行", text(jk, R.id.statustext_server));
        assertEquals(String.valueOf(c.regs[125]), text(jk, R.id.timevalue_server));
        // Checked only by pattern: three digits beginning with 53 or 54.
        assertTrue(text(jk, R.id.muxianvalue_server).matches("5[34]\\d"));
    }

    // J12: ControlMaster code tab (8) and type tab (N) → JKServers of the found unit, JK_PowerF of a
    // power-frequency unit
    @Test
    public void j12StaffFindsUnitByCodeAndModel() {
        ControlMasterActivity cm = controlMaster();

        cm.findViewById(R.id.navigation_dashboard).performClick();
        ((EditText) cm.findViewById(R.id.edit_codeCFragmet)).setText("pv-2203150012");
        cm.findViewById(R.id.button_codeCFragment).performClick();
        // The success toast marks the reply's arrival; String.valueOf turns a missing toast into
        // "null" instead of failing.
        waitFor(() -> "成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ListView byCode = cm.findViewById(R.id.list_codeCFragment);
        assertEquals("PV-37A(PV2203150012)", cell(byCode, 0, "name"));
        assertEquals("苏州宏达机械有限公司", cell(byCode, 0, "type"));
        shadowOf(byCode).performItemClick(0);
        // The started intent is read directly, without opening the screen, to check the COMPRESSOR
        // extra it carries.
        Intent i = shadowOf(cm).getNextStartedActivity();
        assertEquals(JKServersActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("10001", ((Compressor) i.getSerializableExtra("COMPRESSOR")).comID);

        // Opens the pv-75 unit through the type tab on the same ControlMaster screen.
        assertEquals("运行", text(jkServers(cm), R.id.statustext_server));

        // a power-frequency unit opens its own screen from either tab, as from the company tab
        ((EditText) cm.findViewById(R.id.edit_codeCFragmet)).setText("PG2101100007");
        cm.findViewById(R.id.button_codeCFragment).performClick();
        // The wait is on the row itself: the success toast is already showing from the first
        // search, and the list keeps the old row until the new reply replaces it.
        waitFor(() -> "PG-22(工频)(PG2101100007)".equals(cell(cm.findViewById(R.id.list_codeCFragment), 0, "name")));
        shadowOf((ListView) cm.findViewById(R.id.list_codeCFragment)).performItemClick(0);
        JK_PowerFActivity gp = next(cm, JK_PowerFActivity.class);
        // The screen's title repeats the name column of the row that opened it.
        assertEquals("PG-22(工频)(PG2101100007)", String.valueOf(gp.getActionBar().getTitle()));
        cm.findViewById(R.id.navigation_notifications).performClick();
        ((EditText) cm.findViewById(R.id.edit_typeCFragmet)).setText("pg-22");
        cm.findViewById(R.id.button_typeCFragment).performClick();
        waitFor(() -> "PG-22(工频)(PG2101100007)".equals(cell(cm.findViewById(R.id.list_typeCFragment), 0, "name")));
        shadowOf((ListView) cm.findViewById(R.id.list_typeCFragment)).performItemClick(0);
        // The type tab opens the same power-frequency screen; next() fails if another screen is
        // started.
        next(cm, JK_PowerFActivity.class);
    }

    // J13: Settings → Account → remote switch on, then the jk menu stops and starts the unit
    @Test
    public void j13CustomerStopsAndStartsRemotely() {
        UserFunctionActivity home = TestSupport.home(UserFunctionActivity.class, TestSupport.CUSTOMER);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(home, SettingsActivity.class);
        settings.findViewById(R.id.accountlayout_settings).performClick();
        AccountActivity account = next(settings, AccountActivity.class);
        account.findViewById(R.id.remote_account).performClick();
        // Runs the click's posted work so the confirmation dialog exists before it is confirmed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("已开启", text(account, R.id.remote_text_account));

        JKActivity jk = (JKActivity) customerCompressor(1, JKActivity.class);
        waitFor(() -> jk.findViewById(R.id.setdatalayout).isEnabled());
        assertEquals("运行", text(jk, R.id.statustext));
        assertTrue(text(jk, R.id.pressvalue).matches("0\\.\\d\\d\\d")); // software 800: three decimals
        // A RoboMenu is filled by calling onCreateOptionsMenu directly, to see which items the
        // screen adds.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(jk);
        jk.onCreateOptionsMenu(menu); // the jk menu appears once the remote switch is on
        assertNotNull(menu.findItem(R.id.stop));
        try {
            shadowOf(jk).clickMenuItem(R.id.stop);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            confirm(ShadowAlertDialog.getLatestAlertDialog());
            // After the stop command, the next poll shows the stopped status, and frequency reads
            // 0.0.
            waitFor(() -> text(jk, R.id.statustext).equals("停机"));
            assertEquals("0.0", text(jk, R.id.frequencyvalue));
            shadowOf(jk).clickMenuItem(R.id.run);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            confirm(ShadowAlertDialog.getLatestAlertDialog());
            waitFor(() -> text(jk, R.id.statustext).equals("运行"));
        } finally {
            // Puts bit 0x80 back into register 113 of unit 10002, so a failure between stop and
            // start does not leave the changed register for later tests.
            unit("10002").regs[113] |= 0x80;
        }
    }

    // J14: staff JKServers → parameters (25 rows) → write 恒定温度 88 ℃: reply echoed; the unit opened again polls it
    @Test
    public void j14StaffChangesControllerParameter() throws Exception {
        CURRENTUSER u = TestSupport.login(TestSupport.SERVICE);
        ControlMasterActivity cm = controlMaster();
        JKServersActivity jk = jkServers(cm);
        jk.findViewById(R.id.setdatalayout_server).performClick();
        SetDataActivity set = next(jk, SetDataActivity.class);
        // The parameter table has 25 rows; row 1 is the constant temperature.
        ListView rows = list(set, R.id.listview_setdata, 25);
        assertEquals("恒定温度(℃)", cell(rows, 1, "name"));
        // The table shows register 7 in tenths: the 850 restored below displays as 85.
        assertEquals("85", cell(rows, 1, "data"));
        try {
            shadowOf(rows).performItemClick(1);
            typePasswordAndValue(u, "88");
            waitFor(() -> "修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            // The row is updated from the echoed reply, before any new poll.
            assertEquals("88", cell(rows, 1, "data"));
            end(jk); // the table shows the last poll's words: a fresh screen's first poll reads the unit
            JKServersActivity again = jkServers(cm);
            again.findViewById(R.id.setdatalayout_server).performClick();
            assertEquals("88", cell(list(next(again, SetDataActivity.class), R.id.listview_setdata, 25), 1, "data"));
        } finally {
            // Writes back 850, the 85 ℃ shown at the start.
            unit("10004").regs[7] = 850;
        }
    }

    // J15: staff JKServers → maintenance hours → set value 2500: echoed, and the next poll's remaining hours follow
    @Test
    public void j15StaffSetsMaintenanceHours() {
        CURRENTUSER u = TestSupport.login(TestSupport.SERVICE);
        JKServersActivity jk = jkServers(controlMaster());
        State.Compressor c = unit("10004");
        jk.findViewById(R.id.maintainset_server).performClick();
        MaintainSetActivity m = next(jk, MaintainSetActivity.class);
        ListView rows = list(m, R.id.listview_setmaintain, 2);
        // Row 0 shows register 126 and row 1 the maintenance interval held in register 37.
        assertEquals(String.valueOf(c.regs[126]), cell(rows, 0, "data"));
        assertEquals("2000", cell(rows, 1, "data"));
        try {
            shadowOf(rows).performItemClick(1);
            typePasswordAndValue(u, "2500");
            waitFor(() -> "修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals("2500", cell(rows, 1, "data"));
            // The remaining hours on the poll screen now follow the new interval: 2500 minus
            // register 126.
            waitFor(() -> text(jk, R.id.maintainvalue_server).equals(String.valueOf(2500 - c.regs[126])));
        } finally {
            // Restores the 2000-hour interval the table showed at the start.
            c.regs[37] = 2000;
        }
    }

    // J15: a value with no digits ("." on the decimal keypad) says fail, no crash, nothing written
    @Test
    public void maintenanceHoursWithoutDigitsSayFail() {
        CURRENTUSER u = TestSupport.login(TestSupport.SERVICE);
        JKServersActivity jk = jkServers(controlMaster());
        jk.findViewById(R.id.maintainset_server).performClick();
        ListView rows = list(next(jk, MaintainSetActivity.class), R.id.listview_setmaintain, 2);
        shadowOf(rows).performItemClick(1);
        typePasswordAndValue(u, ".");
        // Asserted without waiting: the fail toast is raised during the confirm, and the row below
        // is unchanged.
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        assertEquals("2000", cell(rows, 1, "data"));
    }

    // J14: a whole-number constant pressure (1 MPa) is sent as that number, not as 0
    @Test
    public void j14StaffSetsWholeNumberPressure() {
        CURRENTUSER u = TestSupport.login(TestSupport.SERVICE);
        State.Compressor c = unit("10004");
        try {
            c.regs[26] = 120; // 极限压力 1.20 MPa, so a 1 MPa set point is within the unit's limit
            JKServersActivity jk = jkServers(controlMaster());
            jk.findViewById(R.id.setdatalayout_server).performClick();
            ListView rows = list(next(jk, SetDataActivity.class), R.id.listview_setdata, 25);
            // Row 0 shows register 4 in hundredths: the 70 restored below displays as 0.70.
            assertEquals("0.70", cell(rows, 0, "data"));
            shadowOf(rows).performItemClick(0);
            typePasswordAndValue(u, "1");
            waitFor(() -> "修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            // The whole-number entry 1 comes back as 1.00 instead of 0.
            assertEquals("1.00", cell(rows, 0, "data"));
        } finally {
            // Restores the set point and the pressure limit raised at the start of the test.
            c.regs[4] = 70;
            c.regs[26] = 90;
        }
    }

    // J16: JK → fault records: the newest of the poll's five, named from the inverter type's table
    @Test
    public void j16CustomerReadsFaultRecords() {
        JKActivity jk = (JKActivity) customerCompressor(0, JKActivity.class);
        // The fault-record tile is enabled only once the poll has delivered the records.
        waitFor(() -> jk.findViewById(R.id.errorrecordlayout).isEnabled());
        jk.findViewById(R.id.errorrecordlayout).performClick();
        ErrorRecordActivity rec = next(jk, ErrorRecordActivity.class);
        // Child 0 of the pager holds the first record page.
        View first = ((android.view.ViewGroup) rec.findViewById(R.id.user_page_vp)).getChildAt(0);
        assertEquals("恒速运行中过流保护", text(first, R.id.type_errorrecord)); // LHHT (2000) code 03
        assertEquals("85A", text(first, R.id.putcurrent_errorrecord));
        assertEquals("12640h", text(first, R.id.time_errorrecord));
        assertEquals("0.75MPa", text(first, R.id.press_errorrecord));
        assertEquals("G2000", text(first, R.id.trans_errorrecord));
        assertEquals("1", text(first, R.id.outmotor_errorrecord)); // IO 17 = motor out + motor in
        assertEquals("0", text(first, R.id.outfan_errorrecord));
        assertEquals("1", text(first, R.id.inmotor_errorrecord));
    }

    // J17: JK history tile → curves (E) → per-day ratio; JK_PowerF history → GP curves → GP ratio
    @Test
    public void j17HistoryCurvesAndDailyStatistics() {
        JKActivity jk = (JKActivity) customerCompressor(0, JKActivity.class);
        jk.findViewById(R.id.historylayout_JK).performClick();
        HistoryAnalyzeActivity h = next(jk, HistoryAnalyzeActivity.class);
        // The per-day button is enabled once the curves' history has loaded.
        waitFor(() -> h.findViewById(R.id.ratio_HistoryAnalyze).isEnabled());
        String range = String.valueOf(h.getActionBar().getTitle());
        // The title holds the period as two yyyy/MM/dd dates joined by a dash.
        assertTrue(range, range.matches("\\d{4}/\\d\\d/\\d\\d-\\d{4}/\\d\\d/\\d\\d"));
        h.findViewById(R.id.ratio_HistoryAnalyze).performClick();
        HistoryRelativeRatioActivity ratio = next(h, HistoryRelativeRatioActivity.class);
        waitFor(() -> !text(ratio, R.id.timeAverage_HistoryRatio).isEmpty());
        // the period's bus-voltage average over running samples, from the same stored history
        String reply = TestSupport.get("http://" + TestSupport.HOST + ":9002/?id=99999&command=EPV2203150012@"
                + range.replace("-", "@"));
        // Repeats the screen's history request straight to the backend on port 9002, with the
        // title's dash replaced by @ to form E<code>@start@end. The reply's first two characters
        // are skipped, records are split on @ and fields on commas; only records with field 4
        // above 0 count, and field 0 feeds the sum and maximum. For records "520,…,30" and
        // "540,…,0", only 520 counts.
        double sum = 0, max = 0;
        int n = 0;
        for (String rec : reply.substring(2).split("@")) {
            String[] f = rec.split(",");
            if (Float.parseFloat(f[4]) > 0) {
                sum += Float.parseFloat(f[0]);
                max = Math.max(max, Float.parseFloat(f[0]));
                n++;
            }
        }
        // The average uses a float quotient and one-decimal formatting, the same as the screen's
        // text.
        assertEquals(new DecimalFormat("0.0").format((float) sum / n), text(ratio, R.id.timeAverage_HistoryRatio));
        assertEquals(new DecimalFormat("0.0").format(max), text(ratio, R.id.timeMax_HistoryRatio));

        Activity gp = customerCompressor(2, JK_PowerFActivity.class);
        gp.findViewById(R.id.historylayout_jk_powerF).performClick();
        HistroyGPActivity g = next(gp, HistroyGPActivity.class);
        waitFor(() -> g.findViewById(R.id.ratio_HistoryGP).isEnabled());
        g.findViewById(R.id.ratio_HistoryGP).performClick();
        HistoryRatioGPActivity gr = next(g, HistoryRatioGPActivity.class);
        waitFor(() -> !text(gr, R.id.timeAverage_HistoryRatioGP).isEmpty());
        double avg = Double.parseDouble(text(gr, R.id.timeAverage_HistoryRatioGP));
        // The GP current average is checked by range rather than as an exact value.
        assertTrue("GP current average " + avg, avg > 40 && avg < 44);
    }

    // J17 rule: a unit that records only since the replacement started has one sample today; the per-day
    // screen makes that sample its day
    @Test
    public void historyWithOneSampleShowsItsDay() {
        JKServersActivity jk = jkServers(controlMaster());
        // On the service poll screen the settings menu item opens the history curves.
        shadowOf(jk).clickMenuItem(R.id.action_settings);
        HistoryAnalyzeActivity h = next(jk, HistoryAnalyzeActivity.class);
        waitFor(() -> h.findViewById(R.id.ratio_HistoryAnalyze).isEnabled());
        h.findViewById(R.id.ratio_HistoryAnalyze).performClick();
        HistoryRelativeRatioActivity ratio = next(h, HistoryRelativeRatioActivity.class);
        waitFor(() -> !text(ratio, R.id.timeAverage_HistoryRatio).isEmpty());
        // With only one sample in the period, the daily maximum and minimum are the same value.
        assertEquals(text(ratio, R.id.timeMax_HistoryRatio), text(ratio, R.id.timeMin_HistoryRatio));
    }

    // J17 rule: a period without history (80 days back; 30 days stored) shows "no history" on the curves
    // and on the per-day screen, not a network error
    @Test
    public void historyRatioWithoutSamplesSaysNoHistory() {
        JKActivity jk = (JKActivity) customerCompressor(0, JKActivity.class);
        jk.findViewById(R.id.historylayout_JK).performClick();
        HistoryAnalyzeActivity h = next(jk, HistoryAnalyzeActivity.class);
        waitFor(() -> h.findViewById(R.id.ratio_HistoryAnalyze).isEnabled());
        // The settings menu item opens the start-date dialog of the curves screen.
        shadowOf(h).clickMenuItem(R.id.action_settings);
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months count from 0, hence getMonthValue() - 1 in the update below.
        LocalDate day = LocalDate.now().minusDays(80);
        ((DatePicker) start.findViewById(R.id.datePicker_datedialog)).updateDate(day.getYear(), day.getMonthValue() - 1,
                day.getDayOfMonth());
        confirm(start);
        confirm(ShadowAlertDialog.getLatestAlertDialog()); // the end date: six days on
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有历史记录", ShadowToast.getTextOfLatestToast());
        // Cleared so the next wait needs a toast raised by the per-day screen itself.
        ShadowToast.reset();
        h.findViewById(R.id.ratio_HistoryAnalyze).performClick();
        next(h, HistoryRelativeRatioActivity.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有历史记录", ShadowToast.getTextOfLatestToast());
    }

    // J18: customer home → contact → local servicer → dial
    @Test
    public void j18CustomerCallsServicer() {
        UserFunctionActivity home = TestSupport.home(UserFunctionActivity.class, TestSupport.CUSTOMER);
        home.findViewById(R.id.contact_userfunction).performClick();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Each contact item is a label followed by its number; picking item 0 and confirming dials
        // that number.
        assertEquals("当地服务员 0519-86660000", picker.getItems()[0].toString());
        assertEquals("夜间值班 -----------", picker.getItems()[1].toString());
        picker.clickOnItem(0);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        Intent dial = shadowOf(home).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0519-86660000", dial.getDataString());
    }

    // J30: service home → customer information (a1@) → details show the masked phone; the call dials the number
    @Test
    public void j30StaffLooksUpCustomerAndCalls() {
        ServersActivity home = TestSupport.home(ServersActivity.class, TestSupport.SERVICE);
        home.findViewById(R.id.CustomerInfo_servers).performClick();
        ComstomerInfoActivity info = next(home, ComstomerInfoActivity.class);
        ((EditText) info.findViewById(R.id.edit_CustomerInfo)).setText("宏达");
        info.findViewById(R.id.button_CustomerInfo).performClick();
        ListView l = list(info, R.id.list_CustomerInfo, 1);
        shadowOf(l).performItemClick(0);
        ShadowAlertDialog details = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("苏州宏达机械有限公司", details.getItems()[0].toString());
        // The details show the phone masked, while the dial intent below carries the full number.
        assertEquals("139****0001", details.getItems()[3].toString());
        details.clickOnItem(3);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
    }

    // J33: service home → inverter parameters → a model → its parameter table; the motor tab lists motors
    @Test
    public void j33InverterAndMotorTables() {
        ServersActivity home = TestSupport.home(ServersActivity.class, TestSupport.SERVICE);
        home.findViewById(R.id.tranducerpara_servers).performClick();
        TransducerActivity t = next(home, TransducerActivity.class);
        // The model list has one row per entry of Transducer.jitaikeType, in that order.
        ListView models = list(t, R.id.listview_transducer, Transducer.jitaikeType.length);
        assertEquals(Transducer.jitaikeType[0], cell(models, 0, "type"));
        shadowOf(models).performItemClick(0);
        TransducerParaActivity para = next(t, TransducerParaActivity.class);
        ListView table = list(para, R.id.listview_setdata, Transducer.TransducerPara_jitaike(0).size());
        assertEquals(Transducer.TransducerPara_jitaike(0).get(0).get("codename"), cell(table, 0, "codename"));
        // The motor list has no id to look it up by, so the ListViews under the window are
        // searched for a shown one whose size and first row match syncMotorType.
        t.findViewById(R.id.syncMotorText_Tranducer).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean shown = false;
        for (ListView lv : listViews(t.getWindow().getDecorView())) {
            if (lv.isShown() && lv.getAdapter().getCount() == Transducer.syncMotorType.length
                    && Transducer.syncMotorType[0].equals(cell(lv, 0, "type"))) shown = true;
        }
        assertTrue("motor list shown", shown);
    }

    /**
     * Collects every ListView in the tree depth first, parents before children, hidden ones
     * included; callers filter with isShown.
     */
    private static List<ListView> listViews(View v) {
        List<ListView> out = new ArrayList<>();
        if (v instanceof ListView) out.add((ListView) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(listViews(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    // J41: customer Settings → fault-code tables: LHHT, G1000 (HC) and CP700 (HC + 650/700 codes)
    @Test
    public void j41FaultCodeTables() {
        UserFunctionActivity home = TestSupport.home(UserFunctionActivity.class, TestSupport.CUSTOMER);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(home, SettingsActivity.class);
        settings.findViewById(R.id.errorsheet_layout).performClick();
        DocumentsActivity docs = next(settings, DocumentsActivity.class);
        ListView lhht = list(docs, R.id.listview_error, Transducer.LHHT_Error.length);
        // The count column joins the code and the display text of each fault.
        assertEquals("02 E.oc2/oC2", cell(lhht, 1, "count"));
        docs.findViewById(R.id.CP700_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The CP700 table is HC_Error followed by HC650_700_Error, so index HC_Error.length is the
        // first row of the second part.
        int all = Transducer.HC_Error.length + Transducer.HC650_700_Error.length;
        boolean shown = false;
        for (ListView lv : listViews(docs.getWindow().getDecorView())) {
            if (lv.isShown() && lv.getAdapter().getCount() == all && "电机高温".equals(cell(lv, Transducer.HC_Error.length, "name"))) {
                shown = true;
            }
        }
        assertTrue("CP700 table shown", shown);
    }

    // J42: service Settings → tools → air-flow calculator (nozzle method, water column 98.0665 Pa/mm)
    @Test
    public void j42AirFlowCalculator() {
        ServersActivity home = TestSupport.home(ServersActivity.class, TestSupport.SERVICE);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(home, SettingsActivity.class);
        settings.findViewById(R.id.errorsheet_layout).performClick();
        ToolActivity tools = next(settings, ToolActivity.class);
        tools.findViewById(R.id.flowcal_tool).performClick();
        FlowCalActivity cal = next(tools, FlowCalActivity.class);
        ((EditText) cal.findViewById(R.id.tx_flowcal)).setText("20");
        ((EditText) cal.findViewById(R.id.t1_flowcal)).setText("25");
        // The field shows the temperature in kelvin: 20 + 273.15 = 293.15, shown as 293.2.
        assertEquals("293.2", text(cal, R.id.Tx_flowcal));
        cal.findViewById(R.id.d_flowcal).performClick();
        // Picks item 6 of the diameter dialog; the expected value below uses 101.6 as its
        // diameter.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        ((EditText) cal.findViewById(R.id.c_flowcal)).setText("0.98");
        ((EditText) cal.findViewById(R.id.Po_flowcal)).setText("101.3");
        ((EditText) cal.findViewById(R.id.H_flowcal)).setText("50");
        cal.findViewById(R.id.button_flowcal).performClick();
        // Recomputes the expected flow: 1e-8 · 1129 · c · d² · Tx · 1.02 · √(98.0665 · H / (Po ·
        // T1)), with c 0.98, d 101.6, Tx 293.2, H 50 mm of water, Po 101.3 and T1 = 25 + 273.2 =
        // 298.2; it is compared at three decimals.
        double flow = 1e-8 * 1129 * 0.98 * 101.6 * 101.6 * 293.2 * 1.02 * Math.sqrt(98.0665 * 50 / (101.3 * 298.2));
        assertEquals(new DecimalFormat("0.000").format(flow), text(cal, R.id.flow_flowcal));
    }

    // rule: pressure and frequency decoding per controller software version (JKServersActivity)
    @Test
    public void pollDecodingFollowsSoftwareVersion() throws Exception {
        ControlMasterActivity cm = controlMaster();
        State.Compressor c = unit("10004");
        try {
            // Register 1 selects the decoding; with 650 an AI2 reading of 3.0 gives (600 − 400) ·
            // 1.25 / 10000 = 0.025, shown as 0.025.
            c.regs[1] = 650; // pressure from AI2: (V·200 − 400)·1.25/10000
            JKServersActivity jk = jkServers(cm);
            double ai2 = Double.parseDouble(text(jk, R.id.aivalue_server));
            assertEquals(new DecimalFormat("0.000").format((ai2 * 200 - 400) * 1.25 / 10000), text(jk, R.id.pressvalue_server));
            // Version 650 shows frequency as register 101 in hundredths; the register is read
            // under Backend.LOCK so it is not read while the backend writes it.
            waitFor(() -> {
                synchronized (Backend.LOCK) {
                    return new DecimalFormat("0.00").format(c.regs[101] / 100.0).equals(text(jk, R.id.frequencyvalue_server));
                }
            });
            end(jk); // one poller at a time, so the words read below are the ones shown

            c.regs[1] = 800; // pressure ×1000, frequency ×10
            JKServersActivity jk8 = jkServers(cm);
            // For example, register 105 at 720 should show 0.720 and register 101 at 450 should
            // show 45.0.
            waitFor(() -> { // the screen shows the words of the last poll, which may not have reached it yet
                synchronized (Backend.LOCK) {
                    return new DecimalFormat("0.000").format(c.regs[105] / 1000.0).equals(text(jk8, R.id.pressvalue_server))
                            && new DecimalFormat("0.0").format(c.regs[101] / 10.0).equals(text(jk8, R.id.frequencyvalue_server));
                }
            });
        } finally {
            // Restores version 520, the value the other tests read unit 10004 with.
            c.regs[1] = 520;
        }
    }

    // rule: fault names per inverter type (LHHT 2000, HC 1000, JTK 3000, HC650/700, other)
    @Test
    public void faultNamePerInverterType() {
        // GetError takes the inverter type first and the fault code second, and returns the name
        // from that type's table.
        assertEquals("减速运行中过流保护", Data_Source.GetError(2000, 2));
        assertEquals("加速过电压", Data_Source.GetError(1000, 5));
        assertEquals("恒速过流", Data_Source.GetError(3000, 2));
        assertEquals("排压超限", Data_Source.GetError(650, 71));
        assertEquals("工频风机输出缺相", Data_Source.GetError(700, 97));
        assertNull(Data_Source.GetError(700, 80)); // not in the table: no name, no crash
        // An unknown inverter type gives a generic text with the code in two digits: 5 becomes 05.
        assertEquals("变频故障：05", Data_Source.GetError(4000, 5));
    }

    // rule: failed searches say so (a2@ unknown account, 8 unknown code)
    @Test
    public void failedSearchesShowFail() {
        // The agent account's home, whose companies and units differ from the service account's.
        ServerAgentActivity home = TestSupport.home(ServerAgentActivity.class, TestSupport.AGENT);
        home.findViewById(R.id.control_server_agent).performClick();
        ControlMasterActivity cm = next(home, ControlMasterActivity.class);
        cm.findViewById(R.id.edit_companyCFragmet).performClick();
        FindCompanyActivity find = next(cm, FindCompanyActivity.class);
        ((EditText) find.findViewById(R.id.edit_findcompany)).setText("13900000009");
        find.findViewById(R.id.button_findcompany).performClick();
        // Any toast marks the search reply; the one expected is the fail text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("失败", ShadowToast.getTextOfLatestToast());

        cm.findViewById(R.id.navigation_dashboard).performClick();
        ((EditText) cm.findViewById(R.id.edit_codeCFragmet)).setText("PV2301050021"); // C002 is not the agent's
        cm.findViewById(R.id.button_codeCFragment).performClick();
        // The first fail toast is still the latest, so the wait counts toasts until the code
        // search has raised the second.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        // The failed code search leaves the code list empty.
        assertEquals(0, ((ListView) cm.findViewById(R.id.list_codeCFragment)).getAdapter().getCount());
    }
}
