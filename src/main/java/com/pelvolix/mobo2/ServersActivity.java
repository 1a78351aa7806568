/*
 * Shows the service staff's home menu, where each clickable view opens another screen, and adds a
 * settings menu item and an upgrade prompt. onCreate reads the CURRENTUSER passed in the launching
 * intent and builds the custom title bar. It then makes this activity the click listener of every
 * menu view and runs the version check. onClick dispatches on the clicked view's id, applies
 * pass-string and function-right checks, and starts the target activity; every target but the
 * transducer screen receives the user object as an extra. The back key sends the user to the home
 * screen instead of closing this screen.
 */
package com.pelvolix.mobo2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.pelvolix.mobo.service.PersonInventoryActivity;
import com.pelvolix.mobo.service.SearchPartInfoActivity;
import com.pelvolix.mobo2.service.BadRecordActivity;
import com.pelvolix.mobo2.service.SaleReportActivity;

import java.util.Calendar;

public class ServersActivity extends Activity implements View.OnClickListener {
    /**
     * Logged-in user taken from the launching intent; onClick, the version check and the upgrade
     * dialog all read it.
     */
    private CURRENTUSER currentuser;
    /**
     * Menu entries; Init_View binds each one to this activity's onClick, which tells them apart by
     * view id.
     */
    private View searchParts_layout, searchDevice_layout,findServerlist_Layout,alert_Layout,
    map_Layout,tranducerpara_Layout,warehouse1_Layout,personInventory_Layout,maintain_Layout
            ,CustomerInfo_Layout,partCheck_Layout,serverManage_Layout,DTU_Layout, badLayout, saleReportLayout;
    private ProgressDialog prodialog;
    /**
     * Preferences file "VersionCheck", holding under "Date" the day of month of the last upgrade
     * prompt; CheckVersion assigns it.
     */
    private SharedPreferences sp;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);
        setStatusBar();
        setcustomActionBar("服务员");
        // The user is loaded before Init_View and CheckVersion because both the click handler and
        // the version check read it.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra(
                "CURRENTUSER");
        Init_View();
        CheckVersion();
    }

    /**
     * Looks up each menu view in activity_servers and registers this activity as its listener, so
     * a single onClick serves them all by id.
     */
    private void Init_View() {
        searchParts_layout =  findViewById(R.id.searchparts_servers); // 查询配件资料按钮
        searchDevice_layout = findViewById(R.id.searchdevice_servers); // 生产进度按钮
        findServerlist_Layout = findViewById(R.id.findserverlist_servers); //服务订单按钮
        alert_Layout = findViewById(R.id.alert_servers); //报警查询按钮
        map_Layout = findViewById(R.id.map_servers); //地图按钮
        tranducerpara_Layout = findViewById(R.id.tranducerpara_servers); //变送器参数设定按钮
        warehouse1_Layout = findViewById(R.id.warehouse1_servers); //成品库存按钮
        personInventory_Layout =  findViewById(R.id.personinventory_servers); //个人库存按钮
        maintain_Layout =  findViewById(R.id.maintain_servers); //报修单按钮
        CustomerInfo_Layout =  findViewById(R.id.CustomerInfo_servers); //客户信息按钮
        partCheck_Layout =  findViewById(R.id.PartCheck_servers); //元件检测按钮
        serverManage_Layout =  findViewById(R.id.servermanage_servers); //返修单按钮
        DTU_Layout =  findViewById(R.id.DTU_servers); //流量计DTU按钮

        searchParts_layout.setOnClickListener(this); // 查询配件资料点击事件
        searchDevice_layout.setOnClickListener(this); // 生产进度点击事件
        // 其他事件
        findServerlist_Layout.setOnClickListener(this);
        CustomerInfo_Layout.setOnClickListener(this);
        alert_Layout.setOnClickListener(this);
        partCheck_Layout.setOnClickListener(this);
        //其他控件
        tranducerpara_Layout.setOnClickListener(this);
        warehouse1_Layout.setOnClickListener(this);
        personInventory_Layout.setOnClickListener(this);
        maintain_Layout.setOnClickListener(this);
        map_Layout.setOnClickListener(this);
        serverManage_Layout.setOnClickListener(this);
        DTU_Layout.setOnClickListener(this);

        // The bad-record and sale-report entries are registered the same way, but their onClick
        // cases pass the user under a different extra key.
        badLayout = findViewById(R.id.bad);
        badLayout.setOnClickListener(this);
        saleReportLayout = findViewById(R.id.sale_report);
        saleReportLayout.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.servers, menu);
        // Returning true makes the servers menu, with its settings item, appear.
        return true;
    }


    /**
     * Handles only the settings item: it opens SettingsActivity with the user but without the mode
     * extra that the upgrade dialog adds. Other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(ServersActivity.this, SettingsActivity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // A null or empty pass string sends the user back to SplashActivity whichever view was
        // clicked. Only a non-empty pass string reaches the switch, and ids with no case do
        // nothing.
        if (currentuser.getPassStrings() == null || currentuser.getPassStrings().equals("")) {
            Intent intent = new Intent(ServersActivity.this, SplashActivity.class);
            startActivity(intent);
        } else {
            Intent intent;
            switch (v.getId()) {
                case R.id.searchparts_servers:
                    // Only the exact pass string "0199" opens the parts search, in mode 1; any
                    // other value shows a toast instead of starting an activity.
                    if(currentuser.getPassStrings().equals("0199")) //只允许工厂服务员访问
                    {
                        intent = new Intent(ServersActivity.this, SearchPartInfoActivity.class);
                        intent.putExtra("mode",1);
                        intent.putExtra("CURRENTUSER", currentuser);
                        startActivity(intent);
                    } else  Toast.makeText(ServersActivity.this,"仅对工厂服务员开放",Toast.LENGTH_LONG).show();
                    break;
                case R.id.searchdevice_servers:
                    intent = new Intent(ServersActivity.this, ControlMasterActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                    break;

                case R.id.findserverlist_servers:
                    // Same pass-string gate as the parts search, with the same toast when it
                    // fails.
                    if(currentuser.getPassStrings().equals("0199")) //只允许工厂服务员访问
                    {
                        intent = new Intent(ServersActivity.this, ServiceOrderMasterActivity.class);
                        intent.putExtra("CURRENTUSER", currentuser);
                        startActivity(intent);
                    } else  Toast.makeText(ServersActivity.this,"仅对工厂服务员开放",Toast.LENGTH_LONG).show();

                    break;

                case R.id.map_servers:     //地图按钮点击事件
                    // A map right of "0" shows the not-enabled toast; any other string opens the
                    // map with the user.
                    if(!currentuser.getFunctionRight().map.equals("0")) {
                        intent = new Intent(ServersActivity.this, MapActivity.class);
                        intent.putExtra("CURRENTUSER", currentuser);
                        startActivity(intent);
                    }else
                        Toast.makeText(ServersActivity.this,"您未开通此功能",Toast.LENGTH_LONG).show();
                    break;

                case R.id.CustomerInfo_servers:    //客户信息按钮点击事件
                    {
                        intent = new Intent(ServersActivity.this, ComstomerInfoActivity.class);
                        intent.putExtra("CURRENTUSER", currentuser);
                        startActivity(intent);
                    }
                    break;
                case R.id.tranducerpara_servers:     //变送器按钮点击事件
                    // The only target started without the user extra.
                    intent = new Intent(ServersActivity.this, TransducerActivity.class);
                    startActivity(intent);
                    break;

                case R.id.warehouse1_servers:     //成品库查询按钮
                    intent = new Intent(ServersActivity.this, FinishedActivity.class);
                    // This entry fixes the warehouse extra at 1 and sends it along with the user.
                    intent.putExtra("warehouse",1);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                    break;
                case R.id.personinventory_servers:     //个人库查询按钮
                    intent = new Intent(ServersActivity.this, PersonInventoryActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                    break;
                case R.id.alert_servers:     //报警按钮
                    intent = new Intent(ServersActivity.this, AlertActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                    break;
                case R.id.bad:
                    intent = new Intent(ServersActivity.this, BadRecordActivity.class);
                    // These two screens get the user under the key "current_user" instead of
                    // "CURRENTUSER".
                    intent.putExtra("current_user",currentuser);
                    startActivity(intent);
                    break;
                case R.id.sale_report:
                    intent = new Intent(ServersActivity.this, SaleReportActivity.class);
                    intent.putExtra("current_user",currentuser);
                    startActivity(intent);
                    break;


                case R.id.PartCheck_servers:     //元件检测按钮
                    // Opens the same SearchPartInfoActivity as the parts search, but with no mode
                    // extra and no pass-string gate.
                    intent = new Intent(ServersActivity.this, SearchPartInfoActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                    break;
                case R.id.maintain_servers:   //报修单按钮
                    intent = new Intent(ServersActivity.this, MaintainMasterActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                    break;
                case R.id.servermanage_servers:   //返修单按钮
                    intent = new Intent(ServersActivity.this, ServerManageActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                    break;
                case R.id.DTU_servers:   //流量计DTU按钮
                    intent = new Intent(ServersActivity.this, FlowCompaniesListActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                    break;
            }
        }
    }


    // 设置自定义的ActionBar
    private void setcustomActionBar(String titlestring) {
        // 1.设置actionBar
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
        // The view is inflated without a parent; the FILL_PARENT, centred params built above apply
        // once it is attached to the action bar.
        View actionbarlayout = LayoutInflater.from(this).inflate(
                R.layout.actionbar_layout, null);
        TextView title = (TextView) actionbarlayout
                .findViewById(R.id.title_actionbar);
        title.setText(titlestring);
        final android.app.ActionBar actionbar = this.getActionBar();
        actionbar.setCustomView(actionbarlayout, p);
        // setDisplayOptions replaces the whole flag set, so only the custom view shows and the
        // default title and home icon are hidden.
        actionbar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);

    }

    /**
     * Starts the launcher as a new task instead of calling super, so this activity is not finished
     * and stays on its task's back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * 显示升级提示对话框
     */
    private void showUpdateDialog() {

        // Built anew on each call; the title appends the server's new version taken from
        // currentuser.
        AlertDialog.Builder builder = new AlertDialog.Builder(ServersActivity.this);
        builder.setTitle("检测到新版本 " + currentuser.getNewVersion());
        builder.setMessage("是否查看详情？");
        // "View" opens SettingsActivity with the user and mode 1. The cancel listener is empty, so
        // that button only dismisses the dialog.
        builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ServersActivity.this, SettingsActivity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                intent.putExtra("mode",1);
                startActivity(intent);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the upgrade dialog only when the stored day differs from today's day of month.
     * Example: today is the 15th and Date holds 14; if the other tests pass, the dialog appears
     * and 15 is stored, and reopening later that day compares 15 with 15 and skips it. On first
     * run the default 0 never equals a day from 1 to 31.
     */
    private void CheckVersion() {

        //取出当前日期是几日
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        Log.d("date",day+"");
        //取出上次检测升级的日期
        sp = getSharedPreferences("VersionCheck",MODE_PRIVATE);
        int pastday = sp.getInt("Date", 0);

        //判断升级功能是否开启，服务端版本大于客户端保存的版本号，上次检测升级日期与本次检测日期不相同
        if (SettingsActivity.compareVersion(currentuser.getNewVersion(), currentuser.getNowVersion()) > 0 && currentuser.getUpdateCheck().substring(3,4).equals("1") && pastday!=day ) {
            // The day is saved only when the dialog is shown, so a failed version or flag test
            // leaves the old value. commit writes synchronously.
            showUpdateDialog();

            //储存本次检测日期
            sp.edit().putInt("Date", day).commit();
        }

    }

    /**
     * Called from onCreate after setContentView and before the action bar is customised; the tint
     * work itself is delegated to StatusBarTint with this activity.
     */
    protected void setStatusBar(){
        StatusBarTint mTintManager = new StatusBarTint();
        mTintManager.setTransparent(this);
    }

}
