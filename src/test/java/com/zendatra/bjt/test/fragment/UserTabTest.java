/*
 * Checks the 我的 tab of MainActivity: what it shows for a logged-in user, and where each entry
 * leads with and without login. ENTRIES maps each clickable view id to the screen a logged-in
 * click should start, and both tests walk it. showUserTab() selects the tab through the bottom
 * bar, then finds the HomeUserFragment view among MainFragment's children. Every intent is read
 * with getNextStartedActivity, which removes it, so each assertion sees only the intent of the
 * click just made.
 */
package com.zendatra.bjt.test.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zendatra.bjt.MainActivity;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.activity.WebActivity;
import com.zendatra.bjt.ewactivity.EwGoodsBrowseActivity;
import com.zendatra.bjt.ewactivity.EwGoodsCollectActivity;
import com.zendatra.bjt.ewactivity.EwGoodsCommentListActivity;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.qjbactivity.QjbUserIntegralActivity;
import com.zendatra.bjt.test.MainFragment;
import com.zendatra.bjt.test.view.BottomBar;
import com.zendatra.bjt.tkactivity.ChangeActivity;
import com.zendatra.bjt.tkactivity.CouponRecordActivity;
import com.zendatra.bjt.tkactivity.FeedbackActivity;
import com.zendatra.bjt.tkactivity.LoginActivity;
import com.zendatra.bjt.tkactivity.MyAddressActivity;
import com.zendatra.bjt.tkactivity.OrderActivity;
import com.zendatra.bjt.tkactivity.SettingActivity;
import com.zendatra.bjt.tkactivity.ShopBrowseActivity;
import com.zendatra.bjt.tkactivity.ShopCollectActivity;
import com.zendatra.bjt.tkactivity.UserDetailActivity;
import com.zendatra.bjt.tkactivity.UserOrderCommentActivity;
import com.zendatra.bjt.tkactivity.UserPayActivity;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 我的 tab: the user's header from the server, and where each entry leads, logged in or not. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {

    /** Each entry of the tab and the screen it opens for a logged-in user. */
    private static final Map<Integer, Class<? extends Activity>> ENTRIES = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps this insertion order, so clicks run in it. Targets may repeat: two
        // ids lead to UserDetailActivity and three to OrderActivity. A repeated id would replace
        // its earlier entry.
        ENTRIES.put(R.id.vChangeBtn, ChangeActivity.class);
        ENTRIES.put(R.id.vUserMsgBtn, UserDetailActivity.class);
        ENTRIES.put(R.id.vButtonBarLayout, UserDetailActivity.class);
        ENTRIES.put(R.id.vAddressBtn, MyAddressActivity.class);
        ENTRIES.put(R.id.vCouponLayout, CouponRecordActivity.class);
        ENTRIES.put(R.id.vMyCommentBtn, UserOrderCommentActivity.class);
        ENTRIES.put(R.id.vKeFuBtn, WebActivity.class);
        ENTRIES.put(R.id.vFeedbackBtn, FeedbackActivity.class);
        // The fully qualified name keeps this screen apart from the imported
        // com.zendatra.bjt.MainActivity.
        ENTRIES.put(R.id.vJiFenShopBtn, com.zendatra.bjt.qjbactivity.MainActivity.class);
        ENTRIES.put(R.id.vPayOrderBtn, UserPayActivity.class);
        ENTRIES.put(R.id.vAllOrderBtn, OrderActivity.class);
        ENTRIES.put(R.id.vOrder1Btn, OrderActivity.class);
        ENTRIES.put(R.id.vOrder4Btn, OrderActivity.class);
        ENTRIES.put(R.id.vShopCollectBtn, ShopCollectActivity.class);
        ENTRIES.put(R.id.vShopBrowseBtn, ShopBrowseActivity.class);
        ENTRIES.put(R.id.vUserIntegralBtn, QjbUserIntegralActivity.class);
        ENTRIES.put(R.id.vGoodsCollectBtn, EwGoodsCollectActivity.class);
        ENTRIES.put(R.id.vGoodsBrowseBtn, EwGoodsBrowseActivity.class);
        ENTRIES.put(R.id.vGoodsCommentBtn, EwGoodsCommentListActivity.class);
    }

    @Before
    public void loggedOutWithLocation() {
        // Each test starts logged out; the logged-in test then logs in itself.
        MyApplication.mUserId = 0;
        // Location is granted before MainActivity starts, as the logged-in home test also does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void loggedInTabShowsTheUserFromTheServerAndEachEntryOpensItsScreen() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        MainActivity main = Steps.start(MainActivity.class);
        View tab = showUserTab(main);

        List<String> texts = Steps.texts(tab);
        // The header shows the name, the balance and the points as the server returns them.
        assertTrue(texts.containsAll(List.of("兔兔同学", "￥200.00", "5000.00")));
        // The badge on the third order state shows a count of 1, and the first state's badge is
        // hidden.
        assertEquals("1", ((TextView) tab.findViewById(R.id.vOrder3Text)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.vOrder1Text).getVisibility());

        for (Map.Entry<Integer, Class<? extends Activity>> entry : ENTRIES.entrySet()) {
            // A click that started nothing would give null here and fail the test with an
            // exception.
            tab.findViewById(entry.getKey()).performClick();
            assertEquals(entry.getValue().getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // These two entries are clicked again to check their extras: order type 4, and the help
        // page URL in LoadUrl.
        tab.findViewById(R.id.vOrder4Btn).performClick();
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("Type", 0));
        tab.findViewById(R.id.vKeFuBtn).performClick();
        assertEquals("https://service.example/take/question/index.html", shadowOf(main).getNextStartedActivity().getStringExtra("LoadUrl"));
    }

    @Test
    public void loggedOutTabAsksToLogInAndOnlySettingsOpens() {
        // This test neither resets the server nor logs in; @Before has set mUserId to 0.
        MainActivity main = Steps.start(MainActivity.class);
        View tab = showUserTab(main);

        assertTrue(Steps.texts(tab).contains("登录/注册"));
        // Every entry, including those a logged-in user sends elsewhere, starts login instead.
        for (int entry : ENTRIES.keySet()) {
            tab.findViewById(entry).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Settings is not in ENTRIES and is expected to open without login.
        tab.findViewById(R.id.vSettingBtn).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    private static View showUserTab(MainActivity main) {
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(2).performClick();
        // Item 2 of the bottom bar is the 我的 tab; the settle lets its fragment be created before
        // it is looked up.
        Steps.settle();
        MainFragment root = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The tab fragments are children of the MainFragment in fl_container, so the user fragment
        // is found through it.
        return root.findChildFragment(HomeUserFragment.class).getView();
    }
}
