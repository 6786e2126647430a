package com.selnovex.celue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.selnovex.celue.main.Lock9ViewActivity;
import com.selnovex.celue.model.User;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.util.MD5;
import com.selnovex.celue.websocket.WsManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: the backend stand-in in-process, the app started from the launcher
 * activity, each started screen followed and driven through its views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static BackendServer server;
    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    protected static final String PASSWORD = "abc12345";
    private static int nextMobile = (int) (System.currentTimeMillis() % 100000000L);

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    /** Test classes of another GraphicsMode run in another Robolectric sandbox, with their own copy of the stand-in's classes, which start their own server on the same ports. */
    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a phone has an ANDROID_ID (the app's fallback for an IMEI it cannot read); the app reads it through
        // Settings.System, which a phone forwards to Settings.Secure and Robolectric keeps apart
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // the app keeps its session in statics, which outlive one test in Robolectric's sandbox
        FirstActivity.userstate = false;
        FirstActivity.token = null;
        FirstActivity.devId = "";
        FirstActivity.mobile = "";
        FirstActivity.user = new User();
        FirstActivity.lockon = false;
        FirstActivity.lastuse = 0;
        FirstActivity.param1 = FirstActivity.param2 = FirstActivity.text = "";
        FirstActivity.historyStock.clear();
        MainActivity.instance = null;
        MainActivity.appMap.clear();
        // the guide has been seen, unless a test says otherwise
        app.getSharedPreferences("gui", 0).edit().putString("gui", BuildConfig.VERSION_NAME).commit();
    }

    @After
    public void tearDownApp() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed by the app
            }
        }
        WsManager.getInstance().clearCallbacks();
        WsManager.getInstance().disconnect();
    }

    /** A mobile number no other test uses. */
    protected static synchronized String newMobile() {
        return "139" + String.format("%08d", nextMobile++ % 100000000);
    }

    /** Lets the main looper run until cond holds (background tasks and the server run meanwhile; the looper's clock moves on as time passes, so delayed messages come due). */
    protected static void waitUntil(String what, Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(cond.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity that the manifest gives the launcher, as Android's launcher does. */
    protected Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals("one launcher activity", 1, found.size());
        main.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        return start(main);
    }

    /** Waits for the app to start the next screen, checks that it is a T and brings it up. */
    protected <T extends Activity> T next(final Class<T> type) {
        final Intent[] started = new Intent[1];
        waitUntil("the start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertNotNull(started[0].getComponent());
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return type.cast(start(started[0]));
    }

    /** Starts the app, passes the splash and returns the main screen with its first data loaded. */
    protected MainActivity launchMain() {
        launch();
        MainActivity main = next(MainActivity.class);
        idle(300);
        return main;
    }

    /** A member of the stand-in, logged in through the login screen that the My tab's gate opens. */
    protected MainActivity loginAs(String mobile) {
        if (!server.users.byMobile.containsKey(mobile)) {
            server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        }
        final MainActivity main = launchMain();
        click(main.findViewById(R.id.tab4_tv));
        final LoginActivity login = next(LoginActivity.class);
        type(login.findViewById(R.id.et_usertel), mobile);
        type(login.findViewById(R.id.et_password), PASSWORD);
        click(login.findViewById(R.id.btn_login));
        Lock9ViewActivity lock = next(Lock9ViewActivity.class);
        click(lock.findViewById(R.id.textView3));
        waitUntil("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing() && FirstActivity.userstate;
            }
        });
        return main;
    }

    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
            controllers.add(c);
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves the app (home key): screens the app finished are destroyed, as Android does, the others stopped. */
    protected void leaveApp() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> c = controllers.get(i);
            try {
                if (c.get().isFinishing()) c.pause().stop().destroy();
                else c.pause().stop();
            } catch (RuntimeException e) {
                // already stopped or destroyed
            }
        }
    }

    /** The user comes back: the top screen still open starts again and resumes. */
    protected void returnToApp() {
        ActivityController<?> top = null;
        for (ActivityController<?> c : controllers) {
            if (!c.get().isFinishing()) top = c;
        }
        if (top != null) top.restart().resume();
    }

    /** The system ends the app's process: every screen is destroyed and what the app kept in memory goes; what it stored stays. */
    protected void restartProcess() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        controllers.clear();
        shadowOf(app).clearNextStartedActivities();
        setUpApp();
    }

    /** Writes what the screen shows to target/screens/<name>.png (drawn for real under GraphicsMode NATIVE). */
    protected static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app run for the given time. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View v) {
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View field, String text) {
        ((TextView) field).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app shows this toast. */
    protected static void expectToast(final String text) {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
