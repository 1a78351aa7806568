/*
 * Lists error entries from Transducer.Lhht_err in the chosen language and, for Chinese only, shows
 * an entry's possible causes in a dialog when it is tapped. The public language field is read in
 * onCreateView and saved to the instance state bundle, so a recreated fragment rebuilds the same
 * list.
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

public class LHHTFragment extends Fragment {
    private Context context;
    private SimpleAdapter adapter_lhht;
    private List<Map<String, Object>> data_lhht = null;
    public String language;
    public ListView listview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.error_layout, container, false);
        context = view.getContext();

        listview = (ListView) view.findViewById(R.id.listview_error);
        // A value set on the field before display wins; the saved bundle is used only when the
        // field is null, as after recreation.
        if (language == null && savedInstanceState != null) {
            language = savedInstanceState.getString("language");
        }
        data_lhht = Transducer.Lhht_err(language);
        // The count, name and indicator values of each row map fill the title, subtitle and
        // indicator views of right_list.
        adapter_lhht = new SimpleAdapter(context, data_lhht, R.layout.right_list,
                new String[]{"count", "name", "indicator"},
                new int[]{R.id.title_right_list, R.id.subtitle_right_list, R.id.indicator_right_list});
        listview.setAdapter(adapter_lhht);
        // Tap handling is attached only for "cn", so other languages show the list with no dialog.
        if(language.equals("cn")) {
            listview.setOnItemClickListener(new setonitemclicklistener());
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("language", language);
    }

    //给listview加载监听器
    class setonitemclicklistener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.possible_causes);
            // The row position indexes LHHT_Error_Reason directly, so that array needs an entry
            // for every row, in the same order.
            builder.setMessage(Transducer.LHHT_Error_Reason[position]);
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
        }
    }
}
