package com.selnovex.celue;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnovex.celue.basic.MessageDialog;
import com.selnovex.celue.basic.PreferencesUtils;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.MainJson;
import com.selnovex.celue.main.Lock9ViewActivity;
import com.selnovex.celue.main.MainFragment;
import com.selnovex.celue.main.MyFragment;
import com.selnovex.celue.main.OptionalFragment;
import com.selnovex.celue.main.TransactionFragment;
import com.selnovex.celue.main.UpdateDialog;
import com.selnovex.celue.main.WebViewActivity;
import com.selnovex.celue.model.User;
import com.selnovex.celue.money.Recharge1Activity;
import com.selnovex.celue.money.Withdraw1Activity;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.util.FileUtil;
import com.selnovex.celue.util.MetaDataUtil;
import com.selnovex.celue.util.MsgUtil;
import com.selnovex.celue.websocket.WsManager;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Tabs 0 to 3 map to tab1Tv to tab4Tv and to mainFragment, optionalFragment, transactionFragment
 * and myFragment. The public static instance lets code outside this class call setCurrentItem,
 * relogin or showTrade.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener {
	public RadioButton tab1Tv, tab2Tv, tab3Tv, tab4Tv;
	public MainFragment mainFragment;
	public OptionalFragment optionalFragment;
	public TransactionFragment transactionFragment;
	public MyFragment myFragment;
	public View loading;
	public MessageDialog loginDialog;
	/**
	 * Set to false only when the system recreates this activity; this class never reads it.
	 */
	public static boolean first = true;
	/**
	 * Time of the last back press that showed the exit toast; onKeyDown compares it with the next
	 * press.
	 */
	private long mkeyTime; //保存按键时间
	/**
	 * Created with the activity. onCreate starts it once and onDestroy interrupts it.
	 */
	MyThread myThread = new MyThread();
	/**
	 * Activities that MyThread finishes together after a long stay in the background; it is
	 * cleared after each such sweep.
	 */
	public static Map<String,Activity> appMap = new HashMap<String, Activity>();
	/**
	 * Holds the last tab set by setCurrentItem, so onClick can restore it when the "my" tab is
	 * refused.
	 */
	int current = 0;

	private int currentItem = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started before the layout is set; onDestroy clears the callbacks and disconnects.
		WsManager.getInstance().init();//启动websocket连接
		setContentView(R.layout.activity_main);
		// 初始化友盟
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// When the system recreates this activity, login state is reloaded from preferences, a
		// fresh MainActivity is started, and this instance is finished without the rest of onCreate.
		if(savedInstanceState != null){
			loadPreferences();
			first = false;
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		// A translucent status bar lets the content slide under the bar, so barview2 is then sized
		// to the system status bar height to fill that space.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		View barview = findViewById(R.id.barview2);
		// getIdentifier returns 0 when the dimension is missing, and a height of 0 is skipped, so
		// barview2 keeps its layout height in both cases.
		int resourceId=getResources().getIdentifier("status_bar_height","dimen","android");
		if(resourceId>0){
			int height= getResources().getDimensionPixelSize(resourceId);
			if(height!=0){
				RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) barview.getLayoutParams();
				rllp.height = height;
				barview.setLayoutParams(rllp);
			}
		}
		// The "open" extra chooses a screen to push on top: "login" opens the login page and
		// "lock" opens the pattern lock. Either one takes priority over a pending param2 link.
		open = getIntent().getStringExtra("open");
		loading = findViewById(R.id.loading);
		tab1Tv = (RadioButton) findViewById(R.id.tab1_tv);
		tab2Tv = (RadioButton) findViewById(R.id.tab2_tv);
		tab3Tv = (RadioButton) findViewById(R.id.tab3_tv);
		tab4Tv = (RadioButton) findViewById(R.id.tab4_tv);
		tab1Tv.setOnClickListener(this);
		tab2Tv.setOnClickListener(this);
		tab3Tv.setOnClickListener(this);
		tab4Tv.setOnClickListener(this);
		// optional, my and trade fragments are added up front into the same container;
		// setCurrentItem(0) then creates the main fragment and hides these three in a second
		// transaction.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if(optionalFragment == null) {
			optionalFragment = new OptionalFragment();
			transaction.add(R.id.fragment1, optionalFragment);
		}
		if(myFragment == null) {
			myFragment = new MyFragment();
			transaction.add(R.id.fragment1, myFragment);
		}
		if(transactionFragment == null) {
			transactionFragment = new TransactionFragment();
			transaction.add(R.id.fragment1, transactionFragment);
		}
		transaction.commitAllowingStateLoss();
		setCurrentItem(0);
		// Set before the link routing below, which reaches tabs through MainActivity.instance.
		instance = this;
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Channel and guide flag come from the manifest meta-data, and the version from the
			// package's versionName.
			FirstActivity.channel = appInfo.metaData.getString("UMENG_CHANNEL");
			FirstActivity.showguide = appInfo.metaData.getString("SHOW_GUIDE");
			FirstActivity.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if ("login".equals(open)) {
			Intent intent = new Intent(this,
					LoginActivity.class);
			startActivity(intent);
		} else if ("lock".equals(open)) {

			Intent intent = new Intent(this, Lock9ViewActivity.class);
			intent.putExtra("buttonname", "取  消");
			this.startActivity(intent);
		}else if(FirstActivity.param2!=null&&FirstActivity.param2.startsWith("zzapp://")){
			FirstActivity.param2 = FirstActivity.param2.substring("zzapp://".length());
			String path = FirstActivity.param2;
			String argstr = "";
			if(FirstActivity.param2.indexOf("?")>=0) {
				path = FirstActivity.param2.substring(0, FirstActivity.param2.indexOf("?"));
				argstr = FirstActivity.param2.substring(FirstActivity.param2.indexOf("?") + 1);
			}
			Map<String,String> args = new HashMap<String, String>();
			if(argstr!=null&&!"".equals(argstr)) {
				// Empty pieces, as from "a=1&&b=2", contain no '=' and are skipped below.
				String[] argsarr = argstr.split("[&]");
				for (String temp : argsarr) {
					// Each pair is split at its first '=', so a value may itself contain '='. A
					// pair with no '=' has no value and is skipped.
					if(temp.indexOf("=")<0) continue;
					args.put(temp.substring(0, temp.indexOf("=")), temp.substring(temp.indexOf("=") + 1));
				}
			}
			// Paths map to tabs as follows: "main" 0, "mystock" 1, the "transaction" paths 2, "my"
			// 3. Unknown paths do nothing.
			if(path.equals("main")){
				MainActivity.instance.setCurrentItem(0);
			}else if(path.equals("my")){
				MainActivity.instance.setCurrentItem(3);
			}else if(path.equals("mystock")){
				MainActivity.instance.setCurrentItem(1);
			}else if(path.equals("login")){
				// A missing loginType key gives null, which is passed on unchanged as the extra.
				String loginType = args.get("loginType");
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("loginType", loginType);
				startActivity(intent);
			}else if(path.equals("join")){
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("loginType", "register");
				startActivity(intent);
			}else if(path.equals("recharge")){
				// A signed-out user is sent to login in "register" mode, while the withdraw branch
				// below opens plain login.
				if(FirstActivity.userstate){
					startActivity(new Intent(MainActivity.this, Recharge1Activity.class));
				}else{
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					intent.putExtra("loginType", "register");
					startActivity(intent);
				}
			}else if(path.equals("withdraw")){
				if(FirstActivity.userstate){
					Intent intent = new Intent(MainActivity.this, Withdraw1Activity.class);
					// Either id is null when the link omits it.
					intent.putExtra("auctionId", args.get("auctionId"));
					intent.putExtra("productCode", args.get("productCode"));
					startActivity(intent);
				}else{
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}
			}else if(path.equals("transaction2")){
				MainActivity.instance.setCurrentItem(2);
				// The trade tab gets its views only after onStart, so it is set up from the looper.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						// Loads the link's stock, then selects sub-tab 1 and, inside it, page 0.
						// The "transaction22" and "transaction23" branches below select pages 1
						// and 2 without changing the stock.
						MainActivity.instance.transactionFragment.refresh(args.get("stockCode"));
						MainActivity.instance.transactionFragment.setCurrentItem(1);
						if(MainActivity.instance.transactionFragment.transactionFragment2!=null)
							MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(0);
					}
				});
			}else if(path.equals("transaction22")){
				if(!FirstActivity.userstate){
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}else {
					MainActivity.instance.setCurrentItem(2);
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							MainActivity.instance.transactionFragment.setCurrentItem(1);
							if (MainActivity.instance.transactionFragment.transactionFragment2 != null)
								MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(1);
						}
					});
				}
			}else if(path.equals("transaction23")){
				if(!FirstActivity.userstate){
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}else {
					MainActivity.instance.setCurrentItem(2);
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							MainActivity.instance.transactionFragment.setCurrentItem(1);
							if (MainActivity.instance.transactionFragment.transactionFragment2 != null)
								MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(2);
						}
					});
				}
			}else if(path.equals("alipay/recharge")){
				try {
					// Any exception while launching the installed payment app, including the case
					// where no launch intent exists, falls back to opening the payment web page
					// with ACTION_VIEW.
					PackageManager packageManager = getApplicationContext()
							.getPackageManager();
					Intent it = packageManager.getLaunchIntentForPackage("com.eg.android.AlipayGphone");
					MainActivity.this.startActivity(it);
				} catch (Exception e) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("https://ds.alipay.com/?from=mobileweb");
					intent.setData(content_url);
					MainActivity.this.startActivity(intent);
				}
			}
		} else if(FirstActivity.param2!=null&&FirstActivity.param2.startsWith("http")){
			// Plain http(s) links open in the in-app web view.
			Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
			intent.putExtra("url", FirstActivity.param2);
			instance.startActivity(intent);    //程序复用执行MainActivity
		}
		// Checked separately from the routing above, so a locUrl page can open on top of one
		// already started.
		if(FirstActivity.locUrl!=null && !FirstActivity.locUrl.equals("")){//本地覆盖服务器地址推送
			Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
			intent.putExtra("url", FirstActivity.locUrl);
			startActivity(intent);
		}

		// Must exist before onResume, which calls lacksPermissions on it.
		mPermissionsChecker = new PermissionsChecker(this);

		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// Runs at most once per activity instance. THREAD_POOL_EXECUTOR lets it run alongside
		// other AsyncTasks instead of waiting in the serial queue.
		if (updateAppTask == null) {
			updateAppTask = new UpdateAppTask();
			// 执行并行任务
			updateAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
		// A Thread can be started only once, so the isAlive check keeps a second start from
		// happening.
		if(myThread != null && !myThread.isAlive()){
			myThread.start();

		}
		// Message 10 calls MainJson.syncLog("1") on the main looper 800 ms after start-up.
		myHandler.sendEmptyMessageDelayed(10, 800);
	}

	/**
	 * Logs out by clearing the "login" and "user" preferences while writing the device fields
	 * back, so device identity survives a logout. mobile is saved before the static is reset to
	 * "". It ends by resetting the trade tab, which needs transactionFragment and its
	 * transactionFragment2 to exist.
	 */
	public void loginOut(){
		FirstActivity.userstate = false;
		FirstActivity.token = null;
		SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
		editor.clear();// 清空用户数据
		editor.putString("devId", FirstActivity.devId);//保留devId,mac属性
		editor.putString("mobile", FirstActivity.mobile);
		editor.putString("devVer", FirstActivity.devVer);
		editor.putString("systemVer", FirstActivity.systemVer);
		editor.putString("imei", FirstActivity.imei);
		editor.putString("mac", FirstActivity.mac);
		// commit writes synchronously, so the cleared state is on disk before the trade tab
		// refreshes.
		editor.commit();//提交修改
		FirstActivity.mobile = "";
		FirstActivity.user = new User();

		SharedPreferences.Editor editor2 = getSharedPreferences("user", MODE_PRIVATE).edit();
		editor2.clear();// 清空用户数据
		editor2.commit();//提交修改
		transactionFragment.transactionFragment2.setCurrentItem(0);
		transactionFragment.refresh(transactionFragment.stockCode);
	}
	MessageDialog dialog;
	/**
	 * 强制退出重新登录
	 */
	public void relogin(final Activity activity, String info){
		if(dialog != null && dialog.isShowing()){
			return;
		}
		dialog = new MessageDialog(activity);
		dialog.setMessage(info);
		dialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Intent intent = new Intent(activity, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity
				// and delivers the intent to that instance instead of creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				MainActivity.this.setCurrentItem(2);
				MainActivity.this.loginOut();
				Intent locintent = new Intent(MainActivity.instance, LoginActivity.class);
				startActivity(locintent);
				activity.finish();
			}
		});
		dialog.show();
	}

	/**
	 * 设置显示的FRAG碎片
	 * @param item 0 为 行情
	 *             1 为 自选
	 *             2 为 智策
	 *             3 为 我的
	 *
	 */
	public void setCurrentItem(int item){
		currentItem = item;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (item) {
			case 0:
				if(mainFragment == null){
					mainFragment = new MainFragment();
					transaction.add(R.id.fragment1, mainFragment);
				}else{
					transaction.show(mainFragment);
				}
				if(optionalFragment != null){
					transaction.hide(optionalFragment);
				}
				if(transactionFragment != null){
					transaction.hide(transactionFragment);
				}
				if(myFragment != null){
					transaction.hide(myFragment);
				}
				transaction.commitAllowingStateLoss();
				tab1Tv.setChecked(true);
				tab2Tv.setChecked(false);
				tab3Tv.setChecked(false);
				tab4Tv.setChecked(false);
				break;
			case 1:
				if(mainFragment != null){
					transaction.hide(mainFragment);
				}
				if(optionalFragment == null){
					optionalFragment = new OptionalFragment();
					transaction.add(R.id.fragment1, optionalFragment);
				}else{
					transaction.show(optionalFragment);
				}
				if(transactionFragment != null){
					transaction.hide(transactionFragment);
				}
				if(myFragment != null){
					transaction.hide(myFragment);
				}
				transaction.commitAllowingStateLoss();
				tab1Tv.setChecked(false);
				tab2Tv.setChecked(true);
				tab3Tv.setChecked(false);
				tab4Tv.setChecked(false);
				break;
			case 2:
				if(mainFragment != null){
					transaction.hide(mainFragment);
				}
				if(optionalFragment != null){
					transaction.hide(optionalFragment);
				}
				if(transactionFragment == null){
					transactionFragment = new TransactionFragment();
					transaction.add(R.id.fragment1, transactionFragment);
				}else{
					transaction.show(transactionFragment);
				}
				if(myFragment != null){
					transaction.hide(myFragment);
				}
				transaction.commitAllowingStateLoss();
				tab1Tv.setChecked(false);
				tab2Tv.setChecked(false);
				tab3Tv.setChecked(true);
				tab4Tv.setChecked(false);
				break;
			case 3:
				if(mainFragment != null){
					transaction.hide(mainFragment);
				}
				if(optionalFragment != null){
					transaction.hide(optionalFragment);
				}
				if(transactionFragment != null){
					transaction.hide(transactionFragment);
				}
				if(myFragment == null){
					myFragment = new MyFragment();
					transaction.add(R.id.fragment1, myFragment);
				}else{
					transaction.show(myFragment);
				}
				transaction.commitAllowingStateLoss();
				tab1Tv.setChecked(false);
				tab2Tv.setChecked(false);
				tab3Tv.setChecked(false);
				tab4Tv.setChecked(true);
				// firstRun is called every time the "my" tab is shown, not only the first time.
				myFragment.firstRun();
				break;

			default:
				break;
		}
		// current and currentItem always hold the same value after this call.
		current = item;
	}

	public boolean readyshare = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab1_tv:
				setCurrentItem(0);
				mainFragment.gotop();
				break;
			case R.id.tab2_tv:
				setCurrentItem(1);
				break;
			case R.id.tab3_tv:
				setCurrentItem(2);
				break;
			case R.id.tab4_tv:
				// Tapping a RadioButton checks it, so a refused tap calls setCurrentItem(current)
				// to re-check the previous tab before sending the user to login.
				if(FirstActivity.userstate) {
					setCurrentItem(3);
				}else{
					setCurrentItem(current);
					MsgUtil.sendToast(this,"info","请先登录");
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Two back presses within 2000 ms finish the activity. Example: a press at t=0 shows the
		// toast, a press at t=1500 exits, and a press at t=2500 would instead show the toast again
		// and restart the window. true consumes the key either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(System.currentTimeMillis() - mkeyTime > 2000){
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns the tab last passed to setCurrentItem, 0 to 3, or any other value a caller passed.
	 */
	public int getCurrentItem(){
		return currentItem;
	}
	/**
	 * A web page's trade link: this screen comes to the front (the page closes, as with its "main"
	 * link) on the trade tab, which the caller then sets to the link's stock and sub-tab.
	 */
	public void showTrade(Activity page){
		Intent intent = new Intent(page, MainActivity.class);
		// Both flags together bring the existing MainActivity forward and close the page, as
		// described above; setCurrentItem then acts on this instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		page.startActivity(intent);
		setCurrentItem(2);
	}
	/**
	 * Copies the saved login state into FirstActivity's statics, using "" for any missing key.
	 * Blank model and OS version fall back to Build values. The user profile is loaded from the
	 * "user" preferences only when userstate is true.
	 */
	public void loadPreferences(){
		SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		FirstActivity.userstate = sharedPreferences.getBoolean("userstate", false);
		FirstActivity.mobile = sharedPreferences.getString("mobile", "");
		FirstActivity.token = sharedPreferences.getString("token", "");
		FirstActivity.devId = sharedPreferences.getString("devId", "");
		FirstActivity.imei = sharedPreferences.getString("imei", "");
		FirstActivity.devVer = sharedPreferences.getString("devVer", "");
		FirstActivity.systemVer = sharedPreferences.getString("systemVer", "");
		FirstActivity.mac = sharedPreferences.getString("mac", "");
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if("".equals(FirstActivity.devVer)){
			FirstActivity.devVer = Build.MODEL;
		}
		if("".equals(FirstActivity.systemVer)){
			FirstActivity.systemVer = Build.VERSION.RELEASE;
		}
		try {
			// The device id is read only when none was saved. A null or all-'0' id is replaced by
			// ANDROID_ID. Without the phone-state permission, SecurityException leaves imei empty
			// and the fixed placeholder below applies.
			if("".equals(FirstActivity.imei)){
				FirstActivity.imei = tm.getDeviceId();
				if(FirstActivity.imei == null || FirstActivity.imei.replace("0","").equals("")){
					FirstActivity.imei = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
			}
		}catch (SecurityException e){
			e.printStackTrace();
		}
		if(FirstActivity.imei==null||FirstActivity.imei.equals("")){
			FirstActivity.imei = "000000000000000";
		}
		if(FirstActivity.userstate){
			FirstActivity.getUserFromCache(getSharedPreferences("user", MODE_PRIVATE));
		}
	}
	/**
	 * Skips null or empty urls. Urls starting with "file" are parsed into a Uri for Picasso, and
	 * others are passed as strings.
	 */
	public void displayImage(String url, ImageView imageView) {
		if(url==null||url.equals("")) return;
		// 增加对本地压缩过的图片的加载，兼容性
		if (url != null && url.startsWith("file")) {
			Picasso.with(this).load(Uri.parse(url)).into(imageView);
		} else {
			// 三级缓存
			Picasso.with(this).load(url).into(imageView);
		}
	}


	// 运行时权限
	// 所需的全部权限
	static final String[] PERMISSIONS = new String[]{
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Created in onCreate and used on every onResume.
	 */
	private PermissionsChecker mPermissionsChecker; // 权限检测器

	@SuppressWarnings("static-access")
	@Override
	protected void onResume() {
		super.onResume();
		// 缺少权限时, 进入权限配置页面
		if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
			startPermissionsActivity();
		}
		// Shows the update dialog again on resume while it exists and no download dialog was
		// created. Tapping upgrade calls setshowerror(false) and creates updateDialog.
		if(showdialog != null && updateDialog == null && showdialog.isshowerror()){
			myHandler.sendEmptyMessageDelayed(103,800);
		}
		MobclickAgent.onResume(MainActivity.this);
	}

	/**
	 * Cleared on the first permission request, so later resumes with permissions still missing do
	 * not reopen it.
	 */
	boolean canshow = true;
	private void startPermissionsActivity() {
		if(canshow) {
			canshow = false;
			String info = MetaDataUtil.APP_NAME+"需要读取您的手机状态，以便发送交易信息。\n\n请点击\"设置\" - \"权限\" - 打开 \"存储\" 权限。";
			SpannableString sps = new SpannableString(info);
			// The span starts eight characters before the end and stops three before it, which
			// colours the quoted storage permission name and the space after it.
			sps.setSpan(new ForegroundColorSpan(Color.parseColor("#ed4040")), info.length()-8, info.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			PermissionsActivity.startActivityForResult(MainActivity.this, sps, REQUEST_CODE, PERMISSIONS);
		}
	}

	/**
	 * The same code is used when starting PermissionsActivity and when matching its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE = 0; // 请求码
	Thread thread;
	// 所有的权限都通过, 则执行操作
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
			if(thread == null || !thread.isAlive()) {
				thread = new Thread() {
					@Override
					public void run() {
						// Registers the device only when devNumber is null or empty, then reloads
						// the device id, off the main thread.
						if ("".equals(FirstActivity.devNumber) || FirstActivity.devNumber == null) {
							((MyApplication) getApplication()).register();
						}
						FirstActivity.loadDevId(MainActivity.this);
					}
				};
				thread.start();
			}
		}
	}

	/**
	 * 后台停留超时后关闭所有页面
	 */
	class MyThread extends Thread{
		@Override
		public void run() {
			while (true){
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				if(FirstActivity.back && System.currentTimeMillis() - FirstActivity.lasttime > 600000){
					Log.e("devlog ", "回收");
					try{
						for(String key:appMap.keySet()){
							Activity activity = appMap.get(key);
							if(activity!=null){
								activity.finish();
							}
						}
						appMap.clear();
					}catch (Exception e){
						e.printStackTrace();
					}
					MainActivity.this.finish();
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Called on every stop, not only when the app exits.
		MobclickAgent.onKillProcess(this);
	}

	DownloadChangeObserver downloadObserver;
	/**
	 * Registered on CONTENT_URI when an upgrade starts. On each change it looks up lastDownloadId,
	 * updates the progress dialog, and posts message 100 to close it and message 101 to install.
	 */
	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(lastDownloadId);
			dManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = dManager.query(query);
			if (cursor != null && cursor.moveToFirst()) {
				// 文件总大小与已下载大小
				int totalSizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				int downloadSizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				int totalSize = cursor.getInt(totalSizeIdx);
				int downloadSize = cursor.getInt(downloadSizeIdx);
				// Example: 3145728 of 10485760 bytes gives 0.3 × 100 = 30.
				int progress = Math.round((float)downloadSize / (float)totalSize * 100);
				if(updateDialog != null &&updateDialog.isShowing()) {
					updateDialog.setProgress(progress);
					updateDialog.setMessage("下载中: "+ FileUtil.convertFileSize(downloadSize)+"/"+FileUtil.convertFileSize(totalSize));
				}
				// The install button does nothing until updateDialog.ok is set, and setOK is
				// called here. Only a non-forced update closes the dialog automatically through
				// message 100.
				if(progress >= 100){
					updateDialog.setOK();
					if(!"1".equals(updateInfo.get("isForce"))) {
						myHandler.sendEmptyMessage(100);
					}
				}
				// The observer fires again after completion, so install makes message 101 go out
				// once per activity instance.
				if (progress >= 100 && !install) {//防止下载完成两次安装弹出
					install=true;
					myHandler.sendEmptyMessageDelayed(101, 800);
				}
			}
			if (cursor != null) cursor.close();
		}
	}
	/**
	 * Returns the local file of the download with lastDownloadId, but only if it finished
	 * successfully. Returns null for id -1, for no matching row, or for an empty local URI.
	 */
	public File queryDownloadedApk(Context context) {
		File targetApkFile = null;
		DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (lastDownloadId != -1L) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(lastDownloadId);
			query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
			Cursor cur = dManager.query(query);
			if (cur != null) {
				if (cur.moveToFirst()) {
					String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					if (!TextUtils.isEmpty(uriString)) {
						targetApkFile = new File(Uri.parse(uriString).getPath());
					}
				}
				cur.close();
			}
		}
		return targetApkFile;
	}

	/**
	 * Returns true only when the archive's package name equals this app's and its signature array
	 * equals this app's element for element. A null file, an unparsable archive or a missing
	 * signature array gives false.
	 */
	private boolean matchesAppSignature(File apkFile) {
		if (apkFile == null) return false;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo selfInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| selfInfo.signatures == null) {
				return false;
			}
			return getPackageName().equals(archiveInfo.packageName)
					&& Arrays.equals(archiveInfo.signatures, selfInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static MainActivity instance;
	/**
	 * Observed with notifyForDescendants true, so a change to any single download's row also
	 * reaches DownloadChangeObserver.
	 */
	public static final Uri CONTENT_URI =
			Uri.parse("content://downloads/my_downloads");

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WsManager.getInstance().clearCallbacks();
		WsManager.getInstance().disconnect();
		try {
			if (myThread != null) myThread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (downloadObserver != null) {
				getContentResolver().unregisterContentObserver(downloadObserver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	MessageDialog pushmessageDialog;
	UpdateDialog updateDialog;
	DownloadManager dManager;
	MessageDialog showdialog;
	/**
	 * Preferences key under which the id of the enqueued download is stored.
	 */
	private String DOWNLOAD_ID = "zzmarket_id";
	private String open;
	UpdateAppTask updateAppTask;
	/**
	 * Replaced by DownloadManager.enqueue when the user taps upgrade; until then the queries use
	 * 0.
	 */
	long lastDownloadId = 0;
	/**
	 * Replaced wholesale by UpdateAppTask. The keys read here are upgradeVersion, upgradeDesc,
	 * pkgUrl and isForce.
	 */
	Map<String,String> updateInfo = new HashMap<String, String>();
	/**
	 * Created during field initialisation on the main thread, so every message below runs on the
	 * main looper.
	 */
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case 10://提交缓存日志
					MainJson.syncLog("1");
					break;
				case 100:
					if(updateDialog != null &&updateDialog.isShowing()) {
						updateDialog.dismiss();
					}
					break;
				case 101:
					// The signature check guards this automatic install. If launching the
					// content-Uri install throws, it retries with a file Uri of the same download.
					if (!matchesAppSignature(queryDownloadedApk(MainActivity.this))) {
						MsgUtil.sendToast(MainActivity.this,"info","安装包校验失败");
						break;
					}
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(dManager.getUriForDownloadedFile(lastDownloadId), "application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(intent);
					}catch (Exception e){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(queryDownloadedApk(MainActivity.this)), "application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(intent);
					}
					break;
				case 102://推送消息启动
					// Each push gets its own dialog, in place of one still showing.
					if(pushmessageDialog != null && pushmessageDialog.isShowing()) {
						pushmessageDialog.dismiss();
					}
					pushmessageDialog = new MessageDialog(MainActivity.this);
					pushmessageDialog.setMessage(FirstActivity.text);
					// A non-empty param2 gives "view" and "cancel" buttons, and "view" opens
					// param2 in the web view. Otherwise only an OK button is shown.
					if (FirstActivity.param2 != null && !"".equals(FirstActivity.param2)) {
						pushmessageDialog.setPositiveButton("查看", new OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
								intent.putExtra("url", FirstActivity.param2);
								startActivity(intent);
								pushmessageDialog.dismiss();
							}
						});
						pushmessageDialog.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View view) {
								pushmessageDialog.dismiss();
							}
						});
					} else {
						pushmessageDialog.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View view) {
								pushmessageDialog.dismiss();
							}
						});
					}

					pushmessageDialog.show();
					break;
				case 103://新版本升级
					showdialog = new MessageDialog(MainActivity.this);
					String info = "发现新版本:"+updateInfo.get("upgradeVersion")+"\n\n"+updateInfo.get("upgradeDesc");
					SpannableString sps = new SpannableString(info);
					// The prefix before the version is six characters, so the version is coloured
					// from index 6. Example: version "2.3.1" colours indices 6 to 11.
					sps.setSpan(new ForegroundColorSpan(Color.parseColor("#ed4040")), 6, updateInfo.get("upgradeVersion").length()+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					showdialog.setMessage(sps);
					showdialog.setPositiveButton("升级", new OnClickListener() {
						@Override
						public void onClick(View view) {
							showdialog.setshowerror(false);
							DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
							// Downloads pkgUrl to the app's external Downloads folder as
							// "zzmarket.apk" over mobile or wifi, and keeps the id both in
							// lastDownloadId and in preferences.
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfo.get("pkgUrl")));
							request.setDestinationInExternalFilesDir(MainActivity.this, Environment.DIRECTORY_DOWNLOADS, "zzmarket.apk");//设置下载的apk文件保存的地址
							request.setTitle(MetaDataUtil.APP_NAME);//设置下载中通知栏提示的标题
							request.setDescription(MetaDataUtil.APP_NAME+"正在更新...");//设置下载中通知栏提示的介绍
							request.setMimeType("application/vnd.android.package-archive");
							//设置允许使用的网络类型，这里是移动网络和wifi都可以
							request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
							request.allowScanningByMediaScanner();
							request.setVisibleInDownloadsUi(true);//在系统下载管理界面中可见
							lastDownloadId = downloadManager.enqueue(request);
							PreferencesUtils.putLong(MainActivity.this, DOWNLOAD_ID, lastDownloadId);
							//创建一个数据监听对象，用来更新进度条
							downloadObserver = new DownloadChangeObserver(null);
							//注册对应的contentProvider
							getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);

							showdialog.close();
							updateDialog = new UpdateDialog(MainActivity.this);
							// A forced update's progress dialog cannot be cancelled, so the user
							// stays on it until installing.
							if("1".equals(updateInfo.get("isForce"))) {
								updateDialog.setCancelable(false);
							}
							updateDialog.setPositiveButton("安装", new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Taps before the download completes are ignored, and a
									// download that fails the signature check is not installed.
									if(!updateDialog.ok) return;
									if (!matchesAppSignature(queryDownloadedApk(MainActivity.this))) {
										MsgUtil.sendToast(MainActivity.this,"info","安装包校验失败");
										return;
									}
									try {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(dManager.getUriForDownloadedFile(lastDownloadId), "application/vnd.android.package-archive");
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.fromFile(queryDownloadedApk(MainActivity.this)), "application/vnd.android.package-archive");
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										startActivity(intent);
									}
								}
							});
							updateDialog.show();
						}
					});
					// A forced update offers only "close app", which finishes this activity;
					// otherwise the dialog can be cancelled and closed.
					if("1".equals(updateInfo.get("isForce"))) {
						showdialog.setCancelable(false);
						showdialog.setNegativeButton("关闭应用", new OnClickListener() {
							@Override
							public void onClick(View view) {
								showdialog.close();
								MainActivity.this.finish();
							}
						});
					}else{
						showdialog.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View view) {
								showdialog.close();
							}
						});
					}
					showdialog.show();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set by DownloadChangeObserver the first time it sees progress reach 100.
	 */
	boolean install = false;
	/**
	 * Fetches update info off the main thread. Only an isUpdate of "1" stores the data and returns
	 * "intent". onPostExecute then posts message 103 after 800 ms. Any exception returns "", so no
	 * dialog appears.
	 */
	private class UpdateAppTask extends AsyncTask<String, Void, String> {
		String errormsg;
		@Override
		protected String doInBackground(String... params) {
			try {
				JsonReData reData = MainJson.getUpdateInfo();
				if("1".equals(reData.getData("isUpdate"))){
					updateInfo = reData.getDatas();
					Thread.sleep(500);
					return "intent";
				}else{
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			if("intent".equals(result)){
				myHandler.sendEmptyMessageDelayed(103, 800);
			}
		}
	}
}
