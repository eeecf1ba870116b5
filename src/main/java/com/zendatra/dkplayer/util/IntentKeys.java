/*
 * Four constant string keys, shared so that the code writing a value and the code reading it use
 * the same spelling.
 */
package com.zendatra.dkplayer.util;

/**
 * data传递参数时的key
 */
public class IntentKeys {
    public static final String SEAMLESS_PLAY = "seamless_play";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String IS_LIVE = "isLive";
}
