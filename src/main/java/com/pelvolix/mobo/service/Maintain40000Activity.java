/*
 * Shows a checklist of twenty check boxes bound to the boolean fields of
 * Data_Source.maintain.maintain40000, part of the static maintenance record shared between
 * screens. The flow matches the 2000-hour screen. onCreate takes the CURRENTUSER extra, and
 * initView binds the boxes, fills them from the shared record and locks them when
 * Data_Source.maintain.finish is true. onPause copies the boxes back while the record is open. The
 * button routes to the server or propose screen, and onResume closes this activity whenever
 * Data_Source.maintain.checkFlag is true.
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

public class Maintain40000Activity extends AppCompatActivity {
    /**
     * Twenty boxes, each tied to one maintain40000 field in setCheckBoxValue and getContent.
     * Several box names differ from their field names (resetTime to gh_timeReset, inValve to
     * jc_inAirValve, pressValve, tempValve and pressMeter to their jc_pressure/temperature fields,
     * masterBearing to jc_master), so match by the assignment lines, not by name.
     */
    private CheckBox oilFilter,airFilter,oilairFilter,oil,resetTime,sponge,cooler,transducer,
    bucket,device,floor,motorBearing,fanBearing,inValve,pressValve,tempValve,safeValve,
    pressMeter,seal,masterBearing;

    /**
     * User received under "CURRENTUSER". Its pass string picks the next screen, and it is passed
     * on under the same key.
     */
    private CURRENTUSER currentuser;

    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain40000);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setTitle("每40000小时维护");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Read before initView, because the click listener set up there reads this field when the
        // button is pressed.
        currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        initView();
    }
    private void initView() {
        oilFilter=(CheckBox)findViewById(R.id.oilfilter_maintain40000);
        airFilter=(CheckBox)findViewById(R.id.airfilter_maintain40000);
        oilairFilter=(CheckBox)findViewById(R.id.oilairfilter_maintain40000);
        oil=(CheckBox)findViewById(R.id.oil_maintain40000);
        resetTime=(CheckBox)findViewById(R.id.resettime_maintain40000);
        sponge=(CheckBox)findViewById(R.id.sponge_maintain40000);
        cooler=(CheckBox)findViewById(R.id.cooler_maintain40000);
        transducer=(CheckBox)findViewById(R.id.transducer_maintain40000);
        bucket=(CheckBox)findViewById(R.id.bucket_maintain40000);
        device=(CheckBox)findViewById(R.id.device_maintain40000);
        floor=(CheckBox)findViewById(R.id.floor_maintain40000);
        motorBearing=(CheckBox)findViewById(R.id.motorbearing_maintain40000);
        fanBearing=(CheckBox)findViewById(R.id.fanbearing_maintain40000);
        inValve=(CheckBox)findViewById(R.id.invalve_maintain40000);
        pressValve=(CheckBox)findViewById(R.id.pressvalve_maintain40000);
        tempValve=(CheckBox)findViewById(R.id.tempvalve_maintain40000);
        safeValve=(CheckBox)findViewById(R.id.safevalve_maintain40000);
        pressMeter=(CheckBox)findViewById(R.id.pressmeter_maintain40000);
        seal=(CheckBox)findViewById(R.id.seal_maintain40000);
        masterBearing=(CheckBox)findViewById(R.id.masterbearing_maintain40000);
        // Boxes are filled from the shared record before viewStatusSetting decides whether they
        // may be edited.
        setCheckBoxValue();
        viewStatusSetting();
        // The button id here is spelled button_maintain40000, unlike the 2000-hour screen's id.
        button=(Button)findViewById(R.id.button_maintain40000);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // users with code "0199" continue to the server page while the record is still open
                if (currentuser.getPassStrings().equals("0199")&&!Data_Source.maintain.finish){
                    // Reached only when the pass string is "0199" and the shared record is still
                    // open.
                    Intent intent=new Intent(Maintain40000Activity.this,MaintainServerActivity.class);
                    intent.putExtra("CURRENTUSER",currentuser);
                    startActivity(intent);
                }else {
                    // All other cases, including a finished record for any user, open the propose
                    // screen. For example, pass string "0100" with an open record still lands
                    // here.
                    Intent intent=new Intent(Maintain40000Activity.this,MaintainProposeActivity.class);
                    intent.putExtra("CURRENTUSER",currentuser);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Copies the twenty shared fields into the boxes, one to one. Any field left false shows as an
     * unchecked box.
     */
    private void setCheckBoxValue(){
        oilFilter.setChecked(Data_Source.maintain.maintain40000.gh_oilFilter);
        airFilter.setChecked(Data_Source.maintain.maintain40000.gh_airFilter);
        oilairFilter.setChecked(Data_Source.maintain.maintain40000.gh_oilAirFilter);
        oil.setChecked(Data_Source.maintain.maintain40000.gh_oil);
        resetTime.setChecked(Data_Source.maintain.maintain40000.gh_timeReset);
        sponge.setChecked(Data_Source.maintain.maintain40000.gh_sponge);
        cooler.setChecked(Data_Source.maintain.maintain40000.qj_cooler);
        transducer.setChecked(Data_Source.maintain.maintain40000.qj_transducer);
        bucket.setChecked(Data_Source.maintain.maintain40000.qj_bucket);
        device.setChecked(Data_Source.maintain.maintain40000.qj_device);
        floor.setChecked(Data_Source.maintain.maintain40000.qj_floor);
        motorBearing.setChecked(Data_Source.maintain.maintain40000.jc_motorBearing);
        fanBearing.setChecked(Data_Source.maintain.maintain40000.jc_fanBearing);
        inValve.setChecked(Data_Source.maintain.maintain40000.jc_inAirValve);
        pressValve.setChecked(Data_Source.maintain.maintain40000.jc_pressureValve);
        tempValve.setChecked(Data_Source.maintain.maintain40000.jc_temperatureValve);
        safeValve.setChecked(Data_Source.maintain.maintain40000.jc_safeValve);
        pressMeter.setChecked(Data_Source.maintain.maintain40000.jc_pressureMeter);
        seal.setChecked(Data_Source.maintain.maintain40000.jc_seal);
        masterBearing.setChecked(Data_Source.maintain.maintain40000.jc_master);
    }

    /**
     * Sets all twenty boxes to one enabled state. A finished record disables every box and makes
     * the checklist read-only, while an open record enables them all.
     */
    private void viewStatusSetting() {
        if (Data_Source.maintain.finish){
            oilFilter.setEnabled(false);
            airFilter.setEnabled(false);
            oilairFilter.setEnabled(false);
            oil.setEnabled(false);
            resetTime.setEnabled(false);
            sponge.setEnabled(false);
            cooler.setEnabled(false);
            transducer.setEnabled(false);
            bucket.setEnabled(false);
            device.setEnabled(false);
            floor.setEnabled(false);
            motorBearing.setEnabled(false);
            fanBearing.setEnabled(false);
            inValve.setEnabled(false);
            pressValve.setEnabled(false);
            tempValve.setEnabled(false);
            safeValve.setEnabled(false);
            pressMeter.setEnabled(false);
            seal.setEnabled(false);
            masterBearing.setEnabled(false);
        }else {
            oilFilter.setEnabled(true);
            airFilter.setEnabled(true);
            oilairFilter.setEnabled(true);
            oil.setEnabled(true);
            resetTime.setEnabled(true);
            sponge.setEnabled(true);
            cooler.setEnabled(true);
            transducer.setEnabled(true);
            bucket.setEnabled(true);
            device.setEnabled(true);
            floor.setEnabled(true);
            motorBearing.setEnabled(true);
            fanBearing.setEnabled(true);
            inValve.setEnabled(true);
            pressValve.setEnabled(true);
            tempValve.setEnabled(true);
            safeValve.setEnabled(true);
            pressMeter.setEnabled(true);
            seal.setEnabled(true);
            masterBearing.setEnabled(true);
        }
    }
    /**
     * Writes every box's state back into the shared maintain40000 fields, the exact reverse of
     * setCheckBoxValue. Only onPause calls it, and only while the record is unfinished.
     */
    private void getContent(){
        Data_Source.maintain.maintain40000.gh_oilFilter=oilFilter.isChecked();
        Data_Source.maintain.maintain40000.gh_airFilter=airFilter.isChecked();
        Data_Source.maintain.maintain40000.gh_oilAirFilter=oilairFilter.isChecked();
        Data_Source.maintain.maintain40000.gh_oil=oil.isChecked();
        Data_Source.maintain.maintain40000.gh_timeReset=resetTime.isChecked();
        Data_Source.maintain.maintain40000.gh_sponge=sponge.isChecked();
        Data_Source.maintain.maintain40000.qj_cooler=cooler.isChecked();
        Data_Source.maintain.maintain40000.qj_transducer=transducer.isChecked();
        Data_Source.maintain.maintain40000.qj_bucket=bucket.isChecked();
        Data_Source.maintain.maintain40000.qj_device=device.isChecked();
        Data_Source.maintain.maintain40000.qj_floor=floor.isChecked();
        Data_Source.maintain.maintain40000.jc_motorBearing=motorBearing.isChecked();
        Data_Source.maintain.maintain40000.jc_fanBearing=fanBearing.isChecked();
        Data_Source.maintain.maintain40000.jc_inAirValve=inValve.isChecked();
        Data_Source.maintain.maintain40000.jc_pressureValve=pressValve.isChecked();
        Data_Source.maintain.maintain40000.jc_temperatureValve=tempValve.isChecked();
        Data_Source.maintain.maintain40000.jc_safeValve=safeValve.isChecked();
        Data_Source.maintain.maintain40000.jc_pressureMeter=pressMeter.isChecked();
        Data_Source.maintain.maintain40000.jc_seal=seal.isChecked();
        Data_Source.maintain.maintain40000.jc_master=masterBearing.isChecked();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is swallowed without any action.
        if (id == R.id.action_settings) {
            return true;
        }else if (id==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Copying on pause keeps the shared record current before the next screen reads it. Once
        // finish is true nothing is written, so the final values stay as saved.
        if (!Data_Source.maintain.finish) getContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When another screen has set checkFlag, this one closes as soon as it becomes visible
        // again. Its onPause still runs during that close and may save the boxes.
        if (Data_Source.maintain.checkFlag){
            finish();
        }
    }
    /**
     * Applies the transparent status bar through StatusBarTint, right after the layout is set.
     */
    protected void setStatusBar(){
        new StatusBarTint().setTransparent(Maintain40000Activity.this);
    }
}
