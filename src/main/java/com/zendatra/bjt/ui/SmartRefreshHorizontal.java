package com.zendatra.bjt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

/**
 * SmartRefreshLayout around horizontally scrolling content: refresh is allowed only once the
 * content cannot scroll further left, load-more only once it cannot scroll further right, and the
 * content is moved back horizontally when a refresh or load finishes. The pull itself is the
 * layout's usual vertical drag.
 */
public class SmartRefreshHorizontal extends SmartRefreshLayout {

    public SmartRefreshHorizontal(Context context) {
        this(context, null);
    }

    public SmartRefreshHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                return ScrollBoundaryHorizontal.canRefresh(content, null);
            }

            @Override
            public boolean canLoadMore(View content) {
                return ScrollBoundaryHorizontal.canLoadMore(content, null, mEnableLoadMoreWhenContentNotFull);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRefreshContent != null && !(mRefreshContent instanceof RefreshContentHorizontal)) {
            mRefreshContent = new RefreshContentHorizontal(mRefreshContent.getView());
            mRefreshContent.setScrollBoundaryDecider(mScrollBoundaryDecider);
            mRefreshContent.setEnableLoadMoreWhenContentNotFull(mEnableLoadMoreWhenContentNotFull);
            mRefreshContent.setUpComponent(mKernel,
                    mFixedHeaderViewId > 0 ? findViewById(mFixedHeaderViewId) : null,
                    mFixedFooterViewId > 0 ? findViewById(mFixedFooterViewId) : null);
        }
    }
}
