/*
 * Shows one alarm record passed in by Intent and lets the user send a cause and solution for it to
 * the server. onCreate reads the serialized ErrorListClass and CURRENTUSER extras. InitView then
 * fills the labels, decodes the IOStatus bit mask into eight 1/0 indicators and wires the clear
 * button. That button opens confirmErrorDialog; on valid input it shows a spinner and calls
 * startThread, which builds an '@'-separated command that sendSubmitThread sends over HTTP off the
 * main thread. The thread reports back through handler, which shows a toast and dismisses the
 * spinner, and the options menu opens related screens for the same machine code.
 */
package com.pelvolix.mobo.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.HistoryAnalyzeActivity;
import com.pelvolix.mobo2.JKServersActivity;
import com.pelvolix.mobo2.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * errorListClass and currentuser are set once in onCreate and read by every later step, including
 * the background thread, so both must be present in the launching Intent.
 */
public class ErrorListDetailActivity extends AppCompatActivity {
    private CURRENTUSER currentuser;
    private ErrorListClass errorListClass;
    private TextView address,contact,number;
    private TextView custom;
    private TextView motor_OutIO;
    private TextView fan_OutIO;
    private TextView electric_OutIO;
    private TextView IO21_OutIO;
    private TextView motor_InIO;
    private TextView fan_InIO;
    private TextView IO8_InIO;
    private TextView deference_InIO;
    private TextView outCurrent;
    private TextView Time;
    private TextView errType;
    private TextView outTemperature;
    private TextView busVoltage;
    private TextView outFrequency;
    private TextView outPress;
    private TextView outVoltage;
    /**
     * A pattern with no decimal places, so a parsed code such as 12.0 prints as 12.
     */
    private static DecimalFormat df0 = new DecimalFormat("###");
    private TextView Trans;
    private Button cleanError;
    /**
     * Created by showSendCodeDialog before each submission and dismissed by handler, which expects
     * it to be set already.
     */
    private ProgressDialog prodialog;
    /**
     * Values of Message.what passed from sendSubmitThread to handler: network or reply-parsing
     * failure, accepted reply, rejected reply.
     */
    private final int CONN_ERROR=1;
    private final int SUBMIT_FINISH=2;
    private final int SUBMIT_ERROR=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_list_detail);
        setStatusBar();
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.setTitle(R.string.details);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Both extras are cast with no null check, and InitView dereferences them at once, so the
        // launching screen must supply both keys.
        errorListClass= (ErrorListClass) getIntent().getSerializableExtra("errorlistinfo");
        currentuser= (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        InitView();
    }

    private void InitView() {
        motor_OutIO= (TextView) findViewById(R.id.outmotor_errorlistdetail);
        fan_OutIO= (TextView) findViewById(R.id.outfan_errorlistdetail);
        electric_OutIO= (TextView) findViewById(R.id.outelectric_errorlistdetail);
        IO21_OutIO= (TextView) findViewById(R.id.out21_errorlistdetail);
        motor_InIO= (TextView) findViewById(R.id.inmotor_errorlistdetail);
        fan_InIO= (TextView) findViewById(R.id.infan_errorlistdetail);
        IO8_InIO= (TextView) findViewById(R.id.in8_errorlistdetail);
        deference_InIO= (TextView) findViewById(R.id.indifference_errorlistdetail);

        outCurrent= (TextView) findViewById(R.id.current_errorlistdetail);
        Time= (TextView) findViewById(R.id.errortime_errorlistdetail);
        outTemperature= (TextView) findViewById(R.id.temperature_errorlistdetail);
        busVoltage= (TextView) findViewById(R.id.busvoltage_errorlistdetail);
        outFrequency= (TextView) findViewById(R.id.frequency_errorlistdetail);
        outPress= (TextView) findViewById(R.id.press_errorlistdetail);
        outVoltage= (TextView) findViewById(R.id.outvoltage_errorlistdetail);
        Trans= (TextView) findViewById(R.id.tranducer_errorlistdetail);
        errType= (TextView) findViewById(R.id.type_errorlistdetail);
        custom= (TextView) findViewById(R.id.company_errorlistdetail);
        address= (TextView) findViewById(R.id.address_errorlistdetail);
        contact= (TextView) findViewById(R.id.contact_errorlistdetail);
        number= (TextView) findViewById(R.id.code_errorlistdetail);

        /**设置数据*/
        outCurrent.setText(errorListClass.current+"A");
        // Readings are shown exactly as received, with a unit suffix appended and no formatting or
        // conversion.
        Time.setText(errorListClass.errorTime+"h");
        outTemperature.setText(errorListClass.temperature+"℃");
        busVoltage.setText(errorListClass.busVotage+"V");
        outFrequency.setText(errorListClass.frequency+"Hz");
        outPress.setText(errorListClass.press+"MPa");
        outVoltage.setText(errorListClass.outVotage+"V");
        Trans.setText("G"+errorListClass.tranducerType);
        // IOStatus must be a decimal integer string, or parseInt throws. Bits 0x10 to 0x80 drive
        // the four relay outputs below and bits 0x01 to 0x08 the four switch inputs; each shows a
        // green 1 when set and a red 0 when clear. For example "18" is 0x12, so the motor output
        // (0x10) and the fan input (0x02) show 1 and the other six show 0.
        int IOStatus=Integer.parseInt(errorListClass.IOStatus);
        /*************************主控板继电器输出电平*****************************/
        if((IOStatus&0x10)==0x10){
            motor_OutIO.setText("1");
            motor_OutIO.setTextColor(Color.GREEN);
        }else{
            motor_OutIO.setText("0");
            motor_OutIO.setTextColor(Color.RED);
        }
        if((IOStatus&0x40)==0x40){
            fan_OutIO.setText("1");
            fan_OutIO.setTextColor(Color.GREEN);
        }else{
            fan_OutIO.setText("0");
            fan_OutIO.setTextColor(Color.RED);
        }
        if((IOStatus&0x80)==0x80){
            electric_OutIO.setText("1");
            electric_OutIO.setTextColor(Color.GREEN);
        }else{
            electric_OutIO.setText("0");
            electric_OutIO.setTextColor(Color.RED);
        }
        if((IOStatus&0x20)==0x20){
            IO21_OutIO.setText("1");
            IO21_OutIO.setTextColor(Color.GREEN);
        }else{
            IO21_OutIO.setText("0");
            IO21_OutIO.setTextColor(Color.RED);
        }

        /**主控板开关输入电平*/
        if((IOStatus&0x01)==0x01){
            motor_InIO.setText("1");
            motor_InIO.setTextColor(Color.GREEN);
        }else{
            motor_InIO.setText("0");
            motor_InIO.setTextColor(Color.RED);
        }
        if((IOStatus&0x02)==0x02){
            fan_InIO.setText("1");
            fan_InIO.setTextColor(Color.GREEN);
        }else{
            fan_InIO.setText("0");
            fan_InIO.setTextColor(Color.RED);
        }
        if((IOStatus&0x04)==0x04){
            IO8_InIO.setText("1");
            IO8_InIO.setTextColor(Color.GREEN);
        }else{
            IO8_InIO.setText("0");
            IO8_InIO.setTextColor(Color.RED);
        }
        if((IOStatus&0x08)==0x08){
            deference_InIO.setText("1");
            deference_InIO.setTextColor(Color.GREEN);
        }else{
            deference_InIO.setText("0");
            deference_InIO.setTextColor(Color.RED);
        }

        // Users with language "cn" see the text from Data_Source.GetError for this transducer
        // type, while others see only the numeric code. Codes of 1000 or more are first-level
        // alarms: 1000 is subtracted and a prefix is added, so 1005 shows the prefix followed by
        // 5, while 12 stays 12.
        if(currentuser.getLanguage().equals("cn")){
            if(Double.parseDouble(errorListClass.errorCode)<1000){
                errType.setText(Data_Source.GetError(Double.parseDouble(errorListClass.tranducerType),Double.parseDouble(errorListClass.errorCode)));
            }else{
                errType.setText("一级"+Data_Source.GetError(Double.parseDouble(errorListClass.tranducerType),Double.parseDouble(errorListClass.errorCode)-1000));
            }
        }else{
            if(Double.parseDouble(errorListClass.errorCode)<1000){
                errType.setText(df0.format(Double.parseDouble(errorListClass.errorCode)));
            }else{
                errType.setText(getString(R.string.first_level)+df0.format(Double.parseDouble(errorListClass.errorCode)-1000));
            }
        }
        // The contact line joins person and phone with a space; a null field prints as "null"
        // through string concatenation.
        custom.setText(getString(R.string.customer)+": "+errorListClass.company);
        address.setText(getString(R.string.address)+": "+errorListClass.address);
        contact.setText(getString(R.string.contact_person)+": "+errorListClass.contact+" "+errorListClass.phone);
        number.setText(getString(R.string.machine_code)+": "+errorListClass.code);

        cleanError= (Button) findViewById(R.id.cleanError_errorListDetail);
        cleanError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmErrorDialog();
            }
        });
    }

    /**
     * Builds the submission command and runs it on a new sendSubmitThread so the network call
     * stays off the main thread. Company, reason and solution are URL-encoded as GB2312, and
     * reason and solution first pass through charSwitch so they cannot add '@' separators. If the
     * encoding throws, values not yet encoded stay empty strings.
     */
    private void startThread(String reason,String solution) {
        String Reason = "";
        String Solution = "";
        String Company="";
        try {
             Company= URLEncoder.encode(errorListClass.company, "gb2312");
            Reason=URLEncoder.encode(charSwitch(reason),"gb2312");
            Solution=URLEncoder.encode(charSwitch(solution),"gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // After a leading N the fields are machine code, company, error code, reason, solution and
        // user name. For example code 123, error 1005 and user u give
        // N123@<company>@1005@<reason>@<solution>@u.
        String code="N"+errorListClass.code+"@"+ Company +"@"+errorListClass.errorCode+"@"+ Reason +"@"+ Solution +"@"+currentuser.getUserName();
        Log.d("code",code);
        sendSubmitThread sendSubmitThread=new sendSubmitThread(code);
        sendSubmitThread.start();
    }

    /**
     * Inflates the reason and solution form into an AlertDialog; only the confirm button can start
     * a submission, and cancel just closes the dialog.
     */
    private void confirmErrorDialog() {
        LayoutInflater inflater= getLayoutInflater();
        View view=inflater.inflate(R.layout.error_confirm_layout, (ViewGroup) findViewById(R.id.errorConfirmLayout));
        final EditText reason= (EditText) view.findViewById(R.id.reason_errorConfirmLayout);
        final EditText solution= (EditText) view.findViewById(R.id.solution_errorConfirmLayout);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle(R.string.please_enter_complete);
        builder.setNegativeButton(R.string.cancel,null);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both fields must be non-empty, and whitespace-only text counts as filled because
                // length is checked without trimming. The spinner is shown before the thread
                // starts, so handler always has a prodialog to dismiss.
                String Sreason=reason.getText().toString();
                String Ssolution=solution.getText().toString();
                /***判断是否上传码为空*/
                if(Sreason.length()>0&&Ssolution.length()>0){
                    /**上传至服务器*/
                    showSendCodeDialog(getString(R.string.please_wait));
                    startThread(Sreason,Ssolution);
                }else{
                    Toast.makeText(ErrorListDetailActivity.this,R.string.please_enter_complete,Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.error_list_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The history, alarm-history and monitor branches start an activity but don't return, so
        // they fall through to the superclass result. action_settings is consumed with no action,
        // and home closes this screen.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }else if(id==android.R.id.home){
            finish();
            return true;
        }else if(id==R.id.histroy){
            /**跳转至历史动态图表*/
            Intent intent=new Intent(this, HistoryAnalyzeActivity.class);
            intent.putExtra("code",errorListClass.code);
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);
        }else if(id==R.id.error){
            /**跳转至历史报警*/
            Intent intent=new Intent(this,ErrorHistoryActivity.class);
            intent.putExtra("errorclass",errorListClass);
            startActivity(intent);
        }else if(id==R.id.monitor){
            // JKServersActivity receives a Compressor built from the alarm record, with the
            // machine code used as both its code and its name.
            Intent intent=new Intent(this, JKServersActivity.class);
            Compressor compressor =new Compressor();
            compressor.code=errorListClass.code;
            compressor.comID=errorListClass.comID;
            compressor.type=errorListClass.type;
            compressor.name=errorListClass.code;
            intent.putExtra("COMPRESSOR",compressor);
            intent.putExtra("CURRENTUSER",currentuser);
            startActivity(intent);
        }


        return super.onOptionsItemSelected(item);
    }

    /**提交请求*/
    public class sendSubmitThread extends Thread{
        private String URLSTR;
        String Command;
        String line;

        /**
         * The request URL is the user's base URL followed directly by "command=" and the command,
         * with no separator added here.
         */
        public sendSubmitThread(String command) {
            this.Command=command;
            URLSTR= currentuser.getUrlString()+"command="+command;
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

            HttpURLConnection urlConnection = null;
            try {
                // The connect timeout is 10 seconds. Only the first reply line is read: its first
                // two characters are the status, and the rest goes into msg.obj. A null reply or
                // one shorter than two characters throws inside the try and is reported as
                // CONN_ERROR, like any network failure.
                urlConnection = (HttpURLConnection) new URL(URLSTR).openConnection();
                urlConnection.setConnectTimeout(10000);

                InputStream in =urlConnection.getInputStream();
                BufferedReader reader =new BufferedReader(new InputStreamReader(in));
                line =reader.readLine();
                reader.close();
                Message msg=Message.obtain();
                // Replies starting with "N1" count as success; "N0" and any other reply count as
                // failure, so the dialog is always dismissed.
                if(line.substring(0,2).equals("N1"))
                    msg.what=SUBMIT_FINISH;
                else
                    msg.what=SUBMIT_ERROR;
                msg.obj=line.substring(2);
                Log.d("info",line);
                handler.sendMessage(msg);

            } catch (Exception e) {
                Message msg=Message.obtain();
                msg.what=CONN_ERROR;
                handler.sendMessage(msg);

                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the connection is released either way.
                if(urlConnection!=null)
                    urlConnection.disconnect();
            }
        }
    }

    private void showSendCodeDialog(String info){
        prodialog=new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(info);
        prodialog.show();
    }

    /**
     * Created by the field initializer on the main thread, so the no-argument Handler binds to the
     * main looper and handleMessage runs where toasts and the dialog may be touched. Each known
     * code shows its toast and then dismisses the spinner; other codes are ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case CONN_ERROR:
                    Toast.makeText(ErrorListDetailActivity.this, R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case SUBMIT_FINISH:
                    Toast.makeText(ErrorListDetailActivity.this, R.string.success,Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case SUBMIT_ERROR:
                    Toast.makeText(ErrorListDetailActivity.this,R.string.fail,Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
            }

        }
    };
    /**
     * 设置透明状态栏
     */
    protected void setStatusBar() {
        // Delegates to StatusBarTint to make the status bar transparent; onCreate calls it right
        // after setContentView.
        StatusBarTint tintManager = new StatusBarTint();
        tintManager.setTransparent(this);

    }

    //转化特殊字符
    private String charSwitch(String code){
        // '@' becomes ';' because '@' separates fields in the command from startThread, '&'
        // becomes '/' and ',' becomes '.'; none of these characters is special in a regex, so
        // replaceAll matches them literally. Empty input is returned unchanged, and for example
        // "a@b,c" becomes "a;b.c".
        if(!code.equals("")){
            code=code.replaceAll("&", "/");
            code=code.replaceAll(",",".");
            code=code.replaceAll("@",";");
            Log.d("switch",code);
        }
        return code;
    }
}
