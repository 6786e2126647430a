/*
 * Loads stocks.csv in the constructor before registering its bizTypes. For each stock it builds a
 * day of 1440 minute prices in today(), which caches the day until the date changes. Quotes,
 * books, minute lines and K-lines are all read from that day at the local clock's minute, so
 * callers in the same minute get the same figures. trade() overwrites the rest of today's minutes,
 * runs the order engine and pushes the stock.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.Users.User;

/**
 * Stand-in backend, market area (S001-S008, S012-S016, S023): the stocks and indices of
 * stocks.csv, their prices, books, minute lines and K-lines, searches and watch lists.
 * Prices follow a random walk seeded per stock and day, one step per minute of the day from the
 * file's preClose (within the daily limit), so every caller sees the same quote at the same
 * minute; days before today are a seeded daily walk ending at preClose.
 */
public class Market {

    static final String DATA = "stubs/server/backend/stocks.csv";

    /** A line of stocks.csv. */
    public static class Stock {
        public String code, name, jianpin, riskLevel, stockStatus;
        public int isTradable, inContractsPool;
        public BigDecimal preClose;
        public boolean index;
    }

    /** A stock's day: the price and the lots traded in each minute of the day. */
    private static class Day {
        final double[] price = new double[1440];
        final int[] lots = new int[1440];
    }

    private final BackendServer s;
    public final Map<String, Stock> stocks = new LinkedHashMap<String, Stock>();
    /** mobile -> watch list in the user's order */
    public final Map<String, List<String>> watch = new HashMap<String, List<String>>();
    /** stockCode -> times picked from a search (S006) */
    public final Map<String, Integer> searches = new HashMap<String, Integer>();
    private final Map<String, Day> days = new HashMap<String, Day>();
    private String daysDate = "";

    Market(BackendServer s) {
        this.s = s;
        load();
        Map<String, BackendServer.Handler> r = s.routes;
        r.put("S001", c -> {
            JSONArray a = new JSONArray();
            for (Stock st : stocks.values()) if (!st.index) a.add(stockJson(st, c.userOrNull()));
            return a;
        });
        r.put("S002", c -> stockJson(stock(c.str("stockCode")), c.userOrNull()));
        r.put("S003", c -> {
            JSONObject book = book(stock(c.str("stockCode")));
            JSONObject d = new JSONObject();
            for (int i = 1; i <= 5; i++) {
                JSONObject ask = book.getJSONArray("ask").getJSONObject(i - 1);
                JSONObject bid = book.getJSONArray("bid").getJSONObject(i - 1);
                d.put("buyPrice0" + i, bid.getBigDecimal("price").toPlainString());
                d.put("buyVolume0" + i, bid.getString("volume"));
                d.put("sellPrice0" + i, ask.getBigDecimal("price").toPlainString());
                d.put("sellVolume0" + i, ask.getString("volume"));
            }
            return d;
        });
        r.put("S004", c -> minuteLine(stock(c.str("stockCode"))));
        r.put("S005", c -> kLine(stock(c.str("stockCode")), BackendServer.parseInt(c.str("offset"), 0),
                BackendServer.parseInt(c.str("limit"), 60)));
        r.put("S006", c -> {
            for (String code : c.codes("stockCodes")) {
                if (stocks.containsKey(code)) searches.put(code, searches.containsKey(code) ? searches.get(code) + 1 : 1);
            }
            return null;
        });
        r.put("S007", c -> {
            List<Stock> hot = new ArrayList<Stock>();
            for (Stock st : stocks.values()) if (!st.index) hot.add(st);
            Collections.sort(hot, (a, b) -> {
                int n = count(b) - count(a);
                return n != 0 ? n : changePercent(b).compareTo(changePercent(a));
            });
            JSONArray a = new JSONArray();
            for (Stock st : hot.subList(0, Math.min(10, hot.size()))) a.add(stockJson(st, c.userOrNull()));
            return a;
        });
        r.put("S008", c -> {
            JSONArray a = new JSONArray();
            for (String code : c.codes("stockCodes")) {
                Stock st = stocks.get(code);
                if (st != null) a.add(stockJson(st, c.userOrNull()));
            }
            return a;
        });
        r.put("S012", c -> {
            JSONArray a = new JSONArray();
            JSONObject d = new JSONObject();
            d.put("elements", a);
            // logged out (no token at all) the watch list is empty; an unknown token is 0008
            String token = c.env.getString("token");
            if (token == null || token.length() == 0) return d;
            User u = c.user();
            for (String code : BackendServer.page(watchOf(u.mobile), c.str("offset"), c.str("limit"))) {
                a.add(stockJson(stocks.get(code), u));
            }
            return d;
        });
        r.put("S013", c -> {
            List<String> w = watchOf(c.user().mobile);
            Stock st = stock(c.str("stockCode"));
            if (!w.contains(st.code)) w.add(0, st.code);
            return null;
        });
        r.put("S014", c -> {
            watchOf(c.user().mobile).removeAll(c.codes("stockCodes"));
            return null;
        });
        r.put("S015", c -> {
            List<String> w = watchOf(c.user().mobile);
            List<String> order = new ArrayList<String>();
            for (String code : c.codes("stockCodes")) if (w.contains(code) && !order.contains(code)) order.add(code);
            for (String code : w) if (!order.contains(code)) order.add(code);
            w.clear();
            w.addAll(order);
            return null;
        });
        r.put("S016", c -> s.trade.defaultStock(c, stock(c.str("stockCode"))));
        r.put("S023", c -> {
            String q = c.str("query").toLowerCase(Locale.ROOT);
            JSONArray a = new JSONArray();
            if (q.length() == 0) return a;
            for (Stock st : stocks.values()) {
                if (st.index || a.size() >= 20) continue;
                if (st.code.startsWith(q) || st.name.contains(q) || st.jianpin.toLowerCase(Locale.ROOT).startsWith(q)) {
                    JSONObject o = new JSONObject();
                    o.put("stockName", st.name);
                    o.put("stockCode", st.code);
                    o.put("stockJianpin", st.jianpin);
                    o.put("inContractsPool", st.inContractsPool);
                    o.put("isAdded", isAdded(c.userOrNull(), st));
                    a.add(o);
                }
            }
            return a;
        });
    }

