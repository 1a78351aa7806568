/*
 * Lets the user rate a service entry and leave a suggestion, then sends both to the server over
 * HTTP. onCreate reads the user, server list id, list position and any earlier score and text from
 * the launching Intent. InitView fills the form and locks it when a score already exists. A submit
 * click cleans and encodes the text, shows a progress dialog and starts SubmitThread. That thread
 * reports the outcome through handler, which runs on the UI thread, shows a toast, and on success
 * clears the entry's "evaluate" field in Data_Source.serverlistList and closes the screen.
 */
package com.pelvolix.mobo2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class EvaluateActivity extends AppCompatActivity implements View.OnClickListener{

    private RatingBar ratingBar;
    private EditText suggestEdit;
    private Button submitBu;
    private TextView evaluateText;
    private CURRENTUSER currentuser;
    private String serverlistID;
    private int position;
    /**
     * Earlier rating as a text label, converted to stars by StringtoIntEvaluate; an empty string
     * means none.
     */
    private String score;
    private String evaluate;

    private ProgressDialog prodialog;

    /**
     * Codes SubmitThread puts in Message.what for handler to act on.
     */
    private final int SUBMIT_FINISH = 1;
    private final int SUBMIT_ERROR = 2;
    private final int CONN_ERROR = 3;

    private String urlstr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);

        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true); // 显示返回按钮
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        // Base address that SubmitThread extends with the command query.
        urlstr = currentuser.getUrlString();

        serverlistID = getIntent().getStringExtra("serverlistID");
        position = getIntent().getIntExtra("position", 0);
        score = getIntent().getStringExtra("score");
        // Defaulting to empty keeps the equals calls in StringtoIntEvaluate and the setText call
        // in InitView away from null.
        if(score == null) score = "";
        evaluate = getIntent().getStringExtra("evaluate");
        if(evaluate == null) evaluate = "";

        InitView();
    }

    private void InitView(){
        suggestEdit = (EditText)findViewById(R.id.suggestedit_evaluate);
        suggestEdit.setText(evaluate);
        ratingBar = (RatingBar)findViewById(R.id.ratingbar_evaluate);
        submitBu = (Button)findViewById(R.id.submitevaluate_evaluate);
        submitBu.setOnClickListener(this);
        evaluateText = (TextView)findViewById(R.id.evaluatetext2_evaluate);
        // Maps whole stars to a label, and 0 shares the lowest label with 1; the listener is
        // attached before setRating below so the initial score also sets the label.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                switch ((int) rating){
                    case 0 : {
                        EvaluateActivity.this.evaluateText.setText("非常差");
                        break;
                    }
                    case 1 : {
                        EvaluateActivity.this.evaluateText.setText("非常差");
                        break;
                    }
                    case 2 : {
                        EvaluateActivity.this.evaluateText.setText("差");
                        break;
                    }
                    case 3 : {
                        EvaluateActivity.this.evaluateText.setText("一般");
                        break;
                    }
                    case 4 : {
                        EvaluateActivity.this.evaluateText.setText("满意");
                        break;
                    }
                    case 5 : {
                        EvaluateActivity.this.evaluateText.setText("非常满意");
                        break;
                    }
                }
            }
        });
        ratingBar.setRating(StringtoIntEvaluate(score));
        // A known earlier score turns the page read-only: submit is hidden and both inputs are
        // disabled.
        if(StringtoIntEvaluate(score) != 0){
            submitBu.setVisibility(View.INVISIBLE);
            ratingBar.setEnabled(false);
            suggestEdit.setEnabled(false);
        }
    }

    public void StartSubmitThread(String suggest, int rate){
        String submitCommand;
        try {
            // Text is percent-encoded as GB2312 so it survives being placed in the URL query.
            suggest = URLEncoder.encode(suggest, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            suggest = null;
        }
        // For id "17", rate 2 and text "ok" this builds "n17@2@ok"; "@" separates the fields,
        // which is why charSwitch removes it from the text first.
        submitCommand = "n" + serverlistID + "@" + rate + "@" + suggest;//其中suggest已经进行了编码的过程。
        Log.d("LOGIN", submitCommand);
        // The dialog is created before the thread starts, so handler always has a prodialog to
        // dismiss.
        showDialog();
        new SubmitThread(submitCommand).start();
    }

    /**
     * Does the network call off the UI thread and reports only through handler, never touching
     * views directly.
     */
    public class SubmitThread extends Thread{
        String Command;
        String URLSTR;

        public SubmitThread(String command){
            this.Command = command;
            // The command goes into the query string, so the request is a plain GET.
            this.URLSTR = urlstr + "command=" + command;
        }

        String line;

        @Override
        public void run() {
            super.run();
            try{
                URL url = new URL(URLSTR);
            }catch (MalformedURLException e){
                e.printStackTrace();
            }

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(URLSTR);
                connection = (HttpURLConnection)url.openConnection();
                //在try-catch语句中,超时后便会进入到catch语句中
                connection.setConnectTimeout(10 * 1000);
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                line = reader.readLine();
                Message message = Message.obtain();
                // The reply's first line begins with "n1" for success, while exactly "n0" means
                // the server rejected it.
                if(line.substring(0, 2).equals("n1")){
                    message.what = SUBMIT_FINISH;
                }else if(line.equals("n0")){
                    message.what = SUBMIT_ERROR;
                }
                // Everything after the two-character status prefix is attached to the message,
                // though handler does not read it.
                message.obj = line.substring(2);
                Log.d("findserverlist", line);
                handler.sendMessage(message);
            }catch (Exception e){
                Message message = Message.obtain();
                message.what = CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            }finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

    }

    /**
     * Built while the activity is constructed on the main thread, so it binds to the main Looper
     * and can update the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//定义一个Handler，用于处理提交线程与UI间通讯
            super.handleMessage(msg);
            switch (msg.what) {
                case SUBMIT_FINISH : {
                    Toast.makeText(EvaluateActivity.this, "非常感谢您的评价", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    // The local list is updated before finish so the previous screen sees the
                    // change when it reads Data_Source.serverlistList.
                    updataServerList();
                    finish();
                    break;
                }
                case SUBMIT_ERROR : {
                    Toast.makeText(EvaluateActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                }
                case CONN_ERROR : {
                    Toast.makeText(EvaluateActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // The action bar back arrow enabled in onCreate simply closes this screen.
        if(id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDialog(){
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage("正在提交...    ");
        prodialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submitevaluate_evaluate:{
                StartSubmitThread(charSwitch(suggestEdit.getText().toString()), getRatingBar());
                break;
            }
        }
    }

    /**
     * Turns stars into the value sent to the server: 1→8, 2→7, 3→4, 4→2, and 5 or 0 fall to the
     * default 1.
     */
    private int getRatingBar(){
        int i;
        switch ((int)ratingBar.getRating()){
            case 1 :{
                i = 8;
                break;
            }
            case 2 :{
                i = 7;
                break;
            }
            case 3 :{
                i = 4;
                break;
            }
            case 4 :{
                i = 2;
                break;
            }
            default :{
                i = 1;
            }
        }
        return i;
    }

    /**
     * The map fetched by get is changed in place by put, and set stores that same map back at
     * position.
     */
    private void updataServerList(){
        Map<String, String> map = new HashMap<String, String>();
        map = Data_Source.serverlistList.get(position);
        map.put("evaluate" ,"");
        Data_Source.serverlistList.set(position, map);
    }

    // Replaces the characters used as separators in the submit command
    private String charSwitch(String s){
        // For example, "a&b,c@d" becomes "a/b.c;d"; none of these characters is special in a
        // regex, so replaceAll matches them literally.
        s = s.replaceAll("&", "/");
        s = s.replaceAll(",", ".");
        s = s.replaceAll("@", ";");
        Log.d("switch", s);
        return s;
    }

    /**
     * Inverse of the rating listener's labels, also accepting two alternate wordings for 2 and 4;
     * any other text, including "", gives 0, meaning not yet rated.
     */
    private int StringtoIntEvaluate(String text){
        int i = 0;
        if(text.equals("非常差"))  i = 1;
        else if (text.equals("差") || text.equals("较差"))  i = 2;
        else if (text.equals("一般"))  i = 3;
        else if (text.equals("满意") || text.equals("较满意"))  i = 4;
        else if (text.equals("非常满意"))  i = 5;
        else  i = 0;
        return i;
    }

    protected void setStatusBar() {
        // Asks StatusBarTint to make this activity's status bar transparent.
        StatusBarTint mStatusBarTint = new StatusBarTint();
        mStatusBarTint.setTransparent(this);
    }
}
