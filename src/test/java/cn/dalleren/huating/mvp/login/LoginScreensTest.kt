/*
 * Walks the app's start and its login screens as a user would, against a StubServer that records
 * the image and SMS codes it issues. Screens are built through build(), which keeps each
 * controller so @After can destroy it, and next(), which waits for the next started intent, checks
 * its type and builds that screen. The flag for an answered agreement and the saved token in MMKV
 * decide what the splash and login screens show, so tests set them before building. smsCode
 * answers the image-code dialog with the code the server issued, then returns the SMS code the
 * server sent to the phone.
 */
package cn.dalleren.huating.mvp.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.SplashActivity
import cn.dalleren.huating.mvp.home.view.HomeActivity
import cn.dalleren.huating.mvp.login.view.BindPhoneActivity
import cn.dalleren.huating.mvp.login.view.InviteCodeActivity
import cn.dalleren.huating.mvp.login.view.LoginActivity
import cn.dalleren.huating.mvp.login.view.LoginPwdActivity
import cn.dalleren.huating.signIn
import cn.dalleren.huating.waitFor
import cn.dalleren.huating.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.wareroom.lib_base.utils.cache.MMKVUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** The app's start and its login screens, as the user goes through them, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {
    private val server = StubServer()
    private val app = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        server.start()
        // Saved before any screen is built, so each test starts from the same stored version
        // value.
        MMKVUtil.saveIgnoreVersion(2)
    }

    /** Destroys every screen: EventBus and AppManager outlive a test. */
    @After
    fun stop() {
        // runCatching lets the teardown go on to the remaining controllers when destroying one
        // throws.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    private fun <T : Activity> build(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { controllers += it }.get()

    /** Builds the next screen started, which must be of [type]. */
    private fun <T : Activity> next(type: Class<T>): T {
        var intent: Intent? = null
        // Takes the first started intent from the application's queue; the assertion then fails if
        // it is of another type.
        waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(type.name, intent!!.component!!.className)
        return build(type, intent)
    }

    /** The password login, its agreement answered earlier and (if [tick]) its box ticked. */
    private fun passwordLogin(tick: Boolean = true): LoginPwdActivity {
        // Marks the agreement as answered, so the password screen does not open its dialog, which
        // would otherwise cover the form.
        MMKVUtil.saveIsShowAgree(true)
        return build(LoginPwdActivity::class.java).also { if (tick) it.findViewById<View>(R.id.cb_agreement).performClick() }
    }

    private fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun dialog(activity: FragmentActivity, tag: String): View {
        // Waits until the dialog is actually showing, not only added, and returns its window's
        // view, where the dialog's widgets live.
        waitFor { (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView
    }

    /** Answers the image code that [click] asks for, so that the stand-in sends an SMS code to [phone]. */
    private fun smsCode(activity: FragmentActivity, phone: String, click: () -> Unit): String {
        click()
        val codeDialog = dialog(activity, "imageCodeDialog")
        // Waits for the image to load, which means the server has issued its code.
        waitFor { codeDialog.findViewById<ImageView>(R.id.iv_code).drawable != null }
        // single() requires that exactly one image code has been issued so far, so the answer
        // cannot be ambiguous.
        codeDialog.findViewById<EditText>(R.id.ed_code).setText(server.imageCodes.values.single())
        codeDialog.findViewById<View>(R.id.tv_ok).performClick()
        // The SMS code is recorded by the server only once it accepts the image code.
        waitFor { server.smsCodes[phone] != null }
        return server.smsCodes[phone]!!
    }

    @Test
    fun theLauncherOpensThePasswordLoginWithoutATokenAndHomeWithOne() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        // Without a saved token the splash finishes at once and opens the password login.
        assertTrue(build(SplashActivity::class.java, launch).isFinishing)
        next(LoginPwdActivity::class.java)
        MMKVUtil.saveToken("token")
        // With a token saved, the same launch opens home instead.
        build(SplashActivity::class.java, launch)
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theAgreementIsAskedOnceAgreeingTicksTheBoxAndDisagreeingExits() {
        val controller = Robolectric.buildActivity(LoginPwdActivity::class.java).setup().also { controllers += it }
        val activity = controller.get()
        dialog(activity, "agreementDialog").findViewById<View>(R.id.tv_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Agreeing ticks the box by setting it selected.
        assertTrue(activity.findViewById<View>(R.id.cb_agreement).isSelected)
        // Stopping and resuming must not ask again, because the answer was stored.
        controller.pause().stop().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("agreementDialog"))

        MMKVUtil.saveIsShowAgree(false)
        val another = build(LoginPwdActivity::class.java)
        dialog(another, "agreementDialog").findViewById<View>(R.id.tv_cancel).performClick()
        // Disagreeing finishes the earlier login screen as well as the current one and leaves the
        // flag unset.
        assertTrue(activity.isFinishing && another.isFinishing)
        assertFalse(MMKVUtil.getIsShowAgree())
    }

    @Test
    fun submitNeedsAValidMobileAValidPasswordAndTheBoxTicked() {
        val activity = passwordLogin(tick = false)
        val submit = activity.findViewById<Button>(R.id.btn_submit)
        activity.type(R.id.ed_phone, "13800000001")
        activity.type(R.id.ed_password, "pass1234")
        // Phone and password are valid, but submit stays disabled until the box is ticked.
        assertFalse(submit.isEnabled)
        activity.click(R.id.cb_agreement)
        assertTrue(submit.isEnabled)
        // Ten digits, one short of the eleven of a valid mobile, disables submit again.
        activity.type(R.id.ed_phone, "1380000000")
        assertFalse(submit.isEnabled)
        activity.type(R.id.ed_phone, "13800000001")
        // Four characters are too short for a password, so submit is disabled again.
        activity.type(R.id.ed_password, "pass")
        assertFalse(submit.isEnabled)
    }

    @Test
    fun aSeededUserLandsOnHomeWithTheTokenSavedAndAWrongPasswordShowsTheServersMessage() {
        val activity = passwordLogin()
        activity.type(R.id.ed_phone, "13800000001")
        activity.type(R.id.ed_password, "wrong123")
        activity.click(R.id.btn_submit)
        // A wrong password keeps the user on the screen and shows the server's message as a toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        activity.type(R.id.ed_password, "pass1234")
        activity.click(R.id.btn_submit)
        // The right password finishes the login screen, opens home and stores both the token and
        // the phone.
        waitFor { activity.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNotNull(MMKVUtil.getToken())
        assertEquals("13800000001", MMKVUtil.getPhone())
    }

    @Test
    fun smsLoginOfANewPhoneGoesThroughTheInviteCodeToHome() {
        val password = passwordLogin()
        password.type(R.id.ed_phone, "13900000007")
        // The link to SMS login carries the phone typed so far to the next screen.
        password.click(R.id.tv_right)
        val login = next(LoginActivity::class.java)
        assertEquals("13900000007", login.findViewById<EditText>(R.id.ed_phone).text.toString())
        // Here the submit button first asks for the image code, then sends the SMS code.
        val code = smsCode(login, "13900000007") { login.click(R.id.btn_submit) }
        // tv_phone exists only once the screen has moved on to its code step.
        waitFor { login.findViewById<View?>(R.id.tv_phone) != null }
        login.type(R.id.ed_code, code)
        login.click(R.id.btn_submit)
        val invite = next(InviteCodeActivity::class.java)
        // A new phone gets no token yet: the token is saved only after the invite code is
        // accepted.
        assertNull(MMKVUtil.getToken())
        invite.type(R.id.ed_code, "HT0002")
        invite.click(R.id.btn_submit)
        next(HomeActivity::class.java)
        assertNotNull(MMKVUtil.getToken())
        // Reaching home finishes every login screen on the way.
        assertTrue(password.isFinishing && login.isFinishing && invite.isFinishing)
    }

    @Test
    fun aWechatAuthLogsInThroughThePasswordLoginAndAUserWithoutAPhoneBindsOne() {
        passwordLogin().click(R.id.tv_wechat)
        // The WeChat answer goes to the entry activity only, and the password login carries on
        // from it to the bind-phone screen.
        Robolectric.buildActivity(WXEntryActivity::class.java, LoginTest.wechatAnswer(SendAuth.Resp().apply { code = "auth-3" })).create()
        val bind = next(BindPhoneActivity::class.java)
        bind.type(R.id.ed_phone, "13900000006")
        // On this screen the send button starts the image-code step instead of the submit button.
        val code = smsCode(bind, "13900000006") { bind.click(R.id.tv_send) }
        bind.type(R.id.ed_code, code)
        bind.click(R.id.btn_submit)
        next(InviteCodeActivity::class.java)
        // Binding the phone still leads to the invite code, and no token is saved before it.
        assertNull(MMKVUtil.getToken())
    }
}
