/*
 * Shows seven transducer categories as tabs. Each tab is a clickable text label plus an underline
 * view, and each has its own TransducerFragment inside content_transducer. SetTabSelection greys
 * every label, colours the chosen pair with mobo_color, hides every fragment created so far, and
 * then adds or shows the chosen fragment in one transaction. Fragments are created lazily and
 * tagged "tabN", where N is the same index passed to the fragment's constructor. After recreation,
 * onCreate finds them again by tag instead of adding duplicates. onCreate then selects tab 0.
 */
package com.pelvolix.mobo2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.StatusBarTint;

public class TransducerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each category has a pair of views: a "_text" label that gets the click listener, and a
     * "_liner" view whose background colour marks the selected tab.
     */
    private TextView jitaike_text;
    private TextView jitaike_liner;
    private TextView huicuan_text;
    private TextView huicuan_liner;
    private TextView async_text;
    private TextView async_liner;
    private TextView asyncMotor_text;
    private TextView asyncMotor_liner;
    private TextView fan_text;
    private TextView fan_liner;
    private TextView newEV_text;
    private TextView newEV_liner;
    private TextView syncMotor_Text;
    private TextView syncMotor_Liner;


    /**
     * Each fragment stays null until its tab is first selected or it is restored by the manager,
     * then is reused for the activity's lifetime.
     */
    private TransducerFragment jitaikeFragment;
    /**
     * Paired with tag "tab1" and constructor index 1; each field below follows the same index,
     * from 2 for asyncFragment to 6 for syncMotorFragment.
     */
    private TransducerFragment huicuanFragment;
    private TransducerFragment asyncFragment;
    private TransducerFragment asyncMotorFragment;
    private TransducerFragment fanFragment;
    private TransducerFragment newEVFragment;
    private TransducerFragment syncMotorFragment;
    /**
     * The platform android.app.FragmentManager, matching TransducerFragment, which extends
     * android.app.Fragment; it must be assigned before SetTabSelection runs.
     */
    private FragmentManager fragmentmanager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transducer);
        setStatusBar();
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {

            actionbar.setTitle("变频器参数");
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        // Must come before SetTabSelection, which recolours these views and would fail if they
        // were still unset.
        Init_view();
        fragmentmanager = getFragmentManager();
        // When the activity is recreated, the framework has already re-added the earlier fragments
        // under their tags. Without these lookups the fields would be null, so SetTabSelection
        // would add a second fragment with the same tag and HideFragment would leave the restored
        // ones visible.
        if (savedInstanceState != null) {
            jitaikeFragment = (TransducerFragment) fragmentmanager.findFragmentByTag("tab0");
            huicuanFragment = (TransducerFragment) fragmentmanager.findFragmentByTag("tab1");
            asyncFragment = (TransducerFragment) fragmentmanager.findFragmentByTag("tab2");
            asyncMotorFragment = (TransducerFragment) fragmentmanager.findFragmentByTag("tab3");
            fanFragment = (TransducerFragment) fragmentmanager.findFragmentByTag("tab4");
            newEVFragment = (TransducerFragment) fragmentmanager.findFragmentByTag("tab5");
            syncMotorFragment = (TransducerFragment) fragmentmanager.findFragmentByTag("tab6");
        }
        // The selected tab is not saved in the bundle, so a recreated activity always shows tab 0.
        SetTabSelection(0);
    }

    /**
     * Only the seven "_text" views get a click listener; the "_liner" views serve only as
     * selection markers.
     */
    private void Init_view(){
        jitaike_text = (TextView)findViewById(R.id.jitaiketext);
        jitaike_liner = (TextView)findViewById(R.id.jitaikeliner);
        huicuan_text = (TextView)findViewById(R.id.huicuantext);
        huicuan_liner = (TextView)findViewById(R.id.huicuanliner);
        async_text = (TextView)findViewById(R.id.asynctext_tranducer);
        async_liner = (TextView)findViewById(R.id.asyncliner_tranducer);
        asyncMotor_text = (TextView)findViewById(R.id.asyncmotortext_tranducer);
        asyncMotor_liner = (TextView) findViewById(R.id.asyncmotorliner_tranducer);
        fan_text = (TextView)findViewById(R.id.fantext_tranducer);
        fan_liner = (TextView)findViewById(R.id.fanliner_tranducer);
        newEV_text = (TextView)findViewById(R.id.newevtext_tranducer);
        newEV_liner = (TextView)findViewById(R.id.newevliner_tranducer);
        syncMotor_Text = (TextView)findViewById(R.id.syncMotorText_Tranducer);
        syncMotor_Liner = (TextView)findViewById(R.id.syncMotorLiner_Tranducer);

        jitaike_text.setOnClickListener(this);
        huicuan_text.setOnClickListener(this);
        async_text.setOnClickListener(this);
        asyncMotor_text.setOnClickListener(this);
        fan_text.setOnClickListener(this);
        newEV_text.setOnClickListener(this);
        syncMotor_Text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each label id to an index from 0 to 6; these indexes match the "tabN" tags and the
        // constructor arguments in SetTabSelection.
        switch (v.getId()){
            case R.id.jitaiketext:
                SetTabSelection(0);
                break;
            case R.id.huicuantext:
                SetTabSelection(1);
                break;
            case R.id.asynctext_tranducer:
                SetTabSelection(2);
                break;
            case R.id.asyncmotortext_tranducer:
                SetTabSelection(3);
                break;
            case R.id.fantext_tranducer:
                SetTabSelection(4);
                break;
            case R.id.newevtext_tranducer:
                SetTabSelection(5);
                break;
            case R.id.syncMotorText_Tranducer:
                SetTabSelection(6);
                break;
        }
    }

    /**
     * Example: the first tap on the async label passes 2. All labels turn grey, any existing
     * fragments are hidden, asyncFragment is null, so a TransducerFragment(2) is added with tag
     * "tab2". A later tap on the same label only shows it. An index outside 0 to 6 leaves every
     * label grey and every fragment hidden.
     */
    private void SetTabSelection(int index){
        ClearSelection_title();
        // Hiding the others and showing or adding the chosen fragment share one transaction, so
        // they take effect together when it runs.
        FragmentTransaction transaction = fragmentmanager.beginTransaction();
        HideFragment(transaction);
        switch (index){
            case 0:
                jitaike_text.setTextColor(getResources().getColor(R.color.mobo_color));
                jitaike_liner.setBackgroundColor(getResources().getColor(R.color.mobo_color));
                // The null check is what makes creation lazy: the first visit adds the fragment,
                // and later visits reuse it with show().
                if (jitaikeFragment == null){
                    jitaikeFragment = new TransducerFragment(0);
                    transaction.add(R.id.content_transducer,jitaikeFragment,"tab0");
                }
                else {
                    transaction.show(jitaikeFragment);
                }
                break;
            case 1:
                huicuan_text.setTextColor(getResources().getColor(R.color.mobo_color));
                huicuan_liner.setBackgroundColor(getResources().getColor(R.color.mobo_color));
                if (huicuanFragment == null){
                    huicuanFragment = new TransducerFragment(1);
                    transaction.add(R.id.content_transducer,huicuanFragment,"tab1");
                }
                else {
                    transaction.show(huicuanFragment);
                }
                break;
            case 2:
                async_text.setTextColor(getResources().getColor(R.color.mobo_color));
                async_liner.setBackgroundColor(getResources().getColor(R.color.mobo_color));
                if (asyncFragment == null){
                    asyncFragment = new TransducerFragment(2);
                    transaction.add(R.id.content_transducer,asyncFragment,"tab2");
                }
                else {
                    transaction.show(asyncFragment);
                }
                break;
            case 3:
                asyncMotor_text.setTextColor(getResources().getColor(R.color.mobo_color));
                asyncMotor_liner.setBackgroundColor(getResources().getColor(R.color.mobo_color));
                if (asyncMotorFragment == null){
                    asyncMotorFragment = new TransducerFragment(3);
                    transaction.add(R.id.content_transducer,asyncMotorFragment,"tab3");
                }
                else {
                    transaction.show(asyncMotorFragment);
                }
                break;
            case 4:
                fan_text.setTextColor(getResources().getColor(R.color.mobo_color));
                fan_liner.setBackgroundColor(getResources().getColor(R.color.mobo_color));
                if (fanFragment == null){
                    fanFragment = new TransducerFragment(4);
                    transaction.add(R.id.content_transducer,fanFragment,"tab4");
                }
                else {
                    transaction.show(fanFragment);
                }
                break;
            case 5:
                newEV_text.setTextColor(getResources().getColor(R.color.mobo_color));
                newEV_liner.setBackgroundColor(getResources().getColor(R.color.mobo_color));
                if (newEVFragment == null){
                    newEVFragment = new TransducerFragment(5);
                    transaction.add(R.id.content_transducer,newEVFragment,"tab5");
                }
                else {
                    transaction.show(newEVFragment);
                }
                break;
            case 6:
                syncMotor_Text.setTextColor(getResources().getColor(R.color.mobo_color));
                syncMotor_Liner.setBackgroundColor(getResources().getColor(R.color.mobo_color));
                if (syncMotorFragment == null){
                    syncMotorFragment = new TransducerFragment(6);
                    transaction.add(R.id.content_transducer,syncMotorFragment,"tab6");
                }
                else {
                    transaction.show(syncMotorFragment);
                }
                break;
        }

        // commit() schedules the transaction on the main thread rather than applying it
        // immediately.
        transaction.commit();
    }

    /**
     * Hides every fragment created so far, including the one about to be shown; the show() queued
     * after it in the same transaction wins, because operations apply in order.
     */
    private void HideFragment(FragmentTransaction transaction){
        if(jitaikeFragment != null)
            transaction.hide(jitaikeFragment);
        if(huicuanFragment != null)
            transaction.hide(huicuanFragment);
        if(asyncFragment != null)
            transaction.hide(asyncFragment);
        if(asyncMotorFragment != null)
            transaction.hide(asyncMotorFragment);
        if(fanFragment != null)
            transaction.hide(fanFragment);
        if(newEVFragment != null)
            transaction.hide(newEVFragment);
        if(syncMotorFragment != null)
            transaction.hide(syncMotorFragment);
    }

    /**
     * Resets all seven label and underline pairs to grey, so after SetTabSelection exactly one
     * pair carries mobo_color.
     */
    private void ClearSelection_title(){
        jitaike_text.setTextColor(Color.GRAY);
        jitaike_liner.setBackgroundColor(Color.GRAY);
        huicuan_text.setTextColor(Color.GRAY);
        huicuan_liner.setBackgroundColor(Color.GRAY);
        async_text.setTextColor(Color.GRAY);
        async_liner.setBackgroundColor(Color.GRAY);
        asyncMotor_text.setTextColor(Color.GRAY);
        asyncMotor_liner.setBackgroundColor(Color.GRAY);
        fan_text.setTextColor(Color.GRAY);
        fan_liner.setBackgroundColor(Color.GRAY);
        newEV_text.setTextColor(Color.GRAY);
        newEV_liner.setBackgroundColor(Color.GRAY);
        syncMotor_Text.setTextColor(Color.GRAY);
        syncMotor_Liner.setBackgroundColor(Color.GRAY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        // Handles the up button enabled in onCreate by closing this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same setTransparent call as in ToolActivity; it runs right after setContentView.
     */
    protected void setStatusBar(){
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
}
