/*
 * UI tests of a withdrawal that runs from the My tab through Withdraw1Activity and
 * Withdraw2Activity to WithdrawSuccActivity, against the fake backend's users and money records.
 * MoneyTestCase helpers create the member, credit the balance and drive the keypad popups. The
 * tests check the amount rules through toasts and set the trade password on the way, which the
 * backend stores as an MD5 hex string. They also check the balance and the last ledger entry after
 * success. The second test covers the real-name check and card binding that a new member meets
 * before the order form.
 */
package com.selnovex.celue;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.selnovex.celue.bankcard.AddBankCardActivity1;
import com.selnovex.celue.money.Withdraw1Activity;
import com.selnovex.celue.money.Withdraw2Activity;
import com.selnovex.celue.money.WithdrawSuccActivity;
import com.selnovex.celue.user.FindPayPwdActivity;
import com.selnovex.celue.user.NameVerifyActivity;
import com.selnovex.celue.util.MD5;

import org.junit.Test;

import java.math.BigDecimal;

import backend.Money;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A withdrawal from the My tab to its result. */
public class WithdrawTest extends MoneyTestCase {

    /** The amount checks, the trade password set on the way (keypad), the order (T001), a wrong then the right password (T004). */
    @Test
    public void withdrawalTakesTheTradePasswordToTheResult() {
        String mobile = newMobile();
        Users.User u = member(mobile, true, false, true);
        credit(u, "500");
        Withdraw1Activity w1 = withdraw(mobile);
        // The credited 500 is shown with two decimals.
        assertEquals("500.00", text(w1, R.id.textView2));
        View go = w1.findViewById(R.id.btn_login);
        click(go);
        expectToast("请输入提现金额");
        type(w1.findViewById(R.id.et_password2), "600");
        click(go);
        // 600 is more than the 500 balance, so the amount is refused.
        expectToast("提现金额超出余额");

        type(w1.findViewById(R.id.et_password2), "200");
        click(go);
        // With no trade password yet, the next button first opens the keypad for setting one;
        // nextKeypad is given the popup shown before it, null for none.
        PopupWindow set = nextKeypad(null);
        assertEquals("设置交易密码", text(set.getContentView(), R.id.title));
        keyIn(set, PAY_PWD);
        PopupWindow confirm = nextKeypad(set);
        keyIn(confirm, PAY_PWD);
        // The confirm keypad closes once both entries match and the password is saved.
        waitUntil("the password set", () -> !confirm.isShowing());
        // The backend holds the MD5 hex of the password, not the password itself.
        assertEquals(MD5.toMd5Hex32(PAY_PWD), u.payPwd);

        click(go);
        Withdraw2Activity w2 = next(Withdraw2Activity.class);
        assertEquals("200.00元", text(w2, R.id.textView5));
        assertEquals("工商银行", text(w2, R.id.textView1));
        // Only the card's last four digits are shown.
        assertEquals("**** **** **** 4567", text(w2, R.id.textView2));
        click(w2.findViewById(R.id.btn_login));
        PopupWindow keypad = nextKeypad(confirm);
        final View root = keypad.getContentView();
        // A wrong password keeps the keypad open and shows the dialog inside it.
        keyIn(keypad, "000000");
        waitUntil("the wrong password dialog", () -> root.findViewById(R.id.dialoglayout).getVisibility() == View.VISIBLE);
        assertEquals("交易密码错误，请重新输入", text(root, R.id.message));
        // The dialog's negative button starts the password-recovery screen and hides the dialog
        // with INVISIBLE, keeping its space.
        click(root.findViewById(R.id.negativeButton));
        assertEquals(FindPayPwdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.dialoglayout).getVisibility());
        keyIn(keypad, PAY_PWD);
        WithdrawSuccActivity done = next(WithdrawSuccActivity.class);
        assertFalse(keypad.isShowing());
        assertEquals("提现结果", text(done, R.id.title));
        // 500 minus 200 leaves 300.00.
        assertEquals("300.00", u.balance.toPlainString());
        Money.Flow flow = server.money.ledger.get(server.money.ledger.size() - 1);
        // The latest ledger entry has type D, amount -200.00 and an item naming the bank and the
        // card's last four digits.
        assertEquals("D -200.00 提现至工商银行(4567)", flow.flowType + " " + flow.amount + " " + flow.item);

