/*
 * Runs the two-step gesture-pattern setup. The first valid drawing is held in locknum and moves
 * state from "one" to "two". A second drawing that matches switches the lock on in FirstActivity's
 * static fields, saves it to the account's "lock" preferences file, and closes the screen.
 * textView3 has two roles: in state "one" it closes the screen without saving, and in state "two"
 * it discards the first drawing and starts over. While the activity is alive it is registered in
 * MainActivity.appMap.
 */
package com.selnovex.celue.main;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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

public class Lock9ViewActivity extends AppCompatActivity {

    /**
     * Both listeners only test for "two", so any other value behaves as the first-drawing step.
     */
    private String state = "one";//one:第一次设置 two：第二次确认设置
    /**
     * Holds the first drawing during state "two". It is empty in state "one" and is cleared again
     * on reset.
     */
    private String locknum = "";
    /**
     * The initial value is replaced in onCreate by the "buttonname" extra. This is the state-one
     * label that the reset path restores.
     */
    private String buttonname = "跳  过";

    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private Lock9View lock9View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock9view);

        // Both callers in this package pass "取  消". Only the "跳  过" label gets bold text below.
        buttonname = this.getIntent().getStringExtra("buttonname");

        textView1 = (TextView) this.findViewById(R.id.textView1);
        textView2 = (TextView) this.findViewById(R.id.textView2);
        textView3 = (TextView) this.findViewById(R.id.textView3);
        lock9View = (Lock9View) this.findViewById(R.id.lock_9_view);

        if(buttonname.equals("跳  过")){
            textView3.getPaint().setFakeBoldText(true);//加粗
        }else{
            textView3.getPaint().setFakeBoldText(false);
        }
        textView3.setText(buttonname);
        // A new instance still has state "one", so the first-step title is shown.
        if(!"two".equals(state)){
            textView1.setText("设置手势密码");
        }


        textView3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In state "two" the button means start over. It puts back the caller's
                        // label and weight, drops the stored first drawing, and returns to state
                        // "one". In state "one" it finishes the screen without touching the
                        // preferences.
                        if("two".equals(state)){
                            if(buttonname.equals("跳  过")){
                                textView3.getPaint().setFakeBoldText(true);//加粗
                            }else{
                                textView3.getPaint().setFakeBoldText(false);
                            }
                            textView3.setText(buttonname);
                            state = "one";
                            locknum = "";
                            textView1.setText("设置手势密码");
                            textView2.setText("");
                        }else{
                            Lock9ViewActivity.this.finish();
                        }
                    }
                }
        );

        lock9View.setCallBack(
                new Lock9View.CallBack() {
                    public void onFinish(String num) {
                        // A drawing shorter than four characters is rejected before state is
                        // checked. Neither state nor locknum changes, so the user simply repeats
                        // the current step.
                        if(num.length()<4){
                            textView2.setText("请连续绘制4个以上的点");
                            textView2.setTextColor(Color.parseColor("#eb4623"));
                            // Shakes the hint horizontally through damped offsets (±25, ±15, ±6)
                            // and back to 0 over 1000 ms.
                            ObjectAnimator
                                    .ofFloat(textView2, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                    .setDuration(1000).start();
                            return;
                        }
                        if("two".equals(state)){
                            // On a match the static fields are set first, so other screens see the
                            // lock at once. They are then persisted so the lock survives a
                            // restart.
                            if(num.equals(locknum)){
                                FirstActivity.lockon = true;
                                FirstActivity.locknum = num;
                                // The file name is "lock" plus the account's mobile value, so each
                                // account keeps its own lock. Lock9ViewSetActivity reads and
                                // clears this same file.
                                SharedPreferences settings = getSharedPreferences("lock"+FirstActivity.mobile, MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putBoolean("lockon", true);
                                editor.putString("locknum", num);
                                editor.commit();

                                MsgUtil.sendToast(Lock9ViewActivity.this, "right", "手势设置成功");

                                Lock9ViewActivity.this.finish();
                            }else{
                                // State and locknum are kept, so the user can retry the
                                // confirmation. To pick a different pattern they use textView3.
                                textView2.setText("与上一次绘制不一致，请重新绘制");
                                textView2.setTextColor(Color.parseColor("#eb4623"));
                                ObjectAnimator
                                        .ofFloat(textView2, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                        .setDuration(1000).start();
                            }
                        }else{
                            // The first valid drawing is remembered and the screen moves to
                            // confirmation. The button becomes a plain-weight "重新设置" until a reset
                            // restores buttonname.
                            state = "two";
                            locknum = num;
                            textView1.setText("确认手势密码");
                            textView3.setText("重新设置");
                            textView3.getPaint().setFakeBoldText(false);
                            textView2.setText("");
                        }
                    }
                }
        );

        // Registered under a fixed key and removed in onDestroy.
        MainActivity.appMap.put("Lock9ViewActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("Lock9ViewActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can time this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
