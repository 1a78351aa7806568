/*
 * Robolectric tests that open each report screen by tapping tiles on a home screen, then check
 * what that screen hands its WebView page. `open` follows a tile's started Intent into a fully
 * set-up activity. `assertToken` fires the page-finished callback and checks that the injected
 * token maps to the expected reporter in the backend's token table. `choose` plays the page's file
 * input and installs a callback that records the answer in the shared `chosen` and `answered`
 * fields, which each call resets first. A test then feeds a picker result back to the screen and
 * reads those fields.
 */
package com.pelvolix.mobo2.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelvolix.TestSupport;
import com.pelvolix.mobo.sale.SaleActivity;
import com.pelvolix.mobo2.FinishederActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.ServersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.Backend;

/** Report pages (J36, J37, J38, J60): route and reporter, token, scan result and chosen files handed to the page. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    /**
     * Points the page's REST calls at the test host on port 9080; `DIST` appends it to the bundled
     * page, and each form's route follows the "#/" hash.
     */
    private static final String API = "?api=http://" + TestSupport.HOST + ":9080";
    private static final String DIST = "file:///android_asset/dist/index.html" + API + "#/";

    /** The answer a page's file input gets. */
    private Uri[] chosen;
    /**
     * Tells a null answer apart from no answer yet: back from the picker leaves `chosen` null with
     * this true, and the video case polls it because that answer arrives later.
     */
    private boolean answered;

    // J36: each defect form from FinishederActivity's three tiles and BadRecordActivity's after-sales tile
    @Test
    public void j36_defectReportOfEachKind() {
        Activity home = TestSupport.home(FinishederActivity.class, TestSupport.FINISHED);
        // Each route carries the reporter that `form` expects the token to belong to; the last
        // form passes a null scan function because its scan must not reach the page.
        form(home, R.id.poor_incoming_materials_item, R.id.web_view, "incoming_material?reporter=李丙", "getPurchaseOrderCode");
        form(home, R.id.process_item, R.id.process_web_view, "process?reporter=李丙", "getTaskCode");
        form(home, R.id.test_item, R.id.test_web_view, "test?reporter=李丙", "getTaskCode");
        form(bad(), R.id.after_sale, R.id.after_sale_web_view, "after_sale?reporter=张甲&phone=13800000001", null);
    }

    /** The factory service home's (ServersActivity) bad tile: BadRecordActivity. */
    private static BadRecordActivity bad() {
        return open(TestSupport.home(ServersActivity.class, TestSupport.SERVICE), R.id.bad);
    }

    /** Opens the form from its tile, checks route and token, then scans (the scan result reaches the page). */
    private void form(Activity from, int tile, int web, String route, String scanFunction) {
        // The generic `open` infers `BaseServiceActivity` here, so a tile starting any other
        // activity fails with a `ClassCastException`.
        BaseServiceActivity a = open(from, tile);
        WebView w = a.findViewById(web);
        ShadowWebView sw = shadowOf(w);
        assertEquals(DIST + route, sw.getLastLoadedUrl());
        // Takes the text after the first '=' up to the next '&': "after_sale?reporter=X&phone=N"
        // gives "X", and "process?reporter=Y" gives "Y".
        assertToken(w, route.substring(route.indexOf('=') + 1).split("&")[0]);
        ((BaseServiceActivity.JavascriptCall) sw.getJavascriptInterface("android")).startScan();
        // Taken after `assertToken`, so it holds the `setToken` call; with no scan function, the
        // last script must still be this one.
        String before = sw.getLastEvaluatedJavascript();
        TestSupport.scan(a, "PO-2024-007");
        // With "getTaskCode" the page must receive exactly javascript:getTaskCode("PO-2024-007"),
        // the scanned text in double quotes.
        assertEquals(scanFunction == null ? before : "javascript:" + scanFunction + "(\"PO-2024-007\")",
                sw.getLastEvaluatedJavascript());
    }

    // J37: the record list gets the user's token; a photo input of the page opens the chooser and the picked photo reaches the page
    @Test
    public void j37_browseRecords() {
        QueryRecordActivity a = open(bad(), R.id.query_record);
        WebView w = a.findViewById(R.id.query_record_web_view);
        // This route carries no reporter, so the token must belong to the user of the home screen
        // that `bad()` opened.
        assertEquals(DIST + "record", shadowOf(w).getLastLoadedUrl());
        assertToken(w, "张甲");

        choose(w, "image/*");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1234, pick.requestCode);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The result carries a single data Uri and no clip data, and it must reach the page as a
        // one-element array.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen);
    }

    // J38 (+ J60's compression, VideoCompressorTask): the sales page, its bridge, photos and a video
    @Test
    public void j38_salesReportWithPhotosAndVideo() throws Exception {
        SaleReportActivity a = open(TestSupport.home(SaleActivity.class, TestSupport.SALES), R.id.sale_report_s);
        WebView w = a.findViewById(R.id.sale_report_web_view);
        ShadowWebView sw = shadowOf(w);
        assertEquals("file:///android_asset/sr/index.html" + API + "#/", sw.getLastLoadedUrl());
        JavascriptCall bridge = (JavascriptCall) sw.getJavascriptInterface("android");
        assertEquals("王乙", bridge.getUsername());
        assertEquals("普乐特压缩机有限公司", bridge.getDept());

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File png = new File(dir, "shot.png");
        // Writes a real 1200x1600 PNG so the screen has a decodable image to work on; an empty
        // file would not exercise that path.
        ImageIO.write(new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB), "png", png);
        choose(w, "image/*");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9000, pick.requestCode);
        Intent picked = new Intent();
        // Delivers the photo as clip data rather than `setData`, the form a multi-select result
        // takes.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(png)));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(1, chosen.length);
        assertTrue(new File(chosen[0].getPath()).length() > 0);
        // The path check shows that the page receives a file under an images folder, not the
        // `shot.png` that was picked.
        assertTrue(chosen[0].getPath().contains("/images/"));

        File mp4 = new File(dir, "clip.mp4");
        try (FileOutputStream os = new FileOutputStream(mp4)) {
            // Writes 4096 zero bytes; the copy checked below must keep exactly this size.
            os.write(new byte[4096]);
        }
        choose(w, "video/*");
        pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9001, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4)));
        // The video answer arrives later than the call returns, so this waits for `answered`
        // before reading `chosen`.
        TestSupport.waitFor(() -> answered);
        File copy = new File(chosen[0].getPath());
        assertEquals(4096, copy.length());
        // Besides the file input, the page is told the copy's path through `setVideoPath`, with
        // the path in single quotes.
        assertEquals("javascript:setVideoPath('" + copy.getPath() + "')", sw.getLastEvaluatedJavascript());
    }

    // J60: the form's photo input opens the picker; back answers null, picked images come back as file Uris
    @Test
    public void j60_pickPhotosForAReport() {
        // Registers `Images` under the "media" authority, so MediaStore queries from the picker
        // land on its two rows.
        Robolectric.setupContentProvider(Images.class, "media");
        IncomingMaterialActivity a = open(TestSupport.home(FinishederActivity.class, TestSupport.FINISHED), R.id.poor_incoming_materials_item);
        WebView w = a.findViewById(R.id.web_view);

        choose(w, "image/*");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10003, pick.requestCode);
        MultipleImageActivity grid = Robolectric.buildActivity(MultipleImageActivity.class, pick.intent).setup().get();
        // Back must still answer the page, with null; the grid's own result code and intent are
        // passed on unchanged.
        grid.onBackPressed();
        shadowOf(a).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertTrue(answered);
        assertNull(chosen);

        choose(w, "image/*");
        pick = shadowOf(a).getNextStartedActivityForResult();
        grid = Robolectric.buildActivity(MultipleImageActivity.class, pick.intent).setup().get();
        // The provider returns a.jpg then b.jpg whatever sort is asked for, so b.jpg at tile 0
        // relies on the grid ordering them itself.
        clickTile(grid, 0); // newest first: b.jpg
        grid.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        // The chosen image comes back as a file Uri built from the row's DATA path, not as a
        // content Uri.
        assertArrayEquals(new Uri[]{Uri.fromFile(new File("/sdcard/DCIM/b.jpg"))}, chosen);
    }

    /** Taps the n-th image tile of the picker's grid. */
    private static void clickTile(Activity grid, int n) {
        ArrayList<android.view.View> found = new ArrayList<>();
        collect(grid.findViewById(R.id.recycler_view), found);
        // Tiles are counted in layout order, and only ones the grid has created; asking past them
        // throws `IndexOutOfBoundsException`.
        found.get(n).performClick();
    }

    private static void collect(android.view.View v, ArrayList<android.view.View> out) {
        // A matching view is still searched if it is a group, so nested matches are collected
        // depth-first in child order.
        if (v.getId() == R.id.item_image_view) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The device's image store: two JPEGs. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // DATE_ADDED values are seconds as strings; b.jpg is 100 seconds newer than a.jpg.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            c.addRow(new Object[]{"/sdcard/DCIM/a.jpg", "1700000000"});
            c.addRow(new Object[]{"/sdcard/DCIM/b.jpg", "1700000100"});
            return c;
        }

        /**
         * The remaining members are inert: no MIME type, and inserts, deletes and updates change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int tile) {
        // The click must start an activity; the next started Intent both names the class to build
        // and becomes its launch Intent.
        from.findViewById(tile).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        try {
            // `setup()` runs the lifecycle through resume, so the WebView has its URL, clients and
            // JavaScript interface before any check.
            return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** After the page loads, the app hands it a token the REST service issued for this reporter. */
    private static void assertToken(WebView w, String reporter) {
        // The test WebView never loads the page, so the finished callback is fired by hand to make
        // the screen send its token.
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
        // `matches()` needs the whole last script to be one `setToken` call with a token of word
        // characters only.
        Matcher m = Pattern.compile("javascript:setToken\\('(\\w+)'\\)").matcher(shadowOf(w).getLastEvaluatedJavascript());
        assertTrue(shadowOf(w).getLastEvaluatedJavascript(), m.matches());
        // Holds `Backend.LOCK` while reading the table that maps each issued token to its
        // reporter.
        synchronized (Backend.LOCK) {
            assertEquals(reporter, Backend.state().tokens.get(m.group(1)));
        }
    }

    /** The page's file input of the given type asks the screen for files. */
    private void choose(WebView w, String type) {
        // Cleared first so that a stale answer from an earlier `choose` cannot satisfy the next
        // assertions.
        chosen = null;
        answered = false;
        ValueCallback<Uri[]> cb = v -> {
            chosen = v;
            answered = true;
        };
        // The parameters ask for multiple files of the one given type, with no capture;
        // `createIntent` returns null, so any picker started comes from the screen itself.
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, cb, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN_MULTIPLE;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        });
    }
}
