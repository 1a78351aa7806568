/*
 * Shows one fault record passed as the "NotyMessage" string-array extra. Entries 8 to 14 get unit
 * suffixes, and entry 15 is an integer bit mask split into eight indicators, each "1" in green or
 * "0" in red. The fault text comes from Data_Source.GetError using entries 6 and 7. Entries 1 to 5
 * fill the customer lines.
 */
package com.pelvolix.mobo2;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

public class ShowErrMessageActivity extends Activity {

	// 主板外部反馈
	private TextView motor_OutIO;

	// 风机外部反馈
	private TextView fan_OutIO;

	// 抱闸外部反馈
	private TextView electric_OutIO;

	// 复位外部反馈
	private TextView IO21_OutIO;

	// 主板内部查询
	private TextView motor_InIO;

	// 风机内部查询
	private TextView fan_InIO;

	// IO8内部查询
	private TextView IO8_InIO;

	// 差异内部查询
	private TextView deference_InIO;

	// 输出电流
	private TextView outCurrent;

	// 运行时间
	private TextView Time;

	// 输出温度
	private TextView outTemperature;

	// 母线电压
	private TextView busVoltage;

	// 输出频率
	private TextView outFrequency;

	// 输出压力
	private TextView outPress;

	// 输出电压
	private TextView outVoltage;

	// 输出传感器
	private TextView Trans;

	// 故障代码
	private TextView errType;

	// 客户公司
	private TextView custom;

	// 整机地址
	private TextView address;

	// 联系人
	private TextView contact;

	// 整机编号
	private TextView number;

	private Bundle bundle;

	private String[] msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_err_message);
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		bundle = getIntent().getExtras();
		// The array must hold at least 16 entries, and entries 6, 7, 13 and 15 must parse as
		// numbers. Otherwise Init_View throws.
		msg = bundle.getStringArray("NotyMessage");
		Init_View();
	}

	private void Init_View() {
		int iocode;
		// Divides the raw pressure by 100, so "1234" shows as 12.34 MPa. Because a double is
		// printed, "100" shows as "1.0MPa".
		double outPressNum = Double.parseDouble(msg[13]) / 100;
		motor_OutIO = (TextView) findViewById(R.id.outmotor_showerrmsg);
		fan_OutIO = (TextView) findViewById(R.id.outfan_showerrmsg);
		electric_OutIO = (TextView) findViewById(R.id.outelectric_showerrmsg);
		IO21_OutIO = (TextView) findViewById(R.id.out21_showerrmsg);

		motor_InIO = (TextView) findViewById(R.id.inmotor_showerrmsg);
		fan_InIO = (TextView) findViewById(R.id.infan_showerrmsg);
		IO8_InIO = (TextView) findViewById(R.id.in8_showerrmsg);
		deference_InIO = (TextView) findViewById(R.id.indifference_showerrmsg);

		outCurrent = (TextView) findViewById(R.id.putcurrent_showerrmsg);
		Time = (TextView) findViewById(R.id.time_showerrmsg);
		outTemperature = (TextView) findViewById(R.id.temperature_showerrmsg);
		busVoltage = (TextView) findViewById(R.id.busvoltage_showerrmsg);
		outFrequency = (TextView) findViewById(R.id.frequency_showerrmsg);
		outPress = (TextView) findViewById(R.id.press_showerrmsg);
		outVoltage = (TextView) findViewById(R.id.voltage_showerrmsg);

		Trans = (TextView) findViewById(R.id.trans_showerrmsg);

		errType = (TextView) findViewById(R.id.type_showerrmsg);

		custom = (TextView) findViewById(R.id.custom_showerrmsg);
		address = (TextView) findViewById(R.id.address_showerrmsg);
		contact = (TextView) findViewById(R.id.contact_showerrmsg);
		number = (TextView) findViewById(R.id.number_showerrmsg);

		outCurrent.setText(msg[8] + "A");
		Time.setText(msg[9] + "h");
		outTemperature.setText(msg[10] + "℃");
		busVoltage.setText(msg[11] + "V");
		// Keeps only the first three characters, so "50.00" shows as "50.Hz". A string shorter
		// than three characters throws.
		outFrequency.setText(msg[12].substring(0, 3) + "Hz");
		outPress.setText(outPressNum + "MPa");
		outVoltage.setText(msg[14] + "V");

		Trans.setText("G" + msg[6]);
		// 内部查询赋值
		iocode = Integer.parseInt(msg[15]);
		// 主机检测
		if ((iocode & 0x10) == 0x10) {
			motor_OutIO.setText("1");
			motor_OutIO.setTextColor(Color.GREEN);
		} else {
			motor_OutIO.setText("0");
			motor_OutIO.setTextColor(Color.RED);
		}
		// 风机检测
		if ((iocode & 0x40) == 0x40) {
			fan_OutIO.setText("1");
			fan_OutIO.setTextColor(Color.GREEN);
		} else {
			fan_OutIO.setText("0");
			fan_OutIO.setTextColor(Color.RED);
		}
		// 抱闸检测
		if ((iocode & 0x80) == 0x80) {
			electric_OutIO.setText("1");
			electric_OutIO.setTextColor(Color.GREEN);
		} else {
			electric_OutIO.setText("0");
			electric_OutIO.setTextColor(Color.RED);
		}
		// 复位检测
		if ((iocode & 0x20) == 0x20) {
			IO21_OutIO.setText("1");
			IO21_OutIO.setTextColor(Color.GREEN);
		} else {
			IO21_OutIO.setText("0");
			IO21_OutIO.setTextColor(Color.RED);
		}
		// 主机检测
		if ((iocode & 0x01) == 0x01) {
			motor_InIO.setText("1");
			motor_InIO.setTextColor(Color.GREEN);
		} else {
			motor_InIO.setText("0");
			motor_InIO.setTextColor(Color.RED);
		}
		// 风机检测
		if ((iocode & 0x02) == 0x02) {
			fan_InIO.setText("1");
			fan_InIO.setTextColor(Color.GREEN);
		} else {
			fan_InIO.setText("0");
			fan_InIO.setTextColor(Color.RED);
		}
		// IO8检测
		if ((iocode & 0x04) == 0x04) {
			IO8_InIO.setText("1");
			IO8_InIO.setTextColor(Color.GREEN);
		} else {
			IO8_InIO.setText("0");
			IO8_InIO.setTextColor(Color.RED);
		}
		// 差异检测
		if ((iocode & 0x08) == 0x08) {
			deference_InIO.setText("1");
			deference_InIO.setTextColor(Color.GREEN);
		} else {
			deference_InIO.setText("0");
			deference_InIO.setTextColor(Color.RED);
		}

		// Entry 6 is used twice, once as the sensor label above and once as the first lookup key
		// here.
		errType.setText(Data_Source.GetError(Double.parseDouble(msg[6]),
				Double.parseDouble(msg[7])));

		custom.setText("客户：" + msg[2]);
		address.setText("地址：" + msg[3]);
		// Shows entry 5 before entry 4, separated by a space.
		contact.setText("联系人：" + msg[5] + " " + msg[4]);
		number.setText("整机编号：" + msg[1]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
