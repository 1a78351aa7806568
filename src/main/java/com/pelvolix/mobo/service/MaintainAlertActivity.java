/*
 * Fetches the current user's maintenance reminders from a server and lists them; tapping a row
 * opens its detail screen. onCreate builds the list with no rows, shows a progress dialog and
 * starts a background thread that requests the user's URL with a command built from the user name.
 * The thread posts its outcome to a handler on the main thread, which closes the dialog and either
 * fills the list or shows a toast. Parsed reminders are held twice, as MaintainAlertClass objects
 * in maintainList and as adapter maps in name, kept in the same order.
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

public class MaintainAlertActivity extends AppCompatActivity {
    public ListView listview;
    private SimpleAdapter adapter;
    /**
     * Backing list of the adapter. Each map holds the keys "name", "type" and "indicator", bound
     * to the three views of subtitle_list.
     */
    private List<Map<String,Object>> name=new ArrayList<>();
    private CURRENTUSER currentuser;
    /**
     * Parallel to name: entry i here is the reminder shown in row i.
     */
    private List<MaintainAlertClass> maintainList=new ArrayList<>();
    private ProgressDialog prodialog;
    /**
     * Codes carried in Message.what from the worker thread to the handler.
     */
    private final int FIND_FINISH=1;
    private final int FIND_ERROR=2;
    private final int CONN_ERROR=3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_alert);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setTitle(R.string.maintenance_reminder);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        // The adapter must exist before the search starts, since the handler's success path calls
        // notifyDataSetChanged on it.
        InitViewAndData();
        //寻找维修提醒
        StartSearchThread(currentuser.getUserName());
    }

    //初始化界面与数据
    private void InitViewAndData()
    {
        //没有维护信息
        List_updata();
        listview=(ListView)findViewById(R.id.listview_maintainalert);//获取listview在XML中的ID
        // The adapter keeps a reference to name, so later changes to that list appear once
        // notifyDataSetChanged is called.
        adapter=new SimpleAdapter(this,name, R.layout.subtitle_list,
                new String[]{"name","type","indicator"},
                new int[]{R.id.title_subtitle_list,R.id.subtitle_subtitle_list,R.id.indicator_subtitle_list});
        listview.setAdapter(this.adapter);
        listview.setOnItemClickListener(new setonitemclicklistener());
    }

    //联机寻找接头
    public class getServerlistDetailThread extends Thread{
        String URLSTR;
        String Command;
        String result;
        String line;
        public getServerlistDetailThread(String Command){
            this.Command=Command;
            // The request URL is the user's URL string followed by "command=" and the command; for
            // example, the command "sab" is appended as "command=sab".
            this.URLSTR=currentuser.getUrlString()+"command="+this.Command;
        }
        @Override
        public void run() {
            super.run();
            URL url=null;
            try {
                url=new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            try{
                url = new URL(URLSTR);
                conn = (HttpURLConnection) url.openConnection();
                // Waits at most 10000 ms to connect; failures end up in the CONN_ERROR branch.
                conn.setConnectTimeout(10000);
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line of the reply is used.
                line=bufferedReader.readLine();
                bufferedReader.close();
                Message message=Message.obtain();
                // A reply starting with "s1" means reminders were found, and a reply that is
                // exactly "s0" means none were found.
                if(line.substring(0,2).equals("s1"))
                {
                    message.what=FIND_FINISH;
                }
                else if(line.equals("s0"))
                {
                    message.what=FIND_ERROR;
                }
                // The payload is the reply minus its two-character status, so "s1xyz" passes on
                // "xyz".
                message.obj=line.substring(2);
                Log.d("maintainAlert",line);
                // The result goes through the handler so that all view and dialog work happens on
                // the main thread.
                handler.sendMessage(message);
            }catch (Exception e)
            {
                // Any exception during connecting, reading or slicing the reply is reported as a
                // connection error.
                Message message =Message.obtain();
                message.what=CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            }finally {
                // Releases the connection whether the request succeeded or failed.
                if(conn!=null)
                {
                    conn.disconnect();
                }
            }
        }
    }

    //进行寻找接头
    public void StartSearchThread(String name){
        // The command is "s" followed by the name URL-encoded in gb2312; for example, the name
        // "ab" encodes unchanged and gives "sab". If the charset were unsupported, string would
        // stay null and the concatenation would give "snull".
        String str="s";
        String string=null;
        try {
            string=URLEncoder.encode(name,"gb2312");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        str=str+string;
        // The dialog is created before the thread starts, so prodialog exists when the handler
        // dismisses it.
        showDialog();//开始进度条
        new getServerlistDetailThread(str).start();
    }
    //联机后的handle
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Each of the three handled codes dismisses the dialog.
                case FIND_FINISH:
                    prodialog.dismiss();//因为完成所以关闭进度条
                    //进行列表的显示
                    DataDeal((String)msg.obj);
                    break;
                case FIND_ERROR:
                    Toast.makeText(MaintainAlertActivity.this, R.string.no_recent_maintenance,Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(MaintainAlertActivity.this,R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
            }
        }
    };

    //数据预处理
    private void DataDeal(String string)
    {
        // The payload is split into records by stringSeparation, and each record is split into
        // fields by minorstringSeparation.
        StringDeal stringDeal=new StringDeal();
        String[] str = stringDeal.stringSeparation(string);
        int num=str.length;
        // Cleared first so that a repeated search replaces the previous reminders instead of
        // adding to them.
        maintainList.clear();
        for(int i=0;i<num;i++)
        {
            String []strings=stringDeal.minorstringSeparation(str[i]);
            maintainList.add(giveMaintainClass(strings));
        }
        // List_updata only appends, so name must be emptied before it rebuilds the rows from
        // maintainList.
        name.clear();
        List_updata();
        adapter.notifyDataSetChanged();
    }

    //数据处理
    private MaintainAlertClass giveMaintainClass(String[] data)
    {
        // Each field array must hold at least nine entries, which the MaintainAlertClass
        // constructor reads by index.
        return new MaintainAlertClass(data);
    }

    //更新数据
    private void List_updata(){
        // Appends one row per reminder: company as the title, type as the subtitle, and a fixed
        // indicator drawable. With maintainList empty, as it is during start-up, no rows are
        // added.
        if(maintainList!=null)
        {
            for(int i=0;i<maintainList.size();i++)
            {
                Map<String,Object> map=new HashMap<>();
                map.put("name",maintainList.get(i).company);
                map.put("type",maintainList.get(i).type);
                map.put("indicator",R.drawable.indicator);
                name.add(map);
            }
        }
    }

    class setonitemclicklistener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(MaintainAlertActivity.this,MaintainAlertDetailActivity.class);
            // The row position indexes maintainList directly, which is valid because name was
            // built from it in the same order. The reminder travels as a Serializable under
            // "maintaininfo", the key the detail screen reads.
            intent.putExtra("maintaininfo",maintainList.get(position));
            startActivity(intent);
            Log.d("click",position+"");
        }
    }


    //右上键
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        else if(id==android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDialog(){
        // Builds a new spinner dialog on every search.
        prodialog=new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }
    protected void setStatusBar(){
        StatusBarTint tint=new StatusBarTint();
        tint.setTransparent(this);
    }
}
