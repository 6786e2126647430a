package com.selnovex.celue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnovex.celue.basic.wheelview.WheelView;
import com.selnovex.celue.user.SettingActivity;
import com.selnovex.celue.util.MD5;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Money;
import backend.Users;

import static org.robolectric.Shadows.shadowOf;

/** What the money, card and trade password jobs' tests share: members in a given state, the My tab, the keypad popup. */
public abstract class MoneyTestCase extends AppTestCase {
    protected static final String PAY_PWD = "135790";
    private static final int[] KEYS = {R.id.input0, R.id.input1, R.id.input2, R.id.input3, R.id.input4,
            R.id.input5, R.id.input6, R.id.input7, R.id.input8, R.id.input9};
    private static int nextOrder;

    /** A stand-in member with a real name and ID (when verified), a trade password and an ICBC card as asked. */
    protected static Users.User member(String mobile, boolean verified, boolean payPwd, boolean card) {
        Users.User u = server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        if (verified) {
            u.name = "张三";
            u.identityNo = "1101011990" + mobile.substring(3);
        }
        if (payPwd) u.payPwd = MD5.toMd5Hex32(PAY_PWD);
        if (card) {
            Users.Card k = new Users.Card();
            k.idCard = "BC" + mobile;
            k.mobile = mobile;
            k.bankId = "ICBC";
            k.bankName = "工商银行";
            k.cardNo = "6222020200001234567";
            k.bankMobile = mobile;
            server.users.cards.add(k);
        }
        return u;
    }

    /** A paid recharge: only a test may credit one (payment is billing). */
    protected static void credit(Users.User u, String amount) {
        Money.Order o = new Money.Order();
        o.orderId = "RCTEST" + (++nextOrder);
        o.mobile = u.mobile;
        o.type = "1";
        o.amount = new BigDecimal(amount);
        o.status = "PAID";
        server.money.orders.put(o.orderId, o);
        server.money.move(u, o.amount, "C", "充值");
    }

    /** A view of the My tab. */
    protected static View my(MainActivity main, int id) {
        return main.myFragment.getView().findViewById(id);
    }

    /** The My tab's gear, then a row of the settings screen. */
    protected android.app.Activity settingsRow(MainActivity main, int row, Class<? extends android.app.Activity> screen) {
        click(my(main, R.id.function));
        SettingActivity settings = next(SettingActivity.class);
        click(settings.findViewById(row));
        return next(screen);
    }

    /** Drags a wheel by this many items, as a finger does, and waits for it to settle there. */
    protected static void turn(final WheelView wheel, int items) {
        final int target = wheel.getSelectedPosition() + items;
        float step = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float y = 100;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, y - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, y - items * step, 0));
        final View screen = wheel.getRootView();
        final Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
        waitUntil("the wheel at " + target, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the frames the screen draws run the wheel's scroller
                screen.draw(frame);
                return wheel.getSelectedPosition() == target;
            }
        });
    }

    /** Taps a wheel field until its dialog opens (before its list has loaded the app says "请稍候"). */
    protected static Dialog openWheel(final View field) {
        final Dialog before = ShadowDialog.getLatestDialog();
        waitUntil("the wheel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d != before && d.isShowing()) return true;
                click(field);
                return false;
            }
        });
        return ShadowDialog.getLatestDialog();
    }


    /** Waits until the app's background tasks (AsyncTask) have finished and their results are on the screen. */
    protected static void appIdle() {
        waitUntil("the app's tasks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
            }
        });
        idle(50);
    }

    /** Waits for a keypad popup other than the one given to show. */
    protected static PopupWindow nextKeypad(final PopupWindow previous) {
        waitUntil("the keypad", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return p != null && p != previous && p.isShowing();
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the digits on the keypad. */
    protected static void keyIn(PopupWindow keypad, String digits) {
        for (char d : digits.toCharArray()) click(keypad.getContentView().findViewById(KEYS[d - '0']));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
