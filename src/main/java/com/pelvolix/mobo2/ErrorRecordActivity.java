/*
 * Shows fault records across five swipeable pages, with a row of five tab headers that stay in
 * sync with the pager. A user object arrives as the "CURRENTUSER" Intent extra. Its language is
 * copied into each ErrorRecordFragment, and the same object is forwarded to DocumentsActivity from
 * the menu. Clicking a header moves the ViewPager to that page. The page-change listener then
 * greys every header and highlights the selected one, so the highlighting lives in one place. The
 * view lookups in onCreate must finish before the pager is set up, because the setup step already
 * touches the header views.
 */
package com.pelvolix.mobo2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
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

import java.util.ArrayList;
import java.util.List;

public class ErrorRecordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each title view is the clickable area of one tab. The matching Recordtext and Recordline
     * views show its selected state.
     */
    private View title1, title2, title3,title4,title5;
    private TextView  Recordtext1, Recordtext2, Recordtext3,Recordtext4,Recordtext5;
    private TextView Recordline1, Recordline2, Recordline3,Recordline4,Recordline5;
    /**
     * Read from the launching Intent. Init_FragmentViewPager dereferences it, so starting this
     * activity without the extra causes a NullPointerException.
     */
    private CURRENTUSER currentuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_record);
        setStatusBar();
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(R.string.fault_record);
            actionbar.setHomeButtonEnabled(true);   //设置actionbar左上角返回键可用
            actionbar.setDisplayHomeAsUpEnabled(true);// 给左上角图标的左边加上一个返回的图标 。对应ActionBar.DISPLAY_HOME_AS_UP
        }
        // This assignment must come before Init_FragmentViewPager, which reads the user's
        // language.
        currentuser=(CURRENTUSER) getIntent().getSerializableExtra("CURRENTUSER");
        // Runs first because Init_FragmentViewPager calls ClearSelection_title, which needs the
        // header TextViews already found.
        Init_view();
        Init_FragmentViewPager();
    }

    private void Init_view() {
        title1 = findViewById(R.id.record1_layout);
        title2 = findViewById(R.id.record2_layout);
        title3 = findViewById(R.id.record3_layout);
        title4 = findViewById(R.id.record4_layout);
        title5 = findViewById(R.id.record5_layout);
        Recordtext1 = (TextView) findViewById(R.id.record1_text);
        Recordtext2 = (TextView) findViewById(R.id.record2_text);
        Recordtext3 = (TextView) findViewById(R.id.record3_text);
        Recordtext4 = (TextView) findViewById(R.id.record4_text);
        Recordtext5 = (TextView) findViewById(R.id.record5_text);
        Recordline1 = (TextView) findViewById(R.id.record1_liner);
        Recordline2 = (TextView) findViewById(R.id.record2_liner);
        Recordline3 = (TextView) findViewById(R.id.record3_liner);
        Recordline4 = (TextView) findViewById(R.id.record4_liner);
        Recordline5 = (TextView) findViewById(R.id.record5_liner);
        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
        title3.setOnClickListener(this);
        title4.setOnClickListener(this);
        title5.setOnClickListener(this);
    }

    /**
     * Created with indexes 0 to 4; the index passed to each constructor matches its pager
     * position.
     */
    private ErrorRecordFragment RecordFragment1, RecordFragment2, RecordFragment3,RecordFragment4,RecordFragment5;
    private List<Fragment> mFragmentlist;
    private ViewPager mPageVp;
    private FragmentAdapter mFragmentAdapter;
    private FragmentManager fragmentmanager;

    private void ClearSelection_title() {
        // Resets all five headers to grey text with the tab_color drawable. Callers then set one
        // header back to white.
        Recordtext1.setTextColor(Color.GRAY);
        Recordline1.setBackgroundResource(R.drawable.tab_color);
        Recordtext2.setTextColor(Color.GRAY);
        Recordline2.setBackgroundResource(R.drawable.tab_color);
        Recordtext3.setTextColor(Color.GRAY);
        Recordline3.setBackgroundResource(R.drawable.tab_color);
        Recordtext4.setTextColor(Color.GRAY);
        Recordline4.setBackgroundResource(R.drawable.tab_color);
        Recordtext5.setTextColor(Color.GRAY);
        Recordline5.setBackgroundResource(R.drawable.tab_color);
    }
    private void Init_FragmentViewPager() {
        RecordFragment1 = new ErrorRecordFragment(0);
        // The language field is set directly after construction, before the fragment is handed to
        // the adapter.
        RecordFragment1.language= currentuser.getLanguage();
        RecordFragment2 = new ErrorRecordFragment(1);
        RecordFragment2.language= currentuser.getLanguage();
        RecordFragment3 = new ErrorRecordFragment(2);
        RecordFragment3.language= currentuser.getLanguage();
        RecordFragment4 = new ErrorRecordFragment(3);
        RecordFragment4.language= currentuser.getLanguage();
        RecordFragment5 = new ErrorRecordFragment(4);
        RecordFragment5.language= currentuser.getLanguage();
        // List order is page order: position n shows the fragment built with index n.
        mFragmentlist = new ArrayList<>();
        mFragmentlist.add(RecordFragment1);
        mFragmentlist.add(RecordFragment2);
        mFragmentlist.add(RecordFragment3);
        mFragmentlist.add(RecordFragment4);
        mFragmentlist.add(RecordFragment5);

        mPageVp = (ViewPager) findViewById(R.id.user_page_vp);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentlist);
        mPageVp.setAdapter(mFragmentAdapter);

        // The listener is attached only afterwards, so the first tab's highlight is set here by
        // hand rather than through onPageSelected.
        ClearSelection_title();
        mPageVp.setCurrentItem(0);
        Recordtext1.setTextColor(Color.WHITE);
        Recordline1.setBackgroundColor(Color.WHITE);
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                ClearSelection_title();
                switch (position) {
                    case 0:
                        Recordtext1.setTextColor(Color.WHITE);
                        Recordline1.setBackgroundColor(Color.WHITE);
                        break;
                    case 1:
                        Recordtext2.setTextColor(Color.WHITE);
                        Recordline2.setBackgroundColor(Color.WHITE);
                        break;
                    case 2:
                        Recordtext3.setTextColor(Color.WHITE);
                        Recordline3.setBackgroundColor(Color.WHITE);
                        break;
                    case 3:
                        Recordtext4.setTextColor(Color.WHITE);
                        Recordline4.setBackgroundColor(Color.WHITE);
                        break;
                    case 4:
                        Recordtext5.setTextColor(Color.WHITE);
                        Recordline5.setBackgroundColor(Color.WHITE);
                        break;
                    // Only positions 0 to 4 exist, so every header stays grey only if an
                    // unexpected position arrives.
                    default:
                            break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Header n maps to page n-1. This method only moves the pager; the highlight follows from
        // onPageSelected.
        switch (v.getId()) {
            case R.id.record1_layout:
                mPageVp.setCurrentItem(0);
                break;
            case R.id.record2_layout:
                mPageVp.setCurrentItem(1);
                break;
            case R.id.record3_layout:
                mPageVp.setCurrentItem(2);
                break;
            case R.id.record4_layout:
                mPageVp.setCurrentItem(3);
                break;
            case R.id.record5_layout:
                mPageVp.setCurrentItem(4);
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.error_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The same user object is passed on under the same "CURRENTUSER" key, so the next
            // activity can read it the same way.
            Intent intent2 = new Intent(ErrorRecordActivity.this,DocumentsActivity.class);
            intent2.putExtra("CURRENTUSER",currentuser);
            startActivity(intent2);
            return true;
        }

        // Handles the up arrow enabled in onCreate by closing this activity and returning to the
        // previous screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    protected void setStatusBar() {
        // All status bar handling is delegated to StatusBarTint.setTransparent for this activity.
        // It is called in onCreate right after the layout is set.
        StatusBarTint tintManager = new StatusBarTint();
        tintManager.setTransparent(this);
    }
}
