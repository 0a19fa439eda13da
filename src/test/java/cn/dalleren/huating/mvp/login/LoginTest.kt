/*
 * Drives LoginPresenter against a StubServer through a recording view, and feeds WeChat responses
 * to WXEntryActivity to see which of them become EventBus events. Screen turns every view callback
 * into a string. run() clears that log, fires one presenter call and returns the log's last entry
 * once something other than a loading toggle has arrived, so each assertion compares one outcome
 * string. sms() chains a captcha fetch, the presenter's SMS request and the server's record of the
 * sent code, which the login and bind steps then use. JUnit builds a fresh server, screen and
 * presenter for each test, and start() must run before any request.
 */
package cn.dalleren.huating.mvp.login

import android.content.Intent
import android.os.Bundle
import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.LoginInfoBean
import cn.dalleren.huating.event.WechatLoginAuthorEvent
import cn.dalleren.huating.event.WechatShareEvent
import cn.dalleren.huating.mvp.login.contract.LoginContract
import cn.dalleren.huating.mvp.login.presenter.LoginPresenter
import cn.dalleren.huating.waitFor
import cn.dalleren.huating.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.HttpManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

/** What a new login owes (LoginPresenter against the stand-in) and the WeChat app's answers (WXEntryActivity). */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Log entries are fixed strings so tests can compare them whole; only loginSuccess also keeps
     * the bean, whose token the later bind calls need.
     */
    class Screen : LoginContract.View {
        val calls = mutableListOf<String>()
        var login: LoginInfoBean? = null

        override fun showLoading() { calls += "showLoading" }
        override fun hideLoading() { calls += "hideLoading" }
        override fun showMessage(message: String, isError: Boolean) { calls += "message $message" }
        override fun onSendSMSSuccess(phone: String, imageCodeID: String, imageCode: String) { calls += "sms $phone" }
        override fun loginSuccess(loginInfo: LoginInfoBean) {
            // Records both flags, e.g. a WeChat login that lacks a phone logs "login parent false,
            // owes phone true".
            calls += "login parent ${loginInfo.bindParent}, owes phone ${loginInfo.forceBindMobile}"
            login = loginInfo
        }
    }

    private val server = StubServer()
    private val screen = Screen()
    private val presenter = LoginPresenter(screen)

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() = server.stop()

    /** Runs a presenter call and returns what it ended with on the screen. */
    private fun run(call: () -> Unit): String {
        screen.calls.clear()
        call()
        // Loading toggles alone don't end the wait; the returned entry is whatever was logged last
        // at the moment a result entry appeared.
        waitFor { screen.calls.any { !it.endsWith("Loading") } }
        return screen.calls.last()
    }

    /** Answers the captcha through the presenter and returns the SMS code the stand-in sent. */
    private fun sms(phone: String): String {
        // The captcha comes straight from ApiService rather than through the presenter; its token
        // identifies it, and server.imageCodes maps that token to the answer the presenter must
        // send.
        val captcha = HttpManager.retrofit.create(ApiService::class.java).fetchImageCode().blockingFirst().data!!.token!!
        assertEquals("sms $phone", run { presenter.sendSMS(phone, captcha, server.imageCodes[captcha]!!) })
        // Throws if the server recorded no code for this phone.
        return server.smsCodes[phone]!!
    }

    @Test
    fun aNewPhoneBySmsOwesAnInviterAndIsCached() {
        val code = sms("13900000009")
        assertEquals("login parent false, owes phone false", run { presenter.submitLogin("SMS", "13900000009", "", code) })
        assertEquals("13900000009", MMKVUtil.getPhone())
        // An unknown invite code yields only a message and leaves screen.login from the SMS login
        // in place, so the second try can reuse its token.
        assertEquals("message 邀请码不存在", run { presenter.bindInviteCode(screen.login!!.token!!, "HT9999") })
        assertEquals("login parent true, owes phone false", run { presenter.bindInviteCode(screen.login!!.token!!, "HT0001") })
        // After the login completes with an inviter, MMKV holds the phone from the SMS login but
        // no token.
        assertNull(MMKVUtil.getToken())
    }

    @Test
    fun aWechatLoginOwesAPhone() {
        assertEquals("login parent false, owes phone true", run { presenter.submitLogin("WeChat", "", "", "auth-1") })
        val token = screen.login!!.token!!
        // A code tried before any SMS was sent to this phone is refused with the server's error
        // message, and the same token stays usable afterwards.
        assertEquals("message 短信验证码错误", run { presenter.bindPhone(token, "13900000008", "000000") })
        val code = sms("13900000008")
        // Binding the phone clears the owed-phone flag, and the phone is cached just as after an
        // SMS login.
        assertEquals("login parent false, owes phone false", run { presenter.bindPhone(token, "13900000008", code) })
        assertEquals("13900000008", MMKVUtil.getPhone())
    }

    /**
     * Collects EventBus events in arrival order, so the test can tell which WeChat answers
     * produced one.
     */
    class Events {
        val got = mutableListOf<String>()
        @Subscribe fun on(event: WechatLoginAuthorEvent) { got += "login ${event.code}" }
        @Subscribe fun on(event: WechatShareEvent) { got += "share" }
    }

    @Test
    fun theWechatAppsAnswersBecomeEvents() {
        val events = Events().also { EventBus.getDefault().register(it) }
        try {
            // There are three answers: a granted auth carrying a code, a share result, and an auth
            // with ERR_AUTH_DENIED. Only the first two show up in events.got, so a denied auth
            // posts nothing.
            for (resp in listOf(SendAuth.Resp().apply { code = "auth-2" }, SendMessageToWX.Resp(),
                SendAuth.Resp().apply { code = "denied"; errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })) {
                val entry = Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer(resp)).create().get()
                // The entry activity finishes on every answer, whether or not it posted an event.
                assertTrue(entry.isFinishing)
            }
            assertEquals(listOf("login auth-2", "share"), events.got)
        } finally {
            // Unregistering in finally keeps this subscriber off the default bus for later tests,
            // even when an assertion fails.
            EventBus.getDefault().unregister(events)
        }
    }

    companion object {
        /** The intent the WeChat app sends back, signed as the open SDK checks it. */
        fun wechatAnswer(resp: BaseResp): Intent {
            // Held in a local so the message content extra and the checksum call receive the same
            // string.
            val content = "weixin://sendresp?appid=wx0123456789abcdef"
            return Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java)
                .putExtras(Bundle().also { resp.toBundle(it) })
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
        }
    }
}
