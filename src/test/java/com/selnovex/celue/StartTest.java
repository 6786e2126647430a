package com.selnovex.celue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;

/**
 * J01: the splash gets a device id, then the main screen shows the home tab with the server's indices.
 * It is also how the app is started here: `mvn test -Dtest=StartTest` writes each screen to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {
    @Test
    public void splashRegistersTheDeviceAndOpensTheHomeTab() {
        Activity splash = launch();
        screenshot(splash, "1-splash");
        final MainActivity main = next(MainActivity.class);
        assertFalse("".equals(app.getSharedPreferences("login", 0).getString("devId", "")));
        waitUntil("the indices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.textView14)).getText().length() > 0;
            }
        });
        idle(1000);
        screenshot(main, "2-main");
    }
}
