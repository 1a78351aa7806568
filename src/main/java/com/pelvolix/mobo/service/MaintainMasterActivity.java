/*
 * Hosts two tabs in a ViewPager: NewMaintainFragment at position 0 and SearchMaintainFragment at
 * position 1, both given the user read from the "CURRENTUSER" extra. Tapping a tab header and
 * swiping the pager both go through setPage. setPage colours the chosen header and its underline
 * in mobo_color, greys the other and moves the pager, so headers and pages stay in step.
 */
package com.pelvolix.mobo.service;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;
import com.pelvolix.mobo2.FragmentAdapter;
import com.pelvolix.mobo2.R;

import java.util.ArrayList;
import java.util.List;

public class MaintainMasterActivity extends AppCompatActivity {

    private View firstLayout;
    private View secondLayout;

    private TextView firstLine;
    private TextView secondLine;
    private TextView firstText;
    private TextView secondText;

    private CURRENTUSER currentuser;

    private SearchMaintainFragment searchMaintainFragment;
    private NewMaintainFragment newMaintainFragment;
    private ViewPager mPageVp;
    private List<Fragment> mFragmentlist;
    private FragmentAdapter mFragmentAdapter;
    private FragmentManager fragmentmanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_master);

        setStatusBar();

        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setTitle(R.string.regular_comprehensive_maintenance);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        currentuser= (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");

        initView();
        init_FragmentViewPager();
        // setPage uses mPageVp, so it may only run after init_FragmentViewPager has created the
        // pager. This call opens the first tab.
        setPage(0);
    }

    private void initView()
    {
        firstLine= (TextView) findViewById(R.id.firstline_maintainmaster);
        firstText= (TextView) findViewById(R.id.firsttext_maintainmaster);
        secondLine= (TextView) findViewById(R.id.secondline_maintainmaster);
        secondText= (TextView) findViewById(R.id.secondtext_maintainmaster);

        firstLayout=findViewById(R.id.first_maintainmaster);
        secondLayout=findViewById(R.id.second_maintainmaster);

        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPage(0);
            }
        });

        secondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPage(1);
            }
        });
    }

    private void setPage(int view_no)
    {
        // Any value other than 0 selects the second tab.
        if(view_no==0)
        {
            firstLine.setBackgroundColor(getResources().getColor(R.color.mobo_color));
            firstText.setTextColor(getResources().getColor(R.color.mobo_color));

            secondLine.setBackgroundColor(Color.GRAY);
            secondText.setTextColor(Color.GRAY);

            mPageVp.setCurrentItem(0);
        }

        else
        {
            firstLine.setBackgroundColor(Color.GRAY);
            firstText.setTextColor(Color.GRAY);

            secondLine.setBackgroundColor(getResources().getColor(R.color.mobo_color));
            secondText.setTextColor(getResources().getColor(R.color.mobo_color));

            mPageVp.setCurrentItem(1);
        }

    }

    private void init_FragmentViewPager()
    {
        newMaintainFragment=new NewMaintainFragment();
        // The user is assigned directly to each fragment's field before the fragments are handed
        // to the adapter.
        newMaintainFragment.currentuser=currentuser;

        searchMaintainFragment=new SearchMaintainFragment();
        searchMaintainFragment.currentuser=currentuser;

        mFragmentlist=new ArrayList<>();

        // List order fixes the page positions that setPage and the headers rely on: 0 is the
        // new-maintenance page and 1 the search page.
        mFragmentlist.add(0,newMaintainFragment);
        mFragmentlist.add(1,searchMaintainFragment);

        mPageVp= (ViewPager) findViewById(R.id.page_maintainmaster);

        mFragmentAdapter=new FragmentAdapter(getSupportFragmentManager(),mFragmentlist);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through setPage so the header colours follow the page. setPage then
                // asks the pager for the page it already shows.
                setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings is consumed with no action, and the home arrow closes the screen.
        if (id == R.id.action_settings) {
            return true;
        }
        if(id==android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setStatusBar()
    {
        StatusBarTint tint=new StatusBarTint();

        tint.setTransparent(this);
    }

}
