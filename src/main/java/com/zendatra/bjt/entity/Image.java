/*
 * Serializable wrapper holding a single image path string.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class Image implements Serializable {
    public String ImagePath;//图片路径地址
}
