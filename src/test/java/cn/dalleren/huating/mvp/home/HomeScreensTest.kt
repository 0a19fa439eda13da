/*
 * Opens HomeActivity signed in against a StubServer and walks its home and activities tabs and the
 * screens they lead to. The helpers settle() and tab() switch the bottom navigation, then let the
 * io threads answer and the main looper deliver before reading views. Started screens are read
 * from the application's queue of started intents by next(), which skips the ones of other types.
 * Rows are read by binding them through the list's own adapter, so rows that are off screen count
 * too. Home controllers are kept so @After can destroy them.
 */
package cn.dalleren.huating.mvp.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.R
import cn.dalleren.huating.event.ShowCollectEvent
import cn.dalleren.huating.mvp.WebActivity
import cn.dalleren.huating.mvp.activities.view.BlindBoxActivity
import cn.dalleren.huating.mvp.activities.view.FusionActivity
import cn.dalleren.huating.mvp.exchange.view.ExchangeActivity
import cn.dalleren.huating.mvp.exchange.view.ExchangeSuccessActivity
import cn.dalleren.huating.mvp.goods.view.GoodsDetailActivity
import cn.dalleren.huating.mvp.home.view.HomeActivity
import cn.dalleren.huating.signIn
import com.flyco.tablayout.CommonTabLayout
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_base.widget.bottomnavigation.ShowHiddenNavigation
import com.youth.banner.Banner
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.time.Duration

