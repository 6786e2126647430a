/*
 * Builds the account tab. It inflates the layout, points each row at another screen, and shows
 * totals that are kept in static fields on FirstActivity. A GetDataTask loads account data off the
 * main thread, writes the three BigDecimal totals into those static fields and the unread count
 * into this fragment, then calls initData on the main thread to redraw. Pull-to-refresh, refresh()
 * and onResume start that task only when none exists or the last one has finished, and onStop
 * cancels it. A WaveView header loops its shift animation until onDestroyView, while refresh-state
 * changes raise and lower its amplitude.
 */
package com.selnovex.celue.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.CountView;
import com.selnovex.celue.basic.MessageDialog;
import com.selnovex.celue.basic.WaveView;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.MainJson;
import com.selnovex.celue.money.ContractActivity;
import com.selnovex.celue.money.OrderActivity;
import com.selnovex.celue.money.Recharge1Activity;
import com.selnovex.celue.money.Withdraw1Activity;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.user.MyWelfareActivity;
import com.selnovex.celue.user.SettingActivity;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MetaDataUtil;
import com.selnovex.celue.util.MsgUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Several paths reach through MainActivity.instance, so that static must be set whenever these
 * callbacks run.
 */
public class MyFragment extends Fragment {
    /**
     * Starts true, so the first updateValue call plays the count animation; updateValue clears it
     * and firstRun sets it again.
     */
    public static boolean refresh = true;
    /**
     * 动画，波浪动画
     */
    private AnimatorSet mAnimatorSet;
    LayoutInflater inflater;
    private CountView totalPositionsView;
    private WaveView mWaveView;
    /**
     * Written on the background thread in doInBackground and read on the main thread in initData
     * after onPostExecute; zero or less hides the badge.
     */
    public int unreadMsgCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_my, container, false);
        // Must run before any listener is set below, since every view field stays null until it is
        // bound here.
        findViewById(mView);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // An AsyncTask can run only once, so each load needs a new instance. A pending or
                // running task is left alone, so a second pull does not start a parallel load.
                // This path uses execute(), the default serial executor, unlike refresh() and
                // onResume.
                if (getDataTask == null || getDataTask.getStatus()== AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.execute();
                }
            }
        });
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
                // Returning to idle from any other state eases the amplitude down over 1.5 s. If
                // it is already at 0.001 or below, it is set straight to 0.0001.
                if (newState == RefreshState.None
                        && oldState != RefreshState.None)
                {
                    if (mWaveView.getAmplitudeRatio() > 0.001f) {
                        // Starts from 0.07, the value the leave-idle branch animates to, not from
                        // the current amplitude.
                        ObjectAnimator.ofFloat(mWaveView, "amplitudeRatio",0.07f, 0.0001f).setDuration(1500).start();
                    }else {
                        mWaveView.setAmplitudeRatio(0.0001f);
                    }
                }else
                if (oldState == RefreshState.None
                        && newState != RefreshState.None)
                {
                    ObjectAnimator.ofFloat(mWaveView, "amplitudeRatio",0.0001f, 0.07f).setDuration(500).start();
                }
            }
        });
        function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SettingActivity.class);
                startActivity(intent);
            }
        });
        relativeLayout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Recharge1Activity.class);
                startActivity(intent);
            }
        });
        relativeLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The extra holds a relative path, not a full URL.
                intent.putExtra("url", "/app/company/introduction");
                startActivity(intent);
            }
        });
        relativeLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContractActivity.class);
                startActivity(intent);
            }
        });
        relativeLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyWelfareActivity.class);
                startActivity(intent);
            }
        });
        relativeLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrderActivity.class);
                startActivity(intent);
            }
        });
        relativeLayout13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Withdraw1Activity.class);
                startActivity(intent);
            }
        });
        relativeLayout18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "/app/faq");
                startActivity(intent);
            }
        });
        relativeLayout19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds whose package name ends in "qucl" open CUSTOM_SERVICE_URL in the in-app
                // WebView3Activity. All others hand the same URL to an external app through
                // ACTION_VIEW.
                if (MetaDataUtil.PACKAGE_NAME.endsWith("qucl"))
                {
                    Intent intent = new Intent(getActivity(), WebView3Activity.class);
                    intent.putExtra("url", MetaDataUtil.CUSTOM_SERVICE_URL);
                    startActivity(intent);
                }
                else
                {
                    // Two checks guard the external launch: QQ must be installed, and some
                    // activity must resolve the intent. The second check keeps startActivity from
                    // throwing ActivityNotFoundException. Both failures show the same toast.
                    if (!isQQClientAvailable()) {
                        MsgUtil.sendToast(getActivity(), "info", "打开失败，请先安装QQ");
                    } else {
                        String kSchemeUrl = MetaDataUtil.CUSTOM_SERVICE_URL;
                            /* 下面的intent 获得是Uri.parse(kSchemeUrl)*/
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(kSchemeUrl));
                        if (isValidIntent(intent)) {
                            startActivity(intent);
                        } else {
                            MsgUtil.sendToast(getActivity(), "info", "打开失败，请先安装QQ");
                        }
                    }
                }
            }
        });
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyMessageActivity.class);
                startActivity(intent);
            }
        });
        // Shows whatever totals are already cached before any fetch, so a rebuilt view is not
        // blank; initanim then starts the endless wave shift.
        initData();
        initanim();
        return mView;
    }
    private TextView textView17,textView19,textView156,textView100;
    private RelativeLayout headerBar;
    private TextView title;
    private ImageView function;
    private ImageView message;
    private ImageView imageView7,imageView9,imageView1,imageView3,imageView4,imageView2;
    private Button nowifibutton1;
    private RelativeLayout relativeLayout8,relativeLayout13,relativeLayout9,relativeLayout4,relativeLayout5,relativeLayout6,
            relativeLayout7,relativeLayout18,relativeLayout19,relativeLayout1,relativeLayout2,relativeLayout10,relativeLayout11;
    private TextView textView2,textView9,textView12,textView13,textView15,textView4,textView3,textView5;
    private ImageView nowifiimageView1;
    private RelativeLayout nowifirelativeLayout1;
    private TextView nowifitextView1,nowifitextView2;
    private View mView,view10;
    private SmartRefreshLayout refreshLayout;
    GetDataTask getDataTask;
    MessageDialog dialog;
    /**
     * A non-static inner class, so it holds this fragment and uses its views and fields in
     * onPostExecute. The result string picks the follow-up: "intent" redraws, "login" shows the
     * session dialog, and "" only ends the refresh.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {
        String errormsg;
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            JsonReData jsonRe = MainJson.getMy();
            if (jsonRe.isSuss()){
                // The casts require the map to hold BigDecimal values for the three totals and an
                // Integer for unreadMsgCount.
                Map<String,Object> map = (Map<String, Object>) jsonRe.getDefaultValue();
                FirstActivity.totalPositions=(BigDecimal)map.get("totalPositions");
                FirstActivity.positionGainAndLoss=(BigDecimal)map.get("positionGainAndLoss");
                FirstActivity.accountBalance=(BigDecimal)map.get("accountBalance");
                unreadMsgCount=(int)map.get("unreadMsgCount");
                result = "intent";
            }else {
                // Only code "0008" counts as a session problem. Any other failure leaves the
                // result empty, so the screen keeps its old values.
                String code = jsonRe.getRespCode();
                if ("0008".equals(code))
                {
                    result = "login";
                    errormsg = jsonRe.getRespMsg();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, and not at all once the task has been cancelled.
            if ("login".equals(result))
            {
                // The dialog lives on MainActivity, so repeated loads or other screens share one
                // instance and at most one is showing. Returning here also skips the finishRefresh
                // call at the end.
                if (MainActivity.instance.loginDialog!=null&&MainActivity.instance.loginDialog.isShowing())
                {
                    return;
                }
                else
                {
                    MainActivity.instance.loginDialog = new MessageDialog(getActivity());
                    MainActivity.instance.loginDialog.setMessage(errormsg);
                    MainActivity.instance.loginDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.instance.loginDialog.dismiss();
                        }
                    });
                    // Any dismissal, by the button or otherwise, switches to item 0, logs out and
                    // opens LoginActivity.
                    MainActivity.instance.loginDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            MainActivity.instance.setCurrentItem(0);
                            MainActivity.instance.loginOut();
                            Intent intent = new Intent(getActivity(),LoginActivity.class);
                            startActivity(intent);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    MainActivity.instance.loginDialog.show();
                }
            }
            else if ("intent".equals(result))
            {
                initData();
            }

            // A delay of 0 closes the header at once. The state change back to idle then triggers
            // the wave ease-down in the listener above.
            refreshLayout.finishRefresh(0);
        }
    }

    /**
     * Entry point for callers outside this fragment. It uses THREAD_POOL_EXECUTOR, so the load
     * does not queue behind other AsyncTasks on the serial executor.
     */
    public void refresh() {
        if (getDataTask == null || getDataTask.getStatus()== AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Scans every installed package for either of two QQ package names, case-insensitively, and
     * returns true on the first match. It needs the fragment attached, since getActivity()
     * supplies the PackageManager.
     */
    public boolean isQQClientAvailable() {
        final PackageManager packageManager = getActivity().getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * True when at least one activity can handle the intent, so a later startActivity with it will
     * find a target.
     */
    public boolean isValidIntent(Intent intent) {
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities.isEmpty()) {
            return false;
        }
        return true;
    }
    /**
     * Each total is written only when non-null, so a value not yet loaded keeps the text from the
     * layout.
     */
    private void initData() {
        if (FirstActivity.totalPositions!=null)
        {
            // The count view first gets the formatted money text, then the raw decimal string for
            // its animation.
            totalPositionsView.setText(FormatUtil.formatMoney(FirstActivity.totalPositions.toString()));
            totalPositionsView.showNumberWithAnimation(FirstActivity.totalPositions.toString());
        }
        if (FirstActivity.positionGainAndLoss!=null)
        {
            // Gain and loss are shown as the raw BigDecimal string, without formatMoney.
            textView3.setText( String.valueOf(FirstActivity.positionGainAndLoss));
        }
        if (FirstActivity.accountBalance!=null)
        {
            textView5.setText(FormatUtil.formatMoney(FirstActivity.accountBalance.toString()));
        }
        // For example, a count of 3 shows a visible badge reading "3". A count of 0 uses GONE, so
        // the badge takes no space.
        if (unreadMsgCount>0)
        {
            textView100.setVisibility(View.VISIBLE);
            textView100.setText(""+unreadMsgCount);
        }
        else
        {
            textView100.setVisibility(View.GONE);
        }
    }
    /**
     * 波浪动画
     */
    private void initanim() {
        // 水波纹
        final List<Animator> animators = new ArrayList<>();

        // Linear timing keeps the shift at a constant speed, and the 0-to-1 cycle repeats every
        // second until cancelled in onDestroyView.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(mWaveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        // The set holds this one animator; setShowWave(true) is called before start so the wave is
        // drawn once it begins moving.
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
        mWaveView.setShowWave(true);
        mAnimatorSet.start();
    }
    /**
     * Keeps firstRun's work to once per fragment instance.
     */
    private boolean first = true;
    /**
     * Plays the number animation at most once per true value of the static refresh flag, which all
     * instances share. firstRun() sets it back to true.
     */
    public void updateValue(){
        if (refresh)
        {
            refresh = false;
            // If totalPositions is still null, the flag stays cleared anyway, so nothing plays
            // again until firstRun sets it back to true.
            if (FirstActivity.totalPositions!=null)
            {
                totalPositionsView.showNumberWithAnimation(FirstActivity.totalPositions.toString());
            }

        }
    }

    /**
     * A logged-in user triggers a fetch. Otherwise, if the pager is on item 3, the user is sent to
     * LoginActivity and the pager returns to item 0 with only tab1 checked.
     */
    @Override
    public void onResume() {
        if (FirstActivity.userstate)
        {
            // Same single-task guard as pull-to-refresh, but run on THREAD_POOL_EXECUTOR.
            if (getDataTask == null || getDataTask.getStatus()== AsyncTask.Status.FINISHED) {
                getDataTask = new GetDataTask();
                getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        else
        {
            if (MainActivity.instance.getCurrentItem()==3)
            {
                Intent intent = new Intent(MainActivity.instance,LoginActivity.class);
                startActivity(intent);
                MainActivity.instance.setCurrentItem(0);
                MainActivity.instance.tab1Tv.setChecked(true);
                MainActivity.instance.tab2Tv.setChecked(false);
                MainActivity.instance.tab3Tv.setChecked(false);
            }
        }
        // Eases the amplitude from its current value down to 0.0001 over 1.5 s when it is above
        // 0.01. The threshold here is 0.01, while the refresh listener uses 0.001.
        if (mWaveView.getAmplitudeRatio() > 0.01f) {
            ObjectAnimator.ofFloat(mWaveView, "amplitudeRatio", mWaveView.getAmplitudeRatio(),0.0001f).setDuration(1500).start();
        }else {
            mWaveView.setAmplitudeRatio(0.0001f);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // cancel(true) may interrupt doInBackground and stops onPostExecute from running. Setting
        // the field to null lets the next start create a new task, since a cancelled task may not
        // yet report FINISHED.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The endless wave animator of this view goes with it; a new view starts its own.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        super.onDestroyView();
    }
    /**
     * Does nothing after its first run, or while the views are not yet bound.
     */
    public void firstRun(){
        // A link into the My tab shows it before this fragment has its views; the first run then
        // waits for the next time the tab is shown.
        if (first && mWaveView != null)
        {
            // Clearing first makes this body run once. Setting refresh lets the next updateValue
            // play the count animation again.
            first = false;
            refresh = true;
            // Starts the amplitude at 0.05 and lets it fall to 0.0001 over 3 s.
            ObjectAnimator.ofFloat(mWaveView, "amplitudeRatio", 0.05f, 0.0001f).setDuration(3000).start();
            if (FirstActivity.totalPositions!=null)
            {
                totalPositionsView.showNumberWithAnimation(FirstActivity.totalPositions.toString());
            }


        }
    }

    /**
     * Binds each view of fragment_my to its field. An id missing from the layout leaves its field
     * null, and any listener set on that field in onCreateView would then throw.
     */
    private void findViewById(View view) {
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        view10 = view.findViewById(R.id.view10);
        headerBar = (RelativeLayout)view.findViewById(R.id.header_bar);
        title = (TextView)view.findViewById(R.id.title);
        function = (ImageView)view.findViewById(R.id.function);
        message = (ImageView)view.findViewById(R.id.message);
        textView156 = (TextView)view.findViewById(R.id.textView156);
        totalPositionsView = (CountView) view.findViewById(R.id.textView1);
        relativeLayout1 = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
        textView2 = (TextView)view.findViewById(R.id.textView2);
        textView3 = (TextView)view.findViewById(R.id.textView3);
        relativeLayout2 = (RelativeLayout)view.findViewById(R.id.relativeLayout2);
        textView4 = (TextView)view.findViewById(R.id.textView4);
        textView5 = (TextView)view.findViewById(R.id.textView5);
        mWaveView = (WaveView)view.findViewById(R.id.wave);
        relativeLayout11 = (RelativeLayout)view.findViewById(R.id.relativeLayout11);
        relativeLayout8 = (RelativeLayout)view.findViewById(R.id.relativeLayout8);
        textView19 = (TextView)view.findViewById(R.id.textView19);
        imageView7 = (ImageView)view.findViewById(R.id.imageView7);
        relativeLayout13 = (RelativeLayout)view.findViewById(R.id.relativeLayout13);
        imageView9 = (ImageView)view.findViewById(R.id.imageView9);
        textView17 = (TextView)view.findViewById(R.id.textView17);
        relativeLayout9 = (RelativeLayout)view.findViewById(R.id.relativeLayout9);
        imageView1 = (ImageView)view.findViewById(R.id.imageView1);
        textView9 = (TextView)view.findViewById(R.id.textView9);
        relativeLayout4 = (RelativeLayout)view.findViewById(R.id.relativeLayout4);
        relativeLayout5 = (RelativeLayout)view.findViewById(R.id.relativeLayout5);
        imageView2 = (ImageView)view.findViewById(R.id.imageView2);
        textView12 = (TextView)view.findViewById(R.id.textView12);
        relativeLayout10 = (RelativeLayout)view.findViewById(R.id.relativeLayout10);
        relativeLayout18 = (RelativeLayout)view.findViewById(R.id.relativeLayout18);
        relativeLayout19 = (RelativeLayout)view.findViewById(R.id.relativeLayout19);
        relativeLayout6 = (RelativeLayout)view.findViewById(R.id.relativeLayout6);
        imageView3 = (ImageView)view.findViewById(R.id.imageView3);
        textView13 = (TextView)view.findViewById(R.id.textView13);
        relativeLayout7 = (RelativeLayout)view.findViewById(R.id.relativeLayout7);
        imageView4 = (ImageView)view.findViewById(R.id.imageView4);
        textView15 = (TextView)view.findViewById(R.id.textView15);
        textView100 = (TextView)view.findViewById(R.id.textView100);
        nowifirelativeLayout1 = (RelativeLayout)view.findViewById(R.id.nowifirelativeLayout1);
        nowifiimageView1 = (ImageView)view.findViewById(R.id.nowifiimageView1);
        nowifitextView1 = (TextView)view.findViewById(R.id.nowifitextView1);
        nowifitextView2 = (TextView)view.findViewById(R.id.nowifitextView2);
        nowifibutton1 = (Button)view.findViewById(R.id.nowifibutton1);
    }
}
