/*
 * Logs in and opens the detail of goods 11 so that it is recorded as browsed, then opens the
 * browsed list. It checks the order of the rows, which child opens a detail screen, and that
 * ticking a row in edit mode and confirming the dialog removes only that row. The tall screen
 * qualifier gives the list room to lay out its rows, and every test ends with Steps.newProcess().
 */
package com.zendatra.bjt.ewactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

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

/** Browsed goods (我的 → 浏览商品): a goods detail seen is listed; opening and deleting rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EwGoodsBrowseTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void aSeenGoodsIsListedAndTheTickedRowIsDeleted() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        Steps.start(EwGoodsDetailActivity.class, new Intent().putExtra("GoodsId", 11));
        EwGoodsBrowseActivity browsed = Steps.start(EwGoodsBrowseActivity.class);
        RecyclerView rows = browsed.findViewById(R.id.vGoodsRv);
        List<String> shown = Steps.texts(rows);
        // The row for 可乐 330ml comes before the row for 每日坚果.
        assertTrue(shown.indexOf("可乐 330ml") < shown.indexOf("每日坚果"));

        rows.getChildAt(0).performClick();
        // The first child starts nothing, while the second opens the detail of goods 11, the one
        // just seen.
        assertNull(shadowOf(browsed).getNextStartedActivity());
        rows.getChildAt(1).performClick();
        Intent opened = shadowOf(browsed).getNextStartedActivity();
        assertEquals(11, opened.getIntExtra("GoodsId", 0));

        // In edit mode, a tap on the second child ticks it instead of opening it, and the delete
        // asks for confirmation, which the positive button gives.
        browsed.findViewById(R.id.vEditBtn).performClick();
        rows.getChildAt(1).performClick();
        browsed.findViewById(R.id.vDelBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.settle();
        // Only 可乐 330ml disappears and 每日坚果 stays, so just the ticked row was deleted.
        List<String> left = Steps.texts(rows);
        assertFalse(left.contains("可乐 330ml"));
        assertTrue(left.contains("每日坚果"));
    }
}
