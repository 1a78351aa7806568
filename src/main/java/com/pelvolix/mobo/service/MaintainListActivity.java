/*
 * Lists the maintenance records stored for one compressor and opens the chosen one in
 * MaintainStatusActivity. onCreate reads "CURRENTUSER" and "compressor" from the intent, titles
 * the bar with the compressor code and immediately starts getInfoThread. The thread fetches one
 * reply line over HTTP and posts it to handler, which dismisses the progress dialog. On success,
 * handler has DataDeal rebuild maintains and the parallel row list maintainlist behind the
 * SimpleAdapter. A row tap hands the matching Maintain to the next screen through the static
 * Data_Source.maintain.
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
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mclass.Maintain;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintainListActivity extends AppCompatActivity {

    //SimpleAdapter调用列表所需
    private ListView listView;

    /**
     * Row maps for the SimpleAdapter, one per entry of maintains and in the same order. The keys
     * "name", "type" and "indicator" are bound to the three views of subtitle_list.
     */
    private List<Map<String,Object>> maintainlist=new ArrayList<Map<String, Object>>();

    private SimpleAdapter adapter;

    /**
     * Parsed records. The tapped row's position is used as the index here, so this list and
     * maintainlist must always be rebuilt together.
     */
    private List<Maintain> maintains=new ArrayList<>();

    private Compressor compressor;

    private final int FIND_FINISH=1;

    private final int FIND_ERROR=2;

    private final int CONN_ERROR=3;

    private ProgressDialog prodialog;

    private CURRENTUSER currentuser;

    private String urlstr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_list);

        currentuser= (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        compressor= (Compressor) getIntent().getSerializableExtra("compressor");

        setStatusBar();

        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setTitle(compressor.code);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        urlstr=currentuser.getUrlString();

        initView();
        // initView runs first so that adapter and listView exist before any reply reaches
        // DataDeal.
        startSearchThread(compressor.code);
        Log.d("code",compressor.code);
    }

    private void initView()
    {
        listView= (ListView) findViewById(R.id.listview_maintainlist);
        adapter=new SimpleAdapter(this,maintainlist,R.layout.subtitle_list,new String[]{"name","type","indicator"},
                new int[]{R.id.title_subtitle_list,R.id.subtitle_subtitle_list,R.id.indicator_subtitle_list});
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record is handed over through the static Data_Source.maintain, and the
                // intent carries only the user.
                Data_Source.maintain=maintains.get(position);
                Intent intent=new Intent(MaintainListActivity.this,MaintainStatusActivity.class);
                intent.putExtra("CURRENTUSER",currentuser);
                startActivity(intent);
                Log.d("list",position+"");
            }
        });

    }

    public void startSearchThread(String company)
    {
        // The command is "J", the value of getFatherRight(), "@" and the compressor code.
        String Command="J"+currentuser.getFatherRight()+"@"+company;
        showDialog();
        new getInfoThread(Command).start();
    }

    public class getInfoThread extends Thread {

        String line;

        String URLSTR;
        String Command;
        String str;

        public getInfoThread(String command) {
            Command=command;
            // The command is appended to urlstr after "command=".
            URLSTR=urlstr+"command="+Command;
        }

        @Override
        public void run() {
            super.run();

            try {
                URL url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection conn=null;
            BufferedReader br=null;
            try {
                URL url = new URL(URLSTR);
                conn= (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                br=
                        new BufferedReader(new InputStreamReader
                                (conn.getInputStream()));
                // Only the first reply line is read. A null line, or a line shorter than two
                // characters, throws and is reported as CONN_ERROR.
                line=br.readLine();
                Message msg=Message.obtain();
                // A "J1" prefix means records follow after the first two characters. A reply of
                // exactly "J0" means none were found.
                if(line.substring(0,2).equals("J1"))
                {
                    msg.what=FIND_FINISH;
                }else if(line.equals("J0"))
                    msg.what=FIND_ERROR;

                msg.obj=line.substring(2);
                Log.d("company",line);

                handler.sendMessage(msg);

            } catch (Exception e) {
                Message msg=Message.obtain();
                msg.what=CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // The reader is closed before disconnecting. A failure to close is only logged, so
                // the message already posted stands.
                if(br!=null) try { br.close(); } catch (Exception e) { e.printStackTrace(); }
                if(conn!=null) conn.disconnect();
            }

        }
    }

    /**
     * Built on the main thread with the no-argument constructor, so messages from the worker
     * thread are handled there and may touch the dialog, toasts and adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    prodialog.dismiss();
                    DataDeal((String) msg.obj);
                    break;

                case FIND_ERROR:
                    Toast.makeText(MaintainListActivity.this, R.string.no_matching_equipment, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;

                case CONN_ERROR:
                    Toast.makeText(MaintainListActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;

            }

        }
    };

    private void DataDeal(String info)
    {
        StringDeal stringDeal=new StringDeal();
        String infor[]=stringDeal.stringSeparation(info);
        String[] infor2;
        int length=infor.length;

        // maintains is cleared before parsing, so each reply replaces the list rather than adding
        // to it.
        maintains.clear();
        for(int i=0;i<length;i++)
        {
            infor2=stringDeal.minorstringSeparation(infor[i]);
            Log.d("maint",infor2[0]);
            // Records whose first field is empty are skipped and get no row.
            if(!infor2[0].equals(""))
                maintains.add(giveMaintainClass(infor2));
        }

        // Rows are cleared and rebuilt from maintains before the adapter is notified, which keeps
        // row i matched to maintains.get(i).
        maintainlist.clear();
        List_updata();
        adapter.notifyDataSetChanged();

    }

    private Maintain giveMaintainClass(String[] infor)
    {
        Maintain m=new Maintain();
        // initComplete fills the record from its fields, unlike the initBaseInfo path used in
        // MaintainCodeActivity.
        m.initComplete(infor);
        return m;
    }

    private void List_updata()
    {
        String[] cn_title={"首次500小时维护","每2000小时巡检","每4000小时维护","每8000小时维护","每20000小时维护","每40000小时维护"};
        String[] en_title={"500 hour first maintenance","Inspection every 2000 hours","Maintenance every 4000 hours","Maintenance every 8000 hours",
                "Maintenance every 20000 hours","Maintenance every 40000 hours"};

        if(maintains!=null)
        {
            int length=maintains.size();
            for(int i=0;i<length;i++)
            {
                // formType indexes the title arrays: "3" gives "Maintenance every 8000 hours",
                // followed by the record's date in parentheses. A value outside 0–5 throws.
                int j=Integer.parseInt(maintains.get(i).formType);

                Map<String, Object> listitem = new HashMap<String, Object>();

                if(currentuser.getLanguage().equals("cn"))
                    listitem.put("name",(cn_title[j]+"(" + maintains.get(i).date + ")"));
                else
                    listitem.put("name",(en_title[j]+"(" + maintains.get(i).date + ")"));

                listitem.put("type",maintains.get(i).deviceType);
                // Every row shows the same indicator drawable.
                listitem.put("indicator",R.drawable.indicator);

                maintainlist.add(listitem);
            }
        }

    }

    private void showDialog() {

        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings is consumed with no action, and the home arrow finishes the activity.
        if (id == R.id.action_settings) {
            return true;
        }
        if(id==android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setStatusBar()
    {
        StatusBarTint tint=new StatusBarTint();

        tint.setTransparent(this);
    }
}
