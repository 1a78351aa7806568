/*
 * Lists the recent records that the server returns for a "Wai" command, for the current user's
 * company. onCreate reads the user, shows a spinner dialog and starts a worker thread that fetches
 * one line over HTTP. A main-thread Handler receives the result, turns a W1 payload into
 * OverVoltageClass objects and binds them to a ListView. Tapping a row opens the detail screen
 * with that record. onDestroy drops pending messages and dismisses the dialog, so no reply is
 * handled once the activity is gone.
 */
package com.pelvolix.mobo.service;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.IOException;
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

public class OverVoltageActivity extends AppCompatActivity {

    /**
     * The base URL is built in the same way as on the overload screen; the "command" parameter is
     * appended after the trailing "&".
     */
    private String urlstr="http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9002/?id=99999&";
    private SimpleAdapter adapter;
    private CURRENTUSER currentuser;
    private ListView listview;
    private List<Map<String,Object>> dataList=new ArrayList<Map<String, Object>>();
    /**
     * showDialog creates this dialog before the thread starts, so it exists whenever handleMessage
     * dismisses it.
     */
    private   ProgressDialog prodialog;
    private List<OverVoltageClass> overvoltageList=new ArrayList<OverVoltageClass>();
    private  final  int FIND_FINISH=1;
    private  final  int FIND_ERROR=2;
    private  final  int CONN_ERROR=3;

    /**
     * The Handler is bound to the main thread, where the activity was constructed. This lets it
     * dismiss the dialog and rebuild the list for results sent from the worker thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FIND_FINISH:
                    prodialog.dismiss();
                    DataDeal((String)msg.obj);
                    break;
                case FIND_ERROR:
                    Toast.makeText(OverVoltageActivity.this, R.string.no_recent_overvoltage,Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(OverVoltageActivity.this, R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_voltage);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.setTitle(R.string.low_frequency_warning);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The intent must carry a CURRENTUSER; its three fields are read here to build the
        // request.
        currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        StartSearchThread(currentuser.getPassStrings(),currentuser.getUserName(),currentuser.getCompany());
    }

    private void InitViewAndData(){
        List_updata();
        listview=(ListView)findViewById(R.id.listview_overvoltage);
        adapter=new SimpleAdapter(OverVoltageActivity.this,dataList,R.layout.threerow_list,
                new String[]{"name","type","rate","indicator"},
                new int[]{R.id.title_threerow_list,R.id.subtitle_threerow_list,R.id.thridrow_threerow_list,R.id.indicator_threerow_list});
        listview.setAdapter(adapter);
        // Row clicks go through the named inner listener below, which reads overvoltageList and
        // currentuser from this activity.
        listview.setOnItemClickListener(new setonitemclicklistener());
    }

    class setonitemclicklistener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(OverVoltageActivity.this,OverVoltageDetailActivity.class);
            // The record is sent under "overpressclass". Row positions line up with
            // overvoltageList because List_updata built the rows in list order.
            intent.putExtra("overpressclass",(Serializable)overvoltageList.get(position));
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);
        }
    }

    public void StartSearchThread(String passStrings,String UserString,String company){
        String companyGb2312 = null;
        try {
            companyGb2312 = URLEncoder.encode(company, "gb2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The command is "Wai" followed by the password, user name and GB2312-encoded company,
        // joined with "@". For example, "p", "u" and "c" give "Waip@u@c".
        String CommandDateString="Wai"+passStrings+"@"+UserString+"@"+companyGb2312;
        // The dialog is shown before the thread starts, so a fast reply always finds it already
        // created.
        showDialog();
        getAirLackDetailThread getAirLackDetailThread=new getAirLackDetailThread(CommandDateString);
        getAirLackDetailThread.start();
    }

    /**
     * Handles one request per instance. It fetches the URL built from the command and sends a
     * single Message to the handler.
     */
    public class getAirLackDetailThread extends Thread{
        String URLSTR,Command,str,line;
        public getAirLackDetailThread(String CommandString){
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
                // The 10-second limit covers only connecting; errors raised later in the read
                // still go to the catch block.
                con.setConnectTimeout(10*1000);
                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // Only the first response line is used. A null line, from an empty body, throws on
                // the substring call and is reported as CONN_ERROR.
                line = reader.readLine();
                Message msg=Message.obtain();
                // A "W1" prefix means records follow. FIND_ERROR is chosen only when the whole
                // line is exactly "W0". Any other line leaves what at 0, which handleMessage
                // ignores.
                if(line.substring(0, 2).equals("W1")){
                    msg.what=FIND_FINISH;
                }
                else if(line.equals("W0")){
                    msg.what=FIND_ERROR;
                }
                // Everything after the two status characters is the payload, for example "abc"
                // from "W1abc". For the reply "W0", the payload is the empty string.
                msg.obj =line.substring(2);
                Log.d("airlackAlert",line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg=Message.obtain();
                msg.what=CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
        }
    }
    /**
     * Splits the payload with StringDeal into records, and each record into fields, then builds
     * one OverVoltageClass from each field array. It clears both lists first so that a repeated
     * reply replaces the rows instead of adding to them.
     */
    private void DataDeal(String msg){
        StringDeal stringDeal=new StringDeal();
        String[] companys=stringDeal.stringSeparation(msg);
        int length=companys.length;
        overvoltageList.clear();
        for(int i=0;i<length;i++){
            String[] powerItems=stringDeal.minorstringSeparation(companys[i]);
            overvoltageList.add(giveOverVoltageClass(powerItems));
        }
        dataList.clear();
        InitViewAndData();
    }

    private OverVoltageClass giveOverVoltageClass(String[] items){
        return  new OverVoltageClass(items);
    }
    /**
     * Builds one row map per record. The third row joins the label, the rate that OverVoltageClass
     * already formatted, and "%". For example, a rate of "12.3" shows as the label followed by
     * "12.3%".
     */
    private void List_updata(){
        if(overvoltageList!=null){
            for(int i=0;i<overvoltageList.size();i++){
                Map<String,Object> map=new HashMap<String, Object>();
                map.put("name",overvoltageList.get(i).company);
                map.put("type",overvoltageList.get(i).type);
                map.put("rate",getString(R.string.low_frequency_rate)+overvoltageList.get(i).rate+"%");
                map.put("indicator",R.drawable.indicator);
                dataList.add(map);
            }
        }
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

    /**
     * The spinner dialog is reassigned on each call; StartSearchThread calls it once for each
     * request.
     */
    private void showDialog(){
        prodialog=new ProgressDialog(OverVoltageActivity.this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }

    /**
     * Removing every pending message first means a reply that arrives after destruction never
     * reaches handleMessage. The dialog is dismissed here because its window belongs to this
     * activity.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (prodialog != null && prodialog.isShowing()) {
            prodialog.dismiss();
        }
        super.onDestroy();
    }

    protected void setStatusBar(){
        StatusBarTint statusBarTint=new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
}
