/*
 * Shows a list of companies, each a map with a name and an indicator. A tap records the chosen
 * company's name and code in the shared Data_Source.currentFindCompany array, then finishes the
 * hosting activity. The method value given to the constructor decides what else happens. With 3
 * the choice is also pushed onto the front of a per-user recent-company list, which is kept in
 * Data_Source.name_Company and mirrored into SharedPreferences. With 4 the choice is copied into
 * Data_Source.findFlowCompany. currentuser must be set before a tap in mode 3, since the
 * preference file name is built from its user name.
 */
package com.pelvolix.mobo2;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelvolix.mclass.CURRENTUSER;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompanyListFragment extends Fragment {
    /**
     * Rows of the list; each map needs a name key for display and a code key that is read on tap.
     * When it is null, onCreateView replaces it with an empty list.
     */
    private List<Map<String, Object>> name = null;
    /**
     * Tap mode: 3 also saves to the recent list, 4 also copies to findFlowCompany, and any other
     * value only sets currentFindCompany.
     */
    private int method;
    private int companyCount;
    public ListView listview;
    private Context context;
    public CURRENTUSER currentuser;
    private SharedPreferences sp;
    private SimpleAdapter adapter;

    public CompanyListFragment() {
    }

    public CompanyListFragment(List<Map<String, Object>> name, int method) {
        this.name = name;
        this.method = method;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.companylist_layout, container, false);
        context = view.getContext();
        listview = (ListView) view.findViewById(R.id.listview_companylist);
        if (name == null) {
            name = new ArrayList<Map<String, Object>>();
        }
        // The adapter holds this same list object, so the rows are the maps passed in; the
        // indicator key fills the second view of each row.
        adapter = new SimpleAdapter(
                context, name,
                R.layout.base_list,
                new String[]{"name", "indicator"},
                new int[]{R.id.title_base_list, R.id.indicator_base_list});
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new setonitemclicklistener());
        return view;
    }

    class setonitemclicklistener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Slot 0 holds the name and slot 1 the code; the casts need both map values to be
            // strings.
            Data_Source.currentFindCompany[0] = (String) name.get(position).get("name");
            Data_Source.currentFindCompany[1] = (String) name.get(position).get("code");
            Log.d("cueerent", Data_Source.currentFindCompany[0] + Data_Source.currentFindCompany[1]);
            if (method == 3) {
                CompanySave();
            }
            if (method == 4) {
                // clone gives findFlowCompany its own two-element array, so later writes to
                // currentFindCompany do not change it.
                Data_Source.findFlowCompany = Data_Source.currentFindCompany.clone();
            }
            // The activity finishes in every mode, so a tap both picks a company and closes the
            // screen.
            getActivity().finish();
        }
    }

    private void CompanySave() {
        Log.d("namecompany", Data_Source.name_Company.length + "");
        String companycode, companyname;
        companycode = Data_Source.currentFindCompany[1];
        companyname = Data_Source.currentFindCompany[0];
        // One preference file per user, named as the user name followed by Company.
        sp = getActivity().getSharedPreferences(currentuser.getUserName() + "Company", Context.MODE_PRIVATE);
        companyCount = sp.getInt("Company_COUNT", 0);
        // The count grows by one for the new entry but is capped at the array length; e.g. with
        // room for 10 and 10 already stored it stays 10, and the last entry falls off in the shift
        // below.
        companyCount++;
        if (companyCount >= Data_Source.name_Company.length) {
            companyCount = Data_Source.name_Company.length;
        }
        // Moves entries down one slot, from the end toward index 1, to free slot 0 for the new
        // company; going from the end copies each entry before it is overwritten.
        for (int i = companyCount - 1; i > 0; i--) {
            for (int j = 0; j < 2; j++) {
                Data_Source.name_Company[i][j] = Data_Source.name_Company[i - 1][j];
            }
        }
        Data_Source.name_Company[0][0] = companyname;
        Data_Source.name_Company[0][1] = companycode;
        // Runs after the insert so that every later entry's code can be compared with the new one
        // at slot 0.
        checkRepeat();
        SharedPreferences.Editor editor = sp.edit();
        // Writes entries 0 to count-1 under indexed keys, then the count; commit writes
        // synchronously.
        for (int i = 0; i < companyCount; i++) {
            editor.putString("Company_NAME" + i, Data_Source.name_Company[i][0]);
            editor.putString("Company_CODE" + i, Data_Source.name_Company[i][1]);
        }
        editor.putInt("Company_COUNT", companyCount);
        editor.commit();
    }

    private void checkRepeat() {
        //判重
        for (int i = 1; i < companyCount; i++) {
            if (Data_Source.name_Company[i][1].equals(Data_Source.name_Company[0][1])) {
                Delete_Company(i);
                companyCount--;
            }
        }
    }

    private void Delete_Company(int start) {
        // Refills entries from start up to the count from the values saved in preferences under
        // the same index.
        for (int i = start; i < companyCount; i++) {
            Data_Source.name_Company[i][0] = sp.getString("Company_NAME" + i, "");
            Data_Source.name_Company[i][1] = sp.getString("Company_CODE" + i, "");
        }
    }

}
