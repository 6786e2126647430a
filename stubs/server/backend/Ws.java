package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Market.Stock;
import backend.Users.User;

/**
 * Stand-in backend, websocket side (websocket_url). On open it sends
 * {"bizType":"W000","data":{"sign":...}} (the client's WsManager.sign). Requests: W001 {stockCode}
 * -> W002 quote pushes, W003 {stockCodes} -> W004 (stock) and W005 (index) pushes, W007
 * {subscribe:"1", topic:"contract"} -> W008 pushes of all the token's open strategies. Each is
 * pushed right after subscribing and again when the minute (so the price) changes; W008 also
 * whenever the user's strategies change.
 */
public class Ws extends WebSocketServer {

    /** What one connection subscribed to. */
    private static class Sub {
        String stock;
        /** stockCode -> minute of the last W002, so a minute gets at most one point */
        final Map<String, Long> w002 = new HashMap<String, Long>();
        List<String> codes = new ArrayList<String>();
        String mobile;
    }

    private final BackendServer s;
    private final CountDownLatch started = new CountDownLatch(1);

    Ws(BackendServer s) {
        super(new InetSocketAddress("127.0.0.1", s.wsPort));
        this.s = s;
        setReuseAddr(true);
    }

    void open() {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("websocket did not start");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor().split("\\?")[0];
        if (!path.equals(s.wsPath)) {
            conn.close(1008, "unknown path");
            return;
        }
        conn.setAttachment(new Sub());
        JSONObject d = new JSONObject();
        d.put("sign", BackendServer.randomHex(32));
        send(conn, "W000", d);
        BackendServer.log("ws open " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Sub sub = conn.getAttachment();
        JSONObject env;
        try {
            env = JSON.parseObject(text);
        } catch (Exception e) {
            BackendServer.log("ws bad message " + text);
            return;
        }
        if (sub == null || env == null) return;
        String biz = env.getString("bizType");
        JSONObject data = env.get("data") instanceof JSONObject ? env.getJSONObject("data") : new JSONObject();
        synchronized (s.lock) {
            if ("W001".equals(biz)) {
                Stock st = s.market.stocks.get(data.getString("stockCode"));
                sub.stock = st == null || st.index ? null : st.code;
                pushStock(conn, sub);
            } else if ("W003".equals(biz)) {
                List<String> codes = new ArrayList<String>();
                JSONArray a = data.getJSONArray("stockCodes");
                if (a != null) for (Object o : a) if (o != null && s.market.stocks.containsKey(o.toString())) codes.add(o.toString());
                sub.codes = codes;
                pushCodes(conn, sub);
            } else if ("W007".equals(biz)) {
                User u = s.users.byToken(env.getString("token"));
                boolean on = "1".equals(data.getString("subscribe")) && "contract".equals(data.getString("topic"));
                sub.mobile = on && u != null ? u.mobile : null;
                if (sub.mobile != null) send(conn, "W008", s.trade.w008(sub.mobile));
            }
        }
        BackendServer.log("ws " + biz + (sub.mobile == null && "W007".equals(biz) ? " (no session)" : ""));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        BackendServer.log("ws close " + code);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        BackendServer.log("ws error " + ex);
    }

    /** The minute moved: everything again to everyone (called under the lock). */
    void pushAll() {
        for (WebSocket conn : new ArrayList<WebSocket>(getConnections())) {
            Sub sub = conn.getAttachment();
            if (sub == null) continue;
            pushStock(conn, sub);
            pushCodes(conn, sub);
            if (sub.mobile != null) send(conn, "W008", s.trade.w008(sub.mobile));
        }
    }

    /** A trade moved this stock's price: its quote to those who watch it (called under the lock). */
    void pushStock(String code) {
        for (WebSocket conn : new ArrayList<WebSocket>(getConnections())) {
            Sub sub = conn.getAttachment();
            if (sub == null) continue;
            if (code.equals(sub.stock)) {
                sub.w002.remove(code);
                pushStock(conn, sub);
            }
            if (sub.codes.contains(code)) {
                Sub one = new Sub();
                one.codes.add(code);
                pushCodes(conn, one);
            }
            if (sub.mobile != null) {
                for (Trade.Contract k : s.trade.open(sub.mobile, "JC")) {
                    if (code.equals(k.stockCode)) {
                        send(conn, "W008", s.trade.w008(sub.mobile));
                        break;
                    }
                }
            }
        }
    }

    /** The user's strategies changed (called under the lock). */
    void pushContracts(String mobile) {
        for (WebSocket conn : new ArrayList<WebSocket>(getConnections())) {
            Sub sub = conn.getAttachment();
            if (sub != null && mobile.equals(sub.mobile)) send(conn, "W008", s.trade.w008(mobile));
        }
    }

    private void pushStock(WebSocket conn, Sub sub) {
        long minute = s.market.minuteKey();
        if (sub.stock == null || Long.valueOf(minute).equals(sub.w002.get(sub.stock))) return;
        sub.w002.put(sub.stock, minute);
        Stock st = s.market.stocks.get(sub.stock);
        JSONObject q = s.market.quote(st);
        JSONObject book = s.market.book(st);
        JSONObject d = new JSONObject();
        d.put("stockCode", st.code);
        for (String k : new String[]{"trade", "volume", "tradeTime", "tradeDate", "amount", "amountText", "amplitude", "change",
                "changeDirection", "close", "declineLimit", "high", "low", "openPrice", "surgedLimit", "volumeText"}) {
            d.put(k, q.get(k));
        }
        d.put("changePrecent", q.get("changePercent"));
        d.put("ask", book.get("ask"));
        d.put("bid", book.get("bid"));
        send(conn, "W002", d);
    }

    private void pushCodes(WebSocket conn, Sub sub) {
        for (String code : sub.codes) {
            Stock st = s.market.stocks.get(code);
            if (st.index) {
                JSONObject d = s.market.indexJson(st);
                d.remove("indexName");
                send(conn, "W005", d);
            } else {
                JSONObject q = s.market.quote(st);
                JSONObject d = new JSONObject();
                d.put("stockCode", st.code);
                d.put("trade", q.get("trade"));
                d.put("changePrecent", q.get("changePercent"));
                d.put("changeDirection", q.get("changeDirection"));
                send(conn, "W004", d);
            }
        }
    }

    private static void send(WebSocket conn, String bizType, Object data) {
        if (!conn.isOpen()) return;
        JSONObject o = new JSONObject();
        o.put("bizType", bizType);
        o.put("respCode", "0000");
        o.put("data", data);
        conn.send(BackendServer.json(o));
    }
}
