/*
 * Drives the e-shop comment flow end to end. A helper places a real order through the goods detail
 * and order-writing screens. The order's goods screen then opens the comment screen, and the
 * submitted comment is checked in the user's comment list and as a 已评价 mark on the order. A second
 * test submits an untouched form and checks that the server's refusal leaves the screen open with
 * its progress dialog closed. Both tests call placeEShopOrder only after logging in, because it
 * adds to the cart and submits an order.
 */
package com.zendatra.bjt.ewactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.tkactivity.WriteOrderActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Commenting on the goods of an e-shop order: the order's goods (EwOrderGoodsActivity), the comment with a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EwGoodsCommentTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void aCommentWithAPhotoShowsInMyCommentsAndTheGoodsShowsAsCommented() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        int orderId = placeEShopOrder();
        EwOrderGoodsActivity goods = Steps.start(EwOrderGoodsActivity.class, new Intent().putExtra("OrderId", orderId));
        assertTrue(Steps.texts(goods).containsAll(List.of("奶盐苏打饼干", "x1", "评价")));

        goods.findViewById(R.id.vCommentBtn).performClick();
        // The comment screen is started from the intent the comment button recorded, so it gets
        // whatever extras EwOrderGoodsActivity put in it.
        EwGoodsCommentActivity comment = Steps.start(EwGoodsCommentActivity.class, shadowOf(goods).getNextStartedActivity());
        assertTrue(Steps.texts(comment).contains("奶盐苏打饼干"));
        ((RatingBar) comment.findViewById(R.id.vGoodsStar)).setRating(4);
        ((RatingBar) comment.findViewById(R.id.vRiderStar)).setRating(5);
        ((TextView) comment.findViewById(R.id.vGoodsEdit)).setText("酥脆不腻");
        RecyclerView images = comment.findViewById(R.id.vCommentImagesRv);
        // Tapping the first cell of the image grid and then Steps.pickPhoto adds one photo, after
        // which the grid must hold two children.
        images.getChildAt(0).performClick();
        Steps.pickPhoto();
        assertEquals(2, images.getChildCount());
        comment.findViewById(R.id.vSubmitBtn).performClick();
        // Polling isFinishing waits for the submit to complete before the toast is read.
        Steps.waitUntil(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        EwGoodsCommentListActivity mine = Steps.start(EwGoodsCommentListActivity.class);
        RecyclerView first = mine.findViewById(R.id.vGoodsCommentRv);
        assertTrue(Steps.texts(first.getChildAt(0)).containsAll(List.of("奶盐苏打饼干", "酥脆不腻")));
        // The one picked photo must show as exactly one image in the first row's own image list.
        assertEquals(1, ((RecyclerView) first.getChildAt(0).findViewById(R.id.vImagesRv)).getChildCount());
        assertTrue(Steps.texts(Steps.start(EwOrderGoodsActivity.class, new Intent().putExtra("OrderId", orderId))).contains("已评价"));
    }

    @Test
    public void anEmptyCommentShowsTheServersMessageAndTheSpinnerCloses() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        EwOrderGoodsActivity goods = Steps.start(EwOrderGoodsActivity.class, new Intent().putExtra("OrderId", placeEShopOrder()));
        goods.findViewById(R.id.vCommentBtn).performClick();
        EwGoodsCommentActivity comment = Steps.start(EwGoodsCommentActivity.class, shadowOf(goods).getNextStartedActivity());

        comment.findViewById(R.id.vSubmitBtn).performClick();
        Steps.waitUntil(() -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(comment.isFinishing());
        // The latest dialog is expected to exist and to be hidden again, so the spinner is closed
        // on the error path as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Buys the e-shop's soda crackers through the app (goods detail, 加入购物车, 提交订单); returns the order made. */
    private static int placeEShopOrder() {
        Steps.start(EwGoodsDetailActivity.class, new Intent().putExtra("GoodsId", 9)).findViewById(R.id.vAddBtn).performClick();
        Steps.settle();
        WriteOrderActivity write = Steps.start(WriteOrderActivity.class, new Intent().putExtra("ShopId", 4));
        write.findViewById(R.id.vSureBtn).performClick();
        Steps.settle();
        // getIntExtra falls back to 0 when the next started activity carries no OrderId.
        return shadowOf(write).getNextStartedActivity().getIntExtra("OrderId", 0);
    }
}
