/*
 * Drives the goods flow end to end under Robolectric against a local StubServer: the detail page,
 * the quantity and pay dialogs, Alipay, WeChat app and H5 payment, and the orders tabs. Each test
 * signs in, opens screens through helpers that record their controllers, and polls with waitFor
 * until the io work has reached the main looper. The tests also change the server's store, clock
 * offset and the PayTask.paid flag while they run, so @After puts that shared state back. Every
 * media player a screen creates is collected, so the video's lifecycle can be checked against the
 * page's.
 */
package cn.dalleren.huating.mvp.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.R
import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.mvp.WechatH5PayActivity
import cn.dalleren.huating.mvp.collect.view.OrderActivity
import cn.dalleren.huating.signIn
import cn.dalleren.huating.mvp.goods.view.GoodsDetailActivity
import cn.dalleren.huating.mvp.goods.view.PaySuccessActivity
import cn.dalleren.huating.wxapi.WXPayEntryActivity
import com.alipay.sdk.app.PayTask
import com.flyco.tablayout.SegmentTabLayout
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.wareroom.lib_http.HttpManager
import io.reactivex.plugins.RxJavaPlugins
import org.andresoviedo.android_3d_model_engine.view.ModelSurfaceView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import stubs.server.StubServer

/** Goods detail, ordering, paying (Alipay, WeChat app and H5) and the orders tabs, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class GoodsOrderPayTest {
    private val server = StubServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the Retrofit client is first read inside a test, after start() has run the server
     * and signed in.
     */
    private val api by lazy { HttpManager.retrofit.create(ApiService::class.java) }

    /** The screens a test opened: destroyed after it, or their countdowns tick on into the next tests. */
    private val screens = mutableListOf<ActivityController<out Activity>>()
    /**
     * Filled by the create listener in start(), in creation order; the H5 test expects exactly one
     * player.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun start() {
        server.start()
        signIn()
        // Every data source reports a 1000 ms duration and no preparation delay, so players
        // prepare at once on the looper clock.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // as on a device, a call in the wrong state throws
        ShadowMediaPlayer.setCreateListener { _, player -> player.invalidStateBehavior = InvalidStateBehavior.ASSERT; players += player }
    }

    @After
    fun stop() {
        // Pause, stop, destroy is the normal teardown order; destroying ends the countdowns and
        // releases the players.
        screens.forEach { it.pause().stop().destroy() }
        // Removes the error handler the H5 test installs, so later tests see RxJava's default
        // handling again.
        RxJavaPlugins.reset()
        // Resets the Alipay result that some tests turn to paid, so each test starts with an
        // unpaid answer.
        PayTask.paid = false
        server.stop()
    }

    /** Lets io work land on the main looper, and the screens' clock run, until [done] holds (400 rounds at most). */
    private fun waitFor(done: () -> Boolean) {
        // The check runs before any wait, so a condition that already holds returns at once.
        // ++rounds fails on reaching 400, which allows at most 399 rounds: about 8 s of real sleep
        // and about 20 s of looper time.
        var rounds = 0
        while (!done()) {
            assertTrue("timed out", ++rounds < 400)
            // The real sleep gives the io threads time to answer, and idleFor then moves the main
            // looper's clock by 50 ms and runs what is due, countdown ticks included.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = window.decorView.text(id)
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * A safe cast that yields null while no fragment has the tag, so callers can poll on it.
     */
    private fun FragmentManager.dialog(tag: String) = findFragmentByTag(tag) as DialogFragment?

    private fun openGoods(id: String) = Robolectric.buildActivity(GoodsDetailActivity::class.java,
        Intent(app, GoodsDetailActivity::class.java).putExtra("goodsID", id)).setup()
        .also { screens += it }.also { waitFor { it.get().text(R.id.tv_title).isNotEmpty() } }

    /** Taps the buy bar, leaves the quantity dialog open and returns its view. */
    private fun numDialog(goods: GoodsDetailActivity): View {
        goods.findViewById<View>(R.id.ll_submit).performClick()
        waitFor { goods.supportFragmentManager.dialog("GoodsNumDialog")?.view != null }
        return goods.supportFragmentManager.dialog("GoodsNumDialog")!!.requireView()
    }

    /** Buys [num] through the quantity dialog and returns the pay dialog's view. */
    private fun buy(goods: GoodsDetailActivity, num: Int): View {
        val dialog = numDialog(goods)
        repeat(num - 1) { dialog.findViewById<View>(R.id.iv_add).performClick() }
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        waitFor { goods.supportFragmentManager.dialog("PayDialogFragment")?.view != null }
        return goods.supportFragmentManager.dialog("PayDialogFragment")!!.requireView()
    }

    /**
     * Peeks first so that waiting does not use up the intent, then takes it, leaving the queue
     * without it.
     */
    private fun started(from: Activity): Intent? {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun detailShowsTheBuyBarTheCountdownOrTheEndedLabel() {
        // g1 is on sale: the buy bar is shown, and neither the countdown nor the ended label is.
        openGoods("g1").get().run {
            assertEquals(listOf("星河典藏·一号", "100份", "9.90", "剩余  3"),
                listOf(text(R.id.tv_title), text(R.id.tv_limit), text(R.id.tv_price), text(R.id.tv_count)))
            assertTrue(shown(R.id.ll_submit) && !shown(R.id.ll_count_down) && !shown(R.id.tv_end))
        }
        openGoods("g3").get().run {
            // The regex passes only while the countdown reads between 00:50:00 and 00:59:59. The
            // message argument prints the actual text on failure.
            assertTrue(text(R.id.tv_count_down), text(R.id.tv_count_down).matches(Regex("00:5\\d:\\d\\d")))
            assertTrue(shown(R.id.ll_count_down) && !shown(R.id.ll_submit) && !shown(R.id.tv_end))
            // a 3D goods: its model files come from the model host and go to the engine's view
            waitFor { findViewById<FrameLayout>(R.id.fl_3d_container).getChildAt(0) is ModelSurfaceView }
        }
        openGoods("g4").get().run {
            assertTrue(shown(R.id.tv_end) && !shown(R.id.ll_submit) && !shown(R.id.ll_count_down))
        }
        // when the sale opens, the page fetches the detail again (its stock changed meanwhile)
        val g3 = server.store.goods.first { it.id == "g3" }
        // With the start 3 s ahead, the countdown reaches zero after about 60 rounds of 50 ms of
        // looper time, well within waitFor's budget.
        g3.startTimestamp = System.currentTimeMillis() + 3000
        openGoods("g3").get().run {
            assertTrue(shown(R.id.ll_count_down))
            // The stock changes after the page has bound "3"-style data, so "剩余  7" can only
            // appear if the page fetches the detail again when the sale opens.
            g3.stock = 7
            waitFor { text(R.id.tv_count) == "剩余  7" }
        }
    }

    @Test
    fun quantityDialogStaysWithinTheStockAndTheUsersQuota() {
        // The test expects g2's limit to be 10: 12 taps stop there and disable the add button, and
        // 12 taps down stop at 1 and disable the less button.
        numDialog(openGoods("g2").get()).run {
            repeat(12) { findViewById<View>(R.id.iv_add).performClick() }
            assertEquals("10", text(R.id.tv_count))
            assertFalse(findViewById<View>(R.id.iv_add).isEnabled)
            repeat(12) { findViewById<View>(R.id.iv_less).performClick() }
            assertEquals("1", text(R.id.tv_count))
            assertFalse(findViewById<View>(R.id.iv_less).isEnabled)
        }
        // g1 allows 2 a user, and this user has bought one
        numDialog(openGoods("g1").get()).run { assertFalse(findViewById<View>(R.id.iv_add).isEnabled) }
    }

    @Test
    fun buyingTwoOrdersAndOpensThePayDialogAndTheUnpaidAlipayShowsTheFailure() {
        val goods = openGoods("g2").get()
        val pay = buy(goods, 2)
        // The amount is the unit price times the count: 2 × 19.90 = 39.80, where 19.90 is the unit
        // price the orders-tab test reads for g2.
        assertEquals(listOf("39.80", "x2"), listOf(pay.text(R.id.tv_amount), pay.text(R.id.tv_count)))
        // The server stored the order with the quantity chosen in the dialog, so the count is sent
        // with the order and not only shown.
        assertEquals(2L, server.store.orders.last().num)

        // PayTask.paid is still false here, so the Alipay call answers unpaid and the page must
        // show the failure toast without starting any screen.
        pay.findViewById<View>(R.id.btn_submit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertNull(shadowOf(goods).nextStartedActivity)
    }

    @Test
    fun paidAlipayReachesTheSuccessPageWithTheOrder() {
        PayTask.paid = true
        val goods = openGoods("g1").get()
        buy(goods, 1).findViewById<View>(R.id.btn_submit).performClick()
        // The page must start the success screen carrying the serial number of the order the
        // server just created.
        val intent = started(goods)!!
        assertEquals(server.store.orders.last().sn, intent.getStringExtra("orderSN"))
        Robolectric.buildActivity(PaySuccessActivity::class.java, intent).setup().get().run {
            waitFor { text(R.id.tv_title).isNotEmpty() }
            // The success page loads the order by that serial number; the hash field shows the
            // pending text because the server has issued no hash yet.
            assertEquals(listOf("星河典藏·一号", "x1", "￥9.90", "正在生成中"),
                listOf(text(R.id.tv_title), text(R.id.tv_count), text(R.id.tv_amount), text(R.id.tv_hash)))
        }
    }

    @Test
    fun wechatForAnH5GoodsOpensTheH5PageWithTheReferer() {
        val controller = openGoods("g2")
        val goods = controller.get()
        val pay = buy(goods, 1)
        // Selecting WeChat before submitting is what sends g2 down the H5 route instead of the app
        // SDK.
        pay.findViewById<View>(R.id.iv_wechat).performClick()
        pay.findViewById<View>(R.id.btn_submit).performClick()
        val intent = started(goods)!!
        assertEquals(WechatH5PayActivity::class.java.name, intent.component!!.className)
        val web = shadowOf(Robolectric.buildActivity(WechatH5PayActivity::class.java, intent).setup().get()
            .findViewById<WebView>(R.id.web_view))
        assertTrue(web.lastLoadedUrl.startsWith("https://wx.pay.example/h5pay?prepay_id=wx"))
        // The H5 page must send the API host as the Referer together with the prepay URL.
        assertEquals("https://api.sample.example", web.lastAdditionalHttpHeaders["Referer"])

        // back on the goods page, it binds again and starts its video again
        val errors = mutableListOf<Throwable>()
        // Any error RxJava would otherwise report as undeliverable is collected, and the list must
        // stay empty through the stop and restart.
        RxJavaPlugins.setErrorHandler { errors += it }
        // Clearing the count means the wait below can only pass once the page has bound fresh data
        // after resuming.
        goods.findViewById<TextView>(R.id.tv_count).text = ""
        val player = players.single()
        controller.pause().stop()
        // Stopping the page pauses the video, and it is not released.
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.state)
        controller.restart().start().resume()
        // Both must hold in the same round: the detail was rebound with stock 9 and the same
        // player has started again.
        waitFor { goods.text(R.id.tv_count) == "剩余  9" && player.state == ShadowMediaPlayer.State.STARTED }
        assertEquals(listOf<Throwable>(), errors)
        // Removed from screens so that @After does not destroy this controller a second time.
        controller.pause().stop().destroy().also { screens -= it }
        assertEquals(ShadowMediaPlayer.State.END, player.state)
    }

    @Test
    fun wechatsPayAnswerOpensTheSuccessPageWhenPaid() {
        // The order is created straight through the API, so only the WeChat answer path is
        // exercised.
        val sn = api.submitOrder("g1", "1").blockingFirst().data!!.sn!!
        fun answer(errCode: Int): Activity {
            // The PayResp carries the order serial number in extData, which the entry screen uses
            // to open that order's success page.
            val bundle = Bundle().also { PayResp().apply { this.errCode = errCode; extData = sn }.toBundle(it) }
            MMessageActV2.send(app, MMessageActV2.Args().apply {
                targetPkgName = app.packageName
                targetClassName = WXPayEntryActivity::class.java.name
                content = "weixin://sendresp?appid=wx0123456789abcdef"
                this.bundle = bundle
            })
            // Send starts an intent to the entry activity; the test takes that intent and adds the
            // token extra before building the activity from it.
            val intent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            return Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
        }
        // A cancelled payment closes the entry screen, shows the failure toast and opens nothing.
        answer(BaseResp.ErrCode.ERR_USER_CANCEL).run {
            assertTrue(isFinishing)
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(this).nextStartedActivity)
        }
        answer(BaseResp.ErrCode.ERR_OK).run {
            assertTrue(isFinishing)
            val intent = shadowOf(this).nextStartedActivity
            assertEquals(PaySuccessActivity::class.java.name, intent.component!!.className)
            assertEquals(sn, intent.getStringExtra("orderSN"))
        }
    }

    @Test
    fun ordersTabsListThePendingOrderWithItsPayButtonThenTheCancelledOne() {
        val sn = api.submitOrder("g2", "2").blockingFirst().data!!.sn!!

        /** Opens the orders, picks the tab [index] and returns the first row once the list is [ready]. */
        fun tab(index: Int, ready: (RecyclerView) -> Boolean): Pair<FragmentActivity, View> {
            val orders = Robolectric.buildActivity(OrderActivity::class.java).setup().also { screens += it }.get()
            val tabs = orders.findViewById<SegmentTabLayout>(R.id.tab_layout)
            (tabs.getTitleView(index).parent.parent as View).performClick()
            // Relies on the fragments being added in tab order, so the index picks the list for
            // that tab.
            val list = orders.supportFragmentManager.fragments[index].requireView()
                .findViewById<RecyclerView>(R.id.recycler_view)
            // A loaded list is not enough: the first row must also be laid out before it is
            // returned.
            waitFor { ready(list) && list.findViewHolderForAdapterPosition(0) != null }
            return orders to list.findViewHolderForAdapterPosition(0)!!.itemView
        }

        val (orders, item) = tab(1) {
            it.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.tv_pay) != null
        }
        // Status reads pending with the time left, between 00:10:00 and 00:19:59 left on the
        // order.
        assertTrue(item.text(R.id.tv_status), item.text(R.id.tv_status).matches(Regex("待付款 00:1\\d:\\d\\d")))
        val payButton = item.findViewById<View>(R.id.tv_pay)
        assertEquals(View.VISIBLE, payButton.visibility)

        PayTask.paid = true
        payButton.performClick()
        val fragment = orders.supportFragmentManager.fragments[1]
        waitFor { fragment.childFragmentManager.dialog("PayDialogFragment")?.view != null }
        val pay = fragment.childFragmentManager.dialog("PayDialogFragment")!!.requireView()
        // The dialog shows the unit price with its currency label, the count and the total: 2 ×
        // 19.90 = 39.80.
        assertEquals(listOf("19.90元", "x2", "39.80"), listOf(R.id.tv_price, R.id.tv_count, R.id.tv_amount).map { pay.text(it) })
        pay.findViewById<View>(R.id.btn_submit).performClick()
        // With PayTask.paid set, paying from the list starts the success screen for the same
        // serial number.
        assertEquals(sn, started(orders)!!.getStringExtra("orderSN"))

        // the server confirms no payment: the order expires after 15 minutes
        server.clockOffset = 16 * 60_000L
        // Tab 3 is read once it holds two rows; its first row must be the cancelled order, with no
        // pay button.
        val cancelled = tab(3) { it.adapter!!.itemCount == 2 }.second
        assertEquals("已取消", cancelled.text(R.id.tv_status))
        assertEquals(View.GONE, cancelled.findViewById<View>(R.id.tv_pay).visibility)
    }
}
