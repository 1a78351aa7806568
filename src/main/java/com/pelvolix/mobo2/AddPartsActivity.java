/*
 * Shows one material item with its stock rows so the user can pick a batch, a warehouse and a
 * quantity, then stores the choice in the shared Data_Source.partInfo table. InitData splits the
 * detail extra into a header record and stock rows of batch, warehouse, stock and price, turning
 * warehouse and unit codes into display text. InitView fills the labels and both spinners, and any
 * spinner change calls spinnerUpdata to show the stock and price of the matching row. Confirming
 * writes row addPartNumber of partInfo, advances that index and returns RESULT_OK.
 */
package com.pelvolix.mobo2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 物料添加界面
 * 
 *
 */
public class AddPartsActivity extends Activity implements View.OnClickListener{

	private StringDeal stringDeal;
	private ERPDefaultData erpDefaultData;
	
	private ArrayAdapter<String> companyAdapter;
	private ArrayAdapter<String> warehouseAdapter;
	private List<String> companyList;
	private List<String> warehouseList;
	private Spinner companySpinner;
	private Spinner warehouseSpinner;
	private TextView nameText;//物料对应的名称
	private TextView typeText;//物料类型
	private TextView priceText;//物料价格
	private TextView countText;//物料库存数量
	private TextView serialText;//物料编号
	private TextView companyText;//批号
	private TextView warehouseText;//仓库
	private TextView unitText;//单位
	private TextView partcountText;//添加的物料数量
	private Button reduceButton;
	private Button addButton;
	private Button ensureButton;

	String partsSerial;//物料编号
	String[][] Parts;//解析物料库存情况
	/**
	 * Counts the header record too, so Parts has partsLen - 1 rows.
	 */
	private int partsLen;//物料库存情况的长度
	String[] typeParts;//当前物料的信息
	private int partCount = 1;//表示添加的数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_parts);
		
        getActionBar().setDisplayHomeAsUpEnabled(true);  
        getActionBar().setDisplayShowHomeEnabled(false); 
		
