/*
 * Plots the per-record flow and power series handed over by FlowChartActivity and shows the values
 * of a tapped point in a text line. The three string arrays arrive as extras under "flow", "power"
 * and "time" and are read at the same index.
 */
package com.pelvolix.mobo.sale;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvolix.mobo2.R;
import com.pelvolix.mpchart.line.MyDoubleMpLine;

public class FlowChartDetailActivity extends Activity {

	private TextView textView;
	private LineChart lineChart;
	private String[] flow;
	private String[] power;
	private String[] time;
	private MyDoubleMpLine myDoubleMpLine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_chart_detail);
		// Set up ActionBar
		ActionBar actionbar= getActionBar() ;
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		// These are the per-record lists from FlowChartActivity's button, so they share one length
		// and order.
		flow=getIntent().getStringArrayExtra("flow");
		power=getIntent().getStringArrayExtra("power");
		time=getIntent().getStringArrayExtra("time");
		initView();
		// initView must run first so that lineChart is set before showChart configures it.
		showChart(flow,power,time);
		
		
	}

	private void initView(){
		textView=(TextView)findViewById(R.id.date_flowchartdetial);
		lineChart=(LineChart)findViewById(R.id.chart_flowchartdetail);
		lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
			@Override
			public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
				// The x index picks the same position in all three arrays. Here flow is labelled
				// per minute, unlike the hourly totals shown on the parent screen.
				int i = entry.getXIndex();
				textView.setText(flow[i]+"Nm3/min "+power[i]+"kW "+time[i]);
			}
			
			@Override
			public void onNothingSelected() {
				textView.setText(" ");
				
			}
		});
		
	}
	
	private void showChart(String[] flowList,String[] powerList,String[] timeList){ 
		String flowString="流量(Nm3/min)";
		String PowerString="功率(kW)";
		String[] nameList={flowString,PowerString};
		myDoubleMpLine = new MyDoubleMpLine(this, lineChart);
		//设置XY坐标轴
		myDoubleMpLine.setXYAxis();
		//设置折线数据		
		myDoubleMpLine.setLineChartData(nameList,flowList, powerList, timeList);
		//背景颜色
		myDoubleMpLine.setLineChartType(" ");
		//可点击/
		myDoubleMpLine.setLineChartTouch();
		//设置图例
		myDoubleMpLine.setLegend();
		//线类型
		myDoubleMpLine.setLineDataType(" ");
		myDoubleMpLine.setItType();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action, while home closes the screen.
		if (id == R.id.action_settings) {
			return true;
		}else if(id==android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
