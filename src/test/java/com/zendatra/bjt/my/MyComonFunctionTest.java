package com.zendatra.bjt.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyComonFunctionTest {

    private final TimeZone mDefaultZone = TimeZone.getDefault();

    @Before
    public void loggedOut() {
        MyApplication.mUserId = 0; // an earlier test's login outlives it in this static
    }

    @After
    public void restore() {
        MyApplication.mUserId = 0;
        TimeZone.setDefault(mDefaultZone);
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The query of url (after the first '?') decoded into a map. */
    private static Map<String, String> query(String url) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return m;
    }

    @Test
    public void getUrlBuildsEncodedQueryAndAddsTheLoggedInUser() throws Exception {
        Map<String, String> params = map("c", "ewangBk", "a", "getGoodsList", "Keyword", "水果 & 蔬菜");

        String url = MyComonFunction.getUrl(params);
        assertTrue(url.startsWith("https://shop.example//take/index.php?"));
        assertEquals(params, query(url));
        assertFalse(url.contains(" "));

        MyApplication.mUserId = 42;
        Map<String, String> withUser = map("c", "ewangBk", "a", "getGoodsList", "Keyword", "水果 & 蔬菜", "UserId", "42");
        assertEquals(withUser, query(MyComonFunction.getUrl(params)));
        String other = MyComonFunction.getUrl("https://api.example//take/index.php", params);
        assertTrue(other.startsWith("https://api.example//take/index.php?"));
        assertEquals(withUser, query(other));
        assertEquals(withUser, query(MyComonFunction.getUrl(RuntimeEnvironment.getApplication(), params)));

        // A UserId given by the caller is kept; the caller's map is not changed.
        assertEquals("7", query(MyComonFunction.getUrl(map("c", "take", "UserId", "7"))).get("UserId"));
        assertFalse(params.containsKey("UserId"));

        assertEquals("c=take", MyComonFunction.getUrlCommonParam(map("c", "take")));
    }

    @Test
    public void toPostMapAddsUserIdAndBlanksNulls() {
        Map<String, String> params = map("Phone", "13812345678", "BeiZhu", null);
        assertEquals(map("Phone", "13812345678", "BeiZhu", ""), MyComonFunction.ToPostMap(params));

        MyApplication.mUserId = 5;
        assertEquals(map("Phone", "13812345678", "BeiZhu", "", "UserId", "5"), MyComonFunction.ToPostMap(params));
        assertEquals("9", MyComonFunction.ToPostMap(map("UserId", "9")).get("UserId"));
    }

    @Test
    public void timeDifferenceAndDateStamp() {
        assertEquals(map("hour", "01", "minute", "02", "second", "05"), MyComonFunction.getTimeExpend(1000, 1000 + 3725));
        assertEquals(map("hour", "25", "minute", "00", "second", "59"), MyComonFunction.getTimeExpend(0, 25 * 3600 + 59));
        assertEquals(map("hour", "00", "minute", "00", "second", "00"), MyComonFunction.getTimeExpend(7, 7));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals(1577905445L, MyComonFunction.dateToStamp("2020-01-02 03:04:05"));
        assertEquals(0L, MyComonFunction.dateToStamp("not a date"));
    }

    @Test
    public void mainlandMobileNumbers() {
        assertTrue(MyComonFunction.isChinaPhoneLegal("13812345678"));
        assertTrue(MyComonFunction.isChinaPhoneLegal("19912345678"));
        assertFalse(MyComonFunction.isChinaPhoneLegal("12812345678"));
        assertFalse(MyComonFunction.isChinaPhoneLegal("1381234567"));
        assertFalse(MyComonFunction.isChinaPhoneLegal("138123456789"));
        assertFalse(MyComonFunction.isChinaPhoneLegal("1381234567a"));
    }

    @Test
    public void searchHighlightColoursEveryOccurrence() {
        SpannableString s = MyComonFunction.matcherSearchContent("苹果汁和苹果", new String[]{"苹果", ""}, Color.RED);
        assertEquals("苹果汁和苹果", s.toString());
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        int[] starts = {s.getSpanStart(spans[0]), s.getSpanStart(spans[1])};
        java.util.Arrays.sort(starts);
        assertArrayEquals(new int[]{0, 4}, starts);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals(0, MyComonFunction.matcherSearchContent("橙子", new String[]{"苹果"}, Color.RED)
                .getSpans(0, 2, ForegroundColorSpan.class).length);
    }
}
