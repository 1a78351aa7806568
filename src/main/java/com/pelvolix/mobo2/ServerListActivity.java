/*
 * Checks a typed code against Data_Source before letting the user on to FindServerlistActivity,
 * passing the CURRENTUSER extra on; a wrong or expired code only shows a toast and leaves the
 * screen open for another try.
 */
package com.pelvolix.mobo2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvolix.mclass.CURRENTUSER;

/**
 * The gate of NewERPActivity's service list: the user types the check code that the supervisor was sent
 * (Data_Source.serverListCheckCode). Only while it is live (Data_Source.serverListCheckTime seconds left, counted
 * down by NewERPActivity) and equal does the service-order search (FindServerlistActivity) open.
 */
public class ServerListActivity extends Activity {
    private CURRENTUSER currentuser;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.lbl_serverlist);
        actionBar.setDisplayHomeAsUpEnabled(true);
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        codeEdit = (EditText) findViewById(R.id.code_serverlist);
        findViewById(R.id.confirm_serverlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = codeEdit.getText().toString().trim();
                // The tests run in order: an expired code fails first, then the regex allows only
                // 1 to 4 digits so parseInt cannot throw or overflow, then the number is compared,
                // so "0042" matches a code of 42.
                if (Data_Source.serverListCheckTime > 0 && typed.matches("\\d{1,4}")
                        && Integer.parseInt(typed) == Data_Source.serverListCheckCode) {
                    Intent intent = new Intent(ServerListActivity.this, FindServerlistActivity.class);
                    intent.putExtra("CURRENTUSER", currentuser);
                    startActivity(intent);
                    // Finishing here means Back from the search does not return to the code
                    // prompt.
                    finish();
                } else {
                    Toast.makeText(ServerListActivity.this, R.string.codecheck_code_wrong, Toast.LENGTH_LONG).show();
                }
            }
        });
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
