/*
 * Robolectric tests that walk the app's screens from a logged-in home screen to order lists, order
 * details, the rating screen and two map screens, with data served by Backend. Each navigation
 * step is a click that queues an intent on the shadow activity; started checks which screen that
 * intent targets and next builds and sets it up, so the click must come before the helper. Lists
 * and details load asynchronously, so rows and open keep polling with waitFor until the expected
 * content appears. Picker screens hand their result intent back to the caller through
 * receiveResult, and tests that change backend data call Backend.reset in finally so later tests
 * start from the same data.
 */
package com.pelvolix.mobo2;

import static com.pelvolix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.pelvolix.TestSupport;
import com.pelvolix.mobo.service.SearchCompanyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import backend.Backend;

/** J22, J23 (service orders), J19 (service vehicles) and J34 (device map) from the home screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderJobsTest {

    /** The home screen that the account's login opens. */
    private static Activity home(String account) {
        // The service account lands on ServersActivity; every other account gets
        // UserFunctionActivity.
        Class<? extends Activity> home = account.equals(TestSupport.SERVICE) ? ServersActivity.class : UserFunctionActivity.class;
        return TestSupport.home(home, account);
    }

    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity takes the next queued intent. Comparing its component class makes
        // the test fail here if the click opened a different screen than expected.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // setup runs create, start and resume, so whatever loading the screen starts in those
        // steps is already under way when it is returned.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    private static <T extends Activity> T tile(Activity home, int tile, Class<T> screen) {
        home.findViewById(tile).performClick();
        return next(home, screen);
    }

    private static ListAdapter rows(View root, int list, int count) {
        ListView lv = root.findViewById(list);
        // Waits for the exact count, not just any rows, so a list that is still filling or ends up
        // with a different size never passes this point.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return lv.getAdapter();
    }

    @SuppressWarnings("unchecked")
    private static String cell(ListAdapter rows, int row, String key) {
        // Each row item is a map keyed by column name; String.valueOf turns a missing key into the
        // text "null", so a missing column cannot match an expected "" by accident.
        return String.valueOf(((Map<String, Object>) rows.getItem(row)).get(key));
    }

    private static void tap(View root, int list, int row) {
        ListView lv = root.findViewById(list);
        // The row view is inflated fresh with no convertView, and the row index is passed as both
        // position and id to the item-click listener.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    /** What a list row shows in one of its views. */
    private static String shown(View root, int list, int row, int view) {
        ListView lv = root.findViewById(list);
        // Reads the bound row view rather than the adapter's map, so this checks what the row
        // actually displays after binding.
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(view)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /** The customer's service orders (k), as its home's service-list tile opens them (father right 0199). */
    private static ServerlistMapActivity customerOrders() {
        // The customer account used here is the one whose orders the J22 and J23 tests expect.
        return tile(home(TestSupport.CUSTOMER_0199), R.id.serverlist_userfunction, ServerlistMapActivity.class);
    }

    private static ServerlistDisplayActivity open(Activity list, int listId, int row) {
        tap(content(list), listId, row);
        ServerlistDisplayActivity detail = next(list, ServerlistDisplayActivity.class);
        // The detail screen fills in after a load, so an empty order code means it has not arrived
        // yet.
        waitFor(() -> text(detail, R.id.codetext_serverlistdisplay).length() > 0);
        return detail;
    }

    // J22 (customer): orders of the own company, one order's detail (l) and its replaced parts
    @Test
    public void customerSeesOrderDetailAndParts() {
        ServerlistMapActivity list = customerOrders();
        // The customer's company is expected to have exactly two orders.
        ListAdapter rows = rows(content(list), R.id.listview_serverlistmap, 2);
        assertEquals("FW2405060001", cell(rows, 0, "code"));
        assertEquals("2024-05-06", cell(rows, 0, "time"));
        assertEquals("更换油滤;更换空滤;加注润滑油", cell(rows, 0, "content"));
        // An unrated order shows the app's no_rating text, while the second row, already rated,
        // shows an empty evaluate cell.
        assertEquals(list.getString(R.string.no_rating), cell(rows, 0, "evaluate"));
        assertEquals("", cell(rows, 1, "evaluate"));

        ServerlistDisplayActivity detail = open(list, R.id.listview_serverlistmap, 0);
        assertEquals("定期保养", text(detail, R.id.type_serverlistdisplay));
        assertEquals("2024-05-06 10:05:00", text(detail, R.id.timetext_serverlistdisplay));
        assertEquals("860", text(detail, R.id.totalprice_serverlistdisplay));
        assertEquals("720", text(detail, R.id.salelpricetext_serverlistdisplay));
        // The fourth content section of the detail screen opens the list of replaced parts.
        detail.findViewById(R.id.content4_serverlistdisplay).performClick();
        FixPartInfoActivity parts = next(detail, FixPartInfoActivity.class);
        ListAdapter partRows = rows(content(parts), R.id.listview_fixpartinfo, 3);
        // A part row's name carries both the part and its quantity, so only its start and end are
        // checked.
        assertTrue(cell(partRows, 2, "name").startsWith("螺杆润滑油"));
        assertTrue(cell(partRows, 2, "name").endsWith("x2桶"));
    }

    // J22 (factory service): by company (picker, j then k), by phone (j…@2, k) and by code (m); a code that finds nothing;
    // a row shows the customer in its name line and the date in its time line
    @Test
    public void serviceFindsOrdersByCompanyPhoneAndCode() {
        ServiceOrderMasterActivity master = tile(home(TestSupport.SERVICE), R.id.findserverlist_servers, ServiceOrderMasterActivity.class);
        View pages = master.findViewById(R.id.page_ServierOrderMaster);
        master.findViewById(R.id.edit_company_ServiceOrder).performClick();
        // The company field opens SearchCompanyActivity; the intent is kept so the picker's result
        // can be returned against it below.
        Intent ask = started(master, SearchCompanyActivity.class);
        SearchCompanyActivity picker = Robolectric.buildActivity(SearchCompanyActivity.class, ask).setup().get();
        ((EditText) picker.findViewById(R.id.edit_SearchCompany)).setText("宏达");
        picker.findViewById(R.id.search_SearchCompany).performClick();
        assertEquals("苏州宏达机械有限公司", cell(rows(content(picker), R.id.list_SearchCompany, 1), 0, "name"));
        tap(content(picker), R.id.list_SearchCompany, 0);
        // The picked company comes back as the picker's result intent, and the company page then
        // searches by it.
        shadowOf(master).receiveResult(ask, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ListAdapter rows = rows(pages, R.id.listview_company_ServiceOrder, 1);
        assertEquals("FW2404200003", cell(rows, 0, "code"));

        ViewGroup nav = master.findViewById(R.id.navigation_ServiceOrderMaster);
        // The second navigation child switches to the phone-search page and the third, below, to
        // the code-search page.
        nav.getChildAt(1).performClick();
        ((EditText) pages.findViewById(R.id.edit_Phone_ServiceOrder)).setText("13900000002");
        pages.findViewById(R.id.button_Phone_ServiceOrder).performClick();
        rows = rows(pages, R.id.listview_Phone_ServiceOrder, 2);
        assertEquals("FW2403120007", cell(rows, 1, "code"));
        // The row's name line shows the customer company and its time line only the date, not the
        // full timestamp.
        assertEquals("无锡恒通电子有限公司", shown(pages, R.id.listview_Phone_ServiceOrder, 0, R.id.name_serverlistmap));
        assertEquals("2024-05-06", shown(pages, R.id.listview_Phone_ServiceOrder, 0, R.id.time_serverlistmap));

        nav.getChildAt(2).performClick();
        EditText code = pages.findViewById(R.id.edit_Code_ServiceOrder);
        // A lower-case code with a hyphen is still expected to find the order, so the search must
        // tolerate case and the dash.
        code.setText("fw2403-120007");
        pages.findViewById(R.id.button_Code_ServiceOrder).performClick();
        rows = rows(pages, R.id.listview_Code_ServiceOrder, 1);
        assertEquals("无锡恒通电子有限公司", cell(rows, 0, "name"));
        assertEquals("无锡恒通电子有限公司", shown(pages, R.id.listview_Code_ServiceOrder, 0, R.id.name_serverlistmap));
        assertEquals("2024-03-12", shown(pages, R.id.listview_Code_ServiceOrder, 0, R.id.time_serverlistmap));
        ServerlistDisplayActivity detail = open(master, R.id.listview_Code_ServiceOrder, 0);
        assertEquals("排气温度高停机", text(detail, R.id.contentedit_serverlistdisplay));

        // A code with no matching order yields no list and only the failure toast.
        code.setText("PV0000000000");
        pages.findViewById(R.id.button_Code_ServiceOrder).performClick();
        waitFor(() -> "检索失败,请确认输入是否正确！".equals(ShadowToast.getTextOfLatestToast()));
    }

    // J23: the customer rates an unrated order; the rating shows when the order is read again
    @Test
    public void customerRatesAnOrder() {
        // Rating writes to the backend, so the finally block resets it even when an assertion
        // fails.
        try {
            ServerlistMapActivity list = customerOrders();
            rows(content(list), R.id.listview_serverlistmap, 2);
            ServerlistDisplayActivity detail = open(list, R.id.listview_serverlistmap, 0);
            // The evaluate menu item on the detail screen opens the rating screen.
            shadowOf(detail).clickMenuItem(R.id.evaluate_settings);
            EvaluateActivity rate = next(detail, EvaluateActivity.class);
            assertTrue(rate.findViewById(R.id.submitevaluate_evaluate).isShown());
            ((RatingBar) rate.findViewById(R.id.ratingbar_evaluate)).setRating(4);
            // Four stars are expected to show the satisfied label.
            assertEquals("满意", text(rate, R.id.evaluatetext2_evaluate));
            ((EditText) rate.findViewById(R.id.suggestedit_evaluate)).setText("师傅很专业,准时到达");
            rate.findViewById(R.id.submitevaluate_evaluate).performClick();
            waitFor(() -> "非常感谢您的评价".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(rate.isFinishing());

            ServerlistMapActivity again = customerOrders();
            // Once rated, the order's evaluate cell turns empty, like the already rated second row
            // in the first test.
            assertEquals("", cell(rows(content(again), R.id.listview_serverlistmap, 2), 0, "evaluate"));
            ServerlistDisplayActivity read = open(again, R.id.listview_serverlistmap, 0);
            shadowOf(read).clickMenuItem(R.id.evaluate_settings);
            EvaluateActivity shown = next(read, EvaluateActivity.class);
            assertEquals(4f, ((RatingBar) shown.findViewById(R.id.ratingbar_evaluate)).getRating(), 0f);
            // The suggestion is expected back with its comma stored as a full stop.
            assertEquals("师傅很专业.准时到达", text(shown, R.id.suggestedit_evaluate));
            // A rated order opens read-only: the submit button is hidden and the rating bar
            // disabled.
            assertEquals(View.INVISIBLE, shown.findViewById(R.id.submitevaluate_evaluate).getVisibility());
            assertFalse(shown.findViewById(R.id.ratingbar_evaluate).isEnabled());
        } finally {
            Backend.reset();
        }
    }

    // J19: the service vehicles of the office on the map, polled; the moving ones move between polls
    @Test
    public void serviceVehiclesMoveBetweenPolls() {
        Activity home = home(TestSupport.CUSTOMER);
        home.findViewById(R.id.serverManage_userfunction).performClick();
        // The controller is kept so the finally block can drive the screen through pause, stop and
        // destroy.
        ActivityController<ServerManageActivity> screen = Robolectric.buildActivity(ServerManageActivity.class,
                started(home, ServerManageActivity.class)).setup();
        try {
            ServerManageActivity cars = screen.get();
            AMap map = ((MapView) cars.findViewById(R.id.mapview_ServerManage)).getMap();
            // myLocationStyle is a private field of the screen, read by reflection to check its
            // stroke colour.
            MyLocationStyle own = ReflectionHelpers.getField(cars, "myLocationStyle");
            assertEquals(cars.getColor(R.color.mobo_color), own.getStrokeColor()); // a colour, not its resource id
            waitFor(() -> car(map, "苏D-S1208") != null);
            LatLng first = car(map, "苏D-S1208").getPosition();
            // The first position of this vehicle is expected near latitude 31.81.
            assertEquals(31.81, first.latitude, 0.01);
            assertEquals(1, map.getMapScreenMarkers().size()); // the office's one car; no own position without a fix
            waitFor(() -> !car(map, "苏D-S1208").getPosition().equals(first)); // the next poll, 10 s later
            LatLng moved = car(map, "苏D-S1208").getPosition();
            assertTrue(moved.latitude > first.latitude && moved.longitude > first.longitude); // heading 45°: north-east
        } finally {
            screen.pause().stop().destroy(); // ends the poll loop
            Backend.reset();
        }
    }

    /**
     * Returns the first on-screen marker titled with this plate number, or null when none is shown
     * yet; calling equals on number keeps a marker with no title from throwing.
     */
    private static Marker car(AMap map, String number) {
        for (Marker m : map.getMapScreenMarkers()) if (number.equals(m.getTitle())) return m;
        return null;
    }

    // J34: the devices the user sees as markers, a marker's details, and the region search recentring the map
    @Test
    public void devicesOnTheMapAndRegionSearch() {
        MapActivity mapScreen = tile(home(TestSupport.SERVICE), R.id.map_servers, MapActivity.class);
        AMap map = ((MapView) mapScreen.findViewById(R.id.mapview_Map)).getMap();
        // The service account is expected to see exactly four device markers.
        waitFor(() -> map.getMapScreenMarkers().size() == 4);
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals("苏州宏达机械有限公司", markers.get(0).getTitle());
        assertEquals("无锡恒通电子有限公司", markers.get(3).getTitle());
        assertEquals(31.4903, markers.get(3).getPosition().latitude, 1e-6);
        // Before any search, the camera starts at this latitude.
        assertEquals(31.2655, map.getCameraPosition().target.latitude, 1e-6);

        mapScreen.findViewById(R.id.region_Map).performClick();
        // The region button opens MapReginalSearchActivity for a result, which is returned below
        // with receiveResult.
        Intent ask = started(mapScreen, MapReginalSearchActivity.class);
        MapReginalSearchActivity region = Robolectric.buildActivity(MapReginalSearchActivity.class, ask).setup().get();
        ((EditText) region.findViewById(R.id.edit_MapRegionalSearch)).setText("天一广场");
        region.findViewById(R.id.button_MapRegionalSearch).performClick();
        rows(content(region), R.id.list_MapRegionalSearch, 1);
        tap(content(region), R.id.list_MapRegionalSearch, 0);
        shadowOf(mapScreen).receiveResult(ask, Activity.RESULT_OK, shadowOf(region).getResultIntent());
        // The chosen place's coordinates become the new camera target.
        assertEquals(29.8711, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(121.5575, map.getCameraPosition().target.longitude, 1e-6);
        // A zoom of zero would mean the search moved the target without setting a zoom level.
        assertNotEquals(0, map.getCameraPosition().zoom);
    }
}
