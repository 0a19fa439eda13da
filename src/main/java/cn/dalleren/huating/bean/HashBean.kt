/*
 * Holds seven nullable strings; instances compare equal when all fields match.
 */
package cn.dalleren.huating.bean

data class HashBean(
    var blockTime: String?, var createdAt: String?, var goodsId: String?,
    var hash: String?, var haveUserId: String?, var updatedAt: String?, var sn: String?
)
