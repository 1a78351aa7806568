/*
 * Shows the details of one part, looked up by the "ID" extra. StartSearchThread sends a "v"
 * command to the user's URL on a background thread, and the handler brings the first reply line
 * back to the UI thread. DataDeal turns the reply into a MasterPartClass, whose first record gives
 * the part's parameters and whose infoList holds one column array per detail record. List_updata
 * flattens this into label/value rows, eight fixed rows followed by a group of three or four rows
 * per record, and ViewInit binds them. myAdapter and the click listener both rely on that layout
 * and on ROW.
 */
package com.pelvolix.mobo.sale;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.MasterPartClass;
import com.pelvolix.mclass.StatusBarTint;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasterPartInfoActivity extends AppCompatActivity {
    private ProgressDialog prodialog;
    private String finishedCode,machineType,command;
    private CURRENTUSER currentuser;
    private MasterPartClass part;
    private myAdapter simpleAdapter;
    private TextView typeText,weightText,flowText,hightText,widthText,lengthText,calibreText;
    private StringDeal stringDeal;
    private List<Map<String, String>> masterPartList=null;
    private ListView list;
    private List<MasterPartClass>partClassList =new ArrayList<>();
    private final int SEARCH_FINISH=1;
    private final int SEARCH_ERROR=2;
    private final int CONN_ERROR=3;
    /**
     * Rows per detail record in the list, 3 or 4. List_updata chooses it, and myAdapter reads it
     * later for striping.
     */
    private int ROW;
    /**
     * Created on the UI thread along with the activity, so SearchThread results are handled where
     * views may change; each handled outcome closes the progress dialog.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case SEARCH_FINISH:
                    DataDeal((String)msg.obj);
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(MasterPartInfoActivity.this,getString(R.string.network_connection_error),Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case SEARCH_ERROR:
                    Toast.makeText(MasterPartInfoActivity.this,getString(R.string.fail),Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_part_info);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setTitle(R.string.details);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // "ID" is the code sent to the server, "TYPE" is shown as-is in the type row, and the
        // CURRENTUSER extra supplies the base URL and user name.
        finishedCode=getIntent().getStringExtra("ID");
        machineType=getIntent().getStringExtra("TYPE");
        currentuser=(CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        StartSearchThread();
    }
    /**
     * Must run after List_updata, because the adapter wraps masterPartList, which is null until
     * that call builds it.
     */
    private void ViewInit(){
        list=(ListView)findViewById(R.id.listview_masterpartinfo);
        simpleAdapter=new myAdapter(this,masterPartList,R.layout.right_list,new String[]{"name","type"},new int[]{R.id.title_right_list,R.id.subtitle_right_list});
        list.setAdapter(simpleAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0–7 are the fixed parameter rows and 8 is the first detail heading, so
                // only detail rows are checked. A row opens the remark dialog when its label
                // equals the remark label, including the two leading spaces.
                if(position>8){
                    Map<String,String>map=new HashMap<>();
                    map=masterPartList.get(position);
                    if (map.get("name").equals("  "+getString(R.string.remark))){
                        messageDialog(map.get("type"));
                    }
                }

            }
        });
    }
    /**
     * The code is URL-encoded as GB2312 before it goes into the command, which becomes "v" +
     * encoded code + "@" + user name. For example, code "A 1" is sent as "A+1".
     */
    public void StartSearchThread(){
        String codeStr = null;
        try {
            codeStr = URLEncoder.encode(finishedCode,"gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        command ="v"+codeStr+"@"+currentuser.getUserName();
        Log.d("url",command);
        showDialog();
        SearchThread searchThread=new SearchThread(command);
        searchThread.start();
    }
    /**
     * The first record holds the part's parameters. Each later record i is split into a column
     * array and stored at infoList[i-1], and the constructor is given row-1, the count of those
     * records. A reply with 3 records gives infoList entries 0 and 1.
     */
    private void DataDeal(String sourceStr){
        stringDeal=new StringDeal();
        //多少行
        String[] temp=stringDeal.stringSeparation(sourceStr);
        int row=temp.length;
        String[] infostr=stringDeal.minorstringSeparation(temp[0]);
        //二维数组
        //属性
        part=new MasterPartClass(infostr,row-1);
        for (int i=1;i<row;i++)
        {
            String[] column=stringDeal.minorstringSeparation(temp[i]);
            part.infoList[i-1]=column;
        }
        List_updata();
        ViewInit();

    }
    /**
     * Rebuilds masterPartList from scratch with eight fixed rows at positions 0–7: a heading, the
     * "TYPE" extra, then weight, length, width, height, flow and outlet diameter from part. Each
     * label is prefixed by two spaces.
     */
    private void List_updata(){
        masterPartList=new ArrayList<>();
        Map<String,String> srcMap=new HashMap<>();
        srcMap.put("name","  "+getString(R.string.parameters));
        srcMap.put("type","");
        masterPartList.add(srcMap);
        Map<String,String> srcMap1=new HashMap<>();
        srcMap1.put("name","  "+getString(R.string.type));
        srcMap1.put("type",machineType);
        masterPartList.add(srcMap1);
        Map<String,String> srcMap2=new HashMap<>();
        srcMap2.put("name","  "+getString(R.string.weight)+"(kg)");
        srcMap2.put("type",part.weight);
        masterPartList.add(srcMap2);
        Map<String,String> srcMap3=new HashMap<>();
        srcMap3.put("name","  "+getString(R.string.length)+"(mm)");
        srcMap3.put("type",part.length);
        masterPartList.add(srcMap3);
        Map<String,String> srcMap4=new HashMap<>();
        srcMap4.put("name","  "+getString(R.string.width)+"(mm)");
        srcMap4.put("type",part.width);
        masterPartList.add(srcMap4);
        Map<String,String> srcMap5=new HashMap<>();
        srcMap5.put("name","  "+getString(R.string.high)+"(mm)");
        srcMap5.put("type",part.higher);
        masterPartList.add(srcMap5);
        Map<String,String> srcMap6=new HashMap<>();
        srcMap6.put("name","  "+getString(R.string.safe_fad)+"(m3/min)");
        srcMap6.put("type",part.flow);
        masterPartList.add(srcMap6);
        Map<String,String> srcMap7=new HashMap<>();
        srcMap7.put("name","  "+getString(R.string.outlet_diameter));
        srcMap7.put("type",part.calibre);
        masterPartList.add(srcMap7);
        // The group size is chosen once, from the first record. An empty first column gives 3 rows
        // per record (heading, machine code from m[3], remark from m[4]), and any other value
        // gives 4, adding the warehousing date from m[0]. i/ROW picks the record and i%ROW the row
        // in its group. With ROW 4 and 2 records, i runs 0–7, i=5 is the machine code row of
        // record 1, and the list ends at position 15. With no records, only the eight fixed rows
        // exist.
        if (part.infoList.length>0){
            if (part.infoList[0][0].equals("")){
                ROW=3;
                for (int i=0;i<part.infoList.length*ROW;i++){
                    String[] m=part.infoList[i/ROW];
                    Map<String,String> srcMapN=new HashMap<>();
                    if(i%ROW==0){
                        srcMapN.put("name","  "+getString(R.string.detail));
                        srcMapN.put("type","");
                    }else if(i%ROW==1){
                        srcMapN.put("name","  "+getString(R.string.machine_code));
                        srcMapN.put("type",m[3]);
                    }else if(i%ROW==2){
                        srcMapN.put("name","  "+getString(R.string.remark));
                        srcMapN.put("type",m[4]);
                    }
                    masterPartList.add(srcMapN);
                }
            }else {
                ROW=4;
                for (int i=0;i<part.infoList.length*ROW;i++){
                    String[] m=part.infoList[i/ROW];
                    Map<String,String> srcMapN=new HashMap<>();
                    if(i%ROW==0){
                        srcMapN.put("name","  "+getString(R.string.detail));
                        srcMapN.put("type","");
                    }else if(i%ROW==1){
                        srcMapN.put("name","  "+getString(R.string.machine_code));
                        srcMapN.put("type",m[3]);
                    }else if(i%ROW==2){
                        srcMapN.put("name","  "+getString(R.string.warehousing_date));
                        srcMapN.put("type",m[0]);
                    }else if(i%ROW==3){
                        srcMapN.put("name","  "+getString(R.string.remark));
                        srcMapN.put("type",m[4]);
                    }
                    masterPartList.add(srcMapN);
                }
            }
        }

    }

    /**
     * The settings item is consumed with no action, and the home arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Adapter that greys the heading rows and leaves value rows white.
     */
    public class myAdapter extends SimpleAdapter {
        Context context;
        public myAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context=context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view=super.getView(position, convertView, parent);
            // Position 0 is the parameter heading, and positions 1–7 are the fixed value rows.
            if(position==0){
                view.setBackgroundColor(getResources().getColor(R.color.common_white_disabled));
            }else if (position<=7){
                view.setBackgroundColor(Color.WHITE);
            }else if (ROW==3){
                if ((position-8)%3==0){
                    view.setBackgroundColor(getResources().getColor(R.color.common_white_disabled));
                }else {
                    view.setBackgroundColor(Color.WHITE);
                }
            }else if ((position-8)%4==0){
                view.setBackgroundColor(getResources().getColor(R.color.common_white_disabled));
            }else {
                view.setBackgroundColor(Color.WHITE);
            }

            return view;
        }
    }
    private void showDialog(){
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }
    protected void setStatusBar(){
        StatusBarTint statusBarTint=new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
    /**
     * Runs one HTTP GET on its own thread, using the current user's base URL with "command=" and
     * the command appended.
     */
    public class SearchThread extends Thread{
        String URLSTR,Command;
        String str;
        String line;
        public SearchThread(String c){
            Command=c;
            URLSTR=currentuser.getUrlString()+"command="+c;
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
            HttpURLConnection connection=null;
            BufferedReader reader=null;
            try {
                URL url1=new URL(URLSTR);
                connection=(HttpURLConnection) url1.openConnection();
                // Stops trying to connect after 5000 ms; no read timeout is set.
                connection.setConnectTimeout(5000);
                reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
                line=reader.readLine();
                Message msg=Message.obtain();
                // A first line starting "v1" is success, and any other status, such as "v0", is
                // shown as failure. The handler receives everything after the first two
                // characters.
                if (line.substring(0,2).equals("v1")){
                    msg.what=SEARCH_FINISH;
                }else {
                    msg.what=SEARCH_ERROR;
                }
                Log.d("search",line);
                msg.obj=line.substring(2);
                handler.sendMessage(msg);
            } catch (Exception e) {
                // Any exception ends as a connection error, whether a network failure, a missing
                // reply line or a line under two characters.
                Message msg=Message.obtain();
                msg.what=CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // The reader and connection are released whether or not the request worked.
                if (reader!=null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection!=null){
                    connection.disconnect();
                }
            }
        }
    }
    //备注详情
    private void messageDialog(String str){
        // Shows a remark's full text in a dialog. The OK button's listener is empty, so tapping it
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(MasterPartInfoActivity.this);
        builder.setTitle(R.string.remark);
        builder.setMessage(str);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

}
