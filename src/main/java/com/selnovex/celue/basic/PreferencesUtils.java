/*
 * Writes one value at a time to the app's default SharedPreferences.
 */
package com.selnovex.celue.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes single values to the app's default preferences.
 */
public class PreferencesUtils {

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value);
        // commit writes synchronously and returns whether the write succeeded, which is passed on
        // to the caller.
        return editor.commit();
    }
}
