package com.selnovex.celue.websocket;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnovex.celue.json.JsonUtil;
import com.selnovex.celue.websocket.common.CallbackWrapper;
import com.selnovex.celue.websocket.common.ICallback;
import com.selnovex.celue.websocket.common.IWsCallback;
import com.selnovex.celue.websocket.common.WsStatus;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The app's websocket connection to JsonUtil.websocketurl for live pushes: quotes (W001 -> W002),
 * watch list and indices (W003 -> W004, W005) and open strategies (W007 -> W008). The server
 * greets with W000, whose sign createWSJSONObject puts into requests. A request goes out at once
 * when connected, otherwise when the connection opens; its callback gets every push answering it
 * (a newer request of the same bizType replaces it) on the main thread. After a drop it
 * reconnects and sends the remembered requests again.
 */
public class WsManager {

    /** From the server's W000 greeting; read by JsonUtil.createWSJSONObject. */
    public static String sign;

    private static final long RECONNECT_DELAY = 3000;
    /** push bizType -> the request it answers */
    private static final Map<String, String> ANSWERS = new HashMap<String, String>();

    static {
        ANSWERS.put("W002", "W001");
        ANSWERS.put("W004", "W003");
        ANSWERS.put("W005", "W003");
        ANSWERS.put("W008", "W007");
    }

    private static WsManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService reconnector = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ws-reconnect");
            t.setDaemon(true);
            return t;
        }
    });
    /** request bizType -> its callback and the request, sent again after a reconnect */
    private final Map<String, CallbackWrapper> callbacks = new LinkedHashMap<String, CallbackWrapper>();
    /** requests waiting for the connection */
    private final List<JSONObject> queue = new ArrayList<JSONObject>();
    private WebSocketClient client;
    private WsStatus status = WsStatus.CONNECT_FAIL;
    /** true until init() and after disconnect(): no connecting then */
    private boolean stopped = true;

    public static synchronized WsManager getInstance() {
        if (instance == null) {
            instance = new WsManager();
        }
        return instance;
    }

    /**
     * 启动websocket连接
     */
    public synchronized void init() {
        stopped = false;
        if (client == null) {
            connect();
        }
    }

    private synchronized void connect() {
        if (stopped || client != null || JsonUtil.websocketurl == null) {
            return;
        }
        status = WsStatus.CONNECTING;
        client = new WebSocketClient(URI.create(JsonUtil.websocketurl)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                opened(this);
            }

            @Override
            public void onMessage(String text) {
                received(text);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                closed(this);
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows and schedules the reconnect
            }
        };
        client.connect();
    }

    private synchronized void opened(WebSocketClient c) {
        if (c != client) {
            return;
        }
        status = WsStatus.CONNECT_SUCCESS;
        for (CallbackWrapper w : callbacks.values()) {
            c.send(w.getParam().toJSONString());
        }
        // queued requests of a bizType already sent above are older ones, replaced by it
        for (JSONObject req : queue) {
            if (!callbacks.containsKey(req.getString("bizType"))) {
                c.send(req.toJSONString());
            }
        }
        queue.clear();
    }

    private synchronized void closed(WebSocketClient c) {
        if (c != client) {
            return;
        }
        client = null;
        status = WsStatus.CONNECT_FAIL;
        if (!stopped) {
            reconnector.schedule(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, RECONNECT_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    private void received(String text) {
        final JSONObject push;
        try {
            push = JSON.parseObject(text);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (push == null) {
            return;
        }
        String bizType = push.getString("bizType");
        final CallbackWrapper w;
        synchronized (this) {
            if ("W000".equals(bizType)) {
                JSONObject data = push.getJSONObject("data");
                sign = data == null ? null : data.getString("sign");
                status = WsStatus.AUTH_SUCCESS;
                return;
            }
            w = callbacks.get(ANSWERS.get(bizType));
        }
        if (w != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // a push that was on its way when clearCallbacks ran is not delivered
                    synchronized (WsManager.this) {
                        if (!callbacks.containsValue(w)) return;
                    }
                    w.getCallback().onSuccess(push);
                }
            });
        }
    }

    /**
     * Sends the request now, or when connected; cb receives the pushes answering it.
     */
    public synchronized void sendReq(JSONObject req, final ICallback cb) {
        if (cb != null) {
            IWsCallback wsCallback = new IWsCallback() {
                @Override
                public void onSuccess(Object o) {
                    cb.onSuccess(o);
                }

                @Override
                public void onError(String failCode, JSONObject jsonObject) {
                    cb.onFail(failCode);
                }

                @Override
                public void onTimeout(JSONObject jsonObject) {
                    cb.onFail("timeout");
                }
            };
            callbacks.put(req.getString("bizType"), new CallbackWrapper(wsCallback, req));
        }
        if (client != null && (status == WsStatus.CONNECT_SUCCESS || status == WsStatus.AUTH_SUCCESS)) {
            try {
                client.send(req.toJSONString());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        queue.add(req);
    }

    /**
     * Forgets every callback and queued request; pushes that still arrive are dropped.
     */
    public synchronized void clearCallbacks() {
        callbacks.clear();
        queue.clear();
    }

    /**
     * Closes the connection without reconnecting; init() connects again.
     */
    public synchronized void disconnect() {
        stopped = true;
        status = WsStatus.CONNECT_FAIL;
        if (client != null) {
            WebSocketClient c = client;
            client = null;
            c.close();
        }
    }
}
