/*
 * Lists devices flagged for a blocked air filter, fetched from a server over HTTP. onCreate reads
 * the user from the intent and builds a command from its pass string, user name and GB2312-encoded
 * company. A worker thread sends the command as a query parameter, reads one response line and
 * posts the outcome to the handler on the main thread. The handler parses a result into
 * PowerAbnormal objects and then into row maps bound to the list, and tapping a row opens that
 * row's detail screen. powerAbnormals and dataList are rebuilt together on each result and must
 * keep the same order, because a row position indexes straight into powerAbnormals.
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

public class AirFilterBlockActivity extends AppCompatActivity {

    /**
     * Base request address. The host comes from the mobo.host system property with a fallback, and
     * the thread appends command=... after the trailing &.
     */
    private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9002/?id=99999&";

    private ProgressBar progressBar;
    private CURRENTUSER currentuser;
    private List<PowerAbnormal> powerAbnormals = new ArrayList<>();
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private ListView listview;
    private SimpleAdapter adapter;

    /**
     * Message codes sent from the worker thread to the handler: result found, no match, and
     * request failure.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_filter_block);
        setStatusBar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.air_filter_blocked);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar_AirFilterBlock);
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");

        StartSearchThread(currentuser.getPassStrings(), currentuser.getUserName(), currentuser.getCompany());
    }

    /**
     * Builds the command as "Waj" + pass string + "@" + user name + "@" + encoded company, then
     * shows the progress bar before starting the request thread. For example, pass "p1", user "u1"
     * and company "c1" give "Wajp1@u1@c1".
     */
    public void StartSearchThread(String passstring, String username, String company) {
        String Company = null;
        try {
            Company = URLEncoder.encode(company, "gb2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String command = "Waj" + passstring + "@" + username + "@" + Company;
        progressBar.setVisibility(View.VISIBLE);
        new searchThread(command).start();
    }

    /**
     * The handler is created while the activity is built on the main thread, so handleMessage runs
     * there and can touch views. Each handled case hides the progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    progressBar.setVisibility(View.GONE);
                    DataDeal((String) msg.obj);
                    break;
                case FIND_ERROR:
                    Toast.makeText(AirFilterBlockActivity.this, R.string.no_matching_equipment, Toast.LENGTH_LONG)
                            .show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case CONN_ERROR:
                    Toast.makeText(AirFilterBlockActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public class searchThread extends Thread {
        String line;
        String str;
        String Command;
        String URLSTR;

        public searchThread(String command) {
            Command = command;
            // The command is appended as is; only the company part was URL-encoded earlier.
            URLSTR = urlstr + "command=" + command;

        }

        public void run() {
            super.run();
            URL irl = null;
            try {
                irl = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(URLSTR);
                conn = (HttpURLConnection) url.openConnection();
                // Connection attempts give up after 10000 ms.
                conn.setConnectTimeout(10000);
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line of the response is read. If the stream is empty, readLine
                // returns null, the substring call below throws, and the catch reports it as a
                // connection error.
                line = reader.readLine();
                Message msg = Message.obtain();
                // "W1" marks a result list, "W0" marks no match
                if (line.substring(0, 2).equals("W1")) {
                    msg.what = FIND_FINISH;
                } else if (line.substring(0, 2).equals("W0")) {
                    msg.what = FIND_ERROR;
                }
                // The two-character status prefix is dropped and the rest is the payload. An
                // unrecognised prefix leaves what at 0, which matches no case in the handler.
                msg.obj = line.substring(2);
                Log.d("airfilterAlert", line);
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
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Splits the payload into records with stringSeparation and each record into fields with
     * minorstringSeparation, then turns each field array into a PowerAbnormal. Both lists are
     * cleared first, so a repeated result replaces the old rows instead of appending to them.
     */
    private void DataDeal(String string) {
        StringDeal stringDeal = new StringDeal();
        String[] datas = stringDeal.stringSeparation(string);
        int datalenth = datas.length;
        powerAbnormals.clear();
        for (int i = 0; i < datalenth; i++) {
            String[] datas1 = stringDeal.minorstringSeparation(datas[i]);
            PowerAbnormal p = givePowerClass(datas1);
            powerAbnormals.add(p);
        }
        dataList.clear();
        InitViewAndData();
    }

    private PowerAbnormal givePowerClass(String[] strings) {
        PowerAbnormal powerAbnormal = new PowerAbnormal();
        powerAbnormal.init(strings);
        return powerAbnormal;
    }

    /**
     * Builds one row per PowerAbnormal, in list order. Each row shows the company as title, the
     * type as subtitle, the deviation label followed by the declination as the third line, and a
     * fixed indicator icon.
     */
    private void List_updata() {
        if (powerAbnormals != null) {
            for (int i = 0; i < powerAbnormals.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", powerAbnormals.get(i).company);
                map.put("type", powerAbnormals.get(i).type);
                String filterBlockDegree = getString(R.string.deviation_low) + " " + powerAbnormals.get(i).declination;
                map.put("rate", filterBlockDegree);
                map.put("indicator", R.drawable.indicator);
                dataList.add(map);
            }
        }
    }

    /**
     * Fills dataList and binds it through a new SimpleAdapter. The four keys line up position by
     * position with the text and image views in threerow_list.
     */
    private void InitViewAndData() {
        List_updata();
        listview = (ListView) findViewById(R.id.listview_AirFilterBlock);
        adapter = new SimpleAdapter(AirFilterBlockActivity.this, dataList, R.layout.threerow_list,

                new String[]{"name", "type", "rate", "indicator"},
                new int[]{R.id.title_threerow_list, R.id.subtitle_threerow_list, R.id.thridrow_threerow_list, R.id.indicator_threerow_list});

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The tapped position picks the same index in powerAbnormals, which works because
                // both lists are filled in one pass in the same order. The chosen object goes out
                // under POWERABNORMAL, together with the user.
                Intent intent = new Intent(AirFilterBlockActivity.this, PowerAbnormalDetailActivity.class);
                intent.putExtra("POWERABNORMAL", (Serializable) powerAbnormals.get(position));
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
            }
        });
    }

    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);
    }

    /**
     * The settings item is consumed without doing anything, and home closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
