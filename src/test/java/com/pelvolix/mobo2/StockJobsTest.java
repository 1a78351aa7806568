/*
 * Robolectric tests that drive the stock screens against Backend: finished-machine and after-sales
 * stock, warehousing records with photos, buyer shortages, ERP stock-out and return lists, the
 * check-code gate to the service list, model pictures and empty searches. Screens are reached by
 * clicking and then building the started activity from its intent with tap(), open() and next(),
 * waiting whenever the screen fills from a server reply. Stock levels are read through stockOf(),
 * which opens part lookup and display, before and after a submit, so a test sees what its list
 * changed. Data_Source.addPartNumber is a static count of rows on the current list that several
 * tests assert, and stockOutBeyondStockIsRefused sets it back to 0 in a finally block.
 */
package com.pelvolix.mobo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvolix.PictureRecord.FindFinishedRecordActivity;
import com.pelvolix.PictureRecord.FinishedRecordActivity;
import com.pelvolix.PictureRecord.FinishedRecordDetailActivity;
import com.pelvolix.TestSupport;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo.buyer.BuyerMasterActivity;
import com.pelvolix.mobo.buyer.LackPartsActivity;
import com.pelvolix.mobo.buyer.LackPartsInfoActivity;
import com.pelvolix.mobo.sale.InsideSaleActivity;
import com.pelvolix.mobo.sale.InsideSaleDetailActivity;
import com.pelvolix.mobo.sale.MasterPartInfoActivity;
import com.pelvolix.mobo.sale.SaleActivity;
import com.pelvolix.mobo.service.NewERPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import backend.Backend;

