/*
 * Lists the service orders of one customer unit and opens the detail screen for the order tapped.
 * The list text comes from one of two places: from the server through a 'k'-prefixed command run
 * on a worker thread and returned through the main-thread handler, or straight from the Intent
 * when method is 1. In both paths companyNameDeal splits the text into serverlistName rows, and
 * listViewUpdate rebuilds Data_Source.serverlistList and the adapter from those rows. The adapter
 * displays that shared static list, so onRestart only has to notify it to redraw.
 */
package com.pelvolix.mobo2;

import android.annotation.SuppressLint;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ServerlistMapActivity extends AppCompatActivity {
    private ListView listview;
    private SimpleAdapter simpleAdapter;
    private CURRENTUSER currentuser;
    /**
     * One row per order: field 0 is the order code, 1 the time, 2 the content, 3 the name and 4
     * the evaluation. An empty field 4 means the order is not yet rated.
     */
    private String[][] serverlistName;
    private ProgressDialog prodialog;
    private String urlstr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sereverlist_map);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle(R.string.service_order_inquiry);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        urlstr = currentuser.getUrlString();
        Init_View();
        // Depending on method, this extra holds either a company code to query or list text that
        // has already been fetched.
        String code = getIntent().getStringExtra("companycode");
        int method = getIntent().getIntExtra("method",0);
        // Any method value other than 0 or 1 leaves the list empty.
        if (method==0){
            //网络
            StartFindThread(code);
        }else if (method==1){
            //本地
            companyNameDeal(code);
            listViewUpdate();
        }
    }

    /**
     * 此函数用于监听listview
     */
    private class onItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Row index i matches serverlistName because listViewUpdate builds the adapter's list
            // in the same order.
            Intent intent = new Intent(ServerlistMapActivity.this,ServerlistDisplayActivity.class);
            intent.putExtra("serverlistcode",serverlistName[i][0]);
            // An empty field 4 means the order has no rating yet, so the detail screen is told
            // evaluate is false.
            if (serverlistName[i][4].equals("")){
                intent.putExtra("evaluate",false);
            }else {
                intent.putExtra("evaluate",true);
            }
            intent.putExtra("position",i);
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);

        }
    }

    /**
     * 初始化控件
     */
    private void Init_View(){
        listview = findViewById(R.id.listview_serverlistmap);
        listview.setOnItemClickListener(new onItemClickListener());
    }



    /**
     * 开始搜索指定的客户单位的线程
     * @param companyID
     */
    public void StartFindThread(String companyID){
        String id = null;
        try {
            // GB2312 percent-encoding keeps non-ASCII company codes intact in the query.
            id = URLEncoder.encode(companyID,"gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 'k' selects the list command. The worker expects the reply to start with "k1" or to be
        // exactly "k0".
        String strings = "k"+id;
        Log.d("LOGIN",strings);
        showDialog();
        findServerlistThread findServerlistThread = new findServerlistThread(strings);
        findServerlistThread.start();
    }

    private void listViewUpdate(){
        // A fresh ArrayList replaces the shared list on each call, so a new adapter has to be
        // built below; the previous adapter would still point at the old list.
        Data_Source.serverlistList = new ArrayList<>();
        for(int i=0;i<serverlistName.length;i++){
            Map<String, String> map = new HashMap<>();
            map.put("name",serverlistName[i][3]);
            map.put("time", serverlistName[i][1]);
            map.put("content",serverlistName[i][2]);
            map.put("code",serverlistName[i][0]);
            // The "not rated" label appears only for unrated orders and only for users whose pass
            // string is "0001". Everyone else sees an empty label.
            if (serverlistName[i][4].isEmpty()&&currentuser.getPassStrings().equals("0001")){
                map.put("evaluate",getString(R.string.no_rating));
            }else {
                map.put("evaluate","");
            }
            Data_Source.serverlistList.add(map);
        }
        // Keys bind to views by position, so "name" goes to name_serverlistmap and "time" goes to
        // time_serverlistmap.
        simpleAdapter = new SimpleAdapter(this, Data_Source.serverlistList,R.layout.activity_sereverlist_map,
                new String[]{"name", "time","content","evaluate"}, new int[]{R.id.name_serverlistmap, R.id.time_serverlistmap,R.id.content_serverlistmap,R.id.evaluate_serverlistmap});
        listview.setAdapter(simpleAdapter);
    }

    private void companyNameDeal(String s){
        StringDeal stringDeal = new StringDeal();
        // Splits the text into order records, then splits each record into its fields.
        String[] name = stringDeal.stringSeparation(s);
        // Rows start with 5 slots, but each is replaced by the array minorstringSeparation
        // returns, so the number of fields follows the reply.
        serverlistName = new String[name.length][5];
        for (int i=0;i<name.length;i++) {
            serverlistName[i] = stringDeal.minorstringSeparation(name[i]);
        }
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class findServerlistThread extends Thread{
        String URLSTR;
        String Command;
        String line;
        String str;

        public findServerlistThread(String command){
            Command = command;
            // The command is appended straight after the stored base URL taken from the user.
            URLSTR = urlstr+"command="+command;
        }

        @Override
        public void run() {
            super.run();
            try {
                URL url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                URL url = new URL(URLSTR);
                con = (HttpURLConnection) url.openConnection();
                // Only the connect phase is limited to 10 s, and only the first line of the reply
                // is read.
                con.setConnectTimeout(10000);
                in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                line = in.readLine();
                Message message = Message.obtain();
                // "k1" plus a payload is success, and exactly "k0" means there are no orders. The
                // two status characters are stripped, e.g. "k1xyz" passes on "xyz".
                if (line.substring(0,2).equals("k1")){
                    message.what=FIND_FINISH;
                }else if (line.equals("k0")){
                    message.what=FIND_ERROR;
                }
                message.obj = line.substring(2);
                Log.d("findserverlist",line);
                handler.sendMessage(message);
            } catch (Exception e) {
                Message message = Message.obtain();
                message.what=CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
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

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FIND_FINISH:
                    prodialog.dismiss();
                    // Parsing comes first because listViewUpdate reads serverlistName.
                    companyNameDeal((String) msg.obj);
                    listViewUpdate();
                    break;
                case FIND_ERROR:
                    Toast.makeText(ServerlistMapActivity.this,R.string.no_sevice_order,Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(ServerlistMapActivity.this,R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Message codes shared by the worker thread and the handler.
     */
    private static final int FIND_FINISH=1;
    private static final int FIND_ERROR=2;
    private static final int CONN_ERROR=3;

    /**
     * Called before the worker starts, so the handler always has a dialog to dismiss.
     */
    private void showDialog(){
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 加载失败时列表适配器尚未创建
        if (simpleAdapter != null) {
            simpleAdapter.notifyDataSetChanged();
        }
    }
    protected void setStatusBar(){
        new StatusBarTint().setTransparent(this);
    }
}
