/*
 * Opens the activities-tab screens with Robolectric and their real layouts, then drives the main
 * looper with idle(), which advances the clock so delayed work runs. Checks the fusion list's
 * refresh, load-more and row click, the fusion detail's goods grid and gallery, the blind box
 * grid, the blind box success screen and the rank screen's status bar and title.
 */
package cn.dalleren.huating.mvp.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.activities.view.BlindBoxActivity
import cn.dalleren.huating.mvp.activities.view.BlindBoxSuccessActivity
import cn.dalleren.huating.mvp.activities.view.FusionActivity
import cn.dalleren.huating.mvp.activities.view.FusionDetailActivity
import cn.dalleren.huating.mvp.activities.view.RankActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wareroom.lib_base.utils.DimensionUtils
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The activities tab's screens, opened as the app opens them, with their real layouts. */
@RunWith(RobolectricTestRunner::class)
class ActivitiesScreensTest {

    /**
     * 0 seconds runs only what is due now; larger values also run tasks delayed up to that time.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun fusionListRefreshesLoadsMoreAndOpensTheDetail() {
        val controller = Robolectric.buildActivity(FusionActivity::class.java).setup()
        // Recreating must leave a single fragment, not add a second one.
        assertEquals(1, controller.recreate().get().supportFragmentManager.fragments.size)
        val activity = controller.get()
        idle()
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        refresh.autoRefresh()
        idle(3)
        assertEquals(10, list.adapter!!.itemCount)
        // A second refresh replaces the 10 items instead of appending.
        refresh.autoRefresh()
        idle(3)
        assertEquals(10, list.adapter!!.itemCount)
        // Load more appends the next page: 10 + 10 = 20.
        refresh.autoLoadMore()
        idle(3)
        assertEquals(20, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The click is seen as the next started Activity intent; nothing is launched.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FusionDetailActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun fusionDetailShowsElevenGoodsAndATwoPageGallery() {
        val activity = Robolectric.buildActivity(FusionDetailActivity::class.java).setup().get()
        idle(1)
        val goods = activity.findViewById<RecyclerView>(R.id.recycler_view_goods)
        assertEquals(11, goods.adapter!!.itemCount)
        for (position in 0 until 11) {
            val count = goods.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_count)
            // Even rows show 0/1 and odd rows 1/1.
            assertEquals(if (position % 2 == 0) "0/1" else "1/1", count.text.toString())
        }
        assertEquals(2, activity.findViewById<Banner<*, *>>(R.id.recycler_view).realCount)
    }

    @Test
    fun blindBoxShowsTenCellsAfterASecond() {
        val activity = Robolectric.buildActivity(BlindBoxActivity::class.java).setup().get()
        // Cells appear only after the one-second idle.
        idle(1)
        assertEquals(10, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun blindBoxSuccessOpens() {
        val controller = Robolectric.buildActivity(BlindBoxSuccessActivity::class.java).setup()
        assertTrue(controller.get().window.decorView.isShown)
    }

    @Test
    fun rankSizesItsStatusBarAndShowsTheRulesButton() {
        val activity = Robolectric.buildActivity(RankActivity::class.java, Intent()).setup().get()
        idle()
        val statusBar = activity.findViewById<View>(R.id.status_bar)
        // The status bar spacer takes its height from DimensionUtils, and that height must be
        // positive.
        assertEquals(DimensionUtils.getStatusBarHeight(activity), statusBar.layoutParams.height)
        assertTrue(statusBar.layoutParams.height > 0)
        assertEquals("推荐规则", activity.findViewById<TextView>(R.id.title_right).text.toString())
    }
}
