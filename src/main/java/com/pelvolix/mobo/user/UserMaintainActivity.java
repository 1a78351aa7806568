/*
 * Loads the compressors linked to the logged-in user's company and lists them, opening a
 * maintenance screen for the row tapped. startGetCompressorThread builds a command from the user's
 * father right and the GB2312-encoded company name, shows a spinner and starts getInfoThread. That
 * thread reads one reply line over HTTP and posts it to handler. On the main thread, handler
 * parses a good reply into Compressor objects and matching list rows through compressorDataDeal.
 * The progress dialog is shown before the thread starts and dismissed by every handler branch.
 */
package com.pelvolix.mobo.user;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mobo.service.MaintainListActivity;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.IOException;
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

public class UserMaintainActivity extends AppCompatActivity {
	
	private CURRENTUSER currentuser;
	private String urlstr;
	/**
	 * Kept index-parallel with compressorlist: row N of the ListView shows compressorClassList N,
	 * so both are cleared and rebuilt together.
	 */
	private List<Compressor> compressorClassList = new ArrayList<Compressor>();
	private ListView listView;
	private SimpleAdapter adapter;
	private List<Map<String, Object>> compressorlist = new ArrayList<Map<String, Object>>();
	/**
	 * Replaced on each showDialog call, so handler always dismisses the most recently shown
	 * spinner.
	 */
	private ProgressDialog prodialog;
	// 网络连接错误
	private final int CONN_ERROR = 3;
	// 获取压缩机列表完成
	private final int COMPRESSOR_FINISH = 4;
	// 没有匹配的压缩机
	private final int COMPRESSOR_ERROR = 5;
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views and the adapter posted to from getInfoThread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONN_ERROR:
				Toast.makeText(UserMaintainActivity.this,R.string.network_connection_error,
						Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			case COMPRESSOR_FINISH:
				prodialog.dismiss();
				String str = (String) msg.obj;
				compressorDataDeal(str);
				break;
			case COMPRESSOR_ERROR:
				Toast.makeText(UserMaintainActivity.this, R.string.no_matching_equipment, Toast.LENGTH_LONG)
						.show();
				prodialog.dismiss();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_maintain);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.compressor);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		/* Obtain currentuser from intent */
		currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
		// urlstr must be set before the thread starts, because getInfoThread builds its URL from
		// it in its constructor.
		urlstr = currentuser.getUrlString();
		startGetCompressorThread(currentuser.getCompany());
		// initView running after the thread starts still works, since the reply is handled through
		// handler on this same thread, which cannot happen until onCreate returns.
		initView();
	}
	private void initView() {
		listView = (ListView) findViewById(R.id.listview_UserMaintain);
		adapter = new SimpleAdapter(this, compressorlist, R.layout.right_list,
				new String[] { "name", "type", "indicator" }, new int[] {
						R.id.title_right_list, R.id.subtitle_right_list,
						R.id.indicator_right_list });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserMaintainActivity.this,MaintainListActivity.class);
				// 将需要的值传入
				intent.putExtra("compressor", (Serializable)compressorClassList.get(position));
				intent.putExtra("CURRENTUSER",currentuser);
				startActivity(intent);
			}
		});
	}
	public void startGetCompressorThread(String company){
		String company_URL_code = null;
		try {
			// If GB2312 is unsupported, company_URL_code stays null and string concatenation below
			// inserts the text null.
			company_URL_code = URLEncoder.encode(company,"gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Example: father right 2 and company "A B" give "L2@A+B", as URLEncoder turns a space
		// into a plus sign.
		String STR = "L"+currentuser.getFatherRight()+"@"+company_URL_code;
		showDialog();
		new getInfoThread(STR).start();
	}
	private void compressorDataDeal(String str){
		StringDeal deal = new StringDeal();
		// Each element is one compressor record, split again by minorstringSeparation;
		// giveCompressorClass reads its first two fields.
		String[] minorinfostr = deal.stringSeparation(str);
		int companyNum = minorinfostr.length;
		String minorstr;
		// Cleared first so a repeated reply replaces the list instead of appending duplicates.
		compressorClassList.clear(); 
		for (int i = 0; i < companyNum; i++) {
			minorstr = minorinfostr[i];
			String[] minorinfostrGroup = deal.minorstringSeparation(minorstr);
			Compressor compressorClass = giveCompressorClass(minorinfostrGroup);
			compressorClassList.add(compressorClass);
		}
		compressorlist.clear();
		// 刷新ListView
		List_updata();
		// The adapter wraps the same compressorlist instance, so it only needs notifying after the
		// in-place rebuild.
		adapter.notifyDataSetChanged();
	}
	private Compressor giveCompressorClass(String[] StringGroup){
		Compressor compressorClass = new Compressor() ;
		// A record with fewer than two fields throws ArrayIndexOutOfBoundsException here.
		compressorClass.code = StringGroup[0];
		compressorClass.type = StringGroup[1];
		return compressorClass;
	}
	private void List_updata(){
		Map<String, Object> map;
		if (compressorClassList != null) {
			for (int i = 0; i < compressorClassList.size(); i++) {
				String conpressorstr ;
				conpressorstr = compressorClassList.get(i).type;
				map = new HashMap<String, Object>();
				// Keys match the from-array given to SimpleAdapter in initView; a renamed key
				// leaves its view blank.
				map.put("name", compressorClassList.get(i).code);
				map.put("type", conpressorstr);
				map.put("indicator", R.drawable.indicator);
				compressorlist.add(map);
			}
		}
	}
	public class getInfoThread extends Thread{
		String  URLSTR;
		String Command;
		String line;
		public getInfoThread(String Com){
			Command = Com;
			// Example: urlstr X with command L2@A+B yields Xcommand=L2@A+B.
			URLSTR = urlstr + "command="+ Command;
		}

		@Override
		public void run() {
			super.run();
			/* 第一步，生成URL对象 */
			URL url;
			try {
				url = new URL(URLSTR);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			/* 第二步，打开一个URL连接，并设置相关属性 */
			HttpURLConnection conn = null;
			BufferedReader bf = null;
			try {
				conn = (HttpURLConnection) new URL(URLSTR)
						.openConnection();
				// Only the connect step is limited to 10 seconds; no read timeout is set.
				conn.setConnectTimeout(10000);
				bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				line =  bf.readLine();
				Message msg = Message.obtain();
				// Reply starting L1 means success, exactly L0 means no match, anything else counts
				// as a connection error. A null or one-character line throws, and the catch below
				// also reports CONN_ERROR.
				if (line.substring(0,2).equals("L1")) {
					msg.what = COMPRESSOR_FINISH;
				} else if (line.equals("L0")) {
					msg.what = COMPRESSOR_ERROR;
				} else {
					msg.what = CONN_ERROR;
				}
				// The two-character status is stripped, so L1abc passes abc to compressorDataDeal.
				msg.obj = line.substring(2);
				Log.d("company", line);
				handler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.what = CONN_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				if (bf != null) {
					try {
						bf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		

	}
	private void showDialog() {
		prodialog = new ProgressDialog(this);
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialog.setMessage(getString(R.string.please_wait));
		prodialog.show();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			// Home/Up closes this screen and returns to the previous activity.
			finish();
			return true;
		} 
		return super.onOptionsItemSelected(item);
	}
}
