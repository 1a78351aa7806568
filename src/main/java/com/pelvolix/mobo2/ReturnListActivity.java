/*
 * Collects spare parts for a return slip and submits them to a server. Rows live in the static
 * Data_Source.partInfo table, and Data_Source.addPartNumber counts them. The add button opens
 * SearchPartsActivity in mode 3, which appends rows to that table. This screen redraws its list in
 * onRestart and its item count every second. After a confirmation dialog, submitting joins the
 * rows into one command, sends it as a single HTTP GET on a SubmitThread, and routes the reply
 * through handler to the main thread, which reports the outcome and, on success, clears the
 * counter and closes the screen.
 */
package com.pelvolix.mobo2;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvolix.mclass.CURRENTUSER;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/******
 * 
 * 作用：添加和显示配件信息
 * 
 */

public class ReturnListActivity extends Activity implements View.OnClickListener{//退货单界面
	
	
	private ListView listview;
	private mBaseAdapter madapter;
	private CURRENTUSER currentuser;
	/**
	 * Filled by ERPDefaultData.AccountMap for the current user: element 1 is shown in accountText
	 * and element 0 goes into the submit command.
	 */
	private String[] accountName;
	private List<Map<String, Object>> partList = null;
	private TextView accountText;//帐套Text
	private TextView itemText;//配件数量
	private Button addPartButton;
	private Button submitButton;
	private ProgressDialog prodialog;
	private ERPDefaultData erpDefaultData;
	private String urlstr;

