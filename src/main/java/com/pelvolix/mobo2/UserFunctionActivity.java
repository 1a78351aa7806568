/*
 * Serves as the main menu after login. It reads the user and company from the intent, overwrites
 * the company's contact phone and name with the user's name and company, and shows the company
 * name in a custom action bar. Each of the five tiles starts a screen and passes the user along,
 * except for a user whose pass string equals a fixed value, who is sent to the splash screen
 * instead. At start it may offer an update at most once per day of the month. Back sends the app
 * to the launcher rather than closing it. The contact tile lets the user pick a number and opens
 * the dialer with it.
 */
package com.pelvolix.mobo2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo.service.SearchPartInfoActivity;
import com.pelvolix.mobo.user.UserMaintainActivity;

import java.util.Calendar;

public class UserFunctionActivity extends Activity implements View.OnClickListener {

	private View controlLayout;
	private View serverlistLayout;
	private View contactLayout;
	private View serverManageLayout;
	private View partCheckLayout;
	private CURRENTUSER currentuser;
	private SharedPreferences sp;
	private Company company;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_function);
		setStatusBar();
		Intent intent = getIntent();
		currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
		company = (Company) intent.getSerializableExtra("COMPANY");
		// UserActivity builds its list query from contactPhone, so this makes the query use the
		// user name.
		company.contactPhone = currentuser.getUserName();
		company.name = currentuser.getCompany();
		setcustomActionBar(currentuser.getCompany());
		InitView();
		CheckVersion();
	}

	/**
	 * 初始化控件
	 */
	private void InitView() {
		controlLayout = findViewById(R.id.control_userfunction);
		serverlistLayout = findViewById(R.id.serverlist_userfunction);
		contactLayout = findViewById(R.id.contact_userfunction);
		serverManageLayout = findViewById(R.id.serverManage_userfunction);
		partCheckLayout = findViewById(R.id.partCheck_userfunction);
		controlLayout.setOnClickListener(this);
		serverlistLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		serverManageLayout.setOnClickListener(this);
		partCheckLayout.setOnClickListener(this);
	}

	private void CheckVersion() {
		// Only the day of the month is stored, so a prompt on the 15th blocks another on the 15th
		// of a later month. The default of 0 lets the first run prompt.
		int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		Log.d("date", "" + date);
		sp = getSharedPreferences("VersionCheck", 0);
		int lastdate = sp.getInt("Date", 0);
		// Both conditions must hold: the newer version compares greater and the update-check
		// string starts with "1". The date is saved only when the dialog is shown.
		if ((SettingsActivity.compareVersion(currentuser.getNewVersion(), currentuser
				.getNowVersion()) > 0)
				&& (currentuser.getUpdateCheck().substring(0, 1).equals("1"))) {
			if (lastdate != date) {
				showUpdateDialog();
				sp.edit().putInt("Date", date).commit();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_function, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			Intent intent = new Intent(UserFunctionActivity.this,
					SettingsActivity.class);
			intent.putExtra("CURRENTUSER", currentuser);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Checked before the tile switch, so this user reaches the splash screen from any tile.
		if(currentuser.getPassStrings().equals("0000")) {
			startActivity(new Intent(this, SplashActivity.class));
		} else {
			switch (v.getId()) {
		case R.id.control_userfunction:
			Intent in1 = new Intent(UserFunctionActivity.this,
					UserActivity.class);
			in1.putExtra("CURRENTUSER", currentuser);
			in1.putExtra("COMPANY", company);
			startActivity(in1);
			break;
		case R.id.contact_userfunction:
			selectShowDialog();
			break;
		case R.id.partCheck_userfunction:
			Intent in2 = new Intent(UserFunctionActivity.this,
					SearchPartInfoActivity.class);
			in2.putExtra("CURRENTUSER", currentuser);
			startActivity(in2);
			break;
		case R.id.serverManage_userfunction:
			Intent in3 = new Intent(UserFunctionActivity.this,
					ServerManageActivity.class);
			in3.putExtra("CURRENTUSER", currentuser);
			startActivity(in3);
			break;
		case R.id.serverlist_userfunction:
			Intent in = null;
			// Users matching this right code get the map screen with the company code and method
			// 0; all others get UserMaintainActivity.
			if (currentuser.getFatherRight().equals("0199")) {
				in = new Intent(UserFunctionActivity.this,
						ServerlistMapActivity.class);
				in.putExtra("companycode", company.companyID);
				in.putExtra("method", 0);
				in.putExtra("CURRENTUSER", currentuser);
			} else {
				in = new Intent(UserFunctionActivity.this,
						UserMaintainActivity.class);
			}
			in.putExtra("CURRENTUSER", currentuser);
			startActivity(in);
			break;
		default:
			break;
		}
		}
	}

	/**
	 * This is a plain Activity, so it uses the framework action bar. DISPLAY_SHOW_CUSTOM replaces
	 * the other display options, leaving only the centred custom title view.
	 */
	private void setcustomActionBar(String sometext) {
		android.app.ActionBar.LayoutParams abLayoutParams = new android.app.ActionBar.LayoutParams(
				android.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		LayoutInflater localLayoutInflater = LayoutInflater.from(this);
		View view = localLayoutInflater.inflate(R.layout.actionbar_layout,null);
		TextView textView = (TextView) view.findViewById(R.id.title_actionbar);
		textView.setText(sometext);
		ActionBar abar = getActionBar();
		abar.setCustomView(view, abLayoutParams);
		abar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		abar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// Starting the home screen instead of calling super keeps this activity alive in the
		// background.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.new_version_detected) + currentuser.getNewVersion());
		builder.setMessage(getString(R.string.view_details));
		builder.setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(UserFunctionActivity.this,
						SettingsActivity.class);
				intent.putExtra("CURRENTUSER", currentuser);
				// Mode 1 is passed so the settings screen can open in its update mode; Cancel only
				// dismisses the dialog.
				intent.putExtra("mode", 1);
				startActivity(intent);
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	protected void setStatusBar(){
		StatusBarTint statusBarTint = new StatusBarTint();
		statusBarTint.setTransparent(this);
	}
	
	private void selectShowDialog() {
		String items[] = {"当地服务员 ", "夜间值班 ", "客服电话 "};
		String items_EN[] = {"Servicer ", "Night duty ", "Customer service "};
		// Any language other than "cn" gets the English labels.
		if(!currentuser.getLanguage().equals("cn")) {
			items = items_EN;
		}
		items[0] += company.serverPhone;
		// The night-duty number is shown and dialable only for this right code; other users see
		// dashes, and tapping that entry does nothing.
		if(currentuser.getFatherRight().equals("0199")) {
			items[1] += "13800000000";
		} else {
			items[1] += "-----------";
		}
		items[2] += "400-000-0000";
		new AlertDialog.Builder(this)
			.setTitle(R.string.please_select)
			.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0) {
						showPhoneDialog(company.serverPhone);
					} else if(which == 1) {
						if(currentuser.getFatherRight().equals("0199")) {
							showPhoneDialog("13800000000");
						}
					} else if(which == 2) {
						showPhoneDialog("4000000000");
					}
				}
			})
			.create().show();
	}
	
	private void callPhone(String phoneNum) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		// ACTION_DIAL only opens the dialer with the number filled in, so the user still places
		// the call.
		intent.setData(Uri.parse("tel:" + phoneNum));
		startActivity(intent);
	}
	
	private void showPhoneDialog(final String phoneNum) {
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.mytextview, (ViewGroup) findViewById(R.id.layout_mytextview));
		TextView phoneText = (TextView) view.findViewById(R.id.textview_mytextview);
		phoneText.setText(phoneNum);
		// The number is enlarged so it is easy to check before Call opens the dialer.
		phoneText.setTextSize(20);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callPhone(phoneNum);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
}
