/*
 * Drives the account screens end to end through their views, with the in-process backend checked
 * afterwards for what the client sent. Each test starts from the My tab, which opens LoginActivity
 * while nobody is logged in, and follows the screens the app starts in turn via next(). SMS codes
 * come from server.users.smsCode once the screen's countdown shows, which means the send request
 * has gone out. The field() helper searches the fragment now in R.id.fragment_place, and page()
 * searches the recovery fragment tagged with a step flag. Login ends on Lock9ViewActivity, whose
 * skip button must be clicked before FirstActivity.userstate turns true.
 */
package com.selnovex.celue;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnovex.celue.main.Lock9ViewActivity;
import com.selnovex.celue.user.FindPwdActivity;
import com.selnovex.celue.user.JoinSendsmsActivity;
import com.selnovex.celue.user.JoinSuccActivity;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.util.MD5;

import org.junit.Test;

import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Getting into an account from the login screen the My tab opens: register, log in with the
 * password or an SMS code, and recover the login password. SMS codes are read from the
 * stand-in's log, as a user reads the phone.
 */
public class AccountTest extends AppTestCase {

    @Test
    public void registerWithSmsCode() {
        final String mobile = newMobile();
        final LoginActivity login = openLogin();
        // btn_qtlogin switches the login form to the register form, which the title then shows.
        click(login.findViewById(R.id.btn_qtlogin));
        assertEquals("注册", ((TextView) login.findViewById(R.id.title)).getText().toString());
        // the back key returns to the login form, its labels too
        login.onBackPressed();
        // Gives the fragment change from the back key time to run before the labels are read.
        idle(50);
        assertEquals("登录 立即注册", ((TextView) login.findViewById(R.id.title)).getText() + " " + ((TextView) login.findViewById(R.id.btn_qtlogin)).getText());
        click(login.findViewById(R.id.btn_qtlogin));
        type(field(login, R.id.et_usertel), mobile);
        // "Join8" has 5 characters, under the 8-20 range in the toast, so the form refuses it;
        // "Join8pass" below has 9 and passes.
        type(field(login, R.id.et_password), "Join8");
        click(field(login, R.id.btn_login));
        expectToast("请输入8-20位任意字符");
        type(field(login, R.id.et_password), "Join8pass");
        click(field(login, R.id.btn_login));
        JoinSendsmsActivity sms = next(JoinSendsmsActivity.class);
        // The countdown label appearing shows the SMS request was sent, so the server already
        // holds a code for this number.
        waitUntil("the countdown", () -> ((TextView) sms.findViewById(R.id.resend)).getText().toString().startsWith("重新获取("));
        type(sms.findViewById(R.id.et_password), server.users.smsCode(mobile));
        click(sms.findViewById(R.id.btn_login));
        next(JoinSuccActivity.class);
        expectToast("注册成功，请设置手势密码");
        Lock9ViewActivity gesture = next(Lock9ViewActivity.class);
        assertEquals("跳  过", ((TextView) gesture.findViewById(R.id.textView3)).getText().toString());
        // Registration finishes both the login screen and the SMS screen, not only the one on top.
        assertTrue(login.isFinishing() && sms.isFinishing());
        assertTrue(FirstActivity.userstate);
        assertEquals(mobile, FirstActivity.user.getMobile());
        // the client sends the lowercase MD5 hex of the typed password, never the password
        assertEquals("1cc6b5c06c2259b454c8605a36e7d3ae", server.users.byMobile.get(mobile).pwd);
    }

