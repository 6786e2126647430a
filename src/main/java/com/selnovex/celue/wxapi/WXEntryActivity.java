/*
 * Subclass that adds nothing; all its behavior comes from WXCallbackActivity.
 */
package com.selnovex.celue.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
