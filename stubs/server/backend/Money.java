package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.Users.User;

/**
 * Stand-in backend, money area (A/T codes): account overview, the ledger of every balance
 * change, recharge orders (the pay pages only ever say "awaiting payment": payment is billing,
 * so an order stays unpaid and only test code may credit it), withdrawals, pay channels and welfare.
 */
public class Money {

    /** A recharge (type "1") or withdraw (type "2") order. */
    public static class Order {
        public String orderId, mobile, type, channel = "";
        public BigDecimal amount;
        /** recharge: WAIT, PAID; withdraw: NEW, PROCESSING */
        public String status;
        public Date created = new Date();
    }

    /** One balance change: C recharge, D withdraw, I invest, P profit (settlement), R red packet. */
    public static class Flow {
        public String mobile, flowType, item;
        public BigDecimal amount, balance;
        public Date time = new Date();
    }

    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final BackendServer s;
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    public final List<Flow> ledger = new ArrayList<Flow>();

    Money(BackendServer s) {
        this.s = s;
        Map<String, BackendServer.Handler> r = s.routes;
        r.put("A001", this::overview);
        r.put("A002", c -> {
            User u = c.user();
            String filter = c.str("filter");
            List<Flow> mine = new ArrayList<Flow>();
            for (Flow f : ledger) {
                if (f.mobile.equals(u.mobile) && ("A".equals(filter) || filter.length() == 0 || filter.equals(f.flowType))) mine.add(f);
            }
            Collections.reverse(mine);
            JSONArray a = new JSONArray();
            for (Flow f : BackendServer.page(mine, c.str("offset"), c.str("limit"))) a.add(flowJson(f));
            JSONObject d = new JSONObject();
            d.put("elements", a);
            return d;
        });
        r.put("A005", c -> {
            User u = c.user();
            String day = c.str("date");
            BigDecimal in = BackendServer.ZERO, out = BackendServer.ZERO;
            for (Flow f : ledger) {
                if (!f.mobile.equals(u.mobile) || !BackendServer.fmt("yyyyMMdd", f.time).equals(day)) continue;
                if (f.amount.signum() > 0) in = in.add(f.amount);
                else out = out.subtract(f.amount);
            }
            JSONObject d = new JSONObject();
            d.put("income", in.toPlainString());
            d.put("outcome", out.toPlainString());
            return d;
        });
        r.put("T001", this::newOrder);
        r.put("T004", this::withdraw);
        r.put("T005", this::payOrder);
        r.put("C011", this::payChannels);
        r.put("M016", c -> {
            User u = c.user();
            JSONObject d = new JSONObject();
            d.put("point", String.valueOf(u.point));
            d.put("redEnvelopes", u.redEnvelopes.toPlainString());
            return d;
        });
    }

    /** Changes a balance and writes the ledger line. */
    public void move(User u, BigDecimal delta, String flowType, String item) {
        u.balance = BackendServer.m2(u.balance.add(delta));
        Flow f = new Flow();
        f.mobile = u.mobile;
        f.flowType = flowType;
        f.item = item;
        f.amount = BackendServer.m2(delta);
        f.balance = u.balance;
        ledger.add(f);
    }

    /** The recharge orders of a user, oldest first. */
    public List<Order> rechargeOrders(String mobile) {
        List<Order> out = new ArrayList<Order>();
        for (Order o : orders.values()) if (o.mobile.equals(mobile) && "1".equals(o.type)) out.add(o);
        return out;
    }

    private Object overview(Call c) {
        User u = c.user();
        BigDecimal positions = BackendServer.ZERO, pnl = BackendServer.ZERO;
        for (Trade.Contract k : s.trade.open(u.mobile, "JC")) {
            if (!k.holding()) continue;
            BigDecimal price = s.market.price(k.stockCode);
            positions = positions.add(price.multiply(BigDecimal.valueOf(k.quantity)));
            pnl = pnl.add(k.pnl(price));
        }
        JSONObject d = new JSONObject();
        d.put("totalPositions", BackendServer.m2(positions));
        d.put("positionGainAndLoss", BackendServer.m2(pnl));
        d.put("accountBalance", u.balance);
        d.put("unreadMsgCount", s.content.unread(u.mobile));
        return d;
    }

    private JSONObject flowJson(Flow f) {
        JSONObject o = new JSONObject();
        o.put("item", f.item);
        o.put("dateDesc", BackendServer.fmt("yyyy-MM-dd", f.time));
        o.put("timeDesc", BackendServer.fmt("HH:mm:ss", f.time));
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(f.time);
        o.put("week", WEEK[cal.get(java.util.Calendar.DAY_OF_WEEK) - 1]);
        o.put("flowType", f.flowType);
        o.put("incomeOutcome", f.amount);
        o.put("accountBalance", f.balance);
        return o;
    }

