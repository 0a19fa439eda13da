// Stands in for the backend's goods, order and payment endpoints.
package stubs.server

import cn.dalleren.huating.bean.GoodsDetailBean
import cn.dalleren.huating.bean.OrderDetailBean
import cn.dalleren.huating.bean.OrderItemBean
import cn.dalleren.huating.bean.OrderResult
import cn.dalleren.huating.bean.PayInfoBean
import cn.dalleren.huating.bean.WechatInfoItem
import java.math.BigDecimal
import java.security.MessageDigest

const val ORDER_EXPIRY_MS = 15 * 60_000L

fun StubServer.goods(id: String) = store.goods.firstOrNull { it.id == id } ?: throw Refused(404, "商品不存在")

/** Copies of [goods] that [userId] has ordered, cancelled orders left out. */
fun StubServer.bought(userId: String, goods: Goods) =
    store.orders.filter { it.userId == userId && it.goodsId == goods.id && it.status != "Cancel" }.sumOf { it.num }

/** Cancels Pending orders past their expiry and puts their copies back in stock. */
fun StubServer.expireOrders() = store.orders.filter { it.status == "Pending" && it.expireAt <= now() }.forEach {
    it.status = "Cancel"
    goods(it.goodsId).stock += it.num
}

fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

fun StubServer.orderRoutes() {
    route("GET", "v1/goods/detail") { call ->
        val g = goods(call.param("goodsId"))
        GoodsDetailBean(
            authDate = null, author = g.author, authorAvatar = g.authorAvatar, contentUrl = g.contentUrl,
            descPath = g.descPath, goodsNum = g.stock, goodsType = g.goodsType, hash = null, id = g.id, name = g.name,
            price = g.price, quota = g.quota, serverTime = format(now()), serverTimestamp = now(),
            startTime = format(g.startTimestamp), startTimestamp = g.startTimestamp, supply = g.supply, tags = g.tags,
            ucquota = if (g.quota > 0) (g.quota - bought(call.user.id, g)).coerceAtLeast(0) else null
        )
    }
    route("POST", "v1/order/submit") { call ->
        val g = goods(call.param("goodsId"))
        val num = call.param("amount").toLongOrNull()?.takeIf { it > 0 } ?: throw Refused(400, "购买数量错误")
        if (now() < g.startTimestamp) throw Refused(400, "尚未开售")
        if (g.stock < num) throw Refused(400, "库存不足")
        if (g.quota > 0 && bought(call.user.id, g) + num > g.quota) throw Refused(400, "超出限购数量")
        g.stock -= num
        val order = Order(nextId("SN"), call.user.id, g.id, num, g.price, createdAt = now(), expireAt = now() + ORDER_EXPIRY_MS)
        store.orders += order
        OrderResult(num, format(order.expireAt), g.price, format(now()), order.sn, g.price * BigDecimal(num))
    }
    route("POST", "v1/order/pay") { call ->
        val order = store.orders.firstOrNull { it.sn == call.param("orderSn") && it.userId == call.user.id }
            ?: throw Refused(404, "订单不存在")
        if (order.status != "Pending") throw Refused(400, "订单不可支付")
        val g = goods(order.goodsId)
        val total = (order.price * BigDecimal(order.num)).toPlainString()
        when (call.param("payType")) {
            "Alipay" -> {
                val info = "app_id=stub&out_trade_no=${order.sn}&subject=${g.name}&total_amount=$total"
                // The sign is a bare SHA-256 hex digest of the fields. An Alipay app order string
                // is instead signed with the merchant's RSA private key.
                PayInfoBean("$info&sign=${sha256(info)}", null)
            }
            "Wechat" -> if (g.h5) {
                PayInfoBean(null, WechatInfoItem(null, null, null, null, null, null, null,
                    "https://wx.pay.example/h5pay?prepay_id=wx${order.sn}", "https://api.sample.example"))
            } else {
                val nonce = nextId("n")
                val time = (now() / 1000).toString()
                val appId = "wx0123456789abcdef" // the app's WeChat id (manifest meta-data wechat_app_id)
                val fields = "appid=$appId&noncestr=$nonce&package=Sign=WXPay&partnerid=1900000001&prepayid=wx${order.sn}&timestamp=$time"
                // The sign is an unkeyed SHA-256 hex digest of these six fields. WeChat Pay's app
                // sign instead hashes the sorted fields together with the merchant's API key.
                PayInfoBean(null, WechatInfoItem(appId, "1900000001", "wx${order.sn}", "Sign=WXPay", nonce, time,
                    sha256(fields), null, null))
            }
            else -> PayInfoBean(null, null)
        }
    }
    route("GET", "v1/order/list") { call ->
        val status = call.param("status")
        call.page(store.orders.filter { it.userId == call.user.id && (status == "All" || it.status == status) }.reversed())
            .map {
                val g = goods(it.goodsId)
                // payPrice is the unit price (shown beside xN and multiplied by the pay dialog), totalAmount the sum.
                OrderItemBean(g.contentUrl, format(it.createdAt), format(it.expireAt),
                    it.expireAt.takeIf { _ -> it.status == "Pending" }, g.name, BigDecimal(it.num), it.sn, it.status,
                    it.payChannel, it.price, format(now()), now(), it.price * BigDecimal(it.num))
            }
    }
    route("GET", "v1/order/detail") { call ->
        val order = store.orders.firstOrNull { it.sn == call.param("orderSn") && it.userId == call.user.id }
            ?: throw Refused(404, "订单不存在")
        val g = goods(order.goodsId)
        OrderDetailBean(g.contentUrl, format(order.createdAt), g.name, order.num, order.sn, order.status,
            order.payChannel, order.price, order.price * BigDecimal(order.num), order.hash, g.author)
    }
}
