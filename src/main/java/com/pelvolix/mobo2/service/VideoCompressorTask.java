/*
 * Compresses one picked video off the UI thread and hands the result to a WebView file chooser
 * callback. onPreExecute shows a loading message through page JavaScript, doInBackground writes a
 * 640x360 copy, and onPostExecute clears the message, completes the callback and passes the new
 * file path to the page.
 */
package com.pelvolix.mobo2.service;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;
import java.net.URISyntaxException;

public class VideoCompressorTask extends AsyncTask<Uri, Void, Uri[]> {

    /**
     * Completed once in onPostExecute and then set to null.
     */
    private ValueCallback<Uri[]> pathCallback;
    private Context context;
    private WebView webView;

    public VideoCompressorTask(Context context, WebView webView, ValueCallback<Uri[]> pathCallback) {
        this.context = context;
        this.webView = webView;
        this.pathCallback = pathCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        webView.evaluateJavascript("javascript:loading('视频压缩导入中')", value -> {
        });
    }

    @Override
    protected Uri[] doInBackground(Uri... data) {
        String selectPath = Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_PICTURES + File.separator;
        // Only the first Uri passed to execute is used.
        String originPath = FileUtils.getPath(context, data[0]);
        String compressPath = null;
        try {
            // The output goes into the shared Pictures directory at 640x360 with a bitrate
            // argument of 2400000.
            compressPath = SiliCompressor.with(context).compressVideo(originPath, selectPath,
                    640, 360, 2400000);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A null result still reaches onPostExecute, which completes the callback with null
            // before returning.
            return null;
        }
        return new Uri[]{Uri.fromFile(new File(compressPath))};
    }

    @Override
    protected void onPostExecute(Uri[] results) {
        super.onPostExecute(results);
        webView.evaluateJavascript("javascript:clear()", value -> {
        });
        pathCallback.onReceiveValue(results);
        pathCallback = null;
        if (results == null) {
            return;
        }
        // Stored statically so the activity can read the latest compressed video.
        SaleReportActivity.currentVideoUri = results[0];
        String path = FileUtils.getPath(context, results[0]);
        // 作为 JS 字符串字面量传入，转义反斜杠和单引号
        String jsPath = path == null ? "null"
                : "'" + path.replace("\\", "\\\\").replace("'", "\\'") + "'";
        webView.evaluateJavascript("javascript:setVideoPath(" + jsPath + ")", value -> {
        });
    }
}
