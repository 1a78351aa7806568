/*
 * Shows the 20000-hour maintenance checklist as 20 checkboxes mirrored onto the shared
 * Data_Source.maintain.maintain20000 record. initView binds the views, loads their states from
 * that record and enables or disables them by maintain.finish. onPause writes the states back
 * unless the plan is finished. The bottom button opens MaintainServerActivity or
 * MaintainProposeActivity, and leaving for that screen triggers onPause, which saves first.
 * onResume closes this screen once maintain.checkFlag is set, so coming back from a later step
 * that set it skips past this page.
 */
package com.pelvolix.mobo.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;

public class Maintain20000Activity extends AppCompatActivity {

	/**
	 * Each checkbox mirrors one boolean of maintain20000: the gh_ fields in the first two lines,
	 * then the qj_ fields and the jc_ fields in the last two.
	 */
	private CheckBox oilFilter,airFilter,oilairFilter,oil;
	private CheckBox motorOil,resetTime,sponge;
	private CheckBox cooler,transducer,bucket,device,floor;
	private CheckBox fan,inValve,pressValve,tempValve,safeValve,pressMeter,seal,master;
	private Button button;
	
	private CURRENTUSER currentuser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain20000);
		setStatusBar();
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle("每20000小时维护");
			// 设置应用程序左上角的图标可点击
			actionBar.setHomeButtonEnabled(true);
			// 显示返回箭头
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// The starting intent must carry CURRENTUSER. The button reads it and forwards it to
		// whichever screen comes next.
		currentuser = (CURRENTUSER) this.getIntent().getSerializableExtra(
				"CURRENTUSER");
		
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		oilFilter = findViewById(R.id.oilfilter_maintain20000);
		airFilter = findViewById(R.id.airfilter_maintain20000);
		oilairFilter = findViewById(R.id.oilairfilter_maintain20000);
		oil = findViewById(R.id.oil_maintain20000);
		motorOil = findViewById(R.id.motoroil_maintain20000);
		resetTime = findViewById(R.id.resettime_maintain20000);
		sponge = findViewById(R.id.sponge_maintain20000);
		cooler = findViewById(R.id.cooler_maintain20000);
		transducer = findViewById(R.id.transducer_maintain20000);
		bucket = findViewById(R.id.bucket_miantain20000);
		device = findViewById(R.id.device_maintain20000);
		floor = findViewById(R.id.floor_maintain20000);
		fan = findViewById(R.id.fan_maintain20000);
		inValve = findViewById(R.id.invalve_maintain20000);
		pressValve = findViewById(R.id.pressvalve_maintain20000);
		tempValve = findViewById(R.id.tempvalve_maintain20000);
		safeValve = findViewById(R.id.safevalve_maintain20000);
		pressValve = findViewById(R.id.pressvalve_maintain20000);
		pressMeter = findViewById(R.id.pressmeter_maintain20000);
		master = findViewById(R.id.master_maintain20000);
		seal = findViewById(R.id.seal_maintain20000);
		
		// Both calls dereference all 20 fields, so they run only after every view is bound. The
		// states are loaded before the enabled state is set.
		setCheckBoxValue();
		viewStatusSetting();
		
		button = findViewById(R.id.button_maintian20000);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The server screen opens only when the user's pass string equals "0199" and the
				// plan is unfinished. Every other case, including a finished plan, goes to the
				// proposal screen, and both receive the same user object.
				if (currentuser.getPassStrings().equals("0199") && Data_Source.maintain.finish != true) {
					Intent intent = new Intent(Maintain20000Activity.this,MaintainServerActivity.class);
					intent.putExtra("CURRENTUSER",currentuser);
					startActivity(intent);
				} else{
					Intent intent = new Intent(Maintain20000Activity.this, MaintainProposeActivity.class);
					intent.putExtra("CURRENTUSER",currentuser);
					startActivity(intent);
				}
			}
		});
	}
	
	// 如果维护计划已完成，则不允许更改上面的选项
	private void viewStatusSetting(){
		// All 20 checkboxes get the same enabled state, so a finished plan shows its saved ticks
		// read-only.
		if(Data_Source.maintain.finish == true){
			oilFilter.setEnabled(false);
			airFilter.setEnabled(false);
			oilairFilter.setEnabled(false);
			oil.setEnabled(false);
			motorOil.setEnabled(false);
			resetTime.setEnabled(false);
			sponge.setEnabled(false);
			cooler.setEnabled(false);
			transducer.setEnabled(false);
			bucket.setEnabled(false);
			device.setEnabled(false);
			floor.setEnabled(false);
			fan.setEnabled(false);
			inValve.setEnabled(false);
			pressValve.setEnabled(false);
			tempValve.setEnabled(false);
			pressMeter.setEnabled(false);
			safeValve.setEnabled(false);
			seal.setEnabled(false);
			master.setEnabled(false);
		}else{
			oilFilter.setEnabled(true);
			airFilter.setEnabled(true);
			oilairFilter.setEnabled(true);
			oil.setEnabled(true);
			motorOil.setEnabled(true);
			resetTime.setEnabled(true);
			sponge.setEnabled(true);
			cooler.setEnabled(true);
			transducer.setEnabled(true);
			bucket.setEnabled(true);
			device.setEnabled(true);
			floor.setEnabled(true);
			fan.setEnabled(true);
			inValve.setEnabled(true);
			pressValve.setEnabled(true);
			tempValve.setEnabled(true);
			pressMeter.setEnabled(true);
			safeValve.setEnabled(true);
			seal.setEnabled(true);
			master.setEnabled(true);
		}
	}
	
	/**
	 * 按照已保存的维护数据设置各checkBox是否被选择
	 */
	private void setCheckBoxValue(){
		oilFilter.setChecked(Data_Source.maintain.maintain20000.gh_oilFilter);
		airFilter.setChecked(Data_Source.maintain.maintain20000.gh_airFilter);
		oilairFilter.setChecked(Data_Source.maintain.maintain20000.gh_oilAirFilter);
		oil.setChecked(Data_Source.maintain.maintain20000.gh_oil);
		motorOil.setChecked(Data_Source.maintain.maintain20000.gh_motorOil);
		resetTime.setChecked(Data_Source.maintain.maintain20000.gh_timeReset);
		sponge.setChecked(Data_Source.maintain.maintain20000.gh_sponge);
		cooler.setChecked(Data_Source.maintain.maintain20000.qj_cooler);
		transducer.setChecked(Data_Source.maintain.maintain20000.qj_transducer);
		bucket.setChecked(Data_Source.maintain.maintain20000.qj_bucket);
		device.setChecked(Data_Source.maintain.maintain20000.qj_device);
		floor.setChecked(Data_Source.maintain.maintain20000.qj_floor);
		fan.setChecked(Data_Source.maintain.maintain20000.jc_fan);
		inValve.setChecked(Data_Source.maintain.maintain20000.jc_inAirValve);
		pressValve.setChecked(Data_Source.maintain.maintain20000.jc_pressureValve);
		tempValve.setChecked(Data_Source.maintain.maintain20000.jc_temperatureValve);
		pressMeter.setChecked(Data_Source.maintain.maintain20000.jc_pressureMeter);
		safeValve.setChecked(Data_Source.maintain.maintain20000.jc_safeValve);
		seal.setChecked(Data_Source.maintain.maintain20000.jc_seal);
		master.setChecked(Data_Source.maintain.maintain20000.jc_master);
	}
	
	/**
	 * 保存所有选项内容
	 */
	private void getContent(){
		// Writes all 20 checkbox states into maintain20000. The order differs from
		// setCheckBoxValue, but each field is paired with the same checkbox in both methods.
		Data_Source.maintain.maintain20000.gh_oilFilter = oilFilter.isChecked();
		Data_Source.maintain.maintain20000.gh_airFilter = airFilter.isChecked();
		Data_Source.maintain.maintain20000.gh_oilAirFilter = oilairFilter.isChecked();
		Data_Source.maintain.maintain20000.gh_motorOil = motorOil.isChecked();
		Data_Source.maintain.maintain20000.gh_oil = oil.isChecked();
		Data_Source.maintain.maintain20000.gh_timeReset = resetTime.isChecked();
		Data_Source.maintain.maintain20000.gh_sponge = sponge.isChecked();
		Data_Source.maintain.maintain20000.qj_cooler = cooler.isChecked();
		Data_Source.maintain.maintain20000.qj_transducer = transducer.isChecked();
		Data_Source.maintain.maintain20000.qj_bucket = bucket.isChecked();
		Data_Source.maintain.maintain20000.qj_device = device.isChecked();
		Data_Source.maintain.maintain20000.qj_floor = floor.isChecked();
		Data_Source.maintain.maintain20000.jc_fan = fan.isChecked();
		Data_Source.maintain.maintain20000.jc_inAirValve = inValve.isChecked();
		Data_Source.maintain.maintain20000.jc_temperatureValve = tempValve.isChecked();
		Data_Source.maintain.maintain20000.jc_safeValve = safeValve.isChecked();
		Data_Source.maintain.maintain20000.jc_pressureMeter = pressMeter.isChecked();
		Data_Source.maintain.maintain20000.jc_seal = seal.isChecked();
		Data_Source.maintain.maintain20000.jc_master = master.isChecked();
		Data_Source.maintain.maintain20000.jc_pressureValve = pressValve.isChecked();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		// Leaving through the up arrow still passes through onPause, so unfinished choices are
		// saved.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		// 获得checkBox选项
		super.onPause();
		
		// Saving is skipped for a finished plan, which leaves the locked record as it was. onPause
		// also runs when the button opens the next screen, so that screen sees the current ticks.
		if(Data_Source.maintain.finish != true){
			getContent();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 当已经收集到所有的checkBox选项，则退出该页面
		if(Data_Source.maintain.checkFlag == true){
			finish();
		}
	}
	protected void setStatusBar() {
		// 状态栏透明
		StatusBarTint statusBar = new StatusBarTint();
		statusBar.setTransparent(this);
	}
}
