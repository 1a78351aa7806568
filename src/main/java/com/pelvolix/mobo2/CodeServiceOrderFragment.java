/*
 * Lets the user look up service orders by a typed code and lists the matches. A button click
 * checks and normalizes the input, then a worker thread sends it to the server at currentuser's
 * URL and reads one reply line. The result reaches the UI thread through a Handler, where the
 * reply is split into rows kept in serverlistName and copied into serviceOrderList, the list the
 * SimpleAdapter shows. Tapping a row opens ServerlistDisplayActivity for that row's code. The
 * public currentuser field must be set before a search starts, because the request URL, the rating
 * column and the detail screen all read it.
 */
package com.pelvolix.mobo2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;

import java.io.BufferedReader;
import java.io.IOException;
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

public class CodeServiceOrderFragment extends Fragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Backing list handed to simpleAdapter; it is cleared and refilled in place so the adapter
     * keeps seeing the same object.
     */
    private List<Map<String, String>> serviceOrderList = new ArrayList<>();
    private SimpleAdapter simpleAdapter;
    private String mParam1;
    private String mParam2;
    /**
     * Parsed reply rows, one per list row and in the same order, so a list position indexes
     * straight into it; listViewUpdate reads column 0 as the code, 1 as time, 2 as content, 3 as
     * name and 4 as the rating text; it stays null until the first successful search.
     */
    private String[][] serverlistName;

    private Company company;
    private ListView listview;
    private EditText findEdit;
    private Button button;
    private ProgressBar progressBar;
    private Context context;
    public CURRENTUSER currentuser;
    /**
     * Message codes posted by the worker thread; a reply matching neither status prefix leaves
     * what at 0, which no case handles.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;

    private OnFragmentInteractionListener mListener;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment, normally the main thread; this is what lets results from the worker
     * thread touch views here, and each handled case hides the progress bar shown when the search
     * began.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case FIND_FINISH:
                    // Payload is the reply without its two-character status prefix; rows must be
                    // parsed before listViewUpdate reads serverlistName.
                    String serverlistNameString = (String) msg.obj;
                    companyNameDeal(serverlistNameString);
                    listViewUpdate();
                    progressBar.setVisibility(View.GONE);
                    break;
                case FIND_ERROR:
                    Toast.makeText(context, "检索失败,请确认输入是否正确！", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case CONN_ERROR:
                    Toast.makeText(context, "网络连接错误", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public CodeServiceOrderFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CodeServiceOrderFragment.
     */
    public static CodeServiceOrderFragment newInstance(String param1, String param2) {
        CodeServiceOrderFragment fragment = new CodeServiceOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_code_service_order, container, false);
        context = view.getContext();
        initView(view);
        Log.d("CodeFragment", "Create");

        return view;
    }

    private void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_Code_ServiceOrder);
        progressBar.setVisibility(View.GONE);

        listview = (ListView) view.findViewById(R.id.listview_Code_ServiceOrder);
        // Maps the keys name, time, content and evaluate to the four text views of each row; the
        // code key also put in each map has no view and is not shown.
        simpleAdapter = new SimpleAdapter(context, serviceOrderList,
                R.layout.activity_sereverlist_map, new String[]{"name", "time", "content", "evaluate"},
                new int[]{R.id.name_serverlistmap, R.id.time_serverlistmap, R.id.content_serverlistmap,
                        R.id.evaluate_serverlistmap});
        listview.setAdapter(simpleAdapter);
        findEdit = (EditText) view.findViewById(R.id.edit_Code_ServiceOrder);
        button = (Button) view.findViewById(R.id.button_Code_ServiceOrder);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String findString = findEdit.getText().toString();
                // Empty input and input shorter than seven characters are rejected with a toast
                // before any request is made.
                if (findString.equals("")) {
                    Toast.makeText(context, "未输入", Toast.LENGTH_LONG).show();
                } else if (findString.length() < 7) {
                    Toast.makeText(context, "请输入完整", Toast.LENGTH_LONG).show();
                } else {
                    // Drops dashes and upper-cases the code, e.g. "ab-12-345" (9 characters, so it
                    // passes the length check) becomes "AB12345"; the length check runs before the
                    // dashes are removed.
                    findString = findString.replace("-", "");
                    findString = findString.toUpperCase();
                    StartFindCompanyThread(findString);
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findEdit.getWindowToken(), 0);
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ServerlistDisplayActivity.class);
                // position indexes serverlistName directly because listViewUpdate builds the rows
                // in the same order.
                intent.putExtra("serverlistcode", serverlistName[position][0]);
                //判断是否有评价，并发送
                if (serverlistName[position][4].equals("")) {
                    intent.putExtra("evaluate", false);
                } else {
                    intent.putExtra("evaluate", true);
                }
                intent.putExtra("position", position);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
            }
        });
    }

    /**
     * Encodes the code as GB2312 for the query string, prefixes the command letter m, shows the
     * progress bar and starts the request thread; if the encoding were unsupported, encodeString
     * would stay null and string concatenation would yield the command "mnull".
     */
    public void StartFindCompanyThread(String findString) {
        String encodeString = null;
        try {
            encodeString = URLEncoder.encode(findString, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String Command = "m" + encodeString;
        progressBar.setVisibility(View.VISIBLE);
        new findServerCompanyThread(Command).start();
    }

    /**
     * Runs one blocking HTTP GET off the UI thread and never touches views itself; every outcome
     * is posted to handler.
     */
    public class findServerCompanyThread extends Thread {
        String Command, URLSTR, line, str;

        public findServerCompanyThread(String Command) {
            this.Command = Command;
            // The URL is built in the constructor, on the calling thread, as currentuser's base
            // URL followed by command= and the command.
            this.URLSTR = currentuser.getUrlString() + "command=" + Command;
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

            HttpURLConnection httpURLConnection = null;
            BufferedReader reader = null;
            try {
                url = new URL(URLSTR);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // Only the connect phase is limited, to 10 seconds; no read timeout is set here.
                httpURLConnection.setConnectTimeout(10000);
                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                // Only the first reply line is read; a null or one-character line throws, and the
                // catch below reports that as CONN_ERROR.
                line = reader.readLine();
                Message msg = Message.obtain();
                // The first two characters carry the status: m1 means results follow, m0 means
                // nothing found; e.g. "m1abc" posts FIND_FINISH with payload "abc".
                if (line.substring(0, 2).equals("m" + 1)) {
                    msg.what = FIND_FINISH;
                } else if (line.substring(0, 2).equals("m" + 0)) {
                    msg.what = FIND_ERROR;
                }
                msg.obj = line.substring(2);
                Log.d("findserverlist", line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

        }
    }

    /**
     * Splits the payload into records with StringDeal, then each record into fields; every row is
     * replaced by the array minorstringSeparation returns, so its length comes from that method,
     * not from the 5 allocated here.
     */
    private void companyNameDeal(String serverlistNameString) {
        StringDeal stringDeal = new StringDeal();
        String[] serverlistNameStrings = stringDeal.stringSeparation(serverlistNameString);
        int length = serverlistNameStrings.length;
        serverlistName = new String[length][5]; //编号，时间，内容，名字，评价
        for (int i = 0; i < length; i++) {
            String[] serverString = stringDeal.minorstringSeparation(serverlistNameStrings[i]);
            serverlistName[i] = serverString;
        }
    }

    private void listViewUpdate() {
        // Clearing first drops rows from an earlier search before every row is rebuilt from
        // serverlistName.
        serviceOrderList.clear();
        for (int i = 0; i < serverlistName.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("name", serverlistName[i][3]);
            map.put("time", serverlistName[i][1]);
            map.put("content", serverlistName[i][2]);
            map.put("code", serverlistName[i][0]);
            // The no-rating label shows only when the rating field is empty and
            // currentuser.getPassStrings() equals "0001"; every other case gets a blank rating.
            if (serverlistName[i][4].isEmpty() && currentuser.getPassStrings().equals("0001")) {
                map.put("evaluate", context.getString(R.string.no_rating));
            } else{
                map.put("evaluate", "");
            }
            serviceOrderList.add(map);
        }
        // Needed so the adapter redraws from the refilled list.
        simpleAdapter.notifyDataSetChanged();
    }


    /**
     * Forwards to the host listener only while one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
