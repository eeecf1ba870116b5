/*
 * Robolectric tests cover the points shop opened as MainActivity with no extras. The bottom tabs
 * switch MainFragment's child pages, and the rows of the home list show banners, shortcuts,
 * brands, choices, goods and a goods grid with category tabs. The 3000dp height keeps every home
 * row laid out, which getChildAt needs because a RecyclerView only holds rows that are on screen.
 * assertOpens taps a view, checks which screen the recorded intent names, and returns the intent
 * so callers can check its extras.
 */
package com.zendatra.bjt.qjbfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.google.android.material.tabs.TabLayout;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.qjbactivity.MainActivity;
import com.zendatra.bjt.test.view.BottomBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The points shop (我的 → 积分商城 opens qjbactivity.MainActivity without extras): its tabs and its home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class QjbHomeTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void eachBottomTabShowsItsPage() throws Exception {
        Steps.resetServer();
        MainActivity shop = Steps.start(MainActivity.class);
        BottomBar bar = shop.findViewById(R.id.bottomBar);
        assertEquals(List.of("首页", "分类", "购物车", "我的"), Steps.texts(bar));
        MainFragment main = (MainFragment) shop.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        List<Class<? extends Fragment>> pages = List.of(QjbHomeFragment.class, QjbCategoryFragment.class, QjbCartFragment.class, QjbHomeUserFragment.class);
        // Tabs are visited in the order 1, 2, 3, 0, so each click changes the page and the last
        // one comes back to home.
        for (int tab : new int[]{1, 2, 3, 0}) {
            bar.getItem(tab).performClick();
            Steps.settle();
            List<Class<?>> shown = new ArrayList<>();
            for (Fragment page : main.getChildFragmentManager().getFragments()) {
                // The visible classes are compared as a whole list, so exactly one child page may
                // be visible per tab.
                if (page.isVisible()) {
                    shown.add(page.getClass());
                }
            }
            assertEquals(List.of(pages.get(tab)), shown);
        }
    }

    @Test
    public void homeShowsBannersShortcutsBrandsChoicesAndTheGoodsOfEachTab() throws Exception {
        Steps.resetServer();
        MainActivity shop = Steps.start(MainActivity.class);
        RecyclerView rows = shop.findViewById(R.id.vHomeRv);
        // Rows by position: 0 banner, 1 shortcuts, 2 brands, 3 choices, 4 and 5 goods sections, 6
        // category tabs, 7 the goods of the selected tab.
        assertEquals(1, ((BGABanner) rows.getChildAt(0).findViewById(R.id.home_banner)).getItemCount());
        assertEquals(List.of("付款码", "充值", "积分规则"), Steps.texts(rows.getChildAt(1)));
        assertEquals(2, ((RecyclerView) rows.getChildAt(2).findViewById(R.id.rv)).getChildCount());
        assertEquals(2, ((RecyclerView) rows.getChildAt(3).findViewById(R.id.rv)).getChildCount());
        assertTrue(Steps.texts(rows.getChildAt(4)).containsAll(List.of("不锈钢保温杯 500ml", "1200.0积分", "宿舍收纳盒")));
        assertTrue(Steps.texts(rows.getChildAt(5)).contains("蓝牙耳机"));
        TabLayout tabs = rows.getChildAt(6).findViewById(R.id.tab);
        assertEquals(List.of("生活家居", "数码电子"), Steps.texts(tabs));
        List<String> goods = Steps.texts(rows.getChildAt(7));
        assertTrue(goods.containsAll(List.of("宿舍收纳盒", "不锈钢保温杯 500ml")));
        assertFalse(goods.contains("蓝牙耳机"));

        // Selecting 数码电子 leaves row 7 with the earphones alone, showing price, retail price,
        // exchanged count and 2倍兑换 in that order.
        tabs.getTabAt(1).select();
        Steps.settle();
        assertEquals(List.of("蓝牙耳机", "3500.0积分", "零售价：159.0", "已兑换：12", "2倍兑换"), Steps.texts(rows.getChildAt(7)));
    }

    @Test
    public void shortcutsBrandsChoicesAndGoodsOpenTheirScreens() throws Exception {
        Steps.resetServer();
        MainActivity shop = Steps.start(MainActivity.class);
        RecyclerView rows = shop.findViewById(R.id.vHomeRv);
        RecyclerView shortcuts = rows.getChildAt(1).findViewById(R.id.rv);
        // The first two shortcuts open the payment code and top-up screens.
        assertOpens(shortcuts.getChildAt(0), "tkactivity.BarcodePayActivity");
        assertOpens(shortcuts.getChildAt(1), "tkactivity.UserPayActivity");
        // The second brand carries BrandId 2, the first choice carries ChoiceId 1, and the first
        // goods card in row 7 carries GoodsId 3.
        assertEquals(2, assertOpens(((RecyclerView) rows.getChildAt(2).findViewById(R.id.rv)).getChildAt(1), "qjbactivity.QjbBrandActivity").getIntExtra("BrandId", 0));
        assertEquals(1, assertOpens(((RecyclerView) rows.getChildAt(3).findViewById(R.id.rv)).getChildAt(0), "qjbactivity.QjbSearchResultActivity").getIntExtra("ChoiceId", 0));
        assertEquals(3, assertOpens(rows.getChildAt(7).findViewById(R.id.vGoodsCard1), "qjbactivity.QjbGoodsDetailActivity").getIntExtra("GoodsId", 0));
    }

    private static Intent assertOpens(View tapped, String screen) {
        // A tap only records its intent, and getNextStartedActivity removes it from the queue, so
        // each call sees the start made by its own tap.
        tapped.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.zendatra.bjt." + screen, opened.getComponent().getClassName());
        return opened;
    }
}
