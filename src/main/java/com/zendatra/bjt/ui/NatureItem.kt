/*
 * An enum with no constants that pairs two drawable resource ids.
 */
package com.zendatra.bjt.ui

enum class  NatureItem (
    val    userDrawable:Int,
    val    natureDrawable:Int
        ){
    ;
}
