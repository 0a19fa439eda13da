package cn.dalleren.huating

import android.app.Application
import android.content.pm.PackageManager
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.hjq.toast.ToastUtils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.HttpManager
import java.io.InputStream

/**
 * The app's start: its key-value store, toasts, the HTTP client (sending the stored token), the image
 * loaders (Coil's and Glide's, both fetching through that client) and the WeChat open API under the app id
 * of the manifest's meta-data `wechat_app_id`. Screens join AppManager themselves (BaseActivity).
 */
class App : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        MMKVUtil.init(this)
        ToastUtils.init(this)
        HttpManager.tokenProvider = { MMKVUtil.getToken() }
        Glide.get(this).registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(HttpManager.client))
        val appId = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData.getString("wechat_app_id")
        wxApi = WXAPIFactory.createWXAPI(this, appId, true).apply { registerApp(appId) }
    }

    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this).okHttpClient(HttpManager.client).build()

    companion object {
        lateinit var wxApi: IWXAPI
            private set
    }
}
