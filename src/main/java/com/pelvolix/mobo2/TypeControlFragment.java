/*
 * Lets the user search compressor models by typed text, lists the matches and opens a detail
 * screen for the one tapped. A button click builds a command string and starts a findThread, which
 * sends it as one HTTP GET and reads a single reply line. The result comes back through handler,
 * and DecodeUpdata then rebuilds compressorList and the parallel compressprMapList shown by the
 * adapter. The two lists must stay in the same order, because a tap's list position indexes
 * compressorList. currentuser must be set from outside before searching or tapping, since both
 * read it.
 */
package com.pelvolix.mobo2;

import android.content.Context;
import android.content.Intent;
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
import com.pelvolix.mclass.Compressor;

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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TypeControlFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TypeControlFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Parsed results in display order; the click listener looks up the tapped row here by
     * position.
     */
    private List<Compressor> compressorList = new ArrayList<>();   //简单压缩机列表
    /**
     * Backing list of the SimpleAdapter, one map per compressor, rebuilt in step with
     * compressorList.
     */
    private List<Map<String ,Object>> compressprMapList = new ArrayList<>();
    private Context context;

    /**
     * Base query address. The host comes from the mobo.host system property or its default, and
     * findThread appends "command=" followed by the command text.
     */
    private String urlstr="http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";              //压缩机型号查询
    /**
     * Message codes that findThread posts to handler.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    private ProgressBar progressBar;
    private Button button;
    private EditText editText;
    private ListView listView;
    private SimpleAdapter adapter;
    public CURRENTUSER currentuser;

    public TypeControlFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TypeControlFragment.
     */
    public static TypeControlFragment newInstance(String param1, String param2) {
        TypeControlFragment fragment = new TypeControlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set here survive fragment re-creation and are read back in onCreate.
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
        View view = inflater.inflate(R.layout.fragment_type_control, container, false);
        // Kept as the Context for the adapter, the toasts and the intents created later.
        context = view.getContext();
        initView(view);
        return view;
    }

    private void initView(View view) {
        progressBar = view.findViewById(R.id.progressBar_typeCFragment);
        progressBar.setVisibility(View.GONE);
        editText = view.findViewById(R.id.edit_typeCFragmet);
        listView = view.findViewById(R.id.list_typeCFragment);
        adapter = new SimpleAdapter(context, compressprMapList, R.layout.subtitle_list,
                new String[] {"name","type","indicator"},
                new int []{R.id.title_subtitle_list,R.id.subtitle_subtitle_list,R.id.indicator_subtitle_list});

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // a power-frequency unit opens its own screen, as in UserActivity
                Intent intent = new Intent(context, JK_PowerFActivity.isPowerFrequency(compressorList.get(position).type)
                        ? JK_PowerFActivity.class : JKServersActivity.class);
                // The target screen depends on JK_PowerFActivity.isPowerFrequency for the tapped
                // item's type. The Compressor sent holds the item's comID and code, with its type
                // copied into both name and type.
                Compressor compressor = new Compressor();
                compressor.comID = compressorList.get(position).comID;
                compressor.name = compressorList.get(position).type;
                compressor.type = compressorList.get(position).type;
                compressor.code = compressorList.get(position).code;
                intent.putExtra("COMPRESSOR", compressor);
                intent.putExtra("CURRENTUSER", currentuser);
                startActivity(intent);
            }
        });

        button = view.findViewById(R.id.button_typeCFragment);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is upper-cased before encoding. For example, "abc 1" becomes "ABC 1" and
                // then "ABC+1", since URLEncoder turns spaces into plus signs.
                String str = editText.getText().toString().toUpperCase();

                if (str.length() > 0) {
                    String type = "";
                    try {
                        // If gb2312 is unsupported, type stays empty and the command is sent as
                        // "N@" followed by the user name.
                        type = URLEncoder.encode(str, "gb2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Command format is "N", the encoded query, "@" and the user name, e.g.
                    // "NABC+1@" followed by the name.
                    String s="N"+type+"@"+currentuser.getUserName();
                    Log.d("LOGIN", s);

                    // Shown only when a request starts; every handler branch hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                    new findThread(s).start();
                }
                else{
                    Toast.makeText(context, R.string.please_enter_complete, Toast.LENGTH_LONG).show();
                }

                // The keyboard is hidden for both a started search and empty input.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs there, while findThread only posts messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:   //成功获得数据
                    Toast.makeText(context, R.string.success, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    DecodeUpdata((String) msg.obj);
                    break;
                case FIND_ERROR:   //获取失败
                    // An "N0" reply with nothing after it gives an empty string and the generic
                    // failure toast. Any text after "N0" is shown to the user as it stands.
                    if (msg.obj.equals("")) {
                        Toast.makeText(context, R.string.fail, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case CONN_ERROR:   //服务器连接失败
                    Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public class findThread extends Thread {
        String command;
        String urlString;
        String result;
        String line;
        public findThread(String s) {
            super();
            command = s;
            urlString = urlstr +"command="+ command;
        }

        @Override
        public void run() {
            super.run();

            try {
                URL url = new URL(urlString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlString);
                Log.d("urlstr", urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting gives up after 10000 ms; the resulting exception ends in CONN_ERROR.
                urlConnection.setConnectTimeout(10000);

                reader = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                // Only the first line of the response is read, so the whole result has to arrive
                // on it.
                line = reader.readLine();

                Message message = Message.obtain();

                // The first two characters are the status: "N1" means success and "N0" failure,
                // and the rest of the line is the payload or message. A reply starting with
                // anything else leaves what at 0, which no case in handler matches. A null or
                // one-character line throws here and is reported as CONN_ERROR.
                String cmd=line.substring(0,2);
                if(cmd.equals("N1")) {
                    message.what = FIND_FINISH;
                } else if(cmd.equals("N0")) {
                    message.what = FIND_ERROR;
                }

                message.obj=line.substring(2);

                Log.d("find", line);
                handler.sendMessage(message);
            } catch (Exception e) {
                // Any failure while connecting, reading or parsing the reply is reported as
                // CONN_ERROR.
                Message message = Message.obtain();
                message.what = CONN_ERROR;
                handler.sendMessage(message);
                e.printStackTrace();
            } finally {
                // Closes the reader and drops the connection whether the request succeeded or not.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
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
     * Splits the payload into records with stringSeparation and each record into fields with
     * minorstringSeparation, then turns each field array into a Compressor. Both lists are cleared
     * first, so a new search replaces the old results instead of appending to them.
     */
    private void DecodeUpdata(String find_datas) {
        String[] find_data;
        String[] Cdata;
        int number;
        StringDeal stringDeal = new StringDeal();
        find_data = stringDeal.stringSeparation(find_datas);

        number = find_data.length;
        compressorList.clear();
        for (int i = 0; i < number; i++) {
            Cdata = stringDeal.minorstringSeparation(find_data[i]);
            compressorList.add(giveCompressor(Cdata));
        }
        compressprMapList.clear();
        List_updata();
        // Without this call the ListView would keep showing the previous rows.
        adapter.notifyDataSetChanged();
    }

    private Compressor giveCompressor(String[] file){
        Compressor compressor=new Compressor();
        compressor.typeToInitCompressor(file);
        return compressor;
    }

    private void List_updata() {
        if (compressorList != null) {
            for (int i = 0; i < compressorList.size(); i++) {
                Map<String, Object> tmp_map = new HashMap<>();                 //列表属性映射
                // The title shows the type with the code in brackets: type "ABC" and code "12"
                // give "ABC(12)". The subtitle shows the company.
                tmp_map.put("name", compressorList.get(i).type + "(" + compressorList.get(i).code + ")");
                tmp_map.put("type", compressorList.get(i).company);
                tmp_map.put("indicator", R.drawable.indicator);
                compressprMapList.add(tmp_map);
            }
        }
    }
}
