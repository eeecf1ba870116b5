/*
 * Covers the feedback screen and the feedback history. The first test picks two PNG images through
 * the gallery activity and the system picker, sends text with them, and then checks the server's
 * stored feedback, one uploaded image and the history rows. The other tests check paging in the
 * history and the refusal of an empty text. pickImages() plays the picker's result back as
 * ClipData, and image() writes each picked image to the cache dir.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.activity.ImageCommentActivity;
import com.zendatra.bjt.activity.ImagesActivity;
import com.zendatra.bjt.my.MyApplication;

import cn.finalteam.galleryfinal.GalleryPickActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback with text and picked images, the check of an empty text, and the feedback history. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void loggedOut() {
        // Each test starts logged out; the tests that need the server log in themselves.
        MyApplication.mUserId = 0;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackWithTwoPickedImagesIsSentAndListedInTheHistory() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        FeedbackActivity feedback = Steps.start(FeedbackActivity.class);
        RecyclerView images = feedback.findViewById(R.id.vImagesRv);
        // With no images yet, tapping the first grid item starts the gallery.
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        pickImages(feedback, "a.png", "b.png");
        Steps.settle();
        // After two images are picked, the grid holds three items.
        assertEquals(3, images.getAdapter().getItemCount());

        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = shadowOf(feedback).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), viewer.getComponent().getClassName());
        // BigImages joins the image paths with commas, so 2 parts means both picked images; grid
        // position 1 opens at image 1.
        assertEquals(2, viewer.getStringExtra("BigImages").split(",").length);
        assertEquals(1, viewer.getIntExtra("CurrentItem", 0));

        ((TextView) feedback.findViewById(R.id.vFeedbackEdit)).setText("配送有点慢");
        feedback.findViewById(R.id.vFeedbackBtn).performClick();
        // Sending is asynchronous; the screen finishes once the server accepts the feedback.
        Steps.waitUntil(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = Steps.serverCall("c=ewangBk&a=getUserFeedbackList&UserId=1").getAsJsonArray("UserFeedbackList").get(0).getAsJsonObject();
        assertEquals("配送有点慢", sent.get("Content").getAsString());
        String[] uploads = sent.get("Photos").getAsString().split(",");
        // Photos holds the uploaded image URLs joined by commas, one for each picked image.
        assertEquals(2, uploads.length);
        try (InputStream in = new URL(uploads[0]).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // The upload decodes to the same 120 by 90 size that image() made.
            assertEquals(120, uploaded.getWidth());
            assertEquals(90, uploaded.getHeight());
        }

        FeedbackActivity again = Steps.start(FeedbackActivity.class);
        again.findViewById(R.id.vMyFeedbackBtn).performClick();
        FeedbackListActivity history = Steps.start(FeedbackListActivity.class, shadowOf(again).getNextStartedActivity());
        RecyclerView rows = history.findViewById(R.id.vFeedbackRv);
        List<String> texts = Steps.texts(rows);
        assertTrue(texts.contains("配送有点慢"));
        RecyclerView photos = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vImageRv);
        assertEquals(2, photos.getAdapter().getItemCount());
        // Tapping the second photo of the first history row opens the image viewer, which shows
        // 2/2.
        photos.getChildAt(1).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(ImageCommentActivity.class.getName(), open.getComponent().getClassName());
        ImageCommentActivity photo = Steps.start(ImageCommentActivity.class, open);
        assertTrue(Steps.texts(photo).contains("2/2"));
    }

    @Test
    public void aFullPageOfFeedbackLoadsTheNextAtItsEnd() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        // Eleven entries are added at the server, so the history needs more than one request to
        // show them all.
        for (int n = 1; n <= 11; n++) {
            Steps.serverCall("c=ewangBk&a=insFeedback&UserId=1&Content=" + n);
        }
        FeedbackListActivity history = Steps.start(FeedbackListActivity.class);
        RecyclerView rows = history.findViewById(R.id.vFeedbackRv);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        Steps.settle();
        // After one scroll to the end, all eleven are expected in the adapter, so the later page
        // was fetched.
        assertEquals(11, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
    }

    @Test
    public void emptyFeedbackIsRefusedAndItsSpinnerCloses() {
        FeedbackActivity feedback = Steps.start(FeedbackActivity.class);
        feedback.findViewById(R.id.vFeedbackBtn).performClick();
        // The empty text is refused with a toast; the wait covers the asynchronous check.
        Steps.waitUntil(() -> "请填写反馈意见".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog opened for the check is closed again, and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(feedback.isFinishing());
    }

    /** The gallery stand-in opens the system picker; the user picks images made here. */
    private static void pickImages(Activity screen, String... names) throws IOException {
        // The feedback screen's tap is read from the application's started activities and replayed
        // to build the gallery activity.
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GalleryPickActivity picker = Robolectric.buildActivity(GalleryPickActivity.class, gallery).setup().get();
        // The gallery started the system picker for a result, and that request is answered below.
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        ClipData clip = null;
        for (String name : names) {
            Uri image = image(screen, name);
            if (clip == null) {
                // The first image starts the ClipData, and each later one is added as an item, so
                // names keep their order.
                clip = ClipData.newRawUri(name, image);
            } else {
                clip.addItem(new ClipData.Item(image));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The clip is returned as RESULT_OK to the picker's request.
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, picked);
    }

    private static Uri image(Activity screen, String name) throws IOException {
        File file = new File(screen.getCacheDir(), name);
        // Each image is a 120 by 90 solid blue bitmap, saved as PNG at quality 100 to the screen's
        // cache dir under its name.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
