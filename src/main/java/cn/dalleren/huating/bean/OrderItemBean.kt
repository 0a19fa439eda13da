/*
 * Holds one order entry: expiry and server time each appear as a string and a Long timestamp, and
 * amounts as BigDecimal.
 */
package cn.dalleren.huating.bean

import java.math.BigDecimal

data class OrderItemBean(
    var contentUrl: String?,
    var createdAt: String?,
    var expireTime: String?,
    var expireTimestamp: Long?,
    var name: String?,
    var num: BigDecimal?,
    var orderSn: String?,
    var orderStatus: String?,
    var payChannel: String?,
    var payPrice: BigDecimal?,
    var serverTime: String?,
    var serverTimestamp: Long?,
    var totalAmount: BigDecimal?
)
