/*
 * Fragment listing the six maintenance form types, labelled in Chinese when the user's language is
 * "cn" and in English otherwise. Tapping a row opens MaintainCodeActivity with the row position as
 * the "formType" extra, along with the current user. The user is a public field that must be
 * non-null before the view is created, since building the list reads its language. It is saved
 * into the instance state bundle and restored from it.
 */
package com.pelvolix.mobo.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMaintainFragment extends Fragment {

    private List<Map<String,Object>> mapList = new ArrayList<>();
    private SimpleAdapter simpleAdapter;
    private ListView listView;
    public CURRENTUSER currentuser;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public static NewMaintainFragment newInstance(String param1, String param2) {
        NewMaintainFragment fragment = new NewMaintainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the user only when nothing has set it yet, so a value assigned before onCreate
        // wins over the saved one.
        if (currentuser == null && savedInstanceState != null) {
            currentuser = (CURRENTUSER) savedInstanceState.get("CURRENTUSER");
        }
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Wrapping the user in an Intent extra and copying the extras stores it as a Serializable
        // under "CURRENTUSER", the key onCreate reads back.
        outState.putAll(new Intent().putExtra("CURRENTUSER", currentuser).getExtras());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_maintain, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        setListMap();
        listView = (ListView) view.findViewById(R.id.list_newmaintain);
        simpleAdapter = new SimpleAdapter(view.getContext(),mapList,R.layout.right_list,
                new String[]{"name","indicator"},new int[]{R.id.title_right_list,R.id.indicator_right_list});
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), MaintainCodeActivity.class);
                // Position sent as a string: the third row sends "2", matching the order of the
                // name arrays.
                intent.putExtra("formType",position+"");
                intent.putExtra("CURRENTUSER",currentuser);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs each time the view is created; clearing first keeps a recreated view from showing the
     * rows twice. Both arrays must keep the same length and order, since index i picks the label
     * and later becomes the formType position.
     */
    private void setListMap() {
        String[] name = {"首次500小时维护","每2000小时巡检","每4000小时维护","每8000小时维护",
                "每20000小时维护","每40000小时维护"};
        String[] nameEN = {"500 hour first maintenance","Inspection every 2000 hours","Maintenance every 4000 hours",
                "Maintenance every 8000 hours","Maintenance every 20000 hours","Maintenance every 40000 hours"};
        mapList.clear();
        for (int i=0;i<name.length;i++) {
            Map<String,Object> map = new HashMap<>();
            // Any language other than exactly "cn" falls back to the English labels.
            if (currentuser.getLanguage().equals("cn")) {
                map.put("name",name[i]);
            }else {
                map.put("name",nameEN[i]);
            }
            map.put("indicator",R.drawable.indicator);
            mapList.add(map);
        }
    }
}
