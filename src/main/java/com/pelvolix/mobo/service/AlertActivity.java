/*
 * Alert menu with nine tappable panels, each opening one alert list: errors, maintenance, air
 * shortage, overheating, overcurrent, overvoltage, transducer overheating, air filter blockage or
 * overload. onCreate sets the status bar, titles the support action bar with an up button, reads
 * the user from the launching intent and wires every panel to onClick. onClick maps the tapped
 * view id to its target screen, and each target receives the same user object under CURRENTUSER.
 * No login check is made here before a screen opens.
 */
package com.pelvolix.mobo.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo.sale.AirLackActivity;
import com.pelvolix.mobo2.R;

public class AlertActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * User read from the intent in onCreate and forwarded unchanged to whichever screen is opened.
     */
    private CURRENTUSER currentuser;
    private View errorList_Layout;
    private View maintainAlert_Layout;
    private View airLack_Layout;
    private View overHot_Layout;
    private View overCurrent_Layout;
    private View overVoltage_Layout;
    private View transducer_Layout;
    private View airFilter_Layout;
    private View overLoad_Layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.pre_warning_remind);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        currentuser= (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        Init_View();
    }

    /**
     * Looks up the nine panels by id and makes this activity the listener for each one. Every id
     * here needs a matching case in onClick, otherwise a tap falls to default and does nothing.
     */
    private void Init_View()
    {
        errorList_Layout=findViewById(R.id.error_alert);
        maintainAlert_Layout=findViewById(R.id.maintain_alert);
        airLack_Layout=findViewById(R.id.airlack_alert);
        overHot_Layout=findViewById(R.id.overhot_alert);
        overCurrent_Layout=findViewById(R.id.overcurrent_alert);
        overVoltage_Layout=findViewById(R.id.overvoltage2_alert);
        transducer_Layout=findViewById(R.id.tranduceroverhot_alert);
        airFilter_Layout=findViewById(R.id.AirFilter_Alert);
        overLoad_Layout=findViewById(R.id.OverLoad_Alert);

        errorList_Layout.setOnClickListener(this);
        maintainAlert_Layout.setOnClickListener(this);
        airLack_Layout.setOnClickListener(this);
        overHot_Layout.setOnClickListener(this);
        overCurrent_Layout.setOnClickListener(this);
        overVoltage_Layout.setOnClickListener(this);
        transducer_Layout.setOnClickListener(this);
        airFilter_Layout.setOnClickListener(this);
        overLoad_Layout.setOnClickListener(this);
    }

    /**
     * The settings item is consumed without doing anything. The home (up) button finishes this
     * screen, which returns to the caller.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if(id==android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
        // Routes by view id: each case builds an explicit intent for one screen and attaches the
        // user, and the default case ignores any other view.
        switch (v.getId())
        {
            case R.id.error_alert:
                Intent intent=new Intent(this, ErrorListActivity.class);
                intent.putExtra("CURRENTUSER",currentuser);
                startActivity(intent);
                break;
            case R.id.maintain_alert:
                Intent intent1=new Intent(this, MaintainAlertActivity.class);
                intent1.putExtra("CURRENTUSER",currentuser);
                startActivity(intent1);
                break;
            case R.id.airlack_alert:
                // The air shortage screen comes from the sale package, unlike the other targets in
                // this switch.
                Intent intent2=new Intent(this, AirLackActivity.class);
                intent2.putExtra("CURRENTUSER",currentuser);
                startActivity(intent2);
                break;
            case R.id.overhot_alert:
                Intent intent3=new Intent(this, OverHotActivity.class);
                intent3.putExtra("CURRENTUSER",currentuser);
                startActivity(intent3);
                break;
            case R.id.overcurrent_alert:
                Intent intent4=new Intent(this, OverCurrentActivity.class);
                intent4.putExtra("CURRENTUSER",currentuser);
                startActivity(intent4);
                break;
            case R.id.overvoltage2_alert:
                Intent intent5=new Intent(this, OverVoltageActivity.class);
                intent5.putExtra("CURRENTUSER",currentuser);
                startActivity(intent5);
                break;
            case R.id.tranduceroverhot_alert:
                Intent intent6=new Intent(this, TransducerOverHotActivity.class);
                intent6.putExtra("CURRENTUSER",currentuser);
                startActivity(intent6);
                break;
            case R.id.AirFilter_Alert:
                Intent intent7=new Intent(this, AirFilterBlockActivity.class);
                intent7.putExtra("CURRENTUSER",currentuser);
                startActivity(intent7);
                break;
            case R.id.OverLoad_Alert:
                Intent intent8=new Intent(this, OverLoadActivity.class);
                intent8.putExtra("CURRENTUSER",currentuser);
                startActivity(intent8);
                break;
            default:break;

        }
    }
    /**
     * Same status bar setup as the other screens, done through StatusBarTint. onCreate calls it
     * before the action bar is configured.
     */
    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
}
