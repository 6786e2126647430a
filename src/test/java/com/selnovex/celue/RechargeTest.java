/*
 * Walks a member's recharge from the My tab through the amount screen, real-name verification when
 * needed and the channel list, then into each pay channel. Every step is checked on screen and
 * against the orders the test server recorded. channels() prepares a verified member, stops at the
 * channel list and stores that member's mobile in r2Mobile, so a test can look up its orders
 * afterwards. Small polling helpers tap a button again until a toast or a started activity
 * appears, scroll a recycler row into existence before returning it, and take the next started
 * intent or the URL a WebView loaded.
 */
package com.selnovex.celue;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.selnovex.celue.main.WebView2Activity;
import com.selnovex.celue.main.WebViewActivity;
import com.selnovex.celue.money.AliBankActivity;
import com.selnovex.celue.money.Recharge1Activity;
import com.selnovex.celue.money.Recharge2Activity;
import com.selnovex.celue.money.SanPayActivity;
import com.selnovex.celue.money.SelectBankActivity;
import com.selnovex.celue.money.WXPayActivity;
import com.selnovex.celue.user.NameVerifyActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A recharge order from the My tab to the pay page, QR code or pay gateway each channel opens. */
public class RechargeTest extends MoneyTestCase {

    /** Amount checks, real-name verification on the way, the order (T001) and the channel list (C011). */
    @Test
    public void rechargeMakesTheOrderAndListsThePayChannels() {
        String mobile = newMobile();
        // Unlike channels(), which passes true as the first flag, this member is sent through name
        // verification below before any order exists.
        member(mobile, false, false, false);
        MainActivity main = loginAs(mobile);
        click(my(main, R.id.relativeLayout8));
        final Recharge1Activity r1 = next(Recharge1Activity.class);
        EditText amount = r1.findViewById(R.id.et_password2);
        final View go = r1.findViewById(R.id.btn_login);
        click(go);
        expectToast("请输入充值金额");
        // the money watcher: no leading zeros, at most two decimals
        type(amount, "00.567");
        assertEquals("0.56", amount.getText().toString());
        // 0.56 is under one yuan, so the amount is refused once the channel list has loaded.
        tapUntilToast(go, "充值金额不能小于一元");

        type(amount, "100");
        click(go);
        // A valid amount from an unverified member opens verification instead of creating an
        // order, as the empty order list below confirms.
        NameVerifyActivity verify = next(NameVerifyActivity.class);
        expectToast("为了保障您的账户安全,请先进行实名认证");
        assertTrue(server.money.rechargeOrders(mobile).isEmpty());
        type(verify.findViewById(R.id.et_password), "李四");
        // The ID number is a fixed prefix followed by the mobile without its first three
        // characters, so each fresh mobile gives a different ID.
        type(verify.findViewById(R.id.et_password1), "1101011990" + mobile.substring(3));
        click(verify.findViewById(R.id.btn_login));
        expectToast("实名认证成功");

        // The same button on the amount screen now passes verification and creates the order.
        click(go);
        Recharge2Activity r2 = next(Recharge2Activity.class);
        List<Money.Order> orders = server.money.rechargeOrders(mobile);
        // Exactly one order exists, its amount normalised to two decimals and still waiting for
        // payment.
        assertEquals(1, orders.size());
        assertEquals("100.00", orders.get(0).amount.toPlainString());
        assertEquals("WAIT", orders.get(0).status);
        // Row 0 is online banking and row 7 the help entry, so the list holds at least eight rows.
        assertEquals("网银支付", text(row(r2, 0), R.id.textView1));
        assertEquals("充值帮助", text(row(r2, 7), R.id.textView1));
    }

