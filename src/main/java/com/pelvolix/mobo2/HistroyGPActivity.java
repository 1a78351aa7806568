/*
 * Shows a device's recent history as a line chart with two series, and lets the user choose which
 * measurement each series plots. On creation it reads the user and device code from the intent,
 * sets the locale, and requests the range from six days ago to today from the user's server URL on
 * a background thread. The reply comes back through the handler, which on success parses it into
 * historyData and copies a window of it into chartData for the chart helper. Each of the two
 * button rows sets one slot of displayType and redraws only that series. The menu opens a
 * start-date dialog that chains to an end-date dialog, whose confirmation sends a new request; the
 * ratio text opens another screen with the same range and device code.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mpchart.line.MyDoubleMpLine;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HistroyGPActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * User passed in the intent; it supplies the language and base URL and is read at once in
     * onCreate, so the extra must be present.
     */
    private CURRENTUSER currentuser;
    private Button current1Bu, current2Bu;
    private Button temperature1Bu, temperature2Bu;
    private Button pressure1Bu, pressure2Bu;
    private View current1Line, current2Line;
    private View temperature1Line, temperature2Line;
    private View pressure1Line, pressure2Line;
    private Button zoomInBu, zoomOutBu;
    private LineChart lineChart;
    private MyDoubleMpLine myDoubleMpLine;
    /**
     * Half-open window [startIndex, endIndex) of historyData columns copied into chartData;
     * DataDeal sets it to cover every stored record.
     */
    private int startIndex, endIndex;
    private String urlstr, code;
    private String startDate, endDate;
    /**
     * historyData has four rows indexed by field (0 current, 1 temperature, 2 pressure as labelled
     * in the chart, 3 raw timestamp), with one column per record. chartData holds series 1 in row
     * 0, series 2 in row 1 and x-axis labels in row 2.
     */
    private String[][] historyData, chartData;
    private int dateIndex;
    /**
     * Row of historyData plotted by series 1 and by series 2; the values 0, 1 and 2 also index the
     * label arrays in updataChart1Type and updataChart2Type.
     */
    private int[] displayType = {0,0};
    private int historyDataLength;
    private ProgressBar progressBar;
    private TextView ratioText;
    private ActionBar actionBar;


    /**
     * Values of Message.what sent from the request thread to handler.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;


    /**
     * Format for startDate and endDate; setDateDialog reads those strings back by character
     * position, so they must keep this four/two/two layout.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histroy_gp);

        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        // Applied before the title is set below, so R.string.history resolves in the user's
        // language.
        shiftLanguage(currentuser.getLanguage());

        //设置ActionBar显示
        actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(R.string.history);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        InitView();








        //获取设备代号和URL地址
        code = getIntent().getStringExtra("code");
        // Base URL; getHistoryDetailThread appends "command=" to it directly, so it must already
        // end where a query parameter can begin.
        urlstr = currentuser.getUrlString();
        StartSearchThread(code);

    }

    private void InitView() {
        //绑定图进view
        lineChart = (LineChart)findViewById(R.id.chart_historyGP);
        progressBar = (ProgressBar)findViewById(R.id.progressBar_HistoryGP);
        progressBar.setVisibility(View.GONE);

        current1Bu = (Button)findViewById(R.id.current1_historyGP);
        temperature1Bu = (Button)findViewById(R.id.temperature1_historyGP);
        pressure1Bu = (Button)findViewById(R.id.pressure1_historyGP);
        current1Bu.setOnClickListener(this);
        temperature1Bu.setOnClickListener(this);
        pressure1Bu.setOnClickListener(this);

        current2Bu = (Button)findViewById(R.id.current2_historyGP);
        temperature2Bu = (Button)findViewById(R.id.temperature2_historyGP);
        pressure2Bu = (Button)findViewById(R.id.pressure2_historyGP);
        current2Bu.setOnClickListener(this);
        temperature2Bu.setOnClickListener(this);
        pressure2Bu.setOnClickListener(this);

        current1Line = findViewById(R.id.current1_line_historyGP);
        temperature1Line = findViewById(R.id.temperature1_line_historyGP);
        pressure1Line = findViewById(R.id.pressure1_line_historyGP);

        current2Line = findViewById(R.id.current2_line_historyGP);
        temperature2Line = findViewById(R.id.temperature2_line_historyGP);
        pressure2Line = findViewById(R.id.pressure2_line_historyGP);

        zoomInBu = (Button)findViewById(R.id.zoomin_historyGP);
        zoomOutBu = (Button)findViewById(R.id.zoomout_historyGP);
        zoomInBu.setOnClickListener(this);
        zoomOutBu.setOnClickListener(this);


        ratioText = (TextView)findViewById(R.id.ratio_HistoryGP);

        ratioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current range and device code, so the ratio screen reflects any range
                // picked in the date dialogs.
                Intent intent0 = new Intent(HistroyGPActivity.this,HistoryRatioGPActivity.class);
                intent0.putExtra("CURRENTUSER",currentuser);
                intent0.putExtra("START",startDate);
                intent0.putExtra("END", endDate);
                intent0.putExtra("CODE", code);
                startActivity(intent0);
            }
        });

        endDate = df.format(new Date());
        Log.d("current",endDate);
        long seconds0 = System.currentTimeMillis()/1000;
        // 518400 s is 6 × 86400, so startDate is the calendar day six days before today, and the
        // default request spans that day through today.
        seconds0 = seconds0 - 518400;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds0*1000);
        Date d = cal.getTime();
        startDate = df.format(d);
        Log.d("current",startDate);








    }

    //开始搜索数据
    public void StartSearchThread(String de){
        // Request text is "E", the device code, then start and end dates joined by "@"; e.g. code
        // "A7" gives "EA7@" followed by the start, "@" and the end. The progress bar stays up
        // until the handler gets a result.
        String command = "E"+de+"@"+startDate+"@"+endDate;
        Log.d("histry",command);
        progressBar.setVisibility(View.VISIBLE);
        new getHistoryDetailThread(command).start();
    }

    //处理消息
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case CONN_ERROR:
                    Toast.makeText(HistroyGPActivity.this,R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case FIND_ERROR:
                    Toast.makeText(HistroyGPActivity.this,R.string.no_history,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;

                case FIND_FINISH:
                    progressBar.setVisibility(View.GONE);
                    String data = (String) msg.obj;
                    DataDeal(data);
                    break;
            }
        }
    };

    //处理获取到的历史数据
    private void DataDeal(String data) {
        //设置图表按钮显示
        current1Bu.setEnabled(true);
        temperature1Bu.setEnabled(true);
        pressure1Bu.setEnabled(true);
        current2Bu.setEnabled(true);
        temperature2Bu.setEnabled(true);
        pressure2Bu.setEnabled(true);
        zoomInBu.setEnabled(true);
        zoomOutBu.setEnabled(true);

        StringDeal deal0 = new StringDeal();
        String[] strings = deal0.stringSeparation(data);
        // The last element of the split is not stored, so n records come from n + 1 pieces.
        historyDataLength = strings.length - 1;
        historyData = null;
        historyData = new String[4][historyDataLength];
        Log.d("count",""+historyData[0].length);
        // Records are stored in reverse: with 3 records, record 0 goes to column 2 and record 2 to
        // column 0. Fields 1, 2 and 3 fill rows 0 to 2 and field 6 the timestamp row, so each
        // record needs at least seven fields.
        for(int i = 0; i < historyDataLength;i ++){
            String[] str = deal0.minorstringSeparation(strings[i]);
            historyData[0][historyDataLength - i -1] = str[1];
            historyData[1][historyDataLength - i -1] = str[2];
            historyData[2][historyDataLength - i -1] = str[3];
            historyData[3][historyDataLength - i -1] = str[6];
        }


        startIndex = 0;
        dateIndex = 4;
        //initialized
        displayType[0] = 0;
        displayType[1] = 0;
        current1Bu.setTextColor(Color.rgb(0,133,215));
        current2Bu.setTextColor(Color.rgb(255,0,0));
        // Every stored row is drawn, since endIndex is one past the last row. With no rows, the
        // chart data is empty.
        endIndex = historyDataLength;
        chartData = new String[3][endIndex-startIndex];
        for(int i = startIndex;i < endIndex; i++){
            chartData[0][i - startIndex] = historyData[displayType[0]][i];
            chartData[1][i - startIndex] = historyData[displayType[1]][i];
            // The label takes characters 4 to 11 of the timestamp, which must be at least 12
            // characters long; e.g. "xxxx11223344" becomes "11/22 33:44".
            chartData[2][i - startIndex] = historyData[3][i].substring(4,6)+"/"+historyData[3][i].substring(6,8) +" "+ historyData[3][i].substring(8,10) +":"+historyData[3][i].substring(10,12);

        }
        // Row 0 is passed for both series; it equals row 1 here because both displayType slots are
        // 0.
        showChart1(chartData[0],chartData[0],chartData[2]);
        // The ratio screen can be opened once a reply has been loaded.
        ratioText.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // A measurement button acts only when it changes its slot. It redraws that series, then
        // clears its row's highlight before highlighting itself; reversing those two steps would
        // leave no button highlighted. Series 1 is marked in blue, series 2 in red.
        switch (v.getId()){
            case R.id.current1_historyGP:
                if(displayType[0] != 0){
                    displayType[0] = 0;
                    updataChart1Type();
                    //修改button显示
                    ClearButton1();
                    current1Bu.setTextColor(Color.rgb(0,133,215));
                    current1Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.current2_historyGP:
                if(displayType[1] != 0){
                    displayType[1] = 0;
                    updataChart2Type();
                    //修改button显示
                    ClearButton2();
                    current2Bu.setTextColor(Color.rgb(255,0,0));
                    current2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.temperature1_historyGP:
                if(displayType[0] != 1){
                    displayType[0] = 1;
                    updataChart1Type();
                    //修改button显示
                    ClearButton1();
                    temperature1Bu.setTextColor(Color.rgb(0,133,215));
                    temperature1Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.temperature2_historyGP:
                if(displayType[1] != 1){
                    displayType[1] = 1;
                    updataChart2Type();
                    //修改button显示
                    ClearButton2();
                    temperature2Bu.setTextColor(Color.rgb(255,0,0));
                    temperature2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.pressure1_historyGP:
                if(displayType[0] != 2){
                    displayType[0] = 2;
                    updataChart1Type();
                    //修改button显示
                    ClearButton1();
                    pressure1Bu.setTextColor(Color.rgb(0,133,215));
                    pressure1Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.pressure2_historyGP:
                if(displayType[1] != 2){
                    displayType[1] = 2;
                    updataChart2Type();
                    //修改button显示
                    ClearButton2();
                    pressure2Bu.setTextColor(Color.rgb(255,0,0));
                    pressure2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.zoomin_historyGP:
                // myDoubleMpLine is assigned only in showChart1, which runs after a successful
                // reply.
                myDoubleMpLine.setChartIn();
                break;

            case R.id.zoomout_historyGP:
                myDoubleMpLine.setChartOut();
                break;
        }
    }

    /**
     * Builds a fresh MyDoubleMpLine on lineChart for every loaded reply, with both series labelled
     * as current and x used as the axis labels. It resets both button rows to match and shows the
     * range in the action bar title.
     */
    private void showChart1(String[] y1,String[] y2,String[] x){
        //修改button显示
        ClearButton1();
        ClearButton2();
        current1Bu.setTextColor(Color.rgb(0,133,215));
        current1Line.setVisibility(View.VISIBLE);
        current2Bu.setTextColor(Color.rgb(255,0,0));
        current2Line.setVisibility(View.VISIBLE);

        String[] types_cn = {"电流（A）", "电流（A）"};
        String[] types_en = {"Current(A)", "Current(A)"};
        myDoubleMpLine = new MyDoubleMpLine(this,lineChart);
        myDoubleMpLine.setXYAxis();
        // Chinese labels are used only for language "cn"; any other value gets English.
        if(currentuser.getLanguage().equals("cn")){
            myDoubleMpLine.setLineChartData(types_cn,y1,y2,x);
        }else {
            myDoubleMpLine.setLineChartData(types_en,y1,y2,x);
        }
        myDoubleMpLine.setLineChartType(" ");
        myDoubleMpLine.setLineChartTouch();
        myDoubleMpLine.setLegend();

        myDoubleMpLine.setLineDataType(" ");
        myDoubleMpLine.setItType();
        actionBar.setTitle(startDate+"-"+endDate);

    }

    /**
     * Refreshes series 1 after displayType[0] changes. Labels for both series are re-picked from
     * displayType, only row 0 of chartData is recopied over the window, and row 1 and the x labels
     * are reused as they stand.
     */
    private void updataChart1Type() {
        String[] types_cn = {"电流（A）", "温度（℃）", "压力（bar）"};
        String[] types_en = {"Current(A)", "Temperature(℃)", "Pressure(bar)"};
        //获取更新名称
        String[] types = new String[2];
        if(currentuser.getLanguage().equals("cn")){
            types[0] = types_cn[displayType[0]];
            types[1] = types_cn[displayType[1]];
        }else {
            types[0] = types_en[displayType[0]];
            types[1] = types_en[displayType[1]];
        }
        //更新数据
        for(int i = startIndex;i < endIndex; i++){
            chartData[0][i - startIndex] = historyData[displayType[0]][i];
        }

        myDoubleMpLine.setLineChartData(types,chartData[0],chartData[1],chartData[2]);
        lineChart.setExtraLeftOffset(0);
        myDoubleMpLine.setXYAxis();

        myDoubleMpLine.updata();




    }

    /**
     * Mirrors updataChart1Type for series 2, recopying only row 1 of chartData.
     */
    private void updataChart2Type() {
        String[] types_cn = {"电流（A）", "温度（℃）", "压力（bar）"};
        String[] types_en = {"Current(A)", "Temperature(℃)", "Pressure(bar)"};
        String[] types = new String[2];
        if(currentuser.getLanguage().equals("cn")){
            types[0] = types_cn[displayType[0]];
            types[1] = types_cn[displayType[1]];
        }else {
            types[0] = types_en[displayType[0]];
            types[1] = types_en[displayType[1]];
        }
        //更新数据
        for(int i = startIndex;i < endIndex; i++){
            chartData[1][i - startIndex] = historyData[displayType[1]][i];
        }
        myDoubleMpLine.setLineChartData(types,chartData[0],chartData[1],chartData[2]);
        lineChart.setExtraLeftOffset(0);
        myDoubleMpLine.setXYAxis();

        myDoubleMpLine.updata();
    }

    /**
     * Returns the series-1 buttons to black and hides their underline views; INVISIBLE keeps their
     * space, so the row layout does not shift.
     */
    private void ClearButton1() {
        current1Bu.setTextColor(Color.rgb(0,0,0));
        temperature1Bu.setTextColor(Color.rgb(0,0,0));
        pressure1Bu.setTextColor(Color.rgb(0,0,0));
        current1Line.setVisibility(View.INVISIBLE);
        temperature1Line.setVisibility(View.INVISIBLE);
        pressure1Line.setVisibility(View.INVISIBLE);
    }

    private void ClearButton2() {
        current2Bu.setTextColor(Color.rgb(0,0,0));
        temperature2Bu.setTextColor(Color.rgb(0,0,0));
        pressure2Bu.setTextColor(Color.rgb(0,0,0));
        current2Line.setVisibility(View.INVISIBLE);
        temperature2Line.setVisibility(View.INVISIBLE);
        pressure2Line.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reapplies the user's locale to the base-context resources as the activity is destroyed.
        shiftLanguage(currentuser.getLanguage());
    }

    //获取历史数据的请求
    public class getHistoryDetailThread extends Thread{
        String command;
        String URLSTR;
        String line,str;

        //构造函数
        public getHistoryDetailThread(String command) {
            this.command = command;
            // The command is appended as given, without URL encoding.
            URLSTR = urlstr + "command=" + command;
        }

        @Override
        public void run() {
            super.run();
            try {
                new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            try {
                // Only the first line of the response is read; connecting may take up to 15 s
                // before failing.
                URL url = new URL(URLSTR);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000); //设置连接超时时间
                //得到输入流
                InputStream inputStream = conn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                line = bufferedReader.readLine();
                bufferedReader.close();

                //处理得到的信息
                Message msg = Message.obtain();
                // A reply starting "E1" is success and exactly "E0" means no history. In both
                // cases the payload is the text after the first two characters, which is empty for
                // "E0". A reply matching neither leaves what at 0.
                if(line.substring(0, 2).equals("E1")) {
                    msg.what = FIND_FINISH;
                }else if(line.equals("E0")){
                    msg.what = FIND_ERROR;
                }
                msg.obj = line.substring(2);
                Log.d("line",line);
                handler.sendMessage(msg);//发送消息到主线程
            }catch (Exception e) {
                // Any exception is reported as a connection error, including a null line from an
                // empty response or a line shorter than two characters.
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);//发送消息到主线程
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }
    }

    //添加menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 解析menu布局文件到menu上
        getMenuInflater().inflate(R.menu.history_analyze, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item starts the two-step range choice: start date first, then end date.
        if (id == R.id.action_settings) {
            setDateDialog(0);
            return true;
        }if(id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //设置日期对话框
    private void setDateDialog(int type) {

        //创建日期选择对话框的窗口布局
        View dialog_view = getLayoutInflater().inflate(R.layout.datedialog_layout,(ViewGroup)findViewById(R.id.datedialog_datedialog));
        //定义日期选择对话框的控件
        final DatePicker datePicker = (DatePicker)dialog_view.findViewById(R.id.datePicker_datedialog);
        int year,month,day;
        if(type == 0){
            if(!startDate.equals("")){
                // startDate is parsed by position from yyyy/MM/dd; the month is lowered by one
                // because DatePicker months start at 0.
                year = Integer.parseInt(startDate.substring(0,4));
                Log.d("year",""+year);
                month = Integer.parseInt(startDate.substring(5,7)) - 1;
                Log.d("year",""+month);
                day = Integer.parseInt(startDate.substring(8,10));
                Log.d("year",""+day);
                // The start may be chosen from 90 days back (7776000 s = 90 × 86400) up to one
                // second before now.
                datePicker.setMinDate((System.currentTimeMillis()/1000-7776000)*1000);
                datePicker.setMaxDate(System.currentTimeMillis()-1000);
            } else {
                year = 2019;
                month = 1;
                day = 1;
            }
        }else {
            if(!endDate.equals("")){
                // The end is limited to 30 days after the start's local midnight, or after time 0
                // if startDate fails to parse. It defaults to start + 7 days − 1 s, which falls on
                // the sixth day after the start and matches the default span.
                long m_time = getSecondsFromDate2(startDate)* 1000L;
                datePicker.setMinDate(m_time);
                datePicker.setMaxDate(m_time + 1000L*60*60*24*30);

                Date myDate = new Date(m_time + 1000L*60*60*24*7 - 1000);
                SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy/MM/dd");
                String str = myFmt2.format(myDate);
                year = Integer.parseInt(str.substring(0,4));
                month = Integer.parseInt(str.substring(5,7)) - 1;
                day = Integer.parseInt(str.substring(8,10));
                Log.d("dateyear",year+"/"+month+"/"+day);
            } else {
                year = 2019;
                month = 1;
                day = 1;
            }
        }

        // The listener only logs; the chosen values are read from the picker when the user
        // confirms.
        datePicker.init(year,month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Log.d("date",year+"/"+monthOfYear+"/"+dayOfMonth);
            }
        });

        //创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog_view);
        if(type == 0)
            builder.setTitle(R.string.start_date);
        else
            builder.setTitle(R.string.end_date);
        //设置取消按钮
        builder.setNegativeButton(R.string.cancel,null);
        //设置确定按钮
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String month,day;
                // Month and day are zero-padded so the stored strings keep the yyyy/MM/dd layout
                // that parsing by position relies on; e.g. getMonth() 2 gives "03".
                int monthd = datePicker.getMonth()+1;
                //设置月份前面的零
                if (monthd < 10)
                    month = "0"+monthd;
                else
                    month = ""+monthd;
                //设置日期前面的零
                if (datePicker.getDayOfMonth() < 10)
                    day =  "0" + datePicker.getDayOfMonth();
                else
                    day = ""+datePicker.getDayOfMonth();
                // Confirming the start stores it and opens the end dialog. Confirming the end
                // stores it and fetches the new range, which ends in DataDeal rebuilding the
                // chart.
                if(type == 0) {
                    startDate = datePicker.getYear() + "/" + month + "/" + day;
                    Log.d("start", startDate);
                    setDateDialog(1);
                }else{
                    endDate = datePicker.getYear() + "/" + month + "/" + day;
                    StartSearchThread(code);
                    Log.d("end", endDate);
                }
            }
        });
        AlertDialog datedialog = builder.create();
        datedialog.show();

    }

    /**
     * Parses a yyyy/MM/dd string at local midnight into seconds since the epoch, and returns 0
     * when the string cannot be parsed.
     */
    private long getSecondsFromDate2(String time) {
        long tt = 0;
        Date d=null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        try {
            d=df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return tt;
        }
        tt=d.getTime()/1000;
        return tt;
    }



    /**
     * "en" selects English and any other value selects Chinese. Sets the default locale and
     * updates the base-context configuration, so later resource lookups use that language.
     */
    public void shiftLanguage(String language){
        if(language.equals("en"))
        {

            Locale.setDefault(Locale.ENGLISH);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = Locale.ENGLISH;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        }else {

            Locale.setDefault(Locale.CHINESE);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = Locale.CHINESE;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        }
    }
}
