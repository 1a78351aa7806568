/*
 * Fetches the compressor units of one company from a remote HTTP service and lists them. onCreate
 * shows a spinner and starts UserUpdataThread with a command built from the company's contact
 * phone. The thread reads one reply line and posts a result code and payload to handler on the
 * main thread. On success, handler parses the payload into the shared Data_Source.name_user table,
 * sets compressorCount and only then builds the list and its adapter. Tapping a parsed row opens a
 * monitoring screen chosen by the row's type and the user's pass string, while statusUpdata
 * rewrites one row's state text in place.
 */
package com.pelvolix.mobo2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mclass.StatusBarTint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserActivity extends AppCompatActivity {

	private ListView listview;// 显示指定用户的机组列表
	private List<Map<String, Object>> name = null;// 显示的机组信息列表
	private ProgressDialog m_Dialog;// 读取数据是的等待框
	private int readPosition = 0;// 已经读取数据的位置
	private SimpleAdapter useradapter;// 列表信息的适配器

	/**
	 * Number of rows parsed from the last list reply; it sizes the list and bounds which taps open
	 * a screen.
	 */
	private int compressorCount;// 获取的机组数量
	private ImageView addimage;// 添加机组按钮
	private CURRENTUSER currentuser;
	private SharedPreferences sp;
	private Company compressorCompany;
	private String URLSTR;// 拼接后的URL路径
	/**
	 * The host comes from the mobo.host2 system property, with a built-in fallback; the trailing
	 * '?' lets query parameters be appended directly.
	 */
	private String urlstr = "http://" + System.getProperty("mobo.host2", "203.0.113.49") + ":9001/?";// URL路径前半部分
	private boolean readStatus_thread = false;// 读取数据状态是否在进行线程
	private boolean readFinish = false;// 读取数据是否完成
	/**
	 * Codes carried in Message.what from the worker thread to handler; UserUpdataThread sends five
	 * of them, and READ_FINISH drives statusUpdata.
	 */
	private final int UPDATA_FINISH = 1;// 更新成功标志
	private final int UPDATA_ERROR = 2;// 无数据标志
	private final int CONN_ERROR = 3;// 连接出错标志
	private final int DELETE_ERROR = 4;// 删除失败标志
	private final int DELETE_FINISH = 5;// 删除成功标志
	private final int READ_FINISH = 6;// 读取状态成功标志
	private final int READ_ERROR = 7;// 读取状态失败标志
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		setStatusBar();
		Intent intent = getIntent();
		currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
		compressorCompany = (Company) intent.getSerializableExtra("COMPANY");
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(compressorCompany.name);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		getCompressorThread();
	}

	private void initView() {
		addimage = (ImageView) findViewById(R.id.addimage);
		listview = (ListView) findViewById(R.id.listview_user);
		// Must run after DecodeUpdata, because the rows come from Data_Source.name_user and
		// compressorCount as filled from the reply.
		List_updata();
		listview.setOnItemClickListener(new setonitemclicklistener());
		
	}

	class setonitemclicklistener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = null;
			// Rows at or past compressorCount were not filled by the last reply, so taps on them
			// do nothing.
			if (arg2 < compressorCount) {
				// Power-frequency rows open their own screen whatever the user's pass string.
				if (JK_PowerFActivity.isPowerFrequency(Data_Source.name_user[arg2][2])) {
					intent = new Intent(UserActivity.this,
							JK_PowerFActivity.class);
				} else if (currentuser.getPassStrings().equals("0001")) {
					intent = new Intent(UserActivity.this, JKActivity.class);
				} else if (!currentuser.getPassStrings().equals("0001")) {
					intent = new Intent(UserActivity.this,
							JKServersActivity.class);
				}
				// Field 1 is the ID, field 3 the code, and field 2 serves as both name and type,
				// the same field that chose the power-frequency screen.
				Compressor compressor = new Compressor();
				compressor.comID = Data_Source.name_user[arg2][1];
				compressor.name = Data_Source.name_user[arg2][2];
				compressor.type = Data_Source.name_user[arg2][2];
				compressor.code = Data_Source.name_user[arg2][3];
				intent.putExtra("COMPRESSOR", compressor);
				intent.putExtra("CURRENTUSER", currentuser);
				startActivity(intent);
			}
		}
	}

	/**
	 * 
	 * 初始化List列表,指定ID显示,显示机的数量信息
	 */
	private void List_updata() {
		name = Data_Source.Name_user(compressorCount);
		BindData();
	}

	/**
	 * 
	 * 将机组信息列表绑定到列表的适配器上。
	 */
	private void BindData() {
		// Each row map's name, code and indicator values fill the title, subtitle and indicator
		// views of subtitle_list.
		useradapter = new SimpleAdapter(this, name, R.layout.subtitle_list,
				new String[] { "name", "code",
						"indicator" }, new int[] {R.id.title_subtitle_list,
						R.id.subtitle_subtitle_list,
						R.id.indicator_subtitle_list });
		listview.setAdapter(useradapter);
	}

	/**
	 * 
	 * 获取机组列表完成后，对于数据的解析
	 * 
	 * @param mObj
	 */
	private void DecodeUpdata(Object mObj) {
		// Records are split on '@' and fields on ','. Example: "a,b,c@d,e,f" stores row 0 = a,b,c
		// at the '@' (index 5) and row 1 = d,e,f when z reaches index 10, so compressorCount ends
		// at 2; an empty string leaves it at 0.
		String data = null;
		data = (String) mObj;
		int symbol = 0;// 已解析的起始位置
		compressorCount = 0;

		for (int z = 0; z < data.length(); z++) {
			// The '@' test precedes the last-character test, so a trailing '@' closes its record
			// without adding an empty one.
			if (data.substring(z, z + 1).equals("@")) {
				// 如果读取到@,则进行该条数据的解析
				String s = data.substring(symbol, z);
				int in = 0;
				int sy = 0;
				for (int l = 0; l < s.length(); l++) {
					if (s.substring(l, l + 1).equals(",")) {
						Data_Source.name_user[compressorCount][in] = s
								.substring(sy, l);
						sy = l + 1;
						in++;
					} else if (l == s.length() - 1) {
						Data_Source.name_user[compressorCount][in] = s
								.substring(sy, s.length());
						in++;
					}
				}

				compressorCount++;
				symbol = z + 1;
				// Caps the count below the table's row count, so once the table is full, later
				// records overwrite the last row.
				if (compressorCount >= Data_Source.name_user.length)
					compressorCount--;
			} else if (z == data.length() - 1) {
				String s = data.substring(symbol, data.length());
				int in = 0;
				int sy = 0;
				for (int l = 0; l < s.length(); l++) {
					if (s.substring(l, l + 1).equals(",")) {
						Data_Source.name_user[compressorCount][in] = s
								.substring(sy, l);
						sy = l + 1;
						in++;
					} else if (l == s.length() - 1) {
						Data_Source.name_user[compressorCount][in] = s
								.substring(sy, s.length());
						in++;
					}
				}
				compressorCount++;
				symbol = z;
				if (compressorCount >= Data_Source.name_user.length)
					compressorCount--;
			}
		}
	}

	/**
	 * 用户进入后获取机组列表后的等待框
	 * 
	 * @param prompt
	 */
	private void showDialog(String prompt) {
		m_Dialog = new ProgressDialog(this);
		m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_Dialog.setMessage(prompt);
		m_Dialog.show();
	}

	/*
	 * 
	 * 机组列表更新的线程
	 */
	public class UserUpdataThread extends Thread {
		/**
		 * Runs one blocking HTTP request off the UI thread and reports the first reply line
		 * through handler.
		 */
		String str;
		String Command;
		String URLSTR;
		public UserUpdataThread(String command) {
			this.Command = command;
			URLSTR = urlstr + "id=99999&command=" + command;
		}
		@Override
		public void run() {
			super.run();
			try {
				new URL(URLSTR);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			HttpURLConnection conn = null;
			BufferedReader bufferReader = null;
			try {

				URL url = new URL(URLSTR);
				Log.d("urlstr", URLSTR);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(15000);
				bufferReader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				// The reply's first two characters are a result code; the rest is the payload.
				line = bufferReader.readLine();
				Log.d("line", line);
				Message msgs = Message.obtain();
				// Exact "50" or "60" mean failure; the prefixes "51" and "61" mean success.
				// Example: "51a,b@c,d" gives UPDATA_FINISH with obj "a,b@c,d". Any other reply
				// leaves what at 0, which handler ignores.
				if (line.equals("50")) {
					msgs.what = UPDATA_ERROR;
				} else if (line.equals("60")) {
					msgs.what = DELETE_ERROR;
				} else if (line.substring(0, 2).equals("51")) {
					msgs.what = UPDATA_FINISH;
				} else if (line.substring(0, 2).equals("61")) {
					msgs.what = DELETE_FINISH;
				}
				msgs.obj = line.substring(2);
				handler.sendMessage(msgs);

			} catch (Exception e) {
				Message msgs = Message.obtain();
				msgs.what = CONN_ERROR;
				handler.sendMessage(msgs);
				e.printStackTrace();
			} finally {
				if (bufferReader != null) {
					try {
						bufferReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

		}

		String line;
	}

	/**
	 * 解析机组状态数据，并刷新列表中对应的机组
	 * 
	 * @param wdata
	 */
	private void statusUpdata(String wdata) {
		// The first character is the row index, so only rows 0 to 9 can be addressed; characters 9
		// to 12 hold four hex digits.
		int conpressorid = Integer.valueOf(wdata.substring(0, 1));
		String status = wdata.substring(9, 13);
		int idata = 0;
		// Digits and lowercase a-f are packed most significant first. Example: "00c1" gives 0xC1 =
		// 193, whose 0x80 bit is set, so the row reads running.
		for (int i = 0; i < 4; i++) {
			int k = status.charAt(i);
			if (k >= 97)
				k -= 87;
			else
				k -= 48;
			idata += k << (12 - i * 4);
		}
		Log.d("idata", "" + idata + conpressorid);
		// Running takes precedence over fault, and a word with neither bit set reads as stopped.
		if ((idata & 0x80) == 0x80) {
			Data_Source.name_user[conpressorid][4] = getString(R.string.running);
		} else if ((idata & 0x10) == 0x10) {
			Data_Source.name_user[conpressorid][4] = getString(R.string.fault);
		} else if ((idata & 0x80) == 0x00) {
			Data_Source.name_user[conpressorid][4] = getString(R.string.stoping);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("image", Data_Source.image_user[0]);
		map.put("name", Data_Source.name_user[conpressorid][0]);
		map.put("code", Data_Source.name_user[conpressorid][2]);
		map.put("status", Data_Source.name_user[conpressorid][4]);
		name.set(conpressorid, map);
		useradapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * 用户接口得获取工作机组列表
	 */
	private void getCompressorThread() {
		showDialog(getString(R.string.please_wait));
		String Command = "5" + Uri.encode(compressorCompany.contactPhone);
		Log.d("UPDATA", Command);
		UserUpdataThread userupdatathread = new UserUpdataThread(Command);
		userupdatathread.start();
	}

	/**
	 * Created with the activity on the main thread, so its cases may touch views and the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_FINISH:
				m_Dialog.dismiss();
				DecodeUpdata(msg.obj);
				initView();
				break;
			case UPDATA_ERROR:
				Toast.makeText(UserActivity.this, R.string.failed_to_get_data,
						Toast.LENGTH_LONG).show();
				m_Dialog.dismiss();
				break;
			case DELETE_ERROR:
				Toast.makeText(UserActivity.this, R.string.fail,
						Toast.LENGTH_LONG).show();
				m_Dialog.dismiss();
				break;
			case CONN_ERROR:
				Toast.makeText(UserActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG)
						.show();
				m_Dialog.dismiss();
				break;
			case READ_ERROR:
				break;
			case READ_FINISH:
				statusUpdata((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		readStatus_thread = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void setStatusBar() {
		StatusBarTint statusBarTint = new StatusBarTint();
		statusBarTint.setTransparent(this);
	}
}
