/*
 * Checks the My tab and the screens it opens for members seeded straight into the local backend:
 * the account figures and each entry's target screen, the welfare values, the message list's
 * paging and read marks, the settled contracts, and the analytics calls. Gestures are simulated
 * with pull, which drags a refresh layout down to refresh or up to load more. List rows are read
 * through view holders by adapter position once waitUntil has seen the data. Reloads are also
 * tried across leaving and returning to the app, and with the member's session removed.
 */
package com.selnovex.celue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnovex.celue.main.MyMessageActivity;
import com.selnovex.celue.main.WebView3Activity;
import com.selnovex.celue.main.WebViewActivity;
import com.selnovex.celue.money.ContractActivity;
import com.selnovex.celue.money.OrderActivity;
import com.selnovex.celue.money.Recharge1Activity;
import com.selnovex.celue.money.Withdraw1Activity;
import com.selnovex.celue.user.MyWelfareActivity;
import com.selnovex.celue.user.SettingActivity;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MD5;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Date;

import backend.Content;
import backend.Trade;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab and the screens it leads to: welfare, messages, contracts and the analytics of each screen. */
public class MyTest extends AppTestCase {

    /** The My tab shows the account of A001 (the positions counted up, P/L, balance, unread badge) and leads to its screens. */
    @Test
    public void myTabShowsTheAccountAndLeadsOn() {
        String mobile = newMobile();
        Users.User u = server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        // The 1234.5 envelope makes the balance that the tab shows as 1,234.50.
        server.money.move(u, new BigDecimal("1234.5"), "R", "红包");
        // A holding contract (state S) gives the positions total something to count.
        server.trade.contracts.add(contract(mobile, "S"));
        server.content.message(mobile, "系统通知", "欢迎使用");
        server.content.message(mobile, "系统通知", "您的策略已买入");
        MainActivity main = loginAs(mobile);
        click(main.tab4Tv);
        View my = main.myFragment.getView();
        // Pulling down refreshes the account shown on the tab.
        pull(my.findViewById(R.id.refreshLayout), 1);
        waitUntil("the account", () -> "1,234.50".equals(text(my, R.id.textView5)));
        // Two unread messages make the badge read 2.
        assertEquals("2", text(my, R.id.textView100));
        // idle(1200) gives the position figures time to settle before they are compared with the
        // statics FirstActivity keeps.
        idle(1200);
        assertTrue(FirstActivity.totalPositions.signum() > 0);
        assertEquals(FormatUtil.formatMoney(FirstActivity.totalPositions.toPlainString()), text(my, R.id.textView1));
        assertEquals(String.valueOf(FirstActivity.positionGainAndLoss), text(my, R.id.textView3));

        int[] entries = {R.id.function, R.id.message, R.id.relativeLayout8, R.id.relativeLayout13, R.id.relativeLayout4,
                R.id.relativeLayout5, R.id.relativeLayout6, R.id.relativeLayout7, R.id.relativeLayout18, R.id.relativeLayout19};
        Class<?>[] screens = {SettingActivity.class, MyMessageActivity.class, Recharge1Activity.class, Withdraw1Activity.class,
                WebViewActivity.class, ContractActivity.class, MyWelfareActivity.class, OrderActivity.class, WebViewActivity.class,
                WebView3Activity.class};
        // Only the web entries pass a url extra; the others have none, so null is expected.
        String[] urls = {null, null, null, null, "/app/company/introduction", null, null, null, "/app/faq", "/app/service"};
        for (int i = 0; i < entries.length; i++) {
            click(my.findViewById(entries[i]));
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra("url"));
        }
    }

    /** The welfare screen shows the member's points and red envelopes. */
    @Test
    public void welfareShowsPointsAndRedEnvelopes() {
        String mobile = newMobile();
        Users.User u = server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        u.point = 120;
        u.redEnvelopes = new BigDecimal("8.88");
        MainActivity main = loginAs(mobile);
        click(main.myFragment.getView().findViewById(R.id.relativeLayout6));
        final MyWelfareActivity welfare = next(MyWelfareActivity.class);
        waitUntil("the welfare", () -> "120分".equals(text(welfare.getWindow().getDecorView(), R.id.textView3)));
        assertEquals("8.88元", text(welfare.getWindow().getDecorView(), R.id.textView5));
    }

    /** Opening the messages reads them all (L004), lists 15 a page (L003); a new one shows unread until tapped (L006). */
    @Test
    public void messagesAreReadAllPagedAndReadOneByOne() {
        String mobile = newMobile();
        server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        // Sixteen messages are one more than a page of 15.
        for (int i = 1; i <= 16; i++) server.content.message(mobile, "通知" + i, "第" + i + "条消息");
        MainActivity main = loginAs(mobile);
        click(main.myFragment.getView().findViewById(R.id.message));
        MyMessageActivity messages = next(MyMessageActivity.class);
        expectToast("全部已读");
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.recyclerview_goods);
        // (the list may be the one loaded before L004 answered: the reload after it is skipped while that load runs)
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 15);
        // Messages come newest first.
        assertEquals("通知16", text(row(list, 0), R.id.textView1));
        assertEquals(0, server.content.messages.get(mobile).stream().filter(m -> !m.read).count());

        // Scrolling to the last row lets the upward pull load more.
        list.scrollToPosition(14);
        idle(100);
        pull(messages.findViewById(R.id.refreshLayout), -1);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 16);
        // The sixteenth item is the oldest message.
        assertEquals("通知1", ((java.util.Map<?, ?>) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(15)).get("title"));

        server.content.message(mobile, "合约已结算", "平安银行已结算");
        list.scrollToPosition(0);
        idle(100);
        pull(messages.findViewById(R.id.refreshLayout), 1);
        // A tinted row is unread: only the new top row may be tinted, and the page is again 15
        // after the refresh.
        waitUntil("the new message", () -> list.getAdapter().getItemCount() == 15 && tinted(list, 0) && !tinted(list, 1));
        assertEquals("合约已结算", text(row(list, 0), R.id.textView1));
        click(row(list, 0));
        assertTrue(!tinted(list, 0));
        // Index 16 is the seventeenth message, the one just added.
        Content.Msg newest = server.content.messages.get(mobile).get(16);
        waitUntil("L006", () -> newest.read);

        // left during a reload, and back: the reload still shows
        server.content.message(mobile, "行情提醒", "平安银行涨停");
        ((SmartRefreshLayout) messages.findViewById(R.id.refreshLayout)).autoRefresh();
        leaveApp();
        returnToApp();
        waitUntil("the reload", () -> "行情提醒".equals(((java.util.Map<?, ?>) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0)).get("title")));

        // a failed load-more adds nothing
        loadsDone(messages);
        // Dropping every session of this member makes the next load-more fail.
        server.users.sessions.values().removeIf(mobile::equals);
        list.scrollToPosition(14);
        idle(100);
        pull(messages.findViewById(R.id.refreshLayout), -1);
        loadsDone(messages);
        // After the failed load-more the list keeps the 15 rows of the first page.
        assertEquals(15, list.getAdapter().getItemCount());
    }

    /** The contracts screen (My's 合约) lists the member's settled strategies. */
    @Test
    public void contractsListTheSettledStrategies() {
        String mobile = newMobile();
        server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        server.trade.contracts.add(contract(mobile, "C"));
        MainActivity main = loginAs(mobile);
        click(main.myFragment.getView().findViewById(R.id.relativeLayout5));
        ContractActivity contracts = next(ContractActivity.class);
        assertEquals("我的合约", text(contracts.getWindow().getDecorView(), R.id.title));
        final RecyclerView list = (RecyclerView) contracts.findViewById(R.id.recyclerview_goods);
        waitUntil("the contract", () -> list.getAdapter().getItemCount() == 1);
        idle(100);
        assertEquals("平安银行", text(row(list, 0), R.id.textView7));
        // The settled contract's 150.00 profit shows as 150.0元.
        assertEquals("150.0元", text(row(list, 0), R.id.textView87));
    }

    /** The screens report their resume and pause to the analytics (MainActivity ends its session in onStop); the start goes to the usage log. */
    @Test
    public void analyticsHearsTheScreens() {
        // Clearing the recorded calls leaves only this test's calls to check.
        MobclickAgent.calls.clear();
        MainActivity main = launchMain();
        waitUntil("the usage log", () -> server.syncLogs.contains("syncLog 1 "));
        click(main.tab4Tv);
        next(com.selnovex.celue.user.LoginActivity.class);
        leaveApp();
        // containsAll ignores the order and any other calls.
        assertTrue(MobclickAgent.calls.toString(), MobclickAgent.calls.containsAll(java.util.Arrays.asList(
                "onResume FirstActivity", "onResume MainActivity", "onResume LoginActivity",
                "onPause FirstActivity", "onPause LoginActivity", "onKillProcess MainActivity")));
    }

    // ---- helpers ----

    /** A strategy of 平安银行 for the member: S holding, C settled with 150.00 profit. */
    private static Trade.Contract contract(String mobile, String state) {
        Trade.Contract k = new Trade.Contract();
        // nanoTime keeps the order ids of contracts made in one run apart.
        k.orderId = "JC" + System.nanoTime();
        k.mobile = mobile;
        k.kind = "JC";
        k.stockCode = "000001";
        k.stockName = "平安银行";
        k.priceType = "M";
        k.lever = 5;
        k.quantity = 100;
        k.deposit = new BigDecimal("500.00");
        k.serviceFee = new BigDecimal("5.00");
        k.dailyFee = new BigDecimal("1.00");
        k.stopLoss = new BigDecimal("400.00");
        // The chained assignment gives the order price and the buy price the same 10.00.
        k.orderPrice = k.buyPrice = new BigDecimal("10.00");
        k.bought = new Date();
        k.state = state;
        if ("C".equals(state)) {
            k.sellPrice = new BigDecimal("11.50");
            k.profit = new BigDecimal("150.00");
            // The returned 650.00 is the 500.00 deposit plus the 150.00 profit.
            k.returned = new BigDecimal("650.00");
            k.sold = new Date();
            k.closeMethod = "主动卖出";
        }
        return k;
    }

    /** Drags across the middle of a pull-to-refresh layout: dir 1 pulls down (refresh), -1 pulls up (load more). */
    private static void pull(View layout, int dir) {
        // The drag covers a third of the height, downward for dir 1 and upward for -1, in five
        // even move steps.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f, dy = dir * layout.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle(50);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // wait for the data first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean tinted(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        // A background other than opaque white marks an unread row; a missing holder counts as not
        // tinted.
        return h != null && ((ColorDrawable) h.itemView.findViewById(R.id.relativeLayout1).getBackground()).getColor() != 0xffffffff;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
