/*
 * Looks up service orders by an 11-digit number in two chained HTTP requests run on worker
 * threads. The button validates the input and sends a "j" command; a "j1" reply makes the
 * UI-thread handler parse the first record into a Company and send a "k" command with its ID. A
 * "k1" reply is parsed into the serverlistName rows, which are copied into the maps backing the
 * SimpleAdapter. Tapping a row opens ServerlistDisplayActivity with that row's code and rating
 * state. The public currentuser must be set before any search, because both threads build their
 * URL from it and listViewUpdate reads its pass string.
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PhoneServiceOrderFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhoneServiceOrderFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private Context context;
    private Button button;
    private EditText findEdit;
    private ListView listview;
    private ProgressBar progressBar;

    private SimpleAdapter simpleAdapter;
    /**
     * Backing list handed to the SimpleAdapter in initView; it is cleared and refilled in place,
     * because the adapter keeps this same list object.
     */
    private List<Map<String,String>> serviceOrderList = new ArrayList<>();
    /**
     * Rows from the last order search, where column 0 is the code, 1 the time, 2 the content, 3
     * the name and 4 the rating (empty when unrated). Row i matches list row i, which the item
     * click relies on.
     */
    private String[][] serverlistName;
    private Company company;
    public CURRENTUSER currentuser;

    /**
     * Values the worker threads put in Message.what; handleMessage switches on them.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    private final int FIND_FINISH2 = 4;

    public PhoneServiceOrderFragment() {
        // Required empty public constructor
    }
    /**
     * Built on the thread that creates the fragment, so handleMessage runs there; the worker
     * threads post results here instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    // The progress bar stays visible here because this step immediately starts the
                    // second search.
                    CompanyDataDeal((String)msg.obj);
                    break;
                case FIND_FINISH2:
                    progressBar.setVisibility(View.GONE);
                     companyNameDeal((String)msg.obj);
                     listViewUpdate();
                    break;
                // Reached for a "j0" reply and for a "k0" reply.
                case FIND_ERROR:
                    Toast.makeText(context, "检索失败,请确认输入是否正确！",Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case CONN_ERROR:
                    Toast.makeText(context, "网络连接错误",Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PhoneServiceOrderFragment.
     */
    public static PhoneServiceOrderFragment newInstance(String param1, String param2) {
        PhoneServiceOrderFragment fragment = new PhoneServiceOrderFragment();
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
        View mView = inflater.inflate(R.layout.fragment_phone_service_order, container, false);

        // Kept for toasts, the adapter, the keyboard service and the row-click intent.
        context = mView.getContext();
        initView(mView);
        Log.d("PhoneFragment","Create");
        return mView;
    }

    private void initView(View mView) {
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar_Phone_ServiceOrder);
        progressBar.setVisibility(View.GONE);
        findEdit = (EditText) mView.findViewById(R.id.edit_Phone_ServiceOrder);
        listview = (ListView) mView.findViewById(R.id.listview_Phone_ServiceOrder);
        simpleAdapter = new SimpleAdapter(context, serviceOrderList,
                R.layout.activity_sereverlist_map,new String[] { "name","time","content","evaluate"},
                new int[] { R.id.name_serverlistmap, R.id.time_serverlistmap,
                R.id.content_serverlistmap,R.id.evaluate_serverlistmap});
        listview.setAdapter(simpleAdapter);
        button = (Button) mView.findViewById(R.id.button_Phone_ServiceOrder);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = findEdit.getText().toString();
                // matches() needs the whole string to be digits, and an empty string also matches,
                // so emptiness is checked first; input with non-digits, such as "12345a", gets no
                // toast and nothing happens.
                Pattern p = Pattern.compile("[0-9]*");
                Matcher m = p.matcher(str);
                if(str.equals("")){
                    Toast.makeText(context, "未输入",Toast.LENGTH_LONG).show();
                }
                else {
                    if (m.matches()) {
                        // A digit string of any length other than 11, such as "12345", only gets
                        // the "incomplete" toast.
                        if (str.length() != 11) {
                            Toast.makeText(context, "请输入完整", Toast.LENGTH_LONG).show();
                        } else {
                            // The search starts first; the soft keyboard is hidden afterwards so
                            // the list is visible.
                            StartFindCompanyThread(str);
                            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(findEdit.getWindowToken(), 0);
                        }
                    }
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            //parent 参数：这个parent就是ListView
            //view 参数：这个参数是ListView的每一个Item的布局
            //position 参数：position代表的是你点击哪一个Item
            //id 参数：id代表的是你点击的Item的id
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击Item后的操作
                Intent intent = new Intent(context, ServerlistDisplayActivity.class);
                // position indexes serverlistName directly, so the list order must match the array
                // order.
                intent.putExtra("serverlistcode",serverlistName[position][0]);
                // An empty rating column makes the "evaluate" extra false.
                if(serverlistName[position][4].equals("")){
                    intent.putExtra("evaluate",false);
                }
                else{
                    intent.putExtra("evaluate",true);
                }
                intent.putExtra("position",position);
                intent.putExtra("CURRENTUSER",currentuser);
                startActivity(intent);
            }
        });
    }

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
    public void StartFindCompanyThread(String str) {
        String charset = "gb2312";
        String encodestr = null;
        try {
            encodestr = URLEncoder.encode(str,charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: "12345678901" is unchanged by URL encoding, so the command is "j12345678901@2".
        String command = "j" + encodestr + "@2";
        // Shown here and hidden by the handler on the final result or on any error.
        progressBar.setVisibility(View.VISIBLE);
        new findServerCompanyThread(command).start();
    }
    public void StartFindThread(String str) {
        String charset = "gb2312";
        String encodestr = null;
        try {
            encodestr = URLEncoder.encode(str,charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The company ID from the first reply becomes the "k" command, for example ID "77" gives
        // "k77".
        String command = "k" + encodestr;
        progressBar.setVisibility(View.VISIBLE);
        new findServerOrderThread(command).start();
    }
    /**
     * Uses only the first record of the reply: its field 0 becomes the name and field 1 the ID, so
     * that record needs at least two fields. The method then chains into the order search.
     */
    private void CompanyDataDeal(String content) {
        StringDeal stringDeal = new StringDeal();
        String[] s = stringDeal.stringSeparation(content);
        String[] m = stringDeal.minorstringSeparation(s[0]);
        company = new Company();
        company.name = m[0];
        company.companyID = m[1];
        StartFindThread(company.companyID);
    }
    private void companyNameDeal(String content) {
        StringDeal stringDeal = new StringDeal();
        String[] s = stringDeal.stringSeparation(content);
        int row = s.length;
        int col = 5;
        // The 5-column rows are only a default; each row is replaced by the split result, so its
        // length is whatever minorstringSeparation returns, and listViewUpdate reads indices 0 to
        // 4.
        serverlistName = new String[row][col];
        for(int i = 0; i < row; i++ ) {
            String[] m = stringDeal.minorstringSeparation(s[i]);
            serverlistName[i] = m;
        }
    }

    private void listViewUpdate() {
        // Cleared first so a new search replaces the old rows instead of adding to them.
        serviceOrderList.clear();
        for (int i = 0; i< serverlistName.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("name", serverlistName[i][3]);
            map.put("time",serverlistName[i][1]);
            map.put("content",serverlistName[i][2]);
            // Stored in the map but not shown, because the adapter's key array binds only name,
            // time, content and evaluate.
            map.put("code",serverlistName[i][0]);
            // The "no rating" text appears only when column 4 is empty and the user's pass string
            // is "0001"; in every other case the field is blank.
            if(serverlistName[i][4].isEmpty() && currentuser.getPassStrings().equals("0001")){
                map.put("evaluate", context.getString(R.string.no_rating));
            }
            else{
                map.put("evaluate","");
            }

            serviceOrderList.add(map);
        }
        simpleAdapter.notifyDataSetChanged();
    }
    /**
     * The URL is built when the thread is constructed, on the UI thread. run reads only the first
     * line of the reply and routes it by its two-character prefix.
     */
    public class findServerCompanyThread extends Thread {
        String line;
        String content;
        String url;
        String command;
        public findServerCompanyThread(String c) {
            command = c;
            url = currentuser.getUrlString() + "command="+ c;
        }
        @Override
        public void run() {
            super.run();

            try {
                URL urlObject = new URL(url);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }

            HttpURLConnection uRLConnection = null;
            try {
                URL urlObject = new URL(url);
                uRLConnection=(HttpURLConnection)urlObject.openConnection();
                // Connect timeout is 10 seconds; a timeout throws and is reported as CONN_ERROR.
                uRLConnection.setConnectTimeout(10000);
                InputStream in = uRLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                // An empty reply gives a null line, and a line shorter than two characters makes
                // substring throw; both land in the catch below and are reported as CONN_ERROR.
                line = reader.readLine(); // 服务器端返回的响应码
                reader.close();
                Message msg = Message.obtain(); // 从消息池中取一个消息对象

                // A prefix other than "j1" or "j0" leaves what at 0, which the handler has no case
                // for, so the progress bar stays shown.
                if(line.substring(0, 2).equals("j1")) {
                    msg.what = FIND_FINISH;
                }
                else if(line.substring(0, 2).equals("j0")) {
                    msg.what = FIND_ERROR; // 通知UI线程检索失败
                }
                // The two-character status prefix is removed and the rest goes to the handler as
                // msg.obj.
                msg.obj = line.substring(2);
                Log.d("findserverlist", line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                // 如果连接中有异常，则通知UI线程网络连接错误
                Message msg = Message.obtain(); // 从消息池中取一个消息对象
                msg.what = CONN_ERROR; // 通知UI线程失败
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the connection is always released.
                if (uRLConnection != null) {
                    uRLConnection.disconnect();
                }
            }
        }
    }
    /**
     * Same flow as findServerCompanyThread, but it expects "k1" (FIND_FINISH2) or "k0"
     * (FIND_ERROR) as the prefix.
     */
    public class findServerOrderThread extends Thread {
        String line;
        String content;
        String url;
        String command;
        public findServerOrderThread(String c) {
            command = c;
            url = currentuser.getUrlString() + "command="+ c;
        }
        @Override
        public void run() {
            super.run();

            try {
                URL urlObject = new URL(url);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }

            HttpURLConnection uRLConnection = null;
            try {
                URL urlObject = new URL(url);
                uRLConnection=(HttpURLConnection)urlObject.openConnection();
                uRLConnection.setConnectTimeout(10000);
                InputStream in = uRLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                line = reader.readLine(); // 服务器端返回的响应码
                reader.close();
                Message msg = Message.obtain(); // 从消息池中取一个消息对象

                if(line.substring(0, 2).equals("k1")) {
                    msg.what = FIND_FINISH2;
                }
                else if(line.substring(0, 2).equals("k0")) {
                    msg.what = FIND_ERROR; // 通知UI线程检索失败
                }
                msg.obj = line.substring(2);
                Log.d("findserverlist", line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                // 如果连接中有异常，则通知UI线程网络连接错误
                Message msg = Message.obtain(); // 从消息池中取一个消息对象
                msg.what = CONN_ERROR; // 通知UI线程失败
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                if (uRLConnection != null) {
                    uRLConnection.disconnect();
                }
            }
        }
    }

    /**
     * Callback for the host; onButtonPressed forwards to it only while mListener is non-null, and
     * onDetach clears it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
