/*
 * Checks, after a reset and log-in, that the user's goods-comment list shows a comment the reset
 * server already holds. Steps.newProcess runs after the test.
 */
package com.zendatra.bjt.ewactivity;

import static org.junit.Assert.assertTrue;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My goods comments (我的 → 我的评价). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EwGoodsCommentListTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void listsTheUsersGoodsComments() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        EwGoodsCommentListActivity mine = Steps.start(EwGoodsCommentListActivity.class);
        List<String> shown = Steps.texts(mine.findViewById(R.id.vGoodsCommentRv));
        // containsAll ignores order and position, so the name, time and text may sit in any rows
        // of the list.
        assertTrue(shown.containsAll(List.of("奶盐苏打饼干", "2024-04-22 20:10", "饼干很好吃，还会回购。")));
    }
}