    @Test
    public void logInWithPassword() {
        String mobile = newMobile();
        server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        LoginActivity login = openLogin();
        type(field(login, R.id.et_usertel), mobile);
        type(field(login, R.id.et_password), "abc");
        // The button stays enabled with a 3-character password; the length check only runs on the
        // click and answers with a toast.
        assertTrue(field(login, R.id.btn_login).isEnabled());
        click(field(login, R.id.btn_login));
        expectToast("请输入8-20位任意字符");

        // MEM.005: the server's text, and recovery offered
        type(field(login, R.id.et_password), "wrong-pass");
        click(field(login, R.id.btn_login));
        // The positive button of the wrong-password dialog opens FindPwdActivity, which is
        // finished here to get back to the login form.
        click(dialogButton("登录密码错误", R.id.positiveButton));
        next(FindPwdActivity.class).finish();

        // MEM.001: registering this number offered
        String stranger = newMobile();
        type(field(login, R.id.et_usertel), stranger);
        type(field(login, R.id.et_password), PASSWORD);
        click(field(login, R.id.btn_login));
        // Accepting the offer turns the same login screen into the register form and keeps the
        // typed number, as the next two asserts check.
        click(dialogButton("该手机号未注册,是否立即注册?", R.id.positiveButton));
        assertEquals("注册", ((TextView) login.findViewById(R.id.title)).getText().toString());
        assertEquals(stranger, ((TextView) field(login, R.id.et_usertel)).getText().toString());

        // On the register form the same button switches back to the password login form.
        click(login.findViewById(R.id.btn_qtlogin));
        type(field(login, R.id.et_usertel), mobile);
        type(field(login, R.id.et_password), PASSWORD);
        click(field(login, R.id.btn_login));
        skipGestureAndCheckLoggedIn(login, mobile);
    }

    @Test
    public void logInWithSmsCode() {
        final String mobile = newMobile();
        server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        LoginActivity login = openLogin();
        // tv_yzmdl switches to the SMS-code login form, whose password field takes the code.
        click(field(login, R.id.tv_yzmdl));
        type(field(login, R.id.et_usertel), mobile);
        // A code typed before any was requested is refused with a toast, without a call to the
        // server.
        type(field(login, R.id.et_password), "123456");
        click(field(login, R.id.btn_login));
        expectToast("请先获取验证码");
        final TextView resend = (TextView) field(login, R.id.resend);
        click(resend);
        // The SMS-login countdown ends with "s重新获取", unlike the register screen's, which starts
        // with "重新获取(".
        waitUntil("the countdown", () -> resend.getText().toString().endsWith("s重新获取"));
        type(field(login, R.id.et_password), server.users.smsCode(mobile));
        click(field(login, R.id.btn_login));
        skipGestureAndCheckLoggedIn(login, mobile);
    }

    /** A login still running when the user backs out of the screen goes through. */
    @Test
    public void loginGoesThroughWhenTheScreenIsLeft() {
        final String mobile = newMobile();
        server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        LoginActivity login = openLogin();
        type(field(login, R.id.et_usertel), mobile);
        type(field(login, R.id.et_password), PASSWORD);
        click(field(login, R.id.btn_login));
        leftWhileLoggingIn(login, mobile);

        // Logs out so that the My tab opens the login screen again for the SMS-code round.
        MainActivity.instance.loginOut();
        click(MainActivity.instance.findViewById(R.id.tab4_tv));
        login = next(LoginActivity.class);
        click(field(login, R.id.tv_yzmdl));
        type(field(login, R.id.et_usertel), mobile);
        final TextView resend = (TextView) field(login, R.id.resend);
        click(resend);
        waitUntil("the countdown", () -> resend.getText().toString().endsWith("s重新获取"));
        type(field(login, R.id.et_password), server.users.smsCode(mobile));
        click(field(login, R.id.btn_login));
        leftWhileLoggingIn(login, mobile);
    }

    /**
     * Backs out while the request runs, lets the screen be destroyed, then waits for the session
     * to reach storage anyway.
     */
    private void leftWhileLoggingIn(LoginActivity login, final String mobile) {
        login.onBackPressed();
        closed(login);
        // The login counts as done once the "user" preferences hold this mobile.
        waitUntil("the login", () -> mobile.equals(app.getSharedPreferences("user", 0).getString("mobile", null)));
        // Lets the remaining callbacks run before the stored token is checked against the server.
        idle(300);
        assertNotNull(server.users.byToken(app.getSharedPreferences("login", 0).getString("token", null)));
    }