/** Stock jobs (J28, J29, J39, J40/J61, J44-J48, J53) against the backend replacement (backend.Stock). */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {
    /** Seeded ERP clerk (role 0199, ERPDefaultData 7413) and buyer (stubs/backend/seed-stock.txt). */
    private static final String ERP = "13800000004", BUYER = "13800000005", CLERK_WITHOUT_PARTS = "13800000006";

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume, so its views and first
        // requests are in place.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent user(CURRENTUSER u) {
        // The home and list screens read the logged-in user from the CURRENTUSER extra.
        return new Intent().putExtra("CURRENTUSER", u);
    }

    /** The activity the screen started last, once it is of that class (requests may still be running). */
    private static Intent next(Activity a, Class<?> c) {
        // Peeks without taking, so an intent of another class at the head of the queue keeps the
        // wait going; only a matching one is taken below.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
                && c.getName().equals(shadowOf(a).peekNextStartedActivity().getComponent().getClassName()));
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object cell(ListView l, int row, String key) {
        // The list adapters hold one map per row, keyed by column names such as "name", "acount"
        // or "type".
        return ((Map<?, ?>) l.getAdapter().getItem(row)).get(key);
    }

    private static void toast(String expected) {
        // Polls because the toast follows a server reply; it passes as soon as the latest toast
        // has the expected text.
        TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks the view and builds the screen of that class that the click started. */
    private static <T extends Activity> T tap(Activity a, int id, Class<T> c) {
        // The click may start the screen only after a reply, so next() waits for it before open()
        // builds it.
        click(a, id);
        return open(c, next(a, c));
    }

    // J28: finished-machine stock by power, then one model's parameters and units
    @Test
    public void j28_machineStockAndModelDetail() {
        FinishedActivity f = tap(TestSupport.home(SaleActivity.class, TestSupport.SALES), R.id.finishedwarahouse1_sale, FinishedActivity.class);
        ListView powers = f.findViewById(R.id.listview_finished);
        // The power list has an adapter only after the stock reply arrives.
        TestSupport.waitFor(() -> powers.getAdapter() != null);
        assertEquals("2024-05-06", text(f, R.id.updatetime_finished));
        assertEquals(5, powers.getAdapter().getCount());
        // Position 2 of the five power groups is 37 kW, whose only model is then shown in the
        // model list.
        powers.performItemClick(null, 2, 0); // 7.5, 22, 37 kW
        ListView models = f.findViewById(R.id.warahouselistview_finished);
        assertEquals("PV-37A", cell(models, 0, "name"));
        // 2 in stock against a reserve of 3, the case countIsRedWhenStockBelowReserve shows in
        // red.
        assertEquals("2", cell(models, 0, "acount"));
        assertEquals("3", cell(models, 0, "reserve"));
        models.performItemClick(null, 0, 0);
        MasterPartInfoActivity m = open(MasterPartInfoActivity.class, next(f, MasterPartInfoActivity.class));
        ListView info = m.findViewById(R.id.listview_masterpartinfo);
        TestSupport.waitFor(() -> info.getAdapter() != null);
        assertEquals("PV-37A", cell(info, 1, "type"));
        assertEquals("780", cell(info, 2, "type"));
        assertEquals("6.2", cell(info, 6, "type"));
        // 8 parameter rows and 4 rows for each of the two units give 16 rows: rows 8 to 11 are the
        // first unit, so row 9 is its number and row 10 its date, and row 15 is the last row of
        // the second unit.
        assertEquals(8 + 2 * 4, info.getAdapter().getCount());
        assertEquals("PV2404150006", cell(info, 9, "type"));
        assertEquals("2024-04-15", cell(info, 10, "type"));
        assertEquals("试车合格", cell(info, 15, "type"));
    }

    // rule of J28/J29: a count below the reserve (after-sales: not above the booked) is red, else green
    @Test
    public void countIsRedWhenStockBelowReserve() {
        SaleActivity home = TestSupport.home(SaleActivity.class, TestSupport.SALES);
        FinishedActivity f = tap(home, R.id.finishedwarahouse1_sale, FinishedActivity.class);
        ListView powers = f.findViewById(R.id.listview_finished);
        TestSupport.waitFor(() -> powers.getAdapter() != null);
        ListView models = f.findViewById(R.id.warahouselistview_finished);
        // 22 kW holds 3 against a reserve of 2, not below it, so the count is green.
        powers.performItemClick(null, 1, 0); // 22 kW: 3 in stock, reserve 2
        assertEquals(Color.GREEN, countColor(models, 0, R.id.acount_warahouselist));
        // 37 kW holds 2 against a reserve of 3, below it, so the count is red.
        powers.performItemClick(null, 2, 0); // 37 kW: 2 in stock, reserve 3
        assertEquals(Color.RED, countColor(models, 0, R.id.acount_warahouselist));
        // The filter button of the after-sales screen opens the detail list with a row per part.
        InsideSaleDetailActivity d = tap(tap(home, R.id.insidesale_sale, InsideSaleActivity.class),
                R.id.filter_insidesale, InsideSaleDetailActivity.class);
        ListView rows = d.findViewById(R.id.detaillist_insidesaledetail);
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        assertEquals("C-060", cell(rows, 0, "name"));
        // 12 in stock with 4 booked is above the booked number, so green; row 1 holds 10 with all
        // 10 booked, not above, so red.
        assertEquals(Color.GREEN, countColor(rows, 0, R.id.acount_warahouselist)); // 12 of which 4 booked
        assertEquals(Color.RED, countColor(rows, 1, R.id.acount_warahouselist)); // 10 of which 10 booked
    }

    private static int countColor(ListView l, int row, int id) {
        // A fresh row view built with no view to reuse, so the adapter applies its colour rule to
        // it.
        View v = l.getAdapter().getView(row, null, l);
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    // J29: after-sales stock of one category, by supplier
    @Test
    public void j29_afterSalesStockByCategory() {
        InsideSaleActivity inside = tap(TestSupport.home(SaleActivity.class, TestSupport.SALES), R.id.insidesale_sale, InsideSaleActivity.class);
        InsideSaleDetailActivity d = tap(inside, R.id.dryer_insidesale, InsideSaleDetailActivity.class);
        ListView companies = d.findViewById(R.id.companylist_insidesaledetail);
        ListView rows = d.findViewById(R.id.detaillist_insidesaledetail);
        TestSupport.waitFor(() -> companies.getAdapter() != null);
        // The dryer category has two suppliers, and the detail list starts with the first
        // supplier's two parts.
        assertEquals(2, companies.getAdapter().getCount());
        View first = companies.getAdapter().getView(0, null, companies);
        assertEquals("上海冷干设备有限公司", ((TextView) first.findViewById(R.id.powertext_powertypelist)).getText().toString());
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("PD-10", cell(rows, 0, "name"));
        assertEquals("5", cell(rows, 0, "acount"));
        assertEquals("1", cell(rows, 0, "booking"));
        // Choosing the second supplier reloads the part list, which then holds its one part.
        companies.performItemClick(null, 1, 0);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("XD-15", cell(rows, 0, "name"));
    }

    // J39, J40, J61: a warehousing record with a part and a photo, then found, shown and its photo opened
    @Test
    public void j39_j40_recordCreatedThenFoundWithItsPhoto() throws Exception {
        FinishederActivity home = TestSupport.home(FinishederActivity.class, TestSupport.FINISHED);
        click(home, R.id.finishedrecord_layout_Finisheder);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 新建
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 入库记录
        Intent create = next(home, FinishedRecordActivity.class);
        // The two menu choices open FinishedRecordActivity with TYPE set to the warehousing
        // record.
        assertEquals("入库记录", create.getStringExtra("TYPE"));
        FinishedRecordActivity r = open(FinishedRecordActivity.class, create);
        ((EditText) r.findViewById(R.id.machine_finishedrecord)).setText("pv-2406-300001");
        ((EditText) r.findViewById(R.id.DTU_finishedrecord)).setText("DTU300001");
        ((EditText) r.findViewById(R.id.remark_finishedrecord)).setText("入库检验合格");
        ((EditText) r.findViewById(R.id.part_finishedrecord)).setText("YF0601");
        // The typed part code is looked up and the resolved number, name and model appear in the
        // parts text.
        click(r, R.id.addPart_finishedrecord);
        TestSupport.waitFor(() -> text(r, R.id.parts_finishedrecord).startsWith("P1001 油过滤器 PV-37A专用"));
        Uri photo = Uri.parse("content://test/photo1");
        // The content resolver serves this URI from the png's bytes, read from a path relative to
        // the working directory.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/backend/files/models/pv.png"))));
        click(r, R.id.photo_finishedrecord);
        // The photo button asks for content with ACTION_GET_CONTENT for a result; the URI is
        // handed back as that result.
        ShadowActivity.IntentForResult pick = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(r).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        click(r, R.id.submit_finishedrecord);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(r.getString(R.string.finishedrecord_submit_ok), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(home, R.id.finishedrecord_layout_Finisheder);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 查看
        FindFinishedRecordActivity find = open(FindFinishedRecordActivity.class, next(home, FindFinishedRecordActivity.class));
        ((EditText) find.findViewById(R.id.edit_FindFinishedRecord)).setText("2406-3000");
        click(find, R.id.button_FindFinishedRecord);
        ListView list = find.findViewById(R.id.list_FindFinishedRecord);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(((String) cell(list, 0, "title")).startsWith("入库记录 "));
        // The typed number "pv-2406-300001" is stored upper-cased without the dash as
        // "PV2406300001", followed by the account in brackets.
        assertEquals("PV2406300001(" + TestSupport.FINISHED + ")", cell(list, 0, "subtitle"));
        list.performItemClick(null, 0, 0);
        FinishedRecordDetailActivity d = open(FinishedRecordDetailActivity.class, next(find, FinishedRecordDetailActivity.class));
        assertEquals("DTU300001", text(d, R.id.DTUCode_finishedrecorddetail));
        assertEquals("入库检验合格", text(d, R.id.remarkText_finishedrecorddetail));
        assertEquals("P1001 油过滤器 PV-37A专用", cell(d.findViewById(R.id.codeList_finishedrecorddetail), 0, "title"));
        GridView grid = d.findViewById(R.id.grid_finishedrecorddetail);
        // The photo grid fills after its own request, so its single picture is awaited.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        View picture = grid.getAdapter().getView(0, null, grid);
        // Tapping the picture opens PhotoViewActivity, which must show a drawable.
        picture.findViewById(R.id.image_picturelist).performClick();
        Intent view = next(d, PhotoViewActivity.class);
        PhotoViewActivity p = open(PhotoViewActivity.class, view);
        assertNotNull(((ImageView) p.findViewById(R.id.image_photoview)).getDrawable());
    }

    // J44: the buyer's shortages of May, one updated and read again
    @Test
    public void j44_buyerShortagesByDateAndUpdate() {
        CURRENTUSER u = TestSupport.login(BUYER);
        BuyerMasterActivity home = open(BuyerMasterActivity.class, user(u));
        click(home, R.id.lackparts_layout_buyer);
        Intent listIntent = next(home, LackPartsActivity.class);
        LackPartsActivity l = open(LackPartsActivity.class, listIntent);
        // Five, the month as typed, becomes DatePicker month 4 in pickDate.
        search(l, 2024, 5, 1, 2024, 5, 31);
        ListView list = l.findViewById(R.id.listview_lackparts);
        // Three shortages fall in the month; row 1 is the one updated below.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("温度传感器", cell(list, 1, "partname"));
        assertEquals("2024-05-08", cell(list, 1, "date"));
        list.performItemClick(null, 1, 0);
        Intent infoIntent = next(l, LackPartsInfoActivity.class);
        LackPartsInfoActivity info = open(LackPartsInfoActivity.class, infoIntent);
        assertEquals("刘戊", text(info, R.id.buyer_text_lackpartsinfo));
        // The arrival field is empty before the update.
        assertEquals("", text(info, R.id.arrive_edit_lackpartsinfo));
        ((EditText) info.findViewById(R.id.arrive_edit_lackpartsinfo)).setText("2024-06-03");
        ((EditText) info.findViewById(R.id.remark_edit_lackpartsinfo)).setText("供应商已发货");
        ((CheckBox) info.findViewById(R.id.finish_checkbox_lackpartsinfo)).setChecked(true);
        // The menu item saves the arrival, remark and finished flag; success shows a toast and
        // closes the screen.
        shadowOf(info).clickMenuItem(R.id.action_settings);
        toast("修改成功");
        assertTrue(info.isFinishing());

        // Reopened with the same intent, and searched for the one day of the updated row so the
        // list holds only it.
        LackPartsActivity again = open(LackPartsActivity.class, listIntent);
        search(again, 2024, 5, 8, 2024, 5, 8);
        ListView one = again.findViewById(R.id.listview_lackparts);
        TestSupport.waitFor(() -> one.getAdapter().getCount() == 1);
        one.performItemClick(null, 0, 0);
        LackPartsInfoActivity reread = open(LackPartsInfoActivity.class, next(again, LackPartsInfoActivity.class));
        assertEquals("2024-06-03", text(reread, R.id.arrive_edit_lackpartsinfo));
        assertEquals("供应商已发货", text(reread, R.id.remark_edit_lackpartsinfo));
        assertTrue(((CheckBox) reread.findViewById(R.id.finish_checkbox_lackpartsinfo)).isChecked());
    }

    /** Picks both dates in the date dialogs and presses search. */
    private static void search(LackPartsActivity l, int y0, int m0, int d0, int y1, int m1, int d1) {
        pickDate(l, R.id.startBu_lackparts, y0, m0, d0);
        pickDate(l, R.id.arriveBu_lackparts, y1, m1, d1);
        shadowOf(l).clickMenuItem(R.id.search_settings);
    }

    private static void pickDate(Activity a, int button, int y, int m, int d) {
        click(a, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker_datedialog)).updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the dialog's button run before the next date button is clicked.
        TestSupport.settle(0);
    }

    // J45 and J48: a stock-out list built from a part lookup; the quantity leaves that batch's stock
    @Test
    public void j45_j48_stockOutLeavesTheWarehouse() {
        CURRENTUSER u = TestSupport.login(ERP);
        // 6.00 of this part are in that warehouse and batch before the stock-out.
        assertEquals("6.00", stockOf(u, "YF1201", "配件仓", "B2312"));
        ExportListActivity list = tap(open(NewERPActivity.class, user(u)), R.id.exportlist_new_erp, ExportListActivity.class);
        assertEquals("陈丁", text(list, R.id.account_exportlist));
        AddPartsActivity add = addPart(list, "YF1201");
        assertEquals("名称：油分离器", text(add, R.id.name_addparts));
        Spinner warehouses = add.findViewById(R.id.warehouse_spinner_addparts);
        // The after-sales warehouse is selected first, so the test switches to the warehouse it
        // read above.
        assertEquals("售后仓", warehouses.getSelectedItem());
        select(warehouses, "配件仓");
        assertEquals("库存：6.00", text(add, R.id.count_addparts));
        // The quantity starts at 1 and each add raises it by one, so two clicks give 3, and 6.00
        // minus 3 leaves the 3.00 checked below.
        click(add, R.id.add_addparts);
        click(add, R.id.add_addparts);
        click(add, R.id.ok_addparts);
        assertTrue(add.isFinishing());
        // The list now holds one row.
        assertEquals(1, Data_Source.addPartNumber);
        click(list, R.id.submitbu_exportlist);
        confirm();
        toast("出库成功");
        assertEquals("3.00", stockOf(u, "YF1201", "配件仓", "B2312"));
        // After the stock-out, the same batch in the after-sales warehouse reads 2.00.
        assertEquals("2.00", stockOf(u, "YF1201", "售后仓", "B2312"));
    }

    /** The stock-out list's add button → part lookup (mode 2) of the serial → its AddPartsActivity. */
    private static AddPartsActivity addPart(ExportListActivity list, String serial) {
        // Opened from the list, the lookup goes straight to AddPartsActivity for the found part
        // (mode 2).
        SearchPartsActivity s = tap(list, R.id.addbutton_exportlist, SearchPartsActivity.class);
        ((EditText) s.findViewById(R.id.edit_searchparts)).setText(serial);
        click(s, R.id.searchbutton_searchparts);
        return open(AddPartsActivity.class, next(s, AddPartsActivity.class));
    }

    /** J48 (host-started): SearchPartsActivity mode 1 → DisplayPartsActivity; the stock of the part in one warehouse and batch. */
    private static String stockOf(CURRENTUSER u, String serial, String warehouse, String batch) {
        // Opened without the list, the lookup leads to DisplayPartsActivity instead (mode 1).
        SearchPartsActivity s = open(SearchPartsActivity.class, user(u));
        ((EditText) s.findViewById(R.id.edit_searchparts)).setText(serial);
        click(s, R.id.searchbutton_searchparts);
        DisplayPartsActivity d = open(DisplayPartsActivity.class, next(s, DisplayPartsActivity.class));
        select(d.findViewById(R.id.warehouse_spinner_displayparts), warehouse);
        select(d.findViewById(R.id.company_spinner_displayparts), batch);
        assertEquals("仓库：" + warehouse, text(d, R.id.warehouse_displayparts));
        // substring(3) drops the three-character label, so "库存：6.00" gives "6.00".
        return text(d, R.id.count_displayparts).substring(3);
    }

    // J46: a return-to-stock list from the clerk's own parts; they come back to the after-sales warehouse
    @Test
    public void j46_returnBringsOwnPartsBackToStock() {
        CURRENTUSER u = TestSupport.login(ERP);
        // 5.00 of this part sit in that warehouse and batch before the return, and the after-sales
        // warehouse gets the returned one.
        assertEquals("5.00", stockOf(u, "WK0100", "电气仓", "B2405"));
        NewERPActivity erp = open(NewERPActivity.class, user(u));
        ReturnListActivity list = tap(erp, R.id.returnlist_new_erp, ReturnListActivity.class);
        SearchPartsActivity s = tap(list, R.id.addbutton_returnlist, SearchPartsActivity.class);
        View row = ownPart(s, "温度传感器");
        // The clerk holds one of this part, shown as "× 1".
        assertEquals("× 1", ((TextView) row.findViewById(R.id.count_partslist)).getText().toString());
        row.findViewById(R.id.select_partslist).performClick();
        click(s, R.id.add_searchparts);
        assertEquals(1, Data_Source.addPartNumber);
        click(list, R.id.submitbu_returnlist);
        confirm();
        toast("退库成功");
        // The returned part raises the same batch in the after-sales warehouse to 1.00.
        assertEquals("1.00", stockOf(u, "WK0100", "售后仓", "B2405"));
        list = tap(erp, R.id.returnlist_new_erp, ReturnListActivity.class);
        // A new picker no longer lists the part among the clerk's own parts.
        assertNull(ownPart(tap(list, R.id.addbutton_returnlist, SearchPartsActivity.class), "温度传感器"));
    }

    // J46 rule: with nine rows on the list, the own-parts picker takes one more part and refuses a second
    @Test
    public void ownPartsPickerStopsAtTheListsFreeRows() {
        NewERPActivity erp = open(NewERPActivity.class, user(TestSupport.login(ERP)));
        click(erp, R.id.returnlist_new_erp);
        // Kept as a controller so the list can be destroyed at the end rather than left running.
        ActivityController<ReturnListActivity> list = Robolectric.buildActivity(ReturnListActivity.class,
                next(erp, ReturnListActivity.class)).setup();
        // Nine picks of one part each fill nine rows, leaving one free row.
        for (int i = 0; i < 9; i++) pickOwnParts(list.get(), "温度传感器");
        // Two ticked parts against one free row: the picker refuses with a toast, and the count
        // ends at 10.
        pickOwnParts(list.get(), "温度传感器", "空气过滤器");
        toast("已是最多项数，请先提交");
        assertEquals(10, Data_Source.addPartNumber);
        list.pause().stop().destroy();
    }

    /** Add on the return list, tick the named own parts, add them; the picker then closes as finish() does. */
    private static void pickOwnParts(ReturnListActivity list, String... names) {
        click(list, R.id.addbutton_returnlist);
        // Built as a controller so the picker can be taken through pause, stop and destroy after
        // its add.
        ActivityController<SearchPartsActivity> s = Robolectric.buildActivity(SearchPartsActivity.class,
                next(list, SearchPartsActivity.class)).setup();
        for (String name : names) ownPart(s.get(), name).findViewById(R.id.select_partslist).performClick();
        click(s.get(), R.id.add_searchparts);
        s.pause().stop().destroy();
    }

    // J46 rule: a clerk with no own parts who taps Add on the picker adds nothing to the return list
    @Test
    public void pickerWithoutOwnPartsAddsNothing() {
        NewERPActivity erp = open(NewERPActivity.class, user(TestSupport.login(CLERK_WITHOUT_PARTS)));
        ReturnListActivity list = tap(erp, R.id.returnlist_new_erp, ReturnListActivity.class);
        SearchPartsActivity s = tap(list, R.id.addbutton_returnlist, SearchPartsActivity.class);
        // With no own parts the picker's load fails with this toast, and its add adds no row.
        toast("配件加载失败");
        click(s, R.id.add_searchparts);
        assertEquals(0, Data_Source.addPartNumber);
    }

    /** The row of the clerk's own parts list (SearchPartsActivity mode 3) showing that part, or null. */
    private static View ownPart(SearchPartsActivity s, String name) {
        ListView own = s.findViewById(R.id.listview_searchparts);
        TestSupport.waitFor(() -> own.getAdapter() != null);
        for (int i = 0; i < own.getAdapter().getCount(); i++) {
            // Each row view is built anew so its name can be read; null is returned when no row
            // shows the name.
            View row = own.getAdapter().getView(i, null, own);
            if (((TextView) row.findViewById(R.id.name_partslist)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    private static void select(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++) {
            // Every matching entry is selected in turn, so the last match wins; with none the
            // selection stays.
            if (item.equals(s.getItemAtPosition(i))) s.setSelection(i);
        }
        // Gives the listeners the new selection triggers time to update the counts shown.
        TestSupport.settle(50);
    }

    // rule of J45: a stock-out beyond the batch's stock is refused and leaves the stock as it was
    @Test
    public void stockOutBeyondStockIsRefused() {
        CURRENTUSER u = TestSupport.login(ERP);
        ExportListActivity list = tap(open(NewERPActivity.class, user(u)), R.id.exportlist_new_erp, ExportListActivity.class);
        try {
            AddPartsActivity add = addPart(list, "PD3000");
            select(add.findViewById(R.id.warehouse_spinner_addparts), "成品配件仓");
            // This warehouse and batch hold 4.00.
            select(add.findViewById(R.id.company_spinner_addparts), "B2404");
            assertEquals("库存：4.00", text(add, R.id.count_addparts));
            // Eight clicks on top of the starting 1 ask for 9 of the 4 in stock.
            for (int i = 1; i < 9; i++) click(add, R.id.add_addparts); // 9 of the 4 in stock
            click(add, R.id.ok_addparts);
            click(list, R.id.submitbu_exportlist);
            confirm();
            toast("提交失败");
            // The refused submit leaves the batch at 4.00.
            assertEquals("4.00", stockOf(u, "PD3000", "成品配件仓", "B2404"));
        } finally {
            Data_Source.addPartNumber = 0; // the other lists of this class start empty
        }
    }

    // J47: the supervisor's check code, typed into ServerListActivity, opens the service list
    @Test
    public void j47_checkCodeOpensServiceList() {
        NewERPActivity erp = open(NewERPActivity.class, user(TestSupport.login(ERP)));
        String code = checkCode(erp);
        // The gate screen takes the code and opens the service list search if it is right.
        ServerListActivity gate = tap(erp, R.id.serverlist_new_erp, ServerListActivity.class);
        ((EditText) gate.findViewById(R.id.code_serverlist)).setText(code);
        FindServerlistActivity f = tap(gate, R.id.confirm_serverlist, FindServerlistActivity.class);
        ((EditText) f.findViewById(R.id.edit_findserverlist)).setText("苏州宏达");
        click(f, R.id.button_findserverlist);
        ListView l = f.findViewById(R.id.listview_findserverlist);
        TestSupport.waitFor(() -> l.getAdapter() != null);
        assertEquals("苏州宏达机械有限公司", cell(l, 0, "name"));
    }

    /** NewERP's check-code button, confirmed; the code as the supervisor's phone received it. */
    private static String checkCode(NewERPActivity erp) {
        click(erp, R.id.getcheckcode_new_erp);
        // The check-code button shows a confirmation first; after it the code is sent to the
        // supervisor's phone, whose entry in sentCodes is returned.
        confirm();
        toast("已发送，请向主管获取");
        return Backend.sentCodes.get("10000000000");
    }

    // rule of J47: a wrong code, or the right one after its 600 s, gets a toast and opens nothing
    @Test
    public void wrongOrExpiredCheckCodeOpensNothing() {
        NewERPActivity erp = open(NewERPActivity.class, user(TestSupport.login(ERP)));
        String code = checkCode(erp);
        ServerListActivity gate = tap(erp, R.id.serverlist_new_erp, ServerListActivity.class);
        EditText typed = gate.findViewById(R.id.code_serverlist);
        // Adding 1 modulo 10000 and padding to four digits always gives a code other than the sent
        // four-digit one, e.g. "0427" becomes "0428" and "9999" becomes "0000".
        typed.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(gate, R.id.confirm_serverlist);
        assertEquals(gate.getString(R.string.codecheck_code_wrong), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Advances the main looper's clock by the code's 600 s lifetime, after which even the
        // right code is refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        typed.setText(code);
        click(gate, R.id.confirm_serverlist);
        assertEquals(gate.getString(R.string.codecheck_code_wrong), ShadowToast.getTextOfLatestToast());
        // Neither attempt opened the service list.
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    // J53: a model's picture, fetched by the model's name (the served file is 96x64)
    @Test
    public void j53_modelPicture() {
        TestSupport.login(TestSupport.SALES);
        // The model's name in the "type" extra is what the picture request asks for.
        FinishedInfoActivity a = open(FinishedInfoActivity.class, new Intent().putExtra("type", "PV-37A"));
        ImageView image = a.findViewById(R.id.image_finishedinfo);
        // The picture arrives after a request, so the drawable is awaited before its size is
        // checked.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    // empty searches: no shortage in the dates, an unknown part, an unknown machine record
    @Test
    public void emptySearchesSayNothingFound() {
        CURRENTUSER buyer = TestSupport.login(BUYER);
        LackPartsActivity l = tap(open(BuyerMasterActivity.class, user(buyer)), R.id.lackparts_layout_buyer, LackPartsActivity.class);
        // A month with no shortages gives the failure toast instead of a list.
        search(l, 2023, 1, 1, 2023, 1, 31);
        toast("获取数据失败");
        CURRENTUSER u = TestSupport.login(ERP);
        SearchPartsActivity s = open(SearchPartsActivity.class, user(u));
        ((EditText) s.findViewById(R.id.edit_searchparts)).setText("XX0000");
        click(s, R.id.searchbutton_searchparts);
        // An unknown part number makes the lookup show the search-failed toast.
        toast("搜索失败");
        FinishederActivity home = TestSupport.home(FinishederActivity.class, TestSupport.FINISHED);
        click(home, R.id.finishedrecord_layout_Finisheder);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 查看
        FindFinishedRecordActivity f = open(FindFinishedRecordActivity.class, next(home, FindFinishedRecordActivity.class));
        ((EditText) f.findViewById(R.id.edit_FindFinishedRecord)).setText("ZZ999");
        click(f, R.id.button_FindFinishedRecord);
        // A machine number that matches no record shows no_matching_equipment.
        toast(f.getString(R.string.no_matching_equipment));
    }
}
