/*
 * Fetches a device's readings for a date range from a server, groups them into per-day averages,
 * maxima and minima for current, temperature and pressure, and plots the daily values on a line
 * chart. Control runs from onCreate to a background thread that sends one HTTP command and posts
 * the reply to a main-thread Handler. The Handler parses the reply into per-reading arrays, builds
 * the per-day arrays, wires up the views and draws the chart, in that order. Tapping a chart point
 * shows that day's figures and the change from the previous day. The three buttons switch the
 * plotted quantity through displayType and recompute the whole-range figures. Pressure is shown
 * multiplied by 10 wherever it is formatted.
 */
package com.pelvolix.mobo2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mpchart.line.MyMpLineChart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class HistoryRatioGPActivity extends AppCompatActivity implements View.OnClickListener{
    private CURRENTUSER currentuser;
    private ActionBar actionBar;
    private String code;
    private String urlstr;

    private MyMpLineChart    myMpLineChart;

    private LineChart lineChart;

    private Button current1Bu;
    private Button temperature1Bu;
    private Button pressure1Bu;
    private TextView dayAverageText;
    private TextView frontDayRatioText;
    private TextView dayMaxText;
    private TextView dayMinText;
    private TextView timeAverageText;
    private TextView timeMaxText;
    private TextView timeMinText;

    /**
     * Write cursor for the per-day arrays inside initData; when the loop ends it equals DAYCOUNT.
     */
    private int dayCount;
    /**
     * Number of consecutive day runs, computed by calDayCount before initData and used to size
     * every per-day array.
     */
    private int DAYCOUNT;
    /**
     * The per-day arrays share one index, which is also the chart's x index, because the chart is
     * built from them with one date label per day.
     */
    private String[] dateArray;
    private String[] dateFormatArray;
    private String[] currentArray;
    private String[] tArray;
    private String[] pressArray;
    private String[] maxcurrentArray;
    private String[] maxtArray;
    private String[] maxpressArray;
    private String[] mincurrentArray;
    private String[] mintArray;
    private String[] minpressArray;


    /**
     * Per-reading values filled by DataDeal; all four arrays have the same length and index i is
     * one reading, in reverse of the order the server sent.
     */
    private String[] currentStrings;
    private String[] temperatureStrings;
    private String[] pressStrings;
    private String[] dateStrings;

    private    String startDate;
    private    String endDate;

    private    DecimalFormat df0    = new DecimalFormat("###");
    /**
     * The US symbols force "." as the decimal separator, which Float.parseFloat needs when
     * calDayRate reads the per-day strings back.
     */
    private    DecimalFormat df1    = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * 0 selects current, 1 temperature and 2 pressure; it picks the arrays in the chart listener,
     * the arrays in onClick and the label in updataChart1Type.
     */
    private    int       displayType = 0;

    /**
     * Codes carried in message.what from getDataThread to the handler.
     */
    private final int FIND_FINISH    = 1;
    private final int FIND_ERROR    = 2;
    private final int CONN_ERROR    = 3;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_ratio_gp);
        // The intent must carry the user object, because its URL is read below; START and END go
        // into the title and into the server command.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        startDate   = getIntent().getStringExtra("START");
        endDate     = getIntent().getStringExtra("END");
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.daily_chain_ratio)+"("+startDate+"-"+endDate+")");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
       }
        code = getIntent().getStringExtra("CODE");
        urlstr = currentuser.getUrlString();
        // The progress bar must be looked up before StartSearchThread makes it visible.
        progressBar     = findViewById(R.id.ProgressBar_HistoryRatioGP);
        StartSearchThread(code);
    }
    /**
     * Runs only after DataDeal has filled currentStrings, since it computes whole-range current
     * figures at once. It also registers the button listeners, so no switch can reach onClick
     * before showChart1 has created myMpLineChart.
     */
    private void initView(){

        lineChart = findViewById(R.id.chart_historyratioGP);

        current1Bu = findViewById(R.id.current1_historyratioGP);
        temperature1Bu = findViewById(R.id.temperature1_historyratioGP);
        pressure1Bu = findViewById(R.id.pressure1_historyratioGP);
        current1Bu.setOnClickListener(this);
        temperature1Bu.setOnClickListener(this);
        pressure1Bu.setOnClickListener(this);

        dayAverageText = findViewById(R.id.dayAverage_HistoryRatioGP);
        frontDayRatioText = findViewById(R.id.frontDayRatio_HistoryRatioGP);
        dayMaxText = findViewById(R.id.dayMax_HistoryRatioGP);
        dayMinText = findViewById(R.id.dayMin_HistoryRatioGP);

        timeAverageText = findViewById(R.id.timeAverage_HistoryRatioGP);
        timeMaxText = findViewById(R.id.timeMax_HistoryRatioGP);
        timeMinText = findViewById(R.id.timeMin_HistoryRatioGP);
        // Only readings with positive current count toward the average; currents {4, 0, 6} give 10
        // / 2 = "5.0".
        int    realDataCount  = 0;
        float  sumzero        = 0;
        for (int i=0;i<currentStrings.length;i++){
            if (Float.parseFloat(currentStrings[i])>0){
                realDataCount++;
                sumzero+=Float.parseFloat(currentStrings[i]);
            }
        }
        timeAverageText.setText(df1.format(sumzero/realDataCount));
        // The min and max come from calMinValue and calMaxValue, where the first reading always
        // seeds the result.
        timeMinText.setText(df1.format(calMinValue(currentStrings)));
        timeMaxText.setText(df1.format(calMaxValue(currentStrings)));
    }
    /**
     * Builds the chart from the per-day current averages and date labels, and highlights the
     * current button as the default view.
     */
    private void showChart1(String[] currentDatas,String[] time){
        ClearButton1();
        current1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
        String[]currentLabels    = {"电流（A）"};
        String[]currentLabels_EN   = {"Current(A)"};
        myMpLineChart = new MyMpLineChart(HistoryRatioGPActivity.this,lineChart);
        myMpLineChart.setXYAxis();
        // Any language other than "cn" gets the English legend.
        if (currentuser.getLanguage().equals("cn"))
            myMpLineChart.setLineChartData(currentLabels,currentDatas,time);
        else
            myMpLineChart.setLineChartData(currentLabels_EN,currentDatas,time);
        myMpLineChart.setLineChartType(" ");
        myMpLineChart.setLineChartTouch();
        myMpLineChart.setLegend();
        myMpLineChart.setLineDataType(" ");
        myMpLineChart.setItType();
        // The selected entry's x index points straight into the per-day arrays for the quantity
        // chosen by displayType.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                Log.d("index",""+dataSetIndex);
                switch (displayType){
                    case 0:
                    {
                        dayAverageText.setText(currentArray[e.getXIndex()]);
                        dayMaxText.setText(maxcurrentArray[e.getXIndex()]);
                        dayMinText.setText(mincurrentArray[e.getXIndex()]);
                        calDayRate(currentArray,e.getXIndex());
                        break;
                    }
                    case 1:
                    {
                        dayAverageText.setText(tArray[e.getXIndex()]);
                        dayMaxText.setText(maxtArray[e.getXIndex()]);
                        dayMinText.setText(mintArray[e.getXIndex()]);
                        calDayRate(tArray,e.getXIndex());
                        break;
                    }
                    case 2:
                    {
                        dayAverageText.setText(pressArray[e.getXIndex()]);
                        dayMaxText.setText(maxpressArray[e.getXIndex()]);
                        dayMinText.setText(minpressArray[e.getXIndex()]);
                        calDayRate(pressArray,e.getXIndex());
                        break;
                    }
                }

            }

            @Override
            public void onNothingSelected() {

            }
        });
    }
    /**
     * Shows the percent change of a day's average against the previous day. For example, a
     * previous value of 10 and a current value of 12 give (12-10)/10*100 = 20, shown in red as
     * "+20.0%". Equal values take the else branch and show a green "-0.0%".
     */
    private void calDayRate (String[] array, int postion){
        float todayaverage = Float.parseFloat(array[postion]);
        float frontdayaverage = 0;
        if(postion>0){
            frontdayaverage =Float.parseFloat(array[postion-1]);
        }
        // On the first day, or when the previous average is not positive, there is no base to
        // divide by, so the text is a grey "--".
        if (frontdayaverage>0){
            if (todayaverage>frontdayaverage){
                float ratio = (todayaverage-frontdayaverage)/frontdayaverage*100;
                frontDayRatioText.setTextColor(0xffff0000);
                frontDayRatioText.setText("+"+df1.format(ratio)+"%");
            }else{
                float ratio = (frontdayaverage-todayaverage)/frontdayaverage*100;
                frontDayRatioText.setTextColor(0xff00ff00);
                frontDayRatioText.setText("-"+df1.format(ratio)+"%");
            }
        }else{
            frontDayRatioText.setTextColor(0xff888888);
            frontDayRatioText.setText("--");
        }


    }
    /**
     * Resets all three buttons to the disabled color before the caller highlights one of them.
     */
    private void ClearButton1(){
        current1Bu.setBackgroundColor(getColor(R.color.common_white_disabled));
        temperature1Bu.setBackgroundColor(getColor(R.color.common_white_disabled));
        pressure1Bu.setBackgroundColor(getColor(R.color.common_white_disabled));

    }
    /**
     * Groups readings into runs by day key and fills per-day average, max and min strings.
     */
    private void initData(){

        // Every per-day array is sized DAYCOUNT, which rests on calDayCount splitting days by the
        // same eight-character rule used here.
        dateArray = new String[DAYCOUNT];
        currentArray = new String[DAYCOUNT];
        tArray = new String[DAYCOUNT];
        pressArray = new String[DAYCOUNT];

        maxcurrentArray = new String[DAYCOUNT];
        maxtArray = new String[DAYCOUNT];
        maxpressArray = new String[DAYCOUNT];

        mincurrentArray = new String[DAYCOUNT];
        mintArray = new String[DAYCOUNT];
        minpressArray = new String[DAYCOUNT];

        // The first eight characters of a timestamp are its day key; the first reading seeds the
        // sums, max and min of the first day.
        String previousDay = dateStrings[0].substring(0,8);//记录最初天
        float sum   = Float.parseFloat(currentStrings[0]);
        float sumt     = Float.parseFloat(temperatureStrings[0]);
        float sumpress     = Float.parseFloat(pressStrings[0]);

        float maxcurrent    = Float.parseFloat(currentStrings[0]);
        float maxt      = Float.parseFloat(temperatureStrings[0]);
        float maxpress      = Float.parseFloat(pressStrings[0]);

        float mincurrent    = Float.parseFloat(currentStrings[0]);
        float mint      = Float.parseFloat(temperatureStrings[0]);
        float minpress      = Float.parseFloat(pressStrings[0]);

        // Counts the readings folded into the open day's sums.
        int   cunt = 1;
        dayCount = 0;
        int dataLength = dateStrings.length;
        dateArray[dayCount] = previousDay;
        // A lone reading is visited once, as its own day, so that the close below fills that day.
        // Counted twice, its average stays the same.
        for (int i = dataLength > 1 ? 1 : 0;i<dataLength;i++){
            String thisDay = dateStrings[i].substring(0,8);
            // On a day change the open day is closed and written at dayCount, then reading i seeds
            // the new day whatever its current is.
            if (!previousDay.equals(thisDay)){
                Log.d("daycountt", ""+dayCount);
                if (cunt>0){
                    tArray[dayCount] = df1.format(sumt/cunt);
                    currentArray[dayCount] = df1.format(sum/cunt);
                    // Pressure is scaled by 10; daily readings 1.2 and 1.4 give (2.6 * 10) / 2 =
                    // "13.0".
                    pressArray[dayCount] = df1.format(sumpress*10/cunt);
                }else {
                    tArray[dayCount] = "0";
                    currentArray[dayCount] = "0";
                    pressArray[dayCount] = "0";
                }

                sum   = Float.parseFloat(currentStrings[i]);
                sumt     = Float.parseFloat(temperatureStrings[i]);
                sumpress     = Float.parseFloat(pressStrings[i]);

                maxcurrentArray[dayCount] = df1.format(maxcurrent);
                maxtArray[dayCount] = df1.format(maxt);
                maxpressArray[dayCount] = df1.format(maxpress*10);

                mincurrentArray[dayCount] = df1.format(mincurrent);
                mintArray[dayCount] = df1.format(mint);
                minpressArray[dayCount] = df1.format(minpress*10);

                maxcurrent    = Float.parseFloat(currentStrings[i]);
                maxt      = Float.parseFloat(temperatureStrings[i]);
                maxpress      = Float.parseFloat(pressStrings[i]);

                mincurrent    = maxcurrent;
                mint      = maxt;
                minpress      = maxpress;
                //获得新日期
                previousDay = thisDay;
                cunt    = 1;
                dayCount++;
                // Records the new day's key at the advanced cursor so that dateArray stays aligned
                // with the value arrays.
                dateArray[dayCount] = previousDay;
            }else{
                // Within a day, readings join the sums, max and min only when their current is
                // positive.
                if (Float.parseFloat(currentStrings[i])>0){
                    sum+=Float.parseFloat(currentStrings[i]);//新一天的累计电流值
                    sumt+=Float.parseFloat(temperatureStrings[i]);//新一天的累计温度
                    sumpress+=Float.parseFloat(pressStrings[i]);
                    cunt++;
                    if (maxcurrent<Float.parseFloat(currentStrings[i]))
                        maxcurrent      = Float.parseFloat(currentStrings[i]);//新一天的最大电流
                    if (maxt<Float.parseFloat(temperatureStrings[i]))
                        maxt        = Float.parseFloat(temperatureStrings[i]);
                    if (maxpress<Float.parseFloat(pressStrings[i]))
                        maxpress        = Float.parseFloat(pressStrings[i]);

                    if (mincurrent>Float.parseFloat(currentStrings[i]))
                        mincurrent      = Float.parseFloat(currentStrings[i]);//新一天的最小电流
                    if (mint>Float.parseFloat(temperatureStrings[i]))
                        mint        = Float.parseFloat(temperatureStrings[i]);
                    if (minpress>Float.parseFloat(pressStrings[i]))
                        minpress        = Float.parseFloat(pressStrings[i]);
                }
            }
            // The last reading closes the open day, whether it began a new day or joined one, and
            // this leaves dayCount equal to DAYCOUNT.
            if (i==(dataLength-1)){
                if (cunt>0){
                    tArray[dayCount] = df1.format(sumt/cunt);
                    currentArray[dayCount] = df1.format(sum/cunt);
                    pressArray[dayCount] = df1.format(sumpress*10/cunt);
                }else {
                    tArray[dayCount] = "0";
                    currentArray[dayCount] = "0";
                    pressArray[dayCount] = "0";
                }
                maxcurrentArray[dayCount] = df1.format(maxcurrent);
                maxtArray[dayCount] = df1.format(maxt);
                maxpressArray[dayCount] = df1.format(maxpress*10);

                mincurrentArray[dayCount] = df1.format(mincurrent);
                mintArray[dayCount] = df1.format(mint);
                minpressArray[dayCount] = df1.format(minpress*10);

                dayCount++;
                cunt    = 0;
            }
        }
        // Turns each eight-character day key into a 4/2/2 slash-separated chart label.
        dateFormatArray = new String[dateArray.length];
        for (int i=0;i<dateArray.length;i++){
            Log.d("detee",dateArray[i]);
            dateFormatArray[i] = dateArray[i].substring(0, 4) + "/"
                    +dateArray[i].substring(4, 6) + "/"
                    +dateArray[i].substring(6, 8);
        }
    }
    /**
     * Switches the plotted quantity. A click on the type already shown changes no data but still
     * clears the selected-day fields.
     */
    @Override
    public void onClick(View v) {
        String[] displayDatas = null;
        Log.d("type",""+displayType);
        switch (v.getId()){
            case R.id.current1_historyratioGP:
                if(displayType != 0){
                    displayType     = 0;
                    updataChart1Type();
                    ClearButton1();
                    current1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
                    displayDatas = currentStrings;
                }
                break;
            case R.id.temperature1_historyratioGP:
                if(displayType != 1){
                    displayType        = 1;
                    updataChart1Type();
                    ClearButton1();
                    temperature1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
                    displayDatas = temperatureStrings;
                }
                break;
            case R.id.pressure1_historyratioGP:
                if(displayType != 2){
                    displayType        = 2;
                    updataChart1Type();
                    ClearButton1();
                    pressure1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
                    displayDatas = pressStrings;
                }
                break;
            default:
                displayType        = 0;
                updataChart1Type();
                ClearButton1();
                current1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
                displayDatas = currentStrings;
        }
        // The old selection belongs to the previous quantity, so the per-day fields go back to
        // "--" until a new point is tapped.
        dayAverageText.setText("--");
        frontDayRatioText.setText("--");
        dayMaxText.setText("--");
        dayMinText.setText("--");

        // the already selected type was clicked again
        if (displayDatas == null) {
            return;
        }
        int    realDataCount  = 0;
        float  sum        = 0;
        // The filter always tests currentStrings, so temperature and pressure figures also include
        // only readings whose current is positive.
        for (int i=0;i<displayDatas.length;i++){
            if (Float.parseFloat(currentStrings[i])>0){
                realDataCount++;
                sum+=Float.parseFloat(displayDatas[i]);
                Log.d("average",""+sum);
            }
        }
        float average  = sum/realDataCount;
        // Pressure figures are scaled by 10 to match the per-day pressure arrays.
        if (displayType == 2){
            timeAverageText.setText(df1.format(average*10));
            timeMinText.setText(df1.format(calMinValue(displayDatas)*10));
            timeMaxText.setText(df1.format(calMaxValue(displayDatas)*10));
        }else{
            timeAverageText.setText(df1.format(average));
            timeMinText.setText(df1.format(calMinValue(displayDatas)));
            timeMaxText.setText(df1.format(calMaxValue(displayDatas)));
        }
    }

    /**
     * Replaces the chart data with the per-day array for displayType and redraws the chart; it
     * depends on showChart1 having created myMpLineChart.
     */
    private void updataChart1Type(){
        // Indexed by displayType, so displayType must be 0, 1 or 2.
        String labelC[]   = {"电流（V）","温度（℃）","压力（bar）"};
        String labelC_EN[]   = {"Current(V)","Temperature(℃)","Pressure(bar)"};
        String label[] = new String[1];
        if (currentuser.getLanguage().equals("cn"))
            label[0]   = labelC[displayType];
        else
            label[0]   = labelC_EN[displayType];
        switch (displayType){
            case 0:
                myMpLineChart.setLineChartData(label,currentArray,dateFormatArray);
                break;
            case 1:
                myMpLineChart.setLineChartData(label,tArray,dateFormatArray);
                break;
            case 2:
                myMpLineChart.setLineChartData(label,pressArray,dateFormatArray);
                break;
            default:
        }
        myMpLineChart.setLineDataType(" ");
        myMpLineChart.setXYAxis();
        myMpLineChart.updata();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen; the settings item is consumed with no action.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * 计算最大值
     * */
    private float calMaxValue(String[] datas){
        float max = Float.parseFloat(datas[0]);
        for (int i= 1;i<datas.length;i++){
            if (Float.parseFloat(currentStrings[i])>0){
                if (max<Float.parseFloat(datas[i]))
                    max      = Float.parseFloat(datas[i]);
            }
        }
        return max;
    }
    /**
     * 计算最小值
     * */
    private float calMinValue(String[] datas){
        // Same filtering as calMaxValue; index 0 seeds the minimum whatever its current.
        float min = Float.parseFloat(datas[0]);
        for (int i= 1;i<datas.length;i++){
            if (Float.parseFloat(currentStrings[i])>0){
                if (min>Float.parseFloat(datas[i]))
                    min      = Float.parseFloat(datas[i]);
            }
        }
        return min;
    }
    /**
     * 计算相差天数
     * */
    private int calDayCount(String[] daystring){
        int day = 1;
        String previousday = daystring[0].substring(0,8);
        for (int i=1;i<daystring.length;i++){
            String day2 = daystring[i].substring(0,8);
            if (!previousday.equals(day2)){
                day++;
                previousday  = day2;
            }
        }
        Log.d("daycoun",""+day);
        return day;
    }
    @SuppressLint("HandlerLeak")//不加报Warning:This Handler class should be static or leaks might occur…
    private Handler handler = new Handler(){//4 ui
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case    FIND_FINISH:
                {
                    progressBar.setVisibility(View.GONE);
                    // The view setup and chart drawing happen only when the data arrive.
                    DataDeal((String)msg.obj);
                    break;
                }
                case    FIND_ERROR:
                {
                    Toast.makeText(HistoryRatioGPActivity.this,R.string.no_history,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                }
                case    CONN_ERROR:
                {
                    Toast.makeText(HistoryRatioGPActivity.this,R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    };
    public void StartSearchThread(String code){
        // Command format: "E", then the code, then the start and end dates, joined by "@".
        String    commandstr = "E"+code+"@"+startDate+"@"+endDate;
        Log.d("histry",commandstr);
        progressBar.setVisibility(View.VISIBLE);
        getDataThread getUserThread = new getDataThread(commandstr);
        getUserThread.start();
    }
    private void DataDeal(String data){
        // Splits the payload into records and drops the last piece; each remaining record is split
        // again into fields.
        StringDeal stringDeal   = new StringDeal();
        String[] strings         = stringDeal.stringSeparation(data);
        int      cunCount        = strings.length-1;
        currentStrings    = new String[cunCount];
        temperatureStrings    = new String[cunCount];
        pressStrings    = new String[cunCount];
        dateStrings    = new String[cunCount];
        for (int i = 0;i<cunCount;i++){
            String[] cunstrings         = stringDeal.minorstringSeparation(strings[i]);
            for (int j=0;j<4;j++){
                switch (j){
                    case 0:
                        // Records are stored in reverse; with three records, record 0 lands at
                        // index 2.
                        currentStrings[cunCount-i-1] = cunstrings[1];
                        break;
                    case 1:
                        temperatureStrings[cunCount-i-1] = cunstrings[2];
                        break;
                    case 2:
                        pressStrings[cunCount-i-1] = cunstrings[3];
                        break;
                    case 3:
                        // Field 6 holds the timestamp whose first eight characters are the day
                        // key.
                        dateStrings[cunCount-i-1] = cunstrings[6];
                        break;
                    default:
                }
            }
        }
        // The order matters: DAYCOUNT sizes the arrays that initData fills, initView needs
        // currentStrings, and showChart1 needs the views and the per-day arrays.
        DAYCOUNT = calDayCount(dateStrings);
        initData();
        initView();
        showChart1(currentArray,dateFormatArray);
    }

    /**
     * Runs the HTTP request off the main thread and hands the result to the handler as one
     * Message.
     */
    public class getDataThread extends Thread{
        String line;//服务器返回的字符串
        String str;
        String Command;
        String URLSTR;
        public getDataThread(String Command){
            this.Command = Command;
            // The command is appended with no separator, so the user's URL string must already end
            // where a query parameter can begin.
            this.URLSTR  = urlstr+"command="+Command;
        }
        @Override
        public void run() {
            super.run();
            URL realUrl;

            try {
                realUrl  = new URL(URLSTR);
            }catch (MalformedURLException e){
                e.printStackTrace();
            }
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(URLSTR);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The connection gets a 15-second connect timeout. Any exception, including an
                // empty reply or a first line shorter than two characters, is reported as
                // CONN_ERROR.
                urlConnection.setConnectTimeout(15000);
                InputStream in = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                line    = reader.readLine();
                Message message = Message.obtain() ;
                // A first line starting "E1" is data; "E0" (no history) and any other line are
                // reported as FIND_ERROR.
                if (line.substring(0,2).equals("E1"))
                    message.what        = FIND_FINISH;
                else
                    message.what        = FIND_ERROR;
                // The two-character status is stripped and the rest of the first line is the
                // payload; later lines are not read.
                message.obj = line.substring(2);
                Log.d("line",line);
                handler.sendMessage(message);
            }  catch (Exception e) {
                Message message = Message.obtain() ;
                message.what = CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            } finally {
                // The reader and the connection are released whether the request succeeded or
                // failed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }
}
