/*
 * Shows one part's stock details from two intent extras: a serial used as the title, and a detail
 * string split into a header record (serial, name, type, unit) and per-batch records (batch,
 * warehouse, stock, price). InitData parses the records and maps codes to names, InitView fills
 * the fixed fields and wires two spinners, and spinnerDataInit fills those spinners with distinct
 * batches and warehouses. When either spinner changes, the two current selections are looked up
 * together in the shared Parts table to show stock and price.
 */
package com.pelvolix.mobo2;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvolix.mclass.StatusBarTint;

import java.util.ArrayList;
import java.util.List;

public class DisplayPartsActivity extends Activity {
	

	String partsSerial;
	private Spinner warehouseSpinner;
	private Spinner companySpinner;
	private TextView nameText;
	private TextView typeText;
	private TextView priceText;
	private TextView warehouseText;
	private TextView unitText;
	private TextView companyText;
	private TextView countText;
	private TextView serialText;
	private ERPDefaultData erpDefaultData;
	private List<String> warehouseList;
	private List<String> companyList;
	private ArrayAdapter<String> warehouseAdapter;
	private ArrayAdapter<String> companyAdapter;

	private StringDeal stringDeal;
	String [] typeParts;
	/**
	 * One row per batch record, read by index: 0 batch, 1 warehouse name after mapping, 2 stock, 3
	 * price; spinnerDataInit reorders the rows and spinnerUpdata searches them.
	 */
	String [][] Parts;
	/**
	 * Count of pieces from the first split, header included, so Parts holds partsLen-1 rows and a
	 * string with only a header gives zero rows.
	 */
	private int partsLen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_parts);
		setStatusBar();
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		// Must run before setTitle, because it is what fills partsSerial from the intent.
		InitData();
		
		actionBar.setTitle(partsSerial);
		
		InitView();

	}
	
	private void InitData(){
		String partsDetails = getIntent().getStringExtra("detail");
		partsSerial = getIntent().getStringExtra("serial");
		stringDeal = new StringDeal();
		//一次分割，本次包括大类信息和详细信息
		String [] allDetails = stringDeal.stringSeparation(partsDetails);
		//得到本次配件详细信息的长度
		partsLen = allDetails.length;
		//二次分割，大类信息（编号、名称、类型、单位）
		typeParts = stringDeal.minorstringSeparation(allDetails[0]);
		// The header piece is skipped, so Parts[i] comes from allDetails[i+1]; partsLen 3 gives
		// two rows built from pieces 1 and 2.
		Parts = new String[partsLen-1][];
		//二次分割，详细信息（批号、仓库、库存、价格）
		for(int i=0; i<partsLen-1; i++)
			Parts[i] = stringDeal.minorstringSeparation(allDetails[i+1]);
		
		//缺省数据映射
		erpDefaultData = new ERPDefaultData();
		//根据编号获取对应仓库名称
		for(int i=0; i<partsLen-1; i++){
			// The code is replaced by its display name in place, and both the "售后仓" check and the
			// spinner matching compare against these names.
			Parts[i][1] = erpDefaultData.warehouseMap(Parts[i][1]);
		}
		//根据编号获得对应的单位名称
		typeParts[3] = erpDefaultData.unitMap(typeParts[3]);
		
	}
	
	private void InitView(){
		
		//获取名称、类型、单价、库存、串号、单位、仓库、批号框架
		nameText = (TextView) findViewById(R.id.name_displayparts);
		typeText = (TextView) findViewById(R.id.type_displayparts);
		priceText = (TextView) findViewById(R.id.price_displayparts);
		countText = (TextView) findViewById(R.id.count_displayparts);
		serialText = (TextView) findViewById(R.id.serial_displayparts);
		companyText = (TextView) findViewById(R.id.company_displayparts);
		warehouseText = (TextView) findViewById(R.id.warehouse_displayparts);
		unitText = (TextView) findViewById(R.id.unit_displayparts);
		
		//获取下拉框框架
		warehouseSpinner = (Spinner) findViewById(R.id.warehouse_spinner_displayparts);
		companySpinner = (Spinner) findViewById(R.id.company_spinner_displayparts);
		
		serialText.setText("编号："+typeParts[0]);
		
		nameText.setText("名称："+typeParts[1]);
		typeText.setText("类型："+typeParts[2]);
		unitText.setText("单位："+typeParts[3]);
		
		// Each listener reads the current item of both spinners, so changing either one refreshes
		// the display for the combined batch and warehouse.
		warehouseSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				String selectedWarehouse = (String) warehouseSpinner.getSelectedItem();
				String selectedtCompany = (String) companySpinner.getSelectedItem();
				spinnerUpdata(selectedWarehouse,selectedtCompany);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
		companySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				String selectedWarehouse = (String) warehouseSpinner.getSelectedItem();
				String selectedtCompany = (String) companySpinner.getSelectedItem();
				spinnerUpdata(selectedWarehouse,selectedtCompany);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		spinnerDataInit();

	}
	
	private void spinnerDataInit(){

		boolean Isrepeat;
		String tmpStr[];
		
		// Holds one row during the swap; only columns 0 to 3 are copied, so each row needs at
		// least four fields.
		tmpStr = new String[4];
		
		warehouseList = new ArrayList<String>();
		companyList = new ArrayList<String>();
		

		//判断是否有“售后仓”，有则将第一条“售后仓”记录换到首位
		for(int i=0; i<partsLen-1; i++){
			// Moves the first row whose warehouse is "售后仓" to row 0, so its batch and warehouse
			// head both spinner lists and are selected first; if row 0 itself matches, it swaps
			// with itself.
			if(Parts[i][1].equals("售后仓")){
				//复制“售后仓”到tmpStr
				for(int j=0; j<4; j++)
					tmpStr[j]=Parts[i][j];
				//将零元素赋值到“售后仓”处
				for(int j=0; j<4; j++)
					Parts[i][j]=Parts[0][j];
				//将“售后仓”赋值到零元素位置
				for(int j=0; j<4; j++)
					Parts[0][j]=tmpStr[j];
			
				break;
			}
		}

		
		//解析批号信息
		if(partsLen>1)
			companyList.add(Parts[0][0]);
		// Keeps the first occurrence of each batch in row order: row i is added only if none of
		// rows 0 to i-1 has the same batch, so batches A, B, A give [A, B].
		for(int i=1; i<partsLen-1; i++){
			Isrepeat = true;
			for(int j=i; j>0; j--){
				if(Parts[i][0].equals(Parts[j-1][0]))
					Isrepeat = false;
			}
			if(Isrepeat)
				companyList.add(Parts[i][0]);
		}
		
		
		// 解析仓库信息
		if(partsLen>1)
			warehouseList.add(Parts[0][1]);
		// Warehouses are deduplicated the same way but separately from batches, so the spinners
		// can pair any warehouse with any batch.
		for(int i=1; i<partsLen-1; i++){
			Isrepeat = true;
			for(int j=i; j>0; j--){
				if(Parts[i][1].equals(Parts[j-1][1]))
					Isrepeat = false;
			}
			if(Isrepeat)
				warehouseList.add(Parts[i][1]);
		}

		
		warehouseAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, warehouseList);
		warehouseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		companyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, companyList);
		companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		warehouseSpinner.setAdapter(warehouseAdapter);
		companySpinner.setAdapter(companyAdapter);
		
		Log.d("display","1");
	}
	

	
	/**
	 * Shows stock from the row matching both warehouse and batch, and price from the last row with
	 * the selected batch in any warehouse; rows (A, W1, 5, 10) and (A, W2, 3, 12) with W2 and A
	 * selected show stock 3 and price 12. Returns whether any row matched both.
	 */
	private boolean spinnerUpdata(String selectWarehouse, String selectCompany){
		
		boolean isModify = false;
		
		for(int i=0; i<partsLen-1; i++){
			if(selectWarehouse.equals(Parts[i][1]) && selectCompany.equals(Parts[i][0])){
				companyText.setText("批号："+Parts[i][0]);
				warehouseText.setText("仓库："+Parts[i][1]);
				countText.setText("库存："+Parts[i][2]);
        		isModify = true;
			}
				
			if(selectCompany.equals(Parts[i][0]))
        		priceText.setText("价格："+Parts[i][3]);
		}
		// No row holds this batch in this warehouse, so the selections are echoed and stock and
		// price show 无, overwriting any price set in the loop.
		if(!isModify){
			priceText.setText("价格："+"无");
			companyText.setText("批号："+selectCompany);
			warehouseText.setText("仓库："+selectWarehouse);
			countText.setText("库存："+"无");
			return false;
		}
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action, while the up button closes the screen.
		if (id == R.id.action_settings) {
			return true;
		}
		else if(id == android.R.id.home){
			this.finish(); 
			return true; 
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	protected void setStatusBar() {
		// 透明状态栏
		StatusBarTint statusBarTint = new StatusBarTint();
		statusBarTint.setTransparent(this);
	}

	
}
