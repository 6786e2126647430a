package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.Market.Stock;
import backend.Users.User;

/**
 * Stand-in backend, trade area: strategies ("JC": S011 S017 S018 S019 S020 S024 S025 P009 P010
 * P012) and the older point-buys ("DM": B004 B006 B007 T006 P001 P002 P011 S009) on one engine.
 * A strategy buys deposit x lever worth of shares in lots of 100; market orders fill at once,
 * limit orders when the price comes down to the limit, limit sells when it comes up to theirs,
 * and a position whose loss reaches its stop-loss is closed. Settling returns deposit +/- P/L
 * (less overnight fees after the first night) to the balance.
 */
public class Trade {

    static final int[] LEVERS = {3, 5, 8, 10};
    static final int[] TICKS = {1000, 2000, 3000, 5000, 10000, 20000, 30000, 50000};
    /** of the strategy amount: trade fee, and the overnight fee per night (the first is paid with the fee) */
    static final BigDecimal TRADE_FEE = new BigDecimal("0.001");
    static final BigDecimal NIGHT_FEE = new BigDecimal("0.0005");
    /** of the deposit: the loss that closes a position, and the overnight warning line */
    static final BigDecimal STOP_LOSS = new BigDecimal("0.8");
    static final BigDecimal NIGHT_LINE = new BigDecimal("0.5");
    static final int BUYS_PER_DAY = 10;
    static final String FEE_DESC = "服务费为策略金额的0.1%，另收隔夜费每日0.05%（买入当日的隔夜费已含在服务费中）";

    /** A strategy (kind JC) or point-buy (kind DM). */
    public static class Contract {
        public String orderId, mobile, kind, stockCode, stockName, priceType;
        public int lever, quantity;
        public BigDecimal deposit, addDeposit = BackendServer.ZERO, serviceFee, dailyFee, stopLoss;
        public BigDecimal orderPrice, buyPrice, sellLimit, sellPrice, profit, returned;
        /** W buy order pending, S holding, L holding with a limit sell pending, C settled, X buy cancelled */
        public String state;
        public String closeMethod = "";
        public Date ordered = new Date(), bought, sold;

        public boolean holding() {
            return "S".equals(state) || "L".equals(state);
        }

        public boolean open() {
            return "W".equals(state) || holding();
        }

        BigDecimal principal() {
            return BackendServer.m2(deposit.multiply(BigDecimal.valueOf(lever)));
        }

        BigDecimal pnl(BigDecimal price) {
            if (!holding()) return BackendServer.ZERO;
            return BackendServer.m2(price.subtract(buyPrice).multiply(BigDecimal.valueOf(quantity)));
        }

        /** Nights held since the buy, up to the sale. */
        int nights() {
            if (bought == null) return 0;
            return (int) java.time.temporal.ChronoUnit.DAYS.between(day(bought), day(sold == null ? new Date() : sold));
        }

        BigDecimal nightFees() {
            return BackendServer.m2(dailyFee.multiply(BigDecimal.valueOf(nights())));
        }
    }

    private final BackendServer s;
    public final List<Contract> contracts = new ArrayList<Contract>();

