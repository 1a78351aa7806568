/*
 * Lets the user search service orders by free text or by a seven-digit code, against a server
 * whose base URL comes from the CURRENTUSER passed in the launching Intent. The button handler
 * classifies the input, URL-encodes it, shows a spinner and starts a background thread that reads
 * one reply line over HTTP. The thread posts a Message to the handler, which on the main thread
 * dismisses the spinner and then either fills the list with name/code rows or opens
 * ServerlistMapActivity directly. The companyName array is shared by parsing, the list adapter and
 * item clicks, so its row order must match list positions.
 */
package com.pelvolix.mobo2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindServerlistActivity extends AppCompatActivity {
    private Button findButton;
    private EditText findEdit;
    private ListView listview;
    private String urlstr;

    private int findMothed = 0;   //检索方式： 0为name，1为code

    private String[][] companyName;   //companyName[][0]为name; companyName[][1]为code

    private List<Map<String, Object>> companyNameList = null;

    private CURRENTUSER currentuser;

    private SimpleAdapter simpleAdapter;     //simpleAdapter为实例(instance)不是类，因此名字开头不大写

    private ProgressDialog prodialog;

    /**
     * Message codes posted by findServerlistThread and switched on in handler; FIND1_FINISH
     * answers a name search and FIND2_FINISH a code search.
     */
    private final int FIND1_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    private final int FIND2_FINISH = 4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_serverlist);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("服务单");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The extra is read and dereferenced without a check, so the launching Intent must carry
        // CURRENTUSER.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        urlstr = currentuser.getUrlString();
        Log.d("url", urlstr);

        Init_View();
    }

    private void Init_View() {
        listview = (ListView) findViewById(R.id.listview_findserverlist);
        listview.setOnItemClickListener(new onItemClickListener());

        findButton = (Button) findViewById(R.id.button_findserverlist);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tmp;
                tmp = findEdit.getText().toString();
                // Empty input closes the activity, matching the "取消" label the text watcher shows
                // for an empty field.
                if (tmp.length() == 0) {
                    FindServerlistActivity.this.finish();
                } else {
                    // With matches(), "[0-9]*" requires the whole string to be digits; together
                    // with the length check, "1234567" searches by code (method 1), while "123" or
                    // "ABC" searches by name (method 0).
                    Pattern pattern = Pattern.compile("[0-9]*");
                    Matcher matcher = pattern.matcher(tmp);

                    if (tmp.equals("")) {
                        Toast.makeText(FindServerlistActivity.this, "未输入", Toast.LENGTH_LONG).show();
                    } else if (matcher.matches() && tmp.length() == 7) {
                        if (tmp.length() == 7) {
                            findMothed = 1;
                            StartFindThread(tmp, findMothed);
                        } else {
                            Toast.makeText(FindServerlistActivity.this, "请输入完整", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        findMothed = 0;
                        StartFindThread(tmp, findMothed);
                    }
                }
            }
        });

        // findEdit is assigned after the button listener is registered; this works because the
        // listener reads the field only when clicked.
        findEdit = (EditText) findViewById(R.id.edit_findserverlist);
        findEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the button label in step with the click behaviour above: cancel when
                // empty, search otherwise.
                if (editable.length() == 0) {
                    findButton.setText("取消");
                } else {
                    findButton.setText("检索");
                }
            }
        });
    }

    //向服务器发送检索信息
    public void StartFindThread(String tmp, int mothed) {
        String tempString = null;
        String encodedQuery = null;

        try {
            // Percent-encodes the query from its GB2312 bytes so Chinese names survive in the URL
            // query string.
            encodedQuery = URLEncoder.encode(tmp, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The command is a one-letter prefix plus the encoded query, for example code 1234567
        // becomes "m1234567"; the thread expects the reply to start with the same letter.
        if (mothed == 0) {
            tempString = "j" + encodedQuery;
        } else if (mothed == 1) {
            tempString = "m" + encodedQuery;
        }

        Log.d("LOGIN", tempString);

        // Each search creates a spinner that the handler dismisses for every message code it
        // handles.
        showDialog();
        findServerlistThread fst = new findServerlistThread(tempString);
        fst.start();

    }

    /**
     * Rows are added in companyName order, so list position i is companyName[i] in onItemClick;
     * only the name and indicator drawable are bound to views, the code stays in the map.
     */
    private void listViewUpdate() {
        companyNameList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < companyName.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", companyName[i][0]);
            map.put("code", companyName[i][1]);
            map.put("indicator", R.drawable.indicator);
            companyNameList.add(map);
        }
        simpleAdapter = new SimpleAdapter(this, companyNameList, R.layout.right_list, new String[]{"name", "indicator"}, new int[]{R.id.title_right_list, R.id.indicator_right_list});
        listview.setAdapter(simpleAdapter);
    }

    /**
     * Replaces the whole array on each search: the reply is split into rows, then each row into a
     * pair read as name at [0] and code at [1].
     */
    private void companyNmaeDeal(String result) {
        StringDeal stringDealcompany = new StringDeal();   //用来处理服务返回的企业名称和code的字符串
        String[] companyRows = stringDealcompany.stringSeparation(result);  //将服务器返回字符串进行分割

        companyName = new String[companyRows.length][2];
        for (int i = 0; i < companyRows.length; i++)   //对服务器返回的名字进行名称code预处理
        {
            companyName[i] = stringDealcompany.minorstringSeparation(companyRows[i]);
        }
    }

    /**
     * Performs one HTTP GET off the main thread and reports back only through handler messages.
     */
    public class findServerlistThread extends Thread {
        String Command;
        String URLSTR;
        public findServerlistThread(String command) {
            Command = command;
            // "command=" and the command are appended directly, so urlstr must already end with
            // whatever separator the server expects before it.
            URLSTR = urlstr + "command=" + command;
        }

        @Override
        public void run() {
            super.run();
            try {
                URL url_login = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            String line = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(URLSTR);
                Log.d("urlstr", URLSTR);
                conn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set; reading the reply uses the connection's default
                // read timeout.
                conn.setConnectTimeout(10000);

                InputStream is = conn.getInputStream();
                BufferedReader bfr = new BufferedReader(new InputStreamReader(is));
                // Only the first reply line is used: "j1..." gives FIND1_FINISH with the text
                // after "j1" as obj, while "j0" gives FIND_ERROR with an empty obj.
                line = bfr.readLine();
                bfr.close();
                Message message = Message.obtain();
                // A missing line or one shorter than two characters throws here and ends up in the
                // catch below as CONN_ERROR.
                if (line.substring(0, 2).equals("j1")) {
                    message.what = FIND1_FINISH;
                }else if (line.substring(0, 2).equals("m1")) {
                    message.what = FIND2_FINISH;
                }else if (line.equals("j0") || line.equals("m0")) {
                    message.what = FIND_ERROR;
                }
                message.obj = line.substring(2);
                Log.d("findserverlist", line);
                handler.sendMessage(message);
            } catch (Exception e) {
                // Any failure, whether network or parsing, is sent as CONN_ERROR so the main
                // thread still dismisses the spinner.
                Message message = Message.obtain();
                message.what = CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            } finally {
                // Releases the connection whether the request succeeded or threw.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private class onItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(FindServerlistActivity.this, ServerlistMapActivity.class);
            intent.putExtra("companycode", companyName[i][1]);      //传递企业的code
            // Method 0 marks a code chosen from the list; gotoserverlistMap sends method 1 for a
            // code that came straight from a code search reply.
            intent.putExtra("method", 0);
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
        }
    }


    /**
     * Created during activity construction with no Looper argument, so it runs on the main thread,
     * where touching views and dialogs is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND1_FINISH:
                    Toast.makeText(FindServerlistActivity.this, "检索成功", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    // Parsing must precede listViewUpdate, which reads companyName.
                    companyNmaeDeal((String) msg.obj);
                    listViewUpdate();
                    break;
                case FIND_ERROR:
                    Toast.makeText(FindServerlistActivity.this, "检索失败,请确认输入是否正确！", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(FindServerlistActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case FIND2_FINISH:
                    Toast.makeText(FindServerlistActivity.this, "检索成功", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    gotoserverlistMap((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * s is the reply text after "m1", passed on as the company code.
     */
    private void gotoserverlistMap(String s) {
        Intent intent = new Intent(this , ServerlistMapActivity.class);
        intent.putExtra("companycode", s);
        intent.putExtra("method", 1);
        intent.putExtra("CURRENTUSER", currentuser);

        startActivity(intent);

    }

    private void showDialog(){
        // A new dialog per search; the field keeps only the latest, which is the one the handler
        // dismisses.
        prodialog = new ProgressDialog(FindServerlistActivity.this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage("正在查询...    ");
        prodialog.show();
    }

    protected void setStatusBar(){
        // Applies StatusBarTint's transparent setting to this activity.
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
}