    @Test
    public void recoverLoginPasswordInFourSteps() {
        final String mobile = newMobile();
        Users.User member = server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        member.name = "李四";
        member.identityNo = "110105" + mobile + "7";
        LoginActivity login = openLogin();
        click(field(login, R.id.tv_wenti));
        final FindPwdActivity find = next(FindPwdActivity.class);
        click(page(find, 1, R.id.btn_login));
        expectToast("请输入手机号码");
        type(page(find, 1, R.id.findphone), mobile);
        click(page(find, 1, R.id.btn_login));
        // The pager index is one behind the flag page() uses: index 1 shows the flag-2 fields.
        waitUntil("the code page", () -> find.mViewPager.getCurrentItem() == 1);
        String code = server.users.smsCode(mobile);
        // Picks a wrong code that cannot equal the real one: if the server's code is "000000" it
        // types "111111", otherwise "000000".
        type(page(find, 2, R.id.findvalidation), code.equals("000000") ? "111111" : "000000");
        click(page(find, 2, R.id.btn_login));
        expectToast("验证码错误");
        type(page(find, 2, R.id.findvalidation), code);
        click(page(find, 2, R.id.btn_login));
        // a verified member proves the end of the ID number too
        waitUntil("the ID page", () -> find.mViewPager.getCurrentItem() == 2);
        // identityNo is "110105" + 11 digits + "7", 18 characters; substring(12) keeps the last 6,
        // e.g. mobile 13900000042 gives "000427".
        type(page(find, 3, R.id.findcardid), member.identityNo.substring(12));
        click(page(find, 3, R.id.btn_login));
        waitUntil("the password page", () -> find.mViewPager.getCurrentItem() == 3);
        type(page(find, 4, R.id.resetpwd1), "newpass88");
        type(page(find, 4, R.id.resetpwd2), "newpass88");
        click(page(find, 4, R.id.btn_login));
        expectToast("重置密码成功");
        assertTrue(find.isFinishing());
        assertEquals(MD5.toMd5Hex32("newpass88"), member.pwd);
    }

    private LoginActivity openLogin() {
        // Only works while nobody is logged in, so that the tab opens LoginActivity.
        click(launchMain().findViewById(R.id.tab4_tv));
        return next(LoginActivity.class);
    }

    /** After a login the gesture setup opens (跳  过); skipped, the member is logged in. */
    private void skipGestureAndCheckLoggedIn(final LoginActivity login, String mobile) {
        // textView3 is the skip button on the gesture screen.
        click(next(Lock9ViewActivity.class).findViewById(R.id.textView3));
        waitUntil("the login", () -> login.isFinishing() && FirstActivity.userstate);
        assertEquals(mobile, FirstActivity.user.getMobile());
        // The token the app holds must name a live session on the server.
        assertNotNull(server.users.byToken(FirstActivity.token));
    }

    /** A view of the form LoginActivity shows now (login, SMS login or register). */
    private static View field(Activity login, int id) {
        // Searches only the fragment now shown, so a view of a form that was swapped out is never
        // returned; a missing view fails here.
        View v = login.getFragmentManager().findFragmentById(R.id.fragment_place).getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    /** A view of the recovery step with this flag. */
    private static View page(FindPwdActivity find, int flag, int id) {
        // The first fragment whose arguments carry this "flag" wins; fragments without arguments
        // are skipped.
        for (android.support.v4.app.Fragment f : find.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("flag") == flag) return f.getView().findViewById(id);
        }
        throw new AssertionError("no step " + flag);
    }

    /** Waits for the app's message dialog with this text and returns one of its buttons. */
    private View dialogButton(final String message, int button) {
        waitUntil("the dialog " + message, () -> {
            // The dialog is a PopupWindow shown after the server answers, so this polls the latest
            // one until it shows this message.
            PopupWindow p = shadowOf(app).getLatestPopupWindow();
            return p != null && p.isShowing()
                    && message.equals(((TextView) p.getContentView().findViewById(R.id.message)).getText().toString());
        });
        // Reads the latest popup again; it is the one the wait just matched.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button);
    }
}
