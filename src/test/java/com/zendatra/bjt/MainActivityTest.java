/*
 * Checks MainActivity's bottom bar under Robolectric: MainFragment in fl_container holds one child
 * fragment per tab, and after each tap only that tab's fragment may be added, unhidden and with a
 * view, while the other two are not visible. A second test delivers an empty camera permission
 * result and checks that the activity stays open.
 */
package com.zendatra.bjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import androidx.fragment.app.Fragment;

import com.zendatra.bjt.test.MainFragment;
import com.zendatra.bjt.test.fragment.ChildHomeFragment;
import com.zendatra.bjt.test.fragment.HomeUserFragment;
import com.zendatra.bjt.test.view.BottomBar;
import com.zendatra.bjt.tkfragment.HomeOrderFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher job: the bottom bar's three tabs, each showing its own fragment. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomBarShowsThreeTabsAndEachTapShowsItsFragment() {
        MainActivity activity = Steps.start(MainActivity.class);

        BottomBar bar = activity.findViewById(R.id.bottomBar);
        // Steps.texts returns visible non-empty texts in layout order, so this list also fixes the
        // index getItem uses for each tab.
        assertEquals(List.of("首页", "订单", "我的"), Steps.texts(bar));

        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        Fragment home = main.findChildFragment(ChildHomeFragment.class);
        Fragment orders = main.findChildFragment(HomeOrderFragment.class);
        Fragment user = main.findChildFragment(HomeUserFragment.class);
        // The home fragment is the one shown before any tap.
        assertShown(home, orders, user);

        bar.getItem(1).performClick();
        Steps.settle();
        assertShown(orders, home, user);

        bar.getItem(2).performClick();
        Steps.settle();
        assertShown(user, home, orders);

        bar.getItem(0).performClick();
        Steps.settle();
        assertShown(home, orders, user);
    }

    @Test
    public void aCancelledCameraRequestLeavesTheHomeOpen() {
        MainActivity activity = Steps.start(MainActivity.class);
        // An empty grantResults array is what Android passes when a request is cancelled; 22 is
        // the code of the launcher's camera request.
        activity.onRequestPermissionsResult(22, new String[] {Manifest.permission.CAMERA}, new int[0]);
        assertFalse(activity.isFinishing());
    }

    private static void assertShown(Fragment shown, Fragment... hidden) {
        // isHidden reflects hide() through the fragment manager, and a non-null view means the
        // fragment's view has been created.
        assertTrue(shown.isAdded() && !shown.isHidden() && shown.getView() != null);
        for (Fragment fragment : hidden) {
            // isVisible is false for a fragment that is hidden, not added or without an attached
            // view, so any of these passes.
            assertFalse(fragment.isVisible());
        }
    }
}
