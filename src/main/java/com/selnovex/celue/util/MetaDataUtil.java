package com.selnovex.celue.util;

import com.selnovex.celue.BuildConfig;

/**
 * Values of this build that several screens show or test.
 */
public class MetaDataUtil {
    // the app's label, as app_name in strings.xml
    public static final String APP_NAME = "策略";
    public static final String PACKAGE_NAME = BuildConfig.APPLICATION_ID;
    // relative to the H5 host; WebView3Activity puts JsonUtil.h5url in front
    public static final String CUSTOM_SERVICE_URL = "/app/service";
}
