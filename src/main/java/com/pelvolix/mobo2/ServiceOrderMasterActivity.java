/*
 * Presents service-order lookups as three fragment pages (company, phone and code) inside a
 * ViewPager under a bottom navigation bar. onCreate sets up the up-enabled action bar, reads the
 * CURRENTUSER extra and then builds the pages, handing each fragment the same user object through
 * its field. Swiping is blocked by a touch listener, so only the navigation items change the page.
 * Pressing up finishes the activity.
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

public class ServiceOrderMasterActivity extends AppCompatActivity {
    /**
     * Each of these three fragments gets currentuser assigned directly to its field instead of
     * through arguments.
     */
    private CompanyServiceOrderFragment companyServiceOrderFragment;
    private PhoneServiceOrderFragment phoneServiceOrderFragment;
    private CodeServiceOrderFragment codeServiceOrderFragment;
    /**
     * List order fixes the page indices 0, 1 and 2 that the navigation listener selects.
     */
    private List<Fragment> mFragmentlist;//ViewPager的数据源
    private FragmentAdapter mFragmentAdapter;
    private ViewPager mPageVp;
    private CURRENTUSER currentuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_order_master);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.service_order_inquiry));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Read before init_FragmentViewPager runs, because that method copies this reference into
        // every fragment.
        currentuser = (CURRENTUSER) getIntent().getSerializableExtra(
                "CURRENTUSER");


        BottomNavigationView navView = findViewById(R.id.navigation_ServiceOrderMaster);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        init_FragmentViewPager();

    }

    /**
     * Creates the fragments, fills the list in company, phone, code order, and attaches the
     * adapter. This order has to stay in step with the indices used by the navigation listener.
     */
    private void init_FragmentViewPager() {
        companyServiceOrderFragment = new CompanyServiceOrderFragment();
        companyServiceOrderFragment.currentuser = currentuser;
        phoneServiceOrderFragment = new PhoneServiceOrderFragment();
        phoneServiceOrderFragment.currentuser = currentuser;
        codeServiceOrderFragment = new CodeServiceOrderFragment();
        codeServiceOrderFragment.currentuser = currentuser;


        //第二步：初始化数据源，即填充ViewPager的元素
        mFragmentlist = new ArrayList<>();
        mFragmentlist.add(companyServiceOrderFragment);
        mFragmentlist.add(phoneServiceOrderFragment);
        mFragmentlist.add(codeServiceOrderFragment);

        mPageVp = findViewById(R.id.page_ServierOrderMaster);
        //第三步：给ViewPager添加填充器（即FragmentPagerAdapter）
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentlist);
        mPageVp.setAdapter(mFragmentAdapter);//给ViewPager设置适配器
        //第四步：给ViewPager添加触摸监听
        mPageVp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 消费触摸事件，禁止左右滑动切换页面
                return true;
            }
        });
    }

    //设置底部按钮监听
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Maps home to page 0, dashboard to 1 and notifications to 2; returning true marks the
            // tapped item as selected.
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
            }
            // Unknown items return false, so the navigation bar does not select them.
            return false;
        }
    };
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button closes this screen and goes back to whatever activity started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
