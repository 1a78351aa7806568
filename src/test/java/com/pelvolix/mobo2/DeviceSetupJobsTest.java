/*
 * Drives, under Robolectric with the zh resource qualifier, the screens a host opens with a
 * CURRENTUSER extra: customer registration, binding a device to a customer found through a company
 * search, the communication-code check, recording a machine's position and binding model codes by
 * scanning. Each step builds the screen from the intent the previous screen started (through
 * next), types into its fields and clicks, then waits through TestSupport.waitFor for a toast or
 * view text, because backend replies arrive asynchronously. The registration, binding and location
 * tests call Backend.reset in a finally block, so the accounts, units and positions they write do
 * not carry over into other tests.
 */
package com.pelvolix.mobo2;

import static com.pelvolix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.pelvolix.TestSupport;
import com.pelvolix.mobo.service.EquipmentLocationActivity;
import com.pelvolix.mobo.service.TestRigsterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

/** J49-J52: screens the host starts with a CURRENTUSER (no tile): register a customer, bind a device, locate a machine, test binding. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class DeviceSetupJobsTest {

    /**
     * Takes the intent the given screen started most recently, checks that it names the expected
     * class, then builds that class with the same intent and runs setup (create, start, resume),
     * so the extras the app put in reach the new screen. If nothing was started, the intent is
     * null and the call fails with a NullPointerException.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /**
     * Writes the text straight into the EditText with setText; no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the string resource in the test's zh locale, then waits until the most recent toast
     * shows exactly that text. Only the latest toast is compared, so an earlier toast with the
     * same text would also satisfy the wait.
     */
    private static void toast(Activity a, int string) {
        String t = a.getString(string);
        waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The host-started menu, with the CURRENTUSER of the factory service's login. */
    private static RegisterAndAddActivity menu() {
        // The extra holds the object TestSupport.login returns for the factory service account, as
        // a host passes in its logged-in user.
        Intent i = new Intent().putExtra("CURRENTUSER", TestSupport.login(TestSupport.SERVICE));
        return Robolectric.buildActivity(RegisterAndAddActivity.class, i).setup().get();
    }

    // J49: RegisterAndAdd → Register (2): the new account logs in; the same account again is refused.
    @Test
    public void registerACustomerAccount() {
        // The phone number doubles as the new account name; the second submission below is refused
        // only because the first one registered it.
        String phone = "13912340049";
        RegisterAndAddActivity menu = menu();
        try {
            menu.findViewById(R.id.register_registerandadd).performClick();
            RegisterActivity reg = next(menu, RegisterActivity.class);
            type(reg, R.id.editname_register, phone);
            type(reg, R.id.editpass_register, "zc8899");
            type(reg, R.id.editrepass_register, "zc8899");
            type(reg, R.id.company_register, "常州新登机械有限公司");
            type(reg, R.id.address_register, "江苏省常州市新北区登记路9号");
            type(reg, R.id.contactname_register, "周新");
            // The password and repeated password match, and every field is filled, so the form is
            // submitted rather than refused locally.
            reg.findViewById(R.id.ok_register).performClick();
            toast(reg, R.string.success);
            Intent home = TestSupport.home(phone); // a customer's home, of the new company
            assertEquals(UserFunctionActivity.class.getName(), home.getComponent().getClassName());
            // Logging in with the new account returns the company typed into the form, which shows
            // the registration stored it.
            assertEquals("常州新登机械有限公司", TestSupport.login(phone).getCompany());
            // Clears the toast record, so the wait below can only be satisfied by the toast that
            // answers the repeated submission.
            ShadowToast.reset();
            // The form still holds the same values, so this click registers the identical account
            // a second time.
            reg.findViewById(R.id.ok_register).performClick();
            toast(reg, R.string.account_registered);
        } finally {
            // Removes the new account so it does not exist in other tests.
            Backend.reset();
        }
    }

    // J50: RegisterAndAdd → AddDevice, customer picked by account (FindCompany method 2, a2@), bound
    // with its communication code (4): the unit then shows in the customer's unit list (5).
    @Test
    public void bindADeviceToACustomer() {
        RegisterAndAddActivity menu = menu();
        try {
            menu.findViewById(R.id.add_registerandadd).performClick();
            // The controller is kept because the screen is later paused and resumed to act out the
            // return from the company search.
            ActivityController<AddDeviceActivity> ac = Robolectric.buildActivity(AddDeviceActivity.class,
                    shadowOf(menu).getNextStartedActivity()).setup();
            AddDeviceActivity add = ac.get();
            while (shadowOf(add).getNextStartedActivity() != null) ; // a focus on the company field opens a search
            add.findViewById(R.id.name_customer_edit).requestFocus();
            FindCompanyActivity find = next(add, FindCompanyActivity.class);
            type(find, R.id.edit_findcompany, TestSupport.CUSTOMER);
            find.findViewById(R.id.button_findcompany).performClick();
            // The result list appears only once the search reply has been handled, so the test
            // waits for it before clicking.
            waitFor(() -> find.findViewById(R.id.listview_companylist) != null);
            ListView found = find.findViewById(R.id.listview_companylist);
            found.performItemClick(null, 0, 0);
            // The customer and company fields are checked only after this resume, which is when
            // the add screen shows the row picked in the search.
            ac.pause().resume(); // back from the search
            assertEquals(TestSupport.CUSTOMER, text(add, R.id.name_customer_edit));
            assertEquals("苏州宏达机械有限公司", text(add, R.id.name_company_edit));
            type(add, R.id.name_adddevice_edit, "三号车间");
            type(add, R.id.code_adddevice_edit, "PV2412179050");
            type(add, R.id.mode_adddevice_edit, "PV-37A");
            type(add, R.id.connection_adddevice_edit, "A2011570402C"); // device 0x2742 = 10050
            add.findViewById(R.id.adddevicebt).performClick();
            toast(add, R.string.success);

            // Logs in as the customer and opens its home screen, independent of the service
            // session used for the binding.
            Activity home = TestSupport.home(UserFunctionActivity.class, TestSupport.CUSTOMER);
            home.findViewById(R.id.control_userfunction).performClick();
            UserActivity units = next(home, UserActivity.class);
            // Both the list view and its adapter are filled asynchronously, so the wait needs both
            // before the row count is read.
            waitFor(() -> units.findViewById(R.id.listview_user) != null
                    && ((ListView) units.findViewById(R.id.listview_user)).getAdapter() != null);
            ListAdapter rows = ((ListView) units.findViewById(R.id.listview_user)).getAdapter();
            // The customer's three existing units plus the new one, which is listed last at index
            // 3; rows are maps with name and code keys.
            assertEquals(4, rows.getCount());
            @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) rows.getItem(3);
            assertEquals("PV-37A", row.get("name"));
            assertEquals("PV2412179050", row.get("code"));
            units.finish();
        } finally {
            // Drops the binding so the customer has its original three units again.
            Backend.reset();
        }
    }

    // The communication code: 12 hex digits whose CRC (Modbus CRC-16 of the rearranged first 4 bytes)
    // matches; an incomplete form or a wrong code is refused before anything is sent.
    @Test
    public void communicationCodeIsChecked() {
        // No Backend.reset here: every click in this test is refused on the screen, so the backend
        // state is not changed.
        RegisterAndAddActivity menu = menu();
        menu.findViewById(R.id.add_registerandadd).performClick();
        AddDeviceActivity add = next(menu, AddDeviceActivity.class);
        // The account is typed directly instead of going through the company search; the
        // completeness and code checks do not need the search result.
        type(add, R.id.name_customer_edit, TestSupport.CUSTOMER);
        type(add, R.id.code_adddevice_edit, "PV2412179051");
        type(add, R.id.mode_adddevice_edit, "PV-37A");
        type(add, R.id.connection_adddevice_edit, "a20d0970403c"); // valid (device 10051), but no name
        add.findViewById(R.id.adddevicebt).performClick();
        // Asserted without waiting because the refusal toast is shown during the click itself.
        assertEquals(add.getString(R.string.please_enter_complete), ShadowToast.getTextOfLatestToast());
        type(add, R.id.name_adddevice_edit, "四号车间");
        for (String wrong : new String[]{"a20d0970413c", "a20d0970403g"}) { // CRC wrong; not a hex digit
            // Cleared on each pass so the assertion reads the toast raised by this pass's click,
            // not the one left from the previous code.
            ShadowToast.reset();
            type(add, R.id.connection_adddevice_edit, wrong);
            add.findViewById(R.id.adddevicebt).performClick();
            // The wrong code is the assertion message, so a failure names which of the two codes
            // was accepted.
            assertEquals(wrong, add.getString(R.string.communication_device_number_error), ShadowToast.getTextOfLatestToast());
        }
    }

    // J51: EquipmentLocation: the phone's position (LocationManager) is recorded for a machine (Waa).
    @Test
    public void recordAMachinesLocation() {
        // Grants both location permissions to the application under Robolectric so the screen's
        // location requests are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The GPS provider must be enabled for the simulated fix below to reach the screen's
        // listeners.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        try {
            EquipmentLocationActivity a = Robolectric.buildActivity(EquipmentLocationActivity.class,
                    new Intent().putExtra("CURRENTUSER", TestSupport.login(TestSupport.SERVICE))).setup().get();
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(31.268125);
            here.setLongitude(120.548375);
            here.setTime(System.currentTimeMillis());
            // Feeds the fix to the shadow LocationManager; idling the main looper next delivers it
            // before the menu is used.
            shadowOf(lm).simulateLocation(here);
            shadowOf(Looper.getMainLooper()).idle();
            // The settings menu item opens the dialog that asks for the machine code whose
            // position is recorded.
            shadowOf(a).clickMenuItem(R.id.action_settings);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.mydialog_setdata_edit)).setText("PV-2205200034");
            // The positive button sends the machine code together with the position the screen
            // received.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            toast(a, R.string.success);
            Activity home = TestSupport.home(ServersActivity.class, TestSupport.SERVICE);
            home.findViewById(R.id.map_servers).performClick(); // the machine's marker is at the new place
            AMap map = ((MapView) next(home, MapActivity.class).findViewById(R.id.mapview_Map)).getMap();
            // The coordinates are compared exactly, so they must reach the map marker unchanged
            // from the simulated fix.
            waitFor(() -> map.getMapScreenMarkers().stream().anyMatch(m -> m.getPosition().latitude == 31.268125
                    && m.getPosition().longitude == 120.548375));
        } finally {
            // Removes the recorded position so other tests see the machine's original place.
            Backend.reset();
        }
    }

    // J52: TestRigster: a scanned flow card gives its machine code (Wad1@), a scanned model code is
    // bound to that machine (Wab); a model code bound to another machine is refused.
    @Test
    public void testBindingByScanning() {
        // No Backend.reset in this test: the binding it makes stays in the backend state after the
        // test ends.
        TestRigsterActivity a = Robolectric.buildActivity(TestRigsterActivity.class,
                new Intent().putExtra("CURRENTUSER", TestSupport.login(TestSupport.SERVICE))).setup().get();
        scan(a, R.id.button1_TestRigster, "LZ2412010032");
        // The flow card's reply fills the equipment field with the machine code the backend
        // returns for it.
        waitFor(() -> text(a, R.id.equipment_TestRigster).equals("PV2412010032"));
        scan(a, R.id.button2_TestRigster, "MPV37A240033"); // already on PV2412010033
        // The settings menu item submits the scanned model code for the machine shown.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        // The refusal toast names the machine the model code is already bound to.
        waitFor(() -> "型号码已绑定PV2412010033".equals(ShadowToast.getTextOfLatestToast()));
        scan(a, R.id.button2_TestRigster, "MPV37A240032");
        shadowOf(a).clickMenuItem(R.id.action_settings);
        // On success the field shows machine code and model code joined by a slash, and the final
        // dialog repeats the same text.
        waitFor(() -> text(a, R.id.codeMode_TestRigster).equals("PV2412010032/MPV37A240032"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PV2412010032/MPV37A240032", shadowOf(done).getMessage().toString());
    }

    // J52 rule: a flow card that is not found leaves no machine from the card before, so nothing is bound to it
    @Test
    public void unknownFlowCardBindsNothing() {
        TestRigsterActivity a = Robolectric.buildActivity(TestRigsterActivity.class,
                new Intent().putExtra("CURRENTUSER", TestSupport.login(TestSupport.SERVICE))).setup().get();
        scan(a, R.id.button1_TestRigster, "LZ2412010032");
        waitFor(() -> text(a, R.id.equipment_TestRigster).equals("PV2412010032"));
        // A second scan with a card the backend does not know; its fail toast is awaited below.
        scan(a, R.id.button1_TestRigster, "LZ2412019999");
        waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        scan(a, R.id.button2_TestRigster, "MPV37A240099");
        shadowOf(a).clickMenuItem(R.id.action_settings);
        // Asserted without waiting: the incomplete-form toast is raised during the click, which
        // shows the machine from the first card was cleared.
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Presses the scan button, then hands the code to TestSupport.scan as the scanned result.
     */
    private static void scan(TestRigsterActivity a, int button, String code) {
        a.findViewById(button).performClick();
        TestSupport.scan(a, code);
    }
}
