/*
 * Dealer home screen: it receives a CURRENTUSER object from the launching intent, wires seven tile
 * views to one click handler, and forwards that same object to the screens it opens. On creation
 * it may show a new-version dialog at most once per stored day of month, recording the day in the
 * shared "VersionCheck" preferences file. Tile clicks are gated first by a pass value of "0000",
 * which sends every tile to the splash screen, and then per tile by the map right or the language.
 */
package com.pelvolix.mobo.agent;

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
import android.widget.Toast;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo.service.AlertActivity;
import com.pelvolix.mobo.sale.FlowCompaniesListActivity;
import com.pelvolix.mobo.service.MaintainMasterActivity;
import com.pelvolix.mobo2.ComstomerInfoActivity;
import com.pelvolix.mobo2.ControlMasterActivity;
import com.pelvolix.mobo2.FinishedActivity;
import com.pelvolix.mobo2.MapActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.SettingsActivity;
import com.pelvolix.mobo2.SplashActivity;

import java.util.Calendar;

public class ServerAgentActivity extends Activity implements View.OnClickListener {
    /**
     * Tile views; Init_View looks up seven of them and routes their clicks to onClick, which
     * switches on the view id.
     */
    private View control_Layout, alert_Layout, warehouse1_Layout, maintain_Layout, map_Layout,
            customerInfoLayout,registerCustom_Layout,DTU_Layout;
    private CURRENTUSER currentuser;
    /**
     * Opened in CheckVersion on the "VersionCheck" file, the same one BuyerMasterActivity uses for
     * its own check.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_agent);
        setStatusBar();
        setcustomActionBar(getString(R.string.dealer));
        // Must be read before CheckVersion, which dereferences currentuser; a launch without this
        // extra leaves it null.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        Init_View();
        CheckVersion();
    }
    private void Init_View(){
        control_Layout = findViewById(R.id.control_server_agent);
        alert_Layout = findViewById(R.id.alert_server_agent);
        warehouse1_Layout = findViewById(R.id.warehouse1_server_agent);
        maintain_Layout = findViewById(R.id.maintain_servers_agent);
        map_Layout = findViewById(R.id.map_server_agent);
        customerInfoLayout = findViewById(R.id.CustomerInfo_Agent);
        DTU_Layout = findViewById(R.id.DTU_Agent);
        control_Layout.setOnClickListener(this);
        alert_Layout.setOnClickListener(this);
        warehouse1_Layout.setOnClickListener(this);
        maintain_Layout.setOnClickListener(this);
        map_Layout.setOnClickListener(this);
        customerInfoLayout.setOnClickListener(this);
        DTU_Layout.setOnClickListener(this);
    }
    private void CheckVersion(){
        // Calendar.DATE is the day of the month, 1 to 31, so a prompt on the 5th blocks one on the
        // 5th of the next month if no prompt was recorded in between.
        int today = Calendar.getInstance().get(Calendar.DATE);
        Log.d("date",""+today);
        //检测是否有新版本，提示更新
        sp = this.getSharedPreferences("VersionCheck", Context.MODE_PRIVATE);
        // Defaults to 0, which no day of the month equals, so the first launch can always prompt.
        int lastCheck_Date = sp.getInt("Date",0);
        // Versions are compared part by part, split on "."; all-digit parts compare as numbers.
        // For example, "1.10" sorts after "1.9".
        boolean isUpdate = (SettingsActivity.compareVersion(currentuser.getNewVersion(), currentuser.getNowVersion()) > 0);
        // Only the character at index 1 of the update-check string enables the prompt; the string
        // needs at least two characters or substring throws.
        boolean showNotification = currentuser.getUpdateCheck().substring(1,2).equals("1");
        if (isUpdate && showNotification && lastCheck_Date != today) {
            showUpdateDialog();
            // The day is stored only when the dialog is shown, and commit writes it synchronously
            // before onCreate continues.
            sp.edit().putInt("Date", today).commit();
        }
    }


    @Override
    public void onClick(View v) {
        // A pass value of "0000" overrides every tile and opens SplashActivity without passing
        // currentuser.
        if(currentuser.getPassStrings().equals("0000")){
            startActivity(new Intent(this,SplashActivity.class));
        }
        else {
            switch (v.getId()) {
                case R.id.control_server_agent:
                    Intent intent1 = new Intent(this, ControlMasterActivity.class);
                    intent1.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent1);
                    break;
                case R.id.alert_server_agent:
                    Intent intent2 = new Intent(this, AlertActivity.class);
                    intent2.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent2);
                    break;
                case R.id.warehouse1_server_agent:
                    Intent intent3 = new Intent(this, FinishedActivity.class);
                    intent3.putExtra("CURRENTUSER", currentuser);
                    // The "warehouse" extra, set to 1, goes only with this tile.
                    intent3.putExtra("warehouse", 1);
                    startActivity(intent3);
                    break;
                case R.id.maintain_servers_agent:
                    Intent intent4 = new Intent(this, MaintainMasterActivity.class);
                    intent4.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent4);
                    break;
                case R.id.map_server_agent:
                    // The map tile opens only when the map right is anything other than "0";
                    // otherwise a not-available toast appears.
                    if (!currentuser.getFunctionRight().map.equals("0")) {
                        Intent intent5 = new Intent(this, MapActivity.class);
                        intent5.putExtra("CURRENTUSER", currentuser);
                        startActivity(intent5);
                    } else {
                        Toast.makeText(this, getString(R.string.notavailable), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.CustomerInfo_Agent:
                    Intent intent6 = new Intent(this, ComstomerInfoActivity.class);
                    intent6.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent6);
                    break;
                case R.id.DTU_Agent:
                    //是国内用户才能进入该页面
                    if(currentuser.getLanguage().equals("cn")){
                        Intent intent8 = new Intent(this, FlowCompaniesListActivity.class);
                        intent8.putExtra("CURRENTUSER", currentuser);
                        startActivity(intent8);

                    }
                    else{
                        Toast.makeText(this,getString(R.string.notavailable ),Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.server_agent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings opened from the menu carry no "mode" extra, unlike the launch from the update
        // dialog.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setcustomActionBar(String title) {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated with a null parent, so its layout params come from the params passed to
        // setCustomView instead.
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
        TextView textView = (TextView) mActionBarView.findViewById(R.id.title_actionbar);
        textView.setText(title);
        ActionBar mActionBar = getActionBar();
        mActionBar.setCustomView(mActionBarView, params);
        // DISPLAY_SHOW_CUSTOM as the only display option hides the default title and home views in
        // favour of the custom view.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);

    }
    @Override
    public void onBackPressed() {
        // Back moves the task to the home screen through a HOME intent instead of finishing, so
        // this screen stays on the back stack.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
    private void showUpdateDialog(){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.new_version)+":"+currentuser.getNewVersion());
        builder.setMessage(R.string.view_details);
        builder.setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ServerAgentActivity.this, SettingsActivity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                // mode 1 is set only on this path; the menu path sends no mode.
                intent.putExtra("mode", 1);
                startActivity(intent);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Cancel does nothing extra; the dialog closes and the stored day still blocks another
            // prompt today.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    protected void setStatusBar(){
        new StatusBarTint().setTransparent(ServerAgentActivity.this);//设置状态栏透明
    }
}
