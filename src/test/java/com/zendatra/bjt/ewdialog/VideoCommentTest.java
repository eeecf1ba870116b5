/*
 * Shows the video comment dialogs for video 1 through MyKtFun on a bare themed activity. It checks
 * listing, liking and posting a comment, then the empty and blank post cases. Both dialogs are
 * found by fragment tag in the host's fragment manager after settle. Their views are read through
 * getView, which stays null until the dialog's view is created.
 */
package com.zendatra.bjt.ewdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.my.MyKtFun;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A video's comments (VideoCommentDialog, as the video feed opens it through MyKtFun) and posting one (CommentDialog). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class VideoCommentTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void commentsAreListedLikedAndAPostedOneComesFirst() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        AppCompatActivity feed = feed();
        new MyKtFun().showVideoCommentDialog(feed, 1);
        Steps.settle();
        VideoCommentDialog comments = (VideoCommentDialog) feed.getSupportFragmentManager().findFragmentByTag("VideoCommentDialog");
        // The view is checked for null inside the poll, because the dialog may not have its view
        // yet when polling starts.
        Steps.waitUntil(() -> comments.getView() != null && Steps.texts(comments.getView()).contains("1条评论"));
        RecyclerView rows = comments.getView().findViewById(R.id.vCommentRv);
        assertEquals(List.of("兔兔同学", "看着就好吃！", "2024-05-01 18:00", "2"), Steps.texts(rows.getChildAt(0)));

        rows.getChildAt(0).findViewById(R.id.vLikeLayout).performClick();
        // The like count of the first row goes from 2 to 3 after the tap.
        Steps.waitUntil(() -> Steps.texts(rows.getChildAt(0)).contains("3"));

        comments.getView().findViewById(R.id.vCommentBtn).performClick();
        Steps.settle();
        CommentDialog post = (CommentDialog) feed.getSupportFragmentManager().findFragmentByTag("CommentDialog");
        ((TextView) post.getView().findViewById(R.id.vCommentEdit)).setText("想吃了");
        post.getView().findViewById(R.id.vSendBtn).performClick();
        // The header moving from 1条评论 to 2条评论 shows the post landed, and the new comment then sits
        // in row 0 with 0 likes.
        Steps.waitUntil(() -> Steps.texts(comments.getView()).contains("2条评论"));
        assertTrue(Steps.texts(rows.getChildAt(0)).containsAll(List.of("兔兔同学", "想吃了", "0")));
    }

    @Test
    public void anEmptyCommentIsNotSentAndABlankOneShowsTheServersMessage() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        AppCompatActivity feed = feed();
        new MyKtFun().showCommentDialog(feed, 1);
        Steps.settle();
        CommentDialog post = (CommentDialog) feed.getSupportFragmentManager().findFragmentByTag("CommentDialog");
        post.getView().findViewById(R.id.vSendBtn).performClick();
        // An empty field is refused before anything is sent, with a fixed toast, and the dialog
        // stays visible.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, post.getView().getVisibility());

        ((TextView) post.getView().findViewById(R.id.vCommentEdit)).setText("  ");
        post.getView().findViewById(R.id.vSendBtn).performClick();
        // Two spaces pass the empty check and reach the server, whose reply is shown as the toast.
        Steps.waitUntil(() -> "1请输入评论内容".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A plain screen to show the dialogs on, as the video feed (TikTok2Activity, not in the sources) would. */
    private static AppCompatActivity feed() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup runs the activity's creation, so the activity and the
        // dialogs attached to it use AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }
}
