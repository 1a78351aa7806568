/*
 * Computes a flow value from two temperatures, a nozzle size, a coefficient, a pressure and a head
 * height entered on one form. Two text watchers keep the shifted temperature fields in step with
 * the raw ones as the user types. A dialog picks the nozzle and records its index in selectD. The
 * button runs check first and then calFlow, which parses every field and writes the result with
 * three decimals.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.StatusBarTint;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FlowCalActivity extends AppCompatActivity {
    private TextView flow;
    /**
     * Pinned to US symbols so the mirrored fields always use a dot as the decimal separator, which
     * Double.parseDouble in calFlow needs.
     */
    DecimalFormat df1 = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
    private EditText txEdit, t1Edit, TxEdit, T1Edit, cEdit, PoEdit, HEdit;
    private TextView dText;
    /**
     * Index into the nozzle list; it starts at 0, so the first nozzle is used if the dialog is
     * never opened.
     */
    private int selectD;
    private Button button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_cal);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initView();
    }

    private void initView() {
        selectD = 0;
        flow = (TextView) findViewById(R.id.flow_flowcal);
        button = (Button) findViewById(R.id.button_flowcal);
        txEdit = (EditText) findViewById(R.id.tx_flowcal);
        t1Edit = (EditText) findViewById(R.id.t1_flowcal);
        TxEdit = (EditText) findViewById(R.id.Tx_flowcal);
        T1Edit = (EditText) findViewById(R.id.T1_flowcal);
        dText = (TextView) findViewById(R.id.d_flowcal);
        cEdit = (EditText) findViewById(R.id.c_flowcal);
        PoEdit = (EditText) findViewById(R.id.Po_flowcal);
        HEdit = (EditText) findViewById(R.id.H_flowcal);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check must pass first because calFlow parses each field with no guard of its
                // own.
                if (check()) {
                    calFlow();
                } else {
                    Toast.makeText(FlowCalActivity.this, "各参数不能为空！", Toast.LENGTH_LONG).show();
                }
            }
        });
        txEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text or a lone "." counts as 0 so typing may start with a dot; for example
                // 25 gives 298.2 in TxEdit, and clearing the field shows 273.2.
                double Tx = !txEdit.getText().toString().equals("") && !txEdit.getText().toString().equals(".") ? Double.parseDouble(txEdit.getText().toString()) : 0;
                // Writing TxEdit does not feed back, since the watcher is attached to txEdit only.
                TxEdit.setText(df1.format(Tx + 273.2));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        t1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                double T1 = !t1Edit.getText().toString().equals("") && !t1Edit.getText().toString().equals(".") ? Double.parseDouble(t1Edit.getText().toString()) : 0;
                // Same mirroring for the second temperature: 20 becomes 293.2 in T1Edit.
                T1Edit.setText(df1.format(T1 + 273.2));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSearchIDDialog();
            }
        });
    }
    private void selectSearchIDDialog() {
        // The number in brackets in each label equals the entry at the same position in the d
        // array of calFlow, so both lists must stay aligned.
        final String[] data = {"1立方(12.705)", "3立方(25.40)", "6立方(34.92)", "10立方(50.80)", "20立方(63.50)", "30立方(76.20)", "50立方(101.60)"};
        new AlertDialog.Builder(FlowCalActivity.this)
                .setTitle("请选择喷嘴")
                .setItems(data, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                dText.setText(data[0]);
                                break;
                            case 1:
                                dText.setText(data[1]);
                                break;
                            case 2:
                                dText.setText(data[2]);
                                break;
                            case 3:
                                dText.setText(data[3]);
                                break;
                            case 4:
                                dText.setText(data[4]);
                                break;
                            case 5:
                                dText.setText(data[5]);
                                break;
                            case 6:
                                dText.setText(data[6]);
                                break;
                        }
                        // Only the index is kept; calFlow looks the diameter up from it.
                        selectD = which;
                    }
                })
                .create().show();
    }
    private void calFlow() {
        // Diameters in the same order as the dialog labels, selected by selectD.
        String[] d = {"12.705", "25.40", "34.92", "50.80", "63.50", "76.20","101.60"};
        DecimalFormat df3 = new DecimalFormat("0.000");
        Double Ta,T1,Tx,T2,D,c,H,Po,V1;
        Ta=Double.parseDouble(txEdit.getText().toString());
        T1=Double.parseDouble(t1Edit.getText().toString());
        Tx=Double.parseDouble(TxEdit.getText().toString());
        T2=Double.parseDouble(T1Edit.getText().toString());
        // D is squared below, so the second nozzle, 25.40, gives about four times the flow of the
        // first, 12.705, with all else equal.
        D=Double.parseDouble(d[selectD]);
        c=Double.parseDouble(cEdit.getText().toString());
        Po=Double.parseDouble(PoEdit.getText().toString());
        H=Double.parseDouble(HEdit.getText().toString());

        Double flow0,flow1,deltaP;
        // Base term is 1e-8 × 1129 × c × D² × Tx × 1.02, where Tx is the shifted value read from
        // TxEdit, not the raw entry.
        flow0=(Math.pow(10,-8))*1129*c*D*D*Tx*1.02;
        deltaP=98.0665*H;
        // V1 = sqrt(98.0665 × H / (Po × T2)); with H = 1, Po = 1 and T2 = 293.2 it is about
        // 0.5783. A zero product gives Infinity and a negative ratio gives NaN.
        V1=Math.sqrt((deltaP/(Po*T2)));//根号
        flow1=flow0*V1;

        // Worked example: c = 1, first nozzle D = 12.705, Tx = T2 = 293.2, H = 1 and Po = 1 give
        // flow0 ≈ 0.5450 and a displayed 0.315.
        flow.setText(df3.format(flow1));
    }

    private boolean check() {
        boolean flag = true;
        // Each of the seven fields must be neither empty nor a lone "."; once flag is false the
        // rest short-circuit. The nozzle is not checked because selectD always holds an index.
        flag = (flag && !txEdit.getText().toString().equals("") && !txEdit.getText().toString().equals("."));
        flag = (flag && !t1Edit.getText().toString().equals("") && !t1Edit.getText().toString().equals("."));
        flag = (flag && !TxEdit.getText().toString().equals("") && !TxEdit.getText().toString().equals("."));
        flag = (flag && !T1Edit.getText().toString().equals("") && !T1Edit.getText().toString().equals("."));
        flag = (flag && !cEdit.getText().toString().equals("") && !cEdit.getText().toString().equals("."));
        flag = (flag && !HEdit.getText().toString().equals("") && !HEdit.getText().toString().equals("."));
        flag = (flag && !PoEdit.getText().toString().equals("") && !PoEdit.getText().toString().equals("."));
        return flag;
    }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                return true;
            }
            else if(id==android.R.id.home){
                // The Up arrow closes the screen.
                finish();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        protected void setStatusBar() {
            // Delegates to StatusBarTint.setTransparent for this activity.
            StatusBarTint statusBarTint=new StatusBarTint();
            statusBarTint.setTransparent(this);
        }
}
