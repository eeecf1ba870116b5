/*
 * Starts SchoolActivity, checks its two texts and that the title arrow finishes it, then drives
 * TestActivity's scan button twice. Without camera permission, the tap is expected to request the
 * camera permission. Once the permission is granted, the tap starts a scanner activity for a
 * result, and the test answers it with a scanned payload.
 */
package com.zendatra.bjt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The pay-by-scan test screens of another version: they start, the test screen scans with the camera, the title's arrow closes each. */
@RunWith(RobolectricTestRunner.class)
public class SchoolActivityTest {

    @Test
    public void bothScreensStartTheTestScreenScansAndTheArrowClosesEach() {
        SchoolActivity school = Steps.start(SchoolActivity.class);
        assertEquals(List.of("测试", "扫码"), Steps.texts(school));
        school.findViewById(R.id.vTitle_back).performClick();
        assertTrue(school.isFinishing());

        TestActivity test = Steps.start(TestActivity.class);
        test.findViewById(R.id.vScanBtn).performClick();
        // Without the grant, the tap requests exactly the camera permission and nothing more.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(test).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        test.findViewById(R.id.vScanBtn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(test).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started with request code 8, and receiveResult below replies to that same
        // request.
        assertEquals(8, scan.requestCode);
        // The reply carries the scanned text under "codedContent"; after settling, the screen
        // still shows 扫码 and its arrow still closes it.
        shadowOf(test).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "ShopId=1&PayType=3"));
        Steps.settle();
        assertTrue(Steps.texts(test).contains("扫码"));
        test.findViewById(R.id.vTitle_back).performClick();
        assertTrue(test.isFinishing());
    }
}
