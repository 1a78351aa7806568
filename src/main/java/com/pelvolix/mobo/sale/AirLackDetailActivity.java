/*
 * Shows one gas-shortage record passed in by AirLackActivity as text fields with units and as a
 * two-slice pie chart of short versus normal share. onCreate takes the AirLackClass and
 * CURRENTUSER extras, then initView fills the text views, builds the chart data and styles the
 * chart. The options menu item opens HistoryAnalyzeActivity for the record's code, passing the
 * user along.
 */
package com.pelvolix.mobo.sale;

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
import com.pelvolix.mobo2.HistoryAnalyzeActivity;
import com.pelvolix.mobo2.R;

import java.util.ArrayList;

public class AirLackDetailActivity extends AppCompatActivity
{
    private TextView code;
    private TextView company;
    private TextView type;
    private TextView averagePress;
    private TextView setPress;
    private TextView averageFrequency;
    private TextView setFrequency;

    private PieData mPieData;
    private PieChart mPieChart;

    private AirLackClass airlackClass;
    private CURRENTUSER currentuser;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_lack_detail);
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setTitle(R.string.details);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent lastintent=getIntent();
        // Both extras come from AirLackActivity's click listener; initView dereferences
        // airlackClass, so it must be present.
        airlackClass=(AirLackClass)lastintent.getSerializableExtra("airlackclass");
        currentuser=(CURRENTUSER)lastintent.getSerializableExtra("CURRENTUSER");
        initView();
    }

    private void initView()
    {
        company=(TextView)findViewById(R.id.company_text_airlackdetail);
        code=(TextView)findViewById(R.id.code_text_airlackdetail);
        type=(TextView)findViewById(R.id.type_text_airlackdetail);

        averagePress=(TextView)findViewById(R.id.averagepress_text_airlackdetaill);
        setPress=(TextView)findViewById(R.id.setpress_text_airlackdetail);
        averageFrequency=(TextView)findViewById(R.id.averagefrequency_text_airlackdetail);
        setFrequency=(TextView)findViewById(R.id.setfrequency_text_airlackdetail);

        company.setText(airlackClass.company);
        code.setText(airlackClass.code);
        type.setText(airlackClass.type);
        // Values are shown as received, with MPa appended to pressures and Hz to frequencies.
        averagePress.setText(airlackClass.averagePress+" MPa");
        setPress.setText(airlackClass.setPress+" MPa");
        averageFrequency.setText(airlackClass.averageFrequency+" Hz");
        setFrequency.setText(airlackClass.setFrequency+" Hz");

        mPieChart=(PieChart)findViewById(R.id.piechart_airlack);
        mPieData =getPieData(2,100);
        showPieChart(mPieChart, mPieData);
    }

    private PieData getPieData(int typenumber, float range)
    {
        ArrayList<String> xValues = new ArrayList<String>();
        xValues.add(getString(R.string.lack_of_gas));
        xValues.add(getString(R.string.normal));

        ArrayList<Entry> yValues = new ArrayList<Entry>();
        // rate is the percent string from AirLackClass, formatted with a dot separator, which
        // Float.parseFloat needs.
        float lackrate=Float.parseFloat(airlackClass.rate);

        yValues.add(new Entry(lackrate,0));
        // The two slices always sum to 100; rate 12.3 gives slices 12.3 and 87.7, in the same
        // order as the labels above.
        yValues.add(new Entry(100-lackrate,1));

        PieDataSet pieDataSet = new PieDataSet(yValues, getString(R.string.gas_deficiency_rate));
        pieDataSet.setSliceSpace(0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Colors map by index: the first, a red tone, goes to the shortage slice and the second, a
        // blue, to the normal slice.
        colors.add(Color.rgb(255,115,125));
        colors.add(Color.rgb(59,138,205));

        pieDataSet.setColors(colors);
        // Converts 5 dp to pixels from the screen density; at 320 dpi the selected slice shifts
        // out 10 px.
        pieDataSet.setSelectionShift(5*(getResources().getDisplayMetrics().densityDpi/160f));
        // Labels pair with entries by x index, so index 0 is the shortage slice and index 1 the
        // normal slice.
        PieData pieData = new PieData(xValues, pieDataSet);
        return pieData;

    }

    private void showPieChart(PieChart mPieChart,PieData mPieData)
    {
        mPieChart.setHoleColorTransparent(true);
        mPieChart.setHoleRadius(64f);
        mPieChart.setDescription("");
        mPieChart.setDrawCenterText(true);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setRotationAngle(90);
        mPieChart.setRotationEnabled(true);
        // Slices show as percentages of their total; since that total is 100, the shown values
        // match rate.
        mPieChart.setUsePercentValues(true);
        mPieChart.setCenterText(getString(R.string.pressure_map));
        mPieChart.setCenterTextSize(10f);
        mPieChart.setCenterTextTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        mPieChart.setData(mPieData);
        mPieChart.needsHighlight(20, 100);
        // Both callbacks are empty, so selecting a slice only highlights it.
        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry arg0, int arg1, Highlight arg2) {}

            @Override
            public void onNothingSelected() {}
        });

        Legend mLegend=mPieChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        mLegend.setForm(Legend.LegendForm.SQUARE);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        // Animates both axes over 1200 ms each, after the data has been set.
        mPieChart.animateXY(1200, 1200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // This menu supplies the action_settings item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.air_lack_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            // The record's code picks it out in the history screen, and the user is passed along
            // as on the other screens.
            Intent intent=new Intent(AirLackDetailActivity.this,HistoryAnalyzeActivity.class);
            intent.putExtra("code",airlackClass.code);
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);
            return true;
        }

        // The Up arrow just closes this screen, returning to the list.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
