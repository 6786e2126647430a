/*
 * Hosts the login pages and the register page in one container, fragment_place. initData adds
 * LoginFragment unless the fragment manager has already restored a page. addTransition either
 * flips to JoinInFragment with a back stack entry or pops back, and keeps the switch button's text
 * and the title in step with the shown page. The activity publishes itself through
 * MainActivity.appMap and the static instance, and a layout listener hides the header while the
 * soft keyboard is judged open.
 */
package com.selnovex.celue.user;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends AppCompatActivity {

    private TextView switchButton,mHead;


    private LoginFragment loginFragment;
    JoinInFragment joinInFragment;
    public Login2Fragment login2Fragment;
    private ActionBar actionBar;

    public RelativeLayout relativeLayout1;

    public RelativeLayout fragment_place;

    String phone;

    /**
     * Set in initData on every creation, so it points to the most recently created activity.
     */
    public static LoginActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById();
        initData();
        Intent intent = getIntent();
        String action = intent.getStringExtra("loginType");
        // The register page opens directly only on a fresh start; after recreation the restored
        // back stack already holds it.
        if ("register".equals(action) && savedInstanceState == null) {
            registerView();
        }
        setKeyboardStateListener();
        // Stored under a fixed key, and onDestroy removes that key.
        MainActivity.appMap.put("LoginActivity", this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("LoginActivity");
    }

    private void findViewById() {
        switchButton=(TextView) findViewById(R.id.btn_qtlogin);
        actionBar = new ActionBar(this);

        relativeLayout1=(RelativeLayout)findViewById(R.id.relativeLayout1);
        fragment_place=(RelativeLayout)findViewById(R.id.fragment_place);
        mHead=(TextView)findViewById(R.id.imageView1);
    }

    private void initData() {
        actionBar.getTitle().setText("登录");
        loginFragment = new LoginFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A recreated activity gets its pages back from the fragment manager.
        if (manager.findFragmentById(R.id.fragment_place) == null) transaction.add(R.id.fragment_place, loginFragment);
        transaction.commit();
        switchButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        switchButton.getPaint().setAntiAlias(true);//抗锯齿
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTransition();
            }
        });
        // Set only after the fragment and listener setup above.
        instance = this;
    }




    /**
     * Performs the same transaction as the first branch of addTransition; it is used when the
     * intent's loginType is "register".
     */
    public void registerView(){
        joinInFragment = new JoinInFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The four animators are used for enter and exit on the way in, and for pop enter and pop
        // exit when the page is popped.
        transaction.setCustomAnimations(R.animator.card_flip_horizontal_right_in,R.animator.card_flip_horizontal_left_out,R.animator.card_flip_horizontal_left_in,R.animator.card_flip_horizontal_right_out);
        transaction.replace(R.id.fragment_place, joinInFragment);
        transaction.addToBackStack(null); //点击返回键的时候可以回退到第一个页面
        transaction.commit();
        switchButton.setText("我要登录");
        actionBar.getTitle().setText("注册");
    }

    /**
     * 添加切换的动画效果
     */
    public void addTransition(){
        // Back stack depth decides the direction: 0 means no register page is stacked, so flip to
        // it; otherwise pop to the login page and reset the labels. Login2Fragment replaces
        // LoginFragment without a stack entry, so it also counts as depth 0.
        if(getFragmentManager().getBackStackEntryCount()==0){
            joinInFragment = new JoinInFragment();
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.animator.card_flip_horizontal_right_in,R.animator.card_flip_horizontal_left_out,R.animator.card_flip_horizontal_left_in,R.animator.card_flip_horizontal_right_out);
            transaction.replace(R.id.fragment_place, joinInFragment);
            transaction.addToBackStack(null); //点击返回键的时候可以回退到第一个页面
            transaction.commit();
            switchButton.setText("我要登录");
            actionBar.getTitle().setText("注册");
        }else{
            getFragmentManager().popBackStack();
            switchButton.setText("立即注册");
            actionBar.getTitle().setText("登录");
        }

    }
    @Override
    public void onBackPressed() {
        // The back key leaves the register page as the 我要登录 button does, labels included.
        if (getFragmentManager().getBackStackEntryCount() > 0) addTransition(); else super.onBackPressed();
    }
    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics session hooks are paired here and in onPause.
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    public void setPhone(String phone){
        this.phone=phone;
    }
    public String getPhone(){
        return this.phone;
    }





    /**
     * 判断键盘是否展开
     */
    private boolean isKeyboardShown(View rootView) {
        // The 100 dip threshold is scaled by density; at density 3 the visible frame must end more
        // than 300 px above the root's bottom.
        final int softKeyboardHeight = 100;
        Rect r = new Rect();

        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // The gap between the root view's bottom and the visible frame's bottom is taken as the
        // keyboard height.
        int heightDiff = rootView.getBottom() - r.bottom;
        /* 所有dpi下软键盘高度，肯定会大于100dip，即软键盘高度 */
        return heightDiff > softKeyboardHeight * dm.density;
    }
    /**
     * 设置键盘状态监听回调
     */
    protected void setKeyboardStateListener() {
        final View rootView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        /* 获取到view树的监听 */
        final ViewTreeObserver observer = rootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Checked 100 ms after each layout pass so the visible frame has settled; every
                // pass posts its own check, and each check calls exactly one of the two handlers.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /* 判断键盘是否展开 */
                        if (isKeyboardShown(rootView)){
                            onKeyBoardShow();
                        }else{
                            onKeyBoardHide();
                        }
                    }
                }, 100);
            }
        });
    }

    protected void onKeyBoardShow() {
        // GONE removes the header from the layout, so its space goes to the form while typing.
        mHead.setVisibility(View.GONE);
    }
    protected void onKeyBoardHide() {
        mHead.setVisibility(View.VISIBLE);
    }

}
