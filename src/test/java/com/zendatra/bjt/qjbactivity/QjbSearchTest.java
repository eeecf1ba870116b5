/*
 * Robolectric tests cover the points search screens against the reset server. The search screen
 * shows hot words and a history, and a query opens the results screen. The results screen sorts by
 * sales and by price in both directions, and the brand screen's tabs filter its goods. Taps are
 * checked through the intents the shadow records, and each target screen is then started by hand
 * from that intent. The names helper cuts a results list down to the three known goods names, so
 * sort orders can be compared without the other texts in the rows.
 */
package com.zendatra.bjt.qjbactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Points search (the home's and the categories' 搜索商品), its results and sorting, and a brand's goods (品牌专区). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class QjbSearchTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void aSearchShowsItsGoodsAndGoesIntoTheHistoryWhichClears() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        QjbSearchActivity search = Steps.start(QjbSearchActivity.class);
        // The hot words arrive from the reset server in this order.
        assertEquals(List.of("保温杯", "耳机"), Steps.texts(search.findViewById(R.id.vHotRv)));
        ((TextView) search.findViewById(R.id.vSearchEdit)).setText("耳机");
        search.findViewById(R.id.vSearchBtn).performClick();
        // The results screen is built from the intent the search button recorded, which carries
        // the typed word.
        QjbSearchResultActivity results = Steps.start(QjbSearchResultActivity.class, shadowOf(search).getNextStartedActivity());
        assertEquals(List.of("蓝牙耳机"), names(results));

        QjbSearchActivity again = Steps.start(QjbSearchActivity.class);
        // The history on a new search screen holds the one word searched above.
        assertEquals(List.of("耳机"), Steps.texts(again.findViewById(R.id.vHistRv)));
        again.findViewById(R.id.vClearBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the clear dialog empties the history, and settling lets the list
        // redraw before it is read.
        Steps.settle();
        assertEquals(List.of(), Steps.texts(again.findViewById(R.id.vHistRv)));
    }

    @Test
    public void anEmptyFieldSearchesTheFirstHotWord() throws Exception {
        Steps.resetServer();
        QjbSearchActivity search = Steps.start(QjbSearchActivity.class);
        // With the field empty, the search button sends the first hot word, 保温杯, as the Name
        // extra.
        search.findViewById(R.id.vSearchBtn).performClick();
        Intent sent = shadowOf(search).getNextStartedActivity();
        assertEquals("保温杯", sent.getStringExtra("Name"));
        assertEquals(List.of("不锈钢保温杯 500ml"), names(Steps.start(QjbSearchResultActivity.class, sent)));
    }

    @Test
    public void resultsSortBySalesAndByPriceBothWays() throws Exception {
        Steps.resetServer();
        // An empty Name with TitleTip 全部 lists all three goods, so each sort reorders the same
        // three names.
        QjbSearchResultActivity results = Steps.start(QjbSearchResultActivity.class, new Intent().putExtra("Name", "").putExtra("TitleTip", "全部"));
        results.findViewById(R.id.vSaleBtn).performClick();
        Steps.settle();
        // Sorting by sales puts the storage box first.
        assertEquals(List.of("宿舍收纳盒", "不锈钢保温杯 500ml", "蓝牙耳机"), names(results));
        // The first price tap sorts low to high, using the prices the cart and home tests show:
        // box 600, cup 1200, earphones 3500 积分.
        results.findViewById(R.id.vPriceBtn).performClick();
        Steps.settle();
        assertEquals(List.of("宿舍收纳盒", "不锈钢保温杯 500ml", "蓝牙耳机"), names(results));
        // A second tap on the same button reverses the order to high to low.
        results.findViewById(R.id.vPriceBtn).performClick();
        Steps.settle();
        assertEquals(List.of("蓝牙耳机", "不锈钢保温杯 500ml", "宿舍收纳盒"), names(results));
    }

    @Test
    public void aBrandTabShowsThatBrandsGoods() throws Exception {
        Steps.resetServer();
        // With BrandId 1, the goods list first holds the box and the cup; selecting tab 1, 声悦,
        // must swap in the earphones and drop the box.
        QjbBrandActivity brand = Steps.start(QjbBrandActivity.class, new Intent().putExtra("BrandId", 1));
        TabLayout tabs = brand.findViewById(R.id.vTab);
        assertEquals(List.of("兔兔优选", "声悦"), Steps.texts(tabs));
        RecyclerView goods = brand.findViewById(R.id.vGoodsRv);
        assertTrue(Steps.texts(goods).containsAll(List.of("宿舍收纳盒", "不锈钢保温杯 500ml")));
        tabs.getTabAt(1).select();
        Steps.settle();
        List<String> shown = Steps.texts(goods);
        assertTrue(shown.contains("蓝牙耳机"));
        assertTrue(!shown.contains("宿舍收纳盒"));
    }

    @Test
    public void withoutABrandTheFirstTabsGoodsStayOnRefresh() throws Exception {
        Steps.resetServer();
        // No BrandId extra is passed, and the first tab's goods load after start, hence the wait.
        QjbBrandActivity brand = Steps.start(QjbBrandActivity.class);
        Steps.waitUntil(() -> Steps.texts(brand).contains("宿舍收纳盒"));
        SmartRefreshLayout pull = brand.findViewById(R.id.vRefreshLayout);
        // The private field mRefreshListener is read by reflection and its listener called
        // directly in place of a pull gesture; getDeclaredField throws if the library has no field
        // by that name.
        Field listener = SmartRefreshLayout.class.getDeclaredField("mRefreshListener");
        listener.setAccessible(true);
        ((OnRefreshListener) listener.get(pull)).onRefresh(pull);
        Steps.settle();
        List<String> shown = Steps.texts(brand.findViewById(R.id.vGoodsRv));
        assertTrue(shown.containsAll(List.of("宿舍收纳盒", "不锈钢保温杯 500ml")));
        // After the refresh, the list must still hold the first tab's goods and none from the
        // second brand.
        assertFalse(shown.contains("蓝牙耳机"));
    }

    private static List<String> names(QjbSearchResultActivity results) {
        List<String> out = new ArrayList<>();
        for (String text : Steps.texts(results.findViewById(R.id.vSearchRv))) {
            // Only the three goods names pass, so prices and labels drop out while on-screen order
            // is kept; a name seen twice is added twice.
            if (text.equals("蓝牙耳机") || text.equals("宿舍收纳盒") || text.equals("不锈钢保温杯 500ml")) {
                out.add(text);
            }
        }
        return out;
    }
}
