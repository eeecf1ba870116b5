/*
 * Shows the external payment panel; the fragment only inflates the pay_external layout and adds no
 * behavior or state of its own.
 */
package com.zendatra.bjt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zendatra.bjt.R;

/**
 *
 * 外部支付弹窗
 *
 */
public class ExternalFragment extends Fragment {
    /**
     * Passes false for attachToRoot because the fragment host adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // 加载布局
        return inflater.inflate(R.layout.pay_external, container, false);

    }
}
