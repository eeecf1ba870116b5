/*
 * Opens the category screen with an EwCategory for 酒水饮料 in the EwCategoryObj extra. It checks that
 * the screen starts on that category's tab, lists the category's children on the left and shows
 * the first child's goods on the right. Tapping a child or another tab reloads those lists.
 */
package com.zendatra.bjt.ewactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.entity.EwCategory;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The e-shop's categories, opened from a category of the e-shop home with that category. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EwShopCategoryTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void opensOnTheTappedCategoryAndShowsTheGoodsOfEachChild() throws Exception {
        Steps.resetServer();
        // Only the id and name are filled in, and the screen must find the tab for id 2, which
        // here sits at position 1.
        EwCategory drinks = new EwCategory();
        drinks.EwCategoryId = 2;
        drinks.Name = "酒水饮料";
        EwShopCategoryActivity screen = Steps.start(EwShopCategoryActivity.class, new Intent().putExtra("EwCategoryObj", drinks));

        TabLayout tabs = screen.findViewById(R.id.vTab);
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView children = screen.findViewById(R.id.vLeftRv);
        RecyclerView goods = screen.findViewById(R.id.vRightRv);
        assertEquals(List.of("碳酸饮料", "饮用水"), Steps.texts(children));
        assertEquals(List.of("可乐 330ml", "￥3.0", "没有更多了"), Steps.texts(goods));

        // Child 1 is 饮用水, and its goods replace those of 碳酸饮料.
        children.getChildAt(1).performClick();
        Steps.settle();
        assertEquals(List.of("矿泉水 550ml", "￥2.0", "没有更多了"), Steps.texts(goods));

        // Switching to tab 0 replaces the children list as well, and the goods of that category
        // then appear.
        tabs.getTabAt(0).select();
        Steps.settle();
        assertEquals(List.of("饼干糕点", "坚果炒货"), Steps.texts(children));
        assertTrue(Steps.texts(goods).containsAll(List.of("奶盐苏打饼干", "巧克力夹心饼干")));
    }
}
