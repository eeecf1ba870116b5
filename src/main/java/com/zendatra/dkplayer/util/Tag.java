package com.zendatra.dkplayer.util;

/**
 * 界面跳转时tag的值
 */
public final class Tag {

    /**
     * 无缝切换
     */
    public static final String SEAMLESS = "seamless";
    /**
     * 画中画小窗
     */
    public static final String PIP = "pip";
    /**
     * 列表
     */
    public static final String LIST = "list";
}
