package com.selnovex.celue.websocket.common;

/**
 * Connected and authenticated are separate states, so a connected socket may still be
 * unauthenticated.
 */
public enum WsStatus {
    AUTH_SUCCESS,//认证成功
    CONNECT_SUCCESS,//连接成功
    CONNECT_FAIL,//连接失败
    CONNECTING//连接中
}
