/*
 * Opens the web screen with a URL in "LoadUrl", checks that the web view was asked to load exactly
 * that URL, fetches the same address directly to check that the page contains 常见问题, and checks
 * that the back button finishes the screen.
 */
package com.zendatra.bjt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help page: 我的's 客服 entry opens the server's question page in a web view. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void helpPageLoadsTheServersQuestions() throws IOException {
        String help = "https://service.example/take/question/index.html";
        WebActivity page = Steps.start(WebActivity.class, new Intent().putExtra("LoadUrl", help));
        WebView web = page.findViewById(R.id.vWv);
        assertEquals(help, shadowOf(web).getLastLoadedUrl());
        // The test's web view does not render the page, so its content is read through a plain URL
        // stream instead.
        try (InputStream in = new URL(help).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("常见问题"));
        }

        page.findViewById(R.id.vBackBtn).performClick();
        assertTrue(page.isFinishing());
    }
}
