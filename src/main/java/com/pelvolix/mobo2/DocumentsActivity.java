/*
 * Hosts a three-tab documents screen for the user passed in the intent as "CURRENTUSER". A tab
 * header click maps to an index, and SetTabSelection hides every fragment it holds, shows the
 * chosen tab's underline, and either shows that fragment or creates it with the user's language
 * and, for the two HCFragment tabs, a G1000 or CP700 type. The tags tab0 to tab2 given when adding
 * are the ones onCreate looks up after a restore, so the tab logic finds the existing fragments
 * instead of adding second copies.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;

/**
 * Three tabs share one container. Each fragment is created on first use or restored by the
 * manager, and then only hidden or shown, so it keeps its state between tab switches.
 */
public class DocumentsActivity extends AppCompatActivity implements
		View.OnClickListener {

	/**
	 * Read once in onCreate; its language is handed to each fragment when that fragment is first
	 * created.
	 */
	private CURRENTUSER currentuser;
	private FragmentManager fragmentmanager;
	private LHHTFragment lhhtfragment;
	private HCFragment hcfragment;
	private HCFragment cp700fragment;
	
	private View lhht_title;
	private View hc_title;
	private View cp700_title;
	private TextView lhht_text;
	private TextView lhht_liner;
	private TextView hc_text;
	private TextView hc_liner;
	private TextView cp700_text;
	private TextView cp700_liner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documents);

		setStatusBar();

		//显示标题并设置Back为系统默认
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.title_activity_documents);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		currentuser = (CURRENTUSER) getIntent().getSerializableExtra(
				"CURRENTUSER");
		// 初始化控件
		Init_view();
		fragmentmanager = getFragmentManager();
		// After recreation the manager has already restored the fragments, so the fields are
		// refilled from their tags; otherwise SetTabSelection would see null fields and add
		// duplicates.
		if (savedInstanceState != null) {
			lhhtfragment = (LHHTFragment) fragmentmanager.findFragmentByTag("tab0");
			hcfragment = (HCFragment) fragmentmanager.findFragmentByTag("tab1");
			cp700fragment = (HCFragment) fragmentmanager.findFragmentByTag("tab2");
		}
		// Tab 0 is selected on every creation, including after a restore.
		SetTabSelection(0);
	}

	private void Init_view() {
		lhht_title = findViewById(R.id.lhht_layout);
		hc_title = findViewById(R.id.hc_layout);
		cp700_title = findViewById(R.id.CP700_layout);
		lhht_text = (TextView) findViewById(R.id.lhht_text);
		lhht_liner = (TextView) findViewById(R.id.tab_lhht_liner);
		hc_text = (TextView) findViewById(R.id.hc_text);
		hc_liner = (TextView) findViewById(R.id.tab_hc_liner);
		cp700_text = (TextView) findViewById(R.id.cp700_text);
		cp700_liner = (TextView) findViewById(R.id.tab_cp700_liner);

		lhht_title.setOnClickListener(this);
		hc_title.setOnClickListener(this);
		cp700_title.setOnClickListener(this);
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.documents, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {

			// Explains the screen in a dialog; the OK button has no listener, so it only closes
			// the dialog.
			AlertDialog.Builder explanation = new AlertDialog.Builder(this);
			explanation.setTitle(R.string.explanation);
			explanation.setMessage(R.string.error_explanation);
			explanation.setPositiveButton(R.string.ok, null);
			explanation.create().show();
			return true;
		} else if (id == android.R.id.home) {
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lhht_layout:
			SetTabSelection(0);
			break;
		case R.id.hc_layout:
			SetTabSelection(1);
			break;
		case R.id.CP700_layout:
			SetTabSelection(2);
			break;
		default:
			break;
		}
	}

	/**
	 * All changes for one switch go into a single transaction, so hiding the old tab and showing
	 * or adding the new one commit together; an index outside 0 to 2 only hides everything.
	 */
	private void SetTabSelection(int index) {
		// 还原选项卡状态
		ClearSelection_title();
		FragmentTransaction transaction = fragmentmanager.beginTransaction();

		// 隐藏碎片集
		HideFragment(transaction);
		switch (index) {
		case 0:
			lhht_liner.setVisibility(View.VISIBLE);
			if (lhhtfragment == null) {
				lhhtfragment = new LHHTFragment();
				lhhtfragment.language = currentuser.getLanguage();
				transaction.add(R.id.content_documents, lhhtfragment, "tab0");
			} else
				transaction.show(lhhtfragment);
			break;
		case 1:
			hc_liner.setVisibility(View.VISIBLE);
			if (hcfragment == null) {
				hcfragment = new HCFragment();
				hcfragment.language = currentuser.getLanguage();
				hcfragment.type = "G1000";
				transaction.add(R.id.content_documents, hcfragment, "tab1");
			} else
				transaction.show(hcfragment);
			break;
		case 2:
			cp700_liner.setVisibility(View.VISIBLE);
			if (cp700fragment == null) {
				cp700fragment = new HCFragment();
				cp700fragment.language = currentuser.getLanguage();
				cp700fragment.type = "CP700";
				transaction.add(R.id.content_documents, cp700fragment, "tab2");
			} else
				transaction.show(cp700fragment);
			break;
		default:
			break;
		}

		transaction.commit();
	}

	/**
	 * Makes all three underlines invisible, so only the one SetTabSelection then shows is marked.
	 */
	private void ClearSelection_title() {
		lhht_liner.setVisibility(View.INVISIBLE);
		hc_liner.setVisibility(View.INVISIBLE);
		cp700_liner.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides only fragments already created or restored; a null field is a tab not yet opened.
	 */
	private void HideFragment(FragmentTransaction transaction) {
		if (lhhtfragment != null)
			transaction.hide(lhhtfragment);
		if (hcfragment != null)
			transaction.hide(hcfragment);
		if (cp700fragment != null)
			transaction.hide(cp700fragment);
	}

	protected void setStatusBar() {
		// 透明状态栏
		StatusBarTint statusBarTint = new StatusBarTint();
		statusBarTint.setTransparent(this);
	}

}
