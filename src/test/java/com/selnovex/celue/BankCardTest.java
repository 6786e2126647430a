/*
 * Drives the My bank card screen reached from the settings, and the add-card form it leads to,
 * then checks the cards the in-process backend recorded. noCard() logs the member in and waits for
 * the no-card layout. Its btn_cancel leads either to real-name verification or to
 * AddBankCardActivity1, depending on the member set up with member(). The form reports one missing
 * or wrong field per click, so each test fills the fields in the order the toasts ask for them.
 * The last test stops the server and starts a new one in a finally block so later tests still have
 * one.
 */
package com.selnovex.celue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.selnovex.celue.bankcard.AddBankCardActivity1;
import com.selnovex.celue.bankcard.CheckBankActivity;
import com.selnovex.celue.basic.wheelview.WheelView;
import com.selnovex.celue.user.NameVerifyActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My bank card, adding one, removing it. */
public class BankCardTest extends MoneyTestCase {

    /** Without a card, adding one sends an unverified member to real-name verification first. */
    @Test
    public void myBankCardSendsAnUnverifiedMemberToVerification() {
        String mobile = newMobile();
        member(mobile, false, false, false);
        CheckBankActivity bank = noCard(mobile);
        // On the no-card page btn_cancel is the add action; for this member it leads to
        // verification, not the card form.
        click(bank.findViewById(R.id.btn_cancel));
        next(NameVerifyActivity.class);
        expectToast("为了保障您的账户安全,请先进行实名认证");
    }

    /** The form's checks in order, the bank and province/city wheels, the bind (M005); my bank card then shows the card. */
    @Test
    public void addingACardChecksTheFormThenMyBankCardShowsIt() {
        final String mobile = newMobile();
        member(mobile, true, true, false);
        final CheckBankActivity bank = noCard(mobile);
        click(bank.findViewById(R.id.btn_cancel));
        final AddBankCardActivity1 add = next(AddBankCardActivity1.class);
        // The holder name comes filled in from the account.
        assertEquals("张三", text(add, R.id.nameEditText));
        View go = add.findViewById(R.id.btn_login);
        click(go);
        expectToast("请选择银行卡");

        Dialog banks = openWheel(add.findViewById(R.id.relativeLayout1));
        // Position 5 of the bank wheel gives the bank asserted below.
        turn((WheelView) banks.findViewById(R.id.wheel_view_wv), 5);
        click(banks.findViewById(R.id.tv_ok));
        assertEquals("招商银行", text(add, R.id.bankEditText));
        click(go);
        expectToast("请输入银行卡号");
        EditText card = add.findViewById(R.id.bankcardEditText);
        type(card, "62148301234");
        // The field groups digits by four: 11 digits show as "6214 8301 234", still too short for
        // the form.
        assertEquals("6214 8301 234", card.getText().toString());
        click(go);
        expectToast("银行卡号太短");
        type(card, "6214830123456789012");
        // 10 digits are refused as a reserved phone number; the 11-digit number below passes.
        type(add.findViewById(R.id.confirmcard), "1380013800");
        click(go);
        expectToast("预留手机号码不正确");
        type(add.findViewById(R.id.confirmcard), "13800138000");
        click(go);
        expectToast("请选择开户地");

        Dialog city = openWheel(add.findViewById(R.id.relativeLayout5));
        // Position 18 of the province wheel and 2 of the city wheel give the pair shown below,
        // which the bind stores as a city code.
        turn((WheelView) city.findViewById(R.id.wv1), 18);
        turn((WheelView) city.findViewById(R.id.wv2), 2);
        click(city.findViewById(R.id.tv_ok));
        assertEquals("广东省 深圳市", text(add, R.id.cityEditText));
        click(go);
        expectToast("请选择支行名称");
        type(add.findViewById(R.id.cardnameEditText), "深圳科技园支行");
        click(go);
        // The form finishes itself once the bind call has answered.
        waitUntil("the bind", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        Users.Card k = server.users.cardsOf(mobile).get(0);
        assertEquals("CMB 6214830123456789012 440300 深圳科技园支行 13800138000",
                k.bankId + " " + k.cardNo + " " + k.cityCode + " " + k.subBank + " " + k.bankMobile);

        // Resuming the card page makes it load again and show the new card.
        backTo(bank);
        waitUntil("the card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bank.findViewById(R.id.relativeLayout1).getVisibility() == View.VISIBLE;
            }
        });
        // Only the last four digits of the 19-digit number show.
        assertEquals("**** **** **** 9012", text(bank, R.id.textView1));
        assertEquals("招商银行", text(bank, R.id.textView8));
        assertEquals("持卡人  张三", text(bank, R.id.textView7));
    }

    /** 解绑 on my bank card takes the trade password (M021); the popup closes on the no-card state. */
    @Test
    public void removingTheCardTakesTheTradePassword() {
        String mobile = newMobile();
        member(mobile, true, true, true);
        MainActivity main = loginAs(mobile);
        final CheckBankActivity bank = (CheckBankActivity) settingsRow(main, R.id.relativeLayout4, CheckBankActivity.class);
        waitUntil("the card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bank.findViewById(R.id.relativeLayout1).getVisibility() == View.VISIBLE;
            }
        });
        click(bank.findViewById(R.id.function2));
        PopupWindow keypad = nextKeypad(null);
        final View root = keypad.getContentView();
        // A wrong password shows the error dialog inside the keypad popup and leaves the card
        // bound.
        keyIn(keypad, "000000");
        waitUntil("the wrong password dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.dialoglayout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("交易密码错误，请重新输入", text(root, R.id.message));
        assertEquals(1, server.users.cardsOf(mobile).size());
        // Closing the dialog keeps the keypad open for another try.
        click(root.findViewById(R.id.positiveButton));
        keyIn(keypad, PAY_PWD);
        assertEquals("解绑中", text(root, R.id.loadingText));
        expectToast("解绑成功");
        assertTrue(server.users.cardsOf(mobile).isEmpty());
        // A successful unbind also closes the keypad.
        assertFalse(keypad.isShowing());
        waitUntil("no card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bank.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, bank.findViewById(R.id.relativeLayout1).getVisibility());
        assertEquals(View.GONE, bank.findViewById(R.id.function2).getVisibility());
    }

    /** A bank list that cannot load says why (here the network is down). */
    @Test
    public void addingACardSaysWhenTheBankListCannotLoad() {
        String mobile = newMobile();
        member(mobile, true, true, false);
        click(noCard(mobile).findViewById(R.id.btn_cancel));
        // The click above already asked for the form; with the server down, its bank list request
        // fails.
        server.stop();
        try {
            next(AddBankCardActivity1.class);
            expectToast("亲,网络不通哦!");
        } finally {
            // A new server is needed because later tests use it and stopServer() calls stop() on
            // it.
            server = BackendServer.start();
        }
    }

    /** My bank card (from the settings) of a member without a card. */
    private CheckBankActivity noCard(String mobile) {
        final CheckBankActivity bank = (CheckBankActivity) settingsRow(loginAs(mobile), R.id.relativeLayout4, CheckBankActivity.class);
        // The no-card layout appears only after the card list has loaded.
        waitUntil("no card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bank.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE;
            }
        });
        return bank;
    }
}
