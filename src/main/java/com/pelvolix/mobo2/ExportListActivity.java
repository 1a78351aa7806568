/*
 * Builds an outbound parts order from the shared static part list in Data_Source, lets the user
 * add parts through SearchPartsActivity, and submits the order to the server over HTTP. onCreate
 * reads the CURRENTUSER extra, wires the views, binds the adapter and starts a one-second loop
 * that refreshes the item count label. Submitting goes submit button, confirm dialog,
 * StartSubmitThread (which serialises the parts into a command), SubmitThread (a GET on a worker
 * thread), and finally the main-thread handler. Data_Source.addPartNumber is the shared counter:
 * it is reset to 0 after a successful submit and in onDestroy.
 */
package com.pelvolix.mobo2;

import android.annotation.SuppressLint;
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

public class ExportListActivity extends Activity implements View.OnClickListener
{
	// 界面组件
	private Button addPartButton, submitButton;
	private ListView listview;
	private mBaseAdapter madapter;
	private List<Map<String, Object>> partList = null;
	private TextView accountText;
	private TextView itemText;

	// 自定义类
	private ERPDefaultData erpDefaultData;

	// 变量

	private String[] accountName;
	private CURRENTUSER currentuser;
	private ProgressDialog prodialog;

	/**
	 * Base URL taken from CURRENTUSER; SubmitThread appends "command=" directly with no separator,
	 * so any needed "?" or "&" must already end this string.
	 */
	private String urlstr;
	/**
	 * Codes posted from SubmitThread to handler, which shows the matching toast and closes the
	 * progress dialog.
	 */
	private final int SUBMIT_FINISH = 1;
	private final int SUBMIT_ERROR = 2;
	private final int CONN_ERROR = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_list);
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		Intent intent = getIntent();
		currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
		urlstr = currentuser.getUrlString();
		InitView();
		List_updata();

		// The runnable reposts itself each second; only removeCallbacks in onDestroy stops the
		// loop.
		handler.postDelayed(runnable, 1000);
	}

	private void InitView()
	{
		addPartButton = (Button) findViewById(R.id.addbutton_exportlist);
		submitButton = (Button) findViewById(R.id.submitbu_exportlist);
		accountText = (TextView) findViewById(R.id.account_exportlist);
		itemText = (TextView) findViewById(R.id.item_exportlist);
		listview = (ListView) findViewById(R.id.listview_exportlist);
		addPartButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	private void List_updata()
	{
		madapter = new mBaseAdapter(this);
		partList = Data_Source.PartInfoList(Data_Source.addPartNumber);
		listview.setAdapter(madapter);
		erpDefaultData = new ERPDefaultData();
		accountName = new String[2];
		// accountName[0]用户名，accountName[1]名称
		accountName = erpDefaultData.AccountMap(currentuser.getUserName());
		accountText.setText(accountName[1]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			return true;
		} else if (id == android.R.id.home)
		{
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.addbutton_exportlist)
		{
			// The row count of partInfo caps the number of parts; once addPartNumber reaches it,
			// the user must submit before adding more.
			if (Data_Source.addPartNumber < Data_Source.partInfo.length)
			{
				Intent intent = new Intent(ExportListActivity.this,
						SearchPartsActivity.class);
				intent.putExtra("mode", 2);
				intent.putExtra("CURRENTUSER", currentuser);
				startActivity(intent);
			} else
			{
				Toast.makeText(ExportListActivity.this, "已是最多项数，请先提交",
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.submitbu_exportlist)
		{
			showSubmitDialog();
		}

	}

	public class SubmitThread extends Thread
	{
		String Command;
		String URLSTR;
		String line;
		String str;

		public SubmitThread(String command)
		{
			this.Command = command;
			// The full request URL is fixed when the thread is built, so later changes to urlstr
			// do not affect a running submit.
			URLSTR = urlstr + "command=" + Command;

		}

		private void closeConnection(BufferedReader in, HttpURLConnection conn)
		{
			try
			{
				if (in != null)
					in.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}

		@Override
		public void run()
		{
			super.run();
			URL url = null;
			try
			{
				url = new URL(URLSTR);
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			HttpURLConnection uRLConnection = null;
			BufferedReader in = null;
			try
			{
				url = new URL(URLSTR);
				Log.d("urlstr", URLSTR);
				uRLConnection = (HttpURLConnection) url
						.openConnection();
				uRLConnection.setConnectTimeout(5000);
				in = new BufferedReader(new InputStreamReader(
						uRLConnection.getInputStream()));
				line = in.readLine();
				Message mes = Message.obtain();
				// An empty body gives a null line and a reply shorter than two characters makes
				// substring throw; both land in the catch and are reported as CONN_ERROR, not
				// SUBMIT_ERROR.
				if (line.substring(0, 2).equals("c1"))
				{
					mes.what = SUBMIT_FINISH;

				} else if (line.equals("c0"))
				{
					mes.what = SUBMIT_ERROR;
				} else
				{
					mes.what = SUBMIT_ERROR;
				}
				Log.d("search", line);
				handler.sendMessage(mes);
				closeConnection(in, uRLConnection);
			} catch (Exception e)
			{
				Message mes = Message.obtain();
				mes.what = CONN_ERROR;
				handler.sendMessage(mes);
				e.printStackTrace();
				closeConnection(in, uRLConnection);

			}
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views and dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case SUBMIT_FINISH:
				// Clearing the shared counter empties the order before the screen closes, so the
				// next order starts with no parts.
				Data_Source.addPartNumber = 0;
				Toast.makeText(ExportListActivity.this, "出库成功",
						Toast.LENGTH_LONG).show();
				// prodialog is set by showDialog before the thread starts, so it exists whenever a
				// message arrives.
				prodialog.dismiss();
				finish();
				break;
			case SUBMIT_ERROR:
				Toast.makeText(ExportListActivity.this, "提交失败",
						Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			case CONN_ERROR:
				Toast.makeText(ExportListActivity.this, "网络连接错误",
						Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			}
		}
	};

	// 开启线程执行网络提交操作
	public void StartSubmitThread()
	{
		String partString = null;
		int partNumber = 0;
		if (Data_Source.addPartNumber > 0)
		{
			partNumber = Data_Source.addPartNumber;
			partString = PartsString();
			try
			{
				//urlencoder编码
				partString = URLEncoder.encode(partString, "gb2312");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				partString = null;
			}
			// For example, account "u1" with 2 parts gives "cu1@2@" followed by the encoded part
			// string.
			String command = "c" + accountName[0] + "@" + partNumber + "@"
					+ partString;
			Log.d("LOGIN", command);
			showDialog();
			new SubmitThread(command).start();

		} else
		{
			Toast.makeText(ExportListActivity.this, "无配件信息",
					Toast.LENGTH_LONG).show();
		}
	}

	// 配件信息转换成String，各项之间由@隔开
	private String PartsString()
	{
		// Takes columns 2 to 6 (five fields) of each of the first addPartNumber rows and joins
		// them all with "@", with no separator after the last field. For example, 2 rows give 10
		// fields and 9 separators.
		int partNumber = Data_Source.addPartNumber;
		String PartsString = "";
		for (int i = 0; i < partNumber; i++)
		{
			int indexColumn = 2;
			for (; indexColumn < 6; indexColumn++)
			{
				PartsString += Data_Source.partInfo[i][indexColumn] + "@";
			}
			// After the inner loop indexColumn is 6, so column 6 is added here with a trailing "@"
			// only when more rows follow.
			if (i < partNumber - 1)
			{
				PartsString += Data_Source.partInfo[i][indexColumn] + "@";

			}
			// 最后一项
			else
			{
				PartsString += Data_Source.partInfo[i][indexColumn];
			}

		}
		return PartsString;
	}

	// Activity重新运行时刷新列表项
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Runs on return from SearchPartsActivity, so the list and count show parts added there.
		madapter.notifyDataSetChanged();
		itemText.setText("共" + Data_Source.addPartNumber + "项");
	}

	private void showDialog()
	{
		prodialog = new ProgressDialog(this);
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialog.setMessage("正在提交...    ");
		prodialog.show(); // 显示
	}

	private void showSubmitDialog()
	{
		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
		dialogbuilder.setTitle("提示");
		dialogbuilder.setMessage("确定提交出库单？");
		dialogbuilder.setPositiveButton("提交",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						StartSubmitThread();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
		dialogbuilder.show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		handler.removeCallbacks(runnable);
		// Resetting here drops any unsubmitted parts when the screen is destroyed.
		Data_Source.addPartNumber = 0;
	}

	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (itemText != null)
			{
				itemText.setText("共" + Data_Source.addPartNumber + "项");
			}
			handler.postDelayed(this, 1000);
		}
	};
}
