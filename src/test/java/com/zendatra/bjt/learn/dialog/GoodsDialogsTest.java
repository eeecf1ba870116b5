/*
 * Exercises the dialogs of a shop's goods: the detail dialog, the format dialog with its attribute
 * choices, the cart dialog and the share dialog, plus adding goods while logged out. Each test
 * resets the server itself and logs in only where it needs a user, then opens MerchantActivity for
 * ShopId 1. Dialogs are read through dialog(), which returns the decor view of the latest dialog
 * Robolectric recorded, and the server's copy of the cart is checked through cartRow.
 * Steps.newProcess runs both before and after each test.
 */
package com.zendatra.bjt.learn.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.learn.business.MerchantActivity;
import com.zendatra.bjt.tkactivity.LoginActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: goods of a shop: the detail dialog, a format with attributes, the cart dialog, sharing, and a logged-out user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GoodsDialogsTest {

    @Before
    public void newProcess() throws Exception {
        Steps.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void detailDialogShowsTheGoodsAndChangesItsCount() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        Steps.tap(shop, "奥尔良鸡腿堡");
        View detail = dialog();
        // subList(0, 5) pins the order of the first five texts only; anything after them is not
        // checked.
        assertEquals(List.of("奥尔良鸡腿堡", "月售210", "￥15.0起/个", "1", "整块鸡腿肉"), Steps.texts(detail).subList(0, 5));

        // The count starts at 1 because the seeded cart already holds one of this goods; one more
        // makes 2 at 2 × 15.0 = ￥30.0.
        detail.findViewById(R.id.vGoodsAddBtn).performClick();
        Steps.settle();
        assertTrue(Steps.texts(detail).containsAll(List.of("2", "￥30.0")));
        detail.findViewById(R.id.vGoodsReduceBtn).performClick();
        Steps.settle();
        assertTrue(Steps.texts(detail).containsAll(List.of("1", "￥15.0")));
        // GoodsId 2 is the goods opened above, and the server's row must match the count shown
        // after the reduce, 1.
        assertEquals(1, cartRow(2).get("BuyCount").getAsInt());
    }

    @Test
    public void formatDialogPricesTheChosenFormatAsTheCartChargesItAndCountsItsOwnRow() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        // 选规格 opens the format dialog of the goods sold by format, whose cart row is later read as
        // GoodsId 1.
        Steps.tap(shop, "选规格");
        View format = dialog();
        assertEquals(List.of("香脆炸鸡（半只）", "关闭", "规格：", "半只", "整只", "辣度：", "不辣", "微辣", "特辣", "￥22.1", "加入购物车"),
                Steps.texts(format));

        // Choosing 整只 and 微辣 moves the price from ￥22.1 to ￥40.8.
        Steps.tap(format, "整只");
        Steps.tap(format, "微辣");
        assertTrue(Steps.texts(format).contains("￥40.8"));
        // After 加入购物车 the dialog shows a count control, and each add raises it: to 2 here, then to
        // 3 below, where the third unit passes the limit of 2 and raises the toast.
        Steps.tap(format, "加入购物车");
        format.findViewById(R.id.vGoodsAddBtn).performClick();
        Steps.settle();
        assertEquals("2", Steps.texts(format.findViewById(R.id.vGoodsCountText)).get(0));
        format.findViewById(R.id.vGoodsAddBtn).performClick();
        Steps.settle();
        assertEquals("该商品每单限购2份，超出部分恢复原价", ShadowToast.getTextOfLatestToast());
        // The cart charges the price shown, ￥40.8, for two, and the original ￥48.0 past the limit of 2.
        shop.findViewById(R.id.laySettle).findViewById(R.id.vShopCartBtn).performClick();
        Steps.settle();
        assertTrue(Steps.texts(dialog()).containsAll(List.of("整只+微辣", "￥129.6")));
        // Reducing from 3 brings the count back to 2, which the server's row for GoodsId 1 must
        // also hold, together with its format and attribute names.
        format.findViewById(R.id.vGoodsReduceBtn).performClick();
        Steps.settle();
        assertEquals("2", Steps.texts(format.findViewById(R.id.vGoodsCountText)).get(0));
        JsonObject row = cartRow(1);
        assertEquals(List.of("整只", "微辣", "2"), List.of(row.get("GoodsFormatName").getAsString(),
                row.get("GoodsAttrNames").getAsString(), row.get("BuyCount").getAsString()));
    }

    @Test
    public void cartDialogAddsReducesAndClears() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        // The cart button sits inside the settle bar, so it is found through laySettle.
        shop.findViewById(R.id.laySettle).findViewById(R.id.vShopCartBtn).performClick();
        Steps.settle();
        View cart = dialog();
        // The dialog lists the seeded goods with its price and a separate packing fee of ￥0.5.
        assertTrue(Steps.texts(cart).containsAll(List.of("已选商品", "清空", "奥尔良鸡腿堡", "￥15.0", "包装费", "￥0.5")));

        // vAddBtn and vReduceBtn are looked up on the whole dialog, so findViewById returns the
        // first match, the first goods row's button.
        cart.findViewById(R.id.vAddBtn).performClick();
        Steps.settle();
        assertTrue(Steps.texts(cart).containsAll(List.of("2", "￥30.0")));
        cart.findViewById(R.id.vReduceBtn).performClick();
        Steps.settle();
        assertEquals(1, cartRow(2).get("BuyCount").getAsInt());

        Steps.tap(cart, "清空");
        // 清空 asks for confirmation first; 确定 accepts it, after which the server's cart has no shop
        // entries and the bar's total drops to ￥0.0.
        Steps.answer("确定");
        assertEquals(0, Steps.serverCall("c=ewangBk&a=getUserCart&UserId=1").getAsJsonArray("CartList").size());
        assertTrue(Steps.texts(shop.findViewById(R.id.laySettle)).contains("￥0.0"));
    }

    @Test
    public void sharingSendsTheServersGoodsPageToWeChat() throws Exception {
        Steps.resetServer();
        // No user is logged in for sharing. The request list is obtained before the share, and the
        // test waits until it is non-empty rather than reading it right after the tap.
        List<BaseReq> wechat = Steps.weChatRequests();
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        Steps.tap(shop, "奥尔良鸡腿堡");
        dialog().findViewById(R.id.vShareBtn).performClick();
        Steps.settle();
        Steps.tap(dialog(), "朋友圈");
        Steps.waitUntil(() -> !wechat.isEmpty());

        SendMessageToWX.Req share = (SendMessageToWX.Req) wechat.get(0);
        // Tapping 朋友圈 selects the timeline scene, and title and description carry the goods' name
        // and price.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
        assertEquals("奥尔良鸡腿堡", share.message.title);
        assertEquals("￥15.0", share.message.description);
        String page = ((WXWebpageObject) share.message.mediaObject).webpageUrl;
        // Only the page's action and GoodsId are checked, not its host or other parameters.
        assertTrue(page.contains("a=getGoodsSharePage") && page.contains("GoodsId=2"));
    }

    @Test
    public void aLoggedOutUserAddingGoodsIsSentToLogIn() throws Exception {
        Steps.resetServer();
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        // With no user logged in, clicking the add button of the matching row must open
        // LoginActivity.
        ViewGroup menu = shop.findViewById(R.id.vFoodRv);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (Steps.texts(menu.getChildAt(i)).contains("奥尔良鸡腿堡")) {
                menu.getChildAt(i).findViewById(R.id.vGoodsAdd).performClick();
            }
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the decor view of the most recent dialog, so after a new dialog opens it gives that
     * one, not an earlier one.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The user's cart row of the given goods at the first shop, as the server holds it. */
    private static JsonObject cartRow(int goodsId) throws Exception {
        // Only the first entry of CartList is searched. get(0) throws IndexOutOfBoundsException on
        // an empty cart, and orElseThrow throws NoSuchElementException when the goods has no row.
        JsonObject cart = Steps.serverCall("c=ewangBk&a=getUserCart&UserId=1").getAsJsonArray("CartList").get(0).getAsJsonObject();
        return cart.getAsJsonArray("GoodsCartList").asList().stream().map(e -> e.getAsJsonObject())
                .filter(r -> r.get("GoodsId").getAsInt() == goodsId).findFirst().orElseThrow();
    }
}
