package com.selnovex.celue.websocket.common;

import com.alibaba.fastjson.JSONObject;

/**
 * Holds a callback together with its fastjson parameters; neither field changes after
 * construction.
 */
public class CallbackWrapper {

    private final IWsCallback tempCallback;
    private final JSONObject param;

    public CallbackWrapper(IWsCallback tempCallback, JSONObject param) {
        this.tempCallback = tempCallback;
        this.param = param;
    }
    public IWsCallback getTempCallback() {
        return tempCallback;
    }

    public JSONObject getParam() {
        return param;
    }
}
