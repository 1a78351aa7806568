/*
 * Feeds a pager straight from a list of fragments built by the caller: page index equals list
 * index, and page count equals list size.
 */
package com.pelvolix.mobo2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over the given fragment instances, in list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * Kept as passed, not copied.
     */
    private List<Fragment> fragmentList;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
