/*
 * Shows the app name and its installed version name on an about screen, with an up arrow that
 * closes it.
 */
package com.pelvolix.mobo2;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * "About": the app's name and version.
 */
public class SoftActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.about_title);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView nameText = (TextView) findViewById(R.id.name_soft);
        TextView versionText = (TextView) findViewById(R.id.version_soft);
        nameText.setText(R.string.app_name);
        // The version goes into the about_version string as its format argument; an empty string
        // stands in when it cannot be read.
        versionText.setText(getString(R.string.about_version, getVersion()));
    }

    private String getVersion() {
        try {
            // Flag 0 asks for no extra package details; a null versionName and a lookup failure
            // both give an empty string, so setText never gets null.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
