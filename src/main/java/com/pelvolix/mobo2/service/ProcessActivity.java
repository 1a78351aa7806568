/*
 * Shows the process-defect form from the bundled web assets in a WebView, identified by the
 * reporter name in the URL and by the token from getToken. Scanned codes go to the page's
 * getTaskCode function, and images chosen in MultipleImageActivity are handed to the pending file
 * chooser callback.
 */
package com.pelvolix.mobo2.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.service.constant.RequestCode;
import com.pelvolix.util.RequestUtil;

import org.json.JSONObject;

public class ProcessActivity extends BaseServiceActivity
{
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process);
		setActionBarTitle("过程不良");
		webView = (WebView) findViewById(R.id.process_web_view);
		// Requires a CURRENTUSER under "current_user"; without it, getUserNameCN throws
		// NullPointerException.
		CURRENTUSER currentuser = (CURRENTUSER) getIntent().getSerializableExtra("current_user");
		String token = getToken(currentuser.getUserNameCN());
		webView.loadUrl("file:///android_asset/dist/index.html?api=" + RequestUtil.BASE_URL + "#/process?reporter=" + currentuser.getUserNameCN());
		webViewSetting(this, webView, token);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
			case SCAN_REQUEST_CODE:
				//处理扫描结果（在界面上显示）
				if (resultCode == RESULT_OK)
				{
					Bundle bundle = intent.getExtras();
					// For example, a scanned value a'b reaches the page as getTaskCode("a'b"), a
					// string argument rather than code.
					String code = bundle.getString("code");
					// 扫描内容作为 JS 字符串字面量传入，避免脚本注入
					webView.evaluateJavascript("javascript:getTaskCode(" + JSONObject.quote(String.valueOf(code)) + ")", value -> {});
				}
				break;
			case RequestCode.ACTION_PICK_IMAGE_CODE:
				// Result 1000 means one camera photo Uri from MultipleImageActivity, or null data
				// after back press.
				if (resultCode == 1000)
				{
					if (intent != null)
					{
						Uri uri = intent.getData();
						if (uri == null)
						{
							mUploadCallbackAboveL.onReceiveValue(null);
						}
						else
						{
							Uri[] uris = {uri};
							mUploadCallbackAboveL.onReceiveValue(uris);
						}
					}
				}
				// RESULT_OK carries the selected path list, which is passed on to the base class.
				if (resultCode == RESULT_OK)
				{
					super.onActivityResult(requestCode, resultCode, intent);
				}
				else if (resultCode != 1000 && mUploadCallbackAboveL != null)
				{
					mUploadCallbackAboveL.onReceiveValue(null);
					mUploadCallbackAboveL = null;
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void takePhoto()
	{
		// The inherited takePhoto is replaced by the in-app multi-image picker.
		checkPermission();
		Intent intent = new Intent(this, MultipleImageActivity.class);
		startActivityForResult(intent,RequestCode.ACTION_PICK_IMAGE_CODE);
	}
}
