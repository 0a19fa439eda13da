// What test classes share against the stand-in server: signing a seeded user in and waiting for the answers.
package cn.dalleren.huating

import android.os.Looper
import cn.dalleren.huating.api.ApiService
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.HttpManager
import org.robolectric.Shadows.shadowOf

/** Logs a seeded user in through the API of the running stand-in and stores the token as the app does. */
fun signIn(phone: String = "13800000001", password: String = "pass1234") = MMKVUtil.saveToken(
    HttpManager.retrofit.create(ApiService::class.java).submitLogin("Passport", phone, password, "").blockingFirst().data?.token
)

/** Idles the main looper until [done] holds (HTTP answers come from io threads); fails after 10 s. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(10)
    }
}
