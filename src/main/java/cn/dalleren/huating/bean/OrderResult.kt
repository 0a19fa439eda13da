/*
 * Holds an order's figures, with price and value as exact BigDecimal decimals rather than binary
 * floating point.
 */
package cn.dalleren.huating.bean

import java.math.BigDecimal

data class OrderResult(

    var amount: Long?,

    var expireTime: String?,

    var price: BigDecimal?,

    var serverTime: String?,

    var sn: String?,

    var value: BigDecimal?
)
