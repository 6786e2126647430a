package com.umeng.message;

/**
 * Stands in for Umeng push's UTrack, reduced to the callback PushAgent.addAlias reports to.
 */
public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
