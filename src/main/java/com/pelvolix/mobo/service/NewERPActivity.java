/*
 * Menu screen with four entries: server list, export list, return list and requesting a check
 * code. Each entry opens only when the user's pass string equals "0199". The first three start
 * another activity and pass the user on, with export and return also setting
 * Data_Source.redblueFlag. After confirmation, the check-code entry draws a random code into
 * Data_Source.serverListCheckCode and sends a masked form of it, plus masterPhone, to the server
 * on a background thread. The main-thread handler turns the reply into a toast: success starts a
 * 600-second countdown in serverListCheckTime, and failure resets the code to 0.
 */
package com.pelvolix.mobo.service;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.ExportListActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.ReturnListActivity;
import com.pelvolix.mobo2.ServerListActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

public class NewERPActivity extends Activity implements View.OnClickListener {
    private View token_Layout,sendlist_Layout,returnList_layout,getCheckCode_Layout;
    private CURRENTUSER currentuser;
    /**
     * Appended after '@' to every check-code command; never changed in this class.
     */
    private String masterPhone = "10000000000";
    private static int PartsNumber;
    /**
     * Base server URL taken from the user; each request is this string plus "command=" and the
     * command, with no separator or encoding added.
     */
    private String urlstr;
    private ProgressDialog prodialog;
    private boolean sendChechCode = false;

