/*
 * Opens HomeActivity after a server reset, with no user logged in, and clicks its four tab buttons
 * in turn. After each click it checks that a text of that page is on screen, and it finally
 * returns to the first tab to check that its page comes back. Steps.settle runs after each click
 * so the page change is done before the texts are read.
 */
package com.zendatra.bjt.qjbactivity;

import static org.junit.Assert.assertTrue;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The points shop's launcher of another version: home, categories, cart and the menu, home shown again. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachTabShowsItsPageAndTheFirstAgain() throws IOException {
        Steps.resetServer();
        HomeActivity home = Steps.start(HomeActivity.class);
        assertTrue(Steps.texts(home).contains("付款码"));

        home.findViewById(R.id.vHomeTab2).performClick();
        Steps.settle();
        assertTrue(Steps.texts(home).contains("耳机音箱"));

        home.findViewById(R.id.vHomeTab3).performClick();
        Steps.settle();
        assertTrue(Steps.texts(home).contains("全选"));

        home.findViewById(R.id.vHomeTab4).performClick();
        Steps.settle();
        assertTrue(Steps.texts(home).contains("我的积分"));

        home.findViewById(R.id.vHomeTab1).performClick();
        Steps.settle();
        assertTrue(Steps.texts(home).contains("付款码"));
    }
}
