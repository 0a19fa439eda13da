/*
 * Drives the real name, phone change and password screens through Robolectric against a
 * StubServer, asserting both what the screens show and what the server stored. Each test starts
 * the server, signs in and caches the phone in MMKV. Screens are then filled through type() and
 * click(), and await() is used while their requests complete. SMS codes are read from
 * server.smsCodes only after answerCaptcha() has confirmed the captcha dialog, so the captcha step
 * always comes before a code is read.
 */
package cn.dalleren.huating.mvp.user

import android.view.View
import cn.dalleren.huating.R
import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.mvp.user.view.PasswordSetActivity
import cn.dalleren.huating.mvp.user.view.PhoneActivity
import cn.dalleren.huating.mvp.user.view.PhoneChangeActivity
import cn.dalleren.huating.mvp.user.view.RelNameActivity
import cn.dalleren.huating.mvp.user.view.RelNameStatusActivity
import cn.dalleren.huating.mvp.user.view.SettingActivity
import cn.dalleren.huating.signIn
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.HttpManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** Real name, phone and password screens against the backend stand-in, signed in as 13800000003. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val server = StubServer()
    /**
     * Built on first use, which is after start() has started the server and signed in.
     */
    private val api by lazy { HttpManager.retrofit.create(ApiService::class.java) }
    private val phone = "13800000003"

    @Before
    fun start() {
        server.start()
        signIn(phone, "pass0003")
        MMKVUtil.savePhone(phone)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun realNameSubmitNeedsAFullNameAndAValidIdCardThenShowsTheSavedName() {
        val form = Robolectric.buildActivity(RelNameActivity::class.java).setup().get()
        val submit = form.findViewById<View>(R.id.btn_submit)
        // The box is ticked first, so only the name and the ID card decide whether submit is
        // enabled.
        form.click(R.id.tv_check_box)
        // Both pairs are rejected. The first has a one-character name with an ID card that is
        // accepted later. The second has a two-character name with a number that differs from the
        // accepted one only in its last character.
        for ((name, idCard) in listOf("张" to "11010519491231002X", "张三" to "110105194912310021")) {
            form.type(R.id.ed_name, name)
            form.type(R.id.ed_id_card, idCard)
            assertFalse("$name $idCard", submit.isEnabled)
        }
        // Only the ID card changes here; the name field still holds 张三 from the loop's last pass.
        form.type(R.id.ed_id_card, "11010519491231002X")
        assertTrue(submit.isEnabled)
        submit.performClick()
        await { form.isFinishing }
        val next = shadowOf(form).nextStartedActivity
        assertEquals(RelNameStatusActivity::class.java.name, next.component!!.className)
        val status = Robolectric.buildActivity(RelNameStatusActivity::class.java, next).setup().get()
        await { status.text(R.id.tv_name) != "" }
        assertEquals("张三", status.text(R.id.tv_name))
        // The 18-character number shows its first four and last four characters, with ten
        // asterisks between them.
        assertEquals("1101**********002X", status.text(R.id.tv_no))
    }

    @Test
    fun phoneChangeBindsTheNewPhoneOnlyWithTheCodeSentToIt() {
        val change = Robolectric.buildActivity(PhoneChangeActivity::class.java).setup().get()
        change.type(R.id.ed_phone, "13900000009")
        change.click(R.id.btn_submit)
        change.answerCaptcha(server)
        // The code field appears only after the captcha has been answered and the SMS sent to the
        // new phone.
        await { change.findViewById<View>(R.id.ed_code) != null }
        val code = server.smsCodes.getValue("13900000009")
        // Adding one modulo 1,000,000 and padding to six digits always gives a different code,
        // e.g. 999999 becomes 000000 and 012345 becomes 012346.
        change.type(R.id.ed_code, "%06d".format((code.toInt() + 1) % 1_000_000))
        change.click(R.id.btn_submit)
        await { ShadowToast.getTextOfLatestToast() == "短信验证码错误" }
        change.type(R.id.ed_code, code)
        change.click(R.id.btn_submit)
        await { change.isFinishing }
        // u3 is the signed-in user's record, and its phone must now be the new one.
        assertEquals("13900000009", server.store.users.first { it.id == "u3" }.phone)
        // The phone screen keeps three digits in front and four at the end, masking the four
        // between.
        assertEquals("139****0009", Robolectric.buildActivity(PhoneActivity::class.java).setup().get().text(R.id.tv_phone))
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Settings fills its phone asynchronously, so the value is awaited rather than read at
        // once.
        await { settings.text(R.id.tv_phone) == "139****0009" }
    }

    @Test
    fun passwordSetWithTheSmsCodeThenSignsIn() {
        val bare = Robolectric.buildActivity(PasswordSetActivity::class.java).setup().get()
        // Opened without extras, the screen is titled 设置密码; the intent that open(bare, true)
        // starts gives 重置密码.
        assertEquals("设置密码", bare.title)
        PasswordSetActivity.open(bare, true)
        val screen = Robolectric.buildActivity(PasswordSetActivity::class.java, shadowOf(bare).nextStartedActivity)
            .setup().get()
        assertEquals("重置密码", screen.title)
        screen.click(R.id.tv_send)
        screen.answerCaptcha(server)
        // The code goes to the signed-in phone, so the wait is on that phone's entry.
        await { server.smsCodes[phone] != null }
        screen.type(R.id.ed_code, server.smsCodes.getValue(phone))
        screen.type(R.id.ed_password, "newpass99")
        screen.type(R.id.ed_password_again, "newpass99")
        screen.click(R.id.btn_submit)
        await { screen.isFinishing }
        // The new password then works for a password login made directly through ApiService, which
        // returns a token.
        assertNotNull(api.submitLogin("Passport", phone, "newpass99", "").blockingFirst().data?.token)
    }
}
