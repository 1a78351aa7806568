/*
 * Shows warehouse stock grouped by machine power. A background thread fetches one reply line, and
 * the handler parses it on the UI thread. Two linked lists then show the distinct power ratings
 * and the machines of the chosen rating. updateList must run before InitView, because both
 * adapters read finishedInfo, finishedType and finishedTypeAcount, which it fills. Tapping a
 * rating rebuilds powerType, and the stock rows and the details launcher both read that list.
 */
package com.pelvolix.mobo2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo.sale.MasterPartInfoActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinishedActivity extends AppCompatActivity {

	/**
	 * Base query URL. The host comes from the mobo.host system property with a fixed fallback, and
	 * SearchThread appends "command=", the command letter and the user name with no separator or
	 * encoding.
	 */
	private String url1String = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9002/?id=99999&";	
	private static DecimalFormat df0 = new DecimalFormat("###");
	private static DecimalFormat df1 = new DecimalFormat("0.0");
	
	/**
	 * One field array per record of the last reply: index 0 is the name, 1 the stock count, 2 the
	 * reserve, 4 the power in kW and 5 the part code.
	 */
	private String[][]finishedInfo;
	/**
	 * Distinct powers in tenths of a kW, in ascending order; the array is sized to the record
	 * count, so only the first finishedTypeAcount slots are filled.
	 */
	private int[]finishedType;
	
	private myAdapter simpleAdapter;
	private powerListAdapter powerlistAdapter;
	private List<Map<String,String>>powerType = null;
	private ListView listview,warahouseListView;
	private String updateTime;
	private TextView updateTimeText;
	private StringDeal stringDeal;
	private CURRENTUSER currentuser;
	/**
	 * Set after the first successful result, so the views and listeners are bound only once.
	 */
	private boolean initFlag = false;  
	private int finishedTypeAcount;
	/**
	 * Either "h" or "u". It prefixes the status code expected in the reply and also gates the
	 * part-details click.
	 */
	private String command;
	private ProgressDialog prodialog;
	
	private final int SEARCH_FINISH = 1;
    private final int SEARCH_ERROR = 2;
    private final int CONN_ERROR = 3;

	/**
	 * Created on the activity's thread, so its looper is the UI one and SearchThread can hand
	 * views their data through it. Each handled case closes the dialog opened by
	 * StartSearchThread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case SEARCH_FINISH:
				updateList((String) message.obj);

				if (!initFlag) {
					InitView();
					initFlag = true;
				}
				prodialog.dismiss();
				break;

			case SEARCH_ERROR:
				Toast.makeText(FinishedActivity.this, R.string.failed_to_get_data, Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;

			case CONN_ERROR:
				Toast.makeText(FinishedActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG)
						.show();
				prodialog.dismiss();
				break;
			}
		}
	};
	
	
	/**
	 * The warehouse extra defaults to 2, so a missing extra selects "h" and only an explicit 1
	 * selects "u"; any other value leaves command null. The CURRENTUSER extra must be present,
	 * since SearchThread reads its user name while it is being constructed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished);
		setStatusBar();
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			 actionBar.setTitle(R.string.machine_inventory);
			 actionBar.setHomeButtonEnabled(true);
			 actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
		
		if(getIntent().getIntExtra("warehouse", 2) == 2){	
			command = "h";
        }else if(getIntent().getIntExtra("warehouse", 2) == 1){
        	command = "u";
        }		
				
		StartSearchThread();
		
	}
	
	/**
	 * The power list starts with position 0 highlighted. This matches the stock list, which is
	 * filtered by finishedType[0], the smallest power. With no records the stock list is empty.
	 */
	private void InitView() {	
		listview = (ListView)findViewById(R.id.listview_finished);
		listview.setOnItemClickListener(new listview_onclickListener());
		
    	updateTimeText = (TextView)findViewById(R.id.updatetime_finished);
    	// The time string is shown only when it is longer than five characters.
    	if(updateTime.length() > 5){
    		updateTimeText.setText(updateTime);
    	}
    	
    	powerlistAdapter = new powerListAdapter(FinishedActivity.this);
    	listview.setAdapter(powerlistAdapter);
    	
    	powerType = finishedTypeAcount > 0 ? warahouseList(finishedType[0], finishedInfo) : new ArrayList<Map<String, String>>();   	
    	warahouseListView = (ListView)findViewById(R.id.warahouselistview_finished);
    	warahouseListView.setOnItemClickListener(new warahouselistview_onclickListener());
    	simpleAdapter = new myAdapter(this, powerType,
                R.layout.warahouselist ,
                 new String[]{"name","acount","reserve"},
                 new int[]{R.id.type_warahouselist,R.id.acount_warahouselist, R.id.reserve_warahouselist}
        );
    	warahouseListView.setAdapter(simpleAdapter);
    }
	
	public void StartSearchThread(){
		showDialog();
		new SearchThread(command).start();
	}

	/**
	 * Field initializers run on the caller's thread during construction, so currentuser must
	 * already be set.
	 */
	public class SearchThread extends Thread {
		String URLSTR;
		String Command;
		SharedPreferences sp = getSharedPreferences("User",Context.MODE_PRIVATE);
		String user = currentuser.getUserName();
		String line;
		String str;

		public SearchThread(String p) {
			Command = p;		
			URLSTR = url1String + "command=" + p + user;
			Log.d("finish", URLSTR);
		}

		/**
		 * Only the first reply line is read. A line that starts with the command letter and 1
		 * counts as success: for command "h", "h1..." hands everything after those two characters
		 * to updateList. A line equal to "h0" reports SEARCH_ERROR. Any exception, including a
		 * null or one-character line, reports CONN_ERROR.
		 */
		public void run() {
			super.run();
			try {
				URL url = new URL(URLSTR);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			HttpURLConnection conn = null;
			BufferedReader br = null;
			try {
				URL url = new URL(URLSTR);
				conn = (HttpURLConnection) url
						.openConnection();

				// Only the connect step is limited, to five seconds; no read timeout is set.
				conn.setConnectTimeout(5000);
				InputStream is = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));
				line = br.readLine();

				Message m = Message.obtain();

				if (line.substring(0, 2).equals(command + "1")) {
					m.what = SEARCH_FINISH;
				} else if (line.equals(command + "0")) {
					m.what = SEARCH_ERROR;
				}
				Log.d("search", line);
				m.obj = line.substring(2);
				handler.sendMessage(m);

			} catch (Exception e) {
				Message m = Message.obtain();
				m.what = CONN_ERROR;
				handler.sendMessage(m);
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

		}

	}

	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}else {
			if(id == android.R.id.home){
				finish();
				return true;
			}
            return super.onOptionsItemSelected(item);
        }
	}
	
	
	/**
	 * Splits the payload with StringDeal: element 0 is the update time, and each later element is
	 * one record split into fields. Field 4 is scaled by ten and truncated to an int so that
	 * powers compare as integers. For example, 7.5, 11 and 7.5 give 75, 110 and 75, which sort to
	 * 75, 75, 110 and leave finishedType = {75, 110} with finishedTypeAcount = 2.
	 */
	private void updateList(String String_finished) {

		stringDeal = new StringDeal();

		String str[] = stringDeal.stringSeparation(String_finished);
		updateTime = str[0];
		
		finishedTypeAcount = 0;
		finishedInfo = new String[str.length-1][6];
		
		int finishedTypeInt[] = new int[str.length-1];
		finishedType = new int[str.length-1];

		for (int i = 0; i < (str.length - 1); i++) {   //i=0 是时间，所以要去掉
			// Each record needs at least six fields and a numeric field 4; otherwise parsing here
			// or indexing later throws on the UI thread.
			String str1[] = stringDeal.minorstringSeparation(str[i + 1]);
			finishedInfo[i] = str1;
			finishedTypeInt[i] = (int) (Double.parseDouble(finishedInfo[i][4]) * 10);
			
		}   		
		Arrays.sort(finishedTypeInt);
		
		// After sorting, the inner loop checks every earlier value, so each power is copied once,
		// in ascending order.
		for(int i = 0; i < finishedTypeInt.length; i++){
			boolean flag = false;
			for(int j = 0; j < i; j++){
				if(finishedTypeInt[i] == finishedTypeInt[j]){
					flag = true;
				}
			}
			if(flag == false){
				finishedType[finishedTypeAcount] = finishedTypeInt[i];
				finishedTypeAcount ++;
			}
		}
		
	}
	
	/**
	 * Returns the records whose scaled power equals the given tenths value, in reply order, as
	 * SimpleAdapter maps. An empty reserve becomes "0" so myAdapter can parse it, and "code" is
	 * kept for the details screen but is not displayed.
	 */
	private static List<Map<String, String>> warahouseList(int finishedType, String[][] finishedInfo) {
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		for(int i = 0; i < finishedInfo.length; i++){
			if(finishedType == (int)(Double.parseDouble(finishedInfo[i][4]) * 10)){
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", finishedInfo[i][0]);
				map.put("acount", finishedInfo[i][1]);
				
				if(finishedInfo[i][2].equals("")){
					map.put("reserve", "0");
				}else{
					map.put("reserve", finishedInfo[i][2]);
				}
				
				map.put("code", finishedInfo[i][5]);
				list.add(map);
			}
		}
			
		return list;
    }

	
	/**
	 * Opens part details only for command "u" and the listed permission codes; the code and name
	 * come from powerType, the list currently shown.
	 */
	private class warahouselistview_onclickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// only these permission codes may open the part details
			if(command.equals("u") && (currentuser.getPassStrings().equals("0199") || currentuser.getPassStrings().equals("0002"))){
				
				Intent intent = new Intent(FinishedActivity.this, MasterPartInfoActivity.class);
				intent.putExtra("ID", powerType.get(position).get("code"));
				intent.putExtra("TYPE", powerType.get(position).get("name"));
				intent.putExtra("CURRENTUSER", currentuser);
				startActivity(intent);	
			}
			
		}
		
	}
	
	/**
	 * Moves the highlight to the tapped power, then replaces powerType and the stock adapter with
	 * the records of that power.
	 */
	private class listview_onclickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			powerlistAdapter.clearSelection(position);
			powerlistAdapter.notifyDataSetChanged();
			
			powerType = warahouseList(finishedType[position], finishedInfo);
			
			simpleAdapter = new myAdapter(FinishedActivity.this, powerType,
	                R.layout.warahouselist ,
	                 new String[]{"name","acount","reserve","remark"},
	                 new int[]{R.id.type_warahouselist,R.id.acount_warahouselist, R.id.reserve_warahouselist}
	        );
	    	warahouseListView.setAdapter(simpleAdapter);
			
		}
		
	}

	/**
	 * Stripes odd rows and colours the stock count red when it is below the reserve and green
	 * otherwise: count 3 with reserve 5 shows red, and 5 with 5 shows green. It reads the counts
	 * from powerType, not from the data passed in, and every construction here passes powerType.
	 * Both values must parse as integers.
	 */
	public class myAdapter extends SimpleAdapter {  

		Context context;
		 public myAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			 super(context, data, resource, from, to);
			 this.context = context;
		 }    
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 View v = super.getView(position, convertView, parent);
			 if(position%2 == 1){  
				 v.setBackgroundColor(getResources().getColor(R.color.common_white_disabled));     //设置条纹颜色
			 }else{
				 v.setBackgroundColor(Color.WHITE);
			 }
			 TextView acountText = (TextView)v.findViewById(R.id.acount_warahouselist);
			 if(Integer.parseInt(powerType.get(position).get("acount")) < Integer.parseInt(powerType.get(position).get("reserve"))){
				 acountText.setTextColor(Color.RED);
			 }else{
				 acountText.setTextColor(Color.GREEN);
			 }
			 
			 return v;
		 }
	 }
	
	/**
	 * Draws one row per distinct power and marks selectionPosition with the app colour on both the
	 * text and the bar view.
	 */
	public class powerListAdapter extends BaseAdapter{   //自定义适配器 

		private LayoutInflater inflater;    
		private ViewHolder holder;     //自定义控件集合
		/**
		 * Starts at 0 to match the initial stock filter on the first power.
		 */
		private int selectionPosition = 0;
		public final class ViewHolder{
			public TextView nameText;
			public TextView lineText;
		}
		
		public powerListAdapter(Context context) {    //构造函数
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return finishedTypeAcount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Stores the given position as the highlighted row; callers redraw it with
		 * notifyDataSetChanged.
		 */
		public void clearSelection(int arg0){      
			selectionPosition = arg0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			List<Map<String, String>> list = powerTypeList();
			
			// Each inflated row keeps its ViewHolder in the tag, so recycled rows skip the
			// findViewById lookups.
			if(convertView == null){
				
				convertView = inflater.inflate(R.layout.powertypelist, null);
				
				holder = new ViewHolder();
				holder.nameText = (TextView)convertView.findViewById(R.id.powertext_powertypelist);
				holder.lineText = (TextView)convertView.findViewById(R.id.powerliner_powertypelist);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.nameText.setText(list.get(position).get("name").toString());
			holder.lineText.setText(list.get(position).get("line").toString());
			
			if(selectionPosition == position){
				holder.nameText.setTextColor(getResources().getColor(R.color.mobo_color));
				holder.lineText.setBackgroundColor(getResources().getColor(R.color.mobo_color));
			}else{
				holder.nameText.setTextColor(Color.GRAY);
				holder.lineText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
			
			return convertView;
		}
		
	}

	
	/**
	 * Turns each tenths value into a label. 75 leaves a remainder of 5, so df1 shows it as
	 * "7.5kW"; 110 divides evenly and shows as "11kW". The "line" text is empty because that view
	 * only serves as a coloured bar.
	 */
	private List<Map<String, String>> powerTypeList(){
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		String finishedTypes[] = new String[finishedTypeAcount];
		for(int i = 0; i < finishedTypeAcount; i++){
			if(finishedType[i] % 10 != 0){   // power with a fractional part keeps one decimal
				
				finishedTypes[i] = df1.format(finishedType[i] / 10D).toString();
			}else{
				
				finishedTypes[i] = Integer.toString(finishedType[i] / 10);
			}
			
		}
		
	  
		for(int i = 0; i<finishedTypeAcount; i++){
			
	        Map<String, String> map=new HashMap<String, String>();
			map.put("name", finishedTypes[i]+"kW");
			map.put("line", "");
			list.add(map);
		}
		return list;
	}

	
	/**
	 * A new spinner is created for each search, and the handler dismisses it for every status it
	 * handles.
	 */
	private void showDialog() {
		prodialog = new ProgressDialog(this);
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialog.setMessage(getString(R.string.please_wait));
		prodialog.show();

	}

	protected void setStatusBar() {
		new StatusBarTint().setTransparent(this);
    }
	
}
