/*
 * Opens the shortcut-shops screen for shortcut 1 with its title and checks the title and a seeded
 * shop card. It then switches to sales order and checks two shops' relative order, and scrolls
 * page by page until the no-more footer shows before counting the rows. newProcess runs both
 * before and after, so the test starts and ends in a fresh process.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the shops of a home shortcut, sorted and paged. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutShopTest {

    @Before
    public void newProcess() throws Exception {
        Steps.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void shortcutListsItsShopsSortedBySalesPageByPage() throws Exception {
        // The server is reset inside the test, since the @Before method only renews the process.
        Steps.resetServer();
        ShortcutShopActivity screen = Steps.start(ShortcutShopActivity.class,
                new Intent().putExtra("ShortcutId", 1).putExtra("Title", "美食"));
        List<String> texts = Steps.texts(screen);
        // The Title extra is the first text on the screen.
        assertEquals("美食", texts.get(0));
        assertTrue(texts.containsAll(List.of("兔兔炸鸡（大学城店）", "起送￥15.0", "30分钟", "满30减5，满50减10")));

        Steps.tap(screen, "销量最高");
        texts = Steps.texts(screen);
        // After sorting by sales, the first shop must appear above the second.
        assertTrue(texts.indexOf("寿司·北门店") < texts.indexOf("披萨·南门店"));

        RecyclerView shops = screen.findViewById(R.id.vShopRv);
        // Each pass scrolls to the last row so the list asks for the next page; four passes at
        // most stop the loop if the footer never appears.
        for (int page = 1; page < 5 && !Steps.texts(shops).contains("没有更多了"); page++) {
            shops.scrollToPosition(shops.getAdapter().getItemCount() - 1);
            Steps.settle();
        }
        // 34 shops plus the one footer row.
        assertEquals(34 + 1, shops.getAdapter().getItemCount());
        assertTrue(Steps.texts(shops).contains("月售100"));
    }
}
