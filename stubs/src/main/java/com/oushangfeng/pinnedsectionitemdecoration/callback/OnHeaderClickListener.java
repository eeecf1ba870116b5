// Stand-in for PinnedSectionItemDecoration (com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener).
package com.oushangfeng.pinnedsectionitemdecoration.callback;

import android.view.View;

public interface OnHeaderClickListener {
    void onHeaderClick(View view, int id, int position);

    void onHeaderLongClick(View view, int id, int position);
}
