/*
 * Runs a two-stage lookup and hands the chosen compressor back to the activity that started this
 * one. A search tap cleans the typed text and sends it in an "a1@" command, and the company list
 * from the reply fills the ListView. Tapping a company sends a "5" command with its contactPhone,
 * and the compressor list from that reply replaces the rows. Tapping a compressor returns it with
 * setResult. Each request runs on a worker thread that reads one reply line and posts a status
 * code to the handler, and only the handler touches the views. The flag listFlag records which
 * list is showing.
 */
package com.pelvolix.mobo.service;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mclass.StatusBarTint;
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

public class MaintainSearchActivity extends AppCompatActivity {
    /**
     * Base URL for both request threads: the host comes from the "mobo.host" system property or
     * the built-in default, and each thread appends "command=" plus its command string.
     */
    private String urlstr="http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
    private ProgressDialog prodialog;
    private CURRENTUSER currentuser;
    private ListView listView;
    private EditText editText;
    private Button button;
    private SimpleAdapter adapter;
    private List<Map<String, Object>> companylist = new ArrayList<Map<String, Object>>();
    private List<Company> companyClassList = new ArrayList<>();
    private List<Compressor> compressorClassList = new ArrayList<>();
    /**
     * False while rows are companies and true while rows are compressors; the item click uses it
     * to decide which list a tapped position indexes.
     */
    private boolean listFlag;
    /**
     * Name of the last tapped company, copied into the chosen compressor before it is returned.
     */
    private String selectedCompany;

    /**
     * Message codes posted by the worker threads and dispatched by the handler below.
     */
    private final int FIND_FINISH=1;
    private final int FIND_ERROR=2;
    private final int CONN_ERROR=3;
    private final int COMPRESSOR_FINISH=4;
    private final int COMPRESSOR_ERROR=5;

