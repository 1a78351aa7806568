/*
 * Shows live readings for one compressor passed in through the intent, polling a web endpoint
 * every three seconds on a background thread. Each reply that is exactly 512 hex characters goes
 * through the main-thread handler into Updata_Compressor. That method unpacks the reply into
 * 16-bit words in data, passes them to connection.Uint_convert, and then fills the text views from
 * Data_Source fields. The poll URL is built once in onCreate from the compressor id. The thread
 * runs while update_thread_flag is set and it is still the thread stored in updatethread, so
 * onStop can halt it and onRestart can replace it.
 */
package com.pelvolix.mobo2;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import java.text.SimpleDateFormat;

public class JKServersActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView Press;
    private TextView Temp;
    private TextView Power;
    private TextView Time;
    private TextView Maintain;
    private TextView Frequency;
    private TextView bus_U;
    private TextView AI_U;
    private TextView current;
    private TextView voltage;
    private TextView give;
    private TextView com_2;
    private TextView Status;
    private View SetDataLayout;
    private View ErrorRecordLayout;
    private View maintainSetLayout;
    private CURRENTUSER currentuser;
    private Compressor compressor;

    private ProgressBar progressBar; //进度条控件
    /**
     * Both fields are volatile because the main thread writes them and the poll loop reads them on
     * the background thread.
     */
    private volatile updateThread updatethread;
    private volatile boolean update_thread_flag;
    /**
     * The JVM system property mobo.host replaces the default host, while the port and query start
     * are fixed; onCreate appends the id and command parameters.
     */
    String urlstr="http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?";
    /**
     * The full poll URL, which the thread reads again on every request.
     */
    String URLSTR;
    private Connection connection;

    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");//设置日期格式
    private DecimalFormat df0 = new DecimalFormat("###");
    private DecimalFormat df2 = new DecimalFormat("0.00");//格式化小数，不足的补0
    private DecimalFormat df1 = new DecimalFormat("0.0");//格式化小数，不足的补0
    private DecimalFormat df3 = new DecimalFormat("0.000");//格式化小数，不足的补0
    /**
     * True only until the first good reply; while it is true, startUpdataThread shows the progress
     * bar.
     */
    private boolean flagFirst;
    /**
     * Holds one 16-bit value per four hex characters of a reply; Updata_Compressor writes only
     * indices 0 to 88 and 96 to 126, so the others stay zero.
     */
    private int data[] = new int[128];
    /**
     * Set on the first connection error and never cleared, so the timeout toast appears once per
     * activity instance and later errors only hide the progress bar.
     */
    private boolean promptMessage=false;
    /**
     * Runs on the main thread and receives what the poll thread sends; a reply that is neither
     * "00" nor 512 characters arrives with what left at 0, matches no case and is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONN_ERROR:
                    if(!promptMessage){
                        Toast.makeText(JKServersActivity.this, R.string.network_timeout_or_power_off, Toast.LENGTH_LONG).show();
                        promptMessage=true;
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
                case CONN_FINISH:
                    progressBar.setVisibility(View.GONE);
                    flagFirst = false;
                    // This is the full 512-character hex line that the thread already
                    // length-checked.
                    String getStr = (String) msg.obj;
                    Updata_Compressor(getStr);
                    break;
                case ROMOTE_ERROR:
                    Toast.makeText(JKServersActivity.this, R.string.fail, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Both the COMPRESSOR and CURRENTUSER extras must be present, since both are dereferenced here
     * before polling starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jkservers);
        setStatusBar(); //设置主题色彩帅状态栏
        Intent intent = getIntent();
        compressor = (Compressor) intent.getSerializableExtra("COMPRESSOR");
        currentuser=(CURRENTUSER)intent.getSerializableExtra("CURRENTUSER");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(compressor.type);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        InitView();//初始化界面数据
        // Set before startUpdataThread so the progress bar shows during the first request.
        flagFirst = true;

            // For example, comID 7 gives "...?id=7&command=", followed by the fixed nine-character
            // suffix on the next line.
            URLSTR = urlstr + "id=" + compressor.comID + "&command=";
            URLSTR+="000000000";
            update_thread_flag = true;
            connection=new Connection();
            startUpdataThread();//启动数据更新线程
            Log.d("language",currentuser.getLanguage());
    }

    /**
     * The poll thread and the handler share these codes through message.what.
     */
    private final int CONN_ERROR = 1;
    private final int CONN_FINISH = 4;
    private final int ROMOTE_ERROR = 5;
    /**
     * Called only from onCreate; onRestart starts its thread directly, without showing the
     * progress bar.
     */
    private void startUpdataThread() {
        /*启动后台线程读控制器数据*/
        if (flagFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        updatethread = new updateThread();
        updatethread.start();

    }


    public class updateThread extends Thread {//定义一个子线程
        /**
         * Each pass opens a new connection to URLSTR with 20 s connect and read timeouts, reads a
         * single line, classifies it, posts it and sleeps 3 s; the updatethread == this check ends
         * a thread once another has replaced it.
         */
        @Override
        public void run() {
            super.run();
            URL url = null;
            try {
                url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            while (update_thread_flag && updatethread == this) {
                HttpURLConnection con = null;
                try {
                    URL url_run = new URL(URLSTR);
                    con = (HttpURLConnection) url_run.openConnection();
                    con.setConnectTimeout(20000);
                    con.setReadTimeout(20000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    // readLine returns null when the server sends nothing; getStr.equals then
                    // throws, and the generic catch below reports that as CONN_ERROR.
                    String getStr = reader.readLine();
                    reader.close();
                    Message message = Message.obtain();
                    if (getStr.equals("00")) {
                        message.what = CONN_ERROR;
                    } else {
                        // 512 characters are 128 four-digit words, and the second parse loop reads
                        // up to character 512, so shorter replies must not reach
                        // Updata_Compressor.
                        if (getStr.length()==512) {
                            message.what = CONN_FINISH;
                        }
                    }
                    message.obj = getStr;
                    handler.sendMessage(message);
                    // An interrupt during this wait ends the loop.
                    sleep(3000);
                } catch (InterruptedException e1) {
                    break;
                } catch (Exception e1) {
                    Message message = Message.obtain();
                    message.what = CONN_ERROR;
                    handler.sendMessage(message);
                    e1.printStackTrace();
                    try {
                        sleep(3000);
                    } catch (InterruptedException ie) {
                        break;
                    }
                } finally {
                    if (con != null) {
                        // This runs on every exit path, including the breaks, so each pass
                        // releases its connection.
                        con.disconnect();
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread from the handler, so it can update views directly; it decodes the
     * reply first and only then refreshes the display.
     */
    private void Updata_Compressor(String hexStr) {
//char转成int
        for (int i = 0; i < 89; i++) {
            // Word i comes from characters i*4 to i*4+3, most significant digit first.
            data[i] = 0;
            String str2 = "";
            str2 = hexStr.substring(i * 4, i * 4 + 4);
            for (int k = 0; k < 4; k++) {
                int bt = str2.charAt(k);
                // Lowercase letters map through bt - 87 ('a' is 97, giving 10) and digits through
                // bt - 48; for example "01f4" gives 0<<12 + 1<<8 + 15<<4 + 4 = 500.
                if (bt >= 'a') {
                    data[i] += ((bt - 87) << (12 - k * 4));
                } else {
                    data[i] += ((bt - 48) << (12 - k * 4));
                }

            }
        }
        // Words 96 to 126 are read one word further on, from character i*4+4, so i=126 uses
        // characters 508 to 511; words 89 to 95 and 127 are not refreshed.
        for (int i = 96; i < 127; i++) {
            data[i] = 0;
            String str2 = "";
            str2 = hexStr.substring(i * 4 + 4, i * 4 + 8);
            for (int k = 0; k < 4; k++) {
                int bt = str2.charAt(k);
                if (bt >= 'a') {
                    data[i] += ((bt - 87) << (12 - k * 4));
                } else {
                    data[i] += ((bt - 48) << (12 - k * 4));
                }

            }
        }
        // Every displayed value below is taken from Data_Source, not from data.
        connection.Uint_convert(data);
        // Pressure depends on compressorSoft: above 700 it is Data_jk[0] divided by 10 with three
        // decimals, above 600 it is derived from Data_jk[6], and otherwise it is Data_jk[0] with
        // two decimals.
        if(Data_Source.compressorSoft>700) {
            Press.setText(""+df3.format(Data_Source.Data_jk[0]/10.0));
        }
        else if(Data_Source.compressorSoft>600) {
            // For example, Data_jk[6] = 4.0 gives 4000/5 = 800, minus 400 = 400, times 1.25 = 500,
            // divided by 10000 = 0.050.
            double value2 = (Data_Source.Data_jk[6] * 1000.0 / 5.0 - 400.0) * 125.0 / 100.0 / 10000.0;
            Press.setText(""+df3.format(value2));
        }else{
            Press.setText(""+df2.format(Data_Source.Data_jk[0]));
        }
        Temp.setText("" + Data_Source.Data_jk[1]);
        // Shows Data_jk[3] as a percentage of Data_Parameters[6], with one decimal.
        Power.setText(df1.format(Data_Source.Data_jk[3] / Data_Source.Data_Parameters[6] * 100.0));
        Time.setText("" + df0.format(Data_Source.Data_jk[4]));
        Maintain.setText("" + df0.format(Data_Source.Data_jk[10]));
        // Above 700 this value and the given value further down are multiplied by 10 and shown
        // with one decimal; otherwise they are shown unscaled with two decimals.
        if(Data_Source.compressorSoft>700) {
            Frequency.setText("" + df1.format(Data_Source.Data_jk[3] * 10.0));
        }else{
            Frequency.setText("" + df2.format(Data_Source.Data_jk[3]));
        }
        bus_U.setText("" + df0.format(Data_Source.Data_jk[5]));
        AI_U.setText("" + df2.format(Data_Source.Data_jk[6]));
        current.setText("" + df1.format(Data_Source.Data_jk[7]));
        voltage.setText("" + df0.format(Data_Source.Data_jk[8]));
        if(Data_Source.compressorSoft>700) {
            give.setText("" + df1.format(Data_Source.Data_jk[9] * 10.0));
        }
        else{give.setText("" + df2.format(Data_Source.Data_jk[9]));}
        com_2.setText("" + df0.format(Data_Source.Data_jk[11]));
        // Bits are tested in priority order, so 0x90 shows running even though 0x10 is set; the
        // last test is reached only when 0x80 is clear, so every remaining status shows as
        // stopping.
        if ((Data_Source.CompressorStatus & 0x80) == 0x80) {
            Status.setText(getString(R.string.running));
            Status.setTextColor(Color.GREEN);
        }else if ((Data_Source.CompressorStatus & 0x10) == 0x10) {
            Status.setText(getString(R.string.fault));
            Status.setTextColor(Color.RED);
        }else if ((Data_Source.CompressorStatus & 0x40) == 0x40) {
            Status.setText(getString(R.string.sleep));
            Status.setTextColor(Color.WHITE);
        }else if ((Data_Source.CompressorStatus & 0x80) == 0x00) {
            Status.setText(getString(R.string.stoping));
            Status.setTextColor(Color.WHITE);
        }
        // The panels become usable only here, after a full reply has been decoded.
        SetDataLayout.setEnabled(true);
        ErrorRecordLayout.setEnabled(true);
        maintainSetLayout.setEnabled(true);
    }


    /**
     * Binds the views, makes this activity the click listener for the three panels and disables
     * them until data arrives; the progress bar starts hidden.
     */
    private void InitView() {
        Press=(TextView) findViewById(R.id.pressvalue_server);
        Temp=(TextView) findViewById(R.id.tempvalue_server);
        Power=(TextView) findViewById(R.id.powervalue_server);
        Time=(TextView)findViewById(R.id.timevalue_server);
        Maintain=(TextView) findViewById(R.id.maintainvalue_server);
        Frequency=(TextView)findViewById(R.id.frequencyvalue_server);
        bus_U=(TextView)findViewById(R.id.muxianvalue_server);
        AI_U=(TextView)findViewById(R.id.aivalue_server);
        current=(TextView)findViewById(R.id.currentvalue_server);
        voltage=(TextView)findViewById(R.id.voltagevalue_server);
        give=(TextView)findViewById(R.id.givevalue_server);
        com_2=(TextView)findViewById(R.id.comvalue_server);
        Status=(TextView)findViewById(R.id.statustext_server);
        SetDataLayout=(findViewById(R.id.setdatalayout_server));
        ErrorRecordLayout=(findViewById(R.id.errorrecordlayout_server));
        maintainSetLayout=(findViewById(R.id.maintainset_server));
        SetDataLayout.setOnClickListener(this);
        ErrorRecordLayout.setOnClickListener(this);
        maintainSetLayout.setOnClickListener(this);
        SetDataLayout.setEnabled(false);
        ErrorRecordLayout.setEnabled(false);
        maintainSetLayout.setEnabled(false);
        progressBar=(ProgressBar)findViewById(R.id.progressBar_JKServer);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Opens the screen for the tapped panel; the error-record screen receives only the user, the
     * other two also receive the compressor.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.setdatalayout_server:
                //进入详细参数界面
                intent = new Intent(JKServersActivity.this, SetDataActivity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                intent.putExtra("COMPRESSOR",compressor);
                startActivity(intent);
                break;
            case R.id.errorrecordlayout_server:
                intent = new Intent(JKServersActivity.this, ErrorRecordActivity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
                break;
            case R.id.maintainset_server:
                intent = new Intent(JKServersActivity.this, MaintainSetActivity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                intent.putExtra("COMPRESSOR",compressor);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jkservers, menu);
        return true;
    }

    /**
     * The action_settings item opens history analysis keyed by compressor.code, and the home arrow
     * closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, HistoryAnalyzeActivity.class);
            intent.putExtra("code", compressor.code);
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The thread stops only after its current request and 3 s sleep, which can take up to
        // the connect and read timeouts plus the sleep.
        update_thread_flag = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        update_thread_flag = true;
        // a loop still running sees updatethread != this and ends by itself
        updatethread = new updateThread();//启动刷新线程
        updatethread.start();
    }

    /**
     * Makes the status bar transparent through StatusBarTint; onCreate calls it right after
     * setContentView.
     */
    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
}
