package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the company's backend, which cannot be reached from here. It serves, all from
 * memory: the one JSON POST endpoint of server_url (envelope in, {respCode, respMsg, data} out,
 * dispatched on bizType to the area classes Users, Money, Market, Trade, Content), the H5 pages
 * and images under h5_url, the usage log of log_url (GET /api/syncLog) and the websocket pushes
 * of websocket_url (Ws). Ports and paths come from the app's res/values/server.xml unless given
 * as arguments.
 *
 * Run: mvn -q exec:java -Dexec.mainClass=backend.BackendServer [-Dexec.args="httpPort wsPort"]
 * Tests: BackendServer.start() / stop(); state is in the public fields of the areas.
 */
public class BackendServer {

    static final String CONFIG = "src/main/res/values/server.xml";

    private static BackendServer running;

    public final int httpPort;
    public final int wsPort;
    public final String apiPath;
    public final String wsPath;
    /** Base of the pages and images this server serves, without a trailing slash. */
    public final String h5Url;

    public final Users users;
    public final Money money;
    public final Market market;
    public final Trade trade;
    public final Content content;
    public final Ws ws;
    /** The usage log's events as logged, "syncLog <event_type> <distinct_id>". */
    public final List<String> syncLogs = Collections.synchronizedList(new ArrayList<String>());

    /** Every request, push and tick works on the state under this one lock. */
    final Object lock = new Object();
    final Map<String, Handler> routes = new HashMap<String, Handler>();
    private HttpServer http;
    private ScheduledExecutorService ticker;
    private long lastMinute = -1;

    /** One bizType: returns the reply's data (null means {}), or throws Fail. */
    interface Handler {
        Object handle(Call c);
    }

    /** A failed call: respCode and respMsg go back to the client. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: the envelope, its data ({} when absent) and the session behind its token. */
    class Call {
        final String bizType;
        final JSONObject env;
        final JSONObject data;

        Call(String bizType, JSONObject env, JSONObject data) {
            this.bizType = bizType;
            this.env = env;
            this.data = data;
        }

        /** The value as a trimmed string, "" when absent. */
        String str(String key) {
            String v = data.getString(key);
            return v == null ? "" : v.trim();
        }

        /** The logged-in user, or 0008 when the token is missing, unknown or logged out. */
        Users.User user() {
            Users.User u = userOrNull();
            if (u == null) throw new Fail("0008", "登录已失效，请重新登录");
            return u;
        }

        Users.User userOrNull() {
            return users.byToken(env.getString("token"));
        }

        /** stockCodes sent as a JSON array or as one string. */
        List<String> codes(String key) {
            List<String> out = new ArrayList<String>();
            Object v = data.get(key);
            if (v instanceof JSONArray) {
                for (Object o : (JSONArray) v) if (o != null) out.add(o.toString().trim());
            } else if (v != null && v.toString().trim().length() > 0) {
                out.add(v.toString().trim());
            }
            return out;
        }
    }

    public BackendServer(int httpPort, int wsPort, String apiPath, String wsPath, String h5Url) {
        this.httpPort = httpPort;
        this.wsPort = wsPort;
        this.apiPath = apiPath;
        this.wsPath = wsPath;
        this.h5Url = h5Url;
        users = new Users(this);
        money = new Money(this);
        market = new Market(this);
        trade = new Trade(this);
        content = new Content(this);
        ws = new Ws(this);
    }

    /** Starts the server of server.xml, or returns the one already running in this JVM. */
    public static synchronized BackendServer start() {
        if (running == null) {
            BackendServer s = fromConfig(null);
            s.open();
            running = s;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = fromConfig(args);
        synchronized (BackendServer.class) {
            s.open();
            running = s;
        }
        log("backend stand-in: api http://127.0.0.1:" + s.httpPort + s.apiPath + ", pages " + s.h5Url
                + ", websocket ws://127.0.0.1:" + s.wsPort + s.wsPath);
        Thread.currentThread().join();
    }

    /** Reads the three URLs of server.xml; args, when given, replace the two ports. */
    static BackendServer fromConfig(String[] args) {
        String xml;
        try {
            xml = new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + CONFIG + " (run from the project dir)", e);
        }
        URI api = URI.create(xmlString(xml, "server_url"));
        URI wsu = URI.create(xmlString(xml, "websocket_url"));
        String h5 = xmlString(xml, "h5_url");
        int hp = api.getPort();
        int wp = wsu.getPort();
        if (args != null && args.length >= 2) {
            hp = Integer.parseInt(args[0]);
            wp = Integer.parseInt(args[1]);
            h5 = "http://127.0.0.1:" + hp;
        }
        if (h5.endsWith("/")) h5 = h5.substring(0, h5.length() - 1);
        return new BackendServer(hp, wp, api.getPath(), wsu.getPath(), h5);
    }

