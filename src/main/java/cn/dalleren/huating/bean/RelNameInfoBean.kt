/*
 * Groups an ID card number, name and status as nullable strings.
 */
package cn.dalleren.huating.bean

data class RelNameInfoBean(
    var idCard: String?,
    var name: String?,
    var status: String?
)
