/*
 * Shows a monitoring screen with three tab pages, each a fragment in a ViewPager that changes only
 * from a bottom navigation bar. onCreate reads the signed-in user from the launching intent.
 * init_FragmentViewPager then gives that user to each fragment before the pager adapter is set.
 * The navigation listener maps each menu item to a pager index, and the action bar's home button
 * closes the activity.
 */
package com.pelvolix.mobo2;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelvolix.mclass.CURRENTUSER;

import java.util.ArrayList;
import java.util.List;

public class ControlMasterActivity extends AppCompatActivity {

    private ViewPager mPageVp;
    private FragmentAdapter mFragmentAdapter;
    private List<Fragment> mFragmentlist;
    private CompanyControlFragment companyControlFragment;
    private CodeControlFragment codeControlFragment;
    private TypeControlFragment typeControlFragment;
    private CURRENTUSER currentuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_master);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.monitoring));
            actionBar.setHomeButtonEnabled(true);//左上角按钮是否可以点击
            actionBar.setDisplayHomeAsUpEnabled(true);//设置返回图标
        }

        // This must run before init_FragmentViewPager, which copies the value into each fragment.
        // If the intent has no "CURRENTUSER" extra, every fragment receives null.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");

        BottomNavigationView navView = findViewById(R.id.navigation_ControlMaster);

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        init_FragmentViewPager();//初始化页面

    }

    /**
     * Sets each fragment's public currentuser field directly. The list position of each fragment
     * becomes the pager index that the navigation listener selects.
     */
    private void init_FragmentViewPager() {

        companyControlFragment = new CompanyControlFragment();
        companyControlFragment.currentuser = currentuser;
        codeControlFragment = new CodeControlFragment();
        codeControlFragment.currentuser = currentuser;
        typeControlFragment = new TypeControlFragment();
        typeControlFragment.currentuser = currentuser;
        mFragmentlist = new ArrayList<>();
        mFragmentlist.add(0,companyControlFragment);
        mFragmentlist.add(1,codeControlFragment);
        mFragmentlist.add(2,typeControlFragment);

        mPageVp = findViewById(R.id.page_Master);
        mFragmentAdapter = new FragmentAdapter(this.getSupportFragmentManager(),mFragmentlist);
        mPageVp.setAdapter(mFragmentAdapter);
        // 禁止手势滑动切换页面
        mPageVp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming every touch stops the pager from swiping, so pages change only through
                // setCurrentItem calls from the bottom navigation.
                return true;
            }
        });

    }


    //底部标签按钮点击响应事件
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Indexes 0, 1 and 2 match the order the fragments were added in
            // init_FragmentViewPager. Reordering that list changes which tab opens which page.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    mPageVp.setCurrentItem(0);
                    return true;
                case R.id.navigation_dashboard:
                    mPageVp.setCurrentItem(1);

                    return true;
                case R.id.navigation_notifications:
                    mPageVp.setCurrentItem(2);
                    return true;
                default:
                    break;
            }
            // Returning false for an unknown item tells BottomNavigationView not to mark it
            // selected.
            return false;
        }
    };

    //使ActionBar图标的返回功能生效
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate ends the activity rather than opening a parent
            // screen.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
