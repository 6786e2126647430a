/*
 * Registers the content bizTypes in the shared route map when constructed. Those handlers run
 * under the server lock and read contracts from the trade area and stock states from the market
 * area. page() serves the "/" context outside that map and takes the lock itself only to read a
 * pay order. Messages, feedback, H5 keys and the release fields are kept in public fields, and
 * message ids come from a counter held by this instance.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.Market.Stock;
import backend.Trade.Contract;

/**
 * Stand-in backend, content area: home data (B005), recent buys and the masters list (T010,
 * T011, both from the real contracts), messages (L003-L006), stock notices (L007, from the stock
 * states), app update (C004: the release on offer, none until a test offers one), H5 key (C007),
 * feedback (C009), and the H5 pages and images served under h5_url (one plain page per path;
 * the pay page shows the order awaiting payment).
 */
public class Content {

    /** A message of the message centre. */
    public static class Msg {
        public String id, title, message, createTime;
        public boolean read;
    }

    /** path -> {title, text} of the plain pages */
    private static final Map<String, String[]> PAGES = new LinkedHashMap<String, String[]>();

    static {
        page("/protocol/registerProtocol.html", "注册协议", "本协议是您与本平台之间关于注册和使用平台服务的约定。注册即表示您已阅读并同意本协议的全部内容。");
        page("/app/company/introduction", "公司介绍", "本平台提供股票策略服务：您缴纳保证金并选择倍数，平台按策略金额为您买入股票，盈亏由您承担。");
        page("/app/faq", "常见问题", "如何充值？在“我的”中点击充值，填写金额并选择支付方式。如何提现？完成实名认证并绑定银行卡后即可提现。");
        page("/app/stock/agreement", "股票合作协议", "用户知悉股票投资存在风险，策略亏损达到止损线时系统将自动平仓。");
        page("/app/cfd/agreement", "策略合作协议", "策略金额为保证金乘以倍数；服务费含买入当日隔夜费；持仓过夜按日收取隔夜费。");
        page("/app/service", "在线客服", "客服服务时间：每日 9:00-21:00。请留言，我们会尽快回复您。");
        page("/app/news", "资讯", "今日暂无资讯。");
        page("/app/question", "帮助中心", "如有疑问，请查看常见问题或联系在线客服。");
        page("/app/welfare", "新手福利", "新用户完成注册、实名认证并首次发起策略即可获得积分。");
        page("/app/invite", "邀请好友", "邀请好友注册并发起策略，双方均可获得积分奖励。");
        page("/pay/bank", "网银支付", "请返回充值订单，选择网银支付后完成付款。");
        // The quick and alipay pages take no payment; they only say the channel is down, so an
        // order sent there stays waiting.
        page("/pay/quick", "快捷支付", "快捷支付通道维护中，订单等待支付。");
        page("/pay/alipay", "支付宝", "支付宝扫码支付通道维护中，订单等待支付。");
    }

    private static void page(String path, String title, String text) {
        PAGES.put(path, new String[]{title, text});
    }

    private final BackendServer s;
    /** mobile -> messages, oldest first */
    public final Map<String, List<Msg>> messages = new HashMap<String, List<Msg>>();
    /** C009: {mobile (of the account), contact, content, time} */
    public final List<JSONObject> feedback = new ArrayList<JSONObject>();
    public final List<String> h5Keys = new ArrayList<String>();
    /** C004: the release on offer (null: none) - its version, notes, package address and whether it is forced */
    public String releaseVersion, releaseDesc = "", releasePkgUrl = "";
    public boolean releaseForced;
    private int msgSeq;

