/*
 * Tests the article screens opened from MainActivity's tab main_tab_3: each row of that tab's
 * RecyclerView is tapped, the activity it starts is built from its recorded intent through
 * Steps.start, and its texts are checked against the seeded articles. A second test starts
 * Article1Activity directly to check that the comment box takes focus and that sharing opens a
 * chooser.
 */
package com.zendatra.bjt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Articles of the find tab: each kind opens its screen and reads, the comment box opens and Article1 shares. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    @Test
    public void eachArticleOfTheFindTabOpensAndReads() throws IOException {
        // Seed data gives the fixed titles, read counts and video URL checked below.
        Steps.resetServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Steps.start(MainActivity.class);
        // The tab is switched through its view id; settle lets the list's data arrive.
        main.findViewById(R.id.main_tab_3).performClick();
        Steps.settle();
        Activity article1 = open(main, 0);
        assertTrue(Steps.texts(article1).containsAll(List.of("大学城美食地图", "盘点大学城周边好吃的店")));
        // getChildCount counts the laid-out rows, so exactly one related goods row is bound.
        assertEquals(1, ((RecyclerView) article1.findViewById(R.id.article_relate_goods_recyclerview)).getChildCount());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Row 1 holds a JzvdStd player whose data source must carry the seeded video URL.
        JzvdStd player = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.article_player_list_video);
        assertEquals("https://app.example/video/fruit.mp4", player.jzDataSource.getCurrentUrl());
        assertTrue(Steps.texts(open(main, 1)).containsAll(List.of("宿舍好物推荐", "兔兔编辑•65人阅读", "提升宿舍幸福感")));
        assertTrue(Steps.texts(open(main, 2)).containsAll(List.of("一分钟学会做水果捞", "鲜果时光•33人阅读", "简单好做", "蓝牙耳机")));
    }

    @Test
    public void theCommentBoxOpensAndArticle1Shares() {
        Article1Activity article = Steps.start(Article1Activity.class, new Intent().putExtra("ArticleId", 1));
        article.findViewById(R.id.article_write_comment_btn).performClick();
        // The focus may come from a posted runnable, so the test advances app time until the edit
        // text has it.
        Steps.waitUntil(() -> article.findViewById(R.id.article_comment_edittext).hasFocus());
        assertTrue(Steps.texts(article).contains("发送"));

        article.findViewById(R.id.article_share_btn).performClick();
        // The started intent is a chooser: it carries the title and, under EXTRA_INTENT, the
        // ACTION_SEND intent that is actually shared.
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    /** Taps the row of the find tab's list and opens the screen it asks for. */
    private static Activity open(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Scrolling and then settling lays the row out, so findViewHolderForAdapterPosition
        // returns a holder instead of null.
        list.scrollToPosition(position);
        Steps.settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric only records the activity the row starts, so the test builds that screen
        // itself from the same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Steps.start(screen(intent), intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen(Intent intent) {
        try {
            // The class is loaded by name from the recorded component; the cast holds because the
            // component came from a started activity intent.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
