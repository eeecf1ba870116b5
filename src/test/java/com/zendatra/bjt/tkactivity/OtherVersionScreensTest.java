/*
 * Opens four screens directly and checks what each shows, using reset server data or intent
 * extras. A points cart row's count goes up after its add button is tapped. A payment record is
 * looked up by the id it is given, and the user's comments are listed. An address map first
 * refuses without location permission and then shows the city.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.entity.SystemAddress;
import com.zendatra.bjt.my.MyApplication;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Screens of another version that nothing opens: a points cart, a payment record, a comment list, an address map. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    @Test
    public void collectShopShowsThePointsCartAndCountsUp() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        // A points item put in the cart, as the points shop's goods page does.
        assertEquals(0, Steps.serverCall("c=ewangBk&a=addQjbGoodsCart&GoodsId=1&BuyCount=1&UserId=" + MyApplication.mUserId)
                .get("error").getAsInt());
        // The cart starts only after the server add has answered error 0, so its first load
        // already holds the item with count 1.
        CollectShopActivity cart = Steps.start(CollectShopActivity.class);
        assertTrue(Steps.texts(cart).containsAll(List.of("不锈钢保温杯 500ml", "1")));

        RecyclerView rows = cart.findViewById(R.id.vCartRv);
        // Position 0 is the only row after the reset and the single add, and tapping its add
        // button should raise the count from 1 to 2.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vCountAddBtn).performClick();
        Steps.settle();
        // A freshly started cart reads the count, so the 2 comes from a new load rather than from
        // the row that was tapped.
        assertTrue(Steps.texts(Steps.start(CollectShopActivity.class)).contains("2"));
    }

    @Test
    public void payOrderDetailShowsTheRecordItIsGiven() throws IOException {
        Steps.resetServer();
        // No login is done here, and the screen finds the record only through the id 2 in the
        // UserPayOrderId extra.
        PayOrderDetailActivity detail = Steps.start(PayOrderDetailActivity.class, new Intent().putExtra("UserPayOrderId", 2));
        assertTrue(Steps.texts(detail).containsAll(List.of("外卖订单-兔兔炸鸡（大学城店）", "+35.5积分", "20240501120100202")));
    }

    @Test
    public void userIntegralRecordListsTheUsersComments() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        // The logged-in user's comment is expected with both the goods name and the comment text.
        UserIntegralRecordActivity records = Steps.start(UserIntegralRecordActivity.class);
        assertTrue(Steps.texts(records).containsAll(List.of("奶盐苏打饼干", "饼干很好吃，还会回购。")));
    }

    @Test
    public void takeAddressShowsTheCityAndAsksForLocationFirst() {
        // The address goes to the map screen as an extra, and its city is the text checked once
        // permission exists.
        SystemAddress here = new SystemAddress();
        here.City = "贵阳市";
        here.Lat = 26.41;
        here.Lng = 106.67;
        Intent open = new Intent().putExtra("SystemAddressObj", here);
        TakeAddressActivity map = Steps.start(TakeAddressActivity.class, open);
        // The first start has none of the three permissions, so only the toast asking to turn
        // location on by hand appears.
        assertEquals("没有权限,请手动开启定位权限", ShadowToast.getTextOfLatestToast());

        // Permissions are granted on the application's shadow, and a second start with the same
        // intent then shows the city.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        map = Steps.start(TakeAddressActivity.class, open);
        assertTrue(Steps.texts(map).contains("贵阳市"));
    }
}
