package com.selnovex.celue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    /**
     * Test classes of another Robolectric configuration (e.g. GraphicsMode) run in another sandbox with its own
     * copy of the stand-in's classes, so the ports must be free when they start theirs.
     */
    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A device has an ANDROID_ID, which Android also answers under Settings.System (the app reads it
        // there); Robolectric's Settings.System does not redirect the key, so the device gets it here.
        Settings.System.putString(app.getContentResolver(), "android_id", "5f3a9c0e7d21b864");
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
                tick();
                if (Boolean.TRUE.equals(cond.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Whether the screen's load (the AsyncTask it keeps in getDataTask) has answered: the screen
     * drops a reload asked for while one runs, and the answer overwrites what a push showed meanwhile.
     */
    protected static boolean loaded(Object screen) {
        try {
            Field f = screen.getClass().getDeclaredField("getDataTask");
            f.setAccessible(true);
            AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) f.get(screen);
            return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void loadsDone(final Object screen) {
        waitUntil("the load of " + screen.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded(screen);
            }
        });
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
        final MainActivity main = launchMain();
        click(main.findViewById(R.id.tab4_tv));
        logIn(next(LoginActivity.class), mobile);
        return main;
    }

    /** Logs the stand-in member in on a login screen the app has opened. */
    protected void logIn(final LoginActivity login, String mobile) {
        if (!server.users.byMobile.containsKey(mobile)) {
            server.users.add(mobile, MD5.toMd5Hex32(PASSWORD));
        }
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
    }

    /** Brings this screen back to the front, as when the screens started over it have finished: it stops, starts again and resumes. */
    protected void backTo(Activity activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                c.pause().stop().restart().resume();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(activity + " was not started here");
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

    /** Runs what Android runs after the app finished this screen: its pause, stop and destroy. */
    protected void closed(Activity activity) {
        assertTrue("finished", activity.isFinishing());
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (controllers.get(i).get() == activity) {
                controllers.remove(i).pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("not started here: " + activity);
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
        WsManager.getInstance().clearCallbacks();
        WsManager.getInstance().disconnect();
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

    /** Runs the main looper with its clock moved on 20 ms, so layout passes and delayed posts run as on a device. */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the app run for the given time. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            tick();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at (x, y) of the view, moved to (toX, toY) in steps and lifted. */
    protected static void drag(View view, float x, float y, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 1; i <= 10; i++) {
            looper.idleFor(Duration.ofMillis(20));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
        }
        looper.idleFor(Duration.ofMillis(20));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        // the frames after the finger leaves: animations run and the view is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            looper.idleFor(Duration.ofMillis(20));
            view.draw(canvas);
        }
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
