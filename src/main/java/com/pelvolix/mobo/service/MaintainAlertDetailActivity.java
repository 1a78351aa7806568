/*
 * Displays all nine fields of one MaintainAlertClass, received from the list screen under
 * "maintaininfo", in nine text views of activity_maintain_alert_detail. onCreate sets the layout,
 * the status bar and the action bar, reads the reminder, and then InitView binds every field to
 * its view.
 */
package com.pelvolix.mobo.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.R;

public class MaintainAlertDetailActivity extends AppCompatActivity {
    private TextView companyText,addressText,contactText,phoneText,typeText;
    private TextView codeText,totalTimeText,maintainTimeText,surplusText;
    private MaintainAlertClass maintainAlertClass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_alert_detail);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setTitle(R.string.details);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent=getIntent();
        // The key must match the list screen's putExtra. InitView dereferences the result, so the
        // extra must be present.
        maintainAlertClass=(MaintainAlertClass)intent.getSerializableExtra("maintaininfo");
        InitView();
    }
    //初始化界面
    private void InitView()
    {
        // The views are looked up after setContentView and before any text is set.
        companyText=(TextView)findViewById(R.id.company_text_maintainalertdetail);
        addressText=(TextView)findViewById(R.id.address_text_maintainalertdetail);
        contactText=(TextView)findViewById(R.id.contact_text_maintainalertdetail);
        phoneText=(TextView)findViewById(R.id.phone_text_maintainalertdetail);
        typeText=(TextView)findViewById(R.id.type_text_maintainalertdetail);
        codeText=(TextView)findViewById(R.id.code_text_maintainalertdetail);
        totalTimeText=(TextView)findViewById(R.id.totaltime_text_maintainalertdetail);
        maintainTimeText=(TextView)findViewById(R.id.maintain_text_maintainalertdetail);
        surplusText=(TextView)findViewById(R.id.day_text_maintainalertdetail);

        // Each text is shown exactly as the server sent it, with no formatting or conversion.
        companyText.setText(maintainAlertClass.company);
        addressText.setText(maintainAlertClass.address);
        contactText.setText(maintainAlertClass.contact);
        phoneText.setText(maintainAlertClass.phone);
        typeText.setText(maintainAlertClass.type);
        codeText.setText(maintainAlertClass.code);
        totalTimeText.setText(maintainAlertClass.totalTime);
        maintainTimeText.setText(maintainAlertClass.maintainTime);
        surplusText.setText(maintainAlertClass.surplusDay);
    }

    //右上键
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action, and the home arrow closes the screen
        // and returns to the list.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if(id==android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setStatusBar(){
        // Makes the status bar transparent for this activity through the shared StatusBarTint
        // helper.
        StatusBarTint tint=new StatusBarTint();
        tint.setTransparent(this);
    }
}
