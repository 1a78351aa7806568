/*
 * Lets a buyer pick a start and an end date, fetch the lack-parts records for that range from a
 * server on a background thread, and show them in a list; tapping a row opens the detail screen.
 * The date buttons fill startDate and endDate through setDateDialog. The search menu item needs
 * both dates, then shows a spinner and starts SearchThread, which reads one reply line and posts
 * it to the handler on the UI thread. On success, updateList splits the reply into LackPartsClass
 * records and rebuilds partsList and listData, which stay parallel by index. Every handler branch
 * dismisses the spinner that showDialog created before the thread began.
 */
package com.pelvolix.mobo.buyer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LackPartsActivity extends Activity implements View.OnClickListener{
	
	private Button startDateBu,endDateBu;
	private ListView listView;
	private String urlstr;
	
	/**
	 * One map per partsList entry at the same index, backing the SimpleAdapter; its keys must
	 * match the from-array given to the adapter.
	 */
	private List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
	private List<LackPartsClass> partsList = new ArrayList<LackPartsClass>();
	private SimpleAdapter simpleAdapter;
	private CURRENTUSER currentuser;
	private ProgressDialog prodialog; 
	private String startDate,endDate;
	/**
	 * Date currently chosen in the picker dialog, written both when the dialog opens and by its
	 * change listener.
	 */
	private int year=0,monthOfYear=0,dayOfMonth=0;
	private final int SEARCH_FINISH = 1;
	private final int SEARCH_ERROR = 2;
	private final int CONN_ERROR = 3;
	private String lackParts[][];
	private StringDeal stringDeal;	
	
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views; SearchThread
	 * reports only through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_FINISH:
				updateList((String)msg.obj);
				prodialog.dismiss();
				break;
			case SEARCH_ERROR:
				Toast.makeText(LackPartsActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			case CONN_ERROR:
				Toast.makeText(LackPartsActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			default:
				// Reached when msg.what stays 0: a "q1" reply of 10 characters or fewer, or any
				// reply that neither starts with "q1" nor equals "q0"; the list is emptied.
				partsList.clear();
				listData.clear();
				simpleAdapter.notifyDataSetChanged();
				prodialog.dismiss();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lack_parts);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		// The intent must carry a CURRENTUSER extra; its URL string is the prefix that the query
		// parameters are appended to.
		currentuser = (CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
		urlstr = currentuser.getUrlString();
		InitView();
	}
	
	private void InitView(){
		startDateBu = (Button)findViewById(R.id.startBu_lackparts);
		endDateBu = (Button)findViewById(R.id.arriveBu_lackparts);
		startDateBu.setOnClickListener(this);
		endDateBu.setOnClickListener(this);
		// partsList is still empty here, so this adds no rows.
		lackPartsList(partsList);
		listView = (ListView)findViewById(R.id.listview_lackparts);
		listView.setOnItemClickListener(new listview_onclickListener());
		simpleAdapter = new SimpleAdapter(this,listData,R.layout.lackpartslist,
				new String[]{"name","date","partname","type"},
				new int[]{R.id.name_lackpartslist,R.id.date_lackpartslist,R.id.partname_lackpartslist,R.id.type_lackpartslist});
		listView.setAdapter(simpleAdapter);
	}
	
	public void StartSearchThread(){
		Log.d("LOGIN","q");
		showDialog();
		new SearchThread("q").start();	
	}

	public class SearchThread extends Thread{	
		String Command,URLSTR;
		String line;
		public SearchThread(String command){
			Command = command;
			// The URL is fixed when the thread is built, so later date changes don't affect it;
			// the shape is urlstr + "command=q" + start + "@" + end + "@" + user name.
			URLSTR = urlstr+"command="+command+startDate+"@"+endDate+"@"+currentuser.getUserName();
		}
		public void run(){
			super.run();
			URL url = null;
			try{
				url = new URL(URLSTR);	
			}catch(MalformedURLException e){
				e.printStackTrace();
			}
			HttpURLConnection conn = null;
			try{
				// Parsed again inside this try so a malformed URL reaches the catch and is
				// reported as CONN_ERROR.
				url = new URL(URLSTR);
				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(5000);
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				BufferedReader buffReader = new BufferedReader(in);
				// Only the first line of the reply is read; it carries both the status and all the
				// records.
				line = buffReader.readLine();
				buffReader.close();
				Message msg = Message.obtain();
				
				// A null line or one shorter than two characters throws here and is reported as
				// CONN_ERROR.
				if(line.substring(0, 2).equals("q1")){
					// a reply of 10 characters or fewer carries no records
					if(line.length()>10)msg.what = SEARCH_FINISH;
				}
				else if(line.equals("q0"))msg.what = SEARCH_ERROR;
				Log.d("search", line);
				// Drops the two-character status, so "q1abc" becomes "abc"; only SEARCH_FINISH
				// uses it.
				msg.obj = line.substring(2);
				handler.sendMessage(msg);		
			}catch(Exception e){
				Message msg = Message.obtain();
				msg.what = CONN_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}finally{
				if(conn != null)conn.disconnect();
			}
		}	
	}
	
	/**
	 * Splits the payload into records with stringSeparation, then each record into fields with
	 * minorstringSeparation; each record needs at least 15 fields for LackPartsClass. partsList is
	 * refilled before listData is rebuilt, so row i of the list shows partsList.get(i).
	 */
	private void updateList(String string){
		stringDeal = new StringDeal();
		String str[] = stringDeal.stringSeparation(string);
		int len = str.length;
		String exstr[] = null;	
		partsList.clear();
		for(int i=0;i<len;++i){
			exstr = stringDeal.minorstringSeparation(str[i]);
			partsList.add(giveLackPartsClass(exstr));
		}
		listData.clear();
		lackPartsList(partsList);
		simpleAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Uses add(i, map), which relies on listData being empty on entry, as updateList ensures by
	 * clearing it first.
	 */
	private void lackPartsList(List<LackPartsClass> list){
		if(list != null){
			for(int i=0;i<list.size();++i){
				LackPartsClass lackPartsClass = list.get(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", lackPartsClass.productionName);
				map.put("date", lackPartsClass.date);
				map.put("partname", lackPartsClass.partName);
				map.put("type", lackPartsClass.partType);
				listData.add(i, map);				
			}
		}
	}
	
	private LackPartsClass giveLackPartsClass(String str[]){
		return new LackPartsClass(str);
	}
	
	private void showDialog(){
		// A new dialog is made for each search, and the handler dismisses whichever one is
		// current.
		prodialog = new ProgressDialog(LackPartsActivity.this);
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialog.setMessage("数据加载中...    ");
		prodialog.show();
	}
	
	/**
	 * position 0 sets the start date and position 1 sets the end date. The fields are reset to
	 * today first, so pressing OK without touching the picker picks today.
	 */
	private void setDateDialog(final int position){
		final View view =  getLayoutInflater().inflate(R.layout.datedialog_layout, (ViewGroup)findViewById(R.id.datedialog_datedialog));
		DatePicker datePicker = (DatePicker)view.findViewById(R.id.datePicker_datedialog);
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener(){
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				LackPartsActivity.this.year = year;
				LackPartsActivity.this.monthOfYear = monthOfYear;
				LackPartsActivity.this.dayOfMonth = dayOfMonth;
			}	
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(LackPartsActivity.this);
		builder.setView(view);
		builder.setTitle("请选择日期");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DatePicker months are zero-based
				monthOfYear += 1;
				// Dates are built without zero padding; for example, picker month 2 and day 5 give
				// year + "-3-5".
				if(position == 0){
					 startDate = year +"-" + monthOfYear + "-" + dayOfMonth;
					 startDateBu.setText(startDate);
					 Log.d("date",startDate);
				}
				else if(position == 1){
					endDate = year + "-" + monthOfYear + "-" + dayOfMonth;
					endDateBu.setText(endDate);
					Log.d("enddate",endDate); 
				}
			}		
		});
		builder.create().show();	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lack_parts, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.search_settings){
			// Both dates must have been chosen through the dialogs, since they start out null.
			if(startDate != null && endDate != null){
				StartSearchThread();
			}
			else{
				Toast.makeText(LackPartsActivity.this, "请选择日期", Toast.LENGTH_LONG).show();
			}
			return true;
		}
		if(id == android.R.id.home){
			  finish();
			  return true;			
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.startBu_lackparts:
			setDateDialog(0);
			break;
		case R.id.arriveBu_lackparts:
			setDateDialog(1);
			break;
		}
		
	}
	
	private class listview_onclickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(LackPartsActivity.this,LackPartsInfoActivity.class);
			// The row position indexes partsList directly, which holds because listData is built
			// in the same order.
			intent.putExtra("lackinfo",(Serializable)partsList.get(position));
			startActivity(intent);
			Log.d("click",position+"");
		}
		
	}

}