    Trade(BackendServer s) {
        this.s = s;
        Map<String, BackendServer.Handler> r = s.routes;
        r.put("S017", c -> calc(c, false));
        r.put("B006", c -> calc(c, true));
        r.put("S011", c -> buy(c, "JC"));
        r.put("B004", c -> buy(c, "DM"));
        r.put("B007", c -> defaultStock(c, s.market.stock(c.str("stockCode"))));
        r.put("P009", c -> list(c, "JC", true));
        r.put("P001", c -> list(c, "DM", true));
        r.put("S019", c -> list(c, "JC", false));
        r.put("S009", c -> list(c, "DM", false));
        r.put("S018", c -> sell(c, "JC"));
        r.put("T006", c -> sell(c, "DM"));
        r.put("S025", c -> {
            Contract k = mine(c, "JC");
            if (!"S".equals(k.state)) throw new Fail("ORDER.302", "L".equals(k.state) ? "已有卖出委托" : "委托未成交，不能卖出");
            Stock st = s.market.stock(k.stockCode);
            BigDecimal limit = BackendServer.amount(c.str("sellPrice"));
            inLimits(st, limit);
            k.state = "L";
            k.sellLimit = limit;
            BigDecimal p = s.market.price(k.stockCode);
            if (p.compareTo(limit) >= 0) settle(k, p, "限价卖出");
            else changed(k.mobile);
            return null;
        });
        r.put("S024", c -> {
            Contract k = mine(c, "JC");
            if (!"L".equals(k.state)) throw new Fail("ORDER.302", "没有可撤销的卖出委托");
            k.state = "S";
            k.sellLimit = null;
            changed(k.mobile);
            return null;
        });
        r.put("S020", c -> {
            Contract k = mine(c, "JC");
            if (!"W".equals(k.state)) throw new Fail("ORDER.302", "委托已成交，不能撤单");
            k.state = "X";
            s.money.move(s.users.byMobile.get(k.mobile), k.deposit.add(k.serviceFee), "I", "撤单退款 " + name(k));
            changed(k.mobile);
            return null;
        });
        r.put("P010", c -> addDeposit(c, "JC"));
        r.put("P002", c -> addDeposit(c, "DM"));
        r.put("P012", c -> fee(c, "JC"));
        r.put("P011", c -> fee(c, "DM"));
    }

