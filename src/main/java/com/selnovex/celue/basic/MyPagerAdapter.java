package com.selnovex.celue.basic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments, with the tab titles a TabLayout shows. titles must have
 * one entry per fragment.
 */
public class MyPagerAdapter extends MyViewPagerAdapter {
    private String[] titles;

    public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