    Content(BackendServer s) {
        this.s = s;
        Map<String, BackendServer.Handler> r = s.routes;
        r.put("B005", this::home);
        // Recent buys come from every contract with a buy time, newest first, capped at 20.
        r.put("T010", c -> {
            List<Contract> buys = new ArrayList<Contract>();
            for (Contract k : s.trade.contracts) if (k.bought != null) buys.add(k);
            Collections.sort(buys, (a, b) -> b.bought.compareTo(a.bought));
            JSONArray a = new JSONArray();
            for (Contract k : buys.subList(0, Math.min(20, buys.size()))) a.add(master(k));
            return a;
        });
        // Masters are contracts with a positive percent, best first, capped at 10; a contract that
        // is neither settled nor holding counts as 0 and is left out.
        r.put("T011", c -> {
            List<Contract> wins = new ArrayList<Contract>();
            for (Contract k : s.trade.contracts) if (percent(k).signum() > 0) wins.add(k);
            Collections.sort(wins, (a, b) -> percent(b).compareTo(percent(a)));
            JSONArray a = new JSONArray();
            for (Contract k : wins.subList(0, Math.min(10, wins.size()))) a.add(master(k));
            return a;
        });
        r.put("L003", c -> {
            List<Msg> mine = new ArrayList<Msg>(messagesOf(c.user().mobile));
            Collections.reverse(mine);
            JSONArray a = new JSONArray();
            for (Msg m : BackendServer.page(mine, c.str("offset"), c.str("limit"))) {
                JSONObject o = new JSONObject();
                o.put("id", m.id);
                o.put("title", m.title);
                o.put("message", m.message);
                o.put("createTime", m.createTime);
                o.put("readFlag", m.read ? "Y" : "N");
                a.add(o);
            }
            JSONObject d = new JSONObject();
            d.put("msgs", a);
            return d;
        });
        r.put("L004", c -> {
            for (Msg m : messagesOf(c.user().mobile)) m.read = true;
            return null;
        });
        r.put("L005", c -> {
            messagesOf(c.user().mobile).remove(msg(c));
            return null;
        });
        r.put("L006", c -> {
            msg(c).read = true;
            return null;
        });
        r.put("L007", c -> {
            JSONArray a = new JSONArray();
            for (JSONObject o : BackendServer.page(notices(), c.str("offset"), c.str("limit"))) a.add(o);
            return a;
        });
        r.put("C004", c -> {
            String mine = c.env.getString("appVersion") == null ? "" : c.env.getString("appVersion");
            // An update is offered only when a release is set and its version differs from the
            // client's appVersion, so a lower version is offered as well.
            boolean offer = releaseVersion != null && !releaseVersion.equals(mine);
            JSONObject d = new JSONObject();
            d.put("isUpdate", offer ? "1" : "0");
            d.put("upgradeVersion", offer ? releaseVersion : mine);
            d.put("isForce", offer && releaseForced ? "1" : "0");
            d.put("pkgUrl", offer ? releasePkgUrl : "");
            d.put("upgradeDesc", offer ? releaseDesc : "");
            return d;
        });
        r.put("C007", c -> {
            String key = BackendServer.randomHex(16);
            h5Keys.add(key);
            JSONObject d = new JSONObject();
            d.put("authCode", key);
            return d;
        });
        r.put("C009", c -> {
            String text = c.str("content");
            if (text.length() == 0) throw new Fail("SYS.002", "请输入您的意见");
            JSONObject o = new JSONObject();
            o.put("mobile", c.user().mobile);
            o.put("contact", c.str("mobile"));
            o.put("content", text);
            o.put("time", BackendServer.fmt("yyyy-MM-dd HH:mm:ss", new Date()));
            feedback.add(o);
            return null;
        });
    }

    List<Msg> messagesOf(String mobile) {
        List<Msg> l = messages.get(mobile);
        if (l == null) messages.put(mobile, l = new ArrayList<Msg>());
        return l;
    }

    /** Puts a message in the user's message centre. */
    public void message(String mobile, String title, String text) {
        Msg m = new Msg();
        m.id = String.valueOf(++msgSeq);
        m.title = title;
        m.message = text;
        m.createTime = BackendServer.fmt("yyyy-MM-dd HH:mm", new Date());
        messagesOf(mobile).add(m);
    }

    int unread(String mobile) {
        int n = 0;
        for (Msg m : messagesOf(mobile)) if (!m.read) n++;
        return n;
    }

    private Msg msg(Call c) {
        for (Msg m : messagesOf(c.user().mobile)) if (m.id.equals(c.str("id"))) return m;
        throw new Fail("SYS.002", "消息不存在");
    }