    /** The WeChat and QQ channels show the order's QR code (T005); saving it needs the storage permission. */
    @Test
    public void scanChannelsShowTheQrCodeAndSaveIt() {
        Recharge2Activity r2 = channels("100");
        // The QQ row (4) and the WeChat row (3) both open WXPayActivity and differ only in title
        // and channel.
        click(row(r2, 4));
        WXPayActivity qq = next(WXPayActivity.class);
        assertEquals("QQ二维码扫码支付", text(qq, R.id.title));

        click(row(r2, 3));
        WXPayActivity wx = next(WXPayActivity.class);
        assertEquals("微信二维码扫码支付", text(wx, R.id.title));
        assertEquals("100.00元", text(wx, R.id.textView24));
        assertNotNull(((ImageView) wx.findViewById(R.id.imageView1)).getDrawable());
        // The channel recorded on the order ends with the WeChat scan suffix once its QR page
        // opened.
        assertTrue(server.money.rechargeOrders(r2Mobile).get(0).channel.endsWith("weixin_scan"));

        // With storage denied, tapping save starts PermissionsActivity instead of writing the
        // picture.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(wx.findViewById(R.id.textView2));
        assertEquals(PermissionsActivity.class.getName(), startedNext().getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the gallery (MediaStore) this machine has not: the picture goes to the first row inserted
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Robolectric's content resolver sends writes to this URI into the registered stream, so
        // the saved image's bytes can be counted.
        shadowOf(wx.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        click(wx.findViewById(R.id.textView2));
        expectToast("图片已保存至手机相册");
        assertTrue(gallery.size() > 0);
    }

    /** The web channels open their pages; OC first registers the order (T005); the Alipay transfer shows the company account (C018). */
    @Test
    public void webAndTransferChannelsOpenTheirPages() {
        Recharge2Activity r2 = channels("100");
        // The order id is read before any channel opens, because the order page URL and the later
        // status change both use it.
        String orderId = server.money.rechargeOrders(r2Mobile).get(0).orderId;
        click(row(r2, 1));
        // Row 1 opens the quick pay page, row 7 the help page and row 0 the order page for this
        // order id.
        assertTrue(loadedUrl(next(WebViewActivity.class)).startsWith(server.h5Url + "/pay/quick"));
        click(row(r2, 7));
        assertTrue(loadedUrl(next(WebView2Activity.class)).startsWith(server.h5Url + "/app/question"));
        click(row(r2, 0));
        assertTrue(loadedUrl(next(WebViewActivity.class)).startsWith(server.h5Url + "/pay/order?orderId=" + orderId));

        click(row(r2, 5));
        AliBankActivity ali = next(AliBankActivity.class);
        // The company account arrives asynchronously, so the screen is polled until its element 1
        // appears; element 2 fills the second field.
        waitForText(ali, R.id.textView3, server.users.companyAccount[1]);
        assertEquals("100.00元", text(ali, R.id.textView1));
        assertEquals(server.users.companyAccount[2], text(ali, R.id.textView4));
        click(ali.findViewById(R.id.btn_copy));
        expectToast("复制成功");
        // Copy places element 1 of the account on the system clipboard.
        assertEquals(server.users.companyAccount[1], ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        click(ali.findViewById(R.id.btn_login));
        assertEquals("https://ds.alipay.com/?from=mobileweb", startedNext().getDataString());

        // paid meanwhile (only a test may pay): the order is no longer open
        server.money.orders.get(orderId).status = "PAID";
        click(row(r2, 0));
        expectToast("订单已处理");
    }

    /** The third-party channel: pick a bank (M008), register the order (T005), then the pay gateway in the browser. */
    @Test
    public void bankSelectionOpensThePayGateway() {
        // 250.5 is entered and both screens show it normalised to 250.50.
        Recharge2Activity r2 = channels("250.5");
        String orderId = server.money.rechargeOrders(r2Mobile).get(0).orderId;
        click(row(r2, 6));
        SanPayActivity san = next(SanPayActivity.class);
        assertEquals("250.50元", text(san, R.id.textView2));
        click(san.findViewById(R.id.btn_login));
        SelectBankActivity select = next(SelectBankActivity.class);
        assertEquals("250.50元", text(select, R.id.textView2));
        click(select.findViewById(R.id.btn_login));
        // Confirming before a bank is picked is refused.
        expectToast("请选择一张银行卡");
        RecyclerView banks = select.findViewById(R.id.recyclerview_goods);
        // Taps the first child of the fourth bank cell (position 3); the order that follows
        // carries bankId CCB.
        click(((android.view.ViewGroup) cell(banks, 3)).getChildAt(0));
        click(select.findViewById(R.id.btn_login));
        Intent browser = startedNext();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        // The gateway URL starts with the order page as its myurl value; the remaining parameters
        // follow after the ampersand.
        assertTrue(url, url.startsWith("https://pay-gateway.example:41080/webSitePay?myurl=" + server.h5Url + "/pay/order?orderId=" + orderId + "&"));
        assertTrue(url, url.contains("&orderId=" + orderId) && url.contains("&amount=250.50") && url.contains("&bankId=CCB"));
        // The order's channel records the chosen bank, and it stays WAIT because payment happens
        // in the browser.
        assertEquals("TP:CCB", server.money.orders.get(orderId).channel);
        assertEquals("WAIT", server.money.orders.get(orderId).status);
    }

    /**
     * Set by channels() and read by the tests afterwards to find that member's orders; it holds
     * nothing before channels() runs.
     */
    private String r2Mobile;

    /** A verified member's recharge of this amount, up to the channel list. */
    private Recharge2Activity channels(String amount) {
        // A new member each call keeps order lists from mixing between tests.
        r2Mobile = newMobile();
        member(r2Mobile, true, false, false);
        MainActivity main = loginAs(r2Mobile);
        click(my(main, R.id.relativeLayout8));
        Recharge1Activity r1 = next(Recharge1Activity.class);
        type(r1.findViewById(R.id.et_password2), amount);
        // Taps are repeated because the first ones may land while the channel list is still
        // loading.
        tapUntilStarted(r1.findViewById(R.id.btn_login));
        return next(Recharge2Activity.class);
    }

    /** Taps until the app shows this toast (the first taps may find the channel list still loading: "请稍候"). */
    private static void tapUntilToast(final View button, final String toast) {
        waitUntil("toast " + toast, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast is checked before tapping, so no tap happens after the wanted toast
                // has shown.
                if (toast.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())) return true;
                click(button);
                idle(100);
                return false;
            }
        });
    }

