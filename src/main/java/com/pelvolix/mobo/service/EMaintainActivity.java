/*
 * Shows and edits the site-survey answers of a single maintenance record held in the shared
 * Data_Source.maintain object, then opens the checklist screen for that record's maintenance
 * interval. On creation each stored answer's leading digit selects a radio button, and on pause
 * the checked buttons are written back as digit-prefixed strings, so the two methods must stay in
 * step. Two radio groups together act as one single-choice air-quality question, coordinated
 * through the radioGroupClear field. The form is read-only when the record is finished, and the
 * screen closes itself on resume once the shared checkFlag is set.
 */
package com.pelvolix.mobo.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Maintain2000;
import com.pelvolix.mclass.Maintain20000;
import com.pelvolix.mclass.Maintain4000;
import com.pelvolix.mclass.Maintain40000;
import com.pelvolix.mclass.Maintain500;
import com.pelvolix.mclass.Maintain8000;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;

public class EMaintainActivity extends AppCompatActivity {
    private ActionBar actionBar;
    /**
     * Read from the launching intent's "CURRENTUSER" extra and passed unchanged to whichever
     * checklist activity toNextActivity opens.
     */
    private CURRENTUSER currentuser;

    private RadioGroup placeRadioGroup;
    private RadioGroup fanRadioGroup;
    private RadioGroup nearRadioGroup;
    private RadioGroup outTRadioGroup;
    private RadioGroup inTRadioGroup;
    private RadioGroup air1RadioGroup;
    private RadioGroup air2RadioGroup;
    /**
     * Says which air group a change in the other group should clear: 1 clears air1RadioGroup, 2
     * clears air2RadioGroup, and 0 (when no stored air answer matched) clears neither.
     */
    private int radioGroupClear;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emaintain);
        setStatusBar();

        actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(R.string.search);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // initView comes after this read, so the user is already set before the button that
        // forwards it can be wired.
        currentuser = (CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        initView();
    }

    /**
     * Fills the groups from stored data before any listener is attached, so those initial check()
     * calls do not run the air-group clearing logic.
     */
    private void initView() {
        String[] title = {"首次500小时维护","每2000小时巡检","每4000小时维护","每8000小时维护","每20000小时维护","每40000小时维护"};
        // formType must be the text of an integer from 0 to 5; it indexes both this title array
        // and the switch in toNextActivity, so any other value makes the title lookup throw here.
        int formType = Integer.parseInt(Data_Source.maintain.formType);
        actionBar.setTitle(title[formType]);

        placeRadioGroup = findViewById(R.id.placeradiogroup_emaintain);
        fanRadioGroup = findViewById(R.id.fanradiogroup_emaintain);
        nearRadioGroup = findViewById(R.id.nearradiogroup_emaintain);
        outTRadioGroup = findViewById(R.id.outt_emaintain);
        inTRadioGroup = findViewById(R.id.int_emaintain);
        air1RadioGroup = findViewById(R.id.air1_emaintain);
        air2RadioGroup = findViewById(R.id.air2_emaintain);

        // 初始化 radiogroup的值
        setRadioGroupValue();

        // 实现两组 radiogroup的单选
        air1RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // The selection order matters: clearCheck() fires air2's listener straight away, and
            // because radioGroupClear is still 1 at that point, air2's listener does nothing. Only
            // then does the field flip to 2. Example: stored airQuality "0..." sets the field to
            // 2, tapping an air2 button clears air1 and sets it to 1, and tapping air1 again
            // clears air2 and sets it back to 2.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioGroupClear == 1) {
                    air2RadioGroup.clearCheck();
                    radioGroupClear = 2;
                }
            }
        });
        air2RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // Mirror of the air1 listener, with the same guard-then-flip order.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioGroupClear == 2) {
                    air1RadioGroup.clearCheck();
                    radioGroupClear = 1;
                }
            }
        });

        // 设置 view的状态
        viewStatusSetting();

        button = findViewById(R.id.button_emaintain);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNextActivity();
            }
        });
    }

    /**
     * Runs after setRadioGroupValue, so a finished record still shows its saved answers, only
     * greyed out.
     */
    private void viewStatusSetting() {

        placeRadioGroup.setEnabled(false);

        // A finished record is read-only, and onPause skips getContent in that case, so the stored
        // answers are not rewritten from the screen.
        if (Data_Source.maintain.finish) {
            setGroupEnabled(placeRadioGroup, false);
            setGroupEnabled(fanRadioGroup, false);
            setGroupEnabled(nearRadioGroup, false);
            setGroupEnabled(outTRadioGroup, false);
            setGroupEnabled(inTRadioGroup, false);
            setGroupEnabled(air1RadioGroup, false);
            setGroupEnabled(air2RadioGroup, false);
        } else {
            placeRadioGroup.setEnabled(true);
            fanRadioGroup.setEnabled(true);
            nearRadioGroup.setEnabled(true);
            outTRadioGroup.setEnabled(true);
            inTRadioGroup.setEnabled(true);
            air1RadioGroup.setEnabled(true);
            air2RadioGroup.setEnabled(true);
        }
    }

    /**
     * Disabling a RadioGroup does not disable the buttons inside it, so each child is also
     * disabled here to stop taps on the finished form.
     */
    private void setGroupEnabled(RadioGroup group, boolean enabled) {
        group.setEnabled(enabled);
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Makes sure the record for the chosen interval exists before its activity opens, reusing one
     * already attached to Data_Source.maintain so entries made earlier are kept. A formType
     * outside 0 to 5 falls to default and the button does nothing.
     */
    private void toNextActivity() {
        int formType = Integer.parseInt(Data_Source.maintain.formType);
        Intent intent;
        switch (formType) {
            case 0:
                if (Data_Source.maintain.maintain500 == null) {
                    Data_Source.maintain.maintain500 = new Maintain500();
                }

                intent = new Intent(EMaintainActivity.this, Maintain500Activity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
                break;
            case 1:
                if (Data_Source.maintain.maintain2000 == null) {
                    Data_Source.maintain.maintain2000 = new Maintain2000();
                }

                intent = new Intent(EMaintainActivity.this, Maintain2000Activity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
                break;
            case 2:
                if (Data_Source.maintain.maintain4000 == null) {
                    Data_Source.maintain.maintain4000 = new Maintain4000();
                }

                intent = new Intent(EMaintainActivity.this, Maintain4000Activity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
                break;
            case 3:
                if (Data_Source.maintain.maintain8000 == null) {
                    Data_Source.maintain.maintain8000 = new Maintain8000();
                }

                intent = new Intent(EMaintainActivity.this, Maintain8000Activity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
                break;
            case 4:
                if (Data_Source.maintain.maintain20000 == null) {
                    Data_Source.maintain.maintain20000 = new Maintain20000();
                }

                intent = new Intent(EMaintainActivity.this, Maintain20000Activity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
                break;
            case 5:
                if (Data_Source.maintain.maintain40000 == null) {
                    Data_Source.maintain.maintain40000 = new Maintain40000();
                }

                intent = new Intent(EMaintainActivity.this, Maintain40000Activity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Each stored answer is a string whose first character is a digit giving the option's
     * position. Example: fan "1..." gives 1 and checks the second fan button. A digit with no case
     * leaves that group unchecked, and a non-digit first character makes parseInt throw.
     */
    private void setRadioGroupValue() {
        int devicePlace = Integer.parseInt(Data_Source.maintain.devicePlace.substring(0, 1));
        int fan = Integer.parseInt(Data_Source.maintain.fan.substring(0, 1));
        int nearDevice = Integer.parseInt(Data_Source.maintain.nearDevice.substring(0, 1));
        int outTemperature = Integer.parseInt(Data_Source.maintain.outTemperature.substring(0, 1));
        int inTemperature = Integer.parseInt(Data_Source.maintain.inTemperature.substring(0, 1));
        int airQuality = Integer.parseInt(Data_Source.maintain.airQuality.substring(0, 1));

        // In each switch below, the case numbers must match the digit prefixes that getContent
        // writes for the same buttons.
        switch (devicePlace) {
            case 0:
                placeRadioGroup.check(R.id.placeradiogroup1_emaintain);
                break;
            case 1:
                placeRadioGroup.check(R.id.placeradiogroup2_emaintain);
                break;
        }

        switch (fan) {
            case 0:
                fanRadioGroup.check(R.id.fanradiogroup1_emaintain);
                break;
            case 1:
                fanRadioGroup.check(R.id.fanradiogroup2_emaintain);
                break;
            case 2:
                fanRadioGroup.check(R.id.fanradiogroup3_emaintain);
                break;
        }

        switch (nearDevice) {
            case 0:
                nearRadioGroup.check(R.id.nearradiogroup1_emaintain);
                break;
            case 1:
                nearRadioGroup.check(R.id.nearradiogroup2_emaintain);
                break;
            case 2:
                nearRadioGroup.check(R.id.nearradiogroup3_emaintain);
                break;
            case 3:
                nearRadioGroup.check(R.id.nearradiogroup4_emaintain);
                break;
        }

        switch (outTemperature) {
            case 0:
                outTRadioGroup.check(R.id.outt1_emaintain);
                break;
            case 1:
                outTRadioGroup.check(R.id.outt2_emaintain);
                break;
        }


        switch (inTemperature) {
            case 0:
                inTRadioGroup.check(R.id.int1_emaintain);
                break;
            case 1:
                inTRadioGroup.check(R.id.int2_emaintain);
                break;
        }

        // Digits 0 to 3 belong to air1RadioGroup and 5 to 7 to air2RadioGroup; digit 4 and others
        // match no case. Each case also records which group the next change should clear: checking
        // air1 sets 2, so a later tap in air2 clears air1.
        switch (airQuality) {
            case 0:
                air1RadioGroup.check(R.id.air11_emaintain);
                radioGroupClear = 2;
                break;
            case 1:
                air1RadioGroup.check(R.id.air12_emaintain);
                radioGroupClear = 2;
                break;
            case 2:
                air1RadioGroup.check(R.id.air13_emaintain);
                radioGroupClear = 2;
                break;
            case 3:
                air1RadioGroup.check(R.id.air14_emaintain);
                radioGroupClear = 2;
                break;
            case 5:
                air2RadioGroup.check(R.id.air21_emaintain);
                radioGroupClear = 1;
                break;
            case 6:
                air2RadioGroup.check(R.id.air22_emaintain);
                radioGroupClear = 1;
                break;
            case 7:
                air2RadioGroup.check(R.id.air23_emaintain);
                radioGroupClear = 1;
                break;
        }
    }

    /**
     * Turns the checked button of each group back into its digit-prefixed string. A group with
     * nothing checked returns -1, matches no case, and leaves its field as it was.
     */
    private void getContent() {
        switch (placeRadioGroup.getCheckedRadioButtonId()) {
            case R.id.placeradiogroup1_emaintain:
                Data_Source.maintain.devicePlace = "0室内";
                break;
            case R.id.placeradiogroup2_emaintain:
                Data_Source.maintain.devicePlace = "1室外";
                break;
        }

        switch (fanRadioGroup.getCheckedRadioButtonId()) {
            case R.id.fanradiogroup1_emaintain:
                Data_Source.maintain.fan = "0良";
                break;
            case R.id.fanradiogroup2_emaintain:
                Data_Source.maintain.fan = "1中";
                break;
            case R.id.fanradiogroup3_emaintain:
                Data_Source.maintain.fan = "2差";
                break;
        }

        switch (nearRadioGroup.getCheckedRadioButtonId()) {
            case R.id.nearradiogroup1_emaintain:
                Data_Source.maintain.nearDevice = "0电焊机";
                break;
            case R.id.nearradiogroup2_emaintain:
                Data_Source.maintain.nearDevice = "1点焊机";
                break;
            case R.id.nearradiogroup3_emaintain:
                Data_Source.maintain.nearDevice = "2高频炉";
                break;
            case R.id.nearradiogroup4_emaintain:
                Data_Source.maintain.nearDevice = "3无";
                break;
        }

        switch (outTRadioGroup.getCheckedRadioButtonId()) {
            case R.id.outt1_emaintain:
                Data_Source.maintain.outTemperature = "0高";
                break;
            case R.id.outt2_emaintain:
                Data_Source.maintain.outTemperature = "1正常";
                break;
        }

        switch (inTRadioGroup.getCheckedRadioButtonId()) {
            case R.id.int1_emaintain:
                Data_Source.maintain.inTemperature = "0高";
                break;
            case R.id.int2_emaintain:
                Data_Source.maintain.inTemperature = "1正常";
                break;
        }

        // air1 and air2 both write airQuality, and air2 is read second, so if both groups somehow
        // hold a selection the air2 value is the one stored.
        switch (air1RadioGroup.getCheckedRadioButtonId()) {
            case R.id.air11_emaintain:
                Data_Source.maintain.airQuality = "0干燥";
                break;
            case R.id.air12_emaintain:
                Data_Source.maintain.airQuality = "1酸碱性";
                break;
            case R.id.air13_emaintain:
                Data_Source.maintain.airQuality = "2油雾";
                break;
            case R.id.air14_emaintain:
                Data_Source.maintain.airQuality = "3金属粉尘";
                break;
        }

        switch (air2RadioGroup.getCheckedRadioButtonId()) {
            case R.id.air21_emaintain:
                Data_Source.maintain.airQuality = "5阳光直射";
                break;
            case R.id.air22_emaintain:
                Data_Source.maintain.airQuality = "6粉尘";
                break;
            case R.id.air23_emaintain:
                Data_Source.maintain.airQuality = "7其他";
                break;
        }
    }

    /**
     * The Up arrow enabled in onCreate arrives as android.R.id.home and just closes the screen;
     * onPause still runs and saves the answers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saving on every pause means the answers are already in Data_Source.maintain when the
     * checklist activity opens or when this screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!Data_Source.maintain.finish) {
            getContent();
        }

    }

    /**
     * checkFlag is shared state read on each return to this screen. When it is set, this screen
     * closes instead of showing again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Data_Source.maintain.checkFlag) {
            finish();
        }
    }

    /**
     * Called in onCreate right after setContentView, before the action bar is configured.
     */
    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
}
