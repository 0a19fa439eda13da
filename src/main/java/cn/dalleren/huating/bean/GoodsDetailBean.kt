/*
 * Holds one goods record as nullable, mutable properties, so any field absent from the source can
 * stay null.
 */
package cn.dalleren.huating.bean

import java.math.BigDecimal

/**
 * Price is a BigDecimal, which avoids binary floating-point rounding.
 */
data class GoodsDetailBean(
        var authDate: String?, var author: String?, var authorAvatar: String?, var contentUrl: String?, var descPath: String?,
        var goodsNum: Long?, var goodsType: String?, var hash: String?, var id: String?, var name: String?,
        var price: BigDecimal?, var quota: Long?, var serverTime: String?, var serverTimestamp: Long?,
        var startTime: String?, var startTimestamp: Long?, var supply: Long?, var tags: String?, var ucquota: Long?
)
