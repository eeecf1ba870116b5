/*
 * Serializable brand record; Pm_Hot is a string, and Pm_SearchSelected is a local filter flag
 * defaulting to false.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class QjbBrand implements Serializable {
        public int BrandId;
        public String BrandName;
        public int CategoryId;
        public String BrandLogo;
        public String SiteUrl;
        public String Describe;
        public String Pm_Hot;

        public boolean Pm_SearchSelected=false;//搜索筛选项是否被选中
}
