package com.pelvolix.mobo.sale;

import static com.pelvolix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.pelvolix.TestSupport;
import com.pelvolix.mobo.service.SpecificationActivity;
import com.pelvolix.mobo.user.FlowerDetailActivity;
import com.pelvolix.mobo.user.FlowerListActivity;
import com.pelvolix.mobo2.FindCompanyActivity;
import com.pelvolix.mobo2.PDFReaderActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.ServersActivity;
import com.pelvolix.mobo2.ToolActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * J35 flow meters (DTU) and J43 manuals. Meter F1001 of 苏州宏达 has stored readings on 2024/05/05
 * (energy 152300 → 152772 kWh, flow 2803100 → 2808026 m3) and 2024/05/06 (152772 → 153332 kWh,
 * 2808026 → 2813830 m3), and one lone reading on 2024/05/03, see stubs/backend/seed-flow.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class FlowJobsTest {

    @Before
    public void backend() {
        TestSupport.backend();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static ListAdapter rows(Activity a, int list) {
        waitFor(() -> a.findViewById(list) != null && ((ListView) a.findViewById(list)).getAdapter() != null
                && ((ListView) a.findViewById(list)).getAdapter().getCount() > 0);
        return ((ListView) a.findViewById(list)).getAdapter();
    }

    @SuppressWarnings("unchecked")
    private static String cell(ListAdapter rows, int row, String key) {
        return String.valueOf(((Map<String, Object>) rows.getItem(row)).get(key));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The factory service's home → DTU tile → its followed companies. */
    private static ActivityController<FlowCompaniesListActivity> companies() {
        ServersActivity home = TestSupport.home(ServersActivity.class, TestSupport.SERVICE);
        home.findViewById(R.id.DTU_servers).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(FlowCompaniesListActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(FlowCompaniesListActivity.class, i).setup();
    }

    /** Follows the first company found for the text (FindCompany method 4, I), back on the list. */
    private static ActivityController<FlowCompaniesListActivity> follow(ActivityController<FlowCompaniesListActivity> lc, String text) {
        shadowOf(lc.get()).clickMenuItem(R.id.action_settings);
        FindCompanyActivity find = next(lc.get(), FindCompanyActivity.class);
        ((EditText) find.findViewById(R.id.edit_findcompany)).setText(text);
        find.findViewById(R.id.button_findcompany).performClick();
        rows(find, R.id.listview_companylist);
        ((ListView) find.findViewById(R.id.listview_companylist)).performItemClick(null, 0, 0);
        assertTrue(find.isFinishing());
        lc.pause().resume();
        return lc;
    }

    /** The meters of the list's first company (G); back on the list afterwards. */
    private static FlowerListActivity meters(ActivityController<FlowCompaniesListActivity> lc) {
        ((ListView) lc.get().findViewById(R.id.listview_flowcompanieslist)).performItemClick(null, 0, 0);
        FlowerListActivity meters = next(lc.pause().get(), FlowerListActivity.class);
        lc.resume();
        return meters;
    }

    /** FlowRecordActivity of the first meter (F1001 of 苏州宏达), its picker set to the day and refreshed. */
    private static FlowRecordActivity record(FlowerListActivity meters, int year, int month, int day) {
        rows(meters, R.id.listview_flower);
        ((ListView) meters.findViewById(R.id.listview_flower)).performItemClick(null, 0, 0);
        FlowRecordActivity record = next(meters, FlowRecordActivity.class);
        waitFor(() -> !text(record, R.id.selecteddate).isEmpty()); // today's totals
        ((DatePicker) record.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        shadowOf(record).clickMenuItem(R.id.action_settings);
        String date = String.format("%d/%02d/%02d", year, month, day);
        waitFor(() -> text(record, R.id.selecteddate).equals(date));
        return record;
    }

    /** The day's chart (J): the record's totals tapped, it fetches the day before, then opens the chart. */
    private static FlowChartActivity chart(FlowRecordActivity record) {
        record.findViewById(R.id.layout1_flowrecord).performClick();
        waitFor(() -> shadowOf(record).peekNextStartedActivity() != null);
        FlowChartActivity chart = next(record, FlowChartActivity.class);
        waitFor(() -> ((LineChart) chart.findViewById(R.id.chart_flowchart)).getData() != null);
        return chart;
    }

    /** Sets a date of FlowerDetailActivity through its date dialog. */
    private static void pick(Activity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) d.findViewById(R.id.datePicker_datedialog)).updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's click runs from the main looper
    }

    /** The chart's date-range screen, asked for the days of May 2024 from fromDay to toDay. */
    private static FlowerDetailActivity range(FlowChartActivity chart, int fromDay, int toDay) {
        chart.findViewById(R.id.datelayout_flowchart).performClick();
        FlowerDetailActivity range = next(chart, FlowerDetailActivity.class);
        waitFor(() -> !text(range, R.id.flower_flowerdetail).isEmpty()); // the last 7 days
        pick(range, R.id.startdate_flowerdetail, 2024, 5, fromDay);
        pick(range, R.id.enddate_flowerdetail, 2024, 5, toDay);
        range.findViewById(R.id.button_flowerdetail).performClick();
        return range;
    }

    // J35: DTU tile → follow a company (FindCompany method 4, I) → its meters (G) → a day's totals (K)
    // → the day's chart (J, rates against the day before) → readings chart → totals over a date range.
    @Test
    public void flowAndEnergyOfAFollowedCompanysMeter() {
        ActivityController<FlowCompaniesListActivity> lc = companies();
        ListView followed = lc.get().findViewById(R.id.listview_flowcompanieslist);
        assertEquals(0, followed.getAdapter().getCount());
        follow(lc, "宏达"); // back on the list: the picked company is followed
        assertEquals(1, followed.getAdapter().getCount());
        assertEquals("苏州宏达机械有限公司", cell(followed.getAdapter(), 0, "name"));

        // a company followed last and removed (long press) stays removed after a meter list (issue 16)
        follow(lc, "恒通");
        assertEquals("无锡恒通电子有限公司", cell(followed.getAdapter(), 0, "name")); // newest first
        followed.getOnItemLongClickListener().onItemLongClick(followed, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FlowerListActivity meters = meters(lc);
        assertEquals(1, followed.getAdapter().getCount());
        assertEquals("苏州宏达机械有限公司", cell(followed.getAdapter(), 0, "name"));

        ListAdapter m = rows(meters, R.id.listview_flower);
        assertEquals(2, m.getCount());
        assertEquals("1号站房流量计", cell(m, 0, "name"));
        assertEquals("F1001", cell(m, 0, "code"));
        FlowRecordActivity record = record(meters, 2024, 5, 6);
        assertEquals("5804", text(record, R.id.totalflow));
        assertEquals("560", text(record, R.id.totalenergy));
        assertEquals("46.0", text(record, R.id.power));
        FlowChartActivity chart = chart(record);
        LineChart lc2 = chart.findViewById(R.id.chart_flowchart);
        assertEquals("5804 m3", text(chart, R.id.flow_flowchart));
        assertEquals("+17.8 %", text(chart, R.id.rateflow_flowchart)); // 5804 against 4926
        assertEquals("+18.6 %", text(chart, R.id.rateenergy_flowchart)); // 560 against 472
        assertEquals(24, lc2.getData().getXValCount());

        chart.findViewById(R.id.button_flowchart).performClick();
        FlowChartDetailActivity readings = next(chart, FlowChartDetailActivity.class);
        LineChart rc = readings.findViewById(R.id.chart_flowchartdetail);
        assertEquals(25, rc.getData().getXValCount()); // the day's 25 readings, 07:00 to 19:00
        assertEquals("07:30", rc.getData().getXVals().get(1));

        FlowerDetailActivity range = range(chart, 5, 6);
        waitFor(() -> text(range, R.id.flower_flowerdetail).equals("10730 m3"));
        assertEquals("1032 kWh", text(range, R.id.power_flowerdetail));
        assertEquals("5.77", text(range, R.id.cflower_flowerdetail)); // kWh·60 / m3
        assertEquals("0.096", text(range, R.id.cpower_flowerdetail));
    }

    // The day's chart splits the cumulative counters into hours: an hour ends at the first reading
    // after it; hours without readings get 0 and "-"; the hours add up to the day's totals.
    @Test
    public void hourlyValuesFromCumulativeCounters() {
        FlowChartActivity chart = chart(record(meters(follow(companies(), "宏达")), 2024, 5, 6));
        chart.findViewById(R.id.hourlayout_flowchart).performClick();
        HourFlowActivity hours = next(chart, HourFlowActivity.class);
        ListAdapter rows = rows(hours, R.id.list_hourflow);
        assertEquals(25, rows.getCount()); // header + 24 hours
        assertEquals("0", cell(rows, 1, "flow")); // 0:00-1:00, before the first reading
        assertEquals("-", cell(rows, 1, "rate"));
        assertEquals("411", cell(rows, 8, "flow")); // 7:00-8:00: 2808437 - 2808026
        assertEquals("8:00-9:00", cell(rows, 9, "time"));
        assertEquals("477", cell(rows, 9, "flow")); // 2808914 - 2808437
        assertEquals("47", cell(rows, 9, "energy")); // 152861 - 152814
        assertEquals("5.91", cell(rows, 9, "rate"));
        assertEquals("0.099", cell(rows, 9, "fe"));
        assertEquals("0", cell(rows, 20, "flow")); // 19:00-20:00: after the last reading
        int flow = 0, energy = 0;
        for (int i = 1; i < 25; i++) {
            flow += Integer.parseInt(cell(rows, i, "flow"));
            energy += Integer.parseInt(cell(rows, i, "energy"));
        }
        assertEquals(5804, flow);
        assertEquals(560, energy);
    }

    // A day without readings has no totals, and its chart can't be opened.
    @Test
    public void dayWithNoReadings() {
        FlowRecordActivity record = record(meters(follow(companies(), "宏达")), 2024, 5, 4);
        assertEquals("", text(record, R.id.totalflow));
        assertEquals("", text(record, R.id.totalenergy));
        record.findViewById(R.id.layout2_flowrecord).performClick();
        assertEquals("没有可用数据，请重新选择日期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(record).getNextStartedActivity());
    }

    // A date range over which the meter's counters did not move (2024/05/03: one reading) has no per-unit values.
    @Test
    public void rangeWithNoFlowHasNoPerUnitValues() {
        FlowerDetailActivity range = range(chart(record(meters(follow(companies(), "宏达")), 2024, 5, 6)), 3, 3);
        waitFor(() -> text(range, R.id.flower_flowerdetail).equals("0 m3"));
        assertEquals("0 kWh", text(range, R.id.power_flowerdetail));
        assertEquals("-", text(range, R.id.cflower_flowerdetail));
        assertEquals("-", text(range, R.id.cpower_flowerdetail));
    }

    // J43: Tools → manuals → a manual not yet on the phone is downloaded from mobo.files and opened.
    @Test
    public void downloadAndReadAManual() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        File saved = new File("/sdcard/mobo/CP650系列一体机.pdf");
        saved.delete();
        try {
            ToolActivity tool = Robolectric.buildActivity(ToolActivity.class).setup().get();
            tool.findViewById(R.id.specification_tool).performClick();
            SpecificationActivity spec = next(tool, SpecificationActivity.class);
            ListAdapter manuals = rows(spec, R.id.inverterType_Specification);
            assertEquals(7, manuals.getCount());
            assertEquals("CP650系列一体机.pdf", cell(manuals, 2, "name"));
            ((ListView) spec.findViewById(R.id.inverterType_Specification)).performItemClick(null, 2, 2);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("文件不存在，是否下载？", shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(spec).peekNextStartedActivity() != null);
            PDFReaderActivity reader = next(spec, PDFReaderActivity.class);
            assertEquals("CP650系列一体机.pdf", reader.getIntent().getStringExtra("NAME"));
            assertEquals(saved.getPath(), reader.getIntent().getStringExtra("PATH"));
            String pdf = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF-"));
            assertTrue(pdf.contains("CP650 series all-in-one unit manual"));
            assertNull(ShadowToast.getTextOfLatestToast()); // no "can't open"
        } finally {
            saved.delete(); // the folder stays: another run's update download (J07) may be using it
        }
    }
}
