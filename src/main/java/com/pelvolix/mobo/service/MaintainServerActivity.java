/*
 * Edits the service part of the shared maintenance record in Data_Source.maintain. onCreate fills
 * the title and form from that record, and onPause writes the form back unless the record is
 * finished. Parts picked in InventoryInfoActivity replace serverParts in onActivityResult.
 * onResume then shows the part count, or closes the screen once checkFlag is set. The next button
 * opens MaintainProposeActivity, and onPause saves the form on the way out.
 */
package com.pelvolix.mobo.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.StringDeal;

public class MaintainServerActivity extends AppCompatActivity {
    private CURRENTUSER currentuser;
    private Button nextButton;
    private CheckBox checkBox;
    private TextView partsText,itemText;
    private EditText contentEdit,priceEdit,remarkEdit;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_server);
        setStatusBar();

        actionBar=getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        currentuser=(CURRENTUSER)intent.getSerializableExtra("CURRENTUSER");
        initView();
    }

    private void initView(){
        // Indexed by formType, which must parse to 0 through 5; for example, formType "2" selects
        // the third label as both the title and the default content.
        String[] train={"首次500小时维护","每2000小时巡检","每4000小时维护",
                "每8000小时维护","每20000小时维护","每40000小时维护"};

        int typeNum=Integer.parseInt(Data_Source.maintain.formType);
        actionBar.setTitle(train[typeNum]);

        itemText=(TextView)findViewById(R.id.item_MaintainServer);
        partsText=(TextView)findViewById(R.id.parts_MaintainServer);
        contentEdit=(EditText)findViewById(R.id.content_MaintainServer);
        priceEdit=(EditText)findViewById(R.id.price_MaintainServer);
        remarkEdit=(EditText)findViewById(R.id.remark_MaintainServer);
        checkBox=(CheckBox)findViewById(R.id.checkBox_MaintainServer);
        nextButton=(Button)findViewById(R.id.next_MaintainServer);
        itemText.setText(Data_Source.maintain.serverItem);
        // Saved content is kept when the record is finished or already has text; otherwise the
        // interval label is filled in as the default.
        if (Data_Source.maintain.finish || (Data_Source.maintain.serverContent != null
                && !Data_Source.maintain.serverContent.isEmpty())){
            contentEdit.setText(Data_Source.maintain.serverContent);
        }
        else{
            contentEdit.setText(train[typeNum]);
        }
        priceEdit.setText(Data_Source.maintain.serverPrice);
        // Any nonzero value shows as checked, while getContent only ever writes 0 or 1 back.
        if (Data_Source.maintain.serverGuarantee==0){
            checkBox.setChecked(false);
        }
        else{
            checkBox.setChecked(true);
        }
        remarkEdit.setText(Data_Source.maintain.serverRemark);

        // Nothing is saved here; onPause stores the form when the next screen covers this one.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MaintainServerActivity.this,MaintainProposeActivity.class);
                intent.putExtra("CURRENTUSER",currentuser);
                startActivity(intent);
            }
        });

        // The result is read in onActivityResult, which checks only resultCode, not this request
        // code.
        partsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MaintainServerActivity.this,InventoryInfoActivity.class);
                intent.putExtra("CURRENTUSER",currentuser);
                startActivityForResult(intent, 1);
            }
        });

        itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItemDialog();
            }
        });
    }

    /**
     * The chosen entry goes into itemText, and getContent later copies it into serverItem.
     */
    private void selectItemDialog(){
        final String[] item={"001主机维修","002电机维修","003电气维修","004变频器维修",
        "005风机维修","006阀件维修/更换","007皮带更换/调整","008漏油处理","009跑油处理",
        "010整机大修","011高温处理","012低温处理","013开机调试","014冷干机及后部处理",
        "015电排维修/更换","016Deman空压机相关服务","017其他"};

        AlertDialog.Builder builder=new AlertDialog.Builder(MaintainServerActivity.this);
        builder.setTitle("请选择服务项目").
                setItems(item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        itemText.setText(item[which]);
                    }
                }).create().show();
    }

    /**
     * Copies every form field into the shared record. Parts are not copied here because
     * onActivityResult sets them directly.
     */
    private void getContent(){
        Data_Source.maintain.serverItem=itemText.getText().toString();
        Data_Source.maintain.serverContent=contentEdit.getText().toString();
        if (!checkBox.isChecked()){
            Data_Source.maintain.serverGuarantee=0;
        }
        else{
            Data_Source.maintain.serverGuarantee=1;
        }
        Data_Source.maintain.serverPrice=priceEdit.getText().toString();
        Data_Source.maintain.serverRemark=remarkEdit.getText().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A finished record is only displayed, so the form does not overwrite it.
        if (!Data_Source.maintain.finish){
            getContent();
        }
    }

    // "selected" from InventoryInfoActivity: parts joined by "@", each PersonInventoryClass.toString()
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the existing parts unchanged.
        if (resultCode == RESULT_OK && data != null) {
            StringDeal deal = new StringDeal();
            // The returned selection replaces the old parts rather than adding to them. Each
            // record needs at least nine fields, because indexes 7 and 8 hold the selection flag
            // and count.
            Data_Source.maintain.serverParts.clear();
            for (String record : deal.stringSeparation(data.getStringExtra("selected"))) {
                String[] fields = deal.minorstringSeparation(record);
                PersonInventoryClass part = new PersonInventoryClass(fields);
                part.selectFlag = fields[7];
                part.selectNumber = fields[8];
                Data_Source.maintain.serverParts.add(part);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult, so the count below already reflects a new selection.
        // finish() does not return, so the label is still updated.
        if (Data_Source.maintain.checkFlag){
            finish();
        }
        // For example, three parts show "共3项", and zero parts show "无".
        int changePartsoNum=Data_Source.maintain.serverParts.size();
        if (changePartsoNum==0){
            partsText.setText("无");
        }
        else {
            partsText.setText("共"+changePartsoNum+"项");
        }
    }

    protected void setStatusBar() {
        StatusBarTint tint=new StatusBarTint();
        tint.setTransparent(MaintainServerActivity.this);
    }
}