    /**
     * Message codes sent from sendcheckcodeThread to the handler; any other what value, such as 0,
     * falls through the switch and is ignored.
     */
    private final int CONN_ERROR = 3, SENDCHECKCODE_FINISH = 6, SENDCHECKCODE_ERROR = 7;
    /**
     * Created with the activity on the main thread, so messages from the worker thread are handled
     * where toasts and the countdown posts can run.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONN_ERROR:
                    Toast.makeText(NewERPActivity.this,"请确认网络是否连接",Toast.LENGTH_LONG).show();
                    // A failed connection invalidates the drawn code by setting it to 0.
                    Data_Source.serverListCheckCode=0;
                    break;
                case SENDCHECKCODE_FINISH:
                    sendChechCode = true;
                    // 600 one-second ticks, about ten minutes before the code expires.
                    Data_Source.serverListCheckTime = 600;
                    // Removing any pending tick first keeps a second send from running two
                    // countdowns, which would take two seconds off per second.
                    handler.removeCallbacks(countDown);
                    handler.postDelayed(countDown, 1000);
                    Toast.makeText(NewERPActivity.this,"已发送，请向主管获取",Toast.LENGTH_LONG).show();
                    break;
                case SENDCHECKCODE_ERROR:
                    Toast.makeText(NewERPActivity.this,"校验码发送失败，请确认网络是否连接",Toast.LENGTH_LONG).show();
                    Data_Source.serverListCheckCode=0;
                    break;
            }
        }
    };

    /** Counts the check code's life (serverListCheckTime, seconds) down; ServerListActivity takes it while above 0. */
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // Pre-decrement: starting at 600, the runnable reposts while the new value is above 0,
            // so the tick that reaches 0 is the last, after about 600 seconds.
            if (--Data_Source.serverListCheckTime > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_erp);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        Intent intent = getIntent();
        currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
        // Read once here; every worker thread builds its URL from this copy.
        urlstr = currentuser.getUrlString();
        Init_View();
    }

    private void Init_View() {
        token_Layout = findViewById(R.id.serverlist_new_erp);
        sendlist_Layout = findViewById(R.id.exportlist_new_erp);
        returnList_layout = findViewById(R.id.returnlist_new_erp);
        getCheckCode_Layout =findViewById(R.id.getcheckcode_new_erp);
        token_Layout.setOnClickListener(this);
        sendlist_Layout.setOnClickListener(this);
        returnList_layout.setOnClickListener(this);
        getCheckCode_Layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.serverlist_new_erp:
                // All four entries share this pass-string check; any other value only shows a
                // toast.
                if (currentuser.getPassStrings().equals("0199")) {
                    Intent intent = new Intent(this, ServerListActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                }else {
                    Toast.makeText(NewERPActivity.this,"仅对工厂服务员开放",Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.exportlist_new_erp:
                if (currentuser.getPassStrings().equals("0199")) {
                    // true marks the export flow and the return entry below sets false, so the
                    // flag reflects whichever of the two was opened last.
                    Data_Source.redblueFlag =true;
                    Intent intent2 = new Intent(this, ExportListActivity.class);
                    intent2.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent2);
                }else {
                    Toast.makeText(NewERPActivity.this,"仅对工厂服务员开放",Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.returnlist_new_erp:
                if (currentuser.getPassStrings().equals("0199")) {
                    Data_Source.redblueFlag =false;
                    Intent intent3 = new Intent(this, ReturnListActivity.class);
                    intent3.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent3);
                }else {
                    Toast.makeText(NewERPActivity.this,"仅对工厂服务员开放",Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.getcheckcode_new_erp:
                if (currentuser.getPassStrings().equals("0199")) {
                    showSubmitDialog();
                }else {
                    Toast.makeText(NewERPActivity.this,"仅对工厂服务员开放",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Runs on the main thread from the confirmation dialog. nextInt(9999) yields 0 to 9998, stored
     * unmasked before the request starts, so the code is already set if the send later fails and
     * the handler resets it.
     */
    private void startsendcheckcodeThread() {
        SecureRandom random =new SecureRandom();
        Data_Source.serverListCheckCode = random.nextInt(9999);
        // the code is masked and left-padded to four digits before sending
        String key = Integer.toString(Data_Source.serverListCheckCode^1234);
        // Example: code 5 gives 5^1234 = 1239, already four digits; code 1234 gives 0, padded to
        // "0000". The loop only pads, so a five-digit result is sent as it is.
        int len=key.length();
        for (int i=0;i<4-len;i++){
            key= "0"+key;
        }
        // Command format is 'f', the key, '@', then masterPhone, for example "f1239@" followed by
        // the number.
        String code = "f"+key+"@"+ masterPhone;
        sendcheckcodeThread sendcheckcodeThread = new sendcheckcodeThread(code);
        sendcheckcodeThread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else {
            if (id == android.R.id.home) {

                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends one command and reports the first reply line through the handler; each request gets
     * its own thread, started by startsendcheckcodeThread.
     */
    public class sendcheckcodeThread extends Thread {
        String line,result;
        String URLSTR;
        String Command;

        public sendcheckcodeThread(String command) {

            this.Command = command ;
            this.URLSTR = urlstr+"command="+command;

        }

        @Override
        public void run() {
            super.run();

            URL url = null;
            try {
                url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                // A refused connection, more than 5 seconds spent connecting, or an HTTP error
                // status that makes getInputStream throw all land in the catch below and report
                // CONN_ERROR.
                connection = (HttpURLConnection) new URL(URLSTR).openConnection();
                connection.setConnectTimeout(5000);
                reader=new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                line = reader.readLine();
                Message message = Message.obtain();
                // A reply starting with "f1" counts as sent and exactly "f0" as a send error; any
                // other line leaves what at 0, which the handler ignores. A null or one-character
                // reply makes this line throw, and the catch reports it as CONN_ERROR.
                if (line.substring(0,2).equals("f1")) {
                    message.what = SENDCHECKCODE_FINISH;

                }else{
                    if (line.equals("f0")) {
                        message.what = SENDCHECKCODE_ERROR;
                    }
                }
                Log.d("search", line);
                handler.sendMessage(message);
            } catch (Exception e) {
                Message message = Message.obtain();
                message.what = CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

        }
    }
    /**
     * Asks before sending; only the positive button draws and sends a new code.
     */
    private void showSubmitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(NewERPActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage("确定向主管发送验证码");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startsendcheckcodeThread();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }
}
