/*
 * Settings screen that shows the signed-in user's company and name and routes each settings row to
 * another screen, passing the CURRENTUSER it was started with. It also checks for app updates. A
 * tap on the update row, or being started with mode 1, shows a spinner and runs MyThread off the
 * main thread. MyThread fetches the server version through isNeedUpdate, and results come back as
 * message codes to the handler on the main thread. If an update is available, the user is offered
 * a dialog that downloads the APK in another thread and then hands it to the system installer.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelvolix.mclass.Account;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.updata.DownLoadManager;
import com.pelvolix.updata.UpdataInfo;
import com.pelvolix.updata.UpdataInfoService;

import java.io.File;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

	private TextView userNameCNText;

	private View Document_layout;

	private ToggleButton messageswitchBt;

	private View changeSecret_layout;

	private View About_layout;

	private View Updata_layout;

	private View Back_layout;

	private TextView dotView;

	/**
	 * Loaded from the "SWITCH" preferences file in Init_View.
	 */
	private SharedPreferences sp;

	private CURRENTUSER currentuser;

	private String currentVersion;

	/**
	 * Spinner shown while an update check runs. showDialog must create it before a check thread
	 * starts, because the handler dismisses it for every check result.
	 */
	private ProgressDialog prodialog;

	private ProgressBar progressbar;

	private TextView userNameText;// 公司名称

	private View changeAccount_layout;

	private View language_layout;// 语言切换按钮

	private int Mode;

	/**
	 * Update info from the server, written by isNeedUpdate on the worker thread. showUpdateDialog
	 * and downLoadApk read it later, so they rely on a check having succeeded first.
	 */
	private UpdataInfo info;

	// 更新版本要用到的一些信息
	private final int UPDATA_NONEED = 0;

	private final int UPDATA_CLIENT = 1;

	private final int GET_UPDATAINFO_ERROR = 2;

	private final int SDCARD_NOMOUNTED = 3;

	private final int DOWN_ERROR = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setStatusBar();
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(R.string.title_activity_settings);
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}
		// The caller must supply this extra, because Init_View and the version comparison below
		// dereference it straight away.
		currentuser = (CURRENTUSER) getIntent().getSerializableExtra(
				"CURRENTUSER");
		Init_View();
		currentVersion = getVersion();// 获取当前版本号
		// The red dot shows only when the user's stored new version is strictly higher than the
		// version now in use, as compared segment by segment.
		if (compareVersion(currentuser.getNewVersion(), currentuser.getNowVersion()) > 0) {
			dotView.setVisibility(View.VISIBLE);
		} else {
			dotView.setVisibility(View.INVISIBLE);
		}
		// Without the "mode" extra the value defaults to 0, and no automatic check runs.
		Mode = getIntent().getIntExtra("mode", 0);
		if (Mode == 1) {
			showDialog();// 显示查询提示框
			// 子线程检查是否需要升级
			Thread thread = new Thread(new MyThread());
			thread.start();
		}
	}

	// 初始化视图
	private void Init_View() {// 初始化视图
		// Runs after currentuser is set, since it fills two text views from it. Each clickable row
		// shares this activity as its listener, and onClick tells them apart by view id.
		sp = getSharedPreferences("SWITCH", MODE_PRIVATE);
		Document_layout = findViewById(R.id.errorsheet_layout);// 找到资料存档按钮
		changeSecret_layout = findViewById(R.id.changesecret_layout);// 找到修改密码按钮
		About_layout = findViewById(R.id.about_layout);// 找到关于按钮
		Updata_layout = findViewById(R.id.updata_layout);// 找到升级按钮
		changeAccount_layout = findViewById(R.id.accountlayout_settings);// 找到切换账户按钮
		language_layout = findViewById(R.id.language_layout_settings);
		dotView = findViewById(R.id.dot_updata_settings);
		userNameCNText = findViewById(R.id.usernamecn_setting);
		userNameCNText.setText(currentuser.getUserNameCN());
		Document_layout.setOnClickListener(this);
		changeSecret_layout.setOnClickListener(this);
		About_layout.setOnClickListener(this);
		Updata_layout.setOnClickListener(this);
		changeAccount_layout.setOnClickListener(this);
		language_layout.setOnClickListener(this);

		userNameText = (TextView) findViewById(R.id.username_setting);// 找到用户名
		userNameText.setText(currentuser.getCompany());// 显示公司名称
	}

	// 获取当前应用版本号
	private String getVersion() {
		// Returned unchanged if the package lookup throws.
		String version = "版本号未知";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	// 按数字逐段比较版本号
	public static int compareVersion(String v1, String v2) {
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String s1 = i < a.length ? a[i].trim() : "0";
			String s2 = i < b.length ? b[i].trim() : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(s1), Long.parseLong(s2));
			} catch (NumberFormatException e) {
				c = s1.compareTo(s2);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	// 判断版本是否需要升级(true需要升级,false不需要升级)
	private boolean isNeedUpdate(String version1) {
		UpdataInfoService service = new UpdataInfoService(this);
		try {
			info = service.getUpdataInfo(R.string.updataurl);
			String version2 = info.getVersion();
			currentuser.setNewVersion(version2);
			Log.d("version1", version2);
			Log.d("version2", version1);
			// Logs String.compareTo, which can differ from compareVersion, since "1.10" sorts
			// below "1.9" as text. The decision below uses only compareVersion.
			Log.d("version3", version1.compareTo(version2) + "");
			if (compareVersion(version1, version2) >= 0)// 当前版本不低于服务器版本
			{
				// 无需升级
				Message msg = Message.obtain();
				msg.what = UPDATA_NONEED;
				handler.sendMessage(msg);
				return false;
			} else {
				Log.i("TAG", "版本不同,需要升级");
				return true;
			}
		} catch (Exception e) {
			Message msg = Message.obtain();
			msg.what = GET_UPDATAINFO_ERROR;
			handler.sendMessage(msg);
			e.printStackTrace();
			return false;
		}
	}

	// 消息处理机制
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_NONEED:
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.is_the_latest_version),
						Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			case DOWN_ERROR:
				Toast.makeText(getApplicationContext(),
						getString(R.string.download_failed), Toast.LENGTH_LONG)
						.show();
				break;
			case UPDATA_CLIENT:
				prodialog.dismiss();
				showUpdateDialog();
				break;
			case GET_UPDATAINFO_ERROR:
				// 获取服务器升级信息失败
				Toast.makeText(getApplicationContext(),
						getString(R.string.failed_information),
						Toast.LENGTH_LONG).show();
				prodialog.dismiss();
				break;
			}
		}
	};

	// 显示版本升级提示对话框
	private void showUpdateDialog() {
		// Skips building the dialog when the activity is already closing, since a dialog cannot be
		// shown for a finishing activity's window.
		if (isFinishing()) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.new_version_detected) + ":"
				+ currentuser.getNewVersion());
		builder.setMessage(info.getDescription());

		builder.setPositiveButton(R.string.download,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When a permission is missing, a request is raised and this click ends
						// with a toast. The user has to tap download again once access is granted.
						boolean lacks = lacksPermissions(SettingsActivity.this);
						if (lacks) {
							Toast.makeText(SettingsActivity.this,
									R.string.unauthorized_storage,
									Toast.LENGTH_LONG).show();
						} else {
							downLoadApk();
						}
						Log.d("right", lacks + "");
					}

				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Checks read access first and returns at the first missing permission. As a result, write
	 * access is neither checked nor requested in the same call.
	 */
	public boolean lacksPermissions(Context context) {
		if (lacksPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
			return true;
		}
		if (lacksPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			return true;
		}
		return false;
	}

	private boolean lacksPermission(Context context, String permission) {
		// On API 23 and up, each denied permission also starts a runtime request with request code
		// 1. Either way the method reports it as missing right away, without waiting for the
		// user's answer.
		if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
			if (Build.VERSION.SDK_INT >= 23)
				requestPermissions(new String[]{permission}, 1);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			// The up arrow closes this screen and returns to the activity below it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 子线程运行,判断是否需要升级的方法
	public class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				if (isNeedUpdate(currentVersion)) {
					// 发消息去显示升级提示框
					Message msg = Message.obtain();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accountlayout_settings:// 用户按钮
			// A pass string of "0000" sends the user to login with a prompt, and any other value
			// opens the account screen.
			if (currentuser.getPassStrings().equals("0000")) {
				Toast.makeText(SettingsActivity.this, R.string.please_log,
						Toast.LENGTH_LONG).show();
				Intent i = new Intent(SettingsActivity.this,
						LoginActivity.class);
				i.putExtra("CURRENTUSER", currentuser);
				startActivity(i);
			} else {
				Intent intent = new Intent(SettingsActivity.this,
						AccountActivity.class);
				intent.putExtra("CURRENTUSER", currentuser);
				startActivity(intent);
			}
			break;
		case R.id.language_layout_settings:// 语言切换按钮
			Intent lang_intent = new Intent(SettingsActivity.this,
					LanguageActivity.class);
			lang_intent.putExtra("CURRENTUSER", currentuser);
			startActivity(lang_intent);
			break;
		case R.id.errorsheet_layout:
			// Only the pass string "0199" opens the tool screen; every other value opens the
			// documents screen.
			if (currentuser.getPassStrings().equals("0199")) {
				Intent tool_intent = new Intent(SettingsActivity.this,
						ToolActivity.class);
				tool_intent.putExtra("CURRENTUSER", currentuser);
				startActivity(tool_intent);
			} else {
				Intent docs_intent = new Intent(SettingsActivity.this,
						DocumentsActivity.class);
				docs_intent.putExtra("CURRENTUSER", currentuser);
				startActivity(docs_intent);
			}
			break;
		case R.id.changesecret_layout:
			if (!currentuser.getPassStrings().equals("0000")) {
				Intent change_intent = new Intent(SettingsActivity.this,
						ForgetSecretActivity.class);
				change_intent.putExtra("CURRENTUSER", currentuser);
				change_intent.putExtra("ACCOUNT", new Account(currentuser.getUserName(), currentuser.getPassWord()));
				startActivity(change_intent);
			} else {
				Toast.makeText(SettingsActivity.this, R.string.please_log,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.about_layout:
			Intent about_intent = new Intent(SettingsActivity.this,
					SoftActivity.class);
			about_intent.putExtra("CURRENTUSER", currentuser);
			startActivity(about_intent);
			break;
		case R.id.updata_layout:// 版本升级
			// 子线程检查是否需要升级
			showDialog();
			Thread thread = new Thread(new MyThread());
			thread.start();
			break;
		default:
			break;
		}
	}

	// 下载apk
	protected void downLoadApk() {
		// The download dialog cannot be cancelled, so it stays up until the worker dismisses it on
		// success or failure.
		final ProgressDialog pd = new ProgressDialog(this);// 进度条对话框
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(getString(R.string.downloading_updates));
		pd.setCancelable(false);// 不能用返回按钮取消
		pd.show();
		// 子线程去下载文件
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// The download runs on a background thread, and the dialog is passed in as
					// well. The installer starts three seconds after the file returns. Any
					// exception from the download, the sleep or the install is reported as
					// DOWN_ERROR.
					File file = DownLoadManager.getFileFromServer(info.getApkurl(),
							pd);
					sleep(3000);
					installApk(file);
					// 结束掉对话框
					pd.dismiss();
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					pd.dismiss();
					e.printStackTrace();
				}
			}
		}.start();

	}

	// 安装文件
	protected void installApk(File file) {
		// From API 24, the file is exposed through the FileProvider authority as a content URI,
		// and read permission is granted to the installer. Older versions pass a plain file URI.
		// NEW_TASK is set in both branches.
		if (Build.VERSION.SDK_INT >= 24) {// 7.0以上做适配
			Uri uri = FileProvider.getUriForFile(this,
					"com.pelvolix.mobo2.provider", file);
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(installIntent);

		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	private void showDialog() {
		prodialog = new ProgressDialog(this);// 进度条对话框
		prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialog.setMessage(getString(R.string.querying));
		prodialog.show();
	}

	/**
	 * Inflates the custom action bar layout and puts the title in it. It then installs the layout
	 * as the framework action bar's custom view, filling width and height and centred, with up and
	 * home shown.
	 */
	private void setcustomActionBar(String title) {
		android.app.ActionBar.LayoutParams lp = new android.app.ActionBar.LayoutParams(
				android.app.ActionBar.LayoutParams.FILL_PARENT,
				android.app.ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);

		View mActionBarView = LayoutInflater.from(SettingsActivity.this)
				.inflate(R.layout.actionbar_layout, null);
		TextView mTitle = (TextView) mActionBarView
				.findViewById(R.id.title_actionbar);
		mTitle.setText(title);

		android.app.ActionBar mActionBar = getActionBar();
		mActionBar.setCustomView(mActionBarView, lp);
		mActionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
	}

	protected void setStatusBar() {
		new StatusBarTint().setTransparent(SettingsActivity.this);
	}
}
