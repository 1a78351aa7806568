/*
 * Lists the items for a company contact and opens a record screen for the tapped one. onCreate
 * takes the lookup code from the intent's "code" extra or, if it is absent, the current user's
 * user name. startThread then sends a URL-encoded "G" command on myThread. The handler receives
 * the payload on the UI thread. DataDeal splits it into records, giveFlowerClass turns each into a
 * FlowerClass, and setListMap with listViewUpdata binds names and codes to the ListView.
 */
package com.pelvolix.mobo.user;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.FlowerClass;
import com.pelvolix.mobo.sale.FlowRecordActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowerListActivity extends Activity {

    /**
     * companyContact is the code sent in the query; it comes either from the intent or from the
     * logged-in user.
     */
    private String companyContact,companyName;
	private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
	private CURRENTUSER currentuser;
	private ProgressDialog prodialog;
	
	ListView listview;
    private SimpleAdapter simpleAdapter;

    private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
    private List<FlowerClass> flowerList = new ArrayList<FlowerClass>();
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    /**
     * Every branch dismisses prodialog, so showDialog must have run first; startThread ensures
     * this.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what){
    		case FIND_FINISH:
    			prodialog.dismiss();
    			DataDeal((String) msg.obj);
    			break;
    		case FIND_ERROR:
    			Toast.makeText(FlowerListActivity.this, R.string.no_matching_equipment, Toast.LENGTH_LONG).show();
    			prodialog.dismiss();
    			break;
    		case CONN_ERROR:
    			Toast.makeText(FlowerListActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
    			prodialog.dismiss();
    			break;
    		}
    	  }
    };
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flower_list);

        ActionBar actionBar=getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.flow_power_inquiry);

        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
		
		initView();

        // A "code" extra, when present, selects another contact, with its name taken from the
        // "name" extra; otherwise the current user's own details are used.
        if (getIntent().getStringExtra("code")==null){
            companyContact = currentuser.getUserName();
            companyName = currentuser.getCompany();
            startThread(companyContact);
        }else {
            companyContact = getIntent().getStringExtra("code");
            companyName = getIntent().getStringExtra("name");
            startThread(companyContact);
        }
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview_flower);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(FlowerListActivity.this,FlowRecordActivity.class);
				// The row position indexes flowerList, which DataDeal fills in the same order as
				// listMap; the chosen item is passed to FlowRecordActivity as "flower".
				intent.putExtra("flower",(Serializable) flowerList.get(i));
				startActivity(intent);
			}
		});
	}

	/**
	 * Maps the keys "name", "code" and "indicator" of each listMap entry onto the title, subtitle
	 * and indicator views of the right_list row layout.
	 */
	private void listViewUpdata(){
		simpleAdapter = new SimpleAdapter(FlowerListActivity.this, 
				listMap,
				R.layout.right_list, 
				new String[] {"name", "code", "indicator" }, 
				new int[] {R.id.title_right_list, R.id.subtitle_right_list, R.id.indicator_right_list});
	
		listview.setAdapter(simpleAdapter);
	}
	
	public void startThread(String code){
		String Flow = "G" + code;
		Log.d("url", Flow);
		showDialog();
		myThread thread = new myThread(Flow);
		thread.start();
	}

	/**
	 * Clears flowerList, then splits each top-level record again with minorstringSeparation and
	 * keeps only its first field for giveFlowerClass.
	 */
	private void DataDeal(String result){
		StringDeal stringDeal = new StringDeal();
		String[] s = stringDeal.stringSeparation(result);
		int size = s.length;
		
		flowerList.clear();
		for(int i=0;i<size;i++){
			String[] ss = stringDeal.minorstringSeparation(s[i]);
			FlowerClass flowerClass = giveFlowerClass(ss);
			flowerList.add(flowerClass);
		}
		
		setListMap();
        listViewUpdata();
	}
	
	// The first field holds the name followed by a 5-character code
	private FlowerClass giveFlowerClass(String[] s){
		// The last five characters become the code and the rest the name, so a field needs at
		// least five characters. Example: "PumpAB123" gives name "Pump" and code "AB123".
		String[] s1 = new String[2];
		int len = s[0].length();
		s1[0] = s[0].substring(0, len-5);
		s1[1] = s[0].substring(len-5,len);
		FlowerClass flowerClass = new FlowerClass(s1);
		
		return flowerClass;
	}

	/**
	 * Builds one row map per FlowerClass, with keys matching the from-array in listViewUpdata.
	 */
	private void setListMap() {
		if (flowerList != null) {
			for (int i = 0; i < flowerList.size(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();

				item.put("name", flowerList.get(i).getName());
				item.put("code", flowerList.get(i).getCode());
				item.put("indicator", R.drawable.indicator);

				listMap.add(item);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Back按钮的逻辑
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
	}
	
	private void showDialog() {
		prodialog = new ProgressDialog(FlowerListActivity.this);
	    prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    prodialog.setMessage(getString(R.string.please_wait));
	    prodialog.show();
		}
	
	public class myThread extends Thread{
		String Command,URLSTR,result,line;
		private myThread(String command){
				Command = command;

				try {
					// URL-encodes the command so characters in the code are escaped; UTF-8 is
					// always available in Java, so the raw fallback is not normally reached.
					URLSTR = urlstr + "command="+ URLEncoder.encode(Command, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					URLSTR = urlstr + "command="+ Command;
				}
		}
		public void run (){
			super.run();
			URL url1 = null;
			try {
				url1 = new URL(URLSTR);
			} catch (MalformedURLException e2) {
				e2.printStackTrace();
			}
			HttpURLConnection connection = null;
			BufferedReader read = null;
			
			try {
		        
				URL url=new URL(URLSTR);
				connection=(HttpURLConnection)url.openConnection();
				connection.setConnectTimeout(10000);
		        InputStream in=connection.getInputStream();
		        read=new BufferedReader(new InputStreamReader(in));
				line = read.readLine();
				
				
				Message message = Message.obtain();

				// A status of "G1" maps to FIND_FINISH and an exact "G0" to FIND_ERROR. A null or
				// too-short line throws and is reported as CONN_ERROR by the catch.
				if(line.substring(0,2).equals("G1")){
					message.what = FIND_FINISH;
				}else if(line.equals("G0")){
					message.what = FIND_ERROR;
				}
				message.obj = line.substring(2);
				Log.d("flower",line);
				handler.sendMessage(message);

		   } catch (Exception e)  {
				Message message = Message.obtain();
				message.what = CONN_ERROR;
				handler.sendMessage(message);
				e.printStackTrace();
			} finally {
				// Runs on both paths, closing the reader and disconnecting.
				if (read != null) {
					try {
						read.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			
		}
	}
}
