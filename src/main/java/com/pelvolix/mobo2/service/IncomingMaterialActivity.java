/*
 * Shows the incoming-material defect form, a page bundled in the app assets, inside a WebView and
 * feeds native results back into it. onCreate passes the API base URL and the reporter name in the
 * page URL, and hands the token from getToken to webViewSetting. Scanner results are pushed into
 * the page through its getPurchaseOrderCode function. Images picked in MultipleImageActivity come
 * back through onActivityResult and are delivered to the file chooser callback
 * mUploadCallbackAboveL.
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

public class IncomingMaterialActivity extends BaseServiceActivity
{
    private static final String TAG = "IncomingMaterialActivity";
    private String token;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_material);
        setActionBarTitle("来料不良");
        Intent intent = getIntent();
        // The launching intent must carry the user under "current_user"; if it is missing, the
        // cast yields null and the next line throws NullPointerException.
        CURRENTUSER currentuser = (CURRENTUSER) intent.getSerializableExtra("current_user");
        token = getToken(currentuser.getUserNameCN());
        webView = (WebView) findViewById(R.id.web_view);
        // The api parameter sits in the query before the hash, so the page receives it on load,
        // while the route and the reporter follow the hash.
        webView.loadUrl("file:///android_asset/dist/index.html?api=" + RequestUtil.BASE_URL + "#/incoming_material?reporter="+currentuser.getUserNameCN());
        this.webViewSetting(this, webView, this.token);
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
                    // A missing code still reaches the page: String.valueOf turns null into
                    // "null", which quote then wraps as the JS string literal "null".
                    String code = bundle.getString("code");
                    // 扫描内容作为 JS 字符串字面量传入，避免脚本注入
                    webView.evaluateJavascript("javascript:getPurchaseOrderCode(" + JSONObject.quote(String.valueOf(code)) + ")", value -> {});
                }
                break;
            case RequestCode.ACTION_PICK_IMAGE_CODE:
                // 1000 is the result MultipleImageActivity sets after a camera capture, where data
                // holds the photo Uri, or on back press, where data is null.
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
        // Opens the in-app multi-image picker in place of the inherited takePhoto; its result
        // arrives under ACTION_PICK_IMAGE_CODE.
        checkPermission();
        Intent intent = new Intent(this, MultipleImageActivity.class);
        startActivityForResult(intent,RequestCode.ACTION_PICK_IMAGE_CODE);
    }
}
