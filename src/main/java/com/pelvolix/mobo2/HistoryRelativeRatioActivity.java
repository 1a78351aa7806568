/*
 * Shows the history for the code and date range passed in the intent as a per-day line chart with
 * each day's change from the day before. onCreate reads the user, code and range, then starts a
 * worker thread that makes one HTTP request and posts the outcome to a main-thread Handler. On
 * success, DataDeal splits the reply into per-sample arrays and initData folds them into per-day
 * averages, maxima and minima. initView then binds the views and shows period statistics, and
 * showChart1 draws the first metric. After that, the metric buttons switch displayType and redraw
 * the chart, and tapping a point shows that day's figures.
 */
package com.pelvolix.mobo2;

import android.graphics.Color;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mpchart.line.MyMpLineChart;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * Implements OnClickListener itself so the six metric buttons share one onClick. Among the
 * activity's fields, the worker thread writes only upperLimit.
 */
public class HistoryRelativeRatioActivity extends AppCompatActivity implements View.OnClickListener {
    private DecimalFormat df0=new DecimalFormat("###");
    /**
     * df1 formats with one decimal and df2 with two. The per-day arrays hold strings made by
     * these, which calDayRate parses back to floats.
     */
    private DecimalFormat df1 = new DecimalFormat("0.0");
    private DecimalFormat df2 = new DecimalFormat("0.00");
    /**
     * Daily averages, one slot per day in date order, filled by initData. displayType 0 to 5
     * selects bus, current, temperature, pressure, frequency or power, the last being the
     * rotation-rate series.
     */
    private String[] busArray;
    private String[] currentArray;
    private String[] tArray;
    private String[] pressArray;
    private String[] frequencyArray;
    private String[] powerArray;

    /**
     * Daily maxima, indexed like the averages; shown in dayMaxText when a chart point is selected.
     */
    private String[] maxbusArray;
    private String[] maxcurrentArray;
    private String[] maxtArray;
    private String[] maxpressArray;
    private String[] maxfrequencyArray;
    private String[] maxpowerArray;

    /**
     * Daily minima, indexed like the averages.
     */
    private String[] minbusArray;
    private String[] mincurrentArray;
    private String[] mintArray;
    private String[] minpressArray;
    private String[] minfrequencyArray;
    private String[] minpowerArray;

    /**
     * dateArray holds each day's eight-character key. dateFormatArray holds the same keys with
     * slashes and serves as the chart's x labels.
     */
    private String[] dateArray;
    private String[] dateFormatArray;
    /**
     * DAYCOUNT sizes every per-day array and comes from calDayCount. dayCount is only initData's
     * running index.
     */
    private int DAYCOUNT;
    /**
     * Selected metric, 0 to 5. updataChart1Type reads it to pick the series and label, and the
     * chart listener reads it to pick the day arrays.
     */
    private int displayType = 0;
    private MyMpLineChart myMpLineChart;
    private LineChart lineChart;
    private Button bus1Bu;
    private Button current1Bu;
    private Button temperature1Bu;
    private Button pressure1Bu;
    private Button frequency1Bu;
    private Button rotationRateBtn;

    /**
     * Spliced into the request command by StartSearchThread.
     */
    private String code;
    private TextView dayAverageText;
    private TextView frontDayRatioText;
    private TextView dayMaxText;
    private TextView dayMinText;
    private TextView timeAverageText;
    private TextView timeMaxText;
    private TextView timeMinText;

    private CURRENTUSER currentuser;
    private String startDate;
    private String endDate;
    private ProgressBar progressBar;
    private ActionBar actionBar;
    /**
     * Per-sample series, all the same length, in the reverse of the reply's record order as
     * DataDeal stores them. The per-day arrays above are derived from these.
     */
    private String[] busStrings;//母线电压
    private String[] currentStrings;//电流（总线电流）
    private String[] temperatureStrings;
    private String[] pressStrings;
    private String[] frequencyStrings;
    private String[] powerStrings;
    private String[] dateStrings;   //日期


    /**
     * Base request URL taken from the user object; getDataThread appends "command=" and the
     * command to it.
     */
    private String urlstr;
    private int dayCount;//记录天数

