/*
 * Menu screen whose five entries each open their own activity, forwarding the CURRENTUSER received
 * under "current_user" so every screen reached from here reads the user from that same extra.
 */
package com.pelvolix.mobo2.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo2.R;

public class BadRecordActivity extends BaseServiceActivity implements View.OnClickListener {

    private View incomingMaterial;
    private View process;
    private View test;
    private View afterSale;
    private View record;

    /**
     * Taken once from the launching intent and put unchanged into every intent started from
     * onClick under the same key.
     */
    private CURRENTUSER currentuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bad_record);
        setActionBarTitle("不良记录");

        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("current_user");

        // Each entry uses this activity as its click listener; onClick tells them apart by view
        // id.
        incomingMaterial = findViewById(R.id.incoming_material);
        incomingMaterial.setOnClickListener(this);
        process = findViewById(R.id.process);
        process.setOnClickListener(this);
        test = findViewById(R.id.test);
        test.setOnClickListener(this);
        afterSale = findViewById(R.id.after_sale);
        afterSale.setOnClickListener(this);
        record = findViewById(R.id.query_record);
        record.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // The cases differ only in the target class; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.incoming_material:
                i = new Intent(this, IncomingMaterialActivity.class);
                i.putExtra("current_user", currentuser);
                startActivity(i);
                break;
            case R.id.process:
                i = new Intent(this, ProcessActivity.class);
                i.putExtra("current_user", currentuser);
                startActivity(i);
                break;
            case R.id.test:
                i = new Intent(this, TestActivity.class);
                i.putExtra("current_user", currentuser);
                startActivity(i);
                break;
            case R.id.after_sale:
                i = new Intent(this, AfterSaleActivity.class);
                i.putExtra("current_user", currentuser);
                startActivity(i);
                break;
            case R.id.query_record:
                i = new Intent(this, QueryRecordActivity.class);
                i.putExtra("current_user", currentuser);
                startActivity(i);
                break;
            default:
                break;
        }
    }
}
