/*
 * Shows flow and power totals for one item, passed in the intent, over a date range the user
 * picks. onCreate reads the FlowerClass extra, and initView wires the click handlers and seeds the
 * range with the last seven days. getInitFlowerData then sends a "K" command built from the code
 * and both dates on a background myThread. The thread reads one response line and posts it to
 * handler, which dismisses the progress dialog. On success, DataDeal splits the payload into power
 * and flow, and updateView shows them with two derived ratios. setDateDialog edits either date and
 * keeps the start no later than the end.
 */
package com.pelvolix.mobo.user;

import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvolix.mclass.FlowerClass;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FlowerDetailActivity extends Activity {
    private TextView startDateText,endDatetext,flowerText,powerText,cflowerText,cpowerText;
    private Button button;
    /**
     * Base request URL: the host comes from the system property "mobo.host" with a fallback, and
     * myThread appends the "command=" parameter to it.
     */
    private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
    /**
     * Date held by the open picker dialog, with the month zero-based as DatePicker and Calendar
     * use it, until the OK button adds one.
     */
    private int year = 0;
    private int monthOfYear = 0;
    private int dayOfMonth = 0;
    private ProgressDialog prodialog;
    private FlowerClass flowerClass;
    /**
     * startDate and endDate are set only when a date is confirmed in setDateDialog;
     * getInitFlowerData reads the text views instead of these fields.
     */
    private String modeCode,startDate,endDate;
    /**
     * df2 formats the power*60/flow ratio with two decimals, and df3 formats the power/flow ratio
     * with three.
     */
    private static DecimalFormat df2 = new DecimalFormat("0.00");
    private static DecimalFormat df3 = new DecimalFormat("0.000");
    private int nowYear,nowMonthofYear,nowDayofMonth;

    private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
    private SimpleAdapter simpleAdapter;

    /**
     * The fixed-width yyyy/MM/dd pattern lets setDateDialog read year, month and day by character
     * position, and lets plain string comparison order two dates.
     */
    SimpleDateFormat df=new SimpleDateFormat("yyyy/MM/dd");

    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    /**
     * Created while the activity is constructed on the main thread, so messages posted from
     * myThread are handled on the UI thread, where touching views and the dialog is allowed.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FIND_FINISH:
                    Toast.makeText(FlowerDetailActivity.this,"更新成功",Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    // msg.obj is the response line with its two-character status prefix removed.
                    DataDeal((String)msg.obj);
                    break;
                case FIND_ERROR:
                    Toast.makeText(FlowerDetailActivity.this,"获取失败",Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(FlowerDetailActivity.this,"网络连接错误",Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;

            }
        }
    };

    /**
     * Order matters: flowerClass must be read before initView, which writes the default dates into
     * it, and initView must run before getInitFlowerData, which reads the date text views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flower_detail);
        ActionBar actionBar=getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        flowerClass = (FlowerClass) getIntent().getSerializableExtra("flower");
        actionBar.setTitle(flowerClass.getName());

        modeCode = flowerClass.getCode();
        initView();
        getInitFlowerData();
    }


    private void initView(){
        startDateText = (TextView)findViewById(R.id.startdate_flowerdetail);
        endDatetext = (TextView)findViewById(R.id.enddate_flowerdetail);
        flowerText = (TextView)findViewById(R.id.flower_flowerdetail);
        powerText = (TextView)findViewById(R.id.power_flowerdetail);
        cflowerText = (TextView)findViewById(R.id.cflower_flowerdetail);
        cpowerText = (TextView)findViewById(R.id.cpower_flowerdetail);

        button = (Button)findViewById(R.id.button_flowerdetail);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInitFlowerData();
            }
        });

        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateDialog(0);
            }
        });
        endDatetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateDialog(1);
            }
        });

        //设置初始的制作流量查询时间跨度，这里是一个星期
        String EndDate = df.format(new Date());
        flowerClass.setEndDate(EndDate);

        // Goes back 7*24*60*60 = 604800 seconds from now in whole seconds, then multiplies by 1000
        // to get milliseconds for Calendar, so the start is the date seven days before today.
        long currentTime = System.currentTimeMillis() / 1000;
        long startTime = currentTime - 7 * 24 * 60 * 60;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime * 1000);
        Date date = calendar.getTime();
        String StartDate = df.format(date);
        flowerClass.setStartDate(StartDate);

        startDateText.setText(flowerClass.getStartDate());
        endDatetext.setText(flowerClass.getEndDate());

        //获取年月日
        Calendar nowdate = Calendar.getInstance();
        // Today's date is kept as the fallback for the picker when a date field is empty; the
        // month is zero-based.
        nowYear = nowdate.get(Calendar.YEAR);
        nowMonthofYear = nowdate.get(Calendar.MONTH);
        nowDayofMonth = nowdate.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Shows the raw totals with their units and derives two ratios. Any empty value, or a flow of
     * zero, shows "-" instead of dividing. The empty checks come before parseFloat in the
     * condition, so an empty flow is never parsed. Example: power "120" and flow "40" give cflow =
     * 120*60/40 = 180.00 and cpower = 120/40 = 3.000.
     */
    private void updateView(){
        flowerText.setText(flowerClass.getFlower()+" m3");
        powerText.setText(flowerClass.getPower()+" kWh");

        if (flowerClass.getPower().equals("") || flowerClass.getFlower().equals("") || Float.parseFloat(flowerClass.getFlower()) == 0){
            cflowerText.setText("-");
            cpowerText.setText("-");
        }
        else {

            Float power = Float.parseFloat(flowerClass.getPower());
            Float flow = Float.parseFloat(flowerClass.getFlower());
            Float cflow = power*60/flow;
            cflowerText.setText(df2.format(cflow));

            Float cpower = power/flow;
            cpowerText.setText(df3.format(cpower));
        }

        // Writes the dates last confirmed in the picker dialog back into flowerClass.
        flowerClass.setStartDate(startDate);
        flowerClass.setEndDate(endDate);
    }

    /**
     * Queries with whatever the two text views show, including any adjustment made by the
     * start/end ordering check in setDateDialog.
     */
    private void getInitFlowerData(){

        String startDate = startDateText.getText().toString();
        String endDate = endDatetext.getText().toString();

        startThread(modeCode,startDate,endDate);
    }

    /**
     * Builds the command as "K" + code@start@end; for code "AB123" it is "KAB123@<start>@<end>".
     */
    public void startThread(String modecode,String startDate,String endDate){

        String URlStr = modecode+"@"+startDate+"@"+endDate;
        String Flow = "K" + URlStr;
        // The dialog must exist before the thread starts, because every handler branch dismisses
        // prodialog.
        showDialog();
        myThread thread = new myThread(Flow);
        thread.start();
    }

    /**
     * The payload is split by StringDeal; element 0 is stored as power and element 1 as flow, so
     * at least two parts are expected.
     */
    private void DataDeal(String result){

       StringDeal stringDeal = new StringDeal();
        String[] s = stringDeal.stringSeparation(result);

        flowerClass.setFlower(s[1]);
        flowerClass.setPower(s[0]);

        updateView();

    }

    /**
     * position 0 edits the start date and 1 the end date. The picker is seeded from the field's
     * text by position: characters 0-3 give the year, 5-6 the month (minus one for the zero-based
     * picker) and 8-9 the day. An empty field falls back to today.
     */
    private void setDateDialog(final int position){
        View view = getLayoutInflater().inflate(R.layout.datedialog_layout,
                (ViewGroup) findViewById(R.id.datedialog_datedialog));
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker_datedialog);

        if (position==0){
            String dateInit = startDateText.getText().toString();
            if (!dateInit.equals("")){
                year = Integer.parseInt(dateInit.substring(0,4));
                monthOfYear = Integer.parseInt(dateInit.substring(5,7))-1;
                dayOfMonth = Integer.parseInt(dateInit.substring(8,10));
            }else {
                year = nowYear;
                monthOfYear = nowMonthofYear;
                dayOfMonth = nowDayofMonth;
            }
        }else {
            String dateInit = endDatetext.getText().toString();
            if (!dateInit.equals("")){
                year = Integer.parseInt(dateInit.substring(0,4));
                monthOfYear = Integer.parseInt(dateInit.substring(5,7))-1;
                dayOfMonth = Integer.parseInt(dateInit.substring(8,10));
            }else {
                year = nowYear;
                monthOfYear = nowMonthofYear;
                dayOfMonth = nowDayofMonth;
            }
        }

        // The listener copies every change into the activity fields, so confirming without
        // touching the picker keeps the seeded date.
        datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                FlowerDetailActivity.this.year = year;
                FlowerDetailActivity.this.monthOfYear = monthOfYear;
                FlowerDetailActivity.this.dayOfMonth = dayOfMonth;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(FlowerDetailActivity.this);
        builder.setView(view);
        builder.setTitle("请选择日期");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //后面加一个1它的值才是当前月份
                monthOfYear = monthOfYear+1;
                // Month and day are zero-padded to two digits (month 3 becomes "03", day 9 becomes
                // "09"), keeping the yyyy/MM/dd shape that the substring parsing and string
                // comparison rely on.
                String moyStr = ""+monthOfYear,dofmStr = ""+dayOfMonth;
                if (moyStr.length()<2){
                    moyStr = 0+""+monthOfYear;
                }
                if (dofmStr.length()<2){
                    dofmStr = 0+""+dayOfMonth;
                }
                if (position==0){
                    startDate = year+"/"+moyStr+"/"+dofmStr;
                    startDateText.setText(startDate);

                    Log.d("date",startDate);
                }else if (position==1){
                    endDate= year+"/"+moyStr+"/"+dofmStr;
                    endDatetext.setText(endDate);
                    Log.d("enddate",endDate);
                }


                //判断开始日期与结束日期的先后
                String startdate= startDateText.getText().toString();
                String enddate = endDatetext.getText().toString();
                //比较大小，大于0表示startdate晚于enddate，需要调整
                int state = startdate.compareTo(enddate);
                // Both strings are zero-padded yyyy/MM/dd, so lexical order matches date order. If
                // the start is later, the field not just edited is set to the one just picked: a
                // start chosen after the end moves the end to it, and vice versa.
                if(state>0){
                    if (position==0){
                        endDatetext.setText(startdate);
                    }else {
                        startDateText.setText(enddate);
                    }
                }
            }
        });
        builder.create().show();
    }


    /**
     * The action bar's Up arrow closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Each call replaces prodialog with a new spinner, and the handler dismisses the one shown
     * most recently.
     */
    private void showDialog(){
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage("正在加载...    ");
        prodialog.show();
    }

    /**
     * Sends one GET request and reads only the first line of the response. A line starting with
     * "K1" maps to FIND_FINISH and an exact "K0" to FIND_ERROR, and the text after the first two
     * characters goes in msg.obj. Any exception, including a null or too-short line or a timeout,
     * is reported as CONN_ERROR.
     */
    public class myThread extends Thread{
        String Command,URLSTR,result,line;
        private myThread(String command){
            Command = command;
            URLSTR = urlstr + "command="+ Command;
        }
        @SuppressWarnings("deprecation")
        public void run (){
            super.run();
            URL url1 = null;
            try {
                url1 = new URL(URLSTR);
            } catch (MalformedURLException e2) {
                e2.printStackTrace();
            }

            HttpURLConnection connection = null;
            BufferedReader read = null;
            try {

                URL url=new URL(URLSTR);
                connection=(HttpURLConnection)url.openConnection();
                // Connection attempts give up after 10000 ms and throw into the catch, which
                // reports CONN_ERROR.
                connection.setConnectTimeout(10000);
                InputStream in=connection.getInputStream();
                read=new BufferedReader(new InputStreamReader(in));
                line = read.readLine();

                Message message = Message.obtain();

                if(line.substring(0,2).equals("K1")){
                    message.what = FIND_FINISH;
                }
                else if(line.equals("K0")){
                    message.what = FIND_ERROR;
                }
                message.obj = line.substring(2);
                Log.d("flowerDetial",line);
                handler.sendMessage(message);
            } catch (Exception e)  {
                Message message = Message.obtain();
                message.what = CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            } finally {
                // Runs on both the success and the failure path, closing the reader and releasing
                // the connection.
                if (read != null) {
                    try {
                        read.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }


        }
    }

}
