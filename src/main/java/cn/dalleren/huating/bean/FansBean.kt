/*
 * Holds nullable fields for one entry, with value kept as a BigDecimal.
 */
package cn.dalleren.huating.bean

import java.math.BigDecimal

data class FansBean (
    var blockAddress:String?,
    var createdAt:String?,
    var mobile:String?,
    var value: BigDecimal?
)
