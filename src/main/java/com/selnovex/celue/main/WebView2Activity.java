/*
 * Shows a web page in a WebView, loaded either from a URL or from an HTML string passed in the
 * launching intent, and turns taps on special links into native screens. Every load goes through
 * GetDataTask. onCreate, pull-to-refresh, the retry button and onResume after login start it with
 * type "refresh", and ordinary link taps start it with type "intent". For pages under
 * JsonUtil.h5url the task adds appKey, devId, appType and time query parameters, or replaces
 * appKey and time if an appKey is already present. onPostExecute then either loads the page here
 * or opens a new instance of this activity. The link handler and onResume share showlogin and
 * needrefresh, so a login screen opens once and the page reloads when the user returns.
 */
package com.selnovex.celue.main;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

public class WebView2Activity extends AppCompatActivity {

	ActionBar actionBar;
	View loading;
	WebView webView1;
	/**
	 * Page address from the launching intent. When it is null, the page is built from info
	 * instead.
	 */
	String url;
	/**
	 * HTML markup from the intent, rendered only when url is null.
	 */
	String info;
	/**
	 * Set when a link starts a login screen, so repeated login or join links don't stack more
	 * login screens. onResume clears it.
	 */
	boolean showlogin=false;
	/**
	 * Set before leaving for login, registration or recharge. onResume consumes it to reload the
	 * page once.
	 */
	boolean needrefresh=false;
	/**
	 * Only one task runs at a time. Each starter checks that it is null or FINISHED, so a request
	 * made while a task is pending is dropped, not queued.
	 */
	GetDataTask getDataTask;
	RelativeLayout nowifirelativeLayout1;
	Button nowifibutton1;
	RefreshLayout refreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_webview);
		url=getIntent().getStringExtra("url");
		info=getIntent().getStringExtra("info");
		actionBar=new ActionBar(this);
		webView1=(WebView) findViewById(R.id.webView1);
		loading=findViewById(R.id.loading);
		nowifirelativeLayout1=(RelativeLayout) findViewById(R.id.nowifirelativeLayout1);
		nowifibutton1=(Button) findViewById(R.id.nowifibutton1);

		refreshLayout=(RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(RefreshLayout refreshlayout) {

				// A pull while a task is still running is ignored. That task's onPostExecute still
				// ends the spinner.
				if(getDataTask==null||getDataTask.getStatus()==Status.FINISHED){
					getDataTask=new GetDataTask();
					getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url,"refresh"});
				}
			}
		});
		
		
		WebSettings webSettings = webView1.getSettings();
		//如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		
	    webView1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				
                if (url.startsWith("zzapp://")) {//custom
					url = url.substring("zzapp://".length());
					String objectName="";
					String parmStr="";
					if(url.indexOf("?")>=0){
						objectName=url.substring(0, url.indexOf("?"));
						parmStr=url.substring(url.indexOf("?")+1);
					}else{
						objectName=url;
					}
					Map<String, String> parMap=new HashMap<String, String>();
					if(parmStr!=null&&!"".equals(parmStr)){
						// Pairs without '=' are skipped, and each pair is split at its first '=',
						// so "a=b=c" maps a to "b=c". A repeated key keeps its last value. Keys
						// and values are used as written, with no URL decoding.
						String[] parmArr=parmStr.split("[&]");
						for(String parItem:parmArr){
							if(parItem.indexOf("=")>=0)
								parMap.put(parItem.substring(0, parItem.indexOf("=")), parItem.substring(parItem.indexOf("=")+1));
						}
					}
					if(objectName.equals("share")){
						try {
							
							CustomShareBoard cp=new CustomShareBoard(WebView2Activity.this, parMap);
							cp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							
							// Halves the window alpha to dim the page behind the share popup.
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 0.5f;
							getWindow().setAttributes(lp);
							cp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							cp.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(objectName.equals("main")){
						Intent i=new Intent(WebView2Activity.this, MainActivity.class);
						// CLEAR_TOP together with SINGLE_TOP brings back the existing MainActivity
						// and finishes the activities stacked above it.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(i);
						MainActivity.instance.setCurrentItem(0);
					}else if(objectName.equals("login")){
						// loginType is null when the link has no such parameter. needrefresh is
						// set even while a login screen is already showing, so the page still
						// reloads on return.
						String loginType=parMap.get("loginType");
						needrefresh=true;
						if(showlogin==false){
							showlogin=true;
							Intent i=new Intent(WebView2Activity.this,LoginActivity.class);
							i.putExtra("loginType", loginType);
							startActivity(i);
						}
					}else if(objectName.equals("join")){
						if(showlogin==false){
							showlogin=true;
							needrefresh=true;
							Intent i=new Intent(WebView2Activity.this,LoginActivity.class);
							i.putExtra("loginType", "register");
							startActivity(i);
						}
					}else if(objectName.equals("recharge")){
						// The page is marked for reload in both branches. Logged-out users are
						// sent to registration instead of recharge.
						needrefresh=true;
						
						if(FirstActivity.userstate){
							Intent i=new Intent(WebView2Activity.this, Recharge1Activity.class);
							startActivity(i);
						}else{
							Intent i=new Intent(WebView2Activity.this,LoginActivity.class);
							i.putExtra("loginType", "register");
							startActivity(i);
						}
					}else if(objectName.equals("withdraw")){
						
						// auctionId and productCode are passed through, and are null when the link
						// lacks them. needrefresh is not set here, so the page is not reloaded
						// afterwards.
						if(FirstActivity.userstate){
							Intent i=new Intent(WebView2Activity.this, Withdraw1Activity.class);
							i.putExtra("auctionId", parMap.get("auctionId"));
							i.putExtra("productCode", parMap.get("productCode"));
							startActivity(i);
						}else{
							Intent i=new Intent(WebView2Activity.this,LoginActivity.class);
							startActivity(i);
						}
						
						
					}else if(objectName.equals("transaction2")){
						
						// Switches to the trade view for the given stockCode, then selects outer
						// page 1 and inner tab 0 when that inner fragment exists.
						MainActivity.instance.showTrade(WebView2Activity.this);
						MainActivity.instance.transactionFragment.refresh(parMap.get("stockCode"));
						MainActivity.instance.transactionFragment.setCurrentItem(1);
						if(MainActivity.instance.transactionFragment.transactionFragment2!=null){
							MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(0);
						}
					}else if(objectName.equals("transaction22")){
						
						// transaction22 and transaction23 require login first. They open the same
						// trade page but select inner tab 1 and inner tab 2.
						if(!FirstActivity.userstate){
							Intent i=new Intent(WebView2Activity.this,LoginActivity.class);
							startActivity(i);
							return true;
						}
						
						
						MainActivity.instance.showTrade(WebView2Activity.this);
						MainActivity.instance.transactionFragment.setCurrentItem(1);
						if(MainActivity.instance.transactionFragment.transactionFragment2!=null){
							MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(1);
						}
					}else if(objectName.equals("transaction23")){
						
						if(!FirstActivity.userstate){
							Intent i=new Intent(WebView2Activity.this,LoginActivity.class);
							startActivity(i);
							return true;
						}
						
						
						
						MainActivity.instance.showTrade(WebView2Activity.this);
						MainActivity.instance.transactionFragment.setCurrentItem(1);
						if(MainActivity.instance.transactionFragment.transactionFragment2!=null){
							MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(2);
						}
					}else if(objectName.equals("alipay/recharge")){
						// Launches the installed app by package name. If getting or starting that
						// intent throws, a browser view of the fallback page opens instead.
						try{
							Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone"); 
							startActivity(intent); 
						}catch(Exception e){
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://ds.alipay.com/?from=mobileweb"));
							startActivity(intent);
						}
				    }else if(objectName.equals("copy")){
						// Uses the legacy ClipboardManager.setText to copy the copytext parameter,
						// then confirms with a toast.
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		                clipboard.setText(parMap.get("copytext"));
		                MsgUtil.sendToast(WebView2Activity.this, "info", "复制成功，可以发给朋友们了。");
						
				    }
				   
                    return true;
                }else if (url.startsWith("ssonline://alipay/bank")){
                	
                	Intent i=new Intent(WebView2Activity.this,AliBankActivity.class);
					startActivity(i);
					
					return true;
                }else if (url.startsWith("ssonline://thirdpay")){
                	
                	Intent i=new Intent(WebView2Activity.this,SanPayActivity.class);
					startActivity(i);
					
					return true;
                }else if(url.startsWith("hybridzzapp://nativecall")){
                	// The text after '?' is parsed as JSON, for example
                	// ?{"param":{"btnList":[{"type":"share"}]}}. Each share entry in btnList turns
                	// the action bar's second button into a share button.
                	url=url.substring("hybridzzapp://nativecall".length());
                	
                	
                	String jsonStr="";
					if(url.indexOf("?")>=0){
						url.substring(0, url.indexOf("?"));
						jsonStr=url.substring(url.indexOf("?")+1);
					}
					
					
					JSONObject jsonValue=JSON.parseObject(jsonStr);
					// No query, no param object or no button list: nothing to set up.
					if(jsonValue==null||jsonValue.getJSONObject("param")==null||jsonValue.getJSONObject("param").getJSONArray("btnList")==null){
						return true;
					}
					
					jsonValue.getString("action");
					final JSONArray btnarr=jsonValue.getJSONObject("param").getJSONArray("btnList");
					// Entries of any other type are ignored. Each share entry replaces the click
					// listener, so only the last one takes effect.
					for(int i=0;i<btnarr.size();i++){
						// The JSON round trip turns the entry into a map of strings. The map is
						// final so the click listener can capture it.
						final Map<String, String> map=JSONObject.parseObject(btnarr.getJSONObject(i).toJSONString(),new TypeReference<Map<String, String>>(){});
						
						if("share".equals(map.get("type"))){
							try {
								
								actionBar.getFunction2().setVisibility(View.VISIBLE);
								actionBar.getFunction2().setText("分享");
								actionBar.getFunction2().setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CustomShareBoard cp=new CustomShareBoard(WebView2Activity.this, map);
										cp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
										
										WindowManager.LayoutParams lp = getWindow().getAttributes();
										lp.alpha = 0.5f;
										getWindow().setAttributes(lp);
										cp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
										cp.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						
					}

					return true;
                }else if(url.startsWith("tel:")) {
                	Uri uri = Uri.parse(url);
                	Intent intent = new Intent(Intent.ACTION_DIAL, uri); 
                	startActivity(intent);

					return true;
				}else if(url.endsWith(".apk")){
					Intent intent = new Intent();        
					intent.setAction(Intent.ACTION_VIEW);    
					intent.setData(Uri.parse(url));  
					startActivity(intent);

					return true;
				}
                

				// The target is not loaded here. GetDataTask adds the query parameters, and
				// onPostExecute opens it in a new activity. A tap while a task is running is
				// dropped.
				if(getDataTask==null||getDataTask.getStatus()==Status.FINISHED){
					getDataTask=new GetDataTask();
					getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url,"intent"});
				}
				
				return true;
    
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Hides the loading view and ends the pull-to-refresh spinner as soon as any page
				// starts.
				loading.setVisibility(View.INVISIBLE);
				refreshLayout.finishRefresh(0);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				String title=webView1.getTitle();
				// Falls back to the app name for untitled pages, including the blank page loaded
				// before each refresh.
				if(title==null||"".equals(title)||"about:blank".equals(title)){
					title=MetaDataUtil.APP_NAME;
				}
				
				actionBar.getTitle().setText(title);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Shows the no-network overlay. nowifibutton1 hides it and retries.
				nowifirelativeLayout1.setVisibility(View.VISIBLE);
			}
		});
 
	    
	    webView1.setWebChromeClient(new WebChromeClient() {
              @Override
              public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                  return super.onJsAlert(view, url, message, result);
              }
          });

	    
		nowifibutton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nowifirelativeLayout1.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.VISIBLE);
				if(getDataTask==null||getDataTask.getStatus()==Status.FINISHED){
					getDataTask=new GetDataTask();
					getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url,"refresh"});
				}
			}
		});		
	    if(getDataTask==null||getDataTask.getStatus()==Status.FINISHED){
			getDataTask=new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url,"refresh"});
		}
	    
	    
	}
	
	/**
	 * Calls the page's global shareCallBack function, which the loaded page has to define.
	 */
	public void sharemsg(){
		webView1.loadUrl("javascript:shareCallBack()");
	}
	
	@Override
	public void onResume() {
		// Reloads after returning from login, registration or recharge. Clearing showlogin here
		// lets a later login link open the screen again.
		if(needrefresh){
			needrefresh=false;
			showlogin=false;
			if(getDataTask==null||getDataTask.getStatus()==Status.FINISHED){
				getDataTask=new GetDataTask();
				getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url,"refresh"});
			}
		}
	    super.onResume();
	    //友盟统计
	    MobclickAgent.onResume(this);
	}
	
	
	/**
	 * Regex replacement of every "pKey=..." up to the next '&'. For example data
	 * "p?appKey=old&time=1" with pKey "appKey" and value "k9" gives "p?appKey=k9&time=1". A null
	 * data or value returns data unchanged.
	 */
	public String replaceQueryParam(String data, String pKey, String value) {  
        if(data!=null&&value!=null){
            String strRegex =  "("+pKey + "=[^&]*)";  
            return data.replaceAll(strRegex, pKey+"="+value);
        }else{
        	return data;
        }
      }	
	
	/**
	 * True only when u starts with h5url at a boundary: h5url ends in "/", u equals it, or the
	 * next character is '/', '?' or '#'. With base "B", "B/page" and "B?x=1" match but "Bx/page"
	 * does not. A null or empty base gives false.
	 */
	private static boolean isH5Url(String u) {
		String base=JsonUtil.h5url;
		if(base==null||base.length()==0||!u.startsWith(base)){
			return false;
		}
		if(base.endsWith("/")||u.length()==base.length()){
			return true;
		}
		char next=u.charAt(base.length());
		return next=='/'||next=='?'||next=='#';
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    //友盟统计
	    MobclickAgent.onPause(this);
	}
	
    /**
     * doInBackground runs off the main thread, including the MainJson.getH5Key call. It returns
     * the type string, which onPostExecute dispatches on, and keeps the rewritten address in the
     * task's own url field.
     */
    private class GetDataTask extends AsyncTask<String, String, String> {
    	
    	
    	/**
    	 * Shadows the activity's url. onPostExecute reads this copy.
    	 */
    	String url;
    	
		@Override
		protected String doInBackground(String... url) {
			this.url=url[0];
			
			// The parameters are {address, type}, and type is "refresh" or "intent" at every call
			// site.
			String type=url[1];
			
			if(this.url!=null){
				// Anything not starting with "http" is treated as relative to h5url and appended
				// with no separator added. For example "news/1" becomes h5url+"news/1".
				if(this.url!=null&&!this.url.startsWith("http")){
					this.url=JsonUtil.h5url+this.url;
				}
				
				if(this.url!=null&&isH5Url(this.url)){
					// The key is fetched on every load. If the fetch fails, appKey stays empty but
					// is still appended.
					JsonReData reD=MainJson.getH5Key();
					String appKey="";
					String time=FormatUtil.formatDate(System.currentTimeMillis());
					if(reD.isSuss()){
						appKey=(String) reD.getDefaultValue();
					}
					
					// For example "B/p?id=3" becomes
					// "B/p?id=3&appKey=K&devId=D&appType=android&time=T". An address that already
					// has appKey keeps its devId and appType and only gets appKey and time
					// replaced.
					if(!this.url.contains("appKey=")){
						if(this.url.contains("?")){
							this.url=this.url+"&appKey="+appKey+"&devId="+FirstActivity.devId+"&appType=android&time="+time;
						}else{
							this.url=this.url+"?appKey="+appKey+"&devId="+FirstActivity.devId+"&appType=android&time="+time;
						}
					}else{
						this.url=replaceQueryParam(this.url, "appKey", appKey);
						this.url=replaceQueryParam(this.url, "time", time);
					}
				}
				
			}
			
			return type;
		}

		@Override
		protected void onPostExecute(String type) {
			// Also ends the spinner for "intent", where no page starts in this WebView.
			refreshLayout.finishRefresh(0);
			if("intent".equals(type)){
				// The current page stays put, and the signed address opens on top in a new
				// instance.
				Intent i=new Intent(WebView2Activity.this, WebView2Activity.class);
				i.putExtra("url", url);
				startActivity(i);
			}else if("refresh".equals(type)){
				if(url!=null){
					
					//先加载空页面
					webView1.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
					// The blank load above replaces the current content before the new address
					// starts.
					webView1.loadUrl(url);
				}else{
					if(info!=null){
						
						// Strips carriage returns, line feeds and tabs. The result is stored back,
						// so later refreshes reuse the stripped text.
						info=info.replaceAll("[\\r\\n\\t]", "");
						
						webView1.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
					}
				}
			}else{
				// Any other type is shown as an error toast. doInBackground returns the type
				// unchanged, so the shown callers never reach this branch.
				MsgUtil.sendToast(MainActivity.instance, "error", type);
			}
			
		}
    }
	
}
