/*
 * Shows a tools menu screen. onCreate sets a transparent status bar, gives the action bar a title
 * and an up button, reads the CURRENTUSER extra and wires three layout views to one click handler.
 * The handler opens DocumentsActivity with the user forwarded, FlowCalActivity, or
 * SpecificationActivity, depending on which view was tapped. The up button finishes the activity.
 */
package com.pelvolix.mobo2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo.service.SpecificationActivity;

public class ToolActivity extends AppCompatActivity implements View.OnClickListener {
    private CURRENTUSER currentuser;
    private View errorLayout;
    private View flowCalLayout;
    private View specificationLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        setStatusBar();
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {

            // A literal string, not a resource, so the locale chosen in SplashActivity does not
            // change this title.
            actionbar.setTitle("工具");
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        // Null if the launching intent has no "CURRENTUSER" extra; only the documents entry passes
        // it on.
        currentuser = (CURRENTUSER)this.getIntent().getSerializableExtra("CURRENTUSER");
        initView();

    }

    /**
     * Must run after setContentView, because findViewById returns only views from the inflated
     * layout.
     */
    private void initView(){
        errorLayout = findViewById(R.id.error_tool);
        flowCalLayout = findViewById(R.id.flowcal_tool);
        specificationLayout = findViewById(R.id.specification_tool);
        errorLayout.setOnClickListener(this);
        flowCalLayout.setOnClickListener(this);
        specificationLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.error_tool:
                Intent intent = new Intent(this,DocumentsActivity.class);
                // DocumentsActivity is the only target that receives the user object; the other
                // two intents carry no extras.
                intent.putExtra("CURRENTUSER",currentuser);
                startActivity(intent);
                break;
            case R.id.flowcal_tool:
                Intent intentflowcal = new Intent(this,FlowCalActivity.class);
                startActivity(intentflowcal);
                break;
            case R.id.specification_tool:
                Intent intentspecification = new Intent(this, SpecificationActivity.class);
                startActivity(intentspecification);
                break;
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
        }
        // android.R.id.home is the up button enabled in onCreate; finish() returns to the previous
        // activity in the back stack.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls setTransparent on this activity through a new StatusBarTint each time. onCreate calls
     * it right after setContentView and before the action bar is configured.
     */
    protected void setStatusBar(){
        StatusBarTint statusBarTint = new StatusBarTint();
        statusBarTint.setTransparent(this);
    }
}
