/*
 * Shows live readings for one compressor and lets permitted users send start and stop commands to
 * it. onCreate reads the user and compressor from the intent, builds the polling URL and starts
 * ConnectionThread, which fetches one line from the server about every eight seconds and posts it
 * to handler. The handler runs on the main thread and hides the progress bar. It either shows a
 * one-time error toast or passes a 512-character reply to Updata_Compressor, which decodes it into
 * the text views. Menu items go through the same handler to a confirmation dialog, whose positive
 * button starts a RunAndStopThread for a single request. onStop and onRestart end and replace the
 * polling thread through the Connection_thread flag and the ct field.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class JK_PowerFActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView Status;
    private ColorStateList statusColors;
    private TextView Press;
    private TextView Temp;
    private TextView Current;
    private TextView Time;
    private TextView Maintain;
    private View HistroyLayout;

    /**
     * Set true in onCreate so the progress bar shows until the first decoded reply; CONN_FINISH
     * clears it, and nothing reads it after that.
     */
    private boolean flagFirst;
    /**
     * Current polling thread; volatile because each ConnectionThread compares itself to it on
     * every loop pass, so replacing it in onRestart ends the older loop.
     */
    private volatile ConnectionThread ct;
    private Compressor compressor;
    /**
     * Base URL prefix ending in '?', shared by the polling request and RunAndStopThread; the host
     * comes from the mobo.host system property when it is set.
     */
    String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?";
    private DecimalFormat df0 = new DecimalFormat("###");
    private DecimalFormat df1 = new DecimalFormat("0.0");
    private DecimalFormat df2 = new DecimalFormat("0.00");
    private DecimalFormat df3 = new DecimalFormat("0.000");

    private CURRENTUSER currentuser;
    /**
     * Decoded values of the latest reply, each from four hex digits so 0 to 65535;
     * Updata_Compressor fills only the first 15 slots.
     */
    int[] data = new int[21];
    private Connection connection;   //创建公用连接属性

    /**
     * Once set it stays true for the life of the activity, so later connection errors only hide
     * the progress bar.
     */
    private boolean promptMessage = false;  //提示信息执行显示一次

    //下面是handler的flag信息
    private final int CONN_ERROR = 0x1;
    /**
     * The polling thread posts CONN_ERROR and CONN_FINISH, the menu posts FLAG_RUN and FLAG_STOP,
     * and RunAndStopThread posts ROMOTE_ERROR; a Message left with what 0 falls to the default
     * branch and is ignored.
     */
    private final int FLAG_RUN = 0x2;
    private final int FLAG_STOP = 0x3;
    private final int CONN_FINISH = 0x4;
    private final int ROMOTE_ERROR = 0x5;
    /**
     * Loop switch for ConnectionThread: cleared in onStop and set again in onRestart; volatile so
     * the background loop sees the change on its next pass.
     */
    private volatile boolean Connection_thread;
    /**
     * Polling URL with the fixed polling command, built once in onCreate and read by every
     * ConnectionThread.
     */
    String URLSTR;


    /**
     * Whether a unit of this type is a power-frequency unit, shown on this screen. indexOf must be
     * greater than 0, so a marker at the very start of the type does not count.
     */
    public static boolean isPowerFrequency(String type) {
        return type.indexOf("(工频)") > 0 || type.indexOf("(GP)") > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jk__power_f);
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");//获取用户信息
        compressor = (Compressor) getIntent().getSerializableExtra("COMPRESSOR");
        // 显示工具栏
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(compressor.name + "(" + compressor.code + ")");

            actionBar.setHomeButtonEnabled(true);  //设置返回键可用
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        InitView();

        flagFirst = true;
        // URLSTR must be set before the thread starts, because run() reads it immediately.
        URLSTR = urlstr + "id=" + compressor.comID + "&command=000000000";
        Connection_thread = true;
        if (flagFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ct = new ConnectionThread();
        ct.start();

    }


    private void InitView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar_jk_powerF);
        Status = (TextView) findViewById(R.id.statustext_jk_powerF);
        statusColors = Status.getTextColors();
        Press = (TextView) findViewById(R.id.pressvalue_jk_powerF);
        Temp = (TextView) findViewById(R.id.tempvalue_jk_powerF);
        Current = (TextView) findViewById(R.id.currentvalue_jk_powerF);
        Time = (TextView) findViewById(R.id.timevalue_jk_powerF);
        Maintain = (TextView) findViewById(R.id.maintain_jk_powerF);
        HistroyLayout = findViewById(R.id.historylayout_jk_powerF);
        // Opens the history screen, passing on the user and only the compressor code rather than
        // the whole compressor object.
        HistroyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JK_PowerFActivity.this, HistroyGPActivity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                intent.putExtra("code", compressor.code);
                JK_PowerFActivity.this.startActivity(intent);
            }
        });
    }

    //更新压缩机工况模拟信号
    private void Updata_Compressor(String line) {
        String temp;
        // Each of the first 15 fields is four characters read as a hex number, most significant
        // digit first, so only the first 60 of the 512 characters are used; for example "01f4"
        // gives 0*4096 + 1*256 + 15*16 + 4 = 500.
        for (int i = 0; i < 15; i++) {
            data[i] = 0;
            temp = line.substring(i * 4, i * 4 + 4);
            for (int j = 0; j < 4; j++) {
                int num = temp.charAt(j);
                // Characters from 'a' upward take num - 87, so 'a' is 10 and 'f' is 15; all others
                // take num - 48, so '0' to '9' become 0 to 9.
                if (num >= 'a') {
                    data[i] += ((num - 87) << (12 - j * 4));
                } else {
                    data[i] += ((num - 48) << (12 - j * 4));
                }
            }
        }
        // Field 0 is shown divided by 100, so 500 appears as 5.00; field 1 is shown minus 20, so
        // 80 appears as 60; field 4 is shown divided by 10, so 123 appears as 12.3.
        double dvalue = (double) data[0] / 100;
        Press.setText("" + df2.format(dvalue));
        Temp.setText("" + df0.format(data[1] - 20));
        Time.setText("" + df0.format(data[2]));
        dvalue = (double) data[4] / 10;
        Current.setText("" + df1.format(dvalue));
        Maintain.setText("" + df0.format(data[13]));
        // Fields 7 and 8 are the two status words; bit 0 of field 8 turns the text red, otherwise
        // bit 1 turns it orange-red, otherwise the colors saved in InitView come back, so a
        // cleared alarm loses its color on the next update.
        Status.setText(compressorStatus(data[7], data[8]));
        if ((data[8] & 1) == 1) {
            Status.setTextColor(Color.RED);
        } else if ((data[8] & 2) == 2) {
            Status.setTextColor(Color.rgb(0xff, 0x45, 0x00));
        } else {
            Status.setTextColor(statusColors);
        }

    }

    //启动和停机的dialog
    private void showRunDialog() {
        // Cancel does nothing; Start launches one RunAndStopThread with the start command string,
        // and only a failure is reported back, through ROMOTE_ERROR.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(getString(R.string.sure_device_status));
        builder.setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RunAndStopThread rt = new RunAndStopThread("100090001");
                rt.start();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Same flow as showRunDialog, but the positive button sends the stop command string.
     */
    private void showStopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(getString(R.string.sure_to_stop));
        builder.setPositiveButton(R.string.stop, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RunAndStopThread rt = new RunAndStopThread("100090002");
                rt.start();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        //遥控判断
        Log.d("passstring", currentuser.isRemoteSwitch() + "");
        // The run and stop items are inflated only when all three checks pass; otherwise the bar
        // gets no items from here, though returning true still lets the menu show.
        if (currentuser.isRemoteSwitch() //   判断该用户是否有遥控权限
                && currentuser.getFunctionRight().settingPara.equals("1")
                && currentuser.getPassStrings().equals("0001")) {//是否登录的遥控密码是权限密码
            getMenuInflater().inflate(R.menu.jk, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {

            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        //开机
        if (id == R.id.run) {
            // Run and Stop go through handler instead of opening the dialog here; handleMessage
            // then calls showRunDialog or showStopDialog on the main thread.
            Message msg = Message.obtain();
            msg.what = FLAG_RUN;
            handler.sendMessage(msg);
            return true;
        }

        //关机
        if (id == R.id.stop) {
            Message msg = Message.obtain();
            msg.what = FLAG_STOP;
            handler.sendMessage(msg);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only lowers the flag; the running thread notices at its next loop check, which can be
        // after the current request and its 8-second sleep finish.
        Connection_thread = false;

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Connection_thread = true;
        // a loop still running sees ct != this and ends by itself
        ct = new ConnectionThread();
        ct.start();
    }

    /**
     * Created during field setup on the main thread, so its messages are handled on that thread
     * and may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONN_ERROR:    //网络有问题和断电的时候
                    if (!promptMessage) {
                        Toast.makeText(JK_PowerFActivity.this, R.string.network_timeout_or_power_off, Toast.LENGTH_LONG).show();
                        promptMessage = true;
                    }
                    progressBar.setVisibility(ProgressBar.GONE);
                    break;
                case CONN_FINISH:   //正常连接的时候
                    progressBar.setVisibility(ProgressBar.GONE);
                    flagFirst = false;
                    // Only CONN_FINISH carries a 512-character line, which covers the 60
                    // characters Updata_Compressor reads.
                    Updata_Compressor((String) msg.obj);
                    break;
                case FLAG_RUN:
                    showRunDialog();
                    break;
                case FLAG_STOP:
                    showStopDialog();
                    break;
                case ROMOTE_ERROR:
                    Toast.makeText(JK_PowerFActivity.this, R.string.fail, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(ProgressBar.GONE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Polls until Connection_thread goes false or a newer thread replaces ct; each pass opens one
     * connection, reads a single line and closes the connection in finally.
     */
    public class ConnectionThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                URL url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            while (Connection_thread && ct == this) {
                Log.d("url", URLSTR);
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(URLSTR);
                    conn = (HttpURLConnection) url.openConnection();
                    // With both timeouts at 15 seconds, one failed pass can take up to 15 s to
                    // connect plus 15 s to read, and then the 8-second pause.
                    conn.setConnectTimeout(15 * 1000);
                    conn.setReadTimeout(15 * 1000);
                    BufferedReader bi = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = bi.readLine();
                    Log.d("line", line);
                    Log.d("line", line.length() + "");
                    Message msg = Message.obtain();
                    // A reply of "00" becomes CONN_ERROR, a 512-character reply becomes
                    // CONN_FINISH, and any other length leaves what at 0, which the handler
                    // ignores; a null line throws when used and lands in the generic catch.
                    if (line.equals("00")) {
                        msg.what = CONN_ERROR;
                    } else if (line.length() == 512) {
                        msg.what = CONN_FINISH;
                    }
                    msg.obj = line;
                    handler.sendMessage(msg);
                    sleep(8000);
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = CONN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                    try {
                        sleep(8000);
                    } catch (InterruptedException ie) {
                        break;
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }
    }


    /**
     * Sends one command request and reads the first reply line into line, which is only logged;
     * nothing is posted on success.
     */
    public class RunAndStopThread extends Thread {
        String line;  //返回信息
        String text;

        String Command;
        String URLSTR;

        public RunAndStopThread(String command) {
            Command = command;
            // The command is followed by '@' and the user name, so command 100090001 for user name
            // u gives id=<comID>&command=100090001@u.
            URLSTR = urlstr + "id=" + compressor.comID +
                    "&command=" + command + "@" +
                    currentuser.getUserName();
        }

        @Override
        public void run() {
            super.run();
            try {
                URL url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            try {
                URL url = new URL(URLSTR);
                Log.d("url", URLSTR);
                conn = (HttpURLConnection) url.openConnection();
                // Only a connect timeout is set here, unlike the polling thread, which also sets a
                // read timeout.
                conn.setConnectTimeout(15 * 1000);

                BufferedReader bi = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                line = bi.readLine();
                Log.d("REMOTE", line);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(ROMOTE_ERROR);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

    }

    /**
     * Picks one text from the two status words by testing bits in a fixed priority: faults first,
     * then warnings, then the running state. For example status1 0x0203 returns the first text
     * because bit 0x200 is tested before the run bits, while status1 0x0003 with no other bits set
     * returns the loaded-running text.
     */
    private String compressorStatus(int status1, int status2) {
        String stateString = "...";

        if ((status1 & 0x200) == 0x200) {
            stateString = "风机电流故障";
        } else if ((status1 & 0x100) == 0x100) {
            stateString = "油滤堵塞";
        } else if ((status1 & 0x20) == 0x20) {
            stateString = "主电机电流故障";
        } else if ((status1 & 0x10) == 0x10) {
            stateString = "相序错误";
        } else if ((status1 & 0x08) == 0x08) {
            stateString = "排气温度高";
        } else if ((status2 & 0x8000) == 0x8000) {
            stateString = "压力传感器失灵";
        } else if ((status2 & 0x4000) == 0x4000) {
            stateString = "温度传感器失灵";
        } else if ((status2 & 0x2000) == 0x2000) {
            stateString = "缺水...";
        } else if ((status2 & 0x4) == 0x4) {
            stateString = "急停...";
        } else if ((status1 & 0x80) == 0x80) {
            stateString = "油分堵塞";
        } else if ((status1 & 0x40) == 0x40) {
            stateString = "空滤堵塞";
        } else if ((status2 & 0x0100) == 0x0100) {
            stateString = "排气温度高预警";
        } else if ((status2 & 0x00f8) != 0x0000) {
            stateString = "保养时间到";
        } else if ((status1 & 0x8000) == 0x8000) {
            stateString = "空久停车";
        } else if ((status1 & 0x4000) == 0x4000) {
            stateString = "排气压力高";
        } else if ((status1 & 0x2) == 0x2) {
            if ((status1 & 1) == 1) {
                stateString = "运行(加载)...";
            } else {
                stateString = "运行(卸载)...";
            }
        } else if ((status1 & 0x2) == 0) {
            stateString = "停机...";
        }

        return stateString;
    }
}
