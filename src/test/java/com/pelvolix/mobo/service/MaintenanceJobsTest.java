package com.pelvolix.mobo.service;

import static com.pelvolix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvolix.Signature.SignatureActivity;
import com.pelvolix.TestSupport;
import com.pelvolix.mobo.user.UserMaintainActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.ServersActivity;
import com.pelvolix.mobo2.UserFunctionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** J27, J21 (maintenance forms), J20, J31, J32, J57 (parts) from the home screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh") // the app's own (Chinese) strings
public class MaintenanceJobsTest {
    /**
     * FORM_SCREENS, TITLES and BUTTONS are parallel arrays indexed by form type 0 to 5. The same
     * index must also be that form's row in the new-form list, because tests tap row type.
     */
    static final Class<?>[] FORM_SCREENS = {Maintain500Activity.class, Maintain2000Activity.class, Maintain4000Activity.class,
            Maintain8000Activity.class, Maintain20000Activity.class, Maintain40000Activity.class};
    /**
     * Each title is the name of its new-form row and also the prefix of a submitted form's row,
     * which appends the date in brackets.
     */
    static final String[] TITLES = {"首次500小时维护", "每2000小时巡检", "每4000小时维护", "每8000小时维护", "每20000小时维护", "每40000小时维护"};

    /**
     * Each form type's checklist has its own "next" button id, which goes to the service screen
     * or, read-only, to the proposal.
     */
    static final int[] BUTTONS = {R.id.button_maintain500, R.id.button_maintian2000, R.id.button_maintain4000,
            R.id.button_maintain8000, R.id.button_maintian20000, R.id.button_maintain40000};

    private static ServersActivity servers() {
        return TestSupport.home(ServersActivity.class, TestSupport.SERVICE);
    }

    private static UserFunctionActivity customerHome(String account) {
        return TestSupport.home(UserFunctionActivity.class, account);
    }

    /**
     * Asserts the target class but does not build the activity, so callers can keep the intent and
     * later pass it to receiveResult.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Returns the controller, not the activity, so tests can pause and resume a screen the way a
     * real stack would when another screen covers it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        return nextController(from, screen).get();
    }

    private static <T extends Activity> T tile(Activity home, int tile, Class<T> screen) {
        home.findViewById(tile).performClick();
        return next(home, screen);
    }

    /**
     * Accepts either an Activity or a View as the search root; the generic return is cast at the
     * caller, so a wrong view type throws there.
     */
    private static <V extends View> V find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static ListAdapter rows(Object root, int list) {
        ListView lv = find(root, list);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv.getAdapter();
    }

    @SuppressWarnings("unchecked")
    private static String cell(ListAdapter rows, int row, String key) {
        return String.valueOf(((Map<String, Object>) rows.getItem(row)).get(key));
    }

