/*
 * Shows live readings for one compressor and lets the user start or stop it remotely. The
 * compressor and current user arrive as intent extras. A background thread polls a plain HTTP
 * server every three seconds and hands each reply to a main-thread Handler, which decodes a
 * 512-character hex string into registers and fills the text views. Menu actions go through the
 * same Handler to raise confirm dialogs, whose buttons launch a one-shot thread that sends a
 * command URL. onStop and onRestart stop and replace the polling thread through a shared volatile
 * flag and thread reference.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.connection.Connection;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mclass.StatusBarTint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class JKActivity extends AppCompatActivity implements View.OnClickListener {


    private SharedPreferences sp;
    private Compressor compressor;
    private CURRENTUSER currentuser;
    private ProgressBar progressBar;
    private boolean flagFirst;
    private TextView Press;
    private TextView Temp;
    private TextView Power;
    private TextView Time;
    private TextView Maintain;
    private TextView Frequency;
    private TextView Status;
    private TextView CompressorSN;
    private TextView CompressorMode;
    private View SetDataLayout;
    private View ErrorRecordLayout;
    private View HistroyLayout;
    private TextView GoodNews;

    /**
     * The host comes from the mobo.host system property, falling back to a fixed default, on port
     * 9001. The string ends with "?" so callers append the query parameters directly.
     */
    String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?";
    String URLSTR;
    private Connection connection;


    /**
     * These formats round to 0, 1, 2 and 3 decimals; "###" prints whole numbers only.
     */
    private DecimalFormat df0 = new DecimalFormat("###");
    private DecimalFormat df1 = new DecimalFormat("0.0");
    private DecimalFormat df2 = new DecimalFormat("0.00");
    private DecimalFormat df3 = new DecimalFormat("0.000");

    /**
     * Registers decoded from the last reply, one 16-bit value per four hex characters. Indexes 89
     * to 95 and 127 are never written by the decoder.
     */
    int[] data = new int[128];

    int GoodNewsTimes = 0;

    private volatile ConnectionThread ct;
    /**
     * Polling loops keep running only while this is true; onStop clears it and onRestart sets it
     * again.
     */
    private volatile boolean Connection_thread;

    /**
     * Set after the first timeout toast and never reset, so that toast appears at most once per
     * activity instance.
     */
    private  boolean promptMessage = false;

    /**
     * Values for Message.what. A poll reply that matches none of them leaves what at 0, which the
     * switch ignores.
     */
    private final int CONN_ERROR = 1;
    private final int FLAG_RUN = 2;
    private final int FLAG_STOP = 3;
    private final int CONN_FINISH = 4;
    private final int ROMOTE_ERROR = 5;
    /**
     * Runs on the main thread, so the worker threads post here instead of touching views
     * themselves.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case CONN_ERROR:
                    //通信不成功，提示网络超时或者断电
                    if(!promptMessage) {
                        Toast.makeText(JKActivity.this, R.string.network_timeout_or_power_off, Toast.LENGTH_LONG).show();
                        promptMessage = true;
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
                case FLAG_RUN:
                    //启动弹出窗口，提示是否启动
                    showRunDialog();
                    break;
                case FLAG_STOP:
                    //停机弹出窗口，提示是否停机
                    showStopDialog();
                    break;
                case CONN_FINISH:
                    // Ends the first-load spinner and passes the raw reply string to the decoder.
                    progressBar.setVisibility(View.GONE);
                    flagFirst = false;
                    Updata_Compressor((String) msg.obj);
                    break;
                case ROMOTE_ERROR:
                    Toast.makeText(JKActivity.this,R.string.fail,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;


            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jk);
        setStatusBar();
        // Both extras must be present; the title, the URLs and the permission checks read them
        // without null checks.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        compressor = (Compressor) getIntent().getSerializableExtra("COMPRESSOR");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(compressor.name+"("+compressor.code+")");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //初始化控件
        InitView();
        //设置标志位
        flagFirst = true;
        //组装URL地址
        URLSTR = urlstr + "id=" + compressor.comID + "&command=000000000";
        //启动线程
        Connection_thread = true;
        if (flagFirst)
            progressBar.setVisibility(View.VISIBLE);
        // Must exist before the first CONN_FINISH arrives, because Updata_Compressor calls
        // Uint_convert on it.
        connection = new Connection();
        // ct is kept so each running loop can tell whether it is still the current poller.
        ct = new ConnectionThread();
        ct.start();
    }
    private void InitView(){
        //获取控件变量
        progressBar = (ProgressBar) findViewById(R.id.progressBar_JK);
        progressBar.setVisibility(View.GONE);
        Press = (TextView)findViewById(R.id.pressvalue);
        Temp = (TextView)findViewById(R.id.tempvalue);
        Power = (TextView)findViewById(R.id.powervalue);
        Time = (TextView)findViewById(R.id.timevalue);
        Maintain = (TextView)findViewById(R.id.maintainvalue);
        Frequency = (TextView)findViewById(R.id.frequencyvalue);
        Status = (TextView)findViewById(R.id.statustext);
        SetDataLayout = findViewById(R.id.setdatalayout);
        ErrorRecordLayout = findViewById(R.id.errorrecordlayout);
        HistroyLayout = findViewById(R.id.historylayout_JK);
        SetDataLayout.setOnClickListener(this);
        ErrorRecordLayout.setOnClickListener(this);
        HistroyLayout.setOnClickListener(this);
        GoodNews = (TextView)findViewById(R.id.goodnews);
        // These two entries stay disabled until the first successful reply reaches
        // Updata_Compressor.
        SetDataLayout.setEnabled(false);
        ErrorRecordLayout.setEnabled(false);
        if(currentuser.getFunctionRight().customerHistory.equals("1")){
            HistroyLayout.setVisibility(View.VISIBLE);
        }
        //获取用户名和远程开停机状态
        sp = getSharedPreferences("User", Context.MODE_PRIVATE);
        // The remote start/stop permission is stored per user under the user name followed by
        // "remote", defaulting to false.
        currentuser.setRemoteSwitch(sp.getBoolean(currentuser.getUserName() + "remote", false));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(currentuser.isRemoteSwitch() && currentuser.getFunctionRight().settingPara.equals("1")){
            // The start/stop menu appears only when the stored remote switch is on and settingPara
            // equals "1"; otherwise the bar shows no menu.
            getMenuInflater().inflate(R.menu.jk, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if(id==android.R.id.home) {
            finish();
            return true;
        }
        else if (id == R.id.run) {//启动
            // The request goes through the Handler rather than opening the dialog directly, so
            // both dialogs are always built from handleMessage.
            Message message = Message.obtain();
            message.what = FLAG_RUN;
            handler.sendMessage(message);
            return true;
        }
        else if(id == R.id.stop){//停机
            Message message = Message.obtain();
            message.what = FLAG_STOP;
            handler.sendMessage(message);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //手动连接服务器开关机
    private void showRunDialog(){

        // Confirming sends a command string through RunAndStopThread; the two dialogs differ only
        // in their text and in the last character of that string.
        AlertDialog.Builder  builder=new AlertDialog.Builder(this);

        builder.setTitle(R.string.prompt);
        builder.setMessage(getString(R.string.sure_device_status));

        //点击确定按钮
        builder.setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //启动远程开关机线程
                new RunAndStopThread("120000001").start();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击取消按钮，无动作
            }
        });
        builder.show();
    }

    //手动连接服务器开关机
    private void showStopDialog(){

        AlertDialog.Builder  builder=new AlertDialog.Builder(this);

        builder.setTitle(R.string.prompt);
        builder.setMessage(getString(R.string.sure_to_stop));

        builder.setPositiveButton(R.string.stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only failures are reported to the user; a successful reply is just logged by the
                // thread.
                new RunAndStopThread("120000000").start();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Decodes the reply as lowercase hexadecimal, four characters per register, most significant
     * first. Example: "01a3" gives 0<<12 + 1<<8 + 10<<4 + 3 = 256 + 160 + 3 = 419. The reply must
     * be at least 512 characters, which the poller checks before sending CONN_FINISH.
     */
    private void Updata_Compressor(String result){
        // Registers 0 to 88 take characters 0 to 355.
        for(int i=0;i<89;i++){
            data[i]=0;
            String s = result.substring(i*4+0,i*4+4);
            for(int j=0;j<4;j++){
                // Characters from 'a' upward count as 10 and above; everything else is taken as a
                // digit.
                char c = s.charAt(j);
                if(c>='a')
                    data[i]=data[i]+((c-'a'+10)<<(12-4*j));
                else
                    data[i]=data[i]+((c-'0')<<(12-4*j));
            }
        }
        // Registers 96 to 126 are read four characters further on than their index alone would
        // give: register 96 takes characters 388 to 391, and register 126 takes 508 to 511, the
        // last four of a 512-character reply.
        for(int i=96;i<127;i++){
            data[i]=0;
            String s = result.substring(i*4+4,i*4+8);
            for(int j=0;j<4;j++){
                char c = s.charAt(j);
                if(c>='a')
                    data[i]=data[i]+((c-'a'+10)<<(12-4*j));
                else
                    data[i]=data[i]+((c-'0')<<(12-4*j));
            }
        }

        //小数点处理
        connection.Uint_convert(data);

        Log.d("soft",""+Data_Source.compressorSoft);
        //压缩机参数赋值
        if(Data_Source.compressorSoft>700){
            // Software versions above 700 report pressure in tenths, so one decimal shift is
            // applied and three places are shown.
            Press.setText("" + df3.format(Data_Source.Data_jk[0] / 10.0));
        }else if(Data_Source.compressorSoft>600){
            // Versions 601 to 700 derive pressure from register 6 instead. Example: a value of 10
            // gives (10*1000/5 - 400) * 125/100 / 10000 = (2000 - 400) * 1.25 / 10000 = 0.2, shown
            // as "0.200".
            double press = (Data_Source.Data_jk[6]*1000.0/5.0-400)*125.0/100.0/10000.0;
            Press.setText("" + df3.format(press));
        }else{
            Press.setText("" + df2.format(Data_Source.Data_jk[0]));
        }
        Temp.setText("" + Data_Source.Data_jk[1]);
        // Shown as a percentage of Data_Parameters[6] with one decimal; a ratio of 0.5 displays as
        // "50.0".
        Power.setText(df1.format(Data_Source.Data_jk[3] / Data_Source.Data_Parameters[6] * 100.0));
        Time.setText("" + df0.format(Data_Source.Data_jk[4]));
        Maintain.setText("" + df0.format(Data_Source.Data_jk[10]));
        //当前运行频率显示
        if(Data_Source.compressorSoft>700){
            // Above version 700 the frequency register is scaled by ten; other versions show it as
            // stored, with two decimals.
            Frequency.setText(""+df1.format(Data_Source.Data_jk[3]*10.0));
        }else{
            Frequency.setText(""+df2.format(Data_Source.Data_jk[3]));
        }

        //当前运行状态显示
        if ((Data_Source.CompressorStatus & 0x80) == 0x80) {
            // The bits are checked in priority order, so a running bit hides fault and sleep bits.
            // The last branch catches every remaining value, since bit 0x80 is already known to be
            // clear.
            Status.setText(R.string.running);
            Status.setTextColor(Color.GREEN);
        } else if ((Data_Source.CompressorStatus & 0x10) == 0x10) {
            Status.setText(R.string.fault);
            Status.setTextColor(Color.RED);
        } else if ((Data_Source.CompressorStatus & 0x40) == 0x40){
            Status.setText(R.string.sleep);
            Status.setTextColor(Color.WHITE);
        } else if ((Data_Source.CompressorStatus & 0x80) == 0){
            Status.setText(R.string.stoping);
            Status.setTextColor(Color.WHITE);
        }

        //按键使能
        GoodNews.setText("");
        // The entries stay enabled from the first decoded reply on; later failures do not disable
        // them again.
        SetDataLayout.setEnabled(true);
        ErrorRecordLayout.setEnabled(true);
    }
    @Override
    protected void onStop(){
        super.onStop();
        // The loop sees the flag only between requests, so a request already under way still
        // finishes and posts its result.
        Connection_thread = false;
    }
    @Override
    protected void onRestart(){
        super.onRestart();
        // The old thread may still be asleep; when it wakes, ct no longer points to it and it
        // exits even though the flag is true again.
        Connection_thread = true;
        //重新启动服务器连接线程，旧线程检测到后自行退出
        ct = new ConnectionThread();
        ct.start();
    }
    public class ConnectionThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                URL url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Both conditions are needed: the flag stops polling while the screen is hidden, and
            // the ct check stops threads that onRestart has replaced.
            while (Connection_thread && ct == this) {
                Log.d("url", URLSTR);
                String line = null;
                try {
                    // A new connection is opened for each poll and closed in the finally block,
                    // even when reading fails.
                    HttpURLConnection conn = (HttpURLConnection) (new URL(URLSTR).openConnection());
                    conn.setConnectTimeout(15000);
                    BufferedReader in = null;
                    try {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        line = in.readLine();
                    } finally {
                        if (in != null) in.close();
                        conn.disconnect();
                    }
                    GoodNewsTimes++;
                    Message message = Message.obtain();
                    // A reply of "00" means the server could not reach the device and is shown as
                    // a timeout. Any other length besides 512 posts a message the Handler ignores.
                    if (line.equals("00")) {
                            message.what = CONN_ERROR;
                    } else if (line.length() == 512) {
                        message.what = CONN_FINISH;
                    }
                    message.obj = line;
                    handler.sendMessage(message);

                    // One poll every three seconds plus the request time; an interrupt here ends
                    // the loop.
                    sleep(3000);

                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    // Any network or parse failure is reported the same way as a "00" reply, then
                    // the loop waits before retrying.
                    Message message = Message.obtain();
                    message.what = CONN_ERROR;
                    handler.sendMessage(message);
                    e.printStackTrace();
                    try {
                        sleep(3000);
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Only the settings view gets the compressor object; the history screen gets just its
        // code.
        switch (view.getId()){
            case R.id.setdatalayout:
                intent = new Intent(JKActivity.this, SetDataActivity.class);
                intent.putExtra("CURRENTUSER",currentuser);
                intent.putExtra("COMPRESSOR",compressor);
                startActivity(intent);
                break;
            case R.id.errorrecordlayout:
                intent = new Intent(JKActivity.this,ErrorRecordActivity.class);
                intent.putExtra("CURRENTUSER",currentuser);
                startActivity(intent);
                break;
            case R.id.historylayout_JK:
                intent = new Intent(JKActivity.this,HistoryAnalyzeActivity.class);
                intent.putExtra("code",compressor.code);
                intent.putExtra("CURRENTUSER",currentuser);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Sends one command and exits. Its URLSTR field shadows the activity's polling URL, so the
     * poller keeps using the status command.
     */
    public class RunAndStopThread extends Thread {
        String Command;
        String URLSTR;
        String line;
        String str;
        public RunAndStopThread(String command) {
            Command = command;
            // The command is followed by "@" and the user name, so the server can tell which user
            // sent it.
            URLSTR = urlstr + "id=" + compressor.comID + "&command=" + command + "@"
                    + currentuser.getUserName();
        }

        @Override
        public void run() {
            super.run();
            try {
                URL url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                URL url = new URL(URLSTR);
                Log.d("url", URLSTR);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setConnectTimeout(15000);
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    line = in.readLine();
                } finally {
                    if (in != null) in.close();
                    conn.disconnect();
                }
                // The reply is only logged; the readings shown change only when the next poll
                // arrives.
                Log.d("REMOTE", line);

            } catch (Exception e) {
                // Any failure here, including a connection timeout, shows the generic failure
                // toast through the Handler and hides the spinner.
                Message message = Message.obtain();
                message.what = ROMOTE_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            }
        }

    }
    protected void setStatusBar(){
        // Called in onCreate right after setContentView, before the action bar is set up.
        StatusBarTint statustint = new StatusBarTint();
        statustint.setTransparent(this);
    }

}
