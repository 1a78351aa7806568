/*
 * Loads the current user's parts inventory from a server and shows it as a list in which each part
 * can be ticked and given a quantity. onCreate starts getInventoryThread, which sends one GET
 * request off the main thread and reports back through handler. On success, DataDeal rebuilds
 * partsList and checkSelected restores earlier picks from the shared
 * Data_Source.maintain.serverParts; only then is the adapter attached. The done menu item joins
 * the ticked rows into one string and returns it to the caller as the "selected" result extra.
 */
package com.pelvolix.mobo.service;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class InventoryInfoActivity extends Activity {
	private CURRENTUSER currentuser;
	private String urlstr;
	/**
	 * Rows parsed from the latest reply. The adapter, the click listeners and addContent all read
	 * and change these same objects, and each change shows up after notifyDataSetChanged.
	 */
	private List<PersonInventoryClass> partsList;
	/**
	 * Refilled on each done action with the rows whose selectFlag is "1". It holds references to
	 * the partsList objects, not copies.
	 */
	private List<PersonInventoryClass> selectedlist;
	private BaseAdapter mBaseAdapter;
	private SimpleAdapter adapter;
	private ListView listView;
	private ProgressDialog prodialog;
	
	/**
	 * Message codes the download thread posts to handler: a valid reply, a reply judged not found,
	 * and any exception during the request.
	 */
	private final int FIND_FINISH = 1;
	private final int FIND_ERROR = 2;
	private final int CONN_ERROR = 3;

	public InventoryInfoActivity() {
		partsList = new ArrayList<PersonInventoryClass>();
		selectedlist = new ArrayList<PersonInventoryClass>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_info);
		setStatusBar();
		ActionBar actionBar = getActionBar();
		// 设置使左上角的图标是否显示，如果设置成false，则没有程序图标，仅仅就个标题，否则，显示应用程序图标
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		// 设置应用程序左上角的图标
		actionBar.setIcon(R.drawable.mobo_blue);
		// 设置应用程序的标题
		actionBar.setTitle("库存信息");
		// The starting intent must carry a CURRENTUSER extra. Without it the cast yields null and
		// the next line throws.
		currentuser = (CURRENTUSER) this.getIntent().getSerializableExtra(
				"CURRENTUSER");
		urlstr = currentuser.getUrlString();
		
		// The list stays empty until the reply arrives, because the adapter is created only in the
		// FIND_FINISH case.
		StartSearchThread("p", currentuser.getUserName());

	}

	private void initViewAndData() {
		listView = (ListView) findViewById(R.id.listview_InventoryInfo);
		
		mBaseAdapter = new myBaseAdapter(this);
		listView.setAdapter(mBaseAdapter);
	}
	
	
	public void StartSearchThread(String prefix,String userName) {
		try {
			URLEncoder.encode(userName, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String Command = prefix + userName;
		// The spinner is shown before the thread starts so that every handler outcome has a dialog
		// to dismiss.
		showDialog();
		new getInventoryThread(Command).start();

	}

	/**
	 * Splits the reply body into records with StringDeal, then each record into fields, and
	 * replaces all earlier rows. checkSelected must run after the rebuild, because it marks the
	 * new row objects.
	 */
	private void DataDeal(String str) {
		String[] str1;
		StringDeal mDeal = new StringDeal();
		String[] result = mDeal.stringSeparation(str);
		int length = result.length;
		partsList.clear();
		for (int i = 0; i < length; i++) {
			str1 = mDeal.minorstringSeparation(result[i]);
			partsList.add(givePersonInventoryClass(str1));
		}
		checkSelected();
	}

	private PersonInventoryClass givePersonInventoryClass(String[] data) {

		PersonInventoryClass result = new PersonInventoryClass(data);
		return result;
	}

	/**
	 * Marks a row selected when both its code and company equal those of a serverParts entry, and
	 * copies that entry's quantity. Example: an entry with code A, company X and selectNumber "3"
	 * turns row A/X into flag "1" with quantity "3". Rows that match nothing keep the values they
	 * were built with. Every pair is compared, so the cost is entries times rows.
	 */
	private void checkSelected(){
		String Name, Company;
		String partName, partCompany;
		int serverSize = Data_Source.maintain.serverParts.size();
		int personSize = partsList.size();
		for(int i = 0;i < serverSize;i++){
			Name = Data_Source.maintain.serverParts.get(i).code;
			Company = Data_Source.maintain.serverParts.get(i).company;
			for(int j = 0;j < personSize;j++){
				partName = partsList.get(j).code;
				partCompany = partsList.get(j).company;
				if(Name.equals(partName) && Company.equals(partCompany)){
					partsList.get(j).selectFlag = "1";
					partsList.get(j).selectNumber = Data_Source.maintain.serverParts.get(i).selectNumber;
				}
			}
		}
	}
	
	private void showDialog(){
		prodialog = new ProgressDialog(this);
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialog.setMessage("正在加载...    ");
		prodialog.show();
	}
	
	// 显示listview自定义控件
	private final class ViewHolder {
		public Button addButton;
		public Button reducerButton;
		public TextView typeText;
		public TextView countText;
		public TextView selectedText;
		public View view;
		public CheckBox checkBox;
	}
	
	// 对listview自定义控件赋值
	private class myBaseAdapter extends BaseAdapter {

			private LayoutInflater inflater;
			private ViewHolder holder;

			@Override
			public int getCount() {
				
				return partsList.size();
			}

			@Override
			public Object getItem(int arg0) {
				
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				
				return 0;
			}

			// 绑定视图
			public myBaseAdapter(Context ctx) {
				inflater = LayoutInflater.from(ctx);
			}

			// 设定listview样式及赋值
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
					// Recycled views already carry their ViewHolder as the tag, so the id lookups
					// happen only when a row is first inflated.
					if (convertView == null)

					{
						convertView = inflater.inflate(R.layout.editparts_list,null);
						holder = new ViewHolder();
						holder.addButton = (Button) convertView.findViewById(R.id.add_EditParts);
						holder.reducerButton = (Button) convertView.findViewById(R.id.reduce_EditParts);
						holder.typeText = (TextView) convertView.findViewById(R.id.type_EditParts);
						holder.countText = (TextView) convertView.findViewById(R.id.count_EditParts);
						holder.view = convertView.findViewById(R.id.editview_EditParts);
						holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_EditParts);
						convertView.setTag(holder);
						holder.selectedText = (TextView) convertView.findViewById(R.id.userCount_EditParts);
					}

					else {
						holder = (ViewHolder) convertView.getTag();
					}

					holder.typeText.setText(partsList.get(position).name + " " + partsList.get(position).type);
					holder.countText.setText(partsList.get(position).company + " 库存：" + partsList.get(position).count);
					// Any flag other than "0" counts as ticked. INVISIBLE hides the quantity
					// controls but keeps their space in the layout.
					if(partsList.get(position).selectFlag.equals("0")){
						holder.checkBox.setChecked(false);
						holder.view.setVisibility(View.INVISIBLE);
					}else{
						holder.checkBox.setChecked(true);
						holder.view.setVisibility(View.VISIBLE);
					}
					holder.selectedText.setText(partsList.get(position).selectNumber);
					// Listeners are set on every bind, not only on inflation, because a recycled
					// view may now show a different position.
					holder.addButton.setOnClickListener(new mButtonListener(position));
					holder.reducerButton.setOnClickListener(new mButtonListener(position));
					holder.checkBox.setOnClickListener(new mButtonListener(position));
					return convertView;
			}
	}

	// 设定控件监听事件
	private class mButtonListener implements View.OnClickListener {

		private int position;

		public mButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {

			// One listener class serves a row's add, reduce and check views, so the clicked view's
			// id picks the action. Each branch edits the row in place and then redraws the whole
			// list.
			int id = v.getId();
			// 增加按钮的监听事件
			if (id == R.id.add_EditParts) {
				// selectNumber must hold an integer string and count a number string, or parsing
				// throws. The stock is truncated: with count "5.0", a quantity of 5 stays 5 and 4
				// becomes 5.
				int countFloat = Integer.parseInt(partsList.get(position).selectNumber);
				if(countFloat < (int)Double.parseDouble(partsList.get(position).count))
				countFloat += 1;
				partsList.get(position).selectNumber = "" + countFloat;
				mBaseAdapter.notifyDataSetChanged();
			}
			// 减少按钮的监听事件
			else if (id == R.id.reduce_EditParts) {
				// The quantity never drops below 1: 3 becomes 2, while 1 stays 1.
				int countFloat = Integer.parseInt(partsList.get(position).selectNumber);
				if(countFloat > 1)
				countFloat -= 1;
				partsList.get(position).selectNumber = "" + countFloat;
				mBaseAdapter.notifyDataSetChanged();
			}
			else if (id == R.id.checkBox_EditParts) {
				if(partsList.get(position).selectFlag.equals("0")){
					partsList.get(position).selectFlag = "1";
				}else{
					partsList.get(position).selectFlag = "0";
				}
				mBaseAdapter.notifyDataSetChanged();
			}
		}
	}
	
