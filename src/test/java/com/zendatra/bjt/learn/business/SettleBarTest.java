/*
 * Drives a shop page under Robolectric and checks its settle bar in three states: a cart that
 * meets the minimum, a cart pushed below it, and a closed shop. Each test opens MerchantActivity
 * with a ShopId extra and reads the bar's texts through Steps.texts. It then taps the bar's button
 * and asks the activity's shadow which activity, if any, was started next. The server is reset and
 * a user logged in before each test, and Steps.newProcess runs after each one.
 */
package com.zendatra.bjt.learn.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.tkactivity.WriteOrderActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: a shop's settle bar: a closed shop, a cart below the shop's minimum, and settling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettleBarTest {

    @Before
    public void setUp() throws Exception {
        Steps.resetServer();
        Steps.logIn();
    }

    @After
    public void tearDown() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void aCartAtTheMinimumSettlesIntoTheOrderForm() {
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        View bar = shop.findViewById(R.id.laySettle);
        // The seeded cart holds one goods at ￥15.0, which is enough to settle, and the delivery
        // fee of ￥2.0 is shown apart from the total.
        assertTrue(Steps.texts(bar).containsAll(List.of("1", "￥15.0", "另需配送费￥2.0", "去结算")));

        Steps.tap(bar, "去结算");
        // The next started intent must be the order form, carrying the shop's id and latitude on
        // to it.
        Intent order = shadowOf(shop).getNextStartedActivity();
        assertEquals(WriteOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("ShopId", 0));
        assertEquals(26.413, order.getDoubleExtra("ShopLat", 0), 1e-9);
    }

    @Test
    public void aCartBelowTheMinimumShowsWhatIsMissingAndDoesNotSettle() {
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        // Removing the ￥15.0 goods and adding the tea leaves ￥6.0, so the bar shows the gap to the
        // minimum, 15.0 − 6.0 = 9.0, in place of the settle button.
        row(shop, "奥尔良鸡腿堡").findViewById(R.id.vGoodsReduce).performClick();
        Steps.settle();
        row(shop, "柠檬红茶").findViewById(R.id.vGoodsAdd).performClick();
        Steps.settle();
        View bar = shop.findViewById(R.id.laySettle);
        assertTrue(Steps.texts(bar).containsAll(List.of("￥6.0", "差￥9.0起送")));

        Steps.tap(bar, "差￥9.0起送");
        // A null here means tapping the gap text started no activity.
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void aClosedShopDoesNotSettle() {
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 39));
        View bar = shop.findViewById(R.id.laySettle);
        // Shop 39 is closed, so the bar shows 已打烊 and tapping it must start nothing.
        assertTrue(Steps.texts(bar).contains("已打烊"));
        Steps.tap(bar, "已打烊");
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    /**
     * Only rows laid out as children of vFoodRv are searched, so a goods outside the laid-out area
     * is not found; the h2000dp qualifier gives the list that height. Fails the test with an
     * AssertionError when no row's texts contain the name.
     */
    private static View row(MerchantActivity shop, String name) {
        ViewGroup menu = shop.findViewById(R.id.vFoodRv);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (Steps.texts(menu.getChildAt(i)).contains(name)) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
