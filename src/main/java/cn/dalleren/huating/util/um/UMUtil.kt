package cn.dalleren.huating.util.um

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/** Umeng analytics: started once the user has agreed to the terms; events carry their values in a map. */
object UMUtil {
    /** The app key and channel are read from the manifest's UMENG_APPKEY / UMENG_CHANNEL meta-data. */
    fun initUM(context: Context) {
        UMConfigure.init(context, null, null, UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    fun onEventObject(context: Context, eventId: String, map: Map<String, Any>) {
        MobclickAgent.onEventObject(context, eventId, map)
    }
}
