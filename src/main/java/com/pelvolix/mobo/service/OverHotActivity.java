/*
 * Fetches the current user's high-temperature alerts from a fixed HTTP endpoint and lists them,
 * and each row opens OverHotDetailActivity. onCreate reads the CURRENTUSER extra and calls
 * StartSearchThread, which builds the command, shows a spinner and starts a worker thread. That
 * thread reads one reply line and posts it to the handler on the main thread, which either shows a
 * toast or passes the payload to DataDeal. DataDeal fills overHotList, and InitViewAndData builds
 * dataList rows from it in the same order for a new SimpleAdapter.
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

public class OverHotActivity extends AppCompatActivity {
    private SimpleAdapter adapter;
    private ListView listview;
    private ProgressDialog prodialog;

    /**
     * Base request URL: the host comes from the mobo.host system property or falls back to the
     * default, on port 9002; the thread appends command=<text>.
     */
    private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9002/" + "?id=99999&";
    /**
     * Adapter rows rebuilt from overHotList on each successful reply, kept index-aligned with it
     * for the click listener.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private List<OverHotClass> overHotList = new ArrayList<OverHotClass>();
    private CURRENTUSER currentuser;

    /**
     * Codes the worker thread puts in Message.what; any other value is ignored by the handler's
     * switch.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;

    /**
     * Built on the main thread with the activity, so handleMessage runs there and may update the
     * UI; each handled case dismisses the spinner.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    prodialog.dismiss();
                    String str = (String) msg.obj;
                    DataDeal(str);

                    break;
                case FIND_ERROR:
                    Toast.makeText(OverHotActivity.this, R.string.no_recent_overhot, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(OverHotActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_hot);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.high_temperature_warning);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent it = getIntent();
        currentuser = (CURRENTUSER) it.getSerializableExtra("CURRENTUSER");

        // The CURRENTUSER extra must be present, because it is dereferenced here without a null
        // check.
        StartSearchThread(currentuser.getPassStrings(), currentuser.getUserName(), currentuser.getCompany());

    }

    /**
     * 初始化过热列表
     */
    private void InitViewAndData() {
        List_updata();
        listview = (ListView) findViewById(R.id.listview_overhot);
        adapter = new SimpleAdapter(this, dataList, R.layout.threerow_list,
                new String[]{"name", "type", "rate", "indicator"}, new int[]{R.id.title_threerow_list, R.id.subtitle_threerow_list, R.id.thridrow_threerow_list, R.id.indicator_threerow_list});
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new setonitemclicklistener());
    }

    //开启查找过热列表线程
    public void StartSearchThread(String userpass, String username, String company) {
        String overCommand;
        String mcompanyname = null;
        try {
            // Only the company name is URL-encoded, as GB2312 bytes; the password string and user
            // name are inserted as they are.
            mcompanyname = URLEncoder.encode(company, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Command shape: Wag<passString>@<userName>@<encodedCompany>, differing from the
        // over-current request only in its prefix.
        overCommand = "Wag" + userpass + "@" + username + "@" + mcompanyname;

        // The spinner is created before the thread starts so the handler has one to dismiss.
        showDialog();
        getAirLackDetailThread getlisttread = new getAirLackDetailThread(overCommand);
        getlisttread.start();
    }

    public class getAirLackDetailThread extends Thread {
        String Command, URLSTR, line, str;

        public getAirLackDetailThread(String command) {
            Command = command;
            URLSTR = urlstr + "command=" + command;
        }

        @Override
        public void run() {
            super.run();
            String httpurlStr = URLSTR;
            URL httpurl;
            try {
                httpurl = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                URL url = new URL(httpurlStr);
                HttpURLConnection mConnection = (HttpURLConnection) url.openConnection();
                mConnection.setConnectTimeout(10000);  //设置连接超时时间为10秒
                // Only the first line is read, with a 10 second connect timeout, and the reader
                // and connection are closed before the reply is parsed.
                BufferedReader br = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                line = br.readLine();
                br.close();
                mConnection.disconnect();
                Message msg = Message.obtain();

                // A line starting with W1 is success and its remainder is the payload; exactly W0
                // means no records. A null or one-character line throws and is reported as
                // CONN_ERROR.
                if (line.substring(0, 2).equals("W1")) {
                    msg.what = FIND_FINISH;
                } else if (line.equals("W0")) {
                    msg.what = FIND_ERROR;
                }

                msg.obj = line.substring(2);
                Log.d("airlackAlert", line);
                handler.sendMessage(msg);

            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }

    }

    //处理得到的过热字符串，并填充到初始化数据的ListView中
    private void DataDeal(String DataStr) {
        StringDeal sd = new StringDeal();
        // StringDeal splits the payload into records and then each record into the field array
        // that OverHotClass expects.
        String DataArray[] = sd.stringSeparation(DataStr);
        int length = DataArray.length;
        overHotList.clear();
        //填入overHotList中
        for (int i = 0; i < length; i++) {
            String mysubStr[] = sd.minorstringSeparation(DataArray[i]);
            overHotList.add(giveOverHotClass(mysubStr));
        }

        // List_updata only appends, so clearing here keeps rows from repeating on a later reply.
        dataList.clear();
        InitViewAndData();
    }


    //	给OverHotClass各字段赋值
    private OverHotClass giveOverHotClass(String str[]) {

        OverHotClass myoc = new OverHotClass(str);
        return myoc;
    }

    class setonitemclicklistener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(OverHotActivity.this, OverHotDetailActivity.class);
            // position maps straight to overHotList because dataList was built from it in the same
            // order.
            intent.putExtra("overhotclass", overHotList.get(position));
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
        }

    }

    private void List_updata() {
        if (overHotList != null) {
            for (int i = 0; i < overHotList.size(); i++) {
                Map<String, Object> oneded = new HashMap<String, Object>();
                oneded.put("name", overHotList.get(i).company);
                oneded.put("type", overHotList.get(i).type);
                // The rate string already has one decimal, so a raw field of 0.056 shows as the
                // label followed by 5.6%.
                oneded.put("rate", getString(R.string.high_temperature_rate) + overHotList.get(i).rate + "%");
                oneded.put("indicator", R.drawable.indicator);
                dataList.add(oneded);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action on this screen.
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDialog() {
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }

    protected void setStatusBar() {
        StatusBarTint statusbartint = new StatusBarTint();
        statusbartint.setTransparent(this);
    }
}
