/*
 * Gson type token that keeps List<Video> for generic deserialization.
 */
package com.zendatra.bjt.tkfragment

import com.google.gson.reflect.TypeToken
import com.zendatra.bjt.entity.Video

class VideoListType : TypeToken<List<Video>>() {

}