    static java.time.LocalDate day(Date d) {
        return d.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    private static String name(Contract k) {
        return k.stockName + "(" + k.stockCode + ")";
    }

    /** The open contracts of a user, newest first. */
    List<Contract> open(String mobile, String kind) {
        List<Contract> out = new ArrayList<Contract>();
        for (Contract k : contracts) if (k.mobile.equals(mobile) && k.kind.equals(kind) && k.open()) out.add(k);
        Collections.reverse(out);
        return out;
    }

    int remainingBuyTimes(User u) {
        if (u == null) return BUYS_PER_DAY;
        int n = 0;
        String today = BackendServer.today();
        for (Contract k : contracts) if (k.mobile.equals(u.mobile) && BackendServer.fmt("yyyy-MM-dd", k.ordered).equals(today)) n++;
        return Math.max(0, BUYS_PER_DAY - n);
    }

    /** S016 / B007: the stock with isAdded, the buys left today and the buy form's settings. */
    JSONObject defaultStock(Call c, Stock st) {
        User u = c.userOrNull();
        JSONArray levers = new JSONArray();
        for (int l : LEVERS) levers.add(l);
        JSONArray ticks = new JSONArray();
        for (int t : TICKS) {
            JSONObject o = new JSONObject();
            o.put("amount", t);
            o.put("amountText", t >= 10000 ? t / 10000 + "万" : t + "元");
            ticks.add(o);
        }
        JSONObject conf = new JSONObject();
        conf.put("leverMultiples", levers);
        conf.put("buyMoneyTicks", ticks);
        conf.put("deferredFeeDesc", FEE_DESC);
        JSONObject d = new JSONObject();
        d.put("stock", s.market.stockJson(st, u));
        d.put("remainingBuyTimes", String.valueOf(remainingBuyTimes(u)));
        d.put("conf", conf);
        return d;
    }

    private void inLimits(Stock st, BigDecimal price) {
        if (price.compareTo(s.market.declineLimit(st)) < 0 || price.compareTo(s.market.surgedLimit(st)) > 0) {
            throw new Fail("ORDER.303", "委托价格超出涨跌停范围");
        }
    }

    /** The checked order of a buy request, as a not yet stored contract. */
    private Contract order(Call c, String kind) {
        Stock st = s.market.stock(c.str("stockCode"));
        Contract k = new Contract();
        k.kind = kind;
        k.stockCode = st.code;
        k.stockName = st.name;
        k.lever = BackendServer.parseInt(c.str("leverMultiple"), 0);
        boolean known = false;
        for (int l : LEVERS) known |= l == k.lever;
        if (!known) throw new Fail("ORDER.303", "请选择倍数");
        int dep = BackendServer.parseInt(c.str("deposit"), -1);
        if (dep < 100) throw new Fail("ORDER.303", "保证金需大于100元");
        if (dep % 100 != 0) throw new Fail("ORDER.303", "保证金必须为100的整数倍");
        k.deposit = BackendServer.m2(new BigDecimal(dep));
        k.priceType = "DM".equals(kind) || c.str("priceType").length() == 0 ? "M" : c.str("priceType");
        if ("L".equals(k.priceType)) {
            k.orderPrice = BackendServer.amount(c.str("orderPrice"));
            inLimits(st, k.orderPrice);
        } else if ("M".equals(k.priceType)) {
            k.orderPrice = s.market.price(st.code);
        } else {
            throw new Fail("ORDER.303", "价格类型不正确");
        }
        BigDecimal principal = k.principal();
        k.quantity = principal.divide(k.orderPrice.multiply(new BigDecimal(100)), 0, RoundingMode.DOWN).intValue() * 100;
        if (k.quantity == 0) throw new Fail("ORDER.303", "保证金不足以买入一手");
        k.dailyFee = BackendServer.m2(principal.multiply(NIGHT_FEE));
        k.serviceFee = BackendServer.m2(principal.multiply(TRADE_FEE)).add(k.dailyFee);
        k.stopLoss = BackendServer.m2(k.deposit.multiply(STOP_LOSS));
        return k;
    }

    private Object calc(Call c, boolean dm) {
        Contract k = order(c, dm ? "DM" : "JC");
        User u = c.userOrNull();
        JSONObject d = new JSONObject();
        d.put("stockQuantity", k.quantity);
        d.put("stockValue", BackendServer.m2(k.orderPrice.multiply(BigDecimal.valueOf(k.quantity))));
        d.put("stopLoss", k.stopLoss);
        d.put("serviceFee", k.serviceFee);
        d.put("totalMoney", k.deposit.add(k.serviceFee));
        d.put("balance", u == null ? BackendServer.ZERO : u.balance);
        if (dm) d.put("capitalRate", TRADE_FEE.add(NIGHT_FEE));
        return d;
    }

    private Object buy(Call c, String kind) {
        User u = c.user();
        Contract k = order(c, kind);
        Stock st = s.market.stock(k.stockCode);
        if (!u.verified()) throw new Fail("MEM.007", "请先进行实名认证");
        if (st.isTradable == 0 || "P".equals(st.stockStatus)) throw new Fail("STOCK.002", "该股票停牌，暂不可交易");
        if (st.inContractsPool != 1 || "H".equals(st.riskLevel)) throw new Fail("STOCK.002", "该股票暂不支持策略买入");
        if (remainingBuyTimes(u) == 0) throw new Fail("ORDER.304", "今日买入次数已用完");
        BigDecimal total = k.deposit.add(k.serviceFee);
        if (u.balance.compareTo(total) < 0) throw new Fail("ORDER.301", "您的账户余额不足，请充值再进行交易");
        k.orderId = BackendServer.newId(kind);
        k.mobile = u.mobile;
        k.state = "W";
        contracts.add(k);
        s.money.move(u, total.negate(), "I", ("DM".equals(kind) ? "点买 " : "策略买入 ") + name(k));
        u.point += k.deposit.intValue() / 100;
        u.newFlag = false;
        BigDecimal p = s.market.price(k.stockCode);
        if (p.compareTo(k.orderPrice) <= 0) fill(k, p);
        else changed(k.mobile);
        JSONObject d = new JSONObject();
        d.put("stockContractId", k.orderId);
        return d;
    }

    private Contract mine(Call c, String kind) {
        User u = c.user();
        String id = c.str("orderId");
        for (Contract k : contracts) if (k.orderId.equals(id) && k.mobile.equals(u.mobile) && k.kind.equals(kind)) return k;
        throw new Fail("ORDER.302", "合约不存在");
    }

    private Object sell(Call c, String kind) {
        Contract k = mine(c, kind);
        if (!"S".equals(k.state)) throw new Fail("ORDER.302", "L".equals(k.state) ? "已有卖出委托，请先撤单" : "该合约当前不能卖出");
        settle(k, s.market.price(k.stockCode), "市价卖出");
        return null;
    }

    private Object addDeposit(Call c, String kind) {
        Contract k = mine(c, kind);
        User u = c.user();
        if (!k.holding()) throw new Fail("ORDER.302", "该合约当前不能追加保证金");
        int dep = BackendServer.parseInt(c.str("deposit"), -1);
        if (dep <= 0 || dep % 100 != 0) throw new Fail("ORDER.303", "追加的金额必须为100的整数倍");
        BigDecimal add = BackendServer.m2(new BigDecimal(dep));
        if (u.balance.compareTo(add) < 0) throw new Fail("ORDER.301", "您的账户余额不足，请充值");
        s.money.move(u, add.negate(), "I", "追加保证金 " + name(k));
        k.addDeposit = k.addDeposit.add(add);
        k.stopLoss = k.stopLoss.add(add);
        changed(k.mobile);
        return null;
    }

    private Object fee(Call c, String kind) {
        BigDecimal due = BackendServer.ZERO;
        for (Contract k : open(c.user().mobile, kind)) if (k.holding() && k.nights() > 0) due = due.add(k.dailyFee);
        JSONObject d = new JSONObject();
        d.put("todayDueInterest", due.toPlainString());
        return d;
    }

    private void fill(Contract k, BigDecimal price) {
        k.buyPrice = price;
        k.bought = new Date();
        k.state = "S";
        changed(k.mobile);
    }

    private void settle(Contract k, BigDecimal price, String method) {
        k.sellPrice = price;
        k.sold = new Date();
        k.profit = k.pnl(price);
        BigDecimal extra = BackendServer.m2(k.dailyFee.multiply(BigDecimal.valueOf(Math.max(0, k.nights() - 1))));
        k.returned = BackendServer.m2(k.deposit.add(k.addDeposit).add(k.profit).subtract(extra).max(BigDecimal.ZERO));
        k.state = "C";
        k.closeMethod = method;
        s.money.move(s.users.byMobile.get(k.mobile), k.returned, "P", "结算 " + name(k));
        s.content.message(k.mobile, "合约已结算", name(k) + "已" + method + "，成交价" + price.toPlainString()
                + "元，盈亏" + k.profit.toPlainString() + "元，退回" + k.returned.toPlainString() + "元。");
        changed(k.mobile);
    }

    /** Fills and closes what the current prices call for; run before every request and every tick. */
    void runEngine() {
        for (Contract k : new ArrayList<Contract>(contracts)) {
            if (!k.open()) continue;
            BigDecimal p = s.market.price(k.stockCode);
            if ("W".equals(k.state)) {
                if (p.compareTo(k.orderPrice) <= 0) fill(k, p);
            } else if ("L".equals(k.state) && p.compareTo(k.sellLimit) >= 0) {
                settle(k, p, "限价卖出");
            } else if (k.pnl(p).compareTo(k.stopLoss.negate()) <= 0) {
                settle(k, p, "触及止损平仓");
            }
        }
    }

    private void changed(String mobile) {
        s.ws.pushContracts(mobile);
    }

    private Object list(Call c, String kind, boolean open) {
        User u = c.user();
        List<Contract> mine = new ArrayList<Contract>();
        if (open) {
            mine = open(u.mobile, kind);
        } else {
            for (Contract k : contracts) if (k.mobile.equals(u.mobile) && k.kind.equals(kind) && "C".equals(k.state)) mine.add(k);
            Collections.reverse(mine);
        }
        JSONArray a = new JSONArray();
        for (Contract k : BackendServer.page(mine, c.str("offset"), c.str("limit"))) a.add(open ? row(k) : settled(k));
        JSONObject d = new JSONObject();
        d.put("elements", a);
        return d;
    }

    /** A P009 row (P001 adds its own keys). */
    JSONObject row(Contract k) {
        BigDecimal price = s.market.price(k.stockCode);
        BigDecimal pnl = k.pnl(price);
        BigDecimal bond = k.deposit.add(k.addDeposit);
        Date at = k.bought != null ? k.bought : k.ordered;
        JSONObject o = new JSONObject();
        o.put("orderId", k.orderId);
        o.put("stockName", k.stockName);
        o.put("stockCode", k.stockCode);
        o.put("buyDate", BackendServer.fmt("yyyy-MM-dd", at));
        o.put("buyTime", BackendServer.fmt("HH:mm:ss", at));
        o.put("floatingProfitLoss", pnl);
        o.put("cost", k.holding() ? k.buyPrice : k.orderPrice);
        o.put("trade", price);
        o.put("amount", k.holding() ? BackendServer.m2(price.multiply(BigDecimal.valueOf(k.quantity))) : BackendServer.ZERO);
        o.put("positionsText", (k.holding() ? k.quantity / 100 : 0) + "手");
        o.put("stopLoss", k.stopLoss);
        o.put("stopLossRate", k.stopLoss.divide(k.principal(), 4, RoundingMode.HALF_UP));
        o.put("overnightLine", BackendServer.m2(bond.multiply(NIGHT_LINE)));
        o.put("remainingDepositAmount", BackendServer.m2(bond.add(pnl).max(BigDecimal.ZERO)));
        o.put("performanceBond", k.deposit);
        o.put("addDepositAmount", k.addDeposit);
        o.put("overnightFee", k.nightFees());
        o.put("overnightDays", k.nights());
        o.put("orderStatus", k.holding() ? "S" : "W");
        o.put("sellPriceType", "L".equals(k.state) ? "L" : "M");
        o.put("sellPriceLimitText", "L".equals(k.state) ? k.sellLimit.toPlainString() : "");
        o.put("circulationState", "W".equals(k.state) ? "1" : "L".equals(k.state) ? "4" : "2");
        if ("DM".equals(k.kind)) {
            o.put("tradeStatus", k.holding());
            o.put("positions", k.quantity);
            o.put("stopLoss", k.stopLoss.toPlainString());
            o.put("totalDeferredFee", k.nightFees());
            o.put("totalDeferredDays", k.nights());
        }
        return o;
    }

    /** A settled Contract bean of S019 / S009. */
    JSONObject settled(Contract k) {
        JSONObject o = new JSONObject();
        o.put("orderId", k.orderId);
        o.put("stockName", k.stockName);
        o.put("stockCode", k.stockCode);
        o.put("buyPrice", k.buyPrice.toPlainString());
        o.put("sellPrice", k.sellPrice.toPlainString());
        o.put("tradeProfitLoss", k.profit);
        o.put("tradePrincipal", k.principal().toPlainString());
        o.put("tradeNumberText", k.quantity / 100 + "手");
        o.put("buyDate", BackendServer.fmt("yyyy-MM-dd", k.bought));
        o.put("buyTime", BackendServer.fmt("HH:mm:ss", k.bought));
        o.put("sellDate", BackendServer.fmt("yyyy-MM-dd", k.sold));
        o.put("sellTime", BackendServer.fmt("HH:mm:ss", k.sold));
        o.put("closeMethod", k.closeMethod);
        o.put("performanceBond", k.deposit.toPlainString());
        o.put("addDepositAmount", k.addDeposit.toPlainString());
        o.put("returnDeposit", k.returned.toPlainString());
        o.put("serviceFee", k.serviceFee.toPlainString());
        o.put("totalOvernightFee", k.nightFees().toPlainString());
        o.put("totalOvernightDays", String.valueOf(k.nights()));
        o.put("positionDays", String.valueOf(k.nights()));
        o.put("totalDeferredFee", k.nightFees().toPlainString());
        o.put("totalDeferredDays", String.valueOf(k.nights()));
        return o;
    }

    /** W008: every open strategy of the user as {oid, os, fp, cp, cs}. */
    JSONArray w008(String mobile) {
        JSONArray a = new JSONArray();
        for (Contract k : open(mobile, "JC")) {
            JSONObject r = row(k);
            JSONObject o = new JSONObject();
            o.put("oid", k.orderId);
            o.put("os", r.getString("orderStatus"));
            o.put("fp", r.get("floatingProfitLoss"));
            o.put("cp", r.get("trade"));
            o.put("cs", r.getString("circulationState"));
            a.add(o);
        }
        return a;
    }
}
