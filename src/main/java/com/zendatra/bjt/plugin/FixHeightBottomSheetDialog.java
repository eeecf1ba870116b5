package com.zendatra.bjt.plugin;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zendatra.bjt.R;

/**
 * Bottom sheet that always opens fully expanded and never stops half way at the peek height.
 */
public class FixHeightBottomSheetDialog extends BottomSheetDialog {

    public FixHeightBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        View sheet = findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
