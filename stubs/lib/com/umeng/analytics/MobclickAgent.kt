// Stands in for Umeng's analytics SDK (com.umeng.umsdk:common; see UMConfigure.kt): events are dropped.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    @JvmStatic
    fun onEventObject(context: Context, eventId: String, map: Map<String, Any>) {
    }
}
