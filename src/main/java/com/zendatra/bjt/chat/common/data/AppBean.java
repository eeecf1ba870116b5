package com.zendatra.bjt.chat.common.data;

/**
 * One cell of the chat's extra-functions grid: an icon and its label.
 */
public class AppBean {

    private int icon;
    private String funcName;

    public AppBean(int icon, String funcName) {
        this.icon = icon;
        this.funcName = funcName;
    }

    public int getIcon() {
        return icon;
    }

    public String getFuncName() {
        return funcName;
    }
}