    private void tapUntilStarted(final View button) {
        waitUntil("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the started intent in the queue, so the next() call afterwards
                // can still take it.
                if (shadowOf(app).peekNextStartedActivity() != null) return true;
                click(button);
                idle(200);
                return false;
            }
        });
    }

    /** The row of a recycler list at this position, scrolled into view. */
    private static View row(Recharge2Activity r2, int position) {
        // The channel list uses the id without underscore; the bank list uses recyclerview_goods.
        return cell((RecyclerView) r2.findViewById(R.id.recyclerviewgoods), position);
    }

    private static View cell(final RecyclerView list, final int position) {
        // Scrolling only asks for the position; its holder exists after the next layout pass,
        // hence the wait.
        list.scrollToPosition(position);
        waitUntil("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent startedNext() {
        final Intent[] started = new Intent[1];
        waitUntil("a started activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from Robolectric's queue, so each call
                // returns a newer one; the array lets the callable hand it out.
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static String loadedUrl(final android.app.Activity page) {
        final WebView web = page.findViewById(R.id.webView1);
        waitUntil("the page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The WebView's last loaded URL stays null until the page calls loadUrl, so the
                // wait ends on the first load.
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void waitForText(final android.app.Activity a, final int id, final String expected) {
        waitUntil(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls because the text is filled from a server reply after the screen opens.
                return expected.equals(text(a, id));
            }
        });
    }
}
