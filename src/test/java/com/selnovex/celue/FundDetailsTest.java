/*
 * Drives the fund details screen for a logged-in member whose flows are seeded straight into the
 * local backend: a red envelope moved back to a fixed day, a paid recharge and a withdrawal. It
 * checks the flow rows and their date headers, the type filter, the day totals chosen on the year,
 * month and day wheels, and the reload while the server is down. The helpers open the filter
 * panel, return the new date dialog, and join a row's or the totals panel's fields into one
 * space-separated string so that one assertion covers them all.
 */
package com.selnovex.celue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.selnovex.celue.basic.wheelview.WheelView;
import com.selnovex.celue.money.OrderActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.BackendServer;
import backend.Users;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Fund details: the flows by type (A002) under date headers, and one day's totals (A005) from the date wheel. */
public class FundDetailsTest extends MoneyTestCase {

    @Test
    public void fundDetailsListFlowsByTypeAndTotalADay() throws Exception {
        String mobile = newMobile();
        Users.User u = member(mobile, true, true, true);
        server.money.move(u, new java.math.BigDecimal("8.88"), "R", "红包");
        // The move just made is the last ledger entry, so rewriting its time puts the 8.88 credit
        // on 2024-03-05 while the other two flows keep today's time; that split gives the two date
        // headers below.
        server.money.ledger.get(server.money.ledger.size() - 1).time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 10:00");
        credit(u, "500");
        server.money.move(u, new java.math.BigDecimal("-200"), "D", "提现至工商银行(4567)");

        MainActivity main = loginAs(mobile);
        click(my(main, R.id.relativeLayout7));
        final OrderActivity details = next(OrderActivity.class);
        final StickyListHeadersListView list = details.findViewById(R.id.rotate_header_list_view);
        waitUntil("the flows", () -> list.getAdapter().getCount() == 3);
        // Rows run newest first, so the withdrawal comes first with balance 8.88 + 500 - 200 =
        // 308.88.
        assertEquals("提现至工商银行(4567) 支出 -200.00 308.88", row(list, 0));
        assertEquals("充值 收入 500.00 508.88", row(list, 1));
        assertEquals("红包 收入 8.88 8.88", row(list, 2));
        StickyListHeadersAdapter flows = list.getAdapter();
        // The first two rows are today's and share a header; the backdated envelope sits under its
        // own header.
        assertEquals(flows.getHeaderId(0), flows.getHeaderId(1));
        assertNotEquals(flows.getHeaderId(1), flows.getHeaderId(2));
        assertEquals("2024-03-05 星期二", text(flows.getHeaderView(2, null, list), R.id.textView1));

        // Filter row 2 leaves only the withdrawal.
        filter(details, 2);
        waitUntil("the withdrawals", () -> list.getAdapter().getCount() == 1);
        assertEquals("提现至工商银行(4567) 支出 -200.00 308.88", row(list, 0));

        // a day without flows, as the wheels open: 2018-01-01
        click(day(details).findViewById(R.id.tv_ok));
        // The panel turning visible is taken as the sign that the day's totals have arrived.
        waitUntil("the day's totals", () -> details.findViewById(R.id.relativeLayout1).getVisibility() == View.VISIBLE);
        assertEquals("2018年01月01日 0.00 0.00", totals(details));

        Dialog wheels = day(details);
        // From the opening day 2018-01-01 the turns of 6, 2 and 4 land on 2024-03-05: 2018+6,
        // January+2, 1+4.
        turn((WheelView) wheels.findViewById(R.id.wv1), 6);
        turn((WheelView) wheels.findViewById(R.id.wv2), 2);
        turn((WheelView) wheels.findViewById(R.id.wv3), 4);
        click(wheels.findViewById(R.id.tv_ok));
        waitUntil("the day's totals", () -> totals(details).startsWith("2024年03月05日"));
        // Only the backdated 8.88 envelope falls on that day, as income, with no expense.
        assertEquals("2024年03月05日 8.88 0.00", totals(details));

        // the years run to the current one: today's flows
        Calendar now = Calendar.getInstance();
        wheels = day(details);
        // The wheels keep 2024-03-05, so each one turns by the difference to today; Calendar.MONTH
        // is zero-based, so minus 2 is the offset from March (on 15 August: 0 years, 7-2=5 months,
        // 15-5=10 days, or negative when today is before the 5th).
        turn((WheelView) wheels.findViewById(R.id.wv1), now.get(Calendar.YEAR) - 2024);
        turn((WheelView) wheels.findViewById(R.id.wv2), now.get(Calendar.MONTH) - 2);
        turn((WheelView) wheels.findViewById(R.id.wv3), now.get(Calendar.DAY_OF_MONTH) - 5);
        click(wheels.findViewById(R.id.tv_ok));
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(now.getTime());
        waitUntil("today's totals", () -> totals(details).startsWith(today));
        // Today's income is the 500 recharge and today's expense is the 200 withdrawal.
        assertEquals(today + " 500.00 200.00", totals(details));

        // the network down: a reload says so and does not show the previous page again
        server.stop();
        try {
            filter(details, 0);
            expectToast("亲,网络不通哦!");
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            // Restarting in finally gives the shared server field a running backend again whatever
            // the assertions did.
            server = BackendServer.start();
        }
    }

    /** Opens the filter panel and taps its row. */
    private static void filter(OrderActivity details, final int position) {
        click(details.findViewById(R.id.linearLayout1));
        final ListView rows = details.findViewById(R.id.selectbank);
        // performItemClick needs the row's view, so the test waits until the panel has laid it
        // out.
        waitUntil("the filter rows", () -> rows.getChildAt(position) != null);
        rows.performItemClick(rows.getChildAt(position), position, 0);
        idle(50);
    }

    /** The 日期 filter row: the year, month and day wheels. */
    private static Dialog day(OrderActivity details) {
        // Keeping the previous latest dialog lets the assertion prove that filter row 6 opened a
        // new one.
        Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        filter(details, 6);
        Dialog wheels = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotEquals(before, wheels);
        return wheels;
    }

    private static String row(StickyListHeadersListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        // The fields joined are the title, the type, the signed amount and the balance after the
        // flow.
        return text(v, R.id.textView1) + " " + text(v, R.id.textView3) + " " + text(v, R.id.textView4) + " " + text(v, R.id.textView6);
    }

    private static String totals(OrderActivity details) {
        View panel = details.findViewById(R.id.relativeLayout1);
        // The fields joined are the date, the income and the expense.
        return text(panel, R.id.textView5) + " " + text(panel, R.id.textView2) + " " + text(panel, R.id.textView4);
    }
}
