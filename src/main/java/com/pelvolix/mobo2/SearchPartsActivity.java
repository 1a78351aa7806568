/*
 * Looks up parts on a server and, depending on the mode extra, shows a search result or lets the
 * user pick from their own parts. Mode 1, the default, only searches by a typed or scanned serial.
 * Modes 2 and 3 first load the user's parts, and mode 3 also shows the add button and a
 * selected-count label. Each request runs on a SearchThread that makes one HTTP GET and posts a
 * message to handler; the reply's prefix picks the next step on the main thread. Loaded parts go
 * into Data_Source.PersonPartsInfo, and the add button copies selected rows into
 * Data_Source.partInfo.
 */
package com.pelvolix.mobo2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvolix.mclass.CURRENTUSER;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class SearchPartsActivity extends Activity implements View.OnClickListener{
	
	private static final int SCANNIN_GREQUEST_CODE=1;
	private static final int ADD_GREQUEST_CODE=2;
	
	private CURRENTUSER currentuser;
	private ImageButton imageButton;
	private Button searchButton;
	private Button addButton;
	private ListView listview;
	private EditText editText;
	private PersonPartsBaseadapter madapter;
	private TextView itemText;//个人配件选中数量
	private List<Map<String, Object>> partsData = null;
	private String PartsSerial;
	private String urlstr;
	private ProgressDialog prodialog;
	private int Mode;//模式判断，1为直接查询，2、3为查询后添加配件
	private ERPDefaultData erpDefaultData;
	
	/**
	 * Codes SearchThread posts to handler; every case dismisses the progress dialog.
	 */
	private final int SEARCH_FINISH=1;
	private final int SEARCH_ERROR=2;
	private final int PARTSLOAD_FINISH=4;
	private final int PARTSLOAD_ERROR=5;
	private final int CONN_ERROR=3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_parts);
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);//去掉actionbar图标
		Intent receive=this.getIntent();
		currentuser=(CURRENTUSER) receive.getSerializableExtra("CURRENTUSER");
		urlstr=currentuser.getUrlString();
		// Defaults to 1 when the caller passes no mode.
		Mode=receive.getIntExtra("mode", 1);
		Init_View();
		if (Mode==2||Mode==3) {
			// Command p plus the user name requests that user's parts; a p1 reply fills the list
			// through List_updata.
			StartSearchThread("p", currentuser.getUserName());
		}
		handler.postDelayed(runnable, 1000); 
	}
	
	private void Init_View() {
		imageButton=(ImageButton)findViewById(R.id.image_searchparts);
		searchButton=(Button)findViewById(R.id.searchbutton_searchparts);
		addButton=(Button)findViewById(R.id.add_searchparts);
		editText=(EditText)findViewById(R.id.edit_searchparts);
		itemText=(TextView)findViewById(R.id.item_searchparts);
		imageButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		if (Mode==3) {
			addButton.setVisibility(View.VISIBLE);
			itemText.setVisibility(View.VISIBLE);
		}
		listview = (ListView) findViewById(R.id.listview_searchparts);
	}
	
	private void List_updata(String detail){

		// Each record from stringSeparation is split into seven fields. The table gets an eighth
		// column, set to "0", which is the row's selection flag that DataAdd reads.
		String[] separation=new String[50];
		StringDeal stringDeal=new StringDeal();
		separation=stringDeal.stringSeparation(detail);

		int num=separation.length;
		// The static table is replaced whole on every load, so earlier selections are discarded.
		Data_Source.PersonPartsNumber=num;
		Data_Source.PersonPartsInfo=new String[num][8];
		for (int i = 0; i < num; i++) {
			String[] minor_stringseparation=new String[7];
			minor_stringseparation=stringDeal.minorstringSeparation(separation[i]);

			for (int j = 0; j <7; j++) {
				Data_Source.PersonPartsInfo[i][j]=minor_stringseparation[j];
			}
			Data_Source.PersonPartsInfo[i][7]="0";
		}

		madapter = new PersonPartsBaseadapter(SearchPartsActivity.this);
		listview.setAdapter(madapter);
	}

	/*****
	 *
	 * 作用：调用搜索线程
	 *
	 */
	public void StartSearchThread(String mode,String orderID) {
		// The one-letter prefix picks the request: b searches by serial and p loads the user's
		// parts.
		String Command=mode+orderID;
		Log.d("LOGIN", Command);
		showDialog();
		SearchThread searchThread=new SearchThread(Command);
		searchThread.start();
	}


	public class SearchThread extends Thread{
		String URLSTR;
		String line;
		String str;
		String Command;

		public SearchThread(String Command) {
			this.Command = Command;
			// Uri.encode percent-escapes the whole command, so a serial with spaces or symbols
			// stays inside the query value.
			URLSTR = urlstr+"command="+Uri.encode(Command);
		}

		@Override
		public void run() {
			super.run();
			try {
				URL url =new URL(URLSTR);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			try {
				URL url =new URL(URLSTR);
				Log.d("urlstr", URLSTR);
				HttpURLConnection connection=(HttpURLConnection)url.openConnection();
				//设置连接超时为5秒
				connection.setConnectTimeout(5000);
				//字符输入流来获取返回的数据
				BufferedReader reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
				// The reader and the connection are closed as soon as the first line is read,
				// before the reply is parsed.
				try {
					line=reader.readLine();
				} finally {
					reader.close();
					connection.disconnect();
				}

				Message msg=Message.obtain();

				// The first two characters pick the outcome: b1 and p1 are prefix checks, while b0
				// and p0 must be the whole line. A null reply or a one-character reply throws and
				// is reported as CONN_ERROR.
				if (line.substring(0, 2).equals("b1")) {
					msg.what=SEARCH_FINISH;
				}else if (line.subSequence(0, 2).equals("p1")) {
					msg.what=PARTSLOAD_FINISH;
				}else if (line.equals("b0")) {
					msg.what=SEARCH_ERROR;
				}else if (line.equals("p0")) {
					msg.what=PARTSLOAD_ERROR;
				}
				// The payload is everything after the two-character prefix: a reply b1xyz passes
				// xyz.
				str=line.substring(2);
				msg.obj=str;
				Log.d("search",line);
				handler.sendMessage(msg);//通知主线程
			} catch(Exception e){
				Message msg=Message.obtain();
				msg.what=CONN_ERROR;
				handler.sendMessage(msg);//通知主线程
				e.printStackTrace();
			}
		}
	}

	Runnable runnable = new Runnable(){

		public void run() {
			// 每隔1s执行
			if (itemText!=null) {
				// itemText is visible only in mode 3; the number shown is whatever
				// Data_Source.selectedPersonParts holds at that moment.
				itemText.setText("已选择"+Data_Source.selectedPersonParts+"项");
			}

			handler.postDelayed(this, 1000);

		}

	};
	
	
	
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){

				case SEARCH_FINISH:
					gotoDisplayParts((String)msg.obj);
					prodialog.dismiss();
					break;
				case SEARCH_ERROR:
					Toast.makeText(SearchPartsActivity.this, "搜索失败", Toast.LENGTH_LONG).show();
					prodialog.dismiss();
					break;
				case PARTSLOAD_FINISH:
					List_updata((String)msg.obj);
					prodialog.dismiss();
					break;
				case PARTSLOAD_ERROR:
					Toast.makeText(SearchPartsActivity.this, "配件加载失败", Toast.LENGTH_LONG).show();
					prodialog.dismiss();
					break;
				case CONN_ERROR:
					Toast.makeText(SearchPartsActivity.this, "连接错误", Toast.LENGTH_LONG).show();
					prodialog.dismiss();
					break;
			}
		}
	};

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
		
		case R.id.image_searchparts:
			Intent intent=new Intent();
			intent.setClass(SearchPartsActivity.this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);  //利用startActivityForResult方法来使后者结束的时候结果传回给前者
			break;
		case R.id.searchbutton_searchparts:
			PartsSerial=editText.getText().toString();
			// An empty field sends no request and shows a toast instead.
			if (!PartsSerial.equals("")) {
				StartSearchThread("b", PartsSerial);
			}else {
				Toast.makeText(SearchPartsActivity.this, "请正确输入", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.add_searchparts:
		{
			// Selections are copied into the slip before this screen closes, so ReturnListActivity
			// shows them in its onRestart.
			DataAdd();
			finish();
			break;
		}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		//处理扫描结果（在界面上显示）
		switch(requestCode){
		case SCANNIN_GREQUEST_CODE:
			// The returned intent is read only after a successful scan, so a cancelled scan leaves
			// the field alone and sends nothing.
			if (resultCode==RESULT_OK) {
				Bundle bundle=intent.getExtras();
				PartsSerial=bundle.getString("result");
				editText.setText(PartsSerial);
				StartSearchThread("b", PartsSerial);
			}
			break;
		case ADD_GREQUEST_CODE:
			if (resultCode==RESULT_OK) {
				// When AddPartsActivity reports success, this screen closes as well and returns to
				// the screen that opened the search.
				finish();
			}
			break;
		}
	}
	
	private void gotoDisplayParts(String detail) {
		Intent intent1=new Intent();
		intent1.putExtra("detail", detail);
		intent1.putExtra("serial", PartsSerial);
		// Mode 1 only displays the result. Modes 2 and 3 open AddPartsActivity for a result, so
		// that its success can close this screen too.
		switch (Mode) {
		case 1:
		{
			intent1.setClass(SearchPartsActivity.this, DisplayPartsActivity.class);
			startActivity(intent1);
			break;
		}
		case 2:
		case 3:
		{
			intent1.setClass(SearchPartsActivity.this, AddPartsActivity.class);
			startActivityForResult(intent1, ADD_GREQUEST_CODE);
			break;
		}
		}
	}

	/*****
	 *
	 * 作用：显示获取信息对话框
	 */

	private void showDialog(){
		prodialog=new ProgressDialog(SearchPartsActivity.this);
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialog.setMessage("正在加载...");
		prodialog.show();
	}
	
	/**
	 * For each loaded row, compares the column-7 flag with "1". A matching row is written at index
	 * addPartNumber of partInfo, and then the counter is advanced. Columns 0, 1 and 5 take person
	 * columns 1, 2 and 3; column 2 takes person column 5; column 3 takes person column 6, and
	 * column 9 takes its unitMap result; the other columns get fixed values.
	 */
	private void DataAdd() {
		erpDefaultData =new ERPDefaultData();
		int length=Data_Source.PersonPartsNumber;
		for (int i = 0; i < length; i++) {
			if (Data_Source.PersonPartsInfo[i][7]=="1") {
				Data_Source.partInfo[Data_Source.addPartNumber][0]=Data_Source.PersonPartsInfo[i][1];
				Data_Source.partInfo[Data_Source.addPartNumber][1]=Data_Source.PersonPartsInfo[i][2];
				//单位
				Data_Source.partInfo[Data_Source.addPartNumber][9]=erpDefaultData.unitMap(Data_Source.PersonPartsInfo[i][6]);
				// Columns 2 through 6 written here are the ones ReturnListActivity.PartsString
				// later joins into the submit command.
				Data_Source.partInfo[Data_Source.addPartNumber][2]=Data_Source.PersonPartsInfo[i][5];
				Data_Source.partInfo[Data_Source.addPartNumber][11]="0";
				Data_Source.partInfo[Data_Source.addPartNumber][5]=Data_Source.PersonPartsInfo[i][3];//货位
				Data_Source.partInfo[Data_Source.addPartNumber][10]="售后仓";//仓库
				String qty=Data_Source.PersonPartsInfo[i][4];
				// The quantity is cut at its first dot, so 3.00 becomes 3 and 5 stays 5.
				Data_Source.partInfo[Data_Source.addPartNumber][6]=qty.indexOf(".")<0?qty:qty.substring(0, qty.indexOf("."));

				Data_Source.partInfo[Data_Source.addPartNumber][7]="编辑";
				Data_Source.partInfo[Data_Source.addPartNumber][8]="4";

				Data_Source.partInfo[Data_Source.addPartNumber][4]="7532";//产品编号

				Data_Source.partInfo[Data_Source.addPartNumber][3]=Data_Source.PersonPartsInfo[i][6];//产品名称

				Data_Source.addPartNumber++;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		// Clears the shared selection state for the next search; the rows already copied into
		// partInfo remain.
		Data_Source.PersonPartsNumber=0;
		Data_Source.selectedPersonParts=0;//被选中数量
	}
}
