/*
 * Lets a user open a maintenance form for one piece of equipment, then queries the server and
 * opens MaintainStatusActivity. The code is either typed in or picked through
 * MaintainSearchActivity. The form index arrives as the "formType" extra and the user as
 * "CURRENTUSER", and both feed the title, the request and the record. The button starts
 * getInfoThread, which makes the HTTP call off the main thread and posts the outcome to handler.
 * handler dismisses the dialog from showDialog and, on success, DataDeal fills the static
 * Data_Source.maintain before toMaintainStatus launches the next screen.
 */
package com.pelvolix.mobo.service;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mclass.Maintain;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MaintainCodeActivity extends AppCompatActivity {

    private ActionBar actionBar;

    private TextView company;

    private EditText code;

    private Button button;

    /**
     * Numeric string from the "formType" extra. It is used as an index 0–5 into the title arrays
     * and copied onto the record in toMaintainStatus.
     */
    private String formType;

    private ProgressDialog prodialog;

    private CURRENTUSER currentuser;

    private String urlstr;

    /**
     * Message codes for handler: FIND_FINISH for a reply starting "H1", FIND_ERROR for any other
     * reply, and CONN_ERROR when the request or the read throws.
     */
    private final int FIND_FINISH=1;

    private final int FIND_ERROR=2;

    private final int CONN_ERROR=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_code);

        setStatusBar();

        actionBar=getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The caller must pass both extras, because the user object is used right away and a
        // missing "CURRENTUSER" fails here.
        currentuser= (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        urlstr=currentuser.getUrlString();

        formType=getIntent().getStringExtra("formType");

        initView();
    }

    private void initView()
    {

        String[] cn_title={"首次500小时维护","每2000小时巡检","每4000小时维护","每8000小时维护","每20000小时维护","每40000小时维护"};
        String[] en_title={"500 hour first maintenance","Inspection every 2000 hours","Maintenance every 4000 hours","Maintenance every 8000 hours",
                "Maintenance every 20000 hours","Maintenance every 40000 hours"};
        // formType picks the title by position, so "2" gives "Maintenance every 4000 hours". A
        // value outside 0–5, or one that is not a number, throws.
        int i=Integer.parseInt(formType);
        if(currentuser.getLanguage().equals("cn"))
            actionBar.setTitle(cn_title[i]);
        else
            actionBar.setTitle(en_title[i]);

        code= (EditText) findViewById(R.id.code_maintiancode);
        company= (TextView) findViewById(R.id.company_maintaincode);
        button= (Button) findViewById(R.id.button_maintaincode);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String scode=code.getText().toString();
                // Codes shorter than seven characters are rejected with a toast, and no request is
                // sent.
                if(scode.length()>=7)
                    startSearchThread(currentuser.getPassStrings(),currentuser.getUserName(),scode);
                else
                    Toast.makeText(MaintainCodeActivity.this,R.string.please_enter_complete,Toast.LENGTH_LONG).show();
            }
        });

        company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult checks for request code 0 to take the chosen equipment back.
                Intent intent=new Intent(MaintainCodeActivity.this,MaintainSearchActivity.class);
                intent.putExtra("CURRENTUSER",currentuser);
                startActivityForResult(intent,0);
            }
        });

    }

    public void startSearchThread(String passStrings,String userName,String tablecode)
    {
        // The request is "H", the user's pass string, "@" and the URL-encoded code, so spaces or
        // "&" in the code cannot break the query string.
        String Command="H"+passStrings+"@"+Uri.encode(tablecode);
        // The dialog is shown before the thread starts, and handler dismisses it for each of its
        // three message codes.
        showDialog();
        new getInfoThread(Command).start();
    }

    public class getInfoThread extends Thread {

        String line;

        String URLSTR;
        String Command;
        String str;

        public getInfoThread(String command) {
            Command=command;
            // "command=" and the command are appended to urlstr, the prefix taken from the user
            // object.
            URLSTR=urlstr+"command="+Command;
        }

        @Override
        public void run() {
            super.run();

            try {
                URL url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection conn=null;
            try {
                URL url = new URL(URLSTR);
                conn= (HttpURLConnection) url.openConnection();
                // Only connecting is limited, to 10 seconds. No read timeout is set here.
                conn.setConnectTimeout(10000);
                BufferedReader br=
                        new BufferedReader(new InputStreamReader
                                (conn.getInputStream()));
                // Only the first line of the reply is read. A null line (empty body), or a line
                // shorter than two characters, throws below and is reported as CONN_ERROR.
                line=br.readLine();
                br.close();
                Message msg=Message.obtain();
                // The first two characters are the status. The rest, from index 2, is the payload
                // and is passed to handler in either case.
                if(line.substring(0,2).equals("H1"))
                {
                    msg.what=FIND_FINISH;
                }else
                    msg.what=FIND_ERROR;

                msg.obj=line.substring(2);
                Log.d("info",line);

                handler.sendMessage(msg);

            } catch (Exception e) {
                Message msg=Message.obtain();
                msg.what=CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                if(conn!=null)
                    conn.disconnect();
            }

        }
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages are handled on that thread, where the dialog, toasts and activity start are
     * allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    prodialog.dismiss();
                    DataDeal((String) msg.obj);
                    break;

                case FIND_ERROR:
                    Toast.makeText(MaintainCodeActivity.this, R.string.no_matching_equipment, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;

                case CONN_ERROR:
                    Toast.makeText(MaintainCodeActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;

            }

        }
    };


    private void DataDeal(String info)
    {
        // A fresh record replaces whatever Data_Source.maintain held, so fields from an earlier
        // search do not carry over.
        Data_Source.maintain=new Maintain();

        StringDeal stringDeal=new StringDeal();
        // The payload is split into records and each record into fields. Every record goes through
        // initBaseInfo on the same object, and server is set to the user's CN name on each pass.
        String infor[]=stringDeal.stringSeparation(info);
        int length=infor.length;
        for(int i=0;i<length;i++)
        {
            String infor2[]=stringDeal.minorstringSeparation(infor[i]);
            Data_Source.maintain.initBaseInfo(infor2);
            Data_Source.maintain.server=currentuser.getUserNameCN();
        }

        toMaintainStatus();
    }

    private void toMaintainStatus()
    {
        // formType must be set on the shared record before the next screen starts, because the
        // intent itself carries only the user.
        Data_Source.maintain.formType=formType;
        Intent intent=new Intent(this,MaintainStatusActivity.class);
        intent.putExtra("CURRENTUSER",currentuser);
        startActivity(intent);
    }

    private void showDialog() {

        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);

        // Only a successful return from the search screen (request 0) fills in the code and
        // company. Cancelling leaves both fields as they were.
        if(requestCode==0&&resultCode==RESULT_OK)
        {
            Compressor compressor= (Compressor) data.getSerializableExtra("compressor");
            code.setText(compressor.code);
            company.setText(compressor.company);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action, and the home arrow closes this screen.
        if (id == R.id.action_settings) {
            return true;
        }
        if(id==android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setStatusBar()
    {
        StatusBarTint tint=new StatusBarTint();

        tint.setTransparent(this);
    }

}
