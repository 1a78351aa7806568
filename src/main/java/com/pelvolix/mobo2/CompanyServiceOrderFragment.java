/*
 * Lets the user pick a company through SearchCompanyActivity, then fetches that company's service
 * orders from the server on a background thread and lists them. The thread reads one reply line
 * and posts a message to handler. handler hides the progress bar and, on success, splits the reply
 * into serverlistName rows and rebuilds serviceOrderList, which the adapter shows. Tapping a row
 * opens ServerlistDisplayActivity with that row's code and whether it has an evaluation.
 * currentuser must be set before a search, because the request URL is built from it.
 */
package com.pelvolix.mobo2;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
import com.pelvolix.mobo.service.SearchCompanyActivity;

import java.io.BufferedReader;
import java.io.IOException;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CompanyServiceOrderFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CompanyServiceOrderFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Context context;
    /**
     * Backing list for simpleAdapter; it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the current rows.
     */
    private List<Map<String, String>> serviceOrderList = new ArrayList<>();
    /**
     * Parsed reply rows; as read below, index 0 is the code, 1 the time, 2 the content, 3 the name
     * and 4 the evaluation text, which is empty when there is none.
     */
    private String[][] serverlistName;
    public CURRENTUSER currentuser;
    private EditText findEdit;
    private ListView listview;
    private SimpleAdapter simpleAdapter;
    private ProgressBar progressBar;
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    /**
     * Bound to the looper of the thread that creates the fragment; the worker thread posts here so
     * that view updates happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:
                    progressBar.setVisibility(View.GONE);
                    // Parsing must come before listViewUpdate, which reads serverlistName.
                    companyNameDeal((String) msg.obj);
                    listViewUpdate();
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

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public CompanyServiceOrderFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CompanyServiceOrderFragment.
     */
    public static CompanyServiceOrderFragment newInstance(String param1, String param2) {
        CompanyServiceOrderFragment fragment = new CompanyServiceOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment was made through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_company_service_order, container, false);
        context = view.getContext();
        initView(view);
        return view;
    }

    private void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_company_ServiceOrder);
        progressBar.setVisibility(View.GONE);
        listview = (ListView) view.findViewById(R.id.listview_company_ServiceOrder);
        // Binds the keys name, time, content and evaluate to the four text views of each row; the
        // code key put by listViewUpdate stays in the map only.
        simpleAdapter = new SimpleAdapter(context, serviceOrderList, R.layout.activity_sereverlist_map, new String[]{"name", "time", "content", "evaluate"}, new int[]{R.id.name_serverlistmap, R.id.time_serverlistmap, R.id.content_serverlistmap, R.id.evaluate_serverlistmap});
        listview.setAdapter(simpleAdapter);
        findEdit = (EditText) view.findViewById(R.id.edit_company_ServiceOrder);
        // Clicking the field opens the company search instead of editing; the pick comes back in
        // onActivityResult with request code 1.
        findEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchCompanyActivity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivityForResult(intent, 1);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ServerlistDisplayActivity.class);
                // Positions match serverlistName indices, because listViewUpdate adds one row per
                // entry in the same order.
                intent.putExtra("serverlistcode", serverlistName[position][0]);
                // evaluate is true only when the row has evaluation text at index 4.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is used, and its data must then carry a Company under the key company.
        if (resultCode == Activity.RESULT_OK) {
            Company company = (Company) data.getSerializableExtra("company");
            findEdit.setText(company.name);
            // The field shows the company name, while the search uses the company ID.
            StartFindThread(company.companyID);
        }
    }

    public void StartFindThread(String company) {
        String companyCommand = null;
        try {
            // Percent-encodes the ID in the GB2312 charset so that non-ASCII characters survive in
            // the query.
            companyCommand = URLEncoder.encode(company, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Requests start with k; the thread expects replies that begin with k1 for success or k0
        // for failure.
        String command = "k" + companyCommand;
        // Shown here on the calling thread and hidden again by each handler case.
        progressBar.setVisibility(View.VISIBLE);
        findServerlistThread findServerlistThread = new findServerlistThread(command);
        findServerlistThread.start();
    }

    /**
     * Serverlist更新
     */
    private void listViewUpdate() {
        // Rebuilds all rows from scratch each time, one map per parsed entry.
        serviceOrderList.clear();
        for (int i = 0; i < serverlistName.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("name", serverlistName[i][3]);
            map.put("time", serverlistName[i][1]);
            map.put("content", serverlistName[i][2]);
            map.put("code", serverlistName[i][0]);
            // The no-rating label appears only when the row has no evaluation and the user's pass
            // string equals 0001; otherwise the column stays blank.
            if (serverlistName[i][4].isEmpty() && currentuser.getPassStrings().equals("0001")) {
                map.put("evaluate", context.getString(R.string.no_rating));
            } else {
                map.put("evaluate", "");
            }
            serviceOrderList.add(map);
        }
        simpleAdapter.notifyDataSetChanged();
    }

    private void companyNameDeal(String server) {
        StringDeal stringDeal = new StringDeal();
        String[] list = stringDeal.stringSeparation(server);
        // Splits the reply into records with stringSeparation, then each record into fields with
        // minorstringSeparation. Each row is replaced by the returned array, so its length is
        // whatever that split gives, not the 5 allocated here.
        serverlistName = new String[list.length][5];
        for (int i = 0; i < list.length; i++) {
            String[] minorlist = stringDeal.minorstringSeparation(list[i]);
            serverlistName[i] = minorlist;
        }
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

    /**
     * Allows an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs one GET request off the main thread and reports the outcome to handler as FIND_FINISH,
     * FIND_ERROR or CONN_ERROR.
     */
    public class findServerlistThread extends Thread {
        String str, line;
        String Command, URLSTR;

        public findServerlistThread(String command) {
            Command = command;
            // The command is already percent-encoded by StartFindThread, so it goes into the query
            // as is.
            URLSTR = currentuser.getUrlString() + "command=" + command;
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
                // Only the connect step has a 10 second limit; no read timeout is set here.
                conn.setConnectTimeout(10 * 1000);
                InputStream input = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(input));

                // Only the first reply line is read. Its first two characters hold the status and
                // the rest is the payload; e.g. the line k1abc gives FIND_FINISH with obj abc.
                line = reader.readLine();
                Message msg = Message.obtain();
                // A line that starts with neither k1 nor k0 leaves what at 0, which no handler
                // case matches.
                if (line.substring(0, 2).equals("k1")) {
                    msg.what = FIND_FINISH;
                } else if (line.substring(0, 2).equals("k0")) {
                    msg.what = FIND_ERROR;
                }
                msg.obj = line.substring(2);
                Log.d("findserverlist", line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                // This path also covers a null first line or one shorter than two characters,
                // since substring then throws.
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // The reader and connection are closed whether or not the request worked.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
