// Stand-in for Glide 4 com.bumptech.glide.RequestBuilder: decodes the image (sampled down to about the view's
// size) off the main thread and sets it on the ImageView, unless the view was given another image meanwhile.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes the Uri through the ContentResolver on a pool of two daemon threads, with no cache. The
 * bitmap is set on the main thread only if the view still wants this Uri.
 */
public class RequestBuilder {

    private static final ExecutorService DECODER = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "glide-stand-in");
        t.setDaemon(true);
        return t;
    });

    // the image each view should show now: a late result for an earlier request is dropped
    private static final Map<ImageView, Uri> CURRENT = new WeakHashMap<>();

    private final Context context;
    private final Uri uri;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, Uri uri) {
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        CURRENT.put(view, uri);
        view.setImageDrawable(null);
        if (options.isCenterCrop()) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final int target = Math.max(view.getWidth(), view.getHeight()) > 0
                ? Math.max(view.getWidth(), view.getHeight())
                : context.getResources().getDisplayMetrics().widthPixels / 2;
        final Handler main = new Handler(Looper.getMainLooper());
        DECODER.execute(() -> {
            final Bitmap bitmap = decode(target);
            main.post(() -> {
                if (bitmap != null && uri.equals(CURRENT.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private Bitmap decode(int target) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            // The sample size doubles while the shorter side still reaches the target. A shorter
            // side of 4000 with a target of 1000 gives 2, then 4, and stops before 8.
            while (Math.min(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= target) {
                opts.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
