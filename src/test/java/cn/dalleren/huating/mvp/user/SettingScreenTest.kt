/*
 * Drives SettingActivity under Robolectric against a fresh StubServer, signed in as 13800000001
 * before each test. The tests check the row labels built from that user's record, which screen
 * each row click starts, the toasts shown when no user info has loaded, and the logout dialog. The
 * record is read and edited through server.store. Edits must come before the screen is built,
 * because the screen fetches user info when it is set up.
 */
package cn.dalleren.huating.mvp.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.SplashActivity
import cn.dalleren.huating.mvp.user.view.AboutActivity
import cn.dalleren.huating.mvp.user.view.AddressListActivity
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** SettingActivity against the backend stand-in, signed in as the seed's first user. */
@RunWith(RobolectricTestRunner::class)
class SettingScreenTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server and
     * store, and edits to the store do not carry over.
     */
    private val server = StubServer()
    /**
     * A getter, so each use looks the user up again in the live store. Changes made through it
     * reach later server answers, not a screen that has already loaded.
     */
    private val user get() = server.store.users.first { it.id == "u1" }

    @Before
    fun start() {
        server.start()
        signIn("13800000001", "pass1234")
    }

    @After
    fun stop() = server.stop()

    /** The settings screen once the user info has arrived. */
    private fun open(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        .also { screen -> await { screen.text(R.id.tv_rel_name_status) != "" } }

    /** Clicks the row and returns the screen it starts (null: none). */
    private fun SettingActivity.route(row: Int): Intent? {
        // performClick runs the row's click listener at once, so anything it starts is already
        // queued when the next line reads it.
        findViewById<View>(row).performClick()
        // nextStartedActivity removes the intent it returns from the shadow's queue, so each route
        // call sees only its own click. It gives null when the click started nothing, for example
        // when it only showed a toast.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Compares class names. A null intent gives a null name, so the failure message still shows
     * the expected class.
     */
    private fun assertOpens(expected: Class<*>, intent: Intent?) = assertEquals(expected.name, intent?.component?.className)

    @Test
    fun verifiedNotYetWithPhoneAndPassword() {
        val screen = open()
        // The seeded u1 has no real name, so the status reads as not verified and the check icon
        // stays invisible.
        assertEquals("未认证", screen.text(R.id.tv_rel_name_status))
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.iv_rel_name_status).visibility)
        // The phone is masked to its first three and last four digits: 13800000001 becomes
        // 138****0001.
        assertEquals("138****0001", screen.text(R.id.tv_phone))
        assertEquals("重置密码", screen.text(R.id.tv3))
        assertEquals("13800000001", MMKVUtil.getPhone())
        assertEquals("藏家一号", MMKVUtil.getNickName())

        assertOpens(RelNameActivity::class.java, screen.route(R.id.cl_rel_name))
        assertOpens(PhoneActivity::class.java, screen.route(R.id.cl_phone))
        val password = screen.route(R.id.cl_password)
        // The password row's class is not checked here. Instead, its intent is handed to
        // PasswordSetActivity, whose title must come out as the reset mode, so the intent has to
        // carry that mode.
        assertEquals("重置密码", Robolectric.buildActivity(PasswordSetActivity::class.java, password).setup().get().title)
        assertOpens(AddressListActivity::class.java, screen.route(R.id.cl_address))
        assertOpens(AboutActivity::class.java, screen.route(R.id.cl_about))
    }

    @Test
    fun verifiedWithoutPhoneOrPassword() {
        // All four fields are changed before open(), so the screen's first fetch sees a verified
        // user with no phone and no password.
        user.apply { realName = "李四"; idCard = "11010519491231002X"; phone = ""; password = "" }
        val screen = open()
        assertEquals("已认证", screen.text(R.id.tv_rel_name_status))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv_rel_name_status).visibility)
        assertEquals("未绑定", screen.text(R.id.tv_phone))
        assertEquals("设置密码", screen.text(R.id.tv3))

        assertOpens(RelNameStatusActivity::class.java, screen.route(R.id.cl_rel_name))
        assertOpens(PhoneChangeActivity::class.java, screen.route(R.id.cl_phone))
        // With no phone bound, the password row starts nothing and only toasts, asking for a phone
        // to be bound first.
        assertNull(screen.route(R.id.cl_password))
        assertEquals("您尚未绑定手机号，请先绑定手机号", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutUserInfoTheRowsOnlyToast() {
        // Maps the API host to port 1 on loopback, where nothing listens, so the user-info request
        // fails to connect.
        System.setProperty(HttpManager.HOSTS_PROPERTY, "api.sample.example=127.0.0.1:1")
        // Built directly rather than through open(), whose wait for the status text would never
        // end once the fetch fails.
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Waits for the failure toast so the rows below are clicked only after the load has given
        // up.
        await { ShadowToast.getTextOfLatestToast() == "网络连接失败" }
        for (row in listOf(R.id.cl_rel_name, R.id.cl_phone, R.id.cl_password)) {
            // Cleared on every pass, so the assertion below sees this row's toast and not the one
            // left by the previous row.
            ShadowToast.reset()
            assertNull(screen.route(row))
            assertEquals("暂未获取到用户信息", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun logoutConfirmedInTheDialogClearsTheTokenAndClosesTheScreens() {
        // Started first so it sits below the settings screen. The logout must finish it as well as
        // the screen that was clicked.
        val below = Robolectric.buildActivity(PhoneActivity::class.java).setup().get()
        val screen = open()
        screen.findViewById<View>(R.id.cl_login_out).performClick()
        val dialog = screen.dialogView("MessageDialog")
        assertEquals("是否确认退出登录？", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        assertNull(MMKVUtil.getToken())
        assertTrue(screen.isFinishing && below.isFinishing)
        // The splash screen is started from the settings screen itself, so its shadow queue holds
        // the intent.
        assertEquals(SplashActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
