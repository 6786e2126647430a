/*
 * Lets the user change the login password. onCreate inflates a fixed layout, findViewById wires
 * the three password fields and the button, and initData sets the title and the button handling.
 * The button is enabled once typing in the confirmation field starts while both other fields are
 * filled, and a click starts ButtonTask. ButtonTask validates the captured texts in the background
 * and calls UserJson.updatePwd. It returns a marker string that onPostExecute maps to relogin, a
 * success toast plus finish, or an error toast. The activity is kept in MainActivity.appMap
 * between onCreate and onDestroy.
 */
package com.selnovex.celue.user;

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

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class ReSetPwdActivity extends AppCompatActivity {

    ActionBar actionBar;
    Button button;

    ButtonTask buttonTask;

    //输入原密码控件
    EditText et_password;

    //输入新密码控件
    EditText et_password1;

    //再次输入新密码控件
    EditText et_password2;

    RelativeLayout relativeLayout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpwd);
        findViewById();
        initData();
        // Uses the same fixed-key registration that onDestroy undoes.
        MainActivity.appMap.put("ReSetPwdActivity", this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("ReSetPwdActivity");
    }

    private void findViewById() {
        actionBar = new ActionBar(this);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password1 = (EditText) findViewById(R.id.et_password1);
        et_password2 = (EditText) findViewById(R.id.et_password2);
        button = (Button) findViewById(R.id.btn_login);

    }

    private void initData() {
        actionBar.getTitle().setText("修改登录密码");

        //为再次输入新密码控件绑定一个监听 输入时如果原密码和第一个新密码都不为空 就启用按钮
        et_password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!et_password.getText().toString().equals("") && !et_password1.getText().toString().equals("")) {
                    button.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //用异步任务 请求数据
                if (buttonTask == null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
                    buttonTask = new ButtonTask();
                    buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                }
            }
        });

    }

    private class ButtonTask extends AsyncTask<String, Integer, String> {
        /**
         * Captured when the task is created in onClick on the main thread, so edits made after the
         * click do not change the request.
         */
        String password = et_password.getText().toString();
        String password1 = et_password1.getText().toString();
        String password2 = et_password2.getText().toString();
        /**
         * Filled only on the relogin path and handed to relogin in onPostExecute.
         */
        String errormsg;

        @Override
        protected String doInBackground(String... params) {

            if (password.equals("")) {
                return "请输入原密码";
            }
            if (password1.equals("") || password2.equals("")) {
                return "请输入新密码";
            }
            if (password1.length() < 8) {
                return "请输入8-20位任意字符";
            }

            //判断两次输入是否一致 不一致 提示重新输入
            if (!password1.equals(password2)) {
                return "两次输入的密码不一致";
            }

            if (password.length() < 6) {
                return "原密码错误";
            }

            JsonReData jsonReData = UserJson.updatePwd(password, password1);
            if (jsonReData.isSuss()) {
                return "intent";
            } else {
                // A response code of "0008" is routed to relogin with the server message; any
                // other failure message is toasted unchanged.
                if ("0008".equals(jsonReData.getRespCode())) {
                    errormsg = jsonReData.getRespMsg();
                    return "login";
                }
                return jsonReData.getRespMsg();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if ("login".equals(result)) {
                MainActivity.instance.relogin(ReSetPwdActivity.this,errormsg);
            } else if ("intent".equals(result)) {
                //隐藏软键盘
                View v = ReSetPwdActivity.this.getWindow().peekDecorView();
                if (null != v) {
                    InputMethodManager imm = (InputMethodManager) ReSetPwdActivity.this.getSystemService(ReSetPwdActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                //提示用户密码修改成功
                MsgUtil.sendToast(MainActivity.instance,"right", "修改密码成功");
                finish();


            } else {
                MsgUtil.sendToast(ReSetPwdActivity.this, "error", result);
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
