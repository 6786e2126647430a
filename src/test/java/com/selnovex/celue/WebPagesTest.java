/*
 * Tests the in-app web screens (WebViewActivity, WebView2Activity and WebView3Activity) and the
 * links their pages may follow. They take each screen's WebViewClient from its WebView shadow and
 * call shouldOverrideUrlLoading or onReceivedError directly with the app's custom-scheme links.
 * They then check the started activity intent, the URL the view was told to load, toasts, the
 * clipboard and ShareAction.last. openNews fills the shared fields main, page, url, links and web,
 * which the two tests calling it first rely on. loaded and started poll, because page loads and
 * activity starts can come after the call returns.
 */
package com.selnovex.celue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnovex.celue.main.WebView2Activity;
import com.selnovex.celue.main.WebView3Activity;
import com.selnovex.celue.main.WebViewActivity;
import com.selnovex.celue.money.AliBankActivity;
import com.selnovex.celue.money.SanPayActivity;
import com.selnovex.celue.user.LoginActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer service, the company pages, the links of the web screens and sharing. */
public class WebPagesTest extends AppTestCase {

    @Test
    public void myTabOpensServiceCompanyAndFaqPages() throws Exception {
        // The login the test starts from went through the My tab, so its login prompt toast was
        // already shown.
        MainActivity main = loginAs(newMobile());
        // the My tab asked for the login first
        assertTrue(ShadowToast.showedToast("请先登录"));
        click(main.findViewById(R.id.tab4_tv));
        View my = main.myFragment.getView();
        click(my.findViewById(R.id.relativeLayout4));
        // Each page's title is looked up from the URL the new screen loaded.
        assertEquals("公司介绍", HomeTest.pageTitle(loaded(next(WebViewActivity.class), null)));
        click(my.findViewById(R.id.relativeLayout18));
        assertEquals("常见问题", HomeTest.pageTitle(loaded(next(WebViewActivity.class), null)));

        click(my.findViewById(R.id.relativeLayout19));
        WebView3Activity service = next(WebView3Activity.class);
        String url = loaded(service, null);
        // The service screen loads its page under h5Url with an appKey query added.
        assertTrue(url, url.startsWith(server.h5Url + "/app/service?appKey="));
        assertEquals("在线客服", HomeTest.pageTitle(url));
        // its links: a page opens in place, with a fresh key; trade links reach the trade tab
        WebViewClient links = client(service);
        // A relative link is handled in place (true) and loaded into the same view, so loaded
        // waits for a URL other than the first one.
        assertTrue(links.shouldOverrideUrlLoading(web(service), "/app/faq"));
        assertEquals("常见问题", HomeTest.pageTitle(loaded(service, url)));
        // No activity was queued, which confirms the page opened in place.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The trade link sets the trade tab's stock and brings MainActivity up on page 2, the
        // third tab, counting from 0.
        links.shouldOverrideUrlLoading(web(service), "zzapp://transaction1?stockCode=000858");
        assertEquals("000858", main.transactionFragment.stockCode);
        started(MainActivity.class);
        assertEquals(2, main.getCurrentItem());
        // a share button asked for by the page is not offered here
        assertTrue(links.shouldOverrideUrlLoading(web(service), "hybridzzapp://nativecall?{\"action\":\"btn\",\"param\":{\"btnList\":[{\"type\":\"share\"}]}}"));
        // a bare native call; a login link with a query part without "=", then a second one
        assertTrue(links.shouldOverrideUrlLoading(web(service), "hybridzzapp://nativecall"));
        // A query part "from" with no "=" must not stop loginType from being read.
        links.shouldOverrideUrlLoading(web(service), "zzapp://login?from&loginType=login");
        assertEquals("login", started(LoginActivity.class).getStringExtra("loginType"));
        // Returning to the service screen lets it handle the second login link.
        backTo(service);
        links.shouldOverrideUrlLoading(web(service), "zzapp://login?loginType=login");
        started(LoginActivity.class);
        click(service.findViewById(R.id.back));
        assertTrue(service.isFinishing());
    }

