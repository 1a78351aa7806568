/*
 * Searches the server for companies or customers by name or by 11-digit account and lists the hits
 * in a CompanyListFragment. The "method" extra from the launching intent picks the hint, the input
 * type and the command. Mode 1 searches by name (a1), 2 by account (a2), 3 by either one, chosen
 * by whether the input is all digits, and 4 by customer name (I). A click cleans the input, builds
 * the command, shows a spinner and starts findCompanyThread. That thread GETs urlstr plus the
 * command and posts the result to handler. On success DecodeUpdata turns the reply into Company
 * objects and List_updata replaces the result fragment. With an empty field the same button acts
 * as cancel and closes the activity.
 */
package com.pelvolix.mobo2;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
import com.pelvolix.mclass.StatusBarTint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindCompanyActivity extends AppCompatActivity
{

	/**
	 * Cleared and refilled on each successful search; List_updata turns it into list rows.
	 */
	private List<Company> companies = new ArrayList<>();

	// 界面组件
	private Button findButton;
	private EditText findEdit;
	private ListView listview;
	private FragmentManager fragmentmanager;
	private CompanyListFragment listFragment;

	// 自定义数据类
	private CURRENTUSER currentuser;
	// 变量,list数据
	private List<Map<String, Object>> name = null;

	/**
	 * Search mode 1 to 4, read from the intent; any other value gets no hint and starts no search.
	 */
	private int method;

	private ProgressDialog prodialog;
	/**
	 * The host comes from the "mobo.host" system property, with a default when it is unset. The
	 * URL already ends in "&", so the thread appends "command=..." directly.
	 */
	private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
	// 常量
	private final int FIND_FINISH = 1;
	private final int FIND_ERROR = 2;
	private final int CONN_ERROR = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_company);
		setStatusBar();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setTitle(getString(R.string.search_company));
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Intent intent = this.getIntent();
		currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
		// getExtras() needs the intent to carry extras; getInt returns 0 when "method" is absent.
		method = this.getIntent().getExtras().getInt("method");
		Init_View();
		fragmentmanager = this.getFragmentManager();

	}

	private void Init_View()
	{
		findEdit = (EditText) findViewById(R.id.edit_findcompany);
		findEdit.setFocusableInTouchMode(true);
		findEdit.requestFocus();
		// 显示键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		if (method == 1 || method == 4)
		{
			findEdit.setHint(R.string.company_name);
		} else if (method == 2)
		{
			findEdit.setHint(R.string.account);
			findEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		// 公司名或账号查询
		else if (method == 3)
		{
			findEdit.setHint(R.string.company_or_account);
		}
		findEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// An empty field labels the button cancel, and the click handler matches this by
				// finishing on empty input.
				if (s.length() == 0)
				{
					findButton.setText(R.string.cancel);
				} else
				{
					findButton.setText(R.string.search);
				}
			}
		});
		// The watcher above reads findButton only on later text edits, which come after this
		// assignment.
		findButton = (Button) findViewById(R.id.button_findcompany);
		findButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String nameorcode = findEdit.getText().toString();
				// Runs before the empty check, swapping characters that would clash with the query
				// string or with the "@" command separator.
				nameorcode = charSwitch(nameorcode);
				String passStrings = currentuser.getPassStrings();
				if (nameorcode.length() == 0)
				{
					FindCompanyActivity.this.finish();
				} else
				{
					if (method == 1)
					{
						if (!nameorcode.equals(""))
						{

							try
							{
								// 编码处理
								nameorcode = URLEncoder.encode(nameorcode,
										"gb2312");
							} catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
								nameorcode = null;
							}
							// The command is "a1@" plus the encoded name, the pass string and the
							// user name, each joined by "@".
							String command = "a1@" + nameorcode + "@"
									+ passStrings + "@"
									+ currentuser.getUserName();
							showDialog();
							new findCompanyThread(command).start();
						} else
						{
							Toast.makeText(FindCompanyActivity.this,
									R.string.please_enter_complete,
									Toast.LENGTH_LONG).show();
						}
					} else if (method == 2)
					{
						// Only the length is checked here; the phone input type set in Init_View
						// only limits the keyboard.
						if (nameorcode.length() == 11)
						{
							String command = "a2@" + nameorcode + "@"
									+ passStrings;
							showDialog();
							new findCompanyThread(command).start();
						} else
						{
							Toast.makeText(FindCompanyActivity.this,
									R.string.please_enter_complete,
									Toast.LENGTH_LONG).show();
						}
					} else if (method == 3)
					{
						// matches() needs the whole string to be digits. For example,
						// "13800000000" (11 digits) takes the a2 account path, while "abc1" is
						// encoded and sent as an a1 name search.
						Pattern pattern = Pattern.compile("[0-9]*");
						Matcher matcher = pattern.matcher(nameorcode);
						// 输入为空
						if (nameorcode.equals(""))
						{
							Toast.makeText(FindCompanyActivity.this,
									R.string.please_enter_complete,
									Toast.LENGTH_LONG).show();

						}
						// 账号
						else if (matcher.matches())
						{
							if (nameorcode.length() == 11)
							{
								String command = "a2@" + nameorcode + "@"
										+ passStrings;
								showDialog();
								new findCompanyThread(command).start();
							} else
							{
								Toast.makeText(FindCompanyActivity.this,
										R.string.please_enter_complete,
										Toast.LENGTH_LONG).show();
							}
						} else
						{
							// 编码处理
							try
							{
								nameorcode = URLEncoder.encode(nameorcode,
										"gb2312");
							} catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
								nameorcode = null;
							}
							String command = "a1@" + nameorcode + "@"
									+ passStrings + "@"
									+ currentuser.getUserName();
							showDialog();
							new findCompanyThread(command).start();
						}
					}
					// 客户名查询
					else if (method == 4)
					{
						if (!nameorcode.equals(""))
						{

							try
							{
								// 编码处理
								nameorcode = URLEncoder.encode(nameorcode,
										"gb2312");
							} catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
								nameorcode = null;
							}
							// Field order differs from a1: user name first, then the encoded name,
							// then the pass string.
							String command = "I" + currentuser.getUserName()
									+ "@" + nameorcode + "@" + passStrings;
							showDialog();
							new findCompanyThread(command).start();
						} else
						{
							Toast.makeText(FindCompanyActivity.this,
									R.string.please_enter_complete,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				// 隐藏键盘
				InputMethodManager manager = (InputMethodManager) FindCompanyActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden after every click, including clicks that only show a
				// toast.
				manager.hideSoftInputFromWindow(findEdit.getWindowToken(), 0);
			}
		});
	}

	private void List_updata()
	{
		// Each row maps "name", "code" (the contact phone) and the "indicator" drawable for
		// CompanyListFragment.
		name = new ArrayList<Map<String, Object>>();
		if (companies != null)
		{
			for (int i = 0; i < companies.size(); i++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", companies.get(i).name);
				map.put("code", companies.get(i).contactPhone);
				map.put("indicator", R.drawable.indicator);
				name.add(map);
			}
		}
		FragmentTransaction transaction = fragmentmanager.beginTransaction();
		// The previous result fragment is removed before the new one is added, so the container
		// holds one list at a time.
		if (listFragment != null)
		{
			transaction.remove(listFragment);
			listFragment.onDestroy();
		}
		listFragment = new CompanyListFragment(name, method);
		listFragment.currentuser = currentuser;
		transaction.add(R.id.content_findcompany, listFragment);
		transaction.commit();
	}

	// 网络访问就要开子线程，否则会阻塞主线程致使Activity无响应
	public class findCompanyThread extends Thread
	{
		String Command;
		String URLSTR;
		String line;
		String str;

		public findCompanyThread(String command)
		{
			this.Command = command;
			URLSTR = urlstr + "command=" + Command;

		}

		@Override
		public void run()
		{
			super.run();
			URL url = null;
			HttpURLConnection uRLConnection = null;
			try
			{
				url = new URL(URLSTR);
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			try
			{
				url = new URL(URLSTR);
				uRLConnection = (HttpURLConnection) url
						.openConnection();
				// 10-second connect timeout.
				uRLConnection.setConnectTimeout(10000);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						uRLConnection.getInputStream()));
				line = in.readLine();
				in.close();
				Message mes = Message.obtain();
				// A reply starting with "a1" or "I1" means success, and "a0" or "I0" means
				// failure. The text after the two-character prefix goes in mes.obj, so "a1xyz"
				// gives "xyz". A null or too-short line throws and is reported as CONN_ERROR.
				if (line.substring(0, 2).equals("a1")
						|| line.substring(0, 2).equals("I1"))
				{
					mes.what = FIND_FINISH;
				} else if (line.equals("a0") || line.equals("I0"))
				{
					mes.what = FIND_ERROR;
				}
				mes.obj = line.substring(2);
				Log.d("findcompany", line);
				handler.sendMessage(mes);
			} catch (Exception e)
			{
				Message mes = Message.obtain();
				mes.what = CONN_ERROR;
				handler.sendMessage(mes);
				e.printStackTrace();

			} finally
			{
				// The connection is disconnected in the finally block, whether the request
				// succeeded or threw.
				if (uRLConnection != null)
				{
					uRLConnection.disconnect();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case FIND_FINISH:
				Toast.makeText(FindCompanyActivity.this, R.string.success,
						Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				// 查询成功时更新数据集
				DecodeUpdata((String) msg.obj);
				break;
			case FIND_ERROR:
				Toast.makeText(FindCompanyActivity.this, R.string.fail,
						Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			case CONN_ERROR:
				Toast.makeText(FindCompanyActivity.this,
						R.string.network_connection_error, Toast.LENGTH_LONG)
						.show();
				prodialog.dismiss();
				break;
			}
		}
	};

	private void DecodeUpdata(String str)
	{
		StringDeal dodeal = new StringDeal();
		// 拆分主要信息项
		String[] mainStringSeq = dodeal.stringSeparation(str);
		int length = mainStringSeq.length;
		// New results replace the old ones rather than being appended.
		companies.clear();
		for (int i = 0; i < length; i++)
		{
			// 拆分子信息
			String[] minorStringSeq = dodeal.minorstringSeparation(mainStringSeq[i]);
			companies.add(giveCompanyClass(minorStringSeq));
		}
		List_updata();
	}

	private Company giveCompanyClass(String[] str)
	{
		// Each field array needs at least two entries: index 0 is the contact phone and index 1
		// the name. A shorter array throws ArrayIndexOutOfBoundsException.
		Company company = new Company();
		company.name = str[1];
		company.contactPhone=str[0];
		return company;
	}

	private void showDialog()
	{
		prodialog = new ProgressDialog(this);
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 圆形的进度条
		prodialog.setMessage(getString(R.string.please_wait));
		prodialog.show(); // 进度条显示
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			return true;
		} else if (id == android.R.id.home)
		{
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private String charSwitch(String str)
	{
		// These characters are not special in a regex, so replaceAll swaps them literally. For
		// example, "A&B,C@D" becomes "A/B.C;D".
		str = str.replaceAll("&", "/");
		str = str.replaceAll(",", ".");
		str = str.replaceAll("@", ";");
		Log.d("switch", str);
		return str;
	}

	protected void setStatusBar()
	{
		new StatusBarTint().setTransparent(this);
	}
}
