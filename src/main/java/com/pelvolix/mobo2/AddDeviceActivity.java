/*
 * Lets the user bind a device to a customer: the 12-character communication code is checked for
 * hex digits and a CRC, and the device number is taken from it before anything is sent. A click
 * builds an @-separated command, shows a spinner dialog and starts AddDeviceThread, which sends
 * the command as an HTTP query and reports the reply through handler on the main thread. Only a
 * success reply leads to changeData, which adds the device to the shared Data_Source.name_user
 * table and writes that table to a per-customer preferences file. The company and customer fields
 * are filled from Data_Source.currentFindCompany in onResume.
 */
package com.pelvolix.mobo2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class AddDeviceActivity extends Activity{

	private EditText companyEdit;
	private EditText nameedit;
	private EditText codeedit;
	private EditText modeedit;
	private EditText connectionedit;
	private EditText customeredit;
	private Button addbutton;

	private SharedPreferences sp;

	private String mode;
	private String code;
	private String conn;
	private String name;
	private String customer;
	/**
	 * Set only as a side effect of CheckoutCode, from four characters of the communication code;
	 * onClick relies on that call running before the command is built.
	 */
	private String DeviceID;
	private String namegb2312;
	private int compressorCount;

	private ProgressDialog prodialog;
	/**
	 * Base address for the bind request; the host comes from the mobo.host system property when it
	 * is set, and AddDeviceThread appends command=... to it.
	 */
	private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
	// 添加成功
	private final int ADD_FINISH = 1;
	// 设备已注册
	private final int ADD_ERROR = 2;
	// 连接错误
	private final int CONN_ERROR = 3;

	//handler
	private Handler handler = new Handler(){
		// The handler is created as an activity field, so it uses the main looper and these
		// branches run on the UI thread; each branch closes the dialog that showDialog opened
		// before the request thread started.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			
			case ADD_FINISH:
			  	Toast.makeText(AddDeviceActivity.this, R.string.success, Toast.LENGTH_LONG).show();
				prodialog.dismiss();
	        	// The device is saved locally only after the server accepts the binding.
	        	changeData();
	        	break;
			case ADD_ERROR:
			  	Toast.makeText(AddDeviceActivity.this, R.string.machine_registered, Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			case CONN_ERROR:
			  	Toast.makeText(AddDeviceActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		
        getActionBar().setDisplayHomeAsUpEnabled(true);  
        getActionBar().setDisplayShowHomeEnabled(false); 
        getActionBar().setTitle(R.string.bind_device);

		companyEdit = (EditText) this.findViewById(R.id.name_company_edit);
		nameedit = (EditText) this.findViewById(R.id.name_adddevice_edit);
		codeedit = (EditText) this.findViewById(R.id.code_adddevice_edit);
		modeedit = (EditText) this.findViewById(R.id.mode_adddevice_edit);
		connectionedit = (EditText) this.findViewById(R.id.connection_adddevice_edit);
		customeredit = (EditText) this.findViewById(R.id.name_customer_edit);
		addbutton = (Button) this.findViewById(R.id.adddevicebt);
		
		addbutton.setOnClickListener(new onclicklistener());
		
		// Focusing either field opens FindCompanyActivity instead of taking typed input; method 1
		// marks the company field and 2 the customer field, and the CURRENTUSER extra is passed
		// through unchanged.
		companyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus)
				{									
					Bundle option = new Bundle();
					option.putInt("method", 1);
					Intent earlyOndo = new Intent(AddDeviceActivity.this, FindCompanyActivity.class);
					earlyOndo.putExtras(option);
					earlyOndo.putExtra("CURRENTUSER", getIntent().getSerializableExtra("CURRENTUSER"));
					startActivity(earlyOndo);
				}
			}
		});
		customeredit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus)
				{									
					Bundle option = new Bundle();
					option.putInt("method", 2);
					Intent earlyOndo = new Intent(AddDeviceActivity.this, FindCompanyActivity.class);
					earlyOndo.putExtras(option);
					earlyOndo.putExtra("CURRENTUSER", getIntent().getSerializableExtra("CURRENTUSER"));
					startActivity(earlyOndo);
				}
			}
		});
	}
	// 设备绑定操作
	class onclicklistener implements View.OnClickListener {
		
		String Command = null;
		
		@Override
		public void onClick(View v) {

			customer = customeredit.getText().toString();
			// Name, mode and connection code go through charSwitch so they carry no @ field
			// separator or & query separator; customer and code are used as typed.
			name = charSwitch(nameedit.getText().toString());
			code = codeedit.getText().toString();
			mode = charSwitch(modeedit.getText().toString());
			conn = charSwitch(connectionedit.getText().toString());
			
			if (name.isEmpty() || code.isEmpty() ||
					customer.isEmpty() || mode.isEmpty() ||
					conn.length() != 12) {
				Toast.makeText(AddDeviceActivity.this, R.string.please_enter_complete, Toast.LENGTH_LONG).show();
				return;
			}
			// Besides validating, this call sets DeviceID, which the command below uses.
			if (!(CheckoutCode(conn))) {
				Toast.makeText(AddDeviceActivity.this, R.string.communication_device_number_error, Toast.LENGTH_LONG).show();
				return;
			}
			
			showDialog();
			try {
				// The name is percent-encoded in GB2312 so its characters can travel in the URL
				// query.
				namegb2312 = URLEncoder.encode(name, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Fields are joined by @ after a leading 4, e.g. customer C01, device 6671, code S9
			// and mode M give 4C01@6671@S9@M@ followed by the encoded name.
			Command = ("4" + customer + "@" + DeviceID + "@" + code + "@" + mode
					+ "@" + namegb2312);
			Log.d("ADD", Command);
			new AddDeviceThread(Command).start();

		}
	}
	// 数据变化后更新
	private void changeData() {
		
		// Each customer has its own preferences file, named by the customer text plus Compressors.
		sp = this.getSharedPreferences(customer + "Compressors", Context.MODE_PRIVATE);
		compressorCount = sp.getInt("Compressors_COUNT", 0);
		compressorCount++;
		// When the table is full the oldest row is dropped: with 10 rows and a stored count of 10,
		// the count becomes 11, is clamped to 10, rows 1 to 9 move up to 0 to 8, and the new
		// device lands in row 9.
		if (compressorCount > Data_Source.name_user.length) {
			compressorCount = Data_Source.name_user.length;
			for (int i = 0; i < compressorCount - 1; i++) {
				for (int j = 0; j < 5; j++) {
					Data_Source.name_user[i][j] = Data_Source.name_user[i + 1][j];
				}
			}
		}
		Data_Source.name_user[compressorCount - 1][0] = name;
		Data_Source.name_user[compressorCount - 1][1] = DeviceID;
		Data_Source.name_user[compressorCount - 1][2] = mode;
		Data_Source.name_user[compressorCount - 1][3] = code;
		DeviceSave();
	}
	//保存设备列表
	private void DeviceSave() {

		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < compressorCount; i++) {
			// Keys are numbered by row; the CODE key stores column 1, the device number, and SN
			// stores column 3, the code the user typed.
			editor.putString("Compressors_NAME" + i, Data_Source.name_user[i][0]);
			editor.putString("Compressors_CODE" + i, Data_Source.name_user[i][1]);
			editor.putString("Compressors_MODE" + i, Data_Source.name_user[i][2]);
			editor.putString("Compressors_SN" + i,Data_Source.name_user[i][3]);
		}
		editor.putInt("Compressors_COUNT", compressorCount);
		editor.commit();

	}
	// 正在上传中
	private void showDialog() {
		
		prodialog = new ProgressDialog(this);
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		prodialog.setMessage(getString(R.string.please_wait)); 
		prodialog.show();
	}
	// 设备号及通信码检测
	private Boolean CheckoutCode(String code) {
		
		int len = code.length();
		String temp;
		int i;
		int j;
		int[] data = new int[6];
		String data2;
		String data3;
		int crc;
		int value;
		if (len != 12) {
			return false;
		}
		// Lowercasing lets A-F pass the same checks as a-f; the two tests reject anything outside
		// 0-9 and a-f.
		code = code.toLowerCase();
		for (i = 0; i < 12; i++) {
			if (code.charAt(i) < '0' || code.charAt(i) > 'f') {
				return false;
			}
			if (code.charAt(i) > '9' && code.charAt(i) < 'a') {

				return false;
			}
		}
		
		// 重排后前4字节为数据，后2字节为CRC
		data3 = code.substring(0, 3) + code.substring(6, 11) + code.substring(3,
				6) + code.substring(11, 12);

		// The reordered string takes code characters 0,1,2,6,7,8,9,10,3,4,5,11, so the bytes come
		// from the pairs c0c1, c2c6, c7c8, c9c10, c3c4 and c5c11.
		for (i = 0; i < 6; i++) {
			data[i] = 0;
			temp = data3.substring(2 * i, 2 * i + 2);
			for (j = 0; j < 2; j++) {
				value = (int) temp.charAt(j);
				if (value >= 'a') {
					// value - 87 turns 'a'..'f' into 10..15, and the first digit of a pair goes
					// into the high nibble, so "3c" gives 3*16 + 12 = 60.
					data[i] += (value - 87) << (4 - (j) * 4);
				} else {
					data[i] += (value - '0') << (4 - (j) * 4);
				}
			}
		}
		crc = crc_chk(data, 4);

		// The CRC of bytes 0 to 3 must equal the stored value, low byte in data[4] and high byte
		// in data[5].
		if (crc != ((data[5] << 8) + data[4])) {
			return false;
		}
		
		// The device number reads characters 1, 6, 8 and 10 as hex digits, most significant first:
		// digits 1, a, 0, f give 0x1A0F, so DeviceID becomes "6671".
		data2 = code.substring(1, 2) + code.substring(6, 7) + code.substring(8, 9)
				+ code.substring(10, 11);
		value = 0;
		for (i = 0; i < 4; i++) {
			temp = data2.substring(i, i + 1);
			j = (int) temp.charAt(0);
			if (j >= 'a') {
				j -= 87;
			} else {
				j -= '0';
			}
			value += j << (12 - i * 4);
		}
		DeviceID = Integer.toString(value);

		return true;
	}
	// CRC校验
	private int crc_chk(int[] data, int length) {
		// Bitwise reflected CRC-16 starting at 0xFFFF with polynomial 0xA001 over the first length
		// entries of data, each used as one byte; the result fits in 16 bits.
		int j;
		int index = 0;
		int reg_crc = 0xFFFF;
		while (length-- > 0) {
			reg_crc ^= data[index++];
			for (j = 0; j < 8; j++) {

				if ((reg_crc & 0x01) != 0) {
					reg_crc = (reg_crc >> 1) ^ 0xA001;
				} else {
					reg_crc = reg_crc >> 1;
				}
			}
		}
		return reg_crc;
	}
	
	//options item
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
     
    	int id = item.getItemId();  
    	
    	if (id == R.id.action_settings) {
    	
    		return true;
    	}
    	
    	if (id == android.R.id.home) {  
        // 点击ActionBar的应用程序图标返回上一界面  
    			finish();
    			
    			return true;
    	}  
    	return super.onOptionsItemSelected(item);  
    }  
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Rereads the shared selection each time the activity comes to the front, including on
    	// return from FindCompanyActivity.
    	companyEdit.setText(Data_Source.currentFindCompany[0]);
    	customeredit.setText(Data_Source.currentFindCompany[1]);
    }

    //添加设备线程
	public class AddDeviceThread extends Thread
	{
		String Command ;
		String URLSTR ;
		String str ;
		String line;
		public AddDeviceThread(String strings) {
			Command = strings;
			URLSTR = urlstr + "command=" + Command;
		}
		@Override
		public void run() {
			super.run();
			URL url = null;
			HttpURLConnection con = null;
			BufferedReader reader = null;
			try {

				url = new URL(URLSTR);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				
				url = new URL(URLSTR);
				Log.d("urlstr", URLSTR);
				con = (HttpURLConnection) url.openConnection();
			    // Only the connect phase has a 15-second limit.
			    con.setConnectTimeout(15000);
			    //得到返回信息,通过回车键换行键结束
			    reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

			    // Only the first reply line is read: 41 maps to ADD_FINISH, 40 to ADD_ERROR and
			    // anything else to CONN_ERROR.
			    line = reader.readLine();
			    Log.d("line", line);
			    Message message = Message.obtain();
			    if (line.equals("41")) {
			    	message.what = ADD_FINISH;
				}else if (line.equals("40")) {
					message.what = ADD_ERROR;
				}else {
					message.what = CONN_ERROR;
				}
			    handler.sendMessage(message);
			    
			} catch (Exception e) {
				// Any failure, including a missing reply line, is reported as a connection error
				// so the dialog is still dismissed.
				Message message = Message.obtain();
				message.what = CONN_ERROR;
				handler.sendMessage(message);
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (con != null) {
					con.disconnect();
				}
			}
			
		}
		
	}
	
	
	//符号转换
	private String charSwitch(String string) {
		// Empty input is returned as is; otherwise & becomes /, a comma becomes . and @ becomes ;,
		// so a@b&c gives a;b/c.
		if (!string.equals("")) {

			String str1 = string.replaceAll("&", "/");
			String str2 = str1.replaceAll(",", ".");
			String str3 = str2.replaceAll("@", ";");
			string = str3;
			Log.d("switch", string);
		}
		return string;
	}
}
