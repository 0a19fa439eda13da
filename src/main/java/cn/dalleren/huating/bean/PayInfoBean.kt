/*
 * Pairs two payment details: a plain string and a WechatInfoItem.
 */
package cn.dalleren.huating.bean

data class PayInfoBean(
    var alipayInfoItem: String?,
    var wechatInfoItem: WechatInfoItem?,
)
