/*
 * Runs a two-level search for compressors to maintain. Search text produces either a company list
 * or, for all-digit input, a compressor list, and tapping a company loads that company's
 * compressors. Both requests go through getInfoThread, which reads one reply line and posts a code
 * to the main-thread handler. The handler dismisses the spinner and rebuilds the list through
 * DataDeal or compressorDataDeal. listFlag records which list is showing, so a tap either fetches
 * compressors or opens MaintainListActivity; currentuser must be set before the view is created
 * and is kept across recreation in the saved state.
 */
package com.pelvolix.mobo.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
import com.pelvolix.mclass.Compressor;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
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

public class SearchMaintainFragment extends Fragment {
    private View view;
    /**
     * Public so the host can set it before onCreateView; initView reads its URL at once, so it
     * must not be null by then.
     */
    public CURRENTUSER currentuser;
    private EditText editText;
    private Button button;
    private ListView listView;
    private SimpleAdapter adapter;
    /**
     * Row maps for whichever list is showing; both the company and the compressor views reuse it.
     */
    private List<Map<String, Object>> companylist = new ArrayList<>();
    private List<Company> companyClassList = new ArrayList<>();
    private List<Compressor> compressorClassList = new ArrayList<>();
    /**
     * Base server address copied in initView; each getInfoThread appends its command to it.
     */
    private String urlstr;
    private Context context;
    /**
     * False while companies are shown and true while compressors are; it is set only after a list
     * has been rebuilt.
     */
    private boolean listFlag;
    /**
     * True when the last search text was all digits; the worker thread reads it to decide how a
     * "K1" reply is displayed.
     */
    private boolean isNember;
    private String selectedCompany;

    /**
     * Codes posted from getInfoThread to handler; they must match the cases in handleMessage.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    private final int COMPRESSOR_FINISH = 4;
    private final int COMPRESSOR_ERROR = 5;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // After recreation the host may not have set currentuser again, so it is restored from the
        // bundle written in onSaveInstanceState.
        if (currentuser == null && savedInstanceState != null) {
            currentuser = (CURRENTUSER) savedInstanceState.get("CURRENTUSER");
        }
        view = inflater.inflate(R.layout.fragment_search_maintain, container, false);
        context = view.getContext();
        initView(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Wraps the user in a throwaway Intent so it is stored under the same "CURRENTUSER" key
        // that onCreateView reads back.
        outState.putAll(new Intent().putExtra("CURRENTUSER", currentuser).getExtras());
    }

    private void initView(View view) {
        urlstr = currentuser.getUrlString();
        editText = view.findViewById(R.id.edit_searchmaintain);
        button = view.findViewById(R.id.button_searchmaintain);
        listView = view.findViewById(R.id.listview_searchmaintain);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!listFlag) {//当前显示公司列表
                    String comName = companyClassList.get(position).name;
                    selectedCompany = companyClassList.get(position).name;
                    // The list is replaced only when the reply arrives; until then the company
                    // list stays on screen.
                    startGetCompressorThread(comName);
                } else {        //当前显示空压机列表
                    Intent intent = new Intent(context, MaintainListActivity.class);
                    // The Serializable cast selects the putExtra overload that stores the
                    // Compressor object.
                    intent.putExtra("compressor", (Serializable) compressorClassList.get(position));
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                }
            }
        });
        //监听搜索内容
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length == 0) {
                    button.setText(R.string.cancel);
                } else {
                    button.setText(R.string.search);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editString = editText.getText().toString();
                // charSwitch keeps the length, so an empty field is still empty here.
                editString = charSwitch(editString);
                int strLength = editString.length();
                if (strLength == 0) {
                    return;
                }
                // "[0-9]*" with matches() requires the whole string to be digits: "1024" sets
                // isNember and "A102" clears it. The empty string would also match, but it has
                // already returned above.
                String rex = "[0-9]*";
                Pattern p = Pattern.compile(rex);
                Matcher m = p.matcher(editString);
                if (m.matches()) {
                    isNember = true;
                } else {
                    isNember = false;
                }
                startSearchThread(editString);
            }
        });
    }

    //开启查找线程
    public void startSearchThread(String compressorNumber) {
        String str = null;
        String COMMAND;
        try {
            str = URLEncoder.encode(compressorNumber, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The "K" command is the pass strings, "@" and the encoded search text; the "K1"/"K0"
        // branches in getInfoThread handle its reply.
        COMMAND = "K" + currentuser.getPassStrings() + "@" + str;
        // The spinner appears before the thread starts and is dismissed by each known reply code
        // in handler.
        showDialog();
        new getInfoThread(COMMAND).start();
    }

    //处理接受的数据
    private void DataDeal(String answerstring) {
        // Runs on the main thread from FIND_FINISH. It parses records into companyClassList,
        // rebuilds the row maps and swaps in a right_list adapter.
        StringDeal stringDeal = new StringDeal();
        String[] MajorLine = stringDeal.stringSeparation(answerstring);
        int MajorLineNumber = MajorLine.length;
        String[] MinorLineS;
        companyClassList.clear();
        for (int i = 0; i < MajorLineNumber; i++) {
            MinorLineS = stringDeal.minorstringSeparation(MajorLine[i]);
            companyClassList.add(giveCompanyClass(MinorLineS));
        }
        // Cleared before List_updata, which only appends.
        companylist.clear();
        List_updata();
        adapter = new SimpleAdapter(context, companylist, R.layout.right_list, new String[]{"name", "type", "indicator"}, new int[]{R.id.title_right_list, R.id.subtitle_right_list, R.id.indicator_right_list});
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Marks the list as companies so the next tap fetches compressors.
        listFlag = false;
    }

    private Company giveCompanyClass(String[] minorline) {
        Company company = new Company();
        company.initOnlyCompany(minorline);
        return company;
    }

    private void List_updata() {
        if (companyClassList != null) {
            for (int i = 0; i < companyClassList.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                String namestr = companyClassList.get(i).name;
                // Companies have no subtitle here, so the type column is bound to an empty string.
                String typestr = "";

                map.put("name", namestr);
                map.put("type", typestr);
                map.put("indicator", R.drawable.indicator);
                companylist.add(map);
            }
        }
    }

    /**
     * Same parse-and-rebuild steps as DataDeal, but into compressorClassList with the
     * subtitle_list layout, showing code as the title and type as the subtitle.
     */
    private void compressorDataDeal(String answerstring) {
        StringDeal stringDeal = new StringDeal();
        String[] MajorLine = stringDeal.stringSeparation(answerstring);
        int MajorLineNumber = MajorLine.length;
        String[] MinorLineS;
        compressorClassList.clear();
        for (int i = 0; i < MajorLineNumber; i++) {
            MinorLineS = stringDeal.minorstringSeparation(MajorLine[i]);
            compressorClassList.add(giveCompressorClass(MinorLineS));
        }
        companylist.clear();
        List_updata2();
        adapter = new SimpleAdapter(context, companylist, R.layout.subtitle_list, new String[]{"name", "type", "indicator"}, new int[]{R.id.title_subtitle_list, R.id.subtitle_subtitle_list, R.id.indicator_subtitle_list});
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Marks compressors as shown so the next tap opens MaintainListActivity.
        listFlag = true;
    }

