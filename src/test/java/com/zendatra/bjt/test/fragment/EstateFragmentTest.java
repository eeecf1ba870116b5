/*
 * Runs the estate home fragment under Robolectric against a test server that each test resets
 * first. The tests set the login and binding state through Steps, then host a new fragment with
 * show(). They check the fragment's texts and, through next(), which screen each tap starts.
 */
package com.zendatra.bjt.test.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.activity.WebActivity;
import com.zendatra.bjt.tkactivity.LoginActivity;
import com.zendatra.bjt.wyactivity.EstateEditActivity;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The estate home: a house under review, then approved by the estate office with its detail page, and the home it shows before. */
@RunWith(RobolectricTestRunner.class)
public class EstateFragmentTest {

    @Test
    public void approvedHouseShowsTheEstateItsEntriesAndArticles() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        Steps.bindHouse();
        EstateFragment estate = show();
        // Right after binding, and before approval, the home shows only the review notice.
        assertTrue(Steps.texts(estate.getView()).contains("小区绑定审核中"));

        Steps.approveHouse();
        // The approval happened only at the server, so the fragment picks it up only after this
        // button is clicked and the settle lets the reply arrive.
        estate.requireView().findViewById(R.id.vCheckBtn).performClick();
        Steps.settle();
        List<String> home = Steps.texts(estate.getView());
        assertTrue(home.contains("花溪阳光小区(贵阳市花溪区)"));
        assertTrue(home.containsAll(List.of("物业缴费", "小区详情", "小区资讯", "报事报修")));
        assertTrue(home.containsAll(List.of("小区公告", "便民资讯", "关于五一期间垃圾清运时间调整的通知", "小区周边便民服务一览")));

        Steps.tap(estate.requireView(), "小区详情");
        // The detail page is started with the same intent the fragment sent when 小区详情 was tapped.
        WebActivity page = Steps.start(WebActivity.class, next(estate));
        String url = shadowOf((WebView) page.findViewById(R.id.vWv)).getLastLoadedUrl();
        // The page is fetched from the URL the WebView loaded, so the checks run on the served
        // content: it must name this estate and not the other one.
        String shown = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(shown.contains("花溪阳光小区"));
        assertFalse(shown.contains("大学城学府苑"));
    }

    @Test
    public void withoutLoginOrHouseTheHomeAsksForThem() throws IOException {
        Steps.resetServer();
        Steps.newProcess();
        EstateFragment estate = show();
        // After a new process with no login, simply showing the fragment already starts the login
        // screen.
        assertEquals(LoginActivity.class.getName(), next(estate).getComponent().getClassName());

        Steps.logIn();
        // A new host and fragment are built after login, so the home is laid out for the logged-in
        // state from the start.
        estate = show();
        assertTrue(Steps.texts(estate.getView()).contains("您还没有绑定小区"));
        estate.requireView().findViewById(R.id.vBindBtn).performClick();
        assertEquals(EstateEditActivity.class.getName(), next(estate).getComponent().getClassName());
    }

    /** Nothing in the app hosts the estate home: it runs on a plain activity, as a launcher's tab would hold it. */
    private static EstateFragment show() {
        AppCompatActivity host = Steps.start(AppCompatActivity.class);
        EstateFragment estate = EstateFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, estate).commitNow();
        Steps.settle();
        return estate;
    }

    /**
     * Pops the next activity started from the fragment's host, so each call sees only an intent
     * not read before; without a new start it returns null.
     */
    private static android.content.Intent next(EstateFragment estate) {
        Activity host = estate.requireActivity();
        return shadowOf(host).getNextStartedActivity();
    }
}
