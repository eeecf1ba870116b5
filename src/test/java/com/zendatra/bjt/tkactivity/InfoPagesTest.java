/*
 * Checks that a tapped notice shows as read when the notice list is opened again. It also checks
 * that the consumption-area and points-area rule screens put their rule text from the server into
 * their WebViews. Each test begins with MyApplication.mUserId set to 0.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.my.MyApplication;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notices (list, read) and the consumption-area and points-area rule pages. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Before
    public void loggedOut() {
        // mUserId is static, so a value left by an earlier test in the same JVM would otherwise
        // carry over.
        MyApplication.mUserId = 0;
    }

    @Test
    public void noticeTappedIsReadWhenTheListIsShownAgain() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        NoticeListActivity notices = Steps.start(NoticeListActivity.class);
        RecyclerView rows = notices.findViewById(R.id.vPayOrderRv);
        assertEquals(List.of("积分商城上新", "未读", "2024-05-03 10:00", "欢迎使用吧唧兔", "未读", "2024-05-01 09:00", "没有更多了"), Steps.texts(rows));

        // Adapter position 1 is the second row, the older notice. Each row gives three texts in
        // the list above, so position and text index differ.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bigitem).performClick();
        Steps.settle();
        // A fresh screen is started instead of checking the old one, so the read state has to come
        // from a new load.
        NoticeListActivity again = Steps.start(NoticeListActivity.class);
        assertEquals(List.of("积分商城上新", "未读", "2024-05-03 10:00", "欢迎使用吧唧兔", "已读", "2024-05-01 09:00", "没有更多了"),
                Steps.texts(again.findViewById(R.id.vPayOrderRv)));
    }

    @Test
    public void ruleScreensShowTheirOwnRulesFromTheServer() {
        WebXFAreaActivity spend = Steps.start(WebXFAreaActivity.class);
        assertTrue(loaded(spend.findViewById(R.id.vWv)).contains("消费区规则"));

        WebZFAreaActivity points = Steps.start(WebZFAreaActivity.class);
        assertEquals("积分区规则", ((TextView) points.findViewById(R.id.vTitleText)).getText().toString());
        assertTrue(loaded(points.findViewById(R.id.vWv)).contains("兑换区规则"));
    }

    /**
     * Returns the HTML string handed to the WebView's last loadDataWithBaseURL call, as
     * Robolectric's shadow recorded it.
     */
    private static String loaded(WebView page) {
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }
}