/**
 * Does its network work off the main thread and reports the outcome only through handler messages.
 * It never touches views.
 */
public class getInventoryThread extends Thread {

		String URLSTR;
		String Command;
		String line, result;

		public getInventoryThread(String c) {
			Command = c;
			// The command is appended to urlstr as is, so user "li" with prefix "p" gives urlstr
			// followed by "command=pli".
			URLSTR = urlstr + "command=" + c;
			Log.d("personinventory", URLSTR);
		}

		@Override
		public void run() {
			super.run();

			URL connet = null;
			try {
				connet = new URL(URLSTR);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			HttpURLConnection conn = null;
			BufferedReader br = null;
			try {
				URL url = new URL(URLSTR);
				conn = (HttpURLConnection) url
						.openConnection();
				// Connecting gives up after 10000 ms, and the exception lands in the catch below
				// as CONN_ERROR.
				conn.setConnectTimeout(10000);
				br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				
				line = br.readLine();
				
				Message msg = Message.obtain();
				// Success needs the line to start with "p1" and be longer than 10 characters. A
				// null or one-character line throws here and is reported as CONN_ERROR instead. In
				// both other outcomes the first two characters are stripped before the body is
				// posted.
				if (line.substring(0, 2).equals("p1") && line.length() > 10) {
					msg.what = FIND_FINISH;
				} else {
					msg.what = FIND_ERROR;
				}
				msg.obj = line.substring(2);
				Log.d("personinventory", line);
				handler.sendMessage(msg);

			} catch (Exception e1) {
				Message msg = Message.obtain();
				msg.what = CONN_ERROR;
				handler.sendMessage(msg);
				e1.printStackTrace();
			} finally {
				// The reader and the connection are released on every path, including after an
				// exception.
				try {
					if (br != null) br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) conn.disconnect();
			}

		}

	}
	
