package com.selnovex.celue.basic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The guide pages' adapter; the same as MyViewPagerAdapter.
 */
public class ViewPagerAdapter extends MyViewPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
