package com.pelvolix.mobo2;

import static com.pelvolix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import com.pelvolix.TestSupport;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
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
import backend.State;

/** J49-J52: screens the host starts with a CURRENTUSER (no tile): register a customer, bind a device, locate a machine, test binding. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class DeviceSetupJobsTest {

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void toast(Activity a, int string) {
        String t = a.getString(string);
        waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static RegisterAndAddActivity menu(CURRENTUSER user) {
        return Robolectric.buildActivity(RegisterAndAddActivity.class, new Intent().putExtra("CURRENTUSER", user)).setup().get();
    }

    // J49: RegisterAndAdd → Register (2): the new account logs in; the same account again is refused.
    @Test
    public void registerACustomerAccount() {
        String phone = "13912340049";
        RegisterAndAddActivity menu = menu(TestSupport.login(TestSupport.SERVICE));
        try {
            menu.findViewById(R.id.register_registerandadd).performClick();
            RegisterActivity reg = next(menu, RegisterActivity.class);
            type(reg, R.id.editname_register, phone);
            type(reg, R.id.editpass_register, "zc8899");
            type(reg, R.id.editrepass_register, "zc8899");
            type(reg, R.id.company_register, "常州新登机械有限公司");
            type(reg, R.id.address_register, "江苏省常州市新北区登记路9号");
            type(reg, R.id.contactname_register, "周新");
            reg.findViewById(R.id.ok_register).performClick();
            toast(reg, R.string.success);
            String login = TestSupport.get("http://" + TestSupport.HOST + ":9001/?id=99999&command=3" + phone + "@zc8899");
            assertTrue(login, login.startsWith("310001@"));
            assertTrue(login, login.contains("@常州新登机械有限公司@"));
            ShadowToast.reset();
            reg.findViewById(R.id.ok_register).performClick();
            toast(reg, R.string.account_registered);
        } finally {
            synchronized (Backend.LOCK) {
                State s = Backend.state();
                s.users.removeIf(u -> u.account.equals(phone));
                s.companies.removeIf(c -> c.account.equals(phone));
            }
        }
    }

    // J50: RegisterAndAdd → AddDevice, customer picked by account (FindCompany method 2, a2@), bound
    // with its communication code (4): the unit then shows in the customer's unit list (5).
    @Test
    public void bindADeviceToACustomer() {
        RegisterAndAddActivity menu = menu(TestSupport.login(TestSupport.SERVICE));
        try {
            menu.findViewById(R.id.add_registerandadd).performClick();
            ActivityController<AddDeviceActivity> ac = Robolectric.buildActivity(AddDeviceActivity.class,
                    shadowOf(menu).getNextStartedActivity()).setup();
            AddDeviceActivity add = ac.get();
            while (shadowOf(add).getNextStartedActivity() != null) ; // a focus on the company field opens a search
            add.findViewById(R.id.name_customer_edit).requestFocus();
            FindCompanyActivity find = next(add, FindCompanyActivity.class);
            type(find, R.id.edit_findcompany, TestSupport.CUSTOMER);
            find.findViewById(R.id.button_findcompany).performClick();
            waitFor(() -> find.findViewById(R.id.listview_companylist) != null);
            ListView found = find.findViewById(R.id.listview_companylist);
            found.performItemClick(null, 0, 0);
            ac.pause().resume(); // back from the search
            assertEquals(TestSupport.CUSTOMER, text(add, R.id.name_customer_edit));
            assertEquals("苏州宏达机械有限公司", text(add, R.id.name_company_edit));
            type(add, R.id.name_adddevice_edit, "三号车间");
            type(add, R.id.code_adddevice_edit, "PV2412179050");
            type(add, R.id.mode_adddevice_edit, "PV-37A");
            type(add, R.id.connection_adddevice_edit, "A2011570402C"); // device 0x2742 = 10050
            add.findViewById(R.id.adddevicebt).performClick();
            toast(add, R.string.success);

            Company company = new Company(); // as UserFunctionActivity hands it on
            company.name = "苏州宏达机械有限公司";
            company.contactPhone = TestSupport.CUSTOMER;
            UserActivity units = Robolectric.buildActivity(UserActivity.class, new Intent()
                    .putExtra("CURRENTUSER", TestSupport.login(TestSupport.CUSTOMER)).putExtra("COMPANY", company)).setup().get();
            waitFor(() -> units.findViewById(R.id.listview_user) != null
                    && ((ListView) units.findViewById(R.id.listview_user)).getAdapter() != null);
            ListAdapter rows = ((ListView) units.findViewById(R.id.listview_user)).getAdapter();
            assertEquals(4, rows.getCount());
            @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) rows.getItem(3);
            assertEquals("PV-37A", row.get("name"));
            assertEquals("PV2412179050", row.get("code"));
            units.finish();
        } finally {
            synchronized (Backend.LOCK) {
                Backend.state().compressors.removeIf(c -> c.comID.equals("10050"));
            }
        }
    }

    // The communication code: 12 hex digits whose CRC (Modbus CRC-16 of the rearranged first 4 bytes)
    // matches; an incomplete form or a wrong code is refused before anything is sent.
    @Test
    public void communicationCodeIsChecked() {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class,
                new Intent().putExtra("CURRENTUSER", TestSupport.login(TestSupport.SERVICE))).setup().get();
        type(add, R.id.name_customer_edit, TestSupport.CUSTOMER);
        type(add, R.id.code_adddevice_edit, "PV2412179051");
        type(add, R.id.mode_adddevice_edit, "PV-37A");
        type(add, R.id.connection_adddevice_edit, "a20d0970403c"); // valid (device 10051), but no name
        add.findViewById(R.id.adddevicebt).performClick();
        assertEquals(add.getString(R.string.please_enter_complete), ShadowToast.getTextOfLatestToast());
        type(add, R.id.name_adddevice_edit, "四号车间");
        for (String wrong : new String[]{"a20d0970413c", "a20d0970403g"}) { // CRC wrong; not a hex digit
            ShadowToast.reset();
            type(add, R.id.connection_adddevice_edit, wrong);
            add.findViewById(R.id.adddevicebt).performClick();
            assertEquals(wrong, add.getString(R.string.communication_device_number_error), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(null, Backend.state().compressor("10051"));
    }

    // J51: EquipmentLocation: the phone's position (LocationManager) is recorded for a machine (Waa).
    @Test
    public void recordAMachinesLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        State.Compressor unit = Backend.state().compressor("10002");
        String lon = unit.lon, lat = unit.lat;
        try {
            EquipmentLocationActivity a = Robolectric.buildActivity(EquipmentLocationActivity.class,
                    new Intent().putExtra("CURRENTUSER", TestSupport.login(TestSupport.SERVICE))).setup().get();
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(31.268125);
            here.setLongitude(120.548375);
            here.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(here);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(a).clickMenuItem(R.id.action_settings);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.mydialog_setdata_edit)).setText("PV-2205200034");
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            toast(a, R.string.success);
            assertEquals("120.548375", unit.lon);
            assertEquals("31.268125", unit.lat);
        } finally {
            unit.lon = lon;
            unit.lat = lat;
        }
    }

    // J52: TestRigster: a scanned flow card gives its machine code (Wad1@), a scanned model code is
    // bound to that machine (Wab); a model code bound to another machine is refused.
    @Test
    public void testBindingByScanning() {
        TestRigsterActivity a = Robolectric.buildActivity(TestRigsterActivity.class,
                new Intent().putExtra("CURRENTUSER", TestSupport.login(TestSupport.SERVICE))).setup().get();
        scan(a, R.id.button1_TestRigster, "LZ2412010032");
        waitFor(() -> text(a, R.id.equipment_TestRigster).equals("PV2412010032"));
        scan(a, R.id.button2_TestRigster, "MPV37A240033"); // already on PV2412010033
        shadowOf(a).clickMenuItem(R.id.action_settings);
        waitFor(() -> "型号码已绑定PV2412010033".equals(ShadowToast.getTextOfLatestToast()));
        scan(a, R.id.button2_TestRigster, "MPV37A240032");
        shadowOf(a).clickMenuItem(R.id.action_settings);
        waitFor(() -> text(a, R.id.codeMode_TestRigster).equals("PV2412010032/MPV37A240032"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PV2412010032/MPV37A240032", shadowOf(done).getMessage().toString());
    }

    private static void scan(TestRigsterActivity a, int button, String code) {
        a.findViewById(button).performClick();
        Intent scanner = shadowOf(a).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scanner.getComponent().getClassName());
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("code", code));
    }
}
