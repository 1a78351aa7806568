/*
 * Shows a device's history as a two-curve line chart with a user-chosen date range and per-curve
 * measurement choice. onCreate applies the user's language, builds the views, sets a default range
 * of today and the six days before, and starts getAirLackDetailThread. That thread sends one HTTP
 * command and hands the first response line to handler on the main thread. DataDeal parses the
 * response into historyData, whose rows are measurement types and whose columns are time points,
 * then copies two rows and the time labels into chartData. Selecting a measurement button refills
 * one row of chartData and redraws; the date dialogs change startDate and endDate and query again.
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
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mpchart.line.MyDoubleMpLine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HistoryAnalyzeActivity extends AppCompatActivity implements View.OnClickListener {

    //定义常量
    private final int FIND_FINISH=1; //查询信息结束
    private final int FIND_ERROR=2; //查询信息错误
    private final int CONN_ERROR=3;//网络连接错误

    //定义控件
    private ActionBar actionBar; //标题栏
    /**
     * Dual-axis chart drawn through myDoubleMpLine; it is created on the first successful query.
     */
    private LineChart lineChart;//表格
    /**
     * Measurement selectors: buttons ending in 1 choose the first curve and buttons ending in 2
     * the second. Each maps to a displayType value from 0 to 4.
     */
    private Button bus1Bu,current1Bu,temperature1Bu,pressure1Bu,frequency1Bu,bus2Bu,current2Bu,temperature2Bu,pressure2Bu,frequency2Bu;
    private Button rotationRateBtn, rotationRateBtn2;
    /**
     * Underline views under each selector; exactly one per curve is made visible to mark the
     * current choice.
     */
    private View bus1Line,current1Line,temperature1Line,pressure1Line,frequency1Line,bus2Line,current2Line,temperature2Line,pressure2Line,frequency2Line;
    private View rotationRateLine, rotationRateLine2;
    private Button zoomInBu,zoomOutBu; //图表缩放按钮
    private ProgressBar progressBar; //进度显示圈
    private TextView ratioText;

    //私有变量
    private String code;//设备编码
    /**
     * Range sent to the server, both in "yyyy/MM/dd" form; setDateDialog reads them back by fixed
     * substring positions.
     */
    private String startDate;//开始日期
    private String endDate;//结束日期
    /**
     * Shared by InitView for the default range, so both dates match the form setDateDialog and
     * getSecondsFromDate2 expect.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");//设置日期格式


    private MyDoubleMpLine myDoubleMpLine; //图标类
    private String[][] chartData;//图表显示数据，0：Y轴1数据，1：Y轴2数据，2：X轴时间标签

    private CURRENTUSER currentuser;
    private String urlstr;
    /**
     * Seven rows indexed by measurement type: 0 to 4 come from record fields, 5 is the computed
     * rotation percentage and 6 the timestamp string. Columns run oldest to newest after DataDeal
     * reverses the record order.
     */
    private String[][] historyData;//筛选后可用数据
    private int historyDataLength;//筛选后可用数据，计数变量
    /**
     * Column window of historyData copied into chartData; DataDeal sets it to the whole array.
     */
    private int startIndex,endIndex,dateIndex; //可用日期范围内数据起始点
    private int[] displayType={0,0};//两条曲线的显示类型，0：母线，1：电流，2：温度，3：压力，4：频率，5：转速


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //获取用户信息
        currentuser = (CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        //语言选择
        shiftLanguage(currentuser.getLanguage());
        setContentView(R.layout.activity_history_analyze);
        //标题栏设置
        actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.setTitle(R.string.history);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        InitView(); //初始化控件
        // Device code from the launching Intent; it is reused by every later query and passed on
        // to the ratio page.
        code=getIntent().getStringExtra("code"); //从前一页面获取设备编码 code
        urlstr=currentuser.getUrlString(); //获取网络地址
        StartSearchThread(code);//开始查找

        Log.d("language",currentuser.getLanguage());
    }

    @Override
    protected void onDestroy() {
        // The user's language is applied again on the way out, so the locale this screen set stays
        // in force for the app.
        super.onDestroy();

        //恢复用户语言设置
        shiftLanguage(currentuser.getLanguage());
    }

    /**
     * Binds every view, wires this activity as the click listener for the selectors and zoom
     * buttons, and computes the default date range.
     */
    private void InitView(){
        lineChart=(LineChart)findViewById(R.id.chart_historyanalyze);
        progressBar=(ProgressBar)findViewById(R.id.progressBar_HistoryAnalyze);
        progressBar.setVisibility(View.GONE);//进度条开始为隐藏
        //第一图Y轴按钮
        bus1Bu=(Button)findViewById(R.id.bus1_historyanalyze);
        current1Bu=(Button)findViewById(R.id.current1_historyanalyze);
        temperature1Bu=(Button)findViewById(R.id.temperature1_historyanalyze);
        pressure1Bu=(Button)findViewById(R.id.pressure1_historyanalyze);
        frequency1Bu=(Button)findViewById(R.id.frequency1_historyanalyze);
        bus1Bu.setOnClickListener(this);
        current1Bu.setOnClickListener(this);
        temperature1Bu.setOnClickListener(this);
        pressure1Bu.setOnClickListener(this);
        frequency1Bu.setOnClickListener(this);
        //第二图Y轴按钮
        bus2Bu=(Button)findViewById(R.id.bus2_historyanalyze);
        current2Bu=(Button)findViewById(R.id.current2_historyanalyze);
        temperature2Bu=(Button)findViewById(R.id.temperature2_historyanalyze);
        pressure2Bu=(Button)findViewById(R.id.pressure2_historyanalyze);
        frequency2Bu=(Button)findViewById(R.id.frequency2_historyanalyze);
        bus2Bu.setOnClickListener(this);
        current2Bu.setOnClickListener(this);
        temperature2Bu.setOnClickListener(this);
        pressure2Bu.setOnClickListener(this);
        frequency2Bu.setOnClickListener(this);

        rotationRateBtn = (Button) findViewById(R.id.rotation_rate_historyanalyze_btn);
        rotationRateBtn.setOnClickListener(this);
        rotationRateLine = findViewById(R.id.rotation_rate_line_historyanalyze_view);

        rotationRateBtn2 = (Button) findViewById(R.id.rotation_rate_historyanalyze_btn_2);
        rotationRateBtn2.setOnClickListener(this);
        rotationRateLine2 = findViewById(R.id.rotation_rate_line_historyanalyze_view_2);

        //线条颜色设置
        bus1Line=findViewById(R.id.bus1_line_historyanalyze);
        current1Line=findViewById(R.id.current1_line_historyanalyze);
        temperature1Line=findViewById(R.id.temperature1_line_historyanalyze);
        pressure1Line=findViewById(R.id.pressure1_line_historyanalyze);
        frequency1Line=findViewById(R.id.frequency1_line_historyanalyze);
        bus2Line=findViewById(R.id.bus2_line_historyanalyze);
        current2Line=findViewById(R.id.current2_line_historyanalyze);
        temperature2Line=findViewById(R.id.temperature2_line_historyanalyze);
        pressure2Line=findViewById(R.id.pressure2_line_historyanalyze);
        frequency2Line=findViewById(R.id.frequency2_line_historyanalyze);

        //表格缩放按钮设置
        zoomInBu=(Button)findViewById(R.id.zoomin_historyanalyze);
        zoomOutBu=(Button)findViewById(R.id.zoomout_historyanalyze);
        zoomInBu.setOnClickListener(this);
        zoomOutBu.setOnClickListener(this);

        //相对指数按钮设置
        ratioText=(TextView)findViewById(R.id.ratio_HistoryAnalyze);
        // Opens the relative-ratio page with the same user, device code and current date range as
        // this chart.
        ratioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开相对指数页面
                Intent intent=new Intent(HistoryAnalyzeActivity.this,HistoryRelativeRatioActivity.class);
                intent.putExtra("CURRENTUSER",currentuser);
                intent.putExtra("START",startDate);
                intent.putExtra("END",endDate);
                intent.putExtra("CODE",code);
                startActivity(intent);
            }
        });

        //初始化日期
        endDate = df.format(new Date());// new Date()为获取当前系统时间
        Log.d("current",endDate);
        // 518400 seconds is 6 × 86400, so startDate is six days before today and the default range
        // covers seven calendar dates, e.g. 2019/03/01 to 2019/03/07.
        long current=System.currentTimeMillis()/1000-518400;//获取6天前时间戳（秒）
        Calendar cal= Calendar.getInstance();
        //long转换为Date类型
        cal.setTimeInMillis(current*1000);
        Date date = cal.getTime();
        startDate=df.format(date);
        Log.d("current",startDate);
    }

    /**
     * Builds the query command "E" + code + "@" + start + "@" + end; for code A1 and the dates
     * above it is "EA1@2019/03/01@2019/03/07". The spinner stays visible until handler receives a
     * result message.
     */
    public void StartSearchThread(String code){
        String str="E"+code+"@"+startDate+"@"+endDate;
        Log.d("histry",str);
        progressBar.setVisibility(View.VISIBLE); //进度条显示
        getAirLackDetailThread th = new getAirLackDetailThread(str);
        th.start();
    }
    //异步基础信息查询线程
    public class getAirLackDetailThread extends Thread{
        String Command;
        String URLSTR;
        String line;
        String str;

        public getAirLackDetailThread(String SearchCommand){
            Command=SearchCommand;
            // The command is appended straight after "command=", with no separator added between
            // urlstr and it.
            URLSTR=urlstr+"command="+Command;
        }
        @Override
        public void run(){
            super.run();
            try
            {
                // A malformed URL is only printed here; the same constructor in the next block
                // then throws again and ends in CONN_ERROR.
                URL url = new URL(URLSTR);
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            try
            {
                URL url = new URL(URLSTR);
                HttpURLConnection connRecon = (HttpURLConnection) url.openConnection();
                try {
                    // Connection attempts give up after 15 seconds; the resulting exception is
                    // reported as CONN_ERROR.
                    connRecon.setConnectTimeout(15 * 1000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connRecon.getInputStream()));
                    try {
                        // Only the first line of the response is read; the whole result is
                        // expected on one line.
                        line = reader.readLine();
                    } finally {
                        reader.close();
                    }
                } finally {
                    connRecon.disconnect();
                }
                Message message=Message.obtain();//线程传递消息
                // The response starts with a two-character status: "E1" means data follow, and
                // exactly "E0" means no history. A null line throws here, and the catch below
                // reports it as CONN_ERROR.
                if(line.substring(0,2).equals("E1")){
                    message.what=FIND_FINISH;
                }else if(line.equals("E0")){
                    message.what=FIND_ERROR;
                }
                // The payload after the two-character status is passed on; for "E0" it is an empty
                // string, which the FIND_ERROR branch ignores.
                message.obj=line.substring(2);
                Log.d("line",line);
                handler.sendMessage(message);
            }catch (Exception e){
                Message message=Message.obtain();
                message.what=CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            }
        }
    }
    //线程消息控制
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {//重写handleMessage方法，根据msg中what的值判断是否执行后续操作
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    progressBar.setVisibility(View.GONE);//隐藏进度条
                    DataDeal((String) msg.obj);
                    break;
                case FIND_ERROR:
                    Toast.makeText(HistoryAnalyzeActivity.this,R.string.no_history,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);//隐藏进度条
                    break;
                case CONN_ERROR:
                    Toast.makeText(HistoryAnalyzeActivity.this,R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE); //隐藏进度条
                    break;
            }
        }
    };

    /**
     * Parses the query payload into historyData and redraws the chart with both curves on bus
     * voltage. It runs on the main thread through handler after each successful query.
     */
    private void DataDeal(String message){
        //使能启动
        rotationRateBtn.setEnabled(true);
        rotationRateBtn2.setEnabled(true);
        bus1Bu.setEnabled(true);
        current1Bu.setEnabled(true);
        temperature1Bu.setEnabled(true);
        pressure1Bu.setEnabled(true);
        frequency1Bu.setEnabled(true);
        bus2Bu.setEnabled(true);
        current2Bu.setEnabled(true);
        temperature2Bu.setEnabled(true);
        pressure2Bu.setEnabled(true);
        frequency2Bu.setEnabled(true);
        zoomInBu.setEnabled(true);
        zoomOutBu.setEnabled(true);

        //开始解析
        StringDeal stringDeal=new StringDeal();
        String[] string=stringDeal.stringSeparation(message);
        // The final piece of the split is never parsed. With no record at all, historyDataLength
        // is 0 and the chart arrays below are empty.
        historyDataLength=string.length-1;//除去最后一项
        historyData=null;
        // A new array replaces any earlier query's data; startIndex, endIndex and displayType are
        // reset further down to match it.
        historyData=new String[7][historyDataLength];//创建可用数据
        Log.d("count",""+historyData[0].length);

        //数据分析
        DecimalFormat df=new DecimalFormat("0.00");//精确小数点
        for(int i=0;i<historyDataLength;i++){
            // Each record must split into at least seven fields: 0 to 4 and 6 are copied as they
            // are, while slot 5 is replaced by the computed rate. Record i is stored at column
            // historyDataLength-i-1, so with 3 records the first lands in column 2 and the last in
            // column 0.
            String[] ministr=stringDeal.minorstringSeparation(string[i]);//每组数据提取
            for(int j=0;j<7;j++){
                // j==5 reads row 4, which was filled earlier in this same pass over j, so the copy
                // of fields 0 to 4 must come first.
                if(j==5){
                    //转速百分比：频率除以每组最后一项
                    double temp= 1.0*Double.valueOf(historyData[j-1][historyDataLength-i-1])/Double.valueOf(ministr[ministr.length-1]);
                    historyData[j][historyDataLength-i-1]=df.format(temp*100);
                }else {
                    historyData[j][historyDataLength - i - 1] = ministr[j];
                }
            }
        }
        //显示数据初始化
        startIndex=0;
        dateIndex=4;
        displayType[0]=0;
        displayType[1]=0;
        // Colors match the selector highlight used in onClick: blue for the first curve and red
        // for the second.
        bus1Bu.setTextColor(Color.rgb(0,133,215));
        bus2Bu.setTextColor(Color.RED);
        // Loops run i < endIndex, so the chart shows all historyDataLength points.
        endIndex=historyDataLength;//可用日期范围内结束点

        //表格数据初始化
        chartData=new String[3][endIndex-startIndex];
        for(int i=startIndex;i<endIndex;i++){
            chartData[0][i-startIndex]=historyData[displayType[0]][i];
            chartData[1][i-startIndex]=historyData[displayType[1]][i];
            chartData[2][i-startIndex]=historyData[6][i].substring(4,6)+"/"+historyData[6][i].substring(6,8)+" "+historyData[6][i].substring(8,10)+":"+historyData[6][i].substring(10,12);

        }
        //表格显示
        showChart1(chartData[0],chartData[0],chartData[2]);

        //使能启动
        ratioText.setEnabled(true);
    }


    //初始化双曲线图表，两条曲线默认显示母线电压
    private void showChart1(String[] x,String[] y,String[] z){
        ClearButton1();
        ClearButton2();
        bus1Bu.setTextColor(Color.rgb(0,133,215));//设置按键字体颜色
        bus1Line.setVisibility(View.VISIBLE);//设置按键下方线条
        bus2Bu.setTextColor(Color.RED);//设置按键字体颜色
        bus2Line.setVisibility(View.VISIBLE);//设置按键下方线条
        //图像显示设置
        String[] temp={"母线（V）","母线（V）"};//图例
        String[] tempEn={"Bus voltage(V)","Bus voltage(V)"};//图例
        myDoubleMpLine=new MyDoubleMpLine(this,lineChart);
        myDoubleMpLine.setXYAxis();//1.设置XY轴
        // Only "cn" selects the Chinese legend; any other language value gets the English one,
        // unlike shiftLanguage, which tests for "en".
        if(currentuser.getLanguage().equals("cn")){
            myDoubleMpLine.setLineChartData(temp,x,y,z);//2.设置数据
        }else {
            myDoubleMpLine.setLineChartData(tempEn,x,y,z);//2.设置数据
        }

        myDoubleMpLine.setLineChartType(" ");//3.设置图表类型
        myDoubleMpLine.setLineChartTouch();//4.设置触摸事件
        myDoubleMpLine.setLegend();//5，设置图例
        myDoubleMpLine.setLineDataType(" ");//6.设置数值类型
        myDoubleMpLine.setItType();//双曲线会用到，开启两个Y轴数据显示
        //标题栏重置
        actionBar.setTitle(startDate+"-"+endDate);
    }

    //根据选定的类型更新chart1类型
    private void updataChart1Type(){
        String[] temp={"母线（V）","电流（V）","温度（℃）","压力（bar）","频率(Hz)","转速(%)"};
        String[] tempEn={"Bus voltage(V)","Current(V)","Temperature(℃)","Pressure(bar)","Frequency(Hz)","Rotation Rate(%)"};
        String[] type=new String[2];
        if(currentuser.getLanguage().equals("cn")){
        type[0]=temp[displayType[0]];
        type[1]=temp[displayType[1]];
        }else {
            type[0]=tempEn[displayType[0]];
            type[1]=tempEn[displayType[1]];
        }

        //新数据
        for(int i=startIndex;i<endIndex;i++){
            chartData[0][i-startIndex]=historyData[displayType[0]][i];
        }
        myDoubleMpLine.setLineChartData(type,chartData[0],chartData[1],chartData[2]);
        lineChart.setExtraLeftOffset(0);
        myDoubleMpLine.setXYAxis();
        myDoubleMpLine.updata();
    }
    //根据选定的类型更新chart2类型
    private void updataChart2Type(){
        String[] temp={"母线（V）","电流（V）","温度（℃）","压力（bar）","频率(Hz)","转速(%)"};
        String[] tempEn={"Bus voltage(V)","Current(V)","Temperature(℃)","Pressure(bar)","Frequency(Hz)","Rotation Rate(%)"};
        String[] type=new String[2];
        if(currentuser.getLanguage().equals("cn")){
            type[0]=temp[displayType[0]];
            type[1]=temp[displayType[1]];
        }else {
            type[0]=tempEn[displayType[0]];
            type[1]=tempEn[displayType[1]];
        }
        //新数据
        for(int i=startIndex;i<endIndex;i++){
            chartData[1][i-startIndex]=historyData[displayType[1]][i];
        }
        myDoubleMpLine.setLineChartData(type,chartData[0],chartData[1],chartData[2]);
        lineChart.setExtraLeftOffset(0);
        myDoubleMpLine.setXYAxis();
        myDoubleMpLine.updata();
    }
