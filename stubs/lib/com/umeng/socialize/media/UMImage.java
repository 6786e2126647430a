package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stands in for Umeng share's UMImage: a share thumbnail from a drawable or an image URL.
 */
public class UMImage {
    private int resId;
    private String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
