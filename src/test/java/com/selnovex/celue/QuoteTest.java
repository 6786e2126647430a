/*
 * Drives the trade screen of a launched main activity against the test server's market. It covers
 * the quote header, the expandable minute and K-line charts, prices pushed after server trades,
 * the order-book fields, the watch-list star and the inline stock search. tradeScreen switches to
 * the third tab and polls until the buy tab shows the requested stock name, so every check after
 * it reads a view already bound to that stock. Each test launches or logs in through the
 * AppTestCase helpers, then compares the widgets with the server's own state.
 */
package com.selnovex.celue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.nukc.amountview.AmountView;
import com.selnovex.celue.util.FormatUtil;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A stock's quote and charts, and the star on the trade screen. */
public class QuoteTest extends AppTestCase {

    /**
     * Reads a TextView's text by id under the given root; the cast fails if the id names another
     * kind of view.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The buy tab of the trade screen, once it shows this stock. */
    static View tradeScreen(MainActivity main, final String name) {
        // The nested buy-tab fragment may not have a view yet right after this click, which is why
        // the name is polled below rather than read at once.
        click(main.tab3Tv);
        final MainActivity m = main;
        waitUntil("the quote of " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up on every poll because the nested fragment may create it
                // only after the tab switch.
                View v = m.transactionFragment.transactionFragment2.transactionFragment21.getView();
                return v != null && text(v, R.id.textView7).equals(name);
            }
        });
        // The view is read again after the wait instead of being kept from the callable, so the
        // caller gets the one that matched.
        return main.transactionFragment.transactionFragment2.transactionFragment21.getView();
    }

    @Test
    public void quoteBookChartsAndLiveUpdates() {
        MainActivity main = launchMain();
        final View v = tradeScreen(main, "平安银行");
        assertEquals("000001", text(v, R.id.textView19));
        BigDecimal price = server.market.price("000001");
        // The header and the first bid both render the server's price through
        // FormatUtil.formatMoney, so the expected text is built the same way instead of being
        // written out.
        assertEquals(FormatUtil.formatMoney(price.toPlainString()), text(v, R.id.textView22));
        assertEquals(FormatUtil.formatMoney(price.toPlainString()), text(v, R.id.textView106));

        // the charts open with the day's minutes and 60 days of K-line
        click(v.findViewById(R.id.textView23));
        // One click shows the details and the charts; the second click further down restores the
        // collapsed label.
        assertEquals("隐藏详情", text(v, R.id.textView23));
        assertEquals(View.VISIBLE, v.findViewById(R.id.linearLayout1).getVisibility());
        assertTrue(main.transactionFragment.stockMinuteList.size() > 0);
        assertEquals(60, main.transactionFragment.stockKLineList.size());
        assertEquals(View.VISIBLE, v.findViewById(R.id.timeline_chart).getVisibility());
        click(v.findViewById(R.id.textView23));
        assertEquals("展开详情", text(v, R.id.textView23));

        // a trade reaches the header through the websocket
        final String live = price.compareTo(new BigDecimal("12.10")) == 0 ? "12.11" : "12.10";
        server.market.trade("000001", new BigDecimal(live));
        waitUntil("the live price", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(v, R.id.textView22).equals(live);
            }
        });
        // the pushed book: bids on the buy side (买1), asks on the sell side (卖1)
        assertEquals(live, text(v, R.id.textView106));
        // The first ask sits one cent above the traded price, so a trade at 12.10 must show 12.11
        // on the sell side.
        assertEquals(new BigDecimal(live).add(new BigDecimal("0.01")).toPlainString(), text(v, R.id.textView126));

        // logged out, the star meets the server's refusal
        click(v.findViewById(R.id.imageView7));
        expectToast("登录已失效，请重新登录");

        // the inline search: one letter shows nothing, two find the stock
        final View results = v.findViewById(R.id.relativeLayout2);
        // After one letter and a 300 ms pause the result panel must still be hidden; the second
        // letter then triggers a search returning exactly one row.
        type(v.findViewById(R.id.editText), "g");
        idle(300);
        assertEquals(View.GONE, results.getVisibility());
        type(v.findViewById(R.id.editText), "gz");
        final RecyclerView list = (RecyclerView) v.findViewById(R.id.recyclerview_goods);
        waitUntil("the results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getVisibility() == View.VISIBLE && list.getChildCount() == 1;
            }
        });
        // Tapping the result loads the chosen stock, and tradeScreen is reused only to wait until
        // its name appears.
        click(list.getChildAt(0));
        tradeScreen(main, "贵州茅台");
        assertEquals(View.GONE, results.getVisibility());
        // a price over 1,000 is coloured against the previous close too
        BigDecimal bid = new BigDecimal(text(v, R.id.textView106).replace(",", ""));
        // Three-way choice against 1668.00: a higher bid expects the first colour, a lower one the
        // second, an equal one the third; a bid of 1670.00 expects 0xFFFF2D2C.
        int expected = bid.compareTo(new BigDecimal("1668.00")) > 0 ? 0xFFFF2D2C : bid.compareTo(new BigDecimal("1668.00")) < 0 ? 0xFF10BB1F : 0xFF666666;
        assertEquals(expected, ((TextView) v.findViewById(R.id.textView106)).getCurrentTextColor());
        // and a live price over 1,000 reaches the market-price field in a form the order can parse
        loadsDone(main.transactionFragment.transactionFragment2.transactionFragment21);
        server.market.trade("600519", new BigDecimal("1650.00"));
        waitUntil("the live price", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(v, R.id.textView22).equals("1,650.00");
            }
        });
        // Double.parseDouble would throw on "1,650.00", so this proves the amount field got the
        // price without the grouping comma and equal to 1650.
        assertEquals(1650, Double.parseDouble(((AmountView) v.findViewById(R.id.amount_view)).getText()), 0);
    }

    @Test
    public void starAddsAndRemovesTheShownStock() {
        // A fresh member starts with an empty watch list, so exactly one code is expected after
        // the first star.
        String mobile = newMobile();
        MainActivity main = loginAs(mobile);
        View v = tradeScreen(main, "平安银行");
        click(v.findViewById(R.id.imageView7));
        expectToast("加入自选");
        assertEquals(Arrays.asList("000001"), server.market.watchOf(mobile));
        final RecyclerView watch = (RecyclerView) main.optionalFragment.getView().findViewById(R.id.recyclerview_goods);
        waitUntil("the watch list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The optional tab's list must also reach one item, proving it refreshed from the
                // same server change.
                return watch.getAdapter().getItemCount() == 1;
            }
        });
        // A second click on the same star removes the stock, leaving the server's list empty.
        click(v.findViewById(R.id.imageView7));
        expectToast("取消自选");
        assertEquals(0, server.market.watchOf(mobile).size());
    }
}
