/*
 * Robolectric tests that walk the alarm screens by following each started intent and building the
 * next activity from it. Each test opens an account's home screen, clicks its alarm tile, and
 * clicks through to lists and details. Lists fill asynchronously, so the helpers poll with waitFor
 * until an adapter has rows, then read each row as a map by key. The fault test also changes the
 * backend data: it handles a fault and refreshes the list. It assigns the static
 * Data_Source.compressorSoft and leaves it at that value afterwards.
 */
package com.pelvolix.mobo.service;

import static com.pelvolix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.pelvolix.TestSupport;
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mobo.agent.ServerAgentActivity;
import com.pelvolix.mobo.sale.AirLackActivity;
import com.pelvolix.mobo.sale.AirLackDetailActivity;
import com.pelvolix.mobo.sale.SaleActivity;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.HistoryAnalyzeActivity;
import com.pelvolix.mobo2.JKServersActivity;
import com.pelvolix.mobo2.JK_PowerFActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.ServersActivity;
import com.pelvolix.mobo2.TransducerOverHotDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;
import backend.State;

/** J24-J26: the alarm tiles of AlertActivity (sales, factory service and agent home screens). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh") // the app's own (Chinese) strings
public class AlarmJobsTest {

    /** The account's home screen (as its login starts it) → the alarm tile. */
    private static AlertActivity alerts(String account, Class<? extends Activity> home, int tile) {
        Activity screen = TestSupport.home(home, account);
        screen.findViewById(tile).performClick();
        // next asserts that the click started exactly this class, so a tile wired to another
        // screen fails here instead of at a later findViewById.
        return next(screen, AlertActivity.class);
    }

    /** The screen the activity started last, built with the intent it was given. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so repeated calls on
        // the same screen see successive starts; if nothing was started it returns null and
        // getComponent throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // setup() drives create, start, resume and visible, so the screen's onCreate and any load
        // it begins have run before the test reads its views.
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /**
     * A single AlertActivity serves every tile in a test, because each click queues its own intent
     * and next consumes it.
     */
    private static <T extends Activity> T tile(AlertActivity alerts, int tile, Class<T> screen) {
        alerts.findViewById(tile).performClick();
        return next(alerts, screen);
    }

    /** Waits for the list to be filled from the backend; returns its rows. */
    private static ListAdapter rows(Activity a, int list) {
        ListView lv = a.findViewById(list);
        // The wait needs at least one row, so it never ends for a list that stays empty; the
        // empty-list test checks the adapter directly instead.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv.getAdapter();
    }

    /**
     * Rows are cast to Map<String, Object>; with String.valueOf, a missing key reads as "null" and
     * surfaces as an assertion mismatch rather than an exception.
     */
    @SuppressWarnings("unchecked")
    private static String cell(ListAdapter rows, int row, String key) {
        return String.valueOf(((Map<String, Object>) rows.getItem(row)).get(key));
    }

    private static int rowOf(ListAdapter rows, String key, String value) {
        // Returns the first matching row, or -1 when none matches; callers either expect a hit or
        // test for a negative result, as the refresh wait does.
        for (int i = 0; i < rows.getCount(); i++) if (cell(rows, i, key).equals(value)) return i;
        return -1;
    }

    private static String text(Activity a, int id) {
        // The cast requires the id to name a TextView; any other view type throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** First slice of a detail screen's pie chart (the rate in %). */
    private static float pie(Activity a, int id) {
        // Reads entry 0 of data set 0 only, and assumes the chart already holds data; a chart not
        // yet filled throws on getData().getDataSets().
        DataSet<?> set = (DataSet<?>) ((Chart<?>) a.findViewById(id)).getData().getDataSets().get(0);
        return set.getYVals().get(0).getVal();
    }

    // J24 (with J17/J12 menu hand-offs): list, detail, pre-fault history, "clean error"
    @Test
    public void faultsAreReviewedAndOneIsHandled() {
        AlertActivity alerts = alerts(TestSupport.SERVICE, ServersActivity.class, R.id.alert_servers);
        ErrorListActivity list = tile(alerts, R.id.error_alert, ErrorListActivity.class);
        ListAdapter rows = rows(list, R.id.listview_errorlist);
        // The fault row is found by its date cell rather than its position, so the test does not
        // depend on the list's ordering.
        int row = rowOf(rows, "date", "2024/05/08 09:15:42");
        assertEquals("一级模块过热", cell(rows, row, "name"));
        assertEquals("无锡恒通电子有限公司", cell(rows, row, "title2"));
        assertEquals("PV-75A", cell(rows, row, "type"));

        // performItemClick on the shadow calls the list's item click listener, which starts the
        // detail screen that next picks up.
        shadowOf((ListView) list.findViewById(R.id.listview_errorlist)).performItemClick(row);
        ErrorListDetailActivity detail = next(list, ErrorListDetailActivity.class);
        assertEquals("一级模块过热", text(detail, R.id.type_errorlistdetail));
        assertEquals("152.6A", text(detail, R.id.current_errorlistdetail));
        assertEquals("0.81MPa", text(detail, R.id.press_errorlistdetail));
        assertEquals("1", text(detail, R.id.outelectric_errorlistdetail)); // IO 209 = 0xD1
        assertEquals("0", text(detail, R.id.out21_errorlistdetail));

        // Each menu click is followed by its own getNextStartedActivity, so the history and
        // monitor intents are checked one at a time and never mixed up.
        shadowOf(detail).clickMenuItem(R.id.histroy);
        Intent history = shadowOf(detail).getNextStartedActivity();
        assertEquals(HistoryAnalyzeActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("PV2301050021", history.getStringExtra("code"));
        shadowOf(detail).clickMenuItem(R.id.monitor);
        Intent monitor = shadowOf(detail).getNextStartedActivity();
        assertEquals(JKServersActivity.class.getName(), monitor.getComponent().getClassName());
        // The monitor screen receives the machine as a Serializable Compressor under "COMPRESSOR";
        // its comID is compared, not the object itself.
        assertEquals("10004", ((Compressor) monitor.getSerializableExtra("COMPRESSOR")).comID);

        // the 30 samples before the fault: bus voltage first, the pressure channel in bar
        Data_Source.compressorSoft = 520;
        // Data_Source.compressorSoft is a static field set just before this click, so it is in
        // place when the history screen builds; this test does not restore it.
        shadowOf(detail).clickMenuItem(R.id.error);
        ErrorHistoryActivity before = next(detail, ErrorHistoryActivity.class);
        LineChart chart = before.findViewById(R.id.chart_errorhistory);
        // The chart fills after a backend call, so the test waits for data; 30 x values means
        // index 29 is the last sample.
        waitFor(() -> chart.getData() != null);
        assertEquals(30, chart.getData().getXValCount());
        assertEquals(575f, chart.getData().getDataSets().get(0).getYVals().get(29).getVal(), 0.01f);
        // The pressure button replaces data set 0 on the same chart object, so the chart captured
        // above is read again. The 8.1 bar expected here is 0.81 MPa times 10, the same pressure
        // the detail screen showed in MPa.
        before.findViewById(R.id.pressure1_errorhistory).performClick();
        assertEquals("压力（bar）", chart.getData().getDataSets().get(0).getLabel());
        assertEquals(8.1f, chart.getData().getDataSets().get(0).getYVals().get(29).getVal(), 0.01f);

        // The clean-error button opens a dialog. The reason and solution are typed into its two
        // fields before the positive button sends them.
        detail.findViewById(R.id.cleanError_errorListDetail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.reason_errorConfirmLayout)).setText("散热风扇堵塞");
        ((EditText) dialog.findViewById(R.id.solution_errorConfirmLayout)).setText("清理风扇,更换滤网");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast comes only after the backend answers, so the test polls the latest
        // toast instead of reading it once.
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));

        // The wait reuses the adapter captured before the refresh, so it passes only if the
        // refresh updates that same adapter. The other fault must still be listed and the handled
        // one must be gone.
        shadowOf(list).clickMenuItem(R.id.action_settings); // refresh: the handled fault is gone
        waitFor(() -> rowOf(rows, "date", "2024/05/07 11:20:05") >= 0 && rowOf(rows, "date", "2024/05/08 09:15:42") < 0);
    }

    // J25: machines due for maintenance, days left from run hours and the interval
    @Test
    public void machinesDueForMaintenance() {
        // The sales account's home screen uses its own alarm tile id; the rest of the path matches
        // the service account's.
        MaintainAlertActivity list = tile(alerts(TestSupport.SALES, SaleActivity.class, R.id.alter_sale), R.id.maintain_alert, MaintainAlertActivity.class);
        ListAdapter rows = rows(list, R.id.listview_maintainalert);
        int row = rowOf(rows, "type", "PV-37A");
        assertEquals("苏州宏达机械有限公司", cell(rows, row, "name"));
        shadowOf((ListView) list.findViewById(R.id.listview_maintainalert)).performItemClick(row);
        MaintainAlertDetailActivity detail = next(list, MaintainAlertDetailActivity.class);
        State s = Backend.state();
        // Expected values come from backend state, not literals. Column 0 of maintenance_intervals
        // is the machine id; columns 1 and 2 add up to the due hours; column 3 is the divisor for
        // days.
        String[] m = s.table("maintenance_intervals").stream().filter(r -> r[0].equals("10001")).findFirst().get();
        // Register 125 of machine 10001 supplies the run hours that the detail screen shows as
        // total time.
        int hours = s.compressor("10001").regs[125];
        int due = Integer.parseInt(m[1]) + Integer.parseInt(m[2]);
        assertEquals("PV2203150012", text(detail, R.id.code_text_maintainalertdetail));
        assertEquals(String.valueOf(hours), text(detail, R.id.totaltime_text_maintainalertdetail));
        assertEquals(String.valueOf(due), text(detail, R.id.maintain_text_maintainalertdetail));
        // Days left is floorDiv(due - hours, column 3). floorDiv rounds toward negative infinity,
        // so an overdue machine shows a negative count: for example, -5 hours over a divisor of 10
        // gives -1, not 0.
        assertEquals(String.valueOf(Math.floorDiv(due - hours, Integer.parseInt(m[3]))),
                text(detail, R.id.day_text_maintainalertdetail));
    }

    // J26: the seven anomaly lists (each one's fields parsed, its rate shown from the fraction sent), their details and menu
    @Test
    public void anomalyListsAndDetails() {
        // Every anomaly tile below is opened from this one alarm screen; each list checks only its
        // first row.
        AlertActivity alerts = alerts(TestSupport.SERVICE, ServersActivity.class, R.id.alert_servers);

        AirLackActivity lack = tile(alerts, R.id.airlack_alert, AirLackActivity.class);
        ListAdapter rows = rows(lack, R.id.listview_airlack);
        // The row's rate is a label followed by the percentage to one decimal place; the detail
        // pie's first slice carries the same number, 12.5.
        assertEquals("缺气率12.5%", cell(rows, 0, "rate"));
        assertEquals("苏州宏达机械有限公司", cell(rows, 0, "name"));
        shadowOf((ListView) lack.findViewById(R.id.listview_airlack)).performItemClick(0);
        AirLackDetailActivity lackDetail = next(lack, AirLackDetailActivity.class);
        assertEquals("0.70 MPa", text(lackDetail, R.id.averagepress_text_airlackdetaill));
        assertEquals("50 Hz", text(lackDetail, R.id.setfrequency_text_airlackdetail));
        assertEquals(12.5f, pie(lackDetail, R.id.piechart_airlack), 0.01f);

        OverHotActivity hot = tile(alerts, R.id.overhot_alert, OverHotActivity.class);
        rows = rows(hot, R.id.listview_overhot);
        assertEquals("高温率48.0%", cell(rows, 0, "rate"));
        shadowOf((ListView) hot.findViewById(R.id.listview_overhot)).performItemClick(0);
        OverHotDetailActivity hotDetail = next(hot, OverHotDetailActivity.class);
        assertEquals("92.0 ℃", text(hotDetail, R.id.averaget_text_overhot));
        assertEquals("80 ℃", text(hotDetail, R.id.fanstartt_text_overhot));
        assertEquals(48f, pie(hotDetail, R.id.piechart_overhotdetail), 0.01f);

        OverCurrentActivity current = tile(alerts, R.id.overcurrent_alert, OverCurrentActivity.class);
        rows = rows(current, R.id.listview_overcurrent);
        assertEquals("过流率10.0%", cell(rows, 0, "rate"));
        assertEquals("无锡恒通电子有限公司", cell(rows, 0, "name"));
        shadowOf((ListView) current.findViewById(R.id.listview_overcurrent)).performItemClick(0);
        OverCurrentDetailActivity currentDetail = next(current, OverCurrentDetailActivity.class);
        assertEquals("140.0A", text(currentDetail, R.id.ratedc_text_overcurrentdetail));
        assertEquals("0.78MPa", text(currentDetail, R.id.pressure_text_overcurrentdetail));
        assertEquals(10f, pie(currentDetail, R.id.piechart_overcurrentdetail), 0.01f);

        // The tile id overvoltage2_alert opens OverVoltageActivity, whose row is labelled as a
        // low-frequency rate.
        OverVoltageActivity low = tile(alerts, R.id.overvoltage2_alert, OverVoltageActivity.class);
        rows = rows(low, R.id.listview_overvoltage);
        assertEquals("低频率60.0%", cell(rows, 0, "rate"));
        shadowOf((ListView) low.findViewById(R.id.listview_overvoltage)).performItemClick(0);
        OverVoltageDetailActivity lowDetail = next(low, OverVoltageDetailActivity.class);
        assertEquals("26.0 Hz", text(lowDetail, R.id.averagef_text_overpressdetaill));
        assertEquals("78.0 ℃", text(lowDetail, R.id.averaget_text_overpressdetaill));
        assertEquals("20 Hz", text(lowDetail, R.id.lowf_text_overpressdetaill));
        assertEquals(60f, pie(lowDetail, R.id.piechart_overvoltagedetail), 0.01f);

        TransducerOverHotActivity inverter = tile(alerts, R.id.tranduceroverhot_alert, TransducerOverHotActivity.class);
        rows = rows(inverter, R.id.listview_tranduceroverhot);
        assertEquals("变频器过热率60.0%", cell(rows, 0, "rate"));
        shadowOf((ListView) inverter.findViewById(R.id.listview_tranduceroverhot)).performItemClick(0);
        TransducerOverHotDetailActivity inverterDetail = next(inverter, TransducerOverHotDetailActivity.class);
        assertEquals("79", text(inverterDetail, R.id.t_text_transduceroverhotdetail));
        assertEquals("154.0", text(inverterDetail, R.id.averagec_text_transduceroverhotdetail));
        assertEquals("50", text(inverterDetail, R.id.upf_text_transduceroverhotdetail));
        assertEquals(60f, pie(inverterDetail, R.id.piechart_transduceroverhotdetail), 0.01f);

        // Both the filter list and the overload list open PowerAbnormalDetailActivity, whose rows
        // are read by position. Rows 3 and 4 hold the two power figures, and row 5 holds the
        // direction and the percentage.
        AirFilterBlockActivity filter = tile(alerts, R.id.AirFilter_Alert, AirFilterBlockActivity.class);
        rows = rows(filter, R.id.listview_AirFilterBlock);
        assertEquals("偏低 15.0%", cell(rows, 0, "rate"));
        shadowOf((ListView) filter.findViewById(R.id.listview_AirFilterBlock)).performItemClick(0);
        ListAdapter detailRows = rows(next(filter, PowerAbnormalDetailActivity.class), R.id.listView_PowerAbnormalDetail);
        assertEquals("55", cell(detailRows, 3, "data")); // rated
        // The three figures agree: 55 less 15 percent is 55 × 0.85 = 46.75.
        assertEquals("46.75", cell(detailRows, 4, "data")); // converted
        assertEquals("偏小", cell(detailRows, 5, "name"));
        assertEquals("15.0%", cell(detailRows, 5, "data"));

        OverLoadActivity load = tile(alerts, R.id.OverLoad_Alert, OverLoadActivity.class);
        rows = rows(load, R.id.listview_OverLoad);
        assertEquals("偏高 10.0%", cell(rows, 0, "rate"));
        assertEquals("PG-22(工频)", cell(rows, 0, "type"));
        shadowOf((ListView) load.findViewById(R.id.listview_OverLoad)).performItemClick(0);
        PowerAbnormalDetailActivity loadDetail = next(load, PowerAbnormalDetailActivity.class);
        detailRows = rows(loadDetail, R.id.listView_PowerAbnormalDetail);
        assertEquals("偏大", cell(detailRows, 5, "name"));
        assertEquals("10.0%", cell(detailRows, 5, "data"));

        // PowerAbnormal's menu: the machine is looked up with 8 and opened live (J12)
        shadowOf(loadDetail).clickMenuItem(R.id.action_settings);
        // The menu's lookup finishes asynchronously. peekNextStartedActivity waits without
        // consuming the intent, which getNextStartedActivity then takes.
        waitFor(() -> shadowOf(loadDetail).peekNextStartedActivity() != null);
        Intent live = shadowOf(loadDetail).getNextStartedActivity();
        assertEquals(JK_PowerFActivity.class.getName(), live.getComponent().getClassName());
        Compressor c = (Compressor) live.getSerializableExtra("COMPRESSOR");
        assertEquals("10003", c.comID);
        // The live screen receives the whole machine record; both its id and its code are checked.
        assertEquals("PG2101100007", c.code);
    }

    // J26 rule: an agent sees only its own companies' machines; no alarm there gives the list's own message
    @Test
    public void noAlarmGivesItsMessage() {
        // The agent account uses its own home screen and tile. Its alarm lists are expected to be
        // empty here.
        AlertActivity alerts = alerts(TestSupport.AGENT, ServerAgentActivity.class, R.id.alert_server_agent);
        OverCurrentActivity current = tile(alerts, R.id.overcurrent_alert, OverCurrentActivity.class);
        // Each list has its own no-alarm toast text, so matching the exact string proves which
        // screen produced it.
        waitFor(() -> "近期没有过流".equals(ShadowToast.getTextOfLatestToast()));
        ListView lv = current.findViewById(R.id.listview_overcurrent);
        // Either no adapter or an empty one is accepted, because the list may never be given an
        // adapter when nothing is found.
        assertTrue(lv.getAdapter() == null || lv.getAdapter().getCount() == 0);
        // The returned screen is not kept; only its toast, which differs from the previous one, is
        // awaited.
        tile(alerts, R.id.tranduceroverhot_alert, TransducerOverHotActivity.class);
        waitFor(() -> "近期没有变频器过热".equals(ShadowToast.getTextOfLatestToast()));
    }
}
