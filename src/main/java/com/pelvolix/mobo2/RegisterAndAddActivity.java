/*
 * Shows a screen with two tappable views and sends each tap to a follow-up screen: one opens
 * RegisterActivity and the other opens AddDeviceActivity. The CURRENTUSER extra that started this
 * activity is passed on to whichever screen opens, so both follow-ups get the same user object.
 * The action bar's up arrow closes this screen.
 */
package com.pelvolix.mobo2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class RegisterAndAddActivity extends Activity implements View.OnClickListener{
	
	private View registerLayout;
	private View addLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_and_add);
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.registered_customers_equipment);
		// InitView must run after setContentView, because findViewById searches the layout set
		// there.
		InitView();
	}
	
	private void InitView() {
		registerLayout=findViewById(R.id.register_registerandadd);
		addLayout=findViewById(R.id.add_registerandadd);
		registerLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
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
		}else if (id == android.R.id.home){   //启用actionbar图标返回功能
			// finish() ends this activity, so the user returns to the activity beneath it on the
			// back stack.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View arg0) {
		int id=arg0.getId();
		switch(id){
		case R.id.register_registerandadd:
		{
			Intent intent = new Intent(RegisterAndAddActivity.this, RegisterActivity.class);
			// If the caller passed no user, getSerializableExtra yields null, and that null is
			// passed on unchanged.
			intent.putExtra("CURRENTUSER", getIntent().getSerializableExtra("CURRENTUSER"));
			startActivity(intent);
			break;
		}
		case R.id.add_registerandadd:
		{
			Intent intent = new Intent(RegisterAndAddActivity.this, AddDeviceActivity.class);
			intent.putExtra("CURRENTUSER", getIntent().getSerializableExtra("CURRENTUSER"));
			startActivity(intent);
			break;
		}
		}
	}
}
