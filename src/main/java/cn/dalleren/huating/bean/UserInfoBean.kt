/*
 * Holds a user's profile as mutable, nullable properties; as a data class it gets field-by-field
 * equality, hashing and copy.
 */
package cn.dalleren.huating.bean

import java.math.BigDecimal

/**
 * Integral, money and totalPrice use BigDecimal, so their decimal values avoid binary
 * floating-point rounding.
 */
data class UserInfoBean(
    var avatar: String?,
    var bindParent: Boolean?,
    var bindPassword: Boolean?,
    var bindPhone: Boolean?,
    var blockAddress: String?,
    var integral: BigDecimal?,
    var inviteCode:String?,
    var isDistributor: String?,
    var mobile: String?,
    var money: BigDecimal?,
    var nickname: String?,
    var status: String?,
    var totalPrice: BigDecimal?,
    var username: String?,
    var verify: Boolean?,
    var userLevelId:String?,
    var userLevel:String?
)
