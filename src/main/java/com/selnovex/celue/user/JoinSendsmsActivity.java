/*
 * Runs the SMS step of sign-up: it takes the mobile number and password from the launching intent,
 * shows the number in spaced groups and requests a verification code as soon as it opens.
 * ReSendTask sends the request, keeps the returned smsToken and drives a 60-second countdown on
 * the resend label. ButtonTask later submits the typed code with that token, registers the
 * account, stores login and profile data in shared preferences and in FirstActivity's static
 * fields, then opens JoinSuccActivity.
 */
package com.selnovex.celue.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.MainJson;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.model.User;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class JoinSendsmsActivity extends AppCompatActivity {

    TextView textView1;
    EditText validation;
    TextView resend;
    Button button;
    RelativeLayout relativeLayout1;
    String mobile;
    String pwd;
    /**
     * Stays null until a ReSendTask succeeds; each later success overwrites it, so ButtonTask uses
     * the token of the most recent successful send.
     */
    String smsToken;
    private String safToken;
    private String actDesc;
    ReSendTask reSendTask;
    ButtonTask buttonTask;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        mobile = getIntent().getStringExtra("mobile");
        pwd = getIntent().getStringExtra("pwd");

        findViewById();
        initData();

        // Registers this screen in the shared map under its class name while it is alive;
        // onDestroy removes the same key.
        MainActivity.appMap.put("JoinSendsmsActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("JoinSendsmsActivity");
    }

    private void findViewById() {
        textView1 = (TextView) findViewById(R.id.textView1);
        validation = (EditText) findViewById(R.id.et_password);
        resend = (TextView) findViewById(R.id.resend);
        button = (Button) findViewById(R.id.btn_login);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        actionBar = new ActionBar(this);
    }

    private void initData() {
        actionBar.getTitle().setText("填写验证码");
        textView1.setText(formatmobile(mobile));

        resend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A click while a send is still running cancels it; cancel(true) interrupts the
                // worker, so a task in its countdown leaves the sleep loop, and a task still
                // waiting on sendSMS skips storing its token.
                if (reSendTask != null && reSendTask.getStatus() != AsyncTask.Status.FINISHED) {
                    reSendTask.cancel(true);
                }
                reSendTask = new ReSendTask();
                reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored while a submission is still running, so one code is never
                // submitted twice in parallel.
                if (buttonTask == null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
                    buttonTask = new ButtonTask();
                    buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        // reSendTask is still null here, so the first code is requested as soon as the screen
        // opens.
        if (reSendTask == null || reSendTask.getStatus() == AsyncTask.Status.FINISHED) {
            reSendTask = new ReSendTask();
            reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        }
    }

    /**
     * Inserts spaces counted from the right: "13812345678" (length 11) becomes "1381234 5678",
     * then "138 1234 5678". A null number yields an empty label, and numbers of four characters or
     * fewer pass unchanged.
     */
    private String formatmobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        int len = mobile.length();
        if (len > 4) {
            int index = len - 4;
            String sub = mobile.substring(0, index);
            sub += " ";
            sub += mobile.substring(index);
            mobile = sub;
        }
        // len is still the original length; each earlier space was inserted further right, so the
        // prefix cut here is unaffected by it.
        if (len > 8) {
            int index = len - 8;
            String sub = mobile.substring(0, index);
            sub += " ";
            sub += mobile.substring(index);
            mobile = sub;
        }
        if (len > 11) {
            int index = len - 11;
            String sub = mobile.substring(0, index);
            sub += " ";
            sub += mobile.substring(index);
            mobile = sub;
        }
        return mobile;
    }

    private class ReSendTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            JsonReData jsonReData = UserJson.sendSMS(mobile, "1", "");
            // A task cancelled by a newer request leaves smsToken to that request.
            if (isCancelled()) return "";
            if (jsonReData.isSuss()) {
                smsToken = jsonReData.getDefaultValue().toString();
                // Publishes 61 values, 60 down to 0, about one second apart; the final 0
                // re-enables the resend label.
                for (int i = 60; i >= 0; i--) {
                    this.publishProgress(i);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } else {
                return jsonReData.getRespMsg();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // A disabled label does not fire its click listener, so no new send can start until
            // the count reaches 0.
            if (values[0] == 0) {
                resend.setEnabled(true);
                resend.setText("重新获取");
                resend.setTextSize(16);
            } else {
                resend.setEnabled(false);
                resend.setText("重新获取(" + values[0] + "s)");
                resend.setTextSize(14);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Success returns an empty string, so only a server error message reaches the toast.
            if(!"".equals(result)) {
                MsgUtil.sendToast(JoinSendsmsActivity.this, "error", result);
            }
        }
    }

    private class ButtonTask extends AsyncTask<String, String, String> {
        private String valCode;

        public ButtonTask() {
            super();
            // The code is read here because the constructor runs on the UI thread inside the click
            // handler, while doInBackground must not touch views.
            valCode = validation.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {
            // An empty entry is rejected with a prompt before any network call.
            if (valCode.equals("")) {
                return "请输入验证码";
            }
            JsonReData jsonReData = UserJson.validationSMS(mobile, valCode, smsToken);
            if (jsonReData.isSuss()) {
                jsonReData = UserJson.join(mobile, "2", "", FirstActivity.channel, "", "", valCode, smsToken, pwd, pwd);
                if (jsonReData.isSuss()) {

                    safToken = jsonReData.getData("safToken");
                    actDesc = jsonReData.getData("actDesc");

                    // Login state is saved and FirstActivity's fields are set before getUser runs,
                    // so if that fetch fails the account stays signed in while this screen shows
                    // the error and remains open.
                    SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("userstate", true);
                    editor.putString("mobile", mobile);
                    editor.putString("token", safToken);
                    editor.commit();

                    FirstActivity.userstate = true;
                    FirstActivity.mobile = mobile;
                    FirstActivity.token = safToken;

                    jsonReData = UserJson.getUser();
                    if (jsonReData.isSuss()) {
                        FirstActivity.user = (User) jsonReData.getDefaultValue();

                        preferences = getSharedPreferences("user", MODE_PRIVATE);
                        editor = preferences.edit();
                        editor.putString("mobile", FirstActivity.user.getMobile());
                        editor.putString("name", FirstActivity.user.getName());
                        editor.putString("shortMemCode", FirstActivity.user.getShortMemCode());
                        editor.putString("identityNo", FirstActivity.user.getIdentityNo());
                        editor.putString("nickName", FirstActivity.user.getNickName());
                        editor.putString("headUrl", FirstActivity.user.getHeadUrl());
                        editor.putString("identitySt", FirstActivity.user.getIdentitySt());
                        editor.putString("bankcardSt", FirstActivity.user.getBankcardSt());
                        editor.putString("payPwdSt", FirstActivity.user.getPayPwdSt());
                        editor.putString("memberType", FirstActivity.user.getMemberType());
                        editor.putString("newFlag", FirstActivity.user.getNewFlag());
                        editor.putString("status", FirstActivity.user.getStatus());
                        editor.putString("regTime", FirstActivity.user.getRegTime());
                        editor.commit();

                        MainJson.syncLog("2");
                        return "intent";
                    }
                }
            }
            // jsonReData holds whichever call failed last (validation, join or getUser), so its
            // message describes the step that stopped the flow.
            return jsonReData.getRespMsg();
        }

        @Override
        protected void onPostExecute(String result) {
            // "intent" marks full success; any other string is an error message. The login screen
            // and this screen are closed and MainActivity's fragments refreshed, leaving the
            // success screen above a main screen that reflects the new login.
            if ("intent".equals(result)) {
                Intent intent = new Intent(JoinSendsmsActivity.this, JoinSuccActivity.class);
                startActivity(intent);
                LoginActivity.instance.finish();
                MainActivity.instance.optionalFragment.refresh();
                MainActivity.instance.transactionFragment.refresh("");
                finish();
            } else {
                MsgUtil.sendToast(JoinSendsmsActivity.this, "error", result);
            }
        }
    }

    /**
     * Paired with onPause so the analytics library can time each visit to this screen.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
