/*
 * Comments on order 1 as user 1 and checks the result. The test fills OrderCommentActivity's star
 * ratings and texts, adds one picked image and submits. It then reads the stored comment back from
 * the server, and lists and deletes it in UserOrderCommentActivity. A second test shows that an
 * order already commented on is refused. Every test starts from a reset server with the user
 * logged in and ends with Steps.newProcess. The h2000dp qualifier gives a 2000dp-high screen, so
 * the long form and lists are laid out on screen for the taps and text reads.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: commenting on a finished order (text, scores, an image), then my comments: their list and deleting one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderCommentTest {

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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCommentWithScoresAndAnImageIsKeptListedAndDeleted() throws Exception {
        OrderCommentActivity comment = Steps.start(OrderCommentActivity.class, new Intent().putExtra("OrderId", 1));
        assertTrue(Steps.texts(comment).containsAll(List.of("李师傅", "骑手满意度", "兔兔炸鸡（大学城店）", "总体评价", "口味", "包装")));
        ((RatingBar) comment.findViewById(R.id.vShopStar)).setRating(4);
        ((RatingBar) comment.findViewById(R.id.vWeiCoreStar)).setRating(3);
        ((RatingBar) comment.findViewById(R.id.vBaoCoreStar)).setRating(5);
        ((RatingBar) comment.findViewById(R.id.vRiderStar)).setRating(5);
        ((EditText) comment.findViewById(R.id.vShopEdit)).setText("鸡腿堡很好吃");
        ((EditText) comment.findViewById(R.id.vRiderEdit)).setText("送得很快");
        RecyclerView images = comment.findViewById(R.id.vCommentImagesRv);
        // Adapter position 0 of the image list is clicked to pick a photo. After the pick the
        // adapter grows to two items.
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        Steps.pickPhoto();
        Steps.settle();
        assertEquals(2, images.getAdapter().getItemCount());

        Steps.tap(comment, "提交");
        // The screen finishes only once the submit has gone through, so the test polls for that
        // before reading the toast.
        Steps.waitUntil(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JsonObject kept = myComments().get(0).getAsJsonObject();
        // The three shop scores come back as floats, so a rating of 4 reads 4.0, while the rider
        // score comes back as the integer 5. The last value is the image count, 1.
        assertEquals(List.of("4.0", "3.0", "5.0", "5", "1"), List.of(kept.get("ManCore").getAsString(), kept.get("WeiCore").getAsString(),
                kept.get("BaoCore").getAsString(), kept.get("RiderManYi").getAsString(), String.valueOf(kept.getAsJsonArray("ImageList").size())));

        UserOrderCommentActivity mine = Steps.start(UserOrderCommentActivity.class);
        assertTrue(Steps.texts(mine).containsAll(List.of("兔兔炸鸡（大学城店）", "口味:3.0星", "包装:5.0星", "配送:5星", "鸡腿堡很好吃", "送得很快")));
        Steps.tap(mine, "删除");
        Steps.answer("删除");
        // After the delete, only the page title is left among the screen's texts, so the list is
        // empty on screen as well as on the server.
        assertEquals(List.of("我的评价"), Steps.texts(mine));
        assertEquals(0, myComments().size());
    }

    @Test
    public void aCommentedOrderIsNotCommentedAgain() throws Exception {
        // The comment is inserted on the server directly, so the order already has one when the
        // screen opens.
        Steps.serverCall("c=ewangBk&a=InsOrderComment&UserId=1&OrderId=1&ManCore=5");
        OrderCommentActivity comment = Steps.start(OrderCommentActivity.class, new Intent().putExtra("OrderId", 1));
        Steps.tap(comment, "提交");
        Steps.waitUntil(() -> "订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(comment.isFinishing());
        // The refusal keeps the screen open, and the most recent dialog is not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static JsonArray myComments() throws Exception {
        return Steps.serverCall("c=ewangBk&a=getShopCommentListByUser&UserId=1").getAsJsonArray("ShopCommentList");
    }
}
