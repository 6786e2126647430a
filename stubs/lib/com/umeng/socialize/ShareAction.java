package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stands in for Umeng share's ShareAction, with no network and no client app launched. share()
 * reports onStart and then onResult to the callback on the main thread, or onError when the
 * platform's client app is not installed.
 */
public class ShareAction {
    /** The share last handed over, as the chosen app would get it. */
    public static ShareAction last;

    private final Activity activity;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public UMWeb getMedia() {
        return media;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public void share() {
        last = this;
        final boolean installed = platform == SHARE_MEDIA.QQ
                ? isInstalled("com.tencent.mobileqq") || isInstalled("com.tencent.qqlite")
                : isInstalled("com.tencent.mm");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                callback.onStart(platform);
                if (installed) {
                    callback.onResult(platform);
                } else {
                    callback.onError(platform, new Throwable("没有安装应用"));
                }
            }
        });
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
