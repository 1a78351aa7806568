/*
 * Shows the first 500-hour maintenance checklist as 12 check boxes that mirror
 * Data_Source.maintain.maintain500, and routes the user to the next maintenance screen. The user
 * arrives in the launching Intent. initView binds the boxes, loads them from the cache, wires the
 * button and then locks or unlocks the boxes according to Data_Source.maintain.finish. onPause
 * saves the boxes back to the cache while finish is false, and onResume closes the screen once
 * Data_Source.maintain.checkFlag is set.
 */
package com.pelvolix.mobo.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;

//首次500小时维护
public class Maintain500Activity extends AppCompatActivity {
    /**
     * Boxes map to maintain500 fields by name, for example airFilter to qj_airFliter, electric to
     * jc_electric and oil to jc_oil.
     */
    private CheckBox oilFilter, resetTime, airFilter, cooler, sponge, transducer, bucket, device,
            floor, seal, electric, oil;
    private Button button;
    /**
     * User from the "CURRENTUSER" extra. Its pass string chooses the next screen, and it is
     * forwarded there unchanged.
     */
    private CURRENTUSER currentuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain500);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("首次500小时维护");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = this.getIntent();
        // Assigned before initView. The click listener reads this field only when the button is
        // clicked.
        currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
        initView();
    }
    //初始化控件
    private void initView() {
        // The generic return type of findViewById lets these assignments skip the casts used in
        // the 4000-hour screen.
        oilFilter = findViewById(R.id.ghoilfilter_maintain500);
        resetTime = findViewById(R.id.ghtime_maintain500);
        airFilter = findViewById(R.id.qjairfilter_maintian500);
        cooler = findViewById(R.id.qjcooler_maintain500);
        transducer = findViewById(R.id.qjtransducer_maintain500);
        sponge = findViewById(R.id.qjsponge_maintain500);
        bucket = findViewById(R.id.qjbucket_miantian500);
        floor = findViewById(R.id.qjfloor_maintain500);
        device = findViewById(R.id.qjdevice_maintain500);
        seal = findViewById(R.id.jcseal_maintain500);
        electric = findViewById(R.id.jcelectric_maintain500);
        oil = findViewById(R.id.jcoil_maintain500);
        // Loaded before the first onPause, so getContent saves what was displayed rather than the
        // defaults of fresh views.
        setCheckBoxValue();
        button = findViewById(R.id.button_maintain500);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Pass string "0199" with maintenance not yet finished leads to
                // MaintainServerActivity. Every other case leads to MaintainProposeActivity with
                // the same extra.
                if (currentuser.getPassStrings().equals("0199")&&!Data_Source.maintain.finish) {
                    intent = new Intent(Maintain500Activity.this, MaintainServerActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                } else {
                    intent = new Intent(Maintain500Activity.this, MaintainProposeActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                }
            }
        });
        // Only the 12 boxes are locked. The button stays enabled, so navigation still works after
        // finish.
        viewStatusSetting();
    }
    //设置checkbox的值
    private void setCheckBoxValue(){
        // Must cover the same 12 fields as getContent, one to one, so that nothing shown is lost
        // or left stale after a pause.
        oilFilter.setChecked(Data_Source.maintain.maintain500.gh_oilFilter);
        resetTime.setChecked(Data_Source.maintain.maintain500.gh_timeReset);
        airFilter.setChecked(Data_Source.maintain.maintain500.qj_airFliter);
        cooler.setChecked(Data_Source.maintain.maintain500.qj_cooler);
        sponge.setChecked(Data_Source.maintain.maintain500.qj_sponge);
        transducer.setChecked(Data_Source.maintain.maintain500.qj_transducer);
        bucket.setChecked(Data_Source.maintain.maintain500.qj_bucket);
        device.setChecked(Data_Source.maintain.maintain500.qj_device);
        floor.setChecked(Data_Source.maintain.maintain500.qj_floor);
        seal.setChecked(Data_Source.maintain.maintain500.jc_seal);
        electric.setChecked(Data_Source.maintain.maintain500.jc_electric);
        oil.setChecked(Data_Source.maintain.maintain500.jc_oil);
    }
    private void viewStatusSetting(){
        // finish true makes all 12 boxes read-only, matching onPause skipping the save. False
        // leaves every box editable.
        if(Data_Source.maintain.finish){

            oilFilter.setEnabled(false);
            resetTime.setEnabled(false);
            airFilter.setEnabled(false);
            cooler.setEnabled(false);
            sponge.setEnabled(false);
            transducer.setEnabled(false);
            bucket.setEnabled(false);
            device.setEnabled(false);
            floor.setEnabled(false);
            seal.setEnabled(false);
            electric.setEnabled(false);
            oil.setEnabled(false);
        }else {
            oilFilter.setEnabled(true);
            resetTime.setEnabled(true);
            airFilter.setEnabled(true);
            cooler.setEnabled(true);
            sponge.setEnabled(true);
            transducer.setEnabled(true);
            bucket.setEnabled(true);
            device.setEnabled(true);
            floor.setEnabled(true);
            seal.setEnabled(true);
            electric.setEnabled(true);
            oil.setEnabled(true);
        }
    }
    //数据更新回缓存
    private void getContent(){
        // Reverses setCheckBoxValue field for field.
        Data_Source.maintain.maintain500.gh_oilFilter=oilFilter.isChecked();
        Data_Source.maintain.maintain500.gh_timeReset=resetTime.isChecked();
        Data_Source.maintain.maintain500.qj_airFliter=airFilter.isChecked();
        Data_Source.maintain.maintain500.qj_cooler=cooler.isChecked();
        Data_Source.maintain.maintain500.qj_sponge=sponge.isChecked();
        Data_Source.maintain.maintain500.qj_transducer=transducer.isChecked();
        Data_Source.maintain.maintain500.qj_bucket=bucket.isChecked();
        Data_Source.maintain.maintain500.qj_device=device.isChecked();
        Data_Source.maintain.maintain500.qj_floor=floor.isChecked();
        Data_Source.maintain.maintain500.jc_seal=seal.isChecked();
        Data_Source.maintain.maintain500.jc_electric=electric.isChecked();
        Data_Source.maintain.maintain500.jc_oil=oil.isChecked();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings is swallowed. The home arrow finishes this screen and returns to the one below
        // it.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause, including before the next screen opens, unless the maintenance is
        // finished.
        if(!Data_Source.maintain.finish)
            getContent();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // When a later screen has set checkFlag, returning here closes this screen too. A flag
        // already set at launch closes it right after onCreate.
        if(Data_Source.maintain.checkFlag){
            this.finish();
        }
    }

    protected void setStatusBar() {
        new StatusBarTint().setTransparent(this);
    }

}
