package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The takeaway launcher of another version: home, orders and a second home tab, the first shown again. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachTabShowsItsPageAndTheFirstAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Steps.newProcess();
        MainActivity main = Steps.start(MainActivity.class);
        waitForHome(main);

        main.findViewById(R.id.main_tab_2).performClick();
        Steps.settle();
        assertTrue(Steps.texts(main).contains("您未登录，请登录后查看订单"));

        main.findViewById(R.id.main_tab_3).performClick();
        waitForHome(main);

        main.findViewById(R.id.main_tab_1).performClick();
        waitForHome(main);
    }

    /** The home page loads once AMap's location SDK has answered, which takes up to a minute of app time here. */
    private static void waitForHome(Activity screen) {
        for (int wait = 0; wait < 2 && !Steps.texts(screen).contains("热门"); wait++) {
            try {
                Steps.waitUntil(() -> Steps.texts(screen).contains("热门"));
            } catch (AssertionError stillLocating) {
                // waits once more
            }
        }
        assertTrue(Steps.texts(screen).contains("热门"));
    }
}
