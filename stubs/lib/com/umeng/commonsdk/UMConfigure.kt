// Stands in for Umeng's analytics SDK (com.umeng.umsdk:common): the served one fails Robolectric's bytecode
// verification ("Expecting a stackmap frame"). Analytics: it starts nothing and records nothing.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun init(context: Context, appkey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
    }
}
