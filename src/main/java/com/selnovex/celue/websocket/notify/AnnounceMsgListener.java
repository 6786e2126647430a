/*
 * Registered through NotifyClass for AnnounceMsgNotify messages; its fire handler does nothing.
 */
package com.selnovex.celue.websocket.notify;

@NotifyClass(AnnounceMsgNotify.class)
public class AnnounceMsgListener implements INotifyListener<AnnounceMsgNotify> {
    @Override
    public void fire(AnnounceMsgNotify msg) {
    }
}
