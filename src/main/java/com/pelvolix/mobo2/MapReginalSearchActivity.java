/*
 * Searches for places by keyword within one city using the AMap POI search and hands the chosen
 * result back to the caller. Typing switches the single button between cancel and search. A search
 * runs asynchronously, and its listener replaces poiItemList, after which listUpdata rebuilds
 * mapList and a fresh adapter. Both lists are filled in the same order, so a tapped row position
 * indexes poiItemList directly, and that PoiItem is returned in the result intent with RESULT_OK.
 */
package com.pelvolix.mobo2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelvolix.mclass.StatusBarTint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapReginalSearchActivity extends AppCompatActivity{
    private EditText editText;
    private Button button;
    private ListView listView;
    private String currentCity;
    /**
     * Display rows, one per entry of poiItemList and in the same order.
     */
    private List<Map<String,Object>> mapList=new ArrayList<Map<String,Object>>();
    private List<PoiItem> poiItemList=new ArrayList<PoiItem>();
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_reginal_search);
        setStatusBar();
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setTitle("区域");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The city passed by the caller limits the search, and a fixed default city is used when
        // none is given.
        currentCity=getIntent().getStringExtra("city");
        if(currentCity==null)   currentCity="宁波";
        initView();
    }

    private void initView(){
        listView=(ListView)findViewById(R.id.list_MapRegionalSearch);
        button=(Button)findViewById(R.id.button_MapRegionalSearch);
        editText=(EditText)findViewById(R.id.edit_MapRegionalSearch);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field turns the button into cancel, which finishes the activity in the
                // click handler below.
                if(editable.length()==0){
                    button.setText(R.string.cancel);
                }else {
                    button.setText(R.string.search);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editText.getText().toString().length()==0){
                    finish();
                }else {
                    try {
                        // Only a thrown AMapException produces this toast; search errors reported
                        // later arrive as a result code in onPoiSearched.
                        searchPOI(editText.getText().toString());
                    } catch (AMapException e) {
                        e.printStackTrace();
                        Toast.makeText(MapReginalSearchActivity.this,"搜索失败",Toast.LENGTH_SHORT).show();
                    }
                    // The keyboard is hidden after the search is started, whether or not it threw.
                    InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),0);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Reuses the launching intent as the result, adding the tapped PoiItem under the
                // key poi.
                Intent intent=getIntent();
                intent.putExtra("poi",poiItemList.get(position));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void searchPOI(String searchstring) throws AMapException {
        // The query uses the search text, the fixed category filter string and the current city,
        // with ten results per page.
        query=new PoiSearch.Query(searchstring,"公司|地名",currentCity);
        query.setPageSize(10);
        poiSearch=new PoiSearch(MapReginalSearchActivity.this,query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                Log.d("code",""+i);
                // Any result code other than 1000 is shown in the toast and leaves the current
                // list unchanged.
                if(i!=1000){
                    Toast.makeText(MapReginalSearchActivity.this,"搜索失败 ("+i+")",Toast.LENGTH_SHORT).show();
                }else{
                    int j=poiResult.getPois().size();
                    Log.d("code",""+j);
                    // The previous results are dropped before the new ones are copied, so list
                    // positions restart at zero.
                    poiItemList.clear();
                    for(int k=0;k<j;k++){
                        poiItemList.add(poiResult.getPois().get(k));
                    }
                    listUpdata();
                }
            }
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    private void listUpdata(){
        mapList.clear();
        listMapUpdata();
        // A new adapter is built on every search rather than notifying the old one.
        adapter=new SimpleAdapter(MapReginalSearchActivity.this,mapList,R.layout.subtitle_list,
                new String[]{"name","type","indicator"},
                new int[]{R.id.title_subtitle_list,R.id.subtitle_subtitle_list,R.id.indicator_subtitle_list});
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void listMapUpdata(){
        if(poiItemList!=null){
            for(int i=0;i<poiItemList.size();i++){
                PoiItem item=poiItemList.get(i);
                Map map=new HashMap<String,Object>();
                map.put("name",item.getTitle());
                // The subtitle joins the province, city, getAdName and snippet values with dashes.
                map.put("type",item.getProvinceName()+"-"+item.getCityName()+"-"+item.getAdName()+"-"+item.getSnippet());
                map.put("indicator",R.drawable.indicator);
                mapList.add(map);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //状态栏着色
    protected void setStatusBar(){
        new StatusBarTint().setTransparent(this);
    }
}
