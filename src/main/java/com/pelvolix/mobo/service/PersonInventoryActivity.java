/*
 * Fetches the signed-in user's personal parts inventory from a server and lists each part as name
 * and type with a count. onCreate takes the CURRENTUSER extra, reads its base URL and starts
 * getInventoryThread with the command "p" plus the user name, behind a spinner dialog. The thread
 * reads one reply line and posts FIND_FINISH, FIND_ERROR or CONN_ERROR to the handler, which runs
 * on the main thread. On success DataDeal parses the reply into partsList, and InitViewAndData
 * turns partsList into datalist rows and binds a new SimpleAdapter. Every handler branch dismisses
 * the dialog that showDialog created.
 */
package com.pelvolix.mobo.service;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.ERPDefaultData;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonInventoryActivity extends AppCompatActivity {
    private CURRENTUSER currentuser;
    /**
     * Rows for the SimpleAdapter; each map holds the keys "name" and "count", which the adapter
     * binds to the two text views of subtitle_list.
     */
    private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
    public ListView listview;
    private SimpleAdapter adapter;
    private String urlstr;
    private ProgressDialog prodialog;
    /**
     * Parsed inventory records, rebuilt from scratch by DataDeal on each successful reply.
     */
    private List<PersonInventoryClass> partsList = new ArrayList<PersonInventoryClass>();
    private ERPDefaultData erpDefaultData;
    /**
     * Message codes shared by the fetch thread and the handler.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_inventory);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setTitle("个人库存");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        /***********获取数据**********/
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        // The URL string is used as a prefix, so it must end where "command=" can be appended
        // directly, for example with "?" or "&".
        urlstr = currentuser.getUrlString();
        // The command is the search type followed by the user name, so "p" and "user01" give
        // "puser01".
        StartSearchThread("p",currentuser.getUserName());
    }

    /**
     * Must run after DataDeal, because List_updata reads partsList and the adapter is created over
     * the freshly filled datalist.
     */
    private void InitViewAndData() {
        List_updata();
        listview = (ListView) findViewById(R.id.listview_personinventory);
        adapter = new SimpleAdapter(this, datalist,
                R.layout.subtitle_list,
                new String[]{"name", "count"},
                new int[]{R.id.title_subtitle_list, R.id.subtitle_subtitle_list});
        listview.setAdapter(adapter);
    }

    /****************请求配件线程************/
    public void StartSearchThread(String searchtype,String UserName){
        try {
            URLEncoder.encode(UserName,"gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String cmd=searchtype+UserName;
        // The dialog is shown before the thread starts, so prodialog is set by the time the
        // handler dismisses it.
        showDialog();
        getInventoryThread myThread=new getInventoryThread(cmd);
        myThread.start();
    }


    /**
     * Splits the payload into records with stringSeparation and each record into fields with
     * minorstringSeparation, replacing the contents of partsList. datalist is cleared here so the
     * next List_updata does not append to old rows.
     */
    private void DataDeal(String dataString){
        StringDeal stringDeal=new StringDeal();
        String[] strings= stringDeal.stringSeparation(dataString);
        int stringLength=strings.length;
        partsList.clear();
        for(int i=0;i<stringLength;i++){
            String[] minorString = stringDeal.minorstringSeparation(strings[i]);
            // Each record needs at least seven fields, because PersonInventoryClass reads indices
            // 0 to 6.
            partsList.add(givePersonInventoryClass(minorString));
        }
        datalist.clear();
    }


    private PersonInventoryClass givePersonInventoryClass(String[] strings){
        return new PersonInventoryClass(strings);
    }


    /**
     * Appends one row per part. The title joins name and type with a space, and the count gets an
     * "x" prefix, so a count of "3" shows as "x3".
     */
    private void List_updata(){
        if(partsList!=null){

            for(int i=0;i<partsList.size();i++){
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("name", partsList.get(i).name+" "+partsList.get(i).type);
                item.put("count","x"+partsList.get(i).count);
                datalist.add(item);
            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        if(id==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /****************Handler消息处理***********************/
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, which is why the dialog and list updates happen here rather
            // than in the fetch thread.
            switch (msg.what){
                case FIND_FINISH:
                    prodialog.dismiss();
                    // msg.obj holds the reply with its two-character "p1" prefix removed.
                    DataDeal((String)msg.obj);
                    InitViewAndData();
                    break;
                case FIND_ERROR:
                    Toast.makeText(PersonInventoryActivity.this, "没有配件库存", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(PersonInventoryActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                default:break;
            }
        }
    };
    /**
     * Performs one GET to the base URL plus "command=" and the command, with a 10-second connect
     * timeout, and reads only the first line of the reply.
     */
    public class getInventoryThread extends Thread{

        String URLSTR;
        String line;
        String Command;
        String str;
        public getInventoryThread(String command) {
            Command=command;
            // Built in the constructor from the activity's urlstr, so urlstr must be set before
            // the thread is created.
            URLSTR=urlstr+"command="+Command;
            Log.d("personinventory", URLSTR);
        }
        @Override
        public void run() {
            super.run();
            try{
                new URL(URLSTR);
            }catch (MalformedURLException e){
                e.printStackTrace();
            }
            try {
                HttpURLConnection conn = (HttpURLConnection)new URL(URLSTR).openConnection();
                conn.setConnectTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                line = in.readLine();
                in.close();
                conn.disconnect();
                Message message=Message.obtain();
                // Success needs a non-null line longer than 10 characters that starts with "p1". A
                // shorter reply, an empty reply or one with any other prefix is reported as no
                // inventory.
                if(line!=null&&line.length()>10&&line.substring(0,2).equals("p1")){
                    message.what=FIND_FINISH;
                    message.obj=line.substring(2);
                }else{
                    message.what=FIND_ERROR;
                }
                Log.d("personinventory",String.valueOf(line));
                handler.sendMessage(message);
            } catch (Exception e) {
                Message message=Message.obtain();
                message.what=CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            }
        }

    }
    /**
     * Creates a new spinner dialog on each call and keeps it in prodialog for the handler to
     * dismiss.
     */
    private void showDialog() {
        prodialog=new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage("正在加载...    ");
        prodialog.show();
    }

    protected void setStatusBar()
    {
        StatusBarTint statusBarTint=new StatusBarTint();
        statusBarTint.setTransparent(PersonInventoryActivity.this);
    }



}
