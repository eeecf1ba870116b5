/*
 * Opens shop 1's screen and, from its search button, the goods search. A search for one character
 * must list only the matching goods. Adding one from the results must update its row and the cart
 * bar. An empty search is refused. row() finds a result row by a name it shows.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.learn.business.MerchantActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job: searching the goods of one shop, and adding one to the cart from the results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchGoodsTest {

    @Before
    public void newProcess() throws Exception {
        Steps.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void searchShowsTheShopsMatchingGoodsAndAddsToTheCart() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        MerchantActivity shop = Steps.start(MerchantActivity.class, new Intent().putExtra("ShopId", 1));
        shop.findViewById(R.id.vHeadSearchBtn).performClick();
        // The search screen starts from the intent the shop screen sent, so it searches shop 1.
        SearchGoodsActivity search = Steps.start(SearchGoodsActivity.class, shadowOf(shop).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.vSearchEdit)).setText("鸡");
        Steps.tap(search, "搜索");
        List<String> texts = Steps.texts(search.findViewById(R.id.vGoodsRv));
        // Three goods containing the character are expected, and a drink without it must not
        // appear.
        assertTrue(texts.containsAll(List.of("香脆炸鸡（半只）", "奥尔良鸡腿堡", "鸡米花")));
        assertFalse(texts.contains("柠檬红茶"));

        // The row is looked up again after settling, because the list may have rebound its views.
        row(search, "鸡米花").findViewById(R.id.vAddCountBtn).performClick();
        Steps.settle();
        assertEquals("1", ((TextView) row(search, "鸡米花").findViewById(R.id.vBuyCountText)).getText().toString());
        // After the one add, the settle bar is expected to show a count of 2 and a total of 24.9.
        assertTrue(Steps.texts(search.findViewById(R.id.laySettle)).containsAll(List.of("2", "￥24.9")));
    }

    @Test
    public void anEmptyFieldIsNotSearched() throws Exception {
        // No reset or login is done here; with the field empty, the tap only shows the
        // enter-search-text toast.
        SearchGoodsActivity search = Steps.start(SearchGoodsActivity.class, new Intent().putExtra("ShopId", 1));
        Steps.tap(search, "搜索");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the list's laid-out children rather than the adapter, so only rows on screen are
     * found. The h2000dp config gives room for all of them. A name with no row fails the test with
     * an AssertionError.
     */
    private static View row(SearchGoodsActivity search, String name) {
        ViewGroup list = search.findViewById(R.id.vGoodsRv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Steps.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
