/*
 * Drives house binding. The estate is picked through the select screen opened for a result, then
 * the house number, owner name and phone are filled in, an SMS code is requested and entered, and
 * the form is submitted. Afterwards the estate pay screen must show the bound house. The second
 * test submits after each field in turn, checking that each toast names the first field still
 * missing: estate, house number, owner, phone, code, and finally a wrong code.
 */
package com.zendatra.bjt.wyactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding a house: the estate picked from the list searched by name, the owner's fields and an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class EstateEditActivityTest {

    @Test
    public void bindsAHouseInTheEstateFoundByName() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        EstateEditActivity edit = Steps.start(EstateEditActivity.class);
        // The search word narrows the list so that its first row is the wanted estate.
        pickEstate(edit, "学府");
        assertTrue(Steps.texts(edit).contains("大学城学府苑(贵阳市花溪区)"));

        type(edit, R.id.vAddress, "5-302");
        type(edit, R.id.vName, "李雷");
        type(edit, R.id.vPhone, "13800000000");
        // The code is requested before 123456 is typed and accepted.
        edit.findViewById(R.id.vGetCodeBtn).performClick();
        Steps.settle();
        type(edit, R.id.vCode, "123456");
        edit.findViewById(R.id.vAddBtn).performClick();
        Steps.settle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // On success the edit screen closes itself.
        assertTrue(edit.isFinishing());

        // The pay screen lists the bound house under the estate's property name.
        List<String> pay = Steps.texts(Steps.start(EstatePayActivity.class));
        assertTrue(pay.containsAll(List.of("大学城学府苑物业", "李雷", "5-302")));
    }

    @Test
    public void emptyFieldsAndAWrongCodeAreRefused() throws IOException {
        Steps.resetServer();
        Steps.logIn();
        EstateEditActivity edit = Steps.start(EstateEditActivity.class);
        assertEquals("请选择小区", submit(edit));
        // With an empty name, whichever estate comes first in the list is picked.
        pickEstate(edit, "");
        assertEquals("房号不能为空", submit(edit));
        type(edit, R.id.vAddress, "5-302");
        assertEquals("业主名不能为空", submit(edit));
        type(edit, R.id.vName, "李雷");
        assertEquals("手机号码不能为空", submit(edit));
        type(edit, R.id.vPhone, "13800000000");
        assertEquals("验证码不能为空", submit(edit));
        type(edit, R.id.vCode, "000000");
        // No code was requested in this test, so 000000 is refused as wrong rather than as empty.
        assertEquals("验证码错误", submit(edit));
    }

    /** Opens the estate list, searches it by name with the search button and picks the first estate found. */
    private static void pickEstate(EstateEditActivity edit, String name) {
        edit.findViewById(R.id.vSelectEstateBtn).performClick();
        // The Intent sent for a result is kept so that the result can be delivered against it.
        Intent open = shadowOf(edit).getNextStartedActivityForResult().intent;
        SelectEstateActivity select = Steps.start(SelectEstateActivity.class, open);
        type(select, R.id.vSearchEdit, name);
        select.findViewById(R.id.vSearchBtn).performClick();
        Steps.settle();
        RecyclerView list = select.findViewById(R.id.vEstateRv);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // receiveResult hands the select screen's result code and Intent back to the edit screen,
        // as the system would.
        shadowOf(edit).receiveResult(open, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /**
     * Returns the latest toast, so a submit that showed no toast would return the previous toast's
     * text.
     */
    private static String submit(EstateEditActivity edit) {
        edit.findViewById(R.id.vAddBtn).performClick();
        Steps.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The field found by id must be a TextView or a subclass such as EditText, or the cast fails.
     */
    private static void type(android.app.Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }
}