		InitData();
		InitView();
		
	}

	private void InitData() {
		
		String detail = this.getIntent().getStringExtra("detail");
		partsSerial = this.getIntent().getStringExtra("serial");
		stringDeal = new StringDeal();
		String strings[] = stringDeal.stringSeparation(detail);
		partsLen = strings.length;
		// Record 0 describes the item itself: serial, name, type, unit code and one more field
		// copied in DataAdd; every later record is one stock row.
		typeParts = stringDeal.minorstringSeparation(strings[0]);
		Parts = new String[partsLen - 1][];
		for (int i = 0; i < partsLen - 1; i++) {
			Parts[i] = stringDeal.minorstringSeparation(strings[i+1]);
		}
		erpDefaultData = new ERPDefaultData();//物料匹配对象初始化
		for (int i = 0; i < partsLen - 1; i++) {
			Parts[i][1] = erpDefaultData.warehouseMap(Parts[i][1]);//将仓库编号转换为中文
		}
		// The raw unit code is stored in this row before typeParts[3] is replaced by its display
		// text, so addPartNumber must not change before DataAdd fills the rest of the row.
		Data_Source.partInfo[Data_Source.addPartNumber][3] = typeParts[3];
		typeParts[3] = erpDefaultData.unitMap(typeParts[3]);//将单位编号转换为中文
	}

	private void InitView() {
		
		reduceButton = (Button)findViewById(R.id.reduce_addparts);
		addButton = (Button) findViewById(R.id.add_addparts);
		ensureButton= (Button)findViewById(R.id.ok_addparts);
		reduceButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		ensureButton.setOnClickListener(this);
		nameText = (TextView)findViewById(R.id.name_addparts);
		typeText = (TextView)findViewById(R.id.type_addparts);
		priceText = (TextView)findViewById(R.id.price_addparts);
		countText =(TextView)findViewById(R.id.count_addparts);
		serialText = (TextView)findViewById(R.id.serial_addparts);
		companyText =(TextView)findViewById(R.id.company_addparts);
		warehouseText=(TextView)findViewById(R.id.warehouse_addparts);
		unitText = (TextView)findViewById(R.id.unit_addparts);
		partcountText = (TextView)findViewById(R.id.counts_addparts);
		
		warehouseSpinner = (Spinner)findViewById(R.id.warehouse_spinner_addparts);
		companySpinner = (Spinner)findViewById(R.id.company_spinner_addparts);

		serialText.setText("编号：" + typeParts[0]);
		nameText.setText("名称：" + typeParts[1]);
		typeText.setText("类型：" + typeParts[2]);
		unitText.setText("单位：" + typeParts[3]);
		partcountText.setText("" + partCount);
		// Both spinners use the same logic, so changing either one rereads both selections.
		warehouseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				String warehouse = (String)warehouseSpinner.getSelectedItem();
				String company = (String)companySpinner.getSelectedItem();
				spinnerUpdata(warehouse,company);
				return;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
		});
		companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				String warehouse = (String)warehouseSpinner.getSelectedItem();
				String company = (String)companySpinner.getSelectedItem();
				spinnerUpdata(warehouse,company);
				return;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
		});
		spinnerDataInit();
	}

	private void spinnerDataInit() {
		
		String temp[] = new String[4];
		int i;
		companyList = new ArrayList<String>();
		warehouseList = new ArrayList<String>();
		// 将售后仓的记录交换到首位
		for (i = 0; i < partsLen - 1; i++) {
			// Moving the after-sales warehouse row to index 0 puts its batch and warehouse first
			// in both lists, making them the initial spinner selection; only the four fields used
			// here are swapped.
			if (Parts[i][1].equals("售后仓")) {
				for (int j = 0; j < 4; j++) {
					temp[j] = Parts[i][j];
				}
				for (int j = 0; j < 4; j++) {
					Parts[i][j] = Parts[0][j];
				}
				for (int j = 0; j < 4; j++) {
					Parts[0][j] = temp[j];
				}
				break;
			}
		}
		//初始化购买的批号
		if (partsLen > 1)
			companyList.add(Parts[0][0]);
		// A value is added only if no earlier row holds it, keeping first-seen order: batches A,
		// B, A, C give A, B, C. With no stock rows both lists stay empty.
		for (int j = 1; j < partsLen - 1; j++) {
			boolean flag = true;
			for (int k = j; k > 0; k--) {
				if (Parts[j][0].equals(Parts[k - 1][0]))
					flag = false;
			}
			if (flag) {
				companyList.add(Parts[j][0]);
			}
		}
		
		//初始化仓库
		if (partsLen > 1)
			warehouseList.add(Parts[0][1]);
		for (int j = 1; j < partsLen - 1; j++) {
			boolean flag = true;
			for (int k = j; k > 0; k--) {
				if (Parts[j][1].equals(Parts[k - 1][1]))
					flag = false;
			}
			if (flag) {
				warehouseList.add(Parts[j][1]);
			}
		}
		
		warehouseAdapter = new ArrayAdapter<String>(this , android.R.layout.simple_spinner_item, warehouseList);
		warehouseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		companyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, companyList);
		companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		warehouseSpinner.setAdapter(warehouseAdapter);
		companySpinner.setAdapter(companyAdapter);
		
	}

	//仓库、批号更新
	private boolean spinnerUpdata(String warehouse,String company) {
		
		// The price comes from the last batch-matching row seen before the scan ends; stock is
		// shown only for a row matching both batch and warehouse, otherwise the labels show the
		// chosen pair with no stock.
		for (int i = 0; i < partsLen - 1; i++) {
	
			if (company.equals(Parts[i][0])) {
				priceText.setText("价格：" + Parts[i][3]);
			}
			if (warehouse.equals(Parts[i][1]) && company.equals(Parts[i][0])) {
				companyText.setText("批号：" + Parts[i][0]);
				warehouseText.setText("仓库：" + Parts[i][1]);
				countText.setText("库存：" + Parts[i][2]);
				return true;
			}
		}
		companyText.setText("批号：" + company);
		warehouseText.setText("仓库：" + warehouse);
		countText.setText("库存：无");
		return false;
	}
	//options item
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
    	int id = item.getItemId();  
    	if (id == R.id.action_settings) {
    		return true;
    	}
    	if (id == android.R.id.home) {  
        // 点击ActionBar的应用程序图标返回上一界面  
        		finish();
        		return true;
    	}
    	return super.onOptionsItemSelected(item);  
    }

	@Override
	public void onClick(View v) {
		int id= v.getId();
		switch (id) {
		case R.id.reduce_addparts:
			// The quantity never drops below 1, and adding has no upper bound.
			if(partCount > 1) {
				partCount--;
			}
			partcountText.setText("" + partCount);
			break;
		case R.id.add_addparts:
			partCount++;
			partcountText.setText("" + partCount);
			break;
		case R.id.ok_addparts:
			DataAdd();
			break;
		}
	}

	//将当前添加的物料信息向上一级传递
	private void DataAdd() {
		Data_Source.partInfo[Data_Source.addPartNumber][0] = typeParts[1];
		Data_Source.partInfo[Data_Source.addPartNumber][1] = typeParts[2];
		Data_Source.partInfo[Data_Source.addPartNumber][9] = typeParts[3];
		Data_Source.partInfo[Data_Source.addPartNumber][2] = typeParts[4];
		// substring(3) strips the three-character price label set in spinnerUpdata, leaving only
		// the price text.
		Data_Source.partInfo[Data_Source.addPartNumber][11] = priceText.getText().toString().substring(3);
		Data_Source.partInfo[Data_Source.addPartNumber][5] = (String)companySpinner.getSelectedItem();
		Data_Source.partInfo[Data_Source.addPartNumber][10] = (String)warehouseSpinner.getSelectedItem();
		Data_Source.partInfo[Data_Source.addPartNumber][6] = Integer.toString(partCount);
		Data_Source.partInfo[Data_Source.addPartNumber][7] = "编辑";
		Data_Source.partInfo[Data_Source.addPartNumber][8] = "4";
		// Column 4 gets the selected warehouse name passed through warehouseMap2, beside the
		// display name kept in column 10.
		Data_Source.partInfo[Data_Source.addPartNumber][4] = erpDefaultData.warehouseMap2((String)warehouseSpinner.getSelectedItem());
		// Advancing the index makes the next added part fill the following row.
		Data_Source.addPartNumber += 1;
		this.setResult(RESULT_OK, new Intent());
		finish();
	}
}
