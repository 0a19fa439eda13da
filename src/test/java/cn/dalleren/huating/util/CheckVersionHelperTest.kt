/*
 * Runs CheckVersionHelper.checkVersion from a BlindBoxSuccessActivity against StubServer. The
 * server's store.config decides the advertised Android version, the update text and the force
 * flag, and tests change it before a check. check() knows a run has finished by counting log lines
 * under the helper's TAG, then returns the dialog that run showed, or null. The default helper is
 * the automatic check, which skips a version that is not newer or is ignored in MMKV.
 * CheckVersionHelper(false) is the manual check, which still offers an ignored version.
 */
package cn.dalleren.huating.util

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.activities.view.BlindBoxSuccessActivity
import cn.dalleren.huating.waitFor
import com.wareroom.lib_base.utils.cache.MMKVUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.server.StubServer
import java.io.File

/** CheckVersionHelper as the app calls it, in an activity, against the stand-in's config and APK. */
@RunWith(RobolectricTestRunner::class)
class CheckVersionHelperTest {
    private val server = StubServer()
    private val config = server.store.config
    private val activity by lazy { Robolectric.buildActivity(BlindBoxSuccessActivity::class.java).setup().get() }

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs a check until the helper has read the answer (it logs twice); returns the dialog it showed. */
    private fun check(helper: CheckVersionHelper = CheckVersionHelper()): Dialog? {
        // The target counts from the current total, so several checks in one test work: a second
        // check waits for the fourth line.
        val logs = ShadowLog.getLogsForTag(CheckVersionHelper.TAG).size + 2
        val before = ShadowDialog.getLatestDialog()
        helper.checkVersion(activity)
        waitFor { ShadowLog.getLogsForTag(CheckVersionHelper.TAG).size == logs }
        // Compared by identity with the dialog that was latest before the call, and it must be
        // showing, so an earlier check's dialog is never returned again.
        return ShadowDialog.getLatestDialog().takeIf { it !== before && it?.isShowing == true }
    }

    private fun Dialog.click(id: Int) {
        findViewById<TextView>(id).performClick()
        // Idling the main looper lets work posted by the click run before the test asserts.
        idle()
    }

    @Test
    fun aNewerVersionShowsTheUpdateTextAndConfirmingDownloadsAndInstalls() {
        // The seeded config advertises version 2, the version the cancel test finds stored as
        // ignored, so the automatic check shows a dialog.
        val dialog = check()!!
        assertEquals(config.androidUpdateInfo, dialog.findViewById<TextView>(R.id.tv_msg).text.toString())
        assertEquals("取消", dialog.findViewById<TextView>(R.id.btn_left).text.toString())
        dialog.click(R.id.btn_submit)
        assertFalse(dialog.isShowing)
        var install: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The downloaded file that the install intent points to must match the APK beside the
        // server byte for byte.
        assertArrayEquals(File("stubs/server/huating_2.apk").readBytes(), File(install!!.data!!.path!!).readBytes())
    }

    @Test
    fun theAutomaticCheckSkipsTheSameOrAnIgnoredVersionAndTheManualOneDoesNot() {
        // Version 1 is not newer, so neither the automatic nor the manual check shows a dialog.
        config.androidVersion = "1"
        assertNull(check())
        assertNull(check(CheckVersionHelper(false)))
        config.androidVersion = "2"
        MMKVUtil.saveIgnoreVersion(2)
        // The ignored version 2 stops only the automatic check.
        assertNull(check())
        assertTrue(check(CheckVersionHelper(false))!!.isShowing)
    }

    @Test
    fun cancellingAForcedUpdateExitsTheAppAndANormalOneIgnoresTheVersion() {
        check()!!.click(R.id.btn_left)
        assertEquals(2, MMKVUtil.getIgnoreVersion())
        assertFalse(activity.isFinishing)
        // The manual helper is needed below because cancelling above stored version 2 as ignored,
        // so the automatic check would skip it.
        config.androidUpdateForce = "on"
        val forced = check(CheckVersionHelper(false))!!
        assertEquals("退出APP", forced.findViewById<TextView>(R.id.btn_left).text.toString())
        forced.click(R.id.btn_left)
        assertTrue(activity.isFinishing)
    }
}
