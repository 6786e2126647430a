package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for Umeng analytics' MobclickAgent. Nothing is sent: each page and session call is
 * kept in {@link #calls} ("onResume SomeActivity", "onPause SomeActivity", "onKillProcess ...").
 */
public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    /** The calls received, oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
        calls.add("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        calls.add("onPause " + context.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        calls.add("onKillProcess " + context.getClass().getSimpleName());
    }
}
