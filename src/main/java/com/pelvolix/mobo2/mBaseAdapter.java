/*
 * Shows each row of the static Data_Source part table in a list and edits that table in place from
 * row clicks. getView reads display values through Data_Source.PartInfoList, while the click
 * listeners write straight into Data_Source.partInfo and call notifyDataSetChanged so the list
 * re-reads the table. Add and reduce change a row's count, delete shifts later rows up and lowers
 * Data_Source.addPartNumber, and the edit toggle leaves only the clicked row in its "完成" state,
 * with partEditFlag gating the warehouse dialog.
 */
package com.pelvolix.mobo2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class mBaseAdapter extends BaseAdapter {
	
	/**
	 * Static, so every adapter shares it; the warehouse text opens its dialog only while this is
	 * true.
	 */
	static boolean partEditFlag = false;
	private LayoutInflater inflater;
	private Context context;
	public mBaseAdapter(Context context){
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Code that changes the table must update this counter before calling
		// notifyDataSetChanged, or the list and the table disagree.
		return Data_Source.addPartNumber;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	public final class ViewHolder{
		public Button addButton;
		public Button reducerButton;
		public Button deleteButton;
		public TextView nameText;
		public TextView typeText;
		public TextView companyText;
		public TextView unitText;
		public TextView warehouseText;
		public TextView countText;
		public TextView editText;
	}

	private ViewHolder holder;
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched again on each call and indexed by position; every key read below must hold a
		// non-null value, since toString is called on it.
		List<? extends Map<String, ?>> partInfo = Data_Source.PartInfoList(Data_Source.addPartNumber);
		if(convertView ==null){	
			convertView = inflater.inflate(R.layout.parts_info, null);
			holder = new ViewHolder();
			holder.addButton = (Button)convertView.findViewById(R.id.addbutton_partinfo);
			holder.reducerButton= (Button)convertView.findViewById(R.id.reducebutton_partinfo);
			holder.deleteButton= (Button)convertView.findViewById(R.id.deletebutton_partinfo);
			holder.nameText= (TextView)convertView.findViewById(R.id.name_partinfo);
			holder.typeText= (TextView)convertView.findViewById(R.id.types_partinfo);
			holder.companyText= (TextView)convertView.findViewById(R.id.company_partinfo);
			holder.unitText= (TextView)convertView.findViewById(R.id.unit_partinfo);
			holder.warehouseText= (TextView)convertView.findViewById(R.id.warehouse_partinfo);
			holder.countText= (TextView)convertView.findViewById(R.id.count_partinfo);
			holder.editText = (TextView)convertView.findViewById(R.id.edit_partinfo);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.nameText.setText(partInfo.get(position).get("name").toString());
		holder.typeText.setText(partInfo.get(position).get("type").toString());
		holder.unitText.setText(partInfo.get(position).get("unit").toString());
		holder.companyText.setText(partInfo.get(position).get("company").toString());
		holder.warehouseText.setText(partInfo.get(position).get("warehouse").toString());
		holder.countText.setText(partInfo.get(position).get("count").toString());
		holder.editText.setText(partInfo.get(position).get("edit").toString());
		// Parsed as an int and passed to setVisibility, so it must be a View visibility constant
		// such as 0 or 4.
		holder.deleteButton.setVisibility(Integer.parseInt(partInfo.get(position).get("button").toString()));
		holder.addButton.setVisibility(Integer.parseInt(partInfo.get(position).get("button").toString()));
		holder.reducerButton.setVisibility(Integer.parseInt(partInfo.get(position).get("button").toString()));
		if(Data_Source.redblueFlag == true){
			holder.nameText.setTextColor(Color.BLUE);
			holder.typeText.setTextColor(Color.BLUE);
			holder.unitText.setTextColor(Color.BLUE);
			holder.companyText.setTextColor(Color.BLUE);
			holder.warehouseText.setTextColor(Color.BLUE);
			holder.countText.setTextColor(Color.BLUE);
		}else{
			holder.nameText.setTextColor(Color.RED);
			holder.typeText.setTextColor(Color.RED);
			holder.unitText.setTextColor(Color.RED);
			holder.companyText.setTextColor(Color.RED);
			holder.warehouseText.setTextColor(Color.RED);
			holder.countText.setTextColor(Color.RED);
		}

		// New listeners on every bind let a recycled row report its current position rather than
		// the one it was created for.
		holder.addButton.setOnClickListener(new mButtonListener(position));
		holder.reducerButton.setOnClickListener(new mButtonListener(position));
		holder.deleteButton.setOnClickListener(new mButtonListener(position));
		holder.editText.setOnClickListener(new mButtonListener(position));
		holder.warehouseText.setOnClickListener(new mButtonListener(position));
		return convertView;
	}
	private class mButtonListener implements OnClickListener {
		private int position;
		
		public mButtonListener(int position) {
			this.position = position;
		}

		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {
			// Parsed before the switch, so any click here, even on the edit or warehouse text,
			// needs column 6 to hold an integer string.
			int tempcount = Integer.parseInt(Data_Source.partInfo[position][6]);
			switch (v.getId()) {
			case R.id.addbutton_partinfo:
				Data_Source.partInfo[position][6] = Integer.toString(tempcount + 1);
				notifyDataSetChanged(); 
				break;
			case R.id.reducebutton_partinfo:
				// Keeps the count at least 1: "3" becomes "2", while "1" stays unchanged and no
				// refresh is made.
				if (tempcount > 1) {
					Data_Source.partInfo[position][6] = Integer.toString(tempcount - 1);
					notifyDataSetChanged(); 
				} 
				break;
			case R.id.deletebutton_partinfo:
				deletePart(position);
				Data_Source.addPartNumber--;
				notifyDataSetChanged(); 
				break;
			case R.id.edit_partinfo:
				if("完成".equals(Data_Source.partInfo[position][7])){
					Data_Source.partInfo[position][8] = "4";
					Data_Source.partInfo[position][7] = "编辑";
					int temp = Data_Source.partInfo[position][10].indexOf("  ∨");
					if(temp != -1){
						Data_Source.partInfo[position][10] = Data_Source.partInfo[position][10].substring(0, temp);
					}
					
					partEditFlag = false;
				}else{
					// Ends every other row still in "完成" first, so only the clicked row is left in
					// edit state.
					for(int i = 0; i < Data_Source.addPartNumber; i++){
						if("完成".equals(Data_Source.partInfo[i][7])){
							endPartEdit(i);
						}
					}
					Data_Source.partInfo[position][8] = "0";
					Data_Source.partInfo[position][7] = "完成";
					// The "  ∨" marker is later cut at its first occurrence, e.g. "A1" becomes "A1
					// ∨" and then "A1" again.
					Data_Source.partInfo[position][10] = Data_Source.partInfo[position][10] + "  ∨";
					partEditFlag = true;
				}
				notifyDataSetChanged(); 
				break;
			case R.id.warehouse_partinfo:
				// Outside edit mode the break leaves the switch; otherwise the dialog opens and
				// control falls into default.
				if(partEditFlag==false)
				break;
				selectSearchIDDialog(position);
			default:
				break;
			}
		}
	}
	/**
	 * Same reset as leaving edit state in onClick, but partEditFlag is left alone because the
	 * caller sets it right after.
	 */
	private void endPartEdit(int row){
		Data_Source.partInfo[row][8] = "4";
		Data_Source.partInfo[row][7] = "编辑";
		int temp = Data_Source.partInfo[row][10].indexOf("  ∨");
		if(temp != -1){
			Data_Source.partInfo[row][10] = Data_Source.partInfo[row][10].substring(0, temp);
		}
	}
	/**
	 * Copies each later row one slot up, column by column: with addPartNumber 3 and location 0,
	 * rows 1 and 2 move to 0 and 1, and row 2 keeps its old values until the caller's decrement
	 * hides it.
	 */
	private void deletePart(int location){
		if(location < (Data_Source.addPartNumber -1)){
			for(int i = location; i < Data_Source.addPartNumber -1; i++){
				for (int j = 0; j < Data_Source.partInfo[i].length; j++) {
					Data_Source.partInfo[i][j] = Data_Source.partInfo[i+1][j];
				}
			}
		}
	}

	/**
	 * Names and codes from ERPDefaultData are matched by index, so both arrays must line up; the
	 * chosen name gets the "  ∨" marker in column 10 and its code goes to column 4.
	 */
	private void selectSearchIDDialog(final int location) {
		ERPDefaultData erpDefaultData = new ERPDefaultData();
		 final String []warehousename2=erpDefaultData.serverwareHouseName;
		 final String [] warehousecode2=erpDefaultData.serverwareHouseCode;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择仓库")
				.setItems(warehousename2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Data_Source.partInfo[location][10] = warehousename2[which] + "  ∨";
						Data_Source.partInfo[location][4] = warehousecode2[which];
						notifyDataSetChanged();
					}
				});
		builder.create().show();
	
	
	}


}
