package cn.dalleren.huating

import android.app.Application
import android.content.pm.PackageManager
import com.hjq.toast.ToastUtils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.HttpManager

/**
 * The app's start: its key-value store, toasts, the HTTP client (sending the stored token) and the WeChat
 * open API under the app id of the manifest's meta-data `wechat_app_id`. Screens join AppManager themselves
 * (BaseActivity).
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKVUtil.init(this)
        ToastUtils.init(this)
        HttpManager.tokenProvider = { MMKVUtil.getToken() }
        val appId = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData.getString("wechat_app_id")
        wxApi = WXAPIFactory.createWXAPI(this, appId, true).apply { registerApp(appId) }
    }

    companion object {
        lateinit var wxApi: IWXAPI
            private set
    }
}
