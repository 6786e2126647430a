package com.selnovex.celue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.selnovex.celue.json.JsonUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 应用入口: points the Json classes at the backend given in res/values/server.xml, registers for push and
 * hands a clicked push to the app, and notes when the app goes to the background and comes back
 * (FirstActivity.back/lasttime and the "lastuse" preference, read by MainActivity's sweep and the lock).
 */
public class MyApplication extends Application {
    private int started = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        JsonUtil.strurl = getString(R.string.server_url);
        JsonUtil.websocketurl = getString(R.string.websocket_url);
        JsonUtil.h5url = getString(R.string.h5_url);
        JsonUtil.logurl = getString(R.string.log_url);
        PushAgent.getInstance(this).setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                openPush(msg);
            }
        });
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (started++ == 0) {
                    FirstActivity.back = false;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--started == 0) {
                    FirstActivity.back = true;
                    FirstActivity.lasttime = System.currentTimeMillis();
                    FirstActivity.lastuse = FirstActivity.lasttime;
                    SharedPreferences.Editor editor = getSharedPreferences("lock" + FirstActivity.mobile, MODE_PRIVATE).edit();
                    editor.putLong("lastuse", FirstActivity.lastuse);
                    editor.commit();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 注册推送: the registration id becomes FirstActivity.devNumber, sent with every request.
     */
    public void register() {
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                FirstActivity.devNumber = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    /**
     * A clicked push: while the main screen runs it shows the message there (handler message 102), otherwise
     * the app starts with the push as FirstActivity's extras.
     */
    void openPush(UMessage msg) {
        String param1 = msg.extra == null ? "" : msg.extra.get("param1");
        String param2 = msg.extra == null ? "" : msg.extra.get("param2");
        if (MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
            FirstActivity.param1 = param1;
            FirstActivity.param2 = param2;
            FirstActivity.text = msg.text;
            MainActivity.instance.myHandler.sendEmptyMessage(102);
        } else {
            Intent intent = new Intent(this, FirstActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("param1", param1);
            intent.putExtra("param2", param2);
            intent.putExtra("text", msg.text);
            startActivity(intent);
        }
    }
}
