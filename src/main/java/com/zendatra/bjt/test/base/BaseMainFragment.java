/*
 * Base for main fragments: it keeps the host activity as mContext, drops any EventBus registration
 * when its view goes away, and closes the activity only on a second back press within two seconds.
 */
package com.zendatra.bjt.test.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.zendatra.bjt.R;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMainFragment extends SupportFragment {

    private static final long WAIT_TIME = 2000L;

    private long TOUCH_TIME = 0;

    public Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    /** A registration made with a view ends with it, so the view built again registers again. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Example: a press at 10000 ms stores 10000 and shows the toast. A second press at 11500
        // is 1500 ms later, under 2000, so the activity finishes.
        if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
            _mActivity.finish();
        } else {
            TOUCH_TIME = System.currentTimeMillis();
            Toast.makeText(_mActivity, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
