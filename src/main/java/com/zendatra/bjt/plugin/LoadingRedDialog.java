package com.zendatra.bjt.plugin;

import android.content.Context;

import com.zendatra.bjt.R;

/**
 * The loading dialog with the spinner in the app's red.
 */
public class LoadingRedDialog extends LoadingDialog {

    public LoadingRedDialog(Context context) {
        super(context, context.getResources().getColor(R.color.colorRed));
    }
}
