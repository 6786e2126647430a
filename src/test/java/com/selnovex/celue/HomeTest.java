/*
 * Exercises MainActivity's home tab against the local backend: the announcement marquee, the index
 * labels, the buyer and masters rows, the looping banner, the web shortcuts and the announcement
 * list with its daily badge. Views are looked up through the home fragment, and asynchronous loads
 * are awaited with waitUntil polls. A web shortcut is judged by the URL its WebView loads: the
 * query is checked against the server's keys and the device id, then the page is fetched over HTTP
 * and its title is read. someoneBuys gives the home lists a second member's row by posting a buy
 * straight to the backend API.
 */
package com.selnovex.celue;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kevin.loopview.AdLoopView;
import com.kevin.loopview.internal.BaseLoopAdapter;
import com.selnovex.celue.main.AnnouncementActivity;
import com.selnovex.celue.main.Lock9ViewActivity;
import com.selnovex.celue.main.WebViewActivity;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.util.MD5;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Trade;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home dashboard, its web shortcuts and the announcements. */
public class HomeTest extends AppTestCase {

    @Test
    public void dashboardShowsTheServersHomeAndARowOpensTheTradeTab() throws Exception {
        String buyer = someoneBuys("600036");
        // Masks digits four to seven the way the rows show them, e.g. 13812345678 becomes
        // 138****5678.
        String phone = buyer.substring(0, 3) + "****" + buyer.substring(7);
        final MainActivity main = launchMain();
        final TextView marquee = home(main, R.id.gonggao);
        // A filled marquee shows that the home data has arrived.
        waitUntil("the announcement", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marquee.getText().length() > 0;
            }
        });
        assertEquals("包钢股份(600010)风险警示，暂停策略买入；京东方A(000725)停牌", marquee.getText().toString());
        assertEquals(View.VISIBLE, home(main, R.id.gonggaolayout).getVisibility());
        assertEquals("上证指数", text(home(main, R.id.textView13)));
        assertEquals("创业板指", text(home(main, R.id.textView10)));
        assertEquals(View.VISIBLE, home(main, R.id.linearLayout2).getVisibility());
        // linearLayout3 is the block that the invite test waits to see once logged in, so on this
        // logged-out launch it stays gone.
        assertEquals(View.GONE, home(main, R.id.linearLayout3).getVisibility());

        // The buyer appears in two lists; the label in the row's first label field tells the trade
        // row from the masters row.
        View trade = row(main, phone, "购买股数");
        assertEquals("招商银行", text(trade.findViewById(R.id.textView3)));
        // The quantity is a whole number of hundreds of shares, such as 800股, because it depends
        // on the market price.
        assertTrue(text(trade.findViewById(R.id.textView6)).matches("[1-9]\\d*00股"));
        // 10000.00 equals the 2000 deposit times lever 5 posted by someoneBuys.
        assertEquals("10000.00", text(trade.findViewById(R.id.textView8)));
        View master = row(main, phone, "买入价格");
        assertTrue(text(master.findViewById(R.id.textView2)).matches("第\\d+名"));
        assertTrue(text(master.findViewById(R.id.textView8)).matches("\\d+\\.\\d\\d%"));

        // the banner: the server's two pictures, turning by themselves
        ViewPager banner = ((AdLoopView) home(main, R.id.autoView_pager)).getViewPager();
        // getRealCount counts the distinct pictures, not the looping adapter's repeated pages.
        assertEquals(2, ((BaseLoopAdapter) banner.getAdapter()).getRealCount());
        int page = banner.getCurrentItem();
        // Moving the main looper's clock 4 seconds lets the banner's own timer turn exactly one
        // page.
        run(4000);
        assertEquals(page + 1, banner.getCurrentItem());
        // a tap on the banner opens nothing
        for (int i = 0; i < banner.getChildCount(); i++) click(banner.getChildAt(i));
        // No activity was started by any of the taps.
        assertNull(shadowOf(app).getNextStartedActivity());

        click(trade);
        assertTrue(((RadioButton) main.findViewById(R.id.tab3_tv)).isChecked());
        // The tap checks the third tab and hands the row's stock code to the trade fragment.
        assertEquals("600036", main.transactionFragment.stockCode);
    }

    @Test
    public void shortcutsOpenTheServersPagesAndInviteWantsALogin() throws Exception {
        final MainActivity main = launchMain();
        // Waiting for newsLocateUrl makes sure the home data is in before any shortcut is tapped.
        waitUntil("the home data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FirstActivity.newsLocateUrl != null;
            }
        });
        assertEquals("资讯", pageTitle(openedPage(main, R.id.relativeLayout4)));
        assertEquals("在线客服", pageTitle(openedPage(main, R.id.imageView2)));
        assertEquals("帮助中心", pageTitle(openedPage(main, R.id.imageView10)));
        assertEquals("新手福利", pageTitle(openedPage(main, R.id.relativeLayout24)));

        // invite while logged out: the login screen instead; logged in, the invite page
        click(home(main, R.id.relativeLayout25));
        LoginActivity login = next(LoginActivity.class);
        String mobile = newMobile();
        // The member is stored with the 32-hex MD5 of the password, as every member in these tests
        // is.
        server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        type(login.findViewById(R.id.et_usertel), mobile);
        type(login.findViewById(R.id.et_password), PASSWORD);
        click(login.findViewById(R.id.btn_login));
        // The lock screen follows the login; tapping its textView3 leaves it so the test can go
        // back to main.
        click(next(Lock9ViewActivity.class).findViewById(R.id.textView3));
        backTo(main);
        waitUntil("the logged-in block", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home(main, R.id.linearLayout3).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("邀请好友", pageTitle(openedPage(main, R.id.relativeLayout27)));
    }

    @Test
    public void announcementsFilterByNameCodeAndPinyinAndClearTheBadge() {
        MainActivity main = launchMain();
        ImageView badge = home(main, R.id.imageView16);
        // On a fresh launch today's flag is not set, so the badge shows.
        assertEquals(View.VISIBLE, badge.getVisibility());
        click(home(main, R.id.relativeLayout6));
        assertEquals(View.GONE, badge.getVisibility());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Opening the announcements stores true under today's date in home_menu_announcement, and
        // that flag keeps the badge hidden for the rest of the day.
        assertTrue(app.getSharedPreferences("home_menu_announcement", 0).getBoolean(today, false));

        AnnouncementActivity list = next(AnnouncementActivity.class);
        final RecyclerView rows = list.findViewById(R.id.recyclerview_goods);
        waitUntil("the notices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 2;
            }
        });
        assertEquals("京东方A", text(rows.getChildAt(1).findViewById(R.id.textView1)));
        assertEquals("停牌", text(rows.getChildAt(1).findViewById(R.id.textView3)));
        TextView filter = list.findViewById(R.id.editText);
        // Each case pairs a typed filter with the code it should leave, or null for no match:
        // pinyin initials, full name, code, part of a name, nonsense.
        String[][] cases = {{"JDFA", "000725"}, {"京东方A", "000725"}, {"600010", "600010"}, {"包钢", "600010"}, {"xyz", null}};
        for (String[] c : cases) {
            type(filter, c[0]);
            idle(100);
            // The typed text is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1] == null ? 0 : 1, rows.getAdapter().getItemCount());
            if (c[1] != null) assertEquals(c[0], c[1], text(rows.getChildAt(0).findViewById(R.id.textView2)));
        }
        type(filter, "");
        assertEquals(2, rows.getAdapter().getItemCount());

        // left during a reload, and back: the reload still shows (a new notice)
        server.market.stocks.get("000002").isTradable = 0;
        ((SmartRefreshLayout) list.findViewById(R.id.refreshLayout)).autoRefresh();
        // Leaving and returning while the refresh runs checks that its result still reaches the
        // list.
        leaveApp();
        returnToApp();
        waitUntil("the reload", () -> rows.getAdapter().getItemCount() == 3);
        server.market.stocks.get("000002").isTradable = 1;

        // back home the badge stays hidden today
        MainActivity again = launchMain();
        // A new launch reads the same dated flag, so the badge stays gone.
        assertEquals(View.GONE, home(again, R.id.imageView16).getVisibility());
    }

    // ---- helpers ----

    /** Taps a home shortcut and returns the URL its web screen loads. */
    private String openedPage(MainActivity main, int shortcut) {
        click(home(main, shortcut));
        WebViewActivity page = next(WebViewActivity.class);
        final WebView web = page.findViewById(R.id.webView1);
        waitUntil("the page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must end with appKey, devId, appType=android and a 14-digit time, and nothing
        // may follow.
        Matcher m = Pattern.compile("\\?appKey=(\\w+)&devId=(\\w+)&appType=android&time=\\d{14}$").matcher(url);
        assertTrue(url, m.find());
        // The appKey must be one of the keys the server issues for its pages.
        assertTrue(url, server.content.h5Keys.contains(m.group(1)));
        assertEquals(FirstActivity.devId, m.group(2));
        return url;
    }

    /** The title of the page at this URL, as a browser gets it. */
    static String pageTitle(String url) throws Exception {
        assertTrue(url, url.startsWith(server.h5Url + "/"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The greedy group within one line gives the text between the first title tags.
            Matcher m = Pattern.compile("<title>(.*)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    /** Lets the app run for this long with its clock moving, as frames and timers do on a device. */
    private static void run(long millis) {
        // idleFor moves the looper's clock and runs every task that falls due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A view of the home tab (other tabs reuse its ids). */
    private static <T extends View> T home(MainActivity main, int id) {
        // Searching only the home fragment's view avoids finding views with the same ids on other
        // tabs.
        return main.mainFragment.getView().findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The home list row of this user whose first label is this one, once the list shows it. */
    private static View row(final MainActivity main, final String phone, final String label) {
        // The one-element array carries the match out of the anonymous Callable.
        final View[] found = new View[1];
        waitUntil("a row " + label + " of " + phone, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<View> rows = new ArrayList<View>();
                // The rows are collected again on every poll because the lists may be rebound
                // between polls.
                rows(main.mainFragment.getView(), rows);
                for (View r : rows) {
                    // The phone is matched in textView1 and the label in textView5; if several
                    // rows match, the last one wins.
                    if (phone.equals(text(r.findViewById(R.id.textView1))) && label.equals(text(r.findViewById(R.id.textView5)))) found[0] = r;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static void rows(View v, List<View> out) {
        // A RecyclerView's children are its rows, so the search stops there and goes deeper into
        // other view groups.
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Another verified member buys with 2000 x 5 of this stock at the market (S011); returns the mobile. */
    private static String someoneBuys(String stockCode) throws Exception {
        // The 138 prefix gives a fixed masked start, while the rest of a fresh mobile keeps the
        // number unique.
        String mobile = "138" + newMobile().substring(3);
        Users.User u = server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        u.name = "张三";
        u.identityNo = "110101199001011234";
        server.money.move(u, new BigDecimal("10000"), "C", "充值");
        String token = "t" + mobile;
        // A session is put in directly, so the request carries a token without a login through the
        // app.
        server.users.sessions.put(token, mobile);
        JSONObject data = new JSONObject();
        data.put("stockCode", stockCode);
        data.put("leverMultiple", "5");
        data.put("deposit", "2000");
        data.put("priceType", "M");
        JSONObject env = new JSONObject();
        env.put("bizType", "S011");
        env.put("token", token);
        env.put("data", data);
        // The envelope is posted as JSON to the backend's API path, bypassing the app.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort + server.apiPath).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(env.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Any respCode other than 0000 fails with the whole reply as the message.
            assertEquals(reply.toJSONString(), "0000", reply.getString("respCode"));
        }
        // bought a yuan cheaper: a profit, so it is on the masters list
        for (Trade.Contract k : server.trade.contracts) {
            // Lowering the contract's buy price by one after the buy turns the position into a
            // profit.
            if (mobile.equals(k.mobile)) k.buyPrice = k.buyPrice.subtract(BigDecimal.ONE);
        }
        return mobile;
    }
}
