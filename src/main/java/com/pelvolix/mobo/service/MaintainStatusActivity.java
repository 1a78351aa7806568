/*
 * Shows and edits the header of a maintenance form held in the shared static Data_Source.maintain.
 * The form type picks the screen title, and the form fills three read-only labels and four
 * editable fields. Those fields lock once the form is marked finished. The button writes the
 * edited values back into the same object and opens EMaintainActivity. Leaving an unfinished form
 * asks for confirmation and discards it; coming back to this screen with checkFlag set also
 * discards it and closes the screen.
 */
package com.pelvolix.mobo.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;

public class MaintainStatusActivity extends AppCompatActivity {

    private ActionBar actionBar;
    /**
     * User received under the "CURRENTUSER" extra; here it is only forwarded unchanged to
     * EMaintainActivity.
     */
    private CURRENTUSER currentuser;
    private TextView codeText,companyText,typeText;
    private EditText phoneEdit,timeEdit,temperatureEdit,pressureEdit;
    private  Button button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_status);
        setStatusBar();
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");

        initView();
    }

    private void initView() {
        // Same six labels, in the same order, as the list in NewMaintainFragment, so a form type
        // index picks the matching title.
        String[] title ={"首次500小时维护","每2000小时巡检","每4000小时维护","每8000小时维护",
                "每20000小时维护","每40000小时维护"};
        // formType is a numeric string used as an array index: "2" gives the third title. A
        // non-numeric value or one outside 0 to 5 throws here, before any view is bound.
        int formTypeInt = Integer.parseInt(Data_Source.maintain.formType);
        actionBar.setTitle(title[formTypeInt]);
        codeText = (TextView)findViewById(R.id.code_maintainstatus);
        companyText = (TextView)findViewById(R.id.company_maintainstatus);
        typeText = (TextView)findViewById(R.id.type_maintainstatus);
        phoneEdit = (EditText)findViewById(R.id.phone_maintainstatus);
        timeEdit = (EditText)findViewById(R.id.time_maintainstatus);
        temperatureEdit = (EditText)findViewById(R.id.temperature_maintainstatus);
        pressureEdit = (EditText)findViewById(R.id.pressure_maintainstatus);
        // Fields are filled from whatever the shared form already holds, so returning to an edited
        // form shows the earlier input.
        codeText.setText(Data_Source.maintain.deviceCode);
        companyText.setText(Data_Source.maintain.companyName);
        typeText.setText(Data_Source.maintain.deviceType);
        phoneEdit.setText(Data_Source.maintain.contactPhone);
        timeEdit.setText(Data_Source.maintain.totalTime);
        temperatureEdit.setText(Data_Source.maintain.temperature);
        pressureEdit.setText(Data_Source.maintain.pressure);
        // Must run after the edit fields are looked up, since it toggles them.
        viewStatusSetting();
        button = (Button) findViewById(R.id.button_maintainstatus);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMaintainE();
            }
        });
    }

    /**
     * A finished form is shown read-only and an unfinished one editable; both branches set the
     * state explicitly, so it always follows the current finish flag.
     */
    private void viewStatusSetting() {
        if (Data_Source.maintain.finish) {
            phoneEdit.setEnabled(false);
            timeEdit.setEnabled(false);
            temperatureEdit.setEnabled(false);
            pressureEdit.setEnabled(false);
        }else {
            phoneEdit.setEnabled(true);
            timeEdit.setEnabled(true);
            temperatureEdit.setEnabled(true);
            pressureEdit.setEnabled(true);
        }
    }

    /**
     * Only the phone length is checked: exactly 11 characters passes, with no digit check, and the
     * other three fields are copied as typed, even when empty. Values reach the shared form only
     * when the check passes, so a rejected tap leaves the form unchanged. This screen stays on the
     * back stack under EMaintainActivity.
     */
    private void toMaintainE(){
        if (phoneEdit.getText().toString().length() ==11) {
            Data_Source.maintain.contactPhone = phoneEdit.getText().toString();
            Data_Source.maintain.totalTime = timeEdit.getText().toString();
            Data_Source.maintain.temperature = temperatureEdit.getText().toString();
            Data_Source.maintain.pressure = pressureEdit.getText().toString();
            Intent intent = new Intent(this,EMaintainActivity.class);
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);
        }else {
            // Toast asking for an accurate contact phone number; nothing is saved.
            Toast.makeText(this,"请准确填写联系电话",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }else {
            // The up arrow follows the same rule as onBackPressed: unfinished forms need
            // confirmation, finished ones close at once.
            if (id == android.R.id.home) {
                if (!Data_Source.maintain.finish) {
                    showDialog();
                }else {
                    finish();
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!Data_Source.maintain.finish){
            showDialog();
        }else {
            super.onBackPressed();
        }

    }

    /**
     * Confirming drops the shared form entirely, so whatever reads Data_Source.maintain next gets
     * null until a new form is set; cancelling leaves both the form and this screen as they are.
     */
    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage("单据未完成，是否退出？");
        dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Data_Source.maintain = null;//清除巡检停机提交单
                finish();//结束当前activity
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first display, so Data_Source.maintain must be non-null here. If
        // checkFlag is set when this screen comes back to the front, the form is dropped and the
        // screen closes without the confirmation dialog.
        if (Data_Source.maintain.checkFlag) {
            Data_Source.maintain = null;
            finish();
        }
    }

    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
}
