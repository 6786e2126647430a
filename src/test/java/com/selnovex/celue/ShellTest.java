/*
 * Exercises the app's start and shell: a process restart with a stored session and gesture lock,
 * runtime permissions and push registration, the update offer, tabs and back-to-exit, links
 * carried by pushes while logged out and in, push dialogs during use, and a session the server has
 * dropped. Much of the checked state lives in static fields of FirstActivity and MainActivity and
 * in SharedPreferences files, which is why tests restart the process or clear the started-activity
 * queue before launching again. viaLink imitates a tapped push by delivering a UMessage whose
 * param2 extra holds the link. popup() waits for a PopupWindow other than the one it last
 * returned, so consecutive dialogs are told apart.
 */
package com.selnovex.celue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnovex.celue.main.Lock9VerifyActivity;
import com.selnovex.celue.main.Lock9ViewActivity;
import com.selnovex.celue.main.WebViewActivity;
import com.selnovex.celue.money.Recharge1Activity;
import com.selnovex.celue.money.Withdraw1Activity;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.user.MyWelfareActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start, its shell and the ways into it. */
public class ShellTest extends AppTestCase {

    /** A logged-in member with the gesture lock on comes back to the unlock screen with a fresh profile and history. */
    @Test
    public void restartRestoresSessionProfileHistoryAndLock() {
        String mobile = newMobile();
        loginAs(mobile);
        // The name changes only on the server before the restart, so seeing it afterwards proves
        // the profile was fetched again.
        server.users.byMobile.get(mobile).name = "张三";
        // One search-history entry is stored with its fields joined by "--wwj--"; the code 000001
        // is its second field.
        app.getSharedPreferences("stock", 0).edit().putString("0", "平安银行--wwj--000001--wwj--payh").commit();
        lock(mobile);
        restartProcess();
        launch();
        Lock9VerifyActivity verify = next(Lock9VerifyActivity.class);
        assertEquals("张三", FirstActivity.user.getName());
        assertTrue(FirstActivity.userstate);
        // The history is loaded asynchronously after launch, so it is polled for.
        waitUntil("the search history", () -> FirstActivity.historyStock.size() == 1);
        assertEquals("000001", FirstActivity.historyStock.get(0).getStockCode());

        // forgot the pattern: the login password clears it and MainActivity (open=lock) offers a new one
        click(verify.findViewById(R.id.textView1));
        android.app.Dialog pwd = ShadowAlertDialog.getLatestDialog();
        // Confirming with an empty password is refused; the correct one clears the lock and opens
        // the screen for setting a new pattern.
        click(pwd.findViewById(R.id.button2));
        expectToast("请输入密码");
        type(pwd.findViewById(R.id.editText1), PASSWORD);
        click(pwd.findViewById(R.id.button2));
        next(MainActivity.class);
        Lock9ViewActivity set = next(Lock9ViewActivity.class);
        assertEquals("取  消", set.getIntent().getStringExtra("buttonname"));
        // The stored lock flag is off after the password route.
        assertFalse(app.getSharedPreferences("lock" + mobile, 0).getBoolean("lockon", false));

        // another account: MainActivity (open=login) logs in afresh
        lock(mobile);
        restartProcess();
        launch();
        verify = next(Lock9VerifyActivity.class);
        // The other-account link skips the pattern and leads to a logged-out login screen.
        click(verify.findViewById(R.id.textView3));
        next(MainActivity.class);
        next(LoginActivity.class);
        assertFalse(FirstActivity.userstate);
    }

