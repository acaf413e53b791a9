/*
 * Pages a ViewPager through a fixed list of fragments: page i is the list's i-th fragment, and the
 * page count is the list's size.
 */
package com.dorlebex.wld.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class OrderFmAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public OrderFmAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
