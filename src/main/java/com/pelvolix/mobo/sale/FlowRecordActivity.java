/*
 * Loads one day's totals for the device passed in as the "flower" extra and shows them. The totals
 * are flow, energy and current power, fetched over HTTP from a line-based command server. A tap on
 * any of the three panels fetches the previous day's totals instead and opens the chart screen.
 * updataFLowData and getFrontFlowData build date strings and call startThread, which shows a
 * spinner and runs myThread for the request. myThread posts a Message to handler on the UI thread,
 * and handler closes the spinner and gives the payload to DataDeal. toChartFlag is set before each
 * request and decides whether DataDeal refreshes this screen or opens the chart.
 */
package com.pelvolix.mobo.sale;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvolix.mclass.FlowerClass;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 耗量记录
 */

public class FlowRecordActivity extends Activity implements View.OnClickListener {

    private View layout1, layout2, layout3;
    private TextView dateText, flowText, energyText, powerText;
    private DatePicker datePicker;
    /**
     * Holds the date picked in the picker; monthOfYear is zero-based as in Calendar, so it is
     * shifted by one when the date string is built.
     */
    private int year = 0, monthOfYear = 0, dayOfMonth = 0;
    private ProgressDialog prodialog;
    private String startDateString;
    /**
     * Base URL ending in "&", so a request only has to append "command=..."; the host can be
     * overridden through the "mobo.host" system property, port 9001.
     */
    private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
    private FlowerClass flowerClass;
    /**
     * Chosen before each request: false routes the reply to the on-screen totals, true routes it
     * to the chart screen as previous-day data.
     */
    private boolean toChartFlag=false;
    private String frontFlow;
    private String frontEnergy;
    /**
     * The date of the last day load that succeeded; the previous-day lookup counts back from this,
     * not from the picker, which may have moved since.
     */
    private String selectedDateString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_record);
        setStatusBar();
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // The extra must be present, because its name is used at once for the title and its code
        // for every request.
        flowerClass = (FlowerClass) getIntent().getSerializableExtra("flower");
        actionBar.setTitle(flowerClass.getName());
        initView();

        // The first load uses today's date, so initView must run first to fill year, monthOfYear
        // and dayOfMonth.
        updataFLowData();
    }

    private void initView() {
        layout1 = findViewById(R.id.layout1_flowrecord);
        layout2 = findViewById(R.id.layout2_flowrecord);
        layout3 = findViewById(R.id.layout3_flowrecord);

        datePicker = (DatePicker) findViewById(R.id.datePicker);

        dateText = (TextView) findViewById(R.id.selecteddate);
        flowText = (TextView) findViewById(R.id.totalflow);
        energyText = (TextView) findViewById(R.id.totalenergy);
        powerText = (TextView) findViewById(R.id.power);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // The listener only records the new date; nothing loads until the action_settings menu
        // item calls updataFLowData.
        datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                FlowRecordActivity.this.year = year;
                FlowRecordActivity.this.monthOfYear = monthOfYear;
                FlowRecordActivity.this.dayOfMonth = dayOfMonth;
            }
        });

        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.flow_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Reloads the totals for whatever date the picker currently holds.
            updataFLowData();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取所选日期的数据
     */
    private void updataFLowData() {
        // Zero-pads month and day to two digits: monthOfYear 2 and dayOfMonth 5 give "3" and "5",
        // which become "03" and "05", so the string reads year/03/05, the same yyyy/MM/dd layout
        // that getSecondsFromDate parses.
        String month = monthOfYear + 1 + "";
        String day = dayOfMonth + "";
        month = month.length() < 2 ? 0 + month : month;
        day = day.length() < 2 ? "0" + dayOfMonth : day;
        startDateString = year + "/" + month + "/" + day;
        Log.d("date", startDateString);

        Log.d("date", startDateString);
        // Cleared here so that this reply is read as a day load, even if an earlier chart request
        // failed while the flag was still set.
        toChartFlag=false;
        // Start and end are the same date, so the server is asked for a single day.
        startThread(flowerClass.getCode(), startDateString, startDateString);

    }

    public void startThread(String flowerCode, String startDate, String endDate) {

        // The command has the form K<code>@<start>@<end> and goes into the query string as it is,
        // without URL encoding.
        String command = "K" + flowerCode + "@" + startDate + "@" + endDate;
        Log.d("url", command);
        // Each call creates a new dialog and replaces prodialog; the handler dismisses whichever
        // dialog was created last.
        showDialog();
        new myThread(command).start();
    }

    /**
     * Runs the blocking HTTP request off the UI thread and reports the result only through handler
     * messages.
     */
    public class myThread extends Thread {
        String line;
        String text;
        String URLSTR;
        String Command;

        private myThread(String command) {
            Command = command;
            URLSTR = urlstr + "command=" + command;
        }

        public void run() {
            super.run();

            URL topg;
            try {
                topg = new URL(URLSTR);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }

            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                URL topgagain = new URL(URLSTR);
                conn = (HttpURLConnection) topgagain.openConnection();
                // Only the connect phase is given a limit here, of 10000 ms.
                conn.setConnectTimeout(10000);

                InputStream iss = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(iss));
                // Only the first line of the reply is read. A null line, or one shorter than two
                // characters, throws below and is reported as CONN_ERROR.
                line = reader.readLine();
                Message msg = Message.obtain();
                // The first two characters are a status code: a reply "K1abc" gives status "K1",
                // so FIND_FINISH is sent with payload "abc", and any other prefix gives
                // FIND_ERROR.
                String result = line.substring(0, 2);

                if (result.equals("K1")) {
                    msg.what = FIND_FINISH;
                } else {
                    msg.what = FIND_ERROR;
                }

                msg.obj = line.substring(2);
                Log.d("flowerDetial", line);

                // handler was created on the UI thread along with the activity, so handleMessage
                // runs there and can touch views.
                handler.sendMessage(msg);
            } catch (Exception e) {
                // Any failure in connecting, reading or parsing comes out as the same
                // network-error message.
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
    /**
     * Message codes shared between myThread and handler.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    // Every branch dismisses the spinner, so the spinner never stays up after a
                    // reply or an error.
                    prodialog.dismiss();
                    DataDeal((String) msg.obj);
                    break;
                case FIND_ERROR:
                    Toast.makeText(FlowRecordActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(FlowRecordActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
            }
        }
    };

    private void DataDeal(String data) {
        StringDeal stringDeal = new StringDeal();
        // The payload is split into fields by position: field 1 is the flow, field 0 the energy
        // (stored as power) and field 2 the current power.
        String[] msg = stringDeal.stringSeparation(data);
        if (!toChartFlag){
            flowerClass.setFlower(msg[1]);
            flowerClass.setPower(msg[0]);
            flowerClass.setCurrentPower(msg[2]);
            // The day just loaded becomes both the start and end date carried by flowerClass to
            // the chart screen.
            flowerClass.setStartDate(startDateString);
            flowerClass.setEndDate(startDateString);

            updateView();

        }else {

            // The flag is cleared before leaving (and by every day load, also after a failed
            // chart request), so the next reply is treated as a normal day load again.
            toChartFlag=false;
            // The previous day's values go only into these fields, so flowerClass still holds the
            // totals of the displayed day.
            frontFlow=msg[1];
            frontEnergy=msg[0];
            toFlowChart();
        }


    }

    private void updateView() {
        // Set only after a successful day load, so the previous-day request counts back from the
        // day actually on screen.
        selectedDateString=startDateString;
        dateText.setText(selectedDateString);
        flowText.setText(flowerClass.getFlower());
        energyText.setText(flowerClass.getPower());
        powerText.setText(flowerClass.getCurrentPower());
    }

    private void toFlowChart() {
        Intent intent = new Intent(FlowRecordActivity.this, FlowChartActivity.class);
        // The chart screen gets the current day through flowerClass and the previous day as two
        // separate strings.
        intent.putExtra("flowclass",flowerClass);
        intent.putExtra("frontflow",frontFlow);
        intent.putExtra("frontenergy",frontEnergy);
        startActivity(intent);
    }

    private void showDialog() {
        prodialog = new ProgressDialog(FlowRecordActivity.this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage("正在加载...    ");

        prodialog.show();
    }

    //从秒获取时间
    private String getDateFromseconds(long seconds) {
        // Uses the same yyyy/MM/dd layout as startDateString and the default time zone, matching
        // getSecondsFromDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String d = sdf.format(new Date(seconds * 1000));
        return d;
    }

    //从日期获取秒
    private long getSecondsFromDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date d = null;
        try {
            // Parses to local midnight of the given day; on a parse error the method returns 0
            // instead of throwing.
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
        // Date.getTime is in milliseconds, so dividing by 1000 gives seconds, the unit
        // getDateFromseconds takes back.
        return d.getTime() / 1000;
    }

    @Override
    public void onClick(View v) {
        boolean canViewChart = false;

        // The chart is offered only when the loaded flow and power are both non-empty strings.
        canViewChart = !flowerClass.getFlower().equals("") && !flowerClass.getPower().equals("");

        if (canViewChart) {
            // All three panels start the same previous-day request.
            switch (v.getId()) {
                case R.id.layout1_flowrecord:
                    getFrontFlowData();//获取前一天数据
                    break;
                case R.id.layout2_flowrecord:
                    getFrontFlowData();//获取前一天数据
                    break;
                case R.id.layout3_flowrecord:
                    getFrontFlowData();//获取前一天数据
                    break;
            }
        }else {
            Toast.makeText(FlowRecordActivity.this,"没有可用数据，请重新选择日期",Toast.LENGTH_LONG).show();
        }
    }

    private void getFrontFlowData() {
        // Steps back 86400 seconds: local midnight of year/03/05 minus one day formats as
        // year/03/04.
        long lastDateSeconds = getSecondsFromDate(selectedDateString) - 60 * 60 * 24;
        String lastDate = getDateFromseconds(lastDateSeconds);
        Log.d("date==", lastDate);
        // Set before the thread starts, so the reply is routed to the chart and not to the
        // on-screen totals.
        toChartFlag=true;
        startThread(flowerClass.getCode(), lastDate,lastDate );
    }
    protected void setStatusBar(){
        StatusBarTint statusBarTint =new StatusBarTint();
        statusBarTint.setTransparent(FlowRecordActivity.this);
    }
}
