/*
 * Shows one unit's details passed in through the intent. onCreate reads the serialized
 * OverVoltageClass and CURRENTUSER extras. InitView then copies each field into its label with a
 * unit suffix and builds a two-slice ring chart from the rate field, using getPieData for the
 * slice values and showPieChart for the styling and animation. The options menu opens
 * HistoryAnalyzeActivity for the same unit code and passes the user on, and the Up button closes
 * the screen. The "overpressclass" extra must be present, because InitView reads overVoltageClass
 * without a null check.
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

public class OverVoltageDetailActivity extends AppCompatActivity {
    private CURRENTUSER currentuser;
    private TextView company;
    private TextView code;
    private TextView type;
    private TextView averagePress;
    private TextView setPress;
    private TextView averageFrequency;
    private TextView averageT;
    private TextView upFrequency;
    private TextView lowFrequency;
    private PieChart mPieChart;
    private PieData mPieData;
    /**
     * Set once in onCreate from the "overpressclass" extra, then read by InitView, getPieData and
     * the menu handler.
     */
    private OverVoltageClass overVoltageClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_voltage_detail);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setTitle(R.string.details);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        /***********获取数据**********/
        overVoltageClass=(OverVoltageClass)getIntent().getSerializableExtra("overpressclass");
        // The user is kept here only to be forwarded to HistoryAnalyzeActivity from the menu.
        currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        // Runs after both extras are read, because InitView dereferences overVoltageClass at once.
        InitView();
    }

    private void InitView(){
        company=(TextView)findViewById(R.id.company_text_overpressdetail);
        code=(TextView)findViewById(R.id.code_text_overpressdetail);
        type=(TextView)findViewById(R.id.type_text_overpressdetail);
        averagePress=(TextView)findViewById(R.id.averagep_text_overpressdetail);
        setPress=(TextView)findViewById(R.id.setp_text_overpressdetail);
        averageFrequency=(TextView)findViewById(R.id.averagef_text_overpressdetaill);
        averageT=(TextView)findViewById(R.id.averaget_text_overpressdetaill);
        upFrequency=(TextView)findViewById(R.id.upf_text_overpressdetaill);
        lowFrequency=(TextView)findViewById(R.id.lowf_text_overpressdetaill);
        /************初始化************/
        company.setText(overVoltageClass.company);
        code.setText(overVoltageClass.code);
        type.setText(overVoltageClass.type);
        // Values are concatenated as they arrive, with no formatting or rounding, so a value of
        // "0.8" shows as "0.8 MPa".
        averagePress.setText(overVoltageClass.pressure+" MPa");
        setPress.setText(overVoltageClass.setPressure+" MPa");
        averageFrequency.setText(overVoltageClass.frequency+" Hz");
        averageT.setText(overVoltageClass.temperature+" ℃");
        upFrequency.setText(overVoltageClass.upFrequency+" Hz");
        lowFrequency.setText(overVoltageClass.lowFrequency+" Hz");
        mPieChart=(PieChart)findViewById(R.id.piechart_overvoltagedetail);
        // The data is built before the chart is styled, and showPieChart then attaches it and
        // starts the animation.
        mPieData=getPieData(2,100);
        showPieChart(mPieChart,mPieData);
    }

    /***************饼图******************/
    private PieData getPieData(int count, float range)
    {
        // Builds a two-slice data set: the low-frequency rate and the remainder up to 100. The
        // labels at x-index 0 and 1 match the entries created below, and the colors list gives the
        // red tone to slice 0 and the blue to slice 1 in the same order.
        ArrayList<String> xValues=new ArrayList<String>();//存入每个饼图Item的标签
        xValues.add(getString(R.string.low_frequency_rate)+"(%)");
        xValues.add(getString(R.string.normal)+"(%)");
        //y为数值，x为Item
        ArrayList<Entry> yValues=new ArrayList<Entry>();
        // The rate is a percentage string, and a comma decimal separator is swapped for a point
        // first. So "12,5" parses as 12.5 and the slices become 12.5 and 87.5. A rate that still
        // cannot be parsed throws NumberFormatException here, which ends onCreate.
        float d=Float.parseFloat(overVoltageClass.rate.replace(',', '.'));
        Entry e=new Entry(d,0);
        yValues.add(e);
        // The second slice is the complement of the rate, so together the two slices always sum to
        // 100.
        e=new Entry(100-d,1);
        yValues.add(e);
        PieDataSet pieDataSet=new PieDataSet(yValues,getString(R.string.low_frequency_rate));
        pieDataSet.setSliceSpace(0f);//间距
        ArrayList<Integer> colors=new ArrayList<Integer>();
        colors.add(Color.rgb(0xFF, 0x73, 0x7d));
        colors.add(Color.rgb(0x3b,0x8a,0xcd));
        pieDataSet.setColors(colors);
        //选中态最占用空间
        pieDataSet.setSelectionShift(getResources().getDisplayMetrics().densityDpi/160f*5);
        PieData pieData=new PieData(xValues,pieDataSet);
        return pieData;
    }

    /**
     * Styles the chart, attaches the data and starts the animation, so mPieData must be built
     * before this is called.
     */
    private void showPieChart(PieChart pieChart, PieData pieData)
    {
        pieChart.setHoleColorTransparent(true);
        pieChart.setHoleRadius(64f);
        pieChart.setDescription("");
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90f);
        pieChart.setRotationEnabled(true);
        // With percent values each label shows the slice's share of the total, and since the two
        // slices add up to 100 the shares equal the raw values.
        pieChart.setUsePercentValues(true);
        //饼状图中间的文字
        pieChart.setCenterText(getString(R.string.low_frequency_map));
        pieChart.setCenterTextSize(10);
        // Style 2 is Typeface.ITALIC, so the centre text is drawn in italic sans-serif.
        pieChart.setCenterTextTypeface(Typeface.create(Typeface.SANS_SERIF,2));
        pieChart.setData(mPieData);

        pieChart.needsHighlight(20, 100);

        // The listener bodies are empty, so tapping a slice only highlights it.
        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
        Legend mLegend = pieChart.getLegend(); // 设置比例图
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER); // 最右边显示
        mLegend.setForm(Legend.LegendForm.SQUARE); // 设置比例块形状为方块
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);
        // Both axes animate over 1200 ms.
        pieChart.animateXY(1200, 1200);  // 设置动画
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.over_voltage_detail, menu);
        return true;
    }

    /**
     * The settings item opens the history analysis for this unit, passing on only the unit code
     * and the user.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==R.id.action_settings){
            //历史分析
            Intent intent=new Intent(OverVoltageDetailActivity.this, HistoryAnalyzeActivity.class);
            intent.putExtra("code",overVoltageClass.code);
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);
            return true;
        }
        // Up simply finishes this activity.
        if(id==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delegates to StatusBarTint to make this activity's status bar transparent.
     */
    protected void setStatusBar()
    {
        StatusBarTint statusBarTint=new StatusBarTint();
        statusBarTint.setTransparent(OverVoltageDetailActivity.this);
    }

}
