/*
 * A gesture-unlock screen that checks the drawn pattern against FirstActivity.locknum and opens
 * MainActivity on a match. Wrong patterns use up the static trynum. When it reaches zero, the
 * lockout time goes into FirstActivity.errortime and into the "lock"+mobile preferences, and every
 * attempt is refused for ten minutes. The screen also offers a forgotten-pattern dialog and an
 * account switch that wipes login, user and lock state. While alive it stays registered in
 * MainActivity.appMap.
 */
package com.selnovex.celue.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.Lock9View;
import com.selnovex.celue.model.User;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

public class Lock9VerifyActivity extends AppCompatActivity {

    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    /** Tries left; static, so closing and reopening the screen does not restore them. */
    private static int trynum = 5;
    PasswordDialog dialog;
    private Lock9View lock9View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock9verify);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        lock9View = (Lock9View) findViewById(R.id.lock_9_view);
        // 10 * 60 * 1000 is 600000 ms, or ten minutes. Example: an errortime of 1,000,000 blocks
        // attempts until the clock passes 1,600,000. An errortime of 0 never blocks.
        if (FirstActivity.errortime + 10 * 60 * 1000 > System.currentTimeMillis()) {
            textView2.setText("错误次数太多，您的账号被锁定10分钟");
        }
        lock9View.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                // Checked again on every attempt because a lockout can start or end while the
                // screen is open. A refused attempt does not use up a try.
                if (FirstActivity.errortime + 10 * 60 * 1000 > System.currentTimeMillis()) {
                    textView2.setText("错误次数太多，您的账号被锁定10分钟");
                    ObjectAnimator animator = ObjectAnimator.ofFloat(textView2, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
                    animator.start();
                    return;
                }
                // A lockout that has expired restarts the round with five tries. trynum is kept
                // across instances, so a reopened screen goes on with the tries left.
                if (trynum <= 0) {
                    trynum = 5;
                }
                // A match resets the tries to 5 and replaces this screen with MainActivity.
                if (password.equals(FirstActivity.locknum)) {
                    trynum = 5;
                    Intent intent = new Intent(Lock9VerifyActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Example: starting from 5, four wrong patterns leave 1 and show that count.
                    // The fifth brings it to 0 and starts the lockout.
                    trynum--;
                    if (trynum <= 0) {
                        textView2.setText("错误次数太多，您的账号被锁定10分钟");
                        ObjectAnimator animator = ObjectAnimator.ofFloat(textView2, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
                        animator.start();

                        // The lockout time is kept both in memory and in per-mobile preferences.
                        // commit() writes them synchronously.
                        FirstActivity.errortime = System.currentTimeMillis();
                        SharedPreferences preferences = getSharedPreferences("lock" + FirstActivity.mobile, MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("errortime", System.currentTimeMillis());
                        editor.commit();
                    } else {
                        textView2.setText("手势密码错误，您还有" + trynum + "次机会");
                        ObjectAnimator animator = ObjectAnimator.ofFloat(textView2, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1000);
                        animator.start();
                    }

                        //振动
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        // Every wrong pattern vibrates, including the one that starts the lockout.
                        // The pattern waits 50 ms and then vibrates 200 ms, and -1 means it does
                        // not repeat.
                        vibrator.vibrate(new long[]{50, 200}, -1);

                    }
                }
        });
        //忘记手势密码，弹出窗口
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field so that the back key can close the dialog before closing the
                // screen.
                dialog=new PasswordDialog(Lock9VerifyActivity.this,"forget");
                dialog.show();
            }
        });

        //改用其它账号
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login preferences are cleared and then get devId and the old mobile written
                // back, while the in-memory mobile is emptied. oldMobile is kept so the matching
                // "lock" preferences can still be found and cleared below.
                FirstActivity.userstate = false;
                FirstActivity.token = null;
                SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.putString("devId", FirstActivity.devId);
                editor.putString("mobile", FirstActivity.mobile);
                editor.commit();
                String oldMobile = FirstActivity.mobile;
                FirstActivity.mobile = "";
                FirstActivity.user = new User();
                SharedPreferences pref02 = getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = pref02.edit();
                editor2.clear();
                editor2.commit();
                //清除手势解锁信息
                FirstActivity.lockon = false;
                FirstActivity.errortime = 0;
                SharedPreferences preferences2 = getSharedPreferences("lock"+oldMobile, MODE_PRIVATE);
                SharedPreferences.Editor editor3 = preferences2.edit();
                editor3.clear();
                editor3.commit();
                Intent intent = new Intent(Lock9VerifyActivity.this, MainActivity.class);
                // Opens MainActivity with the "open" extra set to "login".
                intent.putExtra("open", "login");
                startActivity(intent);
                finish();

            }
        });


        // Removed again in onDestroy, so the entry lives only as long as this screen.
        MainActivity.appMap.put("Lock9VerifyActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("Lock9VerifyActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns true, so all key events are consumed here. Back closes an open dialog
        // first and otherwise finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
