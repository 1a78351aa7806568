/*
 * Shows one LackPartsClass received as the "lackinfo" extra, lets the buyer edit the arrive date,
 * delay date, remark and finish flag, and sends them to the server with command "r". onCreate
 * reads the record, InitView binds the views and setviewData fills them. The menu action calls
 * StartDoneThread, which shows a spinner and builds DoneThread. Its constructor reads the edited
 * fields on the UI thread and builds the URL, and run() sends the request and posts the outcome to
 * the handler. On success the screen closes.
 */
package com.pelvolix.mobo.buyer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LackPartsInfoActivity extends Activity{
	
	private LackPartsClass lackPartsClass;
	
	private TextView emergencyText,numberText,totalNumberText,buyerText;
	private EditText arriveDateEdit,delayDateEdit,remarkEdit;
	private CheckBox finishCheckBox;
	
	private String urlstr;
	private ProgressDialog prodialog;
	private final int DONE_FINISH = 1;
	private final int DONE_ERROR = 2;
	private final int CONN_ERROR = 3;
	/**
	 * Runs on the UI thread, where it shows a toast and dismisses the spinner set up by
	 * showDialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DONE_FINISH:
				Toast.makeText(LackPartsInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				// On success, closes this screen and returns to the previous one.
				finish();
			break;
			case DONE_ERROR:
				Toast.makeText(LackPartsInfoActivity.this, "提交列表失败", Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			case CONN_ERROR:
				Toast.makeText(LackPartsInfoActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			}
		} 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lack_parts_info);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);		
		// The base URL comes from the static Data_Source.urlString, not from the user object.
		urlstr =Data_Source.urlString;
		lackPartsClass = (LackPartsClass)getIntent().getSerializableExtra("lackinfo");
		actionBar.setTitle(lackPartsClass.partName);
		InitView();
		setviewData();
	}
	
	private void InitView(){
		emergencyText = (TextView)findViewById(R.id.emergencyorder_text_lackpartsinfo);
		numberText = (TextView)findViewById(R.id.number_text_lackpartsinfo);
		totalNumberText = (TextView)findViewById(R.id.totalnumber_text_lackpartsinfo);
		buyerText = (TextView)findViewById(R.id.buyer_text_lackpartsinfo);
		arriveDateEdit = (EditText)findViewById(R.id.arrive_edit_lackpartsinfo);
		delayDateEdit = (EditText)findViewById(R.id.delay_edit_lackpartsinfo);
		remarkEdit = (EditText)findViewById(R.id.remark_edit_lackpartsinfo);
		finishCheckBox = (CheckBox)findViewById(R.id.finish_checkbox_lackpartsinfo);
	}
	
	private void setviewData(){
		// Only the exact string "True" counts as set; any other value, "true" included, shows No
		// or an unchecked box.
		if(lackPartsClass.emergencyOrder.equals("True"))emergencyText.setText("Yes");
		else emergencyText.setText("No");
		numberText.setText(lackPartsClass.number);
		totalNumberText.setText(lackPartsClass.totalNumber);
		buyerText.setText(lackPartsClass.buyer);
		if(lackPartsClass.finish.equals("True"))finishCheckBox.setChecked(true);
		else finishCheckBox.setChecked(false);
		arriveDateEdit.setText(lackPartsClass.arriveDate);
		delayDateEdit.setText(lackPartsClass.delayDate);
		remarkEdit.setText(lackPartsClass.remark);
	}
	
	public void StartDoneThread(){
		showDialog();
		new DoneThread("r").start();
	}
	
	public class DoneThread extends Thread{
		String Command,URLSTR;
		String line,str;
		/**
		 * Runs on the caller's thread, the UI thread in StartDoneThread, so reading the views is
		 * allowed here; run() only uses the ready-made URLSTR.
		 */
		public DoneThread(String command){		
			String arriveDate,delayDate,remark,buyer,finishstr=null;
			String restring1=null,restring2=null,restring3=null,restring4=null;
						
			arriveDate = charSwitch(arriveDateEdit.getText().toString());
			delayDate = charSwitch(delayDateEdit.getText().toString());
			remark = charSwitch(remarkEdit.getText().toString());
			buyer = lackPartsClass.buyer;
			Command = command;
			// Sent as "True" or "False", the same form setviewData reads.
			finishstr = finishCheckBox.isChecked()?"True":"False";
			try{
				// Each value is URL-encoded as GB2312; if that charset were unsupported, the
				// variables would stay null and "null" would be joined into the URL.
				restring1 = java.net.URLEncoder.encode(arriveDate,"gb2312");
				restring2 = java.net.URLEncoder.encode(delayDate,"gb2312");
				restring3 = java.net.URLEncoder.encode(remark,"gb2312");
				restring4 = java.net.URLEncoder.encode(buyer,"gb2312");
				
			}catch(UnsupportedEncodingException e ){
				e.printStackTrace();
			}
			// Fields are joined with '@' in this order: listID, partID, arrive, delay, buyer,
			// finish, remark, listNewID. charSwitch has already turned any '@' in the edited text
			// into ';'.
			URLSTR = urlstr+"command="+command+lackPartsClass.listID+"@"+lackPartsClass.partID+"@"+
					restring1+"@"+restring2+"@"+restring4+"@"+finishstr+"@"+restring3+"@"+lackPartsClass.listNewID;
			Log.d("URLSTR",URLSTR);
		}
		@Override
        public void run(){
                super.run();
                URL url = null;
                try{
                	url = new URL(URLSTR);
                }catch(MalformedURLException e){
                    e.printStackTrace();
                }
                HttpURLConnection conn = null;
                BufferedReader buffReader = null;
                try{
                	// Parsed again inside this try so a malformed URL is reported as CONN_ERROR.
                	url = new URL(URLSTR);
                	conn = (HttpURLConnection)url.openConnection();
                	conn.setConnectTimeout(5000);
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());
                    buffReader = new BufferedReader(in);
                    line = buffReader.readLine();
                    Message msg = Message.obtain();
                    // A reply starting with "r1" means success and exactly "r0" means refusal; a
                    // null or one-character reply throws and becomes CONN_ERROR.
                    if(line.substring(0, 2).equals("r1")){
                           msg.what = DONE_FINISH;
                    }else if(line.equals("r0"))msg.what = DONE_ERROR;
                    Log.d("search", line);
                    msg.obj = line.substring(2);
                    handler.sendMessage(msg);
                }catch(Exception e){
                    Message msg = Message.obtain();
                    msg.what = CONN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }finally{
                    // Closed in finally so the reader is released on error paths too.
                    if(buffReader != null){
                        try{
                            buffReader.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    if(conn != null)conn.disconnect();
                }
        }        
	}
	
	private void showDialog(){
		prodialog = new ProgressDialog(LackPartsInfoActivity.this);
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialog.setMessage("列表提交中...    ");
		prodialog.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lack_parts_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.action_settings){
			StartDoneThread();
			return true;
		}
		if(id == android.R.id.home){
			  finish();
			  return true;			
		}
		return super.onOptionsItemSelected(item);
	}	
	//将无法发送的特殊字符进行转换
	private String charSwitch(String str){
		// The three characters are literal in these regexes; for example, "a&b,c@d" becomes
		// "a/b.c;d".
		str = str.replaceAll("&", "/");
		str = str.replaceAll(",",".");
		str = str.replaceAll("@", ";");
		Log.d("switch",str);
		return str;
	}
}
