/*
 * Shows stock for one query, split by company. onCreate builds a command from the intent's "mode"
 * extra, and SearchThread sends it to the user's URL on a background thread. The handler brings
 * the first reply line back to the UI thread. There DataDeal splits it into OutsideSalePartClass
 * rows, collects the distinct companies and fills the detail list for the first company.
 * UpDataList then binds the company list (powerListAdapter) and the detail list (myAdapter), and
 * tapping a company refills detailList from partList and redraws both lists.
 */
package com.pelvolix.mobo.sale;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.OutsideSalePartClass;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsideSaleDetailActivity extends AppCompatActivity {
    private myAdapter simpleAdapter;
    private powerListAdapter powerlistAdapter;
    /**
     * Rows for the detail list, each a map with "name", "acount" and "booking" keys. This same
     * list object is handed to myAdapter, so it is refilled in place rather than replaced.
     */
    private List<Map<String ,Object>>detailList=new ArrayList<>();
    private List<OutsideSalePartClass>partList =new ArrayList<>();
    /**
     * Distinct company names in the order they first appear in the reply; their indexes match the
     * rows of the company list and the selectionPosition of powerListAdapter.
     */
    private List<String>companyList =new ArrayList<>();
    private ListView companyListView,detailListView;
    private ProgressDialog prodialog;
    private CURRENTUSER currentuser;
    private String command,urlstr;
    private StringDeal stringDeal;
    private final int SEARCH_FINISH=1;
    private final int SEARCH_ERROR=2;
    private final int CONN_ERROR=3;
    /**
     * Created on the UI thread along with the activity, so results posted from SearchThread are
     * handled where views and adapters may be touched. Each handled outcome closes the progress
     * dialog opened by StartSearchThread.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case SEARCH_FINISH:
                    DataDeal((String)msg.obj);
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(InsideSaleDetailActivity.this,getString(R.string.network_connection_error),Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case SEARCH_ERROR:
                    Toast.makeText(InsideSaleDetailActivity.this,getString(R.string.fail),Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
            }
        }
    };
    public InsideSaleDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_sale_detail);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getIntent().getStringExtra("name"));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The CURRENTUSER extra is required because its URL string is read at once. The command is
        // "w" followed by the "mode" extra, e.g. mode "3" gives "w3".
        currentuser=(CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        urlstr=currentuser.getUrlString();
        command="w"+getIntent().getStringExtra("mode");
        // Loading starts right away, and no list is bound until the reply arrives and DataDeal
        // runs.
        StartSearchThread();
    }
    /**
     * Reads companyList.get(0), so it must run only after at least one company has been collected;
     * with none it throws IndexOutOfBoundsException.
     */
    private void ViewInit(){
        companyListView=(ListView)findViewById(R.id.companylist_insidesaledetail);
        detailListView=(ListView)findViewById(R.id.detaillist_insidesaledetail);
        DetailUpdata(detailList,companyList.get(0));
        // myAdapter wraps detailList itself, so later in-place changes to that list appear after
        // notifyDataSetChanged.
        simpleAdapter=new myAdapter(this,detailList,R.layout.warahouselist,new String[]{"name","acount","booking","remark"},new int[]{R.id.type_warahouselist,R.id.acount_warahouselist,R.id.reserve_warahouselist});
        detailListView.setAdapter(simpleAdapter);
        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped row so powerListAdapter highlights it, then rebuilds the
                // detail rows for that company and redraws both lists.
                powerlistAdapter.clearSelection(position);
                powerlistAdapter.notifyDataSetChanged();
                detailList.clear();
                DetailUpdata(detailList,companyList.get(position));
                Log.d("company",companyList.get(position));
                simpleAdapter.notifyDataSetChanged();
            }
        });
    }
    public void StartSearchThread(){
        Log.d("LOGIN",command);
        showDialog();
        SearchThread searchThread=new SearchThread(command);
        searchThread.start();
    }
    /**
     * Parses the body after the status prefix. stringSeparation gives one string per record, and
     * minorstringSeparation splits a record into columns, whose column[1] is gathered into
     * factoryList for the company list. partList is cleared first so a repeated parse does not
     * keep old parts.
     */
    private void DataDeal(String sourceStr){
        stringDeal=new StringDeal();
        //多少行
        String[] temp=stringDeal.stringSeparation(sourceStr);
        String[] factoryList=new String[temp.length];
        //属性
        partList.clear();
        for (int i=0;i<temp.length;i++)
        {
            String[] column=stringDeal.minorstringSeparation(temp[i]);
            OutsideSalePartClass mPart=new OutsideSalePartClass(column);
            factoryList[i]=column[1];
            partList.add(mPart);
        }
        CompanyDataDeal(factoryList);
        DetailUpdata(detailList,companyList.get(0));
        UpDataList();
    }
    /**
     * Appends each name the first time it occurs by scanning only earlier entries of the array.
     * For ["A","B","A"] the inner loop breaks at j=0 for the third item, so it is skipped and
     * companyList becomes ["A","B"]. The work grows with the square of the record count.
     */
    private void CompanyDataDeal(String[]companies){
        for (int i=0;i<companies.length;i++){
            int j;
            for (j=0;j<i;j++){
                if (companies[i].equals(companies[j])){
                    break;
                }
            }
            // j reaches i only when no earlier entry matched and broke the loop.
            boolean isNew=j==i;
            if (isNew){
                companyList.add(companies[i]);
            }
        }
    }
    /**
     * Clears the given list, then adds one map per part whose company equals the given name,
     * keeping partList order; a company with no parts leaves the list empty.
     */
    private void DetailUpdata(List<Map<String ,Object>>updatalist,String company){
        updatalist.clear();
        for (int i=0;i<partList.size();i++){
            Map<String ,Object>map=new HashMap<>();
            OutsideSalePartClass part=partList.get(i);
            if (part.company.equals(company)){
                map.put("name",part.type);
                map.put("acount",part.number);
                map.put("booking",part.booking);
                updatalist.add(map);
            }
        }
        Log.d("list",""+updatalist.size());
    }
    /**
     * Must follow the parsing in DataDeal. ViewInit finds the views and binds the detail list,
     * then the company adapter starts with selectionPosition 0, matching the first company already
     * shown.
     */
    private void UpDataList(){
        ViewInit();
        powerlistAdapter=new powerListAdapter(this);
        companyListView.setAdapter(powerlistAdapter);
        simpleAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the company labels anew on each call. A blank company name is shown with a fixed
     * placeholder label, and "line" is always empty text, since that view is used for its
     * background colour.
     */
    private List<Map<String,String>> powerTypeList(){
        List<Map<String,String>> list=new ArrayList<>();
        for (int i=0;i<companyList.size();i++){
            Map<String,String>map=new HashMap<>();
            if (companyList.get(i).equals("")){
                map.put("name","未记录");
            }else {
                map.put("name",companyList.get(i));
            }
            map.put("line", "");
            list.add(map);
        }
        return list;
    }
    /**
     * Detail row adapter that stripes alternate rows and colours the stock figure.
     */
    public class myAdapter extends SimpleAdapter {
        Context context;
        public myAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context=context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view=super.getView(position, convertView, parent);
            // Odd positions get the light grey background and even ones white, so rows 0, 2 and 4
            // are white.
            if(position%2==1){
                view.setBackgroundColor(getResources().getColor(R.color.common_white_disabled));
            }else {
                view.setBackgroundColor(Color.WHITE);
            }
            TextView textView=(TextView)view.findViewById(R.id.acount_warahouselist);
            // Both "acount" and "booking" must be integer strings. Stock at or below the booked
            // amount turns red, e.g. 5 and 5 gives red, while 8 and 5 gives green.
            if (Integer.parseInt((String) detailList.get(position).get("acount")) <= Integer.parseInt((String) detailList.get(position).get("booking"))){
                textView.setTextColor(Color.RED);
            }else {
                textView.setTextColor(Color.GREEN);
            }
            return view;
        }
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
    /**
     * Company list adapter. getItem and getItemId return fixed placeholders, so the highlighted
     * row is tracked through selectionPosition alone.
     */
    public class powerListAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        /**
         * Starts at 0 so the first company is highlighted, matching the detail list filled for
         * companyList.get(0).
         */
        private int selectionPosition=0;
        public powerListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return companyList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        public void clearSelection(int position){
            selectionPosition=position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // powerTypeList is rebuilt on each call, so labels always follow the current
            // companyList.
            List<Map<String,String>> mList=powerTypeList();
            // Rows are recycled: a view is inflated only when none is offered, and its ViewHolder
            // is kept in the tag so findViewById runs once per view.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.powertypelist,null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.powertext_powertypelist);
                holder.lineText=(TextView)convertView.findViewById(R.id.powerliner_powertypelist);
                holder.nameText.setTextSize(14);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(mList.get(position).get("name").toString());
            holder.lineText.setText(mList.get(position).get("line").toString());
            // The selected row gets the theme colour for its text and line. Every other row is
            // reset to grey and transparent, which recycled views need.
            if (selectionPosition==position){
                holder.nameText.setTextColor(getResources().getColor(R.color.mobo_color));
                holder.lineText.setBackgroundColor(getResources().getColor(R.color.mobo_color));
            }else {
                holder.nameText.setTextColor(Color.GRAY);
                holder.lineText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            return convertView;
        }
        //存放信息列表的类
        public final class ViewHolder {
            public TextView nameText;
            public TextView lineText;
        }
        /**
         * Shared by all getView calls; it only holds the holder of the row currently being bound.
         */
        private ViewHolder holder;
    }
    private void showDialog(){
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prodialog.setMessage(getString(R.string.please_wait));
        prodialog.show();
    }
    protected void setStatusBar(){
        StatusBarTint statusBarTint=new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
    /**
     * Runs one HTTP GET on its own thread, using the user's base URL with "command=" and the
     * command appended.
     */
    public class SearchThread extends Thread{
        String URLSTR,Command;
        String str;
        String line;
        public SearchThread(String c){
            Command=c;
            URLSTR=urlstr+"command="+c;
        }
        @Override
        public void run() {
            super.run();
            URL url=null;
            try {
                url=new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection connection=null;
            BufferedReader reader=null;
            try {
                URL url1=new URL(URLSTR);
                connection=(HttpURLConnection) url1.openConnection();
                // Stops trying to connect after 5000 ms; no read timeout is set.
                connection.setConnectTimeout(5000);
                reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Only the first line of the reply is read. A line beginning "w1" counts as
                // success, and one equal to "w0" counts as failure.
                line=reader.readLine();
                Message msg=Message.obtain();
                if (line.substring(0,2).equals("w1")){
                    msg.what=SEARCH_FINISH;
                }else if (line.equals("w0")){
                    msg.what=SEARCH_ERROR;
                }
                Log.d("search",line);
                // Drops the first three characters: the two-character status and the one after it.
                // For a 6-character line, "w1" plus four characters, the handler receives the last
                // three, and shorter lines send "".
                msg.obj=line.length()>=3?line.substring(3):"";
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg=Message.obtain();
                msg.what=CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // The reader and connection are released whether or not the request worked.
                if (reader!=null){
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (connection!=null){
                    connection.disconnect();
                }
            }
        }
    }
}
