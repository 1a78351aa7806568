/*
 * Lets the user look up a company by name and returns the chosen one to the launching screen as an
 * activity result. Typing switches the button between search and cancel. A click either closes the
 * screen on empty input or sends a gb2312-encoded "j" command from a background thread. That
 * thread reads one reply line and posts it to the main-thread handler, which parses it into
 * companies and rebuilds the list view. Tapping a row puts that Company into the launching intent,
 * sets RESULT_OK and finishes.
 */
package com.pelvolix.mobo.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import com.pelvolix.mclass.Company;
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

public class SearchCompanyActivity extends AppCompatActivity {

    private EditText findEdit;
    private Button findButton;
    /**
     * Filled only by DecodeUpdata; list row positions match indexes here, which the item click
     * relies on.
     */
    private List<Company> companies = new ArrayList<>();
    /**
     * Read from the launching intent's CURRENTUSER extra; findCompanyThread builds its URL from
     * it, so it must be present before a search starts.
     */
    private CURRENTUSER currentuser;
    /**
     * Row data for the SimpleAdapter, one map per company, rebuilt in List_updata.
     */
    private List<Map<String, Object>> name = new ArrayList<>();
    private ListView listview;
    private SimpleAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Codes posted from findCompanyThread to handler; they must match the cases in handleMessage.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.search_company);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // Null if the caller passed no CURRENTUSER extra.
        currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
        initView();
    }

    private void initView() {
        progressBar = findViewById(R.id.progressBar_SearchCompany);
        progressBar.setVisibility(View.GONE);
        findEdit = findViewById(R.id.edit_SearchCompany);
        findButton = findViewById(R.id.search_SearchCompany);

        findEdit.setFocusableInTouchMode(true);
        findEdit.requestFocus();
        // Focus plus SOFT_INPUT_STATE_VISIBLE opens the keyboard as the screen appears, so the
        // user can type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        findEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field labels the button cancel, matching the click handler, which
                // finishes the activity on empty text.
                int length = s.length();
                if (length == 0) {
                    findButton.setText(R.string.cancel);
                } else {
                    findButton.setText(R.string.search);
                }
            }
        });
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String COMMAND;
                String editstring = findEdit.getText().toString();
                // charSwitch only swaps single characters, so the length check below sees the same
                // length the user typed.
                editstring = charSwitch(editstring);
                int inputLength = editstring.length();
                // Empty input means the button reads cancel, so the click just closes the screen
                // with no result.
                if (inputLength == 0) {
                    finish();
                    return;
                }
                if (!editstring.equals("")) {
                    String str = null;
                    try {
                        // Percent-encodes the text as gb2312 bytes so non-ASCII names survive in
                        // the URL query.
                        str = URLEncoder.encode(editstring, "gb2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The "j" prefix selects this search; the reply is expected to start with "j1"
                    // or "j0".
                    COMMAND = "j" + str;
                    Log.d("LOGIN", COMMAND);
                    progressBar.setVisibility(View.VISIBLE);
                    // Network I/O runs off the main thread; the outcome comes back through
                    // handler.
                    new findCompanyThread(COMMAND).start();
                } else {
                    Toast.makeText(SearchCompanyActivity.this, R.string.please_enter_complete, Toast.LENGTH_LONG).show();
                }
                //收键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard after each search click so the results are not covered.
                imm.hideSoftInputFromWindow(findEdit.getWindowToken(), 0);
            }
        });
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; each of the
     * three known codes hides the progress bar shown before the thread started.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    progressBar.setVisibility(View.GONE);
                    String answer = (String) msg.obj;
                    DecodeUpdata(answer);
                    break;
                case FIND_ERROR:
                    Toast.makeText(SearchCompanyActivity.this, R.string.fail, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case CONN_ERROR:
                    Toast.makeText(SearchCompanyActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    private void DecodeUpdata(String answerstring) {
        StringDeal stringDeal = new StringDeal();
        // How records and fields are delimited is decided by StringDeal's two split methods.
        String[] MajorLine = stringDeal.stringSeparation(answerstring);
        int MajorLineNumber = MajorLine.length;
        String[] MinorLineS;
        // Cleared first so a new search replaces, rather than adds to, the previous results.
        companies.clear();
        for (int i = 0; i < MajorLineNumber; i++) {
            MinorLineS = stringDeal.minorstringSeparation(MajorLine[i]);
            companies.add(giveCompanyClass(MinorLineS));
        }
        List_updata();
    }

    /**
     * Field 0 becomes the name and field 1 the companyID; a record with fewer than two fields
     * throws ArrayIndexOutOfBoundsException on the main thread.
     */
    private Company giveCompanyClass(String[] minorline) {
        Company company = new Company();
        company.name = minorline[0];
        company.companyID = minorline[1];
        return company;
    }

    /**
     * Rebuilds the row maps from companies, then attaches a new click listener and a fresh adapter
     * each time it runs.
     */
    private void List_updata() {
        name.clear();
        name = new ArrayList<>();
        if (companies != null) {
            int length = companies.size();
            for (int i = 0; i < length; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", companies.get(i).name);
                map.put("code", companies.get(i).contactPhone);
                map.put("indicator", R.drawable.indicator);
                name.add(map);
            }
        }

        listview = findViewById(R.id.list_SearchCompany);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes companies directly, which holds because rows are built in the
                // same order with no filtering.
                Company selectCompany = companies.get(i);
                // Reuses the launching intent as the result, so the caller gets back its own
                // extras plus "company".
                Intent intent = getIntent();
                intent.putExtra("company", selectCompany);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Only name and indicator are bound, to the base_list title and indicator views.
        adapter = new SimpleAdapter(this, name, R.layout.base_list, new String[]{"name", "indicator"}, new int[]{R.id.title_base_list, R.id.indicator_base_list});
        listview.setAdapter(adapter);
    }

    /**
     * Replaces characters one for one, so the length is kept: "A&B,C@D" becomes "A/B.C;D".
     * replaceAll takes regexes, but these three characters have no special meaning there.
     */
    private String charSwitch(String str) {
        String result = str;
        result = result.replaceAll("&", "/");
        result = result.replaceAll(",", ".");
        result = result.replaceAll("@", ";");
        Log.d("switch", result);
        return result;
    }

    //查找公司换线程
    public class findCompanyThread extends Thread {
        String Command;
        String URLSTR;
        String line;
        String str;

        public findCompanyThread(String command) {
            Command = command;
            // The URL is fixed here on the calling thread: the user's base URL string, then
            // "command=", then the command.
            URLSTR = currentuser.getUrlString() + "command=" + command;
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
            try {
                conn = (HttpURLConnection) new URL(URLSTR).openConnection();

                // Only connecting is limited, to 10 seconds.
                conn.setConnectTimeout(10 * 1000);
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line of the reply is read, so the whole answer must be on it.
                line = in.readLine();
                in.close();
                Message message = Message.obtain();

                // The status is the first two characters: "j1" is success and "j0" is failure. Any
                // other prefix leaves what at 0, which the handler's default case ignores. A null
                // or one-character line throws, and the catch below reports it as a connection
                // error.
                if (line.substring(0, 2).equals("j1")) {
                    message.what = FIND_FINISH;
                } else if (line.substring(0, 2).equals("j0")) {
                    message.what = FIND_ERROR;
                }
                // The payload after the prefix is sent for either outcome; for example, "j1abc"
                // gives "abc".
                message.obj = line.substring(2);
                Log.d("findcompany", line);
                handler.sendMessage(message);
            } catch (Exception e) {
                Message message = Message.obtain();
                message.what = CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        // The up arrow enabled in onCreate closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
