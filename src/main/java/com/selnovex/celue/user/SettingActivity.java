/*
 * A settings screen whose five rows each open another account screen through open(), plus a logout
 * button. Logout runs LogoutTask off the main thread to send the server request. Its onPostExecute
 * then logs out through MainActivity.instance and closes this screen. onResume and onPause report
 * the screen to the analytics library.
 */
package com.selnovex.celue.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.bankcard.CheckBankActivity;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.main.LockSetActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置: rows that open the account settings screens, and the logout button (M017).
 */
public class SettingActivity extends AppCompatActivity {

    ActionBar actionBar;
    /**
     * Rows 1 to 5 open, in order, the login password, payment password, gesture lock, bank card
     * and feedback screens.
     */
    private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4, relativeLayout5;
    private Button btnLogout;
    LogoutTask logoutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        actionBar = new ActionBar(this);

        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
        relativeLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
        btnLogout = (Button) findViewById(R.id.btn_logout);

        //修改登录密码
        relativeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ReSetPwdActivity.class);
            }
        });
        //交易密码 ReSetPayPwdActivity decides set or change from payPwdSt itself
        relativeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ReSetPayPwdActivity.class);
            }
        });
        //手势密码
        relativeLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(LockSetActivity.class);
            }
        });
        //我的银行卡
        relativeLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(CheckBankActivity.class);
            }
        });
        //意见反馈
        relativeLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(FeedbackActivity.class);
            }
        });
        //退出登录
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task starts only when none has run or the last one has finished, so
                // repeated taps while a logout is running are ignored. A fresh instance is needed
                // each time because an AsyncTask can run only once.
                if (logoutTask == null || logoutTask.getStatus() == AsyncTask.Status.FINISHED) {
                    logoutTask = new LogoutTask();
                    // THREAD_POOL_EXECUTOR lets the task run in parallel, so it does not wait
                    // behind other AsyncTasks on the default serial executor.
                    logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * The new screen starts above this one, so backing out of it returns here.
     */
    private void open(Class<?> cls) {
        startActivity(new Intent(SettingActivity.this, cls));
    }

    /**
     * Tells the server (M017), then logs out locally whatever the reply and closes this screen.
     */
    private class LogoutTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            UserJson.loginout();
            // onPostExecute ignores this value, so the local logout happens whatever loginout()
            // did.
            return "intent";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread and needs MainActivity.instance to be set.
            MainActivity.instance.loginOut();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent gets paired onResume and onPause calls so it can time how long this screen
        // is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