    @Test
    public void zzappLinksRunTheAppsActionsAndGateThoseThatNeedALogin() throws Exception {
        openNews();

        // The copy link copies the copytext value to the clipboard and confirms with a toast.
        assertTrue(links.shouldOverrideUrlLoading(web, "zzapp://copy?copytext=INVITE42"));
        expectToast("复制成功，可以发给朋友们了。");
        assertEquals("INVITE42", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // logged out: these go to the login screen (recharge to its register form)
        links.shouldOverrideUrlLoading(web, "zzapp://recharge");
        // Logged out, recharge asks for the register form through loginType.
        assertEquals("register", started(LoginActivity.class).getStringExtra("loginType"));
        links.shouldOverrideUrlLoading(web, "zzapp://withdraw?auctionId=1&productCode=2");
        started(LoginActivity.class);
        links.shouldOverrideUrlLoading(web, "zzapp://transaction22");
        started(LoginActivity.class);
        links.shouldOverrideUrlLoading(web, "zzapp://transaction23");
        started(LoginActivity.class);
        links.shouldOverrideUrlLoading(web, "zzapp://login?loginType=login");
        assertEquals("login", started(LoginActivity.class).getStringExtra("loginType"));
        // back from the login the page loads again, with a new key
        backTo(page);
        String again = loaded(page, url);
        // The &time= part is removed from both addresses, so a new timestamp alone cannot pass;
        // "?appKey=A&time=1" against "?appKey=B&time=2" differs only in the key.
        assertNotEquals(url.replaceAll("&time=\\d+", ""), again.replaceAll("&time=\\d+", ""));
        // a second login link, with a query part without "=", and a bare native call
        links.shouldOverrideUrlLoading(web, "zzapp://login?from&loginType=login");
        assertEquals("login", started(LoginActivity.class).getStringExtra("loginType"));
        assertTrue(links.shouldOverrideUrlLoading(web, "hybridzzapp://nativecall"));

        links.shouldOverrideUrlLoading(web, "zzapp://alipay/recharge");
        // An outside web address is opened with no component, so another app handles it.
        assertEquals("https://ds.alipay.com/?from=mobileweb", started(null).getDataString());

        // Leaving the home tab first means the later check of tab1 shows that the main link
        // switched back to it.
        click(main.findViewById(R.id.tab2_tv));
        links.shouldOverrideUrlLoading(web, "zzapp://main");
        Intent home = started(MainActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.tab1_tv)).isChecked());

