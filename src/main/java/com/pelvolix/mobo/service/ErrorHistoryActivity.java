/*
 * Shows the readings a device logged just before a fault as a two-series line chart. onCreate
 * reads the fault record from the launching intent, turns it into a query command, and starts a
 * worker thread that fetches one line over HTTP. The thread posts the outcome to a Handler on the
 * main thread. The handler closes the loading dialog and then either shows a toast or passes the
 * payload to DataDeal. DataDeal unpacks 30 samples of 16 channels into historyData, adds a row of
 * clock labels, and draws the chart. Later button clicks change which channel each series shows,
 * using the shared displayType, historyData and chartData.
 */
package com.pelvolix.mobo.service;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;
import com.pelvolix.mpchart.line.MyDoubleMpLine;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is its own click listener for all 24 channel buttons and both zoom buttons; onClick
 * tells them apart by view id.
 */
public class ErrorHistoryActivity extends AppCompatActivity implements View.OnClickListener{

    private LineChart lineChart;

    /**
     * Buttons numbered 1 pick the channel for the first series and buttons numbered 2 pick it for
     * the second; each has a matching Line view below.
     */
    private Button bus1Bu,current1Bu,temperature1Bu,pressure1Bu,power1Bu,outVoltage1Bu,firstT1Bu,frequency1Bu;
    private Button transducerT1Bu,com1Bu,inPress1Bu,inOil1Bu;

    private Button bus2Bu,current2Bu,temperature2Bu,pressure2Bu,power2Bu,outVoltage2Bu,firstT2Bu,frequency2Bu;
    private Button transducerT2Bu,com2Bu,inPress2Bu,inOil2Bu;
    /**
     * Indicator views; on each side only the one under the selected button is made visible.
     */
    private View bus1Line,current1Line,temperature1Line,pressure1Line,power1Line,outVoltage1Line,firstT1Line,frequency1Line;
    private View transducerT1Line,com1Line,inPress1Line,inOil1Line;

    private View bus2Line,current2Line,temperature2Line,pressure2Line,power2Line,outVoltage2Line,firstT2Line,frequency2Line;
    private View transducerT2Line,com2Line,inPress2Line,inOil2Line;

    /**
     * Zoom buttons forward to setChartIn and setChartOut on myDoubleMpLine.
     */
    private Button zoomInBu,zoomOutBu;
    private ProgressDialog prodialog;
    /**
     * Created in showChart1; onClick returns early while it is still null.
     */
    private MyDoubleMpLine myDoubleMpLine;

    private ErrorListClass errorListClass;
    /**
     * Channel index shown by series 1 and series 2. Each value indexes both a historyData row and
     * the typeNames label list; the buttons only ever set 0–5 and 7–12.
     */
    private int displayType[]={0,0};

    /**
     * Copied from the intent's ErrorListClass in onCreate and used only to build the query
     * command.
     */
    private String code,modeID,errorDate;
    /**
     * historyData is 17 rows by 30 samples: rows 0–15 hold channels and row 16 holds each sample's
     * HH:mm:ss label. chartData's first two rows are the same array objects as the chosen
     * historyData rows, not copies, and its third row is the label row.
     */
    private String historyData[][],chartData[][];
    /**
     * Base query URL; the host comes from the mobo.host system property with a fallback, and the
     * worker thread appends command=<id>.
     */
    private String urlstr;

