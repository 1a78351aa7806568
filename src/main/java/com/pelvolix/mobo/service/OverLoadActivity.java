/*
 * Lists overload records for the current user's company. onCreate reads the user from the intent
 * and starts a background thread that sends one HTTP GET with a "Wal" command and reads the first
 * line of the reply. The thread reports through a Handler that runs on the main thread. There, a
 * W1 reply is split into PowerAbnormal objects and shown in a ListView, and failures show a toast.
 * powerAbnormals and dataList are filled in the same order, so a tapped row's position selects its
 * record for the detail screen.
 */
package com.pelvolix.mobo.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.PowerAbnormal;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverLoadActivity extends AppCompatActivity {

    /**
     * The host comes from the "mobo.host" system property and falls back to the fixed address when
     * the property is unset. The command is appended after the trailing "&" as the "command" query
     * parameter.
     */
    private String urlstr="http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9002/?id=99999&";
    private List<PowerAbnormal> powerAbnormals=new ArrayList<PowerAbnormal>();
    private List<Map<String,Object>> dataList=new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;
    private  ListView listview;
    private  ProgressBar progressBar;//进度条
    private CURRENTUSER currentuser;
    /**
     * These codes travel in Message.what from searchThread to handler. A message whose what
     * matches none of them falls to the default branch and is ignored.
     */
    private  final  int FIND_FINISH=1;
    private  final  int FIND_ERROR=2;
    private  final  int CONN_ERROR=3;

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs on that thread. This is why it can change the progress bar, toasts and
     * list directly, which the worker thread must not do. Every handled case hides the progress
     * bar that StartSearchThread showed.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FIND_FINISH:
                    progressBar.setVisibility(View.GONE);//进度条不显示
                    DataDeal((String)msg.obj);
                    break;
                case FIND_ERROR:
                    Toast.makeText(OverLoadActivity.this, R.string.no_matching_equipment,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);//进度条不显示
                    break;
                case CONN_ERROR:
                    Toast.makeText(OverLoadActivity.this, R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);//进度条不显示
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_load);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.setTitle(R.string.air_compressor_overload);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        progressBar=(ProgressBar)findViewById(R.id.progressBar_OverLoad);
        currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        // The intent must carry a CURRENTUSER; its password string, user name and company make up
        // the request.
        StartSearchThread(currentuser.getPassStrings(),currentuser.getUserName(),currentuser.getCompany());
    }

    /**
     * Runs on the main thread: it builds the command, shows the progress bar and starts the worker
     * thread. The network call itself stays off the main thread.
     */
    public void StartSearchThread(String passStrings,String UserString,String company){
        String companyGb2312 = null;
        try {
            // The company name is percent-encoded in GB2312 so non-ASCII characters can go into
            // the URL query. For example, the space in "A B" becomes "A+B".
            companyGb2312 = URLEncoder.encode(company, "gb2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The command is "Wal" followed by the three fields joined with '@'. With pass "p", user
        // "u" and company "c", it is "Walp@u@c".
        String CommandDateString="Wal"+passStrings+'@'+UserString+'@'+companyGb2312;
        progressBar.setVisibility(View.VISIBLE);//进度条显示
        searchThread datethread=new searchThread(CommandDateString);
        datethread.start();
    }


    /**
     * Runs on the main thread for a W1 reply. StringDeal splits the payload into records, and each
     * record into the fields that PowerAbnormal.init reads.
     */
    private void DataDeal(String msg){
        StringDeal stringDeal=new StringDeal();
        String[] companys=stringDeal.stringSeparation(msg);
        int length=companys.length;
        // Clearing both lists before rebuilding stops a later reply from adding rows after the old
        // ones and shifting the row-to-record mapping.
        powerAbnormals.clear();
        for(int i=0;i<length;i++){
            String[] powerItems=stringDeal.minorstringSeparation(companys[i]);
            powerAbnormals.add(givePowerClass(powerItems));
        }
        dataList.clear();
        InitViewAndData();
    }

    private PowerAbnormal givePowerClass(String[] powAbnormals){
        PowerAbnormal powerAbnormal=new PowerAbnormal();
        powerAbnormal.init(powAbnormals);
        return powerAbnormal;
    }

    /**
     * Builds one row map for each record, in list order, so row i always shows
     * powerAbnormals.get(i). The "rate" text is the deviation label followed by a space and the
     * record's declination value.
     */
    private void List_updata(){
        if(powerAbnormals!=null){
            for(int i=0;i<powerAbnormals.size();i++){
                Map<String,Object> map=new HashMap<String, Object>();
                map.put("name",powerAbnormals.get(i).company);
                map.put("type",powerAbnormals.get(i).type);
                map.put("rate",getString(R.string.deviation_up)+" "+powerAbnormals.get(i).declination);
                map.put("indicator",R.drawable.indicator);
                dataList.add(map);
            }
        }
    }
    /**
     * The adapter fills the layout views by matching positions in its two arrays: "name" to the
     * title, "type" to the subtitle, "rate" to the third row and "indicator" to the image.
     */
    private void InitViewAndData(){
        List_updata();
        listview=(ListView)findViewById(R.id.listview_OverLoad);
        adapter=new SimpleAdapter(OverLoadActivity.this,dataList,R.layout.threerow_list,
                new String[]{"name","type","rate","indicator"},
                new int[]{R.id.title_threerow_list,R.id.subtitle_threerow_list,R.id.thridrow_threerow_list,R.id.indicator_threerow_list});
        listview.setAdapter(adapter);
        //添加item监听器
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(OverLoadActivity.this,PowerAbnormalDetailActivity.class);
                // The position indexes powerAbnormals directly, which works because List_updata
                // added rows in the same order. The cast to Serializable selects the putExtra
                // overload that carries the whole record.
                intent.putExtra("POWERABNORMAL",(Serializable)powerAbnormals.get(position));
                intent.putExtra("CURRENTUSER",currentuser);
                Log.d("power",powerAbnormals.get(position).company);
                startActivity(intent);
            }
        });
    }

    /**
     * Does one request per instance. It builds the full URL in the constructor, and in run it
     * sends the outcome back to the main thread as a Message.
     */
    public class searchThread extends Thread{
        String URLSTR,Command,str,line;
        public searchThread(String CommandString){
            Command=CommandString;
            URLSTR=urlstr+"command="+CommandString;
        }

        @Override
        public void run() {
            super.run();
            URL mURL;
            try {
                mURL = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection con = null;
            BufferedReader reader = null;
            try {
                URL mUrl = new URL(URLSTR);
                con = (HttpURLConnection) mUrl.openConnection();
                // Only the connect phase is limited to 10 seconds; a connection that never comes
                // up goes to the catch block as CONN_ERROR.
                con.setConnectTimeout(10*1000);
                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // Only the first line of the response is read. If the body is empty, readLine
                // returns null, the substring call below throws, and the catch reports CONN_ERROR.
                line = reader.readLine();
                Message msg=Message.obtain();
                // The first two characters are the status: "W1" means data follows and "W0" means
                // nothing matched. Any other prefix leaves what at 0, and a line shorter than two
                // characters throws and goes to the catch block.
                if(line.substring(0, 2).equals("W1")){
                    msg.what=FIND_FINISH;
                }
                else if(line.substring(0,2).equals("W0")){
                    msg.what=FIND_ERROR;
                }
                // The payload is everything after the status, so "W1abc" passes "abc" to DataDeal.
                msg.obj =line.substring(2);
                Log.d("airfilterAlert",line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                // Any failure while connecting, reading or parsing becomes one CONN_ERROR message,
                // so the handler can hide the progress bar and show the network error.
                Message msg=Message.obtain();
                msg.what=CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // Runs on every path: it closes the reader and then disconnects the connection, if
                // they were opened.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
        }
    }

    protected void setStatusBar(){
        StatusBarTint statusBarTint=new StatusBarTint();
        statusBarTint.setTransparent(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if(id==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