	/**
	 * The Handler is created while the activity is built on the main thread, so handleMessage runs
	 * there and may touch the dialog and the list. Every handled case dismisses the spinner.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FIND_FINISH:
				prodialog.dismiss();
				// Rows are parsed before the adapter is created, because the adapter takes its
				// count from partsList when attached.
				DataDeal((String) msg.obj);
				initViewAndData();
				break;
			case FIND_ERROR:
				Toast.makeText(InventoryInfoActivity.this, "没有配件库存", Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			case CONN_ERROR:
				Toast.makeText(InventoryInfoActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater mi = this.getMenuInflater();
		mi.inflate(R.menu.inventoryinfo, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.done_inventoryinfo) {
			addContent();
			return true;
		}
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Collects the rows whose flag is exactly "1" and joins their toString forms with "@".
	 * Example: with rows A and B ticked, the result is "A@B". With nothing ticked it returns
	 * without setting a result or closing.
	 */
	private void addContent(){
		int size;
		String str = "";
		String flag;
		int length;
		selectedlist.clear();
		length = partsList.size();
		for(int i = 0;i < length;i++){
			flag = partsList.get(i).selectFlag;
			if(flag.equals("1")){
				selectedlist.add(partsList.get(i));
			}
		}
		size = selectedlist.size();
		if (size == 0) {
			return;
		}
		str = selectedlist.get(0).toString();
		for(int i = 1;i < size;i++){
			str = str + "@" + selectedlist.get(i).toString();
		}
		// The launching intent is reused, so its original extras, CURRENTUSER included, travel
		// back with the result.
		Intent intent = this.getIntent();
		intent.putExtra("selected", str);
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	protected void setStatusBar() {
		// 状态栏透明
		StatusBarTint statusBar = new StatusBarTint();
		statusBar.setTransparent(this);
	}
	
}
