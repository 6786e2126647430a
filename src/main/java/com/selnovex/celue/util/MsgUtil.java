package com.selnovex.celue.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast messages. Call it on the main thread.
 */
public class MsgUtil {

    /**
     * type is "info", "error" or "right"; all three show the same plain toast.
     */
    public static void sendToast(Context context, String type, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
