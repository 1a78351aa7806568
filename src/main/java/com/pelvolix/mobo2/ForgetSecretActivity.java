/*
 * Changes the account password on a remote server. The confirm button hides the keyboard and
 * checks that both entries match and have at least six characters. startSendThread then builds an
 * @-separated command and runs sendCodeThread, which issues one HTTP GET and reports the outcome
 * through handler. The handler runs on the main thread, hides the progress bar, and shows either a
 * toast or a success dialog that returns RESULT_OK to the caller. The account from the "ACCOUNT"
 * extra supplies the user name and current password.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.Account;
import com.pelvolix.mclass.CURRENTUSER;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ForgetSecretActivity extends AppCompatActivity {
        private EditText password1,password2;
        private Button confirmButton;
        private ProgressBar progressBar;
        private Account account;
        private CURRENTUSER currentuser;

        /**
         * Base address: the host is read from the mobo.host system property with a built-in
         * fallback, plus a fixed port and a query ending in "&" so "command=" can follow directly.
         */
        private String urlstr="http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";//url key and values

        //CMD定义
        private final int CHANGE_FINISH=0x01;
        private final int CHANGE_ERROR=0x02;//原始密码错误
        private final int CONN_ERROR=0X03;//网络连接异常
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_forget_secret);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("修改密码");
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            //获取当前用户及账号信息
            currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
            account=(Account)getIntent().getSerializableExtra("ACCOUNT");
            //初始化组件
            progressBar=(ProgressBar)findViewById(R.id.progressBar_ForgetSecret);
            progressBar.setVisibility(View.GONE);

            password1=(EditText)findViewById(R.id.password_ForgetSecret);
            password2=(EditText)findViewById(R.id.password2_ForgetSecret);
            confirmButton=(Button)findViewById(R.id.confirm_ForgetSecret) ;
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newPassword1=password1.getText().toString();
                    String newPassword2=password2.getText().toString();
                    //隐藏软键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) ForgetSecretActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            password1.getWindowToken(),
                            0);
                    inputMethodManager.hideSoftInputFromWindow(
                            password2.getWindowToken(),
                            0);

                    // Mismatch is checked before length, so two different short entries get the
                    // mismatch toast.
                    if(newPassword1.equals(newPassword2)){
                        // A length above 5 means six characters or more.
                        if(newPassword1.length()>5){
                            startSendThread(newPassword1);
                        }else {
                            Toast.makeText(ForgetSecretActivity.this,"密码须6位及以上",Toast.LENGTH_LONG).show();
                        }

                    }else{
                        Toast.makeText(ForgetSecretActivity.this,"两次输入密码不同",Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    //开启send线程，向服务器发送修改信息
    public void startSendThread(String newPassword){
        // Uri.encode percent-encodes both passwords, so an "@" or "&" inside them cannot split the
        // @-separated fields or the query string. The user name is sent twice and is not encoded.
        String commandString="91@"+account.getUserName()+"@"+account.getUserName()+"@"+Uri.encode(account.getPassWord())+"@"+Uri.encode(newPassword);
        //显示进度条
        progressBar.setVisibility(View.VISIBLE);
        // The request runs off the main thread, since Android refuses network calls on the main
        // thread.
        sendCodeThread sendCodeThread=new sendCodeThread(commandString);
        sendCodeThread.start();

    }
    public class sendCodeThread extends Thread{
            String URLSTR,Command,str,line;
            public sendCodeThread(String string){
                Command=string;
                // The command is appended unchanged after "command=".
                URLSTR=urlstr+"command="+Command;
                // the command carries passwords, so only the base address is logged
                Log.d("url",urlstr);
            }

            @Override
            public void run() {
                super.run();

                URL url = null;
                try {
                    url = new URL(URLSTR);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HttpURLConnection conn = null;
                BufferedReader br = null;
                try {
                    conn = (HttpURLConnection) new URL(URLSTR).openConnection();
                    // Only the connection phase is limited to 10 seconds.
                    conn.setConnectTimeout(10000);
                    br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Only the first line of the response is read.
                    line=br.readLine();

                    Message msg=Message.obtain();
                    // A reply starting with "91" means success, and any other prefix is taken as a
                    // wrong original password. A null line, or one shorter than two characters,
                    // throws and ends in the catch as a connection error.
                    if(line.substring(0,2).equals("91")) {//修改密码成功
                        msg.what = CHANGE_FINISH;

                    }else {
                        msg.what=CHANGE_ERROR;
                    }
                    msg.obj=line.substring(2);

                    Log.d("company",line);

                    handler.sendMessage(msg);//将成功信息发给Handle
                } catch (Exception e) {
                    // Every failure on this path is reported as CONN_ERROR, whether it happened
                    // while opening, reading or parsing.
                    Message msg=Message.obtain();
                    msg.what=CONN_ERROR;//连接异常
                    handler.sendMessage(msg);
                    e.printStackTrace();
                } finally {
                    // The reader and connection are released on both the success and failure
                    // paths.
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }

        //线程信息处理机制
        private Handler handler=new Handler(){
            // Runs on the main looper, because handler is created on the main thread with the
            // no-argument Handler constructor, so it may update views directly.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case CHANGE_FINISH:
                        // The progress bar is hidden in every branch so it never stays visible
                        // after a reply.
                        progressBar.setVisibility(View.GONE);
                        finishDialog("密码设置成功！");
                        break;
                    case CHANGE_ERROR:
                        Toast.makeText(ForgetSecretActivity.this,R.string.the_original_password_wrong,Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        break;
                    case CONN_ERROR:
                        Toast.makeText(ForgetSecretActivity.this,R.string.network_connection_error,Toast.LENGTH_LONG).show();
                        //隐藏进度条
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
        };
    private void finishDialog(String string){
        // Skips the dialog when the activity is already finishing, where showing a window could
        // fail.
        if (isFinishing()) return;
        AlertDialog.Builder builder;
        builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(string);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=getIntent();
                // -1 is Activity.RESULT_OK; the launching intent is returned as the result data.
                setResult(-1,intent);
                finish();

            }
        });
        builder.show();

    }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                return true;
            }
            else if(id==android.R.id.home){
                // The Up arrow closes the screen without sending anything.
                finish();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
}