        // a trade link: the main screen comes to the front, the page closing, on the trade tab
        // (not shown before) set to the linked stock
        links.shouldOverrideUrlLoading(web, "zzapp://transaction2?stockCode=600519");
        // Both bits must be set; any other flags on the intent are masked off.
        int front = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(front, started(MainActivity.class).getFlags() & front);
        // started only records intents, so the test closes the page itself before returning to
        // main.
        page.finish();
        closed(page);
        backTo(main);
        assertTrue(main.tab3Tv.isChecked());
        // The trade tab had not been shown, so the nested fragment or its view may still be null
        // and the check has to wait.
        waitUntil("the linked stock", () -> {
            android.support.v4.app.Fragment buy = main.transactionFragment.transactionFragment2.transactionFragment21;
            return buy != null && buy.getView() != null && "600519".equals(QuoteTest.text(buy.getView(), R.id.textView19));
        });
    }

    @Test
    public void otherLinksOpenPagesPhoneDownloadsAndTheRetryPanel() throws Exception {
        openNews();

        // A tel link becomes an ACTION_DIAL intent with the same number, not a page load.
        links.shouldOverrideUrlLoading(web, "tel:95555");
        Intent dial = started(null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95555", dial.getDataString());
        // A link to an .apk file is handed to ACTION_VIEW instead of being loaded in the page.
        links.shouldOverrideUrlLoading(web, server.h5Url + "/download/celue.apk");
        Intent apk = started(null);
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals(server.h5Url + "/download/celue.apk", apk.getDataString());
        // ssonline links open the app's own payment screens.
        links.shouldOverrideUrlLoading(web, "ssonline://alipay/bank");
        started(AliBankActivity.class);
        links.shouldOverrideUrlLoading(web, "ssonline://thirdpay");
        started(SanPayActivity.class);

        // a relative link: a new page under h5url, with the key
        links.shouldOverrideUrlLoading(web, "/app/faq");
        // Unlike the service screen, this screen opens a relative link as a new WebViewActivity,
        // with an appKey added.
        String faq = loaded(next(WebViewActivity.class), null);
        assertTrue(faq, faq.startsWith(server.h5Url + "/app/faq?appKey="));
        assertEquals("常见问题", HomeTest.pageTitle(faq));
        // another host's page gets no key
        links.shouldOverrideUrlLoading(web, "https://www.example.com/about");
        assertEquals("https://www.example.com/about", loaded(next(WebViewActivity.class), null));

        // no network: the panel, and its retry loads the page again
        links.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        View panel = page.findViewById(R.id.nowifirelativeLayout1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(page.findViewById(R.id.nowifibutton1));
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        // The retry hides the panel and loads a URL other than the first one, still the news page
        // with a key.
        assertTrue(loaded(page, url).startsWith(server.h5Url + "/app/news?appKey="));
    }

    @Test
    public void payPageScreenHandlesTheSameLinks() throws Exception {
        // The pay page is opened without a login, so join links go to the register form.
        MainActivity main = launchMain();
        // as the recharge screen opens a channel's pay page
        WebView2Activity pay = (WebView2Activity) start(new Intent(main, WebView2Activity.class).putExtra("url", server.h5Url + "/pay/quick"));
        String url = loaded(pay, null);
        assertEquals("快捷支付", HomeTest.pageTitle(url));
        WebViewClient links = client(pay);
        links.shouldOverrideUrlLoading(web(pay), "zzapp://join");
        assertEquals("register", started(LoginActivity.class).getStringExtra("loginType"));
        // back from it, a second join link and a bare native call
        backTo(pay);
        // After returning, the pay screen reloads a URL other than its first one.
        loaded(pay, url);
        links.shouldOverrideUrlLoading(web(pay), "zzapp://join");
        started(LoginActivity.class);
        assertTrue(links.shouldOverrideUrlLoading(web(pay), "hybridzzapp://nativecall"));
        links.shouldOverrideUrlLoading(web(pay), "/app/question");
        // On this screen a relative link opens another WebView2Activity, not a WebViewActivity.
        assertEquals("帮助中心", HomeTest.pageTitle(loaded(next(WebView2Activity.class), null)));
        // The header share request makes function2 visible on this screen.
        links.shouldOverrideUrlLoading(web(pay), shareButton());
        TextView share = pay.findViewById(R.id.function2);
        assertEquals(View.VISIBLE, share.getVisibility());
        click(share);
        click(shareBoard().getContentView().findViewById(R.id.wechat));
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.getPlatform());
        // After sharing, the page's shareCallBack script is run through a javascript: URL.
        assertEquals("javascript:shareCallBack()", shadowOf(web(pay)).getLastLoadedUrl());
    }

    @Test
    public void shareBoardSharesTheInviteWithThePromoterAndNeedsQqForQq() throws Exception {
        String mobile = newMobile();
        MainActivity main = loginAs(mobile);
        // The home tab's relativeLayout27 opens the invite page.
        click(main.mainFragment.getView().findViewById(R.id.relativeLayout27));
        WebViewActivity invite = next(WebViewActivity.class);
        loaded(invite, null);
        WebViewClient links = client(invite);
        String link = server.h5Url + "/app/invite?from=app";
        // The share link's address, title and description are URL-encoded as query values.
        links.shouldOverrideUrlLoading(web(invite), "zzapp://share?shareUrl=" + URLEncoder.encode(link, "utf-8")
                + "&shareTitle=" + URLEncoder.encode("邀请好友", "utf-8") + "&shareDesc=" + URLEncoder.encode("注册领积分", "utf-8"));
        PopupWindow board = shareBoard();
        // While the share board is open, the screen is dimmed to alpha 0.5.
        assertEquals(0.5f, invite.getWindow().getAttributes().alpha, 0.001);

        // Clearing the last share makes it visible that the QQ attempt shared nothing.
        ShareAction.last = null;
        click(board.getContentView().findViewById(R.id.qq));
        expectToast("分享失败，本机未安装QQ");
        // A failed QQ share keeps the board open.
        assertTrue(board.isShowing());
        assertNull(ShareAction.last);

        click(board.getContentView().findViewById(R.id.wechat));
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.getPlatform());
        // The link already has "?from=app", so the member's shortMemCode is added as
        // "&promoterID=".
        assertEquals(link + "&promoterID=" + server.users.byMobile.get(mobile).shortMemCode, ShareAction.last.getMedia().toUrl());
        assertEquals("邀请好友", ShareAction.last.getMedia().getTitle());
        assertEquals("注册领积分", ShareAction.last.getMedia().getDescription());
        assertEquals("javascript:shareCallBack()", shadowOf(web(invite)).getLastLoadedUrl());
        // A completed share closes the board and restores full alpha.
        assertFalse(board.isShowing());
        assertEquals(1f, invite.getWindow().getAttributes().alpha, 0.001);

        // the page's header share button, to QQ once it is installed
        links.shouldOverrideUrlLoading(web(invite), shareButton());
        click(invite.findViewById(R.id.function2));
        // A package with QQ's package name is installed into the shadow package manager, so the QQ
        // check now passes.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(app.getPackageManager()).installPackage(qq);
        click(shareBoard().getContentView().findViewById(R.id.qq));
        assertEquals(SHARE_MEDIA.QQ, ShareAction.last.getPlatform());
        // The header button's address has no query, so promoterID is added after "?".
        assertEquals(server.h5Url + "/app/invite?promoterID=" + server.users.byMobile.get(mobile).shortMemCode, ShareAction.last.getMedia().toUrl());
    }

    /** The page asks for a header share button of its invite link. */
    private static String shareButton() throws Exception {
        // The JSON follows "?" unencoded; only the invite address is URL-encoded here, and the
        // title and content are passed already percent-encoded.
        return "hybridzzapp://nativecall?{\"action\":\"setHeaderBtn\",\"param\":{\"btnList\":[{\"type\":\"share\",\"url\":\""
                + URLEncoder.encode(server.h5Url + "/app/invite", "utf-8") + "\",\"title\":\"%E9%82%80%E8%AF%B7\",\"content\":\"%E6%B3%A8%E5%86%8C\"}]}}";
    }

    // ---- helpers ----

    private MainActivity main;
    /**
     * Filled by openNews; url is the news page's first address and serves as the earlier value
     * when waiting for reloads.
     */
    private WebViewActivity page;
    private String url;
    private WebViewClient links;
    private WebView web;

    /** Starts the app and opens the news page from the home tab, with its first URL loaded. */
    private void openNews() {
        main = launchMain();
        // FirstActivity.newsLocateUrl is set by the home data load, and the test waits for it
        // before clicking the news entry.
        waitUntil("the home data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FirstActivity.newsLocateUrl != null;
            }
        });
        click(main.mainFragment.getView().findViewById(R.id.relativeLayout4));
        page = next(WebViewActivity.class);
        url = loaded(page, null);
        links = client(page);
        web = web(page);
    }

    private PopupWindow shareBoard() {
        // The most recent popup must exist and be showing; otherwise the test fails here.
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        assertNotNull(board);
        assertTrue(board.isShowing());
        return board;
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webView1);
    }

    private static WebViewClient client(Activity a) {
        // The shadow returns the client the screen installed, so tests can call its link handling
        // directly.
        return shadowOf(web(a)).getWebViewClient();
    }

    /** Waits until the screen's web view is asked to load another URL than before, and returns it. */
    private static String loaded(Activity a, final String before) {
        // With before set to null, any first load counts; otherwise only a URL different from
        // before ends the wait.
        final WebView web = web(a);
        waitUntil("a page load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(web).getLastLoadedUrl();
                return url != null && !url.equals(before);
            }
        });
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The next screen the app asks for, of this class (or an outside app's, for null), not brought up. */
    private Intent started(Class<?> type) {
        // A one-element array lets the anonymous Callable hand back the intent it found.
        final Intent[] found = new Intent[1];
        waitUntil("a started activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the intent off the shadow's queue, so each call
                // sees the next start and no screen is actually brought up.
                found[0] = shadowOf(app).getNextStartedActivity();
                return found[0] != null;
            }
        });
        if (type == null) {
            // An intent for an outside app has no component, so a null type asserts exactly that.
            assertNull(found[0].getComponent());
        } else {
            assertEquals(type.getName(), found[0].getComponent().getClassName());
        }
        return found[0];
    }
}
