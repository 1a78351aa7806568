/*
 * Shows the after-sale page of the bundled web app in a WebView, passing the API base URL and the
 * current user as query values and handing a server token to the page once it loads. Photo
 * requests from the page open MultipleImageActivity instead of the camera, and onActivityResult
 * returns the picked images to the page's pending file-chooser callback.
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

public class AfterSaleActivity extends BaseServiceActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale);
        setActionBarTitle("售后不良");

        webView = findViewById(R.id.after_sale_web_view);
        // The launching intent must carry a CURRENTUSER under "current_user"; getUserNameCN fills
        // both the token request and the reporter value, getUserName the phone value.
        CURRENTUSER currentUser = (CURRENTUSER) getIntent().getSerializableExtra("current_user");

        // Fetched before the page loads; webViewSetting passes it to the page's setToken once
        // loading finishes.
        String token = getToken(currentUser.getUserNameCN());
        webView.loadUrl("file:///android_asset/dist/index.html?api=" + RequestUtil.BASE_URL + "#/after_sale" + "?reporter=" + currentUser.getUserNameCN() + "&phone=" + currentUser.getUserName());
        webViewSetting(this, webView, token);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {
            case SCAN_REQUEST_CODE:
                break;
            case RequestCode.ACTION_PICK_IMAGE_CODE:
                // A result code equal to SCAN_REQUEST_CODE (1000) carries one image URI in the
                // intent data, delivered as a one-element array, or null when the data holds none.
                if(resultCode == SCAN_REQUEST_CODE) {
                    if(intent != null) {
                        Uri uri = intent.getData();
                        if (uri == null) {
                            mUploadCallbackAboveL.onReceiveValue(null);
                        } else {
                            Uri[] nUri = new Uri[]{uri};
                            mUploadCallbackAboveL.onReceiveValue(nUri);
                        }
                    }
                }
                // RESULT_OK goes to the base class, which reads the "images" path list; any other
                // code except 1000 cancels the pending chooser with null so the page can open it
                // again.
                if(resultCode == RESULT_OK)
                    super.onActivityResult(requestCode, resultCode, intent);
                else if(resultCode != SCAN_REQUEST_CODE && mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    protected void takePhoto() {
        checkPermission();
        Intent i = new Intent(this, MultipleImageActivity.class);
        startActivityForResult(i, RequestCode.ACTION_PICK_IMAGE_CODE);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }
}
