/*
 * Base for the service screens: it sets up the support action bar, asks for camera and storage
 * permissions, fetches a signed access token and bridges a WebView page to native capture.
 * webViewSetting must run on a WebView before the page can use any of this. The page's file
 * chooser stores its callback in mUploadCallbackAboveL, takePhoto or takeVideo starts a capture
 * and records the target file in uri, and onActivityResult passes the resulting URIs back and
 * clears the callback. A JavascriptCall exposed as "android" lets the page start the scanner and
 * save a draft.
 */
package com.pelvolix.mobo2.service;

import android.Manifest;
import android.app.ActionBar.LayoutParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.hutool.crypto.digest.DigestUtil;

import com.pelvolix.mobo2.MipcaActivityCapture;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.service.constant.RequestCode;
import com.pelvolix.util.CommonResult;
import com.pelvolix.util.RequestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class BaseServiceActivity extends AppCompatActivity {

    /**
     * Request code for the video chooser started by takeVideo; its results go to chooseAbove.
     */
    protected final int REQUEST_CODE = 1234;
    /**
     * Request code the scanner is started with from JavascriptCall.startScan; AfterSaleActivity
     * also compares result codes against this value.
     */
    protected final int SCAN_REQUEST_CODE = 1000;

    private static final String TAG = "BaseServiceActivity";
    /**
     * Mixed into the MD5 input in getToken as timestamp + username + SECRET.
     */
    protected static final String SECRET = "YOUR_SECRET";

    protected ActionBar actionBar;

    // android 5.0上传
    protected ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Target file of the latest takePhoto or takeVideo; chooseAbove falls back to it when the
     * camera returns no intent, and updateMediaFiles scans it.
     */
    protected Uri uri; //存储拍照照片或视频url路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for setActionBarTitle, which does nothing when the theme provides no support action
        // bar.
        actionBar = getSupportActionBar();
        checkPermission();

    }

    /**
     * Signs the request as the uppercase MD5 hex of the millisecond timestamp, username and SECRET
     * joined in that order, sends username, timestamp and signature to /access_token, and returns
     * the response data as the token. A response code of 1000 or any of the caught exceptions
     * yields an empty string instead.
     */
    protected String getToken(String username) {

        String timestamp = String.valueOf(System.currentTimeMillis());
        String signature = DigestUtil.md5Hex(timestamp + username + SECRET).toUpperCase(Locale.ROOT);

        String token = "";

        final Map<String, String> param = new HashMap<String, String>();
        param.put("username", username);
        param.put("timestamp", timestamp);
        param.put("signature", signature);

        try {
            CommonResult result = RequestUtil.doGet("/access_token", param);
            // The data is cast before the code is checked, so the response data must be a String
            // or null even on a failed call.
            token = (String) result.getData();
            if (result.getCode() == 1000) {
                token = "";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * 设置自定义标题栏
     * @param title
     */
    protected void setCustomActionBar(String title) {
        // 创建 actionBar layout
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Uses the framework ActionBar from getActionBar, not the support bar kept in actionBar,
        // and shows only the inflated custom view carrying the given title.
        View mCustomActionbar = LayoutInflater.from(this)
                .inflate(R.layout.actionbar_layout, null);
        // 设置Actionbar title
        TextView actionbar_title = (TextView) mCustomActionbar.findViewById(R.id.title_actionbar);
        actionbar_title.setText(title);
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setCustomView(mCustomActionbar, layoutParams);
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    protected void setActionBarTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);

            // Set style
            actionBar.setDisplayHomeAsUpEnabled(true); // 添加一个返回上一级的箭头
            actionBar.setDisplayShowHomeEnabled(true); // 设置显示箭头
        }
    }

    /**
     * 箭头返回响应事件
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow enabled in setActionBarTitle arrives as android.R.id.home and closes the
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void takeVideo() {
        // The file is named VID_ plus a yyyyMMdd_HHmmss stamp in the public Pictures folder, so
        // two calls within the same second pick the same name.
        String imageFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        String timeStamp = (String) DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
        String imafeName = "VID_" + timeStamp + ".mp4";

        // 使用fileProvider创建uri
        File out = new File(imageFilePath + imafeName);
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this,
                    "com.pelvolix.mobo2.provider", out);
        } else {
            uri = Uri.fromFile(out);
        }
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // The chooser offers a gallery pick and adds a 15-second capture as an extra option; both
        // return under REQUEST_CODE to chooseAbove.
        Intent chooserIntent = Intent.createChooser(pickIntent, "Video Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {captureIntent});

        checkPermission();
        startActivityForResult(chooserIntent, REQUEST_CODE);
    }

    protected void takePhoto() {
        checkPermission();

        // Same naming scheme as takeVideo with IMG_ and .jpg; the camera writes to uri and the
        // result comes back under RequestCode.IMAGE_CAPTURE_CODE.
        String imagePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;

        String timeStamp = (String) DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
        String imageName = "IMG_" + timeStamp + ".jpg";

        // 使用fileProvider创建uri
        File out = new File(imagePath + imageName);
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this,
                    "com.pelvolix.mobo2.provider", out);
        } else {
            uri = Uri.fromFile(out);
        }
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(i, RequestCode.IMAGE_CAPTURE_CODE);
    }

    /**
     * Gathers whichever of camera, write-storage and read-storage are not granted and asks for
     * them in one request with code 2001. The request returns at once, so calling capture code
     * carries on before the user answers.
     */
    protected void checkPermission() {
        ArrayList<String> missing = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    missing.toArray(new String[0]), 2001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                chooseAbove(resultCode, data);
                break;
            case RequestCode.ACTION_PICK_IMAGE_CODE:
                if (resultCode == RESULT_OK) {
                    updateMediaFiles();
                    ArrayList<String> images = data.getStringArrayListExtra("images");
                    if (!images.isEmpty()) {
                        Uri[] listUri = new Uri[images.size()];
                        for (int i = 0; i < images.size(); i++) {
                            Uri uri = Uri.fromFile(new File(images.get(i)));
                            listUri[i] = uri;
                        }
                        mUploadCallbackAboveL.onReceiveValue(listUri);
                    } else {
                        mUploadCallbackAboveL.onReceiveValue(null);
                    }
                    mUploadCallbackAboveL = null;
                }
                break;
            default:
                mUploadCallbackAboveL = null;
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * A gallery pick returns the chosen URI in the intent data; when the camera wrote to
     * EXTRA_OUTPUT the intent can be null, so the stored uri is sent instead. A non-OK result, or
     * data without a URI, sends null, telling the WebView the chooser ended with nothing, and the
     * callback is then cleared for the next chooser.
     */
    private void chooseAbove(int resultCode, Intent data){
        if (RESULT_OK == resultCode){
            updateMediaFiles();
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    Uri[] uriResult=new Uri[]{result};
                    mUploadCallbackAboveL.onReceiveValue(uriResult);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                Log.e(TAG, "自定义结果：" + uri.toString());
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    // 更新图库图片
    private void updateMediaFiles() {
        // Asks the media scanner to index the file at uri so a new capture shows up in the
        // gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        sendBroadcast(mediaScanIntent);
    }

    protected void webViewSetting(final Context context, final WebView webView, final String token) {
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for both the "android" bridge and the setToken call made after
        // each load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.addJavascriptInterface(new JavascriptCall(context), "android");

        webView.setWebChromeClient(new WebChromeClient() {

            // Android > 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                             FileChooserParams fileChooserParams) {
                // Held until onActivityResult answers it; returning true below tells the WebView
                // the app will call it.
                mUploadCallbackAboveL = valueCallback;

                String[] type = fileChooserParams.getAcceptTypes();
                for (String s : type) {
                    Log.d(TAG, s);
                }
                // 只支持拍照上传和视频上传
                if (fileChooserParams.getAcceptTypes()[0].equals("video/*")) {
                    takeVideo();
                } else {
                    takePhoto();
                }
                // 自定义处理方式
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {

                Log.e(TAG, "show full screen");
            }

            @Override
            public void onHideCustomView() {
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // Runs after every page load, passing the token into the page's setToken as a
                // single-quoted string literal; the returned value is ignored.
                webView.evaluateJavascript("javascript:setToken('" + token + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });

                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Js 交互类
     */
    protected class JavascriptCall {

        private final Context context;

        public JavascriptCall(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void removeVideo(String url) {
        }

        @JavascriptInterface
        public void removeImage(String url) {
        }

        @JavascriptInterface
        public void startScan() {
            // Starts the capture screen for a result under SCAN_REQUEST_CODE, which comes back to
            // the outer activity's onActivityResult.
            Intent i = new Intent();
            i.setClass(context, MipcaActivityCapture.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(i, SCAN_REQUEST_CODE);
        }

        @JavascriptInterface
        public void saveDraft(String jsonString) throws IOException {
            // Writes the JSON as UTF-8 to one fixed path, replacing any earlier draft because
            // FileOutputStream truncates the file; createNewFile throws IOException when the
            // parent folder does not exist.
            File draftFile = new File("/sdcard/MOBO/test");
            if (!draftFile.exists()) draftFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(draftFile);

            byte[] buf = jsonString.getBytes(StandardCharsets.UTF_8);
            fileOutputStream.write(buf);
            fileOutputStream.close();
        }

    }

}
