/*
 * Exercises shop search on a reset server: the search screen's hot words and history, the results
 * screen and its sort buttons, an empty search, and clearing the history behind a confirmation.
 * Searching starts the results screen with the word. Each check on history starts a new search
 * screen, so the history has to last across screen instances.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.my.MyApplication;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: search shops, with hot words, history and its clearing, and the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void newProcess() throws Exception {
        Steps.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void searchShowsMatchingShopsAndKeepsTheWordInHistory() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        SearchActivity search = Steps.start(SearchActivity.class);
        List<String> texts = Steps.texts(search.findViewById(R.id.vHotFlow));
        // After the reset the hot words come in this fixed order.
        assertEquals(List.of("炸鸡", "米线", "水果"), texts);

        ((EditText) search.findViewById(R.id.vSearchEdit)).setText("米线");
        Steps.tap(search, "搜索");
        // The search screen starts the results screen with the typed word, and the test starts
        // results from that intent.
        Intent sent = shadowOf(search).getNextStartedActivity();
        SearchResultActivity results = Steps.start(SearchResultActivity.class, sent);
        texts = Steps.texts(results.findViewById(R.id.vSearchRv));
        // The results hold the matching shop with its minimum order of 12.0 and goods whose names
        // contain the word.
        assertTrue(texts.containsAll(List.of("阿香米线", "起送￥12.0", "番茄肥牛米线", "麻辣牛肉米线")));

        // A new search screen now lists the word in its history.
        search = Steps.start(SearchActivity.class);
        assertEquals(List.of("米线"), Steps.texts(search.findViewById(R.id.vHistFlow)));
    }

    @Test
    public void distanceAndComprehensiveSortsGiveTheirOwnOrders() throws Exception {
        Steps.resetServer();
        // A device location is set so distance sort has a point to measure from; no login is
        // needed for the results.
        MyApplication.mLat = 26.42;
        MyApplication.mLng = 106.67;
        // The results for 店 are opened directly through the Name extra.
        SearchResultActivity results = Steps.start(SearchResultActivity.class, new Intent().putExtra("Name", "店"));
        List<String> first = Steps.texts(results.findViewById(R.id.vSearchRv));
        results.findViewById(R.id.vDistanceBtn).performClick();
        Steps.settle();
        List<String> nearest = Steps.texts(results.findViewById(R.id.vSearchRv));
        results.findViewById(R.id.vComBtn).performClick();
        Steps.settle();
        // The distance order must differ from the first order, and the comprehensive button must
        // restore it exactly, so the first order shown is the comprehensive one.
        assertNotEquals(first, nearest);
        assertEquals(first, Steps.texts(results.findViewById(R.id.vSearchRv)));
    }

    @Test
    public void anEmptyFieldSearchesTheTopHotWord() throws Exception {
        Steps.resetServer();
        SearchActivity search = Steps.start(SearchActivity.class);
        // With the field empty the search uses the top hot word, 炸鸡, so the results show that
        // word, a shop and a goods item matching it.
        Steps.tap(search, "搜索");
        SearchResultActivity results = Steps.start(SearchResultActivity.class, shadowOf(search).getNextStartedActivity());
        assertTrue(Steps.texts(results).containsAll(List.of("炸鸡", "兔兔炸鸡（大学城店）", "香脆炸鸡（半只）")));
    }

    @Test
    public void clearingTheHistoryAsksFirstThenEmptiesIt() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // Opening results for 水果 is enough to put it in the history.
        Steps.start(SearchResultActivity.class, new Intent().putExtra("Name", "水果"));
        SearchActivity search = Steps.start(SearchActivity.class);
        assertEquals(List.of("水果"), Steps.texts(search.findViewById(R.id.vHistFlow)));

        Steps.tap(search, "清空");
        // The first tap only asks, and answering 清空 empties the history on this screen and on a
        // newly started one.
        Steps.answer("清空");
        assertEquals(List.of(), Steps.texts(search.findViewById(R.id.vHistFlow)));
        assertEquals(List.of(), Steps.texts(Steps.start(SearchActivity.class).findViewById(R.id.vHistFlow)));

        // With no history left, the tap shows the no-history toast instead of asking.
        Steps.tap(search, "清空");
        assertEquals("您没有历史搜索记录", ShadowToast.getTextOfLatestToast());
    }
}
