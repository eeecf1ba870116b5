/*
 * Picks the user's school through the picker opened from the home list's address button. One pick
 * taps a nearby school and another searches a name and presses Enter. Each time the test waits for
 * the home list to show the new school. Nearby distances are checked before any device location is
 * known and again after one is sent, when the order changes. A logged-out pick is refused and the
 * picker stays open.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.MainActivity;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.my.MyApplication;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Picking the school from the nearby list or a search; the home tab then shows that school. */
@RunWith(RobolectricTestRunner.class)
public class SelectAddressTest {

    @Before
    public void loggedOutWithLocation() {
        MyApplication.mUserId = 0;
        // The user id is set to 0 before each test, and fine location is granted, so a test logs
        // in only when it needs a user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void pickedNearbyOrFoundSchoolIsWhatTheHomeShows() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        MainActivity main = Steps.start(MainActivity.class);
        RecyclerView home = main.findViewById(R.id.vTkHomeRv);
        // The home list loads after start, so the test waits until it shows the current school.
        Steps.waitUntil(() -> Steps.texts(home).contains("示例大学（花溪校区）"));

        SelectAddressActivity pick = openPicker(main, home);
        RecyclerView nearby = pick.findViewById(R.id.vAddressRv);
        // measured from the user's school: the app's requests sent no location
        assertEquals(List.of("附近学校", "示例大学（花溪校区）", "0.0km", "示例师范学院", "1.63km", "示例理工学院", "2.86km"),
                Steps.texts(nearby));
        // Position 0 is the header and position 1 the first school, so position 2 is the second
        // school, 示例师范学院.
        nearby.findViewHolderForAdapterPosition(2).itemView.performClick();
        Steps.settle();
        assertTrue(pick.isFinishing());
        Steps.waitUntil(() -> Steps.texts(home).contains("示例师范学院"));

        SelectAddressActivity search = openPicker(main, home);
        EditText name = search.findViewById(R.id.vSearchEdit);
        name.requestFocus();
        name.setText("理工");
        // Pressing Enter in the field runs the search, and its one match shows 4.48km.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Steps.settle();
        RecyclerView found = search.findViewById(R.id.vSearchAddressRv);
        assertEquals(List.of("示例理工学院", "4.48km"), Steps.texts(found));
        // Choosing the only result closes the picker, and the home list then shows that school.
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        Steps.settle();
        assertTrue(search.isFinishing());
        Steps.waitUntil(() -> Steps.texts(home).contains("示例理工学院"));

        // The device's location is known now, away from every school (as a fix of the location SDK sets it),
        // and the favourite shops' request sends it.
        MyApplication.mLat = 26.40;
        MyApplication.mLng = 106.66;
        Steps.start(ShopCollectActivity.class).finish();
        // The list stays sorted nearest first, so measured from the new location the first school
        // is 1.37km and the last two schools swap places.
        assertEquals(List.of("附近学校", "示例大学（花溪校区）", "1.37km", "示例理工学院", "1.49km", "示例师范学院", "2.99km"),
                Steps.texts(openPicker(main, home).findViewById(R.id.vAddressRv)));
    }

    @Test
    public void loggedOutPickIsRefusedWithTheServersMessage() {
        SelectAddressActivity pick = Steps.start(SelectAddressActivity.class);
        RecyclerView nearby = pick.findViewById(R.id.vAddressRv);
        // A logged-out tap on the second school is refused.
        nearby.findViewHolderForAdapterPosition(2).itemView.performClick();
        Steps.settle();
        // The toast shows the server's login-required answer, and the picker stays open.
        assertEquals("10001请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(!pick.isFinishing());
    }

    /**
     * Taps the address button in the home list and starts the picker from the intent the main
     * screen sent.
     */
    private static SelectAddressActivity openPicker(MainActivity main, RecyclerView home) {
        home.findViewById(R.id.vAddressBtn).performClick();
        return Steps.start(SelectAddressActivity.class, shadowOf(main).getNextStartedActivity());
    }
}
