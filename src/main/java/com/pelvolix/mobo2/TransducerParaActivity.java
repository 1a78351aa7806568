/*
 * Shows a parameter table for one transducer entry as a striped list. onCreate reads position,
 * transducer and type from the Intent extras and uses type as the action-bar title. It then picks
 * one of seven Transducer.TransducerPara_* sources by the transducer number and binds the returned
 * rows to the list through myadapter.
 */
package com.pelvolix.mobo2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.StatusBarTint;

import java.util.List;
import java.util.Map;

public class TransducerParaActivity extends AppCompatActivity {

    private myadapter adapter;

    private List<Map<String,String>> data=null;

    public ListView listview;

    private int position=0;
    private int transducer=0;

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tranducer_para);

        setStatusBar();

        // Every read below dereferences this bundle, so the caller must start this activity with
        // extras.
        Bundle bundle=this.getIntent().getExtras();
        position=bundle.getInt("position");
        transducer=bundle.getInt("transducer");

        type = bundle.getString("type");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(type);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        listview=findViewById(R.id.listview_setdata);

        // transducer values 0 through 6 each select one data source, and all of them are called
        // with the same position.
        if(transducer==0) {
            data = Transducer.TransducerPara_jitaike(position);
        }
        else if(transducer==1) {
            data = Transducer.TransducerPara_huicuan(position);
        }
        else if(transducer==2) {
            data = Transducer.TransducerPara_async(position);
        }
        else if(transducer==3){
            data=Transducer.TransducerPara_asyncMotor(position);
        }
        else if(transducer==4){
            data=Transducer.TransducerPara_fan(position);
        }
        else if(transducer==5){
            data=Transducer.TransducerPara_newEV(position);
        }
        else if(transducer==6){
            data=Transducer.TransducerPara_syncMotor(position);
        }

        // Each row map must carry the keys code, codename and data. SimpleAdapter copies them, in
        // that order, into the three TextViews with the matching ids.
        adapter=new myadapter(this, data, R.layout.activity_tranducer_para,new String[]{"code","codename","data"},
                new int[]{R.id.code_parameter,R.id.codename_parameter,R.id.data_parameter});

        listview.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);   /*设置状态栏透明*/
    }

    /**
     * SimpleAdapter that alternates row backgrounds.
     */
    public class myadapter extends SimpleAdapter {

        public myadapter(Context context, List<? extends Map<String, ?>> data,int resource,String[] from,int[] to) {
            super(context, data, resource, from, to);

            this.context=context;
        }

        Context context;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // Rows at odd positions (1, 3, 5…) get the disabled-white colour and even rows plain
            // white. Both branches are needed because a recycled view would otherwise keep the
            // colour of the row it last showed.
            if (position % 2 == 1) {

                view.setBackgroundColor(getResources().getColor(
                        R.color.common_white_disabled));

            } else {
                view.setBackgroundColor(Color.WHITE);
            }
            return view;
        }
    }
}
