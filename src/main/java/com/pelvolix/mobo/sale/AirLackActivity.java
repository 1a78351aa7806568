/*
 * Fetches the current user's gas-shortage list from a plain HTTP endpoint and shows it as a
 * tappable list. onCreate reads the CURRENTUSER extra and calls StartSearchThread, which builds
 * the command, shows a spinner and starts a worker thread. That thread reads one response line and
 * posts an outcome code to handler, which runs on the thread that created the activity. On success
 * DataDeal parses the payload into airlackList, and List_updata mirrors it into dataList rows for
 * the adapter, so both lists keep the same order. A tap passes the matching record and the user on
 * to AirLackDetailActivity.
 */
package com.pelvolix.mobo.sale;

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

public class AirLackActivity extends AppCompatActivity
{
    private ListView listview;
    private SimpleAdapter adapter;
    /**
     * Row maps bound by the SimpleAdapter; row i describes airlackList entry i, which the click
     * listener relies on.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Parsed records from the latest successful response, cleared and refilled on each
     * FIND_FINISH.
     */
    private List<AirLackClass> airlackList=new ArrayList<AirLackClass>();
    private ProgressDialog prodialog;
    /**
     * Outcome codes carried in Message.what from the worker thread to handler.
     */
    private final int FIND_FINISH=1;
    private final int FIND_ERROR=2;
    private final int CONN_ERROR=3;
    /**
     * Base URL ends in '&' so the worker can append the command parameter directly; the host comes
     * from the mobo.host system property when it is set.
     */
    private String urlstr="http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9002/?id=99999&";
    private CURRENTUSER currentuser;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_lack);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setTitle(R.string.lack_of_gas);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent lastintent=getIntent();
        // The caller must supply this extra, because the next line dereferences it without a null
        // check.
        currentuser=(CURRENTUSER)lastintent.getSerializableExtra("CURRENTUSER");
        StartSearchThread(currentuser.getPassStrings(),currentuser.getUserName(),currentuser.getCompany());
    }

    /**
     * Builds rows from airlackList and binds a fresh adapter each time; dataList must be cleared
     * before this or rows from earlier loads would repeat.
     */
    private void InitViewAndData()
    {
        List_updata();
        listview = (ListView) findViewById(R.id.listview_airlack);
        adapter = new SimpleAdapter(this, dataList, R.layout.threerow_list,
                                    new String[]{"name", "type","rate","indicator"},
                                    new int[]{R.id.title_threerow_list, R.id.subtitle_threerow_list,
                                              R.id.thridrow_threerow_list,R.id.indicator_threerow_list});
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new setonitemclicklistener());
    }

    /**
     * StringDeal splits the payload into records and each record into fields; each field array
     * becomes one AirLackClass, kept in response order. This runs on the UI thread because handler
     * calls it.
     */
    private void DataDeal(String str)
    {
        StringDeal strdeal=new StringDeal();
        String[] strarray=strdeal.stringSeparation(str);

        int num=strarray.length;
        airlackList.clear();
        for(int i=0;i<num;i++)
        {
            String[] strarray_2=strdeal.minorstringSeparation(strarray[i]);
            airlackList.add(giveAirLackClass(strarray_2));
        }

        dataList.clear();
        InitViewAndData();
    }

    private AirLackClass giveAirLackClass(String[] strarray)
    {
        return new AirLackClass(strarray);
    }

    private void List_updata()
    {
        if(airlackList!=null)
        {
            for(int i=0;i<airlackList.size();i++)
            {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name",airlackList.get(i).company);
                map.put("type",airlackList.get(i).type);
                // rate is already scaled to percent by AirLackClass, so a rate of "12.3" shows as
                // the label text followed by 12.3%.
                map.put("rate", getString(R.string.gas_deficiency_rate)+airlackList.get(i).rate+"%");
                map.put("indicator", R.drawable.indicator);
                dataList.add(map);
            }
        }
    }

    public void StartSearchThread(String passString,String username,String company)
    {
        String companystr = null;
        try
        {
            // The company name is URL-encoded as GB2312 bytes before it goes into the query; if
            // the charset is unsupported, companystr stays null and the text "null" is sent.
            companystr= URLEncoder.encode(company,"gb2312");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        String command="Waf"+passString+"@"+username+"@"+companystr;
        // The dialog must exist before the thread starts, because every handler branch dismisses
        // it.
        showDialog();
        Thread mythread=new getAirLackDetailThread(command);
        mythread.start();
    }

    class setonitemclicklistener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
        {
            Intent intent=new Intent(AirLackActivity.this,AirLackDetailActivity.class);
            // position indexes airlackList directly because List_updata added rows in that same
            // order.
            AirLackClass temp_AirLackclass= airlackList.get(position);
            intent.putExtra("airlackclass", (Serializable)temp_AirLackclass);
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
        }
    }

    public class getAirLackDetailThread extends Thread
    {
        String URLSTR;
        String Command;
        String str;
        String line;

        public getAirLackDetailThread(String command)
        {
            Command=command;
            // The command is appended as-is; only its company part was encoded in
            // StartSearchThread.
            URLSTR=urlstr+"command="+command;
        }

        public void run()
        {
            super.run();
            URL url = null;
            try
            {
                url = new URL(URLSTR);
            } catch (MalformedURLException e1)
            {
                e1.printStackTrace();
            }
            HttpURLConnection conn = null;
            BufferedReader in = null;
            try
            {
                conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(10000);
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first response line is read, so the whole result must arrive on that
                // line.
                line = in.readLine();
                // A line starting with W1 counts as success, exactly W0 means no data, and
                // anything else is reported as a connection error. A null or one-character line
                // throws in substring and lands in the catch as CONN_ERROR.
                Message msg = Message.obtain();

                // "W1" precedes the result data, "W0" means nothing was found
                if (line.substring(0, 2).equals("W1"))
                {
                    msg.what = FIND_FINISH;
                } else if (line.equals("W0")) {
                    msg.what = FIND_ERROR;
                } else {
                    msg.what = CONN_ERROR;
                }
                // Strips the two-character prefix, e.g. "W1abc" gives "abc"; only the FIND_FINISH
                // branch reads obj.
                msg.obj = line.substring(2);
                Log.d("airlackAlert", line);
                handler.sendMessage(msg);
            } catch (Exception e)
            {
                // Any failure here, including a null url left by a malformed address, reaches
                // handler as CONN_ERROR so the spinner still gets dismissed.
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally
            {
                // Closing the reader and disconnecting run on both the success and failure paths.
                if (in != null)
                {
                    try
                    {
                        in.close();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch views and the dialog.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {

                case FIND_FINISH:

                    // Dismissed before parsing, so the spinner is already gone if DataDeal throws.
                    prodialog.dismiss();
                    DataDeal((String) msg.obj);
                    break;

                case FIND_ERROR:
                    Toast.makeText(AirLackActivity.this, R.string.no_recent_maintenance, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;

                case CONN_ERROR:
                    Toast.makeText(AirLackActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            return true;
        }

        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDialog()
    {
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }

    protected void setStatusBar()
    {
        StatusBarTint statusbartint =new StatusBarTint();
        // StatusBarTint makes the status bar transparent; this runs before the action bar is
        // configured.
        statusbartint.setTransparent(this);
    }
}
