/*
 * Shows a user's companies in two lists: a saved list of recently picked companies kept in
 * SharedPreferences and mirrored in Data_Source.name_Company, and a list the server returns for
 * the command h4@ plus the user name. The request runs on a worker thread and posts to a Handler
 * on the UI thread; every handled outcome redraws the saved list, and only success fills the
 * fetched list. Picking a fetched company moves it to the front of the saved list, drops later
 * entries with the same code and opens UserActivity; picking a saved one opens UserActivity
 * directly, and a long press removes it after confirmation. companyCount, the preferences and
 * name_Company must stay in step, and currentuser must be set before the view is created.
 */
package com.pelvolix.mobo2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.Company;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyControlFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private Context context;
    /**
     * Preferences file named after the user name plus "Company"; it holds Company_COUNT and, for
     * each index i below it, Company_NAME plus i and Company_CODE plus i.
     */
    private SharedPreferences sp;
    /**
     * Rows behind adapter; Delete_Company removes from it directly so the shown list shrinks
     * without a reload.
     */
    private List<Map<String, Object>> name = null;
    private ListView listview;
    private ListView newListView;
    private EditText editText;
    private SimpleAdapter adapter;
    private SimpleAdapter newAdapter;
    private List<Map<String, Object>> newData = new ArrayList<>();
    /**
     * Companies from the last successful fetch, in the same order as newData, so a newListView
     * position indexes it.
     */
    private List<Company> companies = new ArrayList<>();
    /**
     * Number of saved companies; callers that delete lower it before calling Delete_Company, which
     * relies on the reduced value.
     */
    private int companyCount;
    /**
     * Lets onResume skip the first resume, whose lists are drawn by the handler once the first
     * search answers.
     */
    private boolean first = true;
    public CURRENTUSER currentuser;
    private final int FIND_FINISH = 1;
    private final int FIND_ERROR = 2;
    private final int CONN_ERROR = 3;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can arrive after the fragment has left its activity; without this check
            // initCompanyList would call getSharedPreferences on a null activity.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case FIND_FINISH:
                    DataDeal((String) msg.obj);
                    break;
                // On a failed or unreachable search only the saved list is reloaded and shown; the
                // fetched list keeps its old content.
                case FIND_ERROR:
                    initCompanyList();
                    List_updata();
                    break;
                case CONN_ERROR:
                    initCompanyList();
                    List_updata();
                    break;
            }
        }
    };

    public CompanyControlFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CompanyControlFragment.
     */
    public static CompanyControlFragment newInstance(String param1, String param2) {
        CompanyControlFragment fragment = new CompanyControlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_company_control, container, false);
        context = view.getContext();
        initView(view);
        // Loads the saved companies into name_Company now; they are drawn only when the search
        // result reaches the handler, which ends in List_updata on every handled path.
        initCompanyList();
        StartSearchThread();
        return view;
    }

    private void initView(View view) {
        listview = (ListView) view.findViewById(R.id.list_companyCFragment);
        listview.setOnItemClickListener(new setonitemclicklistener());
        listview.setOnItemLongClickListener(new SZ_OnLongClickListener());
        editText = (EditText) view.findViewById(R.id.edit_companyCFragmet);
        // The search box acts as a button: tapping it opens FindCompanyActivity with method 3
        // instead of editing text here.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("method", 3);
                Intent intent = new Intent(context, FindCompanyActivity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        newListView = (ListView) view.findViewById(R.id.new_companyCFragment);
        newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the pick in currentFindCompany, name first and contactPhone second,
                // because CompanySave reads it from there; contactPhone is what gets stored under
                // the Company_CODE keys.
                Company company = companies.get(position);
                Data_Source.currentFindCompany[0] = company.name;
                Data_Source.currentFindCompany[1] = company.contactPhone;
                CompanySave();
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("CURRENTUSER", currentuser);
                intent.putExtra("COMPANY", company);
                startActivity(intent);
            }
        });
    }


    /**
     * Reads the stored count and copies that many name and code pairs into rows 0 to count-1 of
     * name_Company; CompanySave never stores a count above the array's length, so those rows
     * exist.
     */
    private void initCompanyList() {
        sp = getActivity().getSharedPreferences(currentuser.getUserName() + "Company", Context.MODE_PRIVATE);
        companyCount = sp.getInt("Company_COUNT", 0);
        for (int i = 0; i < companyCount; i++) {
            Data_Source.name_Company[i][0] = sp.getString("Company_NAME" + i, "");
            Data_Source.name_Company[i][1] = sp.getString("Company_CODE" + i, "");
        }
    }

    private void List_updata() {
        // Builds a new adapter on each call over the list from Data_Source.Name_Company, keyed
        // name and image; name keeps that list for later removals.
        name = Data_Source.Name_Company(companyCount);
        adapter = new SimpleAdapter(context, name,
                R.layout.base_list, new String[]{"name", "image"}, new int[]
                {R.id.title_base_list, R.id.indicator_base_list});
        listview.setAdapter(adapter);
    }

    /**
     * Refills newData, attaches a fresh adapter, then redraws the saved list too, so a successful
     * search shows both lists.
     */
    private void newListAdapter() {
        newList_updata();
        newAdapter = new SimpleAdapter(context, newData, R.layout.image_list, new
                String[]{"image", "title", "indicator"}, new int[]{R.id.image_ImageList,
                R.id.title_ImageList, R.id.indicator_ImageList});
        newListView.setAdapter(newAdapter);

        List_updata();
    }

    private void newList_updata() {
        newData.clear();
        if (companies != null) {
            for (int i = 0; i < companies.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("image", R.drawable.xinde);
                map.put("title", companies.get(i).name);
                map.put("indicator", R.drawable.indicator);
                newData.add(map);
            }
        }
    }

    /**
     * Removes saved entry index by moving each later entry one slot toward the front, in both the
     * preferences and name_Company, then writes the count. It expects companyCount already
     * lowered: with 3 saved and index 1, the caller sets the count to 2, the loop copies slot 2
     * into slot 1, and Company_COUNT becomes 2; slot 2 stays in the file but lies past the count.
     */
    private void Delete_Company(int index) {
        SharedPreferences.Editor editor = sp.edit();
        for (int i = index; i < companyCount; i++) {
            editor.putString("Company_NAME" + i, sp.getString("Company_NAME" + (i + 1), ""));
            editor.putString("Company_CODE" + i, sp.getString("Company_CODE" + (i + 1), ""));
            // The editor is not committed yet, so the shifted entry is read from the next slot
            Data_Source.name_Company[i][0] = sp.getString("Company_NAME" + (i + 1), "");
            Data_Source.name_Company[i][1] = sp.getString("Company_CODE" + (i + 1), "");
        }
        editor.putInt("Company_COUNT", companyCount);
        // commit writes synchronously, so a following initCompanyList sees the new values.
        editor.commit();
        // Removing from the adapter's own list keeps the shown rows aligned with the shifted
        // name_Company rows without building a new adapter.
        name.remove(index);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes, such as a return from UserActivity or FindCompanyActivity, the saved
        // list is reloaded so any change made to the preferences meanwhile is shown.
        if (!first) {
            initCompanyList();
            List_updata();
        }
        first = false;
    }

    public void StartSearchThread() {
        // The user name is appended as it is, without URL encoding.
        String Command = "h4" + "@" + currentuser.getUserName();
        new searchThread(Command).start();
    }

    public class searchThread extends Thread {
        String Command, URLSTR, line, str;

        public searchThread(String Command) {
            this.Command = Command;
            this.URLSTR = currentuser.getUrlString() + "command=" + Command;
        }

        @Override
        public void run() {
            super.run();
            URL url = null;
            try {
                url = new URL(URLSTR);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            HttpURLConnection httpURLConnection = null;
            BufferedReader reader = null;
            try {
                url = new URL(URLSTR);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // Only the connect phase is limited, to 3 seconds; no read timeout is set.
                httpURLConnection.setConnectTimeout(3000);
                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                line = reader.readLine();
                Message msg = Message.obtain();

                // The first two characters are the status: h1 means the rest lists companies, h0
                // means none; any other prefix leaves what at 0, which the handler ignores, and a
                // null or one-character line throws and becomes CONN_ERROR.
                if (line.substring(0, 2).equals("h" + 1)) {
                    msg.what = FIND_FINISH;
                } else if (line.substring(0, 2).equals("h" + 0)) {
                    msg.what = FIND_ERROR;
                }
                msg.obj = line.substring(2);
                Log.d("airfilterAlert", line);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = CONN_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
    }

    /**
     * Replaces companies with the records parsed from the payload, each split into fields by
     * StringDeal and turned into a Company, then rebuilds both lists.
     */
    private void DataDeal(String companylistNameString) {
        StringDeal stringDeal = new StringDeal();
        String[] companylistString = stringDeal.stringSeparation(companylistNameString);
        int length = companylistString.length;
        companies.clear();
        for (int i = 0; i < length; i++) {
            String[] companylistString1 = stringDeal.minorstringSeparation(companylistString[i]);
            companies.add(giveCompanyClass(companylistString1));
        }
        newListAdapter();
    }

    /**
     * Field 0 becomes contactPhone and field 1 the name; a record with fewer than two fields
     * throws here.
     */
    private Company giveCompanyClass(String[] companylistString) {
        Company company = new Company();
        company.name = companylistString[1];
        company.contactPhone = companylistString[0];
        return company;
    }

    /**
     * Puts the company held in currentFindCompany at the front of the saved list: the count grows
     * by one up to the array's length, the earlier rows shift down one, and row 0 takes the new
     * pair. With 3 saved the count becomes 4 and rows 2, 1, 0 move to 3, 2, 1; when the array is
     * already full, the last row is overwritten. The list is then written back, reloaded, redrawn
     * and passed to checkRepeat.
     */
    private void CompanySave() {
        Log.d("namecompany", "" + Data_Source.name_Company.length);
        String currentCode = Data_Source.currentFindCompany[1];
        String currentName = Data_Source.currentFindCompany[0];
        sp = getActivity().getSharedPreferences(currentuser.getUserName() + "Company", Context.MODE_PRIVATE);
        companyCount = sp.getInt("Company_COUNT", 0);
        companyCount += 1;
        if (companyCount >= Data_Source.name_Company.length) {
            companyCount = Data_Source.name_Company.length;
        }
        // Runs from the bottom up so each row is copied onward before it is overwritten.
        for (int i = companyCount - 1; i > 0; i--) {
            for (int j = 0; j < 2; j++) {
                Data_Source.name_Company[i][j] = Data_Source.name_Company[i - 1][j];
            }
        }
        Data_Source.name_Company[0][0] = currentName;
        Data_Source.name_Company[0][1] = currentCode;

        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < companyCount; i++) {
            editor.putString("Company_NAME" + i, Data_Source.name_Company[i][0]);
            editor.putString("Company_CODE" + i, Data_Source.name_Company[i][1]);
        }
        editor.putInt("Company_COUNT", companyCount);
        editor.commit();
        initCompanyList();
        List_updata();
        checkRepeat();
    }

    /**
     * Compares the code column of each later row with row 0 and deletes matches, lowering
     * companyCount first as Delete_Company expects; the loop bound is the count taken before any
     * deletion.
     */
    private void checkRepeat() {
        int companyCountTemp = companyCount;
        for (int i = 1; i < companyCountTemp; i++) {
            if (Data_Source.name_Company[i][1].equals(Data_Source.name_Company[0][1])) {
                companyCount -= 1;
                Delete_Company(i);
            }
        }
    }

    class setonitemclicklistener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only positions inside the saved count open a company; that row's name and code are
            // packed into a Company for UserActivity.
            if (position < companyCount) {
                Intent intent = new Intent(context, UserActivity.class);
                Company company = new Company();
                company.name = Data_Source.name_Company[position][0];
                company.contactPhone = Data_Source.name_Company[position][1];
                intent.putExtra("CURRENTUSER", currentuser);
                intent.putExtra("COMPANY", company);
                startActivity(intent);
            }
        }
    }

    class SZ_OnLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.prompt);
            builder.setMessage(getString(R.string.sure_remove_company));
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The count is lowered before the shift, as Delete_Company requires.
                    companyCount = companyCount - 1;
                    Delete_Company(position);
                }
            });
            builder.create().show();
            // Returning true consumes the long press so the normal item click does not fire as
            // well.
            return true;
        }
    }
}
