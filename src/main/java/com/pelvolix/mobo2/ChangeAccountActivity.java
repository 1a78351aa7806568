/*
 * Lets the signed-in user change their account. The form is checked on the UI thread, and a
 * command string is sent by HTTP GET on a worker thread. The one-line reply comes back through a
 * main-thread Handler, which shows a toast and closes the progress dialog. The click listener, the
 * thread and the Handler share prodialog, so showDialog must run before the thread starts.
 */
package com.pelvolix.mobo2;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ChangeAccountActivity extends AppCompatActivity {
    private EditText newAccountEdit,secretEdit,newsecretEdit,newsecretsEdit;
    private Button button;
    private String newAccount,newsecret,newsecrets,secret;
    private TextView usertext;
    private CURRENTUSER currentuser;
    private SharedPreferences sp;
    /**
     * Base request URL. The host comes from the mobo.host system property, with a fallback, and
     * each request appends command= and the command text.
     */
    private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
    /**
     * Message codes sent from ChangeAccountThread to handler. A reply matching neither known value
     * leaves msg.what at 0, which the handler's default branch ignores.
     */
    private final int CHANGE_FINISH = 1;
    private final int CHANGE_ERROR = 2;
    private final int CONN_ERROR = 3;
    private ProgressDialog prodialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_account);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.modify_account));
        }

        // The launching intent must carry a serialized CURRENTUSER extra. It is read without a
        // null check and used at once for the name label, and later for the command.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra
                ("CURRENTUSER");
        newAccountEdit = (EditText) findViewById(R.id.newaccount_edit_changeaccount);
        secretEdit =(EditText)findViewById(R.id.secret_edit_changeaccount);
        newsecretEdit = (EditText) findViewById(R.id.newsecret_edit_changeaccount);
        newsecretsEdit =(EditText) findViewById(R.id.newsecrets_edit_changeaccount);
        usertext = (TextView) findViewById(R.id.username_text_changeaccount);
        usertext.setText(currentuser.getUserName());
        button = (Button) findViewById(R.id.changeaccountbt);
        button.setOnClickListener(new onclicklistener());
    }

    private void showDialog() {
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }

    class onclicklistener implements View.OnClickListener{
        String Command = null;
        @Override
        public void onClick(View view) {
            secret = secretEdit.getText().toString();
            newAccount = newAccountEdit.getText().toString();
            newsecret = newsecretEdit.getText().toString();
            newsecrets = newsecretsEdit.getText().toString();

            // Checks run in order: all four fields filled, then the two new-password entries
            // equal, then the new account exactly 11 characters. Only the first failing check
            // shows its toast, and no request is sent.
            if (secret.equals("")||newAccount.equals("")||newsecret.equals("")||newsecrets.equals(""))
                Toast.makeText(ChangeAccountActivity.this,getString(R.string.please_enter_complete),Toast.LENGTH_LONG).show();
             else{
                if (!newsecret.equals(newsecrets))
                    Toast.makeText(ChangeAccountActivity.this,getString(R.string.new_passwords_inconsistent),Toast.LENGTH_LONG).show();
                else{
                    // Only the length is checked, so a 10-character entry is refused while any 11
                    // characters pass.
                    if (newAccount.length()!=11)
                        Toast.makeText(ChangeAccountActivity.this,getString(R.string.new_account_incomplete),Toast.LENGTH_LONG).show();
                    else{
                        showDialog();
                        // The command is the prefix 92 followed by user name, new account, old
                        // password and new password, joined by @. Only the two passwords go
                        // through Uri.encode, which percent-encodes characters such as @ and &.
                        Command = "92@"+ currentuser.getUserName()+"@"+newAccount+"@"+Uri.encode(secret)+"@"+Uri.encode(newsecret);

                        // Logs the command without its two password fields.
                        Log.d("change","92@"+ currentuser.getUserName()+"@"+newAccount);
                        new ChangeAccountThread(Command).start();
                    }


                }
            }
        }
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
        }
        // The Up arrow enabled in onCreate arrives as android.R.id.home and just closes this
        // screen.
        if (id == android.R.id.home) {
            finish();//finish当前Activity
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs one request per click, off the UI thread. The constructor builds the full URL at once
     * from urlstr and the command.
     */
    public class ChangeAccountThread extends Thread{
        String text;
        String Command;
        String URLSTR;
        public ChangeAccountThread(String command){
            Command = command;
            URLSTR = urlstr+"command="+command;
        }

        @Override
        public void run() {
            super.run();
            String line;
            HttpURLConnection conn = null;
            BufferedReader br = null;
            try {
                new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                URL url = new URL(URLSTR);
                Log.d("urlstr", urlstr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                // getInputStream performs the request, and only the first line of the reply is
                // read.
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                line = br.readLine();
                Message msg = Message.obtain();
                // Reply 91 maps to CHANGE_FINISH and 90 to CHANGE_ERROR. A null line (empty reply)
                // throws here and, like any failure in this block, is reported as CONN_ERROR.
                if (line.equals("91")) msg.what = CHANGE_FINISH;
                else if (line.equals("90")) msg.what = CHANGE_ERROR;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // The reader is closed before disconnecting, whichever way the try block ended.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) conn.disconnect();
            }

        }
    }

    /**
     * Created while the activity is built on the main thread, so messages are handled there, where
     * toasts and the dialog may be touched. Each known case dismisses prodialog, which showDialog
     * set before the thread started.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_FINISH:{
                    Toast.makeText(ChangeAccountActivity.this,getString(R.string.successfully_modified),Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                }
                case CHANGE_ERROR:{
                    Toast.makeText(ChangeAccountActivity.this,getString(R.string.original_password_wrong),Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                }
                case CONN_ERROR:{
                    Toast.makeText(ChangeAccountActivity.this,getString(R.string.network_connection_error),Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                }
                default:
                    break;

            }
        }
    };
    /**
     * Called from onCreate right after setContentView; hands this activity to StatusBarTint.
     */
    protected void setStatusBar(){
        new StatusBarTint().setTransparent(this);
    }
}