        click(done.findViewById(R.id.function2));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The result screen's button returns to MainActivity with the tab3 tab checked.
        assertTrue(MainActivity.instance.tab3Tv.isChecked());
    }

    /** A new member's first withdrawal: verification, then a card (whose form asks for the trade password), then the order. */
    @Test
    public void firstWithdrawalGoesThroughVerificationAndAddingACard() {
        String mobile = newMobile();
        Users.User u = member(mobile, false, false, false);
        credit(u, "500");
        Withdraw1Activity w1 = withdraw(mobile);
        // 0.5 is below the one-unit minimum.
        type(w1.findViewById(R.id.et_password2), "0.5");
        click(w1.findViewById(R.id.btn_login));
        expectToast("提现金额不能小于一元");
        type(w1.findViewById(R.id.et_password2), "120");
        click(w1.findViewById(R.id.btn_login));
        NameVerifyActivity verify = next(NameVerifyActivity.class);
        expectToast("为了保障您的账户安全,请先进行实名认证");
        type(verify.findViewById(R.id.et_password), "王五");
        // The ID number is a fixed prefix plus the mobile without its first three characters; for
        // an 11-digit mobile that gives 18 characters.
        type(verify.findViewById(R.id.et_password1), "1101011990" + mobile.substring(3));
        click(verify.findViewById(R.id.btn_login));
        expectToast("实名认证成功");

        // After verification, the same button now asks for a bank card.
        click(w1.findViewById(R.id.btn_login));
        final AddBankCardActivity1 add = next(AddBankCardActivity1.class);
        expectToast("请先绑定银行卡");
        type(add.findViewById(R.id.bankcardEditText), "6228480012345678");
        type(add.findViewById(R.id.confirmcard), mobile);
        type(add.findViewById(R.id.cardnameEditText), "北京朝阳支行");
        // Each wheel is opened and confirmed with its current choice.
        click(openWheel(add.findViewById(R.id.relativeLayout1)).findViewById(R.id.tv_ok));
        click(openWheel(add.findViewById(R.id.relativeLayout5)).findViewById(R.id.tv_ok));
        click(add.findViewById(R.id.btn_login));
        // Binding the card asks for a new trade password, set twice through two keypads.
        PopupWindow set = nextKeypad(null);
        keyIn(set, PAY_PWD);
        keyIn(nextKeypad(set), PAY_PWD);
        waitUntil("the card bound", add::isFinishing);
        assertEquals("工商银行 6228480012345678 110100", server.users.cardsOf(mobile).get(0).bankName + " "
                + server.users.cardsOf(mobile).get(0).cardNo + " " + server.users.cardsOf(mobile).get(0).cityCode);

        backTo(w1);
        appIdle();
        click(w1.findViewById(R.id.btn_login));
        Withdraw2Activity w2 = next(Withdraw2Activity.class);
        assertEquals("120.00元", text(w2, R.id.textView5));
        assertEquals("**** **** **** 5678", text(w2, R.id.textView2));
        // Reaching the order page does not debit the balance; only the confirmed order does.
        assertEquals(new BigDecimal("500.00"), u.balance);
    }

    /** Back on the My tab after the login (its balance loaded), then 提现, with the card list loaded. */
    private Withdraw1Activity withdraw(String mobile) {
        MainActivity main = loginAs(mobile);
        backTo(main);
        // Waits for the balance to load as a positive value, so the withdrawal screen opens with
        // it.
        waitUntil("the balance", () -> FirstActivity.accountBalance != null && FirstActivity.accountBalance.signum() > 0);
        click(my(main, R.id.relativeLayout13));
        Withdraw1Activity w1 = next(Withdraw1Activity.class);
        // Idling lets the withdrawal screen load the card list before the test types.
        appIdle();
        return w1;
    }
}
