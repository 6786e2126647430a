package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stands in for Umeng share's WXCallbackActivity, the screen WeChat returns to after a share. With
 * no WeChat SDK there is nothing to pass on, so it closes at once.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
