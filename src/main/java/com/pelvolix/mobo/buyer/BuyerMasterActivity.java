/*
 * Buyer home screen with one tile that opens LackPartsActivity, a settings menu entry, and a
 * new-version prompt at most once per stored day of month. Back presses go to the device home
 * screen rather than closing this screen.
 */
package com.pelvolix.mobo.buyer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.SettingsActivity;

import java.util.Calendar;

/**
 * Home screen for the buyer role. Like ServerAgentActivity, it forwards currentuser to the
 * screens it opens.
 */
public class BuyerMasterActivity extends Activity implements View.OnClickListener{

    private CURRENTUSER currentuser;
    private View lackpartsLayout;
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_master);
        // The title is a fixed Chinese string here, whereas the dealer screen takes its title from
        // a string resource.
        setcustomActionBar("采购");
        // Read before CheckVersion because the version getters on currentuser are called there.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        InitView();
        CheckVersion();
    }
    private void InitView(){
        lackpartsLayout = findViewById(R.id.lackparts_layout_buyer);
        lackpartsLayout.setOnClickListener(this);
    }

    /**
     * Same once-per-stored-day check as ServerAgentActivity, but with no update-check flag, so any
     * newer version prompts. It shares the "VersionCheck" file and "Date" key
     * with that screen.
     */
    private void CheckVersion(){
        // Day of month only, as in ServerAgentActivity; with the default 0 from a fresh file, the
        // first launch can prompt.
        int today = Calendar.getInstance().get(Calendar.DATE);
        Log.d("date",""+today);
        //检测是否有新版本，提示更新
        sp = this.getSharedPreferences("VersionCheck", Context.MODE_PRIVATE);
        int lastCheck_Date = sp.getInt("Date",0);
        // compareVersion must return a positive value, meaning the new version string ranks above
        // the current one.
        boolean isUpdate = (SettingsActivity.compareVersion(currentuser.getNewVersion(), currentuser.getNowVersion()) > 0);
        if (isUpdate && lastCheck_Date != today) {
            showUpdateDialog();
            // Writing the shared key means a prompt shown on either home screen suppresses the
            // other's for the rest of that day.
            sp.edit().putInt("Date", today).commit();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.buyer_master, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // putExtra returns the same Intent, so it can be chained inside startActivity.
            startActivity(new Intent(this,SettingsActivity.class).putExtra("CURRENTUSER", currentuser));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lackparts_layout_buyer:
                // The switch has one case; clicks from any other view are ignored.
                startActivity(new Intent(this,LackPartsActivity.class).putExtra("CURRENTUSER", currentuser));
                break;
        }
    }
    private void setcustomActionBar(String title) {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
        TextView textView = (TextView) mActionBarView.findViewById(R.id.title_actionbar);
        textView.setText(title);
        ActionBar mActionBar = getActionBar();
        mActionBar.setCustomView(mActionBarView, params);
        // Only the custom view is shown; the default title and home icon are turned off by this
        // option set.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
    }
    @Override
    public void onBackPressed() {
        // A HOME intent with the new-task flag leaves this activity alive underneath instead of
        // finishing it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
    private void showUpdateDialog(){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        // Title, message and button text are fixed Chinese strings, unlike the resource-based
        // dialog on the dealer screen.
        builder.setTitle("检测到新版本 "+currentuser.getNewVersion());
        builder.setMessage("是否查看详情？");
        builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BuyerMasterActivity.this, SettingsActivity.class);
                // mode 1 is set only when settings open from this dialog; the menu path omits it.
                intent.putExtra("mode", 1);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
