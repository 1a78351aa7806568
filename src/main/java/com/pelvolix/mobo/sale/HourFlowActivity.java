/*
 * Shows 24 hourly rows of time, flow, energy, rate and gas-to-power ratio, received as five
 * parallel string-array extras. setListMap puts a header row first and then one map per hour into
 * mapList. A SimpleAdapter binds each map's keys to the matching cell views of flow_listcell, so
 * the list shows 25 rows in all.
 */
package com.pelvolix.mobo.sale;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看24小时流量数据
 */
public class HourFlowActivity extends Activity {

    /**
     * Parallel arrays: index i of each array belongs to the same hour.
     */
    private String[] time24List;
    private String[] flow24List;
    private String[] energy24List;
    private String[] rate24List;
    private String[] flowenergy24List;
    private ListView listView;
    private SimpleAdapter simpleAdapter;
    /**
     * Backs the adapter; the header row is always at position 0.
     */
    private List<Map<String,Object>> mapList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hour_flow);
        setStatusBar();
        final ActionBar actionBar =getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        initView();
    }

    private void initView() {
        // The five extra keys must match those used by the screen that starts this one; a missing
        // key gives null.
        time24List=getIntent().getStringArrayExtra("time");
        flow24List=getIntent().getStringArrayExtra("flow");
        energy24List=getIntent().getStringArrayExtra("energy");
        rate24List=getIntent().getStringArrayExtra("rate");
        flowenergy24List=getIntent().getStringArrayExtra("fe");

        setListMap();

        listView= (ListView) findViewById(R.id.list_hourflow);
        simpleAdapter=new SimpleAdapter(
                this,
                mapList,
                R.layout.flow_listcell,
                new String[]{"time","flow","energy","rate","fe"},
                new int[]{R.id.time_flowlistcell,R.id.flow_flowlistcell,R.id.energy_flowlistcell,
                        R.id.rate_flowlistcell,R.id.flowenergy_flowlistcell}
        );
        listView.setAdapter(simpleAdapter);

    }

    private void setListMap() {
        mapList.clear();
        // The header uses the same keys as the data rows, so it is drawn in the same cell views,
        // as a plain first row.
        Map<String,Object> map=new HashMap<>();
        map.put("time","时间");
        map.put("flow","流量Nm3");
        map.put("energy","电量kWh");
        map.put("rate","比功率");
        map.put("fe","气电比");
        mapList.add(map);

        // Only the time array is checked; when it is present, the other four must also be present
        // and hold at least 24 entries, or the indexing below fails.
        if (time24List!=null){
            // Exactly 24 rows are built; entries past index 23 are ignored.
            for (int i=0;i<24;i++){
                Map<String,Object> map1=new HashMap<>();
                map1.put("time",time24List[i]);
                map1.put("flow",flow24List[i]);
                map1.put("energy",energy24List[i]);
                map1.put("rate",rate24List[i]);
                map1.put("fe",flowenergy24List[i]);
                mapList.add(map1);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumed with no action on this screen.
            return true;
        }else if (id==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    protected void setStatusBar(){
        StatusBarTint statusBarTint =new StatusBarTint();
        statusBarTint.setTransparent(HourFlowActivity.this);
    }
}