    private Object newOrder(Call c) {
        User u = c.user();
        String type = c.str("type");
        BigDecimal amt = BackendServer.amount(c.str("amt"));
        if (!"1".equals(type) && !"2".equals(type)) throw new Fail("SYS.002", "订单类型不正确");
        if (!u.verified()) throw new Fail("MEM.007", "请先进行实名认证");
        if (amt.compareTo(BigDecimal.ONE) < 0) throw new Fail("ORDER.303", "金额不能小于一元");
        if ("2".equals(type)) {
            if (s.users.cardsOf(u.mobile).isEmpty()) throw new Fail("MEM.009", "请先绑定银行卡");
            if (amt.compareTo(u.balance) > 0) throw new Fail("ORDER.301", "提现金额超出余额");
        }
        Order o = new Order();
        o.orderId = BackendServer.newId("1".equals(type) ? "RC" : "WD");
        o.mobile = u.mobile;
        o.type = type;
        o.amount = amt;
        o.status = "1".equals(type) ? "WAIT" : "NEW";
        orders.put(o.orderId, o);
        JSONObject d = new JSONObject();
        d.put("orderId", o.orderId);
        d.put("realAmt", amt.toPlainString());
        d.put("tckAmt", "0.00");
        return d;
    }

    private Order orderOf(User u, String orderId, String type, String status) {
        Order o = orders.get(orderId);
        if (o == null || !o.mobile.equals(u.mobile) || !o.type.equals(type)) throw new Fail("ORDER.302", "订单不存在");
        if (!o.status.equals(status)) throw new Fail("ORDER.302", "订单已处理");
        return o;
    }

    private Object withdraw(Call c) {
        User u = c.user();
        Order o = orderOf(u, c.str("orderId"), "2", "NEW");
        Users.Card k = s.users.card(u, c.str("bankcardId"));
        Users.checkPayPwd(u, c.str("payPwd"));
        if (o.amount.compareTo(u.balance) > 0) throw new Fail("ORDER.301", "提现金额超出余额");
        o.status = "PROCESSING";
        o.channel = k.idCard;
        String to = k.bankName + "(" + k.cardNo.substring(k.cardNo.length() - 4) + ")";
        move(u, o.amount.negate(), "D", "提现至" + to);
        s.content.message(u.mobile, "提现申请已受理", "您提现至" + to + "的" + o.amount.toPlainString() + "元正在处理中。");
        return null;
    }

    private Object payOrder(Call c) {
        User u = c.user();
        Order o = orderOf(u, c.str("orderId"), "1", "WAIT");
        if (c.str("amount").length() > 0 && BackendServer.amount(c.str("amount")).compareTo(o.amount) != 0) {
            throw new Fail("ORDER.303", "支付金额与订单不符");
        }
        String saoMa = c.str("saoMaPayChannel");
        o.channel = c.str("channelPaymentType") + (saoMa.length() > 0 ? ":" + saoMa : "")
                + (c.str("bankId").length() > 0 ? ":" + c.str("bankId") : "");
        JSONObject d = new JSONObject();
        d.put("redirectUrl", s.h5Url + "/pay/order?orderId=" + o.orderId);
        // the scan channels' pay code of this order, a PNG in Base64 (scanning it pays nothing)
        d.put("qrCode", saoMa.endsWith("_scan") ? qrPicture(o) : "");
        // what the pay gateway is handed besides the page: the order, its amount and the chosen bank
        JSONObject paras = new JSONObject(true);
        paras.put("orderId", o.orderId);
        paras.put("amount", o.amount.toPlainString());
        if (c.str("bankId").length() > 0) paras.put("bankId", c.str("bankId"));
        d.put("redirectParas", paras);
        return d;
    }

    private static String qrPicture(Order o) {
        try {
            return java.util.Base64.getEncoder().encodeToString(Content.png(240, 240, o.orderId.hashCode() & 0x7f7f7f));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object payChannels(Call c) {
        c.user();
        JSONArray a = new JSONArray();
        a.add(channel("网银支付", "支持工商、农业、中国、建设、交通、招商银行", "bank", "OC", "", s.h5Url + "/pay/bank"));
        a.add(channel("快捷支付", "银行卡快捷支付，单笔限额5万元", "quick", "NB", "", s.h5Url + "/pay/quick"));
        a.add(channel("支付宝", "支付宝扫码支付", "alipay", "", "alipay_scan", s.h5Url + "/pay/alipay"));
        a.add(channel("微信支付", "微信扫码支付", "weixin", "", "weixin_scan", ""));
        a.add(channel("QQ钱包", "QQ扫码支付", "qq", "", "qq_scan", ""));
        a.add(channel("支付宝转账", "支付宝转账到公司银行账户", "alibank", "", "", "ssonline://alipay/bank"));
        a.add(channel("银行卡支付", "选择银行，跳转银行支付页面", "thirdpay", "TP", "", "ssonline://thirdpay"));
        a.add(channel("充值帮助", "充值遇到问题？查看帮助", "help", "", "", s.h5Url + "/app/question"));
        return a;
    }

    private JSONObject channel(String title, String subtitle, String icon, String type, String saoMa, String link) {
        JSONObject o = new JSONObject();
        o.put("title", title);
        o.put("subtitle", subtitle);
        o.put("iconUrl", s.h5Url + "/img/pay_" + icon + ".png");
        o.put("linkUrl", link);
        o.put("channelPaymentType", type);
        o.put("saoMaPayChannel", saoMa);
        return o;
    }
}