	/**
	 * Codes SubmitThread posts to handler; every case dismisses the progress dialog.
	 */
	private final int SUBMIT_FINISH=1;
	private final int SUBMIT_ERROR=2;
	private final int CONN_ERROR=3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_list);
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);//去掉actionbar图标
		Intent receive = this.getIntent();
		// The user extra is required: its URL prefix is read on the next line, so a launch without
		// it throws here.
		currentuser = (CURRENTUSER) receive.getSerializableExtra("CURRENTUSER");
		urlstr = currentuser.getUrlString();
		InitView();
		
		List_updata();
		// Starts the once-a-second count refresh, which keeps running until onDestroy removes the
		// callback.
		handler.postDelayed(runnable, 1000);
	}
	
	
	private void InitView() {
		addPartButton=(Button)findViewById(R.id.addbutton_returnlist);
		submitButton=(Button)findViewById(R.id.submitbu_returnlist);
		accountText=(TextView)findViewById(R.id.account_returnlist);
		itemText=(TextView)findViewById(R.id.item_returnlist);
		listview = (ListView) findViewById(R.id.listview_returnlist);
		addPartButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	private void List_updata(){
		madapter = new mBaseAdapter(ReturnListActivity.this);
		
		partList=Data_Source.PartInfoList(Data_Source.addPartNumber);
		
		listview.setAdapter(madapter);
		
		erpDefaultData=new ERPDefaultData();
		accountName=new String[2];
		accountName=erpDefaultData.AccountMap(currentuser.getUserName());
		accountText.setText(accountName[1]);
		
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
		}else if (id == android.R.id.home){   //启用actionbar图标返回功能
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onClick(View arg0) {
		int id=arg0.getId();
		switch(id){
		case R.id.addbutton_returnlist:
			// The slip holds at most partInfo.length rows, so once it is full the user must submit
			// before adding more.
			if (Data_Source.addPartNumber<Data_Source.partInfo.length) {
				Intent intent=new Intent(ReturnListActivity.this,SearchPartsActivity.class);
				// Mode 3 makes SearchPartsActivity load the user's own parts and show its add
				// button, which appends the selected rows to Data_Source.partInfo.
				intent.putExtra("mode", 3);
				intent.putExtra("CURRENTUSER", currentuser);
				startActivity(intent);
			}else {
				Toast.makeText(ReturnListActivity.this, "已是最多项数，请先提交", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.submitbu_returnlist:
			showSubmitDialog();
			break;
		}
	}
	
	/******
	 *
	 * 作用：调用提交退库单的线程
	 *
	 */

	public void StartSubmitThread() {
		// An empty slip never reaches the network; the user only sees a toast.
		if (Data_Source.addPartNumber>0) {
			String parts=PartsString();
			String urlparts = null;
			try {
				// Only the parts section is percent-encoded as GB2312; the prefix and the count
				// stay plain. If the charset is unsupported, urlparts stays null and the
				// concatenation writes the text null.
				urlparts=URLEncoder.encode(parts,"gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Command layout: g, the account code, @, the row count, @, then the encoded parts.
			// For account code A and 2 rows, the plain form starts gA@2@.
			String Command="g"+accountName[0]+"@"+Data_Source.addPartNumber+"@"+urlparts;
			Log.d("LOGIN", Command);
			showDialog();
			SubmitThread searchThread=new SubmitThread(Command);
			searchThread.start();
		}else {
			Toast.makeText(ReturnListActivity.this, "无配件信息", Toast.LENGTH_LONG).show();
		}


	}

	/*****
	 *
	 * 作用：配件信息转化成字符串
	 *
	 * @return 配件字符串
	 *
	 */

	private String PartsString() {
		// Joins columns 2 through 6 of each of the first addPartNumber rows with @, leaving no
		// trailing separator. For rows a and b the result is a2@a3@a4@a5@a6@b2@b3@b4@b5@b6, where
		// aN is column N of row a.
		int count=Data_Source.addPartNumber;
		String parts="";
		int i = 0,j;
		for(;i<count;i++){
			for(j=2;j<6;j++){
				parts+=Data_Source.partInfo[i][j]+"@";
			}
			// When the inner loop ends, j is 6, so column 6 closes the row; the @ is left off only
			// after the last row.
			if(i<count-1){
				parts+=Data_Source.partInfo[i][j]+"@";
			}else{
				parts+=Data_Source.partInfo[i][j];
			}

		}
		return parts;
	}




	public class SubmitThread extends Thread{
		String URLSTR;
		String line;
		String str;
		String Command;

		public SubmitThread(String Command) {
			this.Command = Command;
			// The command is appended without further encoding; its parts section was already
			// encoded in StartSubmitThread.
			URLSTR = urlstr+"command="+Command;
		}

		@Override
		public void run() {
			super.run();
			try {
				URL url =new URL(URLSTR);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			HttpURLConnection connection=null;
			BufferedReader reader=null;
			try {
				URL url =new URL(URLSTR);
				Log.d("urlstr", URLSTR);
				connection=(HttpURLConnection)url.openConnection();
				//设置连接超时为5秒
				connection.setConnectTimeout(5000);
				//字符输入流来获取返回的数据
				reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
				line=reader.readLine();

				Message msg=Message.obtain();

				// Only a reply starting "g1" counts as success; "g0" and any other reply count as
				// rejection. A null reply or one shorter than two characters throws and is
				// reported as a connection error.
				if (line.substring(0, 2).equals("g1")) {
					msg.what=SUBMIT_FINISH;
				}else {
					msg.what=SUBMIT_ERROR;
				}
				Log.d("search",line);
				// handler was created on the main thread, so handleMessage runs there, and the
				// toasts and dialog calls happen there instead of on this thread.
				handler.sendMessage(msg);//通知主线程
			} catch(Exception e){
				Message msg=Message.obtain();
				msg.what=CONN_ERROR;
				handler.sendMessage(msg);//通知主线程
				e.printStackTrace();
			} finally {
				// The finally block closes the reader and the connection whether the request
				// succeeded or threw.
				if (reader!=null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection!=null) {
					connection.disconnect();
				}
			}
		}
	}

	Runnable runnable = new Runnable(){

		public void run() {
			// 每隔1s执行
			if (itemText!=null) {
				itemText.setText("共"+Data_Source.addPartNumber+"项");
			}

			// Reposting from inside run keeps the refresh going until onDestroy removes it.
			handler.postDelayed(this, 1000);

		}

	};

	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){

				case SUBMIT_FINISH:
					// Clearing the shared counter empties the slip before the screen closes.
					Data_Source.addPartNumber=0;
					Toast.makeText(ReturnListActivity.this, "退库成功", Toast.LENGTH_LONG).show();
					prodialog.dismiss();
					finish();
					break;
				case SUBMIT_ERROR:
					Toast.makeText(ReturnListActivity.this, "提交失败", Toast.LENGTH_LONG).show();
					prodialog.dismiss();
					break;
				case CONN_ERROR:
					Toast.makeText(ReturnListActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
					prodialog.dismiss();
					break;
			}
		}
	};

	private void showDialog(){
		prodialog=new ProgressDialog(ReturnListActivity.this);
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialog.setMessage("正在提交...    ");
		prodialog.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rows may have been added to the shared table while SearchPartsActivity was open, so the
		// list and the count are redrawn here.
		madapter.notifyDataSetChanged();
		itemText.setText("共"+Data_Source.addPartNumber+"项");
	}


	private void showSubmitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ReturnListActivity.this);
		builder.setTitle("提示");
		builder.setMessage("确定提交退库单？");
		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				StartSubmitThread();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		// Resetting the counter drops any rows not submitted, so the next ReturnListActivity
		// starts with an empty slip.
		Data_Source.addPartNumber=0;
	}
	
	

}
