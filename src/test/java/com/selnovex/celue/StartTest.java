package com.selnovex.celue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A fresh install starts on the splash, which gets a device id (C003), shows the guide once and then
 * the home tab with the server's indices. It is also how the app is started here: `mvn test -Dtest=StartTest`
 * writes each screen it reaches to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {
    @Test
    public void freshInstallGoesThroughTheGuideToTheHomeTab() {
        app.getSharedPreferences("gui", 0).edit().clear().commit();
        Activity splash = launch();
        screenshot(splash, "1-splash");
        GuideActivity guide = next(GuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        for (int i = 0; i < 4; i++) {
            pages.setCurrentItem(i);
            idle(300);
            pages.computeScroll(); // a frame drawn: the page settles (nothing draws here between screenshots)
            idle(i == 3 ? 700 : 100);
            screenshot(guide, "2-guide-" + (i + 1));
        }
        click(guide.findViewById(R.id.button1));
        final MainActivity main = next(MainActivity.class);
        assertFalse("".equals(app.getSharedPreferences("login", 0).getString("devId", "")));
        assertEquals(BuildConfig.VERSION_NAME, app.getSharedPreferences("gui", 0).getString("gui", ""));
        waitUntil("the indices", () -> ((TextView) main.findViewById(R.id.textView14)).getText().length() > 0);
        idle(1000);
        screenshot(main, "3-main");
    }
}
