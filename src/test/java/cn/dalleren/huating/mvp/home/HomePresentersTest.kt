/*
 * Tests two presenters directly, with a fake Screen that implements both view contracts and
 * records each callback as a string. The helper run clears the record, calls the presenter and
 * polls until some callback other than showLoading arrives, then returns the last one. Against a
 * StubServer it checks the home goods paging, the server clock being adopted, the binding on a
 * network failure, and that an exchange code grants collections once.
 */
package cn.dalleren.huating.mvp.home

import android.content.ContextWrapper
import cn.dalleren.huating.bean.BannerBean
import cn.dalleren.huating.bean.ExchangeResultBean
import cn.dalleren.huating.bean.GoodsCatBean
import cn.dalleren.huating.bean.GoodsItemBean
import cn.dalleren.huating.mvp.exchange.contract.ExchangeContract
import cn.dalleren.huating.mvp.exchange.presenter.ExchangePresenter
import cn.dalleren.huating.mvp.home.contract.HomeContract
import cn.dalleren.huating.mvp.home.presenter.HomePresenter
import cn.dalleren.huating.signIn
import cn.dalleren.huating.util.SystemTimeManager
import cn.dalleren.huating.waitFor
import com.wareroom.lib_http.HttpManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer
import kotlin.math.abs

/** The rules of the home list and of exchange codes, through their presenters against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomePresentersTest {
    /**
     * Only showLoading, showMessage, bindGoodsList and onExchangeSuccess record anything; the
     * other bind calls are ignored, so run waits only on these.
     */
    class Screen : ContextWrapper(RuntimeEnvironment.getApplication()), HomeContract.View, ExchangeContract.View {
        val calls = mutableListOf<String>()
        var granted = listOf<ExchangeResultBean>()

        override fun showLoading() { calls += "showLoading" }
        override fun hideLoading() {}
        override fun showMessage(message: String, isError: Boolean) { calls += "message $message" }
        override fun bindGoodsCat(data: List<GoodsCatBean?>?) {}
        override fun bindBanner(data: List<BannerBean?>?) {}
        override fun bindRecommendGoods(data: List<GoodsItemBean?>?) {}
        override fun bindGoodsList(data: List<GoodsItemBean?>?) { calls += "goods ${data?.map { it?.id }}" }
        /**
         * Keeps the granted list as well, so a test can check its names and hashes.
         */
        override fun onExchangeSuccess(data: List<ExchangeResultBean>) { calls += "granted ${data.size}"; granted = data }
    }

    private val server = StubServer()
    private val screen = Screen()

    @Before
    fun start() {
        server.start()
        signIn()
    }

    @After
    fun stop() = server.stop()

    /**
     * showLoading is skipped when waiting because it comes first and says nothing about the
     * result; the last entry is the outcome.
     */
    private fun run(call: () -> Unit): String {
        screen.calls.clear()
        call()
        waitFor { screen.calls.any { it != "showLoading" } }
        return screen.calls.last()
    }

    @Test
    fun goodsListPagesByCategorySetsTheClockAndBindsNullOnFailure() {
        val home = HomePresenter(screen)
        // One hour ahead: the presenter must take the server's time from the response, so
        // SystemTimeManager reads about 3,600,000 ms ahead of the local clock, within 5 s.
        server.clockOffset = 3_600_000
        // With one item per page, page 1 of category "1" holds g1 and page 2 holds g4.
        assertEquals("goods [g1]", run { home.fetchGoodsList("1", 1, 1) })
        assertTrue(abs(SystemTimeManager.getSystemTime() - System.currentTimeMillis() - 3_600_000) < 5_000)
        assertEquals("goods [g4]", run { home.fetchGoodsList("1", 2, 1) })
        assertEquals("goods [g1, g2, g3, g4]", run { home.fetchGoodsList("0", 1) })
        // Port 1 on localhost refuses the connection, so the request fails.
        System.setProperty(HttpManager.HOSTS_PROPERTY, "api.sample.example=127.0.0.1:1")
        run { home.fetchGoodsList("0", 1) }
        // On failure the list is bound with null first, then the error message is shown.
        assertEquals(listOf("goods null", "message 网络连接失败"), screen.calls)
    }

    @Test
    fun anExchangeCodeIsGoodOnceAndGrantsCopiesWithNewHashes() {
        val exchange = ExchangePresenter(screen)
        // Taken before the exchange, so new hashes can be told apart from copies of existing ones.
        val hashes = server.store.collections.map { it.hash }
        assertEquals("granted 2", run { exchange.submitExchange("HTDUO2026") })
        assertEquals(listOf("星河典藏·一号", "山海·视频藏品"), screen.granted.map { it.goodsName })
        val mine = server.store.collections.filter { it.userId == "u1" }.map { it.hash }
        // Every granted item must have a hash that did not exist before and that is now among user
        // u1's collections.
        assertTrue(screen.granted.all { it.goodsHash !in hashes && it.goodsHash in mine })
        // A code already redeemed returns the server's message, and an unknown code a different
        // one.
        assertEquals("message 兑换码已被使用", run { exchange.submitExchange("HTDUO2026") })
        assertEquals("message 兑换码不存在", run { exchange.submitExchange("NOSUCHCODE") })
    }
}
