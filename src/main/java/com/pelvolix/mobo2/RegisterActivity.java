/*
 * Collects a customer registration form, checks it, and sends it as one '@'-separated GET command
 * on a worker thread. The reply line "21" means success and "20" means the account is already
 * registered; anything else counts as a network error. A UI-thread handler shows the result and
 * closes the progress dialog. On success the new company and number are pushed to the front of
 * Data_Source.name_Company, and that list is saved to SharedPreferences named after the current
 * user.
 */
package com.pelvolix.mobo2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvolix.mclass.CURRENTUSER;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class RegisterActivity extends Activity{
    private EditText editname, editpass, editrepass, editcompany, editaddress,editcontact;
    private Button  button;
    private CURRENTUSER currentuser;
    /**
     * The host comes from the "mobo.host" system property and falls back to the default when it is
     * unset; the command is appended after the trailing '&'.
     */
    private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
	private ProgressDialog prodialog;
    private int companyCount;
    private SharedPreferences sp;


    private final int REGISTER_FINISH = 1;
	private final int REGISTER_ERROR = 2;
	private final int CONN_ERROR = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register);
		ActionBar actionBar = getActionBar();  
		actionBar.setDisplayHomeAsUpEnabled(true); 
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.registered_customer);	

        // The logged-in user passed by the caller; later it supplies the model code, the inner
        // code and the preferences file name.
        currentuser = (CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
		editname= (EditText) findViewById(R.id.editname_register);
		editpass = (EditText) findViewById(R.id.editpass_register);
		editrepass = (EditText) findViewById(R.id.editrepass_register);
		editcompany = (EditText) findViewById(R.id.company_register);
		editaddress = (EditText) findViewById(R.id.address_register);
		editcontact = (EditText) findViewById(R.id.contactname_register);
		button = (Button) findViewById(R.id.ok_register);
	
		button.setOnClickListener(new Onclicklistener());

	}
    private class Onclicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ok_register) {
                String user = editname.getText().toString();
                String password = editpass.getText().toString();
                String repassword = editrepass.getText().toString();
                // Company, address and contact go through charSwitch so they cannot contain '@',
                // which separates the fields of the command; user and password do not.
                String company = charSwitch(editcompany.getText().toString());
                String address = charSwitch(editaddress.getText().toString());
                String contact = charSwitch(editcontact.getText().toString());

                // The account must be exactly 11 characters and the other fields non-empty;
                // repassword is checked only in the next step.
                if(user.length() != 11 || password.equals("") ||
                        company.equals("")|| address.equals("") ||
                        contact.equals("")
					){
					Toast.makeText(RegisterActivity.this, R.string.please_enter_complete,Toast.LENGTH_LONG).show();				
				}				
				else{
                    // The password must match its repeat and have at least 4 characters; otherwise
                    // the same "incomplete" toast is shown.
                    if (password.equals(repassword) && (password.length() > 3)) {
                        String charset = "gb2312";
                        // The password is escaped with Uri.encode, while the three text fields are
                        // URL-encoded as gb2312.
                        password = Uri.encode(password);
                        try {
                            company = URLEncoder.encode(company, charset);
                            address = URLEncoder.encode(address, charset);
                            contact = URLEncoder.encode(contact, charset);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String modelcode = currentuser.getPassStrings();
                        // A pass string longer than 4 characters loses only its first character,
                        // for example "A1234" becomes "1234".
                        if (modelcode.length() > 4) {
                            modelcode = modelcode.substring(1);
                        }
                        String innercode = currentuser.getUserName();
                        // Example: user "12345678901", password "abcd", company "Co", address
                        // "Rd", contact "Ct", model "1234" and inner code "u1" give
                        // "212345678901@abcd@Co@Rd@Ct@1234@u1".
                        String registerinfo = "2" + user + "@" + password + "@" + company + "@" + address + "@" + contact + "@" + modelcode + "@" + innercode;
                        // The dialog is created before the thread starts, because the handler
                        // dismisses prodialog for every result.
                        showDialog();
                        new RegisterThread(registerinfo).start();

                    } else {
                        Toast.makeText(RegisterActivity.this, R.string.please_enter_complete,Toast.LENGTH_LONG).show();
                    }
                }				
			}			
		}		
	}
	public class RegisterThread extends Thread {
		String line;
		String content;
		String url;
		String command;
		public RegisterThread(String c) {
			command = c;
			url = urlstr + "command="+ c;
		}
		@Override
		public void run() {
			super.run();

			try {
				URL urlObject = new URL(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} 
		
		    HttpURLConnection uRLConnection = null;
		    try {
			    URL urlObject = new URL(url);
			    uRLConnection=(HttpURLConnection)urlObject.openConnection();
			    // Connect timeout is 15 seconds; a timeout is reported as CONN_ERROR.
			    uRLConnection.setConnectTimeout(15000);
			    InputStream in = uRLConnection.getInputStream();
			    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			    line = reader.readLine(); // 服务器端返回的响应码
			    reader.close();
				Message msg = Message.obtain(); // 从消息池中取一个消息对象
				// CONN_ERROR is preset, so any reply other than exactly "21" or "20" is shown as a
				// network error.
				msg.what = CONN_ERROR;
			    if(line.equals("21")) {
                    msg.what = REGISTER_FINISH;
			    }
			    else if(line.equals("20")) {
					msg.what = REGISTER_ERROR; // 通知UI线程账号已注册
			    }	
				handler.sendMessage(msg);
		    } catch (Exception e) {
			   // 如果连接中有异常，则通知UI线程网络连接错误
				Message msg = Message.obtain(); // 从消息池中取一个消息对象
				msg.what = CONN_ERROR; // 通知UI线程失败
				handler.sendMessage(msg);
			    e.printStackTrace();
		    } finally {
			    if (uRLConnection != null) {
				    uRLConnection.disconnect();
			    }
		    }
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGISTER_FINISH:
				Toast.makeText(RegisterActivity.this, R.string.success,Toast.LENGTH_LONG).show();
                // changeData reads the EditTexts again, so it stores the raw text, not the
                // charSwitch or encoded form.
                changeData();
				prodialog.dismiss();
				break;
			case REGISTER_ERROR:
				Toast.makeText(RegisterActivity.this, R.string.account_registered,Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			case CONN_ERROR:
                Toast.makeText(RegisterActivity.this, R.string.network_connection_error,Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			}
		}
    };
    /**
     * Adds the new company as the newest entry. For example, with 5 slots and a stored count of 5,
     * the count becomes 6 and is capped at 5; rows 0 to 3 shift to 1 to 4, the old row 4 is
     * dropped, and row 0 gets the new company name and the account number.
     */
    private void changeData(){
        // Each user name has its own preferences file, and sp is kept for CompanySave.
        sp = getSharedPreferences(currentuser.getUserName()+"Company", 0);
        companyCount=sp.getInt("Company_COUNT",0);
        companyCount++;
        if(companyCount >= Data_Source.name_Company.length){
            companyCount = Data_Source.name_Company.length;
        }
        // The loop runs from the end down so that each row is copied before it is overwritten;
        // only columns 0 and 1 move.
        for (int i = companyCount - 1; i > 0; i--) {
            for(int j =0 ; j < 2; j++){
                Data_Source.name_Company[i][j] = Data_Source.name_Company[i-1][j];
            }
        }
        Data_Source.name_Company[0][0] = editcompany.getText().toString();
        Data_Source.name_Company[0][1] = editname.getText().toString();
        CompanySave();
    }

    /**
     * Writes Company_NAME i and Company_CODE i for every i below the count, then the count itself;
     * commit writes synchronously before returning.
     */
    private void CompanySave(){
        SharedPreferences.Editor editor = sp.edit();
        for(int i = 0; i < companyCount; i++) {
            editor.putString("Company_NAME"+i, Data_Source.name_Company[i][0]);
            editor.putString("Company_CODE"+i, Data_Source.name_Company[i][1]);
        }
        editor.putInt("Company_COUNT",companyCount);
        editor.commit();
    }
    private void showDialog() {
		prodialog=new ProgressDialog(RegisterActivity.this);   //指定当前Activity对象
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  //设置ProgressDialog的风格
		prodialog.setMessage(getString(R.string.please_wait)); 
		prodialog.show() ; 
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		switch (item.getItemId()) {   // 点击ActionBar中的Home/Up按钮退出
		case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
    /**
     * Swaps the separator-like characters for harmless ones, for example "A&B,C@D" becomes
     * "A/B.C;D". Each of these characters means itself in a regex, so replaceAll treats them
     * literally. An empty string is returned unchanged.
     */
    private String charSwitch(String s){
        if(!s.equals("")) {
            s = s.replaceAll("&","/");
            s = s.replaceAll(",",".");
            s = s.replaceAll("@",";");
            Log.d("switch",s);
        }
        return s;
    }
}
