/*
 * Shows the list of fault codes for one device type and, for Chinese only, explains a tapped fault
 * in a dialog. The view reads type and language, either set on the fields beforehand or restored
 * from the saved bundle. It picks Transducer.Hc_err for "G1000" and Transducer.CP700_err for any
 * other type. Each row's "count", "name" and "indicator" go to the row layout's title, subtitle
 * and indicator views. onSaveInstanceState writes the same two keys back so a recreated fragment
 * rebuilds the same list.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class HCFragment extends Fragment {
	private SimpleAdapter adapter_hc;
	private Context context;
	private List<Map<String, Object>> data_hc = null;
	public ListView listview;
	public String type;
	public String language;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.error_layout, container, false);
		context = view.getContext();

		listview = (ListView) view.findViewById(R.id.listview_error);

		// Values already on the fields win over the bundle, and type must be non-null by the next
		// line, either set by the caller or restored here.
		if (type == null && savedInstanceState != null) {
			type = savedInstanceState.getString("type");
			language = savedInstanceState.getString("language");
		}
		if (type.equals("G1000")) {
			data_hc = Transducer.Hc_err(language);
		} else {
			data_hc = Transducer.CP700_err(language);
		}

		adapter_hc = new SimpleAdapter(context, data_hc,
				R.layout.right_list, new String[] { "count", "name", "indicator" },
				new int[] { R.id.title_right_list, R.id.subtitle_right_list,
						R.id.indicator_right_list });

		listview.setAdapter(adapter_hc);
		// 原因说明只有中文版本
		if(language.equals("cn")){
		listview.setOnItemClickListener(new setonitemclicklistener());
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("type", type);
		outState.putString("language", language);
	}


	class setonitemclicklistener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
			AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.possible_causes);

			if(type.equals("G1000")){
				builder.setMessage(Transducer.HC_Error_Reason[position]);
			}else{
				// CP700列表在HC故障之后接着CP700故障
				int length = Transducer.HC_Error_Reason.length;
				// The combined list puts HC faults first, so with, say, 10 HC reasons, row 12 maps
				// to CP700 reason 2.
				if(position>=length){
					builder.setMessage(Transducer.CP700_Error_Reason[position-Transducer.HC_Error_Reason.length]);
				}else{
					builder.setMessage(Transducer.HC_Error_Reason[position]);
				}
					
			}
			
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
		}
		
	}

}
