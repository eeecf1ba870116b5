/*
 * Subclassing TypeToken keeps the generic element type that Gson needs when deserializing lists.
 */
package com.zendatra.bjt.test.fragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.CycleImage

class CycleImageListType : TypeToken<List<CycleImage>>() {

    /**
     * 定义这个类，是为了获得 List<CycleImage>.class 所对应的Type
     */

}
