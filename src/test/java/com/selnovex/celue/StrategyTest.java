/*
 * Drives the trade screen against the test server's market, user and trade objects, using shared
 * helpers that wait for popups, rows and texts because pushes and reloads arrive asynchronously.
 * One test covers login, real-name check, the deposit rules and buying; another covers limit buys
 * that fill or are cancelled as the market moves; a third covers margin, limit and market sales
 * and the settled record. The last pages the settled history. Helpers such as member, buyAtLimit
 * and rowButton assume a logged-in MainActivity whose trade fragments already have views, and
 * several read MainActivity.instance rather than a passed activity.
 */
package com.selnovex.celue;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.nukc.amountview.AmountView;
import com.selnovex.celue.money.Recharge1Activity;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.user.NameVerifyActivity;
import com.selnovex.celue.util.MD5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import backend.Trade;
import backend.Users;

import static com.selnovex.celue.QuoteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a strategy, the positions, selling, cancelling, adding margin and the settled history. */
public class StrategyTest extends AppTestCase {

    /** Lets the dialogs' animations run out. */
    static void animate() {
        // Runs every main-looper task due within the next second, so a dialog's entry or exit
        // animation has ended before its views are read or clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The content of the popup the app shows last, once it is up. */
    static View popup() {
        // Animations are flushed first, because a popup still animating may not yet report
        // isShowing.
        animate();
        // Only the most recently shown popup is seen, so a caller expecting a new dialog must wait
        // until that one has replaced the previous one.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("a popup is up", p != null && p.isShowing());
        // Callers look views up in this content view, not in the activity, because a popup's views
        // are not part of the activity's hierarchy.
        return p.getContentView();
    }

    /**
     * Sets the deposit box; the short idle lets the form react to the new amount before the next
     * click.
     */
    static void deposit(View form, String amount) {
        ((AmountView) form.findViewById(R.id.amount_view2)).setText(amount);
        // Fifty milliseconds is enough for the click checks below, but not for the fee
        // calculation, which calculated waits for separately.
        idle(50);
    }

    /** Waits until the form shows the stand-in's calculation for this deposit. */
    static void calculated(final View form, final String total) {
        // waitUntil polls this Callable until it returns true, failing with the given label
        // otherwise.
        waitUntil("the calculation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // For a 1000 deposit the expected total is 1004.50, the deposit plus 4.50 of fees
                // as the form shows them.
                return text(form, R.id.textView90).equals(total);
            }
        });
    }

    /** Waits until the form, loaded again after the login, shows the member's balance (before that the reload resets the price). */
    static void balanceShown(final View form, final Users.User member) {
        // Both the visibility and the exact balance text are needed, since the reload can show the
        // field before the balance is filled in.
        waitUntil("the balance on the form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.findViewById(R.id.textView93).getVisibility() == View.VISIBLE
                        && text(form, R.id.textView93).equals(member.balance.toString());
            }
        });
    }

    /**
     * Runs the whole first purchase in order: each refusal must come before the member can pay, so
     * the steps cannot be reordered.
     */
    @Test
    public void buyAsksForLoginAndRealNameChecksTheDepositAndNeedsABalance() {
        // Starts logged out; the first buy click only shows a toast and opens the login screen.
        MainActivity main = launchMain();
        final View form = QuoteTest.tradeScreen(main, "平安银行");
        click(form.findViewById(R.id.btn_login));
        // The toast must come before next(LoginActivity), which expects that screen to be the one
        // started.
        expectToast("请先登录");
        String mobile = newMobile();
        // The password is stored as its 32-character MD5 hex, the form the login sends.
        Users.User member = server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        logIn(next(LoginActivity.class), mobile);
        // Without this wait the next click could hit the form while the post-login reload resets
        // it.
        balanceShown(form, member);

        // A logged-in member without a real name is sent to NameVerifyActivity before any deposit
        // check.
        click(form.findViewById(R.id.btn_login));
        expectToast("为了保障您的账户安全,请先进行实名认证");
        NameVerifyActivity verify = next(NameVerifyActivity.class);
        type(verify.findViewById(R.id.et_password), "张三");
        // The ID number ends with the mobile from index 5 on, so each test's member gets a
        // distinct ID number.
        type(verify.findViewById(R.id.et_password1), "110101199001" + mobile.substring(5));
        click(verify.findViewById(R.id.btn_login));
        expectToast("实名认证成功");

        // the deposit checks, in their order (the first empties the box while a preset is checked)
        String[][] refused = {{"", "请选择保证金"}, {"150.5", "保证金输入异常"}, {"250", "保证金必须为100的整数倍"}, {"0", "保证金需大于100元"}};
        // Each entry is an input and the toast it must cause; an empty box fails first, then a
        // non-integer, then a non-multiple of 100, then zero.
        for (String[] r : refused) {
            deposit(form, r[0]);
            click(form.findViewById(R.id.btn_login));
            expectToast(r[1]);
        }

        // without a balance the order meets ORDER.301 and the recharge offer
        deposit(form, "1000");
        // Waits for the form to finish computing 1004.50 so the order carries the full amount.
        calculated(form, "1004.50");
        click(form.findViewById(R.id.btn_login));
        // The first popup is the order confirmation, naming the stock with its code.
        View confirm = popup();
        assertEquals("平安银行(000001)", text(confirm, R.id.textView29));
        click(confirm.findViewById(R.id.positiveButton));
        // The offer replaces the confirmation, so the loop waits until the latest popup is one
        // with a message view.
        waitUntil("the recharge offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Flushing animations on every poll lets the confirmation's exit and the offer's
                // entry complete.
                animate();
                PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return p.isShowing() && p.getContentView().findViewById(R.id.message) != null;
            }
        });
        View offer = popup();
        assertEquals("您的账户余额不足\n请充值再进行交易", text(offer, R.id.message));
        click(offer.findViewById(R.id.positiveButton));
        // Accepting the offer opens the recharge screen; that screen is left open and the test
        // goes on with the form.
        next(Recharge1Activity.class);

        // with a balance the market order fills and the positions tab shows it
        server.money.move(member, new BigDecimal("5000"), "C", "充值");
        click(form.findViewById(R.id.btn_login));
        View buy = popup();
        // Lets the positions fragment finish its loads before the order is sent, so the row waited
        // for below comes from a load after the purchase.
        loadsDone(main.transactionFragment.transactionFragment2.transactionFragment22);
        click(buy.findViewById(R.id.positiveButton));
        final RecyclerView positions = (RecyclerView) main.transactionFragment.transactionFragment2.transactionFragment22
                .getView().findViewById(R.id.recyclerview_goods);
        waitUntil("the position", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return positions.getChildCount() == 1;
            }
        });
        // The new contract is the last one in the server's list; state S is what a filled market
        // order holds.
        Trade.Contract k = server.trade.contracts.get(server.trade.contracts.size() - 1);
        assertEquals(mobile, k.mobile);
        assertEquals("S", k.state);
        assertEquals(new BigDecimal("3995.50"), member.balance);
        View row = positions.getChildAt(0);
        // The row's order id must match the server's contract, tying the row to this purchase.
        assertEquals(k.orderId, text(row, R.id.textView144));
        // bought today: no sale before the next day
        assertEquals("卖  出", text(row, R.id.textView140));
        // Bought today, so the sell button shows its label but stays disabled.
        assertFalse(row.findViewById(R.id.textView140).isEnabled());
    }

    /** A verified member of the stand-in with this balance. */
    static Users.User member(String mobile, String balance) {
        // Adds the user, fills in name and ID as if verified, and credits the balance through the
        // money ledger, so buying needs no verification step.
        Users.User u = server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        u.name = "李四";
        u.identityNo = "110101199001" + mobile.substring(5);
        server.money.move(u, new BigDecimal(balance), "C", "充值");
        return u;
    }

    /** A tab of the trade screen: 0 买入, 1 卖出, 2 结算. */
    static void tradeTab(MainActivity main, int tab) {
        // The tab buttons are the children of the first child of home_tab_layout, so the index
        // picks the tab by position.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.transactionFragment.transactionFragment2.getView()
                .findViewById(R.id.home_tab_layout)).getChildAt(0);
        click(strip.getChildAt(tab));
    }

    /** Buys on the form at a limit price and confirms. */
    static void buyAtLimit(View form, String price) {
        // Clicking title2 before setting amount_view makes the order use the typed price, which
        // the confirm popup must then show followed by 元.
        click(form.findViewById(R.id.title2));
        ((AmountView) form.findViewById(R.id.amount_view)).setText(price);
        idle(300);
        click(form.findViewById(R.id.btn_login));
        View confirm = popup();
        assertEquals(price + "元", text(confirm, R.id.textView32));
        // Reads the fragment through MainActivity.instance, so it needs a started MainActivity.
        loadsDone(MainActivity.instance.transactionFragment.transactionFragment2.transactionFragment22);
        // Confirming after the loads settle means the pending row seen later comes from a reload
        // after this order.
        click(confirm.findViewById(R.id.positiveButton));
    }

    /**
     * The positions list of the 卖出 tab's fragment; it needs that fragment's view to exist.
     */
    static RecyclerView positions(MainActivity main) {
        return (RecyclerView) main.transactionFragment.transactionFragment2.transactionFragment22.getView()
                .findViewById(R.id.recyclerview_goods);
    }

    /** Waits until row i of the list, loaded, shows this on its action button. */
    static View rowButton(final RecyclerView list, final int i, final String label) {
        // Returns the button only once the label matches, so callers can click it right away.
        waitUntil("row " + i + " " + label, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment's loads must be done as well, otherwise a row with the right label
                // could be replaced by the reload in progress.
                return loaded(MainActivity.instance.transactionFragment.transactionFragment2.transactionFragment22)
                        && list.getChildCount() > i && text(list.getChildAt(i), R.id.textView140).equals(label);
            }
        });
        return list.getChildAt(i).findViewById(R.id.textView140);
    }

    @Test
    public void positionsFollowThePushesAndAPendingBuyIsCancelled() {
        // The market price is set before the orders, so 11.50 is what limit prices are set
        // against.
        server.market.trade("000001", new BigDecimal("11.50"));
        String mobile = newMobile();
        Users.User u = member(mobile, "3000");
        MainActivity main = launchMain();
        View form = QuoteTest.tradeScreen(main, "平安银行");
        // logged out, the positions tab asks for a login
        tradeTab(main, 1);
        expectToast("请先登录");
        logIn(next(LoginActivity.class), mobile);
        balanceShown(form, u);

        // A buy limit of 11.30 under the 11.50 market does not fill, so the row offers 买入撤单.
        buyAtLimit(form, "11.30");
        final RecyclerView list = positions(main);
        View button = rowButton(list, 0, "买入撤单");
        assertEquals("委托价11.30元", text(list.getChildAt(0), R.id.textView120));
        // Nothing is owed yet for the pending order: textView1 on the tab reads 0.00元 here, and
        // 1.50元 after a night held in the next test.
        assertEquals("0.00元", text(main.transactionFragment.transactionFragment2.transactionFragment22.getView(), R.id.textView1));

        // the undo dialog is up when the order fills: the push turns the row into a position
        click(button);
        View undo = popup();
        assertEquals("买入撤单", text(undo, R.id.title1));
        assertEquals("委托价 11.30元", text(undo, R.id.textView31));
        // A trade at 11.20 reaches the 11.30 limit and fills while the undo dialog is still open.
        server.market.trade("000001", new BigDecimal("11.20"));
        assertFalse(rowButton(list, 0, "卖  出").isEnabled());
        click(undo.findViewById(R.id.positiveButton));
        // The still-open dialog then tries to cancel a filled order and must be refused.
        expectToast("委托已成交，不能撤单");
        click(undo.findViewById(R.id.negativeButton));
        // a later trade moves the floating P/L through the push
        server.market.trade("000001", new BigDecimal("11.40"));
        waitUntil("the floating P/L", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(list.getChildAt(0), R.id.textView124).equals("40.00");
            }
        });

        // a second limit order is cancelled and its money comes back
        tradeTab(main, 0);
        // A limit of 11.00 is under the 11.40 market, so this order stays pending at the top of
        // the list.
        buyAtLimit(form, "11.00");
        click(rowButton(list, 0, "买入撤单"));
        click(popup().findViewById(R.id.positiveButton));
        expectToast("撤单成功");
        // After the cancel the filled position is back in row 0 and the cancelled order leaves the
        // list.
        rowButton(list, 0, "卖  出");
        waitUntil("one row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        // 3000 minus the filled order's 1004.50 is 1995.50; the cancelled order's money is back in
        // full.
        assertEquals(new BigDecimal("1995.50"), u.balance);
    }

    /** Pulls the list of this refresh layout down, as a finger does. */
    static void pullDown(View refresh) {
        // A downward drag from 20 to 300 pixels down the middle of the layout starts its
        // pull-to-refresh.
        drag(refresh, refresh.getWidth() / 2f, 20, refresh.getWidth() / 2f, 300);
    }

    static Date daysAgo(int days) {
        // The long constant makes the product long, so large day counts do not overflow int.
        return new Date(System.currentTimeMillis() - days * 86400000L);
    }

    @Test
    public void aHeldPositionTakesMarginSellsAtALimitCancelsAndSellsAtMarket() {
        server.market.trade("000001", new BigDecimal("11.50"));
        String mobile = newMobile();
        Users.User u = member(mobile, "3000");
        // loginAs starts the app already logged in, so the form opens with the balance.
        MainActivity main = loginAs(mobile);
        View form = QuoteTest.tradeScreen(main, "平安银行");
        // Without waiting for 1004.50 the market buy could be sent before the total is computed.
        calculated(form, "1004.50");
        click(form.findViewById(R.id.btn_login));
        View buy = popup();
        loadsDone(main.transactionFragment.transactionFragment2.transactionFragment22);
        click(buy.findViewById(R.id.positiveButton));
        final RecyclerView list = positions(main);
        rowButton(list, 0, "卖  出");
        // bought yesterday: after a pull the position can be sold and owes a night's fee
        Trade.Contract k = server.trade.contracts.get(server.trade.contracts.size() - 1);
        // The contract is changed in the server's memory; the app only sees it after the pull
        // refresh below.
        k.bought = daysAgo(1);
        View tab = main.transactionFragment.transactionFragment2.transactionFragment22.getView();
        pullDown(tab.findViewById(R.id.refreshLayout));
        waitUntil("a day held", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(list.getChildAt(0), R.id.textView145).equals("1天");
            }
        });
        // Held one day, the sell button is enabled, and the night's fee of 1.50元 shows on the tab.
        assertTrue(list.getChildAt(0).findViewById(R.id.textView140).isEnabled());
        assertEquals("1.50元", text(tab, R.id.textView1));

        // margin: empty and not a multiple of 100 are refused, 200 raises the stop-loss
        click(list.getChildAt(0).findViewById(R.id.textView23));
        View add = popup();
        // The stop-loss before any extra margin is -800元.
        assertEquals("-800元", text(add, R.id.textView4));
        click(add.findViewById(R.id.positiveButton));
        expectToast("输入的金额不正确");
        type(add.findViewById(R.id.editText1), "250");
        click(add.findViewById(R.id.positiveButton));
        expectToast("追加的金额必须为100的整数倍");
        // Too large an amount gets the same toast as an empty one.
        type(add.findViewById(R.id.editText1), "10000000000");
        click(add.findViewById(R.id.positiveButton));
        expectToast("输入的金额不正确");
        type(add.findViewById(R.id.editText1), "200");
        // Typing 200 previews the stop-loss moving from -800 to -1000; this preview text has one
        // decimal.
        assertEquals("-1000.0元", text(add, R.id.textView5));
        click(add.findViewById(R.id.positiveButton));
        expectToast("追加成功");
        waitUntil("the new stop-loss", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(list.getChildAt(0), R.id.textView87).equals("止损线-1000.00元");
            }
        });
        // The 200 of margin comes out of the balance: 1995.50 minus 200 is 1795.50.
        assertEquals(new BigDecimal("1795.50"), u.balance);

        // a limit sell beyond the daily limit is refused; within it the order waits
        click(rowButton(list, 0, "卖  出"));
        View sell = popup();
        assertEquals("平安银行(000001)", text(sell, R.id.textView29));
        // title2 switches the sell popup to a limit price in amount_sell.
        click(sell.findViewById(R.id.title2));
        ((AmountView) sell.findViewById(R.id.amount_sell)).setText("13.00");
        click(sell.findViewById(R.id.positiveButton));
        // 13.00 is refused as outside the day's price limits for this stock.
        expectToast("委托价格超出涨跌停范围");
        ((AmountView) sell.findViewById(R.id.amount_sell)).setText("11.80");
        // 11.80 is accepted and the order waits, as it is above the market.
        click(sell.findViewById(R.id.positiveButton));
        // the push turns the button at once; the limit price (and the undo it offers) come with the list's reload
        waitUntil("the limit on the row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(list.getChildAt(0), R.id.textView120).equals("卖出价11.80元");
            }
        });
        // Cancelling the limit sell leaves the position, which offers 卖  出 again.
        click(rowButton(list, 0, "卖出撤单"));
        assertEquals("卖出价11.80元", text(list.getChildAt(0), R.id.textView120));
        View undo = popup();
        assertEquals("卖出价 11.80元", text(undo, R.id.textView31));
        click(undo.findViewById(R.id.positiveButton));
        expectToast("撤单成功");

        // at market it settles: the row leaves, the money and the history show it
        server.market.trade("000001", new BigDecimal("11.60"));
        click(rowButton(list, 0, "卖  出"));
        click(popup().findViewById(R.id.positiveButton));
        waitUntil("the empty positions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter's item count is checked, not the child count, as the list's last
                // child view may not go away at once.
                return list.getAdapter().getItemCount() == 0;
            }
        });
        // The sale returned 1220.00, the amount the settled row shows: 1795.50 plus 1220.00 is
        // 3015.50.
        assertEquals(new BigDecimal("3015.50"), u.balance);
        tradeTab(main, 2);
        final RecyclerView settled = (RecyclerView) main.transactionFragment.transactionFragment2.transactionFragment23
                .getView().findViewById(R.id.recyclerview_goods);
        waitUntil("the settled row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settled.getChildCount() == 1;
            }
        });
        View row = settled.getChildAt(0);
        assertEquals(k.orderId, text(row, R.id.textView144));
        assertEquals("1220.00元", text(row, R.id.textView5));
        // The close method reads 市价卖出 as the sale was at market.
        assertEquals("市价卖出", text(row, R.id.textView44));
    }

    /** A strategy the member settled days ago. */
    static void settledBefore(String mobile, int day) {
        Trade.Contract k = new Trade.Contract();
        // Ending the order id with the day keeps the ids distinct for each day number.
        k.orderId = "JC" + mobile + day;
        k.mobile = mobile;
        k.kind = "JC";
        k.stockCode = "000002";
        k.stockName = "万科A";
        k.lever = 5;
        k.quantity = 600;
        k.deposit = new BigDecimal("1000.00");
        k.serviceFee = new BigDecimal("7.50");
        k.dailyFee = new BigDecimal("2.50");
        k.stopLoss = new BigDecimal("800.00");
        k.orderPrice = k.buyPrice = new BigDecimal("8.00");
        k.sellPrice = new BigDecimal("8.10");
        k.profit = new BigDecimal("60.00");
        k.returned = new BigDecimal("1060.00");
        k.state = "C";
        k.closeMethod = "市价卖出";
        // Held one day before settling; a larger day means an older sale.
        k.ordered = k.bought = daysAgo(day + 1);
        k.sold = daysAgo(day);
        server.trade.contracts.add(k);
    }

    @Test
    public void settledHistoryIsEmptyThenPagesByFifteen() {
        String mobile = newMobile();
        MainActivity main = loginAs(mobile);
        // tab3Tv leads to the trade screen; the 结算 tab is then chosen.
        click(main.tab3Tv);
        tradeTab(main, 2);
        final View tab = main.transactionFragment.transactionFragment2.transactionFragment23.getView();
        waitUntil("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A GONE list means the empty view is shown in its place.
                return tab.findViewById(R.id.recyclerview_goods).getVisibility() == View.GONE;
            }
        });
        // Adds contracts for days 16 down to 1, sixteen in all, only after the empty view is seen.
        for (int day = 16; day >= 1; day--) settledBefore(mobile, day);
        final RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerview_goods);
        pullDown(tab.findViewById(R.id.refreshLayout));
        waitUntil("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Sixteen settled contracts give a first page of 15.
                return list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 15;
            }
        });
        // newest first; a row opens its details
        View first = list.getChildAt(0);
        // Newest first: the top row is the one sold one day ago.
        assertEquals("JC" + mobile + 1, text(first, R.id.textView144));
        click(first.findViewById(R.id.textView23));
        // The details toggle changes its label to 隐藏详情 and shows linearLayout2.
        assertEquals("隐藏详情", text(first, R.id.textView23));
        assertEquals(View.VISIBLE, first.findViewById(R.id.linearLayout2).getVisibility());
        // at the end of the list a pull up loads the second page
        list.scrollToPosition(14);
        idle(100);
        View refresh = tab.findViewById(R.id.refreshLayout);
        // An upward drag from near the bottom loads the next page, which adds the sixteenth
        // contract.
        drag(refresh, refresh.getWidth() / 2f, refresh.getHeight() - 20, refresh.getWidth() / 2f, refresh.getHeight() - 300);
        waitUntil("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 16;
            }
        });
    }
}
