/*
 * Robolectric tests that drive the account settings through the app's own screens against a test
 * backend held in server. Each test logs in a fresh member from newMobile, goes from the My tab
 * through the gear into SettingActivity, then checks toasts, label text, shared preferences,
 * FirstActivity's static state and the backend's records. The helpers keep the steps readable.
 * openSettings, openLockSet and openFromSettings do the navigation. storeGesture and restart set
 * up the unlock screen at start, submit presses a screen's button and waits for its toast, and
 * draw turns node numbers 1 to 9, row by row on the 3 by 3 pad, into touch events.
 */
package com.selnovex.celue;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.selnovex.celue.bankcard.CheckBankActivity;
import com.selnovex.celue.basic.Lock9View;
import com.selnovex.celue.main.Lock9VerifyActivity;
import com.selnovex.celue.main.Lock9ViewActivity;
import com.selnovex.celue.main.Lock9ViewSetActivity;
import com.selnovex.celue.main.LockSetActivity;
import com.selnovex.celue.user.FeedbackActivity;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.user.NameVerifyActivity;
import com.selnovex.celue.user.ReSetPayPwdActivity;
import com.selnovex.celue.user.ReSetPwdActivity;
import com.selnovex.celue.user.SettingActivity;
import com.selnovex.celue.util.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings a member reaches from the My tab's gear (SettingActivity): the gesture lock and
 * its unlock at start, real-name verification, the login password, feedback and
 * logging out.
 */
public class AccountSettingsTest extends AppTestCase {

