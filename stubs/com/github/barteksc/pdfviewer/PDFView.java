// Stand-in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer 2.x): a vertical list of pages that the
// framework's android.graphics.pdf.PdfRenderer draws as they scroll into view. A document that can't be opened
// shows one line saying so.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the file, or a cache copy of the asset, read-only for PdfRenderer and lists the pages one
 * under another in a ListView. A failure while opening shows the exception message as centred text
 * in place of the pages.
 */
public class PDFView extends FrameLayout {

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private int pageCount;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A document from the app's assets. */
    public Configurator fromAsset(String assetName) {
        return new Configurator(this, null, assetName);
    }

    /** A document file. */
    public Configurator fromFile(File file) {
        return new Configurator(this, file, null);
    }

    public void recycle() {
        removeAllViews();
        pageCount = 0;
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException | RuntimeException e) {
            // already closed
        }
        renderer = null;
        descriptor = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    // PdfRenderer needs a seekable file, so an asset is copied to the cache first
    private File assetToFile(String assetName) throws IOException {
        File out = new File(getContext().getCacheDir(), "pdfview-" + assetName.replace('/', '_'));
        try (InputStream in = getContext().getAssets().open(assetName);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        return out;
    }

    void load(Configurator c) {
        recycle();
        try {
            File file = c.file != null ? c.file : assetToFile(c.assetName);
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            recycle();
            TextView message = new TextView(getContext());
            message.setGravity(Gravity.CENTER);
            message.setText("PDF: " + e.getMessage());
            addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return;
        }
        ListView pages = new ListView(getContext());
        pages.setDivider(new ColorDrawable(Color.LTGRAY));
        pages.setDividerHeight((int) (c.spacing * getResources().getDisplayMetrics().density));
        pages.setAdapter(new PageAdapter());
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pages.setSelection(Math.max(0, Math.min(c.defaultPage, pageCount - 1)));
    }

    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            image.setAdjustViewBounds(true);
            image.setBackgroundColor(Color.WHITE);
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            // Unlike the library, which renders on a background thread and keeps what it rendered,
            // this draws the page on the UI thread each time the list asks for it, with no zoom.
            // The page is drawn at the list's width with its own height ratio, so a 612 by 792
            // page at width 1080 becomes 1080 by 1397.
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                image.setImageBitmap(bitmap);
            } catch (RuntimeException e) {
                image.setImageBitmap(null);
            }
            return image;
        }
    }

    /** What to show and how; load() shows it. */
    public static class Configurator {

        private final PDFView view;
        private final File file;
        private final String assetName;
        private int defaultPage;
        private int spacing;

        Configurator(PDFView view, File file, String assetName) {
            this.view = view;
            this.file = file;
            this.assetName = assetName;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** PdfRenderer draws the annotations of the page either way. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /** Only vertical scrolling is offered: the stand-in shows pages one under another. */
        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator spacing(int dp) {
            spacing = dp;
            return this;
        }

        public void load() {
            view.load(this);
        }
    }
}
