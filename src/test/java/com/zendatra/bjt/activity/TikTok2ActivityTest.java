/*
 * Opens the video feed at a given video id and finds the page on screen by matching each pager
 * child's Tiktok2Adapter.ViewHolder position against the pager's current item. With a user logged
 * in, it likes the video, unfollows its shop and posts a comment through two dialog fragments.
 * With no login, it pages back to the first video and checks that a like opens the login screen.
 * Changes that arrive asynchronously are awaited with Steps.waitUntil instead of being read once.
 */
package com.zendatra.bjt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.adapter.Tiktok2Adapter;
import com.zendatra.bjt.tkactivity.LoginActivity;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video feed opened at a video: its pages, a like, following the shop and the comments. */
@RunWith(RobolectricTestRunner.class)
public class TikTok2ActivityTest {

    @Test
    public void likesFollowsAndCommentsOnTheVideoItOpensAt() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        TikTok2Activity feed = Steps.start(TikTok2Activity.class, new Intent().putExtra("VideoId", 1));
        View video = page(feed);
        // Video 1 opens with 12 likes and its shop already followed (已关注).
        assertTrue(Steps.texts(video).containsAll(List.of("现炸炸鸡，咔嚓脆", "12", "兔兔炸鸡（大学城店）", "已关注")));

        video.findViewById(R.id.vLikeLayout).performClick();
        // A like raises the count from 12 to 13, and the check waits for that text to appear.
        Steps.waitUntil(() -> Steps.texts(video).contains("13"));
        video.findViewById(R.id.vGzBtn).performClick();
        // Tapping the follow button on a followed shop turns 已关注 into 关注.
        Steps.waitUntil(() -> Steps.texts(video).contains("关注"));

        video.findViewById(R.id.vCommentLayout).performClick();
        Steps.settle();
        // The comment list dialog is found by its tag, and its button opens the second dialog,
        // where the text is typed and sent.
        DialogFragment comments = (DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("VideoCommentDialog");
        comments.requireDialog().findViewById(R.id.vCommentBtn).performClick();
        Steps.settle();
        DialogFragment write = (DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("CommentDialog");
        ((TextView) write.requireDialog().findViewById(R.id.vCommentEdit)).setText("真香");
        write.requireDialog().findViewById(R.id.vSendBtn).performClick();
        // The list is read from the comment dialog's window, where the existing comment and the
        // new one must appear together with a count of 2.
        View list = comments.requireDialog().getWindow().getDecorView();
        Steps.waitUntil(() -> Steps.texts(list).containsAll(List.of("2条评论", "真香", "看着就好吃！")));
    }

    @Test
    public void pagesThroughTheFeedAndALikeWithoutLoginAsksForIt() throws IOException {
        Steps.resetServer();
        Steps.newProcess();
        // No Steps.logIn() is called in this test, so the like below is made with no user logged
        // in.
        TikTok2Activity feed = Steps.start(TikTok2Activity.class, new Intent().putExtra("VideoId", 2));
        assertTrue(Steps.texts(page(feed)).containsAll(List.of("今日鲜果到店", "鲜果时光水果店")));
        // Moving to item 0 shows 现炸炸鸡，咔嚓脆, so video 2 had opened at a later position.
        pager(feed).setCurrentItem(0);
        Steps.settle();
        assertTrue(Steps.texts(page(feed)).contains("现炸炸鸡，咔嚓脆"));

        page(feed).findViewById(R.id.vLikeLayout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    private static ViewPager pager(TikTok2Activity feed) {
        // The pager is taken as the first child of the content view.
        return (ViewPager) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page of the video on screen. */
    private static View page(TikTok2Activity feed) {
        ViewPager pager = pager(feed);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager keeps neighbouring pages as children too, so only the child whose holder
            // position equals the current item is the page on screen.
            if (((Tiktok2Adapter.ViewHolder) pager.getChildAt(i).getTag()).mPosition == pager.getCurrentItem()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }
}
