/*
 * Lists the types of one transducer category. The index given at construction, from 0 to 6, picks
 * a Transducer list, which a SimpleAdapter binds to base_list rows. Tapping a row opens
 * TransducerParaActivity with the row position, the matching entry from the parallel Transducer
 * array, and the index. The index is saved in onSaveInstanceState and read back in onCreateView,
 * because the framework recreates fragments through the no-argument constructor, which leaves it
 * at 0.
 */
package com.pelvolix.mobo2;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class TransducerFragment extends Fragment {
    public ListView listview;
    private SimpleAdapter adapter;
    private List<Map<String, Object>> type = null;
    private Context context;
    private int transducer;

    /**
     * Needed when the framework re-creates the fragment; transducer then stays 0 until
     * onCreateView restores it from the saved state.
     */
    public TransducerFragment() {
    }

    /**
     * Used by TransducerActivity with the tab index, which selects both the list data and the
     * array used on click.
     */
    public TransducerFragment(int transducer){
        super();
        this.transducer = transducer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("transducer", transducer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The bundle is non-null only when the fragment is recreated; the second argument keeps
        // the current value if the key is missing.
        if (savedInstanceState != null) {
            transducer = savedInstanceState.getInt("transducer", transducer);
        }
        View view = inflater.inflate(R.layout.transducerfragment, container, false);
        context = view.getContext();
        listview = (ListView) view.findViewById(R.id.listview_transducer);
        // An index outside 0 to 6 matches no branch, so type stays null.
        if (transducer == 0)
            type = Transducer.jitaikeType();
        else if (transducer == 1)
            type = Transducer.huicuanType();
        else if(transducer == 2)
            type =Transducer.asyncType();
        else if(transducer == 3)
            type =Transducer.asyncMotorType();
        else if(transducer == 4)
            type =Transducer.fanTranducerType();
        else if(transducer == 5)
            type = Transducer.newEVType();
        else if(transducer == 6)
            type = Transducer.syncMotorType();
        // Each row map's "type" and "indicator" values fill the title and indicator views of
        // base_list, in that order.
        adapter = new SimpleAdapter(context, type, R.layout.base_list,
                new String[]{"type", "indicator"},
                new int[]{R.id.title_base_list, R.id.indicator_base_list,});
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new setonitemclicklistener());
        return view;
    }

    /**
     * The tapped position indexes the Transducer array of the same category as the list, so each
     * list and its array must keep the same order and length.
     */
    class setonitemclicklistener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            Intent intent=new Intent(getActivity(),TransducerParaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position",position);
            if(transducer == 0)
                bundle.putString("type", Transducer.jitaikeType[position]);
            else if(transducer == 1)
                bundle.putString("type",Transducer.huicuanType[position]);
            else if(transducer == 2)
                bundle.putString("type",Transducer.asyncType[position]);
            else if(transducer == 3)
                bundle.putString("type",Transducer.asyncMotorType[position]);
            else if(transducer == 4)
                bundle.putString("type", Transducer.fanTranducerType[position]);
            else if(transducer == 5)
                bundle.putString("type", Transducer.newEVType[position]);
            else if(transducer == 6)
                bundle.putString("type", Transducer.syncMotorType[position]);
            // Passed along with the position so that TransducerParaActivity can tell which
            // category the tapped type belongs to.
            bundle.putInt("transducer",transducer);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