    /**
     * Builds the row view through the adapter and passes the row as both position and id. The
     * adapter must already be set, so callers use tap after rows or a wait.
     */
    private static void tap(Object root, int list, int row) {
        ListView lv = find(root, list);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first walk in layout order. That order fixes what each position in a tick string
     * means, both when ticking and when reading back.
     */
    private static List<CheckBox> boxes(View v, List<CheckBox> out) {
        if (v instanceof CheckBox) out.add((CheckBox) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) boxes(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static List<CheckBox> boxes(Activity a) {
        // Starting at android.R.id.content restricts the walk to the activity's own layout.
        return boxes(a.findViewById(android.R.id.content), new ArrayList<>());
    }

    /** Types a code in MaintainCodeActivity (or takes the one already there) and follows H to the form screens. */
    private static MaintainStatusActivity status(MaintainCodeActivity code, String machine) {
        // A null machine keeps whatever code is already in the field, such as one filled in by the
        // machine search picker.
        if (machine != null) ((EditText) code.findViewById(R.id.code_maintiancode)).setText(machine);
        code.findViewById(R.id.button_maintaincode).performClick();
        // The code button starts the status screen only after an asynchronous step, so the test
        // waits with peek before consuming the intent.
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        return next(code, MaintainStatusActivity.class);
    }

    /** Status → environment → the checklist of the form's type; ticks the boxes at the given positions. */
    private static ActivityController<? extends Activity> checklist(MaintainStatusActivity status, int type, String ticks) {
        status.findViewById(R.id.button_maintainstatus).performClick();
        EMaintainActivity env = next(status, EMaintainActivity.class);
        env.findViewById(R.id.button_emaintain).performClick();
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> form = nextController(env, (Class<? extends Activity>) FORM_SCREENS[type]);
        List<CheckBox> b = boxes(form.get());
        // The tick string's length must equal the number of boxes. For example, the 4000 h form
        // uses the 19-character string "1111000010000100001", one character per box.
        assertEquals(ticks.length(), b.size());
        // A '1' checks the box, and any other character unchecks it, so every box ends in a known
        // state.
        for (int i = 0; i < b.size(); i++) b.get(i).setChecked(ticks.charAt(i) == '1');
        return form;
    }

    /** On the proposal screen: signs (J59) and submits; returns the dialog that answers. */
    private static AlertDialog signAndSubmit(MaintainProposeActivity propose) {
        // The signature layout starts SignatureActivity for a result, and that result is delivered
        // back by hand further down.
        propose.findViewById(R.id.signatureLayout_Maintianpropose).performClick();
        Intent ask = started(propose, SignatureActivity.class);
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, ask).setup().get();
        // The pad's drawing view is the frame's first child. Down, move and up events with rising
        // times give it one stroke to save.
        View view = ((FrameLayout) pad.findViewById(R.id.pad_signature)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150, 20, 0));
        pad.findViewById(R.id.save_signature).performClick();
        assertTrue(pad.isFinishing());
        // Activities built separately under Robolectric do not exchange results, so the pad's
        // result intent is handed to the proposal screen explicitly.
        shadowOf(propose).receiveResult(ask, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        propose.findViewById(R.id.submit_maintainpropose).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定提交？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ProgressDialog is an AlertDialog subclass, so the wait skips it as well as the confirm
        // dialog; the next other dialog is the answer to the submit.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The search tab of the maintenance tile, the query searched (K); returns the tab's page. */
    private static View search(MaintainMasterActivity master, String query) {
        // The second tab fills the shared page view, and its search field may not exist yet, so
        // the wait runs before the query is typed.
        master.findViewById(R.id.second_maintainmaster).performClick();
        View page = master.findViewById(R.id.page_maintainmaster);
        waitFor(() -> page.findViewById(R.id.edit_searchmaintain) != null);
        ((EditText) page.findViewById(R.id.edit_searchmaintain)).setText(query);
        page.findViewById(R.id.button_searchmaintain).performClick();
        return page;
    }

    /** J21's list of a machine's forms (J): the service's search tab finds it by the digits of its code. */
    private static MaintainListActivity formsOf(String machine) {
        MaintainMasterActivity master = tile(servers(), R.id.maintain_servers, MaintainMasterActivity.class);
        // Searches by the code without its first two characters, for example "PV2301050021"
        // becomes "2301050021".
        View page = search(master, machine.substring(2));
        // The wait also requires the first row's name to be the machine, so rows left over from an
        // earlier search are not tapped.
        waitFor(() -> rowsNow(page) > 0 && machine.equals(cell(((ListView) page.findViewById(R.id.listview_searchmaintain)).getAdapter(), 0, "name")));
        tap(page, R.id.listview_searchmaintain, 0);
        // The form list is started by the master activity that hosts the page, so its intent is
        // taken from the master.
        return next(master, MaintainListActivity.class);
    }

    /** From a form list row to the read-only checklist; returns it after checking the read-only status screen. */
    private static Activity readOnly(MaintainListActivity list, int row, int type) {
        tap(list, R.id.listview_maintainlist, row);
        MaintainStatusActivity status = next(list, MaintainStatusActivity.class);
        // A disabled time field on the status screen shows the form was opened to be read, not
        // edited.
        assertFalse(status.findViewById(R.id.time_maintainstatus).isEnabled());
        status.findViewById(R.id.button_maintainstatus).performClick();
        EMaintainActivity env = next(status, EMaintainActivity.class);
        env.findViewById(R.id.button_emaintain).performClick();
        // asSubclass turns the Class<?> entry into a Class<? extends Activity>, which next needs.
        return next(env, FORM_SCREENS[type].asSubclass(Activity.class));
    }

    /**
     * Reads the boxes in the same order the checklist ticked them, so the result compares directly
     * with the tick string. It also asserts that every box is disabled.
     */
    private static String ticked(Activity form) {
        StringBuilder b = new StringBuilder();
        for (CheckBox c : boxes(form)) {
            assertFalse(c.isEnabled());
            b.append(c.isChecked() ? '1' : '0');
        }
        return b.toString();
    }

    // J27 (J59, J31's stock): the factory service fills in a 4000 h form with a part from its own stock, signs and submits; J21 shows it
    @Test
    public void serviceFillsInAndSubmitsAForm() {
        // This test submits a form and uses a part from stock; the finally block resets the
        // backend even if an assertion fails.
        try {
            MaintainMasterActivity master = tile(servers(), R.id.maintain_servers, MaintainMasterActivity.class);
            View page = master.findViewById(R.id.page_maintainmaster);
            // Row 2 of the new-form list must be the 4000 h form, index 2 in TITLES.
            assertEquals(TITLES[2], cell(rows(page, R.id.list_newmaintain), 2, "name"));
            tap(page, R.id.list_newmaintain, 2);
            MaintainCodeActivity code = next(master, MaintainCodeActivity.class);
            MaintainStatusActivity status = status(code, "PV2301050021");
            assertEquals("无锡恒通电子有限公司", text(status, R.id.company_maintainstatus));
            // The status screen is filled from backend data for the typed machine code: company,
            // run time and pressure.
            assertEquals("3040", text(status, R.id.time_maintainstatus));
            assertEquals("0.71", text(status, R.id.pressure_maintainstatus));
            String ticks = "1111000010000100001";
            ActivityController<? extends Activity> form = checklist(status, 2, ticks);
            form.get().findViewById(R.id.button_maintain4000).performClick();
            // The checklist is paused before the service screen is built, matching the order in
            // which a real stack covers one screen with another.
            form.pause();
            ActivityController<MaintainServerActivity> serverC = nextController(form.get(), MaintainServerActivity.class);
            MaintainServerActivity server = serverC.get();
            assertEquals("无", text(server, R.id.parts_MaintainServer));

            server.findViewById(R.id.parts_MaintainServer).performClick();
            Intent ask = started(server, InventoryInfoActivity.class);
            InventoryInfoActivity stock = Robolectric.buildActivity(InventoryInfoActivity.class, ask).setup().get();
            ListView parts = stock.findViewById(R.id.listview_InventoryInfo);
            // The stock picker is expected to list exactly two parts for this account before a row
            // is built.
            waitFor(() -> parts.getAdapter() != null && parts.getAdapter().getCount() == 2);
            View row = parts.getAdapter().getView(0, null, parts);
            assertEquals("油过滤器 PV-37A专用", ((TextView) row.findViewById(R.id.type_EditParts)).getText().toString());
            // The row view comes from getView, and its checkbox is clicked there to pick the first
            // part.
            row.findViewById(R.id.checkBox_EditParts).performClick();
            shadowOf(stock).clickMenuItem(R.id.done_inventoryinfo);
            shadowOf(server).receiveResult(ask, Activity.RESULT_OK, shadowOf(stock).getResultIntent());
            // The service screen is resumed after the result is delivered; it then shows the part
            // count ("共1项") in place of "无".
            serverC.resume();
            assertEquals("共1项", text(server, R.id.parts_MaintainServer));
            server.findViewById(R.id.next_MaintainServer).performClick();
            serverC.pause();

            MaintainProposeActivity propose = next(server, MaintainProposeActivity.class);
            // The proposal screen shows a dialog while it loads the staff list; the wait holds
            // until that dialog closes.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // O: the staff list
            assertEquals("张甲", text(propose, R.id.servers_maintainpropose));
            ((EditText) propose.findViewById(R.id.propose_maintainpropose)).setText("更换油滤,空滤堵塞需清洗");
            AlertDialog done = signAndSubmit(propose);
            assertEquals("提交成功！", shadowOf(done).getMessage().toString());
            // The negative button of the success dialog closes the proposal screen.
            done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(propose::isFinishing);

            // J21: the form is in the machine's list, read back with its checklist, proposal and signature
            MaintainListActivity list = formsOf("PV2301050021");
            ListAdapter forms = rows(list, R.id.listview_maintainlist);
            // The form's list row is its title with the submission day in yyyy/MM/dd format in
            // brackets.
            String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
            assertEquals(TITLES[2] + "(" + today + ")", cell(forms, 0, "name"));
            Activity readBack = readOnly(list, 0, 2);
            assertEquals(ticks, ticked(readBack));
            readBack.findViewById(R.id.button_maintain4000).performClick();
            MaintainProposeActivity shown = next(readBack, MaintainProposeActivity.class);
            // The comma typed in the proposal is read back as a full stop, so the expected text
            // differs from the typed text by that one character.
            assertEquals("更换油滤.空滤堵塞需清洗", text(shown, R.id.propose_maintainpropose));
            assertSignatureShows(shown);

            // J31: the part used is gone from the own stock
            PersonInventoryActivity own = tile(servers(), R.id.personinventory_servers, PersonInventoryActivity.class);
            ListAdapter left = rows(own, R.id.listview_personinventory);
            assertEquals("油过滤器 PV-37A专用", cell(left, 0, "name"));
            // Removing ".00" lets both "x1" and "x1.00" match.
            assertEquals("x1", cell(left, 0, "count").replace(".00", ""));
        } finally {
            Backend.reset();
        }
    }

    /** A new 4000 h form for PV2301050021 from the maintenance tile, up to its checklist (J27). */
    private static ActivityController<? extends Activity> newForm() {
        MaintainMasterActivity master = tile(servers(), R.id.maintain_servers, MaintainMasterActivity.class);
        tap(master.findViewById(R.id.page_maintainmaster), R.id.list_newmaintain, 2);
        // Repeats the submit test's path up to the checklist: 4000 h form, same machine, same
        // ticks.
        return checklist(status(next(master, MaintainCodeActivity.class), "PV2301050021"), 2, "1111000010000100001");
    }

    /** The checklist's "next" to the service screen (the checklist paused behind it). */
    private static ActivityController<MaintainServerActivity> serviceScreen(ActivityController<? extends Activity> form) {
        form.get().findViewById(R.id.button_maintain4000).performClick();
        // Same pause-then-build order as in the submit test, so the checklist can be resumed
        // later.
        form.pause();
        return nextController(form.get(), MaintainServerActivity.class);
    }

    // the parts picker: "done" with no part ticked leaves the picker open, parts still none
    @Test
    public void doneWithNoPartTickedKeepsThePickerOpen() {
        MaintainServerActivity server = serviceScreen(newForm()).get();
        server.findViewById(R.id.parts_MaintainServer).performClick();
        InventoryInfoActivity stock = next(server, InventoryInfoActivity.class);
        ListView parts = stock.findViewById(R.id.listview_InventoryInfo);
        waitFor(() -> parts.getAdapter() != null && parts.getAdapter().getCount() == 2);
        // Pressing "done" with nothing ticked is expected to keep the picker open and leave the
        // service screen's parts text unchanged.
        shadowOf(stock).clickMenuItem(R.id.done_inventoryinfo);
        assertFalse(stock.isFinishing());
        assertEquals("无", text(server, R.id.parts_MaintainServer));
    }

    // the service screen keeps the typed content when the user goes back to the checklist and comes forward again
    @Test
    public void typedServiceContentSurvivesGoingBack() {
        ActivityController<? extends Activity> form = newForm();
        ActivityController<MaintainServerActivity> server = serviceScreen(form);
        // The service content field starts out filled with the form's title.
        assertEquals(TITLES[2], text(server.get(), R.id.content_MaintainServer));
        ((EditText) server.get().findViewById(R.id.content_MaintainServer)).setText("更换油滤,清洗冷却器");
        server.get().onBackPressed();
        assertTrue(server.get().isFinishing());
        // The service screen's controller is run through pause, stop and destroy before the
        // checklist resumes. The later check therefore shows the text survives outside that
        // destroyed activity.
        server.pause().stop().destroy();
        form.resume();
        // A fresh service screen from the same checklist is expected to show the edited text
        // again.
        assertEquals("更换油滤,清洗冷却器", text(serviceScreen(form).get(), R.id.content_MaintainServer));
    }

    private static void assertSignatureShows(MaintainProposeActivity shown) {
        ImageView image = shown.findViewById(R.id.signatureImage_maintainpropose);
        // Clicking the layout on a read-only proposal makes the saved signature image visible; its
        // bitmap loads asynchronously, hence the wait.
        shown.findViewById(R.id.signatureLayout_Maintianpropose).performClick();
        assertEquals(View.VISIBLE, image.getVisibility());
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
    }

    // J21: a customer (father right 0001) looks up the past forms of a machine of its company
    @Test
    public void customerLooksUpPastForms() {
        UserMaintainActivity machines = tile(customerHome(TestSupport.CUSTOMER), R.id.serverlist_userfunction, UserMaintainActivity.class);
        ListAdapter rows = rows(machines, R.id.listview_UserMaintain);
        // This customer sees three machines, listed by code, and the first is opened.
        assertEquals(3, rows.getCount());
        assertEquals("PV2203150012", cell(rows, 0, "name"));
        tap(machines, R.id.listview_UserMaintain, 0);
        MaintainListActivity list = next(machines, MaintainListActivity.class);
        ListAdapter forms = rows(list, R.id.listview_maintainlist);
        assertEquals(TITLES[0] + "(2022/04/18)", cell(forms, 0, "name"));
        assertEquals(TITLES[1] + "(2022/11/05)", cell(forms, 1, "name"));
        // Opens form row 1, a type-1 form whose 15-box checklist is compared as read back.
        Activity checklist = readOnly(list, 1, 1);
        assertEquals("101111110011010", ticked(checklist));
        checklist.findViewById(BUTTONS[1]).performClick();
        MaintainProposeActivity propose = next(checklist, MaintainProposeActivity.class);
        assertEquals("车间粉尘大 建议加装前置过滤", text(propose, R.id.propose_maintainpropose));
        assertEquals("2022/11/05", text(propose, R.id.date_maintainpropose));
        // On a read-only proposal, the submit button is relabelled as a back button.
        assertEquals("返回", text(propose, R.id.submit_maintainpropose));
        assertSignatureShows(propose);
    }

    // J21 (staff path): the search tab finds a company (K) and its machines (L), or machines by digits of the code (K)
    @Test
    public void staffSearchesFormsByCompanyOrCode() {
        MaintainMasterActivity master = tile(servers(), R.id.maintain_servers, MaintainMasterActivity.class);
        // A partial company name is searched; exactly one company row is expected.
        View page = search(master, "恒通");
        EditText query = page.findViewById(R.id.edit_searchmaintain);
        waitFor(() -> rowsNow(page) == 1);
        ListAdapter rows = ((ListView) page.findViewById(R.id.listview_searchmaintain)).getAdapter();
        assertEquals("无锡恒通电子有限公司", cell(rows, 0, "name"));
        // Tapping the company row replaces the same ListView's rows with that company's machines,
        // so the wait reads the adapter again.
        tap(page, R.id.listview_searchmaintain, 0);
        waitFor(() -> "PV2301050021".equals(cell(((ListView) page.findViewById(R.id.listview_searchmaintain)).getAdapter(), 0, "name")));

        // The same field and button search again, this time by code digits.
        query.setText("2205");
        page.findViewById(R.id.button_searchmaintain).performClick();
        waitFor(() -> "PV2205200034".equals(cell(((ListView) page.findViewById(R.id.listview_searchmaintain)).getAdapter(), 0, "name")));
        tap(page, R.id.listview_searchmaintain, 0);
        MaintainListActivity list = next(master, MaintainListActivity.class);
        assertEquals("PV2205200034", list.getActionBar().getTitle().toString());
        // The chosen machine has no forms, so the list screen titled with its code shows the
        // no-matching-equipment toast.
        waitFor(() -> master.getString(R.string.no_matching_equipment).equals(ShadowToast.getTextOfLatestToast())); // no forms: J0

        // a search that finds nothing
        query.setText("不存在的公司");
        page.findViewById(R.id.button_searchmaintain).performClick();
        // String.valueOf turns a null toast into "null", so the wait keeps polling until a toast
        // appears instead of throwing.
        waitFor(() -> master.getString(R.string.fail).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Returns 0 while the list has no adapter, so it can be used in waits that begin before the
     * search answers.
     */
    private static int rowsNow(View page) {
        ListAdapter a = ((ListView) page.findViewById(R.id.listview_searchmaintain)).getAdapter();
        return a == null ? 0 : a.getCount();
    }

    // J27's rules: each form type's checklist is written and read back through Wam and J; the machine picked in
    // MaintainSearchActivity (a1@, 5 on 9001); a form is not sent before the customer has signed
    @Test
    public void eachFormTypeKeepsItsChecklist() {
        // Submits one form of each of the six types; the backend is reset afterwards.
        try {
            ServersActivity home = servers();
            // Each string's length is the box count of that type's checklist, which checklist
            // asserts.
            String[] ticks = {"100000000001", "010000000000001", "1000000000000000011", "0100000000000000001",
                    "10000000000000000001", "00100000000000000010"};
            for (int type = 0; type < 6; type++) {
                // The maintenance tile is clicked again on the same home screen each round; each
                // click queues a fresh intent.
                MaintainMasterActivity master = tile(home, R.id.maintain_servers, MaintainMasterActivity.class);
                tap(master.findViewById(R.id.page_maintainmaster), R.id.list_newmaintain, type);
                MaintainCodeActivity code = next(master, MaintainCodeActivity.class);
                // The company button starts the machine search picker for a result.
                code.findViewById(R.id.company_maintaincode).performClick();
                Intent ask = started(code, MaintainSearchActivity.class);
                MaintainSearchActivity pick = Robolectric.buildActivity(MaintainSearchActivity.class, ask).setup().get();
                pickMachine(pick, "恒通", "PV2301050021");
                // Delivering the picker's result fills the code field, which status then uses
                // unchanged because it is passed null.
                shadowOf(code).receiveResult(ask, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
                assertEquals("PV2301050021", text(code, R.id.code_maintiancode));
                ActivityController<? extends Activity> form = checklist(status(code, null), type, ticks[type]);
                form.get().findViewById(BUTTONS[type]).performClick();
                form.pause();
                ActivityController<MaintainServerActivity> server = nextController(form.get(), MaintainServerActivity.class);
                server.get().findViewById(R.id.next_MaintainServer).performClick();
                server.pause();
                MaintainProposeActivity propose = next(server.get(), MaintainProposeActivity.class);
                waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
                // Only the first round tries submitting before signing. It expects the sign-first
                // toast and no dialog, then signs and submits as usual.
                if (type == 0) {
                    propose.findViewById(R.id.submit_maintainpropose).performClick();
                    assertEquals("请先签名", ShadowToast.getTextOfLatestToast());
                }
                assertEquals("提交成功！", shadowOf(signAndSubmit(propose)).getMessage().toString());
            }
            MaintainListActivity list = formsOf("PV2301050021");
            // All six forms must be listed before any is opened; row i is expected to hold the
            // form of type i.
            waitFor(() -> ((ListView) list.findViewById(R.id.listview_maintainlist)).getCount() == 6);
            for (int type = 0; type < 6; type++) assertEquals(ticks[type], ticked(readOnly(list, type, type)));
        } finally {
            Backend.reset();
        }
    }

    /** MaintainSearchActivity: company by name (a1@), then its machines (5); picks one. */
    private static void pickMachine(MaintainSearchActivity pick, String company, String machine) {
        ((EditText) pick.findViewById(R.id.edit_maintainsearch)).setText(company);
        // The first search lists companies. Clicking row 0 replaces the list with that company's
        // machines in the same ListView.
        pick.findViewById(R.id.button_maintainsearch).performClick();
        ListView list = pick.findViewById(R.id.list_maintainsearch);
        waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
        shadowOf(list).performItemClick(0);
        // Polls until the machine appears, then clicks its row; picking a machine is expected to
        // finish the picker.
        waitFor(() -> rowOf(list.getAdapter(), machine) >= 0);
        shadowOf(list).performItemClick(rowOf(list.getAdapter(), machine));
        assertTrue(pick.isFinishing());
    }

    private static int rowOf(ListAdapter rows, String name) {
        // Same scan as in the alarm tests, always on the "name" key; returns -1 when no row
        // matches.
        for (int i = 0; i < rows.getCount(); i++) if (cell(rows, i, "name").equals(name)) return i;
        return -1;
    }

    // J20 (customer's part check), J32 and J57 (factory service: typed and scanned code)
    @Test
    public void partsAreLookedUpByTypedOrScannedCode() {
        SearchPartInfoActivity check = tile(customerHome(TestSupport.CUSTOMER), R.id.partCheck_userfunction, SearchPartInfoActivity.class);
        ((EditText) check.findViewById(R.id.edit_SearchPartInfo)).setText("KF0602");
        check.findViewById(R.id.search_SearchPartInfo).performClick();
        ListAdapter rows = rows(check, R.id.list_SearchPartInfo);
        // Part details come back as rows read by position; the value is in each row's "data" cell.
        assertEquals("空气过滤器", cell(rows, 1, "data"));
        assertEquals("8", cell(rows, 4, "data"));

        SearchPartInfoActivity search = tile(servers(), R.id.searchparts_servers, SearchPartInfoActivity.class);
        search.findViewById(R.id.qr_SearchPartInfo).performClick();
        // TestSupport.scan supplies the scanned code, which must land in the search field and
        // start the lookup without pressing search.
        TestSupport.scan(search, "YF0601");
        assertEquals("YF0601", ((EditText) search.findViewById(R.id.edit_SearchPartInfo)).getText().toString());
        rows = rows(search, R.id.list_SearchPartInfo);
        assertEquals("P1001", cell(rows, 0, "data"));
        assertEquals("B2401", cell(rows, 3, "data"));

        ((EditText) search.findViewById(R.id.edit_SearchPartInfo)).setText("XX0000");
        search.findViewById(R.id.search_SearchPartInfo).performClick();
        // An unknown code gives the not-found toast; String.valueOf keeps the wait from throwing
        // before any toast exists.
        waitFor(() -> "未找到该配件".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
