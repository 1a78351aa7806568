/*
 * Shows the submitted-records page from the bundled web assets, wiring the WebView itself instead
 * of through webViewSetting. Downloads are handed to an external viewer, file inputs open a video
 * or photo chooser, and HTML5 fullscreen video is moved into the fullVideo frame while the action
 * bar is hidden. The token is not in the URL; it is pushed into the page through setToken each
 * time a page finishes loading. The pending chooser callback is stored in mUploadCallbackAboveL,
 * and chooser results fall through to the inherited onActivityResult.
 */
package com.pelvolix.mobo2.service;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo2.R;
import com.pelvolix.util.RequestUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class QueryRecordActivity extends BaseServiceActivity
{
	private WebView webView;
	private FrameLayout  fullVideo;
	private View customView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_record);
		setActionBarTitle("提交记录");
		webView = (WebView)findViewById(R.id.query_record_web_view);
		fullVideo = (FrameLayout) findViewById(R.id.full_video);
		Intent intent = getIntent();
		CURRENTUSER currentuser = (CURRENTUSER) intent.getSerializableExtra("current_user");
		String token = getToken(currentuser.getUserNameCN());
		// Unlike the form screens, the record route gets no reporter parameter.
		webView.loadUrl("file:///android_asset/dist/index.html?api=" + RequestUtil.BASE_URL + "#/record");
		// Any download link is opened with ACTION_VIEW so another app fetches and shows it; the
		// WebView does not download it itself.
		webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
		{
			Uri uri = Uri.parse(url);
			Intent intent1 = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent1);
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Uses the nested BaseServiceActivity.JavascriptCall, not the package-level JavascriptCall
		// that needs a user.
		webView.addJavascriptInterface(new BaseServiceActivity.JavascriptCall(this),"android");
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams)
			{
				mUploadCallbackAboveL = valueCallback;
				if (fileChooserParams.getAcceptTypes()[0].equals("video/*"))
				{
					takeVideo();
				}
				else
				{
					takePhoto();
				}
				// Returning true tells the WebView that the callback will be answered later, from
				// the activity result.
				return true;
			}

			@Override
			public void onHideCustomView()
			{
				// Guards against a hide when no custom view was ever shown.
				if (customView == null)
					return;
				actionBar.show();
				fullVideo.removeView(customView);
				fullVideo.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback)
			{
				customView = view;
				actionBar.hide();
				fullVideo.setVisibility(View.VISIBLE);
				fullVideo.addView(customView);
				fullVideo.bringToFront();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				getWindow().setFlags
						(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		});
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView webView, String s)
			{
				// Runs after every finished page load, so a reload receives the token again.
				QueryRecordActivity.this.webView.evaluateJavascript("javascript:setToken('" + token + "')", new ValueCallback<String>()
				{
					@Override
					public void onReceiveValue(String value)
					{
					}
				});
				super.onPageFinished(webView, s);
			}
		});
	}

	@Override
	protected void takePhoto()
	{
		checkPermission();
		// The name uses kk, the 24-hour field, so shots at the same clock time twelve hours apart
		// get different file names.
		String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
		CharSequence date = android.text.format.DateFormat.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA));
		String name = "IMG_" + date + ".jpg";
		File file = new File(filePath + name);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			uri = FileProvider.getUriForFile(this, "com.pelvolix.mobo2.provider", file);
		}
		else
		{
			uri = Uri.fromFile(file);
		}
		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// The gallery is the main intent and the camera is added as an extra initial choice, so
		// the user sees both in one chooser; the camera writes to uri.
		Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
		// REQUEST_CODE is inherited, and its result is handled by the inherited onActivityResult.
		startActivityForResult(chooserIntent, REQUEST_CODE);
	}
}
