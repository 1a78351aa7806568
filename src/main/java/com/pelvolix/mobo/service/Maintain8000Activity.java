/*
 * Shows the 8000-hour maintenance checklist as checkboxes bound to the shared record
 * Data_Source.maintain.maintain8000. onCreate reads the user passed under "CURRENTUSER". initView
 * then finds the boxes, copies the record's flags into them, and enables or disables all of them
 * according to Data_Source.maintain.finish. Pausing writes the box states back into the record
 * unless finish is set, and resuming closes the screen when checkFlag is set. The button opens
 * either the server submission screen or the propose screen, passing the user on.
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

public class Maintain8000Activity extends AppCompatActivity {
    /**
     * User handed in by the caller. It must be present, because the button handler calls
     * getPassStrings on it and forwards it to the next screen.
     */
    private CURRENTUSER currentuser;
    /**
     * The boxes map one to one onto fields of maintain8000: this line and sponge map to gh_
     * fields, the cooler line to qj_ fields, and the fan line to jc_ fields.
     */
    private CheckBox oilFilter, airFilter, oilairFilter, oil, motorOil, resetTime;
    private CheckBox sponge;
    private CheckBox cooler, transducer, bucket, device, floor;
    private CheckBox fan, inValve, pressValve, tempValve, safeValve, pressMeter, seal;
    private Button button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or every findViewById call returns null.
        setContentView(R.layout.activity_maintain8000);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setTitle("每8000小时维护");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Read under the same "CURRENTUSER" key that the button later uses to forward the user.
        currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        initView();
    }

    /**
     * Order matters here: all boxes must be found before setCheckBoxValue and viewStatusSetting
     * touch them, and both run before any user input.
     */
    private void initView() {
        oilFilter=(CheckBox)findViewById(R.id.oilfilter_maintain8000);
        airFilter=(CheckBox)findViewById(R.id.airfilter_maintain8000);
        oilairFilter=(CheckBox)findViewById(R.id.oilairfilter_maintain8000);
        oil=(CheckBox)findViewById(R.id.oil_maintain8000);
        motorOil=(CheckBox)findViewById(R.id.motoroil_maintain8000);
        resetTime=(CheckBox)findViewById(R.id.resettime_maintain8000);

        // Unlike its neighbours, this id lacks the maintain8000 suffix, but it must still exist in
        // activity_maintain8000 or sponge stays null.
        sponge=(CheckBox)findViewById(R.id.sponge_miantain4000);

        cooler=(CheckBox)findViewById(R.id.cooler_maintain8000);
        transducer=(CheckBox)findViewById(R.id.transducer_maintain8000);
        bucket=(CheckBox)findViewById(R.id.bucket_maintain8000);
        device=(CheckBox)findViewById(R.id.device_maintain8000);
        floor=(CheckBox)findViewById(R.id.floor_maintain8000);

        fan=(CheckBox)findViewById(R.id.fan_maintain8000);
        inValve=(CheckBox)findViewById(R.id.invalve_maintain8000);
        pressValve=(CheckBox)findViewById(R.id.pressvalve_maintain8000);
        tempValve=(CheckBox)findViewById(R.id.tempvalve_maintain8000);
        safeValve=(CheckBox)findViewById(R.id.safevalve_maintain8000);
        pressMeter=(CheckBox)findViewById(R.id.pressmeter_maintain8000);
        seal=(CheckBox)findViewById(R.id.seal_maintain8000);

        // Values are loaded before the enabled state is set, so a finished record still shows its
        // stored ticks while locked.
        setCheckBoxValue();
        viewStatusSetting();

        button=(Button)findViewById(R.id.button_maintain8000);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when the user's pass string equals the fixed "0199" and the record is not
                // finished does the flow go to MaintainServerActivity. Any other user, or a
                // finished record, goes to MaintainProposeActivity. Starting either one pauses
                // this screen first, so onPause has already saved the box states into Data_Source
                // before the next screen runs.
                if(currentuser.getPassStrings().equals("0199")&&!Data_Source.maintain.finish)//递交到服务器
                {
                    Intent intent= new Intent(Maintain8000Activity.this,MaintainServerActivity.class);
                    intent.putExtra("CURRENTUSER",currentuser);
                    startActivity(intent);
                }else
                {
                    Intent intent=new Intent(Maintain8000Activity.this,MaintainProposeActivity.class);
                    intent.putExtra("CURRENTUSER",currentuser);
                    startActivity(intent);
                }
            }
        });
    }

    //若是修订模式则禁止修改
    private void viewStatusSetting()
    {
        // All 19 boxes follow the one shared flag: a finished record makes the whole form
        // read-only, otherwise every box is editable.
        if(Data_Source.maintain.finish)
        {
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
        }else
        {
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
    //将维护信息填充
    private void setCheckBoxValue()
    {
        // Copies each of the 19 stored flags into its box. getContent performs the exact reverse
        // mapping.
        oilFilter.setChecked(Data_Source.maintain.maintain8000.gh_oilFilter);
        airFilter.setChecked(Data_Source.maintain.maintain8000.gh_airFilter);
        oilairFilter.setChecked(Data_Source.maintain.maintain8000.gh_oilAirFilter);
        oil.setChecked(Data_Source.maintain.maintain8000.gh_oil);
        motorOil.setChecked(Data_Source.maintain.maintain8000.gh_motorOil);
        resetTime.setChecked(Data_Source.maintain.maintain8000.gh_timeReset);

        sponge.setChecked(Data_Source.maintain.maintain8000.gh_sponge);

        cooler.setChecked(Data_Source.maintain.maintain8000.qj_cooler);
        transducer.setChecked(Data_Source.maintain.maintain8000.qj_transducer);
        bucket.setChecked(Data_Source.maintain.maintain8000.qj_bucket);
        device.setChecked(Data_Source.maintain.maintain8000.qj_device);
        floor.setChecked(Data_Source.maintain.maintain8000.qj_floor);

        fan.setChecked(Data_Source.maintain.maintain8000.jc_fan);
        inValve.setChecked(Data_Source.maintain.maintain8000.jc_inAirValve);
        pressValve.setChecked(Data_Source.maintain.maintain8000.jc_pressureValve);
        tempValve.setChecked(Data_Source.maintain.maintain8000.jc_temperatureValve);
        safeValve.setChecked(Data_Source.maintain.maintain8000.jc_safeValve);
        pressMeter.setChecked(Data_Source.maintain.maintain8000.jc_pressureMeter);
        seal.setChecked(Data_Source.maintain.maintain8000.jc_seal);
    }
    //将填充的信息传递
    private void getContent()
    {
        // The reverse of setCheckBoxValue, in a different order but over the same 19 fields. It is
        // only called from onPause.
        Data_Source.maintain.maintain8000.gh_oilFilter=oilFilter.isChecked();
        Data_Source.maintain.maintain8000.gh_airFilter=airFilter.isChecked();
        Data_Source.maintain.maintain8000.gh_oil=oil.isChecked();
        Data_Source.maintain.maintain8000.gh_timeReset=resetTime.isChecked();
        Data_Source.maintain.maintain8000.gh_motorOil=motorOil.isChecked();
        Data_Source.maintain.maintain8000.gh_sponge=sponge.isChecked();
        Data_Source.maintain.maintain8000.gh_oilAirFilter=oilairFilter.isChecked();

        Data_Source.maintain.maintain8000.qj_cooler=cooler.isChecked();
        Data_Source.maintain.maintain8000.qj_transducer=transducer.isChecked();
        Data_Source.maintain.maintain8000.qj_bucket=bucket.isChecked();
        Data_Source.maintain.maintain8000.qj_device=device.isChecked();
        Data_Source.maintain.maintain8000.qj_floor=floor.isChecked();

        Data_Source.maintain.maintain8000.jc_fan=fan.isChecked();
        Data_Source.maintain.maintain8000.jc_inAirValve=inValve.isChecked();
        Data_Source.maintain.maintain8000.jc_pressureValve=pressValve.isChecked();
        Data_Source.maintain.maintain8000.jc_temperatureValve=tempValve.isChecked();
        Data_Source.maintain.maintain8000.jc_safeValve=safeValve.isChecked();
        Data_Source.maintain.maintain8000.jc_pressureMeter=pressMeter.isChecked();
        Data_Source.maintain.maintain8000.jc_seal=seal.isChecked();
    }


    //右上键
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action, and the home arrow closes this screen.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else if(id==android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped when the record is finished, so a locked record is never overwritten with box
        // states.
        if(!Data_Source.maintain.finish)//状态量改变时，代表整张表的状态恢复未修订状态
        {
            getContent();
        }
    }

    //检查此维护表单信息是否齐备
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. If checkFlag is already
        // set, the screen closes at once instead of being shown.
        if(Data_Source.maintain.checkFlag)
        {
            finish();
        }
    }

    protected void setStatusBar(){
        // Makes the status bar transparent for this activity through the shared StatusBarTint
        // helper.
        StatusBarTint tint=new StatusBarTint();
        tint.setTransparent(this);
    }
}
