/*
 * Menu screen with four panels: dryer, air reservoir, air filter and drain valve. A tap on any
 * panel opens InsideSaleDetailActivity with a mode code and a display name for that panel. The
 * CURRENTUSER received from the calling screen is passed on unchanged.
 */
package com.pelvolix.mobo.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.R;

/**
 * 售后服务
 */
public class InsideSaleActivity extends AppCompatActivity implements View.OnClickListener {

    private View dryerLayout, airLayout, filterLayout, electrictyLayout;
    /**
     * Passed through to the detail screen only; this screen does not read it.
     */
    private CURRENTUSER currentuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_sale);
        setStatusBar();
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the setup is
        // skipped in that case.
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.after_treatment));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Forwarded as it is, even when the extra was absent and this is null.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");

        InitView();
    }

    private void InitView() {
        dryerLayout = findViewById(R.id.dryer_insidesale);
        airLayout = findViewById(R.id.air_insidesale);
        filterLayout = findViewById(R.id.filter_insidesale);
        electrictyLayout = findViewById(R.id.electricity_insidesale);

        dryerLayout.setOnClickListener(this);
        airLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        electrictyLayout.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else if (id==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // One intent serves all four panels; the switch only adds the mode and name extras for the
        // panel tapped.
        Intent intent = new Intent(InsideSaleActivity.this, InsideSaleDetailActivity.class);
        // Only these four views register this listener, so one case always applies. Modes: air
        // reservoir "1", dryer "2", filter "3", drain valve "4".
        switch (v.getId()) {
            case R.id.dryer_insidesale:
                intent.putExtra("mode", "2");//干燥机
                intent.putExtra("name",getString(R.string.dryer));
                break;
            case R.id.air_insidesale:
                intent.putExtra("mode", "1");
                intent.putExtra("name",getString(R.string.air_reservoir));
                break;
            case R.id.filter_insidesale:
                intent.putExtra("mode", "3");//过滤器
                intent.putExtra("name",getString(R.string.air_filter));
                break;
            case R.id.electricity_insidesale:
                // The display name for mode "4" is taken from the drain valve string resource.
                intent.putExtra("mode", "4");
                intent.putExtra("name",getString(R.string.drain_valve));
                break;
        }
        // Added after the switch so that every panel forwards the same user.
        intent.putExtra("CURRENTUSER", currentuser);
        startActivity(intent);
    }
    protected void setStatusBar(){
        StatusBarTint statusBarTint =new StatusBarTint();
        statusBarTint.setTransparent(InsideSaleActivity.this);
    }
}
