/*
 * A Robolectric test opens the points shop, switches to bottom item 1, and checks the left list of
 * top categories and the right list of sections. Each section shows a top category's name, its 更多
 * button and its children. Tapping a child sends that child's CategoryId, and tapping 更多 opens
 * results for the whole top category. Both result screens are started from the intents the taps
 * recorded on the application's shadow.
 */
package com.zendatra.bjt.qjbfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.qjbactivity.MainActivity;
import com.zendatra.bjt.qjbactivity.QjbSearchResultActivity;
import com.zendatra.bjt.test.view.BottomBar;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The points shop's 分类 tab: top categories with their children; a child or 更多 shows its goods. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class QjbCategoryTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void aChildCategoryAndMoreShowTheirGoods() throws Exception {
        Steps.resetServer();
        MainActivity shop = Steps.start(MainActivity.class);
        ((BottomBar) shop.findViewById(R.id.bottomBar)).getItem(1).performClick();
        Steps.settle();
        View tab = ((MainFragment) shop.getSupportFragmentManager().findFragmentById(R.id.fl_container)).findChildFragment(QjbCategoryFragment.class).getView();
        assertEquals(List.of("生活家居", "数码电子"), Steps.texts(tab.findViewById(R.id.vLeftRv)));
        RecyclerView right = tab.findViewById(R.id.vRightRv);
        // The texts of the right list interleave each top category's name, its 更多 and its child
        // names.
        assertEquals(List.of("生活家居", "更多", "杯壶", "数码电子", "更多", "耳机音箱"), Steps.texts(right));

        ((RecyclerView) right.getChildAt(3).findViewById(R.id.vCategoryRv)).getChildAt(0).performClick();
        Intent child = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first child in the digital section carries CategoryId 21, and its results must list
        // 耳机音箱 with the earphones.
        assertEquals(21, child.getIntExtra("CategoryId", 0));
        assertTrue(Steps.texts(Steps.start(QjbSearchResultActivity.class, child)).containsAll(List.of("耳机音箱", "蓝牙耳机")));

        // 更多 in the first section opens results for 生活家居 that hold both of its goods.
        right.getChildAt(0).findViewById(R.id.vMoreBtn).performClick();
        List<String> more = Steps.texts(Steps.start(QjbSearchResultActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        assertTrue(more.containsAll(List.of("生活家居", "宿舍收纳盒", "不锈钢保温杯 500ml")));
    }
}
