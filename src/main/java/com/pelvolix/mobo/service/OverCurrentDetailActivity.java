/*
 * Shows one over-current record received as an extra: text fields for its values, plus a two-slice
 * pie chart of the over-current rate against the remainder. onCreate reads the CURRENTUSER and
 * overcurrentClass extras, then InitView fills the text views and builds the chart through
 * getPieData and showPieChart. The menu's settings item forwards the record's code and the user to
 * HistoryAnalyzeActivity.
 */
package com.pelvolix.mobo.service;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.HistoryAnalyzeActivity;
import com.pelvolix.mobo2.R;

import java.util.ArrayList;
import java.util.List;

public class OverCurrentDetailActivity extends AppCompatActivity {
    private OverCurrentClass overcurrentClass;
    private PieChart mPieChart;
    private PieData mPieData;
    private TextView company;
    private TextView code;
    private TextView type;
    private TextView averageCurrent;
    private TextView ratedCurrent;
    private TextView pressure;
    private CURRENTUSER currentuser;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_current_detail);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.details);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
        // OverCurrentActivity's item click sets both extras; InitView dereferences this one
        // without a null check.
        overcurrentClass = (OverCurrentClass) intent.getSerializableExtra("overcurrentClass");
        InitView();
    }

    private void InitView() {
        company = (TextView) findViewById(R.id.company_text_overcurrentdetail);
        code = (TextView) findViewById(R.id.code_text_overcurrentdetail);
        type = (TextView) findViewById(R.id.type_text_overcurrentdetail);
        averageCurrent = (TextView) findViewById(R.id.averagec_text_overcurrentdetail);
        ratedCurrent = (TextView) findViewById(R.id.ratedc_text_overcurrentdetail);
        pressure = (TextView) findViewById(R.id.pressure_text_overcurrentdetail);

        company.setText(overcurrentClass.company);
        code.setText(overcurrentClass.code);
        type.setText(overcurrentClass.type);
        // Units are appended at display time: amperes for both currents and MPa for pressure; the
        // stored strings are shown as received.
        averageCurrent.setText(overcurrentClass.averageCurrent + "A");
        ratedCurrent.setText(overcurrentClass.ratedCurrent + "A");
        pressure.setText(overcurrentClass.pressure + "MPa");

        mPieChart = (PieChart) findViewById(R.id.piechart_overcurrentdetail);
        mPieData = getPieData(2, 100);
        showPieChart(mPieChart, mPieData);

    }

    private PieData getPieData(int count, float range) {
        List<String> xValues = new ArrayList<String>();  //xVals用来表示每个饼块上的内容

        xValues.add(getString(R.string.overcurrent_rate) + "(%)");
        xValues.add(getString(R.string.normal) + "(%)");

        ArrayList<Entry> yValues = new ArrayList<Entry>();  //yVals用来表示封装每个饼块的实际数据
        // rate is the percentage string made by OverCurrentClass with a dot separator, so
        // parseFloat reads it in any locale; "12.3" gives slices of 12.3 and 87.7.
        float rate = Float.parseFloat(overcurrentClass.rate);
        float per = 100 - rate;

        // The second Entry argument is the x index, which ties each value to the label and the
        // colour at the same position in xValues and colors.
        yValues.add(new Entry(rate, 0));
        yValues.add(new Entry(per, 1));

        //y轴的集合
        PieDataSet pieDataSet = new PieDataSet(yValues, getString(R.string.overcurrent_rate));
        pieDataSet.setSliceSpace(0f); //设置个饼状图之间的距离

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // The first colour marks the over-current slice and the second marks the normal slice.
        colors.add(Color.rgb(255, 115, 125));
        colors.add(Color.rgb(59, 138, 205));

        pieDataSet.setColors(colors);
        // 选中态多出的长度
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);
        PieData pieData = new PieData(xValues, pieDataSet);
        return pieData;

    }


    /**
     * Sets up a ring chart and attaches the data; setUsePercentValues shows each slice as a share
     * of the total, and because the two values sum to 100 the shown percentages equal the rates.
     */
    private void showPieChart(PieChart pieChart, PieData pieData) {
        pieChart.setHoleColorTransparent(true);
        pieChart.setHoleRadius(64f);                     //半径

        pieChart.setDescription("");

        pieChart.setDrawCenterText(true);                //饼状图中间可以添加文字
        pieChart.setDrawHoleEnabled(true);             //是否显示空心圆
        pieChart.setRotationAngle(90);                    // 初始旋转角度
        pieChart.setRotationEnabled(true);               //设置饼状图是否可以旋转
        pieChart.setUsePercentValues(true);  //是否使用百分比
        //设置中间文件
        pieChart.setCenterText(getString(R.string.current_map));
        pieChart.setCenterTextSize(10.0f);
        pieChart.setCenterTextTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));

        // 设置pieChart图表展示数据
        pieChart.setData(mPieData);

        pieChart.needsHighlight(20, 100);

        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });


        Legend l = pieChart.getLegend();
        // The legend sits right of the chart centre with square markers, spaced 7 horizontally and
        // 5 vertically.
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

        // Both axes animate over 1200 ms when the screen opens.
        pieChart.animateXY(1200, 1200);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.over_current_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings menu item opens history analysis for this record's code and passes the
            // user along.
            Intent intent = new Intent(OverCurrentDetailActivity.this, HistoryAnalyzeActivity.class);
            intent.putExtra("code", overcurrentClass.code);
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setStatusBar() {
        StatusBarTint statusbartint = new StatusBarTint();
        statusbartint.setTransparent(this);
    }
}
