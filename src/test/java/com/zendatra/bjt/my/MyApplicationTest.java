/*
 * Boots the manifest's application under Robolectric and checks what its onCreate leaves behind:
 * the HTTP queue, the WeChat API object, the OkHttp connect timeout, a configured GalleryFinal and
 * the user id read back from saved storage.
 */
package com.zendatra.bjt.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.GalleryPickActivity;

import com.zendatra.bjt.learn.App;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-up job: the manifest's Application runs its onCreate for real. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void onCreateSetsUpTheAppAndReadsTheSavedUser() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull(MyApplication.getHttpQueues());
        assertNotNull(MyApplication.mWxApi);
        // 20_000 ms is a 20-second connect timeout.
        assertEquals(20_000, OkHttpUtils.getInstance().getOkHttpClient().connectTimeoutMillis());

        // The picker activity being started is the check that onCreate configured GalleryFinal.
        GalleryFinal.openGalleryMuti(1, null, null);
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryPickActivity.class.getName(), picker.getComponent().getClassName());

        MyComonFunction.saveObject(app, "shop_share", "UserId", 42);
        assertEquals(Integer.valueOf(42), MyComonFunction.readObject(app, "shop_share", "UserId"));
        // onCreate runs a second time after id 42 was saved, and it must load that id into the
        // static mUserId.
        app.onCreate();
        assertEquals(42, MyApplication.mUserId);
    }
}
