/*
 * Searches customer companies by name and shows the matches in a list. Tapping a match opens a
 * details dialog, from which the contact phone can be dialed. The search button sends the escaped
 * text, with the user's pass string and user name, to a fixed server address on a getInfoThread,
 * which posts the reply to handler. handler parses the reply into Company objects and rebuilds the
 * list. With an empty field the same button closes the screen, and the CURRENTUSER extra must be
 * in the starting intent because the search reads it.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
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

public class ComstomerInfoActivity extends AppCompatActivity {
    private CURRENTUSER currentuser;
    private Button button;
    private EditText editText;
    private ListView listView;
    private ProgressBar progressBar;
    private SimpleAdapter adapter;
    /**
     * Company objects in list order; their indices match list rows, which the click handler relies
     * on.
     */
    private List<Company> companyList = new ArrayList<>();
    /**
     * Display rows built from companyList, each holding the name plus the indicator drawable id.
     */
    private List<Map<String, Object>> companyListMap = new ArrayList<>();
    /**
     * Base address: the host comes from the mobo.host system property when it is set, otherwise
     * from the built-in default, with port 9001; each request appends command= to it.
     */
    private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    /**
     * Bound to the looper of the thread that creates the activity, so the view work in each case
     * runs there and not on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    progressBar.setVisibility(View.GONE);
                    DataDeal_a((String) msg.obj);
                    break;
                case FIND_ERROR:
                    Toast.makeText(ComstomerInfoActivity.this, R.string.no_matching_equipment, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case CONN_ERROR:
                    Toast.makeText(ComstomerInfoActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comstomer_info);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.customer_information));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Read before initView so that searches can use it.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        initView();
    }

    private void initView() {
        button = (Button) findViewById(R.id.button_CustomerInfo);
        editText = (EditText) findViewById(R.id.edit_CustomerInfo);
        listView = (ListView) findViewById(R.id.list_CustomerInfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_CustomerInfo);
        progressBar.setVisibility(View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label tracks what onClick will do: cancel when the field is empty, search
                // otherwise.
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
                // The text is escaped before the emptiness check; a field of only spaces still
                // counts as non-empty and is searched.
                String text = charSwitch(editText.getText().toString());
                if (text.length() == 0) {
                    finish();
                } else {
                    startSearchThread(text);
                }
                // The keyboard is hidden after both branches.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDialog(companyList.get(position));
            }
        });
    }

    public void startSearchThread(String companyName) {
        String companyNamestr = null;
        try {
            // GB2312 percent-encoding keeps non-ASCII characters intact in the query.
            companyNamestr = URLEncoder.encode(companyName, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Fields are joined with @, which is why charSwitch swaps any @ in the name beforehand;
        // e.g. the input A@B becomes A;B and gives a1@A%3BB@pass@user.
        String command = "a1@" + companyNamestr + "@" + currentuser.getPassStrings() + "@" + currentuser.getUserName();
        progressBar.setVisibility(View.VISIBLE);
        getInfoThread getInfoThread = new getInfoThread(command);
        getInfoThread.start();
    }

    private void DataDeal_a(String string) {
        StringDeal stringDeal = new StringDeal();
        // Each record from stringSeparation becomes one Company through minorstringSeparation and
        // Company.initCompany.
        String[] temporarys = stringDeal.stringSeparation(string);
        int count = temporarys.length;
        String[] minor;
        // Both lists are cleared first, so a new search replaces earlier results instead of adding
        // to them.
        companyList.clear();
        for (int i = 0; i < count; i++) {
            minor = stringDeal.minorstringSeparation(temporarys[i]);
            companyList.add(giveCompany(minor));
        }
        companyListMap.clear();
        List_updata();
        // A new adapter is made for each result set, bound to the refilled companyListMap.
        adapter = new SimpleAdapter(
                this, companyListMap,
                R.layout.base_list,
                new String[]{"name", "indicator"},
                new int[]{R.id.title_base_list, R.id.indicator_base_list});
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void List_updata() {
        if (companyList != null) {
            for (int i = 0; i < companyList.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", companyList.get(i).name);
                map.put("indicator", R.drawable.indicator);
                companyListMap.add(map);
            }
        }
    }

    private Company giveCompany(String[] minor) {
        Company company = new Company();
        company.initCompany(minor);
        return company;
    }

    private void selectDialog(Company company) {
        // The contact phone is masked when it has at least 7 characters: the first 3 are kept,
        // then four stars, then everything from index 7 on; e.g. 12345678901 shows as 123****8901.
        // The fifth entry is filled below.
        final String[] data = new String[]{company.name, company.address, company.contactName, company.contactPhone.length() >= 7 ? company.contactPhone.substring(0, 3) + "****" + company.contactPhone.substring(7) : company.contactPhone, null};
        // An empty secret is shown as four stars, otherwise the secret itself is shown.
        if (company.secret.length() == 0) {
            data[4] = "****";
        } else {
            data[4] = company.secret;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.details))
                .setItems(data, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the phone item, index 3 in data, reacts; it opens the dial prompt
                        // with the unmasked number.
                        if (which == 3) {
                            showPhoneDialog(company.contactPhone);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // The dialog is not cancelable, so it closes only through OK or an item tap.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Replaces every &, comma and @ with /, . and ; in turn. None of the three is a regex
     * metacharacter, so replaceAll matches them literally. The @ swap keeps the name from adding
     * fields to the @-joined command.
     */
    private String charSwitch(String string) {
        string = string
                .replaceAll("&", "/")
                .replaceAll(",", ".")
                .replaceAll("@", ";");
        Log.d("switch", string);
        return string;
    }

    private void callPhone(String phoneNum) {
        Intent intent = new Intent();
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself, so no call permission is needed.
        intent.setAction(Intent.ACTION_DIAL); //android.intent.action.DIAL
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    private void showPhoneDialog(final String phoneNum) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.mytextview, (ViewGroup) findViewById(R.id.layout_mytextview));

        TextView textView = (TextView) layout.findViewById(R.id.textview_mytextview);
        textView.setText(phoneNum);
        AlertDialog.Builder builder = new AlertDialog.Builder(ComstomerInfoActivity.this);
        builder.setView(layout);
        // Call dials the unmasked number passed in.
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callPhone(phoneNum);
            }
        });
        // A null listener just closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dg = builder.create();
        dg.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setStatusBar() {
        new StatusBarTint().setTransparent(this);
    }

    /**
     * Sends one GET request off the main thread and posts the outcome to handler.
     */
    public class getInfoThread extends Thread {
        String str, line;
        String Command, URLSTR;

        public getInfoThread(String command) {
            Command = command;
            URLSTR = urlstr + "command=" + command;
        }

        @Override
        public void run() {
            super.run();
            try {
                URL url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(URLSTR);
                conn = (HttpURLConnection) url.openConnection();
                // Only the connect phase is limited to 10 seconds.
                conn.setConnectTimeout(10 * 1000);
                InputStream input = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(input));
                // Only the first reply line is read.
                line = reader.readLine();
                Message msg = Message.obtain();
                // Any first line that does not start with a1 counts as no match. The two status
                // characters are dropped and the rest is the payload; e.g. a1xyz gives xyz.
                if (line.substring(0, 2).equals("a1")) {
                    msg.what = FIND_FINISH;
                } else {
                    msg.what = FIND_ERROR;
                }
                msg.obj = line.substring(2);
                Log.d("company", line);
                handler.sendMessage(msg);

            } catch (Exception e) {
                //准备错误消息给handler
                Message msg = Message.obtain();
                // This path also covers a null first line or one shorter than two characters,
                // since readLine's result and substring then throw.
                msg.what = CONN_ERROR;
                //借助handler向handler发送消息
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // The reader and connection are closed whether or not the request succeeded.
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
}
