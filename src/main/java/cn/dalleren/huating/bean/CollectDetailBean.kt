/*
 * Holds a detail record of fourteen nullable string fields; none are parsed or checked, so
 * amounts, times and ids all stay as text.
 */
package cn.dalleren.huating.bean

data class CollectDetailBean (
        var amount: String?,
        var author: String?, // 创作者
        var blockTime: String?,
        var collectionSerial: String?,
        var collectionUsername: String?,
        var contentUrl: String?,
        var createdAt: String?,
        var goodsId: String?,
        var goodsName: String?,
        var hash: String?,
        var id: String?,
        var tags: String?,
        var updatedAt: String?,
        var userId: String?
)
