/*
 * Tests e-shop search: hot words and history on the search screen, result paging and sorting on
 * the results screen, and the empty-field fallback to the hint. The search screen passes the query
 * to the results screen in the Name extra, which the sort test sets directly. The names helper
 * keeps only texts that start with 湿巾, so prices, labels and the footer drop out of the name
 * lists.
 */
package com.zendatra.bjt.ewactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** E-shop search, opened from the e-shop home's search bar: hot words, history, results by page and by sort. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class EwSearchTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void searchShowsResultsPageByPageAndThenInTheHistory() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        EwSearchActivity search = Steps.start(EwSearchActivity.class);
        assertEquals(List.of("炸鸡", "米线", "水果"), Steps.texts(search.findViewById(R.id.vHotFlow)));
        assertEquals(List.of(), Steps.texts(search.findViewById(R.id.vHistFlow)));

        ((TextView) search.findViewById(R.id.vSearchEdit)).setText("湿巾");
        search.findViewById(R.id.vSearchBtn).performClick();
        // The results screen is started from the intent the search button recorded.
        EwSearchResultActivity results = Steps.start(EwSearchResultActivity.class, shadowOf(search).getNextStartedActivity());
        // Ten goods a page, newest first; the second page holds the eleventh.
        List<String> names = names(results);
        // Eleven names span two pages of ten. The tall h3000dp screen lets all of them and the
        // footer be laid out at once for Steps.texts to read.
        assertEquals(11, names.size());
        assertEquals("湿巾 110抽", names.get(0));
        assertEquals("湿巾 10抽", names.get(10));
        assertEquals("没有更多了", last(Steps.texts(results.findViewById(R.id.vSearchRv))));

        results.finish();
        // A fresh search screen reads the history saved by the search above.
        EwSearchActivity again = Steps.start(EwSearchActivity.class);
        assertEquals(List.of("湿巾"), Steps.texts(again.findViewById(R.id.vHistFlow)));
    }

    @Test
    public void sortsBySalesAndByPriceBothWays() throws Exception {
        Steps.resetServer();
        EwSearchResultActivity results = Steps.start(EwSearchResultActivity.class, new Intent().putExtra("Name", "湿巾"));

        results.findViewById(R.id.vSaleBtn).performClick();
        Steps.settle();
        assertEquals("湿巾 50抽", names(results).get(0));

        results.findViewById(R.id.vPriceBtn).performClick();
        Steps.settle();
        // The first price tap sorts ascending from 10抽, and the second tap flips the order to
        // descending from 110抽.
        assertEquals(List.of("湿巾 10抽", "湿巾 20抽"), names(results).subList(0, 2));

        results.findViewById(R.id.vPriceBtn).performClick();
        Steps.settle();
        assertEquals(List.of("湿巾 110抽", "湿巾 100抽"), names(results).subList(0, 2));
    }

    @Test
    public void anEmptyFieldSearchesTheFirstHotWordThatItsHintShows() throws Exception {
        Steps.resetServer();
        EwSearchActivity search = Steps.start(EwSearchActivity.class);
        assertEquals("炸鸡", ((TextView) search.findViewById(R.id.vSearchEdit)).getHint().toString());

        search.findViewById(R.id.vSearchBtn).performClick();
        Intent sent = shadowOf(search).getNextStartedActivity();
        // With the field empty, the hint 炸鸡, which is the first hot word, is sent as the query.
        assertEquals("炸鸡", sent.getStringExtra("Name"));
        EwSearchResultActivity results = Steps.start(EwSearchResultActivity.class, sent);
        assertEquals(List.of("暂无相关商品"), Steps.texts(results.findViewById(R.id.vNoDataLayout)));
    }

    private static List<String> names(EwSearchResultActivity results) {
        List<String> out = new ArrayList<>();
        for (String text : Steps.texts(results.findViewById(R.id.vSearchRv))) {
            if (text.startsWith("湿巾")) {
                out.add(text);
            }
        }
        return out;
    }

    private static String last(List<String> texts) {
        // An empty list throws IndexOutOfBoundsException, because size() - 1 is then -1.
        return texts.get(texts.size() - 1);
    }
}
