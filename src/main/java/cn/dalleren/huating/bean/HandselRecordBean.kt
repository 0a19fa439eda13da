/*
 * Carries one record as six nullable fields with value-based equality.
 */
package cn.dalleren.huating.bean

data class HandselRecordBean(
    var amount: Int?,
    var contentUrl: String?,
    var createdAt: String?,
    var fromMobile: String?,
    var goodsName: String?,
    var toMobile: String?
)
