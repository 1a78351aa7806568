/*
 * Shows one over-temperature record passed in the launching Intent and draws a two-slice pie chart
 * of its rate against the remainder. onCreate reads the serialized CURRENTUSER and
 * TransducerOverHotClass extras before calling InitView. InitView fills eight text fields from the
 * record, builds the chart data with getPieData and styles the chart with showPieChart. The record
 * and user stay in fields so the options menu can forward the record's code and the user to
 * HistoryAnalyzeActivity.
 */
package com.pelvolix.mobo2;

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
import com.pelvolix.mobo.service.TransducerOverHotClass;

import java.util.ArrayList;

public class TransducerOverHotDetailActivity extends AppCompatActivity {

    private TextView company;
    private TextView code;
    private TextView type;
    private TextView averageCurrent;
    private TextView averageF;
    private TextView transducerT;
    private TextView uplimitF;
    private TextView lowlimitF;

    private PieChart mPieChart;
    private PieData mPieData;

    private CURRENTUSER currentuser;
    /**
     * Record received under the "overhotclass" extra; every text field and the chart read from it.
     */
    private TransducerOverHotClass transducerClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transducer_over_hot_detail);

        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.details);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Both extras are read before InitView, because InitView dereferences transducerClass
        // straight away.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        transducerClass = (TransducerOverHotClass) getIntent().getSerializableExtra("overhotclass");

        InitView();
    }

    private void InitView() {
        company = findViewById(R.id.company_text_transduceroverhotdetail);
        code = findViewById(R.id.code_text_transduceroverhotdetail);
        type = findViewById(R.id.type_text_transduceroverhotdetail);
        averageCurrent = findViewById(R.id.averagec_text_transduceroverhotdetail);
        averageF = findViewById(R.id.averagef_text_transduceroverhotdetail);
        transducerT = findViewById(R.id.t_text_transduceroverhotdetail);
        uplimitF = findViewById(R.id.upf_text_transduceroverhotdetail);
        lowlimitF = findViewById(R.id.lowf_text_transduceroverhotdetail);

        company.setText(transducerClass.company);
        code.setText(transducerClass.code);
        type.setText(transducerClass.type);
        averageCurrent.setText(transducerClass.current);
        averageF.setText(transducerClass.averageF);
        transducerT.setText(transducerClass.transducerT);
        uplimitF.setText((transducerClass.uplimitF));
        lowlimitF.setText(transducerClass.lowlimitF);

        mPieChart = findViewById(R.id.piechart_transduceroverhotdetail);
        mPieData = getPieData(2, 100);

        //饼状图的属性设置
        showPieChart(mPieChart, mPieData);
    }

    /**
     * 设置饼状图数据内容
     * */
    private PieData getPieData(int count, float range) {

        ArrayList<String> xValues = new ArrayList<String>();

        xValues.add(getString(R.string.inverter_overhot_rate) + "(%)");
        xValues.add(getString(R.string.normal) + "(%)");

        ArrayList<Entry> yValues = new ArrayList<Entry>();//饼块所对应的数值

        // rate must be a numeric string: parseFloat throws on null or non-numeric text, and that
        // exception would abort onCreate. For a rate of "12.5" the slices become 12.5 at index 0
        // and 87.5 at index 1.
        float value = Float.parseFloat(transducerClass.rate);
        // The second Entry argument is the x index. It pairs each value with the label at the same
        // position in xValues and the colour at the same position in colors.
        yValues.add(new Entry(value, 0));
        yValues.add(new Entry(100 - value, 1));

        ArrayList<Integer> colors = new ArrayList<Integer>();

    /*饼图颜色 */
        colors.add(Color.rgb(255, 115, 125));
        colors.add(Color.rgb(59, 138, 205));

        //创建PieDataSet对象
        PieDataSet pieDataSet = new PieDataSet(yValues, getString(R.string.inverter_overhot_rate));
        pieDataSet.setSliceSpace(0f);//饼状图间隔
        pieDataSet.setColors(colors);

        // Converts 5 dp to pixels using the density ratio to the 160 dpi baseline; at 480 dpi this
        // gives 5 × 3 = 15 px.
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);//像素大小
        pieDataSet.setSelectionShift(px);//选择时饼状区域增大的尺寸

        // This PieData constructor takes the x labels and the data set together, so xValues needs
        // one label per entry.
        PieData pieData = new PieData(xValues, pieDataSet);

        return pieData;
    }

    private void showPieChart(PieChart pieChart, PieData pieData) {
        pieChart.setHoleColorTransparent(true);

        pieChart.setHoleRadius(64f);    //半径
        pieChart.setDescription("");
        pieChart.setDrawCenterText(true);  //饼状图中间可以添加文字
        pieChart.setDrawHoleEnabled(true);

        pieChart.setRotationAngle(90);  //初始旋转角度
        pieChart.setRotationEnabled(true);  //可以手动旋转
        // Each slice is shown as its share of the total. The two entries sum to 100, so the shown
        // percentages equal the rate and its complement.
        pieChart.setUsePercentValues(true);     //显示为百分比

        pieChart.setCenterText(getString(R.string.high_temperature_map));
        pieChart.setCenterTextSize(10f);
        pieChart.setCenterTextTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));

        //设置数据
        pieChart.setData(mPieData);
        pieChart.needsHighlight(20, 100);

        // Both callbacks are empty, so tapping a slice only triggers the chart's own highlight and
        // selection shift.
        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

        Legend mLegend = pieChart.getLegend();  //设置比例图标
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);   //图列位置
        mLegend.setForm(Legend.LegendForm.SQUARE);  //标志图形
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        pieChart.animateXY(1200, 1200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.transducer_over_hot_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Opens history analysis for this record, passing its code and the same user object so
            // the next screen keeps the login.
            Intent intent = new Intent(TransducerOverHotDetailActivity.this, HistoryAnalyzeActivity.class);
            intent.putExtra("code", transducerClass.code);
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
            return true;
        }
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        // Called from onCreate after setContentView, so the content view already exists when the
        // status bar is changed.
        statusBarTint.setTransparent(this);
    }
}
