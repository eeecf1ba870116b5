/*
 * Drives QjbGoodsDetailActivity for points goods: choosing an attribute and count in its attribute
 * dialog, adding to the points cart, buying at once, and the logged-out and share paths. The
 * attribute dialog is a DialogFragment found by its tag through dialog(). Activities started from
 * the dialog are read off the application's shadow, while those started by the activity itself
 * come from the activity's shadow. Steps.newProcess runs after each test.
 */
package com.zendatra.bjt.qjbactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A points goods (opened from a goods card with its GoodsId): attributes and count, the points cart, buy now, share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class QjbGoodsDetailTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void aChosenColourAndCountGoIntoThePointsCart() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        QjbGoodsDetailActivity detail = Steps.start(QjbGoodsDetailActivity.class, new Intent().putExtra("GoodsId", 1));
        assertTrue(Steps.texts(detail).containsAll(List.of("1200.0积分", "不锈钢保温杯 500ml", "已兑换：36", "象牙白,1个", "加入购物车", "立即兑换")));

        detail.findViewById(R.id.vAddCartBtn).performClick();
        Steps.settle();
        // The add-to-cart button opens the attribute dialog, whose texts list the colour choices
        // and a count starting at 1.
        View attrs = dialog(detail).getView();
        assertTrue(Steps.texts(attrs).containsAll(List.of("颜色", "象牙白", "星空蓝", "兑换数量", "1")));
        // The second child of vGoodsAttrLayout is a group of options, and clicking its first child
        // selects 星空蓝, as the summary checked below shows.
        ViewGroup colours = attrs.findViewById(R.id.vGoodsAttrLayout);
        ((ViewGroup) colours.getChildAt(1)).getChildAt(0).performClick();
        Steps.settle();
        attrs.findViewById(R.id.vAddCountBtn).performClick();
        Steps.settle();
        // The activity's summary line follows the dialog: colour and count are now 星空蓝 and 2.
        assertTrue(Steps.texts(detail.findViewById(R.id.vSelectAttrText)).contains("星空蓝,2个"));
        attrs.findViewById(R.id.vAddBtn).performClick();
        Steps.settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        // The cart badge on the detail page shows the count just added, 2.
        assertEquals(List.of("2"), Steps.texts(detail.findViewById(R.id.vGoodsCardCountText)));

        detail.findViewById(R.id.vGoodsCartBtn).performClick();
        // The intent the detail activity started is replayed to open the cart for real.
        QjbGoodsCartActivity cart = Steps.start(QjbGoodsCartActivity.class, shadowOf(detail).getNextStartedActivity());
        assertTrue(Steps.texts(cart.findViewById(R.id.vCartRv)).containsAll(List.of("不锈钢保温杯 500ml", "星空蓝", "1200.0积分", "2")));
    }

    @Test
    public void buyNowOpensTheOrderWithThatGoodsAndItsPoints() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // GoodsId 3 costs 600.0 points, and with a balance of 5000.0 the order shows 5000 − 600 =
        // 4400.0 left.
        QjbGoodsDetailActivity detail = Steps.start(QjbGoodsDetailActivity.class, new Intent().putExtra("GoodsId", 3));
        detail.findViewById(R.id.vBuyBtn).performClick();
        Steps.settle();
        View attrs = dialog(detail).getView();
        assertTrue(Steps.texts(attrs).contains("立即兑换"));
        attrs.findViewById(R.id.vAddBtn).performClick();
        Steps.settle();
        // The intent is taken from the application's shadow, where this start is recorded.
        QjbOrderActivity order = Steps.start(QjbOrderActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Steps.texts(order).containsAll(List.of("宿舍收纳盒", "x1", "600.0积分", "5000.0积分", "4400.0积分", "支付：600.0积分")));
    }

    @Test
    public void signedOutAddingOpensTheLoginAndShareOffersItsChoices() throws Exception {
        Steps.resetServer();
        // No user is logged in: the dialog's add button opens LoginActivity, and after vCloseBtn
        // the tag no longer finds a fragment.
        QjbGoodsDetailActivity detail = Steps.start(QjbGoodsDetailActivity.class, new Intent().putExtra("GoodsId", 1));
        detail.findViewById(R.id.vAddCartBtn).performClick();
        Steps.settle();
        dialog(detail).getView().findViewById(R.id.vAddBtn).performClick();
        assertEquals("com.zendatra.bjt.tkactivity.LoginActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        dialog(detail).getView().findViewById(R.id.vCloseBtn).performClick();
        Steps.settle();
        assertNull(dialog(detail));

        detail.findViewById(R.id.vShareBtn).performClick();
        Steps.settle();
        // The share dialog is its own fragment under the tag QjbShareDialog, and its texts are
        // checked in order.
        DialogFragment share = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("QjbShareDialog");
        assertEquals(List.of("微信好友", "朋友圈", "取消"), Steps.texts(share.getView()));
    }

    /**
     * Returns null when no attribute dialog is attached, which the logged-out test uses to see
     * that it closed.
     */
    private static DialogFragment dialog(QjbGoodsDetailActivity detail) {
        return (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("qjbSelectAttrDialog");
    }
}
