/*
 * Shows a four-page intro carousel. Each page is a FragmentGuide that gets its page number, "1" to
 * "4", as the "index" argument. A page listener slides an indicator image and raises the button
 * once on the last page. Closing records the current version, so the splash skips the guide for
 * this version, and then opens the lock screen or the main screen based on statics FirstActivity
 * set.
 */
package com.selnovex.celue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.selnovex.celue.basic.FragmentGuide;
import com.selnovex.celue.basic.ViewPagerAdapter;
import com.selnovex.celue.main.Lock9VerifyActivity;
import com.selnovex.celue.util.DensityUtil;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {

    private ViewPager viewPage;
    private PagerAdapter mPgAdapter;
    private List<Fragment> mListFragment = new ArrayList<Fragment>();
    private FragmentGuide mFragment1;
    private FragmentGuide mFragment2;
    private FragmentGuide mFragment3;
    private FragmentGuide mFragment4;
    Button button1;
    private ImageView imageView5;
    int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initView();
        viewPage.addOnPageChangeListener(new MyPagerChangeListener());
        // This is the indicator's travel per page: 17dp converted to pixels.
        width = DensityUtil.dip2px(GuideActivity.this, 17);
    }

    private void initView() {
        imageView5 = (ImageView) findViewById(R.id.imageView5);
        button1 = (Button) findViewById(R.id.button1);
        viewPage = (ViewPager) findViewById(R.id.viewpager);
        mFragment1 = new FragmentGuide();
        Bundle bundle = new Bundle();
        bundle.putString("index", "1");
        mFragment1.setArguments(bundle);
        mListFragment.add(mFragment1);
        mFragment2 = new FragmentGuide();
        bundle = new Bundle();
        bundle.putString("index", "2");
        mFragment2.setArguments(bundle);
        mListFragment.add(mFragment2);
        mFragment3 = new FragmentGuide();
        bundle = new Bundle();
        bundle.putString("index", "3");
        mFragment3.setArguments(bundle);
        mListFragment.add(mFragment3);
        mFragment4 = new FragmentGuide();
        bundle = new Bundle();
        bundle.putString("index", "4");
        mFragment4.setArguments(bundle);
        mListFragment.add(mFragment4);

        mPgAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mListFragment);
        viewPage.setAdapter(mPgAdapter);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // The value written here is the one the splash compares under "gui". Every close that goes
        // through finish, including the button, records it and then routes with the same lockon
        // and userstate test the splash uses.
        getSharedPreferences("gui", MODE_PRIVATE).edit().putString("gui", FirstActivity.version).commit();
        if (FirstActivity.lockon && FirstActivity.userstate) {
            startActivity(new Intent(GuideActivity.this, Lock9VerifyActivity.class));
        } else {
            startActivity(new Intent(GuideActivity.this, MainActivity.class));
        }
        super.finish();
    }

    /**
     * Makes sure the button animation on the last page runs only once.
     */
    boolean first = true;

    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            int normalwidth2 = DensityUtil.dip2px(GuideActivity.this, 100);
            // Position 3 is the fourth and last page; the button rises 100dp over 600 ms.
            if (position == 3 && first) {
                first = false;
                ViewPropertyAnimator.animate(button1).translationY(-normalwidth2).setDuration(600);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator's x equals (position + offset) times width. Halfway from page 1 to 2
            // with a width of 34px gives 1.5 × 34 = 51px. A duration of 0 makes it follow the
            // swipe directly.
            float tranlx = position * width + positionOffset * width;
            ViewPropertyAnimator.animate(imageView5).translationX(tranlx).setDuration(0);


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
