/*
 * Exercises the e-shop goods detail screen: its pager of goods, description and comment pages,
 * adding goods to the cart, collecting, sharing to WeChat, and signed-out behaviour. The page
 * helper finds a pager page by its fragment class among the fragments the activity's fragment
 * manager holds, so a page must already be built when it is looked up. Cart state is read back
 * from the texts of the cart button, as a count followed by a total.
 */
package com.zendatra.bjt.ewactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zendatra.bjt.R;
import com.zendatra.bjt.Steps;
import com.zendatra.bjt.ewfragment.EwGoodsCommentFragment;
import com.zendatra.bjt.ewfragment.EwGoodsDescribeFragment;
import com.zendatra.bjt.ewfragment.EwGoodsDetailFragment;
import com.zendatra.bjt.learn.dialog.GoodsShareDialog;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** E-shop goods detail, opened from a goods row with its GoodsId: goods, 详情 and 评论 pages, collect, cart, share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EwGoodsDetailTest {

    @After
    public void leave() {
        Steps.newProcess();
    }

    @Test
    public void detailShowsPicturesCommentsAndDescriptionAndAddsToTheCart() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        EwGoodsDetailActivity detail = Steps.start(EwGoodsDetailActivity.class, new Intent().putExtra("GoodsId", 9));
        Fragment goods = page(detail, EwGoodsDetailFragment.class);
        // The banner for this goods must hold two pictures from the reset server.
        assertEquals(2, ((BGABanner) goods.getView().findViewById(R.id.vGoodsImagesBanner)).getItemCount());
        List<String> shown = Steps.texts(goods.getView());
        assertTrue(shown.containsAll(List.of("奶盐苏打饼干", "现在下单，最快30分钟 送达", "宝贝评论(1)", "饼干很好吃，还会回购。", "为你推荐", "巧克力夹心饼干")));

        detail.findViewById(R.id.vCommentBtn).performClick();
        Steps.settle();
        ViewPager pages = detail.findViewById(R.id.vDetailVp);
        // The comment button turns the pager to index 2, the comment page; index 1 is the
        // description and index 0 the goods page.
        assertEquals(2, pages.getCurrentItem());
        assertTrue(Steps.texts(page(detail, EwGoodsCommentFragment.class).getView())
                .containsAll(List.of("好评率", "全部", "1", "兔兔同学", "饼干很好吃，还会回购。", "没有更多了")));

        // Selecting index 1 before reading the description lets its fragment be built and laid
        // out, which page needs.
        pages.setCurrentItem(1);
        Steps.settle();
        assertEquals(1, ((RecyclerView) page(detail, EwGoodsDescribeFragment.class).getView().findViewById(R.id.vImageRv)).getChildCount());

        pages.setCurrentItem(0);
        detail.findViewById(R.id.vAddBtn).performClick();
        Steps.settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1", "8.5"), Steps.texts(detail.findViewById(R.id.vCartBtn)));

        // The recommended pair: each add button adds its own goods.
        goods.getView().findViewById(R.id.vAddBtn1).performClick();
        Steps.settle();
        // Each total grows by one price: 38.4 - 8.5 = 29.9 and 44.9 - 38.4 = 6.5, the prices the
        // home-life list shows for 每日坚果 and 巧克力夹心饼干.
        assertEquals(List.of("2", "38.4"), Steps.texts(detail.findViewById(R.id.vCartBtn)));
        goods.getView().findViewById(R.id.vAddBtn2).performClick();
        Steps.settle();
        assertEquals(List.of("3", "44.9"), Steps.texts(detail.findViewById(R.id.vCartBtn)));
    }

    @Test
    public void collectShowsInTheCollectedGoodsAndShareHandsTheGoodsToWeChat() throws Exception {
        Steps.resetServer();
        Steps.logIn();
        // The list of captured WeChat requests is taken before sharing and read afterwards, so it
        // is expected to fill as requests go out.
        List<BaseReq> weChat = Steps.weChatRequests();
        EwGoodsDetailActivity detail = Steps.start(EwGoodsDetailActivity.class, new Intent().putExtra("GoodsId", 14));
        detail.findViewById(R.id.vCollectBtn).performClick();
        Steps.settle();
        assertTrue(Steps.texts(Steps.start(EwGoodsCollectActivity.class)).contains("巧克力夹心饼干"));

        detail.findViewById(R.id.vShareBtn).performClick();
        Steps.settle();
        // The share dialog is found by its fragment tag EwShareDialog; any other tag gives null
        // and a NullPointerException on the next line.
        GoodsShareDialog share = (GoodsShareDialog) detail.getSupportFragmentManager().findFragmentByTag("EwShareDialog");
        share.getView().findViewById(R.id.vShareWeiXinBtn).performClick();
        Steps.waitUntil(() -> !weChat.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) weChat.get(0);
        assertEquals("巧克力夹心饼干", req.message.title);
        assertEquals("￥6.5", req.message.description);
        // WXSceneSession is the WeChat SDK's chat-session scene, as opposed to its timeline or
        // favourite scenes.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void signedOutTheCartButtonOpensTheLoginAndCollectShowsTheServersError() throws Exception {
        // This test skips the reset and log-in that the other tests do, so the screen runs signed
        // out.
        EwGoodsDetailActivity detail = Steps.start(EwGoodsDetailActivity.class, new Intent().putExtra("GoodsId", 9));
        detail.findViewById(R.id.vAddBtn).performClick();
        // The add button opens the login screen at once, with no settle, whereas collect below
        // goes to the server and shows the server's code and message as one toast.
        assertEquals("com.zendatra.bjt.tkactivity.LoginActivity", org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.vCollectBtn).performClick();
        Steps.settle();
        assertEquals("10001请先登录", ShadowToast.getTextOfLatestToast());
    }

    private static Fragment page(EwGoodsDetailActivity detail, Class<? extends Fragment> type) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // A missing page fails the test with its class name instead of returning null.
        throw new AssertionError(type.getSimpleName() + " is not built");
    }
}
