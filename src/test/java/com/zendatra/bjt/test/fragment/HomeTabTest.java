/*
 * Drives the home tab inside MainActivity against a reset test server. The first test checks the
 * home tab when logged in with location granted: it reads the place, banners and shortcuts, pages
 * through the shop list and taps a shop row. The second starts logged out without permission,
 * answers the app's prompt, supplies a GPS fix, and checks that the home loads for that position.
 * shopNames() reads shop rows from the adapter data rather than from views, so rows that are
 * scrolled away still count.
 */
package com.zendatra.bjt.test.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import com.zendatra.bjt.MainActivity;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.entity.HomeItem;
import com.zendatra.bjt.entity.Shop;
import com.zendatra.bjt.learn.business.MerchantActivity;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.tkactivity.LoginActivity;
import com.zendatra.bjt.ui.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home tab: the school, banners, shortcuts and shop rows, paging, a new location, a row's shop. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void loggedInHomeShowsItsPlaceAndPagesThroughTheShops() throws IOException {
        Steps.resetServer();
        // Granting location before MainActivity starts lets the home load at once, without the
        // prompt the logged-out test has to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Steps.logIn();
        MainActivity main = Steps.start(MainActivity.class);
        RecyclerView home = main.findViewById(R.id.vTkHomeRv);
        // Loading is asynchronous, so waitUntil polls until the first page of 20 shops is in the
        // adapter.
        Steps.waitUntil(() -> shopRows(home) == 20);

        assertTrue(Steps.texts(home).containsAll(List.of("示例大学（花溪校区）", "美食", "水果", "全部商家", "猜您喜欢")));
        Banner<?, ?> banner = home.findViewById(R.id.home_banner);
        // getRealCount gives the banner count, not the looped item count, and the adapter's data
        // gives the image URL of the first banner.
        assertEquals(2, banner.getRealCount());
        assertEquals("https://img.example/img/banner_take1.png", banner.getAdapter().getData(0));

        // Each scroll to the last item fetches one more page: the total goes 20, 40, then 41, so
        // the third page brings a single shop.
        scrollToEnd(home);
        Steps.waitUntil(() -> shopRows(home) == 40);
        scrollToEnd(home);
        Steps.waitUntil(() -> shopRows(home) == 41);
        // With no page left, a further scroll only shows the footer text 没有更多了.
        scrollToEnd(home);
        Steps.settle();
        assertTrue(Steps.texts(home).contains("没有更多了"));
        // Pages 0, 1 and 2 came in order: the rows are the server's list, none missing or twice.
        List<String> all = new ArrayList<>();
        // PageCount=100 gets the whole list in one call, which is more than the 41 rows, to
        // compare against the paged result in order.
        for (JsonElement shop : Steps.serverCall("c=take&a=getHomeShopList&PageNo=0&PageCount=100&UserId=1").getAsJsonArray("ShopList")) {
            all.add(shop.getAsJsonObject().get("Name").getAsString());
        }
        assertEquals(all, shopNames(home));

        // Adapter position 4 is expected to be the first shop row, after the non-shop items at 0
        // to 3. Scrolling there first makes its view holder exist.
        home.scrollToPosition(4);
        Steps.settle();
        View firstShop = home.findViewHolderForAdapterPosition(4).itemView;
        assertTrue(Steps.texts(firstShop).containsAll(List.of("兔兔炸鸡（大学城店）", "起送￥15.0", "30分钟", "配送费￥2.0")));
        firstShop.performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantActivity.class.getName(), shop.getComponent().getClassName());
        // The shop screen gets the row's shop id through the ShopId extra.
        assertEquals(1, shop.getIntExtra("ShopId", 0));
    }

    @Test
    public void loggedOutHomeLoadsWhereTheDeviceIsOnceLocationIsAllowed() throws IOException {
        Steps.resetServer();
        MainActivity main = Steps.start(MainActivity.class);
        RecyclerView home = main.findViewById(R.id.vTkHomeRv);
        // Without permission and login, the list holds no shop rows at start.
        assertEquals(0, shopRows(home));

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.settle();
        // The positive answer to the app's dialog leads to a system request for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(26.42);
        here.setLongitude(106.68);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Robolectric does not answer permission requests, so the result is delivered by hand
        // after the grant and a last-known GPS fix of 26.42, 106.68 are set up.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Steps.waitUntil(() -> shopRows(home) == 20);

        // The fix ends up in MyApplication's coordinates, matched to within 1e-9.
        assertEquals(26.42, MyApplication.mLat, 1e-9);
        assertEquals(106.68, MyApplication.mLng, 1e-9);
        assertTrue(Steps.texts(home).contains("示例大学（花溪校区）"));
        // While logged out, the cart button leads to login instead of a cart.
        main.findViewById(R.id.vCartBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts only shop rows, through shopNames.
     */
    private static int shopRows(RecyclerView home) {
        return shopNames(home).size();
    }

    private static void scrollToEnd(RecyclerView home) {
        // Scrolls to the last adapter item, which lets the list fetch its next page; the settle
        // lets that request and its rows arrive.
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        Steps.settle();
    }

    private static List<String> shopNames(RecyclerView home) {
        List<String> names = new ArrayList<>();
        // Walks the adapter's data and keeps only items of the shop type, so place, banner,
        // shortcut and footer items are skipped. Each kept item's ItemData is cast to Shop.
        for (HomeItem item : ((ChildHomeFragment.HomeAdapter) home.getAdapter()).getData()) {
            if (item.Type == ChildHomeFragment.HomeAdapter.Companion.getTYPE_SHOP_W_ITEM()) {
                names.add(((Shop) item.ItemData).Name);
            }
        }
        return names;
    }
}