    private void load() {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DATA + " (run from the project dir)", e);
        }
        for (String line : lines) {
            if (line.trim().length() == 0 || line.startsWith("#")) continue;
            String[] f = line.split(",");
            Stock st = new Stock();
            st.code = f[0].trim();
            st.name = f[1].trim();
            st.jianpin = f[2].trim();
            st.riskLevel = f[3].trim();
            st.stockStatus = f[4].trim();
            st.isTradable = Integer.parseInt(f[5].trim());
            st.inContractsPool = Integer.parseInt(f[6].trim());
            st.preClose = BackendServer.m2(new BigDecimal(f[7].trim()));
            st.index = "I".equals(f[8].trim());
            stocks.put(st.code, st);
        }
    }

    /** A stock (not an index) by code, or Fail. */
    Stock stock(String code) {
        Stock st = stocks.get(code);
        if (st == null || st.index) throw new Fail("STOCK.001", "股票不存在");
        return st;
    }

    public List<String> watchOf(String mobile) {
        List<String> w = watch.get(mobile);
        if (w == null) watch.put(mobile, w = new ArrayList<String>());
        return w;
    }

    int isAdded(User u, Stock st) {
        return u != null && watchOf(u.mobile).contains(st.code) ? 1 : 0;
    }

    private int count(Stock st) {
        Integer n = searches.get(st.code);
        return n == null ? 0 : n;
    }

    // ---- the price walk ----

    /** Minutes since the epoch: the pushes go out when this changes (new Date(), which a test runner's fake clock leaves alone). */
    long minuteKey() {
        return new Date().getTime() / 60000;
    }

    private static int minuteOfDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static BigDecimal limitRate(Stock st) {
        return new BigDecimal("H".equals(st.riskLevel) ? "0.05" : "0.10");
    }

    BigDecimal surgedLimit(Stock st) {
        return BackendServer.m2(st.preClose.multiply(BigDecimal.ONE.add(limitRate(st))));
    }

    BigDecimal declineLimit(Stock st) {
        return BackendServer.m2(st.preClose.multiply(BigDecimal.ONE.subtract(limitRate(st))));
    }

    private Day today(Stock st) {
        String date = BackendServer.fmt("yyyyMMdd", new Date());
        String key = st.code + date;
        Day d = days.get(key);
        if (d != null) return d;
        d = new Day();
        // The seed mixes the code's hash with the date, so a restart on the same day rebuilds the
        // same walk, but any price set by trade() is lost.
        Random rnd = new Random(st.code.hashCode() * 1000003L + Long.parseLong(date));
        double pre = st.preClose.doubleValue();
        double hi = surgedLimit(st).doubleValue(), lo = declineLimit(st).doubleValue();
        boolean halted = "P".equals(st.stockStatus);
        double p = pre * (1 + (rnd.nextDouble() - 0.5) * 0.01);
        for (int m = 0; m < 1440; m++) {
            p = Math.max(lo, Math.min(hi, p * (1 + rnd.nextGaussian() * (st.index ? 0.0004 : 0.0008))));
            // A halted stock keeps preClose in every minute and trades no lots.
            d.price[m] = halted ? pre : Math.round(p * 100) / 100.0;
            d.lots[m] = halted ? 0 : (st.index ? 20000 + rnd.nextInt(50000) : 10 + rnd.nextInt(300));
        }
        // The cache is cleared only when the first day of a new date is built, which drops
        // yesterday's days and any trade() overrides with them.
        if (!date.equals(daysDate)) days.clear();
        daysDate = date;
        days.put(key, d);
        return d;
    }

    /**
     * A trade at this price (within the daily limits) now: the price stays there for the rest of
     * the day, and the subscribers of the stock get their pushes at once.
     */
    public void trade(String code, BigDecimal price) {
        synchronized (s.lock) {
            Stock st = stocks.get(code);
            Day d = today(st);
            double p = Math.max(declineLimit(st).doubleValue(), Math.min(surgedLimit(st).doubleValue(), price.doubleValue()));
            // Minutes before now keep their walked prices, so high, low and the minute line still
            // show the earlier path.
            for (int m = minuteOfDay(); m < 1440; m++) d.price[m] = p;
            s.trade.runEngine();
            s.ws.pushStock(code);
        }
    }

    /** The last price now. */
    public BigDecimal price(String code) {
        Stock st = stocks.get(code);
        return BackendServer.m2(today(st).price[minuteOfDay()]);
    }

    BigDecimal changePercent(Stock st) {
        return BackendServer.m2(price(st.code).subtract(st.preClose).multiply(new BigDecimal(100))
                .divide(st.preClose, 2, BigDecimal.ROUND_HALF_UP));
    }

    static String lotsText(long lots) {
        return lots < 10000 ? lots + "手" : String.format(Locale.ROOT, "%.2f万手", lots / 10000.0);
    }

    static String yuanText(double yuan) {
        return yuan < 1e8 ? String.format(Locale.ROOT, "%.2f万", yuan / 1e4) : String.format(Locale.ROOT, "%.2f亿", yuan / 1e8);
    }

    /** The quote keys of a Stock, as of this minute. */
    JSONObject quote(Stock st) {
        Day d = today(st);
        int now = minuteOfDay();
        double high = 0, low = Double.MAX_VALUE, yuan = 0;
        long lots = 0;
        for (int m = 0; m <= now; m++) {
            high = Math.max(high, d.price[m]);
            low = Math.min(low, d.price[m]);
            lots += d.lots[m];
            yuan += d.lots[m] * 100.0 * d.price[m];
        }
        BigDecimal trade = BackendServer.m2(d.price[now]);
        BigDecimal change = trade.subtract(st.preClose);
        JSONObject o = new JSONObject();
        o.put("trade", trade);
        o.put("change", change);
        o.put("changePercent", changePercent(st));
        o.put("changeDirection", change.signum());
        o.put("high", BackendServer.m2(high));
        o.put("low", BackendServer.m2(low));
        o.put("amplitude", BackendServer.m2(BigDecimal.valueOf((high - low) * 100).divide(st.preClose, 2, BigDecimal.ROUND_HALF_UP)));
        o.put("openPrice", BackendServer.m2(d.price[0]));
        o.put("preClose", st.preClose);
        o.put("close", trade);
        o.put("surgedLimit", surgedLimit(st));
        o.put("declineLimit", declineLimit(st));
        o.put("volume", (int) lots);
        o.put("volumeText", lotsText(lots));
        o.put("amount", (int) (yuan / 1e4));
        o.put("amountText", yuanText(yuan));
        o.put("tradeDate", BackendServer.today());
        o.put("tradeTime", String.format(Locale.ROOT, "%02d:%02d:00", now / 60, now % 60));
        return o;
    }

    /** A full Stock bean: the file's fields, the quote and isAdded for this user. */
    JSONObject stockJson(Stock st, User u) {
        JSONObject o = new JSONObject();
        o.put("stockCode", st.code);
        o.put("stockName", st.name);
        o.put("stockJianpin", st.jianpin);
        o.put("riskLevel", st.riskLevel);
        o.put("stockStatus", st.stockStatus);
        o.put("isTradable", st.isTradable);
        o.put("inContractsPool", st.inContractsPool);
        o.put("isAdded", isAdded(u, st));
        o.putAll(quote(st));
        return o;
    }

    /** Five asks above and five bids from the last price down, lots seeded per minute. */
    JSONObject book(Stock st) {
        BigDecimal trade = price(st.code);
        Random rnd = new Random(st.code.hashCode() * 31L + minuteKey());
        boolean halted = "P".equals(st.stockStatus);
        JSONArray ask = new JSONArray(), bid = new JSONArray();
        BigDecimal tick = new BigDecimal("0.01");
        for (int i = 0; i < 5; i++) {
            JSONObject a = new JSONObject();
            a.put("price", trade.add(tick.multiply(new BigDecimal(i + 1))));
            a.put("volume", halted ? 0 : 10 + rnd.nextInt(990));
            ask.add(a);
            JSONObject b = new JSONObject();
            // Bids start at the last price itself (i = 0) and asks one tick above it; for example,
            // last 10.00 gives bids 10.00 to 9.96 and asks 10.01 to 10.05. Bids never go below
            // zero.
            b.put("price", trade.subtract(tick.multiply(new BigDecimal(i))).max(BigDecimal.ZERO));
            b.put("volume", halted ? 0 : 10 + rnd.nextInt(990));
            bid.add(b);
        }
        JSONObject o = new JSONObject();
        o.put("ask", ask);
        o.put("bid", bid);
        return o;
    }

    /** S004: today's minutes up to now, at most the last 242. */
    private JSONObject minuteLine(Stock st) {
        Day d = today(st);
        int now = minuteOfDay();
        String date = BackendServer.fmt("yyyyMMdd", new Date());
        JSONArray charts = new JSONArray();
        for (int m = Math.max(0, now - 241); m <= now; m++) {
            JSONObject p = new JSONObject();
            p.put("date", date);
            p.put("time", String.format(Locale.ROOT, "%02d%02d00", m / 60, m % 60));
            p.put("price", BackendServer.m2(d.price[m]));
            p.put("volumeText", d.lots[m] + "手");
            charts.add(p);
        }
        JSONObject o = new JSONObject();
        o.put("preClose", st.preClose);
        o.put("charts", charts);
        return o;
    }

    /** S005: daily candles, offset days back from today, oldest first; weekends skipped before today. */
    private JSONArray kLine(Stock st, int offset, int limit) {
        Calendar day = Calendar.getInstance();
        List<JSONObject> back = new ArrayList<JSONObject>();
        JSONObject q = quote(st);
        double close = q.getDoubleValue("trade");
        back.add(candle(day, q.getDoubleValue("openPrice"), q.getDoubleValue("high"), q.getDoubleValue("low"), close,
                q.getIntValue("volume"), q.getIntValue("volume") * 100.0 * close));
        close = st.preClose.doubleValue();
        boolean halted = "P".equals(st.stockStatus);
        // Earlier days are walked backwards. The first candle before today closes at preClose, and
        // each earlier close is the later close / (1 + ret); for example, 10.00 with ret 0.02
        // gives 9.80.
        for (int i = 1; i < offset + limit; i++) {
            do {
                day.add(Calendar.DATE, -1);
            } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
            Random rnd = new Random(st.code.hashCode() * 7919L + Long.parseLong(BackendServer.fmt("yyyyMMdd", day.getTime())));
            double ret = halted ? 0 : (rnd.nextDouble() - 0.5) * 0.06;
            double open = close / (1 + ret) * (1 + (rnd.nextDouble() - 0.5) * 0.01);
            double high = Math.max(open, close) * (1 + rnd.nextDouble() * 0.01);
            double low = Math.min(open, close) * (1 - rnd.nextDouble() * 0.01);
            int lots = halted ? 0 : (st.index ? 20000000 : 50000) + rnd.nextInt(st.index ? 80000000 : 500000);
            back.add(candle(day, open, high, low, close, lots, lots * 100.0 * close));
            close = close / (1 + ret);
        }
        JSONArray a = new JSONArray();
        // Candles are gathered newest first, so this reverses the slice [offset, offset+limit) to
        // put the oldest first.
        for (int i = Math.min(back.size(), offset + limit) - 1; i >= offset; i--) a.add(back.get(i));
        return a;
    }

    private static JSONObject candle(Calendar day, double open, double high, double low, double close, long lots, double yuan) {
        JSONObject o = new JSONObject();
        o.put("date", BackendServer.fmt("yyyyMMdd", day.getTime()));
        o.put("open", BackendServer.m2(open));
        o.put("high", BackendServer.m2(high));
        o.put("low", BackendServer.m2(low));
        o.put("close", BackendServer.m2(close));
        o.put("volume", lotsText(lots));
        o.put("amount", yuanText(yuan));
        return o;
    }

    /** The B005/W005 keys of an index, as strings. */
    JSONObject indexJson(Stock st) {
        JSONObject q = quote(st);
        JSONObject o = new JSONObject();
        o.put("indexCode", st.code);
        o.put("indexName", st.name);
        o.put("index", q.getBigDecimal("trade").toPlainString());
        o.put("indexChange", q.getBigDecimal("change").toPlainString());
        o.put("indexChangePercent", q.getBigDecimal("changePercent").toPlainString());
        o.put("changeDir", String.valueOf(q.getIntValue("changeDirection")));
        return o;
    }
}
