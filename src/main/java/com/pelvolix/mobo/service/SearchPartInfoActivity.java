/*
 * Looks up one part by a typed or scanned code and shows its fields as a six-row list. A search
 * prefixes the code into a command and appends it to the signed-in user's base URL. A worker
 * thread then fetches the first line of the reply. The thread posts a message, coded by the line's
 * first two characters, to a handler on the main thread. The handler hides the progress bar and
 * either shows an error toast or parses the rest of the line into erpPartClass and rebuilds the
 * list.
 */
package com.pelvolix.mobo.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.ERPPartClass;
import com.pelvolix.mobo2.MipcaActivityCapture;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPartInfoActivity extends AppCompatActivity {
	
	/**
	 * Rows handed to the adapter; cleared and refilled on every successful search, so only the
	 * latest part is shown.
	 */
	private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();	//列表数据
	private SimpleAdapter adapter;	//配置到ListView的适配器
	
	/**
	 * Message codes passed from searchThread to handler in msg.what: a reply starting "W1" maps to
	 * FIND_FINISH, one starting "W0" to FIND_ERROR, and any exception to CONN_ERROR.
	 */
	private final int FIND_FINISH = 1;
	private final int FIND_ERROR = 2;
	private final int CONN_ERROR = 3;
	
	/**
	 * Read from the "CURRENTUSER" intent extra; its URL string is the base for every search, so
	 * the activity must be started with that extra set.
	 */
	private CURRENTUSER currentuser;
	private Button qrButton, searchButton;
	private EditText editText;
	private ListView listView;
	private ERPPartClass erpPartClass;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_part_info);
		ActionBar actionBar = getSupportActionBar();	
		if(actionBar != null) {
			actionBar.setTitle("配件查询");
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		Intent intent = getIntent();
		currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
		
		initView();
	}
	
	private void initView() {
		qrButton = (Button) findViewById(R.id.qr_SearchPartInfo);
		searchButton = (Button) findViewById(R.id.search_SearchPartInfo);
		listView = (ListView) findViewById(R.id.list_SearchPartInfo);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_SearchPartInfo);
		progressBar.setVisibility(View.GONE);
		
		editText = (EditText) findViewById(R.id.edit_SearchPartInfo);
		
		qrButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到扫描二维码的界面
	            Intent intent = new Intent(SearchPartInfoActivity.this, MipcaActivityCapture.class);
	            // The scanner's answer comes back through onActivityResult.
	            startActivityForResult(intent, 0x01);
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only empty input is rejected; the text is sent as typed, with no trimming.
				if(editText.getText().length() > 0) {
					StartThread(editText.getText().toString());
				}else {
		    		Toast.makeText(SearchPartInfoActivity.this, 
		    				R.string.please_enter_complete, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
        	// Any request code with RESULT_OK is taken as a scan; the "code" extra both fills the
        	// box and starts the search at once.
        	editText.setText(data.getStringExtra("code"));
        	StartThread(data.getStringExtra("code"));
        }
	}
	
	public void StartThread(String str) {
		String commandString = "Wad2@"+str;
		// The bar stays visible until the handler processes one of the three message codes; each
		// tap starts its own thread, so searches can overlap.
		progressBar.setVisibility(View.VISIBLE);

		searchThread mSearchThread = new searchThread(commandString);
		mSearchThread.start();
	}
	
	public class searchThread extends Thread {
		String command;
		String url;
		String line = "";
		String str = "";
		
		public searchThread(String command) {
			this.command = command;
			// currentuser must already be set from the "CURRENTUSER" extra in onCreate. The
			// command is URL-encoded and appended after "command=" to the user's base URL string.
			url = currentuser.getUrlString()+"command="+Uri.encode(command, "@");
		}
		
		@Override
		public void run() {
			super.run();
			try {
				// A malformed URL only logs here; the second construction below then throws into
				// the catch and is reported as CONN_ERROR.
				new URL(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			HttpURLConnection urlConnection = null;
			try {
				URL u = new URL(url);
				//使用HttpURLConnection打开连接
				urlConnection = (HttpURLConnection)u.openConnection();
				//设置连接超时
				urlConnection.setConnectTimeout(10000);
				//得到读取的内容
				InputStream in = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				line = reader.readLine();
				Message msg = Message.obtain();
				// A null line from an empty body, or one shorter than two characters, throws here
				// and ends as CONN_ERROR. Any other prefix leaves msg.what at 0, which the
				// handler's default branch ignores.
				if(line.substring(0, 2).equals("W1") ) {
					msg.what = FIND_FINISH;
				}else if(line.substring(0, 2).equals("W0") ) {
					msg.what = FIND_ERROR;
				}
				// The payload is everything after the two-character status, e.g. "W1abc" gives
				// "abc".
				msg.obj = line.substring(2);
				Log.d("airfilterAlert", line);
				
				handler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.what = CONN_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				if(urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		
	}
	
	/**
	 * Built on the main thread with the activity, so handleMessage runs there and may touch the
	 * views that the worker thread must not.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FIND_FINISH:
				progressBar.setVisibility(View.GONE);
				DataDeal((String) msg.obj);
				break;
			case FIND_ERROR:
				// An empty payload after "W0" falls back to the generic failure string.
				if(((String) msg.obj).length() > 0) {
					Toast.makeText(SearchPartInfoActivity.this, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(SearchPartInfoActivity.this, R.string.fail, Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
				break;
			case CONN_ERROR:
				Toast.makeText(SearchPartInfoActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Uses only the first record of the payload, which needs at least six fields. Fields 0 to 3
	 * fill code, name, type and company, while field 4 fills SN and field 5 the count. A record
	 * with fewer fields throws ArrayIndexOutOfBoundsException on the main thread.
	 */
	private void DataDeal(String string) {
		StringDeal stringDeal = new StringDeal();
		//拆分出第一条记录的各字段
		String[] data_Deviceall = stringDeal.stringSeparation(string);			

		String[] data_Device = stringDeal.minorstringSeparation(data_Deviceall[0]);
		erpPartClass = new ERPPartClass(data_Device, data_Device);
		erpPartClass.setCode(data_Device[0]);
		erpPartClass.setName(data_Device[1]);
		erpPartClass.setType(data_Device[2]);
		erpPartClass.setCompany(data_Device[3]);
		erpPartClass.setCount(data_Device[5]);
		erpPartClass.setSN(data_Device[4]);

		List_updata();
	}
	
	private void List_updata() {
		datalist.clear();
		// Labels pair by index with the getters below; the fourth label, 批号, shows the company
		// value, and the fifth, 库存, the count.
		String[] titleStrings = {"编号","名称","型号","批号","库存","SN"};
		String[] subtitleStrings = {erpPartClass.getCode(),erpPartClass.getName(),erpPartClass.getType(),
				erpPartClass.getCompany(),erpPartClass.getCount(),erpPartClass.getSN()};
		for (int i = 0; i < titleStrings.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("name", titleStrings[i]);
			row.put("data", subtitleStrings[i]);
			datalist.add(row);
		}
		// A new adapter is set on every search rather than refreshing the old one.
		adapter = new SimpleAdapter(this, datalist,
				R.layout.right_list, new String[] { "name", "data", "indicator" },
				new int[] { R.id.title_right_list, R.id.subtitle_right_list, R.id.indicator_right_list });
		listView.setAdapter(adapter);	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}
		if (id == android.R.id.home) {
			// The Up arrow closes this activity.
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
}
