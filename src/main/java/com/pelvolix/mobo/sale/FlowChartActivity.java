/*
 * Shows one day's readings for a single flow meter. The summary figures come from the FlowerClass
 * extra, and the change is measured against earlier values passed as extras. A background thread
 * then asks a server for the record list using a "J"-prefixed command. The reply reaches the UI
 * thread through the handler: DataDeal splits it into per-record arrays, data24Deal folds those
 * into 24 hourly totals, and showChart plots them. The hourly arrays back the chart's tap readout
 * and the hour screen, and the raw arrays go to the detail chart.
 */
package com.pelvolix.mobo.sale;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvolix.mclass.FlowerClass;
import com.pelvolix.mobo.user.FlowerDetailActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;
import com.pelvolix.mpchart.line.MyDoubleMpLine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

@SuppressLint("HandlerLeak")
public class FlowChartActivity extends Activity {

	/**
	 * Base address for every request. The host comes from the mobo.host system property when it is
	 * set, and myThread appends command=<command> to this string.
	 */
	private String urlstr="http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
	/**
	 * Values for Message.what passed from myThread to handler. Any other value, including the
	 * default 0, reaches the handler's empty default case.
	 */
	private final int FIND_FINISH=1;
	private final int FIND_ERROR=2;
	private final int CONN_ERROR=3;
	private FlowerClass flowCLass;
	private ProgressDialog prodialog;
	private TextView flowText;
	private TextView rateFlowText;
	private TextView energyText;
	private TextView rateEnergyText;
	private TextView dateText;
	private ScrollView scrollView;
	private LineChart lineChart;
	private MyDoubleMpLine myDoubleMpLine;
	/**
	 * Per-record arrays filled by DataDeal. They all have length dataLen and share one index per
	 * record, and they stay null until a reply starting with "J1" is parsed.
	 */
	private String[] energyList;
	private String[] totalFlowList;
	private String[] powerList;
	private String[] flowList;
	private String[] timeList;
	/**
	 * Per-hour arrays of length 24 filled by data24Deal. They are indexed by hour of day, which is
	 * also the chart's x index.
	 */
	private String[] energy24List;
	private String[] flow24List;
	private String[] time24List;
	private String[] flowenergy24List;
	private String[] rate24List;
	private Button button;
	private View hourLayout;
	private View dateLayout;
	static private  DecimalFormat df1 = new DecimalFormat("0.0");
	static private  DecimalFormat df2 = new DecimalFormat("0.00");
	static private  DecimalFormat df3 = new DecimalFormat("0.000");
	private int dataLen;
	/**
	 * Earlier flow and energy values taken from the intent, used as the base of the percentage
	 * changes in initView.
	 */
	private String frontFlow;
	private String frontEnergy;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_chart);
		//ActionBar
		ActionBar actionbar= getActionBar() ;
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		//获取Flowclass和frontflow frontengy
		flowCLass=(FlowerClass)getIntent().getSerializableExtra("flowclass");
		frontFlow=getIntent().getStringExtra("frontflow");
		// An empty extra becomes "0" so that parseFloat in initView succeeds and the percentage
		// text is left unset.
		if(frontFlow.equals("")){ frontFlow="0"; }
		frontEnergy=getIntent().getStringExtra("frontenergy");
		if(frontEnergy.equals("")){ frontEnergy="0";}
		actionbar.setTitle(flowCLass.getStartDate());
		//布局
		initView();
		//获取网络数据
		startThread(flowCLass.getCode(),flowCLass.getStartDate(),flowCLass.getEndDate());
	}

	private void initView(){
		scrollView=(ScrollView)findViewById(R.id.scrollview_flowchart);
		flowText=(TextView)findViewById(R.id.flow_flowchart);
		rateFlowText=(TextView)findViewById(R.id.rateflow_flowchart);
		energyText=(TextView)findViewById(R.id.energy_flowchart);
		rateEnergyText=(TextView)findViewById(R.id.rateenergy_flowchart);
		dateText=(TextView)findViewById(R.id.date_flowchart);
		lineChart=(LineChart)findViewById(R.id.chart_flowchart);
		button=(Button)findViewById(R.id.button_flowchart);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These are the raw per-record arrays from DataDeal, so the detail chart shows
				// every record rather than hourly totals.
				Intent intent=new Intent(FlowChartActivity.this, FlowChartDetailActivity.class);
				intent.putExtra("flow", flowList);
				intent.putExtra("power", powerList);
				intent.putExtra("time", timeList);
				startActivity(intent);
			}
		});
		//flowText
		flowText.setText(flowCLass.getFlower()+" m3");
		energyText.setText(flowCLass.getPower() + " kWh");
		float flow =Float.parseFloat(flowCLass.getFlower());
		float floatFrontflow = Float.parseFloat( frontFlow);
		// A zero base skips the rate entirely. Example: flow 120 against 100 gives
		// (120-100)/100*100 = "+20.0 %" in red, and flow 80 gives "-20.0 %" in green. Equal values
		// fall to the else branch and show "-0.0 %".
		if(floatFrontflow!=0){
			if(flow>floatFrontflow){
				rateFlowText.setText("+"+df1.format((flow-floatFrontflow)/floatFrontflow*100)+" %");
				rateFlowText.setTextColor(Color.RED);
			}else {
				rateFlowText.setText("-"+df1.format((floatFrontflow-flow)/floatFrontflow*100)+" %");
				rateFlowText.setTextColor(Color.GREEN);
			}
		}
		//frontEnergy
		float energy =Float.parseFloat(flowCLass.getPower());
		float floatFrontEnergy = Float.parseFloat( frontEnergy);
		// Energy follows the same rule as flow above, including the skip on a zero base.
		if(floatFrontEnergy!=0){
			if(energy>floatFrontEnergy){
				rateEnergyText.setText("+"+df1.format((energy-floatFrontEnergy)/floatFrontEnergy*100)+" %");
				rateEnergyText.setTextColor(Color.RED);
			}else {
				rateEnergyText.setText("-"+df1.format((floatFrontEnergy-energy)/floatFrontEnergy*100)+" %");
				rateEnergyText.setTextColor(Color.GREEN);
			}
		}
		lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
			@Override
			public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
				// The x index is the hour, so it reads the matching slot of the 24-entry arrays
				// built by data24Deal.
				int i = entry.getXIndex();
				dateText.setText(flow24List[i]+"Nm3 "+energy24List[i]+"kW "+time24List[i]);
			}
			
			@Override
			public void onNothingSelected() {
				dateText.setText(" ");
				
			}
		});
		//监听时产量和日热值
		hourLayout=findViewById(R.id.hourlayout_flowchart);
		dateLayout=findViewById(R.id.datelayout_flowchart);
		hourLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toHourFlow();
			}
		});
		dateLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toFlowDetail();
			}
		});
	}
	
	public void startThread(String id,String sdate,String edate) {  
        // The command has the form J<code>@<start>@<end>. showDialog runs before the thread
        // starts, so the spinner is up before any handler message can dismiss it.
        String url = "J" + id + "@" + sdate + "@" + edate;  
        Log.d("url",url);
        showDialog();
        myThread thread = new myThread(url);
        thread.start();
    } 
	
	public class myThread extends Thread{

		String Command;
		String line;
		String URLSTR;
		String str;
		
		private myThread(String command) {
			Command=command;
			URLSTR=urlstr+"command="+Command;
		}
		/**
		 * Reads only the first line of the reply. A line starting with "J1" marks success and
		 * exactly "J0" marks failure; either way the text after the first two characters goes into
		 * msg.obj. A missing line, or one shorter than two characters, throws inside the try and
		 * is reported as CONN_ERROR.
		 */
		public void run(){
			super.run();
			URL url;
			try {
				url = new URL(URLSTR);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			HttpURLConnection conn=null;
			BufferedReader br=null;
			try {
				url = new URL(URLSTR);
				conn=(HttpURLConnection) url.openConnection();
				// Only the connect step is time-limited here; no read timeout is set.
				conn.setConnectTimeout(10*1000);
				br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
				line=br.readLine();
				
				//解析
				Message msg =Message.obtain();
				
					 if(line.substring(0,2).equals("J1")){
						 msg.what=FIND_FINISH;  
					}else
						if(line.equals("J0")){
							msg.what=FIND_ERROR;
						}
			
				msg.obj=line.substring(2);
				Log.d("flowerDetial", line);
				handler.sendMessage(msg);	
			} catch (Exception e) {
					Message msg =Message.obtain();
					msg.what=CONN_ERROR;
					handler.sendMessage(msg);	
					e.printStackTrace();
				} finally {
					// Errors while closing are ignored, and both cleanups run after success and
					// failure alike.
					if(br!=null){ try { br.close(); } catch (IOException e) { } }
					if(conn!=null){ conn.disconnect(); }
				}
		}

	}
	
	/**
	 * This handler is built with the no-argument constructor while the activity is created on the
	 * main thread. handleMessage therefore runs on that thread's looper and may touch views. Each
	 * of the three handled codes dismisses the dialog from showDialog.
	 */
	private  Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case FIND_FINISH:
				prodialog.dismiss();
				DataDeal((String) msg.obj);
				break;
			case FIND_ERROR:
				Toast.makeText(FlowChartActivity.this, "获取失败",Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			case CONN_ERROR:
				Toast.makeText(FlowChartActivity.this, "网络连接错误",Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			default:	
			}
		}		
	};
	
	/**
	 * Each record from stringSeparation is split again by minorstringSeparation and must yield at
	 * least five fields, the fifth being long enough to slice. Fields 0 to 3 go to the four lists
	 * in order.
	 */
	private void DataDeal(String s){
		StringDeal sd=new StringDeal();
		String[] dataString=sd.stringSeparation(s);
		dataLen=dataString.length;
		
		energyList=new String[dataLen];
		totalFlowList=new String[dataLen];
		powerList=new String[dataLen];
		flowList=new String[dataLen];
		timeList=new String[dataLen];
		
		for(int i=0;i<dataLen;i++){
			String[] str=sd.minorstringSeparation(dataString[i]);
			energyList[i]=str[0];
			totalFlowList[i]=str[1];
			powerList[i]=str[2];
			flowList[i]=str[3];
			// Keeps characters 11 to 15 of the fifth field, and data24Deal parses the first two of
			// them as the record's hour.
			timeList[i]=str[4].substring(11,16);
		}	
		data24Deal();
	}
	
	/**
	 * For each hour i, the inner loop scans from the first record and stops at the first record
	 * whose hour is past i, or at the last record. That record closes the hour. The hour's values
	 * are its counters minus those of the record that closed the previous hour (flagfront, which
	 * starts at 0). Example: hours 00,00,01,01 with energy 100,110,130,160 give hour 0 = 130-100 =
	 * 30, hour 1 = 160-130 = 30, and every later hour 160-160 = 0.
	 */
	private void data24Deal() {
		energy24List=new String[24];
		flow24List=new String[24];
		flowenergy24List=new String[24];
		rate24List=new String[24];
		time24List=new String[24];
		int flagfront=0;
		int flag=0;
		for(int i=0;i<24;i++){
			// first record past hour i (or the last one) closes the hour
			for(int j=flag;j<dataLen;j++){
				if(Integer.parseInt(timeList[j].substring(0, 2))<=i&&(j!=(dataLen-1))){
				}else {
					// Fields 0 and 1 must parse as integers, and their differences are the hour's
					// energy and flow.
					int ip=Integer.parseInt(energyList[flagfront]);
					int il=Integer.parseInt( energyList[j])-ip;
					float energy=il;
					energy24List[i]=""+il;
					
					ip=Integer.parseInt(totalFlowList[flagfront]);
					il=Integer.parseInt(totalFlowList[j])-ip;
					float flow = il;
					flow24List[i]=""+il;
					// With zero flow, both ratios become "-". Example: energy 30 and flow 12 give
					// rate 60*30/12 = "150.00" and energy per flow 30/12 = "2.500".
					if(flow!=0){
						rate24List[i]=df2.format(60*energy/flow);
						flowenergy24List[i]=df3.format(energy/flow);
					}else {
						rate24List[i]="-";
						flowenergy24List[i]="-";
					}
	
					flagfront=j;
					break;
				}
			}
		}
		for(int i=0;i<24;i++){
			// The labels run from "0:00-1:00" up to "23:00-24:00".
			time24List[i]=""+i+":00-"+(i+1)+":00";
		}
		showChart(flow24List,energy24List,time24List);
		// Returns the view to its top once the chart has been filled.
		scrollView.scrollTo(0, 0);	
	}
	
	private void showChart(String[] flowList,String[] powerList,String[] timeList){ 
		String flowString="流量(Nm3)";
		String PowerString="功率(kW)";
		String[] nameList={flowString,PowerString};
		// Receives the hourly flow, energy and time arrays, so a point's x index matches the
		// 24-entry arrays read by the tap listener.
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
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item opens the same detail screen as tapping the date area.
			toFlowDetail();
			return true;
		} else if(id==android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void toFlowDetail() {
		Intent intent=new Intent(FlowChartActivity.this, FlowerDetailActivity.class);
		intent.putExtra("flower", flowCLass);
		startActivity(intent);
	}
	
	private void toHourFlow() {
		Intent intent=new Intent(FlowChartActivity.this, HourFlowActivity.class);
		// Passes all five hourly arrays, which stay null until a reply has been parsed.
		intent.putExtra("time", time24List);
		intent.putExtra("flow", flow24List);
		intent.putExtra("energy", energy24List);
		intent.putExtra("rate", rate24List);
		intent.putExtra("fe", flowenergy24List);
		startActivity(intent);
	}
	
	private void showDialog(){
		   // Each call replaces prodialog with a fresh dialog, and the handler dismisses whichever
		   // one is current.
		   prodialog=new ProgressDialog(this); 
		   prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		   prodialog.setMessage("正在加载...    "); 
		   prodialog.show(); 	
	}
	
}
