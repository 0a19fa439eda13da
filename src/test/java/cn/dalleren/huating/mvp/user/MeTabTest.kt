/*
 * Loads MeFragment into a bare FragmentActivity against a StubServer and checks the user details,
 * the clipboard copies and the collection list it fills. start() points RxJava's io scheduler to
 * trampoline before signing in, and stop() resets it. Requests therefore run synchronously, and
 * their results are delivered as the main looper is idled, which is why the test idles for three
 * seconds after adding the fragment. Shown values are masked or shortened while copied ones are
 * whole, so the two checks compare different forms of the same data.
 */
package cn.dalleren.huating.mvp.user

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.collect.view.CollectDetailActivity
import cn.dalleren.huating.mvp.user.view.MeFragment
import cn.dalleren.huating.signIn
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.time.Duration

/** The me tab (MeFragment) against the backend stand-in: the user's details, the copy actions and the collections with their pictures. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    private val server = StubServer()
    /**
     * Source of the clipboard service read after each copy.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server.start()
        // Requests run at once on the caller's thread; their results arrive as the main looper idles.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        signIn("13800000001", "pass1234")
    }

    @After
    fun stop() {
        // Reset before stopping, so later tests get the default io scheduler.
        RxJavaPlugins.reset()
        server.stop()
    }

    @Test
    fun showsTheUserCopiesHisDetailsAndOpensACollection() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, before the looper is idled.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MeFragment.newInstance()).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val page = host.window.decorView
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        // The hash shows its first six and last six characters, 0x8f3a and 91c5d3 of the full hash
        // copied below, joined by three dots.
        assertEquals(
            listOf("藏家一号", "LV2", "手机号码:138****0001", "0x8f3a...91c5d3", "3"),
            listOf(R.id.tv_nick, R.id.tv_level, R.id.tv_phone, R.id.tv_hash, R.id.tv_count).map(::text)
        )

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val copies = listOf(R.id.ll_hash, R.id.tv_invite, R.id.tv_phone).map {
            // Cleared before each click, so the toast read belongs to that click and not an
            // earlier one.
            ShadowToast.reset()
            page.findViewById<View>(it).performClick()
            clipboard.primaryClip!!.getItemAt(0).text.toString() to ShadowToast.getTextOfLatestToast()
        }
        assertEquals(
            listOf("0x8f3a9c2e71d4b6a05e9f1c3d7b2a4e6f8091c5d3", "HT0001", "13800000001").map { it to "复制成功" }, copies
        )

        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // Every position must already have a view holder, so all collection rows have to be laid
        // out.
        val rows = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("星河典藏·一号" to "x2", "山海·视频藏品" to "x1"), rows.map {
            it.findViewById<TextView>(R.id.tv_title).text.toString() to it.findViewById<TextView>(R.id.tv_count).text.toString()
        })
        // Glide fetches the goods picture from the stand-in through lib_http's client.
        await { rows[0].findViewById<ImageView>(R.id.iv_cover).drawable != null }
        rows[0].performClick()
        val detail = shadowOf(host).nextStartedActivity
        assertEquals(CollectDetailActivity::class.java.name, detail.component!!.className)
        // The first row passes collection c4 and goods g1 to CollectDetailActivity as extras.
        assertEquals("c4" to "g1", detail.getStringExtra("collectID") to detail.getStringExtra("goodsID"))
    }
}