    /**
     * Result codes that getDataThread posts to handler.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    private int soft;
    /**
     * Divisor for the rotation-rate percentage. It is parsed from the reply on the worker thread
     * before FIND_FINISH is posted, so it is set before DataDeal computes powerStrings.
     */
    private double upperLimit=0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_relative_ratio);
        // The intent must carry a CURRENTUSER, because urlstr and every language check read from
        // it.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        startDate = getIntent().getStringExtra("START");
        endDate = getIntent().getStringExtra("END");
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.daily_chain_ratio) + "(" + startDate + "-" + endDate + ")");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        code = getIntent().getStringExtra("CODE");
        urlstr = currentuser.getUrlString();
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_HistoryRatio);
        // Only the request starts here. Apart from the progress bar, views are bound in initView
        // once data arrives.
        StartSearchThread(code);
    }

    /**
     * Called from DataDeal after initData. It binds views, attaches click listeners and fills the
     * period statistics for bus voltage, the metric shown first. Listeners are attached only here,
     * and showChart1 runs in the same main-thread call, so onClick never runs before the data and
     * the chart exist.
     */
    private void initView() {
        lineChart = (LineChart) findViewById(R.id.chart_historyratio);
        bus1Bu = (Button) findViewById(R.id.bus1_historyratio);
        current1Bu = (Button) findViewById(R.id.current1_historyratio);
        temperature1Bu = (Button) findViewById(R.id.temperature1_historyratio);
        pressure1Bu = (Button) findViewById(R.id.pressure1_historyratio);
        frequency1Bu = (Button) findViewById(R.id.frequency1_historyratio);
        bus1Bu.setOnClickListener(this);
        current1Bu.setOnClickListener(this);
        temperature1Bu.setOnClickListener(this);
        pressure1Bu.setOnClickListener(this);
        frequency1Bu.setOnClickListener(this);
        rotationRateBtn = (Button) findViewById(R.id.rotation_rate_historyratio_btn);
        rotationRateBtn.setOnClickListener(this);
        dayAverageText = (TextView) findViewById(R.id.dayAverage_HistoryRatio);
        frontDayRatioText = (TextView) findViewById(R.id.frontDayRatio_HistoryRatio);
        dayMaxText = (TextView) findViewById(R.id.dayMax_HistoryRatio);
        dayMinText = (TextView) findViewById(R.id.dayMin_HistoryRatio);
        timeAverageText = (TextView) findViewById(R.id.timeAverage_HistoryRatio);
        timeMaxText = (TextView) findViewById(R.id.timeMax_HistoryRatio);
        timeMinText = (TextView) findViewById(R.id.timeMin_HistoryRatio);

        // Period average over raw samples, counting only those with frequency above zero. Example:
        // bus 200, 220, 240 with frequency 0, 50, 50 gives (220+240)/2 = 230.0. If no sample has
        // frequency above zero, 0/0 in float arithmetic yields NaN rather than throwing.
        float sum = 0;
        int unzerocount=0;
        for (int i = 0; i < busStrings.length; i++) {
            if(Float.parseFloat(frequencyStrings[i])>0){
                sum += Float.parseFloat(busStrings[i]);
                unzerocount++;
            }
        }
        timeAverageText.setText(df1.format(sum / unzerocount));
        // calMinValue and calMaxValue also skip zero-frequency samples, except the first sample,
        // which seeds them.
        float x = calMinValue(busStrings);
        timeMinText.setText(df1.format(x));
        float y = calMaxValue(busStrings);
        timeMaxText.setText(df1.format(y));
    }

    /**
     * Builds the chart for bus voltage. Values are the daily averages, and title carries the x
     * labels (dateFormatArray at the only call). It highlights the bus button, creates the
     * MyMpLineChart over lineChart that updataChart1Type later reuses, and installs the
     * point-selection listener.
     */
    private void showChart1(String[] Values, String[] title) {
        ClearButton1();
        bus1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));

        String[] title_cn = new String[]{"母线（V）"};
        String[] title_en = new String[]{"Bus voltage(V)"};
        myMpLineChart = new MyMpLineChart(HistoryRelativeRatioActivity.this, lineChart);
        myMpLineChart.setXYAxis();
        // The legend label follows the user's language; any value other than "cn" gets the English
        // label.
        if (currentuser.getLanguage().equals("cn")) {
            myMpLineChart.setLineChartData(title_cn, Values, title);
        } else {
            myMpLineChart.setLineChartData(title_en, Values, title);
        }
        myMpLineChart.setLineChartType(" ");
        myMpLineChart.setLineChartTouch();
        myMpLineChart.setLegend();
        myMpLineChart.setLineDataType(" ");
        myMpLineChart.setItType();

        // Selecting a point shows that day's average, maximum and minimum for the metric in
        // displayType, plus its change from the day before. The entry's x index is used directly
        // as the day index into the per-day arrays.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                Log.d("index", "" + dataSetIndex);
                switch (displayType){
                    case 0: // bus voltage
                        dayAverageText.setText(busArray[e.getXIndex()]);
                        dayMaxText.setText(maxbusArray[e.getXIndex()]);
                        dayMinText.setText(minbusArray[e.getXIndex()]);
                        calDayRate(busArray,e.getXIndex());break;
                    case 1: // current
                        dayAverageText.setText(currentArray[e.getXIndex()]);
                        dayMaxText.setText(maxcurrentArray[e.getXIndex()]);
                        dayMinText.setText(mincurrentArray[e.getXIndex()]);
                        calDayRate(currentArray,e.getXIndex());break;
                    case 2: // temperature
                        dayAverageText.setText(tArray[e.getXIndex()]);
                        dayMaxText.setText(maxtArray[e.getXIndex()]);
                        dayMinText.setText(mintArray[e.getXIndex()]);
                        calDayRate(tArray,e.getXIndex());break;
                    case 3: // pressure
                        dayAverageText.setText(pressArray[e.getXIndex()]);
                        dayMaxText.setText(maxpressArray[e.getXIndex()]);
                        dayMinText.setText(minpressArray[e.getXIndex()]);
                        calDayRate(pressArray,e.getXIndex());break;
                    case 4: // frequency
                        dayAverageText.setText(frequencyArray[e.getXIndex()]);
                        dayMaxText.setText(maxfrequencyArray[e.getXIndex()]);
                        dayMinText.setText(minfrequencyArray[e.getXIndex()]);
                        calDayRate(frequencyArray,e.getXIndex());break;
                    case 5: // rotation rate
                        dayAverageText.setText(powerArray[e.getXIndex()]);
                        dayMaxText.setText(maxpowerArray[e.getXIndex()]);
                        dayMinText.setText(minpowerArray[e.getXIndex()]);
                        calDayRate(powerArray,e.getXIndex());break;
                }
            }
            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Shows the percent change of day index from day index-1 in the given daily-average array.
     * Example: 200.0 then 210.0 gives (210-200)/200*100 = 5.0, shown red as "+5.0%". 210.0 then
     * 200.0 gives 4.8, shown green as "-4.8%". Equal values take the else branch and show "-0.0%".
     */
    private void calDayRate(String[] s, int index) {
        Float x=0F;

        Float c = Float.parseFloat(s[index]);
        // Day 0 has no previous day, so x stays 0 and the gray "--" branch is taken. A previous
        // value of zero or below also lands there, which avoids dividing by it.
        if(index>0){
          x=  Float.parseFloat(s[index-1]);
        }

        if (x > 0) {
            if (c > x) {
                Float y = (c - x) / x * 100;
                frontDayRatioText.setTextColor(Color.RED);
                frontDayRatioText.setText("+" + df1.format(y) + "%");
            } else {
                Float y = (x - c) / x * 100;
                frontDayRatioText.setTextColor(Color.GREEN);
                frontDayRatioText.setText("-" + df1.format(y) + "%");
            }
        } else {
            frontDayRatioText.setTextColor(Color.GRAY);
            frontDayRatioText.setText("--");
        }
    }

    /**
     * Resets all six metric buttons to the plain background. Each caller then gives the chosen
     * button the rounded drawable, so only one stays highlighted.
     */
    private void ClearButton1() {
        bus1Bu.setBackgroundColor(getColor(R.color.common_white_disabled));
        current1Bu.setBackgroundColor(getColor(R.color.common_white_disabled));
        temperature1Bu.setBackgroundColor(getColor(R.color.common_white_disabled));
        pressure1Bu.setBackgroundColor(getColor(R.color.common_white_disabled));
        frequency1Bu.setBackgroundColor(getColor(R.color.common_white_disabled));
        rotationRateBtn.setBackgroundColor(getColor(R.color.common_white_disabled));
    }

    //初始化各个数组
    private void initData() {
        // Every per-day array is sized by DAYCOUNT, so calDayCount must already have run on the
        // same dateStrings.
        busArray = new String[DAYCOUNT];
        dateArray = new String[DAYCOUNT];
        currentArray = new String[DAYCOUNT];
        tArray = new String[DAYCOUNT];
        pressArray = new String[DAYCOUNT];
        frequencyArray = new String[DAYCOUNT];
        powerArray = new String[DAYCOUNT];

        maxbusArray = new String[DAYCOUNT];
        maxcurrentArray = new String[DAYCOUNT];
        maxtArray = new String[DAYCOUNT];
        maxpressArray = new String[DAYCOUNT];
        maxfrequencyArray = new String[DAYCOUNT];
        maxpowerArray = new String[DAYCOUNT];

        minbusArray = new String[DAYCOUNT];
        mincurrentArray = new String[DAYCOUNT];
        mintArray = new String[DAYCOUNT];
        minpressArray = new String[DAYCOUNT];
        minfrequencyArray = new String[DAYCOUNT];
        minpowerArray = new String[DAYCOUNT];

        // s is the current day key. The x values hold running sums, y running maxima and z running
        // minima, one per metric, all seeded from sample 0 whether or not its frequency is above
        // zero.
        String s = dateStrings[0].substring(0, 8);
        float x1 = Float.parseFloat(busStrings[0]);
        float x2 = Float.parseFloat(currentStrings[0]);
        float x3 = Float.parseFloat(temperatureStrings[0]);
        float x4 = Float.parseFloat(pressStrings[0]);
        float x5 = Float.parseFloat(frequencyStrings[0]);
        float x6 = Float.parseFloat(powerStrings[0]);

        float y1 = Float.parseFloat(busStrings[0]);
        float y2 = Float.parseFloat(currentStrings[0]);
        float y3 = Float.parseFloat(temperatureStrings[0]);
        float y4 = Float.parseFloat(pressStrings[0]);
        float y5 = Float.parseFloat(frequencyStrings[0]);
        float y6 = Float.parseFloat(powerStrings[0]);

        float z1 = Float.parseFloat(busStrings[0]);
        float z2 = Float.parseFloat(currentStrings[0]);
        float z3 = Float.parseFloat(temperatureStrings[0]);
        float z4 = Float.parseFloat(pressStrings[0]);
        float z5 = Float.parseFloat(frequencyStrings[0]);
        float z6 = Float.parseFloat(powerStrings[0]);

        // cout counts the samples added to the current day's sums and starts at 1 for the seed
        // sample.
        int cout = 1;
        dayCount = 0;
        int total = dateStrings.length;
        dateArray[dayCount] = s;
        // Samples are grouped by the first eight characters of their date, so the samples of one
        // day must sit next to each other. Day boundaries are found exactly as calDayCount finds
        // them, which keeps dayCount within the DAYCOUNT-sized arrays.
        // A lone sample is visited once, as its own day, so that the close below fills that day.
        // Counted twice, its average stays the same.
        for (int i = total > 1 ? 1 : 0; i < total; i++) {
            String ns = dateStrings[i].substring(0, 8);
            if (!s.equals(ns)) {
                Log.d("daycountt", "" + dayCount);

                // A change of key closes the day at dayCount, writing each average as sum/cout.
                if (cout > 0) {
                    busArray[dayCount] = df1.format(x1 / cout);
                    tArray[dayCount] = df1.format(x3 / cout);
                    currentArray[dayCount] = df1.format(x2 / cout);
                    // Pressure with compressorSoft at 600 or below is multiplied by 10 and shown
                    // with one decimal; above 600 it is shown as is with two decimals, and both
                    // branches above 600 give the same result. Example: raw 0.75 becomes "7.5" or
                    // "0.75". The max and min arrays apply the same rule, so the day figures share
                    // one scale.
                    if (Data_Source.compressorSoft > 700) {
                        pressArray[dayCount] = df2.format(x4 / cout);//有些2位小数
                    } else if (Data_Source.compressorSoft > 600) {
                        pressArray[dayCount] = df2.format(x4 / cout);//有些2位小数
                    } else {
                        pressArray[dayCount] = df1.format(10 * x4 / cout);//压力
                    }
                    frequencyArray[dayCount] = df1.format(x5 / cout);
                    powerArray[dayCount] = df1.format(x6 / cout);
                } else {
                    busArray[dayCount] = "0";
                    tArray[dayCount] = "0";
                    currentArray[dayCount] = "0";
                    pressArray[dayCount] = "0";
                    frequencyArray[dayCount] = "0";
                    powerArray[dayCount] = "0";
                }

                // The sums restart from the sample that opens the new day. This can happen before
                // the closing day's max and min are written, because those come from y and z.
                x1 = Float.parseFloat(busStrings[i]);
                x2 = Float.parseFloat(currentStrings[i]);
                x3 = Float.parseFloat(temperatureStrings[i]);
                x6 = Float.parseFloat(powerStrings[i]);
                x5 = Float.parseFloat(frequencyStrings[i]);
                x4 = Float.parseFloat(pressStrings[i]);

                maxbusArray[dayCount] = df1.format(y1);
                maxcurrentArray[dayCount] = df1.format(y2);
                maxtArray[dayCount] = df1.format(y3);
                if (Data_Source.compressorSoft <= 600) {
                    maxpressArray[dayCount] = df1.format(10 * y4);
                } else {
                    maxpressArray[dayCount] = df2.format(y4);
                }
                maxfrequencyArray[dayCount] = df1.format(y5);
                maxpowerArray[dayCount] = df1.format(y6);

                minbusArray[dayCount] = df1.format(z1);
                mincurrentArray[dayCount] = df1.format(z2);
                mintArray[dayCount] = df1.format(z3);
                if (Data_Source.compressorSoft <= 600) {
                    minpressArray[dayCount] = df1.format(10 * z4);
                } else {
                    minpressArray[dayCount] = df2.format(z4);
                }
                minpowerArray[dayCount] = df1.format(z6);
                minfrequencyArray[dayCount] = df1.format(z5);

                // y and z are reseeded from the new day's first sample, again whatever its
                // frequency.
                y1 = Float.parseFloat(busStrings[i]);
                y2 = Float.parseFloat(currentStrings[i]);
                y3 = Float.parseFloat(temperatureStrings[i]);
                y4 = Float.parseFloat(pressStrings[i]);
                y5 = Float.parseFloat(frequencyStrings[i]);
                y6 = Float.parseFloat(powerStrings[i]);

                z1 = y1;
                z2 = y2;
                z3 = y3;
                z4 = y4;
                z5 = y5;
                z6 = y6;

                // The new key is written after the increment, so it goes into the new day's slot.
                dayCount++;
                dateArray[dayCount] = ns;
                cout = 1;
                s = ns;
            } else {
                // Within a day, only samples with frequency above zero are added. Example: bus 200
                // (frequency 0, the day's first sample), 220 and 230 (frequency 50) give sum 650,
                // cout 3 and average 216.7, because the seed still counts.
                if (Float.parseFloat(frequencyStrings[i]) > 0) {
                    x1 = x1 + Float.parseFloat(busStrings[i]);
                    x2 = x2 + Float.parseFloat(currentStrings[i]);
                    x3 = x3 + Float.parseFloat(temperatureStrings[i]);
                    x4 = x4 + Float.parseFloat(pressStrings[i]);
                    x5 = x5 + Float.parseFloat(frequencyStrings[i]);
                    x6 = x6 + Float.parseFloat(powerStrings[i]);
                    cout++;


                    if (y1 < Float.parseFloat(busStrings[i])) {
                        y1 = Float.parseFloat(busStrings[i]);
                    }
                    if (y2 < Float.parseFloat(currentStrings[i])) {
                        y2 = Float.parseFloat(currentStrings[i]);
                    }
                    if (y3 < Float.parseFloat(temperatureStrings[i])) {
                        y3 = Float.parseFloat(temperatureStrings[i]);
                    }
                    if (y4 < Float.parseFloat(pressStrings[i])) {
                        y4 = Float.parseFloat(pressStrings[i]);
                    }
                    if (y5 < Float.parseFloat(frequencyStrings[i])) {
                        y5 = Float.parseFloat(frequencyStrings[i]);
                    }
                    if (y6 < Float.parseFloat(powerStrings[i])) {
                        y6 = Float.parseFloat(powerStrings[i]);
                    }

                    if (z1 > Float.parseFloat(busStrings[i])) {
                        z1 = Float.parseFloat(busStrings[i]);
                    }
                    if (z2 > Float.parseFloat(currentStrings[i])) {
                        z2 = Float.parseFloat(currentStrings[i]);
                    }
                    if (z3 > Float.parseFloat(temperatureStrings[i])) {
                        z3 = Float.parseFloat(temperatureStrings[i]);
                    }
                    if (z4 > Float.parseFloat(pressStrings[i])) {
                        z4 = Float.parseFloat(pressStrings[i]);
                    }
                    if (z5 > Float.parseFloat(frequencyStrings[i])) {
                        z5 = Float.parseFloat(frequencyStrings[i]);
                    }
                    if (z6 > Float.parseFloat(powerStrings[i])) {
                        z6 = Float.parseFloat(powerStrings[i]);
                    }
                }
            }
            // The last sample closes the day it belongs to. The final dayCount++ leaves dayCount
            // equal to DAYCOUNT.
            if (i == total - 1) {
                if (cout > 0) {
                    busArray[dayCount] = df1.format(x1 / cout);
                    tArray[dayCount] = df1.format(x3 / cout);
                    currentArray[dayCount] = df1.format(x2 / cout);
                    if (Data_Source.compressorSoft > 700) {
                        pressArray[dayCount] = df2.format(x4 / cout);//有些2位小数
                    } else if (Data_Source.compressorSoft > 600) {
                        pressArray[dayCount] = df2.format(x4 / cout);//有些2位小数
                    } else {
                        pressArray[dayCount] = df1.format(10 * x4 / cout);//压力
                    }
                    frequencyArray[dayCount] = df1.format(x5 / cout);
                    powerArray[dayCount] = df1.format(x6 / cout);
                } else {
                    busArray[dayCount] = "0";
                    tArray[dayCount] = "0";
                    currentArray[dayCount] = "0";
                    pressArray[dayCount] = "0";
                    frequencyArray[dayCount] = "0";
                    powerArray[dayCount] = "0";
                }
                maxbusArray[dayCount] = df1.format(y1);
                maxcurrentArray[dayCount] = df1.format(y2);
                maxtArray[dayCount] = df1.format(y3);
                if (Data_Source.compressorSoft <= 600) {
                    maxpressArray[dayCount] = df1.format(10 * y4);
                } else {
                    maxpressArray[dayCount] = df2.format(y4);
                }
                maxfrequencyArray[dayCount] = df1.format(y5);
                maxpowerArray[dayCount] = df1.format(y6);

                minbusArray[dayCount] = df1.format(z1);
                mincurrentArray[dayCount] = df1.format(z2);
                mintArray[dayCount] = df1.format(z3);
                // Same pressure rule as above: one decimal times 10 at 600 or below, otherwise two
                // decimals.
                if (Data_Source.compressorSoft > 700) {
                    minpressArray[dayCount] = df2.format(z4);
                } else if (Data_Source.compressorSoft > 600) {
                    minpressArray[dayCount] = df2.format(z4);
                } else {
                    minpressArray[dayCount] = df1.format(10 * z4);
                }
                minpowerArray[dayCount] = df1.format(z6);
                minfrequencyArray[dayCount] = df1.format(z5);

                cout = 0;
                dayCount++;
            }
        }

        // Turns each eight-character key into a label by splitting it into 4, 2 and 2 characters
        // joined by slashes, so "ABCDEFGH" becomes "ABCD/EF/GH".
        dateFormatArray = new String[dateArray.length];
        for (int j = 0; j < dateArray.length; j++) {
            Log.d("detee", dateArray[j]);
            dateFormatArray[j] = dateArray[j].substring(0, 4) + "/" + dateArray[j].substring(4, 6) + "/" + dateArray[j].substring(6, 8);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("type", "" + displayType);
        String[] temp = null;
        switch (v.getId()) {
            case R.id.bus1_historyratio:
                displayType = 0;
                updataChart1Type();
                ClearButton1();
                bus1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
                temp = busStrings;
                break;
            case R.id.current1_historyratio:
                displayType = 1;
                updataChart1Type();
                ClearButton1();
                current1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
                temp = currentStrings;
                break;

            case R.id.temperature1_historyratio:
                displayType = 2;
                updataChart1Type();
                ClearButton1();
                temperature1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
                temp = temperatureStrings;
                break;
            case R.id.pressure1_historyratio:
                displayType = 3;
                updataChart1Type();
                ClearButton1();
                pressure1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
                temp = pressStrings;
                break;
            case R.id.frequency1_historyratio:
                displayType = 4;
                updataChart1Type();
                ClearButton1();
                frequency1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
                temp = frequencyStrings;
                break;
            case R.id.rotation_rate_historyratio_btn:
                displayType = 5;
                updataChart1Type();
                ClearButton1();
                rotationRateBtn.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
                temp = powerStrings;
                break;
            default:
                displayType = 0;
                updataChart1Type();
                ClearButton1();
                bus1Bu.setBackground(getApplicationContext().getDrawable(R.drawable.corners_bg));
                temp = busStrings;
                break;
        }

        // The day-specific texts are cleared, since the point selected earlier belonged to the
        // previous metric.
        dayAverageText.setText("--");
        frontDayRatioText.setText("--");
        dayMaxText.setText("--");
        dayMinText.setText("--");

        // Only samples with frequency above zero count, using the same indices as temp, because
        // all per-sample arrays have one length.
        int unzerocount=0;
        float sum = 0;
        for (int i = 0; i <temp.length; i++) {
            if(Float.parseFloat(frequencyStrings[i])>0){
                sum += Float.parseFloat(temp[i]);
                unzerocount++;
            }
        }
        float x = sum/unzerocount;

        //在view中显示各个值

        if (displayType == 3) {
            if (Data_Source.compressorSoft <= 600) {
                timeAverageText.setText(df1.format(x * 10));
                timeMinText.setText(df1.format(calMinValue(temp) * 10));
                timeMaxText.setText(df1.format( calMaxValue(temp) * 10));
            } else {
                timeAverageText.setText(df2.format(x));
                timeMinText.setText(df2.format(calMinValue(temp)));
                timeMaxText.setText(df2.format(calMaxValue(temp)));
            }
        } else {
            timeAverageText.setText(df1.format(x));
            timeMinText.setText(df1.format(calMinValue(temp)));
            timeMaxText.setText(df1.format(calMaxValue(temp)));
        }
    }

    /**
     * Redraws the existing chart with the daily averages for displayType and a one-entry series
     * name in the user's language. displayType must be 0 to 5 to index the label arrays, and
     * onClick sets only those values. myMpLineChart must already exist, which showChart1 ensures
     * in the same call that attached the button listeners.
     */
    private void updataChart1Type() {
        String[] type_cn={"母线（V）","电流（V）","温度（℃）","压力（bar）","频率(Hz)","转速(%)"};
        String[] type_en={"Bus voltage(V)", "Current(V)","Temperature(℃)","Pressure(bar)","Frequency(Hz)","Rotate Rate(%)"};

        String[] seriesName = new String[1];
        if(currentuser.getLanguage().equals("cn")){
            seriesName[0]=type_cn[displayType];
        }else {
            seriesName[0]=type_en[displayType];
        }

        switch (displayType) {
            case 0:
                myMpLineChart.setLineChartData(seriesName, busArray, dateFormatArray);
                break;
            case 1:
                myMpLineChart.setLineChartData(seriesName, currentArray, dateFormatArray);
                break;
            case 2:
                myMpLineChart.setLineChartData(seriesName, tArray, dateFormatArray);
                break;
            case 3:
                myMpLineChart.setLineChartData(seriesName, pressArray, dateFormatArray);
                break;
            case 4:
                myMpLineChart.setLineChartData(seriesName, frequencyArray, dateFormatArray);
                break;
            case 5:
                myMpLineChart.setLineChartData(seriesName, powerArray, dateFormatArray);
                break;

        }
        myMpLineChart.setLineDataType(" ");
        myMpLineChart.setXYAxis();
        myMpLineChart.updata();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action, and the home arrow closes this screen.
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

    //计算最大值（只统计频率大于0的点）
    private float calMaxValue(String[] s) {
        // Largest value in s. It starts from s[0] whatever its frequency, then considers only
        // indices whose frequency is above zero. Example: s 5, 9, 7 with frequency 0, 0, 3 gives
        // 7, because 9 is skipped and 5 was only the seed. s must be no longer than
        // frequencyStrings.
        float max = Float.parseFloat(s[0]);

        for (int i = 1; i < s.length; i++) {
            if(Float.parseFloat(frequencyStrings[i])>0){
                if (max < Float.parseFloat(s[i])) {
                    max = Float.parseFloat(s[i]);
                }
            }
        }
        return max;
    }

    //计算最小值（只统计频率大于0的点）
    private float calMinValue(String[] s) {
        // Mirror of calMaxValue for the smallest value. Example: s 5, 2, 7 with frequency 0, 0, 3
        // gives 5.
        float min = Float.parseFloat(s[0]);

        for (int i = 1; i < s.length; i++) {
            if(Float.parseFloat(frequencyStrings[i])>0){
                if (min > Float.parseFloat(s[i])) {
                    min = Float.parseFloat(s[i]);
                }
            }
        }
        return min;
    }

    //统计天数
    private int calDayCount(String[] s) {
        // Counts days as the number of prefix changes between neighbouring entries, plus one. Keys
        // A, A, B, A give 3, because only adjacent changes count. initData splits days by the same
        // rule, which keeps its index within arrays of this size. s must be non-empty, and every
        // entry must have at least eight characters.
        int daycount0 = 1;
        int total = s.length;
        String s0 = s[0].substring(0, 8);

        for (int i = 1; i < total; i++) {
            String ns = s[i].substring(0, 8);
            if (!s0.equals(ns)) {
                daycount0++;
                s0 = s[i].substring(0, 8);
            }
        }
        Log.d("daycoun", "" + daycount0);
        return daycount0;
    }

    /********************************
     * 通过url获取数据线程
     ********************************/
    public void StartSearchThread(String code) {
        // Builds the command as "E" + code + "@" + start + "@" + end, shows the progress bar and
        // starts the worker. Each result code that handler handles hides the bar again.
        String codestr = "E";
        codestr = codestr + code;
        codestr = codestr + "@";
        codestr = codestr + startDate;
        codestr = codestr + "@";
        codestr = codestr + endDate;
        Log.d("histry", codestr);
        progressBar.setVisibility(View.VISIBLE);
        new getDataThread(codestr).start();
    }

    /**
     * Worker that makes one blocking HTTP request off the main thread and reports only through
     * handler, leaving views alone.
     */
    public class getDataThread extends Thread {
        String line;
        String response;
        String URLSTR;
        String Command;

        public getDataThread(String Command) {
            this.Command = Command;
            // The constructor runs on the caller's thread, so urlstr is read there and not in run.
            URLSTR = urlstr + "command=" + Command;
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
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(URLSTR)
                        .openConnection();
                // Uses a 15-second connect timeout. Any failure while connecting, reading or
                // parsing ends in the catch below and posts CONN_ERROR.
                conn.setConnectTimeout(15000);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                // Only the first line of the body is read, so the whole reply has to be on that
                // line.
                line = reader.readLine();
                reader.close();
                conn.disconnect();

                Message msg = Message.obtain();
                // The first two characters are a status: "E1" means data, and exactly "E0" means
                // no history. Any other reply leaves msg.what at 0, which handleMessage does not
                // match. An empty body gives a null line, which throws here and is reported as
                // CONN_ERROR.
                if (line.substring(0, 2).equals("E1")) {
                    // upperLimit is the last comma field of the first '@' segment.
                    String[] s1=line.split("@");
                    s1=s1[0].split(",");
                    // A non-numeric field throws NumberFormatException, which the catch reports as
                    // a connection error.
                    upperLimit=Double.parseDouble(s1[s1.length-1]);
                    msg.what = FIND_FINISH;
                }else if (line.equals("E0")) {
                    msg.what = FIND_ERROR;
                }
                // The payload after the two-character status is what DataDeal parses.
                msg.obj = line.substring(2);
                Log.d("line",line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);

                e.printStackTrace();
            }
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so messages from
     * the worker are handled there and may touch views. Every handled code hides the progress bar,
     * and only FIND_FINISH goes on to parse and draw.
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
                    Toast.makeText(HistoryRelativeRatioActivity.this, R.string.no_history, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case CONN_ERROR:
                    Toast.makeText(HistoryRelativeRatioActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Parses the payload into the per-sample arrays, then runs calDayCount, initData, initView and
     * showChart1 in that order, each relying on the one before it.
     */
    private void DataDeal(String str) {
        int i;
        StringDeal myStringDeal = new StringDeal();

        // Each array gets s.length - 1 slots, and the loop below stops before the last element of
        // s.
        String[] s = myStringDeal.stringSeparation(str);

        busStrings = new String[s.length - 1];
        currentStrings = new String[s.length - 1];
        temperatureStrings = new String[s.length - 1];
        pressStrings = new String[s.length - 1];
        frequencyStrings = new String[s.length - 1];
        powerStrings = new String[s.length-1];
        dateStrings = new String[s.length - 1];
        DecimalFormat df2 = new DecimalFormat("0.00");
        // Records are stored in reverse: record i goes to slot s.length - i - 2. With s.length 4,
        // records 0, 1 and 2 land in slots 2, 1 and 0.
        for (i = 0; i < s.length - 1; i++) {
            String temp = s[i];
            String ts[] = myStringDeal.minorstringSeparation(temp);
            // Fields by position are 0 bus, 1 current, 2 temperature, 3 pressure, 4 frequency and
            // 6 date. j runs in order, so case 4 has already stored this record's frequency when
            // case 5 reads it.
            for (int j = 0; j < 7; j++) {
                switch (j) {
                    case 0:
                        busStrings[s.length - i - 2] = ts[j];
                        break;
                    case 1:
                        currentStrings[s.length - i - 2] = ts[j];
                        break;
                    case 2:
                        temperatureStrings[s.length - i - 2] = ts[j];
                        break;
                    case 3:
                        pressStrings[s.length - i - 2] = ts[j];
                        break;
                    case 4:
                        frequencyStrings[s.length - i - 2] = ts[j];
                        break;
                    // Example: frequency 40 with upperLimit 50 gives "80.00". Here powerStrings is
                    // filled from frequency, not from ts[5].
                    case 5:
                        // rotation rate as a percentage of the upper frequency limit
                        powerStrings[s.length - i - 2] = df2.format((Double.parseDouble(frequencyStrings[s.length - i - 2])/upperLimit)*100);
                        break;
                    case 6:
                        dateStrings[s.length - i - 2] = ts[j];
                        break;
                }
            }
        }

        //求出所选时间段的总天数
        DAYCOUNT = calDayCount(dateStrings);
        initData();
        initView();
        showChart1(busArray, dateFormatArray);
    }
}
