/*
 * Shows a checklist of fifteen check boxes that mirror the boolean fields of
 * Data_Source.maintain.maintain2000, a record held in static state and shared with the other
 * maintenance screens. onCreate reads the CURRENTUSER extra, and initView then binds the boxes,
 * copies the shared values into them and enables or disables them according to
 * Data_Source.maintain.finish. While the record is unfinished, onPause writes the boxes back into
 * the shared record, so edits survive moving to the next screen. The button opens either
 * MaintainServerActivity or MaintainProposeActivity, and onResume closes this screen once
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

public class Maintain2000Activity extends AppCompatActivity {
    /**
     * Each box is paired by position with one field of Data_Source.maintain.maintain2000.
     * setCheckBoxValue and getContent must list the same pairs, or a box would show one field and
     * save into another.
     */
    private CheckBox motorOil,airFilter,cooler,sponge,transducer,bucket,device,floor,
    electric,seal,emergy,noise,connect,oil,pipeline;

    /**
     * User handed in under the key "CURRENTUSER". It is forwarded unchanged to whichever screen
     * the button opens, and its pass string decides which screen that is.
     */
    private CURRENTUSER currentuser;

    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain2000);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setTitle("每2000小时巡检");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The cast expects the extra to be a CURRENTUSER, and the same key is used again when
        // forwarding it.
        currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        initView();
    }
    private void initView() {
        motorOil=(CheckBox)findViewById(R.id.ghmotoroil_maintain2000);
        airFilter=(CheckBox)findViewById(R.id.qjairfilter_maintain2000);
        cooler=(CheckBox)findViewById(R.id.qjcooler_maintain2000);
        sponge=(CheckBox)findViewById(R.id.qjsponge_maintain2000);
        transducer=(CheckBox)findViewById(R.id.qjtransducer_maintain2000);
        bucket=(CheckBox)findViewById(R.id.qjbucket_maintain2000);
        device=(CheckBox)findViewById(R.id.qjdevice_maintain2000);
        floor=(CheckBox)findViewById(R.id.qjfloor_maintain2000);
        electric=(CheckBox)findViewById(R.id.jcelectric_maintain2000);
        seal=(CheckBox)findViewById(R.id.jcseal_maintain2000);
        emergy=(CheckBox)findViewById(R.id.jcemergy_maintain2000);
        noise=(CheckBox)findViewById(R.id.jcnoise_maintain2000);
        connect=(CheckBox)findViewById(R.id.jcconnect_maintain2000);
        oil=(CheckBox)findViewById(R.id.jcoil_maintain2000);
        pipeline=(CheckBox)findViewById(R.id.jcpipeline_maintain2000);
        // Saved answers are loaded first, then viewStatusSetting locks every box if the record is
        // finished, so a closed record still shows its values but cannot be changed.
        setCheckBoxValue();
        viewStatusSetting();
        button=(Button)findViewById(R.id.button_maintian2000);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // users with code "0199" continue to the server page while the record is still open
                if (currentuser.getPassStrings().equals("0199")&&!Data_Source.maintain.finish){
                    // Only a "0199" user with an unfinished record reaches this branch.
                    Intent intent=new Intent(Maintain2000Activity.this,MaintainServerActivity.class);
                    intent.putExtra("CURRENTUSER",currentuser);
                    startActivity(intent);
                }else {
                    // Every other case lands here: any other pass string, or any user once the
                    // record is finished. For example, a "0199" user viewing a finished record
                    // opens the propose screen.
                    Intent intent=new Intent(Maintain2000Activity.this,MaintainProposeActivity.class);
                    intent.putExtra("CURRENTUSER",currentuser);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Copies each shared field into its box. A field that is false leaves its box unchecked.
     */
    private void setCheckBoxValue(){
        motorOil.setChecked(Data_Source.maintain.maintain2000.gh_motorOil);
        airFilter.setChecked(Data_Source.maintain.maintain2000.qj_airFilter);
        cooler.setChecked(Data_Source.maintain.maintain2000.qj_cooler);
        sponge.setChecked(Data_Source.maintain.maintain2000.qj_sponge);
        transducer.setChecked(Data_Source.maintain.maintain2000.qj_transducer);
        bucket.setChecked(Data_Source.maintain.maintain2000.qj_bucket);
        device.setChecked(Data_Source.maintain.maintain2000.qj_device);
        floor.setChecked(Data_Source.maintain.maintain2000.qj_floor);
        electric.setChecked(Data_Source.maintain.maintain2000.jc_electric);
        seal.setChecked(Data_Source.maintain.maintain2000.jc_seal);
        emergy.setChecked(Data_Source.maintain.maintain2000.jc_emergy);
        noise.setChecked(Data_Source.maintain.maintain2000.jc_noise);
        connect.setChecked(Data_Source.maintain.maintain2000.jc_connect);
        oil.setChecked(Data_Source.maintain.maintain2000.jc_oil);
        pipeline.setChecked(Data_Source.maintain.maintain2000.jc_pipeline);
    }

    /**
     * Both branches set all fifteen boxes, so the enabled state always matches the current finish
     * flag, never a leftover state.
     */
    private void viewStatusSetting() {
        if (Data_Source.maintain.finish){
            motorOil.setEnabled(false);
            airFilter.setEnabled(false);
            cooler.setEnabled(false);
            sponge.setEnabled(false);
            transducer.setEnabled(false);
            bucket.setEnabled(false);
            device.setEnabled(false);
            floor.setEnabled(false);
            electric.setEnabled(false);
            seal.setEnabled(false);
            emergy.setEnabled(false);
            noise.setEnabled(false);
            connect.setEnabled(false);
            oil.setEnabled(false);
            pipeline.setEnabled(false);
        }else {
            motorOil.setEnabled(true);
            airFilter.setEnabled(true);
            cooler.setEnabled(true);
            sponge.setEnabled(true);
            transducer.setEnabled(true);
            bucket.setEnabled(true);
            device.setEnabled(true);
            floor.setEnabled(true);
            electric.setEnabled(true);
            seal.setEnabled(true);
            emergy.setEnabled(true);
            noise.setEnabled(true);
            connect.setEnabled(true);
            oil.setEnabled(true);
            pipeline.setEnabled(true);
        }
    }
    /**
     * Reverse of setCheckBoxValue: writes each box's state into the same shared field, overwriting
     * the previous value.
     */
    private void getContent(){
        Data_Source.maintain.maintain2000.gh_motorOil=motorOil.isChecked();
        Data_Source.maintain.maintain2000.qj_airFilter=airFilter.isChecked();
        Data_Source.maintain.maintain2000.qj_cooler=cooler.isChecked();
        Data_Source.maintain.maintain2000.qj_sponge=sponge.isChecked();
        Data_Source.maintain.maintain2000.qj_transducer=transducer.isChecked();
        Data_Source.maintain.maintain2000.qj_bucket=bucket.isChecked();
        Data_Source.maintain.maintain2000.qj_device=device.isChecked();
        Data_Source.maintain.maintain2000.qj_floor=floor.isChecked();
        Data_Source.maintain.maintain2000.jc_electric=electric.isChecked();
        Data_Source.maintain.maintain2000.jc_seal=seal.isChecked();
        Data_Source.maintain.maintain2000.jc_emergy=emergy.isChecked();
        Data_Source.maintain.maintain2000.jc_noise=noise.isChecked();
        Data_Source.maintain.maintain2000.jc_connect=connect.isChecked();
        Data_Source.maintain.maintain2000.jc_oil=oil.isChecked();
        Data_Source.maintain.maintain2000.jc_pipeline=pipeline.isChecked();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed and does nothing.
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
        // Saving on pause covers leaving by the button, by back or by the up arrow. The save is
        // skipped once the record is finished, so the locked boxes never overwrite the final
        // values.
        if (!Data_Source.maintain.finish) getContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If checkFlag is true when the screen returns to the foreground, it closes at once.
        // finish() here still triggers onPause, which saves the boxes if the record is unfinished.
        if (Data_Source.maintain.checkFlag){
            finish();
        }
    }
    /**
     * Makes the status bar transparent through StatusBarTint; onCreate calls this right after
     * setContentView.
     */
    protected void setStatusBar(){
        new StatusBarTint().setTransparent(Maintain2000Activity.this);
    }
}
