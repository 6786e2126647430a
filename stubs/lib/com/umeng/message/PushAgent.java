package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

import java.security.SecureRandom;

/**
 * Stands in for Umeng push's PushAgent, with no network. register() makes a local registration id
 * (32 random hex digits, kept in preferences) and reports it; aliases are reported as set; a push
 * message handed to deliver() goes to the notification click handler as a clicked push would.
 */
public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public void onAppStart() {
    }

    /** Empty until register() has run once on this install. */
    public String getRegistrationId() {
        return prefs().getString("registration_id", "");
    }

    public void register(IUmengRegisterCallback callback) {
        String id = getRegistrationId();
        if (id.isEmpty()) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            id = sb.toString();
            prefs().edit().putString("registration_id", id).apply();
        }
        if (callback != null) {
            callback.onSuccess(id);
        }
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        if (callback != null) {
            callback.onMessage(true, "alias:" + alias);
        }
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** Hands a push message to the click handler, as if the user had tapped its notification. */
    public void deliver(UMessage msg) {
        if (clickHandler != null) {
            clickHandler.dealWithCustomAction(context, msg);
        }
    }
}
