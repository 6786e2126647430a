/*
 * UI tests of the watch-list tab, the stock search screen and the edit screen, run against the
 * fake server that AppTestCase exposes as server.market and server.users. Each test seeds or reads
 * the server's per-mobile watch list, logs in, and clicks views by id. It then polls with
 * waitUntil, because rows and quotes arrive after the click returns. Rows are read back through
 * column and compared with the server state. column sees only rows that are attached, so the tests
 * first wait for the row count they expect.
 */
package com.selnovex.celue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovex.celue.stock.EditStockActivity;
import com.selnovex.celue.stock.SearchStockActivity;
import com.selnovex.celue.user.LoginActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The watch list, the stock search and editing the watch list. */
public class WatchListTest extends AppTestCase {

    /** The text of a view in each row of a list, top to bottom. */
    static List<String> column(RecyclerView list, int id) {
        // Only children the RecyclerView has laid out are counted, so rows scrolled out of view
        // are missing from the result.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must contain a TextView with this id; the text is copied as a String so
            // later comparisons do not depend on the view.
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void watchListShowsLiveQuotesAndSorts() {
        String mobile = newMobile();
        // Arrays.asList is fixed-size, so the codes are copied into an ArrayList the server can
        // change; the order given here is the order the list is expected to show.
        server.market.watch.put(mobile, new ArrayList<String>(Arrays.asList("600519", "000002", "601318")));
        final MainActivity main = launchMain();
        click(main.findViewById(R.id.tab2_tv));
        final View tab = main.optionalFragment.getView();
        final View placeholder = tab.findViewById(R.id.imageView21);
        // Before any login the tab shows the placeholder image in place of rows.
        waitUntil("the empty watch list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return placeholder.getVisibility() == View.VISIBLE;
            }
        });
        // logged out, the placeholder's way to the search asks for a login first
        click(placeholder);
        // The placeholder click is refused with a login prompt and opens the login screen, which
        // next picks up.
        expectToast("请先登录");
        // Logging in with the same mobile whose list was seeded makes the tab load those three
        // codes.
        logIn(next(LoginActivity.class), mobile);

