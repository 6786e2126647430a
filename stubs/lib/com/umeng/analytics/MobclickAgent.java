package com.umeng.analytics;

import android.content.Context;

/**
 * Stands in for Umeng analytics' MobclickAgent. Page and session calls are accepted and nothing is
 * recorded or sent.
 */
public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
