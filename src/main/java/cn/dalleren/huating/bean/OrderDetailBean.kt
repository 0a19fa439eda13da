/*
 * Holds one order's details; payPrice and totalAmount use BigDecimal for exact amounts, and only
 * author is non-nullable.
 */
package cn.dalleren.huating.bean

import java.math.BigDecimal

data class OrderDetailBean(
    var contentUrl: String?,
    var createdAt: String?,
    var name: String?,
    var num: Long?,
    var orderSn: String?,
    var orderStatus: String?,
    var payChannel: String?,
    var payPrice: BigDecimal?,
    var totalAmount: BigDecimal?,
    var hash: String?,
    var author: String
)
