/*
 * Shows the repair parts passed in as one encoded string as a two-line list. DataDeal splits that
 * string into records with StringDeal and builds one FixPartClass per record. List_updata then
 * turns each part into a row map, which InitViewAndData binds with a SimpleAdapter, so the data is
 * filled before the adapter exists. The text of each row depends on the current user's pass
 * string.
 */
package com.pelvolix.mobo2;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.FixPartClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FixPartInfoActivity extends AppCompatActivity {
        public ListView listview;
        private SimpleAdapter adapter;
        private CURRENTUSER currentuser;//当前用户
        /**
         * The adapter holds this same list, so rows added before setAdapter appear without any
         * notify call.
         */
        private List<Map<String,Object>> datalist=new ArrayList<>();
        private List<FixPartClass> partsList=new ArrayList<>();
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fix_part_info);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.repair_parts);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            //获取当前用户信息
            currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
            //获取配件信息
            String partsinfo=getIntent().getStringExtra("partsinfo");
            // Parsing runs before view setup so datalist is already full when the adapter is
            // built.
            DataDeal(partsinfo);
            InitViewAndData();
        }

        private void InitViewAndData(){
            listview = (ListView) findViewById(R.id.listview_fixpartinfo);
            adapter = new SimpleAdapter(this, datalist, R.layout.subtitle_list, new String[]{"name", "price"},
                    new int[]{R.id.title_subtitle_list, R.id.subtitle_subtitle_list});
            listview.setAdapter(adapter);
        }
    private void DataDeal(String string) {
        StringDeal stringDeal=new StringDeal();
        // The outer split gives one entry per part; each entry is split again into the fields
        // handed to the FixPartClass constructor.
        String[]strings=stringDeal.stringSeparation(string);
        int size=strings.length;
        partsList.clear();
        for(int i=0;i<size;i++){
            String[] partStrings=stringDeal.minorstringSeparation(strings[i]);
            FixPartClass fixPartClass=new FixPartClass(partStrings);
            partsList.add(fixPartClass);
        }
        //清空 maplist
        datalist.clear();
        // datalist was just cleared, so a repeated call rebuilds rows instead of duplicating them.
        List_updata();
    }
    private void List_updata() {
        if(partsList!=null){
            for(int i=0;i<partsList.size();i++){
                Map<String,Object> map=new HashMap<String,Object>();
                // Users whose pass string is "0001" see only name, count and unit, with a single
                // space as price so the subtitle stays blank.
                if(currentuser.getPassStrings().equals("0001")){
                    map.put("name", partsList.get(i).name+" x"+partsList.get(i).count+partsList.get(i).unit);
                    map.put("price"," ");

                }else {
                    // Example: name "Valve", type "A", count 2, unit "pcs" and total price 30 give
                    // the title "Valve A x2pcs" and the subtitle "￥: 30".
                    map.put("name", partsList.get(i).name+" "+partsList.get(i).type+" x"+partsList.get(i).count+partsList.get(i).unit);
                    map.put("price","￥: "+partsList.get(i).totalPrice);
                }
                datalist.add(map);
            }
        }
    }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                // Consumed without any action.
                return true;
            }
            else if(id==android.R.id.home){
                finish();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
}
