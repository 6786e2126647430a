/*
 * Asks for the existing gesture pattern before acting on the request named by the "type" extra:
 * "clean" switches the lock off and clears it, and "update" opens setup for a new pattern. Each
 * wrong drawing uses up one of the static trynum tries. When they run out, FirstActivity.errortime
 * is set and saved, which starts a ten-minute lockout checked both on create and on every drawing.
 * At any time textView3 opens a PasswordDialog with the same type as an alternative check.
 */
package com.selnovex.celue.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.Lock9View;
import com.selnovex.celue.util.MsgUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

public class Lock9ViewSetActivity extends AppCompatActivity {

    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private Lock9View lock9View;

    /**
     * LockSetActivity sends "clean" or "update". With any other value, a correct drawing only
     * refills the tries.
     */
    private String type;

    /**
     * Five tries; static, so reopening the screen goes on with the tries left.
     */
    private static int trynum = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = this.getIntent().getStringExtra("type");

        setContentView(R.layout.activity_lock9viewset);

        textView1 = (TextView) this.findViewById(R.id.textView1);
        textView2 = (TextView) this.findViewById(R.id.textView2);
        textView3 = (TextView) this.findViewById(R.id.textView3);
        lock9View = (Lock9View) this.findViewById(R.id.lock_9_view);

        // 10*60*1000 = 600000 ms, so the lockout lasts ten minutes after errortime; meanwhile
        // drawings are refused and only the login password (textView3) helps.
        if(FirstActivity.errortime+10*60*1000>System.currentTimeMillis()){
            textView2.setText("错误次数太多，请使用登录密码验证");
        }

        textView3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the same type on, so the password route receives the same clean
                        // or update request.
                        PasswordDialog passwordDialog = new PasswordDialog(Lock9ViewSetActivity.this, type);
                        passwordDialog.show();
                    }
                }
        );
        lock9View.setCallBack(
                new Lock9View.CallBack() {
                    public void onFinish(String num) {
                        // Checked on each drawing, not only in onCreate, because a lockout can
                        // begin while this screen is open and ends by time alone.
                        if(FirstActivity.errortime+10*60*1000>System.currentTimeMillis()){
                            textView2.setText("错误次数太多，请使用登录密码验证");
                            return;
                        }
                        // An expired lockout starts a new round of five tries.
                        if(trynum<=0){
                            trynum=5;
                        }
                        // Compared against the in-memory pattern in FirstActivity, not against the
                        // preferences file.
                        if(num.equals(FirstActivity.locknum)){
                            // A correct drawing refills all five tries.
                            trynum=5;
                            // clear() removes every key in this account's lock file, stored
                            // errortime included. The static flag and errortime are reset too, so
                            // no lockout carries over.
                            if("clean".equals(type)){
                                FirstActivity.lockon = false;
                                FirstActivity.errortime = 0;
                                SharedPreferences settings = getSharedPreferences("lock"+FirstActivity.mobile, MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.clear();
                                editor.commit();
                                MsgUtil.sendToast(Lock9ViewSetActivity.this, "info", "手势密码已清除");
                                Lock9ViewSetActivity.this.finish();
                            }else if("update".equals(type)){
                                // Setup is opened with the "取  消" label, so its first-step button
                                // cancels instead of skipping. This screen finishes so that Back
                                // does not return to verification.
                                Intent intent = new Intent(Lock9ViewSetActivity.this, Lock9ViewActivity.class);
                                intent.putExtra("buttonname","取  消");
                                startActivity(intent);
                                Lock9ViewSetActivity.this.finish();
                            }
                        }else{
                            // Starting from 5, the fourth wrong drawing leaves 1 and shows "还有1次".
                            // The fifth brings it to 0 and starts the lockout.
                            trynum--;
                            if(trynum<=0){
                                textView2.setText("错误次数太多，请使用登录密码验证");
                                textView2.setTextColor(Color.parseColor("#eb4623"));
                                ObjectAnimator
                                        .ofFloat(textView2, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                        .setDuration(1000).start();

                                // The lockout start is stored both in memory and under "errortime"
                                // in the account's file, so it lasts beyond this screen.
                                FirstActivity.errortime = System.currentTimeMillis();

                                SharedPreferences settings = getSharedPreferences("lock"+FirstActivity.mobile, MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putLong("errortime", System.currentTimeMillis());
                                editor.commit();
                            }else{
                                textView2.setText("手势密码错误，您还有"+trynum+"次机会");
                                textView2.setTextColor(Color.parseColor("#eb4623"));
                                ObjectAnimator
                                        .ofFloat(textView2, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                        .setDuration(1000).start();
                            }
                            // Every wrong drawing vibrates, lockout or not: a 50 ms wait, then 200
                            // ms of vibration, and the -1 means no repeat.
                            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vib.vibrate(new long[]{50,200}, -1);
                        }
                    }
                }
        );

        // Registered under a fixed key while alive and removed in onDestroy.
        MainActivity.appMap.put("Lock9ViewSetActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("Lock9ViewSetActivity");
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