    private static String xmlString(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(xml);
        if (!m.find()) throw new IllegalStateException(name + " missing in " + CONFIG);
        return m.group(1).trim();
    }

    private void open() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        } catch (Exception e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + httpPort, e);
        }
        http.createContext(apiPath, this::api);
        http.createContext("/api/syncLog", this::syncLog);
        http.createContext("/", content::page);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        ws.open();
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "backend-ticker");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(this::tick, 2, 2, TimeUnit.SECONDS);
    }

    /** Stops the HTTP and websocket sides; start() then starts a fresh server. */
    public void stop() {
        synchronized (BackendServer.class) {
            if (running == this) running = null;
        }
        ticker.shutdownNow();
        ws.close();
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Every 2 s: pending orders and stop-losses, then the pushes of a new minute. */
    private void tick() {
        try {
            synchronized (lock) {
                trade.runEngine();
                long minute = market.minuteKey();
                boolean moved = minute != lastMinute;
                lastMinute = minute;
                if (moved) ws.pushAll();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void api(HttpExchange ex) {
        String bizType = "?";
        String code;
        JSONObject reply = new JSONObject();
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject env = JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (env == null) env = new JSONObject();
            bizType = env.getString("bizType");
            JSONObject data = env.get("data") instanceof JSONObject ? env.getJSONObject("data") : new JSONObject();
            Handler h = routes.get(bizType);
            Object out;
            synchronized (lock) {
                try {
                    if (h == null) throw new Fail("SYS.001", "不支持的业务类型");
                    trade.runEngine();
                    out = h.handle(new Call(bizType, env, data));
                    code = "0000";
                    reply.put("respCode", code);
                    reply.put("respMsg", "成功");
                    reply.put("data", out == null ? new JSONObject() : out);
                } catch (Fail f) {
                    code = f.code;
                    reply.put("respCode", code);
                    reply.put("respMsg", f.getMessage());
                    reply.put("data", new JSONObject());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = "SYS.999";
            reply.put("respCode", code);
            reply.put("respMsg", "系统繁忙，请稍后再试");
            reply.put("data", new JSONObject());
        }
        log("http " + bizType + " -> " + code + ("0000".equals(code) ? "" : " " + reply.getString("respMsg")));
        try {
            send(ex, 200, "application/json;charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The app's usage log (MainJson.syncLog): each event is logged as one line. */
    private void syncLog(HttpExchange ex) {
        String line = "syncLog " + Content.query(ex, "event_type") + " " + Content.query(ex, "distinct_id");
        syncLogs.add(line);
        log(line);
        try {
            send(ex, 200, "application/json;charset=UTF-8", "{\"respCode\":\"0000\",\"respMsg\":\"成功\"}".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Compact single-line JSON; the same object may appear twice without $ref. */
    static String json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    // ---- small helpers shared by the areas ----

    static final SecureRandom RND = new SecureRandom();
    private static final AtomicLong SEQ = new AtomicLong(1000);
    static final BigDecimal ZERO = new BigDecimal("0.00");

    static void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + line);
        System.out.flush();
    }

    /** Amounts with two decimals, e.g. 1000.00. */
    static BigDecimal m2(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal m2(double v) {
        return m2(BigDecimal.valueOf(v));
    }

    /** An amount typed by the user ("1,000.5"), or Fail. */
    static BigDecimal amount(String s) {
        try {
            return m2(new BigDecimal(s.replace(",", "").trim()));
        } catch (Exception e) {
            throw new Fail("ORDER.303", "金额格式不正确");
        }
    }

    static String fmt(String pattern, Date d) {
        return new SimpleDateFormat(pattern).format(d);
    }

    static String today() {
        return fmt("yyyy-MM-dd", new Date());
    }

    static String newId(String prefix) {
        return prefix + fmt("yyyyMMddHHmmss", new Date()) + SEQ.incrementAndGet();
    }

    static String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RND.nextInt(10));
        return b.toString();
    }

    static String randomHex(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(Integer.toHexString(RND.nextInt(16)));
        return b.toString();
    }

    /** 13800138000 -> 138****8000 */
    static String maskMobile(String m) {
        return m.length() < 11 ? m : m.substring(0, 3) + "****" + m.substring(7);
    }

    static <T> List<T> page(List<T> all, String offset, String limit) {
        int size = parseInt(limit, 15);
        int pageNo = Math.max(1, parseInt(offset, 1));
        int from = (pageNo - 1) * size;
        if (from >= all.size()) return Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