        final RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerview_goods);
        waitUntil("the watch list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        // Once rows exist the placeholder is removed from layout (GONE), not merely hidden.
        assertEquals(View.GONE, placeholder.getVisibility());
        // The rows keep the server's order, not a sorted one.
        assertEquals(Arrays.asList("600519", "000002", "601318"), column(list, R.id.textView2));

        // a trade reaches the row through the websocket
        loadsDone(main.optionalFragment);
        // 000002 is the second seeded code, so its price cell is element 1 of the textView4
        // column.
        server.market.trade("000002", new BigDecimal("8.02"));
        waitUntil("the live quote", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return column(list, R.id.textView4).get(1).equals("8.02");
            }
        });

        // The first click orders the rows 000002, 601318, 600519 and the second gives exactly the
        // reverse, so the textView20 header toggles the sort direction.
        click(tab.findViewById(R.id.textView20));
        assertEquals(Arrays.asList("000002", "601318", "600519"), column(list, R.id.textView2));
        click(tab.findViewById(R.id.textView20));
        assertEquals(Arrays.asList("600519", "601318", "000002"), column(list, R.id.textView2));
        // by change: 000002 is up 2.04%, the lowest change would come first
        click(tab.findViewById(R.id.textView21));
        // After sorting by textView21 each adjacent pair is checked, so any number of rows is
        // covered.
        List<String> changes = column(list, R.id.textView1);
        for (int i = 1; i < changes.size(); i++) {
            // The percent sign is stripped before parsing; for "-1.20%" then "2.04%" the values
            // are -1.2 and 2.04, and -1.2 <= 2.04 passes.
            double a = Double.parseDouble(changes.get(i - 1).replace("%", ""));
            double b = Double.parseDouble(changes.get(i).replace("%", ""));
            // The whole column is the failure message, so a wrong order shows every value.
            assertEquals(changes.toString(), true, a <= b);
        }
    }

    @Test
    public void searchPicksAStockKeepsTheHistoryAndStarsIt() {
        final String mobile = newMobile();
        // The search is reached from the watch-list tab's function view while logged in.
        final MainActivity main = loginAs(mobile);
        click(main.findViewById(R.id.tab2_tv));
        click(main.optionalFragment.getView().findViewById(R.id.function));
        final SearchStockActivity search = next(SearchStockActivity.class);
        final View results = search.findViewById(R.id.relativeLayout2);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerview_goods);
        // one letter is too short to search
        type(search.findViewById(R.id.editText), "g");
        // A short idle gives any delayed search time to run, so the hidden results prove that one
        // letter starts no search.
        idle(300);
        assertEquals(View.GONE, results.getVisibility());
        // Two letters are enough to search, and exactly one matching row is expected.
        type(search.findViewById(R.id.editText), "gz");
        waitUntil("the results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getVisibility() == View.VISIBLE && list.getChildCount() == 1;
            }
        });
        assertEquals("贵州茅台", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        // Picking a row finishes the search, hands the code to the trade tab and checks that tab.
        click(list.getChildAt(0));
        assertTrue(search.isFinishing());
        assertEquals("600519", main.transactionFragment.stockCode);
        assertTrue(main.tab3Tv.isChecked());
        // The pick is stored in the "stock" preferences under key "0" as name, code and letters
        // joined by "--wwj--".
        assertEquals("贵州茅台--wwj--600519--wwj--GZMT", app.getSharedPreferences("stock", 0).getString("0", ""));
        waitUntil("the pick reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Integer.valueOf(1).equals tolerates a missing entry (null) while the report is
                // still on its way.
                return Integer.valueOf(1).equals(server.market.searches.get("600519"));
            }
        });

        // the history row's star adds the stock to the watch list and takes it off again
        click(main.tab2Tv);
        // A second search screen shows the stored pick as one history row.
        click(main.optionalFragment.getView().findViewById(R.id.function));
        final SearchStockActivity again = next(SearchStockActivity.class);
        final ViewGroup history = (ViewGroup) again.findViewById(R.id.linearLayout1);
        waitUntil("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getChildCount() == 1;
            }
        });
        assertEquals("600519", ((TextView) history.getChildAt(0).findViewById(R.id.textView2)).getText().toString());
        // The same star view first adds the code to the server's watch list, then removes it, each
        // time with its own toast.
        click(history.getChildAt(0).findViewById(R.id.textView1));
        expectToast("加入自选");
        assertEquals(Arrays.asList("600519"), server.market.watchOf(mobile));
        click(history.getChildAt(0).findViewById(R.id.textView1));
        expectToast("取消自选");
        assertEquals(0, server.market.watchOf(mobile).size());
        // clearing the history empties the rows and the preference
        click(again.findViewById(R.id.textView154));
        assertEquals(0, history.getChildCount());
        assertEquals(0, app.getSharedPreferences("stock", 0).getAll().size());
    }

    @Test
    public void editDeletesReordersAndSwipesAway() {
        final String mobile = newMobile();
        // Four codes are seeded so one delete, one drag and one swipe each leave rows to check.
        server.market.watch.put(mobile, new ArrayList<String>(Arrays.asList("600519", "000002", "601318", "600036")));
        final MainActivity main = loginAs(mobile);
        click(main.findViewById(R.id.tab2_tv));
        // On this tab the view with id back opens the edit screen.
        click(main.optionalFragment.getView().findViewById(R.id.back));
        final EditStockActivity edit = next(EditStockActivity.class);
        final RecyclerView list = (RecyclerView) edit.findViewById(R.id.cardList);
        waitUntil("the rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 4;
            }
        });
        // delete with nothing ticked does nothing
        click(edit.findViewById(R.id.function2));
        // After the idle the server still holds four codes, so the delete button made no call with
        // an empty selection.
        idle(300);
        assertEquals(4, server.market.watchOf(mobile).size());
        // Ticking the second row selects 000002.
        click(list.getChildAt(1).findViewById(R.id.checkBox));
        click(edit.findViewById(R.id.function2));
        waitUntil("the delete", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        loadsDone(edit);
        // Both the server and the rows drop 000002 and keep the others in order.
        assertEquals(Arrays.asList("600519", "601318", "600036"), server.market.watchOf(mobile));
        assertEquals(Arrays.asList("600519", "601318", "600036"), column(list, R.id.textView2));

        // the handle drags 600519 below 600036, a swipe takes 601318 off
        View handle = list.getChildAt(0).findViewById(R.id.textView1);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The window positions are subtracted to give the handle's centre in the list's own
        // coordinates; a handle at window (40, 300), 20 by 20, in a list at (0, 200) gives (50,
        // 110).
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        float row = list.getChildAt(0).getHeight();
        // Moving down 2.6 rows from the first row ends inside the third, so 600519 goes below both
        // other rows.
        drag(list, x, y, x, y + 2.6f * row);
        assertEquals(Arrays.asList("601318", "600036", "600519"), column(list, R.id.textView2));
        // A horizontal drag from 30% to 95% of the width through the middle of the top row swipes
        // that row, now 601318, away.
        drag(list, list.getWidth() * 0.3f, row / 2, list.getWidth() * 0.95f, row / 2);
        waitUntil("the swipe", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.market.watchOf(mobile).size() == 2 && list.getChildCount() == 2;
            }
        });
        // leaving the screen saves the order, and the watch list shows it
        click(edit.findViewById(R.id.back));
        closed(edit);
        final RecyclerView watch = (RecyclerView) main.optionalFragment.getView().findViewById(R.id.recyclerview_goods);
        waitUntil("the saved order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return column(watch, R.id.textView2).equals(Arrays.asList("600036", "600519"));
            }
        });
        assertEquals(Arrays.asList("600036", "600519"), server.market.watchOf(mobile));

        // a swipe the server refuses puts the row back and says why
        click(main.optionalFragment.getView().findViewById(R.id.back));
        final RecyclerView rows = (RecyclerView) next(EditStockActivity.class).findViewById(R.id.cardList);
        waitUntil("the rows again", () -> rows.getChildCount() == 2);
        // Dropping the session token makes the server reject the next call.
        server.users.sessions.remove(FirstActivity.token);
        // The swiped row is not removed for good: the refusal shows a toast and the list returns
        // to two rows.
        drag(rows, rows.getWidth() * 0.3f, row / 2, rows.getWidth() * 0.95f, row / 2);
        expectToast("登录已失效，请重新登录");
        waitUntil("the row back", () -> rows.getChildCount() == 2);
    }
}
