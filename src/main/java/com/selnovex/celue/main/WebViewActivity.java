/*
 * Shows a web page in a WebView, taken from the "url" extra or, when that is null, from the raw
 * HTML in the "info" extra, and turns custom-scheme links into native screens. onCreate sets up
 * the views and starts a GetDataTask with action "refresh". The task completes the URL off the
 * main thread, then either loads it here or, for "intent", opens it in a new WebViewActivity.
 * Every place that starts a task first checks that getDataTask is null or FINISHED. The flags
 * showlogin and needrefresh are set by the link handler and read in onResume, which reloads the
 * page after a login or recharge screen closes.
 */
package com.selnovex.celue.main;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.JsonUtil;
import com.selnovex.celue.json.MainJson;
import com.selnovex.celue.money.AliBankActivity;
import com.selnovex.celue.money.Recharge1Activity;
import com.selnovex.celue.money.SanPayActivity;
import com.selnovex.celue.money.Withdraw1Activity;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MetaDataUtil;
import com.selnovex.celue.util.MsgUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class WebViewActivity extends AppCompatActivity {

    WebView webView1;

    /**
     * The single task slot. A request that arrives while a task is still running is dropped, not
     * queued.
     */
    GetDataTask getDataTask;

    /**
     * Spinner that the retry button makes visible. onPageStarted hides it once a load begins.
     */
    View loading;

    /**
     * Error overlay that onReceivedError shows and the retry button hides.
     */
    RelativeLayout nowifirelativeLayout1;
    Button nowifibutton1;

    RefreshLayout refreshLayout;

    ActionBar actionBar;

    /**
     * Raw URL from the intent, left as passed. GetDataTask writes the completed URL into its own
     * field, so each refresh rebuilds the query with a fresh time.
     */
    String url;
    /**
     * HTML body, used only when url is null.
     */
    String info;

    /**
     * Keeps login and join links from stacking a second LoginActivity. onResume clears it only
     * when needrefresh is set.
     */
    boolean showlogin = false;
    /**
     * Set by the login, join and recharge links so that returning to this screen reloads the page.
     */
    boolean needrefresh = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        url = getIntent().getStringExtra("url");
        info = getIntent().getStringExtra("info");

        actionBar = new ActionBar(this);

        webView1 = (WebView) findViewById(R.id.webView1);
        loading = findViewById(R.id.loading);

        nowifirelativeLayout1 = (RelativeLayout) findViewById(R.id.nowifirelativeLayout1);
        nowifibutton1 = (Button) findViewById(R.id.nowifibutton1);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setEnableAutoLoadMore(true);
        // A pull-to-refresh reloads the current url through the same single-task guard.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url,"refresh");
                }
            }
        });

        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.getSettings().setDomStorageEnabled(true);
        webView1.getSettings().setDatabaseEnabled(true);
        webView1.getSettings().setDefaultTextEncodingName("utf-8");
        webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView1.getSettings().setUseWideViewPort(true);//适配分辨率
        // Together with the wide viewport, this zooms the page out so its full width fits the
        // screen.
        webView1.getSettings().setLoadWithOverviewMode(true);
        webView1.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("zzapp://")) {
                    String actionurl = url.substring("zzapp://".length());
                    String action = "";
                    String prams = "";
                    // The split happens at the first '?', so the action may contain '/', as in
                    // "alipay/recharge".
                    if (actionurl.indexOf("?") >= 0) {
                        action = actionurl.substring(0, actionurl.indexOf("?"));
                        prams = actionurl.substring(actionurl.indexOf("?") + 1);
                    } else {
                        action = actionurl;
                        prams = "";
                    }
                    final Map<String, String> map = new HashMap<String, String>();

                    if (prams == null || "".equals(prams)) {
                    } else {
                        // Pairs without '=' are skipped. Each pair splits at its first '=', so a
                        // value may itself contain '='. Values are not URL-decoded, and a repeated
                        // key keeps its last value.
                        String[] param = prams.split("[&]");
                        for (String str : param)
                            if (str.indexOf("=") >= 0)
                                map.put(str.substring(0, str.indexOf("=")), str.substring(str.indexOf("=") + 1));
                    }

                    // The window is dimmed to alpha 0.5 before the share board is shown at the
                    // bottom. Any failure is only printed.
                    if (action.equals("share")) {
                        try {
                            CustomShareBoard shareBoard = new CustomShareBoard(WebViewActivity.this, map);
                            shareBoard.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 0.5f;
                            getWindow().setAttributes(lp);
                            shareBoard.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);//底部显示
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (action.equals("main")) {
                        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward
                        // instead of stacking a new one. Tab 0 is then chosen through its static
                        // instance.
                        Intent intent2 = new Intent(WebViewActivity.this, MainActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent2);

                        MainActivity.instance.setCurrentItem(0);

                    } else if (action.equals("login")) {
                        // loginType is null when the link has no such parameter, and it is passed
                        // on as is.
                        String loginType = map.get("loginType");
                        // needrefresh is set even when a login screen is already open, so coming
                        // back still reloads.
                        needrefresh = true;
                        if (!showlogin) {
                            showlogin = true;
                            Intent intent2 = new Intent(WebViewActivity.this, LoginActivity.class);
                            intent2.putExtra("loginType", loginType);
                            startActivity(intent2);
                        }

                    } else if (action.equals("join")) {
                        if (!showlogin) {
                            showlogin = true;
                            needrefresh = true;
                            Intent intent2 = new Intent(WebViewActivity.this, LoginActivity.class);
                            intent2.putExtra("loginType", "register");
                            startActivity(intent2);
                        }

                    } else if (action.equals("recharge")) {
                        // The page reloads on return whether the user went to recharge or to
                        // register.
                        needrefresh = true;
                        if (FirstActivity.userstate) {
                            Intent intent2 = new Intent(WebViewActivity.this, Recharge1Activity.class);
                            startActivity(intent2);
                        } else {
                            Intent intent2 = new Intent(WebViewActivity.this, LoginActivity.class);
                            intent2.putExtra("loginType", "register");
                            startActivity(intent2);
                        }

                    } else if (action.equals("withdraw")) {
                        // Logged-in users get Withdraw1Activity with auctionId and productCode,
                        // which are null when absent. This branch does not set needrefresh.
                        if (FirstActivity.userstate) {
                            Intent intent2 = new Intent(WebViewActivity.this, Withdraw1Activity.class);
                            intent2.putExtra("auctionId", map.get("auctionId"));
                            intent2.putExtra("productCode", map.get("productCode"));
                            startActivity(intent2);
                        } else {
                            Intent intent2 = new Intent(WebViewActivity.this, LoginActivity.class);
                            startActivity(intent2);
                        }
                    } else if (action.equals("transaction2")) {
                        // Switches MainActivity to the trade view, loads the given stockCode, and
                        // selects page 1 and then inner page 0 if the inner fragment exists.
                        MainActivity.instance.showTrade(WebViewActivity.this);
                        MainActivity.instance.transactionFragment.refresh(map.get("stockCode"));
                        MainActivity.instance.transactionFragment.setCurrentItem(1);
                        if (MainActivity.instance.transactionFragment.transactionFragment2 != null)
                            MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(0);

                    } else if (action.equals("transaction22")) {
                        // Logged-out users only get the login screen; the trade view is not
                        // switched.
                        if (!FirstActivity.userstate) {
                            Intent intent2 = new Intent(WebViewActivity.this, LoginActivity.class);
                            startActivity(intent2);
                            return true;
                        }
                        MainActivity.instance.showTrade(WebViewActivity.this);
                        MainActivity.instance.transactionFragment.setCurrentItem(1);
                        if (MainActivity.instance.transactionFragment.transactionFragment2 != null)
                            MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(1);

                    } else if (action.equals("transaction23")) {
                        if (!FirstActivity.userstate) {
                            Intent intent2 = new Intent(WebViewActivity.this, LoginActivity.class);
                            startActivity(intent2);
                            return true;
                        }
                        MainActivity.instance.showTrade(WebViewActivity.this);
                        MainActivity.instance.transactionFragment.setCurrentItem(1);
                        if (MainActivity.instance.transactionFragment.transactionFragment2 != null)
                            MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(2);

                    } else if (action.equals("alipay/recharge")) {
                        // When the Alipay app is not installed, the launch intent is null and the
                        // failed start lands in the catch. The catch opens the Alipay web page
                        // instead.
                        try {
                            PackageManager packageManager = getApplicationContext()
                                    .getPackageManager();
                            Intent intent2 = packageManager
                                    .getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                            startActivity(intent2);
                        } catch (Exception e) {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setData(Uri.parse("https://ds.alipay.com/?from=mobileweb"));
                            startActivity(intent2);
                        }
                    } else if (action.equals("copy")) {
                        // Copies the copytext parameter to the clipboard and confirms with a
                        // toast.
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(map.get("copytext"));
                        MsgUtil.sendToast(WebViewActivity.this, "info", "复制成功，可以发给朋友们了。");
                    }

                    // Unknown zzapp actions are consumed silently.
                    return true;
                } else if (url.startsWith("ssonline://alipay/bank")) {
                    Intent intent2 = new Intent(WebViewActivity.this, AliBankActivity.class);
                    startActivity(intent2);
                    return true;
                } else if (url.startsWith("ssonline://thirdpay")) {
                    Intent intent2 = new Intent(WebViewActivity.this, SanPayActivity.class);
                    startActivity(intent2);
                    return true;
                } else if (url.startsWith("hybridzzapp://nativecall")) {
                    String actionurl = url.substring("hybridzzapp://nativecall".length());
                    String action = "";
                    String prams = "";
                    if (actionurl.indexOf("?") >= 0) {
                        action = actionurl.substring(0, actionurl.indexOf("?"));
                        prams = actionurl.substring(actionurl.indexOf("?") + 1);
                    }
                    JSONObject jsonobject = JSON.parseObject(prams);
                    // No query, no param object or no button list: nothing to set up.
                    if (jsonobject == null || jsonobject.getJSONObject("param") == null || jsonobject.getJSONObject("param").getJSONArray("btnList") == null)
                        return true;
                    action = jsonobject.getString("action");
                    JSONObject param = jsonobject.getJSONObject("param");
                    JSONArray btnList = param.getJSONArray("btnList");

                    // Each button becomes a string map. Only type "share" has an effect: it shows
                    // the action bar's second button labelled 分享. A later share button replaces
                    // the click listener of an earlier one.
                    for (int i = 0; i < btnList.size(); i++) {
                        JSONObject btn = btnList.getJSONObject(i);
                        final Map<String, String> params = JSONObject.parseObject(btn.toJSONString(), new TypeReference<Map<String, String>>() {
                        });

                        if ("share".equals(params.get("type"))){
                            try {
                                actionBar.getFunction2().setVisibility(View.VISIBLE);
                                actionBar.getFunction2().setText("分享");
                                actionBar.getFunction2().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // params is captured per button, so the board gets that
                                        // button's own fields when it is tapped.
                                        CustomShareBoard shareBoard = new CustomShareBoard(WebViewActivity.this, params);
                                        shareBoard.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                                        lp.alpha = 0.5f;
                                        getWindow().setAttributes(lp);
                                        shareBoard.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                        shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);//底部显示
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return true;
                } else if (url.startsWith("tel:")) {
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call.
                    Uri u = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, u);
                    startActivity(intent);
                    return true;
                } else if (url.endsWith(".apk")) {
                    // An .apk link is handed to whichever app handles ACTION_VIEW for it.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Any other URL is completed and opened in a new WebViewActivity. If a task is
                // still running, the tap does nothing.
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url,"intent");
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Loading has begun, so the spinner and the pull-refresh animation are stopped.
                loading.setVisibility(View.INVISIBLE);
                refreshLayout.finishRefresh(0);
            }

            @SuppressLint("JavascriptInterface")
            @Override
            public void onPageFinished(WebView view, String url) {
                // An empty title, or "about:blank" from loaded HTML, falls back to the app name.
                String title = webView1.getTitle();
                if (title == null || "".equals(title) || "about:blank".equals(title))
                    title = MetaDataUtil.APP_NAME;
                actionBar.getTitle().setText(title);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The overlay stays up until its retry button is pressed.
                super.onReceivedError(view, errorCode, description, failingUrl);
                nowifirelativeLayout1.setVisibility(View.VISIBLE);
            }
        });
        webView1.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Delegates to the default handling, so alerts behave as in a plain WebView.
                return super.onJsAlert(view, url, message, result);
            }
        });
        nowifibutton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry swaps the error overlay for the spinner, then reloads with "refresh".
                nowifirelativeLayout1.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.VISIBLE);
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url,"refresh");
                }
            }
        });

        // getDataTask is always null at this point, so the first load always starts.
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url,"refresh");
        }
    }

    /**
     * Takes (url, action) and returns action. The completed URL is kept in the task's field, which
     * onPostExecute reads on the main thread.
     */
    private class GetDataTask extends AsyncTask<String, String, String> {

        String url;

        @Override
        protected String doInBackground(String... params) {
            // A null url skips all building, and a "refresh" then falls back to info.
            this.url = params[0];
            String action =  params[1];//intent refresh

            if (url != null) {
                // Relative paths get the H5 base prepended; for example, "news/1.html" becomes
                // h5url + "news/1.html". The "http" check also passes "https".
                if (url != null && !url.startsWith("http"))
                    url = JsonUtil.h5url + url;
                // The app key and device parameters are added only for URLs on the H5 host, so
                // other sites never receive them.
                if (url != null && isH5Url(url)) {
                    // Network call for the key, made on this background thread. If it fails,
                    // appKey is sent empty.
                    JsonReData jsonReData = MainJson.getH5Key();
                    String key = "";
                    String time = FormatUtil.formatDate(System.currentTimeMillis());
                    if (jsonReData.isSuss())
                        key = (String) jsonReData.getDefaultValue();
                    // For example, ".../x?a=1" becomes
                    // ".../x?a=1&appKey=K&devId=D&appType=android&time=T". A URL without a query
                    // gets '?' instead of '&'.
                    if (!url.contains("appKey=")) {
                        if (url.contains("?"))
                            url = url + "&appKey=" + key + "&devId=" + FirstActivity.devId + "&appType=android&time=" + time;
                        else
                            url = url + "?appKey=" + key + "&devId=" + FirstActivity.devId + "&appType=android&time=" + time;
                    } else {
                        // A URL that already has appKey, such as one handed over by an "intent"
                        // task, only gets appKey and time renewed. Its devId and appType are kept.
                        url = replaceQueryParam(url, "appKey", key);
                        url = replaceQueryParam(url, "time", time);
                    }
                }
            }
            // Returning the action lets onPostExecute pick its branch.
            return action;
        }

        @Override
        protected void onPostExecute(String action){

            // Always ends the pull-refresh animation, whichever branch runs.
            refreshLayout.finishRefresh(0);

            if ("intent".equals(action)){
                // The new screen runs its own "refresh" task on this URL. Because appKey is
                // already present, that task only replaces appKey and time.
                Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }else if ("refresh".equals(action)){
                if (url != null)
                    webView1.loadUrl(url);
                else if (info != null) {
                    // Tabs and line breaks are stripped before the HTML is loaded with a null base
                    // URL.
                    info = info.replaceAll("[\\r\\n\\t]", "");
                    webView1.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
                }
            } else {
                // Any other action string is shown as an error toast on MainActivity.
                MsgUtil.sendToast(MainActivity.instance, "error", action);
            }
        }
    }

    private static boolean isH5Url(String target) {
        if (JsonUtil.h5url == null || !target.startsWith(JsonUtil.h5url)) {
            return false;
        }
        String baseHost = Uri.parse(JsonUtil.h5url).getHost();
        return baseHost == null || baseHost.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    /**
     * Rewrites every "key=..." run up to the next '&'; for example, "x?appKey=k&time=1" with time
     * and 2 gives "x?appKey=k&time=2". key goes into the regex unescaped and value is used as a
     * replacement string, so callers pass plain names and values. A null value returns the URL
     * unchanged.
     */
    public String replaceQueryParam(String originUrl, String key, String value) {
        if (null == originUrl || null == value) {
            return originUrl;
        }
        String paramRegex = "(" + key + "=[^&]*)";
        return originUrl.replaceAll(paramRegex, key + "=" + value);
    }

    /**
     * Calls the page's JavaScript function shareCallBack in the current document.
     */
    public void sharemsg() {
        webView1.loadUrl("javascript:shareCallBack()");
    }


    @Override
    public void onResume() {
        // Runs when coming back from a screen opened by a login, join or recharge link. It
        // re-allows the login screen and reloads the page.
        if (needrefresh) {
            needrefresh = false;
            showlogin = false;
            if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                getDataTask = new GetDataTask();
                getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url,"refresh");
            }
        }

        super.onResume();
        MobclickAgent.onResume(this);  //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so Umeng analytics can measure the time spent on this
        // screen.
        MobclickAgent.onPause(this);
    }

}
