/*
 * Keeps a per-user list of devices found by code. A typed code is sent by HTTP GET on a worker
 * thread. A successful reply of @-separated fields becomes the new first row of the shared static
 * table Data_Source.name_server, after which the list is rebuilt and the table saved to
 * SharedPreferences. A tap opens a detail screen for a row, and a confirmed long press deletes it.
 * The table, findCount and sp change together; currentuser must be set before onCreateView, since
 * loading reads its user name.
 */
package com.pelvolix.mobo2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CodeControlFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText editText;
    private ListView listview;
    private List<Map<String,Object>> device = null;
    private SimpleAdapter useradapter;
    private int findCount;
    private SharedPreferences sp;
    private Button button;
    private ProgressBar progressBar;
    /**
     * Holds up to six fields parsed from the latest reply. It is static and cleared to empty
     * strings before each parse.
     */
    static String[] tempData = new String[6];
    private Context context;
    private String mParam1;
    private String mParam2;

    private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
    /**
     * Message codes from findThread to handler. A reply starting with neither known prefix leaves
     * msg.what at 0, which handler ignores.
     */
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    public CURRENTUSER currentuser;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CodeControlFragment.
     */
    public static CodeControlFragment newInstance(String param1, String param2) {
        CodeControlFragment fragment = new CodeControlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public CodeControlFragment() {
        // Required empty public constructor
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
        View view = inflater.inflate(R.layout.fragment_code_control, container, false);
        context = view.getContext();
        // Data_Init must run before initView, because initView builds the list from the rows
        // Data_Init loads.
        Data_Init();
        initView(view);
        return view;
    }

    private void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_codeCFragment);
        progressBar.setVisibility(View.GONE);

        editText = (EditText)view.findViewById(R.id.edit_codeCFragmet);
        listview = (ListView)view.findViewById(R.id.list_codeCFragment);
        List_updata();
        listview.setOnItemClickListener(new setonitemclicklistener());
        listview.setOnItemLongClickListener(new SZ_OnLongClickListener());

        button =(Button)view.findViewById(R.id.button_codeCFragment);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                // Example: "ab-12 34&5" becomes "ab1234/5" after charSwitch and "AB1234/5" after
                // upper-casing, which is 8 characters, inside the accepted 7 to 14.
                text = charSwitch(text).toUpperCase();
                if (text.length()>6&&text.length()<15) {
                    // The command is the prefix 8 and the code, then the pass string and user
                    // name, joined by @. The result arrives later through handler.
                    String Command = "8" + text + "@" + currentuser.getPassStrings() + "@" + currentuser.getUserName();
                    Log.d("LOGIN", "8" + text);
                    progressBar.setVisibility(View.VISIBLE);
                    new findThread(Command).start();
                }
                else Toast.makeText(context,R.string.please_enter_complete,Toast.LENGTH_LONG).show();

                // The keyboard is hidden whether or not a request was sent.
                InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService
                        (Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
    }
    /**
     * Builds a fresh adapter over the list that Data_Source.List_searchDevice returns for the
     * current findCount. Its indicator, name and type keys are bound to the three text views of
     * each row.
     */
    private void List_updata(){
        device = Data_Source.List_searchDevice(findCount);

        useradapter = new SimpleAdapter(context, device,R.layout.subtitle_list,
                new String[] {"indicator","name","type"},
                new int[] {R.id.indicator_subtitle_list,R.id.title_subtitle_list,R.id.subtitle_subtitle_list});
        listview.setAdapter(useradapter);

    }

    class setonitemclicklistener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // a power-frequency unit opens its own screen, as in UserActivity
            Intent intent=new Intent(context, JK_PowerFActivity.isPowerFrequency(Data_Source.name_server[position][2])
                    ? JK_PowerFActivity.class : JKServersActivity.class);
            // The list position is used directly as a row of Data_Source.name_server, so list rows
            // must keep the table's order. Column 0 goes to code, column 1 to comID, and column 2
            // to both name and type.
            Compressor compressor = new Compressor();
            compressor.comID =Data_Source.name_server[position][1];
            compressor.name = Data_Source.name_server[position][2];
            compressor.type = Data_Source.name_server[position][2];
            compressor.code = Data_Source.name_server[position][0];
            intent.putExtra("COMPRESSOR",compressor);
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
        }

    }

    /**
     * Reads the SharedPreferences file named after the user plus FindCompressors and copies each
     * saved device into name_server. Keys end in the row index, one key per column 0 to 5, with
     * empty strings for missing keys. The saved count must not exceed the table's row count.
     */
    private void Data_Init() {
        sp=getActivity().getSharedPreferences(currentuser.getUserName()+"FindCompressors",0);
        findCount= sp.getInt("Compressors_COUNT",0);
        for (int i = 0; i<findCount;i++){
            Data_Source.name_server[i][0]=sp.getString("Compressors_NAME"+i,"");
            Data_Source.name_server[i][1]=sp.getString("Compressors_CODE"+i,"");
            Data_Source.name_server[i][2]=sp.getString("Compressors_MODE"+i,"");
            Data_Source.name_server[i][3]=sp.getString("Compressors_CONTACT"+i,"");
            Data_Source.name_server[i][4]=sp.getString("Compressors_COMPANY"+i,"");
            Data_Source.name_server[i][5]=sp.getString("Compressors_ADDRESS"+i,"");

        }
    }


    public class findThread extends Thread{
        String line;
        String text;
        String Command;
        String URLSTR;
        public findThread(String command){
            Command = command;
            URLSTR = urlstr+"command="+command;
        }

        @Override
        public void run() {
            super.run();
            try {
                new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            BufferedReader br = null;
            try {
                URL url = new URL(URLSTR);
                Log.d("urlstr",urlstr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                line =br.readLine();
                Message msg = Message.obtain();
                // Example: reply "81A@B@C" gives FIND_FINISH with obj "A@B@C". A null or
                // one-character line throws here and, like any failure in this block, is reported
                // as CONN_ERROR.
                if (line.substring(0,2).equals("81")) msg.what = FIND_FINISH;
                else if (line.substring(0,2).equals("80")) msg.what = FIND_ERROR;

                // The text after the two-character prefix is passed on; for an error reply it is
                // the message handler shows.
                msg.obj = line.substring(2);
                Log.d("find",line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                if (br != null) try { br.close(); } catch (Exception ignored) { }
                if (conn != null) conn.disconnect();
            }
        }
    }
    /**
     * Built while the fragment is created on the main thread, so its cases run there and may touch
     * the toast, progress bar and list.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_FINISH:{
                    Toast.makeText(context,R.string.success,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    DecodeUpdata((String)msg.obj);
                    break;
                }
                case FIND_ERROR:{
                    // An empty error text falls back to the generic fail string; otherwise the
                    // server's text is shown.
                    if (msg.obj.equals(""))
                        Toast.makeText(context,R.string.fail,Toast.LENGTH_LONG).show();
                    else
                    Toast.makeText(context,(String)msg.obj,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                }
                case CONN_ERROR:{
                    Toast.makeText(context,R.string.network_connection_error,Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;

            }

        }
    };
    /**
     * Splits str at each @ into tempData, then updates the table, rebuilds the list and saves, so
     * both the list and the file see the new row. Example: "A@B@C" fills slots 0 to 2 with A, B
     * and C and leaves 3 to 5 empty. A trailing @ adds no empty field, and an empty str still adds
     * an all-empty row. The reply must hold at most six fields.
     */
    private void DecodeUpdata(String str){
        int m = 0,n = 0;
        Arrays.fill(tempData, "");
        for (int i = 0;i<str.length();i++){
            if (str.substring(i,i+1).equals("@")){
                tempData[n]=str.substring(m,i);
                Log.d("find",tempData[n++]);
                m = i+1;
            }
            else if(i==str.length()-1){
                // The last character closes the final field, which has no @ after it.
                tempData[n]=str.substring(m,i+1);
                Log.d("find",tempData[n++]);
            }
        }
        changeData();
        List_updata();
        DeviceSave();
    }
    /**
     * Adds tempData as row 0. The count grows by one, capped at the table length, and rows shift
     * down one place. Example with two rows: the count becomes 3, row 2 takes row 1, row 1 takes
     * row 0, and row 0 takes the new data. When the table is full the count stays at its length
     * and the last row is overwritten.
     */
    private void changeData(){
        findCount++;
        if (findCount>=Data_Source.name_server.length) findCount=Data_Source.name_server.length;
        // Copying from the highest index down moves each row before it is overwritten.
        for (int i = findCount-1;i>0;i--){
            for(int j = 0;j<6;j++){
                Data_Source.name_server[i][j] = Data_Source.name_server[i-1][j];

            }
        }
            for(int j = 0;j<6;j++) {
                Data_Source.name_server[0][j] = tempData[j];
            }
        }
    /**
     * Writes rows 0 to findCount-1 and the count. commit writes synchronously, so Data_Init reads
     * the same rows next time.
     */
    private void DeviceSave(){
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i<findCount;i++){
            editor.putString("Compressors_NAME"+i,Data_Source.name_server[i][0]);
            editor.putString("Compressors_CODE"+i,Data_Source.name_server[i][1]);
            editor.putString("Compressors_MODE"+i,Data_Source.name_server[i][2]);
            editor.putString("Compressors_CONTACT"+i,Data_Source.name_server[i][3]);
            editor.putString("Compressors_COMPANY"+i,Data_Source.name_server[i][4]);
            editor.putString("Compressors_ADDRESS"+i,Data_Source.name_server[i][5]);

        }
        editor.putInt("Compressors_COUNT",findCount);
        editor.commit();
    }

    class SZ_OnLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, final View view,final int position, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.prompt);
            builder.setMessage(R.string.sure_remove_machine);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // findCount is lowered first, so Delete_Company's loop and the saved count use
                    // the new size.
                    findCount--;
                    Delete_Company(position);

                }
            });
            builder.create().show();
            // Returning true consumes the long press, so the item click does not also fire.
            return true;
        }
    }
    /**
     * Example: three rows, delete position 0, findCount now 2. Row 0 gets old row 1 and row 1 gets
     * old row 2. The old index-2 keys stay in the file but lie beyond the saved count.
     */
    private void Delete_Company(int position) {
        SharedPreferences.Editor editor = sp.edit();
        for(int i=position;i<findCount;i++){
            editor.putString("Compressors_NAME"+i,sp.getString("Compressors_NAME"+(i+1),""));
            editor.putString("Compressors_CODE"+i,sp.getString("Compressors_CODE"+(i+1),""));
            editor.putString("Compressors_MODE"+i,sp.getString("Compressors_MODE"+(i+1),""));
            editor.putString("Compressors_CONTACT"+i,sp.getString("Compressors_CONTACT"+(i+1),""));
            editor.putString("Compressors_COMPANY"+i,sp.getString("Compressors_COMPANY"+(i+1),""));
            editor.putString("Compressors_ADDRESS"+i,sp.getString("Compressors_ADDRESS"+(i+1),""));

            // the editor is not committed yet, so shift the in-memory entries from the next index
            Data_Source.name_server[i][0]=sp.getString("Compressors_NAME"+(i+1),"");
            Data_Source.name_server[i][1]=sp.getString("Compressors_CODE"+(i+1),"");
            Data_Source.name_server[i][2]=sp.getString("Compressors_MODE"+(i+1),"");
            Data_Source.name_server[i][3]=sp.getString("Compressors_CONTACT"+(i+1),"");
            Data_Source.name_server[i][4]=sp.getString("Compressors_COMPANY"+(i+1),"");
            Data_Source.name_server[i][5]=sp.getString("Compressors_ADDRESS"+(i+1),"");

        }
        editor.putInt("Compressors_COUNT",findCount);
        editor.commit();
        // The adapter's list loses the same row, so the view updates without rebuilding the
        // adapter.
        device.remove(position);
        useradapter.notifyDataSetChanged();

    }
    /**
     * Replaces & with / and a comma with a dot, turns @ into a semicolon, and removes hyphens and
     * spaces. The code then carries neither the @ that separates command fields nor the & that
     * separates query parameters.
     */
    private String charSwitch(String str){
        str = str.replaceAll("&","/");
        str = str.replaceAll(",",".");
        str = str.replaceAll("@",";");
        str = str.replaceAll("-","");
        str = str.replaceAll(" ","");
        Log.d("switch",str);
        return str;
    }
}
