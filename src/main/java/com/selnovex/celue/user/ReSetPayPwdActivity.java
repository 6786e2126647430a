/*
 * Lets the signed-in user either change an existing trade password or set one for the first time.
 * The layout, title, fields and server call all depend on whether FirstActivity.user's
 * pay-password status equals "1". onCreate inflates the layout, then findViewById wires the views,
 * then initData attaches the listeners; that order matters because initData uses the views found
 * before it. A click starts ButtonTask, which validates the input and calls UserJson off the main
 * thread. It returns a marker string that onPostExecute turns into a relogin, a success toast plus
 * finish, or an error toast.
 */
package com.selnovex.celue.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class ReSetPayPwdActivity extends AppCompatActivity {

    ActionBar actionBar;
    Button button;
    /**
     * Holds the last started task so that a click while one is still pending or running does
     * nothing.
     */
    ButtonTask buttonTask;

    //输入原密码控件 没有设置过交易密码时用不着
    EditText et_password;

    //输入新密码控件
    EditText et_password1;

    //再次输入新密码控件
    EditText et_password2;

    //忘记交易密码文本
    TextView textView1;

    RelativeLayout relativeLayout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断用户是否设置过密码 没有设置过显示第二种布局 设置过显示第一种布局
        if ("1".equals(FirstActivity.user.getPayPwdSt())) {
            setContentView(R.layout.activity_resetpaypwd);
        } else {
            //没有设置过交易密码 显示第二种布局
            setContentView(R.layout.activity_resetpaypwd2);
        }
        //寻找控件
        findViewById();
        //初始化数据
        initData();
        // Registered under a fixed key that onDestroy removes again.
        MainActivity.appMap.put("ReSetPayPwdActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("ReSetPayPwdActivity");
    }


    private void findViewById() {
        actionBar = new ActionBar(this);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        // et_password and textView1 exist only in the first layout, so they stay null otherwise;
        // the click handler relies on et_password being null to send an empty original password.
        if ("1".equals(FirstActivity.user.getPayPwdSt())) {
            et_password = (EditText) findViewById(R.id.et_password);
            textView1 = (TextView) findViewById(R.id.textView1);
            //因为用户设置过交易密码 所以如果忘记了可以点击忘记进行重置
            textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReSetPayPwdActivity.this, FindPayPwdActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        }
        et_password1 = (EditText) findViewById(R.id.et_password1);
        et_password2 = (EditText) findViewById(R.id.et_password2);
        button = (Button) findViewById(R.id.btn_login);

    }

    private void initData() {
        //判断用户是否设置过密码 如果设置过 那标题就是修改交易密码 else 设置交易密码
        if ("1".equals(FirstActivity.user.getPayPwdSt())) {
            actionBar.getTitle().setText("修改交易密码");
        } else {
            actionBar.getTitle().setText("设置交易密码");
        }


        //为再次输入新密码控件绑定一个监听 输入时如果第一个新密码不为空 就启用按钮
        et_password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!et_password1.getText().toString().equals("")) {
                    button.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //为按钮绑定事件 点击后实现网络请求
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //如果用户设置过交易密码 则点击后可利用原密码进行更改
                String password = "";
                // In the first-time layout et_password is never found, so password stays empty and
                // the set branch of the task never reads it.
                if (et_password != null) {
                    password = et_password.getText().toString();
                }
                //异步进行任务 向服务器发送请求
                if (buttonTask == null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
                    buttonTask = new ButtonTask();
                    buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{password});
                }
            }
        });

    }

    private class ButtonTask extends AsyncTask<String, Integer, String> {
        /**
         * These initializers run when the task is constructed in onClick on the main thread, so
         * the new-password texts are captured at click time and doInBackground never touches the
         * views.
         */
        String password1 = et_password1.getText().toString();
        String password2 = et_password2.getText().toString();

        /**
         * Set only on the relogin path so onPostExecute can pass the server message to relogin.
         */
        String errormsg;

        /**
         * Checks run in a fixed order and the first failure's message is returned. For example,
         * when changing with original "123456" and new "12345" twice, the entries pass the
         * emptiness and equality checks but fail the length-6 check, giving "请输入任意6位数字". The
         * original password is only checked locally for a length below 6 before being sent.
         */
        @Override
        protected String doInBackground(String... params) {
            JsonReData jsonReData;
            //判断用户是否设置过交易密码，设置过则调用修改接口 否则调用设置接口
            if ("1".equals(FirstActivity.user.getPayPwdSt())) {
                String password = params[0];
                if (password.equals("")) {
                    return "请输入原密码";
                }
                if (password1.equals("") || password2.equals("")) {
                    return "请输入新密码";
                }
                if (!password1.equals(password2)) {
                    return "两次输入的密码不一致";
                }
                if (password1.length() != 6) {
                    return "请输入任意6位数字";
                }
                if (password.length() < 6) {
                    return "原密码错误";
                }
                jsonReData = UserJson.updateJYPwd(password, password1);
            } else {
                // The first-time branch checks length before equality, so mismatched entries of
                // the wrong length report the length message.
                if (password1.equals("") || password2.equals("")) {
                    return "请输入任意6位数字";
                }
                if (password1.length() != 6) {
                    return "请输入任意6位数字";
                }
                if (!password1.equals(password2)) {
                    return "两次输入的密码不一致";
                }
                jsonReData = UserJson.setJYPwd(password1);
            }
            // A successful response returns "intent". A response code of "0008" returns "login".
            // Any other string, including the validation messages above, is shown as an error
            // toast.
            if (jsonReData.isSuss()) {
                return "intent";
            } else {
                if ("0008".equals(jsonReData.getRespCode())) {
                    errormsg = jsonReData.getRespMsg();
                    return "login";
                }
                return jsonReData.getRespMsg();
            }
        }

        //根据上面的返回的字符串执行相对应的操作
        //返回"intent"时 提示成功并结束此页面
        //否则 弹出Toast 提示错误
        //如果需要重新登录 进行重新登录
        @Override
        protected void onPostExecute(String result) {
            if ("login".equals(result)) {
                MainActivity.instance.relogin(ReSetPayPwdActivity.this,errormsg);
            } else if ("intent".equals(result)) {
                //隐藏软键盘
                View v = ReSetPayPwdActivity.this.getWindow().peekDecorView();
                if (null != v) {
                    InputMethodManager imm = (InputMethodManager) ReSetPayPwdActivity.this.getSystemService(ReSetPayPwdActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                //根据是否设置过交易密码 提示更改成功或是设置成功
                if ("1".equals(FirstActivity.user.getPayPwdSt())) {
                    MsgUtil.sendToast(ReSetPayPwdActivity.this,"right", "密码修改成功");
                } else {
                    MsgUtil.sendToast(ReSetPayPwdActivity.this,"right", "密码设置成功");
                }

                // Marks the cached user as having a pay password, so screens that check
                // getPayPwdSt() afterwards take the change path.
                FirstActivity.user.setPayPwdSt("1");
                //结束此Activity
                finish();

            } else {
                MsgUtil.sendToast(ReSetPayPwdActivity.this, "error", result);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this activity's resume and pause to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
