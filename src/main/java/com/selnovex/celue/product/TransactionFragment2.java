/*
 * Hosts three tabs ("买入", "卖出" and "结算", i.e. buy, sell and settle) in a ViewPager linked to a
 * TabLayout. The child fragments are created lazily by the pager adapter and kept in public
 * fields, so `refresh()` can forward to whichever children exist. Selecting any tab after the
 * first while `FirstActivity.userstate` is false shows a login prompt, opens `LoginActivity` and
 * sends the pager back to tab 0. Other code can switch tabs through `setCurrentItem` once the view
 * exists.
 */
package com.selnovex.celue.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.util.MsgUtil;

public class TransactionFragment2 extends Fragment {

    private TabLayout homeTabLayout;
    private ViewPager homeViewpager;
    LayoutInflater inflater;
    MyPagerAdapter myPagerAdapter;

    /**
     * Filled by `getItem` on first request and read by `refresh()`; a null field means that tab
     * has not been created yet.
     */
    public TransactionFragment21    transactionFragment21;
    public TransactionFragment22    transactionFragment22;
    public TransactionFragment23    transactionFragment23;


    /**
     * Titles are indexed by tab position, so their order must match the branches in `getItem`.
     */
    String[] mTitles = {"买入", "卖出", "结算"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_transaction1, container, false);
        findView(view);

        // Tab 0 is created up front so refresh() can reach it; getItem reuses this instance. A view
        // made again keeps the instance the child manager still shows.
        if (transactionFragment21 == null) transactionFragment21=TransactionFragment21.newInstance();




        //设置缓存页面的数量
        homeViewpager.setOffscreenPageLimit(3);
        // The adapter uses the child fragment manager, so the tab fragments are nested in this
        // fragment. With three pages and an offscreen limit of 3, every page stays alive once it
        // has been created.
        myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        homeViewpager.setAdapter(myPagerAdapter);
        //将TabLayout和ViewPager关联起来
        homeTabLayout.setupWithViewPager(homeViewpager);
        //进行切换监听
        homeViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // Tab 0 is open to everyone; tabs 1 and 2 require `FirstActivity.userstate` to be
                // true.
                if(i>0){
                    if (!FirstActivity.userstate) {
                        MsgUtil.sendToast(getActivity(),"info","请先登录");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        // Goes back to tab 0 through `MainActivity.instance`'s transaction
                        // fragment so that the restricted tab does not stay on screen.
                        MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(0);
                        return;
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return view;
    }

    private void findView(View view) {
        homeTabLayout = (TabLayout) view.findViewById(R.id.home_tab_layout);
        homeViewpager = (ViewPager) view.findViewById(R.id.home_viewpager);
    }


    /**
     * 手动刷新界面
     */
    public void refresh(){
        // Only children that have been created are refreshed; tabs not yet created are skipped.
        if(transactionFragment21!=null){
            transactionFragment21.refresh();
        }

        if(transactionFragment22!=null){
            transactionFragment22.refresh();
        }

        if(transactionFragment23!=null){
            transactionFragment23.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 设置Viewpage的当前显示页面
     */
    public void setCurrentItem(int page) {
        // Before `onCreateView` the views are null, so the call is ignored.
        if (homeViewpager != null && homeTabLayout != null) {
            homeViewpager.setCurrentItem(page);
            // Selecting the tab as well keeps the indicator in step with the page.
            homeTabLayout.getTabAt(page).select();
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    //数据适配器
    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        //设置标题
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int i) {
            // Creates each child on its first request and caches it in its field. The ViewPager
            // calls this only for positions that have no fragment yet in the child manager.
            if (i == 0) {
                if (transactionFragment21 == null) {
                    transactionFragment21 = TransactionFragment21.newInstance();
                }
                return transactionFragment21;
            } else if (i == 1) {
                if (transactionFragment22 == null) {
                    transactionFragment22 = TransactionFragment22.newInstance();
                }
                return transactionFragment22;
            } else if (i == 2) {
                if (transactionFragment23 == null) {
                    transactionFragment23 = TransactionFragment23.newInstance();
                }
                return transactionFragment23;
            }
            // Any other position falls back to tab 0, though `getCount` keeps positions between 0
            // and 2.
            return transactionFragment21;
        }

        @Override
        public int getCount() {
            // Three, matching the length of `mTitles` and the branches in `getItem`.
            return 3;
        }
    }
}
