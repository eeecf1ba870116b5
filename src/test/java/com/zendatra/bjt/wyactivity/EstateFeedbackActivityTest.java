/*
 * Drives estate feedback: a type is chosen in a dialog fragment, a photo is added through the
 * picker, the text is typed and the form is submitted, then the user's feedback list is opened. It
 * also checks that the list loads its next page and that missing text and missing type are
 * refused. Native graphics mode is on for the photo. The submitting tests wait with waitUntil for
 * the screen to finish or for a toast, rather than with a single settle.
 */
package com.zendatra.bjt.wyactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Estate feedback: a type from the dialog, a picked photo and the text, then the user's feedback list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EstateFeedbackActivityTest {

    @Test
    public void feedbackWithATypeAndAPhotoShowsInTheList() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        EstateFeedbackActivity feedback = Steps.start(EstateFeedbackActivity.class);
        // Position 1 in the type list is the type that then shows as 公共设施.
        chooseType(feedback, 1);
        assertTrue(Steps.texts(feedback).contains("公共设施"));
        pickPhoto(feedback);
        ((TextView) feedback.findViewById(R.id.vFeedbackEdit)).setText("楼道灯坏了");
        feedback.findViewById(R.id.vFeedbackBtn).performClick();
        // The screen finishing marks a successful submit; only then is the success toast checked.
        Steps.waitUntil(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        feedback.findViewById(R.id.vMyFeedbackBtn).performClick();
        EstateFeedbackListActivity list = Steps.start(EstateFeedbackListActivity.class, shadowOf(feedback).getNextStartedActivity());
        assertTrue(Steps.texts(list).contains("楼道灯坏了"));
        RecyclerView photos = list.findViewById(R.id.vImageRv);
        // The one picked photo shows as a single row.
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    @Test
    public void aFullPageOfFeedbackLoadsTheNextAtItsEnd() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        // Eleven entries are stored on the server for user 1, each with its number as content.
        for (int n = 1; n <= 11; n++) {
            Steps.serverCall("c=Estate&a=insEstateFeedback&UserId=1&EstateFeedbackTypeId=1&Content=" + n);
        }
        EstateFeedbackListActivity list = Steps.start(EstateFeedbackListActivity.class);
        RecyclerView rows = list.findViewById(R.id.vFeedbackRv);
        // Scrolling to the last row makes the list ask for more.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        Steps.settle();
        // getData counts only the loaded entries, without the adapter's extra rows, so it must
        // reach all eleven.
        assertEquals(11, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
    }

    @Test
    public void feedbackNeedsItsTextAndAType() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        EstateFeedbackActivity feedback = Steps.start(EstateFeedbackActivity.class);
        feedback.findViewById(R.id.vFeedbackBtn).performClick();
        Steps.settle();
        // Empty text is refused before anything is sent.
        assertEquals("请填写反馈意见", ShadowToast.getTextOfLatestToast());
        // The dialog shown last is no longer showing once the refusal appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((TextView) feedback.findViewById(R.id.vFeedbackEdit)).setText("楼道灯坏了");
        feedback.findViewById(R.id.vFeedbackBtn).performClick();
        // The type is checked after the text, so this toast only appears once the text is filled
        // in.
        Steps.waitUntil(() -> "请选择问题类型".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!feedback.isFinishing());
    }

    private static void chooseType(EstateFeedbackActivity feedback, int position) {
        feedback.findViewById(R.id.vSelectEstateBtn).performClick();
        Steps.settle();
        // settle lets the fragment transaction run, so the dialog fragment can be found by its
        // tag.
        DialogFragment types = (DialogFragment) feedback.getSupportFragmentManager().findFragmentByTag("SelectEstateFeedbackType");
        RecyclerView list = types.requireDialog().findViewById(R.id.vTypeRv);
        // position selects the row in the dialog's list, counted from 0.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Steps.settle();
    }

    /** Taps the add cell and picks, in the system picker, a photo made here. */
    private static void pickPhoto(EstateFeedbackActivity feedback) throws IOException {
        RecyclerView images = feedback.findViewById(R.id.vImagesRv);
        // Position 0 is the add cell while no photo is picked; after one pick the adapter holds
        // the photo and the add cell, two items.
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        Steps.pickPhoto();
        assertEquals(2, images.getAdapter().getItemCount());
    }
}
