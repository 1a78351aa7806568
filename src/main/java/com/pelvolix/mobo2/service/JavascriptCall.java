/*
 * Exposes native actions to page script: closing the hosting activity, reading the current user's
 * name and company, and deleting the recorded video whose Uri SaleReportActivity keeps in its
 * static currentVideoUri.
 */
package com.pelvolix.mobo2.service;

import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;

import java.io.File;

/**
 * 供前端调用的方法
 */
class JavascriptCall 
{
    private final AppCompatActivity activity;
    private final CURRENTUSER currentuser;
    public JavascriptCall(AppCompatActivity activity, CURRENTUSER currentuser) 
    {
        this.activity = activity;
        this.currentuser = currentuser;
    }

    @JavascriptInterface
    public void back() 
    {
        activity.finish();
    }

    @JavascriptInterface
    public String getUsername() 
    {
        return currentuser.getUserNameCN();
    }

    @JavascriptInterface
    public String getDept() 
    {
        return currentuser.getCompany();
    }

    @JavascriptInterface
    public void deleteVideo()
    {
        // Resolves the Uri to a file path with FileUtils.getPath before deleting; the static Uri
        // is cleared in every case, even when nothing was set.
        if (SaleReportActivity.currentVideoUri != null)
        {
            String filePath = FileUtils.getPath(activity, SaleReportActivity.currentVideoUri);
            File file = new File(filePath);
            file.delete();
        }
        SaleReportActivity.currentVideoUri = null;
    }
}
