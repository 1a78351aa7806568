/*
 * Runs the login screen. It restores the saved name and password from the "User" preferences and
 * requires the agreement box to be ticked. A name equal to the stored CHECKPHONE is sent as a
 * login command over HTTP on a LoginThread; any other name goes to CodeCheckActivity. The thread
 * reports through the handler, which calls UserSave on success. UserSave fills currentuser,
 * company and the Data_Source statics, then calls gotoActivity, either directly or through a
 * simple-password warning, and gotoActivity opens a screen chosen by the pass string. The username
 * and password fields are set by the click handler and read later by UserSave on the main thread.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.hutool.crypto.digest.DigestUtil;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;
import com.pelvolix.mclass.FunctionRight;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mclass.TEXTClickSpan;
import com.pelvolix.mobo.agent.ServerAgentActivity;
import com.pelvolix.mobo.sale.SaleActivity;
import com.pelvolix.util.RequestUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

public class LoginActivity extends AppCompatActivity {

    /**
     * The host comes from the mobo.host system property when it is set, otherwise from the
     * built-in default. LoginThread appends "command=..." directly, so this string must keep its
     * trailing "&".
     */
    private String urlstr = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9001/?id=99999&";
    /**
     * Set by the login click just before the thread starts. UserSave and the simple-password check
     * read it after the reply arrives.
     */
    private String username;
    private String password;
    /**
     * Only a typed name equal to this stored value takes the direct login path.
     */
    private String checkPhone;
    private SharedPreferences sp;
    private EditText edit_name, edit_pass;
    private CheckBox check_rem_pass;
    private TextView seekBarCheck;
    private Button button_log, forgetButton, rigsterButton;

    /**
     * Loaded once in onCreate. NAME also forms the key of the remember-password flag that the
     * checkbox listener clears.
     */
    private String NAME;
    private String PASS;
    /**
     * showDialog creates this before each login thread starts. The handler dismisses it for
     * LOGIN_FINISH, LOGIN_ERROR and CONN_ERROR, but not for CHECKTIMEOUT.
     */
    private ProgressDialog prodialog;

    private StringDeal stringDeal;
    private CURRENTUSER currentuser;
    private Company company;

    private ProgressBar progressBar;
    private SeekBar seekBar;
    private CheckBox agreeCheck;
    private TextView agreeText;
    /**
     * Values for Message.what, posted by LoginThread and checkTimer and dispatched in the handler
     * below.
     */
    private final int LOGIN_FINISH = 1;
    private final int LOGIN_ERROR = 2;
    private final int CONN_ERROR = 3;
    private final int CHECKTIMEOUT = 4;
    /**
     * Created when the activity is constructed, so it is tied to the main thread's looper.
     * Messages posted from LoginThread or the Timer are therefore handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj holds the raw reply line, whose first two characters are "31".
                case LOGIN_FINISH:
                    prodialog.dismiss();
                    UserSave((String) msg.obj);
                    break;
                case LOGIN_ERROR:
                    Toast.makeText(LoginActivity.this,
                            R.string.wrong_user_name_or_password, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                case CONN_ERROR:
                    Toast.makeText(LoginActivity.this,
                            R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                    break;
                // Posted 800 ms after the slider reaches 100. It swaps the slider and its label
                // for the login button.
                case CHECKTIMEOUT:
                    seekBar.setVisibility(View.INVISIBLE);
                    seekBarCheck.setVisibility(View.INVISIBLE);
                    button_log.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setStatusBar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        Intent intent = getIntent();
        // The launching intent must carry CURRENTUSER, because the next line dereferences it
        // without a check.
        currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
        currentuser.setNowVersion(getVersion());
        sp = getSharedPreferences("User", MODE_PRIVATE);
        agreeCheck = findViewById(R.id.agree_ckb);
        // Restores the agreement state that the listener below stores on every change.
        boolean agree = sp.getBoolean("agree", false);
        agreeCheck.setChecked(agree);

        agreeText = findViewById(R.id.tv_agree);
        String lyts = "《" + getString(R.string.user_agreement) + "》";
        SpannableString sslyts = new SpannableString(lyts);
        // Each span covers the whole bracketed title. It is built with currentuser and the
        // activity class to open.
        sslyts.setSpan(new TEXTClickSpan(lyts, this, currentuser, UserAgreementActivity.class), 0, lyts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String yskz = "《" + getString(R.string.privacy_rules) + "》";
        SpannableString ssyskz = new SpannableString(yskz);
        ssyskz.setSpan(new TEXTClickSpan(yskz, this, currentuser, PrivacyActivity.class), 0, yskz.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreeText.setText(R.string.agree_text_prefix);
        agreeText.append(sslyts);
        agreeText.append(ssyskz);
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());

        // commit writes synchronously, so the agreement state is stored before the listener
        // returns.
        agreeCheck.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("agree", isCheck);
            editor.commit();
        });

        edit_pass = (EditText) findViewById(R.id.editpass_login);
        edit_name = (EditText) findViewById(R.id.editname_login);
        button_log = (Button) findViewById(R.id.load_login);
        check_rem_pass = (CheckBox) findViewById(R.id.cb_password);
        rigsterButton = (Button) findViewById(R.id.rigster_Login);
        forgetButton = (Button) findViewById(R.id.forget_Login);

        NAME = sp.getString("User_NAME", "");
        PASS = sp.getString("User_PASS", "");
        checkPhone= sp.getString("CHECKPHONE", "");

        edit_name.setText(NAME);
        // The flag key is the saved name plus "RMBCHECK", for example "alice" gives
        // "aliceRMBCHECK". The password is put back in the field only when that flag is true.
        boolean choseRemPass = sp.getBoolean(NAME + "RMBCHECK", false);
        if (choseRemPass) {
            check_rem_pass.setChecked(true);
            edit_pass.setText(PASS);
        }
        button_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the agreement box ticked, only a cancelable notice is shown and nothing
                // else happens.
                if (!agreeCheck.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage(R.string.agree_warning);
                    builder.setCancelable(true);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    username = edit_name.getText().toString();
                    password = edit_pass.getText().toString();
                    // Read again on every click instead of reusing the value from onCreate, so the
                    // currently stored phone is compared.
                    checkPhone= sp.getString("CHECKPHONE", "");
                    // A name that differs from the stored phone opens code verification with MODE
                    // "01" and passes along the typed name and currentuser.
                    if (username.equals(checkPhone)) {
                        if (!username.isEmpty() && !password.isEmpty()) {
                            // The password is URI-encoded and the name is not. For example, name
                            // "alice" and password "a b" give "3alice@a%20b".
                            String command = "3" + username + "@" + Uri.encode(password);
                            Log.d("LOGIN", "3" + username);
                            // The dialog is created before the thread starts, so prodialog exists
                            // when the handler dismisses it.
                            showDialog();
                            LoginThread loginThread = new LoginThread(command);
                            loginThread.start();
                            //将键盘隐藏
                            InputMethodManager imm = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edit_pass.getWindowToken(), 0);
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.please_enter_complete, Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Intent intent = new Intent(LoginActivity.this, CodeCheckActivity.class);
                        intent.putExtra("PHONE", username);
                        intent.putExtra("MODE", "01");
                        intent.putExtra("CURRENTUSER", currentuser);
                        startActivity(intent);
                    }
                }
            }
        });

        // Checking the box only shows a notice; UserSave writes the flag after a successful login.
        // Unchecking clears the flag for NAME, the name loaded in onCreate, not the name currently
        // typed.
        check_rem_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (check_rem_pass.isChecked()) {
                    Toast.makeText(LoginActivity.this, R.string.remembered_after_login, Toast.LENGTH_LONG).show();
                } else {//点“取消”的时候取消记住密码的设置
                    sp.edit().putBoolean(NAME + "RMBCHECK", false).commit();
                }
            }
        });

        Intent mobo2Intent = getIntent();
        Bundle mobo2Bundle = new Bundle();
        // The assignment inside the condition fetches the "mobo2" bundle. The block runs only when
        // the intent carries it.
        if (mobo2Intent != null && (mobo2Bundle = mobo2Intent.getBundleExtra("mobo2")) != null) {
            String[] mobo2Message = mobo2Bundle.getStringArray("NotyMessage");
            if (mobo2Message != null) {
                // Assumes a non-empty array. An "ERR" first element forwards the whole bundle to
                // ShowErrMessageActivity.
                if (mobo2Message[0].equals("ERR")) {
                    intent = new Intent(this, ShowErrMessageActivity.class);
                    intent.putExtras(mobo2Bundle);
                    startActivity(intent);
                }
            }

        }
        rigsterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle(R.string.explanation);
                builder.setMessage(R.string.registration_instructions);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        });

        //拖动条组件
        seekBarCheck = findViewById(R.id.checkText_Login);
        seekBar = findViewById(R.id.seekBar_Login);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // At 100 the label reports success. Progress below 8 is pushed back to 8, so the
                // thumb never rests under 8.
                if (progress == 100) {
                    seekBarCheck.setText(getString(R.string.verifiedsuccess));
                }
                if (progress < 8)
                    seekBar.setProgress(8);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing before the end snaps the slider back to 8. Releasing at 100 starts the
                // delayed swap to the login button.
                if (seekBar.getProgress() < 100) {
                    seekBar.setProgress(8);
                } else {
                    checkTimer();
                }
            }
        });

        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For language "cn", the password field is cleared and code verification opens
                // with MODE "02". Other languages only get a dialog telling the user to contact
                // the seller.
                if (currentuser.getLanguage().equals("cn")) {
                    username = edit_name.getText().toString();
                    edit_pass.setText("");
                    Intent intent = new Intent(LoginActivity.this, CodeCheckActivity.class);
                    intent.putExtra("PHONE", username);
                    intent.putExtra("MODE", "02");
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                } else {
                    messageDialog(getString(R.string.contactseller));
                }
            }
        });
    }

    /**
     * Each call creates a new Timer, and the task runs on that timer's thread. The task posts
     * CHECKTIMEOUT instead of touching views, so the views change on the main thread.
     */
    private void checkTimer() {
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = CHECKTIMEOUT;
                handler.sendMessage(msg);
            }
        };
        Timer timer = new Timer();
        timer.schedule(tt, 800);      //800ms之后调用tt
    }
    /**
     * mRec starts with "31", which substring(2) strips before the fields are split. The code below
     * reads indexes 0 to 10, so the reply must yield at least 11 fields. Index 10 is split again
     * into the new version and the update-check value.
     */
    private void UserSave(String mRec) {
                        stringDeal = new StringDeal();
                        String[] usserInf = stringDeal.stringSeparation(mRec.substring(2));
                        String[] usserAppInf = stringDeal.minorstringSeparation(usserInf[10]);
                        sp = getSharedPreferences("User", MODE_PRIVATE);
                        currentuser.setUserName(username);
                        currentuser.setPassWord(password);
                        currentuser.setRemoteSwitch(sp.getBoolean(username + "remote", false));
                        // Credentials are stored only if the remember box is ticked when the reply
                        // arrives. The flag is keyed by the name that was sent.
                        if (check_rem_pass.isChecked()) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("User_NAME", username);
                            editor.putString("User_PASS", password);
                            editor.putBoolean(currentuser.getUserName() + "RMBCHECK", true);
                            editor.commit();
                        }
                        currentuser.setPassStrings(usserInf[0]);
                        // Pass string "0001" also stores the company and the login name in
                        // Data_Source.currentFindCompany.
                        if (currentuser.getPassStrings().equals("0001")) {
                            Data_Source.currentFindCompany[0] = usserInf[2];
                            Data_Source.currentFindCompany[1] = username;
                        }
                        currentuser.setNewVersion(usserAppInf[0]);
                        currentuser.setUpdateCheck(usserAppInf[1]);
                        currentuser.setCompany(usserInf[2]);
                        Data_Source.XTBCode = usserInf[3];
                        // Started at this point with currentuser passed as an extra. Routing
                        // happens later, in gotoActivity.
                        startService(new Intent(this, HeartBeatService.class).putExtra("CURRENTUSER", currentuser));
                        company = new Company();
                        company.server = usserInf[5];
                        company.serverPhone = usserInf[6];
                        // Field mapping: index 4 is the company ID, 5 the server and 6 the server
                        // phone. The object is passed on only on the "0001" route.
                        company.companyID = usserInf[4];
                        currentuser.setUserNameCN(usserInf[7]);
                        currentuser.setFatherRight(usserInf[8]);//31接受权限串
                        FunctionRight functionRight = new FunctionRight();
                        functionRight.initFunctionRight(usserInf[9]);
                        currentuser.setFunctionRight(functionRight);
                        // The warning is skipped once "passAlert" is stored. Otherwise it appears
                        // for "1234", "123456", or a password equal to characters 7 to 10 of a
                        // name at least 11 long. For example, name "13912345678" gives "5678".
                        if (sp.getBoolean("passAlert",false)==false) {
                            if (password.equals("1234") || password.equals("123456") || (username.length() >= 11 && password.equals(username.subSequence(7, 11))))
                                passAlertDialog();
                            else
                                gotoActivity();
                        }else
                        gotoActivity();
    }

    /**
     * Sends a signed existence check for the user's display name, then opens the next screen
     * according to the pass string.
     */
    private void gotoActivity() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is the MD5 hex of timestamp, secret and timestamp concatenated, uppercased
        // with Locale.ROOT so the device locale cannot change the letters.
        String signature = DigestUtil.md5Hex(timestamp + "YOUR_SIGNATURE_SECRET" + timestamp).toUpperCase(Locale.ROOT);
        Map<String, String> params = new HashMap<>();
        params.put("username", currentuser.getUserNameCN());
        params.put("timestamp", timestamp);
        params.put("signature", signature);
        try {
            // The returned data is not used. The checked exceptions are only printed, and routing
            // continues either way.
            RequestUtil.doGet("/reporter/exist", params).getData();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only the "0001" route also passes COMPANY. Every route that starts a screen calls
        // finish, so back navigation does not return to login.
        if (currentuser.getPassStrings().equals("0001")) {
            Intent intent = new Intent(LoginActivity.this, UserFunctionActivity.class);
            intent.putExtra("CURRENTUSER", currentuser);
            intent.putExtra("COMPANY", company);
            startActivity(intent);
            finish();
        } else if (currentuser.getPassStrings().equals("0002")) {
            Intent intent = new Intent(LoginActivity.this, SaleActivity.class);
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
            finish();
        } else if (currentuser.getPassStrings().equals("0003")) {
            Intent intent = new Intent(LoginActivity.this, FinishederActivity.class);
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
            finish();
        } else if (currentuser.getPassStrings().equals("0199")) {
            Intent intent = new Intent(LoginActivity.this, ServersActivity.class);
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
            finish();
        } else if (currentuser.getPassStrings().compareTo("0199") > 0) {
            Intent intent = new Intent(LoginActivity.this, ServerAgentActivity.class);
            intent.putExtra("CURRENTUSER", currentuser);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Performs one login request per instance and reports the result to the handler as a single
     * message.
     */
    public class LoginThread extends Thread {

        String Command;
        String str;
        String line;
        String URLSTR;

        public LoginThread(String strCommand) {

            this.Command = strCommand;
            // The command is appended after "command=" without further encoding, so the caller
            // must supply it already encoded.
            URLSTR = urlstr + "command=" + Command;
        }

        @Override
        public void run() {

            super.run();
            URL serverUrl = null;
            try {
                serverUrl = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection connection = null;
            try {
                URL serverURL = new URL(URLSTR);
                Log.d("urlstr", urlstr);
                //打开URL连接
                connection = (HttpURLConnection) serverURL.openConnection();
                // Only the connect timeout, 6 seconds, is set. The read uses the connection's
                // default behaviour.
                connection.setConnectTimeout(6000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Only the first line of the reply is used.
                line = reader.readLine();
                reader.close();
                Message msg = Message.obtain();
                // A reply starting with "31" means success, and exactly "30" means bad
                // credentials. A null or one-character line throws here and ends up as CONN_ERROR.
                // Any other reply is sent with what 0, which no case in the handler matches.
                if (line.substring(0, 2).equals("31")) {
                    msg.what = LOGIN_FINISH;
                } else if (line.equals("30")) msg.what = LOGIN_ERROR;

                msg.obj = line;
                Log.d("LOGIN", line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // Runs on every path, so the connection is released after both success and
                // failure.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    //显示等待对话框
    private void showDialog() {
        // A new dialog replaces the field on each login. The handler dismisses whichever instance
        // is current.
        prodialog = new ProgressDialog(this);
        prodialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        /*
         * 设置 ProgressDialog 提示信息
         *
         */
        prodialog.setMessage(getString(R.string.logging_in));
        /*
         * 显示 ProgressDialog
         *
         */
        prodialog.show();
    }

    /**
     * Returns the package's versionName, or a fixed fallback text if the lookup throws. onCreate
     * stores the result as the current version.
     */
    private String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "版本号未知";
        }
    }

    private void passAlertDialog() {
        // Skips the dialog when the activity is already finishing, which avoids showing a window
        // on a closing activity.
        if (isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.password_simple);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                gotoActivity();
            }
        }).setNegativeButton(R.string.not_prompt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                 sp = getSharedPreferences("User", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("passAlert",true);
                editor.commit();
                gotoActivity();
            }
        });
        builder.show();
    }

    /**
     * Shows a non-cancelable privacy notice containing a link to PrivacyActivity. Agreeing stores
     * "privacy" as true, and refusing finishes the activity.
     */
    private void privacyDialog() {
        TextView contactPhone = new TextView(this);
        contactPhone.setTextSize(15);
        String yskz = "《" + getString(R.string.privacy_rules) + "》";
        SpannableString ssyskz = new SpannableString(yskz);
        ssyskz.setSpan(new TEXTClickSpan(yskz, this, currentuser, PrivacyActivity.class), 0, yskz.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactPhone.setText(R.string.privacy_message1);
        contactPhone.append(ssyskz);
        contactPhone.append(getString(R.string.privacy_message2));
        contactPhone.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(contactPhone);
        builder.setMessage(R.string.privacy_rules);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("privacy",true);
                editor.commit();
            }
        });
        builder.setNegativeButton(R.string.not_used, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Makes the status bar transparent through StatusBarTint, and is called before the views are
     * looked up in onCreate.
     */
    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(LoginActivity.this);// 沉浸式状态栏 这里是调用沉浸式的方法
    }

    /**
     * Shows a titled message whose only button closes the dialog without further action.
     */
    private void messageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }
}
