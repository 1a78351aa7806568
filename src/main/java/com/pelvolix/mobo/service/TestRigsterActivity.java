/*
 * Lets a user pair two scanned codes through a remote command service. Scan request 1 fills the
 * first text and starts a thread that sends a "Wad1" command; a successful reply becomes the
 * equipment value. Scan request 2 only fills the mode text. The settings menu item sends a "Wab"
 * command built from the user name, the equipment value and the mode value. Each worker thread
 * does one blocking HTTP GET and posts its outcome to the handler, which updates the views on the
 * main thread.
 */
package com.pelvolix.mobo.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.MipcaActivityCapture;
import com.pelvolix.mobo2.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TestRigsterActivity extends AppCompatActivity {
    /**
     * Read from the "CURRENTUSER" intent extra in onCreate; it supplies the base URL and the user
     * name for every command, so the launching activity must put it under that key.
     */
    private CURRENTUSER currentuser;
    private ProgressBar progressBar;
    private TextView liuzhuanText;
    private TextView equipmentText;
    private TextView modeText;
    private TextView codeModeText;
    private Button liuzhuanButton;
    private Button modeButton;

    /**
     * Message codes that the worker threads post and the handler switches on; FIND_ERROR and
     * CONN_ERROR are shared by both threads.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    private final int EQUIPMENT_FINISH = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_rigster);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("测试绑定");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Every command URL and the confirm command's user name are taken from this object.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");

        initView();
    }

    private void initView(){
        progressBar = (ProgressBar) findViewById(R.id.progressBar_TestRigster);
        // Shown when a command thread starts; each handler branch hides it again.
        progressBar.setVisibility(View.GONE);

        liuzhuanText = (TextView) findViewById(R.id.liuzhuan_TestRigster);
        equipmentText = (TextView) findViewById(R.id.equipment_TestRigster);
        modeText = (TextView) findViewById(R.id.mode_TestRigster);
        codeModeText = (TextView) findViewById(R.id.codeMode_TestRigster);

        liuzhuanButton = (Button) findViewById(R.id.button1_TestRigster);
        modeButton = (Button) findViewById(R.id.button2_TestRigster);

        // Request code 1 tells onActivityResult to put the scan into the first text and start the
        // equipment lookup.
        liuzhuanButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(TestRigsterActivity.this,MipcaActivityCapture.class);
                startActivityForResult(openCameraIntent,1);

            }
        });

        // Request code 2 only fills the mode text; no request is sent for this scan.
        modeButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(TestRigsterActivity.this,MipcaActivityCapture.class);
                startActivityForResult(openCameraIntent,2);
            }
        });
    }

    //上传流转卡线程启动
    public void StartEquipmentThread(String str){
        // Uri.encode percent-encodes the scanned text so a space or '&' cannot break the query,
        // e.g. "A 1" gives "Wad1@A%201".
        String equipmentCommand = "Wad1"+ "@" + Uri.encode(str);
        // Cleared before the request, so the confirm menu item cannot submit an old value while
        // this lookup runs or after it fails.
        equipmentText.setText("");
        progressBar.setVisibility(View.VISIBLE);
        equipmentThread con = new equipmentThread(equipmentCommand);
        con.start();
    }

    /**
     * Runs one GET of the base URL plus "command=" and the command off the main thread; a reply
     * starting with "W1" posts EQUIPMENT_FINISH, anything else FIND_ERROR, each carrying the text
     * after the first two characters.
     */
    public class equipmentThread extends Thread {
        String Command;
        String URLSTR;
        String line;
        String str;

        public equipmentThread(String string){
            Command = string;
            // The base string is concatenated directly, so it must end where a query parameter can
            // follow.
            URLSTR = currentuser.getUrlString()+"command="+string;
        }
        public void run(){
            super.run();

            try {
                URL url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(URLSTR);
                connection = (HttpURLConnection)url.openConnection();
                // Only the connect phase is limited to 10 s; no read timeout is set, so reading
                // the reply may wait longer.
                connection.setConnectTimeout(10000);

                InputStream in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));

                // Only the first line of the body is used. A null line or one shorter than two
                // characters makes the substring calls throw, and the catch below reports that as
                // CONN_ERROR.
                line = reader.readLine();

                Message msg = Message.obtain();
                if(line.substring(0,2).equals("W1")){
                    msg.what = EQUIPMENT_FINISH;
                }else{
                    msg.what = FIND_ERROR;
                }
                // E.g. reply "W1AB-12" posts EQUIPMENT_FINISH with "AB-12"; reply "W0" posts
                // FIND_ERROR with an empty string, which the handler shows as the generic failure
                // toast.
                msg.obj = line.substring(2);
                Log.d("airfilterAlert",line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                if(reader != null){
                    try{
                        reader.close();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                if(connection != null)connection.disconnect();
            }
        }
    }

    //上传确认绑定线程启动
    public void StartConfirmThread(String str1, String str2){
        // Layout is "Wab" + user name + "@" + equipment + "@" + mode, e.g. user "u", equipment
        // "AB12", mode "M1" gives "WabU@AB12@M1" with "u" in place of "U".
        String confirmCommand = "Wab"+currentuser.getUserName()+"@"+ str1+"@"+str2;
        progressBar.setVisibility(View.VISIBLE);
        confirmThread con = new confirmThread(confirmCommand);
        con.start();
    }

    /**
     * Same request and parsing as equipmentThread, but a "W1" reply posts FIND_FINISH, so the
     * handler shows the binding result instead of filling the equipment field.
     */
    public class confirmThread extends Thread {
        String Command;
        String URLSTR;
        String line;
        String str;

        public confirmThread(String string){
            Command = string;
            URLSTR = currentuser.getUrlString()+"command="+string;
        }
        public void run(){
            super.run();

            try {
                URL url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(URLSTR);
                connection = (HttpURLConnection)url.openConnection();
                connection.setConnectTimeout(10000);

                InputStream in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));

                line = reader.readLine();

                Message msg = Message.obtain();
                if(line.substring(0,2).equals("W1")){
                    msg.what = FIND_FINISH;
                }else{
                    msg.what = FIND_ERROR;
                }
                msg.obj = line.substring(2);
                Log.d("airfilterAlert",line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                if(reader != null){
                    try{
                        reader.close();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                if(connection != null)connection.disconnect();
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper
     * and may touch views for messages posted from the worker threads; every branch hides the
     * progress bar.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {//重写callback
            super.handleMessage(msg);

            switch (msg.what) {
                case FIND_FINISH:
                    progressBar.setVisibility(View.GONE);
                    // A non-empty payload is shown in a dialog and kept in codeModeText; an empty
                    // one (reply exactly "W1") only gets the success toast.
                    if((msg.obj.toString()).length() > 0){
                        String title = msg.obj.toString();
                        showFinishDialog(title);

                        codeModeText.setText(msg.obj.toString());
                    }else{
                        Toast.makeText(TestRigsterActivity.this, R.string.success, Toast.LENGTH_LONG).show();
                    }
                    break;

                case EQUIPMENT_FINISH:
                    equipmentText.setText(msg.obj.toString());
                    progressBar.setVisibility(View.GONE);
                    break;

                case FIND_ERROR:
                    if((msg.obj.toString()).length() > 0){
                        Toast.makeText(TestRigsterActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(TestRigsterActivity.this, R.string.fail, Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.GONE);
                    break;

                case CONN_ERROR:
                    Toast.makeText(TestRigsterActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed scans leave all fields unchanged; the scanned text arrives in the
        // "code" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                liuzhuanText.setText(data.getStringExtra("code"));
                StartEquipmentThread(liuzhuanText.getText().toString());
            }
            if (requestCode == 2) {
                modeText.setText(data.getStringExtra("code"));
            }
        }
    }

    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);
    }

    //顶部型号中的菜单构建
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.changedtu, menu);
        return true;
    }

    //菜单项的选择处理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            String codeMode_String = modeText.getText().toString();
            // Dashes are removed and letters uppercased before sending, e.g. "ab-12" becomes
            // "AB12".
            String equipment_String = equipmentText.getText().toString().replace("-","").toUpperCase();
            // Both values must be non-empty; the equipment text is only filled by a successful
            // lookup, so scan 1 and its lookup must finish before confirming.
            if(equipment_String.length() > 0 && codeMode_String.length() > 0){
                StartConfirmThread(equipment_String,codeMode_String);
            }else{
                Toast.makeText(TestRigsterActivity.this,R.string.please_enter_complete,Toast.LENGTH_LONG).show();
            }

            return true;
        }

        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFinishDialog(String lack_string){
        // Skips the dialog if the activity is already closing, since a reply can arrive after the
        // user has left.
        if (isFinishing()) return;
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(this);
        alterDiaglog.setTitle("绑定成功");
        alterDiaglog.setMessage(lack_string);
        alterDiaglog.setPositiveButton(this.getString(R.string.ok), null);
        alterDiaglog.create().show();
    }

}
