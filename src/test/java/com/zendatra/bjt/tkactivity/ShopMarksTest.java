/*
 * Drives the favourite-shops and visited-shops screens under Robolectric. Each test checks that
 * the screen shows its seeded shop, and that tapping the shop starts the merchant screen with that
 * shop's id. It then checks that the edit, select, delete and confirm sequence empties both the
 * screen and the server's list. Both tests call opensItsShop before deletes, since deleting
 * removes the row that opensItsShop taps.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zendatra.bjt.Steps;
import com.zendatra.bjt.learn.business.MerchantActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the favourite shops and the visited shops: their lists, deleting, and opening a shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopMarksTest {

    @Before
    public void setUp() throws Exception {
        // The server calls below pass UserId=1, so the tests rely on logIn signing in as user 1.
        Steps.resetServer();
        Steps.logIn();
    }

    @After
    public void tearDown() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void favouriteShopsOpenAndAreDeleted() throws Exception {
        ShopCollectActivity favourites = Steps.start(ShopCollectActivity.class);
        assertTrue(Steps.texts(favourites).containsAll(List.of("收藏的商家", "兔兔炸鸡（大学城店）", "月售1260", "起送￥15.0", "30分钟", "满30减5，满50减10")));
        // Shop id 1 is the id that the merchant Intent must carry for this row.
        opensItsShop(favourites, "兔兔炸鸡（大学城店）", 1);
        deletes(favourites, "兔兔炸鸡（大学城店）");
        // Asking the server, not only the screen, shows that the delete reached the server's list
        // too.
        assertEquals(0, Steps.serverCall("c=ewangBk&a=getShopCollectList&UserId=1").getAsJsonArray("ShopCollectList").size());
    }

    @Test
    public void visitedShopsOpenAndAreDeleted() throws Exception {
        ShopBrowseActivity visited = Steps.start(ShopBrowseActivity.class);
        assertTrue(Steps.texts(visited).containsAll(List.of("浏览记录", "2024-05-02", "阿香米线", "月售860", "起送￥12.0", "35分钟")));
        opensItsShop(visited, "阿香米线", 2);
        deletes(visited, "阿香米线");
        assertEquals(0, Steps.serverCall("c=ewangBk&a=getShopBrowseList&UserId=1").getAsJsonArray("ShopBrowseList").size());
    }

    /**
     * Taps the row by its text and reads the Intent the list asked to start, without starting it.
     * getIntExtra falls back to 0, so a missing ShopId fails against any nonzero id.
     */
    private static void opensItsShop(Activity list, String name, int shopId) {
        Steps.tap(list, name);
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals(MerchantActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(shopId, sent.getIntExtra("ShopId", 0));
    }

    /**
     * Edit mode must be on before tapping the row selects it. answer then confirms the dialog that
     * the delete button raises. The empty-list placeholder after one delete means each list held
     * only this shop.
     */
    private static void deletes(Activity list, String name) {
        Steps.tap(list, "编辑");
        Steps.tap(list, name);
        Steps.tap(list, "删除");
        Steps.answer("删除");
        assertTrue(Steps.texts(list).contains("暂无数据，点击刷新"));
    }
}
