/*
 * A Robolectric test logs in against the reset server, reads the balance and two counts on the
 * points screen, then follows the record button to the history screen and checks its first row.
 */
package com.zendatra.bjt.qjbactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Points balance (我的 → 积分) and its history (积分明细). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class QjbUserIntegralTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void showsThePointsAndTheirHistory() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        QjbUserIntegralActivity points = Steps.start(QjbUserIntegralActivity.class);
        // The logged-in user on the reset server holds 5000 points, and both counts start at 0.
        assertEquals("5000", ((TextView) points.findViewById(R.id.vIntegralText)).getText().toString());
        assertEquals("0", ((TextView) points.findViewById(R.id.vBuyCountText)).getText().toString());
        assertEquals("0", ((TextView) points.findViewById(R.id.vConsumeCountText)).getText().toString());

        points.findViewById(R.id.vRecordBtn).performClick();
        // The history screen is started from the intent the record button recorded.
        QjbUserIntegralRecordActivity history = Steps.start(QjbUserIntegralRecordActivity.class, shadowOf(points).getNextStartedActivity());
        RecyclerView rows = history.findViewById(R.id.vIntegralRecordRv);
        // The first row must carry the record's type, its time to the minute and the signed amount
        // +40.0.
        assertTrue(Steps.texts(rows.getChildAt(0)).containsAll(List.of("充值赠送积分", "2024-04-30 10:00", "+40.0")));
    }
}
