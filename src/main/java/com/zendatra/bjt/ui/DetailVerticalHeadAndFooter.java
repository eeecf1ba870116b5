/*
 * Serves as a SmartRefreshLayout header that shows an icon and a title for each refresh state. The
 * constructor reads three titles and two rotation angles from the DetailHorizontalFooter
 * attributes. onStateChanged rotates the icon and swaps the text as the user drags and releases.
 * onStartAnimator does not run a refresh and drives the kernel straight to LoadFinish. After
 * setRefreshEnd(true), state changes no longer touch the views, and callers set them through
 * setTitle, showIcon and hideIcon.
 */
package com.zendatra.bjt.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendatra.bjt.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * 刷新Header
 */
public class DetailVerticalHeadAndFooter extends SimpleComponent implements RefreshHeader {

    private ImageView mIvIcon;
    private TextView mTvTitle;
    private RefreshKernel mRefreshKernel;
    private String mReleaseToLoadTitle;
    private String mRefreshTitle;
    private String mNormalTitle;
    /**
     * Angles in degrees from the attributes, with defaults 0 (start) and 180 (end). The end angle
     * is used at ReleaseToRefresh and the start angle in every other state that onStateChanged
     * handles.
     */
    private int mEndRotate;
    private int mStartRotate;
    /**
     * While true, onStateChanged leaves the icon and title exactly as they are.
     */
    private boolean isRefreshEnd = false;

    public DetailVerticalHeadAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // When attrs is null, as with the one-argument constructor, the titles come back null and
        // the rotations fall back to 0 and 180.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DetailHorizontalFooter);
        mNormalTitle = ta.getString(R.styleable.DetailHorizontalFooter_dhfTitle);
        mReleaseToLoadTitle = ta.getString(R.styleable.DetailHorizontalFooter_dhfLoosenTitle);
        mRefreshTitle = ta.getString(R.styleable.DetailHorizontalFooter_dhfRefreshTitle);
        mStartRotate = ta.getInteger(R.styleable.DetailHorizontalFooter_dhfTurnStartRotate, 0);
        mEndRotate = ta.getInteger(R.styleable.DetailHorizontalFooter_dhfEndRotate, 180);
        ta.recycle();
        // Inflating with this as the parent attaches the layout, so the findViewById calls below
        // can find footer_icon and footer_title.
        View.inflate(context, R.layout.ui_refresh_more, this);
        mIvIcon = findViewById(R.id.footer_icon);
        mTvTitle = findViewById(R.id.footer_title);
    }

    public DetailVerticalHeadAndFooter(Context context) {
        this(context, null);
    }

    public void setRefreshEnd(boolean refreshEnd) {
        isRefreshEnd = refreshEnd;
    }

    public void setTitle(String content){
        mTvTitle.setText(content);
    }

    public void hideIcon(){
        mIvIcon.setVisibility(GONE);
    }

    public void showIcon(){
        mIvIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        super.onInitialized(kernel, height, maxDragHeight);
        mRefreshKernel = kernel;
        // Once the kernel is known, auto load-more is turned off for the whole refresh layout.
        mRefreshKernel.getRefreshLayout().setEnableAutoLoadMore(false);   //关闭自动加载更多
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        //直接切换到加载完成状态
        if (mRefreshKernel != null) {
            // Setting None first and then LoadFinish means the layout never stays in a refreshing
            // state after release.
            mRefreshKernel.setState(RefreshState.None);
            mRefreshKernel.setState(RefreshState.LoadFinish);
        }
    }


    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (!isRefreshEnd){
            // rotation() animates to an absolute angle, so repeated ReleaseToRefresh events leave
            // the icon at mEndRotate without adding more turns.
            if (newState == RefreshState.ReleaseToRefresh){
                mIvIcon.setImageResource(R.drawable.ic_footer_detail_gray_24dp);
                Log.i("hjk_log",newState+"状态");
                mIvIcon.animate().rotation(mEndRotate);
                mTvTitle.setText(mNormalTitle);
            } else if (newState == RefreshState.RefreshReleased || newState == RefreshState.Refreshing) {
                //松开刷新后显示加载动画
                Glide.with(this.getContext()).load("file:///android_asset/ic_load.gif").into(mIvIcon);
                // The GIF loaded from the assets replaces the icon drawable until a later state
                // calls setImageResource again.
                mTvTitle.setText(mRefreshTitle);
            }else {
                // Every other state, including None and the pulling states, resets the static
                // icon, rotates it back to mStartRotate and shows mReleaseToLoadTitle.
                Log.i("hjk_log",newState+"状态");
                mIvIcon.setImageResource(R.drawable.ic_footer_detail_gray_24dp);
                mIvIcon.animate().rotation(mStartRotate);
                mTvTitle.setText(mReleaseToLoadTitle);
            }
        }
    }
}