    @Test
    public void settingsOpenTheAccountScreensAndLogOut() {
        // Row i must open screens[i].
        MainActivity main = loginAs(newMobile());
        SettingActivity settings = openSettings(main);
        int[] rows = {R.id.relativeLayout1, R.id.relativeLayout2, R.id.relativeLayout3, R.id.relativeLayout4, R.id.relativeLayout5};
        Class<?>[] screens = {ReSetPwdActivity.class, ReSetPayPwdActivity.class, LockSetActivity.class,
                CheckBankActivity.class, FeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings.findViewById(rows[i]));
            // asSubclass narrows Class<?> so that next() accepts it. Finishing each screen brings
            // settings back to the front for the next row.
            next(screens[i].asSubclass(android.app.Activity.class)).finish();
        }
        // The token is read before logout clears it, so the backend can be checked for the ended
        // session.
        String token = FirstActivity.token;
        click(settings.findViewById(R.id.btn_logout));
        // Logout finishes on a background task, so the test waits until the screen is closing and
        // the static login flag has been cleared.
        waitUntil("the logout", () -> settings.isFinishing() && !FirstActivity.userstate);
        assertNull("M017 ended the session", server.users.byToken(token));
        assertFalse(app.getSharedPreferences("login", 0).getBoolean("userstate", false));
        // Once logged out, the My tab asks for a login and opens the login screen.
        click(main.findViewById(R.id.tab4_tv));
        expectToast("请先登录");
        next(LoginActivity.class);
    }

    @Test
    public void setGestureLock() {
        String mobile = newMobile();
        LockSetActivity lockSet = openLockSet(loginAs(mobile));
        Switch on = lockSet.findViewById(R.id.switch1);
        // A new member has no gesture lock, so the switch starts off.
        assertFalse(on.isChecked());
        click(on);
        Lock9ViewActivity set = next(Lock9ViewActivity.class);
        assertEquals("取  消", text(set, R.id.textView3));
        // Three nodes are too few; a pattern needs at least four points.
        draw(set, 1, 2, 3);
        assertEquals("请连续绘制4个以上的点", text(set, R.id.textView2));
        // a node passed again counts once: 1-2-5-2-3 is the pattern 1253
        draw(set, 1, 2, 5, 2, 3);
        // A valid first draw moves to the confirm step, and textView3 changes from cancel to
        // reset.
        assertEquals("确认手势密码", text(set, R.id.textView1));
        assertEquals("重新设置", text(set, R.id.textView3));
        // 1478 does not match 1253, so the confirm step rejects it.
        draw(set, 1, 4, 7, 8);
        assertEquals("与上一次绘制不一致，请重新绘制", text(set, R.id.textView2));
        // 1-2-5-3 repeats the pattern 1253 recorded above and completes the setup.
        draw(set, 1, 2, 5, 3);
        expectToast("手势设置成功");
        assertTrue(set.isFinishing());
        // Stored per member, in a preferences file named "lock" plus the mobile.
        assertEquals("1253", app.getSharedPreferences("lock" + mobile, 0).getString("locknum", ""));
        assertTrue(app.getSharedPreferences("lock" + mobile, 0).getBoolean("lockon", false));
    }

    @Test
    public void unlockAtStartWithGestureOrLoginPasswordOrSwitchAccount() {
        String mobile = newMobile();
        MainActivity main = loginAs(mobile);
        storeGesture(mobile, "14789");
        Lock9VerifyActivity verify = restart();
        // 1478 is not 14789; four tries are left, so five are allowed in all.
        draw(verify, 1, 4, 7, 8);
        assertEquals("手势密码错误，您还有4次机会", text(verify, R.id.textView2));
        // The correct pattern unlocks and moves on to MainActivity.
        draw(verify, 1, 4, 7, 8, 9);
        next(MainActivity.class);

        // the tries left hold in a reopened screen; the lockout then holds on the settings' check too
        verify = restart();
        // Four wrong draws here and one more in a new screen make five, and the fifth locks the
        // account.
        for (int i = 0; i < 4; i++) draw(verify, 1, 4, 7, 8);
        verify = restart();
        draw(verify, 1, 4, 7, 8);
        assertEquals("错误次数太多，您的账号被锁定10分钟", text(verify, R.id.textView2));
        // While the account is locked, even the correct pattern on the settings check screen
        // starts nothing.
        click(openLockSet(main).findViewById(R.id.relativeLayout3));
        draw(next(Lock9ViewSetActivity.class), 1, 4, 7, 8, 9);
        assertNull(shadowOf(app).getNextStartedActivity());

        // forgotten gesture: the login password (C012) clears it and the set screen opens
        verify = restart();
        // textView1 on the unlock screen opens the login password dialog.
        click(verify.findViewById(R.id.textView1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.editText1), "wrong-pass");
        click(dialog.findViewById(R.id.button2));
        expectToast("登录密码错误,请重新输入!");
        type(dialog.findViewById(R.id.editText1), PASSWORD);
        click(dialog.findViewById(R.id.button2));
        next(MainActivity.class);
        // The set screen opens in its first-time state (cancel label), with the lock turned off.
        assertEquals("取  消", text(next(Lock9ViewActivity.class), R.id.textView3));
        assertFalse(app.getSharedPreferences("lock" + mobile, 0).getBoolean("lockon", false));

        // switch account: logged out, the lock gone, the login screen open
        storeGesture(mobile, "14789");
        verify = restart();
        // textView3 on the unlock screen switches account.
        click(verify.findViewById(R.id.textView3));
        next(MainActivity.class);
        next(LoginActivity.class);
        assertFalse(FirstActivity.userstate);
        assertFalse(app.getSharedPreferences("login", 0).getBoolean("userstate", false));
        // The stored pattern is gone, so the default "" is read back.
        assertEquals("", app.getSharedPreferences("lock" + mobile, 0).getString("locknum", ""));
    }

    @Test
    public void changeAndClearGestureLock() {
        String mobile = newMobile();
        MainActivity main = loginAs(mobile);
        storeGesture(mobile, "14789");
        // The in-memory lock state is set to match the stored one, as if the lock had been loaded
        // at start; the final assertion checks the same static field.
        FirstActivity.lockon = true;
        FirstActivity.locknum = "14789";
        LockSetActivity lockSet = openLockSet(main);
        Switch on = lockSet.findViewById(R.id.switch1);
        assertTrue(on.isChecked());
        click(lockSet.findViewById(R.id.relativeLayout3));
        Lock9ViewSetActivity check = next(Lock9ViewSetActivity.class);
        // A wrong pattern on the check screen costs a try, just as on the unlock screen.
        draw(check, 1, 2, 3, 6);
        assertEquals("手势密码错误，您还有4次机会", text(check, R.id.textView2));
        draw(check, 1, 4, 7, 8, 9);
        Lock9ViewActivity set = next(Lock9ViewActivity.class);
        draw(set, 3, 5, 7, 8);
        draw(set, 3, 5, 7, 8);
        expectToast("手势设置成功");
        assertEquals("3578", app.getSharedPreferences("lock" + mobile, 0).getString("locknum", ""));

        // Turning the switch off asks for the current pattern first, which is now 3578.
        click(on);
        check = next(Lock9ViewSetActivity.class);
        draw(check, 3, 5, 7, 8);
        expectToast("手势密码已清除");
        assertFalse(FirstActivity.lockon);
        // The key is removed, not merely emptied.
        assertFalse(app.getSharedPreferences("lock" + mobile, 0).contains("locknum"));
    }

    @Test
    public void realNameVerificationFromTheCardSettings() {
        String mobile = newMobile();
        final CheckBankActivity bank = openFromSettings(mobile, R.id.relativeLayout4, CheckBankActivity.class);
        // The card screen is ready once its cancel button has a listener, so the test waits for
        // that.
        waitUntil("the card list", () -> bank.findViewById(R.id.btn_cancel).hasOnClickListeners());
        click(bank.findViewById(R.id.btn_cancel));
        expectToast("为了保障您的账户安全,请先进行实名认证");
        NameVerifyActivity verify = next(NameVerifyActivity.class);
        // The ID number embeds the member's mobile, so it differs per member. Its first 14
        // characters make a short number that fails the format check.
        String id = "110105" + mobile + "X";
        type(verify.findViewById(R.id.et_password), "张三");
        type(verify.findViewById(R.id.et_password1), id.substring(0, 14));
        submit(verify, "身份证号格式错误");
        type(verify.findViewById(R.id.et_password1), id);
        submit(verify, "实名认证成功");
        assertTrue(verify.isFinishing());
        Users.User member = server.users.byMobile.get(mobile);
        assertEquals("张三", member.name);
        assertEquals(id, member.identityNo);
        assertEquals("1", FirstActivity.user.getIdentitySt());
        // The masked form keeps the first six characters and everything from index 14 on.
        assertEquals("110105 **** **** " + id.substring(14), FirstActivity.user.getIdentityNo());
    }

    @Test
    public void changeLoginPassword() {
        String mobile = newMobile();
        ReSetPwdActivity reset = openFromSettings(mobile, R.id.relativeLayout1, ReSetPwdActivity.class);
        type(reset.findViewById(R.id.et_password), "wrong-old");
        type(reset.findViewById(R.id.et_password1), "newpass88");
        type(reset.findViewById(R.id.et_password2), "newpass89");
        // The button is enabled once all three fields have text, even though the new passwords
        // differ.
        assertTrue(reset.findViewById(R.id.btn_login).isEnabled());
        // The mismatch is reported before the old password is checked.
        submit(reset, "两次输入的密码不一致");
        type(reset.findViewById(R.id.et_password2), "newpass88");
        submit(reset, "原登录密码错误");
        type(reset.findViewById(R.id.et_password), PASSWORD);
        submit(reset, "修改密码成功");
        assertTrue(reset.isFinishing());
        // The backend stores the MD5 hex of the new password.
        assertEquals(MD5.toMd5Hex32("newpass88"), server.users.byMobile.get(mobile).pwd);
    }

    @Test
    public void sendFeedback() {
        String mobile = newMobile();
        FeedbackActivity feedback = openFromSettings(mobile, R.id.relativeLayout5, FeedbackActivity.class);
        type(feedback.findViewById(R.id.et_password1), "13800000000");
        // A contact without feedback text is rejected.
        submit(feedback, "请输入您的意见");
        type(feedback.findViewById(R.id.et_password2), "行情刷新再快一点");
        submit(feedback, "小象已收到您的建议,我们会越做越好的!");
        assertTrue(feedback.isFinishing());
        // The last feedback record that the backend received.
        com.alibaba.fastjson.JSONObject sent = server.content.feedback.get(server.content.feedback.size() - 1);
        assertEquals(mobile, sent.getString("mobile"));
        assertEquals("13800000000", sent.getString("contact"));
        assertEquals("行情刷新再快一点", sent.getString("content"));
    }

    private SettingActivity openSettings(MainActivity main) {
        click(main.findViewById(R.id.tab4_tv));
        // function is the gear on the My tab.
        click(main.myFragment.getView().findViewById(R.id.function));
        return next(SettingActivity.class);
    }

    private LockSetActivity openLockSet(MainActivity main) {
        click(openSettings(main).findViewById(R.id.relativeLayout3));
        return next(LockSetActivity.class);
    }

    /** The screen a settings row opens, for a member logged in as this mobile. */
    private <T extends android.app.Activity> T openFromSettings(String mobile, int row, Class<T> screen) {
        click(openSettings(loginAs(mobile)).findViewById(row));
        return next(screen);
    }

    /** The gesture lock as Lock9ViewActivity stores it for this member. */
    private void storeGesture(String mobile, String digits) {
        // commit writes synchronously, so the next restart sees the lock.
        app.getSharedPreferences("lock" + mobile, 0).edit().putBoolean("lockon", true).putString("locknum", digits).commit();
    }

    /** Starts the app again from its launcher; with the lock on it opens the unlock screen. */
    private Lock9VerifyActivity restart() {
        // With the lock stored, launching the app opens the unlock screen first.
        launch();
        return next(Lock9VerifyActivity.class);
    }

    /** Taps the screen's submit button (btn_login on these screens) and waits for its message. */
    private static void submit(android.app.Activity a, String message) {
        click(a.findViewById(R.id.btn_login));
        expectToast(message);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Draws on the activity's gesture pad: down on the first node, moves over the others, up on the last. */
    private static void draw(android.app.Activity a, int... nodes) {
        Lock9View pad = a.findViewById(R.id.lock_9_view);
        waitUntil("the pad laid out", () -> pad.getWidth() > 0);
        // The pad's grid is the centred square of its shorter side, three cells each way. Node n
        // sits at the centre of column (n-1) % 3 and row (n-1) / 3, so node 5 is the middle cell.
        float side = Math.min(pad.getWidth(), pad.getHeight()), cell = side / 3;
        float left = (pad.getWidth() - side) / 2, top = (pad.getHeight() - side) / 2;
        long t = SystemClock.uptimeMillis();
        // The loop runs once more than there are nodes: the index is clamped, so the extra pass
        // sends ACTION_UP on the last node.
        for (int i = 0; i <= nodes.length; i++) {
            int n = nodes[Math.min(i, nodes.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time t and is stamped 40 ms after the one before.
            MotionEvent e = MotionEvent.obtain(t, t + 40 * i, action, left + cell * (n % 3 + 0.5f), top + cell * (n / 3 + 0.5f), 0);
            pad.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs the main looper's pending work so the pad's results show before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
