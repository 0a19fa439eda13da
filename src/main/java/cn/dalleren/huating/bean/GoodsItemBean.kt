package cn.dalleren.huating.bean

import java.math.BigDecimal

/**
 * A goods of the home list (as GoodsDetailBean): goodsNum is the stock left, timestamps in ms.
 * serverTimestamp is rewritten by the list's countdown ticker.
 */
data class GoodsItemBean(
    var id: String?, var name: String?, var author: String?, var authorAvatar: String?, var contentUrl: String?,
    var price: BigDecimal?, var supply: Long?, var goodsNum: Long?, var tags: String?,
    var startTimestamp: Long?, var serverTimestamp: Long?
)
