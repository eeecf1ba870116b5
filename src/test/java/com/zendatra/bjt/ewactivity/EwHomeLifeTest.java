/*
 * Opens the home-life screen for HomeLifeId 1 against a reset server and checks that each of its
 * two category tabs shows its own goods, ending with the 没有更多了 footer.
 */
package com.zendatra.bjt.ewactivity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home life, opened from a home life picture of the e-shop home with its HomeLifeId. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EwHomeLifeTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void eachCategoryTabShowsTheHomeLifeGoodsOfThatCategory() throws Exception {
        Steps.resetServer();
        EwHomeLifeActivity screen = Steps.start(EwHomeLifeActivity.class, new Intent().putExtra("HomeLifeId", 1));
        TabLayout tabs = screen.findViewById(R.id.vTab);
        RecyclerView goods = screen.findViewById(R.id.vGoodsRv);
        assertEquals(List.of("饼干糕点", "坚果炒货"), Steps.texts(tabs));
        // Goods texts come as a name followed by its prices, so 奶盐苏打饼干 shows two prices and
        // 巧克力夹心饼干 shows one.
        assertEquals(List.of("奶盐苏打饼干", "￥8.5", "￥9.9", "巧克力夹心饼干", "￥6.5", "没有更多了"), Steps.texts(goods));

        // Selecting the second tab reloads the same RecyclerView, and settle lets the reload
        // finish before the texts are read.
        tabs.getTabAt(1).select();
        Steps.settle();
        assertEquals(List.of("每日坚果", "￥29.9", "￥35.0", "没有更多了"), Steps.texts(goods));
    }
}
