/*
 * Shows the details of one service order. onCreate reads the logged-in user and the order code
 * from the Intent. StartFindThread then sends an 'l'-prefixed command on a worker thread, and the
 * main-thread handler parses the reply with dataDeal and fills the views with updateView. The
 * parsed results stay in fields (serverelseInfo for the order header, serverPartInfo per part,
 * partsString for the raw part text), and the menu and click handlers read these later. A spinner
 * dialog is shown before the request, and each reply code the handler handles dismisses it.
 */
package com.pelvolix.mobo2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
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

/**
 * 功能：此界面实现服务单明细
 */
public class ServerlistDisplayActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Logged-in user passed in by the caller. Its URL string is the base of every request, and its
     * pass string "0001" decides whether the evaluation menu appears.
     */
    private CURRENTUSER currentuser;
    private TextView serversText,totalPriceText,customerText,typeText,addressText,servertimeText,
    timeText,codeText,partsText,salepriceText;//服务内容、总金额、客户名称、单据类型、客户地址、受理时间、记录时间、单据编号、付款方式
    private EditText contentEdit;//简短记录
    private String serverlistID;//当前服务单ID
    private String[] serverlistInfo;//从服务器获取的数据（10项服务单明细）
    /**
     * Header record. updateView reads indices 0 to 9 and the evaluation menu reads 10 and 11, so a
     * loaded header needs at least 12 fields.
     */
    private String[] serverelseInfo;//保存服务单明细信息
    /**
     * One row per record after the first one in the reply.
     */
    private String[][] serverPartInfo;//保存配件信息
    private ProgressDialog prodialog;//进度条对话框
    private String urlstr;//网址
    /**
     * Raw text after the first '@' in the reply, forwarded unparsed to FixPartInfoActivity. An
     * empty string means there is no part data to show.
     */
    private String partsString;
    private boolean flagEvaluate;//True则显示评价此项，false不显示
    private int position;//服务单列表的序号
    private View partsInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serverlist_display);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle("服务单明细");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //获取当前余登录信息
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        urlstr = currentuser.getUrlString();

        //获取服务单编号和评分状态
        serverlistID = getIntent().getStringExtra("serverlistcode");
        // If the caller omits these extras, evaluate defaults to true and position to 0.
        flagEvaluate = getIntent().getBooleanExtra("evaluate",true);
        position = getIntent().getIntExtra("position",0);

        Log.d("intent",serverlistID+flagEvaluate+position);
        //初始化控件
        Init_View();

        // Loading starts at once, and the views stay blank until the handler receives the reply.
        StartFindThread(serverlistID);
    }

    /**
     * 开始搜索制定单号的线程
     * @param ID
     */
    public void StartFindThread(String ID){
        String id = null;
        try {
            // Percent-encodes the code as GB2312 bytes so that non-ASCII characters survive in the
            // query string.
            id = URLEncoder.encode(ID,"gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The leading 'l' selects the detail command. The worker expects the reply to begin with
        // the same letter followed by the status digit.
        String strings = "l"+id;
        // The dialog is created before the thread starts, so prodialog is already set when the
        // handler dismisses it.
        showDialog();
        getServerlistDetailThread getServerlistDetailThread = new getServerlistDetailThread(strings);
        getServerlistDetailThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only users whose pass string is "0001" get this menu, so only they can reach the
        // evaluation screen.
        if (currentuser.getPassStrings().equals("0001")){
            getMenuInflater().inflate(R.menu.serverlist_display, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.evaluate_settings){
            // Before a successful load there is no header record to forward, so the tap is
            // consumed and does nothing.
            if (serverelseInfo == null){
                return true;
            }
            Intent intent = new Intent(this,EvaluateActivity.class);
            intent.putExtra("serverlistID",serverlistID);
            intent.putExtra("position",position);
            intent.putExtra("score",serverelseInfo[10]);
            intent.putExtra("evaluate",serverelseInfo[11]);
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);
            return true;
        }
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Performs the HTTP GET off the main thread. It touches no views and reports back only through
     * handler messages.
     */
    public class getServerlistDetailThread extends Thread{
        String URLSTR;
        String Command;
        String line;
        String str;

        public getServerlistDetailThread(String command){
            Command = command;
            // The command is appended straight after the stored base URL, e.g. a base ending in
            // '?' plus command l123 gives ...?command=l123.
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
                // Only the connect phase is limited to 10 s; reading uses the default timeout.
                con.setConnectTimeout(10000);
                in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // Only the first line of the body is read, so the whole reply must fit on one
                // line.
                line = in.readLine();
                Message message = Message.obtain();
                // A reply starting with "l1" is success and exactly "l0" is failure. The two
                // status characters are then stripped, e.g. "l1abc" passes on "abc".
                if (line.substring(0,2).equals("l1")){
                    message.what=FIND_FINISH;
                }else if (line.equals("l0")){
                    message.what=FIND_ERROR;
                }
                message.obj = line.substring(2);
                Log.d("serverlistdetail",line);
                handler.sendMessage(message);
            } catch (Exception e) {
                Message message = Message.obtain();
                message.what=CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (con != null) con.disconnect();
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
                    // dataDeal must run before updateView, because updateView reads the arrays it
                    // fills.
                    dataDeal((String) msg.obj);
                    updateView();
                    break;
                case FIND_ERROR:
                    Toast.makeText(ServerlistDisplayActivity.this,"获取内容失败",Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(ServerlistDisplayActivity.this,"网络连接错误",Toast.LENGTH_LONG).show();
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

    private void Init_View(){
        serversText = findViewById(R.id.servers_serverlistdisplay);
        totalPriceText = findViewById(R.id.totalprice_serverlistdisplay);
        customerText = findViewById(R.id.customer_serverlistdisplay);
        typeText = findViewById(R.id.type_serverlistdisplay);
        addressText = findViewById(R.id.address_serverlistdisplay);
        servertimeText = findViewById(R.id.serversdate_serverlistdisplay);
        codeText = findViewById(R.id.codetext_serverlistdisplay);
        timeText = findViewById(R.id.timetext_serverlistdisplay);
        contentEdit = findViewById(R.id.contentedit_serverlistdisplay);
        salepriceText = findViewById(R.id.salelpricetext_serverlistdisplay);
        partsInfoView = findViewById(R.id.content4_serverlistdisplay);
        // Taps on the parts block go to onClick.
        partsInfoView.setOnClickListener(this);
    }

    /**
     * 对服务器取回的服务单详细数据进行划分
     * @param s
     */
    private void dataDeal(String s){
        // StringDeal splits the reply into records, then each record into fields. Record 0 is the
        // order header, and each later record becomes one row of serverPartInfo.
        StringDeal stringDeal = new StringDeal();
        serverlistInfo = stringDeal.stringSeparation(s);
        serverelseInfo = stringDeal.minorstringSeparation(serverlistInfo[0]);
        int count = serverlistInfo.length-1;
        // Rows are allocated with 8 slots, but each one is then replaced by whatever array
        // minorstringSeparation returns.
        serverPartInfo = new String[count][8];
        for(int i=0;i<count;i++){
            serverPartInfo[i] = stringDeal.minorstringSeparation(serverlistInfo[i+1]);
        }
        // partsString is cut from the raw reply, not from the parsed arrays. It keeps everything
        // after the first '@', but only when more than 10 characters follow the index. With '@' at
        // index 20 and length 35, 35 > 30, so characters from 21 on are kept; with length 28 the
        // result is empty. With no '@' the index is -1, and any reply longer than 9 characters is
        // kept whole.
        int index = s.indexOf("@");
        if (s.length()>index+10){
            partsString = s.substring(index+1);
        }else {
            partsString = "";
        }
    }

    /**
     * 用取回的数据更新界面控件中的内容
     */
    private void updateView(){
        servertimeText.setText(serverelseInfo[0]);
        codeText.setText(serverelseInfo[1]);
        typeText.setText(serverelseInfo[2]);
        // The time, total and sale price fields are cut at their first '.', which drops the
        // fraction: "128.50" shows as "128".
        timeText.setText(serverelseInfo[3].subSequence(0,serverelseInfo[3].indexOf(".")));
        customerText.setText(serverelseInfo[4]);
        addressText.setText(serverelseInfo[5]);
        contentEdit.setText(serverelseInfo[6]);
        serversText.setText(serverelseInfo[7]);
        totalPriceText.setText(serverelseInfo[8].substring(0,serverelseInfo[8].indexOf(".")));
        salepriceText.setText(serverelseInfo[9].substring(0,serverelseInfo[9].indexOf(".")));
    }

    /**
     * 将服务器取得的配件信息录入以供显示
     * （存储在Data_source的partInfo数组中，服务器取回的数据数组为serverPartInfo[i][j]）
     * @param strings
     */
    private void putPartInfoData(String[][] strings){
        int partCount = strings.length;
        if (strings[0][0].equals("")){
            partCount = 0;
        }
        Data_Source.addPartNumber = partCount;
        Log.d("partcount",partCount+"");
        for (int i=0;i<partCount;i++){
            Data_Source.partInfo[i][0] = strings[i][1];
            if (currentuser.getPassStrings().equals("0001")){
                Data_Source.partInfo[i][1] = "";
            }else {
                Data_Source.partInfo[i][1] = strings[i][2];
            }
            Data_Source.partInfo[i][2] = "";
            Data_Source.partInfo[i][3] = "";
            Data_Source.partInfo[i][4] = "";
            if (currentuser.getPassStrings().equals("0001")){
                Data_Source.partInfo[i][5] = "";
            }else {
                Data_Source.partInfo[i][5] = strings[i][3];
            }
            Data_Source.partInfo[i][6] = strings[i][5].substring(0,strings[i][5].indexOf("."));
            Data_Source.partInfo[i][7] = "";
            Data_Source.partInfo[i][8] = "4";
            Data_Source.partInfo[i][9] = strings[i][4];
            Data_Source.partInfo[i][10] = "";
            Data_Source.partInfo[i][11] = strings[i][6];
        }
    }

    /**
     * 修改listview的高度以便显示所有信息
     * @param listView
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight*11/10
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Each call puts a new dialog into prodialog, and the handler dismisses whichever one is
     * current.
     */
    private void showDialog(){
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage("正在加载...    ");
        prodialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static part count in Data_Source when this screen is destroyed.
        Data_Source.addPartNumber=0;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.content4_serverlistdisplay){
            // An empty partsString means the reply had no usable part text, so a toast is shown
            // instead of opening another screen.
            if (partsString.equals("")){
                Toast.makeText(this,"未更换配件",Toast.LENGTH_LONG).show();
            }else {
                Intent intent = new Intent(this,FixPartInfoActivity.class);
                // The raw part text is passed on for FixPartInfoActivity to parse.
                intent.putExtra("partsinfo",partsString);
                intent.putExtra("CURRENTUSER",currentuser);
                Log.d("part",partsString);
                startActivity(intent);
            }
        }
    }
    protected void setStatusBar(){
        new StatusBarTint().setTransparent(this);
    }
}