    /** L007: a notice for each stock that is halted, at risk or out of the contract pool. */
    private List<JSONObject> notices() {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Stock st : s.market.stocks.values()) {
            String cause = st.index ? null : "P".equals(st.stockStatus) ? "停牌" : "H".equals(st.riskLevel) ? "风险警示，暂停策略买入"
                    : st.isTradable == 0 ? "暂停交易" : st.inContractsPool != 1 ? "调出合约池" : null;
            if (cause == null) continue;
            JSONObject o = new JSONObject();
            o.put("stockName", st.name);
            o.put("stockCode", st.code);
            o.put("stockJianpin", st.jianpin);
            o.put("cause", cause);
            out.add(o);
        }
        return out;
    }

    private Object home(Call c) {
        String h5 = s.h5Url;
        JSONArray banner = new JSONArray();
        banner.add(link("picUrl", h5 + "/img/banner1.png", h5 + "/app/welfare"));
        banner.add(link("picUrl", h5 + "/img/banner2.png", h5 + "/app/invite"));
        JSONArray index = new JSONArray();
        for (String code : new String[]{"999999", "399001", "399006"}) index.add(s.market.indexJson(s.market.stocks.get(code)));
        StringBuilder ann = new StringBuilder();
        for (JSONObject n : notices()) {
            ann.append(ann.length() == 0 ? "" : "；").append(n.getString("stockName")).append("(")
                    .append(n.getString("stockCode")).append(")").append(n.getString("cause"));
        }
        JSONObject welfare = link("title", "新手福利", h5 + "/app/welfare");
        JSONObject invite = link("title", "邀请好友", h5 + "/app/invite");
        JSONObject d = new JSONObject();
        d.put("customServiceUrl", h5 + "/app/service");
        d.put("questionUrl", h5 + "/app/question");
        d.put("newsLocateUrl", h5 + "/app/news");
        d.put("banner", banner);
        d.put("index", index);
        d.put("announcement", ann.toString());
        d.put("newHandWelfare", welfare);
        d.put("invite", invite);
        return d;
    }

    private static JSONObject link(String key, String value, String locateUrl) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        o.put("locateUrl", locateUrl);
        return o;
    }

    /** Profit in percent of the deposits, for a holding or settled contract. */
    private BigDecimal percent(Contract k) {
        BigDecimal pnl = "C".equals(k.state) ? k.profit : k.holding() ? k.pnl(s.market.price(k.stockCode)) : null;
        if (pnl == null) return BigDecimal.ZERO;
        return pnl.multiply(new BigDecimal(100)).divide(k.deposit.add(k.addDeposit), 2, RoundingMode.HALF_UP);
    }

    private JSONObject master(Contract k) {
        long min = (new Date().getTime() - k.bought.getTime()) / 60000;
        String when = min < 1 ? "刚刚" : min < 60 ? min + "分钟前"
                : BackendServer.today().equals(BackendServer.fmt("yyyy-MM-dd", k.bought)) ? BackendServer.fmt("HH:mm", k.bought)
                : BackendServer.fmt("MM-dd HH:mm", k.bought);
        JSONObject o = new JSONObject();
        o.put("phone", BackendServer.maskMobile(k.mobile));
        o.put("stockName", k.stockName);
        o.put("stockCode", k.stockCode);
        o.put("buyNumberText", k.quantity + "股");
        o.put("tradeTimeDesc", when);
        o.put("buyAmount", k.principal().toPlainString());
        o.put("buyPrice", k.buyPrice.toPlainString());
        o.put("tradeProfitLossPercent", percent(k).toPlainString());
        o.put("inContractsPool", s.market.stocks.get(k.stockCode).inContractsPool);
        return o;
    }

    // ---- pages and images under h5_url ----

    void page(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                // Any /img/<name>.png is drawn on the fly. Names starting with "banner" give
                // 750x300 and others 96x96, and the colour shifts with the name's hash.
                String name = path.substring(5, path.length() - 4);
                boolean banner = name.startsWith("banner");
                BackendServer.send(ex, 200, "image/png", png(banner ? 750 : 96, banner ? 300 : 96, 0x3060c0 + (name.hashCode() & 0x3f3f3f)));
                BackendServer.log("page " + path);
                return;
            }
            String title, text;
            int status = 200;
            if ("/pay/order".equals(path)) {
                title = "充值订单";
                text = payText(query(ex, "orderId"));
            } else if (PAGES.containsKey(path)) {
                title = PAGES.get(path)[0];
                text = PAGES.get(path)[1];
            } else {
                status = 404;
                title = "页面不存在";
                text = "您访问的页面不存在。";
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title + "</title>"
                    + "<style>body{font-family:sans-serif;margin:16px;color:#333}h1{font-size:20px}</style></head>"
                    + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
            BackendServer.send(ex, status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            BackendServer.log("page " + path + " " + status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
            }
        }
        return "";
    }

    private String payText(String orderId) {
        synchronized (s.lock) {
            Money.Order o = s.money.orders.get(orderId);
            // Only orders of type "1" get a pay page; any other type reads as not found.
            if (o == null || !"1".equals(o.type)) return "订单不存在。";
            return "订单号：" + o.orderId + "<br>金额：" + o.amount.toPlainString() + "元<br>状态："
                    + ("WAIT".equals(o.status) ? "等待支付" : "已支付");
        }
    }

    /** A w x h PNG, a vertical fade of one colour. */
    static byte[] png(int w, int h, int rgb) throws java.io.IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            int shade = 255 - 80 * y / h;
            for (int x = 0; x < w; x++) {
                z.write((rgb >> 16 & 0xff) * shade / 255);
                z.write((rgb >> 8 & 0xff) * shade / 255);
                z.write((rgb & 0xff) * shade / 255);
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
