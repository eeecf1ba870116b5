/*
 * Opens the estate articles screen, checks two seeded titles and searches for a word that only one
 * of them contains. It opens the first result in the web screen and fetches, over HTTP, the
 * address the WebView was given, checking that the served page shows the found article and not the
 * other. A second test checks that an empty search is refused with a toast.
 */
package com.zendatra.bjt.wyactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.activity.WebActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Estate articles: the list on opening, a search by title and an article's page. */
@RunWith(RobolectricTestRunner.class)
public class EstateArticleActivityTest {

    @Test
    public void listsArticlesFindsByTitleAndOpensThePage() throws IOException {
        Steps.resetServer();
        EstateArticleActivity articles = Steps.start(EstateArticleActivity.class);
        assertTrue(Steps.texts(articles).containsAll(List.of("关于五一期间垃圾清运时间调整的通知", "小区周边便民服务一览")));

        ((TextView) articles.findViewById(R.id.vSearchEdit)).setText("便民");
        articles.findViewById(R.id.vSearchBtn).performClick();
        // settle lets the search reply replace the list before its texts are read.
        Steps.settle();
        List<String> found = Steps.texts(articles);
        assertTrue(found.contains("小区周边便民服务一览"));
        assertFalse(found.contains("关于五一期间垃圾清运时间调整的通知"));

        RecyclerView list = articles.findViewById(R.id.vArticleRv);
        // After the search, the matching article is the first row.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        WebActivity page = Steps.start(WebActivity.class, shadowOf(articles).getNextStartedActivity());
        // Robolectric's WebView loads nothing itself; its shadow only records the address it was
        // told to load, which is then fetched directly.
        String url = shadowOf((WebView) page.findViewById(R.id.vWv)).getLastLoadedUrl();
        // The WebView asks for the address as it is, its [ ] { } unescaped.
        HttpURLConnection web = (HttpURLConnection) new URL(url).openConnection();
        // A 200 shows the server accepts the address in that form.
        assertEquals(200, web.getResponseCode());
        String shown = new String(web.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(shown.contains("小区周边便民服务一览"));
        assertFalse(shown.contains("关于五一期间垃圾清运时间调整的通知"));
    }

    @Test
    public void anEmptySearchIsRefused() throws IOException {
        Steps.resetServer();
        EstateArticleActivity articles = Steps.start(EstateArticleActivity.class);
        // The search field was never filled, so it is empty; the refusal toast is checked at once,
        // without settle.
        articles.findViewById(R.id.vSearchBtn).performClick();
        assertEquals("查询内容不能为空", ShadowToast.getTextOfLatestToast());
    }
}
