/*
 * Splash screen that loads launch state into static fields shared with the rest of the app on a
 * background task, then opens the next screen and closes itself. The task reads intent extras and
 * manifest metadata, loads device identity and the logged-in user from SharedPreferences (calling
 * the server when needed), and starts a separate thread for home data and search history. It also
 * reads the lock settings stored for the current mobile number. Its result string picks the
 * destination: the guide when guides are enabled for a version not yet seen, otherwise the lock
 * check for a logged-in user with the lock on, or the main screen.
 */
package com.selnovex.celue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.MainJson;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.main.Lock9VerifyActivity;
import com.selnovex.celue.model.Stock;
import com.selnovex.celue.model.User;
import com.selnovex.celue.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirstActivity extends AppCompatActivity {

    /**
     * Refilled by BannerThread from the "stock" preferences on each launch.
     */
    public static List<Stock> historyStock = new ArrayList<Stock>();//历史搜索记录
    /**
     * Loaded together with the other lock settings from the per-mobile lock preferences.
     */
    public static long errortime = 0;
    /**
     * 当前实例
     */
    public static FirstActivity instance;
    /**
     * 好友邀请内容
     */
    public static Map<String, String> invite;
    /**
     * 新手福利内容
     */
    public static Map<String, String> newHandWelfare;
    /**
     * 公告内容
     */
    public static String announcement;
    /**
     * 持仓总市值
     */
    public static BigDecimal totalPositions;
    /**
     * 盈亏额
     */
    public static BigDecimal positionGainAndLoss;
    /**
     * 可用余额
     */
    public static BigDecimal accountBalance;
    /**
     * 去数据服务接口链接
     */
    public static String locUrl;
    /**
     * 在线客服url
     */
    public static String customServiceUrl;
    /**
     * 常见问题url
     */
    public static String questionUrl;
    /**
     * 消息文章url
     */
    public static String newsLocateUrl;

    /**
     * 行情界面指数
     */
    public static List<Map<String, Object>> indexList;
    /**
     * 首页banner数据
     */
    public static List<Map<String, String>> bannerList;
    /**
     * 锁定状态
     */
    public static boolean lockon;
    /**
     * 最后锁定时间
     */
    public static long lastuse;
    /**
     * 用户当前的设备编号
     */
    public static String devId;
    /**
     * 设备推送编号
     */
    public static String devNumber;
    /**
     * 用户当前的token
     */
    public static String token;
    /**
     * 当前登录用户，用户的个人信息可直接使用
     */
    public static User user = new User();
    /**
     * 当前手机号
     */
    public static String mobile;
    /**
     * 更新的结果
     */
    public static boolean haveupdate = false;
    /**
     * 渠道号
     */
    public static String channel = "";
    /**
     * 解锁错误次数
     */
    public static String locknum;
    /**
     * 是否显示引导页
     */
    public static String showguide = "";
    /**
     * 设备型号
     */
    public static String devVer = "";
    /**
     * 操作系统版本
     */
    public static String systemVer = "";
    /**
     * IMEI号
     */
    public static String imei = "";
    /**
     * MAC地址
     */
    public static String mac = "";
    /**
     * 版本号
     */
    public static String version = "1.0.0";
    /**
     * 纬度
     */
    public static String latitude = "0";
    /**
     * 经度
     */
    public static String longitude = "0";
    /**
     * push参数1
     */
    public static String param1 = "";
    /**
     * push参数2
     */
    public static String param2 = "";
    /**
     * 未发送的信息
     */
    public static String text = "";
    public static boolean back = false;
    public static long lasttime = System.currentTimeMillis();
    /**
     * Set by loadUser from the "login" preferences; combined with lockon, it decides whether the
     * lock screen is shown here and in GuideActivity.
     */
    public static boolean userstate = false;//是否已经登录

    ImageView imageView1;
    int loadtime = 0;

    private boolean bthread = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        imageView1 = (ImageView) findViewById(R.id.imageView1);
        LoadTask load = new LoadTask();
        // Running on the thread pool lets this task run beside other AsyncTasks instead of waiting
        // in the default serial queue. The single empty argument is never read by doInBackground.
        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        instance = this;
    }

    @Override
    public void finish() {
        // Clears the static reference so it does not keep pointing at a closed splash;
        // onPostExecute ends by calling this method.
        instance = null;
        super.finish();
    }

    /**
     * Works off the main thread, then returns "lock" or "intent" to onPostExecute, which picks the
     * next screen.
     */
    private class LoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            // A missing extra makes getStringExtra return null, so these statics can become null
            // instead of keeping their "" defaults.
            param1 = getIntent().getStringExtra("param1");
            param2 = getIntent().getStringExtra("param2");
            text = getIntent().getStringExtra("text");
            try {
                PackageManager packageManager = getPackageManager();
                // If the package lookup fails, channel, showguide and version keep their earlier
                // values.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
                showguide = applicationInfo.metaData.getString("SHOW_GUIDE");
                version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                // Together with the later 1000 ms sleep, this holds the task for 1.3 seconds, so
                // the splash stays up at least that long.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loadDevId(FirstActivity.this);
            // loadUser has to run before the lock preferences are read, because it sets mobile,
            // and the file name below is built from it.
            loadUser();
            // The thread is not waited for, so the next screen can open before indexList,
            // bannerList and the balances are filled in.
            new BannerThread().start();
            // Each mobile number has its own file: for mobile "123" it is "lock123", and with no
            // login it is just "lock".
            SharedPreferences preferences = getSharedPreferences("lock" + mobile, MODE_PRIVATE);
            lockon = preferences.getBoolean("lockon", false);
            // The stored time is only used while lastuse is still 0, so a value already set in
            // this process wins.
            if (lastuse == 0)
                lastuse = preferences.getLong("lastuse", 0);
            locknum = preferences.getString("locknum", "");
            errortime = preferences.getLong("errortime", 0);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The lock screen is chosen only when the lock is enabled and a user is logged in; in
            // every other case the normal route applies.
            if (lockon && userstate) {
                return "lock";
            }
            return "intent";
        }

        @Override
        protected void onPostExecute(String result) {
            // Both branches compare the installed versionName with the one GuideActivity.finish
            // stored under "gui". The guide opens when SHOW_GUIDE is "1" and the two differ, which
            // includes the empty default on first launch; after the guide records the version, it
            // is skipped.
            if (result.equals("intent")) {
                PackageManager packageManager = getPackageManager();
                // This local shadows the static version and is re-read, falling back to "1.0.0" if
                // the lookup fails.
                String version = "1.0.0";
                try {
                    version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                SharedPreferences preferences = getSharedPreferences("gui", MODE_PRIVATE);
                String guiversion = preferences.getString("gui", "");

                Intent intent = new Intent(FirstActivity.this, "1".equals(showguide) && !version.equals(guiversion) ? GuideActivity.class : MainActivity.class);
                startActivity(intent);
            } else if (result.equals("lock")) {
                PackageManager packageManager = getPackageManager();
                String version = "1.0.0";
                try {
                    version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                SharedPreferences preferences = getSharedPreferences("gui", MODE_PRIVATE);
                String guiversion = preferences.getString("gui", "");
                // Same guide check as above. When the guide is shown, GuideActivity itself later
                // routes to the lock screen using the same lockon and userstate statics.
                Intent intent = new Intent(FirstActivity.this, "1".equals(showguide) && !version.equals(guiversion) ? GuideActivity.class : Lock9VerifyActivity.class);
                startActivity(intent);
            }


            // Runs for every result, so the splash never stays in the back stack.
            finish();
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }
    }

    /**
     * 用户信息
     */
    private void loadUser() {

        // This is called from doInBackground, so the UserJson request stays off the main thread.
        // Without a login the static user is left as it is.
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        userstate = preferences.getBoolean("userstate", false);
        mobile = preferences.getString("mobile", "");
        token = preferences.getString("token", "");
        if (userstate) {
            JsonReData jr = UserJson.getUser();
            SharedPreferences preferences2 = getSharedPreferences("user", MODE_PRIVATE);
            // A fresh profile from the server replaces the cache. On failure, the last cached
            // profile is loaded instead, so fields still have values without a response.
            if (jr.isSuss()) {
                User u = (User) jr.getDefaultValue();
                setUserToCache(preferences2, u);
            } else {
                getUserFromCache(preferences2);
            }
        }
    }

    /**
     * 设备信息
     *
     * @param activity
     */
    public static void loadDevId(Context activity) {
        // Cached identity is read first; the block further down runs only when no device id has
        // been saved yet.
        SharedPreferences preferences = activity.getSharedPreferences("login", MODE_PRIVATE);
        devId = preferences.getString("devId", "");
        devVer = preferences.getString("devVer", "");
        systemVer = preferences.getString("systemVer", "");
        imei = preferences.getString("imei", "");
        mac = preferences.getString("mac", "");
        // A devNumber already held in memory takes priority over the stored one.
        if ("".equals(devNumber) || devNumber == null) {
            devNumber = preferences.getString("devNumber", "");
        }

        try {
            // An IMEI made only of zeros, such as "000", becomes empty once the zeros are removed,
            // and is replaced by the android_id setting.
            if (imei == null || imei.replace("0", "").equals("")) {
                imei = Settings.System.getString(activity.getContentResolver(), "android_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If there is still no push number, it comes from the push agent's registration id.
        if ("".equals(devNumber) || devNumber == null) {
            PushAgent mPushAgent = PushAgent.getInstance(activity);
            devNumber = mPushAgent.getRegistrationId();
        }
        // Only without a stored devId does this collect model, OS release, IMEI and MAC and ask
        // the server for an id. After one success, later launches skip this block.
        if ("".equals(devId)) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE);

            devVer = android.os.Build.MODEL;
            systemVer = android.os.Build.VERSION.RELEASE;
            try {
                // Without phone permission, getDeviceId can throw SecurityException. It is caught,
                // and imei keeps its earlier value.
                imei = tm.getDeviceId();
                if (imei == null || imei.replace("0", "").equals("")) {
                    imei = Settings.System.getString(activity.getContentResolver(), "android_id");
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After this step imei is never null or empty.
            if (imei == null || imei.equals("")) {
                imei = "000000000000000";
            }

            // On Android 6.0 (API 23) the MAC comes from NetworkUtil.getMac; on all other versions
            // it is read through the Wi-Fi info helper.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                mac = NetworkUtil.getMac();
            } else {
                mac = NetworkUtil.getLocalMacAddressFromWifiInfo(activity);
            }


            if (!"".equals(imei)) {
                JsonReData str = UserJson.getDevId(devVer, systemVer, imei, mac);
                // All values, including devNumber, are saved in one commit, but only on success.
                // On failure nothing is written and devId stays "", so the next call tries again.
                if (str.isSuss()) {
                    devId = (String) str.getDefaultValue();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("devId", devId);
                    editor.putString("devVer", devVer);
                    editor.putString("systemVer", systemVer);
                    editor.putString("imei", imei);
                    editor.putString("mac", mac);
                    editor.putString("devNumber", devNumber);
                    editor.commit();
                }
            }
        }
    }

    /**
     * 添加用户缓存
     *
     * @param preferences
     * @param u
     */
    public static void setUserToCache(SharedPreferences preferences, User u) {
        // Replaces the static user, then writes each field under its own key with a synchronous
        // commit; getUserFromCache reads these same keys.
        user = u;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mobile", u.getMobile());
        editor.putString("name", u.getName());
        editor.putString("shortMemCode", u.getShortMemCode());
        editor.putString("identityNo", u.getIdentityNo());
        editor.putString("nickName", u.getNickName());
        editor.putString("headUrl", u.getHeadUrl());
        editor.putString("identitySt", u.getIdentitySt());
        editor.putString("bankcardSt", u.getBankcardSt());
        editor.putString("payPwdSt", u.getPayPwdSt());
        editor.putString("memberType", u.getMemberType());
        editor.putString("newFlag", u.getNewFlag());
        editor.putString("status", u.getStatus());
        editor.putString("regTime", u.getRegTime());
        editor.commit();
    }

    /**
     * 从缓存中获取信息
     *
     * @param preferences
     */
    public static void getUserFromCache(SharedPreferences preferences) {
        // Fills the existing static user in place instead of creating a new object; any key not
        // stored yields "".
        user.setMobile(preferences.getString("mobile", ""));
        user.setName(preferences.getString("name", ""));
        user.setShortMemCode(preferences.getString("shortMemCode", ""));
        user.setIdentityNo(preferences.getString("identityNo", ""));
        user.setNickName(preferences.getString("nickName", ""));
        user.setHeadUrl(preferences.getString("headUrl", ""));
        user.setIdentitySt(preferences.getString("identitySt", ""));
        user.setBankcardSt(preferences.getString("bankcardSt", ""));
        user.setPayPwdSt(preferences.getString("payPwdSt", ""));
        user.setMemberType(preferences.getString("memberType", ""));
        user.setNewFlag(preferences.getString("newFlag", ""));
        user.setStatus(preferences.getString("status", ""));
        user.setRegTime(preferences.getString("regTime", ""));

    }

    /**
     * Each of the two server results is applied only on success, so a failed call leaves the
     * earlier static values in place.
     */
    class BannerThread extends Thread {
        @Override
        public void run() {
            JsonReData jr = MainJson.getMain();
            if (jr.isSuss()) {
                // The casts expect lists, maps and strings under these keys; a key that is missing
                // just yields null.
                Map<String, Object> map = (Map<String, Object>) jr.getDefaultValue();
                indexList = (List<Map<String, Object>>) map.get("index");
                bannerList = (List<Map<String, String>>) map.get("banner");
                customServiceUrl = (String) map.get("customServiceUrl");
                questionUrl = (String) map.get("questionUrl");
                newsLocateUrl = (String) map.get("newsLocateUrl");
                announcement = (String) map.get("announcement");
                newHandWelfare = (Map<String, String>) map.get("newHandWelfare");
                invite = (Map<String, String>) map.get("invite");
            }

            JsonReData jr2 = MainJson.getMy();
            if (jr2.isSuss()) {
                Map<String, BigDecimal> map = (Map<String, BigDecimal>) jr2.getDefaultValue();
                totalPositions = map.get("totalPositions");
                positionGainAndLoss = map.get("positionGainAndLoss");
                accountBalance = map.get("accountBalance");
            }

            SharedPreferences preferences = getSharedPreferences("stock", MODE_PRIVATE);
            Map<String, ?> all = preferences.getAll();
            // Clearing first keeps repeated launches from duplicating entries.
            historyStock.clear();
            // History is read by index keys "0" to size-1; for example, three entries read keys
            // "0", "1" and "2".
            for (int i = 0; i < all.size(); i++) {
                String value = (String) all.get(String.valueOf(i));
                // Only values that split into exactly three parts on the separator become a Stock;
                // all others are skipped.
                String[] tem = value.split("--wwj--");
                if (tem.length == 3) {
                    Stock s = new Stock(tem[0], tem[1], tem[2]);
                    historyStock.add(s);
                }
            }
            // Set only after the home data, balances and history have all been loaded.
            bthread = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session calls in onResume and onPause are made as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
