/*
 * Checks the flash-sale screen. Its slot list shows two slots, each labelled 今天, and tapping a
 * slot swaps the goods list to that slot's goods only. Each tap is followed by settle so that the
 * reloaded list is read.
 */
package com.zendatra.bjt.ewactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The flash sale, opened from the e-shop home without extras: its time slots and each slot's goods. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EwQiangGuoGoodsTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void eachTimeSlotShowsItsOwnGoods() throws Exception {
        Steps.resetServer();
        // No log-in happens here, so the slots and goods come from the reset server alone.
        EwQiangGuoGoodsActivity screen = Steps.start(EwQiangGuoGoodsActivity.class);
        RecyclerView slots = screen.findViewById(R.id.vTimeRv);
        RecyclerView goods = screen.findViewById(R.id.vGoodsRv);
        assertEquals(List.of("10:00场", "今天", "20:00场", "今天"), Steps.texts(slots));

        // Slot texts come in pairs, so child 1 is the second slot, 20:00场.
        slots.getChildAt(1).performClick();
        Steps.settle();
        List<String> evening = Steps.texts(goods);
        assertTrue(evening.contains("每日坚果"));
        assertFalse(evening.contains("奶盐苏打饼干"));

        slots.getChildAt(0).performClick();
        Steps.settle();
        List<String> morning = Steps.texts(goods);
        assertTrue(morning.containsAll(List.of("奶盐苏打饼干", "抽纸 3包装")));
        assertFalse(morning.contains("每日坚果"));
        // Tapping a flash-sale goods row is expected to start no activity at all.
        goods.getChildAt(0).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
