/*
 * Exercises the collection detail, transfer and transfer-record screens with Robolectric against a
 * StubServer, with RxJava io work moved onto the calling thread during each test. open() builds an
 * activity through setup() and idles 3 s so its requests' results are bound; helpers read row
 * texts from RecyclerViews. The detail test checks labels, tags, timeline lines and image saving
 * with and without storage permission; the transfer test moves a copy to another user and checks
 * both users' lists and records.
 */
package cn.dalleren.huating.mvp.collect

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.collect.view.CollectDetailActivity
import cn.dalleren.huating.mvp.collect.view.EnableHandselActivity
import cn.dalleren.huating.mvp.collect.view.HandlesRecordActivity
import cn.dalleren.huating.mvp.collect.view.HandselActivity
import cn.dalleren.huating.signIn
import com.flyco.tablayout.CommonTabLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.File
import java.time.Duration

/** Collection detail, transfer and transfer records, through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CollectScreensTest {
    private val server = StubServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server.start()
        // Requests run at once on the caller's thread; their results arrive as the main looper idles.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun stop() {
        // Restores the default schedulers so later tests use real io threads.
        RxJavaPlugins.reset()
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    private fun <A : Activity> open(type: Class<A>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /**
     * Fails with a null pointer when the row is not laid out.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(it).text(id) }
    private fun Activity.list() = findViewById<RecyclerView>(R.id.recycler_view)

    @Test
    fun detailShowsTagsAndTimelineAndSavesTheImageOnlyWithStorage() {
        signIn("13800000001", "pass1234")
        // The extras name the collection and goods the detail screen loads.
        val intent = Intent(app, CollectDetailActivity::class.java).putExtra("collectID", "c4").putExtra("goodsID", "g1")
        val detail = open(CollectDetailActivity::class.java, intent)
        val page = detail.window.decorView
        assertEquals("星河典藏·一号", page.text(R.id.tv_title))
        assertEquals("藏家一号", page.text(R.id.tv_collector))
        assertEquals("0x9d8c7b6a5f4e3d2c1b0a99887766554433221100", page.text(R.id.tv_hash))
        // Only the prefix is fixed; the rest of the ranking text is not checked.
        assertTrue(page.text(R.id.tv_ranking).startsWith("您是 2位"))
        val tags = detail.findViewById<ViewGroup>(R.id.tag_container)
        assertEquals(listOf("限量", "图片"), (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })
        val timeline = detail.list()
        assertEquals(listOf("2/100", "1/100"), timeline.texts(R.id.tv_sn))
        val lines = (0..1).map { listOf(R.id.view_line_1, R.id.view_line_2).map { id -> timeline.row(it).findViewById<View>(id).visibility } }
        // The first row hides its upper line and the last row its lower one.
        assertEquals(listOf(listOf(View.INVISIBLE, View.VISIBLE), listOf(View.VISIBLE, View.INVISIBLE)), lines)

        detail.findViewById<View>(R.id.btn_submit).performClick()
        val asked = shadowOf(detail).lastRequestedPermission
        // Saving first asks for both storage permissions.
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // Both denied: the screen answers with a toast instead of saving.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        idle()
        assertEquals("你尚未开启读写权限", ShadowToast.getTextOfLatestToast())

        // With both granted the save runs on the next click.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        detail.findViewById<View>(R.id.btn_submit).performClick()
        idle()
        val toast = ShadowToast.getTextOfLatestToast()
        // File.length is 0 for a missing file, so this proves a non-empty file exists at the path
        // given after the prefix.
        assertTrue(toast, toast.startsWith("图片保存至") && File(toast.removePrefix("图片保存至")).length() > 0)
    }

    @Test
    fun transferMovesTheCopyAndIsRecordedOnBothSides() {
        signIn("13800000001", "pass1234")
        val mine = open(EnableHandselActivity::class.java)
        // The seeded user starts with two transferable items.
        assertEquals(listOf("星河典藏·一号", "山海·视频藏品"), mine.list().texts(R.id.tv_title))
        mine.list().row(1).findViewById<View>(R.id.tv_handsel).performClick()
        // Opens HandselActivity with the exact intent the row click started.
        val handsel = open(HandselActivity::class.java, shadowOf(mine).nextStartedActivity)
        val phone = handsel.findViewById<EditText>(R.id.ed_phone)
        val submit = handsel.findViewById<View>(R.id.btn_submit)
        phone.setText("13900000009")
        // A phone alone does not enable submit; a hash must be picked too.
        assertFalse(submit.isEnabled)
        handsel.findViewById<View>(R.id.tv_hash).performClick()
        idle()
        // Picking the first row of the hash dialog fills the hash field.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        assertEquals("0x7ac91e2b4d3f5a6c8e0b1d2f3a4c5e6f7a8b9c0d", handsel.window.decorView.text(R.id.tv_hash))
        assertTrue(submit.isEnabled)
        // A seven-digit phone disables submit again.
        phone.setText("1390000")
        assertFalse(submit.isEnabled)
        phone.setText("13900000009")
        submit.performClick()
        idle()
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast())
        // An unknown recipient shows the server's message and keeps the screen open.
        assertFalse(handsel.isFinishing)

        phone.setText("13800000003")
        submit.performClick()
        idle()
        assertEquals("转赠成功", ShadowToast.getTextOfLatestToast())
        // Success finishes the screen.
        assertTrue(handsel.isFinishing)
        // The sent item is gone from the sender's list.
        assertEquals(listOf("星河典藏·一号"), open(EnableHandselActivity::class.java).list().texts(R.id.tv_title))
        val sent = open(HandlesRecordActivity::class.java)
        assertEquals("赠送记录", sent.findViewById<CommonTabLayout>(R.id.tab_layout).getTitleView(0).text)
        // Tab 0 lists the sent record with the recipient's phone masked.
        assertEquals(listOf("赠送给 138****0003"), records(sent, 0).texts(R.id.tv_phone))

        // Signing in as the recipient replaces the stored token.
        signIn("13800000003", "pass0003")
        assertEquals(listOf("山海·视频藏品"), open(EnableHandselActivity::class.java).list().texts(R.id.tv_title))
        val received = open(HandlesRecordActivity::class.java)
        // The idle lets the second tab's list bind before it is read.
        received.findViewById<CommonTabLayout>(R.id.tab_layout).currentTab = 1
        idle()
        assertEquals("获得记录", received.findViewById<CommonTabLayout>(R.id.tab_layout).getTitleView(1).text)
        assertEquals(listOf("山海·视频藏品" to "来自 138****0001"), records(received, 1).let { list ->
            (0 until list.adapter!!.itemCount).map { list.row(it).text(R.id.tv_title) to list.row(it).text(R.id.tv_phone) }
        })
    }

    /**
     * Takes the fragment at the tab's index in the fragment manager's list.
     */
    private fun records(activity: FragmentActivity, tab: Int) =
        activity.supportFragmentManager.fragments[tab].requireView().findViewById<RecyclerView>(R.id.recycler_view)
}
