/*
 * Tests the shop page MerchantActivity. The menu page groups goods under categories with a side
 * list, and the comment page filters by kind. The information page opens the shop map and places
 * calls. The favourite button goes to login when signed out and toggles the shop on the server
 * when signed in. Steps.newProcess runs both before and after each test. Pages are found among the
 * pager's child views by class, and favourites are read back from the server with
 * Steps.serverCall.
 */
package com.zendatra.bjt.learn.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.tkactivity.LoginActivity;
import com.zendatra.bjt.tkactivity.ShopMapActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job: a shop's page (opened from a home row): its menu by category, comments, information, favourite, map and phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MerchantTest {

    @Before
    public void newProcess() throws Exception {
        Steps.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void menuListsTheGoodsUnderTheirCategories() throws Exception {
        Steps.resetServer();
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        List<String> menu = Steps.texts(page(shop, MerchantFoodLayout.class).findViewById(R.id.vFoodRv));
        List<String> rows = List.of("招牌炸鸡", "香脆炸鸡（半只）", "奥尔良鸡腿堡", "小食饮品", "鸡米花", "柠檬红茶");
        // The texts after the 商家推荐 header and its next three are filtered down to the expected
        // names, which checks their order in the categorised list. If the header were absent,
        // indexOf would give -1 and the slice would start at 2.
        assertEquals(rows, menu.subList(menu.indexOf("商家推荐") + 3, menu.size()).stream().filter(rows::contains).toList());
        assertTrue(menu.containsAll(List.of("公告：新鲜现炸，欢迎光临！", "商家推荐", "85.0折", "限2份", "￥22.1", "￥26.0", "选规格")));
        assertEquals(List.of("招牌炸鸡", "小食饮品"), Steps.texts(page(shop, MerchantFoodLayout.class).findViewById(R.id.vSideRv)));
    }

    @Test
    public void commentsAndTheirFilters() throws Exception {
        Steps.resetServer();
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        View comments = page(shop, MerchantCommentLayout.class);
        assertTrue(Steps.texts(comments).containsAll(List.of("全部", "好评", "中评", "差评", "有图", "炸鸡很脆，送得也快。", "商家回复：感谢支持，欢迎再来！")));

        // 炸鸡很脆，送得也快。 is absent under 中评 and present under 有图, which checks that each filter
        // narrows the list by its own rule.
        Steps.tap(comments, "中评");
        assertFalse(Steps.texts(comments).contains("炸鸡很脆，送得也快。"));
        Steps.tap(comments, "有图");
        assertTrue(Steps.texts(comments).contains("炸鸡很脆，送得也快。"));
    }

    @Test
    public void shopInformationOpensTheMap() throws Exception {
        Steps.resetServer();
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        Steps.tap(shop, "商家");
        View info = page(shop, MerchantInfoLayout.class);
        assertTrue(Steps.texts(info).containsAll(List.of("花溪区大学城商业街12号", "配送服务：由吧唧兔提供配送服务", "配送时间：09:00-23:00")));

        Steps.tap(info, "商家地址");
        Intent sent = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopMapActivity.class.getName(), sent.getComponent().getClassName());
        // Location and phone-state permissions are granted after the intent is captured and before
        // the map screen starts, so the map screen holds them from its creation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShopMapActivity map = Steps.start(ShopMapActivity.class, sent);
        assertTrue(Steps.texts(map).contains("花溪区大学城商业街12号"));
    }

    @Test
    public void aShopWithOneNumberIsCalledAndOneWithTwoOffersThem() throws Exception {
        Steps.resetServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 2));
        Steps.tap(shop, "商家");
        page(shop, MerchantInfoLayout.class).findViewById(R.id.vPhoneBtn).performClick();
        // Shop 2 has one number, so the button dials it directly with a tel: URI.
        assertEquals("tel:13811110002", shadowOf(shop).getNextStartedActivity().getDataString());

        shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        Steps.tap(shop, "商家");
        page(shop, MerchantInfoLayout.class).findViewById(R.id.vPhoneBtn).performClick();
        Steps.settle();
        // Shop 1 has two numbers, so a dialog lists them between its title and 取消, and its decor
        // view holds those texts.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(List.of("选择电话", "13811110001", "0851-88880001", "取消"), Steps.texts(picker));
        Steps.tap(picker, "0851-88880001");
        Intent call = shadowOf(shop).getNextStartedActivity();
        // The chosen number is called with ACTION_CALL, which is why CALL_PHONE is granted at the
        // start.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0851-88880001", call.getDataString());
    }

    @Test
    public void favouriteIsKeptByTheServerAndAskedOfALoggedInUser() throws Exception {
        Steps.resetServer();
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 2));
        shop.findViewById(R.id.vCollection).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        Steps.logIn();
        // A new shop screen is started after logIn instead of reusing the signed-out one.
        shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 2));
        shop.findViewById(R.id.vCollection).performClick();
        Steps.settle();
        // The first tap adds shop 2 ahead of shop 1, which was already a favourite of UserId 1;
        // the second tap removes shop 2 again.
        assertEquals(List.of(2, 1), favourites());
        shop.findViewById(R.id.vCollection).performClick();
        Steps.settle();
        assertEquals(List.of(1), favourites());
    }

    private static List<Integer> favourites() throws Exception {
        // The query reads UserId 1's list and maps each entry's ShopObj.ShopId, keeping the
        // server's order.
        return Steps.serverCall("c=ewangBk&a=getShopCollectList&UserId=1").getAsJsonArray("ShopCollectList").asList().stream()
                .map(e -> e.getAsJsonObject().getAsJsonObject("ShopObj").get("ShopId").getAsInt()).toList();
    }

    /** The pager's page of the given kind (menu, comments or shop information). */
    private static View page(MerchantActivity shop, Class<? extends View> kind) {
        ViewGroup pager = shop.findViewById(R.id.vPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The first child of the given class wins, and only the pager's own child views are
            // searched.
            if (kind.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + kind.getSimpleName());
    }
}
