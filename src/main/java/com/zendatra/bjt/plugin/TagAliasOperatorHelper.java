package com.zendatra.bjt.plugin;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets or deletes the push alias of this device. Each call uses the current sequence number and
 * then advances it.
 */
public class TagAliasOperatorHelper {
    private static final int ACTION_SET = 2;
    private static final int ACTION_DELETE = 3;

    public static int sequence = 1;

    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    /** Action 2 sets tagAliasBean.alias, action 3 deletes the alias; other actions and tag actions are ignored. */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean == null || !tagAliasBean.isAliasAction) {
            return;
        }
        TagAliasOperatorHelper.sequence++;
        if (tagAliasBean.action == ACTION_SET) {
            JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
        } else if (tagAliasBean.action == ACTION_DELETE) {
            JPushInterface.deleteAlias(context, sequence);
        }
    }
}
