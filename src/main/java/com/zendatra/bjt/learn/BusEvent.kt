/*
 * Carries an integer action code and up to three untyped payloads. Each longer constructor chains
 * through the shorter ones, filling one more slot.
 */
package com.zendatra.bjt.learn

class BusEvent(var act: Int) {
    var obj: Any? = null
    var obj2: Any? = null
    var obj3: Any? = null

    constructor(act: Int, obj: Any) : this(act) {
        this.obj = obj
    }

    constructor(act: Int, obj: Any, obj2: Any) : this(act, obj) {
        this.obj2 = obj2
    }

    constructor(act: Int, obj: Any, obj2: Any, obj3: Any) : this(act, obj, obj2) {
        this.obj3 = obj3
    }
}
