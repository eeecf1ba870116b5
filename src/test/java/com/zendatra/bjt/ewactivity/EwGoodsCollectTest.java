/*
 * Logs in and opens the collected goods list, then checks the first row's name and two prices and
 * that tapping the row opens goods 9's detail. Ticking that row in edit mode and confirming the
 * deletion must leave the list empty. The empty list is checked both through the no-data layout
 * and through a freshly started screen with no rows. The tall screen qualifier and
 * Steps.newProcess() after each test match the browsed-goods test.
 */
package com.zendatra.bjt.ewactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Collected goods (我的 → 收藏商品): the list, opening a goods, deleting the ticked ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EwGoodsCollectTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void listsOpensAndDeletesTheTickedGoods() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        EwGoodsCollectActivity collected = Steps.start(EwGoodsCollectActivity.class);
        RecyclerView rows = collected.findViewById(R.id.vGoodsRv);
        // The seeded account has goods 9 collected, shown as 奶盐苏打饼干 with the prices 8.5 and 9.9.
        assertEquals(List.of("奶盐苏打饼干", "￥8.5", "￥9.9"), Steps.texts(rows.getChildAt(0)));

        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(collected).getNextStartedActivity();
        assertEquals(EwGoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(9, opened.getIntExtra("GoodsId", 0));

        // Edit mode turns the tap into a tick, and the confirm dialog's positive button carries
        // out the deletion.
        collected.findViewById(R.id.vEditBtn).performClick();
        rows.getChildAt(0).performClick();
        collected.findViewById(R.id.vDelBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.settle();
        assertEquals(View.VISIBLE, collected.findViewById(R.id.vNoDataLayout).getVisibility());
        // A second screen started afresh also shows no rows, so the deletion holds beyond the
        // first screen's own list.
        assertTrue(Steps.texts(Steps.start(EwGoodsCollectActivity.class).findViewById(R.id.vGoodsRv)).isEmpty());
    }
}
