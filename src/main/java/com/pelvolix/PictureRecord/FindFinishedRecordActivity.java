/*
 * Lets the user type a search term, sends it as a command to the server address carried by the
 * CURRENTUSER extra, and lists the records that come back. A button click starts a getInfoThread,
 * which reads one line over HTTP off the main thread and posts it to the handler as FIND_FINISH,
 * FIND_ERROR or CONN_ERROR. The handler runs on the main thread, hides the progress bar, and for
 * FIND_FINISH passes the text to DataDeal. DataDeal fills finishedrecords and List_updata mirrors
 * it into listMap for the adapter. Both lists share row positions, so a tapped row opens
 * FinishedRecordDetailActivity with the matching record.
 */
package com.pelvolix.PictureRecord;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.FINISHEDRECORD;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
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

public class FindFinishedRecordActivity extends AppCompatActivity {
    /**
     * Server prefix; getInfoThread appends "command=" straight after it, with no separator added.
     */
    private String urlstr;
    private CURRENTUSER currentuser;
    /**
     * Parsed records in display order, cleared and refilled by each successful search and indexed
     * by row position on click.
     */
    private List<FINISHEDRECORD>  finishedrecords = new ArrayList<>();
    private EditText editText;
    private Button button ;
    private ListView listView;
    /**
     * Backs the adapter, which keeps this list instance, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<Map<String,Object>> listMap = new ArrayList<>();
    private SimpleAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Message codes shared between getInfoThread (sender) and handler (receiver).
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    /**
     * Created while the activity is built on the main thread, so handleMessage may touch views
     * that the worker thread must not.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case FIND_FINISH :
                    progressBar.setVisibility(View.GONE);
                    // msg.obj is the reply with its two-character status prefix already removed.
                    DataDeal((String)msg.obj);
                    break;
                // Any reply not starting with "W1", including an empty one, lands here.
                case FIND_ERROR:
                    Toast.makeText(FindFinishedRecordActivity.this,R.string.no_matching_equipment,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                // Sent when the request throws, for example on a malformed URL, a timeout or a
                // read failure.
                case CONN_ERROR:
                    Toast.makeText(FindFinishedRecordActivity.this,R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_finished_record);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar!=null){
            actionBar.setTitle("查看");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = this.getIntent();
        // A CURRENTUSER extra is required; without it currentuser is null and the next line
        // throws.
        currentuser = (CURRENTUSER)intent.getSerializableExtra("CURRENTUSER");
        urlstr = currentuser.getUrlString();
        initView();
    }

    private void initView() {
        editText = (EditText)findViewById(R.id.edit_FindFinishedRecord);
        button = (Button)findViewById(R.id.button_FindFinishedRecord);
        listView = (ListView)findViewById(R.id.list_FindFinishedRecord);
        progressBar = (ProgressBar)findViewById(R.id.progressBar_FindFinishedRecord);
        progressBar.setVisibility(View.INVISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The button doubles as cancel and search, and onClick makes the same empty check, so
            // the label matches what a click will do.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()==0)
                {
                    button.setText(R.string.cancel);
                }else{
                    button.setText(R.string.search);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tem = editText.getText().toString();
                if (tem.length()==0)
                {
                    FindFinishedRecordActivity.this.finish();
                }else{
                    startSearchThread(tem);
                }
                // The keyboard is hidden in both branches, including just before the activity
                // finishes.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes finishedrecords directly, which holds because List_updata
                // builds listMap in the same order.
                Intent intent = new Intent(FindFinishedRecordActivity.this,FinishedRecordDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("finished", finishedrecords.get(position));
                intent.putExtra("finished",bundle.getSerializable("finished"));
                startActivity(intent);
            }
        });
        // The keys map to the row's title, subtitle and indicator views; "indicator" holds a
        // drawable resource id.
        adapter = new SimpleAdapter(this,listMap,R.layout.subtitle_list,new String[]{"title","subtitle","indicator"},new int[]{R.id.title_subtitle_list,R.id.subtitle_subtitle_list,R.id.indicator_subtitle_list});
        listView.setAdapter(adapter);
    }

    /**
     * Encodes the term as GB2312 URL text, removes every "-", upper-cases it and prefixes "Wao".
     * For example "ab-12" becomes "ab-12", then "ab12", then "WaoAB12".
     */
    public void startSearchThread(String tem) {
        String a = null;
        try {
            a = URLEncoder.encode(tem, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String searchCommand = "Wao"+a.replace("-","").toUpperCase();
        // Stays visible until the handler receives one of the three result codes.
        progressBar.setVisibility(View.VISIBLE);
        new getInfoThread(searchCommand).start();
    }

    /**
     * Splits the reply into records on "<0<" and each record into fields on "<1<". The loop runs
     * from the last record to the first, so if stringSeparation returns [r1, r2, r3],
     * finishedrecords becomes [r3, r2, r1].
     */
    private void DataDeal(String s) {
        StringDeal stringDeal = new StringDeal();
        String[] strings = stringDeal.stringSeparation(s,"<0<");
        int i = strings.length;
        Log.d("len",""+i);
        // Cleared first so rows from an earlier search do not remain.
        finishedrecords.clear();
        while (i>0)
        {
            Log.d("separation",""+i);
            String[] string = stringDeal.stringSeparation(strings[i-1],"<1<");
            finishedrecords.add(giveFinished(string));
            i--;
        }
        List_updata();
        adapter.notifyDataSetChanged();
    }

    /**
     * The field array is handed to FINISHEDRECORD's own method of the same name, which fills the
     * new object.
     */
    private FINISHEDRECORD giveFinished(String[] string) {
        FINISHEDRECORD finishedrecord = new FINISHEDRECORD();
        finishedrecord.FINISHEDRECORD(string);
        return finishedrecord;
    }

    /**
     * Rebuilds one row per record: title "listType date", subtitle "machineCode(account)". A
     * record with type "A", date "D", code "M" and account "U" shows "A D" over "M(U)".
     */
    private void List_updata() {
        listMap.clear();
        if (finishedrecords!=null)
        {
            for (int i=0;i<finishedrecords.size();i++)
            {
                Map<String,Object> temp = new HashMap<String, Object>();
                temp.put("title",finishedrecords.get(i).getListType()+" "+finishedrecords.get(i).getDate() );
                temp.put("subtitle",finishedrecords.get(i).getMachineCode()+"("+finishedrecords.get(i).getAccount()+")");
                temp.put("indicator", R.drawable.indicator);
                listMap.add(temp);
            }
        }

    }

    /**
     * Performs one search request per instance; the URL is built in the constructor on the
     * caller's thread, while run executes on the new thread.
     */
    public class getInfoThread extends Thread{
        String URLSTR;
        String Command;
        String line;
        public getInfoThread(String command) {
            Command = command;
            URLSTR = urlstr + "command=" + command;
            Log.d("url",URLSTR);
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
            try {
                URL url1 = new URL(URLSTR);
                HttpURLConnection connection = (HttpURLConnection)url1.openConnection();
                // Only the connect timeout is set to ten seconds; no read timeout is set.
                connection.setConnectTimeout(10*1000);
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Only the first line of the reply is read; anything after it is ignored.
                    line = bufferedReader.readLine();
                    bufferedReader.close();
                } finally {
                    connection.disconnect();
                }
                // readLine returns null on an empty body, which is treated as "" and reported as
                // FIND_ERROR.
                if (line == null) line = "";
                Message message = Message.obtain();
                if (line.startsWith("W1"))
                {
                    message.what = FIND_FINISH; //查询到了就返回FIND_FINISH
                }else{
                    message.what = FIND_ERROR;  //没有查询到
                }
                // Strips the two-character status prefix: "W1abc" yields "abc". Math.min keeps a
                // one-character reply such as "W" from throwing, giving "".
                message.obj = line.substring(Math.min(2, line.length()));
                Log.d("company",line);
                handler.sendMessage(message);
            } catch (Exception e){
                Message message = Message.obtain();
                message.what = CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            }
        }
    }

    /**
     * done_settings is consumed with no action; the home arrow closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.done_settings:
                return true;
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
