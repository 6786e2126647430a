/*
 * Checks how the trade password is set, changed and recovered against the test server's user
 * records, and that the stored value is the MD5 hex of the last accepted password. Each test
 * creates a member with MoneyTestCase's member flags, logs in and opens a settings row, then
 * drives either the keypad popups, the ReSetPayPwdActivity form or the three-step
 * FindPayPwdActivity wizard. The wizard steps are found through the fragments that hold their
 * fields, and the test waits for the pager to move between steps since the server answers
 * asynchronously.
 */
package com.selnovex.celue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.selnovex.celue.bankcard.AddBankCardActivity1;
import com.selnovex.celue.bankcard.CheckBankActivity;
import com.selnovex.celue.user.FindPayPwdActivity;
import com.selnovex.celue.user.ReSetPayPwdActivity;
import com.selnovex.celue.util.MD5;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The trade password set (keypad popup or settings screen), changed and recovered. */
public class TradePasswordTest extends MoneyTestCase {

    /** Adding a card without a trade password: the keypad sets one in two rounds (M009), then the add card screen opens. */
    @Test
    public void keypadSetsTheTradePasswordBeforeAddingACard() {
        String mobile = newMobile();
        member(mobile, true, false, false);
        final CheckBankActivity bank = (CheckBankActivity) settingsRow(loginAs(mobile), R.id.relativeLayout4, CheckBankActivity.class);
        // relativeLayout2 shown means the member has no card yet, so the add button is what comes
        // next.
        waitUntil("no card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bank.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE;
            }
        });
        click(bank.findViewById(R.id.btn_cancel));
        // Passing the previous popup lets the helper wait for a new keypad; null for the first.
        PopupWindow first = nextKeypad(null);
        assertEquals("设置交易密码", text(first.getContentView(), R.id.title));
        assertEquals("请先设置您的6位数交易密码", text(first.getContentView(), R.id.textView1));
        keyIn(first, PAY_PWD);
        PopupWindow second = nextKeypad(first);
        assertEquals("再次确认您的6位数交易密码", text(second.getContentView(), R.id.textView1));
        // A different second entry is refused, and the keypad starts again at the first round.
        keyIn(second, "246810");
        expectToast("2次输入的密码不一致,请重新设置");
        PopupWindow again = nextKeypad(second);
        assertEquals("请先设置您的6位数交易密码", text(again.getContentView(), R.id.textView1));
        keyIn(again, PAY_PWD);
        // Two matching rounds set the password, and only then the add card screen opens.
        keyIn(nextKeypad(again), PAY_PWD);
        next(AddBankCardActivity1.class);
        // The server keeps the password as its MD5 hex, not as the digits.
        assertEquals(MD5.toMd5Hex32(PAY_PWD), server.users.byMobile.get(mobile).payPwd);
    }

    /** The settings screen in set mode (M009). */
    @Test
    public void settingsScreenSetsTheTradePassword() {
        String mobile = newMobile();
        member(mobile, true, false, false);
        ReSetPayPwdActivity screen = (ReSetPayPwdActivity) settingsRow(loginAs(mobile), R.id.relativeLayout2, ReSetPayPwdActivity.class);
        assertEquals("设置交易密码", text(screen, R.id.title));
        // Null skips the old password field, which this set mode does not check; a five-digit
        // entry is refused.
        submit(screen, null, "12345", "12345");
        expectToast("请输入任意6位数字");
        submit(screen, null, PAY_PWD, "135791");
        expectToast("两次输入的密码不一致");
        submit(screen, null, PAY_PWD, PAY_PWD);
        expectToast("密码设置成功");
        assertTrue(screen.isFinishing());
        assertEquals(MD5.toMd5Hex32(PAY_PWD), server.users.byMobile.get(mobile).payPwd);
    }

    /** The settings screen in change mode (M010): the old password is checked by the server. */
    @Test
    public void settingsScreenChangesTheTradePassword() {
        String mobile = newMobile();
        member(mobile, true, true, false);
        ReSetPayPwdActivity screen = (ReSetPayPwdActivity) settingsRow(loginAs(mobile), R.id.relativeLayout2, ReSetPayPwdActivity.class);
        assertEquals("修改交易密码", text(screen, R.id.title));
        // In change mode an empty old password is refused on the screen before anything is sent.
        submit(screen, "", "112233", "112233");
        expectToast("请输入原密码");
        // A wrong old password reaches the server and is refused with its message.
        submit(screen, "000000", "112233", "112233");
        expectToast("交易密码错误，请重新输入");
        submit(screen, PAY_PWD, "112233", "112233");
        expectToast("密码修改成功");
        assertTrue(screen.isFinishing());
        assertEquals(MD5.toMd5Hex32("112233"), server.users.byMobile.get(mobile).payPwd);
    }

    /** Forgotten: the SMS code (C001 type 3, C005), the ID's last six (M020), the new password (M011). */
    @Test
    public void forgottenTradePasswordIsResetBySmsAndId() {
        final String mobile = newMobile();
        member(mobile, true, true, false);
        ReSetPayPwdActivity screen = (ReSetPayPwdActivity) settingsRow(loginAs(mobile), R.id.relativeLayout2, ReSetPayPwdActivity.class);
        click(screen.findViewById(R.id.textView1));
        final FindPayPwdActivity find = next(FindPayPwdActivity.class);
        waitUntil("the SMS", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // smsToken is set once the code request has been answered, so typing before that
                // would be too early.
                return find.smsToken != null;
            }
        });
        View step1 = step(find, R.id.findvalidation);
        click(step1.findViewById(R.id.btn_login));
        expectToast("请输入验证码");
        // The test reads the code the server issued for this mobile.
        type(step1.findViewById(R.id.findvalidation), server.users.smsCode(mobile));
        click(step1.findViewById(R.id.btn_login));
        waitForPage(find, 1);

        View step2 = step(find, R.id.findcardid);
        click(step2.findViewById(R.id.btn_login));
        expectToast("请输入身份证号后6位");
        // The member's ID number is taken to end with mobile.substring(5); this is what the wizard
        // compares with.
        type(step2.findViewById(R.id.findcardid), mobile.substring(5));
        click(step2.findViewById(R.id.btn_login));
        waitForPage(find, 2);

        View step3 = step(find, R.id.resetpwd1);
        // Five digits are refused; both fields hold the same value, so it is the length that
        // fails.
        type(step3.findViewById(R.id.resetpwd1), "24681");
        type(step3.findViewById(R.id.resetpwd2), "24681");
        click(step3.findViewById(R.id.btn_login));
        expectToast("交易密码为6位数字");
        type(step3.findViewById(R.id.resetpwd1), "246810");
        type(step3.findViewById(R.id.resetpwd2), "246810");
        click(step3.findViewById(R.id.btn_login));
        expectToast("重置成功");
        assertTrue(find.isFinishing());
        assertEquals(MD5.toMd5Hex32("246810"), server.users.byMobile.get(mobile).payPwd);
    }

    /**
     * Types the old password only when one is given, then the new one twice, then submits.
     */
    private static void submit(ReSetPayPwdActivity screen, String old, String pwd1, String pwd2) {
        if (old != null) type(screen.findViewById(R.id.et_password), old);
        type(screen.findViewById(R.id.et_password1), pwd1);
        type(screen.findViewById(R.id.et_password2), pwd2);
        click(screen.findViewById(R.id.btn_login));
    }

    /** The view of the wizard step that holds this field. */
    private static View step(FindPayPwdActivity find, int field) {
        // Each wizard step is a fragment; the step is the first one whose view holds the field.
        for (Fragment f : find.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(field) != null) return f.getView();
        }
        // Reached when no step's view holds the field, for instance before that step's view
        // exists.
        throw new AssertionError("no step with that field");
    }

    private static void waitForPage(final FindPayPwdActivity find, final int page) {
        waitUntil("step " + (page + 1), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Pages count from 0, so page 1 is the second step, and the message says step page
                // + 1.
                return find.mViewPager.getCurrentItem() == page;
            }
        });
    }
}
