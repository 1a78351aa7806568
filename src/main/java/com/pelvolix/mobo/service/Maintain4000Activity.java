/*
 * Shows the 4000-hour maintenance checklist as 19 check boxes that mirror the shared cache
 * Data_Source.maintain.maintain4000, and sends the user on to one of two maintenance screens.
 * onCreate reads the user from the launching Intent and calls initView. initView binds the boxes,
 * copies the cached values into them, then enables or disables all of them according to
 * Data_Source.maintain.finish. While finish is false, onPause writes every box back to the cache,
 * so edits survive a move to the next screen and back. onResume closes the screen whenever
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

//每4000小时维护
public class Maintain4000Activity extends AppCompatActivity{
    /**
     * User taken from the "CURRENTUSER" extra. It is passed unchanged to whichever screen the
     * button opens, and its pass string decides which screen that is.
     */
    private CURRENTUSER currentuser;
    /**
     * Each box mirrors the maintain4000 field of the matching name, for example inValve with
     * jc_inAirValve, resetTime with gh_timeReset and oilairFilter with gh_oilAirFilter.
     */
    private CheckBox oilFilter,airFilter,oilairFilter,oil,
            motorOil,resetTime,sponge,cooler,transducer,bucket,device,floor,fan,inValve,pressValve,tempValve,safeValve,pressMeter,seal;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain4000);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the title and up
        // arrow are set only when one exists.
        if(actionBar!=null){
            actionBar.setTitle("每4000小时维护");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent=this.getIntent();
        // Read before initView wires the button. The listener reads this field each time it is
        // clicked.
        currentuser=(CURRENTUSER)intent.getSerializableExtra("CURRENTUSER");
        initView();
    }

    /**
     * Binds the views, fills the boxes from the cache, sets their enabled state and finally wires
     * the button.
     */
    private void initView(){
        oilFilter=(CheckBox)findViewById(R.id.oilfilter_maintain4000);
        airFilter=(CheckBox)findViewById(R.id.airfilter_maintain4000);
        oilairFilter=(CheckBox)findViewById(R.id.oilairfilter_maintain4000);
        oil=(CheckBox)findViewById(R.id.oil_maintain4000);
        motorOil=(CheckBox)findViewById(R.id.motoroil_maintain4000);
        resetTime=(CheckBox)findViewById(R.id.resettime_maintain4000);
        sponge=(CheckBox)findViewById(R.id.sponge_miantain4000);
        cooler=(CheckBox)findViewById(R.id.cooler_maintain4000);
        transducer=(CheckBox)findViewById(R.id.transducer_maintain4000);
        bucket=(CheckBox)findViewById(R.id.bucket_maintain4000);
        device=(CheckBox)findViewById(R.id.device_maintain4000);
        floor=(CheckBox)findViewById(R.id.floor_maintain4000);
        fan=(CheckBox)findViewById(R.id.fan_maintain4000);
        inValve=(CheckBox)findViewById(R.id.invalve_maintain4000);
        pressValve=(CheckBox)findViewById(R.id.pressvalve_maintain4000);
        tempValve=(CheckBox)findViewById(R.id.tempvalve_maintain4000);
        safeValve=(CheckBox)findViewById(R.id.safevalve_maintain4000);
        pressMeter=(CheckBox)findViewById(R.id.pressmeter_maintain4000);
        seal=(CheckBox)findViewById(R.id.seal_maintain4000);
        // The cached values are loaded before onPause can ever run. The first getContent therefore
        // writes back what was shown, not the unchecked defaults of fresh views.
        setCheckBoxValue();
        viewStatusSetting();
        button=(Button)findViewById(R.id.button_maintain4000);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The next screen is MaintainServerActivity only when the pass string equals
                // "0199" and the maintenance is not finished. Any other user, or any user once
                // finish is true, goes to MaintainProposeActivity. Both intents carry the same
                // CURRENTUSER extra.
                if(currentuser.getPassStrings().equals("0199")&&!Data_Source.maintain.finish){
                    intent=new Intent(Maintain4000Activity.this, MaintainServerActivity.class);
                    intent.putExtra("CURRENTUSER",currentuser);
                    startActivity(intent);
                }else{
                    intent=new Intent(Maintain4000Activity.this, MaintainProposeActivity.class);
                    intent.putExtra("CURRENTUSER",currentuser);
                    startActivity(intent);
                }
            }
        });
    }
    //根据维护包状态来确定view的设置
    private void viewStatusSetting(){
        // When finish is true, all 19 boxes are shown read-only, which matches onPause no longer
        // saving them. Otherwise every box is editable.
        if(Data_Source.maintain.finish){
            oilFilter.setEnabled(false);
            airFilter.setEnabled(false);
            oilairFilter.setEnabled(false);
            oil.setEnabled(false);
            motorOil.setEnabled(false);
            resetTime.setEnabled(false);
            sponge.setEnabled(false);
            cooler.setEnabled(false);
            transducer.setEnabled(false);
            bucket.setEnabled(false);
            device.setEnabled(false);
            floor.setEnabled(false);
            fan.setEnabled(false);
            inValve.setEnabled(false);
            pressValve.setEnabled(false);
            tempValve.setEnabled(false);
            safeValve.setEnabled(false);
            pressMeter.setEnabled(false);
            seal.setEnabled(false);
        }else{
            oilFilter.setEnabled(true);
            airFilter.setEnabled(true);
            oilairFilter.setEnabled(true);
            oil.setEnabled(true);
            motorOil.setEnabled(true);
            resetTime.setEnabled(true);
            sponge.setEnabled(true);
            cooler.setEnabled(true);
            transducer.setEnabled(true);
            bucket.setEnabled(true);
            device.setEnabled(true);
            floor.setEnabled(true);
            fan.setEnabled(true);
            inValve.setEnabled(true);
            pressValve.setEnabled(true);
            tempValve.setEnabled(true);
            safeValve.setEnabled(true);
            pressMeter.setEnabled(true);
            seal.setEnabled(true);
        }

    }
    //数据更新
    private void setCheckBoxValue(){
        // Copies the cache into the views. This method and getContent must cover the same 19
        // fields pair for pair, or a box would either show a stale value or lose its edit on the
        // next pause.
        oilFilter.setChecked(Data_Source.maintain.maintain4000.gh_oilFilter);
        airFilter.setChecked(Data_Source.maintain.maintain4000.gh_airFilter);
        oilairFilter.setChecked(Data_Source.maintain.maintain4000.gh_oilAirFilter);
        oil.setChecked(Data_Source.maintain.maintain4000.gh_oil);
        motorOil.setChecked(Data_Source.maintain.maintain4000.gh_motorOil);
        resetTime.setChecked(Data_Source.maintain.maintain4000.gh_timeReset);
        sponge.setChecked(Data_Source.maintain.maintain4000.gh_sponge);
        cooler.setChecked(Data_Source.maintain.maintain4000.qj_cooler);
        transducer.setChecked(Data_Source.maintain.maintain4000.qj_transducer);
        bucket.setChecked(Data_Source.maintain.maintain4000.qj_bucket);
        device.setChecked(Data_Source.maintain.maintain4000.qj_device);
        floor.setChecked(Data_Source.maintain.maintain4000.qj_floor);
        fan.setChecked(Data_Source.maintain.maintain4000.jc_fan);
        inValve.setChecked(Data_Source.maintain.maintain4000.jc_inAirValve);
        pressValve.setChecked(Data_Source.maintain.maintain4000.jc_pressureValve);
        tempValve.setChecked(Data_Source.maintain.maintain4000.jc_temperatureValve);
        safeValve.setChecked(Data_Source.maintain.maintain4000.jc_safeValve);
        pressMeter.setChecked(Data_Source.maintain.maintain4000.jc_pressureMeter);
        seal.setChecked(Data_Source.maintain.maintain4000.jc_seal);
    }
    //数据更新回缓存
    private void getContent(){
        // Reverses setCheckBoxValue. The assignment order differs, but each of the 19 fields is
        // written exactly once.
        Data_Source.maintain.maintain4000.gh_oilFilter=oilFilter.isChecked();
        Data_Source.maintain.maintain4000.gh_airFilter=airFilter.isChecked();
        Data_Source.maintain.maintain4000.gh_oil=oil.isChecked();
        Data_Source.maintain.maintain4000.gh_timeReset=resetTime.isChecked();
        Data_Source.maintain.maintain4000.gh_motorOil=motorOil.isChecked();
        Data_Source.maintain.maintain4000.gh_sponge=sponge.isChecked();
        Data_Source.maintain.maintain4000.gh_oilAirFilter=oilairFilter.isChecked();
        Data_Source.maintain.maintain4000.qj_cooler=cooler.isChecked();
        Data_Source.maintain.maintain4000.qj_transducer=transducer.isChecked();
        Data_Source.maintain.maintain4000.qj_bucket=bucket.isChecked();
        Data_Source.maintain.maintain4000.qj_device=device.isChecked();
        Data_Source.maintain.maintain4000.qj_floor=floor.isChecked();
        Data_Source.maintain.maintain4000.jc_fan=fan.isChecked();
        Data_Source.maintain.maintain4000.jc_inAirValve=inValve.isChecked();
        Data_Source.maintain.maintain4000.jc_pressureValve=pressValve.isChecked();
        Data_Source.maintain.maintain4000.jc_temperatureValve=tempValve.isChecked();
        Data_Source.maintain.maintain4000.jc_safeValve=safeValve.isChecked();
        Data_Source.maintain.maintain4000.jc_pressureMeter=pressMeter.isChecked();
        Data_Source.maintain.maintain4000.jc_seal=seal.isChecked();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed with no effect. The home arrow enabled in onCreate finishes
        // this activity, which returns to the screen below it on the back stack.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //数据保存
    @Override
    protected void onPause(){
        super.onPause();
        // Runs on every pause, including when the button opens the next screen. That screen, and a
        // later return here, therefore see the current choices. Once finish is true the cache is
        // left as it is.
        if(!Data_Source.maintain.finish)
            getContent();
    }

    //检查是否从别的界面返回此页面
    @Override
    protected void onResume(){
        super.onResume();
        // Lets a later screen close this one: if checkFlag is set when the user comes back, the
        // activity finishes instead of staying shown. onResume also runs right after onCreate, so
        // if the flag is already set at launch the screen closes at once.
        if(Data_Source.maintain.checkFlag){
            this.finish();
        }
    }
    //设置透明状态栏
    protected void setStatusBar() {
        new StatusBarTint().setTransparent(this);
    }

}
