/*
 * Hosts the sales-report web page from the sr asset bundle in a WebView and serves its file inputs
 * natively. A file input stores its callback in pathCallback and opens a photo chooser (request
 * 9000) or a video chooser (9001), both offering the gallery plus the camera, with the camera
 * writing to the file named in uri. onActivityResult answers pathCallback for photos after
 * compressing them with Compressor, or hands videos to VideoCompressorTask. The static
 * currentVideoUri is read and cleared by JavascriptCall.deleteVideo.
 */
package com.pelvolix.mobo2.service;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo2.R;
import com.pelvolix.util.RequestUtil;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SaleReportActivity extends AppCompatActivity 
{	
	/**
	 * Built once when the class loads, so it uses whatever RequestUtil.BASE_URL holds at that
	 * moment.
	 */
	private static final String URL = "file:///android_asset/sr/index.html?api=" + RequestUtil.BASE_URL + "#/";
	private WebView webView;
	private CURRENTUSER currentUser;
	private FrameLayout fullVideo;
	private View customView = null;
	public static Uri currentVideoUri;
	private Uri uri;
	/**
	 * Callback of the file input that is open now; set in onShowFileChooser and cleared after its
	 * result is handled.
	 */
	private ValueCallback<Uri[]> pathCallback;
	/**
	 * Caps a multiple gallery pick; extra items are dropped.
	 */
	private final int maxImageCount = 9;
	@Override 
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_report);
		fullVideo = findViewById(R.id.full_video_sr);
		getSupportActionBar().hide();
		checkPermission();
		Intent intent = getIntent();
		// currentUser must be read before webViewInit, since the JavascriptCall built there keeps
		// this reference.
		currentUser = (CURRENTUSER) intent.getSerializableExtra("current_user");
		webView = this.findViewById(R.id.sale_report_web_view);
		webViewInit();
	}

	private void webViewInit()
	{
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		//addJavascriptInterface 用与java和javascript交互，android 为暴露的名字（属性），第二参数为本地定义好的java类
		//还需要在 html 中的 script 标签实现对应类
		webView.addJavascriptInterface(new JavascriptCall(this, currentUser),"android");
		webView.setWebChromeClient(new WebChromeClient()
		{
			// For Android  >= 5.0
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
			{
				pathCallback = filePathCallback;
				// The chooser opens without waiting for the permission answer.
				checkPermission();
				if (fileChooserParams.getAcceptTypes()[0].equals("video/*"))
				{
					chooseVideo();
				}
				else
				{
					choosePhoto();
				}
				return true;
			}

			@Override
			public void onHideCustomView()
			{
				if (customView == null)
					return;
				fullVideo.removeView(customView);
				fullVideo.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback)
			{
				customView = view;
				fullVideo.setVisibility(View.VISIBLE);
				fullVideo.addView(customView);
				fullVideo.bringToFront();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				getWindow().setFlags
						(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		});
		// Loaded after the settings and the "android" interface are in place, because an added
		// JavaScript interface only becomes visible to the page on its next load.
		webView.loadUrl(URL);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent)
    {
        switch (requestCode)
		{
			case 9000:
				if (resultCode == RESULT_OK)
				{
					// Camera captures that write to EXTRA_OUTPUT can return no intent, so the
					// preset uri is used.
					if (intent == null)
					{
						Uri[] uris = new Uri[]{uri};
						pathCallback.onReceiveValue(compressor(uris));
					}
					else if (intent.getClipData() != null)
					{
						ClipData clipData = intent.getClipData();
						int itemCount = clipData.getItemCount();
						if (itemCount > 0)
						{
							// For example, 12 picked images become the first 9.
							itemCount = itemCount > maxImageCount ? maxImageCount : itemCount;
							Uri[] uris = new Uri[itemCount];
							for (int i = 0; i < itemCount; i++)
							{
								// 获取用户选择的图片的URI
								uris[i] = clipData.getItemAt(i).getUri();
							}
							uris = compressor(uris);
							pathCallback.onReceiveValue(uris);
						}
					}
					else
					{
						Uri data = intent.getData();
						// A single pick arrives as data; when data is absent, the camera file in
						// uri is assumed.
						pathCallback.onReceiveValue(compressor(new Uri[]{data != null ? data : uri}));
					}
				}
				else
				{
					// A cancelled chooser is answered with null.
					pathCallback.onReceiveValue(null);
				}
				// Cleared so that a later result cannot answer a finished chooser.
				pathCallback = null;
				break;
			case 9001:
				if (resultCode == RESULT_OK)
				{
					Uri videoUri= intent != null ? intent.getData() : uri;
					if (videoUri != null)
					{
						// The task receives the callback and answers it after compressing; the
						// return skips the reset below, leaving the field as it was.
						new VideoCompressorTask(this, webView, pathCallback).execute(videoUri);
						return;
					}
					else
					{
						// 如果选择视频失败，必须调用pathCallback传递null值，否则后续无法继续选择
						pathCallback.onReceiveValue(null);
					}
				}
				else
				{
					// 如果选择视频失败，必须调用pathCallback传递null值，否则后续无法继续选择
					pathCallback.onReceiveValue(null);
				}
				pathCallback = null;
				break;
			default:
				// Results of other requests clear the callback and go to the superclass.
				pathCallback = null;
				super.onActivityResult(requestCode, resultCode, intent);
		}
    }

	private void choosePhoto()
	{
		String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
		CharSequence date = android.text.format.DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
		String name = "IMG_" + date + ".jpg";
		// The camera saves its picture to this file under Pictures, named from the current time
		// with a 24-hour HH field.
		uri = Uri.fromFile(new File(filePath + name));

		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Lets the gallery return several images as ClipData, which the 9000 branch reads up to
		// maxImageCount.
		galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		Intent chooserIntent = Intent.createChooser(galleryIntent, "Photo Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
		startActivityForResult(chooserIntent,9000);
	}

	private void chooseVideo()
	{
		String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
		CharSequence date = android.text.format.DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
		String name = "VID_" + date + ".mp4";
		uri = Uri.fromFile(new File(filePath + name));

		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
		Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Limits camera recording to 15 seconds.
		cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,15);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		Intent chooserIntent = Intent.createChooser(galleryIntent, "Video Chooser");

		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
		startActivityForResult(chooserIntent,9001);
	}

	/**
	 * All missing permissions go in one request, code 2001. The request is asynchronous, so this
	 * returns before the user answers.
	 */
	protected void checkPermission()
	{
		ArrayList<String> missing = new ArrayList<String>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED)
		{
			missing.add(Manifest.permission.CAMERA);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (!missing.isEmpty())
		{
			ActivityCompat.requestPermissions(this,
					missing.toArray(new String[0]), 2001);
		}
	}

	/**
	 * Replaces each entry in place with its compressed Uri and returns the same array.
	 */
	private Uri[] compressor(Uri[] uris)
	{
		for (int i = 0; i < uris.length; i++)
		{
			uris[i] = compressorRxJava(this, uris[i]);
		}
		return uris;
	}

	private Uri compressorRxJava(Context context, Uri uri)
	{
		// FileUtils.getPath turns the content or file Uri into a path that the Compressor can read
		// as a File.
		String filePath = FileUtils.getPath(context, uri);
		//file：目标文件
		File file = new File(filePath);
		//uris 注意是 final 类型
		final Uri[] uris = {null};
		// uris[0] is set only if the Flowable emits before subscribe returns. On error it gets
		// the original uri.
		new Compressor(this)
		.compressToFileAsFlowable(file)
		.subscribe(compressedFile ->
		{
			uris[0] = Uri.fromFile(compressedFile);
		}, throwable ->
		{
			throwable.printStackTrace();
			uris[0] = uri;
		});
		return uris[0];
	}
}
