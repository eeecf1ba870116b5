/*
 * Covers the delivery address list and the add/edit screen against a reset test server. The list
 * is built with an ActivityController and kept, so that pause().resume() can make it show rows
 * saved from other screens. pickRoom201() opens the three-level building / unit / room picker and
 * picks through it by calling pick() once per level. The row helpers read a list row's texts by
 * adapter position, and text() reads one TextView.
 */
package com.zendatra.bjt.tkactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.my.MyApplication;
import com.zendatra.bjt.window.SelectAddressWindow;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses: the list, adding one with the building / storey / room picker, editing one. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void loggedOut() {
        // Each test starts logged out and logs in itself.
        MyApplication.mUserId = 0;
    }

    @Test
    public void addressIsAddedWithItsRoomAndAnotherEdited() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        // setup() runs create, start and resume; keeping the controller lets the test pause and
        // resume this same list later.
        ActivityController<MyAddressActivity> listing = Robolectric.buildActivity(MyAddressActivity.class).setup();
        Steps.settle();
        MyAddressActivity list = listing.get();
        // Row 0 is the default address: a 默认 tag, then the full address with its note, then
        // contact, title and phone.
        assertEquals(List.of("默认", "示例大学（花溪校区）-1号宿舍楼-1单元-101     放宿舍门口", "张同学      先生          13800000000"),
                rowTexts(list, 0));

        list.findViewById(R.id.vAddAddressBtn).performClick();
        AddAddressActivity add = Steps.start(AddAddressActivity.class, shadowOf(list).getNextStartedActivity());
        // A new address starts with the user's school filled in.
        assertEquals("示例大学（花溪校区）", text(add, R.id.vSchoolText));
        add.findViewById(R.id.vTakeAddressBtn).performClick();
        View window = pickRoom201(add);
        window.findViewById(R.id.area_sure_btn).performClick();
        Steps.settle();
        // The picked levels are joined with hyphens: 1号宿舍楼, 2单元, 201 give 1号宿舍楼-2单元-201.
        assertEquals("1号宿舍楼-2单元-201", text(add, R.id.vShowLocationText));

        add.findViewById(R.id.vAddAddressBtn).performClick();
        Steps.settle();
        // Saving without a contact is refused with a toast, and the screen stays open.
        assertEquals("请填写联系人", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.vNameText)).setText("李同学");
        ((TextView) add.findViewById(R.id.vPhoneEdit)).setText("13811112222");
        ((TextView) add.findViewById(R.id.vDoorNumEdit)).setText("楼下取");
        // The second sex radio button is shown as 女士 in the saved row.
        add.findViewById(R.id.vSexRadio2).performClick();
        add.findViewById(R.id.vAddAddressBtn).performClick();
        Steps.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A successful save shows 保存成功 and finishes the add screen.
        assertTrue(add.isFinishing());

        // Pausing and resuming the list is what makes the new row show up, at position 1 after the
        // default.
        listing.pause().resume();
        Steps.settle();
        assertEquals(List.of("示例大学（花溪校区）-1号宿舍楼-2单元-201     楼下取", "李同学      女士          13811112222"), rowTexts(list, 1));

        rowView(list, 0).findViewById(R.id.vAddressEditBtn).performClick();
        Intent editing = shadowOf(list).getNextStartedActivity();
        // The edit intent carries the row's id, which is 1 for the default address.
        assertEquals(1, editing.getIntExtra("AddressId", 0));
        AddAddressActivity edit = Steps.start(AddAddressActivity.class, editing);
        // The edit screen loads the stored contact and room before any change.
        assertEquals("张同学", text(edit, R.id.vNameText));
        assertEquals("1号宿舍楼-1单元-101", text(edit, R.id.vShowLocationText));
        ((TextView) edit.findViewById(R.id.vNameText)).setText("张三");
        edit.findViewById(R.id.vAddAddressBtn).performClick();
        Steps.settle();
        listing.pause().resume();
        Steps.settle();
        // Only the contact changed, to 张三; the address, note and default tag stay.
        assertEquals(List.of("默认", "示例大学（花溪校区）-1号宿舍楼-1单元-101     放宿舍门口", "张三      先生          13800000000"),
                rowTexts(list, 0));
    }

    @Test
    public void anotherBuildingDropsTheUnitAndRoomOfTheFirst() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        MyAddressActivity list = Steps.start(MyAddressActivity.class);
        list.findViewById(R.id.vAddAddressBtn).performClick();
        AddAddressActivity add = Steps.start(AddAddressActivity.class, shadowOf(list).getNextStartedActivity());
        View window = pickRoom201(add);
        // Picking another building at level 1 after a full pick leaves only that building, with no
        // unit or room.
        pick(window, R.id.detail_select_address_viewpager01, "2号宿舍楼");
        window.findViewById(R.id.area_sure_btn).performClick();
        Steps.settle();
        assertEquals("2号宿舍楼", text(add, R.id.vShowLocationText));
    }

    /** Opens the building / storey / room picker and picks 1号宿舍楼, 2单元 and 201 in it. */
    private static View pickRoom201(AddAddressActivity add) {
        add.findViewById(R.id.vSelectAddressBtn).performClick();
        Steps.settle();
        // The picker is a fragment added under the tag SelectAddressWindow; its view holds one
        // list per level.
        View window = ((SelectAddressWindow) add.getSupportFragmentManager().findFragmentByTag("SelectAddressWindow")).getView();
        pick(window, R.id.detail_select_address_viewpager01, "1号宿舍楼");
        pick(window, R.id.detail_select_address_viewpager02, "2单元");
        pick(window, R.id.detail_select_address_viewpager03, "201");
        return window;
    }

    /** Taps the row of one level of the picker that shows name, and lets the next level arrive. */
    private static void pick(View window, int level, String name) {
        // Only child views that are laid out are searched, so the wanted row must be on screen.
        RecyclerView rows = window.findViewById(level);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Steps.texts(rows.getChildAt(i)).contains(name)) {
                rows.getChildAt(i).performClick();
                // The settle lets the next level's rows load before the next pick.
                Steps.settle();
                return;
            }
        }
        // The error message lists the texts of the level, to show what was offered instead.
        throw new AssertionError(name + " not in " + Steps.texts(rows));
    }

    private static View rowView(MyAddressActivity list, int position) {
        // Returns the laid-out row at that position; a row not laid out gives no holder and the
        // call fails.
        return ((RecyclerView) list.findViewById(R.id.vRecycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rowTexts(MyAddressActivity list, int position) {
        return Steps.texts(rowView(list, position));
    }

    private static String text(AddAddressActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