//**********************************************************************************************************************
    //*****************************操作事件设置
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {//只有创建后才显示右边的选择
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history_analyze, menu);
        // Returning true shows the menu; its settings item opens the date dialogs in
        // onOptionsItemSelected.
        return true;
    }
    //加载ActionBar事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            //弹出起止日期选择框
            setDateDialog(0);
            return true;
        }else if(id==android.R.id.home){//返回事件
            //返回上一界面
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //时间戳转换函数
    public static long getSecondsFromDate(String date){
        long seconds=0;
        if(date==null||date.trim().equals("")){
            return seconds;
        }
        SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//设置日期格式
        String timestr=date.substring(0,4)+"/"+date.substring(4,6)+"/"+date.substring(6,8)+" "+date.substring(8,10)+":"+date.substring(10,12)+":"+date.substring(12,14);
        try {
            seconds = format.parse(timestr).getTime() / 1000;
        }catch (ParseException e){
            e.printStackTrace();
        }
        return seconds;
    }

    @Override
    public void onClick(View v) {
        // Each selector acts only when the choice changes: it sets displayType, redraws that
        // curve, clears its group and highlights the pressed button. Pressing the current choice
        // again does nothing.
        switch (v.getId()){
            case R.id.bus1_historyanalyze://总线电压
                if(displayType[0]!=0){
                    displayType[0]=0;
                    updataChart1Type();//更新Y轴0
                    ClearButton1();
                    bus1Bu.setTextColor(Color.rgb(0,133,215));//设置按键字体颜色
                    bus1Line.setVisibility(View.VISIBLE);//设置按键下方线条
                }
                break;
            case R.id.bus2_historyanalyze:
                if(displayType[1]!=0){
                    displayType[1]=0;
                    updataChart2Type();//更新Y轴1
                    ClearButton2();
                    bus2Bu.setTextColor(Color.RED);//设置按键字体颜色
                    bus2Line.setVisibility(View.VISIBLE);//设置按键下方线条
                }
                break;
            case R.id.current1_historyanalyze:
                if(displayType[0]!=1){
                    displayType[0]=1;
                    updataChart1Type();//更新Y轴0
                    ClearButton1();
                    current1Bu.setTextColor(Color.rgb(0,133,215));//设置按键字体颜色
                    current1Line.setVisibility(View.VISIBLE);//设置按键下方线条

                }
                break;
            case R.id.current2_historyanalyze:
                if(displayType[1]!=1){
                    displayType[1]=1;
                    updataChart2Type();//更新Y轴1
                    ClearButton2();
                    current2Bu.setTextColor(Color.RED);//设置按键字体颜色
                    current2Line.setVisibility(View.VISIBLE);//设置按键下方线条
                }
                break;
            case R.id.temperature1_historyanalyze:
                if(displayType[0]!=2){
                    displayType[0]=2;
                    updataChart1Type();//更新Y轴0
                    ClearButton1();
                    temperature1Bu.setTextColor(Color.rgb(0,133,215));//设置按键字体颜色
                    temperature1Line.setVisibility(View.VISIBLE);//设置按键下方线条
                }
                break;
            case R.id.temperature2_historyanalyze:
                if(displayType[1]!=2){
                    displayType[1]=2;
                    updataChart2Type();//更新Y轴1
                    ClearButton2();
                    temperature2Bu.setTextColor(Color.RED);//设置按键字体颜色
                    temperature2Line.setVisibility(View.VISIBLE);//设置按键下方线条
                }
                break;
            case R.id.pressure1_historyanalyze:
                if(displayType[0]!=3){
                    displayType[0]=3;
                    updataChart1Type();//更新Y轴0
                    ClearButton1();
                    pressure1Bu.setTextColor(Color.rgb(0,133,215));//设置按键字体颜色
                    pressure1Line.setVisibility(View.VISIBLE);//设置按键下方线条
                }
                break;
            case R.id.pressure2_historyanalyze:
                if(displayType[1]!=3){
                    displayType[1]=3;
                    updataChart2Type();//更新Y轴1
                    ClearButton2();
                    pressure2Bu.setTextColor(Color.RED);//设置按键字体颜色
                    pressure2Line.setVisibility(View.VISIBLE);//设置按键下方线条
                }
                break;
            case R.id.frequency1_historyanalyze:
                if(displayType[0]!=4){
                    displayType[0]=4;
                    updataChart1Type();//更新Y轴0
                    ClearButton1();
                    frequency1Bu.setTextColor(Color.rgb(0,133,215));//设置按键字体颜色
                    frequency1Line.setVisibility(View.VISIBLE);//设置按键下方线条
                }
                break;
            case R.id.frequency2_historyanalyze:
                if(displayType[1]!=4){
                    displayType[1]=4;
                    updataChart2Type();//更新Y轴1
                    ClearButton2();
                    frequency2Bu.setTextColor(Color.RED);//设置按键字体颜色
                    frequency2Line.setVisibility(View.VISIBLE);//设置按键下方线条
                }
                break;
            case R.id.rotation_rate_historyanalyze_btn: //转速
                if(displayType[0] != 5){
                    displayType[0]=5;
                    updataChart1Type();//更新Y轴0
                    ClearButton1();
                    rotationRateBtn.setTextColor(Color.rgb(0,133,215));//设置按键字体颜色
                    rotationRateLine.setVisibility(View.VISIBLE);//设置按键下方线条
                }
                break;
            case R.id.rotation_rate_historyanalyze_btn_2: //转速
                if(displayType[1] != 5){
                    displayType[1]=5;
                    updataChart2Type();//更新Y轴1
                    ClearButton2();
                    rotationRateBtn2.setTextColor(Color.RED);//设置按键字体颜色
                    rotationRateLine2.setVisibility(View.VISIBLE);//设置按键下方线条
                }
                break;
            case R.id.zoomin_historyanalyze://表格放大设置
                // Zoom is handled entirely inside MyDoubleMpLine; these buttons are enabled only
                // after DataDeal has created it.
                myDoubleMpLine.setChartIn();
                break;
            case R.id.zoomout_historyanalyze://表格缩小设置
                myDoubleMpLine.setChartOut();
                break;
        }
    }

    //第一图Y轴按钮设置背景
    private void ClearButton1(){
        bus1Bu.setTextColor(Color.BLACK);//设置按键字体颜色
        current1Bu.setTextColor(Color.BLACK);//设置按键字体颜色
        temperature1Bu.setTextColor(Color.BLACK);//设置按键字体颜色
        pressure1Bu.setTextColor(Color.BLACK);//设置按键字体颜色
        frequency1Bu.setTextColor(Color.BLACK);//设置按键字体颜色
        rotationRateBtn.setTextColor(Color.BLACK);//设置按键字体颜色
        bus1Line.setVisibility(View.INVISIBLE);//设置按键下方线不可见
        current1Line.setVisibility(View.INVISIBLE);//设置按键下方线不可见
        temperature1Line.setVisibility(View.INVISIBLE);//设置按键下方线不可见
        pressure1Line.setVisibility(View.INVISIBLE);//设置按键下方线不可见
        frequency1Line.setVisibility(View.INVISIBLE);//设置按键下方线不可见
        rotationRateLine.setVisibility(View.INVISIBLE);//设置按键下方线不可见
    }
    //第二图Y轴按钮设置背景
    private void ClearButton2(){
        bus2Bu.setTextColor(Color.BLACK);//设置按键字体颜色
        current2Bu.setTextColor(Color.BLACK);//设置按键字体颜色
        temperature2Bu.setTextColor(Color.BLACK);//设置按键字体颜色
        pressure2Bu.setTextColor(Color.BLACK);//设置按键字体颜色
        frequency2Bu.setTextColor(Color.BLACK);//设置按键字体颜色
        rotationRateBtn2.setTextColor(Color.BLACK);//设置按键字体颜色
        bus2Line.setVisibility(View.INVISIBLE);//设置按键下方线不可见
        current2Line.setVisibility(View.INVISIBLE);//设置按键下方线不可见
        temperature2Line.setVisibility(View.INVISIBLE);//设置按键下方线不可见
        pressure2Line.setVisibility(View.INVISIBLE);//设置按键下方线不可见
        frequency2Line.setVisibility(View.INVISIBLE);//设置按键下方线不可见
        rotationRateLine2.setVisibility(View.INVISIBLE);//设置按键下方线不可见

    }

    //起始日期选择框
    private void setDateDialog(int type){
        //日期选择框样式定制，加载dialog布局，初始化控件
        View view=getLayoutInflater().inflate(R.layout.datedialog_layout,(ViewGroup) findViewById(R.id.datedialog_datedialog));
        final DatePicker datePicker=(DatePicker)view.findViewById(R.id.datePicker_datedialog);
        //日期初识化
        int year=2019;
        int month=1;
        int day=1;
        if(type==0) {
            //起始点日期初识化，取今日回溯90天内
            if (!startDate.equals("")) {
                // startDate is "yyyy/MM/dd", so the year, month and day sit at positions 0-4, 5-7
                // and 8-10. The month is reduced by 1 because DatePicker months run from 0 to 11.
                year = Integer.parseInt(startDate.substring(0, 4));
                Log.d("year", "" + year);
                month = Integer.parseInt(startDate.substring(5, 7)) - 1;
                Log.d("year", "" + month);
                day = Integer.parseInt(startDate.substring(8, 10));
                Log.d("year", "" + day);
                // The start can be picked from 90 days ago up to one second before now, so future
                // dates are excluded.
                datePicker.setMinDate((System.currentTimeMillis() / 1000 - 90 * 24 * 3600) * 1000);
                datePicker.setMaxDate(System.currentTimeMillis() - 1000);
            }
        }else if(type==1){
            //终止点日期初识化，取起始日期
            if(!endDate.equals("")){
                // The end must fall within 30 days after the chosen start. The 30L keeps the
                // product in long: 30 × 86400000 is 2592000000, which overflows int.
                long milltime=getSecondsFromDate2(startDate)*1000;
                datePicker.setMinDate(milltime);
                datePicker.setMaxDate(milltime+30L*24*3600*1000);
                //日期类信息转换表述信息
                SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd");
                // The end picker opens six days after the start: start at midnight + 7 days − 1
                // second is 23:59:59 on the sixth day, so 2019/03/01 gives 2019/03/07.
                Date d=new Date(milltime+7*24*3600*1000-1000);
                String s=format.format(d);
                year=Integer.parseInt(s.substring(   0,4));
                month=Integer.parseInt(s.substring(5,7))-1;
                day=Integer.parseInt(s.substring(8,10));
                Log.d("dateyear",year+"/"+month+"/"+day);
            }
        }
        //日期选择初识设置，选择变化判定
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Log.d("date",year+"/"+monthOfYear+"/"+dayOfMonth);
            }
        });
        //日期类弹出框
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        //绑定日期控件弹出框
        builder.setView(view);
        if(type==0) {
            builder.setTitle(R.string.start_date);//设置对话框标题
        }else {
            builder.setTitle(R.string.end_date);//设置对话框标题
        }
        //取消按钮
        builder.setNegativeButton(R.string.cancel,null);
        //确定按钮
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //调整月份是否满足两位数
                String m,d;
                // Month and day are padded to two digits so the stored date keeps the fixed
                // "yyyy/MM/dd" positions that the substring parsing above and getSecondsFromDate2
                // rely on.
                if(datePicker.getMonth()+1<10){
                    m="0"+(datePicker.getMonth()+1);
                }else{
                    m=""+(datePicker.getMonth()+1);
                }
                if(datePicker.getDayOfMonth()<10){
                    d="0"+datePicker.getDayOfMonth();
                }else {
                    d=""+datePicker.getDayOfMonth();
                }
                if(type==0){
                    // The start is saved before the end dialog opens; it is saved again if the end
                    // dialog is confirmed.
                    startDate=datePicker.getYear()+"/"+m+"/"+d;
                    Log.d("start",startDate);
                    setDateDialog(1);
                }else {
                    endDate = datePicker.getYear()+"/"+m+"/"+d;
                    StartSearchThread(code);//查找操作
                    Log.d("end",endDate);
                }


            }
        });
        builder.create().show();
    }
    //时间戳转换
    private long getSecondsFromDate2(String date)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

        Date d;
        try
        {
            d = format.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return 0;
        }

        return d.getTime() / 1000;
    }
    //语言切换
    public void shiftLanguage(String language){
        // "en" selects English and every other value, null excepted, selects Chinese. The change
        // is written into the base context's resources, so it affects views inflated afterward.
        if(language.equals("en")){
            // 本地语言设置
            Locale.setDefault(Locale.ENGLISH);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = Locale.ENGLISH;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }else{
            // 本地语言设置
            Locale.setDefault(Locale.CHINESE);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = Locale.CHINESE;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Asks StatusBarTint to make this activity's status bar transparent.
     */
    protected void setStatusBar() {
        new StatusBarTint().setTransparent(this);
    }

}
