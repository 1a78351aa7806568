/*
 * Serves as a hub screen for finished goods. It reads the current user from the "CURRENTUSER"
 * extra and wires tiles that open the incoming-material, process and test screens. A further tile
 * opens a two-step dialog chain that leads to creating or finding finished records. The same user
 * object is forwarded to every screen started here, so it must be set before initView and
 * CheckVersion run. On creation it may show a new-version prompt at most once per day of month,
 * and Back sends the user to the launcher instead of closing this screen.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.PictureRecord.FindFinishedRecordActivity;
import com.pelvolix.PictureRecord.FinishedRecordActivity;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo2.service.IncomingMaterialActivity;
import com.pelvolix.mobo2.service.ProcessActivity;
import com.pelvolix.mobo2.service.TestActivity;

import java.util.Calendar;

public class FinishederActivity extends AppCompatActivity {
    private View processItem,testItem,poorIncomingMaterialsItem,finishedRecordLayout;
    /**
     * Set from the launching intent in onCreate; every click handler and the version check read
     * it.
     */
    private CURRENTUSER currentuser;
    private SharedPreferences sp;//版本更新提示识别
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finisheder);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("成品");
        }
        //获取当前用户信息
        currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        //初始化组件
        initView();
        // Runs after currentuser is assigned because the check reads the version and update-flag
        // strings from it.
        CheckVersion();//版本检测

    }
    private void initView(){
        finishedRecordLayout=findViewById(R.id.finishedrecord_layout_Finisheder);
        // The record tile opens no screen directly; it first asks whether to create a new record
        // or view existing ones.
        finishedRecordLayout.setOnClickListener(v -> selectDialog());
        //不良来料
        poorIncomingMaterialsItem=findViewById(R.id.poor_incoming_materials_item);
        poorIncomingMaterialsItem.setOnClickListener(v -> {
            Intent intent = new Intent(FinishederActivity.this, IncomingMaterialActivity.class);
            // These three service screens receive the user under the key "current_user", while the
            // settings and record screens started here use "CURRENTUSER"; each receiver must read
            // the matching key.
            intent.putExtra("current_user", currentuser);
            startActivity(intent);
        });
        //过程品
        processItem=findViewById(R.id.process_item);
        processItem.setOnClickListener(v -> {
            Intent intent=new Intent(FinishederActivity.this, ProcessActivity.class);
            intent.putExtra("current_user",currentuser);
            startActivity(intent);
        });
        //试验
        testItem=findViewById(R.id.test_item);
        testItem.setOnClickListener(v -> {
            Intent intent=new Intent(FinishederActivity.this, TestActivity.class);
            intent.putExtra("current_user",currentuser);
            startActivity(intent);
        });
    }
    private void CheckVersion(){//版本检测
        //确认日期
        int date= Calendar.getInstance().get(Calendar.DATE);
        Log.d("date",date+"");
        //初始化检测信息
        sp=getSharedPreferences("VersionCheck", Context.MODE_PRIVATE);
        // Calendar.DATE above is the day of the month, 1 to 31, not a full date; the default 0 can
        // never match it, so on first run the prompt is allowed.
        int checkDate=sp.getInt("Date",0);

        // Continues only when compareVersion gives a positive result for the new version against
        // the installed one, and then only if the fourth character of the update-check string is
        // "1".
        if(SettingsActivity.compareVersion(currentuser.getNewVersion(), currentuser.getNowVersion())>0){
            //是否需要检测更新，每天只提示一次
            if(currentuser.getUpdateCheck().substring(3,4).equals("1")){
                if (checkDate!=date) {
                    showUpdateDialog();
                    // Storing the day right after showing makes later launches on the same day
                    // skip the dialog. For example, a prompt shown on the 5th stores 5, and no
                    // prompt appears again until a launch on a day other than 5. commit writes
                    // synchronously.
                    sp.edit().putInt("Date",date).commit();
                }
            }
        }


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.me, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_me){
            Intent intent=new Intent(this, SettingsActivity.class);
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showUpdateDialog(){//弹出更新信息提示
        AlertDialog.Builder builder=new AlertDialog.Builder(FinishederActivity.this);
        builder.setTitle("检测到新版本 " + currentuser.getNewVersion());
        builder.setMessage("是否查看详情？");
        builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent=new Intent(FinishederActivity.this,SettingsActivity.class);
                intent.putExtra("CURRENTUSER",currentuser);
                // mode 1 tells the settings screen it was reached from this prompt; the menu path
                // passes no mode.
                intent.putExtra("mode",1);
                startActivity(intent);
            }
        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; the stored day still blocks another prompt
                    // until the day changes.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Back starts the home screen in a new task instead of calling super, so this activity is
        // not finished and stays in its task.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
    private void selectDialog(){
        AlertDialog dialog;
        final String[] items={"新建","查看"};
        dialog=new AlertDialog.Builder(FinishederActivity.this)
                .setTitle("选择")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is "新建" and leads on to the record-type choice; the
                                // other item opens the search screen.
                                if(which==0){
                                    selectTypeDialog();
                                }else {
                                    Intent intent=new Intent(FinishederActivity.this,FindFinishedRecordActivity.class);
                                    intent.putExtra("CURRENTUSER",currentuser);
                                    startActivity(intent);
                                }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Non-cancelable, so Back and outside touches do nothing; the user must pick an item or
        // press cancel.
        dialog.setCancelable(false);
        dialog.show();
    }
    private void selectTypeDialog(){
        AlertDialog dialog;
        // The chosen label itself is sent as the TYPE extra, so these strings must match what
        // FinishedRecordActivity expects.
        final String[] items={"入库记录","出货记录"};
        dialog=new AlertDialog.Builder(FinishederActivity.this)
                .setTitle("选择")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both branches start the same screen and differ only in the TYPE value.
                        if(which==0){
                            Intent intent=new Intent(FinishederActivity.this,FinishedRecordActivity.class);
                            intent.putExtra("CURRENTUSER",currentuser);
                            intent.putExtra("TYPE","入库记录");
                            startActivity(intent);
                        } else {
                            Intent intent=new Intent(FinishederActivity.this,FinishedRecordActivity.class);
                            intent.putExtra("CURRENTUSER",currentuser);
                            intent.putExtra("TYPE","出货记录");
                            startActivity(intent);

                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
