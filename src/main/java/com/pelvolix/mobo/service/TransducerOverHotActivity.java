/*
 * Fetches overheating records for the current user's company and lists them, with each row opening
 * a detail screen. onCreate builds a "Wak" command from the user's pass strings, user name and
 * company, then starts one worker thread that does an HTTP GET against a configured host on port
 * 9002. The handler gets the reply on the main thread; on success DataDeal splits it into
 * TransducerOverHotClass records, and InitViewAndData builds the row maps and attaches a new
 * adapter. overHotList and dataList are shared between these steps and must keep the same order,
 * since a clicked row's position indexes overHotList.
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
import com.pelvolix.mobo2.TransducerOverHotDetailActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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

public class TransducerOverHotActivity extends AppCompatActivity {
    private CURRENTUSER currentuser;

    /**
     * The host comes from the "mobo.host" system property, with a fallback; the trailing "&" lets
     * the thread append "command=..." as one more query parameter.
     */
    private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9002/?id=99999&";

    private ListView listview;
    private SimpleAdapter adapter;
    /**
     * Row maps for SimpleAdapter, rebuilt from overHotList after each successful reply; index i in
     * both lists is the same record.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private List<TransducerOverHotClass> overHotList = new ArrayList<TransducerOverHotClass>();

    private ProgressDialog prodialog;

    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transducer_over_hot);

        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.inverter_overheating);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");

        //各个设备详细数据发送请求
        StartSearchThread(currentuser.getPassStrings(),currentuser.getUserName(),currentuser.getCompany());
    }

    /**
     * Must run after overHotList is filled: List_updata appends one row per record, then a new
     * adapter is set over dataList.
     */
    private void InitViewAndData(){

        List_updata();

        listview = (ListView)findViewById(R.id.listview_tranduceroverhot);
        adapter = new SimpleAdapter(this, dataList, R.layout.threerow_list,
                new String[] {"name", "type", "rate","indicator"}, new int[] {R.id.title_threerow_list, R.id.subtitle_threerow_list,
                R.id.thridrow_threerow_list,R.id.indicator_threerow_list});

        listview.setAdapter(adapter);

        setonitemclicklistener setonitemclicklistener = new setonitemclicklistener();

        listview.setOnItemClickListener(setonitemclicklistener);
    }

    //listview的监听，跳转到详细界面
    class setonitemclicklistener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(TransducerOverHotActivity.this, TransducerOverHotDetailActivity.class);
            // The clicked position is used directly as an index into overHotList, which works
            // because dataList was built from it in the same order.
            intent.putExtra("overhotclass",(Serializable)overHotList.get(position));
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
        }
    }

    public void StartSearchThread(String str1,String str2,String str3){
        String string = null;
        //作为URL数据传递的时候，中文进行编码过程
        try {
            // Chinese text in the company name is percent-encoded with the GB2312 charset, so each
            // such character becomes two %XX bytes.
            string = URLEncoder.encode(str3, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // E.g. pass strings "p", user "u" and company "abc" give "Wakp@u@abc".
        String overHotDetailCommand = "Wak"+str1+"@"+str2+"@"+string;
        // The dialog made here is dismissed by each handled branch of the handler.
        showDialog();
        getAirLackDetailThread con = new getAirLackDetailThread(overHotDetailCommand);
        con.start();
    }


    /**
     * Runs one GET of urlstr plus "command=" and the command, and posts the first reply line
     * without its first two characters.
     */
    public class getAirLackDetailThread extends Thread {
        String Command;
        String URLSTR;
        String line;
        String str;

        public getAirLackDetailThread(String string){
            Command = string;
            URLSTR = urlstr+"command="+string;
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

                // Only the first line is read, so the whole record list must arrive on it; a null
                // or too short line throws and is reported as CONN_ERROR.
                line = reader.readLine();

                Message msg = Message.obtain();
                // A "W1" prefix means records follow; a reply of exactly "W0" posts FIND_ERROR
                // with an empty payload.
                if(line.substring(0,2).equals("W1")){
                    msg.what = FIND_FINISH;
                }else if (line.equals("W0")){
                    msg.what = FIND_ERROR;
                }
                msg.obj = line.substring(2);
                Log.d("airlackAlert",line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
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
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    //使用Handler刷新ListView
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {//重写callback
            super.handleMessage(msg);

            switch (msg.what) {
                case FIND_FINISH:
                    prodialog.dismiss();
                    DataDeal(msg.obj.toString());
                    break;
                case FIND_ERROR:
                    Toast.makeText(TransducerOverHotActivity.this, R.string.no_recent_transducer_overhot, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(TransducerOverHotActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Splits the payload into records with stringSeparation and each record into fields with
     * minorstringSeparation, and replaces overHotList with the results; dataList is cleared so
     * InitViewAndData rebuilds the rows without duplicates.
     */
    private void DataDeal(String string){
        StringDeal stringdeal = new StringDeal();

        String[] totalOverHotList = stringdeal.stringSeparation(string);
        //记录有多少条数据
        int overHotNum = totalOverHotList.length;

        overHotList.clear();

        for(int j = 0; j < overHotNum; j++){
            // Each field array needs at least nine entries, the seventh numeric, or the record
            // constructor throws on the main thread.
            String oneoverhotString = totalOverHotList[j];

            //分割成一条数据的各个成分
            String[] oneOverHotArray = stringdeal.minorstringSeparation(oneoverhotString);

            //创建一个TransducerOverHotClass的实例用于存储一条数据的各个成分
            TransducerOverHotClass oneOverHot = giveOverHotClass(oneOverHotArray);
            overHotList.add(oneOverHot);
        }

        dataList.clear();

        InitViewAndData();

    }

    private TransducerOverHotClass giveOverHotClass(String[] string){
        TransducerOverHotClass overhot = new TransducerOverHotClass(string);
        return overhot;
    }

    //List数据进行更新
    private void List_updata(){
        // Each row shows company, type and rate, with the localized prefix and a "%" suffix, e.g.
        // rate "12.3" shows as the prefix plus "12.3%"; indicator holds a drawable resource id.
        if(overHotList != null){

            for(int i=0; i<overHotList.size(); i++){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", overHotList.get(i).company);
                map.put("type",overHotList.get(i).type);
                map.put("rate", getString(R.string.inverter_overhot_rate)+overHotList.get(i).rate+"%");
                map.put("indicator",R.drawable.indicator);
                dataList.add(map);
            }
        }
    }

    //菜单项的选择处理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        if (id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDialog(){
        // A new dialog is made on each call, so prodialog always refers to the latest one shown.
        prodialog = new ProgressDialog(this);
        //参数为风格
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }

    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);
    }

}
