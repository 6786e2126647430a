package com.selnovex.celue.main;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class WebView3Activity extends AppCompatActivity {
    WebView webView1;
    ImageView back;
    /**
     * Page address from the launching intent. It may be relative; GetDataTask then puts
     * JsonUtil.h5url in front of it.
     */
    String url;
    /**
     * Raw HTML from the intent, used only when url is null.
     */
    String info;
    /**
     * Stops repeated login or join links from stacking several LoginActivity screens. onResume
     * clears it, but only when needrefresh is also set.
     */
    boolean showlogin=false;
    /**
     * Set by the login, join and recharge links so that the next onResume reloads the page.
     */
    boolean needrefresh=false;
    /**
     * Latest load task. A new one starts only when this is null or FINISHED, so at most one runs
     * at a time and any load asked for while one is pending is dropped.
     */
    GetDataTask getDataTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview3);
        url=getIntent().getStringExtra("url");
        info=getIntent().getStringExtra("info");

        back=(ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView1=(WebView)findViewById(R.id.webView1);
        webView1.getSettings().setJavaScriptEnabled(true);//激活JS
        webView1.getSettings().setDomStorageEnabled(true);//两种存储方案，localStorage和sessionStorage，后者关闭页面即消失，前者永久保存
        webView1.getSettings().setDatabaseEnabled(true);//激活数据库存储
        webView1.getSettings().setDefaultTextEncodingName("utf-8");//设置文本的默认编码方式
        webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动打开窗口
        webView1.getSettings().setUseWideViewPort(true); // 支持viewport
        webView1.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        webView1.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("zzapp://")) {
                    String s = url.substring("zzapp://".length());
                    String methodStr = "";
                    String params = "";
                    if (s.indexOf("?") >= 0) {
                        methodStr = s.substring(0, s.indexOf("?"));
                        params = s.substring(s.indexOf("?") + 1);
                    } else {
                        methodStr = s;
                    }
                    final Map<String, String> map = new HashMap<String, String>();
                    //遍历
                    if (params != null && !"".equals(params)) {
                        // Pairs without '=' are skipped. Only the first '=' splits, so "a=b=c"
                        // maps a to "b=c". A repeated key keeps its last value, and values are not
                        // URL-decoded.
                        String[] valArr = params.split("[&]");
                        for (String val : valArr) {
                            if (val.indexOf("=") >= 0)
                                map.put(val.substring(0, val.indexOf("=")), val.substring(val.indexOf("=") + 1));
                        }
                    }

                    // The window's alpha is set to 0.5 before the board is shown at the bottom of
                    // the decor view. Any exception during setup is only printed.
                    if (methodStr.equals("share")) {
                        try {
                            CustomShareBoard shareMenu = new CustomShareBoard(WebView3Activity.this, map);
                            shareMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 0.5f;
                            getWindow().setAttributes(lp);
                            shareMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            shareMenu.showAtLocation(
                                    getWindow().getDecorView(),
                                    Gravity.BOTTOM,
                                    0,
                                    0);//显示窗口

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (methodStr.equals("main")) {
                        // CLEAR_TOP with SINGLE_TOP goes back to an existing MainActivity and
                        // removes the activities above it, this one included. setCurrentItem then
                        // goes through the static MainActivity.instance, which must already be
                        // set.
                        Intent intent = new Intent(WebView3Activity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//退到首页
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        MainActivity.instance.setCurrentItem(0);
                    } else if (methodStr.equals("login")) {
                        // needrefresh is set even when a login screen is already pending, so the
                        // page still reloads when the user returns.
                        String loginType=map.get("loginType");
                        needrefresh=true;
                        if(!showlogin) {
                            showlogin=true;
                            Intent intent = new Intent(WebView3Activity.this, LoginActivity.class);
                            intent.putExtra("loginType",loginType);
                            startActivity(intent);
                        }
                    } else if (methodStr.equals("join")) {
                        // Works like login but always asks for the register type. Here both flags
                        // change only when no login screen is pending.
                        if(!showlogin) {
                            showlogin=true;
                            needrefresh=true;
                            Intent intent = new Intent(WebView3Activity.this, LoginActivity.class);
                            intent.putExtra("loginType","register");
                            startActivity(intent);
                        }
                    } else if (methodStr.equals("recharge")) {//直接入金
                        needrefresh=true;
                        // FirstActivity.userstate chooses between the recharge screen and
                        // registration; in both cases the page reloads on return.
                        if (FirstActivity.userstate) {
                            Intent intent = new Intent(WebView3Activity.this, Recharge1Activity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(WebView3Activity.this, LoginActivity.class);
                            intent.putExtra("loginType","register");
                            startActivity(intent);
                        }
                    } else if (methodStr.equals("withdraw")) {
                        // map.get returns null for a missing key, so a link without auctionId or
                        // productCode passes a null extra.
                        if (FirstActivity.userstate) {
                            Intent intent = new Intent(WebView3Activity.this, Withdraw1Activity.class);
                            intent.putExtra("auctionId", map.get("auctionId"));
                            intent.putExtra("productCode", map.get("productCode"));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(WebView3Activity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else if (methodStr.equals("transaction1")) {//股票页购买
                        // Opens the trade screen on tab 0 for the given stockCode, with no
                        // userstate check.
                        MainActivity.instance.showTrade(WebView3Activity.this);
                        MainActivity.instance.transactionFragment.refresh(map.get("stockCode"));
                        MainActivity.instance.transactionFragment.setCurrentItem(0);
                    } else if (methodStr.equals("transaction2")) {//股票页卖出
                        // Same as transaction1 but on tab 1, and it also selects inner sub-tab 0
                        // when the nested fragment already exists.
                        MainActivity.instance.showTrade(WebView3Activity.this);
                        MainActivity.instance.transactionFragment.refresh(map.get("stockCode"));
                        MainActivity.instance.transactionFragment.setCurrentItem(1);
                        if (MainActivity.instance.transactionFragment.transactionFragment2 != null) {
                            MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(0);
                        }
                    } else if (methodStr.equals("transaction12")) {
                        // transaction12 and transaction13 act the same: logged-in users get trade
                        // tab 0, everyone else the login screen.
                        if (FirstActivity.userstate) {
                            MainActivity.instance.showTrade(WebView3Activity.this);
                            MainActivity.instance.transactionFragment.setCurrentItem(0);
                        } else {
                            Intent intent = new Intent(WebView3Activity.this, LoginActivity.class);
                            startActivity(intent);
                            return true;
                        }

                    } else if (methodStr.equals("transaction13")) {
                        if (FirstActivity.userstate) {
                            MainActivity.instance.showTrade(WebView3Activity.this);
                            MainActivity.instance.transactionFragment.setCurrentItem(0);
                        } else {
                            Intent intent = new Intent(WebView3Activity.this, LoginActivity.class);
                            startActivity(intent);
                            return true;
                        }
                    } else if (methodStr.equals("transaction22")) {
                        // Logged-in users get trade tab 1 with inner sub-tab 1; transaction23
                        // below picks inner sub-tab 2 in the same way.
                        if (FirstActivity.userstate) {
                            MainActivity.instance.showTrade(WebView3Activity.this);
                            MainActivity.instance.transactionFragment.setCurrentItem(1);
                            if (MainActivity.instance.transactionFragment.transactionFragment2 != null) {
                                MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(1);
                            }
                        } else {
                            Intent intent = new Intent(WebView3Activity.this, LoginActivity.class);
                            startActivity(intent);
                            return true;
                        }

                    } else if (methodStr.equals("transaction23")) {
                        if (FirstActivity.userstate) {
                            MainActivity.instance.showTrade(WebView3Activity.this);
                            MainActivity.instance.transactionFragment.setCurrentItem(1);
                            if (MainActivity.instance.transactionFragment.transactionFragment2 != null) {
                                MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(2);
                            }
                        } else {
                            Intent intent = new Intent(WebView3Activity.this, LoginActivity.class);
                            startActivity(intent);
                            return true;
                        }

                    } else if (methodStr.equals("alipay/recharge")) {
                        try {
                            // Launches a fixed package by its launch intent. Any exception from
                            // that launch falls back to opening a fixed web address in the
                            // browser.
                            Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                            startActivity(intent);
                        } catch (Exception e) {
                            //浏览器打开
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://ds.alipay.com/?from=mobileweb"));
                            startActivity(intent);
                        }
                    } else if(methodStr.equals("copy")) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the "copytext" value and confirms with a toast.
                        cmb.setText(map.get("copytext"));
                        MsgUtil.sendToast(WebView3Activity.this,"info","复制成功，可以发给朋友们了。");
                    }
                    return true;
                } else if (url.startsWith("ssonline://alipay/bank")) {//银行卡充值
                    Intent intent = new Intent(WebView3Activity.this, AliBankActivity.class);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("ssonline://thirdpay")) {//第三方充值
                    Intent intent = new Intent(WebView3Activity.this, SanPayActivity.class);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("hybridzzapp://nativecall")) {//客户端调用
                    //nativecall?{action:"oauthLogin",param:{param1:"xxx",param2:"yyy"}}
                    String s=url.substring("hybridzzapp://nativecall".length());
                    String methodStr="";
                    String params="";
                    if(s.indexOf("?")>=0){
                        methodStr=s.substring(0,s.indexOf("?"));
                        params=s.substring(s.indexOf("?")+1);
                    }
                    // Everything after '?' must be a JSON object like the example above. With no
                    // '?', params stays empty.
                    JSONObject json = JSON.parseObject(params);
                    // No query, no param object or no button list: nothing to set up.
                    if (json == null || json.getJSONObject("param") == null || json.getJSONObject("param").getJSONArray("btnList") == null) {
                        return true;
                    }
                    String action= json.getString("action");
                    JSONObject jsonParam = json.getJSONObject("param");
                    JSONArray jsonArr=jsonParam.getJSONArray("btnList");
                    for (int i = 0; i < jsonArr.size(); i++) {
                        JSONObject jsonObject = jsonArr.getJSONObject(i);
                        String value =jsonObject.toJSONString();
                        Map<String, String > map= JSONObject.parseObject(value,new TypeReference<Map<String, String>>(){});
                    }
                    return true;
                }else if (url.startsWith("tel:")) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                    return true;
                }else if(url.endsWith(".apk")){//安装包
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Ordinary links are not loaded straight away. They go through GetDataTask so H5
                // links get their query parameters. A link clicked while a task is running is
                // dropped, yet true is still returned, so the WebView stays on the current page.
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url,"refresh"});
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title =webView1.getTitle();
                if(title==null || "".equals(title) || "about:blank".equals(title)){
                    title = MetaDataUtil.APP_NAME;
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        webView1.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Initial load with the intent's url, or its info HTML when url is null.
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url,"refresh"});
        }

    }

    /**
     * Runs the page's global shareCallBack function in the loaded document.
     */
    public void sharemsg() {
        webView1.loadUrl("javascript:shareCallBack()");
    }

    @Override
    public void onResume() {
        // Both flags are cleared before the reload is tried. If a task is still running the reload
        // is skipped and not retried later.
        if(needrefresh) {
            needrefresh=false;
            showlogin=false;
            if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                getDataTask = new GetDataTask();
                getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url,"refresh"});
            }
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Replaces every "pName=..." value up to the next '&'. Example: "p?appKey=old&time=1" with
     * pName "appKey" and value "K" gives "p?appKey=K&time=1". pName is used as a regex and value
     * as a replacement string. A null url or value returns url unchanged.
     */
    public String replaceQueryParam(String url, String pName, String value) {
        if(url!=null && value!=null) {
            String newUrl = url.replaceAll("(" + pName + "=[^&]*)", pName + "=" + value);
            return newUrl;
        }else{
            return url;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A matching prefix alone does not count: the hosts parsed from both strings must also be
     * equal, ignoring case. Returns false when h5url is null or empty. Callers must pass a
     * non-null url.
     */
    private static boolean isH5Url(String url) {
        String base = JsonUtil.h5url;
        if (base == null || base.length() == 0 || !url.startsWith(base)) {
            return false;
        }
        String baseHost = Uri.parse(base).getHost();
        String urlHost = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(urlHost);
    }

    /**
     * Takes {url, type} and returns type, which onPostExecute uses to pick an action. The url
     * field carries the finished URL from the background thread over to onPostExecute.
     */
    private class GetDataTask extends AsyncTask<String, String, String> {
        String url;
        @Override
        protected String doInBackground(String... arg0) {
            url=arg0[0];
            String type=arg0[1];

            if (null != url) {
                // Any address not starting with "http" (https included) is treated as relative to
                // JsonUtil.h5url.
                if (url!=null && !url.startsWith("http")) {
                    url=JsonUtil.h5url+url;
                }
                if (url!=null && isH5Url(url)) {
                    // Fetched on the background thread. When isSuss is false, appKey stays empty
                    // but the parameters are still added.
                    JsonReData jsonh5Key = MainJson.getH5Key();
                    String appKey = "";
                    String time=FormatUtil.formatDate(System.currentTimeMillis());
                    if(jsonh5Key.isSuss()) {
                        appKey = (String) jsonh5Key.getDefaultValue();
                    }
                    // Example: "page?x=1" becomes
                    // "page?x=1&appKey=K&devId=D&appType=android&time=T". A URL that already holds
                    // appKey only gets its appKey and time values replaced; devId and appType are
                    // not added.
                    if(!url.contains("appKey=")) {
                        if (url.contains("?")) {
                            url += "&appKey=" + appKey + "&devId=" + FirstActivity.devId + "&appType=android&time="+time;
                        } else {
                            url += "?appKey=" + appKey + "&devId=" + FirstActivity.devId + "&appType=android&time="+time;
                        }
                    }else{
                        url=replaceQueryParam(url,"appKey",appKey);
                        url=replaceQueryParam(url,"time",time);
                    }
                }

            }
            // The type string passes through unchanged and decides what onPostExecute does.
            return type;
        }

        @Override
        protected void onPostExecute(String result) {
            // "intent" opens a new instance of this activity on the finished URL instead of
            // loading it here.
            if("intent".equals(result)){
                Intent intent = new Intent(WebView3Activity.this, WebView3Activity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }else if("refresh".equals(result)){
                // Runs on the main thread, where WebView calls must be made.
                if(url!=null) {
                    webView1.loadUrl(url);
                }else if(info!=null){
                    // Carriage returns, newlines and tabs are stripped before loading. The null
                    // base URL means relative links in the HTML have no base to resolve against.
                    info= info.replaceAll("[\\r\\n\\t]","");
                    webView1.loadDataWithBaseURL(null,info,
                        "text/html","utf-8",null);

                }
            }else{
                // Any other type string is shown as an error toast on MainActivity.instance.
                MsgUtil.sendToast(MainActivity.instance,"error", result);
            }

        }
    }

}
