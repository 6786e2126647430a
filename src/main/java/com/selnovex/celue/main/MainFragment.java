/*
 * Runs the home screen: three market index cards, a banner loop, a scrolling notice row and two
 * tabbed child fragments, all filled from static fields on FirstActivity. On resume and on
 * pull-to-refresh it starts GetDataTask, which fetches the home data on a worker thread and writes
 * it into those FirstActivity fields. Back on the main thread, the task redraws the screen through
 * initProduct and asks each tab fragment to refresh. updateIndex applies one pushed index quote to
 * both the cached list and the matching card. findView must bind the views in onCreateView before
 * any of this touches them, and onStop halts the banner loop and cancels the task.
 */
package com.selnovex.celue.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.kevin.loopview.AdLoopView;
import com.kevin.loopview.internal.BaseLoopAdapter;
import com.kevin.loopview.internal.ItemData;
import com.kevin.loopview.internal.LoopData;
import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.MyPagerAdapter;
import com.selnovex.celue.basic.marquee.MarqueeView;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.MainJson;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.util.FormatUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the loop view's item-click callback because initProduct registers this fragment as
 * the banner's click listener.
 */
public class MainFragment extends Fragment implements BaseLoopAdapter.OnItemClickListener {
    private CoordinatorLayout activityMain;
    private CollapsingToolbarLayout collapsing;
    private RelativeLayout relativeLayout1;
    private ImageView imageView2;
    private ImageView imageView10;
    /**
     * Banner loop view: initProduct fills and starts it, and onStop stops its auto loop.
     */
    private AdLoopView autoViewPager;
    private RelativeLayout relativeLayout14;
    private TextView textView13;
    private TextView textView14;
    private TextView textView16;
    private RelativeLayout relativeLayout15;
    private RelativeLayout relativeLayout16;
    private TextView textView10;
    private TextView textView11;
    private TextView textView12;
    private TextView textView17;
    private TextView textView18;
    private TextView textView19;
    private RelativeLayout relativeLayout24;
    private RelativeLayout relativeLayout26;
    private RelativeLayout relativeLayout25;

