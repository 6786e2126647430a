/*
 * Generic result callback: success carries a value, failure a text message.
 */
package com.selnovex.celue.websocket.common;

public interface ICallback<T> {
    void onSuccess(T t);
    void onFail(String failInfo);
}