    /**
     * Created during construction on the main thread, so the no-argument Handler uses the main
     * looper and each case can update views; every case dismisses the progress dialog shown before
     * the request started.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    prodialog.dismiss();
                    String answer = (String) msg.obj;
                    DataDeal(answer);
                    break;

                case FIND_ERROR:
                    Toast toast = Toast.makeText(MaintainSearchActivity.this, R.string.no_matching_equipment, Toast.LENGTH_LONG);
                    toast.show();
                    prodialog.dismiss();
                    break;

                case COMPRESSOR_FINISH:
                    prodialog.dismiss();
                    String answer2 = (String) msg.obj;
                    compressorDataDeal(answer2);
                    break;

                case COMPRESSOR_ERROR:
                    Toast toast2 = Toast.makeText(MaintainSearchActivity.this, R.string.no_matching_equipment, Toast.LENGTH_LONG);
                    toast2.show();
                    prodialog.dismiss();
                    break;

                case CONN_ERROR:
                    Toast toast3 = Toast.makeText(MaintainSearchActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG);
                    toast3.show();
                    prodialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_search);
        setStatusBar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.search);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // Must be present, because startSearchThread reads the password and user name from it for
        // every search.
        currentuser=(CURRENTUSER)intent.getSerializableExtra("CURRENTUSER");
        initView();
    }

    private void initView(){
        button=(Button)findViewById(R.id.button_maintainsearch);
        editText=(EditText)findViewById(R.id.edit_maintainsearch);
        listView=(ListView)findViewById(R.id.list_maintainsearch);


        // A position can index the object lists directly because List_updata and List_updata2
        // build one row per object, in list order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!listFlag) {
                    String contactPhone =companyClassList.get(position).contactPhone;
                    selectedCompany=companyClassList.get(position).name;
                    startCompressorThread(contactPhone);
                }
                else{
                    // Reuses the launching intent as the result, so the caller's own extras come
                    // back along with "compressor".
                    Intent returnIntent = getIntent();
                    Compressor compressor = compressorClassList.get(position);
                    compressor.company=selectedCompany;
                    returnIntent.putExtra("compressor", compressor);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // The button acts as cancel while the field is empty, matching the onClick check that
            // finishes on empty input.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    button.setText(R.string.cancel);
                } else {
                    button.setText(R.string.search);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // charSwitch swaps characters one for one and never changes the length, so an
                // empty field still finishes the activity here.
                String input = charSwitch(editText.getText().toString());
                if (input.length() == 0) {
                    finish();
                } else {
                    startSearchThread(input);
                    // Hides the keyboard so the list that follows is not covered.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Example: input "a/b" is encoded in GB2312 to "a%2Fb", giving the command
     * "a1@a%2Fb@<password>@<user>". The "@" joins the fields, which is why charSwitch has already
     * replaced any "@" in the input.
     */
    public void startSearchThread(String input){
        String encodeStr = null;
        try {
            encodeStr = URLEncoder.encode(input, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String Command="a1@"+encodeStr+"@"+currentuser.getPassStrings()+"@"+currentuser.getUserName();
        // Shown before the thread starts; the handler dismisses it whichever message arrives.
        showDialog();

        getInfoThread DataThread = new getInfoThread(Command);
        DataThread.start();
    }

    /**
     * One-shot request: it builds the URL in the constructor, reads only the first reply line, and
     * posts the result to the handler.
     */
    public class getInfoThread extends Thread {
        String URLSTR;
        String Command;
        String line;
        String str;

        public getInfoThread(String Message) {
            Command = Message;
            URLSTR = urlstr + "command=" + Command;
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
            BufferedReader reader = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(10000);
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                line = reader.readLine();
                Message m = Message.obtain();
                // The first two characters are a status: "a1" means matches follow, and a reply of
                // exactly "a0" means no match.
                String answerFlag = line.substring(0, 2);

                if (answerFlag.equals("a1")) {
                    m.what = FIND_FINISH;
                } else if (line.equals("a0")) {
                    m.what = FIND_ERROR;
                }
                // The payload after the two-character status is what DataDeal parses.
                m.obj = line.substring(2);
                Log.d("company", line);
                handler.sendMessage(m);
            } catch (Exception e) {
                Message m = Message.obtain();
                m.what = CONN_ERROR;
                handler.sendMessage(m);
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

    /**
     * Splits the payload into records with stringSeparation and then into fields with
     * minorstringSeparation, and builds one Company per record. It clears both lists first so rows
     * from an earlier search do not remain.
     */
    private void DataDeal(String line) {
        StringDeal stringDeal = new StringDeal();
        String[] company = stringDeal.stringSeparation(line);
        int companyLen = company.length;

        companyClassList.clear();

        for (int i = 0; i < companyLen; i++) {
            String[] tempStr = stringDeal.minorstringSeparation(company[i]);
            companyClassList.add(giveCompanyClass(tempStr));
        }

        companylist.clear();
        List_updata();

        // A new adapter is set on every result, replacing whatever adapter the list held before.
        adapter = new SimpleAdapter(this, companylist, R.layout.right_list, new String[]{"name", "type","indicator"}, new int[]{R.id.title_right_list,R.id.subtitle_right_list,R.id.indicator_right_list});
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The next tap on a row now starts the compressor lookup for that company.
        listFlag=false;
    }

    private Company giveCompanyClass(String[] string) {
        Company tempCompany = new Company();
        tempCompany.initCompany(string);
        return tempCompany;
    }

    /**
     * Company rows get an empty subtitle.
     */
    private void List_updata() {
        if (companyClassList != null) {
            for (int i = 0; i < companyClassList.size(); i++) {
                Map<String, Object> listitem = new HashMap<String, Object>();
                listitem.put("name", companyClassList.get(i).name);
                listitem.put("type", "");
                listitem.put("indicator", R.drawable.indicator);
                companylist.add(listitem);
            }
        }
    }

    /**
     * The command is "5" followed by the phone number, with no separators and no encoding; for
     * example, phone "123" sends "command=5123".
     */
    public void startCompressorThread(String contactPhone){
        String Command="5"+contactPhone;
        showDialog();

        getCompressorThread DataThread = new getCompressorThread(Command);
        DataThread.start();
    }

    /**
     * Same request flow as getInfoThread, with "51" and "50" as the status codes.
     */
    public class getCompressorThread extends Thread{
        String URLSTR;
        String Command;
        String line;
        String str;

        public getCompressorThread(String Message) {
            Command = Message;
            URLSTR = urlstr + "command=" + Command;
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
            BufferedReader reader = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(10000);
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                line = reader.readLine();
                Message m = Message.obtain();
                String answerFlag = line.substring(0, 2);

                // "51" means the compressor records follow, and a reply of exactly "50" means the
                // company has none.
                if (answerFlag.equals("51")) {
                    m.what = COMPRESSOR_FINISH;
                } else if (line.equals("50")) {
                    m.what = COMPRESSOR_ERROR;
                }
                m.obj = line.substring(2);
                Log.d("company", line);
                handler.sendMessage(m);
            } catch (Exception e) {
                Message m = Message.obtain();
                m.what = CONN_ERROR;
                handler.sendMessage(m);
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

    /**
     * Mirrors DataDeal but fills compressorClassList, reuses companylist for the rows, and uses
     * the subtitle layout.
     */
    private void compressorDataDeal(String line) {
        StringDeal stringDeal = new StringDeal();
        String[] compressor = stringDeal.stringSeparation(line);
        int compressorLen = compressor.length;

        compressorClassList.clear();

        for (int i = 0; i < compressorLen; i++) {
            String[] tempStr = stringDeal.minorstringSeparation(compressor[i]);
            compressorClassList.add(giveCompressorClass(tempStr));
        }

        companylist.clear();
        List_updata2();

        adapter = new SimpleAdapter(this, companylist, R.layout.subtitle_list, new String[]{"name", "type","indicator"}, new int[]{R.id.title_subtitle_list,R.id.subtitle_subtitle_list,R.id.indicator_subtitle_list});
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // From here on, a tap returns a compressor instead of starting another lookup.
        listFlag=true;
    }

    private Compressor giveCompressorClass(String[] string) {
        Compressor tempCompressor = new Compressor();
        tempCompressor.initCompressor(string);
        return tempCompressor;
    }

    /**
     * Each row shows the compressor code as its title and its type as the subtitle.
     */
    private void List_updata2() {
        if (compressorClassList != null) {
            for (int i = 0; i < compressorClassList.size(); i++) {
                String info="";
                info=compressorClassList.get(i).type;
                Map<String, Object> listitem = new HashMap<String, Object>();
                listitem.put("name", compressorClassList.get(i).code);
                listitem.put("type", info);
                listitem.put("indicator", R.drawable.indicator);
                companylist.add(listitem);
            }
        }
    }

    /**
     * A new dialog is created on each call, and prodialog always points at the newest one, which
     * is the one the handler dismisses.
     */
    private void showDialog() {
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }

    // Replace characters that the request URL and command format use as separators
    private String charSwitch(String info) {
        // Example: "a&b,c@d" becomes "a/b.c;d"; none of the three characters has special meaning
        // in a regex, so replaceAll matches them literally.
        info = info.replaceAll("&", "/");
        info = info.replaceAll(",", ".");
        info = info.replaceAll("@", ";");
        Log.d("switch", info);
        return info;
    }

    /**
     * The settings item is consumed with no action, and the home arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setStatusBar() {
        StatusBarTint tint=new StatusBarTint();
        tint.setTransparent(MaintainSearchActivity.this);
    }
}