    /** The missing permissions are asked for once; a refusal explains why, a grant registers for push. */
    @Test
    public void permissionsAreAskedForAndAGrantRegistersForPush() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = launchMain();
        PermissionsActivity ask = next(PermissionsActivity.class);
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // Results -1 and 0 mean denied and granted, so the first requested permission is refused
        // and the second allowed.
        ask.onRequestPermissionsResult(0, asked, new int[]{-1, 0});
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(help).getMessage().toString().startsWith("策略需要读取您的手机状态"));
        click(help.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(ask).getResultCode());
        // The queue is cleared so that a second resume starting nothing shows the request is not
        // repeated for the same main screen.
        drain();
        main.onResume();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertTrue("asked once per main screen: " + again, again == null);

        restartProcess();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        main = launchMain();
        ask = next(PermissionsActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Cleared so the wait below can only pass on a new registration after the grant.
        FirstActivity.devNumber = null;
        ask.onRequestPermissionsResult(0, asked, new int[]{0, 0});
        assertTrue(ask.isFinishing());
        // Robolectric does not deliver the result by itself, so it is handed to the main screen
        // explicitly.
        shadowOf(main).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), null);
        // The registration id is 32 characters long and must match the one PushAgent reports.
        waitUntil("the push registration", () -> FirstActivity.devNumber != null && FirstActivity.devNumber.length() == 32);
        assertEquals(PushAgent.getInstance(app).getRegistrationId(), FirstActivity.devNumber);
    }

    /** An optional update downloads its package; a forced one cannot be put off, only the app closed. */
    @Test
    public void updateOfferDownloadsAndChecksThePackage() {
        // A higher release on the server makes the launch offer an update; the finally block
        // resets it so later tests see none.
        server.content.releaseVersion = "9.9.9";
        server.content.releaseDesc = "修复已知问题";
        server.content.releasePkgUrl = server.h5Url + "/download/celue-9.9.9.apk";
        try {
            MainActivity main = launchMain();
            PopupWindow offer = popup();
            assertEquals("发现新版本:9.9.9\n\n修复已知问题", text(offer, R.id.message));
            assertEquals("取消", text(offer, R.id.negativeButton));
            click(offer.getContentView().findViewById(R.id.positiveButton));
            assertFalse(offer.isShowing());
            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            // The download is looked up by the id MainActivity kept, and must fetch the release
            // package into zzmarket.apk.
            DownloadManager.Request request = shadowOf(dm).getRequest(main.lastDownloadId);
            assertEquals(server.content.releasePkgUrl, shadowOf(request).getUri().toString());
            assertTrue(shadowOf(request).getDestination().toString().endsWith("/zzmarket.apk"));
            // (Robolectric's download cursor gives the sizes only through getLong, so the progress stays at 0)
            PopupWindow progress = popup();
            assertEquals("安装", text(progress, R.id.positiveButton));
            click(progress.getContentView().findViewById(R.id.positiveButton));
            // Install is ignored while the download has not finished, so the progress dialog
            // stays.
            assertTrue("nothing to install before the download ends", progress.isShowing() && !main.updateDialog.ok);

            server.content.releaseForced = true;
            restartProcess();
            main = launchMain();
            offer = popup();
            // A forced offer ignores dismiss; its negative button closes the app instead.
            offer.dismiss();
            assertTrue("a forced update cannot be dismissed", offer.isShowing());
            assertEquals("关闭应用", text(offer, R.id.negativeButton));
            click(offer.getContentView().findViewById(R.id.negativeButton));
            assertTrue(main.isFinishing());
        } finally {
            server.content.releaseVersion = null;
            server.content.releaseForced = false;
        }
    }

    /** The tabs, the login gate of My, back twice to leave, and the app noting when it goes to the background. */
    @Test
    public void tabsGateBackAndBackground() {
        MainActivity main = launchMain();
        click(main.tab2Tv);
        // Tab indices start at 0, so the second and third tabs give 1 and 2.
        assertEquals(1, main.getCurrentItem());
        click(main.tab3Tv);
        assertEquals(2, main.getCurrentItem());
        click(main.tab4Tv);
        expectToast("请先登录");
        next(LoginActivity.class);
        // My needs a login, so the pager stays on the trade tab and the check marks return to it.
        assertEquals(2, main.getCurrentItem());
        assertTrue(main.tab3Tv.isChecked());
        assertFalse(main.tab4Tv.isChecked());

        // The first back press only warns; a second one soon after finishes, as the end of this
        // test shows.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        expectToast("再按一次退出程序");
        assertFalse(main.isFinishing());

        leaveApp();
        assertTrue(FirstActivity.back);
        // Leaving the app records when, both in FirstActivity.lasttime and in the lock preferences
        // as lastuse.
        assertTrue(System.currentTimeMillis() - FirstActivity.lasttime < 5000);
        assertEquals(FirstActivity.lasttime, app.getSharedPreferences("lock", 0).getLong("lastuse", 0));
        returnToApp();
        assertFalse(FirstActivity.back);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** A push's link starts the app (FirstActivity's extras) and MainActivity follows it; logged out, the member pages ask for a login. */
    @Test
    public void linksOfAPushWhileLoggedOut() {
        // Each link picks a tab: main gives 0, mystock 1 with or without refresh, and transaction2
        // gives 2 with its stock code passed on.
        assertEquals(0, viaLink("zzapp://main").getCurrentItem());
        assertEquals(1, viaLink("zzapp://mystock").getCurrentItem());
        assertEquals(1, viaLink("zzapp://mystock?refresh").getCurrentItem());
        MainActivity main = viaLink("zzapp://transaction2?stockCode=600000");
        assertEquals(2, main.getCurrentItem());
        assertEquals("600000", main.transactionFragment.stockCode);
        // Login, join and recharge links open the login in register mode; withdraw and the two
        // trade sub-page links open it without a loginType.
        assertEquals("register", loginAfter("zzapp://login?loginType=register"));
        assertEquals("register", loginAfter("zzapp://join"));
        assertEquals("register", loginAfter("zzapp://recharge"));
        assertEquals(null, loginAfter("zzapp://withdraw?auctionId=1&productCode=2"));
        assertEquals(null, loginAfter("zzapp://transaction22"));
        assertEquals(null, loginAfter("zzapp://transaction23"));
        viaLink("zzapp://my");
        next(LoginActivity.class);

        // The Alipay link leaves the app through a view intent, while an http link of the H5
        // server opens WebViewActivity with it as the url extra.
        viaLink("zzapp://alipay/recharge");
        Intent web = nextIntent();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://ds.alipay.com/?from=mobileweb", web.getDataString());
        String page = server.h5Url + "/app/news";
        viaLink(page);
        assertEquals(page, next(WebViewActivity.class).getIntent().getStringExtra("url"));
    }

    /** Logged in, the links open the member pages and trade views themselves. */
    @Test
    public void linksOfAPushWhileLoggedIn() {
        loginAs(newMobile());
        assertEquals(3, viaLink("zzapp://my").getCurrentItem());
        viaLink("zzapp://recharge");
        next(Recharge1Activity.class);
        viaLink("zzapp://withdraw?auctionId=7&productCode=8");
        assertEquals("7", next(Withdraw1Activity.class).getIntent().getStringExtra("auctionId"));
        // Logged in, transaction23 selects the trade tab and the third page of its inner pager.
        MainActivity main = viaLink("zzapp://transaction23");
        assertEquals(2, main.getCurrentItem());
        View pager = main.transactionFragment.transactionFragment2.getView().findViewById(R.id.home_viewpager);
        assertEquals(2, ((android.support.v4.view.ViewPager) pager).getCurrentItem());
    }

    /** A push tapped while the app runs shows its text; with a link, 查看 opens it; the next push shows its own. */
    @Test
    public void pushWhileRunningShowsItsMessage() {
        launchMain();
        UMessage msg = new UMessage();
        msg.text = "新手福利已到账";
        // A link in param2 gives the dialog a 查看 button opening it; without one the button reads
        // 确定 and the negative is hidden.
        msg.extra.put("param2", server.h5Url + "/app/welfare");
        PushAgent.getInstance(app).deliver(msg);
        PopupWindow dialog = popup();
        assertEquals("新手福利已到账", text(dialog, R.id.message));
        assertEquals("查看", text(dialog, R.id.positiveButton));
        click(dialog.getContentView().findViewById(R.id.positiveButton));
        assertEquals(server.h5Url + "/app/welfare", next(WebViewActivity.class).getIntent().getStringExtra("url"));
        assertFalse(dialog.isShowing());

        msg = new UMessage();
        msg.text = "行情提醒";
        PushAgent.getInstance(app).deliver(msg);
        dialog = popup();
        assertEquals("行情提醒", text(dialog, R.id.message));
        assertEquals("确定", text(dialog, R.id.positiveButton));
        assertEquals(View.GONE, dialog.getContentView().findViewById(R.id.negativeButton).getVisibility());
    }

    /** An expired session (0008) shows the server's text; closing it logs out locally and opens the login. */
    @Test
    public void expiredSessionLogsOutToTheLogin() {
        String mobile = newMobile();
        MainActivity main = loginAs(mobile);
        idle(500);
        String devId = FirstActivity.devId;
        // Dropping every session of this mobile makes the server reject the token on the next
        // member request.
        server.users.sessions.values().removeIf(mobile::equals);
        // Opening the welfare page makes that request, so the expiry dialog appears over it.
        click(main.myFragment.getView().findViewById(R.id.relativeLayout6));
        MyWelfareActivity welfare = next(MyWelfareActivity.class);
        PopupWindow dialog = popup();
        assertEquals("登录已失效，请重新登录", text(dialog, R.id.message));
        click(dialog.getContentView().findViewById(R.id.positiveButton));
        next(LoginActivity.class);
        // The login screen and a MainActivity are both started, and the welfare page closes.
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(welfare.isFinishing());
        assertFalse(FirstActivity.userstate);
        assertEquals(2, main.getCurrentItem());
        SharedPreferences login = app.getSharedPreferences("login", 0);
        // Logging out removes the state and token but keeps devId, and clears the stored mobile.
        assertFalse(login.contains("userstate") || login.contains("token"));
        assertEquals(devId, login.getString("devId", ""));
        assertEquals("", app.getSharedPreferences("user", 0).getString("mobile", ""));
    }

    // ---- helpers ----

    /** Turns the gesture lock on for the member, as the lock settings store it. */
    private void lock(String mobile) {
        // Per-member lock preferences: the on flag plus a stored pattern.
        app.getSharedPreferences("lock" + mobile, 0).edit().putBoolean("lockon", true).putString("locknum", "0124").commit();
    }

    /** Starts the app as a tapped push does (MyApplication.openPush) and returns the main screen. */
    private MainActivity viaLink(String link) {
        // A running main screen is finished and the app sent to the background, so the push starts
        // afresh through FirstActivity.
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
            leaveApp();
        }
        // Clearing the queue makes the next() calls below see only activities this push starts.
        drain();
        UMessage msg = new UMessage();
        msg.text = "";
        msg.extra.put("param2", link);
        PushAgent.getInstance(app).deliver(msg);
        next(FirstActivity.class);
        MainActivity main = next(MainActivity.class);
        // Gives MainActivity time to act on the link before the caller inspects it.
        idle(200);
        return main;
    }

    /** The link opens the login; returns its loginType. */
    private String loginAfter(String link) {
        viaLink(link);
        return next(LoginActivity.class).getIntent().getStringExtra("loginType");
    }

    private void drain() {
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent nextIntent() {
        final Intent[] started = new Intent[1];
        // Takes the next started intent off the queue, waiting until one exists.
        waitUntil("a started activity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The dialog popup() last returned, used to recognise the next one.
     */
    private PopupWindow shown;

    /** Waits for the next dialog the app pops up (MessageDialog and UpdateDialog are PopupWindows). */
    private PopupWindow popup() {
        final PopupWindow before = shown;
        waitUntil("a dialog", () -> {
            shown = shadowOf(app).getLatestPopupWindow();
            // Only a newly shown window counts, so one dialog is never returned twice.
            return shown != null && shown != before && shown.isShowing();
        });
        return shown;
    }

    private static String text(PopupWindow p, int id) {
        View v = p.getContentView().findViewById(id);
        // Fails with a clear assertion when the dialog lacks that view, before the cast.
        assertNotNull(v);
        return ((TextView) v).getText().toString();
    }
}
