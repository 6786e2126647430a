package com.selnovex.celue.websocket.notify;

/**
 * An announcement pushed over the websocket; AnnounceMsgListener receives it.
 */
public class AnnounceMsgNotify {
}