    private Compressor giveCompressorClass(String[] strings) {
        Compressor compressor = new Compressor();
        // Field 0 is the code and field 1 the type; a record with fewer than two fields throws on
        // the main thread.
        compressor.code = strings[0];
        compressor.type = strings[1];
        return compressor;
    }

    private void List_updata2() {
        if (compressorClassList != null) {
            for (int i = 0; i < compressorClassList.size(); i++) {

                String typestr = compressorClassList.get(i).type;
                Map<String, Object> map = new HashMap<>();
                map.put("name", compressorClassList.get(i).code);
                map.put("type", typestr);
                map.put("indicator", R.drawable.indicator);
                companylist.add(map);
            }
        }
    }

    public void startGetCompressorThread(String companyName) {
        String str = null;
        String COMMAND;
        try {
            str = URLEncoder.encode(companyName, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The "L" command asks for a company's compressors by its encoded name, with the same
        // pass-strings prefix as the search.
        COMMAND = "L" + currentuser.getPassStrings() + "@" + str;
        showDialog();
        new getInfoThread(COMMAND).start();
    }

    public class getInfoThread extends Thread {
        String Command;
        String URLSTR;
        String line;
        String str;

        public getInfoThread(String command) {
            Command = command;
            // Reads urlstr at construction, so initView must have run first.
            URLSTR = urlstr + "command=" + command;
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
            BufferedReader in = null;
            try {
                conn = (HttpURLConnection) new URL(URLSTR).openConnection();

                conn.setConnectTimeout(10 * 1000);
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                line = in.readLine();
                Message message = Message.obtain();

                // "K1" is a search hit, shown as compressors when the search text was all digits
                // and as companies otherwise. "L1" is a compressor list. "K0" and "L0" must be the
                // whole line. Any other text leaves what at 0, which the handler's default case
                // ignores.
                if (line.substring(0, 2).equals("K1")) {
                    if (isNember) {
                        message.what = COMPRESSOR_FINISH;
                    } else {
                        message.what = FIND_FINISH;
                    }
                } else if (line.substring(0, 2).equals("L1")) {
                    message.what = COMPRESSOR_FINISH;
                } else if (line.equals("K0")) {
                    message.what = FIND_ERROR;
                } else if (line.equals("L0")) {
                    message.what = COMPRESSOR_ERROR;
                }
                // The two-character prefix is stripped in every case; a null line, or one shorter
                // than two characters, throws and becomes CONN_ERROR.
                message.obj = line.substring(2);
                Log.d("company", line);
                handler.sendMessage(message);
            } catch (Exception e) {
                Message message = Message.obtain();
                message.what = CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            } finally {
                // The reader and the connection are both released here, on both the success and
                // the failure path.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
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
     * Created on the main thread, so list and Toast updates run there; the success cases dismiss
     * the dialog before parsing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    // Dismisses the dialog created by the most recent showDialog call.
                    prodialog.dismiss();
                    String companyAnswer = (String) msg.obj;
                    DataDeal(companyAnswer);
                    break;
                case FIND_ERROR:
                    Toast.makeText(context, R.string.fail, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case COMPRESSOR_FINISH:
                    prodialog.dismiss();
                    String compressorAnswer = (String) msg.obj;
                    compressorDataDeal(compressorAnswer);
                    break;
                case COMPRESSOR_ERROR:
                    Toast.makeText(context, R.string.fail, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    //等待对话框
    private ProgressDialog prodialog;

    private void showDialog() {
        prodialog = new ProgressDialog(context);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }

    /**
     * Swaps characters one for one, so the length is kept: "A&B,C@D" becomes "A/B.C;D".
     */
    private String charSwitch(String str) {
        String result = str;
        result = result.replaceAll("&", "/");
        result = result.replaceAll(",", ".");
        result = result.replaceAll("@", ";");
        Log.d("switch", result);
        return result;
    }

}
