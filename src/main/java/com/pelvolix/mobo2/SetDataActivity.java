/*
 * Shows a list of compressor parameters and lets a user with setting rights change one of them
 * through a remote HTTP service. Tapping a row opens a password check and then a value dialog. The
 * typed value is scaled to a fixed-point integer, clamped against other entries of
 * Data_Source.Data_Parameters, and encoded as four hex digits in a command that ConnectionThread
 * sends in the background. The thread posts the reply to a Handler on the UI thread, which decodes
 * the returned value, stores it back into Data_Source and redraws that row. The row being changed
 * travels from dialog to reply in CurrentSetPosition, and the progress dialog shown before the
 * request is dismissed by the handler.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetDataActivity extends AppCompatActivity {

    private List<Map<String, String>> data_setdata = null;
    public ListView listview;
    /**
     * Number of rows requested from Data_Source.Str_sz; onCreate raises it from 4 to 25 unless the
     * user's pass string is "0001".
     */
    private int Set_Count = 4;
    private ProgressDialog prodialog;
    private CURRENTUSER currentuser;
    private Compressor compressor;
    /**
     * Index of the parameter last submitted. setDataDialog writes it before starting a request and
     * Updata_Setting reads it when the reply arrives, so each reply updates the row most recently
     * submitted.
     */
    private int CurrentSetPosition = 0;
    private SimpleAdapter adapter_sz;
    /**
     * Message codes that ConnectionThread posts to handler.
     */
    private final int CONN_ERROR = 1;
    private final int CONN_FINISH = 2;
    /**
     * df0 rounds to a whole number; df2 and df3 show two or three decimals for positions 0, 4 and
     * 5.
     */
    private static DecimalFormat df0 = new DecimalFormat("###");
    private static DecimalFormat df2 = new DecimalFormat("0.00");
    private static DecimalFormat df3 = new DecimalFormat("0.000");
    /**
     * The host comes from the system property mobo.host2, with a fallback. The trailing "?" lets
     * ConnectionThread append its query directly.
     */
    private String urlstr = "http://" + System.getProperty("mobo.host2", "203.0.113.49") + ":9001/?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_data);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {//显示返回按钮
            actionBar.setTitle(R.string.parameter);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Both extras are used without null checks: currentuser just below, compressor when a
        // request URL is built.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        compressor = (Compressor) getIntent().getSerializableExtra("COMPRESSOR");
        listview = findViewById(R.id.listview_setdata);
        listview.setOnItemClickListener(new SetData_onclickListener());
        if(! currentuser.getPassStrings().equals("0001")){
            Set_Count = 25;
        }
        // The adapter binds each row map's "name" and "data" entries to the title and subtitle of
        // right_list; Updata_Setting later replaces these maps in place.
        data_setdata = Data_Source.Str_sz(Set_Count,currentuser.getLanguage());
        Log.d("language",currentuser.getLanguage());
        adapter_sz = new SimpleAdapter(this, data_setdata, R.layout.right_list,
                new String[]{"name", "data"}, new int[]{R.id.title_right_list, R.id.subtitle_right_list});
        listview.setAdapter(adapter_sz);
    }

    private class SetData_onclickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Any settingPara other than "0" grants editing, but only rows 0 to 22 open the
            // dialogs; taps on later rows do nothing.
            if(!currentuser.getFunctionRight().settingPara.equals("0")){
                if(position < 23){
                    confirmPasswordDialog(position);
                }
            }else{
                Toast.makeText(SetDataActivity.this, "没有设置参数权限！", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Created while the activity is constructed on the main thread, so messages are handled there,
     * where toasts, dialogs and list updates must run.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONN_ERROR:
                    Toast.makeText(SetDataActivity.this, R.string.fail, Toast.LENGTH_LONG).show();
                    // prodialog was created by showDialog1 before the thread started, so it exists
                    // when either branch dismisses it.
                    prodialog.dismiss();
                    break;
                case CONN_FINISH:
                    Toast.makeText(SetDataActivity.this, R.string.successfully_modified, Toast.LENGTH_LONG).show();
                    // msg.obj is the 16-character reply line accepted by ConnectionThread.
                    Updata_Setting((String) msg.obj);
                    prodialog.dismiss();
                    break;
            }
        }

    };

    /**
     * Shows the user name and asks for the password again; only an exact match opens setDataDialog
     * for the same row.
     */
    private void confirmPasswordDialog(final int position) {
        View view = getLayoutInflater().inflate(R.layout.confirmpassword_layout, (ViewGroup) findViewById(R.id.confirmpassword_layout));
        final EditText passWordEdit = (EditText) view.findViewById(R.id.password_confirmpassword);
        TextView userNameEdit = (TextView) view.findViewById(R.id.username_confirmpassword);
        userNameEdit.setText(getText(R.string.customer) + "  " + currentuser.getUserName());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle(R.string.requir_password);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (passWordEdit.getText().toString().equals(currentuser.getPassWord())) {
                    setDataDialog(position);
                } else {
                    Toast.makeText(SetDataActivity.this, R.string.wrong_password, Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.create().show();
    }

    /**
     * 设置数据对话框
     */
    private void setDataDialog(final int position) {
        View view2 = getLayoutInflater().inflate(R.layout.mydialog_setdata, (ViewGroup) findViewById(R.id.mydialog_setdata));
        final EditText edittext = (EditText) view2.findViewById(R.id.mydialog_setdata_edit);
        final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setView(view2);
        // Any language other than "cn" uses the English names.
        if(currentuser.getLanguage().equals("cn")){
            builder2.setTitle(""+Data_Source.Name_Parameters[position]);
        }else{
            builder2.setTitle(""+Data_Source.Name_Parameters_en[position]);
        }
        builder2.setNegativeButton(R.string.cancel, null);
        builder2.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String datastring = edittext.getText().toString();
                Log.d("datastring", "" + datastring);
                // Empty input closes the dialog without sending anything.
                if (!datastring.equals("")) {
                    CurrentSetPosition = position;
                    // Non-numeric text makes Integer.parseInt inside StringConvertString throw
                    // NumberFormatException, which nothing here catches.
                    String set = StringConvertString(datastring, position);
                    Log.d("posiont", "" + position);
                    showDialog1(getString(R.string.please_wait));
                    // The command is "1", then the parameter's address from Address_Parameters,
                    // then the hex value. For example, "45" at position 1 gives set "01c2".
                    String command = "1" + Data_Source.Address_Parameters[position] + set;
                    new ConnectionThread(command).start();
                    Log.d("set", "" + set);
                }
            }
        });
        builder2.create().show();
    }

    /**
     * 对于设置的参数，更新到表里
     */
    private void Updata_Setting(String result) {
		/* 参数小数点位数设定 */
        String hexWord = result.substring(8, 12);
        // Characters 8 to 11 of the reply are read as a four-digit hex number, most significant
        // digit first. Digits and lowercase a to f are handled, so "01f4" gives 1*256 + 15*16 + 4
        // = 500.
        int sum = 0;
        int current = 0;
        for (int i = 0; i < 4; i++) {
            current = hexWord.charAt(i);
            if (current >= 'a') {
                // 'a' - 10 is 87, so 'a' maps to 10 and 'f' to 15.
                current -= 'a' - 10;
            } else
                current -= '0';
            sum += current * (1 << (4 * (3 - i)));
        }
        double data_double = sum;
        // Scaling undoes the fixed-point encoding of StringConvertString. Take 500: at position 1
        // it becomes 50.0 and at position 4 it becomes 5.00. At position 0 it becomes 0.500 when
        // compressorSoft is 601 to 699, else 5.00. Other positions stay unscaled.
        switch (CurrentSetPosition) {
            case 0:
                /* 压力设定 */
                if(Data_Source.compressorSoft > 600 && Data_Source.compressorSoft < 700){
                    data_double = data_double / 1000;
                }else{
                    data_double = data_double / 100;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 19:
                data_double = data_double / 10;
                break;
            case 4:
            case 5:
                data_double = data_double / 100;
                break;
        }
        // Written back to the shared array so later dataCheck calls clamp against the confirmed
        // value.
        Data_Source.Data_Parameters[CurrentSetPosition] = data_double;
        Map<String, String> map = new HashMap<>();
        // Only positions 0, 4 and 5 keep decimals. The rest go through df0, which rounds
        // half-even, so 50.5 shows as "50".
        if (CurrentSetPosition == 0 || CurrentSetPosition == 4 || CurrentSetPosition == 5) {
            if(Data_Source.compressorSoft > 600 && Data_Source.compressorSoft < 700){
                map.put("data", "" + df3.format(data_double));
            }else{
                map.put("data", "" + df2.format(data_double));
            }
        } else
            map.put("data", "" + df0.format(data_double));
        if (currentuser.getLanguage().equals("cn")) {
            map.put("name", Data_Source.Name_Parameters[CurrentSetPosition]);
        } else {
            map.put("name", Data_Source.Name_Parameters_en[CurrentSetPosition]);
        }
        map.put("unit", Data_Source.Unit_Parameters[CurrentSetPosition]);
        // Replaces the whole row map; its "unit" entry is not among the keys the adapter binds.
        data_setdata.set(CurrentSetPosition, map);
        adapter_sz.notifyDataSetChanged();
    }

    /**
     * 将设定值限制在与其他参数相关的范围内
     */
    private int dataCheck(int data, int position) {
        // data arrives in the scaled integer units produced by StringConvertString, so each limit
        // scales Data_Parameters back up by 10 or 100 where needed.
        Log.d("pressmax", "" + Data_Source.Data_Parameters[4]);
        switch (position) {
            case 0:
            	/* 压力设定 */
                if(Data_Source.compressorSoft > 600 && Data_Source.compressorSoft < 700){
                    // When compressorSoft is 601 to 699, the cap is ten times parameter 23 minus
                    // 40; otherwise it is parameter 23 minus 9. With Data_Parameters[23] = 100
                    // that gives 960 or 91.
                    if (data > Data_Source.Data_Parameters[23] * 10 - 40)
                        data = (int) (Data_Source.Data_Parameters[23] * 10 - 40);
                }else{
                    if (data > Data_Source.Data_Parameters[23] - 9)
                        data = (int) Data_Source.Data_Parameters[23] - 9;
                }
                break;
            case 1:
                if (data > 1000)
                    data = 1000;
                break;
            case 2:
                if (data > 1000)
                    data = 1000;
                else if (data < (100 + 10 * Data_Source.Data_Parameters[3]))
                    data = (int) (Data_Source.Data_Parameters[3] * 10 + 100);
                break;
            case 3:
                // The cap is ten times parameter 2 minus 100, the counterpart of position 2's
                // lower bound.
                if (data > Data_Source.Data_Parameters[2] * 10 - 100)
                    data = (int) Data_Source.Data_Parameters[2] * 10 - 100;
                break;
            case 4:
                if (data > Data_Source.Data_Parameters[23] - 3) // 接触压力上限为压力上限-3。
                    data = (int) Data_Source.Data_Parameters[23] - 3;
                else if (data < Data_Source.Data_Parameters[0] * 100 + 3)
                    data = (int) (Data_Source.Data_Parameters[0] * 100 + 3);
                break;
            case 5:
                // Keeps position 5 below position 4; Data_Parameters[4] = 0.5 gives a maximum of
                // 47. Positions without a case are returned unchanged.
                if (data > Data_Source.Data_Parameters[4] * 100 - 3)
                    data = (int) (Data_Source.Data_Parameters[4] * 100 - 3);
                break;
        }
        Log.d("data", "" + data);
        return data;
    }

    /**
     * 将输入数据后 转化成16进制发送出去
     */
    private String StringConvertString(String data, int postion) {
        int length = 0;
        String numbers = "0";
        String str = "";
        switch (postion) {
            case 0:
            case 4:
            case 5:
                // Position 0 keeps three decimals when compressorSoft is 601 to 699, otherwise
                // two; positions 4 and 5 keep two. The appended zeros pad short fractions.
                if (postion == 0){
                    str = data + "000";
                    if(Data_Source.compressorSoft > 600 && Data_Source.compressorSoft < 700)
                        length = 3;
                    else
                        length = 2;
                }else{
                    str = data + "00";
                    length = 2;
                }
                // Without a dot this is the input followed by length zeros, i.e. times 10^length.
                // The loop below removes a dot and keeps exactly length fraction digits, dropping
                // any extra. At position 4, "5" gives "500", "0.7" gives "070" and "0.725" gives
                // "072".
                numbers = str.substring(0, data.length() + length);
                for (int i = 0; i < str.length(); i++) {
                    if (str.substring(i, i + 1).equals(".")) {
                        numbers = str.substring(0, i) + str.substring(i + 1, i + 1 + length);
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 19:
            default:
                /* 其余参数取整数部分 */
                if (postion < 0)
                    break;
                numbers = data;
                // Keeps only the integer part before a dot; the "0" prefix lets ".5" parse as 0.
                for (int j = 0; j < data.length(); j++) {
                    if (data.substring(j, j + 1).equals(".")) {
                        numbers = "0" + data.substring(0, j);
                    }
                }
                // Positions 1, 2, 3 and 19 gain one implied decimal by appending a zero, so "45.6"
                // becomes "0450", i.e. 450.
                if (postion == 19)
                    numbers = numbers + "0";
                if (postion == 1)
                    numbers = numbers + "0";
                if (postion == 2)
                    numbers = numbers + "0";
                if (postion == 3)
                    numbers = numbers + "0";
                break;
        }
        // After clamping, the value becomes lowercase hex left-padded to four digits: 450 gives
        // "1c2", then "01c2". Values above 65535 keep more than four digits, since padding only
        // adds zeros.
        numbers = Integer.toHexString(dataCheck(Integer.parseInt(numbers), postion));
        int size = 4 - numbers.length();
        if (size >= 1) {
            for (int j = 0; j < size; j++) {
                numbers = "0" + numbers;
            }
        }
        return numbers;
    }

    private void showDialog1(String str) {
        // Kept in the field so the handler can dismiss it when the reply or error arrives.
        prodialog = new ProgressDialog(SetDataActivity.this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(str);
        prodialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_settings is consumed with no action; the home arrow closes the activity.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ConnectionThread extends Thread {
        String URLSTR;
        String line;
        String Command;
        String result;

        public ConnectionThread(String DisposableCommand) {
            this.Command = DisposableCommand;
            // The query carries the compressor id, then the command, then "@" and the user name.
            URLSTR = urlstr + "id=" + compressor.comID + "&command=" + DisposableCommand + "@" + currentuser.getUserName();
        }

        @Override
        public void run() {
            super.run();
            URL url_temp;
            try {
                new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            try {
                url_temp = new URL(URLSTR);
                Log.d("urlstr", "" + URLSTR);
                conn = (HttpURLConnection) url_temp.openConnection();
                // Only a connect timeout of 15 seconds is set here.
                conn.setConnectTimeout(15 * 1000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line is read. An empty response gives null, and the length check
                // then throws, which the catch below reports as an error.
                line = reader.readLine();
                reader.close();
                Log.d("line", "" + line);
                Message msg = Message.obtain();
                // A reply counts as success only at exactly 16 characters, the length
                // Updata_Setting relies on when it reads characters 8 to 11.
                if (line.length() == 16) {
                    msg.what = CONN_FINISH;
                } else {
                    msg.what = CONN_ERROR;
                }
                msg.obj = line;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    // Runs after success and after failure alike.
                    conn.disconnect();
                }
            }
        }
    }

    private void showErrorDialog(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SetDataActivity.this);
        builder.setTitle("异常");
        builder.setMessage(error);
        // Both buttons have empty listeners, so either one only closes the dialog.
        builder.setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void setStatusBar() {
        // Passes this activity to StatusBarTint.setTransparent.
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(SetDataActivity.this);
    }
}
