/*
 * Websocket callback with separate success, coded error and timeout outcomes.
 */
package com.selnovex.celue.websocket.common;

import com.alibaba.fastjson.JSONObject;

public interface IWsCallback<T> {
    void onSuccess(T t);

    void onError(String failCode,JSONObject jsonObject);

    void onTimeout(JSONObject jsonObject);
}
