package com.umeng.socialize.bean;

/**
 * Stands in for Umeng share's SHARE_MEDIA: the platforms the app shares to.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
