package com.selnovex.celue;

import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J01: the splash gets a device id, then the main screen shows the home tab with the server's indices. */
public class StartTest extends AppTestCase {
    @Test
    public void splashRegistersTheDeviceAndOpensTheHomeTab() {
        final MainActivity main = launchMain();
        assertFalse("".equals(app.getSharedPreferences("login", 0).getString("devId", "")));
        waitUntil("the indices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.textView14)).getText().length() > 0;
            }
        });
        assertEquals(0, main.getSupportFragmentManager().getFragments().indexOf(main.mainFragment) >= 0 ? 0 : 1);
    }
}
