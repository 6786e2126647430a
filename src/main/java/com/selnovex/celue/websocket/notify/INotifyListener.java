/*
 * Handler that receives one notification message of type T through fire.
 */
package com.selnovex.celue.websocket.notify;

public interface INotifyListener<T> {
    void fire(T msg);
}
