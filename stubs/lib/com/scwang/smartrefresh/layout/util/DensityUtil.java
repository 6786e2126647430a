package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

/**
 * Stands in for SmartRefreshLayout 1.1.x's DensityUtil: dp to pixels on the system density.
 */
public class DensityUtil {
    public static int dp2px(float dpValue) {
        return (int) (0.5f + dpValue * Resources.getSystem().getDisplayMetrics().density);
    }
}
