/*
 * Verifies a phone number by sending it a random code and comparing what the user types. The send
 * button draws a new code into checkCode and asks the server to deliver it. checkThread performs
 * both kinds of request and reports through handler on the main thread. checkCode stays -1 until a
 * code is drawn and returns to -1 when sending fails, and confirm refuses while it is negative, so
 * a successful send must come first. In MODE "02" a correct code triggers a second request whose
 * reply leads to ForgetSecretActivity; any other mode records the phone and closes.
 */
package com.pelvolix.mobo2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.Account;
import com.pelvolix.mclass.CURRENTUSER;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

/**
 * Sends a check code to the phone ("PHONE") and checks what the user types.
 * MODE "01": the phone is stored as prefs User/CHECKPHONE, so the next login goes through.
 * MODE "02": the account's password is fetched and ForgetSecretActivity opens to set a new one.
 * Commands on the 9002 base: f<key>@<phone> (f1 sent / f0) and Y<phone>@<key> (Y1<password> / Y0),
 * key = code XOR 1234, left-padded to four digits.
 */
public class CodeCheckActivity extends AppCompatActivity {
    private TextView phoneText;
    private EditText codeEdit;
    private Button sendButton, confirmButton;
    private ProgressBar progressBar;
    private CURRENTUSER currentuser;
    private String phone;
    private String mode;
    private String urlstr;
    /**
     * The code drawn last, from 0 to 9998; -1 means no code is valid.
     */
    private int checkCode = -1;

    private final int SEND_FINISH = 1;
    private final int SEND_ERROR = 2;
    private final int CONN_ERROR = 3;
    private final int ACCOUNT_FINISH = 4;
    private final int ACCOUNT_ERROR = 5;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case SEND_FINISH:
                    Toast.makeText(CodeCheckActivity.this, R.string.codecheck_sent, Toast.LENGTH_LONG).show();
                    break;
                case SEND_ERROR:
                    // Clears the code so confirm cannot accept it after a failed send.
                    checkCode = -1;
                    Toast.makeText(CodeCheckActivity.this, R.string.codecheck_send_failed, Toast.LENGTH_LONG).show();
                    break;
                case CONN_ERROR:
                    Toast.makeText(CodeCheckActivity.this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                    break;
                case ACCOUNT_FINISH:
                    Intent intent = new Intent(CodeCheckActivity.this, ForgetSecretActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    // The phone serves as the account's user name, and the password is the reply
                    // text after Y1. finish() keeps this screen off the back stack.
                    intent.putExtra("ACCOUNT", new Account(phone, (String) msg.obj));
                    startActivity(intent);
                    finish();
                    break;
                case ACCOUNT_ERROR:
                    Toast.makeText(CodeCheckActivity.this, R.string.codecheck_no_account, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_check);
        Intent intent = getIntent();
        phone = intent.getStringExtra("PHONE");
        mode = intent.getStringExtra("MODE");
        currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
        urlstr = currentuser.getUrlString();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("02".equals(mode) ? R.string.codecheck_title_forget : R.string.codecheck_title);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        phoneText = (TextView) findViewById(R.id.phone_codecheck);
        codeEdit = (EditText) findViewById(R.id.code_codecheck);
        sendButton = (Button) findViewById(R.id.send_codecheck);
        confirmButton = (Button) findViewById(R.id.confirm_codecheck);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_codecheck);
        progressBar.setVisibility(View.GONE);
        phoneText.setText(phone);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: exactly 11 characters.
                if (phone == null || phone.length() != 11) {
                    Toast.makeText(CodeCheckActivity.this, R.string.codecheck_phone_wrong, Toast.LENGTH_LONG).show();
                } else {
                    // nextInt(9999) gives 0 to 9998. Each press replaces the previous code, so
                    // only the latest one is accepted.
                    checkCode = new SecureRandom().nextInt(9999);
                    startThread("f" + getKey(checkCode) + "@" + phone);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before any toast or navigation.
                imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                String typed = codeEdit.getText().toString().trim();
                // The digit pattern means parseInt cannot throw, and leading zeros are fine: "007"
                // matches the code 7.
                if (checkCode < 0 || !typed.matches("\\d{1,5}") || Integer.parseInt(typed) != checkCode) {
                    Toast.makeText(CodeCheckActivity.this, R.string.codecheck_code_wrong, Toast.LENGTH_LONG).show();
                } else if ("02".equals(mode)) {
                    // The key sent is derived from the code just confirmed.
                    startThread("Y" + phone + "@" + getKey(checkCode));
                } else {
                    SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
                    // commit writes synchronously, so the value is stored before finish runs.
                    sp.edit().putString("CHECKPHONE", phone).commit();
                    Toast.makeText(CodeCheckActivity.this, R.string.codecheck_passed, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    // The code masked as NewERPActivity masks it: XOR 1234, at least four digits.
    private String getKey(int code) {
        // Example: code 1234 gives 0, padded to "0000", and code 7 gives 1237. Results above 9999
        // keep all five digits.
        String key = Integer.toString(code ^ 1234);
        while (key.length() < 4) {
            key = "0" + key;
        }
        return key;
    }

    private void startThread(String command) {
        progressBar.setVisibility(View.VISIBLE);
        new checkThread(command).start();
    }

    public class checkThread extends Thread {
        String URLSTR, line;

        public checkThread(String command) {
            URLSTR = urlstr + "command=" + command;
            // Logs only the command's first letter and the phone, so the key stays out of the log.
            Log.d("codecheck", command.substring(0, 1) + phone);
        }

        @Override
        public void run() {
            super.run();
            Message msg = Message.obtain();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(URLSTR).openConnection();
                conn.setConnectTimeout(10000);
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                line = br.readLine();
                br.close();
                // A null or one-character reply throws here and is reported as CONN_ERROR.
                String status = line.substring(0, 2);
                if (status.equals("f1")) {
                    msg.what = SEND_FINISH;
                } else if (status.equals("Y1")) {
                    msg.what = ACCOUNT_FINISH;
                    // The password is everything after the two-character status.
                    msg.obj = line.substring(2);
                } else if (status.equals("Y0")) {
                    msg.what = ACCOUNT_ERROR;
                } else {
                    // Any other status, f0 included, is treated as a failed send and clears
                    // checkCode.
                    msg.what = SEND_ERROR;
                }
            } catch (Exception e) {
                msg.what = CONN_ERROR;
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Posted after the connection is closed; all UI work waits for the handler.
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
