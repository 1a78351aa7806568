/*
 * Drives a ListView of parts from the static tables in Data_Source. The row count comes from
 * Data_Source.PersonPartsNumber, and each row's text comes from a map list rebuilt from that count
 * whenever a row is drawn. Selection is stored as "0" or "1" in column 7 of
 * Data_Source.PersonPartsInfo. Clicking a row's checkbox flips that flag and moves the shared
 * counter Data_Source.selectedPersonParts up or down. The counter is capped at partInfo.length
 * minus addPartNumber; when the cap is reached, a toast is shown and the list is redrawn.
 */
package com.pelvolix.mobo2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class PersonPartsBaseadapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Holds the holder of whichever row getView is binding at the moment, so it is only meaningful
	 * during a single getView call.
	 */
	private ViewHolder holder;
	private Context context;
	
	public PersonPartsBaseadapter(Context context){
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	@Override
	public int getCount() {
		// getView looks up this same position in the list it builds for this count, so both must
		// stay in step.
		return Data_Source.PersonPartsNumber;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than a data row, and getItemId below does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private class mCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
		private int position;

		public mCheckBoxListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			if (isChecked) {
				Data_Source.PersonPartsInfo[position][7] = "1";
			} else {
				Data_Source.PersonPartsInfo[position][7] = "0";
			}
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rebuilt on every call, once per drawn row, so each bind shows the current Data_Source
		// contents.
		List<Map<String, Object>> datalist = Data_Source.PersonPartInfoList(Data_Source.PersonPartsNumber);
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// child lookups are cached in a ViewHolder set as the tag; reused rows fetch that tag
		// instead of calling findViewById again.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.partslist, null);
		
			holder = new ViewHolder();
			holder.selectButton = (CheckBox) convertView.findViewById(R.id.select_partslist);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_partslist);
			holder.typeText = (TextView) convertView.findViewById(R.id.type_partslist);
			holder.unitText = (TextView) convertView.findViewById(R.id.unit_partslist);
			holder.countText = (TextView) convertView.findViewById(R.id.count_partslist);
			holder.infoButton = (TextView) convertView.findViewById(R.id.info_partslist);
			convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}

		holder.nameText.setText((datalist.get(position).get("name")).toString());
		holder.typeText.setText((datalist.get(position).get("type")).toString());
		holder.unitText.setText((datalist.get(position).get("unit")).toString());
		holder.countText.setText((datalist.get(position).get("count")).toString());
		// Only "0" and "1" set the checkbox; any other value leaves a recycled row showing its
		// previous check state.
		if(datalist.get(position).get("select").equals("0")){
			holder.selectButton.setChecked(false);
		}
		if(datalist.get(position).get("select").equals("1")){
			holder.selectButton.setChecked(true);
		}
		
		// A new listener carrying the current position is attached on every bind, so a recycled
		// row acts on the row it now shows.
		holder.infoButton.setOnClickListener(new mButtonListener(position));
		holder.selectButton.setOnClickListener(new mButtonListener(position));
		return convertView;
	}


	public final class ViewHolder {
        public CheckBox  selectButton;
        public TextView  infoButton;
		
		public TextView  nameText;
		public TextView  typeText;
		public TextView  unitText;
		public TextView  countText;
    }
	
    private class mButtonListener implements View.OnClickListener {
    	private int position;
    	
		public mButtonListener(int position) {
			this.position = position;
		}
    	
		@Override
		public void onClick(View view) {
			// Only the checkbox id is handled; clicks on the info view reach this method and do
			// nothing.
			if (view.getId() == R.id.select_partslist) {
				// column 7 of PersonPartsInfo holds the selected flag ("0"/"1"); at most the rows of
				// partInfo that are still free may be selected
				if(Data_Source.PersonPartsInfo[position][7].equals("0")){
					Data_Source.selectedPersonParts += 1;
					// Example: with 10 partInfo rows and addPartNumber 7 the cap is 3, so a fourth
					// selection raises the counter to 4, it is clamped back to 3, and the flag
					// stays "0".
					if(Data_Source.selectedPersonParts > Data_Source.partInfo.length - Data_Source.addPartNumber){
						Data_Source.selectedPersonParts = Data_Source.partInfo.length - Data_Source.addPartNumber;
						Toast.makeText(context, "已是最多项数，请先提交", Toast.LENGTH_LONG).show();
						PersonPartsBaseadapter.this.notifyDataSetChanged(); 
					}
					else{
						Data_Source.PersonPartsInfo[position][7] = "1";
					}	
				}
				else{
					// Deselecting always clears the flag and decrements, with no lower bound
					// check.
					Data_Source.PersonPartsInfo[position][7] = "0";
					Data_Source.selectedPersonParts -= 1;
				}
			}

		}

	}


	
}
