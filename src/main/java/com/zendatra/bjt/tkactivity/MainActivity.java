/*
 * Bottom-tab shell whose three tabs share one fragment container. refreshTab adds any fragment not
 * yet added, attaches the selected one and detaches the rest in a single transaction, then colors
 * the selected label. Tabs 0 and 2 are separate HomeMainFragment instances, tab 1 is a
 * HomeOrderFragment. Back presses go to Jzvd first and pausing releases all Jzvd videos. The
 * activity is subscribed to EventBus from onCreate to onDestroy, and an EventMessage only writes a
 * log line.
 */
package com.zendatra.bjt.tkactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.jzvd.Jzvd;

import com.zendatra.bjt.R;
import com.zendatra.bjt.entity.EventMessage;
import com.zendatra.bjt.my.MyFragment;
import com.zendatra.bjt.tkfragment.HomeMainFragment;
import com.zendatra.bjt.tkfragment.HomeOrderFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主界面：主页、订单、我的
 */

public class MainActivity extends AppCompatActivity {
    /*  底部导航按钮  */
    private LinearLayout mTabBtn1, mTabBtn2;
    private FrameLayout mTabBtn3;

    /*   底部导航图片   */
    private ImageView mImg1, mImg2, mImg3;

    /*  底部导航文本   */
    private TextView mText1, mText2, mText3;

    /* 容器 */
    public FrameLayout mMainLayout;

    /**
     * Starts at -1 so the first refreshTab call from InitView always runs, since no real position
     * equals it.
     */
    private int mCurrentTabIndex = -1;

    /**
     * The index is the tab position used by refreshTab, so the three adds below must keep the tab
     * order.
     */
    private List<MyFragment> mFragmentList;
    private HomeMainFragment mTabContent1, mTabContent3;
    private HomeOrderFragment mTabContent2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tk_home);
        InitData();
        InitView();
        InitEvent();
        EventBus.getDefault().register(this);
    }

    private void InitData() {

    }

    /**
     * 初始化视图
     */
    private void InitView() {
        mTabBtn1 = findViewById(R.id.main_tab_1);
        mTabBtn2 = findViewById(R.id.main_tab_2);
        mTabBtn3 = findViewById(R.id.main_tab_3);

        mImg1 = findViewById(R.id.vTkHomeImg1);
        mImg2 = findViewById(R.id.vTkHomeImg2);
        mImg3 = findViewById(R.id.vTkHomeImg3);

        mText1 = findViewById(R.id.vTkHomeText1);
        mText2 = findViewById(R.id.vTkHomeText2);
        mText3 = findViewById(R.id.vTkHomeText3);

        /*** 初始化 fragment ***/
        mFragmentList = new ArrayList<>();
        mTabContent1 = new HomeMainFragment();
        mTabContent2 = new HomeOrderFragment();
        mTabContent3 = new HomeMainFragment();
        mFragmentList.add(mTabContent1);
        mFragmentList.add(mTabContent2);
        mFragmentList.add(mTabContent3);
        // Shows the first tab before InitEvent wires the clicks.
        refreshTab(0);
    }

    /*** 初始化事件***/
    private void InitEvent() {
        mTabBtn1.setOnClickListener(mClickListener);
        mTabBtn2.setOnClickListener(mClickListener);
        mTabBtn3.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_tab_1:
                    refreshTab(0);
                    break;
                case R.id.main_tab_2:
                    refreshTab(1);
                    break;
                case R.id.main_tab_3:
                    refreshTab(2);
                    break;
            }
        }
    };

    private void refreshTab(int position) {
        // Tapping the tab already shown does nothing, so no transaction is built.
        if (mCurrentTabIndex != position) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < mFragmentList.size(); i++) {
                // Each fragment is added on the first pass only; later calls just attach or detach
                // it, keeping the instance and its state in the FragmentManager.
                if (!mFragmentList.get(i).isAdded())
                    transaction.add(R.id.fragment_container, mFragmentList.get(i));

                // Detach removes a fragment's view but keeps it added; attach brings the view
                // back, so only the selected tab is drawn.
                if (i != position)
                    transaction.detach(mFragmentList.get(i));
                else
                    transaction.attach(mFragmentList.get(i));
            }
            // commit schedules the transaction to run later on the main thread rather than at
            // once.
            transaction.commit();
            // 这里对底部 Tab 的文字颜色变化处理
            resetImgs();
            setSelect(position);
            mCurrentTabIndex = position;
        }
    }

    private void resetImgs() {

        mText1.setTextColor(getResources().getColor(R.color.colorText));
        mText2.setTextColor(getResources().getColor(R.color.colorText));
        mText3.setTextColor(getResources().getColor(R.color.colorText));
    }

    /**
     * Hands the position straight to setTab, which colors the label.
     */
    private void setSelect(int i) {
        setTab(i);
    }

    /**
     * 设置选中下标哟
     * @param i
     */
    private void setTab(int i) {
        // All three labels go back to colorText, then the selected one gets colorPrimary; for
        // example position 1 colors mText2. Only text colors change here.
        resetImgs();
        switch (i) {
            case 0:
                mText1.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 1:
                mText2.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 2:
                mText3.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

    /**
     * 返回键事件
     */
    @Override
    public void onBackPressed() {
        // When Jzvd reports that it handled the press, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops any playing video when the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread; the message type is
     * read but only a fixed log line is written.
     */
    @Subscribe
    public void onEventMainThread(EventMessage message) {
        int MessageType = message.MessageType;
        Log.i("hjk_log", "主页通知5");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering drops the bus's reference to this activity so no message reaches it after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
