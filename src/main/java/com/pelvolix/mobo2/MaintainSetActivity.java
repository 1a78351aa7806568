/*
 * Shows two maintenance-hour values (a current value and a set value) in a list and lets the
 * logged-in user change either one over HTTP. Tapping a row opens a password dialog. A correct
 * password opens an input dialog, and the entered number is turned into a 4-digit hex string that
 * a background setThread sends as a command in the URL query. The thread posts the one-line reply
 * to the UI-thread handler. On a 16-character reply the handler decodes the new value, writes it
 * back into Data_Source.BYData_Parameters and refreshes the row. CurrentSetPosition and prodialog
 * are the state shared between the dialog step and the handler.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mclass.StatusBarTint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintainSetActivity extends AppCompatActivity {

    /**
     * Row maps backing the adapter, where index 0 is the current value and index 1 the set value;
     * Updata_Setting replaces entries in place so the adapter sees the change.
     */
    private  List<Map<String,Object>>data=null;
    public ListView listview;
    /**
     * Row whose new value is being sent; it is set before the request thread starts and read by
     * Updata_Setting when the reply arrives.
     */
    private int CurrentSetPosition=0;
    private Compressor compressor;
    private CURRENTUSER currentuser;
    /**
     * Base URL for requests: the host comes from the mobo.host system property when set, otherwise
     * a fixed address, and setThread appends the query parameters after the trailing '?'.
     */
    private String urlstr="http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?";
    private ProgressDialog prodialog;
    private SimpleAdapter adapter;
    /**
     * Message codes passed from setThread to handler.
     */
    private final int CONN_ERROR=1;
    private final int CONN_FINISH=2;

    /**
     * Created on the UI thread with the no-argument constructor, so it is bound to the main looper
     * and handleMessage runs where toasts, the progress dialog and the adapter may be touched.
     */
    private Handler handler=new Handler(){
         public void handleMessage(Message msg){
             super.handleMessage(msg);
             switch (msg.what){
                 case CONN_ERROR:
                     // On error only the wait dialog is closed, and the list and stored values are
                     // left unchanged.
                     Toast.makeText(MaintainSetActivity.this,R.string.fail,Toast.LENGTH_LONG).show();
                     prodialog.dismiss();
                     break;
                 case CONN_FINISH:
                     // The thread sends CONN_FINISH only for a 16-character reply, which
                     // Updata_Setting relies on when it reads characters 8 to 11.
                     String respone=(String)msg.obj;
                     Toast.makeText(MaintainSetActivity.this,R.string.successfully_modified,Toast.LENGTH_LONG).show();
                     Updata_Setting(respone);
                     prodialog.dismiss();
                     break;
                 default:
                     break;
             }
         }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_set);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setTitle(R.string.maintenance);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);}

        // Both extras are needed later: setThread reads compressor.comID, and the dialogs read the
        // user's name and password.
        compressor=(Compressor)getIntent().getSerializableExtra("COMPRESSOR");
        currentuser= (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        listview=(ListView)findViewById(R.id.listview_setmaintain);
        listview.setOnItemClickListener(new SetData_onclickListener());
        // The adapter keeps a reference to this same list, so later data.set calls followed by
        // notifyDataSetChanged update the visible rows.
        data=Str_Maintain();
        adapter=new SimpleAdapter(MaintainSetActivity.this,data,R.layout.right_list,
                new String[]{"name","data","indicator"},
                new int[]{R.id.title_right_list,R.id.subtitle_right_list,R.id.indicator_right_list});
        listview.setAdapter(adapter);
    }

    private List<Map<String,Object>> Str_Maintain(){
        List<Map<String,Object>> Str_MaintainList=new ArrayList<Map<String,Object>>();
        // Exactly two rows are built, and i is also the index into Data_Source.BYData_Parameters
        // and later into BYAdress_Parameters.
        for(int i=0;i<2;i++){
            Map<String ,Object> map=new HashMap<String ,Object>();
            if(i==0) map.put("name",getString(R.string.current_value)+"(h)");
            else map.put("name",getString(R.string.set_value)+"(h)");
            // Values are held as ints and shown in decimal.
            map.put("data",Integer.toString(Data_Source.BYData_Parameters[i]));
            map.put("indicator",R.drawable.indicator);
            Str_MaintainList.add(map);
        }
        return Str_MaintainList;
    }

    private void confirmPasswordDialog(final int position){
        LayoutInflater layoutInflater=getLayoutInflater();
        final View confirmdialoglayout=layoutInflater.inflate(R.layout.confirmpassword_layout,
                (ViewGroup)findViewById(R.id.confirmpassword_layout));
        final EditText passWordEdit=(EditText)confirmdialoglayout.findViewById(R.id.password_confirmpassword);
        TextView username=(TextView)confirmdialoglayout.findViewById(R.id.username_confirmpassword);
        username.setText(getString(R.string.customer)+" "+" "+currentuser.getUserName());
        AlertDialog.Builder inputpassword=new AlertDialog.Builder(this);
        inputpassword.setView(confirmdialoglayout);
        inputpassword.setTitle(R.string.requir_password);
        inputpassword.setNegativeButton(R.string.cancel,null);
        inputpassword.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            // The typed password is compared with the one carried by the CURRENTUSER extra. Only
            // an exact match opens the value dialog; otherwise a toast is shown and nothing is
            // sent.
            if(passWordEdit.getText().toString().equals(currentuser.getPassWord()))
            setDataDialog(position);
            else{
                Toast.makeText(MaintainSetActivity.this,R.string.wrong_password,Toast.LENGTH_LONG).show();
            }
            }
        });
        inputpassword.create().show();
    }

    private void setDataDialog(final int position){
        String Title;
        if(position==0) Title=getString(R.string.current_value);
        else Title=getString(R.string.set_value);
        LayoutInflater layoutInflater=getLayoutInflater();
        final View setdatalayout=layoutInflater.inflate(R.layout.mydialog_setdata,
                (ViewGroup)findViewById(R.id.mydialog_setdata));
        final EditText edittext=(EditText)setdatalayout.findViewById(R.id.mydialog_setdata_edit);
        AlertDialog.Builder setdataDialog=new AlertDialog.Builder(MaintainSetActivity.this);
        setdataDialog.setView(setdatalayout);
        setdataDialog.setTitle(Title);
        setdataDialog.setNegativeButton(R.string.cancel,null);
        setdataDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String newstr = edittext.getText().toString();
                // An empty entry sends nothing.
                if (!newstr.equals("")) {
                    // Recorded before the request so the handler knows which row the reply belongs
                    // to.
                    CurrentSetPosition = position;
                    String newstring;
                    try {
                        // Non-numeric input makes parseInt throw, and so does input with more than
                        // one dot, such as 1.2.3, which is cut at its last dot to 1.2. In either
                        // case the toast is shown and no request is made.
                        newstring = StringConvertString(newstr, position);
                    } catch (NumberFormatException e) {
                        Toast.makeText(MaintainSetActivity.this,R.string.fail,Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The wait dialog must exist before the thread starts, because the handler
                    // dismisses prodialog on both success and error.
                    showDialog(getString(R.string.please_wait));
                    // The command is '1', then the address entry for this row, then the four hex
                    // digits; for example, entering 12 on row 0 gives '1' + BYAdress_Parameters[0]
                    // + '000c'.
                    String saveparameter="1"+Data_Source.BYAdress_Parameters[position]+newstring;
                    new setThread(saveparameter).start();
                }

            }
        });
        setdataDialog.create().show();
    }

    // Drops any fractional part and returns the value as a 4-digit hex string
    private String StringConvertString(String newstr,int position) {
        String newstring="0";
        // For any other position the input is ignored and the value 0 is encoded.
        if(position==0||position==1){
            newstring=newstr;
            // Each dot found cuts newstring at that dot, so the last dot wins: 12.7 becomes 12,
            // which is hex c and is padded to 000c.
            for (int i = 0; i < newstr.length(); i++) {
                if (newstr.substring(i, i + 1).equals(".")) {
                    newstring = newstr.substring(0, i);
                }
            }
        }
        String hexstr=Integer.toHexString(Integer.parseInt(newstring));
        int len=hexstr.length();
        // Left-pads with zeros to four characters, so 1f4 becomes 01f4.
        if(len<4){
            for(int i=0;i<(4-len);i++){
                hexstr="0"+hexstr;
            }
        }
        return hexstr;
    }

    // Parses the 4 hex digits at positions 8..12 of the response
    private void Updata_Setting(String str){
        int newdata=0;
        String strdata=str.substring(8,12);
        for (int i=0;i<4;i++){
            // Lower-case letters (code 97 and up) map to 10–15 by subtracting 87, and anything
            // else is treated as a digit by subtracting 48.
            int tempint=(int) strdata.charAt(i);
            if(tempint>=97){
                tempint=tempint-87;
            }else{
                tempint=tempint-48;
            }
            // The shift is 12, 8, 4, 0 for i = 0..3, because arithmetic binds tighter than <<; for
            // example, 01f4 gives 256 + 240 + 4 = 500.
            newdata=newdata+(tempint<<3*4-i*4);
        }
        // Writes back to the shared Data_Source array, so the stored value matches the reply
        // rather than the typed input.
        Data_Source.BYData_Parameters[CurrentSetPosition]=newdata;
        Map<String,Object>map=new HashMap<String,Object>();
        map.put("data",""+newdata);
        if(CurrentSetPosition==0) map.put("name", getString(R.string.current_value) + "(h)");
        else  map.put("name", getString(R.string.set_value) + "(h)");
        map.put("indicator",R.drawable.indicator);
        // Replaces the map in the list the adapter was built on, with the row label rebuilt to
        // match CurrentSetPosition.
        data.set(CurrentSetPosition,map);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without action, and the home arrow closes the activity.
        if (id == R.id.action_settings) {
            return true;
        }
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SetData_onclickListener implements AdapterView.OnItemClickListener{
        private EditText edittext;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            // The tapped row index is carried through both dialogs to pick the title, the address
            // entry and the row to update.
            confirmPasswordDialog(position);
        }
    }

    private void showDialog(String message){
        // A new dialog is created for every request and replaces the reference that the handler
        // dismisses.
        prodialog=new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(message);
        prodialog.show();
    }

    public class setThread extends  Thread{
        String Command;
        String URLSTR;
        String line;
        String text;
        public  setThread(String bytecode){
            this.Command=bytecode;
            // Full request URL: id is the compressor's comID, and command is the hex command
            // followed by @ and the user name.
            URLSTR=urlstr+"id="+compressor.comID+"&command="+bytecode+"@"+currentuser.getUserName();
        }

        @Override
        public void run(){
            super.run();
            try {
                URL url=new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection httpURLConnection=null;
            try{
                URL connectURL=new URL(URLSTR);
                Log.d("urlstr",URLSTR);
                httpURLConnection=(HttpURLConnection)connectURL.openConnection();
                // Both timeouts are 15 seconds, and a timeout throws and ends in the CONN_ERROR
                // branch.
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setReadTimeout(15000);
                InputStreamReader inputStreamReader=new InputStreamReader(httpURLConnection.getInputStream());
                BufferedReader reader=new BufferedReader(inputStreamReader);
                // Only the first line of the body is read.
                line=reader.readLine();
                reader.close();
                Log.d("line",line);
                Message msg=Message.obtain();
                // Any reply whose length is not exactly 16 is reported as an error, though the
                // reply is still attached to the message.
                if(line.length()==16){
                    msg.what=CONN_FINISH;
                }else {
                    msg.what=CONN_ERROR;
                }
                msg.obj = line;
                handler.sendMessage(msg);

            }catch (Exception e){
                // Any failure, including a null first line from an empty body, sends CONN_ERROR
                // with no object attached.
                Message msg=Message.obtain();
                msg.what=CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }finally {
                // The connection is released whether the request succeeded or not.
                if(httpURLConnection!=null) httpURLConnection.disconnect();
            }
        }
    }

    //状态栏着色
    protected void setStatusBar(){
        new StatusBarTint().setTransparent(this);
    }
}
