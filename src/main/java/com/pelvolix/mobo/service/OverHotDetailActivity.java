/*
 * Shows one over-temperature record passed in by intent. Its text fields fill a set of labels, and
 * its rate string becomes a two-slice pie chart: the high-temperature share against the normal
 * remainder. onCreate reads the record and the user from the intent before calling InitView, which
 * needs the record to be present. InitView builds the chart data through getPieData and passes it
 * to showPieChart. The options menu can send the record's code and the user on to a history
 * analysis screen, and the home button closes this screen.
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

public class OverHotDetailActivity extends AppCompatActivity {

    private PieData mPieData;
    private PieChart mPieChart;
    private TextView company,code,type,averageCurrent,averageT,limitT,fanStartT;
    private OverHotClass overhotClass;
    private CURRENTUSER currentuser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_hot_detail);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.setTitle(R.string.details);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Both extras are read under these exact keys. InitView reads fields of overhotClass
        // straight away, so the caller must put the record under "overhotclass".
        overhotClass=(OverHotClass)getIntent().getSerializableExtra("overhotclass");
        currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
        InitView();
    }

    private void InitView(){
        company=(TextView)findViewById(R.id.company_text_overhot);
        code=(TextView)findViewById(R.id.code_text_overhot);
        type=(TextView)findViewById(R.id.type_text_overhot);
        averageCurrent=(TextView)findViewById(R.id.averagecurrent_text_overhot);
        averageT=(TextView)findViewById(R.id.averaget_text_overhot);
        limitT=(TextView) findViewById(R.id.limitt_text_overhot);
        fanStartT=(TextView)findViewById(R.id.fanstartt_text_overhot);
        company.setText(overhotClass.company);
        code.setText(overhotClass.code);
        type.setText(overhotClass.type);
        // Units are appended as text, so a value of 12.5 shows as "12.5 A" and a temperature of 80
        // shows as "80 ℃".
        averageCurrent.setText(overhotClass.averageCurrent+" A");
        averageT.setText(overhotClass.averageT+" ℃");
        limitT.setText(overhotClass.limitT+" ℃");
        fanStartT.setText(overhotClass.fanStartT+" ℃");
        mPieChart=(PieChart)findViewById(R.id.piechart_overhotdetail);
        // The chart data is built before showPieChart, because showPieChart installs it with
        // setData.
        mPieData=getPieData(2,100);
        showPieChart(mPieChart,mPieData);
    }

    /**
     * Builds the chart data from overhotClass.rate. Entries pair with labels by index: entry 0
     * goes with the high-temperature label and entry 1 with the normal label. The two values
     * always add up to 100, so a rate of "12.5" gives slices of 12.5 and 87.5. A rate that
     * Float.parseFloat cannot read throws NumberFormatException.
     */
    private PieData getPieData(int count,float range){
        List<String> xValues=new ArrayList<String>();
        xValues.add(getString(R.string.high_temperature_rate)+"(%)");
        xValues.add(getString(R.string.normal)+"(%)");
        ArrayList<Entry> yValues=new ArrayList<Entry>();
        float value=Float.parseFloat(overhotClass.rate);
        yValues.add(new Entry(value,0));
        yValues.add(new Entry(100-value,1));
        PieDataSet pieDataSet=new PieDataSet(yValues,getString(R.string.high_temperature_rate));
        pieDataSet.setSliceSpace(0f);
        ArrayList<Integer> colors=new ArrayList<Integer>();
        // Colors are applied in entry order, so the first color marks the high-temperature slice
        // and the second marks the normal slice.
        colors.add(Color.rgb(255, 115, 125));
        colors.add(Color.rgb(59,138,205));
        pieDataSet.setColors(colors);
        // Converts 5 dp to pixels, since densityDpi / 160 is the display density. On a 480 dpi
        // screen a selected slice moves out 480 / 160 * 5 = 15 pixels.
        pieDataSet.setSelectionShift(getResources().getDisplayMetrics().densityDpi / 160f * 5f);
        PieData pieData=new PieData(xValues,pieDataSet);
        return  pieData;
    }

    private void showPieChart(PieChart mPieChart,PieData mPieData){
        mPieChart.setHoleColorTransparent(true);
        mPieChart.setHoleRadius(64f);
        mPieChart.setDescription("");
        mPieChart.setDrawCenterText(true);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setRotationAngle(90);
        mPieChart.setRotationEnabled(true);
        // With percent values on, each slice is labelled by its share of the total. The two
        // entries add up to 100, so the high-temperature label shows the same figure as the raw
        // rate.
        mPieChart.setUsePercentValues(true);
        mPieChart.setCenterText(getString(R.string.high_temperature_map));
        mPieChart.setCenterTextSize(10);
        mPieChart.setCenterTextTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        mPieChart.setData(mPieData);
        mPieChart.needsHighlight(20, 100);
        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
        Legend mlegend=mPieChart.getLegend();
        mlegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        mlegend.setForm(Legend.LegendForm.SQUARE);
        mlegend.setXEntrySpace(7f);
        mlegend.setYEntrySpace(5f);
        // Both axes animate over 1200 milliseconds, so the slices grow in once the chart has its
        // data and styling.
        mPieChart.animateXY(1200, 1200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.over_hot_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if(id==R.id.action_settings){
            // The settings item opens the history analysis screen for this device. It passes only
            // the device code and the user, not the whole record.
            Intent intent=new Intent(this, HistoryAnalyzeActivity.class);
            intent.putExtra("code",overhotClass.code);
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);
            return true;
        }
        // android.R.id.home is the up arrow enabled in onCreate; finishing this activity returns
        // to the screen that started it.
        if(id==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setStatusBar(){
        StatusBarTint statusBarTint=new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
}
