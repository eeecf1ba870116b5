/*
 * Opens the image viewer on a comma-separated list of three image addresses and a starting index,
 * checks the "n / total" counter it shows, pages the ViewPager and checks that the counter
 * follows, then checks that the back button finishes the screen.
 */
package com.zendatra.bjt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The images viewer, as a screen opens it with its images and the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class ImagesActivityTest {

    @Test
    public void viewerShowsTheTappedImageOfAllAndFollowsSwipes() {
        // "CurrentItem" 1 counts from zero, so the viewer starts on the second of the three images
        // and its counter reads 2 / 3.
        Intent open = new Intent()
                .putExtra("BigImages", "https://img.example/img/a.png,https://img.example/img/b.png,https://img.example/img/c.png")
                .putExtra("CurrentItem", 1);
        ImagesActivity viewer = Steps.start(ImagesActivity.class, open);
        assertEquals(List.of("2", "/", "3"), Steps.texts(viewer));

        ((ViewPager) viewer.findViewById(R.id.vp_photos)).setCurrentItem(2);
        Steps.settle();
        assertEquals(List.of("3", "/", "3"), Steps.texts(viewer));

        viewer.findViewById(R.id.back_btn).performClick();
        assertTrue(viewer.isFinishing());
    }
}
