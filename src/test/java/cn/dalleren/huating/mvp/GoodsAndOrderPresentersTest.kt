/*
 * Drives GoodsDetailPresenter and OrderListPresenter against a StubServer started before each
 * test, with a signed-in user, recording each view callback as a string in Screen.calls. run()
 * clears the list, makes the presenter call and idles the main looper until something other than
 * showLoading appears, so assertions see the callback order. Tests cover storing the server time,
 * a stock refusal, pay routing, a network failure and a refused token.
 */
package cn.dalleren.huating.mvp

import android.content.ContextWrapper
import android.os.Looper
import cn.dalleren.huating.bean.GoodsDetailBean
import cn.dalleren.huating.bean.OrderItemBean
import cn.dalleren.huating.bean.OrderResult
import cn.dalleren.huating.bean.WechatInfoItem
import cn.dalleren.huating.mvp.collect.contract.OrderListContract
import cn.dalleren.huating.mvp.collect.presenter.OrderListPresenter
import cn.dalleren.huating.mvp.goods.contract.GoodsDetailContract
import cn.dalleren.huating.mvp.goods.presenter.GoodsDetailPresenter
import cn.dalleren.huating.signIn
import cn.dalleren.huating.util.SystemTimeManager
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.HttpManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import kotlin.math.abs

/** The goods detail and order list presenters against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class GoodsAndOrderPresentersTest {
    /** The screen's part: records what the presenters ask of it. */
    class Screen : ContextWrapper(RuntimeEnvironment.getApplication()), GoodsDetailContract.View, OrderListContract.View {
        val calls = mutableListOf<String>()
        /**
         * Captured inside bindGoodsDetail to prove the server time was stored before the bind.
         */
        var clockAtBind = 0L
        var order: OrderResult? = null

        override fun showLoading() { calls += "showLoading" }
        override fun hideLoading() { calls += "hideLoading" }
        override fun showMessage(message: String, isError: Boolean) { calls += "message $message" }
        override fun bindGoodsDetail(goodsDetail: GoodsDetailBean?) {
            calls += "goods ${goodsDetail?.id}"
            clockAtBind = SystemTimeManager.getSystemTime()
        }
        override fun onSubmitOrderSuccess(data: OrderResult?) { calls += "order"; order = data }
        override fun startAlipay(alipayInfo: String) { calls += "alipay" }
        override fun startWechatH5Pay(header: String, url: String) { calls += "wechatH5" }
        override fun startWechatPay(wechatInfo: WechatInfoItem) { calls += "wechat" }
        override fun bindOrderList(data: List<OrderItemBean>?) { calls += "orders ${data?.size}" }
    }

    private val server = StubServer()
    private val screen = Screen()
    private val goods = GoodsDetailPresenter(screen)
    private val orders = OrderListPresenter(screen)

    @Before
    fun start() {
        server.start()
        // Resets the shared clock so one test's offset cannot satisfy the next check.
        SystemTimeManager.setSystemTime(System.currentTimeMillis())
        // Stores a token for the seeded user so requests carry it.
        signIn()
    }

    @After
    fun stop() = server.stop()

    /** Runs a presenter call, waits for its io work and delivers the result on the main looper. */
    private fun run(call: () -> Unit): List<String> {
        screen.calls.clear()
        call()
        val end = System.currentTimeMillis() + 10_000
        // Example: [showLoading] keeps waiting, [orders 2] stops; an idle runs every queued task,
        // so entries posted together, such as hideLoading after a result, are captured too.
        while (screen.calls.all { it == "showLoading" } && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return screen.calls.toList()
    }

    /**
     * Allows under 5 s between the expected and the observed clock.
     */
    private fun near(expected: Long, actual: Long) = assertTrue("$actual vs $expected", abs(actual - expected) < 5_000)

    @Test
    fun goodsDetailStoresTheServerTimeBeforeBinding() {
        // Server clock one hour ahead; the bound time must reflect it.
        server.clockOffset = 3_600_000
        assertEquals(listOf("showLoading", "hideLoading", "goods g1"), run { goods.fetchGoodsDetail("g1") })
        near(System.currentTimeMillis() + 3_600_000, screen.clockAtBind)
    }

    @Test
    fun orderPastTheStockEndsInHandleError() {
        // Quantity 11 of g2 is refused by the server, and its message reaches showMessage.
        assertEquals(listOf("showLoading", "hideLoading", "message 库存不足"), run { goods.submitOrder("g2", "11") })
    }

    @Test
    fun payRoutesByPayTypeAndTheReturnedFields() {
        // The two orders' numbers: with the same pay type string, g2's order routes to the H5 call
        // and g1's to the app call.
        run { goods.submitOrder("g1", "1") }
        val appPay = screen.order!!.sn!!
        run { goods.submitOrder("g2", "1") }
        val h5Pay = screen.order!!.sn!!
        assertEquals("alipay", run { goods.submitPay("Alipay", appPay) }.last())
        assertEquals("wechatH5", run { goods.submitPay("Wechat", h5Pay) }.last())
        assertEquals("wechat", run { goods.submitPay("Wechat", appPay) }.last())
        // An unsupported pay type ends in the failure message, here through the order list
        // presenter.
        assertEquals("message 获取支付信息失败", run { orders.submitPay("UnionPay", appPay) }.last())
    }

    @Test
    fun orderListHandsNullOnFailureAndTheServerTimeOnSuccess() {
        server.clockOffset = -7_200_000
        // A successful list makes no loading calls.
        assertEquals(listOf("orders 2"), run { orders.fetchOrderList("All", 1, 2) })
        near(System.currentTimeMillis() - 7_200_000, SystemTimeManager.getSystemTime())
        // Points the API host at port 1 on localhost so the connection fails; HttpManager reads
        // the property on each request.
        System.setProperty(HttpManager.HOSTS_PROPERTY, "api.sample.example=127.0.0.1:1")
        // On failure the list is bound with null before the loading ends and the message shows.
        assertEquals(listOf("orders null", "hideLoading", "message 网络连接失败"), run { orders.fetchOrderList("All", 1) })
    }

    @Test
    fun aCallWithoutAValidTokenIsRefusedAndSignsOut() {
        MMKVUtil.saveToken("expired")
        // A refused token binds null goods, then signs out, leaving no stored token.
        assertEquals(listOf("showLoading", "goods null", "hideLoading", "message 请先登录"), run { goods.fetchGoodsDetail("g1") })
        assertNull(MMKVUtil.getToken())
    }
}
