/*
 * Bundles a websocket callback with the fastjson parameters it belongs to; both are fixed at
 * construction and read back through getters.
 */
package com.selnovex.celue.websocket.common;

import com.alibaba.fastjson.JSONObject;

public class CallbackWrapper {

    private final IWsCallback callback;
    private final JSONObject param;

    public CallbackWrapper(IWsCallback callback, JSONObject param) {
        this.callback = callback;
        this.param = param;
    }
    public IWsCallback getCallback() {
        return callback;
    }

    public JSONObject getParam() {
        return param;
    }
}