    /**
     * Values of Message.what that the worker thread posts to handler; handleMessage switches on
     * them.
     */
    private final int FIND_FINISH=1;
    private final int FIND_ERROR=2;
    private final int CONN_ERROR=3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_history);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null){
            actionBar.setTitle("故障前数据");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        urlstr="http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";

        initView();

        Intent intent = getIntent();
        // The launching intent must carry an ErrorListClass under "errorclass"; without it
        // errorListClass is null and the field reads below throw a NullPointerException.
        errorListClass= (ErrorListClass) intent.getSerializableExtra("errorclass");
        code=errorListClass.code;
        modeID=errorListClass.comID;
        errorDate=errorListClass.time;

        // The fetch starts only after initView, because the reply path in DataDeal recolors
        // buttons found there.
        StartSearchThread(modeID,code,errorDate);

    }

    private void initView() {
        lineChart= (LineChart) findViewById(R.id.chart_errorhistory);

        bus1Bu= (Button) findViewById(R.id.bus1_errorhistory);
        current1Bu= (Button) findViewById(R.id.current1_errorhistory);
        temperature1Bu= (Button) findViewById(R.id.temperature1_errorhistory);
        pressure1Bu= (Button) findViewById(R.id.pressure1_errorhistory);
        frequency1Bu= (Button) findViewById(R.id.frequency1_errorhistory);
        power1Bu= (Button) findViewById(R.id.power1_errorhistory);
        outVoltage1Bu= (Button) findViewById(R.id.outvoltage1_errorhistory);
        firstT1Bu= (Button) findViewById(R.id.firstt1_errorhistory);
        transducerT1Bu= (Button) findViewById(R.id.transducert1_errorhistory);
        com1Bu= (Button) findViewById(R.id.com1_errorhistory);
        inPress1Bu= (Button) findViewById(R.id.inpress1_errorhistory);
        inOil1Bu= (Button) findViewById(R.id.inmaster1_errorhistory);

        bus2Bu= (Button) findViewById(R.id.bus2_errorhistory);
        current2Bu= (Button) findViewById(R.id.current2_errorhistory);
        temperature2Bu= (Button) findViewById(R.id.temperature2_errorhistory);
        pressure2Bu= (Button) findViewById(R.id.pressure2_errorhistory);
        frequency2Bu= (Button) findViewById(R.id.frequency2_errorhistory);
        power2Bu= (Button) findViewById(R.id.power2_errorhistory);
        outVoltage2Bu= (Button) findViewById(R.id.outvoltage2_errorhistory);
        firstT2Bu= (Button) findViewById(R.id.firstt2_errorhistory);
        transducerT2Bu= (Button) findViewById(R.id.transducert2_errorhistory);
        com2Bu= (Button) findViewById(R.id.com2_errorhistory);
        inPress2Bu= (Button) findViewById(R.id.inpress2_errorhistory);
        inOil2Bu= (Button) findViewById(R.id.inmaster2_errorhistory);

        bus1Bu.setOnClickListener(this);
        current1Bu.setOnClickListener(this);
        temperature1Bu.setOnClickListener(this);
        pressure1Bu.setOnClickListener(this);
        frequency1Bu.setOnClickListener(this);
        power1Bu.setOnClickListener(this);
        outVoltage1Bu.setOnClickListener(this);
        firstT1Bu.setOnClickListener(this);
        transducerT1Bu.setOnClickListener(this);
        com1Bu.setOnClickListener(this);
        inPress1Bu.setOnClickListener(this);
        inOil1Bu.setOnClickListener(this);

        bus2Bu.setOnClickListener(this);
        current2Bu.setOnClickListener(this);
        temperature2Bu.setOnClickListener(this);
        pressure2Bu.setOnClickListener(this);
        frequency2Bu.setOnClickListener(this);
        power2Bu.setOnClickListener(this);
        outVoltage2Bu.setOnClickListener(this);
        firstT2Bu.setOnClickListener(this);
        transducerT2Bu.setOnClickListener(this);
        com2Bu.setOnClickListener(this);
        inPress2Bu.setOnClickListener(this);
        inOil2Bu.setOnClickListener(this);

        bus1Line=findViewById(R.id.bus1_line_errorhistory);
        current1Line=findViewById(R.id.current1_line_errorhistory);
        temperature1Line=findViewById(R.id.temperature1_line_errorhistory);
        pressure1Line=findViewById(R.id.pressure1_line_errorhistory);
        frequency1Line=findViewById(R.id.frequency1_line_errorhistory);
        power1Line=findViewById(R.id.power1_line_errorhistory);
        outVoltage1Line=findViewById(R.id.outvoltage1_line_errorhistory);
        firstT1Line=findViewById(R.id.firstt1_line_errorhistory);
        transducerT1Line=findViewById(R.id.transducert1_line_errorhistory);
        com1Line=findViewById(R.id.com1_line_errorhistory);
        inPress1Line=findViewById(R.id.inpress1_line_errorhistory);
        inOil1Line=findViewById(R.id.inmaster1_line_errorhistory);

        bus2Line=findViewById(R.id.bus2_line_errorhistory);
        current2Line=findViewById(R.id.current2_line_errorhistory);
        temperature2Line=findViewById(R.id.temperature2_line_errorhistory);
        pressure2Line=findViewById(R.id.pressure2_line_errorhistory);
        frequency2Line=findViewById(R.id.frequency2_line_errorhistory);
        power2Line=findViewById(R.id.power2_line_errorhistory);
        outVoltage2Line=findViewById(R.id.outvoltage2_line_errorhistory);
        firstT2Line=findViewById(R.id.firstt2_line_errorhistory);
        transducerT2Line=findViewById(R.id.transducert2_line_errorhistory);
        com2Line=findViewById(R.id.com2_line_errorhistory);
        inPress2Line=findViewById(R.id.inpress2_line_errorhistory);
        inOil2Line=findViewById(R.id.inmaster2_line_errorhistory);

        zoomInBu=(Button)findViewById(R.id.zoomin_errorhistory);
        zoomOutBu=(Button)findViewById(R.id.zoomout_errorhistory);
        zoomInBu.setOnClickListener(this);
        zoomOutBu.setOnClickListener(this);
    }

    public void StartSearchThread(String modeId,String code,String date){
        // Characters are picked by fixed position, so date must have single separators at indices
        // 4, 7, 10 and 13. A "yyyy-MM-dd HH:mm:ss" value becomes the 12-digit "yyyyMMddHHmm" with
        // the seconds dropped. A string shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        String datestr=date.substring(0,4)+date.substring(5,7)+date.substring(8,10)+date.substring(11,13)+date.substring(14,16);
        // The command reads M<modeId>@<code>@<yyyyMMddHHmm>; for modeId "3" and code "E7" it
        // starts "M3@E7@" and is followed by the 12 digits.
        String ID="M"+modeId+"@"+code+"@"+datestr;
        // The dialog is shown before the thread starts, so each handler branch can dismiss it.
        showDialog();
        getErrorHistoryThread searchBusThread = new getErrorHistoryThread(ID);
        searchBusThread.start();
    }

    /**
     * Runs on the main thread from the handler with the reply minus its "M1" prefix; only the
     * first segment returned by stringSeparation is used.
     */
    private void DataDeal(String receiveData){
        StringDeal stringDeal=new StringDeal();
        String[] dataStr=stringDeal.stringSeparation(receiveData);//历史数据
        int[] dimens = {17, 30};//数据库解析得到的数组维度
        historyData = (String[][])Array.newInstance(String.class, dimens);

        // historychild[0] is the end time as yyyyMMddHHmmss, followed by 480 values, 16 per
        // sample. With fewer than 481 entries the fill loop below throws
        // ArrayIndexOutOfBoundsException.
        String[] historychild = stringDeal.minorstringSeparation(dataStr[0]);//数据内容
        String endtime = historychild[0];//最后一次2s读取的时间
        Log.d("end",endtime);
        // Returns 0 when the time cannot be parsed, and the labels are then counted back from the
        // epoch.
        long seconds = ErrorHistoryActivity.getSecondsFromDate(endtime);

        // Samples are treated as 2 s apart and the last one is labelled with the end time: i=0
        // gets seconds-58 and i=29 gets seconds. substring(11,19) keeps the HH:mm:ss part of
        // "yyyy/MM/dd HH:mm:ss".
        for (int i=0;i<30;i++){
            historyData[16][i]=getStringDateFormSeconds(seconds-2*(29-i)).substring(11,19);
        }

        // Transposes the sample-major input into channel rows. Channel i of sample j sits at
        // j*16+i+1, where the +1 skips the time; for example, channel 5 of sample 2 is
        // historychild[38].
        for (int i=0;i<16;i++){
            for (int j=0;j<30;j++){
                historyData[i][j]=historychild[j*16+i+1];
            }
        }

        // Both series start on channel 2, the bus reading that matches the legend in showChart1.
        // Side 1 is highlighted blue and side 2 red, the same colors onClick uses.
        displayType[0] = 2;
        displayType[1] = 2;
        bus1Bu.setTextColor(Color.rgb(0, 133, 215));
        bus2Bu.setTextColor(Color.RED);

        // Rows 0 and 1 alias historyData rows, so the updataChart methods change a series by
        // replacing one reference.
        chartData = (String[][])Array.newInstance(String.class, 3, 30);
        chartData[0]=historyData[displayType[0]];
        chartData[1]=historyData[displayType[1]];
        chartData[2]=historyData[16];
        showChart1(chartData[0],chartData[1],chartData[2]);
    }

    /**
     * Builds a fresh MyDoubleMpLine on the layout's chart and configures it. Both legend names are
     * the bus label because both series start on channel 2. onClick and the update methods reuse
     * this instance afterwards.
     */
    private void showChart1(String[] busdata1,String[] busdata2,String[] date) {
        String[] busnames={"母线（V）","母线（V）"};
        myDoubleMpLine=new MyDoubleMpLine(ErrorHistoryActivity.this,lineChart);
        myDoubleMpLine.setXYAxis();
        myDoubleMpLine.setLineChartData(busnames, busdata1, busdata2, date);
        myDoubleMpLine.setLineChartType(" ");
        myDoubleMpLine.setLineChartTouch();
        myDoubleMpLine.setLegend();
        myDoubleMpLine.setLineDataType(" ");
        myDoubleMpLine.setItType();
    }

    private void updataChart1Type() {
        // The position in this list is the displayType value; position 2 is the bus label used at
        // start, and no button selects position 6.
        String[] typeNames = {"电流(V)", "温度(℃)", "母线(V)", "频率(Hz)", "压力（bar）", "输出电压(V)", "IO", "一级温度(℃)", "变频温度(℃)", "功率(kW)", "内压(MPa)", "进油温度(℃)", "通讯"};
        String[] typename = {typeNames[displayType[0]], typeNames[displayType[1]]};
        // Only the first series is re-pointed; chartData[1] and the time row are untouched, so the
        // other series and the x labels stay as they were.
        chartData[0] = historyData[displayType[0]];
        myDoubleMpLine.setLineChartData(typename, chartData[0], chartData[1], chartData[2]);
        // The offset is reset before setXYAxis rebuilds the axes for the new value range.
        lineChart.setExtraLeftOffset(0f);//修改大小后重新设置左偏移
        myDoubleMpLine.setXYAxis();
        myDoubleMpLine.updata();
    }

    private void updataChart2Type() {
        String[] typeNames = {"电流(V)", "温度(℃)", "母线(V)", "频率(Hz)", "压力（bar）", "输出电压(V)", "IO", "一级温度(℃)", "变频温度(℃)", "功率(kW)", "内压(MPa)", "进油温度(℃)", "通讯"};
        String[] typename = {typeNames[displayType[0]], typeNames[displayType[1]]};
        // Mirrors updataChart1Type, replacing only the second series and keeping chartData[0] and
        // the label row.
        chartData[1] = historyData[displayType[1]];
        myDoubleMpLine.setLineChartData(typename, chartData[0], chartData[1], chartData[2]);
        lineChart.setExtraLeftOffset(0f);//修改大小后重新设置左偏移
        myDoubleMpLine.setXYAxis();
        myDoubleMpLine.updata();
    }

    //时间转换成秒数
    public static long getSecondsFromDate(String datebegin){
        // Converts a 14-character yyyyMMddHHmmss string to epoch seconds. It inserts separators to
        // get "yyyy/MM/dd HH:mm:ss", then parses that in the device's default time zone. Null or
        // blank input returns 0, and so does a ParseException. A non-blank string shorter than 14
        // characters throws StringIndexOutOfBoundsException, which is not caught here.
        if(datebegin==null || datebegin.trim().equals("")){
            return 0;
        }
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        datebegin=datebegin.substring(0,4)+"/"+datebegin.substring(4,6)+"/"+datebegin.substring(6,8)+" "+
                datebegin.substring(8,10)+":"+datebegin.substring(10,12)+":"+datebegin.substring(12,14);
        try {
            Date date1=dateformat.parse(datebegin);
            // getTime is in milliseconds; integer division by 1000 drops the sub-second part.
            long date= date1.getTime()/1000;
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Inverse of getSecondsFromDate with the same pattern and default time zone, so a time
     * converted there and back keeps its clock reading.
     */
    private String getStringDateFormSeconds(long seconds){
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return dateformat.format(new Date(seconds*1000));
    }

    /**
     * Ignores every click until DataDeal has built chartData and the chart, so early taps,
     * including zoom, do nothing. A channel button changes its series only when the channel
     * differs. It then clears its whole side before highlighting the pressed button, because
     * clearing afterwards would undo the highlight.
     */
    @Override
    public void onClick(View v) {
        if (chartData==null || myDoubleMpLine==null){
            return;
        }
        switch (v.getId()){
            case R.id.zoomin_errorhistory:
                myDoubleMpLine.setChartIn();
                break;

            case R.id.zoomout_errorhistory:
                myDoubleMpLine.setChartOut();
                break;

            // Side-1 cases set displayType[0] and call updataChart1Type with blue text; side-2
            // cases set displayType[1] and call updataChart2Type with red text.
            case R.id.bus1_errorhistory:
                if (displayType[0]!=2){
                    displayType[0] = 2;
                    updataChart1Type();
                    ClearButton1();
                    bus1Bu.setTextColor(Color.rgb(0, 133, 215));
                    bus1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bus2_errorhistory:
                if (displayType[1]!=2){
                    displayType[1] = 2;
                    updataChart2Type();
                    ClearButton2();
                    bus2Bu.setTextColor(Color.RED);
                    bus2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.current1_errorhistory:
                if (displayType[0]!=0){
                    displayType[0] = 0;
                    updataChart1Type();
                    ClearButton1();
                    current1Bu.setTextColor(Color.rgb(0, 133, 215));
                    current1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.current2_errorhistory:
                if (displayType[1]!=0){
                    displayType[1] = 0;
                    updataChart2Type();
                    ClearButton2();
                    current2Bu.setTextColor(Color.RED);
                    current2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.temperature1_errorhistory:
                if (displayType[0]!=1){
                    displayType[0] = 1;
                    updataChart1Type();
                    ClearButton1();
                    temperature1Bu.setTextColor(Color.rgb(0, 133, 215));
                    temperature1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.temperature2_errorhistory:
                if (displayType[1]!=1){
                    displayType[1] = 1;
                    updataChart2Type();
                    ClearButton2();
                    temperature2Bu.setTextColor(Color.RED);
                    temperature2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.pressure1_errorhistory:
                if (displayType[0]!=4){
                    displayType[0] = 4;
                    updataChart1Type();
                    ClearButton1();
                    pressure1Bu.setTextColor(Color.rgb(0, 133, 215));
                    pressure1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.pressure2_errorhistory:
                if (displayType[1]!=4){
                    displayType[1] = 4;
                    updataChart2Type();
                    ClearButton2();
                    pressure2Bu.setTextColor(Color.RED);
                    pressure2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.frequency1_errorhistory:
                if (displayType[0]!=3){
                    displayType[0] = 3;
                    updataChart1Type();
                    ClearButton1();
                    frequency1Bu.setTextColor(Color.rgb(0, 133, 215));
                    frequency1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.frequency2_errorhistory:
                if (displayType[1]!=3){
                    displayType[1] = 3;
                    updataChart2Type();
                    ClearButton2();
                    frequency2Bu.setTextColor(Color.RED);
                    frequency2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.power1_errorhistory:
                if (displayType[0]!=9){
                    displayType[0] = 9;
                    updataChart1Type();
                    ClearButton1();
                    power1Bu.setTextColor(Color.rgb(0, 133, 215));
                    power1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.power2_errorhistory:
                if (displayType[1]!=9){
                    displayType[1] = 9;
                    updataChart2Type();
                    ClearButton2();
                    power2Bu.setTextColor(Color.RED);
                    power2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.outvoltage1_errorhistory:
                if (displayType[0]!=5){
                    displayType[0] = 5;
                    updataChart1Type();
                    ClearButton1();
                    outVoltage1Bu.setTextColor(Color.rgb(0, 133, 215));
                    outVoltage1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.outvoltage2_errorhistory:
                if (displayType[1]!=5){
                    displayType[1] = 5;
                    updataChart2Type();
                    ClearButton2();
                    outVoltage2Bu.setTextColor(Color.RED);
                    outVoltage2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.firstt1_errorhistory:
                if (displayType[0]!=7){
                    displayType[0] = 7;
                    updataChart1Type();
                    ClearButton1();
                    firstT1Bu.setTextColor(Color.rgb(0, 133, 215));
                    firstT1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.firstt2_errorhistory:
                if (displayType[1]!=7){
                    displayType[1] = 7;
                    updataChart2Type();
                    ClearButton2();
                    firstT2Bu.setTextColor(Color.RED);
                    firstT2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.transducert1_errorhistory:
                if (displayType[0]!=8){
                    displayType[0] = 8;
                    updataChart1Type();
                    ClearButton1();
                    transducerT1Bu.setTextColor(Color.rgb(0, 133, 215));
                    transducerT1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.transducert2_errorhistory:
                if (displayType[1]!=8){
                    displayType[1] = 8;
                    updataChart2Type();
                    ClearButton2();
                    transducerT2Bu.setTextColor(Color.RED);
                    transducerT2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.com1_errorhistory:
                // The com buttons select index 12, the last typeNames entry, which is still one of
                // the 16 channel rows in historyData.
                if (displayType[0]!=12){
                    displayType[0] = 12;
                    updataChart1Type();
                    ClearButton1();
                    com1Bu.setTextColor(Color.rgb(0, 133, 215));
                    com1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.com2_errorhistory:
                if (displayType[1]!=12){
                    displayType[1] = 12;
                    updataChart2Type();
                    ClearButton2();
                    com2Bu.setTextColor(Color.RED);
                    com2Line.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.inpress1_errorhistory:
                if (displayType[0]!=10){
                    displayType[0] = 10;
                    updataChart1Type();
                    ClearButton1();
                    inPress1Bu.setTextColor(Color.rgb(0, 133, 215));
                    inPress1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.inpress2_errorhistory:
                if (displayType[1]!=10){
                    displayType[1] = 10;
                    updataChart2Type();
                    ClearButton2();
                    inPress2Bu.setTextColor(Color.RED);
                    inPress2Line.setVisibility(View.VISIBLE);
                }
                break;

            // The inmaster ids belong to the inOil buttons and select channel 11.
            case R.id.inmaster1_errorhistory:
                if (displayType[0]!=11){
                    displayType[0] = 11;
                    updataChart1Type();
                    ClearButton1();
                    inOil1Bu.setTextColor(Color.rgb(0, 133, 215));
                    inOil1Line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.inmaster2_errorhistory:
                if (displayType[1]!=11){
                    displayType[1] = 11;
                    updataChart2Type();
                    ClearButton2();
                    inOil2Bu.setTextColor(Color.RED);
                    inOil2Line.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    /**
     * Resets every side-1 button to black and hides its indicator; INVISIBLE rather than GONE
     * keeps the layout from shifting. The caller then highlights one button.
     */
    private void ClearButton1() {
        bus1Bu.setTextColor(Color.BLACK);
        current1Bu.setTextColor(Color.BLACK);
        temperature1Bu.setTextColor(Color.BLACK);
        pressure1Bu.setTextColor(Color.BLACK);
        frequency1Bu.setTextColor(Color.BLACK);
        power1Bu.setTextColor(Color.BLACK);
        outVoltage1Bu.setTextColor(Color.BLACK);
        firstT1Bu.setTextColor(Color.BLACK);
        transducerT1Bu.setTextColor(Color.BLACK);
        com1Bu.setTextColor(Color.BLACK);
        inPress1Bu.setTextColor(Color.BLACK);
        inOil1Bu.setTextColor(Color.BLACK);


        bus1Line.setVisibility(View.INVISIBLE);
        current1Line.setVisibility(View.INVISIBLE);
        temperature1Line.setVisibility(View.INVISIBLE);
        pressure1Line.setVisibility(View.INVISIBLE);
        frequency1Line.setVisibility(View.INVISIBLE);
        power1Line.setVisibility(View.INVISIBLE);
        outVoltage1Line.setVisibility(View.INVISIBLE);
        firstT1Line.setVisibility(View.INVISIBLE);
        transducerT1Line.setVisibility(View.INVISIBLE);
        com1Line.setVisibility(View.INVISIBLE);
        inPress1Line.setVisibility(View.INVISIBLE);
        inOil1Line.setVisibility(View.INVISIBLE);
    }
    /**
     * Same reset for the side-2 buttons and indicators, used before a side-2 button is
     * highlighted.
     */
    private void ClearButton2() {
        bus2Bu.setTextColor(Color.BLACK);
        current2Bu.setTextColor(Color.BLACK);
        temperature2Bu.setTextColor(Color.BLACK);
        pressure2Bu.setTextColor(Color.BLACK);
        frequency2Bu.setTextColor(Color.BLACK);
        power2Bu.setTextColor(Color.BLACK);
        outVoltage2Bu.setTextColor(Color.BLACK);
        firstT2Bu.setTextColor(Color.BLACK);
        transducerT2Bu.setTextColor(Color.BLACK);
        com2Bu.setTextColor(Color.BLACK);
        inPress2Bu.setTextColor(Color.BLACK);
        inOil2Bu.setTextColor(Color.BLACK);

        bus2Line.setVisibility(View.INVISIBLE);
        current2Line.setVisibility(View.INVISIBLE);
        temperature2Line.setVisibility(View.INVISIBLE);
        pressure2Line.setVisibility(View.INVISIBLE);
        frequency2Line.setVisibility(View.INVISIBLE);
        power2Line.setVisibility(View.INVISIBLE);
        outVoltage2Line.setVisibility(View.INVISIBLE);
        firstT2Line.setVisibility(View.INVISIBLE);
        transducerT2Line.setVisibility(View.INVISIBLE);
        com2Line.setVisibility(View.INVISIBLE);
        inPress2Line.setVisibility(View.INVISIBLE);
        inOil2Line.setVisibility(View.INVISIBLE);
    }

    /**
     * The settings item is consumed with no action; the up arrow enabled in onCreate finishes the
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();  //actionbar

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else if (id==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //出现等待弹窗
    private void showDialog() {
        // A new dialog is made on each call; the handler dismisses it on each of its three
        // results.
        prodialog=new ProgressDialog(ErrorHistoryActivity.this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage("正在加载...    ");
        prodialog.show();
    }


    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and handleMessage may touch views. A what that is none of the three constants matches
     * no case and does nothing.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FIND_FINISH:
                    prodialog.dismiss();
                    // msg.obj is the server line with its two-character status prefix removed.
                    String receData= (String) msg.obj;
                    DataDeal(receData);
                    break;
                case FIND_ERROR:
                    Toast.makeText(ErrorHistoryActivity.this,"无历史数据",Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(ErrorHistoryActivity.this,"网络连接错误",Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
            }
        }
    };

    //异步获取在线历史数据
    public class getErrorHistoryThread extends Thread{
        /**
         * Worker that performs one blocking HTTP GET off the main thread and reports back only
         * through handler messages.
         */
        String URLSTR;
        String Command;
        String content;
        String line;
        public getErrorHistoryThread(String Command){
            this.Command=Command;
            // The command is appended as-is after command= in the query string.
            URLSTR=urlstr+"command="+Command;
            Log.d("error",URLSTR);
        }
        @Override
        public void run() {
            super.run();
            URL url = null;
            try {
                url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection urlConnection=null;
            try {
                URL url1=new URL(URLSTR);
                urlConnection= (HttpURLConnection) url1.openConnection();
                // Only the connect phase is limited to 10 s; reading uses the connection's default
                // read timeout.
                urlConnection.setConnectTimeout(10000);
                InputStream in=urlConnection.getInputStream();
                BufferedReader reader=new BufferedReader(new InputStreamReader(in));
                // Only the first line of the response body is read; anything after it is ignored.
                line=reader.readLine();
                reader.close();
                Message msg=Message.obtain();
                // A line starting "M1" carries data after the prefix, and exactly "M0" means no
                // records. A null line or one shorter than two characters throws here and is
                // reported as CONN_ERROR below.
                if (line.substring(0,2).equals("M1")){
                    msg.what=FIND_FINISH;
                }else if (line.equals("M0")){
                    msg.what=FIND_ERROR;
                }
                // For "M0" this is the empty string, which the FIND_ERROR branch never reads.
                msg.obj=line.substring(2);
                Log.d("line",line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                // Any failure, from opening the connection through reading to checking the prefix,
                // is reported as a network error.
                Message msg=Message.obtain();
                msg.what=CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // Runs on both the success and failure paths, releasing the connection once the
                // line is read or the attempt fails.
                if (urlConnection!=null){
                    urlConnection.disconnect();
                }
            }
        }
    }

    /**
     * Delegates to StatusBarTint; onCreate calls it right after setContentView.
     */
    protected void setStatusBar() {
        StatusBarTint statusBarTint=new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
}
