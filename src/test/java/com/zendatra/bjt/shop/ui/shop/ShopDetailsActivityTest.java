/*
 * A Robolectric test opens the shop page for ShopId 1 and walks its three pager pages: the menu,
 * the comments and the shop details. The page helper finds a fragment by class among the
 * activity's fragments and returns its view, failing the test when none matches. Unlike the points
 * tests, it sets no screen qualifier and has no @After step.
 */
package com.zendatra.bjt.shop.ui.shop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The other version's shop page: its menu, its comments tab and its shop tab. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailsActivityTest {

    @Test
    public void showsTheMenuTheCommentsAndTheShop() throws IOException {
        Steps.resetServer();
        ShopDetailsActivity shop = Steps.start(ShopDetailsActivity.class, new Intent().putExtra("ShopId", 1));
        // The header must show the shop name, the three tab titles and the comment count of 1.
        assertTrue(Steps.texts(shop).containsAll(List.of("兔兔炸鸡（大学城店）", "点菜", "评论(1)", "商家")));
        assertTrue(Steps.texts(page(shop, MenuFragment.class)).containsAll(List.of("招牌炸鸡", "香脆炸鸡（半只）", "￥22.1")));
        // Tapping a menu goods row must leave the latest dialog closed once things settle.
        page(shop, MenuFragment.class).findViewById(R.id.vGoodsLayout).performClick();
        Steps.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ViewPager pages = shop.findViewById(R.id.vp_main);
        // Page 1 is the comments tab and page 2 the shop tab, and each is settled before its
        // fragment is read.
        pages.setCurrentItem(1);
        Steps.settle();
        assertTrue(Steps.texts(page(shop, EvaluateFragment.class)).containsAll(List.of("全部", "炸鸡很脆，送得也快。", "商家回复：感谢支持，欢迎再来！")));

        pages.setCurrentItem(2);
        Steps.settle();
        assertTrue(Steps.texts(page(shop, ShopFragment.class)).containsAll(List.of("商家地址", "花溪区大学城商业街12号")));
    }

    private static android.view.View page(ShopDetailsActivity shop, Class<? extends Fragment> kind) {
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                // requireView throws if the fragment has no view yet, so the page must be created
                // before the lookup.
                return fragment.requireView();
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }
}
