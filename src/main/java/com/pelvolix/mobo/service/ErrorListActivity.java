/*
 * Loads the current user's fault list from the server and shows it as a list that opens a detail
 * screen when tapped. The user name is URL-encoded in GB2312 and prefixed with "t". A spinner
 * dialog is shown, and getServerlistDetailThread reads one reply line. The main-thread handler
 * passes a "t1" reply to DataDeal, which splits it with StringDeal into ErrorListClass records
 * held in errorList. List_updata turns those records into the row maps in datalist, which backs
 * the SimpleAdapter. Rows and records share indices, so a tapped position selects the matching
 * record.
 */
package com.pelvolix.mobo.service;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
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
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorListActivity extends AppCompatActivity {

    public ListView listview;
    /**
     * The adapter keeps this same list instance, so it is cleared and refilled in place rather
     * than replaced, followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
    private ProgressDialog prodialog;
    /**
     * Formats with no decimal places, so a code parsed as 12.0 is shown as "12".
     */
    private static DecimalFormat df0 = new DecimalFormat("###");
    private SimpleAdapter adapter;
    private CURRENTUSER currentuser;

    /**
     * Kept in the same order as the rows in datalist, so the click listener can index it by list
     * position.
     */
    private List<ErrorListClass> errorList = new ArrayList<ErrorListClass>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent main_me = getIntent();
        currentuser = (CURRENTUSER) main_me.getSerializableExtra("CURRENTUSER");
        setContentView(R.layout.activity_error_list);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle(R.string.failure_list);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        InitViewAndData();
        StartSearchThread(currentuser.getUserName());
    }
    private void InitViewAndData() {
        // errorList is still empty here, so this adds no rows until the first reply arrives.
        List_updata();
        listview  = (ListView)findViewById (R.id.listview_errorlist);
        adapter = new SimpleAdapter (this, datalist, //数据源
                R.layout.list_type1,//xml布局文件

                //所动态创建项目的子项目的结构 一一对应
                new String[] {"name", "title2", "type", "date", "indicator"},   //map中的键名

                new int[] {R.id.title_list_type1, R.id.title2_list_type1, R.id.subtitle_list_type1, R.id.subtitle2_list_type1, R.id.indicator_list_type1});  //动态项目布局文件中的控件ID
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new setonitemclicklistener());
    }

    //开启搜索线程，输入用户名，输出故障列表
    public void StartSearchThread(String originalDUCmessage) {

        String DUCmessage = null;
        try {
            // An ASCII name such as "u1" is unchanged by encoding, giving the command "tu1".
            DUCmessage = URLEncoder.encode(originalDUCmessage,"gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String command = "t" + DUCmessage;
        // A new dialog is created for every search, including refreshes, and each handler branch
        // dismisses it.
        showDialog();
        getServerlistDetailThread getserverlistdetailthread = new getServerlistDetailThread(command);
        getserverlistdetailthread.start();
    }

    //开启故障列表搜索线程
    public class getServerlistDetailThread extends Thread{
        String str;
        String Command;
        String URLSTR;
        String line;

        public getServerlistDetailThread(String command) {
            this.Command = command;
            URLSTR = currentuser.getUrlString() + "command=" + command;
        }
        @Override
        public void run() {
            super.run();

            URL url = null;
            try { url = new URL(URLSTR);} catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection urlconn = null;
            BufferedReader br = null;
            try {
                URL url2 = new URL(URLSTR);
                urlconn = (HttpURLConnection)url2.openConnection();
                //设置超时间为10秒
                urlconn.setConnectTimeout(10 * 1000);
                br = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
                //读取返回的一行
                line = br.readLine();

                Message msg =Message.obtain();
                // Success needs a "t1" prefix; "t0" and any other reply count as failure, so the
                // dialog is always dismissed. A null or one-character reply throws and becomes
                // CONN_ERROR.
                if (line.substring(0,2).equals("t1")) {
                    msg.what = FIND_FINISH;
                }else {
                    msg.what = FIND_ERROR;
                }

                //提取前两位之后的字符
                msg.obj=line.substring(2);
                Log.d("maintainAlert",line);
                handler.sendMessage(msg);
            }catch(Exception e){
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }finally{
                if (br != null) {
                    try { br.close(); } catch (IOException e) { e.printStackTrace(); }
                }
                if (urlconn != null) {
                    urlconn.disconnect();
                }
            }
        }
    }

    private final int FIND_FINISH =1;
    private final int FIND_ERROR=2;
    private final int CONN_ERROR=3;

    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The thread only ever sends codes 1, 2 or 3, so no default case is reached.
            switch (msg.what) {
                case FIND_FINISH:
                    prodialog.dismiss();
                    DataDeal((String)msg.obj);
                    break;
                case FIND_ERROR:
                    Toast.makeText(ErrorListActivity.this,R.string.no_recent_fault,Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(ErrorListActivity.this,R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
            }
        }

    };

    private void DataDeal(String receive_message) {

        StringDeal sd = new StringDeal();
        // Each record string is split again into fields; every field array needs at least 18
        // entries for the ErrorListClass constructor.
        String[] stringlist = sd.stringSeparation(receive_message);
        int stringlistlength = stringlist.length;
        errorList.clear();
        for (int i = 0; i < stringlistlength; i++){
            String[] Initarray = sd.minorstringSeparation(stringlist[i]);//分析字符串，分离每个字段
            errorList.add(giveErrorClass(Initarray));//把每个字段变成类
        }
        // List_updata only appends, so the old rows are cleared first to avoid duplicates.
        datalist.clear();
        List_updata();
        adapter.notifyDataSetChanged();
    }

    //输入字符串的数组，给故障类赋初值
    private ErrorListClass giveErrorClass(String[] array) {
        ErrorListClass tempLogData = new ErrorListClass(array);
        return tempLogData;
    }

    private void List_updata() {
        if (null != errorList) {
            for(int i=0; i<errorList.size(); i++){
                Map<String, Object> map = new HashMap<String, Object>();
                // In "cn" mode the text comes from Data_Source.GetError with the transducer type
                // and code; otherwise it is the code as a number. Codes of 1000 and above get the
                // first_level prefix and have 1000 subtracted, so "1005" shows first_level + "5"
                // and "12" shows "12". A non-numeric code throws NumberFormatException.
                map.put("name", currentuser.getLanguage().equals("cn")? (Double.parseDouble(errorList.get(i).errorCode)<1000.0) ? Data_Source.GetError(Double.parseDouble(errorList.get(i).tranducerType),Double.parseDouble(errorList.get(i).errorCode)) : getString(R.string.first_level)+ Data_Source.GetError(Double.parseDouble(errorList.get(i).tranducerType),Double.parseDouble(errorList.get(i).errorCode)-1000)
                        : (Double.parseDouble(errorList.get(i).errorCode)<1000.0) ? df0.format(Double.parseDouble(errorList.get(i).errorCode)) : getString(R.string.first_level) + df0.format(Double.parseDouble(errorList.get(i).errorCode)-1000));//log标题1，就是第一行对应文字
                map.put("title2", errorList.get(i).company);
                map.put("type", errorList.get(i).type);
                map.put("date", errorList.get(i).time);
                map.put("indicator", R.drawable.indicator);
                datalist.add(map);
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.error_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Refresh runs the same query again, and DataDeal replaces the whole list.
            StartSearchThread(currentuser.getUserName());
            return true;
        }else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    class setonitemclicklistener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ErrorListActivity.this, ErrorListDetailActivity.class);
            // ErrorListClass is Serializable, so the record can be passed as an extra.
            intent.putExtra("errorlistinfo", errorList.get(position));
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
            Log.d("click",""+position);
        }
    }

    private void showDialog() {
        prodialog = new ProgressDialog(ErrorListActivity.this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }

    //设置透明状态栏
    protected void setStatusBar() {
        StatusBarTint statusbartint = new StatusBarTint();
        statusbartint.setTransparent(this);
    }
}
