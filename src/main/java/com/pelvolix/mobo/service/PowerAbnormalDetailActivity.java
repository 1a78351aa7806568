/*
 * Shows the details of one power deviation record and can open the monitoring screen of the unit
 * it concerns. onCreate reads the CURRENTUSER and POWERABNORMAL extras and fills the list directly
 * from the record, with Chinese or English labels chosen by the user's language. The settings menu
 * item sends a query with the unit code and the user's credentials on findThread. The reply
 * reaches the handler on the main thread, which hides the progress bar; on success DecodeUpdata
 * opens either the power-frequency screen or the servers screen with a Compressor built from the
 * reply.
 */
package com.pelvolix.mobo.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mclass.PowerAbnormal;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.JKServersActivity;
import com.pelvolix.mobo2.JK_PowerFActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerAbnormalDetailActivity extends AppCompatActivity {


    private PowerAbnormal powerAbnormal;
    private ListView listView;
    private CURRENTUSER currentuser;
    private ProgressBar progressBar;
    /**
     * The host comes from the "mobo.host" system property, falling back to the default shown. The
     * port and id parameter are fixed, and the trailing "&" lets "command=" be appended directly.
     */
    private String urlstr="http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
    private SimpleAdapter adapter;
    private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
    private Compressor compressor;

    /**
     * Message codes shared by findThread and the handler.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_abnormal_detail);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.details);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        /***********获取传递的数据**********/
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        powerAbnormal = (PowerAbnormal) getIntent().getSerializableExtra("POWERABNORMAL");
        /*************初始化View**************/
        listView = (ListView) findViewById(R.id.listView_PowerAbnormalDetail);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_PowerAbnormalDetail);
        // The bar stays hidden until a query starts.
        progressBar.setVisibility(View.GONE);
        /*************UI操作******************/
        InitViewAndData();
    }

    /********************初始化View与数据**********************/
    private void InitViewAndData(){
        // The rows are built before the adapter is created, so the list shows all six rows on its
        // first bind.
        List_updata();
        adapter = new SimpleAdapter(PowerAbnormalDetailActivity.this, datalist,
                R.layout.right_list,
                new String[]{"name", "data","indicator"},
                new int[]{R.id.title_right_list, R.id.subtitle_right_list, R.id.indicator_right_list});
        listView.setAdapter(adapter);

    }
    /**
     * Builds six label/value rows. The label arrays and strings_data share indices, so entry i of
     * each describes the same value, and all of them must keep six entries in the same order.
     */
    private void List_updata(){
        String[] strings_low={"客户","机型","整机编号","额定功率（kW）",
                "换算后额定功率（kW）","偏小"};
        String[] strings_low_en={"Customer","Type","Code","Rated power(kW)",
                "Rated power after conversion(kW)","Deviation"};
        String[] strings_high={"客户","机型","整机编号","额定功率（kW）",
                "换算后额定功率（kW）","偏大"};
        String[] strings_high_en={"Customer","Type","Code","Rated power(kW)",
                "Rated power after conversion(kW)","Deviation"};
        String[] strings_data={powerAbnormal.company,powerAbnormal.type,
                powerAbnormal.code,powerAbnormal.rated,powerAbnormal.power,
                powerAbnormal.declination};

        // Any mode other than "low" uses the high labels. In Chinese the two label sets differ
        // only in the last label, and the English sets are identical.
        if (powerAbnormal.mode.equals("low")) {
            for(int i=0;i<6;i++){
                Map<String, Object> item = new HashMap<String, Object>();
                // Only the language code "cn" selects Chinese labels; every other value gets
                // English.
                if(currentuser.getLanguage().equals("cn")){
                    item.put("name", strings_low[i]);
                }else{
                    item.put("name", strings_low_en[i]);
                }

                item.put("data", strings_data[i]);
                datalist.add(item);
            }
        }else {
            for (int i = 0; i < 6; i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                if(currentuser.getLanguage().equals("cn")){
                    item.put("name", strings_high[i]);
                }else{
                    item.put("name", strings_high_en[i]);
                }

                item.put("data", strings_data[i]);
                datalist.add(item);
            }
        }
    }

    /**
     * Splits the reply payload with StringDeal, so at least three fields are needed. Field 0 is
     * the unit code, field 1 the comID, and field 2 is used for both the name and the type and
     * also decides which screen opens.
     */
    private void DecodeUpdata(String strein){
        String[] strings= new StringDeal().stringSeparation(strein);
        // a power-frequency unit opens its own screen, as in UserActivity
        Intent intent=new Intent(PowerAbnormalDetailActivity.this,JK_PowerFActivity.isPowerFrequency(strings[2])
                ?JK_PowerFActivity.class:JKServersActivity.class);
        //单台压缩机
        Compressor compressor=new Compressor();
        compressor.comID=strings[1];
        compressor.name=strings[2];
        compressor.type=strings[2];
        compressor.code=strings[0];
        intent.putExtra("COMPRESSOR",compressor);
        intent.putExtra("CURRENTUSER",currentuser);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.power_abnormal_detial, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //异常操作
        if (id == R.id.action_settings) {
            // The command is "8", then the unit code, the password strings and the user name,
            // joined with "@".
            String cmd1 = "8" + powerAbnormal.code
                    + "@" + currentuser.getPassStrings()
                    + "@" + currentuser.getUserName();
            // the password is kept out of the log
            Log.d("LOGIN", "8" + powerAbnormal.code + "@***@" + currentuser.getUserName());
            // Shown before the thread starts; each handler branch hides it again.
            progressBar.setVisibility(View.VISIBLE);
            new findThread(cmd1).start();
            return true;
        }
        if(id==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*****************查询线程************/
    public class findThread extends Thread {
        /**
         * URLSTR is built in the constructor, so the query URL is fixed at the moment the menu
         * item is tapped.
         */
        String URLSTR;
        String line;
        String Command;
        String str;
        public findThread(String command) {
            Command = command;
            URLSTR=urlstr+"command="+command;
        }

        @Override
        public void run() {
            super.run();
            try {
                new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                URL url=new URL(URLSTR);
                // the command carries the password, so only the base address is logged
                Log.d("urlstr",urlstr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    // Only the first line of the reply is read. The finally block closes the
                    // reader and disconnects even if reading fails.
                    line = in.readLine();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    conn.disconnect();
                }
                Message message = Message.obtain();
                // Replies starting with "81" succeed, while "80" and any other prefix both become
                // FIND_ERROR. A null or one-character line makes substring throw, and the catch
                // reports that as a connection error.
                if (line.substring(0, 2).equals("81")) { //81为查询成功
                    message.what = FIND_FINISH;
                }else if (line.substring(0, 2).equals("80")) {
                    message.what = FIND_ERROR;
                }else {
                    message.what = FIND_ERROR;
                }
                // The text after the two-character status is sent with either outcome: as the
                // payload for DecodeUpdata, or as a server message for the error toast.
                message.obj = line.substring(2);
                Log.d("find",line);
                handler.sendMessage(message);
            } catch (Exception e) {
                Message message = Message.obtain();
                message.what = CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            }
        }
    }
    /****************Handler消息处理***********************/
    private Handler handler = new Handler() {
        // Runs on the main thread, so it can change the progress bar and start activities.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    progressBar.setVisibility(View.GONE);
                    DecodeUpdata((String)msg.obj);
                    break;
                case CONN_ERROR:
                    // A duration of 1 equals Toast.LENGTH_LONG.
                    Toast.makeText(PowerAbnormalDetailActivity.this, R.string.network_connection_error, 1).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case FIND_ERROR:
                    // An empty server message falls back to the generic failure string.
                    if (msg.obj.equals("")) {
                        Toast.makeText(PowerAbnormalDetailActivity.this, R.string.fail, 1).show();
                    }else{
                        Toast.makeText(PowerAbnormalDetailActivity.this, (String)msg.obj, 1).show();
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };



    /**
     * Delegates to StatusBarTint to make this activity's status bar transparent.
     */
    protected void setStatusBar()
    {
        StatusBarTint statusBarTint=new StatusBarTint();
        statusBarTint.setTransparent(PowerAbnormalDetailActivity.this);
    }
}