    private ViewPager homeViewpager;
    private TabLayout homeTabLayout;
    private AppBarLayout appBarLayout;
    LayoutInflater inflater;
    /**
     * Holds at most one fetch in flight. onRefresh and onResume start a new task only when this is
     * null or FINISHED, and onStop cancels the task and clears this field.
     */
    GetDataTask getDataTask;
    RefreshLayout refreshLayout;
    private LinearLayout linearLayout2;
    private LinearLayout linearLayout3;
    /**
     * Tab fragments, one per mTitletype entry and in the same order. The field lives on the
     * instance, so it outlives view rebuilds. GetDataTask casts every entry to MainGoodFragment.
     */
    ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Tab titles line up by index with mTitletype: the first title pairs with "01" and the second
     * with "02".
     */
    String[] mTitles = {"最近交易", "高手榜"};
    String[] mTitletype = {"01", "02"};
    private ImageView imageView16;
    private LinearLayout linearLayout1;
    private LinearLayout linearLayout0;

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        inflater=mInflater;
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Must run before the lines below, because refreshLayout, homeViewpager and homeTabLayout
        // stay null until findView binds them.
        findView(view);

        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull made while a task is still pending or running starts nothing new. That
                // running task's onPostExecute then closes the refresh header through
                // finishRefresh.
                if(getDataTask==null||getDataTask.getStatus() == AsyncTask.Status.FINISHED){
                    getDataTask=new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });

        // A view built again on this instance reuses the tab fragments made the first time.
        if (mFragments.isEmpty()) {
            for (String s : mTitletype) {
               mFragments.add(MainGoodFragment.newInstance(s));
            }
        }
        // With only two pages, a limit of 3 keeps both tab fragments alive while the other tab is
        // shown.
        homeViewpager.setOffscreenPageLimit(3);
        // Uses the child fragment manager, so the tab fragments belong to this fragment rather
        // than to the hosting activity.
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), mFragments, mTitles);
        homeViewpager.setAdapter(pagerAdapter);
        //ViewPager绑定TabLayout
        homeTabLayout.setupWithViewPager(homeViewpager);


        // Draws whatever FirstActivity already holds, so cached data shows at once and is redrawn
        // after GetDataTask returns.
        initProduct();
        return view;
    }




    private ImageView imageView3;
    private RelativeLayout relativeLayout4;


    private ImageView imageView4;
    private RelativeLayout relativeLayout6;

    private ImageView imageView1;
    private RelativeLayout relativeLayout2;

    /**
     * Notice marquee: initProduct shows gonggaolayout and starts the text only when
     * FirstActivity.announcement is non-empty.
     */
    private MarqueeView gonggao;
    private RelativeLayout gonggaolayout;
    private ImageView imageView6;
    private RelativeLayout relativeLayout27;
    private ImageView imageView5;
    private TextView textView3;
    private TextView textView4;
    private TextView textView1;

    /**
     * Binds every view field from the inflated layout, attaches the click handlers and sets the
     * announcement badge. initProduct and updateIndex rely on these fields being set first.
     */
    private void findView(View view) {
        refreshLayout=view.findViewById(R.id.refreshLayout);
        activityMain = (CoordinatorLayout) view.findViewById(R.id.activity_main);
        collapsing = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing);
        relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
        imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        imageView10 = (ImageView) view.findViewById(R.id.imageView10);
        autoViewPager=(AdLoopView)view.findViewById(R.id.autoView_pager);
        gonggaolayout=view.findViewById(R.id.gonggaolayout);
        gonggao=view.findViewById(R.id.gonggao);

        linearLayout0=view.findViewById(R.id.linearLayout0);
        relativeLayout14 = (RelativeLayout) view.findViewById(R.id.relativeLayout14);
        textView13 = (TextView) view.findViewById(R.id.textView13);
        textView14 = (TextView) view.findViewById(R.id.textView14);
        textView16 = (TextView) view.findViewById(R.id.textView16);
        relativeLayout15 = (RelativeLayout) view.findViewById(R.id.relativeLayout15);
        textView17 = (TextView) view.findViewById(R.id.textView17);
        textView18 = (TextView) view.findViewById(R.id.textView18);
        textView19 = (TextView) view.findViewById(R.id.textView19);
        relativeLayout16 = (RelativeLayout) view.findViewById(R.id.relativeLayout16);
        textView10 = (TextView) view.findViewById(R.id.textView10);
        textView11 = (TextView) view.findViewById(R.id.textView11);
        textView12 = (TextView) view.findViewById(R.id.textView12);
        linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
        relativeLayout4=(RelativeLayout)view.findViewById(R.id.relativeLayout4);
        imageView3=(ImageView)view.findViewById(R.id.imageView3);
        imageView16=(ImageView)view.findViewById(R.id.imageView16);
        textView3=(TextView)view.findViewById(R.id.textView3);
        relativeLayout6=(RelativeLayout)view.findViewById(R.id.relativeLayout6);
        imageView4=(ImageView)view.findViewById(R.id.imageView4);
        textView4=(TextView)view.findViewById(R.id.textView4);
        relativeLayout2=(RelativeLayout)view.findViewById(R.id.relativeLayout2);
        imageView1=(ImageView)view.findViewById(R.id.imageView1);
        textView1=(TextView)view.findViewById(R.id.textView1);
        linearLayout2=view.findViewById(R.id.linearLayout2);
        linearLayout3=view.findViewById(R.id.linearLayout3);
        relativeLayout24=(RelativeLayout)view.findViewById(R.id.relativeLayout24);
        imageView5=(ImageView)view.findViewById(R.id.imageView5);
        relativeLayout25=(RelativeLayout)view.findViewById(R.id.relativeLayout25);
        relativeLayout26=(RelativeLayout)view.findViewById(R.id.relativeLayout26);
        relativeLayout27=(RelativeLayout)view.findViewById(R.id.relativeLayout27);
        imageView6=(ImageView)view.findViewById(R.id.imageView6);
        homeTabLayout = (TabLayout) view.findViewById(R.id.home_tab_layout);
        homeViewpager = (ViewPager) view.findViewById(R.id.home_viewpager);
        appBarLayout=(AppBarLayout)view.findViewById(R.id.appBarLayout);


        // Each handler reads its FirstActivity URL at click time, so a value replaced by a later
        // GetDataTask is the one opened.
        relativeLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),WebViewActivity.class);
                intent.putExtra("url", FirstActivity.newsLocateUrl);
                startActivity(intent);
            }
        });
        relativeLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day string from FormatUtil.formatDateByday is the preference key. Storing
                // true under it marks the announcements as opened today and hides the imageView16
                // badge at once.
                String time = FormatUtil.formatDateByday(System.currentTimeMillis());
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("home_menu_announcement", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean(time, true);
                // commit writes synchronously, so the day flag is stored before the next screen
                // opens.
                edit.commit();
                imageView16.setVisibility(View.GONE);
                Intent intent=new Intent(getActivity(),AnnouncementActivity.class);
                startActivity(intent);
            }
        });

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),WebViewActivity.class);
                intent.putExtra("url",FirstActivity.customServiceUrl);
                startActivity(intent);
            }
        });

        imageView10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),WebViewActivity.class);
                intent.putExtra("url",FirstActivity.questionUrl);
                startActivity(intent);
            }
        });

        relativeLayout24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),WebViewActivity.class);
                // When newHandWelfare is null the intent carries no "url" extra, and the web
                // screen is still started.
                if(FirstActivity.newHandWelfare!=null){
                    intent.putExtra("url",FirstActivity.newHandWelfare.get("locateUrl"));
                }
                startActivity(intent);
            }
        });
        relativeLayout26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),WebViewActivity.class);
                if(FirstActivity.newHandWelfare!=null){
                    intent.putExtra("url",FirstActivity.newHandWelfare.get("locateUrl"));
                }
                startActivity(intent);
            }
        });
        // relativeLayout25 and relativeLayout27 behave alike. A logged-in user
        // (FirstActivity.userstate true) gets the invite page, and anyone else is sent to
        // LoginActivity instead.
        relativeLayout25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FirstActivity.userstate){
                    Intent intent=new Intent(getActivity(),WebViewActivity.class);
                    if(FirstActivity.invite!=null){
                        intent.putExtra("url",FirstActivity.invite.get("locateUrl"));
                    }
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        relativeLayout27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FirstActivity.userstate){
                    Intent intent=new Intent(getActivity(),WebViewActivity.class);
                    if(FirstActivity.invite!=null){
                        intent.putExtra("url",FirstActivity.invite.get("locateUrl"));
                    }
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        relativeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates from the outside in: MainActivity goes to page 2, its
                // transactionFragment goes to page 1, then transactionFragment2 goes to page 0,
                // but only when that inner fragment exists.
                MainActivity.instance.setCurrentItem(2);

                MainActivity.instance.transactionFragment.setCurrentItem(1);
                if (MainActivity.instance.transactionFragment.transactionFragment2 != null) {
                    MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(0);
                }
            }
        });


        // Reads the same per-day key that the relativeLayout6 click writes. For example, after a
        // tap on one day, the next day produces a new key that has no value, so getBoolean returns
        // false and the badge shows again.
        String time = FormatUtil.formatDateByday(System.currentTimeMillis());
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("home_menu_announcement", Context.MODE_PRIVATE);
        boolean openedToday = sharedPreferences.getBoolean(time, false);
        if (openedToday) {
            imageView16.setVisibility(View.GONE);
        } else {
            imageView16.setVisibility(View.VISIBLE);
        }
    }

	 /**
	  * Redraws everything from FirstActivity statics and overwrites instead of appending, so it
	  * can run again after every fetch. Only indexList positions 0, 1 and 2 are drawn. Extra
	  * entries are ignored, and with fewer entries the remaining cards keep their old text.
	  */
	 public void initProduct(){
         if(FirstActivity.indexList!=null){
             for(int i=0;i<FirstActivity.indexList.size();i++){
                 // Position 0 fills textView13/14/16, position 1 fills textView17/18/19, and
                 // position 2 fills textView10/11/12. updateIndex uses the same mapping.
                 if(i==0){
                     Map<String, Object> map=FirstActivity.indexList.get(i);
                     textView13.setText(String.valueOf(map.get("indexName")));
                     textView14.setText(String.valueOf(map.get("index")));
                     // Joins change and percent with three spaces: indexChange 12.3 with
                     // indexChangePercent 0.45 shows "12.3   0.45%". A missing key is concatenated
                     // as "null".
                     textView16.setText(map.get("indexChange")+"   "+map.get("indexChangePercent")+"%");
                     // changeDir is compared as a String. Each of "1", "-1" and "0" picks its own
                     // colour for the value and change views. Any other value, including a
                     // non-String object, matches no branch and leaves the previous colour.
                     if("1".equals(map.get("changeDir"))){
                         textView14.setTextColor(Color.parseColor("#FF2D2C"));
                         textView16.setTextColor(Color.parseColor("#FF2D2C"));
                     }else if("-1".equals(map.get("changeDir"))){
                         textView14.setTextColor(Color.parseColor("#10BB1F"));
                         textView16.setTextColor(Color.parseColor("#10BB1F"));
                     }else if("0".equals(map.get("changeDir"))){
                         textView14.setTextColor(Color.parseColor("#CCCCCC"));
                         textView16.setTextColor(Color.parseColor("#CCCCCC"));
                     }
                 }
                 if(i==1){
                     Map<String, Object> map=FirstActivity.indexList.get(i);
                     textView17.setText(String.valueOf(map.get("indexName")));
                     textView18.setText(String.valueOf(map.get("index")));
                     textView19.setText(map.get("indexChange")+"   "+map.get("indexChangePercent")+"%");
                     if("1".equals(map.get("changeDir"))){
                         textView18.setTextColor(Color.parseColor("#FF2D2C"));
                         textView19.setTextColor(Color.parseColor("#FF2D2C"));
                     }else if("-1".equals(map.get("changeDir"))){
                         textView18.setTextColor(Color.parseColor("#10BB1F"));
                         textView19.setTextColor(Color.parseColor("#10BB1F"));
                     }else if("0".equals(map.get("changeDir"))){
                         textView18.setTextColor(Color.parseColor("#CCCCCC"));
                         textView19.setTextColor(Color.parseColor("#CCCCCC"));
                     }
                 }
                 if(i==2){
                     Map<String, Object> map=FirstActivity.indexList.get(i);
                     textView10.setText(String.valueOf(map.get("indexName")));
                     textView11.setText(String.valueOf(map.get("index")));
                     textView12.setText(map.get("indexChange")+"   "+map.get("indexChangePercent")+"%");
                     if("1".equals(map.get("changeDir"))){
                         textView11.setTextColor(Color.parseColor("#FF2D2C"));
                         textView12.setTextColor(Color.parseColor("#FF2D2C"));
                     }else if("-1".equals(map.get("changeDir"))){
                         textView11.setTextColor(Color.parseColor("#10BB1F"));
                         textView12.setTextColor(Color.parseColor("#10BB1F"));
                     }else if("0".equals(map.get("changeDir"))){
                         textView11.setTextColor(Color.parseColor("#CCCCCC"));
                         textView12.setTextColor(Color.parseColor("#CCCCCC"));
                     }
                 }
             }
         }

         if(FirstActivity.bannerList!=null){
             // A fresh LoopData on each call replaces the earlier banners rather than adding to
             // them. Each banner contributes its picUrl image and its locateUrl target.
             LoopData data = new LoopData();
             for (Map<String,String> banner: FirstActivity.bannerList) {
                 data.addItem(new ItemData(banner.get("picUrl"), banner.get("locateUrl")));
             }
             autoViewPager.refreshData(data);
             autoViewPager.startAutoLoop();
             autoViewPager.setOnClickListener(this);
         }
         // Exactly one of the two panels is visible: linearLayout3 for logged-in users and
         // linearLayout2 otherwise.
         if(FirstActivity.userstate){
             linearLayout2.setVisibility(View.GONE);
             linearLayout3.setVisibility(View.VISIBLE);
         }else{
             linearLayout2.setVisibility(View.VISIBLE);
             linearLayout3.setVisibility(View.GONE);
         }

         // Passes the redraw on to MainActivity's optionalFragment when it exists.
         // MainActivity.instance itself is dereferenced without a check.
         if(MainActivity.instance.optionalFragment!=null){
             MainActivity.instance.optionalFragment.refreshIndex();
         }

         // A null or empty announcement hides the whole notice row instead of starting an empty
         // marquee.
         if(FirstActivity.announcement!=null&&!FirstActivity.announcement.equals("")){
             gonggaolayout.setVisibility(View.VISIBLE);
             gonggao.startWithText(FirstActivity.announcement);
         }else{
             gonggaolayout.setVisibility(View.GONE);
         }

     }

    @Override
    public void onItemClick(PagerAdapter adapter, View view, int pos, int realPos) {


    }



    /**
     * Starts a fetch each time the fragment returns to the foreground. Because onStop cancels and
     * clears the task, every resume after a stop starts a new one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(getDataTask==null||getDataTask.getStatus() == AsyncTask.Status.FINISHED){
            getDataTask=new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



    /**
     * Routes one pushed quote by indexCode to card 0, 1 or 2. It writes index, indexChange,
     * indexChangePercent and changeDir into the cached map so a later initProduct redraws the same
     * values, and it then updates that card's views. For example,
     * {"indexCode":"399001","index":"9500","changeDir":"-1"} updates indexList entry 1 and
     * textView18/19, which take the "-1" colour.
     */
    public void updateIndex(JSONObject jsonObject){
        if("999999".equals(jsonObject.getString("indexCode"))){
            // The cache is written only when the list reaches that position. A missing or
            // too-short list skips the cache, but the views are still updated.
            if(FirstActivity.indexList!=null&&FirstActivity.indexList.size()>0){
                Map<String, Object> map=FirstActivity.indexList.get(0);
                map.put("index",jsonObject.getString("index"));
                map.put("indexChange",jsonObject.getString("indexChange"));
                map.put("indexChangePercent",jsonObject.getString("indexChangePercent"));
                map.put("changeDir",jsonObject.getString("changeDir"));
                // set stores back the same map object that the put calls already changed, so the
                // list contents are unaffected by it.
                FirstActivity.indexList.set(0,map);
            }
            // Returns before touching the views if onCreateView has not bound them yet, as the
            // other two branches do. The cache above is still updated.
            if(textView14==null){
                return;
            }
            textView14.setText(jsonObject.getString("index"));
            textView16.setText(jsonObject.getString("indexChange")+"   "+jsonObject.getString("indexChangePercent")+"%");
            if("1".equals(jsonObject.getString("changeDir"))){
                textView14.setTextColor(Color.parseColor("#FF2D2C"));
                textView16.setTextColor(Color.parseColor("#FF2D2C"));
            }else if("-1".equals(jsonObject.getString("changeDir"))){
                textView14.setTextColor(Color.parseColor("#10BB1F"));
                textView16.setTextColor(Color.parseColor("#10BB1F"));
            }else if("0".equals(jsonObject.getString("changeDir"))){
                textView14.setTextColor(Color.parseColor("#CCCCCC"));
                textView16.setTextColor(Color.parseColor("#CCCCCC"));
            }

        }else if("399001".equals(jsonObject.getString("indexCode"))){
            // Same guard for position 1: a list of size 1 or less leaves the cache untouched.
            if(FirstActivity.indexList!=null&&FirstActivity.indexList.size()>1){
                Map<String, Object> map=FirstActivity.indexList.get(1);
                map.put("index",jsonObject.getString("index"));
                map.put("indexChange",jsonObject.getString("indexChange"));
                map.put("indexChangePercent",jsonObject.getString("indexChangePercent"));
                map.put("changeDir",jsonObject.getString("changeDir"));
                FirstActivity.indexList.set(1,map);
            }
            // Unbound views end the call here, which also skips the optionalFragment refresh at
            // the bottom.
            if(textView18==null){
                return;
            }
            textView18.setText(jsonObject.getString("index"));
            textView19.setText(jsonObject.getString("indexChange")+"   "+jsonObject.getString("indexChangePercent")+"%");
            if("1".equals(jsonObject.getString("changeDir"))){
                textView18.setTextColor(Color.parseColor("#FF2D2C"));
                textView19.setTextColor(Color.parseColor("#FF2D2C"));
            }else if("-1".equals(jsonObject.getString("changeDir"))){
                textView18.setTextColor(Color.parseColor("#10BB1F"));
                textView19.setTextColor(Color.parseColor("#10BB1F"));
            }else if("0".equals(jsonObject.getString("changeDir"))){
                textView18.setTextColor(Color.parseColor("#CCCCCC"));
                textView19.setTextColor(Color.parseColor("#CCCCCC"));
            }
        }else if("399006".equals(jsonObject.getString("indexCode"))){
            // Same guard for position 2: the list needs at least three entries.
            if(FirstActivity.indexList!=null&&FirstActivity.indexList.size()>2){
                Map<String, Object> map=FirstActivity.indexList.get(2);
                map.put("index",jsonObject.getString("index"));
                map.put("indexChange",jsonObject.getString("indexChange"));
                map.put("indexChangePercent",jsonObject.getString("indexChangePercent"));
                map.put("changeDir",jsonObject.getString("changeDir"));
                FirstActivity.indexList.set(2,map);
            }
            // Same early return as the other branches when textView11 is not bound yet.
            if(textView11==null){
                return;
            }

            textView11.setText(jsonObject.getString("index"));
            textView12.setText(jsonObject.getString("indexChange")+"   "+jsonObject.getString("indexChangePercent")+"%");
            if("1".equals(jsonObject.getString("changeDir"))){
                textView11.setTextColor(Color.parseColor("#FF2D2C"));
                textView12.setTextColor(Color.parseColor("#FF2D2C"));
            }else if("-1".equals(jsonObject.getString("changeDir"))){
                textView11.setTextColor(Color.parseColor("#10BB1F"));
                textView12.setTextColor(Color.parseColor("#10BB1F"));
            }else if("0".equals(jsonObject.getString("changeDir"))){
                textView11.setTextColor(Color.parseColor("#CCCCCC"));
                textView12.setTextColor(Color.parseColor("#CCCCCC"));
            }
        }
        // Runs for every pushed update, whether or not its code matched a card, unless a matched
        // card's views are not bound yet.
        if(MainActivity.instance.optionalFragment!=null){
            MainActivity.instance.optionalFragment.refreshIndex();
        }
    }


    /**
     * Fetches the home data on a worker thread. doInBackground returns "intent" on success and ""
     * on failure, and onPostExecute branches on that string.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // MainJson.getMain runs in doInBackground, off the main thread.
            JsonReData main = MainJson.getMain();
            if(main.isSuss()){
                Map<String, Object> mainInfo=(Map<String, Object>)main.getDefaultValue();

                // These statics are written from the worker thread and later read on the main
                // thread by initProduct, the click handlers and updateIndex.
                FirstActivity.indexList= (List<Map<String, Object>>) mainInfo.get("index");
                FirstActivity.bannerList=(List<Map<String, String>>) mainInfo.get("banner");
                FirstActivity.customServiceUrl=(String) mainInfo.get("customServiceUrl");
                FirstActivity.questionUrl=(String) mainInfo.get("questionUrl");
                FirstActivity.newsLocateUrl=(String) mainInfo.get("newsLocateUrl");
                FirstActivity.announcement=(String) mainInfo.get("announcement");
                FirstActivity.newHandWelfare=(Map<String, String>) mainInfo.get("newHandWelfare");
                FirstActivity.invite=(Map<String, String>) mainInfo.get("invite");
                return "intent";
            }else{
                // On failure nothing is written, so the statics keep their previous values and the
                // screen keeps its current content.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. The screen is redrawn only after a successful fetch, while
            // the tab refresh and finishRefresh below run in both cases, so the pull header closes
            // even when the fetch fails.
            if(result.equals("intent")){
                initProduct();
            }
            for (Fragment s : mFragments) {
                ((MainGoodFragment)s).refresh();
            }
            // Closes the refresh header with no delay.
            refreshLayout.finishRefresh(0);

        }
    }

    @Override
    public void onStop() {
        // A task cancelled here runs onCancelled instead of onPostExecute, so its initProduct, tab
        // refresh and finishRefresh are skipped. Nulling the field lets onResume start a fresh
        // task.
        autoViewPager.stopAutoLoop();
        if(getDataTask!=null){
            getDataTask.cancel(true);
            getDataTask=null;
        }
        super.onStop();
    }

    /**
     * Scrolls the collapsing header back to fully expanded by resetting the AppBarLayout
     * behaviour's offset to 0. Nothing happens when the layout uses a different behaviour or the
     * offset is already 0.
     */
    public void gotop(){
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if(behavior instanceof AppBarLayout.Behavior) {
                AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
                if(topAndBottomOffset != 0) {
                    appBarLayoutBehavior.setTopAndBottomOffset(0);
                }
        }
    }
}
