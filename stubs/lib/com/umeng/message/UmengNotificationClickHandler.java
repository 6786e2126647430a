package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stands in for Umeng push's UmengNotificationClickHandler: the app overrides dealWithCustomAction
 * to act on a clicked push message.
 */
public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
