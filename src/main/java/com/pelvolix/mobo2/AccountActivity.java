/*
 * Shows the logged-in account and lets the user change the password, log out, or switch remote run
 * on or off. The remote-run state is stored in SharedPreferences file User under the key user name
 * plus remote, and mirrored in currentuser and the remoteText label. Button clicks go through
 * onClick; the remote switch posts OPEN or CLOSE to handler, which shows the confirming dialog on
 * the main thread. Each confirm path writes the label, the in-memory flag and the preference
 * together so the three stay consistent. checkDialog offers a variant that enables remote run only
 * after a correct four-character check code.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;

import java.util.Random;

public class AccountActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView accountName;
    private TextView companyName;
    private TextView remoteText;
    private View changeAccount;
    private View remoteRun;
    private Button quitButton;
    private CURRENTUSER currentuser;
    private ProgressDialog prodialog;
    private SharedPreferences sp;
    /**
     * Message codes read by handler; each picks one of the three dialogs.
     */
    private final int OPEN = 1;
    private final int CHECK = 2;
    private final int CLOSE = 3;

    /**
     * Created on the main thread, so dialogs built in handleMessage appear after the click that
     * posted the message returns.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case OPEN:
                    openDialog();
                    break;
                case CHECK:
                    checkDialog();
                    break;
                case CLOSE:
                    closeDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setStatusBar();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_account);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        /* Obtain currentuser from intent */
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        /* obtain switch state from SharedPreferences */
        sp = getSharedPreferences("User", Context.MODE_PRIVATE);
        // Restores the per-user remote flag; a user with no stored key starts with it off.
        currentuser.setRemoteSwitch(sp.getBoolean(currentuser.getUserName()+"remote",false));
        /* initial view */
        accountName = (TextView) findViewById(R.id.accountname_account);
        companyName = (TextView) findViewById(R.id.companyname_account);
        remoteText = (TextView) findViewById(R.id.remote_text_account);
        changeAccount = findViewById(R.id.changesecret_account);
        remoteRun = findViewById(R.id.remote_account);
        quitButton = (Button) findViewById(R.id.quitlogin_account);
        /* set data */
        accountName.setText(currentuser.getUserName());
        companyName.setText(currentuser.getCompany());

        /* set Click Listener */
        changeAccount.setOnClickListener(this);
        remoteRun.setOnClickListener(this);
        quitButton.setOnClickListener(this);

        // 0xff00ff00 is opaque green in ARGB, used for the on state; the off state uses the
        // disabled white colour.
        if (currentuser.isRemoteSwitch()){
            remoteText.setText(R.string.already_opened);
            remoteText.setTextColor(0xff00ff00);
        }else {
            remoteText.setText(R.string.close);
            remoteText.setTextColor(getResources().getColor(R.color.common_white_disabled));
        }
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
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        SharedPreferences.Editor editor;
        switch (v.getId()){
            case R.id.changesecret_account:
                // Only a user whose getPassStrings is exactly "0001" may open the password screen;
                // others get a toast.
                if (currentuser.getPassStrings().equals("0001")){
                    intent = new Intent(AccountActivity.this, ChangeAccountActivity.class);
                    intent.putExtra("CURRENTUSER",currentuser);
                    startActivity(intent);
                }else {
                    Toast.makeText(this,R.string.only_customer_modify,Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.quitlogin_account:
                /* 跳转到登录界面 */
                intent = new Intent(AccountActivity.this,LoginActivity.class);
                intent.putExtra("CURRENTUSER",currentuser);
                startActivity(intent);

                /* mark not auto login */
                editor = getSharedPreferences("User",Context.MODE_PRIVATE).edit();
                editor.putBoolean("AUTOCHECK",false);
                editor.commit();
                break;
            case R.id.remote_account:
                // Same "0001" gate as the password button; the current flag chooses between the
                // enabling and disabling dialog.
                if (currentuser.getPassStrings().equals("0001")){
                    if (!currentuser.isRemoteSwitch()){
                        Message msg1 = Message.obtain();
                        msg1.what = OPEN;
                        handler.sendMessage(msg1);
                    }else {
                        Message msg = Message.obtain();
                        msg.what = CLOSE;
                        handler.sendMessage(msg);
                    }
                }else {
                    Toast.makeText(this,R.string.only_customer_user,Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }
    private void openDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Cancel does nothing, leaving label, flag and preference unchanged.
        dialog.setTitle(R.string.prompt).setMessage(R.string.note_openremote).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                /* set true finally */
                remoteText.setText(R.string.already_opened);
                remoteText.setTextColor(0xff00ff00);
                /* set currentuser switchstate */
                currentuser.setRemoteSwitch(true);
                /* set SharePreference */
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(currentuser.getUserName()+"remote",true);
                editor.commit();

            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }
    private void checkDialog(){
        /* Generate a 4 random number check code */
        Random rand;
        int value;
        int key = 0x8888;
        String valueString;
        /* if less than 4 bit, complement 0 */
        String zero = "000";
        rand = new Random();
        final int inRandom;
        final String inString;
        // value is in 0 to 9998, as nextInt excludes its bound.
        value = rand.nextInt(9999);
        /* the expected answer is the displayed number xor key, entered as hex */
        inRandom = value ^ key;
        valueString = zero + Integer.toString(value);
        // Prefixing three zeros then keeping the last four chars left-pads to width four, so 42
        // becomes 0042.
        inString = valueString.substring(valueString.length() - 4);

        /* generate a dialog with a EditText */
        LayoutInflater inflater = getLayoutInflater();
        View checkview = inflater.inflate(R.layout.opensecret_mydialog,(ViewGroup)findViewById(R.id.opensecret_mydialog));
        final EditText edittext = (EditText) checkview.findViewById(R.id.opensecretedit_mydialog);
        TextView textview = (TextView) checkview.findViewById(R.id.opensecrettext_mydialog);
        textview.setText(inString);

        AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
        dialog1.setTitle(R.string.please_input_check_code).setView(checkview).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String etext = edittext.getText().toString();
                int eachar;
                // Only four characters are accepted, matching the fixed four-nibble parse in
                // HEXStringtoInt.
                if (etext.length() == 4){
                    // Hex letters must be lowercase: an uppercase A falls into the digit branch
                    // and yields 17, so the code fails to match.
                    eachar = HEXStringtoInt(etext);
                    if (eachar == inRandom){
                        /* if test pass, change remote switchstate */
                        remoteText.setText(R.string.already_opened);
                        remoteText.setTextColor(0xff00ff00);
                        /* set currentuser switchstate */
                        currentuser.setRemoteSwitch(true);
                        /* set SharePreference */
                        sp = getSharedPreferences("User", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean(currentuser.getUserName()+"remote",true);
                        editor.commit();
                    }else{
                        Toast.makeText(AccountActivity.this,R.string.check_code_error,Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(AccountActivity.this,R.string.enter_4_characters,Toast.LENGTH_LONG).show();
                }

            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
    private void closeDialog(){
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
        // Confirming turns remote run off in label, in-memory flag and preference; cancel changes
        // nothing.
        dialog1.setTitle(R.string.prompt).setMessage(R.string.close_remote).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* close remote run set false */
                remoteText.setText(R.string.close);
                remoteText.setTextColor(getResources().getColor(R.color.common_white_disabled));
                /* set currentuser switchstate */
                currentuser.setRemoteSwitch(false);
                /* set SharePreference */
                sp = getSharedPreferences("User",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(currentuser.getUserName()+"remote",false);
                editor.commit();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
    /**
     * Parses exactly four characters as hex, most significant first; the caller must ensure the
     * length is at least four.
     */
    private int HEXStringtoInt(String hex){
        int value = 0;
        int eachar;
        for (int i = 0; i < 4; i++) {
            eachar = (int)hex.charAt(i);
            // Characters at or above a are treated as lowercase letters, the rest as digits; other
            // characters give out-of-range nibbles without any exception.
            if (eachar >= 0x61){
                eachar = eachar - 0x61 + 10;
            }else {
                eachar = eachar - 0x30;
            }
            // Shifts are 12, 8, 4 and 0, so 88a2 yields 0x8000 + 0x800 + 0xA0 + 0x2 = 0x88A2.
            value = value + (eachar << (12 - 4 * i));
        }
        return value;
    }

    protected void setStatusBar() {
        StatusBarTint statusBarTint = new StatusBarTint();
        // Called from onCreate right after setContentView, before the action bar is configured.
        statusBarTint.setTransparent(this);
    }
}