/** HomeActivity's home and activities tabs and the screens they open, signed in against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StubServer()

    @Before
    fun start() {
        server.start()
        // Saved before any home is built, together with signing in, so the home starts in the same
        // state for every test.
        MMKVUtil.saveIgnoreVersion(2)
        signIn()
    }

    private val homes = mutableListOf<ActivityController<HomeActivity>>()

    /** Destroys the home screens: their goods countdown would tick on into the next tests. */
    @After
    fun stop() {
        homes.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /** Lets the io threads answer and the main looper deliver. */
    private fun settle() = repeat(6) {
        // Six rounds of 150 ms real sleep and 1 s of looper time: about 0.9 s of waiting and 6 s
        // of looper clock per settle.
        Thread.sleep(150)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().also { homes += it }.get().also { settle() }

    private fun tab(home: HomeActivity, index: Int): View {
        home.findViewById<ShowHiddenNavigation>(R.id.nav_bar).getChildAt(index).performClick()
        settle()
        // Reaches the fragment by the navigation's tag, formed from the tab index:
        // "ShowHiddenNavigation0" for the home tab.
        return home.supportFragmentManager.findFragmentByTag("ShowHiddenNavigation$index")!!.requireView()
    }

    private fun next(kind: Class<*>): Intent =
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == kind.name }

    /** Title and the sale state shown, through a row bound as the list binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { i ->
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds a fresh holder for each position through the same adapter, so every
        // row is read whether or not it is laid out.
        val row = adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
        // Exactly one of the three sale-state labels is expected to be visible; if none is,
        // first() throws.
        val state = listOf(R.id.tv_status_sale, R.id.tv_status_count_down, R.id.tv_status_sold_out)
            .map { row.findViewById<TextView>(it) }.first { it.visibility == View.VISIBLE }
        "${row.findViewById<TextView>(R.id.tv_title).text} ${state.text}"
    }

    @Test
    fun homeShowsCategoriesBannerRecommendationAndGoodsWithTheirSaleState() {
        val view = tab(home(), 0)
        val tabs = view.findViewById<CommonTabLayout>(R.id.tab_layout)
        assertEquals(listOf("全部藏品", "图片藏品", "视频藏品", "3D藏品"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        // realCount counts the banner's items without the copies a looping banner may add.
        assertEquals(2, view.findViewById<Banner<*, *>>(R.id.banner).realCount)
        assertEquals("未来·3D模型", view.findViewById<TextView>(R.id.tv_recommend_title).text.toString())
        val rows = rows(view.findViewById(R.id.recycler_view))
        // Rows read as title, then sale state; the two on sale show their sold count.
        assertEquals(listOf("星河典藏·一号 抢购中 97 已抢", "山海·视频藏品 抢购中 40 已抢"), rows.take(2))
        // g3's sale has not begun, so its row shows the countdown instead.
        assertTrue(rows[2], rows[2].startsWith("未来·3D模型 即将开售 00:"))
        assertEquals("青瓷·典藏 已售罄", rows[3])
    }

    @Test
    fun withNoCategoriesTheHomeTabListsAllGoods() {
        // With no categories in the store, the tab strip keeps a single tab and the list falls
        // back to all four goods.
        server.store.goodsCats.clear()
        val view = tab(home(), 0)
        assertEquals(1, view.findViewById<CommonTabLayout>(R.id.tab_layout).tabCount)
        assertEquals(4, rows(view.findViewById(R.id.recycler_view)).size)
    }

    @Test
    fun aCategoryListsOnlyItsGoodsAndAGoodsOpensItsDetail() {
        val home = home()
        val view = tab(home, 0)
        (view.findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        settle()
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("山海·视频藏品 抢购中 40 已抢"), rows(list))
        // The click must start the detail screen with the row's goods id.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("g2", next(GoodsDetailActivity::class.java).getStringExtra("goodsID"))
    }

    @Test
    fun anUnverifiedUserWithoutPasswordSeesBothBannersAndClosesThem() {
        // The user has no password and is unverified, so the home shows both prompts.
        server.store.users.first { it.id == "u1" }.password = ""
        val home = home()
        val banners = listOf(R.id.ll_rel_name, R.id.ll_set_password).map { home.findViewById<View>(it) }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), banners.map { it.visibility })
        home.findViewById<View>(R.id.iv_cancel_real_name).performClick()
        home.findViewById<View>(R.id.iv_cancel_set_password).performClick()
        // Gives the main looper a second so the posted hide work runs before the visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(View.GONE, View.GONE), banners.map { it.visibility })
    }

    @Test
    fun theActivitiesTabOpensTheRankingPageFusionAndBlindBox() {
        val view = tab(home(), 1)
        // The first activity row opens the web page, which the test builds to check its title.
        view.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val web = Robolectric.buildActivity(WebActivity::class.java, next(WebActivity::class.java)).setup().get()
        assertEquals("排行榜", web.findViewById<TextView>(com.wareroom.lib_base.R.id.title_text).text.toString())
        view.findViewById<View>(R.id.tv_fusion).performClick()
        next(FusionActivity::class.java)
        view.findViewById<View>(R.id.tv_blind_box).performClick()
        next(BlindBoxActivity::class.java)
    }

    @Test
    fun exchangeShowsTheGrantedCollectionsAndLeadsToTheMeAndHomeTabs() {
        val home = home()
        val nav = home.findViewById<ShowHiddenNavigation>(R.id.nav_bar)
        // Each call switches to the activities tab, taps exchange and builds the exchange screen
        // from the intent it started.
        fun exchange() = Robolectric.buildActivity(ExchangeActivity::class.java, tab(home, 1).findViewById<View>(R.id.tv_exchange)
            .let { it.performClick(); next(ExchangeActivity::class.java) }).setup().get()
        fun ExchangeActivity.redeem(code: String): ExchangeSuccessActivity? {
            findViewById<EditText>(R.id.ed_code).setText(code)
            findViewById<Button>(R.id.btn_submit).performClick()
            settle()
            // When the code is refused no screen is started, and the caller then checks the toast.
            val intent = shadowOf(app).nextStartedActivity ?: return null
            return Robolectric.buildActivity(ExchangeSuccessActivity::class.java, intent).setup().get()
        }
        val visible = { page: ExchangeSuccessActivity, id: Int -> page.findViewById<View>(id).visibility == View.VISIBLE }

        val first = exchange()
        // A code granting two collections shows the grid and hides the single layout.
        val grid = first.redeem("HTDUO2026")!!
        assertTrue(visible(grid, R.id.recycler_view) && !visible(grid, R.id.single_container))
        assertEquals(2, grid.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        // The grid's link to my collections switches home to tab 2 and finishes both the exchange
        // and the success screens, while home stays.
        grid.findViewById<View>(R.id.tv_my_collect).performClick()
        assertEquals(2, nav.getCheckedTab())
        assertTrue(first.isFinishing && grid.isFinishing && !home.isFinishing)

        val second = exchange()
        // A second use of the same code starts nothing and shows the server's message.
        assertNull(second.redeem("HTDUO2026"))
        assertEquals("兑换码已被使用", ShadowToast.getTextOfLatestToast())
        // A code granting one collection shows the single layout with that goods' name.
        val single = second.redeem("HTSOLO2026")!!
        assertTrue(visible(single, R.id.single_container) && !visible(single, R.id.recycler_view))
        assertEquals("未来·3D模型", single.findViewById<TextView>(R.id.tv_goods_name).text.toString())
        single.findViewById<View>(R.id.tv_home).performClick()
        assertEquals(0, nav.getCheckedTab())
        assertTrue(second.isFinishing && single.isFinishing && !home.isFinishing)
        // Posting the event directly moves home to tab 2, so the home listens for it on the
        // default EventBus.
        EventBus.getDefault().post(ShowCollectEvent())
        assertEquals(2, nav.getCheckedTab())
    }
}
