package com.zendatra.bjt.entity;

import java.io.Serializable;

/**
 * Serializable data holder for a shortcut entry with name, image and link.
 */
public class Shortcut implements Serializable {

    public int ShortcutId;
    public String ShortcutName;
    public String ShortcutImage;
    public String ShortcutLink;
}
